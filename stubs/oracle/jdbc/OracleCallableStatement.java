/* Stand-in for the Oracle JDBC driver's OracleCallableStatement type. */
package oracle.jdbc;

import java.sql.CallableStatement;

public interface OracleCallableStatement extends CallableStatement, OraclePreparedStatement {
}
