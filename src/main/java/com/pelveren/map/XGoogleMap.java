/*
 * Wraps a Google Maps MapView behind the XMap interface. The constructor creates the view and asks
 * for the map asynchronously. The GoogleMap arrives later in onMapReady, which stores it, zooms to
 * 16 and only then fires the caller's ready callback. Until then, and again after onDestroy,
 * googleMap is null, so each map operation logs and returns null or does nothing. Positions pass
 * through CoordinateTransform.convert with GCJ02. The lifecycle methods forward to the MapView.
 */
package com.pelveren.map;

import android.content.Context;
import android.view.View;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.base.IXMap;
import com.pelveren.map.base.IXMarker;
import com.pelveren.map.base.Tag;
import com.pelveren.map.base.XMap;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import unnamed.Coordinate;
import unnamed.CoordinateTransform;
import unnamed.GoogleMarker;

/**
 * @hide use {@link com.pelveren.map.XMapView} only
 */
class XGoogleMap extends XMap implements OnMapReadyCallback {
    /**
     * Null until onMapReady delivers it and again after onDestroy; every map operation checks it
     * first.
     */
    private GoogleMap googleMap;
    private MapView mapView;

    XGoogleMap(Context context, IXMap.OnMapReadyCallback callback) {
        super(callback);
        initMapView(context);
    }

    private void initMapView(Context context) {
        mapView = new MapView(context);
        // getMapAsync returns at once and the map arrives later through onMapReady on this object,
        // so the constructor ends with googleMap still null.
        mapView.getMapAsync(this);
    }

    private static Coordinate convertCoordinate(double deviceLatitude, double deviceLongitude) {
        return CoordinateTransform.convert(CoordinateType.GCJ02, deviceLatitude, deviceLongitude);
    }

    public View getMapView() {
        // XMapView.init calls this right after construction, while googleMap is still null, so the
        // error is logged then too; the view is returned either way so it can still be added to
        // the layout.
        if (googleMap != null) {
            return this.mapView;
        } else {
            Logger.t(Tag.TAG).e("Google map may have freed");
            return mapView;
        }
    }

    public void setMapStatus(double deviceLatitude, double deviceLongitude) {
        if (googleMap != null) {
            // No zoom is set here, unlike the Baidu wrapper, so the camera keeps its current zoom
            // (16 from onMapReady unless it was changed) and only moves its centre.
            Coordinate basicCord = CoordinateTransform.convert(CoordinateType.GCJ02, deviceLatitude, deviceLongitude);
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(basicCord.latitude, basicCord.longitude)));
        } else {
            Logger.t(Tag.TAG).e("Google map may have freed");
        }
    }

    @Override
    public IXMarker addMarker(double deviceLatitude, double deviceLongitude, int iconRes) {
        if (googleMap != null) {
            Coordinate basicCord = CoordinateTransform.convert(CoordinateType.GCJ02, deviceLatitude, deviceLongitude);
            MarkerOptions mo = new MarkerOptions().position(new LatLng(basicCord.latitude, basicCord.longitude))
                    .icon(BitmapDescriptorFactory.fromResource(iconRes));
            // The returned Marker is wrapped so callers see only IXMarker; null comes back before
            // the map is ready or after destroy.
            return new GoogleMarker(googleMap.addMarker(mo));
        } else {
            Logger.t(Tag.TAG).e("Google map may have freed");
            return null;
        }
    }

    public void drawPolyline(List<Double> deviceLatitude, List<Double> deviceLongitude, int lineWidth, int lineColor) {
        if (googleMap == null) {    // may have been freed
            Logger.t(Tag.TAG).e("Google map may have freed");
            return;
        }

        if (deviceLatitude != null && deviceLongitude != null) {
            List<LatLng> latLngList = new ArrayList<>();

            // Indexes run only up to the shorter list, so 4 latitudes and 6 longitudes make 4
            // points.
            for (int i = 0, length = Math.min(deviceLatitude.size(), deviceLongitude.size()); i < length; i++) {
                Coordinate basicCord = CoordinateTransform.convert(CoordinateType.GCJ02, deviceLatitude.get(i), deviceLongitude.get(i));
                latLngList.add(new LatLng(basicCord.latitude, basicCord.longitude));
            }

            PolylineOptions polylineOptions = new PolylineOptions()
                    .addAll(latLngList)
                    .width(lineWidth)
                    .color(lineColor);
            googleMap.addPolyline(polylineOptions);
        } else {
            Logger.t(Tag.TAG).e("check your gps data list");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The zoom is set before the callback runs, so a setMapStatus made from inside the
        // callback moves the centre at zoom 16.
        this.googleMap.moveCamera(CameraUpdateFactory.zoomTo(16));

        if (callback != null) {
            callback.onMapReady();
        }
    }

    @Override
    public void onCreate() {
        if (mapView != null) {
            // Passing a null Bundle means no saved map state is restored; the Maps SDK expects the
            // host to forward this and the other lifecycle calls to the view.
            mapView.onCreate(null);
        }
    }

    @Override
    public void onStart() {
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onStop() {
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The map is cleared and dropped before the view is destroyed, and both fields end null so
        // later calls fall into the logging branches.
        if (googleMap != null) {
            googleMap.clear();
            googleMap = null;
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
    }
}
