/* Stand-in for the Oracle JDBC driver's OraclePreparedStatement type: Oracle-style update batching and DATE binds. */
package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.sql.DATE;

public interface OraclePreparedStatement extends PreparedStatement, OracleStatement {

  /** Rows to collect before they are sent; sendBatch sends what is pending. */
  void setExecuteBatch(int batchValue) throws SQLException;

  int sendBatch() throws SQLException;

  default void setDATE(int parameterIndex, DATE value) throws SQLException {
    setTimestamp(parameterIndex, value == null ? null : new java.sql.Timestamp(value.timeValue().getTime()));
  }
}
