/*
 * Supplies the SQL for the perms_features table and the PermsFeature creator to the generic DAO
 * base. The list query joins in entity and feature-group names, while the by-id query returns NULL
 * in their place, so both yield the nine columns that createBean(ResultSet) reads.
 */
package com.aldaro.pbx.cc.server.manager.perms;

import com.aldaro.pbx.cc.server.manager.entity.EntityDaoAbstract;
import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.entity.Criteria;

import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

import org.apache.log4j.Logger;

public class PermsFeatureDao extends EntityDaoAbstract<PermsFeature> {
		public static Logger logger = Logger.getLogger(PermsFeatureDao.class);

		public PermsFeatureDao(JdbcHelper jdbcHelper) {
			super();
			this.jdbcHelper = jdbcHelper;
		}

		@Override
		public UniCreator<PermsFeature> getCreator() {
			return PermsFeature.getCreator();
		}
		
		@Override
		public PermsFeature createEntity(String pkValue){
			PermsFeature entity = new PermsFeature();
			// Only id is filled, and pkValue must parse as a long or NumberFormatException is
			// thrown.
			entity.setId(Long.valueOf(pkValue));
			return entity;
		}

		
		@Override
		public String getSqlListByUser(String tenantId) {
			// The left outer joins keep features whose entityid or feature_groupid has no matching
			// row, giving a null name; tenantId is not used.
			String sql = "SELECT f.id, f.chrcode, f.name, f.description, f.numcode, f.entityid, f.feature_groupid, " +
					"e.name as entity, g.name as feature_group " +
					"FROM perms_features f " + 
  					"\tleft outer join perms_entities e on e.id = f.entityid " + 
  					"\tleft outer join perms_feature_groups g on g.id = f.feature_groupid " +
					"ORDER BY numcode";
			return sql;
		}

		@Override
		public String getSqlDelete() {
			String sql= "DELETE  FROM perms_features WHERE id = ? ";
			return sql;
		}

		@Override
		public String getSqlUpdate() {
			return "UPDATE perms_features SET chrcode = ?, name = ?, description = ?, numcode = ?, entityid = ?, feature_groupid = ? WHERE id = ?"; 
		}

		@Override
		public String getSqlEntityById() {
			// The NULL aliases keep the column set equal to that of the list query, so the same
			// row reader works for both.
			String sql= "SELECT id, chrcode, name, description, numcode, entityid, feature_groupid, null as entity, null as feature_group FROM perms_features WHERE id = ? ";
			return sql;
		}

		@Override
		public String getSqlInsert() {
			// Six placeholders in the same order that mapStatement binds its first six values; id
			// is not among the columns.
			String sql= "INSERT INTO perms_features (chrcode, name, description, numcode, entityid, feature_groupid) VALUES (?, ?, ?, ?, ?, ?)";
			return sql;
		}

		@Override
		public List<PermsFeature> getListByFilter(List<Criteria> criteria) {
	
			return null;
		}

		@Override
		public PermsFeature getEntity(Map<String, String[]> parameters) {
			return null;
		}

}
