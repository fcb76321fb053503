/*
 * Totals answered calls by disconnect cause and renders each cause's count and percentage share as
 * JSON. process stores the list and sums the calls. toJsonResponse then reads that sum for each
 * row's share. Two known cause codes become message keys on output.
 */
package com.aldaro.pbx.cc.server.report.components;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class AnsweredCallsDisconCause implements ReportComponent<AnsweredCallsDisconCauseBean> {

	/**
	 * Sum of calls over all rows seen by process, used as the percentage denominator.
	 */
	private long total_calls = 0;
	private List<AnsweredCallsDisconCauseBean> list;

	@Override
	public void process(List<AnsweredCallsDisconCauseBean> list) {
		this.list = list;
		if (list != null && list.size() > 0) {
			for (AnsweredCallsDisconCauseBean r : list) {
				total_calls += r.getCalls();
			}
		}
	}

	@Override
	public String toJsonResponse() {
		
		StringBuilder result = new StringBuilder();
		
		// Locale.US keeps a dot as decimal separator for the unquoted pcalls numbers.
		NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        if (numberFormat instanceof DecimalFormat) {
        	((DecimalFormat) numberFormat).applyPattern("0.00");
        }
        
        result.append("{\"response\":{");
		
        result.append("\"status\":0,\"startRow\":0,\"endRow\":"+(list.size()-1)+",\"totalRows\":"+list.size());
        result.append(",\"data\":[");
        int i = 0;
		// Unlike the agent and queue reports, no placeholder row is added, so no rows give an
		// empty data array.
		if (list != null && list.size() > 0) {
			for (AnsweredCallsDisconCauseBean r : list) {
				if (i > 0) {
					result.append(",");
				}
				
				// known causes are replaced by their message keys
				String cause = r.getCause();
				// Any other cause text passes through unchanged, apart from escaping.
				if (cause.equals("COMPLETECALLER")) {
					cause = "cc_rep_comp_ans_discon_bycaller";
				} else if (cause.equals("COMPLETEAGENT")) {
					cause = "cc_rep_comp_ans_discon_byagent";
				}

				result.append("{");
				result.append("  \"cause\":\"" + jsonEscape(cause) + "\"");
				result.append(", \"calls\":" + r.getCalls());
								
				Double percent = 0d;
				if (total_calls != 0) {
					// With 2 of 8 calls this gives 25.0, formatted as 25.00; a zero total leaves
					// 0.00.
					percent = (double) r.getCalls()/total_calls * 100;
				}
				String spercent = numberFormat.format(percent);
				result.append(", \"pcalls\":" + spercent);
				
				result.append("}");
				
				i++;
			}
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
