/*
 * Stand-in for ijkplayer's player interface (IMediaPlayer) under the name the code uses: the
 * members that TextureSurfaceDisplay's delegate calls, and the listener types that
 * XIjkMediaPlayer registers with the player (a..f, h).
 */
package unnamed;

import android.view.Surface;
import android.view.SurfaceHolder;

public interface awb {

    void reset();

    void release();

    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    interface a {
        void onBufferingUpdate(awb mp, int percent);
    }

    interface b {
        void onCompletion(awb mp);
    }

    interface c {
        boolean onError(awb mp, int what, int extra);
    }

    interface d {
        boolean onInfo(awb mp, int what, int extra);
    }

    interface e {
        void onPrepared(awb mp);
    }

    interface f {
        void onSeekComplete(awb mp);
    }

    interface h {
        void onVideoSizeChanged(awb mp, int width, int height, int sarNum, int sarDen);
    }
}
