package com.aldaro.pbx.cc.server.report.components;

/**
 * Holds one queue's name and its count of answered calls for the per-queue report.
 */
public class AnsweredCallsByQueueBean {
	private String queue;
	private long calls;

	public String getQueue() {
		return queue;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}

	public long getCalls() {
		return calls;
	}

	public void setCalls(long calls) {
		this.calls = calls;
	}
}
