/*
 * Drives playback of one video on a cast receiver and reports the outcome back through a small
 * listener interface. Load builds the metadata and load request, takes the remote client from the
 * current cast session and registers this object for its status updates. Each status update stores
 * the receiver's player state, clears a pending pause once the state leaves PLAYING, and forwards
 * the state to the listener. Pause, Play and Stop read that stored state to decide whether to send
 * a command, and they return whether one was sent. Every command runs on the activity's UI thread,
 * and any exception there is printed rather than thrown.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;

/**
 * Extends the cast client's callback type so it can be registered as the receiver of
 * onStatusUpdated for the remote client it is driving.
 */
class ChromeRemoteMediaClient extends RemoteMediaClient.Callback
{
    /**
     * Records a pause that has been sent but not yet confirmed, so repeated Pause calls send only
     * one command.
     */
    private enum Intention
    {
        PLAY_VIDEO,
        PAUSED_VIDEO,
        UNKNOWN
    };

    /**
     * Listener for load outcomes and player state changes; all three methods are invoked from code
     * running on the UI thread.
     */
    public interface Callback
    {
        void OnRemoteMediaClientStartVideoFailed();
        void OnRemoteMediaClientStartVideoSuccessed(long videoDuration);
        void OnRemoteMediaClientUpdatePlayerState(int playerState);
    }

    /**
     * The player state and intention below are read and written only through synchronized
     * accessors, so any thread sees the latest value.
     */
    private Activity mActivity = null;
    private RemoteMediaClient mRemoteMediaClient = null;
    private Callback mCallback = null;
    private Intention mIntention = Intention.UNKNOWN;
    private int mPlayerState = MediaStatus.PLAYER_STATE_UNKNOWN;


    public ChromeRemoteMediaClient(Activity activity)
    {
        mActivity = activity;
    }

    public synchronized void RegisterCallback(Callback callback)
    {
        mCallback = callback;
    }

    private synchronized Callback getCallback()
    {
        return mCallback;
    }

