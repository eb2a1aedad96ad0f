/*
 * Non-cancelable dialog that lists download tasks and drives them through DownloadListAdapter.
 * setItems builds a fresh adapter, show() starts its pending tasks, and the two buttons pause or
 * resume all tasks or cancel them all. When the adapter reports its list empty, the dialog
 * dismisses itself and tells the close listener whether a cancel caused it. setItems must run
 * before show() or any button press, since adapter is null until then.
 */
package com.pelveren.lercenker.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.DownloadListAdapter;

import java.util.List;

import unnamed.DownloadTaskInfo;

/**
 * Shows the download tasks with their progress and starts them when shown; it closes itself when
 * the list has emptied, telling whether that came from a cancel or failure.
 */
public class DownloadDialog extends Dialog {
    private final RecyclerView listView;
    private final Button pauseButton;
    private DownloadListAdapter adapter;
    private OnCloseListener closeListener;
    /**
     * Whether the pause button is in its paused state; it is reset to false on each show.
     */
    private boolean paused;

    public DownloadDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_download);
        // The back key and outside taps do not close it; only the list emptying does.
        setCancelable(false);
        listView = findViewById(R.id.rv_download_list);
        listView.setLayoutManager(new LinearLayoutManager(context));
        pauseButton = findViewById(R.id.btn_download_pause_all);
        pauseButton.setOnClickListener(v -> togglePause());
        // The adapter is read at click time, so the one from the latest setItems is the one
        // canceled.
        findViewById(R.id.btn_download_cancel_all).setOnClickListener(v -> adapter.cancelAll(true));
    }

    public void setCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * Replaces the items: a new list adapter is made each time, since the adapter only appends.
     */
    public void setItems(List<DownloadTaskInfo> items) {
        adapter = new DownloadListAdapter(getContext());
        // The adapter reports back through onListEmptied, passing whether a cancel emptied the
        // list.
        adapter.setListStateListener(this::onListEmptied);
        adapter.addTasks(items);
        listView.setAdapter(adapter);
    }

    @Override
    public void show() {
        super.show();
        // Showing always starts in the running state; after a dismiss while paused, the button
        // reads pause again.
        paused = false;
        pauseButton.setText(R.string.download_pause_all);
        adapter.startPendingTasks();
    }

    private void togglePause() {
        // Each press flips the state: from running, the first press pauses all tasks and the next
        // starts the pending ones again.
        paused = !paused;
        pauseButton.setText(paused ? R.string.download_start_all : R.string.download_pause_all);
        if (paused) {
            adapter.pauseAll();
        } else {
            adapter.startPendingTasks();
        }
    }

    private void onListEmptied(boolean canceled) {
        // Ignores the callback once the dialog is gone, so dismiss and the close listener run at
        // most once per showing.
        if (!isShowing()) {
            return;
        }
        // Dismissed before the listener runs, so the listener sees the dialog already closed.
        dismiss();
        if (closeListener != null) {
            closeListener.onClosed(canceled);
        }
    }

    public interface OnCloseListener {
        void onClosed(boolean canceled);
    }
}
