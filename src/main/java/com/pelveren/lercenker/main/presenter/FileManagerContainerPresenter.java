/*
 * Supplies the file manager container screen with category labels, file deletion, download task
 * lists and file-change events. Labels and deletes are routed by data source: sources 0 and 1 use
 * local helpers, and source 2 goes through the shared UnifiedLink device proxy. Async device calls
 * use ResultCallbacks bound to the presenter lifecycle, and every result ends in a view callback.
 * File-change messages come from a shared LiveData on FileEventBus, which must be observed and
 * later released with the same LifecycleOwner.
 */
package com.pelveren.lercenker.main.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.common.util.FileUtils;
import com.pelveren.lercenker.common.util.ResultCallback;
import com.pelveren.lercenker.main.contract.FileManagerContainerContract;
import com.pelveren.lercenker.main.model.FileListManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.FileBusinessEntity;
import unnamed.DownloadTaskInfo;
import unnamed.FileMessage;
import unnamed.FileEventBus;

public class FileManagerContainerPresenter extends
        DisposablePresenter<FileManagerContainerContract.View>
        implements FileManagerContainerContract.Presenter {

    public FileManagerContainerPresenter(FileManagerContainerContract.View view) {
        super(view);
    }

    @Override
    public void loadTypeNames(int dataSource) {
        // Sources 0 and 1 take their labels from local constants; source 2 asks the device for its
        // directory list. Any other source does nothing.
        switch (dataSource) {
            case 0:
            case 1:
                showFileMap(FileUtils.getTypeLabels(dataSource));
                break;
            case 2: {
                // The device's directory names are turned into a label map by
                // FileUtils.parseTypeTags. If the call fails, the view receives no labels.
                UnifiedLink.getInstance().proxy().getDirList(new ResultCallback<String[]>(true) {
                    @Override
                    protected void onSuccess(String[] data) {
                        showFileMap(FileUtils.parseTypeTags(data));
                    }

                    @Override
                    protected void onFailure(Throwable t) {
                    }
                }.bind(bindToLifecycle()));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void deleteFiles(
            Context context, int fileType, int sourceMode, List<FileBusinessEntity> data) {
        // The observer is built and subscribed once, then passed to whichever delete path runs, so
        // both paths report through onFilesDeleted.
        ResultCallback<Boolean> observer = new ResultCallback<Boolean>(true) {
            @Override
            protected void onSuccess(Boolean result) {
                getView().onFilesDeleted(result);
            }

            @Override
            protected void onFailure(Throwable t) {
                // A failed delete is reported to the view as false, the same signal as an
                // unsuccessful result.
                getView().onFilesDeleted(false);
            }
        }.bind(bindToLifecycle());

        switch (sourceMode) {
            case 0:
            case 1:
                FileListManager.getInstance().deleteFiles(context, fileType, data, observer);
                break;
            case 2: {
                // The device delete takes plain paths, so each entity's file path is collected in
                // list order.
                List<String> paths = new ArrayList<>();
                for (FileBusinessEntity entity : data) {
                    paths.add(entity.getFilePath());
                }
                UnifiedLink.getInstance().proxy().deleteFile(paths, observer);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void downloadFiles(List<FileBusinessEntity> data) {
        // Task building is synchronous, and the view gets the list in the same call.
        List<DownloadTaskInfo> tasks = FileListManager.getInstance().buildDownloadTasks(data);
        getView().onTasksLoaded(tasks);
    }

    /**
     * Both label paths end here, so the view sees one callback whatever the source.
     */
    private void showFileMap(Map<Integer, String> map) {
        getView().onNamesLoaded(map);
    }

    /**
     * LiveData delivers messages only while the owner is at least started and drops the observer
     * when it is destroyed. Each call adds a new observer, so calling it twice delivers each
     * message twice.
     */
    public void observeFileChanges(LifecycleOwner owner) {
        FileEventBus.getInstance().getFileMessages().observe(owner, new Observer<FileMessage>() {
            @Override
            public void onChanged(FileMessage message) {
                getView().onFileMessage(message);
            }
        });
    }

    /**
     * Removes every observer registered for this owner on the shared message stream, including any
     * not added through this presenter.
     */
    public void removeFileObservers(LifecycleOwner owner) {
        FileEventBus.getInstance().getFileMessages().removeObservers(owner);
    }
}
