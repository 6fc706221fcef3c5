/*
 * Runs SPARQL queries whose ORACLE_SEM_FS_NS prefix carries option flags, such as result_cache,
 * midtier_cache and a timeout, against database-backed Jena graphs, and loads large id/value files
 * into MidtierCache instances, checking each against reference data. The connection, the shared
 * model and the model name live in static fields, so setUp fills them once per JVM and later test
 * instances reuse them. A shutdown hook, registered by the first instance built with a name, drops
 * that model at exit. Most query tests run the same query twice against the same expected
 * solutions. Tests that need their own data mostly work in a second model named modelName+"_1",
 * emptying it before and after use. Two of the file-driven tests mirror every cache insert into a
 * CacheHashMap and finish with checkCorrectness.
 */
package oracle.spatial.rdf.client.jena.test;

import org.apache.jena.datatypes.BaseDatatype;
import org.apache.jena.datatypes.DatatypeFormatException;
import org.apache.jena.datatypes.TypeMapper;
import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.datatypes.xsd.impl.XMLLiteralType;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.graph.impl.LiteralLabel;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.ResultSet;
import org.apache.jena.query.Syntax;
import org.apache.jena.rdf.model.AnonId;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.impl.ModelCom;
import org.apache.jena.sparql.core.Var;
import org.apache.jena.sparql.engine.binding.BindingFactory;
import org.apache.jena.sparql.engine.binding.BindingMap;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import junit.framework.TestCase;

import oracle.spatial.rdf.client.cache.CacheHashMap;
import oracle.spatial.rdf.client.cache.MidtierCache;
import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OraclePool;
import oracle.spatial.rdf.client.jena.OracleUtils;
import oracle.spatial.rdf.client.jena.Parameters;
import oracle.spatial.rdf.client.jena.SimpleLog;

import org.junit.Before;
import org.junit.Test;

public class TestCache extends TestCase {

	/**
	 * Connection taken from the pool in OracleTestSuite.op on the first setUp; it is static so
	 * every test instance and the shutdown hook share it.
	 */
	static Oracle oracle = null;
	
	/**
	 * Model over a GraphOracleSem seeded once in setUp with four triples; the query tests that
	 * don't build their own graph read this one, and their expected solutions depend on exactly
	 * that data.
	 */
	static ModelCom model = null;
	/**
	 * Re-read from the modelName system property on each setUp; dropTestModels and the derived
	 * names modelName+"_1" and modelName+"_OPT" are all built from it.
	 */
	static String modelName = null;

	static SimpleLog log = SimpleLog.getLog(TestPropertyPaths.class);	
	
	/**
	 * Static guard so only the first instance made through the String constructor registers a
	 * shutdown hook; since TestCase builds one instance per test method, without it every test
	 * would add another hook that drops the model again at exit.
	 */
	static boolean m_addedHook = false;
	
	/**
	 * Passes the test method name to TestCase, which uses it to pick the method this instance
	 * runs.
	 */
	public TestCache( String name ){
		super(name);

		// Drop the test model once, when the JVM exits.
		if( m_addedHook == false ) {
			m_addedHook = true;
			// The hook is an anonymous Thread calling the instance method dropTestModels on this
			// first instance; because oracle and modelName are static, it drops whatever model
			// name the last setUp read.
			Runtime.getRuntime().addShutdownHook(new Thread(){
				@Override
				public void run(){ 
					try { 
							dropTestModels();
					} catch ( Throwable t ) {
						// Errors are caught and only logged at debug level, or dropped silently
						// when log is null, so a failed drop cannot disturb JVM shutdown.
						if( log != null ) log.debug("Shutdown: ",t);
					}		
				}
			});
		}
	}

	 /**
	  * Drops only the model named by modelName; the _1 graphs are emptied by the tests that use
	  * them, and the _OPT model is dropped inside testPopulateCacheLiteral.
	  */
	 public void dropTestModels() throws SQLException{
		OracleUtils.dropSemanticModel( oracle , modelName);
	}

	/**
	 * Builds an unnamed instance without registering the shutdown hook and without touching the
	 * static fields.
	 */
	public TestCache(){
		
	}
	
