package com.aldaro.pbx.cc.server.jsonservice;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.aldaro.pbx.common.notification.DisplayType;
import com.aldaro.pbx.server.exception.ApplicationException;
import com.aldaro.pbx.server.manager.Utils;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import jdbchelper.JdbcException;
import jdbchelper.JdbcHelper;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * This class creates and caches JdbcHelper instances for the database connections.
 *
 */
public class JdbcHelperFactory {
  public static enum HelperType {
    QL, CDR, MANAGEMENT, BACKEND, CHANGE_LOG
  };
  
  /** Log4j instance.*/
  public static Logger logger = Logger.getLogger(JdbcHelperFactory.class);
  /** Cache for JDBC helpers.*/
  private static HashMap<HelperType, JdbcHelper> helperMap;
  
  /**
   * Create database connection for backend database.
   * 
   * @param parameters - the connection parameter.
   * @return TLJdbcHelper object.
   */
  public static TLJdbcHelper getBackendJdbcHelper(Map<String, String[]> parameters) {
    String backend_config_database = Utils.getParameterAsString(parameters, "backend_config_database");
    String hostname = Utils.getParameterAsString(parameters, "backend_hostname");
    String dbname = Utils.getParameterAsString(parameters, "backend_dbname");
    String user = Utils.getParameterAsString(parameters, "backend_user");
    String password = Utils.getParameterAsString(parameters, "backend_password");
    
    throwExceptionIfConnectionNotValid(backend_config_database, hostname, dbname, user, password);
    return getJdbcHelper(HelperType.BACKEND, hostname, dbname, user, password);
  }
  
  /**
   * Create connection to queue log database.
   * 
   * @param parameters - the connection parameters.
   * @return TLJdbcHelper object.
   */
  public static TLJdbcHelper getQueueLogJdbcHelper(Map<String, String[]> parameters) {
    String queuelog_rep_config_database = Utils.getParameterAsString(parameters, "queuelog_rep_config_database");
    
    String hostname = Utils.getParameterAsString(parameters, "queuelog_rep_hostname");
    String dbname = Utils.getParameterAsString(parameters, "queuelog_rep_dbname");
    String user = Utils.getParameterAsString(parameters, "queuelog_rep_user");
    String password = Utils.getParameterAsString(parameters, "queuelog_rep_password");
    
    throwExceptionIfConnectionNotValid(queuelog_rep_config_database, hostname, dbname, user, password);
    return getJdbcHelper(HelperType.QL, hostname, dbname, user, password);
  }
  
  /**
   * Returns JdbcHelper for MySql CDR database.
   * 
   * @param parameters
   *            - connection parameters.
   * @return TLJdbcHelper instance with connection.
   */
  public static TLJdbcHelper getCDRJdbcHelper(Map<String, String[]> parameters) {
    String cdr_rep_config_database = Utils.getParameterAsString(parameters, "cdr_rep_config_database");
    String hostname = Utils.getParameterAsString(parameters, "cdr_rep_hostname");
    String dbname = Utils.getParameterAsString(parameters, "cdr_rep_dbname");
    String user = Utils.getParameterAsString(parameters, "cdr_rep_user");
    String password = Utils.getParameterAsString(parameters, "cdr_rep_password");
    
    throwExceptionIfConnectionNotValid(cdr_rep_config_database, hostname, dbname, user, password);
    
    return getJdbcHelper(HelperType.CDR, hostname, dbname, user, password);
  }
  
  /**
   * Returns the cached JdbcHelper for the management database.
   * 
   * @param parameters
   *            - connection parameters.
   * @return TLJdbcHelper .
   */
  public static TLJdbcHelper getManagementJdbcHelper(Map<String, String[]> parameters) {
    String dbPath = Utils.getParameterAsString(parameters, "asterisk_root");
    return getJdbcHelper(HelperType.MANAGEMENT, null, dbPath, null, null);
  }
  
  /**
   * Checks if connection parameters are correct.
   * 
   * @param config_database
   *            - flag of database configuration .
   * @param hostname
   *            - name of database host.
   * @param dbname
   *            - name of database.
   * @param user
   *            - user name for database.
   * @param password
   *            - password for the user.
   */
  public static void throwExceptionIfConnectionNotValid(String config_database, String hostname, String dbname, String user, String password) {
    // A missing flag or "0" means the database is not configured. This is checked first, so it
    // takes precedence over missing fields.
    if ((config_database == null) || ("0".equals(config_database))) {
      throw new ApplicationException("cdr_rep_config_database_not_database_error", DisplayType.NOTIFICATION);
    }
    // All four fields must be non-null and non-empty. The message masks the password but shows the
    // other three values.
    boolean result = false;
    if ((hostname == null) || (hostname.isEmpty())) {
      result = true;
    }
    if ((dbname == null) || (dbname.isEmpty())) {
      result = true;
    }
    if ((user == null) || (user.isEmpty())) {
      result = true;
    }
    if ((password == null) || (password.isEmpty())) {
      result = true;
    }
    if (result) {
      throw new ApplicationException("Database connection parameters are not valid: host=[" + hostname + "] dbname=[" + dbname + "] user=[" + user
          + "] password=[xxxxxx]", DisplayType.WINDOW);
    }
    
  }

