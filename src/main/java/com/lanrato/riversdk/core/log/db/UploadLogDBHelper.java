/*
 * Opens the database of log uploads. Each row of its one table keeps an upload's id, token, parts
 * done and total parts, file details and mode, so an upload can go on after a restart.
 */
package com.lanrato.riversdk.core.log.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of log uploads, so that an upload goes on from its last part after a restart.
 */
public class UploadLogDBHelper extends SQLiteOpenHelper {

    /**
     * Public so that code outside this helper uses the same table name.
     */
    public static final String TABLE_UPLOAD_LOG_INFO = "upload_log_info";

    private static final String DB_NAME = "RiverSDK_upload_log.db";
    /**
     * Raising this runs onUpgrade, which drops every stored upload.
     */
    private static final int VERSION = 1;

    public UploadLogDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_UPLOAD_LOG_INFO
                + " (uploadId TEXT, token TEXT, finishedParts INTEGER, totalParts INTEGER, fileName TEXT,"
                + " filePath TEXT, fileSize INTEGER, mode INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table loses the progress of every unfinished upload.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_UPLOAD_LOG_INFO);
        onCreate(db);
    }
}
