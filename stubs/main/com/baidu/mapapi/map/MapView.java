/*
 * Stand-in for the Baidu map SDK (not served by any registry here): a plain view holding one map;
 * it loads no tiles.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** This plain view draws no zoom buttons. */
    public void showZoomControls(boolean show) {
    }

    /** No tiles are loaded or drawn, so there is nothing to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }
}
