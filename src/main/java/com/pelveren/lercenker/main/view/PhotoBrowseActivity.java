/*
 * Shows one photo at a time from a list passed in the launching intent, with swipe navigation,
 * download, share and delete. The presenter holds the list and current index and calls showPhoto;
 * swipes ask it for the next or previous photo. The download button hands a single task to
 * DownloadDialog, and the delete dialog calls the presenter, which reports through onDeleted.
 * Every exit goes through finishWithResult, which tells the caller whether a download finished,
 * whether the photo was deleted, and at which position.
 */
package com.pelveren.lercenker.main.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelveren.android.common.mvp.AbsPresenter;
import com.pelveren.android.corebase.download.Task;
import com.pelveren.android.corebase.download.XDownload;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseConnectableActivity;
import com.pelveren.lercenker.common.dialog.ConfirmDialog;
import com.pelveren.lercenker.common.dialog.DownloadDialog;
import com.pelveren.lercenker.common.dialog.LoadingDialogManager;
import com.pelveren.lercenker.common.util.FileUtils;
import com.pelveren.lercenker.common.util.SwipeGestureListener;
import com.pelveren.lercenker.common.view.SafeClickListener;
import com.pelveren.lercenker.common.view.TouchImageView;
import com.pelveren.lercenker.main.contract.PhotoBrowseContract;
import com.pelveren.lercenker.main.model.GlideApp;
import com.pelveren.lercenker.main.presenter.PhotoBrowsePresenter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ToastHelper;
import unnamed.DownloadTaskInfo;
import unnamed.FileDetail;
import unnamed.ImageOptions;
import unnamed.StorageConfig;

