/*
 * Turns HTTP parameter maps and key strings into PermsFeature operations and returns each result
 * as Gson-built JSON text through Utils. A single lazily built instance owns its PermsFeatureDao.
 * Create and update parse the request with the PermsFeature creator, so the joined names are
 * absent from those beans, and then pass the bean to the DAO.
 */
package com.aldaro.pbx.cc.server.manager.perms;

import com.google.gson.Gson;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityManagerAbstract;

import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

import org.apache.log4j.Logger;

public class PermsFeatureManager extends EntityManagerAbstract<PermsFeature, PermsFeatureDao> {

	public static Logger logger = Logger.getLogger(PermsFeatureManager.class);
	private static PermsFeatureManager manager;
	private Gson gson;
	private PermsFeatureDao dao;
	private List<Criteria> filter;

	/**
	 * Synchronized so that only one instance is ever built; arguments passed after the first call
	 * are ignored.
	 */
	public static synchronized PermsFeatureManager getInstance(JdbcHelper jdbcHelper, Gson gson) {
		if (manager == null) {
			PermsFeatureDao dao = new PermsFeatureDao(jdbcHelper);
			manager = new PermsFeatureManager(dao, gson);
		}
		return manager;
	}

	private PermsFeatureManager(PermsFeatureDao dao, Gson gson) {
		super();
		this.dao = dao;
		this.gson = gson;
	}

	@Override
	public String getHttpPkName() {
		return PermsFeature.httpPkName;
	}

	@Override
	public void setFilter(Map<String, String[]> parameters) {
	}

	@Override
	public void setFilter(List<Criteria> filter) {
		this.filter = filter;
	}

	@Override
	public String getList(Map<String, String[]> parameters) {
		List<PermsFeature> list = null;
			// The cast picks the String overload of getListBy, with null as its argument; the
			// request parameters are not read.
			list = dao.getListBy((String)null);
		return Utils.wrapListAsResponse(list, gson);
	}

	@Override
	protected PermsFeature createEntityFromDefault() {
		return null;
	}

	@Override
	public String createEntity(Map<String, String[]> parameters) {

		// A non-numeric id, numcode, entityid or feature_groupid makes createBean throw
		// NumberFormatException before any database call.
		PermsFeature instance = PermsFeature.getCreator().createBean(parameters);
		PermsFeature createdInstance = dao.insertEntity(instance);
		return Utils.wrapOneAsResponse(createdInstance, gson);
	}

	@Override
	public String deleteEntity(String pkValue) {

		PermsFeature instance = dao.deleteEntity(pkValue);
		return Utils.wrapOneAsResponse(instance, gson);
	}

	@Override
	public String getEntity(String pkValue) {

		PermsFeature instance = dao.getEntity(pkValue);
		return Utils.wrapOneAsResponse(instance, gson);
	}

	@Override
	public String updateEntity(Map<String, String[]> parameters) {

		PermsFeature instance = PermsFeature.getCreator().createBean(parameters);
		PermsFeature updatedInstance = dao.updateEntity(instance);
		return Utils.wrapOneAsResponse(updatedInstance, gson);
	}

	public PermsFeatureDao getDao() {
		return dao;
	}

	/**
	 * Swaps the DAO on the shared instance, which affects every caller of getInstance.
	 */
	public void setDao(PermsFeatureDao dao) {
		this.dao = dao;
	}

	@Override
	public PermsFeature createBeanFromMap(Map parameters) {
		return null;
	}
}
