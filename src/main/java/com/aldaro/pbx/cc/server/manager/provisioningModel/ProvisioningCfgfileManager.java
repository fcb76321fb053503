/*
 * Request-level front for the configuration file DAO; it turns HTTP-style parameter maps into DAO
 * calls and returns Gson-built responses through Utils. processRequestParameters routes the
 * "entity" service by operation type, and for fetches by objecttype, to listing, loading, update,
 * creation or deletion. Creation first rejects a file that already exists on disk and then takes
 * the same write path as update.
 */
package com.aldaro.pbx.cc.server.manager.provisioningModel;

import com.google.gson.Gson;
import com.aldaro.pbx.server.DSOperationType;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityManagerAbstract;
import com.aldaro.pbx.server.manager.entity.EntityValidationException;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProvisioningCfgfileManager extends EntityManagerAbstract<ProvisioningCfgfile, ProvisioningCfgfileDao> {
  
  public static Logger logger = Logger.getLogger(ProvisioningCfgfileManager.class);
  
  /**
   * Created on the first getInstance call. Later calls ignore their arguments and return this
   * first instance with its DAO.
   */
  private static ProvisioningCfgfileManager manager;
  
  private Gson gson;
  
  private ProvisioningCfgfileDao dao;
  
  private List<Criteria> filter;

  public static ProvisioningCfgfileManager getInstance(String provisioningModelDirectory, Gson gson) {
    if(manager==null){
      ProvisioningCfgfileDao dao = new ProvisioningCfgfileDao(provisioningModelDirectory,gson);
      manager = new ProvisioningCfgfileManager(dao,gson);
    }
    return manager;
  }
  
  private ProvisioningCfgfileManager(ProvisioningCfgfileDao dao, Gson gson) {
    this.dao = dao;
    this.gson = gson;
  }
  
  @Override
  public String getHttpPkName() {
    return "fileName";
  }

  @Override
  public String processRequestParameters(Map<String, String[]> parameters) {
    String jsonResult = null;
    String service = Utils.getParameterAsString(parameters, "service");
    String object = Utils.getParameterAsString(parameters, "object");
    String objecttype = Utils.getParameterAsString(parameters, "objecttype");
    String operationType = Utils.getParameterAsString(parameters, DSOperationType.PARAMETER.getValue());
    Utils.getParameterAsString(parameters, getHttpPkName());

    // validate parameters
    if (service == null || object == null || operationType == null) {
      logger.debug("service="+service+" object="+object+" objecttype="+objecttype+" operationType="+operationType);
      return "wrong parameters in processRequestParameters";
    }
    
    setFilter(parameters);
    
    if (service.equals("entity")) {
      if (operationType.equals(DSOperationType.FETCH.getValue())) {
        if (objecttype.equals("grid")) {
          jsonResult = getList(parameters);
          
        }else if (objecttype.equals("form")){
          jsonResult = getEntity(parameters);
        }
      } else if (operationType.equals(DSOperationType.UPDATE.getValue())) {
          jsonResult = updateEntity(parameters);
        
      } else if (operationType.equals(DSOperationType.ADD.getValue())) {
        jsonResult = createEntity(parameters);
      
      } else if (operationType.equals(DSOperationType.REMOVE.getValue())) {
        jsonResult = deleteEntity(parameters);
      }
    }
    return jsonResult;
  }

  @Override
  public void setFilter(List<Criteria> filter) {

  }
  
  @Override
  public void setFilter(Map<String, String[]> parameters) {

  }
  
  @Override
  public String getList(Map<String, String[]> parameters) {
    List<ProvisioningCfgfile> list = dao.getListByFilter(null);
    
    return Utils.wrapListAsResponse(list, gson);
  }

  @Override
  public String getEntity(Map<String, String[]> parameters) {
   
    String pkValue = Utils.getParameterAsString(parameters, getHttpPkName());
    
    // Return default entity if PK is absent
    ProvisioningCfgfile entity = null;
    // An absent or empty key returns whatever createEntityFromDefault supplies, wrapped as one
    // item, without touching the disk.
    if(pkValue==null || pkValue.isEmpty()) {
      entity = createEntityFromDefault();
      return Utils.wrapOneAsResponse(entity, gson);
    }
    entity = dao.getEntity(parameters);
      
    return Utils.wrapOneAsResponse(entity, gson);
  }
  
  @Override
  public String getEntity(String pkValue) {
    // TODO Implement
    return null;
  }

  @Override
  protected ProvisioningCfgfile createEntityFromDefault() {
    return null;
  }

  @Override
  public String createEntity(Map<String, String[]> parameters) {
    
    // A duplicate means a file already exists at the path resolved from level, tenant and name.
    // The error names the fileName field with a message key.
    if(checkDuplicates(parameters)) {
      throw new EntityValidationException("ccProvisioningCfgfile",
          "fileName","provisioning_model_cfgfile_name_duplicate");
    }

    // Creation reuses update, since the DAO's update path creates the file when it is absent and
    // then writes the text.
    return updateEntity(parameters);
  }

  @Override
  public boolean checkDuplicates(Map<String, String[]> parameters) {
    ProvisioningCfgfile entity = createBeanFromMap(parameters);
    return dao.isFileExist(entity);
  }

  @Override
  public String updateEntity(Map<String, String[]> parameters) {

    ProvisioningCfgfile entity = createBeanFromMap(parameters);
    ProvisioningCfgfile updatedEntity = dao.updateEntity(entity);
    
    return Utils.wrapOneAsResponse(updatedEntity, gson);
  }
  
  @Override
  public ProvisioningCfgfile createBeanFromMap(Map<String, String[]> parameters) {
    return new ProvisioningCfgfile(parameters, gson);
  }

  @Override
  public String deleteEntity(String pkValue) {
    ProvisioningCfgfile deletedEntity = dao.deleteEntity(pkValue);
    return Utils.wrapOneAsResponse(deletedEntity, gson);
  }

  /**
   * Unlike the key-only version, this path also updates the named category and returns level and
   * tenant with the name.
   */
  public String deleteEntity(Map<String, String[]> parameters) {
    ProvisioningCfgfile deletedEntity = dao.deleteEntity(parameters);
    return Utils.wrapOneAsResponse(deletedEntity, gson);
  }
  
}
