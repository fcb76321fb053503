/*
 * TeamDao supplies the abstract entity base with the SQL for the teams table and for the
 * team_agents link table keyed by teamid. It also provides hooks that read, insert and delete a
 * team's agent links as a single agents string.
 */
package com.aldaro.pbx.cc.server.manager.team;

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

public class TeamDao extends EntityDaoAbstract<Team> {
 

	public static Logger logger = Logger.getLogger(TeamDao.class);
	
	public TeamDao(JdbcHelper jdbcHelper) {
		super();
		// jdbcHelper is a field inherited from EntityDaoAbstract.
		this.jdbcHelper = jdbcHelper;
	}

	@Override
	public UniCreator<Team> getCreator() {
		return Team.getCreator();
	} 

	@Override
	public Team createEntity(String pkValue) {
		Team team = new Team();
		// The key must be numeric, or Long.valueOf throws NumberFormatException. Only the id is
		// set.
		team.setId(Long.valueOf(pkValue));
		return team;
	}

	@Override
	public String getSqlListByUser( String tenantId) {
		// The column names match what Team's result-row creator reads. An empty tenant lists every
		// team; otherwise one placeholder is added, so tenant "7" gives "... FROM teams WHERE
		// tenantid = ? ORDER BY name".
		String sql = "SELECT id, tenantid, name, description, supervisor, teamlead" +
				" FROM teams"  + (isValueEmpty(tenantId) ? "" : " WHERE tenantid = ?") + " ORDER BY name";

		return sql;
	}

	@Override
	public String getSqlDelete() {
		String sql = "DELETE " + " FROM teams WHERE id = ? ";
        return sql;
	}

	@Override
	public String getSqlUpdate() {
		// The placeholder order must match mapStatement indexes 1 to 6.
		String sql = "UPDATE teams" + 
				" SET tenantid = ?, name = ?, description = ?, supervisor = ?, teamlead = ?" + " WHERE id = ?";

		return sql;
	}

	@Override
	public List<String> getSqlList4Details() {
		List<String> list = new ArrayList<String>();
		// The position in this list matters: setDetailIdsAsCSV reads entry 0 as the agentid
		// results.
		list.add("SELECT agentid FROM team_agents WHERE teamid = ?");
		return list;
	}

	@Override
	public String getSqlEntityById() {
		String sql = "SELECT id, tenantid, name, description, supervisor, teamlead" 
				+ " FROM teams"
				+ " WHERE id = ? ";
		return sql;
	}

	@Override
	public void setDetailIdsAsCSV(Team team, List<List<String>> details) {
		// Index 0 holds the ids returned by the agentid query, joined into the agents string.
		team.setAgents(Utils.getListAsCSV(details.get(0)));
	}

	@Override
	public String getSqlInsert() {
		// The five placeholders match mapStatement indexes 1 to 5. The id column is not listed.
		String sql = "INSERT INTO teams (tenantid, name, description, supervisor, teamlead)"
				+ " VALUES (?, ?, ?, ?, ?)";
		return sql;
	}

	@Override
	public void deleteDetails(String parentId) {
		deleteInstanceDetails("team_agents", parentId);
	}
	
	@Override
	public void insertDetails(Team instance, String teamId) {
		// Agent ids come from the team's agents string and are bound as INTEGER into
		// team_agents.agentid, with the given team id as the parent.
		insertInstanceDetails("team_agents", "agentid", Types.INTEGER, instance.getAgents(), teamId);
	}
	
	/**
	 * This fixes the parent column to teamid for every detail table of a team.
	 */
	private void insertInstanceDetails( String detailTable, String detailIdName, int targetSQLType, String detailIdsAsCSV, String teamId) {
		insertDetails(detailTable, "teamid", detailIdName, targetSQLType, detailIdsAsCSV, teamId);
	}

	private void deleteInstanceDetails(String detailTable, String teamId ) {
		deleteDetails(detailTable, "teamid", teamId );
	}

	@Override
	public List<Team> getListByFilter(List<Criteria> criteria) {
		return null;
	}

	@Override
	public Team getEntity(Map<String, String[]> parameters) {
		return null;
	}
}
