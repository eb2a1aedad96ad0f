/*
 * Connects to a camera device over HTTP, picks one of two protocol implementations, and hands
 * callers a dynamic proxy around it. connect first sends a status request and validates it with
 * the Novatek parser; if any step of that fails, it runs a two-request Hisnet handshake that ends
 * with a CryptUtil check instead. Either successful path calls initProtocol, which builds the
 * implementation, wraps it in a proxy, binds DeviceNotificationService and creates a fresh
 * commandState LiveData. The proxy's handler wraps the DisposableObserver argument of each call in
 * a CommandObserver, which refreshes the shared commands map from loadCommands results and, when a
 * setter completes, marks the chosen option active and posts a copy to commandState. proxy()
 * throws until a connect has succeeded, and disconnect clears the protocol, the protocol type and
 * the LiveData.
 */
package com.pelveren.android.corebase.unifiedlink.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.base.net.Response;
import com.pelveren.android.base.net.XHttp;
import com.pelveren.android.corebase.unifiedlink.api.IProtocol;
import com.pelveren.android.corebase.unifiedlink.constant.Code;
import com.pelveren.android.corebase.unifiedlink.constant.MappedCommandTable;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.Option;
import com.pelveren.android.corebase.unifiedlink.entity.hisnet.HiStatus;
import com.pelveren.android.corebase.unifiedlink.entity.novatek.NovaStatus;
import com.pelveren.android.corebase.unifiedlink.exception.UnifiedLinkException;
import com.pelveren.android.corebase.unifiedlink.service.DeviceNotificationService;
import com.pelveren.android.corebase.unifiedlink.util.CryptUtil;
import com.pelveren.android.corebase.unifiedlink.util.Tag;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.RouterUrls;
import unnamed.HisnetCamera;
import unnamed.NovatekCamera;
import unnamed.HiResponseParser;
import unnamed.NovaResponseParser;
import unnamed.ResponseChecker;
import unnamed.SessionUtils;

public class UnifiedLink {

    // 全局实例
    private static volatile UnifiedLink instance = null;

    /**
     * 常量定义
     */
    public interface Action {

        String DEVICE_NOTIFICATION = "unifiedlink_action_device_notification";
    }

    public interface Extra {

        String NOTIFICATION_COMMAND = "unifiedlink_extra_notification_code";
    }

    /**
     * 协议类型定义
     */
    public enum ProtocolType {

        /**
         * initProtocol maps NOVATEK to NovatekCamera and HISTNET to HisnetCamera, and passes the
         * chosen value to the notification service as the "protocol_type" extra.
         */
        NOVATEK, HISTNET
    }

    /**
     * Private variable
     */
    private IProtocol protocol = null;

    /**
     * One client is shared by the connection handshake and the protocol implementation (through
     * setupNetClient). Both therefore use the builder's limits: at most 3 concurrent requests and
     * a connect timeout of 10.
     */
    private XHttp http;

    /**
     * Null until initProtocol and set back to null by disconnect. While it is null,
     * observeCommandState, removeObserver, removeObservers and every state post silently do
     * nothing.
     */
    private MutableLiveData<Command> commandState = null;

//  设备通知服务
    private DeviceNotificationService.NotificationBinder notificationBinder = null;

    /**
     * Set in initProtocol before the proxy is built, cleared by disconnect, and returned by
     * protocolType.
     */
    private ProtocolType currentProtocol = null;

    /**
     * Keyed by String.valueOf of a MappedCommandTable code. loadCommands results replace its
     * contents wholesale, and setActive changes the stored Command objects in place.
     */
    private Map<String, Command> commands;

    /**
     * Holds the result of bindService, so disconnect calls unbindService only for a binding that
     * actually succeeded.
     */
    private boolean bound = false;

    private static boolean isEnabled() {
        return true;
    }

