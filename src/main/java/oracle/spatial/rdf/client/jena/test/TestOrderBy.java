/*
 * Checks SPARQL ORDER BY against an Oracle-backed Jena graph: ascending order, and for several
 * types DESC order, over IRIs, plain literals, blank nodes, numeric literals, date, time and
 * dateTime literals, plus multi-key, LIMIT and unbound OPTIONAL cases. setUp loads one shared
 * model into static fields once per JVM, and most tests query it through TestUtils.runQuerySorted,
 * passing a list of expected rows in the order they should come back. Tests that need other data
 * build their own model named modelName plus "_1", drop any leftover copy before or after use, and
 * close it in a finally block. A shutdown hook, registered by the first call to the named
 * constructor, runs teardown to drop the shared model and release its connection.
 */
package oracle.spatial.rdf.client.jena.test;

import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.Syntax;
import org.apache.jena.rdf.model.AnonId;
import org.apache.jena.rdf.model.impl.ModelCom;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import junit.framework.TestCase;

import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OraclePool;
import oracle.spatial.rdf.client.jena.OracleUtils;
import oracle.spatial.rdf.client.jena.SimpleLog;

public class TestOrderBy extends TestCase {
	/**
	 * Connection taken from the shared pool in setUp. It backs the shared model and several
	 * per-test models, and teardown disposes of it.
	 */
	static Oracle oracle_2 = null;
	/**
	 * Shared model over the Oracle graph. A non-null value tells setUp that the data is already
	 * loaded, so the load happens once and every later test instance reuses it.
	 */
	static ModelCom modelCom = null; 
	/**
	 * Set to the system property modelName plus "_orderby". If the property is missing, string
	 * concatenation yields "null_orderby". Per-test models append "_1" to this value.
	 */
	static String modelName = null;
	
	static SimpleLog log = SimpleLog.getLog(TestOrderBy.class);
	/**
	 * Static, so only the first instance created through the named constructor registers a
	 * shutdown hook, however many test instances are built.
	 */
	static boolean addedHook = false;
	/**
	 * Registers the cleanup hook at most once per JVM. The hook is not tied to setUp, so it is
	 * registered even if no test ever loads data.
	 */
	public TestOrderBy(String name) {
	    super(name);
	    if (!addedHook) {
	        addedHook = true;
	        Runtime.getRuntime().addShutdownHook(
	                                    new Thread() {
	                                        @Override
	                                        public void run() {
	                                            try {
	                                                // Because every field teardown touches is static,
	                                                // the hook cleans up the shared model whichever
	                                                // instance loaded it. Any failure, including a
	                                                // NullPointerException when setUp never ran, is
	                                                // caught and only logged at debug level.
	                                                TestOrderBy.this.teardown();
	                                            } catch (Throwable e) {
	                                                if (log != null) {
	                                                    log.debug( "Shutdown: ",  e);
	                                                }
	                                            }
	                                        }
	                                    } );
	    }
	}

