/*
 * Hosts one swipeable page per file type for a single data source (local, processed or device) and
 * runs the edit mode those pages share. The presenter reports the available types through
 * onNamesLoaded, which builds the pages and their tabs. When edit mode is toggled, the tag of the
 * selected tab becomes fileType. Header and footer actions are posted as FileMessage events tagged
 * with fileType and dataSource, the matching page answers on the same bus, and onFileMessage
 * routes each reply to the edit, selection or action handler. pendingAction records whether a
 * selection reply should lead to a delete or a download.
 */
package com.pelveren.lercenker.main.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.common.mvp.AbsPresenter;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.ViewPager2FragmentStateAdapter;
import com.pelveren.lercenker.base.BaseMVPFragment;
import com.pelveren.lercenker.common.dialog.ConfirmDialog;
import com.pelveren.lercenker.common.dialog.DownloadDialog;
import com.pelveren.lercenker.common.view.SafeClickListener;
import com.pelveren.lercenker.main.contract.FileManagerContainerContract;
import com.pelveren.lercenker.main.presenter.FileManagerContainerPresenter;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ToastHelper;
import unnamed.DownloadTaskInfo;
import unnamed.FileBusinessEntity;
import unnamed.FileEventBus;
import unnamed.FileMessage;

public class FileManagerContainerFragment extends BaseMVPFragment implements FileManagerContainerContract.View {

    // 参数键
    private static final String DATA_SOURCE_KEY = "data_source";

    private View rootView;
    // 头部
    private ImageView cropButton;
    private ImageView backButton;
    private AppCompatTextView titleView;
    private CheckBox editCheckBox;
    // 选项卡布局
    private TabLayout tabLayout;
    // 主要内容区域
    private List<FileManagerFragment> fragments = new ArrayList<>();
    private ViewPager2 viewPager;
    private LinearLayout footerLayout;
    private RelativeLayout downloadButton, deleteButton;
    private AppCompatTextView selectAllText;
    // 对话框
    private ConfirmDialog confirmDialog;
    private DownloadDialog downloadDialog;

    /**
     * File type of the page currently being addressed, starting at 0. It is set only from the
     * selected tab's tag when edit mode is toggled. Outgoing messages carry it, and incoming
     * messages with any other type are ignored.
     */
    private int fileType;
    private int dataSource;
    /**
     * Records which footer action, download or delete, a later selectedFiles reply belongs to. It
     * keeps its value after the reply is handled, until the next footer click overwrites it.
     */
    private int pendingAction;

    /**
     * Optional. Each time an editReply is handled, it is told whether edit mode is on.
     */
    private SelectionChangeListener selectionListener;

