/*
 * Runs a directory of SPARQL query tests against an Oracle-backed Jena graph. setUp reads
 * connection settings and the test directory from system properties, opens the suite-wide
 * OraclePool if needed and takes an Oracle into a static field that every instance shares. For
 * each data file whose name starts with "test", testAllFromFile clears the graph, loads the file
 * as N3, commits, reads the paired query file and passes the query to runQuery, which counts and
 * prints the solutions. A shutdown hook added by the named constructor releases the Oracle through
 * teardown.
 */
package oracle.spatial.rdf.client.jena.test;

import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.QuerySolution;
import org.apache.jena.query.ResultSet;
import org.apache.jena.query.Syntax;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.impl.ModelCom;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.SQLException;

import junit.framework.TestCase;

import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OraclePool;
import oracle.spatial.rdf.client.jena.SimpleLog;

import org.junit.Before;
import org.junit.Test;

public class TestQLLong extends TestCase 
{	  
	/**
	 * Static, so the Oracle taken in setUp is shared by all instances and by the shutdown hook;
	 * teardown disposes it and resets it to null.
	 */
	static Oracle oracle_2 = null;
    static ModelCom modelCom = null;
    static ModelCom modelCom2 = null;
    static String modelName = null;
    static SimpleLog log = SimpleLog.getLog(TestQLLong.class);
    /**
     * Guards hook registration so only the first instance built through the named constructor adds
     * a shutdown hook.
     */
    static boolean addedHook = false;
    private String testDirPrefix;

    public TestQLLong(String name)
    {
        super(name);

        if ( !addedHook )
        {
            addedHook = true;
            // The hook calls teardown at JVM exit; any Throwable is logged at debug level rather
            // than propagated.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    try { teardown(); } catch (Throwable t) { if (log != null) log.debug("Shutdown: ", t); }
                }
            });
        }

    }
    
    /**
     * Creates an instance without a test name and without registering the shutdown hook.
     */
    public TestQLLong()
    {
    	
    	
    }

	@Before
	public void setUp() throws SQLException
    {
		if (modelCom!= null && modelCom2 != null)
            return;
        
		// With -DtestDir=data the prefix becomes "data/", so paired query names resolve under it;
		// without the property the prefix is empty.
		testDirPrefix = System.getProperty("testDir")!=null?System.getProperty("testDir") + "/":"";
		
		String jdbcUrl = System.getProperty("jdbcUrl");
		String dbUser =System.getProperty("dbUser");
	    String dbPassword =System.getProperty("dbPassword");
	    modelName =System.getProperty("modelName");
		
        // The pool is kept in OracleTestSuite so the suite's test classes share one pool, built
        // lazily from the jdbcUrl, dbUser and dbPassword properties.
        if (OracleTestSuite.op==null)
        	
        	OracleTestSuite.op = new OraclePool(jdbcUrl,dbUser,dbPassword);
        
        // A new Oracle is taken on each setUp call that passes the early return, replacing the
        // static reference.
        oracle_2 = OracleTestSuite.op.getOracle();

     
    }

    public void teardown() throws SQLException
    {
        // Acts only while the Oracle's connection is open; the field is then nulled, so a second
        // call does nothing.
        if ((oracle_2 != null) && !oracle_2.getConnection().isClosed())
    	{
    		try { modelCom.close();    } catch (Exception e) {}
			
   	        oracle_2.dispose();
    	    oracle_2 = null;
    	}
    }
    // --------------------------------------------------------------------------------------------
    // Tests
    // --------------------------------------------------------------------------------------------
    

	@Test
    public void testAllFromFile () throws SQLException,IOException {

    	// The graph works on the model named by the modelName property plus "_TEST", e.g. "M1"
    	// gives "M1_TEST".
    	GraphOracleSem test=new GraphOracleSem(oracle_2,modelName+"_TEST");
    	Model m=new ModelCom(test);
    	try {
    	
    	//execute all the queries in the directory;
    	File file = new File( testDirPrefix );
 	    File files[] = file.listFiles();
 	    for ( File f : files )//each "test*" data file has a matching "query*" file
 	    {
 	    	if (f.getName().startsWith("test"))
 	    	{   
     			System.out.println("testing file:"+f.getName());
     			// Clearing first means each query sees only the triples of the current file.
     			test.removeAll();
     			Model mA=ModelFactory.createDefaultModel();
     			   InputStream in = new FileInputStream(f);
					try {
					mA.read(in, null, "N3");
					} finally {
					in.close();
					}
     		    // The N3 file is parsed into an in-memory model, bulk-loaded into the graph and
     		    // committed before size() and the query read it.
     		    test.getBulkUpdateHandler().add(mA.getGraph());
     		    test.commitTransaction();
                 // Next the paired query is read: for a data file "test12.n3", substring(4) yields
                 // "12.n3", so the query comes from prefix + "query12.n3".
                 System.out.println("size of abox and tbox: " + test.size());
                 //read the SPARQL query file
                 String query = readQueryFromFile(testDirPrefix+"query" + f.getName().substring(4));
                
                 System.out.println("query: " + query);

     			// execute the query
                 Query q = QueryFactory.create(query, Syntax.syntaxSPARQL);
                         
                 // Each query gets a new ModelCom over the same graph.
                 ModelCom mm = new ModelCom(test);
                 runQuery(q,mm, System.out, true);
     		}
     	}
     	
     	} finally {
     	m.close();
     	test.close();
     	}
    }
	/**
	 * Joins the file's lines, each trimmed and followed by one space, into one string; lines
	 * "SELECT ?x" and "  WHERE { ?x ?p ?o }" become "SELECT ?x WHERE { ?x ?p ?o } ".
	 */
	private String readQueryFromFile(String file_name) throws IOException {
	
		InputStream is = new BufferedInputStream(new FileInputStream(file_name));
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuffer queryText = new StringBuffer();
       String tmp="";
        while ( (tmp = reader.readLine()) != null)
        {
            // append the text and replace NL with whitespace
        queryText.append(tmp.trim()).append(" ");
        }
         reader.close();
		
		 return queryText.toString();
	}
	/**
	 * Executes a SELECT query over the model and returns its number of solutions, printing each
	 * when print is true; start time and memory figures taken before execution are passed with the
	 * count to TestUtils.reportStats.
	 */
	private int runQuery(Query query, ModelCom model,PrintStream out, boolean print)
	{
		long startTime = System.currentTimeMillis();
		long startMem = Runtime.getRuntime().freeMemory();
		long totalMem = Runtime.getRuntime().totalMemory();
		int solutionCount = 0;
		if (log.isDebugEnabled()) log.debug("\n\nrunQuery: start with query = " + query);
		QueryExecution qe = QueryExecutionFactory.create(query, model);
		 try 
		  {
	        // run it and output results
	        ResultSet results =  qe.execSelect();
	        while (results.hasNext()) {
	            QuerySolution soln = results.nextSolution();
	            if (print) out.println("runQuery: soln " + soln);
	            solutionCount++;
	        }
	        }
	        finally
	        {
	        	// Closing in finally releases the execution even when execSelect or iteration
	        	// throws; the stats are then not reported.
	        	if(qe!=null)
	        		qe.close();
	        }
	    TestUtils.reportStats(startTime, startMem, totalMem, solutionCount, "runQuery", out);
    	log.debug("runQuery: done");
		return solutionCount;
		
	}
	
}