	/**
	 * Reads the JDBC URL, user, password and model name from system properties, then creates the
	 * pool, connection and model only where the static field is still null, so connection setup
	 * happens once per JVM and later instances reuse it.
	 */
	@Before
	public void setUp() throws SQLException {
			String url = System.getProperty("jdbcUrl");
			
			String user = System.getProperty("dbUser");
			
			String passwd = System.getProperty("dbPassword");
			modelName = System.getProperty("modelName");
			if (OracleTestSuite.op == null)
				OracleTestSuite.op = new OraclePool(url, user, passwd); 
			if (oracle == null)
				oracle = OracleTestSuite.op.getOracle();
			if( model == null ) {
				GraphOracleSem graph = new GraphOracleSem( oracle, modelName );
				model = new ModelCom( graph );
			
			model.getGraph().add( Triple.create( NodeFactory.createURI( "http://a1" ),
                                             NodeFactory.createURI( "http://p1" ),
                                             NodeFactory.createURI( "http://b1" ) ));

			model.getGraph().add( Triple.create( NodeFactory.createURI( "http://r1" ),
                                             NodeFactory.createURI( "http://p1" ),
                                             NodeFactory.createURI( "http://b1" ) ));

			model.getGraph().add( Triple.create( NodeFactory.createURI( "http://r1" ),
		                                         NodeFactory.createURI( "http://p1" ),
		                                         NodeFactory.createURI( "http://b1" ) ));
			
			model.getGraph().add( Triple.create( NodeFactory.createURI( "http://b1" ),
	                                             NodeFactory.createURI( "http://p2" ),
	                                             NodeFactory.createURI( "http://c1" ) ));
			
			model.commit();
			
			graph.analyze();
			}
	}

	/**
	 * Leaves the static connection and model in place, so they carry over to the next test.
	 */
	public void tearDown() throws SQLException {
	}

	/**
	 * Selects six variables but only ?p occurs in the pattern, so ?s, ?o, ?a, ?b and ?c stay
	 * unbound and the expected solution lists ?p alone; the query runs twice with the same
	 * expectation, so the second result must match the first.
	 */
	@Test
	public void testCacheVarOrder() throws SQLException {
		List<HashMap<String, String>> refSol = new ArrayList<HashMap<String,String>>();
		refSol.add( new HashMap<String, String>(){{ put("?p","http://p1"); }});
		
		// The fragment of the ORACLE_SEM_FS_NS prefix IRI holds the comma-separated options
		// result_cache, midtier_cache and timeout=30; other tests vary this list by adding s2s,
		// raising the timeout or reordering the options.
		String queryString = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,midtier_cache,timeout=30> " +
				" SELECT ?s ?p ?o ?a ?b ?c WHERE {<http://a1> ?p <http://b1> } ";
		TestUtils.runQuery( QueryFactory.create( queryString, Syntax.syntaxARQ ) , model,
				System.out , refSol);
		
		TestUtils.runQuery( QueryFactory.create( queryString, Syntax.syntaxARQ ) , model,
				System.out , refSol);
	}

	public void testCacheFilter() throws SQLException {
		List<HashMap<String, String>> refSol = new ArrayList<HashMap<String,String>>();
		refSol.add( new HashMap<String, String>(){{ put("?p","http://p1"); }});
		
		String queryString = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,midtier_cache,timeout=30> " +
				" SELECT ?s ?p ?o ?a ?b ?c WHERE {<http://a1> ?p <http://b1> FILTER regex(str(?p), \".*\") }  ";
		TestUtils.runQuery( QueryFactory.create( queryString, Syntax.syntaxARQ ) , model,
				System.out , refSol);
		
		TestUtils.runQuery( QueryFactory.create( queryString, Syntax.syntaxARQ ) , model,
				System.out , refSol);
	}

	@Test
	public void testCacheZipPartition() throws SQLException {
	}

	/**
	 * Datatype whose URI contains the ^^ sequence, the same one that separates lexical form and
	 * datatype in N-Triples; parse and unparse map the value to and from the lexical string
	 * unchanged.
	 */
	class UserType1 extends BaseDatatype {

	    public static final String theTypeURI = "myDat^^atype";
	    
	    /**
	     * Private constructor, reachable here because the class is an inner class of TestCache;
	     * being non-static, each instance is tied to the TestCache instance that creates it.
	     */
	    private UserType1() {
	        super( theTypeURI );
	    }
	    
		@Override
		public String unparse(Object value) {
			
			return value.toString();
		}

		@Override
		public Object parse(String lexicalForm)
				throws DatatypeFormatException {
			
			// The parsed value is the lexical form itself as a new String, so unparse(parse(s))
			// returns a string equal to s.
			return new String(lexicalForm);
		}
	 
	    /**
	     * Two labels are equal only if they point to the same datatype object and their values are
	     * equal, so literals with the same lexical form but different registered types differ.
	     */
	    public boolean isEqual( LiteralLabel litLabel1, LiteralLabel litLabel2 ) {
	        return litLabel1.getDatatype() == litLabel2.getDatatype() &&
                litLabel1.getValue().equals( litLabel2.getValue() );
	    }
	}	
	
	class UserType extends BaseDatatype {

	    public static final String theTypeURI = "myDatatype";
	    
