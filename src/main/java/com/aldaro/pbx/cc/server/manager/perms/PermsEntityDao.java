/*
 * Supplies the SQL text for the perms_entities table and the PermsEntity creator to the generic
 * DAO base, and the constructor hands that base the JdbcHelper. Each SELECT names the same eight
 * columns that createBean(ResultSet) reads, and the UPDATE lists its placeholders in the order
 * mapStatement binds them.
 */
package com.aldaro.pbx.cc.server.manager.perms;

import com.aldaro.pbx.cc.server.manager.entity.EntityDaoAbstract;
import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.entity.Criteria;

import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

import org.apache.log4j.Logger;

public class PermsEntityDao extends EntityDaoAbstract<PermsEntity> {
		public static Logger logger = Logger.getLogger(PermsEntityDao.class);

		public PermsEntityDao(JdbcHelper jdbcHelper) {
			super();
			this.jdbcHelper = jdbcHelper;
		}

		@Override
		public UniCreator<PermsEntity> getCreator() {
			return PermsEntity.getCreator();
		}
		
		@Override
		public PermsEntity createEntity(String pkValue){
			PermsEntity entity = new PermsEntity();
			// Only the id is set, and a non-numeric pkValue makes Long.valueOf throw
			// NumberFormatException.
			entity.setId(Long.valueOf(pkValue));
			return entity;
		}

		@Override
		public String getSqlListByUser(String tenantId) {
			// tenantId is not used, so every row is returned, ordered by numcode.
			String sql = "SELECT id, chrcode, name, description, numcode, dbtable, pk_field, label_field FROM perms_entities ORDER BY numcode";
			return sql;
		}

		@Override
		public String getSqlDelete() {
			String sql= "DELETE  FROM perms_entities WHERE id = ? ";
			return sql;
		}

		@Override
		public String getSqlUpdate() {
			return "UPDATE perms_entities SET chrcode = ?, name = ?, description = ?, numcode = ?, dbtable = ?, pk_field = ?, label_field =? WHERE id = ?"; 
		}

		@Override
		public String getSqlEntityById() {
			String sql= "SELECT id, chrcode, name, description, numcode, dbtable, pk_field, label_field FROM perms_entities WHERE id = ? ";
			return sql;
		}

		@Override
		public String getSqlInsert() {
			// Seven placeholders, one fewer than the update, because id is not among the inserted
			// columns.
			String sql= "INSERT INTO perms_entities (chrcode, name, description, numcode, dbtable, pk_field, label_field) VALUES (?, ?, ?, ?, ?, ?, ?)";
			return sql;
		}

		@Override
		public List<PermsEntity> getListByFilter(List<Criteria> criteria) {
	
			return null;
		}

		@Override
		public PermsEntity getEntity(Map<String, String[]> parameters) {
			return null;
		}

}
