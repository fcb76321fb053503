package com.aldaro.pbx.cc.server.manager.provisioningModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldaro.pbx.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.ini4j.Ini;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Provisioning models, categories and config files on a small tree under the settings'
 * provisioning_directory: SYSTEM (provisioning/), USER (user_provisioning/) and TENANT
 * (user_provisioning/acme/).
 */
class ProvisioningTest {
	static final Path DIR = Paths.get((String) TestSupport.settings().get("provisioning_directory"));
	static final String YEALINK = "yealink";

	@BeforeAll
	static void tree() throws Exception {
		Files.createDirectories(DIR.resolve("user_provisioning/acme"));
		Files.createDirectories(DIR.resolve("provisioning"));
		write("provisioning/models.txt", "[T31]\ndescription = Yealink T31\nlabel = T31 phone\nlines = 2\nphone_template = t31.cfg\n");
		write("provisioning/categories.txt", "[yealink]\ndescription = Yealink phones\nphone = T31\nconf_file_phone = t31.cfg\n");
		write("provisioning/t31.cfg", "#sys");
		write("user_provisioning/models.txt", "[S1]\nlabel = snom one\n");
		write("user_provisioning/snom.cfg", "#snom");
		write("user_provisioning/categories.txt", "[R&D]\ndescription = labs\n");
		write("user_provisioning/acme/models.txt", "[T31]\nlabel = acme T31\n");
		write("user_provisioning/acme/categories.txt", "[yealink]\nconf_file_line = line.cfg\n");
		write("user_provisioning/acme/line.cfg", "#acme");
	}

	@Test
	void modelListWithCriteriaFormAndFilesRef() {
		JsonObject all = send("entity", "ccProvisioningModel", "grid", "fetch");
		assertTrue(all.getAsJsonArray("data").toString().contains("\"label\":\"acme T31\""), all.toString());

		JsonObject list = send("entity", "ccProvisioningModel", "grid", "fetch", "criteria",
				crit("level", "TENANT") + "\u0000" + crit("tenant", "acme"));
		assertEquals(1, list.get("totalRows").getAsInt());
		JsonObject acme = row(list, 0);
		assertEquals("acme T31", acme.get("label").getAsString());
		assertEquals("TENANT|acme|yealink", acme.get("category").getAsString());

		JsonObject form = row(send("entity", "ccProvisioningModel", "form", "fetch", "name", "T31", "level", "SYSTEM", "tenant", "null"), 0);
		assertEquals("SYSTEM", form.get("level").getAsString());
		assertEquals(2, form.get("lines").getAsInt());
		assertEquals("SYSTEM|null|yealink", form.get("category").getAsString());

		// a tenant's category merges the system one: the phone file comes from SYSTEM, the line file from the tenant
		assertEquals("[{\"k\":\"SYSTEM|null|t31.cfg\",\"v\":\"t31.cfg\"}]", filesRef("TENANT|acme|yealink", "PHONE").toString());
		assertEquals("[{\"k\":\"TENANT|acme|line.cfg\",\"v\":\"line.cfg\"}]", filesRef("TENANT|acme|yealink", "LINE").toString());
	}

	@Test
	void modelAddDuplicateUpdateRemoveKeepTheCategoryPhones() throws Exception {
		JsonObject added = send("entity", "ccProvisioningModel", "grid", "add", "name", "T46", "level", "SYSTEM",
				"label", "T46", "lines", "4", "category", "SYSTEM|null|yealink", "phone_template", "SYSTEM|null|t31.cfg");
		assertEquals(0, added.get("status").getAsInt());
		assertEquals("t31.cfg", row(added, 0).get("phone_template").getAsString());
		assertEquals("4", ini("provisioning/models.txt").get("T46", "lines"));
		assertEquals(List.of("T31", "T46"), ini("provisioning/categories.txt").get(YEALINK).getAll("phone"));

		JsonObject dup = send("entity", "ccProvisioningModel", "grid", "add", "name", "T46", "level", "SYSTEM", "category", "SYSTEM|null|yealink");
		assertEquals(-4, dup.get("status").getAsInt());
		assertTrue(dup.getAsJsonObject("errors").has("name"));

		send("entity", "ccProvisioningModel", "grid", "update", "name", "T46", "level", "SYSTEM", "label", "T46 new", "category", "SYSTEM|null|yealink");
		assertEquals("T46 new", ini("provisioning/models.txt").get("T46", "label"));

		JsonObject removed = send("entity", "ccProvisioningModel", "grid", "remove", "name", "SYSTEM:null:T46");
		assertEquals("SYSTEM:null:T46", row(removed, 0).get("name").getAsString());
		assertNull(ini("provisioning/models.txt").get("T46"));
		assertEquals(List.of("T31"), ini("provisioning/categories.txt").get(YEALINK).getAll("phone"));
	}

