/*
 * Stand-in for the jdbchelper library, which no package registry serves:
 * an unchecked exception carrying the JDBC driver's message.
 */
package jdbchelper;

public class JdbcException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JdbcException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
