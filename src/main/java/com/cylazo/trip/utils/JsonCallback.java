/*
 * Base callback for JSON requests that adds app-wide handling on top of BaseCallback. An optional
 * loading dialog is shown when a request starts and dismissed when it finishes. Server result
 * codes are checked on success. HTTP 404 and network exceptions produce toasts on error.
 * Subclasses supply the remaining abstract callbacks.
 */
package com.cylazo.trip.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import callback.BaseCallback;
import app.events.MessageHolder;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.sylelin.library.base.HttpResult;
import com.sylelin.library.commonwidget.LoadingDialog;
import com.cylazo.trip.App;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public abstract class JsonCallback<T> extends BaseCallback<T> {
    /**
     * Built only by the showLoading constructor. Otherwise it stays null, and the show and dismiss
     * guards skip it.
     */
    private LoadingDialog loadingDialog;
    private Context context;
    private HttpParams params;
    boolean showLoading = false;


    public JsonCallback(Context context) {
        this.context = context;
    }

    /**
     * Parses into the given type. showLoading stays false, so no dialog is ever shown.
     */
    public JsonCallback(Context context, Type type) {
        super(type);
        this.context = context;
    }

    /**
     * The dialog is created once per callback and is cancelable, so a user may dismiss it before
     * onFinish2.
     */
    public JsonCallback(Context context, boolean showLoading) {
        this.showLoading = showLoading;
        this.context = context;
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder()
                    .setMessage("加载中...")
                    .setCancelable(true).create(context);
        }

    }

    public void setContext(Context context) {
        this.context = context;
    }

    @SuppressLint("ShowToast")
    @Override
    public void onSuccess(Response<T> response) {
        super.onSuccess(response);
        // The body must be an HttpResult, or this cast throws ClassCastException.
        HttpResult body = (HttpResult) response.body();
        // Code -1 shows the server message as a toast. Code -2 posts a message event and clears
        // the saved user.
        if (body != null && body.getCode() == -1) {
            if (context != null)
                Toast.makeText(context, body.getRetmsg(), Toast.LENGTH_SHORT).show();
        } else if (body != null && body.getCode() == -2) {
            // With no saved user the -2 is ignored. Once the user info is cleared below, further
            // -2 responses post no more events.
            if (App.Companion.getUserInfo() == null) {
                return;
            }

            EventBus.getDefault().post(new MessageHolder(body.getRetmsg()));
            App.Companion.saveUserInfo(null);
        }
    }

    @Override
    public void onError(Response<T> response) {
        super.onError(response);

        if (response.code() == 404) {
            Log.d(JsonCallback.class.getSimpleName(), "404 当前链接不存在");
            Toast.makeText(context,"服务器异常，请稍后再试",Toast.LENGTH_SHORT).show();
        }

        //超时
        if (response.getException() instanceof SocketTimeoutException) {
            Log.d(JsonCallback.class.getSimpleName(), "请求超时");
            Toast.makeText(context,"网络异常，请稍后再试",Toast.LENGTH_SHORT).show();
        } else if (response.getException() instanceof ConnectException) {
            Log.d(JsonCallback.class.getSimpleName(), "服务器异常");
            Toast.makeText(context,"网络异常，请稍后再试",Toast.LENGTH_SHORT).show();
        } else if (response.getException() instanceof SocketException) {
            Log.d(JsonCallback.class.getSimpleName(), "服务器异常");
            Toast.makeText(context,"网络异常，请稍后再试",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart2(Request<T, ? extends Request> request) {
        super.onStart2(request);
        // Stored so the request parameters stay with this callback after the request starts.
        params = request.getParams();
        // Shows the dialog only when loading is enabled, it is not already visible and a context
        // is set. onFinish2 mirrors these checks when dismissing it.
        if (showLoading && loadingDialog != null && !loadingDialog.isShowing() && context != null) {
            loadingDialog.show();
        }
    }


    @Override
    public void onFinish2() {
        super.onFinish2();
        if (showLoading && loadingDialog != null && loadingDialog.isShowing() && context != null) {
            loadingDialog.dismiss();
        }
    }
}
