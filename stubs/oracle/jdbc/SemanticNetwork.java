/*
 * Part of the stand-in for the Oracle database (see OracleDriver): the RDF semantic network.
 * It holds, in H2, the model table MDSYS.RDF_MODEL$, the value table MDSYS.RDF_VALUE$, the link
 * rows MDSYS.RDF_LINK$ with a view MDSYS."RDFM_<model>" per model, and the application tables,
 * and it answers the PL/SQL blocks and network calls that the client sends. Terms are stored as the
 * client encodes them for an insert: URIs without <>, literals without quotes (still escaped) with
 * their datatype and language apart, blank nodes as _:m<model id>[g<graph hex>g]m<label>.
 */
package oracle.jdbc;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SemanticNetwork {
  private static final int LIMIT = 4000;
  private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
  /** Statements that change nothing here: session settings, statistics, grants, locks. */
  private static final Pattern NO_OP = Pattern.compile(
      "^\\s*(begin\\s+(dbms_session\\.(?!set_identifier\\b)|utl_http\\.|sem_apis\\.refresh_query_state\\b|oracle_orardf_grant\\s*\\("
      + "|sem_apis\\.analyze_(rules_index|model)\\b|execute\\s+immediate\\s+'alter\\s+session\\s)"
      + "|alter\\s+(index|session)\\s|grant\\s|lock\\s+table\\s)", FLAGS);
  private static final Pattern HELPER = Pattern.compile(
      "^\\s*create\\s+(?:or\\s+replace\\s+)?(?:procedure|function)\\s+(oracle_orardf_\\w+)", FLAGS);
  private static final Pattern CREATE_MODEL = Pattern.compile(
      "sem_apis\\.create_sem_model\\s*\\(\\s*\\?\\s*,\\s*\\?\\s*,\\s*'(\\w+)'", FLAGS);
  private static final Pattern DROP_MODEL = Pattern.compile(
      "(sdo_rdf\\.drop_rdf_model|sem_apis\\.drop_sem_model)\\s*\\(", FLAGS);
  private static final Pattern DELETE = Pattern.compile(
      "sdo_rdf\\.get_triple_id\\s*\\(.*\\bfrom\\s+(\\S+)\\s+app\\s+where.*?app\\.(\\S+?)\\.rdf_m_id", FLAGS);
  private static final Pattern GETPLIST = Pattern.compile("oracle_orardf_getplist\\s*\\(", FLAGS);
  private static final Pattern INSERT = Pattern.compile(
      "^\\s*insert\\s+into\\s+(\\S+)\\s*\\(([^)]+)\\)\\s*values\\s*\\(\\s*sdo_rdf_triple_s\\s*\\(", FLAGS);
  private static final Pattern AUTONOMOUS = Pattern.compile(
      "^\\s*declare\\s+pragma\\s+autonomous_transaction\\s*;\\s*begin\\s+(.*?);\\s*commit\\s*;\\s*end\\s*;\\s*$", FLAGS);
  private static final Pattern APP_TABLE = Pattern.compile("^\\s*create\\s+table\\s.*\\bsdo_rdf_triple_s\\b", FLAGS);
  static final Pattern CLAUSES = Pattern.compile("\\bstorage\\s*\\([^)]*\\)|\\bpctfree\\s+\\d+|\\btablespace\\s+\\S+"
      + "|\\bon\\s+commit\\s+preserve\\s+rows\\b|\\b(compress|nologging)\\b", Pattern.CASE_INSENSITIVE);
  private static final Pattern APP_INDEX = Pattern.compile("^\\s*create\\s+index\\s.*\\bbitand\\s*\\(", FLAGS);
  private static final Pattern TRUNCATE = Pattern.compile("^\\s*truncate\\s+table\\s+(\\S+)\\s*$", FLAGS);
  private static final Pattern DICTIONARY = Pattern.compile("\\bfrom\\s+(user_procedures|all_tables)\\b", FLAGS);
  private static final Pattern GRAPH_ID = Pattern.compile(
      "bitand\\s*\\(\\s*(\\w+)\\.(\\w+|\"\\w+\")\\.rdf_m_id\\s*,\\s*79228162514264337593543950335\\s*-\\s*4294967295\\s*\\)\\s*/\\s*4294967296", FLAGS);
  private static final Pattern APP_DELETE = Pattern.compile("^\\s*delete\\s.*?\\bfrom\\s+(\\S+)\\s+(\\w+)\\s+(where\\s.*)$", FLAGS);
  private static final Pattern PLSQL = Pattern.compile("^\\s*(begin|declare)\\b", FLAGS);
  static final String ALL_TABLES =
      "(SELECT TABLE_SCHEMA OWNER, TABLE_NAME, 'SYSAUX' TABLESPACE_NAME FROM INFORMATION_SCHEMA.TABLES)";
  private static final Pattern SQL_NAME = Pattern.compile(
      "(\"[^\"]+\"|[A-Za-z][A-Za-z0-9_$#]*)(\\.(\"[^\"]+\"|[A-Za-z][A-Za-z0-9_$#]*))*");

  /** Creates the network's tables once per database. */
  static void install(Connection h2) throws SQLException {
    try (Statement s = h2.createStatement()) {
      s.execute("CREATE SCHEMA IF NOT EXISTS MDSYS");
      s.execute("CREATE TABLE IF NOT EXISTS MDSYS.RDF_MODEL$ (OWNER VARCHAR2(128), MODEL_ID NUMBER,"
          + " MODEL_NAME VARCHAR2(128), TABLE_NAME VARCHAR2(128), COLUMN_NAME VARCHAR2(128))");
      s.execute("CREATE TABLE IF NOT EXISTS MDSYS.RDF_VALUE$ (VALUE_ID NUMBER PRIMARY KEY, VALUE_TYPE VARCHAR2(10),"
          + " VALUE_NAME VARCHAR2(4000), LITERAL_TYPE VARCHAR2(4000), LANGUAGE_TYPE VARCHAR2(80), LONG_VALUE CLOB)");
      s.execute("CREATE INDEX IF NOT EXISTS MDSYS.RDF_VALUE$_NAME ON MDSYS.RDF_VALUE$ (VALUE_NAME)");
      s.execute("CREATE TABLE IF NOT EXISTS MDSYS.RDF_LINK$ (MODEL_ID NUMBER, G_ID NUMBER, START_NODE_ID NUMBER,"
          + " P_VALUE_ID NUMBER, END_NODE_ID NUMBER, CANON_END_NODE_ID NUMBER, COST NUMBER)");
      s.execute("CREATE INDEX IF NOT EXISTS MDSYS.RDF_LINK$_MSPO ON MDSYS.RDF_LINK$"
          + " (MODEL_ID, START_NODE_ID, P_VALUE_ID, END_NODE_ID)");
      s.execute("CREATE SEQUENCE IF NOT EXISTS MDSYS.RDF_VALUE_SEQ");
      // the fixed ids that the client's OWL 2 QL code expects for rdf:type and owl:Thing
      s.execute("MERGE INTO MDSYS.RDF_VALUE$ (VALUE_ID, VALUE_TYPE, VALUE_NAME) KEY (VALUE_ID) VALUES"
          + " (834132227519661324, 'UR', 'http://www.w3.org/1999/02/22-rdf-syntax-ns#type'),"
          + " (4016149533173549788, 'UR', 'http://www.w3.org/2002/07/owl#Thing')");
      s.execute("CREATE SCHEMA IF NOT EXISTS DBMS_ASSERT");
      s.execute("CREATE ALIAS IF NOT EXISTS DBMS_ASSERT.QUALIFIED_SQL_NAME FOR '"
          + SemanticNetwork.class.getName() + ".qualifiedSqlName'");
      SparqlMatch.install(s);
      Entailment.install(s);
      Admin.install(s);
    }
  }

  /**
   * Answers a statement of the semantic network: an Integer (done, the update count), a String
   * (the text H2 runs instead), or null (H2 runs the text as it is).
   */
  static Object route(StandInStatement st, String text) throws SQLException {
    Matcher m;
    if (NetworkTables.STATEMENT.matcher(text).find())
      return NetworkTables.route(st, text);
    // Grants, table locks, session settings, statistics calls and these bitand indexes are
    // accepted with a count of 0 and change nothing here, whereas Oracle carries each of them out.
    if (NO_OP.matcher(text).find() || APP_INDEX.matcher(text).find())
      return 0;
    if ((m = StandInStatement.match(HELPER, text)) != null)
      return createHelper(st, m.group(1).toUpperCase(Locale.ROOT));
    if ((m = StandInStatement.match(CREATE_MODEL, text)) != null)
      return createModel(st, st.stringBind(1), st.stringBind(2), m.group(1));
    if (DROP_MODEL.matcher(text).find())
      return dropModel(st.conn.h2, st.stringBind(1));
    if ((m = StandInStatement.match(DELETE, text)) != null)
      return deleteTriple(st, m.group(1), m.group(2));
    if (GETPLIST.matcher(text).find())
      return getPList(st);
    if ((m = StandInStatement.match(INSERT, text)) != null)
      return addTriple(st, m.group(1), m.group(2).trim());
    if ((m = StandInStatement.match(AUTONOMOUS, text)) != null)
      return autonomous(st, m.group(1));
    // The SDO_RDF_TRIPLE_S column becomes VARCHAR2(200) that holds the model_graph_s_p_o key which
    // addTriple writes. Storage, tablespace, pctfree, compress, nologging and on commit preserve
    // rows clauses are dropped. In Oracle the column keeps its object type and the clauses take
    // effect.
    if (APP_TABLE.matcher(text).find())
      return CLAUSES.matcher(text.replaceAll("(?i)\\bsdo_rdf_triple_s\\b", "VARCHAR2(200)")).replaceAll("");
    if ((m = StandInStatement.match(TRUNCATE, text)) != null)
      return truncateLinks(st, m.group(1));
    Object inference = Entailment.route(st, text);
    if (inference != null)
      return inference;
    Object query = SparqlMatch.route(st, text);
    if (query != null)
      return query;
    if ((m = StandInStatement.match(DICTIONARY, text)) != null)
      return m.replaceFirst(m.group(1).equalsIgnoreCase("all_tables")
          ? "from " + ALL_TABLES + " all_tables"
          : "from (SELECT ROUTINE_NAME OBJECT_NAME, 'NO' DETERMINISTIC, 'NO' PARALLEL"
              + " FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA = CURRENT_SCHEMA) user_procedures");
    Object bulk = BulkLoad.route(st, text);
    if (bulk != null)
      return bulk;
    // The client takes the graph id out of RDF_M_ID with bitand arithmetic. Because the column
    // holds a string key here rather than an object, the stub reads the second
    // underscore-separated part of that key instead.
    if ((m = StandInStatement.match(GRAPH_ID, text)) != null && !PLSQL.matcher(text).find())
      return graphIdOfAppRows(st, m.group(2), m.replaceAll("CAST(REGEXP_SUBSTR($1.$2, '[^_]+', 1, 2) AS NUMBER)"));
    Object admin = Admin.route(st, text);
    if (admin != null)
      return admin;
    // Any other PL/SQL block fails with ORA-06550 here, while Oracle would compile and run it.
    if (PLSQL.matcher(text).find())
      throw new SQLException("ORA-06550: PL/SQL block not known to the database stand-in: " + text, "65000", 6550);
    return null;
  }

  static int update(Connection c, String sql, Object... values) throws SQLException {
    try (PreparedStatement ps = c.prepareStatement(sql)) {
      for (int i = 0; i < values.length; i++)
        ps.setObject(i + 1, values[i]);
      return ps.executeUpdate();
    }
  }

  /** The helper functions the client's SQL calls become H2 functions of the user's schema. */
  private static int createHelper(StandInStatement st, String name) throws SQLException {
    // Only ORACLE_ORARDF_RES2VID and ORACLE_ORARDF_VID2URI get a body, and it is the Java method
    // below, not the sent source. Every other procedure or function of this family returns 0 and
    // creates nothing, unlike Oracle, which compiles what is sent.
    String method = name.equals("ORACLE_ORARDF_RES2VID") ? "res2vid"
        : name.equals("ORACLE_ORARDF_VID2URI") ? "vid2uri" : null;
    if (method != null)
      try (Statement s = st.conn.h2.createStatement()) {
        s.execute("CREATE ALIAS IF NOT EXISTS " + name + " FOR '" + SemanticNetwork.class.getName() + "." + method + "'");
      }
    return 0;
  }

  static Long modelId(Connection c, String model) throws SQLException {
    try (PreparedStatement ps = c.prepareStatement("SELECT MODEL_ID FROM MDSYS.RDF_MODEL$ WHERE MODEL_NAME = ?")) {
      ps.setString(1, model.toUpperCase(Locale.ROOT));
      ResultSet rs = ps.executeQuery();
      return rs.next() ? rs.getLong(1) : null;
    }
  }

  private static int createModel(StandInStatement st, String model, String table, String column)
      throws SQLException {
    Connection c = st.conn.h2;
    model = model.toUpperCase(Locale.ROOT);
    if (modelId(c, model) != null)
      throw new SQLException("ORA-00955: name is already used by an existing object: " + model, "42000", 955);
    long id;
    try (Statement s = c.createStatement()) {
      ResultSet rs = s.executeQuery("SELECT GREATEST(COALESCE(MAX(MODEL_ID), 0), 0) + 1 FROM MDSYS.RDF_MODEL$");
      rs.next();
      id = rs.getLong(1);
    }
    try (PreparedStatement ps = c.prepareStatement("INSERT INTO MDSYS.RDF_MODEL$ VALUES (?, ?, ?, ?, ?)")) {
      ps.setString(1, st.conn.schema);
      ps.setLong(2, id);
      ps.setString(3, model);
      ps.setString(4, table.toUpperCase(Locale.ROOT));
      ps.setString(5, column.toUpperCase(Locale.ROOT));
      ps.executeUpdate();
    }
    createView(c, model, id);
    return 0;
  }

  /** The view MDSYS."RDFM_<model>" of a model's links. */
  static void createView(Connection c, String model, long id) throws SQLException {
    try (Statement s = c.createStatement()) {
      s.execute("CREATE OR REPLACE VIEW MDSYS.\"RDFM_" + model + "\" AS SELECT START_NODE_ID, P_VALUE_ID, END_NODE_ID,"
          + " CANON_END_NODE_ID, G_ID, COST FROM MDSYS.RDF_LINK$ WHERE MODEL_ID = " + id);
    }
  }

  static int dropModel(Connection c, String model) throws SQLException {
    Long id = modelId(c, model);
    if (id == null)
      throw new SQLException("ORA-55300: model " + model + " does not exist", "42000", 55300);
    for (String sql : new String[] { "DELETE FROM MDSYS.RDF_LINK$ WHERE MODEL_ID = ?",
        "DELETE FROM MDSYS.RDF_MODEL$ WHERE MODEL_ID = ?" })
      try (PreparedStatement ps = c.prepareStatement(sql)) {
        ps.setLong(1, id);
        ps.executeUpdate();
      }
    try (Statement s = c.createStatement()) {
      s.execute("DROP VIEW IF EXISTS MDSYS.\"RDFM_" + model.toUpperCase(Locale.ROOT) + "\"");
    }
    return 0;
  }

  /** A term as the client encodes it for an insert: value type, name, literal type, language, long value. */
  static String[] parseTerm(String enc, long modelId, String graph) {
    if (enc.startsWith("<"))
      return new String[] { "UR", enc.substring(1, enc.length() - 1), null, null, null };
    if (enc.startsWith("_:")) {
      StringBuilder sb = new StringBuilder("_:m").append(modelId);
      if (graph != null) {
        sb.append('g');
        for (byte b : SparqlMatch.unescape(graph).getBytes(StandardCharsets.UTF_8))
          sb.append(String.format("%02X", b));
        sb.append('g');
      }
      return new String[] { "BN", sb.append('m').append(enc.substring(2)).toString(), null, null, null };
    }
    String type = "PL", lex, ltype = null, lang = null;
    int dt = enc.lastIndexOf("\"^^<"), at = enc.lastIndexOf("\"@");
    if (dt > 0) {
      lex = enc.substring(1, dt);
      ltype = enc.substring(dt + 4, enc.length() - 1);
      type = "TL";
    } else if (at > 0) {
      lex = enc.substring(1, at);
      lang = enc.substring(at + 2);
    } else {
      lex = enc.substring(1, enc.length() - 1);
    }
    return literal(type, lex, ltype, lang);
  }

  private static String[] literal(String type, String lex, String ltype, String lang) {
    if (lang != null && lang.isEmpty())
      lang = null;
    if ("http://www.w3.org/2001/XMLSchema#string".equals(ltype)) { // the same value as the plain literal
      type = "PL";
      ltype = null;
    }
    if (lang != null)
      type = "PL@";
    if (lex.getBytes(StandardCharsets.UTF_8).length <= LIMIT)
      return new String[] { type, lex, ltype, lang, null };
    return new String[] { type.replace("L", "LL"), lex.substring(0, 1000), ltype, lang, lex };
  }

  /** The id of a stored term, or null. */
  static Long lookup(Connection c, String[] t) throws SQLException {
    boolean lit = !t[0].equals("UR") && !t[0].equals("BN");
    try (PreparedStatement ps = c.prepareStatement("SELECT VALUE_ID, LONG_VALUE FROM MDSYS.RDF_VALUE$ WHERE VALUE_NAME IS NOT DISTINCT FROM ?"
        + (lit ? " AND VALUE_TYPE NOT IN ('UR', 'BN') AND LITERAL_TYPE IS NOT DISTINCT FROM ?"
            + " AND LANGUAGE_TYPE IS NOT DISTINCT FROM ?" : " AND VALUE_TYPE = ?"))) {
      ps.setString(1, t[1]);
      if (lit) {
        ps.setString(2, t[2]);
        ps.setString(3, t[3]);
      } else {
        ps.setString(2, t[0]);
      }
      ResultSet rs = ps.executeQuery();
      while (rs.next())
        if (t[4] == null ? rs.getString(2) == null : t[4].equals(rs.getString(2)))
          return rs.getLong(1);
      return null;
    }
  }

  static long intern(Connection c, String[] t) throws SQLException {
    Long id = lookup(c, t);
    if (id != null)
      return id;
    try (PreparedStatement ps = c.prepareStatement(
        "INSERT INTO MDSYS.RDF_VALUE$ VALUES (NEXT VALUE FOR MDSYS.RDF_VALUE_SEQ, ?, ?, ?, ?, ?)")) {
      for (int i = 0; i < 5; i++)
        ps.setString(i + 1, t[i]);
      ps.executeUpdate();
    }
    return lookup(c, t);
  }

  /** Model id, graph id and the ids of s, p, o of the four binds of an insert or a delete; null when unknown. */
  private static Long[] tripleIds(StandInStatement st, boolean create) throws SQLException {
    Connection c = st.conn.h2;
    String model = st.stringBind(1), graph = null;
    int colon = model.indexOf(':');
    if (colon > 0) {
      graph = model.substring(colon + 1);
      model = model.substring(0, colon);
    }
    Long mid = modelId(c, model);
    if (mid == null)
      throw new SQLException("ORA-55300: model " + model + " does not exist", "42000", 55300);
    Long[] ids = new Long[5];
    ids[0] = mid;
    for (int i = 1; i < 5; i++) {
      String enc = i == 1 ? graph : st.stringBind(i);
      if (enc == null)
        continue;
      String[] t = parseTerm(enc, mid, graph);
      ids[i] = create ? Long.valueOf(intern(c, t)) : lookup(c, t);
      if (ids[i] == null)
        return null;
    }
    return ids;
  }

  private static String key(Long[] ids) {
    return ids[0] + "_" + (ids[1] == null ? 0 : ids[1]) + "_" + ids[2] + "_" + ids[3] + "_" + ids[4];
  }

  private static PreparedStatement linkStatement(Connection c, String sql, Long[] ids) throws SQLException {
    PreparedStatement ps = c.prepareStatement(sql);
    for (int i = 0; i < 5; i++)
      ps.setObject(i + 1, ids[i]);
    return ps;
  }

  static int addTriple(StandInStatement st, String table, String column) throws SQLException {
    Connection c = st.conn.h2;
    Long[] ids = tripleIds(st, true);
    try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + table + " (" + column + ") VALUES (?)")) {
      ps.setString(1, key(ids));
      ps.executeUpdate();
    }
    try (PreparedStatement ps = linkStatement(c, "INSERT INTO MDSYS.RDF_LINK$ SELECT ?, ?, ?, ?, ?, ?, 1 FROM DUAL"
        + " WHERE NOT EXISTS (SELECT 1 FROM MDSYS.RDF_LINK$ WHERE MODEL_ID = ? AND G_ID IS NOT DISTINCT FROM ?"
        + " AND START_NODE_ID = ? AND P_VALUE_ID = ? AND END_NODE_ID = ?)", ids)) {
      ps.setLong(6, ids[4]);
      for (int i = 0; i < 5; i++)
        ps.setObject(i + 7, ids[i]);
      ps.executeUpdate();
    }
    return 1;
  }

  private static int deleteTriple(StandInStatement st, String table, String column) throws SQLException {
    Connection c = st.conn.h2;
    Long[] ids = tripleIds(st, false);
    int count = 0;
    if (ids != null) {
      try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + table + " WHERE " + column + " = ?")) {
        ps.setString(1, key(ids));
        count = ps.executeUpdate();
      }
      try (PreparedStatement ps = linkStatement(c, "DELETE FROM MDSYS.RDF_LINK$ WHERE MODEL_ID = ?"
          + " AND G_ID IS NOT DISTINCT FROM ? AND START_NODE_ID = ? AND P_VALUE_ID = ? AND END_NODE_ID = ?", ids)) {
        ps.executeUpdate();
      }
    }
    st.outValues.put(5, count);
    return count;
  }

  /** begin ? := oracle_orardf_getplist('M_<model>', ?): the model's predicate ids in ascending order. */
  private static int getPList(StandInStatement st) throws SQLException {
    String name = st.stringBind(2);
    Long id = name.startsWith("M_") ? modelId(st.conn.h2, name.substring(2)) : null;
    st.outValues.put(3, id == null ? 0 : 1);
    if (id == null) {
      st.outValues.put(1, null);
      return 0;
    }
    StringJoiner list = new StringJoiner(",");
    try (PreparedStatement ps = st.conn.h2.prepareStatement(
        "SELECT DISTINCT P_VALUE_ID FROM MDSYS.RDF_LINK$ WHERE MODEL_ID = ? ORDER BY P_VALUE_ID")) {
      ps.setLong(1, id);
      ResultSet rs = ps.executeQuery();
      while (rs.next())
        list.add(Long.toString(rs.getLong(1)));
    }
    st.outValues.put(1, list.length() == 0 ? "null" : list.toString());
    return 0;
  }

  /** The DML of an autonomous block runs in a session of its own and is committed there. */
  private static int autonomous(StandInStatement st, String dml) throws SQLException {
    try (Connection c = st.conn.openSession();
        PreparedStatement ps = c.prepareStatement(StandInStatement.rewrite(dml))) {
      for (int i = 1; i <= ps.getParameterMetaData().getParameterCount(); i++)
        ps.setString(i, st.stringBind(i));
      int n = ps.executeUpdate();
      c.commit();
      return n;
    }
  }

  /** Truncating an application table empties its models too; H2 then truncates the table. */
  private static Object truncateLinks(StandInStatement st, String table) throws SQLException {
    String[] parts = table.replace("\"", "").toUpperCase(Locale.ROOT).split("\\.");
    try (PreparedStatement ps = st.conn.h2.prepareStatement("DELETE FROM MDSYS.RDF_LINK$ WHERE MODEL_ID IN"
        + " (SELECT MODEL_ID FROM MDSYS.RDF_MODEL$ WHERE TABLE_NAME = ? AND OWNER = ?)")) {
      ps.setString(1, parts[parts.length - 1]);
      ps.setString(2, parts.length > 1 ? parts[0] : st.conn.schema);
      ps.executeUpdate();
    }
    return null;
  }

  /**
   * The graph id of an application row is the second part of its key; a delete of such rows
   * deletes their links too.
   */
  private static String graphIdOfAppRows(StandInStatement st, String column, String text) throws SQLException {
    Matcher m = APP_DELETE.matcher(text);
    if (m.find())
      try (PreparedStatement ps = st.conn.h2.prepareStatement("DELETE FROM MDSYS.RDF_LINK$ WHERE CONCAT(CAST(MODEL_ID AS BIGINT),"
          + " '_', CAST(COALESCE(G_ID, 0) AS BIGINT), '_', CAST(START_NODE_ID AS BIGINT), '_', CAST(P_VALUE_ID AS BIGINT), '_',"
          + " CAST(END_NODE_ID AS BIGINT)) IN (SELECT " + m.group(2) + "." + column + " FROM " + m.group(1) + " " + m.group(2)
          + " " + StandInStatement.rewrite(m.group(3)) + ")")) {
        ps.executeUpdate();
      }
    return text;
  }

  // ---- functions that H2 calls from the client's SQL ----

  public static String qualifiedSqlName(String name) throws SQLException {
    // Names with a database link suffix (name@link) fail this check. Oracle's
    // DBMS_ASSERT.QUALIFIED_SQL_NAME accepts them.
    if (name == null || !SQL_NAME.matcher(name).matches())
      throw new SQLException("ORA-44004: invalid qualified SQL name", "42000", 44004);
    return name;
  }

  /** oracle_orardf_res2vid: the id of a URI, a blank node (_:...) or a literal ("lex"). */
  public static Long res2vid(Connection c, String v) throws SQLException {
    return res2vid(c, v, null, null);
  }

  public static Long res2vid(Connection c, String v, String ltype) throws SQLException {
    return res2vid(c, v, ltype, null);
  }

  public static Long res2vid(Connection c, String v, String ltype, String lang) throws SQLException {
    if (v == null)
      return null;
    String[] t = v.startsWith("_:") ? new String[] { "BN", v, null, null, null }
        : v.startsWith("\"") ? literal("PL", v.substring(1, v.length() - 1), ltype, lang)
        : new String[] { "UR", v, null, null, null };
    return lookup(c, t);
  }

  /**
   * The owner and network arguments are ignored, so every lookup goes to the single MDSYS value
   * table. Oracle can keep a schema-private network in another schema.
   */
  public static Long res2vid(Connection c, String v, String ltype, String lang, String owner, String network)
      throws SQLException {
    return res2vid(c, v, ltype, lang);
  }

  /** oracle_orardf_vid2uri: the URI of an id, or null for other values. */
  public static String vid2uri(Connection c, Long vid) throws SQLException {
    try (PreparedStatement ps = c.prepareStatement(
        "SELECT VALUE_NAME FROM MDSYS.RDF_VALUE$ WHERE VALUE_ID = ? AND VALUE_TYPE = 'UR'")) {
      ps.setObject(1, vid);
      ResultSet rs = ps.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    }
  }

  /**
   * As with res2vid, owner and network are ignored here.
   */
  public static String vid2uri(Connection c, Long vid, String owner, String network) throws SQLException {
    return vid2uri(c, vid);
  }
}
