package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of a permission request chain; a finished step runs the next one, the last one reports
 * the result.
 */
public abstract class PermissionHandler {
    protected final PermissionRequest request;
    /**
     * Null for the last step of the chain; finish() then reports the result instead of running a
     * next step.
     */
    PermissionHandler next;
    protected final ExplainScope explainScope;

    public PermissionHandler(PermissionRequest request) {
        this.request = request;
        // Built with this step, so the explain and settings callbacks can hand control back to the
        // step that asked.
        this.explainScope = new ExplainScope(request, this);
    }

    public abstract void request();

    public abstract void onExplainReasonResult(List<String> deniedPermissions);

    /**
     * The result callback gets fresh lists, not the live sets. allGranted is true whenever nothing
     * is denied, even when nothing was asked.
     */
    public void finish() {
        if (next != null) {
            next.request();
            return;
        }
        if (request.resultCallback != null) {
            List<String> denied = new ArrayList<>(request.deniedPermissions);
            request.resultCallback.onResult(denied.isEmpty(), new ArrayList<>(request.grantedPermissions), denied);
        }
    }
}
