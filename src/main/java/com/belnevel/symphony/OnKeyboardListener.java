/*
 * MyEditText tells it of the back key and DPAD center.
 */
package com.belnevel.symphony;

import android.widget.EditText;

public interface OnKeyboardListener {
    void onKeyboardBack(EditText editText);

    void onKeyboardDPADCenter(EditText editText);
}
