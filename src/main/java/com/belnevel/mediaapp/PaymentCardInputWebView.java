/*
 * Hosts a WebView for payment card entry on top of the app's main layout, tied to a native object
 * identified by mNativePtr. The constructor builds and configures the view synchronously on the UI
 * thread. navigate then loads an inline page whose iframe points at the given domain, polls it
 * until it reports IFRAME_LOADED, and sends it the shop id. Remote-control digit, arrow and back
 * keys are posted into the iframe, and messages from the iframe's origin return through the
 * Android JavaScript bridge to onSendMessageNative. Calls that go through runOnUiThreadAndWait
 * block the caller until the UI thread finishes, while show, updateUrl and destroy only post their
 * work.
 */
package com.belnevel.mediaapp;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belnevel.symphony.SymphonyActivity;

public class PaymentCardInputWebView
{
	/**
	 * Called from WebAppInterface.onMessage with the JSON text of each message the page accepts
	 * from the iframe.
	 */
	private native void onSendMessageNative( String content );

	private static final String LOG_TAG = "SymphonyJava";

	/**
	 * Handle of the native owner; destroy sets it to zero.
	 */
	private long mNativePtr;

	private SymphonyActivity mActivity;

	/**
	 * Created in the constructor to match the main layout's type and reused by position for every
	 * move.
	 */
	private ViewGroup.MarginLayoutParams mLayoutParams;

	private WebView mWebView;

	private int mWidth;

	private int mHeight;

	/**
	 * Empty until an updateUrl post has run on the UI thread.
	 */
	private String mCurrentUrl;

	/**
	 * Written on the UI thread by getWebviewCookies and read back by the caller after the wait.
	 */
	private String mCookies;

	/**
	 * Set by navigate and used both as the iframe source and as the target origin for every
	 * postMessage.
	 */
	private String mDomain;


	private interface SimpleCallable
	{
		void call();
	}

