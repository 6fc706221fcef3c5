/*
 * Checks that a bad quad configuration fails. The server start and one GRAPH query run in a single
 * try, and the test passes if either of them throws. The named constructor adds the same once-only
 * teardown shutdown hook as the other tests.
 */
package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki30 extends TestJosekiBase
{
   //----------------------------------------------------------------------------------------------
   // Constructor
   //----------------------------------------------------------------------------------------------

   public TestJoseki30(String name)
   {
      super(name);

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

   
   public TestJoseki30()
   {
   }
   

   //----------------------------------------------------------------------------------------------
   // Test Cases
   //----------------------------------------------------------------------------------------------
   
   /**
	 * Loading and querying a bad configuration should throw an exception.
	 *  
	 * @throws Exception
	 */
    @Test
    public void testQuadBadConfig() throws Exception
    { 	   
       // Start Joseki server with configuration
       boolean fException = false;
       String query1 = "SELECT * WHERE { GRAPH ?G {?S ?P ?O} }";

       // Both calls share one try, so a failure at load or at the first query counts. If both
       // return normally, fException stays false and the assertion fails.
       try
       {
          startJosekiServer("joseki-quad-config-bad.ttl");
          runQuery(query1, 0);
       } catch (Exception e)
       {
          // The exception is logged at debug level and not rethrown, so only the flag records it.
          m_log.debug(e.getMessage());
          fException = true;
       }
       assertTrue("bad Joseki configuration did not throw an exception when loaded and queried", fException);
    }
}
