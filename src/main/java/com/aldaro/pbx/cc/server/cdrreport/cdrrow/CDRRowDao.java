/*
 * Reads call detail records from the cdr table to list them a page at a time, count them and
 * export them as CSV. Request parameters and JSON criteria become filter values. getSqlList4Csv
 * joins these with a column list checked against the live table and a phone clause from
 * createAdditionalWhere to form one SELECT. Listing adds a LIMIT and then fills each row's play
 * URL by probing the recording directory. Export first checks free disk space through a count
 * query, then runs the same SELECT with INTO OUTFILE so the database writes the file under
 * EXPORT_DIR.
 */
package com.aldaro.pbx.cc.server.cdrreport.cdrrow;

import com.google.gson.Gson;
import com.aldaro.pbx.cc.server.jsonservice.RequestProcessor;
import com.aldaro.pbx.cc.server.manager.entity.EntityDaoAbstract;
import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.cc.server.ref.Ref;
import com.aldaro.pbx.cc.server.ref.RefDao;
import com.aldaro.pbx.common.notification.DisplayType;
import com.aldaro.pbx.server.exception.ApplicationException;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jdbchelper.JdbcException;
import jdbchelper.JdbcHelper;
import jdbchelper.QueryResult;

import org.apache.log4j.Logger;

public class CDRRowDao extends EntityDaoAbstract<CDRRow> {
    public static Logger logger = Logger.getLogger(CDRRowDao.class);
    private JdbcHelper jdbcHelper;
    private Gson gson;
    /**
     * Read only by createAdditionalWhereByManagedUser, to look up a user's phones.
     */
    private RefDao refDao;

    /**
     * Prefix of every play URL; the full recording path follows it as the path value.
     */
    private static String PLAY_URL_PREFIX = "../get_file.cgi?path=";
    /**
     * Tried when a recording name has no extension; the probe loop does not stop at a hit, so when
     * several files exist the later entry wins: wav over WAV over gsm.
     */
    private static String FILE_EXT[] = {"gsm", "WAV", "wav"};
    /**
     * Assumed bytes per exported row, used only to estimate CSV size: 10,000 rows are taken to
     * need 5,000,000 bytes.
     */
    private static int EXPORT_ROW_LENGTH_EST = 500;
    /**
     * Directory every export file is placed in, whatever directory the request's file name
     * carries.
     */
    private static String EXPORT_DIR = "/tmp";

    public CDRRowDao(JdbcHelper jdbcHelper, RefDao refDao,Gson gson) {
        this.jdbcHelper = jdbcHelper;
        this.gson = gson;
        this.refDao = refDao;
    }

    public UniCreator<CDRRow> getCreator() {
        return CDRRow.getCreator();
    }

