/*
 * Tests query answering over an Oracle-backed Jena graph, where answers must come from OWL-style
 * inference. Each test empties one shared test model and adds a few schema and instance triples.
 * It then commits, analyzes, and runs one SPARQL SELECT through TestUtils.runQuery, passing a list
 * of expected rows. The triples use rdfs:subPropertyOf, rdfs:subClassOf, rdfs:domain, rdfs:range,
 * owl:inverseOf, owl:SymmetricProperty and owl:someValuesFrom restrictions, and the queries ask
 * for facts that follow only from them. All instances share one static Oracle connection that
 * setUp takes from OracleTestSuite.op, and a JVM shutdown hook registered by the first named
 * instance releases it.
 */
package oracle.spatial.rdf.client.jena.test;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.QuerySolution;
import org.apache.jena.query.ResultSet;
import org.apache.jena.query.Syntax;
import org.apache.jena.rdf.model.AnonId;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.impl.ModelCom;
import org.apache.jena.vocabulary.OWL;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;

import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import junit.framework.TestCase;

import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OraclePool;
import oracle.spatial.rdf.client.jena.SimpleLog;

import org.junit.Before;
import org.junit.Test;

public class TestQL extends TestCase {

	/**
	 * One connection shared by every instance of this class. It is null until the first setUp and
	 * is set back to null by teardown after dispose, so the next setUp fetches a fresh one from
	 * the pool.
	 */
	static Oracle oracle = null;
	/**
	 * Closed by teardown just before the connection is disposed. In setUp, this field being
	 * non-null together with secondModelCom also makes the method return without fetching a
	 * connection.
	 */
	static ModelCom modelCom = null;
	static ModelCom secondModelCom = null;
	/**
	 * Base model name read once from the modelName system property. Every test builds its graph on
	 * modelName + "_TEST", so all tests read and write the same store model one after another.
	 */
	static String modelName = null;

	/**
	 * Logger for the debug lines written by runQuery and for failures caught in the shutdown hook.
	 */
	static SimpleLog log = SimpleLog.getLog(TestOptional2SQL.class);
	/**
	 * Static guard so the hook is added once per JVM. JUnit 3 builds one instance per test method,
	 * and without this flag each instance would register another hook that tries to dispose the
	 * same connection.
	 */
	static boolean addedHook = false;

