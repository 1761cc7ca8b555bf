package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchReachesTheEngineAndShowsTheMainScreen() {
        EngineTrace trace = new EngineTrace();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = controller.get();

        ViewGroup mainLayout = activity.getMainLayout();
        assertTrue(mainLayout instanceof FrameLayout);
        assertEquals(activity.getVideoView(), mainLayout.getChildAt(0));
        assertEquals(activity.getGLView(), mainLayout.getChildAt(1));
        assertTrue(activity.getGLView() instanceof SurfaceView);
        System.out.println(trace.calls());
        assertTrue(trace.has("Activity.NativeOnCreate(object, false, false, )"));
        assertTrue(trace.has("NativeOnStart()"));
        assertTrue(trace.has("NativeOnResume()"));
    }
}
