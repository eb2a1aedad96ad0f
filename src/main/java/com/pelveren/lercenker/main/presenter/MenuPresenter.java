/*
 * Drives a settings menu for a device reached through UnifiedLink. It reads the device version,
 * Wi-Fi passphrase and SD card free space, reads the phone's own Wi-Fi SSID from WifiManager, and
 * sends each menu setting to the proxy call of the same name. Results come back through
 * ResultCallback subclasses and go to MenuContract.View, either as values such as onVersion and
 * onSDCardFreeSpace or, for writes, as a success or failure toast from the inner SettingCallback.
 * Two values are kept in fields, the SSID and the passphrase, and the getters at the end return
 * them. Some calls chain: loadVersion always goes on to loadWiFiPassphrase, formatSDCard reads the
 * card state before formatting and reloads free space after, and reset reloads the passphrase
 * before telling the view.
 */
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
import com.pelveren.lercenker.main.contract.MenuContract;

/**
 * Every request below passes its callback through bind(bindToLifecycle()) from DisposablePresenter
 * before the proxy receives it, and every view call goes through getView(). Apart from that base,
 * the only state is the two cached fields, which change only inside callbacks.
 */
public class MenuPresenter extends DisposablePresenter<MenuContract.View> implements MenuContract.Presenter {

    /**
     * Starts as an empty string and holds the SSID without quotes once loadSsid or a confirmed
     * setWiFiSSID sets it.
     */
    String ssid = "";
    /**
     * Stays null until loadWiFiPassphrase reads the passphrase or setWiFiPassphrase gets a
     * confirmed write.
     */
    String wifiPassphrase;

    /**
     * Only hands the view to DisposablePresenter. No request is sent here, so nothing reaches the
     * view until a load method or observeCommandState is called.
     */
    public MenuPresenter(MenuContract.View view) {
        super(view);
    }

    /**
     * Each call creates a new anonymous Observer and passes it with the owner to UnifiedLink.
     * removeCommandObservers takes the same owner to detach it again.
     */
    public void observeCommandState(final LifecycleOwner owner) {
        UnifiedLink.getInstance().observeCommandState(owner, new Observer() {
            @Override
            public void onChanged(Object object) {
                // The Observer is used as a raw type, so changes arrive as Object and are cast to
                // Command here. A change carrying any other type would throw ClassCastException at
                // this cast.
                handleCommand((Command) object);
            }

            // handleCommand is reachable only from onChanged in this anonymous class. It passes
            // every command to the view without filtering, so the view decides which commands
            // matter.
            public void handleCommand(Command command) {
                getView().onCommand(command);
            }
        });
    }

    /**
     * Removes every command-state observer registered for this owner, not only the one added by
     * observeCommandState.
     */
    public void removeCommandObservers(final LifecycleOwner owner) {
        // Pass the same LifecycleOwner that was given to observeCommandState, or the observer
        // registered there stays attached.
        UnifiedLink.getInstance().removeObservers(owner);
    }

