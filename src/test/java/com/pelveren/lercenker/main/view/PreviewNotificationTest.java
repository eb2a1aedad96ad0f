package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.view.View;

import com.pelveren.android.corebase.unifiedlink.main.Recorder;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.standin.CameraStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Camera pushes and the Wi-Fi watch reach the preview screen; leaving it disconnects. */
@RunWith(RobolectricTestRunner.class)
public class PreviewNotificationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CameraStandIn camera;

    @After
    public void stop() {
        UnifiedLink.getInstance().disconnect(context);
        camera.stop();
    }

    @Test
    public void pushesChangeThePreviewWifiLossClosesItAndLeavingDisconnects() throws Exception {
        camera = CameraStandIn.start(CameraStandIn.Family.NOVATEK);
        Recorder<Boolean> connected = new Recorder<>();
        UnifiedLink.getInstance().connect(context, connected);
        connected.await();
        Intent intent = new Intent(context, PreviewActivity.class)
                .putExtra(PreviewActivity.EXTRA_FORCE_WORK_MODE, true).putExtra(PreviewActivity.EXTRA_TARGET_WORK_MODE, 1);
        // setup() drives the activity through create, start and resume, so the page is fully shown
        // before the camera changes.
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        PreviewActivity preview = controller.get();
        View timer = preview.findViewById(R.id.preview_recording_timer);
        Recorder.waitFor(() -> camera.pushConnected() && camera.requests().toString().contains("cmd=3030"));

        // The timer is driven only by camera pushes: recording shows it, and removing the card
        // hides it again.
        camera.setRecording(true);
        Recorder.waitFor(() -> timer.getVisibility() == View.VISIBLE);
        camera.removeCard();
        Recorder.waitFor(() -> timer.getVisibility() == View.GONE);

        // Marks every Wi-Fi network in the shadowed ConnectivityManager as disconnected, then
        // broadcasts CONNECTIVITY_ACTION so the page's watch reads the new state.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : manager.getAllNetworks()) {
            NetworkInfo info = manager.getNetworkInfo(network);
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
            }
        }
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Recorder.waitFor(preview::isFinishing);
        assertEquals(context.getString(R.string.wifi_disconnected), ShadowToast.getTextOfLatestToast());

        // Running the rest of the lifecycle must close the push channel and clear the link's
        // protocol type.
        controller.pause().stop().destroy();
        Recorder.waitFor(() -> !camera.pushConnected());
        assertNull(UnifiedLink.getInstance().protocolType());
    }
}
