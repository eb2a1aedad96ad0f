/*
 * Player proxy that ties rendering to a SurfaceTexture: once a texture is set, setDisplay and
 * setSurface calls are ignored. The texture is wrapped in a new Surface for the wrapped player.
 * reset and release forward to the player first, then free the texture through the registered host
 * or directly.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;
import tv.danmaku.ijk.media.player.misc.ISurfaceTextureHolder;
import tv.danmaku.ijk.media.player.misc.ISurfaceTextureHost;

@TargetApi(14)
public final class TextureSurfaceDisplay extends MediaPlayerProxy implements IMediaPlayer, ISurfaceTextureHolder {
    
    /**
     * Non-null exactly while a texture is attached; it gates setDisplay and setSurface.
     */
    private SurfaceTexture surfaceTexture;
    private ISurfaceTextureHost surfaceTextureHost;

    public TextureSurfaceDisplay(IMediaPlayer helper) {
        super(helper);
    }

    // The texture is only released here when no host has taken it over
    private void releaseTexture() {
        if (this.surfaceTexture != null) {
            // When a host is registered the texture belongs to it, so it is handed back to it.
            if (this.surfaceTextureHost == null) {
                this.surfaceTexture.release();
            } else {
                this.surfaceTextureHost.releaseSurfaceTexture(this.surfaceTexture);
            }
            this.surfaceTexture = null;
        }
    }

    @Override
    public final void reset() {
        // The player is reset before the texture is freed, so the texture goes only after the
        // player call has returned.
        super.reset();
        this.releaseTexture();
    }

    @Override
    public final void release() {
        super.release();
        this.releaseTexture();
    }

    @Override
    public final void setDisplay(SurfaceHolder surfaceHolder) {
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
        // Passing the current texture again does nothing. A new texture releases the old one
        // first, and null detaches the player's surface.
        if (this.surfaceTexture != surfaceTexture) {
            this.releaseTexture();
            this.surfaceTexture = surfaceTexture;
            if (surfaceTexture == null) {
                super.setSurface(null);
            } else {
                // Calls super directly because this class's setSurface would now ignore the call,
                // since the field is already set.
                super.setSurface(new Surface(surfaceTexture));
            }
        }
    }

    @Override
    public final SurfaceTexture getSurfaceTexture() {
        return this.surfaceTexture;
    }

    @Override
    public final void setSurfaceTextureHost(ISurfaceTextureHost surfaceTextureHost) {
        this.surfaceTextureHost = surfaceTextureHost;
    }
    
}
