/*
 * Runtime-visible field annotation holding one int, zero by default, that reflection code can read
 * from fields.
 */
package com.app.jiaxiao.tag;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject{
    int value() default 0;
}
