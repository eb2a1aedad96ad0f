package com.pelveren.media2.trim;

import android.text.TextUtils;

import java.io.File;

import com.pelveren.lercenker.common.util.FileUtils;

/**
 * Cuts a time range out of a video through the native "trim" library, which is loaded once when
 * the class is first used.
 */
public class XTrim {
    static {
        System.loadLibrary("trim");
    }

    /**
     *
     * @param input video input path
     * @param output video output path
     * @param startMS trim start
     * @param endMS trim end
     */
    public static boolean trim(String input, String output, int startMS, int endMS) {

        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(output)) {
            return false;
        }

        if (input.toLowerCase().endsWith("avi")) {
            // avi input is not supported
            return false;
        }

        // Each path must contain a dot, because lastIndexOf returns -1 otherwise and substring
        // then throws. For "a.mp4" the extension taken is ".mp4", including the dot.
        String inExt = input.substring(input.lastIndexOf("."));
        String outExt = output.substring(output.lastIndexOf("."));
        if (!inExt.toLowerCase().equals(outExt.toLowerCase())) {

            // input and output must share the same container extension
            return false;
        }

        if (!FileUtils.isExistingFile(input)) {
            return false;
        }

        File check = new File(output);
        if (!check.exists()) {
            try {
                // A path containing a dot is treated as a file, so only its parent directory is
                // created. Any other path is created as a directory itself.
                if (output.contains(".")) {
                    File checkParent = check.getParentFile();
                    if (!checkParent.exists()) {
                        checkParent.mkdirs();
                    }
                }
                else {
                    check.mkdirs();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        // startMS and endMS are passed through unchecked. The native call decides what an empty or
        // reversed range does.
        return native_trim(input, output, startMS, endMS);
    }

    static native boolean native_trim(String input, String output, int startMS, int endMS);
}
