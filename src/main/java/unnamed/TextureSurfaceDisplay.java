package unnamed;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Wraps another player and, when given a SurfaceTexture, owns the Surface built from it; plain
 * surfaces and holders are ignored while a texture is set.
 */
@TargetApi(14)
public final class TextureSurfaceDisplay extends MediaPlayerDelegate implements awb, SurfaceTextureHolder {
    
    private SurfaceTexture surfaceTexture;
    private SurfaceTextureCallback callback;

    public TextureSurfaceDisplay(awb helper) {
        super(helper);
    }

    // The texture is only released here when no callback has taken it over
    private void releaseTexture() {
        if (this.surfaceTexture != null) {
            // When a callback is registered the texture belongs to it, so it is handed back to it.
            if (this.callback == null) {
                this.surfaceTexture.release();
            } else {
                this.callback.releaseSurfaceTexture(this.surfaceTexture);
            }
            this.surfaceTexture = null;
        }
    }

    @Override
    public final void reset() {
        super.reset();
        // Release the texture after the player has let go of its surface.
        this.releaseTexture();
    }

    @Override
    public final void release() {
        super.release();
        this.releaseTexture();
    }

    @Override
    public final void setDisplay(SurfaceHolder surfaceHolder) {
        // While a texture is attached it must stay the output, so other display targets are
        // dropped.
        if (this.surfaceTexture == null) {
            super.setDisplay(surfaceHolder);
        }
    }

    @Override
    public final void setSurface(Surface surface) {
        if (this.surfaceTexture == null) {
            super.setSurface(surface);
        }
    }

    @Override
    public final void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Setting the same texture again does nothing, so its Surface is not rebuilt.
        if (this.surfaceTexture != surfaceTexture) {
            this.releaseTexture();
            this.surfaceTexture = surfaceTexture;
            if (surfaceTexture == null) {
                // A null texture detaches the output.
                super.setSurface(null);
            } else {
                super.setSurface(new Surface(surfaceTexture));
            }
        }
    }

    @Override
    public final SurfaceTexture getSurfaceTexture() {
        return this.surfaceTexture;
    }

    @Override
    public final void setCallback(SurfaceTextureCallback callback) {
        this.callback = callback;
    }
    
}
