/*
 * Holds one prepared OkHttp Request plus optional per-call timeouts set through chainable setters.
 * execute then builds the Call and passes this object, with its callback, to HttpClient. Timeouts
 * of zero or less keep the shared client's values. When there is both a callback and a body, the
 * body is swapped for ProgressBody, which counts bytes as OkHttp writes them.
 */
package call;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.http.HttpClient;
import callback.RequestCallback;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * A built request, with timeouts of its own: execute makes the OkHttp call on HttpClient's client
 * (a copy with these timeouts when any is set, sharing its dispatcher, so cancelByTag reaches it)
 * and hands it to HttpClient.enqueue. A request body reports the share sent to the callback's
 * inProgress on the main looper.
 */
public class RequestCall {
    private final Request request;
    private long connTimeOut;
    private long readTimeOut;
    private long writeTimeOut;
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall connTimeOut(long ms) {
        this.connTimeOut = ms;
        return this;
    }

    public RequestCall readTimeOut(long ms) {
        this.readTimeOut = ms;
        return this;
    }

    public RequestCall writeTimeOut(long ms) {
        this.writeTimeOut = ms;
        return this;
    }

    public Call getCall() {
        return call;
    }

    public void execute(RequestCallback callback) {
        Request sent = request;
        // Without a callback there is nobody to tell, and a bodyless request has nothing to count,
        // so the request goes out unchanged.
        if (callback != null && request.body() != null) {
            sent = request.newBuilder().method(request.method(), new ProgressBody(request.body(), callback)).build();
        }
        OkHttpClient client = HttpClient.getInstance().getClient();
        // Example: readTimeOut(30000) alone gives a copy with a 30 s read timeout and the shared
        // client's connect and write timeouts. With all three at 0, the shared client is used
        // directly.
        if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (connTimeOut > 0) builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            if (readTimeOut > 0) builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            if (writeTimeOut > 0) builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            client = builder.build();
        }
        // Stored before enqueue receives this object, so getCall() already returns it there; it is
        // null until execute runs.
        call = client.newCall(sent);
        HttpClient.getInstance().enqueue(this, callback);
    }

    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final RequestCallback callback;

        ProgressBody(RequestBody body, RequestCallback callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // contentLength is -1 when unknown, and then every report is 0.
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long sent;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    sent += byteCount;
                    final float progress = total > 0 ? (float) sent / total : 0f;
                    // Runs on OkHttp's writing thread. Example: a total of 1000 written in chunks
                    // of 400 and 600 reports 0.4, then 1.0.
                    HttpClient.getInstance().getHandler().post(() -> callback.inProgress(progress));
                }
            });
            body.writeTo(counting);
            // Pushes bytes still held in the counting buffer through write, so the final report is
            // sent; the underlying sink is left open for OkHttp.
            counting.flush();
        }
    }
}
