/*
 * Downloads a URL to a file with OkHttp, either on the caller's thread or queued on the client's
 * dispatcher. The fluent setters configure the instance, and start builds the GET request and
 * reports onStart. The blocking path and DownloadCallback both finish in saveResponse, which
 * checks the status, picks the target file, streams the body into it and reports progress,
 * completion or errors to the listener. A Range with a positive start makes saveResponse append to
 * the existing file, and cancel stops the call most recently made by start.
 */
package com.pelveren.android.base.net;

import android.text.TextUtils;

import com.pelveren.android.base.logger.Logger;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.ResponseBody;

import androidx.annotation.NonNull;

/**
 * 下载文件请求
 */

public class Download {
    private XHttp http;
    private String url;
    private Range range;
    private Call call;
    /**
     * Defaults to true, so start returns at once and the transfer runs on an OkHttp thread.
     */
    private boolean async = true;
    private String storagePath;
    private boolean autoRename = false;
    private ProgressListener listener;

    Download(XHttp http, String url) {
        this.http = http;
        this.url = url;
    }

    public Download async(boolean async) {
        this.async = async;
        return this;
    }

    public Download storage(String path) {
        this.storagePath = path;
        return this;
    }

    public Download autoRename(boolean enable) {
        this.autoRename = enable;
        return this;
    }

    public Download listener(ProgressListener listener) {
        this.listener = listener;
        return this;
    }

    public Download range(Range range) {
        this.range = range;
        return this;
    }

    public void start() {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url).get();
        if (range != null) {
            // Both ends go into the header as given; for example Range(100, 199) sends
            // "bytes=100-199", asking for 100 bytes.
            requestBuilder.header("Range", "bytes=" + range.start + "-" + range.end);
        }
        // The call is kept so cancel can stop it later; each start makes a new call and replaces
        // the old reference.
        call = http.client.newCall(requestBuilder.build());
        if (listener != null) {
            // onStart fires on the thread that calls start, before any network work.
            listener.onStart();
        }
        if (async) {
            call.enqueue(new DownloadCallback(listener, range, storagePath, autoRename));
        } else {
            try {
                // This path blocks the calling thread until the whole body is written; an
                // IOException thrown by execute is passed to onError.
                saveResponse(call.execute(), listener, range, storagePath, autoRename);
            } catch (IOException e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }
    }

    public void cancel() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    /**
     * Holds the settings captured when start ran, so later setter calls on the Download do not
     * reach a queued call. Both callbacks run on an OkHttp thread, so listener methods cannot
     * assume the main thread.
     */
    final static class DownloadCallback implements Callback {

        DownloadCallback(ProgressListener listener, Range range, String path, boolean autoRename) {
            this.listener = listener;
            this.path = path;
            this.range = range;
            this.autoRename = autoRename;
        }

        ProgressListener listener;
        Range range;
        String path;
        boolean autoRename = false;

        @Override
        public final void onResponse(@NonNull Call call, @NonNull okhttp3.Response response) throws IOException {
            saveResponse(response, listener, range, path, autoRename);
        }

        @Override
        public final void onFailure(@NonNull Call call, @NonNull IOException e) {
            if (listener != null) {
                listener.onError(e);
            }
        }

    }

    /**
     * Takes the text after "filename=" up to the next ';' or the end, URL-decodes it as UTF-8,
     * strips surrounding quotes and drops any path before the last '/'. For example, attachment;
     * filename="a%20b.txt" yields a b.txt. Returns null when no usable name is found, when the
     * name is "." or "..", or when decoding fails.
     */
    private static String getResponseFileName(okhttp3.Response response) {
        String contentDisposition = response.header("Content-Disposition");
        if (!TextUtils.isEmpty(contentDisposition)) {
            int fileNamePosition = contentDisposition.indexOf("filename=");
            if (fileNamePosition > 0) {
                final int start = fileNamePosition + "filename=".length();
                int end = contentDisposition.indexOf(";", start);
                if (end < 0) {
                    end = contentDisposition.length();
                }
                if (end > start) {
                    try {
                        String fileNameStr = URLDecoder.decode(contentDisposition.substring(start, end), "UTF-8");
                        if (fileNameStr.startsWith("\"") && fileNameStr.endsWith("\"")) {
                            fileNameStr = fileNameStr.substring(1, fileNameStr.length() - 1);
                        }
                        if (fileNameStr.contains("/")) {
                            fileNameStr = fileNameStr.substring(fileNameStr.lastIndexOf("/") + 1);
                        }
                        if (".".equals(fileNameStr) || "..".equals(fileNameStr)) {
                            return null;
                        }
                        return fileNameStr;
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        Logger.t(Tag.TAG).d("getResponseFileName catch an exception: %s", e.getMessage());
                    }
                }
            }
        }
        return null;
    }

