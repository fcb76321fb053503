/*
 * Plain bean for one report row: an agent name, two data strings and a call count, each read and
 * written through a getter and setter. calls is a primitive long, so it defaults to 0.
 */
package com.aldaro.pbx.cc.server.report.components;

/**
 * The calls an agent transferred to one extension and context.
 */
public class AnsweredCallsTransfersBean {
	private String agent;
	private String data1;
	private String data2;
	private long calls;

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getData1() {
		return data1;
	}

	public void setData1(String data1) {
		this.data1 = data1;
	}

	public String getData2() {
		return data2;
	}

	public void setData2(String data2) {
		this.data2 = data2;
	}

	public long getCalls() {
		return calls;
	}

	public void setCalls(long calls) {
		this.calls = calls;
	}
}
