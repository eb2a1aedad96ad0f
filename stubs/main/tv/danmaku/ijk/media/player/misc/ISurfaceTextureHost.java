/*
 * Stand-in for ijkplayer's ISurfaceTextureHost: the owner of a SurfaceTexture handed to an
 * ISurfaceTextureHolder (the holder then leaves releasing the texture to it).
 */
package tv.danmaku.ijk.media.player.misc;

import android.graphics.SurfaceTexture;

public interface ISurfaceTextureHost {

    void releaseSurfaceTexture(SurfaceTexture surfaceTexture);
}
