/*
 * Checks that YandexAppMetrica's user id, event, user properties and notifications attribute reach
 * AppMetrica, by reading the report database AppMetrica writes under Robolectric. The test builds
 * the MetricaService in-process and registers its binder for bindService. It then makes the
 * wrapper calls on the test thread. reports() polls the database while AppMetrica stores rows on
 * its own threads, and the three asserts search the joined rows as plain text.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.yandex.metrica.MetricaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YandexAppMetricaTest {
    @Test
    public void userIdPropertiesAndEventsReachAppMetrica() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Android starts AppMetrica's own service for it; here the host hands over its binder.
        MetricaService service = Robolectric.setupService(MetricaService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, MetricaService.class),
                service.onBind(new Intent("com.yandex.metrica.IMetricaService", Uri.parse("metrica://" + app.getPackageName()))));
        YandexAppMetrica metrica = new YandexAppMetrica();

        metrica.SetUserId("user-7");
        metrica.SendEvent("play", "{\"channel\":\"7\"}");
        metrica.SetUserProperty("tariff", "gold");
        metrica.SetUserProperty("promo", "");
        metrica.SetNotificationsEnabledAttribute(app);

        // The parent of the files dir is the app's data dir, so the path is
        // <data>/no_backup/db_metrica_<package>.
        String reports = String.join("\n", reports(new File(app.getFilesDir().getParentFile(), "no_backup/db_metrica_" + app.getPackageName())));
        // The event shows as name=value, as reports() joins them. The leading space in " user-7"
        // matches the profile_id column, which reports() appends after a space.
        assertTrue(reports, reports.contains("play={\"channel\":\"7\"}") && reports.contains(" user-7"));
        assertTrue(reports, reports.contains("tariff") && reports.contains("gold") && reports.contains("promo"));
        // This attribute is the row reports() waits for, so its presence means the loop ended
        // early instead of timing out.
        assertTrue(reports, reports.contains("appmetrica_notifications_enabled"));
    }

    /**
     * AppMetrica stores reports on its own threads: waits up to ten seconds for the last one. Each
     * row is its name, value (a binary profile value also decoded to text) and user id.
     */
    private static List<String> reports(File database) throws Exception {
        List<String> rows = new ArrayList<>();
        // 200 rounds of 50 ms make the ten seconds. If the attribute never shows, the last rows
        // read are returned and the asserts print them as their message.
        for (int i = 0; i < 200 && !String.join("", rows).contains("appmetrica_notifications_enabled"); ++i) {
            // Idling the main looper runs whatever AppMetrica posted there before this round's
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            if (!database.exists()) {
                continue;
            }
            // Rows are rebuilt each round from a fresh read, so no row is counted twice across
            // rounds.
            rows.clear();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor cursor = db.rawQuery("select name, value, profile_id from reports", null)) {
                while (cursor.moveToNext()) {
                    String value = cursor.getString(1);
                    try {
                        // Base64.decode throws IllegalArgumentException on text that is not
                        // Base64, and the value then stays as read.
                        value = value + " " + new String(Base64.decode(value, Base64.DEFAULT));
                    } catch (IllegalArgumentException e) {
                    }
                    rows.add(cursor.getString(0) + "=" + value + " " + cursor.getString(2));
                }
            } catch (SQLiteException e) {
                // AppMetrica makes the database before its tables.
            } finally {
                // Closing each round makes the next round reopen the file and see rows stored
                // since.
                db.close();
            }
        }
        return rows;
    }
}
