/*
 * Models a web-admin user (id, name, pass and a groups string) with one shared UniCreator. The
 * creator builds a user from a JDBC row or from HTTP parameters and binds it into prepared
 * statements. Rows supply only id, name and pass. Groups come from the "groups" request parameter
 * or from the DAO's detail query. The binder puts name and pass at positions 1 and 2 and the id,
 * or SQL NULL, at position 3.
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

public class PermsWebminUser implements Entity<PermsWebminUser> {
	public static Logger logger = Logger.getLogger(PermsWebminUser.class);

	public static final String httpPkName = "id";
	public static final String sqlPkName = "id";

	public static final String httpTenantId = "current_tenant_id";
	public static final String sqlTenantId = "tenantid";

	private static UniCreator<PermsWebminUser> creator = new UniCreator<PermsWebminUser>() {

		@Override
		public PermsWebminUser createBean(ResultSet rs) throws SQLException {
			final PermsWebminUser instance = new PermsWebminUser();

			// JDBC getLong returns 0 for a SQL NULL, so a null id column becomes 0 rather than
			// null.
			instance.setId(rs.getLong(sqlPkName));
			instance.setName(rs.getString("name"));
			// Rows from the DAO's list query select NULL AS pass, so pass is null there. Only the
			// by-id query yields the stored value.
			instance.setPass(rs.getString("pass"));

			return instance;
		}

		@Override
		public PermsWebminUser createBean(Map<String, String[]> parameters) {
			final PermsWebminUser instance = new PermsWebminUser();

			String sid = Utils.getParameterAsString(parameters, PermsWebminUser.httpPkName);
			// A missing or empty id, or the literal text "null" in any case, gives a null id. For
			// example, id=NULL from a client yields null and id=42 yields 42. Other non-numeric
			// text makes Long.valueOf throw NumberFormatException.
			if (sid == null || sid.isEmpty() || sid.equalsIgnoreCase("null")) {
				instance.setId(null);
			} else {
				instance.setId(Long.valueOf(sid));
			}
			instance.setName(Utils.getParameterAsString(parameters, "name"));
			instance.setPass(Utils.getParameterAsString(parameters, "pass"));

			// The groups string is stored as received, without splitting.
			instance.setGroups(Utils.getParameterAsString(parameters, "groups"));

			return instance;
		}

		// Binds name, pass and id (the id may be absent when inserting)
		@Override
		public void mapStatement(PreparedStatement stmt, final PermsWebminUser instance) throws SQLException {
			stmt.setString(1, instance.getName());
			stmt.setString(2, instance.getPass());

			final Long id = instance.getId();
			// The insert SQL has only two placeholders, so binding position 3 raises SQLException
			// there. That exception is caught and only logged at debug level, which lets this
			// binder serve both the two-placeholder insert and the three-placeholder update.
			try {

				if (id != null) {
					stmt.setLong(3, instance.getId());
				} else {
					stmt.setNull(3, Types.BIGINT);
				}
			} catch (SQLException e) {
				if (logger.isDebugEnabled()) {
					logger.debug("mapStatement id=" + id);
				}
			}
		}

	};

	public static UniCreator<PermsWebminUser> getCreator() {
		return creator;
	}

	private Long id;
	private String name;
	private String pass;

	private String groups;

	@Override
	public String getEntityIdAsString() {
		// A null id is unboxed here and throws NullPointerException, so call this only after an id
		// has been set.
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}
}
