/*
 * Reorders DNS answers for whitelisted hosts so IPs with higher grades come first, grading each IP
 * from recorded connection outcomes. Hosts must be whitelisted before init, or the manager stays
 * inactive. init pre-resolves whitelisted hosts through ChainDns, loads the previous day's records
 * from DnsCacheStore when optimization is on, and schedules a repeating scoring task.
 * sortInetAddresses and recordIpConnectInfo both go through updateIpConnectInfo, which keeps a
 * per-host ConnectInfoList in connectInfoMap and persists each record. The scoring task regrades
 * every held record and then triggers the throttled pre-lookup, while network and host-change
 * listeners clear caches so lookups restart.
 */
package com.lanrato.riversdk.dns;

import android.content.Context;

import com.lanrato.riversdk.cache.CacheDnsResolver;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.config.HostDRManager;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.net.NetworkStateManager;
import com.lanrato.riversdk.core.net.dns.model.ConnectInfoList;
import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;
import com.lanrato.riversdk.listener.HostChangeListener;
import com.lanrato.riversdk.net.dns.ChainDns;
import com.lanrato.riversdk.score.DnsStatsStore;
import com.lanrato.riversdk.net.speedtest.IpScoreCalculator;
import com.lanrato.riversdk.dnsdb.DnsCacheStore;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DnsManager {
    private static final String TAG = "DNSManager";

    private Context context;

    /**
     * Gates preLookup itself and the pre-lookup step at the end of each scoring run.
     */
    private boolean preLookupEnabled = true;
    /**
     * Set only by init after the whitelist check; while false, preLookup, sortInetAddresses and
     * recordIpConnectInfo return without doing any work.
     */
    private volatile boolean initialized = false;
    /**
     * Set when the DNS cache is cleared; the next onConnected resets it and runs one preLookup.
     */
    private volatile boolean cacheCleared = false;
    /**
     * Start time of the last accepted preLookup, used to reject another within 60 seconds; 0 means
     * none has run yet.
     */
    private volatile long lastPreLookupTime = 0;

    /**
     * Two-thread pool that runs ScoreCalculatorTask at a fixed rate.
     */
    private ScheduledThreadPoolExecutor scheduler;

    /**
     * While false, sorting and recording return early, startOptimization skips the database, and
     * the scoring task skips regrading.
     */
    private boolean dnsOptimizeEnabled = false; //默认关闭dns优化

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile DnsManager instance;
    private final ChainDns chainDns = new ChainDns();

    private final IpScoreCalculator ipScoreCalculator = new IpScoreCalculator();
    private final DnsStatsStore dnsStatsStore = new DnsStatsStore();
    /**
     * Concurrent set because background pre-lookup and preload tasks iterate it while callers add
     * or clear hosts; the backing ConcurrentHashMap rejects null elements.
     */
    private final Set<String> whitelistHosts = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Set<String> blacklistUrls = new HashSet<>();
    /**
     * Maps each host to its in-memory connection records; entries are created only through
     * getOrCreateConnectInfoList.
     */
    private final Map<String, ConnectInfoList> connectInfoMap = new ConcurrentHashMap<>();

    /**
     * SimpleDateFormat is not thread-safe, so every use is synchronized on this instance; the
     * formatted day string is the date key of each record.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());

    /**
     * Created on first scheduling and reused by later calls.
     */
    private ScoreCalculatorTask scoreTask = null;

    private DnsManager() {
        scheduler = new ScheduledThreadPoolExecutor(2, TaskExecutor.THREAD_FACTORY);
    }

    public static DnsManager getInstance() {
        // The first check avoids locking once the instance exists; the second, under the lock,
        // stops two threads from both constructing one.
        if (instance == null) {
            synchronized (DnsManager.class) {
                if (instance == null) {
                    instance = new DnsManager();
                }
            }
        }

        return instance;
    }


    public void init(Context context) {
        LogHelper.d(TAG, "init context=" + context);
        // With an empty whitelist init returns before setting initialized, so every later call
        // stays a pass-through; hosts must be added first.
        if (whitelistHosts.size() == 0) {
            return;
        }

        this.context = context;
        this.initialized = true;
        TrackEventHandler.addBlackListUrl(DnsConfig.DNS_SERVER_URL);

        NetworkStateManager.getInstance().registerListener(new DnsNetworkChangeListener());

        // Runs after initialized is set, since preLookup returns early without it.
        preLookup();

        startOptimization();

        // Zero delay: the first scoring run starts at once, then repeats every SCORE_INTERVAL_MS.
        scheduleScoreTask(0);
    }

    /**
     * 从历史记录中载入该host的记录到内存，并计算评分
     */
    private void loadHostRecords(List<IPConnectInfo> allIpConnectInfos, String host) {
        // Creates the host's list even when there are no stored records, so the host always gets
        // an entry in connectInfoMap.
        ConnectInfoList ipConnectInfoList = getOrCreateConnectInfoList(host);
        if (null == allIpConnectInfos || allIpConnectInfos.size() == 0) {
            return;
        }

        int size = allIpConnectInfos.size();
        // Walks the records from last to first and enqueues only those whose host matches exactly.
        for (int i = size - 1; i >= 0; i--) {
            IPConnectInfo records = allIpConnectInfos.get(i);
            if (StringUtils.isEqual((Object) host, (Object) records.getHost())) {
                ipConnectInfoList.enqueueInfo(records);
            }
        }

        calculateScores(ipConnectInfoList);
    }

    private List<IPConnectInfo> loadIpConnectInfos() {
        String previousDate = getPreviousDate();
        return DnsCacheStore.getAllConnectInfo(previousDate);
    }

    /**
     * 预查保证本次使用时有可用IP
     */
    private void preLookup() {
        LogHelper.d(TAG, "preLookup");
        if (!preLookupEnabled) {
            return;
        }

        if (!initialized) {
            LogHelper.d(TAG, "preLookup error, call init first!");
            return;
        }

        if (whitelistHosts.size() == 0) {
            return;
        }

        //预防预解析太过于频繁
        final long startTime = System.currentTimeMillis();
        // If the last accepted run started at t, a call at t+30000 ms is rejected and one at
        // t+60000 ms proceeds. The time is recorded before the task runs, so a failed lookup still
        // counts.
        if (lastPreLookupTime != 0 && startTime - lastPreLookupTime < 60000) {
            LogHelper.d(TAG, "preLookup error, too frequently!");
            return;
        }
        lastPreLookupTime = startTime;

        Callable<Object> task = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (String host : whitelistHosts) {
                    try {
                        // UnknownHostException is caught per host, so one unresolved host does not
                        // stop the rest.
                        chainDns.lookup(host);
                    } catch (UnknownHostException ex) {
                        ex.printStackTrace();
                    }
                }

                long spendTime = System.currentTimeMillis() - startTime;
                LogHelper.i(TAG, "preLookup cost " + spendTime + "ms.");
                return null;
            }
        };
        TaskExecutor.getInstance().submit(task, 5 * 1000);
    }

    public void addWhitelistHost(String host) {
        if (StringUtils.isNotEmpty(host)) {
            whitelistHosts.add(host);
        }
    }

    public void clearWhitelistHosts() {
        whitelistHosts.clear();
    }

    private boolean isBlacklistedUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            return blacklistUrls.contains(url);
        }
        return false;
    }

    public void addBlacklistUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            blacklistUrls.add(url);
        }
    }

    /**
     * Unlike addWhitelistHost, elements are not checked for emptiness.
     */
    public void addWhitelistHosts(List<String> hosts) {
        if (hosts == null || hosts.size() <= 0) {
            return;
        }
        whitelistHosts.addAll(hosts);
    }

    public void addBlacklistUrls(List<String> urls) {
        if (urls == null || urls.size() <= 0) {
            return;
        }
        blacklistUrls.addAll(urls);
    }

    /**
     * 主要功能：
     * 1.是否打开域名优化
     * 2.是否已初始化
     * 3.是否在白名单
     */
    public List<InetAddress> sortInetAddresses(final String host, List<InetAddress> addressList) {
        LogHelper.d(TAG, "sortInetAddressList host=" + host + " addressList=" + addressList);

        if (!dnsOptimizeEnabled) {
            return addressList;
        }

        if (addressList == null || addressList.size() == 0) {
            return addressList;
        }

        if (!initialized) {
            LogHelper.d(TAG, "sortInetAddressList error, call init first!");
            return addressList;
        }

        try {
            // 在域名白名单中
            if (!isHostInWhitelist(host)) {
                LogHelper.w(TAG, "sortInetAddressList error, host(" + host + ") not in whitelist");
                return addressList;
            }

            getOrCreateConnectInfoList(host);
            for (InetAddress address : addressList) {
                // Status 0 creates a record with zero counts for a new IP, or only refreshes the
                // timestamp and date of an existing one, so each returned address has a record
                // before sorting.
                updateIpConnectInfo(host, address.getHostAddress(), 0);
            }

            // 按IP评分从高到低排序
            List<InetAddress> sortedResult = sortByGrade(addressList, connectInfoMap.get(host));

            return sortedResult;
        } catch (Exception ex) {
            LogHelper.w(TAG, "sortInetAddressList error:" + ex);
        }

        return addressList;
    }

    /**
     * 记录一次网络访问的结果
     */
    public void recordIpConnectInfo(String host, String ip, String url, boolean isSucc) {
        LogHelper.d(TAG, "recordIPConnectInfo host=" + host + " ip=" + ip + " url=" + url + " isSucc=" + (isSucc ? 1 : 0));
        if (!dnsOptimizeEnabled) {
            return;
        }

        if (!initialized) {
            LogHelper.d(TAG, "recordIPConnectInfo error, call init first!");
            return;
        }

        try {
            // 不是黑名单 && 在域名白名单中
            if (!isHostInWhitelist(host)) {
                LogHelper.w(TAG, "recordIPConnectInfo error, host(" + host + ") not in whitelist");
                return;
            }

            // Results from blacklisted URLs leave the counts untouched.
            if (isBlacklistedUrl(url)) {
                LogHelper.w(TAG, "recordIPConnectInfo error, url(" + url + ") in blacklist");
                return;
            }

            // 1 marks a success and 2 a failure, matching the branches in updateIpConnectInfo and
            // insertIpConnectInfo.
            updateIpConnectInfo(host, ip, isSucc ? 1 : 2);
        } catch (Exception ex) {
            LogHelper.w(TAG, "recordIPConnectInfo error:" + ex);
        }
    }

    private String getCurrentDate() {
        synchronized (dateFormat) {
            return dateFormat.format(new Date());
        }
    }

    private String getPreviousDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so on day 1 of the year this rolls back to the last day
        // of the previous year.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 1); //获取前一天
        synchronized (dateFormat) {
            return dateFormat.format(calendar.getTime());
        }
    }

    /**
     * isSucc 0 only refreshes, 1 adds a success and 2 adds a failure; the record is matched by IP
     * alone. Example: a record with totalSuccCount 3 and status 1 becomes 4 with lastSuccTime set
     * to now; with status 0 only timestamp and date change.
     */
    private void updateIpConnectInfo(String host, String ip, int isSucc) {
        ConnectInfoList ipConnectInfoList = getOrCreateConnectInfoList(host);

        String currentDate = getCurrentDate();
        IPConnectInfo connectRecord = findIpConnectInfo(ipConnectInfoList, ip, currentDate);
        if (connectRecord == null) {
            insertIpConnectInfo(host, ip, isSucc);
            return;
        }

        long timeMs = System.currentTimeMillis();

        connectRecord.setTimestamp(timeMs);
        connectRecord.setHost(host);
        connectRecord.setIp(ip);
        connectRecord.setDate(currentDate);
        if (isSucc == 1) {
            connectRecord.setTotalSuccCount(connectRecord.getTotalSuccCount() + 1);
            connectRecord.setLastSuccTime(timeMs);
        } else if (isSucc == 2) {
            connectRecord.setTotalErrorCount(connectRecord.getTotalErrorCount() + 1);
            connectRecord.setLastFailedTime(timeMs);
        }

        ipConnectInfoList.enqueueInfo(connectRecord);
        DnsCacheStore.updateConnectInfoAsync(connectRecord);
    }

    /**
     * First record for an IP: count 1 in the matching success or failure field, and both counts
     * keep their defaults for status 0.
     */
    private void insertIpConnectInfo(String host, String ip, int isSucc) {
        ConnectInfoList ipConnectInfoList = getOrCreateConnectInfoList(host);

        IPConnectInfo connectRecord = new IPConnectInfo();
        long timeMs = System.currentTimeMillis();
        connectRecord.setTimestamp(timeMs);
        connectRecord.setHost(host);
        connectRecord.setIp(ip);
        connectRecord.setDate(getCurrentDate());
        if (isSucc == 1) {
            connectRecord.setTotalSuccCount(1);
            connectRecord.setLastSuccTime(timeMs);
        } else if (isSucc == 2) {
            connectRecord.setTotalErrorCount(1);
            connectRecord.setLastFailedTime(timeMs);
        }

        ipConnectInfoList.enqueueInfo(connectRecord);
        DnsCacheStore.insertConnectInfoAsync(connectRecord);
    }

    private void startOptimization() {
        if (dnsOptimizeEnabled) {
            // The store is initialized first because preloading and clearing both go through it.
            DnsCacheStore.init(context); //初始化数据库
            preloadHosts();
            clearPreviousRecords();
        }
    }

    public static class DnsHostChangeListener implements HostChangeListener {

        @Override
        public void onHostChanged(String newHost) {
            // On a host switch it drops in-memory records and the stored table, replaces the
            // whitelist with HostDRManager's domain prefixes, and clears the DNS cache, which sets
            // cacheCleared so the next reconnect runs preLookup.
            DnsManager dnsManager = DnsManager.getInstance();
            dnsManager.clearCache();
            dnsManager.clearWhitelistHosts();
            dnsManager.clearDnsCache();
            dnsManager.addWhitelistHosts(HostDRManager.getInstance().getDomainPrefixes());

        }

    }

    private class DnsNetworkChangeListener implements NetworkStateManager.NetworkChangeListener {
        private final String TAG = "DNSManager$DnsNetworkChangeListener";

        @Override
        public void onConnected() {
            LogHelper.d(TAG, "onConnected");
            // Only a reconnect after a cache clear re-runs preLookup, and that run is still
            // subject to the 60-second throttle.
            if (cacheCleared) {
                cacheCleared = false;
                preLookup();
            }
        }

        @Override
        public void onDisconnected() {
            LogHelper.d(TAG, "onDisconnected");
            clearDnsCache();
        }
    }

    /**
     * 载入前一天的记录到各白名单host
     */
    private void preloadHosts() {
        // Runs on TaskExecutor; the previous day's records are read once, then split among the
        // whitelisted hosts.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                List<IPConnectInfo> allIpConnectInfos = loadIpConnectInfos();
                for (String host : whitelistHosts) {
                    loadHostRecords(allIpConnectInfos, host);
                }
            }
        };

        TaskExecutor.getInstance().execute(task);
    }

    /**
     * 清掉前一天的数据
     */
    private void clearPreviousRecords() {
        DnsCacheStore.clearExpiredConnectInfoAsync(getPreviousDate());
    }

    /**
     * 清空DNS缓存
     */
    private void clearDnsCache() {
        LogHelper.d(TAG, "clearDNSCache");
        cacheCleared = true;
        CacheDnsResolver.clear();
    }

    private void clearCache() {
        connectInfoMap.clear();
        DnsCacheStore.deleteTableAsync();
    }

    private boolean isHostInWhitelist(String host) {
        if (StringUtils.isNotEmpty(host)) {
            return whitelistHosts.contains(host);
        }
        return false;
    }

    private List<InetAddress> sortByGrade(final List<InetAddress> addressList, final ConnectInfoList ipConnectInfos) {
        // Sorts a copy only when there are at least two addresses and the host has records;
        // otherwise the input list itself is returned.
        if (addressList != null && addressList.size() > 1 && null != ipConnectInfos && ipConnectInfos.size() != 0) {
            List<InetAddress> sortedList = new ArrayList<>();
            sortedList.addAll(addressList);
            final String currentDate = getCurrentDate();
            // Sorts by grade, highest first, and addresses without a record go last. Example:
            // grades 80 and 95 plus one IP with no record give 95, 80, then the unrecorded IP.
            // Collections.sort is stable, so equal grades keep their DNS order.
            Collections.sort(sortedList, new Comparator<InetAddress>() {
                @Override
                public int compare(InetAddress address1, InetAddress address2) {
                    if (address1 == null || address2 == null) {
                        return 0;
                    }

                    IPConnectInfo connectRecord1 = findIpConnectInfo(ipConnectInfos, address1.getHostAddress(), currentDate);
                    IPConnectInfo connectRecord2 = findIpConnectInfo(ipConnectInfos, address2.getHostAddress(), currentDate);
                    if (connectRecord1 == null || connectRecord2 == null) {
                        // Both null gives 0; only the first null gives 1 so it sorts later, and
                        // only the second null gives -1.
                        return connectRecord1 == connectRecord2 ? 0 : (connectRecord1 == null ? 1 : -1);
                    }

                    return connectRecord2.getGrade() > connectRecord1.getGrade() ? 1
                            : (connectRecord2.getGrade() < connectRecord1.getGrade() ? -1 : 0);
                }
            });

            return sortedList;
        }

        return addressList;
    }

    /**
     * Linear scan returning the first record whose IP equals ip; returns null on an empty list or
     * when nothing matches.
     */
    private IPConnectInfo findIpConnectInfo(ConnectInfoList ipConnectInfos, String ip, String currentDate) {
        if (ipConnectInfos == null || ipConnectInfos.size() == 0) {
            return null;
        }

        Iterator<IPConnectInfo> iterator = ipConnectInfos.iterator();
        while (iterator.hasNext()) {
            IPConnectInfo connectRecord = iterator.next();
            if (!StringUtils.isEqual((Object) ip, (Object) connectRecord.getIp())) {
                continue;
            }

            return connectRecord;
        }

        return null;
    }

    private ConnectInfoList getOrCreateConnectInfoList(String host) {
        // The lock makes get-then-put atomic, so two threads cannot create separate lists for one
        // host and lose records.
        synchronized (connectInfoMap) {
            ConnectInfoList list = connectInfoMap.get(host);
            if (list == null) {
                list = new ConnectInfoList();
                connectInfoMap.put(host, list);
            }
            return list;
        }
    }

    /**
     * Replaces each record's grade with ipScoreCalculator.measure for its host and IP, then hands
     * the whole list to dnsStatsStore.
     */
    private void calculateScores(ConnectInfoList ipConnectInfos) {
        Iterator<IPConnectInfo> iterator = ipConnectInfos.iterator();
        while (iterator.hasNext()) {
            IPConnectInfo connectRecord = iterator.next();

            int score = ipScoreCalculator.measure(connectRecord.getHost(), connectRecord.getIp());
            connectRecord.setGrade(score);
        }
        dnsStatsStore.execute(ipConnectInfos);
    }

    private void scheduleScoreTask(long initialDelayMs) {
        if (null == scoreTask) {
            scoreTask = new ScoreCalculatorTask();
        }
        // Each call adds another fixed-rate schedule; under ScheduledExecutorService rules, an
        // exception escaping run suppresses all later runs of that schedule.
        scheduler.scheduleAtFixedRate(scoreTask, initialDelayMs, DnsConfig.SCORE_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    private class ScoreCalculatorTask implements Runnable {

        @Override
        public void run() {
            if (null != connectInfoMap && !connectInfoMap.isEmpty() && dnsOptimizeEnabled) {
                long startTime = System.currentTimeMillis();
                // Iterates a snapshot copy, so hosts added during scoring do not change this pass.
                Map<String, ConnectInfoList> alPair = new HashMap<>(connectInfoMap);
                Iterator<Map.Entry<String, ConnectInfoList>> iterator = alPair.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, ConnectInfoList> next = iterator.next();
                    LogHelper.i(TAG, "calScore host:" + next.getKey() + " size:" + next.getValue().size());
                    ConnectInfoList ipConnectInfos = next.getValue();
                    calculateScores(ipConnectInfos);
                }
                alPair.clear();

                long costTime = System.currentTimeMillis() - startTime;
                LogHelper.i(TAG, "calScore cost " + costTime + "ms");
            }

            //控制预解析时机
            if (preLookupEnabled) {
                // With a five-minute interval each run normally passes the 60-second throttle, so
                // whitelisted hosts are re-resolved about once per interval.
                preLookup();
            }

        }
    }
}
