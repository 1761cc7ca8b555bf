/*
 * Wraps a single-line Android EditText for a native peer: native code creates, positions, shows,
 * focuses and reads it, and gets callbacks for focus changes, the return key, the back key and
 * text edits. Most operations that change the view run on the UI thread through
 * runOnUiThreadAndWait, and the caller is blocked until that work finishes. The constructor builds
 * and configures the view without attaching it. show adds it to the activity's main layout, hide
 * removes it, and destroy removes it and drops the reference, after which the null-guarded methods
 * do nothing. Text edits pass through TextWatcherWrapper, which stays silent during programmatic
 * setText and during its own callback, so native code can rewrite the text in place.
 */
package com.belnevel.symphony;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class TextInput implements TextView.OnEditorActionListener, View.OnFocusChangeListener, OnEditTextListener, OnKeyboardListener {
    /**
     * Density-independent pixels. The constructor converts this to mVerticalPadding, which pads
     * the text above and below and enlarges the box in position.
     */
    public static final float VERTICAL_PADDING = 16;

    public static final int AUTO_CORRECTION_MODE_NO = 0;
    public static final int AUTO_CORRECTION_MODE_YES = 1;

    public static final int AUTO_CAPITALIZATION_MODE_NO = 0;
    public static final int AUTO_CAPITALIZATION_MODE_WORDS = 1;
    public static final int AUTO_CAPITALIZATION_MODE_SENTENCES = 2;

    public static int INPUT_TYPE_NORMAL = 0;
    public static int INPUT_TYPE_PASSWORD = 1;

    private Typeface DEFAULT_TYPEFACE = Typeface.SANS_SERIF;

   
    /**
     * Opaque handle from the native side. This class only stores it and returns it from
     * getNativePtr.
     */
    private long mNativePtr = 0;
    private SymphonyActivity mActivity = null;

    /**
     * Built in the constructor as RelativeLayout or FrameLayout params to match the main layout.
     * position writes margins and size into it, and show attaches the view with it.
     */
    private ViewGroup.MarginLayoutParams mLayoutParams = null;

    /**
     * The fade-in started by show. A new one starts only when this is null or has ended, and hide
     * resets it to null.
     */
    private AlphaAnimation mAppearAnimation = null;

    private TextInputFontDesc mFontDesc = null;

    private MyEditText mEditText = null;
    private TextWatcherWrapper mEditTextListener = null;
    private Typeface mEditTextFont = null;

    /**
     * Whether the soft keyboard counts as open for this input. focus and unfocus set it, the back
     * key clears it, and onFocusChange otherwise copies the focus state into it.
     */
    private boolean mIsSoftwareKeyboardShownForThisInput = false;
    /**
     * Makes the next onFocusChange skip updating mIsSoftwareKeyboardShownForThisInput, so a
     * programmatic focus change keeps the value chosen by focus or unfocus.
     */
    private boolean mIsFocusChangingProgrammatically = false;

    private String mCurrentText = null;


    /**
     * onEditorAction forwards to native code only when the action id equals this value.
     */
    private int mActionType = EditorInfo.IME_ACTION_DONE;

    /**
     * The input type is mInputTextClass | mInputTextVariation | mInputAutoCorrection. setInputType
     * rebuilds only the variation and keeps the class and capitalization bits and the auto-correct
     * flag.
     */
    private int mInputTextClass = 0;
    private int mInputTextVariation = 0;
    private int mInputAutoCorrection = 0;
    /**
     * When false, both the constructor and setInputType ignore a password request.
     */
    private boolean mCanBePassword = true; // for  phone and email fields password type is not a case

    /**
     * Kept so that setInputType can choose the numeric or the text password variation after
     * construction.
     */
    private int mKeyboardDescType = TextInputKeyboardDesc.KEYBOARD_TYPE_DEFAULT;

    /**
     * Pixel value of VERTICAL_PADDING. For example, at a density of 2.0 it is 32 px.
     */
    private int mVerticalPadding = 0;



    /**
     * The action type and padding are computed on the calling thread. The view is then built on
     * the UI thread, and this call waits for it, so position can use mLayoutParams and mEditText.
     */
    public TextInput(long nativePtr, final SymphonyActivity savedActivity, final int savedInputType,
                     final int savedAutoCorrectionMode, final int savedAutoCapitalizationMode,
                     TextInputFontDesc fontDesc, final TextInputKeyboardDesc savedKeyboardDesc,
                     final String savedPlaceholderText,
                     int left, int top, final int savedWidth, final int savedHeight) {
        mNativePtr = nativePtr;
        mActivity = savedActivity;
        mFontDesc = fontDesc;
        mActionType = getActionByReturnKey(savedKeyboardDesc.returnKey());
        mVerticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, VERTICAL_PADDING, mActivity.getResources().getDisplayMetrics());

        runOnUiThreadAndWait(new SimpleCallable() {
            @Override
            public void call() {
                ViewGroup mainLayout = savedActivity.getMainLayout();
                // Each cast is tried and a ClassCastException marks the layout as not being that
                // type. If the layout is neither type, no params are created here.
                boolean isRelativeLayout = true;
                try {
                    RelativeLayout layout = (RelativeLayout) mainLayout;
                } catch (ClassCastException exception) {
                    isRelativeLayout = false;
                }
                boolean isFrameLayout = false;
                if (!isRelativeLayout) {
                    try {
                        FrameLayout layout = (FrameLayout) mainLayout;
                        isFrameLayout = true;
                    } catch (ClassCastException exception) {
                        isFrameLayout = false;
                    }
                }

                if (isRelativeLayout) {
                    mLayoutParams = new RelativeLayout.LayoutParams(savedWidth, savedHeight);
                } else if (isFrameLayout) {
                    mLayoutParams = new FrameLayout.LayoutParams(savedWidth, savedHeight);
                }

                mEditText = new MyEditText(savedActivity);

                // Removing the background also removes the default underline and its built-in
                // padding.
                mEditText.setBackgroundColor(Color.TRANSPARENT);
                mEditText.setBackgroundDrawable(null);
                // Reset to zero first. Vertical padding is added back below only when the system
                // keyboard is used.
                mEditText.setPadding(0, 0, 0, 0);
                mEditText.setCompoundDrawablePadding(0);
                mEditText.setLines(1);
                mEditText.setMinLines(1);
                mEditText.setMaxLines(1);
                mEditText.setHorizontallyScrolling(true);
                mEditText.setSingleLine(true);
                // NO_FULLSCREEN stops the IME from switching to its full-screen extract editor,
                // for example in landscape.
                mEditText.setImeOptions(mActionType | EditorInfo.IME_FLAG_NO_FULLSCREEN);
                // The font size is applied as raw pixels, so it is not scaled by the user's
                // text-size setting.
                mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontDesc.fontSize());
                mEditText.setHint(savedPlaceholderText);
                mEditText.setTextColor(mFontDesc.textColor());
                mEditText.setHintTextColor(mFontDesc.placeholderColor());
                if (!savedActivity.hasCustomKeyboard()) {
                    mEditText.setPadding(0, mVerticalPadding, 0, mVerticalPadding);
                }


                // add custom cursor
                setCursorColor(mFontDesc.cursorColor());


                mKeyboardDescType = savedKeyboardDesc.type();
                // Example: DEFAULT with capitalization WORDS and auto-correction YES gives
                // TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_WORDS, plus TYPE_TEXT_FLAG_AUTO_CORRECT.
                // NUMERIC and PHONE ignore the auto-correction and capitalization modes. A type
                // not listed here leaves the class at 0.
                switch (savedKeyboardDesc.type()) {
                    case TextInputKeyboardDesc.KEYBOARD_TYPE_DEFAULT:
                        mInputTextClass |= InputType.TYPE_CLASS_TEXT;
                        if (savedAutoCorrectionMode == AUTO_CORRECTION_MODE_YES) {
                            mInputAutoCorrection = InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
                        }

                        switch (savedAutoCapitalizationMode) {
                            case AUTO_CAPITALIZATION_MODE_WORDS:
                                mInputTextClass |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                                break;
                            case AUTO_CAPITALIZATION_MODE_SENTENCES:
                                mInputTextClass |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                                break;
                        }
                        break;
                    case TextInputKeyboardDesc.KEYBOARD_TYPE_NUMERIC:
                        mInputTextClass |= InputType.TYPE_CLASS_NUMBER;
                        break;
                    case TextInputKeyboardDesc.KEYBOARD_TYPE_PHONE:
                        mInputTextClass |= InputType.TYPE_CLASS_PHONE;
                        mCanBePassword = false;
                        break;
                    case TextInputKeyboardDesc.KEYBOARD_TYPE_EMAIL:
                        mInputTextClass |= InputType.TYPE_CLASS_TEXT;
                        if (savedAutoCorrectionMode == AUTO_CORRECTION_MODE_YES) {
                            mInputAutoCorrection = InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
                        }

                        switch (savedAutoCapitalizationMode) {
                            case AUTO_CAPITALIZATION_MODE_WORDS:
                                mInputTextClass |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                                break;
                            case AUTO_CAPITALIZATION_MODE_SENTENCES:
                                mInputTextClass |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                                break;
                        }

                        mInputTextVariation |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                        mCanBePassword = false;
                        break;
                }

                // The variation is assigned rather than OR'd. Email has already cleared
                // mCanBePassword, so no other variation is overwritten here.
                if (savedInputType == INPUT_TYPE_PASSWORD && mCanBePassword) {
                    if (savedKeyboardDesc.type() == TextInputKeyboardDesc.KEYBOARD_TYPE_NUMERIC) {
                        mInputTextVariation = InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                    } else {
                        mInputTextVariation = InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    }
                }

                mEditText.setInputType(mInputTextClass | mInputTextVariation | mInputAutoCorrection);

                mEditText.setOnEditorActionListener(TextInput.this);
                mEditText.setOnFocusChangeListener(TextInput.this);
                // The wrapper sends afterTextChanged to onAfterTextChanged in this class, unless
                // it is suppressed.
                mEditTextListener = new TextWatcherWrapper(mEditText, TextInput.this);
                mEditText.addTextChangedListener(mEditTextListener);
                mEditText.setOnKeyboardListener(TextInput.this);

                // An empty font name leaves mEditTextFont null, so DEFAULT_TYPEFACE is used below.
                if (!mFontDesc.fontName().isEmpty()) {
                    // create a typeface from the specified font family name
                    mEditTextFont = Typeface.create(mFontDesc.fontName(), Typeface.NORMAL);
                }

                if (mEditTextFont != null) {
                    mEditText.setTypeface(mEditTextFont);
                } else {
                    mEditText.setTypeface(DEFAULT_TYPEFACE);
                }
            }
        });

        // Safe to call here because the UI-thread block above has already finished and set
        // mLayoutParams and mEditText.
        position(left, top, savedWidth, savedHeight);
    }

    /**
     * Marks the cursor that MyEditText draws itself as visible. invalidate requests a redraw so
     * the change appears.
     */
    public void drawCursor() {
        if (mEditText == null) {
            return;
        }

        mEditText.setCustomCursorState(MyEditText.CustomCursorState.VISIBLE);
        mEditText.invalidate();
    }

    public void deleteCursor() {
        if (mEditText == null) {
            return;
        }
        mEditText.setCustomCursorState(MyEditText.CustomCursorState.INVISIBLE);
        mEditText.invalidate();
    }

    /**
     * Moves the caret one character right, measured from the selection start. Example: with "abc"
     * and the caret at 3, nothing changes. With a range selection, the selection collapses to
     * start + 1.
     */
    public void incCursorPosition() {
        if (mEditText == null) {
            return;
        }
        int curpos = mEditText.getSelectionStart();
        int totallen = getText().length();
        if (curpos < totallen) {
            mEditText.setSelection(curpos + 1);
        }
    }

    /**
     * The lower-bound check is left to MyEditText.isCursorCouldBeDecrement.
     */
    public void decCursorPosition() {
        if (mEditText == null) {
            return;
        }
        if (mEditText.isCursorCouldBeDecrement()) {
            int curpos = mEditText.getSelectionStart();
            mEditText.setSelection(curpos - 1);
        }
    }

    public boolean isCursorCouldBeDecrement() {
        if (mEditText == null) {
            return false;
        }
        return mEditText.isCursorCouldBeDecrement();
    }


    public void clearEditTextFocus() {
        if (mEditText != null) {
            mEditText.clearFocus();
        }
    }

    public long getNativePtr() {
        return mNativePtr;
    }

    /**
     * The suppression flag is set before the UI work is posted and cleared after the wait returns.
     * The setText inside therefore reaches neither the formatter nor onAfterTextChangedNative.
     */
    public void show(final String savedText) {
        mEditTextListener.setIsInSetText(true);

        final SymphonyActivity savedActivity = mActivity;

        //show with animation
        runOnUiThreadAndWait(new SimpleCallable() {
            @Override
            public void call() {
                mEditText.setText(savedText);

                // A show that arrives during the 250 ms fade does not restart the fade.
                if (mAppearAnimation == null || mAppearAnimation.hasEnded()) {
                    mAppearAnimation = new AlphaAnimation(0.0f, 1.0f);
                    mAppearAnimation.setDuration(250);
                    mAppearAnimation.setFillEnabled(true);
                    mAppearAnimation.setFillBefore(true);
                    mAppearAnimation.setFillAfter(true);
                    mEditText.startAnimation(mAppearAnimation);
                }

                ViewGroup mainLayout = savedActivity.getMainLayout();
                // With a custom keyboard, the system caret is hidden and the custom cursor is
                // shown. Its width comes from the "cursor_width" dimen if that resource exists. On
                // API 21 and later, focusing no longer opens the soft input.
                if (savedActivity.hasCustomKeyboard()) {
                    mEditText.setCustomCursorState(MyEditText.CustomCursorState.VISIBLE);
                    mEditText.setCursorVisible(false);
                    int cursorWidthResourceId = savedActivity.getResources().getIdentifier("cursor_width", "dimen", savedActivity.getPackageName());
                    if (cursorWidthResourceId != 0) {
                        int cursorWidth = (int) savedActivity.getResources().getDimension(cursorWidthResourceId);
                        mEditText.setStrokeWidth(cursorWidth);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mEditText.setShowSoftInputOnFocus(false);
                    }

                }
                // Attaches the view with the params last set by position.
                mainLayout.addView(mEditText, mLayoutParams);
            }
        });

        mEditTextListener.setIsInSetText(false);
    }

    /**
     * Removes the view without animation but keeps the reference, so show can add it again.
     */
    public void hide() {
        final SymphonyActivity savedActivity = mActivity;
        final EditText savedEditText = mEditText;

        runOnUiThreadAndWait(new SimpleCallable() {
            @Override
            public void call() {
                //hide without animations
                savedActivity.getMainLayout().removeView(savedEditText);
                mAppearAnimation = null;
                savedActivity.onEditTextRemoved();
                if (savedActivity.hasCustomKeyboard()) {
                    savedActivity.hideCustomKeyboard();
                }
            }
        });

    }

    /**
     * The flag makes the onFocusChange that this call causes, if any, keep
     * mIsSoftwareKeyboardShownForThisInput as set here instead of deriving it from focus. The
     * caret is moved to the end of the text.
     */
    public void focus(final boolean savedTryNotToShowSoftwareKeyboard) {
        // When the soft keyboard is suppressed, the flag keeps its earlier value instead of being
        // set to true.
        mIsFocusChangingProgrammatically = true;
        if (!savedTryNotToShowSoftwareKeyboard) {
            mIsSoftwareKeyboardShownForThisInput = true;
        }
        final SymphonyActivity savedActivity = mActivity;
        final EditText savedEditText = mEditText;
        final int savedCursorColor = mFontDesc.cursorColor();

        runOnUiThreadAndWait(new SimpleCallable() {
            @Override
            public void call() {
                setCursorColor(savedCursorColor);

                savedEditText.requestFocus();
                // Cleared here as well because requestFocus fires no callback when the view
                // already has focus. Otherwise the flag would stay set and swallow a later focus
                // change made by the user.
                mIsFocusChangingProgrammatically = false;
                savedEditText.setSelection(savedEditText.getText().length());

                // Does anything only when the activity has a custom keyboard.
                showCustomKeyboard();
                // The system IME is requested only when showing it is allowed and no custom
                // keyboard replaces it.
                if (!savedTryNotToShowSoftwareKeyboard && !savedActivity.hasCustomKeyboard()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) savedActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(savedEditText, 0);
                }
            }
        });
    }

    /**
     * Follows the same pattern as focus. The keyboard flag is cleared first, and the programmatic
     * flag is consumed by the resulting onFocusChange or reset after clearFocus.
     */
    public void unfocus() {
        mIsFocusChangingProgrammatically = true;
        mIsSoftwareKeyboardShownForThisInput = false;
        final SymphonyActivity savedActivity = mActivity;
        final EditText savedEditText = mEditText;

        runOnUiThreadAndWait(new SimpleCallable() {
            @Override
            public void call() {
                InputMethodManager inputMethodManager = (InputMethodManager) savedActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(savedEditText.getWindowToken(), 0);
                savedEditText.clearFocus();
                mIsFocusChangingProgrammatically = false;
            }
        });
    }

    public void setEnabled(final boolean savedEnable) {
        runOnUiThreadAndWait(new SimpleCallable() {
            @Override
            public void call() {
                synchronized (mEditText) {
                    mEditText.setEnabled(savedEnable);
                    if (savedEnable) {
                        mEditText.setTextColor(mFontDesc.textColor());
                    } else {
                        // A disabled field uses the font description's disabled text colour, and
                        // enabling it restores the normal colour.
                        mEditText.setTextColor(mFontDesc.textDisabledColor());
                    }
                }
            }
        });
    }


    /**
     * Does nothing for phone and email inputs. Otherwise the variation is reset to 0 and rebuilt,
     * so INPUT_TYPE_NORMAL removes the password variation and keeps the other bits.
     */
    public void setInputType(final int savedInputType) {
        if (!mCanBePassword) {
            return;
        }

        runOnUiThreadAndWait(new SimpleCallable() {
            @Override
            public void call() {
                synchronized (mEditText) {


                    mInputTextVariation = 0;

                    if (savedInputType == INPUT_TYPE_PASSWORD) {
                        if (mKeyboardDescType == TextInputKeyboardDesc.KEYBOARD_TYPE_NUMERIC) {
                            mInputTextVariation = InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                        } else {
                            mInputTextVariation = InputType.TYPE_TEXT_VARIATION_PASSWORD;
                        }
                    }

                    mEditText.setInputType(mInputTextClass | mInputTextVariation | mInputAutoCorrection);

                    // TextView switches password fields to a monospace typeface when the input
                    // type is set, so the chosen font is applied again.
                    if (mEditTextFont != null) {
                        mEditText.setTypeface(mEditTextFont);
                    } else {
                        mEditText.setTypeface(DEFAULT_TYPEFACE);
                    }

                    // The caret is placed at the end of the current text after the input type
                    // changes.
                    int sel = mEditText.getText().length();
                    mEditText.setSelection(sel);
                }
            }
        });
    }

    public boolean isSoftwareKeyboardShownForThisInput() {
        return mIsSoftwareKeyboardShownForThisInput;
    }

    /**
     * The watcher is suppressed for the whole replacement. Neither the clear nor the append calls
     * the native formatter or onAfterTextChangedNative.
     */
    public void setText(final String savedText) {
        mEditTextListener.setIsInSetText(true);
        runOnUiThreadAndWait(new SimpleCallable() {
            @Override
            public void call() {
                synchronized (mEditText) {
                    mEditText.setText("");
                    mEditText.append(savedText);
                }
            }
        });
        mEditTextListener.setIsInSetText(false);
    }

    public void setPlaceholderText(final String savedPlaceholderText) {
        runOnUiThreadAndWait(new SimpleCallable() {
            @Override
            public void call() {
                mEditText.setHint(savedPlaceholderText);
            }
        });
    }

    /**
     * Reads the view directly, with no thread hop. Must not be called after destroy, because
     * mEditText is then null.
     */
    public String getText() {
        return mEditText.getText().toString();
    }

    public boolean isPhoneNumber() {
        if (mEditText != null) {
            return mEditText.isPhoneNumber();
        }

        return false;
    }

    public boolean isPhoneNumberFilled() {
        if (mEditText != null) {
            return mEditText.isPhoneNumberFilled();
        }

        return false;
    }

    /**
     * Example: left 10, top 100, width 300, height 40, and mVerticalPadding 32 give leftMargin 10,
     * topMargin 84, width 300 and height 72. Half the padding goes above and half below the
     * requested box.
     */
    public void position(int left, int top, final int savedWidth, final int savedHeight) {
        mLayoutParams.leftMargin = left;
        mLayoutParams.topMargin = top - mVerticalPadding / 2;
        mLayoutParams.width = savedWidth;
        mLayoutParams.height = savedHeight + mVerticalPadding;

        runOnUiThreadAndWait(new SimpleCallable() {
            @Override
            public void call() {
                mEditText.setLayoutParams(mLayoutParams);
            }
        });
    }

    /**
     * clearFocus runs before removal, so a focused view still fires onFocusChange and the native
     * callback. mEditText is set to null only after the UI work completes.
     */
    public void destroy() {
        final SymphonyActivity savedActivity = mActivity;
        final EditText savedEditText = mEditText;


        runOnUiThreadAndWait(new SimpleCallable() {
            @Override
            public void call() {
                savedEditText.clearFocus();
                savedActivity.getMainLayout().removeView(savedEditText);
                InputMethodManager inputMethodManager = (InputMethodManager) savedActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(savedEditText.getWindowToken(), 0);
                savedActivity.onEditTextRemoved();
            }
        });

        mEditText = null;
    }

   

    // implementation of OnFocusChangeListener interface

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A programmatic change is consumed only once. The next change that is not programmatic
        // sets the keyboard flag from the focus state again.
        if (mIsFocusChangingProgrammatically) {
            mIsFocusChangingProgrammatically = false;
        } else {
            mIsSoftwareKeyboardShownForThisInput = hasFocus;
        }

        // Native code is told about every focus change, whatever caused it.
        onFocusChangeNative(hasFocus);

        if (!hasFocus) {
            // Posted without waiting for the activity to handle it.
            runOnUiThread(mActivity::onEditTextUnfocused);
        }
    }


    // implementation of OnEditorActionListener interface

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false lets the framework's default handling of the action run as well.
        if (actionId == mActionType) {
            onEnterKeyNative();
        }

        return false;
    }

    /**
     * Gives callers the same native enter callback without an IME action.
     */
    public void performEnterClick() {
        onEnterKeyNative();
    }

   
    // implementation of OnEditTextListener interface

    @Override
    public void onAfterTextChanged(EditText editText, Editable text) {
        // Native code receives the current text and can return a replacement, or null to keep it.
        // Replacing the Editable calls afterTextChanged again, but the wrapper's mIsInListener
        // drops that nested call. onAfterTextChangedNative then runs once, after formatting.
        if (mEditText == editText) {
            // let native code reformat the input
            String formatted_input = onFormatTextNative(mEditText.getText().toString());

            if (formatted_input != null) {
                text.replace(0, text.length(), formatted_input, 0, formatted_input.length());
            }

            onAfterTextChangedNative();
        }

    }

    @Override
    public void onKeyboardBack(EditText editText) {
        // Calls from any EditText other than this instance's current view are ignored.
        if (mEditText == editText) {
            mIsSoftwareKeyboardShownForThisInput = false;
            onKeyboardBackNative();
        }
    }

    @Override
    public void onKeyboardDPADCenter(EditText editText) {
        // The D-pad center key shows the custom keyboard again, if the activity has one.
        if (mEditText == editText) {
            showCustomKeyboard();
        }
    }


   


    private static class TextWatcherWrapper implements TextWatcher {
        private EditText mEditText = null;
        private OnEditTextListener mListener = null;
        /**
         * True while the listener runs, so edits the listener makes to the Editable do not call it
         * again.
         */
        private boolean mIsInListener = false;
        /**
         * Set around programmatic text changes by show and setText in TextInput.
         */
        private boolean mIsInSetText = false;
        public TextWatcherWrapper(EditText editText, OnEditTextListener listener) {
            mEditText = editText;
            mListener = listener;
            mIsInListener = false;
        }

        void setIsInSetText(boolean isInSetText) {
            mIsInSetText = isInSetText;
        }

        boolean getIsInSetText() {
            return mIsInSetText;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // ignore changes made while the listener itself is running
            if (mIsInListener) {
                return;
            }

            //--- skip setText invocations first
            if (mIsInSetText) {
                return;
            }
            //--- skip setText invocations last

            mIsInListener = true;
            if (mListener != null) {
                mListener.onAfterTextChanged(mEditText, s);
            }
            mIsInListener = false;
        }
    }

    /**
     * Example: RETURN_KEY_DEFAULT and RETURN_KEY_DONE both give IME_ACTION_DONE, RETURN_KEY_GO
     * gives IME_ACTION_GO, and any other value gives IME_ACTION_UNSPECIFIED.
     */
    private int getActionByReturnKey(int returnKey) {
        int action;
        switch (returnKey) {
            case TextInputKeyboardDesc.RETURN_KEY_DEFAULT:
            case TextInputKeyboardDesc.RETURN_KEY_DONE: {
                action = EditorInfo.IME_ACTION_DONE;
                break;
            }

            case TextInputKeyboardDesc.RETURN_KEY_GO: {
                action = EditorInfo.IME_ACTION_GO;
                break;
            }

            default: {
                action = EditorInfo.IME_ACTION_UNSPECIFIED;
                break;
            }
        }

        return action;
    }

   

    private interface SimpleCallable {
        void call();
    }

    /**
     * The caller takes the runnable's monitor before posting. The UI thread's synchronized block
     * therefore cannot run, or call notify, until wait() releases the monitor, so the notify
     * cannot be missed. An interrupt ends the wait, and the exception is not rethrown.
     */
    private void runOnUiThreadAndWait(final SimpleCallable callable) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Here this is the anonymous Runnable, which is the same object the caller locks
                // and waits on.
                synchronized(this) {
                    callable.call();
                    notify();
                }
            }
        };

        synchronized (runnable) {
            mActivity.runOnUiThread(runnable);

            try {
                runnable.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    

    /**
     * Posts the work and returns at once. Nothing waits on the monitor, so no notify is needed.
     */
    private void runOnUiThread(final SimpleCallable callable) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized(this) {
                    callable.call();
                }
            }
        };


         mActivity.runOnUiThread(runnable);
    }

    /**
     * Solid colour drawable with a fixed width, used as the text cursor.
     */
    class CursorDrawable extends ColorDrawable {

        public CursorDrawable(int color) {
            super(color);
        }

        @Override
        public int getIntrinsicWidth() {
            // The cursor is 2 px wide, and its height comes from the text line.
            return 2;
        }

    }

    /**
     * On API 29 and later, the public setTextCursorDrawable is given a 2 px drawable in the given
     * colour. Earlier versions use reflection: the app's "color_cursor" drawable can replace the
     * cursor resource, which is then read back, tinted with SRC_IN, and stored on the TextView's
     * editor. Any exception is swallowed, leaving the default cursor.
     */
    private void setCursorColor(int savedCursorColor) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Drawable cursorDrawable = new CursorDrawable(savedCursorColor);
                mEditText.setTextCursorDrawable(cursorDrawable);
            } else {

                // add custom cursor
                String curPackage = mActivity.getPackageName();
                int resourceId = mActivity.getResources().getIdentifier("color_cursor", "drawable", curPackage);

                if (resourceId != 0) {
                    ReflectionHelper.setField(mEditText, "mCursorDrawableRes", resourceId);
                }

                // change color
                final Object drawableResId = ReflectionHelper.getField(mEditText, "mCursorDrawableRes");
                final Object editor = ReflectionHelper.getField(mEditText, "mEditor");

                if (drawableResId instanceof Integer) {
                    final Drawable cursorDrawable = ContextCompat.getDrawable(mEditText.getContext(), (Integer) drawableResId);
                    cursorDrawable.setColorFilter(savedCursorColor, PorterDuff.Mode.SRC_IN);
                    // On API 28 the editor keeps one cursor drawable. Earlier versions keep an
                    // array of two, and both entries get the tinted drawable.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                        ReflectionHelper.setField(editor, "mDrawableForCursor", cursorDrawable);
                    } else {
                        ReflectionHelper.setField(editor, "mCursorDrawable", new Drawable[]{cursorDrawable, cursorDrawable});
                    }
                }


            }
        } catch (Exception ex) {
        }
    }


    /**
     * Builds an input connection from a fresh EditorInfo and passes it, with this input, to the
     * activity's custom keyboard. Does nothing after destroy.
     */
    private void showCustomKeyboard() {
        if (mEditText == null) {
            return;
        }

        InputConnection inputConnection = mEditText.onCreateInputConnection(new EditorInfo());
        if (mActivity.hasCustomKeyboard()) {
            mActivity.showCustomKeyboard(this, inputConnection);
        }
    }

    /**
     * Returns the view's current params, or null after destroy.
     */
    public ViewGroup.LayoutParams getLayoutParams() {
        if (mEditText == null) {
            return null;
        }

        return mEditText.getLayoutParams();
    }



    private native void onFocusChangeNative(boolean focused);

    private native void onEnterKeyNative();

    private native void onAfterTextChangedNative();

    private native void onKeyboardBackNative();

    /**
     * Returns the reformatted text, or null to keep the text as typed.
     */
    private native String onFormatTextNative(String text);

}
