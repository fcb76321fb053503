/*
 * Turns a request parameter map into either a JSON string or an export byte array. processRequest
 * and processExportRequest first convert the raw map so every value is a String array, then pass
 * it to ccProcessRequestParameters or ccProcessExportRequestParameters. Those methods pick a
 * handler from the service and object parameters, give it a database helper or a directory, and
 * return what it produces. The singleton also owns one Gson, built once in getInstance and handed
 * to most managers, plus report properties and a log4j setup that runs once. getReferences builds
 * lookup lists for combo boxes by mapping an object name to a table, key, value, order and tenant
 * filter.
 */
package com.aldaro.pbx.cc.server.jsonservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldaro.pbx.cc.server.cdrreport.CDRReportGenerator;
import com.aldaro.pbx.cc.server.cdrreport.ViewCdrManager;
import com.aldaro.pbx.cc.server.changelog.ActivityLogDao;
import com.aldaro.pbx.cc.server.changelog.ActivityLogManager;
import com.aldaro.pbx.cc.server.changelog.ActivityType;
import com.aldaro.pbx.cc.server.changelog.ActivityTypeAdapter;
import com.aldaro.pbx.cc.server.manager.agent.AgentManager;
import com.aldaro.pbx.cc.server.manager.cdrreport.CDRReport;
import com.aldaro.pbx.cc.server.manager.cdrreport.CDRReportManager;
import com.aldaro.pbx.cc.server.manager.distributionList.DistributionListManager;
import com.aldaro.pbx.cc.server.manager.job.JobManager;
import com.aldaro.pbx.cc.server.manager.perms.PermsEntityManager;
import com.aldaro.pbx.cc.server.manager.perms.PermsFeatureManager;
import com.aldaro.pbx.cc.server.manager.perms.PermsRolePermissionManager;
import com.aldaro.pbx.cc.server.manager.perms.PermsUserGroupManager;
import com.aldaro.pbx.cc.server.manager.perms.PermsWebminUserManager;
import com.aldaro.pbx.cc.server.manager.provisioningModel.ProvisioningCategoryManager;
import com.aldaro.pbx.cc.server.manager.provisioningModel.ProvisioningCfgfileManager;
import com.aldaro.pbx.cc.server.manager.provisioningModel.ProvisioningModelManager;
import com.aldaro.pbx.cc.server.manager.queueGroup.QueueGroupManager;
import com.aldaro.pbx.cc.server.manager.ref.RefManager;
import com.aldaro.pbx.cc.server.manager.ref.RefNoTManager;
import com.aldaro.pbx.cc.server.manager.report.Report;
import com.aldaro.pbx.cc.server.manager.report.ReportManager;
import com.aldaro.pbx.cc.server.manager.team.TeamManager;
import com.aldaro.pbx.cc.server.ref.Ref;
import com.aldaro.pbx.cc.server.ref.RefDao;
import com.aldaro.pbx.cc.server.report.ReportCsvCreator;
import com.aldaro.pbx.cc.server.report.ReportGenerator;
import com.aldaro.pbx.cc.server.report.ReportPDFBoxHelper;
import com.aldaro.pbx.server.exception.ApplicationException;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.EntityValidationException;
import com.aldaro.pbx.server.manager.metaFile.MetaDataManager;
import com.aldaro.pbx.server.manager.metaFile.MetaFileListManager;
import com.aldaro.pbx.server.util.UtilsServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jdbchelper.JdbcHelper;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * All shared state is static and is set up through getInstance; instance methods read the static
 * Gson and processor fields.
 */
public class RequestProcessor {

	/**
	 * Most debug messages in this class are guarded by isDebugEnabled, so their string
	 * concatenation is skipped when debug logging is off.
	 */
	public static Logger logger = Logger.getLogger(RequestProcessor.class);

	/**
	 * These codes are passed to Utils.wrapErrorsAsResponse; processRequest uses STATUS_FAILURE
	 * when it catches an ApplicationException.
	 */
	public static int STATUS_FAILURE = -1; // common failure status
	public static int STATUS_SUCCESS = 0;
	public static int STATUS_TRANSPORT_ERROR = -90;

	/**
	 * Used by processRequest when it catches an EntityValidationException, so the client gets a
	 * per-field message map instead of a plain error list.
	 */
	public static int STATUS_VALIDATION_ERROR = -4; // validation error status

	/**
	 * Filled by configureReportProperties during the first getInstance call; it stays empty when
	 * report.properties is not on the classpath.
	 */
	public static Properties reportProperties; // properties for Reports.


	/**
	 * Created lazily inside the synchronized getInstance; the log4j and report-property loaders
	 * take their class loader from it, so they depend on it being set first.
	 */
	private static RequestProcessor processor; // RequestProcessor is singleton.

	/**
	 * One Gson, built on the first getInstance call, is passed to the managers and generators, so
	 * their JSON shares the same date format, ActivityType adapter and field exclusions.
	 */
	private static Gson gson;


	/**
	 * Delegates with a null map; the processor and Gson are created on whichever overload is
	 * called first.
	 */
	public static RequestProcessor getInstance() {

		return getInstance(null);
	}

