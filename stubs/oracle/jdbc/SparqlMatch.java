/*
 * Part of the stand-in for the Oracle database (see OracleDriver): the SPARQL query path. The
 * translation calls ORACLE_ORARDF_S2SUSRNG[L|CLOB] answer with SQL over the H2 table function
 * MDSYS.SEM_MATCH_STANDIN, and table(sem_match(...)) becomes a call of it too. Each time that SQL
 * runs, the function loads the stored triples of the listed models (named graphs as graphs; with
 * the option INF_ONLY=T the entailment's alone) and
 * evaluates the SPARQL with Jena ARQ, returning per projected variable the columns V$RDFVTYP,
 * V$RDFLTYP, V$RDFLANG, V$RDFCLOB, V, V$RDFVID, and then SEM$ROWNUM; an entailment it reads in a
 * worse status than the query allows raises an error instead.
 */
package oracle.jdbc;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.jena.datatypes.TypeMapper;
import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.ARQ;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.Syntax;
import org.apache.jena.sparql.ARQConstants;
import org.apache.jena.sparql.algebra.Algebra;
import org.apache.jena.sparql.algebra.Op;
import org.apache.jena.sparql.algebra.OpVars;
import org.apache.jena.sparql.core.DatasetGraph;
import org.apache.jena.sparql.core.DatasetGraphFactory;
import org.apache.jena.sparql.core.DynamicDatasets;
import org.apache.jena.sparql.core.Var;
import org.apache.jena.sparql.engine.QueryIterator;
import org.apache.jena.sparql.engine.binding.Binding;
import org.apache.jena.sparql.engine.binding.BindingFactory;
import org.apache.jena.sparql.engine.main.QueryEngineMain;
import org.apache.jena.sparql.graph.NodeTransformLib;
import org.apache.jena.sparql.lang.ParserBase;
import org.apache.jena.sparql.util.Context;
import org.h2.tools.SimpleResultSet;

public class SparqlMatch {
  private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
  private static final Pattern S2S = Pattern.compile("^\\s*begin\\s+\\?\\s*:=\\s*oracle_orardf_s2susrng(l|clob)?\\s*\\(", FLAGS);
  /**
   * Recognizes only sem_match or sdo_rdf_match calls whose aliases and filter arguments are null.
   * Oracle accepts prefix aliases and a filter there, but such calls are not rewritten here.
   */
  private static final Pattern SEM_MATCH = Pattern.compile("\\btable\\s*\\(\\s*(?:sem_match|sdo_rdf_match)\\s*\\(\\s*'((?:[^']|'')*)'"
      + "\\s*,\\s*(?:sem_models|sdo_rdf_models)\\s*\\(([^)]*)\\)\\s*,\\s*(?:null|sdo_rdf_rulebases\\s*\\(([^)]*)\\))"
      + "\\s*,\\s*null\\s*,\\s*null\\s*(?:,\\s*(null|'[^']*')\\s*,\\s*'([^']*)')?[^)]*\\)\\s*\\)", FLAGS);
  private static final String PREFIXES = "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"
      + "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>\nPREFIX xsd: <http://www.w3.org/2001/XMLSchema#>\n"
      + "PREFIX owl: <http://www.w3.org/2002/07/owl#>\nPREFIX fn: <http://www.w3.org/2005/xpath-functions#>\n";
  private static final String[] SUFFIXES = { "$RDFVTYP", "$RDFLTYP", "$RDFLANG", "$RDFCLOB", "", "$RDFVID" };
  private static final int[] TYPES = { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.CLOB, Types.VARCHAR, Types.BIGINT };

  static void install(java.sql.Statement s) throws SQLException {
    s.execute("CREATE ALIAS IF NOT EXISTS MDSYS.SEM_MATCH_STANDIN FOR '" + SparqlMatch.class.getName() + ".match'");
  }

