package com.pelveren.lercenker.main.contract;

import android.content.Context;

import java.util.List;
import java.util.Map;

import unnamed.DownloadTaskInfo;
import unnamed.FileBusinessEntity;
import unnamed.FileMessage;

/**
 * Contract of the file container page: file messages, download tasks, type names and delete
 * results go to the view; loading the type names, deleting and downloading go to the presenter.
 */
public interface FileManagerContainerContract {
    interface View {
        void onFileMessage(FileMessage message);
        void onTasksLoaded(List<DownloadTaskInfo> tasks);
        /**
         * Names are keyed by integer, so the same key given twice keeps only the last name.
         */
        void onNamesLoaded(Map<Integer, String> names);
        /**
         * Reports only whether the delete worked, not which files went.
         */
        void onFilesDeleted(boolean deleted);
    }

    interface Presenter {
        void loadTypeNames(int dataSource);
        /**
         * The context comes with each delete call, and fileType and dataSource travel with the
         * file list.
         */
        void deleteFiles(Context context, int fileType, int dataSource, List<FileBusinessEntity> files);
        /**
         * Unlike the other presenter calls, downloading takes neither a data source nor a context.
         */
        void downloadFiles(List<FileBusinessEntity> files);
    }
}
