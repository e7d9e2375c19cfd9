/*
 * Stand-in for OkGo's Callback (com.lzy.okgo), which no registry serves: what a request reports,
 * each call on the main looper, and how its body is converted (on OkHttp's thread).
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    T convertResponse(okhttp3.Response response) throws Throwable;
}
