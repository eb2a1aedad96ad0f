/*
 * Holds the HTTP client, the task database and the temp suffix, and turns a url and target pair
 * into a Task. It resumes from the stored progress when the bytes on disk still match it. init()
 * must run before buildTask(), which reads the client and database set there.
 */
package com.pelveren.android.corebase.download;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.room.Room;

import com.pelveren.android.base.net.XHttp;

import java.io.File;
import java.util.List;

import unnamed.TaskRow;

public class XDownload {
    private static XDownload instance = null;
    private XHttp http;
    private TaskDB taskDb;
    private String tmpSuffix = "";

    private XDownload() {
    }

    public static XDownload getInstance() {
        if (instance == null) {
            synchronized (XDownload.class) {
                if (instance == null) {
                    instance = new XDownload();
                }
            }
        }
        return instance;
    }

    /**
     * Each call replaces the client and database; allowMainThreadQueries lets buildTask's
     * synchronous DAO query run on whatever thread calls it, including the main thread.
     */
    public void init(Context appContext, int connectTimeout, int maxConnections, String tmpSuffix) {
        http = XHttp.newBuilder()
                .connectTimeout(connectTimeout)
                .maxRequests(maxConnections)
                .build();
        this.taskDb = Room
                .databaseBuilder(appContext, TaskDB.class, "download_task.db")
                .allowMainThreadQueries()
                .build();
        this.tmpSuffix = tmpSuffix;
    }

    /**
     * 根据 URL、target 创建唯一的 Task 实例对象
     * 如果返回 null，则代表该 URL、target 已下载完成
     *
     * @param tag      Task 设定的标识
     * @param url      Task 的 URL
     * @param target   Task 的存储路径
     * @param listener Task 的事件回调
     * @return Task 实例对象
     */
    @Nullable
    public Task buildTask(String tag, String url, String target, TaskListener listener) {
        final long current;
        final long total;
        // url and target form the table's primary key, so only the first row returned is used.
        final List<TaskRow> targets = taskDb.taskDao().findByUrlAndTarget(url, target);
        String finalTag = "";
        if (targets.isEmpty()) {
            current = 0;
            total = 0;
        } else {
            final TaskRow row = targets.get(0);
            final File file = new File(row.target);
            final File tmpFile = new File(row.target + row.suffix);
            // A completed row yields null only when the final file holds exactly total bytes, e.g.
            // row 1000/1000 with a 1000-byte file; an 800-byte file restarts from zero.
            if (row.current == row.total) {
                if (file.exists() && file.length() == row.total) {
                    // the file had been download
                    return null;
                } else {
                    current = 0;
                    total = 0;
                }
            } else {
                // A partial download resumes when the final or temp file size equals the stored
                // offset, e.g. row 400/1000 with a 400-byte temp file requests bytes 400 to 999.
                // The stored tag replaces the given one only when resuming.
                if (file.exists() && file.length() == row.current) {
                    current = row.current;
                    total = row.total;
                    finalTag = row.tag;
                } else if (tmpFile.exists() && tmpFile.length() == row.current) {
                    current = row.current;
                    total = row.total;
                    finalTag = row.tag;
                } else {
                    current = 0;
                    total = 0;
                }
            }
        }
        return new Task.Builder(http, taskDb)
                .setTag(!TextUtils.isEmpty(finalTag) ? finalTag : tag)
                .setUrl(url)
                .setTarget(target)
                .setCurrent(current)
                .setTotal(total)
                .setTmpSuffix(tmpSuffix)
                .disableAutoRename()
                .setListener(listener)
                .build();
    }

    /**
     * 判断是否允许下载
     *
     * @return 是否允许下载
     */
    private static boolean isAllowed() {
        return true;
    }
}
