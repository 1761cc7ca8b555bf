/*
 * Exercises TextInput, which places an EditText over MainActivity's main layout and reports what
 * the user does to the engine. Every TextInput call is made through AppHost.onEngineThread. The
 * tests then read the EditText from the layout and, through EngineTrace, the native callbacks in
 * the order they arrive. The tests cover showing text and hint, edits, the enter key, focus and
 * key events, disabling, destroy, keyboard state after repeated focus, password input types per
 * keyboard type, and cursor bounds.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.belnevel.mediaapp.AppHost;
import com.belnevel.mediaapp.EngineTrace;
import com.belnevel.mediaapp.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest {
    private static final TextInputFontDesc FONT = new TextInputFontDesc(24, Color.WHITE, Color.GRAY, Color.RED, Color.DKGRAY, "");

    private MainActivity activity;

    @Before
    public void launch() {
        activity = AppHost.launch(AppHost.launcherIntent()).get();
    }

    private TextInput create(int inputType, int keyboardType) throws Exception {
        TextInput[] input = new TextInput[1];
        // The one-element array lets the lambda hand back the TextInput made on the engine thread.
        // Of the four trailing numbers, only 10 is checked, as the field's left margin.
        AppHost.onEngineThread(() -> input[0] = new TextInput(7, activity, inputType, TextInput.AUTO_CORRECTION_MODE_NO,
                TextInput.AUTO_CAPITALIZATION_MODE_NO, FONT,
                new TextInputKeyboardDesc(keyboardType, TextInputKeyboardDesc.RETURN_KEY_DONE), "name", 10, 100, 300, 40));
        return input[0];
    }

    private EditText field() {
        // Index 2 assumes the layout already holds two children before the field. With several
        // fields shown, shown() takes the last child instead.
        return (EditText) activity.getMainLayout().getChildAt(2);
    }

    @Test
    public void fieldShowsOverTheMainLayoutAndTellsTheEngineWhatTheUserDoes() throws Exception {
        TextInput input = create(TextInput.INPUT_TYPE_NORMAL, TextInputKeyboardDesc.KEYBOARD_TYPE_DEFAULT);
        EngineTrace trace = new EngineTrace();

        AppHost.onEngineThread(() -> input.show("abc"));
        assertEquals("abc", field().getText().toString());
        assertEquals("name", field().getHint().toString());
        assertEquals(10, ((FrameLayout.LayoutParams) field().getLayoutParams()).leftMargin);
        // show() fills the field without calling the engine: the trace is still empty.
        assertEquals(List.of(), trace.calls());

        // Appending gives onFormatTextNative with the whole new text, then
        // onAfterTextChangedNative. IME_ACTION_DONE gives onEnterKeyNative, and DPAD_DOWN (key
        // code 20) reaches the engine as a down and an up.
        field().getText().append("d");
        field().onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.onEngineThread(() -> input.focus(true));
        AppHost.onEngineThread(input::unfocus);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(List.of("ENGINE onFormatTextNative(abcd)", "ENGINE onAfterTextChangedNative()", "ENGINE onEnterKeyNative()",
                "ENGINE onFocusChangeNative(true)", "ENGINE onFocusChangeNative(false)", "ENGINE NativeKeyDown(20, 0, 0)",
                "ENGINE NativeKeyUp(20, 0, 0)"), trace.calls());
        assertFalse(field().isFocused());
        assertEquals("abcd", input.getText());

        AppHost.onEngineThread(() -> input.setEnabled(false));
        assertFalse(field().isEnabled());
        assertEquals(Color.DKGRAY, field().getCurrentTextColor());

        // The field is captured before destroy, since afterwards index 2 would hold some other
        // child or none.
        EditText field = field();
        AppHost.onEngineThread(input::destroy);
        assertFalse(activity.getMainLayout().indexOfChild(field) >= 0);
    }

    @Test
    public void focusWhileFocusedLeavesTheUsersNextFocusChangeToSetTheKeyboardState() throws Exception {
        TextInput input = create(TextInput.INPUT_TYPE_NORMAL, TextInputKeyboardDesc.KEYBOARD_TYPE_DEFAULT);
        AppHost.onEngineThread(() -> input.show(""));
        AppHost.onEngineThread(() -> input.focus(false));
        // A second focus while already focused leaves the keyboard marked as shown for this input.
        AppHost.onEngineThread(() -> input.focus(false));
        assertTrue(input.isSoftwareKeyboardShownForThisInput());

        // Moving focus to the GL view is a focus change outside the engine, and it clears both the
        // field's focus and the keyboard flag.
        activity.getGLView().requestFocus();

        assertFalse(field().isFocused());
        assertFalse(input.isSoftwareKeyboardShownForThisInput());
    }

    @Test
    public void onlyPlainFieldsBecomePasswordFields() throws Exception {
        EditText text = shown(create(TextInput.INPUT_TYPE_PASSWORD, TextInputKeyboardDesc.KEYBOARD_TYPE_DEFAULT));
        EditText numeric = shown(create(TextInput.INPUT_TYPE_PASSWORD, TextInputKeyboardDesc.KEYBOARD_TYPE_NUMERIC));
        TextInput phoneInput = create(TextInput.INPUT_TYPE_PASSWORD, TextInputKeyboardDesc.KEYBOARD_TYPE_PHONE);
        EditText phone = shown(phoneInput);
        TextInput emailInput = create(TextInput.INPUT_TYPE_PASSWORD, TextInputKeyboardDesc.KEYBOARD_TYPE_EMAIL);
        EditText email = shown(emailInput);
        // Password is set again on the phone and email inputs to check that a repeated
        // setInputType still leaves them as phone and email.
        AppHost.onEngineThread(() -> {
            phoneInput.setInputType(TextInput.INPUT_TYPE_PASSWORD);
            emailInput.setInputType(TextInput.INPUT_TYPE_PASSWORD);
        });

        // Default and numeric keyboards get the password variation of their class. Phone stays a
        // plain phone class, and email keeps the email-address variation.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, variation(text));
        assertEquals(InputType.TYPE_NUMBER_VARIATION_PASSWORD, variation(numeric));
        assertEquals(InputType.TYPE_CLASS_PHONE, phone.getInputType());
        assertTrue(phoneInput.isPhoneNumber());
        assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, variation(email));
    }

    private EditText shown(TextInput input) throws Exception {
        AppHost.onEngineThread(() -> input.show(""));
        // Each shown field is taken as the layout's last child, matching the order in which the
        // inputs were shown.
        return (EditText) activity.getMainLayout().getChildAt(activity.getMainLayout().getChildCount() - 1);
    }

    private static int variation(EditText field) {
        return field.getInputType() & InputType.TYPE_MASK_VARIATION;
    }

    @Test
    public void cursorMovesWithinTheText() throws Exception {
        TextInput input = create(TextInput.INPUT_TYPE_NORMAL, TextInputKeyboardDesc.KEYBOARD_TYPE_DEFAULT);
        AppHost.onEngineThread(() -> input.show("ab"));
        // Starting at 1 in "ab", two increments stop at 2, the text length, and three decrements
        // stop at 0, where no further decrement is allowed.
        field().setSelection(1);

        AppHost.onEngineThread(() -> {
            input.incCursorPosition();
            input.incCursorPosition();
        });
        assertEquals(2, field().getSelectionStart());

        AppHost.onEngineThread(() -> {
            input.decCursorPosition();
            input.decCursorPosition();
            input.decCursorPosition();
        });
        assertEquals(0, field().getSelectionStart());
        assertFalse(input.isCursorCouldBeDecrement());
    }
}
