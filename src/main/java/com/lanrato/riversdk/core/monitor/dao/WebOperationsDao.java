/*
 * Stores web operation records in an SQLite table through a lazily created singleton that owns a
 * RiverDBHelper. init must run before any other call, because the insert, query and delete methods
 * use dbHelper directly. queryListBefore and deleteBefore apply the same strict cutoff on
 * createTime.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanrato.riversdk.common.utils.NumberUtils;
import com.lanrato.riversdk.core.db.RiverDBHelper;
import com.lanrato.riversdk.core.monitor.model.WebOperationNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Web 操作记录的数据库存取
 */
public class WebOperationsDao {
    public static final String DB_NAME = "WebOperations.db";
    public static final String TABLE = "WebOperations";

    public static final String TYPE ="type";
    public static final String OPERATION ="operation";
    public static final String EXTENTPARAM ="extentParam";
    public static final String CREATETIME = "createTime";

    private static final int VERSION = 1;

    private RiverDBHelper dbHelper;

    private Context mContext;

    private volatile static WebOperationsDao instance = null;
    public static WebOperationsDao getInstance(){
        if(instance == null){
            synchronized (WebOperationsDao.class){
                if(instance == null){
                    instance = new WebOperationsDao();
                }
            }
        }
        return instance;
    }

    private WebOperationsDao(){
    }

    public void init(Context context){
        // Keeping the application context means the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
        // A repeated init keeps the existing helper and only refreshes mContext.
        if(dbHelper == null){
            dbHelper = new RiverDBHelper(mContext,DB_NAME,null,VERSION);
        }
    }

    public void insert(WebOperationNode webOperationNode){
        if(webOperationNode == null) return;
        ContentValues values = new ContentValues();
        values.put(TYPE, webOperationNode.getType());
        values.put(OPERATION, webOperationNode.getOperation());
        values.put(EXTENTPARAM, webOperationNode.getExtentParam());
        values.put(CREATETIME, webOperationNode.getOprationTime());
        dbHelper.getWritableDatabase().insert(TABLE,null,values);
    }

    public List<WebOperationNode> queryListBefore(long time){
        // The cutoff is strict, so a row whose createTime equals time is not returned.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select * from "+ TABLE +" where "+CREATETIME
                        +"<?",
                new String[]{NumberUtils.formatLong(time)});
        List<WebOperationNode> list = new ArrayList<>();
        while (cursor.moveToNext()){
            // These literal column names must match the TYPE, OPERATION, EXTENTPARAM and
            // CREATETIME constants, or the index lookup fails.
            String type = cursor.getString(cursor.getColumnIndex("type"));
            String operation = cursor.getString(cursor.getColumnIndex("operation"));
            String extend = cursor.getString(cursor.getColumnIndex("extentParam"));
            String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
            WebOperationNode item = new WebOperationNode(type,operation,extend,createTime);
            list.add(item);
        }
        cursor.close();
        return list;
    }

    public void delete(WebOperationNode webOperationNode){
        // Matches on createTime alone, so every row sharing that time is removed; two operations
        // stored with the same createTime are both deleted.
        dbHelper.getWritableDatabase().delete(TABLE,CREATETIME+"=?",
                new String[]{webOperationNode.getOprationTime()});
    }

    public void deleteBy(String type){
        // Removes every row of the given type regardless of age.
        dbHelper.getWritableDatabase().delete(TABLE,TYPE+" = ?",
                new String[]{type});
    }

    public void deleteBefore(long time){
        // With the same time as queryListBefore, this removes the rows that were read plus any
        // older rows inserted between the two calls.
        dbHelper.getWritableDatabase().delete(TABLE,CREATETIME+" < ?",
                new String[]{NumberUtils.formatLong(time)});
    }
}
