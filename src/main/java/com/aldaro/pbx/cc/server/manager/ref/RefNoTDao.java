/*
 * Supplies SQL text for one reference table, named when the DAO is built, with the columns id,
 * name, description and numcode. The read, update, insert and delete strings are handed to the
 * base DAO, and RefNoT's creator maps rows and statement parameters. A database error whose stack
 * trace mentions a duplicate entry is turned into a validation error on numcode.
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

public class RefNoTDao extends EntityDaoAbstract<RefNoT> {

    public static Logger    logger = Logger.getLogger(RefNoTDao.class);
    private String          tableName;

    /**
     * The table name is pasted into every SQL string, so each instance serves exactly one table.
     */
    public RefNoTDao(JdbcHelper jdbcHelper, String tableName) {
	this.jdbcHelper = jdbcHelper;
	this.tableName = tableName;
    }

    @Override
    public UniCreator<RefNoT> getCreator() {
	return RefNoT.getCreator();
    }
    
    @Override
    public RefNoT createEntity(String pkValue) {
        RefNoT ref = new RefNoT();
        // A non-numeric key makes Long.valueOf throw NumberFormatException.
        ref.setId(Long.valueOf(pkValue));
        return ref;
    }

    @Override
    public String getSqlListByUser(String tenantId) {
	String sql = "SELECT id, name, description, numcode FROM " + tableName + " ORDER BY numcode";
	return sql;
    }

    @Override
    public String getSqlDelete() {
	String sql = "DELETE  FROM " + tableName + " WHERE id = ? ";
	return sql;
    }

    @Override
    public String getSqlUpdate() {
	// The placeholders are name, description, numcode, then id, and the statement parameters must
	// be bound in that order.
	String sql = "UPDATE " + tableName + " SET name = ?, description = ?, numcode = ? WHERE id = ?";
	return sql;
    }

    @Override
    public String getSqlEntityById() {
	String sql = "SELECT id, name, description, numcode FROM " + tableName + " WHERE id = ? ";
	return sql;
    }

    @Override
    public String getSqlInsert() {
	// The id is not listed, so this insert binds only the first three values.
	String sql = "INSERT INTO " + tableName + "(name, description, numcode) VALUES (?, ?, ?)";
	return sql;
    }

    @Override
    public List<RefNoT> getListByFilter(List<Criteria> criteria) {
	return null;
    }

    @Override
    public RefNoT getEntity(Map<String, String[]> parameters) {
	return null;
    }
    
    @Override
    protected void processStackTrace(String stackTrace) {
        // Only a stack trace containing "Duplicate entry" throws here; any other text returns
        // without an exception.
        if (stackTrace.indexOf("Duplicate entry") != -1) {
            final String validationMessage = "ccref_numcode_duplicate_validation";
            throw new EntityValidationException("ccref_" + tableName, "numcode", validationMessage);
        }
    }


}
