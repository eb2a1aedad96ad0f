/*
 * Builds a GET call. toObservable merges the inherited parameters into the URL's query string and
 * copies the inherited headers onto an OkHttp request. It then wraps the new call in
 * CallObservable or DirectCallObservable, depending on the inherited useCallObservable flag.
 */
package com.pelveren.android.base.net;

import android.net.Uri;
import android.text.TextUtils;

import io.reactivex.Observable;

import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;

import unnamed.ApiRequest;
import unnamed.CallObservable;
import unnamed.DirectCallObservable;

/**
 * get网络请求
 */

public class GetRequest extends ApiRequest<GetRequest> {

    GetRequest(XHttp http, String url) {
        super(http, url);
    }

    private Observable<Response> toObservable(Call call) {
        if (useCallObservable) return new CallObservable(call);
        else return new DirectCallObservable(call);
    }

    @Override
    public Observable<Response> toObservable() {
        String url = this.url;
        Map<String, String> params = this.params;
        if (TextUtils.isEmpty(url)) {
            url = null;
        } else if (params != null && !params.isEmpty()) {
            // Keys and values are URL encoded. For example, {a=1, b=x y} gives "a=1&b=x%20y".
            StringBuilder sb = new StringBuilder();
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                sb.append(Uri.encode(entry.getKey()));
                sb.append("=");
                sb.append(Uri.encode(entry.getValue()));
                sb.append("&");
            }
            // Drops the trailing '&' left by the loop; params is non-empty here, so there is
            // always one to remove.
            sb.deleteCharAt(sb.length() - 1);
            url = url.trim();
            int len = url.length();
            int index = url.indexOf("?");
            if (index >= 0) {
                if (len - 1 == index) {
                    url = url + sb.toString();
                } else {
                    url = url + "&" + sb.toString();
                }
            } else {
                url = url + "?" + sb.toString();
            }
        }
        // The merged URL is written back to this.url, and the request is built from that field.
        this.url = url;
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(this.url)
                .get();
        if (headers != null && !headers.isEmpty()) {
            Set<Map.Entry<String, String>> entrySet = headers.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                // header replaces any earlier value for the same name, so each key is sent once.
                requestBuilder.header(entry.getKey(), entry.getValue());
            }
        }
        Call call = http.client.newCall(requestBuilder.build());
        if (useCallObservable) return new CallObservable(call);
        else return new DirectCallObservable(call);
    }

}
