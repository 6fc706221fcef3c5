/*
 * Runs SPARQL queries and updates through a Joseki web app hosted on an embedded Jetty server, and
 * checks the counts that come back against an in-memory record of the quads loaded into four
 * Oracle semantic models. setUpClass opens a pooled Oracle connection and builds that record once
 * in m_quadMap. setUp reloads every model from the record and recreates the m1m2vm virtual model
 * before each test. Each test then starts a server with its own Joseki config file and drives the
 * HTML query or update form through HttpUnit on a worker thread, and tearDown stops the server.
 * All state is static and shared across test instances, so the expected counts come from
 * getTripleSize and getQuadSize over m_quadMap rather than from the database.
 */
package oracle.spatial.rdf.client.jena.test;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.rdf.model.impl.ModelCom;
import org.apache.jena.sparql.core.Quad;
import org.apache.jena.vocabulary.RDFS;
import com.meterware.httpunit.GetMethodWebRequest;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;
import junit.framework.TestCase;

import oracle.spatial.rdf.client.jena.DatasetGraphOracleSem;
import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OraclePool;
import oracle.spatial.rdf.client.jena.OracleUtils;
import oracle.spatial.rdf.client.jena.SimpleLog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mortbay.jetty.Server;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Extends the JUnit 3 TestCase but also carries JUnit 4 annotations. If the runner does not honour
 * the class-level ones, setUp and the shutdown hook take over the setup and teardown work.
 */
public class TestJoseki extends TestCase
{
    /**
     * Upper bound in milliseconds (30 s) on one whole form round trip, enforced by
     * TimeoutThread.waitUntilTimeout.
     */
    private final static long QUERY_TIMEOUT = 30000;
    /**
     * Used both when the Jetty server is built and in the localhost URLs the client requests, so
     * the two always agree.
     */
    private final static int PORT = 2020;
    
    private final static SimpleLog m_log = SimpleLog.getLog(TestJoseki.class);
    
    /**
     * Holds at most one running server. It is only set and cleared inside the synchronized
     * startJosekiServer and stopJosekiServer.
     */
    private static JosekiServer JOSEKI_INSTANCE = null;
    
    private static Oracle m_oracle = null;
    private static ModelCom m_modelCom = null;
    private static String m_modelName = null;
    
    private static boolean m_josekiStarted = false;
    /**
     * Ensures the shutdown hook is registered once, even though the constructor runs for every
     * test instance.
     */
    private static boolean m_addedHook = false;
    
    /**
     * Maps upper-case model names TEST_M1..TEST_M4 to the quads loaded into each model. It is the
     * single source for every expected count and for what clearAndPopulateModels writes.
     */
    private static Map<String, Set<Quad>> m_quadMap = new HashMap<String, Set<Quad>>();
    
    private static List<File> m_tempFiles = new LinkedList<File>();
    
    public TestJoseki(String testName)
    {
        super(testName);
        
        // Tests run one after another, so this flag check is enough to register a single hook
        // across all test instances.
        if (!m_addedHook)
        {
            m_addedHook = true;
            Runtime.getRuntime().addShutdownHook(new Thread()
            {
                public void run()
                {
                    try
                    {
                        // Running the class teardown at JVM exit drops the models even when no
                        // @AfterClass call happens. Any failure is only logged, so exit is not
                        // disturbed.
                        tearDownClass();
                    }
                    catch (Throwable t)
                    {
                        if (m_log != null) m_log.debug("Shutdown: ",t);
                    }
                }
            });
        }
    }
    
