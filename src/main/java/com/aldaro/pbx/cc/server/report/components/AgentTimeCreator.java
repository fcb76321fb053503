/*
 * Maps each JDBC result row to a new AgentTimeBean by column name, through the single shared
 * instance returned by getCreator.
 */
package com.aldaro.pbx.cc.server.report.components;

import java.sql.ResultSet;
import java.sql.SQLException;

import jdbchelper.BeanCreator;

import org.apache.log4j.Logger;

public class AgentTimeCreator implements BeanCreator<AgentTimeBean> {

	public static Logger logger = Logger.getLogger(AgentTimeCreator.class);

	private static AgentTimeCreator creator = new AgentTimeCreator();

	@Override
	public AgentTimeBean createBean(ResultSet rs) throws SQLException {

		// The debug line shows the warnings of the result set, not the row's data.
		if (logger.isDebugEnabled()) logger.debug("AgentTimeCreator: createBean: IN rs =" + rs.getWarnings());

		AgentTimeBean bean = new AgentTimeBean();

		bean.setId(rs.getLong("uniqueRowCount"));
		bean.setAgent(rs.getString("agentName"));
		bean.setQueue_id(rs.getString("queue_id"));
		// The setter converts the value to elapsed seconds at mapping time, so rows from one query
		// are measured against slightly different instants.
		bean.setTime_unix(rs.getLong("timeId"));
		bean.setEvent(rs.getString("eventName"));

		if (logger.isDebugEnabled()) logger.debug("AgentTimeCreator: createBean: bean=" + bean);

		return bean;
	}

	public static AgentTimeCreator getCreator() {
		return creator;
	}
}
