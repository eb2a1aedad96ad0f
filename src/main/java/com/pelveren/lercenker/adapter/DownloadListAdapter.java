/*
 * Shows a queue of download tasks in a RecyclerView and keeps new starts behind a runningCount cap
 * of three. Each task added gets an AdapterTaskListener. Its callbacks refresh rows and remove
 * finished or cancelled tasks, then call startNextTasks, which frees one slot and starts waiting
 * tasks until three are counted. The flags paused, restartPaused and cancelled are shared by the
 * public controls, the row buttons and the listeners. A ListStateListener is told when the list
 * becomes empty.
 */
package com.pelveren.lercenker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.corebase.download.Task;
import com.pelveren.android.corebase.download.TaskListener;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.util.FileUtils;
import com.pelveren.lercenker.common.view.SquareProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import unnamed.ToastHelper;
import unnamed.DownloadTaskInfo;

public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.ItemViewHolder> {
    private Context context;
    /**
     * Vector gives synchronized list operations, since task callbacks and the synchronized control
     * methods both read and change this list.
     */
    private List<DownloadTaskInfo> tasks = new Vector<>();
    private ListStateListener listener;

    /**
     * Set by pauseAll and cleared by startPendingTasks or a row toggle. While it is set, onPause
     * callbacks do not start replacement tasks.
     */
    private boolean paused = false;

    /**
     * True when a row toggle came right after pauseAll. It lets startNextTasks resume PAUSED tasks
     * as well as READY ones.
     */
    private boolean restartPaused = false;

    /**
     * Reported to the ListStateListener when the list empties. cancelAll, onCancel and onFailure
     * set it, and onSuccess clears it.
     */
    private boolean cancelled = false;

    /**
     * Number of tasks this adapter counts as running. pauseAll and cancelAll reset it to 0, and
     * startNextTasks clamps it at 0.
     */
    private int runningCount = 0;

    public DownloadListAdapter(Context context) {
        this.context = context;
    }

    public void setListStateListener(ListStateListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is ignored. The loop covers the whole list, so tasks added earlier also get a
     * fresh listener, and any resumeNext flag set on their old listener is lost.
     */
    public void addTasks(List<DownloadTaskInfo> tasks) {
        if (tasks != null) {
            this.tasks.addAll(tasks);
            for (DownloadTaskInfo task : this.tasks) {
                task.getTask().setListener(new AdapterTaskListener(task));
            }
        }
    }

    public synchronized void startPendingTasks() {
        if (paused) {
            paused = false;
        }
        // Walks every task but only calls start while fewer than three are counted, and a start()
        // that returns false is not counted. With five startable tasks, the first three start and
        // the last two are left alone.
        for (DownloadTaskInfo task : tasks) {
            if (runningCount < 3) {
                if (task.getTask().start()) {
                    runningCount++;
                }
            }
        }
    }


    /**
     * Used by the row toggle button and applies the same cap of three as startPendingTasks.
     */
    private synchronized void startTask(Task task) {
        if (runningCount < 3) {
            if (task.start()) {
                runningCount++;
            }
        }
    }

    /**
     * Setting paused before pausing means the resulting onPause callbacks do not launch other
     * tasks. The counter is then zeroed because nothing is running.
     */
    public synchronized void pauseAll() {
        paused = true;
        for (DownloadTaskInfo task : tasks) {
            task.getTask().pause();
        }
        runningCount = 0;
    }

    /**
     * The task list is emptied before the tasks are cancelled, so onCancel callbacks find no rows
     * and do not call startNextTasks. Setting cancelled makes the final empty-list notification
     * report true. Tasks are cancelled from a copy of the list.
     */
    public synchronized void cancelAll(boolean delete) {
        notifyDataSetChanged();
        cancelled = true;
        List<DownloadTaskInfo> list = new ArrayList<>(tasks);
        tasks.clear();
        Iterator<DownloadTaskInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            Task task = iterator.next().getTask();
            task.cancel(delete);
            iterator.remove();
        }
        runningCount = 0;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        SquareProgressView progressView;
        TextView nameView;
        TextView sizeView;
        Button ctrlButton;
        Button cancelButton;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            progressView = itemView.findViewById(R.id.progress_download);
            nameView = itemView.findViewById(R.id.tv_download_name);
            sizeView = itemView.findViewById(R.id.tv_download_size);
            ctrlButton = itemView.findViewById(R.id.btn_download_ctrl);
            cancelButton = itemView.findViewById(R.id.btn_download_cancel);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // onCreateViewHolder viewType == position
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.download_recycler_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    private String formatProgress(long current, long total) {
        StringBuilder sb = new StringBuilder();
        sb.append(FileUtils.formatByteSize(current));
        sb.append("/");
        sb.append(FileUtils.formatByteSize(total));
        return sb.toString();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Task task = tasks.get(position).getTask();
        final String tag = task.getTag().toLowerCase();
        holder.nameView.setText(tag);

        // The size text pairs the task's current bytes with the size parsed from DownloadTaskInfo,
        // and a non-numeric size throws NumberFormatException. The percentage uses the task's own
        // total instead: 512 of 2048 bytes gives 25.
        holder.sizeView.setText(formatProgress(task.getCurrent(), Long.parseLong(tasks.get(position).getSize())));
        // A zero total would divide by zero, so the bar shows 0 until the total is known.
        if (0 != task.getTotal()) {
            long percent = (task.getCurrent() * 100) / task.getTotal();
            holder.progressView.setPercent((int) percent);
        } else {
            holder.progressView.setPercent(0);
        }

        Bitmap icon;
        // The tag is already lower-cased, so "X.JPG" still gets the photo icon, and every other
        // ending gets the video icon.
        if (tag.endsWith("jpg") || tag.endsWith("png")) {
            icon = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_download_progress_photo);
        } else {
            icon = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_download_progress_video);
        }

        if (null != icon) {
            holder.progressView.setImageBitmap(icon);
        }


        // The error toast appears every time an ERROR row is bound, not only once.
        if (task.getState() == Task.State.READY || task.getState() == Task.State.PAUSED) {
            holder.ctrlButton.setBackgroundResource(R.mipmap.ic_download_start);
        } else if (task.getState() == Task.State.EXECUTING) {
            holder.ctrlButton.setBackgroundResource(R.mipmap.ic_download_pause);
        } else if (task.getState() == Task.State.ERROR) {
            ToastHelper.showToast(context.getString(R.string.download_error));
            holder.ctrlButton.setBackgroundResource(R.mipmap.ic_download_start);
        }

        // Click handlers are set again on every bind so they capture the task now shown in this
        // holder.
        holder.ctrlButton.setOnClickListener((View v) -> toggleTask(task, v));
        holder.cancelButton.setOnClickListener((View v) -> cancelTask(task, v));
    }

    /**
     * If a global pause is in effect, it is lifted and restartPaused is set so later refills also
     * resume paused tasks. Pausing an executing task triggers onPause, which then fills the freed
     * slot because paused is now false.
     */
    private void toggleTask(Task task, View v) {
        if (paused) {
            paused = false;
            restartPaused = true;
        } else {
            restartPaused = false;
        }
        if (task.getState() == Task.State.READY || task.getState() == Task.State.PAUSED) {
            startTask(task);
        } else if (task.getState() == Task.State.EXECUTING) {
            task.pause();
        }
    }

    /**
     * resumeNext is true only for EXECUTING or FINISH tasks, because only they hold a slot that
     * onCancel should refill. It is stored on the listener before cancel(true) so the flag is in
     * place when onCancel runs.
     */
    private static void cancelTask(Task task, View v) {
        boolean resumeNext = task.getState() == Task.State.EXECUTING
                || task.getState() == Task.State.FINISH;
        if (task.getListener() != null
                && task.getListener() instanceof AdapterTaskListener) {
            ((AdapterTaskListener) task.getListener()).resumeNext(resumeNext);
        }
        task.cancel(true);
    }

    @Override
    public int getItemCount() {
        // Guards against a null list even though the field starts as a Vector.
        return tasks != null ? tasks.size() : 0;
    }

    /**
     * Returns whether the list is empty. When it is, the listener gets the cancelled flag, since
     * "cancelled && empty" reduces to cancelled.
     */
    private synchronized boolean notifyIfEmpty() {
        boolean empty = tasks == null || tasks.isEmpty();
        if (empty && listener != null) {
            listener.onStateChanged(cancelled && empty);
        }
        return empty;
    }

    /**
     * Called after a task stops. The decrement frees that task's slot and is clamped at 0, because
     * pauseAll and cancelAll may already have zeroed the count. With three counted and one
     * finishing, the count drops to 2, the first READY task in list order starts, and the loop
     * stops at 3.
     */
    private synchronized void startNextTasks() {
        if (notifyIfEmpty()) {
            return;
        }
        runningCount--;
        if (runningCount < 0) runningCount = 0;
        for (int i = 0; i < tasks.size() && runningCount < 3; i++) {
            Task iter = tasks.get(i).getTask();
            if (iter.getState() == Task.State.READY
                    || (restartPaused && iter.getState() == Task.State.PAUSED)) {
                if (iter.start()) {
                    runningCount++;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position.
        return position;
    }

    /**
     * The argument passed is the adapter's cancelled flag, sent only when the list is empty.
     */
    public interface ListStateListener {
        void onStateChanged(boolean empty);
    }

    /**
     * Each instance is bound to one task. It looks up the row index on every callback because
     * earlier removals shift positions.
     */
    private class AdapterTaskListener implements TaskListener {
        private DownloadTaskInfo task;
        private int index = 0;
        /**
         * Set by cancelTask; onCancel only starts further tasks when it is true.
         */
        private boolean resumeNext = false;


        AdapterTaskListener(DownloadTaskInfo task) {
            this.task = task;
        }

        void clearReference() {
            task = null;
        }

        void resumeNext(boolean resume) {
            resumeNext = resume;
        }


        @Override
        public void onStart() {
            index = tasks.indexOf(task);
            notifyItemChanged(index);
        }

        @Override
        public void onProgress(long current, long total) {
            index = tasks.indexOf(task);
            notifyItemChanged(index);
        }

        @Override
        public void onPause() {
            index = tasks.indexOf(task);
            notifyItemChanged(index);
            // A pause from the row button frees a slot, which is filled here. A global pauseAll
            // skips this step.
            if (!paused) {
                startNextTasks();
            }
        }

        @Override
        public void onSuccess() {
            File file = new File(task.getTask().getTarget());
            // a download of exactly 128 bytes is discarded instead of being scanned
            if (128L == task.getTask().getTotal()) {
                if (file.exists()) {
                    file.delete();
                }
            } else {
                // Any other size is handed to the media scanner with the adapter's context.
                FileUtils.scanMedia(file, context);
            }
            index = tasks.indexOf(task);
            tasks.remove(task);
            notifyItemRemoved(index);
            // Clearing cancelled makes a list emptied by successful downloads report false to the
            // ListStateListener.
            cancelled = false;
            task = null;
            startNextTasks();
        }

        @Override
        public void onCancel() {
            // An empty list means cancelAll already removed everything, so only the empty-state
            // notification runs. Otherwise the row is removed and the remaining rows rebound,
            // since their positions shifted.
            if (tasks != null && !tasks.isEmpty()) {
                index = tasks.indexOf(task);
                tasks.remove(task);
                notifyItemRemoved(index);
                notifyItemRangeChanged(0, tasks.size());
                cancelled = true;
                if (resumeNext) {
                    startNextTasks();
                }
            }
            task = null;
            notifyIfEmpty();
        }

        @Override
        public void onFailure(Throwable t) {
            // A failed task keeps its row, which then shows ERROR, and its slot is handed to the
            // next waiting task.
            index = tasks.indexOf(task);
            notifyItemChanged(index);
            cancelled = true;
            startNextTasks();
        }
    }
}
