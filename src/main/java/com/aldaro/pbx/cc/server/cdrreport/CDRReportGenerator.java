/*
 * Builds a JSON response of CDR call statistics from request parameters. Each generate overload
 * reads filter criteria, parses the calldateFrom/calldateTo range into dates and a whole-day
 * period, fetches the CDR rows lazily through CDRRowDao on the first matching component and reuses
 * them, and feeds them to a CDRCallsBy component per grouping term. The first overload runs every
 * entry of the static componentRefs list. The second loads a stored CDRReport and maps its
 * component ids to names through the cdr_rep_component reference table. Each component's JSON gets
 * a header of filters and report metadata, and all headers are joined into one response envelope,
 * or null when no component produced output.
 */
package com.aldaro.pbx.cc.server.cdrreport;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.aldaro.pbx.cc.server.cdrreport.cdrrow.CDRRow;
import com.aldaro.pbx.cc.server.cdrreport.cdrrow.CDRRowDao;
import com.aldaro.pbx.cc.server.cdrreport.components.CDRCallsBy;
import com.aldaro.pbx.cc.server.manager.cdrreport.CDRReport;
import com.aldaro.pbx.cc.server.manager.cdrreport.CDRReportDao;
import com.aldaro.pbx.cc.server.ref.Ref;
import com.aldaro.pbx.cc.server.ref.RefDao;
import com.aldaro.pbx.cc.server.report.ComponentRef;
import com.aldaro.pbx.cc.server.report.components.ReportComponent;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

import org.apache.log4j.Logger;

/**
 * Generates CDR report for the specified set of modules
 * Groups and rows are populated based on CDR records for the specified period. 
 */
public class CDRReportGenerator {
	
	public static Logger logger = Logger.getLogger(CDRReportGenerator.class);
	/**
	 * Used both to parse the criteria dates and to format report_date, so minutes are the finest
	 * unit kept.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	private static final String CSV_SEPARATOR = ",";
	
	/**
	 * Filled once by the static block and never changed afterwards; its order is the order of
	 * components in the complete report's data array.
	 */
	private static List<ComponentRef> componentRefs = new ArrayList<ComponentRef>();
	
	/*
	 * Reference must match CC DB table cdr_rep_component[id,name] values
	 */
	static {
		// Hour, day, week, month: the complete report emits its components in exactly this
		// sequence.
		componentRefs.add(new ComponentRef("cdr_byh", "cdr_rep_comp_byh"));
		componentRefs.add(new ComponentRef("cdr_byd", "cdr_rep_comp_byd"));
		componentRefs.add(new ComponentRef("cdr_byw", "cdr_rep_comp_byw"));
		componentRefs.add(new ComponentRef("cdr_bym", "cdr_rep_comp_bym"));
	}
	
