package com.belnevel.mediaapp;

/**
 * Told by Eula which button closed the subscription rules.
 */
public interface EulaCallback
{
    /**
     * The agree button closed the rules.
     */
    void onEulaAgree();

    /**
     * The cancel or close button closed the rules.
     */
    void onEulaCancel();
}
