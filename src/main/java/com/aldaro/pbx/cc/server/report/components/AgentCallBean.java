/*
 * Holds one agent call row as filled by AgentCallCreator: row id, queue, agent, caller, raw event
 * time, event name, raw duration in data2, its formatted call_time, and the call date text.
 * toString is the only method that computes anything.
 */
package com.aldaro.pbx.cc.server.report.components;

import org.apache.log4j.Logger;

public class AgentCallBean {
	
	public static Logger logger = Logger.getLogger( AgentCallBean.class );

	private static final String SEP = ",";

	private long id;
	private String queue_id;
	private String agent;
	private String caller_id;
	/**
	 * Stored exactly as given, unlike AgentTimeBean, which converts the value into elapsed
	 * seconds.
	 */
	private long time_unix;
	private String event;
	/**
	 * The raw duration text from which AgentCallCreator derives call_time.
	 */
	private String data2;
	
	private String call_time;
	private String call_date;
	
	/**
	 * @return the agent
	 */
	public String getAgent() {
		return agent;
	}

	/**
	 * @param agent
	 *            the agent to set
	 */
	public void setAgent(String agent) {
		this.agent = agent;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getQueue_id() {
		return queue_id;
	}

	public void setQueue_id(String queue){
		this.queue_id = queue;
	}


	public long getTime_unix() {
		return time_unix;
	}

	public void setTime_unix(long time_unix) {
		this.time_unix = time_unix;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}
	
	@Override
	public String toString() {
		
		// Elapsed time is measured when toString runs, so the same bean can print different
		// values. For example, a time of 940 read at second 1000 prints 60.
		long ct = System.currentTimeMillis() / 1000;

		return "AgentCallBean: " + getId() + SEP + getQueue_id() + SEP + getAgent() + SEP + (ct - getTime_unix()) + SEP + getEvent();
	}

	public String getCaller_id() {
		return caller_id;
	}

	public void setCaller_id(String caller_id) {
		this.caller_id = caller_id;
	}

	public String getData2() {
		return data2;
	}

	public void setData2(String data2) {
		this.data2 = data2;
	}

	public String getCall_time() {
		return call_time;
	}

	/**
	 * Receives text already formatted by AgentCallCreator, not a number of seconds.
	 */
	public void setCall_time(String duration) {
		this.call_time = duration;
	}

	public String getCall_date() {
		return call_date;
	}

	public void setCall_date(String call_date) {
		this.call_date = call_date;
	}
	
}
