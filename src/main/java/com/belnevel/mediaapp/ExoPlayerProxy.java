/*
 * Runs a media3 ExoPlayer that is bound to the main looper, for callers on any thread. Each public
 * method passes its work through call(), which runs it at once on the main thread or posts it
 * there as a FutureTask and blocks until it ends, so every method returns after the player has
 * acted. The duration is kept in a volatile field: SetMediaItemAndPrepare resets it, and
 * SetDurationThreadUnsafe fills it on the main thread, so GetDuration reads it without switching
 * threads. The constructor must run before the other calls, and Stop ends the player's life, after
 * which IsValid is false.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.util.EventLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Wraps media3's ExoPlayer for VideoPlayerWithExoPlayer. The player lives on the main thread, its
 * application thread; calls from other threads (the engine's) are run there and waited for.
 */
class ExoPlayerProxy
{
    /**
     * How far behind the live edge the position may be and still count as at it.
     */
    private static final long LIVE_EDGE_TOLERANCE_MS = 3000;

    /**
     * Volatile, because it is written on the main thread and checked by IsValid from other
     * threads.
     */
    private volatile ExoPlayer mPlayer = null;
    private EventLogger mEventLogger = null;
    /**
     * Milliseconds, or -1 while unknown; an int holds up to about 24.8 days.
     */
    private volatile int mDuration = -1;

    ExoPlayerProxy(final Activity activity, final AnalyticsListener listener, boolean canPrintDebugInfo)
    {
        // The constructor blocks until the player is built; the nested
        // SetIsNeedShowDebugPlaybackInfo call already runs on the main thread, so its own call()
        // runs inline and does not wait on itself.
        run(() -> {
            // Giving the player the main looper makes the main thread its application thread,
            // which is why every later call is moved there.
            mPlayer = new ExoPlayer.Builder(activity).setLooper(Looper.getMainLooper()).build();
            mPlayer.addAnalyticsListener(listener);
            if (canPrintDebugInfo)
                SetIsNeedShowDebugPlaybackInfo(true);
        });
    }

    boolean IsValid()
    {
        return mPlayer != null;
    }

    void SetVideoSurfaceView(final SurfaceView surfaceView)
    {
        run(() -> mPlayer.setVideoSurfaceView(surfaceView));
    }

    void SetVideoSurface(final Surface surface)
    {
        run(() -> mPlayer.setVideoSurface(surface));
    }

    boolean SetMediaItemAndPrepare(final String uri)
    {
        run(() -> {
            // Resetting here keeps GetDuration from reporting the previous item's length until the
            // new one is read.
            mDuration = -1;
            mPlayer.setMediaItem(MediaItem.fromUri(uri));
            mPlayer.prepare();
        });
        // This always returns true; a failure inside the player reaches the caller as the
        // RuntimeException thrown by call().
        return true;
    }

    void Prepare()
    {
        run(() -> mPlayer.prepare());
    }

    /**
     * Starts playing, from seekTo milliseconds when it is above zero.
     */
    void Play(final int seekTo)
    {
        run(() -> {
            // With 0 or a negative value no seek happens, and playback continues from the current
            // position.
            if (seekTo > 0)
                mPlayer.seekTo(seekTo);
            mPlayer.play();
        });
    }

    void Pause()
    {
        run(() -> mPlayer.pause());
    }

    void Unpause()
    {
        run(() -> mPlayer.play());
    }

    void SeekTo(final int timeMsec)
    {
        run(() -> mPlayer.seekTo(timeMsec));
    }

    void SeekToLiveEdge()
    {
        // For a live stream the default position is the live edge.
        run(() -> mPlayer.seekToDefaultPosition());
    }

    boolean IsCurrentPositionAtLiveEdge()
    {
        // For example, with a default position of 60000 ms a position of 57500 counts as at the
        // edge (57500 >= 57000) and 56000 does not; a media item that is not live, or an empty
        // timeline, gives false.
        return call(() -> {
            Timeline timeline = mPlayer.getCurrentTimeline();
            if (!mPlayer.isCurrentMediaItemLive() || timeline.isEmpty())
                return false;

            Timeline.Window window = timeline.getWindow(mPlayer.getCurrentMediaItemIndex(), new Timeline.Window());
            return mPlayer.getCurrentPosition() >= window.getDefaultPositionMs() - LIVE_EDGE_TOLERANCE_MS;
        });
    }

    boolean IsCurrentWindowDynamic()
    {
        return call(() -> mPlayer.isCurrentMediaItemDynamic());
    }

    /**
     * The duration that SetDurationThreadUnsafe read, in milliseconds; -1 while unknown.
     */
    int GetDuration()
    {
        return mDuration;
    }

    int GetCurrentPosition()
    {
        return call(() -> (int) mPlayer.getCurrentPosition());
    }

    void SetIsLooped(final boolean isLooped)
    {
        run(() -> mPlayer.setRepeatMode(isLooped ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF));
    }

    /**
     * Logs the player's events and playback state while on.
     */
    void SetIsNeedShowDebugPlaybackInfo(final boolean isNeed)
    {
        run(() -> {
            // Both checks make repeated calls with the same value do nothing, so at most one
            // logger is ever attached.
            if (isNeed && mEventLogger == null) {
                mEventLogger = new EventLogger();
                mPlayer.addAnalyticsListener(mEventLogger);
            } else if (!isNeed && mEventLogger != null) {
                mPlayer.removeAnalyticsListener(mEventLogger);
                mEventLogger = null;
            }
        });
    }

    /**
     * Reads the duration from the player; to be called on the main thread.
     */
    void SetDurationThreadUnsafe()
    {
        // This makes no thread switch, so the caller must already be on the main thread, for
        // example inside the player's listener callbacks; C.TIME_UNSET while the duration is
        // unknown becomes -1.
        long duration = mPlayer.getDuration();
        mDuration = duration == C.TIME_UNSET ? -1 : (int) duration;
    }

    /**
     * Stops and releases the player, then runs releaseRun; the listener hears nothing more.
     */
    void Stop(final Runnable releaseRun, final AnalyticsListener listener)
    {
        run(() -> {
            // The listener is removed first, so the stop and release events do not reach it.
            mPlayer.removeAnalyticsListener(listener);
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            // releaseRun runs on the main thread after the player is gone and mPlayer is null.
            releaseRun.run();
        });
    }

    private void run(final Runnable runnable)
    {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    private <T> T call(Callable<T> callable)
    {
        FutureTask<T> task = new FutureTask<>(callable);
        // On the main thread the task runs inline: posting it and then blocking in get() would
        // stall the very queue that has to run it.
        if (Looper.myLooper() == Looper.getMainLooper())
            task.run();
        else
            new Handler(Looper.getMainLooper()).post(task);

        try {
            return task.get();
        } catch (Exception e) {
            // A failure inside the callable, or an interrupted wait, becomes an unchecked
            // exception on the calling thread.
            throw new RuntimeException(e);
        }
    }
}
