/*
 * Robolectric tests of the Cast setup. The first test follows the manifest's options-provider
 * meta-data to the app's CastOptions. The second test checks how ChromeRemoteMediaClient behaves
 * while no cast session exists.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    @Test
    public void optionsProviderNamedInTheManifestGivesTheAppsCastOptions() throws Exception {
        MainActivity activity = AppHost.launch(AppHost.launcherIntent()).get();
        PackageManager packageManager = activity.getPackageManager();
        // The class name is read from the same manifest meta-data that the Cast framework reads.
        String providerName = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
        // The provider is built through its public no-argument constructor.
        OptionsProvider provider = (OptionsProvider) Class.forName(providerName).getDeclaredConstructor().newInstance();

        CastOptions options = provider.getCastOptions(activity);

        assertEquals("CC1AD845", options.getReceiverApplicationId());
        assertTrue(options.getLaunchOptions().getRelaunchIfRunning());
        CastMediaOptions mediaOptions = options.getCastMediaOptions();
        assertEquals(ChromecastMediaIntentReceiver.class.getName(), mediaOptions.getMediaIntentReceiverClassName());
        // getReceiverInfo throws NameNotFoundException when the manifest does not declare the
        // receiver, so this line alone checks that it is declared.
        packageManager.getReceiverInfo(new ComponentName(activity, ChromecastMediaIntentReceiver.class), 0);
        NotificationOptions notification = mediaOptions.getNotificationOptions();
        // Both notification actions are listed, and both indices appear in the compact view.
        assertEquals(List.of(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK, MediaIntentReceiver.ACTION_STOP_CASTING), notification.getActions());
        assertArrayEquals(new int[] {0, 1}, notification.getCompatActionIndices());
        assertEquals(MainActivity.class.getName(), notification.getTargetActivityClassName());
    }

    @Test
    public void remoteClientRefusesPauseAndStopBeforeAnyStateAndLoadWithoutSessionCallsNothing() {
        MainActivity activity = AppHost.launch(AppHost.launcherIntent()).get();
        ChromeRemoteMediaClient client = new ChromeRemoteMediaClient(activity);
        // The trace is created after launch, so only calls made from here on are checked.
        EngineTrace trace = new EngineTrace();
        client.RegisterCallback(new ChromeRemoteMediaClientNativeCallback(42));

        assertFalse(client.Pause());
        assertFalse(client.Stop());
        // Before any player state is known, Pause and Stop return false, while Play returns true.
        assertTrue(client.Play());

        VideoDescription video = new VideoDescription();
        video.title = "Film";
        video.videoUrl = "https://cdn.example/film.ts";
        client.Load(video);
        shadowOf(Looper.getMainLooper()).idle();
        // The assertion message prints every traced call, so a failure shows what was called.
        assertTrue(trace.calls().toString(), trace.calls().stream().noneMatch(call -> call.contains("Video") || call.contains("PlayerState")));
    }
}
