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
import org.mortbay.jetty.Server;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * TestJosekiBase tests the Joseki connection to sdo_rdf repository.
 *
 */

public abstract class TestJosekiBase extends TestCase {

    /**
     * 3 * 10 * 1000 = 30000 ms, so runQuery and runUpdate wait up to 30 seconds for a form round
     * trip before failing.
     */
    protected static final long QUERY_TIMEOUT = 3 * 10 * 1000;
    /**
     * Must match the port hard-coded in the URLs built by runQuery and runUpdate.
     */
    protected static final int PORT = 2020;
    protected static final SimpleLog m_log = SimpleLog.getLog(TestJosekiBase.class);
    protected static JosekiServer JOSEKI_INSTANCE = null;
    protected static Oracle m_oracle = null;
    protected static ModelCom m_modelCom = null;
    protected static String m_modelName = null;
    protected static boolean m_josekiStarted = false;
    /**
     * Static, so the shutdown hook is registered once no matter how many test instances the runner
     * constructs.
     */
    protected static boolean m_addedHook = false;

    // map from model name to quad sets for that model
    protected static Map<String, Set<Quad>> m_quadMap = new HashMap<String, Set<Quad>>();

    /**
     * All temporary files that should be removed when test suite shuts down
     */
    protected static List<File> m_tempFiles = new LinkedList<File>();

