/*
 * Serves call-detail-record listings and CSV exports for HTTP requests whose parameters arrive as
 * a map of string arrays. processRequestParameters checks the service, object, objecttype and
 * operation parameters, then sends grid fetches to getList or to exportAsCsvByMysql.
 * exportAsCsvByMysql adds a generated /tmp file name to the same map before passing it to the
 * CDRRowDao. A single instance is kept in a static field, so the DAO and Gson given on the first
 * getInstance call serve every later caller.
 */
package com.aldaro.pbx.cc.server.cdrreport;

import com.google.gson.Gson;
import com.aldaro.pbx.cc.server.cdrreport.cdrrow.CDRRow;
import com.aldaro.pbx.cc.server.cdrreport.cdrrow.CDRRowDao;
import com.aldaro.pbx.cc.server.ref.RefDao;
import com.aldaro.pbx.server.DSOperationType;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityManagerAbstract;
import com.aldaro.pbx.server.util.UtilsServer;

import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

public class ViewCdrManager extends EntityManagerAbstract<CDRRow, CDRRowDao> {

	/**
	 * Created lazily by getInstance; once set, later calls ignore their arguments and return this
	 * instance.
	 */
	private static ViewCdrManager manager = null;

	private Gson gson;
	private CDRRowDao dao;

	private List<Criteria> filter;

	private ViewCdrManager(CDRRowDao dao, Gson gson) {
		this.dao = dao;
		this.gson = gson;
	}

	/**
	 * Only the first call builds a CDRRowDao from the given helper, reference DAO and Gson.
	 */
	public static ViewCdrManager getInstance(JdbcHelper jdbcHelper, RefDao refDao, Gson gson) {
		if (manager == null) {
			manager = new ViewCdrManager(new CDRRowDao(jdbcHelper, refDao, gson), gson);
		}
		return manager;
	}

	@Override
	public String getHttpPkName() {
		// Name of the request parameter that processRequestParameters reads as the primary key for
		// removals.
		return "id";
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
		// Paging is applied only when both tl_pageSize and tl_page are non-empty; otherwise the
		// whole list is wrapped without totals. For example, tl_pageSize=50 and tl_page=2 pass
		// page 2, size 50 and the DAO count to the wrapper. A non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		String pageSize = Utils.getParameterAsString(parameters, "tl_pageSize");
		String pageNum = Utils.getParameterAsString(parameters, "tl_page");

		List<CDRRow> list = dao.getListBy(parameters);
		// The count comes from a separate DAO query on the same parameters and is passed to the
		// wrapper as the total.
		int totalRows = dao.getRecordsCountBy(parameters);

		String result = null;
		if (pageSize != null && !pageSize.isEmpty() && pageNum != null && !pageNum.isEmpty()) {
			result = Utils.wrapListAsResponse(list, gson, totalRows, Integer.valueOf(pageNum), Integer.valueOf(pageSize));
		} else {
			result = Utils.wrapListAsResponse(list, gson);
		}
		for (CDRRow cdrRow : list) {
			cdrRow =null;
		}
		list =null;
		return result;
	}
	@Override
	public String processRequestParameters(Map<String, String[]> parameters) {
		String jsonResult = null;

		String service       = Utils.getParameterAsString(parameters, "service");
		String object        = Utils.getParameterAsString(parameters, "object");
		String objecttype    = Utils.getParameterAsString(parameters, "objecttype");
		String operationType = Utils.getParameterAsString(parameters, DSOperationType.PARAMETER.getValue());
		String pk            = Utils.getParameterAsString(parameters, getHttpPkName());

		// If any of the four routing parameters is missing, processing stops with a plain error
		// string rather than JSON. The primary key may be absent.
		if (service == null || object == null || objecttype == null || operationType == null) {
			logger.debug("service=" + service + " object=" + object + " objecttype=" + objecttype + " operationType=" + operationType);
			return "wrong parameters in processRequestParameters";
		}
		setFilter(parameters);

		// A grid with exp=csv or an expMysql request with exportType=csv goes to the file export,
		// and other grids go to getList. An unmatched objecttype or operation leaves the result
		// null.
		if (operationType.equals(DSOperationType.FETCH.getValue())) {
			if (objecttype.equals("grid")) {
				String exp= Utils.getParameterAsString(parameters, "exp");
				if("csv".equals(exp)){
					jsonResult = exportAsCsvByMysql(parameters);
				}else{
					jsonResult = getList(parameters);
				}
			} else if (objecttype.equals("form")) {
				jsonResult = getEntity(parameters);
			} else if (objecttype.equals("expMysql")){
				String exportType=Utils.getParameterAsString(parameters, "exportType");
				if("csv".equals(exportType)){
					jsonResult = exportAsCsvByMysql(parameters);
				}
			}
		} else if (operationType.equals(DSOperationType.UPDATE.getValue())) {
			jsonResult = updateEntity(parameters);
		} else if (operationType.equals(DSOperationType.ADD.getValue())) {
			jsonResult = createEntity(parameters);
		} else if (operationType.equals(DSOperationType.REMOVE.getValue())) {
			jsonResult = deleteEntity(pk);
		}
		return jsonResult;
	}