    /**
     * Each drop sits in its own try block, so a missing or locked model does not stop the later
     * drops or the final dispose of the connection.
     */
    @AfterClass
    public static void tearDownClass() throws Exception
    {
        try
        {
            OracleUtils.dropSemanticModel(m_oracle, "test_m1");
        }
        catch (Exception e)
        {
            m_log.debug("Error while dropping models:",e);
        }
        try
        {
            OracleUtils.dropSemanticModel(m_oracle, "test_m2");
        }
        catch (Exception e)
        {
            m_log.debug("Error while dropping models:",e);
        }
        try
        {
            OracleUtils.dropSemanticModel(m_oracle, "test_m3");
        }
        catch (Exception e)
        {
            m_log.debug("Error while dropping models:",e);
        }
        try
        {
            OracleUtils.dropSemanticModel(m_oracle, "test_m4");
        }
        catch (Exception e)
        {
            m_log.debug("Error while dropping models:",e);
        }

        m_oracle.dispose();
    }
    
    public TestJoseki() {}

    /**
     * Reads connection settings from the jdbcUrl, dbUser and dbPassword system properties. It
     * reuses the suite-wide pool in OracleTestSuite.op when one already exists, then generates the
     * quad record.
     */
    @BeforeClass
    public static void setUpClass() throws Exception
    {
        String jdbcUrl   = System.getProperty("jdbcUrl");
        String dbUser    = System.getProperty("dbUser");
        String dbPassword   = System.getProperty("dbPassword");
        m_modelName   = System.getProperty("modelName");

        if(OracleTestSuite.op == null)OracleTestSuite.op = new OraclePool(jdbcUrl,dbUser,dbPassword);
        m_oracle = OracleTestSuite.op.getOracle();

        generateData();
    }

    @Before
    public void setUp() throws Exception
    {
        // If setUpClass has not run (no connection yet), it is called here so the first test still
        // gets a connection and data.
        if (m_oracle == null) setUpClass();
        
        // Update tests delete data, so every test starts from a full reload of the recorded quads
        // rather than from whatever the previous test left behind.
        clearAndPopulateModels();
        
        try
        {
            // The virtual model is dropped before it is recreated so the create call does not fail
            // on an existing one. ORA-13199 and ORA-00942 are the expected errors when it is
            // absent, and they are not logged.
            m_oracle.executeCall("begin sem_apis.drop_virtual_model('m1m2vm');  end;");
        }
        catch (SQLException e)
        {
            // Ignored errors:
            // --ORA-13199: VMODEL m1m2vm does not exist
            // --ORA-00942: table or view does not exist
            if (e.getErrorCode() != 13199 && e.getErrorCode() != 942)
            {
                m_log.debug("Exception thrown when droping virtual model 'M1M2VM':", e);
            }
        }
        // Builds m1m2vm over test_m1 and test_m2 with no rulebase, for any configuration that
        // names this virtual model.
        m_oracle.executeCall("begin sem_apis.create_virtual_model('m1m2vm'," +
                "sem_models('test_m1','test_m2'), null); end;");
    }

    @After
    public void tearDown() throws Exception
    {
        // Stopping here frees port 2020 before the next test starts its own server.
        stopJosekiServer();
    }
    
    /**
     * Maps a zero-based index to a model name: 0 gives "TEST_M1" and 3 gives "TEST_M4".
     */
    private static String getModelName(int modelNo)
    {
      return String.format("TEST_M%d", modelNo + 1);
    }

