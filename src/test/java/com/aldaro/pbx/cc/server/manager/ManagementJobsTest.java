/*
 * Tests drive each management object through TestSupport, building requests from name/value pairs
 * and checking the JSON rows that come back. Each flow adds a record, reads the id from the add
 * response, and fetches it as a form, which holds every field. It then fetches it as a grid, which
 * drops list fields such as components, reports or queues, before updating and removing it. The
 * database persists for the whole JVM, so every test filters by its own usr or current_tenant_id
 * and matches rows by the ids it was given. Expected strings depend on the order in which the
 * server writes fields.
 */
package com.aldaro.pbx.cc.server.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldaro.pbx.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The management database jobs (embedded Derby made under asterisk_root on first use), sent as
 * the host sends them. Each test keeps to its own user / tenant: the database lives for the JVM.
 */
class ManagementJobsTest {

	/**
	 * Builds a request whose extra fields come in name/value pairs, so req(o, t, op, "usr", "a",
	 * "name", "b") adds usr=a and name=b; an odd count of fields throws on fields[i + 1].
	 */
	private static Map<String, Object> req(String object, String objecttype, String op, String... fields) {
		Map<String, Object> map = TestSupport.request(object, objecttype, op);
		for (int i = 0; i < fields.length; i += 2) {
			map.put(fields[i], fields[i + 1]);
		}
		return map;
	}

	private static JsonArray data(Map<String, Object> request) {
		JsonObject response = TestSupport.response(request);
		// A status of 0 marks success; the full response text is the failure message, so a failing
		// test shows the server's answer.
		assertEquals(0, response.get("status").getAsInt(), response.toString());
		return response.getAsJsonArray("data");
	}

	/**
	 * Asserts exactly one row and returns its compact JSON text, so expected strings must match
	 * field order and spacing exactly.
	 */
	private static String one(Map<String, Object> request) {
		JsonArray data = data(request);
		assertEquals(1, data.size(), data.toString());
		return data.get(0).toString();
	}

	/**
	 * The add response's first row carries the new id; it is returned as text and later spliced
	 * unquoted into expected JSON because the server writes it as a number.
	 */
	private static String id(Map<String, Object> addRequest) {
		return data(addRequest).get(0).getAsJsonObject().get("id").getAsString();
	}

	@Test
	void reportManagementListsByUserAndKeepsComponents() {
		// Two users get reports, so that a fetch filtered by user can be shown to hide the other
		// one.
		String id = id(req("ccReportManagement", "form", "add", "usr", "mgmt_ann", "name", "Daily", "desc", "d", "components", "1,5"));
		String other = id(req("ccReportManagement", "form", "add", "usr", "mgmt_bob", "name", "Bob's", "desc", "b", "components", "2"));
		assertEquals("{\"id\":" + id + ",\"name\":\"Daily\",\"desc\":\"d\",\"user\":\"mgmt_ann\",\"components\":\"1,5\"}",
				one(req("ccReportManagement", "form", "fetch", "id", id)));
		assertEquals("{\"id\":" + id + ",\"name\":\"Daily\",\"desc\":\"d\",\"user\":\"mgmt_ann\"}",
				one(req("ccReportManagement", "grid", "fetch", "usr", "mgmt_ann")));
		// Without usr the grid lists every user's reports, including those of other tests, so only
		// containment of Bob's id is checked.
		assertTrue(data(req("ccReportManagement", "grid", "fetch")).toString().contains("\"id\":" + other + ","));

		assertEquals("{\"id\":" + id + ",\"name\":\"Weekly\",\"desc\":\"w\",\"user\":\"mgmt_ann\",\"components\":\"2,17\"}",
				one(req("ccReportManagement", "form", "update", "id", id, "usr", "mgmt_ann", "name", "Weekly", "desc", "w", "components", "2,17")));
		// A remove answers the removed id, and a second remove of the same id still succeeds with
		// an empty object rather than an error.
		assertEquals("{\"id\":" + id + "}", one(req("ccReportManagement", "grid", "remove", "id", id)));
		assertEquals(0, data(req("ccReportManagement", "grid", "fetch", "usr", "mgmt_ann")).size());
		assertEquals("{}", one(req("ccReportManagement", "grid", "remove", "id", id)));
	}

