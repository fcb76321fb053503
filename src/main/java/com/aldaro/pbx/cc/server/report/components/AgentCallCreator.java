/*
 * Maps each JDBC result row to a new AgentCallBean for jdbchelper. It copies the columns by name,
 * cuts call_date to its first 19 characters and formats call_time from the duration in data2.
 * getCreator hands out the one shared instance, which keeps no state.
 */
package com.aldaro.pbx.cc.server.report.components;

import com.aldaro.pbx.server.manager.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;

import jdbchelper.BeanCreator;

import org.apache.log4j.Logger;

public class AgentCallCreator implements BeanCreator<AgentCallBean> {

public static Logger logger = Logger.getLogger( AgentCallCreator.class );

	private static AgentCallCreator creator = new AgentCallCreator();

	@Override
	public AgentCallBean createBean(ResultSet rs) throws SQLException {

		AgentCallBean bean = new AgentCallBean();
		
		bean.setId(rs.getLong("uniqueRowCount"));
		bean.setQueue_id(rs.getString("queue_id"));
		bean.setAgent(rs.getString("agentName"));
		bean.setTime_unix(rs.getLong("timeId"));
		bean.setEvent(rs.getString("eventName"));
		bean.setData2(rs.getString("data2"));
		bean.setCaller_id(rs.getString("caller_id"));
		
		String call_date = rs.getString("call_date");
		// Requires call_date to be non-null and at least 19 characters long; otherwise substring
		// throws and the row fails.
		call_date = call_date.substring(0, 19 );
		bean.setCall_date(call_date);

		String duration = bean.getData2();
		// When data2 is null or empty, call_time is left null.
		if (duration != null && !duration.isEmpty()) {
			long lduration = Utils.parseLongIfNull(duration, 0);
			bean.setCall_time( Utils.convertSecsToMS(lduration));
		}
		
		if ( logger.isDebugEnabled() ) logger.debug("AgentCallCreator: createBean: bean=" + bean);
		
		return bean;

	}

	public static AgentCallCreator getCreator() {
		return creator;
	}
}
