/*
 * Stand-in for the jdbchelper library, which no package registry serves:
 * an open result set that gives its connection back to the helper on close.
 */
package jdbchelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class QueryResult {
	private final JdbcHelper helper;
	private final Connection connection;
	private final Statement statement;
	private final ResultSet resultSet;

	QueryResult(JdbcHelper helper, Connection connection, Statement statement, ResultSet resultSet) {
		this.helper = helper;
		this.connection = connection;
		this.statement = statement;
		this.resultSet = resultSet;
	}

	public boolean next() {
		try {
			return resultSet.next();
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	public String getString(String column) {
		try {
			return resultSet.getString(column);
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	public long getLong(String column) {
		try {
			return resultSet.getLong(column);
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	public void setFetchSize(int rows) {
		try {
			resultSet.setFetchSize(rows);
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	public void close() {
		try {
			statement.close();
		} catch (SQLException e) {
			throw new JdbcException(e);
		} finally {
			helper.freeConnection(connection);
		}
	}
}
