/*
 * Gathers a URL, a tag, form fields and file parts, then build() turns them into one POST Request
 * wrapped in a RequestCall. The fields are written before the files, and each group keeps the
 * order in which it was added.
 */
package requestbuilder;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import call.RequestCall;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/** A multipart/form-data POST: each param is a form field, each file a file part. */
public class MultipartBuilder {
    private String url;
    /**
     * Passed to Request.Builder.tag, so the request can be found or cancelled by it later. It
     * stays null unless tag() is called.
     */
    private Object tag;
    private final Map<String, String> params = new LinkedHashMap<>();
    /**
     * A list rather than a map, so the same field name can carry several files.
     */
    private final List<FilePart> files = new ArrayList<>();

    public MultipartBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public MultipartBuilder url(String url) {
        this.url = url;
        return this;
    }

    /** Sets the fields to these (null for none); addParams adds to them. */
    public MultipartBuilder params(Map<String, String> params) {
        this.params.clear();
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public MultipartBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    public MultipartBuilder addFile(String name, String filename, File file) {
        files.add(new FilePart(name, filename, file));
        return this;
    }

    public RequestCall build() {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        for (FilePart part : files) {
            // The type is guessed from the file name's extension alone, so "photo.jpg" gets
            // image/jpeg. An unknown or missing extension gives null, which falls back to
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(part.filename);
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            // The file is read only when the body is written, so it must still exist when the
            // request is sent.
            body.addFormDataPart(part.name, part.filename, RequestBody.create(mediaType, part.file));
        }
        return new RequestCall(new Request.Builder().url(url).tag(tag).post(body.build()).build());
    }

    private static class FilePart {
        final String name;
        final String filename;
        final File file;

        FilePart(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }
}
