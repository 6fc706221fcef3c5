/*
 * Integration tests that run Jena graph, model and SPARQL operations against a semantic model
 * stored in an Oracle database through GraphOracleSem and OracleUtils. A single connection and a
 * ModelCom over the main test model are kept in static fields, created by setUpClass and released
 * by dropTestModels. Before each test, setUp loads four triples into the main model, and tearDown
 * removes them again. A count of test methods lets the last tearDown drop the model and dispose
 * the connection, and a JVM shutdown hook does the same if the run ends earlier. Many tests build
 * their own side models named after the main model with a suffix such as "_1" or "_2" and drop
 * them at the end.
 */
package oracle.spatial.rdf.client.jena.test;

import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.QuerySolution;
import org.apache.jena.query.ResultSet;
import org.apache.jena.query.ResultSetFormatter;
import org.apache.jena.query.Syntax;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.StmtIterator;
import org.apache.jena.rdf.model.impl.ModelCom;
import org.apache.jena.vocabulary.OWL;
import org.apache.jena.vocabulary.RDF;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

import oracle.spatial.rdf.client.jena.Attachment;
import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.InferenceMaintenanceMode;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OraclePool;
import oracle.spatial.rdf.client.jena.OracleUtils;
import oracle.spatial.rdf.client.jena.QueryOptions;
import oracle.spatial.rdf.client.jena.SimpleLog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestMisc extends TestCase 
{
	/**
	 * Connection shared by every test instance; it is set by setUpClass and set back to null by
	 * dropTestModels once it has been disposed.
	 */
	static Oracle oracle = null;
	/**
	 * Model view over the GraphOracleSem for modelName; setUp fills it and tearDown empties it
	 * through this field.
	 */
	static ModelCom modelCom = null;
	/**
	 * Name of the main semantic model, read from the "modelName" system property; side models
	 * append suffixes such as "_1", "_2", "_M1" to it.
	 */
	static String modelName = null;
    static SimpleLog log = SimpleLog.getLog( TestPropertyPaths.class);
	/**
	 * Guards the shutdown hook so that it is registered once, even though the constructor runs
	 * again for every test instance.
	 */
	static boolean m_addedHook = false;
    /**
     * Number of remaining test methods; tearDown decrements it and runs tearDownClass when it
     * falls to zero or below.
     */
    private static int testCount; 

    // Count the test methods so that tearDown can call tearDownClass
    // after the last one.
    static 
    {
        testCount = 0;
        for (Method m : TestMisc.class.getMethods())
        {
            // getMethods returns only public methods, so a non-public method starting with "test"
            // would not be counted.
            if (m.getName().startsWith("test")) testCount++;
        }
    }


	/**
	 * JUnit 3 style constructor taking the test name; the first instance also registers a hook
	 * that drops the test models when the JVM exits.
	 */
	public TestMisc(String name) 
	{
		super(name);
		if (!m_addedHook)
		{
            m_addedHook = true;
            Runtime.getRuntime().addShutdownHook(new Thread() 
            {
            	@Override
            	public void run() 
            	{
            		try
            		{
            			// Runs only at JVM exit; any failure is logged at debug level so that
            			// shutdown can go on.
            			dropTestModels();
            		}
            		catch (Throwable t)
            		{
                        if (log != null) log.debug("Shutdown: ", t);
            		}
            	}
            });
		}
	}
    
    public TestMisc()
    {
    }


    /**
     * Connects only when no connection exists yet, so repeated calls from setUp do nothing once
     * the static fields are set; the connection comes from the OraclePool stored in
     * OracleTestSuite.op.
     */
    @BeforeClass
    public static void setUpClass() throws Exception 
    {
		String jdbcUrl = System.getProperty("jdbcUrl");
		String dbUser = System.getProperty("dbUser");
		String dbPassword = System.getProperty("dbPassword");
		modelName = System.getProperty("modelName");
		
		if (oracle == null) 
		{
		    // The pool is shared with the suite class, so a pool that the suite has already
		    // created is reused, and one is built from the system properties only when none
		    // exists.
		    if ( OracleTestSuite.op == null )
		        OracleTestSuite.op = new OraclePool( jdbcUrl, dbUser, dbPassword );
		    oracle = OracleTestSuite.op.getOracle();
	
			// The main model is wrapped as a Jena ModelCom so that ARQ queries and model methods
			// can run against it.
			GraphOracleSem graph = new GraphOracleSem(oracle, modelName);
			modelCom = new ModelCom(graph);	
		}

    }
	
	/**
	 * Loads the fixture used by the query tests: a1 and r1 each link to b1 by p1, and b1 links to
	 * c1 by p2.
	 */
	@Before
    public void setUp() 
    throws Exception 
    {
    	// When the connection is missing, for example after tearDownClass has disposed it or when
    	// a runner ignores @BeforeClass, it is created here before modelCom is used.
    	if (oracle == null)
    	{
            setUpClass();
    	}
		Graph g = modelCom.getGraph();	

		g.add(Triple.create(NodeFactory.createURI("http://a1"),
		            NodeFactory.createURI("http://p1"),
		            NodeFactory.createURI("http://b1")));

		g.add(Triple.create(NodeFactory.createURI("http://r1"),
		            NodeFactory.createURI("http://p1"),
		            NodeFactory.createURI("http://b1")));

		// Adds the r1 p1 b1 triple a second time; testMiscRemoveDups shows that such a repeat is
		// stored as a separate row in the application table.
		g.add(Triple.create(NodeFactory.createURI("http://r1"),
		            NodeFactory.createURI("http://p1"),
		            NodeFactory.createURI("http://b1")));

		g.add(Triple.create(NodeFactory.createURI("http://b1"),
		            NodeFactory.createURI("http://p2"),
		            NodeFactory.createURI("http://c1")));

		
		// Commits the four adds so that database-side queries see them.
		modelCom.commit();
		
    }

	/**
	 * Empties the main model after every test, and the finally block still counts the test down
	 * when removeAll throws.
	 */
	@After
    public void tearDown() 
    throws Exception 
    {
    	
		try
		{
			if (modelCom != null)
			{
				modelCom.removeAll();
			}
		}
		finally
		{
	        // When the counter reaches zero, this is the last test, so the models are dropped and
	        // the connection is disposed here instead of waiting for the shutdown hook.
	        testCount--;
	        if (testCount <= 0)
	        {
	        	tearDownClass();
	        }
		}
    }

	/**
	 * Errors are only logged, so cleanup problems never fail the last test.
	 */
	@AfterClass
	public static void tearDownClass() throws Exception 
	{
		try
		{
			dropTestModels();
		}
		catch (Throwable t)
		{
            if (log != null) log.debug("tearDownClass: ", t);
		}
    }
	
    /**
     * The model is dropped while the connection is still open, because dropSemanticModel needs it;
     * nulling the fields afterward makes a second call, such as from the shutdown hook, skip the
     * drop and the dispose.
     */
    private static void dropTestModels() 
    throws SQLException 
    {
        if ( oracle != null ) OracleUtils.dropSemanticModel(oracle, modelName);
    	if (modelCom != null) { modelCom.close(); modelCom = null; }
        if (oracle != null) { oracle.dispose(); oracle = null; }
    }
    

	@Test
	public void testMinus()
	{
		// MINUS with p4 removes nothing, because no p4 triples exist, and DISTINCT folds the two
		// r1 rows together; the expected result is a1 and r1 in ORDER BY order.
		List<HashMap<String, String>> resExpected = new ArrayList<HashMap<String, String>>();

		String queryString =
			" SELECT  DISTINCT ?s " 
		+ " WHERE {?s <http://p1> ?o MINUS { ?s <http://p4> ?b.} }" 
		+ " ORDER BY ?s ";

		List<HashMap<String, String>> resNonExact = new ArrayList<HashMap<String, String>>();
	
		resExpected.add(new HashMap<String, String>(){{ put("?s","http://a1"); }});	
		resExpected.add(new HashMap<String, String>(){{ put("?s","http://r1"); }});
		
		TestUtils.runQuery(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out, resExpected);

	}
	
	
	@Test
	public void testMiscNotSemMatchable()
	{
		List<HashMap<String, String>> resExpected = new ArrayList<HashMap<String, String>>();

		// Worked example for the path (p1 | p1/p2)* to c1: a1 and r1 reach it through p1 then p2
		// via b1, and c1 matches itself through the zero-length path. b1 is not expected, because
		// p2 alone is not one of the alternatives.
		String queryString =
			  " PREFIX ORACLE_SEM_FS_NS:"
            + "   <http://oracle.com/semtech#result_cache,timeout=3> "
			+ " SELECT ?s "
			+ " WHERE {?s (<http://p1> | (<http://p1> / <http://p2>))* <http://c1>. } ";
	
		List<HashMap<String, String>> resNonExact = new ArrayList<HashMap<String, String>>();
	
		resExpected.add(new HashMap<String, String>(){{ put("?s","http://a1"); }});	
		resExpected.add(new HashMap<String, String>(){{ put("?s","http://r1"); }});	
		resExpected.add(new HashMap<String, String>(){{ put("?s","http://c1"); }});	
		
		TestUtils.runQuery(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out, resExpected);

	}

	
	/**
	 * Runs a SELECT, prints each solution and counts the rows, then hands the start time, the
	 * memory readings and the count to TestUtils.reportStats.
	 */
	void runQuery(Query query, Model model, PrintStream out, 
	        List<HashMap<String, String>> expectedData, boolean performCheckOfSize) 
	{
		// These readings are taken before the execution is created, so the figures passed to
		// reportStats cover both the query and the printing.
		long startTime = System.currentTimeMillis();
		long startFreeMem = Runtime.getRuntime().freeMemory();
		long startTotalMem = Runtime.getRuntime().totalMemory();
		
		int cnt = 0;
		
		if (log.isDebugEnabled())
			log.debug("\n\nrunQuery: start with query = " + query);
		
		QueryExecution qexec = QueryExecutionFactory.create(query, model);
	
		try {	
				// Execute the query and process the results.
				ResultSet results = (ResultSet) qexec.execSelect();
				while (results.hasNext())
				{
					QuerySolution soln = results.nextSolution();
					out.println("runQuery: soln " + soln);
					cnt++;
				}
				
			    
			}	  
			finally
			{
				// Closing in finally releases the execution even when iteration throws.
				if (qexec != null)
					qexec.close();
			}
		
		TestUtils.reportStats(startTime, startFreeMem, startTotalMem, cnt, "runQuery",out);
		
		log.debug("runQuery: done");

	}

	
    @Test 
    public void testSameEntailmentSigDiffNames()
    throws SQLException
    {
        // Creates and closes an empty model named modelName_M1 so that it exists in the database.
        String modelName2 = modelName + "_M1";
        GraphOracleSem graph = new GraphOracleSem(oracle, modelName2);
        graph.close();
        
        Attachment[] entailments_universe =  
            {
            Attachment.createInstance(
                new String[] { }, 
                new String[] { "OWLPRIME" }, 
                InferenceMaintenanceMode.NO_UPDATE, 
                QueryOptions.ALLOW_QUERY_VALID_AND_DUP)
            };
        
  
        // Builds the main graph with explicitly named _TPL, _INF and _NS objects and an OWLPRIME
        // attachment with no extra models, then runs inference and switches queries to the virtual
        // model.
        graph = new GraphOracleSem(
            oracle, 
            modelName,
            modelName+"_TPL",
            modelName+"_INF",
            modelName+"_NS",
            false, 
            true, 
            true, 
            true, 
            entailments_universe[0],
            false, 
            null);
        graph.performInference();
        graph.useVirtualModel();
        graph.close();
        
        // Runs the same attachment again through the three-argument constructor, so inference with
        // an identical rulebase and model list is requested a second time through another
        // construction path.
        graph = new GraphOracleSem(
                oracle, 
                modelName,
                entailments_universe[0]);
        graph.performInference();
        graph.useVirtualModel();
        graph.close();
        
    }
    
    @Test 
    public void testSameEntailmentNameDiffSig()
    throws SQLException
    {
        // Creates and closes an empty modelName_M1 model so that it exists in the database.
        String modelName2 = modelName + "_M1";
        GraphOracleSem graph = new GraphOracleSem(oracle, modelName2);
        graph.close();
        
        Attachment[] entailments_universe =  
            {
            Attachment.createInstance(
                new String[] { }, 
                new String[] { "OWLPRIME" }, 
                InferenceMaintenanceMode.NO_UPDATE, 
                QueryOptions.ALLOW_QUERY_VALID_AND_DUP)
            };
       
        // First inference on the main model uses OWLPRIME with no extra models.
        graph = new GraphOracleSem(oracle, modelName, entailments_universe[0]);
        graph.performInference();
        graph.useVirtualModel();
        graph.close();
        
        modelName2 = modelName + "_M2";
        graph = new GraphOracleSem(oracle, modelName2);
        graph.close();

        // This attachment includes modelName_M2, so the second inference on the same main model
        // uses a different model list with the same rulebase.
        Attachment[] entailments_universe1 =  
            {
            Attachment.createInstance(
                new String[] { modelName2 }, 
                new String[] { "OWLPRIME" }, 
                InferenceMaintenanceMode.NO_UPDATE, 
                QueryOptions.ALLOW_QUERY_VALID_AND_DUP)
            };
        graph = new GraphOracleSem(oracle, modelName, entailments_universe1[0]);
        graph.performInference();
        graph.useVirtualModel();
        graph.close();
    }
    
	@Test
	public void testMiscVirtualModelPrivileges() 
	throws SQLException
	{
        // Runs inference with OWLPRIME and switches to the virtual model, so that getVMName
        // returns a name whose views can be granted.
        Attachment[] entailments_universe =  
            {
            Attachment.createInstance(
                new String[] { }, 
                new String[] { "OWLPRIME" }, 
                InferenceMaintenanceMode.NO_UPDATE, 
                QueryOptions.ALLOW_QUERY_VALID_AND_DUP)
            };
        
        GraphOracleSem graph = new GraphOracleSem(
                oracle, 
                modelName,
                entailments_universe[0]);
        graph.performInference();
        graph.useVirtualModel();
        graph.close();

        try
        {
            // Failures are ignored, so a run in which the user already exists, or the grant was
            // already made, still goes on.
            oracle.executeSQL("create user vmuser identified by vmuser");
        }
        catch (Exception e) {}
        
        try
        {
            oracle.executeSQL("grant  connect, resource, create view to vmuser");
        }
        catch (Exception e) {}
        
        // Grants select on the mdsys semv_ and semu_ objects for this virtual model's name; the
        // second connection below reads through them.
        oracle.executeCall(
                "grant select on mdsys.semv_"+graph.getVMName()+" to vmuser ");
        oracle.executeCall(
                "grant select on mdsys.semu_"+graph.getVMName()+" to vmuser ");
        
        
        // Now change the user
        Oracle oracle2 = new Oracle(
                System.getProperty("jdbcUrl"),
                "vmuser",
                "vmuser");
        
        // Opens the graph as the second user with no model names and only the virtual model name,
        // with the boolean just before it set to true, so the query below runs through that user's
        // granted access.
        GraphOracleSem graph2 = 
                new GraphOracleSem(
                        oracle2, 
                        null,
                        null,
                        null,
                        null,
                        false,
                        false,
                        false,
                        false,
                        null,
                        true, 
                        graph.getVMName());
        
        // Construct query
        String queryString =
            " SELECT ?subject ?object" +
            " WHERE { ?subject ?p ?object } ";
        
        Query qry = QueryFactory.create(queryString);
        
        // Each solution is only logged; the test passes as long as the query runs without an
        // exception.
        QueryExecution qe = QueryExecutionFactory.create(qry, new ModelCom(graph2));
        try
        {
            ResultSet results = qe.execSelect();
            QuerySolution soln;
            while (results.hasNext())
            {
                soln = results.nextSolution();
                log.debug("soln " + soln);
            }
        }
        finally
        {
            qe.close();
        }
        
        graph2.close();
	}
	
    @Test 
    public void testMiscVirtualModelInference()
    throws SQLException
    {       
        // Runs OWLPRIME inference on the main model, switches to the virtual model and reads all
        // triples from it.
        Attachment[] entailments_universe =  
            {
            Attachment.createInstance(
                new String[] { }, 
                new String[] { "OWLPRIME" }, 
                InferenceMaintenanceMode.NO_UPDATE, 
                QueryOptions.ALLOW_QUERY_VALID_AND_DUP)
            };
        
        GraphOracleSem graph = new GraphOracleSem(
                oracle, 
                modelName,
                entailments_universe[0]);
        graph.performInference();
        graph.useVirtualModel();
        
        // Construct query
        String queryString =
            " SELECT ?subject ?object" +
            " WHERE { ?subject ?p ?object } ";
        
        Query qry = QueryFactory.create(queryString);
        
        QueryExecution qe = QueryExecutionFactory.create(qry, new ModelCom(graph));
        try
        {
            ResultSet results = qe.execSelect();
            QuerySolution soln;
            while (results.hasNext())
            {
                soln = results.nextSolution();
                log.debug("soln " + soln);
            }
        }
        finally
        {
            // The graph is closed in the same finally block, so it is released even when the query
            // fails.
            qe.close();
            graph.close();
        }
    }

	
	
	@Test 
	public void testMiscOrderByDifferentVar()
	throws SQLException
	{
		// ?o never appears in the pattern, so the one match, a1 p1 b1, gives one row with no
		// bindings; the expected list therefore holds a single empty map, while ordering uses ?p,
		// which is not projected.
		List<HashMap<String, String>> resExpected = new ArrayList<HashMap<String, String>>();
		resExpected.add(new HashMap<String, String>());

		String queryString =
			  " PREFIX ORACLE_SEM_FS_NS:"
            + "   <http://oracle.com/semtech#result_cache,timeout=30> "
			+ " SELECT ?o"
		    + " WHERE {<http://a1> ?p <http://b1> }"
		    + " ORDER BY ?p " ;
		
		TestUtils.runQuery(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,resExpected);

	}

	
	
	@Test 
	public void testGetProperties()
	{
		// For each subject that points at b1, lists all of its statements through the Resource
		// API, so each subject lookup goes back to the store.
		List<HashMap<String, String>> resExpected = new ArrayList<HashMap<String, String>>();
		resExpected.add(new HashMap<String, String>());

		String queryString =
			" SELECT ?s "
		+ " WHERE {?s ?p <http://b1> }"
		+ " ORDER BY ?p " ;
		
		
		QueryExecution qe = QueryExecutionFactory.create(queryString, modelCom);
		ResultSet rs = qe.execSelect();
		
		while (rs.hasNext())
		{
			QuerySolution soln = rs.nextSolution();
			Resource res = soln.getResource("s");
			
			// listProperties works through the solution's model, here modelCom, so the statements
			// come from the same store.
			StmtIterator it = res.listProperties();
			while (it.hasNext())
			{
				System.out.println("it:" + it.next());
			}

			System.out.println("resource:" + res);
			
			System.out.println("runQuery: soln " + soln);

		}
		
		qe.close();	

	}
	
	
    @Test
    public void testGetAllReadableModels() 
    throws Exception
    {
        // The list is handled as raw Objects, and each element is cast to String.
        List allModels = OracleUtils.getAllReadableModels(oracle);
        boolean foundModel = false;
        Iterator iter = allModels.iterator();
        String curModel;
        while (iter.hasNext())
        {
            curModel = (String)iter.next();
            log.debug(curModel);
            // The comparison uses the upper-cased model name, so a name returned in any other case
            // would not match, and the assertion below would fail.
            if (curModel.equals(modelName.toUpperCase()))
            {
                foundModel = true;
            }
        }
        
        assertTrue(foundModel);
        
    }
    
	
	@Test 
	public void testVarOrderIter()
	throws Exception
	{
	    String graphName = this.modelName + "_1";
	    GraphOracleSem graph = new GraphOracleSem(oracle, graphName);
	    graph.clearRepository();
	    graph.add(Triple.create(NodeFactory.createURI("http://v1"), NodeFactory.createURI("http://v2"), NodeFactory.createURI("http://v3")));
	    graph.commitTransaction();
	    
		for(int i = 0;i < 10; i++)
		{
		    // Each pass renames the second projected variable, ?vm0 through ?vm9, to check that
		    // ?v1 still maps to the right value whatever the other variable's name.
		    String queryString =
			  " PREFIX ORACLE_SEM_FS_NS:"
            + "   <http://oracle.com/semtech#s2s> "
			+ " SELECT ?v1 ?vm" + i
		    + " WHERE { ?v1 ?v2 ?vm" + i + " } " ;

		    Graph g = graph;

		    QueryExecution qe = QueryExecutionFactory.create(queryString, new ModelCom(g));
		   
		    
		    ResultSet rs = qe.execSelect();
		    QuerySolution s1 = null;
		    while (rs.hasNext())
		    {
		        QuerySolution s = rs.nextSolution();
		        Iterator it = s.varNames();
		        while(it.hasNext()) {
		        	String v = (String)it.next();
		        	if(!v.equals("v1"))
		        		continue;
		        	System.out.println("soln var:" + v);
		        	if(s.get(v).asNode().getURI().indexOf(v)==-1){
		        		assertTrue(false);
		        	}
		        }
		        s1 = s;
		        System.out.println("runQuery: soln " + s1);
		    }
		    
		    qe.close();	
		}
		
		graph.close();
        OracleUtils.dropSemanticModel(oracle, graphName);
	}
	
	
	@Test 
	public void testVarOrder()
	throws Exception
	{
	    String graphName = this.modelName + "_1";
	    GraphOracleSem graph = new GraphOracleSem(oracle, graphName);
	    graph.clearRepository();
	    graph.add(Triple.create(NodeFactory.createURI("http://v1"), NodeFactory.createURI("http://v2"), NodeFactory.createURI("http://v3")));
	    graph.add(Triple.create(NodeFactory.createURI("http://v3"), NodeFactory.createURI("http://v4"), NodeFactory.createURI("http://v5")));
	    graph.add(Triple.create(NodeFactory.createURI("http://v5"), NodeFactory.createURI("http://v6"), NodeFactory.createURI("http://v7")));
	    graph.add(Triple.create(NodeFactory.createURI("http://v7"), NodeFactory.createURI("http://v8"), NodeFactory.createURI("http://v9")));
	    
	    graph.commitTransaction();
	    
	    
		    // One row is expected, and its value for each projected variable must contain that
		    // variable's name, which shows each value was placed under the right variable.
		    String queryString =
			  " PREFIX ORACLE_SEM_FS_NS:"
            + "   <http://oracle.com/semtech#s2s> "
			+ " SELECT ?v1 ?v2 ?v3 ?v4 ?v5 ?v6 ?v7 ?v8 ?v8 "
		    + " WHERE { ?v1 ?v2 ?v3." 
		    + " ?v3 ?v4 ?v5." 
		    + " ?v5 ?v6 ?v7." 
		    + " ?v7 ?v8 ?v9." 
		    + " } " ;

		    Graph g = graph;

		    QueryExecution qe = QueryExecutionFactory.create(queryString, new ModelCom(g));
		   
		    
		    ResultSet rs = qe.execSelect();
		    QuerySolution s1 = null;
		    while (rs.hasNext())
		    {
		        QuerySolution s = rs.nextSolution();
		        Iterator it = s.varNames();
		        while(it.hasNext()) {
		        	String v = (String)it.next();
		        	System.out.println("soln var:" + v);
		        	if(s.get(v).asNode().getURI().indexOf(v)==-1){
		        		assertTrue(false);
		        	}
		        }
		        s1 = s;
		        System.out.println("runQuery: soln " + s1);
		    }
		    
		    qe.close();	
		 
		graph.close();
        OracleUtils.dropSemanticModel(oracle, graphName);
	}
	
	
	@Test
    public void testMergeModels() 
    throws Exception
    {
        // The target model gets one triple and the source model starts empty; mergeModels is
        // called with the target name before the source name.
        String srcModelName = this.modelName + "_1";
        String tarModelName = this.modelName + "_2";
        
        GraphOracleSem model = new GraphOracleSem(oracle, srcModelName);
        model.clearRepository();
        
        GraphOracleSem model2 = new GraphOracleSem(oracle, tarModelName );
        model2.clearRepository();
        model2.add(
                org.apache.jena.graph.Triple.create(
                        NodeFactory.createURI("http://example.org/people/alice"),
                        RDF.type.asNode(),
                        NodeFactory.createURI("http://example.org/ontology/Person")));
        
        model2.commitTransaction();
        
        OracleUtils.mergeModels(oracle, tarModelName, srcModelName, false, false, "");
        
        // After the first merge, the source model is expected to hold the target's one triple.
        assertEquals(model.size(), 1);
        
        // Merging again with the option string "DOP = 2" must still leave one triple, so the
        // repeated triple does not add a row.
        OracleUtils.mergeModels(oracle, tarModelName, srcModelName, false, false, "DOP = 2");
        
        assertEquals(model.size(), 1);
        
        // This call sets the fifth argument to true; afterwards the count query on mdsys.rdfm_
        // plus the target name is expected to fail.
        OracleUtils.mergeModels(oracle, tarModelName, srcModelName, false, true, "DOP = 2");
        
        // Stays false if the count query succeeds, so the assertion in finally fails the test
        // unless an SQLException was thrown.
        boolean noMetaDataTable = false;
        try
        {
            assertEquals(getCount(
                "select count(1) from mdsys.rdfm_"+tarModelName),0);
        }
        catch (SQLException e)
        {
            noMetaDataTable = true;
        }
        finally
        {
            assertTrue(noMetaDataTable);
        }
        model.close();
        model2.close();
        
        OracleUtils.dropSemanticModel(oracle, srcModelName);
        OracleUtils.dropSemanticModel(oracle, tarModelName);
        
        
        }
	
	
	
	@Test
    public void testSwapNames() 
    throws Exception
    {
        String firstModelName = this.modelName + "_1";
        String secondModelName = this.modelName + "_2";
        
        GraphOracleSem model = new GraphOracleSem(oracle, firstModelName);
        model.clearRepository();
        model.close();
        
        GraphOracleSem model2 = new GraphOracleSem(oracle, secondModelName );
        model2.clearRepository();
        model2.add(
                org.apache.jena.graph.Triple.create(
                        NodeFactory.createURI("http://example.org/people/alice"),
                        RDF.type.asNode(),
                        NodeFactory.createURI("http://example.org/ontology/Person")));
        model2.commitTransaction();
        
        // Both models exist before the swap: the first one empty and the second one holding one
        // triple.
        OracleUtils.swapNames(oracle, secondModelName, firstModelName);
        
        // After the swap the triple is in the first model and the second one is empty
        assertEquals(getCount(
            "select count(1) from mdsys.rdfm_"+secondModelName),0);
        
        assertEquals(getCount(
                "select count(1) from mdsys.rdfm_"+firstModelName),1);
        
        model.close();
        model2.close();
        
        OracleUtils.dropSemanticModel(oracle, firstModelName);
        OracleUtils.dropSemanticModel(oracle, secondModelName);
    }

	@Test
    public void testRenameModel() 
    throws Exception
    {
        String firstModelName = this.modelName + "_1";
        String secondModelName = this.modelName + "_2";
        
        GraphOracleSem model = new GraphOracleSem(oracle, firstModelName);
        model.clearRepository();
        model.close();
        
        model = new GraphOracleSem(oracle, secondModelName );
        model.clearRepository();
        model.add(
                org.apache.jena.graph.Triple.create(
                        NodeFactory.createURI("http://example.org/people/alice"),
                        RDF.type.asNode(),
                        NodeFactory.createURI("http://example.org/ontology/Person")));
        model.commitTransaction();
        
        // The first name is dropped first so that it is free to become the new name of the second
        // model.
        OracleUtils.dropSemanticModel(oracle, firstModelName);
        OracleUtils.renameModel(oracle, secondModelName, firstModelName);
        
        // A new graph opened on the first name must see the renamed model's one triple.
        GraphOracleSem model2 = new GraphOracleSem(oracle, firstModelName);
        assertEquals(model2.size(), 1);
        model2.close();
        model.close();
        
        OracleUtils.dropSemanticModel(oracle, firstModelName);
        OracleUtils.dropSemanticModel(oracle, secondModelName);
    }
	
	@Test
    public void testRenameGraph() 
    throws Exception
    {
        String firstModelName = this.modelName + "_1";
        String secondModelName = this.modelName + "_2";
                
        GraphOracleSem model = new GraphOracleSem(oracle, firstModelName);
        model.clearRepository();
        
        model.add(
                org.apache.jena.graph.Triple.create(
                        NodeFactory.createURI("http://example.org/people/alice"),
                        RDF.type.asNode(),
                        NodeFactory.createURI("http://example.org/ontology/Person")));
        
        model.commitTransaction();
        
        // The original application table name is kept so that the two renames can be checked
        // against it.
        String appTableName = model.getApplicationTableName();
        OracleUtils.renameGraph(oracle, model, secondModelName);
        assertEquals(model.size(), 1);
        assertNotSame(
                model.getApplicationTableName().toUpperCase(), 
                appTableName.toUpperCase());
        // Renaming back to the first name must restore the original application table name, which
        // is checked after close.
        OracleUtils.renameGraph(oracle, model, firstModelName);
        model.close();
        
        assertEquals(model.getApplicationTableName().toUpperCase(), 
                appTableName.toUpperCase());
        
        OracleUtils.dropSemanticModel(oracle, firstModelName);
    }
	
	
	/**
	 * Runs a scalar SQL query and returns the first column of the last row read, or -1 when no row
	 * comes back; SQL errors reach the caller, as testMergeModels relies on.
	 */
	private int getCount(String query)
	throws SQLException
	{
	    java.sql.ResultSet rs = null;
	    int count = -1;
        try
        {
            rs = oracle.executeQuery(query);
            while (rs.next())
            {
                count = rs.getInt(1);
            }
        }
        finally
        {
            if (rs != null) 
            {
                // Closes the statement behind the result set in finally, whether reading succeeded
                // or not.
                rs.getStatement().close();
            }
        }
        
        return count;
	}
	
	
	/**
	 * Counts the solutions of a SELECT and prints each one only when performCheckOfSize is true;
	 * the count is not returned.
	 */
	void runQuery(Query query, Model model, PrintStream out,
            boolean performCheckOfSize) 
    {
    	int cnt = 0;
    	
    	if (log.isDebugEnabled())
    		log.debug("\n\nrunQuery: start with query = " + query);
    	
    	QueryExecution qexec = QueryExecutionFactory.create(query, model);
    
    	try {	
    		    // Execute the query and process the results.
    			ResultSet results = (ResultSet) qexec.execSelect();
    			
    			out.println("runQuery: soln print out in rows ");
    			while (results.hasNext())
    			{
    				QuerySolution soln = results.nextSolution();
    				if (performCheckOfSize)
        				out.println("runQuery: soln " + soln);
    				cnt++;
    			}
    		}	  
    		finally
    		{
    			if (qexec != null)
    				qexec.close();
    		}
    	
    	
    	log.debug("runQuery new : done");

    }
	
	
	@Test
	public void testS2SWithClause() 
    throws SQLException
	{
		// Adds a1 p1 b1 to the main model, reads back all statements, then creates and closes a
		// CONSTRUCT execution that carries the s2s option.
		GraphOracleSem graph = new GraphOracleSem(oracle, modelName);
		Model m = new ModelCom(graph);
		graph.add(Triple.create(NodeFactory.createURI("http://a1"), 
				NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		graph.commitTransaction();
		// The iterator is drained fully, so every stored statement is read from the database.
		StmtIterator stmtIter = m.listStatements();
		while (stmtIter.hasNext())
		{
			stmtIter.next();
		}
		
		List<HashMap<String, String>> resExpected = new ArrayList<HashMap<String, String>>();
		resExpected.add(new HashMap<String, String>());
		String queryString =
			  " PREFIX ORACLE_SEM_FS_NS:"
	        + "   <http://oracle.com/semtech#s2s> "
			+ " CONSTRUCT {?s ?p ?o}"
			+ " WHERE {?s ?p ?o } ";

		QueryExecution qexec = QueryExecutionFactory.create(queryString, m);
		qexec.close();
		graph.close();

	}

	
	@Test
	public void testProjAllIds() 
	throws SQLException
	{
		String modelName2 = modelName + "_1";
		GraphOracleSem g = new GraphOracleSem(oracle, modelName2);
		g.removeAll();
		Model m = new ModelCom(g);
		for (int i = 0; i < 100; i ++){
			Triple tr = Triple.create(NodeFactory.createURI("http://a1"+ i), 
					NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1"));
			m.getGraph().add(tr);
		}
		m.commit();
		
		List<HashMap<String, String>> resExpected = new ArrayList<HashMap<String, String>>();

		String rc = "result_cache,";
		
		// rc puts result_cache in front of proj_all_ids in the option list, giving
		// "result_cache,proj_all_ids,timeout=3".
		String queryString =
			  " PREFIX ORACLE_SEM_FS_NS:"
            + "   <http://oracle.com/semtech#" + rc + "proj_all_ids,timeout=3> "
            + " SELECT ?s "
			+ " WHERE {?s ?p ?o } LIMIT 5";

		resExpected.add(new HashMap<String, String>(){{ put("?s","http://a1"); }});	
		resExpected.add(new HashMap<String, String>(){{ put("?s","http://a1"); }});	
		resExpected.add(new HashMap<String, String>(){{ put("?s","http://a1"); }});	
		resExpected.add(new HashMap<String, String>(){{ put("?s","http://a1"); }});	
		resExpected.add(new HashMap<String, String>(){{ put("?s","http://a1"); }});	
		
		// The query is limited to five rows, matching the five expected maps, and the final false
		// is passed on to TestUtils.runQuery.
		TestUtils.runQuery(QueryFactory.create(queryString, Syntax.syntaxARQ), m, System.out,resExpected,false);
		
		g.close();
		OracleUtils.dropSemanticModel(oracle, modelName + "_1");
	}

	
	@Test
	public void testGraceTimeout2() 
    throws SQLException
	{
		// Fills a side model with 100 triples, then runs a three-pattern join under
		// best_effort_query=t with timeout=1 and hash-join hints.
		String modelName2 = modelName + "_1";
		GraphOracleSem g = new GraphOracleSem(oracle, modelName2);
		g.removeAll();
		Model m = new ModelCom(g);
		for (int i = 0; i < 100; i ++){
			Triple tr = Triple.create(NodeFactory.createURI("http://a1"+ i), 
					NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1"));
			m.getGraph().add(tr);
		}
		m.commit();
		
		List<HashMap<String, String>> resExpected = new ArrayList<HashMap<String, String>>();
		resExpected.add(new HashMap<String, String>());

		String queryString =
			  " PREFIX ORACLE_SEM_FS_NS:"
            + "   <http://oracle.com/semtech#result_cache,ordered,best_effort_query=t,timeout=1> "
			+ " PREFIX ORACLE_SEM_HT_NS:"
			+ "   <http://oracle.com/semtech#use_hash(t0,?o),use_hash(t0,?s),use_hash(t0,?p)> "
			+ " select ?s ?p ?o"
			+ " where {?s ?p ?o. ?x ?p ?y. ?d ?c ?o} ";
		QueryExecution qexec = null;
		
		try
		{
			List<HashMap<String, String>> res = null;
			qexec = QueryExecutionFactory.create(QueryFactory.create(queryString, Syntax.syntaxARQ), m);	
			// Execute the query and process the results.
			ResultSet results = (ResultSet) qexec.execSelect();
			while (results.hasNext())
			{
				// Sleeping 100 ms per row makes reading take longer than the one-second timeout,
				// for example about 10 seconds for 100 rows.
				Thread.sleep(100);
				QuerySolution soln = results.nextSolution();
				System.out.println("runQuery: soln " + soln);
			}
		}
		catch (Exception e)
		{
			// Any exception is rethrown, so with best_effort_query=t this test passes only if
			// reading finishes without an error.
			throw new RuntimeException(e);
		}
		finally
		{
			if (qexec != null)
				qexec.close();
			// The triples are removed in finally, so the side model is emptied even when the query
			// fails.
			g.removeAll();
		}
		
		g.close();
		OracleUtils.dropSemanticModel(oracle, modelName + "_1");
	}

	
	@Test
	public void testGraceTimeout1() 
    throws SQLException
	{
		String modelName2 = modelName + "_1";
		GraphOracleSem g = new GraphOracleSem(oracle, modelName2);
		g.removeAll();
		Model m = new ModelCom(g);
		for (int i = 0; i < 100; i ++){
			Triple tr = Triple.create(NodeFactory.createURI("http://a1"+ i), 
					NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1"));
			m.getGraph().add(tr);
		}
		m.commit();
		
		List<HashMap<String, String>> resExpected = new ArrayList<HashMap<String, String>>();
		resExpected.add(new HashMap<String, String>());

		// A single-pattern query over the 100 triples, under best_effort_query=t with timeout=1
		// and nested-loop hints.
		String queryString =
			  " PREFIX ORACLE_SEM_FS_NS:"
            + "   <http://oracle.com/semtech#result_cache,ordered,best_effort_query=t,timeout=1> "
			+ " PREFIX ORACLE_SEM_HT_NS:"
			+ "   <http://oracle.com/semtech#use_nl(t0,?o),use_nl(t0,?s),use_nl(t0,?p)> "
			+ " select ?s ?p ?o"
			+ " where {?s ?p ?o} ";
		QueryExecution qexec = null;
		
		try
		{
			List<HashMap<String, String>> res = null;
			qexec = QueryExecutionFactory.create(QueryFactory.create(queryString, Syntax.syntaxARQ), m);
			// Execute the query and process the results.
			ResultSet results = (ResultSet) qexec.execSelect();
			while (results.hasNext())
			{
				// 100 rows at 100 ms each is about 10 seconds of reading against a one-second
				// timeout; any exception still fails the test.
				Thread.sleep(100);
				QuerySolution soln = results.nextSolution();
				System.out.println("runQuery: soln " + soln);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			if (qexec != null)
				qexec.close();
			g.removeAll();
		}
		
		g.close();
		OracleUtils.dropSemanticModel(oracle, modelName + "_1");
	}

	
	@Test
	public void testGraceTimeout() 
    throws SQLException
	{
		String modelName2 = modelName + "_1";
		GraphOracleSem g = new GraphOracleSem(oracle, modelName2);
		g.removeAll();
		Model m = new ModelCom(g);
		for (int i = 0; i < 100; i ++){
			Triple tr = Triple.create(NodeFactory.createURI("http://a1"+ i), 
					NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1"));
			m.getGraph().add(tr);
		}
		m.commit();
		
		List<HashMap<String, String>> resExpected = new ArrayList<HashMap<String, String>>();
		resExpected.add(new HashMap<String, String>());

		// Joins the path (p1 | p1/p2)* with a subquery over all triples, under best_effort_query=t
		// with timeout=300; unlike the two tests above, this one requires an exception.
		String queryString =
			  " PREFIX ORACLE_SEM_FS_NS:"
            + "   <http://oracle.com/semtech#result_cache,ordered,best_effort_query=t,timeout=300> "
			+ " PREFIX ORACLE_SEM_HT_NS:"
			+ "   <http://oracle.com/semtech#use_nl(t0,?o),use_nl(t0,?s),use_nl(t0,?p)> "
			+ " SELECT ?s "
			+ " WHERE {?s (<http://p1> | (<http://p1> / <http://p2>))* ?c. {select ?s ?p ?o where {?s ?p ?o}}} ";
		boolean excThrown = false;
		QueryExecution qexec = null;
		
		try
		{
			List<HashMap<String, String>> res = null;
			qexec = QueryExecutionFactory.create(QueryFactory.create(queryString, Syntax.syntaxARQ), m);
			// Execute the query and process the results.
			ResultSet results = (ResultSet) qexec.execSelect();
			while (results.hasNext())
			{
				Thread.sleep(100);
				QuerySolution soln = results.nextSolution();
				System.out.println("runQuery: soln " + soln);
			}
		}
		catch (Exception e)
		{
			// Any exception counts as the expected outcome.
			excThrown = true;
		}
		finally
		{
			g.removeAll();
			if (qexec != null)
				qexec.close();
			// The assertion is in finally, after cleanup, so the test fails if the whole result
			// was read without an exception.
			assertTrue(excThrown);
		}

		g.close();
		OracleUtils.dropSemanticModel(oracle, modelName + "_1");
	}
	
	@Test
	public void testSophTimeout() 
    throws SQLException
	{
		String modelName2 = modelName + "_1";
		GraphOracleSem g = new GraphOracleSem(oracle, modelName2);
		g.removeAll();
		Model m = new ModelCom(g);
		for (int i = 0; i < 100; i ++){
			Triple tr = Triple.create(NodeFactory.createURI("http://a1"+ i), 
					NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1"));
			m.getGraph().add(tr);
		}
		m.commit();
		
		List<HashMap<String, String>> resExpected = new ArrayList<HashMap<String, String>>();
		resExpected.add(new HashMap<String, String>());

		
		// The same path query as testGraceTimeout, without best_effort_query and with timeout=3;
		// an exception is again required.
		String queryString =
			  " PREFIX ORACLE_SEM_FS_NS:"
            + "   <http://oracle.com/semtech#result_cache,ordered,timeout=3> "
			+ " PREFIX ORACLE_SEM_HT_NS:"
			+ "   <http://oracle.com/semtech#use_nl(t0,?o),use_nl(t0,?s),use_nl(t0,?p)> "
			+ " SELECT ?s "
			+ " WHERE {?s (<http://p1> | (<http://p1> / <http://p2>))* ?c. {select ?s ?p ?o where {?s ?p ?o}}} ";
		boolean excThrown = false;
		QueryExecution qexec = null;
		
		try
		{
			List<HashMap<String, String>> res = null;
			qexec = QueryExecutionFactory.create(QueryFactory.create(queryString, Syntax.syntaxARQ), m);
			// Execute the query and process the results.
			ResultSet results = (ResultSet) qexec.execSelect();
			while (results.hasNext())
			{
				Thread.sleep(100);
				QuerySolution soln = results.nextSolution();
				System.out.println("runQuery: soln " + soln);
			}
		}
		catch (Exception e)
		{
			excThrown = true;
		}
		finally
		{
			g.removeAll();
			if (qexec != null)
				qexec.close();
			assertTrue(excThrown);
		}

		g.close();
		OracleUtils.dropSemanticModel(oracle, modelName + "_1");
	}

	@Test
	public void testMiscResultTimeout() 
	throws SQLException
	{

		try
		{
			// Drops any leftover "_1" model, ignoring a failure when none exists, so that the
			// model starts empty.
			OracleUtils.dropSemanticModel(oracle, modelName + "_1");
		}
		catch (Exception e)
		{}

		GraphOracleSem g = new GraphOracleSem(oracle, modelName + "_1");
		Model m = new ModelCom(g);
		for (int i = 0; i < 100; i ++){
			Triple tr = Triple.create(NodeFactory.createURI("http://a1"+ i), 
					NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1"));
			m.getGraph().add(tr);
		}
		m.commit();
		
		List<HashMap<String, String>> resExpected = new ArrayList<HashMap<String, String>>();
		resExpected.add(new HashMap<String, String>());

		String queryString =
			  " PREFIX ORACLE_SEM_FS_NS:"
            + "   <http://oracle.com/semtech#result_cache,ordered,timeout=1> "
			+ " PREFIX ORACLE_SEM_HT_NS:"
			+ "   <http://oracle.com/semtech#use_nl(t0,?o),use_nl(t0,?s),use_nl(t0,?p)> "
			+ " SELECT ?s ?p  ?o WHERE {?s ?p ?o}";
		boolean excThrown = false;
		QueryExecution qexec1 = null;
		QueryExecution qexec2 = null;
		
		try
		{
			List<HashMap<String, String>> res = null;
			// Two executions of the same query: qexec2 is printed in full first, then qexec1 is
			// read slowly, 100 ms per row, under a one-second timeout.
			qexec1 = QueryExecutionFactory.create(queryString, m);
			qexec2 = QueryExecutionFactory.create(queryString, m);
			// Execute the query and process the results.
            ResultSet results = (ResultSet) qexec2.execSelect();
			ResultSetFormatter.out(System.out, results);
			results = (ResultSet) qexec1.execSelect();
			while (results.hasNext())
			{
				Thread.sleep(100);
				QuerySolution soln = results.nextSolution();
				System.out.println("runQuery: soln " + soln);
			}
		}
		catch (Exception e)
		{
			// The test passes only if an exception was thrown while the two executions ran.
			excThrown = true;
		}
		finally
		{
			if (qexec1 != null)
				qexec1.close();
			assertTrue(excThrown);
		}

		g.close();
		OracleUtils.dropSemanticModel(oracle, modelName + "_1");
	}

	@Test
	public void testOptSameAs()
    throws SQLException
	{
		// A side model with an OWLPRIME attachment using QueryOptions.DEFAULT.
		GraphOracleSem g = new GraphOracleSem(oracle, modelName + "_1", 
				Attachment.createInstance(new String[]{}, new String[]{"OWLPRIME"}, 
						InferenceMaintenanceMode.NO_UPDATE, QueryOptions.DEFAULT));
		g.removeAll();
		Model m = new ModelCom(g);
		for (int i = 0; i < 1000; i ++)
		{
			Triple tr = Triple.create(NodeFactory.createURI("http://a1"+ i),
					OWL.sameAs.asNode(), NodeFactory.createURI("http://a1" + (i-1)));
			m.getGraph().add(tr);
		}
		m.commit();
		// With OPT_SAMEAS=T set before inference, the assertion below expects exactly one inferred
		// triple for the whole chain.
		g.setInferenceOption("OPT_SAMEAS=T");
		g.performInference();
		assertEquals(
		    "inference on one owl:sameAs triples produced unexpected number of inferred triples",
		    1L, g.getInferredGraphSize());

		List<HashMap<String, String>> resExpected = new ArrayList<HashMap<String, String>>();
		resExpected.add(new HashMap<String, String>());

		String queryString =
			  " PREFIX ORACLE_SEM_FS_NS:"
            + "   <http://oracle.com/semtech#ordered,timeout=1> "
			+ " PREFIX ORACLE_SEM_HT_NS:"
			+ "   <http://oracle.com/semtech#use_nl(t0,?o),use_nl(t0,?s),inf_only=t,use_nl(t0,?p)> "
			+ " SELECT ?s ?p  ?o WHERE {?s ?p ?o} LIMIT 10";
        int size = 0;
		
		QueryExecution qexec = QueryExecutionFactory.create(queryString, m);
		// Execute the query and process the results.
        ResultSet results = (ResultSet) qexec.execSelect();
        
        while (results.hasNext()) 
        {
            System.out.println(
                "SameAs Next solution: " + results.nextSolution());
            ++size;
        }

        // The query with inf_only=t and LIMIT 10 must return exactly one row, matching the single
        // inferred triple counted above.
        assertEquals(
            "query on inferred triples only (INF_ONLY=T) produced unexpected number of triples",
            1, size);
		g.close();
		OracleUtils.dropSemanticModel(oracle, modelName + "_1");
	}

	@Test
	public void testMiscRemoveDups() 
	throws SQLException
	{
		try
		{
			// Any leftover "_2" model is dropped first, and an SQLException from that drop is
			// ignored.
			OracleUtils.dropSemanticModel(oracle, modelName + "_2");
		}
		catch (SQLException e)
		{}

		GraphOracleSem g = new GraphOracleSem(oracle, modelName + "_2");
		Model m = new ModelCom(g);

		m.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), 
		            NodeFactory.createURI("http://p1"),
		            NodeFactory.createURI("http://b1")));

		m.getGraph().add(Triple.create(NodeFactory.createURI("http://r1"), 
                NodeFactory.createURI("http://p1"),
                NodeFactory.createURI("http://b1")));

		// Repeats r1 p1 b1, so four adds give four rows in the application table, one of them a
		// duplicate.
		m.getGraph().add(Triple.create(NodeFactory.createURI("http://r1"), 
				NodeFactory.createURI("http://p1"),
				NodeFactory.createURI("http://b1")));

		m.getGraph().add(Triple.create(NodeFactory.createURI("http://b1"), 
				NodeFactory.createURI("http://p2"),
				NodeFactory.createURI("http://c1")));
		
		m.commit();

		String sql = " SELECT count(1)  from " + g.getApplicationTableName();
		java.sql.ResultSet r = oracle.executeQuery(sql);
		r.next();
		// Four rows before removeDuplicates: a1-p1-b1, r1-p1-b1 twice, and b1-p2-c1.
		assertEquals(r.getInt(1),4);
		r.close();
		
		// After duplicates are removed, one r1 p1 b1 row is left, so the count drops from 4 to 3.
		OracleUtils.removeDuplicates(oracle, modelName+"_2", false);
		
		java.sql.ResultSet r2 = oracle.executeQuery(sql);
		r2.next();
		assertEquals(r2.getInt(1),3);
		r2.close();
		
		g.close();
		OracleUtils.dropSemanticModel(oracle, modelName + "_2");
	}
	
}
