/*
 * Robolectric tests of Eula shown over MainActivity's main layout. The test checks the web page,
 * the texts, which button reports which native callback and how the view is removed. It also
 * checks that the third argument of show selects a vertical phone layout and that the fourth
 * argument hides the agree button.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import uz.telecom.telecomtv.R;

@RunWith(RobolectricTestRunner.class)
public class EulaTest {
    /**
     * Created with the test object, before launch, so engineCalls filters the launch-time calls
     * out.
     */
    private final EngineTrace trace = new EngineTrace();
    private final EulaCallback callback = new EulaNativeCallback(42);

    @Test
    public void rulesShowOverTheMainLayoutAndReportTheChoice() {
        MainActivity activity = AppHost.launch(AppHost.launcherIntent()).get();
        ViewGroup root = activity.getMainLayout();
        Eula eula = new Eula(activity, activity);

        assertTrue(eula.show(root, callback, false, false, "https://rules.example/"));
        // While the rules are showing, a second show is refused and adds nothing.
        assertFalse(eula.show(root, callback, false, false, "https://rules.example/"));
        // While showing, the root has one more child than the two it has after a button closes the
        // rules.
        assertEquals(3, root.getChildCount());
        WebView web = activity.findViewById(R.id.com_tangible_games_eula_web_view);
        assertEquals("https://rules.example/", shadowOf(web).getLastLoadedUrl());
        assertEquals("subscription_rules_title", ((TextView) activity.findViewById(R.id.com_tangible_games_eula_header_text_view)).getText().toString());
        Button agree = activity.findViewById(R.id.com_tangible_games_eula_agree_button);
        assertEquals("subscription_rules_agree", agree.getText().toString());
        assertEquals("subscription_rules_cancel", ((Button) activity.findViewById(R.id.com_tangible_games_eula_cancel_button)).getText().toString());

        agree.performClick();
        assertEquals(List.of("ENGINE onEulaAgreeNative()"), engineCalls());
        assertEquals(2, root.getChildCount());

        // With the fourth argument true, the agree button is hidden and the cancel button reads
        // "close", but it still reports cancel.
        assertTrue(eula.show(root, callback, false, true, "https://rules.example/"));
        assertEquals(View.GONE, agree.getVisibility());
        Button close = activity.findViewById(R.id.com_tangible_games_eula_cancel_button);
        assertEquals("subscription_rules_close", close.getText().toString());
        close.performClick();
        assertEquals(List.of("ENGINE onEulaAgreeNative()", "ENGINE onEulaCancelNative()"), engineCalls());
        assertEquals(2, root.getChildCount());

        // The button object found at the first show is checked again here, so the same views must
        // come back visible and focused.
        assertTrue(eula.show(root, callback, false, false, "https://rules.example/"));
        assertEquals(View.VISIBLE, agree.getVisibility());
        assertTrue(agree.isFocused());
    }

    private List<String> engineCalls() {
        List<String> calls = trace.calls();
        // Keeps only the Eula calls, in order.
        calls.removeIf(call -> !call.contains("Eula"));
        return calls;
    }

    @Test
    public void phoneLayoutIsUsedWhenAsked() {
        MainActivity activity = AppHost.launch(AppHost.launcherIntent()).get();

        new Eula(activity, activity).show(activity.getMainLayout(), callback, true, false, "https://rules.example/");

        View agree = activity.findViewById(R.id.com_tangible_games_eula_agree_button);
        // The third argument true selects the phone layout, whose button row is vertical.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) agree.getParent()).getOrientation());
    }
}
