/*
 * Supplies EntityDaoAbstract with the SQL for the cdr_reports table and its cdr_report_components
 * detail table. Report rows are read and bound through CDRReport's creator. Component ids are
 * stored in cdr_report_components under report_id and gathered back into the report's components
 * CSV.
 */
package com.aldaro.pbx.cc.server.manager.cdrreport;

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

public class CDRReportDao extends EntityDaoAbstract<CDRReport> {

	public static Logger logger = Logger.getLogger(CDRReportDao.class);


	public CDRReportDao(JdbcHelper jdbcHelper) {
		this.jdbcHelper = jdbcHelper;
	}

	public UniCreator<CDRReport> getCreator() {
		return CDRReport.getCreator();
	}

	public CDRReport createEntity(String pkValue) {
		CDRReport report = new CDRReport();
		// A null or non-numeric key makes Long.valueOf throw NumberFormatException.
		report.setId(Long.valueOf(pkValue));
		return report;
	}

	@Override
	public List<CDRReport> getListByFilter(List<Criteria> criteria) {
		return null;
	}

	@Override
	public String getSqlListByUser(String user) {
		// A non-empty user value adds WHERE username = ?; when isValueEmpty reports it as empty,
		// every report is selected. Results are ordered by name.
		String sql = "SELECT id, username, name, description FROM cdr_reports" + 
				(isValueEmpty(user) ? "" : (" WHERE " + CDRReport.sqlUser + " = ?"))
				+ " ORDER BY name";
		return sql;
	}

	@Override
	public String getSqlDelete() {
		String sql = "DELETE  FROM cdr_reports WHERE id = ? ";
		return sql;
	}

	@Override
	public String getSqlUpdate() {
		// Placeholder order matches CDRReport's mapStatement bindings one for one.
		return "UPDATE cdr_reports SET username = ?, name = ?, description = ? WHERE id = ?";
	}

	@Override
	public List<String> getSqlList4Details() {
		List<String> list = new ArrayList<String>(); 
		// There is only one detail query, so setDetailIdsAsCSV reads details at index 0.
		list.add("SELECT rep_component_id FROM cdr_report_components c WHERE report_id = ?");
		return list;
	}

	@Override
	public String getSqlEntityById() {
		String sql = "SELECT id, username, name, description FROM cdr_reports WHERE id = ? ";
		return sql;
	}

	@Override
	public void setDetailIdsAsCSV(CDRReport report, List<List<String>> details) {
		report.setComponents(Utils.getListAsCSV(details.get(0)));
	}

	@Override
	public String getSqlInsert() {
		String sql = "INSERT INTO cdr_reports (username, name, description) VALUES (?, ?, ?)";
		return sql;
	}

	@Override
	public void deleteDetails(String pkValue) {
		deleteDetails("cdr_report_components", "report_id", pkValue);
	}

	@Override
	public void insertDetails(CDRReport report, String reportId) {
		final String componentsAsCSV = report.getComponents();
		// Component ids in the CSV are bound as INTEGER under rep_component_id, keyed by
		// report_id.
		insertDetails("cdr_report_components", "report_id", "rep_component_id", Types.INTEGER, componentsAsCSV, reportId);
	}

	public CDRReport getEntity(Map<String, String[]> parameters) {
		return null;
	}
	
	
}