	@Test
	void categoryListFormRefAddDuplicateUpdateRemove() throws Exception {
		JsonObject list = send("entity", "ccProvisioningCategory", "grid", "fetch", "multi", "1", "criteria",
				crit("name", YEALINK) + "\u0000" + crit("tenant", "acme"));
		assertEquals(2, list.get("totalRows").getAsInt());
		assertEquals("SYSTEM", row(list, 0).get("level").getAsString());
		assertEquals("T31", row(list, 0).get("phones4View").getAsString());
		assertEquals("acme", row(list, 1).get("tenant").getAsString());

		JsonObject form = row(send("entity", "ccProvisioningCategory", "form", "fetch", "name", YEALINK, "level", "TENANT", "tenant", "acme", "multi", "1"), 0);
		assertEquals("line.cfg (LINE)", form.get("conffiles4View").getAsString());

		JsonArray ref = send("ref", "ccProvisioningModelCategory", "grid", "fetch", "level", "TENANT", "tenant", "acme").getAsJsonArray("data");
		assertTrue(ref.toString().contains("{\"k\":\"TENANT|acme|yealink\""), ref.toString());
		assertTrue(ref.toString().contains("'>R&amp;D&nbsp;"), ref.toString()); // the label is HTML: the name shows as text

		String[] snom = {"name", "snom", "level", "USER", "description", "Snom", "phones", "[{\"phone\":\"S1\"}]",
				"conffiles", "[{\"conffile\":\"snom.cfg\",\"type\":\"PHONE\"}]"};
		assertEquals("S1", row(send("entity", "ccProvisioningCategory", "grid", "add", snom), 0).get("phones4View").getAsString());
		assertEquals(List.of("S1"), ini("user_provisioning/categories.txt").get("snom").getAll("phone"));
		assertEquals("snom.cfg", ini("user_provisioning/categories.txt").get("snom", "conf_file_phone"));

		JsonObject dup = send("entity", "ccProvisioningCategory", "grid", "add", "name", "snom", "level", "USER");
		assertEquals(-4, dup.get("status").getAsInt());
		assertTrue(dup.getAsJsonObject("errors").has("name"));

		snom[5] = "Snom 2";
		send("entity", "ccProvisioningCategory", "grid", "update", snom);
		assertEquals("Snom 2", ini("user_provisioning/categories.txt").get("snom", "description"));

		// removing a category removes its phones' models and its config files too
		assertEquals(0, send("entity", "ccProvisioningCategory", "grid", "remove", "name", "USER:null:snom").get("status").getAsInt());
		assertNull(ini("user_provisioning/categories.txt").get("snom"));
		assertNull(ini("user_provisioning/models.txt").get("S1"));
		assertFalse(Files.exists(DIR.resolve("user_provisioning/snom.cfg")));
	}

