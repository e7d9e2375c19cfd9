/*
 * Holds an OkHttpClient in a lazily created shared instance, offers static factories for request
 * builders, and delivers results on the Android main thread. No setter changes the client in
 * place: each builds a new OkHttpClient from the current one with newBuilder and replaces the
 * field. Only requests created after a setter runs use its change. enqueue passes each response
 * through the callback's parser and treats 4xx and 5xx codes as errors. notifySuccess and
 * notifyFailure then post onResponse or onError, followed by onAfter, to the main handler.
 */
package app.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sobot.chat.core.http.cookie.CookieJarImpl;

import call.RequestCall;
import callback.FileCallback;
import callback.RequestCallback;
import cookies.DomainCookieJar;
import requestbuilder.FormBuilder;
import requestbuilder.GetBuilder;
import requestbuilder.HeadBuilder;
import requestbuilder.MethodBuilder;
import requestbuilder.MultipartBuilder;
import requestbuilder.PostBuilder;
import ssl.SslUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpClient {
    public static final long DEFAULT_TIMEOUT_MS = 10_000L;
    private OkHttpClient client;

    /**
     * Created by the first getInstance call. It is volatile so that the double-checked locking
     * below publishes a fully constructed object to other threads.
     */
    private static volatile HttpClient instance;

    private Handler mainHandler;

    public HttpClient(OkHttpClient client) {
        // 回调总是需要投递到主线程
        mainHandler = new Handler(Looper.getMainLooper());
        // With no client supplied, this builds one that uses CookieJarImpl and a verifier
        // delegating to the platform default. The default is looked up at each verification.
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.cookieJar(new CookieJarImpl());
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
            this.client = builder.build();
        } else {
            this.client = client;
        }
    }

    public HttpClient setCookieDomain(String targetDomain) {
        // Swaps only the cookie jar for a DomainCookieJar on targetDomain, with filtering off;
        // every other setting of the current client carries over through newBuilder.
        client = getClient().newBuilder().cookieJar(new DomainCookieJar(targetDomain,false)).build();
        return this;
    }
    public HttpClient setCookieDomain(String targetDomain , boolean isFilterCurrentApp) {
        client = getClient().newBuilder().cookieJar(new DomainCookieJar(targetDomain,isFilterCurrentApp)).build();
        return this;
    }

    /**
     * The client argument matters only on the first call. After that it is ignored, and the
     * existing instance is returned with whatever client it holds.
     */
    public static HttpClient getInstance(OkHttpClient client) {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient(client);
                }
            }
        }
        return instance;
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient(null);
                }
            }
        }
        return instance;
    }

    public Handler getHandler() {
        return mainHandler;
    }

    public OkHttpClient getClient() {
        return client;
    }


    /**
     * Method names for the builders that have no dedicated class; put, delete and patch pass these
     * strings to MethodBuilder.
     */
    public static class HttpMethods {
        public static final String METHOD_HEAD = "HEAD";
        public static final String METHOD_DELETE = "DELETE";
        public static final String METHOD_PUT = "PUT";
        public static final String METHOD_PATCH = "PATCH";
    }

    public static GetBuilder getBuilder() {
        return new GetBuilder();
    }

    public static PostBuilder postBuilder() {
        return new PostBuilder();
    }

    public static FormBuilder formBuilder() {
        return new FormBuilder();
    }

    public static MultipartBuilder multipartBuilder() {
        return new MultipartBuilder();
    }

    public static MethodBuilder putBuilder() {
        return new MethodBuilder(HttpMethods.METHOD_PUT);
    }

    public static HeadBuilder headBuilder() {
        return new HeadBuilder();
    }

    public static MethodBuilder deleteBuilder() {
        return new MethodBuilder(HttpMethods.METHOD_DELETE);
    }

    public static MethodBuilder patchBuilder() {
        return new MethodBuilder(HttpMethods.METHOD_PATCH);
    }


    public void enqueue(final RequestCall okHttpRequestWrapper, final RequestCallback callback) {
        // A null callback is replaced by CALLBACK_DEFAULT, so the response is still parsed and
        // notified even when the caller supplies no listener.
        final RequestCallback listener = callback == null ? RequestCallback.CALLBACK_DEFAULT : callback;
        okHttpRequestWrapper.getCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Transport failures such as refused connections or timeouts arrive here. They
                // reach onError unless the call was canceled.
                notifyFailure(call, e, listener);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                // 4xx and 5xx responses go to onError, with the body text as the exception
                // message. If that body cannot be read, the read error goes to onError instead.
                if (response.code() >= 400 && response.code() <= 599) {
                    try {
                        // ResponseBody.string reads the whole body and closes it.
                        notifyFailure(call, new RuntimeException(response.body().string()), listener);
                    } catch (IOException e) {
                        notifyFailure(call, e, listener);
                    }
                    return;
                }
                // Codes outside 400 to 599 count as success. Any exception that
                // parseNetworkResponse throws is sent to onError instead.
                try {
                    Object result = listener.parseNetworkResponse(response);
                    notifySuccess(result, listener);
                } catch (Exception e) {
                    notifyFailure(call, e, listener);
                }
            }
        });

    }

    public void notifyFailure(final okhttp3.Call call, final Exception e, final RequestCallback listener) {
        if (listener == null) {
            return;
        }
        // Canceled calls deliver nothing. Neither onError nor onAfter runs, so cleanup placed in
        // onAfter is skipped for calls stopped by cancelByTag.
        if (call.isCanceled()) {
            return;
        }
        // Posting runs onError and then onAfter on the main thread, whatever thread OkHttp called
        // back on.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(call, e);
                listener.onAfter();
            }
        });
    }

    public void notifySuccess(final Object object, final RequestCallback listener) {
        if (listener == null) {
            return;
        }

        // There is no cancel check here, because no call is passed in. A result that was already
        // parsed is delivered even if its call was canceled afterwards.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(object);
                listener.onAfter();
            }
        });
    }

    /**
     * Matches with tag.equals, so tag must be non-null, and requests that carry no tag never
     * match. Both lists are scanned because a call moves from queued to running when the
     * dispatcher starts it.
     */
    public void cancelByTag(Object tag) {

        for (okhttp3.Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (okhttp3.Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }

    }


    public void setCertificates(InputStream... certificates) {
        // Uses the given certificates with no client key store or password, then rebuilds the
        // client around the resulting factory.
        SSLSocketFactory sslSocketFactory = SslUtils.getSslSocketFactory(certificates, null, null);
        Log.e("TAG","" + sslSocketFactory);
        this.client = getClient().newBuilder()
                .sslSocketFactory(sslSocketFactory)
                .build();
    }

    public void setCertificates(InputStream[] certificates, InputStream bksFile, String password) {
        this.client = getClient().newBuilder()
                .sslSocketFactory(SslUtils.getSslSocketFactory(certificates, bksFile, password))
                .build();
    }

    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.client = getClient().newBuilder()
                .hostnameVerifier(hostnameVerifier)
                .build();
    }

    public void setConnectTimeout(int timeout, TimeUnit unit) {
        // Like the other setters, this affects only requests built from the client after the call.
        this.client = getClient().newBuilder()
                .connectTimeout(timeout, unit)
                .build();
    }

    public void setReadTimeout(int timeout, TimeUnit unit) {
        this.client = getClient().newBuilder()
                .readTimeout(timeout, unit)
                .build();
    }

    public void setWriteTimeout(int timeout, TimeUnit unit) {
        this.client = getClient().newBuilder()
                .writeTimeout(timeout, unit)
                .build();
    }


    public static void downloadFile(String url, FileCallback callback) {
        // Sends a plain GET with no added parameters and hands the outcome to the file callback
        // through RequestCall.execute.
        getBuilder()
                .url(url)
                .build()
                .execute(callback);
    }

}
