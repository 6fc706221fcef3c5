/*
 * Runs a select-all query against a Joseki server started from the good configuration, passing
 * TEST_M1's count from getTripleSize as runQuery's second argument.
 */
package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki1 extends TestJosekiBase {
    
    public TestJoseki1(String testName) {
        super(testName);
        // The inherited m_addedHook flag keeps this constructor from registering the hook again
        // once set; at JVM shutdown the hook calls tearDownClass and logs any Throwable at debug
        // level instead of letting it escape.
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
    
    public TestJoseki1() {
    }
    
    @Test
    public void testGoodConfig() throws Exception {
        startJosekiServer("joseki-config-good.ttl");
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1"));
    }
}
