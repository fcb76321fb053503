/*
 * Base request handler that reads the service, object, objecttype and operation parameters, lets
 * the subclass set its filter, and then routes to list, single-entity, update, create or delete
 * methods. Subclasses supply the key parameter name, a default entity and a bean built from the
 * request map. The generic pair ties each manager to one entity type and the DAO that stores it.
 * Responses are built by serialising entities with the configured Gson through Utils.
 */
package com.aldaro.pbx.server.manager.entity;

import com.google.gson.Gson;
import com.aldaro.pbx.server.DSOperationType;
import com.aldaro.pbx.server.manager.Utils;

import java.util.Map;

import org.apache.log4j.Logger;

public abstract class EntityManagerAbstract<E extends Entity<E>, D extends EntityDao<E>> implements EntityManager{
	
	public static Logger logger = Logger.getLogger(EntityManagerAbstract.class);
	
	private Gson gson;
	private D dao;
	
	/**
	 * The no-argument constructor leaves dao and gson unset; the protected one stores the DAO and
	 * Gson that getEntity and updateEntity below rely on.
	 */
	public EntityManagerAbstract(){
		
	}

	protected EntityManagerAbstract(D dao, Gson gson) {
		this.dao = dao;
		this.gson = gson;
	}
	
	@Override
	public String processRequestParameters(Map<String, String[]> parameters) {
		String json = null;
		
		final String service = Utils.getParameterAsString(parameters, "service");
		final String object = Utils.getParameterAsString(parameters, "object");
		final String objecttype = Utils.getParameterAsString(parameters, "objecttype");
		
		final String operationType = Utils.getParameterAsString(parameters, DSOperationType.PARAMETER.getValue());
		final String pk = Utils.getParameterAsString(parameters, getHttpPkName());
		
		// All four routing parameters must be present; otherwise a fixed error text is returned
		// and nothing is dispatched.
		if (service == null || object == null || objecttype == null || operationType == null) {
			logger.debug("service=" + service + " object=" + object + " objecttype=" + objecttype + 
					" operationType=" + operationType);
			return "wrong parameters in processRequestParameters";
		}		
		// The filter is set from the request before any operation runs, so the list and fetch
		// methods can see it.
		setFilter(parameters);
		// Example: the FETCH operation value with objecttype "grid" goes to getList, with "form"
		// to getEntity(Map); any other objecttype, or an operation matching none of the four
		// branches, leaves json null and null is returned.
		if (operationType.equals(DSOperationType.FETCH.getValue())) {
			if (objecttype.equals("grid")) {
				// get list of objects
				json = getList(parameters);
			} else if (objecttype.equals("form")) {
				json = getEntity(parameters);
			}
		} else if (operationType.equals(DSOperationType.UPDATE.getValue())) {
			json = updateEntity(parameters);
		}
		else if(operationType.equals(DSOperationType.ADD.getValue())) {
			json = createEntity(parameters);
		} else if (operationType.equals(DSOperationType.REMOVE.getValue())) {
			// Delete uses the key read above with the name from getHttpPkName, so subclasses
			// decide which parameter holds the key.
			json = deleteEntity(pk);
		}
		
		// return json
		return json;
	}
	
	protected abstract E createEntityFromDefault();
	
	public abstract E createBeanFromMap(Map<String, String[]> parameters);
	
	@Override
	public String getEntity(Map<String, String[]> parameters) {
		String pkValue = Utils.getParameterAsString(parameters, getHttpPkName());
		E entity = null;
		// A present, non-empty key loads the stored entity; a missing or empty key returns a
		// default entity for a new form.
		if(pkValue != null && !pkValue.isEmpty()){
			return getEntity(pkValue);
		} else {
			entity = createEntityFromDefault(); //TODO is entity needed at all ?
			return Utils.wrapOneAsResponse(entity, gson);
		}
	}
	
	@Override
	public String updateEntity(Map<String, String[]> parameters) {
		// The request map becomes a bean first, then the DAO update result is what gets
		// serialised, not the bean sent in.
		E entity = createBeanFromMap(parameters);
		E updatedEntity = dao.updateEntity(entity);
		return Utils.wrapOneAsResponse(updatedEntity, gson);
	}
	
	@Override
	public boolean checkDuplicates(Map<String, String[]> parameters) {
		// Reports no duplicates for every request unless a subclass overrides this.
		return false;
	}
}
