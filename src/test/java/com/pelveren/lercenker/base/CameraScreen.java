/*
 * A concrete BaseConnectableActivity for tests that adds one text to calls for each Wi-Fi change
 * and orientation callback, so a test can compare the exact sequence; it uses a DefaultPresenter.
 */
package com.pelveren.lercenker.base;

import androidx.annotation.NonNull;

import com.pelveren.android.common.mvp.AbsPresenter;
import com.pelveren.lercenker.main.contract.EmptyCallbacks;
import com.pelveren.lercenker.main.presenter.DefaultPresenter;

import java.util.ArrayList;
import java.util.List;

/** A minimal camera screen for tests: records what the base hands it. */
public class CameraScreen extends BaseConnectableActivity implements EmptyCallbacks.EmptyViewCallback {
    public final List<String> calls = new ArrayList<>();

    @NonNull
    @Override
    protected AbsPresenter createPresenter() {
        return new DefaultPresenter(this);
    }

    @Override
    protected void onWifiConnectionChanged(boolean connected) {
        // The base handling runs first, then the call is recorded.
        super.onWifiConnectionChanged(connected);
        calls.add("wifi " + connected);
    }

    @Override
    public void onLandscapeOrientation() {
        calls.add("landscape");
    }

    @Override
    public void onPortraitOrientation() {
        calls.add("portrait");
    }
}
