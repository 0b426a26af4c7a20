/*
 * Opens or creates the SQLite file named by DB_NAME at DB_VERSION, creating only the IP connection
 * table on first open.
 */
package com.lanrato.riversdk.dnsdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DNS连接数据库
 */
class DnsDbHelper extends SQLiteOpenHelper implements DbConstants{

    public DnsDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_IP_CONNECT_INFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the connection table and recreates it, discarding all stored
        // statistics.
        db.execSQL("drop table if exists " + TABLE_IP_CONNECT_INFO);
        onCreate(db);
    }
}
