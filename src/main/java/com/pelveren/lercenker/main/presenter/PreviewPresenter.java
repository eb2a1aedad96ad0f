/*
 * Drives a camera preview screen against a device reached through the UnifiedLink singleton, and
 * reports results to the PreviewContract view. The presenter keeps the last known work mode,
 * recording, audio, picture, SD card and sub-mode settings in its own fields. Startup runs as a
 * callback chain: loadCommands → loadSDCardState → loadLiveStreamUrl → applyWorkMode or
 * loadWorkMode → setDateAndTime, or resetCommand(4011) → loadRecordingState. Each step starts on
 * the previous step's success or on a failure with code 201 or 301, and skipNext stops the chain
 * early. Mode switches go through onWorkModeChanged into chains of setWorkMode and sub-mode
 * parameter calls; only the last callback replaces workMode and picks the stream URL. A socket
 * timeout on most calls starts a version probe, which closes the view if it also times out.
 */
package com.pelveren.lercenker.main.presenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.Option;
import com.pelveren.android.corebase.unifiedlink.entity.WorkMode;
import com.pelveren.android.corebase.unifiedlink.exception.UnifiedLinkException;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.common.dialog.LoadingDialogManager;
import com.pelveren.lercenker.common.util.ResultCallback;
import com.pelveren.lercenker.common.util.UserPreferences;
import com.pelveren.lercenker.common.util.NumberExtractor;
import com.pelveren.lercenker.common.util.WorkModes;
import com.pelveren.lercenker.main.contract.PreviewContract;

