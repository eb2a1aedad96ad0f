/*
 * The player follows the activity lifecycle: it is prepared in onCreate, plays in onResume, pauses
 * in onPause and is released in onDestroy. A result Intent is set as soon as the screen opens and
 * set again after a download or a delete, so whichever path closes the screen leaves the latest
 * flags for the list. Both dialogs are built on first use and then reused. A camera file needs the
 * Wi-Fi link, so losing it closes the screen.
 */
package com.pelveren.lercenker.main.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelveren.android.common.mvp.AbsPresenter;
import com.pelveren.android.corebase.download.Task;
import com.pelveren.android.corebase.download.XDownload;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseConnectableActivity;
import com.pelveren.lercenker.common.dialog.ConfirmDialog;
import com.pelveren.lercenker.common.dialog.DownloadDialog;
import com.pelveren.lercenker.common.util.CallbackObserver;
import com.pelveren.lercenker.common.util.FileUtils;
import com.pelveren.lercenker.common.view.SafeClickListener;
import com.pelveren.lercenker.common.view.VideoView;
import com.pelveren.lercenker.main.contract.EmptyCallbacks;
import com.pelveren.lercenker.main.presenter.DefaultPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import unnamed.ToastHelper;
import unnamed.DownloadTaskInfo;
import unnamed.FileDetail;
import unnamed.StorageConfig;

/**
 * Plays one video picked in a file list (a local file, or a camera file through its URL). Delete
 * works on the camera or locally, download saves a camera file to the video folder, and cut opens
 * the trim screen for a local file. The result tells the list what happened at the position it
 * was opened for.
 */
public class VideoPlaybackActivity extends BaseConnectableActivity implements EmptyCallbacks.EmptyViewCallback {
    /**
     * Hidden in landscape and shown again in portrait.
     */
    private View toolbar;
    private TextView downloadButton;
    private TextView cutButton;
    private VideoView videoView;
    /**
     * Built on the first delete click and shown again on later ones, so its confirm listener is
     * set once.
     */
    private ConfirmDialog deleteDialog = null;
    private DownloadDialog downloadDialog = null;
    /**
     * Holds the camera delete subscription so onDestroy can drop it before its callbacks reach a
     * finished activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Read from the "file_info" extra; its existsInLocal flag is switched on after a finished
     * download.
     */
    private FileDetail fileInfo;
    /**
     * Index of the file in the caller's list, defaulting to 0, and echoed back in every result.
     */
    private int position;
    /**
     * Once a download finishes this stays true, so later results, including a delete result, still
     * report the download.
     */
    private boolean downloadSucceeded = false;

    @NonNull
    @Override
    protected AbsPresenter createPresenter() {
        return new DefaultPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_playback);
        Intent data = getIntent();
        position = data.getIntExtra("current_position", 0);
        fileInfo = (FileDetail) data.getSerializableExtra("file_info");
        // the header's back button finishes without going through here, so the result is kept set
        setResult(false);

        toolbar = findViewById(R.id.video_playback_toolbar);
        TextView nameText = findViewById(R.id.video_playback_name);
        downloadButton = findViewById(R.id.video_playback_download);
        cutButton = findViewById(R.id.video_playback_cut);
        videoView = findViewById(R.id.video_playback_player);
        findViewById(R.id.video_playback_back).setOnClickListener(clickListener);
        findViewById(R.id.video_playback_delete).setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        cutButton.setOnClickListener(clickListener);

        nameText.setText(fileInfo.getName());
        // A camera file that is already saved locally shows no download button but does show cut;
        // a camera-only file shows download and hides cut.
        downloadButton.setVisibility(fileInfo.getExistsInDevice() && !fileInfo.getExistsInLocal() ? View.VISIBLE : View.GONE);
        cutButton.setVisibility(fileInfo.getExistsInLocal() ? View.VISIBLE : View.GONE);

