package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki28 extends TestJosekiBase
{
	//----------------------------------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------------------------------

   public TestJoseki28(String name)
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

   
	public TestJoseki28()
	{
	}
	

	//----------------------------------------------------------------------------------------------
	// Test Cases
	//----------------------------------------------------------------------------------------------
	
	/**
	 * Query config creates a single rulebase model.
	 *  
	 * @throws Exception
	 */
	@Test
    public void testQuadSingleModelRulebase() throws Exception
    {
 	   // Start Joseki server and attach to previous model
       startJosekiServer("joseki-quad-config-single-model-rulebase.ttl");
 	   
       // Run some queries
       runQuery("SELECT * WHERE { GRAPH ?G {?S ?P ?O} }", getQuadSize("TEST_M1") - getTripleSize("TEST_M1"));
 	   // The default graph should yield exactly the TEST_M1 triple count in this rulebase
 	   // configuration.
 	   runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1"));
 	   // The union equals the quad size. For example, with quad 10 and triple 4, the named part
 	   // gives 6 and the default part gives 4.
 	   runQuery("SELECT * WHERE { {GRAPH ?G {?S ?P ?O}} UNION {?S ?P ?O} }", getQuadSize("TEST_M1"));
    }
	}
