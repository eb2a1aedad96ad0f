/*
 * Holds the parts of an HTTP request that subclasses fill through the protected setters before
 * toObservable builds the call.
 */
package unnamed;

import com.pelveren.android.base.net.Response;
import com.pelveren.android.base.net.XHttp;

import io.reactivex.Observable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the HTTP requests: url, query params and headers (starting from the client's common
 * ones), a tag and the flag that picks the asynchronous call observable.
 */
public abstract class ApiRequest<R> {
    protected XHttp http;
    protected String url;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected String tag;
    protected boolean useCallObservable;

    protected ApiRequest(XHttp http, String url) {
        this.http = http;
        this.url = url;
        // Both maps are new LinkedHashMap copies, so per-request puts leave the client's common
        // maps untouched and the common entries come first in order.
        this.params = new LinkedHashMap<>(http.commonParams());
        this.headers = new LinkedHashMap<>(http.commonHeaders());
    }

    protected void putParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * Entries whose keys are already present, including common ones, are overwritten.
     */
    protected void putParams(Map<String, String> params) {
        this.params.putAll(params);
    }

    protected void applyUrl(String url) {
        this.url = url;
    }

    /**
     * Clears the copied common params as well.
     */
    protected void resetParams() {
        params.clear();
    }

    protected void putHeader(String key, String value) {
        headers.put(key, value);
    }

    protected void putHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
    }

    protected void applyTag(String tag) {
        this.tag = tag;
    }

    protected void resetHeaders() {
        headers.clear();
    }

    /**
     * Subclasses read useCallObservable in toObservable to choose the call observable.
     */
    protected void applyFlag(boolean flag) {
        this.useCallObservable = flag;
    }

    public abstract Observable<Response> toObservable();
}
