/*
 * Holds the keyboard type and return-key choice that TextInput reads to build its input type and
 * IME action.
 */
package com.belnevel.symphony;

class TextInputKeyboardDesc {
    public static final int KEYBOARD_TYPE_DEFAULT   =  0;
    public static final int KEYBOARD_TYPE_NUMERIC   =  1;
    public static final int KEYBOARD_TYPE_PHONE     =  2;
    public static final int KEYBOARD_TYPE_EMAIL     =  3;

    /**
     * Other return-key values map to IME_ACTION_UNSPECIFIED in TextInput, and other types leave
     * its input class at 0.
     */
    public static final int RETURN_KEY_DEFAULT           = 0;
    public static final int RETURN_KEY_DONE              = 1;
    public static final int RETURN_KEY_GO                = 2;

    private int mType = 0;
    private int mReturnKey = 0;

    TextInputKeyboardDesc(int type, int returnKey) {
        mType = type;
        mReturnKey = returnKey;
    }

    int type() {
        return mType;
    }
    int returnKey() { return mReturnKey; }
}
