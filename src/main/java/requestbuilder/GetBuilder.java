/*
 * Collects a URL and ordered query parameters; build() parses the URL, appends the parameters, and
 * wraps a GET Request in a RequestCall.
 */
package requestbuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import call.RequestCall;
import okhttp3.HttpUrl;
import okhttp3.Request;

/** A GET request; the params go into the URL's query. */
public class GetBuilder {
    private String url;
    /**
     * Insertion order is kept, so adding a=1 then b=2 gives ?a=1&b=2. Adding a key again replaces
     * its value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    public RequestCall build() {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL. Query parameters already
        // in the URL stay, and the new ones are encoded and appended.
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.addQueryParameter(param.getKey(), param.getValue());
        }
        return new RequestCall(new Request.Builder().url(query.build()).get().build());
    }
}
