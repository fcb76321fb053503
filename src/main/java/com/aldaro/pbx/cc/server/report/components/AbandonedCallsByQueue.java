/*
 * Renders the per-queue abandon tally gathered by AbandonedCalls.process as one JSON row per
 * queue. Each row holds the queue's count and its percentage of total_abandon. process must have
 * run first so that byQueue and total_abandon are filled.
 */
package com.aldaro.pbx.cc.server.report.components;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class AbandonedCallsByQueue extends AbandonedCalls {

	@Override 
	public String	toJsonResponse() {
		
		StringBuilder result = new StringBuilder();
		
		NumberFormat numberFormat = NumberFormat.getInstance();
		if (numberFormat instanceof DecimalFormat) {
			((DecimalFormat) numberFormat).applyPattern("0.00");
		}
		
		// Values management into response
		result.append("{\"response\":{");
		
		int rows = byQueue == null ? 0 : byQueue.size(); // one row per queue
		// With no queues, endRow is -1 and totalRows is 0.
		result.append("\"status\":0,\"startRow\":0,\"endRow\":" + (rows - 1) + ",\"totalRows\":" + rows);
				
		result.append(",\"data\":[");
		
		int i = 0;
		if (byQueue != null && byQueue.size() > 0) {
			// byQueue is a HashMap, so the order of the rows is not fixed.
			for(String queue : byQueue.keySet()) {
				Long val = byQueue.get(queue);
	
				if (i > 0) result.append(",");
	
				result.append("{");
				result.append("  \"queue\":\"" + queue + "\"");
				result.append(", \"calls\":\"" + val + "\"");
				// The denominator includes timeouts. For example, a queue with 3 abandons out of 3
				// abandons plus 1 timeout gives 75.00. The denominator is non-zero whenever
				// byQueue has entries.
				result.append(", \"pcalls\":\"" + numberFormat.format((double)val * 100 / total_abandon) + "\"");
				result.append("}");
	
				i++;
			}
		}
		result.append("]");

		result.append("}}");
				
		return result.toString();
	}

}
