/*
 * Runs the ordinary permission step. It splits the requested permissions into already granted and
 * still missing, and finishes at once if none are missing. Otherwise it first explains the missing
 * ones through a callback, or requests them directly.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class NormalPermissionHandler extends PermissionHandler {

    public NormalPermissionHandler(PermissionRequest request) {
        super(request);
    }

    @Override
    public void request() {
        List<String> newPermissions = new ArrayList<String>();
        for (final String permission : request.permissions) {
            // 1) Filter permissions that have been granted
            if (PermissionChecker.isGranted(request.activity, permission)) {
                request.grantedPermissions.add(permission);
            } else {
                // 2) Collect permissions that are not granted yet
                newPermissions.add(permission);
            }
        }

        // Every permission is already granted, so there is nothing to ask and the step ends.
        if (newPermissions.isEmpty()) {
            super.finish();
            return;
        }

        // 3) Explain the reason once before requesting, if a callback is set
        if (request.explainReasonBeforeRequest && (request.explainReasonCallback != null || request.extendedExplainReasonCallback != null)) {
            // Cleared before the callback runs, so any later run of request skips this branch.
            request.explainReasonBeforeRequest = false;
            request.deniedPermissions.addAll(newPermissions);
            if (request.extendedExplainReasonCallback == null) {
                request.explainReasonCallback.onExplainReason(explainScope, newPermissions);
            } else {
                request.extendedExplainReasonCallback.onExplainReason(explainScope, newPermissions);
            }
        } else {
            // Asks for the full original list, already granted ones included, not just
            // newPermissions.
            request.requestPermissions(request.permissions, this);
        }
    }

    @Override
    public void onExplainReasonResult(List<String> rationalePermissions) {
        // The set drops duplicates: granted {A} plus rationale [A, B] requests {A, B}.
        Set<String> needRequestPermissions = new HashSet<String>(request.grantedPermissions);
        needRequestPermissions.addAll(rationalePermissions);
        request.requestPermissions(needRequestPermissions, this);
    }
}
