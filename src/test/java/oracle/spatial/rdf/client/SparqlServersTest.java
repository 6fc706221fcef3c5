/*
 * Starts one Fuseki server for the whole class on a free loopback port, with the Oracle dataset
 * configuration, and runs three tests against it. The first writes through three datasets and
 * reads the triples back directly from the Oracle models. The second puts the SPARQL gateway web
 * app in an embedded Jetty 6 in front of the endpoint and tries several ways of supplying the
 * query. The third runs the test driver's remote modes on a query file. All tests share the server
 * and the oracle dataset's data, and VALUE keeps each run's literals distinct.
 */
package oracle.spatial.rdf.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import oracle.jdbc.pool.OracleDataSource;
import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;

import org.apache.jena.fuseki.jetty.JettyFuseki;
import org.apache.jena.fuseki.jetty.JettyServerConfig;
import org.apache.jena.fuseki.server.FusekiServerListener;
import org.apache.jena.fuseki.server.ServerInitialConfig;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.update.UpdateExecutionFactory;
import org.apache.jena.update.UpdateFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.plus.naming.Resource;
import org.mortbay.jetty.webapp.WebAppContext;

/**
 * Fuseki serving the sample configuration of Oracle datasets, the SPARQL gateway in Jetty 6 in
 * front of it, and the test driver's remote options, all on loopback.
 */
public class SparqlServersTest
{
  /**
   * As a class rule the folder is created before startFuseki and deleted after the class, which
   * gives Fuseki a fresh base directory.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static final String URL = "jdbc:oracle:thin:@localhost:1521:orcl";
  /**
   * The nanoTime suffix separates this run's literals from any left in the database by earlier
   * runs, because the assertions search for them.
   */
  private static final String VALUE = "v" + System.nanoTime();
  private static String fuseki;

  @BeforeClass
  public static void startFuseki() throws Exception
  {
    System.setProperty("FUSEKI_HOME", "target/fuseki");
    System.setProperty("FUSEKI_BASE", tmp.getRoot().getPath());
    FusekiServerListener.initialSetup = new ServerInitialConfig();
    FusekiServerListener.initialSetup.fusekiCmdLineConfigFile = "src/main/fuseki/config-oracle.ttl";
    JettyServerConfig config = new JettyServerConfig();
    config.port = freePort();
    config.contextPath = "/";
    config.loopback = true;
    JettyFuseki.initializeServer(config);
    JettyFuseki.instance.start();
    fuseki = "http://localhost:" + config.port + "/";
  }

  @AfterClass
  public static void stopFuseki()
  {
    JettyFuseki.instance.stop();
  }

  private static int freePort() throws Exception
  {
    // Binding port 0 lets the operating system pick an unused port. The socket closes on return,
    // so the caller can bind that port or use it as one nothing listens on.
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  private static void update(String dataset, String update)
  {
    UpdateExecutionFactory.createRemote(UpdateFactory.create(update), fuseki + dataset + "/update").execute();
  }

  @Test
  public void fusekiQueriesAndUpdatesTheThreeDatasetKinds() throws Exception
  {
    // Each row holds the dataset name, the model expected to hold the default-graph triple and the
    // model expected to hold the named-graph triple. The first two datasets keep both in one
    // model.
    String[][] models = { { "oracle", "GW_ALL", "GW_ALL" }, { "hybrid", "GW_HYB", "GW_HYB" },
        { "models", "GW_DEF", "GW_NAMED" } };
    for (String[] m : models) {
      // Each update writes one default-graph triple with predicate p and one named-graph triple
      // with predicate n, and the ASK checks that the literal can be queried back through the same
      // dataset.
      update(m[0], "INSERT DATA { <http://ex/s> <http://ex/p> '" + VALUE + "' ."
          + " GRAPH <http://example.org/named> { <http://ex/s> <http://ex/n> '" + VALUE + "' } }");
      assertTrue(QueryExecutionFactory.sparqlService(fuseki + m[0] + "/query",
          "ASK { ?s ?p '" + VALUE + "' }").execAsk());
    }
    // committed: a connection of its own reads them (Fuseki's connection decrypted its password)
    Oracle oracle = new Oracle(URL, "scott", "tiger");
    for (String[] m : models) {
      // m[1] must contain the p triple and m[2] the n triple; for the first two datasets both
      // checks read the same model.
      assertTrue(new GraphOracleSem(oracle, m[1]).contains(NodeFactory.createURI("http://ex/s"),
          NodeFactory.createURI("http://ex/p"), NodeFactory.createLiteral(VALUE)));
      assertTrue(new GraphOracleSem(oracle, m[2]).contains(NodeFactory.createURI("http://ex/s"),
          NodeFactory.createURI("http://ex/n"), NodeFactory.createLiteral(VALUE)));
    }
    oracle.dispose();
  }

  private static String get(String url) throws Exception
  {
    // The body is read only for status 200, so any other status yields just the code and a space,
    // for example "500 ".
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    return c.getResponseCode() + " "
        + (c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes()) : "");
  }

