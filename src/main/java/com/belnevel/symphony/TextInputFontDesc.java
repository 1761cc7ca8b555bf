package com.belnevel.symphony;

/**
 * Font size in pixels, colours as ARGB and the font family name (empty for the default) of a
 * TextInput, as the engine passes them.
 */
class TextInputFontDesc {
    /**
     * These defaults are always overwritten by the constructor.
     */
    private float mFontSize = 0;
    private int mTextColor = 0;
    private int mPlaceholderColor = 0;
    private int mCursorColor = 0;
    private int mTextDisabledColor = 0;
    private String mFontName = "";

    TextInputFontDesc(float fontSize, int textColor, int placeholderColor, int cursorColor,
                      int textDisabledColor, String fontName) {
        mFontSize = fontSize;
        mTextColor = textColor;
        mPlaceholderColor = placeholderColor;
        mCursorColor = cursorColor;
        mTextDisabledColor = textDisabledColor;
        // Stored as given, so a null font name stays null. A colour of 0 is fully transparent in
        // ARGB.
        mFontName = fontName;
    }

    float fontSize() { return mFontSize; }
    int textColor() { return mTextColor; }
    int placeholderColor() { return mPlaceholderColor; }
    int cursorColor() { return mCursorColor; }
    int textDisabledColor() { return mTextDisabledColor; }
    String fontName() { return mFontName; }
}
