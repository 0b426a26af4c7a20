/*
 * Holds one process-wide DnsDaoImpl and exposes static operations on the IP connection statistics
 * table. init must run before any other call; until then every method returns without doing
 * anything, and the read returns an empty list. Writes and deletes are checked on the caller's
 * thread and then queued on the shared TaskExecutor, while getAllConnectInfo queries synchronously
 * on the calling thread.
 */
package com.lanrato.riversdk.dnsdb;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * DNS域名缓存操作类
 */
public class DnsCacheStore {

    private static final String TAG = "QueryManager";
    
    //dns缓存操作类
    private static DnsDaoImpl dao;
    
    /**
     * 初始化，创建数据库操作对象
     * @param applicationContext
     */
    public static void init(Context applicationContext){
        LogHelper.d(TAG, "init applicationContext="+applicationContext);
        
        // Replaces any previous DAO; queued tasks read this static field when they run, so they
        // use whichever DAO init set last.
        dao = new DnsDaoImpl(applicationContext);        
    }
    
    /**
     * 异步更新连接数据
     * @param ipConnectInfo
     */
    public static void updateConnectInfoAsync(final IPConnectInfo ipConnectInfo) {
        LogHelper.d(TAG, "updateIPConnectInfoAsync ipConnectInfo="+ipConnectInfo);
        
        // Null or invalid records, and calls made before init, are dropped without queuing a task.
        if (ipConnectInfo == null || dao == null || !ipConnectInfo.isValid()) {
            return;
        }

        Runnable runnable = new Runnable()
        {
            @Override
            public void run() {
                if(dao == null)
                    return;
                dao.updateConnectInfo(ipConnectInfo);
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }
    
    /**
     * 异步插入连接数据，已有记录时在计数增加后更新
     * @param ipConnectInfo
     */
    public static void insertConnectInfoAsync(final IPConnectInfo ipConnectInfo) {
        LogHelper.d(TAG, "insertIPConnectInfoAsync ipConnectInfo="+ipConnectInfo);
        
        if (ipConnectInfo == null || dao == null || !ipConnectInfo.isValid()) {
            return;
        }

        Runnable runnable = new Runnable()
        {
            @Override
            public void run() {
                if(dao == null)
                    return;
                // Rows are keyed by host, IP and date together, so each host and IP pair gets one
                // row per date value.
                IPConnectInfo info = dao.getConnectInfo(ipConnectInfo.getHost(), ipConnectInfo.getIp(), ipConnectInfo.getDate());
                if(info == null){
                    dao.addConnectInfo(ipConnectInfo);
                }else{
                    // A write happens only if either incoming total is larger: stored 3 successes
                    // and 1 error against incoming 3 and 2 updates the row, while incoming 3 and 1
                    // leaves it untouched.
                    if(info.getTotalSuccCount() < ipConnectInfo.getTotalSuccCount()
                            || info.getTotalErrorCount() < ipConnectInfo.getTotalErrorCount()){
                        dao.updateConnectInfo(ipConnectInfo);
                    }
                }
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }
    
    /**
     * 获取全部连接数据
     * @param queryDate 起始日期
     * @return IPConnectInfo列表
     */
    public static List<IPConnectInfo> getAllConnectInfo(String queryDate){
        LogHelper.d(TAG, "getAllConnectInfo date="+queryDate);
        if(dao == null)
            return new ArrayList<IPConnectInfo>();
        // The DAO catches query errors itself, so a failure shows up as a shorter or empty list
        // rather than an exception.
        return dao.getAllConnectInfos(queryDate);
    }
    
    /**
     * 异步删除全部连接数据记录
     */
    public static void deleteTableAsync(){
        LogHelper.d(TAG, "deleteTableAsync");
        if(dao == null)
            return;
        Runnable runnable = new Runnable()
        {
            @Override
            public void run() {
                if(dao == null)
                    return;
                dao.deleteTable();
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }
    
    /**
     * 清除连接过期数据
     * @param beforeDate
     */
    public static void clearExpiredConnectInfoAsync(final String beforeDate){
        LogHelper.d(TAG, "clearExpiredConnectInfoAsync beforeDate="+beforeDate);
        // A null or empty cutoff queues nothing.
        if(StringUtils.isEmpty(beforeDate) || dao == null)
            return;
        Runnable runnable = new Runnable()
        {
            @Override
            public void run() {
                if(dao == null)
                    return;
                // Rows whose DATE text sorts before beforeDate are removed; the comparison is on
                // strings, so the date format must sort in time order.
                dao.deleteConnectInfos(beforeDate);
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }
}
