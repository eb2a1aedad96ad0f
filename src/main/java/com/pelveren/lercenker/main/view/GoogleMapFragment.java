/*
 * Wraps an XMapView in a fragment and implements IXMap by forwarding each call to that view.
 * onCreateView creates the view, hands it the ready callback, initialises it and adds it as a
 * lifecycle observer. onDestroy removes the observer and drops both references, so the map calls
 * only work in between.
 */
package com.pelveren.lercenker.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelveren.lercenker.R;
import com.pelveren.map.XMapView;
import com.pelveren.map.base.IXMap;
import com.pelveren.map.base.IXMarker;

import java.util.List;

public class GoogleMapFragment extends Fragment implements IXMap {

    private IXMap.OnMapReadyCallback readyCallback;
    private XMapView mapView;

    /**
     * The ready callback is passed to the map view in onCreateView.
     */
    GoogleMapFragment(OnMapReadyCallback callback) {
        readyCallback = callback;
    }

    /**
     * Android recreates fragments through this constructor, so a recreated instance has no ready
     * callback.
     */
    public GoogleMapFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_google_map, container, false);
        mapView = contentView.findViewById(R.id.xmapview_google);
        mapView.setOnMapReadyCallback(readyCallback);
        mapView.init(2);
        getLifecycle().addObserver(mapView);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getLifecycle().removeObserver(mapView);
        readyCallback = null;
        mapView = null;
    }

    @Override
    public View getMapView() {
        return mapView == null ? null : mapView.getMapView();
    }

    @Override
    public void setMapStatus(double lat, double lng) {
        // Needs the view from onCreateView, as drawPolyline and addMarker do. After onDestroy,
        // mapView is null.
        mapView.setMapStatus(lat, lng);
    }

    @Override
    public void drawPolyline(List<Double> latList, List<Double> lngList, int color, int width) {
        mapView.drawPolyline(latList, lngList, color, width);
    }

    @Override
    public IXMarker addMarker(double lat, double lng, int resId) {
        return mapView.addMarker(lat, lng, resId);
    }
}