	    private UserType() {
	        super( theTypeURI );
	    }
	    
		@Override
		public String unparse(Object value) {
			
			return value.toString();
		}

		@Override
		public Object parse(String lexicalForm)
				throws DatatypeFormatException {
			
			return new String(lexicalForm);
		}
	 
	    public boolean isEqual( LiteralLabel litLabel1, LiteralLabel litLabel2 ) {
	        return litLabel1.getDatatype() == litLabel2.getDatatype() &&
                litLabel1.getValue().equals( litLabel2.getValue() );
	    }
	}
	
	/**
	 * Datatype whose URI contains a double quote followed by @, the characters that end the
	 * lexical form and start a language tag in N-Triples; otherwise it behaves like UserType1.
	 */
	class UserType2 extends BaseDatatype {

	    public static final String theTypeURI = "myData\"@type";
	    
	    private UserType2() {
	        super( theTypeURI );
	    }
	    
		@Override
		public String unparse(Object value) {
			
			return value.toString();
		}

		@Override
		public Object parse(String lexicalForm)
				throws DatatypeFormatException {
			
			return new String(lexicalForm);
		}
	 
	    public boolean isEqual( LiteralLabel litLabel1, LiteralLabel litLabel2 ) {
	        return litLabel1.getDatatype() == litLabel2.getDatatype() &&
                litLabel1.getValue().equals( litLabel2.getValue() );
	    }
	}
	
	/**
	 * Registers UserType2 and UserType1 in the JVM-wide TypeMapper, where they stay for later
	 * tests. The two stored triples share subject, predicate and lexical form "<test/>" and differ
	 * only in datatype, so the query has to return two rows that keep the datatypes apart.
	 */
	@Test
	public void testUserLiteralType() throws SQLException {
		GraphOracleSem graph1 = new GraphOracleSem( oracle, modelName+"_1" );
		// Empties the _1 model first, so triples left by an earlier run, or by a test that failed
		// before its cleanup, don't change the result.
		graph1.removeAll();
		ModelCom model1 = new ModelCom( graph1 );	
		
		UserType2 userType = new UserType2();
		TypeMapper.getInstance().registerDatatype(userType);	
		
		Triple t1 = Triple.create( NodeFactory.createURI("http://a1"), 
				NodeFactory.createURI("http://b1"), 
				NodeFactory.createLiteral("<test/>", null, userType));
		graph1.add(t1);
		
		UserType1 userType1 = new UserType1();
		TypeMapper.getInstance().registerDatatype(userType1);	
		
		Triple t2 = Triple.create( NodeFactory.createURI("http://a1"), 
				NodeFactory.createURI("http://b1"), 
				NodeFactory.createLiteral("<test/>", null, userType1));
		graph1.add(t2);
		
		graph1.commitTransaction();
		
		Var varC = Var.alloc("c");
		BindingMap binding = null;
		// Expected bindings are built with the same datatype objects used for the stored literals
		// and are held in a HashSet, which keeps no order among them.
		Set<BindingMap > refSol = new HashSet<BindingMap >();
		
		binding = BindingFactory.create();
		binding.add(varC, NodeFactory.createLiteral("<test/>", null, userType));
		refSol.add(binding);
		
		binding = BindingFactory.create();
		binding.add(varC, NodeFactory.createLiteral("<test/>", null, userType1));
		refSol.add(binding);
				
		System.out.println("refSol size:" + refSol.size());
		
		String queryString = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,midtier_cache,timeout=30> " +
				" SELECT ?c WHERE {<http://a1> ?p ?c } ORDER BY ?p ";
		TestUtils.runQueryNodeComp( QueryFactory.create( queryString, Syntax.syntaxARQ ) ,
				model1,
				System.out , refSol, true);
		
		TestUtils.runQueryNodeComp( QueryFactory.create( queryString, Syntax.syntaxARQ ) ,  model1,
				System.out , refSol, true);
		
		 graph1.removeAll();
		 graph1.close();
	}
	
