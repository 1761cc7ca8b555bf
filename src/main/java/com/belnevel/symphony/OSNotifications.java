package com.belnevel.symphony;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Notification setup that Android 8 and later need before the app can post notifications.
 */
public class OSNotifications
{
    /**
     * The channel name is also its id. A null description leaves the channel without one.
     */
    public static void createNotificationChannel(Context context, String channelName, String channelDescription)
    {
        // NotificationChannel exists only from API 26, so older systems return here with nothing
        // to create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        NotificationChannel channel = new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        if (channelDescription != null)
            channel.setDescription(channelDescription);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling again with the same name is allowed and does not reset the importance the user
        // has set.
        notificationManager.createNotificationChannel(channel);
    }
}
