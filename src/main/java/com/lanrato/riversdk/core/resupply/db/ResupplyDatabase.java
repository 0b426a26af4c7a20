/*
 * Keeps pending orders and store purchases in two SQLite tables. Each row pairs a Gson-serialized
 * model in data with copies of the fields that queries filter on. Writes use insert-or-replace on
 * the primary key, so updating an order means reading it, changing the model and inserting it
 * again. The query and write methods are synchronized on this helper (updateOrder by way of
 * insertOrder), so they run one at a time against one another.
 */
package com.lanrato.riversdk.core.resupply.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders and store purchases that still wait for delivery, kept across restarts. Each row holds
 * the model as JSON, with the columns that the lookups match on.
 */
public class ResupplyDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "river_resupply.db";
    private static final String T_ORDER = "orders";
    private static final String T_PURCHASE = "purchases";

    public ResupplyDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // trans_id keys an order. product_id, timestamp and status are copied out of the JSON so
        // that lookups, counts and trims can match on them.
        db.execSQL("CREATE TABLE " + T_ORDER + " (trans_id TEXT PRIMARY KEY, product_id TEXT, timestamp TEXT, status INTEGER, data TEXT)");
        // A purchase is keyed by its store order id. Its status is a separate column, which
        // updatePurchaseStatus writes without touching data.
        db.execSQL("CREATE TABLE " + T_PURCHASE + " (order_id TEXT PRIMARY KEY, status INTEGER, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized List<OrderInfo> queryOrderInfos(int limit) {
        List<OrderInfo> list = new ArrayList<>();
        // Returns at most limit rows, newest rowid first. A replace deletes and re-inserts the
        // row, so an order that was just updated counts as newest.
        try (Cursor c = getReadableDatabase().query(T_ORDER, new String[]{"data"}, null, null, null, null, "rowid DESC", String.valueOf(limit))) {
            while (c.moveToNext()) {
                list.add(GsonHolder.gson.fromJson(c.getString(0), OrderInfo.class));
            }
        }
        return list;
    }

    public synchronized List<StorePurchaseData> queryStorePurchaseData() {
        List<StorePurchaseData> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(T_PURCHASE, new String[]{"data"}, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                list.add(GsonHolder.gson.fromJson(c.getString(0), StorePurchaseData.class));
            }
        }
        return list;
    }

    public synchronized long countByStatus(int status) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + T_ORDER + " WHERE status = ?", new String[]{String.valueOf(status)})) {
            // COUNT always yields one row, so the 0 branch only guards an empty cursor.
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /**
     * Deletes the oldest count orders that have the status.
     */
    public synchronized void trimByStatus(int status, int count) {
        // "Oldest" means lowest rowid, which after a replace is the order written longest ago, not
        // the one created first. With count 2 and three matching rows at rowids 4, 7 and 9, rows 4
        // and 7 are deleted.
        getWritableDatabase().execSQL("DELETE FROM " + T_ORDER + " WHERE rowid IN (SELECT rowid FROM " + T_ORDER
                + " WHERE status = ? ORDER BY rowid LIMIT ?)", new Object[]{status, count});
    }

    public synchronized void insertOrder(OrderInfo orderInfo) {
        ContentValues values = new ContentValues();
        values.put("trans_id", orderInfo.getTransId());
        values.put("product_id", orderInfo.getProductId());
        values.put("timestamp", orderInfo.getTimestamp());
        values.put("status", orderInfo.getStatus());
        values.put("data", GsonHolder.gson.toJson(orderInfo));
        // Replace on a duplicate trans_id removes the old row and adds this one, so the row takes
        // a new rowid at the end.
        getWritableDatabase().insertWithOnConflict(T_ORDER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateOrder(OrderInfo orderInfo) {
        insertOrder(orderInfo);
    }

    public synchronized void bindOrderId(String transId, String orderId) {
        // Read, change and write-back all happen inside this lock; an unknown transId does
        // nothing.
        OrderInfo order = getOrderByTransId(transId);
        if (order != null) {
            order.setOrderId(orderId);
            insertOrder(order);
        }
    }

    public synchronized void insertTrans(String transId, String productId, String localMoney, String localCurrency) {
        OrderInfo order = new OrderInfo();
        order.setTransId(transId);
        order.setProductId(productId);
        order.setTagMoney(localMoney);
        order.setTagCurrency(localCurrency);
        // The creation time as milliseconds in text, the form that getOrderByProductAndTime
        // compares against a purchase time.
        order.setTimestamp(String.valueOf(System.currentTimeMillis()));
        insertOrder(order);
    }

    public synchronized void updateTransStatus(String transId, int status) {
        // As in bindOrderId, both the status column and the JSON get the new status, since
        // insertOrder writes both.
        OrderInfo order = getOrderByTransId(transId);
        if (order != null) {
            order.setStatus(status);
            insertOrder(order);
        }
    }

    public synchronized OrderInfo getOrderByTransId(String transId) {
        return queryOrder("trans_id = ?", new String[]{transId}, null);
    }

    public synchronized void deleteTrans(String transId) {
        getWritableDatabase().delete(T_ORDER, "trans_id = ?", new String[]{transId});
    }

    /**
     * The latest order of the product made at or before the purchase time (compared as text).
     */
    public synchronized OrderInfo getOrderByProductAndTime(String productId, String purchaseTimestamp) {
        return queryOrder("product_id = ? AND timestamp <= ?", new String[]{productId, purchaseTimestamp}, "timestamp DESC");
    }

    private OrderInfo queryOrder(String selection, String[] args, String orderBy) {
        // Limit 1 takes the first match in orderBy order; with a null orderBy, SQLite picks which
        // match comes first. No match gives null.
        try (Cursor c = getReadableDatabase().query(T_ORDER, new String[]{"data"}, selection, args, null, null, orderBy, "1")) {
            return c.moveToFirst() ? GsonHolder.gson.fromJson(c.getString(0), OrderInfo.class) : null;
        }
    }

    public synchronized void insertPurchase(StorePurchaseData purchase) {
        ContentValues values = new ContentValues();
        values.put("order_id", purchase.getOrderId());
        values.put("data", GsonHolder.gson.toJson(purchase));
        // Only order_id and data are written, so status is null for a new row, and a replace
        // clears any status set earlier.
        getWritableDatabase().insertWithOnConflict(T_PURCHASE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized StorePurchaseData getPurchaseByGoogleOrderId(String googleOrderId) {
        try (Cursor c = getReadableDatabase().query(T_PURCHASE, new String[]{"data"}, "order_id = ?", new String[]{googleOrderId}, null, null, null)) {
            // Returns the purchase with this store order id, or null when there is none.
            return c.moveToFirst() ? GsonHolder.gson.fromJson(c.getString(0), StorePurchaseData.class) : null;
        }
    }

    public synchronized void updatePayload(String gpOrderId, String developerPayload) {
        // Only the data JSON changes; the status column stays as it was, and an unknown id does
        // nothing.
        StorePurchaseData purchase = getPurchaseByGoogleOrderId(gpOrderId);
        if (purchase != null) {
            purchase.setDeveloperPayload(developerPayload);
            ContentValues values = new ContentValues();
            values.put("data", GsonHolder.gson.toJson(purchase));
            getWritableDatabase().update(T_PURCHASE, values, "order_id = ?", new String[]{gpOrderId});
        }
    }

    public synchronized void updatePurchaseStatus(String gpOrderId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Only the status column changes; the JSON in data is left as it was.
        getWritableDatabase().update(T_PURCHASE, values, "order_id = ?", new String[]{gpOrderId});
    }

    public synchronized void deletePurchase(String googleOrderId) {
        getWritableDatabase().delete(T_PURCHASE, "order_id = ?", new String[]{googleOrderId});
    }
}
