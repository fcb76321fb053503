/*
 * Builds reference-entity SQL for one table whose name is fixed at construction, so a single class
 * serves several reference tables through the EntityDaoAbstract base and Ref's creator. It also
 * turns a "Duplicate entry" database failure into a validation error on numcode.
 */
package com.aldaro.pbx.cc.server.manager.ref;

import com.aldaro.pbx.cc.server.manager.entity.EntityDaoAbstract;
import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityValidationException;

import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

import org.apache.log4j.Logger;

public class RefDao extends EntityDaoAbstract<Ref>
{
	public static Logger logger = Logger.getLogger( RefDao.class );
	
	/**
	 * Spliced into each SQL string, because a table name cannot be a bound parameter.
	 */
	private String tableName;
	
	public RefDao( JdbcHelper jdbcHelper, String tableName )
	{
		this.jdbcHelper = jdbcHelper;
		this.tableName = tableName;
	}

	@Override
	public UniCreator<Ref> getCreator()
	{
		return Ref.getCreator();
	}

	@Override
	public Ref createEntity( String pkValue )
	{
		Ref ref = new Ref();
		ref.setId( Long.valueOf( pkValue ) );
		return ref;
	}

	@Override
	public String getSqlListByUser( String tenantId )
	{
		// An empty tenant id lists every row, and any other value adds one tenant placeholder.
		// Rows are ordered by numcode.
		String sql = "SELECT id, name, description, numcode, tenantid FROM " + tableName
		        + (isValueEmpty(tenantId) ? "" : " WHERE " + Ref.sqlTenantId + " = ?")
		        + " ORDER BY numcode";
		return sql;
	}

	@Override
	public String getSqlDelete()
	{

		String sql = "DELETE  FROM " + tableName + " WHERE " + Ref.sqlPkName + " = ? ";
		return sql;
	}

	@Override
	public String getSqlUpdate()
	{
		String sql = "UPDATE " + tableName + " SET tenantid = ?, name = ?, description = ?, numcode = ? WHERE " + Ref.sqlPkName + " = ?";
		return sql;
	}

	@Override
	public String getSqlEntityById()
	{
		String sql = "SELECT id, name, description, numcode, tenantid FROM " + tableName + " WHERE " + Ref.sqlPkName
		        + " = ? ";
		return sql;
	}

	@Override
	public String getSqlInsert()
	{		
		// This column order must match the first four indices bound by Ref's mapStatement.
		String sql = "INSERT INTO " + tableName + "( tenantid, name, description, numcode) VALUES (?, ?, ?, ?)";
		return sql;
	}

	@Override
	public List<Ref> getListByFilter( List<Criteria> criteria )
	{
		return null;
	}

	@Override
	public Ref getEntity( Map<String, String[]> parameters )
	{
		return null;
	}

	@Override
	protected void processStackTrace( String stackTrace ) 
	{
		// A trace containing "Duplicate entry" becomes an EntityValidationException for "ccref_"
		// plus the table name, on field numcode. Any other trace returns without throwing.
		if( stackTrace.indexOf("Duplicate entry") != -1)
		{
			String validationMessage = "ccref_numcode_duplicate_validation";
			throw new EntityValidationException( "ccref_" + tableName, "numcode", validationMessage );
		}
	}
}