    /**
     * Each container serves one data source. The value travels in the arguments bundle, so a
     * recreated fragment gets it back in onCreate.
     */
    static FileManagerContainerFragment newInstance(int dataSource) {
        FileManagerContainerFragment fragment = new FileManagerContainerFragment();
        Bundle args = new Bundle();
        args.putInt(DATA_SOURCE_KEY, dataSource);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    protected FileManagerContainerPresenter newPresenter() {
        return new FileManagerContainerPresenter(this);
    }

    @NonNull
    @Override
    protected AbsPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, dataSource keeps the int default of 0.
        if (getArguments() != null) {
            dataSource = getArguments().getInt(DATA_SOURCE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_file_manager_container, container, false);
        // Order matters here. initViews must run before setupHeader, which uses the views it
        // finds. The type names are requested last, because onNamesLoaded fills the pager that
        // setupHeader creates.
        initViews();
        setupHeader();
        ((FileManagerContainerPresenter) mPresenter).loadTypeNames(dataSource);
        return rootView;
    }

    /**
     * Refreshes the first page only. It needs at least one page: fragments.get(0) throws while the
     * list is empty, for example before onNamesLoaded has filled it.
     */
    public void refreshFirstFragment() {
        fragments.get(0).onRefresh();
    }

    // region Initial
    private void initViews() {
        confirmDialog = new ConfirmDialog(requireContext());
        cropButton = rootView.findViewById(R.id.iv_file_header_crop);
        backButton = rootView.findViewById(R.id.iv_file_header_back);
        titleView = rootView.findViewById(R.id.tv_file_header_title);
        editCheckBox = rootView.findViewById(R.id.cb_file_header_edit);
        tabLayout = rootView.findViewById(R.id.tl_file_tabs);
        // Unselected tabs draw gray text and the selected tab draws white text.
        tabLayout.setTabTextColors(Color.GRAY, Color.WHITE);
        viewPager = rootView.findViewById(R.id.viewpager_file);
        footerLayout = rootView.findViewById(R.id.ll_file_footer);
        // 底部工具栏 删除、下载等
        RelativeLayout selectAllButton = rootView.findViewById(R.id.rl_file_footer_all);
        downloadButton = rootView.findViewById(R.id.rl_file_footer_download);
        deleteButton = rootView.findViewById(R.id.rl_file_footer_delete);
        selectAllText = rootView.findViewById(R.id.btn_file_footer_all);
        // The header buttons and the footer buttons share one click listener that dispatches on
        // the view id. Only the edit checkbox has its own listener.
        cropButton.setOnClickListener(footerClickListener);
        backButton.setOnClickListener(footerClickListener);
        editCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        selectAllButton.setOnClickListener(footerClickListener);
        downloadButton.setOnClickListener(footerClickListener);
        deleteButton.setOnClickListener(footerClickListener);
    }

    private void setupHeader() {
        // The pager starts with an empty page list. Pages appear only when onNamesLoaded fills the
        // list and notifies this adapter.
        ViewPager2FragmentStateAdapter adapter = new ViewPager2FragmentStateAdapter(this, fragments);
        viewPager.setAdapter(adapter);
        // Each source sets its own title and makes visible only the controls that apply to it. The
        // processed source also hides the tab strip. Views not touched here keep the visibility
        // the layout gives them, and an unknown source changes nothing.
        switch (dataSource) {
            // 本地文件
            case FileBusinessEntity.DataSource.local:
                titleView.setText(getString(R.string.file_head_title_local_normal));
                cropButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                break;
            // 本地处理后的文件
            case FileBusinessEntity.DataSource.processed:
                titleView.setText(getString(R.string.file_head_title_local_processed));
                backButton.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                break;
            // 设备文件
            case FileBusinessEntity.DataSource.device:
                titleView.setText(getString(R.string.file_head_title_device));
                backButton.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.VISIBLE);
                break;
        }
    }


