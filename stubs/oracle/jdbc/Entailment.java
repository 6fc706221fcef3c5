/*
 * Part of the stand-in for the Oracle database (see OracleDriver): inference, user rulebases and
 * virtual models. An entailment (MDSYS.RDF_RULES_INDEX_INFO, MDSYS.SEM_RULES_INDEX_DATASETS) holds in
 * MDSYS.RDF_ENTAILED$, seen through the view MDSYS."RDFI_<name>", the triples that the listed
 * rulebases infer from the listed models. The built-in rulebases only approximate the server's:
 * Jena's RDFS rule reasoner stands for RDFS, Jena's OWL Micro rule reasoner with forward rules for the
 * full owl:sameAs closure for RDFS++, OWLPRIME, OWL2RL and OWLSIF (the inference option OPT_SAMEAS=T
 * is not modelled, so a long owl:sameAs chain grows as its square), and a one-rule reasoner for RDF;
 * triples about the RDF, RDFS, OWL and XSD vocabularies themselves are left out. A user rulebase is the table MDSYS."RDFR_<name>"; each rule
 * infers as a SPARQL CONSTRUCT over the data would; all of them run until nothing new comes. A
 * triple or rule added to a listed model or rulebase makes the entailment INCOMPLETE, one removed or
 * changed makes it INVALID. A virtual model is the union of its models and of the
 * entailment of its models and rulebases, in the views MDSYS."SEMV_<name>" and "SEMU_<name>" (no
 * duplicates).
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.spatial.rdf.server.parser.sparql.sparqlParse;

import org.apache.jena.graph.Graph;
import org.apache.jena.graph.GraphUtil;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.QueryParseException;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.reasoner.Reasoner;
import org.apache.jena.reasoner.ReasonerRegistry;
import org.apache.jena.reasoner.rulesys.GenericRuleReasoner;
import org.apache.jena.reasoner.rulesys.Rule;
import org.apache.jena.sparql.core.DatasetGraph;
import org.apache.jena.sparql.graph.GraphFactory;
import org.h2.api.Trigger;

public class Entailment implements Trigger {
  private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
  private static final String[] BUILT_IN = { "RDF", "RDFS", "RDFS++", "OWLPRIME", "OWLSIF", "OWL2RL" };
  /** owl:sameAs is symmetric and transitive, and a member takes the other's triples as subject and as object. */
  private static final String SAME_AS = "[(?a owl:sameAs ?b) -> (?b owl:sameAs ?a)]"
      + "[(?a owl:sameAs ?b) (?b owl:sameAs ?c) -> (?a owl:sameAs ?c)]"
      + "[(?a owl:sameAs ?b) (?a ?p ?o) -> (?b ?p ?o)]"
      + "[(?a owl:sameAs ?b) (?s ?p ?a) -> (?s ?p ?b)]";
  private static final String COLUMNS = "START_NODE_ID, P_VALUE_ID, END_NODE_ID, CANON_END_NODE_ID, G_ID, COST";
  private static final Pattern CREATE = Pattern.compile("sem_apis\\.create_(entailment|virtual_model)\\s*\\(\\s*\\?\\s*,"
      + "\\s*sem_models\\s*\\(([^)]*)\\)\\s*,\\s*(?:null|sdo_rdf_rulebases\\s*\\(([^)]*)\\))(.*)", FLAGS);
  private static final Pattern DROP = Pattern.compile("^\\s*begin\\s+sem_apis\\.drop_(entailment|virtual_model)\\s*\\(", FLAGS);
  private static final Pattern RULEBASE = Pattern.compile("^\\s*begin\\s+sdo_rdf_inference\\.(create|drop)_rulebase\\s*\\(", FLAGS);
  private static final Pattern PRIVS = Pattern.compile("\\bfrom\\s+all_tab_privs\\b", FLAGS);
  private static final Pattern ADD_RULE = Pattern.compile(
      "^\\s*insert\\s+into\\s+mdsys\\.rdfr_\\w+\\s*\\(\\s*rule_name\\b[^)]*\\)\\s*values\\s*\\(\\s*\\?", FLAGS);
  private static final Pattern NEXT_VM = Pattern.compile("\\bto_number\\s*\\(\\s*substr\\s*\\(\\s*virtual_model_name\\s*,.*"
      + "\\bfrom\\s+mdsys\\.sem_vmodel_datasets\\s+where\\s+virtual_model_name\\s+like\\s+('[^']*')", FLAGS);
  private static final Pattern VOCABULARY = Pattern.compile(
      "http://www\\.w3\\.org/(1999/02/22-rdf-syntax-ns|2000/01/rdf-schema|2002/07/owl|2001/XMLSchema)#");
  private static final Pattern FILTER_WORD = Pattern.compile("'(?:[^']|'')*'|\\b([A-Za-z]\\w*)\\b");
  private static final Pattern ENTAILMENT_VIEW = Pattern.compile("\"(RDFI|SEMV|SEMU)_(.+)\"$");
  private static final List<String> STATUS = List.of("VALID", "INCOMPLETE", "INVALID");

  private String table;

  static void install(Statement s) throws SQLException {
    s.execute("CREATE TABLE IF NOT EXISTS MDSYS.RDF_RULES_INDEX_INFO (OWNER VARCHAR2(128), INDEX_NAME VARCHAR2(128)"
        + " PRIMARY KEY, STATUS VARCHAR2(30))");
    s.execute("CREATE TABLE IF NOT EXISTS MDSYS.SEM_RULES_INDEX_DATASETS (INDEX_NAME VARCHAR2(128), DATA_TYPE VARCHAR2(16),"
        + " DATA_NAME VARCHAR2(128))");
    s.execute("CREATE TABLE IF NOT EXISTS MDSYS.RDF_ENTAILED$ (INDEX_NAME VARCHAR2(128), " + COLUMNS.replace(",", " NUMBER,")
        + " NUMBER)");
    s.execute("CREATE INDEX IF NOT EXISTS MDSYS.RDF_ENTAILED$_NAME ON MDSYS.RDF_ENTAILED$ (INDEX_NAME)");
    s.execute("CREATE TABLE IF NOT EXISTS MDSYS.SEM_VMODEL_DATASETS (VIRTUAL_MODEL_NAME VARCHAR2(128), DATA_TYPE VARCHAR2(16),"
        + " DATA_NAME VARCHAR2(128))");
    s.execute("CREATE TABLE IF NOT EXISTS MDSYS.SEM_RULEBASE_INFO (OWNER VARCHAR2(128), RULEBASE_NAME VARCHAR2(128) PRIMARY KEY)");
    s.execute("CREATE TRIGGER IF NOT EXISTS MDSYS.RDF_LINK$_ENTAILMENTS AFTER INSERT, DELETE ON MDSYS.RDF_LINK$ FOR EACH ROW CALL '"
        + Entailment.class.getName() + "'");
    for (String rb : BUILT_IN)
      if (!exists(s.getConnection(), "SEM_RULEBASE_INFO WHERE RULEBASE_NAME = ?", rb))
        createRulebase(s.getConnection(), "MDSYS", rb);
  }

  /** The statements of inference, rulebases and virtual models, as SemanticNetwork.route answers. */
  static Object route(StandInStatement st, String text) throws SQLException {
    Matcher m;
    Connection c = st.conn.h2;
    if ((m = StandInStatement.match(CREATE, text)) != null)
      return m.group(1).equalsIgnoreCase("entailment") ? createEntailment(st, m) : createVirtualModel(st, m);
    if ((m = StandInStatement.match(DROP, text)) != null)
      return m.group(1).equalsIgnoreCase("entailment") ? dropEntailment(c, name(st, 1)) : dropVirtualModel(c, name(st, 1));
    if ((m = StandInStatement.match(RULEBASE, text)) != null) {
      String rb = name(st, 1);
      if (m.group(1).equalsIgnoreCase("create"))
        return createRulebase(c, st.conn.schema, rb);
      if (!exists(c, "SEM_RULEBASE_INFO WHERE OWNER = ? AND RULEBASE_NAME = ?", st.conn.schema, rb))
        throw new SQLException("ORA-20000: rulebase " + rb + " does not exist or is not yours", "42000", 20000);
      mark(c, "RULEBASE", rb, "INVALID");
      SemanticNetwork.update(c, "DELETE FROM MDSYS.SEM_RULEBASE_INFO WHERE RULEBASE_NAME = ?", rb);
      return ddl(c, "DROP TABLE MDSYS.\"RDFR_" + rb + "\"");
    }
    if ((m = StandInStatement.match(PRIVS, text)) != null && (text.contains("RDFR_") || st.stringBind(1) != null
        && st.stringBind(1).startsWith("RDFR_")))
      return m.replaceFirst("from (SELECT 'RDFR_' || R.RULEBASE_NAME TABLE_NAME, 'MDSYS' TABLE_SCHEMA, P.PRIVILEGE"
          + " FROM MDSYS.SEM_RULEBASE_INFO R, (VALUES ('SELECT'), ('INSERT'), ('DELETE'), ('UPDATE')) P(PRIVILEGE)"
          + " WHERE P.PRIVILEGE = 'SELECT' OR R.OWNER = CURRENT_SCHEMA) all_tab_privs");
    if ((m = StandInStatement.match(NEXT_VM, text)) != null) // the number after the last _ of the names
      return "SELECT MAX(CAST(REGEXP_SUBSTR(VIRTUAL_MODEL_NAME, '[0-9]+$') AS INT)) + 1 FROM MDSYS.SEM_VMODEL_DATASETS"
          + " WHERE VIRTUAL_MODEL_NAME LIKE UPPER(" + m.group(1) + ")";
    if ((m = StandInStatement.match(ADD_RULE, text)) != null) // rule names are kept upper-cased
      return text.substring(0, m.end() - 1) + "UPPER(?)" + text.substring(m.end());
    return null;
  }

  /** A bound name, upper-cased and checked to be an SQL name. */
  private static String name(StandInStatement st, int idx) throws SQLException {
    String name = st.stringBind(idx);
    return SemanticNetwork.qualifiedSqlName(name == null ? null : name.trim().toUpperCase(Locale.ROOT));
  }

  /** The names of a list 'A', 'B', upper-cased (RDFS++ among them). */
  static List<String> names(String list) throws SQLException {
    List<String> names = new ArrayList<>();
    if (list != null)
      for (String n : list.split(",")) {
        n = n.trim().replace("'", "").toUpperCase(Locale.ROOT);
        if (!n.matches("[\\w$#+]+"))
          throw new SQLException("ORA-44004: invalid qualified SQL name " + n, "42000", 44004);
        names.add(n);
      }
    return names;
  }

  private static boolean exists(Connection c, String tableAndCondition, String... values) throws SQLException {
    try (PreparedStatement ps = c.prepareStatement("SELECT 1 FROM MDSYS." + tableAndCondition)) {
      for (int i = 0; i < values.length; i++)
        ps.setString(i + 1, values[i]);
      return ps.executeQuery().next();
    }
  }

  private static int ddl(Connection c, String sql) throws SQLException {
    try (Statement s = c.createStatement()) {
      s.execute(sql);
    }
    return 0;
  }

  private static int createRulebase(Connection c, String owner, String rb) throws SQLException {
    if (exists(c, "SEM_RULEBASE_INFO WHERE RULEBASE_NAME = ?", rb))
      throw new SQLException("ORA-55325: rulebase " + rb + " already exists", "42000", 55325);
    SemanticNetwork.update(c, "INSERT INTO MDSYS.SEM_RULEBASE_INFO VALUES (?, ?)", owner, rb);
    ddl(c, "CREATE TABLE MDSYS.\"RDFR_" + rb + "\" (RULE_NAME VARCHAR2(30) PRIMARY KEY, ANTECEDENTS VARCHAR2(4000),"
        + " FILTER VARCHAR2(4000), CONSEQUENTS VARCHAR2(4000))");
    return ddl(c, "CREATE TRIGGER MDSYS.\"RDFR_" + rb + "_ENTAILMENTS\" AFTER INSERT, UPDATE, DELETE ON MDSYS.\"RDFR_" + rb
        + "\" FOR EACH ROW CALL '" + Entailment.class.getName() + "'");
  }

  /** Moves the entailments of a model or rulebase (type MODEL or RULEBASE) to a worse status. */
  private static void mark(Connection c, String type, Object name, String status) throws SQLException {
    SemanticNetwork.update(c, "UPDATE MDSYS.RDF_RULES_INDEX_INFO SET STATUS = ? WHERE STATUS IN ('VALID', 'INCOMPLETE') AND STATUS <> ?"
        + " AND INDEX_NAME IN (SELECT INDEX_NAME FROM MDSYS.SEM_RULES_INDEX_DATASETS WHERE DATA_TYPE = ? AND DATA_NAME = "
        + (name instanceof String ? "?)" : "(SELECT MODEL_NAME FROM MDSYS.RDF_MODEL$ WHERE MODEL_ID = ?))"),
        status, status, type, name);
  }

  /** The entailment of exactly these models and rulebases, or null. */
  static String entailmentOf(Connection c, List<String> models, List<String> rulebases) throws SQLException {
    Set<String> wanted = new TreeSet<>();
    models.forEach(m -> wanted.add("MODEL " + m));
    rulebases.forEach(r -> wanted.add("RULEBASE " + r));
    Map<String, Set<String>> sets = new HashMap<>();
    try (Statement s = c.createStatement()) {
      ResultSet rs = s.executeQuery("SELECT INDEX_NAME, DATA_TYPE || ' ' || DATA_NAME FROM MDSYS.SEM_RULES_INDEX_DATASETS");
      while (rs.next())
        sets.computeIfAbsent(rs.getString(1), k -> new TreeSet<>()).add(rs.getString(2));
    }
    for (Map.Entry<String, Set<String>> e : sets.entrySet())
      if (e.getValue().equals(wanted))
        return e.getKey();
    return null;
  }

  /**
   * CREATE_ENTAILMENT(name, models, rulebases, REACH_CLOSURE, [INCLUDE_DEFAULT_G, ]components,
   * options[, DELTA_IN]): computes the entailment anew. With LOCAL_NG_INF=T each named graph is
   * inferred from itself and the default graphs, and the triples inferred for the default graph
   * stay; the triples of DELTA_IN models move into the entailment.
   */
  private static int createEntailment(StandInStatement st, Matcher m) throws SQLException {
    Connection c = st.conn.h2;
    String index = name(st, 1), rest = m.group(4).toUpperCase(Locale.ROOT);
    boolean includeDefault = rest.contains("INCLUDE_DEFAULT_G");
    List<String> models = names(m.group(2)), rulebases = names(m.group(3));
    List<String> delta = rest.contains("DELTA_IN") ? names(st.stringBind(4)) : List.of();
    String options = st.stringBind(includeDefault ? 4 : 3);
    // Of the options string, only LOCAL_NG_INF=T is read here, and options such as DOP=n or INC=T
    // are ignored, whereas Oracle applies them.
    boolean local = options != null && options.toUpperCase(Locale.ROOT).contains("LOCAL_NG_INF=T");
    List<Reasoner> reasoners = new ArrayList<>();
    List<Query> rules = new ArrayList<>();
    for (String rb : rulebases)
      if (!exists(c, "SEM_RULEBASE_INFO WHERE RULEBASE_NAME = ?", rb))
        throw new SQLException("ORA-20000: rulebase " + rb + " does not exist", "42000", 20000);
      else if (!reasoner(rb, reasoners))
        rules(c, rb, rules);
    StringJoiner sources = new StringJoiner(",");
    for (String model : models)
      if (SemanticNetwork.modelId(c, model) == null)
        throw new SQLException("ORA-55300: model " + model + " does not exist", "42000", 55300);
      else
        sources.add("MDSYS.\"RDFM_" + model + "\"");
    Map<Node, Long> ids = new HashMap<>();
    DatasetGraph data = SparqlMatch.load(c, sources.toString(), ids);
    Graph all = GraphFactory.createDefaultGraph(), dflt = data.getDefaultGraph();
    data.find().forEachRemaining(q -> all.add(q.asTriple()));
    Map<Node, Graph> inferred = new HashMap<>();
    if (local) {
      Graph fromDefault = closure(dflt, reasoners, rules);
      for (Node g : (Iterable<Node>) data::listGraphNodes) {
        Graph both = GraphFactory.createDefaultGraph();
        GraphUtil.addInto(both, dflt);
        GraphUtil.addInto(both, data.getGraph(g));
        inferred.put(g, minus(closure(both, reasoners, rules), both, fromDefault));
      }
    } else {
      Graph withDelta = GraphFactory.createDefaultGraph();
      GraphUtil.addInto(withDelta, all);
      for (String model : delta)
        SparqlMatch.load(c, "MDSYS.\"RDFM_" + model + "\"", ids).find().forEachRemaining(q -> withDelta.add(q.asTriple()));
      inferred.put(null, minus(closure(withDelta, reasoners, rules), all, GraphFactory.createGraphMem()));
    }
    if (exists(c, "RDF_RULES_INDEX_INFO WHERE INDEX_NAME = ?", index)) {
      SemanticNetwork.update(c, "DELETE FROM MDSYS.RDF_ENTAILED$ WHERE INDEX_NAME = ?" + (local ? " AND G_ID IS NOT NULL" : ""), index);
      SemanticNetwork.update(c, "DELETE FROM MDSYS.SEM_RULES_INDEX_DATASETS WHERE INDEX_NAME = ?", index);
      SemanticNetwork.update(c, "UPDATE MDSYS.RDF_RULES_INDEX_INFO SET STATUS = 'VALID' WHERE INDEX_NAME = ?", index);
    } else {
      SemanticNetwork.update(c, "INSERT INTO MDSYS.RDF_RULES_INDEX_INFO VALUES (?, ?, 'VALID')", st.conn.schema, index);
      ddl(c, "CREATE OR REPLACE VIEW MDSYS.\"RDFI_" + index + "\" AS SELECT " + COLUMNS
          + " FROM MDSYS.RDF_ENTAILED$ WHERE INDEX_NAME = '" + index + "'");
    }
    for (String model : models)
      SemanticNetwork.update(c, "INSERT INTO MDSYS.SEM_RULES_INDEX_DATASETS VALUES (?, 'MODEL', ?)", index, model);
    for (String rb : rulebases)
      SemanticNetwork.update(c, "INSERT INTO MDSYS.SEM_RULES_INDEX_DATASETS VALUES (?, 'RULEBASE', ?)", index, rb);
    long modelId = SemanticNetwork.modelId(c, models.get(0));
    try (PreparedStatement ps = c.prepareStatement("INSERT INTO MDSYS.RDF_ENTAILED$ VALUES (?, ?, ?, ?, ?, ?, 1)")) {
      for (Map.Entry<Node, Graph> e : inferred.entrySet())
        for (Triple t : e.getValue().find(Triple.ANY).toList()) {
          ps.setString(1, index);
          ps.setLong(2, id(c, t.getSubject(), ids, modelId));
          ps.setLong(3, id(c, t.getPredicate(), ids, modelId));
          ps.setLong(4, id(c, t.getObject(), ids, modelId));
          ps.setLong(5, id(c, t.getObject(), ids, modelId));
          ps.setObject(6, e.getKey() == null ? null : ids.get(e.getKey()));
          ps.addBatch();
        }
      ps.executeBatch();
    }
    for (String model : delta)
      SemanticNetwork.update(c, "DELETE FROM MDSYS.RDF_LINK$ WHERE MODEL_ID = ?", SemanticNetwork.modelId(c, model));
    return 0;
  }

  /** Adds the Jena reasoner of a built-in rulebase; false for a user rulebase. */
  private static boolean reasoner(String rb, List<Reasoner> reasoners) {
    switch (rb) {
      case "RDF":
        return reasoners.add(new GenericRuleReasoner(Rule.parseRules("[(?s ?p ?o) -> (?p rdf:type rdf:Property)]")));
      case "RDFS":
        return reasoners.add(ReasonerRegistry.getRDFSReasoner());
      case "RDFS++":
      case "OWLPRIME":
      case "OWL2RL":
      case "OWLSIF":
        GenericRuleReasoner sameAs = new GenericRuleReasoner(Rule.parseRules(SAME_AS));
        sameAs.setMode(GenericRuleReasoner.FORWARD_RETE);
        return reasoners.add(ReasonerRegistry.getOWLMicroReasoner()) && reasoners.add(sameAs);
      default:
        return false;
    }
  }

  /** The rules of a user rulebase as CONSTRUCT queries; variables named in a filter get their '?'. */
  private static void rules(Connection c, String rb, List<Query> rules) throws SQLException {
    try (Statement s = c.createStatement()) {
      ResultSet rs = s.executeQuery("SELECT ANTECEDENTS, FILTER, CONSEQUENTS FROM MDSYS.\"RDFR_" + rb + "\"");
      while (rs.next()) {
        String where = sparqlParse.patterns(rs.getString(1)), filter = rs.getString(2);
        if (filter != null) {
          Set<String> vars = new HashSet<>();
          Matcher v = Pattern.compile("\\?(\\w+)").matcher(where);
          while (v.find())
            vars.add(v.group(1));
          where += " FILTER(" + FILTER_WORD.matcher(filter).replaceAll(w -> w.group(1) != null && vars.contains(w.group(1))
              ? "?" + w.group(1) : Matcher.quoteReplacement(w.group())) + ")";
        }
        try {
          rules.add(QueryFactory.create("CONSTRUCT { " + sparqlParse.patterns(rs.getString(3)) + " } WHERE { " + where + " }"));
        } catch (QueryParseException e) {
          throw new SQLException("ORA-29532: rule of " + rb + ": " + e.getMessage(), "42000", 29532);
        }
      }
    }
  }

  /** The data with all that the reasoners and the rules infer from it, until nothing new comes. */
  private static Graph closure(Graph data, List<Reasoner> reasoners, List<Query> rules) {
    Graph all = GraphFactory.createDefaultGraph();
    GraphUtil.addInto(all, data);
    for (int size = -1; size != all.size(); ) {
      size = all.size();
      for (Reasoner r : reasoners)
        GraphUtil.add(all, r.bind(all).find(Triple.ANY).toList());
      for (Query q : rules)
        GraphUtil.addInto(all, QueryExecutionFactory.create(q, ModelFactory.createModelForGraph(all)).execConstruct().getGraph());
    }
    return all;
  }

  /** The triples of a closure in neither of two graphs, and not about the RDF, RDFS, OWL, XSD vocabularies. */
  private static Graph minus(Graph closure, Graph data, Graph other) {
    Graph g = GraphFactory.createDefaultGraph();
    closure.find(Triple.ANY).forEachRemaining(t -> {
      if (!data.contains(t) && !other.contains(t) && !VOCABULARY.matcher(t.getSubject().toString()).lookingAt())
        g.add(t);
    });
    return g;
  }

  /** The value id of a node, stored first if it is new. */
  private static long id(Connection c, Node n, Map<Node, Long> ids, long modelId) throws SQLException {
    Long id = ids.get(n);
    if (id == null) {
      String enc = n.isURI() ? "<" + n.getURI() + ">" : n.isBlank() ? "_:" + n.getBlankNodeLabel()
          : "\"" + SparqlMatch.escape(n.getLiteralLexicalForm()) + "\"" + (!n.getLiteralLanguage().isEmpty()
              ? "@" + n.getLiteralLanguage() : "^^<" + n.getLiteralDatatypeURI() + ">");
      ids.put(n, id = SemanticNetwork.intern(c, SemanticNetwork.parseTerm(enc, modelId, null)));
    }
    return id;
  }

  /** Raises the error of an entailment read through its view, or a virtual model's, in a worse status than allowed. */
  static void checkStatus(Connection c, String view, String allowed) throws SQLException {
    Matcher m = ENTAILMENT_VIEW.matcher(view);
    if (m.find())
      try (PreparedStatement ps = c.prepareStatement("SELECT INDEX_NAME, STATUS FROM MDSYS.RDF_RULES_INDEX_INFO WHERE INDEX_NAME "
          + (m.group(1).equals("RDFI") ? "= ?" : "IN (SELECT DATA_NAME FROM MDSYS.SEM_VMODEL_DATASETS WHERE DATA_TYPE = 'ENTAILMENT'"
              + " AND VIRTUAL_MODEL_NAME = ?)"))) {
        ps.setString(1, m.group(2));
        ResultSet rs = ps.executeQuery();
        if (rs.next() && STATUS.indexOf(rs.getString(2)) > Math.max(0, STATUS.indexOf(String.valueOf(allowed).toUpperCase(Locale.ROOT))))
          throw new SQLException("ORA-20000: entailment " + rs.getString(1) + " is " + rs.getString(2), "42000", 20000);
      }
  }

  private static int dropEntailment(Connection c, String index) throws SQLException {
    if (SemanticNetwork.update(c, "DELETE FROM MDSYS.RDF_RULES_INDEX_INFO WHERE INDEX_NAME = ?", index) == 0)
      throw new SQLException("ORA-20000: entailment " + index + " does not exist", "42000", 20000);
    SemanticNetwork.update(c, "DELETE FROM MDSYS.SEM_RULES_INDEX_DATASETS WHERE INDEX_NAME = ?", index);
    SemanticNetwork.update(c, "DELETE FROM MDSYS.RDF_ENTAILED$ WHERE INDEX_NAME = ?", index);
    return ddl(c, "DROP VIEW IF EXISTS MDSYS.\"RDFI_" + index + "\"");
  }

  /** CREATE_VIRTUAL_MODEL(name, models, rulebases): a model of negative id read through its views. */
  private static int createVirtualModel(StandInStatement st, Matcher m) throws SQLException {
    Connection c = st.conn.h2;
    String vm = name(st, 1), list = m.group(2);
    for (int i = 2; list.contains("?"); i++) // names bound
      list = list.replaceFirst("\\?", Matcher.quoteReplacement("'" + st.stringBind(i) + "'"));
    List<String> models = names(list), rulebases = names(m.group(3));
    if (SemanticNetwork.modelId(c, vm) != null)
      throw new SQLException("ORA-55337: virtual model " + vm + " already exists", "42000", 55337);
    String index = rulebases.isEmpty() ? null : entailmentOf(c, models, rulebases);
    if (!rulebases.isEmpty() && index == null)
      throw new SQLException("ORA-20000: no entailment of these models and rulebases", "42000", 20000);
    StringJoiner in = new StringJoiner("', '", "'", "'");
    for (String model : models)
      if (SemanticNetwork.modelId(c, model) == null)
        throw new SQLException("ORA-55300: model " + model + " does not exist", "42000", 55300);
      else
        in.add(model);
    SemanticNetwork.update(c, "INSERT INTO MDSYS.RDF_MODEL$ (OWNER, MODEL_ID, MODEL_NAME) SELECT ?, LEAST(COALESCE(MIN(MODEL_ID), 0), 0) - 1, ?"
        + " FROM MDSYS.RDF_MODEL$", st.conn.schema, vm);
    for (String model : models)
      SemanticNetwork.update(c, "INSERT INTO MDSYS.SEM_VMODEL_DATASETS VALUES (?, 'MODEL', ?)", vm, model);
    for (String rb : rulebases)
      SemanticNetwork.update(c, "INSERT INTO MDSYS.SEM_VMODEL_DATASETS VALUES (?, 'RULEBASE', ?)", vm, rb);
    if (index != null)
      SemanticNetwork.update(c, "INSERT INTO MDSYS.SEM_VMODEL_DATASETS VALUES (?, 'ENTAILMENT', ?)", vm, index);
    String union = "SELECT " + COLUMNS + " FROM MDSYS.RDF_LINK$ WHERE MODEL_ID IN (SELECT MODEL_ID FROM MDSYS.RDF_MODEL$"
        + " WHERE MODEL_NAME IN (" + in + "))" + (index == null ? ""
            : " UNION %s SELECT " + COLUMNS + " FROM MDSYS.RDF_ENTAILED$ WHERE INDEX_NAME = '" + index + "'");
    ddl(c, "CREATE VIEW MDSYS.\"SEMV_" + vm + "\" AS " + String.format(union, "ALL"));
    return ddl(c, "CREATE VIEW MDSYS.\"SEMU_" + vm + "\" AS SELECT DISTINCT * FROM (" + String.format(union, "") + ")");
  }

  private static int dropVirtualModel(Connection c, String vm) throws SQLException {
    if (SemanticNetwork.update(c, "DELETE FROM MDSYS.SEM_VMODEL_DATASETS WHERE VIRTUAL_MODEL_NAME = ?", vm) == 0)
      throw new SQLException("ORA-20000: virtual model " + vm + " does not exist", "42000", 20000);
    SemanticNetwork.update(c, "DELETE FROM MDSYS.RDF_MODEL$ WHERE MODEL_NAME = ? AND MODEL_ID < 0", vm);
    ddl(c, "DROP VIEW IF EXISTS MDSYS.\"SEMV_" + vm + "\"");
    return ddl(c, "DROP VIEW IF EXISTS MDSYS.\"SEMU_" + vm + "\"");
  }

  // ---- the trigger on MDSYS.RDF_LINK$ and on the rulebase tables ----

  public void init(Connection c, String schema, String trigger, String table, boolean before, int type) {
    this.table = table;
  }

  public void fire(Connection c, Object[] oldRow, Object[] newRow) throws SQLException {
    boolean link = table.equals("RDF_LINK$");
    mark(c, link ? "MODEL" : "RULEBASE", link ? (oldRow == null ? newRow : oldRow)[0] : table.substring(5),
        oldRow == null ? "INCOMPLETE" : "INVALID");
  }
}