	@Test
	void cdrReportManagement() {
		String id = id(req("ccCdrReportManagement", "form", "add", "usr", "mgmt_cid", "name", "Calls", "desc", "c", "components", "1,4"));
		assertEquals("{\"id\":" + id + ",\"name\":\"Calls\",\"desc\":\"c\",\"user\":\"mgmt_cid\",\"components\":\"1,4\"}",
				one(req("ccCdrReportManagement", "form", "fetch", "id", id)));
		// A form fetch without an id succeeds with one empty row instead of failing.
		assertEquals("{}", one(req("ccCdrReportManagement", "form", "fetch")));
		assertEquals("{\"id\":" + id + ",\"name\":\"Hours\",\"desc\":\"h\",\"user\":\"mgmt_cid\",\"components\":\"1\"}",
				one(req("ccCdrReportManagement", "form", "update", "id", id, "usr", "mgmt_cid", "name", "Hours", "desc", "h", "components", "1")));
		assertEquals("{\"id\":" + id + ",\"name\":\"Hours\",\"desc\":\"h\",\"user\":\"mgmt_cid\"}",
				one(req("ccCdrReportManagement", "grid", "fetch", "usr", "mgmt_cid")));
		assertEquals("{\"id\":" + id + "}", one(req("ccCdrReportManagement", "grid", "remove", "id", id)));
		assertEquals(0, data(req("ccCdrReportManagement", "grid", "fetch", "usr", "mgmt_cid")).size());
	}

	@Test
	void jobManagementKeepsReportsDistributionQueuesAndAgents() {
		// Two reports are attached to the job so that removing one can be seen to prune it from
		// the job's reports field.
		String kept = id(req("ccReportManagement", "form", "add", "usr", "mgmt_job", "name", "Kept", "desc", "", "components", "1"));
		String removed = id(req("ccReportManagement", "form", "add", "usr", "mgmt_job", "name", "Removed", "desc", "", "components", "1"));
		// The distribution entry's id is what the job stores in its distribution field.
		String email = id(req("ccDistributionListManagement", "form", "add", "current_tenant_id", "41", "email", "job@example.com", "description", ""));
		String id = id(req("ccJobManagement", "form", "add", "current_tenant_id", "41", "name", "Nightly", "desc", "n",
				"periodShortcut", "2", "calldateFrom", "2024-01-05 00:00:00", "calldateTo", "2024-01-06 00:00:00",
				"schedules", "0 6 * * *", "reports", kept + "," + removed, "distribution", email, "queues", "sales,support", "agents", "7,8"));
		String head = "{\"id\":" + id + ",\"name\":\"Nightly\",\"desc\":\"n\",\"tenantid\":41,\"periodShortcut\":2,"
				+ "\"calldateFrom\":\"2024-01-05 00:00:00\",\"calldateTo\":\"2024-01-06 00:00:00\",\"schedules\":\"0 6 * * *\"";
		String details = ",\"distribution\":\"" + email + "\",\"queues\":\"sales,support\",\"agents\":\"7,8\"}";
		assertEquals(head + ",\"reports\":\"" + kept + "," + removed + "\"" + details, one(req("ccJobManagement", "form", "fetch", "id", id)));
		// Removing a referenced report shrinks the job's reports from "kept,removed" to "kept" on
		// the next fetch.
		one(req("ccReportManagement", "grid", "remove", "id", removed));
		assertEquals(head + ",\"reports\":\"" + kept + "\"" + details, one(req("ccJobManagement", "form", "fetch", "id", id)));
		// The grid row ends after schedules: reports, distribution, queues and agents appear only
		// in the form.
		assertEquals(head + "}", one(req("ccJobManagement", "grid", "fetch", "current_tenant_id", "41")));

		// List fields sent as empty strings are absent from the update response, while queues,
		// sent as "sales", remains.
		assertEquals("{\"id\":" + id + ",\"name\":\"Weekly\",\"desc\":\"w\",\"tenantid\":41,\"periodShortcut\":3,"
				+ "\"calldateFrom\":\"2024-02-05 00:00:00\",\"calldateTo\":\"2024-02-12 00:00:00\",\"schedules\":\"0 7 * * 1\",\"queues\":\"sales\"}",
				one(req("ccJobManagement", "form", "update", "current_tenant_id", "41", "id", id, "name", "Weekly", "desc", "w",
						"periodShortcut", "3", "calldateFrom", "2024-02-05 00:00:00", "calldateTo", "2024-02-12 00:00:00",
						"schedules", "0 7 * * 1", "reports", "", "distribution", "", "queues", "sales", "agents", "")));
		// Adding a job that names a report no longer present fails with status -1, and no data is
		// checked.
		assertEquals(-1, TestSupport.response(req("ccJobManagement", "form", "add", "current_tenant_id", "41", "name", "Lost", "periodShortcut", "1",
				"calldateFrom", "2024-01-05 00:00:00", "calldateTo", "2024-01-06 00:00:00", "reports", removed)).get("status").getAsInt());
		assertEquals("{\"id\":" + id + "}", one(req("ccJobManagement", "grid", "remove", "id", id)));
		assertEquals(0, data(req("ccJobManagement", "grid", "fetch", "current_tenant_id", "41")).size());
		// Fetching a removed job gives one empty row, as for a fetch without an id.
		assertEquals("{}", one(req("ccJobManagement", "form", "fetch", "id", id)));
	}

