package com.pelveren.lercenker.common.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a click coming too soon after the one before.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    private long lastClick;

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // A lastClick of 0 means no click yet. Example: after a click at 1000 ms, one at 1400 ms
        // is dropped. A dropped click does not move lastClick, so a click at 1600 ms passes. One
        // instance shared by several views throttles them together.
        if (lastClick != 0 && now - lastClick < MIN_INTERVAL) {
            return;
        }
        lastClick = now;
        onSafeClick(view);
    }

    protected abstract void onSafeClick(View view);
}
