/*
 * JUnit 4 load test for a SPARQL HTTP endpoint backed by a semantic model. Before each test, the
 * model is loaded from a Turtle resource and checked to be non-empty; after each test, it is
 * emptied and checked again. Each test draws queries from SPARQLTestDataParser's generator,
 * derives the expected literal values from the query arguments with getExpected, and runs each
 * query in a Job thread that sends it over HTTP GET up to ten times, comparing the returned
 * literals in order. testRunner starts either all jobs at once or one at a time, joins them in
 * start order, stops at the first failed job, and prints the mean time per job. Static fields hold
 * the connection, model and dataset, plus the failure state shared between jobs and test methods.
 */
package oracle.spatial.rdf.client.jena.test;

import org.apache.jena.sparql.core.Quad;
import com.meterware.httpunit.GetMethodWebRequest;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import oracle.spatial.rdf.client.jena.DatasetGraphOracleSem;
import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;

import org.apache.jena.riot.Lang;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.NodeList;

/**
 * Sends generated SPARQL queries to a Joseki endpoint and checks the results.
 * The endpoint address is taken from the -DwebserverURL system property.
 */
public class JosekiEndPointTest {

    /**
     * Turns the package into a classpath resource prefix: "oracle.spatial.rdf.client.jena.test"
     * becomes "oracle/spatial/rdf/client/jena/test/".
     */
    private static final String PACKAGE_NAME = JosekiEndPointTest.class.getPackage().getName().replaceAll("\\.", "/") + "/";

    private static final String DATA_RESOURCE = PACKAGE_NAME + "JosekiEndPointTest.dat";

    private static final String QUERY_RESOURCE = PACKAGE_NAME + "JosekiEndPointTest.sparql";

    private static final String VALUE_RESOURCE = PACKAGE_NAME + "JosekiEndPointTest.values";

    private static final String MODEL_NAME = "TEST_JOSEKI_GARDENM";

    private static final String WEBSERVER_PROP = "webserverURL";

    private static final String WEBSERVER_URL;

    // Endpoint address, overridable via the webserverURL system property
    static {
        WEBSERVER_URL = TestUtils.getSystemProperty(WEBSERVER_PROP, "http://localhost:7001/joseki");
    }

    private static final Lang DATA_LANG = Lang.TURTLE;

    private static final String BASE_IRI = "http://semantics.example/";

    /**
     * Used only by testRunner to print the mean duration as hours, minutes, seconds and
     * milliseconds.
     */
    private static final DateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");

    static {
        // With UTC, a millisecond count prints as elapsed time: 1500 ms gives 00:00:01.500, while
        // any other zone would shift the hour field by its offset.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    // Tells all job threads to stop once one of them has failed
    private static volatile boolean poisonPill = false;

    /**
     * Holds the first job failure that testRunner saw; once poisonPill is set, the parallel test
     * methods rethrow it at their start, so later tests fail with the same cause.
     */
    private static Exception exception = null;

    /**
     * Shared by all test methods; every call to next() advances it, and getArguments() returns the
     * arguments used for the query just produced.
     */
    private static SPARQLTestDataParser.QueryGenerator queryGenerator;

    static {
        // Ensure that tearDownClass() is still called if the JVM is shut down
        // via CTRL-C or exit was called
        // before AfterClass could invoke it
        Thread shutdownHook = new Thread() {

            @Override
            public void run() {
                try {
                    tearDownClass();
                } catch (Exception ex) {
                }
            }

        };
        Runtime.getRuntime().addShutdownHook(shutdownHook);
    }

    /**
     * Connection that opens the model; released last by tearDownClass.
     */
    private static Oracle oracle_2 = null;

    private static GraphOracleSem model;

    private static DatasetGraphOracleSem dataset = null;

    private static List<String> vegResult = new LinkedList<String>();

    private static List<String> fruitResult = new LinkedList<String>();

    // Else case
    private static List<String> emptyResult = new LinkedList<String>();

    private static Set<String> fruits = new HashSet<String>();

    private static Set<String> veggies = new HashSet<String>();

    static {
        Collections.addAll(vegResult, "16", "Zucchini Lane", "Basket", "TX", "77777");
        Collections.addAll(fruitResult, "55", "Banana Street", "Basket", "TX", "77777");

        // The fruits set holds vegetable names and the veggies set holds fruit names; getExpected
        // relies on these contents, returning vegResult when an argument is found in fruits.
        Collections.addAll(fruits, "Butternut Squash", "Carrot", "Onion", "Potato", "Celery", "Spinach", "Swiss Chard",
                "Chinese Watercress", "Beet", "Turnip", "Eggplant");

        Collections.addAll(veggies, "Red Delicious Apple", "Pear", "Star Fruit", "Watermelon", "Canteloupe",
                "Navel Orange", "Lemon", "Lime", "Durian", "Pomegranate", "Guava");
    }

    /**
     * JUnit 4 creates a new instance for each test method, and this releases and clears the shared
     * statics each time. As a result, setUp finds dataset null and runs setUpClass again.
     */
    public JosekiEndPointTest() {
        try {
            tearDownClass();
        } catch (Exception ex) {
        }
        oracle_2 = null;
        dataset = null;
        queryGenerator = null;
    }

    /**
     * Builds the query generator from the query and value resources, opens the connection, and
     * wraps the model graph as a dataset. setUp also calls it whenever dataset is null, which the
     * constructor ensures for every test.
     */
    @BeforeClass
    public static void setUpClass() throws Exception {
        queryGenerator = SPARQLTestDataParser.createQueryGenerator(TestUtils.resourceToURL(QUERY_RESOURCE),
                TestUtils.resourceToURL(VALUE_RESOURCE));
        // Fixed to false, so the endpoint address is always printed.
        boolean useDOPConnect = false;
        oracle_2 = TestUtils.getOracle(useDOPConnect);
        if (!useDOPConnect) {
            System.out.println("web request served to " + WEBSERVER_URL);
        }
        model = TestUtils.getGraphOracleSem(oracle_2, MODEL_NAME, true, true);
        dataset = DatasetGraphOracleSem.createFrom(model);
    }

    /**
     * Releases the model (dropping its tables first), then the dataset, then the connection. Each
     * step swallows its own exception so later steps still run, and each field is set to null, so
     * a repeat call from the constructor, from AfterClass or from the shutdown hook finds nothing
     * left to release.
     */
    @AfterClass
    public static void tearDownClass() throws Exception {
        if (model != null) {
            try {
                model.dropTables();
            } catch (Exception ex) {
            }
            try {
                model.close();
            } catch (Exception ex) {
            }
            model = null;
        }
        if (dataset != null) {
            try {
                dataset.close();
            } catch (Exception ex) {
            }
            dataset = null;
        }
        if (oracle_2 != null) {
            try {
                oracle_2.dispose();
            } catch (Exception ex) {
            }
            oracle_2 = null;
        }
    }

    /**
     * Requires an empty dataset before loading; a load that adds nothing fails the size check, and
     * the message names the resource URL.
     */
    @Before
    public void setUp() throws Exception {
        if (dataset == null) {
            setUpClass();
        }
        assertEmpty(dataset);
        InputStream is = null;
        URL url = null;
        try {
            url = TestUtils.resourceToURL(DATA_RESOURCE);
            is = url.openStream();
            TestUtils.load(dataset, is, DATA_LANG, BASE_IRI);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }
        }
        Assert.assertTrue("dataset does not contain any data after loading from resource: " + url, dataset.getSize() > 0);
    }

