package com.belnevel.symphony;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;

/**
 * The Activity that the engine's Java helpers (TextInput, PaymentCardInputWebView,
 * VideoPlayerWithExoPlayer) work through: it hands them the views they draw over or into and
 * takes the keyboard events of the text fields.
 */
public abstract class SymphonyActivity extends Activity
{
    public abstract View getGLView();

    public abstract View getVideoView();

    public abstract ViewGroup getMainLayout();

    /**
     * MyEditText reads this on every draw to decide whether to draw its own cursor.
     */
    public abstract boolean hasCustomKeyboard();

    public abstract void showCustomKeyboard(TextInput textInput, InputConnection inputConnection);

    public abstract void hideCustomKeyboard();

    public abstract void onEditTextRemoved();

    public abstract void onEditTextUnfocused();

    protected void hideActionBar()
    {
        // Null when the theme has no action bar.
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();
    }
}
