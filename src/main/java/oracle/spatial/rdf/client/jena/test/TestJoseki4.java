package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki4 extends TestJosekiBase
{
   //----------------------------------------------------------------------------------------------
   // Constructor
   //----------------------------------------------------------------------------------------------

   public TestJoseki4(String name)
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
   
   
   public TestJoseki4()
   {
   }


   //----------------------------------------------------------------------------------------------
   // Test Cases
   //----------------------------------------------------------------------------------------------

   /**
    * Creation test for multi models stored in in-memory models.
    * 
    * @throws Exception
    */
   @Test
   public void testMultiModelRulebaseVM() throws Exception
   {
      // Start Joseki server and attach to previous model
      startJosekiServer("joseki-config-multi-model-rulebase-vm.ttl");
      
      String query1 = "SELECT * WHERE {?S ?P ?O}";
      // Expects one row more than the combined triple count of the four models, e.g. 40 triples
      // give 41 rows.
      runQuery(query1, getTripleSize("TEST_M1", "TEST_M2", "TEST_M3", "TEST_M4") + 1);
   }
}
