/*
 * Turns one request's parameter map into a JSON string for the activity log by dispatching to the
 * DAO. processRequestParameters checks four required parameters, loads the "criteria" filter, then
 * picks an operation from objecttype ("grid" or "form") and the operation type. The filter field
 * is shared state: setFilter stores it, and getList and deleteEntities push it into the DAO before
 * querying or deleting. Each operation builds its response through the Utils wrap helpers, so
 * callers always get the response JSON shape except on bad parameters or an unmatched type, when a
 * plain message or null comes back.
 */
package com.aldaro.pbx.cc.server.changelog;

import com.google.gson.Gson;
import com.aldaro.pbx.server.DSOperationType;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class is entity manager for Activity Log component.
 */
public class ActivityLogManager implements EntityManager {
  
  /** Log4j logger.*/
  public final Logger log = Logger.getLogger(this.getClass());
  /** Activity Log entity DAO.*/
  private final ActivityLogDao dao;
  /** JSON converter.*/
  private final Gson          gson;
  /** Filter for selecting entities.*/
  private List<Criteria>      filter;
  
  /**
   * This is constructor.
   * 
   * @param dao
   *            - Activity Log DAO
   * @param gson
   *            - JSON converter
   */
  public ActivityLogManager(ActivityLogDao dao, Gson gson) {
    this.dao = dao;
    this.gson = gson;
  }
  
  @Override
  public String processRequestParameters(Map<String, String[]> parameters) {
    String jsonResult = null;
    
    String service = Utils.getParameterAsString(parameters, "service");
    String object = Utils.getParameterAsString(parameters, "object");
    String objecttype = Utils.getParameterAsString(parameters, "objecttype");
    String operationType = Utils.getParameterAsString(parameters, DSOperationType.PARAMETER.getValue());
    
    boolean clearChangeLog = "1".equals(Utils.getParameterAsString(parameters, "clearChangeLog"));
    
    // Reads the primary key from the "id" parameter, the name given by getHttpPkName; only the
    // remove and form fetch branches use it.
    String pk = Utils.getParameterAsString(parameters, getHttpPkName());
    
    log.debug("service=" + service + " object=" + object + " objecttype=" + objecttype + " operationType=" + operationType);
    
    // A missing required parameter yields a plain text message, not JSON, and returns before the
    // filter is touched.
    if ((service == null) || (object == null) || (objecttype == null) || (operationType == null)) {
      return "wrong parameters in processRequestParameters";
    }
    
    // Must run before dispatch, because getList and deleteEntities read the filter field. A
    // request without "criteria" keeps whatever filter an earlier request left.
    setFilter(parameters);
    
    // Matching is case-sensitive; an objecttype other than "grid" or "form", or an unmatched
    // operation type, leaves jsonResult null.
    if (objecttype.equals("grid")) {
      if (operationType.equals(DSOperationType.FETCH.getValue())) {
        // Only the exact value "1" clears. It deletes every row matching the current filter and
        // answers with a fixed empty response instead of re-reading the list.
        if (clearChangeLog) {
          deleteEntities();
          jsonResult = "{\"response\":{\"status\":0,\"totalRows\":0,\"data\":[]}}";
        } else {
          jsonResult = getList(parameters);
        }
      } else if (operationType.equals(DSOperationType.UPDATE.getValue()))
        jsonResult = updateEntity(parameters);
      else if (operationType.equals(DSOperationType.ADD.getValue()))
        jsonResult = createEntity(parameters);
      else if (operationType.equals(DSOperationType.REMOVE.getValue()))
        jsonResult = deleteEntity(pk);
      
    } else if (objecttype.equals("form")) {
      
      // A form fetch loads one record by the pk parameter, while a grid fetch returns a list.
      if (operationType.equals(DSOperationType.FETCH.getValue()))
        jsonResult = getEntity(pk);
      else if (operationType.equals(DSOperationType.UPDATE.getValue()))
        jsonResult = updateEntity(parameters);
      else if (operationType.equals(DSOperationType.ADD.getValue()))
        jsonResult = createEntity(parameters);
      else if (operationType.equals(DSOperationType.REMOVE.getValue()))
        jsonResult = deleteEntity(pk);
    }
    return jsonResult;
  }
  
  /**
   * Wipe entities by filter from the database.
   */
  private void deleteEntities() {
    // The DAO gets the current filter first so deleteByFilter removes only the matching rows.
    dao.setFilter(filter);
    dao.deleteByFilter();
  }
  