    /**
     * Builds the paged query from the request and runs it. It then gives each row that has a
     * recording name a play URL, or an empty one when no file is found. Names starting with conf-
     * are looked up under the meetme folder of spool_directory, and all others under monitor. Rows
     * with a null or empty recording name are left untouched.
     */
    public List<CDRRow> getListBy(Map<String, String[]> parameters) {
        String pageSize = Utils.getParameterAsString(parameters, "tl_pageSize");
        String pageNum = Utils.getParameterAsString(parameters, "tl_page");
        String recDir = Utils.getParameterAsString(parameters, "spool_directory");
        String sql = getSqlByParameters(parameters, pageNum, pageSize);
        if (logger.isDebugEnabled()) {
            logger.debug("CDRRowDao:getListBy: sql=" + sql);
        }
        List<CDRRow> list = getListBySql(sql);
        if (logger.isDebugEnabled()) {
            logger.debug("CDRRowDao:getListBy: list size=" + (list == null ? "null" : list.size()));
        }

        if (list != null && list.size() > 0) {
            for (CDRRow cdrRow : list) {
                String fileName = cdrRow.getRecording();
                if (fileName != null && !fileName.isEmpty()) {
                    // For conf-7 with spool_directory /var/spool, the probe looks in
                    // /var/spool/meetme; for rec1 it looks in /var/spool/monitor.
                    String ext = ifFileExistsGetExt(recDir + File.separator + (fileName.startsWith("conf-") ? "meetme" : "monitor"), fileName);
                    if (logger.isDebugEnabled()) {
                        logger.debug("CDRRowDao:getListBy: ext=" + ext);
                    }
                    if (ext != null && !ext.isEmpty()) {
                        // Strips the found extension so the URL carries it exactly once: rec.wav
                        // with ext wav becomes rec, then rec.wav again. For a.b.wav the ext is
                        // b.wav, everything after the first dot, so the name is cut to a and
                        // rebuilt as a.b.wav.
                        fileName = fileName.endsWith("." + ext) ? fileName.substring(0, fileName.length() - ext.length() - 1) : fileName;
                        if (fileName.startsWith("conf-")) {
                            cdrRow.setPlayUrl(PLAY_URL_PREFIX + recDir + File.separator + "meetme" + File.separator + fileName + "." + ext);
                        } else {
                            cdrRow.setPlayUrl(PLAY_URL_PREFIX + recDir + File.separator + "monitor" + File.separator + fileName + "." + ext);
                        }
                    } else {
                        // An empty URL marks a row whose recording file was not found under any
                        // tried name.
                        cdrRow.setPlayUrl("");
                    }
                }
            }
        }
        return list;
    }


    /**
     * Returns recDir/fileName, creating recDir and any missing parents first, so probing during a
     * listing can create directories.
     */
    private File getFile(String recDir, String fileName) {
        File recDirFolder = new File(recDir);
        if (!recDirFolder.exists()) {
            recDirFolder.mkdirs();
        }
        return new File(recDir, fileName);
    }

    /**
     * Returns the extension of an existing recording file, or an empty string if none exists. A
     * name with a dot is checked as is and gives everything after its first dot. Without a dot,
     * each FILE_EXT entry is appended in turn and probed.
     */
    private String ifFileExistsGetExt(String recDir, String fileName) {
        String result = "";
        int dotIndex = fileName.indexOf(".");
        if (dotIndex != -1) {  // ext already in the fileName - check if this file exists
            File file = getFile(recDir, fileName);
            if (file.exists()) {
                result = fileName.substring(dotIndex + 1);
            }
        } else {
            for (int i = 0; i < FILE_EXT.length; i++) {
                String ext = FILE_EXT[i];
                String newName = fileName + "." + ext;
                File file = getFile(recDir, newName);
                if (file.exists()) {
                    result = ext;
                }
            }
        }
        return result;
    }

    public List<CDRRow> getListByFilter(List<Criteria> criteria) {
        return null;
    }

    public CDRRow getEntity(Map<String, String[]> parameters) {
        return null;
    }

    public String getSqlListByUser(String user) {
        return null;
    }

    public String getSqlDelete() {
        return null;
    }

    public String getSqlUpdate() {
        return null;
    }

    public String getSqlInsert() {
        return null;
    }

    public CDRRow createEntity(String keyValue) {
        return null;
    }

    /**
     * Wraps the unpaged list query as a derived table; no page values are passed, so no LIMIT is
     * added and every matching row is counted.
     */
    public int getRecordsCountBy(Map<String, String[]> parameters) {
        String sql = "SELECT COUNT(*) FROM (" + getSqlByParameters(parameters, null, null) + ") a";
        return jdbcHelper.queryForInt(sql);
    }

