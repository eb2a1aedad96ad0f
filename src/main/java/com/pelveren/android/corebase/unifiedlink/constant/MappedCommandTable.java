/*
 * Assigns int ids to settings in blocks of a thousand: the 1000s for recording, the 2000s for
 * photo, the 3000s for exposure and colour, the 4000s for device-wide options, and 9999 for
 * unknown.
 */
package com.pelveren.android.corebase.unifiedlink.constant;

public interface MappedCommandTable {
    int VIDEO_RESOLUTION = 1000;
    int LOOP_RECORDING = 1001;
    int AUTO_RECORDING = 1002;
    int MOTION_DETECTION = 1003;
    int RECORDING_AUDIO = 1004;
    int DATE_WATER_MARK = 1005;
    int PIP = 1006;
    int TIME_LAPSE_RECORDING = 1007;
    int PARKING_LAPSE_RECORDING_FPS = 1008;
    int PARKING_LAPSE_RECORDING_TIME = 1009;
    int HDR_WDR = 1010;
    int CODEC_TYPE = 1011;
    int MIRROR = 1012;
    int FLIP = 1013;
    int LDC = 1014;
    int LIGHT_FREQUENCY = 1015;
    int CURRENT_RECORDING_TIME = 1016;

    int PHOTO_RESOLUTION = 2000;
    int TIMED_CAPTURE = 2001;
    int CONTINUOUSLY_CAPTURE = 2002;
    int PHOTO_QUALITY = 2003;
    int PHOTO_COLOR = 2004;

    int EV = 3000;
    /**
     * SHARPNESS is 3002 and WHITE_BALANCE 3001 despite the order listed, so the block still covers
     * 3000 to 3003 with no repeats.
     */
    int SHARPNESS = 3002;
    int WHITE_BALANCE = 3001;
    int ISO = 3003;

    int DEVICE_LANGUAGE = 4001;
    int SCREEN_OFF_DELAY = 4002;
    int PARKING_GUARD = 4003;
    int GSENSOR_SENSITIVITY = 4004;
    int VOLUME = 4005;
    int SCREEN_BRIGHTNESS = 4006;
    int KEY_TONE = 4007;
    int BOOT_SOUND = 4008;
    int USB_MODE = 4009;
    int POWER_OFF = 4010;
    int TIME_SYNC = 4011;
    /**
     * TV_FORMAT is 4000, the first id of its block, even though it is declared last.
     */
    int TV_FORMAT = 4000;

    int UNKNOWN = 9999;
}
