/*
 * Holds one call detail record and moves it between forms: the nested creator fills a row from a
 * JDBC result set, reading only the columns the select returned, and listToCsv turns a list of
 * rows into CSV text. Both walk the same nineteen fields in the same order. uniqueid doubles as
 * the entity key through getEntityIdAsString and getHttpPkName. The creator is a nested class, so
 * it writes the private fields directly, and setPlayUrl is the only setter.
 */
package com.aldaro.pbx.cc.server.cdrreport.cdrrow;

import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.entity.Entity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One call detail record of the <code>cdr</code> table.
 */
public class CDRRow implements Entity<CDRRow> {
	public static final String httpPkName = "uniqueid";
	/**
	 * Header names for listToCsv. Their order must match the values array built there, or every
	 * column after a mismatch would sit under the wrong header.
	 */
	private static final String[] CSV_FIELDS = {"calldate", "clid", "src", "dst", "dcontext", "channel", "dstchannel", "lastapp",
			"lastdata", "duration", "billsec", "disposition", "amaflags", "accountcode", "uniqueid", "userfield", "did", "trunk", "recording"};

	private static final UniCreator<CDRRow> creator = new CDRRowCreator();

	private Date calldate;
	private String clid;
	private String src;
	private String dst;
	private String dcontext;
	private String channel;
	private String dstchannel;
	private String lastapp;
	private String lastdata;
	private long duration;
	private long billsec;
	private String disposition;
	private String amaflags;
	private String accountcode;
	private String uniqueid;
	private String userfield;
	private String did;
	private String trunk;
	private String recording;
	private String playUrl;

	public static UniCreator<CDRRow> getCreator() {
		return creator;
	}

	@Override
	public String getEntityIdAsString() {
		return uniqueid;
	}

	@Override
	public String getHttpPkName() {
		return httpPkName;
	}

	public Date getCalldate() {
		return calldate;
	}

	public long getBillsec() {
		return billsec;
	}

	public String getRecording() {
		return recording;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	/**
	 * Returns the rows as CSV: a header line, then one line a row with its text fields quoted.
	 */
	public static String listToCsv(List<CDRRow> list) {
		// The header is written even for a null or empty list, so such input yields just one line.
		StringBuilder result = new StringBuilder(String.join(",", CSV_FIELDS)).append("\n");
		// A new formatter is made on each call, since SimpleDateFormat is not thread-safe. It
		// formats in the JVM's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (list != null) {
			for (CDRRow r : list) {
				// A null calldate stays null and so becomes an empty field. Duration and billsec
				// are boxed to Long.
				Object[] values = {r.calldate == null ? null : sdf.format(r.calldate), r.clid, r.src, r.dst, r.dcontext, r.channel,
						r.dstchannel, r.lastapp, r.lastdata, r.duration, r.billsec, r.disposition, r.amaflags, r.accountcode,
						r.uniqueid, r.userfield, r.did, r.trunk, r.recording};
				for (int i = 0; i < values.length; i++) {
					Object value = values[i];
					result.append(i == 0 ? "" : ",");
					// Text is quoted with inner quotes doubled, so a clid of "Bob" <100> is
					// written as """Bob"" <100>". A null string fails instanceof and leaves an
					// empty unquoted field, unlike an empty string, which gives two quotes.
					if (value instanceof String) {
						result.append('"').append(((String) value).replace("\"", "\"\"")).append('"');
					} else if (value != null) {
						// Only the two long values reach here, and they are written unquoted. The
						// formatted date is a String and was quoted above.
						result.append(value);
					}
				}
				result.append("\n");
			}
		}
		return result.toString();
	}

	/**
	 * Creates a row from whichever <code>cdr</code> columns the select holds.
	 */
	private static class CDRRowCreator implements UniCreator<CDRRow> {

		@Override
		public CDRRow createBean(ResultSet rs) throws SQLException {
			ResultSetMetaData meta = rs.getMetaData();
			Set<String> columns = new HashSet<String>();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				// Labels are lower-cased so that a column selected as CallDate still matches the
				// lower-case names checked below.
				columns.add(meta.getColumnLabel(i).toLowerCase());
			}
			CDRRow r = new CDRRow();
			r.calldate = columns.contains("calldate") ? rs.getTimestamp("calldate") : null;
			r.clid = text(rs, columns, "clid");
			r.src = text(rs, columns, "src");
			r.dst = text(rs, columns, "dst");
			r.dcontext = text(rs, columns, "dcontext");
			r.channel = text(rs, columns, "channel");
			r.dstchannel = text(rs, columns, "dstchannel");
			r.lastapp = text(rs, columns, "lastapp");
			r.lastdata = text(rs, columns, "lastdata");
			// A missing column gives 0, and getLong also gives 0 for SQL NULL, so the two cases
			// look alike.
			r.duration = columns.contains("duration") ? rs.getLong("duration") : 0;
			r.billsec = columns.contains("billsec") ? rs.getLong("billsec") : 0;
			r.disposition = text(rs, columns, "disposition");
			r.amaflags = text(rs, columns, "amaflags");
			r.accountcode = text(rs, columns, "accountcode");
			r.uniqueid = text(rs, columns, "uniqueid");
			r.userfield = text(rs, columns, "userfield");
			r.did = text(rs, columns, "did");
			r.trunk = text(rs, columns, "trunk");
			r.recording = text(rs, columns, "recording");
			return r;
		}

		private static String text(ResultSet rs, Set<String> columns, String name) throws SQLException {
			return columns.contains(name) ? rs.getString(name) : null;
		}

		@Override
		public CDRRow createBean(Map<String, String[]> map) {
			return null;
		}

		@Override
		public void mapStatement(PreparedStatement stmt, CDRRow bean) throws SQLException {
		}
	}
}
