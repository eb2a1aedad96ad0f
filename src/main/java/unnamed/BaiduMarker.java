package unnamed;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.pelveren.map.base.XMap;
import com.pelveren.map.base.XMarker;

/**
 * A marker on the Baidu map; positions are device coordinates, drawn in BD09.
 */
public class BaiduMarker extends XMarker {
    private final Marker marker;

    public BaiduMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void move(double deviceLatitude, double deviceLongitude) {
        // Converted before the bearing so both points are in BD09, the system this method always
        // writes with setPosition.
        Coordinate coord = CoordinateTransform.convert(XMap.CoordinateType.BD09, deviceLatitude, deviceLongitude);
        LatLng from = marker.getPosition();
        // Baidu rotates counter-clockwise, as bearing counts
        marker.setRotate((float) bearing(new double[]{from.latitude, from.longitude},
                new double[]{coord.latitude, coord.longitude}));
        // Set after the rotation, because the rotation reads the old position through getPosition.
        marker.setPosition(new LatLng(coord.latitude, coord.longitude));
    }

    @Override
    public void remove() {
        marker.remove();
    }
}
