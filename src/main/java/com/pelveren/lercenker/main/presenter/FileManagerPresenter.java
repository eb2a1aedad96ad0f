/*
 * Loads file lists for the file manager screen, either from the device through the UnifiedLink
 * proxy or from a local directory through FileListManager. Both paths filter the results by type
 * with FileListManager.filterFiles before handing them to the view. Device results are converted
 * from FileInfo to FileBusinessEntity first. Failures on either path are ignored. File-change
 * messages come from the shared FileEventBus LiveData, observed and removed per LifecycleOwner.
 */
package com.pelveren.lercenker.main.presenter;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.pelveren.android.corebase.unifiedlink.entity.FileInfo;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.common.util.ResultCallback;
import com.pelveren.lercenker.main.contract.FileManagerContract;
import com.pelveren.lercenker.main.model.FileListManager;

import java.util.List;

import unnamed.StorageConfig;
import unnamed.FileBusinessEntity;
import unnamed.FileMessage;
import unnamed.FileEventBus;

public class FileManagerPresenter extends
        DisposablePresenter<FileManagerContract.View>
        implements FileManagerContract.Presenter {

    public FileManagerPresenter(FileManagerContract.View view) {
        super(view);
    }

    @Override
    public void loadDeviceFiles(int dataSource, int type) {
        // The data source is ignored; an empty directory array is passed to the device query.
        loadFilesByDir(new String[]{}, type);
    }

    public void loadFilesByType(int type) {
        // Type 1 reads the pictures directory; every other type, including invalid ones, reads the
        // movies directory.
        String dirPath = type == 1
                ? StorageConfig.picturesDirPath : StorageConfig.moviesDirPath;
        FileListManager.getInstance().loadFiles(dirPath,
                new ResultCallback<List<FileBusinessEntity>>(true) {
                    @Override
                    protected void onSuccess(List<FileBusinessEntity> refs) {
                        // The type is applied again after loading, so only matching entries from
                        // the directory reach the view.
                        getView().onFilesLoaded(
                                FileListManager.getInstance().filterFiles(type, refs));
                    }

                    @Override
                    protected void onFailure(Throwable t) {
                    }
                }.bind(bindToLifecycle()));
    }

    /**
     * The directory array goes to the device as given; loadDeviceFiles passes an empty one.
     */
    private void loadFilesByDir(String[] dirName, int type) {
        UnifiedLink.getInstance().proxy().getFileListByDir(dirName,
                new ResultCallback<List<FileInfo>>(true) {
                    @Override
                    protected void onSuccess(List<FileInfo> refs) {
                        // Device entries are converted to the same entity type the local path
                        // produces, so the filter and the view handle both alike.
                        List<FileBusinessEntity> refData =
                                FileListManager.getInstance().convertFileInfos(refs);
                        getView().onFilesLoaded(
                                FileListManager.getInstance().filterFiles(type, refData));
                    }

                    @Override
                    protected void onFailure(Throwable t) {
                    }
                }.bind(bindToLifecycle()));
    }

    /**
     * Each call registers another observer for the owner, and messages go straight to the view.
     */
    public void observeFileChanges(LifecycleOwner owner) {
        FileEventBus.getInstance().getFileMessages().observe(owner, new Observer<FileMessage>() {
            @Override
            public void onChanged(FileMessage message) {
                getView().onFileMessage(message);
            }
        });
    }

    public void removeFileObservers(LifecycleOwner owner) {
        FileEventBus.getInstance().getFileMessages().removeObservers(owner);
    }
}
