/*
 * A download callback that copies the body's byte stream into the file at destFilePath in 8 KiB
 * chunks on the calling thread, creating missing parent folders first. Every chunk posts a
 * progress update through HttpClient's handler.
 */
package callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.http.HttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves the response body to destFilePath and delivers that file; while saving, the share
 * received so far (0..1) and the total length reach inProgress on the main looper.
 */
public abstract class FileCallback extends RequestCallback<File> {
    private final String destFilePath;

    public FileCallback(String destFilePath) {
        this.destFilePath = destFilePath;
    }

    @Override
    public File parseNetworkResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        final long total = body.contentLength();
        // An existing file is overwritten, since FileOutputStream opens it without append.
        File file = new File(destFilePath);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long received = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                received += read;
                // Example: a total of 20000 read as 8192, 8192 and 3616 bytes reports about 0.41,
                // 0.82 and 1.0. An unknown length (-1) reports 0 throughout.
                final float progress = total > 0 ? (float) received / total : 0f;
                HttpClient.getInstance().getHandler().post(() -> inProgress(progress, total));
            }
        }
        return file;
    }

    public void inProgress(float progress, long total) {
    }
}
