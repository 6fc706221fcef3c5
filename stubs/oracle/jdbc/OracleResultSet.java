/* Stand-in for the Oracle JDBC driver's OracleResultSet type. */
package oracle.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import oracle.sql.DATE;

public interface OracleResultSet extends ResultSet {

  /**
   * Built from getTimestamp in this stub; the Oracle interface only declares getDATE.
   */
  default DATE getDATE(int columnIndex) throws SQLException {
    Timestamp t = getTimestamp(columnIndex);
    return t == null ? null : new DATE(new Time(t.getTime()));
  }
}
