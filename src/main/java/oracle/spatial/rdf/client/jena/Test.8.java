package oracle.spatial.rdf.client.jena;

import com.hp.hpl.jena.graph.GraphUtil;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Manual test drivers that print progress and results to the given PrintStream. Each public test
 * opens its own Oracle connection and disposes of it at the end.
 */
@Deprecated
public class Test {

    /**
     * Shared logger for failures the tests report and then continue past.
     */
    static SimpleLog log = SimpleLog.getLog(Test.class);

    /**
     * Adds one triple whose object is the literal obj. It checks that both graph find and SPARQL
     * see the triple, writes the model to a file, deletes the triple, and checks that both lookups
     * then come back empty. obj must be non-empty, and obj2 must be obj written in SPARQL literal
     * syntax.
     */
    private void subtestLiteralEscape(String obj, String obj2, 
    		PrintStream ps, Model m, Oracle oracle, String modelName,
    		String uniqueStr)
			throws IOException {

		String nsRoot = "http://";

		Node sub = Node.createURI(nsRoot + "sub/testLiteralEscape/");
		Node pred = Node.createURI(nsRoot + "pred/testLiteralEscape/");
		Node objNode = null;
		Triple aTriple = null;
		

		objNode = Node.createLiteral(obj);
		aTriple = Triple.create(sub, pred, objNode);
		m.getGraph().add(aTriple);

		Iterator qIt = GraphUtil.findAll(m.getGraph());
		// Prints the code of the first character. An empty obj throws
		// ArrayIndexOutOfBoundsException here.
		ps.println("testLiteralEscape: for obj = [ascii=" + (int)obj.toCharArray()[0]
				+ ", char= " + obj + "]");
		while (qIt.hasNext()) {
			ps.println("testLiteralEscape: after loading graph has "
					+ qIt.next().toString());
		}

		// The null subject and predicate act as wildcards, so this matches any triple whose object
		// equals objNode.
		qIt = m.getGraph().find(null, null, objNode);
		if (qIt.hasNext()) {
			while (qIt.hasNext()) {
				ps.println("testLiteralEscape: match [graph find] soln = "
						+ qIt.next());
			}
		} else {
			ps.println("testLiteralEscape: match [graph find] Nothing found. ERROR");
		}


		// sparql string, if obj doesn't contain special char.
		String qStr = " SELECT ?subject ?pred  WHERE { ?subject ?pred ";
		// obj2 is pasted between double quotes unchanged. A raw quote or backslash in it makes
		// QueryFactory.create fail to parse.
		qStr += ("\"" + obj2 + "\"");
		qStr+= " } ";

		ps.println("testLiteralEscape: sparql query = " + qStr);
		
		Query query = QueryFactory.create(qStr);
		QueryExecution qee = null;
		ResultSet rs = null;
		// The finally block closes the execution even when iterating the results throws.
		try {
			qee = QueryExecutionFactory.create(query, m);
		
		rs = qee.execSelect();
		if (rs.hasNext()) {
			while (rs.hasNext()) {
				QuerySolution sparqlSoln = rs.nextSolution();
				ps.println("testLiteralEscape: sparql match soln " + sparqlSoln);
			}
		} else {
			ps.println("testLiteralEscape: sparql no matches. ERROR");
		}
		} finally {
			if (qee != null)
				qee.close();
		}
		
		ps.println("testLiteralEscape: match [sparql] done ");
		
		// The name includes modelName and uniqueStr, so runs with different values write different
		// files. The ./test-outputs directory must already exist, or FileWriter throws.
		String fileName="./test-outputs/testLiteralEscape" + "_" +  
				modelName + "_" + uniqueStr;
		
		ps.println("testLiteralEscape: write out in NTRIPLE format to file " );
		ps.flush();
		FileWriter w = new FileWriter(fileName);
		m.write(w, "N-TRIPLE");
		w.flush();
		w.close();
		
		ps.println("testLiteralEscape: remove triple" );
		// Deletes the same Triple that was added, so the two checks below expect no match at all.
		m.getGraph().delete(aTriple);
		
		qIt = m.getGraph().find(null, null, objNode);
		if (qIt.hasNext()) {
			ps.println("testLiteralEscape: still has match. ERROR" );
		} else {
			ps.println("testLiteralEscape: no more matches. OK." );
		}
		
		// Runs the same query text again after the delete. Any match now is reported as an error.
		query = QueryFactory.create(qStr);
		qee = null;
		try {
			qee = QueryExecutionFactory.create(query, m);
		rs = qee.execSelect();
		if (rs.hasNext()) {
			ps.println("testLiteralEscape: sparql has matches. ERROR" );
		} else {
			ps.println("testLiteralEscape: sparql no matches. OK" );
		}
		} finally {
			if (qee != null)
				qee.close();
		}
		
		ps.println("testLiteralEscape: for obj = [" + obj + "] done"
				+ "\n============\n\n");
		
		
	}



