/*
 * Data-access contract for one entity type: list lookups by tenant, criteria or request
 * parameters, single lookups, insert, update and delete, plus helpers for detail rows tied to a
 * parent key value.
 */
package com.aldaro.pbx.server.manager.entity;

import java.util.List;
import java.util.Map;

public interface EntityDao<E> {
	
	List<E> getListBy(String tenantId);
	
	List<E> getListByFilter(List<Criteria> criteria);
	
	List<E> getListBy(Map<String, String[]> parameters);
	
	E getEntity(String pkValue);
	
	public E getEntity(Map<String, String[]> parameters);
	
	E createEntity(String pkValue);
	
	E insertEntity(E t);
	
	E updateEntity(E t);
	
	E deleteEntity(String pkValue);
	
	void deleteDetails(String pkValue);
	
	void insertDetails(E t, String pkValue);
	
	void setDetailIdsAsCSV(E t, List<List<String>> details);
	
}
