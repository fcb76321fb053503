/*
 * Joins row-to-bean and bean-to-statement mapping with building a bean from HTTP parameters.
 */
package com.aldaro.pbx.cc.server.manager.entity;

import java.util.Map;

import jdbchelper.BeanCreator;
import jdbchelper.StatementMapper;

public interface UniCreator<T> extends BeanCreator<T>, StatementMapper<T> {
	public T createBean(Map<String, String[]> map);
}
