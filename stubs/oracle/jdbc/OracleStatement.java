/* Stand-in for the Oracle JDBC driver's OracleStatement type. */
package oracle.jdbc;

import java.sql.Statement;

public interface OracleStatement extends Statement {
}
