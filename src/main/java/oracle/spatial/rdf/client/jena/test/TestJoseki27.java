package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki27 extends TestJosekiBase
{
	//----------------------------------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------------------------------

   public TestJoseki27(String name)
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

   
	public TestJoseki27()
	{
	}
	

	//----------------------------------------------------------------------------------------------
	// Test Cases
	//----------------------------------------------------------------------------------------------
	
	/**
	 * Query config creates a single model, in-memory rulebase model.
	 *  
	 * @throws Exception
	 */
	@Test
    public void testQuadSingleModelRulebaseVM() throws Exception
    {
 	   // Start Joseki server and attach to previous model
       startJosekiServer("joseki-quad-config-single-model-rulebase-vm.ttl");
 	   
       // Run some queries
       runQuery("SELECT * WHERE { GRAPH ?G {?S ?P ?O} }", getQuadSize("TEST_M1") - getTripleSize("TEST_M1"));
 	   // The default graph should yield exactly the TEST_M1 triple count, with nothing extra in
 	   // this in-memory rulebase setup.
 	   runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1"));
 	   // The union sums the named rows (quad - triple) and the default rows (triple), e.g. (10 -
 	   // 4) + 4 = 10.
 	   runQuery("SELECT * WHERE { {GRAPH ?G {?S ?P ?O}} UNION {?S ?P ?O} }", getQuadSize("TEST_M1"));
    }
	}
