/*
 * Aggregates abandoned-call statistics from queue log rows and renders them as a fixed nine-row
 * JSON response. process walks the rows once and counts ABANDON and EXITWITHTIMEOUT events. For
 * abandons it tracks the total, minimum and maximum of data1 and of data3, sums data2 and tallies
 * them by queue name, then derives averages. toJsonResponse only reads these fields, so process
 * must run first. The protected fields are shared with subclasses that render other views of the
 * same totals.
 */
package com.aldaro.pbx.cc.server.report.components;

import com.aldaro.pbx.cc.server.report.queuelog.QueueLogRow;
import com.aldaro.pbx.server.manager.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

public class AbandonedCalls implements ReportComponent<QueueLogRow> {

	/**
	 * The sum of ABANDON and EXITWITHTIMEOUT events, assigned only at the end of process.
	 */
	protected long total_abandon = 0;
	
	protected long abandon_average_hold = 0;
	/**
	 * The minimum fields start at Long.MAX_VALUE so that the first value seen replaces them;
	 * process turns an untouched sentinel into 0.
	 */
	private long min_hold_duration = Long.MAX_VALUE;
	private long max_hold_duration = 0;
	protected long total_hold_abandon = 0;

	protected long abandon_average_end = 0;
	private long min_end_pos = Long.MAX_VALUE;
	private long max_end_pos = 0;
	protected long total_abandon_end_pos = 0;
	
	protected long abandon_start_pos = 0;
	protected long abandon_average_start = 0;
	
	protected long abandoned = 0;	
	protected long timeout = 0;	
	
	// Key - QueueName, Value - Number Abandon by Queue
	protected HashMap<String, Long> byQueue = null;
	
	public void process(List<QueueLogRow> list) {
		
		if (list != null && list.size() > 0) {
			for(QueueLogRow r : list)
			{
				if (r.getEventName().equals("ABANDON")) 
				{
					abandoned++;
					
					String position = r.getData1();
					if (position != null && !position.isEmpty()) {
						// data1 feeds the end-position total and its minimum and maximum only when
						// it is non-empty. The call is still counted in abandoned, so an empty
						// data1 pulls the average toward zero.
						long lposition = Utils.parseLongIfNull(position, 0);
						total_abandon_end_pos += lposition;
						
						if (lposition < min_end_pos)
							min_end_pos = lposition;
						if (lposition > max_end_pos)
							max_end_pos = lposition;
					}
										
					// Unlike data1 and data3, data2 is summed with no emptiness check, with 0
					// passed as the default.
					abandon_start_pos = abandon_start_pos + Utils.parseLongIfNull(r.getData2(), 0);					

					String duration = r.getData3();
					if (duration != null && !duration.isEmpty()) {
						long lduration = Utils.parseLongIfNull(duration, 0);
						total_hold_abandon += lduration;

						if (lduration < min_hold_duration)
							min_hold_duration = lduration;
						if (lduration > max_hold_duration)
							max_hold_duration = lduration;
					}
					
					if (byQueue == null) byQueue = new HashMap<String, Long>();
					String queueName = r.getQueueName();
					Long value = byQueue.get(queueName);
					// The first abandon seen for a queue starts its tally from zero before the
					// increment.
					if (value==null) value = new Long(0);
					value++;
					byQueue.put(queueName, value);
				
				} else if (r.getEventName().equals("EXITWITHTIMEOUT")) {
					timeout++;
				}
			}
			if (abandoned > 0) {
				// The hold average truncates through integer division, while the position averages
				// round. For example, a hold total of 7 and a start total of 7 over 2 abandons
				// give 3 and round(3.5) = 4.
				abandon_average_hold = total_hold_abandon / abandoned;
				abandon_average_start = Math.round((double) abandon_start_pos / abandoned);
				abandon_average_end = Math.round((double) total_abandon_end_pos / abandoned);
			}
			// Computed outside the abandoned > 0 check, so a list containing only timeouts still
			// yields a non-zero total.
			total_abandon = abandoned + timeout;
		}
		// No abandon event found, or none with these values
		if (min_hold_duration == Long.MAX_VALUE)
			min_hold_duration = 0;
		if (min_end_pos == Long.MAX_VALUE)
			min_end_pos = 0;

	}

	public String toJsonResponse() {

		StringBuilder result = new StringBuilder();
		
		NumberFormat numberFormat = NumberFormat.getInstance();
		if (numberFormat instanceof DecimalFormat) {
			((DecimalFormat) numberFormat).applyPattern("0.00");
		}
			
		// Values management into response
		result.append("{\"response\":{");
		
		// The row counts are hard-coded for the nine rows appended below and must change if a row
		// is added or removed.
		result.append("\"status\":0,\"startRow\":0,\"endRow\":8,\"totalRows\":9");
		
		result.append(",\"data\":[");
		
		// Calls
		result.append("{");
		// Each row pairs a label key with its value, and the value is written as a JSON string.
		result.append("  \"abandon_calls\":\"cc_rep_comp_aband_col_calls\"");			
		result.append(",  \"count_value\":\"" + total_abandon + "\"");
		result.append("}");
		// Average wait time
		result.append(",{");
		result.append("  \"abandon_calls\":\"cc_rep_comp_aband_col_avg_wait\"");
		result.append(", \"count_value\":\"" + abandon_average_hold + "\"");
		result.append("}");
		// Minimum wait time
		result.append(",{");
		result.append("  \"abandon_calls\":\"cc_rep_comp_aband_col_min_wait\"");
		result.append(", \"count_value\":\"" + min_hold_duration + "\"");
		result.append("}");
		// Maximum wait time
		result.append(",{");
		result.append("  \"abandon_calls\":\"cc_rep_comp_aband_col_max_wait\"");
		result.append(", \"count_value\":\"" + max_hold_duration + "\"");
		result.append("}");
		// Total wait time in minutes
		result.append(",{");
		result.append("  \"abandon_calls\":\"cc_rep_comp_aband_col_total_wait\"");
		// Seconds become minutes formatted with the pattern "0.00" in the default locale, so 150
		// seconds gives 2.50, or 2,50 where the locale uses a comma.
		result.append(", \"count_value\":\"" + numberFormat.format((double)total_hold_abandon / 60) + "\"");
		result.append("}");
		// Queue Pos abandon
		result.append(",{");
		result.append("  \"abandon_calls\":\"cc_rep_comp_aband_col_avg_qpos\"");
		result.append(", \"count_value\":\"" + abandon_average_end + "\"");
		result.append("}");
		// Minimum Queue Pos abandon
		result.append(",{");
		result.append("  \"abandon_calls\":\"cc_rep_comp_aband_col_min_qpos\"");
		result.append(", \"count_value\":\"" + min_end_pos + "\"");
		result.append("}");
		// Maximum Queue Pos abandon
		result.append(",{");
		result.append("  \"abandon_calls\":\"cc_rep_comp_aband_col_max_qpos\"");
		result.append(", \"count_value\":\"" + max_end_pos + "\"");
		result.append("}");
		// Average Start Pos abandon
		result.append(",{");
		result.append("  \"abandon_calls\":\"cc_rep_comp_aband_col_avg_sqp\"");
		result.append(", \"count_value\":\"" + abandon_average_start + "\"");
		result.append("}");
		result.append("]");

		result.append("}}");
		return result.toString();
	}

	public HashMap<String, Long> getByQueue() {
		return byQueue;
	}

	public long getTotal_abandon() {
		return total_abandon;
	}

	
}
