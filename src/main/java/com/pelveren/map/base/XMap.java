/*
 * Base class for the map wrappers: it holds the ready callback given at construction, drops it in
 * onDestroy, and carries the shared map-type and coordinate-type constants.
 */
package com.pelveren.map.base;

import android.content.Context;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;

public abstract class XMap implements IXMap, IXMapLifecycle {
    protected OnMapReadyCallback callback;

    protected XMap(OnMapReadyCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets up the Baidu SDK with BD09LL coordinates; it is static and runs apart from any wrapper
     * instance.
     */
    public static void initialize(Context context) {
        SDKInitializer.initialize(context);
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    @Override
    public void onDestroy() {
        this.callback = null;
    }

    private static boolean isAvailable() {
        return true;
    }

    public interface MapType {
        int BDMAP = 1;
        int GOOGLEMAP = 2;
        int AMAP = 3;
    }

    public interface CoordinateType {
        int UNKNOWN = 9999;

        // WGS84
        int GPS84 = 1;

        // BD09
        int BD09 = 2;

        // GCJ02
        int GCJ02 = 3;
    }
}
