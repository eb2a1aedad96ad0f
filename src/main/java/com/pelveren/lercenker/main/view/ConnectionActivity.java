/*
 * Shows a rotating Wi-Fi image while the presenter connects to the device. Each resume restarts
 * the animation and starts a connection attempt. Success opens PreviewActivity with a forced work
 * mode and closes this page; failure shows a toast and closes it. The page also finishes itself in
 * onStop, so it does not stay in the back stack once hidden.
 */
package com.pelveren.lercenker.main.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.pelveren.android.common.mvp.AbsPresenter;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseMVPActivity;
import com.pelveren.lercenker.main.contract.ConnectionContract;
import com.pelveren.lercenker.main.presenter.ConnectionPresenter;

import unnamed.ToastHelper;

/**
 * MVP 架构的连接设备页面
 */
public class ConnectionActivity extends BaseMVPActivity
        implements ConnectionContract.View {

    private ImageView wifiBgImage;

    @NonNull
    @Override
    protected AbsPresenter createPresenter() {
        return createConnectionPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);

        wifiBgImage = findViewById(R.id.connection_wifi_bg_img);
        Animation rotationAnim = AnimationUtils.loadAnimation(this, R.anim.rotation);
        rotationAnim.setInterpolator(new LinearInterpolator());
        // setAnimation only attaches the animation; it is started in onResume.
        wifiBgImage.setAnimation(rotationAnim);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both the animation and the connect call run on every resume, so a page resumed twice
        // connects twice.
        wifiBgImage.getAnimation().start();

        ((ConnectionPresenter) mPresenter).connect(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        wifiBgImage.getAnimation().cancel();
        wifiBgImage.clearAnimation();

        // Finishing here means that leaving the screen, including while a connection is pending,
        // ends this page.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @NonNull
    protected ConnectionPresenter createConnectionPresenter() {
        return new ConnectionPresenter(this);
    }

    @Override
    public void onComplete() {
        wifiBgImage.getAnimation().cancel();

        // On success the preview page is told to force work mode 1.
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("extra_force_work_mode", true);
        intent.putExtra("extra_target_work_mode", 1);
        startActivity(intent);

        finish();
    }

    @Override
    public void onError(Throwable t) {
        // On failure the animation stops, a toast is shown and the page closes with no retry.
        wifiBgImage.getAnimation().cancel();

        ToastHelper.showToast(getString(R.string.connect_fail));
        finish();
    }
}
