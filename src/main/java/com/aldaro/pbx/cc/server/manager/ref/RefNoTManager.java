/*
 * Keeps one manager per reference table name, each one wrapping a RefNoTDao for that table. The
 * create, read, update, delete and list calls turn request parameters into RefNoT beans through
 * RefNoT's creator, pass them to the DAO and wrap the result as a JSON response with Gson. The
 * synchronized getInstance guards the shared static map.
 */
package com.aldaro.pbx.cc.server.manager.ref;

import com.google.gson.Gson;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityManagerAbstract;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

public class RefNoTManager extends EntityManagerAbstract<RefNoT,RefNoTDao>  {

    public static final String REF_ENTITY_PREFIX = "ccref_";
    /**
     * Keyed by table name; it is read and written only inside the synchronized getInstance.
     */
    private static HashMap<String, RefNoTManager> managerMap = new HashMap<>();    
    
    private Gson                gson;
    private RefNoTDao           dao;
    private List<Criteria>      filter;

    /**
     * Only the first call for a table builds its manager, so later jdbcHelper and gson arguments
     * for the same name are ignored and the existing instance is returned.
     */
    public static synchronized RefNoTManager getInstance(JdbcHelper jdbcHelper, Gson gson, String tableName) {
	RefNoTManager manager;
	if (managerMap.get(tableName) != null) {
	    manager = managerMap.get(tableName);
	} else {
	    manager = new RefNoTManager(new RefNoTDao(jdbcHelper, tableName), gson);
	    managerMap.put(tableName, manager);
	}
	return manager;
    }

    private RefNoTManager(RefNoTDao dao, Gson gson) {
	this.dao = dao;
	this.gson = gson;
    }
    
    @Override
    public String getHttpPkName() {
	return "id";
    }

    /**
     * Request parameters never change the filter here; it is set only through the List overload.
     */
    @Override
    public void setFilter(Map<String, String[]> parameters){
    }
    
    @Override
    public void setFilter(List<Criteria> filter){
	this.filter = filter;
    }    

    @Override
    public String getList(Map<String, String[]> parameters) {
	// With no filter set, all rows are loaded; the null tenant has no effect because the DAO's
	// list SQL does not use it. With a filter set, the list is null and that null is what gets
	// wrapped.
	final List<RefNoT> list = (filter == null) ? dao.getListBy((String)null) : null;
	return Utils.wrapListAsResponse(list, gson);
    }

    @Override
    public String createEntity(Map<String, String[]> parameters) {
        // The bean comes only from the request parameters, so the insert uses whatever name,
        // description and numcode the client sent.
        final RefNoT instance = RefNoT.getCreator().createBean(parameters);
	final RefNoT createdInstance = dao.insertEntity(instance);
	return Utils.wrapOneAsResponse(createdInstance, gson);
    }

    @Override
    public String deleteEntity(String pkValue) {
	final RefNoT instance = dao.deleteEntity(pkValue);
	return Utils.wrapOneAsResponse(instance, gson);
    }

    @Override
    public String getEntity(String pkValue) {
	final RefNoT instance = dao.getEntity(pkValue);
	return Utils.wrapOneAsResponse(instance, gson);
    }

    @Override
    public String updateEntity(Map<String, String[]> parameters) {
        // The bean is rebuilt from the parameters, so the request must carry the id for the UPDATE
        // ... WHERE id = ? to match a row.
        final RefNoT instance = RefNoT.getCreator().createBean(parameters);
	final RefNoT updatedInstance = dao.updateEntity(instance);
	return Utils.wrapOneAsResponse(updatedInstance, gson);
    }

    public RefNoTDao getDao() {
        return dao;
    }

    public void setDao(RefNoTDao dao) {
        this.dao = dao;
    }

    @Override
    protected RefNoT createEntityFromDefault() {
        return null;
    }

    @Override
    public RefNoT createBeanFromMap(Map parameters) {
        return null;
    }
}
