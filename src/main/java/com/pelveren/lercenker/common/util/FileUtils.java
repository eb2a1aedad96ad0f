/*
 * Helpers for the media files the app lists and stores. getMediaType turns a file name into a
 * numeric type (1 photo, 0 or 2 normal or emergency video, 3 cut video), and getDirectoryForType
 * maps those same numbers to a storage folder for getFilePath. getDateTimeDigits reduces a
 * date-time string to 14 digits in yyyyMMddHHmmss order, which formatDateTime and formatDate then
 * parse and reformat. The other helpers create folders, delete recursively (deletePath and
 * deleteRecursively call each other for subfolders), total folder sizes, copy files, format byte
 * counts and ask the media scanner to index a file.
 */
package com.pelveren.lercenker.common.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import unnamed.FileBusinessEntity;
import unnamed.StorageConfig;

public final class FileUtils {

    /**
     * Binary units used only by formatByteSize: 1024, 1,048,576 and 1,073,741,824 bytes.
     */
    private static final double KILOBYTE = 1024.0;
    private static final double MEGABYTE = KILOBYTE * KILOBYTE;
    private static final double GIGABYTE = MEGABYTE * KILOBYTE;

    /**
     * 判断媒体类型
     *
     * @param fileName 照片或视频文件名
     * @param fileType 文件类型，用于区分正常和紧急录像
     * @return 媒体类型，1-照片，0或2-正常或紧急视频，3-截取视频
     */
    public static int getMediaType(String fileName, String fileType) {

        // A null or empty name skips both checks and falls through to the photo default.
        if (!TextUtils.isEmpty(fileName)) {
            // Suffixes are matched case-sensitively in two spellings only, so "a.Jpg" misses here
            // but still returns 1 through the default at the end.
            if (fileName.endsWith("JPG") || fileName.endsWith("jpg")) {
                return 1;
            }
            if (fileName.endsWith("MOV")
                    || fileName.endsWith("mov")
                    || fileName.endsWith("MP4")
                    || fileName.endsWith("mp4")
                    || fileName.endsWith("TS")
                    || fileName.endsWith("ts")) {
                // The cut marker is checked before fileType, so "a_cut.mp4" with fileType "33"
                // gives 3, not 2.
                if (fileName.contains("_cut.")) {//截取视频判断文件名称中是否含有 "_cut."
                    return 3;
                }
                // The literal comes first, so a null fileType compares as false instead of
                // throwing.
                if ("33".equals(fileType)) {//区分紧急录像
                    return 2;
                }
                return 0;
            }
        }
        // Any name without one of the listed video suffixes, including unknown extensions, is
        // classed as a photo.
        return 1;//默认返回照片类型
    }

    /**
     * 从时间字符串获取YYYYMMDD
     *
     * @param dateTimeStr 时间字符串
     * @return 日期 YYYYMMDD
     */
    public static String getShortDate(String dateTimeStr) {
        if (TextUtils.isEmpty(dateTimeStr)) return null;

        // Only underscores and hyphens are removed, so "2024-03-05 14:07" gives "20240305". An
        // input with fewer than 8 characters left after removal throws
        // StringIndexOutOfBoundsException.
        return dateTimeStr.replace("_", "").replace("-", "").substring(0, 8);
    }

    /**
     * 从时间字符串中获得时间数字串
     *
     * @param dateTimeStr 包含日期的时间字符串
     * @return 若时间字符串表示日间的数值字符，则函数返回被截取的YYYYMMDDHHMMSS时间数字字符串
     */
    public static String getDateTimeDigits(String dateTimeStr) {
        if (TextUtils.isEmpty(dateTimeStr)) return null;
        // Example: "2024-03-05 14:07:09" becomes "20240305140709". The length is checked after
        // the separators are removed, so "2023-01-02 03:04" (12 digits) gives null.
        String digits = dateTimeStr.replace("_", "").replace("-", "").replace(" ", "")
                .replace(":", "").replace("/", "");
        return digits.length() < 14 ? null : digits.substring(0, 14);
    }

