/*
 * Static OpenGL ES 2 helpers. They compile shaders and link programs, returning 0 on failure; draw
 * one line of text into an ARGB bitmap; upload a bitmap into a new or existing 2D texture; and
 * convert between pixel coordinates and normalized device coordinates. The GL calls need an ES 2
 * context current on the calling thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.pelveren.android.base.logger.Logger;

public final class GlHelper {

    /**
     * Passed to uploadTexture to request a newly generated texture instead of updating one.
     */
    public static final int NO_TEXTURE = -1;

    /**
     * Returns the shader handle, or 0 when glCreateShader yields 0 or compiling fails; a shader
     * that fails to compile is deleted before returning.
     */
    private static int compileShader(int type, String shaderSource) {
        int shader = GLES20.glCreateShader(type);
        if (shader != 0) {
            GLES20.glShaderSource(shader, shaderSource);
            GLES20.glCompileShader(shader);
            int[] status = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] != GLES20.GL_TRUE) {
                GLES20.glDeleteShader(shader);
                Logger.t("Media2").e("shader compiler filed");
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * Both shaders are compiled before either result is checked, and a 0 from either one skips
     * linking and returns 0. If linking fails, both shaders and the program are deleted and 0 is
     * returned; on success the program keeps its attached shaders.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = 0;
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader != 0 && fragmentShader != 0) {
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            int[] status = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] != GLES20.GL_TRUE) {
                GLES20.glDeleteShader(vertexShader);
                GLES20.glDeleteShader(fragmentShader);
                GLES20.glDeleteProgram(program);
                program = 0;
                Logger.t("Media2").e("program link filed");
            }
        }
        return program;
    }

    /**
     * The bitmap is sized to the measured text plus padding on every side. Font metrics top is
     * negative because it lies above the baseline, so bottom minus top is the line height, and the
     * baseline sits at -top + padding. Example: text width 100, top -42, bottom 11 and padding 4
     * give a 108 x 61 bitmap with the baseline at y 46.
     */
    private static Bitmap createTextBitmap(String text, int textSize, String textColor, String bgColor, int padding) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor(textColor));
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        float width = paint.measureText(text, 0, text.length());
        float spTop = paint.getFontMetrics().top;
        float spBottom = paint.getFontMetrics().bottom;

        Bitmap bitmap = Bitmap.createBitmap((int) (width + 2 * padding), (int) (spBottom - spTop + 2 * padding), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor(bgColor));
        canvas.drawText(text, padding, -spTop + padding, paint);
        return bitmap;
    }

    /**
     * With NO_TEXTURE it generates a texture with nearest filtering and edge clamping and
     * allocates it from the bitmap. Otherwise it overwrites the given texture starting at its
     * origin, so the bitmap must fit inside that texture. Either way the texture is unbound
     * afterwards and its id is returned.
     */
    private static int uploadTexture(Bitmap bitmap, int textureId) {
        int[] outTextures = new int[1];
        if (textureId == NO_TEXTURE) {
            GLES20.glGenTextures(1, outTextures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outTextures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            outTextures[0] = textureId;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return outTextures[0];
    }

    /**
     * Maps pixels (origin top-left, y pointing down) into the range -1..1 with y pointing up.
     * Example: (50, 25) in a 200 x 100 area gives fractions 0.25 and 0.25, then (-0.5, 0.5).
     */
    private static PointF pointToGl(Point point, int width, int height) {
        float x = point.x / (float) width;
        float y = point.y / (float) height;
        return new PointF(x * 2 - 1, -(y * 2 - 1));
    }

    /**
     * Inverse of pointToGl, truncating to whole pixels: (-0.5, 0.5) in a 200 x 100 area gives back
     * (50, 25).
     */
    private static Point glToPoint(PointF glPoint, int width, int height) {
        float x = (glPoint.x + 1) * 0.5f;
        float y = (-glPoint.y + 1) * 0.5f;
        return new Point((int) (x * width), (int) (y * height));
    }
}
