/*
 * Holds the default backend address and deep-link scheme for voice search.
 */
package com.belnevel.mediaapp.provider;

public class ProviderVoiceSearchData {
    public static final String SERVER_PROD = "https://tv-backend.example";
    public static final String URL_SCHEME = "uztelecomtv";
}
