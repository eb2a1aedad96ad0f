/*
 * Holds the state of one permission request and performs the system prompt for each chain step.
 * launch registers a one-shot launcher on the activity's result registry. onResult folds the
 * answer into grantedPermissions and deniedPermissions, then routes the step to a callback or
 * finishes it. Every step that holds this request shares the two sets, so a later answer for the
 * same permission overrides an earlier one.
 */
package unnamed;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One permission request: what is asked, the callbacks, and what the system answered so far.
 * The chain steps ask the system through {@link #requestPermissions} and
 * {@link #requestBackgroundLocation}.
 */
public class PermissionRequest {
    /**
     * Static and atomic, so each launch in the process registers under a key no other launch has
     * used, for example permission_request_1 and then permission_request_2.
     */
    private static final AtomicInteger nextKey = new AtomicInteger();

    public FragmentActivity activity;
    public Fragment fragment;
    public Set<String> permissions;
    public boolean backgroundLocationRequested;
    /**
     * Permissions taken out of the request because this OS level has no separate grant for them.
     */
    public Set<String> permissionsWontRequest;
    public boolean explainReasonBeforeRequest;
    /**
     * LinkedHashSet keeps the order in which answers arrived and drops duplicates; finish hands
     * copies to the result callback.
     */
    public Set<String> grantedPermissions = new LinkedHashSet<>();
    public Set<String> deniedPermissions = new LinkedHashSet<>();

    public ExplainReasonCallback explainReasonCallback;
    public ExplainReasonCallback extendedExplainReasonCallback;
    public ForwardToSettingsCallback forwardToSettingsCallback;
    public ResultCallback resultCallback;

    public PermissionRequest(FragmentActivity activity, Fragment fragment, Set<String> permissions,
                             boolean backgroundLocationRequested, Set<String> permissionsWontRequest) {
        // With a null activity, the fragment's host activity is used; if both are null, the
        // fragment dereference throws.
        this.activity = activity != null ? activity : fragment.requireActivity();
        this.fragment = fragment;
        this.permissions = permissions;
        this.backgroundLocationRequested = backgroundLocationRequested;
        this.permissionsWontRequest = permissionsWontRequest;
    }

    public void requestPermissions(Set<String> permissions, PermissionHandler handler) {
        launch(permissions.toArray(new String[0]), handler);
    }

    public void requestBackgroundLocation(PermissionHandler handler) {
        launch(new String[]{BackgroundLocationHandler.BACKGROUND_LOCATION_PERMISSION}, handler);
    }

    private void launch(String[] asked, PermissionHandler handler) {
        // A one-element array lets the result lambda reach the launcher it is being assigned to,
        // which a plain local variable could not.
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        // Registering directly on the registry, without a lifecycle owner, is allowed at any point
        // in the activity's life, but the registration must then be removed by hand.
        launcher[0] = activity.getActivityResultRegistry().register("permission_request_" + nextKey.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    // Unregistered before the answer is handled, so each launcher serves exactly
                    // one answer and does not stay in the registry.
                    launcher[0].unregister();
                    onResult(result, handler);
                });
        launcher[0].launch(asked);
    }

    /**
     * Sorts the answer: denied ones the user may still be asked about go to the explain callback,
     * the others (never ask again) to the forward-to-settings callback; with nothing to tell, the
     * step is finished.
     */
    private void onResult(Map<String, Boolean> result, PermissionHandler handler) {
        List<String> explain = new ArrayList<>();
        List<String> forward = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            String permission = entry.getKey();
            // Boolean.TRUE.equals treats a missing or null value as a denial.
            if (Boolean.TRUE.equals(entry.getValue())) {
                grantedPermissions.add(permission);
                deniedPermissions.remove(permission);
            } else {
                grantedPermissions.remove(permission);
                deniedPermissions.add(permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    explain.add(permission);
                } else {
                    forward.add(permission);
                }
            }
        }
        // Explain wins over forward. For example, take {CAMERA=false, RECORD_AUDIO=false} where
        // only CAMERA still has a rationale: explain is [CAMERA] and forward is [RECORD_AUDIO],
        // but only onExplainReason fires this round. A null callback falls through to the next
        // branch, and finally to finish.
        if (!explain.isEmpty() && explainReasonCallback != null) {
            explainReasonCallback.onExplainReason(handler.explainScope, explain);
        } else if (!forward.isEmpty() && forwardToSettingsCallback != null) {
            forwardToSettingsCallback.onForwardToSettings(handler.explainScope, forward);
        } else {
            handler.finish();
        }
    }

    public interface ExplainReasonCallback {
        void onExplainReason(ExplainScope scope, List<String> deniedList);
    }

    public interface ForwardToSettingsCallback {
        void onForwardToSettings(ExplainScope scope, List<String> deniedList);
    }

    public interface ResultCallback {
        void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList);
    }
}
