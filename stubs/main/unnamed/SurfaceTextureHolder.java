/*
 * Stand-in for ijkplayer's ISurfaceTextureHolder: a player that renders into a SurfaceTexture.
 */
package unnamed;

import android.graphics.SurfaceTexture;

public interface SurfaceTextureHolder {

    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    SurfaceTexture getSurfaceTexture();

    void setCallback(SurfaceTextureCallback callback);
}
