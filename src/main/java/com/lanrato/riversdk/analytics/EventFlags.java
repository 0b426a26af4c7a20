package com.lanrato.riversdk.analytics;

public class EventFlags {

    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_FOUR = 4;
    public static final int FLAG_EIGHT = 8;

    /**
     * Keeps the low 16 bits before the exact comparisons in isFlagTwo and isFlagFour.
     */
    private static final int FLAG_MASK = 0xFFFF;


    /**
     * Plain bit test: 8|2 = 10 passes here, while isFlagTwo(10) is false because it needs an exact
     * match.
     */
    public static boolean isFlagEight(int flags) {
        return (flags & FLAG_EIGHT) == FLAG_EIGHT;
    }

    /**
     * 是否跳过拦截器
     *
     * @param flags
     * @return true为不拦截, false为交由拦截器判断
     */
    public static boolean isFlagTwo(int flags) {
        return (flags & FLAG_MASK) == FLAG_TWO;
    }

    public static boolean isFlagOne(int flags) {
        return (flags & FLAG_ONE) == FLAG_ONE;
    }

    /**
     * 是否屏蔽track回调
     *
     * @param flags
     * @return true为屏蔽track回调，false为不屏蔽track回调
     */
    public static boolean isFlagFour(int flags) {
        return (flags & FLAG_MASK) == FLAG_FOUR;
    }
}