    @Override
    public void loadVersion() {
        // loadWiFiPassphrase runs on both success and failure, so the passphrase is always
        // requested after the version request finishes, whatever its outcome.
        UnifiedLink.getInstance().proxy().getVersion(new ResultCallback<String>(false) {
            // Unlike SettingCallback, this read shows no toast. On success the view receives the
            // version string itself.
            @Override
            protected void onSettingSuccess(String result) {
                // The version string reaches the view through onVersion before the passphrase
                // request starts.
                getView().onVersion(result);
                loadWiFiPassphrase();
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                // The failure is only logged under the "CamLink" tag with the exception message.
                // The view gets no onVersion call, so it keeps whatever version text it already
                // showed.
                Logger.t("CamLink").e("getVersion onFail getWiFiPassphrase: %s", throwable.getMessage());
                loadWiFiPassphrase();
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void loadSsid(Context context) {
        // WifiManager is taken from the application context rather than from the passed context,
        // the usual way to avoid tying the service to an Activity's lifetime.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getConnectionInfo describes the phone's current connection. The SSID read here is
        // therefore the network the phone has joined, not a value requested over UnifiedLink.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        // Only a value that passes NumberExtractor.isValid is used. Otherwise the field keeps its
        // previous value ("" on the first call) and the view gets no onSsid call.
        if (NumberExtractor.isValid(ssid)) {
            // the SSID is reported wrapped in quotes
            this.ssid = ssid.substring(1, ssid.length() - 1);
            // Removing the first and last character turns "\"Garage\"" into "Garage", and that
            // stripped name is what both the field and the view receive.
            getView().onSsid(this.ssid);
        }
    }

    @Override
    public void loadWiFiPassphrase() {
        // Passes true, the argument SettingCallback names hideLoading, while loadVersion passes
        // false. Apart from that flag and its failure logging, the two reads follow the same
        // shape.
        UnifiedLink.getInstance().proxy().getWiFiPassphrase(new ResultCallback<String>(true) {
            @Override
            protected void onSettingSuccess(String result) {
                // The field is updated before the view, so getWiFiPassphrase already returns the
                // new value when onWiFiPassphrase runs.
                wifiPassphrase = result;
                getView().onWiFiPassphrase(wifiPassphrase);
            }

            // A failed read is dropped silently. wifiPassphrase keeps its old value, which is null
            // before any success, and the view is not called.
            @Override
            protected void onSettingFail(Throwable throwable) {
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void loadSDCardFreeSpace() {
        // The free space goes to the view through onSDCardFreeSpace. A failed read is ignored and
        // the view is not told.
        UnifiedLink.getInstance().proxy().getSDCardFreeSpace(new ResultCallback<Long>(true) {
            @Override
            protected void onSettingSuccess(Long result) {
                // The Long is handed over exactly as received. Any unit conversion or formatting
                // for display is done by the view's onSDCardFreeSpace.
                getView().onSDCardFreeSpace(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void setRecordingResolution(String value) {
        // Each setting method below forwards the value unchanged to the proxy call of its name,
        // and reports the result through SettingCallback.
        UnifiedLink.getInstance().proxy().setRecordingResolution(value, new SettingCallback<Boolean>(true) {
            // These overrides only call super, so the SettingCallback toast is the whole effect.
            // setWiFiSSID and setWiFiPassphrase follow the same shape and add a cache update after
            // super.
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                // A failure shows the setting_fail toast through SettingCallback. Nothing is
                // cached, retried or logged here.
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void setLoopRecordingParam(String value) {
        // No parsing or range check happens in the presenter, so the string must already be in the
        // form the proxy's setLoopRecordingParam accepts.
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
    public void setMotionDetectionState(String value) {
        // A failed write does not roll back the choice shown in the view. The toast is the only
        // signal of the outcome.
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
    public void setRecordingAudio(String value) {
        // The presenter keeps no record of the last value sent. The view holds the selection, and
        // the presenter only reports whether the write went through.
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
    public void setDateWaterMarkState(String value) {
        // A newer call does not cancel an earlier one. Each call sends its own request with its
        // own callback, and each result produces its own toast.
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
    public void setPIPState(String value) {
        UnifiedLink.getInstance().proxy().setPIPState(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                // The Boolean is not inspected. SettingCallback shows setting_success whenever
                // onSettingSuccess is reached, whatever value the Boolean holds.
                super.onSettingSuccess(result);
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void setTimeLapseRecordingParam(String value) {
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
    public void setParkingTimeLapseRecordingFPS(String value) {
        // The string goes out unchanged, so a view choosing "15" sends "15".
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
    public void setParkingTimeLapseRecordingDuration(String value) {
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
    public void setWDRHDRState(String value) {
        // Two quick changes send two requests and show two toasts, in whatever order their results
        // arrive.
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
    public void setVideoCodecType(String value) {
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
    public void setMirrorState(String value) {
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
    public void setFlipState(String value) {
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
    public void setLDCState(String value) {
        // The callback is built, bound and then passed to the proxy in one expression, so bind has
        // already run by the time the proxy receives it.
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
    public void setLightFrequency(String value) {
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
    public void setPhotoResolution(String value) {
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
    public void setTimedPhoto(String value) {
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
    public void setContinueShot(String value) {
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
    public void setPhotoQuality(String value) {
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
    public void setPhotoColor(String value) {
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
    public void setEV(String value) {
        // A value such as "-1" is sent as that exact string. No numeric conversion happens here,
        // unlike setDateAndTime, which takes a Long.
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
    public void setWhiteBalance(String value) {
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
    public void setSharpness(String value) {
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
    public void setISO(String value) {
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
    public void setWiFiSSID(String value) {
        // The cached SSID is replaced only after the device confirms the write. On failure the
        // previous value from loadSsid or an earlier write stays in place.
        UnifiedLink.getInstance().proxy().setWiFiSSID(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
                // value is the method parameter captured by the anonymous class. The cached SSID
                // is therefore the exact string sent, without the quote stripping that loadSsid
                // applies.
                MenuPresenter.this.ssid = value;
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void setWiFiPassphrase(String value) {
        // The cached passphrase changes only after the device accepts it, so getWiFiPassphrase
        // never returns a value the device rejected.
        UnifiedLink.getInstance().proxy().setWiFiPassphrase(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
                // Uses the same captured parameter as setWiFiSSID. The view gets no
                // onWiFiPassphrase call here, only the success toast.
                MenuPresenter.this.wifiPassphrase = value;
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void setTVFormat(String value) {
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
    public void setDeviceLanguage(String value) {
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
    public void setScreenOffDelay(String value) {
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
    public void setParkingGuardParam(String value) {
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
    public void setGSensorSensitivity(String value) {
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
    public void setVolume(String value) {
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
    public void setScreenBrightness(String value) {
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
    public void setKeyTone(String value) {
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
    public void setBootSound(String value) {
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
    public void setUSBMode(String value) {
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
    public void setPowerOff(String value) {
        // Shows the same toasts as any other write. Nothing here detaches command observers or
        // clears the cached SSID or passphrase after it succeeds.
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
    public void setDateAndTime(Long value, int syncType) {
        // The sync type is forwarded with resetCommand only after the date and time write succeeds,
        // as a string, e.g. sync type 1 becomes "1". A failed write leaves the command state
        // untouched.
        UnifiedLink.getInstance().proxy().setDateAndTime(value, new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                super.onSettingSuccess(result);
                // resetCommand runs after super, so the success toast appears first. syncType is
                // captured from the method argument and read only when the result arrives.
                UnifiedLink.getInstance().resetCommand(4011, String.valueOf(syncType));
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void formatSDCard(String value) {
        // The card state is read first, and the format request is sent only from inside this
        // success handler. A failed state read therefore shows setting_fail and never formats.
        UnifiedLink.getInstance().proxy().getInternalSDCardState(new SettingCallback<Integer>(true) {
            @Override
            protected void onSettingSuccess(Integer state) {
                // state 1 means no SD card is present
                if (state != 1) {
                    // Any state other than 1, for example 0 or 2, reaches this branch and sends
                    // the format with the original value argument.
                    UnifiedLink.getInstance().proxy().formatSDCard(value, new SettingCallback<Boolean>(true) {
                        @Override
                        protected void onSettingSuccess(Boolean result) {
                            super.onSettingSuccess(result);
                            // Free space is read again after a successful format, so the view
                            // shows the post-format figure through onSDCardFreeSpace.
                            MenuPresenter.this.loadSDCardFreeSpace();
                        }

                        @Override
                        protected void onSettingFail(Throwable throwable) {
                            // A failed format shows only setting_fail. Free space is not reloaded,
                            // so the view keeps its earlier figure.
                            super.onSettingFail(throwable);
                        }
                    }.bind(bindToLifecycle()));
                } else {
                    // No format request and no setting toast are sent in this branch. The view
                    // gets only the no-card tip.
                    getView().showToast(R.string.preview_tip_sdcard_none);
                }
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                // This failure belongs to the state read, not to the format, but the user sees the
                // same setting_fail text either way.
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    @Override
    public void reset() {
        // After a successful reset the passphrase is read again via loadWiFiPassphrase before
        // onReset runs, so the view gets the device's current passphrase. A failed reset triggers
        // neither step.
        UnifiedLink.getInstance().proxy().reset(new SettingCallback<Boolean>(true) {
            @Override
            protected void onSettingSuccess(Boolean result) {
                // super shows setting_success first, so the toast appears before the passphrase
                // reload starts and before onReset.
                super.onSettingSuccess(result);
                loadWiFiPassphrase();
                getView().onReset();
            }

            @Override
            protected void onSettingFail(Throwable throwable) {
                super.onSettingFail(throwable);
            }
        }.bind(bindToLifecycle()));
    }

    /**
     * Shared callback for every write and for the SD card state read. It turns each outcome into
     * one of two toasts, and callers that need more override a method and call super first. It is
     * an inner class so that it can reach MenuPresenter.this.getView().
     */
    class SettingCallback<T> extends ResultCallback<T> {

        SettingCallback(boolean hideLoading) {
            super(hideLoading);
        }

        @Override
        protected void onSettingSuccess(T value) {
            // getView() is checked before each toast, so a result that arrives when getView()
            // returns null shows nothing instead of throwing.
            if (MenuPresenter.this.getView() != null) {
                MenuPresenter.this.getView().showToast(R.string.setting_success);
            }
        }

        @Override
        protected void onSettingFail(Throwable throwable) {
            // The throwable is neither logged nor shown. The user sees only the generic
            // setting_fail text, whatever went wrong.
            if (MenuPresenter.this.getView() != null) {
                MenuPresenter.this.getView().showToast(R.string.setting_fail);
            }
        }
    }

    /**
     * Returns "" if neither loadSsid nor setWiFiSSID has set a value yet.
     */
    public String getSsid() {
        return ssid;
    }

    public String getWiFiPassphrase() {
        // Returns null until loadWiFiPassphrase succeeds or setWiFiPassphrase is confirmed, unlike
        // getSsid, which starts at "".
        return wifiPassphrase;
    }
}
