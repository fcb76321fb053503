package com.aldaro.pbx.cc.server.meta;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;

public class ReflectionUtils {

	/**
	 * Returns the database column of a field, named by its {@link Column} annotation.
	 */
	public static String getColumnName(Class<?> clazz, String fieldName) {
		try {
			Field field = clazz.getDeclaredField(fieldName);
			Column column = field.getAnnotation(Column.class);
			if (column != null) {
				return column.name();
			}
		} catch (NoSuchFieldException e) {
			// reported below
		}
		throw new IllegalArgumentException("No column for field [" + fieldName + "] of " + clazz.getSimpleName());
	}

	/**
	 * Returns the property descriptor with the given name, or null.
	 */
	public static PropertyDescriptor findPropertyDescrByName(PropertyDescriptor[] descriptors, String name) {
		for (PropertyDescriptor descriptor : descriptors) {
			if (descriptor.getName().equals(name)) {
				return descriptor;
			}
		}
		return null;
	}
}
