/*
 * Maps each result-set row to a transfer bean from the columns agentName, data1, data2 and calls,
 * with no name mapping; getCreator returns one shared instance.
 */
package com.aldaro.pbx.cc.server.report.components;

import java.sql.ResultSet;
import java.sql.SQLException;

import jdbchelper.BeanCreator;

public class AnsweredCallsTransfersCreator implements
		BeanCreator<AnsweredCallsTransfersBean> {

	private static AnsweredCallsTransfersCreator creator = new AnsweredCallsTransfersCreator();

	@Override
	public AnsweredCallsTransfersBean createBean(ResultSet rs)
			throws SQLException {
		AnsweredCallsTransfersBean bean = new AnsweredCallsTransfersBean();
		bean.setAgent(rs.getString("agentName"));
		bean.setData1(rs.getString("data1"));
		bean.setData2(rs.getString("data2"));
		bean.setCalls(rs.getLong("calls"));
		return bean;
	}

	public static AnsweredCallsTransfersCreator getCreator() {
		return creator;
	}
}