	/**
	 * Sets two namespace prefixes and reads them back in both directions. The reverse lookup must
	 * use the exact URI, including its trailing '#'.
	 */
	public void testNsPrefix(String user, String passw, String dbSid,
            String modelName, PrintStream ps)  throws SQLException, IOException {

        ps.println("testNsPrefix: start");

        Oracle oracle = new Oracle(user, passw, dbSid);

        // Baseline time and memory that reportStats compares against at the end.
        long currentTime = System.currentTimeMillis();
        long freeMemory = Runtime.getRuntime().freeMemory();
        long maxMemory = Runtime.getRuntime().totalMemory();

        Model m = ModelOracleSem.createOracleSemModel(oracle, modelName);
        
        PrefixMapping pm = m.getGraph().getPrefixMapping();
        
        pm.setNsPrefix("my", "http://my.com/");
        pm.setNsPrefix("yours", "http://your.com/#");
        
        ps.println("testNsPrefix: uri is = " + 
        pm.getNsPrefixURI("my"));        
        ps.println("testNsPrefix: prefix is = " + 
        pm.getNsURIPrefix("http://your.com/#"));        
        
        reportStats(currentTime, freeMemory, maxMemory,
                0, "testNsPrefix: ", ps);

        m.close();
        
        oracle.dispose();

        ps.println("testNsPrefix: done");
    }


    /**
     * Bulk-loads a file into the Oracle model and builds an in-memory OWL model from the same
     * model name. It adds 1000 subclasses and then bulk-copies the whole in-memory graph back into
     * Oracle.
     */
    public void testUthTrial2Bulk(String user, String passw, String dbSid,
            String modelName, String modelFName, PrintStream ps)
            throws SQLException, IOException {

        ps.println("testUthTrial2Bulk: start");

        Oracle oracle = new Oracle(user, passw, dbSid);

        String ns = "http://uth/";
        long currentTime = System.currentTimeMillis();
        long freeMemory = Runtime.getRuntime().freeMemory();
        long maxMemory = Runtime.getRuntime().totalMemory();

        // Fixed count passed to reportStats for the later phases. The first report passes the
        // measured model size instead.
        int numOper = 23000;
        int success = 0;

        Model m = ModelOracleSem.createOracleSemModel(oracle, modelName);


        BufferedInputStream bis = new BufferedInputStream(
                new FileInputStream(modelFName));

        // Uses an empty base URI; the Reader form of read parses as RDF/XML.
        m.read(new InputStreamReader(bis),"");

        success = (int) m.size();

        reportStats(currentTime, freeMemory, maxMemory,
                success, "testUthTrial2Bulk: 1 graph", ps);


        m.close();

        currentTime = System.currentTimeMillis();
        freeMemory = Runtime.getRuntime().freeMemory();
        maxMemory = Runtime.getRuntime().totalMemory();

        OntModel m1 = OntologyUtils.createInMemOwlModel(oracle, modelName);

        reportStats(currentTime, freeMemory, maxMemory,
                numOper, "testUthTrial2Bulk: done in mem", ps);

        currentTime = System.currentTimeMillis();
        freeMemory = Runtime.getRuntime().freeMemory();
        maxMemory = Runtime.getRuntime().totalMemory();

        OntClass c = null;
        c = m1.createClass(ns + "#OraTest");

        int i = 0;
        for (i = 0; i < 1000; i++) {
            c.addSubClass(m1.createResource(ns + "#OraTest" + Integer.toString(i) + "Sub")
                    .addProperty(RDF.type, RDFS.Class));
        }


        reportStats(currentTime, freeMemory, maxMemory,
                1000, "testUthTrial2Bulk: done add ontModel", ps);


        currentTime = System.currentTimeMillis();
        freeMemory = Runtime.getRuntime().freeMemory();
        maxMemory = Runtime.getRuntime().totalMemory();

        Model oraM = ModelOracleSem.createOracleSemModel(oracle, modelName);

        GraphOracleSem ggraph = (GraphOracleSem)oraM.getGraph();

        // The index is dropped before the bulk add and rebuilt after it. A failure to drop is only
        // logged, so the load still runs.
        try {
            ggraph.dropApplicationTableIndex();
        } catch (Exception ex){
            log.error( "testUthTrial2Bulk: ", ex);
        }

        // Copies every triple of the in-memory OWL graph, including the 1000 subclasses, into
        // tablespace SYSAUX.
        ggraph.getBulkUpdateHandler().addInBulk(GraphUtil.findAll(m1.getGraph()), "SYSAUX");


        ggraph.rebuildApplicationTableIndex();

        reportStats(currentTime, freeMemory, maxMemory,
                numOper, "testUthTrial2Bulk: done add to Oracle model", ps);


        oraM.close();

        oracle.dispose();

        ps.println("testUthTrial2Bulk: done");
    }

