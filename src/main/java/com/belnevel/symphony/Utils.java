package com.belnevel.symphony;

import android.content.Context;

public class Utils
{
    /**
     * The app's private files directory as an absolute path, without a trailing slash.
     */
    public static String getFilesDir(Context context)
    {
        // getFilesDir creates the directory if it does not exist yet.
        return context.getFilesDir().getAbsolutePath();
    }
}
