/*
 * Stand-in for the jdbchelper library, which no package registry serves:
 * sets the parameters of a prepared statement from one bean.
 */
package jdbchelper;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface StatementMapper<T> {
	void mapStatement(PreparedStatement stmt, T bean) throws SQLException;
}
