/*
 * Starts Jetty from src/main/jetty/querymgt.xml and drives the query-management servlet with HTTP
 * GETs. It checks the XML replies and which QIDs listQueries then reads from the table. A second
 * server is set up with an empty user, so its servlet cannot reach the database and must answer
 * 503.
 */
package oracle.spatial.rdf.client.jena;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.xml.XmlConfiguration;

/**
 * The query-management servlet in Jetty 6, set up as the README starts it, records abort
 * requests in the database (its stand-in here) and removes them.
 */
public class QueryMgtServletTest
{
  /**
   * Reads the whole response body as UTF-8.
   */
  private static String get(String url) throws Exception
  {
    return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  /**
   * listQueries fills both lists; only the QIDs are kept.
   */
  private static List<Long> recorded(Oracle oracle) throws Exception
  {
    List<Long> qids = new ArrayList<>();
    OracleQueryProgressMonitor.listQueries(oracle.getConnection(), qids, new ArrayList<Time>());
    return qids;
  }

  @Test
  public void abortAndRemoveAllChangeTheTable() throws Exception
  {
    // Port 0 lets the system pick a free port; the port actually bound is read back from the first
    // connector.
    System.setProperty("jetty.port", "0");
    Server server = (Server) new XmlConfiguration(new File("src/main/jetty/querymgt.xml").toURI().toURL()).configure();
    server.start();
    Oracle oracle = new Oracle(OracleDatabaseTest.URL, "scott", "tiger");
    try {
      String base = "http://localhost:" + server.getConnectors()[0].getLocalPort() + "/querymgt";
      // removeall runs first, so QIDs left from earlier runs do not affect the list checked below.
      assertEquals("<?xml version='1.0'?><oraclesem xmlns='http://www.oracle.com/semtech#'><command type='removeall'>"
          + "<mesg>Request performed.</mesg></command></oraclesem>", get(base + "?removeall=1"));
      assertEquals("<?xml version='1.0'?><oraclesem xmlns='http://www.oracle.com/semtech#'><command type='abort'><qid>42</qid>"
          + "<mesg>Request noted.</mesg></command></oraclesem>", get(base + "?abortqid=42"));
      // abortqid=42 leaves exactly one row, for QID 42.
      assertEquals(List.of(42L), recorded(oracle));
      get(base + "?removeall=1");
      assertEquals(List.of(), recorded(oracle));
    } finally {
      oracle.dispose();
      server.stop();
    }
  }

  @Test
  public void aServletWhoseDatabaseRefusesItIsUnavailable() throws Exception
  {
    System.setProperty("jetty.port", "0");
    // The empty user is set only while configure runs and is cleared right after, so it does not
    // carry over to other tests.
    System.setProperty("querymgt.user", "");
    Server server = (Server) new XmlConfiguration(new File("src/main/jetty/querymgt.xml").toURI().toURL()).configure();
    System.clearProperty("querymgt.user");
    server.start();
    try {
      URL url = new URL("http://localhost:" + server.getConnectors()[0].getLocalPort() + "/querymgt?removeall=1");
      // Only the status code is read; the servlet must answer 503 Service Unavailable.
      assertEquals(HttpURLConnection.HTTP_UNAVAILABLE, ((HttpURLConnection) url.openConnection()).getResponseCode());
    } finally {
      server.stop();
    }
  }
}
