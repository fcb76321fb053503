/*
 * Maps each result-set row to an agent bean from the columns total_calls2, agentName, total_hold2
 * and total_time2. An optional name map swaps raw agent names for display names before the bean is
 * filled.
 */
package com.aldaro.pbx.cc.server.report.components;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import jdbchelper.BeanCreator;

public class AnsweredCallsByAgentCreator implements BeanCreator<AnsweredCallsByAgentBean> {

	/**
	 * One shared instance is handed out by getCreator, so a map set on it applies to every later
	 * caller.
	 */
	private static AnsweredCallsByAgentCreator creator = new AnsweredCallsByAgentCreator();
	private HashMap<String, String> agentsMap = null;
	
	@Override
	public AnsweredCallsByAgentBean createBean(ResultSet rs) throws SQLException {
		AnsweredCallsByAgentBean bean = new AnsweredCallsByAgentBean();
		bean.setCalls(rs.getLong("total_calls2"));
		String agentName = rs.getString("agentName");
    	String transformedName = agentName;
    	// The raw name stays when the map is null, empty, or has no entry for that name.
    	if (this.getAgentsMap() != null && this.getAgentsMap().size()>0 && this.getAgentsMap().get(agentName) != null) {
    		transformedName = this.getAgentsMap().get(agentName);
    	}
		bean.setAgent(transformedName);
		bean.setHoldtime(rs.getLong("total_hold2"));
		bean.setCalltime(rs.getLong("total_time2"));
		return bean;
	}

	public static AnsweredCallsByAgentCreator getCreator() {
		return creator;
	}

	public void setAgentsMap(HashMap<String, String> agentsMap) {
		this.agentsMap = agentsMap;
	}

	public HashMap<String, String> getAgentsMap() {
		return agentsMap;
	}

}