    public void testExport(String user, String passw, String dbSid,
            String modelName, String format, PrintStream ps)
            throws SQLException, IOException {

        ps.println("testExport: start");

        Oracle oracle = new Oracle(user, passw, dbSid);

        Model m = ModelOracleSem.createOracleSemModel(oracle, modelName);

        StringWriter sw = new StringWriter();
        m.write(new PrintWriter(sw), format);

        ps.println("------ start ----");
        ps.println(sw.toString());
        ps.println("------ done  ----");


        oracle.dispose();

        ps.println("testExport: done");
    }

    /**
     * Closes the model's graph right after wrapping it as a dataset; only the dataset is used
     * afterwards. It clears all existing content before loading the N-QUADS file.
     */
    public void testCiscoNG(String user, String passw, String dbSid,
            String modelName, String dataFile, PrintStream ps)
            throws SQLException, IOException {

        ps.println("testCiscoNG: start");

        Oracle oracle = new Oracle(user, passw, dbSid);

    	ModelOracleSem m = ModelOracleSem.createOracleSemModel(oracle, modelName);
    	DatasetGraphOracleSem nqm = DatasetGraphOracleSem.createFrom(m.getGraph());
    	m.getGraph().close();
        long startTime = System.currentTimeMillis();

        nqm.clearRepository();
        System.out.println("Bulk Load In Progress .....");
        nqm.prepareBulk(
        		new java.io.FileInputStream(dataFile),
        		"http://abc.com/", "N-QUADS", "SYSAUX", null,
        		new MyListener(ps),
        		null, false);    
        // completeBulk must follow prepareBulk, and the commit comes after both.
        nqm.completeBulk(null, null);
        
        nqm.commitTransaction();

        long estimatedTime = System.currentTimeMillis() - startTime;
        // Integer division truncates, so 2999 ms prints as 2 seconds.
        estimatedTime = estimatedTime/1000;
        System.out.println("Bulk Load Complete in "+estimatedTime+" seconds !!!");
        System.out.println("end size " + nqm.size());

        nqm.close();

        oracle.dispose();

    }

