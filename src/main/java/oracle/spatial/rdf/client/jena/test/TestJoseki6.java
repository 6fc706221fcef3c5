package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki6 extends TestJosekiBase
{
   //----------------------------------------------------------------------------------------------
   // Constructor
   //----------------------------------------------------------------------------------------------

   public TestJoseki6(String name)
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
   
   
   public TestJoseki6()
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
   public void testMultiModelVMReadOnlyUpdate() throws Exception
   {
      boolean fException = false;
      
      // Start Joseki server and attach to previous model
      startJosekiServer("joseki-config-multi-model-vm-readonly.ttl");

      // Attempt to run an update on the read-only configuration
      // Should throw an exception!
      String update = "DELETE {?S ?P ?O} WHERE {?S ?P ?O}";
      // Startup happens before this try, so only a failure raised by runUpdate counts as the
      // read-only rejection.
      try
      {
         runUpdate(update, 0);
      } catch (Exception e)
      {
         m_log.debug(e.getMessage());
         // Any Exception type sets the flag. The expected count 0 is checked only if the update
         // were accepted.
         fException = true;
      }
      assertTrue("exception not thrown when trying to update a read-only VM", fException);
   }
}
