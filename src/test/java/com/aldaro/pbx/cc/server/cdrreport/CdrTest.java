package com.aldaro.pbx.cc.server.cdrreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldaro.pbx.TestSupport;
import com.aldaro.pbx.cc.server.jsonservice.JdbcHelperFactory;
import com.aldaro.pbx.cc.server.jsonservice.RequestProcessor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * CDR view, its export and the CDR reports, on five calls (A..E) sent through RequestProcessor.
 */
class CdrTest {
	static final String DB = "pbxtest_cdr";
	static final String FROM = "2026-01-05 00:00";
	static final String TO = "2026-01-07 00:00";

	@BeforeAll
	static void data() throws Exception {
		TestSupport.createDatabase(DB, "sql/cdr.sql");
		String cols = "INSERT INTO cdr (calldate, clid, src, dst, channel, dstchannel, duration, billsec, disposition, accountcode, uniqueid, userfield, did, trunk, recording) VALUES ";
		TestSupport.sql(DB,
				cols + "('2026-01-05 10:10:00', '\"A\" <101>', '101', '200', 'SIP/101-01', 'SIP/200-02', 70, 60, 'ANSWERED', 'acc1', 'A', 't1', '', '', 'rec-a')",
				cols + "('2026-01-05 10:59:30', '300', '300', '101', 'SIP/300-03', 'SIP/101-04', 65, 60, 'ANSWERED', 'acc2', 'B', 't1', '', '', 'rec-b.wav')",
				cols + "('2026-01-05 11:20:00', '102', '102', '200', 'SIP/102-05', 'SIP/200-06', 15, 0, 'NO ANSWER', 'acc1', 'C', 't2', '', '', NULL)",
				cols + "('2026-01-06 09:00:00', '102', '102', '0612345678', 'SIP/102-07', 'SIP/out1-08', 130, 120, 'ANSWERED', 'acc1', 'D', 't2', '', 'out1', NULL)",
				cols + "('2026-01-12 09:00:00', '200', '200', '101', 'SIP/200-09', 'SIP/101-10', 40, 30, 'ANSWERED', 'acc1', 'E', 't1', '5551000', '', NULL)");
		Path monitor = Files.createDirectories(TestSupport.ROOT.resolve("spool").resolve("monitor"));
		Files.writeString(monitor.resolve("rec-a.wav"), "");
		Files.writeString(monitor.resolve("rec-b.wav"), "");
	}

