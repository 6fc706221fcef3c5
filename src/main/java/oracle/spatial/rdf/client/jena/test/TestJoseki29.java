package oracle.spatial.rdf.client.jena.test;

import org.junit.Test;

public class TestJoseki29 extends TestJosekiBase
{
	//----------------------------------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------------------------------

   public TestJoseki29(String name)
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

   
	public TestJoseki29()
	{
	}
	

	//----------------------------------------------------------------------------------------------
	// Test Cases
	//----------------------------------------------------------------------------------------------
	
	/**
	 * Query config creates a single model.
	 * 
	 * @throws Exception
	 */
	@Test
    public void testQuadSingleModel() throws Exception
    {
 	   // Start Joseki server and attach to previous model
       startJosekiServer("joseki-quad-config-single-model.ttl");
 	   
       // Run some queries
       runQuery("SELECT * WHERE { GRAPH ?G {?S ?P ?O} }", getQuadSize("TEST_M1") - getTripleSize("TEST_M1"));
 	   // The default graph of this single-model config holds exactly the TEST_M1 triples.
 	   runQuery("SELECT * WHERE {?S ?P ?O}", getTripleSize("TEST_M1"));
 	   // Named rows plus default rows equal the quad size, e.g. (12 - 5) + 5 = 12.
 	   runQuery("SELECT * WHERE { {GRAPH ?G {?S ?P ?O}} UNION {?S ?P ?O} }", getQuadSize("TEST_M1"));
    }
	}
