/*
 * Acts as a content provider for images that keeps only a file path per image, in the static paths
 * list that both the provider and the tests read. insert and call append a path and return an
 * EXTERNAL_CONTENT_URI whose ID is the new list size, so IDs run 1, 2, 3 in insertion order. query
 * maps such an ID back to list index ID minus 1. onCreate empties the list, so each setup of the
 * provider starts with no images, and delete and update change nothing.
 */
package canberra.com.naturemapr;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store, as far as the camera and gallery paths use it: images with their
 * file paths, and the scan that turns a camera's file into a content URI.
 */
public class DeviceGallery extends ContentProvider {
    /**
     * Static, so a test can read the path added last without holding the provider instance; it is
     * shared by every instance.
     */
    static final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        paths.clear();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The cursor's columns follow whatever projection the caller asks for.
        MatrixCursor cursor = new MatrixCursor(projection);
        // A purely numeric last segment selects one image by ID; any other URI, such as the
        // collection URI ending in media, lists every image.
        boolean one = uri.getLastPathSegment().matches("\\d+");
        for (int i = 0; i < paths.size(); i++) {
            // IDs are 1-based: after two inserts, a query for …/2 skips i = 0 and keeps only i =
            // 1, the second path.
            if (one && Long.parseLong(uri.getLastPathSegment()) != i + 1)
                continue;
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                String column = projection[c];
                // DATA gives the stored path and MIME_TYPE is always image/jpeg; any other
                // requested column reads 0.
                row[c] = column.equals(MediaStore.Images.Media.DATA) ? paths.get(i)
                        : column.equals(MediaStore.Images.Media.MIME_TYPE) ? "image/jpeg" : (Object) 0;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString(MediaStore.Images.Media.DATA));
        // The ID is the size after adding, so the first image gets 1, matching the i + 1 that
        // query compares against. The uri argument is not read, which lets call pass null.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // The method name and extras are ignored: every call treats arg as a file path, inserts
        // it, and returns the new URI under EXTRA_STREAM.
        out.putParcelable(Intent.EXTRA_STREAM, insert(null, values(arg)));
        return out;
    }

    private static ContentValues values(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        return values;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
