package com.belnevel.mediaapp;

import com.google.android.gms.cast.framework.media.MediaIntentReceiver;

/**
 * Receives the Cast notification's actions; the framework's handling is kept as it is.
 */
public class ChromecastMediaIntentReceiver extends MediaIntentReceiver
{
}
