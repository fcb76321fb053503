/*
 * Runs the backend entity jobs and combo lists end to end. Each test sends requests built on
 * TestSupport.request through the processor, then checks the JSON answer and, where it matters,
 * reads the MySQL tables directly as root. The backend database is rebuilt once for the class and
 * seeded with two tenants' teams, agents, queues and a permission tree. Each test that adds a row
 * removes it again, so the seeded rows stay as later assertions count them. send, one, column and
 * query turn answers and table rows into comma-joined strings for comparison.
 */
package com.aldaro.pbx.cc.server.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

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
import org.junit.jupiter.api.Test;

/** Agents, teams, permissions, reference tables and their combo lists on the backend database. */
class BackendJobsTest {
	/**
	 * Must match backend_dbname in TestSupport.settings(), which is where the processor connects;
	 * ChangeLogTest recreates this same database in its own setup.
	 */
	static final String DB = "pbxtest_backend";

	@BeforeAll
	static void createBackend() throws Exception {
		// createDatabase drops and recreates the database, so the seed below always starts from
		// empty tables, whatever earlier test classes left.
		TestSupport.createDatabase(DB, "sql/backend.sql");
		// Tenant 1 has teams Sales and Support and agents alice and bob, both in team 1; tenant 2
		// has team Other and agent carol. The one permission row reads back as role Manager,
		// entity Agents, instance bob, feature View.
		TestSupport.sql(DB,
				"INSERT INTO teams (id, tenantid, name) VALUES (1, 1, 'Sales'), (2, 1, 'Support'), (3, 2, 'Other')",
				"INSERT INTO agents (id, tenantid, name) VALUES (1, 1, 'alice'), (2, 1, 'bob'), (3, 2, 'carol')",
				"INSERT INTO team_agents VALUES (1, 1), (1, 2)",
				"INSERT INTO queues VALUES (1, 'q1'), (1, 'q2'), (2, 'qx')",
				"INSERT INTO perms_entities VALUES (1, 'agent', 'Agents', '', 1, 'agents', 'id', 'name'), (2, 'team', 'Teams', '', 2, 'teams', 'id', 'name')",
				"INSERT INTO perms_feature_groups VALUES (1, 'Admin', '', 1)",
				"INSERT INTO perms_features VALUES (1, 'view', 'View', '', 1, 1, 1), (2, 'edit', 'Edit', '', 2, 2, 1)",
				"INSERT INTO perms_roles VALUES (1, 1, 'Manager', '', 1), (2, 2, 'Boss', '', 1)",
				"INSERT INTO webmin_user VALUES (1, 'root', 'x'), (2, 'admin', 'y')",
				"INSERT INTO perms_groups VALUES (1, 1, 'Admins', '', 1)",
				"INSERT INTO perms_group_users VALUES (1, 1)",
				"INSERT INTO perms_group_roles VALUES (1, 1)",
				"INSERT INTO perms_role_permissions VALUES (1, 1, 1, 2, 1)",
				"INSERT INTO tenants VALUES ('t1'), ('t2')");
	}

	static JsonObject send(String object, String objecttype, String operation, String... fields) {
		Map<String, Object> request = TestSupport.request(object, objecttype, operation);
		// Pairs are put over the request, so a field can override a setting or the entity keys; an
		// odd count of arguments throws on the missing value.
		for (int i = 0; i < fields.length; i += 2) {
			request.put(fields[i], fields[i + 1]);
		}
		return TestSupport.response(request);
	}

	static JsonObject one(JsonObject response) {
		// An answer whose data array is missing or empty throws here rather than giving null.
		return response.getAsJsonArray("data").get(0).getAsJsonObject();
	}

	/** The values of one field in every row of the answer, comma-separated. */
	static String column(JsonObject response, String field) {
		List<String> values = new ArrayList<String>();
		for (JsonElement row : response.getAsJsonArray("data")) {
			JsonElement value = row.getAsJsonObject().get(field);
			// A field missing from a row becomes an empty string, so a gap shows as two adjacent
			// commas.
			values.add(value == null ? "" : value.getAsString());
		}
		return String.join(",", values);
	}

