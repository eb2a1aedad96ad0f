/*
 * Installs itself as the process-wide uncaught exception handler, writes a crash log to the log
 * directory, then ends the process. getInstance returns one eagerly built instance; install must
 * run before crashes can be caught, and it remembers the previous default handler. On a crash,
 * uncaughtException calls handleException, which builds a sorted key=value device report in
 * collectDeviceInfo and appends stack traces in writeCrashFile. Failures while collecting or
 * writing are logged, not thrown, so the process is still killed afterwards.
 */
package com.pelveren.lercenker.application;

import android.os.Build;

import androidx.annotation.NonNull;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.AppBuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.TreeMap;

import unnamed.StorageConfig;

/**
 * Crash handler
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = new CrashHandler();

    /**
     * The handler that was the default before install; null if none was set or install was never
     * called.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Gives crash file names of the form crash-yyyy-MM-dd-HH-mm-ss.log, with one-second
     * resolution.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void install() {
        // Captured before it is replaced, so an unhandled case can still be passed on.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
        boolean handled = handleException(e);

        // handleException returns false only for a null throwable, so the previous handler is
        // reached only then; otherwise, or when there is no previous handler, the process kills
        // itself and exits with status 1.
        if (!handled && defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private boolean handleException(Throwable e) {
        if (e == null) {
            return false;
        } else {
            writeCrashFile(collectDeviceInfo(), e);
            return true;
        }
    }

    private String getCpuAbis() {
        String[] abis;
        // SUPPORTED_ABIS exists from Lollipop on; older releases expose the primary and secondary
        // ABI fields instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abis = Build.SUPPORTED_ABIS;
        } else {
            abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }

        // Every entry is followed by a comma, so two ABIs give a result such as
        // arm64-v8a,armeabi-v7a, with a trailing comma.
        StringBuilder sb = new StringBuilder();
        for (String abi : abis) {
            sb.append(abi);
            sb.append(',');
        }
        return sb.toString();
    }

    private String collectDeviceInfo() {
        // TreeMap sorts keys alphabetically, so report lines come out in key order, e.g.
        // APP_VERSION_CODE before APP_VERSION_NAME.
        Map<String, String> info = new TreeMap<>();

        info.put("APP_VERSION_NAME", AppBuildConfig.VERSION_NAME);
        info.put("APP_VERSION_CODE", String.valueOf(AppBuildConfig.VERSION_CODE));
        info.put("DEVICE", Build.DEVICE);
        info.put("PRODUCT", Build.PRODUCT);
        info.put("SDK_VERSION", String.valueOf(Build.VERSION.SDK_INT));
        info.put("RELEASE_VERSION", Build.VERSION.RELEASE);
        // BASE_OS exists only from Marshmallow on; earlier reports omit that key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            info.put("BASE_OS", Build.VERSION.BASE_OS);
        }
        info.put("MODEL", Build.MODEL);
        info.put("BRAND", Build.BRAND);
        info.put("MANUFACTURER", Build.MANUFACTURER);
        info.put("BOARD", Build.BOARD);
        info.put("DISPLAY", Build.DISPLAY);
        info.put("HARDWARE", Build.HARDWARE);

        info.put("TIMEZONE", TimeZone.getDefault().getDisplayName());
        info.put("LANGUAGE", Locale.getDefault().getDisplayName());
        info.put("CPU_ABI", getCpuAbis());

        // SERIAL is read by reflection; if the field is missing, inaccessible or null, the error
        // is logged and the key is left out of the report.
        try {
            Object serial = Build.class.getField("SERIAL").get(null /* obj */);
            info.put("SERIAL", Objects.requireNonNull(serial).toString());
        } catch (Exception e) {
            Logger.t("Vistacam").e(e, "ExceptionHandler catch an exception while collect device info");
        }

        StringBuffer buffer = new StringBuffer();
        for (Map.Entry<String, String> entry : info.entrySet()) {
            buffer.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        return buffer.toString();
    }

    private void writeCrashFile(String deviceInfo, Throwable e) {
        StringBuffer sb = new StringBuffer();
        sb.append("-----------------------------------------------------------------------").append("\n")
                .append(deviceInfo);

        // The throwable's trace is printed first, then the trace of each cause down the chain
        // until getCause returns null.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();

        sb.append(writer.toString()).append("-----------------------------------------------------------------------");

        FileOutputStream outputStream = null;
        try {
            String fileName = "crash-" + dateFormat.format(new Date()) + ".log";
            File file = new File(StorageConfig.logDirPath, fileName);
            // Missing log directories are created before the stream is opened; if the file still
            // cannot be opened, the FileOutputStream constructor throws and the catch below logs
            // it.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            outputStream = new FileOutputStream(file);
            outputStream.write(sb.toString().getBytes());
        } catch (Exception ex) {
            Logger.t("Vistacam").e(ex, "ExceptionHandler catch an exception while writing crash file");
        } finally {
            // Flush and close run even when writing failed partway; errors here are only logged.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception ex) {
                    Logger.t("Vistacam").e(ex, "ExceptionHandler catch an exception while closing crash file");
                }
            }
        }
    }
}