    /**
     * 日期格式化输出为YYYY/MM/DD HH:MM
     *
     * @param dateTimeStr 时间字符串
     * @return 格式化后的日期YYYY/MM/DD HH:MM，解析失败时返回时间数字串
     */
    public static String formatDateTime(String dateTimeStr) {
        String outputFormat = "";
        // Parses the 14 digits from getDateTimeDigits. SimpleDateFormat is lenient by default, so
        // "20231301000000" rolls month 13 over to 2024/01/01 00:00 instead of failing.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        try {
            String time = getDateTimeDigits(dateTimeStr);
            // Set before parsing so that, if parse throws, the method returns the raw digit string
            // as its fallback.
            outputFormat = time;
            if (TextUtils.isEmpty(time)) {
                outputFormat = "";
            } else {
                outputFormat = df.format(sf.parse(time));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputFormat;
    }

    /**
     * 日期格式化,将时间戳转化为时间显示格式: yyyy/MM/dd HH:mm:ss
     *
     * @param timeStamp 时间戳
     * @return 日期字符串
     */
    public static String formatTimestamp(long timeStamp) {
        // Formats in the device's default time zone, so timestamp 0 shows as "1970/01/01 00:00:00"
        // only on a device set to UTC.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        calendar.setTimeInMillis(timeStamp);
        return sf.format(calendar.getTime());
    }

    /**
     * 日期格式化输出为YYYY/MM/DD
     *
     * @param dateTimeStr 时间字符串
     * @return 格式化后的日期YYYY/MM/DD
     */
    public static String formatDate(String dateTimeStr) {
        String outputFormat = "";
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        try {
            String time = getDateTimeDigits(dateTimeStr);
            // Unlike formatDateTime, this method returns the empty string if parsing fails, not
            // the digits.
            if (TextUtils.isEmpty(time)) {
                return outputFormat;
            }
            outputFormat = df.format(sf.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputFormat;
    }

    /**
     * 将指定文件通知Android系统文件扫描系统更新媒体库
     *
     * @param file    需要扫描的文件
     * @param context 上下文
     */
    public static void scanMedia(File file, final Context context) {
        // On API 19 and up, the file itself is scanned and, once the scan completes, its content
        // Uri is sent out in an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(uri);
                            context.sendBroadcast(mediaScanIntent);
                        }
                    });

        } else {
            // Older versions broadcast ACTION_MEDIA_MOUNTED for the file's parent folder.
            String relationDir = file.getParent();
            File fileDir = new File(relationDir);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(fileDir.getAbsoluteFile())));
        }
    }

    /**
     * 确保文件所在目录存在，如果目录或父目录不存在则创建。若传递的是目录，则直接创建目录。
     * 若contains"."符号，则认为是文件名，则创建其父目录
     *
     * @param path 文件路径或目录路径
     */
    public static void ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                // Any dot anywhere in the path counts, so "/sdcard/my.dir" gets only "/sdcard"
                // created, and a dot-free file path is created as a folder.
                if (path.contains(".")) {
                    file = file.getParentFile();
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else {
                    file.mkdirs();
                }
            } catch (Exception e) {
                // The result of mkdirs is ignored, so a folder that could not be created is not
                // reported.
                e.printStackTrace();
            }

        }
    }

    /**
     * 判断指定路径文件是否存在
     *
     * @param path 文件路径
     * @return 存在时返回true，否则返回false
     */
    public static boolean isExistingFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        // A directory at the path gives false.
        return file.exists() && file.isFile();
    }

    /**
     * 删除指定路径下的文件或目录（递归删除）
     *
     * @param path 文件路径
     * @return 路径为空、不存在或删除成功时返回true，否则返回false
     */
    public static boolean deletePath(String path) {
        // An empty path counts as success, with nothing deleted.
        if (TextUtils.isEmpty(path)) return true;
        File file = new File(path);
        return deleteRecursively(file);
    }

    /**
     * 递归删除文件或目录
     *
     * @param file 文件对象
     * @return 不存在或删除成功时返回true
     */
    public static boolean deleteRecursively(File file) {
        if (file == null) throw new NullPointerException("file is null");
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null when the folder cannot be read; nothing was deleted.
            if (files == null) {
                return false;
            }
            // Each child's delete result is ignored. If a child remains, the final delete of the
            // non-empty folder returns false, so a failure shows only in the top-level result.
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    // Subfolders go back through deletePath, which calls this method again.
                    deletePath(f.getAbsolutePath());
                }
            }
            return file.delete();
        }
        // Reached for an existing path that is neither a plain file nor a directory.
        return false;
    }

    /**
     * 取得文件夹大小
     *
     * @param f 文件夹
     * @return long 返回文件夹大小
     */

    public static long getFolderSize(File f) {
        long size = 0;
        try {
            File[] flist = f.listFiles();
            // An unreadable folder, or a plain file passed as f, gives null here and so a size of
            // 0. A null f throws inside the try, and 0 is returned.
            if (flist == null) {
                return 0;
            }
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    // If an exception is thrown partway through, the catch keeps the partial sum
                    // counted so far.
                    size = size + getFolderSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化文件大小（保留两位小数，四舍五入）
     *
     * @param size 文件字节数
     * @return 格式化后的表示，如5.00M, 1.00G等
     */
    public static String formatSize(double size) {
        // Example: 5,242,880 bytes is 5120 KB, which is 5.0 MB. That is below 1 GB, so the result
        // is "5.00M". Every size under 1 GB is shown in M, so 512 bytes gives "0.00M".
        double kiloByte = size / 1024;
        double megaByte = kiloByte / 1024;
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            // Building from Double.toString rounds the value as it prints, so 1.005 becomes 1.01.
            // Building from the raw binary double would give 1.00.
            BigDecimal value = new BigDecimal(Double.toString(megaByte));
            return value.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "M";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal value = new BigDecimal(Double.toString(gigaByte));
            return value.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "G";
        }
        BigDecimal value = new BigDecimal(teraBytes);
        return value.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "T";
    }

    /**
     * Copy src file to dst
     *
     * @param src 源文件路径
     * @param dst 目标文件路径
     * @return 复制成功返回true，否则返回false
     */
    public static boolean copyFile(String src, String dst) {
        // try-with-resources closes both streams. FileOutputStream creates or truncates dst. Any
        // exception, such as a missing source or an unwritable target, returns false and may leave
        // a partly written dst.
        try (InputStream is = new FileInputStream(src);
             OutputStream os = new FileOutputStream(dst)) {
            byte[] buffer = new byte[1024];
            int len = 0;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    //格式显示B K M G
    public static String formatByteSize(long size) {
        // "###.0" keeps one decimal, and the decimal separator follows the default locale.
        // Example: 1,572,864 bytes is 1.5 MB, so the result is "1.5M". Under 1024 bytes the raw
        // count is shown, such as "512B".
        DecimalFormat df = new DecimalFormat("###.0");
        if (size / GIGABYTE >= 1) {
            return df.format(size / GIGABYTE) + "G";
        } else if (size / MEGABYTE >= 1) {
            return df.format(size / MEGABYTE) + "M";
        } else if (size / KILOBYTE >= 1) {
            return df.format(size / KILOBYTE) + "K";
        } else {
            return size + "B";
        }
    }
    //根据类型返回标签
    public static Map<Integer, String> getTypeLabels(int totalType){
        // 使用 TreeMap 来确保类型顺序
        Map<Integer, String> typeLabels = new TreeMap<>();
        // Any nonzero totalType gives only the cut label. Zero gives the photo and video labels,
        // and the TreeMap iterates them in key order: 0 Video, then 1 Photo.
        if (totalType != 0) {
            typeLabels.put(3, "Cut");
        } else {
            typeLabels.put(1, "Photo");
            typeLabels.put(0, "Video");
        }
        return typeLabels;
    }

    //将类型标签解析为类型映射
    public static Map<Integer, String> parseTypeTags(String[] tags){
        // Keys are the getMediaType codes. A later tag with the same code replaces an earlier one,
        // so {"norm","Movie"} gives {0:"Movie"}. Unknown tags are skipped, and a null tag makes
        // the switch throw NullPointerException.
        Map<Integer, String> typeMap = new TreeMap<>();
        //正常录像"norm"、紧急录像"emr"、照片"photo"。
        for (String tag : tags) {
            switch (tag) {
                case "norm":
                case "Movie":
                    typeMap.put(0, tag);
                    break;
                case "emr":
                case "EVideo":
                    typeMap.put(2, tag);
                    break;
                case "photo":
                case "Photo":
                    typeMap.put(1, tag);
                    break;
            }
        }
        return typeMap;
    }
    //根据视频路径获取缩略图路径
    public static String getThumbnailPath(String videoUrl){
        return UnifiedLink.getInstance().proxy()
                .getThumbnailUri(videoUrl);
    }
    public static String getFilePath(FileBusinessEntity file) {
        // For a type outside 0–3 the folder is null, and the concatenation yields a path beginning
        // with "null".
        String directory = getDirectoryForType(file.getFileType());
        return directory + File.separator + file.getName();
    }
    //类型：1-照片，0或2-正常或紧急视频，3-截取视频
    private static String getDirectoryForType(int type) {
        switch (type) {
            case 1:
                return StorageConfig.photoDirPath;
            case 0:
            case 2:
                return StorageConfig.videoDirPath;
            case 3:
                return StorageConfig.cutDirPath;
            default:
                return null;
        }
    }
}
