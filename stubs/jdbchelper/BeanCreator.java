/*
 * Stand-in for the jdbchelper library, which no package registry serves:
 * builds one bean from the current row of a result set.
 */
package jdbchelper;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface BeanCreator<T> {
	T createBean(ResultSet rs) throws SQLException;
}
