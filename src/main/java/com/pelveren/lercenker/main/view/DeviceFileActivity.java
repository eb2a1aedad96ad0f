/*
 * Hosts the device-backed file list and returns to the preview screen when the user leaves.
 * onCreate adds a FileManagerContainerFragment for the device data source, or reuses the one
 * restored in the container. It also reads the work mode to restore from the intent. A Wi-Fi
 * disconnect closes the page. Back first gives the fragment a chance to leave edit mode, and only
 * then opens PreviewActivity with the saved work mode.
 */
package com.pelveren.lercenker.main.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.common.mvp.AbsPresenter;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseConnectableActivity;
import com.pelveren.lercenker.main.contract.EmptyCallbacks;
import com.pelveren.lercenker.main.presenter.DefaultPresenter;

import unnamed.FileBusinessEntity;
import unnamed.ToastHelper;

public class DeviceFileActivity extends BaseConnectableActivity
        implements EmptyCallbacks.EmptyViewCallback {

    /**
     * Work mode passed back to PreviewActivity on back press; it stays 1 when the intent has no
     * such extra.
     */
    private int targetWorkMode = 1;
    private FileManagerContainerFragment fileFragment;

    @NonNull
    @Override
    protected AbsPresenter createPresenter() {
        return createDefaultPresenter();
    }

    @NonNull
    protected DefaultPresenter createDefaultPresenter() {
        return new DefaultPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_file);
        // Source mode 2 marks the file list as device-backed, which sends deletes to the device.
        // A recreated page keeps the fragment the manager restored.
        fileFragment = (FileManagerContainerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fl_device_file_page_container);
        if (fileFragment == null) {
            fileFragment = FileManagerContainerFragment.newInstance(FileBusinessEntity.DataSource.device);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_device_file_page_container, fileFragment)
                    .commit();
        }

        // Called after the fragment setup, so targetWorkMode holds the intent value before any
        // back press.
        readTargetWorkMode();
    }

    private void readTargetWorkMode() {
        // getIntentExtra falls back to 1 when the key is missing, matching the field's default.
        if (getIntent() != null) {
            targetWorkMode = getIntent().getIntExtra(
                    "extra_target_work_mode", 1);
        } else {
            Logger.t("DashcamApp").d("device file activity page get null intent");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onWifiConnectionChanged(boolean isConnected) {
        super.onWifiConnectionChanged(isConnected);

        // Only a loss of connection acts: a toast is shown and the page closes. A reconnect does
        // nothing here.
        if (!isConnected) {
            ToastHelper.showToast(getString(R.string.wifi_disconnected));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 判断是否需要先还原到编辑前的状态
        if (fileFragment.exitEditMode()) {
            return;
        }

        // The preview page is opened explicitly rather than relying on the back stack, with forced
        // mode on and the mode read at creation.
        Intent previewIntent = new Intent(DeviceFileActivity.this, PreviewActivity.class);
        previewIntent.putExtra("extra_force_work_mode", true);
        previewIntent.putExtra("extra_target_work_mode", targetWorkMode);
        startActivity(previewIntent);

        finish();
    }
}
