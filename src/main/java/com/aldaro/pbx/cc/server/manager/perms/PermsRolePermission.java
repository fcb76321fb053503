/*
 * Maps one role permission between three forms: a JDBC result row, HTTP request parameters and a
 * prepared statement. The shared UniCreator does all three conversions, and the bean carries the
 * values between them. A row fills every field except instance, with the text columns alongside
 * the numeric ids. Request parameters fill only the five numeric ids. The statement binding writes
 * those same five ids back out in a fixed order.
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

public class PermsRolePermission implements Entity<PermsRolePermission> {
	/**
	 * Both key names are "id"; httpPkName is the request parameter that createBean(Map) reads the
	 * primary key from.
	 */
	public static final String httpPkName = "id";
	public static final String sqlPkName = "id";
	
	/**
	 * One shared creator for all callers, returned by getCreator; it holds no state of its own, so
	 * every call works only on the bean or statement it is given.
	 */
	private static UniCreator<PermsRolePermission> creator = new UniCreator<PermsRolePermission>() {
		@Override
		public PermsRolePermission createBean(ResultSet rs) throws SQLException {
			PermsRolePermission instance = new PermsRolePermission();
			// getLong returns 0 for an SQL NULL, so an empty id, roleid or featureid column
			// becomes 0L here, not null.
			instance.setId(rs.getLong("id"));
			instance.setRoleid(rs.getLong("roleid"));
			instance.setRole(rs.getString("role"));
			// wasNull must be checked directly after the getLong it refers to; this keeps an SQL
			// NULL in entityid and instanceid as null instead of 0.
			Long entityId = rs.getLong("entityid");
			if (rs.wasNull()) entityId = null;
			instance.setEntityid(entityId);
			instance.setEntity(rs.getString("entity"));
			instance.setDbtable(rs.getString("dbtable"));
			instance.setPk_field(rs.getString("pk_field"));
			instance.setLabel_field(rs.getString("label_field"));
			Long instanceid = rs.getLong("instanceid");
			if (rs.wasNull()) instanceid = null;
			instance.setInstanceid(instanceid);
			instance.setFeatureid(rs.getLong("featureid"));
			instance.setFeature(rs.getString("feature"));
			instance.setFeature_chrcode(rs.getString("feature_chrcode"));

			return instance;
		}
		
		@Override	
		public PermsRolePermission createBean(Map<String, String[]> parameters) {
			// Only the five numeric ids come from the request; role, entity, dbtable, pk_field,
			// label_field, instance, feature and feature_chrcode stay null.
			PermsRolePermission rp = new PermsRolePermission();			
			String sid = Utils.getParameterAsString(parameters, httpPkName);	
			// A missing parameter, an empty string or "null" in any letter case gives null; any
			// other text goes through Long.valueOf, so "12" becomes 12L and "abc" throws
			// NumberFormatException.
			if (sid == null || sid.isEmpty() || sid.equalsIgnoreCase("null")) {
				rp.setId(null);
			} else {
				rp.setId(Long.valueOf(sid));						
			}	
			
			String roleid = Utils.getParameterAsString(parameters, "roleid"); 
			if (roleid == null || roleid.isEmpty() || roleid.equalsIgnoreCase("null")) {			
				rp.setRoleid(null);						
			} else {
				rp.setRoleid(Long.valueOf(roleid));
			}

			String entityid = Utils.getParameterAsString(parameters, "entityid");			
			if (entityid == null || entityid.isEmpty() || entityid.equalsIgnoreCase("null")) {
				rp.setEntityid(null);						
			} else {
				rp.setEntityid(Long.valueOf(entityid));
			}			

			String instanceid = Utils.getParameterAsString(parameters, "instanceid");			
			if (instanceid == null || instanceid.isEmpty() || instanceid.equalsIgnoreCase("null")) {
				rp.setInstanceid(null);						
			} else {
				rp.setInstanceid(Long.valueOf(instanceid));
			}			

			String featureid = Utils.getParameterAsString(parameters, "featureid");			
			if (featureid == null || featureid.isEmpty() || featureid.equalsIgnoreCase("null")) {
				rp.setFeatureid(null);						
			} else {
				rp.setFeatureid(Long.valueOf(featureid));
			}			
			return rp;
		}

		@Override
		public void mapStatement(PreparedStatement stmt, PermsRolePermission instance)
			throws SQLException {

			// Binds five placeholders in this fixed order: 1 roleid, 2 entityid, 3 instanceid, 4
			// featureid, 5 id. The SQL run with this statement must list its parameters the same
			// way. A null Long is bound as a BIGINT NULL.
			int param = 1;
			Long roleid = instance.getRoleid();
			try {
				if (roleid != null)
					stmt.setLong(param, roleid);
				else
					stmt.setNull(param, Types.BIGINT);
			} catch (SQLException e) {}
			
			param++;
			Long entityid = instance.getEntityid();
			try {
				if (entityid != null)
					stmt.setLong(param, entityid);
				else
					stmt.setNull(param, Types.BIGINT);
			} catch (SQLException e) {}

			param++;
			Long instanceid = instance.getInstanceid();
			try {
				if (instanceid != null)
					stmt.setLong(param, instanceid);
				else
					stmt.setNull(param, Types.BIGINT);
			} catch (SQLException e) {}

			param++;
			Long featureid = instance.getFeatureid();
			try {
				if (featureid != null)
					stmt.setLong(param, featureid);
				else
					stmt.setNull(param, Types.BIGINT);
			} catch (SQLException e) {}

			param++;
			Long id	= instance.getId();
			try {
				if (id != null)
					stmt.setLong(param, instance.getId());
				else
					stmt.setNull(param, Types.BIGINT);
			} catch (SQLException e) {
			}
		}		
	};
	
	public static UniCreator<PermsRolePermission> getCreator() {	
		return creator;
	}
	
	/**
	 * Long.toString unboxes id, so id must already be set before this is called.
	 */
	public String getEntityIdAsString() {
		return Long.toString(id);
	}
		

	@Override
	public String getHttpPkName() {
		return httpPkName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getEntityid() {
		return entityid;
	}

	public void setEntityid(Long entityid) {
		this.entityid = entityid;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public Long getRoleid() {
		return roleid;
	}

	public void setRoleid(Long roleid) {
		this.roleid = roleid;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public Long getInstanceid() {
		return instanceid;
	}

	public void setInstanceid(Long instanceid) {
		this.instanceid = instanceid;
	}

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public Long getFeatureid() {
		return featureid;
	}

	public void setFeatureid(Long featureid) {
		this.featureid = featureid;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getDbtable() {
		return dbtable;
	}

	public void setDbtable(String dbtable) {
		this.dbtable = dbtable;
	}

	public String getPk_field() {
		return pk_field;
	}

	public void setPk_field(String pk_field) {
		this.pk_field = pk_field;
	}

	public String getLabel_field() {
		return label_field;
	}

	public void setLabel_field(String label_field) {
		this.label_field = label_field;
	}

	public String getFeature_chrcode() {
		return feature_chrcode;
	}

	public void setFeature_chrcode(String feature_chrcode) {
		this.feature_chrcode = feature_chrcode;
	}

	private Long id;
	private Long roleid;
	private String role;
	private Long entityid;
	private String entity;
	private String dbtable;
	private String pk_field;
	private String label_field;
	private Long instanceid;
	/**
	 * Neither createBean sets this field; only setInstance does.
	 */
	private String instance;
	private Long featureid;
	private String feature;
	private String feature_chrcode;

}
