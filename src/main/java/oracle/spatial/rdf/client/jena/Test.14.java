package oracle.spatial.rdf.client.jena;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import oracle.jdbc.OracleConnection;

/**
 * Drives throughput and query tests against semantic models stored in the database. Every test
 * opens its own connections and disposes of them when finished.
 */
@Deprecated
public class Test 
{
	/**
	 * Opens the model with an OWLPRIME attachment and no inference maintenance, then adds one
	 * triple: owl:Nothing with an English label "value".
	 */
	private static void doSomeWork1(Connection c, String modelName) throws SQLException
	{
		Oracle iOracle = new Oracle((OracleConnection)c);
	       Attachment attachmentArray =  Attachment.createInstance(
	    		   Attachment.NO_ADDITIONAL_MODELS,
	    		   "OWLPRIME",
	    		   InferenceMaintenanceMode.NO_UPDATE, 
	    		   QueryOptions.DEFAULT);
	       GraphOracleSem iModel = new GraphOracleSem(iOracle, modelName, attachmentArray);
	       Node subject = Node.createLiteral("random", "en", false);
	       Node object = Node.createLiteral("value", "en", false);
	       Triple t = Triple.create(OWL.Nothing.asNode(), RDFS.label.asNode(), object);
	       iModel.add(t);
	}
	
	/**
	 * Adds a triple, prints every statement of the model, then deletes the same triple. If the
	 * triple already existed beforehand, the delete removes it as well.
	 */
	private static void doSomeWork2(Connection c, String modelName) throws SQLException
	{
		Oracle iOracle = new Oracle((OracleConnection)c);
	       GraphOracleSem iModel = new GraphOracleSem(iOracle, modelName);
	       ModelOracleSem mos = new ModelOracleSem(iModel);
	       Node subject = Node.createLiteral("random", "en", false);
	       Node object = Node.createLiteral("value", "en", false);
	       Triple t = Triple.create(OWL.Nothing.asNode(), RDFS.label.asNode(), object);
	       iModel.add(t);
	       StmtIterator stmtIter = mos.listStatements();
	       while( stmtIter.hasNext())
	       {
	    	   System.out.println( "doSomeWork2 iterator 2: "+ stmtIter.next().toString());
	       }
	       iModel.delete(t);
	}
	
	
	
