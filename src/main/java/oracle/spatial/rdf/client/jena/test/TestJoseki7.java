package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki7 extends TestJosekiBase
{
   //----------------------------------------------------------------------------------------------
   // Constructor
   //----------------------------------------------------------------------------------------------

   public TestJoseki7(String name)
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
   
   
   public TestJoseki7()
   {
   }


   //----------------------------------------------------------------------------------------------
   // Test Cases
   //----------------------------------------------------------------------------------------------

   /**
    * Test configuration of two in-memory models.  Should act like default graphs
    * since there are no NG mappings loaded.
    * 
    * @throws Exception
    */
   @Test
   public void testMultiModelVMReadOnly() throws Exception
   {
      // Start Joseki server and attach to previous model
      startJosekiServer("joseki-config-multi-model-vm-readonly.ttl");
      
      // Run queries to look at data
      String query1 = "SELECT * WHERE {?S ?P ?O}";
      // With no named-graph mappings, both models answer as the default graph, so rows equal the
      // sum of the two triple counts, e.g. 5 + 7 = 12.
      runQuery(query1, getTripleSize("TEST_M1", "TEST_M2"));
   }
}
