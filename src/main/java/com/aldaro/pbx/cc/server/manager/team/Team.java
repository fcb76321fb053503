/*
 * Team is the bean for one row of the teams table, with an agents string that travels alongside
 * it. The shared creator builds a Team in two ways: from a JDBC result row, read by column name,
 * or from HTTP request parameters, read by key. Its mapStatement binds the fields to positional
 * SQL parameters for TeamDao's statements. Agents are filled only from request parameters; the
 * result-row path leaves them unset, and mapStatement does not bind them.
 */
package com.aldaro.pbx.cc.server.manager.team;

import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Entity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

import org.apache.log4j.Logger;

public class Team implements Entity<Team> {

	public static Logger logger = Logger.getLogger(Team.class);
	
	/**
	 * The HTTP parameter key and the SQL column for the primary key happen to share the name id;
	 * the tenant key and column below differ.
	 */
	public static final String httpPkName	= "id";
	public static final String sqlPkName	= "id";
	
	public static final String httpTenantId		= "current_tenant_id";
	public static final String sqlTenantId		= "tenantid";

	/**
	 * The creator is stateless, so one instance serves every caller through getCreator.
	 */
	private static UniCreator<Team> creator = new UniCreator<Team>() {

		@Override
		public Team createBean(ResultSet rs) throws SQLException {
			Team instance = new Team();
			// getLong yields 0 for a SQL NULL, so a row always produces a non-null id.
			instance.setId(rs.getLong("id"));
			// getObject with Long.class keeps a NULL tenantid as null, where getLong would turn it
			// into 0.
			instance.setTenantid(rs.getObject("tenantid", Long.class));

			instance.setName(rs.getString("name"));
			instance.setDescription(rs.getString("description"));
			instance.setSupervisor(rs.getString("supervisor"));
			instance.setTeamlead(rs.getString("teamlead"));
			
			return instance;
		}

		@Override
		public Team createBean(Map<String, String[]> parameters) {
			Team instance = new Team();

			String tid = Utils.getParameterAsString(parameters, httpTenantId);
			// A missing or empty value, or the literal text null in any case, gives a null tenant.
			// Anything else goes through Long.valueOf, so "abc" throws NumberFormatException.
			if (tid != null && !tid.isEmpty() && !tid.equalsIgnoreCase("null")) {
				instance.setTenantid(Long.valueOf(tid));
			} else {
				instance.setTenantid(null);
			}

			String sid = Utils.getParameterAsString(parameters, httpPkName);
			// The id follows the same rule. For example, an id parameter of "NULL" yields a bean
			// with a null id.
			if (sid != null && !sid.isEmpty() && !sid.equalsIgnoreCase("null")) {
				instance.setId(Long.valueOf(sid));
			} else {
				instance.setId(null);
			}

			instance.setName(Utils.getParameterAsString(parameters, "name"));
			instance.setDescription(Utils.getParameterAsString(parameters, "description"));
			instance.setSupervisor(Utils.getParameterAsString(parameters, "supervisor"));
			instance.setTeamlead(Utils.getParameterAsString(parameters, "teamlead"));

			// The agents value is kept as a single unparsed string.
			instance.setAgents(Utils.getParameterAsString(parameters, "agents"));

			return instance;
		}

		@Override
		public void mapStatement(PreparedStatement stmt, Team instance) throws SQLException {
			Long tid = instance.getTenantid();
			// A null tenant is bound as a typed BIGINT NULL, because setLong cannot take null.
			try { if (tid != null) stmt.setLong(1, tid); else stmt.setNull(1, Types.BIGINT); } catch (SQLException ignore) { }
			stmt.setString(2, instance.getName());
			stmt.setString(3, instance.getDescription());
			stmt.setString(4, instance.getSupervisor());
			stmt.setString(5, instance.getTeamlead());
			
			Long id = instance.getId();
			// The INSERT statement has only five placeholders, so binding index 6 can raise
			// SQLException there. The catch lets one mapping serve both INSERT and UPDATE.
			try { if (id != null) stmt.setLong(6, instance.getId()); else stmt.setNull(6, Types.BIGINT); } catch (SQLException ignore) { if (logger.isDebugEnabled()) logger.debug("mapStatement id=" + id); }
		}
	};

	public static UniCreator<Team> getCreator() {
		return creator;
	}

	private Long id;
	private String name;
	private String description;
	private Long tenantid;
	private String supervisor;
	private String teamlead;
	private String agents;
 
	@Override
	public String getEntityIdAsString() {
		// Unboxing means a null id throws NullPointerException here.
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String desc) {
		this.description = desc;
	}

	public Long getTenantid() {
		return tenantid;
	} 

	public void setTenantid(Long tenantid) {
		this.tenantid = tenantid;
	}

	public String getSupervisor() {
		return supervisor;
	}
	
	public void setSupervisor(String supervisor) {
		this.supervisor = supervisor;
	}
	
	public String getAgents() {
		return agents;
	}

	public void setAgents(String agentsAsCSV) {
		this.agents = agentsAsCSV;
	}

	public String getTeamlead() {
		return teamlead;
	}

	public void setTeamlead(String teamLeader) {
		this.teamlead = teamLeader;
	}

}
