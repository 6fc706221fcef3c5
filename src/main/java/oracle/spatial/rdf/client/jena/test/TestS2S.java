/*
 * Runs SPARQL queries through Jena against two small GraphOracleSem-backed models and checks each
 * result set with TestUtils.runQuery. setUp fills both models once and keeps them in static
 * fields, so every test instance reads the same data. The first instance built registers a
 * shutdown hook that calls teardown at JVM exit to drop both models and dispose the connection.
 * Each test builds query text, usually behind getPrefix, parses it with ARQ syntax and passes a
 * list of expected rows. An empty map stands for one row with no projected bindings, and an empty
 * list means no rows.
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

import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OraclePool;
import oracle.spatial.rdf.client.jena.OracleUtils;
import oracle.spatial.rdf.client.jena.SimpleLog;

import org.junit.Before;
import org.junit.Test;

/**
 * Each test method reads from modelCom (first dataset) or modelCom2 (second dataset); the triples
 * listed in setUp are the whole of each dataset, so every expected row below can be traced back to
 * them.
 */
public class TestS2S extends TestCase
{
  /**
   * Connection taken from the shared OracleTestSuite pool; setUp sets it, and teardown disposes it
   * and resets it to null.
   */
  static Oracle oracle_2 = null;
  /**
   * Holds the first dataset: (a1 p1 b1), (a1 p1 b2), (a2 p2 b1), (a2 p1 c1). It is static, so once
   * it is set, later setUp calls skip reloading.
   */
  static ModelCom modelCom = null;
  /**
   * Holds the second dataset: (a1 p1 b1), (b1 p1 c1), (a3 p2 b1), (a1 p2 c2), and (a4 p4 a blank
   * node labelled t4).
   */
  static ModelCom modelCom2 = null;
  /**
   * Base store name read from the modelName system property plus "_optional"; the second model
   * uses this name plus "_1".
   */
  static String  modelName = null;
  static SimpleLog log = SimpleLog.getLog(TestOptional2SQL.class);
  /**
   * Static guard so that only one shutdown hook is registered, even though a TestCase runner
   * builds one instance per test method.
   */
  static boolean addedHook = false;

  /**
   * Registers the shutdown hook on first construction only. The hook captures this instance, but
   * teardown works only on static state, so any instance would do.
   */
  public TestS2S(String name)
  {
    super(name);
    if (addedHook == false)
    {
      addedHook = true;
      // The hook runs at JVM exit, after all tests, so the models stay in place for the whole run
      // and are dropped once at the end.
      Runtime.getRuntime().addShutdownHook(new Thread()
      {
        @Override
        public void run()
        {
          try
          {
            TestS2S.this.teardown();
          }
          catch(Throwable t)
          {
            // Failures at shutdown are logged at debug level and not rethrown, so they can't
            // disturb JVM exit.
            if (TestS2S.log != null)
            {
                TestS2S.log.debug("Shutdown: ", t);
            }
          }
        }
      });
    }
  }
  
  public TestS2S() {}

