/*
 * Runs the command-line programs Test and TestAdditional with one option per test, as a user
 * would. Calls are direct or made by reflection, with System.in, System.err or System.out
 * redirected. The tests check the files written, the triples in the database and the text printed.
 * Each test drops the database models it uses and removes files left in the working directory. The
 * stop test borrows QueryManagementTest's qmgt_long model through its load and drop.
 */
package oracle.spatial.rdf.client.jena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.zip.GZIPInputStream;
import java.sql.SQLException;

import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.atlas.iterator.Iter;
import org.apache.jena.graph.Triple;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.sparql.core.DatasetGraph;
import org.apache.jena.sparql.core.DatasetGraphFactory;
import org.apache.jena.sparql.core.Quad;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line driver runs the option it is given, as a user starts it.
 */
public class TestDriverTest
{
  /**
   * A new temporary folder for each test, removed after it.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Two triples: a name literal and a knows link from a to b.
   */
  private static final String RDF_XML = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
      + " xmlns:ex=\"http://example.org/\">\n"
      + " <rdf:Description rdf:about=\"http://example.org/a\"><ex:name>Alice</ex:name>"
      + "<ex:knows rdf:resource=\"http://example.org/b\"/></rdf:Description>\n</rdf:RDF>\n";

  @Test
  public void convertNewWritesNTriples() throws Exception
  {
    File in = tmp.newFile("in.rdf");
    Files.write(in.toPath(), RDF_XML.getBytes(StandardCharsets.UTF_8));
    File out = new File(tmp.getRoot(), "out.nt");

    // The arguments are a base IRI, the input format and file, and the output format and file.
    oracle.spatial.rdf.client.jena.Test.main(new String[] { "-testConvertNew", "http://example.org/",
        "RDF/XML", in.getPath(), "N-TRIPLE", out.getPath() });

    Model expected = ModelFactory.createDefaultModel().read(in.toURI().toString(), "RDF/XML");
    Model written = ModelFactory.createDefaultModel().read(out.toURI().toString(), "N-TRIPLE");
    // Both triples must be written, matching the parsed input up to blank-node renaming.
    assertEquals(2, written.size());
    assertTrue(expected.isIsomorphicWith(written));
  }

  @Test
  public void modelNTripleLoadsAFileIntoTheDatabase() throws Exception
  {
    File in = tmp.newFile("in.nt");
    // One language-tagged literal and one blank-node subject.
    Files.write(in.toPath(), ("<http://example.org/a> <http://example.org/p> \"v\"@en .\n"
        + "_:b <http://example.org/p> <http://example.org/a> .\n").getBytes(StandardCharsets.UTF_8));

    oracle.spatial.rdf.client.jena.Test.main(new String[] { "-testModelNTriple", OracleDatabaseTest.URL,
        "scott", "tiger", "drivertest", in.getPath() });

    Oracle oracle = new Oracle(OracleDatabaseTest.URL, "scott", "tiger");
    Graph graph = new GraphOracleSem(oracle, "drivertest");
    assertEquals(2, graph.size());
    assertTrue(graph.contains(NodeFactory.createURI("http://example.org/a"), NodeFactory.createURI("http://example.org/p"),
        NodeFactory.createLiteral("v", "en")));
    OracleUtils.dropSemanticModel(oracle, "DRIVERTEST");
    oracle.dispose();
  }

