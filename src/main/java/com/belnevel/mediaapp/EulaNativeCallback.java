package com.belnevel.mediaapp;

/**
 * The EulaCallback that native code creates and passes to Eula.show: it tells the native object
 * in mNativePtr which button closed the subscription rules.
 */
public class EulaNativeCallback implements EulaCallback
{
    private native void onEulaAgreeNative();

    private native void onEulaCancelNative();

    /**
     * Stored for the native side; this class never changes it.
     */
    private long mNativePtr;

    public EulaNativeCallback(long nativePtr)
    {
        mNativePtr = nativePtr;
    }

    public long getNativePtr()
    {
        return mNativePtr;
    }

    /**
     * Both callbacks forward straight to native code, on the thread that clicked.
     */
    @Override
    public void onEulaAgree()
    {
        onEulaAgreeNative();
    }

    @Override
    public void onEulaCancel()
    {
        onEulaCancelNative();
    }
}
