/*
 * Serves HTTP-style requests for distribution lists as a single shared instance. It turns request
 * parameter maps into beans through the DistributionList creator, hands them to the DAO, and wraps
 * each result as a JSON response with Gson. Listing is scoped by the current_tenant_id parameter,
 * and it only queries while no criteria filter has been set.
 */
package com.aldaro.pbx.cc.server.manager.distributionList;

import com.google.gson.Gson;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityManagerAbstract;

import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

import org.apache.log4j.Logger;

public class DistributionListManager extends EntityManagerAbstract<DistributionList, DistributionListDao> {
	public static Logger logger = Logger.getLogger(DistributionListManager.class);

	private static DistributionListManager manager;
	
	private Gson gson;
	private DistributionListDao dao;
	private List<Criteria> filter;
	
	/**
	 * Synchronized lazy creation means the jdbcHelper and Gson from the first call are kept;
	 * arguments passed on later calls are ignored.
	 */
	public static synchronized DistributionListManager getInstance(JdbcHelper jdbcHelper, Gson gson) {
		if(manager == null) {
			DistributionListDao dao = new DistributionListDao(jdbcHelper);
			manager = new DistributionListManager(dao, gson);
		}
		return manager;
	}
	
	private DistributionListManager(DistributionListDao dao, Gson gson) {
		this.dao = dao;
		this.gson = gson;
	}
	
	@Override
	public String getHttpPkName() {
		return DistributionList.httpPkName;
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
		List<DistributionList> list = null;
		String tenantId = Utils.getParameterAsString(parameters, DistributionList.httpTenantId);
		// After setFilter receives a non-null list, no query runs and the null list is what gets
		// wrapped.
		if(filter == null) {
			// An absent or "null" tenant id makes the DAO return rows for every tenant.
			list = dao.getListBy(tenantId);
		}
		return Utils.wrapListAsResponse(list, gson);
	}

	@Override
	public String createEntity(Map<String, String[]> parameters) {
		// Any id parameter is dropped by the insert, because the INSERT binds only tenant, email
		// and description. The response carries the row re-read under its generated id.
		DistributionList distributionList = DistributionList.getCreator().createBean(parameters);
		DistributionList createdDistributionList = dao.insertEntity(distributionList);
		return Utils.wrapOneAsResponse(createdDistributionList, gson);
	}

	@Override
	public String deleteEntity(String pkValue) {
		// The DAO returns an id-only stub when a row was deleted and null when none matched;
		// either one is wrapped as it is.
		DistributionList distributionList = dao.deleteEntity(pkValue);
		return Utils.wrapOneAsResponse(distributionList, gson);
	}

	@Override
	public String getEntity(String pkValue) {
		DistributionList distributionList = dao.getEntity(pkValue);
		return Utils.wrapOneAsResponse(distributionList, gson);
	}

	@Override
	public String updateEntity(Map<String, String[]> parameters) {
		// The id parameter selects the row in the UPDATE's WHERE clause. The response carries the
		// row as re-read after the update.
		DistributionList distributionList = DistributionList.getCreator().createBean(parameters);
		DistributionList updatedDistributionList = dao.updateEntity(distributionList);
		return Utils.wrapOneAsResponse(updatedDistributionList, gson);
	}

	public DistributionListDao getDao() {
		return dao;
	}

	public void setDao(DistributionListDao dao) {
		this.dao = dao;
	}

	@Override
	protected DistributionList createEntityFromDefault() {
		return null;
	}

	@Override
	public DistributionList createBeanFromMap(Map parameters) {
		return null;
	}
	
}
