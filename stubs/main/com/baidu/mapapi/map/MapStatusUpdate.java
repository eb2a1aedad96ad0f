/*
 * Stand-in for the Baidu map SDK (not served by any registry here): a change of the map's status.
 */
package com.baidu.mapapi.map;

public abstract class MapStatusUpdate {
    MapStatusUpdate() {
    }

    abstract MapStatus apply(MapStatus current);
}
