/*
 * Color constants written as #AARRGGBB strings, where the first two hex digits give the alpha.
 */
package com.lanrato.riversdk.core.model;

public class ColorValues {
    /** 半透黑 */
    public final static String HALF_TRANSPARENT_BLACK = "#80000000";
    /** 完全透明 */
    public final static String TRANSPARENT = "#00000000";
}
