package com.lanrato.riversdk.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于添加触发的事件
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface EventRecord {
    /**
     * key值，表现在何处触发事件
     */
    String key() default "";

    /**
     * 事件名称
     */
    String eventName() default "";

    /**
     * 事件属性信息，类型为json串
     */
    String properities() default "{}";
}