    @After
    public void tearDown() throws Exception {
        // Emptying the repository here keeps the next setUp's emptiness check from failing.
        dataset.clearRepository();
        assertEmpty(dataset);
    }

    /**
     * Checks both the quad iterator and getSize; on failure it reports the first quad found.
     */
    private void assertEmpty(DatasetGraphOracleSem dsg) {
        Iterator<Quad> iter = dsg.find();
        if (iter.hasNext()) {
            Quad q = iter.next();
            Assert.fail("dataset not empty, found: " + q);
        }
        Assert.assertEquals("dataset size is non-zero when dataset should be empty", 0L, dsg.getSize());
    }

    @Test
    public void runTest1() throws Exception {
        // A failure in an earlier parallel run makes this test fail at once with the same
        // exception.
        if (poisonPill) {
            throw exception;
        }
        testRunner(1, true, queryGenerator);
    }

    @Test
    public void runTest10() throws Exception {
        if (poisonPill) {
            throw exception;
        }
        testRunner(10, true, queryGenerator);
    }

    @Test
    public void runTest100() throws Exception {
        if (poisonPill) {
            throw exception;
        }
        testRunner(100, true, queryGenerator);
    }

    @Test
    public void seqTest100000() throws Exception {
        // Runs 100000 single-job batches one after another, and unlike the parallel tests does not
        // check poisonPill first.
        testRunner(100000, false, queryGenerator);
    }

    /**
     * Picks the expected literals from the query arguments: {"Carrot"} is only in fruits and gives
     * vegResult, {"Lime"} is only in veggies and gives fruitResult, and {"Carrot", "Lime"} or no
     * match gives the empty list.
     */
    private static List<String> getExpected(String q, String[] args) {
        boolean vegFound = false;
        boolean fruitFound = false;
        for (int i = 0; i < args.length; ++i) {
            if (!fruitFound) {
                fruitFound = fruits.contains(args[i]);
            }
            if (!vegFound) {
                vegFound = veggies.contains(args[i]);
            }
        }
        if (fruitFound && !vegFound) {
            return vegResult;
        }
        if (vegFound && !fruitFound) {
            return fruitResult;
        }
        return emptyResult;
    }