    public void testUtf8(String user, String passw, String dbSid,
            String modelName, String dataFile, PrintStream ps)
            throws SQLException, IOException {

        ps.println("testUtf8: start");

        Oracle oracle = new Oracle(user, passw, dbSid);

        ModelOracleSem m = ModelOracleSem.createOracleSemModel(oracle, modelName);

        m.getGraph().clearRepository();

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        m.read(new FileInputStream(dataFile), "", "N-TRIPLES");
        
        m.getGraph().commitTransaction(false);

        org.apache.jena.riot.RDFDataMgr.write(pw, m, org.apache.jena.riot.RDFFormat.NTRIPLES_ASCII);

        ps.println("------ start UTF8 ----");
        ps.println(sw.toString());
        ps.println("------ done. Start RDF/XML  ----");
        
        StringWriter sw2 = new StringWriter();
        PrintWriter pw2 = new PrintWriter(sw2);
        m.write(pw2, "RDF/XML");
        
        ps.println(sw2.toString());
        ps.println("------ done. ----");


        m.close();

        oracle.dispose();

        ps.println("testUtf8: done");
    }

    /**
     * Each thread makes 10001 lookups (i runs from 0 to 10000 inclusive) over 1000 keys. For
     * example, i = 1005 gives krt = 5, key org_query_5, expected value trans_query_5. The counters
     * belong to one thread, while the cache is the shared global instance.
     */
    static class QueryClient implements Runnable {
        
        public void run() {
        	String qstring=null;
        	String rs=null;
        	int np = 10000;
        	
        	for (int i=0; i<=np; i++)
        	{
        		int krt=i%1000;
        		qstring = "org_query_" + krt;
        		String result = "trans_query_" + krt;
        		rs = oqc.get(qstring);
        		
                // On a miss the value is added and read back at once. A null result from that
                // second read also counts as aged out below.
                if (rs != null)
                	hit++;
                else
                {
                	oqc.add(qstring, result);
                	mis++;
                    rs = oqc.get(qstring);
                }
                
            	// Counts any read that does not return the expected value, including null.
            	if (!result.equals(rs))
            	{
            		aged_out = aged_out + 1;
            		psOut.println("Aged out for "+ qstring);
            	}
          
        	}
        
        	
        	psOut.println(String.format("thread: #aged_out %d, #hits %d, # misses %d", aged_out, hit, mis ));
        }

        private OracleQueryCache oqc=null;
        private int hit = 0;
        private int mis = 0;
        private int aged_out = 0;
        PrintStream psOut;

        public QueryClient(String name, PrintStream ps)
        {
        	this.name = name;
        	psOut = ps;
        	oqc = OracleQueryCache.getGlobalInstance();
        }

        public String getName()
        {
            return name;
        }
        private String name;
    }   

    /**
     * Starts 200 threads against the one global cache. It joins all of them before printing done,
     * and an interrupt while waiting propagates through the throws clause.
     */
    public void testOracleQueryCache(PrintStream ps)
    throws SQLException, java.lang.Exception {

    	ps.println("testOracleQueryCache: start");
  	
    	QueryClient qc;
    	Thread []  th = new Thread[200];
    	int k;
    	for(k=0;k<th.length;k++)
    	{
    		qc=new QueryClient("thread_"+k, ps);
    		th[k]=new Thread(qc, "thread_"+k);
    		th[k].start();
    	}
    	
    	ps.println("testOracleQueryCache: done with starting threads");
    	
    	for(k=0;k<th.length;k++)
    	{
    		
    		th[k].join();
    		
    	}
    	
      	ps.println("testOracleQueryCache: done");
    }	
    
    /**
     * Exports the model with the OWLPRIME rulebase attached. ALLOW_QUERY_INCOMPLETE lets queries
     * run even when inference is not current. Output goes straight to ps in the given format.
     */
    public void testExportWithInf(String user, String passw, String dbSid,
            String modelName, String format, PrintStream ps)
            throws SQLException, IOException {

        ps.println("testExportWithInf: start");

        Oracle oracle = new Oracle(user, passw, dbSid);

        Attachment attach = Attachment.createInstance(
				Attachment.NO_ADDITIONAL_MODELS,
				"OWLPRIME",
				InferenceMaintenanceMode.UPDATE_WHEN_COMMIT,
				QueryOptions.ALLOW_QUERY_INCOMPLETE);
        GraphOracleSem g = new GraphOracleSem(oracle, modelName, attach);
        g.setSpoOptFlag(false);
        ModelOracleSem m = new ModelOracleSem(g);

        m.write(ps, format);
        g.close();
        oracle.dispose();

        ps.println("testExportWithInf: done");
    }

