/*
 * An immutable pair of content Uri and file path, made Parcelable so it can travel in Intents and
 * Bundles. SelectionManager identifies an image by Uri equality alone.
 */
package com.renvozo.album.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of a folder: its MediaStore content Uri and its file path.
 */
public class ImageItem implements Parcelable {
    private final Uri uri;
    private final String path;

    public ImageItem(Uri uri, String path) {
        this.uri = uri;
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, Uri then path, must match the read order in createFromParcel.
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel source) {
            // Uri's class loader is passed so the Uri can be recreated; the read order matches the
            // constructor's arguments.
            return new ImageItem((Uri) source.readParcelable(Uri.class.getClassLoader()),
                    source.readString());
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
