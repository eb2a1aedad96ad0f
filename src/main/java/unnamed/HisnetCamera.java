/*
 * Translates the CameraApi operations into HTTP GET requests against the camera's hisnet CGI
 * endpoints and turns each reply into the value the caller's observer expects. Most methods follow
 * one pipeline: call the base method, send a GET through the inherited httpClient, parse the body
 * with HiResponseParser, pass the parsed object to ResponseChecker.requireResponse, and map it to
 * a Boolean, Integer, String or entity. The request runs on the io scheduler and its result is
 * delivered on the Android main thread. Disposing a pending request makes the doOnDispose hook
 * call the observer's onError with UnifiedLinkException(101). Some device values are remapped on
 * the way in or out, and loadCommands and getFileListByDir chain two requests so that the second
 * depends on the first reply.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.base.net.Response;
import com.pelveren.android.corebase.unifiedlink.R;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.CommandState;
import com.pelveren.android.corebase.unifiedlink.entity.FileInfo;
import com.pelveren.android.corebase.unifiedlink.entity.Option;
import com.pelveren.android.corebase.unifiedlink.entity.hisnet.HiDirs;
import com.pelveren.android.corebase.unifiedlink.entity.hisnet.HiSDCard;
import com.pelveren.android.corebase.unifiedlink.entity.hisnet.HiStatus;
import com.pelveren.android.corebase.unifiedlink.entity.hisnet.HiVersion;
import com.pelveren.android.corebase.unifiedlink.entity.hisnet.HiWifiInfo;
import com.pelveren.android.corebase.unifiedlink.entity.hisnet.HiWorkState;
import com.pelveren.android.corebase.unifiedlink.exception.UnifiedLinkException;
import com.pelveren.android.corebase.unifiedlink.util.Tag;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Camera implementation that talks to the camera's hisnet CGI interface.
 *
 * @see CameraApi
 */
public final class HisnetCamera extends CameraApi {

    /**
     * Init the connection.
     *
     * @param cameraIp camera ip
     */
    @Override
    public final void initConnection(String cameraIp, final DisposableObserver observer) {
        // Only the base-class connection logic runs; no hisnet request is sent here, so any change
        // to how the camera is first reached belongs in CameraApi.
        super.initConnection(cameraIp, observer);
    }

    /**
     * Reconnect camera wifi.
     *
     * @param camSsid current connected camera wifi ssid
     */
    @Override
    public final void reconnectWiFi(String camSsid, final DisposableObserver observer) {
        // Delegates entirely to CameraApi; this camera needs no extra request to rejoin its access
        // point.
        super.reconnectWiFi(camSsid, observer);
    }

