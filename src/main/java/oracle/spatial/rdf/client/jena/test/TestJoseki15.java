/*
 * Expects the bad Joseki configuration to fail: the test passes only if startJosekiServer or
 * runQuery throws an Exception, whose message is logged at debug level.
 */
package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki15 extends TestJosekiBase {
    
    public TestJoseki15(String testName) {
        super(testName);
        // Registers the shutdown hook only while the inherited m_addedHook flag is unset; the hook
        // calls tearDownClass and logs any Throwable at debug level when m_log exists.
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
    
    public TestJoseki15() {
    }
    
    @Test
    public void testBadConfig() throws Exception {
        boolean thrown = false;
        String query = "SELECT * WHERE {?S ?P ?O}";
        // Only Exception is caught, so an Error from either call ends the test as an error without
        // setting thrown; if neither call throws, the assertion below fails.
        try {
            startJosekiServer("joseki-config-bad.ttl");
            runQuery(query, 0L);
        } catch (Exception ex) {
            m_log.debug(ex.getMessage());
            thrown = true;
        }
        assertTrue("bad Joseki configuration did not throw an exception when loaded and queried", thrown);
    }
}
