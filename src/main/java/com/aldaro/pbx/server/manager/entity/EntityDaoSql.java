/*
 * Adds getters for the SQL text of the list, single-entity, insert, update, delete and detail
 * queries to the data-access contract.
 */
package com.aldaro.pbx.server.manager.entity;

import java.util.List;

public interface EntityDaoSql<T> extends EntityDao<T>{
	
	String getSqlListByUser(String tenantId);
	
	String getSqlDelete();
	
	String getSqlUpdate();
	
	String  getSqlInsert();
	
	String getSqlEntityById();
	
	List<String> getSqlList4Details();
	
}
