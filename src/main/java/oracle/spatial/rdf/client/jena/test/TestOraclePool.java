/*
 * JUnit tests that compare the shared OraclePool kept in OracleTestSuite.op against opening a new
 * Oracle connection each time. The pool is created lazily from the jdbcUrl, dbUser and dbPassword
 * system properties by whichever code needs it first, and is then reused by every test and by
 * tearDown. The timing test adds one triple 50 times each way and asserts the pooled loop is
 * faster. The two threaded tests start 50 GraphOperator threads, each of which adds, deletes and
 * closes on its own Oracle. tearDown drops the model named by the static modelName, which each
 * test sets from the modelName property.
 */
package oracle.spatial.rdf.client.jena.test;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.rdf.model.impl.ModelCom;

import java.io.PrintStream;
import java.sql.SQLException;
import java.util.Properties;

import junit.framework.TestCase;

import oracle.spatial.rdf.client.jena.ConnectionSetupException;
import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OraclePool;
import oracle.spatial.rdf.client.jena.OracleUtils;
import oracle.spatial.rdf.client.jena.SimpleLog;

import org.junit.Test;

/**
 * TestOraclePool tests to make sure oracle connection pooling is working
 *
 */
public class TestOraclePool extends TestCase {

    /**
     * Pooled Oracle for testOraclePool0; it is replaced from the pool whenever its connection
     * reports closed.
     */
    static Oracle oracle_2 = null;
    static ModelCom modelCom = null;
    static String modelName = null;
    static SimpleLog log = SimpleLog.getLog(TestOraclePool.class);

    public TestOraclePool(String testName) {
        super(testName);
    }

    public TestOraclePool() {
    }

    /**
     * Runs the pooled loop first and the direct-connection loop second, timing each with
     * System.currentTimeMillis. Creating the pool before the first timestamp keeps pool setup out
     * of diff2.
     */
    @Test
    public void testOraclePool0() throws SQLException {
        GraphOracleSem gr;

        String jdbcUrl = System.getProperty("jdbcUrl");
        String dbUser = System.getProperty("dbUser");
        String dbPassword = System.getProperty("dbPassword");
        modelName = System.getProperty("modelName");

        // create the pool first so its setup is not timed
        if (OracleTestSuite.op == null) {
            OracleTestSuite.op = new OraclePool(jdbcUrl, dbUser, dbPassword);
        }
        oracle_2 = OracleTestSuite.op.getOracle();


        long startTime2 = System.currentTimeMillis();
        for (int i = 0; i < 50; i++) {
            // Each iteration disposes oracle_2 at its end, so from the second iteration on this
            // check decides whether a fresh Oracle must be taken from the pool before the graph is
            // opened.
            if (oracle_2.getConnection().isClosed()) {
                oracle_2 = OracleTestSuite.op.getOracle();
            }
            gr = new GraphOracleSem(oracle_2, modelName);
            modelCom = new ModelCom(gr);
            modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
            gr.close();
            oracle_2.dispose();
        }

        long stopTime2 = System.currentTimeMillis(), diff2 = stopTime2 - startTime2;

        long startTime = System.currentTimeMillis();
        for (int i = 0; i < 50; i++) {
            // This loop bypasses the pool, building and disposing a new Oracle on every one of its
            // 50 iterations.
            Oracle oracle_1 = new Oracle(jdbcUrl, dbUser, dbPassword);
            gr = new GraphOracleSem(oracle_1, modelName);
            modelCom = new ModelCom(gr);
            modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
            gr.close();
            oracle_1.dispose();

        }
        long stopTime = System.currentTimeMillis();
        long diff = stopTime - startTime;
        log.debug("time elapsed with OraclePool " + diff2);
        log.debug("time elapsed without OraclePool " + diff);

        // Strict comparison: if both loops take the same number of milliseconds, the test fails.
        assertTrue(diff > diff2);

    }

    /**
     * Work unit for one thread, holding its own Oracle that it may dispose when run ends.
     */
    static class GraphOperator implements Runnable {

        private String modelName;
        private String name;
        private Oracle oracle;
        PrintStream psOut;