    /**
     * Starts the heartbeat as soon as the service is bound. onServiceDisconnected clears the
     * binder, so disconnect then skips stopHeartBeat.
     */
    private final ServiceConnection serviceConnection
            = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // The cast works only while the service returns a NotificationBinder, which means it
            // has to run in the same process.
            notificationBinder = (DeviceNotificationService.NotificationBinder) service;
            notificationBinder.startHeartBeat();
            Logger.t(Tag.BASE)
                    .i("Device notification service start");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            notificationBinder = null;
        }
    };

    /**
     * Installed as the process-wide RxJava error handler. It only logs errors that RxJava cannot
     * deliver to an observer, for example errors raised after disposal.
     */
    private static void reportRxError(Throwable throwable) throws Exception {
        Logger.t(Tag.BASE)
                .e(throwable, "RxErrorHandler catch an exception");
    }

    private UnifiedLink() {
        http = new XHttp.Builder()
                .maxRequests(3)
                .connectTimeout(10L)
                .build();

        commands = new HashMap<String, Command>();

        // Skipped when the process already has a handler, so a handler set elsewhere is kept. This
        // check runs once, when the singleton is created.
        if (RxJavaPlugins.getErrorHandler() == null) {
            RxJavaPlugins.setErrorHandler(
                    UnifiedLink::reportRxError);
        }
    }

    /**
     * 获取唯一实例
     */
    public static UnifiedLink getInstance() {
        if (instance == null) {
            synchronized (UnifiedLink.class) {
                // Second check inside the lock, so two threads that both saw null create only one
                // instance.
                if (instance == null) {
                    instance = new UnifiedLink();
                }
            }
        }
        return instance;
    }

    /**
     * 连接设备
     */
    public void connect(Context context, DisposableObserver<Boolean> observer) {
        // page and token are used only if the Novatek step fails and the Hisnet fallback runs. The
        // chain below does the request on the io scheduler and delivers to the observer on the
        // main thread. Any error triggers the fallback, whether it comes from the request itself
        // or from connectNovatek's checks. If the fallback also fails, the observer receives the
        // fallback's error, not the Novatek one.
        String page = SessionUtils.getSessionKey(context);
        String token = CryptUtil.random();

        // 先尝试 Novatek，失败后改走 Hisnet
        http.get("http://192.168.1.254/?custom=1&cmd=3016")
                .toObservable()
                .onTerminateDetach()
                .map((Response response)
                        -> connectNovatek(context, response))
                .onErrorResumeNext((Throwable t)
                        -> retryConnectAfterError(context, token, page, t))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 获取协议处理代理
     */
    public IProtocol proxy() throws IllegalStateException {
        // Non-null only after a successful connect and before disconnect. Calls go through the
        // proxy, so DisposableObserver arguments get wrapped.
        if (protocol != null) {
            return protocol;
        } else {
            throw new IllegalStateException("connect first");
        }
    }

    /**
     * 获取设备功能映射表
     */
    public Map<String, Command> commands() {
        // Returns the live map, not a copy. Changes made by a caller are seen by CommandObserver
        // and resetCommand.
        return commands;
    }

    /**
     * Hand set command status
     */
    public void resetCommand(int commandCode, String param) {
        // Pre check
        if (commands == null) {
            return;
        }
        // An unknown code does nothing: no state change and no post.
        if (!commands.containsKey(String.valueOf(commandCode))) {
            return;
        }

        // Picks the first option whose param equals the given value. Example: option params
        // ["0","1","2"] with param "1" make index 1 active. A null param never matches, so the
        // call returns without a change.
        Command command = commands
                .get(String.valueOf(commandCode));
        // Query active index
        int selectIndex = -1;
        for (int index = 0; index < command.getOptions().size(); index++) {
            if (command.getOptions().get(index).getParam().equals(param)) {
                selectIndex = index;
                break;
            }
        }

        // Not found
        if (selectIndex == -1) {
            return;
        }

        // The Command is changed in place, and put stores the same instance under the same key
        // again.
        command.setActive(selectIndex);
        commands.put(String.valueOf(commandCode),
                command);

        if (commandState != null) {
            // Posts the shared instance itself, unlike CommandObserver, which posts a clone.
            // postValue can be called from any thread; if several posts come before the main
            // thread runs, only the last one is delivered.
            commandState.postValue(command);
        }
    }

    /**
     * 命令通知
     */
    public void observeCommandState(LifecycleOwner owner,
                                    Observer<Command> observer) {
        // Called before connect, this registers nothing, and the later initProtocol creates a new
        // LiveData. Observers must therefore be added after a successful connect.
        if (commandState != null) {
            commandState.observe(owner, observer);
        }
    }

    public void removeObserver(Observer<Command> observer) {
        if (commandState != null) {
            commandState.removeObserver(observer);
        }
    }

    public void removeObservers(LifecycleOwner owner) {
        if (commandState != null) {
            commandState.removeObservers(owner);
        }
    }

    /**
     * 断开连接
     */
    public void disconnect(Context context) {
        // A null context or a binding that never succeeded skips the unbind, but the protocol
        // state below is cleared in every case.
        if (context != null && bound) {
            if (notificationBinder != null) {
                // Stops the heartbeat before unbinding, while the binder is still usable.
                notificationBinder.stopHeartBeat();
            }

            // Uses the application context because initProtocol bound with it, and the unbind has
            // to go to the same context.
            context.getApplicationContext()
                    .unbindService(serviceConnection);
            bound = false;
            notificationBinder = null;
        }
        // Observers on the dropped LiveData get no further updates. The commands map is not
        // cleared here, so its old entries stay until the next loadCommands.
        commandState = null;
        currentProtocol = null;
        protocol = null;
    }

    public ProtocolType protocolType() {
        return currentProtocol;
    }

    /**
     * 探测 Novatek 协议
     */
    private Observable<Boolean> probeNovatek(Context context) {
        // Runs the same first request and check as connect, but with no fallback and no
        // schedulers; the caller chooses both.
        return http.get("http://192.168.1.254/?custom=1&cmd=3016")
                .toObservable()
                .onTerminateDetach()
                .map((Response response)
                        -> connectNovatek(context, response));
    }

    /**
     * Sits behind every call on the proxy and forwards it to the wrapped implementation after
     * swapping in a CommandObserver.
     */
    final class ProtocolInvocationHandler implements InvocationHandler {

        private IProtocol protocol;

        ProtocolInvocationHandler(IProtocol protocol) {
            this.protocol = protocol;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {

            // 查找 DisposableObserver 参数并替换为包装对象
            Class<?>[] params = method.getParameterTypes();
            int observerIndex = -1;
            // Scans from the last parameter backwards and stops at the first one whose declared
            // type is exactly DisposableObserver; parameters typed as a subclass are not wrapped.
            // Example: set(String, DisposableObserver) gives index 1.
            for (int i = params.length - 1; i >= 0; i--) {
                if (params[i] == DisposableObserver.class) {
                    observerIndex = i;
                    break;
                }
            }

            if (observerIndex != -1) {
                // The copy keeps the call's other arguments for CommandObserver, with the observer
                // slot set to null. arguments[0] is later compared with option params.
                Object[] arguments = Arrays.copyOf(args,
                        args.length);
                arguments[observerIndex] = null;

                // Replaces the caller's observer in args in place, so the implementation
                // subscribes the wrapper. A null observer argument becomes a wrapper whose
                // downstream is null and which forwards nothing.
                args[observerIndex] = new UnifiedLink.CommandObserver<>
                        ((DisposableObserver<?>) args[observerIndex],
                                method.getName(), arguments
                        );
            }

            // An exception thrown inside the implementation reaches this point wrapped in
            // InvocationTargetException, as reflection does.
            return method.invoke(protocol, args);
        }
    }

    /**
     * 辅助监听命令执行情况
     */
    final class CommandObserver<T> extends DisposableObserver<T> {

        /**
         * Set to null after a terminal signal, which makes any later signals no-ops.
         */
        private DisposableObserver<T> downstream;
        /**
         * The interface method name; it decides whether onNext reloads commands and which command
         * code onComplete updates.
         */
        private String commandName;
        /**
         * Copy of the call's arguments with the observer slot set to null; only index 0 is read.
         */
        private Object[] arguments;

        CommandObserver(
                DisposableObserver<T> aDownstream,
                String aName, Object[] someArgs) {
            downstream = aDownstream;
            commandName = aName;
            arguments = someArgs;
        }

        /**
         * Called once on subscription. Handing this wrapper to downstream.onSubscribe means that
         * disposing the caller's observer also disposes the wrapper and so the upstream request.
         */
        @Override
        protected final void onStart() {
            super.onStart();
            if (downstream != null) {
                downstream.onSubscribe(this);
            }
        }

//  根据命令名更新对应命令的选中项并通知
        private void applyCommandState() {
            // No method name means no state update.
            if (TextUtils.isEmpty(commandName)) {
                return;
            }

            // Maps a setter name to its MappedCommandTable code. Any name not listed leaves -1,
            // and the method returns without posting.
            int commandCode = -1;
            //  可拍摄分辨率
            if ("setRecordingResolution".equals(commandName)) {
                commandCode = MappedCommandTable.VIDEO_RESOLUTION;
            } else if ("setLoopRecordingParam".equals(commandName)) {
                commandCode = MappedCommandTable.LOOP_RECORDING;
            } else if ("setAutoRecordingState".equals(commandName)) {
                commandCode = MappedCommandTable.AUTO_RECORDING;
            } else if ("setMotionDetectionState".equals(commandName)) {
                commandCode = MappedCommandTable.MOTION_DETECTION;
            } else if ("setRecordingAudio".equals(commandName)) {
                commandCode = MappedCommandTable.RECORDING_AUDIO;
            } else if ("setDateWaterMarkState".equals(commandName)) {
                commandCode = MappedCommandTable.DATE_WATER_MARK;
            } else if ("setPIPState".equals(commandName)) {
                commandCode = MappedCommandTable.PIP;
            } else if ("setTimeLapseRecordingParam".equals(commandName)) {
                commandCode = MappedCommandTable.TIME_LAPSE_RECORDING;
            } else if ("setParkingTimeLapseRecordingFPS".equals(commandName)) {
                commandCode = MappedCommandTable.PARKING_LAPSE_RECORDING_FPS;
            } else if ("setParkingTimeLapseRecordingDuration".equals(commandName)) {
                commandCode = MappedCommandTable.PARKING_LAPSE_RECORDING_TIME;
            } else if ("setWDRHDRState".equals(commandName)) {
                commandCode = MappedCommandTable.HDR_WDR;
            } else if ("setVideoCodecType".equals(commandName)) {
                commandCode = MappedCommandTable.CODEC_TYPE;
            } else if ("setMirrorState".equals(commandName)) {
                commandCode = MappedCommandTable.MIRROR;
            } else if ("setFlipState".equals(commandName)) {
                commandCode = MappedCommandTable.FLIP;
            } else if ("setLDCState".equals(commandName)) {
                commandCode = MappedCommandTable.LDC;
            } else if ("setLightFrequency".equals(commandName)) {
                commandCode = MappedCommandTable.LIGHT_FREQUENCY;
            } else if ("setPhotoResolution".equals(commandName)) {
                commandCode = MappedCommandTable.PHOTO_RESOLUTION;
            } else if ("setTimedPhoto".equals(commandName)) {
                commandCode = MappedCommandTable.TIMED_CAPTURE;
            } else if ("setContinueShot".equals(commandName)) {
                commandCode = MappedCommandTable.CONTINUOUSLY_CAPTURE;
            } else if ("setPhotoQuality".equals(commandName)) {
                commandCode = MappedCommandTable.PHOTO_QUALITY;
            } else if ("setPhotoColor".equals(commandName)) {
                commandCode = MappedCommandTable.PHOTO_COLOR;
            } else if ("setEV".equals(commandName)) {
                commandCode = MappedCommandTable.EV;
            } else if ("setWhiteBalance".equals(commandName)) {
                commandCode = MappedCommandTable.WHITE_BALANCE;
            } else if ("setSharpness".equals(commandName)) {
                commandCode = MappedCommandTable.SHARPNESS;
            } else if ("setISO".equals(commandName)) {
                commandCode = MappedCommandTable.ISO;
            } else if ("setTVFormat".equals(commandName)) {
                commandCode = MappedCommandTable.TV_FORMAT;
            } else if ("setDeviceLanguage".equals(commandName)) {
                commandCode = MappedCommandTable.DEVICE_LANGUAGE;
            } else if ("setScreenOffDelay".equals(commandName)) {
                commandCode = MappedCommandTable.SCREEN_OFF_DELAY;
            } else if ("setParkingGuardParam".equals(commandName)) {
                commandCode = MappedCommandTable.PARKING_GUARD;
            } else if ("setGSensorSensitivity".equals(commandName)) {
                commandCode = MappedCommandTable.GSENSOR_SENSITIVITY;
            } else if ("setVolume".equals(commandName)) {
                commandCode = MappedCommandTable.VOLUME;
            } else if ("setScreenBrightness".equals(commandName)) {
                commandCode = MappedCommandTable.SCREEN_BRIGHTNESS;
            } else if ("setKeyTone".equals(commandName)) {
                commandCode = MappedCommandTable.KEY_TONE;
            } else if ("setBootSound".equals(commandName)) {
                commandCode = MappedCommandTable.BOOT_SOUND;
            } else if ("setUSBMode".equals(commandName)) {
                commandCode = MappedCommandTable.USB_MODE;
            } else if ("setPowerOff".equals(commandName)) {
                commandCode = MappedCommandTable.POWER_OFF;
            }

            if (commandCode == -1) {
                return;
            }

            Command command = commands
                    .get(String.valueOf(commandCode));
            // A missing command or an empty option list ends here without posting.
            if (command == null || command.getOptions() == null
                    || command.getOptions().isEmpty()) {
                return;
            }

            // Query active index
            List<Option> options = command.getOptions();
            int selectIndex = -1;
            for (int index = 0; index < options.size(); index++) {
                // Matches the setter's first argument against each option param. Example:
                // setVolume("2", observer) gives arguments ["2", null], so the option whose param
                // is "2" becomes active.
                if (options.get(index)
                        .getParam().equals(arguments[0])) {
                    selectIndex = index;
                    break;
                }
            }

            // With no match, the active index stays as it was, but the current state is still
            // posted below.
            if (-1 != selectIndex) {
                command.setActive(selectIndex);
            }
            if (commandState != null) {
                try {
                    // Posts a clone rather than the shared instance. Any exception from cloning or
                    // posting is logged, and the setter's result still reaches downstream.
                    commandState.postValue((Command) command.clone());
                } catch (Exception e) {
                    Logger.t(Tag.BASE)
                            .e(e, "Dispatch command state catch an exception: "
                                    + e);
                }
            }
        }

        @Override
        public final void onNext(T t) {
            // The loadCommands result must be a Map<String, Command>; any other type throws
            // ClassCastException at this cast. The map is refreshed even when downstream has
            // already been disposed.
            if("loadCommands".equals(commandName)) {
                commands.clear();
                commands.putAll((Map<String, Command>) t);
            }

            // A disposed or missing downstream drops the value silently.
            if (downstream == null) {
                return;
            } else if (downstream.isDisposed()) {
                return;
            }
            downstream.onNext(t);
        }

        @Override
        public final void onError(Throwable e) {
            if (downstream == null) {
                return;
            }

            // A live downstream gets every error.
            if (!downstream.isDisposed()) {
                downstream.onError(e);
            }

            // 下游已释放时，仅转发错误码 101
            else if ((e instanceof UnifiedLinkException)
                    && ((UnifiedLinkException) e).getCode()
                    == Code.Net.CANCEL) {
                downstream.onError(e);
            }

            // Disposes the wrapper and drops downstream, so no signal after this error is
            // forwarded.
            dispose();
            downstream = null;
        }

        @Override
        public final void onComplete() {
            // Performs the same name-to-code mapping and option update as applyCommandState,
            // inline, before downstream is told the call completed.
            if (!TextUtils.isEmpty(commandName)) {
                // 视图层激活通知
                int commandCode = -1;
                //  可拍摄分辨率
                if ("setRecordingResolution".equals(commandName)) {
                    commandCode = MappedCommandTable.VIDEO_RESOLUTION;
                } else if ("setLoopRecordingParam".equals(commandName)) {
                    commandCode = MappedCommandTable.LOOP_RECORDING;
                } else if ("setAutoRecordingState".equals(commandName)) {
                    commandCode = MappedCommandTable.AUTO_RECORDING;
                } else if ("setMotionDetectionState".equals(commandName)) {
                    commandCode = MappedCommandTable.MOTION_DETECTION;
                } else if ("setRecordingAudio".equals(commandName)) {
                    commandCode = MappedCommandTable.RECORDING_AUDIO;
                } else if ("setDateWaterMarkState".equals(commandName)) {
                    commandCode = MappedCommandTable.DATE_WATER_MARK;
                } else if ("setPIPState".equals(commandName)) {
                    commandCode = MappedCommandTable.PIP;
                } else if ("setTimeLapseRecordingParam".equals(commandName)) {
                    commandCode = MappedCommandTable.TIME_LAPSE_RECORDING;
                } else if ("setParkingTimeLapseRecordingFPS".equals(commandName)) {
                    commandCode = MappedCommandTable.PARKING_LAPSE_RECORDING_FPS;
                } else if ("setParkingTimeLapseRecordingDuration".equals(commandName)) {
                    commandCode = MappedCommandTable.PARKING_LAPSE_RECORDING_TIME;
                } else if ("setWDRHDRState".equals(commandName)) {
                    commandCode = MappedCommandTable.HDR_WDR;
                } else if ("setVideoCodecType".equals(commandName)) {
                    commandCode = MappedCommandTable.CODEC_TYPE;
                } else if ("setMirrorState".equals(commandName)) {
                    commandCode = MappedCommandTable.MIRROR;
                } else if ("setFlipState".equals(commandName)) {
                    commandCode = MappedCommandTable.FLIP;
                } else if ("setLDCState".equals(commandName)) {
                    commandCode = MappedCommandTable.LDC;
                } else if ("setLightFrequency".equals(commandName)) {
                    commandCode = MappedCommandTable.LIGHT_FREQUENCY;
                } else if ("setPhotoResolution".equals(commandName)) {
                    commandCode = MappedCommandTable.PHOTO_RESOLUTION;
                } else if ("setTimedPhoto".equals(commandName)) {
                    commandCode = MappedCommandTable.TIMED_CAPTURE;
                } else if ("setContinueShot".equals(commandName)) {
                    commandCode = MappedCommandTable.CONTINUOUSLY_CAPTURE;
                } else if ("setPhotoQuality".equals(commandName)) {
                    commandCode = MappedCommandTable.PHOTO_QUALITY;
                } else if ("setPhotoColor".equals(commandName)) {
                    commandCode = MappedCommandTable.PHOTO_COLOR;
                } else if ("setEV".equals(commandName)) {
                    commandCode = MappedCommandTable.EV;
                } else if ("setWhiteBalance".equals(commandName)) {
                    commandCode = MappedCommandTable.WHITE_BALANCE;
                } else if ("setSharpness".equals(commandName)) {
                    commandCode = MappedCommandTable.SHARPNESS;
                } else if ("setISO".equals(commandName)) {
                    commandCode = MappedCommandTable.ISO;
                } else if ("setTVFormat".equals(commandName)) {
                    commandCode = MappedCommandTable.TV_FORMAT;
                } else if ("setDeviceLanguage".equals(commandName)) {
                    commandCode = MappedCommandTable.DEVICE_LANGUAGE;
                } else if ("setScreenOffDelay".equals(commandName)) {
                    commandCode = MappedCommandTable.SCREEN_OFF_DELAY;
                } else if ("setParkingGuardParam".equals(commandName)) {
                    commandCode = MappedCommandTable.PARKING_GUARD;
                } else if ("setGSensorSensitivity".equals(commandName)) {
                    commandCode = MappedCommandTable.GSENSOR_SENSITIVITY;
                } else if ("setVolume".equals(commandName)) {
                    commandCode = MappedCommandTable.VOLUME;
                } else if ("setScreenBrightness".equals(commandName)) {
                    commandCode = MappedCommandTable.SCREEN_BRIGHTNESS;
                } else if ("setKeyTone".equals(commandName)) {
                    commandCode = MappedCommandTable.KEY_TONE;
                } else if ("setBootSound".equals(commandName)) {
                    commandCode = MappedCommandTable.BOOT_SOUND;
                } else if ("setUSBMode".equals(commandName)) {
                    commandCode = MappedCommandTable.USB_MODE;
                } else if ("setPowerOff".equals(commandName)) {
                    commandCode = MappedCommandTable.POWER_OFF;
                }

                // Names without a mapping skip the state update but still complete downstream
                // below.
                if (commandCode != -1) {
                    Command command = commands
                            .get(String.valueOf(commandCode));
                    if (command != null && command.getOptions() != null
                            && !command.getOptions().isEmpty()) {
                        // Query active index
                        List<Option> options = command.getOptions();
                        int selectIndex = -1;
                        for (int index = 0; index < options.size(); index++) {
                            // As in applyCommandState, arguments[0] is compared with each option
                            // param, and the first match wins.
                            if (options.get(index)
                                    .getParam().equals(arguments[0])) {
                                selectIndex = index;
                                break;
                            }
                        }

                        if (-1 != selectIndex) {
                            command.setActive(selectIndex);
                        }
                        // The post happens only between initProtocol and disconnect, because
                        // commandState is null at other times.
                        if (commandState != null) {
                            try {
                                commandState.postValue((Command) command.clone());
                            } catch (Exception e) {
                                Logger.t(Tag.BASE)
                                        .e(e, "Dispatch command state catch an exception: "
                                                + e);
                            }
                        }
                    }
                }
            }

            if (downstream == null) {
                return;
            }

            // A caller that disposed early receives a CANCEL UnifiedLinkException instead of
            // onComplete, even though the state update above already ran. In this branch only the
            // reference is dropped; the wrapper itself is not disposed.
            if (downstream.isDisposed()) {
                downstream.onError(new UnifiedLinkException(Code.Net.CANCEL));
                downstream = null;
            } else {
                // Completes downstream first, then disposes the wrapper and drops the reference.
                downstream.onComplete();
                dispose();
                downstream = null;
            }
        }
    }

    /**
     * Hisnet 连接流程：先设置参数，再校验设备返回值
     */
    private Observable<Boolean> connectHisnet(Context context, String sessionId,
            String token) {
        // Two requests run in sequence. The first response is checked in requestHisnetSession,
        // which then issues the second request with sessionId. verifyHisnetStatus checks that
        // second response and switches the protocol.
        return http
                .get(RouterUrls.buildSetValIpUrl("1", token))
                .toObservable()
                .flatMap((Response response)
                        -> requestHisnetSession(sessionId, response))
                .onTerminateDetach()
                .map((Response response)
                        -> verifyHisnetStatus(sessionId, context, response));
    }

    private ObservableSource<Response> requestHisnetSession(String sessionId,
            Response response) throws Exception {
        // The first response is parsed and checked only; its value is not used further.
        HiStatus state = HiResponseParser.parseStatus(
                readBody(response));
        ResponseChecker.requireResponse(state);

        // sessionId is appended to the query string as is.
        return http
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1214.cgi?-val="
                        + sessionId)
                .toObservable();
    }

    private Boolean verifyHisnetStatus(String sessionId, Context context,
            Response response) throws Exception {
        HiStatus status = HiResponseParser.parseStatus(
                readBody(response));
        ResponseChecker.requireResponse(status);

        // A passing check selects HISTNET and emits true. A failing check throws
        // UnifiedLinkException(410), which reaches the observer's onError.
        if (CryptUtil.check(sessionId, status.getValue())) {
            // 内部切换协议回调
            initProtocol(context, ProtocolType.HISTNET);
            return true;
        } else {
            throw new UnifiedLinkException(410);
        }
    }

    /**
     * 内置 token 校验流程
     */
    private Observable<Boolean> requestNovatekToken(Context context, String token) {
        // Sends the token in the query string; verifyNovatekToken then checks the string the
        // device returns against it.
        return http.get("http://192.168.1.254/?custom=1&cmd=9999&str="
                + token)
                .toObservable()
                .onTerminateDetach()
                .map((Response response)
                        -> verifyNovatekToken(token, context, response));
    }

    private Boolean verifyNovatekToken(String token, Context context, Response response)
            throws Exception {
        NovaStatus status = NovaResponseParser.parseStatus(
                readBody(response));
        ResponseChecker.requireResponse(status);
        // Both the presence check and the status check run before the token comparison.
        ResponseChecker.checkStatus(status);

        // Same outcome rule as the Hisnet flow: a match selects NOVATEK, and a mismatch throws
        // code 410.
        if (CryptUtil.check(token, status.getString())) {
            // 内部切换协议回调
            initProtocol(context, ProtocolType.NOVATEK);
            return true;
        } else {
            throw new UnifiedLinkException(410);
        }
    }

    /**
     * 校验 Novatek 状态并初始化协议
     */
    private Boolean connectNovatek(Context context, Response response)
            throws Exception {
        // No token exchange here: a response that passes both checks is enough to select NOVATEK.
        NovaStatus state = NovaResponseParser.parseStatus(
                readBody(response));
        ResponseChecker.requireResponse(state);
        ResponseChecker.checkStatus(state);

        // Inside connect's chain this runs on the io thread, before true reaches the observer on
        // the main thread.
        initProtocol(context, ProtocolType.NOVATEK);
        return true;
    }

    private static String readBody(Response response) throws IOException {
        // Trims surrounding whitespace before parsing, and logs the body under the PROTOCOL tag.
        String body = response.string().trim();
        Logger.t(Tag.PROTOCOL).i(body);
        return body;
    }

    /**
     * Same pipeline as connect, but token and page come from the caller instead of being
     * generated.
     */
    private void retryConnect(Context context, String token, String page,
            DisposableObserver<Boolean> observer) {
        http
                .get("http://192.168.1.254/?custom=1&cmd=3016")
                .toObservable()
                .onTerminateDetach()
                .map((Response response) -> connectNovatek(context, response))
                .onErrorResumeNext((Throwable t)
                        -> retryConnectAfterError(context, token, page, t))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The Novatek error is discarded; the observer sees only the result of the Hisnet attempt.
     */
    private ObservableSource<Boolean> retryConnectAfterError(Context context, String token,
            String page, Throwable t) throws Exception {
        // Novatek 失败后改走 Hisnet 流程
        return connectHisnet(context, token, page);
    }

    /**
     * 初始化协议代理并绑定通知服务
     */
    private void initProtocol(Context context, ProtocolType type) {
        // Set before the proxy exists, so protocolType already reports the type while the proxy is
        // being built.
        currentProtocol = type;

        IProtocol innerProtocol = null;
        switch (type) {
            case NOVATEK:
                innerProtocol = new NovatekCamera();
                break;
            case HISTNET:
                innerProtocol = new HisnetCamera();
                break;
            // Every ProtocolType constant is handled by the cases above.
            default:
        }

        // 创建代理对象
        ProtocolInvocationHandler handler = new ProtocolInvocationHandler(
                innerProtocol);
        // The proxy implements only IProtocol and uses the implementation's class loader. Every
        // later call, including setupNetClient below, goes through ProtocolInvocationHandler.
        protocol = (IProtocol) Proxy.newProxyInstance(innerProtocol
                .getClass().getClassLoader(), new Class[] {IProtocol.class}, handler);

        // 应用所有的网络设置
        protocol.setupNetClient(http);

        // 制定通知服务管理
        Intent notification = new Intent(context,
                DeviceNotificationService.class);
        // Enums are Serializable, so the type travels as a serializable extra under
        // "protocol_type".
        notification.putExtra("protocol_type", type);
        // Binding through the application context lets the service outlive the calling component.
        // BIND_AUTO_CREATE creates the service if it is not already running. The boolean result
        // feeds the unbind check in disconnect.
        bound = context.getApplicationContext().bindService(notification,
                serviceConnection, Context.BIND_AUTO_CREATE);

        // A new LiveData on each successful connect, so observers from an earlier connection must
        // register again.
        commandState = new MutableLiveData<>();
    }
}
