package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki26 extends TestJosekiBase
{
   //----------------------------------------------------------------------------------------------
   // Constructor
   //----------------------------------------------------------------------------------------------

   public TestJoseki26(String name)
   {
      super(name);

      // The teardown hook is added only while m_addedHook is false; the flag is set before
      // registering.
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
                  // Errors during teardown are swallowed after optional logging, so the hook
                  // cannot throw at JVM exit.
                  if (m_log != null)
                     m_log.debug("Shutdown: ", t);
               }
            }
         });
      }
   }

   
   public TestJoseki26()
   {
   }
   

   //----------------------------------------------------------------------------------------------
   // Test Cases
   //----------------------------------------------------------------------------------------------
   
    /**
     * Load two models - TEST_M1 and TEST_M2.
     * 
     * Each should be available as a separate access point.
     * 
     * @throws Exception
     */
    @Test
    public void testQuadMultiModel() throws Exception
    { 	   
        // Start Joseki server and attach to previous model
        startJosekiServer("joseki-quad-config-multi-model.ttl");
 	   
        // Each of these model should only hold its own triples, and there should not be
        // any inferred triples.
        runQuery("SELECT * WHERE { GRAPH ?G {?S ?P ?O} }", getQuadSize("TEST_M1", "TEST_M2") - getTripleSize("TEST_M1", "TEST_M2"));
        // Expects only the default-graph triples of TEST_M1 and TEST_M2, with no rows from named
        // graphs.
        runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1", "TEST_M2"));
        // Named rows (quad - triple) plus default rows (triple) add up to the quad size, e.g. (25
        // - 9) + 9 = 25.
        runQuery("SELECT * WHERE { {GRAPH ?G {?S ?P ?O}} UNION {?S ?P ?O} }", getQuadSize("TEST_M1", "TEST_M2"));
    }
	}
