/*
 * Writes three N-Triples files into a temporary folder, loads the folder into one model with two
 * threads, and checks that the model holds exactly the good triples. The two rejected lines must
 * end up in the badTriples files of the working directory. A second test checks that the loader
 * names a missing required option on standard output.
 */
package oracle.spatial.rdf.client.jena.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RDFLoaderTest
{
  private static final String URL = "jdbc:oracle:thin:@localhost:1521:orcl";
  /**
   * An xsd:int literal whose text is not a number; the test expects this line in the bad files.
   */
  private static final String BAD = "<http://example.org/s> <http://example.org/n> "
      + "\"x\"^^<http://www.w3.org/2001/XMLSchema#int> .";
  // a rejected literal with a quote is written back escaped, so the bad file can be loaded again
  private static final String BAD_QUOTED = "<http://example.org/s> <http://example.org/n> "
      + "\"x\\\"y\"^^<http://www.w3.org/2001/XMLSchema#int> .";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @After
  public void removeBadFiles()
  {
    for (int i = 0; i < 2; i++)
      new File("badTriples_" + i + ".bad").delete();
  }

  @Test
  public void loadsEveryFileOfTheDirectory() throws Exception
  {
    // Called first as well, so bad files left by an earlier run cannot add to the text read below.
    removeBadFiles();
    Set<Triple> expected = new HashSet<Triple>();
    for (int f = 0; f < 3; f++) {
      // Only file 0 starts with the two bad lines; the three files add 60 good triples, 20 for
      // each of subjects s0, s1 and s2.
      StringBuilder nt = new StringBuilder(f == 0 ? BAD + "\n" + BAD_QUOTED + "\n" : "");
      for (int i = 0; i < 20; i++) {
        Triple t = Triple.create(NodeFactory.createURI("http://example.org/s" + f), NodeFactory.createURI("http://example.org/p"),
            NodeFactory.createLiteral("v" + i));
        expected.add(t);
        nt.append("<").append(t.getSubject().getURI()).append("> <http://example.org/p> \"v").append(i).append("\" .\n");
      }
      Files.write(tmp.newFile("f" + f + ".nt").toPath(), nt.toString().getBytes(StandardCharsets.UTF_8));
    }

    RDFLoader.main(new String[] { "--modelName=loadertest", "--fileDir=" + tmp.getRoot().getPath(), "--lang=N-TRIPLE",
        "--jdbcUrl=" + URL, "--user=scott", "--password=tiger", "--numThreads=2" });

    Oracle oracle = new Oracle(URL, "scott", "tiger");
    GraphOracleSem graph = new GraphOracleSem(oracle, "loadertest");
    assertEquals(expected, graph.find(Node.ANY, Node.ANY, Node.ANY).toSet());
    graph.close();
    oracle.dispose();
    // Both files must exist; file 0 then file 1 together must hold exactly the two rejected lines,
    // in input order.
    String bad = new String(Files.readAllBytes(new File("badTriples_0.bad").toPath()), StandardCharsets.UTF_8)
        + new String(Files.readAllBytes(new File("badTriples_1.bad").toPath()), StandardCharsets.UTF_8);
    assertEquals(BAD + "\n" + BAD_QUOTED + "\n", bad);
  }

  @Test
  public void missingOptionIsNamed() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    // Standard output is captured so the message can be read, and it is restored in finally even
    // if main throws.
    System.setOut(new PrintStream(out, true, "UTF-8"));
    try {
      RDFLoader.main(new String[] { "--modelName=m", "--fileDir=.", "--jdbcUrl=" + URL, "--user=scott", "--password=x" });
    } finally {
      System.setOut(stdout);
    }
    String printed = out.toString("UTF-8");
    assertTrue(printed.startsWith("Missing required argument \"lang\""));
  }
}
