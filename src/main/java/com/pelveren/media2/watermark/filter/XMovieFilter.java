/*
 * Renders one GL_TEXTURE_2D texture over the whole viewport with a pass-through shader, then calls
 * filter() so subclasses can draw on top. The constructor fills direct float buffers for a
 * full-screen quad and its texture coordinates. init must then run on the GL thread to store the
 * viewport size, enable alpha blending and build the program. draw runs once per frame and destroy
 * deletes the program. filter runs after the base quad is drawn but before the attribute arrays
 * are disabled, so overrides inherit the program, blend state and vertex attributes.
 */
package com.pelveren.media2.watermark.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Environment;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.media2.util.Tag;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import unnamed.GlHelper;

/**
 * Base movie-filter that draws each frame's GL_TEXTURE_2D texture with a simple shader.
 * Subclasses can draw extra content (e.g. a watermark) in filter().
 */
public class XMovieFilter {
    /**
     * Passes the clip-space position through unchanged and hands each vertex's texture coordinate
     * to the fragment stage.
     */
    private final String vertexShaderSource =
            "attribute vec4 vertexPosition;\n" +
                    "attribute vec2 texturePosition;\n" +
                    "varying vec2 sharedTexturePosition;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    sharedTexturePosition = texturePosition;\n" +
                    "    gl_Position = vertexPosition;\n" +
                    "}\n";

    /**
     * Only samples the bound texture, so the texture's own alpha is what the blending set up in
     * init works with.
     */
    private final String fragmentShaderSource =
            "precision mediump float;\n" +
                    "varying vec2 sharedTexturePosition;\n" +
                    "uniform sampler2D sampler2DObject;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(sampler2DObject, sharedTexturePosition);\n" +
                    "}\n";

    private int program;
    /**
     * Four corners in strip order (bottom-left, bottom-right, top-left, top-right), which
     * GL_TRIANGLE_STRIP turns into two triangles covering the whole clip square.
     */
    private final float[] vertexCoords = {
            // x,y
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Paired by index with vertexCoords, but t runs opposite to y: the top edge (y = 1) samples t
     * = 0 and the bottom edge samples t = 1, so the texture's first row appears at the top.
     */
    private final float[] textureCoords = {
            // x,y
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };
    protected FloatBuffer vertexBuffer = null;
    protected FloatBuffer textureBuffer = null;
    protected int positionLocation;
    protected int textureCoordLocation;
    private int samplerLocation;

    public XMovieFilter() {
        super();

        // glVertexAttribPointer reads these buffers from native code, so they must be direct and
        // in native byte order. At 4 bytes per float, 8 floats take 32 bytes. position(0) rewinds
        // after put so GL reads from the first coordinate.
        vertexBuffer = ByteBuffer.allocateDirect(4 * vertexCoords.length)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexCoords);
        vertexBuffer.position(0);

        textureBuffer = ByteBuffer.allocateDirect(4 * textureCoords.length)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(textureCoords);
        textureBuffer.position(0);
    }

    private int viewWidth = 0;
    private int viewHeight = 0;

    public void init(int newViewWidth, int newViewHeight) {
        viewWidth = newViewWidth;
        viewHeight = newViewHeight;

        // enable blending
        GLES20.glEnable(GLES20.GL_BLEND);
        // Set the blend function for this filter
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // setup the program
        program = GlHelper.createProgram(vertexShaderSource, fragmentShaderSource);
        // On failure, init logs and returns before the location lookups, so the locations keep
        // their earlier values and draw runs with program 0.
        if (program == 0) {
            Logger.t(Tag.TAG).e("filter: create program failed");
            return;
        }
        positionLocation = GLES20.glGetAttribLocation(program, "vertexPosition");
        textureCoordLocation = GLES20.glGetAttribLocation(program, "texturePosition");
        samplerLocation = GLES20.glGetUniformLocation(program, "sampler2DObject");
    }

    /**
     * Hook that draw calls after the base quad; it does nothing here.
     */
    public void filter(long presentationTimeUs) {

    }

    /**
     * 进行绘制流程!
     * 1. 进行绘制当前texture
     * 2. 进行调用filter进行进一步的处理, 比如overlay,
     */
    public void draw(int externalTextureId, long presentationTimeUs) {

        // step1: draw the external texture
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glUseProgram(program);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, externalTextureId);

        GLES20.glEnableVertexAttribArray(positionLocation);
        // The stride is 2 * 4 bytes because each vertex is two 4-byte floats, matching the size
        // argument 2.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, textureBuffer);

        // draw
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // step2: call the user filter drawer
        filter(presentationTimeUs);

        // Disabling the arrays only after filter lets a subclass point positionLocation at its own
        // buffer. The texture is unbound last, so GL_TEXTURE_2D is left unbound when draw returns.
        GLES20.glDisableVertexAttribArray(positionLocation);

        GLES20.glDisableVertexAttribArray(textureCoordLocation);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    // 供 writePixelToFile 读取像素的缓冲区
    private ByteBuffer pixelBuffer;

    // 读取当前像素并以 JPEG 写入外部存储
    public void writePixelToFile(int frameIndex) {
        long stime = System.currentTimeMillis();

        // pixelBuffer holds viewWidth * viewHeight * 4 bytes and is made on first use or when the
        // size changes. For example, 1280x720 needs 3,686,400 bytes.
        if (pixelBuffer == null || pixelBuffer.capacity() != viewWidth * viewHeight * 4) {
            pixelBuffer = ByteBuffer.allocateDirect(viewWidth * viewHeight * 4);
        }
        // Writes viewWidth * viewHeight RGBA bytes starting at the buffer's position. clear() at
        // the end resets that position to 0 for the next call.
        GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        Logger.t(Tag.TAG).e("read pixels cost time: %d", System.currentTimeMillis() - stime);

        FileOutputStream fos = null;
        // For frameIndex 7 this is Download/Pixels/img7.jpg under external storage. If that folder
        // is missing, the stream constructor throws FileNotFoundException, which is printed, and
        // no file is written.
        File outFile = new File(Environment.getExternalStorageDirectory(), "Download/Pixels/img" + frameIndex + ".jpg");
        try {
            fos = new FileOutputStream(outFile);
            stime = System.currentTimeMillis();
            Bitmap bmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Logger.t(Tag.TAG).d("createBitmap cost time: %d" + (System.currentTimeMillis() - stime));
            bmp.copyPixelsFromBuffer(pixelBuffer);
            Logger.t(Tag.TAG).d("copyPixels cost time: %d" + (System.currentTimeMillis() - stime));
            // Uses JPEG quality 10 out of 100. JPEG has no alpha channel, so the alpha bytes are
            // dropped.
            bmp.compress(Bitmap.CompressFormat.JPEG, 10, fos);
            Logger.t(Tag.TAG).d("compress cost time: %d" + (System.currentTimeMillis() - stime));

            fos.flush();
            bmp.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Logger.t(Tag.TAG).e("write bitmap cost time: %d", System.currentTimeMillis() - stime);

        // move the ByteBuffer's position to start
        pixelBuffer.clear();
    }

    /**
     * Zeroing program after deletion makes a second destroy call do nothing.
     */
    public void destroy() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

}
