/*
 * Keeps IPConnectInfo entries in a copy-on-write list ordered newest timestamp first and capped at
 * capacity. enqueueInfo, the synchronized entry point, rejects null or invalid entries and drops
 * any existing entry with the same host and ip. It then inserts the new entry at its timestamp
 * position and removes the last, oldest element if the cap is exceeded.
 */
package com.lanrato.riversdk.core.net.dns.model;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 基于CopyOnWriteArrayList的IP连接信息列表，按时间戳从大到小排列
 */
public class ConnectInfoList extends CopyOnWriteArrayList<IPConnectInfo> {
    private static final String TAG = "ConnectInfoList";

    /**
     * A value of zero or below turns trimming off.
     */
    private int capacity = 6;

    public ConnectInfoList() {
    }

    public ConnectInfoList(int capacity) {
        this();
        this.capacity = capacity;
    }

    /**
     * Inserts before the first element with a smaller timestamp. With timestamps [30, 20, 10] and
     * a new 20 the index is 2, so equal timestamps land after the existing ones. If no element is
     * smaller, the entry is appended.
     */
    private void addInfo(IPConnectInfo newInfo) {
        int index = -1;
        for (int i = 0; i < size(); i++) {
            long tsOi = get(i).getTimestamp();
            if (tsOi < newInfo.getTimestamp()) {
                // 找到需要插入的位置
                index = i;
                break;
            }
        }
        if (index == -1) {
            add(newInfo);
        } else {
            add(index, newInfo);
        }
    }

    private void afterNodeInsertion() {
        //do trimToSize
        if (capacity <= 0) return;
        // Removes one element per insertion, the last and oldest, which can be the entry just
        // added.
        if (size() > capacity && !isEmpty()) {
            LogHelper.d(TAG, "afterNodeInsertion removeLast!!" + StringUtils.toSafeString(remove(size() - 1)));
        }
    }

    public synchronized boolean enqueueInfo(IPConnectInfo newInfo) {
        if (newInfo == null || !newInfo.isValid()) {
            return false;
        }

        if (contains(newInfo)) {
            remove(newInfo);
        }
        addInfo(newInfo);

        afterNodeInsertion();
        LogHelper.i(TAG,"enqueueInfo host:" + newInfo.getHost() + " size: " + size());
        return true;
    }

    public int getCapacity() {
        return capacity;
    }
}
