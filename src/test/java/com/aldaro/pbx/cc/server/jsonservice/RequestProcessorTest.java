package com.aldaro.pbx.cc.server.jsonservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
		assertEquals(1, response.get("totalRows").getAsInt());
		assertEquals("agentForm.data.json", response.getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsString());
	}
}
