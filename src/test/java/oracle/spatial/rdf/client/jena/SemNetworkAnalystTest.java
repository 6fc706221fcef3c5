/*
 * Each test loads five links into model nettest: A, B, C, D joined by road, A to C by ferry, and X
 * to Y by road. It then builds a SemNetworkAnalyst with road cost 1 and ferry cost 5. Paths come
 * back as arrays that alternate node, link, node. The tests check Dijkstra and A* shortest paths,
 * reachable sets within a cost, undirected links, the surrounding subgraph with its DOT text, and
 * a powerlaw partition table. They also run two command-line entry points, capturing System.err
 * and reading the files those entry points write.
 */
package oracle.spatial.rdf.client.jena;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.rdf.model.Model;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Network analysis over a model of weighted links: A -road-> B -road-> C -road-> D, A -ferry-> C, X -road-> Y;
 * a road costs 1, the ferry 5.
 */
public class SemNetworkAnalystTest
{
  private static Node n(String name)
  {
    return NodeFactory.createURI("http://example.org/" + name);
  }

  private final Node road = n("road"), ferry = n("ferry");
  private Oracle db;
  private GraphOracleSem graph;

  @Before
  public void load() throws Exception
  {
    db = new Oracle(OracleDatabaseTest.URL, "scott", "tiger");
    graph = new GraphOracleSem(db, "nettest");
    // @Before runs this for every test, so each test starts from the same five links.
    graph.clearRepository();
    for (String[] t : new String[][] { { "A", "road", "B" }, { "B", "road", "C" }, { "C", "road", "D" },
        { "A", "ferry", "C" }, { "X", "road", "Y" } })
      graph.add(Triple.create(n(t[0]), n(t[1]), n(t[2])));
    graph.commitTransaction();
  }

  @After
  public void dispose() throws Exception
  {
    graph.close();
    db.dispose();
  }

  /**
   * Link costs are keyed by predicate node: road 1.0, ferry 5.0.
   */
  private SemNetworkAnalyst weighted(boolean directed) throws Exception
  {
    Map<Node, Double> costs = new HashMap<Node, Double>();
    costs.put(road, 1.0);
    costs.put(ferry, 5.0);
    return SemNetworkAnalyst.getInstance(graph, directed, true, costs);
  }

  @Test
  public void shortestPathsTakeTheCheapestLinks() throws Exception
  {
    SemNetworkAnalyst analyst = weighted(true);
    // A to C by road costs 1 + 1 = 2, less than the ferry's 5, so both algorithms must choose the
    // road path.
    Node[] cheapest = { n("A"), road, n("B"), road, n("C") };
    assertArrayEquals(cheapest, analyst.shortestPathDijkstra(n("A"), n("C")));
    assertArrayEquals(cheapest, analyst.shortestPathAStar(n("A"), n("C")));
  }

  @Test
  public void withinCostGivesTheResourcesReachedWithinTheCost() throws Exception
  {
    Set<Node> reached = new HashSet<Node>();
    // The last element of each path is the node it reaches. From A within 2.0, B costs 1 and C
    // costs 2, while D costs 3. A itself is not among the reached ends.
    for (Node[] path : weighted(true).withinCost(n("A"), 2.0))
      reached.add(path[path.length - 1]);
    assertEquals(new HashSet<Node>(Arrays.asList(n("B"), n("C"))), reached);
  }

  @Test
  public void noPathGivesNull() throws Exception
  {
    SemNetworkAnalyst analyst = weighted(true);
    // Only X links to Y, and D has no outgoing link. Both searches and withinCost return null
    // rather than an empty result.
    assertNull(analyst.shortestPathDijkstra(n("A"), n("Y")));
    assertNull(analyst.shortestPathAStar(n("D"), n("A")));
    assertNull(analyst.withinCost(n("Y"), 10.0));
  }

  @Test
  public void undirectedNetworkFollowsLinksBothWays() throws Exception
  {
    // Undirected, D reaches B by following the C–D and B–C roads backwards, at cost 2.
    assertArrayEquals(new Node[] { n("D"), road, n("C"), road, n("B") },
        weighted(false).shortestPathDijkstra(n("D"), n("B")));
  }

