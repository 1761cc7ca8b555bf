/*
 * Runs VideoPlayerWithExoPlayer on media files written to the app's files directory: a silent WAV,
 * HLS playlists of silent MP3 segments, and a DASH manifest. Each test sets the pointer that
 * engine callbacks carry and the URL, then prepares and plays on the engine thread. playUntil then
 * advances the main looper and gives the player's threads time until the expected callback
 * appears. The tests check duration, completion, release, pause and seek, error reporting, a rect
 * given early, and the live edge.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.media3.common.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerWithExoPlayerTest {
    private MainActivity activity;
    private VideoPlayerWithExoPlayer player;
    /**
     * Created before launch, so it sees every engine call the test causes.
     */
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
        // The data is 8000 samples of 2 bytes each, and the 44 bytes are the RIFF, fmt and data
        // headers.
        int dataSize = 8000 * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // The fields in order are: RIFF size 36 plus data size, fmt length 16, format 1 (PCM), one
        // channel, 8000 Hz, 16000 bytes per second (8000 × 2), block size 2 and 16 bits. The data
        // bytes stay zero, which is silence.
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
     * Writes an HLS media playlist of one-second MP3 segments of silence (mono, 44.1 kHz, 128 kbps),
     * ended or, like a live stream, open.
     */
    private String makeHlsPlaylist(String name, int segments, boolean ended) throws IOException {
        // 417 bytes is the frame length for 128 kbps at 44.1 kHz, 144 × 128000 / 44100 rounded
        // down. Only the first four bytes are set.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC0;
        // A target duration of 1 and a media sequence of 0 match one-second segments numbered from
        // zero.
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < segments; ++i) {
            try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), name + i + ".mp3"))) {
                // 38 frames of 1152 samples at 44.1 kHz last about 0.99 s, close to the 1.0 s each
                // EXTINF entry states.
                for (int f = 0; f < 38; ++f) {
                    out.write(frame);
                }
            }
            playlist.append("#EXTINF:1.0,\n").append(name).append(i).append(".mp3\n");
        }
        // Without ENDLIST the playlist is open like a live stream.
        if (ended) {
            playlist.append("#EXT-X-ENDLIST\n");
        }
        File file = new File(activity.getFilesDir(), name + ".m3u8");
        Files.write(file.toPath(), playlist.toString().getBytes());
        return Uri.fromFile(file).toString();
    }

    /**
     * Lets the player work, advancing the clock, until the engine got the call.
     */
    private void playUntil(String call) throws InterruptedException {
        // The loop runs at most 3000 rounds of 10 ms looper time, about 30 s. The 1 ms sleep gives
        // the player's own threads real time to deliver events.
        for (int i = 0; i < 3000 && !trace.has(call); ++i) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
        // On failure the message lists every call seen.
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
        // One second of 8 kHz audio gives a duration of 1000 ms.
        assertEquals(1000, player.getDuration());
        playUntil("OnCompletion(99)");

        AppHost.onEngineThread(player::stop);
        assertTrue(trace.has("OnMediaPlayerReleased(99)"));
        int calls = trace.calls().size();
        // stop reports the release at once, and one more second of looper time must add no call.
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
        // While paused, 300 ms of looper time must leave the position unchanged.
        assertEquals(paused, player.getCurrentPosition());

        AppHost.onEngineThread(() -> player.seekTo(600));
        // The seek shows in the position at once.
        assertEquals(600, player.getCurrentPosition());

        AppHost.onEngineThread(() -> player.unpause());
        // The loop waits up to 100 rounds for playback to move past 600 ms.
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

        // A missing file reaches the engine as an error with the values -1 and -1.
        playUntil("OnError(99, -1, -1)");
    }

    @Test
    public void stopBeforeThePostedPreparedRunsTellsTheEngineOnlyOfTheRelease() {
        EngineTrace calls = new EngineTrace();
        player.setCppPointer(99);
        // The ready state is reported directly, with no player instance, and stop runs before the
        // looper is drained. The engine must then hear only of the release.
        player.onPlaybackStateChanged(null, Player.STATE_READY);
        player.stop();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("ENGINE OnMediaPlayerReleased(99)"), calls.calls());
    }

    @Test
    public void rectGivenBeforeTheOutputExistsIsAppliedAtPlay() throws Exception {
        AppHost.onEngineThread(() -> {
            // With no video output yet, the rect is refused, yet play still sizes the view from it
            // to 640 × 360 (740 − 100 by 410 − 50).
            assertFalse(player.setVideoRect(100, 50, 740, 410));
            assertTrue(player.createVideoOutput(-1));
            assertTrue(player.play(0));
        });

        ViewGroup.LayoutParams params = activity.getVideoView().getLayoutParams();
        assertEquals(640, params.width);
        assertEquals(360, params.height);
    }

    /**
     * Plays the url on a player of its own, as the engine does for each video.
     */
    private void playOnNewPlayer(long pointer, String url) throws Exception {
        AppHost.onEngineThread(() -> {
            // Each call replaces the field, so playUntil and the asserts after it act on this
            // newest player.
            player = new VideoPlayerWithExoPlayer(activity, "", false);
            player.setCppPointer(pointer);
            player.setVideoUrl(url);
            assertTrue(player.prepare());
            assertTrue(player.play(0));
        });
    }

    @Test
    public void hlsPlaysToItsEndFollowsTheLiveEdgeAndDashPrepares() throws Exception {
        String vod = makeHlsPlaylist("vod", 2, true);
        playOnNewPlayer(7, vod);
        playUntil("OnPrepared(7)");
        // Two one-second segments give 2000 ms.
        assertEquals(2000, player.getDuration());
        playUntil("OnCompletion(7)");
        AppHost.onEngineThread(player::stop);

        String live = makeHlsPlaylist("live", 8, false);
        playOnNewPlayer(8, live);
        playUntil("OnPrepared(8)");
        // The live playlist has no ENDLIST, so its window is dynamic. Seeking to 0 leaves the live
        // edge, and seekToLiveEdge returns to it.
        assertTrue(player.isCurrentWindowDynamic());
        AppHost.onEngineThread(() -> player.seekTo(0));
        assertFalse(player.isCurrentPositionAtLiveEdge());
        AppHost.onEngineThread(player::seekToLiveEdge);
        assertTrue(player.isCurrentPositionAtLiveEdge());
        AppHost.onEngineThread(player::stop);

        File mpd = new File(activity.getFilesDir(), "film.mpd");
        // A static one-second DASH manifest whose only representation is vod0.mp3 from the first
        // playlist, in the same directory. Only preparation is checked.
        Files.write(mpd.toPath(), ("<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT1S\">"
                + "<Period><AdaptationSet mimeType=\"audio/mpeg\"><Representation id=\"a\" bandwidth=\"128000\">"
                + "<BaseURL>vod0.mp3</BaseURL></Representation></AdaptationSet></Period></MPD>").getBytes());
        playOnNewPlayer(9, Uri.fromFile(mpd).toString());
        playUntil("OnPrepared(9)");
    }
}
