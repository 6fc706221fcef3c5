/*
 * Runs SPARQL property-path queries (sequence, alternative, inverse, `*`, `+`, `?`, and ARQ's
 * `{n,m}` and binary `^` forms) against an Oracle-backed Jena graph. setUp loads one small data
 * set once into static fields shared by every test instance, and can swap in an in-memory copy. A
 * JVM shutdown hook, registered by the first instance built through the String constructor, drops
 * that model and disposes the connection. Each test parses a query in ARQ syntax, builds a list of
 * expected variable-to-value rows, and hands both to TestUtils.runQuery with the model. Tests that
 * need their own data create a second model named modelName plus "_1" and drop it in a finally
 * block.
 */
package oracle.spatial.rdf.client.jena.test;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.Syntax;
import org.apache.jena.rdf.model.AnonId;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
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
import oracle.spatial.rdf.client.jena.ModelOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OraclePool;
import oracle.spatial.rdf.client.jena.OracleUtils;
import oracle.spatial.rdf.client.jena.QueryOptions;
import oracle.spatial.rdf.client.jena.SimpleLog;

import org.junit.Before;
import org.junit.Test;

/**
 * Extends JUnit 3's TestCase, which builds a fresh instance for each test method, so anything that
 * must last between tests lives in the static fields below.
 */
public class TestPropertyPaths extends TestCase  {


	/**
	 * Connection taken from the shared pool in setUp; it is released only by teardown through
	 * oracle.dispose.
	 */
	static Oracle oracle=null;
    /**
     * Model that most tests query. A non-null value tells setUp the data is already loaded. After
     * an inMem run it wraps the in-memory graph rather than the Oracle one.
     */
    static ModelCom modelCom=null;
	/**
	 * The modelName system property plus "_prop". Tests that build extra models derive modelName +
	 * "_1" from it, so all of them depend on setUp having run first.
	 */
	static String modelName=null;
	static SimpleLog log=SimpleLog.getLog(TestPropertyPaths.class);
	/**
	 * Static so that only one shutdown hook is registered, even though a new instance is
	 * constructed per test.
	 */
	static boolean addedHook=false;

 
    public TestPropertyPaths( String testName )
    {
        super( testName );
        // The first instance sets the flag and registers the hook; later instances see the static
        // flag and skip it.
        if (!addedHook)
	        {
	        addedHook=true;
	        Runtime.getRuntime().addShutdownHook( new Thread()
	        	{
	            public void run()
	            	{
	                // Calling teardown from another instance's hook still works because teardown
	                // touches only static fields. Any throwable is logged at debug level, so JVM
	                // exit goes on.
	                try { teardown(); } catch(Throwable t)
	                	{
	                	if (log!=null)
	                		log.debug("Shutdown: " ,  t) ;
	                	}
	                }
	        	} ) ;
	        }
    }

   /**
    * Leaves addedHook untouched, so an instance made this way registers no shutdown hook.
    */
   public TestPropertyPaths() {
    }

   
   