	@Test
	void cfgfileFormAddDuplicateUpdateRemove() throws Exception {
		JsonObject form = row(send("entity", "ccProvisioningCfgfile", "form", "fetch", "fileName", "SYSTEM|null|t31.cfg", "level", "SYSTEM", "type", "PHONE"), 0);
		assertEquals("#sys", form.get("fileText").getAsString());
		assertFalse(form.has("file"));

		String[] gs = {"fileName", "gs.cfg", "level", "USER", "type", "PHONE", "category", "grandstream", "fileText", "#gs"};
		JsonObject added = send("entity", "ccProvisioningCfgfile", "form", "add", gs);
		assertEquals("gs.cfg", row(added, 0).get("fileName").getAsString());
		assertEquals("#gs", Files.readString(DIR.resolve("user_provisioning/gs.cfg")));
		assertEquals("gs.cfg", ini("user_provisioning/categories.txt").get("grandstream", "conf_file_phone"));

		JsonObject dup = send("entity", "ccProvisioningCfgfile", "form", "add", gs);
		assertEquals(-4, dup.get("status").getAsInt());
		assertTrue(dup.getAsJsonObject("errors").has("fileName"));

		gs[9] = "#gs2";
		assertEquals("#gs2", row(send("entity", "ccProvisioningCfgfile", "form", "update", gs), 0).get("fileText").getAsString());
		assertEquals("#gs2", Files.readString(DIR.resolve("user_provisioning/gs.cfg")));

		// the category's last file: the category stays, without the file
		JsonObject removed = send("entity", "ccProvisioningCfgfile", "form", "remove", "fileName", "USER:null:gs.cfg", "type", "PHONE", "category", "grandstream");
		assertEquals("gs.cfg", row(removed, 0).get("fileName").getAsString());
		assertFalse(Files.exists(DIR.resolve("user_provisioning/gs.cfg")));
		assertNull(ini("user_provisioning/categories.txt").get("grandstream", "conf_file_phone"));

		// a file that cannot be written (here the name of a tenant's folder) answers an error and joins no category
		gs[1] = "acme";
		assertEquals(-1, send("entity", "ccProvisioningCfgfile", "form", "update", gs).get("status").getAsInt());
		assertNull(ini("user_provisioning/categories.txt").get("grandstream", "conf_file_phone"));
	}

	@Test
	void tenantOverrideMadeWhileRunningShowsInFilesRefAndGoesWithItsLastFile() throws Exception {
		send("entity", "ccProvisioningModel", "grid", "fetch"); // the model manager exists before tenant delta does
		send("entity", "ccProvisioningCfgfile", "form", "add", "fileName", "d.cfg", "level", "TENANT", "tenant", "delta",
				"type", "LINE", "category", YEALINK, "fileText", "#d");
		assertEquals("d.cfg", ini("user_provisioning/delta/categories.txt").get(YEALINK, "conf_file_line"));
		assertEquals("[{\"k\":\"TENANT|delta|d.cfg\",\"v\":\"d.cfg\"}]", filesRef("TENANT|delta|yealink", "LINE").toString());

		send("entity", "ccProvisioningCfgfile", "form", "remove", "fileName", "TENANT:delta:d.cfg", "type", "LINE", "category", YEALINK);
		assertFalse(Files.exists(DIR.resolve("user_provisioning/delta/d.cfg")));
		assertNull(ini("user_provisioning/delta/categories.txt").get(YEALINK));
	}

	private static JsonArray filesRef(String category, String type) {
		return send("ref", "ccProvisioningModelFiles", "grid", "fetch", "category", category, "type", type).getAsJsonArray("data");
	}

	private static JsonObject send(String service, String object, String objecttype, String operation, String... fields) {
		Map<String, Object> request = TestSupport.request(object, objecttype, operation);
		request.put("service", service);
		for (int i = 0; i < fields.length; i += 2) {
			request.put(fields[i], fields[i + 1]);
		}
		return TestSupport.response(request);
	}

	private static JsonObject row(JsonObject response, int i) {
		return response.getAsJsonArray("data").get(i).getAsJsonObject();
	}

	private static String crit(String field, String value) {
		return "{\"fieldName\":\"" + field + "\",\"operator\":\"equals\",\"value\":\"" + value + "\"}";
	}

	private static Ini ini(String path) throws Exception {
		return new Ini(new File(DIR.toFile(), path));
	}

	private static void write(String path, String text) throws Exception {
		Files.writeString(DIR.resolve(path), text);
	}
}