    /**
     * In parallel mode, one batch of numOfRequests threads runs at once; otherwise there are
     * numOfRequests batches of one thread each. For example, 10 parallel gives perLoop 10 and loop
     * 1. Returns the mean milliseconds per job.
     */
    private static double testRunner(int numOfRequests, boolean parallel, SPARQLTestDataParser.QueryGenerator generator) throws InterruptedException, Exception {
        List<Thread> threads = new LinkedList<Thread>();
        Map<Thread, Job> jobs = new HashMap<Thread, Job>();
        int perLoop;
        int loop;
        if (parallel) {
            perLoop = numOfRequests;
            loop = 1;
        } else {
            perLoop = 1;
            loop = numOfRequests;
        }
        long netTime = 0;
        for (int i = 0; i < loop; ++i) {
            for (int j = 0; j < perLoop; ++j) {
                String q = generator.next();
                List<String> expected = getExpected(q, generator.getArguments());
                Job job = new Job(q, expected);
                Thread th = new Thread(job);
                threads.add(th);
                jobs.put(th, job);
            }
            for (Thread t : threads) {
                t.start();
            }
            Thread cur = null;
            int x = 0;
            // The join loop removes each thread once joined, so the list is empty before the next
            // batch adds and starts only its own threads.
            while (!threads.isEmpty()) {
                try {
                    Thread t = threads.get(0);
                    t.join();
                    cur = threads.remove(0);
                    Job job = jobs.get(cur);
                    // On the first failure, the flag makes the remaining jobs return before their
                    // next request, and the exception escapes without joining them.
                    if (job.exceptionThrown()) {
                        poisonPill = true;
                        exception = job.getThrownException();
                        throw job.getThrownException();
                    }
                    long elapsed = job.getTimeElapsed();
                    netTime += elapsed;
                    // Reset our attempt count
                    x = 0;
                } catch (InterruptedException iex) {
                    // x counts consecutive interrupts: after 20 retries the 21st interrupt is
                    // rethrown, and a successful join resets the count.
                    if (x++ == 20) {
                        throw iex;
                    }
                }
            }
        }
        // Example: 10 jobs taking 2500 ms in total give 250.0, printed as 00:00:00.250.
        double diff = (double)netTime / numOfRequests;
        // The duration is formatted as a UTC time of day
        System.out.printf("Test %7d avg runtime:  %s\n", numOfRequests, df.format(new Date((long) diff)));
        return diff;
    }

    /**
     * One query run on its own thread; it keeps its elapsed time and any failure for testRunner to
     * read after join.
     */
    private static class Job implements Runnable {

        private long timeElapsed = 0;

        private Exception thrown = null;

        private final String query;

        private final List<String> expected;

        public Job(String query, List<String> expectedReturn) {
            this.query = query;
            // A private unmodifiable copy, so nothing done through the job can change the shared
            // static result lists.
            this.expected = Collections.unmodifiableList(new LinkedList<String>(expectedReturn));
        }

        public boolean exceptionThrown() {
            return thrown != null;
        }

        public Exception getThrownException() {
            return thrown;
        }

        public long getTimeElapsed() {
            return timeElapsed;
        }

        /**
         * Sends the same query up to ten times on one conversation. The elapsed time covers all
         * rounds, including an early return on poisonPill, which leaves thrown null.
         */
        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            WebResponse response = null;
            try {
                final WebConversation wc = new WebConversation();
                final WebRequest webRequest = new GetMethodWebRequest(WEBSERVER_URL);
                for (int x = 0; x < 10; ++x) {
                    if (poisonPill) {
                        return;
                    }
                    webRequest.setParameter("query", query);
                    response = wc.sendRequest(webRequest);
                    
                    // The response is parsed as XML: the number of literal elements must equal the
                    // size of expected, and the i-th literal, after cleanText, must equal the i-th
                    // expected value.
                    NodeList nl = response.getDOM().getElementsByTagName("literal");
                    // See if we got back all of our values as expected
                    Assert.assertEquals("Received incorrect amount of values for query below:\n" + query, expected.size(), nl.getLength());
                    // See if our values are the right ones
                    int index = 0;
                    for (String check : expected) {
                        String got = cleanText(nl.item(index).getTextContent());
                        String msg = "Found unexpected value for result of query below:\n" + query;
                        Assert.assertEquals(msg, check, got);
                        ++index;
                    }
                    response.close();
                    response = null;
                }
            } catch (Exception ex) {
                thrown = ex;
            } catch (AssertionError err) {
                // AssertionError is an Error and not an Exception, so it is wrapped to be reported
                // through the same thrown field.
                thrown = new Exception(err.getMessage(), err);
            } finally {
                // A response is still open here only when a round ended early by an exception.
                if (response != null) {
                    try {
                        response.close();
                    } catch (Exception ex) {
                    }
                }
            }
            // Measured after the finally block, so it also covers the time spent closing the
            // response.
            timeElapsed = System.currentTimeMillis() - startTime;
        }

        /*
         * Cleans up the String returned from a Joseki query response.
         */
        private static String cleanText(String value) {
            // Trims, then removes at most one leading and one trailing double quote: "  \"Basket\"
            // " becomes Basket, and a lone quote becomes the empty string.
            if (value == null) {
                return value;
            }
            String ret = value.trim();
            if (!ret.isEmpty() && ret.charAt(0) == '"') {
                ret = ret.substring(1);
            }
            if (!ret.isEmpty() && ret.charAt(ret.length() - 1) == '"') {
                ret = ret.substring(0, ret.length() - 1);
            }
            return ret;
        }

    }

}
