/*
 * Collects int values for device settings, states and notifications in nested groups, each with
 * its own numbering. Values such as 0 and 1 recur across groups, so a bare int means nothing until
 * its group is known.
 */
package com.pelveren.android.corebase.unifiedlink.constant;

public interface CommandConstant {

    interface Switch {
        int OFF = 0;
        int ON = 1;
    }

    /**
     * UNKNOWN is -1, so it cannot clash with modes 0 to 2 or with the ExtensionWorkMode values 3
     * and 4.
     */
    interface WorkMode {
        int PHOTO = 0;
        int RECORDING = 1;
        int PLAYBACK = 2;
        int UNKNOWN = -1;
    }

    /**
     * Continues WorkMode's numbering at 3 and 4, so the two groups together cover 0 to 4 without
     * overlap.
     */
    interface ExtensionWorkMode {
        int TIMED_PHOTO = 3;
        int TIME_LAPSE_RECORDING = 4;
    }

    /**
     * OK is 0, and each value from 1 to 8 names a different card problem.
     */
    interface SDCardStatus {
        int OK = 0;
        int REMOVED = 1;
        int FULL = 2;
        int READ_ONLY = 3;
        int LOCKED = 4;
        int UNFORMATTED = 5;
        int UNKNOWN_FORMAT = 6;
        int BAD = 7;
        int ERROR = 8;
    }

    interface StorageType {
        int INTERNAL = 0;
        int EXTERNAL = 1;
    }

    /**
     * FULL through EXHAUSTED run from 0 to 4 as the level falls; CHARGE at 5 and NONE at 6 lie
     * outside that scale.
     */
    interface BatteryStatus {
        int FULL = 0;
        int MED = 1;
        int LOW = 2;
        int EMPTY = 3;
        int EXHAUSTED = 4;
        int CHARGE = 5;
        int NONE = 6;
    }

    /**
     * Codes run from 0 to 32 with no gaps, grouped by topic. UNKNOWN is set far away at 9999, the
     * same value as MappedCommandTable.UNKNOWN.
     */
    interface NotificationCode {
        // Generic
        int RET_OK = 0;

        // Camera
        int RECORDING_START = 1;
        int RECORDING_STOP = 2;
        int EMER_RECORDING_START = 3;
        int EMER_RECORDING_STOP = 4;
        int WIFI_DISCONNECT = 5;
        int MIC_ON = 6;
        int MIC_OFF = 7;
        int POWER_OFF = 8;
        int REMOVE_BY_USER = 9;
        int SENSOR_NUM_CHANGED = 10;

        // SD Card
        int CARD_INSERT = 11;
        int CARD_REMOVE = 12;

        // Parking
        int PARKING_GUARD_ON = 13;
        int PARKING_GUARD_OFF = 14;

        // Mode
        int CHANGE_VIDEO_MODE = 15;
        int CHANGE_PHOTO_MODE = 16;
        int CHANGE_PLAYBACK_MODE = 17;
        int GOING_TO_CHANGE_MODE = 18;

        // Capture
        int START_DO_CAPTURE = 19;

        // Common
        int NOCYCLIC_RETIME = 20;
        int SYS_RESET = 21;
        int MOVIE_WR_ERROR = 22;
        int MOVIE_SLOW = 23;
        int BATTERY_FULL = 24;
        int BATTERY_MIDDLE = 25;
        int BATTERY_LOW = 26;
        int BATTERY_LOW_WARNING = 27;
        int BATTERY_CHARGE = 28;
        int STORAGE_FULL = 29;
        int FOLDER_FULL = 30;
        int MOVIE_CAPTURE = 31;
        int MOVIE_LOCK = 32;

        // Unknown
        int UNKNOWN = 9999;
    }


    interface TimeSyncType {
        int MANUAL = 0;
        int AUTO = 1;
    }

    interface LiveStreamUrlType {
        int PHOTO = 0;
        int VIDEO = 1;
    }
}
