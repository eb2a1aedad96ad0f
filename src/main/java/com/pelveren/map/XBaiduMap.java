/*
 * Wraps a Baidu MapView behind the XMap interface so XMapView can treat it like the Google map.
 * The constructor builds the view and fires the ready callback at once, because the Baidu map
 * object is available synchronously. Each drawing method first checks baiduMap, then runs the
 * device coordinates through CoordinateTransform.convert with BD09 and adds the result to the map
 * as an overlay or camera change. onDestroy nulls all three fields, so later calls take the
 * logging branches instead of touching the destroyed view.
 */
package com.pelveren.map;

import android.content.Context;
import android.view.View;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.base.IXMap;
import com.pelveren.map.base.IXMarker;
import com.pelveren.map.base.Tag;
import com.pelveren.map.base.XMap;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaiduMarker;
import unnamed.Coordinate;
import unnamed.CoordinateTransform;

/**
 * @hide use {@link com.pelveren.map.XMapView} only
 */
class XBaiduMap extends XMap {
    /**
     * Created in initMap and nulled by onDestroy; XMapView.init adds it to its layout right after
     * construction.
     */
    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Keeps zoom 18 from initMap, and each setMapStatus replaces only its target, so every jump
     * lands at that zoom.
     */
    private MapStatus.Builder statusBuilder;

    XBaiduMap(Context context, IXMap.OnMapReadyCallback callback) {
        super(callback);

        initMap(context);
    }

    private void initMap(Context context) {
        mapView = new MapView(context);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mapView.showZoomControls(false);

        statusBuilder = new MapStatus.Builder();
        statusBuilder.zoom(18);

        // The callback runs before the constructor returns, so before XMapView.init has added the
        // view to its layout.
        if (callback != null) {
            callback.onMapReady();
        }
    }

    @Override
    public View getMapView() {
        // Both branches return mapView; after onDestroy it is null, so callers get null and the
        // branches differ only in the log line.
        if (baiduMap != null) {
            return mapView;
        } else {
            Logger.t(Tag.TAG).e("Baidu map may have freed");
            return mapView;
        }
    }

    @Override
    public void setMapStatus(double deviceLatitude, double deviceLongitude) {
        if (baiduMap != null && statusBuilder != null) {
            // CoordinateType resolves to the nested interface inherited from XMap; BD09 is
            // requested here, while XGoogleMap requests GCJ02.
            Coordinate baiduCoord = CoordinateTransform.convert(CoordinateType.BD09, deviceLatitude, deviceLongitude);
            LatLng latLng = new LatLng(baiduCoord.latitude, baiduCoord.longitude);
            statusBuilder.target(latLng);
            // The full status applies the stored zoom and the new target together; the animation
            // that follows goes to the same point, so the camera ends centred on it.
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()));
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
        } else {
            Logger.t(Tag.TAG).e("Baidu map may have freed");
        }
    }

    @Override
    public IXMarker addMarker(double deviceLatitude, double deviceLongitude, int iconRes) {
        if (baiduMap != null) {
            Coordinate baiduCoord = CoordinateTransform.convert(CoordinateType.BD09, deviceLatitude, deviceLongitude);

            LatLng bdLatLng = new LatLng(baiduCoord.latitude, baiduCoord.longitude);
            MarkerOptions options = new MarkerOptions()
                    .position(bdLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(iconRes));
            // addOverlay returns a general overlay, and the cast holds because the options are
            // MarkerOptions; after onDestroy null is returned instead.
            return new BaiduMarker((Marker )baiduMap.addOverlay(options));
        } else {
            Logger.t(Tag.TAG).e("Baidu map may have freed");
            return null;
        }
    }

    @Override
    public void drawPolyline(List<Double> deviceLatitude, List<Double> deviceLongitude, int lineWidth, int lineColor) {
        if (baiduMap == null) {
            Logger.t(Tag.TAG).e("Baidu map may have freed");
            return;
        }

        if (deviceLatitude != null && deviceLongitude != null) {
            List<LatLng> latLngList = new ArrayList<>();

            // Points pair by index and stop at the shorter list: 5 latitudes and 3 longitudes give
            // 3 points, and the extra latitudes are dropped.
            for (int i = 0, length = Math.min(deviceLatitude.size(), deviceLongitude.size()); i < length; i++) {
                Coordinate basicCord = CoordinateTransform.convert(CoordinateType.BD09, deviceLatitude.get(i), deviceLongitude.get(i));
                latLngList.add(new LatLng(basicCord.latitude, basicCord.longitude));
            }

            PolylineOptions ooPolyline = new PolylineOptions()
                    .points(latLngList)
                    .width(lineWidth)
                    .color(lineColor);
            baiduMap.addOverlay(ooPolyline);
        } else {
            Logger.t(Tag.TAG).e("check your gps data list");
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
    public void onDestroy() {
        super.onDestroy();

        if (mapView != null) {
            mapView.onDestroy();
            // Nulling the fields after destroying them sends later calls into their null checks.
            mapView = null;
        }
        if (baiduMap != null) {
            baiduMap.clear();
            baiduMap = null;
        }
        statusBuilder = null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