    /**
     * Queries with rulebases OWLPRIME and rb_example and no additional models. Solutions are
     * collected into the Vector before the execution is closed, and printed afterwards.
     */
    public void testWHU1(String user, String passw, String dbSid,
            String modelName, PrintStream ps)
            throws SQLException, IOException {

        ps.println("testWHU1: start");

        Oracle oracle = new Oracle(user, passw, dbSid);
        
        Attachment attach = Attachment.createInstance(
				new String[] {},
				new String[] {"OWLPRIME", "rb_example"},
				InferenceMaintenanceMode.NO_UPDATE,
				QueryOptions.DEFAULT);
        GraphOracleSem g = new GraphOracleSem(oracle, modelName, attach);
        Vector results = new Vector();
        
        Query q = QueryFactory.create("select ?s ?o where {?s <http://www.floodExample.org/rule#parentClassOf> ?o.}");
    	QueryExecution qee = QueryExecutionFactory.create(q, new ModelOracleSem(g));
    	ResultSet r = qee.execSelect();      
	    
	    while (r.hasNext()) {
	        QuerySolution soln = r.nextSolution();
	        results.add(soln);
	    }
	    qee.close();
	    
	    for (int i=0; i < results.size(); i++) {
	        ps.println(((QuerySolution) results.get(i)).getResource("s") + " " + ((QuerySolution) results.get(i)).getResource("o"));
	    }
        g.close();
        oracle.dispose();

        ps.println("testWHU1: done");
    }
    
    /**
     * Reads the whole input file into memory, then writes it out in outputType. The elapsed time
     * is printed in whole seconds.
     */
    public void testConvertNew(
    		String ns, String inputType, 
    		String inputFile, String outputType, 
    		String outputFile,
    		PrintStream ps)
            throws SQLException, IOException {
    	
    	long startTime = System.currentTimeMillis();
    	OutputStream output = new FileOutputStream(outputFile);
    	File f = new File(inputFile);

    	
    	Model m = ModelFactory.createDefaultModel();
    	InputStream fis = null;

    	fis = new FileInputStream(f);
    	
    	m.read(fis, ns, inputType);

    	fis.close();

    	ps.println("testConvertNew: done reading file " + f);

    	m.write(output, outputType);
    	output.flush();
    	
    	m.close();
    	
    	ps.println("testConvertNew: elapsed time (sec): " + 
    			(System.currentTimeMillis() - startTime)/1000);
    	
    	output.close();
    	
    	ps.println("testConvertNew: done");
    }

    /**
     * Every entry in inputDir must be a gzip file. A file that fails to read is logged and
     * skipped. All models are written as N-TRIPLE into one gzip output file. inputDir must be an
     * existing directory, because listFiles returns null otherwise.
     */
    public void testConvert(
    		String ns, String inputType, String inputDir, 
    		String outputFName, PrintStream ps)
            throws SQLException, IOException {
    	
    	File [] fa = new File(inputDir).listFiles();
    	
    	File f = null;
    	long startTime = System.currentTimeMillis();
    	
    	GZIPOutputStream outputStream = new GZIPOutputStream(
        		new BufferedOutputStream(new FileOutputStream(outputFName)));
    	
    	for (int i = 0; i < fa.length; i++) {
        	f = fa[i];
        	Model m = ModelFactory.createDefaultModel();

        	GZIPInputStream fis = null;
        	try {
        		fis = new GZIPInputStream(new BufferedInputStream(new FileInputStream(f)));  
            	m.read(fis, ns, inputType);
            	
            	fis.close();
        	} catch (Exception ex) {
        		ps.println("testLoadSeries: error reading file " + f);
        		continue;
        	}        	
        	
        	ps.println("testLoadSeries: done reading file " + f);
        	
        	m.write(outputStream, "N-TRIPLE");  
        	outputStream.flush();
        	
        	m.close();
        	
        	ps.println("testLoadSeries: elapsed time (sec): " + 
        			(System.currentTimeMillis() - startTime)/1000);
    	}

    	outputStream.close();
    	
    	ps.println("testLoadSeries: done");
    }    

