package com.pelveren.lercenker.main.contract;

import android.content.Context;

import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.WorkMode;

import java.util.Map;

/**
 * Contract of the preview screen: view events going out to the presenter and device data coming
 * back to the view.
 */
public interface PreviewContract {
    interface Presenter {
        /**
         * hideLoading travels with the new mode, so one call both switches the mode and tells the
         * presenter how to handle the loading indicator.
         */
        void onWorkModeChanged(WorkMode newWorkMode, boolean hideLoading);

        /**
         * The time is a boxed Long and may be null.
         */
        void setDateAndTime(Long time, boolean skipNext);

        void setRecordingState(String state);

        /**
         * Several loads take skipNext, a per-call flag passed on to the presenter.
         */
        void loadWorkMode(boolean skipNext);

        void applyWorkMode(boolean skipNext);

        void toggleRecordingAudio();

        void switchPIPState();

        void loadRecordingTime();

        void takePicture();

        void loadRecordingState();

        void loadSDCardState(boolean hideLoading, boolean skipNext);

        void loadLiveStreamUrl(boolean skipNext);

        void takePicDuringRecording();

        void loadCommands(Context context, boolean refresh);

        void onViewDestroyed(Context context);
    }

    interface View {
        /**
         * Commands arrive keyed by string, so a repeated key keeps only its last command.
         */
        void onCommands(Map<String, Command> commands);

        void onLiveStreamUrl(String url);

        void onWorkMode(WorkMode workMode);

        void onRecordingState(boolean recording, boolean playSound);

        void onRecordingAudioState(boolean isOn);
        /**
         * The SD card state arrives as a plain int code.
         */
        void onSDCardState(int state);

        void onResolutionText(String text);

        /**
         * Whole seconds in an int; for example, 125 is shown as 2:05.
         */
        void onRecordingTime(int seconds);
        void onPhotographingState(boolean photographing);

        void showToast(int resId);
        /**
         * Lets the presenter lock or unlock switching between modes.
         */
        void setModeScrollEnabled(boolean enabled);
        /**
         * Closes the screen, as when the device no longer answers.
         */
        void finish();
    }
}
