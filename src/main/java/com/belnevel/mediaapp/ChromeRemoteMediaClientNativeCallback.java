package com.belnevel.mediaapp;

/**
 * The ChromeRemoteMediaClient.Callback that native code creates and registers: it tells the native
 * object in mNativePtr of each load result and player state.
 */
public class ChromeRemoteMediaClientNativeCallback implements ChromeRemoteMediaClient.Callback
{
    /**
     * Each native method forwards one client callback to the native object.
     */
    private native void onStartVideoFailedNative();

    private native void onStartVideoSuccessedNative(long videoDuration);

    private native void onUpdatePlayerStateNative(int playerState);

    /**
     * Only stored and handed back here; nothing in this class changes it after construction.
     */
    private long mNativePtr;

    public ChromeRemoteMediaClientNativeCallback(long nativePtr)
    {
        mNativePtr = nativePtr;
    }

    public long getNativePtr()
    {
        return mNativePtr;
    }

    /**
     * Forwards at once, on whatever thread the client calls back on.
     */
    @Override
    public void OnRemoteMediaClientStartVideoFailed()
    {
        onStartVideoFailedNative();
    }

    @Override
    public void OnRemoteMediaClientStartVideoSuccessed(long videoDuration)
    {
        onStartVideoSuccessedNative(videoDuration);
    }

    @Override
    public void OnRemoteMediaClientUpdatePlayerState(int playerState)
    {
        onUpdatePlayerStateNative(playerState);
    }
}
