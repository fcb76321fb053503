/*
 * Holds one agent event row. setTime_unix turns the epoch seconds it receives into the seconds
 * elapsed up to that moment. getTime_unix therefore returns an age, not a timestamp, and toString
 * prints that stored age.
 */
package com.aldaro.pbx.cc.server.report.components;

import org.apache.log4j.Logger;

public class AgentTimeBean {
	
	public static Logger logger = Logger.getLogger( AgentTimeBean.class );

	private static final String SEP = ",";

	private long id;
	private String queue_id;
	private String agent;
	// Seconds elapsed since the event time
	private long time_unix;
	private String event;
	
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

	public long getTime_unix() {
		return time_unix;
	}

	public void setTime_unix(long time_unix) {
		// For example, a timestamp of 940 set when the clock reads 1000 stores 60. Passing the
		// getter's result back into the setter would not give the same value.
		this.time_unix = elapsedFrom( time_unix );		
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	private long elapsedFrom(long time_unix2) {

		// Epoch seconds taken from the millisecond clock, with the remainder truncated.
		long ct = System.currentTimeMillis() / 1000;

		return (ct - time_unix2);
	}

	@Override
	public String toString() {
		
		return "AgentTimeBean: " + getId() + SEP + getQueue_id() + SEP + getAgent() + SEP + getTime_unix() + SEP + getEvent();
	}
}
