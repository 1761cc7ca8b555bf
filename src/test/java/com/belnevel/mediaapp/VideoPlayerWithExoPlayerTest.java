package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerWithExoPlayerTest {
    private MainActivity activity;
    private VideoPlayerWithExoPlayer player;
    private final EngineTrace trace = new EngineTrace();

    @Before
    public void launch() throws Exception {
        activity = AppHost.launch(AppHost.launcherIntent()).get();
        AppHost.onEngineThread(() -> player = new VideoPlayerWithExoPlayer(activity, "", false));
    }

    /**
     * One second of silence: 8 kHz, mono, 16-bit PCM in a WAV file.
     */
    private String makeMediaFile() throws IOException {
        int dataSize = 8000 * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize);
        File file = new File(activity.getFilesDir(), "silence.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return Uri.fromFile(file).toString();
    }

    /**
     * Lets the player work, advancing the clock, until the engine got the call.
     */
    private void playUntil(String call) throws InterruptedException {
        for (int i = 0; i < 3000 && !trace.has(call); ++i) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
        assertTrue(trace.calls().toString(), trace.has(call));
    }

    @Test
    public void fileIsPreparedPlayedToItsEndAndReleased() throws Exception {
        String url = makeMediaFile();
        AppHost.onEngineThread(() -> {
            assertTrue(player.createVideoOutput(-1));
            player.setCppPointer(99);
            player.setVideoUrl(url);
            assertTrue(player.prepare());
            assertTrue(player.play(0));
        });

        playUntil("OnPrepared(99)");
        assertEquals(1000, player.getDuration());
        playUntil("OnCompletion(99)");

        AppHost.onEngineThread(player::stop);
        assertTrue(trace.has("OnMediaPlayerReleased(99)"));
        int calls = trace.calls().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(calls, trace.calls().size());
    }

    @Test
    public void pauseUnpauseAndSeekMoveThePlayback() throws Exception {
        String url = makeMediaFile();
        AppHost.onEngineThread(() -> {
            player.setCppPointer(99);
            player.setVideoUrl(url);
            player.prepare();
            player.play(0);
        });
        playUntil("OnPrepared(99)");

        AppHost.onEngineThread(() -> player.pause());
        int paused = player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(paused, player.getCurrentPosition());

        AppHost.onEngineThread(() -> player.seekTo(600));
        assertEquals(600, player.getCurrentPosition());

        AppHost.onEngineThread(() -> player.unpause());
        for (int i = 0; i < 100 && player.getCurrentPosition() <= 600; ++i) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
        assertTrue(player.getCurrentPosition() > 600);
    }

    @Test
    public void missingFileReachesTheEngineAsAnError() throws Exception {
        AppHost.onEngineThread(() -> {
            player.setCppPointer(99);
            player.setVideoUrl(Uri.fromFile(new File(activity.getFilesDir(), "missing.wav")).toString());
            player.prepare();
            player.play(0);
        });

        playUntil("OnError(99, -1, -1)");
    }
}
