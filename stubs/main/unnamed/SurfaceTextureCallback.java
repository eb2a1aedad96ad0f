/*
 * Stand-in for ijkplayer's ISurfaceTextureHost: the owner of a SurfaceTexture handed to a
 * SurfaceTextureHolder (the holder then leaves releasing the texture to it).
 */
package unnamed;

import android.graphics.SurfaceTexture;

public interface SurfaceTextureCallback {

    void releaseSurfaceTexture(SurfaceTexture surfaceTexture);
}
