package com.aldaro.pbx.example;

import com.aldaro.pbx.cc.server.jsonservice.RequestProcessor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the host, the module's web admin pages: it reads the module's settings and one
 * request from properties files into one map, hands it to {@link RequestProcessor} and prints the
 * answer. A request with <code>exportType</code> is exported, its bytes written to the file named
 * by <code>output</code> (default <code>export.&lt;exportType&gt;</code>).
 */
public class ExampleHost {

	public static void main(String[] args) throws IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		for (String fileName : args) {
			Properties properties = new Properties();
			try (InputStream in = new FileInputStream(fileName)) {
				properties.load(in);
			}
			for (String name : properties.stringPropertyNames()) {
				parameters.put(name, properties.getProperty(name));
			}
		}
		RequestProcessor processor = RequestProcessor.getInstance(parameters);
		String exportType = parameters.get("exportType");
		if (exportType == null) {
			System.out.println(processor.processRequest(parameters));
			return;
		}
		Object answer = processor.processExportRequest(parameters);
		if (answer instanceof byte[]) {
			String output = parameters.containsKey("output") ? parameters.get("output") : "export." + exportType;
			Files.write(Paths.get(output), (byte[]) answer);
			System.out.println("wrote " + output);
		} else {
			System.out.println(answer);
		}
	}
}
