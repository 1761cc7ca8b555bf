/*
 * Hosts a native engine inside an Android activity: onCreate finds the OpenGL and video
 * SurfaceViews, installs a crash handler, reads launch data and starts the native side, after
 * which lifecycle, surface, key, touch and configuration events are forwarded to native methods.
 * Native code calls back into the public methods here for dialogs, volume, localization, phone
 * calls, audio focus, secure display and launching a companion app. Platform services feed results
 * to native code asynchronously: the advertising ID from a background thread, the install referrer
 * from a library callback. The view fields and the restart intent are filled in onCreate and read
 * by later callbacks, so onCreate must run before them.
 */
package com.belnevel.mediaapp;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.belnevel.symphony.OSNotifications;
import com.belnevel.symphony.SymphonyActivity;
import com.belnevel.symphony.TextInput;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

import uz.telecom.telecomtv.R;

/**
 * Acts as its own SurfaceHolder callback for the GL surface, its own default uncaught-exception
 * handler and its own audio-focus listener, so each of those registrations passes this.
 */
public class MainActivity extends SymphonyActivity implements SurfaceHolder.Callback, Thread.UncaughtExceptionHandler, AudioManager.OnAudioFocusChangeListener
{
	static private final String LOG_TAG = "SymphonyJava";
	/**
	 * User-visible name passed once, in onCreate, when the notification channel is created.
	 */
	static private final String NOTIFICATION_CHANNEL_NAME = "Все уведомления";

	private interface SimpleCallable
    {
        void call();
    }

    /**
     * Default handler that was installed before onCreate replaced it; each crash is chained to it
     * and onDestroy puts it back.
     */
    private Thread.UncaughtExceptionHandler mPrevExceptionHandler = null;

    /**
     * Relaunches a copy of the launch intent; built in onCreate and fired by the alarm that
     * uncaughtException schedules.
     */
    private PendingIntent mRestartIntent = null;

    private ViewGroup mMainLayout = null;
    /**
     * GL surface; it is given media-overlay z-order so it draws above mVideoView in the same
     * window.
     */
    private SurfaceView mOpenGLView = null;
    private SurfaceView mVideoView = null;

    private String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private String APP_ID = "YOUR_APP_ID";
    private String ZONE_ID = "YOUR_ZONE_ID";
    private String ZONE_ID2 = "YOUR_ZONE_ID_2";

    /**
     * Request code passed to the Play services error dialog in onResume.
     */
    final int RQS_GooglePlayServices;

    /**
     * Makes the Play services check in onResume run once per activity instance instead of on every
     * resume.
     */
    private boolean m_isOnceCheckedGooglePlayServices;
    private int m_errorLoadCode;

    /**
     * Created only when onCreate sees neither an STB build nor TV mode, so it stays null on those
     * devices.
     */
    private RemoteControlAudioServiceConnection mRemoteControlAudioServiceConnection;

    private boolean m_isLoaded;

	/**
	 * Obtained only on non-STB, non-TV devices; remains null there or when getSharedInstance
	 * throws.
	 */
	private CastContext mCastContext;
	/**
	 * Built on first RequestAudioFocus on API 26+ and kept, so AbandonAudioFocus can pass the very
	 * same request object.
	 */
	private AudioFocusRequest mAudioFocusRequest;

    /**
     * Assigns the final request code and starts secure display disabled and the referrer client
     * unset; everything view-related waits for onCreate.
     */
    public MainActivity()
    {
        RQS_GooglePlayServices = 1;

        m_isSecureRecordDisplayEnabled = false;
        mReferrerClient = null;
        mPrevExceptionHandler = null;
    }

