/*
 * Keeps at most one progress dialog per activity in a map and acts on the dialog of the most
 * recently resumed activity, which onActivityResumed records through a weak reference. Because
 * current starts empty, showCurrent does nothing until this instance is registered for lifecycle
 * callbacks and an activity has resumed. Show, hide and clear all go through runOnMain, so a
 * request from another thread is posted rather than run in place.
 */
package com.pelveren.lercenker.common.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import unnamed.Dispatcher;

/**
 * One loading (progress) dialog per activity, shown on and hidden from the activity in the
 * foreground. It learns the foreground activity as a registered activity lifecycle callback.
 */
public final class LoadingDialogManager implements Application.ActivityLifecycleCallbacks {
    private static final LoadingDialogManager instance = new LoadingDialogManager();
    /**
     * Holds strong references to activities until onActivityDestroyed or clearAll removes their
     * entries.
     */
    private final Map<Activity, Dialog> dialogs = new HashMap<>();
    private WeakReference<Activity> current = new WeakReference<>(null);

    private LoadingDialogManager() {
    }

    public static LoadingDialogManager getInstance() {
        return instance;
    }

    public void showCurrent() {
        runOnMain(() -> {
            Activity activity = current.get();
            // Skips an activity that is gone or finishing, because its window is going away.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Dialog dialog = dialogs.get(activity);
            if (dialog == null) {
                dialog = new AlertDialog.Builder(activity).setView(new ProgressBar(activity)).create();
                dialog.setCanceledOnTouchOutside(false);
                dialogs.put(activity, dialog);
            }
            // The isShowing check makes repeated showCurrent calls harmless.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        });
    }

    public void hideCurrent() {
        runOnMain(() -> {
            // With no current activity the key is null, HashMap returns null for it, and nothing
            // happens.
            Dialog dialog = dialogs.get(current.get());
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    public void clearAll() {
        runOnMain(() -> {
            for (Dialog dialog : dialogs.values()) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialogs.clear();
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            Dispatcher.post(runnable);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Pausing does not clear this, so current stays on the last resumed activity until another
        // one resumes.
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Removing the entry also drops the map's reference to the destroyed activity.
        Dialog dialog = dialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
}