    /**
     * Posts the whole load to the UI thread and returns at once; the listener learns the result
     * later through the start callbacks.
     */
    public void Load(final VideoDescription videoDescription)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                    // The title, subtitle and thumbnail URL are each dereferenced here, so a null
                    // in any of them throws, the exception is caught below, and no start callback
                    // fires.
                    if (!videoDescription.title.isEmpty())
                        mediaMetadata.putString(MediaMetadata.KEY_TITLE, videoDescription.title);
                    if (!videoDescription.subtitle.isEmpty())
                        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, videoDescription.subtitle);
                    if (!videoDescription.thumbnailUrl.isEmpty())
                        mediaMetadata.addImage(new WebImage(Uri.parse(videoDescription.thumbnailUrl)));

                    // The stream is declared as buffered MPEG transport stream content, with the
                    // metadata built above attached.
                    final MediaInfo mediaInfo = new MediaInfo.Builder(videoDescription.videoUrl)
                            .setContentType("video/MP2T")
                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                            .setMetadata(mediaMetadata)
                            .build();

                    // Playback starts automatically on the receiver at the description's start
                    // position.
                    MediaLoadRequestData mediaLoadRequestData = new MediaLoadRequestData.Builder()
                            .setMediaInfo(mediaInfo)
                            .setAutoplay(true)
                            .setCurrentTime(videoDescription.startVideoPosition).build();

                    // With no active cast session this lookup yields null, the next line throws,
                    // and the load is dropped after the stack trace is printed.
                    CastSession castSession = CastContext.getSharedInstance().getSessionManager().getCurrentCastSession();
                    RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();

                    // Registers only when the session's client has changed, so a second Load on
                    // the same session does not add this callback twice.
                    if(remoteMediaClient != mRemoteMediaClient)
                    {
                        mRemoteMediaClient = remoteMediaClient;
                        mRemoteMediaClient.registerCallback(ChromeRemoteMediaClient.this);
                    }

                    mRemoteMediaClient.load(mediaLoadRequestData)
                    .setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>()
                    {
                        @Override
                        public void onResult(RemoteMediaClient.MediaChannelResult result)
                        {
                            Callback callback = getCallback();
                            // A failed result, or IDLE as the last state received through
                            // onStatusUpdated, counts as a failed start.
                            if (!result.getStatus().isSuccess() || GetPlayerState() == MediaStatus.PLAYER_STATE_IDLE)
                            {
                                if (callback != null)
                                    callback.OnRemoteMediaClientStartVideoFailed();
                            }
                            else
                            {
                                // Stays 0 when the receiver has no media info or reports
                                // UNKNOWN_DURATION, so the listener always gets a number and never
                                // the unknown marker.
                                long duration = 0;

                                MediaInfo mediaInfo = mRemoteMediaClient.getMediaInfo();
                                if (mediaInfo != null)
                                {
                                    duration = mediaInfo.getStreamDuration();
                                    if (duration == MediaInfo.UNKNOWN_DURATION)
                                        duration = 0;
                                }

                                if (callback != null)
                                    callback.OnRemoteMediaClientStartVideoSuccessed(duration);
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the client saved by the last Load; if no Load has reached that point yet, the client is
     * null, and the exception is caught and printed.
     */
    public void Seek(final long position)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    MediaSeekOptions seekOptions = new MediaSeekOptions.Builder().setPosition(position).build();
                    mRemoteMediaClient.seek(seekOptions);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public synchronized int GetPlayerState()
    {
        return mPlayerState;
    }

    private synchronized void setPlayerState(int playerState)
    {
        mPlayerState = playerState;
    }

    private synchronized Intention getIntention()
    {
        return mIntention;
    }

    private synchronized void setIntention(Intention intention)
    {
        mIntention = intention;
    }

    /**
     * Sends a pause only while playing and only if no pause is already pending. For example, with
     * the state PLAYING and the intention UNKNOWN, the first call marks the pause pending and
     * returns true, and a second call before any status update returns false.
     */
    public boolean Pause()
    {
        if(GetPlayerState() != MediaStatus.PLAYER_STATE_PLAYING)
            return false;

        if(getIntention() == Intention.PAUSED_VIDEO) {
            return false;
        }
        setIntention(Intention.PAUSED_VIDEO);

        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    mRemoteMediaClient.pause();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        return true;
    }

    /**
     * Returns true and sends play for any stored state but PLAYING, including IDLE and UNKNOWN; it
     * does not touch the pending-pause flag.
     */
    public boolean Play()
    {
        if(GetPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
            return false;
        }
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    mRemoteMediaClient.play();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        return true;
    }

    /**
     * Skips the stop command when nothing is loaded or no status has arrived yet.
     */
    public boolean Stop()
    {
        if(GetPlayerState() == MediaStatus.PLAYER_STATE_IDLE || GetPlayerState() ==  MediaStatus.PLAYER_STATE_UNKNOWN)
            return false;

        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    mRemoteMediaClient.stop();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        return true;
    }

    /**
     * A pending pause is cleared once the receiver reports any state but PLAYING (paused, idle,
     * buffering), which lets a later Pause go through again.
     */
    private void switchIntention(int playerState)
    {
        if(playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            setIntention(Intention.UNKNOWN);
        }
    }

    /**
     * Called by the cast client; the work moves to the UI thread, and updates that arrive before
     * Load has set the client are ignored.
     */
    @Override
    public void onStatusUpdated()
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if(mRemoteMediaClient == null)
                        return;

                    MediaStatus mediaStatus = mRemoteMediaClient.getMediaStatus();
                    if(mediaStatus == null)
                        return;

                    int playerState = mediaStatus.getPlayerState();
                    // The state is stored before the listener runs, so a listener that calls
                    // GetPlayerState sees the new value.
                    setPlayerState(playerState);

                    switchIntention(playerState);

                    Callback callback = getCallback();
                    if(callback != null)
                        callback.OnRemoteMediaClientUpdatePlayerState(playerState);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
}
