/*
 * Turns HTTP parameter maps into CDRReport operations and returns each result wrapped through
 * Gson. One lazily built instance owns a CDRReportDao. Create and update first build a bean with
 * CDRReport's creator and then hand it to the DAO, while read and delete work from the id string
 * alone. Listing is scoped to the usr parameter.
 */
package com.aldaro.pbx.cc.server.manager.cdrreport;

import com.google.gson.Gson;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityManagerAbstract;

import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

import org.apache.log4j.Logger;

public class CDRReportManager extends EntityManagerAbstract<CDRReport, CDRReportDao> {

	public static Logger logger = Logger.getLogger(CDRReportManager.class);
	private static CDRReportManager manager;
	private Gson gson;
	private CDRReportDao dao;
	private List<Criteria> filter;

	/**
	 * CDRReportManager is singleton
	 * 
	 * @param jdbcHelper
	 * @param gson
	 * 
	 * @return the shared instance
	 */
	public static synchronized CDRReportManager getInstance(JdbcHelper jdbcHelper, Gson gson) {
		// The instance is built once under the class lock; later calls return it and ignore the
		// JdbcHelper and Gson they pass.
		if (CDRReportManager.manager == null) {
			CDRReportDao dao = new CDRReportDao(jdbcHelper);
			CDRReportManager.manager = new CDRReportManager(dao, gson);
		}
		return CDRReportManager.manager;
	}

	private CDRReportManager(CDRReportDao dao, Gson gson) {
		this.dao = dao;
		this.gson = gson;
	}

	public void setFilter(Map<String, String[]> parameters) {
		
	}
	public void setFilter(List<Criteria> filter){
		this.filter = filter;
	};	

	/**
	 * Gets a list of entities based on filter (current user)
	 * 
	 * @return String
	 */
	@Override
	public String getList(Map<String, String[]> httpParams) {
		List<CDRReport> list = null;
		String user = Utils.getParameterAsString(httpParams, CDRReport.httpUser);
		// The query by user runs only while no criteria list has been set through setFilter.
		if (filter == null) {
			list = dao.getListBy(user);
		}
		return Utils.wrapListAsResponse(list, gson);
	}

	/**
	 * Creates an entity
	 * 
	 * @param parameters
	 * @return String
	 */
	@Override
	public String createEntity(Map<String, String[]> parameters) {
		CDRReport report = CDRReport.getCreator().createBean(parameters);
		CDRReport createdReport = dao.insertEntity(report);
		return Utils.wrapOneAsResponse(createdReport, gson);
	}

	/**
	 * Delete an entity by id
	 * 
	 * @param pkValue
	 * @return String
	 */
	@Override
	public String deleteEntity(String pkValue) {
		CDRReport report = dao.deleteEntity(pkValue);
		return Utils.wrapOneAsResponse(report, gson);
	}

	/**
	 * Gets an entity by id
	 * 
	 * @param pkValue
	 * 
	 * @return String
	 */
	@Override
	public String getEntity(String pkValue) {
		CDRReport report = dao.getEntity(pkValue);
		return Utils.wrapOneAsResponse(report, gson);
	}

	/**
	 * Updates an entity by id
	 * 
	 * @param parameters
	 * 
	 * @return String
	 */
	@Override
	public String updateEntity(Map<String, String[]> parameters) {
		// The id comes from the id parameter; when that parameter is missing or empty, the bean's
		// id is null.
		CDRReport report = CDRReport.getCreator().createBean(parameters);
		CDRReport updatedReport = dao.updateEntity(report);
		return Utils.wrapOneAsResponse(updatedReport, gson);
	}

	public CDRReportDao getDao() {
		return dao;
	}

	public void setDao(CDRReportDao dao) {
		this.dao = dao;
	}

	public String getHttpPkName() {
		return CDRReport.httpPkName;
	}

	protected CDRReport createEntityFromDefault() {
		// The cast selects the getEntity(String) overload, since a bare null would be ambiguous
		// with the Map overload.
		return dao.getEntity((String)null);
	}

	public String getEntity(Map<String, String[]> parameters) {
		// Reads the id parameter and delegates to getEntity(String).
		String pkValue = Utils.getParameterAsString(parameters, getHttpPkName());
		return getEntity(pkValue);
	}
	public CDRReport createBeanFromMap(@SuppressWarnings("rawtypes") Map parameters) {
		return null;
	}

}