	public void testSeqSparqlQueriesBV (String dbURL, String dbUserName, String dbPasswd,
			String modelName , String fileName, boolean s2s, PrintStream out)
					throws SQLException , IOException
	{
		Oracle oracle = new Oracle(dbURL, dbUserName, dbPasswd);
		GraphOracleSem iModel = new GraphOracleSem(oracle, modelName);
		ModelOracleSem mos = new ModelOracleSem(iModel);

		BufferedInputStream bufInputStream 
		= new BufferedInputStream(new FileInputStream(fileName));
		BufferedReader bufReader = null;
		bufReader = new BufferedReader(new InputStreamReader(bufInputStream));
		StringBuffer buf1 = new StringBuffer();
		int iCounter = 0;
		int iTotalSolutions = 0;
		long startTime = System.currentTimeMillis();
		long freeMemoryOld = Runtime.getRuntime().freeMemory();
		long totMemoryOld = Runtime.getRuntime().totalMemory();

    	String line; 
    	int modelID = iModel.getModelID();
		try {
			int iExceptions = 0;
			ResultSet rs = null;
			while( (line = bufReader.readLine()) != null )
			{
				iCounter++;
				// Splitting is on single spaces, so tokens separated by two spaces yield an empty
				// token.
				String []spoStr = line.trim().split(" ");
				// Only lines with at least three space-separated tokens are run. Only the first
				// two tokens are read, so the object token just has to be present.
				if (spoStr == null || spoStr.length <=2 )
					continue;
				StringBuilder queryStr = new StringBuilder();
				if(s2s)
					queryStr.append(" PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#PLAIN_SQL_OPT=F,s2s,no_fall_back>");
				else
					queryStr.append(" PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#PLAIN_SQL_OPT=F,no_fall_back>");
				// "%20" is an encoded space, since the hint lives inside an IRI.
				queryStr.append(" PREFIX ORACLE_SEM_UEAP_NS:   <http://oracle.com/semtech#s$RDFVID=ORACLE_ORARDF_RES2VID(?)%20and%20p$RDFVID=ORACLE_ORARDF_RES2VID(?)>");
				queryStr.append(" PREFIX ORACLE_SEM_UEPJ_NS:   <http://oracle.com/semtech#s$RDFVID,p$RDFVID>");
				queryStr.append(" PREFIX ORACLE_SEM_HT_NS:     <http://oracle.com/semtech#use_nl(?o),use_nl(?p)>");
				Node s = Node.createURI(spoStr[0].substring(1, spoStr[0].length()-1));
				Node p = Node.createURI(spoStr[1].substring(1, spoStr[1].length()-1));
				// The formatted node also loses its first and last characters and is URL-encoded
				// so it can sit inside the prefix IRI below. Subject comes before property to
				// match the order of the two "?" in the UEAP prefix.
				String subStr1 = OracleSemQueryPlan.formatNode(s, modelID);
				subStr1 = subStr1.substring(1, subStr1.length()-1);
				subStr1 = URLEncoder.encode(subStr1, "UTF-8");
				String propStr1 = OracleSemQueryPlan.formatNode(p, modelID);
				propStr1 = propStr1.substring(1, propStr1.length()-1);
				propStr1 = URLEncoder.encode(propStr1, "UTF-8");
				// modify the bind variables
				queryStr.append(" PREFIX ORACLE_SEM_UEBV_NS:   <http://oracle.com/semtech#").append(subStr1).append(",").append(propStr1).append(">");
				queryStr.append(" select ?o where { ?s ?p ?o }");
				out.print("Query "+ queryStr.toString());
				QueryExecution qExec = null;
				try {
					qExec = QueryExecutionFactory.create(QueryFactory.create(queryStr.toString(), Syntax.syntaxARQ), mos);
					rs = qExec.execSelect();
					while (rs.hasNext()) {
						rs.nextSolution();
						iTotalSolutions++;
					}
				}
				catch (Throwable e) {
					out.println(e.getMessage());
					iExceptions++;
				}
				finally {
					// qExec stays null when parsing or creation threw.
					if (qExec !=null)
						qExec.close();
				}
			}
			out.println("iExceptions " + iExceptions);
			out.println("iTotalSolu "+iTotalSolutions);
			reportStats(startTime, freeMemoryOld, totMemoryOld, iTotalSolutions, "testSeqSparqlQueries", out);
		}
		finally {
		}
		
		iModel.close();
		oracle.dispose();
	}
	
