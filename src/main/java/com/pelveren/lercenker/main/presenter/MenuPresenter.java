package com.pelveren.lercenker.main.presenter;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.common.util.NumberExtractor;
import com.pelveren.lercenker.common.util.ResultCallback;
import com.pelveren.lercenker.main.contract.VideoCallbacks;

public class MenuPresenter extends DisposablePresenter<VideoCallbacks.VideoCommandCallback> implements VideoCallbacks.VideoViewCallback {

    /**
     * Starts as an empty string and holds the SSID without quotes once onContext or a confirmed
     * onWarningChanged sets it.
     */
    String ssid = "";
    /**
     * Stays null until onBack reads the passphrase or onInfoChanged gets a confirmed write.
     */
    String wifiPassphrase;

    public MenuPresenter(VideoCallbacks.VideoCommandCallback listener) {
        super(listener);
    }

    /**
     * Every command state change for the owner's lifecycle is cast to Command and passed to the
     * view's onCommand.
     */
    public void observeCommandState2(final LifecycleOwner owner) {
        UnifiedLink.getInstance().observeCommandState(owner, new Observer() {
            @Override
            public void onChanged(Object object) {
                handleCommand((Command) object);
            }

            public void handleCommand(Command command) {
                getView().onCommand(command);
            }
        });
    }

    /**
     * Removes every command-state observer registered for this owner, not only the one added by
     * observeCommandState2.
     */
    public void removeCommandObservers(final LifecycleOwner owner) {
        UnifiedLink.getInstance().removeObservers(owner);
    }

