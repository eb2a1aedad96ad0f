/*
 * Drives ConnectionActivity under Robolectric against a camera from CameraStandIn, covering the
 * path where the connection succeeds and the path where it fails. On success, the process is bound
 * to a Wi-Fi network and the activity finishes after starting PreviewActivity with work mode 1
 * forced. On failure, the activity finishes with the connect_fail toast and starts nothing. The
 * connection completes off the main thread and posts its results back, so waitUntil sleeps and
 * drains the main looper between checks. tearDown disconnects the shared UnifiedLink singleton and
 * stops any camera, so every test starts unconnected.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.standin.CameraStandIn;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in a run that never starts a camera, which is why tearDown checks it before
     * stopping.
     */
    private CameraStandIn camera;

    @After
    public void tearDown() {
        // UnifiedLink is a process-wide singleton, so a connection left open here would carry into
        // the next test.
        UnifiedLink.getInstance().disconnect(app);
        if (camera != null) {
            camera.stop();
        }
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 300 times at 50 ms, about 15 s in all, and idles the main looper on each
        // round so that posted callbacks such as finish() and the toast can run.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the deadline passes and the condition still does not hold.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void connectsOverWifiAndOpensThePreview() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        camera = CameraStandIn.start(CameraStandIn.Family.NOVATEK);
        // setup() drives create, start and resume; the assertions right after show the connect
        // animation has already begun by the time it returns.
        ActivityController<ConnectionActivity> controller = Robolectric.buildActivity(ConnectionActivity.class).setup();
        ConnectionActivity activity = controller.get();
        assertTrue(activity.findViewById(R.id.connection_wifi_bg_img).getAnimation().hasStarted());
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The process must be bound to a network, and that network must report the Wi-Fi type.
        assertEquals(ConnectivityManager.TYPE_WIFI, manager.getNetworkInfo(manager.getBoundNetworkForProcess()).getType());

        // The activity finishing marks the end of the connect attempt, whether it worked or not.
        waitUntil(activity::isFinishing);
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("extra_force_work_mode", false));
        assertEquals(1, preview.getIntExtra("extra_target_work_mode", 0));
        assertEquals(UnifiedLink.ProtocolType.NOVATEK, UnifiedLink.getInstance().protocolType());
        // a frame drawn after the connect ended, then the stop that the finish brings
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        controller.pause().stop();
    }

    @Test
    public void withNoCameraOrAHisnetCameraItToastsAndCloses() throws Exception {
        // no camera: the camera addresses lead to a loopback port where nothing listens
        int closed;
        // Port 0 lets the system pick a free port; closing the socket right away leaves a port on
        // which connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Every socket connection then goes through a SOCKS proxy on that dead port, so no
        // connection to a camera address can succeed.
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", String.valueOf(closed));
        failsToConnect();

        // a Hisnet camera answers, but the device check (CryptUtil stand-in) refuses it
        camera = CameraStandIn.start(CameraStandIn.Family.HISNET);
        failsToConnect();
        // The whole request log doubles as the assertion message, so a failure shows what the
        // camera actually received.
        assertTrue(camera.requests().toString(), camera.requests().toString().contains("1214"));
    }

    private void failsToConnect() throws InterruptedException {
        // Clears earlier toasts so that a toast from the previous attempt cannot pass the check
        // below.
        ShadowToast.reset();
        ConnectionActivity activity = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        waitUntil(activity::isFinishing);
        assertEquals(app.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast());
        // A null intent means the failed connect started no activity, and in particular no
        // preview.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