	class LubmQueryWorker implements Runnable
	{
		private GraphOracleSem[] m_gos;
		private boolean m_bS2S;
		private List<String> m_queryFiles;
		private ModelOracleSem[] m_model;
		int iSolutions = 0;
		int iExceptions = 0;
		Random m_r;
		ReentrantLock[] m_graphLocks;
		int m_numGraphs;
		BufferedReader m_br;
		/**
		 * One instance is submitted many times to the pool, so every run shares the reader, the
		 * graphs and the locks. m_model[i] and m_graphLocks[i] belong to m_gos[i].
		 */
		LubmQueryWorker ( GraphOracleSem []gos, BufferedReader br, boolean bS2S )
		{
			m_gos = gos;
			// we create as many model as lock
			m_bS2S = bS2S;
			m_model = new ModelOracleSem [gos.length];
			m_graphLocks = new ReentrantLock[gos.length];
			
			for (int i=0; i < m_gos.length; i++)
			{
				m_model[i] = new ModelOracleSem(m_gos[i]);
				m_graphLocks[i] = new ReentrantLock();
			}
			m_numGraphs = gos.length;
			m_br = br;
		}
		@Override
		public void run () 
		{
				int iQueryID = QUERY_COUNTER.get();
				System.out.println("running query:" + iQueryID + " from lubm ");
				QUERY_COUNTER.getAndIncrement();

				// take the first graph whose lock is free
				int i, j = -1;
				// Takes the lowest-numbered graph whose lock is not held when checked.
				for ( i = 0 ; i < m_numGraphs ; i++)
				{
					if (m_graphLocks[i].isLocked())
					{
						continue;
					}
					else
					{
						j = i;
						m_graphLocks[i].lock();
						break;
					}
				}
				try
				{
					StringBuilder sb = new StringBuilder();
					int iModelId = m_gos[j].getModelID();
					String spoStr[] ;
				  // Each run consumes lines from the shared reader up to the first one with three
				  // or more tokens. At end of input the run returns without querying.
				  while (true)
				  {
					String line = m_br.readLine();
					if (line == null)
						return;
					spoStr = line.trim().split(" ");
					if (spoStr != null && spoStr.length > 2) 
						break;
				  }
				
					if(m_bS2S)
						sb.append("PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#,midtier_cache,PLAIN_SQL_OPT=F,s2s>");
					else
						sb.append("PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#,PLAIN_SQL_OPT=F,s2s>");
					Node s = Node.createURI(spoStr[0].substring(1, spoStr[0].length()-1));
					Node p = Node.createURI(spoStr[1].substring(1, spoStr[1].length()-1));
					sb.append(" select ?o where { ").append(OracleSemQueryPlan.formatNode(s, iModelId) + " ").append(OracleSemQueryPlan.formatNode(p, iModelId) + " ?o").append(" .} ");
					try {

						System.out.println("locked graph: "+j);
						QueryExecution oQueryExecutor = QueryExecutionFactory.create(QueryFactory.create(sb.toString(), Syntax.syntaxARQ), m_model[j]);
						try {
							ResultSet oResultSet = oQueryExecutor.execSelect();
							while (oResultSet.hasNext()) {
								oResultSet.nextSolution();
								iSolutions++;
							}
							// Counts only queries whose results were read to the end.
							queriesRun ++;
						} finally {
							if (oQueryExecutor != null)
								oQueryExecutor.close();
						}
						System.out.println("query:" + iQueryID + " from lubm is DONE ");
					} 
					catch (Throwable e) {
						System.out.println("exception when running query:" + e);
						iExceptions++;
					} finally {
						System.out.println("UNlocked graph: "+j);
						// Releasing in finally keeps the graph usable after a failed query.
						m_graphLocks[j].unlock();
					}
				}// try
				catch ( IOException e)
				{
					iExceptions++;
				}
		}

