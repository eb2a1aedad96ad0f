/*
 * Wraps one HTTP download in a small state machine, stores its byte progress as a row in TaskDB
 * and posts every listener callback through Dispatcher. The Builder creates the Download with its
 * storage path and byte range, and start() runs it. The library's callbacks into progressListener
 * then move state to EXECUTING, FINISH, PAUSED, CANCELED or ERROR. pause() and an executing
 * cancel() only set a flag and cancel the Download, leaving the state change to onError. Resuming
 * after a pause builds a fresh Download whose range begins at the saved offset.
 */
package com.pelveren.android.corebase.download;

import android.text.TextUtils;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.base.net.Download;
import com.pelveren.android.base.net.ProgressListener;
import com.pelveren.android.base.net.XHttp;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Objects;

import unnamed.Dispatcher;
import unnamed.TaskRow;

/**
 * 下载任务
 */
public class Task implements Serializable {
    /**
     * 生成 task 的状态
     */
    public interface State {
        /**
         * READY is set only in the constructor, EXECUTING only when the download reports onStart,
         * and FINISH when progress reports done. PAUSED and ERROR come only from onError, and
         * CANCELED from onError or cancel().
         */
        int READY = 0;
        int EXECUTING = 1;
        int PAUSED = 2;
        int CANCELED = 3;
        int FINISH = 4;
        int ERROR = 5;
    }

    private final String tag;
    private final String url;
    private final String target;
    private final String tmpSuffix;
    private final boolean autoRename;
    /**
     * Written both in the synchronized control methods and in the progress callbacks, which take
     * no lock; volatile makes each write visible to other threads.
     */
    private volatile int state;

    /**
     * Byte position the current Download started from; onProgress adds this download's written
     * bytes to it, e.g. resuming at 400 with 150 bytes written gives current 550.
     */
    private long startOffset = 0;
    private long current = 0;
    private long total = 0;

    private TaskListener listener = null;
    /**
     * Held weakly so the task does not keep the client or database alive; releaseRefs() clears
     * both on the finished and canceled paths, after which every row write is skipped.
     */
    private final WeakReference<XHttp> http;
    private final WeakReference<TaskDB> taskDb;
    private Download download = null;
    /**
     * Set by pause() and cancel() so that onError, which sees both as a stopped download, can tell
     * a requested stop from a real error; deleteOnCancel is overwritten by every cancel() call.
     */
    private volatile boolean paused = false;
    private volatile boolean canceled = false;
    private volatile boolean deleteOnCancel = true;

    /**
     * Collects the fields for a Task; the constructor throws IllegalArgumentException unless both
     * the client and the database are given, and build() must run last because it creates the
     * Download from the values set so far.
     */
    static final class Builder {
        String tag = "";
        String url;
        String target;
        long current;
        long total;
        String tmpSuffix = "";
        boolean autoRename = false;
        TaskListener listener;
        WeakReference<XHttp> http;
        WeakReference<TaskDB> taskDb;
        Download download;

        Builder(XHttp http, TaskDB taskDb) {
            if (http == null || taskDb == null) {
                throw new IllegalArgumentException("param all must none null");
            }
            this.http = new WeakReference<>(http);
            this.taskDb = new WeakReference<>(taskDb);
        }

        Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        Builder setTarget(String target) {
            this.target = target;
            return this;
        }

        Builder setListener(TaskListener listener) {
            this.listener = listener;
            return this;
        }

        Builder setCurrent(long current) {
            this.current = current;
            return this;
        }

        Builder setTotal(long total) {
            this.total = total;
            return this;
        }

        Builder setTmpSuffix(String tmpSuffix) {
            this.tmpSuffix = tmpSuffix;
            return this;
        }

        Builder disableAutoRename() {
            this.autoRename = false;
            return this;
        }

        Task build() {
            download = http.get()
                    .download(url)
                    .async(true)
                    .autoRename(autoRename);
            // With a non-empty tmpSuffix and autoRename off, bytes go to target plus the suffix
            // and onProgress renames that file to target when done; otherwise they go straight to
            // target.
            if (!TextUtils.isEmpty(tmpSuffix) && !autoRename) {
                download.storage(target + tmpSuffix);
            } else {
                download.storage(target);
            }
            // A range is requested only when both offsets are known; its end is the inclusive last
            // byte index, so current 400 and total 1000 ask for bytes 400 to 999. With either
            // value at zero the whole file is fetched.
            if (current > 0 && total > 0) {
                download.range(new Download.Range(current, total - 1));
            }
            return new Task(this);
        }
    }

