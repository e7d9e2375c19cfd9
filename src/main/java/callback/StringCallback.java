/*
 * Reads the whole body into memory at once with OkHttp's string(), decoded by the body's charset.
 */
package callback;

import java.io.IOException;

import okhttp3.Response;

/** Delivers the response body as text. */
public abstract class StringCallback extends RequestCallback<String> {
    @Override
    public String parseNetworkResponse(Response response) throws IOException {
        return response.body().string();
    }
}