		int queriesRun = 0;
		AtomicLong totalTime = new AtomicLong(0);
		public void printStats(PrintStream out)
		{
			
			out.println( "lubm queries run:"+queriesRun );
			out.println( "lubm total running time:"+totalTime );
			// With no queries run, this prints NaN instead of throwing, because the division is on
			// doubles.
			out.println( "lubm average query running time:"+(double)totalTime.get()/(double)queriesRun );
		}

	}// lubm worker 
	class CcfQueryWorker implements Runnable
	{
		private GraphOracleSem[] m_gos;
		private boolean m_bS2S;
		private List<String> m_queryFiles;
		private ModelOracleSem[] m_model;
		int iSolutions = 0;
		int iExceptions = 0;
		Random m_r;
		ReentrantLock[] m_graphLocks;
		int m_numGraphs;
		/**
		 * Each run reads one query file picked by r. m_model[i] and m_graphLocks[i] belong to
		 * m_gos[i].
		 */
		public CcfQueryWorker ( GraphOracleSem []iModel, boolean bS2S , List<String> queryFiles, Random r)
		{
			m_gos = iModel;
			// we create as many model as lock
			m_bS2S = bS2S;
			m_queryFiles = queryFiles;
			m_r=r;
			m_model = new ModelOracleSem [iModel.length];
			m_graphLocks = new ReentrantLock[iModel.length];
			
			for (int i=0; i < m_gos.length; i++)
			{
				m_model[i] = new ModelOracleSem(m_gos[i]);
				m_graphLocks[i] = new ReentrantLock();
			}
			m_numGraphs = iModel.length;
		}
		@Override
		public void run () 
		{
			try {
				String queryFile = m_queryFiles.get(m_r.nextInt(m_queryFiles.size()));
				int iQueryID = QUERY_COUNTER.get();
				System.out.println("running query:" + iQueryID + " from ccf  " +queryFile );
				QUERY_COUNTER.getAndIncrement();
				BufferedInputStream bufInputStream 
				= new BufferedInputStream(new FileInputStream(queryFile));
				BufferedReader bufReader = null;
				bufReader = new BufferedReader(new InputStreamReader(bufInputStream));
				StringBuffer buf1 = new StringBuffer();
				String line;
				while( (line = bufReader.readLine()) != null )
				{
					// Lines are joined with spaces. A "#" comment line in the file would therefore
					// hide every line after it.
					buf1.append(line.trim()).append(" ");
				}
				bufReader.close();
				// take the first graph whose lock is free
				int i, j= -1;
				for ( i = 0 ; i < m_numGraphs ; i++)
				{
					if (m_graphLocks[i].isLocked())
					{
						continue;
					}
					else
					{
						j = i;
						m_graphLocks[i].lock();
						break;
					}
				}
				// When every lock is held, the thrown exception is caught below and counted in
				// iExceptions.
				if ( j < 0 )
					throw new RuntimeException("Exception while acquiring lock!" );
				synchronized ( m_gos[j] )
				{
					System.out.println("locked graph: "+j);
					QueryExecution oQueryExecutor = QueryExecutionFactory.create(QueryFactory.create(buf1.toString(), Syntax.syntaxARQ), m_model[j]);
					try {
						ResultSet oResultSet = oQueryExecutor.execSelect();
						while (oResultSet.hasNext()) {
							oResultSet.nextSolution();
							iSolutions++;
						}
					} finally {
						if (oQueryExecutor != null)
							oQueryExecutor.close();
						// The lock is released even when execution fails.
						m_graphLocks[j].unlock();
					}
					System.out.println("query:" + iQueryID + " from ccf is DONE ");
				}
			} 
			catch (Throwable e) {
				System.out.println("exception when running query:" + e);
				iExceptions++;
			} 
		}
	}
	/**
	 * Shared by both worker types and every thread. It is used only to label log lines.
	 */
	static AtomicInteger QUERY_COUNTER = new AtomicInteger(0);
	
/**
 * Opens one connection per thread, each holding one ccf graph and one lubm graph. Lubm queries are
 * submitted iNumQueries times. The reader is shared by all runs, so at most one query runs per
 * usable line.
 */
public void testCacheThroughput(String dbURL, String dbUserName, String dbPasswd,
		String lubmModel , String lubmQueryFile, String ccfModel, String ccf_query_dir,
		int iNumThreads,int iNumQueries, 
		boolean s2s, PrintStream out)
				throws SQLException , IOException, InterruptedException
{
		out.println("num threads:"+iNumThreads);
		GraphOracleSem[] ccfGos = new GraphOracleSem[iNumThreads];
		GraphOracleSem[] lubmGos = new GraphOracleSem[iNumThreads];
		Oracle[] iOracles = new Oracle[iNumThreads];
		for ( int i=0; i < iNumThreads ; i++)
		{
			System.out.println("initializing oracle:"+i);
			iOracles[i] = new Oracle(dbURL, dbUserName, dbPasswd);
			System.out.println("initializing graph modelName :"+i + " "+ccfModel);
			ccfGos[i] = new GraphOracleSem(iOracles[i], ccfModel);
			System.out.println("initializing graph modelName :"+i + " "+lubmModel);
			lubmGos[i] = new GraphOracleSem(iOracles[i], lubmModel);
			// With s2s, the cache is populated once, through the first lubm graph only.
			if (i == 0 && s2s) 
			{
					lubmGos[i].populateCache();
			}
		}										
		ExecutorService workers = Executors.newFixedThreadPool(iNumThreads);
		BufferedInputStream bufInputStream 
		= new BufferedInputStream(new FileInputStream(lubmQueryFile));
		BufferedReader bufReader = null;
		bufReader = new BufferedReader(new InputStreamReader(bufInputStream));
		List<String> ccfQueries = new ArrayList<String>();
		// Names are excluded by suffix, so "111" drops "ccf_111.sql" and also "ccf_2111.sql".
		String[] filesToExclude = new String[]{"786", "751", "74", 
				"1418", "1382", "1335", "1257", 
				"1218", "1179", "1136", "111",
				"1101", "1066"};
		// list() returns null when ccf_query_dir is not a readable directory, and the loop then
		// throws.
		for ( String file : (new File(ccf_query_dir)).list())
		{
			// Only entries whose names start with "ccf" are kept.
			if (!file.startsWith("ccf"))
				continue;
			boolean b = true;
			for ( String s : filesToExclude )
			{
				if ( file.endsWith(s+".sql"))
				{
					b=false;
					break;
				}
			}
			if (!b)
				continue;
			ccfQueries.add(ccf_query_dir+"/"+file);
		}
		int counter = 0;
		// Fixed seed, so the sequence of chosen files repeats between runs.
		Random r = new Random (1);
		Test.LubmQueryWorker lubmQueryWorker = new LubmQueryWorker( lubmGos , bufReader, s2s);
		Test.CcfQueryWorker ccfQueryWorker = new CcfQueryWorker (ccfGos, s2s, ccfQueries, r);
		long s = System.currentTimeMillis();
		long freeMemoryOld = Runtime.getRuntime().freeMemory();
		long totMemoryOld = Runtime.getRuntime().totalMemory();
		while( (counter++) < iNumQueries )
		{
			out.println("query counter:"+counter);
			workers.execute(lubmQueryWorker);
		}
        workers.shutdown();
    System.out.println("shutdown invoked");
        // Waits at most 6000 seconds. The counters below are read afterwards whether or not every
        // task finished.
        workers.awaitTermination(6000, TimeUnit.SECONDS);
    	out.println("lubm iExceptions " + lubmQueryWorker.iExceptions);
    	out.println(" lubm iTotalSolu "+lubmQueryWorker.iSolutions);
    	out.println("ccf iExceptions " + ccfQueryWorker.iExceptions);
    	out.println(" ccf iTotalSolu "+ccfQueryWorker.iSolutions);
        // Passes 0 for the solution count.
        reportStats(s, freeMemoryOld, totMemoryOld, 0, "testSeqSparqlQueries", out);
        
		// Closed only after the pool has stopped, since the workers read from this reader.
		bufReader.close();
		bufInputStream.close();
		for ( int i = 0 ; i < iNumThreads ; i++)
		{
			ccfGos[i].close();
			lubmGos[i].close();
			iOracles[i].dispose();
		}

}		

