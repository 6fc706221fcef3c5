package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki23 extends TestJosekiBase
{
   //----------------------------------------------------------------------------------------------
   // Constructor
   //----------------------------------------------------------------------------------------------

   public TestJoseki23(String name)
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
                  // Teardown errors are only logged, and only when a logger exists, so JVM exit is
                  // not interrupted.
                  if (m_log != null)
                     m_log.debug("Shutdown: ", t);
               }
            }
         });
      }
   }

   
   public TestJoseki23()
   {
   }
   

   //----------------------------------------------------------------------------------------------
   // Test Cases
   //----------------------------------------------------------------------------------------------
   
	/**
	 * Load two models - TEST_M1 and TEST_M2.
	 * 
	 * TEST_M1 will be available as a default graph.
	 * TEST_M2 will be available as a named graph.
	 * 
	 * @throws Exception
	 */
   @Test
   public void testQuadMultiModelNGReadOnly() throws Exception
   { 	   
      // Start Joseki server and attach to previous model
      startJosekiServer("joseki-quad-config-multi-model-ng-readonly.ttl");
 	   
      // There should not be any NG triples in the default model
      runQuery("SELECT * WHERE { GRAPH <http://all_two> {?S ?P ?O} }", 0);
      
      // Each of these model should only hold its own triples, and there should not be
      // any inferred triples.
 	   runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1"));
 	   // The named graph contributes no rows, so the union equals the TEST_M1 triple count alone.
 	   // A nonzero all_two result would break this check and the zero-row check above.
 	   runQuery("SELECT * WHERE { {GRAPH <http://all_two> {?S ?P ?O}} UNION {?S ?P ?O} }", getTripleSize("TEST_M1"));
    }
	}
