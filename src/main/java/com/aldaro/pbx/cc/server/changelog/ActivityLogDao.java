/*
 * Produces SQL for listing, counting and deleting activity_log rows from filter, sort and paging
 * settings held on the instance. It also turns result rows or request parameters into ActivityLog
 * beans. The setters must be called before getSqlListByUser, getRecordsCount or deleteByFilter,
 * since each builds its query from the current settings through buildWhereClause. Filter values go
 * into quoted literals after escapeValue, while the tenant id is bound as a parameter. The static
 * creator maps columns to bean fields by reflection, caching one TypeResolver per resolver class.
 */
package com.aldaro.pbx.cc.server.changelog;

import com.aldaro.pbx.cc.server.manager.entity.EntityDaoAbstract;
import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.cc.server.meta.Column;
import com.aldaro.pbx.cc.server.meta.ReflectionUtils;
import com.aldaro.pbx.cc.server.meta.TypeResolver;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jdbchelper.JdbcException;
import jdbchelper.JdbcHelper;

import org.apache.log4j.Logger;

public class ActivityLogDao extends EntityDaoAbstract<ActivityLog>{
	
	/**
	 * The %s slot takes the where clause; the order clause is appended before formatting and the
	 * limit after it.
	 */
	private static final String SELECT_BY_TENANT =
		"SELECT  a.id, a.tenantid, a.tenant, a.object_id, a.object_type, a.object_composite_visual_id, a.activity_type, a.activity_timestamp, a.activity_by FROM activity_log a %s ORDER BY ";
	private static final String DEFAULT_ORDER_CLAUSE =
		" a.activity_timestamp DESC, a.tenant ASC";
	private static final String DELETE_BY = "DELETE FROM activity_log %s";
	
	/**
	 * Static, so every DAO instance shares one creator and its resolver cache.
	 */
	private static final UniCreator<ActivityLog> creator = new ActivityLogUniCreator();
	private List<Criteria> filter ;
	/**
	 * Page number counts from 1; either value at 0 turns paging off.
	 */
	private int pageSize = 0;
	private int pageNum = 0;
	private String sortBy;

	
	public ActivityLogDao(JdbcHelper jdbcHelper) {
		super();
		this.jdbcHelper = jdbcHelper;
		
	}

