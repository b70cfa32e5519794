/*
 * Runtime-retained annotation for fields, with one required name string; it is the field-level
 * counterpart of RestClass.
 */
package com.talrorex.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description: 操作 Rest字段的注 解
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface RestProperty {
	String name();
}
