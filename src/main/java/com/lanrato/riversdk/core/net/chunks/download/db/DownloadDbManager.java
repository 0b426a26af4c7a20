/*
 * Persists download progress in two SQLite tables through a lazily created singleton:
 * TABLE_DOWNLOAD_INFO keeps one row per chunk (url, chunk_id, start and end position, completed
 * size) and TABLE_LOCALDOWNLOAD_INFO keeps one row per file (name, path, url, completed size, file
 * size, status). init must run before the first getInstance, because getInstance builds the
 * DownloadDBHelper from the context that init stored. Chunk-table inserts and progress updates
 * serialize on chunkLock, and file-table inserts and updates serialize on fileLock; reads and
 * deletes take neither lock. Each write runs in its own transaction. A failing statement is only
 * printed, so the caller sees no error and the transaction is rolled back.
 */
package com.lanrato.riversdk.core.net.chunks.download.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.chunks.ChunkInfo;
import com.lanrato.riversdk.chunks.DownloadFileStatus;

import java.util.ArrayList;
import java.util.List;

public class DownloadDbManager {
    /**
     * Volatile, so a thread that sees a non-null value in getInstance's unlocked check also sees
     * the object fully constructed.
     */
    private static volatile DownloadDbManager instance;
    /**
     * Set only inside getInstance, together with instance, so any method reached through the
     * singleton finds it already created.
     */
    private static DownloadDBHelper dbHelper;
    private static Context context;

    private DownloadDbManager() {

    }

    public static void init(Context applicationContext) {
        // Keeps the application context rather than the one passed in, so the singleton does not
        // hold on to an Activity or other short-lived context.
        context = applicationContext.getApplicationContext();
    }

