/*
 * The abstract contract of the app.http callbacks: parseNetworkResponse turns the raw response
 * into T, onError and onResponse must be implemented, and onAfter and inProgress are optional
 * hooks that do nothing by default.
 */
package callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callback of the app.http stack: HttpClient parses the response with parseNetworkResponse on
 * OkHttp's thread, then calls onResponse or onError and onAfter on the main looper; progress
 * reaches inProgress on the main looper too.
 */
public abstract class RequestCallback<T> {
    /** Stands in for a null callback: reads nothing and does nothing. */
    public static final RequestCallback CALLBACK_DEFAULT = new RequestCallback() {
        @Override
        public Object parseNetworkResponse(Response response) {
            // Closes the unread response so its connection is released, because no body is ever
            // consumed.
            response.close();
            return null;
        }

        @Override
        public void onError(Call call, Exception e) {
        }

        @Override
        public void onResponse(Object response) {
        }
    };

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);

    public void onAfter() {
    }

    /** Share of the request body sent so far, 0..1. */
    public void inProgress(float progress) {
    }
}
