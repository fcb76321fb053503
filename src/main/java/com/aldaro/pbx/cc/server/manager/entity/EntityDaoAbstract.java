/*
 * Gives generic JDBC create, read, update and delete operations to entity DAOs. Subclasses supply
 * SQL strings and a UniCreator, and this class runs them through the shared jdbcHelper. Insert and
 * update each run in one transaction: they write the main row, then detail rows through hooks,
 * then re-read the entity with getEntity before committing. The detail hooks do nothing by
 * default, and two protected helpers write comma-separated detail ids into link tables. Failures
 * are rethrown as RuntimeException carrying the SQL text.
 */
package com.aldaro.pbx.cc.server.manager.entity;

import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Entity;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jdbchelper.JdbcException;
import jdbchelper.JdbcHelper;
import jdbchelper.MappingBatchFeeder;
import jdbchelper.StatementMapper;

import org.apache.log4j.Logger;

public abstract class EntityDaoAbstract<T extends Entity> implements EntityDao<T> {
	public static Logger logger = Logger.getLogger(EntityDaoAbstract.class);
	
	@SuppressWarnings("hiding")
	protected JdbcHelper jdbcHelper;
	
	abstract public  UniCreator<T> getCreator();
	
	public List<T> getListBy(Map<String, String[]> parameters) {
		return null;
	}
	
	/**
	 * Returns null for an empty key or when no lookup SQL is defined. A non-numeric key throws
	 * NumberFormatException before any connection is held.
	 */
	public T getEntity(String pkValue) {
		if(pkValue == null || pkValue.isEmpty()) {
			return null;
		}
		String sql = getSqlEntityById(); 
		if(sql == null || sql.isEmpty()) {
			return null;
		}
		Long pk = Long.valueOf(pkValue);
		T t = null;
		List<String> sqlList = getSqlList4Details();
		List<List<String>> details = null;
		try {
			// One held connection serves the main query and every detail query, and the finally
			// block releases it.
			jdbcHelper.holdConnection();
			t = jdbcHelper.queryForObject(sql, getCreator(), pk);
			if(sqlList != null && sqlList.size() > 0) {
				// Each detail query gets the same key and adds one string list to details, in the
				// order of sqlList. details stays null when there are no detail queries.
				for(String sqld : sqlList) {
					if(details == null) {
						details = new ArrayList<>();
					}
					List<String> detail = jdbcHelper.queryForStringList(sqld, pk);
					details.add(detail);
				}
			}
		} catch (JdbcException je){
			logger.debug(sql);
			logger.debug(Utils.getStackTrace(je));
			throw new RuntimeException("getEntity:" + sql + " e=" + je.getMessage());
		} finally {
			try {
				jdbcHelper.releaseConnection();
			} catch (RuntimeException e) {
				throw new RuntimeException("releaseConnection: " + sql + " e=" + e.getMessage());
			}
		}
		// Detail ids are attached only when the main row was found.
		if(t != null) setDetailIdsAsCSV(t, details);
		return t;
	}

	public List<String> getSqlList4Details() {
		return null;
	}

	public String getSqlEntityById() {
		return null;
	}

	public void setDetailIdsAsCSV(T t, List<List<String>> details) {
	}

	@Override
	public T deleteEntity(String pkValue) {
		T t = null;
		String sql = getSqlDelete();

        int rows = 0;
		try {
			rows = jdbcHelper.execute(sql, pkValue);
		} catch (JdbcException je){
			logger.debug(sql);
			logger.debug(Utils.getStackTrace(je));
			throw new RuntimeException("deleteEntity:" + sql + " e=" + je.getMessage());
		}
        
        // Zero affected rows returns null; otherwise a stub holding only the key comes from
        // createEntity.
        if (rows > 0) { 
        	t = createEntity(pkValue);		
        }
		return t;
	}
	
	public List<T> getListBy(String value) {
		List<T> list = null;		
		String sql = getSqlListByUser(value);
		if(logger.isDebugEnabled()){
			logger.debug("getListBy=" + sql);
		}
		try {
			// The value is bound only when it is non-empty, so the subclass SQL must contain a
			// marker under the same test.
			if(!isValueEmpty(value))
				list = jdbcHelper.queryForList(sql, getCreator(), value);
			else
				list = jdbcHelper.queryForList(sql, getCreator());
		} catch (JdbcException e) {
			if(logger.isDebugEnabled()) logger.debug("getListBy: sql=" + sql);
			if(logger.isDebugEnabled()) logger.debug(Utils.getStackTrace(e));
			throw new RuntimeException("getListBy:" + sql + " e=" + e.getMessage());
		} catch (Exception ee ) {
			if(logger.isDebugEnabled()) logger.debug("getListBy:" + sql + " ee=" + ee.getMessage());
			if(logger.isDebugEnabled()) logger.debug(Utils.getStackTrace(ee));
			throw new RuntimeException("getListBy:" + sql + " ee=" + ee.getMessage());
		}
		
		return list;
	}

