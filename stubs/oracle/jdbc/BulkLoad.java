/*
 * Part of the stand-in for the Oracle database (see OracleDriver): the semantic network's bulk
 * load. The staging tables are H2 tables; SEM_APIS.bulk_load_from_staging_table and the
 * insert-select of long triples add each staging row to its model as an insert of one
 * SDO_RDF_TRIPLE_S does (see SemanticNetwork). Blocks of EXECUTE IMMEDIATE run their statements
 * one by one, with the one error the block names ignored.
 */
package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BulkLoad {
  private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
  private static final Pattern BLOCK = Pattern.compile("^\\s*(declare|begin)\\b.*\\bexecute\\s+immediate\\s+'", FLAGS);
  private static final Pattern IMMEDIATE = Pattern.compile("\\bexecute\\s+immediate\\s+'((?:[^']|'')*)'", FLAGS);
  private static final Pattern IGNORED = Pattern.compile("(?:exception_init\\s*\\(\\s*\\w+\\s*,|sqlcode\\s*=)\\s*-0*(\\d+)", FLAGS);
  private static final Pattern CREATE = Pattern.compile("^\\s*create\\s+(global\\s+temporary\\s+)?table\\s", FLAGS);
  private static final Pattern LOAD = Pattern.compile("\\bsem_apis\\.bulk_load_from_staging_table\\s*\\(", FLAGS);
  private static final Pattern LONG_TRIPLES = Pattern.compile("^\\s*insert\\s+(?:/\\*.*?\\*/\\s*)?into\\s+(\\S+)\\s*\\(([^)]+)\\)"
      + "\\s*select\\s+sdo_rdf_triple_s\\s*\\((.*)\\)\\s+from\\s+(\\S+)\\s*$", FLAGS);
  private static final Pattern INDEXES = Pattern.compile("\\bfrom\\s+all_indexes\\b", FLAGS);

  /** As SemanticNetwork.route, for the statements of a bulk load; null for all others. */
  static Object route(StandInStatement st, String text) throws SQLException {
    Matcher m;
    if (BLOCK.matcher(text).find())
      return block(st, text);
    if (CREATE.matcher(text).find() && SemanticNetwork.CLAUSES.matcher(text).find())
      return SemanticNetwork.CLAUSES.matcher(text).replaceAll("");
    if (LOAD.matcher(text).find())
      return loadStagingTable(st, st.stringBind(1), st.stringBind(2) + "." + st.stringBind(3));
    if ((m = StandInStatement.match(LONG_TRIPLES, text)) != null)
      try (Statement s = st.conn.h2.createStatement()) {
        return load(st, s.executeQuery("SELECT " + m.group(3) + " FROM " + m.group(4)), null, m.group(1), m.group(2).trim());
      }
    if ((m = StandInStatement.match(INDEXES, text)) != null)
      return m.replaceFirst("FROM (SELECT INDEX_SCHEMA OWNER, INDEX_NAME, TABLE_NAME, 'VALID' STATUS"
          + " FROM INFORMATION_SCHEMA.INDEXES) all_indexes");
    return null;
  }

  /** Runs the block's EXECUTE IMMEDIATE statements in order; the error it catches is ignored. */
  private static int block(StandInStatement st, String text) throws SQLException {
    Matcher ignored = IGNORED.matcher(text);
    int code = ignored.find() ? Integer.parseInt(ignored.group(1)) : -1;
    Matcher m = IMMEDIATE.matcher(text);
    while (m.find())
      try (Statement s = st.conn.proxy.createStatement()) {
        s.executeUpdate(m.group(1).replace("''", "'"));
      } catch (SQLException e) {
        if (e.getErrorCode() != code)
          throw e;
      }
    return 0;
  }

  /** SEM_APIS.bulk_load_from_staging_table(model, owner, table, flags): every row goes into the model. */
  private static int loadStagingTable(StandInStatement st, String model, String table) throws SQLException {
    String app, column;
    try (PreparedStatement ps = st.conn.h2.prepareStatement(
        "SELECT OWNER, TABLE_NAME, COLUMN_NAME FROM MDSYS.RDF_MODEL$ WHERE MODEL_NAME = ?")) {
      ps.setString(1, model);
      ResultSet rs = ps.executeQuery();
      if (!rs.next())
        throw new SQLException("ORA-55300: model " + model + " does not exist", "42000", 55300);
      app = "\"" + rs.getString(1) + "\".\"" + rs.getString(2) + "\"";
      column = "\"" + rs.getString(3) + "\"";
    }
    try (Statement s = st.conn.h2.createStatement()) {
      // columns RDF$STC_sub, RDF$STC_pred, RDF$STC_obj [, RDF$STC_GRAPH]
      return load(st, s.executeQuery("SELECT * FROM " + table), model, app, column);
    }
  }

  /**
   * Adds each row as an insert of SDO_RDF_TRIPLE_S(model[:graph], s, p, o) does: rows of (model, s, p, o)
   * when model is null, else rows of (s, p, o [, graph]).
   */
  private static int load(StandInStatement st, ResultSet rs, String model, String app, String column)
      throws SQLException {
    TreeMap<Integer, Object[]> keep = st.binds;
    int first = model == null ? 2 : 1, n = 0;
    boolean graphs = model != null && rs.getMetaData().getColumnCount() > 3;
    try {
      while (rs.next()) {
        st.binds = new TreeMap<>();
        String target = model == null ? rs.getString(1) : graphs && rs.getString(4) != null ? model + ":" + rs.getString(4) : model;
        String[] v = { target, rs.getString(first), rs.getString(first + 1), rs.getString(first + 2) };
        for (int i = 0; i < 4; i++)
          st.binds.put(i + 1, new Object[] { "setString", new Object[] { i + 1, v[i] }, null });
        n += SemanticNetwork.addTriple(st, app, column);
      }
    } finally {
      st.binds = keep;
    }
    return n;
  }
}
