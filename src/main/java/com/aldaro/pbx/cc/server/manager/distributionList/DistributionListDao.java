/*
 * Supplies the SQL for the email_distribution_lists table to the generic base DAO, which runs each
 * statement through the shared jdbcHelper and binds values with the DistributionList creator. The
 * UPDATE's placeholders follow the creator's binding order: tenant, email, description, then id.
 * The INSERT leaves out the id column.
 */
package com.aldaro.pbx.cc.server.manager.distributionList;

import com.aldaro.pbx.cc.server.manager.entity.EntityDaoAbstract;
import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.entity.Criteria;

import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

import org.apache.log4j.Logger;

public class DistributionListDao extends EntityDaoAbstract<DistributionList> {
	public static Logger logger = Logger.getLogger(DistributionListDao.class);
	
	/**
	 * Sets the inherited jdbcHelper field, which every query in the base class uses.
	 */
	public DistributionListDao(JdbcHelper jdbcHelper) {
		this.jdbcHelper = jdbcHelper;
	}
	
	@Override
	public UniCreator<DistributionList> getCreator() {
		return DistributionList.getCreator();
	}
	
	@Override
	public DistributionList createEntity(String pkValue) {
		DistributionList entity = new DistributionList();
		entity.setId(Long.valueOf(pkValue));
		return entity;
	}

	@Override
	public String getSqlListByUser(String tenantId) {
		// The WHERE marker is added under the same isValueEmpty test that getListBy uses when
		// deciding whether to pass the value. With "7", one marker is bound to "7"; with null or
		// "null", all rows are returned, ordered by email.
		String sql = "SELECT " + DistributionList.sqlPkName + ", " + DistributionList.sqlTenantId + ", email, " + "description"
		+ " FROM email_distribution_lists" 
		+ (isValueEmpty(tenantId) ? "" : " WHERE " + DistributionList.sqlTenantId + " = ?" )
		+ " ORDER BY email";
		return sql;
	}

	@Override
	public String getSqlDelete() {
		String sql = "DELETE  FROM email_distribution_lists WHERE " + DistributionList.sqlPkName + " = ? ";
		return sql;
	}

	@Override
	public String getSqlUpdate() {
		return "UPDATE email_distribution_lists SET " + DistributionList.sqlTenantId + " = ?, email = ?, description = ?"
				+ " WHERE " + DistributionList.sqlPkName + " = ?";
	}

	@Override
	public String getSqlEntityById() {
		String sql = "SELECT " + DistributionList.sqlPkName + ", " + DistributionList.sqlTenantId + ", email, " + "description" + " FROM email_distribution_lists WHERE " + DistributionList.sqlPkName + " = ? ";
		return sql;
	}

	@Override
	public String getSqlInsert() {
		String sql = "INSERT INTO email_distribution_lists (" + DistributionList.sqlTenantId + ", email, description) VALUES (?, ?, ?)";
		return sql;
	}

	@Override
	public DistributionList getEntity(Map<String, String[]> parameters) {
		return null;
	}

	@Override
	public List<DistributionList> getListByFilter(List<Criteria> criteria) {
		return null;
	}

}