  /** The translation calls and the sem_match form; null when the text is neither. */
  static Object route(StandInStatement st, String text) throws SQLException {
    Matcher m = S2S.matcher(text);
    if (m.find()) {
      boolean parts = m.group(1) != null;
      String query = st.stringBind(2);
      parse(query);
      Array models = (Array) ((Object[]) st.binds.get(6)[1])[1];
      StringJoiner sources = new StringJoiner(",");
      boolean infOnly = st.stringBind(4) != null && String.valueOf(st.stringBind(5)).toUpperCase(Locale.ROOT).contains("INF_ONLY=T");
      if (models != null && models.getArray() != null && !infOnly)
        for (Object model : (Object[]) models.getArray())
          if (model != null)
            sources.add("MDSYS.\"RDFM_" + model.toString().toUpperCase(Locale.ROOT) + "\"");
      if (st.stringBind(4) != null)
        sources.add("MDSYS.\"RDFI_" + st.stringBind(4).toUpperCase(Locale.ROOT) + "\"");
      if (st.stringBind(7) != null)
        sources.add(st.stringBind(7));
      String sql = call(query, st.stringBind(3), sources.toString(), st.stringBind(8));
      st.outValues.put(1, parts ? new oracle.sql.ARRAY(null, null, new Object[] { sql }) : sql);
      return 0;
    }
    m = SEM_MATCH.matcher(text);
    if (!m.find())
      return null;
    StringJoiner sources = new StringJoiner(",");
    List<String> models = Entailment.names(m.group(2)), rulebases = Entailment.names(m.group(3));
    if (rulebases.isEmpty() || !String.valueOf(m.group(5)).toUpperCase(Locale.ROOT).contains("INF_ONLY=T"))
      for (String model : models) { // a virtual model has a negative id
        Long id = SemanticNetwork.modelId(st.conn.h2, model);
        sources.add("MDSYS.\"" + (id != null && id < 0 ? "SEMV_" : "RDFM_") + model + "\"");
      }
    if (!rulebases.isEmpty())
      sources.add("MDSYS.\"RDFI_" + Entailment.entailmentOf(st.conn.h2, models, rulebases) + "\"");
    String query = m.group(1).replace("''", "'").trim();
    if (query.startsWith("(")) // the older pattern syntax: (s p o) (s p o)
      query = "{ " + query.substring(1, query.length() - 1).replaceAll("\\)\\s*\\(", " . ") + " }";
    parse(query);
    return text.substring(0, m.start()) + call(query, null, sources.toString(), String.valueOf(m.group(4)).replace("'", "")).substring(14)
        + text.substring(m.end());
  }

  private static String call(String query, String projection, String sources, String status) {
    StringJoiner args = new StringJoiner(", ", "SELECT * FROM MDSYS.SEM_MATCH_STANDIN(", ")");
    for (String a : new String[] { query, projection, sources, status })
      args.add(a == null ? "NULL" : "'" + a.replace("'", "''") + "'");
    return args.toString();
  }

  /** A query, or a bare group pattern as SELECT *; its variables upper-cased as the SQL columns are. */
  private static Query parse(String text) throws SQLException {
    Query q;
    try {
      q = QueryFactory.create(PREFIXES + text, Syntax.syntaxARQ);
    } catch (RuntimeException e) {
      String t = text.trim();
      try {
        q = QueryFactory.create(PREFIXES + "SELECT * WHERE " + (t.startsWith("{") ? t : "{ " + t + " }"), Syntax.syntaxARQ);
      } catch (RuntimeException e2) {
        throw new SQLException("ORA-29532: SPARQL parse error: " + e.getMessage(), "42000", 29532);
      }
    }
    return q;
  }

  /** The table function: evaluates the query each time the SQL around it runs. */
  public static ResultSet match(Connection c, String text, String projection, String sources, String status) throws SQLException {
    Query q = parse(text);
    Op op = NodeTransformLib.transform(n -> n.isVariable() ? Var.alloc(n.getName().toUpperCase(Locale.ROOT)) : n,
        Algebra.compile(q));
    List<Var> vars = new ArrayList<>();
    Set<String> wanted = projection == null ? null
        : new HashSet<>(List.of(projection.toUpperCase(Locale.ROOT).replaceAll("\\$\\w+", "").trim().split("\\s+")));
    for (Var v : q.isQueryResultStar() ? new ArrayList<>(OpVars.visibleVars(op)) : q.getProjectVars()) {
      Var u = Var.alloc(v.getName().toUpperCase(Locale.ROOT));
      if ((wanted == null || wanted.contains(u.getName())) && !vars.contains(u))
        vars.add(u);
    }
    SimpleResultSet rs = new SimpleResultSet();
    // Each variable gets six columns here. Oracle's sem_match also returns V$_PREFIX and V$_SUFFIX
    // columns, which this stub does not produce, so SQL that selects them has no such column.
    for (Var v : vars)
      for (int i = 0; i < SUFFIXES.length; i++)
        rs.addColumn(v.getName() + SUFFIXES[i], TYPES[i], 4000, 0);
    rs.addColumn("SEM$ROWNUM", Types.BIGINT, 19, 0);
    if (c.getMetaData().getURL().equals("jdbc:columnlist:connection"))
      return rs;
    for (String view : sources.split(","))
      Entailment.checkStatus(c, view, status);
    Map<Node, Long> ids = new HashMap<>();
    // Every triple of the listed views is read into memory on each run. Oracle instead translates
    // the query to SQL over its own tables, so here time and heap grow with the size of the models
    // rather than with the size of the answer.
    DatasetGraph dsg = load(c, sources, ids);
    if (!q.getGraphURIs().isEmpty() || !q.getNamedGraphURIs().isEmpty())
      dsg = DynamicDatasets.dynamicDataset(q.getDatasetDescription(), dsg, false);
    Context cxt = ARQ.getContext().copy();
    cxt.remove(ARQConstants.sysOpExecutorFactory);
    QueryIterator it = new QueryEngineMain(op, dsg, BindingFactory.binding(), cxt).getPlan().iterator();
    try {
      for (long row = 1; it.hasNext(); row++) {
        Admin.checkCanceled(c);
        Binding b = it.next();
        Object[] values = new Object[vars.size() * SUFFIXES.length + 1];
        for (int i = 0; i < vars.size(); i++)
          column(b.get(vars.get(i)), ids, values, i * SUFFIXES.length);
        values[values.length - 1] = row;
        rs.addRow(values);
      }
    } finally {
      it.close();
    }
    return rs;
  }

