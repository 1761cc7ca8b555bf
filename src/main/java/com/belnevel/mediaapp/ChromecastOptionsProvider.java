/*
 * Supplies the cast framework with its session and notification settings when casting is
 * initialized. It builds a media notification with two actions and wires it to the main activity
 * and to this package's media intent receiver. The receiver application ID comes from a constant,
 * with the default media receiver used when that constant is empty.
 */
package com.belnevel.mediaapp;

import android.content.Context;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

public class ChromecastOptionsProvider implements OptionsProvider
{
    @Override
    public CastOptions getCastOptions(Context context)
    {
        // Relaunching when the receiver app is already running makes each new session start the
        // receiver fresh rather than joining the running instance.
        CastOptions.Builder castOptionsBuilder = new CastOptions.Builder()
            .setLaunchOptions(new LaunchOptions.Builder().setRelaunchIfRunning(true).build());

        List<String> buttonActions = new ArrayList<>();
        buttonActions.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);
        buttonActions.add(MediaIntentReceiver.ACTION_STOP_CASTING);

        // Both indices point into buttonActions, so the compact notification shows play/pause and
        // stop-casting together.
        int[] compactButtonActionsIndices = new int[] {0,1};

        NotificationOptions notificationOptions = new NotificationOptions.Builder()
            .setActions(buttonActions, compactButtonActionsIndices)
            .setTargetActivityClassName(MainActivity.class.getName())
            .build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions)
            .setMediaIntentReceiverClassName(ChromecastMediaIntentReceiver.class.getName())
            .build();

        castOptionsBuilder.setCastMediaOptions(mediaOptions);

        String receiverApplicationId = ChromecastConstants.RECEIVER_APPLICATION_ID;
        // An empty configured ID falls back to the default media receiver.
        if (receiverApplicationId.isEmpty())
        {
            castOptionsBuilder.setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID);
        }
        else
        {
            castOptionsBuilder.setReceiverApplicationId(receiverApplicationId);
        }

        return castOptionsBuilder.build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context)
    {
        // Null here means no session types beyond cast are offered.
        return null;
    }
}