    /**
     * Throws viewcdr_insufficient_space_error when the estimated export size reaches the free
     * space. With 2,000 matching rows the estimate is 1,000,000 bytes, so 1,000,000 free bytes or
     * less fails. Because the count builds the full query, a missing cdr_effective_user_phone
     * already throws here.
     */
    public void checkAvailableSpace(Map<String, String[]> parameters) {
        int totalRows = getRecordsCountBy(parameters);
        if (logger.isDebugEnabled()) {
            logger.debug("CDRRowDao: checkAvailableSpace: totalRows=" + totalRows);
        }
        // The cast to long comes before the multiply: 5,000,000 rows times 500 is 2,500,000,000,
        // which would overflow an int.
        long spaceNeeded = (long) EXPORT_ROW_LENGTH_EST * totalRows; //bytes
        // Free space is measured on the root file system, not on EXPORT_DIR.
        File tmp = new File("/");
        long space = tmp.getFreeSpace();
        if (logger.isDebugEnabled()) {
            logger.debug("CDRRowDao: checkAvailableSpace: space=" + space);
        }
        if (spaceNeeded >= space) {
            throw new ApplicationException("viewcdr_insufficient_space_error", DisplayType.WINDOW);
        }
    }

    /**
     * Has the database write the filtered rows as CSV into EXPORT_DIR and returns a JSON success
     * response naming that file. The space check runs before any query and may throw. A
     * JdbcException whose message contains No Data. or Not a navigable ResultSet is treated as
     * success. Any other failure is logged and rethrown as an ApplicationException whose text is
     * the SQL.
     */
    public String exportAsCsvByMysql(Map<String, String[]> parameters) {
        String jsonResult = null;
        checkAvailableSpace(parameters);
        // No page values, so the whole filtered set is exported.
        String sql = getSqlByParameters4Csv(parameters, null, null, true);
        // Already reduced to a name inside EXPORT_DIR: ../x.csv becomes /tmp/x.csv.
        String fileName = getExportFileName(parameters);
        Object[] params = new Object[0];
        QueryResult result = null;
        try {
            logger.debug("CDRRowDao.exportAsCsvByMysql: before query: sql=" + sql);
            result = jdbcHelper.query(sql, params);
            result.setFetchSize(100);
            // SELECT ... INTO OUTFILE returns no result rows; the loop only steps the cursor to
            // its end.
            while (result.next()) {
            }
            result.close();
            jsonResult = "{\"response\":{\"status\":" + RequestProcessor.STATUS_SUCCESS + ",\"data\":[{\"fileName\":" + "\"" + fileName + "\"" + "}]}}";
            logger.debug("CDRRowDao.exportAsCsvByMysql jsonResult=" + jsonResult);
        } catch (JdbcException e) {
            if (result != null) result.close();
            String message = e.getMessage();
            logger.debug("CDRRowDao.exportAsCsvByMysql: JdbcException: e.message=" + message);
            // message is used without a null check, so these two texts are matched against it
            // directly.
            if (message.indexOf("No Data.") != -1 || message.indexOf("Not a navigable ResultSet") != -1) {
                jsonResult = "{\"response\":{\"status\":" + RequestProcessor.STATUS_SUCCESS + ",\"data\":[{\"fileName\":" + "\"" + fileName + "\"" + "}]}}";
            } else {
                logger.debug(Utils.getStackTrace(e));
                throw new ApplicationException(sql, DisplayType.WINDOW);
            }
        }
        return jsonResult;
    }

    /**
     * Listing query: same filters, no INTO OUTFILE.
     */
    private String getSqlByParameters(Map<String, String[]> parameters, String pageNum, String pageSize) {
        return getSqlByParameters4Csv(parameters, pageNum, pageSize, false);
    }

