/* Stand-in for the Oracle JDBC driver's OracleTypes constants: the java.sql.Types codes. */
package oracle.jdbc;

import java.sql.Types;

public class OracleTypes {
  public static final int VARCHAR = Types.VARCHAR;
  public static final int CLOB = Types.CLOB;
  public static final int ARRAY = Types.ARRAY;
}
