/*
 * Declares the operations an app can ask of a connected camera device: setup, status reads,
 * capture and recording control, file listing, copying and deletion, Wi-Fi settings and many
 * device settings. Every member except getThumbnailUri returns void and hands its outcome to an
 * RxJava DisposableObserver, so results arrive through the observer's callbacks rather than as
 * return values. Most setters take one String argument and report a Boolean, while the matching
 * reads report Integer, Long, String or Command values.
 */
package com.pelveren.android.corebase.unifiedlink.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelveren.android.base.net.XHttp;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.CommandState;
import com.pelveren.android.corebase.unifiedlink.entity.FileInfo;

import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface IProtocol {

    void getBattery(DisposableObserver<Integer> observer);

    /**
     * Takes no observer, so unlike the other operations it has no channel through which to report
     * a failure.
     */
    void setupNetClient(XHttp client);

    /**
     * The only member that needs an Android Context; its result is a map keyed by String.
     */
    void loadCommands(Context context, DisposableObserver<Map<String, Command>> observer);

    /**
     * Uses a raw DisposableObserver, so this interface does not fix the type of value it emits;
     * setLiveStreamState and reconnectWiFi do the same.
     */
    void initConnection(String devicePath, DisposableObserver observer);

    void getVersion(DisposableObserver<String> observer);

    void getWorkMode(DisposableObserver<Integer> observer);

    void getRecordingState(DisposableObserver<Boolean> observer);

    void takePic(DisposableObserver<Boolean> observer);

    void getDirList(DisposableObserver<String[]> observer);

    void getFileCountByDir(String dir, DisposableObserver<Integer> observer);

    /**
     * Arguments arrive as a String array rather than as named parameters, so their order is a
     * contract between caller and implementation.
     */
    void getFileListByDir(String[] params, DisposableObserver<List<FileInfo>> observer);

    void getImage(String dir, String fileName, DisposableObserver<Bitmap> observer);

    /**
     * The only synchronous member: it returns its String at once instead of going through an
     * observer.
     */
    String getThumbnailUri(String path);

    void getFileInfo(String dir, String fileName, DisposableObserver<File> observer);

    void getThumbnail(String dir, String fileName, DisposableObserver<Bitmap> observer);

    void getMenuList(DisposableObserver<List<Command>> observer);

    /**
     * Menu entries and their active states come from two separate calls, so a caller that wants
     * both must make both requests.
     */
    void getMenuActiveStatus(DisposableObserver<List<CommandState>> observer);

    // 帧录像图
    void takePicDuringRecording(String quality, DisposableObserver<Boolean> observer);

    // 设置网络
    void getWiFiSSID(DisposableObserver<String> observer);

    void getWiFiPassphrase(DisposableObserver<String> observer);

    void setWiFiSSID(String ssid, DisposableObserver<Boolean> observer);

    void setWiFiPassphrase(String passphrase, DisposableObserver<Boolean> observer);

    void reset(DisposableObserver<Boolean> observer);

    // 设备事件
    void getInternalSDCardState(DisposableObserver<Integer> observer);

    void getExternalSDCardState(DisposableObserver<Integer> observer);

    /**
     * Free space is typed Long, so it can exceed the int range that the other numeric reads are
     * limited to.
     */
    void getSDCardFreeSpace(DisposableObserver<Long> observer);

    // 录像时间
    void getRecordableTimeRemaining(DisposableObserver<Integer> observer);

    void getRecordingTime(DisposableObserver<Integer> observer);

    // 设置录像语音
    void setRecordingAudio(String arg, DisposableObserver<Boolean> observer);

    // 制式
    void setTVFormat(String arg, DisposableObserver<Boolean> observer);
    // 设备语言
    void setDeviceLanguage(String arg, DisposableObserver<Boolean> observer);
    // 屏幕关闭时间
    void setScreenOffDelay(String arg, DisposableObserver<Boolean> observer);
    // 停车监控
    void setParkingGuardParam(String arg, DisposableObserver<Boolean> observer);
    // G-sensor灵敏度
    void setGSensorSensitivity(String arg, DisposableObserver<Boolean> observer);
    // 屏幕亮度
    void setScreenBrightness(String arg, DisposableObserver<Boolean> observer);
    // 音量
    void setVolume(String arg, DisposableObserver<Boolean> observer);
    // 按键音
    void setKeyTone(String arg, DisposableObserver<Boolean> observer);

    void setBootSound(String arg, DisposableObserver<Boolean> observer);

    void setUSBMode(String arg, DisposableObserver<Boolean> observer);

    void setTimedPhoto(String arg, DisposableObserver<Boolean> observer);

    void setEV(String arg, DisposableObserver<Boolean> observer);

    void setISO(String arg, DisposableObserver<Boolean> observer);

    void setSharpness(String arg, DisposableObserver<Boolean> observer);

    void setWhiteBalance(String arg, DisposableObserver<Boolean> observer);

    void setContinueShot(String arg, DisposableObserver<Boolean> observer);

    void setPhotoQuality(String arg, DisposableObserver<Boolean> observer);

    void setPhotoColor(String arg, DisposableObserver<Boolean> observer);

    void setVideoCodecType(String arg, DisposableObserver<Boolean> observer);

    void setWDRHDRState(String arg, DisposableObserver<Boolean> observer);

    void setFlipState(String arg, DisposableObserver<Boolean> observer);

    void setMirrorState(String arg, DisposableObserver<Boolean> observer);

    void setLDCState(String arg, DisposableObserver<Boolean> observer);

    void setLightFrequency(String arg, DisposableObserver<Boolean> observer);

    /**
     * Unlike the other setters, the value here is a Long rather than a String.
     */
    void setDateAndTime(Long arg, DisposableObserver<Boolean> observer);

    void setPowerOff(String arg, DisposableObserver<Boolean> observer);

    void setLoopRecordingParam(String arg, DisposableObserver<Boolean> observer);

    void setAutoRecordingState(String arg, DisposableObserver<Boolean> observer);

    void setDateWaterMarkState(String arg, DisposableObserver<Boolean> observer);

    void setPIPState(String arg, DisposableObserver<Boolean> observer);

    void setMotionDetectionState(String arg, DisposableObserver<Boolean> observer);

    void setTimeLapseRecordingParam(String arg, DisposableObserver<Boolean> observer);

    void setParkingTimeLapseRecordingFPS(String arg, DisposableObserver<Boolean> observer);

    void setParkingTimeLapseRecordingDuration(String arg, DisposableObserver<Boolean> observer);

    /**
     * The map's keys are Integers, the same type as the PHOTO and VIDEO values in
     * CommandConstant.LiveStreamUrlType.
     */
    void getLiveStreamUrl(DisposableObserver<Map<Integer, String>> observer);

    void setLiveStreamState(String arg, DisposableObserver observer);

    /**
     * The mode is written as a String but read back by getWorkMode as an Integer, so callers must
     * convert between the two forms.
     */
    void setWorkMode(String arg, DisposableObserver<Boolean> observer);

    void copyFile(String arg, DisposableObserver<Boolean> observer);

    void deleteAllFile(DisposableObserver<Boolean> observer);

    /**
     * Overloaded by deleteFile(String[], ...), so a call that passes a bare null as the first
     * argument will not compile because the overload is ambiguous.
     */
    void deleteFile(List<String> arg, DisposableObserver<Boolean> observer);

    void getFileCopyProgress(DisposableObserver<Integer> observer);

    void getFileCopyState(DisposableObserver<Boolean> observer);

    void formatSDCard(String arg, DisposableObserver<Boolean> observer);

    /**
     * Resolution reads return a whole Command, while setPhotoResolution and setRecordingResolution
     * take only a String.
     */
    void getPhotoResolution(DisposableObserver<Command> observer);

    void getRecordingResolution(DisposableObserver<Command> observer);

    void setPhotoResolution(String arg, DisposableObserver<Boolean> observer);

    void setRecordingResolution(String arg, DisposableObserver<Boolean> observer);

    void setRecordingState(String arg, DisposableObserver<Boolean> observer);

    void deleteFile(String[] params, DisposableObserver<Boolean> observer);

    /**
     * Reconnects to the camera's Wi-Fi.
     */
    void reconnectWiFi(String arg, DisposableObserver observer);
}
