/*
 * Adapts android.media.MediaPlayer to the XMediaPlayer API, with each of the seven engine
 * callbacks forwarding to the base class's matching notify method. mPrepared is set only by the
 * prepared callback and cleared by stop, reset and release. Because play() is ignored while it is
 * false, the order is data source, prepare, then play or start-on-prepared. After release the
 * engine reference is null, control calls do nothing and getters return -1 or false.
 */
package com.pelveren.xplayer.thirdparty;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pelveren.xplayer.XMediaPlayer;

import java.io.IOException;

public class XAndroidMediaPlayer extends XMediaPlayer
        implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener {
    private final String TAG = XAndroidMediaPlayer.class.getSimpleName();

    private MediaPlayer mPlayer = null;
    /**
     * This is true from the engine's prepared callback until the next stop, reset or release.
     * Besides the null engine, it is the only gate play() checks.
     */
    private boolean mPrepared = false;

    public XAndroidMediaPlayer(Context context) {
        init(context);
    }

    private void init(Context context) {
        mPlayer = new MediaPlayer();

        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        mPlayer.setOnSeekCompleteListener(this);
    }

    @Override
    public void prepare() {
        try {
            // A failed synchronous prepare gives no prepared callback, so it is reported to the
            // error listener as the engine reports an unreadable source.
            if (mPlayer != null) mPlayer.prepare();
        } catch (IOException ex) {
            ex.printStackTrace();
            // extra carries the IO code so the client can tell this from the (UNKNOWN, 0) reported
            // when prepareAsync is called in the wrong state.
            notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void prepareAsync() {
        if (mPlayer != null) {
            try {
                mPlayer.prepareAsync();
            } catch (IllegalStateException ex) {
                Log.e(TAG, "Exception on prepareAsync : " + ex.getMessage());
                notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    @Override
    public void play() {
        // Calling play() straight after prepareAsync() does nothing because mPrepared is still
        // false. Use setStartOnPrepared(true) or call play() from the prepared listener instead.
        if (mPlayer != null && mPrepared) mPlayer.start();
    }

    @Override
    public void pause() {
        if (mPlayer != null) mPlayer.pause();
    }

    @Override
    public void stop() {
        if (mPlayer != null) {
            // stop() followed by reset() returns the engine to idle, so a new data source and
            // prepare are needed before playing again.
            mPlayer.stop();
            mPlayer.reset();
            mPrepared = false;
        }
    }

    @Override
    public void reset() {
        if (mPlayer != null) {
            mPlayer.reset();
            mPrepared = false;
        }
    }

    @Override
    public void release() {
        if (mPlayer != null) mPlayer.release();
        // Nulling the reference after release() turns every later call into a no-op instead of a
        // call on a freed engine.
        mPlayer = null;
        resetListeners();
        mPrepared = false;
    }

    @Override
    public void seekTo(long msec) {
        if (mPlayer != null) {
            // The engine takes int milliseconds, and the narrowing cast keeps only the low 32
            // bits. Positions above Integer.MAX_VALUE, about 24.8 days, therefore do not arrive
            // unchanged.
            mPlayer.seekTo((int)msec);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        try {
            if (mPlayer != null) mPlayer.setDataSource(context, uri);
        } catch (IOException ex) {
            ex.printStackTrace();
            notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void setDataSource(String path) {
        try {
            if (mPlayer != null) mPlayer.setDataSource(path);
        } catch (IOException ex) {
            ex.printStackTrace();
            notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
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
        // -1 marks a released player, and the other getters use the same sentinel.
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
        // Nothing is copied into the bitmap, and false tells the caller no frame was captured.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mPrepared = true;

        notifyOnPrepared();

        // Playback starts only after the client listener has run, and the start succeeds because
        // mPrepared was set just above.
        if (mStartOnPrepared) {
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        notifyOnCompletion();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return notifyOnInfo(what, extra);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(TAG, "On XAndroidMediaPlayer Error : what = " + what + ", extra = " + extra);
        // When this is false, because there is no listener or it declines, Android's MediaPlayer
        // goes on to call onCompletion. The completion listener therefore also fires after an
        // unhandled error.
        return notifyOnError(what, extra);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        notifyOnBufferingUpdate(percent);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // Android's callback carries no sample aspect ratio, so 0/0 is forwarded.
        notifyOnVideoSizeChanged(width, height, 0, 0);
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        notifyOnSeekComplete();
    }
}
