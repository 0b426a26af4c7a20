/*
 * Integer result codes kept in one final class so callers compare against named constants instead
 * of literals; the code only defines the values, and what each one signals is decided where it is
 * used.
 */
package com.lanrato.riversdk.constants;

public final class ErrorCodes {

    public final static int CODE_1 = 1;
    public final static int CODE_80002 = 80002;
    public final static int CODE_80003 = 80003;
    public final static int CODE_80004 = 80004;
    public final static int CODE_80005 = 80005;
    public final static int CODE_80006_A = 80006;
    public final static int CODE_80006_B = 80006;
    public final static int CODE_80007 = 80007;

    /**
     * This second group is numbered consecutively from 10000 to 10008.
     */
    public final static int CODE_10000 = 10000;
    public final static int CODE_10001 = 10001;
    public final static int CODE_10002 = 10002;
    public final static int CODE_10003 = 10003;
    public final static int CODE_10004 = 10004;
    public final static int CODE_10005 = 10005;
    public final static int CODE_10006 = 10006;
    public final static int CODE_10007 = 10007;
    public final static int CODE_10008 = 10008;

}
