/*
 * Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare), which no registry serves. Sharing
 * goes to an outside app and service that isn't here: show() shows nothing and records what was
 * shared, a copy of the fields set so far ("title", "titleUrl", "text", "url", "comment", "site",
 * "siteUrl", "platform", "imageData", "disableSSOWhenAuthorize"), in OnekeyShare.shared.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnekeyShare {
    /** What each show() shared, oldest first. */
    public static final List<Map<String, Object>> shared = new ArrayList<>();

    private final Map<String, Object> params = new HashMap<>();

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setPlatform(String platform) {
        params.put("platform", platform);
    }

    public void disableSSOWhenAuthorize() {
        params.put("disableSSOWhenAuthorize", true);
    }

    public void setImageData(Bitmap imageData) {
        params.put("imageData", imageData);
    }

    public void show(Context context) {
        shared.add(new HashMap<>(params));
    }
}
