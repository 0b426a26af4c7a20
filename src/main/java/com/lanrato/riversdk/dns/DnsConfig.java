package com.lanrato.riversdk.dns;

final public class DnsConfig {
    /**
     * Connection timeout in milliseconds.
     */
    public static final int CONNECT_TIMEOUT_MS = 3000;
    /**
     * Read timeout in milliseconds.
     */
    public static final int READ_TIMEOUT_MS = 3000;
    /**
     * 域名缓存，请使用日级缓存
     */
    public static final long DNS_CACHE_TTL_MS = 24 * 60 * 60 * 1000;
    /**
     * Interval between two consecutive speed tests of the same IP(分钟内不重复进行测速)
     */
    public static final long RECORD_INTERVAL_MS = 2 * 60 * 1000;
    /**
     * 定义优秀的测速结果 90分或者以上，反之为差
     */
    public static final int GOOD_SCORE_THRESHOLD = 90;
    /**
     * The minimum number of ips to be calculated
     */
    public static final int MIN_SPEED_TEST_COUNT = 1;

    public static final String DNS_SERVER_URL = "https://dns.google/resolve";


    public static int errorCountA = 0;
    public static int errorCountB = 0;

    public static int gradeWeightSucc = 35;
    public static int gradeWeightFail = 35;
    public static int rttWeightSucc = 15;
    public static int rttWeightFail = 15;



    // Weights of the IP scoring rules; together they make the full grade of 100.
    public static final int SPEED_TEST_WEIGHT = 40;
    public static final int SUCCESS_COUNT_WEIGHT = 20;
    public static final int ERROR_COUNT_WEIGHT = 10;
    public static final int LAST_SUCC_TIME_WEIGHT = 10;
    public static final int LAST_FAILED_TIME_WEIGHT = 10;
    public static final int SERVER_RECOMM_WEIGHT = 10;

    /**
     * The maximum delay allowed in the speed test (ms)
     */
    public static final int MAX_RTT_MS = 1000;
    /**
     * Highest score for IP
     * 最高评分
     */
    public static final int MAX_GRADE = 100;

    /**
     * 域名评分时间间隔
     */
    public static final int SCORE_INTERVAL_MS = 5 * 60 * 1000;

}
