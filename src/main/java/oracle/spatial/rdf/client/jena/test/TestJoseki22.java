package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki22 extends TestJosekiBase
{
   //----------------------------------------------------------------------------------------------
   // Constructor
   //----------------------------------------------------------------------------------------------

   public TestJoseki22(String name)
   {
      super(name);

      // The teardown hook is added only while m_addedHook is false; the flag is set first.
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

   
   public TestJoseki22()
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
    public void testQuadMultiModelVMReadOnly() throws Exception
    {
       // Start Joseki server and attach to previous model
       startJosekiServer("joseki-quad-config-multi-model-vm-readonly.ttl");
 	   
       // Run some queries
       runQuery("SELECT * WHERE { GRAPH ?G {?S ?P ?O} }", getQuadSize("TEST_M1", "TEST_M2") - getTripleSize("TEST_M1", "TEST_M2"));
 	   // GRAPH ?G above matches named graphs only, so it expects quad size minus triple size, e.g.
 	   // 15 - 6 = 9 rows; this query expects the 6 default triples.
 	   runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1", "TEST_M2"));
 	   // The union adds both parts back to the full quad size, 9 + 6 = 15.
 	   runQuery("SELECT * WHERE { {GRAPH ?G {?S ?P ?O}} UNION {?S ?P ?O} }", getQuadSize("TEST_M1", "TEST_M2"));
     }
}
