/*
 * Fragment that hosts an XMapView and exposes it through the IXMap interface. The map view is
 * created in onCreateView, given the ready callback, initialised and registered as an observer of
 * the fragment lifecycle. onDestroy unregisters it and drops both references. The drawing and
 * camera methods forward to the map view and need it to exist.
 */
package com.pelveren.lercenker.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelveren.lercenker.R;
import com.pelveren.map.XMapView;
import com.pelveren.map.base.IXMap;
import com.pelveren.map.base.IXMarker;

import java.util.List;

public class BaiduMapFragment extends Fragment implements IXMap {
    private XMapView mapView;
    private OnMapReadyCallback readyCallback;

    /**
     * The no-argument constructor lets the framework recreate the fragment; an instance made this
     * way has no ready callback.
     */
    public BaiduMapFragment() {
    }

    /**
     * Package-private constructor used to pass in the ready callback directly.
     */
    BaiduMapFragment(OnMapReadyCallback readyCallback) {
        this.readyCallback = readyCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_baidu_map, container, false);
        mapView = v.findViewById(R.id.xmapview_baidu);
        // The callback is set before init, so it is already in place when initialisation runs.
        mapView.setOnMapReadyCallback(readyCallback);
        mapView.init(1);
        // As a lifecycle observer the map view follows the fragment's lifecycle events.
        getLifecycle().addObserver(mapView);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the observer and clearing the fields releases the map view and callback with
        // the fragment.
        getLifecycle().removeObserver(mapView);
        readyCallback = null;
        mapView = null;
    }

    /**
     * 获取地图实例，即相应厂商的地图视图
     *
     * @return 厂商地图实例
     */
    @Override
    public View getMapView() {
        // Returns null after onDestroy or before onCreateView instead of throwing.
        return mapView == null ? null : mapView.getMapView();
    }

    /**
     * 设置地图缩放至点位
     *
     * @param latitude  点位纬度
     * @param longitude 点位经度
     */
    @Override
    public void setMapStatus(double latitude, double longitude) {
        // This method, drawPolyline and addMarker use mapView without a null check, so they must
        // run only between onCreateView and onDestroy.
        mapView.setMapStatus(latitude, longitude);
    }

    /**
     * 绘制轨迹线
     *
     * @param latitudes  纬度数组
     * @param longitudes 经度数组
     * @param width      轨迹线宽度
     * @param color      轨迹线的颜色
     */
    @Override
    public void drawPolyline(List<Double> latitudes, List<Double> longitudes, int width, int color) {
        mapView.drawPolyline(latitudes, longitudes, width, color);
    }

    /**
     * 绘制轨迹标记
     *
     * @param latitude  点位纬度
     * @param longitude 点位经度
     * @param num       选中点编号
     * @return 返回所绘制的 marker
     */
    @Override
    public IXMarker addMarker(double latitude, double longitude, int num) {
        return mapView.addMarker(latitude, longitude, num);
    }
}
