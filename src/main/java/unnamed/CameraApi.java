/*
 * Gives a base implementation of the camera link protocol, covering photo, video, device settings,
 * storage, files and images, in which most operations are empty defaults for subclasses to
 * override. Only two members carry logic. setupNetClient stores an XHttp client in a
 * package-visible field, and getResponseBody turns a Response into its trimmed body text or throws
 * UnifiedLinkException. The field stays null until setupNetClient runs, so any code that uses
 * httpClient needs that call first.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.base.net.Response;
import com.pelveren.android.base.net.XHttp;
import com.pelveren.android.corebase.unifiedlink.api.IProtocol;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.CommandState;
import com.pelveren.android.corebase.unifiedlink.entity.FileInfo;
import com.pelveren.android.corebase.unifiedlink.exception.UnifiedLinkException;
import com.pelveren.android.corebase.unifiedlink.util.Tag;

import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Abstract even though it declares no abstract methods of its own, so a subclass replaces only the
 * operations it supports and inherits do-nothing versions of the rest.
 */
public abstract class CameraApi implements IProtocol {
    /**
     * Package-private with no initializer, so it is null until setupNetClient runs, and code in
     * this package reads it directly.
     */
    XHttp httpClient;

    /**
     * Final, so no subclass can change how the client is wired in; a second call simply replaces
     * the stored reference.
     */
    @Override
    public final void setupNetClient(XHttp netClient) {
        this.httpClient = netClient;
    }

    /**
     * Empty default: nothing connects and obs is never notified, so a caller waiting on it gets no
     * result unless a subclass overrides this.
     */
    @Override
    public void initConnection(String url, DisposableObserver obs) {
    }

    @Override
    public void reconnectWiFi(String ssid, DisposableObserver obs) {
    }

    /**
     * Returns without touching obs, so this version never delivers a command map.
     */
    @Override
    public void loadCommands(Context context, DisposableObserver<Map<String, Command>> obs) {
    }


    //region Photo

    @Override
    public void takePic(DisposableObserver<Boolean> observer) {
    }

    /**
     * The setters in this region share one shape: the value string is not read and the Boolean
     * observer receives nothing.
     */
    @Override
    public void setTimedPhoto(String value, DisposableObserver<Boolean> obs) {

    }

    @Override
    public void setContinueShot(String value, DisposableObserver<Boolean> obs) {
    }

