/*
 * Performs the SQLite reads and writes behind the DNS cache: inserting, updating, querying and
 * deleting rows of the IP connection table, plus deprecated methods for the older address table.
 * Each write opens its own transaction on the writable database, marks it successful only after
 * the statement runs, and ends it in finally, so an SQLException rolls that statement back and is
 * logged instead of thrown. Reads build model objects from fixed positions of an explicit select
 * list and close the cursor in finally. Time fields are read as strings and parsed to long, and
 * dates are compared as text.
 */
package com.lanrato.riversdk.dnsdb;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.dns.model.IPAddressData;
import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * DNS数据表Dao层
 */
class DnsDaoImpl implements DnsDao, DbConstants {
    //logcat tag
    private static final String TAG = "DNSDaoImpl";

    // DNS DbHelper
    private final DnsDbHelper dbHelper;

    /**
     * 构造DNS DAO
     */
    public DnsDaoImpl(Context context){
        // Keeps the application context rather than the one passed in, so the helper does not hold
        // a shorter-lived context such as an Activity.
        dbHelper = new DnsDbHelper(context.getApplicationContext());
    }

    /**
     * 添加一条IP地址数据
     * @param ipAddressData
     */
    @Override
    public void addAddressData(IPAddressData ipAddressData) {
        // A null record is ignored; no database is opened.
        if(ipAddressData == null) return;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // setTransactionSuccessful is reached only if execSQL returns, so on an SQLException the
        // endTransaction in finally rolls the insert back.
        db.beginTransaction();
        try {
            db.execSQL("insert into " + TABLE_ADDRESS_DATA + " (" +
                            COL_HOSTNAME + ", " +
                            COL_IP + ", " +
                            COL_NET_SP + ", " +
                            COL_TTL + ", " +
                            COL_EXPIRED_TIME + ", " +
                            COL_TIMESTAMP + ") values (?, ?, ?, ?, ?, ?)",
                    new Object[]{
                            ipAddressData.getHost(),
                            ipAddressData.getIp(),
                            ipAddressData.getNetSp(),
                            ipAddressData.getTtl(),
                            ipAddressData.getExpiredTime(),
                            ipAddressData.getTimestamp()
                    });
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "addAddressData error:"+e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 更新IP地址数据
     * @param ipAddressData
     */
    @Override
    public void updateIPAddressData(IPAddressData ipAddressData) {
        // Values follow placeholder order: the three set values first, then host and IP for the
        // where clause; reordering this array writes values into the wrong columns.
        Object[] whereArgs = {ipAddressData.getNetSp(),
                ipAddressData.getExpiredTime(),
                ipAddressData.getTimestamp(),
                ipAddressData.getHost(),
                ipAddressData.getIp()};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Matches on host and IP only, so every row for that pair gets the same carrier,
            // expiry time and timestamp; TTL is not changed.
            db.execSQL("update " + TABLE_ADDRESS_DATA + " set " +
                            COL_NET_SP + " " + " = ? ," +
                            COL_EXPIRED_TIME + " " + " = ? ," +
                            COL_TIMESTAMP + " " + " = ? " +
                            "where " + COL_HOSTNAME + " " + "=? and " + COL_IP + " " + "=?",
                    whereArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateIPAddressData error:"+e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 添加一条连接数据
     * @param connectInfo
     */
    @Override
    public void addConnectInfo(IPConnectInfo connectInfo) {
        if(connectInfo == null) return;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // ID is left out of the column list, so the INTEGER PRIMARY KEY gets a new rowid on
            // each insert; nothing here enforces one row per host, IP and date, so callers look
            // the row up first, as insertConnectInfoAsync does.
            db.execSQL("insert into " + TABLE_IP_CONNECT_INFO + " (" +
                            COL_HOSTNAME + ", " +
                            COL_IP + ", " +
                            COL_NET_SP + ", " +
                            COL_RTT + ", " +
                            COL_SUCC_COUNT + ", " +
                            COL_ERROR_COUNT + ", " +
                            COL_LAST_SUCC_TIME + ", " +
                            COL_LAST_FAIL_TIME + ", " +
                            COL_TIMESTAMP + ", " +
                            COL_DATE + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{
                            connectInfo.getHost(),
                            connectInfo.getIp(),
                            connectInfo.getNetSp(),
                            connectInfo.getRtt(),
                            connectInfo.getTotalSuccCount(),
                            connectInfo.getTotalErrorCount(),
                            connectInfo.getLastSuccTime(),
                            connectInfo.getLastFailedTime(),
                            connectInfo.getTimestamp(),
                            connectInfo.getDate()
                    });
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "addConnectInfo error:"+e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 获取所有IP地址数据
     */
    @Override
    public List<IPAddressData> getAllAddressDatas() {
        List<IPAddressData> ipAddressDataList = new ArrayList<IPAddressData>();
        Cursor cursor = null;
        try {
            // Cursor reads below use positions in this select list: index 0 is ID, which is
            // selected but not copied into the model.
            cursor = dbHelper.getReadableDatabase().rawQuery(
                    "select " +
                            COL_ID + ", " +
                            COL_HOSTNAME + ", " +
                            COL_IP + ", " +
                            COL_NET_SP + ", " +
                            COL_TTL + ", " +
                            COL_EXPIRED_TIME + ", " +
                            COL_TIMESTAMP + " from " + TABLE_ADDRESS_DATA, null);
            while (cursor.moveToNext()) {
                IPAddressData data = new IPAddressData();
                data.setHost(cursor.getString(1));
                data.setIp(cursor.getString(2));
                data.setNetSp(cursor.getString(3));
                data.setTtl(cursor.getInt(4));
                // Expiry and timestamp come back as text and are parsed to long; a null or
                // non-numeric value throws, the catch logs it, and rows already added are still
                // returned.
                data.setExpiredTime(Long.parseLong(cursor.getString(5)));
                data.setTimestamp(Long.parseLong(cursor.getString(6)));
               ipAddressDataList.add(data);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllAddressDatas error:"+e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Never null; empty when the table has no rows or the first row fails to parse.
        return ipAddressDataList;
    }

    /**
     * 获取所有IP连接数据
     * @param queryDate 起始日期，为空时不按日期过滤
     * @return IPConnectInfo列表
     */
    @Override
    public List<IPConnectInfo> getAllConnectInfos(String queryDate) {
        List<IPConnectInfo> connectInfos = new ArrayList<IPConnectInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = "select " +
                    COL_ID + ", " +
                    COL_HOSTNAME + ", " +
                    COL_IP + ", " +
                    COL_NET_SP + ", " +
                    COL_RTT + ", " +
                    COL_SUCC_COUNT + ", " +
                    COL_ERROR_COUNT + ", " +
                    COL_LAST_SUCC_TIME + ", " +
                    COL_LAST_FAIL_TIME + ", " +
                    COL_TIMESTAMP + ", " +
                    COL_DATE + " from " + TABLE_IP_CONNECT_INFO;

            // With no date every row is returned; with one, rows whose DATE is greater than or
            // equal to it as text are kept, which matches time order only for fixed-width,
            // most-significant-first date strings.
            String[] selectionArgs = null;
            if (StringUtils.isNotEmpty(queryDate)) {
                sql += " where " + COL_DATE + " >= ?";
                selectionArgs = new String[]{queryDate};
            }
            // A null selectionArgs is accepted by rawQuery when the SQL has no placeholder, which
            // is the case exactly when no date was given.
            cursor = db.rawQuery(sql, selectionArgs);

            while (cursor.moveToNext()) {
                IPConnectInfo data = new IPConnectInfo();
                data.setHost(cursor.getString(1));
                data.setIp(cursor.getString(2));
                data.setNetSp(cursor.getString(3));
                data.setRtt(cursor.getInt(4));
                data.setTotalSuccCount(cursor.getInt(5));
                data.setTotalErrorCount(cursor.getInt(6));
                // The long times were bound into VARCHAR columns, whose text affinity stores them
                // as text, hence getString plus parseLong rather than getLong.
                data.setLastSuccTime(Long.parseLong(cursor.getString(7)));
                data.setLastFailedTime(Long.parseLong(cursor.getString(8)));
                data.setTimestamp(Long.parseLong(cursor.getString(9)));
                data.setDate(cursor.getString(10));
                connectInfos.add(data);
            }
        } catch (Exception e) {
            // Any failure, including a parse error on one row, ends the loop; rows read before it
            // stay in the returned list.
            LogHelper.e(TAG, "getAllConnectInfos error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return connectInfos;
    }

    /**
     * 更新IP连接数据
     * @param ipConnectInfo
     */
    @Override
    public void updateConnectInfo(IPConnectInfo ipConnectInfo) {
        //更新运营商，成功次数，失败次数，上次成功时间，上次失败时间，时间戳
        Object[] whereArgs = {ipConnectInfo.getNetSp(),
                ipConnectInfo.getTotalSuccCount(),
                ipConnectInfo.getTotalErrorCount(),
                ipConnectInfo.getLastSuccTime(),
                ipConnectInfo.getLastFailedTime(),
                ipConnectInfo.getTimestamp(),
                ipConnectInfo.getHost(),
                ipConnectInfo.getDate(),
                ipConnectInfo.getIp()};
        // The array above must match placeholder order: the six set values, then host, date and IP
        // in where-clause order; RTT and DATE are not in the set list, so an update never changes
        // them.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Every row matching host, date and IP is updated; zero matches is not an error, so
            // updating a record that was never inserted writes nothing.
            db.execSQL("update " + TABLE_IP_CONNECT_INFO + " set " +
                            COL_NET_SP + "=" + "? ," +
                            COL_SUCC_COUNT + "=" + "? ," +
                            COL_ERROR_COUNT + "=" + "? ," +
                            COL_LAST_SUCC_TIME + "=" + "? ," +
                            COL_LAST_FAIL_TIME + "=" + "? ," +
                            COL_TIMESTAMP + "=" + "? " +
                            "where " + COL_HOSTNAME + "=" + "? and " + COL_DATE + "=" + "? and " + COL_IP + "=" + "?",
                    whereArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateIPConnectInfo error:"+e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 查询在对应的日期内，Host、ip连接情况数据；
     * @param host
     * @param ip
     * @param date
     *
     */
    @Override
    public IPConnectInfo getConnectInfo(String host, String ip, String date) {
        IPConnectInfo data = null;
        Cursor cursor = null;
        try {
            // Looks up by the same host, IP and date triple that updateConnectInfo matches on.
            cursor = dbHelper.getReadableDatabase().rawQuery("select " +
                    COL_ID + ", " +
                    COL_HOSTNAME + ", " +
                    COL_IP + ", " +
                    COL_NET_SP + ", " +
                    COL_RTT + ", " +
                    COL_SUCC_COUNT + ", " +
                    COL_ERROR_COUNT + ", " +
                    COL_LAST_SUCC_TIME + ", " +
                    COL_LAST_FAIL_TIME + ", " +
                    COL_TIMESTAMP + ", " +
                    COL_DATE + " from " +
                    TABLE_IP_CONNECT_INFO + " where " +
                    COL_HOSTNAME + " = ? " + "and " +
                    COL_IP + " = ? " + "AND " +
                    COL_DATE + " = ?"
                    , new String[]{host, ip, date});

            // Only the first matching row is read; with no match data stays null, which
            // insertConnectInfoAsync takes as the cue to insert.
            if (cursor.moveToNext()) {
                data = new IPConnectInfo();
                data.setHost(cursor.getString(1));
                data.setIp(cursor.getString(2));
                data.setNetSp(cursor.getString(3));
                data.setRtt(cursor.getInt(4));
                data.setTotalSuccCount(cursor.getInt(5));
                data.setTotalErrorCount(cursor.getInt(6));
                data.setLastSuccTime(Long.parseLong(cursor.getString(7)));
                data.setLastFailedTime(Long.parseLong(cursor.getString(8)));
                data.setTimestamp(Long.parseLong(cursor.getString(9)));
                data.setDate(cursor.getString(10));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getConnectInfo error:"+e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // If parsing a time field throws after data was created, the partly filled object is
        // returned here, not null.
        return data;
    }

    /**
     * 删除IP连接数据表所有记录
     */
    @Override
    public void deleteTable() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deletes rows only; the table and its schema stay in place.
            db.execSQL("delete from " + TABLE_IP_CONNECT_INFO);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "deleteTable error:"+e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 删除在指定时间以前的记录
     * @param beforeDate
     */
    @Override
    public void deleteConnectInfos(String beforeDate) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes rows whose DATE text sorts before beforeDate, so a row dated exactly
            // beforeDate is kept; the returned row count is ignored.
            db.delete(TABLE_IP_CONNECT_INFO, COL_DATE + " < ? ",
                    new String[]{beforeDate});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "deleteConnectInfos error:"+e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
