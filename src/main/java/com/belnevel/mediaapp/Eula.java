/*
 * Shows the subscription-rules screen, a header, a web page and agree and cancel buttons, either
 * added to a given container or already present in the activity's own layout. The show method
 * locates each view, fills in localized text, loads the rules URL and sets which button is visible
 * and focused. A click reports agree or cancel to the callback and then hides the screen. Hiding
 * removes the screen from the container, or finishes the activity when no container was given.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import uz.telecom.telecomtv.R;

/**
 * Each instance shows at most one screen at a time, and the mIsShown flag blocks a second show
 * until hide runs.
 */
class Eula implements View.OnClickListener
{
    public Eula(Activity activity, MainActivity mainActivity)
    {
        mActivity = activity;
        mMainActivity = mainActivity;
    }

    /**
     * Returns false and changes nothing while already shown. A null root means the views are
     * looked up in the activity's current layout instead of being inflated.
     */
    public boolean show(ViewGroup root, final EulaCallback eulaCallback, boolean isPhoneLayout, boolean isCloseOnly, String eulaUrl)
    {
        if(mIsShown)
            return false;

        mRoot = root;
        mEulaCallback = eulaCallback;

        if(mRoot != null)
        {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            // The inflated view is kept and reused by later shows, so isPhoneLayout matters only
            // on the first show that has a root.
            if(mMainView == null)
            {
                if(isPhoneLayout)
                    mMainView = inflater.inflate(R.layout.com_tangible_games_eula_phone, null);
                else
                    mMainView = inflater.inflate(R.layout.com_tangible_games_eula, null);
            }
        }

        if(mRoot != null)
        {
            // Adding happens on every show; this works because hide removes the view before
            // mIsShown lets another show through.
            mRoot.addView(mMainView);
        }

        if(mRoot != null)
            mEulaHeaderText = mMainView.findViewById(R.id.com_tangible_games_eula_header_text_view);
        else
            mEulaHeaderText = mActivity.findViewById(R.id.com_tangible_games_eula_header_text_view);

        if(mEulaHeaderText != null)
            mEulaHeaderText.setText(mMainActivity.getLocalizedString("subscription_rules_title"));

        if(mRoot != null)
            mWebView = mMainView.findViewById(R.id.com_tangible_games_eula_web_view);
        else
            mWebView = mActivity.findViewById(R.id.com_tangible_games_eula_web_view);
        if(mWebView != null)
        {
            // Links clicked inside the page load in this same view rather than leaving the screen.
            WebViewClient webViewClient = new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    view.loadUrl(url);
                    return true;
                }
            };
            mWebView.setWebViewClient(webViewClient);
            mWebView.loadUrl(eulaUrl);
        }

        if(mRoot != null)
            mAgreeButton = mMainView.findViewById(R.id.com_tangible_games_eula_agree_button);
        else
            mAgreeButton = mActivity.findViewById(R.id.com_tangible_games_eula_agree_button);
        if(mAgreeButton != null)
        {
            mAgreeButton.setText(mMainActivity.getLocalizedString("subscription_rules_agree"));
            mAgreeButton.setOnClickListener(this);
        }

        if(mRoot != null)
            mCancelButton = mMainView.findViewById(R.id.com_tangible_games_eula_cancel_button);
        else
            mCancelButton = mActivity.findViewById(R.id.com_tangible_games_eula_cancel_button);
        if(mCancelButton != null)
        {
            if(isCloseOnly)
                mCancelButton.setText(mMainActivity.getLocalizedString("subscription_rules_close"));
            else
                mCancelButton.setText(mMainActivity.getLocalizedString("subscription_rules_cancel"));
            mCancelButton.setOnClickListener(this);
        }

        // In close-only mode the agree button is hidden and focus goes to the close button;
        // otherwise agree is shown again and takes focus, which matters for key navigation.
        if(mAgreeButton != null)
            mAgreeButton.setVisibility(isCloseOnly ? View.GONE : View.VISIBLE);

        if(isCloseOnly)
        {
            if(mCancelButton != null)
                mCancelButton.requestFocus();
        }
        else if(mAgreeButton != null)
            mAgreeButton.requestFocus();

        mIsShown = true;
        return true;
    }

    /**
     * Without a root there is no container view to remove, so the whole activity is closed
     * instead.
     */
    public void hide()
    {
        if(!mIsShown)
            return;

        if(mRoot != null)
            mRoot.removeView(mMainView);
        else
            mActivity.finish();

        mIsShown = false;
    }

    @Override
    public void onClick(View view)
    {
        // The callback runs before hide, so it is called while the screen is still attached and
        // mIsShown is still true.
        if(view == mAgreeButton)
        {
            if(mEulaCallback != null)
                mEulaCallback.onEulaAgree();
            hide();
        }
        else if(view == mCancelButton)
        {
            if(mEulaCallback != null)
                mEulaCallback.onEulaCancel();
            hide();
        }
    }

    private Activity mActivity = null;
    private MainActivity mMainActivity = null;
    private boolean mIsShown = false;
    private ViewGroup mRoot = null;
    private View mMainView = null;
    private TextView mEulaHeaderText = null;
    private WebView mWebView = null;
    private Button mAgreeButton = null;
    private Button mCancelButton = null;
    private EulaCallback mEulaCallback = null;
}
