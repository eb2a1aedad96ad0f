/*
 * Controls a networked camera through plain HTTP GET requests to one fixed host, mapping each
 * CameraApi operation onto a query string with a numeric cmd code and, for setters, a par or str
 * value taken from the caller. Most networked methods share one shape: the request runs on the
 * RxJava IO scheduler, NovaResponseParser turns the body into a typed result, ResponseChecker vets
 * it, a map converts it to the observer's type, and delivery happens on the Android main thread.
 * Multi-step operations chain requests with flatMap or concatMap, so any failed step ends the
 * stream with onError before later requests are built. The class has no fields; httpClient and
 * getResponseBody are inherited, and any shared state lives in locals captured by one call's
 * lambdas.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.base.net.Response;
import com.pelveren.android.corebase.unifiedlink.R;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.CommandState;
import com.pelveren.android.corebase.unifiedlink.entity.FileInfo;
import com.pelveren.android.corebase.unifiedlink.entity.Option;
import com.pelveren.android.corebase.unifiedlink.entity.novatek.NovaCapture;
import com.pelveren.android.corebase.unifiedlink.entity.novatek.NovaStatus;
import com.pelveren.android.corebase.unifiedlink.entity.novatek.NovaWifiInfo;
import com.pelveren.android.corebase.unifiedlink.exception.UnifiedLinkException;
import com.pelveren.android.corebase.unifiedlink.util.Tag;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Both the class and every override are final, so the request sequences here are fixed for this
 * camera. Overrides whose body is only the super call leave that operation entirely to CameraApi;
 * the others call super first and then build their own request chain. Each chain registers a
 * dedicated static cancel helper through doOnDispose, and all those helpers report the same error
 * code to the observer.
 */
public final class NovatekCamera extends CameraApi {

    /**
     * Only delegates to CameraApi; this camera sends no extra request while setting up the
     * connection.
     */
    @Override
    public final void initConnection(String networkPrefix, DisposableObserver observer) {
        super.initConnection(networkPrefix, observer);
    }

    /**
     * Only delegates to CameraApi; reconnecting adds no camera-specific request here.
     */
    @Override
    public final void reconnectWiFi(String networkPrefix, DisposableObserver observer) {
        super.reconnectWiFi(networkPrefix, observer);
    }

