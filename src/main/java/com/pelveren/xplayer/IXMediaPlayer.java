/*
 * Declares the playback contract that player views implement. It covers choosing a data source,
 * attaching a SurfaceHolder or Surface, preparing synchronously or asynchronously, and play,
 * pause, stop, reset and release. It also covers seeking, querying size, duration and position,
 * copying the current frame into a caller-supplied Bitmap, and registering one listener per event.
 * Each nested listener interface receives the player that raised the event, so one listener object
 * can serve several players.
 */
package com.pelveren.xplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

public interface IXMediaPlayer {

    void setDataSource(Context context, Uri uri);

    void setDataSource(String path);

    void setDisplay(SurfaceHolder sh);

    void setSurface(Surface surface);

    void prepare();

    void prepareAsync();

    void play();

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(long msec);

    boolean isPlaying();

    int getVideoWidth();

    int getVideoHeight();

    long getDuration();

    long getCurrentPosition();

    /**
     * 截图
     */
    boolean snapshot(Bitmap bitmap);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    interface OnPreparedListener {

        void onPrepared(IXMediaPlayer xVideoPlayer);
    }

    interface OnCompletionListener {

        void onCompletion(IXMediaPlayer xVideoPlayer);
    }

    interface OnBufferingUpdateListener {

        void onBufferingUpdate(IXMediaPlayer xVideoPlayer, int percent);
    }

    interface OnSeekCompleteListener {

        void onSeekComplete(IXMediaPlayer xVideoPlayer);
    }

    interface OnVideoSizeChangedListener {

        void onVideoSizeChanged(IXMediaPlayer mp, int width, int height, int sar_num, int sar_den);
    }

    interface OnErrorListener {

        /**
         * onError and onInfo are the only callbacks that return a value to the player.
         */
        boolean onError(IXMediaPlayer xVideoPlayer, int what, int extra);
    }

    interface OnInfoListener {

        boolean onInfo(IXMediaPlayer xVideoPlayer, int what, int extra);
    }
}