    /**
     * Fills m_quadMap by dealing the quads round-robin, so quad i goes to TEST_M((i % 4) + 1).
     * With 40 quads, each model receives 10 unless a set drops a duplicate. Two fixed
     * default-graph quads are then appended.
     */
    private static void generateData()
    {
        final int MODEL_COUNT = 4;

        // Create a minimum of 10 quads per model
        List<Quad> quads = TestUtils.createQuads(10 * MODEL_COUNT, 2, true);

        int sharedQuadCount = quads.size()/MODEL_COUNT;

        int quadIndex = 0;
        Quad sharedQuad = null;

        for (Quad q : quads)
        {
          // Distribute the quads round-robin across the models
          String modelName = getModelName(quadIndex % MODEL_COUNT);

          Set<Quad> quadSet = null;

          // Each model's set is created on first use, so only models that receive a quad appear in
          // the map.
          if (m_quadMap.containsKey(modelName))
          {
            quadSet = m_quadMap.get(modelName);
          }
          else
          {
            quadSet = new HashSet<Quad>();
            m_quadMap.put(modelName, quadSet);
          }

          quadSet.add(q);

          quadIndex++;
        }

        sharedQuad = new Quad(Quad.defaultGraphIRI, NodeFactory.createURI("http://a2"), NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://b2"));
        m_quadMap.get(getModelName(1)).add(sharedQuad);
        
        sharedQuad = new Quad(Quad.defaultGraphIRI, NodeFactory.createURI("http://p2"), RDFS.domain.asNode(), NodeFactory.createURI("http://c2"));
        m_quadMap.get(getModelName(2)).add(sharedQuad);
    }

    /**
     * For each model in m_quadMap, wraps a GraphOracleSem in a DatasetGraphOracleSem, empties the
     * repository and then adds every recorded quad. Both handles are closed in finally even when a
     * load fails, so a partial load still releases them.
     */
    private static void clearAndPopulateModels()
            throws Exception
    {
        // Clear and refill the models
        for (Map.Entry<String, Set<Quad>> entry : m_quadMap.entrySet())
        {
            GraphOracleSem graph = null;
            DatasetGraphOracleSem quadStore = null;
            try
            {
                graph = new GraphOracleSem(m_oracle, entry.getKey());
                quadStore = DatasetGraphOracleSem.createFrom(graph);
                quadStore.clearRepository();
                for (Quad q : entry.getValue())
                {
                    quadStore.add(q);
                }
            }
            finally
            {
                if (graph != null) graph.close();
                if (quadStore != null) quadStore.close();
            }
        }
    }
    
    private static String getWorkDirectory()
    {
        // The prefix is supplied by OracleTestSuite. Config file names and the web app path are
        // appended to it directly, with no separator added.
        return OracleTestSuite.testDirPrefix;
    }
    
    private static String getWebAppDirectory()
    {
        return getWorkDirectory() + "./webapps/joseki";
    }
    
    /**
     * Pairs a Joseki config file with a port. start points Joseki at the config file first, then
     * builds and starts Jetty on the web app directory. stop can be called repeatedly, because it
     * clears m_server after the first call.
     */
    private static class JosekiServer
    {
        Server m_server = null;
        private String m_configFile;
        private int m_port;
        
        JosekiServer(String configFile, int port)
        {
            m_configFile = configFile;
            m_port = port;
        }
        
        public void start() throws Exception
        {
            TestUtils.setJosekiConfigFile(getWorkDirectory() + m_configFile);
            m_server = TestUtils.getJettyServer(m_port, getWebAppDirectory());
            TestUtils.startJettyServer(m_server);
        }
        
        public void stop() throws Exception
        {
            if (m_server != null)
            {
                TestUtils.stopJettyServer(m_server);
                m_server = null;
            }
        }
    }
    
    /**
     * Any earlier server is always stopped first, so two servers never compete for PORT. The
     * assertNull guards against a stop that left an instance behind.
     */
    private static synchronized void startJosekiServer(String configFile)
            throws Exception
    {
        stopJosekiServer();
        
        assertNull("Trying to start new Joseki server while previous server still running", JOSEKI_INSTANCE);
        
        JOSEKI_INSTANCE = new JosekiServer(configFile, PORT);
        
        JOSEKI_INSTANCE.start();
        
        System.err.println("Done: startJosekiServer with configFile " + configFile);
    }
    
    /**
     * Waits two seconds even when no server was running, so each test pays this delay in both
     * startJosekiServer and tearDown. An interrupt during the sleep is swallowed.
     */
    private static synchronized void stopJosekiServer() throws Exception
    {
        if (JOSEKI_INSTANCE != null)
        {
            JOSEKI_INSTANCE.stop();
            JOSEKI_INSTANCE = null;
        }

        // wait a couple seconds for server cleanup
        try
        {
            Thread.sleep(2000);
        }
        catch (Exception e) {}
    }
    
    /*
     * Does work asynchronously so unresponsive servers will timeout
     */
    private static class TimeoutThread extends Thread
    {
        private WebRequest m_req;
        private String m_query;
        /**
         * Volatile so the waiting thread sees the worker's final write. It is also changed under
         * the object's monitor together with notifyAll.
         */
        private volatile boolean m_stillRunning = true;
        private WebConversation m_wc;
        private String m_textName;
        private Exception m_exThrown;
        private long m_timeout;
        private long m_timeoutEnd;
        
        TimeoutThread(WebRequest req, WebConversation wc, String query, String textName,
                long maxTime)
        {
            m_req = req;
            m_wc = wc;
            m_query = query;
            m_textName = textName;
            m_exThrown = null;
            m_timeout = maxTime;
            m_timeoutEnd = -1;
        }
                
        public void run()
        {
            // The deadline is fixed only once run starts. Until then it stays -1, and
            // waitUntilTimeout keeps waiting rather than timing out early.
            m_timeoutEnd = System.currentTimeMillis() + m_timeout;
            
            try
            {
                WebResponse wr = m_wc.getResponse(m_req);
                
                WebForm[] arrForms = wr.getForms();
                // Only the first form on the page is used. A page with no form throws here, and
                // the exception is captured and rethrown to the caller.
                WebForm wf = arrForms[0];
                
                // NB: this is the name property of the html text field
                wf.setParameter(m_textName, m_query);

                // The submit response becomes the conversation's current page, which getResultRows
                // later reads.
                wf.submit();
            }
            catch (Exception e)
            {
                m_exThrown = e;
            }
            finally
            {
                // Runs on both success and failure, so the waiter is always woken and never waits
                // out the full timeout after an early exception.
                synchronized (this)
                {
                    m_stillRunning = false;
                    notifyAll();
                }
            }
        }
        
        /**
         * Waits in 500 ms slices, checking both the finished flag and the deadline. For m_timeout
         * = 30000, a run that has not finished ends with "form timed out after 30.00 seconds".
         */
        public void waitUntilTimeout() throws Exception
        {
            synchronized (this)
            {
                while (m_stillRunning &&
                        (m_timeoutEnd < 0 ||
                        System.currentTimeMillis() < m_timeoutEnd))
                {
                    try { wait(500); } catch (Exception e) {}
                }
            }
            
            // rethrow any execution exceptions
            if (m_exThrown != null) throw m_exThrown;
            // An exception from the worker is rethrown first. This is how server-side errors from
            // a bad config or a read-only update reach the tests that expect them.
            if (m_stillRunning)
            {
                Assert.fail(String.format("form timed out after %.2f seconds", m_timeout/1000.0));
            }
        }
    }
    
    /**
     * Loads sparql.html, puts the SPARQL text into the form field named "query" and submits it. It
     * then counts <result> elements in the response. A negative expectedResults only sends the
     * request and skips the count check.
     */
    private static void runQuery(String query, long expectedResults)
            throws Exception
    {
        WebConversation wc = new WebConversation();
        
        // don't hang around for too long
        wc.set_connectTimeout(5);
        wc.set_readTimeout(5);
        
        GetMethodWebRequest req = new GetMethodWebRequest("http://localhost:" + PORT + "/sparql.html");
        
        // The conversation is shared with the worker thread, which leaves the response page in it
        // for the count below.
        TimeoutThread timeoutThr = new TimeoutThread(req, wc, query, "query", QUERY_TIMEOUT);
        
        timeoutThr.start();
        timeoutThr.waitUntilTimeout();
        
        // someone just wants us to send the request
        if (expectedResults < 0) return;
        
        // validate returned results
        int resultRows = getResultRows(wc);
        
        wc.clearContents();
        
        assertEquals("incorrect number of results returned", expectedResults, resultRows);
    }

    /**
     * Submits an update through update.html in the "request" field. It then checks that the
     * database total across all recorded models equals the recorded total plus delta. For example,
     * testMultiModelRulebaseVMUpdate passes delta = -getTripleSize("TEST_M1"), expecting exactly
     * TEST_M1's default-graph quads to disappear.
     */
    private static void runUpdate(String request, long delta)
            throws Exception
    {
        WebConversation wc = new WebConversation();

        // don't hang around for too long
        wc.set_connectTimeout(5);
        wc.set_readTimeout(5);

        GetMethodWebRequest req = new GetMethodWebRequest("http://localhost:" + PORT + "/update.html");

        TimeoutThread timeoutThr = new TimeoutThread(req, wc, request, "request", QUERY_TIMEOUT);

        timeoutThr.start();
        timeoutThr.waitUntilTimeout();

        wc.clearContents();

        // rather than figure out what the actual change will be for whichever
        // models the current Joseki config file says, simply sum all models
        long expectedSize = 0;
        long actualSize   = 0;
        // Only models present in m_quadMap are summed, so expected and actual cover the same four
        // models.
        for (String modelName : m_quadMap.keySet())
        {
            expectedSize += getQuadSize(modelName);
            GraphOracleSem graph = null;
            DatasetGraphOracleSem quadStore = null;
            try
            {
                graph = new GraphOracleSem(m_oracle, modelName);
                quadStore = DatasetGraphOracleSem.createFrom(graph);
                actualSize += TestUtils.getQuadCount(quadStore);
            }
            finally
            {
                // These handles are only read, so they are closed without a commit.
                if (graph != null) graph.closeWithoutCommit();
                if (quadStore != null) quadStore.closeWithoutCommit();
            }
        }
        
        assertEquals("unexpected size after performing update on models", expectedSize + delta, actualSize);
    }
    
    /**
     * Counts every <result> element under the root of the response, one per solution row in the
     * SPARQL XML results format. getDOM throws SAXException if the response is not parseable XML.
     */
    private static int getResultRows(WebConversation wc) throws SAXException
    {
        Document doc = wc.getCurrentPage().getDOM();

        NodeList bindings = doc.getDocumentElement().getElementsByTagName("result");
        
        int n = bindings.getLength();
        
        return n;
    }
    
    /**
     * Returns the text of the first child of the first element named tagName, or null when no such
     * element exists.
     */
    private static String getTextValue(Element ele, String tagName)
    {
        String textVal = null;
        NodeList nl = ele.getElementsByTagName(tagName);
        if(nl != null && nl.getLength() > 0) 
        {
            Element el = (Element)nl.item(0);
            textVal = el.getFirstChild().getNodeValue();
        }

        return textVal;
    }
    
    /**
     * Counts only the quads in the default graph across the named models. Names not in the map add
     * 0, and a name given twice is counted twice.
     */
    private static long getTripleSize(String... modelNames)
    {
      long count = 0;

      for (String modelName : modelNames)
      {
        Set<Quad> quadSet = m_quadMap.get(modelName);

        if (null != quadSet)
        {
          for (Quad q : quadSet)
          {
            if (Quad.isDefaultGraph(q.getGraph()))
            {
              count++;
            }
          }
        }
      }

      return count;
    }

    /**
     * Counts every quad, default graph included, so getQuadSize(m) - getTripleSize(m) is the
     * number of named-graph quads in m.
     */
    private static long getQuadSize(String... modelNames)
    {
      long count = 0;

      for (String modelName : modelNames)
      {
        Set<Quad> quadSet = m_quadMap.get(modelName);

        if (null != quadSet)
        {
          count += quadSet.size();
        }
      }

      return count;
    }

    @Test
    public void testGoodConfig() throws Exception
    {
        startJosekiServer("joseki-config-good.ttl");
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1"));
    }

    @Test
    public void testSingleModelVM() throws Exception
    {
        startJosekiServer("joseki-config-single-model-vm.ttl");
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1"));
    }

    @Test
    public void testMultiModelRulebaseVMUpdate() throws Exception
    {
        startJosekiServer("joseki-config-multi-model-rulebase.ttl");

        runUpdate("DELETE {?x ?p ?y} WHERE {?x ?p ?y}", 0 - getTripleSize("TEST_M1"));
    }

    @Test
    public void testMultiModelRulebaseVM() throws Exception
    {
        startJosekiServer("joseki-config-multi-model-rulebase-vm.ttl");
        // The extra row is the single triple inferred from the two fixed quads added in
        // generateData.
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4") + 1);
    }

    @Test
    public void testMultiModelRulebase() throws Exception
    {
        startJosekiServer("joseki-config-multi-model-rulebase.ttl");
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4") + 1);
    }

    @Test
    public void testMultiModelVMReadOnlyUpdate() throws Exception
    {
        boolean exceptionThrown = false;
        startJosekiServer("joseki-config-multi-model-vm-readonly.ttl");

        String testSparql = "DELETE {?S ?P ?O} WHERE {?S ?P ?O}";

        // Only an Exception sets the flag. AssertionFailedError from a size mismatch or a timeout
        // is an Error, so it escapes this catch and fails the test.
        try
        {
            runUpdate(testSparql, 0);
        }
        catch (Exception e)
        {
            m_log.debug(e.getMessage());
            exceptionThrown = true;
        }

        assertTrue("exception not thrown when trying to update a read-only VM", exceptionThrown);
    }

    @Test
    public void testMultiModelVMReadOnly() throws Exception
    {
        startJosekiServer("joseki-config-multi-model-vm-readonly.ttl");
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1","TEST_M2"));
    }

    @Test
    public void testMultiModelNGReadOnly() throws Exception
    {
        startJosekiServer("joseki-config-multi-model-ng-readonly.ttl");
        runQuery("SELECT * WHERE { GRAPH  <http://all_two> {?S ?P ?O} }", getTripleSize("TEST_M1","TEST_M2"));
    }

    @Test
    public void testMultiModelNG() throws Exception
    {
        startJosekiServer("joseki-config-multi-model-ng.ttl");
        runQuery("SELECT * WHERE { GRAPH  <http://all_three> {?S ?P ?O} }", getTripleSize("TEST_M1","TEST_M2","TEST_M3"));
    }

    @Test
    public void testMultiModelVM() throws Exception
    {
        startJosekiServer("joseki-config-multi-model-vm.ttl");
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1","TEST_M2"));
    }

    @Test
    public void testMultiModel() throws Exception
    {
        startJosekiServer("joseki-config-multi-model.ttl");
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1","TEST_M2"));
    }

    @Test
    public void testSingleModelRulebaseVM() throws Exception
    {
        startJosekiServer("joseki-config-single-model-rulebase-vm.ttl");
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1"));
    }

    @Test
    public void testSingleModelRulebase() throws Exception
    {
        startJosekiServer("joseki-config-single-model-rulebase.ttl");
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1"));
    }
    
    @Test
    public void testSingleModel() throws Exception
    {
        startJosekiServer("joseki-config-single-model.ttl");
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1"));
    }

    @Test
    public void testBadConfig() throws Exception
    {
        // bad configuration should throw an exception
        boolean exceptionThrown = false;
        String testSparql = "SELECT * WHERE {?S ?P ?O}";

        // The expected exception may come from either the server start or the query, and both are
        // caught here.
        try
        {
            startJosekiServer("joseki-config-bad.ttl");
            runQuery(testSparql, 0);
        }
        catch (Exception e)
        {
            m_log.debug(e.getMessage());
            exceptionThrown = true;
        }
        
        assertTrue("bad Joseki configuration did not throw an exception when loaded and queried",
                exceptionThrown);
    }
  
    @Test
    public void testQuadGoodConfig() throws Exception
    {
        startJosekiServer("joseki-quad-config-good.ttl");
        // Three counts split the model. For instance, 10 quads with 4 in the default graph would
        // expect 6 named-graph rows, 4 default rows, and 10 from the UNION.
        runQuery("SELECT * WHERE { GRAPH ?G {?S ?P ?O} }", getQuadSize("TEST_M1") - getTripleSize("TEST_M1"));
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1"));
        runQuery("SELECT * WHERE { {GRAPH ?G {?S ?P ?O}} UNION {?S ?P ?O} }", getQuadSize("TEST_M1"));
    }

    @Test
    public void testQuadSingleModelVM() throws Exception
    {
        startJosekiServer("joseki-quad-config-single-model-vm.ttl");
        runQuery("SELECT * WHERE { GRAPH ?G {?S ?P ?O} }", getQuadSize("TEST_M1") - getTripleSize("TEST_M1"));
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1"));
        runQuery("SELECT * WHERE { {GRAPH ?G {?S ?P ?O}} UNION {?S ?P ?O} }", getQuadSize("TEST_M1"));
    }

    @Test
    public void testQuadMultiModelRulebaseVMUpdate() throws Exception
    {
        startJosekiServer("joseki-quad-config-multi-model-rulebase.ttl");
        // The delta, -(quads - triples), means only TEST_M1's named-graph quads should be removed,
        // leaving its default graph intact.
        runUpdate("DELETE WHERE { GRAPH ?z {?x ?p ?y} }", 0 - getQuadSize("TEST_M1") + getTripleSize("TEST_M1"));
    }

    @Test
    public void testQuadMultiModelRulebaseVM() throws Exception
    {
        startJosekiServer("joseki-quad-config-multi-model-rulebase-vm.ttl");
        runQuery("SELECT * WHERE { GRAPH ?G {?S ?P ?O} }",
                getQuadSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4") -
                getTripleSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4"));
        // The inferred triple is counted only in the default-graph query and the UNION, not among
        // the named-graph rows.
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4") + 1);
        runQuery("SELECT * WHERE { {GRAPH ?G {?S ?P ?O}} UNION {?S ?P ?O} }",
                getQuadSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4") + 1);
    }

    @Test
    public void testQuadMultiModelRulebase() throws Exception
    {
        startJosekiServer("joseki-quad-config-multi-model-rulebase.ttl");
        runQuery("SELECT * WHERE { GRAPH ?G {?S ?P ?O} }",
                getQuadSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4") -
                getTripleSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4"));
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4") + 1);
        runQuery("SELECT * WHERE { {GRAPH ?G {?S ?P ?O}} UNION {?S ?P ?O} }",
                getQuadSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4") + 1);
    }

    @Test
    public void testQuadMultiModelVMReadOnlyUpdate() throws Exception
    {
        boolean exceptionThrown = false;
        startJosekiServer("joseki-quad-config-multi-model-vm-readonly.ttl");

        String testSparql = "DELETE { GRAPH ?G {?S ?P ?O} } WHERE { GRAPH ?G {?S ?P ?O} }";

        try
        {
            runUpdate(testSparql, 0);
        }
        catch (Exception e)
        {
            m_log.debug(e.getMessage());
            exceptionThrown = true;
        }

        assertTrue("exception not thrown when trying to update a read-only VM", exceptionThrown);
    }

    @Test
    public void testQuadMultiModelVMReadOnly() throws Exception
    {
        startJosekiServer("joseki-quad-config-multi-model-vm-readonly.ttl");
        runQuery("SELECT * WHERE { GRAPH ?G {?S ?P ?O} }",
                getQuadSize("TEST_M1","TEST_M2") -
                getTripleSize("TEST_M1","TEST_M2"));
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1","TEST_M2"));
        runQuery("SELECT * WHERE { {GRAPH ?G {?S ?P ?O}} UNION {?S ?P ?O} }",
                getQuadSize("TEST_M1","TEST_M2"));
    }

    @Test
    public void testQuadMultiModelNGReadOnly() throws Exception
    {
        startJosekiServer("joseki-quad-config-multi-model-ng-readonly.ttl");
        runQuery("SELECT * WHERE { GRAPH <http://all_two> {?S ?P ?O} }", 0);
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1"));
        runQuery("SELECT * WHERE { {GRAPH <http://all_two> {?S ?P ?O}} UNION {?S ?P ?O} }",
                getTripleSize("TEST_M1"));
    }

    @Test
    public void testQuadMultiModelNG() throws Exception
    {
        startJosekiServer("joseki-quad-config-multi-model-ng.ttl");
        runQuery("SELECT * WHERE { GRAPH <http://all_three> {?S ?P ?O} }", 0);
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1","TEST_M2"));
        runQuery("SELECT * WHERE { {GRAPH <http://all_three> {?S ?P ?O}} UNION {?S ?P ?O} }",
                getTripleSize("TEST_M1","TEST_M2"));
    }

    @Test
    public void testQuadMultiModelVM() throws Exception
    {
        startJosekiServer("joseki-quad-config-multi-model-vm.ttl");
        runQuery("SELECT * WHERE { GRAPH ?G {?S ?P ?O} }",
                getQuadSize("TEST_M1","TEST_M2") -
                getTripleSize("TEST_M1","TEST_M2"));
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1","TEST_M2"));
        runQuery("SELECT * WHERE { {GRAPH ?G {?S ?P ?O}} UNION {?S ?P ?O} }",
                getQuadSize("TEST_M1","TEST_M2"));
    }

    @Test
    public void testQuadMultiModel() throws Exception
    {
        startJosekiServer("joseki-quad-config-multi-model.ttl");
        runQuery("SELECT * WHERE { GRAPH ?G {?S ?P ?O} }",
                getQuadSize("TEST_M1","TEST_M2") -
                getTripleSize("TEST_M1","TEST_M2"));
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1","TEST_M2"));
        runQuery("SELECT * WHERE { {GRAPH ?G {?S ?P ?O}} UNION {?S ?P ?O} }",
                getQuadSize("TEST_M1","TEST_M2"));
    }

    @Test
    public void testQuadSingleModelRulebaseVM() throws Exception
    {
        startJosekiServer("joseki-quad-config-single-model-rulebase-vm.ttl");
        runQuery("SELECT * WHERE { GRAPH ?G {?S ?P ?O} }", getQuadSize("TEST_M1") - getTripleSize("TEST_M1"));
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1"));
        runQuery("SELECT * WHERE { {GRAPH ?G {?S ?P ?O}} UNION {?S ?P ?O} }", getQuadSize("TEST_M1"));
    }

    @Test
    public void testQuadSingleModelRulebase() throws Exception
    {
        startJosekiServer("joseki-quad-config-single-model-rulebase.ttl");
        runQuery("SELECT * WHERE { GRAPH ?G {?S ?P ?O} }", getQuadSize("TEST_M1") - getTripleSize("TEST_M1"));
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1"));
        runQuery("SELECT * WHERE { {GRAPH ?G {?S ?P ?O}} UNION {?S ?P ?O} }", getQuadSize("TEST_M1"));
    }
    
    @Test
    public void testQuadSingleModel() throws Exception
    {
        startJosekiServer("joseki-quad-config-single-model.ttl");
        runQuery("SELECT * WHERE { GRAPH ?G {?S ?P ?O} }", getQuadSize("TEST_M1") - getTripleSize("TEST_M1"));
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1"));
        runQuery("SELECT * WHERE { {GRAPH ?G {?S ?P ?O}} UNION {?S ?P ?O} }", getQuadSize("TEST_M1"));
    }

    @Test
    public void testQuadBadConfig() throws Exception
    {
        // bad configuration should throw an exception
        boolean exceptionThrown = false;
        String testSparql = "SELECT * WHERE { GRAPH ?G {?S ?P ?O} }";

        // As in testBadConfig, either the start or the query may throw, and both count as the
        // expected failure.
        try
        {
            startJosekiServer("joseki-quad-config-bad.ttl");
            runQuery(testSparql, 0);
        }
        catch (Exception e)
        {
            m_log.debug(e.getMessage());
            exceptionThrown = true;
        }

        assertTrue("bad Joseki configuration did not throw an exception when loaded and queried",
                exceptionThrown);
    }

}
