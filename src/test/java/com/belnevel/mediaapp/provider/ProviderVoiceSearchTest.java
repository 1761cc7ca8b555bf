package com.belnevel.mediaapp.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.VoiceSearchBackend;

@RunWith(RobolectricTestRunner.class)
public class ProviderVoiceSearchTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private VoiceSearchBackend backend;

    @Before
    public void startBackend() throws Exception {
        // The relative path resolves against the working directory, so the tests must run from the
        // folder that holds stubs/.
        backend = new VoiceSearchBackend(18080, new File("stubs/backend/catalog.json"));
        backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * The suggestions for a spoken title, one row each: title, subtitle, deep link, image, year, duration.
     */
    private List<String> suggest(String title) {
        // The title goes URL-encoded as the last path segment after search_suggest_query.
        return query(Uri.parse("content://uz.telecom.telecomtv.voicesearch/search_suggest_query/" + Uri.encode(title)));
    }

    private List<String> query(Uri uri) {
        ContentResolver resolver = app.getContentResolver();
        // A provider that gives no cursor yields null here. Try-with-resources skips close for a
        // null resource, so that path does not throw.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor == null) {
                return null;
            }
            List<String> rows = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Seven columns are read by index in the order title, subtitle, MIME type, image,
                // deep link, year, duration. A null column prints as "null", as in the channel
                // rows.
                rows.add(cursor.getString(0) + " | " + cursor.getString(1) + " | " + cursor.getString(2) + " | "
                        + cursor.getString(3) + " | " + cursor.getString(4) + " | " + cursor.getString(5) + " | " + cursor.getString(6));
            }
            return rows;
        }
    }

    @Test
    public void spokenTitlesGiveChannelsThenFilmsWithDeepLinks() throws Exception {
        File cookies = new File(app.getFilesDir(), "InTV/MediaApp/Cookies.json");
        cookies.getParentFile().mkdirs();
        Files.writeString(cookies.toPath(), "{\"X-Session\":\"session-1\"}");

        // Channel images get width=400&height=225 appended, while film images below do not.
        assertEquals(List.of(
                "Россия | TV | video/mp4 | http://127.0.0.1:18080/img/102.png?width=400&height=225 | "
                        + "uztelecomtv://show_screen?screen_id=player&content_type=TV&launch_source=AndroidTvVoiceSearch&channel_id=102 | null | null",
                "Россия 24 | TV | video/mp4 | http://127.0.0.1:18080/img/101.png?width=400&height=225 | "
                        + "uztelecomtv://show_screen?screen_id=player&content_type=TV&launch_source=AndroidTvVoiceSearch&channel_id=101 | null | null"),
                suggest("Россия"));
        // The lower-case "брат" still finds "Брат". The film id "f 1" appears URL-encoded as f+1
        // in the deep link.
        assertEquals(List.of(
                "Брат | Фильмы | video/mp4 | http://127.0.0.1:18080/img/f1.jpg | uztelecomtv://show_screen?screen_id=content_card"
                        + "&content_type=VOD&launch_source=AndroidTvVoiceSearch&source=films&content_id=f+1 | 1997 | 5760000",
                "Брат 2 | Фильмы | video/mp4 | http://127.0.0.1:18080/img/f2.jpg | uztelecomtv://show_screen?screen_id=content_card"
                        + "&content_type=VOD&launch_source=AndroidTvVoiceSearch&source=films&content_id=f2 | 2000 | 7620000"),
                suggest("брат"));
        assertTrue(backend.requests().stream().allMatch(request -> request.contains("X-session=session-1")));

        String analytics = Files.readString(new File(app.getFilesDir(), "voiceSearchAnalytics.json").toPath());
        assertTrue(analytics, analytics.contains("Россия") && analytics.contains("брат"));
    }

    @Test
    public void channelsMatchBySoundAndByGenre() {
        // "Расия" is no substring of "Россия", so these rows come from the sound match: both
        // encode to РАСИА.
        assertEquals(List.of("Россия", "Россия 24"), titles(suggest("Расия")));
        // "спорт" is in neither title, so Матч ТВ is found through its genre.
        assertEquals(List.of("Матч ТВ"), titles(suggest("спорт")));
        // "Свезда" and "Звезда" share the code СВИСДА.
        assertEquals(List.of("Звезда"), titles(suggest("Свезда")));
    }

    @Test
    public void seriesGetTheirSuffixOutsideTheArchiveAndMalformedEntriesAreSkipped() {
        List<String> rows = suggest("бригада");
        assertEquals(2, rows.size());
        assertTrue(rows.contains("Бригада | Фильмы. Сериал | video/mp4 | http://127.0.0.1:18080/img/f3.jpg | "
                + "uztelecomtv://show_screen?screen_id=content_card&content_type=VOD&launch_source=AndroidTvVoiceSearch"
                + "&source=films&content_id=f3 | 2002 | 0"));
        // The series row comes first with subtitle "Фильмы. Сериал" and duration 0. The archive
        // entry is shown with subtitle "Архив" and gets no series suffix.
        assertTrue(rows.get(0).startsWith("Бригада | ") && rows.get(1).startsWith("Бригада. Репортаж | Архив | "));
        assertEquals(List.of("Брат", "Брат 2"), titles(suggest("Брат")));
        // A title with no match gives a cursor with no rows, an empty list rather than null.
        assertEquals(List.of(), titles(suggest("Культура")));
    }

    @Test
    public void dummyOrEmptyTitlesGiveNothingAndAnUnreachableBackendGivesNoRows() {
        assertNull(suggest("dummy"));
        assertNull(query(Uri.parse("content://uz.telecom.telecomtv.voicesearch")));

        // With nothing listening on the port, the provider still returns a cursor, just an empty
        // one.
        backend.stop();
        assertEquals(List.of(), suggest("Россия"));
    }

    /**
     * Each title is the text before the first " | ", so a title that itself held " | " would be
     * cut there.
     */
    private static List<String> titles(List<String> rows) {
        List<String> titles = new ArrayList<>();
        for (String row : rows) {
            titles.add(row.substring(0, row.indexOf(" | ")));
        }
        return titles;
    }
}
