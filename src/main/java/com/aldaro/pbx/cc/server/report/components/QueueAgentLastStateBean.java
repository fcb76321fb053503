/*
 * Holds the last queue event seen for one agent in one queue. It renders that event as a
 * comma-separated line with the time elapsed since the event, followed by either a derived agent
 * state or the raw event name.
 */
package com.aldaro.pbx.cc.server.report.components;

import org.apache.log4j.Logger;

public class QueueAgentLastStateBean {

	public static Logger logger = Logger.getLogger(QueueAgentLastStateBean.class);
	private static final String SEP = ",";

	private long id;
	private String queue;
	private String agent;
	private long time_unix;
	private String event;

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getQueue() {
		return queue;
	}

	public void setQueue(String queue) {
		this.queue = queue;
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

	/**
	 * ct must be in the same unit as time_unix; for example ct 1000 and time_unix 940 with a
	 * TL_PAUSE event give id,queue,agent,60,paused.
	 */
	public String toString4QM(long ct) {
		String event = getEvent();
		// Any event other than the four listed, including null, leaves the agent offline.
		String acdstate = "offline";
		if ("TL_ADDMEMBER".equals(event)) {
			acdstate = "online";
		} else if ("TL_REMOVEMEMBER". equals(event)) {
			acdstate = "offline";
		} else if ("TL_PAUSE".equals(event)) {
			acdstate = "paused";
		} else if ("TL_UNPAUSE".equals(event)) {
			acdstate = "online";
		}
		long tt = ct - getTime_unix() ;
		return "" + getId() + SEP + getQueue() + SEP + getAgent() + SEP + tt + SEP + acdstate;
	}

	@Override
	public String toString() {
		// The current time is taken in whole seconds, so time_unix is treated here as a Unix
		// seconds value.
		long ct = System.currentTimeMillis()/1000L;
		return "" + getId() + SEP + getQueue() + SEP + getAgent() + SEP + ( ct - getTime_unix() ) + SEP + getEvent();
	}

}
