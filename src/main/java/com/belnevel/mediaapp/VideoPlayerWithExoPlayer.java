/*
 * Wraps an ExoPlayerProxy for a native caller. It puts video either on the activity's SurfaceView
 * or on a SurfaceTexture built from a texture id, passes playback commands to the proxy, and
 * reports player events back through native callbacks keyed by mCppPointer. Most public methods
 * first check mExoPlayerProxy.IsValid() and do nothing, or return false or -1, when it fails. The
 * expected order is constructor, setCppPointer, createVideoOutput, prepare, then play. Preparation
 * is reported on the first STATE_READY after construction or setVideoUrl, with the native call
 * posted to the main looper. stop() hands a release Runnable to the proxy, which clears the
 * outputs and zeroes the pointer so guarded callbacks stop calling native code.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.TrackSelectionArray;

import com.belnevel.symphony.SymphonyActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Handed to ExoPlayerProxy as this in the constructor and set as the SurfaceTexture frame
 * listener, so player events and new frames both arrive here.
 */
public class VideoPlayerWithExoPlayer implements AnalyticsListener, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Media URI that prepare() passes to the proxy; setVideoUrl replaces it.
     */
    private String mVideoUri;

    /**
     * Cast from the constructor's Activity, so that activity must be a SymphonyActivity or the
     * constructor throws ClassCastException. The stop() release step sets it to null, after which
     * createVideoOutput with a negative id and applyRectToVideoView both return false.
     */
    private SymphonyActivity mActivity;
    private ExoPlayerProxy mExoPlayerProxy;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Surface that wraps mSurfaceTexture; stop() releases it before the texture, and format
     * changes bind it to the player again.
     */
    private Surface mSurface;
    private SurfaceView mSurfaceView;

    private static final String LOG_TAG = "SymphonyJava";

    /**
     * Codes returned by getError(); ERROR_NO (0) means no error has been recorded.
     */
    private static final int ERROR_NO = 0;
    private static final int ERROR_CAN_NOT_OPEN_FILE = 1;
    private static final int ERROR_WHILE_SET_DATA_SOURCE = 2;
    private static final int ERROR_WHILE_PREPARE = 3;
    private static final int ERROR_WHILE_START_PLAYING = 4;
    private static final int ERROR_CAN_NOT_CREATE_SURFACETEXTURE = 10;

    private static final int ERROR_CAN_NOT_CREATE_SURFACE = 11;

    private int mCurrentError = ERROR_NO;

    /**
     * Last rectangle given to setVideoRect. play() applies it again, so it is all zeros until a
     * rectangle has been stored.
     */
    private int mViewLeft = 0;
    private int mViewTop = 0;
    private int mViewRight = 0;
    private int mViewBottom = 0;

    /**
     * Gates every log line and stack trace in this class.
     */
    private boolean mCanPrintDebugInfo = false;
    /**
     * Set on the first STATE_READY so onPrepared runs once; setVideoUrl clears it.
     */
    private boolean mIsPrepared = false;

    /**
     * Native peer handle passed to each native callback. Callbacks other than the release step
     * skip the native call while it is 0.
     */
    private long mCppPointer = 0;
    /**
     * Wall-clock time of the last prepare(); onPlayerError uses it to tell whether an error falls
     * in the first 15 seconds.
     */
    private long mStartPlayTime = 0;

    public VideoPlayerWithExoPlayer (Activity a, String videoUri, boolean canPrintDebugInfo){
        mSurfaceTexture = null;
        mSurfaceView = null;
        mVideoUri = videoUri;

        mCanPrintDebugInfo = canPrintDebugInfo;
        mIsPrepared = false;
        mCurrentError = ERROR_NO;

        mActivity = (SymphonyActivity)a;

        // The proxy gets this object, and its IsValid() state decides whether nearly every public
        // method does anything.
        mExoPlayerProxy = new ExoPlayerProxy(a, this, mCanPrintDebugInfo);
    }

    /*
    Создает выход видео: при отрицательном id - SurfaceView активности, иначе - SurfaceTexture с этим id
     */
    public boolean createVideoOutput (int surfaceTextureId){
        if (surfaceTextureId < 0) {
            if (mActivity == null) {
                return false;
            }
            if (mExoPlayerProxy.IsValid() == false) {
                return false;
            }

            // The result of getVideoView() is cast to SurfaceView, so the activity must return
            // that type.
            mSurfaceView = (SurfaceView) mActivity.getVideoView();
            if (mSurfaceView == null) {
                return false;
            }

            mExoPlayerProxy.SetVideoSurfaceView(mSurfaceView);
        }
        else{
            mSurfaceTexture = new SurfaceTexture(surfaceTextureId);
            // The listener is set right away, so onFrameAvailable can report frames as soon as the
            // player renders into the texture.
            mSurfaceTexture.setOnFrameAvailableListener(this);

            if (mSurfaceTexture == null) {
                if (mCanPrintDebugInfo) {
                    Log.e(LOG_TAG, "SurfaceTexture creation FAILED, surfaceTexture = null");
                }

                mCurrentError = ERROR_CAN_NOT_CREATE_SURFACETEXTURE;

                return false;
            }

            // The player draws into this Surface; keeping it lets stop() release it and
            // onVideoInputFormatChanged bind it again.
            mSurface = new Surface(mSurfaceTexture);
            mExoPlayerProxy.SetVideoSurface(mSurface);
        }

        // Both branches return true once the output is bound. The SurfaceView branch does not
        // check whether its surface is ready yet; isValidVideoOutput does that.
        return true;
    }

    /*
    Указатель на CPP версию MediaPlayer
     */
    public void setCppPointer(long pointer) {
        mCppPointer = pointer;
    }

    /*
    Возвращает код ошибки
     */
    public int getError() {
        return mCurrentError;
    }

    public int getCurrentPosition() {
        return mExoPlayerProxy.GetCurrentPosition();
    }

    /*
    Возвращает состояние выходной части (SurfaceTexture или SurfaceView созданы или нет)
     */
    public boolean isValidVideoOutput (){
        if (mExoPlayerProxy.IsValid() == false) {
            return false;
        }

        // A texture output counts as valid as soon as it exists; only the SurfaceView path is
        // checked further.
        if ((mSurfaceTexture == null) && (mSurfaceView == null)) {
            return false;
        }

        // A SurfaceView's holder surface can exist before it is valid, so the holder, the surface
        // and its validity are checked one by one.
        if (mSurfaceView != null) {
            if (mSurfaceView.getHolder() == null) {
                return false;
            }

            if (mSurfaceView.getHolder().getSurface() == null) {
                return false;
            }

            if (mSurfaceView.getHolder().getSurface().isValid() == false) {
                return false;
            }
        }

        return true;
    }

    public void setVideoUrl (String videoUri) {
        mVideoUri = videoUri;
        // Clearing the flag lets the next STATE_READY report preparation again for the new URI.
        mIsPrepared = false;
    }

    public boolean prepare() {
        if (mExoPlayerProxy.IsValid() == false) {
            return false;
        }

        // Start of the early-error window that onPlayerError checks.
        mStartPlayTime = System.currentTimeMillis();

        return mExoPlayerProxy.SetMediaItemAndPrepare(mVideoUri);
    }

    /**
     * Always true: callers may seek before preparation completes.
     */
    public boolean canSeekBeforePreparing() {
        return true;
    }

    public boolean play(int seekTo){
        if (mExoPlayerProxy.IsValid() == false) {
            return false;
        }

        // Applies the stored rectangle again, which covers a setVideoRect made before the
        // SurfaceView existed. If no rectangle has been stored yet, this sets a 0 by 0 layout.
        if (mSurfaceView != null) {
            applyRectToVideoView(mViewLeft, mViewTop, mViewRight, mViewBottom);
        }

        // seekTo is the start position and is passed unchanged to the proxy.
        mExoPlayerProxy.Play(seekTo);

        return true;
    }

    public boolean pause(){
        if (mExoPlayerProxy.IsValid() == false) {
            return false;
        }

        mExoPlayerProxy.Pause();

        return true;
    }

    public boolean unpause(){
        if (mExoPlayerProxy.IsValid() == false) {
            return false;
        }

        mExoPlayerProxy.Unpause();

        return true;
    }

    public void seekTo(int timeMsec){
        if (mExoPlayerProxy.IsValid() == false) {
            return;
        }

        mExoPlayerProxy.SeekTo(timeMsec);
    }

    public void seekToLiveEdge() {
        if (mExoPlayerProxy.IsValid() == false) {
            return;
        }

        mExoPlayerProxy.SeekToLiveEdge();
    }

    public boolean isCurrentPositionAtLiveEdge() {
        if (mExoPlayerProxy.IsValid() == false) {
            return false;
        }

        return mExoPlayerProxy.IsCurrentPositionAtLiveEdge();
    }

    public boolean isCurrentWindowDynamic() {
        if (mExoPlayerProxy.IsValid() == false) {
            return false;
        }

        return mExoPlayerProxy.IsCurrentWindowDynamic();
    }

    public int getDuration(){
        if (mExoPlayerProxy.IsValid() == false) {
            // -1 means the proxy is not valid.
            return -1;
        }

        return mExoPlayerProxy.GetDuration();
    }

    public void stop(){
        if (mExoPlayerProxy.IsValid() == false) {
            return;
        }

        // The release steps run later, inside the proxy's Stop, which receives this Runnable
        // together with the listener; the proxy decides the thread.
        Runnable releaseRun = new Runnable() {
            @Override
            public void run() {
                try {
                    //clear SurfaceTexture
                    if (mSurfaceTexture != null) {
                        mSurface.release();
                        mSurfaceTexture.release();
                    }

                    //clear SurfaceView
                    if (mSurfaceView != null) {
                        mSurfaceView.setVisibility(View.INVISIBLE);
                        mSurfaceView.setVisibility(View.VISIBLE);
                    }

                    mSurfaceTexture = null;
                    mSurface = null;
                    mSurfaceView = null;

                    // Native code is told of the release before the pointer is zeroed, so this
                    // call still gets the live handle; unlike the other callbacks it has no zero
                    // check.
                    OnMediaPlayerReleased(mCppPointer);

                    // With the activity and pointer cleared, later events and applyRectToVideoView
                    // stop early.
                    mActivity = null;
                    mCppPointer = 0;
                } catch (Exception e) {
                    if (mCanPrintDebugInfo == false) {
                        return;
                    }

                    e.printStackTrace();
                }
            }
        };

        mExoPlayerProxy.Stop(releaseRun, this);
    }

    public void updateTexture(){
        if (mSurfaceTexture == null) {
            return;
        }

        try {
            // updateTexImage latches the newest frame into the texture and must run on the thread
            // whose GL context owns the texture id.
            mSurfaceTexture.updateTexImage();
        } catch (Exception e) {
            if (mCanPrintDebugInfo == false) {
                return;
            }

            e.printStackTrace();
        }
    }

    /**
     * matrix must hold at least 16 floats; it is left untouched when there is no texture.
     */
    public void getTextureMatrix(float[] matrix){
        if (mSurfaceTexture == null) {
            return;
        }

        mSurfaceTexture.getTransformMatrix(matrix);
    }

    /**
     * The rectangle is stored even when there is no view to apply it to yet, so play() applies it
     * later. An unchanged rectangle returns true even when there is no view.
     */
    public boolean setVideoRect(int left,int top,int right, int bottom) {
        // Only a changed rectangle is stored and applied. Example: two calls with (0,0,640,360)
        // apply it once, and the second call returns true without touching the view.
        if (mViewLeft != left || mViewTop != top || mViewRight != right || mViewBottom != bottom) {
            mViewLeft = left;
            mViewTop = top;
            mViewRight = right;
            mViewBottom = bottom;

            // False here means there is no activity or view yet; the values stay stored for
            // play().
            if (applyRectToVideoView(left, top, right, bottom) == false) {
                return false;
            }
        }

        return true;
    }

    public void setIsLooped(boolean isLooped) {
        if (mExoPlayerProxy.IsValid() == false) {
            return;
        }

        mExoPlayerProxy.SetIsLooped(isLooped);
    }

    public void setIsNeedShowDebugPlaybackInfo(boolean isNeed) {
        if (mExoPlayerProxy.IsValid() == false) {
            return;
        }

        mExoPlayerProxy.SetIsNeedShowDebugPlaybackInfo(isNeed);
    }

    private boolean applyRectToVideoView(int left, int top, int right, int bottom) {
        if (mActivity == null) {
            return false;
        }

        if (mSurfaceView == null) {
            return false;
        }

        // Captured in a final local so the posted Runnable uses this view even if stop() clears
        // the field first.
        final SurfaceView surfaceView = mSurfaceView;

        // Layout changes are posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Size is the rectangle's width and height. Example: (100,50,740,410) gives 640 by
                // 360, and setMargins then receives the four coordinates as they are.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(right - left, bottom - top);
                layoutParams.setMargins(left, top, right, bottom);
                surfaceView.setLayoutParams(layoutParams);
            }
        });

        return true;
    }

    private void onPrepared() {
        if (mExoPlayerProxy.IsValid() == false) {
            return;
        }

        // With no native peer there is nothing to notify.
        if (mCppPointer == 0) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // stop() may have run since the post.
                if (mExoPlayerProxy.IsValid() == false || mCppPointer == 0) {
                    return;
                }

                // The proxy's duration step runs on the main thread just before native code hears
                // that the player is ready.
                mExoPlayerProxy.SetDurationThreadUnsafe();
                OnPrepared(mCppPointer);
            }
        });
    }

    private void runOnUiThread(Runnable r) {
        // Makes a new main-looper Handler on each call; the Runnable runs later, even when this is
        // called on the main thread.
        new Handler(Looper.getMainLooper()).post(r);
    }

    /********************************************************************
     * Some of AnalyticsListener override methods                       *
     ********************************************************************/

    @Override
    public void onTimelineChanged(EventTime eventTime, int reason) {
        // Callbacks that only log, like this one, return at once when debug output is off.
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onTimelineChanged, reason = " + reason);
    }

    public void onTracksChanged(
            EventTime eventTime,
            TrackGroupArray trackGroups,
            TrackSelectionArray trackSelections) {
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onTracksChanged, trackGroups = " + trackGroups + ", trackSelections = " + trackSelections);
    }

    @Override
    public void onLoadStarted(
            EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onLoadStarted, loadEventInfo = " + loadEventInfo + ", mediaLoadData = " + mediaLoadData);
    }

    @Override
    public void onLoadCompleted(
            EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onLoadCompleted, loadEventInfo = " + loadEventInfo + ", mediaLoadData = " + mediaLoadData);
    }

    @Override
    public void onLoadCanceled(
            EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onLoadCanceled, loadEventInfo = " + loadEventInfo + ", mediaLoadData = " + mediaLoadData);
    }

    @Override
    public void onIsLoadingChanged(EventTime eventTime, boolean isLoading) {
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onIsLoadingChanged, isLoading = " + isLoading);
    }

    @Override
    public void onPlaybackStateChanged(EventTime eventTime, int state) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onPlaybackStateChanged, State = " + state);
        }

        // Only the first READY after construction or setVideoUrl counts as preparation; later
        // READY states, such as those after buffering, are ignored.
        if ((state == Player.STATE_READY) && (mIsPrepared == false)) {
            mIsPrepared = true;
            onPrepared();
        }

        // End of media is reported to native code as completion.
        if (state == Player.STATE_ENDED) {
            if (mCppPointer != 0) {
                OnCompletion(mCppPointer);
            }
        }
    }

    @Override
    public void onRepeatModeChanged(EventTime eventTime, int repeatMode) {
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onRepeatModeChanged, repeatMode = " + repeatMode);
    }

    @Override
    public void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onShuffleModeChanged, shuffleModeEnabled = " + shuffleModeEnabled);
    }

    @Override
    public void onPlayerError(EventTime eventTime, PlaybackException error) {
        if (mCanPrintDebugInfo && error != null) {
            error.printStackTrace();
        }

        //На Megafon Q5 в первые 15 секунд после prepare ошибка не передается, а воспроизведение перезапускается
        if (MediaAppApplication.isMegafonQ5()) {
            // Device-specific branch. Example: an error 10 seconds after prepare() prepares again
            // and resumes from the current position instead of reporting. An error at 16 seconds
            // sends OnError(-1,-1) and sets mStartPlayTime to 0, so every later error is reported
            // too.
            if ((System.currentTimeMillis() - mStartPlayTime) > TimeUnit.SECONDS.toMillis(15)) {
                mStartPlayTime = 0;
                if (mCppPointer != 0) {
                    OnError(mCppPointer, -1, -1);
                }
            } else {
                mExoPlayerProxy.Prepare();
                mExoPlayerProxy.Play(mExoPlayerProxy.GetCurrentPosition());
            }
        } else {
            // On other devices each player error is reported at once, with -1 for both codes.
            if (mCppPointer != 0) {
                OnError(mCppPointer, -1, -1);
            }
        }
    }

    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onLoadError, loadEventInfo = " + loadEventInfo + ", mediaLoadData = " + mediaLoadData);
            if (error != null) {
                error.printStackTrace();
            }
        }

        // Each load error starts a new prepare on the proxy, whatever wasCanceled is.
        mExoPlayerProxy.Prepare();
    }

    @Override
    public void onPositionDiscontinuity(EventTime eventTime, int reason) {
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onPositionDiscontinuity, reason = " + reason);
    }

    @Override
    public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onPlaybackParametersChanged, playbackParameters = " + playbackParameters);
    }

    @Override
    public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onBandwidthEstimate, totalLoadTimeMs = " + totalLoadTimeMs + ", totalBytesLoaded = " + totalBytesLoaded + ", bitrateEstimate = " + bitrateEstimate);
    }

    @Override
    public void onAudioEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onAudioEnabled, counters = " + decoderCounters);
    }

    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializationDurationMs) {
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onAudioDecoderInitialized, decoderName = " + decoderName + ", initializationDurationMs = " + initializationDurationMs);
    }

    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onAudioInputFormatChanged, format = " + format);
    }

    @Override
    public void onVideoEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onVideoEnabled, decoderCounters = " + decoderCounters);
    }

    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializationDurationMs) {
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onVideoDecoderInitialized, name = " + decoderName + ", initializationDurationMs = " + initializationDurationMs);
    }

    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onVideoInputFormatChanged, format = " + format);
        }

        // The output is bound again on each video format change. The SurfaceView is preferred when
        // both outputs exist, and the texture's one Surface is bound again.
        if (mSurfaceView != null) {
            mExoPlayerProxy.SetVideoSurfaceView(mSurfaceView);
        } else if (mSurfaceTexture != null){
            mExoPlayerProxy.SetVideoSurface(mSurface);
        }
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onDroppedFrames, count = " + droppedFrames);
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, int w, int h, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onVideoSizeChanged, w = " + w + ", h = " + h + ", pixelWidthHeightRatio = " + pixelWidthHeightRatio);
        }

        if (mCppPointer != 0) {
            // The width is scaled by the pixel aspect ratio to give the display size. Example:
            // w=720, h=576, ratio 1.4222 gives 1023.98, which the cast truncates to 1023, by 576.
            OnVideoSizeChanged(mCppPointer, (int) (w * pixelWidthHeightRatio), h);
        }
    }

    @Override
    public void onSurfaceSizeChanged(EventTime eventTime, int w, int h) {
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onSurfaceSizeChanged, w = " + w + ", h = " + h);
    }

    public void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onRenderedFirstFrame, surface = " + surface);
    }

    @Override
    public void onVideoDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
        if (mCanPrintDebugInfo == false) {
            return;
        }

        Log.d(LOG_TAG, "onVideoDisabled, decoderCounters = " + decoderCounters);
    }

    /********************************************************************
     * Override methods                                                 *
     ********************************************************************/

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onFrameAvailable, surfaceTexture = " + surfaceTexture);
        }

        if (mCppPointer != 0) {
            // Each frame signal goes to native code; the texture itself is only latched when
            // updateTexture is called.
            OnBufferChanged(mCppPointer);
        }
    }

    /********************************************************************
     * Native methods                                                   *
     ********************************************************************/

    private native void OnMediaPlayerReleased(long pointer);

    /**
     * Implemented in native code; each callback receives the handle given to setCppPointer.
     */
    private native void OnCompletion(long pointer);

    private native void OnPrepared(long pointer);

    private native void OnVideoSizeChanged(long pointer, int width, int height);

    private native void OnBufferChanged(long pointer);

    private native void OnError(long pointer, int what, int extra);

    private native void OnSeekComplete(long pointer);
}
