/*
 * Holds one job record (tenant, name, description, period shortcut, call date range and schedules)
 * plus four comma-separated detail lists for reports, distribution lists, queues and agents. One
 * shared UniCreator converts between three forms: a JDBC result row into a Job, an HTTP parameter
 * map into a Job, and a Job into the parameters of a PreparedStatement. The row mapping reads only
 * the main table columns, so the four detail strings come from the parameter map or are filled in
 * afterwards by JobDao. mapStatement binds values in the column order that JobDao's insert and
 * update statements expect.
 */
package com.aldaro.pbx.cc.server.manager.job;

import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Entity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Map;

public class Job implements Entity<Job> {

    /**
     * Request parameter name of the id; sqlPkName is the column the row mapping reads it from.
     */
    public static final String httpPkName= "id";
    public static final String sqlPkName= "id";
    /**
     * Request parameter carrying the tenant id; sqlTenantId is the matching column.
     */
    public static final String httpTenantId= "current_tenant_id";
    public static final String sqlTenantId= "tenantid";


    /**
     * The creator keeps no state, so this one static instance serves every conversion.
     */
    private static UniCreator<Job> creator = new UniCreator<Job>() {
        @Override
        public Job createBean(ResultSet rs) throws SQLException {
            Job job = new Job();
            job.setId(rs.getLong(sqlPkName));
            // getObject with Long.class returns null for a SQL NULL, where getLong would give 0.
            job.setTenantid(rs.getObject(sqlTenantId, Long.class));
            job.setName(rs.getString("name"));
            job.setDesc(rs.getString("description"));
            job.setPeriodShortcut(rs.getObject("period_shortcut", Long.class));
            // java.sql.Date extends java.util.Date, so it is stored as is; a NULL column gives
            // null.
            java.sql.Date date=rs.getDate("calldate_from");
            job.setCalldateFrom(date);
            date=rs.getDate("calldate_to");
            job.setCalldateTo(date);
            // reports, distribution, queues and agents are not columns of this row and stay null
            // here.
            job.setSchedules(rs.getString("schedules"));

            return job;
        }

        @Override
        public Job createBean(Map<String, String[]> map) {
            Job job = new Job();
            String value=Utils.getParameterAsString(map,httpTenantId);
            // A missing value, an empty string or the literal text "null" all mean no tenant; any
            // other text goes to Long.valueOf, which throws NumberFormatException if it is not
            // numeric.
            if (value==null || value.isEmpty()||value.equalsIgnoreCase("null"))
                job.setTenantid(null);
            else
                job.setTenantid(Long.valueOf(value));
            // Same rule for the id; a null id later binds as SQL NULL in mapStatement.
            value=Utils.getParameterAsString(map,httpPkName);
            if (value==null || value.isEmpty()||value.equalsIgnoreCase("null"))
                job.setId(null);
            else
                job.setId(Long.valueOf(value));
            job.setName(Utils.getParameterAsString(map,"name"));
            // The request parameter is "desc" while the column read from rows is "description".
            job.setDesc(Utils.getParameterAsString(map,"desc"));
            job.setPeriodShortcut(Utils.getParameterAsLong(map,"periodShortcut"));
            job.setCalldateFrom(Utils.getParameterAsDate(map,"calldateFrom"));
            job.setCalldateTo(Utils.getParameterAsDate(map,"calldateTo"));
            job.setSchedules(Utils.getParameterAsString(map,"schedules"));
            job.setReports(Utils.getParameterAsString(map,"reports"));
            job.setDistribution(Utils.getParameterAsString(map,"distribution"));
            job.setQueues(Utils.getParameterAsString(map,"queues"));
            job.setAgents(Utils.getParameterAsString(map,"agents"));
            return job;
        }

        @Override
        public void mapStatement(PreparedStatement stmt, Job r) throws SQLException {
            // JDBC indexes start at 1, and the order must match the column lists: tenantid 1, name
            // 2, description 3, period_shortcut 4, calldate_from 5, calldate_to 6, schedules 7.
            int i=1;
            // setObject with Types.BIGINT lets a null Long bind as SQL NULL.
            stmt.setObject(i++,r.getTenantid(),Types.BIGINT);
            stmt.setString(i++,r.getName());
            stmt.setString(i++,r.getDesc());
            stmt.setObject(i++,r.getPeriodShortcut(),Types.BIGINT);
            // Converts through epoch milliseconds into java.sql.Date; a null date stays null.
            stmt.setDate(i++, r.getCalldateFrom()==null ? null : new java.sql.Date(r.getCalldateFrom().getTime()));
            stmt.setDate(i++, r.getCalldateTo()==null ? null : new java.sql.Date(r.getCalldateTo().getTime()));
            stmt.setString(i++,r.getSchedules());

            // The id parameter is only present in the UPDATE statement
            Long id=r.getId();
            // The insert statement has seven placeholders, so binding index 8 raises SQLException
            // there and is caught, letting one mapping serve both insert and update.
            try {
                if (id != null)
                    stmt.setLong(i++, r.getId());
                else
                    stmt.setNull(i++, Types.BIGINT);
            } catch (SQLException e) {}
        }
    };

    public static UniCreator<Job> getCreator(){
        return creator;
    }

    private Long id;
    private String name;
    private String desc;
    private Long   tenantid;
    private Long periodShortcut;
    private Date calldateFrom;
    private Date calldateTo;
    private String schedules;
    /**
     * Comma-separated id lists for the four detail tables; JobDao fills them from query results
     * and passes them to its detail inserts.
     */
    private String reports;
    private String distribution;
    private String queues;
    private String agents;


    /**
     * Unboxes id, so a null id throws NullPointerException; call only after the id is set.
     */
    public String getEntityIdAsString() {
        return Long.toString(id);
    }

    public String getHttpPkName() {
        return httpPkName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Long getTenantid() {
        return tenantid;
    }

    public void setTenantid(Long tenantid) {
        this.tenantid = tenantid;
    }

    public Long getPeriodShortcut() {
        return periodShortcut;
    }

    public void setPeriodShortcut(Long periodShortcut) {
        this.periodShortcut = periodShortcut;
    }

    public String  getSchedules() {
        return schedules;
    }

    public void setSchedules(String schedules) {
        this.schedules = schedules;
    }

    public Date getCalldateFrom() {
        return calldateFrom;
    }

    public void setCalldateFrom(Date calldateFrom) {
        this.calldateFrom = calldateFrom;
    }

    public Date getCalldateTo() {
        return calldateTo;
    }

    public void setCalldateTo(Date calldateTo) {
        this.calldateTo = calldateTo;
    }

    public String getReports() {
        return reports;
    }

    public void setReports(String reportsAsCSV) {
        this.reports = reportsAsCSV;
    }

    public String getDistribution() {
        return distribution;
    }

    public void setDistribution(String distributionAsCSV) {
        this.distribution = distributionAsCSV;
    }

    public String getQueues() {
        return queues;
    }

    public void setQueues(String queuesAsCSV) {
        this.queues = queuesAsCSV;
    }

    public String getAgents() {
        return agents;
    }

    public void setAgents(String agentsAsCSV) {
        this.agents = agentsAsCSV;
    }

}
