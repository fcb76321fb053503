/*
 * Reads report data from a queue-log table over JDBC. The table and column names come from report
 * properties at construction, so one DAO can fit schemas with different names. Each public method
 * builds one SQL string and logs it at debug level. It then runs the query through the shared
 * JdbcHelper with a creator that maps result rows into beans, and wraps any failure in a
 * RuntimeException that carries the SQL text. The range reports share a time-and-queue filter
 * whose queue placeholders come from the same comma split that produces the bound values, while
 * the agent-state methods take the highest-id matching row per agent and queue as the latest
 * state.
 */
package com.aldaro.pbx.cc.server.report.queuelog;

import com.aldaro.pbx.cc.server.jsonservice.RequestProcessor;
import com.aldaro.pbx.cc.server.report.components.AgentCallBean;
import com.aldaro.pbx.cc.server.report.components.AgentCallCreator;
import com.aldaro.pbx.cc.server.report.components.AgentQueueTimeBean;
import com.aldaro.pbx.cc.server.report.components.AgentTimeBean;
import com.aldaro.pbx.cc.server.report.components.AgentTimeCreator;
import com.aldaro.pbx.cc.server.report.components.AnsweredCallsByAgentBean;
import com.aldaro.pbx.cc.server.report.components.AnsweredCallsByAgentCreator;
import com.aldaro.pbx.cc.server.report.components.AnsweredCallsByQueueBean;
import com.aldaro.pbx.cc.server.report.components.AnsweredCallsByQueueCreator;
import com.aldaro.pbx.cc.server.report.components.AnsweredCallsDisconCauseBean;
import com.aldaro.pbx.cc.server.report.components.AnsweredCallsDisconCauseCreator;
import com.aldaro.pbx.cc.server.report.components.AnsweredCallsTransfersBean;
import com.aldaro.pbx.cc.server.report.components.AnsweredCallsTransfersCreator;
import com.aldaro.pbx.cc.server.report.components.QueueAgentLastStateBean;
import com.aldaro.pbx.cc.server.report.components.QueueAgentLastStateCreator;
import com.aldaro.pbx.server.manager.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jdbchelper.JdbcException;
import jdbchelper.JdbcHelper;

import org.apache.log4j.Logger;

public class QueueLogRowDao {

	/**
	 * Class-wide logger: every query's SQL goes to the debug log, and failures' stack traces go to
	 * debug or error level depending on the method.
	 */
	public static Logger logger = Logger.getLogger(QueueLogRowDao.class);

	private static final String LOG_PREF = "<QueueLogRowDao>.";

	/**
	 * Runs every query; it is supplied by the caller and never replaced.
	 */
	private JdbcHelper jdbcHelper;

	/**
	 * Default table and column names, each overridable in the constructor by a queuelog.db.*
	 * property. They are spliced into SQL text as identifiers, never bound as values. qlUnique
	 * orders rows so that the highest id counts as the latest event.
	 */
	private String qlTable = "queue_log";
	private String qlPartition = "group";
	private String qlTimeId = "time_unix";
	private String qlCallId = "callid";
	private String qlQueue = "queuename";
	private String qlAgent = "agent";
	private String qlEvent = "event";
	private String qlData1 = "data1";
	private String qlData2 = "data2";
	private String qlData3 = "data3";
	private String qlData4 = "data4";
	private String qlData5 = "data5";
	private String qlServerid = "server";
	private String qlUnique = "id";