public class PhotoBrowseActivity extends BaseConnectableActivity
  implements PhotoBrowseContract.View {
  private TextView nameText;
  private ImageView downloadButton;
  private ImageView shareButton;
  private TouchImageView displayImage;
  private ConfirmDialog deleteDialog = null;
  private DownloadDialog downloadDialog = null;
  /**
   * Set once a download dialog closes without cancelling; it stays true for the rest of this
   * screen and is returned as download_event.
   */
  private boolean downloadSucceeded = false;

  private DownloadDialog.OnCloseListener downloadListener = new DownloadDialog.OnCloseListener() {
    @Override
    public void onClosed(boolean canceled) {
      // A download that was not cancelled marks the current photo as stored locally, at the same
      // path the task was built with, and hides the download button.
      if (!canceled) {
        ((PhotoBrowsePresenter) mPresenter).getCurrentPhoto().setExistsInLocal(true);
        ((PhotoBrowsePresenter) mPresenter).getCurrentPhoto().setLocalPath(resolvePhotoPath(((PhotoBrowsePresenter) mPresenter).getCurrentPhoto().getName()));
        downloadSucceeded = true;
        downloadButton.setVisibility(View.GONE);
      }
    }
  };

  @NonNull
  @Override
  protected AbsPresenter createPresenter() {
    return newPresenter();
  }

  @NonNull
  protected PhotoBrowsePresenter newPresenter() {
    return new PhotoBrowsePresenter(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_photo_browse);
    initViews();
    readIntentExtras();
  }

  @Override
  public void onBackPressed() {
    finishWithResult(false, 0);
  }

  @SuppressLint("ClickableViewAccessibility")
  private void initViews() {
    ImageView backView = findViewById(R.id.photo_browse_back);
    nameText = findViewById(R.id.photo_browse_name);
    downloadButton = findViewById(R.id.photo_browse_download);
    shareButton = findViewById(R.id.photo_browse_share);
    ImageView deleteView = findViewById(R.id.photo_browse_delete);
    displayImage = findViewById(R.id.photo_browse_display);
    backView.setOnClickListener(clickListener);
    downloadButton.setOnClickListener(clickListener);
    shareButton.setOnClickListener(clickListener);
    deleteView.setOnClickListener(clickListener);
    displayImage.setOnTouchListener(gestureListener);
  }

  private void readIntentExtras() {
    Intent data = getIntent();
    if (data != null) {
      @SuppressWarnings("unchecked")
      List<FileDetail> fileList = (List<FileDetail>) data.getSerializableExtra(
        "file_list");
      // A missing position defaults to 0, the first photo.
      int position = data.getIntExtra("current_position", 0);
      ((PhotoBrowsePresenter) mPresenter).setPhotos(position, fileList);
    }
  }

  @Override
  public void showPhoto(FileDetail photo) {
    LoadingDialogManager.getInstance().showCurrent();
    nameText.setText(photo.getName());
    // A device-only photo offers download, a photo on both offers neither, and a local-only photo
    // offers share; a photo on neither keeps the buttons' previous visibility.
    if (photo.getExistsInDevice() && !photo.getExistsInLocal()) {
      downloadButton.setVisibility(View.VISIBLE);
      shareButton.setVisibility(View.GONE);
    } else if (photo.getExistsInDevice() && photo.getExistsInLocal()) {
      downloadButton.setVisibility(View.GONE);
      shareButton.setVisibility(View.GONE);
    } else if (!photo.getExistsInDevice() && photo.getExistsInLocal()) {
      downloadButton.setVisibility(View.GONE);
      shareButton.setVisibility(View.VISIBLE);
    }

    // With an empty URL no load starts and the previous image stays on screen.
    if (!TextUtils.isEmpty(photo.getUrl())) {
      GlideApp.with(this).load(photo.getUrl())
        .apply(ImageOptions.DEFAULT)
        .into(new SimpleTarget<Drawable>() {
          @Override
          public void onResourceReady(
            @NonNull Drawable resource, @Nullable Transition<? super
            Drawable> transition) {
            // Zoom is reset before the new drawable is set, so a swipe does not carry over the
            // previous photo's zoom.
            displayImage.resetZoom();
            displayImage.setImageDrawable(resource);
            LoadingDialogManager.getInstance().hideCurrent();
          }

          @Override
          public void onLoadStarted(
            @Nullable Drawable placeholder) {
            LoadingDialogManager.getInstance().hideCurrent();
          }

          @Override
          public void onLoadFailed(@Nullable Drawable
                                     errorDrawable) {
            super.onLoadFailed(errorDrawable);
            // A failed load shows the list placeholder image instead.
            displayImage.setImageResource(R.mipmap.img_file_list_placeholder);
            LoadingDialogManager.getInstance().hideCurrent();
          }
        });
    }
  }

  @Override
  public void onDeleted(int position, boolean deleted) {
    if (deleted) {
      // The local copy's path is handed to FileUtils.scanMedia; device-only photos skip this step.
      if (((PhotoBrowsePresenter) mPresenter).getCurrentPhoto().getExistsInLocal()) {
        FileUtils.scanMedia(new File(((PhotoBrowsePresenter) mPresenter).getCurrentPhoto().getLocalPath()), this);
      }
      ToastHelper.showToast(getString(R.string.delete_completed));
      // Blocks the calling thread for 300 ms, then finishes with delete_event true and the deleted
      // position.
      SystemClock.sleep(300);
      finishWithResult(true, position);
    } else {
      ToastHelper.showToast(getString(R.string.delete_failed));
    }
  }

  @Override
  protected void onWifiConnectionChanged(boolean connected) {
    super.onWifiConnectionChanged(connected);
    // On disconnect, a local-only photo stays open, while a device photo closes the screen with no
    // delete event.
    if (!connected) {
      FileDetail data = ((PhotoBrowsePresenter) mPresenter).getCurrentPhoto();
      if (data == null || !data.getExistsInDevice()) {
        return;
      }
      finishWithResult(false, 0);
    }
  }

  private SafeClickListener clickListener = new SafeClickListener() {
    @Override
    protected void onSafeClick(View view) {
      switch (view.getId()) {
        case R.id.photo_browse_back:
          finishWithResult(false, 0);
          break;
        case R.id.photo_browse_share:
          ((PhotoBrowsePresenter) mPresenter).share(
            PhotoBrowseActivity.this,
            "");
          break;
        case R.id.photo_browse_download:
          // The dialog is built once and reused for later downloads.
          if (downloadDialog == null) {
            downloadDialog = new DownloadDialog(PhotoBrowseActivity.this);
            downloadDialog.setCloseListener(downloadListener);
          }
          FileDetail data = ((PhotoBrowsePresenter) mPresenter).getCurrentPhoto();
          if (data == null) {
            return;
          }
          // A null path means the name is empty, escapes the photo folder or could not be
          // canonicalized, and the click then does nothing.
          String photoPath = resolvePhotoPath(data.getName());
          if (photoPath == null) {
            return;
          }
          Task task = XDownload.getInstance()
            .buildTask(data.getName(), data.getUrl(),
              photoPath, null);
          if (task == null) {
            return;
          }
          // One task per click, carrying the photo's size for the dialog to show.
          List<DownloadTaskInfo> taskInfos = new ArrayList<>();
          DownloadTaskInfo info = new DownloadTaskInfo(task, data.getSize());
          taskInfos.add(info);
          downloadDialog.setItems(taskInfos);
          downloadDialog.show();
          break;
        case R.id.photo_browse_delete:
          // Built once; its confirm action calls deletePhoto, which asks the presenter to delete
          // the current photo and later leads to onDeleted.
          if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(PhotoBrowseActivity.this);
            deleteDialog.setTitle(R.string.video_playback_tip_delete);
            deleteDialog.setConfirmListener(
              () -> deletePhoto());
          }
          deleteDialog.show();
          break;
        default:
          break;
      }
    }

    private void deletePhoto() {
      ((PhotoBrowsePresenter) mPresenter).deleteCurrent();
    }
  };
  private SwipeGestureListener gestureListener = new SwipeGestureListener(
    getBaseContext()) {
    @Override
    public boolean onSwipeLeft() {
      // A left swipe pages forward only when the image cannot scroll further left, so a zoomed
      // image pans first; false from showNext means there is no next photo.
      if (!displayImage.canScrollLeft && !((PhotoBrowsePresenter) mPresenter).showNext()) {
        ToastHelper.showToast(getString(R.string.photo_browse_no_more_data));
      }
      return super.onSwipeLeft();
    }

    @Override
    public boolean onSwipeRight() {
      // Mirror of the left swipe: pages back only when the image cannot scroll further right, with
      // a toast when there is no previous photo.
      if (!displayImage.canScrollRight && !((PhotoBrowsePresenter) mPresenter).showPrevious()) {
        ToastHelper.showToast(getString(R.string.photo_browse_no_more_data));
      }
      return super.onSwipeRight();
    }
  };

  /**
   * Rejects names that resolve outside photoDirPath after canonicalization, such as one
   * containing "../"; the returned path is the uncanonicalized join.
   */
  private static String resolvePhotoPath(String name) {
    // Null or empty names are refused before touching the file system.
    if (TextUtils.isEmpty(name)) {
      return null;
    }
    try {
      File base = new File(String.valueOf(StorageConfig.photoDirPath)).getCanonicalFile();
      File target = new File(base, name).getCanonicalFile();
      // Example: with base /s/photo, a.jpg becomes /s/photo/a.jpg and passes; ../b.jpg becomes
      // /s/b.jpg and fails; "." becomes /s/photo itself, which lacks the trailing separator and
      // also fails.
      if (!target.getPath().startsWith(base.getPath() + File.separator)) {
        return null;
      }
    } catch (IOException e) {
      return null;
    }
    return StorageConfig.photoDirPath + File.separator + name;
  }

  private void finishWithResult(boolean forDelete, int index) {
    // The result code is RESULT_OK on every path, so callers read the three extras to tell back,
    // download and delete apart.
    Intent data = new Intent();
    data.putExtra("download_event", downloadSucceeded);
    data.putExtra("delete_event", forDelete);
    data.putExtra("event_position", index);
    setResult(RESULT_OK, data);
    finish();
  }
}
