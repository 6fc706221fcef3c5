/*
 * Runs SPARQL queries, most of them with OPTIONAL patterns, against an Oracle-backed Jena graph,
 * and hands each query, the model and a list of expected rows to TestUtils. setUp loads five
 * triples once into a shared static model, named from the modelName system property plus
 * "_optional", and every test that uses modelCom reads that same data. A shutdown hook registered
 * by the first constructed instance later closes the model and disposes the database handle
 * through teardown. Tests that need other data build a side model named modelName + "_1", query it
 * and drop it again. Each expected row is a map from a variable name, written with its question
 * mark, to the IRI or value bound to it.
 */
package oracle.spatial.rdf.client.jena.test;

import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.Syntax;
import org.apache.jena.rdf.model.AnonId;
import org.apache.jena.rdf.model.impl.ModelCom;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import oracle.spatial.rdf.client.jena.Attachment;
import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.InferenceMaintenanceMode;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OraclePool;
import oracle.spatial.rdf.client.jena.OracleUtils;
import oracle.spatial.rdf.client.jena.QueryOptions;
import oracle.spatial.rdf.client.jena.SimpleLog;

import org.junit.Before;
import org.junit.Test;

/**
 * Extends the JUnit 3 TestCase but also carries JUnit 4 annotations. State is kept in static
 * fields because a TestCase runner builds a fresh instance for every test method, so only statics
 * carry the loaded model from one test to the next.
 */
public class TestOptional2SQL extends TestCase {
	
	/**
	 * Database handle taken from the shared pool in setUp. teardown disposes it and resets it to
	 * null, so a second teardown call does nothing.
	 */
	static Oracle oracle = null;
    /**
     * Model over the "_optional" graph. A non-null value is what tells setUp that the data is
     * already loaded and the setup can be skipped.
     */
    static ModelCom modelCom = null;

    /**
     * Base model name. The side-model tests derive modelName + "_1" from it, so setUp must have
     * set it before they run.
     */
    static String modelName=null;
    
