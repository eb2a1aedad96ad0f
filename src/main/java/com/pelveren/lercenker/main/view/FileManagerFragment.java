/*
 * Shows the files of one data source and one file type in a two-column grid, and acts as the page
 * that answers the container's bus requests. Files are loaded through the presenter into the
 * adapter. onFileMessage handles edit mode, select-all, selection requests and delete results
 * addressed to this page's source and type, and replies on the same bus. Item clicks open photo or
 * video viewers through activity-result launchers, and their results remove or refresh items.
 * buildFileDetail turns each entity into the details those viewers need, preferring a downloaded
 * local copy for device files.
 */
package com.pelveren.lercenker.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelveren.android.common.mvp.AbsPresenter;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.FileListAdapter;
import com.pelveren.lercenker.base.BaseMVPFragment;
import com.pelveren.lercenker.common.view.CustomRecyclerView;
import com.pelveren.lercenker.main.contract.PhotoBrowseResultContract;
import com.pelveren.lercenker.main.contract.FileManagerContract;
import com.pelveren.lercenker.main.contract.VideoPlaybackResultContract;
import com.pelveren.lercenker.main.presenter.FileManagerPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.BrowseOutput;
import unnamed.FileBusinessEntity;
import unnamed.FileDetail;
import unnamed.FileMessage;
import unnamed.FileEventBus;
import unnamed.PhotoBrowseInput;
import unnamed.StorageConfig;
import unnamed.VideoPlaybackInput;

public class FileManagerFragment extends BaseMVPFragment implements SwipeRefreshLayout.OnRefreshListener, FileListAdapter.SelectionListener, FileListAdapter.ItemClickListener, FileManagerContract.View {

    // 参数键
    private static final String DATA_SOURCE_KEY = "data_source";
    private static final String FILE_TYPE_KEY = "file_type";

    // 参数
    private int fileType;
    /**
     * Both this field and fileType come only from the arguments and never change afterwards. An
     * incoming message must match both for the page to react.
     */
    private int dataSource;

    private View rootView;
    private FileListAdapter adapter;
    private CustomRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private ActivityResultLauncher<PhotoBrowseInput> photoBrowseLauncher;
    private ActivityResultLauncher<VideoPlaybackInput> videoPlaybackLauncher;

    // region Initial
    static FileManagerFragment newInstance(int dataSource, int fileType) {
        // Both values go into the arguments bundle, so a recreated page keeps its source and type.
        FileManagerFragment fragment = new FileManagerFragment();
        Bundle args = new Bundle();
        args.putInt(DATA_SOURCE_KEY, dataSource);
        args.putInt(FILE_TYPE_KEY, fileType);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    protected FileManagerPresenter newPresenter() {
        return new FileManagerPresenter(this);
    }

    @NonNull
    @Override
    protected AbsPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dataSource = getArguments().getInt(DATA_SOURCE_KEY);
            fileType = getArguments().getInt(FILE_TYPE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_file_manager, container, false);
        // Order matters here. The span lookup set up in initRecyclerView reads the adapter, which
        // initAdapter assigns right after. The files are requested only once the adapter and
        // launchers exist.
        initRecyclerView();
        initAdapter();
        registerResultLaunchers();
        loadFiles();
        return rootView;
    }

