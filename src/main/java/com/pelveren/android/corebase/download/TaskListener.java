package com.pelveren.android.corebase.download;

/**
 * Events of a {@link Task}, delivered on the main thread.
 */
public interface TaskListener {
    void onStart();

    /**
     * This is delivered on the main thread, so views may be updated here directly.
     */
    void onProgress(long current, long total);

    void onPause();

    void onSuccess();

    void onCancel();

    void onFailure(Throwable throwable);
}
