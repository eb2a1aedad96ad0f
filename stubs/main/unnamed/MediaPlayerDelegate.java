/*
 * Stand-in for ijkplayer's player proxy (MediaPlayerProxy): forwards the calls that
 * TextureSurfaceDisplay makes to the player it wraps.
 */
package unnamed;

import android.view.Surface;
import android.view.SurfaceHolder;

public class MediaPlayerDelegate implements awb {
    private final awb player;

    public MediaPlayerDelegate(awb player) {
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
