/*
 * Converts a distribution-list record (id, tenant, email, description) between three forms: a JDBC
 * result row, an HTTP parameter map, and the parameters of a prepared statement. All three
 * conversions sit in one shared creator that the DAO and manager obtain through getCreator. The
 * statement mapper binds values in the order tenant, email, description, id, which is the order of
 * the placeholders in the DAO's UPDATE statement.
 */
package com.aldaro.pbx.cc.server.manager.distributionList;

import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Entity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

public class DistributionList implements Entity<DistributionList> {

	public static final String httpPkName = "id";
	public static final String sqlPkName = "id";
	public static final String httpTenantId = "current_tenant_id";
	public static final String sqlTenantId = "tenantid";

	private static UniCreator<DistributionList> creator = new UniCreator<DistributionList>() {

		@Override
		public DistributionList createBean(ResultSet rs) throws SQLException {
			DistributionList entity = new DistributionList();
			entity.setId(rs.getLong("id"));
			// getObject with Long.class keeps a SQL NULL tenant as null, while getLong above turns
			// a NULL id into 0.
			entity.setTenantid(rs.getObject("tenantid", Long.class));
			entity.setEmail(rs.getString("email"));
			entity.setDesc(rs.getString("description"));
			return entity;
		}

		@Override
		public DistributionList createBean(Map<String, String[]> parameters) {
			DistributionList entity = new DistributionList();
			String tid = Utils.getParameterAsString(parameters, httpTenantId);
			// A tenant that is absent, empty or the literal "null" in any letter case becomes
			// null; otherwise "12" parses to 12L, and non-numeric text throws
			// NumberFormatException.
			if(tid != null && !tid.isEmpty() && !tid.equalsIgnoreCase("null")) {
				entity.setTenantid(Long.valueOf(tid));
			} else {
				entity.setTenantid(null);
			}
			String sid = Utils.getParameterAsString(parameters, httpPkName);
			if(sid != null && !sid.isEmpty() && !sid.equalsIgnoreCase("null")) {
				entity.setId(Long.valueOf(sid));
			} else {
				entity.setId(null);
			}
			entity.setEmail(Utils.getParameterAsString(parameters, "email"));
			entity.setDesc(Utils.getParameterAsString(parameters, "description"));
			return entity;
		}

		@Override
		public void mapStatement(PreparedStatement stmt, DistributionList r) throws SQLException {
			stmt.setObject(1, r.getTenantid(), Types.BIGINT);
			stmt.setString(2, r.getEmail());
			stmt.setString(3, r.getDesc());
			Long id = r.getId();
			// Index 4 is the id for the UPDATE's WHERE clause. The INSERT has only three markers,
			// so binding index 4 there raises SQLException, and this catch discards it, letting
			// one mapper serve both statements.
			try {
				if(id != null) {
					stmt.setLong(4, r.getId());
				} else {
					stmt.setNull(4, Types.BIGINT);
				}
			} catch (SQLException e) {
				
			}
		}
		
	};
	
	private Long id;
	private String email;
	private String description;
	private Long tenantid;
	

	public static  UniCreator<DistributionList> getCreator() {
		return creator;
	}
	
	@Override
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

	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	/**
	 * Exposes the description field under the shorter name desc, while the column and request
	 * parameter stay "description".
	 */
	public String getDesc() {
		return description;
	}
	
	public void setDesc(String desc) {
		this.description = desc;
	}

	public Long getTenantid() {
		return tenantid;
	}

	public void setTenantid(Long tenantid) {
		this.tenantid = tenantid;
	}

}
