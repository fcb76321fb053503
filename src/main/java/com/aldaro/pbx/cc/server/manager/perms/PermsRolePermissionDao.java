package com.aldaro.pbx.cc.server.manager.perms;

import com.aldaro.pbx.cc.server.manager.entity.EntityDaoAbstract;
import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.entity.Criteria;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;
import jdbchelper.QueryResult;

import org.apache.log4j.Logger;

/**
 * Role permission DAO. The abstract base runs the SQL text returned by the getSql methods.
 */
public class PermsRolePermissionDao extends EntityDaoAbstract<PermsRolePermission> {
	public static Logger logger = Logger.getLogger(PermsRolePermissionDao.class);


	public PermsRolePermissionDao(JdbcHelper jdbcHelper) {
		this.jdbcHelper = jdbcHelper;
	}
	
	@Override
	public UniCreator<PermsRolePermission> getCreator() {
		return PermsRolePermission.getCreator();
	}

	@Override
	public PermsRolePermission createEntity(String pkValue) {
		PermsRolePermission entity = new PermsRolePermission();
		entity.setId(Long.valueOf(pkValue));
		return entity;
	}


	
	@Override
	public List<PermsRolePermission> getListByFilter(List<Criteria> criteria) {
		// not implemented
		return null;
	}

	@Override
	public PermsRolePermission getEntity(Map<String, String[]> parameters) {
		// not implemented
		return null;
	}
	
	/**
	 * The tenant filter applies to the role's tenant. Because it sits in WHERE, a permission whose
	 * role row is missing is dropped even though the join is outer.
	 */
	public String getSqlListByUser(String tenantId) {
		String sql = "SELECT f.id, f.roleid, r.name as role, f.entityid, e.name as entity, e.dbtable, e.pk_field, e.label_field, f.instanceid, f.featureid, fe.name as feature, fe.chrcode as feature_chrcode"
				+ " FROM perms_role_permissions f "

				+ "\tleft outer join perms_roles r on r.id = f.roleid "

				+ "\tleft outer join perms_entities e on e.id = f.entityid "

				+ "\tleft outer join perms_features fe on fe.id = f.featureid "
				
				+ "WHERE r.tenantid = ? "
				+ " ORDER BY r.name, e.name, f.instanceid, fe.name";
		return sql;
	}