   /**
    * Overrides TestCase.setUp, so it runs before each test. It loads data only once: the early
    * return on a non-null modelCom stops later calls from adding the triples again or taking more
    * connections.
    */
   @Before
	public void setUp() throws SQLException
	{
		if (modelCom !=null)
			return;
		// Connection settings come from system properties. A missing modelName property still
		// yields a name, "null_prop", through string concatenation.
		String jdbcUrl=System.getProperty("jdbcUrl") ;
		String dbUser=System.getProperty("dbUser") ;
		String dbPassword=System.getProperty("dbPassword");
		modelName=System.getProperty("modelName") + "_prop";

		// The pool is kept on OracleTestSuite so other test classes can share it. It is created
		// here only if none exists yet.
		if (OracleTestSuite.op == null)
			OracleTestSuite.op=new OraclePool(jdbcUrl, dbUser, dbPassword);
		oracle=OracleTestSuite.op.getOracle();
		System.err.println("setUp: retrieving a new oracle object") ;

		GraphOracleSem gos=    new GraphOracleSem(oracle, modelName);

		// ModelCom wraps the Oracle graph, so the triples added through modelCom.getGraph below go
		// into that model.
		modelCom = new ModelCom(gos);
		System.err.println("setUp: new GraphOracleSem object") ;

	  	// p1 chain: a1→b1→c1→d1, with r1→b1 as a second way into b1. Together with the alternating
	  	// edges b1 -p2→ d2 -p1→ e2 -p2→ f2, most expected rows below are traced on these edges.
	  	modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"), NodeFactory.createURI("http://p1"),  NodeFactory.createURI("http://b1")));   
	  	modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://r1"), NodeFactory.createURI("http://p1"),  NodeFactory.createURI("http://b1")));    
	  	modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://b1"), NodeFactory.createURI("http://p1"),  NodeFactory.createURI("http://c1")));    
	  	modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://c1"), NodeFactory.createURI("http://p1"),  NodeFactory.createURI("http://d1")));    
	  	modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://b1"), NodeFactory.createURI("http://p2"),  NodeFactory.createURI("http://d2")));    
	  	modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://d2"), NodeFactory.createURI("http://p1"),  NodeFactory.createURI("http://e2")));    
	  	modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://e2"), NodeFactory.createURI("http://p2"),  NodeFactory.createURI("http://f2")));    
	  	// The only p3 edge. It points into a1, so the inverse-path test finds a2.
	  	modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://a2"), NodeFactory.createURI("http://p3"),  NodeFactory.createURI("http://a1")));    
	  	AnonId id=new AnonId("t4") ;
	  	modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://a4"), NodeFactory.createURI("http://p4"),  NodeFactory.createBlankNode(id.getBlankNodeId())));    
	  	modelCom.getGraph().add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), NodeFactory.createURI("http://p4"),  NodeFactory.createURI("http://a4")));    
	  	modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://a5"), NodeFactory.createURI("http://p4"),  NodeFactory.createURI("http://t4")));    
	  	modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://t4"), NodeFactory.createURI("http://p4"),  NodeFactory.createLiteral("Jack")));    
	  	// Commits the added triples before they are read back, either by queries or by the
	  	// in-memory copy below.
	  	modelCom.commit();
		// optionally run the queries against an in-memory copy of the data
		if ("true".equalsIgnoreCase(System.getProperty("inMem"))) {
			// Copying reads every triple through modelCom. The new ModelCom then wraps the
			// in-memory graph, so queries run on ARQ's own engine while the Oracle model still
			// holds the data that teardown drops.
			Model m=ModelFactory.createDefaultModel();
			m.add(modelCom);
			System.out.println("Use in memory model/graph");
			modelCom=new ModelCom(m.getGraph());
		}
		// Still works on the Oracle graph even in inMem mode, since gos keeps referring to it.
		gos.analyze();

	}

	/**
	 * Lowercase "teardown" does not override TestCase.tearDown, so it does not run after each
	 * test. The shutdown hook is its only caller here, which keeps the shared data alive across
	 * all tests.
	 */
	public void teardown() throws SQLException
	{
		// Returns early once the model is closed, so a second call does nothing.
		if (modelCom.isClosed())
		{
			return ;
		}
			// Failures in dropping or closing are swallowed so that oracle.dispose below still
			// runs.
			try {
			OracleUtils.dropSemanticModel(oracle, modelName);
			modelCom.close();
				} catch (Exception ex) { }
		oracle.dispose();     
		System.err.println("teardown: close model, dispose oracle object") ;

	}

   
    
	/**
	 * "serial" is suppressed because each expected row is an anonymous HashMap subclass
	 * (double-brace initialisation), which is Serializable with no serialVersionUID. Trace: `p1*`
	 * matches d2 to itself by zero steps, and no p1 edge ends at d2, so d2 is the only row.
	 */
	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath0() 
	{
		List<Map<String,String>> e=new ArrayList<Map<String,String>>() ;

		String queryString=" SELECT ?s  WHERE {?s (<http://p1>)* <http://d2>. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
			{
			{
				put("?s", "http://d2");
			}
			});
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}	
	
	@SuppressWarnings({"serial"})
	@Test
	public void untestPropertyPath00() 
	{
		List<Map<String,String>> e=new ArrayList<Map<String,String>>() ;

		// Puts a ground triple and a join of a pattern with a `+` path in separate UNION branches,
		// with the same expected row list as testPropertyPath0.
		String queryString=" SELECT ?s  WHERE {{<http://d2> <http://p1> <http://d2>.} UNION { ?s ?p ?o. ?s (<http://p1>)+ <http://d2>. } }";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
			{
			{
				put("?s", "http://d2");
			}
			});
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}	
	@SuppressWarnings({"serial"})
	@Test
	public void untestPropertyPath01() 
	{
		List<Map<String,String>> e=new ArrayList<Map<String,String>>() ;

		// UNION whose second branch joins two `+` paths and a plain p1 pattern on the same ?s.
		String queryString=" SELECT ?s  WHERE {{?s ?p ?o. <http://d2> <http://p1> <http://d2>.} UNION {?s (<http://p1>)+ <http://d1> .  ?s (<http://p1>)+ <http://d2>. ?s <http://p1> <http://d2>. } }";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
			{
			{
				put("?s", "http://d2");
			}
			});
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}	
	
	
	@SuppressWarnings({"serial"})
	@Test
	public void untestPropertyPath02() 
	{
		List<Map<String,String>> e=new ArrayList<Map<String,String>>() ;

		// A triple pattern joined with a three-way UNION whose branches are a pattern, a ground
		// triple and a `+` path.
		String queryString=" SELECT ?s  WHERE {?s ?p1 ?o. {?s ?p ?o} UNION { <http://d2> <http://p1> <http://d2>.} UNION {?s (<http://p1>)+ <http://d1> } }";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
			{
			{
				put("?s", "http://d2");
			}
			});
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}	
	
	
	
	
	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath1() 
	{
		String queryString="";	
		List<Map<String,String>> e=null;

		// `p1+` follows one or more p1 edges: b1 (one step), c1 (two), d1 (three). d1 has no
		// outgoing p1, so there are three rows.
		queryString=" SELECT ?o  WHERE { <http://a1> (<http://p1>)+ ?o. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
  					{				
						{
						put("?o", "http://b1");
						}	
					});
		e.add(new HashMap<String,String>() 		
	  					{				
							{
							put("?o", "http://c1");
							}	
						});
		e.add(new HashMap<String,String>() 		
			{				
			{
			put("?o", "http://d1");
			}	
			});
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}		

	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath2() 
	{
		String queryString="";	
		List<Map<String,String>> e=null;
		
		// `p1?` adds the zero-length match a1 to the one-step match b1. Nothing longer counts.
		queryString=" SELECT ?o  WHERE { <http://a1> (<http://p1>)? ?o. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
  					{				
						{
						put("?o", "http://a1");
						}	
					});
		e.add(new HashMap<String,String>() 		
  					{				
						{
						put("?o", "http://b1");
						}	
					});
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}	
	
	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath3() 
	{
		String queryString="";	
		List<Map<String,String>> e=null;
		
		
		// ARQ's bounded repeat: two steps from a1 reach c1 and three reach d1. There is no fourth
		// p1 step, so the upper bound of 10 never matters.
		queryString=" SELECT ?o  WHERE { <http://a1> (<http://p1>){2,10} ?o. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
  					{				
						{
						put("?o", "http://c1");
						}	
					});
		e.add(new HashMap<String,String>() 		
  					{				
						{
						put("?o", "http://d1");
						}	
					});
		
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}		
	

	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath4() 
	{
		String queryString="";	
		List<Map<String,String>> e=null;
		
		
		// Both ends are fixed, so this only checks reachability. d1 is three steps away, inside
		// 2..10, giving one row with ?s and ?o unbound, which is the single empty map.
		queryString=" SELECT ?s ?o  WHERE { <http://a1> (<http://p1>){2,10} <http://d1>. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
  					{				
						{
						}	
					});
			
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}		
	

	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath5() 
	{
		String queryString="";	
		ArrayList<Map<String,String>> e=null;
		
		
		// c1 is exactly two p1 steps from a1, below the minimum of 5, so no row matches and the
		// expected list stays empty.
		queryString=" SELECT ?s ?o  WHERE { <http://a1> (<http://p1>){5,10} <http://c1>. } ";
		e=new ArrayList<Map<String,String>>() ;
		
			
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}		

	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath6() 
	{
		String queryString="";	
		List<Map<String,String>> e=null;
		
		
		// One unit is a p1 edge followed by a p2 edge. a1 and r1 reach d2 via b1, and d2 reaches
		// f2 via e2, so d2 matches in one unit and a1 and r1 in two.
		queryString=" SELECT ?s WHERE { ?s (<http://p1> / <http://p2>)+  <http://f2>. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
  					{				
						{
						put("?s", "http://a1");
						}	
					});		
		e.add(new HashMap<String,String>() 		
  					{				
						{
						put("?s", "http://r1");
						}	
					});		
		e.add(new HashMap<String,String>() 		
  					{				
						{
						put("?s", "http://d2");
						}	
					});		
			
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}		

	
	
	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath7() 
	{
		String queryString="";	
		List<Map<String,String>> e=null;
	
	
		// `^p3` walks the p3 edge backwards: a2 p3 a1 gives ?o = a2.
		queryString=" SELECT ?s ?o  WHERE { <http://a1> ^<http://p3> ?o. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
	  					{				
							{
							put("?o", "http://a2");
							}	
						});
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}		
	
	
	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath8() 
	{
		String queryString="";	
		List<Map<String,String>> e=null;
	
	
		// No p1 edge ends at a1, so backward steps find nothing and only the zero-length match a1
		// remains.
		queryString=" SELECT ?s ?o  WHERE { <http://a1> (^<http://p1>)* ?o. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
	  					{				
							{
							put("?o", "http://a1");
							}	
						});
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}		
	
	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath9() 
	{
		String queryString="";	
		ArrayList<Map<String,String>> e=null;
		
		
		// In ARQ, binary `^` means the left path followed by the inverse of the right one. a1 has
		// no outgoing p2 edge, so the first step fails and the expected list is empty.
		queryString=" SELECT ?s ?o  WHERE { <http://a1> (<http://p2> ^ <http://p1>) ?o. } ";
		e=new ArrayList<Map<String,String>>() ;
		
			
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}		

	
	@SuppressWarnings({"serial"})
	public void testPropertyPath10() 
	{
		String queryString="";	
		List<Map<String,String>> e=null;
		
		
		queryString=" SELECT ?s ?o  WHERE { <http://a1> (<http://p1> ^ <http://p2>)* ?o. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://a1");
					}	
				});
			
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}		

	
	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath11() 
	{
		String queryString="";	
		List<Map<String,String>> e=null;
		
		
		// Each step is either p1 forward or p2 backward. The p1 edges give b1, c1 and d1, and none
		// of a1, b1, c1 or d1 is the object of a p2 edge, so the inverse branch adds nothing; zero
		// length adds a1.
		queryString=" SELECT ?s ?o  WHERE { <http://a1> (<http://p1> |^ <http://p2>)* ?o. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://b1");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://a1");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://c1");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://d1");
					}	
				});
			
			
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}		

	

	
	
	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath12() 
	{
		String queryString="";	
		List<Map<String,String>> e=null;
		
		
		// a1 is not the object of any p1 edge and has no p2 edge, so only the zero-length a1
		// matches.
		queryString=" SELECT ?s ?o  WHERE { <http://a1> (^<http://p1> | <http://p2>)* ?o. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://a1");
					}	
				});
		
			
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}		

	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath13() 
	{
		String queryString="";	
		List<Map<String,String>> e=null;
		
		
		// One unit goes forward on p1, then back on any p1: a1→b1←{a1, r1}. Repeating from r1
		// gives the same set, so the rows are a1 and r1.
		queryString=" SELECT ?s ?o  WHERE { <http://a1> (<http://p1> / ^ <http://p1>)+ ?o. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://r1");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://a1");
					}	
				});
			
			
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}		

	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath14() 
	{
		String queryString="";	
		List<Map<String,String>> e=null;
		
		
		// Walking backwards from c1 gives b1 in one step, then a1 and r1 in two. Nothing points to
		// a1 or r1 by p1.
		queryString=" SELECT ?s ?o  WHERE { <http://c1> (^<http://p1>)+ ?o. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://r1");
					}	
				});
				
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://a1");
					}	
				});
			
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://b1");
					}	
				});
			
			
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}		

	
	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath151() 
	{
		String queryString=" ";	
		List<Map<String,String>> e=null;
		
		
		// The PREFIX only declares a namespace whose IRI holds option text and is never used in a
		// pattern, so matching depends on the patterns alone. b1 p1 ?y fixes ?y = c1, and the
		// nodes with a p1+ path to c1 are b1, a1 and r1.
		queryString=" PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#leading(t0,t1),use_nl(?y,?o)>  SELECT ?o  WHERE { <http://b1> <http://p1> ?y. ?o (<http://p1>)+ ?y. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://r1");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://a1");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://b1");
					}	
				});
		
			
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}		
	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath152() 
	{
		List<Map<String,String>> e=null;
		// Every p1 edge yields a row: objects b1 (twice, from a1 and r1), c1, d1 and e2. SELECT
		// without DISTINCT keeps the duplicate, so five maps are listed.
		String queryString=" PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#leading(t0,t1),use_nl(?y,?o)>  SELECT ?y  WHERE { ?x <http://p1> ?y.} ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://e2");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://b1");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://b1");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://d1");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://c1");
					}	
				});
	
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e, false);
	}		
	
	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath15() 
	{
		String queryString=" ";	
		List<Map<String,String>> e=null;
		
		
		// Same result as testPropertyPath151, written from the ?y side. Walking p1 backwards from
		// c1 gives b1, a1 and r1; ?s is never bound.
		queryString=" PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#leading(t0,t1),use_nl(?y,?o)>  SELECT ?s ?o  WHERE { <http://b1> <http://p1> ?y. ?y (^<http://p1>)+ ?o. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://r1");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://a1");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://b1");
					}	
				});
		
			
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}		
	
	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath16() 
	{
		String queryString=" ";	
		List<Map<String,String>> e=null;
		
		
		// Both the c1 p1 d1 group and the b1 p1 c1 group bind ?y = c1, so the join keeps c1. The
		// inverse path from c1 then gives three rows, all with ?y = c1.
		queryString=" PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ORDERED>  PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#leading(t0,t1),use_nl(?y,?o)>  SELECT ?y ?o  WHERE { {?y <http://p1> <http://d1>} {<http://b1> <http://p1> ?y} {?y (^<http://p1>)+ ?o.} } ";

		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?y", "http://c1") ;
					put("?o", "http://r1");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?y", "http://c1") ;
					put("?o", "http://a1");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?y", "http://c1") ;
					put("?o", "http://b1");
					}	
				});
		
			
		
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}		

	
	
	
	
	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath17() 
	{
		String queryString=" ";	
		List<Map<String,String>> e=null;
		
		
		// ?o ranges over b1, a1 and r1, as in testPropertyPath14. From a1 or r1, (p1/p2)+ reaches
		// d2, then f2. b1's p1 edge leads to c1, which has no p2 edge, so b1 drops out, giving 2×2
		// rows.
		queryString=" SELECT ?s ?o ?o1 WHERE { <http://c1> (^<http://p1>)+ ?o. ?o (<http://p1> / <http://p2>)+ ?o1. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://a1");
					put("?o1", "http://d2");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://a1");
					put("?o1", "http://f2");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://r1");
					put("?o1", "http://d2");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://r1");
					put("?o1", "http://f2");
					}	
				});
			
	
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}		

	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath18() 
	{
		String queryString=" ";	
		List<Map<String,String>> e=null;
		
		
		// Same join as testPropertyPath17 with the end fixed at f2, leaving a1 and r1.
		queryString=" SELECT ?o WHERE { <http://c1> (^<http://p1>)+ ?o. ?o (<http://p1> / <http://p2>)+ <http://f2>. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://a1");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?o", "http://r1");
					}	
				});
			
	
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		TestUtils.runQuery(query, modelCom, System.out, e);
	}		

	
	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath19() 
	{
		String queryString=" ";	
		List<Map<String,String>> e=null;
		
		
		queryString=" SELECT ?s ?o WHERE { ?s (<http://p4>)+ ?o. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://a5") ;
					put("?o", "http://t4");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://a5") ;
					put("?o","Jack");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://a4") ;
					put("?o", "http://a4");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://a4") ;
					put("?o", "t4");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "t4") ;
					put("?o", "t4");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "t4") ;
					put("?o", "http://a4");
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://t4") ;
					put("?o","Jack");
					}	
				});
			
	
		    Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		    TestUtils.runQuery(query, modelCom, System.out, e);
	}		

	
	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath20() 
	{
		String queryString=" ";	
		List<Map<String,String>> e=null;
		
		
		// A zero-length path always matches a node to itself, so there is one row with nothing
		// bound.
		queryString=" SELECT ?s  WHERE {<http://d2> (<http://p1>)* <http://d2>. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					}	
				});
			
	
		 Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		 TestUtils.runQuery(query, modelCom, System.out, e);
	}		

	
	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath21() 
	{
		String queryString=" ";	
		List<Map<String,String>> e=null;
		
		
		// d2 matches itself by zero steps, and b1 p2 d2 gives one step. No p1 edge ends at d2.
		queryString=" SELECT ?s  WHERE {?s (<http://p1>|<http://p2>)? <http://d2>. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://d2") ;
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://b1") ;
					}	
				});
			
	
		 Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		 TestUtils.runQuery(query, modelCom, System.out, e);
	}		

	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath22() 
	{
		String queryString=" ";	
		List<Map<String,String>> e=null;
		
		
		// p5 appears nowhere in the data, so the third alternative adds nothing and the rows equal
		// testPropertyPath21's. The space before `?` is allowed by the grammar.
		queryString=" SELECT ?s  WHERE {?s (<http://p1>|<http://p2>|<http://p5>) ? <http://d2>. } ";
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://d2") ;
					}	
				});
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://b1") ;
					}	
				});
			
	
		 Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		 TestUtils.runQuery(query, modelCom, System.out, e);
	}		

	
	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath23() throws SQLException 
	{
		String queryString=" ";	
		// A separate model keeps this data apart from the shared set. The graph is opened by the
		// same name, and a ModelOracleSem wrapping it is what gets queried.
		String newModelName=modelName + "_1";
		ModelOracleSem m=ModelOracleSem.createOracleSemModel(oracle, newModelName);
		GraphOracleSem gos=    new GraphOracleSem(oracle, newModelName);
		gos.add(Triple.create(NodeFactory.createURI("http://a"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b")));
		gos.add(Triple.create(NodeFactory.createURI("http://b"), NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://c")));
		gos.add(Triple.create(NodeFactory.createURI("http://c"), NodeFactory.createURI("http://p5"), NodeFactory.createURI("http://d")));

		try {
		// Only a can walk the whole p1/p2/p5 unit, a→b→c→d. d has no p1 edge in this model, so one
		// unit is the most, and only a matches.
		queryString=" SELECT ?s  WHERE {?s (<http://p1>/<http://p2>/<http://p5>)+ <http://d>. } ";
		ModelOracleSem modelSem=new ModelOracleSem(gos);
		List<Map<String,String>> e=null;
		
	
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://a") ;
					}	
				});
		  Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		  TestUtils.runQuery(query, modelSem, System.out, e);
		
		} finally {
		// Dropping in finally frees the "_1" name for the next test that creates it, even when the
		// query check throws.
		OracleUtils.dropSemanticModel(oracle, newModelName);
		m.close();
		}
	}		

	@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPath24() throws SQLException 
	{
		String queryString=" ";	
		String newModelName=modelName + "_1";
		ModelOracleSem m=ModelOracleSem.createOracleSemModel(oracle, newModelName);
		GraphOracleSem gos=    new GraphOracleSem(oracle, newModelName);
		gos.add(Triple.create(NodeFactory.createURI("http://a"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b")));
		gos.add(Triple.create(NodeFactory.createURI("http://b"), NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://c")));
		gos.add(Triple.create(NodeFactory.createURI("http://c"), NodeFactory.createURI("http://p5"), NodeFactory.createURI("http://d")));
		gos.add(Triple.create(NodeFactory.createURI("http://d"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://e")));

		try {
		// With both ends free, `*` matches every node to itself: a, b, c, d and e once each. a
		// also reaches d by one full unit, so a appears twice; ?o is not projected, so those rows
		// stay separate.
		queryString=" SELECT ?s  WHERE {?s (<http://p1>/<http://p2>/<http://p5>)* ?o. } ";
		ModelOracleSem modelSem=new ModelOracleSem(gos);
		List<Map<String,String>> e=null;
	
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://a") ;
					}	
				});		
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://a") ;
					}	
				});		
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://b") ;
					}	
				});		
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://c") ;
					}	
				});		
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://d") ;
					}	
				});		
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://e") ;
					}	
				});		
		
		  Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		  TestUtils.runQuery(query, modelSem, System.out, e);
		
		} finally {
		OracleUtils.dropSemanticModel(oracle, newModelName);
		m.close();
		}
	}		

	
	@Test
	public void testPropertyPath25() throws SQLException 
	{
		String queryString=" ";	
		String newModelName=modelName + "_1";
		ModelOracleSem m=ModelOracleSem.createOracleSemModel(oracle, newModelName);
		
	
		
		GraphOracleSem gos=    new GraphOracleSem(oracle, newModelName);
		gos.add(Triple.create(NodeFactory.createURI("http://a"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b")));
		gos.add(Triple.create(NodeFactory.createURI("http://b"), NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://c")));
		gos.add(Triple.create(NodeFactory.createURI("http://c"), NodeFactory.createURI("http://p5"), NodeFactory.createURI("http://d")));
		gos.add(Triple.create(NodeFactory.createURI("http://d"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://e")));

		try {
		// c's only edge is p5, so the p1/p2/p5 sequence cannot start from c and no rows are
		// expected.
		queryString=" SELECT ?s  WHERE {<http://c> (<http://p1>/<http://p2>/<http://p5>)+ ?o. } ";
		ModelOracleSem modelSem=new ModelOracleSem(gos);
		ArrayList<Map<String,String>> e=null;
	
		e=new ArrayList<Map<String,String>>() ;
		
		  Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		  TestUtils.runQuery(query, modelSem, System.out, e);
		
		} finally {
		OracleUtils.dropSemanticModel(oracle, newModelName);
		m.close();
		}
	}		
	
	@Test
	public void testPropertyPathList() throws SQLException 
	{
		String queryString=" ";	
		String newModelName=modelName + "_1";
		ModelOracleSem m=ModelOracleSem.createOracleSemModel(oracle, newModelName);
		
	
		
		GraphOracleSem gos=    new GraphOracleSem(oracle, newModelName);
		// Builds two cells: head first item1 and head next blank a1, then a1 first item2 and a1
		// next nil.
		gos.add(Triple.create(NodeFactory.createURI("http://head"), NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#first"), NodeFactory.createURI("http://item1")));
		AnonId id=new AnonId("a1") ;
		gos.add(Triple.create(NodeFactory.createURI("http://head"), NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#next"), NodeFactory.createBlankNode(id.getBlankNodeId())));
		gos.add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#first"), 
				NodeFactory.createURI("http://item2")));
		gos.add(Triple.create(NodeFactory.createBlankNode(id.getBlankNodeId()), NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#next"), 
				NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#nil")));

		try {
		// `|` binds looser than `/`, so this reads as "first" alone, or one or more next/first
		// units. "first" gives item1; next then first via a1 gives item2. A second unit would need
		// a next edge into a node with a first edge, and a1's next leads to nil, which has none.
		queryString=" SELECT ?r  WHERE { <http://head> <http://www.w3.org/1999/02/22-rdf-syntax-ns#first> | (<http://www.w3.org/1999/02/22-rdf-syntax-ns#next> / <http://www.w3.org/1999/02/22-rdf-syntax-ns#first>)+ ?r. } ";
		ModelOracleSem modelSem=new ModelOracleSem(gos);
		List<Map<String,String>> e=null;
	
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?r", "http://item1") ;
					}	
				});		
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?r", "http://item2") ;
					}	
				});		
		
		  Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		  TestUtils.runQuery(query, modelSem, System.out, e);
		
		} finally {
		OracleUtils.dropSemanticModel(oracle, newModelName);
		m.close();
		}
	}		

	

	/// Test with VM
	@Test
	public void testPropertyPathVM0() throws SQLException 
	{
		String queryString=" ";	
		String newModelName=modelName + "_1";
		ModelOracleSem m=ModelOracleSem.createOracleSemModel(oracle, newModelName);
		// modelName is the only name in the first array and the second array is empty. The
		// expected rows include b1 and d2, which only the shared set in modelName holds, so the
		// query is expected to see that model's triples alongside the new ones.
		Attachment att=Attachment.createInstance(new String[] { modelName } , new String[] {  } , InferenceMaintenanceMode.NO_UPDATE, QueryOptions.ALLOW_QUERY_VALID_AND_DUP);
	
		
		GraphOracleSem gos=    new GraphOracleSem(oracle, newModelName, att, true);
		gos.add(Triple.create(NodeFactory.createURI("http://na1"), NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://d2")));
		gos.add(Triple.create(NodeFactory.createURI("http://nr1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://na1")));
		gos.add(Triple.create(NodeFactory.createURI("http://nr1"), NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://d2")));
		

		try {
		// d2 matches by zero steps, b1 comes from the shared b1 p2 d2 edge, and na1 and nr1 come
		// from the new p2 edges. nr1 p1 na1 does not end at d2, so it adds nothing.
		queryString=" SELECT ?s  WHERE {?s (<http://p1>|<http://p2>)? <http://d2>. } ";
		ModelOracleSem modelSem=new ModelOracleSem(gos);
		List<Map<String,String>> e=null;
	
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://d2") ;
					}	
				});		
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://b1") ;
					}	
				});		
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://na1") ;
					}	
				});		
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://nr1") ;
					}	
				});		
		
		  Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		  TestUtils.runQuery(query, modelSem, System.out, e);
		
		} finally {
		OracleUtils.dropSemanticModel(oracle, newModelName);
		m.close();
		}
	}	
	
	@Test
	public void testPropertyPathVM1() throws SQLException 
	{
		String queryString=" ";	
		String newModelName=modelName + "_1";
		ModelOracleSem m=ModelOracleSem.createOracleSemModel(oracle, newModelName);
		Attachment att=Attachment.createInstance(new String[] { modelName } , new String[] {  } , InferenceMaintenanceMode.NO_UPDATE, QueryOptions.ALLOW_QUERY_VALID_AND_DUP);
	
		
		GraphOracleSem gos=    new GraphOracleSem(oracle, newModelName, att, true);
		gos.add(Triple.create(NodeFactory.createURI("http://na1"), NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://d2")));
		gos.add(Triple.create(NodeFactory.createURI("http://nr1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://na1")));
		gos.add(Triple.create(NodeFactory.createURI("http://nr1"), NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://d2")));
		

		try {
		// Plain pattern with no path. b1 comes from the shared data, and na1 and nr1 from the
		// triples just added.
		queryString=" SELECT ?s  WHERE {?s <http://p2> <http://d2>. } ";
		ModelOracleSem modelSem=new ModelOracleSem(gos);
		List<Map<String,String>> e=null;
	
		e=new ArrayList<Map<String,String>>() ;
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://b1") ;
					}	
				});		
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://na1") ;
					}	
				});		
		e.add(new HashMap<String,String>() 		
				{				
					{
					put("?s", "http://nr1") ;
					}	
				});		
		
		  Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
		  TestUtils.runQuery(query, modelSem, System.out, e);
		
		} finally {
		OracleUtils.dropSemanticModel(oracle, newModelName);
		m.close();
		}
	}	
		
