package com.lanrato.riversdk.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 事件trace注解,
 * 添加在有用户操作的方法上
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface EventTrack {
    /**
     * key值，表现在何处触发事件
     */
    String key() default "";

    /**
     * 事件名称
     */
    String eventName() default "";

    /**
     * 需要打点上报的属性信息, 类型为json串
     */
    String properities() default "{}";
}