	public PaymentCardInputWebView( long nativePtr,
									final SymphonyActivity activity,
									final int left,
									final int top,
									final int width,
									final int height )
	{
		mNativePtr = nativePtr;

		mCurrentUrl = "";

		mCookies = "";

		mDomain = "";

		mActivity = activity;
		mLayoutParams = null;
		mWebView = null;

		mWidth = width;
		mHeight = height;

		// Blocks until the view exists, so the position call at the end of the constructor can use
		// mWebView and mLayoutParams.
		runOnUiThreadAndWait( new SimpleCallable()
		{

			@SuppressLint( {"JavascriptInterface", "AddJavascriptInterface"} )
			@SuppressWarnings("deprecation")
			@Override
			public void call()
			{
				ViewGroup mainLayout = activity.getMainLayout();

				boolean isRelative = false;
				boolean isFrame = false;

				// The casts only test the main layout's type, and RelativeLayout is checked before
				// FrameLayout.
				try
				{
					RelativeLayout relativeLayout = (RelativeLayout) mainLayout;
					isRelative = true;
				}
				catch( ClassCastException e )
				{
					// It's not a RelativeLayout
				}

				if( !isRelative )
				{
					try
					{
						FrameLayout frameLayout = (FrameLayout) mainLayout;
						isFrame = true;
					}
					catch( ClassCastException e )
					{
						// It's not a FrameLayout
					}
				}

				if( isRelative )
				{
					mLayoutParams = new RelativeLayout.LayoutParams( width, height );
				}
				else if( isFrame )
				{
					mLayoutParams = new FrameLayout.LayoutParams( width, height );
				}

				mWebView = new WebView( activity );

				// Init webview settings
				WebSettings webViewSettings = mWebView.getSettings();
				webViewSettings.setJavaScriptEnabled( true );
				webViewSettings.setDomStorageEnabled( true );
				// Caching is off and text zoom is fixed at 100 percent, so system font scaling
				// does not change the page layout.
				webViewSettings.setCacheMode( WebSettings.LOAD_NO_CACHE );

				webViewSettings.setTextZoom( 100 );

				// Disable WebView background
				mWebView.setBackgroundColor( Color.TRANSPARENT );

				mWebView.setLayerType( View.LAYER_TYPE_SOFTWARE, null );

				// Disable horizontal scrollbar
				mWebView.setHorizontalScrollBarEnabled( false );

				mWebView.setWebViewClient( new PaymentCardInputWebViewClient() );

				mWebView.setOnKeyListener( new View.OnKeyListener()
				{
					@Override
					public boolean onKey( View v, int keyCode, KeyEvent event )
					{
						// Forward numeric, directional and back keys to the iframe
						String val = null;
						// Maps keys to the strings posted into the iframe: KEYCODE_5 posts "5",
						// and both Escape and Back post "BrowserBack"; any other key returns false
						// so the WebView handles it normally.
						switch( keyCode )
						{
							// Numeric keys
						case KeyEvent.KEYCODE_0:
							val = "0";
							break;
						case KeyEvent.KEYCODE_1:
							val = "1";
							break;
						case KeyEvent.KEYCODE_2:
							val = "2";
							break;
						case KeyEvent.KEYCODE_3:
							val = "3";
							break;
						case KeyEvent.KEYCODE_4:
							val = "4";
							break;
						case KeyEvent.KEYCODE_5:
							val = "5";
							break;
						case KeyEvent.KEYCODE_6:
							val = "6";
							break;
						case KeyEvent.KEYCODE_7:
							val = "7";
							break;
						case KeyEvent.KEYCODE_8:
							val = "8";
							break;
						case KeyEvent.KEYCODE_9:
							val = "9";
							break;

							// Directional pad
						case KeyEvent.KEYCODE_DPAD_UP:
							val = "Up";
							break;
						case KeyEvent.KEYCODE_DPAD_DOWN:
							val = "Down";
							break;
						case KeyEvent.KEYCODE_DPAD_LEFT:
							val = "Left";
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							val = "Right";
							break;

							// Back keys
						case KeyEvent.KEYCODE_ESCAPE:
						case KeyEvent.KEYCODE_BACK:
							val = "BrowserBack";
							break;

						default:
							val = null;
						}

						if ( val != null )
						{
							// Only the key-down posts a message; the matching key-up is still
							// consumed.
							if ( event.getAction() != KeyEvent.ACTION_DOWN )
							{
								return true;
							}

							// The script looks up the iframe with id test, which exists only in
							// the page that navigate loads.
							String js = "(function() {\n" +
										"\t\tvar iframe = document.getElementById('test');\n" +
										"\t\tiframe.contentWindow.postMessage('" + val + "', '" + mDomain + "'); })();\n";

							// evaluateJavascript exists from API 19; on older versions the key is
							// consumed without being sent.
							if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
							{
								mWebView.evaluateJavascript( js, null );
							}

							return true;
						} else
						{
							return false;
						}
					}
				} );

				// Exposes WebAppInterface to page scripts as the global Android object that the
				// page's message handler calls.
				mWebView.addJavascriptInterface( new WebAppInterface(), "Android" );

				// Enable cookies support
				CookieManager cookieManager = CookieManager.getInstance();
				// From API 21, third-party cookies are allowed per view so the cross-origin iframe
				// can keep its cookies; earlier versions only have the global switch.
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
				{
					cookieManager.setAcceptThirdPartyCookies( mWebView, true );
				}
				else
				{
					cookieManager.setAcceptCookie( true );
				}
			}

		} );

		// Applies the initial margins and size through the same path that setPosition uses.
		position( left, top, width, height );
	}

	public long getNativePtr()
	{
		return mNativePtr;
	}

	public String getUrl()
	{
		return mCurrentUrl;
	}

	/**
	 * Blocks until the UI thread has read the cookies for url, then returns them; the result can
	 * be null when no cookies exist.
	 */
	public String getWebviewCookies( final String url )
	{
		runOnUiThreadAndWait( new SimpleCallable()
		{
			@Override
			public void call()
			{
				CookieManager cookieManager = CookieManager.getInstance();
				mCookies = cookieManager.getCookie( url );
			}
		} );

		return mCookies;
	}

	/**
	 * Only posts the read, so getUrl called right afterwards may still return the previous value.
	 */
	public void updateUrl()
	{
		runOnUiThread( new SimpleCallable()
		{
			@Override
			public void call()
			{
				mCurrentUrl = mWebView.getUrl();
			}
		} );
	}

