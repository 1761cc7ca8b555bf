package com.belnevel.mediaapp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the calls that the engine stand-in appended to its trace file since a test began.
 */
public final class EngineTrace {
    /**
     * The ENGINE_TRACE variable sets the file; otherwise a relative path is resolved against the
     * working directory.
     */
    private static final Path FILE = Paths.get(System.getenv().getOrDefault("ENGINE_TRACE", "engine-trace.log"));

    private final long mStart;

    public EngineTrace() {
        // The file's size now marks where this trace's calls begin.
        mStart = size();
    }

    public List<String> calls() {
        try {
            byte[] bytes = Files.readAllBytes(FILE);
            // The offset is in bytes, so the file must only grow while a trace is in use.
            String text = new String(bytes, (int) mStart, (int) (bytes.length - mStart), StandardCharsets.UTF_8);
            // An empty tail gives no calls, not one empty call.
            List<String> calls = new ArrayList<>(Arrays.asList(text.isEmpty() ? new String[0] : text.split("\n")));
            // The engine thread runs on its own and may trace at any point.
            calls.remove("ENGINE NativeEngineThreadFunc()");
            return calls;
        } catch (IOException e) {
            // A missing or unreadable file counts as no calls.
            return new ArrayList<>();
        }
    }

    /**
     * Every call traced in this build's runs.
     */
    static List<String> all() {
        return new EngineTrace(0).calls();
    }

    private EngineTrace(long start) {
        mStart = start;
    }

    public boolean has(String call) {
        // Each engine line carries the "ENGINE " prefix.
        return calls().contains("ENGINE " + call);
    }

    private static long size() {
        try {
            return Files.size(FILE);
        } catch (IOException e) {
            // A missing file gives a start of 0, so everything written later is read.
            return 0;
        }
    }
}
