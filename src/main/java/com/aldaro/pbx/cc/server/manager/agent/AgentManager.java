package com.aldaro.pbx.cc.server.manager.agent;

import com.google.gson.Gson;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityManagerAbstract;

import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

/**
 * One shared instance backs all requests, so the filter field is shared as well.
 */
public class AgentManager extends EntityManagerAbstract<Agent, AgentDao> {

	private static AgentManager manager;
	private Gson gson;
	private AgentDao dao;
	private List<Criteria> filter;

	/**
	 * AgentManager is singleton
	 * 
	 * @param jdbcHelper
	 * @param gson
	 * 
	 * @return the shared instance
	 */
	public static synchronized AgentManager getInstance(JdbcHelper jdbcHelper, Gson gson) {
		// Runs under the class lock, so concurrent first calls still build one instance. Later
		// jdbcHelper and gson arguments are ignored.
		if (AgentManager.manager == null) {
			AgentManager.manager = new AgentManager(new AgentDao(jdbcHelper), gson);
		}
		return AgentManager.manager;
	}

	private AgentManager(AgentDao dao, Gson gson) {
		this.dao = dao;
		this.gson = gson;
	}

	public String getHttpPkName() {
		return Agent.httpPkName;
	}

	/**
	 * Gets a list of entities of the current tenant
	 * 
	 * @return String
	 */
	@Override
	public String getList(Map<String, String[]> httpParams) {
		List<Agent> list = null;
		// A missing or empty tenant id lists agents of every tenant, because AgentDao then adds no
		// WHERE clause.
		String tenantId = Utils.getParameterAsString(httpParams, Agent.httpTenantId);
		// The query runs only while no filter is set. Otherwise null is handed to
		// wrapListAsResponse.
		if (filter == null) {
			list = dao.getListBy(tenantId);
		}
		return Utils.wrapListAsResponse(list, gson);
	}

	/**
	 * Creates an entity
	 * 
	 * @param parameters
	 * @return String
	 */
	@Override
	public String createEntity(Map<String, String[]> parameters) {
		// The insert SQL has no id column, so an id sent in the request is not stored.
		Agent agent = Agent.getCreator().createBean(parameters);
		Agent createdAgent = dao.insertEntity(agent);
		return Utils.wrapOneAsResponse(createdAgent, gson);
	}

	/**
	 * Delete an entity by id
	 * 
	 * @param pkValue
	 * @return String
	 */
	@Override
	public String deleteEntity(String pkValue) {
		Agent agent = dao.deleteEntity(pkValue);
		return Utils.wrapOneAsResponse(agent, gson);
	}

	/**
	 * Gets an entity by id
	 * 
	 * @param pkValue
	 * 
	 * @return String
	 */
	@Override
	public String getEntity(String pkValue) {
		Agent agent = dao.getEntity(pkValue);
		return Utils.wrapOneAsResponse(agent, gson);
	}

	/**
	 * Updates an entity by id
	 * 
	 * @param parameters
	 * 
	 * @return String
	 */
	@Override
	public String updateEntity(Map<String, String[]> parameters) {
		// Every updated column comes from the request parameters, not from the stored row.
		Agent agent = Agent.getCreator().createBean(parameters);
		Agent updatedAgent = dao.updateEntity(agent);
		return Utils.wrapOneAsResponse(updatedAgent, gson);
	}

	public AgentDao getDao() {
		return dao;
	}

	public void setDao(AgentDao dao) {
		this.dao = dao;
	}

	protected Agent createEntityFromDefault() {
		return null;
	}

	public void setFilter(Map<String, String[]> parameters) {
		
	}

	public Agent createBeanFromMap(@SuppressWarnings("rawtypes") Map parameters) {
		return null;
	}

	
	public void setFilter(List<Criteria> filter){
		this.filter = filter;
	};


}
