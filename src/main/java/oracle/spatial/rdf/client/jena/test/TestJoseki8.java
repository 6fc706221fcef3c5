package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki8 extends TestJosekiBase
{
   //----------------------------------------------------------------------------------------------
   // Constructor
   //----------------------------------------------------------------------------------------------

   public TestJoseki8(String name)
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
   
   
   public TestJoseki8()
   {
   }


   //----------------------------------------------------------------------------------------------
   // Test Cases
   //----------------------------------------------------------------------------------------------

   /**
    * Test configuration of two in-memory models.  Should act like named-graph models
    * since both respective named graph mappings are loaded. Exercised without SPARQL
    * Update to test configuration by using read-only.
    * 
    * @throws Exception
    */
   @Test
   public void testMultiModelNGReadOnly() throws Exception
   {
      // Start Joseki server and attach to previous model
      startJosekiServer("joseki-config-multi-model-ng-readonly.ttl");
      
      // Run queries to look at data
      String all_two = "SELECT * WHERE { GRAPH  <http://all_two> {?S ?P ?O} }";
      // Graph all_two should return every triple of both models, e.g. 5 + 7 = 12 rows. The double
      // space before the IRI does not matter to SPARQL.
      runQuery(all_two, getTripleSize("TEST_M1", "TEST_M2"));
   }
}
