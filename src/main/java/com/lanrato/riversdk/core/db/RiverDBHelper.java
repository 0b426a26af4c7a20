/*
 * Opens the SDK database whose one table, WebOperations, holds web operations waiting to be
 * reported; the caller chooses the file name and version.
 */
package com.lanrato.riversdk.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's own database: the web operations that wait to be reported.
 */
public class RiverDBHelper extends SQLiteOpenHelper {

    public RiverDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS WebOperations (type TEXT, operation TEXT, extentParam TEXT, createTime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On any version upgrade the queued operations are discarded and an empty table is created
        // again.
        db.execSQL("DROP TABLE IF EXISTS WebOperations");
        onCreate(db);
    }
}
