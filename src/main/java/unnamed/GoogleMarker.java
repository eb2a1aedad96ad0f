/*
 * Wraps a Google Maps Marker. move converts the device coordinate to GCJ02, turns the marker to
 * face from its old position toward the new one, then places it there. remove takes it off the
 * map.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelveren.map.base.XMap;
import com.pelveren.map.base.XMarker;

/**
 * A marker on the Google map; positions are device coordinates, drawn in GCJ02.
 */
public class GoogleMarker extends XMarker {
    private final Marker marker;

    public GoogleMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void move(double deviceLatitude, double deviceLongitude) {
        Coordinate coord = CoordinateTransform.convert(XMap.CoordinateType.GCJ02, deviceLatitude, deviceLongitude);
        // Read before setPosition, since the heading is taken from this old point.
        LatLng from = marker.getPosition();
        // Google rotates clockwise, bearing counts counter-clockwise
        marker.setRotation((float) -bearing(new double[]{from.latitude, from.longitude},
                new double[]{coord.latitude, coord.longitude}));
        marker.setPosition(new LatLng(coord.latitude, coord.longitude));
    }

    @Override
    public void remove() {
        marker.remove();
    }
}