    @Override
    public void onPlayEnd() {
        // onBack runs on both success and failure, so the passphrase is always requested after the
        // version request finishes, whatever its outcome.
        UnifiedLink.getInstance().proxy().getVersion(new ResultCallback<String>(false) {
            @Override
            protected void onSettingSuccess(String result) {
                // The version string reaches the view through onUrl before the passphrase request
                // starts.
                getView().onUrl(result);
                onBack();
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                // The log text names getWiFiPassphrase, but this handler is the failure path of
                // getVersion.
                Logger.t("CamLink").e("getVersion onFail getWiFiPassphrase: %s", throwable.getMessage());
                onBack();
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onContext(Context context) {
        // The application context is used to look up the Wi-Fi service instead of the passed
        // context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // This local ssid hides the field of the same name. The field is written only inside the
        // if below.
        String ssid = wifiInfo.getSSID();
        if (NumberExtractor.isValid(ssid)) {
            // the SSID is reported wrapped in quotes
            this.ssid = ssid.substring(1, ssid.length() - 1);
            getView().onTitle(this.ssid);
        }
    }

    @Override
    public void onBack() {
        // A failed read is ignored, so the cached passphrase and the view both keep their previous
        // values.
        UnifiedLink.getInstance().proxy().getWiFiPassphrase(new ResultCallback<String>(true) {
            @Override
            protected void onSettingSuccess(String result) {
                // The field is updated before the view, so getWiFiPassphrase2 already returns the
                // new value when onDescription runs.
                wifiPassphrase = result;
                getView().onDescription(wifiPassphrase);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onShow() {
        // The free space goes to the view through onFileId. A failed read is ignored and the view
        // is not told.
        UnifiedLink.getInstance().proxy().getSDCardFreeSpace(new ResultCallback<Long>(true) {
            @Override
            protected void onSettingSuccess(Long result) {
                getView().onFileId(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onFileName(String value) {
        // The handler names below do not match the device settings they write. Each one forwards
        // the value unchanged to the proxy call in its body, and reports the result through
        // SettingCallback.
        UnifiedLink.getInstance().proxy().setRecordingResolution(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onPathChanged(String value) {
        UnifiedLink.getInstance().proxy().setLoopRecordingParam(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onTitleChanged(String value) {
        UnifiedLink.getInstance().proxy().setMotionDetectionState(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onDurationChanged(String value) {
        UnifiedLink.getInstance().proxy().setRecordingAudio(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onSizeChanged(String value) {
        UnifiedLink.getInstance().proxy().setDateWaterMarkState(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onTimeChanged(String value) {
        UnifiedLink.getInstance().proxy().setPIPState(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onSpeedChanged(String value) {
        UnifiedLink.getInstance().proxy().setTimeLapseRecordingParam(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));

    }

    @Override
    public void onBitrateChanged(String value) {
        // Despite the method name, this writes the parking time-lapse FPS.
        UnifiedLink.getInstance().proxy().setParkingTimeLapseRecordingFPS(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onCodecChanged(String value) {
        // Despite the method name, this writes the parking time-lapse duration, not the codec; the
        // codec is set in onFormatChanged.
        UnifiedLink.getInstance().proxy().setParkingTimeLapseRecordingDuration(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onResolutionChanged(String value) {
        // Despite the method name, this writes the WDR/HDR state, not the resolution; the
        // recording resolution is set in onFileName.
        UnifiedLink.getInstance().proxy().setWDRHDRState(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onFormatChanged(String value) {
        UnifiedLink.getInstance().proxy().setVideoCodecType(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onSourceChanged(String value) {
        UnifiedLink.getInstance().proxy().setMirrorState(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onLabelChanged(String value) {
        UnifiedLink.getInstance().proxy().setFlipState(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onTagChanged(String value) {
        UnifiedLink.getInstance().proxy().setLDCState(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onNoteChanged(String value) {
        UnifiedLink.getInstance().proxy().setLightFrequency(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onAuthorChanged(String value) {
        UnifiedLink.getInstance().proxy().setPhotoResolution(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onDateChanged(String value) {
        UnifiedLink.getInstance().proxy().setTimedPhoto(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onLocationChanged(String value) {
        UnifiedLink.getInstance().proxy().setContinueShot(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onModelChanged(String value) {
        UnifiedLink.getInstance().proxy().setPhotoQuality(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onVersionChanged(String value) {
        UnifiedLink.getInstance().proxy().setPhotoColor(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onPathTextChanged(String value) {
        UnifiedLink.getInstance().proxy().setEV(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onHintChanged(String value) {
        UnifiedLink.getInstance().proxy().setWhiteBalance(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onErrorChanged(String value) {
        UnifiedLink.getInstance().proxy().setSharpness(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onMessageChanged(String value) {
        UnifiedLink.getInstance().proxy().setISO(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onWarningChanged(String value) {
        // The cached SSID is replaced only after the device confirms the write. On failure the
        // previous value from onContext or an earlier write stays in place.
        UnifiedLink.getInstance().proxy().setWiFiSSID(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
                MenuPresenter.this.ssid = value;
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onInfoChanged(String value) {
        // The cached passphrase changes only after the device accepts it, so getWiFiPassphrase2
        // never returns a value the device rejected.
        UnifiedLink.getInstance().proxy().setWiFiPassphrase(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
                MenuPresenter.this.wifiPassphrase = value;
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void showStatusA(String value) {
        UnifiedLink.getInstance().proxy().setTVFormat(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void showStatusB(String value) {
        UnifiedLink.getInstance().proxy().setDeviceLanguage(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void showStatusC(String value) {
        UnifiedLink.getInstance().proxy().setScreenOffDelay(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void showStatusD(String value) {
        UnifiedLink.getInstance().proxy().setParkingGuardParam(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void showStatusE(String value) {
        UnifiedLink.getInstance().proxy().setGSensorSensitivity(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void showStatusF(String value) {
        UnifiedLink.getInstance().proxy().setVolume(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void showStatusG(String value) {
        UnifiedLink.getInstance().proxy().setScreenBrightness(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void showStatusH(String value) {
        UnifiedLink.getInstance().proxy().setKeyTone(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void showStatusI(String value) {
        UnifiedLink.getInstance().proxy().setBootSound(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void showStatusJ(String value) {
        UnifiedLink.getInstance().proxy().setUSBMode(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void showStatusK(String value) {
        // The value is passed straight to setPowerOff, with the same success and failure reporting
        // as every other setting.
        UnifiedLink.getInstance().proxy().setPowerOff(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onFileIdChanged(Long value, int offset) {
        // The offset is forwarded with resetCommand only after the date and time write succeeds,
        // as a string, e.g. offset 480 becomes "480". A failed write leaves the command state
        // untouched.
        UnifiedLink.getInstance().proxy().setDateAndTime(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
                UnifiedLink.getInstance().resetCommand(4011, String.valueOf(offset));
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void showStatusL(String value) {
        // The SD card state is read before formatting so that formatSDCard is never sent when the
        // device reports state 1.
        UnifiedLink.getInstance().proxy().getInternalSDCardState(new SettingCallback<Integer>(true) {
            @Override
            protected void onSettingSuccess(Integer state) {
                // state 1 means no SD card is present
                if (state != 1) {
                    UnifiedLink.getInstance().proxy().formatSDCard(value, new SettingCallback<Boolean>(true) {
                        @Override
                        protected void onSettingSuccess(Boolean result) {
                            super.onSettingSuccess(result);
                            // Free space is read again after a successful format, so the view
                            // shows the post-format figure through onFileId.
                            MenuPresenter.this.onShow();
                        }

                        @Override
                        protected void onSettingFail(Throwable throwable) {
                            super.onSettingFail(throwable);
                        }
                    }.bind(bindToLifecycle()));
                } else {
                    getView().onProgress(R.string.preview_tip_sdcard_none);
                }
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void onReset() {
        // After a successful reset the passphrase is read again via onBack before onStart2 runs,
        // so the view gets the device's current passphrase. A failed reset triggers neither step.
        UnifiedLink.getInstance().proxy().reset(new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
                onBack();
                getView().onStart2();
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    /**
     * Shared callback for device setting writes. Both outcomes check for a null view first,
     * because the device reply can arrive after the view has been detached; in that case the
     * result is dropped instead of shown.
     */
    class SettingCallback<T> extends ResultCallback<T> {

        SettingCallback(boolean silent) {
            super(silent);
        }

        @Override
        protected void onSettingSuccess(T value) {
            // Reports success only when a view is attached; the value itself is ignored.
            if (MenuPresenter.this.getView() != null) {
                MenuPresenter.this.getView().onProgress(R.string.setting_success);
            }
        }

        @Override
        protected void onSettingFail(Throwable throwable) {
            // Mirrors the success path and shows the failure message only when a view is attached.
            if (MenuPresenter.this.getView() != null) {
                MenuPresenter.this.getView().onProgress(R.string.setting_fail);
            }
        }
    }

    /**
     * Returns "" if neither onContext nor onWarningChanged has set a value yet.
     */
    public String getSsid() {
        return ssid;
    }

    /**
     * Returns null until a passphrase has been read or confirmed.
     */
    public String getWiFiPassphrase2() {
        return wifiPassphrase;
    }
}