        /**
         * Adds ten triples whose URIs embed the operator name, waits two seconds, deletes the
         * collected triples, flushes the batch and closes the graph. Any Throwable is swallowed,
         * so a joining test never sees a worker failure.
         */
        public void run() {

            try {

                System.err.println("thread running " + name);

                // create a graph for this thread to work with
                GraphOracleSem gr = new GraphOracleSem(oracle, modelName);

                System.err.println("graph created");

                // add some triples
                Triple[] delTriples = new Triple[10];
                // With total 10, i % 10 == 0 holds only for i = 0, so exactly one triple
                // (sub/<name>_0) is collected; the array size of 10 bounds the count.
                int delTrCount = 0;
                final int total = 10;
                for (int i = 0; i < total; i++) {
                    Triple tr = Triple.create(NodeFactory.createURI("http://sub/" + name + "_" + i),
                            NodeFactory.createURI("http://pred/" + name + "_" + i),
                            NodeFactory.createURI("http://obj/" + name + "_" + i));

                    gr.add(tr);

                    // collate deletes
                    if ((i % 10) == 0) {
                        // delete i. Use batch delete
                        delTriples[delTrCount++] = tr;
                    }
                }

                System.err.println("done adding triples");

                // remove the collected triples using batch delete
                // sleep first
                Thread.currentThread();
                Thread.sleep(2000);

                for (int i = 0; i < delTrCount; i++) {                    
                    gr.delete(delTriples[i]);
                }

                // do the actual batch delete
                gr.flushDelete();

                System.err.println("done removing triples");

                // all done, close the graph
                gr.close();

                System.err.println("close graph");

            } catch (Throwable ex) {
                // quietly go away
            } finally {
                // Runs after success or failure, so the Oracle is disposed whenever
                // closeConnection is true; dispose errors are ignored.
                if (closeConnection) {
                    try {
                        oracle.dispose();
                    } catch (Throwable tex) {
                        // ignore
                    }

                    System.err.println("dispose oracle");
                }
            }
        }
        /**
         * Every constructor assigns this again; the initializer only fixes the value before the
         * constructor body runs.
         */
        private boolean closeConnection = true;

        /**
         * Blocks with no limit on attempts, retrying every 200 ms while the pool throws
         * ConnectionSetupException. Interruptions are ignored, and any other exception propagates
         * to the constructor's caller.
         */
        private static Oracle waitAndGetOracle(OraclePool op) {
            while (true) {
                try {
                    return op.getOracle();
                } catch (ConnectionSetupException ex) {
                }
                System.err.println("waitAndGetOracle: retry");

                try {
                    Thread.currentThread().sleep(200);
                } catch (InterruptedException ex) {
                }
            }
        }

        /**
         * The pool is queried here, in the thread that builds the operator, not in the worker
         * thread.
         */
        public GraphOperator(String name, String modelName, PrintStream psOut, OraclePool op) {

            this.name = name;
            this.modelName = modelName;
            this.psOut = psOut;
            this.oracle = waitAndGetOracle(op);
            closeConnection = true;
        }

        /**
         * Uses the given Oracle and always disposes it when run finishes.
         */
        public GraphOperator(String name, String modelName, PrintStream psOut, Oracle oracle) {
            this.name = name;
            this.modelName = modelName;
            this.psOut = psOut;
            this.oracle = oracle;
            closeConnection = true;
        }

        /**
         * Lets the caller keep ownership of the Oracle by passing false.
         */
        public GraphOperator(String name, String modelName, PrintStream psOut, Oracle oracle,
                boolean closeConnection) {

            this.name = name;
            this.modelName = modelName;
            this.psOut = psOut;
            this.oracle = oracle;
            this.closeConnection = closeConnection;
        }

        public GraphOperator(String name, String modelName, PrintStream psOut, OraclePool op,
                boolean closeConnection) {

            this.name = name;
            this.modelName = modelName;
            this.psOut = psOut;
            this.oracle = waitAndGetOracle(op);
            this.closeConnection = closeConnection;
        }

        /**
         * Used by the tests as the Thread name and in log lines.
         */
        public String getName() {
            return this.name;
        }
    } // end-thread-class definition

    /**
     * Starts 50 pooled workers and joins them, then starts 50 direct-connection workers and joins
     * them. It only logs timings and asserts nothing.
     */
    @Test
    public void testOraclePool1() throws Exception {

        final int threadCount = 50;
        Thread ar[] = new Thread[threadCount];

        long tpStartTime = System.currentTimeMillis();

        for (int i = 0; i < threadCount; i++) {
            String jdbcUrl = System.getProperty("jdbcUrl");
            String dbUser = System.getProperty("dbUser");
            String dbPassword = System.getProperty("dbPassword");
            modelName = System.getProperty("modelName");

            Oracle oracle = null;
            // [pooling case] create oracles - that will give pooled (non-closed) connection
            long myStartTime = System.currentTimeMillis();
            if (OracleTestSuite.op == null) {
                OracleTestSuite.op = new OraclePool(jdbcUrl, dbUser, dbPassword);
            }
            // Each worker gets its own Oracle from the pool, and the worker disposes it because
            // this constructor sets closeConnection to true.
            oracle = OracleTestSuite.op.getOracle();
            log.info("getting a connection from pool in:" + (System.currentTimeMillis() - myStartTime));

            GraphOperator o = new GraphOperator("Operator_" + i, modelName, System.out, oracle);
            ar[i] = new Thread(o, o.getName());
            ar[i].start();
            log.debug("testConcurrent: Thread " + o.getName() + " started");
        }

        // Measured before the joins, so this covers getting connections and starting threads, not
        // the threads' work.
        long tpEndTime = System.currentTimeMillis();
        long tpElapsedTime = tpEndTime - tpStartTime;


        // Wait for threads to terminate, and time diff
        for (int i = 0; i < threadCount; i++) {
            ar[i].join();
        }

        log.info("testConcurrent: Pool Thread test finished in " + tpElapsedTime);


        // np - no pool
        Thread arnp[] = new Thread[threadCount];
        long npStartTime = System.currentTimeMillis();

        for (int i = 0; i < threadCount; i++) {
            Oracle oracle = null;
            String jdbcUrl = System.getProperty("jdbcUrl");
            String dbUser = System.getProperty("dbUser");
            String dbPassword = System.getProperty("dbPassword");
            modelName = System.getProperty("modelName");
            // A new connection per thread, disposed by that thread when it finishes.
            oracle = new Oracle(jdbcUrl, dbUser, dbPassword);

            GraphOperator o = new GraphOperator("Operator_" + i, modelName, System.out, oracle);
            arnp[i] = new Thread(o, o.getName());
            arnp[i].start();
            log.debug("testConcurrent: Thread " + o.getName() + " started");
        }

        long npEndTime = System.currentTimeMillis();
        long npElapsedTime = npEndTime - npStartTime;

        // Wait for threads to terminate, and time diff
        for (int i = 0; i < threadCount; i++) {
            arnp[i].join();
        }

        log.info("testConcurrentPooling: No Pool Thread test finished in " + npElapsedTime);


    }
    private static Object globalLock = new Object();