    public static DownloadDbManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building a helper.
        if (instance == null) {
            synchronized (DownloadDbManager.class) {
                if (instance == null) {
                    // The helper is assigned before the volatile instance is written, so any
                    // thread that reads a non-null instance also sees dbHelper set.
                    dbHelper = new DownloadDBHelper(context);
                    instance = new DownloadDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * Changes only the status column of the file row for url. If no row matches, nothing changes
     * and nothing is reported.
     */
    public void updateStatus(String url, int status) {
        synchronized (fileLock) {
            String sql = "update " + DownloadDBHelper.TABLE_LOCALDOWNLOAD_INFO
                    + " set status = ? where url = ?";
            Object[] params = new Object[]{status, url};
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                database.execSQL(sql, params);
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Returns one ChunkInfo per chunk row stored for url, in whatever order SQLite yields, because
     * the query has no ORDER BY. An unknown url gives an empty list, not null.
     */
    public List<ChunkInfo> getChunkInfos(String url) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        List<ChunkInfo> list = new ArrayList<>();

        Cursor cursor = database.rawQuery("select chunk_id, url, start_position, end_position, completed_size from " + DownloadDBHelper.TABLE_DOWNLOAD_INFO + " where url=?", new String[]{url});
        while (cursor.moveToNext()) {
            // Column indexes follow the select list: 0 chunk_id, 1 url, 2 start_position, 3
            // end_position, 4 completed_size.
            int chunk_id = cursor.getInt(0);
            String url_chunk = cursor.getString(1);
            long start_position = cursor.getLong(2);
            long end_position = cursor.getLong(3);
            long completed_size = cursor.getLong(4);
            list.add(new ChunkInfo(chunk_id, url_chunk, start_position, end_position, completed_size));
        }
        cursor.close();

        return list;
    }

    /**
     * Looks only at the chunk table: it returns true when no chunk row has this url, and a count
     * of 3 gives false. A file-status row on its own does not count.
     */
    public boolean isNotExists(String url) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select count(*) from " + DownloadDBHelper.TABLE_DOWNLOAD_INFO + " where url=?", new String[]{url});
        int result = 0;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result == 0;
    }

    /**
     * Inserts every chunk in one transaction, so one failing row means none of the batch is kept.
     */
    public void insertChunks(List<ChunkInfo> chunks) {
        synchronized (chunkLock) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                for (ChunkInfo info : chunks) {
                    database.execSQL("insert into " + DownloadDBHelper.TABLE_DOWNLOAD_INFO
                            + "(chunk_id, start_position, end_position, completed_size, url) values (?, ?, ?, ?, ?)",
                            new Object[]{info.getChunkId(), info.getStartPosition(),
                                    info.getEndPosition(), info.getCompletedSize(), info.getUrl()});
                }
                database.setTransactionSuccessful();
            } catch (SQLException t) {
                t.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Returns the first file row for url, or null when there is none. Columns are read in
     * select-list order.
     */
    public DownloadFileStatus getFileStatus(String url) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        DownloadFileStatus info = null;
        Cursor cursor = database.rawQuery("select name, filePath, url, completedSize, fileSize, status from " + DownloadDBHelper.TABLE_LOCALDOWNLOAD_INFO + " where url = ?", new String[]{url});
        if (cursor.moveToNext()) {
            String fileName = cursor.getString(0);
            String filePath = cursor.getString(1);
            String url_ = cursor.getString(2);
            long completedSize = cursor.getLong(3);
            long fileSize = cursor.getLong(4);
            int status = cursor.getInt(5);
            info = new DownloadFileStatus(fileName, filePath, url_, completedSize, fileSize, status);
        }
        cursor.close();
        return info;
    }

    /**
     * Reads every file row with no filter; an empty table gives an empty list.
     */
    public List<DownloadFileStatus> getAllFileStatuses() {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        List<DownloadFileStatus> entityArrayList = new ArrayList<>();
        Cursor cursor = database.rawQuery("select name, filePath, url, completedSize, fileSize, status from " + DownloadDBHelper.TABLE_LOCALDOWNLOAD_INFO, null);
        while (cursor.moveToNext()) {
            String fileName = cursor.getString(0);
            String filePath = cursor.getString(1);
            String url = cursor.getString(2);
            long completedSize = cursor.getLong(3);
            long fileSize = cursor.getLong(4);
            int status = cursor.getInt(5);
            DownloadFileStatus info = new DownloadFileStatus(fileName, filePath, url, completedSize, fileSize, status);
            entityArrayList.add(info);
        }
        cursor.close();
        return entityArrayList;
    }

    /**
     * Single-row form of insertChunks, guarded by the same chunkLock.
     */
    public void insertChunk(ChunkInfo info) {
        synchronized (chunkLock) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                database.execSQL("insert into " + DownloadDBHelper.TABLE_DOWNLOAD_INFO
                                + "(chunk_id, start_position, end_position, completed_size, url) values (?, ?, ?, ?, ?)",
                        new Object[]{info.getChunkId(), info.getStartPosition(),
                                info.getEndPosition(), info.getCompletedSize(), info.getUrl()});
                database.setTransactionSuccessful();

            } catch (SQLException t) {
                t.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Deletes the chunk rows and the file row for url in one transaction, so either both deletes
     * are kept or neither is. It takes no lock and catches any Exception, not only SQLException.
     */
    public void deleteByUrl(String url) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.delete(DownloadDBHelper.TABLE_DOWNLOAD_INFO, " url = ?", new String[]{url});
            database.delete(DownloadDBHelper.TABLE_LOCALDOWNLOAD_INFO, " url = ?", new String[]{url});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Issues a plain insert and does not check for an existing row with the same url.
     */
    public void insertFileStatus(DownloadFileStatus infoEntity) {
        synchronized (fileLock) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                database.execSQL("insert into " + DownloadDBHelper.TABLE_LOCALDOWNLOAD_INFO
                                + " (name, filePath, url, completedSize, fileSize, status) values(?, ?, ?, ?, ?, ?)",
                        new Object[]{infoEntity.getName(), infoEntity.getFilePath(), infoEntity.getUrl(),
                                infoEntity.getCompletedSize(), infoEntity.getFileSize(), infoEntity.getStatus()});
                database.setTransactionSuccessful();
            } catch (SQLException t) {
                t.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Empty arrays used only as monitors. chunkLock covers chunk-table writes and fileLock covers
     * file-table writes, so writers to one table never wait on writers to the other.
     */
    private static final byte[] chunkLock = new byte[0];
    private static final byte[] fileLock = new byte[0];

    /**
     * threadId is matched against chunk_id, so a chunk is addressed by the pair (url, chunk_id).
     * For example, url U with threadId 2 and 4096 sets completed_size to 4096 on U's chunk 2 only.
     * The stored value is replaced, not added to.
     */
    public void updateChunkProgress(String url, int threadId, long compeletedSize) {
        synchronized (chunkLock) {
            String sql = "update " + DownloadDBHelper.TABLE_DOWNLOAD_INFO
                    + " set completed_size  = ? where chunk_id =? and url=?";
            Object[] params = new Object[]{compeletedSize, threadId, url};
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                database.execSQL(sql, params);
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Sets completed size and status of the file row in a single statement, so the two values
     * change together.
     */
    public void updateFileProgress(String url, long completedSize, int status) {
        synchronized (fileLock) {
            String sql = "update " + DownloadDBHelper.TABLE_LOCALDOWNLOAD_INFO
                    + " set completedSize = ?, status = ? where url = ?";
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                database.execSQL(sql, new Object[]{completedSize, status, url});
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Deletes only the chunk whose chunk_id equals countId for url; the file's other chunks and
     * its file row remain.
     */
    public void deleteChunk(String url, int countId) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL("DELETE from " + DownloadDBHelper.TABLE_DOWNLOAD_INFO
                    + " where url = ? and chunk_id=?", new Object[]{url, countId});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes every chunk row for url but keeps the file row, unlike deleteByUrl.
     */
    public void deleteChunks(String url) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.delete(DownloadDBHelper.TABLE_DOWNLOAD_INFO, " url = ?", new String[]{url});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The singleton and dbHelper are kept, so later calls reopen the database through the helper.
     */
    public void close() {
        dbHelper.close();
    }
}
