package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki5 extends TestJosekiBase
{
   //----------------------------------------------------------------------------------------------
   // Constructor
   //----------------------------------------------------------------------------------------------

   public TestJoseki5(String name)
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
   
   
   public TestJoseki5()
   {
   }


   //----------------------------------------------------------------------------------------------
   // Test Cases
   //----------------------------------------------------------------------------------------------

   /**
	 * Creation test for multi models stored in database.
	 * 
	 * @throws Exception
	 */
   @Test
   public void testMultiModelRulebase() throws Exception
   {
      // Start Joseki server and attach to previous model
      startJosekiServer("joseki-config-multi-model-rulebase.ttl");
      
      String query1 = "SELECT * WHERE {?S ?P ?O}";
      // Expects one row more than the combined triple count of the four models, e.g. 40 triples
      // give 41 rows, as in the in-memory variant.
      runQuery(query1, getTripleSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4") + 1);
   }
}