	protected boolean isValueEmpty(String value) {
	    // Unlike the creators' case-insensitive check, only lower-case "null" counts as empty
	    // here, so "NULL" is treated as a value.
	    return value == null || value.isEmpty() || value.equals("null");
	}
	
	@SuppressWarnings("unchecked")
	public T insertEntity(T t) {
		T inserted = null;
		String sql = null;
		try {
			jdbcHelper.beginTransaction();
	        sql = getSqlInsert();
	        if(logger.isDebugEnabled()) logger.debug(sql);
	        jdbcHelper.execute(sql, t, getCreator());		
			// The generated id is read right after the insert, inside the same transaction, and
			// keys both the detail rows and the re-read.
			long lid = jdbcHelper.getLastInsertId();
			insertDetails(t, Long.toString(lid));
			inserted = getEntity(Long.toString(lid));
	        jdbcHelper.commitTransaction();
		} catch (RuntimeException e) {
			jdbcHelper.rollbackTransaction();
			if(logger.isDebugEnabled()) logger.debug("rollbackTransaction");
			if(logger.isDebugEnabled()) logger.debug(sql);
			String stackTrace = Utils.getStackTrace(e);
			processStackTrace(stackTrace);
			if(logger.isDebugEnabled()) logger.debug(stackTrace);
			throw new RuntimeException("insertEntity:" + sql + " e=" + e.getMessage());			
		}
        return inserted;
	}

	protected void processStackTrace(String stackTrace) {
	}

	@Override
	public T updateEntity(T t) {
		T updated = null;
		String sql = null;
		try {
			jdbcHelper.beginTransaction();
			String entityId = t.getEntityIdAsString();
	        sql = getSqlUpdate();
	        if(logger.isDebugEnabled()) logger.debug(sql);
	        jdbcHelper.execute(sql, t, getCreator());
	        // Detail rows are replaced wholesale: all rows for the entity are deleted, then
	        // re-inserted from the entity's current values.
	        deleteDetails(entityId);
	        insertDetails(t, entityId);
			updated = getEntity(entityId);
	        jdbcHelper.commitTransaction();
		} catch (RuntimeException e) {
			jdbcHelper.rollbackTransaction();
			if(logger.isDebugEnabled()) logger.debug("rollbackTransaction");
			if(logger.isDebugEnabled()) logger.debug(Utils.getStackTrace(e));
			throw new RuntimeException("updateEntity:" + sql + " e=" + e.getMessage());	
		}
		return updated;
	}
	public void deleteDetails(String pkValue) {
	}

	public void insertDetails(T t, String pkValue) {
	}

	protected void insertDetails(String detailTable, String masterIdName, String detailIdName, final int targetSQLType,
			String detailIdsAsCSV, String masterId) {
		if (detailIdsAsCSV != null && !detailIdsAsCSV.isEmpty()
				&& !"null".equalsIgnoreCase(detailIdsAsCSV)) {
			// Items are not trimmed, so "3, 5" yields "3" and " 5". With "3,5" and masterId "10",
			// the batch inserts (10,3) and (10,5). masterId is placed into the SQL text, while
			// each item is bound with targetSQLType.
			String[] arr = detailIdsAsCSV.split(",");
			List<String> list = Arrays.asList(arr);
			String sql = "INSERT INTO " + detailTable + " (" + masterIdName + ", " + detailIdName
					+ ") values (" + masterId + ", ?)";
			if(logger.isDebugEnabled())  logger.debug("masterId=" + masterId + " detailIdsAsCSV=" + detailIdsAsCSV + " sql=" + sql);
			try {
				jdbcHelper.executeBatch(sql, new MappingBatchFeeder<String>(list.iterator(),
					new StatementMapper<String>() {
						@Override		
						public void mapStatement(PreparedStatement stmt, String s)
								throws SQLException {
							stmt.setObject(1, s, targetSQLType);
						}					
					}
				));
			} catch (JdbcException e) {
				if(logger.isDebugEnabled()) logger.debug(Utils.getStackTrace(e));
				throw new RuntimeException("insertDetails:" + sql + " e=" + e.getMessage());	
			}
		}
	}
	protected void deleteDetails(String detailTable, String masterIdName, String masterId) {
		String sql = "DELETE  FROM " + detailTable + " WHERE " + masterIdName + " = ? ";
        // A non-numeric masterId throws NumberFormatException before the delete runs. Deleting
        // zero rows is not an error and is only logged.
        Long lid = Long.valueOf(masterId); 
        if(logger.isDebugEnabled()) logger.debug(sql + " masterId=" + lid);
		
        int rows = 0;
		try {
	        rows = jdbcHelper.execute(sql, lid);
		} catch (JdbcException e) {
			if(logger.isDebugEnabled()) logger.debug(Utils.getStackTrace(e));
			throw new RuntimeException("deleteDetails:" + sql + " e=" + e.getMessage());	
		}
        if(logger.isDebugEnabled()) logger.debug(" rows=" + rows);
	}
	
}
