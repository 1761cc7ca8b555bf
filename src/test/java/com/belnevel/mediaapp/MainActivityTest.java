/*
 * Drives MainActivity under Robolectric and checks what it passes to the engine and to Android.
 * Most tests launch through AppHost and create an EngineTrace after launch, so only the calls that
 * follow are expected. They act through activity methods or the ActivityController, then compare
 * the recorded calls in order. The other tests inspect what Android saw: dialogs, started intents,
 * alarms, audio focus, window flags and phone type. Where work is posted, the main looper is
 * drained before checking.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This trace is created with the test instance, before any launch, so tests that use it also
     * expect calls made during launch.
     */
    private final EngineTrace trace = new EngineTrace();

    @Test
    public void launchShowsTheMainScreenAndTellsTheEngine() {
        MainActivity activity = AppHost.launch(AppHost.launcherIntent()).get();

        assertTrue(activity.getMainLayout() instanceof FrameLayout);
        // FrameLayout draws children in index order, so the video view at index 0 lies under the
        // GL view at index 1.
        assertSame(activity.getVideoView(), activity.getMainLayout().getChildAt(0));
        assertSame(activity.getGLView(), activity.getMainLayout().getChildAt(1));
        assertTrue(activity.getGLView() instanceof SurfaceView);
        // Application-level calls are looked up in the static EngineTrace.all() list, not in the
        // field trace.
        assertTrue(EngineTrace.all().contains("ENGINE NativeEngineThreadFunc()"));
        // The pattern lets the two numeric arguments and the fourth argument take any value.
        assertTrue(EngineTrace.all().stream().anyMatch(
                call -> call.matches("ENGINE Application.NativeOnCreate\\(\\d+, \\d+, uz.telecom.telecomtv, .*, object, false\\)")));
        // Comparing whole lists makes both the order and the absence of any other call part of the
        // check.
        assertEquals(List.of("ENGINE NativeIsStbBuild()", "ENGINE Activity.NativeOnCreate(object, false, false, )",
                "ENGINE NativeOnStart()", "ENGINE NativeOnResume()", "ENGINE NativeOnConnectRemoteControlAudioService()"),
                trace.calls());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The channel is looked up by its id string, and null would mean it was never created.
        assertNotNull(notifications.getNotificationChannel("Все уведомления"));
    }

    @Test
    public void lifecycleAndSurfaceReachTheEngine() {
        ActivityController<MainActivity> controller = AppHost.launch(AppHost.launcherIntent());
        MainActivity activity = controller.get();
        SurfaceHolder holder = ((SurfaceView) activity.getGLView()).getHolder();

        // Robolectric's holder has no Surface object; the engine gets what the holder gives.
        String surface = holder.getSurface() == null ? "null" : "object";
        // This local trace hides the field, so the expected list starts with the surface call and
        // leaves out the launch calls.
        EngineTrace trace = new EngineTrace();

        activity.surfaceCreated(holder);
        activity.surfaceChanged(holder, 1, 640, 360);
        activity.surfaceDestroyed(holder);
        controller.windowFocusChanged(true);
        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Only the orientation differs from the current configuration, and the engine receives the
        // Configuration object itself.
        controller.configurationChange(portrait);
        // This chain gives pause, stop, restart, start, resume, then pause, stop, destroy. Both
        // pauses reach the engine with true.
        controller.pause().stop().restart().resume().pause().stop().destroy();

        assertEquals(List.of("ENGINE NativeOnSurfaceCreated(" + surface + ")",
                "ENGINE NativeOnSurfaceChanged(" + surface + ", 1, 640, 360)", "ENGINE NativeOnSurfaceDestroyed(" + surface + ")",
                "ENGINE NativeOnWindowFocusChanged(true)", "ENGINE NativeConfigurationChanged(object)",
                "ENGINE NativeOnPause(true)", "ENGINE NativeOnStop()", "ENGINE NativeOnRestart()", "ENGINE NativeOnStart()",
                "ENGINE NativeOnResume()", "ENGINE NativeOnPause(true)", "ENGINE NativeOnStop()", "ENGINE NativeOnDestroy()"),
                trace.calls());
    }

    @Test
    public void touchesReachTheEngineInGlViewCoordinates() {
        MainActivity activity = AppHost.launch(AppHost.launcherIntent()).get();
        // Shifting the GL view down 80 pixels makes each y reach the engine 80 lower: 500 becomes
        // 420, 520 becomes 440 and 540 becomes 460, while x is unchanged.
        activity.getGLView().setTranslationY(80);
        EngineTrace touches = new EngineTrace();
        long now = SystemClock.uptimeMillis();

        // Each obtained event has a single pointer with id 0, which is the first engine argument.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 500, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 310, 520, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 320, 540, 0));
        // Cancel reaches the engine with the pointer id only and no coordinates.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 320, 540, 0));

        assertEquals(List.of("ENGINE NativeTouchDown(0, 300, 420)", "ENGINE NativeTouchMove(0, 310, 440)",
                "ENGINE NativeTouchUp(0, 320, 460)", "ENGINE NativeTouchCancel(0)"), touches.calls());
    }

    @Test
    public void keysReachTheEngineExceptShiftAndMute() {
        MainActivity activity = AppHost.launch(AppHost.launcherIntent()).get();
        EngineTrace keys = new EngineTrace();

        // 19 and 29 are Android's key codes for DPAD_UP and A. The shift-left press and the mute
        // release are expected to give no engine call.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        activity.onKeyDown(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        activity.onKeyUp(KeyEvent.KEYCODE_MUTE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MUTE));
        // This KeyEvent constructor makes an ACTION_MULTIPLE event carrying the characters "ab",
        // which the engine receives as one string.
        activity.onKeyMultiple(KeyEvent.KEYCODE_UNKNOWN, 1, new KeyEvent(SystemClock.uptimeMillis(), "ab", 0, 0));

        assertEquals(List.of("ENGINE NativeKeyDown(19, 0, 0)", "ENGINE NativeKeyUp(29, 0, 97)",
                "ENGINE NativeKeyMultiple(ab)"), keys.calls());
    }

    @Test
    public void intentsAtLaunchAndWhileRunningReachTheEngine() {
        // The deep link is set on the launch intent, so its URL reaches the engine during launch
        // and shows in the field trace.
        Intent deepLink = AppHost.launcherIntent().setData(Uri.parse("uztelecomtv://show_screen?screen_id=player"));
        ActivityController<MainActivity> controller = AppHost.launch(deepLink);
        assertTrue(trace.has("HandleUrl(uztelecomtv://show_screen?screen_id=player)"));

        // The launch-time HandleUrl call is not in this trace, so only the calls for the intents
        // below are compared.
        EngineTrace running = new EngineTrace();
        controller.newIntent(new Intent("android.intent.action.GlobalVoiceSearch", Uri.parse("uztelecomtv://voice")));
        // A token refresh arrives as a bare action with no data.
        controller.newIntent(new Intent("tv.lfstrm.ttktv.refresh_start_service_token"));
        controller.newIntent(notification("12:00").putExtra("appReminderIndex", "3").putExtra("appUIMessage", "msg"));
        // A notification without a start time is expected to give no engine call, so the list
        // holds three entries.
        controller.newIntent(notification(null));

        assertEquals(List.of("ENGINE HandleUrl(uztelecomtv://voice)", "ENGINE NativeRefreshStartServiceToken()", "ENGINE ReceivedNotification(7, 11:55, 12:00, 3, msg)"),
                running.calls());
    }

    /**
     * Builds a notification intent marked by IsSymphonyNotification. A null startTime is still put
     * as an extra, with a null value.
     */
    private static Intent notification(String startTime) {
        return new Intent().putExtra("IsSymphonyNotification", "1").putExtra("channelId", "7")
                .putExtra("notificationTime", "11:55").putExtra("startTime", startTime);
    }

    @Test
    public void exitDialogYesFinishesAndNoOnlyCloses() {
        MainActivity activity = AppHost.launch(AppHost.launcherIntent()).get();

        activity.showExitDialog();
        // The dialog is shown through the main looper, so the looper is drained before the latest
        // dialog is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Выход", shadowOf(dialog).getTitle().toString());
        // The positive button only closes the dialog: afterwards the dialog is hidden and the
        // activity is not finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.showExitDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The negative button is the one that finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void initializationErrorDialogShowsAndCannotBeCancelled() {
        MainActivity activity = AppHost.launch(AppHost.launcherIntent()).get();

        activity.showInitilizationError();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Закрыть", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The dialog is not cancelable, so back or an outside touch cannot dismiss it, and its
        // single positive button is the only way out.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void phoneCallOpensTheDialerUnlessTheNumberIsEmpty() {
        MainActivity activity = AppHost.launch(AppHost.launcherIntent()).get();

        activity.makePhoneCall("");
        // An empty number starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.makePhoneCall("+998711234567");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is placed after tel: unchanged, plus sign included.
        assertEquals("tel:+998711234567", dial.getDataString());
    }

    @Test
    public void startAppOpensWhenInstalledAndInstallsTheBundledApkOtherwise() throws Exception {
        MainActivity activity = AppHost.launch(AppHost.launcherIntent()).get();

        // Without the Start package installed, the call copies the bundled APK from assets into
        // the files directory and opens it for install through the file provider.
        activity.openStartApplicationFromTopBar("token-1");
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://uz.telecom.telecomtv.fileprovider/files/start_1.9.10.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Read permission on the content URI is granted so the installer can open the copied file.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] bundled = activity.getAssets().open("IntegrationWithStart/start_1.9.10.apk").readAllBytes();
        // The copied file must equal the asset; both are compared as strings.
        assertEquals(new String(bundled), Files.readString(new File(activity.getFilesDir(), "start_1.9.10.apk").toPath()));

        PackageInfo start = new PackageInfo();
        start.packageName = "tv.lfstrm.startstub";
        start.versionCode = 10910;
        // Once a package with this name and version code is present, the same call opens it
        // instead and passes the token as an extra.
        shadowOf(activity.getPackageManager()).installPackage(start);
        activity.openStartApplicationFromTopBar("token-2");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("tv.lfstrm.ttktv.open_start", open.getAction());
        assertEquals("token-2", open.getStringExtra("tv.lfstrm.ttktv.extra_token"));
    }

    @Test
    public void localizedStringsComeFromTheEngine() {
        MainActivity activity = AppHost.launch(AppHost.launcherIntent()).get();
        LinearLayout group = new LinearLayout(activity);
        LinearLayout nested = new LinearLayout(activity);
        TextView prefixed = new TextView(activity);
        TextView arrow = new TextView(activity);
        TextView plain = new TextView(activity);
        prefixed.setText("$engine_string/menu_title");
        arrow.setText("->engine_string/menu_back");
        plain.setText("plain");
        nested.addView(arrow);
        group.addView(prefixed);
        group.addView(nested);
        // The tree has a nested group, both the $ and -> prefixes, and plain text. This shows that
        // localization descends into child groups and leaves text without a prefix alone.
        group.addView(plain);

        activity.localizeAllStrings(group);

        // The key after engine_string/ is sent to the engine, and in this run the text that comes
        // back equals the key.
        assertEquals("menu_title", prefixed.getText().toString());
        assertEquals("menu_back", arrow.getText().toString());
        assertEquals("plain", plain.getText().toString());
        assertTrue(trace.has("NativeGetLocalizedString(menu_title)"));
    }

    @Test
    public void uncaughtExceptionSetsTheRestartAlarmAndReachesThePreviousHandler() {
        // A one-element array lets the lambda record the throwable it is handed.
        Throwable[] passedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The handler is installed before launch, so it is the default handler in place when the
        // activity starts.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
        try {
            // Activity flags such as single-top are not taken for PendingIntent flags.
            MainActivity activity = AppHost.launch(AppHost.launcherIntent().addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).get();
            RuntimeException crash = new RuntimeException("crash");
            long before = System.currentTimeMillis();

            activity.uncaughtException(Thread.currentThread(), crash);

            ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC, alarm.getType());
            // The alarm must be set 2500 ms after the crash, somewhere between the clock read
            // before the call plus 2500 and the clock after it plus 2500.
            assertTrue(alarm.getTriggerAtMs() >= before + 2500 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 2500);
            // The alarm's PendingIntent holds an intent with the MAIN action.
            assertEquals(Intent.ACTION_MAIN, shadowOf(alarm.operation).getSavedIntent().getAction());
            assertSame(crash, passedOn[0]);
        } finally {
            // Restoring the handler in finally keeps later tests from running with this one's
            // handler, even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void audioFocusIsRequestedAndAbandoned() {
        MainActivity activity = AppHost.launch(AppHost.launcherIntent()).get();
        android.media.AudioManager audio = activity.getSystemService(android.media.AudioManager.class);

        activity.RequestAudioFocus();
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest);

        activity.AbandonAudioFocus();
        // Abandoning must hand Android the same AudioFocusRequest object that the request
        // recorded.
        assertSame(shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest, shadowOf(audio).getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void secureDisplayKeepsTheViewsAndCallAbilityFollowsThePhoneType() {
        MainActivity activity = AppHost.launch(AppHost.launcherIntent()).get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);

        activity.setSecureRecordDisplay();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // Setting FLAG_SECURE must not rebuild the content: the decor's first child stays the same
        // view and the GL view stays attached.
        assertSame(content, decor.getChildAt(0));
        assertTrue(((SurfaceView) activity.getGLView()).isAttachedToWindow());

        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // Phone type NONE gives no call ability, while SIP counts as able.
        assertFalse(activity.getPhoneCallAbility());
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_SIP);
        assertTrue(activity.getPhoneCallAbility());
    }
}
