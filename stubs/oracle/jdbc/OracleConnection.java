/* Stand-in for the Oracle JDBC driver's OracleConnection type (the driver itself is not used here). */
package oracle.jdbc;

import java.sql.Connection;

public interface OracleConnection extends Connection {
}
