package com.pelveren.lercenker.main.contract;

import android.content.Context;

import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.WorkMode;

import java.util.Map;

/**
 * Callbacks for the settings screen: view events going out and device data coming back in.
 */
public interface SettingsCallbacks {
    interface SettingsViewCallback {
        void onWorkModeChanged(WorkMode targetMode, boolean isOn);

        /**
         * The file id is a boxed Long and may be null.
         */
        void setDateAndTime(Long fileId, boolean needEnable);

        void onNameChanged(String name);

        /**
         * The parameter name is kept as declared; implementations receive only the boolean.
         */
        void loadWorkMode(boolean startsWithCAP);

        void applyWorkMode(boolean flag);

        void onOpen();

        void onClose();

        void onReset();

        void onLoad();

        void onFinishLoad();

        void onBothChanged(boolean a, boolean b);

        void onEnabledChanged(boolean enabled);

        void onSave();

        void onContextEnabled(Context context, boolean enabled);

        void onContext(Context context);
    }

    interface SettingsDataCallback {
        /**
         * Commands arrive keyed by string, so a repeated key keeps only its last command.
         */
        void onCommands(Map<String, Command> commands);

        void onName(String name);

        void onWorkMode(WorkMode workMode);

        void onFlags(boolean batteryWarning, boolean highLight);

        void onToggle(boolean isOn);
        void onIndexB(int index);

        void onValueB(String workMode);

        void onIndexC(int index);
        void onFlagC(boolean flag);

        void onIndexD(int index);
        void onFlagD(boolean flag);
        /**
         * Signals that all settings data has been delivered.
         */
        void finish();
    }
}
