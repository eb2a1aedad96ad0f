/*
 * Stand-in for ijkplayer's ISurfaceTextureHolder: a player that renders into a SurfaceTexture.
 */
package tv.danmaku.ijk.media.player.misc;

import android.graphics.SurfaceTexture;

public interface ISurfaceTextureHolder {

    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    SurfaceTexture getSurfaceTexture();

    void setSurfaceTextureHost(ISurfaceTextureHost surfaceTextureHost);
}
