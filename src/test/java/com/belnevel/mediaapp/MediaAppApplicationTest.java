/*
 * Checks the application's analytics: hits are logged under the GoogleAnalytics tag, none before
 * analyticsInit, and each one lists its parameters as a map string.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MediaAppApplicationTest {
    private final MediaAppApplication app = (MediaAppApplication) RuntimeEnvironment.getApplication();

    private static List<String> hits() {
        return ShadowLog.getLogsForTag("GoogleAnalytics").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void analyticsHitsCarryTheirParametersOnceInitialised() {
        app.analyticsSendScreenHit(null, null, "before");
        // The hit is sent before init, so nothing is logged.
        assertEquals(List.of(), hits());

        app.analyticsInit("UA-1", 100);
        // The second init is expected to change nothing, since the hit below still carries tid
        // UA-1 and sf 100.0.
        app.analyticsInit("UA-2", 50);
        app.analyticsSetParameter("&uid", "user-1");
        // Dimension key 1 becomes cd1 and metric key 1 becomes cm1. Metric key 2, valued abc,
        // gives no cm2 in the expected hit.
        app.analyticsSendEvent(Map.of(1, "a"), Map.of(1, "2.5", 2, "abc"), "player", "play", "channel", 3);
        app.analyticsSendScreenHit(null, null, "tv");
        app.analyticsRestartSession(Map.of(2, "b"), null, "vod");

        List<String> hits = hits();
        assertEquals(3, hits.size());
        assertEquals("{&aip=0, &cd1=a, &cm1=2.5, &ea=play, &ec=player, &el=channel, &ev=3, &exr=1, &sf=100.0, &t=event, "
                + "&tid=UA-1, &uid=user-1}", hits.get(0));
        assertTrue(hits.get(1).contains("&cd=tv,") && hits.get(1).contains("&t=screenview") && !hits.get(1).contains("&sc="));
        // Restarting the session adds sc=start to the hit it sends and maps dimension key 2 to
        // cd2.
        assertTrue(hits.get(2).contains("&cd=vod,") && hits.get(2).contains("&cd2=b") && hits.get(2).contains("&sc=start"));
    }
}