  /** The six columns of one value, as the client decodes them. */
  private static void column(Node n, Map<Node, Long> ids, Object[] values, int at) {
    if (n == null)
      return;
    values[at + 5] = ids.get(n);
    if (n.isURI()) {
      values[at] = "URI";
      values[at + 4] = escape(n.getURI());
    } else if (n.isBlank()) {
      values[at] = "BLN";
      values[at + 4] = "_:" + n.getBlankNodeLabel();
    } else {
      values[at] = "LIT";
      String lang = n.getLiteralLanguage(), type = n.getLiteralDatatypeURI();
      values[at + 1] = lang.isEmpty() && !type.endsWith("#string") && !type.endsWith("#langString") ? type : null;
      values[at + 2] = lang.isEmpty() ? null : lang;
      values[at + 4] = escape(n.getLiteralLexicalForm());
    }
  }

  static String escape(String s) {
    return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
  }

  /**
   * The triples of the listed model views as a dataset of Jena nodes: those with a G_ID in their
   * named graph, the others (G_ID null) in the default graph, as the client's own find reads them.
   */
  static DatasetGraph load(Connection c, String sources, Map<Node, Long> ids)
      throws SQLException {
    List<Long[]> links = new ArrayList<>();
    Set<Long> vids = new HashSet<>();
    for (String view : sources.split(",")) {
      if (view.isEmpty())
        continue;
      try (PreparedStatement ps = c.prepareStatement(
          "SELECT G_ID, START_NODE_ID, P_VALUE_ID, CANON_END_NODE_ID FROM " + view)) {
        ResultSet r = ps.executeQuery();
        while (r.next()) {
          Long[] l = new Long[4];
          for (int i = 0; i < 4; i++) {
            l[i] = r.getObject(i + 1) == null ? null : r.getLong(i + 1);
            if (l[i] != null)
              vids.add(l[i]);
          }
          links.add(l);
        }
      }
    }
    Map<Long, Node> nodes = new HashMap<>();
    try (PreparedStatement ps = c.prepareStatement("SELECT VALUE_ID, VALUE_TYPE, VALUE_NAME, LITERAL_TYPE,"
        + " LANGUAGE_TYPE, LONG_VALUE FROM MDSYS.RDF_VALUE$ WHERE VALUE_ID = ANY(?)")) {
      ps.setObject(1, vids.toArray(new Long[0]));
      ResultSet r = ps.executeQuery();
      while (r.next()) {
        Node n = node(r.getString(2), r.getString(6) != null ? r.getString(6) : r.getString(3), r.getString(4), r.getString(5));
        nodes.put(r.getLong(1), n);
        ids.put(n, r.getLong(1));
      }
    }
    DatasetGraph dsg = DatasetGraphFactory.create();
    Graph dflt = dsg.getDefaultGraph();
    for (Long[] l : links) {
      Triple t = Triple.create(nodes.get(l[1]), nodes.get(l[2]), nodes.get(l[3]));
      (l[0] == null ? dflt : dsg.getGraph(nodes.get(l[0]))).add(t);
    }
    return dsg;
  }

  /** A stored value as a Jena node: names are kept as the client escapes them. */
  static Node node(String type, String name, String ltype, String lang) {
    if (type.equals("UR"))
      return NodeFactory.createURI(unescape(name));
    if (type.equals("BN"))
      return NodeFactory.createBlankNode(name.substring(2));
    String lex = name == null ? "" : unescape(name);
    if (lang != null)
      return NodeFactory.createLiteral(lex, lang);
    return ltype == null ? NodeFactory.createLiteral(lex)
        : NodeFactory.createLiteral(lex, TypeMapper.getInstance().getSafeTypeByName(ltype));
  }

  static String unescape(String s) {
    try {
      return s.indexOf('\\') < 0 ? s : ParserBase.unescapeStr(s);
    } catch (RuntimeException e) {
      return s;
    }
  }
}