	public QueueLogRowDao(JdbcHelper jdbcHelper) {
		this.jdbcHelper = jdbcHelper;
		// Each lookup falls back to the field's default when the key is absent. The names are
		// copied once here, so later property changes do not reach an existing instance.
		qlTable = RequestProcessor.reportProperties.getProperty("queuelog.db.table", qlTable);
		qlUnique = RequestProcessor.reportProperties.getProperty("queuelog.db.id", qlUnique);
		qlPartition = RequestProcessor.reportProperties.getProperty("queuelog.db.group", qlPartition);
		qlTimeId = RequestProcessor.reportProperties.getProperty("queuelog.db.time_unix", qlTimeId);
		qlCallId = RequestProcessor.reportProperties.getProperty("queuelog.db.callid", qlCallId);
		qlQueue = RequestProcessor.reportProperties.getProperty("queuelog.db.queuename", qlQueue);
		qlAgent = RequestProcessor.reportProperties.getProperty("queuelog.db.agent", qlAgent);
		qlEvent = RequestProcessor.reportProperties.getProperty("queuelog.db.event", qlEvent);
		qlData1 = RequestProcessor.reportProperties.getProperty("queuelog.db.data1", qlData1);
		qlData2 = RequestProcessor.reportProperties.getProperty("queuelog.db.data2", qlData2);
		qlData3 = RequestProcessor.reportProperties.getProperty("queuelog.db.data3", qlData3);
		qlData4 = RequestProcessor.reportProperties.getProperty("queuelog.db.data4", qlData4);
		qlData5 = RequestProcessor.reportProperties.getProperty("queuelog.db.data5", qlData5);
		qlServerid = RequestProcessor.reportProperties.getProperty("queuelog.db.server", qlServerid);
	}

	/**
	 * Selects completed, transferred, connected, abandoned and timed-out call rows in time order.
	 * The quoted list is inserted verbatim into the IN clause.
	 */
	public List<QueueLogRow> getQueueLogRows4CCTCAE(long lStartDateInSec, long lEndDateInSec, String csvQueue, String csvAgent) {
		return getQueueLogRows4Events("'COMPLETECALLER', 'COMPLETEAGENT','TRANSFER','CONNECT','ABANDON', 'EXITWITHTIMEOUT'", lStartDateInSec, lEndDateInSec, csvQueue, csvAgent);
	}

	/**
	 * Selects only abandoned and timed-out call rows.
	 */
	public List<QueueLogRow> getQueueLogRows4AE(long lStartDateInSec, long lEndDateInSec, String csvQueue, String csvAgent) {
		return getQueueLogRows4Events("'ABANDON', 'EXITWITHTIMEOUT'", lStartDateInSec, lEndDateInSec, csvQueue, csvAgent);
	}
	
	/**
	 * Selects abandon and timeout rows, completed calls, and agent login and logoff events,
	 * including the callback variants.
	 */
	public List<QueueLogRow> getQueueLogRows4Distr(long lStartDateInSec, long lEndDateInSec, String csvQueue, String csvAgent) {
		return getQueueLogRows4Events("'ABANDON', 'EXITWITHTIMEOUT','COMPLETECALLER','COMPLETEAGENT','AGENTLOGIN','AGENTLOGOFF','AGENTCALLBACKLOGIN','AGENTCALLBACKLOGOFF'", lStartDateInSec, lEndDateInSec, csvQueue, csvAgent);
	}

	/**
	 * Selects completed, transferred and connected call rows, without abandons or timeouts.
	 */
	public List<QueueLogRow> getQueueLogRows4CCTC(long lStartDateInSec, long lEndDateInSec, String csvQueue, String csvAgent) {
		return getQueueLogRows4Events("'COMPLETECALLER', 'COMPLETEAGENT','TRANSFER','CONNECT'", lStartDateInSec, lEndDateInSec, csvQueue, csvAgent);
	}

	/**
	 * Builds the FROM and WHERE shared by the range reports. A zero start or end second drops that
	 * bound, so 0 and 0 select all time. Only time and queue filter here; csvAgent adds no
	 * condition. WHERE 1 = 1 lets every optional part, and the caller's own conditions, begin with
	 * AND.
	 */
	private String getCommonFromWhere(long lStartDateInSec, long lEndDateInSec, String csvQueue, String csvAgent) {
		String sql = null;
		// Example with default names: start 100, end 0 and csvQueue "a,b" give " FROM queue_log ql
		// WHERE 1 = 1 AND ql.time_unix >= 100 AND ql.queuename IN (?,?) ", with the time inlined
		// as a number and the queues left as placeholders.
		sql =
				" FROM " + qlTable + " ql "
				+ " WHERE 1 = 1"
				+ (lStartDateInSec != 0 ? " AND ql." + qlTimeId + " >= " + lStartDateInSec : "")
				+ (lEndDateInSec != 0 ? " AND ql." + qlTimeId + " <= " + lEndDateInSec : "")
				+ (csvQueue != null && !csvQueue.isEmpty() ? " AND ql." + qlQueue + " IN (" + inPlaceholders(csvQueue) + ") " : "");
		return sql;
	}