	public void navigate( final String shopid, final String domain )
	{
		// Stored on the caller's thread before the post, so the page built below and later key
		// messages use the same origin.
		mDomain = domain;
		runOnUiThreadAndWait( new SimpleCallable()
		{
			@Override
			public void call()
			{
				// After the iframe's load event, the page polls the iframe every second with
				// IS_IFRAME_LOADED until an IFRAME_LOADED reply sets iframeLoaded, then sends
				// UPDATE_STATE with the shop id once. The message handler drops anything that does
				// not come from the iframe's window and origin, and forwards the rest to native
				// code as JSON.
				String page = "<!DOCTYPE HTML>\n" +
							 "<html style=\"border: 0; height: 100%;\">\n" +
							 "  <head>\n" +
							 "\t<meta charset=\"utf-8\">\n" +
							 "\t<title>IFRAME</title>\n" +
							 "  </head>\n" +
							 "  <body style=\"margin: 0; height: 100%;\">\n" +
							 "\t<iframe id='test' src=\"" + mDomain + "\" height=\"700px\" width=\"100%\" style=\"display: block; border: 0;\" > </iframe>\n" +
							 "\t<script>\n" +
							 "\tvar iframeLoaded = false;\n" +
							 "\t  document.addEventListener('DOMContentLoaded', function() {\n" +
							 "\t\tvar iframe = document.getElementById('test');\n" +
							 "\t\tvar interval;\n" +
							 "\t\tiframe.onload = function() {\n" +
							 "\t\t  interval = setInterval(function () { \n" +
							 "\t\t\tif (iframeLoaded) {\n" +
							 "\t\t\t  clearInterval(interval);\n" +
							 "\t\t\t  iframe.contentWindow.postMessage({type:'UPDATE_STATE', yaStoreId:'" + shopid + "'" +
							 "\t\t\t\t, lang:'ru_RU'}, '" + mDomain + "');\n" +
							 "\t\t\t\t return;\n" +
							 "\t\t\t}\n" +
							 "\t\t\tiframe.contentWindow.postMessage({ type: 'IS_IFRAME_LOADED'},'" + mDomain + "');\n" +
							 "\t\t  },1000) \n" +
							 "\t\t}\n" +
							 "\t  }, false);\n" +
							 "\t  window.onmessage = function(event){\n" +
							 "\t\tvar frame = document.getElementById('test');\n" +
							 "\t\tif (!frame || event.source !== frame.contentWindow || event.origin !== new URL(frame.src).origin) {\n" +
							 "\t\t  return;\n" +
							 "\t\t}\n" +
							 "\t\tif (event.data.type == 'IFRAME_LOADED') {\n" +
							 "\t\t  iframeLoaded = true;\n" +
							 "\t\t}\n" +
							 "\t\tconsole.log('window.onmessage: ' + JSON.stringify(event.data));\n" +
							 "\t\tAndroid.onMessage(JSON.stringify(event.data));\n" +
							 "\t  };\n" +
							 "\t</script>\n" +
							 "  </body>\n" +
							 "</html>\n";

				// Encoded as base64 without padding; the charset in the MIME type tells the
				// WebView how to decode the bytes.
				String base64 = Base64.encodeToString( page.getBytes(), Base64.NO_PADDING );
				mWebView.loadData( base64, "text/html; charset=utf-8", "base64" );

			}
		} );
	}

	/**
	 * Posts without waiting; the view is attached with the params set by the constructor and
	 * position, then takes focus so key events reach the listener.
	 */
	public void show()
	{
		final SymphonyActivity activity = mActivity;
		runOnUiThread( new SimpleCallable()
		{
			@Override
			public void call()
			{
				activity.getMainLayout().addView( mWebView, mLayoutParams );
				mWebView.requestFocus( View.FOCUS_DOWN );
			}
		} );
	}

	/**
	 * Captures the current view first and blocks until it is removed from the main layout; the
	 * view itself is kept for a later show.
	 */
	public void hide()
	{
		final WebView webView = mWebView;
		final SymphonyActivity activity = mActivity;
		runOnUiThreadAndWait( new SimpleCallable()
		{
			@Override
			public void call()
			{
				activity.getMainLayout().removeView( webView );
			}
		} );
	}