        // All player options are applied before setUp; the source is set and prepared afterwards,
        // and playback starts once preparation completes.
        videoView.setShowHeader(true)
                .setShowSimpleControl(true)
                .setShowFooter(true)
                .setGesturesEnabled(true)
                .setAutoRotate(true)
                .setStartOnPrepared(true)
                .setDataSourceReady(true)
                .setUp();
        videoView.setTitle(fileInfo.getName());
        videoView.setDataSource(fileInfo.getUrl());
        videoView.prepareAsync();
        applyCurrentOrientation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        // The subscription is disposed first so a late delete callback cannot finish or toast
        // during teardown; the player is stopped before it is released.
        disposables.dispose();
        videoView.stop();
        videoView.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first, and the screen closes only when the player does
        // not consume it.
        if (!videoView.handleBack()) {
            finish();
        }
    }

    @Override
    protected void onWifiConnectionChanged(boolean connected) {
        super.onWifiConnectionChanged(connected);
        // a camera file is played and handled through the camera's Wi-Fi
        if (!connected && fileInfo.getExistsInDevice()) {
            finish();
        }
    }

    @Override
    public void onLandscapeOrientation() {
        toolbar.setVisibility(View.GONE);
        videoView.onLandscapeOrientation();
    }

    @Override
    public void onPortraitOrientation() {
        toolbar.setVisibility(View.VISIBLE);
        videoView.onPortraitOrientation();
    }

    private final SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View view) {
            int id = view.getId();
            if (id == R.id.video_playback_back) {
                finish();
            } else if (id == R.id.video_playback_cut) {
                // Reached only for local files, since the cut button is hidden otherwise.
                VideoTrimActivity.start(VideoPlaybackActivity.this, fileInfo.getLocalPath());
            } else if (id == R.id.video_playback_download) {
                download();
            } else if (id == R.id.video_playback_delete) {
                if (deleteDialog == null) {
                    deleteDialog = new ConfirmDialog(VideoPlaybackActivity.this);
                    deleteDialog.setTitle(R.string.video_playback_tip_delete);
                    deleteDialog.setConfirmListener(() -> delete());
                }
                deleteDialog.show();
            }
        }
    };

    private void download() {
        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog(this);
            // A close that was not canceled means the download finished: the file counts as local,
            // the button goes away and the result is refreshed without a delete.
            downloadDialog.setCloseListener(canceled -> {
                if (!canceled) {
                    fileInfo.setExistsInLocal(true);
                    downloadSucceeded = true;
                    downloadButton.setVisibility(View.GONE);
                    setResult(false);
                }
            });
        }
        String target = StorageConfig.videoDirPath + File.separator + fileInfo.getName();
        Task task = XDownload.getInstance().buildTask(fileInfo.getName(), fileInfo.getUrl(), target, null);
        // When no task can be built the dialog is not shown and nothing changes.
        if (task == null) {
            return;
        }
        List<DownloadTaskInfo> taskInfos = new ArrayList<>();
        taskInfos.add(new DownloadTaskInfo(task, fileInfo.getSize()));
        downloadDialog.setItems(taskInfos);
        downloadDialog.show();
    }

    private void delete() {
        if (fileInfo.getExistsInDevice()) {
            // The emitted value is not read; completion of the stream counts as deleted and an
            // error as failed.
            UnifiedLink.getInstance().proxy().deleteFile(new String[]{fileInfo.getRemotePath()}, new CallbackObserver<Boolean>() {
                @Override
                public void onNext(Boolean deleted) {
                }

                @Override
                public void onError(Throwable e) {
                    onDeleted(false);
                }

                @Override
                public void onComplete() {
                    onDeleted(true);
                }
            }.subscribe(disposables));
        } else {
            // Only after a successful delete is the file passed to FileUtils.scanMedia; either way
            // the outcome goes to onDeleted.
            File file = new File(fileInfo.getLocalPath());
            boolean deleted = file.delete();
            if (deleted) {
                FileUtils.scanMedia(file, this);
            }
            onDeleted(deleted);
        }
    }

    /**
     * A failure only shows a toast and keeps the screen open; a success sets a result with the
     * delete flag and closes it.
     */
    private void onDeleted(boolean deleted) {
        if (!deleted) {
            ToastHelper.showToast(getString(R.string.delete_failed));
            return;
        }
        ToastHelper.showToast(getString(R.string.delete_completed));
        setResult(true);
        finish();
    }

    /**
     * The result is always RESULT_OK, so the caller has to read the download and delete flags and
     * the position to know what changed.
     */
    private void setResult(boolean deleted) {
        Intent data = new Intent();
        data.putExtra("download_event", downloadSucceeded);
        data.putExtra("delete_event", deleted);
        data.putExtra("position", position);
        setResult(RESULT_OK, data);
    }
}
