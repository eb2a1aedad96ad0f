/*
 * Stand-in for the Baidu map SDK (not served by any registry here): a marker's image, kept as
 * its drawable resource.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
