/*
 * Builds the SQL for the reports table and its detail table report_components, which links a
 * report id to component ids. A report's components CSV is written as detail rows through
 * insertDetails and cleared through deleteDetails. It is read back through the query in
 * getSqlList4Details, whose result setDetailIdsAsCSV joins into a CSV again. Row and statement
 * mapping comes from Report's creator.
 */
package com.aldaro.pbx.cc.server.manager.report;

import com.aldaro.pbx.cc.server.manager.entity.EntityDaoAbstract;
import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

import org.apache.log4j.Logger;

public class ReportDao extends EntityDaoAbstract<Report> {

    public static Logger logger = Logger.getLogger(ReportDao.class);

    public ReportDao(JdbcHelper jdbcHelper) {
        this.jdbcHelper = jdbcHelper;
    }

    @Override
    public UniCreator<Report> getCreator() {
        return Report.getCreator();
    }

    @Override
    public Report createEntity(String pkValueAsString) {
    	final Report report = new Report();
        report.setId(Long.valueOf(pkValueAsString));
        return report;
    }

    @Override
    public String getSqlListByUser(String tenantId) {
        // An empty tenantId gives every report; otherwise only rows whose username equals that
        // value, e.g. "ops" adds WHERE username = ?. Both cases are sorted by name.
        final String sql = "SELECT id, username, name, description FROM reports" + (isValueEmpty(tenantId) ? "" : " WHERE username = ?") + " ORDER BY name";
        return sql;
    }

    @Override
    public String getSqlDelete() {
        final String sql = "DELETE  FROM reports WHERE id = ? ";
        return sql;
    }

    @Override
    public String getSqlUpdate() {
        // The placeholder order username, name, description, id matches the positions that
        // Report's mapStatement binds.
        return "UPDATE reports SET username = ?, name = ?, description = ? WHERE id = ?";
    }

    @Override
    public List<String> getSqlList4Details() {
        final List<String> list = new ArrayList<String>();
        // This is the only detail query, so its result is list entry 0 in setDetailIdsAsCSV;
        // adding a query here shifts those indices.
        list.add("SELECT rep_component_id FROM report_components c WHERE report_id = ?");
        return list;
    }

    @Override
    public String getSqlEntityById() {
        final String sql = "SELECT id, username, name, description FROM reports WHERE id = ? ";
        return sql;
    }

    @Override
    public void setDetailIdsAsCSV(Report report, List<List<String>> details) {
	// details.get(0) holds the rep_component_id values from the first detail query, joined into
	// one CSV string.
	report.setComponents(Utils.getListAsCSV(details.get(0)));
    }

    @Override
    public String getSqlInsert() {
        // The id is left out, so mapStatement's binding at position 4 has no placeholder to fill
        // in this statement.
        final String sql = "INSERT INTO reports (username, name, description) VALUES (?, ?, ?)";
        return sql;
    }

    @Override
    public void deleteDetails(String pkValueAsString) {
        // Removes every report_components row whose report_id equals the given key.
        deleteDetails("report_components", "report_id", pkValueAsString);
    }

    @Override
    public void insertDetails(final Report report, String pkValueAsString) {
        final String componentsAsCSV = report.getComponents();
        // Each component id in the CSV becomes a row in rep_component_id, bound as INTEGER and
        // linked through report_id.
        insertDetails("report_components", "report_id", "rep_component_id", Types.INTEGER, componentsAsCSV, pkValueAsString);
    }

    @Override
    public List<Report> getListByFilter(List<Criteria> criteria) {
        return null;
    }

    @Override
    public Report getEntity(Map<String, String[]> parameters) {
        return null;
    }
}
