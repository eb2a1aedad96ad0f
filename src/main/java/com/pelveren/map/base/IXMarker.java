package com.pelveren.map.base;

/**
 * Positions are raw device coordinates, which each implementation converts for its own map.
 */
public interface IXMarker {
    /**
     * Moves the marker to the given location.
     *
     * @param deviceLatitude  The base latitude.
     * @param deviceLongitude The base longitude.
     */
    void move(double deviceLatitude, double deviceLongitude);

    /**
     * Removes the marker from the {@link IXMap}.
     */
    void remove();
}