  /**
   * Returns jdbcHelper based on connection data.
   * 
   * @param helperKey - the key of jdbc helper.
   * @param hostname - the name of db host.
   * @param dbname - the name of database.
   * @param user - the database user name.
   * @param password - the password for user.
   * @return TLJdbcHelper instance.
   */
	public static synchronized TLJdbcHelper getJdbcHelper(HelperType helperKey,
			String hostname, String dbname, String user, String password) {
		// Lazy creation is guarded by the method's lock; at most one helper is cached per
		// HelperType.
		if (helperMap == null) {
			helperMap = new HashMap<JdbcHelperFactory.HelperType, JdbcHelper>();
		}
		TLJdbcHelper jdbcHelper = (TLJdbcHelper) helperMap.get(helperKey);
		// A cached helper is replaced only when the caller's host, database, user or password
		// differ from the ones it was built with. Derby helpers never report a change, so the
		// MANAGEMENT helper is built once and kept even if asterisk_root changes.
		if ((jdbcHelper == null)
				|| ((jdbcHelper != null) && (jdbcHelper
						.isConnectionPropertiesChanged(hostname, dbname, user,
								password)))) {
			if (helperKey.equals(HelperType.MANAGEMENT)) {// embedded Derby database under asterisk_root
				jdbcHelper = getNewDerbyJdbcHelper(dbname);
			} else {
				// The MySQL path relies on the callers' earlier validation:
				// isConnectionPropertiesChanged dereferences the stored fields, so they must be
				// non-null.
				jdbcHelper = getNewMysqlJdbcHelper(hostname, dbname, user,
						password);
			}
			helperMap.put(helperKey, jdbcHelper);
		}
		return jdbcHelper;
	}
  
  /**
   * Creates new MySql connection based on database parameters.
   * 
   * @param hostname
   *            - the name of db host.
   * @param dbname
   *            - the name of database.
   * @param user
   *            - the database user name.
   * @param password
   *            - the password for the user.
   * @return TLJdbcHelper instance.
   */
	public static TLJdbcHelper getNewMysqlJdbcHelper(String hostname,
			String dbname, String user, String password) {
		int ipoolMaxSize = 20;
		ComboPooledDataSource pooledDs = new ComboPooledDataSource();
		try {
			pooledDs.setDriverClass("com.mysql.jdbc.Driver");
		} catch (PropertyVetoException e) {
			if (logger.isDebugEnabled()) {
				logger.debug(
						"getNewMysqlJdbcHelper: setDriverClass(com.mysql.jdbc.Driver) e="
								+ e.getMessage());
			}
		}
		// The port is fixed at 3306, so a hostname cannot carry its own port here.
		pooledDs.setJdbcUrl("jdbc:mysql://" + hostname + ":3306/" + dbname
				+ "?autoReconnectForPools=true");
		pooledDs.setUser(user);
		pooledDs.setPassword(password);
		// Connections are tested with "SELECT 1" on checkout and on checkin, so broken pooled
		// connections are discarded instead of handed out.
		pooledDs.setTestConnectionOnCheckin(true);
		pooledDs.setTestConnectionOnCheckout(true);
		pooledDs.setPreferredTestQuery("SELECT 1");
		TLJdbcHelper jdbcHelper = new TLJdbcHelper(
				TLJdbcHelper.SqlServerType.MYSQL, pooledDs);
		// The stored properties are what getJdbcHelper compares later to decide whether to replace
		// this helper.
		jdbcHelper.setHostname(hostname);
		jdbcHelper.setUser(user);
		jdbcHelper.setPassword(password);
		jdbcHelper.setDbname(dbname);

    if (logger.isDebugEnabled()) logger.debug("host = " + hostname);
    if (logger.isDebugEnabled()) logger.debug("user = " + user);
    if (logger.isDebugEnabled()) logger.debug("password = xxxxxx");
    if (logger.isDebugEnabled()) logger.debug("dbName = " + dbname);
    if (logger.isDebugEnabled()) logger.debug("poolMaxSize = " + ipoolMaxSize);
    
    return jdbcHelper;
  }

  /**
   * Creates new embedded Derby connection, making the database and its tables
   * (sql/management.sql) on first use.
   * 
   * @param dbPath
   *            - the directory the database lives under (asterisk_root).
   * @return TLJdbcHelper instance.
   */
	public static TLJdbcHelper getNewDerbyJdbcHelper(String dbPath) {
		ComboPooledDataSource pooledDs = new ComboPooledDataSource();
		// ";create=true" creates the database on first connect. With a null dbPath, File treats
		// the child alone as the path, giving "management" relative to the working directory.
		pooledDs.setJdbcUrl("jdbc:derby:" + new File(dbPath, "management").getPath() + ";create=true");
		TLJdbcHelper jdbcHelper = new TLJdbcHelper(TLJdbcHelper.SqlServerType.DERBY, pooledDs);
		// The REPORTS table serves as the marker that the schema exists. Derby stores unquoted
		// names in upper case, hence the upper-case literal.
		if (jdbcHelper.queryForInt("SELECT COUNT(*) FROM SYS.SYSTABLES WHERE TABLENAME = 'REPORTS'") == 0) {
			try (InputStream in = JdbcHelperFactory.class.getResourceAsStream("/sql/management.sql")) {
				// Statements are split where ";" is followed by optional whitespace ending in a
				// newline. A semicolon elsewhere on a line does not split, and the script's last
				// statement needs a line break after its ";" too.
				for (String sql : IOUtils.toString(in, StandardCharsets.UTF_8).split(";\\s*\n")) {
					jdbcHelper.execute(sql);
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		if (logger.isDebugEnabled()) logger.debug("dbPath = " + dbPath);
		return jdbcHelper;
	}

  private static void dropTable(TLJdbcHelper jdbcHelper, String table) {
		String sql = "DROP TABLE " + table;
		try {
			jdbcHelper.execute(sql, new Object[0]);
		} catch (JdbcException sqle) {
			if ((logger.isDebugEnabled()) && (logger.isDebugEnabled())) {
				logger.debug((new StringBuilder("DROP TABLE")).append(table)
						.append(": ").append(Utils.getStackTrace(sqle))
						.toString());
			}
		}
	}
  
}
