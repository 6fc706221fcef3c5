/* Stand-in for the Oracle JDBC driver's oracle.sql.ARRAY: a java.sql.Array of the given elements. */
package oracle.sql;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Map;

public class ARRAY implements Array {
  private final ArrayDescriptor descriptor;
  private final Object[] elements;

  public ARRAY(ArrayDescriptor descriptor, Connection conn, Object elements) throws SQLException {
    this.descriptor = descriptor;
    this.elements = elements == null ? null : (Object[]) elements;
  }

  public String getBaseTypeName() { return descriptor.getSQLTypeName(); }
  /**
   * Always VARCHAR here; the driver reports the element type of the descriptor's collection.
   */
  public int getBaseType() { return Types.VARCHAR; }
  public Object getArray() { return elements; }
  public Object getArray(Map<String, Class<?>> map) { return elements; }
  public Object getArray(long index, int count) {
    return Arrays.copyOfRange(elements, (int) index - 1, (int) index - 1 + count);
  }
  public Object getArray(long index, int count, Map<String, Class<?>> map) { return getArray(index, count); }
  /**
   * Every getResultSet form throws here; the driver returns the elements as rows.
   */
  public ResultSet getResultSet() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public ResultSet getResultSet(long index, int count) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void free() { }
}
