package com.belnevel.mediaapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does Android's part for the tests and the start: launches MainActivity from the launcher intent,
 * with the remote-control audio service's binder delivered as Android would, and runs the engine's
 * calls from a thread of its own while the main thread works its queue.
 */
public final class AppHost {
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        // The binder is registered before launch, so MainActivity's bindService receives it and
        // onServiceConnected runs.
        RemoteControlAudioService service = Robolectric.setupService(RemoteControlAudioService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), RemoteControlAudioService.class),
                service.onBind(new Intent()));
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public interface EngineCall {
        void run() throws Exception;
    }

    /**
     * Runs the call on an engine thread, as the engine does, and idles the main looper until it
     * ends; what the call throws is thrown here.
     */
    public static void onEngineThread(EngineCall call) throws Exception {
        // An array, so the lambda can hand back the failure.
        Exception[] failure = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                call.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        }, "EngineThread");
        thread.start();
        // The engine thread may block on a task posted to the main thread. Robolectric's paused
        // main looper must be idled while it waits, or both threads stall.
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(5);
        }
        // Runs whatever the call posted just before it ended.
        shadowOf(Looper.getMainLooper()).idle();
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
