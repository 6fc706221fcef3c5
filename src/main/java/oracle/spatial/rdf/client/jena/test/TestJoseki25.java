package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki25 extends TestJosekiBase
{
   //----------------------------------------------------------------------------------------------
   // Constructor
   //----------------------------------------------------------------------------------------------

   public TestJoseki25(String name)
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
                  if (m_log != null)
                     m_log.debug("Shutdown: ", t);
               }
            }
         });
      }
   }

   
   public TestJoseki25()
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
    public void testQuadMultiModelVM() throws Exception
    { 	   
      // Start Joseki server and attach to previous model
      startJosekiServer("joseki-quad-config-multi-model-vm.ttl");
 	   
      // Each of these model should only hold its own triples, and there should not be
      // any inferred triples.
      runQuery("SELECT * WHERE { GRAPH ?G {?S ?P ?O} }", getQuadSize("TEST_M1", "TEST_M2") - getTripleSize("TEST_M1", "TEST_M2"));
      // The default graph holds the combined triples of both models. GRAPH ?G above expects the
      // rest of the quad size, e.g. quad 30 and triple 10 give 20.
      runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1", "TEST_M2"));
      // The union returns both parts, 20 + 10 = 30, which is the full quad size of the two models.
      runQuery("SELECT * WHERE { {GRAPH ?G {?S ?P ?O}} UNION {?S ?P ?O} }", getQuadSize("TEST_M1", "TEST_M2"));
	 }
	}
