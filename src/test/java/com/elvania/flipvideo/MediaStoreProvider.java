package com.elvania.flipvideo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The media store in the host's place: the external and internal video tables in SQLite, so the
 * app's own selection, arguments and sort order are what SQLite evaluates.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    public static MediaStoreProvider register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        return Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"external", "internal"})
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT,"
                    + " title TEXT, artist TEXT, album TEXT, duration INTEGER, date_added INTEGER)");
        return true;
    }

    public void addVideo(String path, String folder, String title, long duration, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("bucket_display_name", folder);
        values.put("title", title);
        values.put("album", folder);
        values.put("duration", duration);
        values.put("date_added", dateAdded);
        db.insert("external", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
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
