package com.lanrato.riversdk.component;

/**
 * 配置信息
 */
public final class ComponentConstants {
    //包名
    public static final String PACKAGE_NAME = "com.lanrato.riversdk.component.core";
    // 是否开启debug
    public static final boolean DEBUG = false;

    //构建类型
    public static final String BUILD_TYPE = "release";
}
