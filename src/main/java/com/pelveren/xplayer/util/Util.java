package com.pelveren.xplayer.util;

import android.os.Build;

import java.util.Collections;
import java.util.List;

/**
 * Device facts the players choose their backend by.
 */
public final class Util {

    private Util() {
    }

    /**
     * Models on which the Android player is not used, so IJK plays even when the Android player
     * is asked for. No model is known to need it.
     */
    public static List<String> getModelList() {
        // Always empty, so this list never forces IJK for any model.
        return Collections.emptyList();
    }

    public static String getSystemModel() {
        // Build.MODEL is the device's end-user model name.
        return Build.MODEL;
    }
}
