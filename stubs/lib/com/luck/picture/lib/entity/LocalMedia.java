/*
 * Stand-in for PictureSelector's picked medium (com.luck.picture.lib), which no registry serves: a
 * file's path and, when it was compressed, the compressed copy's path. Tests make these for
 * PictureSelector.selection.
 */
package com.luck.picture.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalMedia implements Parcelable {
    private final String path;
    private final String compressPath;
    private final boolean compressed;

    /**
     * Only the path, the compressed path and the flag are kept, fixed at construction.
     * PictureSelector's LocalMedia also has a no-argument constructor with setters, and fields
     * such as the crop path and duration.
     */
    public LocalMedia(String path, String compressPath, boolean compressed) {
        this.path = path;
        this.compressPath = compressPath;
        this.compressed = compressed;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(compressPath);
        dest.writeInt(compressed ? 1 : 0);
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in.readString(), in.readString(), in.readInt() == 1);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
