/*
 * Turns a report posted as JSON into CSV bytes. Gson parses the first value of the "reportAsJson"
 * request parameter into the nested Report4Export, Grid and Column holders. One header line is
 * built from the column titles, then one line for each grid row from that row's values. A field
 * that contains a comma is wrapped in double quotes, with any quotes inside it doubled.
 */
package com.aldaro.pbx.cc.server.report;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportCsvCreator {


	/*
	 * Metodo para convertir Reportes en formato csv
	 */

	public static byte[] createCsv(Map params, Gson gson) {

		// Expects params to map "reportAsJson" to a String array with at least one element;
		// otherwise the cast or the index throws.
		String rawRequestJson = ((String[]) params.get("reportAsJson"))[0];

		Report4Export report = gson.fromJson(rawRequestJson, Report4Export.class);

		String data = "";
		
		if (report != null && report.grid != null) {
			List<LinkedHashMap<String, String>> rows = report.grid.data;

			String data_aux = null;

			if (report.columns != null && report.columns.size() > 0) {
				int ccol = 0;
				for (Column column : report.columns) {
					data_aux = column.headerTitle;
					// Only a comma triggers quoting, and only then are quotes doubled; for
					// example, a title Calls, total is written as "Calls, total".
					if (data_aux.indexOf(",") != -1) {
						data_aux = data_aux.replaceAll("\"", "\"\"");
						data_aux = "\"" + data_aux + "\"";
					}
					data += (ccol > 0 ? "," : "") + data_aux;
					ccol++;
				}
			}
			// The line break is added even when there are no columns, so a grid without columns
			// still starts with an empty header line.
			data += "\n";

			if (rows != null && rows.size() > 0) {
				for (LinkedHashMap<String, String> row : rows) {
					int j = 0;
					// Cells follow the insertion order of each row's own keys, not the column
					// list, so values line up under the headers only if every row's keys were
					// inserted in header order.
					for (String key : row.keySet()) {
						data_aux = row.get(key) == null ? "" : row.get(key);
						if (data_aux.indexOf(",") != -1) {
							data_aux = data_aux.replaceAll("\"", "\"\"");
							data_aux = "\"" + data_aux + "\"";
						}
						data += (j > 0 ? "," : "") + data_aux;
						j++;
					}
					data += "\n";
				}
			}
		}

		// Encoded with the platform default charset; a null report or grid yields an empty array.
		return data.getBytes();
	}
		
	class Report4Export {
		String reportComponentTitle;
		String queues;
		String agents;
		String start;
		String end;
		String period;
		List<Column> columns;
		Grid grid;
	}

	class Grid {
		String status;
		String startRow;
		String endRow;
		String totalRows;
		List<LinkedHashMap<String, String>> data;
	}

	class Column {
		String headerTitle;
		String titleAlign;
		String cellAlign;
		int width;
	}	
}
