/*
 * Checks that the Oracle-backed graph returns the same number of SPARQL solutions with the
 * optimized unifier switched on as with it switched off. Data comes from paired "test*"/"query*"
 * files in a directory, from one data file and one query file named by system properties, or from
 * a random OWL schema and individuals built in memory with random queries generated over them.
 * Each test clears the "_TEST" graph, bulk-loads and commits the data, then calls runQuery once
 * per unifier setting and compares the counts; some tests only run the queries. setUp and a
 * shutdown hook manage a static Oracle taken from the suite-wide pool.
 */
package oracle.spatial.rdf.client.jena.test;

import org.apache.jena.ontology.Individual;
import org.apache.jena.ontology.ObjectProperty;
import org.apache.jena.ontology.OntClass;
import org.apache.jena.ontology.OntModel;
import org.apache.jena.ontology.OntModelSpec;
import org.apache.jena.ontology.OntResource;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.QuerySolution;
import org.apache.jena.query.ResultSet;
import org.apache.jena.query.Syntax;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.impl.ModelCom;
import org.apache.jena.vocabulary.OWL;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Random;

import junit.framework.TestCase;

import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OraclePool;
import oracle.spatial.rdf.client.jena.Parameters;
import oracle.spatial.rdf.client.jena.SimpleLog;

import org.junit.Before;
import org.junit.Test;

public class TestQLRandom extends TestCase 
{	
	/**
	 * Shared by all instances and the shutdown hook; setUp fills it only while it is null, and
	 * teardown disposes it and nulls it.
	 */
	static Oracle oracle_2 = null;
    static ModelCom modelCom = null;
    static ModelCom modelCom2 = null;
    static String modelName = null;
    static SimpleLog log = SimpleLog.getLog(TestQLRandom.class);
    /**
     * Guards hook registration so only the first instance built through the named constructor adds
     * a shutdown hook.
     */
    static boolean addedHook = false;
    /**
     * File names relative to "ql/" that testCompareOtherUnifFromFile reads, set in setUp from the
     * queryFile and dataFile properties.
     */
    private String m_queryFileName;
    private String m_dataFileName;
    private String testDirPrefix;
    
    public TestQLRandom(String name)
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
    public TestQLRandom()
    {
    	
    	
    }

    @Before
    public void setUp() throws SQLException
    {
        if (modelCom!= null && modelCom2 != null)
            return;
        
        // With -DtestDir=data the prefix becomes "data/"; without the property it is empty.
        testDirPrefix = System.getProperty("testDir")!=null?System.getProperty("testDir") + "/":"";
        
        String jdbcUrl = System.getProperty("jdbcUrl");
        String dbUser =System.getProperty("dbUser");
        String dbPassword =System.getProperty("dbPassword");
        modelName =System.getProperty("modelName");

        // The pool lives in OracleTestSuite so the suite's test classes share one pool, built
        // lazily from the jdbcUrl, dbUser and dbPassword properties.
        if (OracleTestSuite.op==null)
            
            OracleTestSuite.op = new OraclePool(jdbcUrl,dbUser,dbPassword);
        
        // Reuses an Oracle left by an earlier setUp, so tests in one run share it until teardown.
        if (oracle_2 == null)
            oracle_2 = OracleTestSuite.op.getOracle();

        m_dataFileName = System.getProperty("dataFile");
        m_queryFileName = System.getProperty("queryFile");
     
    }