    /**
     * Collects filter values from the JSON criteria and resolves the tenant. It then builds the
     * phone clause and assembles the SQL, appending a LIMIT when both page values are non-empty.
     * Criteria with other field names are ignored, and when a name repeats, the last value wins.
     */
    private String getSqlByParameters4Csv(Map<String, String[]> parameters, String pageNum, String pageSize, boolean asCsv) {
        String accountcode = "";
        String tenant = "";
        String callerid = "";
        String source_extension = "";
        String destination_extension = "";
        String disposition = "";
        String billsec = "";
        String direction = "";
        String did = "";
        String trunk = "";
        String calldateFrom = null;
        String calldateTo = null;
        if (logger.isDebugEnabled()) {
            logger.debug("CDRRowDao: parameters=" + parameters);
        }
        List<Criteria> criteriaList = Utils.getCriteriaList(parameters, gson, logger);
        if (criteriaList != null && criteriaList.size() > 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("CDRRowDao: criteriaList=" + criteriaList);
            }
            for (Criteria c : criteriaList) {
                if (c != null) {
                    if ("calldateFrom".equals(c.getFieldName())) {
                        calldateFrom = c.getValue();
                    } else if ("calldateTo".equals(c.getFieldName())) {
                        calldateTo = c.getValue();
                    } else if ("userfield".equals(c.getFieldName())) {
                        tenant = c.getValue();
                    } else if ("accountcode".equals(c.getFieldName())) {
                        accountcode = c.getValue();
                    } else if ("callerid".equals(c.getFieldName())) {
                        callerid = c.getValue();
                    } else if ("source_extension".equals(c.getFieldName())) {
                        source_extension = c.getValue();
                    } else if ("destination_extension".equals(c.getFieldName())) {
                        destination_extension = c.getValue();
                    } else if ("disposition".equals(c.getFieldName())) {
                        disposition = c.getValue();
                    } else if ("billsec".equals(c.getFieldName())) {
                        billsec = c.getValue();
                    } else if ("direction".equals(c.getFieldName())) {
                        direction = c.getValue();
                    } else if ("did".equals(c.getFieldName())) {
                        did = c.getValue();
                    } else if ("trunk".equals(c.getFieldName())) {
                        trunk = c.getValue();
                    }
                }
            }
        }
        String current_tenant_name = Utils.getParameterAsString(parameters, "current_tenant_name");
        if (logger.isDebugEnabled()) {
            logger.debug("CDRRowDao: tenant=" + tenant + " current_tenant_name=" + current_tenant_name);
        }
        // The tenant falls back to current_tenant_name, but unless multi is present and not 0 the
        // tenant is set to null, which drops the userfield filter entirely.
        if (tenant == null || "".equals(tenant)) {
            tenant = current_tenant_name;
        }
        String multi = Utils.getParameterAsString(parameters, "multi");
        if (multi == null || multi.isEmpty() || "0".equals(multi)) {
            tenant = null;
        }
        String cdr_effective_user_phone = Utils.getParameterAsString(parameters, "cdr_effective_user_phone");
        if (logger.isDebugEnabled()) {
            logger.debug("CDRRowDao: cdr_effective_user_phone=" + cdr_effective_user_phone);
        }
        // Throws when cdr_effective_user_phone is missing or empty, so every list, count and
        // export needs it; direction is still empty here unless a criterion set it.
        String additionalWhere = createAdditionalWhere(cdr_effective_user_phone, direction);
        // Passed along for every query but only used when asCsv is true.
        String fileName = getExportFileName(parameters);
        String sql = getSqlList4Csv(calldateFrom, calldateTo, tenant, accountcode,
                callerid, source_extension, destination_extension, disposition, billsec, direction, did, trunk, asCsv, fileName, additionalWhere);
        // Pages are 1-based: page 3 with size 25 gives limit 50,25. A non-numeric page value makes
        // Integer.valueOf throw NumberFormatException.
        if (pageSize != null && !pageSize.isEmpty() && pageNum != null && !pageNum.isEmpty()) {
            int ps = Integer.valueOf(pageSize);
            int pn = Integer.valueOf(pageNum);
            if (pageSize != null && pageNum != null) {
                sql += String.format(" limit %d,%d", ps * (pn - 1), ps);
            }
        }
        return sql;
    }

    // The export file named by the request, kept inside EXPORT_DIR: only the name part of the path is used
    private static String getExportFileName(Map<String, String[]> parameters) {
        String fileName = Utils.getParameterAsString(parameters, "fileName");
        // For example, ../../data/out.csv becomes /tmp/out.csv; a missing parameter gives null.
        return fileName == null ? null : new File(EXPORT_DIR, new File(fileName).getName()).getPath();
    }

    // Escapes a value for use inside a single-quoted SQL string literal
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes, so O'Neil\ becomes O''Neil\\.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns no clause for all and throws viewcdr_internal_error for a null or empty value.
     * Otherwise it limits rows to one phone. The user number is the text between the first slash
     * and the first dash, so SIP/101 gives 101; with no slash it starts at index 0. received
     * checks the destination side, dialed the source side, any other direction either side. Each
     * side matches the exact number or channel names beginning with the full phone value and a
     * dash.
     */
    public static String createAdditionalWhere(String cdr_effective_user_phone, String direction) {
        String additionalWhere = "";
        String strippedUser = null;
        if (cdr_effective_user_phone != null && !cdr_effective_user_phone.isEmpty()) {
            if ("all".equals(cdr_effective_user_phone)) {
                // OK! No filtering
            } else {
                int slashIndex = cdr_effective_user_phone.indexOf("/");
                int dashIndex = cdr_effective_user_phone.indexOf("-");
                if (dashIndex == -1) {
                    dashIndex = cdr_effective_user_phone.length();
                }
                strippedUser = escapeSql(cdr_effective_user_phone.substring(slashIndex + 1, dashIndex));
                String escapedPhone = escapeSql(cdr_effective_user_phone);
                if (direction.equals("received")) {
                    additionalWhere = " AND (dst = '" + strippedUser + "' OR dstchannel REGEXP '^" + escapedPhone + "\\-.*\\$')";
                } else if (direction.equals("dialed")) {
                    additionalWhere = " AND (src = '" + strippedUser + "' OR channel REGEXP '^" + escapedPhone + "\\-.*\\$')";
                } else {
                    additionalWhere = " AND ((src = '" + strippedUser + "' OR dst = '" + strippedUser + "') OR (channel REGEXP '^" + escapedPhone + "\\-.*\\$' OR dstchannel REGEXP '^" + escapedPhone + "\\-.*\\$'))";
                }
            }
        } else {
            throw new ApplicationException("viewcdr_internal_error", DisplayType.WINDOW);
        }
        return additionalWhere;
    }

    /**
     * Builds the same clause as createAdditionalWhere, but the user is the managed name minus the
     * tenant and one separator, so t1-alice with tenant t1 gives alice. The phone is the first
     * entry of that user's comma-separated phones in user_extensions, looked up by the full
     * managed name. It returns an empty clause when the tenant does not occur in the name, the
     * remainder is empty or no row is found.
     */
    private String createAdditionalWhereByManagedUser(String managed_usr, String current_tenant_name, String direction) {
        String additionalWhere = "";
        String whereContext = "";
        String phones = "";
        String myphones[] = null;

        String strippedUser = null;
        if (managed_usr != null && !managed_usr.isEmpty()) {
            if (managed_usr.indexOf(current_tenant_name) != -1) {
                strippedUser = managed_usr.substring(current_tenant_name.length() + 1);
            }
            if (strippedUser != null && !strippedUser.isEmpty()) {
                String table = "user_extensions";
                String kField = "name";
                String vField = "phones";
                String orderField = null;
                List<Ref> users = refDao.getRefDataByKeys(null, table, kField, vField, orderField, whereContext, "'" + managed_usr + "'");
                if (users != null && users.size() > 0) {
                    phones = users.get(0).getV();
                    myphones = phones.split(",");
                }
                if (myphones != null && myphones.length > 0) {
                    if (direction.equals("received")) {
                        additionalWhere = " AND (dst = '" + strippedUser + "' OR dstchannel REGEXP '^" + myphones[0] + "\\-.*\\$')";
                    } else if (direction.equals("dialed")) {
                        additionalWhere = " AND (src = '" + strippedUser + "' OR channel REGEXP '^" + myphones[0] + "\\-.*\\$')";
                    } else {
                        additionalWhere = " AND ((src = '" + strippedUser + "' OR dst = '" + strippedUser + "') OR (channel REGEXP '^" + myphones[0] + "\\-.*\\$' OR dstchannel REGEXP '^" + myphones[0] + "\\-.*\\$'))";
                    }
                }
            }
        }
        return additionalWhere;
    }

    /**
     * Plain listing query; the empty file name is ignored because forCsv is false.
     */
    private String getSqlList(String calldateFrom, String calldateTo, String tenant, String accountcode,
                              String callerid, String source_extension, String destination_extension, String disposition, String billsec, String direction, String did, String trunk, String additionalWhere) {
        return getSqlList4Csv(calldateFrom, calldateTo, tenant, accountcode,
                callerid, source_extension, destination_extension, disposition, billsec, direction, did, trunk, false, "", additionalWhere);
    }

    /**
     * Selects those standard columns that exist in cdr, in getSqlFieldListAsCSV order. When forCsv
     * is set, it adds INTO OUTFILE with comma-separated, optionally double-quoted fields and
     * newline-ended lines, between the column list and FROM. Then come the filters and
     * newest-first ordering. Column availability is read again on each call, so filters on absent
     * columns are left out.
     */
    private String getSqlList4Csv(String calldateFrom, String calldateTo, String tenant, String accountcode,
                                  String callerid, String source_extension, String destination_extension, String disposition, String billsec, String direction, String did, String trunk, boolean forCsv, String fileName, String additionalWhere) {

        Map<String, String> availableFields = getSqlFieldListSafe(getSqlFieldListAsCSV());
        StringBuilder result = new StringBuilder();
        if (availableFields.size() > 0) {
            int i = 0;
            for (String key : availableFields.keySet()) {
                // The LinkedHashMap keeps the column order; only the first name gets no leading
                // comma.
                result.append((i == 0 ? "" : ", ") + availableFields.get(key));
                i++;
            }
        }
        logger.debug("CDRRowDao.getSqlList tenant = " + tenant);

        return "SELECT " + result
                + (forCsv ? " INTO OUTFILE '" + escapeSql(fileName) + "' FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '\"'  LINES TERMINATED BY '\\n' " : "")
                + " FROM cdr"
                + " WHERE 1=1"
                + getCommonWhere(calldateFrom, calldateTo, tenant, accountcode,
                callerid, source_extension, destination_extension, disposition, billsec, direction, did, trunk, additionalWhere, availableFields)
                + " " + getOrderBy();
    }

    private String getOrderBy() {
        return " ORDER BY calldate DESC";
    }

    /**
     * Desired columns; getSqlFieldListSafe drops any the cdr table lacks, and getCommonWhere then
     * skips filters on those columns.
     */
    private String getSqlFieldListAsCSV() {
        return "calldate, clid, src, dst, dcontext, channel, dstchannel, lastapp, lastdata, duration, billsec, disposition, amaflags, accountcode, uniqueid, userfield, did, trunk, recording";
    }

    /**
     * Returns the desired names, trimmed and in their given order, keeping only real cdr columns;
     * it returns null for null or empty input. Column names come from the metadata of a query
     * whose condition 1 = 2 matches no row, so no data is read. Names are compared
     * case-sensitively with the names the driver reports, and repeated names collapse to one.
     */
    private Map<String, String> getSqlFieldListSafe(String desiredFieldListAsCSV) {
        if (desiredFieldListAsCSV != null && !desiredFieldListAsCSV.isEmpty()) {
            Map<String, String> desiredMap = null;
            String[] desiredFields = desiredFieldListAsCSV.split(",");
            if (desiredFields != null && desiredFields.length > 0) {
                desiredMap = new LinkedHashMap<String, String>();
                for (int i = 0; i < desiredFields.length; i++) {
                    String name = desiredFields[i].trim();
                    desiredMap.put(name, name);
                }
            }
            Map<String, String> availableMap = null;
            Connection connection = null;
            try {
                connection = jdbcHelper.getConnection();
                Statement st = null;
                ResultSet rs = null;
                st = connection.createStatement();
                rs = st.executeQuery("select * from cdr where 1 = 2");
                ResultSetMetaData meta = rs.getMetaData();
                int iColumnCount = meta.getColumnCount();
                if (iColumnCount > 0) {
                    availableMap = new HashMap<String, String>();
                    // Collect the column names of the cdr table
                    for (int i = 0; i < iColumnCount; i++) {
                        String name = meta.getColumnName(i + 1);
                        availableMap.put(name, name);
                    }
                }
                st.close();  // closes its ResultSet too
            } catch (SQLException sqle) {
                logger.debug("CDRRowDao.getSqlFieldList " + Utils.getStackTrace(sqle));
                // The SQLException becomes unchecked with only its message; the finally block
                // still returns the connection.
                throw new RuntimeException(sqle.getMessage());
            } finally {
                jdbcHelper.freeConnection(connection);
            }
            // Drop the desired fields that are not present in the cdr table
            if (desiredMap != null && desiredMap.keySet().size() > 0) {
                // The iterator's remove is used so entries can be dropped while looping over the
                // map.
                Iterator<Map.Entry<String, String>> itr = desiredMap.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, String> entry = itr.next();
                    if (availableMap.get(entry.getKey()) == null) {
                        itr.remove();
                    }
                }
            }
            return desiredMap;
        } else {
            return null;
        }
    }

    /**
     * Appends one AND clause per non-empty filter whose column exists, each value escaped for a
     * quoted literal. additionalWhere is appended last, unescaped, as given.
     */
    private String getCommonWhere(String calldateFrom, String calldateTo, String tenant, String accountcode,
                                  String callerid, String source_extension, String destination_extension, String disposition, String billsec, String direction, String did, String trunk, String additionalWhere, Map<String, String> availableFields) {
        StringBuilder result = new StringBuilder();
        logger.debug("CDRRowDao.getCommonWhere availableFields.get(userfield) = " + availableFields.get("userfield") + " tenant=[" + tenant + "]");
        if (availableFields.get("userfield") != null) {
            // The tenant is matched exactly against userfield; all, in lower case only, means no
            // filter.
            result.append((tenant != null && !tenant.isEmpty() && !"all".equals(tenant) ? " AND (userfield = '" + escapeSql(tenant) + "')" : ""));
        }
        logger.debug("CDRRowDao.getCommonWhere result after userfield = " + result.toString());
        if (availableFields.get("accountcode") != null) {
            // accountcode, clid, src and dst are prefix matches: source 10 also matches 101 and
            // 1000.
            result.append((accountcode != null && !accountcode.isEmpty() ? " AND (accountcode LIKE '" + escapeSql(accountcode) + "%')" : ""));
        }
        if (availableFields.get("clid") != null) {
            result.append((callerid != null && !callerid.isEmpty() ? " AND (clid LIKE '" + escapeSql(callerid) + "%')" : ""));
        }
        if (availableFields.get("src") != null) {
            result.append((source_extension != null && !source_extension.isEmpty() ? " AND (src LIKE '" + escapeSql(source_extension) + "%')" : ""));
        }
        if (availableFields.get("dst") != null) {
            result.append((destination_extension != null && !destination_extension.isEmpty() ? " AND (dst LIKE '" + escapeSql(destination_extension) + "%')" : ""));
        }
        if (availableFields.get("disposition") != null) {
            // Exact match; ALL in any case means every disposition.
            result.append((disposition != null && !disposition.isEmpty() && !disposition.equalsIgnoreCase("ALL") ? " AND (disposition = '" + escapeSql(disposition) + "')" : ""));
        }
        if (availableFields.get("calldate") != null) {
            // calldateFrom is compared with the call's end time, calldate plus duration, so a call
            // that started before the range but ended inside it is kept; calldateTo compares the
            // start only.
            result.append((calldateFrom != null && !calldateFrom.isEmpty() ? " AND (calldate + INTERVAL duration SECOND > '" + escapeSql(calldateFrom) + "')" : ""));
        }
        if (availableFields.get("calldate") != null) {
            result.append((calldateTo != null && !calldateTo.isEmpty() ? " AND (calldate < '" + escapeSql(calldateTo) + "')" : ""));
        }
        if (availableFields.get("billsec") != null) {
            // Strictly greater: billsec 0 keeps calls that lasted at least one second.
            result.append((billsec != null && !billsec.isEmpty() ? " AND (billsec > '" + escapeSql(billsec) + "')" : ""));
        }
        if (availableFields.get("did") != null) {
            did = did == null ? null : did.trim();
            // The did filter is skipped for dialed calls. A value without a leading or trailing %
            // is wrapped, so 55 matches any did containing 55, while 55% keeps its own pattern.
            result.append((did != null && !did.isEmpty() && !"dialed".equals(direction)
                    ? " AND (did  LIKE '"
                    + escapeSql(did.startsWith("%") || did.endsWith("%")
                    ? did
                    : "%" + did + "%")
                    + "')"
                    : ""));
        }
        if (availableFields.get("trunk") != null) {
            // The trunk pattern is used as given, with no added wildcards; all or a received
            // direction skips it.
            result.append((trunk != null && !trunk.isEmpty() && !"all".equals(trunk) && !"received".equals(direction) ? " AND (trunk  LIKE '" + escapeSql(trunk) + "')" : ""));
        }
        if (availableFields.get("did") != null) {
            // received requires a non-empty did, and dialed below requires a non-empty trunk;
            // other directions add neither.
            result.append((direction != null && !direction.isEmpty() ? ("received".equals(direction) ? " AND (did is not null AND did <> '')" : "") : ""));
        }
        if (availableFields.get("trunk") != null) {
            result.append((direction != null && !direction.isEmpty() ? ("dialed".equals(direction) ? " AND (trunk is not null AND trunk <> '')" : "") : ""));
        }
        result.append(additionalWhere);

        return result.toString();
    }


    /**
     * Runs the unpaged listing query with filter values the caller already holds; unlike
     * getListBy, no phone clause is built from the request, and additionalWhere is used as given.
     */
    public List<CDRRow> getList(String calldateFrom, String calldateTo, String tenant, String accountcode,
                                String callerid, String source_extension, String destination_extension,
                                String disposition, String billsec, String direction, String did, String trunk, String additionalWhere) {
        String sql = getSqlList(calldateFrom, calldateTo, tenant, accountcode,
                callerid, source_extension, destination_extension, disposition, billsec, direction, did, trunk, additionalWhere);
        return getListBySql(sql);
    }

    /**
     * Maps rows with CDRRow's creator; a JdbcException is logged and rethrown unchecked, with the
     * SQL and the cause message in its text.
     */
    private List<CDRRow> getListBySql(String sql) {
        logger.debug("getListBySql: sql=" + sql);
        List<CDRRow> list = null;
        try {
            list = jdbcHelper.queryForList(sql, CDRRow.getCreator());
            logger.debug("getListBySql:list size=" + (list == null ? "null" : list.size()));
        } catch (JdbcException e) {
            logger.debug(Utils.getStackTrace(e));
            throw new RuntimeException("getList:" + sql + " e=" + e.getMessage());
        }
        return list;
    }
}