    private static void saveResponse(okhttp3.Response response, ProgressListener listener,
                                     Range range, String path, boolean autoRename) {
        InputStream input = null;
        FileOutputStream output = null;
        long totalBytes = 0;
        long contentTotal = 0;
        try {
            // An error status, or a full body where part of the file was asked for, is not written.
            if (!response.isSuccessful() || (range != null && range.start > 0 && response.code() != 206)) {
                throw new IOException("Unexpected response code " + response.code());
            }
            final ResponseBody body = response.body();
            input = body.byteStream();
            File file;
            // A name from the header goes into the parent directory of path; if path has no
            // parent, the name alone forms a relative path.
            if (autoRename) {
                String filename = getResponseFileName(response);
                if (TextUtils.isEmpty(filename)) {
                    file = new File(path);
                } else {
                    File paramFile = new File(path);
                    file = new File(paramFile.getParent(), filename);
                }
            } else {
                file = new File(path);
            }
            // Missing directories and the file are created up front. The results of mkdirs and
            // createNewFile are not checked, so such a failure shows up as an IOException when the
            // stream is opened.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            }
            // A resumed range appends after the bytes already on disk; any other download
            // truncates the file.
            if (range != null && range.start > 0) {
                output = new FileOutputStream(file, true);
            } else {
                output = new FileOutputStream(file, false);
            }
            // This is -1 when the length is unknown; then the bytes read count as the whole.
            contentTotal = body.contentLength();
            byte[] buffer = new byte[8 * 1024];
            int bytesRead;
            long lastUpdateTime = 0;
            while ((bytesRead = input.read(buffer)) != -1) {
                totalBytes += bytesRead;
                output.write(buffer, 0, bytesRead);
                long now = System.currentTimeMillis();
                // Progress is reported at most once a second; lastUpdateTime starts at 0, so the
                // first chunk always reports.
                if (listener != null && (now - lastUpdateTime) >= 1000) {
                    lastUpdateTime = now;
                    listener.onProgress(totalBytes, contentTotal, false);
                }
            }
            if (contentTotal < 0) {
                contentTotal = totalBytes;
            }
            // A short read, for example 500 of 1000 bytes, ends in onError with an EOFException
            // instead of the final onProgress call with true.
            if (totalBytes == contentTotal) {
                if (listener != null) {
                    listener.onProgress(totalBytes, contentTotal, true);
                }
            } else {
                if (listener != null) {
                    listener.onError(new EOFException("Read length do not match content length"));
                }
            }
        } catch (IOException e) {
            // The listener first gets the bytes written so far, with false as the last argument,
            // then the error.
            if (listener != null) {
                listener.onProgress(totalBytes, contentTotal, false);
                listener.onError(e);
            }
        } finally {
            // On every path the response is closed and the file stream is flushed and closed; a
            // close failure is only logged.
            response.close();
            if (output != null) {
                try {
                    output.flush();
                    output.close();
                } catch (IOException e) {
                    Logger.t(Tag.TAG).e(e, "Close file catch an exception");
                }
            }
        }
    }

    /**
     * The offsets go into the Range header unchanged; only start decides whether saveResponse
     * appends and requires status 206.
     */
    public static class Range {
        long start;
        long end;

        public Range(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }
}