    @Test
    public void testCompareAllOtherUnifFromFile () throws SQLException,IOException {
    	// Works on the graph named modelName + "_TEST", emptied per file so only the current
    	// file's triples are queried.
    	GraphOracleSem psem      = new GraphOracleSem(oracle_2,modelName+"_TEST");
    	Model jmodel    = new ModelCom(psem);
    	
    	try {
    	//execute all the queries in the directory;
    	File file = new File( testDirPrefix );
 	    File files[] = file.listFiles();
 	    for ( File f : files )//each "test*" data file has a matching "query*" file
 	    {
 	    	if (f.getName().startsWith("test"))
 	    	{   
     			System.out.println("testing file:"+f.getName());
     			psem.removeAll();
     			
     			Model mA = ModelFactory.createDefaultModel();
                InputStream in = new FileInputStream(f);
                try {
                    mA.read(in, null, "N3");
                } finally {
                    in.close();
                }
                
            
     		    // The parsed N3 model is bulk-loaded and committed before size() and the queries
     		    // read it.
     		    psem.getBulkUpdateHandler().add(mA.getGraph());
     		    psem.commitTransaction();
                 // Next the paired query is read: for "test12.n3", substring(4) gives "12.n3", so
                 // prefix + "query12.n3" is loaded.
                 System.out.println("size of abox and tbox: " + psem.size());
                 
               //read the SPARQL query file
                 String query = readQueryFromFile(testDirPrefix+"query" + f.getName().substring(4));
                
                 System.out.println("query: " + query);

     			// execute the query
                 Query q = QueryFactory.create(query, Syntax.syntaxARQ);
                 
                 // first run with optimized unif
                 ModelCom des = new ModelCom(psem); 
 				 // The unifier choice is set through Parameters.getInstance() just before each
 				 // run, so runQuery sees the setting made last; each run uses a fresh ModelCom
 				 // over the same graph.
 				 Parameters.getInstance().setUseOptimizedUnifier(true);
  				 int ind_unif_size = runQuery(q,des, System.out, true);
                 System.out.println("runQuery: optimized unif solutions:" + ind_unif_size);
                 
                 // test12.n3 and test9.n3 are not compared against the simple unif
                 if (!f.getName().startsWith("test12.n3") && !f.getName().startsWith("test9.n3"))
                 {
                     // run with simple unif
                     Parameters.getInstance().setUseOptimizedUnifier(false);
                     // Runs after setUseOptimizedUnifier(false), so the two counts differ only in
                     // the unifier; the flag stays false until the next run sets it true.
                     int simple_unif_size =runQuery(q, new ModelCom(psem), System.out, true);
                     System.out.println("runQuery: simple unif  solutions:" + simple_unif_size);
                     // Only solution counts are compared, not the bindings.
                     assertEquals(simple_unif_size, ind_unif_size);
                 }
				
     		}         		
     	}
    	} finally {
     	// The finally block closes the model and graph even when an assertion fails for some file.
     	jmodel.close();
     	psem.close();
    	}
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
    
    private String getPrefix() {
		
		// Builds a two-line PREFIX header: the Oracle-specific namespace IRI passed through
		// unchanged, plus the rdf prefix.
		return  "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ql=t,no_fall_back> \n"+
		" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n "; 
	}
    
	    @Test
	    public void testAllFromFile () throws SQLException,IOException {
	    	// Reads its pairs from the fixed relative directory "ql/" rather than testDir and runs
	    	// each query once without comparing; no unifier flag is set here, so the last setting
	    	// made earlier applies.
	    	GraphOracleSem psem      = new GraphOracleSem(oracle_2,modelName+"_TEST");
	    	Model jmodel    = new ModelCom(psem);
	    	
	    	//execute all the queries in the directory;
	    	File file = new File( "ql/" );
     	    File files[] = file.listFiles();
     	    for ( File f : files )//each "test*" data file has a matching "query*" file
     	    {
     	    	if (f.getName().startsWith("test"))
     	    	{   
         			System.out.println("testing file:"+f.getName());
         			psem.removeAll();
         			
         			Model mA = ModelFactory.createDefaultModel();
                    InputStream in = new FileInputStream(f);
                    try {
                        mA.read(in, null, "N3");
                    } finally {
                        in.close();
                    }
             		
             		// The parsed N3 model is bulk-loaded and committed before size() and the query
             		// read it.
             		psem.getBulkUpdateHandler().add(mA.getGraph());
             		psem.commitTransaction();
                     System.out.println("size of abox and tbox: " + psem.size());
                     
                   //read the SPARQL query file
                     String query = readQueryFromFile("ql/query" + f.getName().substring(4));
                    
                     System.out.println("query: " + query);

         			// execute the query
                     Query q = QueryFactory.create(query, Syntax.syntaxSPARQL);
                     
                     ModelCom des = new ModelCom(psem); 
      				 runQuery(q,des, System.out, true);
    				
         		}         		
         	}
	     	jmodel.close();
	     	psem.close();
	    }
	    @Test
	    public void testCompareOtherUnifFromFile () throws SQLException,IOException {
	    	// Compares the unifiers on one pair: "ql/" + the dataFile property and "ql/" + the
	    	// queryFile property, e.g. -DdataFile=test3.n3 loads "ql/test3.n3".
	    	GraphOracleSem psem      = new GraphOracleSem(oracle_2,modelName+"_TEST");
	    	Model jmodel    = new ModelCom(psem);
	    	
                    
                    psem.removeAll();
                    
                        Model mA = ModelFactory.createDefaultModel();
                        InputStream in = new FileInputStream("ql/"+this.m_dataFileName);
                        try {
                            mA.read(in, null, "N3");
                        } finally {
                            in.close();
                        }
                        
                
                    psem.getBulkUpdateHandler().add(mA.getGraph());
                    psem.commitTransaction();
                     System.out.println("size of abox and tbox: " + psem.size());
                     
                        
                        
                           // The loaded data is also written as N3 to "tbox.n3" in the working
                           // directory, replacing any earlier copy; write errors are rethrown as
                           // RuntimeException, close errors are ignored.
                           OutputStream out = null;
                        try {
                            out= new FileOutputStream("tbox.n3");
                            mA.write(out, "N3");
                            out.flush();
                        }
                        catch (Exception ex) {
                                throw new RuntimeException(ex);
                        } finally {
                                try {
                                        out.close();
                                }
                                catch (Exception ex) {}
                        }
                        
    
                   //read the SPARQL query file
                     String query = readQueryFromFile("ql/" + this.m_queryFileName);
                    
                     System.out.println("query: " + query);

                     // execute the query
                     Query q = QueryFactory.create(query, Syntax.syntaxARQ);
                         
                     // first run with optimized unif
                     ModelCom des = new ModelCom(psem); 
                     // Optimized run first, then the flag is switched off for the second run over
                     // a fresh ModelCom.
                     Parameters.getInstance().setUseOptimizedUnifier(true);
                     int ind_unif_size = runQuery(q, des, System.out, true);
                     System.out.println("runQuery: optimized unif solutions:" + ind_unif_size);
                 
                     
                     // run with simple unif
                     Parameters.getInstance().setUseOptimizedUnifier(false);
                     int simple_unif_size =runQuery(q, new ModelCom(psem), System.out, true); 
                     System.out.println("runQuery: simple unif  solutions:" + simple_unif_size);
                     // Fails when the two unifier settings yield different solution counts.
                     assertEquals(simple_unif_size, ind_unif_size);
	     	
	     	jmodel.close();
	     	psem.close();
	    }
	    /**
	     * Joins the file's lines, each trimmed and followed by one space; lines "SELECT ?x" and "
	     * WHERE {...}" become "SELECT ?x WHERE {...} ".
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
		
		@Test
        public void testRandomAgainstOtherUnifType() throws SQLException {
			// Builds a random schema and data set, stores it, then runs 50 random queries with
			// both unifier settings and asserts equal counts; each Random is unseeded, so data and
			// queries differ from run to run.
			GraphOracleSem psem      = new GraphOracleSem(oracle_2,modelName+"_TEST");
			Model m = new ModelCom(psem); 
	    	
			psem.removeAll();
			// OWL_MEM gives an ontology model with no reasoner, so the graph receives only the
			// asserted schema and data triples.
			OntModel sch = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
			// generateSchema must run before generateData, which draws from the properties and
			// classes it creates.
			generateSchema(sch);
			generateData(sch);
		    psem.getBulkUpdateHandler().add(sch.getGraph());
		    psem.commitTransaction();
            System.out.println("size of abox and tbox: " + psem.size());
            
            
    		OutputStream out = null;
    		try {
    			out= new FileOutputStream("tbox.n3");        			
        		// writeAll writes the model together with any imported sub-models to "tbox.n3",
        		// overwriting earlier output.
        		sch.writeAll(out, "N3",null);
        		out.flush();
    		} catch (Exception ex) {
    			throw new RuntimeException(ex);
    		} finally {
    			try {
    				out.close();
    			} catch (Exception ex) {}
    		}        	
    		
    		Query q;
    		int num_q = 50;
    		// num_q sets the number of random queries; the first count mismatch fails the test at
    		// that query.
    		for(int i = 0 ; i < num_q ; i ++ ) {
        		// generate random query       			
        		String quer = generateQuery(sch);
        		System.out.println("query: " + quer);

        		// run it with all possible unif for this table
        		q = QueryFactory.create(quer, Syntax.syntaxARQ);

   			 	// first run with optimized unif        				
   			 	Parameters.getInstance().setUseOptimizedUnifier(true);
    			// Each unifier run uses its own ModelCom over the same stored graph.
    			int ind_unif_size =runQuery(q, new ModelCom(psem), System.out, true);
    	        System.out.println("runQuery: optimized unif solutions:" + ind_unif_size);
    	                
    	        // run with simple unif
    	        Parameters.getInstance().setUseOptimizedUnifier(false);
    	        int simple_unif_size =runQuery(q, new ModelCom(psem), System.out, true);
    	        System.out.println("runQuery: simple unif  solutions:" + simple_unif_size);
    	        
    			assertEquals(simple_unif_size, ind_unif_size);
        	}
    		
    		m.close();
    		psem.close();
		}
		@Test
        public void testRandom() throws SQLException {
			
			// Uses the same generation as the comparison test but runs each of the 50 queries only
			// with the optimized unifier, so it checks only that they execute.
			GraphOracleSem psem      = new GraphOracleSem(oracle_2,modelName+"_TEST");
	    	Model jmodel    = new ModelCom(psem);
	    	
			psem.removeAll();
			// Uses the default ontology spec rather than OWL_MEM, and later write rather than
			// writeAll.
			OntModel sch = ModelFactory.createOntologyModel();
			generateSchema(sch);
			generateData(sch);
		    psem.getBulkUpdateHandler().add(sch.getGraph());
		    psem.commitTransaction();
            System.out.println("size of abox and tbox: " + psem.size());
            
    		OutputStream out = null;
    		try {
    			out= new FileOutputStream("tbox.n3");        			
        		sch.write(out, "N3");
        		out.flush();
    		} catch (Exception ex) {
    			throw new RuntimeException(ex);
    		} finally {
    			try {
    				out.close();
    			} catch (Exception ex) {}
    		}        	
    		
    		Query q;
    		int num_q = 50;
    		for(int i = 0 ; i < num_q ; i ++ ) {
        		// generate random query       			
        		String quer = generateQuery(sch);
        		System.out.println("query: " + quer);

        		q = QueryFactory.create(quer, Syntax.syntaxARQ);

   			 	// run with optimized unif        				
   			 	Parameters.getInstance().setUseOptimizedUnifier(true);
    			int ind_unif_size =runQuery(q, new ModelCom(psem), System.out, true);
    	        System.out.println("runQuery: optimized unif solutions:" + ind_unif_size);
        	}
    		
    		jmodel.close();
    		psem.close();
		}
		
		@Test
	 private String getPrefixes() {
			
			return  "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ql=t,no_fall_back> \n"+
			" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n "; 
		}
		/**
		 * Builds a random SELECT DISTINCT query over the schema's named classes, object properties
		 * and individuals, using variables named ?V0 to ?V2.
		 */
		private String generateQuery(OntModel sch) {
			
			int maxPatterns = 4;
			int maxVariables = 3;
			Random r = new Random();
			StringBuilder sb = new StringBuilder();
			sb.append(getPrefixes());
			sb.append(" \n SELECT  DISTINCT ");
			// The bound r.nextInt(maxVariables)+1 is redrawn at every check: i=0 passes on any
			// draw, i=1 on a draw of 2 or 3, i=2 only on 3, i=3 never, so 1 to 3 names are
			// selected, possibly repeated, e.g. " ?V1 ?V1".
			for(int i = 0 ; i < r.nextInt(maxVariables)+1 ; i ++ ) {
				sb.append( " ?V"+r.nextInt(maxVariables));
			}
			sb.append( " WHERE {");				
			// The lists reflect the model as it stands, so generateData must already have added
			// individuals for constants to be drawn from inds.
			List<ObjectProperty> obprops = sch.listObjectProperties().toList();
			List<OntClass> cmes = sch.listNamedClasses().toList();
			List<Individual> inds = sch.listIndividuals().toList();
			// The same redrawn bound with maxPatterns 4 gives 1 to 4 triple patterns, each a class
			// membership or an object-property triple chosen by a fair coin.
			for(int i = 0 ; i < r.nextInt(maxPatterns)+1 ; i ++ ) {
			
				if(r.nextBoolean()) {//class membership
					sb.append(genVarOrConst(maxVariables, r, inds)).append(" rdf:type ");					
					sb.append(genVarOrConst(maxVariables, r, cmes)).append(" . ");
				} else {//property
					sb.append(genVarOrConst(maxVariables, r, inds)).append(" ");
					sb.append(genVarOrConst(maxVariables, r, obprops)).append(" ");
					sb.append(genVarOrConst(maxVariables, r, inds)).append(" . ");
				}
			}			
			return sb.append(" } ").toString();		
		}
		
		/**
		 * A draw from 0..2 yields a variable only on 0, so about one term in three is
		 * ?V0..?V(maxId-1) and two in three are the IRI of a random element of choice in angle
		 * brackets; choice must not be empty then, as nextInt(0) throws IllegalArgumentException.
		 */
		private String genVarOrConst(int maxId, Random r, List<? extends OntResource> choice) {
			
			if(r.nextInt(3)<1) {//var
				return 	"?V"+r.nextInt(maxId);
			} else {//const
				return "<"+choice.get(r.nextInt(choice.size())).getURI()+">";			
			}					
		}
	    
	    /**
	     * Executes a SELECT query over the model and returns its number of solutions, printing
	     * each when print is true; start time and memory figures taken before execution are passed
	     * with the count to TestUtils.reportStats.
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
		
		private void generateData(OntModel sch) {
			
			int numInd = 15;
			int numInsta = 7;
			Random r = new Random();
			List<ObjectProperty> obprops = sch.listObjectProperties().toList();
			List<OntClass> cmes = sch.listNamedClasses().toList();
			for(int i = 0 ; i < numInd ; i ++ ) {
				if(r.nextBoolean()) {//property 
					// obprops and cmes come from generateSchema; an empty list would make
					// nextInt(0) throw.
					ObjectProperty prop = obprops.get(r.nextInt(obprops.size()));
					sch.add(sch.createIndividual("http://i"+r.nextInt(numInsta), OWL.Thing), prop, sch.createIndividual("http://i"+r.nextInt(numInsta), OWL.Thing));					
				} else {//class
					OntClass cme = cmes.get(r.nextInt(cmes.size()));
					sch.createIndividual("http://i"+r.nextInt(numInsta), cme);
				}
			}
			
		}
	  private void generateSchema(OntModel sch) {
			Random r = new Random();
			int numProps = 4;
			int numSubProps = 3;
			int numInversePro = 3;
			int numClasses = 4;
			int numRestr = 8;
			// properties
			for(int i = 0 ; i < numProps ; i ++)
				sch.createObjectProperty("http://p"+i);
			
			for(int i = 0 ; i < numInversePro ; i ++ ) {
				sch.getObjectProperty("http://p"+r.nextInt(numProps)).addInverseOf(sch.getObjectProperty("http://p"+r.nextInt(numProps)));
			}
			
			for(int i = 0 ; i < numSubProps ; i ++ ) {
				// For p_a.addSubProperty(p_b) the triple asserted is p_b subPropertyOf p_a.
				sch.getObjectProperty("http://p"+r.nextInt(numProps)).addSubProperty((sch.getObjectProperty("http://p"+r.nextInt(numProps))));
			}
			// classes and restrictions			
			for(int i = 0 ; i < numClasses ; i ++) {
				sch.createClass("http://c"+i);
			}			
			for(int i = 0 ; i < numRestr ; i ++)  {
				// q picks one of four axiom shapes with equal chance: B subClassOf A; a class
				// subClassOf some p.X; some p.owl:Thing subClassOf a class; or some p'.owl:Thing
				// subClassOf some p.X, where X comes from getRestClass.
				int q = r.nextInt(4);
				if(q==0) {//atomic subclass
					sch.getOntClass("http://c"+r.nextInt(numClasses)).addSubClass(sch.getOntClass("http://c"+r.nextInt(numClasses)));	
				} else if(q==1) {//some values right					
					OntClass cl = sch.getOntClass("http://c"+r.nextInt(numClasses));
					// A null URI makes each restriction an anonymous node, so equal restrictions
					// created twice remain distinct resources.
					sch.createSomeValuesFromRestriction(null, sch.getObjectProperty("http://p"+r.nextInt(numProps)), this.getRestClass(r,sch,numClasses))
					.addSubClass(cl);
				} else if(q==2) {
					OntClass cl = sch.getOntClass("http://c"+r.nextInt(numClasses));
					Resource res = sch.createSomeValuesFromRestriction(null, sch.getObjectProperty("http://p"+r.nextInt(numProps)), OWL.Thing);
					cl.addSubClass(res);			
				} else if(q==3) {//some values both				
					OntClass res = (OntClass) sch.createSomeValuesFromRestriction(null, sch.getObjectProperty("http://p"+r.nextInt(numProps)), this.getRestClass(r,sch,numClasses));
					res.addSubClass(sch.createSomeValuesFromRestriction(null, sch.getObjectProperty("http://p"+r.nextInt(numProps)), OWL.Thing));			
				}
			}
		}
		/**
		 * Picks owl:Thing or one of the named classes c0 to c(maxClass-1) with equal chance, as
		 * the filler of a someValuesFrom restriction.
		 */
		private Resource getRestClass(Random r, OntModel sch, int maxClass) {
			
			if(r.nextBoolean()) {
				return OWL.Thing;
			} else {
				return sch.getOntClass("http://c"+r.nextInt(maxClass));			
			}					
		}
	
}