    /**
     * Load all the available commands of the camera together with their active options.
     *
     * @see Command
     */
    @Override
    public final void loadCommands(final Context context, final DisposableObserver<Map<String, Command>> observer) {
        // The base call runs before anything else, and then the two-step pipeline below builds the
        // command map that is handed to the observer.
        super.loadCommands(context, observer);

        // Map owned by this one call and shared by the two stages below. The first stage fills it
        // from the menu list, and the second stage prunes it, sets active options and adds the
        // synthetic entry. Each call gets a fresh map, so concurrent loads do not interfere.
        final Map<String, Command> loadCommands = new HashMap<>();

        // Step one asks for the type=98 menu list. The type=99 request is only built inside
        // flatMap, so it is sent only after this reply has parsed and passed the check.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1101.cgi?-act=get&&-mode=0&-type=98")
                .toObservable()
                .onTerminateDetach()
                .flatMap(new Function<Response, ObservableSource<Response>>() {
                    @Override
                    public ObservableSource<Response> apply(Response resp) throws Exception {
                        // Parses the whole menu as command key to Command. A parse failure or
                        // rejected result throws here, and the type=99 request is then never sent,
                        // because the exception goes straight to the observer's onError.
                        Map<String, Command> commands = HiResponseParser.parseMenuList(getResponseBody(resp));
                        ResponseChecker.requireResponse(commands);
                        // Copies the entries into the captured map instead of passing them
                        // downstream, because the second stage needs them next to the status list.
                        loadCommands.putAll(commands);
                        // Returning the second request's observable keeps the calls strictly
                        // ordered, since flatMap subscribes to it only once this first reply has
                        // been handled.
                        return httpClient.get("http://192.168.0.1/cgi-bin/hisnet/cmd:1101.cgi?-act=get&&-mode=0&-type=99").toObservable();
                    }
                })
                .onTerminateDetach()
                .map(new Function<Response, Map<String, Command>>() {
                    @Override
                    public Map<String, Command> apply(Response resp) throws Exception {
                        // Each HiStatus pairs a command code with the device's current value for
                        // it. These values pick the active option of the matching Command below.
                        List<HiStatus> statusList = HiResponseParser.parseMenuStates(getResponseBody(resp));
                        ResponseChecker.requireResponse(statusList);

                        // Commands without a reported status are dropped
                        List<String> deleteList = new ArrayList<>();
                        // Keys to drop are collected first and removed after the loop. Removing
                        // them while iterating entrySet would throw
                        // ConcurrentModificationException.
                        for (Map.Entry<String, Command> entry : loadCommands.entrySet()) {
                            boolean exist = false;
                            Command mItem = entry.getValue();
                            String cmdKey = entry.getKey();
                            // After the search loop this holds the matching status only when exist
                            // is true. Otherwise it holds the last list element and is not read.
                            HiStatus mItemState = null;

                            // Linear search by command code; if the status list has duplicates for
                            // one code, the first one wins because of the break.
                            for (int i = 0; i < statusList.size(); i++) {
                                mItemState = statusList.get(i);
                                if (mItemState.getCmd().equals(mItem.getCmd())) {
                                    exist = true;
                                    break;
                                }
                            }

                            if (exist) {
                                // Compares each option's value, as a string, with the reported
                                // status. Example: options with values 0, 1, 2 and status "2" give
                                // setActive(2). A status that matches no option leaves the active
                                // index as the parser set it.
                                for (int j = 0; j < mItem.getOptions().size(); j++) {
                                    if (String.valueOf(mItem.getOptions().get(j).getValue()).equals(mItemState.getStatus())) {
                                        // Goes back through the map instead of using mItem. Both
                                        // refer to the same Command, so the change is visible in
                                        // the returned map either way.
                                        loadCommands.get(cmdKey).setActive(j);
                                        break;
                                    }
                                }
                            } else {
                                // A command the device reports no status for cannot show an active
                                // option, so it is removed from the result.
                                deleteList.add(cmdKey);
                            }
                        }

                        // Runs after the entry-set loop has finished, so the removals are safe.
                        for (int i = 0; i < deleteList.size(); i++) {
                            loadCommands.remove(deleteList.get(i));
                        }

                        // Builds two fixed options, values "0" and "1", with labels from the
                        // manual and auto time-sync string resources. No device reply is needed
                        // for them.
                        List<Option> options = new ArrayList<>();
                        options.add(new Option(0, "", "0", context.getString(R.string.unifiedlink_command_option_time_sync_manual)));
                        options.add(new Option(1, "", "1", context.getString(R.string.unifiedlink_command_option_time_sync_auto)));
                        // Added after pruning, so this entry always survives even though no
                        // type=99 status exists for it. Its command code "1202" is the same number
                        // as the cmd:1202 endpoint that setDateAndTime calls.
                        loadCommands.put(
                                "4011",
                                new Command("1202", "4011", options));

                        // Localizes the whole map, including the synthetic entry, before it is
                        // returned on the main thread.
                        OptionDisplayLocalizer.localizeOptions(context, loadCommands);
                        return loadCommands;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    // Runs when the subscription is disposed before it finishes. The observer then
                    // gets a UnifiedLinkException(101) through onError, and the same hook closes
                    // every request pipeline in this class.
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Get the work mode of camera. The device's values 0 and 1 are swapped.
     */
    @Override
    public final void getWorkMode(final DisposableObserver<Integer> observer) {
        super.getWorkMode(observer);

        // Reads the work mode through cmd:1004. The single status reply is converted to the
        // caller's numbering in the map stage.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1004.cgi")
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Integer>() {
                    @Override
                    public Integer apply(Response resp) throws Exception {
                        // A non-numeric status makes parseInt below throw NumberFormatException,
                        // which reaches the observer as onError.
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        int mode;
                        // Device 0 becomes 1 and device 1 becomes 0, while 2 passes through.
                        // Example: the camera reports "0", so the observer receives 1.
                        switch (Integer.parseInt(status.getStatus())) {
                            case 0:
                                mode = 1;
                                break;
                            case 1:
                                mode = 0;
                                break;
                            case 2:
                                mode = 2;
                                break;
                            default:
                                // Any other device value is reported as -1, not as an error, so
                                // callers must treat -1 as an unknown mode.
                                mode = -1;
                        }
                        return mode;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set the work mode of camera. The device's values 0 and 1 are swapped.
     */
    @Override
    public final void setWorkMode(final String mode, final DisposableObserver<Boolean> observer) {
        super.setWorkMode(mode, observer);

        int workMode;
        // The mapping is its own inverse, so the caller's value goes through the same swap before
        // sending. Example: mode "1" is sent as -val=0. A non-numeric mode throws
        // NumberFormatException here, on the calling thread and before any Rx pipeline exists.
        switch (Integer.parseInt(mode)) {
            case 0:
                workMode = 1;
                break;
            case 1:
                workMode = 0;
                break;
            case 2:
                workMode = 2;
                break;
            default:
                workMode = -1;
                break;
        }

        // Values outside 0–2 send nothing. The observer gets an IllegalArgumentException, or the
        // error is only logged when there is no observer.
        if (workMode < 0) {
            if (observer != null) {
                observer.onError(new IllegalArgumentException("Invalid option for command 'setWorkMode'"));
            } else {
                Logger.t(Tag.PROTOCOL).e("Invalid option[" + mode + "] for command 'setWorkMode'");
            }
            return;
        }

        // cmd:1003 sets the mode using the already swapped workMode.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1003.cgi?-act=set&&-val=" + workMode)
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        // True only when the device answers status "0"; any other status comes
                        // back as false, not as an error.
                        return "0".equals(status.getStatus());
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Get the video recording state of camera(start to record or stop)
     */
    @Override
    public final void getRecordingState(final DisposableObserver<Boolean> observer) {
        super.getRecordingState(observer);

        // cmd:1002 returns a work-state record. Only its recording field is read here.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1002.cgi")
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiWorkState workState = HiResponseParser.parseWorkState(getResponseBody(resp));
                        ResponseChecker.requireResponse(workState);

                        // Only "1" counts as recording; any other value, null included, gives
                        // false.
                        return "1".equals(workState.getRecording());
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set the video recording state of camera(start to record or stop).
     * The device expects the inverted value.
     */
    @Override
    public final void setRecordingState(final String state, final DisposableObserver<Boolean> observer) {
        super.setRecordingState(state, observer);

        String stateValue;
        // The caller's "1" is sent as "0" and "0" as "1", which matches the inverted value the
        // class comment describes.
        if ("1".equals(state)) {
            stateValue = "0";
        } else if ("0".equals(state)) {
            stateValue = "1";
        } else {
            // Any other input ends the call here without a request and without any event to the
            // observer.
            return;
        }

        // The URL comes from RouterUrls.buildCommand1005Url, which takePic also uses with the
        // value "2".
        httpClient
                .get(RouterUrls.buildCommand1005Url(stateValue))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        // Success is status "0", as in setWorkMode.
                        return "0".equals(status.getStatus());
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Get the video recording time once the video is recording.
     */
    @Override
    public final void getRecordingTime(final DisposableObserver<Integer> observer) {
        super.getRecordingTime(observer);

        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1215.cgi")
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Integer>() {
                    @Override
                    public Integer apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        // The elapsed time is the status record's value field. A non-numeric value
                        // throws NumberFormatException and reaches the observer as onError.
                        return Integer.valueOf(status.getValue());
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Get the remaining time of normal recording video
     */
    @Override
    public final void getRecordableTimeRemaining(final DisposableObserver<Integer> observer) {
        // Delegates to CameraApi only; no hisnet request is issued for remaining time.
        super.getRecordableTimeRemaining(observer);
    }

    /**
     * Return the live stream URIs. The first uri is for the primary stream
     * and the second one for the sub stream.
     */
    @Override
    public final void getLiveStreamUrl(final DisposableObserver<Map<Integer, String>> observer) {
        super.getLiveStreamUrl(observer);

        // Nothing is sent to the camera. The map is built and delivered synchronously on the
        // calling thread, not on the main-thread scheduler the other methods use.
        if (observer != null) {
            Map<Integer, String> map = new HashMap<>(2);
            map.put(0, "rtsp://192.168.0.1:554/livestream/1");
            map.put(1, "rtsp://192.168.0.1:554/livestream/1");
            // Exactly one map is emitted, keyed 0 and 1, and then the observer is completed. With
            // a null observer the method does nothing.
            observer.onNext(map);
            observer.onComplete();
        }
    }

    /**
     * Set the live stream state.
     */
    @Override
    public final void setLiveStreamState(final String state, final DisposableObserver observer) {
        // Base implementation only; this class sends no request to change the live stream state.
        super.setLiveStreamState(state, observer);
    }

    /**
     * Take a picture.
     */
    @Override
    public final void takePic(final DisposableObserver<Boolean> observer) {
        super.takePic(observer);

        // Sends the cmd:1005 URL built with the value "2". setRecordingState builds the same URL
        // with "0" or "1".
        httpClient
                .get(RouterUrls.buildCommand1005Url("2"))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        // True only for status "0", so a reply the camera rejects gives false
                        // instead of an error.
                        return "0".equals(status.getStatus());
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * The method is only used for taking picture during recording
     */
    @Override
    public final void takePicDuringRecording(final String fileName, final DisposableObserver<Boolean> observer) {
        super.takePicDuringRecording(fileName, observer);

        // Sends the same request as takePic; fileName is passed only to the base call.
        httpClient
                .get(RouterUrls.buildCommand1005Url("2"))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        // Unlike takePic, any reply that parses and passes the check gives true,
                        // whatever status the device reports.
                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Get the video resolution menu
     */
    @Override
    public final void getRecordingResolution(final DisposableObserver<Command> observer) {
        super.getRecordingResolution(observer);

        // Reads the type=10 menu entry through the cmd:1101 get query. setRecordingResolution
        // writes the same type through cmd:1100.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1101.cgi?-act=get&&-mode=0&-type=10")
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Command>() {
                    @Override
                    public Command apply(Response resp) throws Exception {
                        // parseResolutionMenu turns the reply into one Command with its options.
                        // getPhotoResolution reuses it for type=44.
                        Command resolutionCommand = HiResponseParser.parseResolutionMenu(getResponseBody(resp));
                        ResponseChecker.requireResponse(resolutionCommand);

                        return resolutionCommand;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set the video resolution
     */
    @Override
    public final void setRecordingResolution(final String value, final DisposableObserver<Boolean> observer) {
        super.setRecordingResolution(value, observer);

        // The caller's value goes as-is into -val of the type=10 set query in mode 0.
        // String.valueOf turns a null value into the text "null".
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=10&-val=" + String.valueOf(value))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        // True whenever the reply parses and passes the check, whatever status it
                        // carries. To confirm the new value, read it back, for example with
                        // getRecordingResolution.
                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set the loop recording parameter
     */
    @Override
    public final void setLoopRecordingParam(final String value, final DisposableObserver<Boolean> observer) {
        super.setLoopRecordingParam(value, observer);

        // Writes type=26 in mode 0 with the raw value; the Boolean result follows the same rule as
        // the other cmd:1100 setters.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=26&-val=" + String.valueOf(value))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set auto recording
     */
    @Override
    public final void setAutoRecordingState(final String state, final DisposableObserver<Boolean> observer) {
        // Base implementation only; no hisnet request is sent.
        super.setAutoRecordingState(state, observer);
    }

    /**
     * Set motion detection function
     */
    @Override
    public final void setMotionDetectionState(final String state, final DisposableObserver<Boolean> observer) {
        // Delegates to CameraApi; this camera issues no request for it.
        super.setMotionDetectionState(state, observer);
    }

    /**
     * Set recording audio
     */
    @Override
    public final void setRecordingAudio(final String state, final DisposableObserver<Boolean> observer) {
        super.setRecordingAudio(state, observer);

        // Writes type=42 in mode 0. The state string is not validated here, so the camera decides
        // which values it accepts.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=42&-val=" + String.valueOf(state))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set date watermark
     */
    @Override
    public final void setDateWaterMarkState(final String state, final DisposableObserver<Boolean> observer) {
        super.setDateWaterMarkState(state, observer);

        // Writes type=17 in mode 0; the observer sees true for any reply that parses, whatever
        // status it reports.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=17&-val=" + String.valueOf(state))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set PIP state.
     */
    @Override
    public final void setPIPState(final String state, final DisposableObserver<Boolean> observer) {
        // Base implementation only; nothing is sent to the camera.
        super.setPIPState(state, observer);
    }

    /**
     * Set timelapse recording parameters
     */
    @Override
    public final void setTimeLapseRecordingParam(final String value, final DisposableObserver<Boolean> observer) {
        super.setTimeLapseRecordingParam(value, observer);

        // Writes type=25 in mode 0 with the unchanged value string.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=25&-val=" + String.valueOf(value))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set parking lapse recording fps
     */
    @Override
    public final void setParkingTimeLapseRecordingFPS(String value, DisposableObserver<Boolean> observer) {
        // Delegates to CameraApi; no parking time-lapse request exists in this class.
        super.setParkingTimeLapseRecordingFPS(value, observer);
    }

    /**
     * Set parking lapse recording totalTime
     */
    @Override
    public final void setParkingTimeLapseRecordingDuration(String value, DisposableObserver<Boolean> observer) {
        // Delegates to CameraApi only.
        super.setParkingTimeLapseRecordingDuration(value, observer);
    }

    /**
     * Set WDRHDR state.
     */
    @Override
    public final void setWDRHDRState(final String state, final DisposableObserver<Boolean> observer) {
        super.setWDRHDRState(state, observer);

        // Writes type=21 in mode 0; errors come only from transport, parsing or the response
        // check.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=21&-val=" + String.valueOf(state))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set video codec type.
     */
    @Override
    public final void setVideoCodecType(final String type, final DisposableObserver<Boolean> observer) {
        super.setVideoCodecType(type, observer);

        // Writes type=11 in mode 0 with the caller's type string as -val.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=11&-val=" + String.valueOf(type))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set mirror recording state
     */
    @Override
    public final void setMirrorState(final String state, final DisposableObserver<Boolean> observer) {
        super.setMirrorState(state, observer);

        // Writes type=13 in mode 0; the reply is only checked, not compared with the requested
        // state.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=13&-val=" + String.valueOf(state))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set flip recording state
     */
    @Override
    public final void setFlipState(final String state, final DisposableObserver<Boolean> observer) {
        super.setFlipState(state, observer);

        // Writes type=12 in mode 0, the type next to mirror's 13.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=12&-val=" + String.valueOf(state))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set LDC recording state
     */
    @Override
    public final void setLDCState(final String state, final DisposableObserver<Boolean> observer) {
        super.setLDCState(state, observer);

        // Writes type=14 in mode 0 using the caller's state string.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=14&-val=" + String.valueOf(state))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set light frequency (flicker)
     */
    @Override
    public final void setLightFrequency(final String value, final DisposableObserver<Boolean> observer) {
        super.setLightFrequency(value, observer);

        // Writes type=30 in mode 0; the result is true for any reply that parses and passes the
        // check.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=30&-val=" + String.valueOf(value))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Get the photo resolution menu
     */
    @Override
    public final void getPhotoResolution(final DisposableObserver<Command> observer) {
        super.getPhotoResolution(observer);

        // Reads type=44 through the cmd:1101 get query in mode 0 and parses it the same way as the
        // recording resolution menu.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1101.cgi?-act=get&&-mode=0&-type=44")
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Command>() {
                    @Override
                    public Command apply(Response resp) throws Exception {
                        Command resolutionCommand = HiResponseParser.parseResolutionMenu(getResponseBody(resp));
                        ResponseChecker.requireResponse(resolutionCommand);

                        return resolutionCommand;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set photo resolution
     */
    @Override
    public final void setPhotoResolution(final String value, final DisposableObserver<Boolean> observer) {
        super.setPhotoResolution(value, observer);

        // Unlike the video settings, this set query uses -mode=1 with type=44.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=1&-type=44&-val=" + String.valueOf(value))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set timed photo
     */
    @Override
    public final void setTimedPhoto(final String value, final DisposableObserver<Boolean> observer) {
        super.setTimedPhoto(value, observer);

        // Also uses -mode=1, here with type=45, and the value is passed unchanged.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=1&-type=45&-val=" + String.valueOf(value))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set photo continuous shot
     */
    @Override
    public final void setContinueShot(final String value, final DisposableObserver<Boolean> observer) {
        // Delegates to CameraApi only; no continuous-shot request is sent.
        super.setContinueShot(value, observer);
    }

    /**
     * Set photo quality
     */
    @Override
    public final void setPhotoQuality(final String value, final DisposableObserver<Boolean> observer) {
        // Base implementation only.
        super.setPhotoQuality(value, observer);
    }

    /**
     * Set photo color
     */
    @Override
    public final void setPhotoColor(final String value, final DisposableObserver<Boolean> observer) {
        // Base implementation only; the camera gets no request.
        super.setPhotoColor(value, observer);
    }

    /**
     * Set ev
     */
    @Override
    public final void setEV(final String value, final DisposableObserver<Boolean> observer) {
        super.setEV(value, observer);

        // Writes type=43 in mode 0. Unlike the other photo settings before it, EV goes through
        // mode 0.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=43&-val=" + String.valueOf(value))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set white balance
     */
    @Override
    public final void setWhiteBalance(final String value, final DisposableObserver<Boolean> observer) {
        // Delegates to CameraApi; no white-balance request is sent.
        super.setWhiteBalance(value, observer);
    }

    /**
     * Set sharpness
     */
    @Override
    public final void setSharpness(final String value, final DisposableObserver<Boolean> observer) {
        // Base implementation only.
        super.setSharpness(value, observer);
    }

    /**
     * Sets ISO through the base implementation only; this class sends no request for it.
     */
    @Override
    public final void setISO(final String value, final DisposableObserver<Boolean> observer) {
        super.setISO(value, observer);
    }

    /**
     * Get wifi ssid
     */
    @Override
    public final void getWiFiSSID(final DisposableObserver<String> observer) {
        super.getWiFiSSID(observer);

        // Reads the Wi-Fi record through cmd:1206; getWiFiPassphrase sends the same request and
        // reads a different field.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1206.cgi?-act=get")
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, String>() {
                    @Override
                    public String apply(Response resp) throws Exception {
                        HiWifiInfo wiFi = HiResponseParser.parseWifiInfo(getResponseBody(resp));
                        ResponseChecker.requireResponse(wiFi);

                        // Returns the SSID exactly as parsed; the observer receives no other
                        // transformation or fallback.
                        return wiFi.getSsid();
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Get wifi password
     */
    @Override
    public final void getWiFiPassphrase(final DisposableObserver<String> observer) {
        super.getWiFiPassphrase(observer);

        // Repeats the cmd:1206 read used by getWiFiSSID, so asking for both costs two round trips.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1206.cgi?-act=get")
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, String>() {
                    @Override
                    public String apply(Response resp) throws Exception {
                        HiWifiInfo wiFi = HiResponseParser.parseWifiInfo(getResponseBody(resp));
                        ResponseChecker.requireResponse(wiFi);
                        // The parsed password field is returned as is, without any change.
                        return wiFi.getPassword();
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * set wifi ssid
     */
    @Override
    public final void setWiFiSSID(final String value, final DisposableObserver<Boolean> observer) {
        super.setWiFiSSID(value, observer);

        // Only the SSID slot carries the caller's value. The passphrase slot gets the literal text
        // "null" and the third argument is fixed at "6", the same as in setWiFiPassphrase.
        httpClient
                .get(RouterUrls.buildSetWifiUrl(value, "null", "6"))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * set wifi password
     */
    @Override
    public final void setWiFiPassphrase(final String value, final DisposableObserver<Boolean> observer) {
        super.setWiFiPassphrase(value, observer);

        // Mirror image of setWiFiSSID: the SSID slot gets the literal "null" and the new
        // passphrase goes in the second slot.
        httpClient
                .get(RouterUrls.buildSetWifiUrl("null", value, "6"))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * set TV format
     */
    @Override
    public final void setTVFormat(final String value, final DisposableObserver<Boolean> observer) {
        super.setTVFormat(value, observer);

        // Writes type=22 in mode 0; the reply is only checked, never compared with the value sent.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=22&-val=" + String.valueOf(value))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set language.
     */
    @Override
    public final void setDeviceLanguage(final String value, final DisposableObserver<Boolean> observer) {
        super.setDeviceLanguage(value, observer);

        // Writes type=23 in mode 0 with the caller's value string.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=23&-val=" + String.valueOf(value))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set screen off delay
     */
    @Override
    public final void setScreenOffDelay(final String value, final DisposableObserver<Boolean> observer) {
        super.setScreenOffDelay(value, observer);

        // Writes type=35 in mode 0; the value's units and range are left to the camera.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=35&-val=" + String.valueOf(value))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set parking guard param
     */
    @Override
    public final void setParkingGuardParam(final String value, final DisposableObserver<Boolean> observer) {
        super.setParkingGuardParam(value, observer);

        // Writes type=40 in mode 0, with the usual true-on-parse result.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=40&-val=" + String.valueOf(value))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set GSensor sensitivity
     */
    @Override
    public final void setGSensorSensitivity(final String value, final DisposableObserver<Boolean> observer) {
        super.setGSensorSensitivity(value, observer);

        // Writes type=38 in mode 0 using the raw value.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=38&-val=" + String.valueOf(value))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set volume
     */
    @Override
    public final void setVolume(final String value, final DisposableObserver<Boolean> observer) {
        super.setVolume(value, observer);

        // Writes type=33 in mode 0, next to the brightness type 34 below.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=33&-val=" + String.valueOf(value))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set screen brightness
     */
    @Override
    public final void setScreenBrightness(final String value, final DisposableObserver<Boolean> observer) {
        super.setScreenBrightness(value, observer);

        // Writes type=34 in mode 0 with the unchanged value.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=34&-val=" + String.valueOf(value))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set key tone state
     */
    @Override
    public final void setKeyTone(final String value, final DisposableObserver<Boolean> observer) {
        super.setKeyTone(value, observer);

        // Writes type=36 in mode 0; a rejected value only shows up if the parser or check throws.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=36&-val=" + String.valueOf(value))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set boot sound state
     */
    @Override
    public final void setBootSound(final String value, final DisposableObserver<Boolean> observer) {
        super.setBootSound(value, observer);

        // Writes type=37 in mode 0; the Boolean is true for any accepted reply.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=37&-val=" + String.valueOf(value))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set USB mode
     */
    @Override
    public final void setUSBMode(final String value, final DisposableObserver<Boolean> observer) {
        super.setUSBMode(value, observer);

        // Writes type=39 in mode 0 with the caller's value string.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1100.cgi?-act=set&&-mode=0&-type=39&-val=" + String.valueOf(value))
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Set device power off setting.
     */
    @Override
    public final void setPowerOff(final String value, final DisposableObserver<Boolean> observer) {
        // Base implementation only; no power-off request goes to the camera.
        super.setPowerOff(value, observer);
    }

    /**
     * Set device date and time
     */
    @Override
    public final void setDateAndTime(final Long value, final DisposableObserver<Boolean> observer) {
        super.setDateAndTime(value, observer);

        // The Long goes straight into -time by string concatenation, so a null value is sent as
        // the text "null". Format and zone are fixed at 0 and carry no caller input.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1202.cgi?-act=set&&-time=" + value + "&-format=0&-zone=0")
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);
                        // Success means only that the reply parsed and passed the check; the
                        // device time is not read back.
                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Get SD card state of camera.
     */
    @Override
    public final void getInternalSDCardState(final DisposableObserver<Integer> observer) {
        super.getInternalSDCardState(observer);

        // Reads the card record through cmd:1201; getSDCardFreeSpace uses the same request.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1201.cgi")
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Integer>() {
                    @Override
                    public Integer apply(Response resp) throws Exception {
                        HiSDCard sdCard = HiResponseParser.parseSdCard(getResponseBody(resp));
                        ResponseChecker.requireResponse(sdCard);

                        // Starts at 1, so device values not listed below (for example 0 or 2) are
                        // reported as 1.
                        int state = 1;
                        // Device 1 becomes 0, 3 stays 3, 4 becomes 5 and 5 becomes 8. Example: the
                        // camera reports "4" and the observer receives 5. A non-numeric card value
                        // throws NumberFormatException and reaches the observer as onError.
                        switch (Integer.parseInt(sdCard.getCard())) {
                            case 1:
                                state = 0;
                                break;
                            case 3:
                                state = 3;
                                break;
                            case 4:
                                state = 5;
                                break;
                            case 5:
                                state = 8;
                                break;
                            default:
                                break;
                        }

                        // The result is always one of 0, 1, 3, 5 or 8.
                        return state;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Get SD card free space of camera in bytes
     */
    @Override
    public final void getSDCardFreeSpace(final DisposableObserver<Long> observer) {
        super.getSDCardFreeSpace(observer);

        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1201.cgi")
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Long>() {
                    @Override
                    public Long apply(Response resp) throws Exception {
                        HiSDCard sdCard = HiResponseParser.parseSdCard(getResponseBody(resp));
                        ResponseChecker.requireResponse(sdCard);

                        // Free space is read only when the card field is "1", the same device
                        // value that getInternalSDCardState maps to 0.
                        if ("1".equals(sdCard.getCard())) {
                            long freeSpaceSize = Long.parseLong(sdCard.getFree()); // unit(MB)
                            // The camera reports megabytes. The multiplication starts from a long,
                            // so large cards do not overflow int: 2048 MB gives 2147483648 bytes.
                            return freeSpaceSize * 1024 * 1024; // unit byte
                        } else {
                            // For any other card value, and also when parseLong fails on the free
                            // field, the observer gets onError instead of a number.
                            throw new UnifiedLinkException(408);
                        }
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Format internal sd card
     */
    @Override
    public final void formatSDCard(final String storageType, final DisposableObserver<Boolean> observer) {
        super.formatSDCard(storageType, observer);

        // The request always asks for partition 1 through cmd:1204; no part of the URL depends on
        // the caller's input.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1204.cgi?-format&-partition=1")
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);
                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Reset all the parameter settings related to the camera
     */
    @Override
    public final void reset(final DisposableObserver<Boolean> observer) {
        super.reset(observer);

        // cmd:1203 takes no parameters; the Boolean is true for any reply that parses and passes
        // the check.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1203.cgi")
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Boolean>() {
                    @Override
                    public Boolean apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);
                        return true;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * 获取版本号
     */
    @Override
    public final void getVersion(final DisposableObserver<String> observer) {
        super.getVersion(observer);

        // Reads the firmware record through cmd:1200 and passes its version string on unchanged.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1200.cgi")
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, String>() {
                    @Override
                    public String apply(Response resp) throws Exception {
                        HiVersion version = HiResponseParser.parseVersion(getResponseBody(resp));
                        ResponseChecker.requireResponse(version);

                        return version.getVersion();
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * 获取电池状态
     */
    @Override
    public final void getBattery(final DisposableObserver<Integer> observer) {
        super.getBattery(observer);

        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1205.cgi")
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, Integer>() {
                    @Override
                    public Integer apply(Response resp) throws Exception {
                        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                        ResponseChecker.requireResponse(status);

                        int state;
                        // Values 0 through 5 pass through unchanged. A non-numeric value throws
                        // NumberFormatException and reaches the observer as onError.
                        switch (Integer.parseInt(status.getValue())) {
                            case 0:
                                state = 0;
                                break;
                            case 1:
                                state = 1;
                                break;
                            case 2:
                                state = 2;
                                break;
                            case 3:
                                state = 3;
                                break;
                            case 4:
                                state = 4;
                                break;
                            case 5:
                                state = 5;
                                break;
                            default:
                                // Every other integer, negative ones included, collapses to 6.
                                // Example: "7" or "-1" both give 6.
                                state = 6;
                                break;
                        }
                        return state;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Get the menu list
     */
    @Override
    public final void getMenuList(final DisposableObserver<List<Command>> observer) {
        super.getMenuList(observer);

        // Same type=98 query as the first step of loadCommands, but without state matching,
        // pruning, the synthetic entry or localization.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1101.cgi?-act=get&&-mode=0&-type=98")
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, List<Command>>() {
                    @Override
                    public List<Command> apply(Response resp) throws Exception {
                        Map<String, Command> commands = HiResponseParser.parseMenuList(getResponseBody(resp));
                        ResponseChecker.requireResponse(commands);

                        // Copies the map values into a list, so the order is whatever the parsed
                        // map iterates in and the command keys are lost.
                        return new ArrayList<>(commands.values());
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Get the active state of the menu items
     */
    @Override
    public final void getMenuActiveStatus(final DisposableObserver<List<CommandState>> observer) {
        super.getMenuActiveStatus(observer);

        // Same type=99 query as the second step of loadCommands, returned as raw states instead of
        // being applied to commands.
        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1101.cgi?-act=get&&-mode=0&-type=99")
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, List<CommandState>>() {
                    @Override
                    public List<CommandState> apply(Response resp) throws Exception {
                        List<HiStatus> statusList = HiResponseParser.parseMenuStates(getResponseBody(resp));
                        ResponseChecker.requireResponse(statusList);

                        List<CommandState> mItemStates = new ArrayList<>();
                        // Builds one CommandState per status in reply order, giving both the
                        // mapped code from CommandCodeMapper and the device's own code.
                        for (HiStatus mItemState : statusList) {
                            mItemStates.add(new CommandState(
                                    CommandCodeMapper.toMappedCode(mItemState.getCmd()),
                                    mItemState.getCmd(),
                                    mItemState.getStatus()
                            ));
                        }
                        return mItemStates;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Return thumbnail Uri of each file
     */
    @Override
    public final String getThumbnailUri(String fileName) {
        // Null or empty names give null without building a URI.
        if (TextUtils.isEmpty(fileName)) return null;

        // Swaps the extension after the last dot for .THM on the camera host. Example:
        // "DCIM/MOV001.MP4" gives ".../DCIM/MOV001.THM". The name must contain a dot, otherwise
        // substring gets an end index of -1 and throws.
        return "http://192.168.0.1/" + fileName.substring(0, fileName.lastIndexOf(".")) + ".THM";
    }


    /**
     * Get the list of the available directory stored in the camera
     */
    @Override
    public final void getDirList(final DisposableObserver<String[]> observer) {
        super.getDirList(observer);

        httpClient
                .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1207.cgi?-act=get")
                .toObservable()
                .onTerminateDetach()
                .map(new Function<Response, String[]>() {
                    @Override
                    public String[] apply(Response resp) throws Exception {
                        HiDirs hiCamDirs = HiResponseParser.parseDirs(getResponseBody(resp));
                        ResponseChecker.requireResponse(hiCamDirs);

                        // The array order is fixed as photo, video, emr, so callers read it by
                        // position, for instance when passing it to getFileListByDir.
                        return new String[]{hiCamDirs.getDir().getPhoto(), hiCamDirs.getDir().getVideo(), hiCamDirs.getDir().getEmr()};
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Get the file count of the directory
     */
    @Override
    public final void getFileCountByDir(String directory, final DisposableObserver<Integer> observer) {
        // Base implementation only; getFileListByDir does its own counting through cmd:1208.
        super.getFileCountByDir(directory, observer);

    }

    /**
     * Get all the files embedded in the directories. The file count is
     * fetched first, then the whole range of files is requested.
     *
     * @see FileInfo
     */
    @Override
    public final void getFileListByDir(final String[] dirs, final DisposableObserver<List<FileInfo>> observer) {
        super.getFileListByDir(dirs, observer);

        // concatMap handles one directory at a time, in array order. The observer gets one onNext
        // per directory, each with that directory's list, not one merged list. An empty array
        // completes at once without any request.
        Observable
                .fromArray(dirs)
                .onTerminateDetach()
                .concatMap(
                        new Function<String, ObservableSource<Response>>() {
                            @Override
                            public ObservableSource<Response> apply(final String dir) throws Exception {
                                // For each directory, the cmd:1208 request runs first to learn how
                                // many files it holds.
                                return httpClient
                                        .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1208.cgi?-act=get&&-dir=" + String.valueOf(dir))
                                        .toObservable()
                                        .flatMap(new Function<Response, ObservableSource<Response>>() {
                                            @Override
                                            public ObservableSource<Response> apply(Response resp) throws Exception {
                                                HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
                                                ResponseChecker.requireResponse(status);

                                                int startIndex = 0;
                                                // The range is inclusive. Example: a count of 25
                                                // asks for indices 0 to 24.
                                                int endIndex = Integer.parseInt(status.getValue()) - 1;
                                                // A count of 0 would give -1, so it is clamped to 0
                                                // and the request asks for the range 0–0.
                                                if (endIndex < 0) {
                                                    endIndex = 0;
                                                }

                                                // The list request is issued only after the count
                                                // reply has parsed, so each directory costs two
                                                // sequential round trips.
                                                return httpClient
                                                        .get("http://192.168.0.1/cgi-bin/hisnet/cmd:1209.cgi?-act=get&&-dir=" + dir + "&-start=" + startIndex + "&-end=" + String.valueOf(endIndex))
                                                        .toObservable();
                                            }
                                        });
                            }
                        })
                .onTerminateDetach()
                .map(new Function<Response, List<FileInfo>>() {
                    @Override
                    public List<FileInfo> apply(Response resp) throws Exception {
                        // Here the parsed list is returned without a ResponseChecker call. An
                        // error from any directory ends the whole stream, and later directories
                        // are not fetched.
                        return HiResponseParser.parseFileList(getResponseBody(resp));
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new UnifiedLinkException(101));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Get small thumbnail file of the target file
     *
     * @param uri       Thumbnail uri
     * @param cachePath Bitmap cached path
     */
    @Override
    public final void getThumbnail(String uri, String cachePath, final DisposableObserver<Bitmap> observer) {
        // Delegates to CameraApi; thumbnails are fetched by the base class, using a URI such as
        // the one getThumbnailUri builds.
        super.getThumbnail(uri, cachePath, observer);
    }

    /**
     * Get origin image
     *
     * @param uri       Origin file uri
     * @param cachePath Saved file path
     */
    @Override
    public final void getImage(final String uri, String cachePath, final DisposableObserver<Bitmap> observer) {
        // Base implementation only; no hisnet-specific download logic.
        super.getImage(uri, cachePath, observer);
    }

    /**
     * Get origin file
     *
     * @param uri       Origin file uri
     * @param cachePath Saved file path
     */
    @Override
    public final void getFileInfo(final String uri, String cachePath, final DisposableObserver<File> observer) {
        // Base implementation only.
        super.getFileInfo(uri, cachePath, observer);
    }


    /**
     * Deletes the named files one by one and emits one Boolean per file. A failure stops the
     * deletes that follow, because concatMap passes the first error to onError.
     */
    @Override
    public final void deleteFile(String[] fileNameArray, final DisposableObserver<Boolean> observer) {
        super.deleteFile(fileNameArray, observer);

        // A null or empty array skips the network entirely and goes to the error branch below.
        if (fileNameArray != null && fileNameArray.length != 0) {
            Observable
                    .fromArray(fileNameArray)
                    .onTerminateDetach()
                    .concatMap(new Function<String, ObservableSource<Response>>() {
                        @Override
                        public ObservableSource<Response> apply(String uri) throws Exception {
                            // Each name goes through RouterUrls.buildCommand1212Url. The list
                            // overload uses the same URL builder.
                            return deleteArrayFileRequest(uri);
                        }
                    })
                    .onTerminateDetach()
                    .map(new Function<Response, Boolean>() {
                        @Override
                        public Boolean apply(Response resp) throws Exception {
                            // Gives true for every reply that parses and passes the check, so a
                            // file is never reported as false; failure arrives only as onError.
                            return parseDeleteArrayResult(resp);
                        }
                    })
                    .onTerminateDetach()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnDispose(() -> {
                        if (observer != null) {
                            observer.onError(new UnifiedLinkException(101));
                        }
                    })
                    .subscribe(observer);
        } else {
            // Without an observer the problem is only logged; Arrays.toString writes "null" for a
            // null array.
            if (observer != null) {
                observer.onError(new IllegalArgumentException("Invalid option for command 'deleteFile'"));
            } else {
                Logger.t(Tag.PROTOCOL).e("Invalid option[" + Arrays.toString(fileNameArray) + "] for command 'deleteFile'");
            }
        }
    }

    /**
     * Builds the cmd:1212 delete request for one file; the request is sent only when concatMap
     * subscribes to the result.
     */
    private ObservableSource<Response> deleteArrayFileRequest(String uri) throws Exception {
        return httpClient
                .get(RouterUrls.buildCommand1212Url(uri))
                .toObservable();
    }

    /**
     * Parses the delete reply and checks it; reaching the return statement means success.
     */
    private Boolean parseDeleteArrayResult(final Response resp) throws Exception {
        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
        ResponseChecker.requireResponse(status);

        return true;
    }

    /**
     * Delete multiple file
     *
     * @param fileNameList Origin file names
     */
    @Override
    public final void deleteFile(List<String> fileNameList, final DisposableObserver<Boolean> observer) {
        // List form of the delete operation, with the same sequential order, per-file Boolean and
        // stop-on-first-error behaviour as the array form.
        super.deleteFile(fileNameList, observer);

        // Null or empty lists send nothing and take the error branch.
        if (fileNameList != null && !fileNameList.isEmpty()) {
            Observable
                    .fromIterable(fileNameList)
                    .onTerminateDetach()
                    .concatMap(new Function<String, ObservableSource<Response>>() {
                        @Override
                        public ObservableSource<Response> apply(String uri) throws Exception {
                            return deleteFileRequest(uri);
                        }
                    })
                    .onTerminateDetach()
                    .map(new Function<Response, Boolean>() {
                        @Override
                        public Boolean apply(Response resp) throws Exception {
                            return parseDeleteListResult(resp);
                        }
                    })
                    .onTerminateDetach()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnDispose(() -> {
                        if (observer != null) {
                            observer.onError(new UnifiedLinkException(101));
                        }
                    })
                    .subscribe(observer);
        } else {
            if (observer != null) {
                observer.onError(new IllegalArgumentException("Invalid option for command 'deleteFile'"));
            } else {
                // Unlike the array overload, this log call uses Logger.e without the protocol tag.
                Logger.e("Invalid option[" + fileNameList + "] for command 'deleteFile'");
            }
        }
    }

    /**
     * Builds the same cmd:1212 request as deleteArrayFileRequest.
     */
    private ObservableSource<Response> deleteFileRequest(String uri) throws Exception {
        return httpClient
                .get(RouterUrls.buildCommand1212Url(uri))
                .toObservable();
    }

    /**
     * Same reply handling as parseDeleteArrayResult: any reply that passes the check counts as a
     * successful delete.
     */
    private Boolean parseDeleteListResult(Response resp) throws Exception {
        HiStatus status = HiResponseParser.parseStatus(getResponseBody(resp));
        ResponseChecker.requireResponse(status);

        return true;
    }

    /**
     * Deletes nothing through hisnet; only the CameraApi implementation runs.
     */
    @Override
    public final void deleteAllFile(final DisposableObserver<Boolean> observer) {
        super.deleteAllFile(observer);
    }
}
