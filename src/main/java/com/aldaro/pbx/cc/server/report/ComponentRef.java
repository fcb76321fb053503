package com.aldaro.pbx.cc.server.report;

/**
 * A report component's name and the label key it is shown under.
 */
public class ComponentRef {
	private String name;
	private String label;

	/**
	 * Both values are stored exactly as given; neither is checked for null.
	 */
	public ComponentRef(String name, String label) {
		this.name = name;
		this.label = label;
	}

	public String getName() {
		return name;
	}
}
