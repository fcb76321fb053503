/*
 * Splits total_abandon into two JSON rows, one for ABANDON events and one for EXITWITHTIMEOUT
 * exits, each with its count and percentage. Unlike the sibling views, the values are written as
 * bare JSON numbers rather than strings.
 */
package com.aldaro.pbx.cc.server.report.components;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class AbandonedCallsDisconCause extends AbandonedCalls {

	public String	toJsonResponse() {
		
		StringBuilder result = new StringBuilder();
		
		// Locale.US keeps a dot as the decimal separator, so the unquoted percentages remain valid
		// JSON numbers.
		NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
		if (numberFormat instanceof DecimalFormat) {
			((DecimalFormat) numberFormat).applyPattern("0.00");
		}
		
		// Values management into response
		result.append("{\"response\":{");
		
		result.append("\"status\":0,\"startRow\":0,\"endRow\":1,\"totalRows\":2");
				
		result.append(",\"data\":[");
		
		// Abandoned
		result.append("{");
		result.append("  \"cause\":\"cc_rep_comp_aband_discon_abandon\"");
		result.append(", \"calls\":" + abandoned);
		// The zero guard leaves both percentages at 0.00 when there were no events. Otherwise, 3
		// abandons and 1 timeout give 75.00 here and 25.00 below.
		Double percent = new Double(0);
		if (total_abandon != 0)
			percent = (double)abandoned / total_abandon * 100;
		String spercent = numberFormat.format(percent);
		result.append(", \"pcalls\":" + spercent);
		result.append("}");
		// Exit with timeout
		result.append(",");
		result.append("{");
		result.append("  \"cause\":\"cc_rep_comp_aband_discon_timeout\"");
		result.append(", \"calls\":" + timeout);
		percent = new Double(0);
		if (total_abandon != 0)
			percent = (double)timeout / total_abandon * 100;
		spercent = numberFormat.format(percent);
		result.append(", \"pcalls\":" + spercent);
		result.append("}");
		
		result.append("]");

		result.append("}}");
				
		return result.toString();
	}

}
