/*
 * Models a report, with its id, owning user, name, description and a comma-separated list of
 * component ids. A static creator converts between three forms: database rows, HTTP parameter maps
 * and PreparedStatement parameters. Components are not read from the main row; ReportDao fills
 * them in separately from its detail query.
 */
package com.aldaro.pbx.cc.server.manager.report;

import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Entity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class Report implements Entity {

    /**
     * The HTTP and SQL names are kept separate because the user is sent as "usr" but stored in the
     * "username" column.
     */
    public static final String httpPkName                   = "id";
    public static final String sqlPkName                    = "id";

    public static final String httpUser                     = "usr";
    public static final String sqlUser                      = "username";

    public static final String completeReportFakeIdAsString = "-1";
    public static final String completeReportNameKey        = "cc_report_complete_name";
    public static final String completeReportDescKey        = "cc_report_complete_desc";

    private static UniCreator<Report> creator = new UniCreator<Report>() {

	@Override
	public Report createBean(final ResultSet rs) throws SQLException {
	    final Report report = new Report();
	    report.setId(rs.getLong(sqlPkName));
	    report.setUser(rs.getString(sqlUser));
	    report.setName(rs.getString("name"));
	    report.setDesc(rs.getString("description"));
	    return report;
	}

	@Override
	public Report createBean(final Map<String, String[]> parameters) {
	    final Report instance = new Report();

	    // An absent, empty or literal "null" value (any case, such as "NULL") becomes a null user
	    // and is later bound as SQL NULL.
	    final String user = Utils.getParameterAsString(parameters, httpUser);
	    if (user == null || user.isEmpty() || user.equalsIgnoreCase("null")) {
		instance.setUser(null);
	    } else {
		instance.setUser(user);
	    }

	    // The same blank and "null" rule applies to the id: "42" becomes 42L, while non-numeric
	    // text throws NumberFormatException.
	    final String sid = Utils.getParameterAsString(parameters, httpPkName);
	    if (sid == null || sid.isEmpty() || sid.equalsIgnoreCase("null")) {
		instance.setId(null);
	    } else {
		instance.setId(Long.valueOf(sid));
	    }

	    instance.setName(Utils.getParameterAsString(parameters, "name"));
	    instance.setDesc(Utils.getParameterAsString(parameters, "desc"));
	    // Components are kept as the raw CSV string from the request; ReportDao splits it when it
	    // inserts detail rows.
	    instance.setComponents(Utils.getParameterAsString(parameters, "components"));
	    return instance;
	}

	@Override
	public void mapStatement(final PreparedStatement stmt, final Report r) throws SQLException {
	    final String user = r.getUser();
	    try {
		if (user != null) {
		    stmt.setString(1, user);
		} else {
		    // A null user is bound as a typed VARCHAR NULL rather than a null string.
		    stmt.setNull(1, java.sql.Types.VARCHAR);
		}
	    } catch (SQLException ex) {
	    }

	    stmt.setString(2, r.getName());
	    stmt.setString(3, r.getDesc());
	    final Long id = r.getId();
	    try {
		if (id != null) {
		    stmt.setLong(4, id);
		} else {
		    stmt.setNull(4, java.sql.Types.BIGINT);
		}
	    } catch (SQLException ex) {
	    }
	}
    };

    private Long   id;
    private String name;
    private String desc;
    private String user;
    private String components;

    public static UniCreator<Report> getCreator() {
	return creator;
    }

    @Override
    public String getEntityIdAsString() {
	// Unboxing requires the id to be set; a null id throws NullPointerException.
	return Long.toString(id);
    }

    @Override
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

    public String getComponents() {
	return components;
    }

    public void setComponents(String componentsAsCSV) {
	this.components = componentsAsCSV;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
