/*
 * Builds FileBusinessEntity lists from local media folders and from remote FileInfo listings. It
 * shapes them into a date-headed display list, turns them into download tasks, or deletes their
 * local files. loadFiles and deleteFiles do their file work on an io thread and deliver results on
 * the main thread. If either subscription is disposed, its observer receives
 * UnifiedLinkException(101). filterFiles rebuilds the shared groupedFiles map through groupFiles
 * on every call, so the map only ever holds the latest call's grouping.
 */
package com.pelveren.lercenker.main.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelveren.android.corebase.download.Task;
import com.pelveren.android.corebase.download.XDownload;
import com.pelveren.android.corebase.unifiedlink.entity.FileInfo;
import com.pelveren.android.corebase.unifiedlink.exception.UnifiedLinkException;
import com.pelveren.lercenker.common.util.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.DownloadTaskInfo;
import unnamed.FileBusinessEntity;
import unnamed.StorageConfig;

public class FileListManager {

    /**
     * Dates sort in descending string order; each date maps file type to that day's files.
     */
    private Map<String, Map<Integer, List<FileBusinessEntity>>> groupedFiles = new TreeMap<>((o1, o2) -> o2.compareTo(o1));
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private volatile static FileListManager instance;

    private FileListManager() {
    }

    public static FileListManager getInstance() {
        if (instance == null) {
            synchronized (FileListManager.class) {
                if (instance == null) {
                    instance = new FileListManager();
                }
            }
        }
        return instance;
    }

