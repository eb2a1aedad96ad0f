/*
 * Stand-in for the Baidu map SDK (not served by any registry here): initialisation keeps the
 * context and the coordinate system that the maps use; nothing native is loaded.
 */
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
    private static Context context;
    private static CoordType coordType = CoordType.BD09LL;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
