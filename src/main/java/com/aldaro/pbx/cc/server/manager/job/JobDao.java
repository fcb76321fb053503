/*
 * Supplies the SQL text and detail-table handling for its EntityDaoAbstract base, whose list,
 * insert, update, delete and get calls JobManager uses. Main rows live in the jobs table, while
 * four link tables keyed by job_id hold the job's reports, distribution lists, queues and agents.
 * The detail queries, setDetailIdsAsCSV, deleteDetails and insertDetails all take those four
 * tables in the same order. Placeholders follow the order that Job's mapStatement binds.
 */
package com.aldaro.pbx.cc.server.manager.job;

import com.aldaro.pbx.cc.server.manager.entity.EntityDaoAbstract;
import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

import org.apache.log4j.Logger;

public class JobDao extends EntityDaoAbstract<Job> {

    public static Logger logger = Logger.getLogger(JobDao.class);

    /**
     * Stores the helper in the field inherited from the base class.
     */
    public JobDao(JdbcHelper jdbcHelper) {
        this.jdbcHelper=jdbcHelper;
    }

    public UniCreator<Job> getCreator() {
        return Job.getCreator();
    }

    /**
     * Sets only the id; Long.valueOf throws NumberFormatException on non-numeric text.
     */
    public Job createEntity(String pkValue){
        Job job=new Job();
        job.setId(Long.valueOf(pkValue));
        return job;
    }

    public String getSqlListByUser(String tenantId){
        String sql="SELECT id, tenantid, name, description, period_shortcut, calldate_from, calldate_to, schedules FROM jobs";
        // An empty tenantId lists every job; otherwise one tenant placeholder is added, e.g. "5"
        // gives "... FROM jobs WHERE tenantid = ? ORDER BY name".
        sql=sql+(isValueEmpty(tenantId)?"":" WHERE tenantid = ?")+" ORDER BY name";
        return sql;
    }

    public String getSqlDelete(){
        String sql="DELETE  FROM jobs WHERE id = ? ";
        return sql;
    }

    /**
     * Seven SET columns match mapStatement indexes 1 to 7, and the WHERE id takes index 8.
     */
    public String getSqlUpdate(){
        String sql="UPDATE jobs SET tenantid = ?, name = ?, description = ?, period_shortcut = ?, " +
                "calldate_from = ?, calldate_to = ?, schedules = ? " +
                "WHERE id = ?";
        return sql;
    }

    /**
     * List position fixes what setDetailIdsAsCSV reads: 0 reports, 1 distribution lists, 2 queues,
     * 3 agents; each query takes the job id as its single parameter.
     */
    public List<String> getSqlList4Details() {
        List<String> list=new ArrayList<String>();
        list.add("SELECT report_id FROM job_reports WHERE job_id = ?");
        list.add("SELECT email_distribution_list_id FROM job_distributions WHERE job_id = ?");
        list.add("SELECT queue_name FROM job_queues WHERE job_id = ?");
        list.add("SELECT agent_id FROM job_agents WHERE job_id = ?");
        return list;
    }

    public String getSqlEntityById(){
        String sql="SELECT id, tenantid, name, description, period_shortcut, calldate_from, calldate_to, schedules FROM jobs WHERE id = ? ";
        return sql;
    }

    /**
     * details[i] holds the rows of the i-th query from getSqlList4Details; a shorter list throws
     * IndexOutOfBoundsException.
     */
    public void setDetailIdsAsCSV(Job job, List<List<String>> details) {
        /*
        Very ugly... works only if 4 lists!
         */
        job.setReports(Utils.getListAsCSV(details.get(0)));
        job.setDistribution(Utils.getListAsCSV(details.get(1)));
        job.setQueues(Utils.getListAsCSV(details.get(2)));
        job.setAgents(Utils.getListAsCSV(details.get(3)));
    }

    /**
     * The id is left out, so only seven placeholders are bound.
     */
    public String getSqlInsert(){
        String sql="INSERT INTO jobs (tenantid, name, description, period_shortcut, calldate_from, calldate_to, schedules) VALUES (?, ?, ?, ?, ?, ?, ?)";
        return sql;
    }

    /**
     * Removes the job's link rows from all four detail tables.
     */
    public void deleteDetails(String jobId){
        deleteJobDetails("job_reports", jobId);
        deleteJobDetails("job_distributions", jobId);
        deleteJobDetails("job_queues", jobId);
        deleteJobDetails("job_agents", jobId);
    }

    /**
     * Queues are stored by name and bound as VARCHAR; the other three are bound as INTEGER ids.
     */
    public void insertDetails(Job job, final String jobId) {
        insertJobDetails("job_reports", "report_id", Types.INTEGER, job.getReports(),jobId);
        insertJobDetails("job_distributions", "email_distribution_list_id",Types.INTEGER, job.getDistribution(),jobId);
        insertJobDetails("job_queues", "queue_name", Types.VARCHAR, job.getQueues(),jobId);
        insertJobDetails("job_agents", "agent_id", Types.INTEGER, job.getAgents(),jobId);
    }

    /**
     * Fixes the foreign-key column to job_id for the inherited generic helper.
     */
    private void insertJobDetails(String detailTable, String detailIdName, int targetSQLType, String detailIdsAsCSV, String jobId) {
        insertDetails(detailTable, "job_id",detailIdName,targetSQLType,detailIdsAsCSV,jobId);
    }

    private void deleteJobDetails(String detailTable, String jobId) {
        deleteDetails(detailTable, "job_id",jobId);
    }

    public List<Job> getListByFilter(List<Criteria> filter) {
        return null;
    }

    public Job getEntity(Map<String, String[]> parameters) {
        return null;
    }

}
