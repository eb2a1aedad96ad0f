package com.pelveren.lercenker.main.contract;

import android.content.Context;

import com.pelveren.android.corebase.unifiedlink.entity.Command;

/**
 * Groups the callbacks between the video command source and the video view.
 */
public interface VideoCallbacks {
    /**
     * Reports command, text, progress and file id values as the video data is loaded.
     */
    interface VideoCommandCallback {
        void onCommand(Command command);
        void onDescription(String desc);
        void onUrl(String url);
        void onTitle(String title);
        void onProgress(int value);
        void onFileId(Long fileId);
        void onStart2();
    }

    /**
     * The view side of the video screen; every status, detail text and navigation event comes
     * through here.
     */
    interface VideoViewCallback {
        /**
         * The lettered status methods each take a plain string, so the caller decides which one
         * fits a given state.
         */
        void showStatusA(String state);

        void showStatusB(String state);

        void showStatusC(String state);

        void showStatusD(String state);

        void showStatusE(String state);

        void showStatusF(String state);

        void showStatusG(String state);

        void showStatusH(String info);

        void showStatusI(String info);

        void showStatusJ(String info);

        void showStatusK(String info);

        void showStatusL(String info);

        void onContext(Context context);

        void onFileName(String name);

        void onPathChanged(String path);

        void onHintChanged(String hint);

        void onShow();

        void onDurationChanged(String duration);

        void onPlayEnd();

        void onTitleChanged(String title);

        void onTimeChanged(String time);

        /**
         * The file id is a boxed Long and may be null, so implementations must not unbox it
         * without a check.
         */
        void onFileIdChanged(Long fileId, int state);

        void onSizeChanged(String size);

        void onSpeedChanged(String speed);

        void onBitrateChanged(String bitrate);

        void onCodecChanged(String codec);

        void onResolutionChanged(String resolution);

        void onFormatChanged(String format);

        void onSourceChanged(String source);

        void onLabelChanged(String label);

        void onTagChanged(String tag);

        void onNoteChanged(String note);

        void onAuthorChanged(String author);

        void onDateChanged(String date);

        void onLocationChanged(String location);

        void onModelChanged(String model);

        void onVersionChanged(String version);

        void onPathTextChanged(String path);

        void onErrorChanged(String error);

        void onMessageChanged(String message);

        void onWarningChanged(String warning);

        void onInfoChanged(String info);

        void onBack();

        void onReset();
    }
}