  @Test
  public void gatewayTransformsTheEndpointsAnswer() throws Exception
  {
    // qb1.sparql reads ten rows
    update("oracle", "DELETE WHERE { ?s ?p ?o }; DELETE WHERE { GRAPH ?g { ?s ?p ?o } };"
        + " INSERT DATA { <http://ex/g> <http://ex/p> 'gw" + VALUE + "' }");
    OracleDataSource ds = new OracleDataSource();
    ds.setURL(URL);
    ds.setUser("scott");
    ds.setPassword("tiger");
    // Binds the data source under the name OracleSGDS in Jetty's naming before the web app starts.
    new Resource("OracleSGDS", ds);
    Server server = new Server();
    SelectChannelConnector connector = new SelectChannelConnector();
    connector.setHost("localhost");
    server.addConnector(connector);
    server.setHandler(new WebAppContext("src/main/gateway", "/"));
    server.start();
    // This socket is bound but never accepts, so a request to it connects yet gets no reply; with
    // t=300 the gateway is expected to answer 200 with an empty results element.
    try (ServerSocket silent = new ServerSocket(0)) {
      String gateway = "http://localhost:" + connector.getLocalPort() + "/gateway?ee=";
      String query = gateway + URLEncoder.encode(fuseki + "oracle/query", "UTF-8") + "&";
      String answer = ">gw" + VALUE + "</";
      // Each entry supplies the query through a different request parameter. The entry is the
      // assertion message, so a failure names the source that broke.
      for (String source : new String[] { "wq=qb1.sparql", "fq=qb1.sparql", "uq=qb1.sparql", "dq=1",
          "b=t&t=20000&eq=" + URLEncoder.encode("SELECT ?o WHERE { ?s ?p ?o }", "UTF-8") })
        assertTrue(source, get(query + source).contains(answer));
      // a stylesheet from the request itself is served as HTML with its scripts sandboxed
      HttpURLConnection html = (HttpURLConnection) new URL(query + "rt=text/html&ex="
          + URLEncoder.encode(new String(Files.readAllBytes(new File("src/main/gateway/default.xslt").toPath())), "UTF-8")).openConnection();
      // A stylesheet sent with the request must come back with a sandboxing
      // Content-Security-Policy header and still contain the answer.
      assertEquals("sandbox", html.getHeaderField("Content-Security-Policy"));
      assertTrue(new String(html.getInputStream().readAllBytes()).contains(answer));
      // a silent endpoint times out into no results; a missing one is the servlet's error
      assertEquals("200 <?xml version=\"1.0\" encoding=\"UTF-8\"?><results/>",
          get(gateway + "http://localhost:" + silent.getLocalPort() + "/&t=300").trim());
      // freePort has already closed its socket, so nothing listens there, the connection is
      // refused and the expected result is status 500 with no body read.
      assertEquals("500 ", get(gateway + "http://localhost:" + freePort() + "/"));
    }
    finally {
      // Stops the gateway even when an assertion fails; try-with-resources has already closed the
      // silent socket by then.
      server.stop();
    }
  }

  @Test
  public void driverRunsQueryFilesAgainstTheEndpoint() throws Exception
  {
    update("oracle", "INSERT DATA { <http://ex/d> <http://ex/p> 'd" + VALUE + "' }");
    File tests = new File("tests");
    // mkdir returns false when tests already exists. made records whether this test created it, so
    // finally removes only a directory the test made.
    boolean made = tests.mkdir();
    File file = new File(tests, VALUE + ".sparql");
    Files.write(file.toPath(), ("SELECT ?s WHERE { ?s ?p 'd" + VALUE + "' }").getBytes());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream err = System.err;
    // The driver's output on System.err is captured in a buffer for the assertions below, and the
    // original stream is restored in finally.
    System.setErr(new PrintStream(out, true));
    try {
      oracle.spatial.rdf.client.jena.Test.main(new String[] { "-testRemote", fuseki + "oracle/query", file.getPath() });
      // The series run is given 2 and the bare file name, and the count at the end expects that
      // file's match line exactly twice.
      oracle.spatial.rdf.client.jena.Test.main(new String[] { "-testSeriesRemote", fuseki + "oracle/query", "2", file.getName() });
    }
    finally {
      System.setErr(err);
      file.delete();
      if (made)
        tests.delete();
    }
    assertTrue(out.toString().contains("sparql soln ( ?s = <http://ex/d> )"));
    // split gives one more piece than there are occurrences, so two matches give three pieces,
    // hence the minus one.
    assertEquals(2, out.toString().split(file.getName() + "  matches 1,").length - 1);
  }
}
