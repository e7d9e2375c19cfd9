/*
 * Sends the SDK's form requests, downloads and file uploads through HttpClient's builders and adds
 * the from and version parameters to each. It adapts the string and file callbacks into
 * ResultListener and FileProgressListener calls. request uses 8-second timeouts, while
 * downloadFile and requestWithFile use 30 seconds. Every error is reported with the call's
 * toString as the message and -1 as the code.
 */
package app.request.dispatch;

import android.text.TextUtils;

import com.sobot.chat.utils.LogUtils;

import app.request.ApiUrls;
import callback.FileCallback;
import callback.StringCallback;
import app.http.HttpClient;
import requestbuilder.MultipartBuilder;

import java.io.File;
import java.util.Map;

public class RequestDispatcher {
    private static RequestDispatcher instance;

    private RequestDispatcher() {

    }

    public static RequestDispatcher getInstance() {
        if (instance == null) {
            instance = new RequestDispatcher();
        }
        return instance;
    }


    public void request(Object obj, String url, Map<String, String> params, final ResultListener listener) {
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append("sobot---请求参数： url = " + url + "  ");
        // Precondition: params must be non-null, because keySet is read without the null check
        // that requestWithFile makes.
        for (String str : params.keySet()) {
            stringBuffer.append(str).append("=").append(params.get(str)).append(", ");
        }
        String value = stringBuffer.toString();
        // Drops the trailing comma and space. For an empty map it removes the two spaces after the
        // url instead, e.g. "url = x  " becomes "url = x".
        value = value.substring(0, value.length() - 2);
        LogUtils.e(value);
        // The caller's params are added first, then from and version. The tag lets
        // HttpClient.cancelByTag find this request later.
        HttpClient.multipartBuilder().tag(obj)
                .url(url)
                .params(params)
                .addParams("from", "2")
                .addParams("version", ApiUrls.SDK_VERSION).build()
                .connTimeOut(8000L).readTimeOut(8000L)
                .writeTimeOut(8000L).execute(new StringCallback() {
                    @Override
                    public void onResponse(String res) {
                        listener.onSuccess(res);
                    }

                    @Override
                    public void onError(okhttp3.Call call, Exception e) {
                        // The listener receives the exception, the call's string form and -1, not
                        // an HTTP status code.
                        listener.onError(e, call.toString(), -1);
                    }
                });
    }


    public void downloadFile(String url, File destFile, Map<String, String> params, final FileProgressListener listener) {
        // destFile must be non-null, since its absolute path is read before the request starts.
        // Only from and version are added to the url.
        HttpClient.getBuilder().url(url)
                .addParams("from", "2")
                .addParams("version", ApiUrls.SDK_VERSION).build()
                .writeTimeOut(30000L).connTimeOut(30000L).readTimeOut(30000L).execute(new FileCallback(destFile.getAbsolutePath()) {

                    @Override
                    public void onError(okhttp3.Call call, Exception e) {
                        listener.onError(e, call.toString(), -1);
                    }

                    public void onResponse(File res) {
                        listener.onSuccess(res);
                    }

                    @Override
                    public void inProgress(float current, long total) {
                        // If current is a fraction from 0 to 1, this gives a percentage truncated
                        // toward zero. For example, 0.456 reports 45.
                        listener.onProgress((int) (current * 100));
                    }
                });
    }


    public void requestWithFile(Object obj, final String url, Map<String, String> params, String filePath, final ResultListener listener) {
        if (params != null) {
            StringBuilder stringBuffer = new StringBuilder();
            stringBuffer.append("sobot---请求参数： url = " + url + ", filePath=" + filePath + "  ");
            for (String str : params.keySet()) {
                stringBuffer.append(str).append("=").append(params.get(str)).append(", ");
            }
            String value = stringBuffer.toString();
            value = value.substring(0, value.length() - 2);
            LogUtils.e(value);
        }
        MultipartBuilder builder = HttpClient.multipartBuilder();
        // A null or empty path sends the request without a file part. Otherwise the part is named
        // file and carries the file's own name.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            builder.addFile("file", file.getName(), file);
        }
        builder.url(url).params(params).tag(obj).addParams("from", "2")
                .addParams("version", ApiUrls.SDK_VERSION).build()
                .writeTimeOut(30000L).connTimeOut(30000L).readTimeOut(30000L).execute(new StringCallback() {
                    @Override
                    public void onResponse(String res) {
                        listener.onSuccess(res);
                    }

                    @Override
                    public void onError(okhttp3.Call call, Exception e) {
                        listener.onError(e, call.toString(), -1);
                    }

                    @Override
                    public void inProgress(float current) {
                        super.inProgress(current);
                        // Runs the base implementation first, then forwards the same value as a
                        // truncated percentage, so 0.999 reports 99.
                        listener.onProgress((int) (current * 100));
                    }
                });
    }

    /**
     * 返回文件的回调
     */
    public interface FileProgressListener {
        void onSuccess(File body);

        void onError(Exception call, String errorMsg, int errorNo);

        void onProgress(int progress);
    }


    /**
     * 返回String的回调
     */
    public interface ResultListener {
        void onSuccess(String text);

        void onError(Exception call, String errorMsg, int errorNo);

        void onProgress(int progress);

    }
}