    /**
     * Builds the complete settings menu from three requests that run strictly in sequence, then
     * emits a single map keyed by mapped command code. The first response supplies the menu
     * definitions, the second supplies the current value of each setting and decides which option
     * is active, and the third adds the recording-resolution command, whose active option comes
     * from a raw status saved in the second stage. Since every stage is a flatMap or map on the
     * previous response, each one can rely on what the earlier stage wrote into the captured maps.
     */
    @Override
    public final void loadCommands(Context context, DisposableObserver<Map<String, Command>> observer) {
        super.loadCommands(context, observer);
        // Menu definitions from the first response, keyed by mapped code. Only the second stage
        // reads this map, and it is cleared at the end of that stage once the selected commands
        // have been copied into menus.
        final Map<String, Command> commands = new HashMap<>();
        // The map the observer finally receives. It only gains commands that the state list names
        // and that have options, plus the time-sync entry and the resolution entry added by this
        // method; definitions the device lists without a state never appear.
        final Map<String, Command> menus = new HashMap<>();
        // Raw status text for codes that have no menu definition. The second stage stores only the
        // key 1000 here, so the third stage finds a value only when the resolution command's
        // mapped code is 1000.
        final Map<String, String> statuses = new HashMap<>();

        // The query, including the str value, is sent exactly as written. If the parsed map fails
        // requireResponse, the thrown exception ends the chain before the state request is ever
        // made.
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3031&str=11223344")
                .toObservable()
                .onTerminateDetach()
                .flatMap(response -> {
                    Map<String, Command> commandMap = NovaResponseParser.parseMenuList(getResponseBody(response));
                    ResponseChecker.requireResponse(commandMap);
                    commands.putAll(commandMap);
                    // The state request is built only after the definitions are stored, so the
                    // loop below always sees the full commands map.
                    return httpClient.get("http://192.168.1.254/?custom=1&cmd=3014").toObservable();
                })
                .onTerminateDetach()
                .flatMap(response -> {
                    List<NovaStatus> statusList = NovaResponseParser.parseMenuStates(getResponseBody(response));
                    ResponseChecker.requireResponse(statusList);
                    for (NovaStatus menuStatus : statusList) {
                        // State codes are translated with mapCodeString before lookup, so the keys
                        // compared here and the keys stored in menus use the same mapped form as
                        // the parsed definitions.
                        String mappedCmd = NovaCommandCodeMapper.mapCodeString(menuStatus.getCmd());
                        // A code that has a definition never reaches the 1000 check in the else
                        // branch, so its raw status is not stored in statuses.
                        if (commands.containsKey(mappedCmd)) {
                            Command command = commands.get(mappedCmd);
                            // A command whose options list is null is skipped and is left out of
                            // menus, even though the device reported a state for it.
                            if (command != null && command.getOptions() != null) {
                                for (int i = 0; i < command.getOptions().size(); i++) {
                                    // Options are matched on their numeric index rendered as text,
                                    // while setActive takes the list position. For example, if the
                                    // option at position 3 has index 5 and the device reports "5",
                                    // setActive(3) is called. The loop stops at the first match;
                                    // with no match the command keeps the active value the parser
                                    // gave it.
                                    if (String.valueOf(command.getOptions().get(i).getIndex()).equals(menuStatus.getStatus())) {
                                        command.setActive(i);
                                        break;
                                    }
                                }
                                // Runs whether or not an option matched. If two states map to the
                                // same code, the same Command object is updated twice and the last
                                // matching status decides its active option.
                                menus.put(mappedCmd, command);
                            }
                        } else if ("1000".equals(mappedCmd)) {
                            // Saved as raw text because the resolution stage compares it with
                            // option params, not with option indexes.
                            statuses.put(mappedCmd, menuStatus.getStatus());
                        }
                    }

                    // The time-sync menu is built locally rather than read from the device: two
                    // options with localized labels, one built with 0 and "0" and the other with 1
                    // and "1".
                    Option manualOption = new Option(0, "", "0", context.getString(R.string.unifiedlink_command_option_time_sync_manual));
                    Option autoOption = new Option(1, "", "1", context.getString(R.string.unifiedlink_command_option_time_sync_auto));
                    List<Option> options = new ArrayList<>();
                    options.add(manualOption);
                    options.add(autoOption);
                    // put under key 4011 replaces any entry the state loop may already have stored
                    // there, so this local version always wins.
                    menus.put("4011", new Command("3005", "4011", options));

                    // Once menus holds the selected commands, the parsed definitions are no longer
                    // read, so they are dropped before the resolution request goes out.
                    commands.clear();
                    return httpClient.get("http://192.168.1.254/?custom=1&cmd=3030").toObservable();
                })
                .onTerminateDetach()
                .map(response -> {
                    // The resolution command comes from its own request, is checked separately,
                    // and is stored under whatever mapped code the parser assigns it.
                    Command resolutionCommand = NovaResponseParser.parseMovieResolution(getResponseBody(response));
                    ResponseChecker.requireResponse(resolutionCommand);
                    // Choosing the active option: position 0 when statuses has no entry for this
                    // code or the entry is empty; otherwise the first option whose param equals
                    // the stored text. For example, a stored status "2" with option params "0",
                    // "1", "2" gives setActive(2). If nothing matches, the parser's active value
                    // stays.
                    if (!statuses.containsKey(resolutionCommand.getMappedCmd())) {
                        resolutionCommand.setActive(0);
                    } else {
                        String modeParam = statuses.get(resolutionCommand.getMappedCmd());
                        if (!TextUtils.isEmpty(modeParam)) {
                            for (int i = 0; i < resolutionCommand.getOptions().size(); i++) {
                                if (modeParam.equals(resolutionCommand.getOptions().get(i).getParam())) {
                                    resolutionCommand.setActive(i);
                                    break;
                                }
                            }
                        } else {
                            resolutionCommand.setActive(0);
                        }
                    }

                    // statuses has no readers after this point, so it is emptied before the map is
                    // emitted.
                    statuses.clear();
                    // Overwrites any entry the state loop stored under the same mapped code, so
                    // the resolution command always reflects this third response.
                    menus.put(resolutionCommand.getMappedCmd(), resolutionCommand);
                    // Option labels in every collected command are localized in place just before
                    // the map is handed to the observer on the main thread.
                    OptionDisplayLocalizer.localizeOptions(context, menus);
                    return menus;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelLoadCommands(observer))
                .subscribe(observer);
    }

    /**
     * Registered with doOnDispose, so it runs when the subscription is disposed and reports
     * UnifiedLinkException(101) to the same observer; a null observer means nothing happens. Every
     * cancel helper in this class has exactly this body and differs only in the chain that
     * registers it.
     */
    private static void cancelLoadCommands(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Translates the device's raw mode number into the app's three values: 3 becomes 2, 4 becomes
     * 0, and any other number, including 0, 1 and 2, becomes 1. The status has to pass both checks
     * first, and a value that is not numeric throws NumberFormatException inside map, which
     * reaches the observer through onError.
     */
    @Override
    public final void getWorkMode(DisposableObserver<Integer> observer) {
        super.getWorkMode(observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3037")
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus novaStatus = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(novaStatus);
                    ResponseChecker.checkStatus(novaStatus);
                    int rawMode = Integer.parseInt(novaStatus.getValue());
                    switch (rawMode) {
                        case 3:
                            return 2;
                        case 4:
                            return 0;
                        default:
                            return 1;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelGetWorkMode(observer))
                .subscribe(observer);
    }

    /**
     * Cancellation for the work-mode read; on disposal it reports error code 101 through onError
     * when an observer exists.
     */
    private static void cancelGetWorkMode(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Checks the requested mode before making any request; only 0, 1 and 2 are accepted. The
     * switch copies accepted numbers unchanged, so targetMode only marks validity and the request
     * carries the caller's original string. Because Integer.parseInt runs outside the Rx chain, a
     * non-numeric mode throws NumberFormatException straight to the caller rather than to the
     * observer.
     */
    @Override
    public final void setWorkMode(String mode, DisposableObserver<Boolean> observer) {
        super.setWorkMode(mode, observer);
        int targetMode;
        switch (Integer.parseInt(mode)) {
            case 2:
                targetMode = 2;
                break;
            case 0:
                targetMode = 0;
                break;
            case 1:
                targetMode = 1;
                break;
            default:
                targetMode = -1;
                break;
        }
        // A rejected mode stops here without a request. The observer gets
        // IllegalArgumentException, or, when there is no observer, the value is only logged under
        // the protocol tag.
        if (targetMode < 0) {
            if (observer != null) {
                observer.onError(new IllegalArgumentException("Invalid option for command 'setWorkMode'"));
            } else {
                Logger.t(Tag.PROTOCOL).e("Invalid option[" + mode + "] for command 'setWorkMode'");
            }
            return;
        }
        // NovaRouterUrls.urlCmd3001 builds the URL from the mode text. Success means the parsed
        // status passed requireResponse and checkStatus, after which a single true is emitted.
        httpClient.get(NovaRouterUrls.urlCmd3001(mode))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus novaStatus = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(novaStatus);
                    ResponseChecker.checkStatus(novaStatus);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetWorkMode(observer))
                .subscribe(observer);
    }

    private static void cancelSetWorkMode(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Reads the same menu-state list that loadCommands uses and looks for the entry whose raw cmd
     * is "2016". The result is true only if that entry's status is exactly "1". If there is no
     * such entry, the loop ends with isActive still false, so a missing entry gives the same
     * result as any status other than "1".
     */
    @Override
    public final void getRecordingState(DisposableObserver<Boolean> observer) {
        super.getRecordingState(observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3014")
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    List<NovaStatus> statusList = NovaResponseParser.parseMenuStates(getResponseBody(response));
                    ResponseChecker.requireResponse(statusList);
                    boolean isActive = false;
                    for (NovaStatus status : statusList) {
                        // The comparison uses the raw cmd text from the device, not the
                        // mapCodeString translation that loadCommands relies on.
                        if (!"2016".equals(status.getCmd())) {
                            continue;
                        }
                        isActive = "1".equals(status.getStatus());
                        break;
                    }
                    return isActive;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelGetRecordingState(observer))
                .subscribe(observer);
    }

    /**
     * Cancellation for the recording-state read, reporting error code 101 on disposal.
     */
    private static void cancelGetRecordingState(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Sends state unchanged as par. String.valueOf turns a null state into the four-letter text
     * null instead of failing. The observer receives true only after the parsed status passes both
     * checks.
     */
    @Override
    public final void setRecordingState(String state, DisposableObserver<Boolean> observer) {
        super.setRecordingState(state, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=2001&par=".concat(String.valueOf(state)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus novaStatus = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(novaStatus);
                    ResponseChecker.checkStatus(novaStatus);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetRecordingState(observer))
                .subscribe(observer);
    }

    private static void cancelSetRecordingState(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Emits the device value parsed as an int. Only requireResponse guards the result here; there
     * is no checkStatus step, and a value that is not numeric surfaces as NumberFormatException
     * through onError.
     */
    @Override
    public final void getRecordingTime(DisposableObserver<Integer> observer) {
        super.getRecordingTime(observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=2016")
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus novaStatus = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(novaStatus);
                    return Integer.parseInt(novaStatus.getValue());
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelGetRecordingTime(observer))
                .subscribe(observer);
    }

    private static void cancelGetRecordingTime(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Like the recording-time read: one request, requireResponse on the parsed status, then its
     * value parsed as an int and emitted with no unit conversion or range check.
     */
    @Override
    public final void getRecordableTimeRemaining(DisposableObserver<Integer> observer) {
        super.getRecordableTimeRemaining(observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=2009")
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus novaStatus = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(novaStatus);
                    return Integer.parseInt(novaStatus.getValue());
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelGetRecordableTime(observer))
                .subscribe(observer);
    }

    private static void cancelGetRecordableTime(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Passes the parsed stream map straight through with no ResponseChecker step, so whatever
     * parseLiveStreams returns, including an empty map, is emitted unchanged. If the parser
     * returned null, RxJava's map would send a NullPointerException to onError.
     */
    @Override
    public final void getLiveStreamUrl(DisposableObserver<Map<Integer, String>> observer) {
        super.getLiveStreamUrl(observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=2019")
                .toObservable()
                .onTerminateDetach()
                .map(response -> NovaResponseParser.parseLiveStreams(getResponseBody(response)))
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelGetLiveStreamUrl(observer))
                .subscribe(observer);
    }

    private static void cancelGetLiveStreamUrl(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Only delegates to CameraApi; no camera request is sent here.
     */
    @Override
    public final void setLiveStreamState(String state, DisposableObserver observer) {
        super.setLiveStreamState(state, observer);
    }

    /**
     * The capture response is parsed into its own NovaCapture type but is vetted through the same
     * two checks as a plain status. A single true follows once both pass.
     */
    @Override
    public final void takePic(DisposableObserver<Boolean> observer) {
        super.takePic(observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=1001")
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaCapture capture = NovaResponseParser.parseCapture(getResponseBody(response));
                    ResponseChecker.requireResponse(capture);
                    ResponseChecker.checkStatus(capture);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelTakePic(observer))
                .subscribe(observer);
    }

    private static void cancelTakePic(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Sends one fixed request with no par and emits true once the parsed status passes
     * requireResponse and checkStatus.
     */
    @Override
    public final void takePicDuringRecording(String value, DisposableObserver<Boolean> observer) {
        super.takePicDuringRecording(value, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=2017")
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelTakePicDuringRecording(observer))
                .subscribe(observer);
    }

    private static void cancelTakePicDuringRecording(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Emits the parsed resolution Command without checking it and without choosing its active
     * option. loadCommands is the path that sets the active position from the device's stored
     * status.
     */
    @Override
    public final void getRecordingResolution(DisposableObserver<Command> observer) {
        super.getRecordingResolution(observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3030")
                .toObservable()
                .onTerminateDetach()
                .map(response -> NovaResponseParser.parseMovieResolution(getResponseBody(response)))
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelGetRecordingResolution(observer))
                .subscribe(observer);
    }

    private static void cancelGetRecordingResolution(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Three requests in a fixed order: urlCmd2015 with "0", then the resolution change with par
     * set to resolution, then urlCmd2015 with "1". Each response is parsed and checked before the
     * next URL is requested, so a failed check ends the chain at that step. If the middle request
     * fails, the closing "1" request is not sent.
     */
    @Override
    public final void setRecordingResolution(String resolution, DisposableObserver<Boolean> observer) {
        super.setRecordingResolution(resolution, observer);
        httpClient.get(NovaRouterUrls.urlCmd2015("0"))
                .toObservable()
                .flatMap(response -> {
                    // The first response is only vetted; the Observable returned here replaces it,
                    // so the value that finally reaches the observer depends only on the last
                    // response.
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return httpClient.get("http://192.168.1.254/?custom=1&cmd=2002&par=".concat(String.valueOf(resolution))).toObservable();
                })
                .onTerminateDetach()
                .flatMap(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return httpClient.get(NovaRouterUrls.urlCmd2015("1")).toObservable();
                })
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetRecordingResolution(observer))
                .subscribe(observer);
    }

    /**
     * Cancellation for the three-step resolution change, reporting error code 101 on disposal.
     */
    private static void cancelSetRecordingResolution(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Uses the same three-step sequence as setRecordingResolution: urlCmd2015 "0", the loop
     * parameter sent as par, then urlCmd2015 "1". Every step must pass both checks before the next
     * request is built.
     */
    @Override
    public final void setLoopRecordingParam(String param, DisposableObserver<Boolean> observer) {
        super.setLoopRecordingParam(param, observer);
        httpClient.get(NovaRouterUrls.urlCmd2015("0"))
                .toObservable()
                .flatMap(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return httpClient.get("http://192.168.1.254/?custom=1&cmd=2003&par=".concat(String.valueOf(param))).toObservable();
                })
                .onTerminateDetach()
                .flatMap(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return httpClient.get(NovaRouterUrls.urlCmd2015("1")).toObservable();
                })
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetLoopRecordingParam(observer))
                .subscribe(observer);
    }

    /**
     * Cancellation for the loop-recording change, reporting error code 101 on disposal.
     */
    private static void cancelSetLoopRecordingParam(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Only delegates to CameraApi; this camera sends nothing for the auto-recording setting here.
     */
    @Override
    public final void setAutoRecordingState(String state, DisposableObserver<Boolean> observer) {
        super.setAutoRecordingState(state, observer);
    }

    /**
     * The single-request setter pattern that most setters below follow: the value goes in as par
     * unchanged through String.valueOf, the body is parsed as a NovaStatus, requireResponse and
     * checkStatus must both pass, and the observer then receives one true on the main thread. Any
     * exception from parsing or checking becomes onError.
     */
    @Override
    public final void setMotionDetectionState(String state, DisposableObserver<Boolean> observer) {
        super.setMotionDetectionState(state, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=2006&par=".concat(String.valueOf(state)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetMotionDetection(observer))
                .subscribe(observer);
    }

    private static void cancelSetMotionDetection(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Single-request setter sending state as par; emits true after both status checks pass.
     */
    @Override
    public final void setRecordingAudio(String state, DisposableObserver<Boolean> observer) {
        super.setRecordingAudio(state, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=2007&par=".concat(String.valueOf(state)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetRecordingAudio(observer))
                .subscribe(observer);
    }

    private static void cancelSetRecordingAudio(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Follows the urlCmd2015 "0", change, urlCmd2015 "1" sequence, with state as the middle
     * request's par. As in the other three-step setters, a failed check at any step stops the
     * requests that follow it.
     */
    @Override
    public final void setDateWaterMarkState(String state, DisposableObserver<Boolean> observer) {
        super.setDateWaterMarkState(state, observer);
        httpClient.get(NovaRouterUrls.urlCmd2015("0"))
                .toObservable()
                .flatMap(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return httpClient.get("http://192.168.1.254/?custom=1&cmd=2008&par=".concat(String.valueOf(state))).toObservable();
                })
                .onTerminateDetach()
                .flatMap(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return httpClient.get(NovaRouterUrls.urlCmd2015("1")).toObservable();
                })
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetDateWaterMark(observer))
                .subscribe(observer);
    }

    private static void cancelSetDateWaterMark(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Single-request setter; the state text becomes par, and true is emitted after the parsed
     * status passes both checks.
     */
    @Override
    public final void setPIPState(String state, DisposableObserver<Boolean> observer) {
        super.setPIPState(state, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3028&par=".concat(String.valueOf(state)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetPIPState(observer))
                .subscribe(observer);
    }

    private static void cancelSetPIPState(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Sends param unchanged as par in one request, without the urlCmd2015 steps the resolution
     * setter uses, and emits true once the status checks pass.
     */
    @Override
    public final void setTimeLapseRecordingParam(String param, DisposableObserver<Boolean> observer) {
        super.setTimeLapseRecordingParam(param, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=2101&par=".concat(String.valueOf(param)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetTimeLapseParam(observer))
                .subscribe(observer);
    }

    private static void cancelSetTimeLapseParam(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Single-request setter carrying the fps text as par; nothing here checks that it is numeric
     * or in range before it is sent.
     */
    @Override
    public final void setParkingTimeLapseRecordingFPS(String fps, DisposableObserver<Boolean> observer) {
        super.setParkingTimeLapseRecordingFPS(fps, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=9967&par=".concat(String.valueOf(fps)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetParkingTimeLapseFps(observer))
                .subscribe(observer);
    }

    private static void cancelSetParkingTimeLapseFps(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Single-request setter carrying the duration text as par; it emits true after both checks
     * pass and otherwise fails through onError.
     */
    @Override
    public final void setParkingTimeLapseRecordingDuration(String duration, DisposableObserver<Boolean> observer) {
        super.setParkingTimeLapseRecordingDuration(duration, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=9968&par=".concat(String.valueOf(duration)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetParkingTimeLapseDuration(observer))
                .subscribe(observer);
    }

    private static void cancelSetParkingTimeLapseDuration(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Uses the same three ordered requests as the resolution setter, with state as par in the
     * middle step; each step's status must pass both checks before the next request goes out.
     */
    @Override
    public final void setWDRHDRState(String state, DisposableObserver<Boolean> observer) {
        super.setWDRHDRState(state, observer);
        httpClient.get(NovaRouterUrls.urlCmd2015("0"))
                .toObservable()
                .flatMap(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return httpClient.get("http://192.168.1.254/?custom=1&cmd=2004&par=".concat(String.valueOf(state))).toObservable();
                })
                .onTerminateDetach()
                .flatMap(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return httpClient.get(NovaRouterUrls.urlCmd2015("1")).toObservable();
                })
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetWdrHdr(observer))
                .subscribe(observer);
    }

    private static void cancelSetWdrHdr(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Single-request setter sending state as par and emitting true after both checks.
     */
    @Override
    public final void setBootSound(String state, DisposableObserver<Boolean> observer) {
        super.setBootSound(state, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=9955&par=".concat(String.valueOf(state)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetBootSound(observer))
                .subscribe(observer);
    }

    private static void cancelSetBootSound(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Single-request setter sending the codec type text unchanged as par.
     */
    @Override
    public final void setVideoCodecType(String type, DisposableObserver<Boolean> observer) {
        super.setVideoCodecType(type, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=9963&par=".concat(String.valueOf(type)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetVideoCodec(observer))
                .subscribe(observer);
    }

    private static void cancelSetVideoCodec(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Only delegates to CameraApi; no mirror request is sent here.
     */
    @Override
    public final void setMirrorState(String state, DisposableObserver<Boolean> observer) {
        super.setMirrorState(state, observer);
    }

    /**
     * Single-request setter sending state as par, using the same parse-and-check steps as the
     * other setters.
     */
    @Override
    public final void setFlipState(String state, DisposableObserver<Boolean> observer) {
        super.setFlipState(state, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=9984&par=".concat(String.valueOf(state)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetFlip(observer))
                .subscribe(observer);
    }

    private static void cancelSetFlip(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Only delegates to CameraApi without making a request.
     */
    @Override
    public final void setLDCState(String state, DisposableObserver<Boolean> observer) {
        super.setLDCState(state, observer);
    }

    /**
     * Only delegates to CameraApi; no request is built for this setting.
     */
    @Override
    public final void setLightFrequency(String frequency, DisposableObserver<Boolean> observer) {
        super.setLightFrequency(frequency, observer);
    }

    /**
     * Only delegates to CameraApi; unlike getRecordingResolution, no request is made to read a
     * resolution.
     */
    @Override
    public final void getPhotoResolution(DisposableObserver<Command> observer) {
        super.getPhotoResolution(observer);
    }

    /**
     * Single-request setter sending resolution as par in one request, without the urlCmd2015 steps
     * that setRecordingResolution adds.
     */
    @Override
    public final void setPhotoResolution(String resolution, DisposableObserver<Boolean> observer) {
        super.setPhotoResolution(resolution, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=1002&par=".concat(String.valueOf(resolution)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetPhotoResolution(observer))
                .subscribe(observer);
    }

    private static void cancelSetPhotoResolution(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Single-request setter with option as par; emits true once both checks pass.
     */
    @Override
    public final void setTimedPhoto(String option, DisposableObserver<Boolean> observer) {
        super.setTimedPhoto(option, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=9989&par=".concat(String.valueOf(option)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetTimedPhoto(observer))
                .subscribe(observer);
    }

    private static void cancelSetTimedPhoto(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Single-request setter with option as par, following the same parse, check and emit steps.
     */
    @Override
    public final void setContinueShot(String option, DisposableObserver<Boolean> observer) {
        super.setContinueShot(option, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=9988&par=".concat(String.valueOf(option)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetContinueShot(observer))
                .subscribe(observer);
    }

    private static void cancelSetContinueShot(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Single-request setter sending value as par and emitting true after the checks.
     */
    @Override
    public final void setPhotoQuality(String value, DisposableObserver<Boolean> observer) {
        super.setPhotoQuality(value, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=9987&par=".concat(String.valueOf(value)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetPhotoQuality(observer))
                .subscribe(observer);
    }

    private static void cancelSetPhotoQuality(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Single-request setter sending value as par; any exception from the parse or checks reaches
     * onError.
     */
    @Override
    public final void setPhotoColor(String value, DisposableObserver<Boolean> observer) {
        super.setPhotoColor(value, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=9986&par=".concat(String.valueOf(value)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetPhotoColor(observer))
                .subscribe(observer);
    }

    private static void cancelSetPhotoColor(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Single-request setter sending option as par and emitting true after both checks.
     */
    @Override
    public final void setEV(String option, DisposableObserver<Boolean> observer) {
        super.setEV(option, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=2005&par=".concat(String.valueOf(option)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetEV(observer))
                .subscribe(observer);
    }

    private static void cancelSetEV(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Single-request setter sending value as par in one request.
     */
    @Override
    public final void setWhiteBalance(String value, DisposableObserver<Boolean> observer) {
        super.setWhiteBalance(value, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=9991&par=".concat(String.valueOf(value)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetWhiteBalance(observer))
                .subscribe(observer);
    }

    private static void cancelSetWhiteBalance(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Single-request setter with value as par and the usual status checks.
     */
    @Override
    public final void setSharpness(String value, DisposableObserver<Boolean> observer) {
        super.setSharpness(value, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=9985&par=".concat(String.valueOf(value)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetSharpness(observer))
                .subscribe(observer);
    }

    private static void cancelSetSharpness(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Single-request setter with value as par; the observer sees exactly one true, or an error.
     */
    @Override
    public final void setISO(String value, DisposableObserver<Boolean> observer) {
        super.setISO(value, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=9990&par=".concat(String.valueOf(value)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetISO(observer))
                .subscribe(observer);
    }

    private static void cancelSetISO(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Only delegates to CameraApi; the SSID is not read from the device here.
     */
    @Override
    public final void getWiFiSSID(DisposableObserver<String> observer) {
        super.getWiFiSSID(observer);
    }

    /**
     * Emits the passphrase field of the parsed wifi info after requireResponse, with no
     * checkStatus step. If that field were null, RxJava's map would report a NullPointerException
     * through onError.
     */
    @Override
    public final void getWiFiPassphrase(DisposableObserver<String> observer) {
        super.getWiFiPassphrase(observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3029")
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaWifiInfo wifiInfo = NovaResponseParser.parseWifiInfo(getResponseBody(response));
                    ResponseChecker.requireResponse(wifiInfo);
                    return wifiInfo.getPassphrase();
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelGetWifiPassphrase(observer))
                .subscribe(observer);
    }

    private static void cancelGetWifiPassphrase(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Rejects a null or empty SSID before any request, in the same way setWorkMode rejects a bad
     * mode. An accepted SSID is URI-encoded into the str value, so "My Cam" is sent as My%20Cam.
     * Two requests follow in order: the SSID change, then urlCmd3018 with "0", whose status
     * decides the result.
     */
    @Override
    public final void setWiFiSSID(String ssid, DisposableObserver<Boolean> observer) {
        super.setWiFiSSID(ssid, observer);
        if (TextUtils.isEmpty(ssid)) {
            if (observer != null) {
                observer.onError(new IllegalArgumentException("Invalid option for command 'setWifiSSID'"));
            } else {
                Logger.t(Tag.PROTOCOL).e("Invalid option[" + ssid + "] for command 'setWifiSSID'");
            }
            return;
        }
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3003&str=".concat(Uri.encode(ssid)))
                .toObservable()
                .flatMap(response -> {
                    // The first response is never parsed; the chain only requires its body to be
                    // non-empty, and an empty body raises UnifiedLinkException(201) so the second
                    // request is never sent.
                    if (TextUtils.isEmpty(getResponseBody(response))) {
                        throw new UnifiedLinkException(201);
                    }
                    return httpClient.get(NovaRouterUrls.urlCmd3018("0")).toObservable();
                })
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetWifiSsid(observer))
                .subscribe(observer);
    }

    private static void cancelSetWifiSsid(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Same two-step flow as setWiFiSSID: an empty passphrase is rejected up front, the passphrase
     * is URI-encoded into str, the first response only needs a non-empty body, and urlCmd3018 "0"
     * gives the status that must pass both checks.
     */
    @Override
    public final void setWiFiPassphrase(String passphrase, DisposableObserver<Boolean> observer) {
        super.setWiFiPassphrase(passphrase, observer);
        if (TextUtils.isEmpty(passphrase)) {
            if (observer != null) {
                observer.onError(new IllegalArgumentException("Invalid option for command 'setWiFiPassphrase'"));
            } else {
                Logger.t(Tag.PROTOCOL).e("Invalid option[" + passphrase + "] for command 'setWiFiPassphrase'");
            }
            return;
        }
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3004&str=".concat(Uri.encode(passphrase)))
                .toObservable()
                .flatMap(response -> {
                    // An empty body here raises UnifiedLinkException(201) and ends the chain
                    // before urlCmd3018 is requested.
                    if (TextUtils.isEmpty(getResponseBody(response))) {
                        throw new UnifiedLinkException(201);
                    }
                    return httpClient.get(NovaRouterUrls.urlCmd3018("0")).toObservable();
                })
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetWifiPassphrase(observer))
                .subscribe(observer);
    }

    private static void cancelSetWifiPassphrase(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Single-request setter sending the format text as par.
     */
    @Override
    public final void setTVFormat(String format, DisposableObserver<Boolean> observer) {
        super.setTVFormat(format, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3009&par=".concat(String.valueOf(format)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetTvFormat(observer))
                .subscribe(observer);
    }

    private static void cancelSetTvFormat(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Single-request setter sending the language text as par; emits true after both checks.
     */
    @Override
    public final void setDeviceLanguage(String language, DisposableObserver<Boolean> observer) {
        super.setDeviceLanguage(language, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3008&par=".concat(String.valueOf(language)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetDeviceLanguage(observer))
                .subscribe(observer);
    }

    private static void cancelSetDeviceLanguage(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Only delegates to CameraApi; no request is made here.
     */
    @Override
    public final void setScreenOffDelay(String value, DisposableObserver<Boolean> observer) {
        super.setScreenOffDelay(value, observer);
    }

    /**
     * Single-request setter sending param as par, with the usual parse and status checks.
     */
    @Override
    public final void setParkingGuardParam(String param, DisposableObserver<Boolean> observer) {
        super.setParkingGuardParam(param, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3101&par=".concat(String.valueOf(param)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetParkingGuard(observer))
                .subscribe(observer);
    }

    private static void cancelSetParkingGuard(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Single-request setter sending value as par; no range check happens before sending.
     */
    @Override
    public final void setGSensorSensitivity(String value, DisposableObserver<Boolean> observer) {
        super.setGSensorSensitivity(value, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=2011&par=".concat(String.valueOf(value)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetGSensor(observer))
                .subscribe(observer);
    }

    private static void cancelSetGSensor(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Only delegates to CameraApi without a request.
     */
    @Override
    public final void setVolume(String value, DisposableObserver<Boolean> observer) {
        super.setVolume(value, observer);
    }

    /**
     * Only delegates to CameraApi; brightness is not sent to the device here.
     */
    @Override
    public final void setScreenBrightness(String value, DisposableObserver<Boolean> observer) {
        super.setScreenBrightness(value, observer);
    }

    /**
     * Only delegates to CameraApi without building a request.
     */
    @Override
    public final void setKeyTone(String option, DisposableObserver<Boolean> observer) {
        super.setKeyTone(option, observer);
    }

    /**
     * Only delegates to CameraApi; no request is sent.
     */
    @Override
    public final void setUSBMode(String mode, DisposableObserver<Boolean> observer) {
        super.setUSBMode(mode, observer);
    }

    /**
     * Single-request setter sending option as par; emits true once the status passes both checks.
     */
    @Override
    public final void setPowerOff(String option, DisposableObserver<Boolean> observer) {
        super.setPowerOff(option, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3007&par=".concat(String.valueOf(option)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetPowerOff(observer))
                .subscribe(observer);
    }

    private static void cancelSetPowerOff(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Reads text in the 14-digit yyyyMMddHHmmss form and rewrites it as yyyy-MM-dd HH:mm:ss, using
     * fresh formatters on each call with the default locale and time zone. If the text cannot be
     * parsed, the stack trace is printed and the empty string is returned. SimpleDateFormat is
     * lenient by default, so out-of-range fields roll over instead of failing; a month field of 13
     * becomes January of the following year.
     */
    private static String formatDateTime(String date) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat ssf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result = "";
        try {
            result = ssf.format(Objects.requireNonNull(sf.parse(date)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sets the clock with two ordered requests: first the date part as str, then, only after the
     * date response passes both checks, the time part as str. A part that comes back empty is
     * replaced by null, which String.valueOf then sends as the text null.
     */
    @Override
    public final void setDateAndTime(Long dateMillis, DisposableObserver<Boolean> observer) {
        super.setDateAndTime(dateMillis, observer);
        // formatDateTime parses the Long's decimal text, so that text must read as yyyyMMddHHmmss
        // digits. The space in the reformatted result is what separates the date part from the
        // time part.
        String includeTime = formatDateTime(String.valueOf(dateMillis));
        String[] strings = includeTime.split(" ");
        String date = !TextUtils.isEmpty(strings[0]) ? strings[0] : null;
        String time = !TextUtils.isEmpty(strings[1]) ? strings[1] : null;
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3005&str=".concat(String.valueOf(date)))
                .toObservable()
                .flatMap(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return httpClient.get("http://192.168.1.254/?custom=1&cmd=3006&str=".concat(String.valueOf(time))).toObservable();
                })
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelSetDateAndTime(observer))
                .subscribe(observer);
    }

    private static void cancelSetDateAndTime(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Card-state read that requires both checks to pass before the value is parsed as an int.
     * getFileListByDir sends the same cmd and uses the same mapping to decide whether listing may
     * continue.
     */
    @Override
    public final void getInternalSDCardState(DisposableObserver<Integer> observer) {
        super.getInternalSDCardState(observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3024")
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    // The raw card state is translated by NovaCommandCodeMapper.mapValueCode before it
                    // reaches the observer.
                    return NovaCommandCodeMapper.mapValueCode(Integer.parseInt(status.getValue()));
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelGetInternalSdState(observer))
                .subscribe(observer);
    }

    private static void cancelGetInternalSdState(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Emits the status value as a Long with no unit conversion. A value that is not numeric makes
     * Long.valueOf throw NumberFormatException, which reaches onError.
     */
    @Override
    public final void getSDCardFreeSpace(DisposableObserver<Long> observer) {
        super.getSDCardFreeSpace(observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3017")
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return Long.valueOf(status.getValue());
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelGetSdFreeSpace(observer))
                .subscribe(observer);
    }

    private static void cancelGetSdFreeSpace(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Only "0" and "1" are accepted. Any other option, including null, returns before a request is
     * made and without calling the observer, so that observer receives neither a value nor an
     * error.
     */
    @Override
    public final void formatSDCard(String option, DisposableObserver<Boolean> observer) {
        super.formatSDCard(option, observer);
        if (!("0".equals(option) || "1".equals(option))) {
            return;
        }
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3010&par=".concat(String.valueOf(option)))
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelFormatSd(observer))
                .subscribe(observer);
    }

    private static void cancelFormatSd(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * One request with no parameter; emits true once the parsed status passes both checks.
     */
    @Override
    public final void reset(DisposableObserver<Boolean> observer) {
        super.reset(observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3011")
                .toObservable()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelReset(observer))
                .subscribe(observer);
    }

    private static void cancelReset(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Emits the status's string field after requireResponse alone; checkStatus is not applied to
     * this read.
     */
    @Override
    public final void getVersion(DisposableObserver<String> observer) {
        super.getVersion(observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3012")
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    return status.getString();
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelGetVersion(observer))
                .subscribe(observer);
    }

    private static void cancelGetVersion(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Raw levels 0 through 5 are passed through unchanged, and every other integer, negative or
     * above 5, is reported as 6. For example, a raw 3 gives 3 and a raw 9 gives 6. Non-numeric
     * text fails in Integer.parseInt and ends in onError.
     */
    @Override
    public final void getBattery(DisposableObserver<Integer> observer) {
        super.getBattery(observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3019")
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    int batteryValue = Integer.parseInt(status.getValue());
                    switch (batteryValue) {
                        case 0: {
                            return 0;
                        }
                        case 1: {
                            return 1;
                        }
                        case 2: {
                            return 2;
                        }
                        case 3: {
                            return 3;
                        }
                        case 4: {
                            return 4;
                        }
                        case 5: {
                            return 5;
                        }
                        default: {
                            return 6;
                        }
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelGetBattery(observer))
                .subscribe(observer);
    }

    private static void cancelGetBattery(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Sends only the first request of loadCommands and returns its definitions as a list, in the
     * value-iteration order of the map the parser returns. No active options are set and no labels
     * are localized here.
     */
    @Override
    public final void getMenuList(DisposableObserver<List<Command>> observer) {
        super.getMenuList(observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3031&str=11223344")
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    Map<String, Command> commandMap = NovaResponseParser.parseMenuList(getResponseBody(response));
                    ResponseChecker.requireResponse(commandMap);
                    return new ArrayList<>(commandMap.values());
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelGetMenuList(observer))
                .subscribe(observer);
    }

    private static void cancelGetMenuList(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Turns every entry of the menu-state list into a CommandState holding the mapped code, the
     * raw code and the raw status, in list order. Duplicates and codes without a mapping are kept
     * as they are, with no filtering.
     */
    @Override
    public final void getMenuActiveStatus(DisposableObserver<List<CommandState>> observer) {
        super.getMenuActiveStatus(observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3014")
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    List<NovaStatus> statusList = NovaResponseParser.parseMenuStates(getResponseBody(response));
                    ResponseChecker.requireResponse(statusList);
                    List<CommandState> states = new ArrayList<>();
                    for (NovaStatus status : statusList) {
                        states.add(new CommandState(NovaCommandCodeMapper.mapCodeString(status.getCmd()), status.getCmd(), status.getStatus()));
                    }
                    return states;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelGetMenuActiveStatus(observer))
                .subscribe(observer);
    }

    private static void cancelGetMenuActiveStatus(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Builds the thumbnail URL synchronously, with no request. Every "A:\" occurrence is removed
     * and the remaining backslashes become slashes, so "A:\dir\name.jpg" becomes dir/name.jpg
     * placed between the host root and the thumbnail query. A null or empty path returns null.
     */
    @Override
    public final String getThumbnailUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return new StringBuilder().append("http://192.168.1.254/")
                .append(path.replace("A:\\", "").replace("\\", "/"))
                .append("?custom=1&cmd=4001")
                .toString();
    }

    /**
     * Answers synchronously with three fixed directory names and completes, without asking the
     * camera. With a null observer, the method has no effect beyond the super call.
     */
    @Override
    public final void getDirList(DisposableObserver<String[]> observer) {
        super.getDirList(observer);
        if (observer != null) {
            observer.onNext(new String[]{"Photo", "Movie", "EVideo"});
            observer.onComplete();
        }
    }

    /**
     * Only delegates to CameraApi; file counts are not requested from the camera here.
     */
    @Override
    public final void getFileCountByDir(String dir, DisposableObserver<Integer> observer) {
        super.getFileCountByDir(dir, observer);
    }

    /**
     * Gates the listing on the card state: the 3024 value is mapped with mapValueCode, and only a
     * mapped 0 continues. In that case urlCmd3001 "2" is sent, its status must pass both checks,
     * and only then is the file list requested and parsed.
     */
    @Override
    public final void getFileListByDir(String[] dir, DisposableObserver<List<FileInfo>> observer) {
        super.getFileListByDir(dir, observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3024")
                .toObservable()
                .onTerminateDetach()
                .flatMap(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    // Mapped values other than 0 end the stream with an error: 7 raises 407, 1
                    // raises 406, and any other value raises 408. None of these paths sends a
                    // further request.
                    int currentMode = NovaCommandCodeMapper.mapValueCode(Integer.parseInt(status.getValue()));
                    if (currentMode == 0) {
                        return httpClient.get(NovaRouterUrls.urlCmd3001("2")).toObservable();
                    } else if (7 == currentMode) {
                        throw new UnifiedLinkException(407);
                    } else if (1 == currentMode) {
                        throw new UnifiedLinkException(406);
                    } else {
                        throw new UnifiedLinkException(408);
                    }
                })
                .flatMap(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    // The file list request goes out only after the mode request's status has
                    // passed both checks. The parsed list is emitted without a ResponseChecker
                    // step.
                    return httpClient.get("http://192.168.1.254/?custom=1&cmd=3015").toObservable();
                })
                .map(response -> NovaResponseParser.parseFileList(getResponseBody(response)))
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelGetFileListByDir(observer))
                .subscribe(observer);
    }

    private static void cancelGetFileListByDir(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Only delegates to CameraApi; no thumbnail bitmap is fetched here.
     */
    @Override
    public final void getThumbnail(String dir, String path, DisposableObserver<Bitmap> observer) {
        super.getThumbnail(dir, path, observer);
    }

    /**
     * Only delegates to CameraApi without a request.
     */
    @Override
    public final void getImage(String dir, String path, DisposableObserver<Bitmap> observer) {
        super.getImage(dir, path, observer);
    }

    /**
     * Only delegates to CameraApi; no file is downloaded here.
     */
    @Override
    public final void getFileInfo(String dir, String path, DisposableObserver<File> observer) {
        super.getFileInfo(dir, path, observer);
    }

    /**
     * A null or empty array is rejected before any request, in the same way setWorkMode rejects a
     * bad mode. Otherwise the files are deleted one at a time in array order.
     */
    @Override
    public final void deleteFile(String[] ids, DisposableObserver<Boolean> observer) {
        super.deleteFile(ids, observer);
        if (ids == null || ids.length == 0) {
            if (observer != null) {
                observer.onError(new IllegalArgumentException("Invalid option for command 'deleteFile'"));
            } else {
                Logger.t(Tag.PROTOCOL).e("Invalid option[" + Arrays.toString(ids) + "] for command 'deleteFile'");
            }
            return;
        }

        // concatMap waits for each delete response before requesting the next, so the observer
        // receives one true per file in order. The first failed check ends the stream with
        // onError, the remaining ids are never sent, and files already deleted stay deleted.
        Observable.fromArray(ids)
                .onTerminateDetach()
                .concatMap(file -> httpClient.get(NovaRouterUrls.urlCmd4003(file)).toObservable())
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelDeleteFile(observer))
                .subscribe(observer);
    }

    private static void cancelDeleteFile(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * List form of deleteFile with the same rules: a null or empty list is rejected, deletes run
     * one by one in list order, and one true is emitted per file until a check fails.
     */
    @Override
    public final void deleteFile(List<String> ids, DisposableObserver<Boolean> observer) {
        super.deleteFile(ids, observer);
        if (ids == null || ids.isEmpty()) {
            if (observer != null) {
                observer.onError(new IllegalArgumentException("Invalid option for command 'deleteFile'"));
            } else {
                Logger.t(Tag.PROTOCOL).e("Invalid option[" + ids + "] for command 'deleteFile'");
            }
            return;
        }

        // fromIterable walks the list at subscription time, which with subscribeOn happens on the
        // IO scheduler rather than on the calling thread.
        Observable.fromIterable(ids)
                .onTerminateDetach()
                .concatMap(file -> httpClient.get(NovaRouterUrls.urlCmd4003(file)).toObservable())
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return true;
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelDeleteFileList(observer))
                .subscribe(observer);
    }

    private static void cancelDeleteFileList(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Only delegates to CameraApi; no bulk delete request is sent here.
     */
    @Override
    public final void deleteAllFile(DisposableObserver<Boolean> observer) {
        super.deleteAllFile(observer);
    }

    /**
     * Same shape as the internal card-state read, using a different cmd. The value must pass both
     * checks and is then mapped through mapValueCode before it is emitted.
     */
    @Override
    public final void getExternalSDCardState(DisposableObserver<Integer> observer) {
        super.getExternalSDCardState(observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=9947")
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    return NovaCommandCodeMapper.mapValueCode(Integer.parseInt(status.getValue()));
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelGetExternalSdState(observer))
                .subscribe(observer);
    }

    private static void cancelGetExternalSdState(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Each call sends one request and emits one value, so callers poll it to follow a copy. Values
     * that are not error codes are emitted without any range check, so nothing guarantees a 0 to
     * 100 scale.
     */
    @Override
    public final void getFileCopyProgress(DisposableObserver<Integer> observer) {
        super.getFileCopyProgress(observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=9948")
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    int progressState = Integer.parseInt(status.getValue());
                    // Values 9949-9952 are error states; anything else is the progress itself
                    switch (progressState) {
                        case 9949:
                            throw new UnifiedLinkException(412);
                        case 9950: {
                            throw new UnifiedLinkException(406);
                        }
                        case 9951: {
                            throw new UnifiedLinkException(404);
                        }
                        case 9952: {
                            throw new UnifiedLinkException(403);
                        }
                        default:
                            return progressState;
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelGetFileCopyProgress(observer))
                .subscribe(observer);
    }

    private static void cancelGetFileCopyProgress(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * path is placed between the host root and the query exactly as given, without encoding, so it
     * must already be in URL path form, like the slash-separated text getThumbnailUri builds. A
     * device value of 0 raises 406, 2 raises 408, and every other integer, including 1, yields
     * true.
     */
    @Override
    public final void copyFile(String path, DisposableObserver<Boolean> observer) {
        super.copyFile(path, observer);
        httpClient.get("http://192.168.1.254/" + path + "?custom=1&cmd=9949&par=1")
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    NovaStatus status = NovaResponseParser.parseStatus(getResponseBody(response));
                    ResponseChecker.requireResponse(status);
                    ResponseChecker.checkStatus(status);
                    int progressState = Integer.parseInt(status.getValue());
                    switch (progressState) {
                        case 0: {
                            throw new UnifiedLinkException(406);
                        }
                        case 2: {
                            throw new UnifiedLinkException(408);
                        }
                        default:{
                            return true;
                        }
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelCopyFile(observer))
                .subscribe(observer);
    }

    private static void cancelCopyFile(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    /**
     * Finds the menu-state entry whose raw cmd is "9950" and emits true only if its status is "1".
     * Unlike getRecordingState, a missing entry is not treated as false but raises
     * UnifiedLinkException(402), because isFound separates absence from any other status.
     */
    @Override
    public final void getFileCopyState(DisposableObserver<Boolean> observer) {
        super.getFileCopyState(observer);
        httpClient.get("http://192.168.1.254/?custom=1&cmd=3014")
                .toObservable()
                .onTerminateDetach()
                .map(response -> {
                    List<NovaStatus> statusList = NovaResponseParser.parseMenuStates(getResponseBody(response));
                    ResponseChecker.requireResponse(statusList);
                    boolean isFound = false;
                    boolean isActive = false;
                    for (NovaStatus status : statusList) {
                        if (!"9950".equals(status.getCmd())) {
                            continue;
                        }
                        isActive = "1".equals(status.getStatus());
                        isFound = true;
                        break;
                    }
                    if (isFound) {
                        return isActive;
                    } else {
                        throw new UnifiedLinkException(402);
                    }
                })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> cancelGetFileCopyState(observer))
                .subscribe(observer);
    }

    /**
     * Cancellation for the copy-state read; on disposal it reports error code 101 to a non-null
     * observer, like every other cancel helper.
     */
    private static void cancelGetFileCopyState(DisposableObserver observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }
}
