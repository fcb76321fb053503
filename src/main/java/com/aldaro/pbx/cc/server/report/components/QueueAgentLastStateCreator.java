/*
 * Turns one JDBC result row into a QueueAgentLastStateBean by reading its named columns. A single
 * shared instance is offered through getCreator, since the creator keeps no state of its own.
 */
package com.aldaro.pbx.cc.server.report.components;

import java.sql.ResultSet;
import java.sql.SQLException;

import jdbchelper.BeanCreator;

public class QueueAgentLastStateCreator implements BeanCreator<QueueAgentLastStateBean>  {

	private static QueueAgentLastStateCreator creator = new QueueAgentLastStateCreator();

	@Override
	public QueueAgentLastStateBean createBean(ResultSet rs) throws SQLException {
		QueueAgentLastStateBean bean = new QueueAgentLastStateBean();
		bean.setId(rs.getLong("uniqueRowCount"));
		bean.setQueue(rs.getString("queueName"));
		bean.setAgent(rs.getString("agentName"));
		bean.setTime_unix(rs.getLong("timeId"));
		bean.setEvent(rs.getString("eventName"));
		return bean;
	}

	public static QueueAgentLastStateCreator getCreator() {
		return creator;
	}
}
