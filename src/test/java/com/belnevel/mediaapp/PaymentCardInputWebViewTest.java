/*
 * Checks the card input page. Built and shown on the engine thread, its WebView becomes the third
 * child of the main layout with the given margins and size. Its HTML, loaded base64-encoded,
 * embeds the iframe source and the store id. Key presses are posted to the iframe, messages
 * through the Android interface reach the engine, and moving and hiding update the layout.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentCardInputWebViewTest {
    @Test
    public void cardPageShowsOverTheMainLayoutAndTalksToTheIframeAndTheEngine() throws Exception {
        MainActivity activity = AppHost.launch(AppHost.launcherIntent()).get();
        PaymentCardInputWebView[] page = new PaymentCardInputWebView[1];

        AppHost.onEngineThread(() -> {
            page[0] = new PaymentCardInputWebView(42, activity, 10, 20, 300, 200);
            page[0].navigate("shop-1", "https://pay.example");
            page[0].show();
        });

        assertEquals(3, activity.getMainLayout().getChildCount());
        WebView webView = (WebView) activity.getMainLayout().getChildAt(2);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        // The four numbers after the activity come out as left margin, top margin, width and
        // height: 10, 20, 300 and 200.
        assertEquals(List.of(10, 20, 300, 200), List.of(params.leftMargin, params.topMargin, params.width, params.height));
        ShadowWebView shadow = shadowOf(webView);
        // The page is loaded as base64 data, so it is decoded before searching it.
        String html = new String(Base64.decode(shadow.getLastLoadData().data, Base64.DEFAULT));
        assertTrue(html.contains("src=\"https://pay.example\""));
        assertTrue(html.contains("yaStoreId:'shop-1'"));

        // Robolectric's WebView has no engine to dispatch keys: the key listener is called as View would.
        Field listenerInfo = View.class.getDeclaredField("mListenerInfo");
        listenerInfo.setAccessible(true);
        Object info = listenerInfo.get(webView);
        Field keyListener = info.getClass().getDeclaredField("mOnKeyListener");
        keyListener.setAccessible(true);
        View.OnKeyListener onKey = (View.OnKeyListener) keyListener.get(info);
        assertTrue(onKey.onKey(webView, KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        // The up arrow becomes the message Up, posted with the payment URL as the target origin.
        assertTrue(shadow.getLastEvaluatedJavascript().contains("postMessage('Up', 'https://pay.example')"));

        EngineTrace trace = new EngineTrace();
        ((PaymentCardInputWebView.WebAppInterface) shadow.getJavascriptInterface("Android")).onMessage("{\"type\":\"IFRAME_LOADED\"}");
        assertEquals(List.of("ENGINE onSendMessageNative({\"type\":\"IFRAME_LOADED\"})"), trace.calls());

        AppHost.onEngineThread(() -> {
            page[0].setPosition(50, 60);
            page[0].hide();
        });
        // params is the same object the view holds, so the new margin shows without reading it
        // again.
        assertEquals(50, params.leftMargin);
        // Hiding removes the WebView, leaving the video and GL views.
        assertEquals(2, activity.getMainLayout().getChildCount());
    }
}
