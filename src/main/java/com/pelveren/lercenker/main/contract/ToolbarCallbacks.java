package com.pelveren.lercenker.main.contract;

import android.app.Activity;

import java.util.List;

import unnamed.FileDetail;

/**
 * Callbacks between the toolbar and the list it acts on.
 */
public interface ToolbarCallbacks {
    interface ToolbarDataCallback {
        void onItemUpdated(FileDetail fileInfo);

        void onSelectionUpdated(int selectedIndex,boolean done);
    }

    interface ToolbarViewCallback {
        void onRefresh();
        void onShare(Activity activity, String shownText);
        /**
         * listType tells the implementation which list the items belong to.
         */
        void onItemsChanged(int listType, List<FileDetail> shareItems);
        /**
         * These queries let the toolbar ask the view for its current mode and selected item before
         * it acts.
         */
        boolean isSelectMode();
        FileDetail getSelectedItem();
        boolean isEditable();
    }
}
