package com.belnevel.mediaapp;

/**
 * Package-private, so only this package's Cast code can read it.
 */
class ChromecastConstants
{
    /**
     * Cast receiver application id; empty selects the default media receiver.
     */
    public static final String RECEIVER_APPLICATION_ID = "";
}