    public void loadFiles(String path, DisposableObserver<List<FileBusinessEntity>> observer) {
        // Emits the path once; subscribeOn below moves this map step onto Schedulers.io().
        Observable.just(path)
                .onTerminateDetach()
                .map(srcPath -> {
                    List<FileBusinessEntity> rc = new ArrayList<>();
                    File root = new File(srcPath);
                    // listFiles returns null for a missing, unreadable or non-directory path; that
                    // case and an empty folder both give an empty list.
                    File[] files = root.listFiles();
                    if (files != null && files.length != 0) {
                        // cutTag and fileType are reset per folder, so the listing order does
                        // not matter, and an unrecognised folder counts as video.
                        for (File temp : files) {
                            int cutTag = 0;
                            int fileType = 0;
                            // Photo folders get type 1, video folders type 0, and cut folders type
                            // 3 with cutTag 1.
                            if ("Kseries_Photo".equals(temp.getName())) {
                                fileType = 1;
                            } else if ("Kseries_Video".equals(temp.getName())) {
                                fileType = 0;
                            } else if ("Kseries_Cut".equals(temp.getName())) {
                                fileType = 3;
                                cutTag = 1;
                            }
                            // Only one level below the root is read: plain files in the root also
                            // reach this loop, but their listFiles is null, so they add nothing.
                            File[] innerFiles = temp.listFiles();
                            if (innerFiles != null && innerFiles.length != 0) {
                                for (File f : innerFiles) {
                                    String fileName = f.getName();
                                    // Skips any name containing "hwbk" anywhere, not just as an
                                    // extension.
                                    if (fileName.contains("hwbk")) {
                                        continue;
                                    }
                                    FileBusinessEntity item = new FileBusinessEntity(cutTag, FileBusinessEntity.DisplayType.data);
                                    item.setFileType(fileType);
                                    item.setName(fileName);
                                    // Size is the byte count as a decimal string; a 2048-byte file
                                    // gives "2048".
                                    item.setSize(String.valueOf(f.length()));
                                    item.setTime(FileUtils.formatTimestamp(f.lastModified()));
                                    // The date is derived from the already formatted time string,
                                    // not from the raw timestamp.
                                    item.setDate(FileUtils.formatDate(item.getTime()));
                                    item.setUrl(f.getPath());
                                    rc.add(item);
                                }
                            }
                        }
                    }
                    return rc;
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
     * Maps remote file info to entities of the device source; returns null, not an empty list, for null or
     * empty input.
     */
    public List<FileBusinessEntity> convertFileInfos(List<FileInfo> fileInfos) {
        if (fileInfos != null && !fileInfos.isEmpty()) {
            List<FileBusinessEntity> rc = new ArrayList<>();
            for (FileInfo info : fileInfos) {
                // Uses the device data-source constructor, whereas loadFiles passes a cutTag.
                FileBusinessEntity item = new FileBusinessEntity(FileBusinessEntity.DataSource.device, FileBusinessEntity.DisplayType.data);
                item.setName(info.getName());
                item.setFilePath(info.getPath());
                item.setUrl(info.getUrl());
                item.setSize(info.getSize());
                item.setTime(info.getTime());
                item.setAttr(info.getAttr());
                item.setFileType(FileUtils.getMediaType(info.getName(), info.getAttr()));
                // If formatDate throws on the time value, the date is taken from the file name
                // through getShortDate instead.
                try {
                    item.setDate(FileUtils.formatDate(info.getTime()));
                } catch (Exception e) {
                    item.setDate(FileUtils.getShortDate(info.getName()));
                }
                rc.add(item);
            }
            return rc;
        }
        return null;
    }

    /**
     * 按日期、再按文件类型分组（均为倒序）
     *
     * @param files 要分组的文件
     */
    private void groupFiles(List<FileBusinessEntity> files) {
        // Clearing first makes each call replace the previous grouping entirely.
        groupedFiles.clear();
        if (files != null && !files.isEmpty()) {
            for (FileBusinessEntity tmpFile : files) {
                String date = tmpFile.getDate();
                // Entries with no date, or with ".tmp" anywhere in the name, are left out of every
                // grouped view.
                if (TextUtils.isEmpty(date)) {
                    continue;
                }
                if (tmpFile.getName().contains(".tmp")) {/* 包含tmp跳过本次 */
                    continue;
                }
                if (groupedFiles.containsKey(date)) {
                    Map<Integer, List<FileBusinessEntity>> fileGroups = groupedFiles.get(date);
                    if (fileGroups != null) {
                        if (fileGroups.containsKey(tmpFile.getFileType())) {
                            List<FileBusinessEntity> typeFiles = fileGroups.get(tmpFile.getFileType());
                            typeFiles.add(tmpFile);
                        } else {
                            List<FileBusinessEntity> typeFiles = new ArrayList<>();
                            typeFiles.add(tmpFile);
                            fileGroups.put(tmpFile.getFileType(), typeFiles);
                        }
                    }
                } else {
                    List<FileBusinessEntity> typeFiles = new ArrayList<>();
                    // Type keys sort in descending order: with types 0, 1 and 3, cut files (3)
                    // come first, then photos (1), then videos (0).
                    Map<Integer, List<FileBusinessEntity>> fileGroups = new TreeMap<>((o1, o2) -> o2 - o1);
                    typeFiles.add(tmpFile);
                    fileGroups.put(tmpFile.getFileType(), typeFiles);
                    groupedFiles.put(date, fileGroups);
                }
            }
        }
    }

    /**
     * Builds one task per file, saving photos (type 1) under photoDirPath and every other type
     * under videoDirPath. For example, clip.mp4 of type 0 goes to videoDirPath/clip.mp4. Null
     * entries, names that are not plain, and null tasks from XDownload are skipped, so the result
     * can be shorter than the input. A null list throws NullPointerException.
     */
    public List<DownloadTaskInfo> buildDownloadTasks(List<FileBusinessEntity> files) {
        List<DownloadTaskInfo> tasks = new ArrayList<>();
        Task task;
        for (FileBusinessEntity info : files) {
            if (info == null) {
                continue;
            }
            if (!isPlainFileName(info.getName())) {
                continue;
            }
            // 在这里设置下载的路径
            if (info.getFileType() != 1) {
                task = XDownload.getInstance().buildTask(info.getName(), info.getUrl(), StorageConfig.videoDirPath + File.separator + info.getName(), null);
            } else {
                task = XDownload.getInstance().buildTask(info.getName(), info.getUrl(), StorageConfig.photoDirPath + File.separator + info.getName(), null);
            }
            if (task != null) {
                tasks.add(new DownloadTaskInfo(task, info.getSize()));
            }
        }
        return tasks;
    }

    /**
     * Accepts only a single path segment. "a.mp4" passes, while "", ".", "..", "../a.mp4" and
     * "x\a.mp4" fail. The final comparison rejects any name that File would split into a parent
     * and a last part.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name)
                && !".".equals(name)
                && !"..".equals(name)
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.equals(new File(name).getName());
    }

    /**
     * For each date in groupedFiles order, adds a header entry carrying the date, then that date's
     * files by type in descending order. Within each type, files are newest first by time.
     * Integer.MAX_VALUE keeps every type; any other value keeps only dates that contain that type,
     * and only its files. Example: type 1 with D2 holding types 0 and 1, and D1 holding type 0,
     * gives header D2 followed by D2's photos; D1 is left out.
     */
    public List<FileBusinessEntity> filterFiles(int type, List<FileBusinessEntity> files) {
        groupFiles(files);
        List<FileBusinessEntity> rc = new ArrayList<>();
        for (Map.Entry<String, Map<Integer, List<FileBusinessEntity>>> fileGroupEntry : groupedFiles.entrySet()) {
            if (type == Integer.MAX_VALUE || fileGroupEntry.getValue().containsKey(type)) {
                FileBusinessEntity dateGroup = new FileBusinessEntity(FileBusinessEntity.DisplayType.header, fileGroupEntry.getKey());
                rc.add(dateGroup);
                Map<Integer, List<FileBusinessEntity>> fileGroups = fileGroupEntry.getValue();
                for (Map.Entry<Integer, List<FileBusinessEntity>> typeEntry : fileGroups.entrySet()) {
                    if (type == Integer.MAX_VALUE || typeEntry.getKey() == type) {
                        List<FileBusinessEntity> group = typeEntry.getValue();
                        // Sorts the list held inside groupedFiles in place, by getTime's natural
                        // order reversed.
                        Collections.sort(group, (o1, o2) -> o2.getTime().compareTo(o1.getTime()));
                        rc.addAll(group);
                    }
                }
            }
        }
        return rc;
    }

    /**
     * Emits one Boolean per entry, in input order. It is true only when a local file of the given
     * type existed, was not a directory, and was deleted. Nulls, other types, missing paths and
     * directories emit false. A null or empty list subscribes nothing, so the observer is never
     * called.
     */
    public void deleteFiles(Context context, int type, List<FileBusinessEntity> info, DisposableObserver<Boolean> observer) {

        if (info != null && !info.isEmpty()) {
            Observable.fromIterable(info)
                    .onTerminateDetach()
                    .map(fbe -> {
                        if (fbe == null) {
                            return false;
                        }
                        if (fbe.getFileType() != type) {
                            return false;
                        }
                        String canDeletePath = FileUtils.getFilePath(fbe);
                        File file = new File(canDeletePath);
                        if (!file.exists() || file.isDirectory()) {
                            return false;
                        }

                        // 删除本地
                        boolean success = file.delete();
                        if (success) {
                            // Only a successful delete is passed to FileUtils.scanMedia.
                            FileUtils.scanMedia(file, context);
                        }
                        return success;
                    } )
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
    }
}
