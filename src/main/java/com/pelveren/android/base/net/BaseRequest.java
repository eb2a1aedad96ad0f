/*
 * Adds chainable setters to the inherited request. The header, parameter, URL, tag and flag calls
 * hand off to the matching superclass method. The body and file setters fill the package-visible
 * fields below, which a subclass such as PostRequest reads when it builds its request. Each setter
 * returns this cast to R, so calls can be chained in one expression.
 */
package com.pelveren.android.base.net;

import io.reactivex.Observable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.ApiRequest;

/**
 * 基础网络请求
 */

public abstract class BaseRequest<R extends BaseRequest> extends ApiRequest<R> {

    /**
     * PostRequest sends only one body kind, checking textBody first, then jsonBody, then
     * bodyBytes, then parameters and files.
     */
    String jsonBody;
    String textBody;
    byte[] bodyBytes;
    Map<String, File> files;

    BaseRequest(XHttp http, String url) {
        super(http, url);
    }

    public R addParam(String key, String value) {
        super.putParam(key, value);
        return (R) this;
    }

    public R addParams(Map<String, String> params) {
        super.putParams(params);
        return (R) this;
    }

    public R setUrl(String url) {
        super.applyUrl(url);
        return (R) this;
    }

    public R clearParams() {
        super.resetParams();
        return (R) this;
    }

    public R addHeader(String key, String value) {
        super.putHeader(key, value);
        return (R) this;
    }

    public R addHeaders(Map<String, String> headers) {
        super.putHeaders(headers);
        return (R) this;
    }

    public R setTag(String tag) {
        super.applyTag(tag);
        return (R) this;
    }

    public R clearHeaders() {
        super.resetHeaders();
        return (R) this;
    }
    public R setFlag(boolean flag) {
        super.applyFlag(flag);
        return (R) this;
    }
    public R setTextBody(String body) {
        this.textBody = body;
        return (R) this;
    }
    public R setJsonBody(String json) {
        this.jsonBody = json;
        return (R) this;
    }

    public R setBody(byte[] bytes) {
        this.bodyBytes = bytes;
        return (R) this;
    }

    /**
     * The map is made on first use; a LinkedHashMap keeps files in insertion order, and a repeated
     * key replaces the earlier file.
     */
    public R addFile(String key, File file) {
        if (files == null) {
            files = new LinkedHashMap<>();
        }
        files.put(key, file);
        return (R) this;
    }

    public R addFiles(Map<String, File> files) {
        if (this.files == null) {
            this.files = new LinkedHashMap<>();
        }
        this.files.putAll(files);
        return (R) this;
    }

    @Override
    public Observable<Response> toObservable() {
        return null;
    }
}