    /**
     * Unlike testOraclePool1, the operator fetches its own Oracle from the pool through
     * waitAndGetOracle, still on this test thread. If the pool caps its connections, the loop
     * stalls until running workers dispose theirs.
     */
    @Test
    public void testOraclePool2() throws Exception {
        final int threadCount = 50;
        Thread ar[] = new Thread[threadCount];

        long tpStartTime = System.currentTimeMillis();

        for (int i = 0; i < threadCount; i++) {

            String jdbcUrl = System.getProperty("jdbcUrl");
            String dbUser = System.getProperty("dbUser");
            String dbPassword = System.getProperty("dbPassword");
            modelName = System.getProperty("modelName");

            // [pooling case] create oracles - that will give pooled (non-closed) connection
            if (OracleTestSuite.op == null) {

                // These limits, such as MaxLimit 10, only take effect when this test is the one
                // creating the pool; a pool already left in OracleTestSuite.op by another test is
                // reused unchanged.
                Properties props = new Properties();
                props.setProperty("MinLimit", "2");
                props.setProperty("MaxLimit", "10");
                props.setProperty("InitialLimit", "2");
                props.setProperty("InactivityTimeout", "1800");
                props.setProperty("AbandonedConnectionTimeout", "900");
                props.setProperty("MaxStatementsLimit", "10");
                props.setProperty("PropertyCheckInterval", "60");

                System.out.println("testConcurrent: Thread " + i + " started");
                System.out.println("testConcurrent: jdbcURL " + jdbcUrl + ", user " + dbUser
                        + ", password ********, modelName " + modelName);

                System.out.flush();

                OracleTestSuite.op = new OraclePool(jdbcUrl, dbUser, dbPassword, props, "OracleSemConnPool2");
            }

            System.out.println("testConcurrent: pool created. trying to get oracle");

            // May block here while waitAndGetOracle retries, so starting all 50 threads can take
            // as long as earlier workers hold their connections, including each worker's
            // two-second sleep.
            GraphOperator o = new GraphOperator("Operator_" + i, modelName, System.out, OracleTestSuite.op, true);
            ar[i] = new Thread(o, o.getName());
            ar[i].start();
            System.out.println("testConcurrent: Thread " + o.getName() + " started");
        }

        long tpEndTime = System.currentTimeMillis();
        long tpElapsedTime = tpEndTime - tpStartTime;


        // Wait for threads to terminate, and time diff
        for (int i = 0; i < threadCount; i++) {
            ar[i].join();
        }

        log.debug("testConcurrentPooling: Thread test finished in " + tpElapsedTime);


       
    }

    /**
     * Creates the pool if no test has done so yet, drops the model named by modelName, then
     * disposes the Oracle used for the drop.
     */
    public void tearDown() throws SQLException {
        System.out.println("tearDown:");
        if (OracleTestSuite.op == null) {
            String jdbcUrl = System.getProperty("jdbcUrl");
            String dbUser = System.getProperty("dbUser");
            String dbPassword = System.getProperty("dbPassword");
            OracleTestSuite.op = new OraclePool(jdbcUrl, dbUser, dbPassword);
        }
        Oracle oracle_1 = OracleTestSuite.op.getOracle();


        System.out.println("tearDown: drop semantic model");

        OracleUtils.dropSemanticModel(oracle_1, modelName);
        oracle_1.dispose();
        System.out.println("tearDown: dispose oracle");
    }
}
