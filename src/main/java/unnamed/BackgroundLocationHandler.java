/*
 * Runs the background-location step of a permission request. It only acts when background location
 * was asked for and fine or coarse location is already granted. In that case it explains the
 * permission through a callback or requests it directly; otherwise it finishes the step.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class BackgroundLocationHandler extends PermissionHandler {
    public static final String BACKGROUND_LOCATION_PERMISSION = "android.permission.ACCESS_BACKGROUND_LOCATION";

    public BackgroundLocationHandler(PermissionRequest request) {
        super(request);
    }

    @Override
    public void request() {
        // Background location is only requested once fine or coarse location is granted
        if (request.backgroundLocationRequested) {
            boolean hasFinePermission = PermissionChecker.isGranted(request.activity, "android.permission.ACCESS_FINE_LOCATION");
            boolean hasCoarsePermission = PermissionChecker.isGranted(request.activity, "android.permission.ACCESS_COARSE_LOCATION");
            // Without fine or coarse location, control falls through to finish, so background
            // location is skipped rather than asked for.
            if (hasFinePermission || hasCoarsePermission) {
                if (request.explainReasonCallback != null || request.extendedExplainReasonCallback != null) {
                    List<String> deniedPermissions = new ArrayList<String>();
                    deniedPermissions.add(BACKGROUND_LOCATION_PERMISSION);
                    // When both callbacks are set, the extended one is used.
                    if (request.extendedExplainReasonCallback == null) {
                        request.explainReasonCallback.onExplainReason(explainScope, deniedPermissions);
                    } else {
                        request.extendedExplainReasonCallback.onExplainReason(explainScope, deniedPermissions);
                    }
                } else {
                    // With no callback there is no explanation, so the permission is requested
                    // right away.
                    onExplainReasonResult(null);
                }
                return;
            }
        }
        super.finish();
    }

    @Override
    public void onExplainReasonResult(List<String> deniedPermissions) {
        request.requestBackgroundLocation(this);
    }
}