	/** The first column of every row of a query, comma-separated. */
	static String query(String sql) throws Exception {
		List<String> values = new ArrayList<String>();
		// Reads the tables as root, outside the processor, to see what the jobs actually wrote.
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + DB + "?user=root&password=");
				ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				values.add(rs.getString(1));
			}
		}
		return String.join(",", values);
	}

	@Test
	void agentJobKeepsTheAgentsTeams() throws Exception {
		// Tenant 2 sees only carol, so the agent grid is filtered by current_tenant_id.
		assertEquals("carol", column(send("ccAgent", "grid", "fetch", "current_tenant_id", "2"), "name"));
		JsonObject added = one(send("ccAgent", "form", "add", "current_tenant_id", "3", "name", "dave", "password", "pw", "options", "o", "teams", "1,2"));
		String id = added.get("id").getAsString();
		// tenantid is joined with toString, so "3" here (not "\"3\"") shows it comes back as a
		// JSON number; teams 1,2 are the two tenant-1 teams.
		assertEquals("dave/3/pw/1,2", added.get("name").getAsString() + "/" + added.get("tenantid") + "/" + added.get("password").getAsString() + "/" + added.get("teams").getAsString());
		// teams also comes back on a fresh fetch, so the job stores the links and reads them back
		// rather than echoing the request.
		assertEquals("1,2", one(send("ccAgent", "form", "fetch", "id", id)).get("teams").getAsString());
		JsonObject updated = one(send("ccAgent", "form", "update", "id", id, "current_tenant_id", "3", "name", "dan", "teams", "2"));
		assertEquals("dan/2", updated.get("name").getAsString() + "/" + updated.get("teams").getAsString());
		// Updating with teams "2" leaves only team 2: the old link to team 1 is replaced, not kept
		// alongside.
		assertEquals("2", query("SELECT teamid FROM team_agents WHERE agentid = " + id));
		assertEquals(id, one(send("ccAgent", "form", "remove", "id", id)).get("id").getAsString());
		assertEquals("", query("SELECT name FROM agents WHERE id = " + id));
		// Team 2 had no seeded agents, and the removed agent's link is gone too, so the fetched
		// team carries no agents field at all.
		assertFalse(one(send("ccTeam", "form", "fetch", "id", "2")).has("agents"));
	}

	@Test
	void teamJobKeepsTheTeamsAgents() throws Exception {
		assertEquals("Other", column(send("ccTeam", "grid", "fetch", "current_tenant_id", "2"), "name"));
		// team_agents rows are (team, agent) pairs, so team 1 lists alice and bob.
		assertEquals("1,2", one(send("ccTeam", "form", "fetch", "id", "1")).get("agents").getAsString());
		JsonObject added = one(send("ccTeam", "form", "add", "current_tenant_id", "3", "name", "Night", "supervisor", "sv", "teamlead", "tl", "agents", "2,3"));
		String id = added.get("id").getAsString();
		assertEquals("Night/sv/tl/2,3", added.get("name").getAsString() + "/" + added.get("supervisor").getAsString() + "/" + added.get("teamlead").getAsString() + "/" + added.get("agents").getAsString());
		JsonObject updated = one(send("ccTeam", "form", "update", "id", id, "current_tenant_id", "3", "name", "Day", "agents", "1"));
		assertEquals("Day/1", updated.get("name").getAsString() + "/" + updated.get("agents").getAsString());
		send("ccTeam", "form", "remove", "id", id);
		// After remove, the team row is gone from the teams table.
		assertEquals("", query("SELECT name FROM teams WHERE id = " + id));
	}

	@Test
	void permsEntitiesJob() throws Exception {
		assertEquals("Agents,Teams", column(send("ccperms_entities", "grid", "fetch"), "name"));
		JsonObject added = one(send("ccperms_entities", "form", "add", "chrcode", "queue", "name", "Queues", "numcode", "9", "dbtable", "queues", "pk_field", "name", "label_field", "name"));
		String id = added.get("id").getAsString();
		// numcode joined by toString gives 9, not "\"9\"", so it comes back as a JSON number.
		assertEquals("queue/9/queues", added.get("chrcode").getAsString() + "/" + added.get("numcode") + "/" + added.get("dbtable").getAsString());
		assertEquals("Queues", one(send("ccperms_entities", "form", "fetch", "id", id)).get("name").getAsString());
		assertEquals("Lines", one(send("ccperms_entities", "form", "update", "id", id, "name", "Lines", "numcode", "9")).get("name").getAsString());
		send("ccperms_entities", "form", "remove", "id", id);
		assertEquals("", query("SELECT id FROM perms_entities WHERE id = " + id));
	}

	@Test
	void permsFeaturesJobNamesEntityAndGroup() throws Exception {
		JsonObject list = send("ccperms_features", "grid", "fetch");
		// The list joins each feature to its entity and feature group and shows their names: View
		// belongs to Agents, Edit to Teams.
		assertEquals("View,Edit", column(list, "name"));
		assertEquals("Agents,Teams", column(list, "entity"));
		assertEquals("Admin,Admin", column(list, "feature_group"));
		JsonObject added = one(send("ccperms_features", "form", "add", "chrcode", "del", "name", "Delete", "numcode", "3", "entityid", "2", "feature_groupid", "1"));
		String id = added.get("id").getAsString();
		assertEquals("del/2/1", added.get("chrcode").getAsString() + "/" + added.get("entityid") + "/" + added.get("feature_groupid"));
		// getAsString also accepts a JSON number, so the numeric entityid compares to "1".
		assertEquals("1", one(send("ccperms_features", "form", "update", "id", id, "name", "Drop", "entityid", "1", "feature_groupid", "1")).get("entityid").getAsString());
		send("ccperms_features", "form", "remove", "id", id);
		assertEquals("", query("SELECT id FROM perms_features WHERE id = " + id));
	}

	@Test
	void permsWebminUsersJobKeepsTheGroups() throws Exception {
		JsonObject list = send("ccperms_webmin_users", "grid", "fetch");
		// root has id 1 yet comes after admin, so the list is not in insert order.
		assertEquals("admin,root", column(list, "name"));
		// Neither password comes back in the list: two empty strings join into a single comma.
		assertEquals(",", column(list, "pass"));
		// root (user 1) is in Admins through the seeded perms_group_users row.
		assertEquals("1", one(send("ccperms_webmin_users", "form", "fetch", "id", "1")).get("groups").getAsString());
		JsonObject added = one(send("ccperms_webmin_users", "form", "add", "name", "eve", "pass", "p", "groups", "1"));
		String id = added.get("id").getAsString();
		assertEquals("eve/1", added.get("name").getAsString() + "/" + added.get("groups").getAsString());
		// An empty groups value clears every group link; the answer then has no groups field and
		// perms_group_users holds nothing for the user.
		JsonObject updated = one(send("ccperms_webmin_users", "form", "update", "id", id, "name", "eva", "pass", "p", "groups", ""));
		assertEquals("eva", updated.get("name").getAsString());
		assertFalse(updated.has("groups"));
		assertEquals("", query("SELECT groupid FROM perms_group_users WHERE userid = " + id));
		send("ccperms_webmin_users", "form", "remove", "id", id);
		assertEquals("", query("SELECT id FROM webmin_user WHERE id = " + id));
	}

	@Test
	void permsGroupsJobKeepsUsersAndRoles() throws Exception {
		assertEquals("Admins", column(send("ccperms_groups", "grid", "fetch", "current_tenant_id", "1"), "name"));
		JsonObject fetched = one(send("ccperms_groups", "form", "fetch", "id", "1"));
		// Group 1 lists user 1 and role 1 from the seeded link rows.
		assertEquals("1/1", fetched.get("users").getAsString() + "/" + fetched.get("roles").getAsString());
		JsonObject added = one(send("ccperms_groups", "form", "add", "current_tenant_id", "1", "name", "Ops", "numcode", "2", "users", "1,2", "roles", "1"));
		String id = added.get("id").getAsString();
		assertEquals("Ops/1,2/1", added.get("name").getAsString() + "/" + added.get("users").getAsString() + "/" + added.get("roles").getAsString());
		JsonObject updated = one(send("ccperms_groups", "form", "update", "id", id, "current_tenant_id", "1", "name", "Ops2", "users", "2", "roles", "2"));
		assertEquals("Ops2/2/2", updated.get("name").getAsString() + "/" + updated.get("users").getAsString() + "/" + updated.get("roles").getAsString());
		send("ccperms_groups", "form", "remove", "id", id);
		assertEquals("", query("SELECT id FROM perms_groups WHERE id = " + id));
		// admin (user 2) was left only in the removed group, so removing the group also removed
		// that link and admin has no groups.
		assertFalse(one(send("ccperms_webmin_users", "form", "fetch", "id", "2")).has("groups"));
	}

	@Test
	void permsRolePermissionsJobLabelsTheInstance() throws Exception {
		// With tenant 1 the grid gives the one seeded permission, labelled with role, entity,
		// instance and feature names instead of ids.
		JsonObject row = one(send("ccperms_role_permissions", "grid", "fetch", "current_tenant_id", "1"));
		assertEquals("Manager/Agents/bob/View/view", row.get("role").getAsString() + "/" + row.get("entity").getAsString() + "/"
				+ row.get("instance").getAsString() + "/" + row.get("feature").getAsString() + "/" + row.get("feature_chrcode").getAsString());
		assertEquals("view", one(send("ccperms_role_permissions", "form", "fetch", "id", "1")).get("feature_chrcode").getAsString());
		JsonObject added = one(send("ccperms_role_permissions", "form", "add", "roleid", "1", "entityid", "2", "instanceid", "1", "featureid", "2"));
		String id = added.get("id").getAsString();
		// entity is resolved to its name on add, and instanceid comes back as a JSON number.
		assertEquals("Teams/1/edit", added.get("entity").getAsString() + "/" + added.get("instanceid") + "/" + added.get("feature_chrcode").getAsString());
		JsonObject updated = one(send("ccperms_role_permissions", "form", "update", "id", id, "roleid", "1", "entityid", "2", "instanceid", "2", "featureid", "2"));
		assertEquals("2", updated.get("instanceid").getAsString());
		// The instance label is taken from the entity's table: id 2 on Agents is bob, and id 2 on
		// Teams, after the update, is Support.
		assertEquals("bob,Support", column(send("ccperms_role_permissions", "grid", "fetch", "current_tenant_id", "1"), "instance"));
		send("ccperms_role_permissions", "form", "remove", "id", id);
		// Only the seeded permission row is left.
		assertEquals("1", query("SELECT id FROM perms_role_permissions"));
	}

	@Test
	void tenantRefTableJobRefusesADuplicateNumcode() throws Exception {
		assertEquals("Manager", column(send("ccref_perms_roles", "grid", "fetch", "current_tenant_id", "1"), "name"));
		JsonObject added = one(send("ccref_perms_roles", "form", "add", "current_tenant_id", "1", "name", "Clerk", "description", "d", "numcode", "5"));
		String id = added.get("id").getAsString();
		assertEquals("Clerk/1/5", added.get("name").getAsString() + "/" + added.get("tenantid") + "/" + added.get("numcode"));
		JsonObject duplicate = send("ccref_perms_roles", "form", "add", "current_tenant_id", "1", "name", "Again", "numcode", "5");
		// A second role with numcode 5 in the same tenant is refused with status -4 and an error
		// keyed by the numcode field.
		assertEquals(-4, duplicate.get("status").getAsInt());
		assertEquals("ccref_numcode_duplicate_validation", duplicate.getAsJsonObject("errors").getAsJsonObject("numcode").get("errorMessage").getAsString());
		// Updating the row that already owns numcode 5 is not counted as a duplicate of itself.
		assertEquals("Clerk2", one(send("ccref_perms_roles", "form", "update", "id", id, "current_tenant_id", "1", "name", "Clerk2", "numcode", "5")).get("name").getAsString());
		assertEquals("Clerk2", one(send("ccref_perms_roles", "form", "fetch", "id", id)).get("name").getAsString());
		send("ccref_perms_roles", "form", "remove", "id", id);
		// The seeded roles are untouched and the added one is gone.
		assertEquals("Manager,Boss", query("SELECT name FROM perms_roles ORDER BY id"));
	}

	@Test
	void featureGroupRefTableJobHasNoTenant() throws Exception {
		assertEquals("Admin", column(send("ccref_perms_feature_groups", "grid", "fetch", "current_tenant_id", "1"), "name"));
		JsonObject added = one(send("ccref_perms_feature_groups", "form", "add", "current_tenant_id", "1", "name", "Ops", "numcode", "7"));
		String id = added.get("id").getAsString();
		assertEquals("Ops/7", added.get("name").getAsString() + "/" + added.get("numcode"));
		// Refused with -4 although this add carries no current_tenant_id, unlike the add that took
		// numcode 7.
		assertEquals(-4, send("ccref_perms_feature_groups", "form", "add", "name", "Ops2", "numcode", "7").get("status").getAsInt());
		assertEquals("Dev", one(send("ccref_perms_feature_groups", "form", "update", "id", id, "name", "Dev", "numcode", "8")).get("name").getAsString());
		send("ccref_perms_feature_groups", "form", "remove", "id", id);
		assertEquals("Admin", query("SELECT name FROM perms_feature_groups"));
	}

	/** k:v pairs of a combo-box list. */
	static String ref(String object, String... fields) {
		// ref requests carry service "ref" and no objecttype or operation, so they start from the
		// bare settings.
		Map<String, Object> request = TestSupport.settings();
		request.put("service", "ref");
		request.put("object", object);
		for (int i = 0; i < fields.length; i += 2) {
			request.put(fields[i], fields[i + 1]);
		}
		JsonObject response = TestSupport.response(request);
		// Keys and values are joined separately, as "k1,k2|v1,v2".
		return column(response, "k") + "|" + column(response, "v");
	}

	@Test
	void backendRefListsFollowTenantAndContext() {
		// Queues use their name as both key and value; qx belongs to tenant 2 and is left out.
		assertEquals("q1,q2|q1,q2", ref("ccQueues", "current_tenant_id", "1"));
		// The context is the team id, and the list gives the agents of team 1.
		assertEquals("1,2|alice,bob", ref("ccTeamManagementFormAgents", "context", "1", "current_tenant_id", "1"));
		Map<String, Object> newTeam = TestSupport.settings(); // a team not saved yet has no id
		newTeam.putAll(Map.of("service", "ref", "object", "ccTeamManagementFormAgents", "context", ""));
		// An empty context gives an empty, successful list, not the parse error that a non-numeric
		// context gives.
		assertEquals("{\"status\":0,\"totalRows\":0,\"data\":[]}", TestSupport.response(newTeam).toString());
		assertEquals("1,2|Sales,Support", ref("ccAgentManagementFormTeam", "current_tenant_id", "1"));
		assertEquals("1,2|Agents,Teams", ref("ccPermsFeatureFormEntity", "current_tenant_id", "1"));
		assertEquals("1,2|Agents,Teams", ref("ccPermsRolePermissionEntity"));
		assertEquals("1|Admin", ref("ccPermsFeatureFormFeatureGroup", "current_tenant_id", "1"));
		assertEquals("1|Admins", ref("ccPermsWebminUserFormGroup", "current_tenant_id", "1"));
		// Keys come in the same order as the user grid, admin before root.
		assertEquals("2,1|admin,root", ref("ccPermsUserGroupFormUser", "current_tenant_id", "1"));
		// Only Boss belongs to tenant 2.
		assertEquals("2|Boss", ref("ccPermsUserGroupFormRole", "current_tenant_id", "2"));
		assertEquals("1|Manager", ref("ccPermsRolePermissionRole", "current_tenant_id", "1"));
		// The context is entity 2, and only feature Edit belongs to it.
		assertEquals("2|Edit", ref("ccPermsRolePermissionFeature", "context", "2"));
		// carol (agent 3) is the only agent of tenant 2.
		assertEquals("3|carol", ref("ccPermsRolePermissionInstance_1", "current_tenant_id", "2"));
		// The tenant filter list starts with an empty entry, then t1 and t2, each keyed and
		// labelled by its tenant name.
		assertEquals(",t1,t2|,t1,t2", ref("ccChangeLogFilterTenant", "current_tenant_id", "1"));
	}
}
