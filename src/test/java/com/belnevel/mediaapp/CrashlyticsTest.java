/*
 * A Robolectric test that sends GL error reports through MediaAppApplication and reads back the
 * event files that Crashlytics writes under the app's files directory. Only the report types with
 * their own exception classes are expected to produce events.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A class of its own: Firebase stays bound to the first application of a process, and each test
 * class gets a process of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashlyticsTest {
    /**
     * The test application is the manifest's MediaAppApplication.
     */
    private final MediaAppApplication app = (MediaAppApplication) RuntimeEnvironment.getApplication();

    @Test
    public void glErrorsAreRecordedByCrashlyticsAsTheirOwnTypes() throws Exception {
        // Firebase must already be initialised when the application starts.
        assertFalse(FirebaseApp.getApps(app).isEmpty());

        // An unknown type is expected to record nothing, so only two events result.
        app.sendExceptionToCrashlytics("SomethingElse", "ignored");
        app.sendExceptionToCrashlytics("NoOpenGLContext", "context trace");
        app.sendExceptionToCrashlytics("NoOpenGLSurface", "surface trace");

        List<String> events = crashlyticsEvents(2);
        assertEquals(2, events.size());
        // The checks rely on the sorted file names following the order of the calls.
        assertTrue(events.get(0).contains("MediaAppApplication$NoOpenGLContextException") && events.get(0).contains("context trace"));
        assertTrue(events.get(1).contains("MediaAppApplication$NoOpenGLSurfaceException") && events.get(1).contains("surface trace"));
    }

    /**
     * Crashlytics writes on its own threads: waits up to ten seconds for the expected count.
     */
    private List<String> crashlyticsEvents(int expected) throws Exception {
        // The directory Crashlytics uses for this package's event files.
        File root = new File(app.getFilesDir(), ".com.google.firebase.crashlytics.files.v2:" + app.getPackageName());
        List<String> events = List.of();
        // 200 tries of 50 ms each give the ten-second limit; the loop stops as soon as enough
        // events exist.
        for (int i = 0; i < 200 && events.size() < expected; ++i) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            // A walk that fails, for instance before the directory exists, leaves the previous
            // list, and the loop tries again.
            try (Stream<Path> files = Files.walk(root.toPath())) {
                events = files.filter(path -> path.getFileName().toString().startsWith("event"))
                        .sorted().map(path -> {
                            try {
                                return Files.readString(path);
                            } catch (Exception e) {
                                // A file that cannot yet be read counts as an empty event.
                                return "";
                            }
                        }).collect(Collectors.toList());
            } catch (Exception e) {
            }
        }
        return events;
    }
}
