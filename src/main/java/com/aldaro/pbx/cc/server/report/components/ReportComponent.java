/*
 * A report part that takes a list of events and renders JSON output.
 */
package com.aldaro.pbx.cc.server.report.components;

import java.util.List;

public interface ReportComponent<T> {

	public void process(List<T> events);
	public String toJsonResponse();
	
}
