/*
 * Holds the shared log tag, XMapView's simple name, used by all of the map classes' log calls.
 */
package com.pelveren.map.base;

import com.pelveren.map.XMapView;

public interface Tag {
    String TAG = XMapView.class.getSimpleName();
}
