/*
 * Starts a Joseki server from the multi-model configuration and runs a select-all query, passing
 * the count getTripleSize gives for TEST_M1 and TEST_M2 as runQuery's second argument.
 */
package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki11 extends TestJosekiBase {
    
    public TestJoseki11(String testName) {
        super(testName);
        // The inherited m_addedHook flag stops repeat registration; at shutdown the hook runs
        // tearDownClass and swallows any Throwable, logging it at debug level when m_log is set.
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
    
    public TestJoseki11() {
    }
    
    @Test
    public void testMultiModel() throws Exception {
        startJosekiServer("joseki-config-multi-model.ttl");
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1", "TEST_M2"));
    }
}
