/*
 * A test-only ContentProvider that the editor tests register under the media store authority.
 */
package com.tordania.ghost.camera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/** The device's media store as a test sees it: it keeps the path of the last row deleted. */
class TestGallery extends ContentProvider {

    String deleted;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Takes the first selection argument as the deleted path; a null or empty array throws
        // here.
        deleted = selectionArgs[0];
        // Reports one row deleted whatever the selection.
        return 1;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Queries return no cursor, and insert and update change nothing.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
