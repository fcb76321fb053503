package com.aldaro.pbx.cc.server.jsonservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldaro.pbx.TestSupport;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class RequestProcessorTest {

	@Test
	void metaFileListAnswersTheFormFilesThroughTheProcessor() throws Exception {
		Path dir = Files.createDirectories(TestSupport.ROOT.resolve("metadata"));
		Files.writeString(dir.resolve("agentForm.data.json"), "[]");
		Files.writeString(dir.resolve("notes.txt"), "not a form");

		JsonObject response = TestSupport.response(TestSupport.request("ccMetaFileList", "grid", "fetch"));

		assertEquals(0, response.get("status").getAsInt());
		String names = response.getAsJsonArray("data").toString(); // other tests may add their own form files
		assertTrue(names.contains("{\"name\":\"agentForm.data.json\"}") && !names.contains("notes.txt"), names);
	}
}