	/**
	 * Generates the complete CDR report with all known components as JSON structure
	 * 
	 * @return Report components as JSON structure, or null if there are none
	 */
	public static String generate(Map<String, String[]> parameters, 
			JdbcHelper jdbcHelper, RefDao refDao) {
		
		String result = null;
		String whereContext = "";
		
		String usr = Utils.getParameterAsString(parameters, "usr");
		String managed_usr = Utils.getParameterAsString(parameters, "managed_usr");
		
		String reportId = Utils.getParameterAsString(parameters, "report");
		String current_tenant_name = Utils.getParameterAsString(parameters, "current_tenant_name");

		String[] criteria = parameters.get("criteria");
		String start = null;
		String end = null;
		String accountcode = "";
		String tenant = "";
		String callerid = "";
		String source_extension ="";
		String destination_extension = "";
		String disposition = "";
		String billsec ="";
		String phones = "";
		String direction = "";
    	String did = "";
    	String trunk = "";

		Gson gson = new Gson();
		// Criteria arrive already parsed by Utils.getCriteriaList here, while the second overload
		// parses the JSON strings itself.
		List<Criteria> criteriaList = Utils.getCriteriaList(parameters, gson, logger);

		if (criteriaList != null && criteriaList.size() > 0) {
			for(Criteria c : criteriaList) {
				if (c != null) {
					// Unknown field names are ignored, and a repeated field name overwrites the
					// earlier value because the loop keeps the last match.
					if(c.getFieldName().equals("calldateFrom")) {
						start = c.getValue();
					}
					else if(c.getFieldName().equals("calldateTo")) {
						end = c.getValue();
					}
					else if(c.getFieldName().equals("userfield")) {
						tenant = c.getValue();
						// "all" becomes null rather than staying at the empty-string default;
						// wrapWithComponentHeader then leaves the userfield key out of the header.
						if ("all".equals(tenant)) {
							tenant = null;
						}
					}
					else if(c.getFieldName().equals("accountcode")) {
						accountcode = c.getValue();
					}
					else if(c.getFieldName().equals("callerid")) {
						callerid = c.getValue();
					}
					else if(c.getFieldName().equals("source_extension")) {
						source_extension = c.getValue();
					}
					else if(c.getFieldName().equals("destination_extension")) {
						destination_extension = c.getValue();
					}
					else if(c.getFieldName().equals("disposition")) {
						disposition = c.getValue();
					}
					else if(c.getFieldName().equals("billsec")) {
						billsec = c.getValue();
					}
					else if("direction".equals(c.getFieldName())) {
						direction = c.getValue();
					}
					else if("did".equals(c.getFieldName())) {
						did = c.getValue();
					}
					else if("trunk".equals(c.getFieldName())) {
						trunk = c.getValue();
					}
				}
			}
		}
		
		String period = "";
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
		Date ds = null;
		Date de = null;
		long lStartDateInSec = 0;
		long lEndDateInSec = 0;
		// Both bounds are required; if either is missing, ds and de stay null, period stays empty,
		// and CDRCallsBy receives null bounds.
		if(start != null && end != null) {
			try {
				ds = df.parse(start);
				de = df.parse(end);
				
				// Milliseconds are truncated to whole seconds before the span is measured.
				lStartDateInSec = (ds.getTime()/1000);
				lEndDateInSec = (de.getTime()/1000);
				long seconds = lEndDateInSec - lStartDateInSec;
				
				// A partial day rounds up: a span of 129600 seconds is 1.5 days and becomes 2. A
				// reversed range such as -1.5 days becomes -1.
				double days = Math.ceil(new Double(seconds) / (24*60*60));
				
				// The pattern prints a plain integer with no grouping or decimals, so 2.0 is
				// formatted as "2".
				DecimalFormat decimalFormat =  new DecimalFormat("######0");
				period = decimalFormat.format(days);
				
			} catch (ParseException e) {
				if (logger.isDebugEnabled()) {
					logger.debug(Utils.getStackTrace(e));
				}
				// A malformed date aborts the whole report as an unchecked exception instead of
				// producing a partial result.
				throw new RuntimeException(e);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("cc usr=" + usr);
		}

		List<String> componentJsonList = new ArrayList<String>();

		String reportName = "Complete";
		String componentName = null;
		String componentJsonResponse = null;
		ReportComponent component = null;
		List<CDRRow> list = null;
		// One DAO serves every component in the loop below.
		CDRRowDao cdrDao = new CDRRowDao(jdbcHelper, refDao, gson);
		String cdr_effective_user_phone = Utils.getParameterAsString(parameters, "cdr_effective_user_phone");
		if (logger.isDebugEnabled()) {
			logger.debug("CDRReportGenerator.generate: cdr_effective_user_phone=" + cdr_effective_user_phone);
		}
		// The extra SQL restriction comes from CDRRowDao's static builder, based on the effective
		// user phone and the direction criterion.
		String additionalWhere = CDRRowDao.createAdditionalWhere(cdr_effective_user_phone, direction);
		for(int i = 0; i < componentRefs.size(); i++) {
			ComponentRef compRef = componentRefs.get(i);
			componentName = compRef.getName();
			componentJsonResponse = null;
			component = null;
			if(componentName.equals("cdr_byh")) {
				// The first matching component runs the query, and later ones reuse the same rows,
				// so all four components aggregate identical data. If getList returns null, the
				// next branch queries again.
				if (list == null) {
					list = cdrDao.getList(start, end, tenant, accountcode, callerid, 
							source_extension, destination_extension, disposition, billsec, direction, did, trunk, additionalWhere);
				}
				// ds and de are null here when either date criterion was absent.
				component = new CDRCallsBy(CDRCallsBy.Term.HOUR, ds, de);	
				component.process(list);
			}
			else if(componentName.equals("cdr_byd")) {
				if (list == null) {
					list = cdrDao.getList(start, end, tenant, accountcode, callerid, 
							source_extension, destination_extension, disposition, billsec, direction, did, trunk, additionalWhere);
				}
				component = new CDRCallsBy(CDRCallsBy.Term.DAY, ds, de);
				component.process(list);
			}
			else if(componentName.equals("cdr_byw")) {
				if (list == null) {
					list = cdrDao.getList(start, end, tenant, accountcode, callerid, 
							source_extension, destination_extension, disposition, billsec, direction, did, trunk, additionalWhere);
				}
				component = new CDRCallsBy(CDRCallsBy.Term.WEEK, ds, de);
				component.process(list);
			}
			else if(componentName.equals("cdr_bym")) {
				if (list == null) {
					list = cdrDao.getList(start, end, tenant, accountcode, callerid, 
							source_extension, destination_extension, disposition, billsec, direction, did, trunk, additionalWhere);
				}
				component = new CDRCallsBy(CDRCallsBy.Term.MONTH, ds, de);
				component.process(list);
			}
			// A name matching none of the four branches leaves component null and adds nothing.
			if (component != null) {
				componentJsonResponse = component.toJsonResponse();
			}
			
			// Only components with non-null JSON are wrapped, so totalRows counts produced
			// components, not requested ones.
			if (componentJsonResponse != null) {
				String wrappedComponentJson = wrapWithComponentHeader(reportId, reportName, componentName,
						tenant, accountcode, callerid, source_extension,
						destination_extension, direction, disposition, did, trunk, start, end, period,
						componentJsonResponse);
				componentJsonList.add(wrappedComponentJson);
			}
		}
		
		//Finally wrap them as a single response
		result = wrapListAsResponse(componentJsonList);
		
		return result;
	}
	
	private static String createAdditionalWhere(String managed_usr, String current_tenant_name, String direction,
			RefDao refDao) {

		// Returns an empty string, meaning no extra restriction, unless managed_usr yields a
		// non-empty stripped user name.
		String additionalWhere = "";
		String whereContext = "";
		String phones = "";
		String strippedUser = null;
		String[] myphones = null;
		if (managed_usr != null && !managed_usr.isEmpty()) {
			
			// managed_usr is taken as tenant name, one separator character, then the user. With
			// tenant "acme", "acme.bob" strips to "bob". Backslashes are doubled and quotes
			// doubled so the name can sit inside an SQL string literal.
			if(managed_usr.indexOf(current_tenant_name) != -1) {
				strippedUser = managed_usr.substring(current_tenant_name.length()+1)
						.replace("\\", "\\\\").replace("'", "''");
			}
			
			if (strippedUser != null && !strippedUser.isEmpty()) {
				String table = "user_extensions";
				String kField = "name";
				String vField = "phones";
				String orderField = null;
				// Looks up the user_extensions row whose name equals the quoted full managed_usr,
				// and takes its comma-separated phones value.
				List<Ref> users = refDao.getRefDataByKeys(null, table, kField, vField, orderField,
						whereContext, "'" + managed_usr.replace("\\", "\\\\").replace("'", "''") + "'");
				
				if(users != null && users.size() > 0) {
					phones = users.get(0).getV();
					myphones = phones.split(",");
				}
				
				// "received" matches the destination side, "dialed" the source side, and any other
				// value, including empty, matches either side. Only the first listed phone is
				// tested against the channel name, as a prefix followed by a hyphen.
				if(direction.equals("received")) {
					//dst
					additionalWhere = 
							" AND (dst = '" + strippedUser + "' OR dstchannel REGEXP '^" + myphones[0] + "\\-.*\\$')";
				}
				else if(direction.equals("dialed")) {
					//src
					additionalWhere = 
						" AND (src = '" + strippedUser + "' OR channel REGEXP '^" + myphones[0] + "\\-.*\\$')";
				}
				else {
					//all
					additionalWhere = 
						" AND ((src = '" + strippedUser + "' OR dst = '" + strippedUser + "')" +
						" OR (channel REGEXP '^" + myphones[0] + "\\-.*\\$' OR dstchannel REGEXP '^" + myphones[0] + "\\-.*\\$'))";
				}
			}
		}

		return additionalWhere;
	}
	
	
	/**
	 * Generate user defined reports with their components as JSON structure
	 */
	public static String generate(Map<String, String[]> parameters, 
			JdbcHelper jdbcHelper, JdbcHelper jdbcHelperManagement,
			RefDao refDao) {
		
		String result = null;
		String whereContext = "";
		
		String usr = Utils.getParameterAsString(parameters, "usr");
		String managed_usr = Utils.getParameterAsString(parameters, "managed_usr");
		
		String reportId = Utils.getParameterAsString(parameters, "report");
		String current_tenant_name = Utils.getParameterAsString(parameters, "current_tenant_name");

		String[] criteria = parameters.get("criteria");
		String start = null;
		String end = null;
		String accountcode = "";
		String tenant = "";
		String callerid = "";
		String source_extension ="";
		String destination_extension = "";
		String direction = "";
		String disposition = "";
		String billsec ="";
		String phones = "";

		Gson gson = new Gson();
		// Each criteria entry is a JSON string. Malformed JSON aborts with an unchecked exception,
		// and a later duplicate field overwrites an earlier one.
		if(criteria != null && criteria.length > 0) {
			for(int i = 0; i < criteria.length; i++) {
				Criteria crt = null;
				try {
					crt = gson.fromJson(criteria[i], Criteria.class);
				}
				catch (JsonSyntaxException jse) {
					if (logger.isDebugEnabled()) {
						logger.debug(Utils.getStackTrace(jse));
					}
					throw new RuntimeException(jse);
				}
				if (crt != null) {
					if(crt.getFieldName().equals("calldateFrom")) {
						start = crt.getValue();
					}
					else if(crt.getFieldName().equals("calldateTo")) {
						end = crt.getValue();
					}
					else if(crt.getFieldName().equals("userfield")) {
						tenant = crt.getValue();
						if ("all".equals(tenant)) {
							tenant = null;
						}
					}
					else if(crt.getFieldName().equals("accountcode")) {
						accountcode = crt.getValue();
					}
					else if(crt.getFieldName().equals("callerid")) {
						callerid = crt.getValue();
					}
					else if(crt.getFieldName().equals("source_extension")) {
						source_extension = crt.getValue();
					}
					else if(crt.getFieldName().equals("destination_extension")) {
						destination_extension = crt.getValue();
					}
					else if(crt.getFieldName().equals("direction")) {
						direction = crt.getValue();
					}
					else if(crt.getFieldName().equals("disposition")) {
						disposition = crt.getValue();
					}
					else if(crt.getFieldName().equals("billsec")) {
						billsec = crt.getValue();
					}
				}
			}
		}
		
		String additionalWhere = "";
		String strippedUser = null;
		String[] myphones = {""};  // no user_extensions entry: no phone, as for an entry without phones
		if (managed_usr != null && !managed_usr.isEmpty()) {
			
			// If the tenant name does not occur in managed_usr, strippedUser stays null and no
			// user restriction is added below.
			if (managed_usr.indexOf(current_tenant_name) != -1) {
				strippedUser = managed_usr.substring(current_tenant_name.length()+1)
						.replace("\\", "\\\\").replace("'", "''");
			}
			String table = "user_extensions";
			String kField = "name";
			String vField = "phones";
			String orderField = null;
			// Unlike the private helper, the phone lookup runs whenever managed_usr is set, even
			// when no stripped user name was derived.
			List<Ref> users = refDao.getRefDataByKeys(null, table, kField, vField, orderField,
					whereContext, "'" + managed_usr.replace("\\", "\\\\").replace("'", "''") + "'");
			
			// A phones value with no comma yields a single element, and an empty value yields one
			// empty element, so myphones[0] is present in both cases.
			if(users != null && users.size() > 0) {
				phones = users.get(0).getV();
				myphones = phones.split(",");
			}			
			
			if (strippedUser != null && !strippedUser.isEmpty()) {
				
				// Same direction rules and first-phone channel prefix as the complete report's
				// restriction.
				if(direction.equals("received")) {
					//dst
					additionalWhere = 
							" AND (dst = '" + strippedUser + "' OR dstchannel REGEXP '^" + myphones[0] + "\\-.*\\$')";
				}
				else if(direction.equals("dialed")) {
					//src
					additionalWhere = 
						" AND (src = '" + strippedUser + "' OR channel REGEXP '^" + myphones[0] + "\\-.*\\$')";
				}
				else {
					//all
					additionalWhere = 
						" AND ((src = '" + strippedUser + "' OR dst = '" + strippedUser + "')" +
						" OR (channel REGEXP '^" + myphones[0] + "\\-.*\\$' OR dstchannel REGEXP '^" + myphones[0] + "\\-.*\\$'))";
				}
			}
		}

		String period = "";
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
		Date ds = null;
		Date de = null;
		long lStartDateInSec = 0;
		long lEndDateInSec = 0;
		// The period is derived exactly as in the complete report: whole days, rounded up.
		if(start != null && end != null) {
			try {
				ds = df.parse(start);
				de = df.parse(end);
				
				lStartDateInSec = (ds.getTime()/1000);
				lEndDateInSec = (de.getTime()/1000);
				long seconds = lEndDateInSec - lStartDateInSec;
				
				double days = Math.ceil(new Double(seconds) / (24*60*60));
				
				DecimalFormat decimalFormat =  new DecimalFormat("######0");
				period = decimalFormat.format(days);
				
			} catch (ParseException e) {
				if (logger.isDebugEnabled()) {
					logger.debug(Utils.getStackTrace(e));
				}
				throw new RuntimeException(e);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("cc usr=" + usr);
		}

		List<String> componentJsonList = new ArrayList<String>();

		// The report definition is read through the management connection. Its components field is
		// a comma-separated list of cdr_rep_component ids.
		CDRReportDao reportDao = new CDRReportDao(jdbcHelperManagement);
		CDRReport report = reportDao.getEntity(reportId);
		String reportName = report.getName();
		String componentIds = report.getComponents();
		String table = "cdr_rep_component";
		String kField = "id";
		String vField = "name";
		String orderField = "ord_num";
		whereContext = "";
		// Reference rows map component id (k) to component name (v). They are ordered by ord_num,
		// but output order follows the report's own id list.
		List<Ref> refList = refDao.getRefData(null, table, kField, vField, orderField, whereContext);

		CDRRowDao cdrDao = new CDRRowDao(jdbcHelper, refDao, gson);
		if(componentIds != null && !componentIds.isEmpty()) {
			// Ids are compared as exact strings against the reference keys, with no trimming.
			String[] componentIdsArray = componentIds.split(",");
			String component_id = null;
			String componentName = null;
			String componentJsonResponse = null;
			ReportComponent component = null;
			List<CDRRow> list = null;
			for(int i = 0; i < componentIdsArray.length; i++) {
				component_id = componentIdsArray[i];
				componentName = "";  // an id missing from cdr_rep_component gives no component
				componentJsonResponse = null;
				component = null;
				// Linear search where the first reference row with a matching key wins.
				for(Ref ref : refList) {
					if(ref.getK().equals(component_id)) {
						componentName = ref.getV();
						break;
					}
				}
				
				if(componentName.equals("cdr_byh")) {
					if (list == null) {
						// direction, did and trunk go to getList as null. In this overload,
						// direction only shapes additionalWhere and the header.
						list = cdrDao.getList(start, end, tenant, accountcode, callerid, 
								source_extension, destination_extension, disposition, billsec,
								null, null, null, additionalWhere);
					}
					component = new CDRCallsBy(CDRCallsBy.Term.HOUR, ds, de);	
					component.process(list);
				}
				else if(componentName.equals("cdr_byd")) {
					if (list == null) {
						list = cdrDao.getList(start, end, tenant, accountcode, callerid, 
								source_extension, destination_extension, disposition, billsec, 
								null, null, null, additionalWhere);
					}
					component = new CDRCallsBy(CDRCallsBy.Term.DAY, ds, de);
					component.process(list);
				}
				else if(componentName.equals("cdr_byw")) {
					if (list == null) {
						list = cdrDao.getList(start, end, tenant, accountcode, callerid, 
								source_extension, destination_extension, disposition, billsec, 
								null, null, null, additionalWhere);
					}
					component = new CDRCallsBy(CDRCallsBy.Term.WEEK, ds, de);
					component.process(list);
				}
				else if(componentName.equals("cdr_bym")) {
					if (list == null) {
						list = cdrDao.getList(start, end, tenant, accountcode, callerid, 
								source_extension, destination_extension, disposition, billsec,
								null, null, null, additionalWhere);
					}
					component = new CDRCallsBy(CDRCallsBy.Term.MONTH, ds, de);
					component.process(list);
				}
				if (component != null) {
					componentJsonResponse = component.toJsonResponse();
				}
				
				if (componentJsonResponse != null) {
					// did and trunk are never read in this overload, so the header receives null
					// for both.
					String wrappedComponentJson = wrapWithComponentHeader(reportId, reportName, componentName,
							tenant, accountcode, callerid, source_extension,
							destination_extension, direction, disposition, null, null, start, end, period,
							componentJsonResponse);
					componentJsonList.add(wrappedComponentJson);
				}
			}
		}
		
		//Finally wrap them as a single response
		result = wrapListAsResponse(componentJsonList);
		
		return result;
	}

	/**
	 * Wraps all components of a CDR with report and components header
	 */
	private static String wrapWithComponentHeader(String report_id, String reportName, String componentName,
			String userfield, String accountcode, String callerid, String source_extension,
			String destination_extension, String direction, String disposition, String did, String trunk,
			String start, String end, String period, String componentJson) {
		
		// Builds one JSON object by string concatenation. Criteria values pass through
		// Utils.toJsonString, while period and report_date are quoted as-is because they come from
		// number and date formatting.
		StringBuilder result = new StringBuilder();
		result.append("{");

		result.append("\"report_id\":" + Utils.toJsonString(report_id));
		result.append(",\"report_name\":" + Utils.toJsonString(reportName));
		result.append(",\"component_name\":" + Utils.toJsonString(componentName));
		// The key is omitted for null and for the literal text "null", so a tenant of "all"
		// produces no userfield entry.
		if(userfield != null && !userfield.equals("null")) {
			result.append(",\"userfield\":" + Utils.toJsonString(userfield));
		}
		result.append(",\"accountcode\":" + Utils.toJsonString(accountcode));
		result.append(",\"callerid\":" + Utils.toJsonString(callerid));
		result.append(",\"source_extension\":" + Utils.toJsonString(source_extension));
		result.append(",\"destination_extension\":" + Utils.toJsonString(destination_extension));
		result.append(",\"direction\":" + Utils.toJsonString(direction));
		result.append(",\"disposition\":" + Utils.toJsonString(disposition));
		result.append(",\"did\":" + Utils.toJsonString(did));
		result.append(",\"trunk\":" + Utils.toJsonString(trunk));
		result.append(",\"start\":" + Utils.toJsonString(start));
		result.append(",\"end\":" + Utils.toJsonString(end));
		result.append(",\"period\":\"" + period + "\"");
		
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
		long reportTimeStamp = System.currentTimeMillis();
		// Generation time, formatted with the same minute pattern; the java.sql.Date keeps the
		// full millisecond value, so hours and minutes survive formatting.
		Date reportDate = new java.sql.Date(reportTimeStamp);
		String report_date = df.format(reportDate);
		result.append(",\"report_date\":\"" + report_date + "\"");
		// The component JSON is inserted unescaped as grid, so toJsonResponse must already return
		// valid JSON.
		result.append(",\"grid\":" + componentJson);

		result.append("}");

		return result.toString();
	}
	
	
	/**
	 * Wraps all components as listData of report
	 */
	private static String wrapListAsResponse(List<String> componentJsonList) {
		// An empty list gives null, which both generate methods return unchanged to their callers.
		if (componentJsonList == null || componentJsonList.size() == 0) {
			return null;
		}
		StringBuilder result = new StringBuilder();

		if (componentJsonList != null && componentJsonList.size() > 0) {
			
			result.append("{\"response\":{");
			
			int status = 0;
			int startRow = 0;
			// endRow is the inclusive last index. For three components the envelope holds startRow
			// 0, endRow 2 and totalRows 3, with status always 0.
			int endRow = componentJsonList.size() - 1;
			int totalRows = componentJsonList.size();
			
			result.append("\"status\":"+ status 
					+ ",\"startRow\":" + startRow 
					+ ",\"endRow\":" + endRow
					+ ",\"totalRows\":" + totalRows);
			result.append(",\"data\":[");
			int i = 0;
			for(String componentJson : componentJsonList) {
				// A comma goes before every element except the first, keeping the array valid for
				// any count.
				if(i > 0) {
					result.append(",");
				}
				result.append(componentJson);
				i++;
			}
			
			// Closes the data array, then the response object and the outer object.
			result.append("]");
			result.append("}}");
		}
		
		return result.toString();
	}
	
}