	/**
	 * Records made with no tenant, period or dates are still accepted, and each update answers
	 * only the fields it was sent.
	 */
	@Test
	void recordsWithoutTenantPeriodOrDates() {
		String email = id(req("ccDistributionListManagement", "form", "add", "email", "none@example.com"));
		assertEquals("{\"id\":" + email + ",\"email\":\"none@example.com\"}", one(req("ccDistributionListManagement", "form", "update", "id", email, "email", "none@example.com")));
		String group = id(req("ccQueueGroupManagement", "form", "add", "name", "None", "queues", "sales"));
		// The group's queues were not part of the update and do not appear in its response.
		assertEquals("{\"id\":" + group + ",\"name\":\"Nil\"}", one(req("ccQueueGroupManagement", "form", "update", "id", group, "name", "Nil")));
		String job = id(req("ccJobManagement", "form", "add", "name", "Bare"));
		assertEquals("{\"id\":" + job + ",\"name\":\"Bald\"}", one(req("ccJobManagement", "form", "update", "id", job, "name", "Bald")));
	}

	@Test
	void queueGroupManagement() {
		String id = id(req("ccQueueGroupManagement", "form", "add", "current_tenant_id", "42", "name", "Front", "desc", "f", "queues", "sales,support"));
		assertEquals("{\"id\":" + id + ",\"name\":\"Front\",\"desc\":\"f\",\"tenantid\":42,\"queues\":\"sales,support\"}",
				one(req("ccQueueGroupManagement", "form", "fetch", "id", id)));
		assertEquals("{\"id\":" + id + ",\"name\":\"Back\",\"desc\":\"b\",\"tenantid\":42,\"queues\":\"billing\"}",
				one(req("ccQueueGroupManagement", "form", "update", "current_tenant_id", "42", "id", id, "name", "Back", "desc", "b", "queues", "billing")));
		assertEquals("{\"id\":" + id + ",\"name\":\"Back\",\"desc\":\"b\",\"tenantid\":42}",
				one(req("ccQueueGroupManagement", "grid", "fetch", "current_tenant_id", "42")));
		assertEquals("{\"id\":" + id + "}", one(req("ccQueueGroupManagement", "grid", "remove", "id", id)));
		assertEquals(0, data(req("ccQueueGroupManagement", "grid", "fetch", "current_tenant_id", "42")).size());
	}

