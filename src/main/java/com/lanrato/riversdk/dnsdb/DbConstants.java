package com.lanrato.riversdk.dnsdb;

/**
 * DNS数据表字段约束接口
 */
interface DbConstants {
    //database name
    String DB_NAME = "RiverSDK_dns.db";
    //database version
    int DB_VERSION = 1;

    /*TABLE 名称*/
    @Deprecated
    String TABLE_ADDRESS_DATA = "ADDRESS_DATA";
    /**
     * This is the only table created by DnsDbHelper.onCreate and dropped on upgrade.
     */
    String TABLE_IP_CONNECT_INFO = "IP_CONNECT_INFO";

    /*TABLE 字段名*/
    String COL_ID = "ID";
    /**
     * Column names are joined into SQL text unquoted, so they must stay valid SQLite identifiers.
     */
    String COL_HOSTNAME = "HOSTNAME";
    String COL_NET_SP = "NET_SP";
    String COL_TTL = "TTL";
    String COL_EXPIRED_TIME = "EXPIRED_TIME";
    /**
     * The time columns are VARCHAR. Numbers bound to them are stored as text and read back with
     * Long.parseLong.
     */
    String COL_TIMESTAMP = "TIMESTAMP";
    /**
     * DATE is VARCHAR(25), and every range query and delete compares it as text, so its written
     * format decides the ordering.
     */
    String COL_DATE = "DATE";
    String COL_IP = "IP";
    String COL_RTT = "RTT";
    String COL_SUCC_COUNT = "SUCC_COUNT";
    String COL_ERROR_COUNT = "ERROR_COUNT";
    String COL_LAST_SUCC_TIME = "LAST_SUCC_TIME";
    String COL_LAST_FAIL_TIME = "LAST_FAIL_TIME";

    /*新建表*/
    //e.g. CREATE TABLE ADDRESS_DATA (ID INTEGER PRIMARY KEY,HOSTNAME TEXT,IP VARCHAR(256),NET_SP VARCHAR(100),TTL INTEGER,EXPIRED_TIME VARCHAR(50),TIMESTAMP VARCHAR(50));
    @Deprecated
    String CREATE_TABLE_ADDRESS_DATA = "CREATE TABLE " + TABLE_ADDRESS_DATA + " ("
            + COL_ID + " INTEGER PRIMARY KEY,"
            + COL_HOSTNAME + " TEXT,"
            + COL_IP + " VARCHAR(256),"
            + COL_NET_SP + " VARCHAR(100),"
            + COL_TTL + " INTEGER,"
            + COL_EXPIRED_TIME + " VARCHAR(50),"
            + COL_TIMESTAMP + " VARCHAR(50)"
            + ");";

    /**
     * 每条数据属性的含义和备注
     * (ID INTEGER PRIMARY KEY,
     * 唯一的主键ID
     * HOSTNAME TEXT,
     * DNS解析域名
     * IP VARCHAR(256),
     * IP地址
     * NET_SP VARCHAR(100),
     * 网络运营商
     * RTT INTEGER,
     * 上次延时
     * SUCC_COUNT INTEGER,
     * 统计：连接成功次数
     * ERROR_COUNT INTEGER,
     * 统计：连接失败次数
     * LAST_SUCC_TIME VARCHAR(50),
     * 上次成功的时间
     * LAST_FAIL_TIME VARCHAR(50),
     * 上次失败时间
     * TIMESTAMP VARCHAR(50),
     * DNS写入时间
     * DATE VARCHAR(25));
     * 更新、查询标识日期
     */
    //e.g. CREATE TABLE IP_CONNECT_INFO (ID INTEGER PRIMARY KEY,HOSTNAME TEXT,IP VARCHAR(256),NET_SP VARCHAR(100),RTT INTEGER,SUCC_COUNT INTEGER,ERROR_COUNT INTEGER,LAST_SUCC_TIME VARCHAR(50),LAST_FAIL_TIME VARCHAR(50),TIMESTAMP VARCHAR(50),DATE VARCHAR(25));
    String CREATE_TABLE_IP_CONNECT_INFO = "CREATE TABLE " + TABLE_IP_CONNECT_INFO + " ("
            + COL_ID + " INTEGER PRIMARY KEY,"
            + COL_HOSTNAME + " TEXT,"
            + COL_IP + " VARCHAR(256),"
            + COL_NET_SP + " VARCHAR(100),"
            + COL_RTT + " INTEGER,"
            + COL_SUCC_COUNT + " INTEGER,"
            + COL_ERROR_COUNT + " INTEGER,"
            + COL_LAST_SUCC_TIME + " VARCHAR(50),"
            + COL_LAST_FAIL_TIME + " VARCHAR(50),"
            + COL_TIMESTAMP + " VARCHAR(50),"
            + COL_DATE + " VARCHAR(25)"
            + ");";
}
