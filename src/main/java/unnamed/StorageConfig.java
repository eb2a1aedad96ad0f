/*
 * Shared storage names, limits and folder paths. Each path nests an app folder under the public
 * Movies, Pictures or Documents folder, then a per-kind subfolder.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

public interface StorageConfig {
    String appDirName = "Kseries";
    String videoDirName = "Kseries_Video";
    String photoDirName = "Kseries_Photo";
    String cutDirName = "Kseries_Cut";
    String tmpSuffix = ".tmp";
    int threadCount = 15;
    int retryCount = 3;

    // 日志相关
    String logDirName = "Log";

    // 缩略图相关
    String thumbnailDirName = "Thumbnail";
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes, well inside int range.
     */
    int maxCacheBytes = 100 * 1_024 * 1_024;
    int maxInt = Integer.MAX_VALUE;

    // 动态计算的路径
    String moviesDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + File.separator + appDirName;
    /**
     * Like the line above, this is evaluated once at interface initialization through Environment.
     * These are not compile-time constants.
     */
    String picturesDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + appDirName;
    String documentsDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + appDirName;

    /**
     * Gives <Movies>/Kseries/Kseries_Video; cut files share the same Movies app folder.
     */
    String videoDirPath = moviesDirPath + File.separator + videoDirName;
    String photoDirPath = picturesDirPath + File.separator + photoDirName;
    String cutDirPath = moviesDirPath + File.separator + cutDirName;
    String logDirPath = documentsDirPath + File.separator + logDirName;
    String thumbnailDirPath = documentsDirPath + File.separator + thumbnailDirName;
}
