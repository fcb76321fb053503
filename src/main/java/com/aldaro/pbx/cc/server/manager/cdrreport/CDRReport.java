/*
 * Holds one CDR report definition and converts it between a cdr_reports row, an HTTP parameter map
 * and a prepared statement. The shared UniCreator reads requests using usr for the owner and desc
 * for the description. It binds username, name, description and id in that order. The chosen
 * component ids travel as a CSV string: only the parameter path fills it, and for rows read from
 * the database CDRReportDao sets it.
 */
package com.aldaro.pbx.cc.server.manager.cdrreport;

import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Entity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

public class CDRReport implements Entity<CDRReport> {
	public static final String httpPkName = "id";

	public static final String sqlPkName = "id";

	/**
	 * The owner arrives as usr in requests and is stored in the username column.
	 */
	public static final String httpUser = "usr";

	public static final String sqlUser = "username";

	public static final String completeReportFakeIdAsString = "-1";

	public static final String completeReportNameKey = "cdr_report_complete_name";

	public static final String completeReportDescKey = "cdr_report_complete_desc";

	private Long id;
	private String name;
	private String desc;
	private String user;
	private String components;
	private static UniCreator<CDRReport> creator = new UniCreator<CDRReport>() {

		@SuppressWarnings("null")
		@Override
		public CDRReport createBean(ResultSet rs) throws SQLException {
			CDRReport report = new CDRReport();
			report.setId(rs.getLong("id"));
			// components is left null here; the DAO fills it from cdr_report_components.
			report.setUser(rs.getString("username"));
			report.setName(rs.getString("name")) ;
			report.setDesc(rs.getString("description"));
			return report;
		}

		@Override
		public CDRReport createBean(Map<String, String[]> parameters) {
			CDRReport report = new CDRReport();
			String user = Utils.getParameterAsString(parameters, httpUser);
			// Empty text, or null in any case, leaves the owner null, which mapStatement then
			// binds as a VARCHAR null.
			if (user != null && !user.isEmpty() && !user.equalsIgnoreCase("null")) {
				report.setUser(user);
			} else {
				report.setUser(null);
			}

			String sid = Utils.getParameterAsString(parameters, httpPkName);
			if (sid != null && !sid.isEmpty() && !sid.equalsIgnoreCase("null")) {
				// A non-numeric id throws NumberFormatException; a missing or empty one leaves id
				// null.
				report.setId(Long.valueOf(sid));
			} else {
				report.setId(null);
			}

			report.setName(Utils.getParameterAsString(parameters, "name"));
			report.setDesc(Utils.getParameterAsString(parameters, "desc"));
			report.setComponents(Utils.getParameterAsString(parameters, "components"));

			return report;
		}

		// Positions match CDRReportDao's update statement: username, name and description, then id
		// in the WHERE clause. A null id is bound as a BIGINT null.
		@Override
		public void mapStatement(PreparedStatement stmt, CDRReport r)
				throws SQLException {
			String user = r.getUser();
			try {
				if (user != null) {
					stmt.setString(1, user);
				} else {
					stmt.setNull(1, Types.VARCHAR);
				}
			} catch (SQLException e) {
			}
			
			stmt.setString(2, r.getName());
			stmt.setString(3, r.getDesc());

			Long id = r.getId();
			try {
				if (id != null) {
					stmt.setLong(4, id);
				} else {
					stmt.setNull(4, Types.BIGINT);
				}
			} catch (SQLException e) {
			}

		}
	};

	public static UniCreator<CDRReport> getCreator() {
		return creator;
	}

	public String getEntityIdAsString() {
		// Long.toString unboxes id here, so it needs a non-null id.
		return Long.toString(id);
	}

	public String getHttpPkName() {
		return httpPkName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getComponents() {
		return components;
	}

	public void setComponents(String componentsAsCSV) {
		this.components = componentsAsCSV;
	}
	

	
}
