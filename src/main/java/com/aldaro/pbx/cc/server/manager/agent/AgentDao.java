/*
 * Supplies EntityDaoAbstract with the agents table's SQL and its team_agents detail handling; the
 * inherited code runs the statements through the shared JdbcHelper. Each select, update and insert
 * string pairs with Agent's creator: rows are read by column name, and placeholders are filled by
 * mapStatement. Team membership is kept on the Agent as a CSV of team ids, which is expanded into
 * or collected from team_agents rows keyed by agentid.
 */
package com.aldaro.pbx.cc.server.manager.agent;

import com.aldaro.pbx.cc.server.manager.entity.EntityDaoAbstract;
import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

import org.apache.log4j.Logger;

public class AgentDao extends EntityDaoAbstract<Agent> {

	public static Logger logger = Logger.getLogger(AgentDao.class);

	public AgentDao(JdbcHelper jdbcHelper) {
		this.jdbcHelper = jdbcHelper;
	}

	@Override
	public UniCreator<Agent> getCreator() {
		return Agent.getCreator();
	}

	@Override
	public Agent createEntity(String pkValue) {
		Agent agent = new Agent();
		// A null or non-numeric key makes Long.valueOf throw NumberFormatException.
		agent.setId(Long.valueOf(pkValue));
		return agent;
	}

	@Override
	public String getSqlListByUser(String tenantId) {
		// With a tenant id such as 5, the statement gains WHERE tenantid = ?; when isValueEmpty
		// reports the id as empty, every agent is selected. Both forms end with ORDER BY name.
		String sql = "SELECT id, name, description, tenantid, password, options FROM agents" + 
				(isValueEmpty(tenantId) ? "" : (" WHERE " + Agent.sqlTenantId + " = ?"))
				+ " ORDER BY name";
		return sql;
	}

	@Override
	public String getSqlDelete() {
		String sql = "DELETE  FROM agents WHERE id = ? ";
		return sql;
	}

	@Override
	public String getSqlUpdate() {
		String sql = "UPDATE agents SET name = ?, description = ?, tenantid = ?, password = ?, options = ? WHERE id = ?";
		return sql;
	}

	@Override
	public List<String> getSqlList4Details() {
		List<String> list = new ArrayList<String>();
		// The single query sits at index 0, which is the index setDetailIdsAsCSV reads back.
		list.add("SELECT teamid FROM team_agents WHERE agentid = ?");
		return list;
	}

	@Override
	public String getSqlEntityById() {
		String sql = "SELECT id, name, description, tenantid, password, options FROM agents WHERE id = ? ";
		return sql;
	}

	@Override
	public void setDetailIdsAsCSV(Agent instance, List<List<String>> details) {
		instance.setTeams(Utils.getListAsCSV(details.get(0)));
	}

	@Override
	public String getSqlInsert() {
		String sql = "INSERT INTO agents (name, description, tenantid, password, options) VALUES (?, ?, ?, ?, ?)";
		return sql;
	}

	@Override
	public void deleteDetails(String agentId) {
		deleteDetails("team_agents", agentId);
	}

	@Override
	public void insertDetails(Agent agent, String agentId) {
		// Team ids from the CSV are bound as INTEGER into team_agents and linked through the
		// agentid column.
		insertDetails("team_agents", "teamid", Types.INTEGER, agent.getTeams(), agentId);
	}

	private void insertDetails(String detailTable, String detailIdName, int targetSQLType, String detailIdsAsCSV, String agentId) {
		insertDetails(detailTable, "agentid", detailIdName, targetSQLType, detailIdsAsCSV, agentId);
	}

	private void deleteDetails(String detailTable, String agentId) {
		deleteDetails(detailTable, "agentid", agentId);
	}

	@Override
	public List<Agent> getListByFilter(List<Criteria> criteria) {
		return null;
	}

	@Override
	public Agent getEntity(Map<String, String[]> parameters) {
		return null;
	}

}
