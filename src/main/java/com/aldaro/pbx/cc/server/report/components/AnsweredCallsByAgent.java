/*
 * Sums per-agent answered-call rows into report totals and renders them as a JSON response.
 * process keeps the list and adds each row's calls, talk time and hold time into instance fields.
 * toJsonResponse should run after process, because it divides each row by those sums to get
 * percentage shares. The sums are never reset, so calling process twice on one instance adds the
 * second list on top of the first.
 */
package com.aldaro.pbx.cc.server.report.components;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class AnsweredCallsByAgent implements ReportComponent<AnsweredCallsByAgentBean> {

	/**
	 * Running totals across every row seen by process, used as the denominators for pcalls and
	 * ptime.
	 */
	private long total_calls = 0;
	private long total_duration = 0;
	private long total_hold = 0;
	private List<AnsweredCallsByAgentBean> list;

	@Override
	public void process(List<AnsweredCallsByAgentBean> list) {
		this.list = list;
		if (list != null && list.size() > 0) {
			for (AnsweredCallsByAgentBean r : list) {
				total_calls += r.getCalls();
				total_duration += r.getCalltime();
				total_hold += r.getHoldtime();
			}
		}
	}

	@Override
	public String toJsonResponse() {
		
		StringBuilder result = new StringBuilder();
		
		// Locale.US keeps the decimal separator a dot, so the unquoted percentages stay valid JSON
		// numbers; the pattern "0.00" always gives two decimals.
		NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        if (numberFormat instanceof DecimalFormat) {
        	((DecimalFormat) numberFormat).applyPattern("0.00");
        }

        result.append("{\"response\":{");
 
    	result.append("\"status\":0,\"startRow\":0,\"endRow\":"+(list.size()-1)+",\"totalRows\":"+list.size());
        result.append(",\"data\":[");
        int i = 0;
		if (list != null && list.size() > 0) {
			for (AnsweredCallsByAgentBean r : list) {
				if (i > 0) {
					result.append(",");
				}

				long calls = r.getCalls();

				result.append("{");
				result.append("  \"agent\":\"" + jsonEscape(r.getAgent()) + "\"");
				result.append(", \"calls\":" + calls);
				
				Double percent = 0d;
				if (total_calls != 0) {
					// The cast to double avoids integer division: 3 of 12 calls gives 25.0,
					// formatted as 25.00.
					percent = (double) calls/total_calls * 100;
				}
				String spercent = numberFormat.format(percent);
				result.append(", \"pcalls\":" + spercent);
				
				// Integer division truncates, so 150 seconds becomes 2 minutes.
				result.append(", \"time\":" + r.getCalltime()/60); //sec -> min
				
				percent = 0d;
				if (total_duration != 0) {
					percent = ((double) r.getCalltime())/total_duration * 100;
				}
				spercent = numberFormat.format(percent);
				result.append(", \"ptime\":" + spercent);
				
				if (calls != 0) {
					// Average seconds per call, truncated: 125 seconds over 2 calls gives 62; zero
					// calls gives 0 rather than a division by zero.
					result.append(", \"avgtime\":" + r.getCalltime()/calls);
				} else {
					result.append(", \"avgtime\":0");
				}
				
				result.append(", \"hold\":" + r.getHoldtime());
				
				if (calls != 0) {
					result.append(", \"avghold\":" + r.getHoldtime()/calls);
				} else {
					result.append(", \"avghold\":0");
				}
				
				result.append("}");
				
				i++;
			}
		} else {

			// With no rows, one placeholder row of zeros is written, so the data array is never
			// empty.
			result.append("{");
			result.append("  \"agent\":\"\" ");
			result.append(", \"calls\":0");
			result.append(", \"pcalls\":0.00");
			result.append(", \"time\":0.00");
			result.append(", \"ptime\":0.00");
			result.append(", \"avgtime\":0");
			result.append(", \"hold\":0.00");
			result.append(", \"avghold\":0");
			result.append("}");
		}

        result.append("]");		
   		
   		result.append("}}");
   		
		return result.toString();
	}

	private static String jsonEscape(String s) {
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for (int k = 0; k < v.length(); k++) {
			char c = v.charAt(k);
			if (c == '"') {
				sb.append("\\\"");
			} else if (c == '\\') {
				sb.append("\\\\");
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\'' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
