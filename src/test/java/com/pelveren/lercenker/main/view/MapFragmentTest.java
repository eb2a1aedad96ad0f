/*
 * Robolectric tests add each map fragment to a bare FragmentActivity and check its ready callback,
 * camera position, polyline, marker and teardown. The Baidu fragment gets a working map; it
 * converts points inside China before drawing them, while points outside keep their values. The
 * Google fragment, with no Play services present, never gets a map, and its calls draw nothing.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.pelveren.map.base.IXMarker;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    // Beijing (inside China's border) and Paris (outside it), as a device reports them
    private static final double IN_LAT = 39.9087, IN_LNG = 116.3975;
    private static final double OUT_LAT = 48.8566, OUT_LNG = 2.3522;

    /**
     * A counter that the fragments' ready callback increments; JUnit makes a new instance per
     * test, so it starts at 0 each time.
     */
    private final int[] ready = new int[1];
    /**
     * Built, created and resumed once per test instance, before any fragment is shown.
     */
    private final ActivityController<FragmentActivity> host =
            Robolectric.buildActivity(FragmentActivity.class).setup();

    private void show(Fragment fragment) {
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void baiduMapBecomesReadyAndDrawsConvertedCoordinates() {
        BaiduMapFragment fragment = new BaiduMapFragment(() -> ready[0]++);
        show(fragment);
        // Exactly one ready call.
        assertEquals(1, ready[0]);
        BaiduMap map = ((MapView) fragment.getMapView()).getMap();

        fragment.setMapStatus(IN_LAT, IN_LNG);
        LatLng centre = map.getMapStatus().target;
        assertEquals(18f, map.getMapStatus().zoom, 0f);
        // BD09 lies some hundred metres north-east of WGS84 in Beijing
        assertTrue(centre.latitude - IN_LAT > 0.005 && centre.latitude - IN_LAT < 0.01);
        assertTrue(centre.longitude - IN_LNG > 0.01 && centre.longitude - IN_LNG < 0.02);

        // Three latitudes against two longitudes give two points, so the extra latitude is
        // dropped. The first point is converted like the centre; the Paris point is kept as given.
        fragment.drawPolyline(Arrays.asList(IN_LAT, OUT_LAT, 0.0), Arrays.asList(IN_LNG, OUT_LNG), 6, 0xffff0000);
        Polyline line = (Polyline) map.getOverlays().get(0);
        assertEquals(2, line.getPoints().size());
        assertEquals(centre.latitude, line.getPoints().get(0).latitude, 1e-9);
        assertEquals(OUT_LAT, line.getPoints().get(1).latitude, 0);
        assertEquals(OUT_LNG, line.getPoints().get(1).longitude, 0);
        assertEquals(6, line.getWidth());
        assertEquals(0xffff0000, line.getColor());

        IXMarker marker = fragment.addMarker(IN_LAT, IN_LNG, android.R.drawable.ic_menu_mylocation);
        Marker added = (Marker) map.getOverlays().get(1);
        // Added inside China, the marker sits at the converted position.
        assertEquals(centre.longitude, added.getPosition().longitude, 1e-9);
        marker.move(OUT_LAT, OUT_LNG);
        assertEquals(OUT_LAT, added.getPosition().latitude, 0);
        assertEquals(OUT_LNG, added.getPosition().longitude, 0);
        // heading north-west from Beijing to Paris: turned counter-clockwise, less than a quarter
        assertTrue(added.getRotate() > 0 && added.getRotate() < 90);
        marker.remove();
        // Removing the marker leaves only the polyline.
        assertEquals(Arrays.asList(line), map.getOverlays());

        // the host's end destroys the map with its overlays
        host.pause().stop().destroy();
        assertTrue(map.getOverlays().isEmpty());
    }

    @Test
    public void googleMapNeverBecomesReadyWithoutPlayServices() {
        GoogleMapFragment fragment = new GoogleMapFragment(() -> ready[0]++);
        show(fragment);
        // Play services' map view finds no Play services and shows why in place of the map
        ViewGroup mapView = (ViewGroup) fragment.getMapView();
        TextView message = (TextView) ((ViewGroup) mapView.getChildAt(0)).getChildAt(0);
        assertTrue(message.getText().toString().contains("Google Play"));

        fragment.setMapStatus(IN_LAT, IN_LNG);
        fragment.drawPolyline(Arrays.asList(IN_LAT), Arrays.asList(IN_LNG), 0xffff0000, 6);
        // With no map, addMarker returns null instead of a marker.
        assertNull(fragment.addMarker(IN_LAT, IN_LNG, android.R.drawable.ic_menu_mylocation));
        // no map came, so nothing was drawn or added, and the end of the host is quiet
        host.pause().stop().destroy();
        // The ready callback was never called, not even during teardown.
        assertEquals(0, ready[0]);
    }
}