    public TestJosekiBase(String testName) {

        super(testName);

        // register shutdown hook so tear down methods get called
        if (!m_addedHook) {
            m_addedHook = true;
            // Failures in the hook are only logged at debug, so a failed cleanup at JVM exit never
            // surfaces as an error.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    try {
                        tearDownClass();
                    } catch (Throwable e) {
                        // ignore
                        if (m_log != null) {
                            m_log.debug("Shutdown: ", e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Each drop has its own try, so a model that is already gone does not stop the other drops or
     * the dispose. The dispose runs last because every drop needs the connection.
     */
    @AfterClass
    public static void tearDownClass() throws Exception {
        try {
            // These are the four models getModelName(0..3) yields, written in lower case.
            OracleUtils.dropSemanticModel(m_oracle, "test_m1");
        } catch (Exception e) {
            m_log.debug("Error while dropping models:", e);
        }

        try {
            OracleUtils.dropSemanticModel(m_oracle, "test_m2");
        } catch (Exception e) {
            m_log.debug("Error while dropping models:", e);
        }

        try {
            OracleUtils.dropSemanticModel(m_oracle, "test_m3");
        } catch (Exception e) {
            m_log.debug("Error while dropping models:", e);
        }

        try {
            OracleUtils.dropSemanticModel(m_oracle, "test_m4");
        } catch (Exception e) {
            m_log.debug("Error while dropping models:", e);
        }

        m_oracle.dispose();
    }

    public TestJosekiBase() {
    }

    // class init method
    @BeforeClass
    public static void setUpClass() throws Exception {

        String jdbcUrl = System.getProperty("jdbcUrl");
        String dbUser = System.getProperty("dbUser");
        String dbPassword = System.getProperty("dbPassword");
        m_modelName = System.getProperty("modelName");

        if (OracleTestSuite.op == null) {
            OracleTestSuite.op = new OraclePool(jdbcUrl, dbUser, dbPassword);
        }
        // The pool in OracleTestSuite is shared by all suites and created lazily by whichever test
        // runs first.
        m_oracle = OracleTestSuite.op.getOracle();

        // m_quadMap is static and is not cleared here, so a second call adds into the existing
        // sets.
        generateData();
    }

    // generate data per test method
    @Before
    public void setUp() throws Exception {

        if (m_oracle == null) {
            // we could not create oracle in setUpClass
            this.setUpClass();
        }

        // add data to models, one per model
        clearAndPopulateModels();

        // just in case drop
        try {
            // Dropping first lets the create below succeed even when an earlier run left the
            // virtual model behind.
            m_oracle.executeCall("begin sem_apis.drop_virtual_model('m1m2vm');  end;");
        } catch (SQLException e) {
            // ignore model not found style errors, log any other error
            int ecode = e.getErrorCode();
            // Other error codes are logged but not rethrown, so setUp always goes on to create the
            // virtual model.
            if ((ecode != 13199) && (ecode != 942)) {
                m_log.debug("Exception thrown when droping virtual model 'M1M2VM':", e);
            }
        }

        // create virtual model from m1 and m2, for the test
        m_oracle.executeCall(
                "begin "
                        + "sem_apis.create_virtual_model('m1m2vm',"
                        + "sem_models('test_m1','test_m2'), null); "
                        + "end;");

    }

    /**
     * Stopping after every test frees PORT for the next startJosekiServer.
     */
    @After
    public void tearDown() throws Exception {

        // stop existing Joseki server, if any
        stopJosekiServer();
    }

    /**
     * The index is 0-based: getModelName(0) gives "TEST_M1" and getModelName(3) gives "TEST_M4".
     */
    protected static String getModelName(int idx) {
        return String.format("TEST_M%d", idx + 1);
    }

    protected static void generateData() {

        // generate a bunch of quads, and split into repository graphs
        int noModels = 4;

        // generate enough quads so they don't collide
        // and we have two graphs form some
        List<Quad> quads = TestUtils.createQuads(10 * noModels, 2, true);

        int quadsPerModel = quads.size() / noModels;

        // put each quad into its model's set in the quad map
        int quadCnt = 0;
        Quad quadToRemove = null;
        for (Quad quad : quads) {

            // Quads are dealt round-robin: quad 0 goes to TEST_M1, quad 1 to TEST_M2, and quad 4
            // back to TEST_M1. With 40 quads each model gets 10.
            int modelIdx = quadCnt % noModels;
            String model_name = getModelName(modelIdx);

            Set<Quad> quadSet = null;
            if (m_quadMap.containsKey(model_name)) {
                quadSet = m_quadMap.get(model_name);
            } else {
                quadSet = new HashSet<Quad>();
                m_quadMap.put(model_name, quadSet);
            }

            quadSet.add(quad);

            quadCnt++;
        }

        // force a duplicate m2.

        Quad quad =
                new Quad(
                        Quad.defaultGraphIRI,
                        NodeFactory.createURI("http://a2"),
                        NodeFactory.createURI("http://p2"),
                        NodeFactory.createURI("http://b2"));
        // get is only non-null because the loop already created a set for every model. This needs
        // at least 2 generated quads. The set is a HashSet, so this adds nothing if TEST_M2
        // already holds this quad.
        m_quadMap.get(getModelName(1)).add(quad);

        // force a constraint triple to appear a 3rd time in m3

        Quad tquad =
                new Quad(
                        Quad.defaultGraphIRI,
                        NodeFactory.createURI("http://p2"),
                        RDFS.domain.asNode(),
                        NodeFactory.createURI("http://c2"));
        // getModelName(2) is TEST_M3.
        m_quadMap.get(getModelName(2)).add(tquad);
    }

    /**
     * Each model is cleared and refilled from m_quadMap, so every test starts from the generated
     * data regardless of earlier updates. Both handles are closed in finally even when an add
     * throws.
     */
    protected static void clearAndPopulateModels() throws Exception {

        for (Map.Entry<String, Set<Quad>> entry : m_quadMap.entrySet()) {

            // append to model
            GraphOracleSem g = null;
            DatasetGraphOracleSem dg = null;

            try {
                g = new GraphOracleSem(m_oracle, entry.getKey());
                dg = DatasetGraphOracleSem.createFrom(g);

                // clear out all existing content, make sure the model is empty
                dg.clearRepository();

                // populate quads
                for (Quad quad : entry.getValue()) {
                    dg.add(quad);
                }

                // all done, commit, close
            } finally {
                if (g != null) {
                    g.close();
                }
                if (dg != null) {
                    dg.close();
                }
            }
        }
    }

    /**
     * Help to get the working directory from the test directory prefix.
     * @return
     */
    protected static String getWorkDirectory() {
        return OracleTestSuite.testDirPrefix;
    }

    /**
     * Help to get the webapps directory, used when joseki starts.
     * @return
     */
    protected static String getWebAppDirectory() {
        // No separator is inserted: a prefix "/tmp/t/" gives "/tmp/t/./webapps/joseki", so
        // testDirPrefix must end with a separator.
        return getWorkDirectory() + "./webapps/joseki";
    }

    /**
     * Wrapper around jetty
     */
    protected static class JosekiServer {

        /**
         * Null whenever the server is stopped, which makes stop safe to call repeatedly.
         */
        Server m_server = null;
        protected String m_configFile;
        protected int m_port;

        JosekiServer(String configFile, int port) {
            m_configFile = configFile;
            m_port = port;
        }

        public void start() throws Exception {

            // set proper join
            TestUtils.setJosekiConfigFile(getWorkDirectory() + m_configFile);

            m_server = TestUtils.getJettyServer(m_port, getWebAppDirectory());

            TestUtils.startJettyServer(m_server);
        }

        public void stop() throws Exception {
            if (m_server != null) {
                TestUtils.stopJettyServer(m_server);
                m_server = null;
            }
        }
    }

    /**
     * Start joseki server and connect it to given configFile
     *
     * @param configFilePath
     * @throws Exception
     */
    protected static synchronized void startJosekiServer(String configFilePath) throws Exception {

        // stop existing Joseki server, if any
        stopJosekiServer();

        // Keeps at most one Joseki server bound to PORT at a time.
        assertNull(
                "Trying to start new Joseki server while previous server still running",
                JOSEKI_INSTANCE);

        JOSEKI_INSTANCE = new JosekiServer(configFilePath, PORT);
        JOSEKI_INSTANCE.start();

        System.err.println("Done: startJosekiServer with configFile " + configFilePath);

    }

    /**
     * stop the existing joseki server, if any
     */
    protected static synchronized void stopJosekiServer() throws Exception {
        if (JOSEKI_INSTANCE != null) {
            JOSEKI_INSTANCE.stop();
            JOSEKI_INSTANCE = null;
        }

        // Runs even when no server was running, so every stopJosekiServer call costs 2 seconds. An
        // interrupt only shortens the pause.
        try {
            // sleep and let re-binding take place in an orderly fashion
            Thread.sleep(2 * 1000);
        } catch (Exception ex) {
        }
    }

    /** Submits a form in a separate thread so a hanging request can be timed out */
    protected static class TimeoutThread extends Thread {

        protected WebRequest m_req;
        protected String m_query;
        protected volatile boolean m_stillRunning = true;
        protected WebConversation m_wc;
        protected String m_textName;
        protected Exception m_exThrown;
        protected long m_timeout;
        protected long m_timeoutEnd;

        TimeoutThread(WebRequest form, WebConversation wc, String query, String textName, long timeout) {
            m_req = form;
            m_wc = wc;
            m_query = query;
            m_textName = textName;
            m_exThrown = null;
            m_timeout = timeout;
            m_timeoutEnd = -1;
        }

        public void run() {

            // Set only once the thread runs. Until then it stays -1, and waitUntilTimeout keeps
            // waiting instead of timing out early.
            m_timeoutEnd = System.currentTimeMillis() + m_timeout;

            try {
                // The submit response becomes the conversation's current page, which getResultRows
                // reads afterwards.
                WebResponse res = m_wc.getResponse(m_req);

                // we should only have one form
                WebForm frm = res.getForms()[0];

                frm.setParameter(m_textName, m_query);
                frm.submit();

            } catch (Exception ex) {
                // Stored rather than thrown so waitUntilTimeout can rethrow it on the caller's
                // thread.
                m_exThrown = ex;

            } finally {
                // The flag is cleared and notified under the monitor, so the waiter cannot miss
                // the wakeup between its check and its wait.
                synchronized (this) {
                    // signal completion
                    m_stillRunning = false;
                    notifyAll();
                }
            }
        }

        public void waitUntilTimeout() throws Exception {

            synchronized (this) {
                while (m_stillRunning) {
                    // Waiting in 500 ms slices means the deadline is noticed at most about 500 ms
                    // late.
                    if (m_timeoutEnd < 0 || System.currentTimeMillis() < m_timeoutEnd) {
                        try {
                            // check back every 500ms, in case we havent ended yet
                            wait(500);
                        } catch (Exception ex) {
                            // OK
                        }
                    } else {
                        // timed out, wakeup
                        break;
                    }
                }
            }

            // Did a timeout occur?
            if (m_exThrown != null) {
                // propagate exception thrown
                throw m_exThrown;

            } else if (m_stillRunning) {
                // For example, 30000 / 1E3 prints "form timed out after 30.00 seconds".
                Assert.fail(String.format("form timed out after %.2f seconds", (m_timeout / 1E3)));
            }
        }
    }

    protected static void runQuery(String queryStr, long expectedRows) throws Exception {

        WebConversation wc = new WebConversation();

        wc.set_connectTimeout(5);
        wc.set_readTimeout(5);
        GetMethodWebRequest form = new GetMethodWebRequest("http://localhost:2020/sparql.html");

        TimeoutThread tt = new TimeoutThread(form, wc, queryStr, "query", QUERY_TIMEOUT);
        tt.start();
        tt.waitUntilTimeout();

        // A negative expectedRows only checks that the query finished without an exception or a
        // timeout.
        if (expectedRows < 0) {
            return;
        }

        // result is there, determine how many rows
        int resultRows = getResultRows(wc);

        // clean up the conversation
        wc.clearContents();

        // Counts every "result" element in the response page.
        assertEquals("incorrect number of results returned", expectedRows, resultRows);
    }

    /**
     * Send an update to the model using SPARQL parser
     *
     * @param updateRequestStr
     * @throws Exception
     */
    protected static void runUpdate(String updateRequestStr, long expectedDeltas)
            throws Exception {

        // Compares the database quad count, summed over every model in m_quadMap, with the
        // expected total. For example, 42 expected quads and expectedDeltas 2 require 44 quads in
        // the database. m_quadMap itself is only read, so expectedDeltas is the net change across
        // all models.
        WebConversation wc = new WebConversation();

        wc.set_connectTimeout(5);
        wc.set_readTimeout(5);
        GetMethodWebRequest form = new GetMethodWebRequest("http://localhost:2020/update.html");

        TimeoutThread tt = new TimeoutThread(form, wc, updateRequestStr, "request", QUERY_TIMEOUT);

        tt.start();
        tt.waitUntilTimeout();

        // clean up the conversation
        wc.clearContents();

        // update quad map, one graph in one model
        long origsize = 0;
        long newsize = 0;

        for (String modelName : m_quadMap.keySet()) {
            // get orig size
            origsize = origsize + getQuadSize(modelName);

            GraphOracleSem g = null;
            DatasetGraphOracleSem dg = null;
            try {
                g = new GraphOracleSem(m_oracle, modelName);
                dg = DatasetGraphOracleSem.createFrom(g);

                // get new model size, should reflect update
                newsize = newsize + TestUtils.getQuadCount(dg);

            } finally {
                if (g != null) {
                    // Closed without commit because this block only reads counts.
                    g.closeWithoutCommit();
                }
                if (dg != null) {
                    dg.closeWithoutCommit();
                }
            }
        }

        // check modif
        assertEquals("unexpected size after performing update on models", origsize + expectedDeltas, newsize);
    }

    /**
     * Returns 0 when the page has no "result" elements. getDOM throws SAXException when the
     * response is not parseable XML.
     */
    protected static int getResultRows(WebConversation wc) throws SAXException {

        WebResponse sr = wc.getCurrentPage();

        Document d = sr.getDOM();

        Element rootElm = d.getDocumentElement();

        // check count of rows
        NodeList resultList = rootElm.getElementsByTagName("result");

        return resultList.getLength();
    }

    /**
     * Returns null when no element has tagName. Otherwise it returns the value of the first child
     * of the first match.
     */
    protected static String getTextValue(Element ele, String tagName) {

        String textVal = null;

        NodeList resList = ele.getElementsByTagName(tagName);

        if (resList != null && resList.getLength() > 0) {

            org.w3c.dom.Node n = ((Element) resList.item(0)).getFirstChild();

            textVal = n.getNodeValue();
        }

        return textVal;
    }

    /**
     * Counts only quads in the default graph. A model name missing from m_quadMap contributes 0.
     */
    protected static long getTripleSize(String... models) {

        long count = 0;

        for (String modelName : models) {

            Set<Quad> qset = m_quadMap.get(modelName);

            if (qset != null) {
                for (Quad quad : qset) {
                    if (Quad.isDefaultGraph(quad.getGraph())) {
                        count++;
                    }
                }
            }
        }

        return count;
    }

    /**
     * A quad held by two models counts twice. Within one model, equal quads count once because
     * each model's quads are a Set.
     */
    protected static long getQuadSize(String... models) {

        long count = 0;

        for (String modelName : models) {

            Set<Quad> qset = m_quadMap.get(modelName);

            if (qset != null) {
                count = count + qset.size();
            }
        }

        return count;
    }
}
