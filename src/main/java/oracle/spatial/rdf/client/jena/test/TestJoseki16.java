/*
 * Starts a Joseki server from the good quad configuration and runs three queries over TEST_M1:
 * named-graph matches, default-graph matches, and the union of both, each with its own count
 * argument.
 */
package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki16 extends TestJosekiBase {
    
    public TestJoseki16(String testName) {
        super(testName);
        // The inherited m_addedHook flag stops repeat registration; the hook runs tearDownClass at
        // shutdown and logs any Throwable at debug level when m_log is set.
        if (!m_addedHook) {
            m_addedHook = true;
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    try {
                        tearDownClass();
                    } catch (Throwable t) {
                        if (m_log != null) {
                            m_log.debug("Shutdown: ", t);
                        }
                    }
                }
            });
        }
    }
    
    public TestJoseki16() {
    }
    
    @Test
    public void testQuadGoodConfig() throws Exception {
        startJosekiServer("joseki-quad-config-good.ttl");
        // The counts are built so the first two add up to the third: with a quad size of 10 and a
        // triple size of 4 they are 6, 4 and 10.
        runQuery("SELECT * WHERE { GRAPH ?G {?S ?P ?O} }", getQuadSize("TEST_M1") - getTripleSize("TEST_M1"));
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1"));
        runQuery("SELECT * WHERE { {GRAPH ?G {?S ?P ?O}} UNION {?S ?P ?O} }", getQuadSize("TEST_M1"));
    }
}
