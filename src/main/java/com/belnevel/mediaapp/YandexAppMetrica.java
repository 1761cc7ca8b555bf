/*
 * Sends the user id, custom profile attributes, events and notification permission state to the
 * AppMetrica SDK through its static YandexMetrica calls. The class holds no state, and each method
 * builds and sends its own report.
 */
package com.belnevel.mediaapp;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

public class YandexAppMetrica {
    public void SetUserId(String id) {
        YandexMetrica.setUserProfileID(id);
    }

    public void SetUserProperty(String key, String value) {
        UserProfile userProfile = null;
        // A null or empty value resets the attribute instead of storing an empty string.
        if (value != null && !value.isEmpty()) {
            userProfile = UserProfile.newBuilder().apply(Attribute.customString(key).withValue(value)).build();
        } else {
            userProfile = UserProfile.newBuilder().apply(Attribute.customString(key).withValueReset()).build();
        }

        YandexMetrica.reportUserProfile(userProfile);
    }

    public void SendEvent(String key, String attributes) {
        YandexMetrica.reportEvent(key, attributes);
    }

    public void SetNotificationsEnabledAttribute(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Reads whether the app may post notifications right now and reports it as the built-in
        // notificationsEnabled profile attribute.
        boolean enabled = notificationManager.areNotificationsEnabled();
        YandexMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.notificationsEnabled().withValue(enabled)).build());
    }
}
