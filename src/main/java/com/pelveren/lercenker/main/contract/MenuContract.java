package com.pelveren.lercenker.main.contract;

import android.content.Context;

import com.pelveren.android.corebase.unifiedlink.entity.Command;

/**
 * Groups the callbacks between the device menu's presenter and its view.
 */
public interface MenuContract {
    /**
     * Reports command, text, tip and free space values as the menu data is loaded.
     */
    interface View {
        void onCommand(Command command);
        void onWiFiPassphrase(String passphrase);
        void onVersion(String version);
        void onSsid(String ssid);
        /**
         * Takes a string resource id, not the text itself.
         */
        void showToast(int resId);
        /**
         * The free space is a boxed Long, so the view must allow for null.
         */
        void onSDCardFreeSpace(Long freeSpace);
        /**
         * Carries no data, only that a reset took place.
         */
        void onReset();
    }

    /**
     * The presenter side of the menu; every setting write and device read goes through here.
     */
    interface Presenter {
        /**
         * The setting methods each take the option's parameter as a plain string, as the device
         * expects it.
         */
        void setTVFormat(String value);

        void setDeviceLanguage(String value);

        void setScreenOffDelay(String value);

        void setParkingGuardParam(String value);

        void setGSensorSensitivity(String value);

        void setVolume(String value);

        void setScreenBrightness(String value);

        void setKeyTone(String value);

        void setBootSound(String value);

        void setUSBMode(String value);

        void setPowerOff(String value);

        /**
         * Formatting takes its option as a string, like the setters.
         */
        void formatSDCard(String value);

        /**
         * Only the SSID load needs a Context; the other loads take none.
         */
        void loadSsid(Context context);

        void setRecordingResolution(String value);

        void setLoopRecordingParam(String value);

        void setWhiteBalance(String value);

        void loadSDCardFreeSpace();

        void setRecordingAudio(String value);

        void loadVersion();

        void setMotionDetectionState(String value);

        void setPIPState(String value);

        /**
         * The time is a boxed Long and may be null, so implementations must not unbox it
         * without a check.
         */
        void setDateAndTime(Long time, int syncType);

        void setDateWaterMarkState(String value);

        void setTimeLapseRecordingParam(String value);

        void setParkingTimeLapseRecordingFPS(String value);

        void setParkingTimeLapseRecordingDuration(String value);

        void setWDRHDRState(String value);

        void setVideoCodecType(String value);

        void setMirrorState(String value);

        void setFlipState(String value);

        void setLDCState(String value);

        void setLightFrequency(String value);

        void setPhotoResolution(String value);

        void setTimedPhoto(String value);

        void setContinueShot(String value);

        void setPhotoQuality(String value);

        void setPhotoColor(String value);

        void setEV(String value);

        void setSharpness(String value);

        void setISO(String value);

        void setWiFiSSID(String value);

        void setWiFiPassphrase(String value);

        void loadWiFiPassphrase();

        void reset();
    }
}
