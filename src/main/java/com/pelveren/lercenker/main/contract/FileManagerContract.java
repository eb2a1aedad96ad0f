package com.pelveren.lercenker.main.contract;

import java.util.List;

import unnamed.FileBusinessEntity;
import unnamed.FileMessage;

/**
 * Contract of a file list page: the loaded files and the file messages go to the view, and the
 * device file request goes to the presenter.
 */
public interface FileManagerContract {
    interface View {
        void onFileMessage(FileMessage message);
        void onFilesLoaded(List<FileBusinessEntity> files);
    }

    interface Presenter {
        /**
         * Both ints are passed through as given, and the resulting list comes back through
         * onFilesLoaded.
         */
        void loadDeviceFiles(int dataSource, int type);
    }
}