	@Test
	void distributionListManagement() {
		String id = id(req("ccDistributionListManagement", "form", "add", "current_tenant_id", "43", "email", "boss@example.com", "description", "b"));
		assertEquals("{\"id\":" + id + ",\"email\":\"boss@example.com\",\"description\":\"b\",\"tenantid\":43}",
				one(req("ccDistributionListManagement", "form", "fetch", "id", id)));
		assertEquals("{\"id\":" + id + ",\"email\":\"team@example.com\",\"description\":\"t\",\"tenantid\":43}",
				one(req("ccDistributionListManagement", "form", "update", "current_tenant_id", "43", "id", id, "email", "team@example.com", "description", "t")));
		assertEquals("{\"id\":" + id + ",\"email\":\"team@example.com\",\"description\":\"t\",\"tenantid\":43}",
				one(req("ccDistributionListManagement", "grid", "fetch", "current_tenant_id", "43")));
		assertEquals("{\"id\":" + id + "}", one(req("ccDistributionListManagement", "grid", "remove", "id", id)));
		assertEquals(0, data(req("ccDistributionListManagement", "grid", "fetch", "current_tenant_id", "43")).size());
	}

	/**
	 * Reference lists are requested with service "ref" and no objecttype or op; the returned text
	 * is an array of k/v pairs.
	 */
	private static String ref(String object, String... fields) {
		Map<String, Object> map = req(object, null, null, fields);
		map.put("service", "ref");
		return data(map).toString();
	}

	@Test
	void managementReferences() {
		String group = id(req("ccQueueGroupManagement", "form", "add", "current_tenant_id", "44", "name", "Mine", "desc", "", "queues", "sales"));
		// A group under tenant 45 shows that the tenant 44 list leaves out other tenants' groups.
		id(req("ccQueueGroupManagement", "form", "add", "current_tenant_id", "45", "name", "Theirs", "desc", "", "queues", "sales"));
		String email = id(req("ccDistributionListManagement", "form", "add", "current_tenant_id", "44", "email", "ref@example.com", "description", ""));
		String report = id(req("ccReportManagement", "form", "add", "usr", "mgmt_ref", "name", "Referenced", "desc", "", "components", "1"));

		assertEquals("[{\"k\":\"" + group + "\",\"v\":\"Mine\"}]", ref("ccQueueGroups", "current_tenant_id", "44"));
		assertEquals("[{\"k\":\"" + email + "\",\"v\":\"ref@example.com\"}]", ref("ccReportEmails", "current_tenant_id", "44"));
		// Reports are checked by containment because other reports may be present in the shared
		// database.
		assertTrue(ref("ccReports", "current_tenant_id", "44").contains("{\"k\":\"" + report + "\",\"v\":\"Referenced\"}"));
		String components = ref("ccReportComponents", "current_tenant_id", "44");
		// Only the two ends of the report component list are fixed here: keys 1 and 2 first, key
		// 17 last.
		assertTrue(components.startsWith("[{\"k\":\"1\",\"v\":\"Calls\"},{\"k\":\"2\",\"v\":\"Answered calls\"},"), components);
		assertTrue(components.endsWith(",{\"k\":\"17\",\"v\":\"Distribution per month\"}]"), components);
		// The CDR report components form a fixed list of four, checked in full.
		assertEquals("[{\"k\":\"1\",\"v\":\"Calls by hour\"},{\"k\":\"2\",\"v\":\"Calls by day\"},"
				+ "{\"k\":\"3\",\"v\":\"Calls by week\"},{\"k\":\"4\",\"v\":\"Calls by month\"}]", ref("ccCdrReportComponents", "current_tenant_id", "44"));
	}
}