	// override this to retreive labels from foreign tables
	public List<PermsRolePermission> getListBy(String value) {
		// After the base list is loaded, each instance id is resolved to a display label from that
		// entity's own table. This runs one query per distinct entity.
		List<PermsRolePermission> list = super.getListBy(value);
		
		HashMap<Long,String> entityInstanceIdsHashMap = null;
		HashMap<Long,String[]> entityDbParamsHashMap = null;
		
		for (PermsRolePermission rp : list) {
			Long entityId = rp.getEntityid();
			Long instanceId = rp.getInstanceid();
			if (entityId != null && instanceId != null) {
				if (entityInstanceIdsHashMap == null)
					entityInstanceIdsHashMap = new HashMap<Long,String>();
					
				// Builds a comma list of instance ids per entity. For example, instances 4 and 9
				// under entity 2 give "4,9". Duplicates are kept.
				String instanceIdsAsCSV = entityInstanceIdsHashMap.get(entityId);
				if (instanceIdsAsCSV != null) {
					instanceIdsAsCSV = instanceIdsAsCSV + ',' + instanceId.toString();
					entityInstanceIdsHashMap.put(entityId, instanceIdsAsCSV);		
				} else {
					entityInstanceIdsHashMap.put(entityId, instanceId.toString());
				}
				
				if (entityDbParamsHashMap == null)					
					entityDbParamsHashMap = new HashMap<Long,String[]>();

				// The table, key column and label column are taken from the first row seen for
				// each entity.
				String[] entityDbParams = entityDbParamsHashMap.get(entityId);
				if (entityDbParams == null) {
					entityDbParams = new String[3];
					entityDbParams[0] = rp.getDbtable();
					entityDbParams[1] = rp.getPk_field();
					entityDbParams[2] = rp.getLabel_field();
					entityDbParamsHashMap.put(entityId, entityDbParams);
				}
			}
		}
		
		// Both maps are created in the same branch, so they are either both null or both set.
		if (entityInstanceIdsHashMap != null && entityDbParamsHashMap != null) {
			HashMap<Long, HashMap<Long, String>> entityInstanceRefHashMap = null;			
			for (Long entityId : entityDbParamsHashMap.keySet()) {
				String[] entityDbParams = entityDbParamsHashMap.get(entityId);
				String instanceIdsAsCSV = entityInstanceIdsHashMap.get(entityId);
				
				// Example: dbtable queues, pk_field id and label_field name give "select id as k,
				// name as v from queues where 1=1 and tenantid = ? and id in (4,9)". The tenant
				// clause is added only when value is non-null, and then the target table must have
				// a tenantid column.
				String sql = "select "
						+ entityDbParams[1] + " as k, "
						+ entityDbParams[2] + " as v"
						+ " from " + entityDbParams[0]
						+ " where 1=1 "
						+ (value != null ? " and tenantid = ?" : "")
						+ (instanceIdsAsCSV != null ? (" and " + entityDbParams[1] + " in (" + instanceIdsAsCSV + ")") : "");
				
				if (logger.isDebugEnabled())
					logger.debug("getListBy: entityId=" + entityId + " sql=" + sql);
					
				QueryResult result = (value != null) ? jdbcHelper.query(sql, value) : jdbcHelper.query(sql);
				
				HashMap<Long, String> entityRefHashMap = null;
				while (result.next()) {
					if (entityRefHashMap == null)	{
						entityRefHashMap = new HashMap<Long, String>();
					}
						
					String val = result.getString("v");
					Long key = result.getLong("k");
					entityRefHashMap.put(key, val);
					if (logger.isDebugEnabled())
						logger.debug("getListBy: entityId=" + entityId + " key=" + key + "/val=" + val);
				}
				
				result.close();
				if (entityRefHashMap != null) {
					if (entityInstanceRefHashMap == null)
						entityInstanceRefHashMap = new HashMap<Long, HashMap<Long, String>>();
					entityInstanceRefHashMap.put(entityId, entityRefHashMap);
				}
			}

			// A row keeps a null instance when it has no entity or instance, or when the lookup
			// found no matching key.
			for (PermsRolePermission rp : list) {
				Long entityId = rp.getEntityid();
				Long instanceId = rp.getInstanceid();
				HashMap<Long, String> entityRefHashMap = entityInstanceRefHashMap != null ? entityInstanceRefHashMap.get(entityId) : null;
				if (entityRefHashMap != null) {
					String instanceLabel = entityRefHashMap.get(instanceId);
					rp.setInstance(instanceLabel);
				}
			}
		}		
		return list;
	}
	
	
	public String getSqlDelete() {
		String sql = "DELETE "
				+ " FROM perms_role_permissions WHERE id = ? ";
		
		return sql;
	}

	public String getSqlUpdate() {
		String sql = "UPDATE perms_role_permissions SET roleid = ?, entityid = ?, instanceid = ?, featureid = ? WHERE id = ?";
		return sql;
	}

	public String getSqlEntityById() {
		String sql = "SELECT f.id, f.roleid, r.name as role, f.entityid, e.name as entity, e.dbtable, e.pk_field, e.label_field, f.instanceid, f.featureid, fe.name as feature, fe.chrcode as feature_chrcode"
				+ " FROM perms_role_permissions f "

				+ "\tleft outer join perms_roles r on r.id = f.roleid "

				+ "\tleft outer join perms_entities e on e.id = f.entityid "

				+ "\tleft outer join perms_features fe on fe.id = f.featureid "
				
				+ "WHERE f.id = ? ";

		return sql;
	}

	public String getSqlInsert() {
		String sql = "INSERT INTO perms_role_permissions (roleid, entityid, instanceid, featureid) VALUES (?, ?, ?, ?)";
		return sql;
	}	
}