	/**
	 * Stores a plain literal, two literals with lexical form 3.14 and language tag en-us built
	 * through two different createLiteral overloads, and an rdf:XMLLiteral, then expects ?c to be
	 * bound to each of them.
	 */
	@Test
	public void testVariousLiteralTypes() throws SQLException {
		GraphOracleSem graph1 = new GraphOracleSem( oracle, modelName+"_1" );
		graph1.removeAll();
		// This local model shadows the static field, so the queries below read graph1 only, not
		// the seed data.
		ModelCom model = new ModelCom( graph1 );	
		
		Triple t1 = Triple.create( NodeFactory.createURI("http://a1"), 
				NodeFactory.createURI("http://b1"), 
				NodeFactory.createLiteral("plain"));
			graph1.add(t1);
		
		Triple t2 = Triple.create( NodeFactory.createURI("http://a1"), 
				NodeFactory.createURI("http://b1"), 
				NodeFactory.createLiteral("3.14",  "en-us", null));
			graph1.add(t2);
			
		Triple t3 = Triple.create( NodeFactory.createURI("http://a1"), 
				NodeFactory.createURI("http://b1"), 
				NodeFactory.createLiteral("3.14",  "en-us", false));
			graph1.add(t3);
			
		Triple t4 = Triple.create( NodeFactory.createURI("http://a1"), 
					NodeFactory.createURI("http://b1"), 
					NodeFactory.createLiteral("<test/>", null, XMLLiteralType.theXMLLiteralType));
		graph1.add(t4);
		
		graph1.commitTransaction();
		
		Var varC = Var.alloc("c");
		BindingMap binding = null;
		Set<BindingMap > refSol = new HashSet<BindingMap >();
		
		binding = BindingFactory.create();
		binding.add(varC, NodeFactory.createLiteral("<test/>", null, XMLLiteralType.theXMLLiteralType));
		refSol.add(binding);
		
		binding = BindingFactory.create();
		binding.add(varC, NodeFactory.createLiteral("3.14",  "en-us", false));
		refSol.add(binding);
		
		binding = BindingFactory.create();
		binding.add(varC, NodeFactory.createLiteral("3.14",  "en-us", null));
		refSol.add(binding);
		
		binding = BindingFactory.create();
		binding.add(varC, NodeFactory.createLiteral("plain"));
		refSol.add(binding);
		
		System.out.println("refSol size:" + refSol.size());
		
		String queryString = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,midtier_cache,timeout=30> " +
				" SELECT ?c WHERE {<http://a1> ?p ?c } ORDER BY ?p ";
		TestUtils.runQueryNodeComp( QueryFactory.create( queryString, Syntax.syntaxARQ ) ,
				model,
				System.out , refSol, true);
		
		TestUtils.runQueryNodeComp( QueryFactory.create( queryString, Syntax.syntaxARQ ) ,  model,
				System.out , refSol, true);
		
		 graph1.removeAll();
		 graph1.close();
	}

	/**
	 * A single rdf:XMLLiteral object with no language tag is stored alone in the emptied _1 model,
	 * so exactly one binding of ?c is expected.
	 */
	@Test
	public void testXmlLiteralTypeNoLang() throws SQLException {
		GraphOracleSem graph1 = new GraphOracleSem( oracle, modelName+"_1" );
		graph1.removeAll();
		ModelCom model1 = new ModelCom( graph1 );	
		
		Triple t4 = Triple.create( NodeFactory.createURI("http://a1"), 
					NodeFactory.createURI("http://b1"), 
					NodeFactory.createLiteral("<test/>", null, XMLLiteralType.theXMLLiteralType));
		graph1.add(t4);
		
		graph1.commitTransaction();
		
		Var varC = Var.alloc("c");
		BindingMap binding = null;
		Set<BindingMap > refSol = new HashSet<BindingMap >();
		
		binding = BindingFactory.create();
		binding.add(varC, NodeFactory.createLiteral("<test/>", null, XMLLiteralType.theXMLLiteralType));
		refSol.add(binding);
				
		System.out.println("refSol size:" + refSol.size());
		
		String queryString = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,midtier_cache,timeout=30> " +
				" SELECT ?c WHERE {<http://a1> ?p ?c } ORDER BY ?p ";
		TestUtils.runQueryNodeComp( QueryFactory.create( queryString, Syntax.syntaxARQ ) ,
				model1,
				System.out , refSol, true);
		
		TestUtils.runQueryNodeComp( QueryFactory.create( queryString, Syntax.syntaxARQ ) ,  model1,
				System.out , refSol, true);
		
		 graph1.removeAll();
		 graph1.close();
	}
	
