/*
 * Maps one permission-feature record between a JDBC result row, an HTTP parameter map and the
 * bound parameters of a prepared statement, using one shared static creator. Besides its own
 * columns, a feature refers to an entity and a feature group by id and also carries their display
 * names, which only the row reader fills. The bind order in mapStatement must stay in step with
 * the update statement in PermsFeatureDao.
 */
package com.aldaro.pbx.cc.server.manager.perms;

import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Entity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

public class PermsFeature implements Entity<PermsFeature> {

		/**
		 * Shared by every caller, and it keeps no state between calls.
		 */
		private static UniCreator<PermsFeature> creator = new UniCreator<PermsFeature>(){

			@Override
			public PermsFeature createBean(ResultSet rs) throws SQLException {
				PermsFeature instance = new PermsFeature();
				instance.setId(rs.getLong("id"));
				instance.setChrcode(rs.getString("chrcode"));
				instance.setName(rs.getString("name"));
				instance.setDescription(rs.getString("description"));
				// numcode goes through getObject so that SQL NULL stays null, while id, entityid
				// and feature_groupid use getLong, which yields 0 for NULL; a feature with no
				// entity therefore reads back with entityid 0, not null.
				instance.setNumcode(rs.getObject("numcode", Long.class));
				// entities
				instance.setEntityid(rs.getLong("entityid"));
				// entity and feature_group are the joined names from the list query; the by-id
				// query selects them as NULL, so they read back null there.
				instance.setEntity(rs.getString("entity"));
				// feature_groups
				instance.setFeature_groupid(rs.getLong("feature_groupid"));
				instance.setFeature_group(rs.getString("feature_group"));
				return instance;
			}

			@Override
			public PermsFeature createBean(Map<String, String[]> parameters) {
				// The display names entity and feature_group are never read from the parameters,
				// so they stay null on beans built here.
				PermsFeature instance = new PermsFeature();
				// fill bean from map
				String sid = Utils.getParameterAsString(parameters, "id");
				if (sid != null && !sid.isEmpty() &&
						!sid.equalsIgnoreCase("null")) {
					instance.setId(Long.valueOf(sid));
				}else{
					instance.setId(null);
				}
				
				// fill bean from map
				instance.setChrcode(Utils.getParameterAsString(parameters, "chrcode"));
				
				// fill bean from map
				instance.setName(Utils.getParameterAsString(parameters, "name"));
				
				// fill bean from map
				instance.setDescription(Utils.getParameterAsString(parameters, "description"));
				
				// fill bean from map
				String numcode = Utils.getParameterAsString(parameters, "numcode");
				if (numcode != null && !numcode.isEmpty() &&
						!numcode.equalsIgnoreCase("null")) {
					instance.setNumcode(Long.valueOf(numcode));
				}else{
					instance.setNumcode(null);
				}
				
				// entities
				String entityid = Utils.getParameterAsString(parameters, "entityid");
				// Same rule as for id and numcode: a missing, empty or "null" value in any case
				// gives null, and any other text must parse as a long or Long.valueOf throws.
				if (entityid != null && !entityid.isEmpty() && !entityid.equalsIgnoreCase("null")) {
					instance.setEntityid(Long.valueOf(entityid));
				}else{
					instance.setEntityid(null);
				}
				// feature_groups
				String feature_groupid = Utils.getParameterAsString(parameters, "feature_groupid");
				if (feature_groupid != null && !feature_groupid.isEmpty() && !feature_groupid.equalsIgnoreCase("null")) {
					instance.setFeature_groupid(Long.valueOf(feature_groupid));
				}else{
					instance.setFeature_groupid(null);
				}
				return instance;
			}

			@Override
			public void mapStatement(PreparedStatement stmt, PermsFeature instance) throws SQLException {
				// Binds chrcode, name, description, numcode, entityid, feature_groupid and id as
				// parameters one to seven; the names entity and feature_group are never bound.
				int param = 1;
				
				stmt.setString(param++, instance.getChrcode());
				
				stmt.setString(param++, instance.getName());
				
				stmt.setString(param++, instance.getDescription());
				
				//need to check if null. If null then set param null. Else set param value
				Long numcode = instance.getNumcode();
				// Because param++ runs before the setter, a swallowed SQLException still moves
				// param on, so later fields keep their positions; each nullable Long is sent as
				// BIGINT NULL when absent.
				try{
					if(numcode != null)
						stmt.setLong(param++, instance.getNumcode());
					else
						stmt.setNull(param++,Types.BIGINT);
				}catch (SQLException e){}	
				

				Long entityid = instance.getEntityid();
				try{
					if (entityid != null)
						stmt.setLong(param++, instance.getEntityid());
					else
						stmt.setNull(param++,Types.BIGINT);
				}catch (SQLException e){}		

				Long feature_groupid = instance.getFeature_groupid();
				try{
					if (feature_groupid != null)
						stmt.setLong(param++, instance.getFeature_groupid());
					else
						stmt.setNull(param++,Types.BIGINT);
				}catch (SQLException e){}		

				
				// id goes last to fill the WHERE id = ? placeholder of the update.
				Long id = instance.getId();
				try{
					if(id != null)
						stmt.setLong(param++, instance.getId());
					else
						stmt.setNull(param++,Types.BIGINT);
				}catch (SQLException e){}		
			}
		};

		public static UniCreator<PermsFeature> getCreator() {
			return creator;
		}
		
		@Override
		public String getEntityIdAsString() {
			// Unboxes id, so a bean without an id throws NullPointerException here.
			return Long.toString(id);
		}

		public static final String httpPkName = "id";
		
		public static final String sqlPkName = "id";
		
		@Override
		public String getHttpPkName() {
			return httpPkName;
		}
		
		public PermsFeature() {
			super();
		}

		private Long id;
		public Long getId() {
			return id;
		}
		public void setId(Long id) {
			this.id = id;
		}



		private String name;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
		private String description;
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		
		private Long numcode;
		public Long getNumcode() {
			return numcode;
		}
		public void setNumcode(Long numcode) {
			this.numcode = numcode;
		}

		private Long entityid;

		public Long getEntityid() {
			return entityid;
		}

		public void setEntityid(Long entityid) {
			this.entityid = entityid;
		}

		private Long feature_groupid;

		public Long getFeature_groupid() {
			return feature_groupid;
		}

		public void setFeature_groupid(Long feature_groupid) {
			this.feature_groupid = feature_groupid;
		}
		
		private String entity;
		public String getEntity() {
			return entity;
		}
		public void setEntity(String entity) {
			this.entity = entity;
		}
		
		private String feature_group;
		public String getFeature_group() {
			return feature_group;
		}
		public void setFeature_group(String feature_group) {
			this.feature_group = feature_group;
		}

		private String chrcode;
		public String getChrcode() {
			return chrcode;
		}
		public void setChrcode(String chrcode) {
			this.chrcode = chrcode;
		}
		
		
}
