/*
 * Plain holder pairing a queue id with a Unix time value, both stored exactly as they are set.
 */
package com.aldaro.pbx.cc.server.report.components;

public class AgentQueueTimeBean {
	
	private String queue_id;
	private long time_unix;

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
	
}
