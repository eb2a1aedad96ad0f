/*
 * Stand-in for the Baidu map SDK (not served by any registry here): what an overlay is made from.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    OverlayOptions() {
    }

    abstract Overlay newOverlay(BaiduMap map);
}
