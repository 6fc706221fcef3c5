/*
 * Uses a DatasetGraphOracleSem over one model to check quad add, find, delete and graph listing, a
 * hybrid dataset over an in-memory store, and SPARQL Update. Before each test the dataset is
 * created from a fresh connection and cleared. After each test it is closed and its model dropped,
 * so no test sees another's quads.
 */
package oracle.spatial.rdf.client.jena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.query.DatasetFactory;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.sparql.core.DatasetGraph;
import org.apache.jena.sparql.core.DatasetGraphFactory;
import org.apache.jena.sparql.core.Quad;
import org.apache.jena.update.UpdateAction;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Named graphs and SPARQL Update on a model kept in the database (its stand-in here).
 */
public class DatasetTest
{
  private final Node g1 = NodeFactory.createURI("http://ex/g1");
  private final Node s = NodeFactory.createURI("http://ex/s");
  private final Node p = NodeFactory.createURI("http://ex/p");
  private Oracle oracle;
  private GraphOracleSem graph;
  private DatasetGraphOracleSem dataset;

  @Before
  public void open() throws Exception
  {
    oracle = new Oracle(OracleDatabaseTest.URL, "scott", "tiger");
    graph = new GraphOracleSem(oracle, "datasettest");
    dataset = DatasetGraphOracleSem.createFrom(graph);
    dataset.clear();
  }

  @After
  public void close() throws Exception
  {
    dataset.close();
    OracleUtils.dropSemanticModel(oracle, "DATASETTEST");
    oracle.dispose();
  }

  /**
   * Runs a SELECT over the dataset and turns each solution into the text "g o", where an unbound
   * variable prints as null. The rows are sorted so assertions do not depend on result order.
   */
  private static List<String> select(DatasetGraph dsg, String query)
  {
    List<String> rows = new ArrayList<>();
    try (QueryExecution qe = QueryExecutionFactory.create(query, DatasetFactory.wrap(dsg))) {
      qe.execSelect().forEachRemaining(qs -> rows.add(qs.get("g") + " " + qs.get("o")));
    }
    rows.sort(null);
    return rows;
  }

  @Test
  public void quadsAndGraphs() throws Exception
  {
    dataset.add(new Quad(g1, s, p, NodeFactory.createLiteral("one")));
    // The default-graph quad is left out of GRAPH ?g patterns and of listGraphNodes, so g1 is the
    // only named graph and the query returns one row. A find on s and p still counts both quads.
    dataset.add(new Quad(Quad.defaultGraphIRI, s, p, NodeFactory.createLiteral("zero")));
    dataset.commitTransaction();
    assertEquals(1, count(dataset.find(g1, Node.ANY, Node.ANY, Node.ANY)));
    assertEquals(2, count(dataset.find(Node.ANY, s, p, Node.ANY)));
    assertEquals(g1, dataset.listGraphNodes().next());
    assertTrue(dataset.containsGraph(g1));
    String graphs = "SELECT ?g ?o WHERE { GRAPH ?g { ?s ?p ?o } }";
    assertEquals(List.of("http://ex/g1 one"), select(dataset, graphs));
    dataset.delete(new Quad(g1, s, p, NodeFactory.createLiteral("one")));
    assertEquals(0, count(dataset.find(g1, Node.ANY, Node.ANY, Node.ANY)));
    assertTrue(dataset.toString().contains("DATASETTEST"));
  }

  @Test
  public void aBlankNodeIsFoundInAGraphWhoseNameIsNotAscii() throws Exception
  {
    Node g = NodeFactory.createURI("http://ex/\u00e9"), b = NodeFactory.createBlankNode();
    dataset.add(new Quad(g, b, p, NodeFactory.createLiteral("one")));
    dataset.commitTransaction();
    assertEquals(1, count(dataset.find(g, b, Node.ANY, Node.ANY)));
  }

  @Test
  public void datasetOnAModelThatExists() throws Exception
  {
    dataset.add(new Quad(g1, s, p, NodeFactory.createLiteral("one")));
    dataset.commitTransaction();
    DatasetGraphOracleSem existing = DatasetGraphOracleSem.createFrom(new GraphOracleSem(oracle, "datasettest"));
    assertEquals(g1, existing.listGraphNodes().next());
    existing.getGraph(g1).clear();
    assertEquals(0, existing.size());
  }

  @Test
  public void hybridOverThirdPartyStore() throws Exception
  {
    dataset.add(new Quad(g1, s, p, NodeFactory.createLiteral("one")));
    dataset.commitTransaction();
    DatasetGraph memory = DatasetGraphFactory.create();
    // Building the hybrid copies the g1 quad into the in-memory dataset, as the next assertion
    // shows. Queries over the hybrid then return the same named-graph rows.
    DatasetGraphOracleHybrid hybrid = DatasetGraphOracleHybrid.createFrom(graph, memory, true, 1, 1000);
    assertEquals(1, count(memory.find(g1, s, p, Node.ANY)));
    assertEquals(List.of("http://ex/g1 one"), select(hybrid, "SELECT ?g ?o WHERE { GRAPH ?g { ?s ?p ?o } }"));
  }

  @Test
  public void sparqlUpdate() throws Exception
  {
    // Inserts four quads: a and b into g1, c into g2, and d into the default graph.
    UpdateAction.parseExecute("INSERT DATA { GRAPH <http://ex/g1> { <http://ex/s> <http://ex/p> 'a', 'b' }"
        + " GRAPH <http://ex/g2> { <http://ex/s> <http://ex/p> 'c' } <http://ex/s> <http://ex/p> 'd' }", dataset);
    assertEquals(4, count(dataset.find()));
    UpdateAction.parseExecute("DELETE WHERE { GRAPH <http://ex/g1> { ?s ?p 'a' } }", dataset);
    assertEquals(List.of("http://ex/g1 b", "http://ex/g2 c"), select(dataset, "SELECT ?g ?o { GRAPH ?g { ?s ?p ?o } }"));
    UpdateAction.parseExecute("CLEAR GRAPH <http://ex/g1>", dataset);
    UpdateAction.parseExecute("DROP GRAPH <http://ex/g2>", dataset);
    assertFalse(dataset.find(Node.ANY, Node.ANY, Node.ANY, NodeFactory.createLiteral("c")).hasNext());
    ModelOracleSem model = new ModelOracleSem(graph);
    // The model view over the graph works on the default graph only, so d is replaced by e. The
    // last query has no ?g, which makes every row start with "null".
    UpdateAction.parseExecute("DELETE WHERE { ?s ?p 'd' }; INSERT DATA { <http://ex/s> <http://ex/p> 'e' }", model);
    assertEquals(List.of("null e"), select(dataset, "SELECT ?o { ?s ?p ?o }"));
  }

  /**
   * Counts by consuming the iterator, so it cannot be read again afterwards.
   */
  private static int count(java.util.Iterator<?> it)
  {
    int n = 0;
    for (; it.hasNext(); it.next())
      n++;
    return n;
  }
}