	public void setFilter(List<Criteria> filter) {
		this.filter = filter;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	/**
	 * A leading minus sorts that field descending, e.g. -timestamp gives its column followed by
	 * DESC. Without the prefix, the column stands alone, which SQL sorts ascending. Null or empty
	 * falls back to newest first, then tenant name.
	 */
	private String calculateSortBy() {
		if (sortBy != null && !sortBy.isEmpty()) {
			if(sortBy.startsWith("-") ) {
				return ReflectionUtils.getColumnName(ActivityLog.class, sortBy.substring(1)) + " DESC";
			} else {
				return ReflectionUtils.getColumnName(ActivityLog.class, sortBy);
			}
		} else {
			return DEFAULT_ORDER_CLAUSE;
	}
	}

	@Override
	public ActivityLog createEntity(String pk) {
		return null;
	}
	
	// escapes a value placed inside a quoted SQL literal
	private static String escapeValue(String value) {
		// Backslashes are doubled before quotes, so the added escapes are not escaped again; e.g.
		// it's becomes it''s. Null passes through and is appended as the text null.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Turns each criterion into one condition joined by AND and prefixes WHERE only if at least
	 * one was written, so an empty or fully skipped filter returns an empty string. Operators are
	 * matched by prefix.
	 */
	private String buildWhereClause() {
		StringBuilder whereClause = new StringBuilder();
		if (filter != null && !filter.isEmpty()) {
			for (Iterator<Criteria> it = filter.iterator(); it.hasNext(); ) {
				Criteria criteria = it.next();
				String value = criteria.getValue();
				// Produces an exact single-value match, column IN ('value'), not a substring
				// search.
				if (criteria.getOperator().startsWith("iContains")) {
					if (whereClause.length() > 0) {
						whereClause.append(" AND ");
					}
					whereClause.append(ReflectionUtils.getColumnName(ActivityLog.class, criteria.getFieldName()));
					whereClause.append(" IN (");
					whereClause.append("'").append(escapeValue(value)).append("'");
					whereClause.append(")");
				} else if (criteria.getOperator().startsWith("equals")) {
					// all or * in any case means no restriction, so the criterion adds nothing.
					if (!"all".equalsIgnoreCase(value) && !"*".equalsIgnoreCase(value)) {
					if (whereClause.length() > 0) {
						whereClause.append(" AND ");
					}
					whereClause.append(ReflectionUtils.getColumnName(ActivityLog.class, criteria.getFieldName()));
					whereClause.append("=");
					whereClause.append("'").append(escapeValue(value)).append("'");
					}
				} else if (criteria.getOperator().startsWith("greaterOrEqual") ||
						   criteria.getOperator().startsWith("lessOrEqual")) {
					if (whereClause.length() > 0) {
						whereClause.append(" AND ");
					}
					whereClause.append(getColName(criteria));							
					// Operators starting with greaterOrEqual map to >=; the lessOrEqual ones
					// reaching here map to <=.
					whereClause.append(criteria.getOperator().startsWith("greaterOrEqual") ? ">=" : "<=");
					whereClause.append("'").append(escapeValue(value)).append("'");						
				} else {
					// An unrecognised operator aborts the whole query build instead of being
					// ignored.
					throw new IllegalStateException("Unknown [" + criteria.getOperator() + "] operator.");
				}
			}
			if (whereClause.length() > 0) {
				whereClause.insert(0, " WHERE ");
			}		
			return whereClause.toString();
		} else {
			return whereClause.toString();
		}
	}
	
	/**
	 * Uses only the part of the field name before the first dot, so timestamp.start and
	 * timestamp.end resolve to the same column and can bound one range.
	 */
	private String getColName(Criteria criteria) {
		String fieldName = criteria.getFieldName();
		if (fieldName.contains(".")) {
			return ReflectionUtils.getColumnName(ActivityLog.class, fieldName.split("\\.")[0]);
		} else {
			return ReflectionUtils.getColumnName(ActivityLog.class, criteria.getFieldName());
		}
	}
	
	/**
	 * The tenant condition is a placeholder, so callers must bind tenantId exactly when it is
	 * non-empty, as getRecordsCount does.
	 */
	@Override
	public String getSqlListByUser(String tenantId) {
		//by tenant id
		String whereClause = buildWhereClause();
		if (!isValueEmpty(tenantId))
			whereClause = whereClause + (whereClause.isEmpty() ? " WHERE" : " AND") + " tenantid = ?";		
		String sql = String.format(SELECT_BY_TENANT + calculateSortBy(), whereClause);
		if (pageSize != 0 && pageNum != 0) {
			// Offset,count form; e.g. pageSize 50 and pageNum 3 give limit 100,50.
			sql = sql + String.format(" limit %d,%d", (pageSize * (pageNum - 1)), pageSize);
		}
		return sql;
		
	}
	
	public List<ActivityLog> getAllRecords(String tenantId) {
		return getListBy(tenantId);
	}
	
	public int getRecordsCount(String tenantId) {
		// Paging is cleared so the count covers every matching row. It is restored in finally, so
		// the caller's page settings survive even if the query throws.
		int tempPageNum = pageNum;
		int tempPageSize = pageSize;
		try {
			pageNum = 0;
			pageSize = 0;
			String sql = "SELECT COUNT(*) FROM (" + getSqlListByUser(tenantId) + ") a";
			return isValueEmpty(tenantId) ? jdbcHelper.queryForInt(sql) : jdbcHelper.queryForInt(sql, tenantId);
		} finally {
			pageNum = tempPageNum;
			pageSize = tempPageSize;
		}
	}
	
	public void deleteByFilter() {
		// Reuses the list filter, so with an empty or fully skipped filter the statement has no
		// WHERE clause and applies to the whole table.
		String sqlDelete = getSqlDelete();
		try {			
			jdbcHelper.execute(sqlDelete);
		} catch (JdbcException e) {
			logger.debug(sqlDelete);
			logger.debug(Utils.getStackTrace(e));
			throw new RuntimeException("getListByUser:" + sqlDelete + " e="
					+ e.getMessage());
		} catch (Exception ee) {
			logger.debug(Utils.getStackTrace(ee));
		}
	}

	@Override
	public String getSqlDelete() {
		return String.format(DELETE_BY, buildWhereClause());
	}

	@Override
	public String getSqlUpdate() {
		return null;
	}

	@Override
	public String getSqlInsert() {
		return null;
	}

	@Override
	public UniCreator<ActivityLog> getCreator() {
		return creator;
	}
	
	private static class ActivityLogUniCreator implements UniCreator<ActivityLog>  {
		
		private final Logger log = Logger.getLogger(getClass());
		
		private final Map<Class<? extends TypeResolver<?>>, TypeResolver<?>> typeResolvers =
			new HashMap<Class<? extends TypeResolver<?>>, TypeResolver<?>>();

		/**
		 * Walks the declared fields, and for each one with a setter and a Column annotation, reads
		 * the named column through its resolver and passes the value to the setter. The static
		 * constants have no setter and are skipped. Reflection errors are logged and the partly
		 * filled bean is still returned.
		 */
		@Override
		public ActivityLog createBean(ResultSet rs) throws SQLException {
			log.debug("Create bean");
			ActivityLog activityLog = new ActivityLog();
			Class<? extends ActivityLog> clazz = activityLog.getClass();
			BeanInfo beanInfo = null;
			try {
				log.debug("Trying get bean info");
				beanInfo = Introspector.getBeanInfo(clazz);
				PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
				Field[] declaredFields = clazz.getDeclaredFields();
				for (Field field : declaredFields) {
					PropertyDescriptor pd = ReflectionUtils.findPropertyDescrByName(propertyDescriptors, field.getName());
					if (pd != null) {
						Method writeMethod = pd.getWriteMethod();
						if (field != null && writeMethod != null) {
							Column column = field.getAnnotation(Column.class);
							if (column != null) {
																
								// Each resolver class is instantiated once through its no-argument
								// constructor and reused for later rows.
								TypeResolver<?> typeResolver = typeResolvers.get(column.typeResolver());
								if (typeResolver == null) {
									typeResolver = column.typeResolver().newInstance();
									typeResolvers.put(column.typeResolver(), typeResolver);
								}
								Object value = typeResolver.resolve(rs, column.name());
								writeMethod.invoke(activityLog, value);
							}
						}
					}
				}
			} catch (IntrospectionException e) {
				log.error(e);
			} catch (SecurityException e) {
				log.error(e);
			} catch (IllegalArgumentException e) {
				log.error(e);
			} catch (IllegalAccessException e) {
				log.error(e);
			} catch (InvocationTargetException e) {
				log.error(e);
			} catch (InstantiationException e) {
				log.error(e);
			}
			return activityLog;
		}

		/**
		 * Only tenantId and id are read. A missing, empty or literal null value in any case leaves
		 * the field null, and a non-numeric value throws NumberFormatException from Long.valueOf.
		 */
		@Override
		public ActivityLog createBean(Map<String, String[]> params) {
			ActivityLog activityLog = new ActivityLog();
			
			String tid = Utils.getParameterAsString(params, ActivityLog.HTTP_TENANT_ID);
			if(tid != null && !tid.isEmpty() && !tid.equalsIgnoreCase("null")) {
				activityLog.setTenantId(Long.valueOf(tid));
			} else {
				activityLog.setTenantId(null);
			}
			
			String sid = Utils.getParameterAsString(params, ActivityLog.HTTP_PK_NAME);
			if(sid != null && !sid.isEmpty() && !sid.equalsIgnoreCase("null")) {
				activityLog.setId(Long.valueOf(sid));
			} else {
				activityLog.setId(null);
			}
			return activityLog;
		}

		@Override
		public void mapStatement(PreparedStatement ps, ActivityLog t) throws SQLException {}
	}

	@Override
	public ActivityLog getEntity(Map<String, String[]> httpParameters) {
		return null;
	}

	@Override
	public List<ActivityLog> getListByFilter(List<Criteria> filter) {
		return null;
	}
}