    /**
     * Registers no shutdown hook and sets no test name.
     */
    public TestOrderBy() {
	}
    
	
    /**
     * Reads the connection settings from system properties, builds the shared model and loads 27
     * triples, then commits and analyzes the graph. It runs before each test but returns at once
     * after the first successful load.
     */
    public void setUp() throws SQLException {
		// The guard relies on modelCom being set only after the graph is built. If the load below
		// throws, modelCom is already non-null, and later calls skip the rest of the load.
		if (modelCom != null)
			return;
		
		String jdbcUrl = System.getProperty("jdbcUrl");
		String dbUser = System.getProperty("dbUser");
		String dbPassword = System.getProperty("dbPassword");		 
		modelName = System.getProperty("modelName")+ "_orderby";
		
		// The pool lives on OracleTestSuite so that tests run from that suite share one pool. It
		// is created here only when no earlier code has set it.
		if (OracleTestSuite.op == null)
			OracleTestSuite.op = new OraclePool(jdbcUrl,dbUser,dbPassword) ;  
		oracle_2 = OracleTestSuite.op.getOracle();

		GraphOracleSem graph = new GraphOracleSem(oracle_2, modelName);
		// Each subject below gets two objects under p1 and one under p2. Queries with a variable
		// predicate therefore return three rows per subject, and the p2 value is placed so that
		// insertion order differs from sort order.
		modelCom = new ModelCom(graph);

		// uri
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aURI"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://a")));
		// uri
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aURI"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://c")));
		// uri
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aURI"), NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://b")));

		// The integers are inserted as 11, 1, 2. Numeric ordering must give 1, 2, 11, whereas a
		// string sort would give 1, 11, 2. The float, double and decimal subjects repeat the same
		// three values.
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aint"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("11", null, XSDDatatype.XSDinteger)));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aint"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("1", null, XSDDatatype.XSDinteger)));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aint"), NodeFactory.createURI("http://p2"), NodeFactory.createLiteral("2", null, XSDDatatype.XSDinteger)));	

		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://afloat"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("11", null, XSDDatatype.XSDfloat)));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://afloat"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("1", null, XSDDatatype.XSDfloat)));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://afloat"), NodeFactory.createURI("http://p2"), NodeFactory.createLiteral("2", null, XSDDatatype.XSDfloat)));	

		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://adouble"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("11", null, XSDDatatype.XSDdouble)));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://adouble"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("1", null, XSDDatatype.XSDdouble)));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://adouble"), NodeFactory.createURI("http://p2"), NodeFactory.createLiteral("2", null, XSDDatatype.XSDdouble)));	

		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://adecimal"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("11", null, XSDDatatype.XSDdecimal)));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://adecimal"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("1", null, XSDDatatype.XSDdecimal)));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://adecimal"), NodeFactory.createURI("http://p2"), NodeFactory.createLiteral("2", null, XSDDatatype.XSDdecimal)));

		// The first value has the negative year -2005, so it must sort before both 2007 values.
		// Those two differ only in milliseconds (.124 and .123) and are inserted in the reverse of
		// their sort order.
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://adatetime"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("-2005-12-31T10:01:00", null, XSDDatatype.XSDdateTime)));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://adatetime"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("2007-12-31T10:01:00.124", null, XSDDatatype.XSDdateTime)));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://adatetime"), NodeFactory.createURI("http://p2"), NodeFactory.createLiteral("2007-12-31T10:01:00.123", null, XSDDatatype.XSDdateTime)));
		
		// The same local time with three offsets. In UTC, +03:00 is 07:01Z, Z is 10:01Z and -01:00
		// is 11:01Z, which matches the expected rows of testOrderByDateTimeZ.
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://adatetimez"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("2005-12-31T10:01:00+03:00", null, XSDDatatype.XSDdateTime)));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://adatetimez"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("2005-12-31T10:01:00Z", null, XSDDatatype.XSDdateTime)));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://adatetimez"), NodeFactory.createURI("http://p2"), NodeFactory.createLiteral("2005-12-31T10:01:00-01:00", null, XSDDatatype.XSDdateTime)));

		// Dates carrying offsets. testOrderByDate expects them back in Z form.
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://adatez"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("2005-12-31+03:00", null, XSDDatatype.XSDdate)));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://adatez"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("2005-12-31Z", null, XSDDatatype.XSDdate)));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://adatez"), NodeFactory.createURI("http://p2"), NodeFactory.createLiteral("2005-12-31-01:00", null, XSDDatatype.XSDdate)));

		// plain
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aplain"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("John")));
		// plain
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aplain"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("Mary")));
		// plain
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aplain"), NodeFactory.createURI("http://p2"), NodeFactory.createLiteral("Andy")));

		// bln
		Node bnode = NodeFactory.createBlankNode(new AnonId("_:MyBN1").getBlankNodeId());			
		// The labels passed to AnonId start with "_:", but the expected rows in testOrderByBLN
		// carry MyBN1 to MyBN3 without that prefix.
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://ablank"), NodeFactory.createURI("http://p1"), bnode));
		// bln
		bnode = NodeFactory.createBlankNode(new AnonId("_:MyBN2").getBlankNodeId());			
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://ablank"), NodeFactory.createURI("http://p1"), bnode));
		// bln
		bnode = NodeFactory.createBlankNode(new AnonId("_:MyBN3").getBlankNodeId());			
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://ablank"), NodeFactory.createURI("http://p2"), bnode));

		// The load is committed once. Later setUp calls return at the guard and query this
		// committed data.
		modelCom.commit();
		graph.analyze();
	}
	
    /**
     * Named teardown rather than TestCase's tearDown, so JUnit does not call it after each test;
     * the shutdown hook is its caller here. The drop and close run only while the model is open,
     * and any exception from them is swallowed, but a failing drop skips the close. dispose runs
     * whether or not the model was open.
     */
    public void teardown() throws SQLException {
		if (modelCom.isClosed() == false) {
			try {
				OracleUtils.dropSemanticModel(oracle_2, modelName);
				modelCom.close();
			} catch (Exception e) {}
		}
		oracle_2.dispose();
	}	
	
	/**
	 * IRIs compare by their strings, so the expected order is a, b, c, although c was inserted
	 * before b.
	 */
	@org.junit.Test
	public void testOrderByURI() {
		List<HashMap<String, String>> expectedResult = new ArrayList<HashMap<String, String>>();
		String queryString = " SELECT ?o WHERE {<http://aURI> ?p ?o } ORDER BY ?o ";
		List<HashMap<String, String>> expected = new ArrayList<HashMap<String, String>>();
		expected.add(new HashMap<String, String>() {{ put("?o","http://a");}});
		expected.add(new HashMap<String, String>() {{put("?o","http://b");}});
		expected.add(new HashMap<String, String>() {{put("?o","http://c");}});
		TestUtils.runQuerySorted(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,expected);
	}
	
	/**
	 * Same data as testOrderByURI with DESC, so the expected rows are exactly reversed.
	 */
	@org.junit.Test
	public void testOrderByURID() {
		List<HashMap<String, String>> expectedResult = new ArrayList<HashMap<String, String>>();
		String queryString = " SELECT ?o WHERE {<http://aURI> ?p ?o } ORDER BY DESC(?o) ";
		List<HashMap<String, String>> expected = new ArrayList<HashMap<String, String>>();
		expected.add(new HashMap<String, String>() {{ put("?o","http://c");}});
		expected.add(new HashMap<String, String>() {{put("?o","http://b");}});
		expected.add(new HashMap<String, String>() {{put("?o","http://a");}});
		TestUtils.runQuerySorted(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,expected);
	} 
		
	/**
	 * Orders xsd:date values with different offsets. The expected rows are given in Z form, with
	 * 2005-12-30Z first and two rows of 2005-12-31Z after it.
	 */
	@org.junit.Test
	public void testOrderByDate() {
		List<HashMap<String, String>> expectedResult = new ArrayList<HashMap<String, String>>();
		String queryString = " SELECT ?o WHERE {<http://adatez> ?p ?o } ORDER BY ?o ";
		List<HashMap<String, String>> expected = new ArrayList<HashMap<String, String>>();
		expected.add(new HashMap<String, String>() {{ put("?o","2005-12-30Z");}});
		expected.add(new HashMap<String, String>() {{put("?o","2005-12-31Z");}});
		expected.add(new HashMap<String, String>() {{put("?o","2005-12-31Z");}});
		TestUtils.runQuerySorted(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,expected);
	} 
    
	/**
	 * Builds its own "_1" model on a second connection from the pool, loads four xsd:time values,
	 * and projects only the predicate. The two p3 rows are expected last, so the check does not
	 * depend on which p3 time sorts first. p1 and p2 share the value 10:01:00.
	 */
	@org.junit.Test
    public void testOrderByTimez() throws SQLException {
        String m = modelName + "_1";
        Oracle oracle = OracleTestSuite.op.getOracle();
        try {
            // A leftover "_1" model from an earlier run or test is dropped first. A failure here,
            // for example because no such model exists, is ignored.
            OracleUtils.dropSemanticModel(oracle, m);
        }
        catch (Exception es) {}
        GraphOracleSem graph = new GraphOracleSem(oracle, m);
        ModelCom modelCom = new ModelCom(graph);
        // Clears the repository before loading, so the query sees only the four triples added
        // below.
        graph.clearRepository();

        modelCom.getGraph().add(
            Triple.create(NodeFactory.createURI("http://atimez"), NodeFactory.createURI("http://p1"),
                          NodeFactory.createLiteral("10:01:00", null, XSDDatatype.XSDtime)));
        modelCom.getGraph().add(
            Triple.create(NodeFactory.createURI("http://atimez"), NodeFactory.createURI("http://p2"),
                          NodeFactory.createLiteral("10:01:00", null, XSDDatatype.XSDtime)));
        modelCom.getGraph().add(
            Triple.create(NodeFactory.createURI("http://atimez"), NodeFactory.createURI("http://p3"),
                          NodeFactory.createLiteral("10:01:21", null, XSDDatatype.XSDtime)));
        modelCom.getGraph().add(
            Triple.create(NodeFactory.createURI("http://atimez"), NodeFactory.createURI("http://p3"),
                          NodeFactory.createLiteral("23:01:21.12+03:00", null, XSDDatatype.XSDtime)));

        // Committed before querying, unlike the other per-test models, which query uncommitted
        // additions.
        modelCom.commit();

        List<HashMap<String, String>> expectedResult = new ArrayList<HashMap<String, String>>();
        String queryString = " SELECT ?p WHERE {<http://atimez> ?p ?o } ORDER BY ?o ";
        List<HashMap<String, String>> expected = new ArrayList<HashMap<String, String>>();
        expected.add(new HashMap<String, String>() {{ put("?p","http://p1");}});
        expected.add(new HashMap<String, String>() {{put("?p","http://p2");}});
        expected.add(new HashMap<String, String>() {{put("?p","http://p3");}});
        expected.add(new HashMap<String, String>() {{put("?p","http://p3");}});
        try {
        TestUtils.runQuerySorted(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,
                                 expected);
        } finally {
        modelCom.close();
        graph.close();
        }
    }

	/**
	 * The negative year -2005 sorts first, then 10:01:00.123, then 10:01:00.124 in 2007.
	 */
	@org.junit.Test
	public void testOrderByDateTime() {
		List<HashMap<String, String>> expectedResult = new ArrayList<HashMap<String, String>>();
		String queryString = " SELECT ?o WHERE {<http://adatetime> ?p ?o } ORDER BY ?o ";
		List<HashMap<String, String>> expected = new ArrayList<HashMap<String, String>>();
		expected.add(new HashMap<String, String>() {{ put("?o","-2005-12-31T10:01:00");}});
		expected.add(new HashMap<String, String>() {{put("?o","2007-12-31T10:01:00.123");}});
		expected.add(new HashMap<String, String>() {{put("?o","2007-12-31T10:01:00.124");}});
		TestUtils.runQuerySorted(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,expected);
	} 
	
	@org.junit.Test
	public void testOrderByDateTimeD() {
		List<HashMap<String, String>> expectedResult = new ArrayList<HashMap<String, String>>();
		String queryString = " SELECT ?o WHERE {<http://adatetime> ?p ?o } ORDER BY DESC(?o) ";
		List<HashMap<String, String>> expected = new ArrayList<HashMap<String, String>>();
		expected.add(new HashMap<String, String>() {{ put("?o","2007-12-31T10:01:00.124");}});
		expected.add(new HashMap<String, String>() {{put("?o","2007-12-31T10:01:00.123");}});
		expected.add(new HashMap<String, String>() {{put("?o","-2005-12-31T10:01:00");}});
		TestUtils.runQuerySorted(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,expected);
	} 	
	
	/**
	 * The expected rows are the UTC equivalents of the three offset values: 07:01Z from +03:00,
	 * 10:01Z from Z, and 11:01Z from -01:00.
	 */
	@org.junit.Test
	public void testOrderByDateTimeZ() {
		List<HashMap<String, String>> expectedResult = new ArrayList<HashMap<String, String>>();
		String queryString = " SELECT ?o WHERE {<http://adatetimez> ?p ?o } ORDER BY ?o ";
		List<HashMap<String, String>> expected = new ArrayList<HashMap<String, String>>();
		expected.add(new HashMap<String, String>() {{ put("?o","2005-12-31T07:01:00Z");}});
		expected.add(new HashMap<String, String>() {{put("?o","2005-12-31T10:01:00Z");}});
		expected.add(new HashMap<String, String>() {{put("?o","2005-12-31T11:01:00Z");}});
		TestUtils.runQuerySorted(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,expected);
	} 
	
	/**
	 * Same values as testOrderByDateTimeZ in DESC order, so 11:01Z comes first.
	 */
	@org.junit.Test
	public void testOrderByDateTimeZD() {
		List<HashMap<String, String>> expectedResult = new ArrayList<HashMap<String, String>>();
		String queryString = " SELECT ?o WHERE {<http://adatetimez> ?p ?o } ORDER BY DESC(?o) ";
		List<HashMap<String, String>> expected = new ArrayList<HashMap<String, String>>();
		expected.add(new HashMap<String, String>() {{ put("?o","2005-12-31T11:01:00Z");}});
		expected.add(new HashMap<String, String>() {{put("?o","2005-12-31T10:01:00Z");}});
		expected.add(new HashMap<String, String>() {{put("?o","2005-12-31T07:01:00Z");}});
		TestUtils.runQuerySorted(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,expected);
	} 
	
	
	/**
	 * Plain literals compare as strings, giving Andy, John, Mary; Andy was inserted last, under
	 * p2.
	 */
	@org.junit.Test
	public void testOrderByPL() {
		List<HashMap<String, String>> expectedResult = new ArrayList<HashMap<String, String>>();
		String queryString = " SELECT ?o WHERE {<http://aplain> ?p ?o } ORDER BY ?o ";
		List<HashMap<String, String>> expected = new ArrayList<HashMap<String, String>>();
		expected.add(new HashMap<String, String>() {{ put("?o","Andy");}});
		expected.add(new HashMap<String, String>() {{put("?o","John");}});
		expected.add(new HashMap<String, String>() {{put("?o","Mary");}});
		TestUtils.runQuerySorted(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,expected);
	} 
	
	@org.junit.Test
	public void testOrderByPLD() {
		List<HashMap<String, String>> expectedResult = new ArrayList<HashMap<String, String>>();
		String queryString = " SELECT ?o WHERE {<http://aplain> ?p ?o } ORDER BY DESC(?o) ";
		List<HashMap<String, String>> expected = new ArrayList<HashMap<String, String>>();
		expected.add(new HashMap<String, String>() {{ put("?o","Mary");}});
		expected.add(new HashMap<String, String>() {{put("?o","John");}});
		expected.add(new HashMap<String, String>() {{put("?o","Andy");}});
		TestUtils.runQuerySorted(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,expected);
	} 
	
	
	/**
	 * Expects the shared blank nodes in label order MyBN1, MyBN2, MyBN3.
	 */
	@org.junit.Test
	public void testOrderByBLN() {
		List<HashMap<String, String>> expectedResult = new ArrayList<HashMap<String, String>>();
		String queryString = " SELECT ?o WHERE {<http://ablank> ?p ?o } ORDER BY ?o ";
		List<HashMap<String, String>> expected = new ArrayList<HashMap<String, String>>();
		expected.add(new HashMap<String, String>() {{ put("?o","MyBN1");}});
		expected.add(new HashMap<String, String>() {{put("?o","MyBN2");}});
		expected.add(new HashMap<String, String>() {{put("?o","MyBN3");}});
		TestUtils.runQuerySorted(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,expected);
	} 
	
	/**
	 * Builds a "_1" model on the shared connection without dropping any leftover copy first. It
	 * adds three blank nodes labelled m1 to m3 and queries without committing. The finally block
	 * closes the model and graph, then drops the model.
	 */
	@org.junit.Test
	public void testOrderByBLN1() throws SQLException {
		String m = modelName + "_1";
		GraphOracleSem graph = new GraphOracleSem(oracle_2, m);
		ModelCom modelCom = new ModelCom(graph);

		Node bnode = NodeFactory.createBlankNode(new AnonId("_:m1").getBlankNodeId());
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://ablank"), NodeFactory.createURI("http://p1"), bnode));
		// bln
		bnode = NodeFactory.createBlankNode(new AnonId("_:m2").getBlankNodeId());			
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://ablank"), NodeFactory.createURI("http://p1"), bnode));
		// bln
		bnode = NodeFactory.createBlankNode(new AnonId("_:m3").getBlankNodeId());			
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://ablank"), NodeFactory.createURI("http://p2"), bnode));

		List<HashMap<String, String>> expectedResult = new ArrayList<HashMap<String, String>>();
		String queryString = " SELECT ?o WHERE {<http://ablank> ?p ?o } ORDER BY ?o ";
		List<HashMap<String, String>> expected = new ArrayList<HashMap<String, String>>();
		expected.add(new HashMap<String, String>() {{ put("?o","m1");}});
		expected.add(new HashMap<String, String>() {{put("?o","m2");}});
		expected.add(new HashMap<String, String>() {{put("?o","m3");}});
		try {
			TestUtils.runQuerySorted(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,expected);
		} finally {
			modelCom.close();
			graph.close();
			OracleUtils.dropSemanticModel(oracle_2, m);
		}
	} 

	/**
	 * Each subject has one ?o except ablank, which has two blank nodes, giving five rows. ?o is an
	 * ORDER BY key but not projected. Following SPARQL term order, blank nodes sort before IRIs
	 * and IRIs before literals, so the order is ablank, ablank, aURI, then the two equal 11
	 * literals tie-broken by DESC(?s), which puts aint2 before aint1. LIMIT 3 keeps only the first
	 * three rows.
	 */
	@org.junit.Test
	public void testOrderByLimitMultiProjMissing() throws SQLException {
		String m = modelName + "_1";
		// Only an SQLException from the drop is ignored. Any other failure ends the test before
		// setup.
		try {
			OracleUtils.dropSemanticModel(oracle_2, m);
		} catch (SQLException se) {}
		GraphOracleSem graph = new GraphOracleSem(oracle_2, m);
		ModelCom modelCom = new ModelCom(graph);
		 
		// bnode
		Node bnode = NodeFactory.createBlankNode(new AnonId("_:bn1").getBlankNodeId());
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://ablank"), NodeFactory.createURI("http://p1"), bnode));
		// bnode
		bnode = NodeFactory.createBlankNode(new AnonId("_:bn2").getBlankNodeId());			
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://ablank"), NodeFactory.createURI("http://p1"), bnode));

		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aURI"), NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://aURI")));
		
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aint1"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("11", null, XSDDatatype.XSDinteger)));	
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aint2"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("11", null, XSDDatatype.XSDinteger)));		
		
		graph.analyze();
		
		List<HashMap<String, String>> expectedResult = new ArrayList<HashMap<String, String>>();
		String queryString = " SELECT ?s WHERE {?s ?p ?o } ORDER BY ?o DESC(?s) LIMIT 3 ";
		List<HashMap<String, String>> expected = new ArrayList<HashMap<String, String>>();
		expected.add(new HashMap<String, String>() {{ put("?s","http://ablank");}});
		expected.add(new HashMap<String, String>() {{put("?s","http://ablank");}});
		expected.add(new HashMap<String, String>() {{put("?s","http://aURI");}});
		try {
		TestUtils.runQuerySorted(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,expected);
		} finally {
		graph.close();
		OracleUtils.dropSemanticModel(oracle_2, m);		
		}
	}
	
	/**
	 * Same data and ordering as testOrderByLimitMultiProjMissing without LIMIT. All five rows are
	 * expected, and the DESC(?s) tie-break shows up as aint2 before aint1 on the equal value 11.
	 */
	@org.junit.Test
	public void testOrderByMultiProjMissing() throws SQLException {
		String m = modelName + "_1";
		try {
			OracleUtils.dropSemanticModel(oracle_2, m);
		} catch (SQLException se) {}
		GraphOracleSem graph = new GraphOracleSem(oracle_2, m);
		ModelCom modelCom = new ModelCom(graph);
		 
		// bnode
		Node bnode = NodeFactory.createBlankNode(new AnonId("_:bn1").getBlankNodeId());
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://ablank"), NodeFactory.createURI("http://p1"), bnode));
		// bnode
		bnode = NodeFactory.createBlankNode(new AnonId("_:bn2").getBlankNodeId());			
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://ablank"), NodeFactory.createURI("http://p1"), bnode));

		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aURI"), NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://aURI")));
		
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aint1"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("11", null, XSDDatatype.XSDinteger)));	
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aint2"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("11", null, XSDDatatype.XSDinteger)));		
		
		graph.analyze();
		
		List<HashMap<String, String>> expectedResult = new ArrayList<HashMap<String, String>>();
		String queryString = " SELECT ?s WHERE {?s ?p ?o } ORDER BY ?o DESC(?s)  ";
		List<HashMap<String, String>> expected = new ArrayList<HashMap<String, String>>();
		expected.add(new HashMap<String, String>() {{ put("?s","http://ablank");}});
		expected.add(new HashMap<String, String>() {{put("?s","http://ablank");}});
		expected.add(new HashMap<String, String>() {{put("?s","http://aURI");}});
		expected.add(new HashMap<String, String>() {{put("?s","http://aint2");}});
		expected.add(new HashMap<String, String>() {{put("?s","http://aint1");}});
		try {
		TestUtils.runQuerySorted(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,expected);
		} finally {
		graph.close();
		OracleUtils.dropSemanticModel(oracle_2, m);		
		}
	}
	
	/**
	 * Same data and keys as testOrderByMultiProjMissing, but ?o is projected too, so each expected
	 * row also names the blank node label, the IRI or the literal 11. Unlike the two tests before
	 * it, it does not call graph.analyze before querying.
	 */
	@org.junit.Test
	public void testOrderByMulti() throws SQLException {
		String m = modelName + "_1";
		try {
			OracleUtils.dropSemanticModel(oracle_2, m);
		} catch (SQLException se) {}
		GraphOracleSem graph = new GraphOracleSem(oracle_2, m);
		ModelCom modelCom = new ModelCom(graph);
		 
		// bnode
		Node bnode = NodeFactory.createBlankNode(new AnonId("_:bn1").getBlankNodeId());
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://ablank"), NodeFactory.createURI("http://p1"), bnode));
		// bnode
		bnode = NodeFactory.createBlankNode(new AnonId("_:bn2").getBlankNodeId());			
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://ablank"), NodeFactory.createURI("http://p1"), bnode));

		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aURI"), NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://aURI")));
		
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aint1"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("11", null, XSDDatatype.XSDinteger)));	
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aint2"), NodeFactory.createURI("http://p1"), NodeFactory.createLiteral("11", null, XSDDatatype.XSDinteger)));		
				
		List<HashMap<String, String>> expectedResult = new ArrayList<HashMap<String, String>>();
		String queryString = " SELECT ?s ?o WHERE {?s ?p ?o } ORDER BY ?o DESC(?s)  ";
		List<HashMap<String, String>> expected = new ArrayList<HashMap<String, String>>();
		expected.add(new HashMap<String, String>() {{ put("?s","http://ablank"); put("?o","bn1");}});
		expected.add(new HashMap<String, String>() {{ put("?s","http://ablank"); put("?o","bn2");}});
		expected.add(new HashMap<String, String>() {{put("?s","http://aURI"); put("?o","http://aURI");}});
		expected.add(new HashMap<String, String>() {{put("?s","http://aint2"); put("?o","11");}});
		expected.add(new HashMap<String, String>() {{put("?s","http://aint1"); put("?o","11");}});
		try {
		TestUtils.runQuerySorted(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,expected);
		} finally {
		graph.close();
		OracleUtils.dropSemanticModel(oracle_2, m);		
		}
	}    	
	
	@org.junit.Test
	public void testOrderByNullD() throws SQLException {
		String m = modelName + "_1";
		try {
			OracleUtils.dropSemanticModel(oracle_2, m);
		} catch (SQLException se) {}
		GraphOracleSem graph = new GraphOracleSem(oracle_2, m);
		ModelCom modelCom = new ModelCom(graph);
		 
		// uri
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://s"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://anull")));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://s"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://aint1")));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://s"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://aURI")));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://s"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://ablank")));

		// bnode
		Node bnode = NodeFactory.createBlankNode(new AnonId("_:p1").getBlankNodeId());
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://ablank"), NodeFactory.createURI("http://p2"), bnode));
		// bnode
		bnode = NodeFactory.createBlankNode(new AnonId("_:p2").getBlankNodeId());			
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://ablank"), NodeFactory.createURI("http://p2"), bnode));

		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aURI"), NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://aURI")));	
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aint1"), NodeFactory.createURI("http://p2"), NodeFactory.createLiteral("11", null, XSDDatatype.XSDinteger)));	
				
		List<HashMap<String, String>> expectedResult = new ArrayList<HashMap<String, String>>();
		String queryString = " SELECT ?o ?oo WHERE {?s <http://p1> ?o OPTIONAL {?o ?p1 ?oo} } ORDER BY DESC(?oo)  ";
		List<HashMap<String, String>> expected = new ArrayList<HashMap<String, String>>();
		expected.add(new HashMap<String, String>() {{ put("?o","http://aint1"); put("?oo","11");}});
		expected.add(new HashMap<String, String>() {{ put("?o","http://aURI"); put("?oo","http://aURI");}});
		expected.add(new HashMap<String, String>() {{put("?o","http://ablank"); put("?oo","p2");}});
		expected.add(new HashMap<String, String>() {{put("?o","http://ablank"); put("?oo","p1");}});
		expected.add(new HashMap<String, String>() {{put("?o","http://anull");}});
		try {
		TestUtils.runQuerySorted(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,expected);
		} finally {
		graph.close();
		OracleUtils.dropSemanticModel(oracle_2, m);		
		}
	}
	
	/**
	 * Same shape as testOrderByNullD with ascending order. An unbound ?oo sorts before every bound
	 * value, so the anull row comes first, followed by blank nodes bn1 and bn2, the IRI aURI and
	 * the literal 11.
	 */
	@org.junit.Test
	public void testOrderByNull() throws SQLException {
		String m = modelName + "_1";
		try {
			OracleUtils.dropSemanticModel(oracle_2, m);
		} catch (SQLException se) {}
		GraphOracleSem graph = new GraphOracleSem(oracle_2, m);
		ModelCom modelCom = new ModelCom(graph);
		 
		// uri
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://s"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://anull")));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://s"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://aint1")));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://s"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://aURI")));
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://s"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://ablank")));

		// bnode
		Node bnode = NodeFactory.createBlankNode(new AnonId("_:bn1").getBlankNodeId());
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://ablank"), NodeFactory.createURI("http://p2"), bnode));
		// bnode
		bnode = NodeFactory.createBlankNode(new AnonId("_:bn2").getBlankNodeId());			
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://ablank"), NodeFactory.createURI("http://p2"), bnode));

		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aURI"), NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://aURI")));	
		modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aint1"), NodeFactory.createURI("http://p2"), NodeFactory.createLiteral("11", null, XSDDatatype.XSDinteger)));	
				
		List<HashMap<String, String>> expectedResult = new ArrayList<HashMap<String, String>>();
		String queryString = " SELECT ?o ?oo WHERE {?s <http://p1> ?o OPTIONAL {?o ?p1 ?oo} } ORDER BY ?oo  ";
		List<HashMap<String, String>> expected = new ArrayList<HashMap<String, String>>();
		expected.add(new HashMap<String, String>() {{put("?o","http://anull");}});
		expected.add(new HashMap<String, String>() {{ put("?o","http://ablank"); put("?oo","bn1");}});
		expected.add(new HashMap<String, String>() {{put("?o","http://ablank"); put("?oo","bn2");}});
		expected.add(new HashMap<String, String>() {{ put("?o","http://aURI"); put("?oo","http://aURI");}});
		expected.add(new HashMap<String, String>() {{ put("?o","http://aint1"); put("?oo","11");}});
		try {
		TestUtils.runQuerySorted(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,expected);
		} finally {
		graph.close();
		OracleUtils.dropSemanticModel(oracle_2, m);		
		}
	}	
	
	@org.junit.Test
	public void testOrderByInt() {
		helperTestIntDec("int", false);
	} 
	
	@org.junit.Test
	public void testOrderByIntD() {
		helperTestIntDec("int", true);
	} 	
	
	@org.junit.Test
	public void testOrderByDec() {
		helperTestIntDec("decimal", false);
	} 
	
	@org.junit.Test
	public void testOrderByDecD() {
		helperTestIntDec("decimal", true);
	} 	
	
	@org.junit.Test
	public void testOrderByFloat() {
		helperTestFloatDouble("float", false);
	} 
	
	@org.junit.Test
	public void testOrderByFloatD() {
		helperTestFloatDouble("float", true);
	} 	
	
	@org.junit.Test
	public void testOrderByDouble() {
		helperTestFloatDouble("double", false);
	} 
	
	@org.junit.Test
	public void testOrderByDoubleD() {
		helperTestFloatDouble("double", true);
	} 	
	
	public void helperTestFloatDouble(String type, boolean desc) {
		String queryString;
		List<HashMap<String, String>> expected = new ArrayList<HashMap<String, String>>();

			queryString = " SELECT ?o WHERE {<http://a"+ type +"> ?p ?o } ORDER BY ";
			if (desc) {
				queryString += "DESC(?o)";
				expected.add(new HashMap<String, String>() {{ put("?o","" + 11.0);}});
				expected.add(new HashMap<String, String>() {{put("?o","" + 2.0);}});
				expected.add(new HashMap<String, String>() {{put("?o","" + 1.0);}});
			} else {
				queryString += "?o";
				expected.add(new HashMap<String, String>() {{put("?o","" + 1.0);}});
				expected.add(new HashMap<String, String>() {{put("?o","" + 2.0);}});
				expected.add(new HashMap<String, String>() {{put("?o","" + 11.0);}});								
			}
			TestUtils.runQuerySorted(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,expected);
	}
	
	/**
	 * Same query shape as helperTestFloatDouble, but expected strings come from int concatenation,
	 * so "" + 11 gives "11". Used for "int" and "decimal", whose stored literals are "11", "1" and
	 * "2".
	 */
	public void helperTestIntDec(String type, boolean desc) {
		List<HashMap<String, String>> expected = new ArrayList<HashMap<String, String>>();
		String queryString = " SELECT ?o WHERE {<http://a"+ type +"> ?p ?o } ORDER BY ";
		if (desc) {
			queryString += "DESC(?o)";
			expected.add(new HashMap<String, String>() {{ put("?o","" + 11);}});
			expected.add(new HashMap<String, String>() {{put("?o","" + 2);}});
			expected.add(new HashMap<String, String>() {{put("?o","" + 1);}});
		} else {
			queryString += "?o";
			expected.add(new HashMap<String, String>() {{ put("?o","" + 1);}});
			expected.add(new HashMap<String, String>() {{put("?o","" + 2);}});
			expected.add(new HashMap<String, String>() {{put("?o","" + 11);}});
		}
		TestUtils.runQuerySorted(QueryFactory.create(queryString, Syntax.syntaxARQ), modelCom, System.out,expected);
	}
}
