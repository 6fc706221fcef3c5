/*
 * Loads the Turtle DATA into both an in-memory Jena model and a database model. It runs each
 * SELECTS query on both and compares the rows as strings. Option prefixes push the same queries
 * through other execution paths. Other tests cover ASK, CONSTRUCT, DESCRIBE, a parse error, a
 * URL-encoded additional predicate, OWL 2 QL rewriting and the mid-tier cache. load must run
 * first; drop removes the QUERYTEST model.
 */
package oracle.spatial.rdf.client.jena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.QueryParseException;
import org.apache.jena.query.QuerySolution;
import org.apache.jena.query.ResultSet;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SPARQL on a model kept in the database (its stand-in here) gives what Jena gives on the same
 * triples in memory.
 */
public class QueryTest
{
  /**
   * The data includes a typed date, a language tag, a literal with an escaped backslash, escaped
   * quotes, an apostrophe and a newline, and a blank node reached through :knows.
   */
  static final String DATA = "@prefix : <http://ex/> . @prefix xsd: <http://www.w3.org/2001/XMLSchema#> .\n"
      + ":a :p :b ; :name \"Ann\" ; :date \"2020-01-02\"^^xsd:date ; :age 30 .\n"
      + ":b :p :c ; :name \"Bob\"@en ; :age 25 ; :note \"back\\\\slash \\\"q\\\" it's\\nline\" .\n"
      + ":c :q :a ; :name \"Cy\" ; :knows [ :name \"anon\" ] .\n";
  /**
   * Each query must return at least one row in memory; sameRows checks this.
   */
  static final String[] SELECTS = {
      "SELECT ?s ?o WHERE { ?s :p ?o }",
      "SELECT ?s ?n ?age WHERE { ?s :name ?n OPTIONAL { ?s :age ?age } FILTER(!bound(?age) || ?age > 26) }",
      "SELECT ?x WHERE { { ?x :p ?y } UNION { ?x :q ?y } }",
      "SELECT DISTINCT ?s WHERE { ?s ?p ?o } ORDER BY DESC(?s) LIMIT 2 OFFSET 1",
      "SELECT ?s ?o WHERE { ?s :p+ ?o } ORDER BY ?s ?o",
      "SELECT ?s WHERE { ?s :name ?n } ORDER BY DESC(?n)",
      "SELECT ?s ?date WHERE { ?s :date ?date }",
      "SELECT ?s ?t WHERE { ?s :note ?t }",
      "SELECT ?b ?n WHERE { ?c :knows ?b . ?b :name ?n }",
      "SELECT ?s ?o ?n ?g WHERE { ?s :p ?o OPTIONAL { ?o :name ?n OPTIONAL { ?s :age ?g } FILTER(?o != :c) } }",
  };
  static Oracle oracle;
  static ModelOracleSem model;
  static Model memory;

  @BeforeClass
  public static void load() throws Exception
  {
    oracle = new Oracle(OracleDatabaseTest.URL, "scott", "tiger");
    model = ModelOracleSem.createOracleSemModel(oracle, "querytest");
    // Clears any triples left in the model by an earlier run.
    model.removeAll();
    memory = ModelFactory.createDefaultModel().read(new StringReader(DATA), null, "TURTLE");
    model.add(memory);
  }

  @AfterClass
  public static void drop() throws Exception
  {
    model.close();
    OracleUtils.dropSemanticModel(oracle, "QUERYTEST");
    oracle.dispose();
  }

  /**
   * Each row becomes "var=value " for each result variable, in result-variable order.
   */
  static List<String> rows(ResultSet rs)
  {
    List<String> rows = new ArrayList<>();
    while (rs.hasNext()) {
      QuerySolution qs = rs.next();
      StringBuilder row = new StringBuilder();
      for (String v : rs.getResultVars())
        row.append(v).append('=').append(qs.get(v)).append(' ');
      // Blank-node labels differ between the stores, so any run of eight or more hex digits or
      // hyphens after '=' becomes "b". For example, "b=1a2b3c4d-ef " becomes "b=b ".
      rows.add(row.toString().replaceAll("=[-0-9a-f]{8,}", "=b"));
    }
    return rows;
  }

  /**
   * The options are put before the PREFIX declaration, so they can be further PREFIX lines.
   */
  static List<String> select(String options, String text, Model m)
  {
    Query q = QueryFactory.create(options + "PREFIX : <http://ex/> " + text);
    try (QueryExecution qe = QueryExecutionFactory.create(q, m)) {
      List<String> rows = rows(qe.execSelect());
      // Without ORDER BY the row order is free, so rows are sorted; ordered queries keep their
      // order, and that order is compared too.
      if (!q.hasOrderBy())
        rows.sort(null);
      return rows;
    }
  }

