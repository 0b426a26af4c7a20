/*
 * Stores resumable upload records in one SQLite table through a single UploadLogDBHelper. It
 * inserts rows, finds them by file path or lists them all, updates progress or token by uploadId,
 * and deletes by uploadId. init must run before the first getInstance, because the helper is built
 * from the stored context at that point. The insert and both updates share one lock and each runs
 * in its own transaction; the reads open the database without the lock.
 */
package com.lanrato.riversdk.core.log.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传日志记录数据处理
 */
public class LogDao {
    public static final String TAG = "LogDao";
    /**
     * Created once, inside getInstance, from the context that init stored.
     */
    private static UploadLogDBHelper mDbHelp;
    private static volatile LogDao mInstance = null;
    /**
     * A zero-length array used only as the monitor for writes.
     */
    private static final byte[] lock = new byte[0];
    private static Context context;

    private LogDao() {}

    public static void init(Context context) {
        // Keeps the application context, so the static field does not hold on to an activity.
        LogDao.context = context.getApplicationContext();
    }

    public static LogDao getInstance() {
        if (mInstance == null) {
            synchronized (LogDao.class) {
                if (mInstance == null) {
                    mInstance = new LogDao();
                    mDbHelp = new UploadLogDBHelper(context);
                }
            }
        }
        return mInstance;
    }

    public void insert(UploadLog logInfo) {
        // insert, updateFinishedParts and updateToken take this lock; deleteByUploadId and the
        // reads do not.
        synchronized (lock) {
            SQLiteDatabase db = mDbHelp.getWritableDatabase();
            db.beginTransaction(); //开始事务
            try {
                // The column list and the bind array must stay in the same order, with mode last.
                db.execSQL("insert into "
                                + UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO + "(uploadId, token, finishedParts, totalParts, fileName, filePath, fileSize, mode)" +
                                " values (?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{logInfo.getUploadId(), logInfo.getToken(), logInfo.getFinishedParts(), logInfo.getTotalParts(),
                                logInfo.getFileName(), logInfo.getFilePath(), logInfo.getFileSize(), logInfo.getMode()});
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction(); //结束事务
            }
        }
    }

    public boolean isFilePathAbsent(String filePath) {
        SQLiteDatabase db = mDbHelp.getReadableDatabase();
        String sql = "select count(*) from " + UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO + " where filePath=?";
        Cursor cursor = db.rawQuery(sql, new String[]{filePath});
        // count(*) always yields exactly one row, so moveToFirst succeeds even with no match; zero
        // matches gives 0 and returns true.
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        return result == 0;
    }

    public List<UploadLog> queryAll() {
        ArrayList<UploadLog> arrayList = new ArrayList<>();
        SQLiteDatabase db = mDbHelp.getReadableDatabase();
        String sql = "select uploadId, token, finishedParts, totalParts, fileName, filePath, fileSize, mode from " + UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO;
        Cursor cursor = db.rawQuery(sql, null);
        // Cursor positions 0 to 7 follow the select list, which is also the order of the
        // eight-argument UploadLog constructor.
        while (cursor.moveToNext()) {
            UploadLog uploadLog = new UploadLog(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getLong(6),
                    cursor.getInt(7)
            );
            arrayList.add(uploadLog);
        }
        cursor.close();
        return arrayList;
    }

    public UploadLog queryByFilePath(String filePath) {
        UploadLog result = null;

        SQLiteDatabase db = mDbHelp.getReadableDatabase();
        String sql = "select uploadId, token, finishedParts, totalParts, fileName, filePath, fileSize, mode from " + UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO + " where filePath = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{filePath});
        // Only the first matching row is read and any others with the same path are ignored; null
        // is returned when none match.
        if (cursor.moveToNext()) {
            UploadLog uploadLog = new UploadLog(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getLong(6),
                    cursor.getInt(7)
            );
            result = uploadLog;
        }
        cursor.close();
        return result;
    }

    public void updateFinishedParts(String uploadId, int finishedParts) {
        synchronized (lock) {
            String sql = "update " + UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO + " set finishedParts  = ? where uploadId =?";
            // Bind order matches the placeholders: the new value first, then uploadId. An uploadId
            // with no row updates nothing and raises no error.
            Object[] bindArgs = {finishedParts, uploadId};
            SQLiteDatabase db = mDbHelp.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(sql, bindArgs);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction(); //结束事务
            }
        }
    }

    public void updateToken(String uploadId, String token) {
        synchronized (lock) {
            String sql = "update " + UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO + " set token  = ? where uploadId =?";
            // Same shape as updateFinishedParts, but it writes the token column.
            Object[] bindArgs = {token, uploadId};
            SQLiteDatabase db = mDbHelp.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(sql, bindArgs);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction(); //结束事务
            }
        }
    }

    public void deleteByUploadId(String uploadId) {
        SQLiteDatabase db = mDbHelp.getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes every row with this uploadId; no match removes nothing.
            db.delete(UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO
                    , " uploadId = ?"
                    , new String[]{uploadId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void close() {
        // The helper is static, so this closes the database for every user of the singleton.
        mDbHelp.close();
    }
}
