/*
 * Stand-in for OkGo's Request (com.lzy.okgo), which no registry serves: builds one OkHttp request
 * from url, headers, params and tag, runs it, and reports to the callback on the main looper
 * (start, then success or error, then finish). A cancelled request reports nothing more.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected final HttpHeaders headers = new HttpHeaders();
    protected final HttpParams params = new HttpParams();

    public Request(String url) {
        // Keeps only the url; OkGo's constructor also adds its common headers and params,
        // Accept-Language and User-Agent, none of which this stub sends.
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(HttpHeaders headers) {
        this.headers.put(headers);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public HttpParams getParams() {
        return params;
    }

    protected abstract okhttp3.Request.Builder generateRequest();

    public void execute(final Callback<T> callback) {
        okhttp3.Request.Builder builder = generateRequest();
        for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (tag != null) builder.tag(Object.class, tag);
        final Call call = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
        final Handler delivery = OkGo.getInstance().getDelivery();
        delivery.post(() -> {
            if (!call.isCanceled()) callback.onStart(this);
        });
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // A failure is reported at once; OkGo first retries a timed-out call up to its
                // retry count.
                deliver(call, callback, Response.error(call, null, e));
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                Response<T> response;
                if (raw.code() == 404 || raw.code() >= 500) {
                    response = Response.error(call, raw, new IOException("HTTP " + raw.code()));
                } else {
                    try {
                        response = Response.success(callback.convertResponse(raw), call, raw);
                    } catch (Throwable e) {
                        response = Response.error(call, raw, e);
                    }
                }
                raw.close();
                deliver(call, callback, response);
            }
        });
    }

    private void deliver(Call call, Callback<T> callback, Response<T> response) {
        OkGo.getInstance().getDelivery().post(() -> {
            if (call.isCanceled()) return;
            if (response.isSuccessful()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
            callback.onFinish();
        });
    }
}
