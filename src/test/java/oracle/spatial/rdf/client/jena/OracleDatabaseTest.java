/*
 * Covers the basic storage layer: connection checks, models that persist across connections,
 * triples returned exactly as stored, prefixes, commit and rollback, and pooled connections. Each
 * test gets its own Oracle, opened before it and disposed after it. Tests that need a second view
 * open another connection to see only committed data. URL is shared by the other test classes.
 */
package oracle.spatial.rdf.client.jena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;
import java.util.Set;

import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.QueryExecutionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Models, triples, prefixes, transactions and pools kept in the database (its stand-in here).
 */
public class OracleDatabaseTest
{
  static final String URL = "jdbc:oracle:thin:@localhost:1521:orcl";

  private final Node s = NodeFactory.createURI("http://example.org/s");
  private final Node p = NodeFactory.createURI("http://example.org/p");
  private Oracle oracle;

  @Before
  public void connect()
  {
    oracle = new Oracle(URL, "scott", "tiger");
  }

  @After
  public void dispose() throws Exception
  {
    oracle.dispose();
  }

  /**
   * Repeats a 20-character chunk holding quotes until the text reaches 5000 characters, which
   * happens after exactly 250 chunks.
   */
  private static String longText()
  {
    StringBuilder sb = new StringBuilder();
    while (sb.length() < 5000)
      sb.append("long \"literal\" text ");
    return sb.toString();
  }

  @Test
  public void connectionMustNotBeNull() throws Exception
  {
    try {
      // A null connection must be refused with this exact message.
      new Oracle((oracle.jdbc.OracleConnection) null);
      fail();
    } catch (RuntimeException e) {
      assertEquals("Connection must not be null.", e.getMessage());
    }
  }

  @Test
  public void connectsWithDebugLogging() throws Exception
  {
    org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(Oracle.class);
    // The level is set back to null in finally, so the logger takes its level from its parent
    // again after the test.
    log.setLevel(org.apache.log4j.Level.DEBUG);
    try {
      new Oracle(URL, "scott", "tiger").dispose();
    } finally {
      log.setLevel(null);
    }
  }

  @Test
  public void modelKeepsItsTriplesUntilDropped() throws Exception
  {
    ModelOracleSem model = ModelOracleSem.createOracleSemModel(oracle, "dbtest_keep");
    model.getGraph().add(Triple.create(s, p, NodeFactory.createLiteral("kept")));
    model.close();

    // A second connection sees the triple written and closed through the first. After the drop the
    // name reads as empty, and it is dropped again after being opened that way.
    Oracle other = new Oracle(URL, "scott", "tiger");
    GraphOracleSem reopened = new GraphOracleSem(other, "dbtest_keep");
    assertEquals(1, reopened.size());
    reopened.close();
    OracleUtils.dropSemanticModel(other, "DBTEST_KEEP");
    assertEquals(0, new GraphOracleSem(other, "dbtest_keep").size());
    OracleUtils.dropSemanticModel(other, "DBTEST_KEEP");
    other.dispose();
  }

  @Test
  public void triplesComeBackAsStored() throws Exception
  {
    GraphOracleSem graph = new GraphOracleSem(oracle, "dbtest_triples");
    graph.clearRepository();
    Node bnode = NodeFactory.createBlankNode("b-1");
    // The objects cover a URI with an apostrophe, a blank node, quotes, a backslash and a tab, a
    // language tag, a typed literal and a 5000-character literal. Together with the blank node
    // used as a subject, that makes 7 triples, 6 of them with subject s.
    Node[] objects = {
        NodeFactory.createURI("http://example.org/o'1"),
        bnode,
        NodeFactory.createLiteral("plain \"quoted\" \\ back\tslash"),
        NodeFactory.createLiteral("chat", "fr"),
        NodeFactory.createLiteral("42", XSDDatatype.XSDint),
        NodeFactory.createLiteral(longText()),
    };
    Set<Triple> all = new HashSet<Triple>();
    for (Node o : objects)
      all.add(Triple.create(s, p, o));
    all.add(Triple.create(bnode, p, s));
    for (Triple t : all)
      graph.add(t);

    assertEquals(all, graph.find(Node.ANY, Node.ANY, Node.ANY).toSet());
    assertEquals(objects.length, graph.find(s, Node.ANY, Node.ANY).toList().size());
    for (Node o : objects) {
      assertEquals(Triple.create(s, p, o), graph.find(Node.ANY, Node.ANY, o).next());
      assertTrue(graph.contains(s, p, o));
    }
    assertEquals(all.size(), graph.size());

    graph.delete(Triple.create(s, p, objects[0]));
    // Deleting a triple that was never stored changes nothing, so the size drops by exactly one.
    graph.delete(Triple.create(s, p, NodeFactory.createLiteral("never stored")));
    assertFalse(graph.contains(s, p, objects[0]));
    assertEquals(all.size() - 1, graph.size());
    graph.removeAll();
    assertTrue(graph.isEmpty());
    graph.close();
  }