  @Override
  public void setFilter(List<Criteria> filter) {
    // Replaces the filter directly, with no JSON parsing.
    this.filter = filter;
  }
  
  @Override
  public void setFilter(Map<String, String[]> parameters) {
    log.debug("setFilter started");
    
    // Each array element is one JSON Criteria object, and all of them go into a new list in order.
    // When the key is absent the field is not reset.
    String[] jsonCriteriaArray = parameters.get("criteria");
    
    if (jsonCriteriaArray != null) {
      filter = new ArrayList<Criteria>();
      
      for (String jsonCriteria : jsonCriteriaArray) {
        Criteria criteria = gson.fromJson(jsonCriteria, Criteria.class);
        filter.add(criteria);
      }
    }
    log.debug("setFilter finished");
  }
  
  @Override
  public String getList(Map<String, String[]> parameters) {
    try {
      log.debug("getList started");
      List<ActivityLog> list = null;
      
      String tenantId = Utils.getParameterAsString(parameters, "tenantId");
      String pageSize = Utils.getParameterAsString(parameters, "tl_pageSize");
      String pageNum = Utils.getParameterAsString(parameters, "tl_page");
      String sortBy = Utils.getParameterAsString(parameters, "_sortBy");
      
      // Paging applies only when both tl_pageSize and tl_page are non-empty; a non-numeric value
      // makes Integer.valueOf throw NumberFormatException. For example, tl_pageSize=25 and
      // tl_page=2 set page size 25 and page 2 on the DAO.
      if ((pageSize != null) && (!pageSize.isEmpty()) && (pageNum != null) && (!pageNum.isEmpty())) {
        dao.setPageSize(Integer.valueOf(pageSize));
        dao.setPageNum(Integer.valueOf(pageNum));
      }
      
      dao.setSortBy(sortBy);
      dao.setFilter(filter);
      list = dao.getListBy(tenantId);

      // The same check picks the paged response, which also carries the total record count for the
      // tenant, so a grid can show page 2 of N.
      if ((pageSize != null) && (!pageSize.isEmpty()) && (pageNum != null) && (!pageNum.isEmpty())) {
        return Utils.wrapListAsResponse(list, gson, dao.getRecordsCount(tenantId), Integer.valueOf(pageNum), Integer.valueOf(pageSize));
      } else {
        return Utils.wrapListAsResponse(list, gson);
      }
      
    } finally {
      log.debug("getList finished");
    }
  }
  
  @Override
  public String getEntity(Map<String, String[]> parameters) {
    String pkValue = Utils.getParameterAsString(parameters, getHttpPkName());
    return getEntity(pkValue);
  }
  
  @Override
  public String getEntity(String pkValue) {
    try {
      log.debug("getEntity started");
      
      ActivityLog activityLog = dao.getEntity(pkValue);
      
      return Utils.wrapOneAsResponse(activityLog, gson);
    } finally {
      log.debug("getEntity finished");
      
    }
  }
  
  @Override
  public String createEntity(Map<String, String[]> parameters) {
    
    try {
      log.debug("createEntity with " + parameters + " started.");
      // Builds the bean from the raw parameters and returns the bean the DAO gives back after the
      // insert, not the input bean.
      ActivityLog activityLog = dao.getCreator().createBean(parameters);
      ActivityLog createdActivityLog = dao.insertEntity(activityLog);
      
      return Utils.wrapOneAsResponse(createdActivityLog, gson);
    } finally {
      log.debug("createEntity with finished.");
    }
  }
  
  @Override
  public String updateEntity(Map<String, String[]> parameters) {
    try {
      log.debug("updateEntity started.");
      // Same flow as createEntity, but the bean goes to the DAO's update.
      ActivityLog activityLog = dao.getCreator().createBean(parameters);
      ActivityLog updatedActivityLog = dao.updateEntity(activityLog);
      
      return Utils.wrapOneAsResponse(updatedActivityLog, gson);
    } finally {
      log.debug("updateEntity finished.");
    }
  }
  
  @Override
  public String deleteEntity(String pkValue) {
    try {
      log.debug("deleteEntity started.");
      // The response wraps whatever entity the DAO returns for the deleted key.
      ActivityLog activityLog = dao.deleteEntity(pkValue);
      
      return Utils.wrapOneAsResponse(activityLog, gson);
    } finally {
      log.debug("deleteEntity finished.");
    }
  }
  
  @Override
  public String getHttpPkName() {
    return "id";
  }
  
  @Override
  public boolean checkDuplicates(Map<String, String[]> parameters) {
    // Duplicates are never reported for activity log records.
    return false;
  }
  
}
