/*
 * Base for screens that react to the camera link. In onCreate it registers three receivers: camera
 * notifications and app foreground changes on the local broadcast bus, and connectivity changes on
 * the system bus. onDestroy removes all three. Each receiver turns its broadcast into a call on an
 * empty hook that subclasses override, and orientation changes reach onLandscapeOrientation or
 * onPortraitOrientation the same way. The app-state receiver can be dropped early through
 * unregisterAppStateReceiver, and a flag keeps it from being removed twice.
 */
package com.pelveren.lercenker.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.application.LercenkerApplication;

/**
 * A screen that works with the connected camera: it hears the camera's notifications, follows the
 * Wi-Fi connection and hands orientation changes to its subclass.
 */
public abstract class BaseConnectableActivity extends BaseMVPActivity {

    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is passed when the broadcast carries no command extra.
            onDeviceNotification(intent.getIntExtra(UnifiedLink.Extra.NOTIFICATION_COMMAND, -1));
        }
    };

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's own data is ignored; the state is recomputed from all current
            // networks, so any connected Wi-Fi network counts, not only the one that changed.
            onWifiConnectionChanged(isWifiConnected());
        }
    };

    // Coming back to the foreground, the screen checks that the camera's Wi-Fi is still there.
    private final BroadcastReceiver appStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an extra of true triggers the check; a missing extra reads as false and is
            // ignored.
            if (intent.getBooleanExtra(LercenkerApplication.EXTRA_APP_STATE, false)) {
                onWifiConnectionChanged(isWifiConnected());
            }
        }
    };

    /**
     * Tracks whether appStateReceiver is still registered, so the early unregister and onDestroy
     * do not both remove it.
     */
    private boolean appStateRegistered = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(notificationReceiver, new IntentFilter(UnifiedLink.Action.DEVICE_NOTIFICATION));
        manager.registerReceiver(appStateReceiver, new IntentFilter(LercenkerApplication.ACTION_LIFECYCLE_CHANGED));
        // Set together with the registration so that unregisterAppStateReceiver knows there is
        // something to remove.
        appStateRegistered = true;
        // Registered on the context rather than the local manager, because connectivity changes
        // are system broadcasts.
        registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        // Goes through the flag-checked helper because a subclass may already have unregistered
        // this receiver.
        unregisterAppStateReceiver();
        // Context.unregisterReceiver throws if the receiver is not registered; onCreate always
        // registers it, which keeps the pair balanced.
        unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity handles the change itself, so the new orientation is forwarded to the
        // subclass hooks here.
        applyOrientation(newConfig.orientation);
    }

    /**
     * Stops listening to the application's foreground/background changes.
     */
    public void unregisterAppStateReceiver() {
        if (appStateRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(appStateReceiver);
            appStateRegistered = false;
        }
    }

    /**
     * Lets a subclass apply the layout for the current orientation without waiting for a
     * configuration change, e.g. right after its views are set up.
     */
    protected void applyCurrentOrientation() {
        applyOrientation(getResources().getConfiguration().orientation);
    }

    private void applyOrientation(int orientation) {
        // Any value other than landscape, including undefined, is treated as portrait.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscapeOrientation();
        } else {
            onPortraitOrientation();
        }
    }

    private boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : manager.getAllNetworks()) {
            NetworkInfo info = manager.getNetworkInfo(network);
            // getNetworkInfo may return null for a network that has gone away, hence the check;
            // only a connected Wi-Fi network counts.
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty hooks; subclasses override them to switch layouts.
     */
    public void onLandscapeOrientation() {
    }

    public void onPortraitOrientation() {
    }

    /**
     * A notification code from the camera (CommandConstant.NotificationCode).
     */
    protected void onDeviceNotification(int code) {
    }

    /**
     * Receives the recomputed Wi-Fi state, both from connectivity broadcasts and on each return to
     * the foreground.
     */
    protected void onWifiConnectionChanged(boolean connected) {
    }
}
