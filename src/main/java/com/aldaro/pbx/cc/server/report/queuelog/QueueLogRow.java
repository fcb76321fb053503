/*
 * Mutable bean holding one queue_log row, filled through setters. Only time, queue, event name and
 * the first three data fields have getters. Partition, agent, data4, data5, server id and the
 * unique row count can be set but not read back through this class. The numeric fields are boxed
 * Longs, so a value that was never set stays null rather than 0.
 */
package com.aldaro.pbx.cc.server.report.queuelog;

/**
 * One row of the queue_log table, under the names QueueLogRowDao selects.
 */
public class QueueLogRow {
	private String partition;
	private Long timeId;
	private String queueName;
	private String agentName;
	private String eventName;
	private String data1;
	private String data2;
	private String data3;
	private String data4;
	private String data5;
	private Long serverId;
	private Long uniqueRowCount;

	public void setPartition(String partition) {
		this.partition = partition;
	}

	public Long getTimeId() {
		return timeId;
	}

	public void setTimeId(Long timeId) {
		this.timeId = timeId;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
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

	public String getData3() {
		return data3;
	}

	public void setData3(String data3) {
		this.data3 = data3;
	}

	public void setData4(String data4) {
		this.data4 = data4;
	}

	public void setData5(String data5) {
		this.data5 = data5;
	}

	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}

	public void setUniqueRowCount(Long uniqueRowCount) {
		this.uniqueRowCount = uniqueRowCount;
	}
}