	public void testSeqSparqlQueries(String dbURL, String dbUserName, String dbPasswd,
			String modelName , String fileName, boolean s2s, PrintStream out)
					throws SQLException , IOException
	{
		Oracle oracle = new Oracle(dbURL, dbUserName, dbPasswd);
		GraphOracleSem iModel = new GraphOracleSem(oracle, modelName);
		ModelOracleSem mos = new ModelOracleSem(iModel);
		out.println("populating cache: starts");
		
		out.println("populating cache: done");
		BufferedInputStream bufInputStream 
		= new BufferedInputStream(new FileInputStream(fileName));
		BufferedReader bufReader = null;
		bufReader = new BufferedReader(new InputStreamReader(bufInputStream));
		StringBuffer buf1 = new StringBuffer();
		int iCounter = 0;
		int iTotalSolutions = 0;
		long startTime = System.currentTimeMillis();
		long freeMemoryOld = Runtime.getRuntime().freeMemory();
		long totMemoryOld = Runtime.getRuntime().totalMemory();

    	String line; 
    	int modelID = iModel.getModelID();
		try {
			int iExceptions = 0;
			ResultSet rs = null;
			while( (line = bufReader.readLine()) != null )
			{
				iCounter++;
				// Progress is printed every 100 lines, and skipped lines count toward it.
				if ( (iCounter%100) == 0)
					out.println("at query:"+iCounter);
				String []spoStr = line.trim().split(" ");
				if (spoStr == null || spoStr.length <=2 )
					continue;

				StringBuilder queryStr = new StringBuilder();
				if(s2s)
					queryStr.append("PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#,PLAIN_SQL_OPT=F,s2s>");
				else
					queryStr.append("PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#,PLAIN_SQL_OPT=F>");
				// Same token layout as in testSeqSparqlQueriesBV: the first two tokens lose one
				// character at each end.
				Node s = Node.createURI(spoStr[0].substring(1, spoStr[0].length()-1));
				Node p = Node.createURI(spoStr[1].substring(1, spoStr[1].length()-1));
				queryStr.append(" select ?o where { ").append(OracleSemQueryPlan.formatNode(s, modelID) + " ").append(OracleSemQueryPlan.formatNode(p, modelID) + " ?o").append(" .} ");
				QueryExecution qExec = null;
				try {
					qExec = QueryExecutionFactory.create(QueryFactory.create(queryStr.toString(), Syntax.syntaxARQ), mos);
					rs = qExec.execSelect();
					while (rs.hasNext()) {
						rs.nextSolution();
						iTotalSolutions++;
					}
				}
				catch (Throwable e) {
					iExceptions++;
				}
				finally {
					if (qExec != null)
						qExec.close();
				}
			}
			out.println("iExceptions " + iExceptions);
			out.println("iTotalSolu "+iTotalSolutions);
			reportStats(startTime, freeMemoryOld, totMemoryOld, iTotalSolutions, "testSeqSparqlQueries", out);

		}
		finally {
		}
		iModel.close();
		oracle.dispose();
	}

