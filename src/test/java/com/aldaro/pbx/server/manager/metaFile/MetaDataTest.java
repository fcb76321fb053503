/*
 * Checks that a ccMetaFile request serves the items of a JSON metadata file: a grid fetch answers
 * every item of the file's data array, and a form fetch that also gives a name answers only the
 * item with that name.
 */
package com.aldaro.pbx.server.manager.metaFile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aldaro.pbx.TestSupport;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MetaDataTest {

	@Test
	void metaFileAnswersAllItemsWithTheirValidatorsOrOneByName() throws Exception {
		Path dir = Files.createDirectories(TestSupport.ROOT.resolve("metadata"));
		// The file is written before any request, because both requests give only its file name.
		Files.writeString(dir.resolve("queueForm.data.json"), "{\"response\":{\"status\":0,\"data\":["
				+ "{\"name\":\"queue\",\"type\":\"text\",\"required\":true,\"validators\":[{\"type\":\"lengthRange\",\"errorMessage\":\"too long\"}]},"
				+ "{\"name\":\"strategy\",\"type\":\"select\",\"titleKey\":\"queue_strategy\"}]}}");

		Map<String, Object> grid = TestSupport.request("ccMetaFile", "grid", "fetch");
		grid.put("metaFile", "queueForm.data.json");
		JsonObject all = TestSupport.response(grid);
		assertEquals(2, all.get("totalRows").getAsInt());
		JsonObject queue = all.getAsJsonArray("data").get(0).getAsJsonObject();
		// Compared as text, so the validator must come back with the same fields in the same order
		// as written.
		assertEquals("{\"type\":\"lengthRange\",\"errorMessage\":\"too long\"}", queue.getAsJsonArray("validators").get(0).toString());

		Map<String, Object> form = TestSupport.request("ccMetaFile", "form", "fetch");
		form.put("metaFile", "queueForm.data.json");
		form.put("name", "strategy");
		JsonObject one = TestSupport.response(form);
		assertEquals(1, one.get("totalRows").getAsInt());
		JsonObject strategy = one.getAsJsonArray("data").get(0).getAsJsonObject();
		// strategy is the second item of the written array, and the answer gives it id 1.
		assertEquals(1, strategy.get("id").getAsInt());
		assertEquals("queue_strategy", strategy.get("titleKey").getAsString());
	}
}
