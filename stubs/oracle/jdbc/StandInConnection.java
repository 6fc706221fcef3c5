/*
 * Part of the stand-in for the Oracle database (see OracleDriver): an OracleConnection over an
 * H2 connection whose current schema is the user's. Statements are routed when they run. A commit
 * first sends the rows batched on the statements given an Oracle batch size (setExecuteBatch).
 */
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

class StandInConnection implements InvocationHandler {
  static final String VERSION = "Oracle Database 12c Enterprise Edition Release 12.2.0.1.0 - 64bit Production";

  final Connection h2;
  final String h2url;
  final String schema;
  OracleConnection proxy;
  final Set<Statement> batched = new HashSet<>();

  StandInConnection(Connection h2, String h2url, String schema) {
    this.h2 = h2;
    this.h2url = h2url;
    this.schema = schema;
  }

  /** Makes the user's schema the current one of an H2 connection. */
  void useSchema(Connection c) throws SQLException {
    try (Statement s = c.createStatement()) {
      s.execute("CREATE SCHEMA IF NOT EXISTS \"" + schema + "\"");
      s.execute("SET SCHEMA \"" + schema + "\"");
    }
  }

  /** A second session of the same user, for autonomous transactions. */
  Connection openSession() throws SQLException {
    Connection c = DriverManager.getConnection(h2url, "sa", "");
    useSchema(c);
    return c;
  }

  public Object invoke(Object p, Method m, Object[] args) throws Throwable {
    switch (m.getName()) {
      case "createStatement":
        return StandInStatement.create(this, null);
      case "prepareStatement":
      case "prepareCall":
        return StandInStatement.create(this, (String) args[0]);
      case "getMetaData":
        return metaData(h2.getMetaData());
      case "unwrap":
        return ((Class<?>) args[0]).isInstance(p) ? p : h2.unwrap((Class<?>) args[0]);
      case "isWrapperFor":
        return ((Class<?>) args[0]).isInstance(p) || h2.isWrapperFor((Class<?>) args[0]);
      case "equals":
        return p == args[0];
      case "hashCode":
        return System.identityHashCode(p);
      case "toString":
        return "OracleConnection(" + schema + ")";
      case "commit":
        for (Statement s : batched)
          s.executeBatch();
        // then H2 commits
      default:
        try {
          return m.invoke(h2, args);
        } catch (InvocationTargetException e) {
          throw StandInStatement.oracleError(e.getCause());
        }
    }
  }

  private DatabaseMetaData metaData(DatabaseMetaData md) {
    return (DatabaseMetaData) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { DatabaseMetaData.class }, (mp, m, args) -> {
          switch (m.getName()) {
            case "getUserName": return schema;
            case "getDatabaseProductName": return "Oracle";
            case "getDatabaseProductVersion": return VERSION;
            case "getConnection": return proxy;
            default:
              try {
                return m.invoke(md, args);
              } catch (InvocationTargetException e) {
                throw e.getCause();
              }
          }
        });
  }
}
