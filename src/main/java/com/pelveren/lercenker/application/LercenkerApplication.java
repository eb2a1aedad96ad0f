/*
 * Sets up process-wide services when the app starts and announces foreground and background
 * changes to the rest of the app. onCreate registers this object with the process lifecycle and
 * installs the crash handler. It then initialises logging, preferences, downloads, maps, activity
 * callbacks and toasts. The process lifecycle callbacks onResume and onStop send a local broadcast
 * carrying a boolean state; onStart and onPause only log.
 */
package com.pelveren.lercenker.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelveren.android.base.logger.AndroidLogAdapter;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.download.XDownload;
import com.pelveren.lercenker.common.dialog.LoadingDialogManager;
import com.pelveren.lercenker.common.util.ActivityTracker;
import com.pelveren.lercenker.common.util.UserPreferences;
import com.pelveren.map.base.XMap;

import unnamed.ToastHelper;
import unnamed.DefaultToastStyle;

/**
 * Lercenker application
 */
public class LercenkerApplication extends Application implements DefaultLifecycleObserver {

    /**
     * Local broadcast action sent on process resume and stop; receivers read EXTRA_APP_STATE, true
     * for resume and false for stop.
     */
    public static final String ACTION_LIFECYCLE_CHANGED = "application_lifecycle_changed";
    public static final String EXTRA_APP_STATE = "extra_app_state";

    /**
     * The app language is applied to activities on create, start and stop; resume, pause, save
     * and destroy are ignored.
     */
    private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            ActivityTracker.getInstance().applyLanguage(activity);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            ActivityTracker.getInstance().applyLanguage(activity);
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            ActivityTracker.getInstance().applyLanguage(activity);
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // ProcessLifecycleOwner reports on the app as a whole, not on a single activity, so the
        // onResume and onStop below fire on foreground and background transitions.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Installed before the remaining initialisation, so an exception thrown by any later step
        // is written to a crash file.
        CrashHandler.getInstance().install();

        // All messages go out under one fixed tag, filtered through isLoggable.
        Logger.addLogAdapter(AndroidLogAdapter.newBuilder()
                .tag("Vistacam")
                .loggable((level, message) -> isLoggable(level, message))
                .build());

        UserPreferences.getInstance().init(this);

        XDownload.getInstance().init(this, 15, 3, ".tmp");

        XMap.initialize(this);

        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        // LoadingDialogManager receives the same per-activity callbacks, dispatched after the
        // language callbacks registered just above.
        registerActivityLifecycleCallbacks(LoadingDialogManager.getInstance());

        // The toast helper must be initialised before a style is set or it is configured.
        ToastHelper.init(this);
        ToastHelper.setStyle(new DefaultToastStyle());
        ToastHelper.configure(Gravity.BOTTOM, 0, 200);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        Logger.t("Vistacam").i("on application start");
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        Logger.t("Vistacam").i("on application resume");

        Intent intent = new Intent(ACTION_LIFECYCLE_CHANGED);
        intent.putExtra(EXTRA_APP_STATE, true);
        // Delivered only within this process through LocalBroadcastManager; true marks the app as
        // visible again.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        Logger.t("Vistacam").i("on application pause");
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        Logger.t("Vistacam").i("on application stop");

        // false marks that no activity of the app is visible; ProcessLifecycleOwner dispatches
        // this stop with a short delay after the last activity stops.
        Intent intent = new Intent(ACTION_LIFECYCLE_CHANGED);
        intent.putExtra(EXTRA_APP_STATE, false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Returning true lets every level and message through the log adapter.
     */
    private static boolean isLoggable(int level, String message) {
        return true;
    }
}
