package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki21 extends TestJosekiBase
{
   //----------------------------------------------------------------------------------------------
   // Constructor
   //----------------------------------------------------------------------------------------------

   public TestJoseki21(String name)
   {
      super(name);

      // The teardown hook is registered only while m_addedHook is false.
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

   
   public TestJoseki21()
   {
   }
   

   //----------------------------------------------------------------------------------------------
   // Test Cases
   //----------------------------------------------------------------------------------------------
   
   /**
    * Test a read-only configuration.
    * 
    * Should allow read operations but throw exceptions for update operations.
    * 
    * @throws Exception
    */
   @Test
   public void testQuadMultiModelVMReadOnlyUpdate() throws Exception
   {
      boolean fException = false;
      
      // Start Joseki server and attach to previous model
      startJosekiServer("joseki-quad-config-multi-model-vm-readonly.ttl");

      // Attempt to run an update on the read-only configuration
      // Should throw an exception!
      String update = "DELETE { GRAPH ?G {?S ?P ?O} } WHERE { GRAPH ?G {?S ?P ?O} }";
      // The server starts outside this try, so a startup failure fails the test instead of
      // counting as the expected rejection.
      try
      {
         runUpdate(update, 0);
      } catch (Exception e)
      {
         m_log.debug(e.getMessage());
         // Any Exception from runUpdate sets the flag. The expected count 0 matters only if the
         // update were accepted.
         fException = true;
      }
      // Passes only when the update raised an exception.
      assertTrue("exception not thrown when trying to update a read-only VM", fException);
   }
}
