/*
 * Opens the SQLite file that keeps chunked-download progress and creates its two tables on first
 * use.
 */
package com.lanrato.riversdk.core.net.chunks.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of chunked downloads: one row per chunk, and one per file, both keyed by URL.
 */
public class DownloadDBHelper extends SQLiteOpenHelper {

    public static final String TABLE_DOWNLOAD_INFO = "download_info";
    public static final String TABLE_LOCALDOWNLOAD_INFO = "localdownload_info";

    private static final String DB_NAME = "RiverSDK_download.db";
    private static final int VERSION = 1;

    public DownloadDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Neither table declares a key, so rows are told apart only by the columns a query matches
        // on, such as url and chunk_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOAD_INFO
                + " (chunk_id INTEGER, start_position INTEGER, end_position INTEGER, completed_size INTEGER, url TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOCALDOWNLOAD_INFO
                + " (name TEXT, filePath TEXT, url TEXT, completedSize INTEGER, fileSize INTEGER, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and calls onCreate, so every saved chunk and file
        // row is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCALDOWNLOAD_INFO);
        onCreate(db);
    }
}
