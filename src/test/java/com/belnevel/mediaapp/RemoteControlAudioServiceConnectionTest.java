/*
 * Checks that launching binds the remote-control audio service, tells the engine once connected
 * and exposes the service, and that destroying the activity unbinds it.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlAudioServiceConnectionTest {
    @Test
    public void launchBindsTheServiceAndDestroyUnbindsIt() {
        EngineTrace trace = new EngineTrace();
        ActivityController<MainActivity> controller = AppHost.launch(AppHost.launcherIntent());

        assertTrue(trace.has("NativeOnConnectRemoteControlAudioService()"));
        RemoteControlAudioService service = controller.get().getRemoteControlAudioService();
        assertNotNull(service);
        // No connection is unbound while the activity lives; after destroy there is exactly one.
        assertEquals(List.of(), shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections());

        controller.pause().stop().destroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