	/** Criteria as the client sends them: JSON objects joined by NUL, from name/value pairs. */
	static String criteria(String... nameValues) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < nameValues.length; i += 2) {
			list.add("{\"fieldName\":\"" + nameValues[i] + "\",\"operator\":\"equals\",\"value\":\"" + nameValues[i + 1] + "\"}");
		}
		return String.join("\u0000", list);
	}

	static Map<String, Object> request(String object, String phone, String criteria) {
		Map<String, Object> map = TestSupport.request(object, "grid", "fetch");
		map.put("cdr_effective_user_phone", phone);
		map.put("criteria", criteria);
		return map;
	}

	static String ids(JsonObject response) {
		StringBuilder result = new StringBuilder();
		for (JsonElement row : response.getAsJsonArray("data")) {
			result.append(row.getAsJsonObject().get("uniqueid").getAsString());
		}
		return result.toString();
	}

	@Test
	void viewFiltersPagesByTenantAndGivesPlayUrls() {
		Map<String, Object> map = request("ccViewCdr", "all", criteria("calldateFrom", FROM, "calldateTo", TO, "disposition", "ANSWERED"));
		map.put("tl_page", "1");
		map.put("tl_pageSize", "2");
		JsonObject response = TestSupport.response(map);
		assertEquals(3, response.get("totalRows").getAsInt());
		assertEquals("DB", ids(response));
		JsonObject d = response.getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("2026-01-06 09:00:00", d.get("calldate").getAsString());
		assertEquals(120, d.get("billsec").getAsInt());
		assertFalse(d.has("playUrl"));

		map.put("tl_page", "2");
		response = TestSupport.response(map);
		assertEquals("A", ids(response));
		String monitor = "../get_file.cgi?path=" + TestSupport.ROOT.resolve("spool") + "/monitor/";
		assertEquals(monitor + "rec-a.wav", response.getAsJsonArray("data").get(0).getAsJsonObject().get("playUrl").getAsString());

		// tenant: multi with the current tenant; the recording named with its extension keeps one
		map = request("ccViewCdr", "all", criteria("calldateFrom", FROM, "calldateTo", TO));
		map.put("multi", "1");
		map.put("current_tenant_name", "t1");
		response = TestSupport.response(map);
		assertEquals("BA", ids(response));
		assertEquals(monitor + "rec-b.wav", response.getAsJsonArray("data").get(0).getAsJsonObject().get("playUrl").getAsString());
	}

	@Test
	void userPhoneFilterKeepsTheWholeExtension() {
		assertEquals("EBA", ids(TestSupport.response(request("ccViewCdr", "101", ""))));
		assertEquals("DC", ids(TestSupport.response(request("ccViewCdr", "SIP/102", ""))));
	}

	@Test
	void exportWritesTheRowsToAFileWithMysql() throws Exception {
		String crit = criteria("calldateFrom", FROM, "calldateTo", TO, "source_extension", "102");
		Map<String, Object> exp = request("ccViewCdr", "all", crit);
		exp.put("exp", "csv");
		Map<String, Object> expMysql = request("ccViewCdrExp", "all", crit);
		expMysql.put("objecttype", "expMysql");
		expMysql.put("exportType", "csv");
		Map<String, Object> export = new HashMap<String, Object>(expMysql);
		export.put("object", "ccViewCdr");
		export.put("criteria", crit.replace("\u0000", ", "));  // the export path splits on "}, {"
		List<String> answers = new ArrayList<String>();
		answers.add(TestSupport.process(exp));
		answers.add(TestSupport.process(expMysql));
		answers.add(new String((byte[]) RequestProcessor.getInstance().processExportRequest(export), StandardCharsets.UTF_8));
		for (String answer : answers) {
			List<String> lines = Files.readAllLines(file(answer));
			Files.delete(file(answer));
			assertEquals(2, lines.size());
			assertTrue(lines.get(0).contains("\"0612345678\"") && lines.get(0).contains("\"D\""), lines.get(0));
			assertTrue(lines.get(1).contains("\"NO ANSWER\"") && lines.get(1).contains("\"C\""), lines.get(1));
		}
		// each export gives its connection back: the 16th would wait for ever on a pool of 15
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			for (int i = 0; i < 16; i++) {
				Files.delete(file(TestSupport.process(exp)));
			}
		});
	}

	static Path file(String answer) {
		JsonObject response = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("response");
		assertEquals(0, response.get("status").getAsInt(), answer);
		return Path.of(response.getAsJsonArray("data").get(0).getAsJsonObject().get("fileName").getAsString());
	}

	/** Answers the component's rows as "step calls minutes" lines. */
	static String grid(JsonObject component) {
		StringBuilder result = new StringBuilder();
		for (JsonElement e : component.getAsJsonObject("grid").getAsJsonObject("response").getAsJsonArray("data")) {
			JsonObject row = e.getAsJsonObject();
			if (row.get("calls_by").getAsInt() > 0) {
				result.append(row.get("step").getAsString()).append(' ').append(row.get("calls_by").getAsInt())
						.append(' ').append(row.get("calls_duration_by").getAsString()).append(';');
			}
		}
		return result.toString();
	}

	@Test
	void completeReportCountsCallsAndMinutesByHourDayWeekMonth() {
		Map<String, Object> map = request("ccCdrReportRun", "all", criteria("calldateFrom", FROM, "calldateTo", TO));
		map.put("report", "-1");
		JsonArray data = TestSupport.response(map).getAsJsonArray("data");
		assertEquals(4, data.size());
		JsonObject byHour = data.get(0).getAsJsonObject();
		assertEquals("cdr_byh", byHour.get("component_name").getAsString());
		assertEquals(48, byHour.getAsJsonObject("grid").getAsJsonObject("response").get("totalRows").getAsInt());
		// B (10:59:30, 60 s) is split over two hours; C has no billed seconds
		assertEquals("2026-01-05 10 2 1.50;2026-01-05 11 2 0.50;2026-01-06 09 1 2.00;", grid(byHour));
		assertEquals("2026-01-05 3 2.00;2026-01-06 1 2.00;", grid(data.get(1).getAsJsonObject()));
		assertEquals("2026-01-05 4 4.00;", grid(data.get(2).getAsJsonObject()));
		assertEquals("2026/01 4 4.00;", grid(data.get(3).getAsJsonObject()));

		// a caller id as the cdr holds it, quotes and all, comes back in the header as sent;
		// minutes stay JSON numbers where the server's locale writes a decimal comma
		map.put("criteria", criteria("calldateFrom", FROM, "calldateTo", TO, "callerid", "\\\"A\\\" <101>"));
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			JsonObject byDay = TestSupport.response(map).getAsJsonArray("data").get(1).getAsJsonObject();
			assertEquals("\"A\" <101>", byDay.get("callerid").getAsString());
			assertEquals("2026-01-05 1 1.00;", grid(byDay));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void storedReportRunsItsComponentsForTheManagedUser() {
		Map<String, Object> add = TestSupport.request("ccCdrReportManagement", "form", "add");
		add.put("usr", "cdr_101");
		add.put("name", "Daily");
		add.put("components", "2,4");
		String id = TestSupport.response(add).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
		Map<String, String[]> settings = new HashMap<String, String[]>();
		TestSupport.settings().forEach((k, v) -> settings.put(k, new String[] {(String) v}));
		JdbcHelperFactory.getManagementJdbcHelper(settings).execute("INSERT INTO user_extensions (name, phones) VALUES ('cdr_101', 'SIP/101')");

		Map<String, Object> map = request("ccCdrReportRun", "all", criteria("calldateFrom", FROM, "calldateTo", TO));
		map.put("report", id);
		map.put("managed_usr", "cdr_101");
		map.put("current_tenant_name", "cdr");
		JsonArray data = TestSupport.response(map).getAsJsonArray("data");
		assertEquals(2, data.size());
		JsonObject byDay = data.get(0).getAsJsonObject();
		assertEquals(id + " Daily cdr_byd", byDay.get("report_id").getAsString() + " " + byDay.get("report_name").getAsString() + " " + byDay.get("component_name").getAsString());
		assertEquals("2026-01-05 2 2.00;", grid(byDay)); // A and B: 101 made or took them
		assertEquals("2026/01 2 2.00;", grid(data.get(1).getAsJsonObject()));

		// a managed user with no phones in user_extensions: the extension in the name filters alone
		map.put("managed_usr", "cdr_102");
		data = TestSupport.response(map).getAsJsonArray("data");
		assertEquals("2026-01-05 1 0.00;2026-01-06 1 2.00;", grid(data.get(0).getAsJsonObject()));
	}
}