	public void setPosition( int x, int y )
	{
		position( x, y, mWidth, mHeight );
	}

	/**
	 * Writes to the shared params on the UI thread, which lays out from them, and waits for it.
	 * Width and height are stored only by the constructor, so setPosition keeps the original size.
	 */
	public void position( int x, int y, int width, int height )
	{
		// The UI thread reads x, y, width and height from this call's parameters, so the size
		// passed here is applied but not stored back into mWidth and mHeight.
		runOnUiThreadAndWait( new SimpleCallable()
		{
			@Override
			public void call()
			{
				mLayoutParams.leftMargin = x;
				mLayoutParams.topMargin = y;
				mLayoutParams.width = width;
				mLayoutParams.height = height;
				mWebView.setLayoutParams( mLayoutParams );
			}
		} );
	}

	public void destroy()
	{
		// The native handle is cleared at once on the calling thread, while the teardown below
		// runs later on the UI thread.
		mNativePtr = 0;
		runOnUiThread( new SimpleCallable()
		{
			@Override
			public void call()
			{
				// Loading a blank page and stopping loads halts page activity before handlers are
				// cleared and the view is detached and destroyed.
				mWebView.loadUrl( "about:blank" );

				mWebView.stopLoading();

				if( mWebView.getHandler() != null )
				{
					mWebView.getHandler().removeCallbacksAndMessages( null );
				}

				mWebView.removeAllViews();

				ViewParent parent = mWebView.getParent();
				if( parent != null )
				{
					((ViewGroup) parent).removeView( mWebView );
				}

				mWebView.setWebChromeClient( null );

				mWebView.setWebViewClient( null );

				mWebView.setTag( null );
				mWebView.clearHistory();

				mWebView.destroy();
				// After this runs, methods that use mWebView must not be called.
				mWebView = null;
			}
		} );
	}

	public class WebAppInterface
	{
		WebAppInterface()
		{
		}

		@JavascriptInterface
		public void onMessage( final String content )
		{
			Log.d( LOG_TAG, "onMessage from JS: " + content );
			onSendMessageNative( content );
		}
	}

	private class PaymentCardInputWebViewClient extends WebViewClient
	{

		@Override
		public void onPageFinished( WebView view, String url )
		{
			Log.d( LOG_TAG, "PaymentCardInputWebViewClient::onPageFinished: " + url );
		}

		@Override
		public boolean shouldOverrideKeyEvent( WebView v, KeyEvent event )
		{
			// Returning true for digits and arrows keeps the WebView from handling those keys
			// itself, leaving them to the key listener; Back and Escape are not in this list.
			switch( event.getKeyCode() )
			{
				case KeyEvent.KEYCODE_0:
				case KeyEvent.KEYCODE_1:
				case KeyEvent.KEYCODE_2:
				case KeyEvent.KEYCODE_3:
				case KeyEvent.KEYCODE_4:
				case KeyEvent.KEYCODE_5:
				case KeyEvent.KEYCODE_6:
				case KeyEvent.KEYCODE_7:
				case KeyEvent.KEYCODE_8:
				case KeyEvent.KEYCODE_9:

					// Directional pad
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					return true;
				default:
					return false;
			}
		}
	}

	/**
	 * The caller holds the runnable's lock while posting, and wait releases it, so the UI thread's
	 * synchronized block and notify can only run once the caller is waiting; an interruption ends
	 * the wait silently.
	 */
	private void runOnUiThreadAndWait( final SimpleCallable callable )
	{
		Runnable waitableRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				synchronized( this )
				{
					callable.call();
					notify();
				}
			}
		};

		synchronized( waitableRunnable )
		{
			mActivity.runOnUiThread( waitableRunnable );
			try
			{
				waitableRunnable.wait();
			}
			catch( InterruptedException e )
			{
			}
		}
	}

	/**
	 * Posts without waiting, so the lock taken on the runnable has no waiter.
	 */
	private void runOnUiThread( final SimpleCallable callable )
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				synchronized( this )
				{
					callable.call();
				}
			}
		};

		mActivity.runOnUiThread( runnable );
	}
}
