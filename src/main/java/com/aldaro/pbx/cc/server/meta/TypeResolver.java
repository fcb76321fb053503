/*
 * TypeResolver is a one-method strategy for reading a named column from the current ResultSet row.
 * It has two implementations: one reads a Long and one returns the raw JDBC object.
 */
package com.aldaro.pbx.cc.server.meta;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface TypeResolver<T> {

    T resolve(ResultSet rs, String colName) throws SQLException;

    class LongResolver implements TypeResolver<Long>{
        @Override
        public Long resolve(ResultSet rs, String colName) throws SQLException {
            // getLong returns 0 for a SQL NULL, whereas DefaultResolver returns null.
            return rs.getLong(colName);
        }
    }
    class DefaultResolver implements TypeResolver<Object>{
        @Override
        public Object resolve(ResultSet rs, String colName) throws SQLException {
            return rs.getObject(colName);
        }
    }

}
