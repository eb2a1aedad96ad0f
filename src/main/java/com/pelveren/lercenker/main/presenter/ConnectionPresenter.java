/*
 * Starts the device connection for the connection screen and reports its outcome to the view.
 * Before asking the shared UnifiedLink instance to connect, `connect` binds the app process to the
 * first Wi-Fi network it finds, so later sockets use that network. Errors are logged and passed to
 * the view; completion is passed on unchanged. The subscription is tied to the presenter's
 * lifecycle through `bindToLifecycle`.
 */
package com.pelveren.lercenker.main.presenter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.common.util.CallbackObserver;
import com.pelveren.lercenker.main.contract.ConnectionContract;

public class ConnectionPresenter extends DisposablePresenter<ConnectionContract.View>
        implements ConnectionContract.Presenter {

    public ConnectionPresenter(ConnectionContract.View view) {
        super(view);
    }

    @Override
    public void connect(Context context) {
        // Binding runs first and synchronously, so the connection attempt opened next already uses
        // the Wi-Fi network. If no Wi-Fi network exists, nothing is bound and the connection still
        // goes ahead.
        bindWifiNetwork(context);
        UnifiedLink.getInstance().connect(context, new CallbackObserver() {
            @Override
            public void onNext(Object o) {
                // Each emitted value is cast to Boolean, so a non-Boolean emission throws
                // ClassCastException here.
                onResult((Boolean) o);
            }

            @Override
            public void onError(Throwable e) {
                Logger.t("DashcamApp").e(e, "connection catch an exception");
                getView().onError(e);
            }

            @Override
            public void onComplete() {
                getView().onComplete();
            }

            public void onResult(Boolean aBoolean) {
            }
        }.subscribe(bindToLifecycle()));
    }

    /**
     * 将应用进程的默认网络绑定至 wifi 所在网络。
     *
     * @param context 当前应用持有的上下文。
     */
    private void bindWifiNetwork(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The loop walks every network the system knows and skips any whose info is null or whose
        // type is not Wi-Fi.
        for (Network network : manager.getAllNetworks()) {
            NetworkInfo networkInfo = manager.getNetworkInfo(network);
            if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                continue;
            }

            boolean processBinding;
            // From API 23 the process is bound with bindProcessToNetwork; older releases use the
            // static setProcessDefaultNetwork call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                processBinding = manager.bindProcessToNetwork(network);
            } else {
                // noinspection deprecation
                processBinding = ConnectivityManager.setProcessDefaultNetwork(network);
            }

            Logger.t("DashcamApp").i("setProcessNetwork: %s", processBinding);
            // Only the first Wi-Fi network is bound, even if several are present.
            break;
        }
    }

}
