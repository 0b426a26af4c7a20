/*
 * Integer outcome codes: 1 success, 0 cancel, -1 failure and -2 error.
 */
package com.lanrato.riversdk.result;

public class ResultCode {

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = -1;
    public static final int RESULT_CANCEL = 0;
    public static final int RESULT_ERROR = -2;
}
