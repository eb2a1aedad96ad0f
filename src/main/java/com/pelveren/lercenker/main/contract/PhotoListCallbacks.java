package com.pelveren.lercenker.main.contract;

import java.util.List;

import unnamed.FileBusinessEntity;
import unnamed.FileMessage;

/**
 * Callbacks for a photo list: single item messages, whole loaded lists, and position changes.
 */
public interface PhotoListCallbacks {
    interface PhotoDataCallback {
        void onItemLoaded(FileMessage message);
        void onItemsLoaded(List<FileBusinessEntity> items);
    }

    interface PositionCallback {
        void onPositionChanged(int position, int item);
    }
}
