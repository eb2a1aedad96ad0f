/*
 * Holds one configured OkHttpClient and hands out GetRequest, PostRequest and Download objects
 * bound to it. Builder gathers common parameters and headers, a connect timeout in seconds and
 * dispatcher limits. build creates the client through buildClient, then copies every setting into
 * this object's final fields. All instances share one static logging interceptor that sends
 * BASIC-level lines to Logger.
 */
package com.pelveren.android.base.net;

import com.pelveren.android.base.logger.Logger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * http客户端
 */
public final class XHttp {

    final OkHttpClient client;
    private final long timeout;
    /**
     * commonParams and commonHeaders return these live maps, so changes made through the accessors
     * show up in this instance.
     */
    private final Map<String, String> commonParams;
    private final Map<String, String> commonHeaders;
    private final int maxRequests;
    private final int maxRequestsPerHost;
    private static HttpLogger logger = new HttpLogger();
    /**
     * BASIC logs only the request and response lines, not headers or bodies.
     */
    private static HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(logger).setLevel(HttpLoggingInterceptor.Level.BASIC);

    private XHttp(Builder builder) {
        this.commonHeaders = builder.commonHeaders;
        this.commonParams = builder.commonParams;
        this.timeout = builder.connectTimeout;
        this.maxRequests = builder.maxRequests;
        this.maxRequestsPerHost = builder.maxRequestsPerHost;
        this.client = builder.client;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * A null source gives a fresh builder with the defaults.
     */
    public static Builder newBuilder(XHttp http) {
        if (http == null) return newBuilder();
        return new Builder(http);
    }

    public final long timeout() {
        return this.timeout;
    }

    public final Map<String, String> commonParams() {
        return this.commonParams;
    }

    public final Map<String, String> commonHeaders() {
        return this.commonHeaders;
    }

    public final int maxRequests() {
        return this.maxRequests;
    }

    public final int maxRequestsPerHost() {
        return this.maxRequestsPerHost;
    }

    public final GetRequest get(String url) {
        return new GetRequest(this, url);
    }

    public final PostRequest post(String url) {
        return new PostRequest(this, url);
    }

    public final Download download(String url) {
        return new Download(this, url);
    }

    private static boolean isEnabled() {
        return true;
    }

    public final static class Builder {

        Map<String, String> commonHeaders = new LinkedHashMap<>();
        Map<String, String> commonParams = new LinkedHashMap<>();
        long connectTimeout = 10L;
        int maxRequests = 10;
        int maxRequestsPerHost = 5;
        private OkHttpClient client;

        public Builder() {
        }

        /**
         * The maps are shared rather than copied, so commonParam or commonHeader on this builder
         * also changes the source XHttp's maps. The client is not carried over, so build makes a
         * new one.
         */
        Builder(XHttp http) {
            this.commonHeaders = http.commonHeaders;
            this.commonParams = http.commonParams;
            this.connectTimeout = http.timeout;
            this.maxRequests = http.maxRequests;
            this.maxRequestsPerHost = http.maxRequestsPerHost;
        }

        public final Builder commonParam(String key, String value) {
            commonParams.put(key, value);
            return this;
        }

        public final Builder commonHeader(String key, String value) {
            commonHeaders.put(key, value);
            return this;
        }

        public final Builder connectTimeout(long seconds) {
            connectTimeout = seconds;
            return this;
        }

        public final Builder maxRequests(int max) {
            maxRequests = max;
            return this;
        }

        public final Builder maxRequestsPerHost(int max) {
            maxRequestsPerHost = max;
            return this;
        }

        /**
         * The client is made once per builder and reused by later build calls, so setters called
         * after the first build do not change it. Limits and the timeout apply only when above
         * zero and below the type's maximum, and otherwise the OkHttp defaults stay; for example,
         * maxRequests(0) leaves the dispatcher's default limit.
         */
        private OkHttpClient buildClient() {
            if (client == null) {
                Dispatcher dispatcher = new Dispatcher();
                if (maxRequests > 0 && maxRequests < Integer.MAX_VALUE) {
                    dispatcher.setMaxRequests(maxRequests);
                }
                if (maxRequestsPerHost > 0 && maxRequestsPerHost < Integer.MAX_VALUE) {
                    dispatcher.setMaxRequestsPerHost(maxRequestsPerHost);
                }
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.dispatcher(dispatcher)
                        .retryOnConnectionFailure(true);
                if (connectTimeout > 0 && connectTimeout < Long.MAX_VALUE) {
                    builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
                }
                if (isEnabled()) builder.addInterceptor(loggingInterceptor);
                client = builder.build();
            }
            return client;
        }

        public final XHttp build() {
            client = buildClient();
            return new XHttp(this);
        }
    }

    /**
     * Sends each interceptor log line to Logger at info level under Tag.TAG.
     */
    final static class HttpLogger implements HttpLoggingInterceptor.Logger {
        @Override
        public final void log(String message) {
            Logger.t(Tag.TAG).i(message);
        }
    }

}
