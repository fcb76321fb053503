/*
 * Totals answered calls per queue and renders each queue's count and share of all calls as JSON.
 * process stores the list and sums the calls into total_calls. toJsonResponse must run afterwards
 * to use that sum. The getters expose the stored list and the total.
 */
package com.aldaro.pbx.cc.server.report.components;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class AnsweredCallsByQueue implements ReportComponent<AnsweredCallsByQueueBean> {

	private long total_calls = 0;
	private List<AnsweredCallsByQueueBean> list;

	@Override
	public void process(List<AnsweredCallsByQueueBean> list) {
		this.list = list;
		if (list != null && list.size() > 0) {
			for (AnsweredCallsByQueueBean r : list) {
				total_calls += r.getCalls();
			}
		}
	}

	@Override
	public String toJsonResponse() {
		
		StringBuilder result = new StringBuilder();
		
		// The default locale is used here, so the decimal separator can be a comma; these values
		// are written inside quotes, which keeps the JSON valid either way.
		NumberFormat numberFormat = NumberFormat.getInstance();
        if (numberFormat instanceof DecimalFormat) {
        	((DecimalFormat) numberFormat).applyPattern("0.00");
        }

        result.append("{\"response\":{");
 
    	result.append("\"status\":0,\"startRow\":0,\"endRow\":"+(list.size()-1)+",\"totalRows\":"+list.size());
        result.append(",\"data\":[");
        int i = 0;
		if (list != null && list.size() > 0) {
			for (AnsweredCallsByQueueBean r : list) {
				if (i > 0) {
					result.append(",");
				}

				result.append("{");
				result.append("  \"queue\":\"" + jsonEscape(r.getQueue()) + "\"");
				// Unlike the other reports, calls and pcalls are emitted as quoted strings.
				result.append(", \"calls\":\"" + r.getCalls() + "\"");
				// With 5 of 20 calls this gives "25.00"; a zero total gives "0.00" instead of
				// dividing by zero.
				result.append(", \"pcalls\":\"" + numberFormat.format(total_calls == 0 ? 0 : ((double) r.getCalls())*100/total_calls) + "\"");
				result.append("}");
				
				i++;
			}
		} else {

			// With no rows, one placeholder row of zeros is written.
			result.append("{");
			result.append("  \"queue\":\"\"");
			result.append(", \"calls\":\"0\"");
			result.append(", \"pcalls\":\"0.00\"");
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

	public long getTotal_calls() {
		return total_calls;
	}

	public List<AnsweredCallsByQueueBean> getList() {
		return list;
	}

}
