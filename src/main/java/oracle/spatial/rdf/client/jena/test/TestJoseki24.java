package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki24 extends TestJosekiBase
{
   //----------------------------------------------------------------------------------------------
   // Constructor
   //----------------------------------------------------------------------------------------------

   public TestJoseki24(String name)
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
                  // The null check keeps logging from failing inside the shutdown thread.
                  if (m_log != null)
                     m_log.debug("Shutdown: ", t);
               }
            }
         });
      }
   }

   
   public TestJoseki24()
   {
   }
   

   //----------------------------------------------------------------------------------------------
   // Test Cases
   //----------------------------------------------------------------------------------------------
   
	/**
	 * Load two models - TEST_M1 and TEST_M2.
	 * 
	 * @throws Exception
	 */
   @Test
   public void testQuadMultiModelNG() throws Exception
   { 	   
      // Start Joseki server and attach to previous model
      startJosekiServer("joseki-quad-config-multi-model-ng.ttl");
 	   
      // There should not be any NG triples in the default model
      runQuery("SELECT * WHERE { GRAPH <http://all_three> {?S ?P ?O} }", 0);
      
      // Each of these model should only hold its own triples, and there should not be
      // any inferred triples.
 	   runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1", "TEST_M2"));
 	   // Because the all_three query above expects no rows, the union adds nothing to the combined
 	   // TEST_M1 and TEST_M2 triple count.
 	   runQuery("SELECT * WHERE { {GRAPH <http://all_three> {?S ?P ?O}} UNION {?S ?P ?O} }", getTripleSize("TEST_M1", "TEST_M2"));
    }
	}
