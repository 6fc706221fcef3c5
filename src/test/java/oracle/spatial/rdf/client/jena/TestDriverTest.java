package oracle.spatial.rdf.client.jena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.jena.graph.Graph;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line driver runs the option it is given, as a user starts it.
 */
public class TestDriverTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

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

    oracle.spatial.rdf.client.jena.Test.main(new String[] { "-testConvertNew", "http://example.org/",
        "RDF/XML", in.getPath(), "N-TRIPLE", out.getPath() });

    Model expected = ModelFactory.createDefaultModel().read(in.toURI().toString(), "RDF/XML");
    Model written = ModelFactory.createDefaultModel().read(out.toURI().toString(), "N-TRIPLE");
    assertEquals(2, written.size());
    assertTrue(expected.isIsomorphicWith(written));
  }

  @Test
  public void modelNTripleLoadsAFileIntoTheDatabase() throws Exception
  {
    File in = tmp.newFile("in.nt");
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
}
