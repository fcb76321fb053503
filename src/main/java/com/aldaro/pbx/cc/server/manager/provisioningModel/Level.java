/*
 * Lists the three provisioning levels, each with its name string and an order number that category
 * sorting appends to names.
 */
package com.aldaro.pbx.cc.server.manager.provisioningModel;

public enum Level {
	SYSTEM("SYSTEM", 0),
	USER("USER", 1),
	TENANT("TENANT",2);
	
	private String value;
	private int orderNum ;
	
	private Level(String value, int orderNum) {
		this.value = value;
		this.orderNum = orderNum;
	}

	public String getValue() {
		return value;
	}

	public int getOrderNum() {
		return orderNum;
	}

}
