/*
 * Starts a Joseki server from the multi-model rulebase quad configuration and runs a DELETE WHERE
 * over every named-graph pattern through runUpdate.
 */
package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki18 extends TestJosekiBase {
    
    public TestJoseki18(String testName) {
        super(testName);
        // The inherited m_addedHook flag keeps the hook from being added twice; at shutdown it
        // calls tearDownClass and logs any Throwable at debug level.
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
    
    public TestJoseki18() {
    }
    
    @Test
    public void testQuadMultiModelRulebaseVMUpdate() throws Exception {
        startJosekiServer("joseki-quad-config-multi-model-rulebase.ttl");
        // The second argument is the negated difference of quad and triple sizes: 10 quads and 4
        // triples give -6.
        runUpdate("DELETE WHERE { GRAPH ?z {?x ?p ?y} }", 0L - getQuadSize("TEST_M1") + getTripleSize("TEST_M1"));
    }
}
