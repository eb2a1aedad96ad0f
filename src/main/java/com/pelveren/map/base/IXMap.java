package com.pelveren.map.base;

import android.view.View;

import java.util.List;

/**
 * Common surface of the Baidu and Google maps; every coordinate passed in is a raw device
 * coordinate that each map converts to its own system.
 */
public interface IXMap {
    View getMapView();

    /**
     * Makes the map 'focus' on the place.
     *
     * @param deviceLatitude The base latitude.
     * @param deviceLongitude The base longitude.
     */
    void setMapStatus(double deviceLatitude, double deviceLongitude);

    /**
     * Adds marker to the {@link IXMap}.
     *
     * @param deviceLatitude  The latitude which the {@link IXMap} uses to accept.
     * @param deviceLongitude The longitude which the {@link IXMap} uses to accept.
     * @param iconRes         The drawable resource id to be drawn on the marker.
     * @return The {@link IXMarker} instance added on the {@link IXMap},
     * {@code null} if the map is not existed.
     */
    IXMarker addMarker(double deviceLatitude, double deviceLongitude, int iconRes);

    /**
     * Draws lines on the {@link IXMap}.
     *
     * @param deviceLatitude  The list of latitude which the {@link IXMap} uses to accept.
     * @param deviceLongitude The list of longitude which the {@link IXMap} uses to accept.
     * @param lineWidth       The width in {@code int} of the drawing line.
     * @param lineColor       The color of the drawing line.
     */
    void drawPolyline(List<Double> deviceLatitude, List<Double> deviceLongitude,
                      int lineWidth, int lineColor);

    /**
     * Called once the underlying map accepts drawing calls; for Baidu this is inside construction,
     * for Google it comes later.
     */
    interface OnMapReadyCallback {
        void onMapReady();
    }

}
