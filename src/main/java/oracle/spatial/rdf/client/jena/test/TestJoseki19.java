/*
 * Starts a Joseki server from the multi-model rulebase VM quad configuration and runs three
 * queries over TEST_M1 to TEST_M4: named-graph matches, default-graph matches, and their union,
 * each with a count built from getQuadSize and getTripleSize.
 */
package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki19 extends TestJosekiBase {
    
    public TestJoseki19(String testName) {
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
    
    public TestJoseki19() {
    }
    
    @Test
    public void testQuadMultiModelRulebaseVM() throws Exception {
        
        startJosekiServer("joseki-quad-config-multi-model-rulebase-vm.ttl");
        runQuery("SELECT * WHERE { GRAPH ?G {?S ?P ?O} }", getQuadSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4") - getTripleSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4"));
        // The default-graph and union counts are one more than the plain triple and quad sizes,
        // while the named-graph count gets no such addition: 20 quads and 12 triples give 8, 13
        // and 21.
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4") + 1L);
        runQuery("SELECT * WHERE { {GRAPH ?G {?S ?P ?O}} UNION {?S ?P ?O} }", getQuadSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4") + 1L);
    }
}