  static void sameRows(String options)
  {
    for (String q : SELECTS) {
      List<String> expected = select("", q, memory);
      // Keeps a query that returns nothing in both stores from passing.
      assertTrue(q, !expected.isEmpty());
      assertEquals(q, expected, select(options, q, model));
    }
  }

  @Test
  public void selectAskConstructDescribe()
  {
    sameRows("");
    String ask = "PREFIX : <http://ex/> ASK { :a :p ?x . ?x :p :c }";
    // :a :p :b and :b :p :c make this pattern match.
    assertTrue(QueryExecutionFactory.create(ask, model).execAsk());
    // No :p link leads back to :a, so this ASK is false.
    assertTrue(!QueryExecutionFactory.create(ask.replace(":c", ":a"), model).execAsk());
    String construct = "PREFIX : <http://ex/> CONSTRUCT { ?o :r ?s } WHERE { ?s :p ?o }";
    // The two constructed graphs are compared by isomorphism rather than by triple order.
    assertTrue(QueryExecutionFactory.create(construct, memory).execConstruct()
        .isIsomorphicWith(QueryExecutionFactory.create(construct, model).execConstruct()));
    String describe = "PREFIX : <http://ex/> DESCRIBE ?s WHERE { ?s :name \"Ann\" }";
    Model described = QueryExecutionFactory.create(describe, model).execDescribe();
    assertTrue(described.isIsomorphicWith(QueryExecutionFactory.create(describe, memory).execDescribe()));
    try {
      // A truncated query must fail to parse when the execution is created.
      QueryExecutionFactory.create("SELECT ?s WHERE { ?s ", model);
      fail();
    } catch (QueryParseException e) {
    }
  }

  @Test
  public void optionsPickingOtherPaths()
  {
    // The same queries must give the same rows with s2s=f and with jena_executor.
    sameRows("PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#s2s=f> ");
    sameRows("PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#jena_executor> ");
  }

  @Test
  public void urlEncodedAdditionalPredicateKeepsItsCommas()
  {
    // The URL-encoded predicate ends in " > 26" on the object's integer value. So of the two ages,
    // only :a's 30 passes, and :b's 25 does not.
    String ueap = "PREFIX ORACLE_SEM_UEAP_NS: <http://www.oracle.com/semtech#decode(o%24RDFLTYP%2C"
        + "'http%3A%2F%2Fwww.w3.org%2F2001%2FXMLSchema%23integer'%2Co%2Cnull)%20%3E%2026> ";
    assertEquals(List.of("s=http://ex/a o=30^^http://www.w3.org/2001/XMLSchema#integer "),
        select(ueap, "SELECT ?s ?o WHERE { ?s :age ?o }", model));
  }

  @Test
  public void owl2qlRewriting() throws Exception
  {
    ModelOracleSem ql = ModelOracleSem.createOracleSemModel(oracle, "qltest");
    ql.removeAll();
    ql.read(new StringReader("@prefix : <http://ex/> . @prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> .\n"
        + ":Student rdfs:subClassOf :Person . :teaches rdfs:domain :Person . :s1 a :Student . :t1 :teaches :c1 ."),
        null, "TURTLE");
    ql.commit();
    String q = "PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#ql=t> PREFIX : <http://ex/> SELECT ?x WHERE { ?x a :Person }";
    List<String> found = rows(QueryExecutionFactory.create(q, ql).execSelect());
    found.sort(null);
    ql.close();
    // The model is dropped before the assertion, so a failing check does not leave it behind.
    OracleUtils.dropSemanticModel(oracle, "QLTEST");
    assertEquals(List.of("x=http://ex/s1 ", "x=http://ex/t1 "), found);
  }

  @Test
  public void owl2qlOrderByWithLimit()
  {
    // The expected rows come from memory without options; ql=t with no_fall_back must keep both
    // the ORDER BY order and the LIMIT.
    for (String q : new String[] { "SELECT ?n WHERE { ?s :name ?n } ORDER BY DESC(?n) LIMIT 2",
        "SELECT ?o WHERE { :c ?p ?o } ORDER BY ?o LIMIT 2" })
      assertEquals(q, select("", q, memory), select("PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#ql=t,no_fall_back> ", q, model));
  }

  @Test
  public void midtierCache() throws Exception
  {
    ((GraphOracleSem) model.getGraph()).populateCache();
    // The cache filled just above must answer the midtier_cache runs with the same rows as memory.
    sameRows("PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#midtier_cache> ");
  }
}
