package com.pelveren.media2.watermark.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * An abstract filter that draws the Bitmap returned by getBitmap() on top of each frame.
 * The bitmap is uploaded to a texture whenever shouldUpdate() returns true.
 */
public abstract class XBitmapFilter extends XMovieFilter {
    /**
     * Separate buffer for the overlay quad, so the base class's vertexBuffer positions stay
     * untouched.
     */
    private FloatBuffer overlayVertexBuffer = null;
    private int textureId = -1;

    // this is used for the watermark drawn on top:
    private float[] vertexCoords = {
            // x,y
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    public XBitmapFilter() {
        super();

        /**
         * below is for drawing the watermark on top
         */
        overlayVertexBuffer = ByteBuffer.allocateDirect(4 * vertexCoords.length)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexCoords);
        // Rewind after put(), otherwise glVertexAttribPointer would read from the end of the
        // buffer.
        overlayVertexBuffer.position(0);
    }

    @Override
    public void init(int videoWidth, int videoHeight) {
        super.init(videoWidth, videoHeight);
    }

    /**
     * upload a bitmap to GPU texture
     */
    private boolean uploadTexture(long presentationTimeUs) {
        // When nothing changed the existing texture is kept and filter() still draws it if one was
        // ever created.
        if (false == shouldUpdate(presentationTimeUs)) {
            return false;
        }

        Bitmap bitmap = getBitmap();
        int[] textures = new int[1];

        // code below is for creating texture and updating texture:
        if (textureId == -1) {
            // First upload allocates storage at the bitmap's size; later uploads use
            // texSubImage2D, which needs the bitmap to keep that same size and format.
            GLES20.glGenTextures(1,  textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            //设置放大时的插值算法用邻近点
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            //设置缩小时的插值算法用邻近点
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            //设置纹理每行超过texture界限时用边缘颜色填充
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            //设置纹理每列超过texture界限时用边缘颜色填充
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            // Texture stays bound here until the unbind below, so parameters and image both apply
            // to the new name.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            textures[0] = textureId;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // textures[0] holds either the fresh name or the old textureId, so this assignment is
        // correct on both paths.
        textureId = textures[0];

        return textureId != -1;
    }

    /**
     * 更新水印纹理, 并把它绘制在当前帧之上
     */
    @Override
    public final void filter(long presentationTimeUs) {
        super.filter(presentationTimeUs);

        // step1: update the watermark texture
        boolean updated = uploadTexture(presentationTimeUs);
        // Draws the overlay with the base program and the texture-coordinate attribute still
        // enabled by draw(), so it must run inside draw() before those arrays are disabled.
        if (updated || textureId != -1) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glEnableVertexAttribArray(positionLocation);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, overlayVertexBuffer);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (textureId != -1) {
            // Needs the GL context current on this thread; resetting to -1 makes a second
            // destroy() a no-op.
            GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
            textureId = -1;
        }
    }

    /**
     * 当前的纹理是否需要更新
     */
    public abstract boolean shouldUpdate(long presentationTimeUs);

    public abstract Bitmap getBitmap();
}
