/*
 * Runtime-retained annotation for types, with one required name string that code can read by
 * reflection.
 */
package com.talrorex.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description: 操作 Rest实体类的注解
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface RestClass {
	String name();
}