	/**
	 * getMetrics reports the area available to the app, which can exclude system bars, unlike
	 * getDeviceRealMetrics; returns a one-line summary for logging or native use.
	 */
	public String getDeviceMetrics() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		return String.format("w = %d, h = %d, xdpi = %.2f, ydpi = %.2f, density = %.2f, scaledDensity = %.2f, densityDpi = %d",
						 displayMetrics.widthPixels,
						 displayMetrics.heightPixels,
						 displayMetrics.xdpi,
						 displayMetrics.ydpi,
						 displayMetrics.density,
						 displayMetrics.scaledDensity,
						 displayMetrics.densityDpi);
	}

	/**
	 * getRealMetrics reports the full display size; on platforms lacking the method the
	 * NoSuchMethodError is caught and an empty string is returned.
	 */
	public String getDeviceRealMetrics() {
		String s = "";
		try {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

			s = String.format("w = %d, h = %d, xdpi = %.2f, ydpi = %.2f, density = %.2f, scaledDensity = %.2f, densityDpi = %d",
							 displayMetrics.widthPixels,
							 displayMetrics.heightPixels,
								 displayMetrics.xdpi,
								 displayMetrics.ydpi,
								 displayMetrics.density,
								 displayMetrics.scaledDensity,
								 displayMetrics.densityDpi);
		} catch (NoSuchMethodError e) {
		}

		return s;
	}

    public void showInitilizationError()
    {
        // Posted to the UI thread because dialogs must be built there; callers may be on a native
        // thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A dialog shown on a finishing activity would have no window to attach to, so it
                // is skipped.
                if (isFinishing())
                    return;

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.INITIALIZATION_ERROR_TITLE);
                builder.setMessage(R.string.INITIALIZATION_ERROR_MESSAGE);
                builder.setPositiveButton(R.string.INITIALIZATION_ERROR_BUTTON, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {
                        // Ends the whole process rather than finishing the activity; with
                        // setCancelable(false) this button is the only way out of the dialog.
                        System.exit(0);
                    }
                });
                builder.setCancelable(false);

                builder.show();
            }
        });
    }

    public void showExitDialog()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (isFinishing())
                    return;

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.EXIT_DIALOG_TITLE);
                builder.setMessage(R.string.EXIT_DIALOG_MESSAGE);
                // The confirming label sits on the negative button slot and the declining label on
                // the positive slot; only the negative one finishes the activity, the other just
                // dismisses.
                builder.setNegativeButton(R.string.EXIT_DIALOG_YES_BUTTON, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        MainActivity.this.finish();
                    }
                });

                builder.setPositiveButton(R.string.EXIT_DIALOG_NO_BUTTON, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.show();

            }
        });
    }

    /**
     * Per-app heap limit in megabytes as reported by ActivityManager.
     */
    public int getMemoryClass()
    {
    	ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
    	return activityManager.getMemoryClass();
    }

    /**
     * Kills the process at once; no onPause/onStop/onDestroy callbacks run, so native cleanup in
     * those paths is skipped.
     */
    public  void exitActivity()
    {
        System.exit(0);
    }

    /**
     * One step up on the music stream, showing the system volume panel; decreaseVolume mirrors it.
     */
    public void increaseVolume()
    {
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    public void decreaseVolume()
    {
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);

    }

    /**
     * "view" makes the GL surface translucent so the video surface beneath shows through;
     * "texture" makes it opaque. Any other string changes nothing but still requests a redraw;
     * null or a missing GL view returns immediately.
     */
    public void setVideoOutputType(String type)
    {
        if (null == type)
            return;

        if (null == mOpenGLView)
            return;

        if (type.compareTo("view") == 0)
        {
            mOpenGLView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        else if (type.compareTo("texture") == 0)
        {
            mOpenGLView.getHolder().setFormat(PixelFormat.OPAQUE);
        }

        if (null != mMainLayout)
        {
            mMainLayout.postInvalidate();
        }
    }

	public String getLocalizedString(String key) {
		return NativeGetLocalizedString(key);
	}

	@SuppressWarnings("deprecation")
	public void localizeAllStrings(ViewGroup viewGroup) {
		for (int i = 0; i < viewGroup.getChildCount(); ++i) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof ViewGroup) {
				localizeAllStrings((ViewGroup) view);
			} else if (view instanceof TextView) {
				TextView textView = (TextView) view;

				String text = textView.getText().toString();
				if (text.startsWith("$engine_string/")) {
					int key_len = "$engine_string/".length();
					String key = text.substring(key_len, text.length());

					String localized_string = getLocalizedString(key);
					textView.setText(localized_string);
				}
				else if (text.startsWith("->engine_string/")) {
					int key_len = "->engine_string/".length();
					String key = text.substring(key_len, text.length());

					String localized_string = getLocalizedString(key);
					textView.setText(localized_string);
				}
			}
		}
	}

	/**
	 * Only valid where onCreate created the service connection (not an STB build, not TV mode);
	 * elsewhere the field is null.
	 */
	public RemoteControlAudioService getRemoteControlAudioService()
	{
		return mRemoteControlAudioServiceConnection.getRemoteControlAudioService();
	}

    @Override
    public View getGLView()
    {
        return mOpenGLView;
    }

	@Override
	public View getVideoView()
	{
		return mVideoView;
	}

    @Override
    public ViewGroup getMainLayout()
    {
        return mMainLayout;
    }

    private void runOnUiThread(final SimpleCallable savedCallable)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (this)
                {
                    savedCallable.call();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

		// Runs first so the exemption is already in place before any other setup code makes
		// reflective calls.
		tryActivateHiddenApiIfNeeded();

		m_isOnceCheckedGooglePlayServices = false;
		m_isLoaded = false;

		// The handler is swapped in before the layout is inflated, so crashes during the rest of
		// setup already schedule a restart.
		mPrevExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);

		setContentView(R.layout.com_tangible_games_main);

        mOpenGLView = findViewById(R.id.openGLView);
        // Registering the callback here means surfaceCreated/Changed/Destroyed reach native code
        // whenever the GL surface is created or resized.
        mOpenGLView.getHolder().addCallback(this);

        // Both flags gate the Cast context and the remote-control audio service below; TV mode is
        // false when UiModeManager is unavailable.
        boolean isStbBuild = NativeIsStbBuild();
		boolean isTV = false;
		{
			final UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
			if (null != uiModeManager)
				isTV = (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
		}

		mOpenGLView.setZOrderMediaOverlay(true);

        mVideoView = findViewById(R.id.videoView);
        mMainLayout = findViewById(R.id.mainLayout);

		OSNotifications.createNotificationChannel(this, NOTIFICATION_CHANNEL_NAME, null);

		setStickyImmersionMode();
		setSystemBarsByOrientation();

		// Drawing system bar backgrounds must be enabled for setNavigationBarColor to take effect
		// on API 21+.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setNavigationBarColor(Color.BLACK);
		}

		// Passing true leaves the reminder index and UI message empty for a notification that
		// launched the activity.
		getInfoFromIntent(getIntent(), true);

		// The launch intent's own flags are activity flags, not PendingIntent flags, so none are
		// reused. On API 31+ FLAG_IMMUTABLE is added because creating the PendingIntent needs it
		// or FLAG_MUTABLE there.
		int flags = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// Android 12 and above requires the PendingIntent mutability to be stated explicitly
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}

		// A copy of the current intent is used so a restart reopens the activity with the same
		// action, data and extras.
		mRestartIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(getIntent()), flags);

		if (!isStbBuild && !isTV) {
			try {
				mCastContext = CastContext.getSharedInstance(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		{
			AssetManager assetManager = getAssets();
			String authSessionId = getAuthSessionId();

			boolean isSmotreshkaBox = isSmotreshkaBox();
			// The native side receives the assets, device type and stored session ID in one call;
			// an absent session ID arrives as an empty string.
			NativeOnCreate(assetManager, isTV, isSmotreshkaBox, authSessionId);
		}

		// The same token-refresh action is also handled in onNewIntent for intents delivered to a
		// running activity.
		if (null != getIntent() && null != getIntent().getAction()) {
			if (getIntent().getAction().equals("tv.lfstrm.ttktv.refresh_start_service_token")) {
				NativeRefreshStartServiceToken();
			}
		}

		if (!isStbBuild && !isTV) {
			mRemoteControlAudioServiceConnection = new RemoteControlAudioServiceConnection(this);
			mRemoteControlAudioServiceConnection.startConnection();
		}

		// Runs on its own thread and reports the ID to native code later, so onCreate does not
		// wait for it.
		startObtainingAdId();

		hideActionBar();
	}

    /**
     * Does anything only on API 28; the runtime methods are looked up reflectively and any failure
     * is ignored, leaving startup unaffected.
     */
    private void tryActivateHiddenApiIfNeeded() {
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P)
			return;

		try {
			Method forName = Class.class.getDeclaredMethod("forName", String.class);
			Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);

			Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
			Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
			Method setHiddenApiExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "setHiddenApiExemptions", new Class[]{String[].class});

			Object vmRuntime = getRuntime.invoke(null);

			invokeMethod(setHiddenApiExemptions, vmRuntime, new String[]{"L"});
		} catch (Exception e) {
		}
	}

	private String getErrorReason(int errorCode)
	{
		String errorReason = "";
		switch(errorCode)
		{
			default:
				errorReason = "";
		}

		return (errorReason);
	}

	public int getErrorLoadCode()
    {
		Log.d(LOG_TAG, "getErrorLoadCode");

        // Reads under the activity's monitor, the same lock processTouchEvent holds.
        synchronized (this)
        {
			return m_errorLoadCode;
        }
    }

	public void initializeInterstitial(String admobUnitId)
	{
		// пока не используем
	}

	public void configureInterstitial(String key, String value)
	{
		// пока не используем
	}

	public boolean isLoadedInterstitial()
    {
        // пока не используем
		return (false);
    }

    public void loadInterstitial()
    {
        // пока не используем
    }

    public void showInterstitial()
    {
        // пока не используем
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent comes first because getInfoFromIntent reads the URL through getIntent(), which
		// must return this new intent.
		setIntent(intent);
		getInfoFromIntent(intent, false);

		if (null != intent) {
			String action = intent.getAction();
			if (null != action) {
				if (action.equals("tv.lfstrm.ttktv.refresh_start_service_token")) {
					NativeRefreshStartServiceToken();
				}
			}
		}
	}

	/**
	 * Forwards a data URI to HandleUrl and a notification tap to ReceivedNotification. The
	 * notification path needs the marker extra plus non-null channelId, notificationTime and
	 * startTime; if any of the three is missing nothing is delivered.
	 */
	private void getInfoFromIntent(Intent intent, boolean onCreate)
    {
        if (null == intent)
            return;

		if (null != intent.getData())
		{
			// launch from URL or from voice search

			Uri uri = getIntent().getData();
			if (null != uri)
			{
				String url = uri.toString();
				if (null != url)
					HandleUrl(url);
			}
		}

		if (null != intent.getStringExtra("IsSymphonyNotification"))
        {
            String channelId = intent.getStringExtra("channelId");
            String notificationTime = intent.getStringExtra("notificationTime");
            String startTime = intent.getStringExtra("startTime");

            String reminderIndex = "";
            String appUIMessage = "";

            // Reminder index and UI message are read only for intents arriving while the activity
            // runs; on first launch they stay empty strings.
            if (!onCreate)
			{
				reminderIndex = intent.getStringExtra("appReminderIndex");
				appUIMessage = intent.getStringExtra("appUIMessage");
			}

            if (null == channelId)
                return;

            if (null == notificationTime)
                return;

            if (null == startTime)
                return;

            ReceivedNotification(channelId, notificationTime, startTime, reminderIndex, appUIMessage);
        }
    }

    @Override
    protected void onStart()
    {
		super.onStart();
        NativeOnStart();

		// Repeats the system bar setup five seconds after start on the main looper, in addition to
		// the onResume call.
		Handler uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						setSystemBarsByOrientation();
					}
				},
				5000);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        NativeOnRestart();
    }

	@Override
    public void onPause()
    {
        super.onPause();

		Intent intent = getIntent();
		if (null != intent) {
			String action = intent.getAction();

			if (null != action)
			{
				if (action.equals("fromRemoteControlAudioService"))
				{
					// Clearing the action keeps later pause and focus checks from matching the
					// same launch again.
					getIntent().setAction("");
				}
			}
		}

		// Defaults to true when PowerManager is unavailable; API 20+ uses isInteractive, older
		// versions the deprecated isScreenOn.
		boolean isInteractive = true;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (null != pm)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
				isInteractive = pm.isInteractive();
			else
				isInteractive = pm.isScreenOn();
		}

		NativeOnPause(isInteractive);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Google Play Services check
        if (!m_isOnceCheckedGooglePlayServices)
        {
            int checkAvailabilityCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
            if (ConnectionResult.SUCCESS != checkAvailabilityCode)
            {
                // Shows the platform's resolution dialog for the failure code, tagged with request
                // code 1.
                GooglePlayServicesUtil.showErrorDialogFragment(checkAvailabilityCode, this, RQS_GooglePlayServices);
            }
            else
            {
                Log.d(LOG_TAG, "isGooglePlayServicesAvailable SUCCESS");
            }

            m_isOnceCheckedGooglePlayServices = true;
        }

		setSystemBarsByOrientation();

        NativeOnResume();

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        NativeOnStop();
    }

    @Override
    protected void onDestroy()
    {

        super.onDestroy();

		NativeOnDestroy();

		// Puts the previous handler back so this destroyed instance no longer receives crashes or
		// schedules restarts.
		Thread.setDefaultUncaughtExceptionHandler(mPrevExceptionHandler);
		mPrevExceptionHandler = null;

		// Make sure we're not connected to the service, once we leave the activity.
		if (null != mRemoteControlAudioServiceConnection) {
			mRemoteControlAudioServiceConnection.endConnection();
		}
    }

	@Override
	public void onWindowFocusChanged(boolean focus) {
		super.onWindowFocusChanged(focus);

		if (focus) {
			Intent intent = getIntent();
			if (null != intent) {
				String action = intent.getAction();

				if (null != action) {
					if (action.equals("fromRemoteControlAudioService")) {
						getIntent().setAction("");
					}
				}
			}

			// setSecureRecordDisplay returns early when FLAG_SECURE is already set, so re-applying
			// on every focus gain costs little.
			if (m_isSecureRecordDisplayEnabled) {
				setSecureRecordDisplay();
			}

		}

		NativeOnWindowFocusChanged(focus);
	}

	/**
	 * Landscape hides the bars and lays content edge to edge; portrait shows them and fits content
	 * inside; any other orientation value leaves the bars alone but still fits content.
	 */
	private void setSystemBarsByOrientation() {
		Configuration configuration = getResources().getConfiguration();

		boolean fitSystemWindows = true;

		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideSystemBars();
			fitSystemWindows = false;
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showSystemBars();
		}

		Window window = getWindow();
		WindowCompat.setDecorFitsSystemWindows(window, fitSystemWindows);
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

		setSystemBarsByOrientation();

        NativeConfigurationChanged(newConfig);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        Log.d(LOG_TAG, String.format("surfaceCreated, class = %s", holder.toString()));
        // The Surface object is handed to native code; by SurfaceHolder rules it is valid from
        // created until destroyed.
        NativeOnSurfaceCreated(holder.getSurface());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.d(LOG_TAG, String.format("surfaceDestroyed, class = %s", holder.toString()));
        NativeOnSurfaceDestroyed(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        Log.d(LOG_TAG, String.format("surfaceChanged, class = %s, format = %d, width = %d, height = %d", holder.toString(), format, width, height));
        NativeOnSurfaceChanged(holder.getSurface(), format, width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Converts screen coordinates to GL-view coordinates. Example: view at screen (0, 80), raw
        // touch (300, 500), so the event is relocated to (300, 420); setLocation shifts every
        // pointer by that offset.
        int dLoc[] = new int[2];
        getGLView().getLocationOnScreen(dLoc);
        event.setLocation(event.getRawX() - dLoc[0], event.getRawY() - dLoc[1]);

        processTouchEvent(event);

        return (true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Shift and mute skip native handling and go straight to default key processing.
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
            case KeyEvent.KEYCODE_MUTE:
                return super.onKeyDown(keyCode, event);
        }

		// On two specific device types, a particular key is turned into launching that device's
		// own home app instead of reaching native code.
		if (MediaAppApplication.isMegafonVideostrong() && keyCode == KeyEvent.KEYCODE_MOVE_HOME) {
			processHomeButton(this);
			return (true);
		}
		else if (MediaAppApplication.isMegafonQ5() && keyCode == KeyEvent.KEYCODE_MENU) {
			processHomeButton(this);
			return (true);
		}

        // Native returns true when it consumed the key; otherwise default handling runs, e.g. back
        // finishing the activity.
        if (NativeKeyDown(keyCode, event.getMetaState(), event.getUnicodeChar()))
            return (true);

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
            case KeyEvent.KEYCODE_MUTE:
                return super.onKeyUp(keyCode, event);
        }

        if (NativeKeyUp(keyCode, event.getMetaState(), event.getUnicodeChar()))
            return (true);

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatcount, KeyEvent event)
    {
        // Native result is returned as is, with no fallback to default handling.
        return NativeKeyMultiple(event.getCharacters());
    }

    static private boolean isSmotreshkaBox()
    {
        String buildDisplay = Build.DISPLAY;
        Log.d(LOG_TAG, String.format("isSmotreshkaBox( ), buildDisplay = %s", buildDisplay));

		String manufacturer = Build.MANUFACTURER;
		Log.d(LOG_TAG, String.format("isSmotreshkaBox( ), MANUFACTURER = %s", manufacturer));

		// Example: DISPLAY "smbox2 1.0 release" splits into three tokens and "smbox2" starts with
		// an accepted prefix; the manufacturer must also match exactly, since compareTo is
		// case-sensitive.
		String[] arr = buildDisplay.split(" ");

        return (arr.length >= 3) && (0 == Build.MANUFACTURER.compareTo("Lifestream")) && (arr[0].startsWith("smbox") || arr[0].startsWith("mtstvbox") || arr[0].startsWith("almatvbox"));
	}

    private static void invokeMethod(Method method, Object target, String... args) {
		try {
			// Wrapping the varargs in a new Object[] passes the String[] as one parameter instead
			// of spreading its elements as separate arguments; failures are ignored.
			method.invoke(target, new Object[] { args });
		} catch (Exception e) {
		}
	}

    private String getAuthSessionId() {
		SharedPreferences prefs = getSharedPreferences("MegaFon.TV", MODE_PRIVATE);
		// The second preferences file is consulted only when the first gives an empty value; both
		// missing yield "".
		String authSessionId = prefs.getString("auth_session_id", "");
		if (TextUtils.isEmpty(authSessionId)) {
			prefs = getSharedPreferences("MegafonTV", MODE_PRIVATE);
			authSessionId = prefs.getString("auth_session_id", "");
		}

		// Logs only whether the ID is empty, never the ID itself.
		Log.e(LOG_TAG, "Smotreshka-Megafon auth_session_id is empty: " + TextUtils.isEmpty(authSessionId));

		return authSessionId;
	}


	// @@@ touch events

    private void processTouchEvent(MotionEvent event)
    {
        synchronized (this)
        {
            // getActionMasked strips the pointer index so pointer down/up match their cases.
            // Example: a second finger landing gives ACTION_POINTER_DOWN with action index 1, so
            // NativeTouchDown gets that pointer's ID and position.
            int action = event.getActionMasked();

            int pointerIndex = event.getActionIndex();
            int pointerID = event.getPointerId(pointerIndex);

            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Coordinates are truncated to whole pixels.
                    NativeTouchDown(pointerID, (int) event.getX(pointerIndex), (int) event.getY(pointerIndex));
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    NativeTouchCancel(pointerID);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    NativeTouchUp(pointerID, (int) event.getX(pointerIndex), (int) event.getY(pointerIndex));
                    break;

                case MotionEvent.ACTION_MOVE:
                    int pointerCount = event.getPointerCount();
                    // A move event carries every active pointer, so each one is reported, not only
                    // the action pointer.
                    for (int i = 0; i < pointerCount; ++i)
                    {
                        pointerIndex = i;
                        pointerID = event.getPointerId(pointerIndex);
                        NativeTouchMove(pointerID, (int) event.getX(pointerIndex), (int) event.getY(pointerIndex));
                    }

                    break;
            }
        }
    }

	private void setStickyImmersionMode() {
		WindowInsetsControllerCompat windowInsetsController =
				WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		if (null == windowInsetsController) {
			return;
		}

		// Bars hidden by hideSystemBars reappear temporarily on a swipe and then hide again.
		windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
	}

	private void hideSystemBars() {
		WindowInsetsControllerCompat windowInsetsController =
				WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		if (null == windowInsetsController) {
			return;
		}

		windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
	}

	private void showSystemBars() {
		WindowInsetsControllerCompat windowInsetsController =
				WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		if (null == windowInsetsController) {
			return;
		}

		windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
	}

    @Override
    public void onEditTextRemoved()
    {
    }

    @Override
    public void onEditTextUnfocused()
    {

    }

    /**
     * Needs mRestartIntent from onCreate. Example: crash at time T sets an RTC alarm for T + 2500
     * ms; RTC does not wake a sleeping device, so the relaunch may wait until it wakes.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        // Schedule a restart of the app shortly after the crash (not in dev builds).
        if (BuildConfig.build != BuildConfig.BUILD_DEV)
        {
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2500, mRestartIntent);
        }

        // The alarm is set first, so the previous handler can then take down the process without
        // cancelling the restart.
        if (null != mPrevExceptionHandler)
            mPrevExceptionHandler.uncaughtException(t, e);
    }

    public static void javaException()
	{
		// Crashes a fresh thread after about one second so the uncaught-exception path can be
		// exercised; throw null raises a NullPointerException.
		new Thread()
		{
			public void run()
			{
				try
				{
					sleep(1000);
				}
				catch (InterruptedException e)
				{
				}

				throw null;
			}
		}.start();
	}

	@Override
	public boolean hasCustomKeyboard()
	{
		return false;
	}

	@Override
	public void showCustomKeyboard(TextInput textInput, InputConnection inputConnection)
	{
		MediaAppApplication.showCustomKeyboard(this, textInput, inputConnection);
	}

	@Override
	public void hideCustomKeyboard()
	{
		MediaAppApplication.hideCustomKeyboard();
	}

	@Override
	public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig)
	{
	}

	public native void NativeOnConnectRemoteControlAudioService();
	public native void NativeOnDisconnectRemoteControlAudioService();

	public native void ReceivedNotification(String channelId, String notificationTime, String startTime, String reminderIndex, String uiMessage);

	public native void HandleUrl(String url);

	public void openStartApplicationFromTopBar(String token) {
		PackageManager pm = getPackageManager();

		PackageInfo info = null;

		try {
			// A missing package throws NameNotFoundException, leaving info null and leading to the
			// bundled installer path.
			info = pm.getPackageInfo("tv.lfstrm.startstub", 0);
		}
		catch (Exception e) {}

		final int START_MIN_VER_TOPBAR = 10910;

		// Example: installed versionCode 10905 is below 10910, so the bundled APK is offered
		// instead of opening the app.
		if (info != null && info.versionCode >= START_MIN_VER_TOPBAR) {
			openInstalledStartApplication(token);
		}
		else {
			try {
				AssetManager am = getAssets();

				// The APK is copied out of assets because the installer cannot read an asset
				// stream directly.
				InputStream is = am.open("IntegrationWithStart/" + "start_1.9.10.apk");

				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				is.close();

				File temp_file;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					temp_file = new File(getFilesDir(), "start_1.9.10.apk");
					if (temp_file.exists())
						temp_file.delete();
					temp_file.createNewFile();
				}
				else {
					temp_file = File.createTempFile("start_", ".apk");
				}

				if (temp_file != null) {
					FileOutputStream fos = new FileOutputStream(temp_file);
					fos.write(buffer);
					fos.flush();
					fos.close();

					// World-readable so the installer can open the file through a plain file URI
					// on older versions.
					temp_file.setReadable(true, false);

					Uri contentUri;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", temp_file);
					} else {
						contentUri = Uri.fromFile(temp_file);
					}

					Intent in = new Intent(android.content.Intent.ACTION_VIEW, contentUri);
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					in.setDataAndType(contentUri, "application/vnd.android.package-archive");
					in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(in);
				}
			}
			catch (Exception e) {
				// Any copy or launch failure is logged as a warning and the user sees nothing.
				Log.w(LOG_TAG, e.toString());
			}
		}

	}

	/**
	 * Uses an implicit intent, so startActivity throws ActivityNotFoundException when no installed
	 * app handles the action.
	 */
	public void openInstalledStartApplication(String token) {
		Intent intent = new Intent();
		intent.setAction("tv.lfstrm.ttktv.open_start");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("tv.lfstrm.ttktv.extra_token", token);

		startActivity(intent);
	}

	public void makePhoneCall(String phone_number) {
		// An empty number does nothing; ACTION_DIAL only fills in the dialer and needs no call
		// permission. Example: "0123" becomes "tel:0123".
		if(phone_number.isEmpty())
			return;

		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + phone_number));
		startActivity(callIntent);
	}

	public boolean getPhoneCallAbility() {
		TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// PHONE_TYPE_NONE, reported by devices without telephony, gives false.
		return manager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM ||
			manager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA ||
			manager.getPhoneType() == TelephonyManager.PHONE_TYPE_SIP;
	}

	public String getInstallerPackageName() {
		PackageManager pm = getPackageManager();
		if (pm == null)
			return null;

		String packageName = getPackageName();
		if (packageName == null)
			return null;

		// Returns what PackageManager records as this app's installer, which can be null.
		return pm.getInstallerPackageName(packageName);
	}

	// @@@ native call backs

	private native void NativeOnCreate(AssetManager assetManager, boolean bIsTV, boolean bIsSmotreshkaBox, String authSessionId);
	private native boolean NativeIsStbBuild();
	private native void NativeOnStart();
	private native void NativeOnRestart();
	private native void NativeOnResume();
	private native void NativeOnPause(boolean isScreenOn);
	private native void NativeOnStop();
	private native void NativeOnDestroy();
	private native void NativeOnWindowFocusChanged(boolean hasFocus);

	private native boolean NativeKeyDown(int keyCode, int metaState, int unicodeChar);
	private native boolean NativeKeyUp(int keyCode, int metaState, int unicodeChar);
	private native boolean NativeKeyMultiple(String characters);

	private native void NativeTouchDown(int pointerID, int x, int y);
	private native void NativeTouchUp(int pointerID, int x, int y);
	private native void NativeTouchCancel(int pointerID);
	private native void NativeTouchMove(int pointerID, int x, int y);

	private native String NativeGetLocalizedString(String key);

	private native void NativeOnSurfaceCreated(Surface surface);
	private native void NativeOnSurfaceChanged(Surface surface, int format, int width, int height);
	private native void NativeOnSurfaceDestroyed(Surface surface);
	private native void NativeSetAdId(String id);
	private native void NativeSetInstallReferrer(String url);
	private native void NativeRefreshStartServiceToken();
	private native void NativeConfigurationChanged(Configuration newConfig);

	// @@@ Google Advertising identifier

	public void startObtainingAdId() {
		// getAdvertisingIdInfo blocks and may not be called on the main thread, hence the
		// background thread; only a non-null ID reaches native code.
		new Thread() {
			public void run() {
				try {
					String advertisingId = null;
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
					if (adInfo != null)
						advertisingId = adInfo.getId();

					if (advertisingId != null)
						NativeSetAdId(advertisingId);
				}
				catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}.start();
	}

	// @@@ Install referrer

	private InstallReferrerClient mReferrerClient;

	public void startObtainingInstallReferrerUrl()
	{
		if (mReferrerClient != null)
			return;

		mReferrerClient = InstallReferrerClient.newBuilder(this).build();
		// Runs once per activity: a non-null client makes later calls return early. The connection
		// is ended once the setup has finished, whatever its response.
		mReferrerClient.startConnection(new InstallReferrerStateListener()
		{
			@Override
			public void onInstallReferrerSetupFinished(int responseCode)
			{
				switch (responseCode)
				{
					case InstallReferrerClient.InstallReferrerResponse.OK:
						// Connection established.
						try
						{
							ReferrerDetails response = mReferrerClient.getInstallReferrer();
							if (response != null)
							{
								String installReferrer = response.getInstallReferrer();
								// An empty referrer string is not forwarded.
								if (installReferrer != null && !installReferrer.isEmpty())
								{
									NativeSetInstallReferrer(installReferrer);
								}
							}
						}

						catch (RemoteException e)
						{
							e.printStackTrace();
						}
						break;

					case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
						// API not available on the current Play Store app.
						break;

					case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
						// Connection couldn't be established.
						break;
				}

				// Runs after every response code, including the two ignored ones.
				mReferrerClient.endConnection();
			}

			@Override
			public void onInstallReferrerServiceDisconnected()
			{
			}
		});
	}

	// Secure record display (skip videos/appshots/screenshots).

	private boolean m_isSecureRecordDisplayEnabled;

	public void setSecureRecordDisplay()
	{
		// The flag is set before the UI work so onWindowFocusChanged re-applies secure mode after
		// focus returns.
		m_isSecureRecordDisplayEnabled = true;

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Already secure windows are left untouched, which keeps repeated calls from
					// detaching views again.
					if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0)
						return;

					ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
					if (null == decorView)
						return;

					// Views are detached and re-attached so the secure flag takes effect.
					int childCount = decorView.getChildCount();	
					ArrayList<View> children = new ArrayList<View>();
					for (int i = 0; i < childCount; i++)
					{
						View view = decorView.getChildAt(i);
						if (null != view)
							children.add(view);
					}
										
					// Children are removed after being collected so they can be re-added in their
					// original order.
					decorView.removeAllViews();
					
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		            // setSecure on SurfaceView exists from API 17; the surfaces need it in
		            // addition to the window flag.
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) 
					{
			            if (null != mVideoView)
			            	mVideoView.setSecure(true);		         
			            
			            if (null != mOpenGLView)
			            	mOpenGLView.setSecure(true);				            
					}
		            
					for (int i = 0; i < children.size(); i++)
					{
			            View view = children.get(i);
			            decorView.addView(view);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public static void processHomeButton(Context context)
	{
		try
		{			
			String packageName = null;
		
			// Neither device type leaves packageName null; any resulting exception is caught and
			// printed.
			if (MediaAppApplication.isMegafonVideostrong())
			{
				packageName = "ru.mc2soft.tvsettings";
			}
			else if (MediaAppApplication.isMegafonQ5())
			{
				packageName = "com.megalabsftu.ui";
			}
			
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (null != launchIntent)
			{
				if (MediaAppApplication.isMegafonVideostrong())
				{
					// Only one device type clears the task stack when launching its home app; the
					// other keeps the default flags.
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}

			
				context.startActivity(launchIntent); //null pointer check in case package name was not found
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void RequestAudioFocus() {
		try {
			AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// The request is built once and reused, so a later abandon matches the request
				// that was granted.
				if (mAudioFocusRequest == null) {
					AudioAttributes playbackAttributes = new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_MEDIA)
							.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
							.build();

					mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
							.setOnAudioFocusChangeListener(this)
							.setAcceptsDelayedFocusGain(false)
							.setWillPauseWhenDucked(true)
							.setAudioAttributes(playbackAttributes)
							.build();
				}

				if (mAudioFocusRequest != null) {
					aManager.requestAudioFocus(mAudioFocusRequest);
				}
			}
			else {
				// Before API 26 focus is requested per stream with this activity as the listener;
				// AbandonAudioFocus passes the same listener.
				aManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void AbandonAudioFocus() {
		try {
			AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Nothing is abandoned on API 26+ if focus was never requested, since no request
				// object exists.
				if (null != mAudioFocusRequest)
					aManager.abandonAudioFocusRequest(mAudioFocusRequest);
			} else {
				aManager.abandonAudioFocus(this);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAudioFocusChange(int focusState) {
	}
}
