/* Stand-in for the Oracle JDBC driver's oracle.sql.ArrayDescriptor: names the SQL collection type of an ARRAY. */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class ArrayDescriptor {
  private final String typeName;

  private ArrayDescriptor(String typeName) {
    this.typeName = typeName;
  }

  public static ArrayDescriptor createDescriptor(String typeName, Connection conn) throws SQLException {
    return new ArrayDescriptor(typeName);
  }

  public String getSQLTypeName() {
    return typeName;
  }
}