import io.reactivex.observers.DisposableObserver;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewPresenter extends DisposablePresenter<PreviewContract.View> implements PreviewContract.Presenter {

    /**
     * When true, loadLiveStreamUrl pushes the local workMode to the device through applyWorkMode
     * instead of reading the device's mode with loadWorkMode; only setForceWorkMode changes it.
     */
    private boolean forceWorkMode = true;
    /**
     * 0 when the active option says OFF or the command is missing, -1 when the option value is
     * empty or yields no number, otherwise the number parsed from what NumberExtractor returns.
     */
    private int loopRecordingState = 0;
    /**
     * -1 until known or when the command is missing, 0 when off; any positive value makes
     * loadWorkMode report device mode 1 as sub-mode 4.
     */
    private int timeLapseState = -1;
    /**
     * When true, loadWorkMode reports device mode 0 as sub-mode 3; updateTimedCaptureState sets it
     * from the 2001 command.
     */
    private boolean timedCaptureEnabled = false;
    /**
     * -1 until the device is first asked; toggleCapture acts only when the device reports 0.
     */
    private int sdCardState = -1;
    /**
     * Stream URLs keyed by top-level mode index. The map is replaced as a whole on each successful
     * load and read by showLiveStreamUrl with workMode's parent, or with its mode for top-level
     * modes.
     */
    private Map<Integer, String> liveStreamUrls = new HashMap<>();
    /**
     * The mode shown by the view; the switch chains replace it only after the device confirms, so
     * their failure callbacks can resend it to put the view back.
     */
    private WorkMode workMode = new WorkMode();
    /**
     * Chooses start or stop in toggleCapture: false sends "1", true sends "0".
     */
    private boolean recording = false;
    private boolean recordingAudio = false;
    /**
     * Flips only after a successful shot in MODE_THREE, and is reported to the view after every
     * shot.
     */
    private boolean pictureTaken = false;

    public PreviewPresenter(PreviewContract.View view) {
        super(view);
    }

    @Override
    public void onViewDestroyed(Context context) {
    }

    /**
     * Registers one observer for the owner that reacts to device command changes, switching on the
     * mapped command id. getMappedCmd must be a decimal string, since Integer.parseInt throws
     * otherwise, and getActive must index into the option list.
     */
    public void observeCommandState(LifecycleOwner lifecycleOwner) {

        UnifiedLink.getInstance().observeCommandState(lifecycleOwner, command -> {
            int uniId = Integer.parseInt(command.getMappedCmd());
            // The active option's param; for 1007 and 2001 it is stored as a preference, which the
            // sub-mode entry methods read before falling back to option 1.
            String configCmd = command.getOptions().get(command.getActive()).getParam();

            switch (uniId) {
                // 2000 and 1000 are the commands updateStatusText reads for modes 0 and 1, so a
                // change here refreshes the resolution label and the stream URL.
                case 2000:
                case 1000:
                    updateStatusText();
                    showLiveStreamUrl();
                    break;
                // Same parsing that loadCommands applies to command 1001 at startup.
                case 1001:
                    updateLoopRecordingState(command);
                    showLiveStreamUrl();
                    break;
                // 1004 is also the command toggleRecordingAudio reads. Any value other than "ON"
                // or "OFF" leaves the flag as it was, but the view is still notified.
                case 1004:
                    String value = command.getOptions().get(command.getActive()).getValue();
                    if ("ON".equals(value)) {
                        recordingAudio = true;
                    } else if ("OFF".equals(value)) {
                        recordingAudio = false;
                    }
                    getView().onRecordingAudioState(recordingAudio);
                    break;
                // These ids refresh only the stream URL, taken from the cached map for the current
                // mode.
                case 4001:
                case 4010:
                case 1010:
                case 1011:
                case 1005:
                    showLiveStreamUrl();
                    break;
                // A positive active index saves its param as "time_lapse_recording". Index 0 is
                // the option the leave-sub-mode methods send, and it sends the screen back to
                // MODE_ONE through onWorkModeChanged with hideLoading true.
                case 1007:
                    if (command.getActive() > 0) {
                        UserPreferences.getInstance().putString("time_lapse_recording", configCmd);
                    } else if (command.getActive() == 0) {
                        onWorkModeChanged(WorkModes.MODE_ONE, true);
                    }
                    updateTimeLapseState(command);
                    break;
                // Mirrors the 1007 case for timed capture: a positive index saves "timed_capture",
                // and index 0 returns to MODE_ZERO.
                case 2001:
                    if (command.getActive() > 0) {
                        UserPreferences.getInstance().putString("timed_capture", configCmd);
                    } else if (command.getActive() == 0) {
                        onWorkModeChanged(WorkModes.MODE_ZERO, true);
                    }
                    updateTimedCaptureState(command);
                    break;
            }
        });
    }

    /**
     * Detaches every observer UnifiedLink holds for this owner, including the one from
     * observeCommandState.
     */
    public void removeCommandObservers(LifecycleOwner lifecycleOwner) {
        UnifiedLink.getInstance().removeObservers(lifecycleOwner);
    }

    public void resetCommand(int commandCode, String param) {
        UnifiedLink.getInstance().resetCommand(commandCode, param);
    }

    /**
     * Fetches the map from mode index to stream URL, then continues the startup chain unless
     * skipNext is true.
     */
    @Override
    public void loadLiveStreamUrl(final boolean skipNext) {
        UnifiedLink.getInstance().proxy().getLiveStreamUrl(new ResultCallback<Map<Integer, String>>(false) {
            @Override
            protected void onSuccess(Map<Integer, String> value) {
                // Clearing before putAll means a mode missing from the new result resolves to
                // null, not to an older URL.
                liveStreamUrls.clear();
                liveStreamUrls.putAll(value);

                // The stream URLs are refreshed every time. The mode reload only happens when
                // skipNext is false: forceWorkMode pushes the local mode to the device, and
                // otherwise the device's mode is read.
                if (!skipNext) {
                    if (forceWorkMode) {
                        applyWorkMode(false);
                    } else {
                        loadWorkMode(false);
                    }
                }
            }

            @Override
            protected void onFailure(Throwable err) {
                // A timeout starts the connection probe. A link error with code 201 or 301
                // continues the chain as if it had succeeded, keeping the previous URLs. Any other
                // error ends the chain here.
                if (isTimeoutException(err)) {
                    checkConnection();
                } else if (isUnifiedLinkException(err)) {
                    UnifiedLinkException e = (UnifiedLinkException) err;
                    int code = e.getCode();
                    if (isRetryableCode(code)) {
                        if (!skipNext) {
                            if (forceWorkMode) {
                                applyWorkMode(false);
                            } else {
                                loadWorkMode(false);
                            }
                        }
                    }
                }
            }
        }.bind(bindToLifecycle()));
    }

    /**
     * Reads the device's mode index and maps it to a WorkMode. A reported 2 is not shown; instead
     * the presenter pushes its own mode with applyWorkMode(false), which continues the chain
     * itself.
     */
    @Override
    public void loadWorkMode(final boolean skipNext) {
        UnifiedLink.getInstance().proxy().getWorkMode(new ResultCallback<Integer>(false) {
            @Override
            protected void onSuccess(Integer value) {
                if (value == 2) {
                    applyWorkMode(false);
                } else {
                    // 定时拍照或缩时录像开启时映射为对应的子模式
                    if (value == 0) {
                        if (timedCaptureEnabled) {
                            value = 3;
                        }
                    } else if (value == 1 && timeLapseState > 0) {
                        value = 4;
                    }
                    // Trace: device 0 with timedCaptureEnabled true becomes 3; device 1 with
                    // timeLapseState 10 becomes 4; device 1 with timeLapseState 0 or -1 stays 1;
                    // other values pass through unchanged.
                    workMode = WorkModes.fromIndex(value);
                    getView().onWorkMode(workMode);
                    if (!skipNext) {
                        showLiveStreamUrl();
                        // time_sync_type defaults to 1 when unset. With 1, the phone clock is sent
                        // and setDateAndTime continues the chain. Otherwise 4011 is reset to "0"
                        // and the chain jumps straight to the recording state.
                        if (UserPreferences.getInstance().getIntWithDefault("time_sync_type", 1) == 1) {
                            // The pattern yields 14 digits (year, month, day, hour, minute,
                            // second) in the phone's default time zone, parsed as one long; a new
                            // formatter is made per call.
                            String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                            setDateAndTime(Long.valueOf(time), false);
                        } else {
                            UnifiedLink.getInstance().resetCommand(4011, String.valueOf(0));
                            loadRecordingState();
                        }
                    }
                }
            }

            @Override
            protected void onFailure(Throwable err) {
                if (isTimeoutException(err)) {
                    checkConnection();
                } else if (isUnifiedLinkException(err)) {
                    UnifiedLinkException e = (UnifiedLinkException) err;
                    int code = e.getCode();
                    // The retry path continues the chain exactly like success, but without
                    // changing workMode or notifying the view.
                    if (isRetryableCode(code) && !skipNext) {
                        showLiveStreamUrl();
                        if (UserPreferences.getInstance().getIntWithDefault("time_sync_type", 1) == 1) {
                            String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                            setDateAndTime(Long.valueOf(time), false);
                        } else {
                            UnifiedLink.getInstance().resetCommand(4011, String.valueOf(0));
                            loadRecordingState();
                        }
                    }
                }
            }
        }.bind(bindToLifecycle()));
    }

    /**
     * Sends workMode's current index as it stands, including any index set through
     * setWorkModeValue, then continues the same tail as loadWorkMode.
     */
    @Override
    public void applyWorkMode(final boolean skipNext) {
        UnifiedLink.getInstance().proxy().setWorkMode(String.valueOf(workMode.getMode()), new ResultCallback<Boolean>(false) {
            @Override
            protected void onSuccess(Boolean value) {
                // Re-resolves the index through WorkModes.fromIndex, so workMode becomes the
                // object that lookup returns instead of the one edited in place.
                workMode = WorkModes.fromIndex(workMode.getMode());
                getView().onWorkMode(workMode);
                if (!skipNext) {
                    showLiveStreamUrl();
                    if (UserPreferences.getInstance().getIntWithDefault("time_sync_type", 1) == 1) {
                        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                        setDateAndTime(Long.valueOf(time), false);
                    } else {
                        UnifiedLink.getInstance().resetCommand(4011, String.valueOf(0));
                        loadRecordingState();
                    }
                }
            }

            @Override
            protected void onFailure(Throwable err) {
                if (isTimeoutException(err)) {
                    checkConnection();
                } else if (isUnifiedLinkException(err)) {
                    UnifiedLinkException e = (UnifiedLinkException) err;
                    int code = e.getCode();
                    if (isRetryableCode(code) && !skipNext) {
                        showLiveStreamUrl();
                        if (UserPreferences.getInstance().getIntWithDefault("time_sync_type", 1) == 1) {
                            String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                            setDateAndTime(Long.valueOf(time), false);
                        } else {
                            UnifiedLink.getInstance().resetCommand(4011, String.valueOf(0));
                            loadRecordingState();
                        }
                    }
                }
            }
        }.bind(bindToLifecycle()));
    }

    /**
     * Passes the device's recording time to the view; only timeouts are handled on failure.
     */
    @Override
    public void loadRecordingTime() {
        UnifiedLink.getInstance().proxy().getRecordingTime(new ResultCallback<Integer>(true) {
            @Override
            protected void onSuccess(Integer value) {
                getView().onRecordingTime(value);
            }

            @Override
            protected void onFailure(Throwable err) {
                if (isTimeoutException(err)) {
                    checkConnection();
                }
            }
        }.bind(bindToLifecycle()));
    }

    /**
     * Sends start or stop only while the screen is in MODE_ONE or MODE_FOUR; in any other mode
     * nothing is sent and the view gets no callback.
     */
    @Override
    public void setRecordingState(final String state) {
        if (WorkModes.MODE_ONE.equals(getWorkMode()) ||
            WorkModes.MODE_FOUR.equals(getWorkMode())) {
            UnifiedLink.getInstance().proxy().setRecordingState(state, new ResultCallback<Boolean>(true) {
                @Override

                protected void onSuccess(Boolean value) {

                    // The flag follows the requested state, not a device reply: "1" gives true,
                    // any other string gives false.
                    recording = "1".equals(state);

                    getView().onRecordingState(recording, true);
                }

                @Override
                protected void onFailure(Throwable err) {

                    // Re-enables mode scrolling only if recording has not started, so a failed
                    // start frees the mode selector and a failed stop keeps it locked.
                    getView().setModeScrollEnabled(!recording);

                    if (isTimeoutException(err)) {
                        checkConnection();
                    } else if (isUnifiedLinkException(err)) {
                        UnifiedLinkException e = (UnifiedLinkException) err;
                        int code = e.getCode();
                        // Code 403 is the only link error that reaches the user, as the
                        // SD-card-full toast.
                        if (code == 403) {

                            getView().showToast(R.string.preview_tip_sdcard_full);
                        }
                    }
                }
            }.bind(bindToLifecycle()));
        }
    }

    /**
     * Fires the shutter without checking the mode; toggleCapture calls this only in modes 0 and 3.
     */
    @Override
    public void takePicture() {
        UnifiedLink.getInstance().proxy().takePic(new ResultCallback<Boolean>(true) {
            @Override
            protected void onSuccess(Boolean value) {
                // 只有连拍才设置(非设备返回)
                if (WorkModes.MODE_THREE.equals(workMode)) {
                    // Example in MODE_THREE: the first success sets true, the next sets false; in
                    // other modes the unchanged flag is reported.
                    pictureTaken = !pictureTaken;
                }
                getView().onPhotographingState(pictureTaken);
            }

            @Override
            protected void onFailure(Throwable err) {

                // Unlocks the mode selector after a failure unless a continuous shot is still
                // marked as running.
                getView().setModeScrollEnabled(!pictureTaken);

                if (isTimeoutException(err)) {
                    checkConnection();
                } else if (isUnifiedLinkException(err)) {
                    UnifiedLinkException e = (UnifiedLinkException) err;
                    int code = e.getCode();
                    if (code == 403) {

                        getView().showToast(R.string.preview_tip_sdcard_full);
                    }
                }
            }
        }.bind(bindToLifecycle()));
    }

    /**
     * Takes a still while video runs, sending an empty parameter; success only shows a toast.
     */
    @Override
    public void takePicDuringRecording() {
        UnifiedLink.getInstance().proxy().takePicDuringRecording("",
                new ResultCallback<Boolean>(true) {
                    @Override
                    protected void onSuccess(Boolean value) {
                        getView().showToast(R.string.preview_tip_capture_ok);
                    }

                    @Override
                    protected void onFailure(Throwable err) {

                        if (isTimeoutException(err)) {
                            checkConnection();
                        }
                    }
                }.bind(bindToLifecycle()));
    }

    /**
     * Picks the 1004 option whose value is the opposite of recordingAudio and sends its param.
     * Example: recordingAudio false looks for the option valued "ON". If no option matches, or the
     * match has no param, nothing is sent.
     */
    @Override
    public void toggleRecordingAudio() {
        // 录音设置需根据当前状态切换
        String audioStatus = recordingAudio ? "OFF" : "ON";
        int index = -1;
        String param = null;

        // If command 1004 is not loaded, get returns null and nothing is sent.
        Command command = UnifiedLink.getInstance().commands().get("1004");

        List<Option> options = command == null ? null : command.getOptions();

        if (null == options || options.isEmpty()) {
            return;
        }

        for (int i = 0; i < options.size(); i++) {
            Option option = options.get(i);
            if (audioStatus.equals(option.getValue())) {
                param = option.getParam();
                index = i;
                break;
            }
        }
        // 未找到对应选项
        if (index < 0) {
            return;
        }

        if (TextUtils.isEmpty(param)) {
            return;
        }
        UnifiedLink.getInstance().proxy().setRecordingAudio(param,
                new ResultCallback<Boolean>(true) {
                    @Override
                    protected void onSuccess(Boolean value) {
                        // Flips rather than sets, so the flag stays the opposite of what it was
                        // when the call began; the 1004 observer also writes this flag from the
                        // device's reported value.
                        recordingAudio = !recordingAudio;
                    }

                    @Override
                    protected void onFailure(Throwable err) {
                        if (isTimeoutException(err)) {
                            checkConnection();
                        }
                    }
                }.bind(bindToLifecycle()));
    }

    /**
     * Advances command 1006 to the next option and wraps at the end. With three options, active 2
     * gives 0 and active 0 gives 1. Nothing local changes on success.
     */
    @Override
    public void switchPIPState() {
        Command command = UnifiedLink.getInstance().commands().get("1006");
        if (command == null || command.getOptions() == null || command.getOptions().isEmpty()) {
            return;
        }
        int active = command.getActive();
        int atNext = active >= command.getOptions().size() - 1 ? 0 : active + 1;
        String param = command.getOptions().get(atNext).getParam();
        UnifiedLink.getInstance().proxy().setPIPState(param,
                new ResultCallback<Boolean>(true) {
                    @Override
                    protected void onSuccess(Boolean value) {

                    }

                    @Override
                    protected void onFailure(Throwable err) {
                        if (isTimeoutException(err)) {
                            checkConnection();
                        }
                    }
                }.bind(bindToLifecycle()));
    }

    /**
     * Starts the startup chain by loading the device's command table and giving it to the view.
     */
    @Override
    public void loadCommands(Context context, final boolean refresh) {
        UnifiedLink.getInstance().proxy().loadCommands(context, new ResultCallback<Map<String, Command>>(true) {
            @Override
            protected void onSuccess(Map<String, Command> value) {
                getView().onCommands(value);
                // The state fields are filled before loadSDCardState, because loading the mode
                // afterwards reads timedCaptureEnabled and timeLapseState.
                updateLoopRecordingState(value.get(String.valueOf(1001)));
                // value.get may return null for an absent id, which each update method turns into
                // its default.
                updateTimeLapseState(value.get(String.valueOf(1007)));
                updateTimedCaptureState(value.get(String.valueOf(2001)));
                // Called with (false, false), so the chain always goes on to the stream URLs and
                // the mode.
                loadSDCardState(false, false);

                // refresh also redraws the resolution label from the newly loaded commands.
                if (refresh) {
                    updateStatusText();
                }
            }

            @Override
            protected void onFailure(Throwable err) {
                if (isTimeoutException(err)) {
                    checkConnection();
                } else if (isUnifiedLinkException(err)) {
                    UnifiedLinkException e = (UnifiedLinkException) err;
                    int code = e.getCode();
                    if (isRetryableCode(code)) {
                        loadSDCardState(false, false);  // 此处获取命令选项失败，再次回掉
                        if (refresh) {
                            updateStatusText();
                        }
                    }
                }
            }
        }.bind(bindToLifecycle()));
    }

    /**
     * End of the startup chain: stores the device's recording flag and reports it with false as
     * the second argument, unlike setRecordingState which passes true.
     */
    @Override
    public void loadRecordingState() {
        UnifiedLink.getInstance().proxy().getRecordingState(new ResultCallback<Boolean>(true) {
            @Override
            protected void onSuccess(Boolean value) {
                recording = value;
                getView().onRecordingState(recording, false);
            }

            @Override
            protected void onFailure(Throwable err) {
                if (isTimeoutException(err)) {
                    checkConnection();
                }
            }
        }.bind(bindToLifecycle()));
    }

    /**
     * Parses the active option of command 1001 into loopRecordingState. Any value containing "OFF"
     * gives 0, whatever else it holds.
     */
    private void updateLoopRecordingState(Command command) {
        if (command == null || command.getOptions() == null || command.getOptions().isEmpty()) {
            loopRecordingState = 0;
        } else {
            int active = command.getActive();
            String activeDesc = command.getOptions().get(active).getValue();
            if (TextUtils.isEmpty(activeDesc)) {
                loopRecordingState = -1;
            } else {
                if (activeDesc.contains("OFF")) {
                    loopRecordingState = 0;
                } else {
                    String numberStr = NumberExtractor.extractNumber(activeDesc);
                    loopRecordingState = TextUtils.isEmpty(numberStr) ? -1 : Integer.parseInt(numberStr);
                }
            }
        }
    }

    /**
     * Unlike the loop parser, an empty option value returns early and keeps the previous
     * timeLapseState.
     */
    private void updateTimeLapseState(Command command) {
        if (command == null || command.getOptions() == null || command.getOptions().isEmpty()) {
            timeLapseState = -1;
        } else {
            int active = command.getActive();
            String activeDesc = command.getOptions().get(active).getValue();
            if (TextUtils.isEmpty(activeDesc)) {
                return;
            }

            if (activeDesc.contains("OFF")) {
                timeLapseState = 0;
            } else {
                String numberStr = NumberExtractor.extractNumber(activeDesc);
                timeLapseState = TextUtils.isEmpty(numberStr) ? -1 : Integer.parseInt(numberStr);
            }
        }
    }

    /**
     * A missing command, an empty value, or a value containing "OFF" or "Single" counts as
     * disabled; any other value enables timed capture.
     */
    private void updateTimedCaptureState(Command command) {
        if (command == null || command.getOptions() == null || command.getOptions().isEmpty()) {
            timedCaptureEnabled = false;
        } else {
            int active = command.getActive();
            String activeDesc = command.getOptions().get(active).getValue();
            if (TextUtils.isEmpty(activeDesc)) {
                timedCaptureEnabled = false;
            } else {
                if (activeDesc.contains("OFF") || activeDesc.contains("Single")) {
                    timedCaptureEnabled = false;
                } else {
                    timedCaptureEnabled = true;
                }
            }
        }
    }

    /**
     * Reads the SD card state, stores it and reports it. hideLoading is also passed to the
     * callback constructor and decides whether the chain stops after this step.
     */
    @Override
    public void loadSDCardState(boolean hideLoading, final boolean skipNext) {
        UnifiedLink.getInstance().proxy().getInternalSDCardState(new ResultCallback<Integer>(hideLoading) {
            @Override
            protected void onSuccess(Integer value) {
                PreviewPresenter.this.sdCardState = value;
                getView().onSDCardState(value);
                // With hideLoading set, only the SD card state is refreshed. Without it, and with
                // skipNext false, the flow continues to the stream URL and mode load.
                if (hideLoading) {

                    return;
                }
                // With hideLoading false and skipNext false, the chain goes on to
                // loadLiveStreamUrl(false), which then loads or pushes the mode.
                if (!skipNext) {

                    loadLiveStreamUrl(false);
                }
            }

            @Override
            protected void onFailure(Throwable err) {
                if (isTimeoutException(err)) {
                    checkConnection();
                } else if (isUnifiedLinkException(err)) {
                    UnifiedLinkException e = (UnifiedLinkException) err;
                    int code = e.getCode();
                    // Codes 201 and 301 continue like success, but sdCardState keeps its previous
                    // value.
                    if (isRetryableCode(code)) {
                        if (hideLoading) {

                            return;
                        }
                        if (!skipNext) {

                            loadLiveStreamUrl(false);
                        }
                    }
                }
            }
        }.bind(bindToLifecycle()));
    }

    /**
     * Routes by whether the current and new modes are sub-modes and how their parents relate.
     * Example from top-level 0: a new sub-mode whose parent is 0 only sets its parameter; one
     * whose parent is another mode first switches that parent. Going from a sub-mode to its own
     * parent only resets the parameter; going elsewhere resets, then switches.
     */
    @Override
    public void onWorkModeChanged(WorkMode newWorkMode, boolean hideLoading) {
        if (!newWorkMode.isChild() && !workMode.isChild()) {
            switchWorkMode(newWorkMode.getMode(), hideLoading);
        } else if (newWorkMode.isChild() && !workMode.isChild() && newWorkMode.getParent() != workMode.getMode()) {
            switchChildWorkMode(newWorkMode.getParent(), newWorkMode.getMode(), hideLoading);
        } else if (newWorkMode.isChild() && !workMode.isChild() && newWorkMode.getParent() == workMode.getMode()) {
            applyWorkModeParam(newWorkMode.getMode(), hideLoading);
        } else if (!newWorkMode.isChild() && workMode.isChild() && newWorkMode.getMode() != workMode.getParent()) {
            switchWorkModeFromChild(workMode.getMode(), newWorkMode.getMode(), hideLoading);
        } else if (!newWorkMode.isChild() && workMode.isChild() && newWorkMode.getMode() == workMode.getParent()) {
            applyChildModeParam(workMode.getMode(), newWorkMode.getMode(), hideLoading);
        } else if (newWorkMode.isChild() && workMode.isChild() && newWorkMode.getParent() == workMode.getParent()) {
            // Two sub-modes with the same parent: no device call, and workMode stays as it was.
            noopSwitchWorkMode(workMode.getMode(), newWorkMode.getMode(), hideLoading);  // 同级切换，无操作
        } else if (newWorkMode.isChild() && workMode.isChild() && newWorkMode.getParent() != workMode.getParent()) {
            switchAcrossParents(workMode.getMode(), newWorkMode.getParent(), newWorkMode.getMode(), hideLoading);
        }
    }

    /**
     * Sets the device clock, resets command 4011 to "1" on success, and then reads the recording
     * state unless skipNext is true.
     */
    @Override
    public void setDateAndTime(Long time, final boolean skipNext) {
        UnifiedLink.getInstance().proxy().setDateAndTime(time, new ResultCallback<Boolean>(false) {
            @Override
            protected void onSuccess(Boolean value) {
                UnifiedLink.getInstance().resetCommand(4011, String.valueOf(1));
                if (!skipNext) {
                    loadRecordingState();
                }
            }

            @Override
            protected void onFailure(Throwable err) {
                if (isTimeoutException(err)) {
                    checkConnection();
                } else if (isUnifiedLinkException(err)) {
                    UnifiedLinkException e = (UnifiedLinkException) err;
                    int code = e.getCode();
                    // A retryable failure skips the 4011 reset but still goes on to the recording
                    // state.
                    if (isRetryableCode(code) && !skipNext) {
                        loadRecordingState();
                    }
                }
            }
        }.bind(bindToLifecycle()));
    }

    /**
     * A parent of -1 marks a top-level mode, which is looked up by its own index; a sub-mode uses
     * its parent's URL. A missing key passes null to the view.
     */
    public void showLiveStreamUrl() {
        String liveStreamUrl = liveStreamUrls.get(workMode.getParent() == -1 ? workMode.getMode() : workMode.getParent());
        getView().onLiveStreamUrl(liveStreamUrl);
    }

    /**
     * Switches between two top-level modes with one setWorkMode call; only a switch into MODE_ONE
     * then reloads the recording state, and the check compares object identity.
     */
    private void switchWorkMode(final int mode, final boolean hideLoading) {
        UnifiedLink.getInstance().proxy().setWorkMode(String.valueOf(mode), new ResultCallback<Boolean>(hideLoading) {
            @Override
            protected void onSuccess(Boolean value) {
                workMode = WorkModes.fromIndex(mode);
                getView().onWorkMode(workMode);
                showLiveStreamUrl();
                if (workMode == WorkModes.MODE_ONE) loadRecordingState();
            }

            @Override
            protected void onFailure(Throwable err) {

                // Sends the unchanged workMode back so the view undoes its optimistic selection.
                getView().onWorkMode(workMode);

            }

        }.bind(bindToLifecycle()));
    }

    //进入到子级模式，先切换主级模式，再设置子级参数
    private void switchChildWorkMode(final int parentWorkMode, final int curChildMode, final boolean hideLoading) {
        // The last step of the chain: it commits the sub-mode only after both the parent switch
        // and the parameter call succeed.
        DisposableObserver<Boolean> observer = new ResultCallback<Boolean>(hideLoading) {
            @Override
            protected void onSuccess(Boolean value) {
                workMode = WorkModes.fromIndex(curChildMode);
                getView().onWorkMode(workMode);
                showLiveStreamUrl();
            }

            @Override
            protected void onFailure(Throwable err) {

                getView().onWorkMode(workMode);

            }
        }.bind(bindToLifecycle());

        // The first step, run after setWorkMode(parent) succeeds. It sends the saved preference
        // param, or else option 1 of command 2001 for sub-mode 3 or of 1007 for sub-mode 4. A
        // failure here leaves workMode and the view unchanged.
        ResultCallback<Boolean> childCallback = new ResultCallback<Boolean>(false) {
            @Override
            protected void onSuccess(Boolean value) {
                // Only sub-modes 3 and 4 send a parameter; any other id stops after the parent
                // switch without updating workMode.
                if (curChildMode == 3) {
                    String configParam = UserPreferences.getInstance().getStringWithDefault("timed_capture", null);
                    if (TextUtils.isEmpty(configParam)) {
                        Command singleTimedCmd = UnifiedLink.getInstance().commands().get(String.valueOf(2001));
                        configParam = singleTimedCmd.getOptions().get(1).getParam();
                    }
                    UnifiedLink.getInstance().proxy().setTimedPhoto(configParam, observer);
                }
                //Time lapse
                else if (curChildMode == 4) {
                    String configParam = UserPreferences.getInstance().getStringWithDefault("time_lapse_recording", null);
                    if (TextUtils.isEmpty(configParam)) {
                        Command singleTimedCmd = UnifiedLink.getInstance().commands().get(String.valueOf(1007));
                        configParam = singleTimedCmd.getOptions().get(1).getParam();
                    }

                    UnifiedLink.getInstance().proxy().setTimeLapseRecordingParam(configParam, observer);
                }
            }

            @Override
            protected void onFailure(Throwable err) {
                if (isTimeoutException(err)) {
                    checkConnection();
                }
            }
        }.bind(bindToLifecycle());

        UnifiedLink.getInstance().proxy().setWorkMode(String.valueOf(parentWorkMode), childCallback);
    }

    /**
     * The device is already in the parent mode, so only the sub-mode's parameter is sent, with the
     * same preference-or-option-1 choice as switchChildWorkMode.
     */
    private void applyWorkModeParam(final int curChildMode, final boolean hideLoading) {


        ResultCallback<Boolean> childCallback = new ResultCallback<Boolean>(hideLoading) {
            @Override
            protected void onSuccess(Boolean value) {
                workMode = WorkModes.fromIndex(curChildMode);
                getView().onWorkMode(workMode);
                showLiveStreamUrl();
            }

            @Override
            protected void onFailure(Throwable err) {

                getView().onWorkMode(workMode);

            }
        }.bind(bindToLifecycle());
        if (curChildMode == 3) {
            String configParam = UserPreferences.getInstance().getStringWithDefault("timed_capture", null);
            if (TextUtils.isEmpty(configParam)) {
                Command singleTimedCmd = UnifiedLink.getInstance().commands().get(String.valueOf(2001));
                configParam = singleTimedCmd.getOptions().get(1).getParam();
            }
            UnifiedLink.getInstance().proxy().setTimedPhoto(configParam, childCallback);
        }
        //Time lapse
        else if (curChildMode == 4) {
            String configParam = UserPreferences.getInstance().getStringWithDefault("time_lapse_recording", null);
            if (TextUtils.isEmpty(configParam)) {
                Command singleTimedCmd = UnifiedLink.getInstance().commands().get(String.valueOf(1007));
                configParam = singleTimedCmd.getOptions().get(1).getParam();
            }

            UnifiedLink.getInstance().proxy().setTimeLapseRecordingParam(configParam, childCallback);
        }
    }

    //子级切换到主级，先重置子级参数，再切换到对应主级模式
    private void switchWorkModeFromChild(final int curChildMode, final int newMainMode, final boolean hideLoading) {

        // The second step: it commits the new top-level mode after setWorkMode succeeds.
        final DisposableObserver<Boolean> mainWorkModeObserver = new ResultCallback<Boolean>(hideLoading) {
            @Override
            protected void onSuccess(Boolean value) {
                workMode = WorkModes.fromIndex(newMainMode);
                getView().onWorkMode(workMode);
                showLiveStreamUrl();
            }

            @Override
            protected void onFailure(Throwable err) {

                getView().onWorkMode(workMode);

            }
        }.bind(bindToLifecycle());

        // The first step's callback: once the sub-mode is reset, it switches the device to the new
        // top-level mode.
        DisposableObserver<Boolean> observer = new ResultCallback<Boolean>(false) {
            @Override
            protected void onSuccess(Boolean value) {
                UnifiedLink.getInstance().proxy().setWorkMode(String.valueOf(newMainMode), mainWorkModeObserver);
            }

            @Override
            protected void onFailure(Throwable err) {
                if (isTimeoutException(err)) {
                    checkConnection();
                }
            }
        }.bind(bindToLifecycle());

        // Resetting a sub-mode always sends option 0 of its command, the same index the observer
        // treats as leaving the sub-mode.
        if (curChildMode == 3) {
            Command singleTimedCmd = UnifiedLink.getInstance().commands().get(String.valueOf(2001));
            String configmode = singleTimedCmd.getOptions().get(0).getParam();
            UnifiedLink.getInstance().proxy().setTimedPhoto(configmode, observer);
        }
        //Time lapse
        else if (curChildMode == 4) {
            Command singleTimedCmd = UnifiedLink.getInstance().commands().get(String.valueOf(1007));
            String configmode = singleTimedCmd.getOptions().get(0).getParam();
            UnifiedLink.getInstance().proxy().setTimeLapseRecordingParam(configmode, observer);
        }
    }

    //子级切换到其主级，仅重置子级参数
    private void applyChildModeParam(final int curChildMode, final int newMainMode, final boolean hideLoading) {
        // The device already runs the parent mode, so only option 0 is sent, with no setWorkMode
        // call, and the parent is committed on success.
        ResultCallback<Boolean> callback = new ResultCallback<Boolean>(hideLoading) {
            @Override
            protected void onSuccess(Boolean value) {

                workMode = WorkModes.fromIndex(newMainMode);
                getView().onWorkMode(workMode);
                showLiveStreamUrl();
            }

            @Override
            protected void onFailure(Throwable err) {
                getView().onWorkMode(workMode);

            }
        }.bind(bindToLifecycle());

        if (curChildMode == 3) {
            Command singleTimedCmd = UnifiedLink.getInstance().commands().get(String.valueOf(2001));
            String configmode = singleTimedCmd.getOptions().get(0).getParam();
            UnifiedLink.getInstance().proxy().setTimedPhoto(configmode, callback);
        }
        //Time lapse
        else if (curChildMode == 4) {
            Command singleTimedCmd = UnifiedLink.getInstance().commands().get(String.valueOf(1007));
            String configmode = singleTimedCmd.getOptions().get(0).getParam();
            UnifiedLink.getInstance().proxy().setTimeLapseRecordingParam(configmode, callback);
        }
    }


    //跨级切换，先重置当前子级参数，再切换主级模式，最后设置新子级的参数
    private void switchAcrossParents(final int curChildMode, final int newMainMode, final int newChildMode, boolean hideLoading) {
        // The last of three steps: reset the current sub-mode, switch to the new parent, then set
        // the new sub-mode's parameter; this callback commits newChildMode.
        DisposableObserver<Boolean> observer = new ResultCallback<Boolean>(hideLoading) {
            @Override
            protected void onSuccess(Boolean value) {
                workMode = WorkModes.fromIndex(newChildMode);
                getView().onWorkMode(workMode);
                showLiveStreamUrl();
            }

            @Override
            protected void onFailure(Throwable err) {

                getView().onWorkMode(workMode);

            }
        }.bind(bindToLifecycle());

        // The third request: sends the new sub-mode's saved param, or else option 1 of its
        // command.
        DisposableObserver<Boolean> childModeObserver = new ResultCallback<Boolean>(false) {
            @Override
            protected void onSuccess(Boolean value) {
                if (newChildMode == 3) {
                    String configParam = UserPreferences.getInstance().getStringWithDefault("timed_capture", null);
                    if (TextUtils.isEmpty(configParam)) {
                        Command singleTimedCmd = UnifiedLink.getInstance().commands().get(String.valueOf(2001));
                        configParam = singleTimedCmd.getOptions().get(1).getParam();
                    }
                    UnifiedLink.getInstance().proxy().setTimedPhoto(configParam, observer);
                }
                //Time lapse
                else if (newChildMode == 4) {
                    String configParam = UserPreferences.getInstance().getStringWithDefault("time_lapse_recording", null);
                    if (TextUtils.isEmpty(configParam)) {
                        Command singleTimedCmd = UnifiedLink.getInstance().commands().get(String.valueOf(1007));
                        configParam = singleTimedCmd.getOptions().get(1).getParam();
                    }
                    UnifiedLink.getInstance().proxy().setTimeLapseRecordingParam(configParam, observer);
                }
            }

            @Override
            protected void onFailure(Throwable err) {
                if (isTimeoutException(err)) {
                    checkConnection();
                }
            }
        }.bind(bindToLifecycle());

        // The first callback in the chain: after the reset succeeds, it switches the device to the
        // new parent mode.
        final ResultCallback<Boolean> childParentObserver = new ResultCallback<Boolean>(false) {
            @Override
            protected void onSuccess(Boolean value) {
                UnifiedLink.getInstance().proxy().setWorkMode(String.valueOf(newMainMode), childModeObserver);
            }

            @Override
            protected void onFailure(Throwable err) {
                if (isTimeoutException(err)) {
                    checkConnection();
                }
            }
        }.bind(bindToLifecycle());

        if (curChildMode == 3) {
            Command singleTimedCmd = UnifiedLink.getInstance().commands().get(String.valueOf(2001));
            String configmode = singleTimedCmd.getOptions().get(0).getParam();
            UnifiedLink.getInstance().proxy().setTimedPhoto(configmode, childParentObserver);
        }
        //Time lapse
        else if (curChildMode == 4) {
            Command singleTimedCmd = UnifiedLink.getInstance().commands().get(String.valueOf(1007));
            String configmode = singleTimedCmd.getOptions().get(0).getParam();
            UnifiedLink.getInstance().proxy().setTimeLapseRecordingParam(configmode, childParentObserver);
        }
    }

    private void noopSwitchWorkMode(int parentWorkMode, int curChildMode, boolean hideLoading) {
    }

    /**
     * Only chooses between pushing and reading the mode the next time loadLiveStreamUrl succeeds;
     * it sends nothing by itself.
     */
    public void setForceWorkMode(boolean force) {
        forceWorkMode = force;
    }

    /**
     * Checks the SD card again before each capture; only state 0 lets the mode-specific action
     * run.
     */
    public void toggleCapture() {
        UnifiedLink.getInstance().proxy().getInternalSDCardState(new ResultCallback<Integer>(false) {
            @Override
            protected void onSuccess(Integer value) {
                PreviewPresenter.this.sdCardState = value;
                getView().onSDCardState(value);
                if (sdCardState == 0) {
                    // Modes 0 and 3 take a photo; modes 1 and 4 toggle recording. Other modes do
                    // nothing even when the card is ready.
                    switch (workMode.getMode()) {
                        case 0:
                        case 3:
                            takePicture();
                            break;
                        case 1:
                        case 4:
                            // setRecordingState also checks the mode, so only MODE_ONE or
                            // MODE_FOUR reach the device.
                            setRecordingState(recording ? "0" : "1");
                            break;
                    }
                } else {
                    // SD卡不可用时按失败处理
                    onError(new Throwable());
                }
            }

            @Override
            protected void onFailure(Throwable err) {

                // 恢复按钮状态
                switch (workMode.getMode()) {
                    case 0:
                    case 3:
                        getView().setModeScrollEnabled(!pictureTaken);
                        break;
                    case 1:
                    case 4:
                        getView().setModeScrollEnabled(!recording);
                        break;
                }
                // Only a timeout starts the connection probe; other errors just unlock the mode
                // selector.
                if (isTimeoutException(err)) {
                    checkConnection();
                }
            }
        }.bind(bindToLifecycle()));
    }

    /**
     * Builds the resolution label from command 2000 for mode 0 or its sub-modes, and from 1000 for
     * mode 1 or its sub-modes. Example: display "A" with extra "B" gives "A(B)"; an empty extra
     * gives "A".
     */
    public void updateStatusText() {
        Command command = null;
        if (workMode.getMode() == 0 || workMode.getParent() == 0) {
            command = UnifiedLink.getInstance().commands().get(String.valueOf(2000));
        } else if (workMode.getMode() == 1 || workMode.getParent() == 1) {
            command = UnifiedLink.getInstance().commands().get(String.valueOf(1000));
        }

        String text = "";
        // With no matching command, the loading dialog is closed and an empty label is sent.
        if (command == null) {
            LoadingDialogManager.getInstance().hideCurrent();
        } else {
            List<Option> options = command.getOptions();
            if (options != null) {
                String value = options.get(command.getActive()).getExtra();
                if (!TextUtils.isEmpty(value)) {
                    text = command.getOptions().get(command.getActive()).getDisplay() + "(" + value + ")";
                } else {
                    text = command.getOptions().get(command.getActive()).getDisplay();
                }
            }
        }
        getView().onResolutionText(text);
    }

    private boolean isUnifiedLinkException(Throwable err) {
        return err instanceof UnifiedLinkException;
    }

    private boolean isTimeoutException(Throwable err) {
        return err instanceof SocketTimeoutException;
    }

    // 超时后再次请求版本号确认连接，仍超时则关闭页面
    private void checkConnection() {
        // Success ends the probe without action, and a non-timeout failure keeps the page open;
        // only a second timeout finishes the view.
        UnifiedLink.getInstance().proxy().getVersion(new ResultCallback<String>(true) {
            @Override
            protected void onSuccess(String value) {
            }

            @Override
            protected void onFailure(Throwable err) {
                if (isTimeoutException(err)) {

                    getView().finish();
                }
            }
        }.bind(bindToLifecycle()));
    }

    /**
     * Codes 201 and 301 are the only link error codes that let the startup chains continue as if
     * the step had succeeded.
     */
    private boolean isRetryableCode(int code) {
        return code == 201
                || code == 301;
    }

    /**
     * Sets the flag locally without any device call and logs it under the DashView tag; later
     * toggles send the opposite state.
     */
    public void setRecordingFlag(boolean mIsRecording) {
        this.recording = mIsRecording;
        Logger.t("DashView").d("setRecordingState mIsRecording: %s", this.recording);
    }

    public void setRecordingAudioFlag(boolean mIsRecordingAudio) {
        this.recordingAudio = mIsRecordingAudio;
    }

    /**
     * Edits the mode index on the existing workMode object instead of replacing it; applyWorkMode
     * later sends this index to the device.
     */
    public void setWorkModeValue(int mCurrentMode) {
        this.workMode.setMode(mCurrentMode);
    }

    /**
     * Stored locally only; toggleCapture overwrites it with the device's reply before deciding.
     */
    public void setSdCardState(int sdCardState) {
        this.sdCardState = sdCardState;
    }

    public boolean getRecording() {
        return recording;
    }

    public boolean getPictureTaken() {
        return pictureTaken;
    }

    public WorkMode getWorkMode() {
        return workMode;
    }

    public int getLoopRecordingState() {
        return loopRecordingState;
    }

    public int getTimeLapseState() {
        return timeLapseState;
    }

    public int getSdCardState() {
        return sdCardState;
    }
}
