package com.pelveren.lercenker.main.contract;

import android.content.Context;

import java.util.List;
import java.util.Map;

import unnamed.DownloadTaskInfo;
import unnamed.FileBusinessEntity;
import unnamed.FileMessage;

/**
 * Callbacks for selecting files: loaded data and tasks, the selection count and changes, and the
 * finished selection.
 */
public interface PhotoSelectCallbacks {
    interface SelectionDataCallback {
        void onItemLoaded(FileMessage message);
        void onTasksLoaded(List<DownloadTaskInfo> tasks);
        /**
         * Names are keyed by integer, so the same key given twice keeps only the last name.
         */
        void onNamesLoaded(Map<Integer, String> names);
        void onStateChanged(boolean state);
    }

    interface SelectionCallback {
        void onSelectCount(int count);
        void onSelectionChanged(Context context, int position, int availableSize, List<FileBusinessEntity> files);
        void onSelectionDone(List<FileBusinessEntity> files);
    }
}
