/*
 * A splash screen that shows its layout and, 2000 ms after onStart, opens HomeActivity. The timer
 * is created in onStart and cancelled in onStop, and onStop also finishes the activity, so the
 * splash is never shown again on return.
 */
package com.pelveren.lercenker.main.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pelveren.android.common.mvp.AbsPresenter;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseMVPActivity;
import com.pelveren.lercenker.main.contract.EmptyCallbacks;
import com.pelveren.lercenker.main.presenter.DefaultPresenter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Welcome activity.
 */
public class WelcomeActivity extends BaseMVPActivity implements EmptyCallbacks.EmptyViewCallback {

    private Timer splashTimer;
    private TimerTask splashTask;

    @NonNull
    @Override
    protected AbsPresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launch only brought an existing task to the front, the splash closes without
        // showing anything.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected void onStart() {
        super.onStart();
        splashTimer = new Timer();
        splashTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread, not the main thread.
                startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
            }
        };
        splashTimer.schedule(splashTask, 2000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        splashTimer.cancel();
        splashTimer = null;
        splashTask.cancel();
        splashTask = null;
        // Finishing on every stop keeps the splash out of the back stack behind HomeActivity.
        finish();
    }

    @NonNull
    protected DefaultPresenter buildPresenter() {
        return new DefaultPresenter(this);
    }

    @Override
    public void onBackPressed() {

    }

}
