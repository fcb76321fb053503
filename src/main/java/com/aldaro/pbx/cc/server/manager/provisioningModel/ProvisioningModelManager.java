/*
 * Turns request parameter maps about provisioning models into calls on a ProvisioningModelDao and
 * returns JSON text built by Utils with Gson. processRequestParameters dispatches on service,
 * operation and objecttype to list, single fetch, add, update, remove, or a fetch of config file
 * references. getInstance creates one shared manager lazily from the first directory and Gson it
 * receives; later calls return that instance and ignore their arguments. Add and update both build
 * the model through the ProvisioningModel request constructor, and add first asks the DAO whether
 * the model already exists.
 */
package com.aldaro.pbx.cc.server.manager.provisioningModel;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

/**
 * This class implements http access to ProvisioningModel
 */
public class ProvisioningModelManager extends EntityManagerAbstract<ProvisioningModel, ProvisioningModelDao> {
	public static Logger logger = Logger.getLogger(ProvisioningModelManager.class);

	/**
	 * Shared lazily created instance; its DAO and Gson are fixed by the first getInstance call.
	 */
	private static ProvisioningModelManager manager;
	private Gson gson;
	private ProvisioningModelDao dao;
	private List<Criteria> filter;

	public static ProvisioningModelManager getInstance(String provisioningModelDirectory, Gson gson) {
		if (manager == null) {
			ProvisioningModelDao dao = new ProvisioningModelDao(provisioningModelDirectory, gson);
			manager = new ProvisioningModelManager(dao, gson);
		}
		return manager;
	}

	private ProvisioningModelManager(ProvisioningModelDao dao, Gson gson) {
		this.dao = dao;
		this.gson = gson;
	}

	@Override
	public String getHttpPkName() {
		return ProvisioningModel.httpPkName;
	}

	/**
	 * Returns an error text when service, object or operation is missing, and null when no branch
	 * matches, such as an unknown operation or ref object.
	 */
	public String processRequestParameters(Map<String, String[]> parameters) {
		String jsonResult = null;

		String service 		= Utils.getParameterAsString(parameters, "service");
		String object 		= Utils.getParameterAsString(parameters, "object");
		String objecttype 	= Utils.getParameterAsString(parameters, "objecttype");
		String operationType= Utils.getParameterAsString(parameters, DSOperationType.PARAMETER.getValue());
		String pk 			= Utils.getParameterAsString(parameters, getHttpPkName());		

		if (service == null || object == null || operationType == null) {
			logger.debug("service=" + service + " object=" + object + " objecttype=" + objecttype + " operationType=" + operationType);
			return "wrong parameters in processRequestParameters";
		}
		
		// Set filter
		setFilter(parameters);
		
		if (service.equals("entity")) {
			if (operationType.equals(DSOperationType.FETCH.getValue())) {
				if (objecttype.equals("grid")) {
					jsonResult = getList(parameters);
				} else if (objecttype.equals("form")) {
					jsonResult = getEntity(parameters);
				}
			} else if (operationType.equals(DSOperationType.UPDATE.getValue())) {
				jsonResult = updateEntity(parameters);
			} else if (operationType.equals(DSOperationType.ADD.getValue())) {
				jsonResult = createEntity(parameters);
			} else if (operationType.equals(DSOperationType.REMOVE.getValue())) {
				// Remove passes only the name value to the DAO; level and tenant are not sent.
				jsonResult = deleteEntity(pk);
			}
		} else if (service.equals("ref")) {
			if (operationType.equals(DSOperationType.FETCH.getValue())) {
				String refObject = object;
				if ("ccProvisioningModelFiles".equals(refObject)) {
					jsonResult = getModelFilesRef(parameters);
				}
			}
		}
		return jsonResult;
	}

	public void setFilter(List<Criteria> filter) {
		
	}

	public void setFilter(Map<String, String[]> parameters) {
		
	}

