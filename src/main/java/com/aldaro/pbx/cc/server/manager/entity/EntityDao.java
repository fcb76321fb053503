/*
 * Extends the SQL DAO contract with the creator that maps rows and beans.
 */
package com.aldaro.pbx.cc.server.manager.entity;

import com.aldaro.pbx.server.manager.entity.EntityDaoSql;

public interface EntityDao<T> extends EntityDaoSql<T> {
	UniCreator<T> getCreator();
}
