/*
 * Part of the stand-in for the Oracle database (see OracleDriver): a statement that keeps its
 * binds and runs when executed (so it may be prepared before its table exists). The semantic
 * network's statements go to SemanticNetwork; all other SQL goes to H2 after small rewrites, with
 * H2's errors turned into the Oracle error codes the client tests for.
 */
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PrimitiveIterator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StandInStatement implements InvocationHandler {
  private static final Pattern INNER = Pattern.compile("(?i)\\binner\\b(?!\\s+join\\b)");
  private static final Pattern UNIQUE = Pattern.compile("(?i)\\bselect(\\s+/\\*.*?\\*/)?\\s+unique\\b");
  private static final Pattern BIND = Pattern.compile("=\\s*:\\w+");
  private static final Pattern ORDER_BY_ALIAS = Pattern.compile("(?i)\\sorder\\s+by\\s+\\(\\s*case\\s+when\\s+\\w+(\\$RDFVTYP|\\s+is\\s+null)\\b");

  final StandInConnection conn;
  private final String sql;
  private Statement current;
  private ResultSet lastResult;
  private int updateCount = -1;
  private int fetchSize = 1000;
  private boolean closed;
  private int queryTimeout;
  volatile boolean busy; // running in H2 or fetching: a cancel reaches the session
  PrimitiveIterator.OfLong pace; // ms a pipelined function works before each row (Admin)
  TreeMap<Integer, Object[]> binds = new TreeMap<>();
  private final List<TreeMap<Integer, Object[]>> batch = new ArrayList<>();
  final Map<Integer, Object> outValues = new HashMap<>();

  private StandInStatement(StandInConnection conn, String sql) {
    this.conn = conn;
    this.sql = sql;
  }

  static OracleCallableStatement create(StandInConnection conn, String sql) {
    return (OracleCallableStatement) Proxy.newProxyInstance(StandInStatement.class.getClassLoader(),
        new Class<?>[] { OracleCallableStatement.class }, new StandInStatement(conn, sql));
  }

  /** The value bound at a position, with a CLOB read as its text. */
  String stringBind(int idx) throws SQLException {
    Object[] b = binds.get(idx);
    if (b == null || b[1] == null || b[0].equals("setNull"))
      return null;
    Object v = ((Object[]) b[1])[1];
    if (v == null)
      return null;
    if (v instanceof Clob)
      return ((Clob) v).getSubString(1, (int) ((Clob) v).length());
    return String.valueOf(v);
  }

  public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
    String name = m.getName();
    if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer
        && m.getDeclaringClass() != Statement.class) {
      if (name.equals("setDATE")) // a default method of the stand-in interface
        return InvocationHandler.invokeDefault(proxy, m, args);
      binds.put((Integer) args[0], new Object[] { name, args, m.getParameterTypes() });
      return null;
    }
    switch (name) {
      case "registerOutParameter":
        return null;
      case "sendBatch":
        return 0;
      case "setExecuteBatch": // the connection's commit sends the pending batch
        conn.batched.add((Statement) proxy);
        return null;
      case "setQueryTimeout":
        queryTimeout = (Integer) args[0];
        return null;
      case "setFetchSize":
        fetchSize = (Integer) args[0];
        return null;
      case "getFetchSize":
        return fetchSize;
      case "clearParameters":
        binds = new TreeMap<>();
        return null;
      case "addBatch":
        batch.add(binds);
        binds = new TreeMap<>(binds);
        return null;
      case "executeBatch": {
        int[] counts = new int[batch.size()];
        TreeMap<Integer, Object[]> keep = binds;
        try {
          for (int i = 0; i < counts.length; i++) {
            binds = batch.get(i);
            run(sql, proxy);
            counts[i] = Math.max(updateCount, 0);
          }
        } finally {
          batch.clear();
          binds = keep;
        }
        return counts;
      }
      case "execute":
        run(args == null ? sql : (String) args[0], proxy);
        return lastResult != null;
      case "executeQuery":
        run(args == null ? sql : (String) args[0], proxy);
        if (lastResult == null)
          throw new SQLException("ORA-01002: fetch out of sequence (no result set)", "24000", 1002);
        return lastResult;
      case "executeUpdate":
      case "executeLargeUpdate":
        run(args == null ? sql : (String) args[0], proxy);
        return Math.max(updateCount, 0);
      case "getResultSet":
        return lastResult;
      case "getUpdateCount":
        return lastResult != null ? -1 : updateCount;
      case "getConnection":
        return conn.proxy;
      case "cancel":
        if (closed)
          throw new SQLException("ORA-17009: Closed Statement", "99999", 17009);
        if (busy)
          Admin.cancel(conn.h2);
        return null;
      case "close":
        closed = true;
        conn.batched.remove(proxy);
        closeCurrent();
        return null;
      case "isClosed":
        return closed;
      case "unwrap":
        return proxy;
      case "isWrapperFor":
        return ((Class<?>) args[0]).isInstance(proxy);
      case "equals":
        return proxy == args[0];
      case "hashCode":
        return System.identityHashCode(proxy);
      case "toString":
        return "OracleStatement(" + sql + ")";
      case "enquoteIdentifier":
        return InvocationHandler.invokeDefault(proxy, m, args);
    }
    if (name.startsWith("get") && args != null && args.length == 1 && args[0] instanceof Integer) {
      Object v = outValues.get(args[0]);
      if (m.getReturnType() == int.class)
        return v == null ? 0 : ((Number) v).intValue();
      if (m.getReturnType() == long.class)
        return v == null ? 0L : ((Number) v).longValue();
      return v == null ? null : m.getReturnType() == String.class ? v.toString() : v;
    }
    throw new SQLException("ORA-17023: unsupported feature: " + name, "0A000", 17023);
  }

  private void closeCurrent() throws SQLException {
    if (current != null)
      current.close();
    current = null;
    lastResult = null;
  }

  /** Runs one statement text with the current binds. */
  private void run(String text, Object proxy) throws SQLException {
    closeCurrent();
    updateCount = -1;
    pace = null;
    busy = true;
    try {
      Object r = SemanticNetwork.route(this, text);
      if (r instanceof Integer) {
        updateCount = (Integer) r;
        return;
      }
      text = r instanceof String ? (String) r : text;
      runOnH2(rewrite(text), proxy);
    } catch (SQLException e) {
      throw (SQLException) oracleError(e);
    } finally {
      busy = false;
      if (queryTimeout > 0)
        try (Statement s = conn.h2.createStatement()) {
          s.setQueryTimeout(0); // H2's query timeout is the session's
        }
    }
  }

  /** The small rewrites H2 needs: the reserved alias inner, select unique and =:1 binds. */
  static String rewrite(String text) {
    text = INNER.matcher(text).replaceAll("inr");
    text = UNIQUE.matcher(text).replaceAll("select$1 distinct");
    return orderByAliases(BIND.matcher(text).replaceAll("= ?"));
  }

  /**
   * An ORDER BY whose expressions name the select list's columns (v$RDFVTYP, v): Oracle reads these
   * aliases there, H2 only from a table, so the select before the ORDER BY becomes a derived table.
   */
  static String orderByAliases(String text) {
    Matcher m = ORDER_BY_ALIAS.matcher(text);
    if (!m.find())
      return text;
    int start = 0, depth = 0;
    boolean quoted = false;
    for (int i = m.start() - 1; i >= 0; i--) { // back to the parenthesis that opens this select
      char ch = text.charAt(i);
      if (ch == '\'')
        quoted = !quoted;
      else if (!quoted && ch == ')')
        depth++;
      else if (!quoted && ch == '(' && depth-- == 0) {
        start = i + 1;
        break;
      }
    }
    return text.substring(0, start) + "SELECT * FROM (" + text.substring(start, m.start()) + ")"
        + text.substring(m.start(), m.end()) + orderByAliases(text.substring(m.end()));
  }

  private void runOnH2(String text, Object proxy) throws SQLException {
    if (binds.isEmpty() && text.indexOf('?') < 0) {
      current = conn.h2.createStatement();
      if (queryTimeout > 0)
        current.setQueryTimeout(queryTimeout);
      if (current.execute(text))
        lastResult = wrap(current.getResultSet(), proxy);
      else
        updateCount = current.getUpdateCount();
      return;
    }
    PreparedStatement ps = conn.h2.prepareStatement(text);
    current = ps;
    if (queryTimeout > 0)
      ps.setQueryTimeout(queryTimeout);
    for (Object[] b : binds.values()) {
      try {
        Object[] a = (Object[]) b[1];
        if (a[1] instanceof oracle.sql.CLOB)
          ps.setString((Integer) a[0], a[1].toString());
        else
          PreparedStatement.class.getMethod((String) b[0], (Class<?>[]) b[2]).invoke(ps, a);
      } catch (InvocationTargetException e) {
        throw (SQLException) e.getCause();
      } catch (ReflectiveOperationException e) {
        throw new SQLException(e);
      }
    }
    if (ps.execute())
      lastResult = wrap(ps.getResultSet(), proxy);
    else
      updateCount = ps.getUpdateCount();
  }

  /** An OracleResultSet over an H2 result whose statement is this one. */
  private ResultSet wrap(ResultSet rs, Object stmt) {
    return (ResultSet) Proxy.newProxyInstance(StandInStatement.class.getClassLoader(),
        new Class<?>[] { OracleResultSet.class }, (p, m, args) -> {
          if (m.getName().equals("getStatement"))
            return stmt;
          if (m.getName().equals("next") && pace != null)
            Admin.pace(this);
          if (m.isDefault())
            return InvocationHandler.invokeDefault(p, m, args);
          try {
            return m.invoke(rs, args);
          } catch (InvocationTargetException e) {
            throw oracleError(e.getCause());
          }
        });
  }

  /** H2's error codes as the Oracle codes the client tests for. */
  static Throwable oracleError(Throwable t) {
    if (!(t instanceof SQLException) || ((SQLException) t).getMessage().startsWith("ORA-"))
      return t;
    SQLException e = (SQLException) t;
    int code;
    switch (e.getErrorCode()) {
      case 42101: case 42111: case 90078: case 90045: case 90017:
        code = 955; break; // name is already used by an existing object
      case 42102: case 42104: case 90079:
        code = 942; break; // table or view does not exist
      case 42122:
        code = 904; break; // invalid identifier
      case 23505:
        code = 1; break; // unique constraint violated
      case 57014:
        code = 1013; break; // user requested cancel of current operation
      case 50200:
        code = 54; break; // resource busy and acquire with NOWAIT specified
      case 90007:
        code = 17008; break; // closed connection
      default:
        code = 900; // invalid SQL statement
    }
    return new SQLException(String.format("ORA-%05d: %s", code, e.getMessage()), e.getSQLState(), code, e);
  }

  static Matcher match(Pattern p, String text) {
    Matcher m = p.matcher(text);
    return m.find() ? m : null;
  }
}