	/**
	 * The expected blank node is built anew from the same AnonId label "test"; it matches the
	 * stored one because Jena compares blank nodes by label, not by object identity.
	 */
	@Test
	public void testBNodeUri() throws SQLException {
		GraphOracleSem graph1 = new GraphOracleSem( oracle, modelName+"_1" );
		graph1.removeAll();
		ModelCom model1 = new ModelCom( graph1 );	
		
		Triple t4 = Triple.create( NodeFactory.createURI("http://a1"), 
					NodeFactory.createURI("http://b1"), 
					NodeFactory.createBlankNode(new AnonId("test").getBlankNodeId()));
		graph1.add(t4);
		
		graph1.commitTransaction();
		
		Var varS = Var.alloc("s");
		Var varP = Var.alloc("p");
		Var varO = Var.alloc("o");
		
		BindingMap binding = null;
		Set<BindingMap > refSol = new HashSet<BindingMap >();
		
		binding = BindingFactory.create();
		binding.add(varS, NodeFactory.createURI("http://a1"));
		binding.add(varP, NodeFactory.createURI("http://b1"));
		binding.add(varO, NodeFactory.createBlankNode(new AnonId("test").getBlankNodeId()));
		refSol.add(binding);
				
		System.out.println("refSol size:" + refSol.size());
		
		// Selects every triple; after removeAll the _1 model holds only the one triple, so a
		// single row binding all three variables is expected.
		String queryString = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,midtier_cache,timeout=30> " +
				" SELECT ?s ?p ?o WHERE {?s ?p ?o} ORDER BY ?p ";
		TestUtils.runQueryNodeComp( QueryFactory.create( queryString, Syntax.syntaxARQ ) ,
				model1,
				System.out , refSol, true);
		
		TestUtils.runQueryNodeComp( QueryFactory.create( queryString, Syntax.syntaxARQ ) ,  model1,
				System.out , refSol, true);
		
		 graph1.removeAll();
		 graph1.close();
	}

	@Test
	public void testPopulateCacheRandom() throws SQLException {
	}

	/**
	 * Loads id/value pairs from the id_list file, then makes one million random lookups against a
	 * MidtierCache built with explicit constructor arguments, printing memory and cache size every
	 * 50000 steps and the cache statistics at the end; it asserts nothing.
	 */
	@Test
	public void testCacheLowMemory() throws SQLException, IOException {
		
		BufferedInputStream dictS = new BufferedInputStream( new FileInputStream( getDir() + "id_list"));

		BufferedReader dBr = new BufferedReader(new InputStreamReader(dictS));
		
		String strLine;

		StringTokenizer tkz;
		long start = System.currentTimeMillis();
		MidtierCache cache = new MidtierCache(5242880, -1, -1, -1);
		int totalLength = 0;
		int passed = 0;
		List<Long> ids = new ArrayList<Long>();
		List<String> values = new ArrayList<String>();
		try {
		// Each line needs a numeric first token and a second token; lines whose first token fails
		// Long.valueOf are counted and then skipped, and lines with one token add nothing, so ids
		// and values stay index-aligned.
		while ((strLine = dBr.readLine()) != null) {
			passed++;
			tkz = new StringTokenizer(strLine);
			if (tkz.hasMoreTokens()) {
				String strSameAs = tkz.nextToken();
				long id;
				try {
					id = Long.valueOf(strSameAs);
				} catch (Exception e) {
					continue;
				}
				if (tkz.hasMoreTokens()) {
					String value = tkz.nextToken().trim();
					ids.add(Long.valueOf(id));
					values.add(value);
				}
			}
			// A skipped non-numeric line bypasses this progress check through continue.
			if( (passed % 50000) == 0 )
				System.out.println("row:" + passed);
		}
		} finally {
			dBr.close();
		}
		
		// Random lookups; a value is only put into the cache on a miss.
		int n = 0;
		while( n < 1000000 ) {
			n++;
			
			// Math.random() lies in [0,1), so the index falls in 0..size-1; with 1000 pairs,
			// 0.9995 gives 999. An empty file leaves ids empty, and ids.get(0) then throws
			// IndexOutOfBoundsException.
			int index = (int) (Math.random() * ids.size());
			String key = String.valueOf(ids.get(index));
			String value = values.get(index);
			// A hit leaves the entry as it is, so for an id listed twice with different values,
			// whichever value is drawn first is the one stored.
			if( cache.get(key) == null )
				cache.put(key, value);
			
			if ((n % 50000) == 0) {
				System.out.println("row:" + n);
				System.out.println("free memory:" + Runtime.getRuntime().freeMemory());
				System.out.println("total memory:" + Runtime.getRuntime().totalMemory());
				System.out.println("passed:" + cache.size());
				System.out.println();
			}
		}
		
		System.out.println( "time:" + ( System.currentTimeMillis() - start ) );
		System.gc();
		// printStats writes through a PrintWriter into a StringWriter, so the statistics are
		// printed as one string.
		StringWriter sw = new StringWriter();
		PrintWriter out = new PrintWriter(sw);
		cache.printStats(out);
		System.out.println(sw.toString());
		System.out.println("total string length:" + totalLength);
		System.out.println("number of statements read:" + n);
		
	}

