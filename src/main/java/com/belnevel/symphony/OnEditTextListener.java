/*
 * Receives an EditText together with its Editable text after a change.
 */
package com.belnevel.symphony;

import android.text.Editable;
import android.widget.EditText;

public interface OnEditTextListener {
    void onAfterTextChanged(EditText editText, Editable text);
}
