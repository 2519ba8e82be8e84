/*
 * Declares a parcelable list of IImage entries. It supports access, removal and index lookup by
 * position or by image, lookup by Uri, and a per-index thumbnail check that may throw IOException.
 * It is opened against a ContentResolver and later closed or deactivated.
 */
package com.renlenix.spotbroslib.crop;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

public interface IImageList extends Parcelable {
    int getCount();

    IImage getImageAt(int i);

    boolean removeImage(IImage image);

    boolean removeImageAt(int i);

    void checkThumbnail(int i) throws IOException;

    int getImageIndex(IImage image);

    IImage getImageForUri(Uri uri);

    void deactivate();

    boolean isEmpty();

    HashMap<String, String> getBucketIds();

    void open(ContentResolver contentResolver);

    void close();
}