    private Task(Builder builder) {
        this.tag = builder.tag;
        this.url = builder.url;
        this.target = builder.target;
        this.current = builder.current;
        // startOffset begins at the restored offset so the first progress report is counted from
        // there rather than from zero.
        this.startOffset = builder.current;
        this.total = builder.total;
        this.tmpSuffix = builder.tmpSuffix;
        this.autoRename = builder.autoRename;
        this.listener = builder.listener;
        this.download = builder.download;
        // Instance field initializers run before this constructor body, so progressListener is
        // already set here; the Download from build() has no listener until now.
        this.download.listener(progressListener);
        this.http = builder.http;
        this.taskDb = builder.taskDb;
        this.state = State.READY;
    }

    /**
     * Called only from start() when resuming, because pause() discards the old Download; it
     * repeats build()'s storage and range choice so resumed bytes land in the same file.
     */
    private void rebuildDownload() {
        // recreate the download so it resumes from the current offset
        this.startOffset = this.current;
        download = http.get()
                .download(url)
                .async(true)
                .autoRename(autoRename)
                .listener(progressListener);
        if (!TextUtils.isEmpty(tmpSuffix) && !autoRename) {
            download.storage(target + tmpSuffix);
        } else {
            download.storage(target);
        }
        if (current > 0 && total > 0) {
            download.range(new Download.Range(current, total - 1));
        }
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public String getTarget() {
        return target;
    }

    public long getCurrent() {
        return current;
    }

    public long getTotal() {
        return total;
    }

    public int getState() {
        return state;
    }

    public String getTmpSuffix() {
        return tmpSuffix;
    }

    public TaskListener getListener() {
        return listener;
    }

    /**
     * Updates the listener for this task.
     */
    public void setListener(TaskListener listener) {
        // Calls made while the download is running are silently ignored, so the old listener keeps
        // getting callbacks.
        if (state == State.EXECUTING) return;
        this.listener = listener;
    }

    /**
     * Returns false from any state other than READY or PAUSED and does not change state itself;
     * EXECUTING arrives later through onStart. Clearing paused first keeps a later error from
     * being read as a pause.
     */
    public synchronized boolean start() {
        if (state != State.READY && state != State.PAUSED) {
            return false;
        }
        this.paused = false;
        if (state == State.PAUSED) {
            rebuildDownload();
        }
        if (download != null) {
            download.start();
        }
        return true;
    }

    public synchronized void pause() {
        if (state != State.EXECUTING) {
            return;
        }
        // paused must be set before the Download is cancelled so the onError that follows reports
        // PAUSED; dropping the Download makes the next start() rebuild it.
        this.paused = true;
        if (download != null) {
            download.cancel();
            download = null;
        }
    }

    public synchronized void cancel(boolean deleteFiles) {
        this.deleteOnCancel = deleteFiles;

        switch (state) {
            // Nothing has started, so the task ends at once without touching files or the row;
            // releaseDownload also detaches progressListener from the unused Download.
            case State.READY:
                state = State.CANCELED;
                canceled = true;
                releaseDownload();
                releaseRefs();
                if (listener != null) {
                    Dispatcher.post(this::notifyCancelled);
                }
                break;
            case State.EXECUTING:
                // Only the flag is set here; the state change, file deletion and row update happen
                // in onError once the Download stops.
                canceled = true;
                if (download != null) {
                    download.cancel();
                }
                break;
            case State.PAUSED:
            case State.ERROR:
                // A paused or failed task ends as CANCELED, so start() cannot run it again; it
                // keeps its row unless files are deleted as well.
                state = State.CANCELED;
                if (deleteFiles) {
                    deleteFiles();
                    removeRow();
                }
                releaseRefs();
                if (listener != null) {
                    Dispatcher.post(this::notifyCancelledAndClear);
                }
                break;
            case State.FINISH:
            case State.CANCELED:
            default:
                break;
        }
    }

    private void notifyCancelled() {
        listener.onCancel();
        listener = null;
    }

    private void notifyCancelledAndClear() {
        listener.onCancel();
        listener = null;
    }

    /**
     * Removes both the temporary and the final file, ignoring whether either delete succeeded.
     */
    private void deleteFiles() {
        new File(target + tmpSuffix).delete();
        new File(target).delete();
    }

    /**
     * Each row is built from the current field values; the task table's primary key is url plus
     * target, the same pair equals() compares.
     */
    private void insertRow() {
        if (taskDb.get() != null) {
            taskDb.get().taskDao().insert(new TaskRow(tag, url, target, tmpSuffix, current, total));
        }
    }

    private void updateRow() {
        if (taskDb.get() != null) {
            taskDb.get().taskDao().update(new TaskRow(tag, url, target, tmpSuffix, current, total));
        }
    }

    private void removeRow() {
        if (taskDb.get() != null) {
            taskDb.get().taskDao().delete(new TaskRow(tag, url, target, tmpSuffix, current, total));
        }
    }

    private void releaseDownload() {
        if (download != null) {
            download.listener(null);
            download = null;
        }
    }

    /**
     * Called on the finished and canceled paths; paused and failed tasks keep both references so
     * start() or cancel() can still use them.
     */
    private void releaseRefs() {
        http.clear();
        taskDb.clear();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Task)) return false;
        Task task = (Task) o;
        // Tasks are equal when url and target match, whatever their tag, state or progress;
        // hashCode uses the same two fields.
        return Objects.equals(url, task.url) && Objects.equals(target, task.target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, target);
    }

    @Override
    public String toString() {
        return "Task{" +
                "url='" + url + '\'' +
                ", target='" + target + '\'' +
                ", current=" + current +
                ", total=" + total +
                ", state=" + state +
                '}';
    }

    /**
     * Receives the Download's callbacks; it updates fields directly and hands every listener call
     * to Dispatcher, each wrapper reading listener again when it runs.
     */
    private ProgressListener progressListener = new ProgressListener() {

        @Override
        public void onStart() {
            state = State.EXECUTING;
            // The row is inserted when the download starts, holding the offsets known at that
            // moment.
            insertRow();
            if (listener != null) {
                Dispatcher.post(this::onStartDispatch);
            }
        }

        private void onStartDispatch() {
            listener.onStart();
        }

        @Override
        public void onProgress(long byteWrite, long contentLength, boolean done) {
            // total only grows: a stored 1000 with a reported contentLength of 600 stays 1000,
            // while 0 becomes the reported length.
            if (total < contentLength) {
                total = contentLength;
            }
            current = startOffset + byteWrite;
            if (done) {
                state = State.FINISH;
                // The row is written with current equal to total before the rename; buildTask
                // treats that pair as a finished download.
                updateRow();
                // rename when use tmpSuffix
                if (!TextUtils.isEmpty(tmpSuffix) && !autoRename) {
                    File tmpFile = new File(target + tmpSuffix);
                    File targetFile = new File(target);
                    // A failed rename is only logged; the state stays FINISH and the bytes keep
                    // the temporary name.
                    boolean rename = tmpFile.renameTo(targetFile);
                    Logger.t("TaskManager").i("rename file %s", rename ? "ok" : "fail");
                }
                releaseDownload();
                releaseRefs();
                if (listener != null) {
                    Dispatcher.post(this::onSuccessDispatch);
                }
            } else {
                if (listener != null) {
                    Dispatcher.post(this::onProgressDispatch);
                }
            }
        }

        private void onSuccessDispatch() {
            listener.onSuccess();
            listener = null;
        }

        private void onProgressDispatch() {
            // current and total are read when the posted call runs, not when it was posted, so it
            // may show later progress.
            listener.onProgress(current, total);
        }

        @Override
        public void onError(Throwable throwable) {
            // Pause and cancel both stop the download through cancel(), which arrives here as an
            // error, so the flags decide which case applies.
            if (paused/*pause*/) {
                // The references stay so start() can rebuild the Download and the row can still be
                // updated.
                state = State.PAUSED;
                updateRow();
                releaseDownload();
                if (listener != null) {
                    Dispatcher.post(this::onPauseDispatch);
                }
            } else if (canceled/*cancel*/) {
                state = State.CANCELED;
                // deleteOnCancel comes from the cancel(boolean) call that set canceled.
                if (deleteOnCancel) {
                    deleteFiles();
                    removeRow();
                } else {
                    updateRow();
                }
                releaseDownload();
                releaseRefs();
                if (listener != null) {
                    Dispatcher.post(this::onCancelDispatch);
                }
            } else/*error*/ {
                // An error keeps the references and the row, so cancel() can still clean up from
                // ERROR.
                state = State.ERROR;
                updateRow();
                releaseDownload();
                if (listener != null) {
                    Dispatcher.post(() -> onFailureDispatch(throwable));
                }
            }
        }

        private void onPauseDispatch() {
            listener.onPause();
        }

        private void onCancelDispatch() {
            listener.onCancel();
            listener = null;
        }

        private void onFailureDispatch(Throwable throwable) {
            listener.onFailure(throwable);
        }
    };
}
