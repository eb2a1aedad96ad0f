/*
 * Builds a POST call from the fields set through BaseRequest and wraps it the same way GetRequest
 * does. toObservable copies the headers, then picks one body in a fixed order: text, JSON, raw
 * bytes, parameters, files alone, and finally an empty text body. Parameters become a multipart
 * body when files are also present and a form body otherwise. Parameters never go into the URL
 * here.
 */
package com.pelveren.android.base.net;

import android.text.TextUtils;

import io.reactivex.Observable;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import unnamed.CallObservable;
import unnamed.DirectCallObservable;

/**
 * post网络请求
 */

public class PostRequest extends BaseRequest<PostRequest> {

    PostRequest(XHttp http, String url) {
        super(http, url);
    }

    private Observable<Response> toObservable(Call call) {
        if (useCallObservable) return new CallObservable(call);
        else return new DirectCallObservable(call);
    }

    /**
     * Looks up the type from the file name through URLConnection's FileNameMap after removing
     * every '#'. Falls back to application/octet-stream when the map has no entry.
     */
    private static MediaType guessMediaType(String path) {
        String contentType = URLConnection.getFileNameMap().getContentTypeFor(path.replace("#", ""));
        if (contentType == null) contentType = "application/octet-stream";
        return MediaType.parse(contentType);
    }

    @Override
    public Observable<Response> toObservable() {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        if (headers != null && !headers.isEmpty()) {
            Set<Map.Entry<String, String>> entrySet = headers.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                requestBuilder.header(entry.getKey(), entry.getValue());
            }
        }
        // Text and JSON are tested with TextUtils.isEmpty, so an empty string counts as unset and
        // falls through to the next kind, while an empty byte array is still sent.
        if (!TextUtils.isEmpty(textBody))
            requestBuilder.post(RequestBody.create(textBody, MediaType.parse("text/plain")));
        else if (!TextUtils.isEmpty(jsonBody)) {
            // The Content-Type header is set next to the body's own media type, and Accept asks
            // for JSON back.
            requestBuilder.header("Content-Type", "application/json");
            requestBuilder.header("Accept", "application/json");
            requestBuilder.post(RequestBody.create(jsonBody, MediaType.parse("application/json; charset=utf-8")));
        } else if (bodyBytes != null)
            requestBuilder.post(RequestBody.create(bodyBytes, MediaType.parse("application/octet-stream")));
        else if (params != null && !params.isEmpty()) {
            // When files come with parameters, each parameter becomes a plain form-data part
            // placed before the file parts. Each file part is named by its key and carries the
            // file's name and a type guessed from that name.
            if (files != null && !files.isEmpty()) {
                MultipartBody.Builder mbuilder = new MultipartBody.Builder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    mbuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    mbuilder.addFormDataPart(entry.getKey(), entry.getValue().getName(),
                            RequestBody.create(entry.getValue(), guessMediaType(entry.getValue().getName())));
                }
                requestBuilder.post(mbuilder.build());
            } else {
                // Without files, the parameters go out as an application/x-www-form-urlencoded
                // form.
                FormBody.Builder builder = new FormBody.Builder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.add(entry.getKey(), entry.getValue());
                }
                requestBuilder.post(builder.build());
            }
        } else if (files != null && !files.isEmpty()) {
            MultipartBody.Builder mbuilder = new MultipartBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                mbuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, File> entry : files.entrySet()) {
                mbuilder.addFormDataPart(entry.getKey(), entry.getValue().getName(),
                        RequestBody.create(entry.getValue(), guessMediaType(entry.getValue().getName())));
            }
            requestBuilder.post(mbuilder.build());
        } else {
            requestBuilder.post(RequestBody.create("", MediaType.parse("text/plain")));
        }
        Call call = http.client.newCall(requestBuilder.build());
        if (useCallObservable) return new CallObservable(call);
        else return new DirectCallObservable(call);
    }

}
