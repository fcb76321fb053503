/*
 * Holds one agent and converts it between an agents row, an HTTP parameter map and a prepared
 * statement. A single shared UniCreator does all three conversions. It reads rows by column name
 * and request fields by parameter name, and it binds fields in the order that AgentDao's update
 * statement expects. Teams travel only as a CSV string: the request path reads it from the teams
 * parameter, and for rows AgentDao fills it from team_agents.
 */
package com.aldaro.pbx.cc.server.manager.agent;

import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Entity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

public class Agent implements Entity<Agent> {
	public static final String httpPkName = "id";

	public static final String sqlPkName = "id";

	public static final String httpTenantId = "current_tenant_id";

	public static final String sqlTenantId = "tenantid";

	private Long id;
	private String name;
	private String description;
	private Long tenantid;
	private String password;
	private String options;
	private String teams;

	/**
	 * One stateless creator instance is shared by every caller through getCreator.
	 */
	private static UniCreator<Agent> creator = new UniCreator<Agent>() {
		@Override
		public Agent createBean(ResultSet rs) throws SQLException {
			Agent agent = new Agent();
			// getLong yields 0 for a SQL NULL id. tenantid goes through getObject with Long.class,
			// so a NULL column stays null rather than becoming 0.
			agent.setId(rs.getLong("id"));
			agent.setName(rs.getString("name"));
			agent.setDescription(rs.getString("description"));
			agent.setTenantid(rs.getObject("tenantid", Long.class));
			agent.setPassword(rs.getString("password"));
			// teams is not read here; AgentDao.setDetailIdsAsCSV sets it afterwards from the
			// team_agents query.
			agent.setOptions(rs.getString("options"));
			return agent;
		}

		@Override
		public Agent createBean(Map<String, String[]> parameters) {
			Agent agent = new Agent();
			
			String tid = Utils.getParameterAsString(parameters, httpTenantId);
			// Empty text, or the word null in any case such as NULL, gives a null tenant. Any
			// other value is parsed, so 42 becomes 42L and non-numeric text throws
			// NumberFormatException.
			if (tid != null && !tid.isEmpty() && !tid.equalsIgnoreCase("null")) {
				agent.setTenantid(Long.valueOf(tid));
			} else {
				agent.setTenantid(null);
			}

			String sid = Utils.getParameterAsString(parameters, httpPkName);
			if (sid != null && !sid.isEmpty() && !sid.equalsIgnoreCase("null")) {
				agent.setId(Long.valueOf(sid));
			} else {
				agent.setId(null);
			}

			agent.setName(Utils.getParameterAsString(parameters, "name"));
			agent.setDescription(Utils.getParameterAsString(parameters, "description"));
			agent.setPassword(Utils.getParameterAsString(parameters, "password"));
			agent.setOptions(Utils.getParameterAsString(parameters, "options"));
			agent.setTeams(Utils.getParameterAsString(parameters, "teams"));

			return agent;
		}
		// Positions follow AgentDao's update statement (name, description, tenantid, password,
		// options, then id in the WHERE clause), so reordering either side shifts values into the
		// wrong columns. A null tenantid or id is bound as a BIGINT null.
		@Override
		public void mapStatement(PreparedStatement stmt, Agent r) throws SQLException {
			stmt.setString(1, r.getName());
			stmt.setString(2, r.getDescription());
			Long tid = r.getTenantid();
			try {
				if (tid != null) {
					stmt.setLong(3, tid);
				} else {
					stmt.setNull(3, Types.BIGINT);
				}
			} catch (SQLException e) {
			}
		
			stmt.setString(4, r.getPassword());
			stmt.setString(5, r.getOptions());
			
			Long id = r.getId();
			try {
				if (id != null) {
					stmt.setLong(6, id);
				} else {
					stmt.setNull(6, Types.BIGINT);
				}
			} catch (SQLException e) {
			}

		}
	};

	public static UniCreator<Agent> getCreator() {
		return creator;
	}

	public String getEntityIdAsString() {
		// Long.toString unboxes id here, so it needs a non-null id.
		return Long.toString(id);
	}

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getTenantid() {
		return tenantid;
	}

	public void setTenantid(Long tenantid) {
		this.tenantid = tenantid;
	}

	public void setTeams(String teamsAsCSV) {
		this.teams = teamsAsCSV;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTeams() {
		return teams;
	}

}
