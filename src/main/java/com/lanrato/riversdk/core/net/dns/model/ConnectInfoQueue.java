/*
 * Keeps IPConnectInfo entries in a doubly linked list threaded through their own prev and next
 * fields, ordered from the newest timestamp at head to the oldest at tail and capped at capacity.
 * enqueue and enqueueAll replace any node with the same host and ip and insert the new entry at
 * its sorted position. trim then drops the tail once size passes capacity. size is adjusted by
 * hand next to each link change. Because the links live in the entries, one IPConnectInfo instance
 * can hold only one queue position at a time.
 */
package com.lanrato.riversdk.core.net.dns.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * IPQueue，构造为双端队列
 */
public class ConnectInfoQueue {
    private static final String TAG = "ConnectInfoQueue";

    /**
     * A value of zero or below turns trimming off.
     */
    private int capacity = 6;
    /**
     * Adjusted alongside each link change rather than counted from the list, so any path that
     * links or unlinks a node must also update it.
     */
    private volatile int size = 0;
    private volatile IPConnectInfo head;
    private volatile IPConnectInfo tail;

    public ConnectInfoQueue() {

    }

    /**
     * tail不能为null
     */
    private IPConnectInfo removeTail() {
        final IPConnectInfo t = tail;
        final IPConnectInfo n = t.prev;
        t.prev = null;
        tail = n;
        // On a one-node list the predecessor is null, so head is cleared too and the queue becomes
        // empty.
        if (n == null) {
            head = null;
        } else {
            n.next = null;
        }
        return t;
    }

    /**
     * 不含 null
     */
    public IPConnectInfo find(String host, String ip) {
        // Scans from head, compares the host and ip strings only, and returns the first match.
        if (head == null || host == null || ip == null) return null;
        for (IPConnectInfo cur = head; cur != null; cur = cur.next) {
            if (host.equals(cur.getHost()) && ip.equals(cur.getIp())) {
                return cur;
            }
        }
        return null;
    }


    /**
     * 记录 IP 连接信息
     *
     * @param ipInfo 新的需要记录的 ip 连接信息
     * @return true 当前插入操作有效；
     */
    public synchronized boolean enqueue(IPConnectInfo ipInfo) {
        if (ipInfo == null || !ipInfo.isValid()) return false;
        //空队列，直接加入头结点
        if (head == null) {
            // The first node needs no sorting or trimming, so this path skips insertSorted and
            // updates size itself.
            addHead(ipInfo);
            size++;
            return true;
        }
        // The old node is found by host and ip, so a fresh instance carrying newer data replaces
        // it and moves to its own timestamp position.
        IPConnectInfo oldInfo = find(ipInfo.getHost(), ipInfo.getIp());
        //更新
        if (oldInfo != null) {
            unlink(oldInfo);
            size--;
        }
        //插入
        insertSorted(ipInfo);
        return true;
    }

    /**
     * @return 队列的容量
     */
    public int getCapacity() {
        return capacity;
    }

    /**
     * @return 队列长度
     */
    public int getSize() {
        return size;
    }

    public ConnectInfoQueue(int capacity) {
        this.capacity = capacity;
    }


    /**
     * Duplicates in the list collapse in the HashSet, which compares by host and ip and keeps the
     * first occurrence. The set iterates in hash order, but each enqueue still places entries by
     * timestamp. Returns true for any non-empty list, even if every entry is rejected.
     */
    public synchronized boolean enqueueAll(List<IPConnectInfo> ipInfoList) {
        if (ipInfoList == null || ipInfoList.size() == 0) return false;
        Set<IPConnectInfo> set = new HashSet<>(ipInfoList);
        for (IPConnectInfo src : set) {
            enqueue(src);
        }
        return true;
    }

    /**
     * @return 按队列顺序排列的 IPConnectInfo 列表
     */
    public synchronized List<IPConnectInfo> toList() {
        // Returns the live node objects from head to tail, newest first, so changing them changes
        // the queued entries.
        List<IPConnectInfo> ipConnectInfos = new ArrayList<>(size);
        IPConnectInfo cur = head;
        while (cur != null) {
            ipConnectInfos.add(cur);
            cur = cur.next;
        }
        return ipConnectInfos;
    }