    /**
     * Parses each file into a temporary model and merges it into one in-memory model. Triples
     * repeated across files are stored once, because a Model is a set. The whole data set is then
     * loaded with a single prepareBulk and completeBulk pair, so all of it must fit in memory.
     */
    public void testLoadSeriesInMemFirst(String user, String passw, String dbSid,
            String modelName, String ns1, String inputType, String graphName, 
            String tbsName, String inputDir, 
            PrintStream ps)
            throws SQLException, IOException {

        Oracle oracle = new Oracle(user, passw, dbSid);

        Model m = ModelOracleSem.createOracleSemModel(oracle, modelName);
        GraphOracleSem ggraph = (GraphOracleSem)m.getGraph();
        
        Model mInMem = ModelFactory.createDefaultModel();

        long currentTime;

        try {
            ggraph.dropApplicationTableIndex();
        } catch (SQLException ex){
            log.warn( "testLoadSeriesInMemFirst: ", ex);
        }
        
        File [] fa = new File(inputDir).listFiles();

        BufferedInputStream bis = null;
       	File f=null;

        for (int i=0; i < fa.length; i++) {
        		
            f = fa[i];

            Model mTmp = ModelFactory.createDefaultModel();
        	bis = new BufferedInputStream(new FileInputStream(f));  
        	mTmp.read(new InputStreamReader(bis), ns1, inputType);
        	bis.close();
        	
        	ps.println("testLoadSeriesInMemFirst: done reading file " + 
        			f + " # " + i + " out of " + fa.length);
        	
	        currentTime = System.currentTimeMillis();
	 
	        ps.println("testLoadSeriesInMemFirst: start incremental load");             
	        mInMem.add(mTmp);    
	
	        mTmp.close();
	        
	        ps.println("testLoadSeriesInMemFirst: elapsed time (sec): " + 
	        	(System.currentTimeMillis() - currentTime)/1000);
       
        }
    	
    	currentTime = System.currentTimeMillis();
     
    	ggraph.getBulkUpdateHandler().
    	prepareBulk(mInMem, graphName, tbsName, new MyListener(ps), null);   
        
        ps.println("testLoadSeriesInMemFirst: elapsed time prepareBulk (sec): " + 
            	(System.currentTimeMillis() - currentTime)/1000);
        
        
        mInMem.close();
    			
        currentTime = System.currentTimeMillis();
        ggraph.getBulkUpdateHandler().completeBulk(tbsName, null);
        
        ps.println("testLoadSeriesInMemFirst: elapsed time completeBulk (sec): " + 
            	(System.currentTimeMillis() - currentTime)/1000);        
        
        ggraph.close();
        oracle.dispose();

        ps.println("testLoadSeries: done");
    }    
    
    /**
     * Adds each file to the Oracle model directly, one incremental add per file, with its own
     * timing.
     */
    public void testLoadSeries(String user, String passw, String dbSid,
            String modelName, String ns1, String inputType, String inputDir, 
            PrintStream ps)
            throws SQLException, IOException {

        Oracle oracle = new Oracle(user, passw, dbSid);

        ModelOracleSem m = 
        	ModelOracleSem.createOracleSemModel(oracle, modelName);
        GraphOracleSem ggraph = (GraphOracleSem)m.getGraph();

        long currentTime;

        try {
            ggraph.dropApplicationTableIndex();
        } catch (SQLException ex){
            log.warn( "testLoadSeries: ", ex);
        }
        
        File [] fa = new File(inputDir).listFiles();

        BufferedInputStream bis = null;
       	File f=null;

        for (int i=0; i < fa.length; i++) {
        		
            f = fa[i];

            Model mTmp = ModelFactory.createDefaultModel();
        	bis = new BufferedInputStream(new FileInputStream(f));  
        	mTmp.read(new InputStreamReader(bis), ns1, inputType);
        	bis.close();
        	
        	ps.println("testLoadSeries: done reading file " + 
        			f + " # " + i + " out of " + fa.length);
        	
	        currentTime = System.currentTimeMillis();
	 
	        ps.println("testLoadSeries: start incremental load");             
	        m.add(mTmp);    
	
	        ps.println("testLoadSeries: elapsed time (sec): " + 
	        	(System.currentTimeMillis() - currentTime)/1000);
       
        }
      
        m.close();
        oracle.dispose();

        ps.println("testLoadSeries: done");
    }

