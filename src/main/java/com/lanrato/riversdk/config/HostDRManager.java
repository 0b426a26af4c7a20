/*
 * Keeps the SDK's API host and brand host, builds request URLs from them, and moves between API
 * hosts when requests fail or when the server sends a new host list. init fills the shared
 * apiHosts map and staticHosts set through the HostManager, lets a stored host list replace the
 * configured one, and then picks an API host, probing in the background unless the brand host is
 * static. recordHost and switchHostIfNeed count failures and switch hosts, while upgradeHosts and
 * upgradeHost replace the host list. Switches found this way are announced to listeners through
 * notifyHostChanged. init must run before getUrl, getBaseUrl or replaceWebLink2BrandHost, which
 * use hostManager without a null check.
 */
package com.lanrato.riversdk.config;

import android.net.Uri;
import android.util.ArrayMap;

import com.lanrato.riversdk.host3.HostTestPluginManager;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ResultCallback4;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.host.dr.model.DomainRequestContract;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.core.net.host.dr.model.HostRequestResult;
import com.lanrato.riversdk.listener.HostChangeListener;
import com.lanrato.riversdk.support.DomainUtils;
import com.lanrato.riversdk.support.HostReporter;
import com.lanrato.riversdk.support.HostStorage;
import com.lanrato.riversdk.host.HostUpgradeManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class HostDRManager implements DomainRequestContract, ApiPaths {
    private static final String TAG = "HostDRManager";

    // region singleton
    private static volatile HostDRManager instance;

    private HostDRManager() {
    }

    /**
     * Double-checked locking: the volatile instance field makes the object built inside the lock
     * visible to threads that skip the lock on the fast path.
     */
    public static HostDRManager getInstance() {
        if (instance == null) {
            synchronized (HostDRManager.class) {
                if (instance == null) {
                    instance = new HostDRManager();
                }
            }
        }
        return instance;
    }
    // endregion

    private final static Map<String, HostInfo> apiHosts = new ArrayMap<>(4);
    /**
     * apiHosts above and these two sets are static, so they outlive the instance; most reads of
     * apiHosts go through snapshotApiHosts, and upgradeHost swaps its contents under a lock on the
     * map, while staticHosts and listeners are used without a lock.
     */
    private final static Set<String> staticHosts = new HashSet<>(4);
    private final static Set<HostChangeListener> listeners = new HashSet<>();

    private volatile boolean initialized;
    /**
     * Brand host as SLD.TLD; once non-empty, initBrandHost leaves it alone and only upgradeHost
     * replaces it.
     */
    private volatile String brandHost;
    /**
     * Host currently used for API requests, empty until init or getDefaultSld sets it, and the
     * value handed to listeners.
     */
    private volatile String availableHost;
    /**
     * Set once the brand host is found in staticHosts and never cleared; from then on API requests
     * use the brand host, no probing runs and recordHost ignores results.
     */
    private volatile boolean useStaticHost;

    /**
     * Set by init; the URL builders and the brand-host defaults call it directly, so they need
     * init first.
     */
    private HostManager hostManager;
    private final HostTestPluginManager hostChecker = new HostTestPluginManager();
    private final HostUpgradeManager hostUpgrader = new HostUpgradeManager();
    private ExecutorService executor;
    private final HostStorage hostStorage = new HostStorage();

    /**
     * 从 SDK 配置中读取品牌 SLD/TLD 并初始化品牌域名
     */
    private void initBrandHostFromStorage() {
        // With the empty defaults passed here, missing keys make initBrandHost fall back to the
        // HostManager defaults.
        String sld = SDKInformation.getInstance().getSdkBundle().getStringData("RiverSDK.SLD", "");
        String tld = SDKInformation.getInstance().getSdkBundle().getStringData("RiverSDK.TLD", "");
        initBrandHost(sld, tld);
    }

    /**
     * Order matters: the main host is set first as a usable value, then initBrandHost may
     * overwrite it with the brand host and set useStaticHost, which decides whether probing
     * starts.
     */
    private void initHosts(String brandSLD, String brandTLD) {
        Map<String, HostInfo> hostInfoMap = snapshotApiHosts();
        availableHost = getMainHost(hostInfoMap.values());
        initBrandHost(brandSLD, brandTLD);
        if (!useStaticHost) {
            chooseAvailableHostAsync(hostInfoMap, true);
        } else {
            // With a static host no probe runs, so listeners hear about the brand host straight
            // away.
            notifyHostChanged();
        }
    }

    /**
     * Fetched from the shared TaskExecutor on first use and cached.
     */
    public ExecutorService getExecutor() {
        if (executor == null) {
            executor = TaskExecutor.getInstance().getExecutor();
        }
        return executor;
    }

    private boolean isHostAvailable(String host) {
        return hostChecker.checkHost(host);
    }

    /**
     * The copy is taken under the map's lock so other code cannot clash with upgradeHost swapping
     * the contents; the HostInfo values are the same objects, so failure counts and priorities
     * changed through the copy also change in apiHosts.
     */
    private static Map<String, HostInfo> snapshotApiHosts() {
        synchronized (apiHosts) {
            Map<String, HostInfo> copy = new ArrayMap<>(apiHosts.size());
            copy.putAll(apiHosts);
            return copy;
        }
    }

    /**
     * 请求失败时累加失败次数，当前 host 不再可用时切换到其他可用的 host
     *
     * @param currentHost 请求失败的 host
     * @return 之后应使用的 host
     */
    private String switchHostIfNeed(String currentHost) {
        LogHelper.i(TAG, "switchHostIfNeed, failedHost:" + currentHost);
        Map<String, HostInfo> allHosts = snapshotApiHosts();
        // A host not in the list, such as one already replaced by an upgrade, is kept and no
        // failure is counted.
        HostInfo failedHostInfo = allHosts.get(currentHost);
        if (failedHostInfo == null) {
            LogHelper.w(TAG, "switchHostIfNeed, no available new host.");
            return currentHost;
        }
        failedHostInfo.incrementFailedTimes();
        LogHelper.i(TAG, "switchHostIfNeed, failedTime:" + failedHostInfo.getFailedTimes());
        // While the failed host still counts as available no switch happens: the current
        // availableHost is returned, or the failed host if none is set.
        if (failedHostInfo.isAvailable()) {
            return StringUtils.isNotEmpty(availableHost) ? availableHost : currentHost;
        }
        // If a different host is already chosen, it is reused without scanning the list.
        if (StringUtils.isNotEmpty(availableHost) && !availableHost.equals(currentHost)) {
            LogHelper.i(TAG, "switchHostIfNeed, use current availableHost.");
            return availableHost;
        }
        // 选择下一个可用的host
        LogHelper.i(TAG, "switchHostIfNeed, switch next.");
        // The scan follows the map's key order, not priority; the first other host marked
        // available wins.
        for (String host : allHosts.keySet()) {
            HostInfo nextHostInfo = allHosts.get(host);
            if (host.equals(currentHost) || nextHostInfo == null) {
                continue;
            }
            if (nextHostInfo.isAvailable()) {
                LogHelper.i(TAG, "switchHostIfNeed, switch next success, new host:" + nextHostInfo.getHost());
                // 调整优先级，不重置错误次数
                nextHostInfo.setHostPriority(9);
                // Priority 9 on the new host and 6 on the failed one make chooseAvailableHostSync,
                // which tries the highest priority first, start with the new host on a later
                // probe.
                failedHostInfo.setHostPriority(6);
                // The saved list also carries the raised failure count of the failed host.
                hostStorage.saveApiHosts(allHosts.values());
                HostReporter.reportHostSwitch(host, currentHost, failedHostInfo.getFailedTimes());
                availableHost = host;
                notifyHostChanged();
                return host;
            }
        }
        LogHelper.w(TAG, "switchHostIfNeed, no available new host.");
        return currentHost;
    }

    /**
     * 测试并选择可用的host，可用时在后台线程执行；选中的host变化时保存并通知
     *
     * @param hostInfoMap 待测试的host
     * @param needReport  是否上报选择结果
     */
    private void chooseAvailableHostAsync(final Map<String, HostInfo> hostInfoMap, final boolean needReport) {
        // Nothing to probe on a null or empty map, so availableHost stays as it is.
        if (hostInfoMap == null || hostInfoMap.size() == 0) {
            return;
        }
        LogHelper.i(TAG, "chooseAvailableHost.");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String firstAvailableHost = chooseAvailableHostSync(hostInfoMap);
                // Only a different non-empty host is saved and announced; the report is sent even
                // when nothing changed.
                if (StringUtils.isNotEmpty(firstAvailableHost) && !firstAvailableHost.equals(availableHost)) {
                    availableHost = firstAvailableHost;
                    hostStorage.saveApiHosts(hostInfoMap.values());
                    notifyHostChanged();
                }
                if (needReport) {
                    HostReporter.reportAvailableHost(firstAvailableHost, hostInfoMap.keySet());
                }
            }
        };
        // Without async the probe runs on the caller's thread and finishes before this method
        // returns.
        if (TaskExecutor.isAsyncEnabled()) {
            getExecutor().execute(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * @param hostInfoMap hostInfoList
     * @return first available host, else the main host, else the default host.
     */
    private String chooseAvailableHostSync(Map<String, HostInfo> hostInfoMap) {
        // Sorting a copy leaves the map's own order unchanged.
        List<HostInfo> hostInfoList = new ArrayList<>(hostInfoMap.values());
        // 按照priority从大到小排序
        Collections.sort(hostInfoList, new Comparator<HostInfo>() {
            @Override
            public int compare(HostInfo o1, HostInfo o2) {
                // Descending priority: with o1 at 9 and o2 at 6 this gives 6 - 9 = -3, so the
                // priority 9 host comes first.
                return o2.getHostPriority() - o1.getHostPriority();
            }
        });
        String availableHost = null;
        HostInfo mainHostInfo = null;
        // Each failed probe adds a failure; the first success clears its count and ends the loop,
        // so later hosts are neither probed nor counted, and a main host sorted after the winner
        // is never seen.
        for (HostInfo hostInfo : hostInfoList) {
            LogHelper.i(TAG, "chooseAvailableHostSync, h:" + hostInfo.toString());
            if (hostInfo.isMainHost()) {
                mainHostInfo = hostInfo;
            }
            if (!isHostAvailable("www." + hostInfo.getHost())) {
                hostInfo.incrementFailedTimes();
            } else {
                hostInfo.resetFailedTimes();
                availableHost = hostInfo.getHost();
                break;
            }
        }
        if (StringUtils.isNotEmpty(availableHost)) {
            LogHelper.i(TAG, "chooseAvailableHostSync, found available host:" + availableHost);
        } else if (mainHostInfo != null) {
            mainHostInfo.resetFailedTimes();
            availableHost = mainHostInfo.getHost();
            LogHelper.i(TAG, "chooseAvailableHostSync, no available host, use main host:" + availableHost);
        } else {
            // With no main host in the list, the HostManager default is returned; if it is in the
            // map it is also raised to priority 9 with failures cleared.
            availableHost = hostManager.getDefaultHost();
            LogHelper.i(TAG, "chooseAvailableHostSync, no available host and main host, use default host:" + availableHost);
            if (hostInfoMap.get(availableHost) != null) {
                hostInfoMap.get(availableHost).setHostPriority(9);
                hostInfoMap.get(availableHost).resetFailedTimes();
            }
        }
        return availableHost;
    }

    public String getDefaultSld() {
        // Lazily picks a host when called after a reset; before init no host is known and the
        // empty value is returned. This path does not report the choice.
        if (StringUtils.isEmpty(availableHost) && hostManager != null) {
            LogHelper.i(TAG, "getSLD, choose availableHost.");
            Map<String, HostInfo> hostInfoList = snapshotApiHosts();
            availableHost = getMainHost(hostInfoList.values());
            initBrandHostFromStorage();
            // A static host has already set availableHost inside initBrandHostFromStorage, so no
            // probe is started.
            if (!useStaticHost) {
                chooseAvailableHostAsync(hostInfoList, false);
            }
        }
        return availableHost;
    }

    /**
     * initBrandHostFromStorage runs on every read so the static-host check is repeated; brandHost
     * itself is only filled while empty.
     */
    public String getBrandHost() {
        initBrandHostFromStorage();
        return brandHost;
    }

    public String getUrl(int function, String path) {
        String tld;
        if (hostManager.useBrandHost(function, path)) {
            tld = getBrandHost();
            LogHelper.i(TAG, "getURL, domainFunction:" + function + " path:" + path + " return brand host, sld:" + tld);
        } else {
            tld = getDefaultSld();
            LogHelper.i(TAG, "getURL, domainFunction:" + function + " path:" + path + " return api host, sld:" + tld);
        }
        String prefix = hostManager.getDomainPrefix(function);
        String baseUrl = "https://" + prefix + "." + tld + "/";
        return baseUrl + path;
    }

    /**
     * No host choice happens here: the given sld is used as the host suffix.
     */
    public String getUrlWithSld(String sld, int function, String path) {
        String prefix = hostManager.getDomainPrefix(function);
        String baseUrl = "https://" + prefix + "." + sld + "/";
        return baseUrl + path;
    }

    public String getBaseUrl(int function) {
        // The brand-host decision is made with an empty path, so rules in useBrandHost that depend
        // on the path see none.
        String sld = hostManager.useBrandHost(function, "") ? getBrandHost() : getDefaultSld();
        return "https://" + hostManager.getDomainPrefix(function) + "." + sld + "/";
    }

    /**
     * 获取完整的域名列表（前缀 + SLD）
     */
    @Override
    public List<String> getDomainPrefixes() {
        List<String> result = new ArrayList<>();
        // Before init there is no HostManager to ask, so an empty list is returned.
        if (!initialized) {
            return result;
        }
        List<String> prefixes = hostManager.getDomainPrefixes();
        for (String domainPrefix : prefixes) {
            if (StringUtils.isNotEmpty(domainPrefix)) {
                // Empty prefixes are dropped; each entry joins a prefix with the current API host,
                // which getDefaultSld may pick on the spot.
                result.add(domainPrefix + "." + getDefaultSld());
            }
        }
        return result;
    }

    private void initBrandHost(String brandSLD, String brandTLD) {
        // A stored brand host beats the passed values; otherwise an empty SLD or TLD each falls
        // back to its own HostManager default, so SLD s with no TLD gives s plus the default TLD.
        if (StringUtils.isEmpty(brandHost)) {
            String storageBrandHost = hostStorage.loadBrandHost();
            if (StringUtils.isNotEmpty(storageBrandHost)) {
                brandHost = storageBrandHost;
                LogHelper.i(TAG, "initBrandHost, use storage brandHost, host:" + brandHost);
            } else {
                if (StringUtils.isEmpty(brandTLD)) {
                    brandTLD = hostManager.getDefaultTld();
                }
                String brandSLDTmp = StringUtils.isEmpty(brandSLD) ? hostManager.getDefaultSld() : brandSLD;
                brandHost = brandSLDTmp + "." + brandTLD;
                LogHelper.i(TAG, "initBrandHost, use memory brandHost, host:" + brandHost);
            }
        }
        // Runs on every call, even when brandHost was already set, so a brand host listed as
        // static keeps availableHost pinned to it.
        if (staticHosts.contains(brandHost)) {
            LogHelper.i(TAG, "initBrandHost, api will use static host, host:" + brandHost);
            useStaticHost = true;
            availableHost = brandHost;
        }
    }

    /**
     * A null or empty list, or one with no entry flagged as main, falls back to the HostManager
     * default host.
     */
    private String getMainHost(Collection<HostInfo> hostInfoList) {
        if (hostInfoList == null || hostInfoList.size() == 0) {
            LogHelper.i(TAG, "getMainHost, API_HOSTS is empty, return default host.");
            return hostManager.getDefaultHost();
        }
        for (HostInfo hostInfo : hostInfoList) {
            if (hostInfo.isMainHost()) {
                LogHelper.i(TAG, "getMainHost, return setting main host.");
                return hostInfo.getHost();
            }
        }
        LogHelper.i(TAG, "getMainHost, not found setting main host, return default.");
        return hostManager.getDefaultHost();
    }

    private void requestServerUpgrade(final String host) {
        // Success marks the host and passes the server reply to upgradeHosts; failure marks it and
        // tries another host, which calls back here again.
        hostManager.requestHostUpgrade(host, new ResultCallback4<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                markHostUpgradeStatus(host, true);
                upgradeHosts(result);
            }

            @Override
            public void callbackError(String message) {
                markHostUpgradeStatus(host, false);
                retryRequestServerUpgrade(host);
            }
        });
    }

    private void markHostUpgradeStatus(String host, boolean success) {
        Map<String, HostInfo> hosts = snapshotApiHosts();
        Collection<String> allHosts = hosts.keySet();
        for (String h : allHosts) {
            HostInfo hostInfo = hosts.get(h);
            // Only the first matching key is marked, and since the HostInfo is shared with
            // apiHosts the mark stays in the live list.
            if (host.equals(h) && hostInfo != null) {
                hostInfo.markHostUpgraeStatus(success);
                break;
            }
        }
    }

    private void retryRequestServerUpgrade(String host) {
        // The current API host is tried first when it differs from the host that failed.
        if (StringUtils.isNotEmpty(availableHost) && !availableHost.equals(host)) {
            LogHelper.i(TAG, "retryRequestServerUpgrade, switch and retry, availableHost:" + availableHost);
            requestServerUpgrade(availableHost);
            return;
        }
        Map<String, HostInfo> allHosts = snapshotApiHosts();
        // Otherwise the list is scanned; if no other host qualifies, retrying stops here.
        for (String h : allHosts.keySet()) {
            HostInfo hostInfo = allHosts.get(h);
            if (h.equals(host) || hostInfo == null) {
                continue;
            }
            // The loop stops at the first other available host allowed to upgrade.
            if (hostInfo.isAvailable() && hostInfo.canUseHostUpgrae()) {
                LogHelper.i(TAG, "retryRequestServerUpgrade, switch and retry, host:" + hostInfo.getHost());
                requestServerUpgrade(hostInfo.getHost());
                return;
            }
        }
    }

    /**
     * 解析服务端下发的域名并更新品牌域名和API域名。
     * 执行条件：在初始化以后使用。
     */
    @Override
    public <T> void upgradeHosts(T object) {
        // Server replies are ignored before init, since parsing needs the HostManager's upgrade
        // parameters.
        if (!initialized) {
            return;
        }
        if (object == null) {
            return;
        }
        final T param = object;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogHelper.i(TAG, "hostUpgrade.");
                // Parsing, and the probe in upgradeHost, run on the executor thread rather than
                // the caller's.
                List<HostInfo> remoteHostList = hostUpgrader.upgrade(param, hostManager.getUpgradeParams());
                if (remoteHostList != null && remoteHostList.size() > 0) {
                    LogHelper.i(TAG, "hostUpgrade success.");
                    Map<String, HostInfo> newApiHosts = new ArrayMap<>();
                    String newBrandHost = "";
                    for (HostInfo hostInfo : remoteHostList) {
                        LogHelper.i(TAG, "hostUpgrade new host:" + hostInfo.toString());
                        if (!hostInfo.isValidHost()) {
                            continue;
                        }
                        // 优先级为 -1 的是品牌域名
                        if (hostInfo.getHostPriority() == -1) {
                            // If several entries have priority -1, the last valid one becomes the
                            // brand host.
                            newBrandHost = hostInfo.getHost();
                            continue;
                        }
                        // For duplicate hosts the higher priority wins: priorities 3 then 7 keep
                        // the 7 entry, 7 then 3 also keep 7, and equal priorities keep the first.
                        if (newApiHosts.containsKey(hostInfo.getHost())) {
                            if (hostInfo.getHostPriority() > newApiHosts.get(hostInfo.getHost()).getHostPriority()) {
                                newApiHosts.put(hostInfo.getHost(), hostInfo);
                            }
                        } else {
                            newApiHosts.put(hostInfo.getHost(), hostInfo);
                        }
                    }
                    upgradeHost(newBrandHost, newApiHosts);
                }
            }
        };
        // Unlike chooseAvailableHostAsync, this always uses the executor, even when async is
        // disabled.
        getExecutor().execute(runnable);
    }

    private void upgradeHost(String newBrandHost, Map<String, HostInfo> newApiHosts) {
        if (StringUtils.isNotEmpty(newBrandHost) && !newBrandHost.equals(brandHost)) {
            LogHelper.i(TAG, "upgradeHost, success, new brand host:" + newBrandHost);
            brandHost = newBrandHost;
            hostStorage.saveBrandHost(newBrandHost);
            HostReporter.reportHostUpgrade(-1, newBrandHost);
            // brandHost is non-empty at this point, so this call only runs the static-host check,
            // which may make the new brand host the API host.
            initBrandHostFromStorage();
        }
        if (newApiHosts != null && newApiHosts.size() > 0) {
            LogHelper.i(TAG, "upgradeHost success, upgrade api hosts.");
            LogHelper.i(TAG, "upgradeHost, new api hosts:" + StringUtils.safeString(newApiHosts));
            // The new list is saved before probing, so the stored entries carry the server's
            // values rather than probe results.
            hostStorage.saveApiHosts(newApiHosts.values());
            for (HostInfo hostInfo : newApiHosts.values()) {
                HostReporter.reportHostUpgrade(hostInfo.getHostPriority(), hostInfo.getHost());
            }
            // With a static host the new list is only saved; apiHosts in memory keeps its old
            // entries.
            if (!useStaticHost) {
                // 更新API主域名
                String firstAvailableDomain = chooseAvailableHostSync(newApiHosts);
                // The new list is probed before it replaces apiHosts, and the swap runs under the
                // map's lock so snapshots see either the old or the new list whole.
                synchronized (apiHosts) {
                    apiHosts.clear();
                    apiHosts.putAll(newApiHosts);
                }
                if (StringUtils.isNotEmpty(firstAvailableDomain) && !firstAvailableDomain.equals(availableHost)) {
                    availableHost = firstAvailableDomain;
                    notifyHostChanged();
                }
            }
        }
    }

    @Override
    public void init(HostManager hostManager, String brandSLD, String brandTLD) {
        // initialized is set first, so upgradeHosts accepts replies from here on; a later init
        // reloads the hosts but keeps a brand host already set.
        initialized = true;
        this.hostManager = hostManager;
        Map<String, HostInfo> configApiHosts = apiHosts;
        // The HostManager fills the shared apiHosts and staticHosts directly.
        hostManager.loadHostInfos(configApiHosts, staticHosts);
        Map<String, HostInfo> storageHosts = hostStorage.loadApiHosts();
        // A non-empty stored list replaces the configured API hosts entirely; staticHosts keeps
        // the configured values.
        if (storageHosts != null && storageHosts.size() > 0) {
            LogHelper.i(TAG, "init, use storage api hosts.");
            LogHelper.i(TAG, "storage api hosts:" + storageHosts.size());
            configApiHosts.clear();
            configApiHosts.putAll(storageHosts);
        }
        initHosts(brandSLD, brandTLD);
    }

    /**
     * 使用品牌域名的链接，将其中的 SLD 替换为当前的品牌域名
     */
    public String replaceWebLink2BrandHost(String url) {
        Uri uri = Uri.parse(url);
        String sld = DomainUtils.getSld(uri.getHost());
        // Removing .SLD from the host leaves the function prefix, which maps to a function id;
        // host P.S with SLD S gives P.
        String host = uri.getHost().replace("." + sld, "");
        String path = uri.getPath();
        int functionId = hostManager.getFunctionId(host);
        if (hostManager.useBrandHost(functionId, path)) {
            // No change when the host is only the SLD or already the brand host; otherwise the
            // first match of the SLD, read by replaceFirst as a regular expression, becomes
            // brandHost.
            if (!sld.equals(uri.getHost()) && !sld.equals(brandHost)) {
                LogHelper.i(TAG, "replaceWebLink2BrandHost sld:" + sld + " brandSld:" + brandHost);
                url = url.replaceFirst(sld, brandHost);
                LogHelper.i(TAG, "replaceWebLink2BrandHost replace url:" + url);
            }
        }
        return url;
    }

    @Override
    public void addListener(HostChangeListener listener) {
        // Null listeners are ignored and the set drops duplicates.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(HostChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    private void notifyHostChanged() {
        if (listeners.size() > 0) {
            // Listeners run on whichever thread made the change, including executor threads.
            for (HostChangeListener listener : listeners) {
                listener.onHostChanged(availableHost);
            }
        }
    }

    public void recordHost(HostRequestResult hostRequestResult) {
        String requestHost = hostRequestResult.getSld();
        LogHelper.w(TAG, "recordHost sld:" + StringUtils.safeString(requestHost));
        // With a static host, failures never switch hosts.
        if (useStaticHost) {
            LogHelper.d(TAG, "recordHost use static host.");
            return;
        }
        // Results with no host, or for the brand host, leave the API host list untouched.
        if (requestHost == null || requestHost.equals(hostRequestResult.getBrandSld())) {
            return;
        }
        Map<String, HostInfo> hostInfoList = snapshotApiHosts();
        // Hosts not in the current list, such as ones dropped by an upgrade, are ignored.
        if (!hostInfoList.containsKey(requestHost)) {
            return;
        }
        if (hostRequestResult.isSuccess()) {
            LogHelper.i(TAG, "recordHost, " + requestHost + " request success, reset faildTimes.");
            // The reset acts on the HostInfo shared with apiHosts, so the live list sees it.
            hostInfoList.get(requestHost).resetFailedTimes();
        } else {
            // A failure may leave availableHost as it was, switch it with a notification, or, when
            // none was set, set it to the failed host.
            availableHost = switchHostIfNeed(requestHost);
        }
    }

    public void upgradeCurrentHost() {
        // Asks the server for a new host list through the current API host, choosing one first if
        // none is set yet.
        requestServerUpgrade(getDefaultSld());
    }
}
