package com.pelveren.map.base;

public abstract class XMarker implements IXMarker {
    /**
     * Points are latitude then longitude, so this is the change in latitude over the change in
     * longitude; equal longitudes return MAX_VALUE as a marker.
     */
    private static double slope(double[] src, double[] dst) {
        if (dst[1] == src[1]) { // vertical line
            return Double.MAX_VALUE;
        }

        // other lines
        return (dst[0] - src[0]) / (dst[1] - src[1]);
    }

    /**
     * Calculates the bearing angle within the source and the destination.
     *
     * @param src The source location point.
     * @param dst The destination location point.
     * @return Angle in degrees.
     */
    protected static double bearing(double[] src, double[] dst) {
        // Example: src (0,0) to dst (1,1) gives k 1 and 45 degrees, returned as -45; dst (-1,-1)
        // adds 180 and returns 135.
        double k = slope(src, dst);
        if (k == Double.MAX_VALUE) { // vertical line
            // Pure north gives 0 and pure south gives 180; identical points also give 180.
            return (dst[0] > src[0]) ? 0 : 180;
        }

        // atan only spans half a turn, so 180 is added when the destination lies to the west
        // (the longitude decreases); due west gives 90, due east -90.
        float diff = dst[1] < src[1] ? 180 : 0;
        double theta = Math.atan(k) / Math.PI * 180 + diff;
        return theta - 90;
    }
}
