/*
 * Builds JSON report responses for a call centre from queue-log rows, plus a few small per-agent
 * and per-queue lookups. Both generate overloads follow the same path: they parse JSON criteria
 * into a time window, a queue filter and an hourly interval, then pick which report components to
 * run. For each component, they fetch rows through QueueLogRowDao, feed them to a ReportComponent,
 * wrap its JSON with a header and join all results into one response envelope. Row lists that
 * several components share are fetched lazily, at most once per request, and reused. The first
 * overload selects components by name from a fixed static list; the second reads them from a
 * stored report definition.
 */
package com.aldaro.pbx.cc.server.report;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.aldaro.pbx.cc.server.manager.queueGroup.QueueGroupDao;
import com.aldaro.pbx.cc.server.manager.report.Report;
import com.aldaro.pbx.cc.server.manager.report.ReportDao;
import com.aldaro.pbx.cc.server.ref.Ref;
import com.aldaro.pbx.cc.server.ref.RefDao;
import com.aldaro.pbx.cc.server.report.components.AbandonedCalls;
import com.aldaro.pbx.cc.server.report.components.AbandonedCallsByQueue;
import com.aldaro.pbx.cc.server.report.components.AbandonedCallsDisconCause;
import com.aldaro.pbx.cc.server.report.components.AgentCallBean;
import com.aldaro.pbx.cc.server.report.components.AgentQueueTimeBean;
import com.aldaro.pbx.cc.server.report.components.AnsweredCalls;
import com.aldaro.pbx.cc.server.report.components.AnsweredCallsByAgent;
import com.aldaro.pbx.cc.server.report.components.AnsweredCallsByAgentBean;
import com.aldaro.pbx.cc.server.report.components.AnsweredCallsByQueue;
import com.aldaro.pbx.cc.server.report.components.AnsweredCallsByQueueBean;
import com.aldaro.pbx.cc.server.report.components.AnsweredCallsDisconCause;
import com.aldaro.pbx.cc.server.report.components.AnsweredCallsDisconCauseBean;
import com.aldaro.pbx.cc.server.report.components.AnsweredCallsServiceLevel;
import com.aldaro.pbx.cc.server.report.components.AnsweredCallsTransfers;
import com.aldaro.pbx.cc.server.report.components.AnsweredCallsTransfersBean;
import com.aldaro.pbx.cc.server.report.components.Calls;
import com.aldaro.pbx.cc.server.report.components.CallsByQueue;
import com.aldaro.pbx.cc.server.report.components.DistributionCalls;
import com.aldaro.pbx.cc.server.report.components.DistributionPerDOW;
import com.aldaro.pbx.cc.server.report.components.DistributionPerDay;
import com.aldaro.pbx.cc.server.report.components.DistributionPerHour;
import com.aldaro.pbx.cc.server.report.components.DistributionPerMonth;
import com.aldaro.pbx.cc.server.report.components.DistributionPerWOY;
import com.aldaro.pbx.cc.server.report.components.QueueAgentLastStateBean;
import com.aldaro.pbx.cc.server.report.components.ReportComponent;
import com.aldaro.pbx.cc.server.report.queuelog.QueueLogRow;
import com.aldaro.pbx.cc.server.report.queuelog.QueueLogRowDao;
import com.aldaro.pbx.server.manager.Utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

import org.apache.log4j.Logger;

/**
 * Every method is static and keeps no state between calls, apart from the fixed component list.
 */
public class ReportGenerator {
	public static Logger logger = Logger.getLogger(ReportGenerator.class);
	/**
	 * Pattern used both to parse the criteria dates and to format report_date in each component
	 * header.
	 */
	private final static String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	private final static String CSV_SEPARATOR = ",";
	
	/**
	 * Gson fills these two fields from the JSON keys of the same names in each criteria entry, for
	 * example {"fieldName":"queues","value":"q1,q2"}.
	 */
	class Criteria {
		private String fieldName;
		private String value;
	}
	/**
	 * The order of this list is the order in which the name-based generate runs and emits
	 * components.
	 */
	private static List<ComponentRef> componentRefs = new ArrayList<ComponentRef>();
	/**
	 * Name of the request parameter that carries the tenant id, used to narrow the agent lookup.
	 */
	public final static String httpTenantId = "current_tenant_id";

