package com.aldaro.pbx;

import com.aldaro.pbx.cc.server.jsonservice.RequestProcessor;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared test setup: the host's settings, MySQL databases made from the shipped schemas, and
 * requests sent through {@link RequestProcessor} as the host sends them.
 */
public class TestSupport {
	public static final String DB_USER = "pbxtest";
	public static final String DB_PASSWORD = "pbxtest";
	/** One folder for the JVM: the file managers keep the first directory they are given. */
	public static final Path ROOT;

	static {
		try {
			// Created once per JVM, in class initialisation, and shared by every test class.
			ROOT = Files.createTempDirectory("pbx-test");
		} catch (IOException e) {
			// A static initialiser cannot throw a checked exception, so a failure here makes the
			// class fail to load and every test using it fail.
			throw new IllegalStateException(e);
		}
	}

	/** The host's settings: every database on this machine, every directory under ROOT. */
	public static Map<String, Object> settings() {
		// A new map on each call, so callers can add request fields without affecting other
		// requests.
		Map<String, Object> map = new HashMap<String, Object>();
		// All three databases share host and credentials; only the database name differs.
		for (String prefix : new String[] {"backend", "queuelog_rep", "cdr_rep"}) {
			map.put(prefix + "_config_database", "1");
			map.put(prefix + "_hostname", "127.0.0.1");
			map.put(prefix + "_user", DB_USER);
			map.put(prefix + "_password", DB_PASSWORD);
		}
		map.put("backend_dbname", "pbxtest_backend");
		map.put("queuelog_rep_dbname", "pbxtest_queuelog");
		map.put("cdr_rep_dbname", "pbxtest_cdr");
		map.put("asterisk_root", ROOT.resolve("asterisk").toString());
		map.put("metadata_directory", ROOT.resolve("metadata").toString());
		map.put("provisioning_directory", ROOT.resolve("provisioning").toString());
		map.put("spool_directory", ROOT.resolve("spool").toString());
		return map;
	}

	/** A request for one entity operation, on top of the settings. */
	public static Map<String, Object> request(String object, String objecttype, String operationType) {
		// Every request carries the connection and directory settings with it.
		Map<String, Object> map = settings();
		map.put("service", "entity");
		map.put("object", object);
		map.put("objecttype", objecttype);
		map.put("_operationType", operationType);
		return map;
	}

	public static String process(Map<String, Object> request) {
		// Goes through the one shared processor instance, so all test classes in the JVM use the
		// same one.
		return RequestProcessor.getInstance().processRequest(request);
	}

	/** Sends the request and answers its parsed <code>response</code>. */
	public static JsonObject response(Map<String, Object> request) {
		String json = process(request);
		return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("response");
	}

	/** (Re)creates a database from a schema shipped on the classpath, open to the test user. */
	public static void createDatabase(String dbname, String schemaResource) throws SQLException, IOException {
		// Connects as root with no database selected, because the database may not exist yet.
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?user=root&password=");
				Statement st = c.createStatement()) {
			// Dropping first means each run starts with only the schema, with no rows left from
			// earlier runs.
			st.execute("DROP DATABASE IF EXISTS " + dbname);
			st.execute("CREATE DATABASE " + dbname);
			// MySQL chooses an account by client host, so the user is created for both local and
			// any-host connections.
			for (String host : new String[] {"localhost", "%"}) {
				st.execute("CREATE USER IF NOT EXISTS '" + DB_USER + "'@'" + host + "' IDENTIFIED BY '" + DB_PASSWORD + "'");
				st.execute("GRANT ALL ON " + dbname + ".* TO '" + DB_USER + "'@'" + host + "'");
				// FILE can only be granted globally. It lets the test user have the server write
				// files, as the export test expects.
				st.execute("GRANT FILE ON *.* TO '" + DB_USER + "'@'" + host + "'");
			}
			st.execute("USE " + dbname);
			// Splits only on a semicolon that ends a line, so semicolons inside a line stay in
			// their statement. For example, "A;\n\nB;\n" gives "A" and "B".
			for (String sql : readResource(schemaResource).split(";\\s*\\n")) {
				// Pieces holding only comment lines or blanks are skipped. A piece mixing comments
				// and SQL is sent whole.
				if (!sql.replaceAll("(?m)^--.*$", "").trim().isEmpty()) {
					st.execute(sql);
				}
			}
		}
	}

	/** Runs statements on a test database as root. */
	public static void sql(String dbname, String... statements) throws SQLException {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + dbname + "?user=root&password=");
				Statement st = c.createStatement()) {
			// Statements run in order on one connection, and the first failure stops the rest.
			for (String sql : statements) {
				st.execute(sql);
			}
		}
	}

	public static String readResource(String name) throws IOException {
		// A missing resource gives a null stream, so the read then fails with a
		// NullPointerException.
		try (InputStream in = TestSupport.class.getClassLoader().getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
