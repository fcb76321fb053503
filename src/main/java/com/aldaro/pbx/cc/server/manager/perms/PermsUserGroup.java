/*
 * Maps a user group between a JDBC result row, HTTP request parameters and a prepared statement
 * through one shared UniCreator. Rows supply id, tenant, name, description and numcode. Requests
 * supply the same fields plus raw users and roles strings. The statement binding writes tenant,
 * name, description, numcode and id back in a fixed order.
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

import org.apache.log4j.Logger;

public class PermsUserGroup implements Entity<PermsUserGroup> {

	public static Logger logger = Logger.getLogger(PermsUserGroup.class);
	public static final String httpPkName = "id";
	public static final String sqlPkName = "id";
	
	/**
	 * The tenant id is read from the "current_tenant_id" request parameter and from the "tenantid"
	 * column of a result row.
	 */
	public static final String httpTenantId = "current_tenant_id";
	public static final String sqlTenantId = "tenantid";
	
	private static UniCreator<PermsUserGroup> creator = new UniCreator<PermsUserGroup>() {
		
		@Override
		public PermsUserGroup createBean(ResultSet rs) throws SQLException {
			PermsUserGroup instance = new PermsUserGroup();
			instance.setId(rs.getLong("id"));
			// getObject with Long.class returns null for an SQL NULL. This differs from the
			// getLong used for id, which gives 0.
			instance.setTenantid(rs.getObject("tenantid", Long.class));
			instance.setName(rs.getString("name"));	
			instance.setDescription(rs.getString("description"));			
			instance.setNumcode(rs.getObject("numcode", Long.class));
			return instance;
		}

		@Override	
		public PermsUserGroup createBean(Map<String, String[]> parameters) {
			PermsUserGroup instance = new PermsUserGroup();
			// An absent, empty or "null" value gives a null tenant; other text goes through
			// Long.valueOf and throws NumberFormatException if it is not numeric. The same rule
			// applies to id and numcode below.
			String tid = Utils.getParameterAsString(parameters, httpTenantId);
			if (tid == null || tid.isEmpty() || tid.equalsIgnoreCase("null")) {			
				instance.setTenantid(null);						
			} else {
				instance.setTenantid(Long.valueOf(tid));
			}
				
			String sid = Utils.getParameterAsString(parameters, httpPkName);	
			if (sid == null || sid.isEmpty() || sid.equalsIgnoreCase("null")) {
				instance.setId(null);
			} else {
				instance.setId(Long.valueOf(sid));						
			}	
			// name and description are stored exactly as the request gives them, and may be null.
			instance.setName(Utils.getParameterAsString(parameters, "name"));						
			instance.setDescription(Utils.getParameterAsString(parameters, "description"));						
			
			String numcode = Utils.getParameterAsString(parameters, "numcode");			
			if (numcode == null || numcode.isEmpty() || numcode.equalsIgnoreCase("null")) {			
				instance.setNumcode(null);
			} else {
				instance.setNumcode(Long.valueOf(numcode));
			}			
						
			// users and roles are kept as unparsed request strings. They are not read from a
			// result row and not bound in mapStatement.
			instance.setUsers(Utils.getParameterAsString(parameters, "users"));
			instance.setRoles(Utils.getParameterAsString(parameters, "roles"));
		
			return instance;
		}

		@Override
		public void mapStatement(PreparedStatement stmt, PermsUserGroup instance)
			throws SQLException {

			// The placeholder order is 1 tenantid, 2 name, 3 description, 4 numcode, 5 id. A null
			// Long is bound as BIGINT NULL, and a null name or description goes through setString
			// as given.
			Long tid = instance.getTenantid(); 
			try {
				if (tid != null)
					stmt.setLong(1, tid);
				else
					stmt.setNull(1, Types.BIGINT);
			} catch (SQLException e) {};
			stmt.setString(2, instance.getName());
			stmt.setString(3, instance.getDescription());
			Long numcode = instance.getNumcode();
			try {
				if (numcode != null)
					stmt.setLong(4, instance.getNumcode());
				else
					stmt.setNull(4, Types.BIGINT);
			} catch (SQLException e) {};
			
			Long id = instance.getId();
			try {
				if (id != null) { 
					stmt.setLong(5, instance.getId());
				} else {
					stmt.setNull(5, Types.BIGINT);
				}
			} catch (SQLException e) {
				// If binding the id fails, the only trace is a debug log line with the id being
				// bound.
				if (logger.isDebugEnabled())
					logger.debug("mapStatement id=" + id);
			}
		}
	};
	
	public static UniCreator<PermsUserGroup> getCreator() {	
		return creator;
	}
	
	/**
	 * Long.toString unboxes id, so it must be set before this is called.
	 */
	public String getEntityIdAsString() {
		return Long.toString(id);
	}

	public String getHttpPkName() {
		return httpPkName;
	}

	public PermsUserGroup() {
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String desc) {
		description = desc;
	}
	
	public Long getTenantid() {
		return tenantid;
	}

	public void setTenantid(Long tenantid) {
		this.tenantid = tenantid;
	}

	public Long getNumcode() {
		return numcode;
	}

	public void setNumcode(Long numcode) {
		this.numcode = numcode;
	}
	
	public String getUsers() {
		return users;
	}

	public void setUsers(String users) {
		this.users = users;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	private Long id;
	private Long tenantid;
	private String name;
	private String description;
	private Long numcode;
	private String users;
	private String roles;
}