	/**
	 * Returns singleton RequestProcessor object. On first call it creates the shared Gson
	 * instance and loads report properties.
	 */
	public static synchronized RequestProcessor getInstance(Map initParameters) {
		// The null check runs under the class lock, so concurrent first callers create only one
		// processor and one Gson.
		if (processor == null) {
			processor = new RequestProcessor();
			// Dates are written as year-month-day, a literal space, then 24-hour time with
			// seconds; transient and static fields are left out of all JSON built with this
			// instance.
			gson = new GsonBuilder()
					.setDateFormat("yyyy-MM-dd' 'HH:mm:ss") // first we format date.
					.registerTypeAdapter(ActivityType.class, new ActivityTypeAdapter()) // then we format ActivityType.
					.excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC).create(); // then we exclude transient and static fields.

			// Must follow the assignment of processor, because configureReportProperties takes the
			// class loader from it.
			configureReportProperties();
		}
		return processor;
	}

	/**
	 * Set after the first processRequest call configures log4j, so later requests skip that step;
	 * processExportRequest never reads or sets it.
	 */
	private static boolean isLog4jConfigured = false;

	/**
	 * Loads log4j.properties through the class loader; if the resource is missing or unreadable
	 * the error is logged and log4j is still configured with whatever was loaded, possibly
	 * nothing.
	 */
	private static void configureLog4JFromClasspath() {
		Properties propertiesLog4j = new Properties();
		String fileName = "log4j.properties";
		ClassLoader classLoader = processor.getClass().getClassLoader();
		try (InputStream inStream = classLoader.getResourceAsStream(fileName)) {
			if (inStream == null) {
				// Turns a missing resource into an IOException so the single catch below handles
				// both an absent file and an unreadable one.
				throw new FileNotFoundException(fileName);
			}
			propertiesLog4j.load(inStream);
		} catch (IOException e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("Cannot read file '" + fileName + "':" + e);
			}
		}
		PropertyConfigurator.configure(propertiesLog4j);
	}

	/**
	 * Chooses the log4j source from the module_config_directory entry of the raw request map: an
	 * external file that log4j watches for changes, or the classpath copy when the entry is
	 * absent.
	 */
	private static void configureLog4J(Map initParameters) {
		/*
		    1. read module_config_directory from initParameters
		*/
		String fileName = "log4j.properties";
		// Read from the raw map passed into processRequest, not the converted one, so the value is
		// the object the caller supplied.
		String path = (String) initParameters.get("module_config_directory");
		if (path != null) {
			// A directory value "conf" becomes "conf", the platform file separator, then
			// "log4j.properties".
			path += System.getProperty("file.separator") + fileName;
			try {
				File file = new File(path);
				// getCanonicalPath can throw IOException; the catch below turns that, and any
				// other failure, into a debug message and leaves log4j as it was.
				String canonicalPath = file.getCanonicalPath();
				System.out.println(canonicalPath);
				// configureAndWatch starts a log4j watchdog thread that re-reads the file when it
				// changes, so logging levels can be edited without a restart.
				PropertyConfigurator.configureAndWatch(path);
				if (logger.isDebugEnabled()) {
					logger.debug("configureLog4J: OK. log4j.properties file=[" + canonicalPath + "]");
				}
			} catch (Exception e) {
				// file does not exists, do nothing.
				if (logger.isDebugEnabled()) {
					logger.debug("configureLog4J: Cannot read file [" + path + "]:\n" + Utils.getStackTrace(e));
				}
			}
		} else {
			// module_config_directory is empty. So we read properties from JAR file.
			ClassLoader classLoader = processor.getClass().getClassLoader();
			// Unlike the file branch, configure is called only after a successful load, so a
			// missing resource leaves the existing log4j setup untouched.
			try (InputStream inStream = classLoader.getResourceAsStream(fileName)) {
				Properties propertiesLog4j = new Properties();
				if (inStream == null) {
					throw new FileNotFoundException(fileName);
				}
				propertiesLog4j.load(inStream);
				PropertyConfigurator.configure(propertiesLog4j);
			} catch (IOException e) {
				if (logger.isDebugEnabled()) {
					logger.debug("Cannot read file '" + fileName + "':" + e);
				}
			}
		}
	}

	/**
	 * Tries to load report properties from the classpath.
	 */
	private static void configureReportProperties() {
		// A fresh Properties object is assigned before loading, so after a failure the field is
		// empty rather than null.
		reportProperties = new Properties();
		String fileName = "report.properties";
		ClassLoader classLoader = processor.getClass().getClassLoader();
		try (InputStream inStream = classLoader.getResourceAsStream(fileName)) {
			if (inStream == null) {
				// Turns a missing resource into an IOException so the catch below logs it the same
				// way as a read failure.
				throw new FileNotFoundException(fileName);
			}
			reportProperties.load(inStream);
		} catch (IOException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Cannot read file '" + fileName + "':" + e);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("The default Report parameters will be used.");
			}
		}
	}

	/**
	 * Entry point for JSON requests: converts the raw map, configures log4j once, dispatches, and
	 * turns any Throwable into an error response string instead of letting it escape.
	 */
	public String processRequest(Map parametersMap) {
		UtilsServer.logMemory("processRequest:", logger);
		String result = "";
		try {
			// prepare request parameters
			Map<String, String[]> parameters = new HashMap<String, String[]>();
			// Keys are cast to String; values that are neither a String nor a String array are
			// stored as null.
			for (Object key : parametersMap.keySet()) {
				String[] value = null;
				Object val = parametersMap.get(key);
				if (val instanceof String) {
					if (key.equals("criteria")) { // criteria items are separated by NUL characters
						// Criteria items joined by NUL characters become one array entry each, so
						// a, b and c joined this way give three entries; String.split drops
						// trailing empty items, so a trailing NUL adds no entry.
						value = ((String) val).split("\\x00");
					} else {
						value = new String[]{(String) val};
					}
				} else if (val instanceof String[]) {
					value = (String[]) val;
				}
				parameters.put((String) key, value);
			}
			// Runs after the map is converted but before dispatch, using the raw map; the flag is
			// set even when configuration failed, so it is not retried.
			if (!isLog4jConfigured) {
				configureLog4J(parametersMap);
				isLog4jConfigured = true;
			}
			result = ccProcessRequestParameters(parameters);
		} catch (Throwable e) {

			String friendlyErrorMessage = e.getMessage();
			List<String> errorMessages = new ArrayList<String>(); // external container for multiple internal messages.
			// Validation failures give status -4 and a map from the field name to its message,
			// with no stack trace.
			if (e instanceof EntityValidationException) {
				EntityValidationException exc = (EntityValidationException) e;
				String fieldName = exc.getFieldName();
				String validationMessage = exc.getValidationMessage();
				HashMap<String, String> validationErrorMessages = new HashMap<String, String>();
				validationErrorMessages.put(fieldName, validationMessage);
				result = Utils.wrapErrorsAsResponse(STATUS_VALIDATION_ERROR, null, validationErrorMessages, null);
			} else if (e instanceof ApplicationException) {
				ApplicationException ae = (ApplicationException) e;
				String stackTrace = "\n\nccProcessRequest:" + Utils.getStackTrace(e);
				errorMessages.add(friendlyErrorMessage);
				errorMessages.add(stackTrace);
				// common failure status
				result = Utils.wrapErrorsAsResponse(STATUS_FAILURE, errorMessages, null, friendlyErrorMessage, ae.getDisplayType());
			} else {
				String stackTrace = "\nccProcessRequest:" + Utils.getStackTrace(e);
				if (logger.isDebugEnabled()) {
					logger.debug(stackTrace);
				}
				errorMessages.add(friendlyErrorMessage);
				errorMessages.add(stackTrace);
				result = Utils.wrapErrorsAsResponse(errorMessages, friendlyErrorMessage);
			}

		}
		return result;
	}

	/**
	 * Process request parameters string. Main method of RequestProcessor class.
	 *
	 * @param parameters parameters
	 */
	public String ccProcessRequestParameters(Map<String, String[]> parameters) {
		String json = null;
		String service = Utils.getParameterAsString(parameters, "service");
		String object = Utils.getParameterAsString(parameters, "object");

		if (logger.isDebugEnabled()) {
			logger.debug("ccProcessRequestParameters:parameters==:" + Utils.toStringMap(parameters));
		}
		if (logger.isDebugEnabled()) {
			logger.debug("ccProcessRequestParameters: service==:" + service);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("ccProcessRequestParameters: object==:" + object);
		}

		// Change-log requests build a new DAO and manager on each call over the backend database,
		// unlike most other branches, which use a getInstance factory.
		if (service.equals("entity") && object.equals("ccChangeLog")) {
			if (logger.isDebugEnabled()) {
				logger.debug("service=entity, object=ccChangeLog section.");
			}
			JdbcHelper jdbcHelper = JdbcHelperFactory.getBackendJdbcHelper(parameters);   // get JdbcHelper.
			if (logger.isDebugEnabled()) {
				logger.debug("jdbc helper was created with getBackendJdbcHelper.");
			}

			ActivityLogDao logDao = new ActivityLogDao(jdbcHelper); // create ChangeLog DAO object.
			if (logger.isDebugEnabled()) {
				logger.debug("ActivityLogDao was created.");
			}

			ActivityLogManager logManager = new ActivityLogManager(logDao, gson); // create ChangeLog Manager object.
			if (logger.isDebugEnabled()) {
				logger.debug("ActivityLogManager was created.");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Trying to call logManager.processRequestParameters(parameters).");
			}
			json = logManager.processRequestParameters(parameters);
		} else if ((service.equals("entity") && object.equals("ccMetaFileList"))) {
			// Metadata managers are file-based: they are looked up by the metadata_directory
			// parameter instead of a database helper.
			String metaFilePath = Utils.getParameterAsString(parameters, "metadata_directory");
			MetaFileListManager metaFileListManager = MetaFileListManager.getInstance(metaFilePath, gson);
			if (metaFileListManager == null && logger.isDebugEnabled()) {
				logger.debug("MetaFileManager == null");
			}
			json = metaFileListManager.processRequestParameters(parameters);
		} else if (service.equals("entity") && object.equals("ccMetaFile")) {
			String metaFilePath = Utils.getParameterAsString(parameters, "metadata_directory");
			MetaDataManager metaDataManager = MetaDataManager.getInstance(metaFilePath, gson);
			if (metaDataManager == null && logger.isDebugEnabled()) {
				logger.debug("MetaFileManager == null");
			}
			json = metaDataManager.processRequestParameters(parameters);
		} else if (service.equals("entity") && object.equals("ccProvisioningModel") ||
				service.equals("ref") && object.equals("ccProvisioningModelFiles") ) {
			String provisioningModelDirectory = Utils.getParameterAsString(parameters, "provisioning_directory");
			ProvisioningModelManager provisioningModelManager = ProvisioningModelManager.getInstance(provisioningModelDirectory, gson);
			if (provisioningModelManager == null && logger.isDebugEnabled()) {
				logger.debug("ProvisioningModelManager == null");
			}
			json = provisioningModelManager.processRequestParameters(parameters);
		} else if (service.equals("entity") && object.equals("ccProvisioningCategory") ||
				service.equals("ref") && object.equals("ccProvisioningModelCategory") ) {
			String provisioningModelDirectory = Utils.getParameterAsString(parameters, "provisioning_directory");
			ProvisioningCategoryManager provisioningCategoryManager = ProvisioningCategoryManager.getInstance(provisioningModelDirectory, gson);
			if (provisioningCategoryManager == null && logger.isDebugEnabled()) {
				logger.debug("ProvisioningCategoryManager == null");
			}
			json = provisioningCategoryManager.processRequestParameters(parameters);
		} else if (service.equals("entity") && object.equals("ccProvisioningCfgfile")) {
			String provisioningModelDirectory = Utils.getParameterAsString(parameters, "provisioning_directory");
			ProvisioningCfgfileManager provisioningCfgfileManager = ProvisioningCfgfileManager.getInstance(provisioningModelDirectory, gson);
			if (provisioningCfgfileManager == null && logger.isDebugEnabled()) {
				logger.debug("ProvisioningCfgfileManager == null");
			}
			json = provisioningCfgfileManager.processRequestParameters(parameters);
		} else if (service.equals("entity") && object.equals("ccReportRun")) {
			// Report runs always read from the queue-log database; which other database is used
			// depends on the report id.
			JdbcHelper jdbcHelperQL = JdbcHelperFactory.getQueueLogJdbcHelper(parameters);   // get JdbcHelper.
			JdbcHelper backendJdbcHelper = JdbcHelperFactory.getBackendJdbcHelper(parameters);  // needs for refDao.

			RefDao refDao = new RefDao(backendJdbcHelper);

			// The complete-report id is generated with the RefDao over the backend database built
			// above; any other id uses the management database for both the report helper and its
			// own RefDao.
			if (Report.completeReportFakeIdAsString.equals(Utils.getParameterAsString(parameters, "report"))) {
				json = ReportGenerator.generate(parameters, jdbcHelperQL, refDao);
			} else {
				JdbcHelper managementJdbcHelper = JdbcHelperFactory.getManagementJdbcHelper(parameters);
				json = ReportGenerator.generate(parameters, jdbcHelperQL, managementJdbcHelper, new RefDao(managementJdbcHelper));
			}
		} else if (service.equals("entity") && object.equals("qlQueueAgentLastState")) {
			// Agent state and the QM figures below share this pattern: only the queue-log helper
			// is needed, and the result is logged at debug.
			JdbcHelper jdbcHelperQL = JdbcHelperFactory.getQueueLogJdbcHelper(parameters);   // get JdbcHelper.
			json = ReportGenerator.getQueueAgentLastState(parameters, jdbcHelperQL);
			if (logger.isDebugEnabled()) {
				logger.debug("ReportProcessor:ReportGenerator.getQueueAgentLastState: result=" + json);
			}
		} else if (service.equals("entity") && object.equals("ccQMAgentLastCalls")) {
			JdbcHelper jdbcHelperQL = JdbcHelperFactory.getQueueLogJdbcHelper(parameters);   // get JdbcHelper.
			json = ReportGenerator.getAgentLastCalls(parameters, jdbcHelperQL, gson);
			if (logger.isDebugEnabled()) {
				logger.debug("ReportProcessor:ReportGenerator.ccQMAgentLastCalls: result=" + json);
			}
		} else if (service.equals("entity") && object.equals("ccQMAgentCurrentSessionTime")) {
			JdbcHelper jdbcHelperQL = JdbcHelperFactory.getQueueLogJdbcHelper(parameters);   // get JdbcHelper.
			json = ReportGenerator.getAgentCurrentSessionTime(parameters, jdbcHelperQL, gson);
			if (logger.isDebugEnabled()) {
				logger.debug("ReportProcessor:ReportGenerator.ccQMAgentCurrentSessionTime: result=" + json);
			}
		} else if (service.equals("entity") && object.equals("ccQMAgentPauseTime")) {
			JdbcHelper jdbcHelperQL = JdbcHelperFactory.getQueueLogJdbcHelper(parameters);   // get JdbcHelper.
			json = ReportGenerator.getAgentPauseTime(parameters, jdbcHelperQL, gson);
			if (logger.isDebugEnabled()) {
				logger.debug("ReportProcessor:ReportGenerator.ccQMAgentPauseTime: result=" + json);
			}
		} else if (service.equals("entity") && object.equals("ccReportManagement")) {
			// Report, job, queue group and distribution list management use the management
			// database; agents, teams and the perms tables below use the backend database.
			JdbcHelper jdbcHelper = JdbcHelperFactory.getManagementJdbcHelper(parameters);   // get JdbcHelper.
			ReportManager reportManager = ReportManager.getInstance(jdbcHelper, gson);
			if (reportManager == null && logger.isDebugEnabled()) {
				logger.debug("reportManager == null");
			}
			json = reportManager.processRequestParameters(parameters);
		} else if (service.equals("entity") && object.equals("ccJobManagement")) {
			JdbcHelper jdbcHelper = JdbcHelperFactory.getManagementJdbcHelper(parameters);   // get JdbcHelper.
			JobManager jobManager = JobManager.getInstance(jdbcHelper, gson);
			json = jobManager.processRequestParameters(parameters);
		} else if (service.equals("entity") && object.equals("ccQueueGroupManagement")) {
			JdbcHelper jdbcHelper = JdbcHelperFactory.getManagementJdbcHelper(parameters);   // get JdbcHelper.
			QueueGroupManager queueGroupManager = QueueGroupManager.getInstance(jdbcHelper, gson);
			json = queueGroupManager.processRequestParameters(parameters);
		} else if (service.equals("entity") && object.equals("ccDistributionListManagement")) {
			JdbcHelper jdbcHelper = JdbcHelperFactory.getManagementJdbcHelper(parameters);   // get JdbcHelper.
			DistributionListManager distributionListManager = DistributionListManager.getInstance(jdbcHelper, gson);
			json = distributionListManager.processRequestParameters(parameters);
		} else if (service.equals("entity") && object.equals("ccAgent")) {
			JdbcHelper jdbcHelper = JdbcHelperFactory.getBackendJdbcHelper(parameters);   // get JdbcHelper.
			AgentManager agentManager = AgentManager.getInstance(jdbcHelper, gson);
			json = agentManager.processRequestParameters(parameters);
		} else if (service.equals("entity") && object.equals("ccTeam")) {
			JdbcHelper jdbcHelper = JdbcHelperFactory.getBackendJdbcHelper(parameters);   // get JdbcHelper.
			TeamManager teamManager = TeamManager.getInstance(jdbcHelper, gson);
			json = teamManager.processRequestParameters(parameters);
		} else if (service.equals("entity") && object.equals("ccperms_entities")) {
			JdbcHelper jdbcHelper = JdbcHelperFactory.getBackendJdbcHelper(parameters);   // get JdbcHelper.
			PermsEntityManager permsEntityManager = PermsEntityManager.getInstance(jdbcHelper, gson);
			json = permsEntityManager.processRequestParameters(parameters);
		} else if (service.equals("entity") && object.equals("ccperms_features")) {
			JdbcHelper jdbcHelper = JdbcHelperFactory.getBackendJdbcHelper(parameters);   // get JdbcHelper.
			PermsFeatureManager permsFeatureManager = PermsFeatureManager.getInstance(jdbcHelper, gson);
			json = permsFeatureManager.processRequestParameters(parameters);
		} else if (service.equals("entity") && object.equals("ccperms_webmin_users")) {
			JdbcHelper jdbcHelper = JdbcHelperFactory.getBackendJdbcHelper(parameters);   // get JdbcHelper.
			PermsWebminUserManager permsWebminUserManager = PermsWebminUserManager.getInstance(jdbcHelper, gson);
			json = permsWebminUserManager.processRequestParameters(parameters);
		} else if (service.equals("entity") && object.equals("ccperms_groups")) {
			JdbcHelper jdbcHelper = JdbcHelperFactory.getBackendJdbcHelper(parameters);   // get JdbcHelper.
			PermsUserGroupManager permsUserGroupManager = PermsUserGroupManager.getInstance(jdbcHelper, gson);
			json = permsUserGroupManager.processRequestParameters(parameters);
		} else if (service.equals("entity") && object.equals("ccperms_role_permissions")) {
			JdbcHelper jdbcHelper = JdbcHelperFactory.getBackendJdbcHelper(parameters);   // get JdbcHelper.
			PermsRolePermissionManager permsRolePermissionManager = PermsRolePermissionManager.getInstance(jdbcHelper, gson);
			json = permsRolePermissionManager.processRequestParameters(parameters);
		} else if (service.equals("entity") && (object.equals("ccViewCdr") || object.equals("ccViewCdrExp") )) {
			// Both CDR view object names go to the same manager over the CDR database with the
			// same parameters.
			JdbcHelper jdbcHelper = JdbcHelperFactory.getCDRJdbcHelper(parameters);   // get JdbcHelper.
			ViewCdrManager viewCdrManager = ViewCdrManager.getInstance(jdbcHelper, null, gson);
			if (viewCdrManager == null && logger.isDebugEnabled()) {
				logger.debug("reportManager == null");
			}
			json = viewCdrManager.processRequestParameters(parameters);
		} else if (service.equals("entity") && object.equals("ccCdrReportRun")) {
			JdbcHelper jdbcHelper = JdbcHelperFactory.getCDRJdbcHelper(parameters);   // get JdbcHelper.
			// Mirrors the queue-log report branch: the complete CDR report gets no management
			// helper, while other ids get the management helper and a RefDao over it.
			if (CDRReport.completeReportFakeIdAsString.equals(Utils.getParameterAsString(parameters, "report"))) {
				json = CDRReportGenerator.generate(parameters, jdbcHelper,null);
			} else {
				JdbcHelper managementJdbcHelper = JdbcHelperFactory.getManagementJdbcHelper(parameters);
				json = CDRReportGenerator.generate(parameters, jdbcHelper, managementJdbcHelper, new RefDao(managementJdbcHelper));
			}
		} else if (service.equals("entity") && object.equals("ccCdrReportManagement")) {
			JdbcHelper jdbcHelper = JdbcHelperFactory.getManagementJdbcHelper(parameters);   // get JdbcHelper.
			CDRReportManager reportManager = CDRReportManager.getInstance(jdbcHelper, gson);
			if (reportManager == null && logger.isDebugEnabled()) {
				logger.debug("reportManager == null");
			}
			json = reportManager.processRequestParameters(parameters);
		} else if (service.equals("entity") &&  object.startsWith("ccref_")) {
			JdbcHelper jdbcHelper = JdbcHelperFactory.getBackendJdbcHelper(parameters);   // get JdbcHelper.
			String tableName = object.substring("ccref_".length());

			// perms_feature_groups is routed to RefNoTManager; every other suffix goes to
			// RefManager.
			if ("perms_feature_groups".equals(tableName)) {
				RefNoTManager refNoTManager = RefNoTManager.getInstance(jdbcHelper, gson, tableName);
				json = refNoTManager.processRequestParameters(parameters);

			} else {
				RefManager refManager = RefManager.getInstance(jdbcHelper, gson, tableName);
				json = refManager.processRequestParameters(parameters);
			}

		} else if (service.equals("ref")) {
			String refObject = Utils.getParameterAsString(parameters, "object"); // a related object name
			if (logger.isDebugEnabled()) {
				logger.debug("cc refObject=" + refObject);
			}

			String refContext = Utils.getParameterAsString(parameters, "context"); // a parent object id
			if (logger.isDebugEnabled()) {
				logger.debug(" refContext=" + refContext);
			}

			// Report-side lookup lists live in the management database.
			if (refObject.equals("ccReportComponents") || refObject.equals("ccQueueGroups") || refObject.equals("ccReports") ||
					refObject.equals("ccReportEmails") || refObject.equals("ccCdrReportComponents")) { // report database
				JdbcHelper jdbcHelper = JdbcHelperFactory.getManagementJdbcHelper(parameters); // report database
				RefDao refDao = new RefDao(jdbcHelper);
				json = getReferenceResponse(parameters, refDao);

			} else

				// Refs for Perms Data Model
			if (refObject.equals("ccQueues") || refObject.equals("ccTeamManagementFormAgents") ||
					refObject.equals("ccAgentManagementFormTeam") || refObject.equals("ccPermsFeatureFormEntity") ||
					refObject.equals("ccPermsFeatureFormFeatureGroup") || refObject.equals("ccPermsWebminUserFormGroup") ||
					refObject.equals("ccPermsUserGroupFormUser") || refObject.equals("ccPermsUserGroupFormRole") ||
					refObject.startsWith("ccPerms")
				) {
				JdbcHelper jdbcHelper = JdbcHelperFactory.getBackendJdbcHelper(parameters); // backend database
				RefDao refDao = new RefDao(jdbcHelper);
				json = getReferenceResponse(parameters, refDao);

			} else if (refObject.equals("ccChangeLogFilterTenant")) {
				JdbcHelper jdbcHelper = JdbcHelperFactory.getBackendJdbcHelper(parameters); // backend database
				RefDao refDao = new RefDao(jdbcHelper);

				List<Ref> references = getReferences(parameters, refDao);
				// A blank key and value entry is inserted at index 0 so the filter offers an empty
				// choice ahead of the tenant names.
				Ref r = new Ref();
				r.setK("");
				r.setV("");
				references.add(0, r);
				json = Utils.wrapListAsResponse(references, gson);

			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("ccProcessRequestParameters: service:" + service + " json:" + json);
		}

		return json;
	}

	/**
	 * Wraps the getReferences output; an empty list is passed to Utils.wrapListAsResponse as null.
	 */
	private String getReferenceResponse(Map<String, String[]> parameters, RefDao refDao) {
		List<Ref> references = getReferences(parameters, refDao);
		String result = null;
		if (references.isEmpty()) {
			result = Utils.wrapListAsResponse(null, gson);
		} else {
			result = Utils.wrapListAsResponse(references, gson);
		}
		return result;
	}

	/**
	 * Returns List&lt;Ref&gt; for the ref or combo box controls.
	 */
	private List<Ref> getReferences(Map<String, String[]> parameters, RefDao refDao) {
		// Stays empty when refObject matches none of the branches below, because the query then
		// does not run.
		List<Ref> result = new ArrayList<Ref>();
		String service = Utils.getParameterAsString(parameters, "service"); // should be 'ref'
		String refObject = Utils.getParameterAsString(parameters, "object");

		// Returns null when service is not "ref" or when object is null or empty; together the two
		// conditions cover every service other than "ref".
		if (service != null && service.equals("ref")) {
			if ((refObject == null) || (refObject.isEmpty()))
				return null; // nothing to do if control==null or is empty
		} else if (service == null || (!service.equals("ref"))) {
			return null;
		}

		if (logger.isDebugEnabled()) logger.debug("getReferenceResponse: refObject="+refObject);

		String refContext = Utils.getParameterAsString(parameters, "context"); // a parent object id
		String tenantId = Utils.getParameterAsString(parameters, "current_tenant_id");


		String sqlStatement = null;
		String table = "";
		String kField = "";
		String vField = "";
		String orderField = "";
		String whereContext = ""; // a parent object wrapped as SQL AND...
		// Default tenant filter: tenant "42" gives " AND tenantid = 42", while null, empty or the
		// literal text "null" means no filter. Each branch below keeps this, replaces it, or
		// clears it for tables without a tenant column.
		if (tenantId == null || tenantId.isEmpty() || tenantId.equals("null")) {
			whereContext = ""; // no tenant
		} else {
			whereContext = " AND tenantid = " + toSqlInteger(tenantId);
		}
		if (refObject.equals("ccReportComponents")) {
			table = "rep_component";
			kField = "id";
			vField = "description";
			orderField = "ord_num";
			whereContext = ""; // no tenant

		} else if (refObject.equals("ccQueues")) {
			table = "queues";
			kField = "name";
			vField = "name";
			orderField = "name"; // name
		} else if (refObject.equals("ccQueueGroups")) {
			table = "queue_groups";
			kField = "id";
			vField = "name";
			orderField = "name"; // name
		} else if (refObject.equals("ccReports")) {
			table = "reports";
			kField = "id";
			vField = "name";
			orderField = "name"; // name
			whereContext = ""; // no tenant
		} else if (refObject.equals("ccReportEmails")) {
			table = "email_distribution_lists";
			kField = "id";
			vField = "email";
			orderField = "email";
		} else if (refObject.equals("ccCdrReportComponents")) {
			table = "cdr_rep_component";
			kField = "id";
			vField = "description";
			orderField = "ord_num";
			whereContext = ""; // no tenant
		} else if (refObject.equals("ccChangeLogFilterTenant")) {
			table = "tenants";
			kField = "tenant";
			vField = "tenant";
			orderField = "tenant";
			whereContext = ""; // no tenant

		} else if (refObject.equals("ccTeamManagementFormAgents")) {
			table = "agents";
			kField = "id";
			vField = "name";
			orderField = "name"; // name
			if (tenantId == null || tenantId.isEmpty() || tenantId.equals("null")) {
				whereContext = ""; // no tenant
			} else {
				// Uses the alias a because the statement below joins agents with team_agents.
				whereContext = " and a.tenantid = " + toSqlInteger(tenantId);
			}

			// Builds a full query instead of a table lookup: team "7" with tenant "3" gives a
			// statement ending "where ta.teamid = 7 and a.tenantid = 3". A missing context renders
			// "ta.teamid = null", which matches no rows in SQL.
			sqlStatement = "select a.id as k, a.name as v from " + (table + " a inner join team_agents ta on ta.agentid = a.id where ta.teamid = " + toSqlInteger(refContext) + whereContext);

		} else if (refObject.equals("ccAgentManagementFormTeam")) {
			table = "teams";
			kField = "id";
			vField = "name";
			orderField = "name"; // name
			if (tenantId == null || tenantId.isEmpty() || tenantId.equals("null")) {
				whereContext = ""; // no tenant
			} else {
				whereContext = " and tenantid = " + toSqlInteger(tenantId);
			}

		} else if (refObject.equals("ccPermsFeatureFormEntity") || refObject.equals("ccPermsRolePermissionEntity")) {
			table = "perms_entities";
			kField = "id";
			vField = "name";
			orderField = "numcode"; // numcode
			whereContext = ""; // no tenant

		} else if (refObject.equals("ccPermsFeatureFormFeatureGroup")) {
			table = "perms_feature_groups";
			kField = "id";
			vField = "name";
			orderField = "numcode"; // numcode
			whereContext = ""; // no tenant

		} else if (refObject.equals("ccPermsWebminUserFormGroup")) {
			table = "perms_groups";
			kField = "id";
			vField = "name";
			orderField = "name"; // name
			whereContext = ""; // no tenant

		} else if (refObject.equals("ccPermsUserGroupFormUser")) {
			table = "webmin_user";
			kField = "id";
			vField = "name";
			orderField = "name"; // name
			whereContext = ""; // no tenant

		} else if (refObject.equals("ccPermsUserGroupFormRole") || refObject.equals("ccPermsRolePermissionRole")) {
			table = "perms_roles";
			kField = "id";
			vField = "name";
			orderField = "numcode"; // numcode

		} else if (refObject.equals("ccPermsRolePermissionFeature")) {
			table = "perms_features";
			kField = "id";
			vField = "name";
			orderField = "name"; // name
			whereContext = ""; // no tenant
			// With context "12" the features are limited by " and entityid = 12"; without a
			// context every feature is listed.
			if (refContext != null && !refContext.isEmpty()) {
				whereContext = " and entityid = " + toSqlInteger(refContext);
			}

		} else if (refObject.startsWith("ccPermsRolePermissionInstance_")) {
			// "ccPermsRolePermissionInstance_5" yields entity id "5", which is passed as text,
			// together with the tenant filter, to RefDao, and RefDao returns the statement to run.
			String entityid = refObject.substring("ccPermsRolePermissionInstance_".length());
			sqlStatement = refDao.getRefSQLByEntityId(entityid, whereContext);
		}

		// The query runs only when a branch set a table or built a statement; when a statement is
		// present, the table, key, value and order fields are whatever that branch set, possibly
		// empty.
		if (!table.isEmpty() || sqlStatement != null) {
			result = refDao.getRefData(sqlStatement, table, kField, vField, orderField, whereContext);
		}

		return result;
	}

	/**
	 * Renders a numeric id as an SQL integer literal; a missing or empty value is rendered as SQL null.
	 */
	private static String toSqlInteger(String value) {
		if (value == null || value.trim().isEmpty()) {
			return "null";
		}
		// Parsing through Long lets only an optional sign and decimal digits through: " 007 "
		// becomes "7", while "abc" or a value beyond the long range throws NumberFormatException,
		// which processRequest turns into an error response.
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * Export counterpart of processRequest: values are converted the same way, except that
	 * criteria are split by braces, log4j is not configured, and only Exception is caught. It
	 * returns the export byte array on success or the error response from
	 * Utils.wrapErrorsAsResponse.
	 */
	public Object processExportRequest(Map parametersMap) {
		Map<String, String[]> parameters = new HashMap<String, String[]>();
		for (Object key : parametersMap.keySet()) {
			String[] value = null;
			Object val = parametersMap.get(key);
			if (val instanceof String) {
				String sval = (String) val;
				value = new String[]{sval};
				if (key.equals("criteria")) { // converting to Array.
					if (logger.isDebugEnabled()) {
						logger.debug("processExportRequest: 1 criteria sval =" + sval);
					}
					value = convertCriteriaStringToArray(sval);
				}
			} else if (val instanceof String[]) {
				value = (String[]) val;
				// A one-element criteria array with a non-empty item is split like a plain string;
				// longer arrays are kept as they are.
				if (key.equals("criteria") && value.length == 1 && !"".equals(value[0])) {
					if (logger.isDebugEnabled()) {
						logger.debug("processExportRequest: 2 criteria=" + value[0]);
					}
					String sval = value[0];
					value = convertCriteriaStringToArray(sval);
				}
			}
			parameters.put((String) key, value);
		}
		Object res;
		try {
			res = ccProcessExportRequestParameters(parameters);
		} catch (Exception e) {
			String message = e.getMessage();
			List<String> errorList = new ArrayList<String>();
			errorList.add(message);
			// The exception message goes into the error list, and a fixed generic text is used as
			// the friendly message.
			res = Utils.wrapErrorsAsResponse(errorList, "The server failed to process request.");
		}
		return res;
	}

	/**
	 * Converts criteria string like
	 * <code>{...}, {...}, ...</code>
	 * to an array of strings, each item wrapped in its own braces.
	 *
	 * @param criteriaString criteria string
	 * @return converted criteria array
	 */
	private String[] convertCriteriaStringToArray(String criteriaString) {
		String[] result;

		// Splits on the exact text "}, {", so items must be separated by a comma and a single
		// space: "{a:1}, {b:2}, {c:3}" gives "{a:1", "b:2" and "c:3}".
		result = criteriaString.split("\\}, \\{");
		// Restores the braces the split removed: the first item gets a closing brace, the last an
		// opening one and middle items both, giving "{a:1}", "{b:2}" and "{c:3}".
		for (int i = 0; i < result.length; i++) {
			if (result[i].startsWith("{")) {
				result[i] += "}";
			} else {
				if (result[i].endsWith("}")) {
					result[i] = "{" + result[i];
				} else {
					result[i] = "{" + result[i] + "}";
				}
			}
		}

		return result;
	}

	/**
	 * ccViewCdr supports only csv and returns its JSON as bytes; other objects produce pdf or csv
	 * through the report helpers. Any other combination returns null.
	 */
	public byte[] ccProcessExportRequestParameters(Map<String, String[]> parameters) {
		if (logger.isDebugEnabled()) {
			logger.debug("==export parameters==:" + Utils.toStringMap(parameters));
		}

		String object = Utils.getParameterAsString(parameters, "object");
		String exportType = Utils.getParameterAsString(parameters, "exportType");
		if ("ccViewCdr".equals(object)) {
			if (exportType.equals("csv")) {
				JdbcHelper jdbcHelper = JdbcHelperFactory.getCDRJdbcHelper(parameters);   // get JdbcHelper.
				ViewCdrManager viewCdrManager = ViewCdrManager.getInstance(jdbcHelper, null, gson);
				if (viewCdrManager == null && logger.isDebugEnabled()) {
					logger.debug("reportManager == null");
				}
				String json = viewCdrManager.processRequestParameters(parameters);
				// getBytes without a charset argument encodes with the platform default charset.
				return json.getBytes();
			}
		} else {
			if (exportType.equals("pdf")) {
				if (logger.isDebugEnabled()) {
					logger.debug("==export parameters2==:" + Utils.toStringMap(parameters));
				}
				// Both report export helpers receive the shared Gson along with the converted
				// parameters.
				return ReportPDFBoxHelper.createPdf(parameters, gson);
			} else if (exportType.equals("csv")) {
				return ReportCsvCreator.createCsv(parameters, gson);
			}
		}
		return null;
	}


}
