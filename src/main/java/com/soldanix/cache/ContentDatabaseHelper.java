/*
 * Manages a SQLite database with one content table of cached pages, where each row holds a title,
 * page and thumbnail paths derived from a cache folder, the source URL and an insertion timestamp.
 * Any schema upgrade drops and recreates the table, discarding existing rows. Insert and clear
 * each open a writable connection, perform one write and close it.
 */
package com.soldanix.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class ContentDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    public ContentDatabaseHelper(Context context) {
        super(context, "SoldaNixContent.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String createTableCache = "CREATE TABLE IF NOT EXISTS content (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, file_location TEXT, " +
                "thumbnail TEXT, original_url TEXT, " +
                "tags TEXT, timestamp TEXT DEFAULT CURRENT_TIMESTAMP" +
                                  ")";

        sqLiteDatabase.execSQL(createTableCache);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS content");
        onCreate(sqLiteDatabase);
    }

    public synchronized void insertContent(String cachePath, String cachedPageTitle, String bodyUrl) {
        SQLiteDatabase db = null;
        try {
            // If opening fails the exception is printed and the insert below is silently skipped.
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        ContentValues values = new ContentValues();

        // cachePath must end with a separator, as getTimestampedCachePath and
        // buildCacheDirectoryPath produce, since file names are appended directly; the folder path
        // itself is stored in tags.
        values.put("file_location", cachePath + "index.html");
        values.put("tags", cachePath);
        values.put("title", cachedPageTitle);
        values.put("thumbnail", cachePath + "thumbnail.png");
        values.put("original_url", bodyUrl);

        if (db != null) {
            db.insert("content", null, values);
            db.close();
        }
    }

    public void clearContent() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        if (db != null) {
            db.delete("content", null, null);
            db.close();
        }
    }

}
