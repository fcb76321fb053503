/*
 * Dispatches report requests from HTTP parameters to the create, read, update, delete and list
 * operations, and returns the result as a JSON response built with Gson. A single shared instance
 * is created on the first getInstance call and owns one ReportDao. Because
 * processRequestParameters is synchronized on that instance, requests are handled one at a time.
 * Grid and form requests share the same handlers; the only difference is that a grid fetch lists
 * reports and a form fetch loads one report by id.
 */
package com.aldaro.pbx.cc.server.manager.report;

import com.google.gson.Gson;
import com.aldaro.pbx.server.DSOperationType;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityManager;

import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

import org.apache.log4j.Logger;

public class ReportManager implements EntityManager {

    public static Logger logger = Logger.getLogger(ReportManager.class);
    /**
     * Created once; the jdbcHelper and gson passed to later getInstance calls are ignored.
     */
    private static ReportManager  manager;
    private Gson                gson;
    private ReportDao           dao;
    private List<Criteria>      filter;

    public static synchronized ReportManager getInstance(JdbcHelper jdbcHelper, Gson gson) {
	if (manager == null) {
	    final ReportDao dao = new ReportDao(jdbcHelper);
	    manager = new ReportManager(dao, gson);
	}
	return manager;
    }

    private ReportManager(ReportDao dao, Gson gson) {
	this.dao = dao;
	this.gson = gson;
    }

    @Override
    public synchronized String processRequestParameters(Map<String, String[]> parameters) {
	String jsonResult = null;
	final String service = Utils.getParameterAsString(parameters, "service");
	final String object = Utils.getParameterAsString(parameters, "object");
	final String objecttype = Utils.getParameterAsString(parameters, "objecttype");
	final String operationType = Utils.getParameterAsString(parameters, DSOperationType.PARAMETER.getValue());
	if (logger.isDebugEnabled()) {
	    logger.debug("ReportManager:processRequestParameters:service=" + service + " object=" + object + " objecttype=" + objecttype + " operationType=" + operationType);
	}
	// Read before validation, but the key is used only for remove and for a form fetch.
	final String pk = Utils.getParameterAsString(parameters, getHttpPkName());
	// If any of the four routing parameters is missing, the method returns a plain-text message
	// instead of JSON.
	if (service != null && object != null && objecttype != null && operationType != null) {
	    // The map overload of setFilter is empty, so any filter comes only from an earlier
	    // setFilter(List) call.
	    setFilter(parameters);
	    // Any objecttype other than "grid" or "form", or any operation not matched below, leaves
	    // jsonResult null and returns null.
	    if (objecttype.equals("grid")) {
		if (operationType.equals(DSOperationType.FETCH.getValue())) {
		    if (logger.isDebugEnabled()) {
			logger.debug("processRequestParameters:service:" + service + " parameters:" + parameters);
		    }
		    jsonResult = getList(parameters);
		} else if (operationType.equals(DSOperationType.UPDATE.getValue())) {
		    jsonResult = updateEntity(parameters);
		} else if (operationType.equals(DSOperationType.ADD.getValue())) {
		    jsonResult = createEntity(parameters);
		} else if (operationType.equals(DSOperationType.REMOVE.getValue())) {
		    jsonResult = deleteEntity(pk);
		}
	    } else if (objecttype.equals("form")) {
		if (operationType.equals(DSOperationType.FETCH.getValue())) {
		    jsonResult = getEntity(pk);
		} else if (operationType.equals(DSOperationType.UPDATE.getValue())) {
		    jsonResult = updateEntity(parameters);
		} else if (operationType.equals(DSOperationType.ADD.getValue())) {
		    jsonResult = createEntity(parameters);
		} else if (operationType.equals(DSOperationType.REMOVE.getValue())) {
		    jsonResult = deleteEntity(pk);
		}
	    }
	} else {
	    if (logger.isDebugEnabled()) {
		logger.debug("ReportManager:processRequestParameters:service=" + service + " object=" + object + " objecttype=" + objecttype + " operationType=" + operationType);
	    }
	    jsonResult = "wrong parameters in processRequestParameters";
	}
	return jsonResult;
    }

    @Override
    public void setFilter(Map<String, String[]> parameters){
    }

    @Override
    public void setFilter(List<Criteria> filter) {
	this.filter = filter;
    }

    @Override
    public String getList(Map<String, String[]> parameters) {
	// The "usr" parameter is passed to the DAO as the tenant, whose SQL filters by username only
	// when that value is non-empty.
	final List<Report> list = (filter == null) ? dao.getListBy(Utils.getParameterAsString(parameters, "usr")) : null;
	return Utils.wrapListAsResponse(list, gson);
    }

    @Override
    public String createEntity(Map<String, String[]> parameters) {
	// A blank or "null" id in the parameters produces a bean with a null id, as an insert needs.
	final Report report = Report.getCreator().createBean(parameters);
	final Report createdReport = dao.insertEntity(report);
	return Utils.wrapOneAsResponse(createdReport, gson);
    }

    @Override
    public String deleteEntity(String pkValue) {
	final Report report = dao.deleteEntity(pkValue);
	return Utils.wrapOneAsResponse(report, gson);
    }

    @Override
    public String getEntity(Map<String, String[]> parameters) {
	// Looks up the key under the name "id" and then delegates to the String overload.
	final String pkValue = Utils.getParameterAsString(parameters, getHttpPkName());
	return getEntity(pkValue);
    }

    @Override
    public String getEntity(String pkValue) {
	final Report report = dao.getEntity(pkValue);
	return Utils.wrapOneAsResponse(report, gson);
    }

    @Override
    public String updateEntity(Map<String, String[]> parameters) {
	final Report report = Report.getCreator().createBean(parameters);
	// The id comes from the request parameters and is bound last, in the WHERE id = ? of
	// ReportDao's update.
	final Report updatedReport = dao.updateEntity(report);
	return Utils.wrapOneAsResponse(updatedReport, gson);
    }

    public ReportDao getDao() {
	return dao;
    }

    public void setDao(ReportDao dao) {
	this.dao = dao;
    }

    @Override
    public boolean checkDuplicates(Map<String, String[]> parameters){
	return false;
    }

    @Override
    public String getHttpPkName() {
        return Report.httpPkName;
    }
}
