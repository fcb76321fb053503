/*
 * TeamManager is a single shared manager that turns request parameters into Team beans with Team's
 * creator, passes them to TeamDao, and wraps each result as a Gson-built response string. Lists
 * are scoped by the current_tenant_id parameter.
 */
package com.aldaro.pbx.cc.server.manager.team;

import com.google.gson.Gson;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityManagerAbstract;

import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

public class TeamManager extends EntityManagerAbstract<Team, TeamDao> {

    private static TeamManager manager;
    private Gson gson;
    private TeamDao dao;
    private List<Criteria> filter;

    /**
     * The method is synchronized, so concurrent first calls build only one instance. Later calls
     * return that instance and ignore their arguments.
     */
    public static synchronized TeamManager getInstance(JdbcHelper jdbcHelper, Gson gson) {
        if (manager == null) {
            manager = new TeamManager( new TeamDao(jdbcHelper), gson);
        }
        return manager;
    }

    private TeamManager(TeamDao dao, Gson gson) {
        this.dao = dao;
        this.gson = gson;
    }

    @Override
    public String getHttpPkName() {
        return Team.httpPkName;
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
        List<Team> list = null;
        // The tenant key is the same current_tenant_id that Team's creator reads.
        String tenantId = Utils.getParameterAsString(parameters, Team.httpTenantId);
        if (filter == null) {
            list = dao.getListBy(tenantId);
        }
        return Utils.wrapListAsResponse(list, gson);
    }

    @Override
    public String createEntity(Map<String, String[]> parameters) {
        // Parsing can throw NumberFormatException for a non-numeric id or tenant before any SQL
        // runs.
        Team instance = Team.getCreator().createBean(parameters);
        Team createdInstance = dao.insertEntity(instance);
        return Utils.wrapOneAsResponse(createdInstance, gson);
    }

    @Override
    public String deleteEntity(String pkValue) {
        Team instance = dao.deleteEntity(pkValue);
        return Utils.wrapOneAsResponse(instance, gson);
    }

    @Override
    public String getEntity(String pkValue) {
        Team instance = dao.getEntity(pkValue);
        return Utils.wrapOneAsResponse(instance, gson);
    }

    @Override
    public String updateEntity(Map<String, String[]> parameters) {
        // The bean comes entirely from the parameters, and its id parameter drives the UPDATE's
        // WHERE id.
        Team instance = Team.getCreator().createBean(parameters);
        Team updatedInstance = dao.updateEntity(instance);
        return Utils.wrapOneAsResponse(updatedInstance, gson);
    }


    public TeamDao getDao() {
        return dao;
    }

    /**
     * Because the manager is shared, replacing the dao affects every later call from any caller.
     */
    public void setDao(TeamDao dao) {
        this.dao = dao;
    }

    @Override
    protected Team createEntityFromDefault() {
        return null;
    }

    @Override
    public Team createBeanFromMap(Map parameters) {
        return null;
    }
}