  @Test
  public void surroundingSubGraphAndDotShowThePath() throws Exception
  {
    SemNetworkAnalyst analyst = weighted(true);
    StringWriter dot = new StringWriter();
    // The subgraph around the one-link path A→B holds A road B and the links next to it.
    Model sub = analyst.buildSurroundingSubGraph(analyst.shortestPathDijkstra(n("A"), n("B")), dot);
    assertTrue(sub.getGraph().contains(n("A"), ferry, n("C")));
    assertTrue(sub.getGraph().contains(n("B"), road, n("C")));
    // The three triples are A road B, A ferry C and B road C.
    assertEquals(3, sub.size());
    assertTrue(dot.toString().startsWith("digraph {"));
    // The path's link is drawn red and bold, with the predicate IRI as its label.
    assertTrue(dot.toString().contains("\"Rhttp://example.org/A\" -> \"Rhttp://example.org/B\""
        + " [ label=\"http://example.org/road\"  color=red, style=bold, ];"));
  }

  @Test
  public void powerlawPartitionPlacesEveryNode() throws Exception
  {
    SemNetworkAnalyst analyst = weighted(true);
    // Six rows are expected, one for each of A, B, C, D, X and Y.
    analyst.createPowerlawPartition(analyst.getDefaultPowerlawPartitionTabName(), 3, null, null, 1, "a");
    ResultSet rs = db.executeQuery("select count(*) from " + analyst.getDefaultPowerlawPartitionTabName());
    rs.next();
    assertEquals(6, rs.getInt(1));
    rs.close();
  }

  /**
   * Lets lambdas that throw checked exceptions be passed as a program to run.
   */
  interface Main
  {
    void run() throws Exception;
  }

  /**
   * Swaps System.err for a buffer and System.in for the given text, and returns what was printed
   * to err.
   */
  private static String run(Main main, String stdin) throws Exception
  {
    PrintStream err = System.err;
    InputStream in = System.in;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setErr(new PrintStream(out, true, "UTF-8"));
    System.setIn(new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
    try {
      main.run();
    } finally {
      // Restored in finally, so later tests get the real streams even when main throws.
      System.setErr(err);
      System.setIn(in);
    }
    return out.toString("UTF-8");
  }

  /**
   * Reads a file that main wrote into the working directory, then removes it.
   */
  private static String readAndDelete(String file) throws Exception
  {
    Path p = Paths.get(file);
    String text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    Files.delete(p);
    return text;
  }

  @Test
  public void driverShortestPathOptionPrintsThePathAndWritesTheSubgraph() throws Exception
  {
    // This entry point does not use this test's cost map; the printed path's second item is the
    // ferry link from A to C.
    String out = run(() -> oracle.spatial.rdf.client.jena.Test.main(new String[] { "-testSemNetworkAnalystSP",
        OracleDatabaseTest.URL, "scott", "tiger", "nettest", n("A").getURI(), n("C").getURI(), "x" }), "");
    // Item 1 of the printed path is its first link, marked [e].
    assertTrue(out, out.contains("printNodeArray: full path item 1 = [e] http://example.org/ferry"));
    assertTrue(readAndDelete("out.surrounding.rdfxml").contains("rdf:about=\"http://example.org/A\""));
    assertTrue(readAndDelete("out.surrounding.dot").contains("label=\"http://example.org/ferry\"  color=red"));
  }

  @Test
  public void consoleCommandsSnaSpWc() throws Exception
  {
    // The console script opens nettest, runs sna, asks for a path from A to D, asks what C reaches
    // within cost 1, and quits.
    String out = run(() -> TestAdditional.main(new String[] { "-console", OracleDatabaseTest.URL, "scott", "tiger" }),
        "c nettest\nsna true\nsp 0 http://example.org/A http://example.org/D\nwc 0 http://example.org/C 1\nquit\n");
    SemNetworkAnalyst analyst = SemNetworkAnalyst.getInstance(graph);
    // The console names its DOT files by node IDs, for example sp_<A>_<D>.dot and
    // wc_<C>_cost_1.0.dot.
    long a = analyst.getNodeID(n("A")), c = analyst.getNodeID(n("C")), d = analyst.getNodeID(n("D"));
    // Item 6 being D means the path has three links, A–B–C–D by road, rather than the five-item
    // ferry path.
    assertTrue(out, out.contains("printNodeArray: full path item 6 = [n] http://example.org/D"));
    assertTrue(readAndDelete("sp_" + a + "_" + d + ".dot").contains("digraph"));
    assertTrue(readAndDelete("wc_" + c + "_cost_1.0.dot").contains("\"Rhttp://example.org/C\" -> \"Rhttp://example.org/D\""));
    // The console also writes sem_console.output in the working directory.
    Files.delete(Paths.get("sem_console.output"));
  }
}
