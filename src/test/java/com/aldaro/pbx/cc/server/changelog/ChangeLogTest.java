package com.aldaro.pbx.cc.server.changelog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aldaro.pbx.TestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The change log (ccChangeLog) on the backend database. */
class ChangeLogTest {
	static final String DB = "pbxtest_backend";

	@BeforeAll
	static void createBackend() throws Exception {
		TestSupport.createDatabase(DB, "sql/backend.sql");
	}

	@BeforeEach
	void fillLog() throws Exception {
		TestSupport.sql(DB, "DELETE FROM activity_log",
				"INSERT INTO activity_log VALUES"
						+ " (1, 1, 't1', 10, 'agent', 'alice', 'A', '2024-01-01 10:00:00', 'admin'),"
						+ " (2, 1, 't1', 11, 'team', 'Sales', 'C', '2024-01-02 10:00:00', 'admin'),"
						+ " (3, 1, 't1', 12, 'agent', 'bob', 'D', '2024-01-03 10:00:00', 'root'),"
						+ " (4, 2, 't2', 13, 'agent', 'carol', 'A', '2024-01-04 10:00:00', 'root')");
	}

	static JsonObject changeLog(String... fields) {
		Map<String, Object> request = TestSupport.request("ccChangeLog", "grid", "fetch");
		for (int i = 0; i < fields.length; i += 2) {
			request.put(fields[i], fields[i + 1]);
		}
		return TestSupport.response(request);
	}

	static String ids(JsonObject response) {
		List<String> ids = new ArrayList<String>();
		for (JsonElement row : response.getAsJsonArray("data")) {
			ids.add(row.getAsJsonObject().get("id").getAsString());
		}
		return String.join(",", ids);
	}

	@Test
	void listFiltersSortsAndPagesATenant() {
		String agents = "{\"fieldName\":\"objectType\",\"operator\":\"equals\",\"value\":\"agent\"}";
		JsonObject page1 = changeLog("criteria", agents, "tenantId", "1", "_sortBy", "-timestamp", "tl_page", "1", "tl_pageSize", "1");
		assertEquals(2, page1.get("totalRows").getAsInt());
		JsonObject row = page1.getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("3/t1/bob/change_log_delete_action/2024-01-03 10:00:00/root", row.get("id").getAsString() + "/" + row.get("tenantName").getAsString() + "/"
				+ row.get("objectCompositeId").getAsString() + "/" + row.get("activityType").getAsString() + "/"
				+ row.get("timestamp").getAsString() + "/" + row.get("activityBy").getAsString());
		JsonObject page2 = changeLog("criteria", agents, "tenantId", "1", "_sortBy", "-timestamp", "tl_page", "2", "tl_pageSize", "1");
		assertEquals("1/1/1", ids(page2) + "/" + page2.get("startRow") + "/" + page2.get("endRow"));
		assertEquals("4,3,2,1", ids(changeLog()));
		assertEquals("1,3,4,2", ids(changeLog("_sortBy", "objectCompositeId")));
		assertEquals("3,4", ids(changeLog("_sortBy", "id", "criteria",
				"{\"fieldName\":\"timestamp\",\"operator\":\"greaterOrEqual\",\"value\":\"2024-01-02 12:00:00\"}\u0000"
						+ "{\"fieldName\":\"activityBy\",\"operator\":\"iContains\",\"value\":\"root\"}")));
	}

	@Test
	void clearChangeLogDeletesByTheFilter() throws Exception {
		JsonObject cleared = changeLog("clearChangeLog", "1", "criteria", "{\"fieldName\":\"tenantName\",\"operator\":\"equals\",\"value\":\"t2\"}");
		assertEquals(0, cleared.get("totalRows").getAsInt());
		List<String> left = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + DB + "?user=root&password=");
				ResultSet rs = c.createStatement().executeQuery("SELECT id FROM activity_log ORDER BY id")) {
			while (rs.next()) {
				left.add(rs.getString(1));
			}
		}
		assertEquals("[1, 2, 3]", left.toString());
	}
}