	public String exportAsCsvByMysql(Map<String, String[]> parameters){
		String current_tenant_name= Utils.getParameterAsString(parameters, "current_tenant_name");
		String usr= Utils.getParameterAsString(parameters, "usr");
		// Builds /tmp/cdr-[tenant-][user-]<nanoTime>.csv and skips empty parts. For example,
		// tenant acme and user bob give /tmp/cdr-acme-bob-<nanoTime>.csv, and the nanoTime suffix
		// separates exports by the same tenant and user.
		String fileName="/tmp/cdr-"
				+ ((current_tenant_name!=null && !current_tenant_name.isEmpty()) ? toFileNamePart(current_tenant_name)+"-" : "")
				+ ((usr!=null && !usr.isEmpty()) ? toFileNamePart(usr)+"-" : "")
				+ System.nanoTime()+".csv";
		String[] value={fileName};
		// The name is written into the caller's map, so that map must be mutable, and the DAO
		// reads it from there.
		parameters.put("fileName", value);
		return dao.exportAsCsvByMysql(parameters);
	}

	private static String toFileNamePart(String part) {
		// Turns slashes, backslashes, quotes, backticks and control characters into underscores so
		// each value stays one path segment. For example, a/b'c becomes a_b_c.
		return part.replaceAll("[/\\\\'\"`\\x00-\\x1F]", "_");
	}

	public String getListAsCSV(Map<String, String[]> parameters) {
		String result = null;
		// Memory is logged around loading and converting, since all rows are held as a list and
		// then as one CSV string.
		UtilsServer.logMemory("getListAsCSV: before dao.getListBy(parameters) ", logger);
		List<CDRRow> list = dao.getListBy(parameters);
		UtilsServer.logMemory("getListAsCSV: after dao.getListBy(parameters) ", logger);
		result = CDRRow.listToCsv(list);
		UtilsServer.logMemory("getListAsCSV: after CDRRow.listToCsv(list))", logger);
		for (CDRRow cdrRow : list) {
			cdrRow =null;
		}
		list =null;
		return result;
	}
	@Override
	public String deleteEntity(String pkValue) {
		return null;
	}

	@Override
	public String getEntity(String pkValue) {
		return null;
	}

	@Override
	public String updateEntity(Map<String, String[]> parameters) {
		return null;
	}

	@Override
	public String createEntity(Map<String, String[]> parameters) {
		return null;
	}

	/**
	 * setDao replaces the DAO used by all later calls on the shared instance.
	 */
	public CDRRowDao getDao() {
		return dao;
	}

	public void setDao(CDRRowDao dao) {
		this.dao = dao;
	}

	@Override
	protected CDRRow createEntityFromDefault() {
		return null;
	}

	@Override
	public CDRRow createBeanFromMap(Map parameters) {
		return null;
	}

}