	/**
	 * Returns one ? per comma-separated item, joined by commas: "a,b,c" gives "?,?,?". The -1
	 * limit keeps trailing empty items, so "a,b," gives three placeholders. csvValues splits the
	 * same way, which keeps the placeholder and value counts equal.
	 */
	private static String inPlaceholders(String csv) {
		int n = csv.split(",", -1).length;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i > 0 ? ",?" : "?");
		}
		return sb.toString();
	}

	/**
	 * Turns a CSV into bind values in placeholder order, with no trimming, so "a, b" binds "a" and
	 * " b". Null or empty input yields no values, which matches the cases where callers add no IN
	 * clause.
	 */
	private static Object[] csvValues(String csv) {
		return csv != null && !csv.isEmpty() ? csv.split(",", -1) : new Object[0];
	}

	/**
	 * Shared query behind the four event-set methods. It selects every configured column under
	 * fixed aliases such as timeId and eventName, adds the caller's event list to the common
	 * filter, and sorts by time. The queue values are the only bind parameters, because the time
	 * bounds and the events are already in the SQL text.
	 */
	private List<QueueLogRow> getQueueLogRows4Events(String events, long lStartDateInSec, long lEndDateInSec, String csvQueue, String csvAgent) {
		String sql = "SELECT ql." + qlPartition + " as `partition`" + ", ql." + qlTimeId + " as timeId" + ", ql." + qlQueue + " AS queueName" + ", ql." + qlAgent + " AS agentName " + ", ql." + qlEvent + " AS eventName" + ", ql." + qlData1 + " AS data1" + ", ql." + qlData2 + " AS data2" + ", ql." + qlData3 + " AS data3" + ", ql." + qlData4 + " AS data4" + ", ql." + qlData5 + " AS data5" + ", ql." + qlServerid + " AS serverId" + ", ql." + qlUnique + " AS uniqueRowCount" + getCommonFromWhere(lStartDateInSec, lEndDateInSec, csvQueue, csvAgent) + " AND ql." + qlEvent + " IN (" + events + ")" + " ORDER BY ql." + qlTimeId + "";

		if (logger.isDebugEnabled()) {
			logger.debug(LOG_PREF + "getQueueLogRows4Events: sql=" + sql);
		}
		List<QueueLogRow> list = null;
		try {
			list = jdbcHelper.queryForList(sql, QueueLogCreator.getCreator(), csvValues(csvQueue));
		} catch (JdbcException e) {
			if (logger.isDebugEnabled()) {
				logger.debug(Utils.getStackTrace(e));
			}
			// The stack trace goes only to the debug log. The thrown exception keeps the message
			// and the SQL text but is built from a string alone, so it carries no cause.
			throw new RuntimeException("getQueueLogRows4Events:" + sql + " e=" + e.getMessage());
		}
		return list;
	}

	/**
	 * Returns per-agent totals of completed calls: a row count plus the sums of data1 and data2
	 * over COMPLETECALLER and COMPLETEAGENT rows, one row per agent in agent order. The common
	 * filter is written out inline here rather than taken from getCommonFromWhere, so a filter
	 * change has to be made in both places for the reports to agree.
	 */
	public List<AnsweredCallsByAgentBean> getQueueLogRows4CC(long lStartDateInSec, long lEndDateInSec, String csvQueue, String csvAgent, HashMap<String, String> agentsMap) {
		String sql = "SELECT COUNT(*) AS total_calls2, ql." + qlAgent + " AS agentName " + ", SUM(ql." + qlData1 + ") AS total_hold2" + ", SUM(ql." + qlData2 + ") AS total_time2" + " FROM " + qlTable + " ql "
				+ " WHERE 1 = 1" + (lStartDateInSec != 0 ? " AND ql." + qlTimeId + " >= " + lStartDateInSec : "") + (lEndDateInSec != 0 ? " AND ql." + qlTimeId + " <= " + lEndDateInSec : "")
				+ (csvQueue != null && !csvQueue.isEmpty() ? " AND ql." + qlQueue + " IN (" + inPlaceholders(csvQueue) + ") " : "") + " AND ql." + qlEvent + " IN ('COMPLETECALLER', 'COMPLETEAGENT')" + " GROUP BY ql." + qlAgent + " ORDER BY ql."
				+ qlAgent + "";

		if (logger.isDebugEnabled()) {
			logger.debug(LOG_PREF + "getQueueLogRows4CC: sql=" + sql);
		}
		List<AnsweredCallsByAgentBean> list = null;
		try {
			AnsweredCallsByAgentCreator creator = AnsweredCallsByAgentCreator.getCreator();
			// The agent map is handed to the creator before the query, so it is set while rows are
			// mapped.
			creator.setAgentsMap(agentsMap);
			list = jdbcHelper.queryForList(sql, creator, csvValues(csvQueue));
		} catch (JdbcException e) {
			logger.debug(Utils.getStackTrace(e));
			throw new RuntimeException("getQueueLogRows4CC:" + sql + " e=" + e.getMessage());
		}
		return list;
	}

	/**
	 * Returns completed-call counts per queue, one row per queue name in name order.
	 */
	public List<AnsweredCallsByQueueBean> getQueueLogRows4Byq(long lStartDateInSec, long lEndDateInSec, String csvQueue, String csvAgent) {
		String sql = "SELECT COUNT(*) AS total_calls2, ql." + qlQueue + " AS queueName " + getCommonFromWhere(lStartDateInSec, lEndDateInSec, csvQueue, csvAgent) + " AND ql." + qlEvent + " IN ('COMPLETECALLER', 'COMPLETEAGENT')" + " GROUP BY ql." + qlQueue + ""
				+ " ORDER BY ql." + qlQueue + "";

		if (logger.isDebugEnabled()) {
			logger.debug(LOG_PREF + "getQueueLogRows4Byq: sql=" + sql);
		}
		List<AnsweredCallsByQueueBean> list = null;
		try {
			list = jdbcHelper.queryForList(sql, AnsweredCallsByQueueCreator.getCreator(), csvValues(csvQueue));
		} catch (JdbcException e) {
			logger.debug(Utils.getStackTrace(e));
			throw new RuntimeException("getQueueLogRows4Byq:" + sql + " e=" + e.getMessage());
		}
		return list;
	}

	/**
	 * Counts completed calls by event name, so the result has at most two rows: COMPLETECALLER and
	 * COMPLETEAGENT, whichever occur.
	 */
	public List<AnsweredCallsDisconCauseBean> getQueueLogRows4Disc(long lStartDateInSec, long lEndDateInSec, String csvQueue, String csvAgent) {
		String sql = "SELECT COUNT(ql." + qlEvent + ") AS calls" + ", ql." + qlEvent + " AS causeName " + getCommonFromWhere(lStartDateInSec, lEndDateInSec, csvQueue, csvAgent) + " AND ql." + qlEvent
				+ " IN ('COMPLETECALLER', 'COMPLETEAGENT')" + " GROUP BY ql." + qlEvent + " ORDER BY ql." + qlEvent + "";

		if (logger.isDebugEnabled()) {
			logger.debug(LOG_PREF + "getQueueLogRows4Disc: sql=" + sql);
		}
		List<AnsweredCallsDisconCauseBean> list = null;
		try {
			list = jdbcHelper.queryForList(sql, AnsweredCallsDisconCauseCreator.getCreator(), csvValues(csvQueue));
		} catch (JdbcException e) {
			logger.debug(Utils.getStackTrace(e));
			throw new RuntimeException("getQueueLogRows4Disc:" + sql + " e=" + e.getMessage());
		}
		return list;
	}

	/**
	 * Counts TRANSFER rows per distinct agent, data1 and data2 triple. For example, two transfers
	 * by one agent with the same data1 and data2 make one row with calls 2. data1 and data2 carry
	 * no alias, so their result labels follow the configured column names.
	 */
	public List<AnsweredCallsTransfersBean> getQueueLogRows4Trans(long lStartDateInSec, long lEndDateInSec, String csvQueue, String csvAgent) {
		String sql = "SELECT COUNT(*) AS calls, ql." + qlAgent + " AS agentName " + ", ql." + qlData1 + ", ql." + qlData2 + getCommonFromWhere(lStartDateInSec, lEndDateInSec, csvQueue, csvAgent) + " AND ql." + qlEvent
				+ " IN ('TRANSFER')" + " GROUP BY ql." + qlAgent + ", ql." + qlData1 + ", ql." + qlData2 + " ORDER BY ql." + qlAgent + ", ql." + qlData1 + ", ql." + qlData2 + "";

		if (logger.isDebugEnabled()) {
			logger.debug(LOG_PREF + "getQueueLogRows4Trans: sql=" + sql);
		}
		List<AnsweredCallsTransfersBean> list = null;
		try {
			list = jdbcHelper.queryForList(sql, AnsweredCallsTransfersCreator.getCreator(), csvValues(csvQueue));
		} catch (JdbcException e) {
			logger.debug(Utils.getStackTrace(e));
			throw new RuntimeException("getQueueLogRows4Trans:" + sql + " e=" + e.getMessage());
		}
		return list;
	}

	/**
	 * For each agent and queue pair among the listed ones, finds the highest-id TL_ADDMEMBER,
	 * TL_REMOVEMEMBER, TL_PAUSE or TL_UNPAUSE row and returns its event as the last state.
	 * UNPAUSEALL is joined by OR outside the parentheses, so UNPAUSEALL rows for any agent and
	 * queue also compete for the maximum id and can appear in the result.
	 */
	public List<QueueAgentLastStateBean> getQueueAgentLastState(String csvQueue, String csvAgent) {
		// Agent values must be added before queue values, because the agent IN clause comes before
		// the queue IN clause in the SQL text.
		List<Object> params = new ArrayList<Object>();
		for (Object v : csvValues(csvAgent)) {
			params.add(v);
		}
		for (Object v : csvValues(csvQueue)) {
			params.add(v);
		}
		// An empty agent or queue list becomes 1=2, which makes the whole parenthesized condition
		// false and binds nothing for that list; only UNPAUSEALL rows then remain. The join
		// matches on max id, queue and agent together, so each group yields just its own latest
		// row.
		String sql = "SELECT ql." + qlUnique + " as uniqueRowCount" + ", ql." + qlAgent + " AS agentName " + ", ql." + qlQueue + " AS queueName " + ", ql." + qlTimeId + " AS timeId " + ", ql." + qlEvent
				+ " AS eventName" + " FROM " + qlTable + " ql " + " INNER JOIN (" + "    select max(" + qlUnique + ") as maxid, " + qlQueue + ", " + qlAgent + "    from " + qlTable + " where ( " + qlEvent
				+ " IN ('TL_ADDMEMBER','TL_REMOVEMEMBER','TL_PAUSE','TL_UNPAUSE')" + " AND "
				+ (csvAgent != null && !csvAgent.isEmpty() ? qlAgent + " IN (" + inPlaceholders(csvAgent) + ") " : "1=2 ") + " AND "
				+ (csvQueue != null && !csvQueue.isEmpty() ? qlQueue + " IN (" + inPlaceholders(csvQueue) + ") " : "1=2 ") + " ) OR " + qlEvent + " in ('UNPAUSEALL')" + " GROUP BY " + qlAgent + "," + qlQueue + " ) last_state "
				+ " on (last_state.maxid = ql." + qlUnique + " and last_state." + qlQueue + " = ql." + qlQueue + " and last_state." + qlAgent + " = ql." + qlAgent + ")";

		if (logger.isDebugEnabled()) {
			logger.debug(LOG_PREF + "getQueueAgentLastState: sql=" + sql);
		}
		List<QueueAgentLastStateBean> list = null;
		try {
			list = jdbcHelper.queryForList(sql, QueueAgentLastStateCreator.getCreator(), params.toArray());
			if (logger.isDebugEnabled()) {
				logger.debug(LOG_PREF + "getQueueAgentLastState: list=" + list);
			}
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
			throw new RuntimeException("getQueueAgentLastState:" + sql + " e=" + e.getMessage());
		}
		return list;
	}

	/**
	 * Lists an agent's most recent completed calls, newest first by id. Each row is left-joined to
	 * the cdr table by callid, so caller_id is null when no cdr row matches. The names ql.time and
	 * the cdr columns are written literally rather than taken from the properties.
	 */
	public List<AgentCallBean> getAgentLastCalls(String agent, String number) {
		// A null or empty agent turns the condition into 1=2 and binds nothing, so the query
		// returns no rows.
		boolean hasAgent = agent != null && !agent.isEmpty();
		// number is parsed while the SQL is built, outside the try block. A null or non-numeric
		// value throws NullPointerException or NumberFormatException straight to the caller, while
		// " 5 " gives LIMIT 5.
		String sql = "SELECT ql." + qlUnique + " as uniqueRowCount" + ", ql." + qlAgent + " as agentName " + ", ql." + qlQueue
				+ " as queue_id " + ", ql." + qlTimeId + " as timeId " + ", ql." + qlEvent + " as eventName" + ", ql." + qlData2 + " as data2"
				+ ", cdr.clid as caller_id" + ", ql.time as call_date"
				+ " FROM " + qlTable + " ql "
				+ "    LEFT OUTER JOIN cdr ON cdr.uniqueid = ql." + qlCallId
				+ " WHERE " + qlEvent + " IN ('COMPLETECALLER', 'COMPLETEAGENT')" + " AND " + (hasAgent ? qlAgent + " IN (?)" : "1=2") + " ORDER BY " + qlUnique
				+ " DESC"  + " LIMIT " + Long.parseLong(number.trim());

		if (logger.isDebugEnabled()) {
			logger.debug(LOG_PREF + "getAgentLastCalls: sql=" + sql);
		}
		List<AgentCallBean> list = null;
		try {
			// The agent is bound as a single value, so a comma-separated string matches only an
			// agent whose name is that entire string.
			list = jdbcHelper.queryForList(sql, AgentCallCreator.getCreator(), hasAgent ? new Object[] { agent } : new Object[0]);
			if (logger.isDebugEnabled()) {
				logger.debug(LOG_PREF + "getAgentLastCalls: list=" + list);
			}
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
			throw new RuntimeException("getAgentLastCalls:" + sql + " e=" + e.getMessage());
		}
		return list;
	}

	/**
	 * For each selected queue, reads the agent's latest TL_ADDMEMBER or TL_REMOVEMEMBER row by id.
	 * When that row is TL_ADDMEMBER, an entry with the queue and the row's time is added. The
	 * method returns null rather than an empty list when no queue qualifies, so callers must check
	 * for null.
	 */
	public List<AgentQueueTimeBean> getAgentCurrentSessionTime(String agent, String selectedQueues) {
		List<AgentQueueTimeBean> list = null;
		// split without a limit drops trailing empty items, so "a,b," gives two queues, and ","
		// gives none, which skips the loop. A null selectedQueues throws NullPointerException.
		String qs[] = selectedQueues.split(",");
		if (qs != null && qs.length > 0) {
			for (int i = 0; i < qs.length; i++) {
				String q = qs[i];
				String sql = "SELECT ql." + qlUnique + " as uniqueRowCount" + ", ql." + qlAgent + " AS agentName " + ", ql." + qlQueue + " AS queue_id " + ", ql." + qlTimeId + " AS timeId " + ", ql." + qlEvent
						+ " AS eventName" + " FROM " + qlTable + " ql " + " WHERE " + qlEvent + " IN ('TL_ADDMEMBER', 'TL_REMOVEMEMBER')" + " AND " + qlAgent + " = ?" + " AND " + qlQueue + " = ?"
						+ " ORDER BY " + qlUnique + " DESC" + " LIMIT 1";

				if (logger.isDebugEnabled()) {
					logger.debug(LOG_PREF + "getAgentCurrentSessionTime: sql=" + sql);
				}
				List<AgentTimeBean> lst = null;
				try {
					// Runs one query per queue, with agent and queue bound in that order. Any
					// Throwable aborts the remaining queues and discards the entries already
					// collected.
					lst = jdbcHelper.queryForList(sql, AgentTimeCreator.getCreator(), agent, q);
					if (logger.isDebugEnabled()) {
						logger.debug(LOG_PREF + "getAgentCurrentSessionTime: lst=" + lst);
					}
				} catch (Throwable e) {
					if (logger.isDebugEnabled()) {
						logger.debug(LOG_PREF + "getAgentCurrentSessionTime: Exception=" + e.getMessage());
					}
					logger.error(Utils.getStackTrace(e));
					throw new RuntimeException("getAgentCurrentSessionTime Exception:" + sql + " e=" + e.getMessage());
				}
				if (lst != null && lst.size() > 0) {
					AgentTimeBean lb = lst.get(0);
					// Example: rows id 40 TL_ADDMEMBER and id 55 TL_REMOVEMEMBER make the removal
					// the latest, so the queue is skipped. With only id 40, the queue is added
					// with id 40's time.
					if ("TL_ADDMEMBER".equals(lb.getEvent())) {
						if (list == null) {
							list = new ArrayList<AgentQueueTimeBean>();
						}
						AgentQueueTimeBean tb = new AgentQueueTimeBean();
						tb.setQueue_id(lb.getQueue_id());
						tb.setTime_unix(lb.getTime_unix());
						list.add(tb);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Follows the same per-queue pattern as getAgentCurrentSessionTime, but picks the latest row
	 * among PAUSE, UNPAUSE, TL_ADDMEMBER and TL_REMOVEMEMBER. A queue is reported, with the
	 * pause's time, only when that row is PAUSE, so a later membership event also ends a reported
	 * pause. The method returns null when no queue qualifies.
	 */
	public List<AgentQueueTimeBean> getAgentPauseTime(String agent, String selectedQueues) {
		List<AgentQueueTimeBean> list = null;
		// Same split rules as above: trailing empty items are dropped, and a null argument throws
		// before any query.
		String qs[] = selectedQueues.split(",");
		if (qs != null && qs.length > 0) {
			for (int i = 0; i < qs.length; i++) {
				String q = qs[i];
				String sql = "SELECT ql." + qlUnique + " as uniqueRowCount" + ", ql." + qlAgent + " AS agentName " + ", ql." + qlQueue + " AS queue_id " + ", ql." + qlTimeId + " AS timeId " + ", ql." + qlEvent
						+ " AS eventName" + " FROM " + qlTable + " ql " + " WHERE " + " ql." + qlEvent + " IN ('PAUSE', 'UNPAUSE', 'TL_ADDMEMBER', 'TL_REMOVEMEMBER')" + " AND ql." + qlAgent + " = ?" + " AND ql."
						+ qlQueue + " = ?" + " ORDER BY ql." + qlUnique + " DESC" + " LIMIT 1";

				if (logger.isDebugEnabled()) {
					logger.debug(LOG_PREF + "getAgentPauseTime: 1 sql=" + sql);
				}
				List<AgentTimeBean> lst = null;
				try {
					lst = jdbcHelper.queryForList(sql, AgentTimeCreator.getCreator(), agent, q);
				} catch (Throwable e) {
					if (logger.isDebugEnabled()) {
						logger.debug(LOG_PREF + "getAgentPauseTime: 3 Exception=" + e.getMessage());
					}
					logger.error(Utils.getStackTrace(e));
					throw new RuntimeException("getAgentPauseTime: Exception:" + sql + " e=" + e.getMessage());
				}
				if (lst != null && lst.size() > 0) {
					AgentTimeBean lb = lst.get(0);
					// Example: id 10 TL_ADDMEMBER and id 12 PAUSE give an entry with id 12's time.
					// Adding id 13 UNPAUSE or TL_REMOVEMEMBER makes that row the latest, and the
					// queue is left out.
					if ("PAUSE".equals(lb.getEvent())) {
						if (list == null) {
							list = new ArrayList<AgentQueueTimeBean>();
						}
						AgentQueueTimeBean tb = new AgentQueueTimeBean();
						tb.setQueue_id(lb.getQueue_id());
						tb.setTime_unix(lb.getTime_unix());
						list.add(tb);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Returns the agent column name as resolved at construction, which may be a property override
	 * of "agent".
	 */
	public String getQlAgent() {
		return qlAgent;
	}

}
