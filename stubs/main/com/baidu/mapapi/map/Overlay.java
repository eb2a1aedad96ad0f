/*
 * Stand-in for the Baidu map SDK (not served by any registry here): something drawn on a map.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
    private BaiduMap map;

    Overlay(BaiduMap map) {
        this.map = map;
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
