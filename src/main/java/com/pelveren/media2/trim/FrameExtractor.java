package com.pelveren.media2.trim;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.IOException;

import com.pelveren.lercenker.common.util.FileUtils;

import unnamed.BackgroundTasks;

/**
 * Pulls frames from a video file on a background task, one per second, and delivers each scaled
 * bitmap to a listener. Only one extraction runs at a time per instance.
 */
public class FrameExtractor {
    public interface FrameListener {
        void onAvailable(Bitmap bitmap);
    }

    private volatile MediaMetadataRetriever retriever = null;
    private volatile boolean running = false;
    private static final String TAG = "FrameExtractor";

    public FrameExtractor() {
        if (!isSupported()) {
            return;
        }

    }

    public void getFrame(String path, final FrameListener listener) {
        if (!isSupported() || !FileUtils.isExistingFile(path) || null == listener) {
            return;
        }

        // A second call while an extraction is still running is dropped silently, not queued.
        if (running) {
            return;
        }

        running = true;

        retriever = new MediaMetadataRetriever();
        // A file that is not a readable video throws here; it is handled as a missing duration.
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException e) {
            release(retriever);
            retriever = null;
            running = false;
            return;
        }

        final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Without a duration the frame count can't be known, so the retriever is released here and
        // the running flag cleared so a later call can try again.
        if (TextUtils.isEmpty(duration)) {
            release(retriever);
            retriever = null;
            running = false;
            return;
        }

        // The task keeps its own retriever: after cancel() it stops at the next frame and leaves
        // the retriever and flag of a later call alone.
        final MediaMetadataRetriever taskRetriever = retriever;
        BackgroundTasks.submit(new BackgroundTasks.Task(TAG, "") {
            @Override
            public void run() {
                try {
                    // Duration is in milliseconds. A 3500 ms clip gives frames at 0, 1000, 2000 and
                    // 3000 ms, which is four frames.
                    long dur = Long.parseLong(duration);

                    // one frame per second, retriever time is in microseconds
                    final long step = 1000;
                    for (long time = 0; time < dur && retriever == taskRetriever; time += step) {
                        Bitmap b = taskRetriever.getFrameAtTime(time * 1000);
                        // a time the retriever cannot decode gives no frame; the next one is tried
                        if (b == null) {
                            continue;
                        }
                        // Width is divided by 4 and height by 2, so a 1920x1080 frame becomes 480x540.
                        // The source bitmap is recycled right after, so only the scaled copy reaches
                        // the listener.
                        Bitmap scaleBit = Bitmap.createScaledBitmap(b, b.getWidth() / 4, b.getHeight() / 2, false);
                        b.recycle();
                        listener.onAvailable(scaleBit);
                    }
                } finally {
                    release(taskRetriever);
                    if (retriever == taskRetriever) {
                        retriever = null;
                        running = false;
                    }
                }
            }
        });
    }

    /**
     * Releases the retriever and cancels queued tasks under this tag, then clears the running flag
     * so getFrame can start again.
     */
    public void cancel() {
        if (!isSupported()) {
            return;
        }

        if (retriever != null) {
            release(retriever);
            retriever = null;
        }

        BackgroundTasks.cancel(TAG);

        running = false;
    }

    // release() declares IOException on newer SDKs
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isSupported() {
        return true;
    }
}