  @Before
  public void setUp() throws SQLException
  {
    //if both models have already been created, just return.
    if ( (modelCom != null) && (modelCom2 != null)) {return;}
    
    // Connection settings come from system properties; a missing modelName concatenates to
    // "null_optional" instead of failing.
    String jdbcUrl = System.getProperty("jdbcUrl");
    String dbUser = System.getProperty("dbUser");
    String dbPassword = System.getProperty("dbPassword");
    modelName = System.getProperty("modelName");
    modelName += "_optional";
    // The pool is shared with the suite and created lazily, so the first test class to run decides
    // the connection settings.
    if (OracleTestSuite.op == null)
    {
      OracleTestSuite.op = new OraclePool(jdbcUrl, dbUser,
          dbPassword);
    }
    // Both models are built on this single connection, so teardown must drop them before dispose.
    oracle_2 = OracleTestSuite.op.getOracle();
    
    // Four triples give a1 two p1 objects and a2 one p2 and one p1 object. The ORDER BY and
    // DISTINCT tests depend on exactly these duplicates and ties.
    GraphOracleSem oracleGraphEdit = new GraphOracleSem(oracle_2, modelName);
    modelCom = new ModelCom(oracleGraphEdit);
    modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), 
	        NodeFactory.createURI("http://b1")));
    modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), 
	        NodeFactory.createURI("http://b2")));
    modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://a2"), NodeFactory.createURI("http://p2"), 
	        NodeFactory.createURI("http://b1")));
    modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://a2"), NodeFactory.createURI("http://p1"), 
	        NodeFactory.createURI("http://c1")));
    // Commit persists the added triples before analyze is called on the same graph; the second
    // model follows the same order.
    modelCom.commit();
    oracleGraphEdit.analyze();


    // The second model adds a chain a1 p1 b1 and b1 p1 c1 for the blank-node join tests, and a4 p4
    // blank node for the labelled blank-node test.
    GraphOracleSem oracleGraphEdit2 = new GraphOracleSem(oracle_2, modelName + "_1");
    modelCom2 = new ModelCom(oracleGraphEdit2);
    modelCom2.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"), 
	    NodeFactory.createURI("http://b1")));
    modelCom2.getGraph().add(Triple.create(NodeFactory.createURI("http://b1"), NodeFactory.createURI("http://p1"), 
	    NodeFactory.createURI("http://c1")));
    modelCom2.getGraph().add(Triple.create(NodeFactory.createURI("http://a3"), NodeFactory.createURI("http://p2"), 
	    NodeFactory.createURI("http://b1")));
    modelCom2.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p2"), 
	    NodeFactory.createURI("http://c2")));
    // The blank node's label is "t4"; testS2S7 names it in its query with the <_:t4> form.
    AnonId anonA = new AnonId("t4");
    modelCom2.getGraph().add(Triple.create(NodeFactory.createURI("http://a4"), NodeFactory.createURI("http://p4"), 
	    NodeFactory.createBlankNode(anonA.getBlankNodeId())));
    modelCom2.commit();
    oracleGraphEdit2.analyze();

  }
  
  

  /**
   * Lowercase name: this is not TestCase's tearDown, so it runs only from the shutdown hook, never
   * between tests.
   */
  public void teardown()  throws SQLException
  {

	    // A null connection means teardown already ran, so a second call does nothing.
	    if (oracle_2 == null) {return;}
	 // On a closed connection nothing is dropped or disposed, and oracle_2 stays set.
	 if (oracle_2.getConnection().isClosed() == false)
	    {
	      //drop model
	      try
	      {  
	        // Drop and close errors are swallowed, so a model that is already gone doesn't stop
	        // dispose below from running.
	        OracleUtils.dropSemanticModel(oracle_2, modelName);
	        OracleUtils.dropSemanticModel(oracle_2, modelName+"_1");
	        modelCom.close();
	        modelCom2.close();
	      }
	      catch (Exception d)
	      {
	    
	      }
	      oracle_2.dispose();


	      // Clearing the field makes later teardown calls return at the null check.
	      oracle_2 = null;

	    }
  }
  
  

  /**
   * With no ORDER BY, the row at OFFSET 1 depends on the order the store returns. The expected row
   * a1 p1 b1 holds for that order, not for any sort.
   */
  @Test
  public void testS2S020()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+
	"" +
	" SELECT DISTINCT ?P ?S ?O " +
	" WHERE {?S ?P ?O} LIMIT 1 OFFSET 1";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a1"); put("?P", "http://p1"); put("?O", "http://b1");}});
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	// This is the only call that passes an extra false argument to runQuery.
	TestUtils.runQuery(query, modelCom, System.out, expectedInDC, false);
  }
  
  /**
   * Descending sort on S, then P, then O gives: a2 p2 b1, a2 p1 c1, a1 p1 b2, a1 p1 b1. OFFSET 1
   * LIMIT 1 picks the second row, a2 p1 c1.
   */
  @Test
  public void testS2S019()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT  ?P ?S ?O " +
	" WHERE {?S ?P ?O} " +
	" ORDER BY DESC(?S) DESC(?P) DESC(?O) LIMIT 1 OFFSET 1";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a2"); put("?P", "http://p1"); put("?O", "http://c1");}});
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom, System.out, expectedInDC);
  }
  
  
  /**
   * DISTINCT ?P ?S sorted by ?S ascending; OFFSET 0 LIMIT 1 keeps only the first pair, a1 p1.
   */
  @Test
  public void testS2S018()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT DISTINCT ?P ?S " +
	"WHERE {?S ?P ?O} " +
	" ORDER BY ASC(?S) ?P ?O LIMIT 1 OFFSET 0";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a1"); put("?P", "http://p1"); }});
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom, System.out, expectedInDC);
  }
  
  
  /**
   * All four triples of the first model come back as full S/P/O rows.
   */
  @Test
  public void testS2S017()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT ?P ?S ?O " +
	" WHERE {?S ?P ?O} " +
	" ORDER BY ?S ?P ?O";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a1"); put("?P", "http://p1"); put("?O", "http://b1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a1"); put("?P", "http://p1"); put("?O", "http://b2");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a2"); put("?P", "http://p2"); put("?O", "http://b1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a2"); put("?P", "http://p1"); put("?O", "http://c1");}});
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom, System.out, expectedInDC);
  }
  
  
  /**
   * ?P never occurs in the pattern because the predicate is fixed to p1, so each row binds only ?S
   * and ?O. The three p1 triples give three rows.
   */
  @Test
  public void testS2S016()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT ?P ?S ?O " +
	" WHERE {?S <http://p1> ?O} " +
	" ORDER BY ?S ?O ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a1"); put("?O", "http://b1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a1");  put("?O", "http://b2");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a2");  put("?O", "http://c1");}});
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom, System.out, expectedInDC);
  }
  
  
  /**
   * The pairs (a1,p1) twice, (a2,p2) and (a2,p1) collapse under DISTINCT to three. Sorting by ?O
   * puts a2's b1 row before its c1 row, so p2 comes before p1.
   */
  @Test
  public void testS2S015()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT DISTINCT ?P ?S " +
	" WHERE {?S ?P ?O} " +
	" ORDER BY ?S ?O ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a1"); put("?P", "http://p1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a2");  put("?P", "http://p2");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a2");  put("?P", "http://p1");}});
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom, System.out, expectedInDC);
  }
  
  
  /**
   * Only two distinct predicates exist, p1 and p2. Sorting by DESC(?S) puts a2's rows first, and
   * a2's rows hold both predicates.
   */
  @Test
  public void testS2S014()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT DISTINCT ?P " +
	" WHERE {?S ?P ?O} " +
	" ORDER BY DESC(?S) ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{  put("?P", "http://p2"); }});
	expectedInDC.add(new HashMap<String, String>() {{  put("?P", "http://p1");  }});
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom, System.out, expectedInDC);
  }
  
  
  /**
   * DISTINCT over predicates of the first model yields p1 and p2.
   */
  @Test
  public void testS2S013()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT DISTINCT ?P " +
	" WHERE {?S ?P ?O} " +
	" ORDER BY ?S ?P ?O ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{  put("?P", "http://p1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?P", "http://p2");}});
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom, System.out, expectedInDC);
  }
  
  
  /**
   * Same pairs as testS2S015 but ordered by S then P, so a2's p1 row precedes its p2 row.
   */
  @Test
  public void testS2S012()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT DISTINCT ?P ?S " +
	" WHERE {?S ?P ?O} " +
	" ORDER BY ?S ?P ?O ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a1"); put("?P", "http://p1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a2");  put("?P", "http://p1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a2");  put("?P", "http://p2");}});
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom, System.out, expectedInDC);
  }
  
  
  /**
   * ?P is projected but never bound by the fixed-predicate pattern. Each of the three p1 matches
   * therefore yields an empty row.
   */
  @Test
  public void testS2S0111()
  {
	List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT ?P " +
	" WHERE {?S <http://p1> ?O} " +
	" ORDER BY ?O ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{   }});
	expectedInDC.add(new HashMap<String, String>() {{   }});
	expectedInDC.add(new HashMap<String, String>() {{  }});
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom, System.out, expectedInDC);
	}
  
  
  /**
   * The pattern is fully ground and matches once, giving one solution with nothing bound. ORDER BY
   * on a constant expression doesn't change that single empty row.
   */
  @Test
  public void testS2S010()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT DISTINCT ?P " +
	" WHERE {<http://a1> <http://p1> <http://b1>} " +
	" ORDER BY isIRI(<http://a1>) ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{  }});
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom, System.out, expectedInDC);
  }
  
  
  /**
   * Ordering by a variable that is unbound in every row still leaves the one empty row.
   */
  @Test
  public void testS2S09()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT DISTINCT ?P " +
	" WHERE {<http://a1> <http://p1> <http://b1>} " +
	" ORDER BY ?P ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{  }});
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom, System.out, expectedInDC);
  }
  

  /**
   * ?O does not occur in the WHERE clause; ordering by it still returns the single empty row.
   */
  @Test
  public void testS2S08()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT DISTINCT ?P " +
	" WHERE {<http://a1> <http://p1> <http://b1>} " +
	" ORDER BY ?O ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{  }});
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom, System.out, expectedInDC);
  }
  

  
  /**
   * Without ORDER BY, the ground match gives one row with ?S and ?P both unbound.
   */
  @Test
  public void testS2S07()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT DISTINCT ?S ?P " +
	" WHERE {<http://a1> <http://p1> <http://b1>} " +
	" ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{  }});
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom, System.out, expectedInDC);
  }
  
  /**
   * The relative IRIs <1>, <2> and <3> match no stored triple, so the expected list is empty: no
   * rows at all, not one empty row.
   */
  @Test
  public void testS2S00()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT DISTINCT ?P " +
	" WHERE {<1> <2> <3>} " +
	" ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom, System.out, expectedInDC);
  }
  
  
  /**
   * Sorted by P ascending, then S descending: under p1, a2 comes before a1; then p2 with a2.
   */
  @Test
  public void testS2S06()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT DISTINCT ?P ?S " +
	"WHERE {?S ?P ?O}" +
	" ORDER BY ?P DESC(?S) ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a2"); put("?P", "http://p1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a1"); put("?P", "http://p1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a2"); put("?P", "http://p2");}});
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom, System.out, expectedInDC);
  }
  
  
  /**
   * Sorted by S then P: (a1,p1), (a2,p1), (a2,p2).
   */
  @Test
  public void testS2S05()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT DISTINCT ?P ?S " +
	"WHERE {?S ?P ?O}" +
	" ORDER BY ?S ?P ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a1"); put("?P", "http://p1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a2");  put("?P", "http://p1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a2");  put("?P", "http://p2");}});
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom, System.out, expectedInDC);
  }
  
  
  /**
   * Projecting only ?S with DISTINCT collapses the four triples to a1 and a2; ordering by ?P,
   * which is not projected, doesn't change that.
   */
  @Test
  public void testS2S04()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT DISTINCT ?S " +
	"WHERE {?S ?P ?O}" +
	" ORDER BY ?S ?P ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a2");}});
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom, System.out, expectedInDC);
  }
  
  
  /**
   * Same two distinct subjects as above, ordered by ?S alone.
   */
  @Test
  public void testS2S03()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT DISTINCT ?S " +
	"WHERE {?S ?P ?O}" +
	" ORDER BY ?S ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?S", "http://a2");}});
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom, System.out, expectedInDC);
  }
  
  /**
   * No DISTINCT, so each of the five triples of the second model yields its subject. a1 appears
   * twice because it has two triples.
   */
  @Test
  public void testS2S1()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT ?s WHERE {?s ?p ?o } ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://a1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://b1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://a3");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://a1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://a4");}});
	
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom2, System.out, expectedInDC);
  }
  
  
  /**
   * The first OPTIONAL matches nothing and leaves ?a1 unbound. The second then binds ?a1 through
   * (a1 p2 c2), giving the row (a1, c2).
   */
  @Test
  public void testS2S2()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT ?s ?a1 WHERE {?s <http://p2> <http://c2>. " +
	" OPTIONAL {?s <http://nomatch> ?a1}" +
	" OPTIONAL {?s <http://p2> ?a1 }  } ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://a1"); put("?a1", "http://c2"); }});
	
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom2, System.out, expectedInDC);
  }
  
  /**
   * The p5 OPTIONAL never matches, and its ?y is not projected, so the single required match a1
   * still comes through.
   */
  @Test
  public void testS2S3()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT ?x " +
	"WHERE {?x <http://p1> <http://b1> OPTIONAL { ?y <http://p5> <http://b1> } " +
	"} ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	
	expectedInDC.add(new HashMap<String, String>() {{  put("?x", "http://a1");}});
	
	
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom2, System.out, expectedInDC);
  }
  
  /**
   * In a query pattern, _:a acts as an unprojected variable, so it matches every object; the
   * result equals testS2S1's five subjects.
   */
  @Test
  public void testS2S4()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT ?s WHERE {?s ?p _:a } ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://a1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://b1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://a3");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://a1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://a4");}});
	
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom2, System.out, expectedInDC);
  }
  
  /**
   * Only the p1 triples match: (a1 p1 b1) and (b1 p1 c1), so the rows are a1 and b1.
   */
  @Test
  public void testS2S5()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT ?s WHERE {?s <http://p1> _:a } ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://a1");}});
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://b1");}});
	
	
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom2, System.out, expectedInDC);
  }
  
  /**
   * The shared _:a forces a two-step p1 chain. a1 to b1 to c1 qualifies; b1 to c1 stops because c1
   * has no p1 triple.
   */
  @Test
  public void testS2S6()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT ?s WHERE {?s <http://p1> _:a. _:a <http://p1> _:b} ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://a1");}});
	
	
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom2, System.out, expectedInDC);
  }
  

  /**
   * ARQ reads <_:t4> as the blank node with label t4 stored in setUp. A match gives one row, and
   * SELECT * over a ground pattern has no variables, so that row is empty.
   */
  @Test
  public void testS2S7()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT * WHERE {<http://a4> <http://p4> <_:t4>.} ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	
	expectedInDC.add(new HashMap<String, String>() {{  }});
	
    
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom2, System.out, expectedInDC);
  }
  
  /**
   * No (a4 p4 b1) triple exists; a4's p4 object is the blank node, so no rows are expected.
   */
  @Test
  public void testS2S8()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT * WHERE {<http://a4> <http://p4> <http://b1> } ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	
    
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom2, System.out, expectedInDC);
  }
  

  /**
   * Only a4 has p4, and its object is not b1, so the result is empty.
   */
  @Test
  public void testS2S9()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT ?s WHERE {?s <http://p4> <http://b1> } ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	
    
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom2, System.out, expectedInDC);
  }
  
  /**
   * LIMIT on an empty result still returns nothing.
   */
  @Test
  public void testS2S10()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT ?s WHERE {?s <http://p4> <http://b1> } LIMIT 1 ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	
    
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom2, System.out, expectedInDC);
  }
  
  /**
   * OFFSET 3 beyond an empty result still yields no rows.
   */
  @Test
  public void testS2S11()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT ?s WHERE {?s <http://p4> <http://b1> } LIMIT 10 OFFSET 3 ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	
    
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom2, System.out, expectedInDC);
  }
  
  /**
   * ORDER BY plus LIMIT on the same empty match also yields no rows.
   */
  @Test
  public void testS2S12()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT ?s WHERE {?s <http://p4> <http://b1> }  ORDER BY ?s LIMIT 1 ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	
    
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom2, System.out, expectedInDC);
  }
  
  /**
   * The ground triple exists in the second model, so one empty row is expected; ?s is unbound.
   */
  @Test
  public void testS2S13()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT ?s  WHERE {<http://a1> <http://p1> <http://b1> } ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	
	expectedInDC.add(new HashMap<String, String>() {{   }});
	
    
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom2, System.out, expectedInDC);
  }
  
  /**
   * No reverse triple (o p s) exists for any stored triple, so the OPTIONAL never binds. All five
   * base rows stay, with a1 appearing twice.
   */
  @Test
  public void testS2S14()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT ?s  WHERE {?s ?p ?o. OPTIONAL {?o ?p ?s}} ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://a1");  }});
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://b1");  }});
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://a1");  }});
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://a3");  }});
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://a4");  }});
	
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom2, System.out, expectedInDC);
  }
  
  /**
   * Without getPrefix. Traced: a1 gives (p1,b1) and (p2,c2). The first OPTIONAL binds x=a1 only
   * where a1 p1 b1 holds. In the second row x is still unbound, so the next OPTIONAL binds it
   * through a1 p2 c2. Both rows end with x=a1.
   */
  @Test
  public void testS2S15()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = " SELECT * " +
	" WHERE {<http://a1> ?p ?o. OPTIONAL {?x <http://p1> ?o}" +
	" OPTIONAL {?x ?p <http://c2>} } ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{ put("?p", "http://p1"); put("?o", "http://b1");put("?x", "http://a1");}});
	expectedInDC.add(new HashMap<String, String>() {{ put("?p", "http://p2"); put("?o", "http://c2");put("?x", "http://a1");}});	
	
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom2, System.out, expectedInDC);
  }
  
  /**
   * The inner group is evaluated on its own: it gives (x=a1,o=b1,p=p2) and (x=b1,o=c1). Neither
   * agrees with outer row (p1,b1) or (p2,c2) on both p and o, so x stays unbound in both rows.
   */
  @Test
  public void testS2S16()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = " SELECT * " +
	" WHERE {<http://a1> ?p ?o. OPTIONAL {?x <http://p1> ?o " +
	"OPTIONAL {?x ?p <http://c2>} }} ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	expectedInDC.add(new HashMap<String, String>() {{ put("?p", "http://p1"); put("?o", "http://b1");}});
	expectedInDC.add(new HashMap<String, String>() {{ put("?p", "http://p2"); put("?o", "http://c2");}});
	
	
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom2, System.out, expectedInDC);
  }
  
  /**
   * The OPTIONAL can only add ?p1/?o1 bindings, which are dropped by projection. DISTINCT over the
   * four subjects gives a1, b1, a3, a4.
   */
  @Test
  public void testS2S17()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT DISTINCT ?s WHERE {?s ?p ?o " +
	" OPTIONAL {?s ?p1 ?o1 } } ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://a1");  }});
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://b1");  }});
	
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://a3");  }});
	expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://a4");  }});
	
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom2, System.out, expectedInDC);
  }
  
  /**
   * ?x is not in the pattern, so each of the five triples yields an empty row.
   */
  @Test
  public void testS2S18()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = getPrefix()+ "" +
	" SELECT ?x WHERE {?s ?p ?o } ";
	List<Map> expectedInDC=new ArrayList<Map>() ;
	
	expectedInDC.add(new HashMap<String, String>() {{  }});
	expectedInDC.add(new HashMap<String, String>() {{  }});
	expectedInDC.add(new HashMap<String, String>() {{  }});
	expectedInDC.add(new HashMap<String, String>() {{  }});
	expectedInDC.add(new HashMap<String, String>() {{  }});
	
	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom2, System.out, expectedInDC);
  }
  
  
  /**
   * Uses its own store, so its typed literal doesn't change the shared datasets.
   */
  @Test
  public void testS2S19() throws SQLException
  {
    // The name is built from TestOptional2SQL's modelName plus "_2".
    String tempModelName = TestOptional2SQL.modelName + "_2";
    // The drop here clears a leftover store from an earlier run; an SQLException, such as when the
    // store doesn't exist, is ignored.
    try
    {
     OracleUtils.dropSemanticModel(oracle_2, tempModelName);
    }
    catch (SQLException e)
    {
      
    }
    GraphOracleSem oracleGraphEdit = new GraphOracleSem(oracle_2, tempModelName);
    // This local variable hides the static modelCom for the rest of the method.
    ModelCom modelCom = new ModelCom(oracleGraphEdit);
    
    // The stored object is the integer literal with lexical form "11".
    modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://aint1"), NodeFactory.createURI("http://p2"),
        NodeFactory.createLiteral("11", null, XSDDatatype.XSDinteger)));
    List<Map> expectedInDC=new ArrayList<Map>() ;
    // The query asks for lexical form "011". Expecting aint1 means the match compares integer
    // values, where 011 and 11 are equal, not lexical strings.
    String sparqlQueryString = getPrefix() + "" +
    	" PREFIX xsd:     <http://www.w3.org/2001/XMLSchema#> " + 
    	" SELECT ?s  WHERE {?s ?p \"011\"^^xsd:integer. }  ";

    expectedInDC.add(new HashMap<String, String>() {{  put("?s", "http://aint1");  }});
    
    Query query = QueryFactory.create(sparqlQueryString,
      Syntax.syntaxARQ);
    // This test uses runQuerySorted instead of runQuery.
    TestUtils.runQuerySorted(query, modelCom, System.out, expectedInDC);
    oracleGraphEdit.close();
   
    // The second drop removes the temporary store; unlike the first, an SQLException here is
    // thrown and fails the test.
    OracleUtils.dropSemanticModel(oracle_2, tempModelName);
    
  }
  
  /**
   * Every query built with this prefix carries the ORACLE_SEM_FS_NS namespace ending in s2s. No
   * pattern uses the prefix, so it adds no bindings of its own.
   */
  private String getPrefix()
  {
    return "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#s2s> ";
  }
  
  
  /**
   * Declares the ORACLE_SEM_FS_NS prefix with a namespace ending in result_cache, not getPrefix.
   * The two required patterns use predicates absent from the second model, so no row survives, and
   * the ten OPTIONALs never get evaluated against a match.
   */
  @Test
  
  public void testS2S20()
  {
    List<Map> rv=new ArrayList<Map>(); 
	String sparqlQueryString = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache> "+
			" SELECT * WHERE { ?r <http://data.studio.example/rdf/+lomd/+field/show> \"dragon\" ." + 
			" ?r <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://data.studio.example/rdf/+lomd/+fieldType/ResourceType/movie> . " +
			" OPTIONAL { ?r <http://data.studio.example/rdf/+lomd/+field/label> ?f0 }" +
            " OPTIONAL { ?r <http://data.studio.example/rdf/+lomd/+field/created> ?f1 }" +
            " OPTIONAL { ?r <http://data.studio.example/rdf/+lomd/+field/artist> ?f2 }" +
            " OPTIONAL {  ?r <http://data.studio.example/rdf/+lomd/+field/movieType> ?f3 }" +
            " OPTIONAL { ?r <http://data.studio.example/rdf/+lomd/+field/show> ?f4 }" +
            " OPTIONAL {?r <http://data.studio.example/rdf/+lomd/+field/sequence> ?f5 }" +
            " OPTIONAL { ?r <http://data.studio.example/rdf/+lomd/+field/shot> ?f6 }" +
            " OPTIONAL { ?r <http://data.studio.example/rdf/+lomd/+field/movieFilename> ?f7  }" + 
            " OPTIONAL {  ?r <http://data.studio.example/rdf/+lomd/+field/description> ?f8  }" +
            " OPTIONAL {  ?r <http://data.studio.example/rdf/+lomd/+field/noteProperty> ?f9 } }";
	List<Map> expectedInDC=new ArrayList<Map>() ;

	Query query = QueryFactory.create(sparqlQueryString,
		Syntax.syntaxARQ);
	TestUtils.runQuery(query, modelCom2, System.out, expectedInDC);
  }
}