    @Override
    public void setPhotoColor(String value, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setPhotoResolution(String value, DisposableObserver<Boolean> observer) {
    }

    /**
     * Getters follow the same rule, and no Command is emitted here.
     */
    @Override
    public void getPhotoResolution(DisposableObserver<Command> observer) {
    }

    @Override
    public void takePicDuringRecording(String state, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setPhotoQuality(String state, DisposableObserver<Boolean> observer) {
    }

//endregion

    //region Video

    @Override
    public void setRecordingState(String state, DisposableObserver<Boolean> observer) {
    }

    /**
     * Video getters leave their observers silent too, so this one reports neither true nor false.
     */
    @Override
    public void getRecordingState(DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setRecordingResolution(String value, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setLoopRecordingParam(String value, DisposableObserver<Boolean> observer) {
    }

    /**
     * No Integer is emitted, so by default a caller cannot tell zero remaining time from no answer
     * at all.
     */
    @Override
    public void getRecordableTimeRemaining(DisposableObserver<Integer> observer) {
    }

    @Override
    public void getRecordingTime(DisposableObserver<Integer> observer) {
    }

    @Override
    public void getRecordingResolution(DisposableObserver<Command> observer) {
    }

    @Override
    public void setScreenBrightness(String value, DisposableObserver<Boolean> observer) {

    }

    @Override
    public void setRecordingAudio(String value, DisposableObserver<Boolean> observer) {

    }


    @Override
    public void setMotionDetectionState(String state, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setGSensorSensitivity(String value, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setTimeLapseRecordingParam(String value, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setParkingGuardParam(String param, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setParkingTimeLapseRecordingDuration(String param, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setParkingTimeLapseRecordingFPS(String param, DisposableObserver<Boolean> observer) {
    }

    /**
     * The exposure, ISO, white balance, light frequency and sharpness setters leave the string
     * unparsed; nothing here checks its format.
     */
    @Override
    public void setEV(String value, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setISO(String value, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setWhiteBalance(String value, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setLightFrequency(String value, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setSharpness(String value, DisposableObserver<Boolean> observer) {
    }

//endregion

    //region Other

    @Override
    public void setBootSound(String state, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setKeyTone(String state, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setWorkMode(String value, DisposableObserver<Boolean> observer) {
    }

    /**
     * Nothing is read from the device and the Integer observer gets no value.
     */
    @Override
    public void getWorkMode(DisposableObserver<Integer> observer) {
    }

    /**
     * Takes a raw DisposableObserver, so no result type is fixed for the live-stream state, and
     * the default emits nothing anyway.
     */
    @Override
    public void setLiveStreamState(String state, DisposableObserver obs) {
    }

    @Override
    public void getLiveStreamUrl(DisposableObserver<Map<Integer, String>> observer) {
    }

    @Override
    public void getMenuList(DisposableObserver<List<Command>> obs) {
    }

    @Override
    public void getMenuActiveStatus(DisposableObserver<List<CommandState>> obs) {
    }

    /**
     * No free-space figure is reported; the Long observer gets nothing.
     */
    @Override
    public void getSDCardFreeSpace(DisposableObserver<Long> obs) {
    }

    @Override
    public void getExternalSDCardState(DisposableObserver<Integer> obs) {
    }

    @Override
    public void getInternalSDCardState(DisposableObserver<Integer> obs) {
    }

    @Override
    public void setUSBMode(String value, DisposableObserver<Boolean> obs) {
    }

    @Override
    public void setDeviceLanguage(String value, DisposableObserver<Boolean> obs) {
    }

    @Override
    public void setScreenOffDelay(String value, DisposableObserver<Boolean> obs) {
    }

    /**
     * value is ignored, so through this base class a power-off request has no effect.
     */
    @Override
    public void setPowerOff(String value, DisposableObserver<Boolean> obs) {
    }

    @Override
    public void getVersion(DisposableObserver<String> obs) {
    }

    @Override
    public void getWiFiPassphrase(DisposableObserver<String> obs) {
    }

    /**
     * The passphrase and SSID setters neither send nor store the given string.
     */
    @Override
    public void setWiFiPassphrase(String passphrase, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void getWiFiSSID(DisposableObserver<String> obs) {
    }

    @Override
    public void setWiFiSSID(String ssid, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setAutoRecordingState(String state, DisposableObserver<Boolean> observer) {
    }

    /**
     * dir is not read and no card is formatted by this default.
     */
    @Override
    public void formatSDCard(String dir, DisposableObserver<Boolean> observer) {
    }

    /**
     * timeInMillis is a boxed Long and may be null; the empty body never reads it, so null raises
     * no error here.
     */
    @Override
    public void setDateAndTime(Long timeInMillis, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void reset(DisposableObserver<Boolean> obs) {
    }

    @Override
    public void setFlipState(String state, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setMirrorState(String state, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setWDRHDRState(String state, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setPIPState(String state, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setLDCState(String state, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setDateWaterMarkState(String state, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setTVFormat(String value, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setVideoCodecType(String value, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void setVolume(String value, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void getBattery(DisposableObserver<Integer> obs) {
    }

    //endregion


    //region Files

    @Override
    public void getDirList(DisposableObserver<String[]> observer) {
    }

    /**
     * The file operations in this region do nothing by default; their arguments are not read, so
     * null or empty input passes without error.
     */
    @Override
    public void getFileListByDir(String[] dir, DisposableObserver<List<FileInfo>> observer) {
    }

    @Override
    public void getFileCountByDir(String dir, DisposableObserver<Integer> observer) {
    }

    @Override
    public void deleteFile(String[] paths, DisposableObserver<Boolean> observer) {
    }

    /**
     * The array and List overloads of deleteFile are separate empty methods, so overriding one
     * leaves the other doing nothing.
     */
    @Override
    public void deleteFile(List<String> paths, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void copyFile(String path, DisposableObserver<Boolean> observer) {
    }

    @Override
    public void getFileCopyState(DisposableObserver<Boolean> observer) {
    }

    @Override
    public void getFileCopyProgress(DisposableObserver<Integer> observer) {
    }

    //endregion

    //region Image

    @Override
    public void getImage(String param, String imgName, DisposableObserver<Bitmap> observer) {
    }

    /**
     * The only image operation that returns a value directly; the default returns null rather than
     * a URI, so callers see null until a subclass supplies one.
     */
    @Override
    public String getThumbnailUri(final String imgName) {
        return null;
    }

    @Override
    public void getThumbnail(String param, String imgName, DisposableObserver<Bitmap> observer) {
    }

    /**
     * Deletes nothing in this default, and the observer gets no result.
     */
    @Override
    public void deleteAllFile(DisposableObserver<Boolean> observer) {
    }

    @Override
    public void getFileInfo(String param, String imgName, DisposableObserver<File> observer) {
    }

    //endregion

    static String getResponseBody(Response r) throws Exception {
        // The body is read and trimmed before the status is checked, so the text of a failed
        // response is still logged under the protocol tag.
        String body = r.string().trim();
        Logger.t(Tag.PROTOCOL).i(body);
        // Any status other than 200 is a failure, including other 2xx codes. For example, 204
        // throws UnifiedLinkException built from 100 and the string "204".
        if (r.code() != 200) {
            // Every exit path closes the response itself before throwing or returning, so callers
            // get only the string and never have to close anything.
            r.close();
            throw new UnifiedLinkException(100, String.valueOf(r.code()));
        }
        // A 200 whose body is empty, or only whitespace that the trim above removed, is also an
        // error, reported with 201.
        if (TextUtils.isEmpty(body)) {
            r.close();
            throw new UnifiedLinkException(201);
        }
        r.close();
        return body;
    }
}