    static SimpleLog log = SimpleLog.getLog(TestOptional2SQL.class);
    /**
     * Lets the constructor register the shutdown hook at most once per JVM, even though one
     * instance is built per test.
     */
    static boolean addedHook=false;
    /**
     * @param testName name of the test case
     */
    public TestOptional2SQL( String testName) {
        super( testName );
        
        // Only the first instance registers the hook. Because cleanup happens when the JVM exits
        // rather than after each test, the base model stays loaded across all tests.
        if(addedHook==false) {
        	addedHook=true;
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {                	
                    try {
                        // Any failure here, such as an already closed connection, is logged at
                        // debug level and swallowed so that it cannot disturb JVM exit.
                        teardown();
                    }
                    catch(Throwable e) {
                    	if(log!=null) {
                           log.debug("Shutdown: ", e);
                    	}
                    }
                }
            });
        }

        
    }
    /**
     * Unlike the other constructor, this one registers no shutdown hook.
     */
    public TestOptional2SQL() {

    }

    @Before
    public void setUp() throws java.sql.SQLException {

        if (modelCom != null) {
        	return;
        }
       
        
        // Connection settings come from JVM system properties. A property that is not set reaches
        // OraclePool as null.
        String jdbcUrl, dbUser, dbPassword;
        jdbcUrl = System.getProperty("jdbcUrl");
        dbUser = System.getProperty("dbUser");
        dbPassword = System.getProperty("dbPassword");
        
        // The "_optional" suffix keeps this class's triples in a model of their own. If the
        // modelName property is absent, string concatenation yields "null_optional".
        modelName = System.getProperty("modelName")+"_optional";
        // The pool sits in a static field of OracleTestSuite and is created here only when that
        // field is still null. Whichever class runs first builds it, and later ones reuse it.
        if(OracleTestSuite.op==null) {
        	OracleTestSuite.op=new OraclePool(jdbcUrl, dbUser, dbPassword);
        }
        oracle = OracleTestSuite.op.getOracle();
        GraphOracleSem graph = new GraphOracleSem(oracle, modelName);
        modelCom = new ModelCom(graph);

        // The data every base-model query sees: a1 p1 b1, b1 p1 c1, a3 p2 b1, a1 p2 c2, and a4 p4
        // with a blank-node object. The two p1 triples form the chain a1 → b1 → c1 that the
        // property-path tests walk; for example, a1 p1+ ?o yields b1 and c1.
        modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), 
        		NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
        modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://b1"), 
        		NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://c1")));

        modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://a3"), 
        		NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://b1")));
        modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), 
        		NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://c2")));        
        
        // The blank node gets the fixed label "t4", which testOptional2SQL003 names in its query.
        AnonId anonId = new AnonId("t4");
        modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://a4"), 
        		NodeFactory.createURI("http://p4"), NodeFactory.createBlankNode(anonId.getBlankNodeId())));


        // The commit comes before graph.analyze, so the analysis runs after the added triples are
        // committed.
        modelCom.commit();
        graph.analyze();            
    }

    /**
     * Named teardown, not tearDown, so it does not override TestCase.tearDown and no runner calls
     * it after a test. Only the shutdown hook calls it. It acts only while oracle is set and its
     * connection is still open.
     */
    public void teardown() throws java.sql.SQLException {
    	
    	if(oracle!=null && !oracle.getConnection().isClosed()) {
	        try {
	        	// An error while closing the model is ignored so that the Oracle handle below is
	        	// still disposed.
	        	modelCom.close();
	        }
	        catch(Exception e) {        	
	        }
	        
			oracle.dispose();
			// Clearing the field makes any later call skip the whole block.
			oracle=null;
    	}
    }
	
	/**
	 * Every triple matches ?s ?p ?o, so the five expected rows are the subjects of the five setUp
	 * triples. a1 appears twice because it has both a p1 and a p2 triple.
	 */
	@Test
	public void testOptional2SQL0() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT ?s WHERE {?s ?p ?o } ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		ans.add(new HashMap<String,String>() {{put("?s", "http://a1");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://b1");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://a3");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://a1");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://a4");}});
		
		// Syntax.syntaxARQ parses with Jena's ARQ extensions on top of standard SPARQL. Every test
		// in this class parses this way.
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		// The query, the base model, System.out and the expected list go to TestUtils.runQuery.
		// The same call closes most tests below.
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	
	@Test
	public void testOptional2SQLNullableVar() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
		            " SELECT ?s ?a1 WHERE {?s <http://p2> <http://c2>. "
					+ " OPTIONAL {?s <http://nomatch> ?a1} OPTIONAL {?s <http://p2> ?a1 }  } ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		ans.add(new HashMap<String,String>() {{put("?s", "http://a1"); put("?a1", "http://c2");}});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * The OPTIONAL shares no variable with the required pattern, and no p5 triple exists. So the
	 * one row x=a1, from a1 p1 b1, passes through unchanged.
	 */
	@Test
	public void testOptional2SQLNoJoinVars() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
		            " SELECT ?x WHERE {?x <http://p1> <http://b1> "
					+ "OPTIONAL { ?y <http://p5> <http://b1> } } ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		ans.add(new HashMap<String,String>() {{put("?x", "http://a1");}});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * The extra braces make the OPTIONAL a group of its own, applied to an empty pattern, so the
	 * group yields x=b1 from b1 p1 c1. Joining that with x=a1 from the outer pattern leaves no
	 * rows, which is why the expected list is empty.
	 */
	@Test
	public void testOptional2SQLWrappedOptional() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
		            " SELECT ?x WHERE {?x <http://p1> <http://b1> "
					+ "{OPTIONAL { ?x <http://p1> <http://c1>  } }} ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}	
	/**
	 * The query blank node _:a behaves as an unselected variable. The result is therefore the same
	 * five subjects as ?s ?p ?o.
	 */
	@Test
	public void testOptional2SQL000() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT ?s WHERE {?s ?p _:a } ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		ans.add(new HashMap<String,String>() {{put("?s", "http://a1");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://b1");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://a3");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://a1");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://a4");}});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * Two rows come from the two p1 triples. SELECT * lists only ?s, because the blank node _:a is
	 * not a named variable.
	 */
	@Test
	public void testOptional2SQL001() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT * WHERE {?s <http://p1> _:a } ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		ans.add(new HashMap<String,String>() {{put("?s", "http://a1");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://b1");}});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * The two blank nodes chain two p1 hops. Only a1 has a p1 successor (b1) that itself has a p1
	 * successor (c1), so a1 is the one row.
	 */
	@Test
	public void testOptional2SQL002() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT * WHERE {?s <http://p1> _:a. _:a <http://p1> _:b} ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		ans.add(new HashMap<String,String>() {{put("?s", "http://a1");}});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}	
	/**
	 * In ARQ syntax, <_:t4> names the blank node with label t4 instead of acting as a variable.
	 * The pattern has no variables, so a match is one solution with no bindings, which is what the
	 * single empty map stands for.
	 */
	@Test
	public void testOptional2SQL003() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT * WHERE {<http://a4> <http://p4> <_:t4>.} ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		ans.add(new HashMap<String,String>() {
		});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * a4's only p4 object is the blank node, not b1, so this ground pattern matches nothing and no
	 * rows are expected.
	 */
	@Test
	public void testOptional2SQL004() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT * WHERE {<http://a4> <http://p4> <http://b1> } ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * No subject has a p4 triple with object b1, so the expected list is empty.
	 */
	@Test
	public void testOptional2SQL005() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT ?s WHERE {?s <http://p4> <http://b1> } ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * Same empty pattern as above, with LIMIT 1 added. This test and the OFFSET and ORDER BY
	 * variants after it run their modifiers over an empty result and expect zero rows.
	 */
	@Test
	public void testOptional2SQLLimit() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT ?s WHERE {?s <http://p4> <http://b1> } LIMIT 1 ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * With no matching rows, LIMIT 10 OFFSET 3 still has nothing to skip or return.
	 */
	@Test
	public void testOptional2SQLOffset() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT ?s WHERE {?s <http://p4> <http://b1> } LIMIT 10 OFFSET 3 ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	@Test
	public void testOptional2SQLOrderBy() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT ?s WHERE {?s <http://p4> <http://b1> }  ORDER BY ?s LIMIT 1 ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	
	/**
	 * a1 has two triples, so SELECT * yields (p1, b1) and (p2, c2). There is no ?s column because
	 * the subject is a constant.
	 */
	@Test
	public void testOptional2SQL00() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT * WHERE {<http://a1> ?p ?o } ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		ans.add(new HashMap<String,String>() {{put("?p", "http://p1"); put("?o", "http://b1");}});
		ans.add(new HashMap<String,String>() {{put("?p", "http://p2"); put("?o", "http://c2");}});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}

	/**
	 * The ground triple exists, so there is exactly one solution. ?s is selected but never bound,
	 * which makes the expected row an empty map.
	 */
	@Test
	public void testOptional2SQL1() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT ?s  WHERE {<http://a1> <http://p1> <http://b1> } ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		ans.add(new HashMap<String,String>() {{}});		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}

	/**
	 * Trace: a1 p1 b1 gives o=b1, and b1 p1 c1 then gives q=c1. The other binding, o=c1, has no
	 * outgoing triple, so c1 is the only row.
	 */
	@Test
	public void testOptional2SQL2() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT ?q  WHERE {?s <http://p1> ?o. ?o ?p ?q } ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		ans.add(new HashMap<String,String>() {{put("?q", "http://c1");}});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	
	
	/**
	 * The OPTIONAL needs a reverse triple with the same predicate, and none exists in the data. It
	 * never binds anything and only keeps the five rows of ?s ?p ?o.
	 */
	@Test
	public void testOptional2SQL3() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT ?s  WHERE {?s ?p ?o. OPTIONAL {?o ?p ?s}} ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		ans.add(new HashMap<String,String>() {{put("?s", "http://a1");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://b1");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://a1");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://a3");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://a4");}});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}

	/**
	 * The subquery projects only ?s, so its inner ?o is not joined with the outer ?o. It yields
	 * s=a3 (a3 p2 b1) and s=a1 (a1 p2 c2). Each of these combines with the single outer row o=b1,
	 * giving two rows.
	 */
	@Test
	public void testOptional2SQL33() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT ?s ?o  WHERE {<http://a1> <http://p1> ?o. "
				+ "optional  {select ?s where {?s <http://p2> ?o} }} ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		ans.add(new HashMap<String,String>() {{put("?o", "http://b1"); put("?s", "http://a1");}});
		ans.add(new HashMap<String,String>() {{put("?o", "http://b1"); put("?s", "http://a3");}});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}

	/**
	 * Same query as the previous test, with SELECT * in place of SELECT ?s ?o. The expected rows
	 * are the same two.
	 */
	@Test
	public void testOptional2SQL34() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT * WHERE {<http://a1> <http://p1> ?o. "
				+ "optional  {select ?s where {?s <http://p2> ?o} }} ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		ans.add(new HashMap<String,String>() {{put("?o", "http://b1"); put("?s", "http://a1");}});
		ans.add(new HashMap<String,String>() {{put("?o", "http://b1"); put("?s", "http://a3");}});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * Same query as testOptional2SQL34, with the two expected rows listed in the other order.
	 */
	@Test
	public void testOptional2SQL35() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT * WHERE {<http://a1> <http://p1> ?o. "
				+ "optional  {select ?s where {?s <http://p2> ?o} }} ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		ans.add(new HashMap<String,String>() {{put("?s", "http://a3"); put("?o", "http://b1");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://a1"); put("?o", "http://b1");}});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	
	/**
	 * There is no p6 triple, so ?v is never bound and each of the five rows carries only ?s.
	 */
	@Test
	public void testOptional2SQL4() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT ?s ?v WHERE {?s ?p ?o. OPTIONAL {?v <http://p6> ?s}} ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		

		ans.add(new HashMap<String,String>() {{put("?s", "http://a1");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://a1");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://a3");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://b1");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://a4");}});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}

	/**
	 * Trace: the row (p1, b1) gets x=a1 from a1 p1 b1, and the second OPTIONAL finds no a1 p1 c2
	 * triple. The row (p2, c2) finds no ?x p1 c2, but the second OPTIONAL then binds x=a1 through
	 * a1 p2 c2. So ?x ends as a1 in both rows, each reached by a different OPTIONAL.
	 */
	@Test
	public void testOptional2SQL5() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT *  WHERE {<http://a1> ?p ?o. OPTIONAL {?x <http://p1> ?o} OPTIONAL {?x ?p <http://c2>} } ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();

		ans.add(new HashMap<String,String>() {{put("?p", "http://p1"); put("?o", "http://b1"); put("?x", "http://a1");}});	
		ans.add(new HashMap<String,String>() {{put("?p", "http://p2"); put("?o", "http://c2"); put("?x", "http://a1");}});

		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * The nested group yields (x=a1, o=b1, p=p2) and (x=b1, o=c1). Neither outer row is compatible
	 * with either group row: (p1, b1) clashes on ?p or ?o, and (p2, c2) clashes on ?o. So both
	 * outer rows stay without ?x.
	 */
	@Test
	public void testOptional2SQL6() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT *  WHERE {<http://a1> ?p ?o. OPTIONAL {?x <http://p1> ?o OPTIONAL {?x ?p <http://c2>} }} ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();

		ans.add(new HashMap<String,String>() {{put("?p", "http://p1"); put("?o", "http://b1");}});	
		ans.add(new HashMap<String,String>() {{put("?p", "http://p2"); put("?o", "http://c2");}});

		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * The group adds a third OPTIONAL and now yields (a1, b1, p2, y=a1) and (b1, c1, p2, y=a1).
	 * Both group rows still clash with each outer row on ?p or ?o, so the result matches the
	 * previous test.
	 */
	@Test
	public void testOptional2SQL7() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT *  WHERE {<http://a1> ?p ?o. OPTIONAL {?x <http://p1> ?o. "
				+ "OPTIONAL {?x ?p <http://c2>} "
				+ "OPTIONAL {?y ?p <http://c2>} }} ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();

		ans.add(new HashMap<String,String>() {{put("?p", "http://p1"); put("?o", "http://b1");}});	
		ans.add(new HashMap<String,String>() {{put("?p", "http://p2"); put("?o", "http://c2");}});

		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * These are the same patterns as the previous test, but all at top level. The row (p2, c2)
	 * picks up x=a1 and y=a1 from a1 p2 c2, yet only ?p and ?o are selected, so both expected rows
	 * carry just those two.
	 */
	@Test
	public void testOptional2SQL8() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT ?p ?o  WHERE {<http://a1> ?p ?o. OPTIONAL {?x <http://p1> ?o}  "
				+ "OPTIONAL {?x ?p <http://c2>} "
				+ "OPTIONAL {?y ?p <http://c2>}} ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();

		ans.add(new HashMap<String,String>() {{put("?p", "http://p1"); put("?o", "http://b1");}});	
		ans.add(new HashMap<String,String>() {{put("?p", "http://p2"); put("?o", "http://c2");}});

		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * a1 p1+ ?o reaches b1 and c1. b1 p1* reaches b1 by the zero-length path and c1 in one hop, so
	 * the OPTIONAL matches both rows without adding variables.
	 */
	@Test
	public void testOptional2SQL9() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT ?o  WHERE {<http://a1> <http://p1>+ ?o. OPTIONAL { <http://b1> <http://p1>* ?o. }} ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();

		ans.add(new HashMap<String,String>() {{put("?o", "http://b1");}});	
		ans.add(new HashMap<String,String>() {{put("?o", "http://c1");}});
		

		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}

	/**
	 * The OPTIONAL binds for each path target its p1 predecessor: o=b1 gets s=a1, and o=c1 gets
	 * s=b1.
	 */
	@Test
	public void testOptional2SQL10() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT ?s ?o  WHERE {<http://a1> <http://p1>+ ?o. OPTIONAL { ?s <http://p1> ?o. }} ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();

		ans.add(new HashMap<String,String>() {{put("?s", "http://b1");put("?o", "http://c1");}});	
		ans.add(new HashMap<String,String>() {{put("?s", "http://a1");put("?o", "http://b1");}});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * The single row o=b1 meets b1 p1* b1 through the zero-length path, so the OPTIONAL matches
	 * and the row is kept as is.
	 */
	@Test
	public void testOptional2SQL11() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT ?o  WHERE {<http://a1> <http://p1> ?o. OPTIONAL { <http://b1> <http://p1>* ?o. }} ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();

		ans.add(new HashMap<String,String>() {{put("?o", "http://b1");}});	
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * Inside the OPTIONAL, b1 p1+ reaches only c1, and then ?x ?p c1 gives x=b1. That conflicts
	 * with the outer o=b1, so the row keeps o=b1 with ?x unbound.
	 */
	@Test
	public void testOptional2SQL12() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT ?o ?x WHERE {<http://a1> <http://p1> ?o. OPTIONAL { <http://b1> <http://p1>+ ?o. ?x ?p ?o }} ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();

		ans.add(new HashMap<String,String>() {{put("?o", "http://b1");}});	
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * DISTINCT folds a1's two triples into one row, leaving the four distinct subjects.
	 */
	@Test
	public void testOptional2SQL13() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT DISTINCT ?s WHERE {?s ?p ?o  OPTIONAL {?s ?p1 ?o1 } } ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		

		ans.add(new HashMap<String,String>() {{put("?s", "http://a1");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://b1");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://a3");}});
		ans.add(new HashMap<String,String>() {{put("?s", "http://a4");}});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * ?x never occurs in the pattern, so each of the five matches is a row with no bindings, shown
	 * as five empty maps.
	 */
	@Test
	public void testOptional2SQL14() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" SELECT ?x WHERE {?s ?p ?o } ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		

		ans.add(new HashMap<String,String>());
		ans.add(new HashMap<String,String>());
		ans.add(new HashMap<String,String>());
		ans.add(new HashMap<String,String>());
		ans.add(new HashMap<String,String>());
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * The side model is dropped first, and a SQLException (for example when it does not exist) is
	 * ignored. testOptional2SQL16 to 18 and the Hint3 and Hint4 tests all use the same modelName +
	 * "_1".
	 */
	@Test
	public void testOptional2SQL15() throws java.sql.SQLException {
		
		String modelName2=modelName+"_1";
		
		try {OracleUtils.dropSemanticModel(oracle, modelName2);}catch(SQLException e) {}
		
        GraphOracleSem graph = new GraphOracleSem(oracle, modelName2);
        ModelCom modelCom2 = new ModelCom(graph);

        // The integer is stored with the lexical form "11".
        modelCom2.getGraph().add(Triple.create(NodeFactory.createURI("http://aint1"), 
        		NodeFactory.createURI("http://p2"), NodeFactory.createLiteral("11", null, XSDDatatype.XSDinteger)));
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		// The query writes the value as "011". The expected row still asks for aint1, so the two
		// lexical forms of xsd:integer must match as the same value.
		String queryString=
				" PREFIX xsd:     <http://www.w3.org/2001/XMLSchema#> "
				+ " SELECT ?s  WHERE {?s ?p \"011\"^^xsd:integer. }  ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		

		ans.add(new HashMap<String,String>() {{put("?s", "http://aint1");}});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		// The side-model tests call runQuerySorted rather than runQuery.
		TestUtils.runQuerySorted(query, modelCom2, System.out, ans);
		
		// The graph is closed before its model is dropped, which leaves the shared "_1" name free
		// for the next side-model test.
		graph.close();
		OracleUtils.dropSemanticModel(oracle, modelName2);
	}
	
	@Test
	public void testOptional2SQL16() throws java.sql.SQLException {
		
		String modelName2=modelName+"_1";
		
		try {OracleUtils.dropSemanticModel(oracle, modelName2);}catch(SQLException e) {}
		
        GraphOracleSem graph = new GraphOracleSem(oracle, modelName2);
        ModelCom modelCom2 = new ModelCom(graph);

        // The label passed to AnonId includes the "_:" characters themselves.
        Node n1 = NodeFactory.createBlankNode(new AnonId("_:MyBN1").getBlankNodeId());
        modelCom2.getGraph().add(Triple.create(NodeFactory.createURI("http://ablank"), 
        		NodeFactory.createURI("http://p2"), n1 ));
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		// In the query, _:MyBN1 is a query blank node and acts as a variable, so it matches the
		// stored blank node whatever its label is.
		String queryString=
				" PREFIX xsd:     <http://www.w3.org/2001/XMLSchema#> "
				+ " SELECT ?s  WHERE {?s ?p _:MyBN1. }  ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		

		ans.add(new HashMap<String,String>() {{put("?s", "http://ablank");}});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuerySorted(query, modelCom2, System.out, ans);
		
		graph.close();
		OracleUtils.dropSemanticModel(oracle, modelName2);
	}
	@Test
	public void testOptional2SQL17() throws java.sql.SQLException {
		
		String modelName2=modelName+"_1";
		
		try {OracleUtils.dropSemanticModel(oracle, modelName2);}catch(SQLException e) {}
		
        GraphOracleSem graph = new GraphOracleSem(oracle, modelName2);
        ModelCom modelCom2 = new ModelCom(graph);

        // Stores a plain literal whose text is the empty string.
        modelCom2.getGraph().add(Triple.create(NodeFactory.createURI("http://ablank"), 
        		NodeFactory.createURI("http://p2"), NodeFactory.createLiteral("")));
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" PREFIX xsd:     <http://www.w3.org/2001/XMLSchema#> "
				+ " SELECT ?s  WHERE {?s ?p \"\". }  ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		

		ans.add(new HashMap<String,String>() {{put("?s", "http://ablank");}});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuerySorted(query, modelCom2, System.out, ans);
		
		graph.close();
		OracleUtils.dropSemanticModel(oracle, modelName2);
	}
	
	@Test
	public void testOptional2SQL18() throws java.sql.SQLException {
		
		String modelName2=modelName+"_1";
		
		try {OracleUtils.dropSemanticModel(oracle, modelName2);}catch(SQLException e) {}
		
        GraphOracleSem graph = new GraphOracleSem(oracle, modelName2);
        ModelCom modelCom2 = new ModelCom(graph);

        // Stores the empty string typed as xsd:string. The plain "" query then expects the same
        // single row as testOptional2SQL17.
        modelCom2.getGraph().add(Triple.create(NodeFactory.createURI("http://ablank"), 
        		NodeFactory.createURI("http://p2"), NodeFactory.createLiteral("", null, XSDDatatype.XSDstring) ));
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" PREFIX xsd:     <http://www.w3.org/2001/XMLSchema#> "
				+ " SELECT ?s  WHERE {?s ?p \"\". }  ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		

		ans.add(new HashMap<String,String>() {{put("?s", "http://ablank");}});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuerySorted(query, modelCom2, System.out, ans);
		
		graph.close();
		OracleUtils.dropSemanticModel(oracle, modelName2);
	}	
	/**
	 * None of these media predicates exist in the setUp data, so the two required patterns match
	 * nothing and the expected list is empty. The ten OPTIONALs and the ORACLE_SEM_FS_NS prefix
	 * still have to be parsed and run.
	 */
	@Test
	public void testOptional2SQLDWA1() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache> "
			  + " SELECT * WHERE { ?r <http://media.example/rdf/+lomd/+field/show> \"dragon\" . " +
				"?r <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> " +
				"<http://media.example/rdf/+lomd/+fieldType/ResourceType/movie> .  " +
				"OPTIONAL { ?r <http://media.example/rdf/+lomd/+field/label> ?f0 } " +
				"OPTIONAL { ?r <http://media.example/rdf/+lomd/+field/created> ?f1 } "+
				"OPTIONAL { ?r <http://media.example/rdf/+lomd/+field/artist> ?f2 } " +
				"OPTIONAL {  ?r <http://media.example/rdf/+lomd/+field/movieType> ?f3 } " +
				"OPTIONAL { ?r <http://media.example/rdf/+lomd/+field/show> ?f4 } " +
				"OPTIONAL {?r <http://media.example/rdf/+lomd/+field/sequence> ?f5 } " +
				"OPTIONAL { ?r <http://media.example/rdf/+lomd/+field/shot> ?f6 } " +
				"OPTIONAL { ?r <http://media.example/rdf/+lomd/+field/movieFilename> ?f7  } "+
				"OPTIONAL {  ?r <http://media.example/rdf/+lomd/+field/description> ?f8  } " +
				"OPTIONAL {  ?r <http://media.example/rdf/+lomd/+field/noteProperty> ?f9 } }";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * Same required patterns with only two OPTIONALs and no prefix. The expected list is again
	 * empty.
	 */
	@Test
	public void testOptional2SQLDWA2() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				 " SELECT * WHERE { ?r <http://media.example/rdf/+lomd/+field/show> \"dragon\" . " +
				"?r <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> " +
				"<http://media.example/rdf/+lomd/+fieldType/ResourceType/movie> .  " +
				"OPTIONAL { ?r <http://media.example/rdf/+lomd/+field/label> ?f0 } " +
				"OPTIONAL { ?r <http://media.example/rdf/+lomd/+field/created> ?f1 } }";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	/**
	 * Reduced to a single OPTIONAL. The required patterns still find nothing, so no rows are
	 * expected.
	 */
	@Test
	public void testOptional2SQLDWA3() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				 " SELECT * WHERE { ?r <http://media.example/rdf/+lomd/+field/show> \"dragon\" . " +
				"?r <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> " +
				"<http://media.example/rdf/+lomd/+fieldType/ResourceType/movie> .  " +
				"OPTIONAL { ?r <http://media.example/rdf/+lomd/+field/label> ?f0 } }";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	public void testOptional2SQLChevron() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				             "PREFIX cis:<http://research.example/iam/DomainModel#> " + 
		                    "PREFIX owl:<http://research.example/iam/Metadata.owl#>" +
		                    "PREFIX owl2:<http://www.owl-ontologies.com/unnamed.owl#>" +
		                    "PREFIX sm:<http://www.w3.org/2002/07/owl#> " + 
		                    "PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#> " + 
		                    "SELECT DISTINCT ?CD ?Comments ?FilePath ?FileName ?PublishedOn ?PublishedByUser " + 
		                    "?LastModifiedOn ?ModifiedByUser ?MaturityLevel ?VersionNumber ?RM ?rmi ?rmj ?rmk " + 
		                    "?RMName ?rmno ?rmIsParameterized ?RMUUID ?RMType ?NumberOfActiveCells ?simStopDate " + 
		                    "?simStartDate ?noEquil ?noFluidPropRegs ?noRockPropertyRegions ?WMS " + 
		                    "where { ?CD sm:sameAs <mdc:ccc:1253844487918:0>. " + 
		                    "?CD owl:CDMDIsMDOfRM ?RM . " + 
		                    "OPTIONAL { ?CD owl:filePath ?FilePath } . " + 
		                    "OPTIONAL { ?CD ?p1 ?FileName } . " + 
		                    "OPTIONAL { ?CD ?p2 ?LastModifiedOn } . " + 
		                    "OPTIONAL { ?CD owl:publishDate ?PublishedOn } . " + 
		                    "OPTIONAL { ?CD owl2:publishBy ?PublishedByUser } . " + 
		                    "OPTIONAL { ?CD owl:comments ?Comments } . " + 
		                    "OPTIONAL { ?CD owl:objectModifiedByUser ?ModifiedBy . ?ModifiedBy owl2:hasCAI ?ModifiedByUser } . " + 
		                    "OPTIONAL { ?RM cis:iDimensionCells ?rmi } . " + 
		                    "OPTIONAL { ?RM cis:jDimensionCells ?rmj } . " + 
		                    "OPTIONAL { ?RM cis:kDimensionCells ?rmk } . " + 
		                    "OPTIONAL { ?RM cis:name ?RMName } . " + 
		                    "OPTIONAL { ?RM cis:numberOfCells ?rmno } . " + 
		                    "OPTIONAL { ?RM cis:RMIsParameterized ?rmIsParameterized } . " + 
		                    "OPTIONAL { ?RM cis:UUID ?RMUUID } . " + 
		                    "OPTIONAL { ?RM cis:RMType ?RMType } . " + 
		                    "OPTIONAL { ?RM cis:numberOfActiveCells ?NumberOfActiveCells } . " + 
		                    "OPTIONAL { ?RM cis:simStopDate ?simStopDate } . " + 
		                    "OPTIONAL { ?RM cis:simStartDate ?simStartDate } . " + 
		                    "OPTIONAL { ?RM cis:numberOfEquil ?noEquil } . " + 
		                    "OPTIONAL { ?RM cis:numberOfFluidPropertyRegions ?noFluidPropRegs } . " + 
		                    "OPTIONAL { ?RM cis:numberOfRockPropertyRegions ?noRockPropertyRegions } . " + 
		                    "OPTIONAL { ?RM cis:WMS ?WMS } . " + 
		                    "OPTIONAL { ?RM cis:maturityLevel ?MaturityLevel } " + 
		                    "OPTIONAL { ?CD owl:versionNumber ?VersionNumber } . " + 
		                    "} "; 
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}

	/**
	 * Uses the same patterns as testOptional2SQLHint2 and differs only in its prefix declarations.
	 * Its expected list is empty, while Hint2 lists the row o=b1.
	 */
	@Test
	public void testOptional2SQLHint1() {
		
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,dop=4,timeout=3,qid=123,ordered> " +
				" PREFIX ORACLE_SEM_AP_NS: <http://www.oracle.com/semtech#o$RDFVTYP='URI',and,upper(o),like,'%25D%25'> " +
				" SELECT ?o ?x WHERE {<http://a1> <http://p1> ?o. <http://a1> <http://p1> ?o1. " +
				    "OPTIONAL { <http://b1> <http://p1>+ ?o. ?x ?p ?o } " +
			    " <http://a1> <http://p1> ?o2. " + 
				" } ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	}
	

	/**
	 * Trace: ?o, ?o1 and ?o2 all bind b1 through a1 p1 b1. In the OPTIONAL, b1 p1+ reaches only
	 * c1, never b1, so ?x stays unbound and the one row carries o=b1.
	 */
	@Test
	public void testOptional2SQLHint2() {
		
		List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
		
		String queryString=
				" PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,dop=4,timeout=3,qid=123,ordered> " +
				" PREFIX ORACLE_SEM_HT_NS_BGP_1:   <http://oracle.com/semtech#ordered> " +
				" PREFIX ORACLE_SEM_HT_NS_BGP_2:   <http://oracle.com/semtech#leading(t0,t1)> " +
				" PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#use_nl(?x,?o)> " +
				" SELECT ?o ?x WHERE { " +
			    " <http://a1> <http://p1> ?o. <http://a1> <http://p1> ?o1. " +
			    "OPTIONAL { <http://b1> <http://p1>+ ?o. ?x ?p ?o }. " +
			    " <http://a1> <http://p1> ?o2. " + 
				" } ";
		
		List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
		
		ans.add(new HashMap<String,String>() {{put("?o", "http://b1");}});
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);		
		TestUtils.runQuery(query, modelCom, System.out, ans);
	} 
	
   /**
    * Builds a side model with the base model attached and stores a1 p1 b1 in it, a triple the base
    * model also holds. Its hint string adds allow_dup=t, and the expected list has a1 twice,
    * unlike testOptional2SQLHint4, where a1 appears once.
    */
   @Test
    public void testOptional2SQLHint3() throws SQLException {
        // An empty array is passed where the attachment expects the additional aliases.
        String[] apAliasesNull = {};
        // Attaches the base model modelName, with InferenceMaintenanceMode.NO_UPDATE and the
        // default query options.
        Attachment attachment =
            Attachment.createInstance(new String[] { modelName }, apAliasesNull,
                                      InferenceMaintenanceMode.NO_UPDATE, QueryOptions.DEFAULT);
        String modelNamei = modelName+"_1";
        GraphOracleSem graphOracle = new GraphOracleSem(oracle, modelNamei, attachment);
        ModelCom modeli = new ModelCom(graphOracle);
        modeli.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), 
        		NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
        // The transaction is committed on the graph itself before the query runs.
        graphOracle.commitTransaction();        
        
        
        List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
        String queryString =
            " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,dop=4,timeout=3,qid=123,ordered,allow_dup=t> " +
            " SELECT ?x WHERE { ?x <http://p1> <http://b1> } ";            
        List<Map<String,String>> ans = new ArrayList<Map<String,String>>();

		ans.add(new HashMap<String,String>() {{put("?x", "http://a1");}});	
		ans.add(new HashMap<String,String>() {{put("?x", "http://a1");}});
        Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
        // The finally block closes the graph and drops the side model even if runQuery throws, so
        // no "_1" model is left behind.
        try {
            TestUtils.runQuery(query, modeli, System.out, ans);
        }
        finally {
            graphOracle.close();
            OracleUtils.dropSemanticModel(oracle, modelNamei);
        }
    }
    
   /**
    * Same setup as testOptional2SQLHint3. The hint string lacks allow_dup=t, and the expected list
    * holds a1 only once.
    */
   @Test
   public void testOptional2SQLHint4() throws SQLException {
       String[] apAliasesNull = {};
       Attachment attachment =
           Attachment.createInstance(new String[] { modelName }, apAliasesNull,
                                     InferenceMaintenanceMode.NO_UPDATE, QueryOptions.DEFAULT);
       String modelNamei = modelName+"_1";
       GraphOracleSem graphOracle = new GraphOracleSem(oracle, modelNamei, attachment);
       ModelCom modeli = new ModelCom(graphOracle);
       modeli.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), 
       		NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
       graphOracle.commitTransaction();        
       
       
       List<Map<String,String>> ar = new ArrayList<Map<String,String>>();
       String queryString =
           " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,dop=4,timeout=3,qid=123,ordered> " +
           		" SELECT ?x WHERE { ?x <http://p1> <http://b1> } ";      
       
       List<Map<String,String>> ans = new ArrayList<Map<String,String>>();

		ans.add(new HashMap<String,String>() {{put("?x", "http://a1");}});	

       Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
       // As in the previous test, the graph is closed and the "_1" model is dropped whether or not
       // the query call throws.
       try {
           TestUtils.runQuery(query, modeli, System.out, ans);
       }
       finally {
           graphOracle.close();
           OracleUtils.dropSemanticModel(oracle, modelNamei);
       }
   }

}
