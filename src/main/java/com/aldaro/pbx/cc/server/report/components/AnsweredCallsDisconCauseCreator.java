/*
 * Maps each result-set row to a disconnect-cause bean, reading the count from calls and the cause
 * text from causeName; getCreator returns one shared instance.
 */
package com.aldaro.pbx.cc.server.report.components;

import java.sql.ResultSet;
import java.sql.SQLException;

import jdbchelper.BeanCreator;

public class AnsweredCallsDisconCauseCreator implements BeanCreator<AnsweredCallsDisconCauseBean> {

	private static AnsweredCallsDisconCauseCreator creator = new AnsweredCallsDisconCauseCreator();
	
	@Override
	public AnsweredCallsDisconCauseBean createBean(ResultSet rs) throws SQLException {
		AnsweredCallsDisconCauseBean bean = new AnsweredCallsDisconCauseBean();
		bean.setCalls(rs.getLong("calls"));
		bean.setCause(rs.getString("causeName"));
		return bean;
	}

	public static AnsweredCallsDisconCauseCreator getCreator() {
		return creator;
	}
}
