package com.belnevel.mediaapp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The bound service for remote-control audio; it hands itself to the connection through its binder.
 */
public class RemoteControlAudioService extends Service
{
    /**
     * Works only within this process, because the connection casts the binder back to reach the
     * service.
     */
    public class LocalBinder extends Binder
    {
        RemoteControlAudioService getService()
        {
            return RemoteControlAudioService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent)
    {
        // Every bind gets the same binder.
        return mBinder;
    }
}
