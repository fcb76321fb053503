package com.aldaro.pbx.cc.server.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldaro.pbx.TestSupport;
import com.aldaro.pbx.cc.server.jsonservice.RequestProcessor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Queue-log reports sent through the RequestProcessor, on one fixture of queue_log rows whose figures are
 * worked out by hand below. Times are local ("yyyy-MM-dd HH:mm" in the JVM zone), as the report reads them.
 */
class QueueReportTest {
	private static final String QL = "pbxtest_queuelog";
	private static final String BACKEND = "pbxtest_qlbackend";
	private static final long NOW = System.currentTimeMillis() / 1000;
	private static final List<String> rows = new ArrayList<String>();

	/** Seconds since the epoch of a local "yyyy-MM-dd HH:mm". */
	private static long at(String local) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(local).getTime() / 1000;
	}

	private static void row(long unix, String callid, String queue, String agent, String event, String... data) {
		String[] d = {"", "", "", "", ""};
		System.arraycopy(data, 0, d, 0, data.length);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(unix * 1000));
		rows.add("INSERT INTO queue_log (`group`, time_unix, `time`, callid, queuename, agent, event, data1, data2, data3, data4, data5, server)"
				+ " VALUES ('p1', " + unix + ", '" + time + "', '" + callid + "', '" + queue + "', '" + agent + "', '" + event + "', '"
				+ String.join("', '", d) + "', 1)");
	}

	@BeforeAll
	static void fixture() throws Exception {
		TestSupport.createDatabase(QL, "sql/queuelog.sql");
		// Monday 2026-01-05: two answered calls in q1, one transferred in q2, one abandoned, one timed out
		row(at("2026-01-05 09:10"), "c1", "q1", "101", "CONNECT", "10");
		row(at("2026-01-05 09:15"), "c1", "q1", "101", "COMPLETECALLER", "10", "120", "1");
		row(at("2026-01-05 09:20"), "c2", "q1", "102", "CONNECT", "40");
		row(at("2026-01-05 09:25"), "c2", "q1", "102", "COMPLETEAGENT", "40", "300", "2");
		row(at("2026-01-05 10:05"), "c3", "q2", "101", "CONNECT", "100");
		row(at("2026-01-05 10:10"), "c3", "q2", "101", "TRANSFER", "200", "from-internal", "100", "60");
		row(at("2026-01-05 10:30"), "c4", "q1", "NONE", "ABANDON", "3", "1", "25");
		row(at("2026-01-05 11:00"), "c5", "q2", "NONE", "EXITWITHTIMEOUT", "2", "1", "60");
		// Tuesday 2026-01-06: a login, one answered call, a logoff
		row(at("2026-01-06 08:00"), "", "q1", "101", "AGENTLOGIN", "SIP/101");
		row(at("2026-01-06 08:30"), "c6", "q1", "101", "CONNECT", "20");
		row(at("2026-01-06 08:35"), "c6", "q1", "101", "COMPLETECALLER", "20", "60", "1");
		row(at("2026-01-06 17:00"), "", "q1", "101", "AGENTLOGOFF", "SIP/101", "32400");
		// outside the report's period
		row(at("2026-01-02 10:00"), "c8", "q1", "NONE", "ABANDON", "1", "1", "30");
		row(at("2026-01-10 12:00"), "c7", "q1", "101", "COMPLETEAGENT", "5", "90", "1");
		// live state: 101 in q1 since an hour, paused (again) 10 minutes ago; 101 in q2 since 30 minutes; 102 left q1
		row(NOW - 3600, "", "q1", "101", "TL_ADDMEMBER");
		row(NOW - 1800, "", "q2", "101", "TL_ADDMEMBER");
		row(NOW - 900, "", "q1", "101", "PAUSE");
		row(NOW - 800, "", "q1", "101", "UNPAUSE");
		row(NOW - 600, "", "q1", "101", "PAUSE");
		row(NOW - 600, "", "q1", "101", "TL_PAUSE");
		row(NOW - 7200, "", "q1", "102", "TL_ADDMEMBER");
		row(NOW - 300, "", "q1", "102", "TL_REMOVEMEMBER");
		rows.add("INSERT INTO cdr (uniqueid, clid) VALUES ('c6', '\"Bob\" <5556>'), ('c7', '\"Eve\" <5557>')");
		TestSupport.sql(QL, rows.toArray(new String[0]));
		// the backend's agents, for the names of the complete report's per-agent component
		TestSupport.sql(QL, "DROP DATABASE IF EXISTS " + BACKEND, "CREATE DATABASE " + BACKEND,
				"CREATE TABLE " + BACKEND + ".agents (id int PRIMARY KEY, name varchar(80), first_name varchar(80), last_name varchar(80), tenantid int)",
				"INSERT INTO " + BACKEND + ".agents VALUES (1, '101', 'Ann', 'Lee', 1), (2, '102', 'Bob', 'Ray', 1), (3, '101', 'Other', 'Tenant', 2)",
				"GRANT SELECT ON " + BACKEND + ".* TO 'pbxtest'@'localhost'", "GRANT SELECT ON " + BACKEND + ".* TO 'pbxtest'@'%'");
	}

	private static String criteria(String... fieldValues) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < fieldValues.length; i += 2) {
			items.add("{\"fieldName\":\"" + fieldValues[i] + "\",\"operator\":\"equals\",\"value\":\"" + fieldValues[i + 1] + "\"}");
		}
		return String.join("\u0000", items);
	}

	private static Map<String, Object> run(String report, String criteria, String... fields) {
		Map<String, Object> map = TestSupport.request("ccReportRun", "grid", "fetch");
		map.put("backend_dbname", BACKEND);
		map.put("current_tenant_id", "1");
		map.put("report", report);
		map.put("criteria", criteria);
		return withFields(map, fields);
	}

	/** The components of a report's answer by name. */
	private static Map<String, JsonObject> components(Map<String, Object> request) {
		JsonObject response = TestSupport.response(request);
		assertEquals(0, response.get("status").getAsInt(), response.toString());
		Map<String, JsonObject> result = new HashMap<String, JsonObject>();
		for (JsonElement e : response.getAsJsonArray("data")) {
			result.put(e.getAsJsonObject().get("component_name").getAsString(), e.getAsJsonObject());
		}
		return result;
	}

	private static JsonArray data(JsonObject component) {
		return component.getAsJsonObject("grid").getAsJsonObject("response").getAsJsonArray("data");
	}

	/** The grid's rows, each as "value|value|...". */
	private static List<String> lines(JsonObject component) {
		List<String> result = new ArrayList<String>();
		for (JsonElement e : data(component)) {
			List<String> values = new ArrayList<String>();
			e.getAsJsonObject().entrySet().forEach(v -> values.add(v.getValue().getAsString()));
			result.add(String.join("|", values));
		}
		return result;
	}

	private static final String PERIOD = criteria("calldateFrom", "2026-01-05 00:00", "calldateTo", "2026-01-06 23:59", "rep_interval", "2");

	@Test
	void completeReportAnswersTheFiguresOfEveryComponent() {
		Map<String, JsonObject> report = components(run("-1", PERIOD));
		assertEquals(10, report.size());
		JsonObject calls = report.get("calls");
		assertEquals("-1|Complete||2026-01-05 00:00|2026-01-06 23:59|2", calls.get("report_id").getAsString() + "|" + calls.get("report_name").getAsString()
				+ "|" + calls.get("queues").getAsString() + "|" + calls.get("start").getAsString() + "|" + calls.get("end").getAsString() + "|" + calls.get("period").getAsString());
		// label|value|label2|value2 of the rows that carry figures
		List<String> c = lines(calls);
		assertEquals("cc_rep_comp_total_calls|5", c.get(0).substring(0, c.get(0).indexOf("|||")));
		assertEquals("cc_rep_comp_total_firstcall|2026-01-05 09:15:00|cc_rep_comp_total_lastcall|2026-01-06 08:35:00|false", c.get(1));
		assertEquals("cc_rep_comp_ans_number|3|cc_rep_comp_aband_col_calls|2|false", c.get(4));
		assertEquals("cc_rep_comp_ans_col_trans|1|cc_rep_comp_aband_col_wait||false", c.get(5));
		assertEquals("cc_rep_comp_ans_col_dur||cc_rep_comp_aband_col_avg_wait|25.00|false", c.get(6));
		assertEquals("cc_rep_comp_ans_col_avgdur|160.00|cc_rep_comp_aband_col_min_wait|25|false", c.get(7));
		assertEquals("cc_rep_comp_ans_col_min_dur|60|cc_rep_comp_aband_col_max_wait|25|false", c.get(8));
		assertEquals("cc_rep_comp_ans_col_max_dur|300|cc_rep_comp_aband_col_total_wait|0.42|false", c.get(9));
		assertEquals("cc_rep_comp_ans_col_time|8.00|cc_rep_comp_aband_col_qpos||false", c.get(10));
		assertEquals("cc_rep_comp_ans_col_avghold|23.33|cc_rep_comp_aband_col_min_qpos|3|false", c.get(12));
		assertEquals("cc_rep_comp_ans_col_min_hold|10|cc_rep_comp_aband_col_max_qpos|3|false", c.get(13));
		assertEquals("cc_rep_comp_ans_col_max_hold|40|cc_rep_comp_aband_col_sqp||false", c.get(14));
		assertEquals("cc_rep_comp_ans_col_total_hold|1.17|cc_rep_comp_aband_col_avg_sqp|1.00|false", c.get(15));
		assertEquals("cc_rep_comp_ans_col_avg_sqp|1.33|cc_rep_comp_aband_col_max_sqp|1|false", c.get(17));
		assertEquals("cc_rep_comp_ans_col_max_sqp|2|cc_rep_comp_aband_discon_abandon|1|false", c.get(19));
		assertEquals("cc_rep_comp_answered_discon||cc_rep_comp_aband_discon_timeout|1|false", c.get(20));
		assertEquals("cc_rep_comp_ans_discon_bycaller|2|||false", c.get(21));
		assertEquals("cc_rep_comp_ans_discon_byagent|1|||false", c.get(22));
		// agent|calls|%calls|minutes|%time|avg time|hold|avg hold, named from the backend's agents of tenant 1
		assertEquals(List.of("101/Ann Lee|2|66.67|3|37.50|90|30|15", "102/Bob Ray|1|33.33|5|62.50|300|40|40"), lines(report.get("ans_bya")));
		// CONNECT wait times 10, 40, 100, 20: cumulative count, delta, percent per service-level point
		assertEquals(List.of("15|1|1|25.00", "30|2|1|50.00", "45|3|1|75.00", "60|3|0|75.00", "75|3|0|75.00", "90|3|0|75.00", ">|4|1|100.00"),
				lines(report.get("ans_sl")));
		assertEquals(List.of("q1|3|100.00|1|50.00"), lines(report.get("byq")));
		assertEquals(List.of("101|200@from-internal|1"), lines(report.get("ans_trans")));
		// date|total|answered|%|unanswered|%|avg duration|avg hold|logins|logoffs
		assertEquals(List.of("2026-01-05|4|2|50.00|2|50.00|210.00|25.00|0|0", "2026-01-06|1|1|100.00|0|0.00|60.00|20.00|1|1"), lines(report.get("dstr_day")));
		List<String> hours = lines(report.get("dstr_h")); // half hours (rep_interval 2)
		assertEquals(48, hours.size());
		assertEquals("08|0|0|0.00|0|0.00|0.00|0.00|1|0", hours.get(16));
		assertEquals("08:30|1|1|100.00|0|0.00|60.00|20.00|0|0", hours.get(17));
		assertEquals("09|2|2|100.00|0|0.00|210.00|25.00|0|0", hours.get(18));
		assertEquals("10:30|1|0|0.00|1|100.00|0.00|0.00|0|0", hours.get(21));
		assertEquals("11|1|0|0.00|1|100.00|0.00|0.00|0|0", hours.get(22));
		assertEquals("17|0|0|0.00|0|0.00|0.00|0.00|0|1", hours.get(34));
		List<String> dow = lines(report.get("dstr_dow"));
		assertEquals("Monday|4|2|50.00|2|50.00|210.00|25.00|0|0", dow.get(1));
		assertEquals("Tuesday|1|1|100.00|0|0.00|60.00|20.00|1|1", dow.get(2));
		assertEquals(List.of("2026-01-04|5|3|60.00|2|40.00|160.00|23.33|1|1"), lines(report.get("dstr_woy"))); // week from Sunday (en)
		assertEquals(List.of("2026/01|5|3|60.00|2|40.00|160.00|23.33|1|1"), lines(report.get("dstr_month")));

		// only the named components, only the named queue: q2 had a transfer and a timeout
		report = components(run("-1", PERIOD + "\u0000" + criteria("queues", "q2"), "componentnames", "calls,ans_trans"));
		assertEquals(List.of("ans_trans", "calls"), new ArrayList<String>(new TreeSet<String>(report.keySet())));
		assertEquals("q2", report.get("calls").get("queues").getAsString());
		c = lines(report.get("calls"));
		assertEquals("cc_rep_comp_ans_number|0|cc_rep_comp_aband_col_calls|1|false", c.get(4));
		assertEquals("cc_rep_comp_ans_col_trans|1|cc_rep_comp_aband_col_wait||false", c.get(5));
		assertEquals("cc_rep_comp_answered_discon||cc_rep_comp_aband_discon_timeout|1|false", c.get(20));

		// a period whose last day, week and month start after the hour, weekday and day it starts at; a week across the new year
		report = components(run("-1", criteria("calldateFrom", "2025-12-31 12:00", "calldateTo", "2026-01-06 08:59"), "componentnames", "dstr_day,dstr_woy,dstr_month"));
		List<String> days = lines(report.get("dstr_day"));
		assertEquals(7, days.size());
		assertEquals("2026-01-02|1|0|0.00|1|100.00|0.00|0.00|0|0", days.get(2));
		assertEquals("2026-01-06|1|1|100.00|0|0.00|60.00|20.00|1|0", days.get(6));
		assertEquals(List.of("2025-12-28|1|0|0.00|1|100.00|0.00|0.00|0|0", "2026-01-04|5|3|60.00|2|40.00|160.00|23.33|1|0"), lines(report.get("dstr_woy")));
		assertEquals(List.of("2025/12|0|0|0.00|0|0.00|0.00|0.00|0|0", "2026/01|6|3|50.00|3|50.00|160.00|23.33|1|0"), lines(report.get("dstr_month")));
	}

	@Test
	void reportFiguresKeepTheirDecimalPointUnderACommaLocale() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			Map<String, JsonObject> report = components(run("-1", PERIOD));
			assertEquals("101/Ann Lee|2|66.67|3|37.50|90|30|15", lines(report.get("ans_bya")).get(0));
			assertEquals("15|1|1|25.00", lines(report.get("ans_sl")).get(0));
			assertEquals(List.of("q1|3|100.00|1|50.00"), lines(report.get("byq")));
			assertEquals("2026-01-05|4|2|50.00|2|50.00|210.00|25.00|0|0", lines(report.get("dstr_day")).get(0));
			assertEquals("09|2|2|100.00|0|0.00|210.00|25.00|0|0", lines(report.get("dstr_h")).get(18));
			assertEquals("Montag|4|2|50.00|2|50.00|210.00|25.00|0|0", lines(report.get("dstr_dow")).get(1));
			assertEquals(List.of("2026-01-05|5|3|60.00|2|40.00|160.00|23.33|1|1"), lines(report.get("dstr_woy"))); // week from Monday (de)
			assertEquals(List.of("2026/01|5|3|60.00|2|40.00|160.00|23.33|1|1"), lines(report.get("dstr_month")));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void storedReportSkipsAnUnknownComponentAndAnswersZeroMinimumsWithoutMatchingCalls() {
		// 99 is no component; q2 had only a transfer and a timeout: no completed and no abandoned call
		String id = addedId("ccReportManagement", "usr", "ql_ann", "name", "Unanswered", "desc", "d", "components", "2,99,9");
		JsonArray data = TestSupport.response(run(id, PERIOD + "\u0000" + criteria("queues", "q2"))).getAsJsonArray("data");
		assertEquals(2, data.size());
		List<String> answered = lines(data.get(0).getAsJsonObject());
		assertTrue(answered.contains("cc_rep_comp_ans_col_min_dur|0") && answered.contains("cc_rep_comp_ans_col_min_hold|0"), answered.toString());
		JsonObject unanswered = data.get(1).getAsJsonObject();
		List<String> u = lines(unanswered);
		assertTrue(u.contains("cc_rep_comp_aband_col_calls|1") && u.contains("cc_rep_comp_aband_col_min_wait|0") && u.contains("cc_rep_comp_aband_col_min_qpos|0"), u.toString());
		assertEquals(u.size(), unanswered.getAsJsonObject("grid").getAsJsonObject("response").get("totalRows").getAsInt());
	}

	@Test
	void storedReportRunsItsComponentsOnTheQueuesOfItsQueueGroups() {
		String id = addedId("ccReportManagement", "usr", "ql_ann", "name", "Agents", "desc", "d", "components", "3,8");
		String group = addedId("ccQueueGroupManagement", "current_tenant_id", "1", "name", "Q1", "desc", "", "queues", "q1");

		Map<String, JsonObject> report = components(run(id, PERIOD + "\u0000" + criteria("queueGroups", group)));
		assertEquals(2, report.size());
		JsonObject bya = report.get("ans_bya");
		assertEquals(id + "|Agents|q1", bya.get("report_id").getAsString() + "|" + bya.get("report_name").getAsString() + "|" + bya.get("queues").getAsString());
		// a stored report names agents as the queue log does
		assertEquals(List.of("101|2|66.67|3|37.50|90|30|15", "102|1|33.33|5|62.50|300|40|40"), lines(bya));
		assertEquals(List.of(), lines(report.get("ans_trans"))); // the transfer was in q2
	}

	private static String addedId(String object, String... fields) {
		JsonObject added = TestSupport.response(withFields(TestSupport.request(object, "form", "add"), fields));
		return added.getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
	}

	private static Map<String, Object> withFields(Map<String, Object> map, String... fields) {
		for (int i = 0; i < fields.length; i += 2) {
			map.put(fields[i], fields[i + 1]);
		}
		return map;
	}

	/** Seconds elapsed since a row's time: its age when written plus the time the tests have run since. */
	private static void assertAbout(long expected, long actual) {
		assertTrue(actual >= expected && actual <= expected + System.currentTimeMillis() / 1000 - NOW, expected + " ~ " + actual);
	}

	@Test
	void agentLiveStateAnswersLastStatesCallsSessionAndPauseTimes() {
		// id,queue,agent,seconds since,state per agent and queue
		String states = TestSupport.process(withFields(TestSupport.request("qlQueueAgentLastState", "grid", "fetch"), "queues", "q1,q2", "agents", "101,102"));
		Map<String, String> byMember = new HashMap<String, String>();
		for (String s : states.split("\\|")) {
			String[] f = s.split(",");
			byMember.put(f[1] + "/" + f[2], f[4]);
			assertAbout(Map.of("q1/101", 600, "q2/101", 1800, "q1/102", 300).get(f[1] + "/" + f[2]), Long.parseLong(f[3]));
		}
		assertEquals(Map.of("q1/101", "paused", "q2/101", "online", "q1/102", "offline"), byMember);

		JsonArray calls = TestSupport.response(withFields(TestSupport.request("ccQMAgentLastCalls", "grid", "fetch"), "agent", "101", "number", "2")).getAsJsonArray("data");
		assertEquals(2, calls.size());
		JsonObject last = calls.get(0).getAsJsonObject();
		assertEquals("q1|\"Eve\" <5557>|2026-01-10 12:00:00|01:30|COMPLETEAGENT", last.get("queue_id").getAsString() + "|" + last.get("caller_id").getAsString() + "|"
				+ last.get("call_date").getAsString() + "|" + last.get("call_time").getAsString() + "|" + last.get("event").getAsString());
		assertEquals("\"Bob\" <5556>|01:00", calls.get(1).getAsJsonObject().get("caller_id").getAsString() + "|" + calls.get(1).getAsJsonObject().get("call_time").getAsString());

		// seconds since the agent joined each queue he is still in
		JsonArray session = TestSupport.response(withFields(TestSupport.request("ccQMAgentCurrentSessionTime", "grid", "fetch"), "agent", "101", "selectedQueues", "q1,q2")).getAsJsonArray("data");
		assertEquals("q1", session.get(0).getAsJsonObject().get("queue_id").getAsString());
		assertAbout(3600, session.get(0).getAsJsonObject().get("time_unix").getAsLong());
		assertEquals("q2", session.get(1).getAsJsonObject().get("queue_id").getAsString());
		assertAbout(1800, session.get(1).getAsJsonObject().get("time_unix").getAsLong());
		assertEquals(0, TestSupport.response(withFields(TestSupport.request("ccQMAgentCurrentSessionTime", "grid", "fetch"), "agent", "102", "selectedQueues", "q1")).get("totalRows").getAsInt());

		// seconds since the last pause, only where the agent is paused
		JsonArray pause = TestSupport.response(withFields(TestSupport.request("ccQMAgentPauseTime", "grid", "fetch"), "agent", "101", "selectedQueues", "q1,q2")).getAsJsonArray("data");
		assertEquals(1, pause.size());
		assertEquals("q1", pause.get(0).getAsJsonObject().get("queue_id").getAsString());
		assertAbout(600, pause.get(0).getAsJsonObject().get("time_unix").getAsLong());
	}

	@Test
	void componentExportsAsCsvAndPdf() throws Exception {
		Map<String, JsonObject> report = components(run("-1", criteria("calldateFrom", "2026-01-05 00:00", "calldateTo", "2026-01-06 23:59", "rep_interval", "4"),
				"componentnames", "ans_bya,dstr_h"));
		String columns = "[{\"headerTitle\":\"Agent\",\"titleAlign\":\"left\",\"cellAlign\":\"left\",\"width\":150}";
		for (String title : new String[] {"Calls", "% Calls", "Minutes", "% Time", "Avg time", "Hold, s", "Avg hold"}) {
			columns += ",{\"headerTitle\":\"" + title + "\",\"titleAlign\":\"center\",\"cellAlign\":\"right\",\"width\":60}";
		}
		String json = "{\"reportComponentTitle\":\"Answered calls by agent\",\"queues\":\"\",\"agents\":\"\",\"start\":\"2026-01-05 00:00\",\"end\":\"2026-01-06 23:59\",\"period\":\"2\""
				+ ",\"columns\":" + columns + "],\"grid\":" + report.get("ans_bya").getAsJsonObject("grid").get("response") + "}";
		Map<String, Object> export = TestSupport.request("ccReportRun", "grid", "fetch");
		export.put("exportType", "csv");
		export.put("reportAsJson", json);
		assertEquals("Agent,Calls,% Calls,Minutes,% Time,Avg time,\"Hold, s\",Avg hold\n101/Ann Lee,2,66.67,3,37.50,90,30,15\n102/Bob Ray,1,33.33,5,62.50,300,40,40\n",
				new String((byte[]) RequestProcessor.getInstance().processExportRequest(export)));

		export.put("exportType", "pdf");
		String text;
		try (PDDocument pdf = PDDocument.load((byte[]) RequestProcessor.getInstance().processExportRequest(export))) {
			text = new PDFTextStripper().getText(pdf);
		}
		assertTrue(text.startsWith("Answered calls by agent\nQueues: \nAgents: \nStart: 2026-01-05 00:00   End: 2026-01-06 23:59   Period: 2\n"), text);
		assertTrue(text.contains("101/Ann Lee 2 66.67 3 37.50 90 30 15\n102/Bob Ray 1 33.33 5 62.50 300 40 40"), text);

		// the quarter hours of a day run over a second page
		json = "{\"reportComponentTitle\":\"Distribution per hour\",\"columns\":[{\"headerTitle\":\"Hour\",\"width\":60},{\"headerTitle\":\"Total\",\"width\":60}]"
				+ ",\"grid\":" + report.get("dstr_h").getAsJsonObject("grid").get("response") + "}";
		export.put("reportAsJson", json);
		try (PDDocument pdf = PDDocument.load((byte[]) RequestProcessor.getInstance().processExportRequest(export))) {
			assertEquals(2, pdf.getNumberOfPages());
			text = new PDFTextStripper().getText(pdf);
		}
		assertTrue(text.contains("10:30 1\n") && text.contains("23:45 0"), text);

		// a cell left empty
		export.put("exportType", "csv");
		export.put("reportAsJson", "{\"columns\":[{\"headerTitle\":\"Agent\"},{\"headerTitle\":\"Calls\"}],\"grid\":{\"data\":[{\"agent\":\"101\",\"calls\":null}]}}");
		assertEquals("Agent,Calls\n101,\n", new String((byte[]) RequestProcessor.getInstance().processExportRequest(export)));
	}
}
