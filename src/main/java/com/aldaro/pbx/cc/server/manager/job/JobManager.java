/*
 * Handles job requests by turning request parameters into Job objects with Job's creator, running
 * them through JobDao, and wrapping the results as JSON text with Gson through Utils. One instance
 * is created lazily under a lock and then reused, so the JdbcHelper and Gson passed to later
 * getInstance calls are ignored. The filter field therefore lives on that single instance and is
 * shared by every caller.
 */
package com.aldaro.pbx.cc.server.manager.job;

import com.google.gson.Gson;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityManagerAbstract;

import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

public class JobManager extends EntityManagerAbstract<Job, JobDao> {

    private static  JobManager manager=null;

    private Gson gson;

    private JobDao dao;

    private List<Criteria> filter;

    /**
     * Synchronized so concurrent first calls cannot build two managers.
     */
    public static synchronized JobManager getInstance(JdbcHelper jdbcHelper, Gson gson){
        if (manager==null)
            manager=new JobManager(new JobDao(jdbcHelper),gson);
        return manager;
    }

    private JobManager(JobDao dao, Gson gson){
        this.dao=dao;
        this.gson=gson;
    }

    @Override
    public String getHttpPkName() {
        return Job.httpPkName;
    }

    /**
     * Map-based filters are ignored; only the list form below stores a filter.
     */
    @Override
    public void setFilter(Map<String, String[]> parameters) {
        // NOOP
    }

    public void setFilter(List<Criteria> filter) {
        this.filter=filter;
    }


    @Override
    public String getList(Map<String, String[]> parameters) {
        List<Job> list=null;

        // A missing or empty current_tenant_id makes the query list all tenants' jobs.
        String tenantId=Utils.getParameterAsString(parameters,Job.httpTenantId);

        if (filter == null)
            list=dao.getListBy(tenantId);

        return Utils.wrapListAsResponse(list,gson);
    }


    @Override
    public String createEntity(Map<String, String[]> parameters) {
        // An id sent in the parameters is not used, since the insert statement has no id column.
        Job job= Job.getCreator().createBean(parameters);
        Job createdJob=dao.insertEntity(job);
        return  Utils.wrapOneAsResponse(createdJob, gson);
    }

    @Override
    public String deleteEntity(String pkValue) {
        // pkValue is the job id as text, parsed with Long.valueOf by JobDao.createEntity.
        Job job= dao.deleteEntity(pkValue);
        return  Utils.wrapOneAsResponse(job, gson);
    }

    @Override
    public String getEntity(String pkValue) {
        Job job= dao.getEntity(pkValue);
        return  Utils.wrapOneAsResponse(job, gson);
    }

    @Override
    public String updateEntity(Map<String, String[]> parameters) {
        // The id parameter must be present; it binds to the WHERE id placeholder of the update.
        Job job= Job.getCreator().createBean(parameters);
        Job updatedJob=dao.updateEntity(job);
        return  Utils.wrapOneAsResponse(updatedJob, gson);
    }

    public JobDao getDao() {
        return dao;
    }

    public void setDao(JobDao dao) {
        this.dao = dao;
    }

    @Override
    public Job createBeanFromMap(Map parameters) {
        return null;
    }

    protected Job createEntityFromDefault() {
        return null;
    }
}
