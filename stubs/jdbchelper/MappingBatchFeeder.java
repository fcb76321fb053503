/*
 * Stand-in for the jdbchelper library, which no package registry serves:
 * feeds a batch statement one bean at a time through a StatementMapper.
 */
package jdbchelper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;

public class MappingBatchFeeder<T> {
	private final Iterator<T> iterator;
	private final StatementMapper<T> mapper;

	public MappingBatchFeeder(Iterator<T> iterator, StatementMapper<T> mapper) {
		this.iterator = iterator;
		this.mapper = mapper;
	}

	/** Maps the next bean onto the statement; answers false when none is left. */
	public boolean feedStatement(PreparedStatement stmt) throws SQLException {
		if (!iterator.hasNext()) {
			return false;
		}
		mapper.mapStatement(stmt, iterator.next());
		return true;
	}
}