	/**
	 * Runs the whole file as one query against a dataset built from the model, iRepeatTimes times.
	 * Zero or a negative count runs nothing.
	 */
	public void testSparqlQueryNG(String dbURL, String dbUserName, String dbPasswd,
			String modelName,
			String fileName, int iRepeatTimes, PrintStream out)
					throws SQLException, IOException
	{
		Oracle oracle1 = new Oracle(dbURL, dbUserName, dbPasswd);
		GraphOracleSem iModel = new GraphOracleSem(oracle1, modelName);
		DatasetGraphOracleSem dsgos = DatasetGraphOracleSem.createFrom(iModel);
		// The dataset is created before the graph is closed, and only the dataset is used
		// afterwards.
		iModel.close();
		BufferedInputStream bufInputStream 
		= new BufferedInputStream(new FileInputStream(fileName));
		BufferedReader bufReader = null;
		bufReader = new BufferedReader(new InputStreamReader(bufInputStream));
		StringBuffer buf1 = new StringBuffer();
		try {
			String line; 
			while( (line = bufReader.readLine()) != null ) {
				// Lines are joined with spaces, so a "#" comment line in the query hides the rest
				// of the text.
				buf1.append(line.trim()).append(" ");
			}
			String queryStr1 = buf1.toString();
				for ( int i=0; i < iRepeatTimes; i++)
				{
				out.print("\nQuery is\n==========================\n"+queryStr1+"\n============================ Repeat "+i+" \n");
				runQuery(QueryFactory.create(buf1.toString(), Syntax.syntaxARQ), dsgos, out, true, true);
				}
		} finally {
			if (bufReader != null)
				bufReader.close();
		}
		oracle1.dispose();
	}

	public void testSparqlQuery(String dbURL, String dbUserName, String dbPasswd,
			String modelName,
			String fileName, String attachedModel, PrintStream out)
					throws SQLException, IOException
	{
		Oracle oracle1 = new Oracle(dbURL, dbUserName, dbPasswd);
		GraphOracleSem iModel = null;
		// A blank name is handled the same as null: the model is opened without an attachment.
		if ( attachedModel != null  && attachedModel.trim().length() > 0)
		{
			String [] attachments = {	attachedModel };
			// No extra models; the attached model is passed in the second array. NO_UPDATE is
			// used, and queries run with ALLOW_QUERY_INVALID_AND_DUP.
			Attachment attachment =  Attachment.createInstance(new String[]{},
					attachments, InferenceMaintenanceMode.NO_UPDATE, 
					QueryOptions.ALLOW_QUERY_INVALID_AND_DUP);
			iModel = new GraphOracleSem(oracle1, modelName, attachment, true);
		}
		else
		{
			iModel = new GraphOracleSem(oracle1, modelName);
		}
		ModelOracleSem mos = new ModelOracleSem(iModel);
		BufferedInputStream bufInputStream 
		= new BufferedInputStream(new FileInputStream(fileName));
		BufferedReader bufReader = null;
		bufReader = new BufferedReader(new InputStreamReader(bufInputStream));
		StringBuffer buf1 = new StringBuffer();
		try {
			String line; 
			while( (line = bufReader.readLine()) != null ) {
				// Lines are joined with spaces, so a "#" comment line hides everything after it.
				buf1.append(line.trim()).append(" ");
			}
			String queryStr1 = buf1.toString();
			out.print("\nQuery is\n==========================\n"+queryStr1+"\n============================\n");
			runQuery(QueryFactory.create(buf1.toString(), Syntax.syntaxARQ), mos, out);
		} finally {
			if (bufReader != null)
				bufReader.close();
		}
		iModel.close();
		oracle1.dispose();
	}


}