	/**
	 * Reads snomed_uniq_446k and puts each new id/value pair into both the MidtierCache from
	 * getInstance and a plain CacheHashMap, then checks that the cache returns every value the map
	 * holds.
	 */
	@Test
	 public void testCacheMemFootprint() throws SQLException, IOException {
		 
		// Set before MidtierCache.getInstance() is called below.
		Parameters.getInstance().setCachePartitions(0);
		BufferedInputStream dictS = new BufferedInputStream( new FileInputStream( getDir() + "snomed_uniq_446k"));

		BufferedReader dBr = new BufferedReader(new InputStreamReader(dictS));
		
		String strLine;

		StringTokenizer tkz;
		long start = System.currentTimeMillis();
		MidtierCache cache = MidtierCache.getInstance();
		CacheHashMap map = new CacheHashMap();
		int totalLength = 0;
		
		int passed = 0;
		try{
				while ((strLine = dBr.readLine()) != null) {
					passed++;
					tkz = new StringTokenizer(strLine);
					if (tkz.hasMoreTokens()) {
						// The id stays a string key; it is parsed only to drop non-numeric ids and
						// ids up to 1000 (1000 is skipped, 1001 kept). Because the raw text is the
						// key, "0012" and "12" become separate entries.
						String id = tkz.nextToken();
						
							try{
							Long lid = Long.valueOf(id);
							if (lid <= 1000) 
								continue;
							}catch(Exception e){
								continue;
							}
							
							if (tkz.hasMoreTokens()) {
								String value = tkz.nextToken();
								value = value.trim();
								// Map and cache are each filled only when the id is absent, so
								// both keep the first value seen for that id, which is what
								// checkCorrectness compares.
								String prevValueMap = map.getURI(id);
								if( prevValueMap == null ) {
									map.putURI(id,  value);
									// totalLength grows once for each store that takes the value,
									// so a new id usually adds its value length twice.
									totalLength += value.length();
								}
								
								String prevValue = cache.get(id);
								if( prevValue == null ) {
									cache.put(id,  value);
									totalLength += value.length();
								}
								
							}
					}
					if ((passed % 50000) == 0) {
						System.out.println("row:" + passed);
						System.out.println("free memory:" + Runtime.getRuntime().freeMemory());
						System.out.println("total memory:" + Runtime.getRuntime().totalMemory());
						System.out.println("passed:" + cache.size());
						System.out.println();
					}
				}
		} catch ( Exception e ){
			throw new RuntimeException(e);
			
		} finally {
			dBr.close();
		}
		 
		System.out.println( "time:" + ( System.currentTimeMillis() - start ) );
		System.gc();
		System.out.println("total string length:" + totalLength);
		System.out.println("number of statements read:" + passed);
		checkCorrectness( map, cache);
	}

	/**
	 * Same load-and-compare steps as testCacheMemFootprint, run over the id_list file instead.
	 */
	@Test
	 public void testCacheMaxPrefixSize() throws SQLException, IOException {
		
		Parameters.getInstance().setCachePartitions(0);	
		BufferedInputStream dictS = new BufferedInputStream( new FileInputStream( getDir() + "id_list"));

		BufferedReader dBr = new BufferedReader(new InputStreamReader(dictS));
		
		String strLine;

		StringTokenizer tkz;
		long start = System.currentTimeMillis();
		MidtierCache cache = MidtierCache.getInstance();
		CacheHashMap map = new CacheHashMap();
		int totalLength = 0;
		
		int passed = 0;
		try{
				while ((strLine = dBr.readLine()) != null) {
					passed++;
					tkz = new StringTokenizer(strLine);
					if (tkz.hasMoreTokens()) {
						String id = tkz.nextToken();
						
							try{
							Long lid = Long.valueOf(id);
							if (lid <= 1000) 
								continue;
							}catch(Exception e){
								continue;
							}
							
							if (tkz.hasMoreTokens()) {
								String value = tkz.nextToken();
								value = value.trim();
								String prevValueMap = map.getURI(id);
								if( prevValueMap == null ) {
									map.putURI(id,  value);
									totalLength += value.length();
								}
								
								String prevValue = cache.get(id);
								if( prevValue == null ) {
									cache.put(id,  value);
									totalLength += value.length();
								}
								
							}
					}
					if ((passed % 50000) == 0) {
						System.out.println("row:" + passed);
						System.out.println("free memory:" + Runtime.getRuntime().freeMemory());
						System.out.println("total memory:" + Runtime.getRuntime().totalMemory());
						System.out.println("passed:" + cache.size());
						System.out.println();
					}
				}
		} catch ( Exception e ){
			throw new RuntimeException(e);
			
		} finally {
			dBr.close();
		}
		 
		System.out.println( "time:" + ( System.currentTimeMillis() - start ) );
		System.gc();
		System.out.println("total string length:" + totalLength);
		System.out.println("number of statements read:" + passed);
		checkCorrectness( map, cache);
	}
	
