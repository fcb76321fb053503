/*
 * Serves request parameter maps for provisioning model categories and answers each one with a JSON
 * string built through Gson. processRequestParameters routes a request to one of several
 * operations: list, single fetch, create, update, delete or the category reference lookup. Each
 * operation builds a ProvisioningCategory or a Criteria list from the same map, passes it to the
 * shared DAO, and wraps the DAO result with Utils. One static instance is kept, and every caller
 * uses whichever DAO was set on it last.
 */
package com.aldaro.pbx.cc.server.manager.provisioningModel;

import com.google.gson.Gson;
import com.aldaro.pbx.cc.server.ref.Ref;
import com.aldaro.pbx.server.DSOperationType;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityManagerAbstract;
import com.aldaro.pbx.server.manager.entity.EntityValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProvisioningCategoryManager extends EntityManagerAbstract<ProvisioningCategory,ProvisioningCategoryDao> {

    public static Logger  logger = Logger.getLogger(ProvisioningCategoryManager.class);
    private static ProvisioningCategoryManager manager;
    private Gson          gson;
    private ProvisioningCategoryDao dao;
    private List<Criteria> filter;

    /**
     * A new DAO is built on every call. The first call creates the singleton around it, and each
     * later call swaps it into that same instance. The Gson stored in the manager stays the one
     * from the first call.
     */
    public static ProvisioningCategoryManager getInstance(String provisioningModelDirectory,Gson gson){
        
        ProvisioningCategoryDao dao = new ProvisioningCategoryDao(provisioningModelDirectory,gson);
        if(manager == null) {
            manager = new ProvisioningCategoryManager(dao,gson);
        } else {
            manager.setDao(dao);
        }
        return manager;
    }
    
    private ProvisioningCategoryManager(ProvisioningCategoryDao dao, Gson gson){
        this.dao = dao;
        this.gson = gson;
    }

    @Override
    public String getHttpPkName(){
        return "name";
    }
    
    @Override
    public String processRequestParameters(Map<String, String[]> parameters) {

        String jsonResult = null;
        String service = Utils.getParameterAsString(parameters,"service");
        String object = Utils.getParameterAsString(parameters,"object");
        String objecttype = Utils.getParameterAsString(parameters,"objecttype");
        String operationType = Utils.getParameterAsString(parameters, DSOperationType.PARAMETER.getValue());
        String pk = Utils.getParameterAsString(parameters,this.getHttpPkName());
        
        // Service, object and operation type are required. A fetch that lacks objecttype matches
        // no branch and returns null.
        if (service == null || object == null || operationType == null) {
            logger.debug("service=" + service + " object="+ object+" objecttype=" + objecttype + " operationType=" + operationType);
            return "wrong parameters in processRequestParameters";
        }
        
        
        // Routing example: service "entity" with the fetch operation goes to getList for
        // objecttype "grid" and to getEntity for "form". Update, add and remove go to
        // updateEntity, createEntity and deleteEntity. Any unmatched combination returns null.
        if (service.equals("entity")) {
            if (operationType.equals(DSOperationType.FETCH.getValue())) {

                if ("grid".equals(objecttype)) {
                    jsonResult = getList(parameters);
                } else if ("form".equals(objecttype)) {
                    jsonResult = getEntity(parameters);
                }
            } else if (operationType.equals(DSOperationType.UPDATE.getValue())) {
                jsonResult = updateEntity(parameters);
            } else if (operationType.equals(DSOperationType.ADD.getValue())) {
                jsonResult = createEntity(parameters);
            } else if (operationType.equals(DSOperationType.REMOVE.getValue())) {
                // Remove uses only the name key.
                jsonResult = deleteEntity(pk);
            }
        } else if (service.equals("ref")){
            if (operationType.equals(DSOperationType.FETCH.getValue())) {
                String refObject = object;
                // For the ref service, only a fetch of this object name is answered, and
                // getCategoryRef checks the same two values again.
                if("ccProvisioningModelCategory".equals(refObject)){
                    jsonResult = getCategoryRef(parameters);
                }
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

    /**
     * Get list of ProvisioningCategory by filter from parameters
     */
    @Override
    public String getList(Map<String, String[]> parameters) {
        List<Criteria> criteriaList = Utils.getCriteriaList(parameters, gson, logger);
        // The multi criterion is added only when the request already carried criteria, so a
        // request without a filter ignores multi.
        if(criteriaList!=null && criteriaList.size()>0){
            String multi = Utils.getParameterAsString(parameters,"multi");
            if(multi!=null){
                criteriaList.add(new Criteria("multi", "equals", multi));
            }
        }
        List<ProvisioningCategory> list = dao.getListByFilter(criteriaList);
        return Utils.wrapListAsResponse(list, gson);
    }
    
    @Override
    public String getEntity(Map<String, String[]> parameters){
        String pkValue = Utils.getParameterAsString(parameters, getHttpPkName());
        ProvisioningCategory entity = null;
        if (pkValue == null || pkValue.isEmpty()) {
            entity = createEntityFromDefault();
            return Utils.wrapOneAsResponse(entity, gson);
        } else {
            String level = Utils.getParameterAsString(parameters, "level");
            String tenant = Utils.getParameterAsString(parameters, "tenant");
            // A keyed fetch filters on level, tenant and name together, and adds multi when
            // present. Level and tenant are added even when absent from the request.
            List<Criteria> criteriaList = new ArrayList<Criteria>();;
            criteriaList.add(new Criteria("level", "equals", level));
            criteriaList.add(new Criteria("tenant", "equals", tenant));
            criteriaList.add(new Criteria(getHttpPkName(), "equals", pkValue));
            String multi = Utils.getParameterAsString(parameters,"multi");
            if(multi!=null){
                criteriaList.add(new Criteria("multi", "equals", multi));
            }
            List<ProvisioningCategory> oneItemAsList = dao.getListByFilter(criteriaList);
            // The match comes back wrapped as a list, not as one object.
            return Utils.wrapListAsResponse(oneItemAsList, gson);
        }
    }
    
    @Override
    public String getEntity(String pkValue){
        return null;
    }

    @Override
    protected ProvisioningCategory createEntityFromDefault() {
        return null;
    }

    @Override
    public String createEntity(Map<String, String[]> parameters) {
        // Creation is a duplicate check followed by the same DAO write path as update, so the bean
        // is built twice. A duplicate throws a validation error on the name field instead of
        // returning JSON.
        if(checkDuplicates(parameters)){
            throw new EntityValidationException("ccProvisioningCategory", "name", "provisioning_model_category_name_duplicate");
        } 
        return updateEntity(parameters);
    }
    
    @Override
    public boolean checkDuplicates(Map<String, String[]> parameters) {
        // The DAO receives the whole bean built from the request, not only its name.
        ProvisioningCategory entity = createBeanFromMap(parameters);
        return dao.isCategoryExist(entity);
    }

    @Override
    public String updateEntity(Map<String, String[]> parameters) {
        ProvisioningCategory entity = createBeanFromMap(parameters);
        ProvisioningCategory updatedEntity = dao.updateEntity(entity);
        return Utils.wrapOneAsResponse(updatedEntity, gson);
    }

    @Override
    public ProvisioningCategory createBeanFromMap(Map<String, String[]> parameters) {
        return new ProvisioningCategory(parameters, gson);
    }

    @Override
    public String deleteEntity(String pkValue) {
        ProvisioningCategory deletedEntity = dao.deleteEntity(pkValue);
        return Utils.wrapOneAsResponse(deletedEntity, gson);
    }
    
    public String getCategoryRef(Map<String, String[]> parameters) {
        String service = Utils.getParameterAsString(parameters, "service");
        String refObject = Utils.getParameterAsString(parameters, "object");
        // This guard serves direct callers. It returns null unless service is "ref" and object is
        // exactly "ccProvisioningModelCategory"; otherwise the DAO receives the full parameter
        // map.
        if (service != null && service.equals("ref")) {
            if (refObject == null || refObject.isEmpty()||
                    !"ccProvisioningModelCategory".equals(refObject)) {
                return null;
            }
        }else{
            return null;
        }
        List<Ref> references = dao.getCategoryRef(parameters);
        return Utils.wrapListAsResponse(references, gson);
    }
    
    public ProvisioningCategoryDao getDao() {
        return dao;
    }

    public void setDao(ProvisioningCategoryDao dao) {
        this.dao = dao;
    }
    
}