	static {
		componentRefs.add(new ComponentRef("calls","cc_rep_comp_calls"));
		componentRefs.add(new ComponentRef("ans_bya", "cc_rep_comp_answered_calls_by_agent"));
		componentRefs.add(new ComponentRef("ans_sl", "cc_rep_comp_answered_service_level"));
		componentRefs.add(new ComponentRef("byq", "cc_rep_comp_calls_by_queue"));
		componentRefs.add(new ComponentRef("ans_trans", "cc_rep_comp_answered_transfers"));
		componentRefs.add(new ComponentRef("dstr_day", "cc_rep_comp_distr_perday"));
		componentRefs.add(new ComponentRef("dstr_h", "cc_rep_comp_distr_perhour"));
		componentRefs.add(new ComponentRef("dstr_dow", "cc_rep_comp_distr_perdow"));
		componentRefs.add(new ComponentRef("dstr_woy", "cc_rep_comp_distr_perwoy"));
		componentRefs.add(new ComponentRef("dstr_month", "cc_rep_comp_distr_permonth"));
	}//static {
	
	/**
	 * Runs every component in componentRefs that the comma-separated "componentnames" parameter
	 * names, or all of them when that parameter is absent. It returns the wrapped JSON response,
	 * or null when no component produced output.
	 */
	public static String generate(Map<String, String[]> parameters, JdbcHelper jdbcHelperQL, RefDao refDao) {
		String result = null;

		String usr = Utils.getParameterAsString(parameters, "usr");
		String reportId = Utils.getParameterAsString(parameters, "report");
		
		String[] criteria = parameters.get("criteria");
		String componentNames = Utils.getParameterAsString(parameters, "componentnames");
		// surround with separators so that whole names can be matched below
		if (componentNames != null && !componentNames.isEmpty()) {
			// Example: "calls,byq" becomes ",calls,byq,", so the check below for ",calls," cannot
			// match a longer name such as ",calls_x,".
			componentNames = "," + componentNames + ",";
		}
		
		String start = null;
		String end = null;
		
		String queueNamesAsCSV = "";
		String rep_interval = "1";
		String agentNamesAsCSV = "";
		// No criteria field sets the agent filters, so they stay empty throughout this method.
		String agentIdsAsCSV = "";
		
		Gson gson = new Gson();
		
		// Criteria entries are applied in order, so a repeated fieldName keeps its last value and
		// an unknown fieldName is ignored.
		if (criteria != null && criteria.length > 0) {
			Criteria crt = null;
			for (int i=0; i< criteria.length; i++) {
				crt = null;
				try {
					crt = gson.fromJson(criteria[i], Criteria.class);
				} catch (JsonSyntaxException jse) {
					logger.debug(Utils.getStackTrace(jse));
					// Malformed criteria JSON aborts the whole request instead of being skipped.
					throw new RuntimeException(jse);
				}
				if (crt != null) {
					if (crt.fieldName.equals("calldateFrom")) {
						start = crt.value;
					} else if (crt.fieldName.equals("calldateTo")) {
						end = crt.value;
					} else if (crt.fieldName.equals("queues")) {
						queueNamesAsCSV = crt.value;
					} else if (crt.fieldName.equals("rep_interval")) {
						rep_interval = crt.value;
						// A missing or empty interval falls back to 1, so that Integer.valueOf in
						// the per-hour distribution gets a number.
						if (rep_interval == null || rep_interval.isEmpty()) {
							rep_interval = "1";
						}
					}
				}
			}//for (int i=0; i< criteria.length; i++) {
		}//if (criteria != null && criteria.length > 0) {
				
		String period = "";
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
		Date ds = null;
		Date de = null;
		long lStartDateInSec = 0;
		long lEndDateInSec = 0;
		// Only when both bounds are present are the dates parsed. Otherwise ds and de stay null
		// and both second values stay 0 when passed to the DAO and the distribution components.
		if (start != null && end != null) {
			try {
				ds = df.parse(start);
				de = df.parse(end);
				// The DAO queries take epoch seconds, so the milliseconds from Date are divided by
				// 1000.
				lStartDateInSec = (ds.getTime()) / 1000;
				lEndDateInSec = (de.getTime()) / 1000;
				long seconds = lEndDateInSec - lStartDateInSec;
				// The period is rounded up to whole days. Example: a 36-hour window is 129600 s,
				// 129600/86400 = 1.5, and ceil gives 2, so period is "2".
				double days = Math.ceil(
						new Double(seconds)/86400
							);
				DecimalFormat decimalFormat = new DecimalFormat("######0");
				period = decimalFormat.format(days);
			} catch (ParseException e) {
				logger.debug(Utils.getStackTrace(e));
				// An unparsable date aborts the request with the ParseException wrapped as a
				// RuntimeException.
				throw new RuntimeException(e);
			}
		}//if (start != null && end != null) {
		
		System.out.println("cc usr="+usr);
		
		List<String> componentJsonList = new ArrayList<String>();
		// The name-based path has no stored report, so every header carries this fixed name.
		String reportName = "Complete";
		
		QueueLogRowDao qDao = new QueueLogRowDao(jdbcHelperQL);
		String componentName = null;
		String componentJsonResponse = null;
		ReportComponent component = null;
		// The shared row lists start null and are filled on first use. Later components that need
		// the same rows reuse them instead of querying again.
		List<QueueLogRow> listCCTCAE = null;
		List<QueueLogRow> listAE = null;
		List<QueueLogRow> listDistr = null;
		ComponentRef compRef = null;
		for (int i=0; i<componentRefs.size(); i++) {
			compRef = componentRefs.get(i);
			componentName =  compRef.getName();
			// With componentnames absent, componentNames is null and no component is filtered out.
			if ((componentNames != null)) {
				if ((componentNames.indexOf("," + componentName + ",")==-1)) continue;
			}
			componentJsonResponse = null;
			component = null;
			if (componentName.equals("calls")) {
				if (listCCTCAE == null) {
					listCCTCAE = qDao.getQueueLogRows4CCTCAE(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
				}
				component = new Calls();
				component.process(listCCTCAE);
			} else if (componentName.equals("ans_calls")) {
				if (listCCTCAE == null) {
					listCCTCAE = qDao.getQueueLogRows4CCTCAE(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
				}
				component = new AnsweredCalls();
				component.process(listCCTCAE);
			} else if (componentName.equals("ans_bya")) {
				// fetch table map
				String tid = Utils.getParameterAsString(parameters, ReportGenerator.httpTenantId);
				String table = "agents";
				String kField = "name";
				// Builds the display value for each agent name key as "name/first_name last_name".
				String vField = "concat(name, '/', first_name, ' ', last_name)";
				String orderField = null;
				String whereContext = "";
				if (!tid.equals("")) {
					whereContext = " AND tenantid = " + Long.parseLong(tid.trim());
				}
				List<Ref> refList = refDao.getRefData(null, table, kField, vField, orderField, whereContext);
				HashMap<String, String> agentsMap = Ref.convertRefListToHashMap(refList);
				// fetch data
				List<AnsweredCallsByAgentBean> listBya = qDao.getQueueLogRows4CC(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV, agentsMap);
				component = new AnsweredCallsByAgent();
				component.process(listBya);
			} else if (componentName.equals("ans_sl")) {
				if (listCCTCAE == null) {
					listCCTCAE = qDao.getQueueLogRows4CCTCAE(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
				}
				component = new AnsweredCallsServiceLevel();
				component.process(listCCTCAE);
			} else if (componentName.equals("byq")) {
				// This component combines two sources: answered calls per queue, fetched fresh,
				// and abandoned rows from the shared listAE. It produces its JSON directly instead
				// of through the generic component variable.
				List<AnsweredCallsByQueueBean> listByq = qDao.getQueueLogRows4Byq(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
				if (listAE == null) {
					listAE = qDao.getQueueLogRows4AE(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
				}
				
				CallsByQueue comp = new CallsByQueue();
				comp.processAnswered(listByq);
				comp.processAbandoned(listAE);
				componentJsonResponse = comp.toJsonResponse();
			} else if (componentName.equals("ans_byq")) {
				List<AnsweredCallsByQueueBean> listByq = qDao.getQueueLogRows4Byq(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
				
				component = new AnsweredCallsByQueue();
				component.process(listByq);
			} else if (componentName.equals("ans_disc")) {
				List<AnsweredCallsDisconCauseBean> listDisc = qDao.getQueueLogRows4Disc(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
				component = new AnsweredCallsDisconCause();
				component.process(listDisc);
			} else if (componentName.equals("ans_trans")) {
				List<AnsweredCallsTransfersBean> listTrans = qDao.getQueueLogRows4Trans(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
				component = new AnsweredCallsTransfers();
				component.process(listTrans);
			} else if (componentName.equals("un_calls")) {
				if (listAE == null) {
					listAE = qDao.getQueueLogRows4AE(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
				}
				component = new AbandonedCalls();
				component.process(listAE);
			} else if (componentName.equals("un_disc")) {
				if (listAE == null) {
					listAE = qDao.getQueueLogRows4AE(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
				}
				component = new AbandonedCallsDisconCause();
				component.process(listAE);
			} else if (componentName.equals("un_byq")) {
				if (listAE == null) {
					listAE = qDao.getQueueLogRows4AE(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
				}
				
				component = new AbandonedCallsByQueue();
				component.process(listAE);
			} else if (componentName.equals("dstr_totals")) {
				if (listDistr == null) {
					listDistr = qDao.getQueueLogRows4Distr(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
				}
				
				component = new DistributionCalls();
				component.process(listDistr);
			} else if (componentName.equals("dstr_day")) {
				if (listDistr == null) {
					listDistr = qDao.getQueueLogRows4Distr(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
				}
				component = new DistributionPerDay(ds, de);
				component.process(listDistr);
			} else if (componentName.equals("dstr_h")) {
				if (listDistr == null) {
					listDistr = qDao.getQueueLogRows4Distr(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
				}
				// A non-numeric rep_interval makes Integer.valueOf throw NumberFormatException
				// here.
				component = new DistributionPerHour(Integer.valueOf(rep_interval));
				component.process(listDistr);
			} else if (componentName.equals("dstr_dow")) {
				if (listDistr == null) {
					listDistr = qDao.getQueueLogRows4Distr(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
				}
				component = new DistributionPerDOW();
				component.process(listDistr);
			} else if (componentName.equals("dstr_woy")) {
				if (listDistr == null) {
					listDistr = qDao.getQueueLogRows4Distr(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
				}
				component = new DistributionPerWOY(ds, de);
				component.process(listDistr);
			} else if (componentName.equals("dstr_month")) {
				if (listDistr == null) {
					listDistr = qDao.getQueueLogRows4Distr(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
				}
				component = new DistributionPerMonth(ds, de);
				component.process(listDistr);
			}
			
			// Only components from the ReportComponent branches reach here. The combined queue
			// component has already set its JSON, and an unmatched name leaves both values null,
			// so nothing is added.
			if (component != null) {
				componentJsonResponse = component.toJsonResponse();
			}
			
			if (componentJsonResponse != null) {
				// Each component gets the same report, filter and period fields, so a client can
				// read any entry in the data array on its own.
				String wrappedComponentJson = wrapWithComponentHeader(reportId, reportName, componentName, queueNamesAsCSV, agentNamesAsCSV, start, end, period, componentJsonResponse);
				componentJsonList.add(wrappedComponentJson);
			}
		}//for (int i=0; i<componentRefs.size(); i++) {
		
		result = wrapListAsResponse(componentJsonList);
		return result;
	}
	
	/**
	 * Returns the last state for each queue/agent pair as strings from toString4QM, joined by "|"
	 * with no trailing separator. Example: three beans give "a|b|c". An empty list gives "".
	 */
	public static String getQueueAgentLastState(Map<String, String[]> parameters, JdbcHelper jdbcHelperQL) {
		String result = "";
		StringBuilder sb = null;
		
		String queuesAsCsv = Utils.getParameterAsString(parameters, "queues");
		String agentsAsCsv = Utils.getParameterAsString(parameters, "agents");
		
		QueueLogRowDao qDao = new QueueLogRowDao(jdbcHelperQL);
		List<QueueAgentLastStateBean> list = qDao.getQueueAgentLastState(queuesAsCsv, agentsAsCsv);
		if (logger.isDebugEnabled()) {
			logger.debug("ReportGenerator:getQueueAgentLastState: list="+list);
		}
		int lsize = list.size();
		if (list != null && lsize > 0) {
			// One "now" in epoch seconds is taken for all rows, so every entry is measured against
			// the same moment.
			long ct = System.currentTimeMillis()/1000;
			sb = new StringBuilder();
			int i = 0;
			for (QueueAgentLastStateBean b : list) {
				sb.append(b.toString4QM(ct));
				if (i<lsize-1) {
					sb.append("|");
				}
				i++;
			}
			result = sb.toString();
		}
		if (logger.isDebugEnabled()) {
			logger.debug("ReportGenerator:getQueueAgentLastState: result="+result);
		}
		return result;
	}

	/**
	 * Returns an agent's most recent calls as a list response built by Utils.wrapListAsResponse
	 * with the caller's Gson.
	 */
	public static String getAgentLastCalls(Map<String, String[]> parameters, JdbcHelper jdbcHelperQL, Gson gson) {
		String agent = Utils.getParameterAsString(parameters, "agent");
		String number = Utils.getParameterAsString(parameters, "number");
		if (number == null || number.isEmpty()) {
			// Without a "number" parameter, five calls are requested. The count is passed on as a
			// string.
			number = "5";
		}
		
		QueueLogRowDao qDao = new QueueLogRowDao(jdbcHelperQL);
		List<AgentCallBean> list = qDao.getAgentLastCalls(agent, number);
		if (logger.isDebugEnabled()) {
			logger.debug("ReportGenerator:getAgentLastCalls: list="+list);
		}
		return Utils.wrapListAsResponse(list, gson);
	}
	
	/**
	 * Returns per-queue session time for one agent, limited to the queues in "selectedQueues", as
	 * a list response.
	 */
	public static String getAgentCurrentSessionTime(Map<String, String[]> parameters, JdbcHelper jdbcHelperQL, Gson gson) {
		String agent = Utils.getParameterAsString(parameters, "agent");
		String selectedQueues = Utils.getParameterAsString(parameters, "selectedQueues");
		
		QueueLogRowDao qDao = new QueueLogRowDao(jdbcHelperQL);
		List<AgentQueueTimeBean> list = qDao.getAgentCurrentSessionTime(agent, selectedQueues);
		if (logger.isDebugEnabled()) {
			logger.debug("ReportGenerator:getAgentCurrentSessionTime: list="+list);
		}
		return Utils.wrapListAsResponse(list, gson);
	}
	
	/**
	 * Returns per-queue pause time for one agent, limited to "selectedQueues". It mirrors the
	 * session-time lookup but calls a different DAO method.
	 */
	public static String getAgentPauseTime(Map<String, String[]> parameters, JdbcHelper jdbcHelperQL, Gson gson) {
		String agent = Utils.getParameterAsString(parameters, "agent");
		String selectedQueues = Utils.getParameterAsString(parameters, "selectedQueues");
		
		QueueLogRowDao qDao = new QueueLogRowDao(jdbcHelperQL);
		List<AgentQueueTimeBean> list = qDao.getAgentPauseTime(agent, selectedQueues);
		if (logger.isDebugEnabled()) {
			logger.debug("ReportGenerator:getAgentPauseTime: list="+list);
		}
		return Utils.wrapListAsResponse(list, gson);
	}
	
	/**
	 * Runs the components of a stored report, looked up by the "report" parameter, in the order
	 * its component id list gives. It adds queue-group expansion, and the report name in each
	 * header comes from the stored report.
	 */
	public static String generate(Map<String, String[]> parameters, JdbcHelper jdbcHelperQL, JdbcHelper jdbcHelperManagement, RefDao refDao) {
		String result = null;
		String whereContext = "";

		String usr = Utils.getParameterAsString(parameters, "usr");
		String reportId = Utils.getParameterAsString(parameters, "report");
		String[] criteria = parameters.get("criteria");
		
		String start = null;
		String end = null;
		
		String queueGroupIdsAsCSV = "";
		String rep_interval = "1";
		String queueNamesAsCSV = "";
		String agentNamesAsCSV = "";
		String agentIdsAsCSV = "";
		
		Gson gson = new Gson();
		
		if (criteria != null && criteria.length > 0) {
			Criteria crt = null;
			for (int i=0; i< criteria.length; i++) {
				crt = null;
				try {
					crt = gson.fromJson(criteria[i], Criteria.class);
				} catch (JsonSyntaxException jse) {
					logger.debug(Utils.getStackTrace(jse));
					throw new RuntimeException(jse);
				}
				if (crt != null) {
					if (crt.fieldName.equals("calldateFrom")) {
						start = crt.value;
					} else if (crt.fieldName.equals("calldateTo")) {
						end = crt.value;
					} else if (crt.fieldName.equals("queues")) {
						queueNamesAsCSV = crt.value;
					} else if (crt.fieldName.equals("queueGroups")) {
						queueGroupIdsAsCSV = crt.value;
					} else if (crt.fieldName.equals("rep_interval")) {
						rep_interval = crt.value;
						if (rep_interval == null || rep_interval.isEmpty()) {
							rep_interval = "1";
						}
					}
				}
			}//for (int i=0; i< criteria.length; i++) {
		}//if (criteria != null && criteria.length > 0) {
		
		if (!queueGroupIdsAsCSV.isEmpty()) {
			QueueGroupDao queueGroupDao = new QueueGroupDao(jdbcHelperManagement);
			// Group ids are appended to any queue names already chosen, with a comma between them
			// only when both are present. Example: queues "q1" plus groups resolving to "q7,q8"
			// gives "q1,q7,q8".
			queueNamesAsCSV = queueNamesAsCSV + (queueNamesAsCSV.isEmpty()?"":",") + queueGroupDao.getQueueIdsByGroupIds(queueGroupIdsAsCSV);
		}//if (!queueGroupIdsAsCSV.isEmpty()) {
		
		String period = "";
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
		Date ds = null;
		Date de = null;
		long lStartDateInSec = 0;
		long lEndDateInSec = 0;
		if (start != null && end != null) {
			try {
				ds = df.parse(start);
				de = df.parse(end);
				lStartDateInSec = (ds.getTime()) / 1000;
				lEndDateInSec = (de.getTime()) / 1000;
				long seconds = lEndDateInSec - lStartDateInSec;
				double days = Math.ceil(
						new Double(seconds)/86400
							);
				DecimalFormat decimalFormat = new DecimalFormat("######0");
				period = decimalFormat.format(days);
			} catch (ParseException e) {
				logger.debug(Utils.getStackTrace(e));
				throw new RuntimeException(e);
			}
		}//if (start != null && end != null) {
		
		System.out.println("cc usr="+usr);
		
		List<String> componentJsonList = new ArrayList<String>();
		ReportDao reportDao = new ReportDao(jdbcHelperManagement);
		// The report definition comes from the management database, and its components field is a
		// comma-separated list of rep_component ids.
		Report report = reportDao.getEntity(reportId);
		String reportName = report.getName();
		String componentIds = report.getComponents();
		
		// fetch table map
		String table = "rep_component";
		String kField = "id";
		String vField = "name";
		String orderField = "ord_num";
		whereContext = "";
		// Loads the whole id-to-name table once, so each component id is resolved in memory inside
		// the loop. The ord_num ordering does not change output order, which follows the report's
		// id list.
		List<Ref> refList = refDao.getRefData(null, table, kField, vField, orderField, whereContext);
	
		QueueLogRowDao qDao = new QueueLogRowDao(jdbcHelperQL);
		if (componentIds != null && !componentIds.isEmpty()) {
			// Output order follows this array. Example: components "5,2" emits the component with
			// id 5 before the one with id 2.
			String[] componentIdsArray = componentIds.split(",");
			String component_id = null;
			String componentName = null;
			String componentJsonResponse = null;
			ReportComponent component = null;
			List<QueueLogRow> listCCTCAE = null;
			List<QueueLogRow> listAE = null;
			List<QueueLogRow> listDistr = null;
			if (componentIdsArray != null) {
				for (int i=0; i<componentIdsArray.length; i++) {
					component_id = componentIdsArray[i];
					componentName = ""; // an id missing from rep_component matches no component below
					componentJsonResponse = null;
					component = null;
					for (Ref ref : refList) {
						// Ids are compared as exact strings, so an entry with spaces or an empty
						// entry from ",," finds no name and is skipped.
						if (ref.getK().equals(component_id)) {
							componentName = ref.getV();
							break;
						}//if (ref.getK().equals(component_id)) {
					}//for (Ref ref : refList) {
					if (componentName.equals("calls")) {
						if (listCCTCAE == null) {
							listCCTCAE = qDao.getQueueLogRows4CCTCAE(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
						}
						component = new Calls();
						component.process(listCCTCAE);
					} else if (componentName.equals("ans_calls")) {
						if (listCCTCAE == null) {
							listCCTCAE = qDao.getQueueLogRows4CCTCAE(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
						}
						component = new AnsweredCalls();
						component.process(listCCTCAE);
					} else if (componentName.equals("ans_bya")) {
						// This path passes no agent map to the DAO, unlike the name-based
						// overload, which builds one from the agents table.
						List<AnsweredCallsByAgentBean> listBya = qDao.getQueueLogRows4CC(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV, null);
						component = new AnsweredCallsByAgent();
						component.process(listBya);
					} else if (componentName.equals("ans_sl")) {
						if (listCCTCAE == null) {
							listCCTCAE = qDao.getQueueLogRows4CCTCAE(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
						}
						component = new AnsweredCallsServiceLevel();
						component.process(listCCTCAE);
					} else if (componentName.equals("byq")) {
						// As in the name-based path, answered-per-queue rows are fetched fresh
						// while abandoned rows reuse the shared listAE.
						List<AnsweredCallsByQueueBean> listByq = qDao.getQueueLogRows4Byq(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
						if (listAE == null) {
							listAE = qDao.getQueueLogRows4AE(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
						}
						
						CallsByQueue comp = new CallsByQueue();
						comp.processAnswered(listByq);
						comp.processAbandoned(listAE);
						componentJsonResponse = comp.toJsonResponse();
					} else if (componentName.equals("ans_byq")) {
						List<AnsweredCallsByQueueBean> listByq = qDao.getQueueLogRows4Byq(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
						
						component = new AnsweredCallsByQueue();
						component.process(listByq);
					} else if (componentName.equals("ans_disc")) {
						List<AnsweredCallsDisconCauseBean> listDisc = qDao.getQueueLogRows4Disc(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
						component = new AnsweredCallsDisconCause();
						component.process(listDisc);
					} else if (componentName.equals("ans_trans")) {
						List<AnsweredCallsTransfersBean> listTrans = qDao.getQueueLogRows4Trans(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
						component = new AnsweredCallsTransfers();
						component.process(listTrans);
					} else if (componentName.equals("un_calls")) {
						if (listAE == null) {
							listAE = qDao.getQueueLogRows4AE(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
						}
						component = new AbandonedCalls();
						component.process(listAE);
					} else if (componentName.equals("un_disc")) {
						if (listAE == null) {
							listAE = qDao.getQueueLogRows4AE(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
						}
						component = new AbandonedCallsDisconCause();
						component.process(listAE);
					} else if (componentName.equals("un_byq")) {
						if (listAE == null) {
							listAE = qDao.getQueueLogRows4AE(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
						}
						
						component = new AbandonedCallsByQueue();
						component.process(listAE);
					} else if (componentName.equals("dstr_totals")) {
						if (listDistr == null) {
							listDistr = qDao.getQueueLogRows4Distr(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
						}
						
						component = new DistributionCalls();
						component.process(listDistr);
					} else if (componentName.equals("dstr_day")) {
						if (listDistr == null) {
							listDistr = qDao.getQueueLogRows4Distr(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
						}
						component = new DistributionPerDay(ds, de);
						component.process(listDistr);
					} else if (componentName.equals("dstr_h")) {
						if (listDistr == null) {
							listDistr = qDao.getQueueLogRows4Distr(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
						}
						// Same interval rule as above: rep_interval defaults to "1", and
						// non-numeric text throws here.
						component = new DistributionPerHour(Integer.valueOf(rep_interval));
						component.process(listDistr);
					} else if (componentName.equals("dstr_dow")) {
						if (listDistr == null) {
							listDistr = qDao.getQueueLogRows4Distr(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
						}
						component = new DistributionPerDOW();
						component.process(listDistr);
					} else if (componentName.equals("dstr_woy")) {
						if (listDistr == null) {
							listDistr = qDao.getQueueLogRows4Distr(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
						}
						component = new DistributionPerWOY(ds, de);
						component.process(listDistr);
					} else if (componentName.equals("dstr_month")) {
						if (listDistr == null) {
							listDistr = qDao.getQueueLogRows4Distr(lStartDateInSec, lEndDateInSec, queueNamesAsCSV, agentIdsAsCSV);
						}
						component = new DistributionPerMonth(ds, de);
						component.process(listDistr);
					}
					if (component != null) {
						componentJsonResponse = component.toJsonResponse();
					}
					
					if (componentJsonResponse != null) {
						String wrappedComponentJson = wrapWithComponentHeader(reportId, reportName, componentName, queueNamesAsCSV, agentNamesAsCSV, start, end, period, componentJsonResponse);
						componentJsonList.add(wrappedComponentJson);
					}
				}
			}
		}
		// An empty or unmatched component list yields null instead of an empty envelope.
		result = wrapListAsResponse(componentJsonList);
		return result;
	}//public static String generate(Map<String, String[]> parameters, JdbcHelper jdbcHelperQL, JdbcHelper jdbcHelperManagement, RefDao refDao) {
	
	/**
	 * Builds one component object: header fields followed by the component's own JSON under
	 * "grid".
	 */
	private static String wrapWithComponentHeader(String report_id, String reportName, String componentName, String queueNamesAsCSV, String agentNamesAsCSV, String start, String end, String period, String componentJson) {
		StringBuilder result = new StringBuilder();
		result.append("{");
		// Most header values pass through Utils.toJsonString. component_name and period are
		// written between literal quotes as they are.
		result.append("\"report_id\":"+Utils.toJsonString(report_id));
		result.append(",\"report_name\":"+Utils.toJsonString(reportName));
		result.append(",\"component_name\":\""+componentName+"\"");
		result.append(",\"queues\":"+Utils.toJsonString(queueNamesAsCSV));
		result.append(",\"agents\":"+Utils.toJsonString(agentNamesAsCSV));
		result.append(",\"start\":"+Utils.toJsonString(start));
		result.append(",\"end\":"+Utils.toJsonString(end));
		result.append(",\"period\":\""+period+"\"");

		// A new formatter on each call keeps these static methods from sharing a SimpleDateFormat,
		// which is not thread-safe.
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
		long reportTimeStamp = System.currentTimeMillis(); 
		// The report date is the server's current time, formatted with DATE_FORMAT in the default
		// time zone of the JVM.
		Date reportDate = new java.sql.Date(reportTimeStamp);
		String report_date = df.format(reportDate);
		result.append(",\"report_date\":\""+report_date+"\"");

		
		// The component JSON is inserted as raw text, so it must already be a valid JSON value.
		result.append(",\"grid\":"+componentJson);
		result.append("}");
		
		return result.toString();
	}

	/**
	 * Wraps the component objects in a list response with status 0. Example: three components give
	 * startRow 0, endRow 2, totalRows 3 and a three-element data array.
	 */
	private static String wrapListAsResponse(List<String> componentJsonList) {
		if (componentJsonList == null || componentJsonList.size() == 0) return null;
		
		StringBuilder result = new StringBuilder();
		
		if (componentJsonList != null && componentJsonList.size() > 0) {
			result.append("{\"response\":{");
			result.append("\"status\":0,\"startRow\":0,\"endRow\":"+(componentJsonList.size()-1) +  ",\"totalRows\":"+ componentJsonList.size());
			result.append( ",\"data\":[");
			int i=0;
			for (String componentJson : componentJsonList) {
				// A comma goes before every element except the first, so the array has no leading
				// or trailing comma.
				if (i>0) {
					result.append(",");
				}
				result.append(componentJson);
				i++;
			}//for (String componentJson : componentJsonList) {
			result.append("]");
			result.append("}}");
		}//if (componentJsonList != null && componentJsonList.size() > 0) {
		
		return result.toString();
	}//private static String wrapListAsResponse(List<String> componentJsonList) {
	
}
