/*
 * Loads triples into models through the bulk update handler, the dataset's N-Quads bulk path and
 * command-line drivers, then compares what the store returns with what was sent. Each test opens
 * its own connection and empties its model first. The SPARQL 1.1 tests run the driver once against
 * the database and once in memory and require the same printed result. Temporary input files come
 * from a JUnit TemporaryFolder.
 */
package oracle.spatial.rdf.client.jena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.sparql.core.Quad;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Batch and bulk loads through the staging tables into a model in the database (its stand-in here).
 */
public class BulkLoadTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static final Node P = NodeFactory.createURI("http://example.org/p");

  private static Triple triple(String s, int i)
  {
    StringBuilder o = new StringBuilder("value " + i);
    while (i % 40 == 0 && o.length() <= 4000)
      o.append(" a long \"literal\" ").append(i);
    return Triple.create(NodeFactory.createURI("http://example.org/" + s + i), P, NodeFactory.createLiteral(o.toString()));
  }

  @Test
  public void batchBulkAndPreparedLoadsHoldExactlyTheirTriples() throws Exception
  {
    Oracle oracle = new Oracle(OracleDatabaseTest.URL, "scott", "tiger");
    GraphOracleSem graph = new GraphOracleSem(oracle, "bulktest");
    graph.clearRepository();
    Set<Triple> all = new HashSet<Triple>();
    Triple[] batch = new Triple[150];
    List<Triple> bulk = new ArrayList<Triple>();
    StringBuilder nt = new StringBuilder();
    // Makes three sets of 150 triples that differ by subject prefix, so they never overlap. The
    // third set is written as N-Triples text, with inner quotes escaped as \" so the parser reads
    // back the same lexical form.
    for (int i = 0; i < 150; i++) {
      batch[i] = triple("batch", i);
      bulk.add(triple("bulk", i));
      Triple t = triple("prepared", i);
      nt.append("<").append(t.getSubject().getURI()).append("> <").append(P.getURI()).append("> \"")
          .append(t.getObject().getLiteralLexicalForm().replace("\"", "\\\"")).append("\" .\n");
      all.add(batch[i]);
      all.add(bulk.get(i));
      all.add(t);
    }
    // batch[0] is added a second time through the bulk path, and the count of 450 (3 × 150) shows
    // the duplicate is not stored twice.
    bulk.add(batch[0]);
    OracleBulkUpdateHandler handler = graph.getBulkUpdateHandler();
    handler.addInBatch(batch, null);
    handler.addInBulk(bulk, null);
    // prepareBulk only stages the N-Triples text; completeBulk must follow before the triples show
    // up in the model.
    handler.prepareBulk(new ByteArrayInputStream(nt.toString().getBytes(StandardCharsets.UTF_8)), null, "N-TRIPLE",
        null, null, null, null, true);
    handler.completeBulk(null, null);

    assertEquals(all, graph.find(Node.ANY, Node.ANY, Node.ANY).toSet());
    assertEquals(450, graph.size());
    graph.close();
    oracle.dispose();
  }

  @Test
  public void bulkLoadListenerCountsEachTripleOnce() throws Exception
  {
    Oracle oracle = new Oracle(OracleDatabaseTest.URL, "scott", "tiger");
    GraphOracleSem graph = new GraphOracleSem(oracle, "bulktest_listener");
    graph.clearRepository();
    List<Triple> triples = new ArrayList<Triple>();
    for (int i = 1; i <= 3; i++)
      triples.add(triple("listener", i));
    final List<Long> counts = new ArrayList<Long>();
    // The listener records every count it is given. Three triples must yield exactly 1, 2, 3, so
    // no triple is reported twice. illegalStmtEncountered returns 0 for any bad statement.
    graph.getBulkUpdateHandler().addInBulk(TripleSource.createInstance(triples), null, new StatusListener() {
      public void statusChanged(long k) { counts.add(k); }
      public int illegalStmtEncountered(Node g, Triple t, long l) { return 0; }
    });

    assertEquals(java.util.Arrays.asList(1L, 2L, 3L), counts);
    assertEquals(3, graph.size());
    graph.close();
    OracleUtils.dropSemanticModel(oracle, "BULKTEST_LISTENER");
    oracle.dispose();
  }

  @Test
  public void quadsComeFromAnNQuadsFile() throws Exception
  {
    Oracle oracle = new Oracle(OracleDatabaseTest.URL, "scott", "tiger");
    GraphOracleSem graph = new GraphOracleSem(oracle, "bulkquads");
    graph.clearRepository();
    Set<Quad> expected = new HashSet<Quad>();
    StringBuilder nq = new StringBuilder();
    // Thirty quads spread by i % 3: when it is 1 the quad goes to the generated default graph and
    // its line carries no graph term. Otherwise it goes to g0 or g2, giving 10 quads per graph.
    for (int i = 0; i < 30; i++) {
      Triple t = triple("q", i);
      Node g = i % 3 == 1 ? Quad.defaultGraphNodeGenerated : NodeFactory.createURI("http://example.org/g" + i % 3);
      expected.add(new Quad(g, t));
      nq.append("<").append(t.getSubject().getURI()).append("> <").append(P.getURI()).append("> \"")
          .append(t.getObject().getLiteralLexicalForm().replace("\"", "\\\"")).append("\"")
          .append(i % 3 == 1 ? "" : " <" + g.getURI() + ">").append(" .\n");
    }
    DatasetGraphOracleSem dataset = DatasetGraphOracleSem.createFrom(graph);
    dataset.prepareBulk(new ByteArrayInputStream(nq.toString().getBytes(StandardCharsets.UTF_8)), null, "N-QUADS",
        null, null, null, null, true);
    dataset.completeBulk(null, null);

    Set<Quad> found = new HashSet<Quad>();
    dataset.find(Node.ANY, Node.ANY, Node.ANY, Node.ANY).forEachRemaining(found::add);
    assertEquals(expected, found);
    dataset.close();
    oracle.dispose();
  }

  @Test
  public void driverPreparesAndCompletesABulkLoad() throws Exception
  {
    File in = tmp.newFile("in.nt");
    Files.write(in.toPath(), ("<http://example.org/a> <http://example.org/p> \"v\" .\n"
        + "<http://example.org/a> <http://example.org/n> \"x\"^^<http://www.w3.org/2001/XMLSchema#int> .\n")
        .getBytes(StandardCharsets.UTF_8));

    // Runs the driver in two separate steps, prepare and then complete, on the same model name.
    // The prepare call takes the file, its format and a tablespace name.
    oracle.spatial.rdf.client.jena.Test.main(new String[] { "-testPrepareBulk", OracleDatabaseTest.URL, "scott",
        "tiger", "drvbulk", in.getPath(), "N-TRIPLE", "SYSAUX" });
    oracle.spatial.rdf.client.jena.Test.main(new String[] { "-testCompleteBulk", OracleDatabaseTest.URL, "scott",
        "tiger", "drvbulk" });

    Oracle oracle = new Oracle(OracleDatabaseTest.URL, "scott", "tiger");
    GraphOracleSem graph = new GraphOracleSem(oracle, "drvbulk");
    // the listener of -testPrepareBulk skips the ill-typed literal
    assertEquals(1, graph.size());
    OracleUtils.dropSemanticModel(oracle, "DRVBULK");
    oracle.dispose();
  }

  @Test
  public void greekDataKeepsItsCharacters() throws Exception
  {
    // The Greek text is written to disk in ISO-8859-7. The driver is told to read that encoding
    // and write UTF-8, and its output greek.out.rdf must parse to the same statements as the
    // original text read as UTF-8.
    String nt = "<http://example.org/g> <http://example.org/name> \"Καλημέρα κόσμε\"@el .\n"
        + "<http://example.org/g> <http://example.org/city> \"Θεσσαλονίκη\" .\n";
    File in = tmp.newFile("greek.nt");
    Files.write(in.toPath(), nt.getBytes(Charset.forName("ISO-8859-7")));
    // Both files sit in the working directory rather than the temporary folder, so they are
    // deleted in the finally block even when the check fails.
    File copy = new File("greek.rdf"), out = new File("greek.out.rdf");
    try {
      TestAdditional.main(new String[] { "-testPrepareBulkGreek", OracleDatabaseTest.URL, "scott", "tiger",
          "greektest", in.getPath(), "N-TRIPLE", "PARSE", "ISO-8859-7", "UTF-8" });
      Model expected = ModelFactory.createDefaultModel().read(new ByteArrayInputStream(nt.getBytes(StandardCharsets.UTF_8)),
          null, "N-TRIPLE");
      Model written = ModelFactory.createDefaultModel().read(new FileInputStream(out), null, "N-TRIPLE");
      assertEquals(expected.listStatements().toSet(), written.listStatements().toSet());
    } finally {
      copy.delete();
      out.delete();
    }
  }

  /**
   * Runs the SPARQL 1.1 driver with System.err redirected into a buffer and restores it
   * afterwards. It returns the output from the first "-----" on; when no such marker is printed,
   * substring throws because indexOf gives -1.
   */
  private String sparql11(String option, File trig, File text, String inMemory) throws Exception
  {
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    java.io.PrintStream err = System.err;
    System.setErr(new java.io.PrintStream(bytes, true, "UTF-8"));
    try {
      TestSparql11.main(new String[] { option, OracleDatabaseTest.URL, "scott", "tiger", "s11test", trig.getPath(),
          text.getPath(), inMemory });
    } finally {
      System.setErr(err);
    }
    String out = bytes.toString("UTF-8");
    return out.substring(out.indexOf("-----"));
  }

  @Test
  public void sparql11LoadsTrigAndAnswersAsInMemory() throws Exception
  {
    File trig = tmp.newFile("d.trig"), query = tmp.newFile("q.rq"), update = tmp.newFile("u.ru");
    Files.write(trig.toPath(), "@prefix : <http://ex/> . :s :p :o . :g1 { :s :p \"one\", \"uno\"@es } :g2 { :t :p 42 }"
        .getBytes(StandardCharsets.UTF_8));
    Files.write(query.toPath(), "SELECT * { { ?s ?p ?o } UNION { GRAPH ?g { ?s ?p ?o } } } ORDER BY ?g ?o"
        .getBytes(StandardCharsets.UTF_8));
    Files.write(update.toPath(), "DELETE WHERE { GRAPH <http://ex/g1> { ?s ?p 'uno'@es } }".getBytes(StandardCharsets.UTF_8));
    // The last driver argument picks database ("false") or in-memory ("true") execution. Each
    // result must equal its in-memory twin, which ties the database path to plain Jena behaviour.
    String inDatabase = sparql11("-testLoadAndQuery", trig, query, "false");
    assertTrue(inDatabase, inDatabase.contains("\"uno\"@es") && inDatabase.contains("<http://ex/g2>"));
    assertEquals(inDatabase, sparql11("-testLoadAndQuery", trig, query, "true"));
    String updated = sparql11("-testUpdate", trig, update, "false");
    assertTrue(updated, !updated.contains("\"uno\"@es") && updated.contains("\"one\""));
    assertEquals(updated, sparql11("-testUpdate", trig, update, "true"));
  }

  @Test
  public void sparql11PrintsTheAnswerOfAnAskQuery() throws Exception
  {
    File trig = tmp.newFile("a.trig"), query = tmp.newFile("a.rq");
    Files.write(trig.toPath(), "@prefix : <http://ex/> . :s :p :o .".getBytes(StandardCharsets.UTF_8));
    Files.write(query.toPath(), "ASK { <http://ex/s> ?p ?o }".getBytes(StandardCharsets.UTF_8));
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    java.io.PrintStream err = System.err;
    System.setErr(new java.io.PrintStream(bytes, true, "UTF-8"));
    try {
      // Unlike the helper, this call passes no in-memory flag; the ASK result is read from the
      // captured error stream.
      TestSparql11.main(new String[] { "-testLoadAndQuery", OracleDatabaseTest.URL, "scott", "tiger", "s11test",
          trig.getPath(), query.getPath() });
    } finally {
      System.setErr(err);
    }
    assertTrue(bytes.toString("UTF-8").contains("result of ASK is true"));
  }
}
