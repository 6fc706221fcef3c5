/*
 * Starts a Joseki server from a multi-model rulebase quad configuration and checks the row counts
 * of three SPARQL query shapes against totals computed from models TEST_M1 to TEST_M4. The named
 * constructor registers, at most once per m_addedHook check, a JVM shutdown hook that calls
 * tearDownClass.
 */
package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki20 extends TestJosekiBase
{
   //----------------------------------------------------------------------------------------------
   // Constructor
   //----------------------------------------------------------------------------------------------

   public TestJoseki20(String name)
   {
      super(name);

      // The flag is set before the hook is registered, so where it is already true no second hook
      // is added.
      if (!m_addedHook)
      {
         m_addedHook = true;
         Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run()
            {
               // Tear down class resources when the JVM exits
               try {
                  tearDownClass();
               } catch (Throwable t)
               {
                  // Errors from teardown at exit are only logged, and only when a logger exists.
                  if (m_log != null)
                     m_log.debug("Shutdown: ", t);
               }
            }
         });
      }
   }

   
   public TestJoseki20()
   {
   }
   

   //----------------------------------------------------------------------------------------------
   // Test Cases
   //----------------------------------------------------------------------------------------------
   
   /**
	 * Test creation of a multi-model containing No-Graph, Rulebase models.
	 *  
	 * @throws Exception
	 */
    @Test
    public void testQuadMultiModelRulebase() throws Exception
    { 	   
       // Start Joseki server and attach to previous model
       startJosekiServer("joseki-quad-config-multi-model-rulebase.ttl");
 	   
       // Run some queries
       runQuery("SELECT * WHERE { GRAPH ?G {?S ?P ?O} }", getQuadSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4") - getTripleSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4"));
 	   // The default graph is expected to return one row more than the summed triple sizes of the
 	   // four models.
 	   runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4") + 1);
 	   // The union combines the first two results: for example, with 10 quads and 6 triples, the
 	   // GRAPH query expects 4, the default query expects 7, and the union expects 11.
 	   runQuery("SELECT * WHERE { {GRAPH ?G {?S ?P ?O}} UNION {?S ?P ?O} }", getQuadSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4") + 1);
    }
}
