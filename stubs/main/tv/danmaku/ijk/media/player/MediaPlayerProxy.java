/*
 * Stand-in for ijkplayer's player proxy (MediaPlayerProxy): forwards the calls that
 * TextureSurfaceDisplay makes to the player it wraps.
 */
package tv.danmaku.ijk.media.player;

import android.view.Surface;
import android.view.SurfaceHolder;

public class MediaPlayerProxy implements IMediaPlayer {
    private final IMediaPlayer player;

    public MediaPlayerProxy(IMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }
}
