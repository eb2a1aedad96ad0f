/*
 * Adapts ijkplayer's IjkMediaPlayer to the XMediaPlayer API. init creates the engine, applies
 * options through config() according to the real-time flag, and registers this object for seven
 * engine callbacks, each forwarding to the base class's notify method. reset() reapplies config()
 * after resetting the engine. Most control calls catch the engine's IllegalStateException and only
 * log it, and only data-source failures reach the error listener. play() is ignored until the
 * prepared callback sets mPrepared, and after release() control calls become no-ops and getters
 * return -1 or false.
 */
package com.pelveren.xplayer.thirdparty;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pelveren.xplayer.XMediaPlayer;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Backend on IjkMediaPlayer; the IMediaPlayer listener interfaces are the callback types it registers for.
 */
public class XIjkMediaPlayer extends XMediaPlayer
        implements IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoSizeChangedListener {
    private final String TAG = XIjkMediaPlayer.class.getSimpleName();

    private IjkMediaPlayer mPlayer = null;
    private boolean mPrepared = false;
    /**
     * This chooses the option profile in config(). It is kept as a field so the config() call in
     * reset() reapplies the same profile.
     */
    private boolean mRealTime = false;

    public XIjkMediaPlayer(Context context) {
        // The one-argument constructor selects the real-time profile.
        init(context, true);
    }

    public XIjkMediaPlayer(Context context, boolean realTime) {
        init(context, realTime);
    }

    private void init(Context context, boolean realTime) {
        // This must be assigned before config() runs, since config() reads it to pick its branch.
        mRealTime = realTime;
        mPlayer = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(8);
        // Options are applied here, before any data source is set.
        config();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setScreenOnWhilePlaying(true);

        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        mPlayer.setOnSeekCompleteListener(this);
    }

    /**
     * 设置 ijkplayer 选项，reset 后需重新设置
     */
    private void config() {
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC,"skip_frame", 5);
        // This FFmpeg demuxer option applies to RTSP sources.
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "udp");// udp or tcp
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);

        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        // The engine itself does not start on prepare; onPrepared decides through
        // mStartOnPrepared. The engine therefore starts only through play(), which waits for
        // mPrepared.
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", 842225234L);
        // The two branches differ in framedrop and packet-buffering: this branch sets 1 and 0, the
        // other sets 5 and 1. This branch also turns MediaCodec off, while the other turns it on
        // for all videos.
        if (mRealTime) {
            // 实时流：软解码、低延迟、不缓冲
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);

            // 跳帧，播放更流畅
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2);
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);//为直播优化
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"fflags", "nobuffer");
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        } else {
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"framedrop", 5); // 跳帧
            //启用硬解码所有视频
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
            //启用硬解码，自动旋转视频
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
            //启用硬解码，处理视频分辨率改变
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1);
        }
    }

    @Override
    public void prepare() {
        // This maps to the asynchronous prepare, so it returns before the engine is ready.
        // Readiness is signalled only through onPrepared.
        prepareAsync();
    }

    @Override
    public void prepareAsync() {
        if (mPlayer != null) {
            try {
                mPlayer.prepareAsync();
            } catch (IllegalStateException ex) {
                // The exception is only logged, so the client gets neither a prepared nor an error
                // callback for a prepare issued in the wrong state.
                Log.e(TAG, "Exception on prepareAsync : " + ex.getMessage());
            }
        }
    }

    @Override
    public void play() {
        // This is ignored until onPrepared sets mPrepared. An IllegalStateException from start is
        // logged and swallowed.
        if (mPlayer != null && mPrepared) {
            try {
                mPlayer.start();
            } catch (IllegalStateException ex) {
                Log.e(TAG, "Exception on play : " + ex.getMessage());
            }
        }
    }

    @Override
    public void pause() {
        if (mPlayer != null) {
            try {
                mPlayer.pause();
            } catch (IllegalStateException ex) {
                Log.e(TAG, "Exception on pause : " + ex.getMessage());
            }
        }
    }

    @Override
    public void stop() {
        if (mPlayer != null) {
            try {
                // Unlike reset(), this leaves mPrepared unchanged and neither resets the engine
                // nor reapplies options.
                mPlayer.stop();
            } catch (IllegalStateException ex) {
                Log.e(TAG, "Exception on stop : " + ex.getMessage());
            }
        }
    }

    @Override
    public void reset() {
        if (mPlayer != null) {
            mPlayer.reset();
            // config() must follow reset(), which clears the options set in init. Clearing
            // mPrepared then makes play() wait for the next prepared callback.
            config();
            mPrepared = false;
        }
    }

    @Override
    public void release() {
        if (mPlayer != null) mPlayer.release();
        // Nulling the reference after release() makes later calls no-ops, and resetListeners()
        // stops further client callbacks.
        mPlayer = null;
        resetListeners();
        mPrepared = false;
    }

    @Override
    public void seekTo(long msec) {
        if (mPlayer != null) {
            try {
                // IjkMediaPlayer takes a long position, so no narrowing happens here.
                mPlayer.seekTo(msec);
            } catch (IllegalStateException ex) {
                Log.e(TAG, "Exception on seekTo : " + ex.getMessage());
            }
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        try {
            if (mPlayer != null) mPlayer.setDataSource(context, uri);
        } catch (IOException ex) {
            Log.e(TAG, "IOException on setDataSource : " + ex.getMessage());
            // The error codes reuse android.media.MediaPlayer's constants, so clients see the same
            // (UNKNOWN, IO) pair from either backend. A source set in the wrong state is reported
            // as (UNKNOWN, 0).
            notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        } catch (IllegalStateException ex) {
            Log.e(TAG, "IllegalStateException on setDataSource : " + ex.getMessage());
            notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void setDataSource(String path) {
        try {
            if (mPlayer != null) mPlayer.setDataSource(path);
        } catch (IOException ex) {
            Log.e(TAG, "IOException on setDataSource : " + ex.getMessage());
            notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        } catch (IllegalStateException ex) {
            Log.e(TAG, "IllegalStateException on setDataSource : " + ex.getMessage());
            notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (mPlayer != null) mPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void setSurface(Surface surface) {
        if (mPlayer != null) mPlayer.setSurface(surface);
    }

    @Override
    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    @Override
    public int getVideoWidth() {
        // -1 marks a released player, as in the other getters.
        if (mPlayer == null) return -1;
        return mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        if (mPlayer == null) return -1;
        return mPlayer.getVideoHeight();
    }

    @Override
    public long getDuration() {
        if (mPlayer == null) return -1;
        return mPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        if (mPlayer == null) return -1;
        return mPlayer.getCurrentPosition();
    }

    @Override
    public boolean snapshot(Bitmap bitmap) {
        // Returns false after release(); otherwise it returns the engine's own snapshot result for
        // the given bitmap.
        return mPlayer != null && mPlayer.snapshot(bitmap);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        mPrepared = true;
        notifyOnPrepared();
        // Because playback starts after the listener runs, the client sees the prepared state
        // first. play() passes its gate because mPrepared was set above.
        if (mStartOnPrepared) {
            play();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        notifyOnCompletion();
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        return notifyOnInfo(what, extra);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.e(TAG, "On XIjkMediaPlayer Error : what = " + what + ", extra = " + extra);
        // The listener's result is returned to the engine as whether the error was handled.
        return notifyOnError(what, extra);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        notifyOnBufferingUpdate(percent);
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        // Unlike the Android backend, ijkplayer supplies the sample aspect ratio, which is passed
        // through unchanged.
        notifyOnVideoSizeChanged(width, height, sarNum, sarDen);
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        notifyOnSeekComplete();
    }
}
