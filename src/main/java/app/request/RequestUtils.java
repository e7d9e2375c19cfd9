/*
 * Provides static shortcuts that forward to the shared RequestDispatcher. get goes to request,
 * which sends params through a multipart builder, and upload goes to requestWithFile. The optional
 * obj becomes the request tag that HttpClient.cancelByTag matches.
 */
package app.request;

import com.sobot.chat.utils.LogUtils;

import app.request.dispatch.RequestDispatcher;

import java.util.Map;

public class RequestUtils {
    /**
     * Passes a null tag, so requests sent this way cannot be canceled by tag.
     */
    public static void get(String url, Map<String, String> params,RequestDispatcher.ResultListener listener){
        RequestDispatcher.getInstance().request(null,url,  params, listener);
    }

    public static void get(Object obj,String url, Map<String, String> params,RequestDispatcher.ResultListener listener){
        RequestDispatcher.getInstance().request(obj,url,  params, listener);
    }

    public static void upload(Object obj,String url, Map<String, String> params,String filePath,RequestDispatcher.ResultListener listener){
        if (params != null) {
            StringBuilder stringBuffer = new StringBuilder();
            stringBuffer.append("sobot---请求参数： url = " + url + ", filePath=" + filePath + "  ");
            for (String str : params.keySet()) {
                stringBuffer.append(str).append("=").append(params.get(str)).append(", ");
            }
            String value = stringBuffer.toString();
            // Drops the trailing comma and space. With an empty map it removes the two spaces
            // after filePath instead. requestWithFile logs the same parameters again.
            value = value.substring(0, value.length() - 2);
            LogUtils.e(value);
        }
        RequestDispatcher.getInstance().requestWithFile(obj,url,  params,filePath, listener);
    }

    /**
     * 返回String的回调
     */
    public interface TextCallback {
        /**
         * 返回成功的返回String数据
         *
         * @param text
         */
        void onSuccess(String text);

        /**
         * 返回请求失败的提示
         *
         * @param errorStr
         */
        void onError(String errorStr);
    }



}
