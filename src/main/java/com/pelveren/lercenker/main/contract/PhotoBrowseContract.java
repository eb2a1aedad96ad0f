package com.pelveren.lercenker.main.contract;

import android.app.Activity;

import java.util.List;

import unnamed.FileDetail;

/**
 * Contract of the photo browser: the presenter steps through the photos and deletes or shares the
 * current one; the view shows it and hears how a delete went.
 */
public interface PhotoBrowseContract {
    interface View {
        void showPhoto(FileDetail photo);

        /**
         * position tells the view which photo the delete was for, and deleted tells it whether the
         * delete worked.
         */
        void onDeleted(int position,boolean deleted);
    }

    interface Presenter {
        /**
         * Acts on the current photo, so it takes no index.
         */
        void deleteCurrent();
        void share(Activity activity, String type);
        /**
         * position is the index in photos of the photo shown first.
         */
        void setPhotos(int position, List<FileDetail> photos);
        /**
         * These step to the next or previous photo and tell whether there was one, and give the
         * photo now shown.
         */
        boolean showNext();
        FileDetail getCurrentPhoto();
        boolean showPrevious();
    }
}
