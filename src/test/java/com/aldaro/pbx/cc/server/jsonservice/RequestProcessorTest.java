/*
 * Sends two requests through RequestProcessor as the host sends them and checks the parsed
 * answers. The first writes files into the shared metadata directory and expects the file list to
 * name only form files. The second sends a ref request whose context cannot be parsed as a number,
 * and expects the error message, quotes and all, to still arrive as valid JSON.
 */
package com.aldaro.pbx.cc.server.jsonservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldaro.pbx.TestSupport;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RequestProcessorTest {

	@Test
	void metaFileListAnswersTheFormFilesThroughTheProcessor() throws Exception {
		Path dir = Files.createDirectories(TestSupport.ROOT.resolve("metadata"));
		// Only the name ending in .data.json is expected back; notes.txt is written to show that
		// other files are left out of the list.
		Files.writeString(dir.resolve("agentForm.data.json"), "[]");
		Files.writeString(dir.resolve("notes.txt"), "not a form");

		JsonObject response = TestSupport.response(TestSupport.request("ccMetaFileList", "grid", "fetch"));

		assertEquals(0, response.get("status").getAsInt());
		String names = response.getAsJsonArray("data").toString(); // other tests may add their own form files
		assertTrue(names.contains("{\"name\":\"agentForm.data.json\"}") && !names.contains("notes.txt"), names);
	}

	@Test
	void anErrorMessageWithQuotesIsAnsweredAsJson() {
		Map<String, Object> request = TestSupport.settings(); // a team name where its id is expected
		request.putAll(Map.of("service", "ref", "object", "ccTeamManagementFormAgents", "context", "Sales"));
		JsonObject response = TestSupport.response(request);
		JsonObject messages = response.getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("errorMessages");
		// The quotes in the message survive only if the server escaped them when it built the JSON
		// answer; otherwise parsing the response would fail before this assertion.
		assertEquals("For input string: \"Sales\"", messages.get("friendly_error").getAsString());
		assertEquals(messages.get("friendly_error"), messages.get("mes0"));
	}
}
