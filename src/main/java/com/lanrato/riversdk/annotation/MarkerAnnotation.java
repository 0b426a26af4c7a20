package com.lanrato.riversdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记注解接口
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface MarkerAnnotation {
}
