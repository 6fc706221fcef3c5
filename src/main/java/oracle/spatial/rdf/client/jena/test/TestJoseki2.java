package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki2 extends TestJosekiBase
{
   //----------------------------------------------------------------------------------------------
   // Constructor
   //----------------------------------------------------------------------------------------------

   public TestJoseki2(String name)
   {
      super(name);

      // The hook is added only while m_addedHook is false; the flag is set before registering, so
      // a later construction that sees it adds no second hook.
      if (!m_addedHook)
      {
         m_addedHook = true;
         Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run()
            {
               // Tear down class resources when the JVM exits
               try {
                  // Any Throwable from teardown is caught and logged only when m_log is non-null,
                  // so the hook never throws while the JVM is exiting.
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

   
   public TestJoseki2()
   {
   }
   

   //----------------------------------------------------------------------------------------------
   // Test Cases
   //----------------------------------------------------------------------------------------------

	/**
	 * Query config creates a single, in-memory model.
	 * 
	 * @throws Exception
	 */
   @Test
   public void testSingleModelVM() throws Exception
   { 	   
      // Start Joseki server and attach to previous model
      startJosekiServer("joseki-config-single-model-vm.ttl");
      
      String query1 = "SELECT * WHERE {?S ?P ?O}";
      // Each TEST_M1 triple in the default graph should come back as exactly one row.
      runQuery(query1, getTripleSize("TEST_M1"));
   }
}