	/**
	 * Passes the test name to TestCase so JUnit 3 knows which method this instance runs. The first
	 * such instance also installs the shutdown hook.
	 */
	public TestQL(String name) {
		super(name);

		if (!addedHook) {
			addedHook = true;

			// The hook runs teardown on whichever instance registered it. Because teardown only
			// touches static fields, this releases the connection that every instance shares,
			// whichever test used it last.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					try {
						// Runs at JVM exit, after all tests, so the shared connection is released
						// even though no test method calls teardown itself.
						teardown();
					} catch (Throwable t) {

						// The log field is checked before use because the catch may run late in
						// JVM shutdown. Any Throwable from teardown is swallowed here and only
						// logged.
						if (log != null) {
							log.debug("Shutdown: ", t);
						}
					}
				}
			});

		}
	}

	/**
	 * Constructor
	 */
	public TestQL() {
	}

	/**
	 * Setup
	 * @throws SQLException 
	 */
	@Before
	public void setUp() throws SQLException {

		// Setup is skipped when a connection is already held or both model fields are already
		// set. Otherwise the connection settings are read again from the system properties.
		if (oracle != null || (modelCom != null && secondModelCom != null)) {
			// Once a connection is held, every later setUp returns here. That keeps one Oracle for
			// the whole run instead of taking one per test.
			return;
		}
		// All four settings are JVM system properties, for example passed as -DjdbcUrl=... on the
		// command line. A property that is not set comes back as null and is passed on as null.
		String jdbcUrl = System.getProperty("jdbcUrl");
		String dbUser= System.getProperty("dbUser");
		String dbPassword= System.getProperty("dbPassword");
		// Read on every setUp that gets past the early return. Tests append "_TEST" to this value,
		// so a null property gives the model name "null_TEST".
		modelName = System.getProperty("modelName");

		// The pool sits in a static field of OracleTestSuite and is built here only when that
		// field is still null. Any other test class that checks the same field then reuses the
		// same pool.
		if (OracleTestSuite.op == null) {
			OracleTestSuite.op = new OraclePool(jdbcUrl, dbUser, dbPassword);
		}
		// The first setUp takes an Oracle from the shared pool and stores it in the static field.
		// All instances then share that one connection.
		oracle = OracleTestSuite.op.getOracle();
	}

	/**
	 * Releases the shared connection only when one is held and its JDBC connection is still open.
	 * It closes modelCom, disposes the Oracle, and clears the field. If the connection is already
	 * closed, nothing is done and the field keeps its value.
	 */
	public void teardown() throws SQLException {
		if (oracle != null) {
			if (!oracle.getConnection().isClosed()) {
				try {
					// Wrapped so that any exception while closing the model is ignored and the
					// dispose below still runs.
					modelCom.close();
				} catch (Exception e) {
				}

				// Clearing the field after dispose lets a later setUp pass its early-return check
				// and take a new Oracle from the pool.
				oracle.dispose();
				oracle = null;
			}
		}
	}
	
	/**
	 * Text placed in front of every test query. The first PREFIX declaration binds a namespace
	 * whose URI carries option text for the Oracle store. The second binds rdf:, which the
	 * patterns use as rdf:type. Both end with a newline so the SELECT that follows starts on its
	 * own line.
	 */
	private String getPrefix()
	{
		return  "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ql=t,no_fall_back> \n" +
				" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n ";
				
	}
	
	/**
	 * Checks a chain of sub-properties: p1 is under p2 and p2 is under p3. A query on p3 must
	 * therefore return the pairs stated with p1, p2 and p3.
	 */
	@Test
	public void testQLSubProp() throws SQLException
	{
		// Every test opens its own GraphOracleSem on the same model name and wraps it in a
		// ModelCom. Triples added through model.getGraph() go into that store graph.
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		Model model = new ModelCom(gos);
		// The model is shared by all tests, so it is emptied first. Rows left by an earlier test
		// would otherwise show up as extra answers. Here the ModelCom is built before removeAll,
		// while most later tests build it afterwards.
		gos.removeAll();
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a2"), NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://b2")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a3"), NodeFactory.createURI("http://p3"), NodeFactory.createURI("http://b3")));
		
		// Worked trace: a1 p1 b1 gives a1 p2 b1 through this triple, and p2 under p3 then gives a1
		// p3 b1. In the same way a2 p2 b2 gives a2 p3 b2, and a3 p3 b3 is stated directly, which
		// makes three expected rows.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), RDFS.subPropertyOf.asNode() ,NodeFactory.createURI("http://p2")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p2"), RDFS.subPropertyOf.asNode() ,NodeFactory.createURI("http://p3")));
		// The triples are committed before analyze and before the query, so the query runs against
		// data already stored in the model.
		model.commit();
		gos.analyze();


		// Each expected row maps a variable name, written with its leading "?", to the URI string
		// it should be bound to. Variables without a binding are simply left out of the map.
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?S  ?O  WHERE {?S <http://p3> ?O } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a1"); put("?O", "http://b1");  }});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a2"); put("?O", "http://b2");  }});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a3"); put("?O", "http://b3");  }});
    	// Parsed with the ARQ syntax, which accepts the SPARQL used here. The call goes to
    	// TestUtils.runQuery and not to the runQuery methods of this class.
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		// The model is closed before the GraphOracleSem it wraps. Both are opened again in the
		// next test.
		model.close();
		gos.close();
	}
	
	/**
	 * Checks owl:SymmetricProperty: with only a1 p1 b1 stated, a query on p1 must also return the
	 * reversed pair b1 p1 a1.
	 */
	@Test
	public void testQLSymm() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		Model model = new ModelCom(gos);
		gos.removeAll();
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		
		// Declares p1 symmetric, which gives b1 p1 a1. The expected list therefore has two rows,
		// the stated pair and the swapped pair.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), RDF.type.asNode() ,OWL.SymmetricProperty.asNode()));
		model.commit();
		gos.analyze();


		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?S  ?O  WHERE {?S <http://p1> ?O } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a1"); put("?O", "http://b1");  }});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://b1"); put("?O", "http://a1");  }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
		
	}
	
	/**
	 * Checks a join in which variables are shared across atoms: ?Z appears twice, and ?Y and ?U
	 * link the first and second pairs of atoms.
	 */
	@Test
	public void testMultipleVarMapping() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		// The only data is p1 under p2 and a1 typed c. No individual has a p1 or p2 edge, so no
		// atom can match, and the expected list stays empty.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), RDFS.subPropertyOf.asNode() ,NodeFactory.createURI("http://p2")));
	    model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), RDF.type.asNode() ,NodeFactory.createURI("http://c")));
		model.commit();
		gos.analyze();

		ArrayList<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		// The four atoms reuse ?Y as an object and then as a subject, and reuse ?U as an object
		// twice. This lets the store map one query variable to several positions.
		String query = getPrefix() + " SELECT  ?X   WHERE { ?Z <http://p1> ?Y. ?Z <http://p2> ?X. ?W <http://p1> ?U. ?Y <http://p2> ?U.} " ;
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	
	/**
	 * Same data and join as the test above, with one more atom on p3 that shares ?W. Since no p3
	 * triples exist, the answer list is again expected to be empty.
	 */
	@Test
	public void testMultipleVarMapping1() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), RDFS.subPropertyOf.asNode() ,NodeFactory.createURI("http://p2")));
	    model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), RDF.type.asNode() ,NodeFactory.createURI("http://c")));
		model.commit();
		gos.analyze();

		ArrayList<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		// The extra atom ?W p3 ?C joins on ?W from the third atom. With no p1 data, every atom
		// still has no match.
		String query = getPrefix() + " SELECT  ?X   WHERE { ?Z <http://p1> ?Y. ?Z <http://p2> ?X. ?W <http://p1> ?U. ?Y <http://p2> ?U. ?W <http://p3> ?C } " ;
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	
	
	/**
	 * Checks an existential restriction used as a superclass. c is under "some p-value of type t",
	 * and a1 is a c. So a1 has a p-edge even though none is stated.
	 */
	@Test
	public void testQSVF3() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		
		// A blank node is built from the AnonId label. Calling getBlankNodeId on the same AnonId
		// gives the same node each time, so the onProperty and someValuesFrom triples below
		// describe one restriction node.
		AnonId id = new AnonId("rest2");
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), NodeFactory.createURI("http://t")));
		// Makes c a subclass of that restriction node. Any c instance then has some p-value of
		// type t.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://c"), RDFS.subClassOf.asNode(), NodeFactory.createBlankNode(id.getBlankNodeId())));
	    model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), RDF.type.asNode(), NodeFactory.createURI("http://c")));
		
		model.commit();
		gos.analyze();

		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		// ?Y is not in the SELECT list, so it may match the unnamed p-value that a1 has only
		// through the restriction. The answer is a1.
		String query = getPrefix() + " SELECT  ?X   WHERE { ?X <http://p> ?Y.} " ;
		ansLst.add(new HashMap<String, String>() {{ put("?X", "http://a1"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	

	/**
	 * Like the test above, but the query also requires the p-value to be of type t. That holds for
	 * a1, because the restriction's someValuesFrom class is t.
	 */
	@Test
	public void testQSVF1() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		
		AnonId id = new AnonId("rest2");
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), NodeFactory.createURI("http://t")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://c"), RDFS.subClassOf.asNode(), NodeFactory.createBlankNode(id.getBlankNodeId())));
	    model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), RDF.type.asNode(), NodeFactory.createURI("http://c")));
		
		model.commit();
		gos.analyze();

		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		// Trace: a1 is a c, and c is under the restriction, so a1 p y for some y of type t. Both
		// atoms then hold with the same unnamed y, and ?X is a1.
		String query = getPrefix() + " SELECT  ?X   WHERE { ?X <http://p> ?Y. ?Y rdf:type <http://t> } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?X", "http://a1"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}

	/**
	 * Checks a restriction on an inverse property. c is under "some pinv-value of type t", and
	 * pinv is the inverse of p. So each c instance is the p-object of some t individual.
	 */
	@Test
	public void testQSVF2() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		
		AnonId id = new AnonId("rest2");
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://pinv")));
		// Declares pinv the inverse of p. An edge a1 pinv y is then the same as y p a1.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://pinv"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), NodeFactory.createURI("http://t")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://c"), RDFS.subClassOf.asNode(), NodeFactory.createBlankNode(id.getBlankNodeId())));
	    model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), RDF.type.asNode(), NodeFactory.createURI("http://c")));
		
		model.commit();
		gos.analyze();

		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		// Trace: a1 pinv y with y of type t gives y p a1. ?X matches that unnamed y with type t,
		// so ?Y is bound to a1.
		String query = getPrefix() + " SELECT  ?Y   WHERE { ?X <http://p> ?Y. ?X rdf:type <http://t> } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?Y", "http://a1"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * Checks a restriction under another restriction. "Some p1-value" is under "some p-value", so
	 * anything with a p1-edge must also have a p-edge.
	 */
	@Test
	public void testSVF() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		
		AnonId id = new AnonId("rest");
		AnonId id1 = new AnonId("rest1");
	
		// The first blank node is the restriction on p1 with filler owl:Thing. The subClassOf
		// triple below places it under the second restriction, which is built on p.
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p1")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), RDFS.subClassOf.asNode(), NodeFactory.createBlankNode(id1.getBlankNodeId())));
	
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		
		// a p1 b places a in the p1 restriction. Through the subclass link, a then has some
		// p-value, which answers ?X p ?Y with a.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b")));
		model.commit();
		gos.analyze();

		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?X   WHERE { ?X <http://p> ?Y } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?X", "http://a"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}

	/**
	 * Combines the two earlier cases: one answer comes through the restriction chain from a p1 b,
	 * and one through c's superclass restriction. Both give a p-value of type t.
	 */
	@Test
	public void testQSVF() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		
		// Three blank nodes are used: rest is the p1 restriction, rest1 is a p restriction under
		// it with filler t, and rest2 is another p restriction with filler t that sits above c.
		AnonId id = new AnonId("rest");
		AnonId id1 = new AnonId("rest1");
	
		AnonId id2 = new AnonId("rest2");
	
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p1")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), RDFS.subClassOf.asNode(), NodeFactory.createBlankNode(id1.getBlankNodeId())));
	
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.someValuesFrom.asNode(), NodeFactory.createURI("http://t")));
		
		// Trace for a: a p1 b puts a in rest, and rest is under rest1. So a p y for some y of type
		// t, and a answers the query.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b")));
		
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id2.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id2.getBlankNodeId()), OWL.someValuesFrom.asNode(), NodeFactory.createURI("http://t")));
		// Trace for a1: a1 is a c, and c is under rest2. So a1 p y for some y of type t, and a1
		// answers too. The expected list has two rows.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://c"), RDFS.subClassOf.asNode(), NodeFactory.createBlankNode(id2.getBlankNodeId())));
	    model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), RDF.type.asNode(), NodeFactory.createURI("http://c")));
		
		model.commit();
		gos.analyze();

		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?X   WHERE { ?X <http://p> ?Y. ?Y rdf:type <http://t> } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?X", "http://a1"); }});
		ansLst.add(new HashMap<String, String>() {{ put("?X", "http://a"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * Checks a class atom that is answered through an inverse property. Having some p1-value
	 * implies being a c1, and p1 is the inverse of p.
	 */
	@Test
	public void testQLClassAtom2() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		AnonId id = new AnonId("rest");
	
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p1")));
		// With p1 the inverse of p, the stated b1 p a1 gives a1 p1 b1.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		// The restriction "some p1-value" is placed under c1. So a1, which has a p1-value from the
		// trace above, is a c1.
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), RDFS.subClassOf.asNode(), NodeFactory.createURI("http://c1")));	
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://b1"), NodeFactory.createURI("http://p"), NodeFactory.createURI("http://a1")));
		
		model.commit();
		gos.analyze();

		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?S   WHERE { ?S rdf:type  <http://c1> } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a1"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * Selects ?Z, which never appears in the pattern. The one match a rdf:type c therefore yields
	 * one row with no bindings, written as one empty map.
	 */
	@Test
	public void testAllUnbound2() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a"), RDF.type.asNode(), NodeFactory.createURI("http://c")));
		model.commit();
		gos.analyze();

		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?Z  WHERE { ?X rdf:type <http://c>. } " ;
		ansLst.add(new HashMap<String, String>());
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	
	/**
	 * Checks rdfs:range: the object of any p triple is of the range class d.
	 */
	@Test
	public void testRange() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		
		// p has range d, so a p b gives b rdf:type d. ?X is then b.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p"), RDFS.range.asNode(), NodeFactory.createURI("http://d")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a"), NodeFactory.createURI("http://p"), NodeFactory.createURI("http://b")));
		model.commit();
		gos.analyze();

		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?X  WHERE { ?X rdf:type <http://d>   } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?X", "http://b"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}

	/**
	 * Checks rdfs:domain: the subject of any p triple is of the domain class c. The range triple
	 * adds only object types, so it brings no extra c instances.
	 */
	@Test
	public void testDomain() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		
		// p has domain c, so a p b gives a rdf:type c. The range d applies to b and leaves the c
		// answers at a alone.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p"), RDFS.domain.asNode(), NodeFactory.createURI("http://c")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p"), RDFS.range.asNode(), NodeFactory.createURI("http://d")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a"), NodeFactory.createURI("http://p"), NodeFactory.createURI("http://b")));
		model.commit();
		gos.analyze();

		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?X  WHERE { ?X rdf:type <http://c>   } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?X", "http://a"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}

	/**
	 * Both atoms hold for the pair a and b, since p is under both p1 and p2. ?Z is outside the
	 * pattern, so every expected row is an empty map.
	 */
	@Test
	public void testAllUnbound1() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://p1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://p2")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a"), NodeFactory.createURI("http://p"), NodeFactory.createURI("http://b")));
		model.commit();
		gos.analyze();

		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?Z  WHERE { ?X <http://p1>  ?Y. ?X <http://p2>  ?Y.   } " ;
		// Three rows with no bindings are expected for this query. Each stands for one result row,
		// since ?Z can never be bound.
		ansLst.add(new HashMap<String, String>());
		ansLst.add(new HashMap<String, String>());
		ansLst.add(new HashMap<String, String>());
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * Like testUnification6, with one more fully bound atom that ?Y must also satisfy: ?Y p3 b.
	 * That atom is the stated triple itself.
	 */
	@Test
	public void testUnification7() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST");
		gos.removeAll();
		Model model = new ModelCom(gos);
		
		AnonId id = new AnonId("rest");
		AnonId id1 = new AnonId("rest1");
		AnonId id2 = new AnonId("rest2");
		
		// Three restrictions, each with filler owl:Thing: rest on p1, rest1 on p2, and rest2 on
		// p3. rest2 is placed under rest1, and rest below is placed under c.
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p1")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p2")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id2.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p3")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id2.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id2.getBlankNodeId()), RDFS.subClassOf.asNode(), NodeFactory.createBlankNode(id1.getBlankNodeId())));
		
		// Sub-property links: p2 is under p1 and p3 is under p. Together with the restriction
		// links they let a p3 b reach the class c.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p2"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://p1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p3"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://p")));
		
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), RDFS.subClassOf.asNode(), NodeFactory.createURI("http://c")));
		// Trace: a p3 b gives a p b, so ?X is b. a is in rest2, which is under rest1, so a has
		// some p2-value, hence some p1-value. That puts a in rest, which is under c, so a is a c.
		// The expected list holds b twice.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a"), NodeFactory.createURI("http://p3"), NodeFactory.createURI("http://b")));
		model.commit();
		gos.analyze();
		
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?X    WHERE { ?Y rdf:type <http://c> . ?Y <http://p> ?X. ?Y <http://p3> <http://b> } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?X", "http://b");  }});
		ansLst.add(new HashMap<String, String>() {{ put("?X", "http://b");  }});

    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}

	/**
	 * Asks for p-values of c instances. The data is the same as testUnification7, so the answer is
	 * b, reached through the same chain of restrictions and sub-properties.
	 */
	@Test
	public void testUnification6() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST");
		gos.removeAll();
		Model model = new ModelCom(gos);
		
		AnonId id = new AnonId("rest");
		AnonId id1 = new AnonId("rest1");
		AnonId id2 = new AnonId("rest2");
		
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p1")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p2")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id2.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p3")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id2.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id2.getBlankNodeId()), RDFS.subClassOf.asNode(), NodeFactory.createBlankNode(id1.getBlankNodeId())));
		
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p2"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://p1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p3"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://p")));
		
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), RDFS.subClassOf.asNode(), NodeFactory.createURI("http://c")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a"), NodeFactory.createURI("http://p3"), NodeFactory.createURI("http://b")));
		model.commit();
		gos.analyze();
		
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		// ?Y must be a c and have a p-edge. a meets both conditions, from the trace in
		// testUnification7, and the expected list again holds b twice.
		String query = getPrefix() + " SELECT  ?X    WHERE { ?Y rdf:type <http://c> . ?Y <http://p> ?X } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?X", "http://b");  }});
		ansLst.add(new HashMap<String, String>() {{ put("?X", "http://b");  }});

    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * Checks a shared existential value reached through two sub-property paths. Note that a is
	 * used both as an individual and as a property name in this data.
	 */
	@Test
	public void testUnification8() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST");
		gos.removeAll();
		Model model = new ModelCom(gos);
		
		AnonId id = new AnonId("rest");
		
		// c is under "some a21-value". a21 is under a2, a2 is under a, and a21 is also under b.
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://a21")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://c"), RDFS.subClassOf.asNode(), NodeFactory.createBlankNode(id.getBlankNodeId())));
		
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://b")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://a")));
	
 	    model.getGraph().add(Triple.create(NodeFactory.createURI("http://a2"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://a")));
 	    model.getGraph().add(Triple.create(NodeFactory.createURI("http://a21"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://a2")));
 	    model.getGraph().add(Triple.create(NodeFactory.createURI("http://a21"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://b")));
		// Trace: a is a c, so a a21 y for some y. That gives a a2 y, then a a y, and also a b y,
		// all with the same y. The query's shared ?Y therefore matches, and ?X is a.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a"), RDF.type.asNode(), NodeFactory.createURI("http://c")));	
		model.commit();
		gos.analyze();
		
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?X    WHERE { ?X <http://a> ?Y . ?X <http://b> ?Y } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?X", "http://a");       }});

    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	

	/**
	 * Checks a class atom answered through a sub-property and a restriction. The restriction chain
	 * on p3 and p2 is present but is not needed for the answer.
	 */
	@Test
	public void testQL5() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		
		AnonId id = new AnonId("rest");
		AnonId id1 = new AnonId("rest1");
		AnonId id2 = new AnonId("rest2");
		
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p1")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p2")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id2.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p3")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id2.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id2.getBlankNodeId()), RDFS.subClassOf.asNode(), NodeFactory.createBlankNode(id1.getBlankNodeId())));
		
		// p2 is under p1, so the stated a p2 b gives a p1 b. That puts a in rest, the p1
		// restriction.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p2"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://p1")));
		
		// rest is under c, so a is a c, which makes a the single expected ?Y.
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), RDFS.subClassOf.asNode(), NodeFactory.createURI("http://c")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a"), NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://b")));
		model.commit();
		gos.analyze();
	
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?Y    WHERE { ?Y rdf:type <http://c> .  } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?Y", "http://a"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * Checks two class atoms on the same variable. "Some p-value" is under both c and d, so a,
	 * which has a p-edge, is in both.
	 */
	@Test
	public void testUnification4() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		
		AnonId id = new AnonId("rest");
		
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), RDFS.subClassOf.asNode(), NodeFactory.createURI("http://c")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), RDFS.subClassOf.asNode(), NodeFactory.createURI("http://d")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a"), NodeFactory.createURI("http://p"), NodeFactory.createURI("http://b")));
		model.commit();
		gos.analyze();
	
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		// ?Y is not in the pattern, so the rows have no bindings. Two empty rows are expected for
		// the one matching individual a.
		String query = getPrefix() + " SELECT  ?Y    WHERE { ?X rdf:type <http://d> . ?X rdf:type <http://c>   } " ;
		ansLst.add(new HashMap<String, String>() {{  	 }});
		ansLst.add(new HashMap<String, String>() {{  	 }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}

	/**
	 * Two restrictions on r1 and r2 are each under c, and r1 and r2 are both under p. So each
	 * individual with an r1 or r2 edge is a c and also has that edge as p.
	 */
	@Test
	public void testUnification3() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		
		AnonId id = new AnonId("rest");
		AnonId id1 = new AnonId("rest1");
		
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://r1")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), RDFS.subClassOf.asNode(), NodeFactory.createURI("http://c")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://r2")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), RDFS.subClassOf.asNode(), NodeFactory.createURI("http://c")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://r1"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://p")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://r2"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://p")));
		// Trace: a1 r1 b1 gives a1 p b1, and also a1 in the r1 restriction, so a1 is a c. The same
		// holds for a2 with b2. Expected rows are b1 and b2, each listed twice.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://r1"), NodeFactory.createURI("http://b1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a2"), NodeFactory.createURI("http://r2"), NodeFactory.createURI("http://b2")));
		model.commit();
		gos.analyze();
		
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?Y    WHERE { ?X <http://p>  ?Y. ?X rdf:type <http://c>   } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?Y", "http://b1"); }});
		ansLst.add(new HashMap<String, String>() {{ put("?Y", "http://b1"); }});
		ansLst.add(new HashMap<String, String>() {{ put("?Y", "http://b2"); }});
		ansLst.add(new HashMap<String, String>() {{ put("?Y", "http://b2"); }});
		
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

    	model.close();
    	gos.close();
	}
	
	/**
	 * Checks that one existential value can satisfy two atoms. c is under "some p-value", and p is
	 * under both p1 and p2.
	 */
	@Test
	public void testUnification2() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		
		AnonId id = new AnonId("rest");
		
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://c"), RDFS.subClassOf.asNode(), NodeFactory.createBlankNode(id.getBlankNodeId())));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://p1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://p2")));
		// a is a c, so a p y for some y. That gives a p1 y and a p2 y with the same y. Both atoms
		// then hold with ?Y shared, and ?X is a.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a"), RDF.type.asNode(), NodeFactory.createURI("http://c")));
		model.commit();
		gos.analyze();
		
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?X    WHERE { ?X <http://p1>  ?Y. ?X <http://p2>  ?Y.   } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?X", "http://a"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * Same data as testUnification2, but ?Y is selected. The only p1-value a has is the unnamed
	 * filler of the restriction, which has no name to bind ?Y to, so the expected list is empty.
	 */
	@Test
	public void testUnification1() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		
		AnonId id = new AnonId("rest");
		
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://c"), RDFS.subClassOf.asNode(), NodeFactory.createBlankNode(id.getBlankNodeId())));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://p1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://p2")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a"), RDF.type.asNode(), NodeFactory.createURI("http://c")));
		model.commit();
		gos.analyze();
		
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		// Here ?Y is in the SELECT list while ?Z is left out, so the p2 atom may still match the
		// unnamed value.
		String query = getPrefix() + " SELECT  ?X ?Y   WHERE { ?X <http://p1>  ?Y. ?X <http://p2>  ?Z.   } " ;
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * Checks inverse properties on both sides of a restriction link. "Some _p1-value" is under
	 * "some _p-value", with p1 the inverse of _p1 and p the inverse of _p.
	 */
	@Test
	public void testQLPropAtom6() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		AnonId id = new AnonId("rest");
		AnonId id1 = new AnonId("rest1");
		
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://_p1")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://_p")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://_p1")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://_p")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), RDFS.subClassOf.asNode(), NodeFactory.createBlankNode(id.getBlankNodeId())));
		// Trace: a1 p1 b1 gives b1 _p1 a1, so b1 is in the _p1 restriction and hence in the _p
		// restriction. Then b1 _p y for some y, which is y p b1, so ?O is b1.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		model.commit();
		gos.analyze();
	
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?O   WHERE { ?S <http://p>  ?O } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?O", "http://b1"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}

	/**
	 * Like testQLPropAtom6, but the lower restriction uses p1 directly, so the subject a1 ends up
	 * as the p-object.
	 */
	@Test
	public void testQLPropAtom5() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		AnonId id = new AnonId("rest");
		AnonId id1 = new AnonId("rest1");
		
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p1")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://_p")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://_p")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), RDFS.subClassOf.asNode(), NodeFactory.createBlankNode(id.getBlankNodeId())));
		// Trace: a1 p1 b1 puts a1 in the p1 restriction, which is under "some _p-value". Then a1
		// _p y, which is y p a1, so ?O is a1.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		model.commit();
		gos.analyze();
	
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?O   WHERE { ?S <http://p>  ?O } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?O", "http://a1"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * Checks a superclass restriction on an inverse property. c1 is under "some _p1-value", and
	 * _p1 is the inverse of p1.
	 */
	@Test
	public void testQLPropAtom4() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		AnonId id = new AnonId("rest");
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://_p1"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p1")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://_p1")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://c1"), RDFS.subClassOf.asNode(), NodeFactory.createBlankNode(id.getBlankNodeId())));
		// a1 is a c1, so a1 _p1 y for some y, which is y p1 a1. Selecting ?O gives a1.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), RDF.type.asNode(), NodeFactory.createURI("http://c1")));
		model.commit();
		gos.analyze();
	
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?O   WHERE { ?S <http://p1>  ?O } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?O", "http://a1"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	
	/**
	 * Checks a restriction link reached through a stated inverse triple. The data gives b1 _p1 a1,
	 * where _p1 is the inverse of p1.
	 */
	@Test
	public void testQLPropAtom3() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		AnonId id = new AnonId("rest");
		AnonId id1 = new AnonId("rest1");
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://_p1"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p1")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p1")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), RDFS.subClassOf.asNode(), NodeFactory.createBlankNode(id.getBlankNodeId())));
		// Trace: b1 _p1 a1 gives a1 p1 b1, which puts a1 in the p1 restriction. That restriction
		// is under "some p-value", so a1 p y, and ?S is a1.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://b1"), NodeFactory.createURI("http://_p1"), NodeFactory.createURI("http://a1")));
		model.commit();
		gos.analyze();
	
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?S   WHERE { ?S <http://p>  ?O } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a1"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}

    /**
     * Same restriction link as testQLPropAtom3, but the p1 triple is stated directly: a1 p1 b1
     * makes a1 have some p-value, so ?S is a1.
     */
    @Test
	public void testQLPropAtom2() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		AnonId id = new AnonId("rest");
		AnonId id1 = new AnonId("rest1");
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p1")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), RDFS.subClassOf.asNode(), NodeFactory.createBlankNode(id.getBlankNodeId())));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		model.commit();
		gos.analyze();
	
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?S   WHERE { ?S <http://p>  ?O } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a1"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * Checks a property atom answered only from a class. c1 is under "some p1-value", and a1 is a
	 * c1, so a1 has a p1-edge even though none is stated.
	 */
	@Test
	public void testQLPropAtom1() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		AnonId id = new AnonId("rest");
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p1")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://c1"), RDFS.subClassOf.asNode(), NodeFactory.createBlankNode(id.getBlankNodeId())));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), RDF.type.asNode(), NodeFactory.createURI("http://c1")));
		model.commit();
		gos.analyze();
	
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		// ?O is not selected, so it may match the unnamed p1-value, and ?S is a1.
		String query = getPrefix() + " SELECT  ?S   WHERE { ?S <http://p1>  ?O } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a1"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();

	}
	
	/**
	 * Checks the reverse of testQLPropAtom1: "some p1-value" is under c1, so the subject of any p1
	 * triple is a c1. a1 p1 b1 makes a1 a c1.
	 */
	@Test
	public void testQLClassAtom1() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		AnonId id = new AnonId("rest");
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p1")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), RDFS.subClassOf.asNode(), NodeFactory.createURI("http://c1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		model.commit();
		gos.analyze();
		
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?S   WHERE { ?S rdf:type  <http://c1> } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a1"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}

	/**
	 * Checks the same variable used as subject and object with an inverse. a1 p1 a1 and p1 the
	 * inverse of p give a1 p a1, so ?S is a1.
	 */
	@Test
	public void testQLInv3() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://a1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p")));
		model.commit();
		gos.analyze();
	
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?S   WHERE { ?S <http://p> ?S } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a1"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * Checks an inverse combined with a sub-property between inverses. _p is the inverse of p, _p1
	 * is the inverse of p1, and _p1 is under _p.
	 */
	@Test
	public void testQLInvSub1() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);

		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://_p"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://_p1"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p1")));
		// Trace: a1 p1 b1 gives b1 _p1 a1, then b1 _p a1 through this triple, which is a1 p b1.
		// The query ?S p b1 therefore returns a1.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://_p1"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://_p")));
		model.commit();
		gos.analyze();
	
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?S   WHERE { ?S <http://p> <http://b1> } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a1"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * Here p1 is placed directly under _p, the inverse of p. a1 p1 b1 gives a1 _p b1, which is b1
	 * p a1, so ?S p a1 returns b1.
	 */
	@Test
	public void testQLInvSub() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);

		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://_p"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), RDFS.subPropertyOf.asNode(), NodeFactory.createURI("http://_p")));
		model.commit();
		gos.analyze();
	
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?S   WHERE { ?S <http://p> <http://a1> } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://b1"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * p1 and p2 are inverses, so a1 p1 b1 gives b1 p2 a1. The bound object a1 then selects ?S =
	 * b1.
	 */
	@Test
	public void testQLInv2() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);

		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p2")));
		model.commit();
		gos.analyze();
	
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?S   WHERE { ?S <http://p2> <http://a1> } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://b1"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * The pattern has a bound subject, and ?X is outside it. b1 p2 a1 is the one match, so one
	 * empty row is expected.
	 */
	@Test
	public void testGenSql2() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);

		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p2")));
		model.commit();
		gos.analyze();
	
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?X  WHERE { <http://b1> <http://p2> ?O } " ;
		ansLst.add(new HashMap<String, String>() {{  }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
    /**
     * p1 and p3 are both inverses of p2. a1 p1 b1 gives b1 p2 a1, which gives a1 p3 b1. That one
     * match shows as one empty row, since ?X is not in the pattern.
     */
    @Test
	public void testGenSql3() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);

		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p2")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p3"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p2")));

		model.commit();
		gos.analyze();
	
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?X  WHERE { ?O <http://p3> <http://b1>  } " ;
		ansLst.add(new HashMap<String, String>() {{  }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * Checks a class atom where the selected variable is missing from the pattern: two stated
	 * instances of b1 and no schema triples.
	 */
	@Test
	public void testQLClassAtomUnbound() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), RDF.type.asNode(), NodeFactory.createURI("http://b1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a2"), RDF.type.asNode(), NodeFactory.createURI("http://b1")));		
		model.commit();
		gos.analyze();
	
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		// Two instances are of type b1. ?S is not in the pattern, and the expected list holds
		// two rows with no bindings, one per instance.
		String query = getPrefix() + " SELECT  ?S WHERE {?O rdf:type <http://b1> } " ;
		ansLst.add(new HashMap<String, String>() {{  }});
		ansLst.add(new HashMap<String, String>() {{  }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * The query needs a p2 edge from a node to itself. The only p2 fact, b1 p2 a1 from the
	 * inverse, has different ends, so the expected list is empty.
	 */
	@Test
	public void testQLSameVarUnbound() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p2")));
	
		model.commit();
		gos.analyze();
	
		ArrayList<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?S WHERE {?O <http://p2> ?O } " ;
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * a2 p1 a2 is a loop, and its inverse gives a2 p2 a2. That is the one match for ?O p2 ?O. a1
	 * p1 b1 gives b1 p2 a1, which has different ends and is not a match. ?S is selected but not in
	 * the pattern, so the single row binds only ?O to a2.
	 */
	@Test
	public void testQLSameVar() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a2"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://a2")));

		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p2")));
	
		model.commit();
		gos.analyze();
	
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?S  ?O  WHERE {?O <http://p2> ?O } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?O", "http://a2"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}

	/**
	 * With a bound subject b1, the inverse fact b1 p2 a1 binds ?O to a1. ?S stays unbound because
	 * it is not in the pattern.
	 */
	@Test
	public void testQLInv1() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p2")));
		model.commit();
		gos.analyze();
	
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?S  ?O  WHERE {<http://b1> <http://p2> ?O } " ;
		ansLst.add(new HashMap<String, String>() {{  put("?O", "http://a1"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * Returns the full inverse pair: a1 p1 b1 with p1 the inverse of p2 gives b1 p2 a1, so ?S is
	 * b1 and ?O is a1.
	 */
	@Test
	public void testQLInv() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p2")));
		model.commit();
		gos.analyze();
	
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?S  ?O  WHERE {?S <http://p2> ?O } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://b1"); put("?O", "http://a1"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * Checks an all-variable pattern with inference. DISTINCT over ?S and ?O expects the three
	 * stated pairs plus the inferred b1/a1 pair from the inverse, four rows in all.
	 */
	@Test
	public void testQLUnbound2() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p2")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a3"), NodeFactory.createURI("http://p3"), NodeFactory.createURI("http://b3")));
		
		model.commit();
		gos.analyze();
		
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  DISTINCT ?S  ?O  WHERE {?S ?P ?O } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://b1"); put("?O", "http://a1"); }});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a1"); put("?O", "http://b1"); }});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a3"); put("?O", "http://b3"); }});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://p1"); put("?O", "http://p2"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * Checks an all-variable pattern where inference adds an edge to an unnamed value. The rows
	 * expected for the restriction triples give their blank-node subjects by the AnonId labels.
	 */
	@Test
	public void testQLUnbound6() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a2"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b2")));
		
		
		AnonId id = new AnonId("rest2");
		AnonId id1 = new AnonId("rest1");
		
		// rest1 is "some p1-value" and rest2 is "some p2-value", with rest1 under rest2. So a2,
		// which has a p1-edge, also has some p2-value.
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p1")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.onProperty.asNode(), NodeFactory.createURI("http://p2")));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), OWL.someValuesFrom.asNode(), OWL.Thing.asNode()));
		model.getGraph().add(Triple.create(NodeFactory.createBlankNode(id1.getBlankNodeId()), RDFS.subClassOf.asNode(), NodeFactory.createBlankNode(id.getBlankNodeId())));
		
		model.commit();
		gos.analyze();
		
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		// Seven rows are expected: a2 with p1 as stated, a2 with p2 as inferred, and one row for
		// each of the five triples whose subject is a blank node. ?O is not selected, so the
		// unnamed p2-value of a2 needs no binding.
		String query = getPrefix() + " SELECT  ?S ?P  WHERE {?S ?P ?O } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a2"); put("?P", "http://p1");}});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a2"); put("?P", "http://p2");}});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "rest1"); put("?P", "http://www.w3.org/2000/01/rdf-schema#subClassOf");}});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "rest2"); put("?P", "http://www.w3.org/2002/07/owl#someValuesFrom");}});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "rest1"); put("?P", "http://www.w3.org/2002/07/owl#someValuesFrom");}});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "rest1"); put("?P", "http://www.w3.org/2002/07/owl#onProperty");}});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "rest2"); put("?P", "http://www.w3.org/2002/07/owl#onProperty");}});
		
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * Checks rdf:type with both the subject and the class unbound. a1 is a c1, and c1 is under c2,
	 * so a1 gets both types. ?P is selected but not in the pattern, so it is absent from every
	 * row.
	 */
	@Test
	public void testQLUnbound5() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://c1"), RDFS.subClassOf.asNode(), NodeFactory.createURI("http://c2")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p2")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), RDF.type.asNode(), NodeFactory.createURI("http://c1")));
		model.commit();
		gos.analyze();
		
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT DISTINCT ?S ?P ?O  WHERE {?S rdf:type ?O } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a1"); put("?O", "http://c2"); }});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a1"); put("?O", "http://c1"); }});

    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
	/**
	 * Checks the full ?S ?P ?O pattern with DISTINCT. Six rows are expected: the four stated
	 * triples plus the inferred a1 rdf:type c2 and b1 p2 a1.
	 */
	@Test
	public void testQLUnbound4() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://c1"), RDFS.subClassOf.asNode(), NodeFactory.createURI("http://c2")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p2")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), RDF.type.asNode(), NodeFactory.createURI("http://c1")));
		model.commit();
		gos.analyze();
		
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT DISTINCT ?S ?P ?O  WHERE {?S ?P ?O } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://c1"); put("?P", "http://www.w3.org/2000/01/rdf-schema#subClassOf"); put("?O", "http://c2");}});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a1"); put("?P", "http://www.w3.org/1999/02/22-rdf-syntax-ns#type"); put("?O", "http://c2"); }});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a1"); put("?P", "http://www.w3.org/1999/02/22-rdf-syntax-ns#type"); put("?O", "http://c1");}});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://b1"); put("?P", "http://p2"); put("?O", "http://a1"); }});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a1"); put("?P", "http://p1"); put("?O", "http://b1");  }});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://p1"); put("?P", "http://www.w3.org/2002/07/owl#inverseOf"); put("?O", "http://p2"); }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}

	/**
	 * Reduced form of testQLUnbound4 without class triples. Three rows are expected: the two
	 * stated triples and the inverse fact b1 p2 a1.
	 */
	@Test
	public void testQLUnbound3() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p2")));
		
		model.commit();
		gos.analyze();
		
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT DISTINCT ?S ?P ?O  WHERE {?S ?P ?O } " ;
		ansLst.add(new HashMap<String, String>() {{  put("?S", "http://b1"); put("?P", "http://p2"); put("?O", "http://a1");}});
		ansLst.add(new HashMap<String, String>() {{  put("?S", "http://a1"); put("?P", "http://p1"); put("?O", "http://b1"); }});
		ansLst.add(new HashMap<String, String>() {{  put("?S", "http://p1"); put("?P", "http://www.w3.org/2002/07/owl#inverseOf"); put("?O", "http://p2");   }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}

	/**
	 * Same data and expected facts as testQLUnbound3, but ?P is not selected. Each row holds only
	 * ?S and ?O, three rows in all.
	 */
	@Test
	public void testQLUnbound1() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		gos.removeAll();
		Model model = new ModelCom(gos);
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"), OWL.inverseOf.asNode(), NodeFactory.createURI("http://p2")));
		
		model.commit();
		gos.analyze();
		
		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT DISTINCT ?S  ?O  WHERE {?S ?P ?O } " ;
		ansLst.add(new HashMap<String, String>() {{  put("?S", "http://b1");  put("?O", "http://a1");}});
		ansLst.add(new HashMap<String, String>() {{  put("?S", "http://a1"); put("?O", "http://b1"); }});
		ansLst.add(new HashMap<String, String>() {{  put("?S", "http://p1");  put("?O", "http://p2");   }});
    	TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		model.close();
		gos.close();
	}
	
    /**
     * Checks a chain of subclasses: c1 is under c2 and c2 is under c3. So instances of c1, c2 and
     * c3 are all answers for c3. ?O is selected but not in the pattern, so rows bind only ?S.
     */
    @Test
	public void testQL1() throws SQLException
	{
		GraphOracleSem gos = new GraphOracleSem(oracle, modelName+"_TEST"); 		
		Model model = new ModelCom(gos);
		gos.removeAll();
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), RDF.type.asNode(), NodeFactory.createURI("http://c1")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a2"), RDF.type.asNode(), NodeFactory.createURI("http://c2")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://a3"), RDF.type.asNode(), NodeFactory.createURI("http://c3")));
		
		// Trace: a1 is a c1, so it is a c2 and then a c3. a2 is a c2, so it is a c3. a3 is a c3 as
		// stated. Three rows are expected.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://c1"), RDFS.subClassOf.asNode(), NodeFactory.createURI("http://c2")));
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://c2"), RDFS.subClassOf.asNode(), NodeFactory.createURI("http://c3")));
		model.commit();
		gos.analyze();

		List<HashMap<String, String>> ansLst = new ArrayList<HashMap<String, String>>();
		String query = getPrefix() + " SELECT  ?S  ?O  WHERE {?S rdf:type <http://c3> } " ;
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a1");   }});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a2");   }});
		ansLst.add(new HashMap<String, String>() {{ put("?S", "http://a3");   }});
		TestUtils.runQuery(QueryFactory.create(query,  Syntax.syntaxARQ),  model, System.out, ansLst, true);

		
		model.close();
		gos.close();
	}
	
    /**
	 * Query and show the results
	 * 
	 * @param query Query
	 * @param model Model
	 */
	void runQuery(Query query, Model model, PrintStream out, List<HashMap<String, String>> queryResults, boolean checkAnswers) {
		// Delegates to the six-argument form with showSolutions set to true, so each solution is
		// printed to out.
		runQuery(query, model, out, queryResults, checkAnswers, true);
	}
	
	/**
	 * Query and show the results
	 * 
	 * @param query Query
	 * @param model Model
	 * @param showSolutions if true shows solutions else don't show  them.
	 */
	void runQuery(Query query, Model model, PrintStream out, List<HashMap<String, String>> queryResults,
			boolean checkAnswers, boolean showSolutions) {

		// The start time, the free heap and the total heap are sampled before the query is built.
		// TestUtils.reportStats receives them together with the row count to report cost.
		long start = System.currentTimeMillis();
		long memStart = Runtime.getRuntime().freeMemory();
		long total = Runtime.getRuntime().totalMemory();

		int count = 0;
		if (log.isDebugEnabled()) {
			log.debug("\n\nrunQuery: start with query = " + query);
		}

		// The query is run by Jena's QueryExecutionFactory over the given model. For a model built
		// on GraphOracleSem, this reaches the Oracle store through that graph.
		QueryExecution qe = QueryExecutionFactory.create(query, model);

		try {
			ResultSet rs = qe.execSelect();

			// Each solution is read once and counted. When showSolutions is true, it is also
			// printed as "runQuery: soln" followed by its bindings.
			while (rs.hasNext()) {
				QuerySolution qs = rs.nextSolution();
				if (showSolutions) {
					out.println("runQuery: soln " + qs);
				}
				count++;
			}

		} finally {
			// Closed in finally so the execution is released even if execSelect or iteration
			// throws. In that case the stats below are skipped and the exception is passed on.
			if (qe != null) {
				qe.close();
			}
		}

		// count is the number of solutions read, so a query with no matches reports zero rows.
		TestUtils.reportStats(start, memStart, total, count, "runQuery", out);
		log.debug("runQuery: done");
	}

}
