/*
 * Boots the app process. In the process whose name matches PACKAGE_ID, it measures the display,
 * checks Widevine DRM support, hands those results to the native library through NativeOnCreate
 * and starts one native engine thread; every process then initializes Yandex Metrica and its push
 * module. The native library loaded in the static block backs the three native methods, so it must
 * load before onCreate calls them. Google Analytics state lives in two static fields set by
 * analyticsInit, and the send methods do nothing until it has run. sendExceptionToCrashlytics
 * turns a class name reported by native code into a Java exception so Crashlytics can record it.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;

import androidx.media3.common.util.Util;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belnevel.symphony.SymphonyActivity;
import com.belnevel.symphony.TextInput;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.push.YandexMetricaPush;

import java.util.List;
import java.util.Map;

public class MediaAppApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks
{

	/**
	 * Thrown only so that Crashlytics receives a typed exception whose message carries the stack
	 * trace text passed to sendExceptionToCrashlytics.
	 */
	class NoOpenGLSurfaceException extends Exception
	{
		NoOpenGLSurfaceException()
		{

		}

		NoOpenGLSurfaceException(String message)
		{
			super(message);
		}
	}

	class NoOpenGLContextException extends Exception
	{
		NoOpenGLContextException()
		{

		}

		NoOpenGLContextException(String message)
		{
			super(message);
		}
	}

	/**
	 * Runs as the body of the thread named EngineThread, which onCreate starts at most once per
	 * application object.
	 */
	public native void NativeEngineThreadFunc();

	/**
	 * Receives the display size in pixels, the package id, Build.DISPLAY as the OS version string,
	 * the asset manager and the Widevine result computed in onCreate.
	 */
	public native void NativeOnCreate(int screenWidth, int screenHeight,
									  String packageId, String osVersion,
									  AssetManager assetManager, boolean drmSupported );

	public native void NativeOnTrimMemory( String message );

	/**
	 * Compared against the current process name so that native setup runs only in the matching
	 * process; also passed to native code as the package id.
	 */
	private static final String PACKAGE_ID = "uz.telecom.telecomtv";

	private static final String LOG_TAG = "SymphonyJava";

	/**
	 * Class names that sendExceptionToCrashlytics maps to the two nested exception types; they are
	 * compared exactly, including case.
	 */
	private static final String NO_OPENGL_CONTEXT_EXCEPTION = "NoOpenGLContext";
	private static final String NO_OPENGL_SURFACE_EXCEPTION = "NoOpenGLSurface";
	/**
	 * Name that Util.getDrmUuid resolves to the Widevine scheme UUID for the MediaDrm check.
	 */
	private static final String WIDEVINE_DRM_SCHEME = "widevine";


	/**
	 * Loads the native library when the class is first used, before onCreate can call any native
	 * method.
	 */
	static
	{
		System.loadLibrary("MediaApp");
	}

	/**
	 * Null until analyticsInit has run.
	 */
	public static GoogleAnalytics getAnalytics()
	{
		return mAnalytics;
	}
	public static Tracker getAnalyticsTracker()
	{
		return mAnalyticsTracker;
	}

	/**
	 * Throws and catches a matching exception so recordException gets a real Throwable, with the
	 * stack trace text as its message; class names other than the two constants record nothing.
	 */
	public void sendExceptionToCrashlytics( String className, String stackTrace )
	{
		try
		{
			if( className.compareTo( MediaAppApplication.NO_OPENGL_CONTEXT_EXCEPTION ) == 0 )
			{
				throw new NoOpenGLContextException( stackTrace );
			}
			if( className.compareTo( MediaAppApplication.NO_OPENGL_SURFACE_EXCEPTION ) == 0 )
			{
				throw new NoOpenGLSurfaceException( stackTrace );
			}

		} catch( Exception e )
		{
			Log.d( LOG_TAG, "catch( SmotreshkaTestException e )" );

			FirebaseCrashlytics.getInstance().recordException( e );
		}
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate()
	{
		// Registers this object for activity events; onTerminate unregisters it.
		registerActivityLifecycleCallbacks( this );

		//We register some stuff in each process of the application, need to check the process
		while (true)
		{
			// The loop runs at most once and exists so that break can skip native setup; an
			// unknown process name (null) also fails this check, so setup is skipped.
			if (!PACKAGE_ID.equals(getCurrentProcessName(getApplicationContext())))
			{
				break;
			}

			Display lDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

			int lSW = 0;
			int lSH = 0;
			// Before API 13 only the deprecated width and height getters exist; later versions
			// fill a Point with the default display's size.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				lSW = lDisplay.getWidth();
				lSH = lDisplay.getHeight();
			}
			else {
				Point lSize = new Point();
				lDisplay.getSize(lSize);
				lSW = lSize.x;
				lSH = lSize.y;
			}

			boolean isDrmSchemeSupported = false;
			// MediaDrm is queried only from API 18; on earlier versions, or when
			// isDrmDisabledForcibly is true, the flag stays false and native code is told DRM is
			// unsupported.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !isDrmDisabledForcibly() ) {
				isDrmSchemeSupported = MediaDrm.isCryptoSchemeSupported( Util.getDrmUuid(WIDEVINE_DRM_SCHEME) );
			}


			// NativeOnCreate returns before the engine thread is created, so the thread starts
			// only after native setup has been called.
			NativeOnCreate( lSW,
							lSH,
							PACKAGE_ID,
							Build.DISPLAY,
							getAssets(),
							isDrmSchemeSupported);

			FirebaseApp.initializeApp(this);

			initHmsAnalytics();

			//start native thread if required
			{
				// The null check keeps a second onCreate call on the same object from starting a
				// second engine thread.
				if( null == m_engineThread )
				{
					m_engineThread = new Thread( new Runnable()
												 {
													 public void run()
													 {
														 NativeEngineThreadFunc();
													 }
												 },
							"EngineThread"
					);

					m_engineThread.start();
				}
			}

			break;
		}

		// super.onCreate runs after native setup, and the analytics below run in every process,
		// not only the one that passed the name check.
		super.onCreate();

		// Activation uses the API key given to the config builder and then turns on automatic
		// activity tracking for this application.
		YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder( "00000000-0000-0000-0000-000000000000" ).build();
		YandexMetrica.activate( getApplicationContext(), config );
		YandexMetrica.enableActivityAutoTracking(this);

		YandexMetricaPush.init(getApplicationContext());
	}

	public static boolean isMegafonVideostrong(  )
	{
		// True only when both the device model and the configured application match.
		return Build.MODEL.equals("ampere") && ApplicationConfig.app == ApplicationConfig.APPLICATION_MEGAFON_VIDEOSTRONG;
	}

	public static boolean isMegafonQ5(  )
	{
		// Requires both the configured application and the device brand, unlike
		// isDrmDisabledForcibly, which needs either one.
		return ApplicationConfig.app == ApplicationConfig.APPLICATION_MEGAFON_Q5 && Build.BRAND.equals("Sumavision_Q5");
	}

	/**
	 * Finds this process's name by matching its pid in the running-process list; returns null when
	 * the service, the list or a matching entry is absent.
	 */
	private static String getCurrentProcessName(Context context)
	{
		int lPid = android.os.Process.myPid();

		ActivityManager lActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		if ( lActivityManager == null )
		{
			return null;
		}

		List<ActivityManager.RunningAppProcessInfo> lRunningApps = lActivityManager.getRunningAppProcesses();

		if ( lRunningApps == null )
		{
			return null;
		}

		for ( ActivityManager.RunningAppProcessInfo lApp : lRunningApps ) {
			if ( lApp.pid == lPid )
			{
				return lApp.processName;
			}
		}

		return null;
	}

	/**
	 * Returns true if either the application config or the device brand matches; either one alone
	 * turns off the DRM check in onCreate.
	 */
	private static boolean isDrmDisabledForcibly(  ){

		// Disable DRM for Megafon Q5 devices

		if ( ApplicationConfig.app == ApplicationConfig.APPLICATION_MEGAFON_Q5  ){
			return true;
		}

		return Build.BRAND.equals("Sumavision_Q5");
	}


	@Override
	public void onLowMemory()
	{
		Log.w( LOG_TAG, "MediaAppApplication->onLowMemory( )" );
		super.onLowMemory();
	}

	@Override
	public void onTerminate()
	{
		Log.w( LOG_TAG, "MediaAppApplication->onTerminate( )" );

		// Pairs with the registration done at the start of onCreate.
		unregisterActivityLifecycleCallbacks( this );

		super.onTerminate();
	}

	@Override
	public void onActivityCreated( Activity activity, Bundle savedInstanceState )
	{

	}

	@Override
	public void onActivityStarted( Activity activity )
	{

	}

	@Override
	public void onActivityResumed( Activity activity )
	{

	}

	@Override
	public void onActivityPaused( Activity activity )
	{

	}

	@Override
	public void onActivityStopped( Activity activity )
	{

	}

	@Override
	public void onActivitySaveInstanceState( Activity activity, Bundle outState )
	{

	}

	@Override
	public void onActivityDestroyed( Activity activity )
	{

	}
	/**
	 * Copies each dimension as it is and parses each metric as a float, so "12.5" becomes 12.5f; a
	 * metric that fails to parse, such as "abc" or null, is skipped without error, and null maps
	 * are ignored.
	 */
	private void analyticsSetDimensionsAndMetrics( Map<Integer, String> Dimensions, Map<Integer, String> Metrics, HitBuilders.ScreenViewBuilder screenViewBuilder  )
	{
		if ( Dimensions != null )
		{
			for ( Map.Entry<Integer, String> stringEntry : Dimensions.entrySet() )
			{
				screenViewBuilder.setCustomDimension( stringEntry.getKey(), stringEntry.getValue() );
			}
		}

		if ( Metrics != null )
		{
			for ( Map.Entry<Integer, String> stringEntry : Metrics.entrySet() )
			{
				try
				{
					float metricValue = Float.parseFloat ( stringEntry.getValue() );
					screenViewBuilder.setCustomMetric( stringEntry.getKey(), metricValue );
				}
				catch ( Exception e )
				{

				}
			}
		}
	}

	/**
	 * Same logic as the screen-view overload, applied to an event builder.
	 */
	private void analyticsSetDimensionsAndMetrics( Map<Integer, String> Dimensions, Map<Integer, String> Metrics, HitBuilders.EventBuilder eventBuilder  )
	{
		if ( Dimensions != null )
		{
			for ( Map.Entry<Integer, String> stringEntry : Dimensions.entrySet() )
			{
				eventBuilder.setCustomDimension( stringEntry.getKey(), stringEntry.getValue() );
			}
		}

		if ( Metrics != null )
		{
			for ( Map.Entry<Integer, String> stringEntry : Metrics.entrySet() )
			{
				try
				{
					float metricValue = Float.parseFloat ( stringEntry.getValue() );
					eventBuilder.setCustomMetric( stringEntry.getKey(), metricValue );
				}
				catch ( Exception e )
				{

				}
			}
		}
	}

	/**
	 * Returns early only when both statics are set; otherwise it builds a fresh instance and
	 * tracker, dispatches locally every 30 seconds, and sets exception reporting, advertising id
	 * collection and the given sample rate on the tracker.
	 */
	public void analyticsInit( String trackingCode, int appLaunchSampleRate )
	{
		//initialize only once
		{
			if ( mAnalytics != null && mAnalyticsTracker != null )
			{
				return;
			}
		}

		mAnalytics = GoogleAnalytics.getInstance( this );
		mAnalytics.enableAutoActivityReports( this );
		mAnalytics.setLocalDispatchPeriod( 30 );

		mAnalyticsTracker = mAnalytics.newTracker( trackingCode );
		mAnalyticsTracker.enableExceptionReporting( true );
		mAnalyticsTracker.enableAdvertisingIdCollection( true );
		mAnalyticsTracker.setSampleRate( appLaunchSampleRate );
	}

	public void analyticsSetParameter( String key, String value )
	{
		if ( mAnalyticsTracker == null )
		{
			return;
		}

		mAnalyticsTracker.set( key, value );
	}

	public void analyticsRestartSession( Map<Integer, String> Dimensions, Map<Integer, String> Metrics, String lastTVState )
	{
		if ( mAnalyticsTracker == null )
		{
			return;
		}

		// The screen name stays on the tracker, so later hits carry it until another call changes
		// it.
		mAnalyticsTracker.setScreenName( lastTVState );

		HitBuilders.ScreenViewBuilder appViewBuilder = new HitBuilders.ScreenViewBuilder();
		analyticsSetDimensionsAndMetrics( Dimensions, Metrics, appViewBuilder );
		// Marks this hit as the start of a new session.
		appViewBuilder.setNewSession();

		mAnalyticsTracker.send( appViewBuilder.build() );
	}

	/**
	 * Same as analyticsRestartSession but without forcing a new session.
	 */
	public void analyticsSendScreenHit( Map<Integer, String> Dimensions, Map<Integer, String> Metrics, String tvScreenState )
	{
		if ( mAnalyticsTracker == null )
		{
			return;
		}
		mAnalyticsTracker.setScreenName( tvScreenState );

		HitBuilders.ScreenViewBuilder appViewBuilder = new HitBuilders.ScreenViewBuilder();
		analyticsSetDimensionsAndMetrics( Dimensions, Metrics, appViewBuilder );

		mAnalyticsTracker.send( appViewBuilder.build() );
	}

	/**
	 * Sends nothing when analyticsInit has not yet built a tracker.
	 */
	public void analyticsSendEvent( Map<Integer, String> Dimensions, Map<Integer, String> Metrics, String category, String action, String label, int value )
	{
		if ( mAnalyticsTracker == null )
		{
			return;
		}

		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();

		analyticsSetDimensionsAndMetrics( Dimensions, Metrics, eventBuilder );

		eventBuilder.setCategory( category );
		eventBuilder.setAction( action );
		eventBuilder.setLabel( label );
		eventBuilder.setValue( value );

		mAnalyticsTracker.send( eventBuilder.build() );
	}

	/**
	 * Static, so all callers share one tracker and one instance, whichever application object set
	 * them.
	 */
	private static Tracker mAnalyticsTracker;
	private static GoogleAnalytics mAnalytics;

	/**
	 * Set once by onCreate in the process that passes the name check; stays null in other
	 * processes.
	 */
	private Thread m_engineThread;

	public static void showCustomKeyboard(SymphonyActivity activity, TextInput textInput, InputConnection inputConnection) {
	}

	public static void hideCustomKeyboard() {
	}

	private void initHmsAnalytics() {
	}
}
