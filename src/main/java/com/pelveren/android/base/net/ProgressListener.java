package com.pelveren.android.base.net;

/**
 * Progress of a {@link Download}, called on the OkHttp thread.
 */
public interface ProgressListener {
    void onStart();

    /**
     * This runs on the OkHttp thread, so post to the main thread before touching views.
     */
    void onProgress(long bytesWritten, long contentLength, boolean done);

    void onError(Throwable throwable);
}