    /**
     * Streams every quad as gzip-compressed N-Quads using the given degree of parallelism and a
     * query fetch size of 2048.
     */
    public void testWriteNG(String user, String passw, String dbSid,
            String modelName, String outputName, int dop, PrintStream ps)
            throws SQLException, IOException {

        Oracle oracle = new Oracle(user, passw, dbSid);

        ModelOracleSem m = ModelOracleSem.createOracleSemModel(oracle, modelName);
        GraphOracleSem g = (GraphOracleSem)m.getGraph();
        DatasetGraphOracleSem nqm = DatasetGraphOracleSem.createFrom(g);

        long currentTime;
        long freeMemory;
        long maxMemory;
        
        ps.println("testWriteNG: dop = " + dop);
        nqm.setDOP(dop);
        ps.println("testWriteNG: query fetch size 2048");
        nqm.setQueryFetchSize(2048);

        // write it out. The time in ms below includes both query and write
        org.apache.jena.riot.RiotWriter rw = new org.apache.jena.riot.RiotWriter();
        OutputStream fos = null;
        GZIPOutputStream outFinal = null;

        fos = new FileOutputStream(outputName);
        
        // The gzip buffer is 2048 * 1024 = 2,097,152 bytes.
        outFinal = 
        	new GZIPOutputStream(
        			new BufferedOutputStream(fos), 
        					2048 * 1024);        
		    
        currentTime = System.currentTimeMillis();
        freeMemory = Runtime.getRuntime().freeMemory();
        maxMemory = Runtime.getRuntime().totalMemory();
        rw.writeNQuads(outFinal, nqm);
        
        ps.println("done output");
        ps.flush();
        
        long endTime = System.currentTimeMillis();
        
        long endFreeMemory = Runtime.getRuntime().freeMemory();
        long endMaxMemory = Runtime.getRuntime().totalMemory();

        // The timing covers query and write, but not the final flush and close. A positive
        // memoryDiff means free memory dropped during the write.
        ps.println(": stats [VOLATILE] time (ms) = " + 
        		( endTime - currentTime) + 
					", memoryDiff = " + (freeMemory - endFreeMemory) +
					", maxDiff = " + (maxMemory - endMaxMemory));
                    
        ps.flush();
      
        outFinal.flush();
        outFinal.close();
        
        fos.close();
       
        nqm.close();
        
        g.close();
        oracle.dispose();
    }

	/**
	 * Progress listener for bulk loads. It prints once at least 10000 batches have passed since
	 * the last print. For example, calls at 0, 5000, 10000 and 25000 print at 10000 and 25000.
	 */
	static class MyListener implements StatusListener {

		public MyListener(PrintStream outputStream) {
			this.m_ps = outputStream;
		}
		PrintStream m_ps=null;
		long lLastBatch = 0;
		@Override
		public void statusChanged(long currentBatchCnt) {

			if (currentBatchCnt - lLastBatch >= 10000) {
				m_ps.println("process to " + Long.toString(currentBatchCnt));						
				lLastBatch = currentBatchCnt;
			}
			
		}

		/**
		 * Reports each illegal statement by its object. The return value is 0 in every case.
		 */
		@Override
		public int illegalStmtEncountered(Node g, Triple t, long currentBatchCnt) {
			
			m_ps.println("hit illegal statement with object " + 
					t.getObject().toString());
			
			return 0;
		}
	}	
}
