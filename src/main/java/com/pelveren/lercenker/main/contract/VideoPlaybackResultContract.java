/*
 * Launches VideoPlaybackActivity for one file and decodes its reply into the same BrowseOutput the
 * photo contract builds. The download and delete keys share the photo contract's strings. The
 * position, however, is read from "position" rather than "event_position", so the activity must
 * write the key this contract names.
 */
package com.pelveren.lercenker.main.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelveren.lercenker.main.view.VideoPlaybackActivity;

import unnamed.BrowseOutput;
import unnamed.VideoPlaybackInput;

public class VideoPlaybackResultContract extends ActivityResultContract<VideoPlaybackInput, BrowseOutput> {
    public static final String KEY_CURRENT_POSITION = "current_position";
    public static final String KEY_FILE_INFO = "file_info";
    public static final String KEY_DOWNLOAD_EVENT = "download_event";
    public static final String KEY_DELETE_EVENT = "delete_event";
    public static final String KEY_POSITION = "position";

    @Override
    @NonNull
    public Intent createIntent(@NonNull Context context, @NonNull VideoPlaybackInput input) {
        Intent intent = new Intent(context, VideoPlaybackActivity.class);
        intent.putExtra(KEY_CURRENT_POSITION, input.getCurrentPosition());
        intent.putExtra(KEY_FILE_INFO, input.getFileInfo());
        return intent;
    }

    @Override
    public BrowseOutput parseResult(int resultCode, @Nullable Intent intent) {
        // Any result other than RESULT_OK, or a null intent, returns null instead of an empty
        // output.
        if(resultCode == Activity.RESULT_OK && intent != null){
            BrowseOutput output = new BrowseOutput();
            output.setDownloadEvent(intent.getBooleanExtra(KEY_DOWNLOAD_EVENT,false));
            output.setDeleteEvent(intent.getBooleanExtra(KEY_DELETE_EVENT,false));
            // Absent extras fall back to false, false and 0.
            output.setPosition(intent.getIntExtra(KEY_POSITION,0));

            return output;
        }
        return null;
    }
}
