/*
 * Merges per-queue answered counts and per-queue abandoned counts into one JSON list with a row
 * per queue. Each row carries both counts and each count's share of its overall total.
 * toJsonResponse first writes a row for every answered queue, consuming the matching abandoned
 * entries. It then writes rows for queues that only had abandoned calls. The row-count header is
 * inserted afterwards, once the number of rows is known.
 */
package com.aldaro.pbx.cc.server.report.components;

import com.aldaro.pbx.cc.server.report.queuelog.QueueLogRow;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Generates the contents for the "Calls by Queue" report component:
 * combines the answered and abandoned call counts per queue
 * into the final JSON response.
 */

public class CallsByQueue{
	
	private AnsweredCallsByQueue answeredCallsByQueue;
	private AbandonedCallsByQueue abandonedCallsByQueue;

	/**
	 * Each call replaces the previous component. toJsonResponse dereferences both components, so
	 * processAnswered and processAbandoned must both run before it.
	 */
	public void processAnswered(List<AnsweredCallsByQueueBean> list) {
		this.answeredCallsByQueue = new AnsweredCallsByQueue();
		this.answeredCallsByQueue.process(list);
	}
	
	public void processAbandoned(List<QueueLogRow> list) {
		this.abandonedCallsByQueue = new AbandonedCallsByQueue();
		this.abandonedCallsByQueue.process(list);
	}
	
	public String toJsonResponse() {
		
		StringBuilder result=new StringBuilder();
		// Locale.US keeps '.' as the decimal separator. The first loop writes percentages unquoted
		// as JSON numbers, and a locale comma would break the JSON.
		NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
		if (numberFormat instanceof DecimalFormat) {
			((DecimalFormat)numberFormat).applyPattern("0.00");
		}
		
		List<AnsweredCallsByQueueBean> list = this.answeredCallsByQueue.getList();
		boolean listNotEmpty = list!=null && !list.isEmpty();
		HashMap<String, Long> abandonedByQueue = this.abandonedCallsByQueue.getByQueue();
		
		long totalAnsweredCalls = this.answeredCallsByQueue.getTotal_calls();
		long totalAbandonedCalls = this.abandonedCallsByQueue.getTotal_abandon();
		
		result.append("{\"response\":{");
		
		// Add metadata, once the rows are counted
		int metadataAt = result.length();
		
		result.append(",\"data\":[");
		int i=0; // row counter
		
		if (listNotEmpty) {
			for (AnsweredCallsByQueueBean r: list) {
				
				if (i>0) result.append(",");
				
				String queue=r.getQueue();
				
				result.append("{");
				result.append("  \"queue\":\"" + queue + "\"");
				result.append(", \"ans_calls\":" + r.getCalls());
				
				Double percent = 0.0;
				if (totalAnsweredCalls!=0) {
					// Example: a queue with 3 of 12 answered calls gets 25.00.
					percent = (Double.valueOf(r.getCalls())/totalAnsweredCalls)*100;
				}
				String spercent = numberFormat.format(percent);
				
				result.append(", \"ans_pcalls\":" + spercent);
				
				String svalue="0";
				if (abandonedByQueue!=null && !abandonedByQueue.isEmpty()) {
					Long value = abandonedByQueue.get(queue);
					if (value!=null && value!=0) {
						svalue=value.toString();
					}
					// Setting the entry to null marks the queue as already written, so the second
					// loop's null check skips it. This changes the map returned by getByQueue.
					abandonedByQueue.put(queue, null);
				}
				result.append(", \"aband_calls\":" + svalue);
				
				percent = 0.0;
				if (totalAbandonedCalls!=0) {
					percent = (Double.parseDouble(svalue)/totalAbandonedCalls)*100;
				}
				spercent = numberFormat.format(percent);
				result.append(", \"aband_pcalls\":" + spercent);
				
				result.append("}");
				
				i++;
			}
		}
		
		// From here on, i counts only the rows for queues that had abandoned calls but no answered
		// ones.
		i=0;
		if (abandonedByQueue!=null && !abandonedByQueue.isEmpty()) {
			Set<String> keys=abandonedByQueue.keySet();
			for (String key: keys) {
				Long value=abandonedByQueue.get(key);
				if (value!=null && value!=0) {
					if (i>0 || listNotEmpty) result.append(",");
					result.append("{");
					result.append("  \"queue\":\"" + key + "\"");
					result.append(", \"ans_calls\":\"" + 0 + "\"");
					result.append(", \"ans_pcalls\":\"" + 0 + "\"");
					result.append(", \"aband_calls\":\"" + value + "\"");
					
					Double percent = 0.0;
					if (totalAbandonedCalls!=0) {
						percent = (Double.parseDouble(value.toString())/totalAbandonedCalls)*100;
					}
					String spercent = numberFormat.format(percent);
					result.append(", \"aband_pcalls\":\"" + spercent + "\"");
					result.append("}");
					i++;
				}
			}
		} else if (!listNotEmpty) {
			result.append("{");
			result.append("  \"queue\":\"\"");
			result.append(", \"ans_calls\":\"0\"");
			result.append(", \"ans_pcalls\":\"0\"");
			result.append(", \"aband_calls\":\"0\"");
			result.append(", \"aband_pcalls\":\"0.00\"");
			result.append("}");
		}
		// Example: 3 answered queues plus 2 abandoned-only queues give totalRows 5 and endRow 4.
		int rows = listNotEmpty ? list.size() + i : Math.max(i, 1); // queue rows, rows of queues only abandoned, or the empty row
		result.insert(metadataAt, "\"status\":0,\"startRow\":0,\"endRow\":"+(rows-1)+",\"totalRows\":"+rows);
		
		result.append("]");
		result.append("}}");
		return result.toString();
	}
}