    /**
     * @param ipInfo 需要移除的 IPConnectInfo 实例
     * @return 操作是否有效；
     */
    public synchronized boolean remove(IPConnectInfo ipInfo) {
        // Matching is by host and ip, so the node that gets unlinked may be a different instance
        // from the argument.
        if (ipInfo == null || !ipInfo.isValid()) return false;

        IPConnectInfo cur = head;
        while (cur != null) {
            if (ipInfo.equals(cur)) {
                unlink(cur);
                size--;
                return true;
            }
            cur = cur.next;
        }
        return false;
    }

    /**
     * 获取 IPConnectInfo 在队列中的下标
     *
     * @param ipInfo IPConnectInfo 实例
     * @return 下标 或 -1 (不在队列中)
     */
    private int indexOf(IPConnectInfo ipInfo) {
        if (ipInfo == null) return -1;
        int i = 0;
        IPConnectInfo cur = head;
        while (cur != null) {
            if (ipInfo.equals(cur)) return i;
            i++;
            cur = cur.next;
        }
        return -1;
    }

    private void addHead(IPConnectInfo ipInfo) {
        final IPConnectInfo h = head;
        ipInfo.next = h;
        head = ipInfo;
        if (h == null) {
            tail = ipInfo;
        } else {
            h.prev = ipInfo;
        }
    }

    private void addTail(IPConnectInfo ipInfo) {
        final IPConnectInfo t = tail;
        ipInfo.prev = t;
        tail = ipInfo;
        if (t == null) {
            head = ipInfo;
        } else {
            t.next = ipInfo;
        }
    }


    /**
     * head 一定不为 null
     */
    private IPConnectInfo removeHead() {
        final IPConnectInfo h = head;
        final IPConnectInfo n = h.next;
        h.next = null;
        head = n;
        if (n == null) {
            tail = null;
        } else {
            n.prev = null;
        }
        return h;
    }


    /**
     * 脱离链表，节点无效化
     */
    private IPConnectInfo unlink(IPConnectInfo x) {
        // Handles head, tail, middle and sole nodes. Only the links that pointed at a neighbour
        // are cleared; x's outer pointers are already null at either end.
        final IPConnectInfo next = x.next;
        final IPConnectInfo prev = x.prev;

        if (prev == null) {
            head = next;
        } else {
            prev.next = next;
            x.prev = null;
        }

        if (next == null) {
            tail = prev;
        } else {
            next.prev = prev;
            x.next = null;
        }

        return x;
    }

    private void insertSorted(IPConnectInfo ipInfo) {
        // Walks from head to the first node with a smaller timestamp and links the entry before
        // it. For example, [30, 20, 10] with a new 20 stops at 10, giving [30, 20, 20, 10]. If no
        // node is older, the entry goes to the tail.
        long ts = ipInfo.getTimestamp();
        IPConnectInfo insert = head;
        while (insert != null) {
            long insertTs = insert.getTimestamp();
            if (insertTs < ts) break;
            insert = insert.next;
        }
        if (insert == null) {
            //添加到尾节点
            addTail(ipInfo);
        } else {
            //添加到insert之前
            insertBefore(ipInfo, insert);
        }
        size++;
        // Trimming right after each single insert means at most one node has to go.
        trim();
    }

    /**
     * 清空链表
     */
    public synchronized void clear() {
        // Each node's links are cleared so the entries can be linked into a queue again.
        IPConnectInfo cur = head;
        while (cur != null) {
            IPConnectInfo next = cur.next;
            cur.next = null;
            cur.prev = null;
            cur = next;
        }
        head = tail = null;
        size = 0;
    }

    private void trim() {
        if (capacity <= 0) return;
        // For example, with capacity 6 and size 7 after an insert, the tail (the oldest entry,
        // possibly the one just inserted) is removed and size returns to 6.
        if (size > capacity) {
            removeTail();
            size--;
        }
    }

    /** insert before  succ
     * @param info 待插入
     * @param succ 后一个节点
     */
    private void insertBefore(IPConnectInfo info, IPConnectInfo succ) {
        final IPConnectInfo pred = succ.prev;
        info.prev = pred;
        info.next = succ;
        succ.prev = info;
        // When succ is the head, pred is null and info becomes the new head.
        if (pred == null) {
            head = info;
        } else {
            pred.next = info;
        }
    }
}
