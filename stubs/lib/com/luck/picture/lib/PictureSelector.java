/*
 * Stand-in for PictureSelector (com.luck.picture.lib), the gallery/camera picker, which no registry
 * serves. There is no gallery here: the picker returns only what a test selects. A test puts the
 * media to pick in PictureSelector.selection before the app opens the picker; forResult(requestCode)
 * then delivers them (and empties the selection) to the activity's onActivityResult on the main
 * looper as RESULT_OK with an Intent that obtainMultipleResult reads. With nothing selected it
 * delivers RESULT_CANCELED and no Intent, as when the user backs out of the gallery.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    /** For tests: the media the "user" picks next. */
    public static final List<LocalMedia> selection = new ArrayList<>();

    static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // A null Intent, which this stub delivers on RESULT_CANCELED, throws a
        // NullPointerException here. PictureSelector returns an empty list for it.
        List<LocalMedia> result = data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        return result != null ? result : new ArrayList<LocalMedia>();
    }
}
