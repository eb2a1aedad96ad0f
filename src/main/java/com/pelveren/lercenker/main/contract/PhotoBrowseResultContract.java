/*
 * Launches PhotoBrowseActivity through the AndroidX Activity Result API and turns its reply into a
 * BrowseOutput. createIntent packs the starting position and the file list into extras.
 * parseResult reads back a download flag, a delete flag and the affected position. The activity
 * must write its result under these KEY_ constants for parseResult to find them.
 */
package com.pelveren.lercenker.main.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelveren.lercenker.main.view.PhotoBrowseActivity;

import java.io.Serializable;

import unnamed.BrowseOutput;
import unnamed.PhotoBrowseInput;

public class PhotoBrowseResultContract extends ActivityResultContract<PhotoBrowseInput, BrowseOutput> {
    public static final String KEY_CURRENT_POSITION = "current_position";
    public static final String KEY_FILE_LIST = "file_list";
    public static final String KEY_DOWNLOAD_EVENT = "download_event";
    public static final String KEY_DELETE_EVENT = "delete_event";
    public static final String KEY_EVENT_POSITION = "event_position";

    @Override
    @NonNull
    public Intent createIntent(@NonNull Context context, @NonNull PhotoBrowseInput input) {
        Intent intent = new Intent(context, PhotoBrowseActivity.class);
        intent.putExtra(KEY_CURRENT_POSITION, input.getCurrentPosition());
        // The cast throws ClassCastException unless the list from getFileList implements
        // Serializable, as ArrayList does.
        intent.putExtra(KEY_FILE_LIST, (Serializable) input.getFileList());
        return intent;
    }

    @Override
    public BrowseOutput parseResult(int resultCode, @Nullable Intent intent) {
        // A cancelled result or a missing data intent yields null, so callers must null-check the
        // output.
        if(resultCode == Activity.RESULT_OK && intent != null){
            BrowseOutput output = new BrowseOutput();
            output.setDownloadEvent(intent.getBooleanExtra(KEY_DOWNLOAD_EVENT,false));
            output.setDeleteEvent(intent.getBooleanExtra(KEY_DELETE_EVENT,false));
            // Missing flags default to false and a missing position to 0, so an absent position
            // cannot be told apart from the first item.
            output.setPosition(intent.getIntExtra(KEY_EVENT_POSITION,0));

            return output;
        }
        return null;
    }
}