	/**
	 * File names are appended to this prefix directly, so it must end with a path separator.
	 */
	private String getDir(){
		return OracleTestSuite.testDirPrefix;	
	}
  
	// Every value in the reference map must be found unchanged in the cache.
	private void checkCorrectness( CacheHashMap map, MidtierCache cache){
		if (map.size() == 0)
			return;
		
		int passed = 0;
		int errors = 0;
		
		for ( Object key : map.getHashMap().keySet() ) {
			String value = (String) map.getHashMap().get(key);
			// Keys are looked up through toString(), matching the String keys the cache was filled
			// with.
			String prevValue = cache.get( key.toString() );
			if( value.equals(prevValue) == false )
				errors++;
			else passed++;
		}
		
		System.out.println("testCorrectness: passed: " + passed);
		System.out.println("testCorrectness: errors: " + errors);
		assertTrue( errors == 0 );
	}
	
	@Test
	public void testCacheS2S() throws SQLException {
		List<HashMap<String, String>> refSol = new ArrayList<HashMap<String,String>>();
		refSol.add( new HashMap<String, String>(){{ put("?p","http://p1"); put("?o","http://b1");}});
		
		String queryString = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,midtier_cache,s2s,timeout=30> " +
				" SELECT ?s ?p ?o ?a ?b ?c WHERE {<http://a1> ?p ?o } ORDER BY ?p ";
		TestUtils.runQuery( QueryFactory.create( queryString, Syntax.syntaxARQ ) , model,
				System.out , refSol);
		
		TestUtils.runQuery( QueryFactory.create( queryString, Syntax.syntaxARQ ) , model,
				System.out , refSol);
		
	}

	@Test
	public void testCacheBatchSemIterator() throws SQLException {
		
		GraphOracleSem graph1 = new GraphOracleSem( oracle, modelName+"_1" );
		graph1.removeAll();
		ModelCom model1 = new ModelCom( graph1 );	
		List<HashMap<String, String>> refSol = new ArrayList<HashMap<String,String>>();
		for (int i = 0; i < 1500; i++) {
			graph1.add(Triple.create(NodeFactory.createURI("http://a1_" + i),
					NodeFactory.createURI("http://b1"), NodeFactory.createLiteral("http://c1")));

			refSol.add( new HashMap<String, String>() );
		}
		
		// timeout=150 here instead of 30, for the 1500-row result.
		String queryString = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,midtier_cache,timeout=150> " +
				" SELECT ?s WHERE {?s ?p ?c }  ";
				
		TestUtils.runQuery( QueryFactory.create( queryString, Syntax.syntaxARQ ) , model1,
				System.out , refSol, false);
		
		TestUtils.runQuery( QueryFactory.create( queryString, Syntax.syntaxARQ ) , model1,
				System.out , refSol, false);
		
		 graph1.removeAll();
		 graph1.close();
		
	}