@SuppressWarnings({"serial"})
	@Test
	public void testPropertyPathResultCache() throws SQLException 
	{
		String queryString=" ";	
		List<Map<String,String>> e=null;
			// Both patterns are ground and true: d2 reaches itself by zero steps, and a1 p1 b1 was
			// loaded. So there is one empty row; the option text in the PREFIX IRI plays no part
			// in matching itself.
			queryString=" PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,dop=4,timeout=35,qid=123,ordered>  SELECT ?s  WHERE {<http://d2> (<http://p1>)* <http://d2>. <http://a1> <http://p1> <http://b1>} ";
		    e=new ArrayList<Map<String,String>>() ;
			e.add(new HashMap<String,String>() 		
					{				
						{
						}	
					});
	
			 Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
			 TestUtils.runQuery(query, modelCom, System.out, e);
	
	}		
	
	
	@SuppressWarnings({"serial"})
	public void testPropertyPathAP() throws SQLException 
		{
		String queryString=" ";	
		List<Map<String,String>> e=null;
			queryString=" PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,dop=4,timeout=3,qid=123,ordered>  PREFIX ORACLE_SEM_AP_NS: <http://www.oracle.com/semtech#s$RDFVTYP='URI',and,upper(s),like,'%25D%25'>  SELECT ?s  WHERE {?s (<http://p1>)* <http://d2>. <http://a1> <http://p1> <http://b1>} ";
		    e=new ArrayList<Map<String,String>>() ;
			e.add(new HashMap<String,String>() 		
					{				
						{
						put("?s", "http://d2");
						}	
					});
	
			 Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
			 TestUtils.runQuery(query, modelCom, System.out, e);
	
	}		

	

}
