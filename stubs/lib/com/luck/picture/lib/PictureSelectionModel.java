/*
 * Stand-in for PictureSelector's option chain (com.luck.picture.lib), which no registry serves: keeps
 * the options the app sets and, on forResult, hands the test's selection back (see PictureSelector).
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.luck.picture.lib.entity.LocalMedia;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class PictureSelectionModel {
    private final Activity activity;
    private final int mimeType;
    private int themeStyleId;
    private int minSelectNum;
    private int maxSelectNum;
    private int imageSpanCount;
    private boolean previewImage;
    private boolean isCamera;
    private boolean openClickSound;
    private boolean zoomAnim;
    private boolean compress;
    private boolean enableCrop;
    private boolean isGif;
    private int aspectRatioX;
    private int aspectRatioY;
    private String outputCameraPath;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        this.themeStyleId = themeStyleId;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        this.imageSpanCount = imageSpanCount;
        return this;
    }

    public PictureSelectionModel previewImage(boolean previewImage) {
        this.previewImage = previewImage;
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        this.isCamera = isCamera;
        return this;
    }

    public PictureSelectionModel openClickSound(boolean openClickSound) {
        this.openClickSound = openClickSound;
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        this.zoomAnim = zoomAnim;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel isGif(boolean isGif) {
        this.isGif = isGif;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        return this;
    }

    public PictureSelectionModel setOutputCameraPath(String outputCameraPath) {
        this.outputCameraPath = outputCameraPath;
        return this;
    }

    public void forResult(final int requestCode) {
        // The selection is copied and emptied when forResult is called, not when the result is
        // delivered. None of the options set above is applied: no min or max count is checked, and
        // nothing is compressed or cropped. Every queued LocalMedia comes back exactly as the test
        // made it.
        final ArrayList<LocalMedia> picked = new ArrayList<>(PictureSelector.selection);
        PictureSelector.selection.clear();
        // No activity is started, so the caller is never paused or resumed. onActivityResult just
        // runs on a later main-looper turn, whereas the real picker returns its result from an
        // activity of its own.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (picked.isEmpty()) {
                    deliver(requestCode, Activity.RESULT_CANCELED, null);
                } else {
                    Intent data = new Intent();
                    data.putParcelableArrayListExtra(PictureSelector.EXTRA_RESULT_SELECTION, picked);
                    deliver(requestCode, Activity.RESULT_OK, data);
                }
            }
        });
    }

    private void deliver(int requestCode, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            // onActivityResult is called by reflection here, so an exception it throws reaches the
            // main looper wrapped in an InvocationTargetException inside a RuntimeException, not
            // as itself.
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
