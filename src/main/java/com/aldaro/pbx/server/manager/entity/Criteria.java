/*
 * Holds one request criterion. Field name, operator and value are set once by the constructor and
 * only read afterwards. None of them is checked, so any may be null.
 */
package com.aldaro.pbx.server.manager.entity;

/**
 * One criterion of a request: <code>{"fieldName":..,"operator":..,"value":..}</code>.
 */
public class Criteria {
	private String fieldName;
	private String operator;
	private String value;

	public Criteria(String fieldName, String operator, String value) {
		this.fieldName = fieldName;
		this.operator = operator;
		this.value = value;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getOperator() {
		return operator;
	}

	public String getValue() {
		return value;
	}
}
