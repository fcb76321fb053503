/*
 * Renders a list of call-transfer rows as JSON, one entry per agent and transfer target with a
 * call count. process only stores the list, and toJsonResponse formats it without totals or
 * percentages.
 */
package com.aldaro.pbx.cc.server.report.components;

import java.util.List;

public class AnsweredCallsTransfers implements ReportComponent<AnsweredCallsTransfersBean> {

	private List<AnsweredCallsTransfersBean> list;

	@Override
	public void process(List<AnsweredCallsTransfersBean> list) {
		this.list = list;
	}

	@Override
	public String toJsonResponse() {
		
		StringBuilder result = new StringBuilder();
		
        result.append("{\"response\":{");
 
    	result.append("\"status\":0,\"startRow\":0,\"endRow\":"+(list.size()-1)+",\"totalRows\":"+list.size());
        result.append(",\"data\":[");
        int i = 0;
		// No placeholder row is written, so no rows give an empty data array.
		if (list != null && list.size() > 0) {
			for (AnsweredCallsTransfersBean r : list) {

				if (i > 0) {
					result.append(",");
				}

				result.append("{");
				result.append("  \"agent\":\"" + jsonEscape(r.getAgent()) + "\"");
				// The target is written as data1 and data2 joined by "@", each escaped on its own;
				// a null part shows as the text null.
				result.append(", \"to\":\"" + jsonEscape(r.getData1()) + "@" + jsonEscape(r.getData2()) + "\"");
				result.append(", \"calls\":" + r.getCalls());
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
