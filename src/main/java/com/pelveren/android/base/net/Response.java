/*
 * Wraps an OkHttp response and forwards status and body access to it.
 */
package com.pelveren.android.base.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * http网络数据请求对象(OkHttp)
 */
public final class Response {

    private final okhttp3.Response response;

    public Response(okhttp3.Response response) {
        this.response = response;
    }

    public final int code() {
        return response.code();
    }

    public final String string() throws IOException {
        return response.body().string();
    }

    public final long contentLength() { return response.body().contentLength(); }

    /**
     * Returns only the top-level type, for example "application" for application/json;
     * charset=utf-8, or null when the body has no type.
     */
    public final String contentType() {
        okhttp3.MediaType type = response.body().contentType();
        return type == null ? null : type.type();
    }

    public final InputStream byteStream() {
        return response.body().byteStream();
    }

    public final void close() {
        response.body().close();
    }

    /**
     * Reads the body like string() does and returns null on an IOException. An OkHttp body can be
     * consumed only once, so call just one of string, toString or byteStream.
     */
    @Override
    public final String toString() {
        try {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
