/*
 * Aggregates answered-call statistics from queue log rows into a fixed ten-row JSON response.
 * process counts COMPLETECALLER and COMPLETEAGENT rows as answered calls and tracks the total,
 * minimum, maximum and average of the duration in data2 and the hold in data1. TRANSFER rows are
 * counted separately. toJsonResponse only reads these results, so process must run first.
 */
package com.aldaro.pbx.cc.server.report.components;

import com.aldaro.pbx.cc.server.report.queuelog.QueueLogRow;
import com.aldaro.pbx.server.manager.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class AnsweredCalls implements ReportComponent<QueueLogRow> {

	/**
	 * Counts only completed calls; transfers are counted in transferidas and never here.
	 */
	private long total_calls = 0;
	private long transferidas = 0;
	
	private long total_duration = 0;
	private long average_duration = 0;
	/**
	 * The minimum fields start at Long.MAX_VALUE so that the first value seen replaces them;
	 * process resets an untouched sentinel to 0.
	 */
	private long min_duration = Long.MAX_VALUE;
	private long max_duration = 0;
	
	private long total_hold = 0;
	private long average_hold = 0;
	private long min_hold = Long.MAX_VALUE;
	private long max_hold = 0;
	
	public void process(List<QueueLogRow> list) {
		
		if (list != null && list.size() > 0) {
			for(QueueLogRow r : list)
			{
				if (r.getEventName().equals("COMPLETECALLER") || r.getEventName().equals("COMPLETEAGENT"))
				{
					total_calls++;
					
					String duration = r.getData2();
					// The duration counts only when data2 is non-empty, but the call is still
					// counted in total_calls, so the average divides by all completed calls.
					if (duration != null && !duration.isEmpty()) {
						long lduration = Utils.parseLongIfNull(duration, 0);
						total_duration = total_duration + lduration;
						
						if (lduration < min_duration)
							min_duration = lduration;
						if (lduration > max_duration)
							max_duration = lduration;
					}

					// Unlike the duration, the hold has no emptiness check, so every completed
					// call feeds the total, minimum and maximum, using whatever parseLongIfNull
					// returns with a default of 0.
					long lhold = Utils.parseLongIfNull(r.getData1(), 0);
					total_hold += lhold;
					if (lhold < min_hold)
						min_hold = lhold;
					if (lhold > max_hold)
						max_hold = lhold;
					
				} else if (r.getEventName().equals("TRANSFER")) {
					transferidas++;
				}
			}
			if (total_calls > 0) {
				// Integer division truncates, so durations of 10 and 15 give an average of 12.
				average_duration = total_duration / total_calls;
				average_hold = total_hold / total_calls;
			}
		}
		// no completed call, or none with a duration
		if (min_duration == Long.MAX_VALUE)
			min_duration = 0;
		// min_hold keeps the sentinel only when there were no completed calls, because every
		// completed call updates it.
		if (min_hold == Long.MAX_VALUE)
			min_hold = 0;
	}

	public String	toJsonResponse() {
		
		StringBuilder result = new StringBuilder();
		
		NumberFormat numberFormat = NumberFormat.getInstance();
		if (numberFormat instanceof DecimalFormat) {
			((DecimalFormat) numberFormat).applyPattern("0.00");
		}
		
		// Values management into response
		result.append("{\"response\":{");
		
		// The row counts are hard-coded for the ten rows appended below and must change together
		// with them.
		result.append("\"status\":0,\"startRow\":0,\"endRow\":9,\"totalRows\":10");
		
		result.append(",\"data\":[");
		
		// Calls
		result.append("{");
		result.append("  \"answered_calls\":\"cc_rep_comp_ans_col\"");			
		result.append(",  \"count_value\":\"" + total_calls + "\"");
		result.append("}");
		// Calls transferidas
		result.append(",{");
		result.append("  \"answered_calls\":\"cc_rep_comp_ans_col_trans\"");
		result.append(", \"count_value\":\"" + transferidas + "\"");
		result.append("}");
		// Average call duration
		result.append(",{");
		result.append("  \"answered_calls\":\"cc_rep_comp_ans_col_avgdur\"");
		result.append(", \"count_value\":\"" + average_duration + "\"");
		result.append("}");
		// Minimum call duration
		result.append(",{");
		result.append("  \"answered_calls\":\"cc_rep_comp_ans_col_min_dur\"");
		result.append(", \"count_value\":\"" + min_duration + "\"");
		result.append("}");
		// Maximum call duration
		result.append(",{");
		result.append("  \"answered_calls\":\"cc_rep_comp_ans_col_max_dur\"");
		result.append(", \"count_value\":\"" + max_duration + "\"");
		result.append("}");
		// Total call time in minutes
		result.append(",{");
		result.append("  \"answered_calls\":\"cc_rep_comp_ans_col_time\"");
		// Seconds become minutes formatted with the pattern "0.00" in the default locale, so 90
		// seconds gives 1.50, or 1,50 where the locale uses a comma.
		result.append(", \"count_value\":\"" + numberFormat.format((double)total_duration / 60) + "\"");
		result.append("}");
		// Average Hold
		result.append(",{");
		result.append("  \"answered_calls\":\"cc_rep_comp_ans_col_avghold\"");
		result.append(", \"count_value\":\"" + average_hold + "\"");
		result.append("}");
		// Minimum Hold
		result.append(",{");
		result.append("  \"answered_calls\":\"cc_rep_comp_ans_col_min_hold\"");
		result.append(", \"count_value\":\"" + min_hold + "\"");
		result.append("}");
		// Maximum Hold
		result.append(",{");
		result.append("  \"answered_calls\":\"cc_rep_comp_ans_col_max_hold\"");
		result.append(", \"count_value\":\"" + max_hold + "\"");
		result.append("}");
		// Total Hold in minutes
		result.append(",{");
		result.append("  \"answered_calls\":\"cc_rep_comp_ans_col_total_hold\"");
		// The same seconds-to-minutes conversion as above, applied to the total hold.
		result.append(", \"count_value\":\"" + numberFormat.format((double)total_hold / 60) + "\"");
		result.append("}");

		result.append("]");

		result.append("}}");
		return result.toString();
	}
}
