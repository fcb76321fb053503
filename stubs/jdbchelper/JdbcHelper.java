/*
 * Stand-in for the jdbchelper library, which no package registry serves: runs SQL on connections
 * of a DataSource. A connection held (holdConnection, beginTransaction) belongs to the calling
 * thread and serves every call of that thread until the last hold on it is released.
 */
package jdbchelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class JdbcHelper {
	private final DataSource dataSource;
	private final ThreadLocal<Connection> heldConnection = new ThreadLocal<Connection>();
	private final ThreadLocal<Integer> holds = new ThreadLocal<Integer>();

	public JdbcHelper(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public boolean isConnectionHeld() {
		return heldConnection.get() != null;
	}

	public Connection getConnection() {
		Connection held = heldConnection.get();
		if (held != null) {
			return held;
		}
		try {
			return dataSource.getConnection();
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	public void freeConnection(Connection connection) {
		if (connection == null || connection == heldConnection.get()) {
			return;
		}
		try {
			connection.close();
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	public void holdConnection() {
		Connection connection = getConnection();
		heldConnection.set(connection);
		holds.set(holds.get() == null ? 1 : holds.get() + 1);
	}

	public void releaseConnection() {
		Connection connection = heldConnection.get();
		if (connection == null) {
			return;
		}
		int left = holds.get() - 1;
		holds.set(left);
		if (left == 0) {
			heldConnection.remove();
			holds.remove();
			freeConnection(connection);
		}
	}

	public void beginTransaction() {
		holdConnection();
		try {
			heldConnection.get().setAutoCommit(false);
		} catch (SQLException e) {
			releaseConnection();
			throw new JdbcException(e);
		}
	}

	public void commitTransaction() {
		endTransaction(true);
	}

	public void rollbackTransaction() {
		endTransaction(false);
	}

	private void endTransaction(boolean commit) {
		Connection connection = heldConnection.get();
		if (connection == null) {
			return;
		}
		try {
			if (commit) {
				connection.commit();
			} else {
				connection.rollback();
			}
			connection.setAutoCommit(true);
		} catch (SQLException e) {
			throw new JdbcException(e);
		} finally {
			releaseConnection();
		}
	}

	/**
	 * This stub runs no query and always answers 0, whereas the jdbchelper library answers the id
	 * generated by the last insert.
	 */
	public long getLastInsertId() {
		return 0L;
	}

	private static void setParameters(PreparedStatement stmt, Object[] params) throws SQLException {
		for (int i = 0; params != null && i < params.length; i++) {
			stmt.setObject(i + 1, params[i]);
		}
	}

	public <T> List<T> queryForList(String sql, BeanCreator<T> creator, Object... params) {
		Connection connection = getConnection();
		try (PreparedStatement stmt = connection.prepareStatement(sql)) {
			setParameters(stmt, params);
			List<T> list = new ArrayList<T>();
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					list.add(creator.createBean(rs));
				}
			}
			return list;
		} catch (SQLException e) {
			throw new JdbcException(e);
		} finally {
			freeConnection(connection);
		}
	}

	public <T> T queryForObject(String sql, BeanCreator<T> creator, Object... params) {
		List<T> list = queryForList(sql, creator, params);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<String> queryForStringList(String sql, Object... params) {
		return queryForList(sql, new BeanCreator<String>() {
			@Override
			public String createBean(ResultSet rs) throws SQLException {
				return rs.getString(1);
			}
		}, params);
	}

	public long queryForLong(String sql, Object... params) {
		List<Long> list = queryForList(sql, new BeanCreator<Long>() {
			@Override
			public Long createBean(ResultSet rs) throws SQLException {
				return rs.getLong(1);
			}
		}, params);
		return list.isEmpty() ? 0L : list.get(0);
	}

	public int queryForInt(String sql, Object... params) {
		return (int) queryForLong(sql, params);
	}

	public QueryResult query(String sql, Object... params) {
		Connection connection = getConnection();
		try {
			PreparedStatement stmt = connection.prepareStatement(sql);
			setParameters(stmt, params);
			return new QueryResult(this, connection, stmt, stmt.executeQuery());
		} catch (SQLException e) {
			freeConnection(connection);
			throw new JdbcException(e);
		}
	}

	public int execute(String sql, Object... params) {
		Connection connection = getConnection();
		try (PreparedStatement stmt = connection.prepareStatement(sql)) {
			setParameters(stmt, params);
			return stmt.executeUpdate();
		} catch (SQLException e) {
			throw new JdbcException(e);
		} finally {
			freeConnection(connection);
		}
	}

	public <T> int execute(String sql, T bean, StatementMapper<T> mapper) {
		Connection connection = getConnection();
		try (PreparedStatement stmt = connection.prepareStatement(sql)) {
			mapper.mapStatement(stmt, bean);
			return stmt.executeUpdate();
		} catch (SQLException e) {
			throw new JdbcException(e);
		} finally {
			freeConnection(connection);
		}
	}

	public <T> int[] executeBatch(String sql, MappingBatchFeeder<T> feeder) {
		Connection connection = getConnection();
		try (PreparedStatement stmt = connection.prepareStatement(sql)) {
			while (feeder.feedStatement(stmt)) {
				stmt.addBatch();
			}
			return stmt.executeBatch();
		} catch (SQLException e) {
			throw new JdbcException(e);
		} finally {
			freeConnection(connection);
		}
	}
}
