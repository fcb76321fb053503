/*
 * Request-level contract whose operations return response text: one entry point dispatches a
 * parameter map, next to list, single-entity, create, update and delete calls, two filter setters,
 * a duplicate check and the primary-key parameter name.
 */
package com.aldaro.pbx.server.manager.entity;

import java.util.List;
import java.util.Map;

public interface EntityManager {
	
	String processRequestParameters(Map<String, String[]> parameters);
	
	void setFilter(List<Criteria> filter);
	
	void setFilter(Map<String, String[]> parameters);
	
	String getList(Map<String, String[]> parameters);
	
	String getEntity(String pkValue);
	
	String getEntity(Map<String, String[]> parameters);
	
	String createEntity(Map<String, String[]> parameters);
	
	String updateEntity(Map<String, String[]> parameters);
	
	String deleteEntity(String pkValue);
	
	boolean checkDuplicates(Map<String, String[]> parameters);
	
	String getHttpPkName();	
}