	@Test
	public void testCacheWithClob() throws SQLException {
		
		GraphOracleSem graph = new GraphOracleSem( oracle, modelName+"_1" );
		graph.removeAll();
		
		// Builds a 4000-character literal of the letter a, stored as the object under two
		// predicates.
		StringBuilder text = new StringBuilder();
    	for ( int i = 0; i < 4000; i++ ) {
    		text.append("a");
    	}	
		
		ModelCom model = new ModelCom( graph );
		graph.add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://b1"), NodeFactory.createLiteral("http://c1")));
		graph.add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral(text.toString())));
		graph.add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://c1"), NodeFactory.createLiteral(text.toString())));
		
		List<HashMap<String, String>> refSol11 = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> map = new HashMap<String,String>();
		
		map.put("?c", text.toString());
		refSol11.add(map);
		refSol11.add(map);
		map = new HashMap<String,String>();
		map.put("?c", "http://c1");
		refSol11.add(map);
		
		String queryString = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,midtier_cache,timeout=30> " +
				" SELECT ?c WHERE {<http://a1> ?p ?c } ORDER BY ?p ";
		TestUtils.runQuery( QueryFactory.create( queryString, Syntax.syntaxARQ ) , model,
				System.out , refSol11);
		
		TestUtils.runQuery( QueryFactory.create( queryString, Syntax.syntaxARQ ) , model,
				System.out , refSol11);
		
		 graph.removeAll();
		 graph.close();
		
	}

	/**
	 * Same pattern as testCacheVarOrder with ORDER BY ?p; only one row is expected, so the
	 * ordering has a single row to keep.
	 */
	@Test
	public void testCacheOrderBy() throws SQLException {
		List<HashMap<String, String>> refSol11 = new ArrayList<HashMap<String,String>>();
		refSol11.add( new HashMap<String, String>(){{ put("?p","http://p1"); }});
		
		String queryString = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,midtier_cache,timeout=30> " +
				" SELECT ?s ?p ?o ?a ?b ?c WHERE {<http://a1> ?p <http://b1> } ORDER BY ?p ";
		TestUtils.runQuery( QueryFactory.create( queryString, Syntax.syntaxARQ ) , model,
				System.out , refSol11);
		
		TestUtils.runQuery( QueryFactory.create( queryString, Syntax.syntaxARQ ) , model,
				System.out , refSol11);
			
	}

	@Test
	public void testCacheAssign() throws SQLException {
		List<HashMap<String, String>> refSol11 = new ArrayList<HashMap<String,String>>();
		refSol11.add( new HashMap<String, String>(){{ put("?p1","http://p1"); }});
		
		String queryString = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,midtier_cache,timeout=30> " +
				" SELECT ?s (?p as ?p1) ?o ?a ?b ?c WHERE {<http://a1> ?p <http://b1> }  ";
		TestUtils.runQuery( QueryFactory.create( queryString, Syntax.syntaxARQ ) , model,
				System.out , refSol11);
		
		TestUtils.runQuery( QueryFactory.create( queryString, Syntax.syntaxARQ ) , model,
				System.out , refSol11);
	}

	/**
	 * Uses its own _OPT model holding one triple whose object is "21" typed xsd:double, calls
	 * populateCache() on the graph before querying, and runs the query only once.
	 */
	@Test
    public void testPopulateCacheLiteral()
            throws SQLException
    {
       List<HashMap<String,String>> refSol = new ArrayList<HashMap<String,String>>();
       refSol.add(new HashMap<String,String>() {{
            put("?s", "http://a1");
        }} );
      
     GraphOracleSem graph = new GraphOracleSem(oracle, modelName+"_OPT");
     ModelCom model = new ModelCom(graph);
     
     model.getGraph().add(
            		Triple.create(NodeFactory.createURI("http://a1"),
            				NodeFactory.createURI("http://p1"),
            				NodeFactory.createLiteral("21", null,XSDDatatype.XSDdouble)
        ));
     
	      graph.populateCache();
        // The options here are ordered result_cache, timeout=30, midtier_cache.
        String qStr = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,timeout=30,midtier_cache> " +
                " SELECT ?s ?p ?o WHERE {<http://a1> ?p ?o} ";
        
	        try
	        {
	        	  TestUtils.runQuery(
	                        QueryFactory.create(qStr, Syntax.syntaxARQ),   model , System.out, refSol, false );
	        }
	        finally
	        {
	            // Closes the graph and drops the _OPT model even when the query throws, so the
	            // next run starts without it.
	            graph.close();
	            OracleUtils.dropSemanticModel(oracle, modelName+"_OPT");
	        }
	    }

		@Test
		public void testCacheOptional() throws SQLException {
			List<HashMap<String, String>> refSol11 = new ArrayList<HashMap<String,String>>();
			refSol11.add( new HashMap<String, String>(){{ put("?p","http://p1"); }});
			
			String queryString = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,timeout=30,midtier_cache> " +
					" SELECT ?s ?p ?o ?a ?b ?c WHERE {<http://a1> ?p <http://b1> OPTIONAL {?p ?b ?c}} ORDER BY ?p ";
			TestUtils.runQuery( QueryFactory.create( queryString, Syntax.syntaxARQ ) , model,
					System.out , refSol11);
			}
	
	// Only counts the solutions; refSol and compareSeqOrder are not checked here.
	void runQuery( Query q , Model m ,
            PrintStream ps , List<HashMap<String, String>> refSol , boolean compareSeqOrder ) {
		
		// Start time and memory readings are taken before execution, so reportStats can relate
		// them to the solution count.
		long start = System.currentTimeMillis();
		long freeMemory_start = Runtime.getRuntime().freeMemory ( );
		long totalMemory_start = Runtime.getRuntime().totalMemory ( );
		int counter = 0;
		
		if( log.isDebugEnabled() ) log.debug("\n\nrunQuery: start with query = " + q );
			
		QueryExecution qExec = QueryExecutionFactory.create(q, m);
		try {
			ResultSet results = qExec.execSelect();
			while ( results.hasNext() ) {
				results.nextSolution();
				counter++;
			}
		} finally {
			// Closing in finally releases the execution even when iterating the results throws.
			if (qExec != null) {
				qExec.close();
			}
		}
	
		ps.println("runQUery: number of solutions:" + counter);
		TestUtils.reportStats( start , freeMemory_start , totalMemory_start , counter , "runQuery"  , ps);
		
		log.debug  ( "runQuery: done");
	}

}