	/**
	 * Parses every "criteria" value as JSON into a Criteria. Malformed JSON is logged and rethrown
	 * as a RuntimeException. With no criteria the DAO receives a null filter.
	 */
	public String getList(Map<String, String[]> parameters) {
		List<Criteria> filter = null;
		String[] criteria = parameters.get("criteria"); 
		if(criteria != null && criteria.length > 0) {
			for (int i = 0; i < criteria.length; i++) {
				Criteria crt = null;
				try {
					crt = gson.fromJson(criteria[i], Criteria.class);
				} catch (JsonSyntaxException jse) {
					logger.debug(Utils.getStackTrace(jse));
					throw new RuntimeException(jse);
				}
				if (filter == null) {
					filter = new ArrayList<Criteria>();
				}
				filter.add(crt);
			}
		}
		List<ProvisioningModel> list = dao.getListByFilter(filter);
		return Utils.wrapListAsResponse(list, gson);
	}

	/**
	 * 
	 * @param parameters ("operation=fetch&service=entity&object=ccProvisioningModel&name=T3102")
	 */
	public String getEntity(Map<String, String[]> parameters) {
		// With a name present, queries by equals criteria on level, tenant and name; a missing
		// level or tenant goes into its criterion as null. The result is returned as a list.
		String pkValue = Utils.getParameterAsString(parameters, getHttpPkName());
		ProvisioningModel entity = null;
		if (pkValue == null || pkValue.isEmpty()) {
			entity = createEntityFromDefault();
			return Utils.wrapOneAsResponse(entity, gson);
		} else { 
			String level = Utils.getParameterAsString(parameters, "level");
			String tenant = Utils.getParameterAsString(parameters, "tenant");
			
			List<Criteria> criteriaList = new ArrayList<Criteria>();
			criteriaList.add(new Criteria("level", "equals", level));
			criteriaList.add(new Criteria("tenant", "equals", tenant));
			criteriaList.add(new Criteria(getHttpPkName(), "equals", pkValue));
			
			List<ProvisioningModel> oneItemAsList = dao.getListByFilter(criteriaList);
			return Utils.wrapListAsResponse(oneItemAsList, gson);
		}
	}

	@Override
	public String getEntity(String httpPkValue) {
		return null;
	}

	protected ProvisioningModel createEntityFromDefault() {
		return null;
	}

	@Override
	public String createEntity(Map<String, String[]> parameters) {
		// On a duplicate, throws an EntityValidationException that names the field and a message
		// key; otherwise add takes the same path as update.
		if (checkDuplicates(parameters)) {
			throw new EntityValidationException("ccProvisioningModel", ProvisioningModel.httpPkName, "provisioning_model_name_duplicate");
		}
		return updateEntity(parameters);
	}

	public boolean checkDuplicates(Map<String, String[]> parameters) {
		// Builds a full model from the parameters only so the DAO can test whether it already
		// exists.
		ProvisioningModel entity = createBeanFromMap(parameters);
		return dao.isModelExist(entity);
	}

	@Override
	public String updateEntity(Map<String, String[]> parameters){
		ProvisioningModel entity = createBeanFromMap(parameters);
		ProvisioningModel updatedEntity = dao.updateEntity(entity);
		return Utils.wrapOneAsResponse(updatedEntity, gson);
	}

	@Override
	public ProvisioningModel createBeanFromMap(Map<String, String[]> parameters) {
		return new ProvisioningModel(parameters, gson);
	}

	@Override
	public String deleteEntity(String pkValue) {
		ProvisioningModel deletedEntity = dao.deleteEntity(pkValue);
		return Utils.wrapOneAsResponse(deletedEntity, gson);
	}

	// Reference
	public String getModelFilesRef(Map<String, String[]> parameters) {
		String service 		= Utils.getParameterAsString(parameters, "service");
		String refObject 	= Utils.getParameterAsString(parameters, "object");
		
		// Checks service and object again so the method gives the same result when called
		// directly; any other combination returns null.
		if (service != null && service.equals("ref")) {
			if (refObject != null && !refObject.isEmpty()) {
				if ("ccProvisioningModelFiles".equals(refObject)) {
					List<Ref> references = dao.getConfigFileReferences(parameters);
					return Utils.wrapListAsResponse(references, gson);
				}
			}
		}
		return null;
	}

}
