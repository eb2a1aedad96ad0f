/*
 * Keeps a list of photos and a current index for a photo browser and tells the view which photo to
 * show. setPhotos must run before the other methods, which read the list and index without null
 * checks. Previous and next move the index and skip null entries. Delete removes the current photo
 * either on the device, through the UnifiedLink proxy, or as a local file, and reports the index
 * it started from.
 */
package com.pelveren.lercenker.main.presenter;

import android.app.Activity;

import com.pelveren.android.corebase.share.XShare;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.common.util.CallbackObserver;
import com.pelveren.lercenker.main.contract.PhotoBrowseContract;

import java.io.File;
import java.util.List;

import unnamed.FileDetail;

public class PhotoBrowsePresenter extends
        DisposablePresenter<PhotoBrowseContract.View>
        implements PhotoBrowseContract.Presenter {
    /**
     * Index into photos of the photo on screen; it is shared by navigation, share, delete and
     * getCurrentPhoto.
     */
    private int position;
    private List<FileDetail> photos;

    public PhotoBrowsePresenter(PhotoBrowseContract.View view) {
        super(view);
    }

    @Override
    public void setPhotos(int position, List<FileDetail> photos) {
        // The fields are stored even when the values fail the check, so later calls use them as
        // given; the view is updated only for an in-range index.
        this.photos = photos;
        this.position = position;
        if (this.photos == null
                || this.photos.isEmpty()
                || this.position < 0
                || this.position > this.photos.size() - 1) {
            return;
        }

        FileDetail item = photos.get(position);
        getView().showPhoto(item);
    }

    @Override
    public boolean showPrevious() {
        if (photos == null || photos.isEmpty() || position == 1) {
            return false;
        }

        // The index is moved first, then keeps moving past null entries. The walk stops at a
        // non-null photo or at the lower stop index, and the entry there is shown as it is.
        --position;
        FileDetail item = photos.get(position);
        while (item == null && position != 1) {
            --position;
            item = photos.get(position);
        }

        getView().showPhoto(item);
        return true;
    }

    @Override
    public boolean showNext() {
        if (photos == null || photos.isEmpty() || position == photos.size() - 1) {
            return false;
        }

        // Example: photos [A, null, C] at index 0 moves to 1, finds null, moves to 2 and shows C.
        // If the last entry is null, that null is shown.
        ++position;
        FileDetail item = photos.get(position);
        while (item == null && position != photos.size() - 1) {
            ++position;
            item = photos.get(position);
        }

        getView().showPhoto(item);
        return true;
    }

    @Override
    public void share(Activity activity, String type) {
        // Shares the local path of the current photo, even for photos marked as existing on the
        // device.
        XShare.share(activity, photos.get(position).getLocalPath(), type);
    }

    @Override
    public void deleteCurrent() {
        // The index is copied before the async delete, so the callbacks report the photo that was
        // targeted even if navigation moves position in the meantime.
        final int current = this.position;
        FileDetail item = photos.get(current);
        // 文件在设备上，对其调用删除
        if (item.getExistsInDevice()) {
            UnifiedLink.getInstance().proxy().deleteFile(new String[]{item.getRemotePath()}, new CallbackObserver() {
                @Override
                public void onNext(Object o) {
                    onResult((Boolean) o);
                }

                @Override
                public void onError(Throwable e) {
                    if (null != getView()) {
                        getView().onDeleted(current, false);
                    }
                }

                // Success is reported on completion, not from the emitted value; an error reports
                // false.
                @Override
                public void onComplete() {
                    if (null != getView()) {
                        getView().onDeleted(current, true);
                    }
                }

                public void onResult(Boolean aBoolean) {
                }
            }.subscribe(bindToLifecycle()));
        } else {
            // 对本地文件直接删除
            File file = new File(item.getLocalPath());
            // File.delete returns false when the file is missing or cannot be removed, and that
            // value is reported as the result.
            boolean hasDeleted = file.delete();
            getView().onDeleted(current, hasDeleted);
        }
    }

    @Override
    public FileDetail getCurrentPhoto() {
        return photos.get(position);
    }
}
