package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki3 extends TestJosekiBase
{
   //----------------------------------------------------------------------------------------------
   // Constructor
   //----------------------------------------------------------------------------------------------

   public TestJoseki3(String name)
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
   
   
   public TestJoseki3()
   {
   }


   //----------------------------------------------------------------------------------------------
   // Test Cases
   //----------------------------------------------------------------------------------------------

   /**
	 * Update test for a multi-model rulebase configuration.
	 * @throws Exception
	 */
   @Test
   public void testMultiModelRulebaseVMUpdate() throws Exception
   {
      // Start Joseki server and attach to previous model
      startJosekiServer("joseki-config-multi-model-rulebase.ttl");
      
      // Retract items from the model
      String query2 = "DELETE {?x ?p ?y} WHERE {?x ?p ?y}";
      // The expected change is the negative TEST_M1 triple count. For example, 12 triples give an
      // expected change of -12 after a DELETE that matches every triple pattern.
      runUpdate(query2, 0 - getTripleSize("TEST_M1"));
   }
}
