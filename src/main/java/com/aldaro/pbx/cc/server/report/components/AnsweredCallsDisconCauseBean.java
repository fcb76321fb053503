package com.aldaro.pbx.cc.server.report.components;

/**
 * Holds one disconnect cause and the number of answered calls that ended with it.
 */
public class AnsweredCallsDisconCauseBean {
	
	private long calls;
	private String cause;
	
	public long getCalls() {
		return calls;
	}
	public void setCalls(long calls) {
		this.calls = calls;
	}
	public String getCause() {
		return cause;
	}
	public void setCause(String cause) {
		this.cause = cause;
	}
}