    private final SafeClickListener footerClickListener = new SafeClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        protected void onSafeClick(View view) {
            switch (view.getId()) {
                case (R.id.rl_file_footer_all):
                    FileMessage message;
                    // The select-all state is read back from the button text. If the text is the
                    // select-all string, a message with true is posted and the text flips to
                    // unselect-all. Otherwise false is posted and the text flips back. The page
                    // can later correct the text through an allSelected message.
                    if (selectAllText.getText().toString().equals(getString(R.string.file_footer_select_all))) {
                        message = new FileMessage(fileType, dataSource, FileMessage.MessageKind.selectAll, true);
                        selectAllText.setText(R.string.file_footer_unselect_all);
                    } else {
                        message = new FileMessage(fileType, dataSource, FileMessage.MessageKind.selectAll, false);
                        selectAllText.setText(R.string.file_footer_select_all);
                    }
                    FileEventBus.getInstance().post(message);
                    break;
                case (R.id.rl_file_footer_download):
                    // The page answers this request with a selectedFiles message carrying its
                    // selection. The dialog or download is then chosen by pendingAction.
                    pendingAction = FileMessage.MessageKind.download;
                    FileMessage downloadMessage = new FileMessage(fileType, dataSource, pendingAction);
                    FileEventBus.getInstance().post(downloadMessage);
                    break;
                case (R.id.rl_file_footer_delete):
                    // Follows the same request and reply path as download. The confirm dialog only
                    // appears once the selection arrives in handleSelectedMessage.
                    pendingAction = FileMessage.MessageKind.delete;
                    FileMessage deleteMessage = new FileMessage(fileType, dataSource, pendingAction);
                    FileEventBus.getInstance().post(deleteMessage);
                    break;
                case (R.id.iv_file_header_back):
                    requireActivity().onBackPressed();
                    break;
                // Navigation only happens inside HomeActivity. In any other activity the click
                // does nothing.
                case R.id.iv_file_header_crop:
                    if (getActivity() != null && getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).navigateByTag("ProcessedFragment");
                    }
                    break;
            }
        }
    };

    /**
     * Disables each tab's view so tabs cannot be tapped while editing. Positions without a Tab
     * object are skipped.
     */
    private void setTabsEnabled(boolean enabled) {
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View tabView = tab.view;
                tabView.setEnabled(enabled);
            }
        }
    }
    // endregion

    // region Logic
    @Override
    public void onStart() {
        // Observers registered at start are removed in onStop with the same activity, so the two
        // presenter calls stay paired for each start.
        super.onStart();
        ((FileManagerContainerPresenter) mPresenter).observeFileChanges(requireActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNamesLoaded(Map<Integer, String> names) {
        // Rebuilds the pages from scratch, one per map entry, in the map's iteration order. The
        // loop's fileType is a local value, not the field.
        fragments.clear();
        for (Map.Entry<Integer, String> entry : names.entrySet()) {
            int fileType = entry.getKey();
            fragments.add(FileManagerFragment.newInstance(dataSource, fileType));
        }
        viewPager.getAdapter().notifyDataSetChanged();
        // The keys are copied from the same map, so tab position i gets the type of page i.
        // configureTab reads them when the mediator creates each tab.
        List<Integer> keys = new ArrayList<>(names.keySet());
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> configureTab(keys, tab, position)).attach();
    }

    /**
     * Keys 0 to 3 each get a title resource and become the tab's tag. For example, key 1 at
     * position 0 gets file_tab_title_photo and tag 1. Any other key leaves the tab with no text
     * and no tag, so toggling edit mode on that tab is only logged in checkedChangeListener.
     */
    private void configureTab(List<Integer> keys, TabLayout.Tab tab, int position) {
        String title = null;
        // 根据文件类型设置不同的标题
        switch (keys.get(position)) {
            case 0:
                title = getString(R.string.file_tab_title_video);
                break;
            case 1:
                title = getString(R.string.file_tab_title_photo);
                break;
            case 2:
                title = getString(R.string.file_tab_title_evideo);
                break;
            case 3:
                title = getString(R.string.file_tab_title_cut);
        }
        // 如果没有标题则跳过设置tab
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // 设置选项卡标题和标签
        tab.setText(title);
        tab.setTag(keys.get(position));
    }

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // 获取当前选中的选项卡的索引
            int selectedTabPosition = tabLayout.getSelectedTabPosition();
            // 获取当前选中的选项卡
            TabLayout.Tab tab = tabLayout.getTabAt(selectedTabPosition);
            // If the selected tab has no tag, or no tab is selected, the toggle is logged and no
            // message is sent. The checkbox state still changes, but the page and the footer stay
            // as they were.
            if (tab != null && tab.getTag() != null) {
                // 获取标签上绑定的数据
                fileType = (Integer) tab.getTag();
            } else {
                Logger.t("Vistacam").e("get null tab view or tag");
                return;
            }
            // An editMode message asks the page to switch edit mode. The page replies with
            // editReply, handled in handleEditMessage.
            FileMessage message = new FileMessage(fileType, dataSource, FileMessage.MessageKind.editMode, isChecked);
            FileEventBus.getInstance().post(message);
        }
    };

    @Override
    public void onFileMessage(FileMessage message) {
        // Only replies from this container's source and from the page whose type matches fileType
        // are handled. Messages for other pages or other containers are dropped.
        if (dataSource != message.getDataSource() || fileType != message.getFileType()) {
            return;
        }
        switch (message.getMessageType()) {
            case FileMessage.MessageKind.editReply:
                handleEditMessage(message);
                break;
            case FileMessage.MessageKind.selectedFiles:
                handleSelectedMessage(message);
                break;
            case FileMessage.MessageKind.done:
                // done means the action is finished, so edit mode is left. Unchecking runs the
                // checkbox listener again, which tells the page to leave edit mode as well.
                editCheckBox.setChecked(false);
                break;
            case FileMessage.MessageKind.allSelected:
                handleSelectCountMessage(message);
                break;
        }
    }

    private void handleEditMessage(FileMessage message) {
        // A true value means the page refused edit mode. Unchecking here runs
        // checkedChangeListener, which sends editMode false. The page's second reply, false, then
        // arrives with the box unchecked, so it skips the toast and restores the normal UI below.
        if (message.getValue() && editCheckBox.isChecked()) {
            ToastHelper.showToast(getString(R.string.file_empty));
            editCheckBox.setChecked(false);
            return;
        }
        // The UI follows the checkbox, not the message. While editing, tab taps, the crop button
        // and pager swipes are turned off and the footer is shown. Leaving edit mode reverses all
        // of this.
        boolean isChecked = editCheckBox.isChecked();
        if (null != selectionListener) {
            selectionListener.onSelectionChanged(isChecked);
        }
        setTabsEnabled(!isChecked);
        cropButton.setEnabled(!isChecked);
        viewPager.setUserInputEnabled(!isChecked);
        footerLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        // 恢复全选按钮的初始状态
        selectAllText.setText(getString(R.string.file_footer_select_all));
        // 恢复删除按钮的初始状态
        if (dataSource == FileBusinessEntity.DataSource.device) {
            // On the device source, the delete button is hidden for file type 2 and shown for
            // every other type. Other sources keep the visibility that setupHeader set.
            if (fileType == 2) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void handleSelectedMessage(FileMessage message) {
        // An empty selection only shows a toast. For delete, files are removed only after the
        // dialog is confirmed, and the lambda keeps this message so that same selection is passed
        // on.
        if (message.getSelectFileData().size() > 0) {
            if (pendingAction == FileMessage.MessageKind.delete) {
                confirmDialog.setMessage(getString(R.string.dialog_confirm_message_delete));
                confirmDialog.setConfirmListener(() -> deleteSelectedFiles(message));
                confirmDialog.show();
            } else if (pendingAction == FileMessage.MessageKind.download) {
                ((FileManagerContainerPresenter) mPresenter).downloadFiles(message.getSelectFileData());
            }
        } else {
            ToastHelper.showToast(getString(R.string.file_no_selected));
        }
    }

    /**
     * Mirrors the page's allSelected state on the footer text, so the next select-all click in
     * footerClickListener toggles from the correct state.
     */
    private void handleSelectCountMessage(FileMessage message) {
        if (message.getValue()) {
            selectAllText.setText(getString(R.string.file_footer_unselect_all));
        } else {
            selectAllText.setText(getString(R.string.file_footer_select_all));
        }
    }

    /**
     * Uses the fileType and dataSource current at confirm time, together with the selection
     * carried by the reply.
     */
    private void deleteSelectedFiles(FileMessage message) {
        FragmentActivity activity = requireActivity();
        ((FileManagerContainerPresenter) mPresenter).deleteFiles(activity, fileType, dataSource, message.getSelectFileData());
    }

    @Override
    public void onTasksLoaded(List<DownloadTaskInfo> tasks) {
        // A null or empty task list shows a toast instead of the dialog. A tasksLoaded message
        // is still posted in both cases.
        if (tasks == null || tasks.size() == 0) {
            ToastHelper.showToast(getString(R.string.download_no_task));
        } else {
            // The dialog is created on first use and then reused, so its close listener is
            // attached only once.
            if (downloadDialog == null) {
                downloadDialog = new DownloadDialog(getContext());
                downloadDialog.setCloseListener(downloadDialogListener);
            }
            downloadDialog.setItems(tasks);
            downloadDialog.show();
        }
        FileMessage message = new FileMessage(fileType, dataSource, FileMessage.MessageKind.tasksLoaded);
        FileEventBus.getInstance().post(message);
    }

    /**
     * Posts done for the current page and source when the download dialog closes. done is the
     * message onFileMessage answers by unchecking edit mode.
     */
    private DownloadDialog.OnCloseListener downloadDialogListener = new DownloadDialog.OnCloseListener() {
        @Override
        public void onClosed(boolean isDownloading) {
            FileMessage message = new FileMessage(fileType, dataSource, FileMessage.MessageKind.done);
            FileEventBus.getInstance().post(message);
        }
    };

    /**
     * Forwards the delete outcome to the page as deleteResult. The page updates its list and
     * replies with done, which ends edit mode here.
     */
    @Override
    public void onFilesDeleted(boolean deleted) {
        FileMessage message = new FileMessage(fileType, dataSource, FileMessage.MessageKind.deleteResult, deleted);
        FileEventBus.getInstance().post(message);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((FileManagerContainerPresenter) mPresenter).removeFileObservers(requireActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unchecking the box already posts editMode false through checkedChangeListener, and an
     * explicit editMode false message follows it. Returns true only when edit mode was on. False
     * means nothing changed, so a caller can go on with its own handling.
     */
    public boolean exitEditMode() {
        if (editCheckBox != null && editCheckBox.isChecked()) {
            editCheckBox.setChecked(false);
            FileMessage message = new FileMessage(fileType, dataSource, FileMessage.MessageKind.editMode, false);
            FileEventBus.getInstance().post(message);
            return true;
        }
        return false;
    }
    // endregion

    public interface SelectionChangeListener {
        /**
         * Receives true when edit mode was entered and false when it was left, called from
         * handleEditMessage.
         */
        void onSelectionChanged(boolean isSelecting);
    }

    /**
     * Holds a single listener, and each call replaces the previous one.
     */
    void setSelectionListener(SelectionChangeListener listener) {
        this.selectionListener = listener;
    }
}