    private void initRecyclerView() {
        refreshLayout = rootView.findViewById(R.id.swiper_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(R.id.recycler_file_list);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 判断位置以及视图类型
                if (position < adapter.getItemCount() && adapter.getItemViewType(position) == 1) {
                    return 1; // 正常大小
                } else {
                    return 2; // 占据两列
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initAdapter() {
        adapter = new FileListAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }
    // endregion

    // region Logic
    // 注册 Activity 返回结果
    private void registerResultLaunchers() {
        // 注册图片浏览器返回结果
        photoBrowseLauncher = registerForActivityResult(new PhotoBrowseResultContract(), this::onPhotoBrowseResult);
        // 注册视频播放器返回结果
        videoPlaybackLauncher = registerForActivityResult(new VideoPlaybackResultContract(), this::onVideoPlaybackResult);
    }

    // 处理全屏图片浏览器返回结果
    private void onPhotoBrowseResult(BrowseOutput result) {
        if (result == null) {
            return;
        }
        // 删除图片
        if (result.getDeleteEvent()) {
            // The position from the viewer is used directly as an adapter position.
            // launchPhotoBrowse builds its list aligned with adapter positions.
            adapter.removeItem(result.getPosition());
        } else if (result.getDownloadEvent()) {
            // 下载完成，触发更新
            adapter.notifyDataSetChanged();
        }
    }

    // 处理全屏视频播放器返回结果
    private void onVideoPlaybackResult(BrowseOutput result) {
        if (result == null) {
            return;
        }
        // 删除视频
        if (result.getDeleteEvent()) {
            // Unlike the photo result, a finished video download refreshes only the item at the
            // returned position.
            adapter.removeItem(result.getPosition());
        } else if (result.getDownloadEvent()) {
            // 下载完成，触发更新
            adapter.notifyItemChanged(result.getPosition());
        }
    }

    /**
     * Local and processed sources load from the presenter by file type. The device source uses
     * loadDeviceFiles. Any other value loads nothing.
     */
    private void loadFiles() {
        switch (dataSource) {
            case FileBusinessEntity.DataSource.local:
            case FileBusinessEntity.DataSource.processed:
                ((FileManagerPresenter) mPresenter).loadFilesByType(fileType);
                break;
            case FileBusinessEntity.DataSource.device:
                ((FileManagerPresenter) mPresenter).loadDeviceFiles(dataSource, fileType);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((FileManagerPresenter) mPresenter).observeFileChanges(requireActivity());
        // Local and processed lists reload on every start, on top of the load at view creation, so
        // the first start loads them twice. Device files load only at view creation and on pull to
        // refresh.
        if (dataSource == FileBusinessEntity.DataSource.local || dataSource == FileBusinessEntity.DataSource.processed) {
            loadFiles();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped before the load starts, so it does not wait for the result.
        refreshLayout.setRefreshing(false);
        loadFiles();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is resumed once the pager has settled on it. A list that got its items while the
        // page slid in can have lost its layout request (the pager parked the page during a layout
        // pass), so the items would never be laid out: ask again.
        recyclerView.requestLayout();
    }

    @Override
    public void onFilesLoaded(List<FileBusinessEntity> data) {
        // A null list is ignored and the current items stay. On every load the click and selection
        // listeners are set again before the list is redrawn.
        if (data == null) {
            return;
        }
        // 设置文件数据
        adapter.setItems(data);
        // 设置点击回调
        adapter.setItemClickListener(this);
        // 设置选中项回调
        adapter.setSelectionListener(this);
        // 刷新列表
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFileMessage(FileMessage message) {
        // The same filter as in the container: only messages for this page's data source and file
        // type are handled.
        if (dataSource != message.getDataSource() || fileType != message.getFileType()) {
            return;
        }
        switch (message.getMessageType()) {
            case FileMessage.MessageKind.editMode:
                FileMessage responseMessage;
                // With a single item, assumed to be a lone header, edit mode is refused. The
                // container gets an editReply message with true and shows its empty toast.
                if (adapter.getItemCount() != 1) {
                    responseMessage = new FileMessage(fileType, dataSource, FileMessage.MessageKind.editReply, false);
                    // Pull to refresh follows the requested mode. It is off while editing and on
                    // again when editing ends.
                    refreshLayout.setEnabled(!message.getValue());
                    adapter.setEditMode(message.getValue());
                } else {
                    responseMessage = new FileMessage(fileType, dataSource, FileMessage.MessageKind.editReply, true);
                    refreshLayout.setEnabled(true);
                    adapter.setEditMode(false);
                }
                FileEventBus.getInstance().post(responseMessage);
                break;
            case FileMessage.MessageKind.selectAll:
                adapter.selectAll(message.getValue());
                break;
            // Download and delete requests are both answered with the current selection as a
            // selectedFiles message. The container decides what to do with it.
            case FileMessage.MessageKind.download:
            case FileMessage.MessageKind.delete:
                FileMessage selectedMessage = new FileMessage(fileType, dataSource, FileMessage.MessageKind.selectedFiles, adapter.getSelectedItems());
                FileEventBus.getInstance().post(selectedMessage);
                break;
            case FileMessage.MessageKind.deleteResult:
                // deleteSelected receives whether the deletion succeeded. done is posted either
                // way, so the container leaves edit mode even after a failed delete.
                adapter.deleteSelected(message.getValue());
                FileMessage doneMessage = new FileMessage(fileType, dataSource, FileMessage.MessageKind.done);
                FileEventBus.getInstance().post(doneMessage);
                break;
        }
    }

    /**
     * The entity's URL is the fallback path. For example, a device entity of type 1 named a.jpg is
     * looked up in StorageConfig.photoDirPath. If that file exists, localPath and vitalPath both
     * become its path; otherwise vitalPath stays the URL. The HTTP path is set in both cases.
     * Non-device entities count as local only, with the URL as their local path.
     */
    private FileDetail buildFileDetail(FileBusinessEntity entity) {
        boolean isExistHttp = false;
        String httpPath = null;
        boolean isExistLocal = false;
        String localPath = null;
        // 路径选择
        String vitalPath = entity.getUrl();
        // 携带E视频信息
        boolean hasEVideoVersion = false;
        if (entity.getDataSource() == FileBusinessEntity.DataSource.device) {
            isExistHttp = true;
            httpPath = entity.getFilePath();
            File localFile = null;
            int fileType = entity.getFileType();
            // Types 0 and 2 share the video directory, and only type 2 sets hasEVideoVersion. Any
            // other type gets no local file, so it keeps the URL as vitalPath.
            switch (fileType) {
                case 0:
                    localFile = new File(StorageConfig.videoDirPath, entity.getName());
                    break;
                case 2:
                    hasEVideoVersion = true;
                    localFile = new File(StorageConfig.videoDirPath, entity.getName());
                    break;
                case 1:
                    localFile = new File(StorageConfig.photoDirPath, entity.getName());
                    break;
                case 3:
                    localFile = new File(StorageConfig.cutDirPath, entity.getName());
                    break;
            }
            if (localFile != null && localFile.exists()) {
                isExistLocal = true;
                localPath = localFile.getPath();
                vitalPath = localPath;
            }
        } else {
            isExistLocal = true;
            localPath = entity.getUrl();
            vitalPath = localPath;
        }

        return new FileDetail(entity.getName(), isExistHttp, httpPath, isExistLocal, localPath, vitalPath, hasEVideoVersion, entity.getSize(), entity.getDataSource());
    }

    // 跳转到全屏图片浏览
    private void launchPhotoBrowse(int position) {
        // An empty adapter launches nothing.
        if (adapter.getItems().isEmpty()) {
            return;
        }
        List<FileDetail> fileInfoList = new ArrayList<>();
        for (FileBusinessEntity item : adapter.getItems()) {
            // Rows that are not data rows are added as null, so each list index matches the
            // adapter position passed as position.
            if (item.getDisplayType() != FileBusinessEntity.DisplayType.data) {
                fileInfoList.add(null);
                continue;
            }
            FileDetail fileInfo = buildFileDetail(item);
            fileInfoList.add(fileInfo);
        }
        // 构建参数
        PhotoBrowseInput params = new PhotoBrowseInput(position, fileInfoList);
        // 跳转到全屏图片浏览界面，等待返回结果
        photoBrowseLauncher.launch(params);
    }

    // 跳转到全屏视频播放
    private void launchVideoPlayback(int position, FileBusinessEntity item) {
        // The video viewer gets only the clicked item, plus its position so the result can be
        // applied to it.
        VideoPlaybackInput params = new VideoPlaybackInput(position, buildFileDetail(item));
        // 跳转到全屏视频播放界面，等待返回结果
        videoPlaybackLauncher.launch(params);
    }

    @Override
    public void onItemClick(int position, FileBusinessEntity item) {
        // Type 1 opens the photo browser over the whole list, and types 0, 2 and 3 open the video
        // player. Any other type is ignored.
        switch (item.getFileType()) {
            case 1:
                launchPhotoBrowse(position);
                break;
            case 3:
            case 0:
            case 2:
                launchVideoPlayback(position, item);
                break;
        }
    }

    @Override
    public void onSelectionChanged(boolean isSelecting) {
        // Forwarded to the container as allSelected, which sets the select-all text to match.
        FileMessage message = new FileMessage(fileType, dataSource, FileMessage.MessageKind.allSelected, isSelecting);
        FileEventBus.getInstance().post(message);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((FileManagerPresenter) mPresenter).removeFileObservers(requireActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    // endregion
}
