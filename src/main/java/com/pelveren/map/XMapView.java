package com.pelveren.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.base.IXMap;
import com.pelveren.map.base.IXMapLifecycle;
import com.pelveren.map.base.IXMarker;
import com.pelveren.map.base.Tag;
import com.pelveren.map.base.XMap;

import java.util.List;

/**
 * Map view of support Baidu and Google. Calling {@link #init(int)} and
 * {@link #onCreate()} respectively in order to make the map work well.
 *
 */
public class XMapView extends RelativeLayout implements IXMap, IXMapLifecycle {
    /**
     * Stays null until init, so every forwarding method below is a no-op before init and after
     * destroy.
     */
    private XMap map = null;
    private IXMap.OnMapReadyCallback callback;

    public XMapView(Context context) {
        super(context);
    }

    public XMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be set before init, because init hands the current callback to the map it builds.
     */
    public void setOnMapReadyCallback(IXMap.OnMapReadyCallback callback) {
        this.callback = callback;
    }

    /**
     * Calling this method first thing after constructing XMapView.
     * The XMapView operates correctly only after this inited.
     *
     * @param mapType The map to init.
     */
    public void init(int mapType) {
        // Only Baidu and Google are built here; map is left null for any other type.
        if (mapType == XMap.MapType.BDMAP) {
            map = new XBaiduMap(getContext(), callback);
        } else if (mapType == XMap.MapType.GOOGLEMAP) {
            map = new XGoogleMap(getContext(), callback);
        }

        // The map view fills this layout; init is meant to run once, since a second call adds
        // another view.
        addView(map.getMapView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public View getMapView() {
        if (map == null) {
            Logger.t(Tag.TAG).e("initialize first");
            return null;
        }
        return map.getMapView();
    }

    /**
     * Makes the map 'focus' on the place.
     *
     * @param deviceLatitude The latitude which the {@link XMap} uses to accept.
     * @param deviceLongitude The longitude which the {@link XMap} uses to accept.
     */
    public void setMapStatus(double deviceLatitude, double deviceLongitude) {
        // Calls made before init or after destroy are silently dropped.
        if (map != null) {
            map.setMapStatus(deviceLatitude, deviceLongitude);
        }
    }

    /**
     * Adds marker to the {@link XMap}.
     *
     * @param deviceLatitude  The latitude which the {@link XMap} uses to accept.
     * @param deviceLongitude The longitude which the {@link XMap} uses to accept.
     * @param iconRes         The drawable resource id to be drawn on the marker.
     * @return The {@link IXMarker} instance added on the {@link XMap},
     * {@code null} if the map is not existed.
     */
    public IXMarker addMarker(double deviceLatitude, double deviceLongitude, int iconRes) {
        // Null here means init has not run or the view was destroyed.
        if (map == null) {
            return null;
        }

        return map.addMarker(deviceLatitude, deviceLongitude, iconRes);
    }

    /**
     * Draws lines on the {@link XMap}.
     *
     * @param deviceLatitude  The list of latitude which the {@link XMap} uses to accept.
     * @param deviceLongitude The list of longitude which the {@link XMap} uses to accept.
     * @param lineWidth       The width in {@code int} of the drawing line.
     * @param lineColor       The color of the drawing line.
     */
    public void drawPolyline(List<Double> deviceLatitude, List<Double> deviceLongitude,
                             int lineWidth, int lineColor) {
        if (map != null) {
            map.drawPolyline(deviceLatitude, deviceLongitude, lineWidth, lineColor);
        }
    }

    // IXMapLifecycle

    @Override
    public void onCreate() {
        if (map != null) {
            map.onCreate();
        }
    }

    @Override
    public void onStart() {
        if (map != null) {
            map.onStart();
        }
    }

    @Override
    public void onResume() {
        if (map != null) {
            map.onResume();
        }
    }

    @Override
    public void onPause() {
        if (map != null) {
            map.onPause();
        }
    }

    @Override
    public void onStop() {
        if (map != null) {
            map.onStop();
        }
    }

    @Override
    public void onDestroy() {
        // The map is released and nulled so the lifecycle calls that follow do nothing.
        if (map != null) {
            map.onDestroy();
            map = null;
        }
        // The callback is dropped so the owner is no longer held after destroy.
        this.callback = null;
    }
}
