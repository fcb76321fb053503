package com.aldaro.pbx.cc.server.report.components;

/**
 * Holds one agent's report row: a display name, the count of answered calls, and total talk and
 * hold time; the report divides the times by calls and converts talk time from seconds to minutes.
 */
public class AnsweredCallsByAgentBean {
	private String agent;
	private long calls;
	private long calltime;
	private long holdtime;

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public long getCalls() {
		return calls;
	}

	public void setCalls(long calls) {
		this.calls = calls;
	}

	public long getCalltime() {
		return calltime;
	}

	public void setCalltime(long calltime) {
		this.calltime = calltime;
	}

	public long getHoldtime() {
		return holdtime;
	}

	public void setHoldtime(long holdtime) {
		this.holdtime = holdtime;
	}
}
