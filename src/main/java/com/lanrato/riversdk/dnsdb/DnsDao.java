package com.lanrato.riversdk.dnsdb;

import com.lanrato.riversdk.core.net.dns.model.IPAddressData;
import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;

import java.util.List;

/**
 * DNS数据表操作Dao接口
 */
interface DnsDao {
    /**
     * 添加一条IP地址数据
     * @param ipAddressData
     */
    @Deprecated
    void addAddressData(IPAddressData ipAddressData);

    /**
     * 更新IP地址数据
     * @param ipAddressData
     */
    @Deprecated
    void updateIPAddressData(IPAddressData ipAddressData);

    /**
     * 获取所有IP地址数据
     */
    @Deprecated
    List<IPAddressData> getAllAddressDatas();

    /**
     * 添加一条连接数据
     * @param ipConnectInfo
     */
    void addConnectInfo(IPConnectInfo ipConnectInfo);

    /**
     * 获取所有IP连接数据
     * @param queryDate 起始日期，为空时不按日期过滤
     * @return IPConnectInfo列表
     */
    List<IPConnectInfo> getAllConnectInfos(String queryDate);

    /**
     * 更新IP连接数据
     * @param ipConnectInfo
     */
    void updateConnectInfo(IPConnectInfo ipConnectInfo);

    /**
     * 按照域名、ip和日期查询连接情况数据
     * @param host
     * @param ip
     * @param date
     * @return 查询到的连接数据，没有则为null
     */
    IPConnectInfo getConnectInfo(String host, String ip, String date);

    /**
     * 删除IP连接数据表所有记录
     */
    void deleteTable();

    /**
     * 删除在指定时间以前的记录
     * @param beforeDate
     */
    void deleteConnectInfos(String beforeDate);
}
