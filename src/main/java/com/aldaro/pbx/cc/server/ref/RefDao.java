/*
 * RefDao builds key/value SELECTs over any table, or takes ready-made SQL, and runs them through
 * RefCreator into Ref lists. It can also derive that SQL from the perms_entities metadata for an
 * entity id.
 */
package com.aldaro.pbx.cc.server.ref;

import com.aldaro.pbx.server.manager.Utils;

import java.util.List;

import jdbchelper.JdbcException;
import jdbchelper.JdbcHelper;
import jdbchelper.QueryResult;

import org.apache.log4j.Logger;

public class RefDao {
	
	public static Logger logger = Logger.getLogger(RefDao.class);

	private JdbcHelper jdbcHelper;
	
	public RefDao(JdbcHelper jdbcHelper) {
		super();
		this.jdbcHelper = jdbcHelper;
	}

	public List<Ref> getRefData(String sqlStatement, String table, String kField, String vField, String orderField, String whereContext) {
		return getRefDataByKeys(sqlStatement, table, kField, vField, orderField, whereContext, null);
	}

	public List<Ref> getRefDataByKeys(String sqlStatement, String table, String kField, String vField, String orderField, String whereContext, String keysAsCsv) {
		List<Ref> list = null;
		String sql = "";
		// Supplied SQL takes precedence, and the table, field, where, keys and order arguments are
		// then ignored.
		if (sqlStatement != null && sqlStatement.length() > 0) {
			sql = sqlStatement;
		} else { 
			// WHERE 1=1 lets every optional part begin with AND, and whereContext is appended
			// as-is. For example, id, name, teams, " AND tenantid = 7", keys "1,2" and order name
			// give "SELECT id as k, name as v FROM teams WHERE 1=1  AND tenantid = 7 AND id IN
			// (1,2) ORDER BY name".
			sql = new StringBuilder("SELECT ")
					.append(kField).append(" as k, ").append(vField).append(" as v")
					.append(" FROM ").append(table)
					.append(" WHERE 1=1 ").append((whereContext != null && !whereContext.isEmpty()) ? (whereContext) : "")
					.append((keysAsCsv != null && !keysAsCsv.isEmpty()) ? (" AND " + kField + " IN (" + keysAsCsv + ")") : "")
					.append(((orderField != null && !orderField.isEmpty()) ? (" ORDER BY " + orderField) : ""))
					.toString();
		}
		
		logger.debug("getRefDataByKeys: keysAsCsv=" + keysAsCsv + " sql=" + sql);
		try {
			list = jdbcHelper.queryForList(sql, RefCreator.getCreator());
		} catch (JdbcException e) {
			logger.debug(Utils.getStackTrace(e));
			// The checked JdbcException becomes an unchecked RuntimeException carrying the SQL.
			// The stack trace is logged only at debug level.
			throw new RuntimeException("getRefDataByKeys:" + sql + " e=" + e.getMessage());
		}
		return list;
	}

	
	/**
	 * Each call looks up the table, key column and label column for the entity id, then builds a
	 * k/v query ordered by label. If no row matches, it returns the empty string.
	 */
	public String getRefSQLByEntityId(String entityId, String whereContext) {
		String sql = "select dbtable, pk_field, label_field"
				+ " from perms_entities"
				+ " where id = ?";
		
		String sqlRef = "";
		try {
			QueryResult result = jdbcHelper.query(sql, entityId);
			if (result.next()) {
				String dbtable = result.getString("dbtable");
				String pk_field = result.getString("pk_field");
				String label_field = result.getString("label_field");
				
				// whereContext is not null-checked here, and StringBuilder appends the text null
				// for a null String, so callers pass "" when there is no condition.
				sqlRef = new StringBuilder("SELECT ")
						.append(pk_field).append(" as k, ").append(label_field).append(" as v ")
						.append(" FROM ").append(dbtable)
						.append(" where 1=1 ").append(whereContext)
						.append(" ORDER BY ").append(label_field)
						.toString();
				logger.debug("getRefSQLByEntityId: sqlRef=" + sqlRef + " (SQL=" + sql + ")");
			}
			result.close();
		} catch (JdbcException e) {
			logger.debug(Utils.getStackTrace(e));
			throw new RuntimeException("getRefSQLByEntityId:" + sql + " e=" + e.getMessage());
		}
 
		return sqlRef;
	}
	
}