  @Test
  public void prefixesAreKeptInTheDatabase() throws Exception
  {
    ModelOracleSem model = ModelOracleSem.createOracleSemModel(oracle, "dbtest_prefix");
    model.setNsPrefix("ex", "http://example.org/");
    model.close();
    ModelOracleSem reopened = ModelOracleSem.createOracleSemModel(new Oracle(URL, "scott", "tiger"), "dbtest_prefix");
    assertEquals("http://example.org/", reopened.getNsPrefixURI("ex"));
    reopened.close();
  }

  @Test
  public void transactionHandlerCommitsAndRollsBack() throws Exception
  {
    GraphOracleSem graph = new GraphOracleSem(oracle, "dbtest_tx");
    graph.clearRepository();
    OracleTransactionHandler th = graph.getTransactionHandler();
    // The abort removes only the uncommitted triple and leaves 1. A separate connection also reads
    // 1, which shows the first triple was committed.
    th.begin();
    graph.add(Triple.create(s, p, NodeFactory.createLiteral("committed")));
    assertEquals(1, graph.size());
    th.commit();
    th.begin();
    graph.add(Triple.create(s, p, NodeFactory.createLiteral("rolled back")));
    assertEquals(2, graph.size());
    th.abort();
    assertEquals(1, graph.size());

    Oracle other = new Oracle(URL, "scott", "tiger");
    assertEquals(1, new GraphOracleSem(other, "dbtest_tx").size());
    other.dispose();
    graph.close();
  }

  @Test
  public void rollbackUndoesUncommittedUpdates() throws Exception
  {
    try {
      // Drops the table left by an earlier run, ignoring the error if there is none. The CREATE is
      // DDL, so the table survives the rollback, while the uncommitted insert is undone and the
      // count is 0.
      oracle.executeSQL("DROP TABLE dbtest_rb");
    } catch (java.sql.SQLException e) {
    }
    oracle.executeSQL("CREATE TABLE dbtest_rb(x NUMBER)");
    oracle.executeUpdate("INSERT INTO dbtest_rb VALUES (1)");
    oracle.rollbackTransaction();
    java.sql.ResultSet rs = oracle.executeQuery("SELECT COUNT(*) FROM dbtest_rb");
    rs.next();
    assertEquals(0, rs.getInt(1));
    OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
    oracle.executeSQL("DROP TABLE dbtest_rb");
  }

  @Test
  public void poolsHandOutWorkingConnections() throws Exception
  {
    OraclePool pool = new OraclePool(URL, "scott", "tiger", "dbtest_pool");
    // The pool is registered under its own name and looked up by that name. A second getOracle
    // later empties the model, and the pool is unregistered at the end.
    OraclePoolManager.registerOraclePool(pool.getName(), pool);
    Oracle pooled = OraclePoolManager.get("dbtest_pool").getOracle();
    GraphOracleSem graph = new GraphOracleSem(pooled, "dbtest_pool");
    graph.clearRepository();
    graph.add(Triple.create(s, p, s));
    graph.getTransactionHandler().commit();
    assertEquals(1, QueryTest.rows(QueryExecutionFactory.create("SELECT * { ?s ?p ?o }", new ModelOracleSem(graph)).execSelect()).size());
    new GraphOracleSem(OraclePoolManager.get("dbtest_pool").getOracle(), "dbtest_pool").removeAll();
    graph.close();
    pooled.dispose();
    OraclePoolManager.unregisterOraclePool("dbtest_pool");
  }
}
