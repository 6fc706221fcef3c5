package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki9 extends TestJosekiBase
{
   //----------------------------------------------------------------------------------------------
   // Constructor
   //----------------------------------------------------------------------------------------------

   public TestJoseki9(String name)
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
   
   
   public TestJoseki9()
   {
   }


   //----------------------------------------------------------------------------------------------
   // Test Cases
   //----------------------------------------------------------------------------------------------

   /**
    * Test configuration of two in-memory models.  Should act like named-graph models
    * since both respective named graph mappings are loaded.
    * 
    * Exercised without SPARQL Update.
    * 
    * @throws Exception
    */
   @Test
   public void testMultiModelNG() throws Exception
   {
      // Start Joseki server and attach to previous model
      startJosekiServer("joseki-config-multi-model-ng.ttl");
      
      // Run queries to look at data
      String all_two = "SELECT * WHERE { GRAPH  <http://all_three> {?S ?P ?O} }";
      // Graph all_three should return the triples of all three models together, including TEST_M3,
      // e.g. 5 + 7 + 3 = 15 rows.
      runQuery(all_two, getTripleSize("TEST_M1", "TEST_M2", "TEST_M3"));
   }
}
