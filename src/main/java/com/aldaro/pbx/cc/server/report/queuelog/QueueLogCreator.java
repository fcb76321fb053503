/*
 * Turns one JDBC result-set row into a QueueLogRow by reading each column by label, and hands out
 * one shared creator instance for callers that need a BeanCreator.
 */
package com.aldaro.pbx.cc.server.report.queuelog;

import java.sql.ResultSet;
import java.sql.SQLException;

import jdbchelper.BeanCreator;

public class QueueLogCreator implements BeanCreator<QueueLogRow> {
	/**
	 * Created once when the class loads; it keeps no per-row state, so one instance serves every
	 * call.
	 */
	private static QueueLogCreator creator = new QueueLogCreator();
	
	@Override
	public QueueLogRow createBean(ResultSet rs) throws SQLException {
		QueueLogRow queueLogRow = new QueueLogRow();
		// Columns are read by label, so the query must return these exact column names or the
		// lookup throws SQLException.
		queueLogRow.setPartition(rs.getString("partition"));
		// getLong gives 0 for SQL NULL, so a null timeId, serverId or uniqueRowCount becomes 0,
		// while getString columns stay null.
		queueLogRow.setTimeId(rs.getLong("timeId"));
		queueLogRow.setQueueName(rs.getString("queueName"));
		queueLogRow.setAgentName(rs.getString("agentName"));
		queueLogRow.setEventName(rs.getString("eventName"));
		queueLogRow.setData1(rs.getString("data1"));
		queueLogRow.setData2(rs.getString("data2"));
		queueLogRow.setData3(rs.getString("data3"));
		queueLogRow.setData4(rs.getString("data4"));
		queueLogRow.setData5(rs.getString("data5"));
		queueLogRow.setServerId(rs.getLong("serverId"));
		queueLogRow.setUniqueRowCount(rs.getLong("uniqueRowCount"));

		return queueLogRow;
	}

	public static QueueLogCreator getCreator() {
		return creator;
	}

}
