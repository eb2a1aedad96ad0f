/*
 * Tests BaseConnectableActivity through CameraScreen, which records the callbacks it receives in
 * calls. One test marks Wi-Fi as connected through Robolectric's network shadows, sends the app's
 * foreground broadcast and expects one Wi-Fi recheck, then expects none after the app-state
 * receiver is unregistered. The other builds the screen under the land qualifier and expects
 * applyCurrentOrientation to call the landscape callback.
 */
package com.pelveren.lercenker.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelveren.lercenker.application.LercenkerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseConnectableActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Changes every Wi-Fi network the connectivity manager lists, sends the connectivity broadcast
     * and drains the main looper so receivers have run before it returns.
     */
    private void setWifi(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : manager.getAllNetworks()) {
            NetworkInfo info = manager.getNetworkInfo(network);
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                shadowOf(info).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            }
        }
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backInForegroundRechecksWifiUntilTheAppStateReceiverIsStopped() {
        ActivityController<CameraScreen> controller = Robolectric.buildActivity(CameraScreen.class).setup();
        CameraScreen screen = controller.get();
        Intent foreground = new Intent(LercenkerApplication.ACTION_LIFECYCLE_CHANGED).putExtra(LercenkerApplication.EXTRA_APP_STATE, true);
        setWifi(true);
        // Clears whatever setup and the Wi-Fi broadcast recorded, so only the foreground
        // broadcast's effect is counted.
        screen.calls.clear();
        LocalBroadcastManager.getInstance(context).sendBroadcast(foreground);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("wifi true"), screen.calls);
        screen.unregisterAppStateReceiver();
        LocalBroadcastManager.getInstance(context).sendBroadcast(foreground);
        shadowOf(Looper.getMainLooper()).idle();
        // Still one entry, because the second broadcast reached no receiver.
        assertEquals(1, screen.calls.size());
        controller.pause().stop().destroy();
    }

    @Test
    public void dispatchesTheCurrentOrientation() {
        // Set before the activity is built so that it starts in a landscape configuration.
        RuntimeEnvironment.setQualifiers("land");
        CameraScreen screen = Robolectric.buildActivity(CameraScreen.class).setup().get();
        screen.calls.clear();
        screen.applyCurrentOrientation();
        assertEquals(Arrays.asList("landscape"), screen.calls);
    }
}
