/*
 * Extends JdbcHelper with a database type, MySQL or embedded Derby, that decides which SQL fetches
 * the last generated key. It also holds the host, database name, user and password that were used
 * to build it. isConnectionPropertiesChanged compares those stored values with new ones so a
 * cached helper can be replaced when they differ.
 */
package com.aldaro.pbx.cc.server.jsonservice;

import javax.sql.DataSource;

import jdbchelper.JdbcHelper;

/**
 * This class extends JdbcHelper to simplify work with different databases.
 * It returns the db server specific request for the last INSERT`s id.
 * It keeps the db connection properties to detect when they change.
 * 
 *
 */
public class TLJdbcHelper extends JdbcHelper {
  public static enum SqlServerType {
    MYSQL, DERBY
  };
  
  /**
   * Set only by the constructor. The four connection fields below are filled through setters after
   * construction.
   */
  private SqlServerType sqlServerType;
  private String hostname;
  private String dbname;
  private String user;
  private String password;
  
  public TLJdbcHelper(SqlServerType sqlServerType, DataSource dataSource) {
    super(dataSource);
    this.sqlServerType = sqlServerType;
  }
  
  @Override
  public long getLastInsertId() {
    // The last generated key belongs to the current connection, so the query is only meaningful
    // while a connection is held.
    if (!isConnectionHeld())
      throw new RuntimeException("There isn't a current transaction");
    
    switch (sqlServerType) {
      case MYSQL:
        return queryForLong("SELECT last_insert_id();", new Object[0]);
        
      case DERBY:
        return queryForLong("VALUES IDENTITY_VAL_LOCAL()", new Object[0]);
        
      // Cannot be reached with the two current enum constants; a new type added without a case
      // would get 0.
      default:
        return 0L;
    }
  }
  
  
  /**
   * Derby helpers always report false. For MySQL each field is compared in turn with equals and
   * the first mismatch gives true: for example, the same host, database and user but a new
   * password returns true. The stored fields must be non-null, or equals throws
   * NullPointerException.
   */
  public boolean isConnectionPropertiesChanged(String hostname, String dbname, String user, String password) {
  	boolean result = false;
  	if (!SqlServerType.DERBY.equals(this.sqlServerType)) {// not check Derby connection properties
  		if (!this.hostname.equals(hostname)) {
  			result = true;
  		} else if (!this.dbname.equals(dbname)) {
  			result = true;
  		} else if (!this.user.equals(user)) {
  			result = true;
  		} else if (!this.password.equals(password)) {
  			result = true;
  		}
  	}
  	
  	return result;
  }

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getDbname() {
		return dbname;
	}

	public void setDbname(String dbname) {
		this.dbname = dbname;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public SqlServerType getSqlServerType() {
		return sqlServerType;
	}
	
  
}
