/*
 * Defines two integer type codes, valued 1 and 2, for shared use.
 */
package com.lanrato.riversdk.constants2;

/**
 * 常用type列表
 */
public class TypeConstants {

    public static final int TYPE_1= 1;
    public static final int TYPE_2 = 2;

}
