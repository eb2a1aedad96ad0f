/*
 * Robolectric tests that drive the permission engine end to end. Each test starts a request,
 * answers the system dialog through the activity shadow, and records every callback as a string in
 * calls, compared in order. They cover a fresh grant, an already-granted request, and a denial
 * routed to settings or to explain depending on the rationale flag. They also cover the extended
 * explain callback, both before requesting and for background location.
 */
package com.pelveren.android.base.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.PermissionRequest;
import unnamed.PermissionRequestChain;
import unnamed.BackgroundLocationHandler;
import unnamed.NormalPermissionHandler;

@RunWith(RobolectricTestRunner.class)
public class XPermissionTest {
    /**
     * Each callback appends one line, for example "result true 2 []" for all granted, two granted
     * permissions and an empty denied list. So the order and number of callbacks are asserted
     * together.
     */
    private final List<String> calls = new ArrayList<>();
    private FragmentActivity activity;

    private final RequestCallback callback = new RequestCallback() {
        @Override
        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
            calls.add("result " + allGranted + " " + grantedList.size() + " " + deniedList);
        }

        @Override
        public void onExplainReason(List<String> permissions) {
            calls.add("explain " + permissions);
        }

        @Override
        public void onForwardToSettings(List<String> permissions) {
            calls.add("settings " + permissions);
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume before it is used.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Answers the system dialog the engine opened: the first permission as given, the rest granted. */
    private void answer(int first) {
        // Runs pending main-thread work first, so the engine's request has been made before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // For two asked permissions and first = PERMISSION_DENIED, results becomes {DENIED,
            // GRANTED}.
            results[i] = i == 0 ? first : PackageManager.PERMISSION_GRANTED;
        }
        // Reusing the shadow's request code routes the answer back to the launcher that asked.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // Idled again so callbacks posted while handling the result run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedRequestReportsAllGranted() {
        XPermission.requestPermission(activity, callback, ManifestPermission.Group.STORAGE);
        // Granted on the application shadow so that the second request below finds both
        // permissions already granted.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(ManifestPermission.Group.STORAGE);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("result true 2 []"), calls);

        // already granted: no system dialog, the result comes at once
        calls.clear();
        XPermission.requestPermission(activity, callback, ManifestPermission.Group.STORAGE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("result true 2 []"), calls);
    }

    @Test
    public void deniedRequestIsExplainedOrSentToSettings() {
        String fine = ManifestPermission.Group.LOCATION[0];
        XPermission.requestPermission(activity, callback, fine);
        answer(PackageManager.PERMISSION_DENIED);
        // No rationale flag is set, so the denial counts as never-ask-again and must reach
        // onForwardToSettings only.
        assertEquals(Arrays.asList("settings [" + fine + "]"), calls);

        // a new screen (one system dialog per screen at a time), the user may still be asked
        calls.clear();
        setUp();
        // With the rationale flag on, the same denial must go to onExplainReason instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(fine, true);
        XPermission.requestPermission(activity, callback, fine);
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList("explain [" + fine + "]"), calls);
    }

    /** Runs the engine's chain on a request whose only explain callback is the extended one. */
    private void requestExplainingWithExtended(String... permissions) {
        PermissionRequest request = new PermissionCollection(activity).permissions(permissions);
        // Explaining before the request means the callback fires without any system dialog, so no
        // answer() call is needed here.
        request.explainReasonBeforeRequest = true;
        request.extendedExplainReasonCallback = (scope, denied) -> calls.add("explain " + denied);
        PermissionRequestChain chain = new PermissionRequestChain();
        chain.addHandler(new NormalPermissionHandler(request));
        // Added after the normal step, so background location is handled only once the normal step
        // finishes.
        chain.addHandler(new BackgroundLocationHandler(request));
        chain.head.request();
    }

    @Test
    public void extendedExplainCallbackIsAskedBeforeRequestAndForBackgroundLocation() {
        String fine = ManifestPermission.Group.LOCATION[0];
        requestExplainingWithExtended(fine);
        assertEquals(Arrays.asList("explain [" + fine + "]"), calls);

        // foreground location granted: background location is explained next
        calls.clear();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(fine);
        // The assertion requires that, with fine location already granted, the only explain call
        // is for background location.
        requestExplainingWithExtended(fine, BackgroundLocationHandler.BACKGROUND_LOCATION_PERMISSION);
        assertEquals(Arrays.asList("explain [" + BackgroundLocationHandler.BACKGROUND_LOCATION_PERMISSION + "]"), calls);
    }
}