  /** Runs a program's main with System.err (and System.in) replaced, and returns what it printed there. */
  private static String stderrOf(String stdin, String className, String... args) throws Exception
  {
    PrintStream err = System.err;
    InputStream in = System.in;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setErr(new PrintStream(bytes, true, "UTF-8"));
    System.setIn(new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
    try {
      // The class is loaded by name from this package. args is cast to Object so invoke passes it
      // as the single String[] argument. An exception from main arrives wrapped in
      // InvocationTargetException.
      Class.forName("oracle.spatial.rdf.client.jena." + className).getMethod("main", String[].class)
          .invoke(null, (Object) args);
    } finally {
      // Restored in finally, so a failing main does not leave the streams redirected.
      System.setErr(err);
      System.setIn(in);
    }
    return bytes.toString("UTF-8");
  }

  @Test
  public void writeNGExportsTheQuadsOfTheDataset() throws Exception
  {
    Oracle oracle = new Oracle(OracleDatabaseTest.URL, "scott", "tiger");
    // The dataset wraps the graph of model drvexport; quads in named graphs are added through it.
    DatasetGraphOracleSem dsg = DatasetGraphOracleSem.createFrom(new GraphOracleSem(oracle, "drvexport"));
    Node s = NodeFactory.createURI("http://example.org/s"), p = NodeFactory.createURI("http://example.org/p");
    DatasetGraph expected = DatasetGraphFactory.create();
    // A literal with quotes and a newline checks escaping in the exported N-Quads.
    expected.add(new Quad(Quad.defaultGraphIRI, s, p, NodeFactory.createLiteral("a \"b\"\nc", "en")));
    expected.add(new Quad(NodeFactory.createURI("http://example.org/g"), s, p, NodeFactory.createURI("http://example.org/o")));
    expected.find().forEachRemaining(dsg::add);
    dsg.commitTransaction();
    File out = new File(tmp.getRoot(), "out.nq.gz");

    // The output file ends in .gz and is read back below through GZIPInputStream.
    stderrOf("", "Test", "-testWriteNG", OracleDatabaseTest.URL, "scott", "tiger", "drvexport", out.getPath(), "2");

    DatasetGraph written = DatasetGraphFactory.create();
    try (InputStream in = new GZIPInputStream(new FileInputStream(out))) {
      RDFDataMgr.read(written, in, Lang.NQUADS);
    }
    // Compared as sets, so the order of the written quads does not matter.
    assertEquals(new HashSet<>(Iter.toList(expected.find())), new HashSet<>(Iter.toList(written.find())));
    dsg.close();
    OracleUtils.dropSemanticModel(oracle, "DRVEXPORT");
    oracle.dispose();
  }

  @Test
  public void jsonLdWritesTheDatasetAndReadsItBack() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    // The program prints the dataset to standard output; that output is captured and restored in
    // finally.
    System.setOut(new PrintStream(out, true));
    try {
      oracle.spatial.rdf.client.jena.Test.main(new String[] { "-testJSONLD", OracleDatabaseTest.URL, "scott", "tiger",
          "jsonldtest", "unused" });
    } finally {
      System.setOut(stdout);
      // The program writes output.jsonld into the working directory, so it is removed even when
      // main throws.
      new File("output.jsonld").delete();
    }
    assertTrue(out.toString(), out.toString().contains("<http://s1> <http://p1> <http://o1> <http://g1> ."));
  }

  @Test
  public void langFilterPrintsTheRowsOfItsAdditionalPredicates() throws Exception
  {
    String out = stderrOf("", "Test", "-testLangFilter", OracleDatabaseTest.URL, "scott", "tiger", "drvlang");

    // the same French label by FILTER, by an additional predicate, and by one with a function
    assertEquals(3, out.split("\\( \\?label = \"val_fr\"@fr \\)", -1).length - 1);
    assertTrue(out.contains("( ?label = \"val_en\"@en )"));
    Oracle oracle = new Oracle(OracleDatabaseTest.URL, "scott", "tiger");
    OracleUtils.dropSemanticModel(oracle, "DRVLANG");
    oracle.dispose();
  }

  @Test
  public void consoleRunsAQueryFileTypedOnItsInput() throws Exception
  {
    Oracle oracle = new Oracle(OracleDatabaseTest.URL, "scott", "tiger");
    GraphOracleSem graph = new GraphOracleSem(oracle, "drvconsole");
    for (String o : new String[] { "a", "b" })
      graph.add(Triple.create(NodeFactory.createURI("http://example.org/s"), NodeFactory.createURI("http://example.org/p"),
          NodeFactory.createLiteral(o)));
    graph.commitTransaction();
    File query = tmp.newFile("q.rq");
    Files.write(query.toPath(), "SELECT ?o WHERE { <http://example.org/s> ?p ?o }".getBytes(StandardCharsets.UTF_8));

    String out;
    try {
      // The script opens drvconsole, runs the query file with nocount, then count, then s, then
      // quit.
      out = stderrOf("c drvconsole\nqfs2s " + query.getPath() + " nocount\ncount\ns\nquit\n", "TestAdditional",
          "-console", OracleDatabaseTest.URL, "scott", "tiger");
    } finally {
      new File("sem_console.output").delete();
    }

    assertTrue(out, out.contains("total matches = 2 in"));
    assertTrue(out, out.contains("graph size is 2"));
    // After quit, a thread named OracleQueryProgressMonitor is given up to 5 seconds to end, and
    // must be dead.
    for (Thread t : Thread.getAllStackTraces().keySet())
      if (t.getName().equals("OracleQueryProgressMonitor")) {
        t.join(5000);
        assertFalse("quit stops the query monitor", t.isAlive());
      }
    graph.close();
    OracleUtils.dropSemanticModel(oracle, "DRVCONSOLE");
    oracle.dispose();
  }

