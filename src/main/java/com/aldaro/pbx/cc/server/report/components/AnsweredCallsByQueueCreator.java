/*
 * Maps each result-set row to a queue bean, reading the call count from total_calls2 and the name
 * from queueName.
 */
package com.aldaro.pbx.cc.server.report.components;

import java.sql.ResultSet;
import java.sql.SQLException;

import jdbchelper.BeanCreator;

public class AnsweredCallsByQueueCreator implements BeanCreator<AnsweredCallsByQueueBean> {

	/**
	 * One shared instance is returned by getCreator; it keeps no state, so sharing it does not
	 * carry data between rows.
	 */
	private static AnsweredCallsByQueueCreator creator = new AnsweredCallsByQueueCreator();
	
	@Override
	public AnsweredCallsByQueueBean createBean(ResultSet rs) throws SQLException {
		AnsweredCallsByQueueBean bean = new AnsweredCallsByQueueBean();
		bean.setCalls(rs.getLong("total_calls2"));
		bean.setQueue(rs.getString("queueName"));
		return bean;
	}

	public static AnsweredCallsByQueueCreator getCreator() {
		return creator;
	}

}
