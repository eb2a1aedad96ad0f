/*
 * Checks DeviceNotificationService's push channel against a CameraStandIn camera, with one test
 * per family. Each test builds the service with Robolectric, passes the protocol type as an intent
 * extra and starts the heartbeat through the binder that onBind returns. The HISNET test follows
 * the camera's request log and the local broadcasts through register, a card event and unregister.
 * The NOVATEK test only checks that destroying the service drops the push connection. stop()
 * disconnects UnifiedLink and stops the camera after either test.
 */
package com.pelveren.android.corebase.unifiedlink.service;

import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelveren.android.corebase.unifiedlink.main.Recorder;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.standin.CameraStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * Hisnet push server, heartbeat and register/unregister of the notification service against the camera
 * stand-in (the Novatek push channel is tried through the preview screen, PreviewNotificationTest).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceNotificationServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Started inside each test because each needs a different family; stop() expects it to be set.
     */
    private CameraStandIn camera;

    @After
    public void stop() {
        UnifiedLink.getInstance().disconnect(context);
        camera.stop();
    }

    /**
     * True if any logged request starts with the prefix, so the text after -ip= is never checked.
     */
    private boolean requested(String prefix) {
        for (String request : camera.requests()) {
            if (request.startsWith(prefix)) return true;
        }
        return false;
    }

    @Test
    public void hisnetRegistersPushesBeatsAndUnregisters() throws Exception {
        camera = CameraStandIn.start(CameraStandIn.Family.HISNET);
        List<Integer> codes = new ArrayList<>();
        // Records the command code of each device-notification broadcast, or -1 when the extra is
        // missing.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                codes.add(intent.getIntExtra(UnifiedLink.Extra.NOTIFICATION_COMMAND, -1));
            }
        }, new IntentFilter(UnifiedLink.Action.DEVICE_NOTIFICATION));
        Intent intent = new Intent(context, DeviceNotificationService.class)
                .putExtra(DeviceNotificationService.EXTRA_PROTOCOL_TYPE, UnifiedLink.ProtocolType.HISTNET);
        DeviceNotificationService service = Robolectric.buildService(DeviceNotificationService.class, intent).create().get();
        DeviceNotificationService.NotificationBinder binder = (DeviceNotificationService.NotificationBinder) service.onBind(intent);

        // Starting the heartbeat must open the push connection and send the register request with
        // value 1.
        binder.startHeartBeat();
        Recorder.waitFor(camera::pushConnected);
        assertTrue(requested("/cgi-bin/hisnet/cmd:1000.cgi?-act=set&&-val=1&-ip="));
        // After the card is removed, the service must broadcast the matching code and then send
        // the 1001 get request.
        camera.removeCard();
        Recorder.waitFor(() -> codes.contains(12));         // CARD_REMOVE
        Recorder.waitFor(() -> requested("/cgi-bin/hisnet/cmd:1001.cgi?-act=get&&-ip="));

        // Stopping the heartbeat must send the same request with value 0 and close the push
        // connection.
        binder.stopHeartBeat();
        Recorder.waitFor(() -> requested("/cgi-bin/hisnet/cmd:1000.cgi?-act=set&&-val=0&-ip="));
        Recorder.waitFor(() -> !camera.pushConnected());
    }

    @Test
    public void destroyClosesTheNovatekPushSocket() throws Exception {
        camera = CameraStandIn.start(CameraStandIn.Family.NOVATEK);
        Intent intent = new Intent(context, DeviceNotificationService.class)
                .putExtra(DeviceNotificationService.EXTRA_PROTOCOL_TYPE, UnifiedLink.ProtocolType.NOVATEK);
        ServiceController<DeviceNotificationService> controller = Robolectric.buildService(DeviceNotificationService.class, intent).create();
        ((DeviceNotificationService.NotificationBinder) controller.get().onBind(intent)).startHeartBeat();
        Recorder.waitFor(camera::pushConnected);

        // destroy() alone, without stopHeartBeat, must close the Novatek push connection.
        controller.destroy();
        Recorder.waitFor(() -> !camera.pushConnected());
    }
}
