package com.aldaro.pbx.cc.server.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to its database column and the resolver that reads the column's value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String name();

	Class<? extends TypeResolver<?>> typeResolver() default TypeResolver.DefaultResolver.class;
}
