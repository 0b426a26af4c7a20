/*
 * Defines three integer state codes, valued 0 through 2.
 */
package com.lanrato.riversdk.constants2;

public final class StateConstants {

    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;

}
