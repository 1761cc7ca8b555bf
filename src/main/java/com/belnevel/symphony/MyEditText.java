package com.belnevel.symphony;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputType;
import android.text.Layout;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The EditText of a TextInput. With a custom keyboard the system caret is off and this view draws
 * its own cursor; it tells its OnKeyboardListener of the back key that closes the keyboard and of
 * DPAD center.
 */
public class MyEditText extends EditText {
    public enum CustomCursorState {
        VISIBLE,
        INVISIBLE
    }

    /**
     * Stays hidden until the owner calls setCustomCursorState with VISIBLE.
     */
    private CustomCursorState mCustomCursorState = CustomCursorState.INVISIBLE;
    private OnKeyboardListener mOnKeyboardListener = null;
    private final Paint mCursorPaint = new Paint();

    public MyEditText(Context context) {
        super(context);
        // Width is in pixels; setStrokeWidth changes it.
        mCursorPaint.setStrokeWidth(2);
    }

    public void setCustomCursorState(CustomCursorState state) {
        mCustomCursorState = state;
    }

    public void setStrokeWidth(int width) {
        mCursorPaint.setStrokeWidth(width);
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        mOnKeyboardListener = listener;
    }

    public boolean isCursorCouldBeDecrement() {
        // A selection start of -1, meaning no selection, also gives false.
        return getSelectionStart() > 0;
    }

    public boolean isPhoneNumber() {
        // Only the class bits are compared, because the input type also carries variation and flag
        // bits.
        return (getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE;
    }

    /**
     * A phone number counts as filled once it has text and no '_' place holder that the engine's
     * formatting leaves for a missing digit.
     */
    public boolean isPhoneNumberFilled() {
        String text = getText().toString();
        return isPhoneNumber() && !text.isEmpty() && text.indexOf('_') < 0;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP gives one listener call per press. Returning super's result
        // lets the IME still handle back.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnKeyboardListener != null) {
            mOnKeyboardListener.onKeyboardBack(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Called on every key down, repeats included, before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && mOnKeyboardListener != null) {
            mOnKeyboardListener.onKeyboardDPADCenter(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Layout layout = getLayout();
        // The cursor is drawn only when hosted by a SymphonyActivity that has a custom keyboard;
        // this is checked on every draw.
        boolean customKeyboard = getContext() instanceof SymphonyActivity && ((SymphonyActivity) getContext()).hasCustomKeyboard();
        // The layout is null before the first layout pass.
        if (mCustomCursorState != CustomCursorState.VISIBLE || !customKeyboard || layout == null) {
            return;
        }

        // The caret is placed after the left padding and any left drawable; with no selection it
        // is drawn at offset 0.
        float x = getCompoundPaddingLeft() + layout.getPrimaryHorizontal(Math.max(getSelectionStart(), 0));
        // Follows the current text colour, including the disabled colour.
        mCursorPaint.setColor(getCurrentTextColor());
        canvas.drawLine(x, getExtendedPaddingTop(), x, getHeight() - getExtendedPaddingBottom(), mCursorPaint);
    }
}
