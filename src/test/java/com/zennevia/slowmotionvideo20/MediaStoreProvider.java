package com.zennevia.slowmotionvideo20;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The MediaStore provider that Robolectric lacks: registered for authority "media", it keeps the
 * videos inserted into it in an in-memory SQLite table and answers queries with their projection,
 * selection and sort order.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    public static void register() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Adds a video through the app's content resolver, as the camera app would. */
    public static void addVideo(Context context, String path, long duration, long dateTaken, String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.DATA, path);
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Video.VideoColumns.DESCRIPTION, description);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_data TEXT, duration INTEGER, datetaken INTEGER, description TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("video", null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
