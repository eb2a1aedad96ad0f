/*
 * convert first checks the point against the border polygon, then runs the WGS84 to GCJ02 offset,
 * and for Baidu adds the BD09 rotation on top of the GCJ02 result; other target types come back
 * unchanged.
 */
package unnamed;

import com.pelveren.map.base.XMap;

/**
 * Converts a device (WGS84) coordinate to the system of a map: GCJ02 for Google, BD09 for Baidu.
 * The offsets only apply inside China's border; a point outside it is returned unchanged.
 */
public final class CoordinateTransform {
    // Krasovsky 1940 ellipsoid, which GCJ02 is defined on
    private static final double A = 6378245.0;
    /**
     * First eccentricity squared of the same ellipsoid.
     */
    private static final double EE = 0.00669342162296594323;
    /**
     * Multiplying a degree value by this gives its radians times 3000, the scaling the BD09 terms
     * use.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private CoordinateTransform() {
    }

    public static Coordinate convert(int targetType, double deviceLatitude, double deviceLongitude) {
        if (!BorderPolygon.contains(deviceLatitude, deviceLongitude)) {
            return new Coordinate(deviceLatitude, deviceLongitude);
        }
        if (targetType == XMap.CoordinateType.GCJ02) {
            return wgs84ToGcj02(deviceLatitude, deviceLongitude);
        } else if (targetType == XMap.CoordinateType.BD09) {
            return gcj02ToBd09(wgs84ToGcj02(deviceLatitude, deviceLongitude));
        }
        return new Coordinate(deviceLatitude, deviceLongitude);
    }

    private static Coordinate wgs84ToGcj02(double lat, double lng) {
        // The offsets are polynomials in the distance from longitude 105 and latitude 35; at
        // exactly 105, 35 every sine and root term is zero, giving -100 and 300.
        double dLat = transformLatitude(lng - 105.0, lat - 35.0);
        double dLng = transformLongitude(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // The offsets are turned into degrees by dividing by the meridian radius of curvature for
        // latitude and by the parallel radius (prime vertical radius times cos latitude) for
        // longitude; at 35, 105 this gives about -0.000901 and +0.003286, so 34.999099,
        // 105.003286.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new Coordinate(lat + dLat, lng + dLng);
    }

    private static Coordinate gcj02ToBd09(Coordinate gcj) {
        double x = gcj.longitude;
        double y = gcj.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        // x is the longitude and y the latitude, so the result is built as latitude (sine part
        // plus 0.006) and longitude (cosine part plus 0.0065).
        return new Coordinate(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    private static double transformLatitude(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLongitude(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