  /**
   * The time limit turns a console that never ends on end of input into a failure rather than a
   * hang.
   */
  @Test(timeout = 60000)
  public void consoleEndsWithItsInputAndQueriesTheDatasetOfTheNewModel() throws Exception
  {
    Oracle oracle = new Oracle(OracleDatabaseTest.URL, "scott", "tiger");
    GraphOracleSem graph = new GraphOracleSem(oracle, "drvconsoleds");
    graph.add(Triple.create(NodeFactory.createURI("http://example.org/s"), NodeFactory.createURI("http://example.org/p"),
        NodeFactory.createLiteral("a")));
    graph.commitTransaction();
    File query = tmp.newFile("q.rq");
    Files.write(query.toPath(), "SELECT ?o WHERE { ?s ?p ?o }".getBytes(StandardCharsets.UTF_8));

    String out;
    try {
      // a dataset, then another model and its dataset; the input ends without a quit line
      out = stderrOf("c drvconsoleds\ndgos\nc drvconsoleds\ndgos\nqf " + query.getPath() + " nocount\ncount\n",
          "TestAdditional", "-console", OracleDatabaseTest.URL, "scott", "tiger");
    } finally {
      new File("sem_console.output").delete();
    }

    // The query on the second model's dataset sees the one triple.
    assertTrue(out, out.contains("total matches = 1 in"));
    graph.close();
    OracleUtils.dropSemanticModel(oracle, "DRVCONSOLEDS");
    oracle.dispose();
  }

  /**
   * Captures only System.err, decoded in the platform charset; System.in is left alone.
   */
  private static String stderrOf(ThrowingRunnable run) throws Throwable
  {
    PrintStream err = System.err;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setErr(new PrintStream(bytes, true));
    try {
      run.run();
    } finally {
      System.setErr(err);
    }
    return bytes.toString();
  }

  @Test
  public void queryManagementOptionsListAndCancel() throws Throwable
  {
    String out = stderrOf(() -> oracle.spatial.rdf.client.jena.Test.main(new String[] { "-testQueryMgtAPI",
        OracleDatabaseTest.URL, "scott", "tiger", "drivertest_qm" }));
    // Timestamps are removed before the tail is compared. After the middle entry is removed, QIDs
    // 1 and 3 remain at positions 0 and 1.
    assertTrue(out.replaceAll("ts = [0-9:]+", "").endsWith("after removing the middle one \n"
        + "testQueryMgtAPI: 0, qid = 1, \ntestQueryMgtAPI: 1, qid = 3, \n"));

    // rows 12 to 100 of the pipelined function each take a minute: the cancel ends that fetch
    SQLException e = assertThrows(SQLException.class, () -> stderrOf(() -> oracle.spatial.rdf.client.jena.Test.main(
        new String[] { "-testJDBCStmtCancelAfterQueryExe", OracleDatabaseTest.URL, "scott", "tiger" })));
    // 1013 is the Oracle error code for a user-requested cancel.
    assertEquals(1013, e.getErrorCode());
  }

  @Test
  public void consoleStopEndsTheRunningQueryAndWaitWaitsForIt() throws Throwable
  {
    File longQuery = tmp.newFile("long.rq"), shortQuery = tmp.newFile("short.rq");
    Files.write(longQuery.toPath(), "SELECT ?a WHERE { ?a ?b ?c . ?d ?e ?f . ?g ?h ?i }".getBytes(StandardCharsets.UTF_8));
    Files.write(shortQuery.toPath(), "SELECT ?a WHERE { ?a ?b ?c . ?d ?e ?f }".getBytes(StandardCharsets.UTF_8));
    // The script opens qmgt_long, starts the long query, stops it, runs the shorter query, waits
    // for it and quits.
    String commands = "c qmgt_long\nqf " + longQuery + "\nstop\nqf " + shortQuery + "\nwait\nquit\n";
    File output = new File("sem_console.output");
    InputStream in = System.in;
    // Creates qmgt_long with 100 triples; the finally block drops it.
    QueryManagementTest.load();
    System.setIn(new ByteArrayInputStream(commands.getBytes(StandardCharsets.UTF_8)));
    try {
      String err = stderrOf(() -> TestAdditional.main(new String[] { "-console", OracleDatabaseTest.URL, "scott", "tiger" }));
      assertTrue(err.contains("Stop entered."));
      String results = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
      // Only the short query finishes: 100 × 100 = 10000 matches, with one "Query done at" line.
      assertEquals(1, results.split("Query done at").length - 1);
      assertTrue(results.contains("total matches = 10000"));
    } finally {
      System.setIn(in);
      // The console's monitor is stopped here too, so it does not run on into later tests.
      OracleQueryProgressMonitor.getInstance().stopMonitor();
      QueryManagementTest.drop();
      output.delete();
    }
  }
}
