/*
 * Exposes web-admin user create, read, update, delete and list as JSON strings. Request parameter
 * maps become PermsWebminUser beans through the entity's creator, are passed to one
 * PermsWebminUserDao, and the result is wrapped with Gson through Utils. getInstance builds one
 * shared manager lazily and keeps the JdbcHelper and Gson from the first call. A criteria filter
 * can be stored, but getList does not consult it.
 */
package com.aldaro.pbx.cc.server.manager.perms;

import com.google.gson.Gson;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityManagerAbstract;

import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

public class PermsWebminUserManager extends EntityManagerAbstract<PermsWebminUser, PermsWebminUserDao> {
	private static PermsWebminUserManager manager;
	private Gson gson;
	private PermsWebminUserDao dao;

	private List<Criteria> filter;


	/**
	 * Synchronized so that concurrent first calls cannot build two managers. Arguments on later
	 * calls are ignored.
	 */
	public static synchronized PermsWebminUserManager getInstance(final JdbcHelper jdbcHelper, final Gson gson) {
		if (manager == null) {
			manager = new PermsWebminUserManager(new PermsWebminUserDao(jdbcHelper), gson);
		}
		return manager;
	}

	private PermsWebminUserManager(final PermsWebminUserDao dao, final Gson gson) {
		super();
		this.dao = dao;
		this.gson = gson;
	}

	@Override
	protected PermsWebminUser createEntityFromDefault() {
		return null;
	}

	@Override
	public PermsWebminUser createBeanFromMap(final Map parameters) {
		return null;
	}

	@Override
	public String getHttpPkName() {
		return PermsWebminUser.httpPkName;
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
		List<PermsWebminUser> list = null;
		// The cast makes the null argument select the getListBy overload taking a String. The
		// tenant is null, and the DAO's list SQL ignores it anyway.
		list = dao.getListBy((String)null);
		return Utils.wrapListAsResponse(list, gson);
	}

	@Override
	public String createEntity(final Map<String, String[]> parameters) {
		// The id is normally absent here, so the creator sets it to null, and the DAO's insert
		// result is what gets wrapped.
		final PermsWebminUser instance = PermsWebminUser.getCreator().createBean(parameters);
		final PermsWebminUser createdInstance = dao.insertEntity(instance);
		return Utils.wrapOneAsResponse(createdInstance, gson);
	}

	@Override
	public String deleteEntity(final String pkValue) {
		final PermsWebminUser instance = dao.deleteEntity(pkValue);
		return Utils.wrapOneAsResponse(instance, gson);
	}

	@Override
	public String getEntity(final String pkValue) {
		final PermsWebminUser instance = dao.getEntity(pkValue);
		return Utils.wrapOneAsResponse(instance, gson);
	}

	@Override
	public String updateEntity(final Map<String, String[]> parameters) {
		// The request must carry the id, otherwise position 3 of the update is bound as SQL NULL.
		// An absent pass parameter is passed to the update as whatever the creator returns for it.
		final PermsWebminUser instance = PermsWebminUser.getCreator().createBean(parameters);
		final PermsWebminUser updatedInstance = dao.updateEntity(instance);
		return Utils.wrapOneAsResponse(updatedInstance, gson);
	}

	public PermsWebminUserDao getDao() {
		return dao;
	}

	public void setDao(PermsWebminUserDao dao) {
		// Because the manager is shared, replacing the DAO here affects every later caller.
		this.dao = dao;
	}

}
