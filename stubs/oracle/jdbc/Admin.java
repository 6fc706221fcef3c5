/*
 * Part of the stand-in for the Oracle database (see OracleDriver): model administration (the
 * sem_apis calls that merge, rename, swap and drop models and remove duplicate rows), the data dictionary views the client lists models, networks and
 * indexes from, the Oracle forms of the query-management table's SQL (ROWID, SYSDATE arithmetic,
 * storage clauses, TO_NUMBER), RENAME of a table, SYS_CONTEXT('USERENV', ...), cancels, and pipelined
 * table functions: a row of one comes out once the
 * function's loop has worked on it (its DBMS_LOCK.SLEEP), and a cancel ends that wait with ORA-01013.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.engine.SessionLocal;
import org.h2.jdbc.JdbcConnection;
import org.h2.message.DbException;

public class Admin {
  private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
  private static final Pattern CALL = Pattern.compile("^\\s*begin\\s+sem_apis\\.(merge_models|rename_model|swap_names"
      + "|remove_duplicates|drop_rdf_model)\\s*\\(", FLAGS);
  private static final Pattern DICTIONARY = Pattern.compile("\\b(?:sys\\.)?(all_tab_privs|all_objects|all_views|all_tables"
      + "|user_ind_columns)\\b(?:\\s+(?!where\\b|order\\b|group\\b|union\\b)(\\w+))?", Pattern.CASE_INSENSITIVE);
  private static final Pattern CREATE = Pattern.compile("^\\s*create\\s+(table|index)\\b", FLAGS);
  private static final Pattern ROWID = Pattern.compile("\\browid\\b", Pattern.CASE_INSENSITIVE);
  private static final Pattern TO_NUMBER = Pattern.compile("\\bto_number\\s*\\(", Pattern.CASE_INSENSITIVE);
  private static final Pattern SYSDATE = Pattern.compile("\\bsysdate\\s*([-+])\\s*(\\d+)\\s*/", Pattern.CASE_INSENSITIVE);
  private static final Pattern TYPE = Pattern.compile("^\\s*create\\s+(or\\s+replace\\s+)?type\\s+\\w+\\s+as\\s+table\\s+of\\s", FLAGS);
  private static final Pattern PIPELINED = Pattern.compile("^\\s*create\\s+(?:or\\s+replace\\s+)?function\\s+(\\w+)\\s*"
      + "\\(\\s*(\\w+)\\s+(?:in\\s+)?number\\s*\\)\\s*return\\s+\\w+\\s+pipelined\\s+is\\s+begin\\s+for\\s+(\\w+)\\s+in\\s+"
      + "(.+?)\\s*\\.\\.\\s*(.+?)\\s+loop\\s+(.*?)pipe\\s+row\\s*\\((.*?)\\)\\s*;\\s*end\\s+loop\\s*;\\s*return\\s*;\\s*end\\b.*", FLAGS);
  private static final Pattern SLEEP = Pattern.compile(
      "^\\s*(?:if\\s+(.+?)\\s+then\\s+)?dbms_lock\\.sleep\\s*\\((.+)\\)\\s*;\\s*(end\\s+if\\s*;)?\\s*$", FLAGS);
  private static final Pattern TABLE = Pattern.compile("\\btable\\s*\\(\\s*(\\w+)\\s*\\(([^()]*)\\)\\s*\\)", FLAGS);
  private static final Pattern RENAME = Pattern.compile("^\\s*rename\\s+(\\w+)\\s+to\\s+(\\w+)\\s*$", FLAGS);
  private static final Pattern CLIENT_ID = Pattern.compile(
      "^\\s*begin\\s+dbms_session\\.set_identifier\\s*\\(\\s*\\?\\s*\\)\\s*;\\s*end\\s*;\\s*$", FLAGS);
  private static final Pattern SYS_CONTEXT = Pattern.compile("\\bsys_context\\s*\\(\\s*'userenv'\\s*,\\s*"
      + "'(client_identifier|sid|service_name|module|proxy_user)'\\s*\\)", Pattern.CASE_INSENSITIVE);
  private static final Map<String, String> USERENV = Map.of("CLIENT_IDENTIFIER", "@CLIENT_IDENTIFIER", "SID", "SESSION_ID()",
      "SERVICE_NAME", "DATABASE()", "MODULE", "NULL", "PROXY_USER", "NULL"); // no module or proxy user is set

  static void install(Statement s) throws SQLException {
    s.execute("CREATE TABLE IF NOT EXISTS MDSYS.PIPELINED$ (OWNER VARCHAR2(128), NAME VARCHAR2(128),"
        + " PARAM VARCHAR2(128), ROWS_SQL VARCHAR2(4000), PRIMARY KEY (OWNER, NAME))");
    s.execute("CREATE ALIAS IF NOT EXISTS MDSYS.TO_NUMBER FOR '" + Admin.class.getName() + ".toNumber'");
  }

  /** The statements of this part: an Integer (done), a String (the text H2 runs instead), or null. */
  static Object route(StandInStatement st, String text) throws SQLException {
    Matcher m;
    if ((m = StandInStatement.match(CALL, text)) != null)
      return call(st, m.group(1).toLowerCase(Locale.ROOT));
    if (TYPE.matcher(text).find()) // a collection of numbers: H2's rows need no such type
      return 0;
    if ((m = StandInStatement.match(PIPELINED, text)) != null)
      return pipelined(st, m);
    if ((m = StandInStatement.match(RENAME, text)) != null) { // a model keeps its renamed application table
      SemanticNetwork.update(st.conn.h2, "UPDATE MDSYS.RDF_MODEL$ SET TABLE_NAME = ? WHERE OWNER = ? AND TABLE_NAME = ?",
          m.group(2).toUpperCase(Locale.ROOT), st.conn.schema, m.group(1).toUpperCase(Locale.ROOT));
      return "ALTER TABLE " + m.group(1) + " RENAME TO " + m.group(2);
    }
    if (CLIENT_ID.matcher(text).find()) // the session's client identifier, for SYS_CONTEXT
      return "SET @CLIENT_IDENTIFIER = ?";
    String sql = text, rows;
    if ((m = StandInStatement.match(TABLE, sql)) != null && (rows = pipelinedRows(st, m)) != null)
      sql = m.replaceFirst(Matcher.quoteReplacement(rows));
    StringBuilder sb = new StringBuilder();
    for (m = DICTIONARY.matcher(sql); m.find(); )
      m.appendReplacement(sb, Matcher.quoteReplacement(dictionary(m.group(1).toLowerCase(Locale.ROOT)) + " "
          + (m.group(2) != null ? m.group(2) : m.group(1))));
    sql = m.appendTail(sb).toString();
    if (CREATE.matcher(sql).find())
      sql = SemanticNetwork.CLAUSES.matcher(sql).replaceAll("");
    sql = SYSDATE.matcher(ROWID.matcher(sql).replaceAll("_ROWID_")).replaceAll("SYSDATE $1 $2.0/");
    sql = TO_NUMBER.matcher(sql).replaceAll("MDSYS.TO_NUMBER(");
    sql = SYS_CONTEXT.matcher(sql).replaceAll(r -> USERENV.get(r.group(1).toUpperCase(Locale.ROOT)));
    return sql.equals(text) ? null : sql;
  }

  private static String dictionary(String view) {
    switch (view) {
      case "all_tab_privs": // no grants are kept: every user reads every table
        return "(SELECT TABLE_SCHEMA, TABLE_NAME, 'SELECT' PRIVILEGE FROM INFORMATION_SCHEMA.TABLES)";
      case "all_objects":
        return "(SELECT TABLE_SCHEMA OWNER, TABLE_NAME OBJECT_NAME,"
            + " CASE TABLE_TYPE WHEN 'VIEW' THEN 'VIEW' ELSE 'TABLE' END OBJECT_TYPE FROM INFORMATION_SCHEMA.TABLES)";
      case "all_views":
        return "(SELECT TABLE_SCHEMA OWNER, TABLE_NAME VIEW_NAME FROM INFORMATION_SCHEMA.VIEWS)";
      case "all_tables":
        return SemanticNetwork.ALL_TABLES;
      default:
        return "(SELECT INDEX_NAME, TABLE_NAME, COLUMN_NAME FROM INFORMATION_SCHEMA.INDEX_COLUMNS"
            + " WHERE TABLE_SCHEMA = CURRENT_SCHEMA)";
    }
  }

  /** Oracle's TO_NUMBER of a text or a number (H2 passes either as text). */
  public static java.math.BigDecimal toNumber(String s) {
    return s == null ? null : new java.math.BigDecimal(s.trim());
  }

  // ---- sem_apis model administration ----

  private static Object call(StandInStatement st, String proc) throws SQLException {
    Connection c = st.conn.h2;
    String a = st.stringBind(1), b = st.stringBind(2);
    switch (proc) {
      case "drop_rdf_model":
        return SemanticNetwork.dropModel(c, a);
      case "merge_models":
        merge(c, a, b, "1".equals(st.stringBind(4)));
        return 0;
      case "rename_model":
        if (SemanticNetwork.modelId(c, b) != null)
          throw new SQLException("ORA-00955: name is already used by an existing object: " + b, "42000", 955);
        SemanticNetwork.update(c, "UPDATE MDSYS.RDF_MODEL$ SET MODEL_NAME = ? WHERE MODEL_ID = ?", b.toUpperCase(Locale.ROOT), existing(c, a));
        SemanticNetwork.update(c, "DROP VIEW MDSYS.\"RDFM_" + a.toUpperCase(Locale.ROOT) + "\"");
        SemanticNetwork.createView(c, b.toUpperCase(Locale.ROOT), existing(c, b));
        return 0;
      case "swap_names": {
        long ida = existing(c, a), idb = existing(c, b);
        SemanticNetwork.update(c, "UPDATE MDSYS.RDF_MODEL$ SET MODEL_NAME = CASE MODEL_ID WHEN ? THEN ? ELSE ? END WHERE MODEL_ID IN (?, ?)",
            ida, b.toUpperCase(Locale.ROOT), a.toUpperCase(Locale.ROOT), ida, idb);
        SemanticNetwork.createView(c, a.toUpperCase(Locale.ROOT), idb);
        SemanticNetwork.createView(c, b.toUpperCase(Locale.ROOT), ida);
        return 0;
      }
      default: { // remove_duplicates: the links are kept unique; the application table keeps one row a triple
        String[] t = appTable(c, existing(c, a));
        SemanticNetwork.update(c, "DELETE FROM " + t[0] + " WHERE _ROWID_ NOT IN (SELECT MIN(_ROWID_) FROM " + t[0] + " GROUP BY " + t[1] + ")");
        return 0;
      }
    }
  }

  private static long existing(Connection c, String model) throws SQLException {
    Long id = SemanticNetwork.modelId(c, model);
    if (id == null)
      throw new SQLException("ORA-55300: model " + model + " does not exist", "42000", 55300);
    return id;
  }

  /** The qualified application table of a model and its triple column. */
  private static String[] appTable(Connection c, long id) throws SQLException {
    try (PreparedStatement ps = c.prepareStatement("SELECT OWNER, TABLE_NAME, COLUMN_NAME FROM MDSYS.RDF_MODEL$ WHERE MODEL_ID = ?")) {
      ps.setLong(1, id);
      ResultSet rs = ps.executeQuery();
      rs.next();
      return new String[] { "\"" + rs.getString(1) + "\".\"" + rs.getString(2) + "\"", "\"" + rs.getString(3) + "\"" };
    }
  }

  /**
   * The source's links join the destination's (each once), and its application rows the
   * destination's table, keyed with the destination's model id.
   */
  private static void merge(Connection c, String source, String destination, boolean dropSource) throws SQLException {
    long src = existing(c, source), dst = existing(c, destination);
    SemanticNetwork.update(c, "INSERT INTO MDSYS.RDF_LINK$ SELECT ?, G_ID, START_NODE_ID, P_VALUE_ID, END_NODE_ID, CANON_END_NODE_ID, COST"
        + " FROM MDSYS.RDF_LINK$ s WHERE MODEL_ID = ? AND NOT EXISTS (SELECT 1 FROM MDSYS.RDF_LINK$ d WHERE d.MODEL_ID = ?"
        + " AND d.G_ID IS NOT DISTINCT FROM s.G_ID AND d.START_NODE_ID = s.START_NODE_ID AND d.P_VALUE_ID = s.P_VALUE_ID"
        + " AND d.END_NODE_ID = s.END_NODE_ID)", dst, src, dst);
    String[] from = appTable(c, src), to = appTable(c, dst);
    SemanticNetwork.update(c, "INSERT INTO " + to[0] + " (" + to[1] + ") SELECT ? || SUBSTR(" + from[1] + ", INSTR(" + from[1] + ", '_'))"
        + " FROM " + from[0], Long.toString(dst));
    if (dropSource)
      SemanticNetwork.dropModel(c, source);
  }

  // ---- cancels and pipelined table functions ----

  /** Cancels what the session runs; H2 checks for it while it runs a statement. */
  static void cancel(Connection h2) throws SQLException {
    ((JdbcConnection) h2).getSession().cancel();
  }

  /** Ends a statement's work here when the session was cancelled or its query timeout passed. */
  static void checkCanceled(Connection h2) {
    ((SessionLocal) ((JdbcConnection) h2).getSession()).checkCanceled();
  }

  /**
   * A pipelined function FOR i IN lo .. hi LOOP [IF c THEN] DBMS_LOCK.SLEEP(s); [END IF;] PIPE ROW(e);
   * END LOOP: kept as the query of its rows over i, each with the seconds its loop sleeps first.
   */
  private static int pipelined(StandInStatement st, Matcher f) throws SQLException {
    String body = f.group(6).trim(), delay = "0";
    if (!body.isEmpty()) {
      Matcher s = SLEEP.matcher(body);
      if (!s.find() || (s.group(1) == null) != (s.group(3) == null))
        throw new SQLException("ORA-06550: pipelined function body not known to the database stand-in: " + body, "65000", 6550);
      delay = s.group(1) == null ? s.group(2) : "CASE WHEN " + s.group(1) + " THEN " + s.group(2) + " ELSE 0 END";
    }
    String rows = ("SELECT " + f.group(7) + " COLUMN_VALUE, " + delay + " STANDIN$DELAY FROM SYSTEM_RANGE(" + f.group(4)
        + ", " + f.group(5) + ")").replaceAll("(?i)\\b" + f.group(3) + "\\b", "X")
        .replaceAll("(?i)\\bdbms_random\\.random\\b", "CAST(RAND() * 4294967296 - 2147483648 AS BIGINT)");
    SemanticNetwork.update(st.conn.h2, "MERGE INTO MDSYS.PIPELINED$ KEY (OWNER, NAME) VALUES (?, ?, ?, ?)", st.conn.schema,
        f.group(1).toUpperCase(Locale.ROOT), f.group(2), rows);
    return 0;
  }

  /** For table(f(n)) of a pipelined function: its rows; the pace they come out at is the statement's. */
  private static String pipelinedRows(StandInStatement st, Matcher t) throws SQLException {
    String rows;
    try (PreparedStatement ps = st.conn.h2.prepareStatement("SELECT PARAM, ROWS_SQL FROM MDSYS.PIPELINED$ WHERE OWNER = ? AND NAME = ?")) {
      ps.setString(1, st.conn.schema);
      ps.setString(2, t.group(1).toUpperCase(Locale.ROOT));
      ResultSet rs = ps.executeQuery();
      if (!rs.next())
        return null;
      rows = rs.getString(2).replaceAll("(?i)\\b" + rs.getString(1) + "\\b", Matcher.quoteReplacement("(" + t.group(2) + ")"));
    }
    List<Long> pace = new ArrayList<>();
    try (Statement s = st.conn.h2.createStatement()) {
      ResultSet rs = s.executeQuery("SELECT STANDIN$DELAY FROM (" + rows + ")");
      while (rs.next())
        pace.add(Math.round(rs.getDouble(1) * 1000));
    }
    st.pace = pace.stream().mapToLong(Long::longValue).iterator();
    return "(SELECT COLUMN_VALUE FROM (" + rows + "))";
  }

  /** Before a row of a pipelined function: the time its loop works on it, ended by a cancel. */
  static void pace(StandInStatement st) throws SQLException {
    if (!st.pace.hasNext())
      return;
    long end = System.currentTimeMillis() + st.pace.nextLong();
    st.busy = true;
    try {
      for (long left; ; Thread.sleep(Math.min(left, 50))) {
        checkCanceled(st.conn.h2);
        if ((left = end - System.currentTimeMillis()) <= 0)
          return;
      }
    } catch (DbException e) {
      throw (SQLException) StandInStatement.oracleError(e.getSQLException());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new SQLException("ORA-01013: user requested cancel of current operation", "72000", 1013);
    } finally {
      st.busy = false;
    }
  }
}
