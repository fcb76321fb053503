/*
 * Serves role-permission requests. Each request map is turned into a PermsRolePermission bean or a
 * key, handed to PermsRolePermissionDao, and the result is returned as a JSON string built by
 * Utils with the stored Gson. Only one manager exists, built on the first getInstance call, so its
 * DAO and Gson are shared by every caller.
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

public class PermsRolePermissionManager
	extends EntityManagerAbstract<PermsRolePermission, PermsRolePermissionDao> {

	public static Logger logger = Logger.getLogger(PermsRolePermissionManager.class);
	private Gson gson;
	private PermsRolePermissionDao dao;
	private List<Criteria> filter;
	
	/**
	 * Created lazily by getInstance and then kept for the life of the class.
	 */
	private static PermsRolePermissionManager manager = null;

	/**
	 * Only the first call builds the DAO from jdbcHelper and stores gson; later calls return the
	 * same manager and ignore their arguments. synchronized stops two concurrent first calls from
	 * creating two managers.
	 */
	public static synchronized PermsRolePermissionManager getInstance(JdbcHelper jdbcHelper, Gson gson) {

		if (manager == null) {			
			PermsRolePermissionDao dao = new PermsRolePermissionDao(jdbcHelper);
			manager = new PermsRolePermissionManager(dao, gson);
		}
		
		return manager;
	}

	private PermsRolePermissionManager(PermsRolePermissionDao dao, Gson gson) {
		this.dao = dao;
		this.gson = gson;
	}
	
	public String getHttpPkName() {
		return PermsRolePermission.httpPkName;
	}
	
	public void setFilter(Map<String, String[]> parameters) {}
	
	public void setFilter(List<Criteria> filter)	{
		this.filter = filter;
	}

	@Override
	public String getList(Map<String, String[]> parameters) {
		List<PermsRolePermission> list = null;
		// The tenant id is passed to getListBy as the raw string, or null if the parameter is
		// absent.
		String tenantId = Utils.getParameterAsString(parameters, "current_tenant_id");
		list = dao.getListBy(tenantId);
		return Utils.wrapListAsResponse(list, gson);
	}

	@Override
	public String createEntity(Map<String, String[]> parameters) {
		PermsRolePermission instance = PermsRolePermission.getCreator().createBean(parameters);
		PermsRolePermission createdInstance = dao.insertEntity(instance);
		return Utils.wrapOneAsResponse(createdInstance, gson);
	}

	@Override
	public String deleteEntity(String pkValue) {
		PermsRolePermission instance = dao.deleteEntity(pkValue);
		return Utils.wrapOneAsResponse(instance, gson);
	}

	@Override
	public String getEntity(String pkValue) {
		PermsRolePermission instance = dao.getEntity(pkValue);
		return Utils.wrapOneAsResponse(instance, gson);
	}

	@Override
	public String updateEntity(Map<String, String[]> parameters) {
		// This is parsed the same way as createEntity, so the key to update must be in the "id"
		// parameter; without it the bean's id is null.
		PermsRolePermission instance = PermsRolePermission.getCreator().createBean(parameters);
		PermsRolePermission updatedInstance = dao.updateEntity(instance);
		return Utils.wrapOneAsResponse(updatedInstance, gson);
	}

	public PermsRolePermissionDao getDao() {
		return dao;
	}

	/**
	 * This replaces the DAO on the shared singleton, so the change reaches every caller of
	 * getInstance.
	 */
	public void setDao(PermsRolePermissionDao dao) {
		this.dao = dao;
	}

	@Override
	protected PermsRolePermission createEntityFromDefault() {
		// not implemented
		return null;
	}

	@Override
	public PermsRolePermission createBeanFromMap(Map parameters) {
		// not implemented
		return null;
	}
}
