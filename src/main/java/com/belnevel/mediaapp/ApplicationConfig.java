/*
 * Defines the numeric identifiers for every build flavor the app knows and the single field, app,
 * that says which flavor this build runs as. The identifiers run from 1 to 75, one per field, with
 * no gaps or repeats, so each flavor maps to exactly one number. The app field starts at 55, and
 * code elsewhere in the package can compare it against these fields to pick flavor-specific
 * behavior. No field is final, so any class in the package can reassign a value at runtime, and a
 * comparison reads whatever value the field holds at that moment.
 */
package com.belnevel.mediaapp;

/**
 * Package-private holder of static ints only; it has no instance state and nothing in it needs an
 * instance. Because the fields are plain static ints rather than an enum, the values can be
 * stored, compared or passed as ordinary numbers.
 */
class ApplicationConfig
{
    /**
     * Numbering starts at 1, so 0, the default value of an uninitialized int field, never matches
     * any flavor; a zero in a flavor variable therefore means no flavor was set.
     */
    public static int APPLICATION_SMOTRESHKA                    = 1;
    /**
     * Each value is exactly one above the one before it, so the numbers also count the flavors:
     * the nth field here holds the value n.
     */
    public static int APPLICATION_SM_STABLE                     = 2;
    public static int APPLICATION_SMOTRESHKA_SBER               = 3;
    public static int APPLICATION_SMOTRESHKA_SBER_BOX           = 4;
    public static int APPLICATION_MEGAFON                       = 5;
    public static int APPLICATION_MEGAFON_MOBILE                = 6;
    public static int APPLICATION_MEGAFON_VIDEOSTRONG           = 7;
    public static int APPLICATION_MEGAFON_Q5                    = 8;
    public static int APPLICATION_INTER                         = 9;
    public static int APPLICATION_KRISTALL                      = 10;
    public static int APPLICATION_N3                            = 11;
    public static int APPLICATION_RTRS                          = 12;
    public static int APPLICATION_LETAY                         = 13;
    public static int APPLICATION_SIBSETI                       = 14;
    public static int APPLICATION_LOVIT                         = 15;
    public static int APPLICATION_LOVIT_DEFAULT_SIGNATURE       = 16;
    public static int APPLICATION_GETT                          = 17;
    public static int APPLICATION_ACTIVTV                       = 18;
    public static int APPLICATION_KCELL_DEMO                    = 19;
    public static int APPLICATION_ALMATV                        = 20;
    public static int APPLICATION_SAMSUNGTV                     = 21;
    public static int APPLICATION_SEVENSKYTV                    = 22;
    public static int APPLICATION_TELEKARTA                     = 23;
    public static int APPLICATION_ALTELTV                       = 24;
    public static int APPLICATION_CELLCARDTV                    = 25;
    public static int APPLICATION_BEELINETV                     = 26;
    public static int APPLICATION_TELE2TV                       = 27;
    public static int APPLICATION_MTSTV                         = 28;
    public static int APPLICATION_MTSHOTELS                     = 29;
    public static int APPLICATION_TATTELEKOMTV                  = 30;
    public static int APPLICATION_BEETV                         = 31;
    public static int APPLICATION_TTKTV                         = 32;
    public static int APPLICATION_BEELINEAMTV                   = 33;
    public static int APPLICATION_OTV                           = 34;
    public static int APPLICATION_ALMAGROUP                     = 35;
    public static int APPLICATION_NTVPLUS                       = 36;
    public static int APPLICATION_GALAMTV                       = 37;
    public static int APPLICATION_DARPLAY                       = 38;
    public static int APPLICATION_VIRGIN                        = 39;
    public static int APPLICATION_VOLNA                         = 40;
    public static int APPLICATION_UFANET                        = 41;
    public static int APPLICATION_AKADOTV                       = 42;
    public static int APPLICATION_ZELENAYATV                    = 43;
    public static int APPLICATION_MGTS                          = 44;
    public static int APPLICATION_PROGTEH                       = 45;
    public static int APPLICATION_GPM                           = 46;
    public static int APPLICATION_CHANNELONE                    = 47;
    public static int APPLICATION_TNT                           = 48;
    public static int APPLICATION_QWERTY                        = 49;
    public static int APPLICATION_SETANTA                       = 50;
    public static int APPLICATION_RZD                           = 51;
    public static int APPLICATION_KAZTELEKOM                    = 52;
    public static int APPLICATION_UCELL                         = 53;
    public static int APPLICATION_AZCONNECT                     = 54;
    public static int APPLICATION_UZTELECOM                     = 55;
    public static int APPLICATION_UZTELECOMVIP                  = 56;
    public static int APPLICATION_MEGACOM                       = 57;
    public static int APPLICATION_OZBEELINE                     = 58;
    public static int APPLICATION_KCELL                         = 59;
    public static int APPLICATION_KAZTELEKOMB2B                 = 60;
    public static int APPLICATION_TRICOLOR                      = 61;
    public static int APPLICATION_METROSET                      = 62;
    public static int APPLICATION_RTVI                          = 63;
    public static int APPLICATION_MEGAITV                       = 64;
    public static int APPLICATION_PAZL                          = 65;
    public static int APPLICATION_POST                          = 66;
    public static int APPLICATION_Vainakh                       = 67;
    public static int APPLICATION_INSYS                         = 68;
    public static int APPLICATION_ORIONTV                       = 69;
    public static int APPLICATION_ZALA                          = 70;
    public static int APPLICATION_SARKOR                        = 71;
    public static int APPLICATION_FILMODOS                      = 72;
    public static int APPLICATION_AVANTA                        = 73;
    public static int APPLICATION_AJOYIB                        = 74;
    /**
     * Highest identifier in use; a new flavor added after it would take 76 to keep every value
     * unique, since two fields with the same number could not be told apart by a comparison
     * against app.
     */
    public static int APPLICATION_HOPHOP                        = 75;

    // Application flavor this build is configured for
    public static int app = APPLICATION_UZTELECOM;
}
