package com.belnevel.mediaapp;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric, as Android, creates MediaAppApplication, then launches MainActivity from
 * the launcher intent (with the data URL given as -Durl=...) through to resumed. The engine
 * stand-in prints each call it gets. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Intent intent = AppHost.launcherIntent();
        // Without -Durl the launcher intent goes out with no data.
        String url = System.getProperty("url", "");
        if (!url.isEmpty()) {
            intent.setData(Uri.parse(url));
        }
        AppHost.launch(intent);
    }
}
