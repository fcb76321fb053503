/*
 * Turns HTTP parameter maps and primary-key strings into PermsEntity operations and returns each
 * result as JSON text built with Gson through Utils. One process-wide instance is built lazily
 * with its own PermsEntityDao. Create and update parse the request with the PermsEntity creator,
 * pass the bean to the DAO and wrap whatever it returns.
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

public class PermsEntityManager extends EntityManagerAbstract<PermsEntity, PermsEntityDao> {

	public static Logger logger = Logger.getLogger(PermsEntityManager.class);
	private static PermsEntityManager manager;
	private Gson gson;
	private PermsEntityDao dao;
	private List<Criteria> filter;

	/**
	 * Synchronized so that concurrent first calls build only one instance; once it exists, the
	 * jdbcHelper and gson arguments of later calls are ignored.
	 */
	public static synchronized PermsEntityManager getInstance(JdbcHelper jdbcHelper, Gson gson) {
		if (manager == null) {
			PermsEntityDao dao = new PermsEntityDao(jdbcHelper);
			manager = new PermsEntityManager(dao, gson);
		}
		return manager;
	}

	private PermsEntityManager(PermsEntityDao dao, Gson gson) {
		super();
		this.dao = dao;
		this.gson = gson;
	}

	@Override
	public String getHttpPkName() {
		return PermsEntity.httpPkName;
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
		List<PermsEntity> list = null;
			// The String cast selects the getListBy overload that takes a String, and null is
			// passed; the request parameters are not consulted.
			list = dao.getListBy((String)null);
		return Utils.wrapListAsResponse(list, gson);
	}

	@Override
	protected PermsEntity createEntityFromDefault() {
		return null;
	}

	@Override
	public String createEntity(Map<String, String[]> parameters) {

		// The parsing rules of createBean(Map) apply here, so a non-numeric id or numcode throws
		// NumberFormatException before the DAO is reached.
		PermsEntity instance = PermsEntity.getCreator().createBean(parameters);
		PermsEntity createdInstance = dao.insertEntity(instance);
		return Utils.wrapOneAsResponse(createdInstance, gson);
	}

	@Override
	public String deleteEntity(String pkValue) {

		PermsEntity instance = dao.deleteEntity(pkValue);
		return Utils.wrapOneAsResponse(instance, gson);
	}

	@Override
	public String getEntity(String pkValue) {

		PermsEntity instance = dao.getEntity(pkValue);
		return Utils.wrapOneAsResponse(instance, gson);
	}

	@Override
	public String updateEntity(Map<String, String[]> parameters) {

		PermsEntity instance = PermsEntity.getCreator().createBean(parameters);
		PermsEntity updatedInstance = dao.updateEntity(instance);
		return Utils.wrapOneAsResponse(updatedInstance, gson);
	}

	public PermsEntityDao getDao() {
		return dao;
	}

	/**
	 * Replaces the DAO on the shared instance, so every later caller of getInstance uses the new
	 * one.
	 */
	public void setDao(PermsEntityDao dao) {
		this.dao = dao;
	}

	@Override
	public PermsEntity createBeanFromMap(Map parameters) {
		return null;
	}
}
