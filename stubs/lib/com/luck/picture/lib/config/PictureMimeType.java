/*
 * Stand-in for PictureSelector's media types (com.luck.picture.lib), which no registry serves: the
 * type the app opens the gallery with.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }
}
