/*
 * Exposes user-group create, read, update, delete and list as JSON strings. Request parameter maps
 * become PermsUserGroup beans through the entity's creator, are passed to one PermsUserGroupDao,
 * and the result is wrapped with Gson through Utils. getInstance builds one shared manager lazily.
 * The JdbcHelper and Gson from the first call are kept, and arguments on later calls are ignored.
 * A criteria filter can be stored, and getList consults it.
 */
package com.aldaro.pbx.cc.server.manager.perms;

import com.google.gson.Gson;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityManagerAbstract;

import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

public class PermsUserGroupManager extends EntityManagerAbstract<PermsUserGroup, PermsUserGroupDao> {
	private static PermsUserGroupManager manager;
	private Gson gson;
	private PermsUserGroupDao dao;

	private List<Criteria> filter;

	/**
	 * Synchronized so that concurrent first calls cannot build two managers.
	 */
	public static synchronized PermsUserGroupManager getInstance(final JdbcHelper jdbcHelper, final Gson gson) {
		if (manager == null) {
			manager = new PermsUserGroupManager(new PermsUserGroupDao(jdbcHelper), gson);
		}
		return manager;
	}

	private PermsUserGroupManager(final PermsUserGroupDao dao, final Gson gson) {
		super();
		this.dao = dao;
		this.gson = gson;
	}

	@Override
	protected PermsUserGroup createEntityFromDefault() {
		return null;
	}

	@Override
	public PermsUserGroup createBeanFromMap(final Map parameters) {
		return null;
	}

	@Override
	public String getHttpPkName() {
		return "id";
	}

	@Override
	public void setFilter(final Map<String, String[]> parameters) {
	}

	@Override
	public void setFilter(List<Criteria> filter) {
		this.filter = filter;
	}

	@Override
	public String getList(final Map<String, String[]> parameters) {
		List<PermsUserGroup> list = null;
		// The tenant comes from the "current_tenant_id" parameter. When it is empty, the DAO's SQL
		// lists groups of all tenants.
		String tenantId = Utils.getParameterAsString(parameters, "current_tenant_id");
		// Only when no criteria filter has been set does a query run. Otherwise list stays null
		// and null is what gets wrapped.
		if (filter == null)
			list = dao.getListBy(tenantId);
		return Utils.wrapListAsResponse(list, gson);
	}

	@Override
	public String createEntity(final Map<String, String[]> parameters) {
		// The creator reads the fields from the parameter map, and the DAO's insert result, not
		// the parsed bean, is wrapped.
		final PermsUserGroup instance = PermsUserGroup.getCreator().createBean(parameters);
		final PermsUserGroup createdInstance = dao.insertEntity(instance);
		return Utils.wrapOneAsResponse(createdInstance, gson);
	}

	@Override
	public String deleteEntity(final String pkValue) {
		// pkValue is handed to the DAO as a string, and the instance the DAO returns for the
		// deleted row is what gets wrapped.
		final PermsUserGroup instance = dao.deleteEntity(pkValue);
		return Utils.wrapOneAsResponse(instance, gson);
	}

	@Override
	public String getEntity(final String pkValue) {
		final PermsUserGroup instance = dao.getEntity(pkValue);
		return Utils.wrapOneAsResponse(instance, gson);
	}

	@Override
	public String updateEntity(final Map<String, String[]> parameters) {
		// The group is rebuilt entirely from the parameters, so fields missing from the request go
		// to the update as whatever the creator leaves for them.
		final PermsUserGroup instance = PermsUserGroup.getCreator().createBean(parameters);
		final PermsUserGroup updatedInstance = dao.updateEntity(instance);
		return Utils.wrapOneAsResponse(updatedInstance, gson);
	}

	public PermsUserGroupDao getDao() {
		return dao;
	}

	/**
	 * Because the manager is shared, replacing the DAO here affects every later caller.
	 */
	public void setDao(PermsUserGroupDao dao) {
		this.dao = dao;
	}

}
