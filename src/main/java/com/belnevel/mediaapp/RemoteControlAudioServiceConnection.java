/*
 * Binds MainActivity to RemoteControlAudioService and forwards connection events to native code.
 * mIsBound records whether bindService accepted the request, so endConnection unbinds only then.
 */
package com.belnevel.mediaapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds MainActivity to RemoteControlAudioService and tells the engine as the connection comes
 * and goes.
 */
class RemoteControlAudioServiceConnection implements ServiceConnection
{
    private final MainActivity mActivity;
    private RemoteControlAudioService mService = null;
    private boolean mIsBound = false;

    RemoteControlAudioServiceConnection(MainActivity activity)
    {
        mActivity = activity;
    }

    void startConnection()
    {
        Intent intent = new Intent(mActivity, RemoteControlAudioService.class);
        // bindService returns false when the service cannot be bound, and then endConnection does
        // nothing.
        mIsBound = mActivity.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    void endConnection()
    {
        if (!mIsBound)
            return;

        mActivity.unbindService(this);
        mIsBound = false;
        mService = null;
    }

    RemoteControlAudioService getRemoteControlAudioService()
    {
        return mService;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        // Any other binder leaves mService null, but native code is still told of the connection.
        if (binder instanceof RemoteControlAudioService.LocalBinder)
            mService = ((RemoteControlAudioService.LocalBinder) binder).getService();

        mActivity.NativeOnConnectRemoteControlAudioService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // The binding itself stays registered, so endConnection still unbinds later.
        mService = null;
        mActivity.NativeOnDisconnectRemoteControlAudioService();
    }
}
