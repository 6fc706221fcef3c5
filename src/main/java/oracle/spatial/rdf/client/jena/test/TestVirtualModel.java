package oracle.spatial.rdf.client.jena.test;

import org.apache.jena.datatypes.BaseDatatype;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.Syntax;
import org.apache.jena.rdf.model.AnonId;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.impl.ModelCom;
import org.apache.jena.util.iterator.ExtendedIterator;
import org.apache.jena.vocabulary.RDFS;
import org.apache.jena.vocabulary.XSD;

import java.io.IOException;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TestVirtualModel extends TestCase {

	private static final int MODEL_OCCURS_MORE_THAN_ONCE = 55329;
	/**
	 * This flag is static, so the shutdown hook is added only once per JVM, even though a new
	 * instance is built for each test method.
	 */
	static boolean addedHook = false;
	static SimpleLog m_log = SimpleLog.getLog(TestVirtualModel.class);

	public TestVirtualModel() {
		super();
	}

	public TestVirtualModel(String name) {
		super(name);
		if (addedHook)
			return;
		addedHook = true;

		// At JVM exit the hook disposes whatever connection is still held in the static m_oracle.
		// Errors are only logged so they cannot disturb shutdown.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				try {
					teardown();
				} catch (Throwable t) {
					if (m_log != null)
						m_log.debug("Shutdown: ", t);
				}
			}
		});

	}

	static Oracle m_oracle = null;
	// can be specified from the command line with
	// -DmodelName=someothermodelname
	String m_modelName;

	private static final int TABLE_OR_VIEW_DOES_NOT_EXIST = 942;

	/**
	 * Setup session with database for a test.
	 */
	@Before
	public void setUp() throws Exception {
		String jdbcUrl = System.getProperty("jdbcUrl");

		String dbUser = System.getProperty("dbUser");
		String dbPassword = System.getProperty("dbPassword");
		// Every model name in this class derives from this value. -DmodelName=foo gives
		// foo_optional, then foo_optional_1, foo_optional_2 and so on. An unset property yields
		// null_optional.
		m_modelName = System.getProperty("modelName") + "_optional";
		// The pool is shared through OracleTestSuite. Only the first setUp that finds it missing
		// creates it; later tests reuse it.
		if (OracleTestSuite.op == null)
			OracleTestSuite.op = new OraclePool(jdbcUrl, dbUser, dbPassword);
		// m_oracle is static, so each setUp replaces the session that teardown and the shutdown
		// hook will dispose.
		m_oracle = OracleTestSuite.op.getOracle();
	}

	/**
	 * Teardown database session at end of test.
	 */
	@After
	public void teardown() throws SQLException {
		// Setting m_oracle to null after dispose turns a second call into a no-op, such as the
		// shutdown hook running after a test's own teardown. A closed connection is skipped as
		// well.
		if (m_oracle != null && !m_oracle.getConnection().isClosed()) {
			m_oracle.dispose();
			m_oracle = null;
		}

	}

	/**
	 * <ul>
	 * <li>create models foo_alpha_#1 and foo_alpha_#2
	 * <li>create a virtual model consisting of the two models listed above
	 * <li>create a model using foo_alpha_#1 model and attach virtual model
	 * <li>add some triples to the foo_alpha_#1 model using jena graph
	 * <li>perform query on the model
	 * </ul>
	 * 
	 * @throws IOException
	 * @throws SQLException
	 */
	@Test
	public void testVirtualModel0() throws SQLException, IOException {
		// Step 1: create models foo_alpha_#1 and foo_alpha_#2
		String model_1 = m_modelName + "_1";
		String model_2 = m_modelName + "_2";
		// Models left by an earlier run are dropped first. The two GraphOracleSem objects
		// constructed and closed below then create them empty.
		OracleUtils.dropSemanticModel(m_oracle, model_1);
		OracleUtils.dropSemanticModel(m_oracle, model_2);
		GraphOracleSem g = null;

		try {
			new GraphOracleSem(m_oracle, model_1).close();
			new GraphOracleSem(m_oracle, model_2).close();

			// Step 2: create a virtual model consisting of the two models
			// listed above
			String vml_model = "VM_" + model_1;
			// The virtual model may not exist yet, so a failed drop is only logged.
			try {
				m_oracle.executeCall(
						"begin sem_apis.drop_virtual_model(?); end;", vml_model);
			} catch (Exception e) {
				m_log.debug(e);
			}
			// The virtual model name is bound as a parameter. The member model names are written
			// into sem_models as quoted literals.
			m_oracle.executeCall("begin sem_apis.create_virtual_model(?,"
					+ "sem_models('" + model_1 + "',"
					+ "'" + model_2 + "'),null); end;", vml_model);

			// Step 3: create a model using foo_alpha_#1 model and attach
			// virtual model
			String[] attachedModels = { model_2 };
			Attachment attachInfo = Attachment.createInstance(attachedModels,
					new String[0], InferenceMaintenanceMode.NO_UPDATE,
					QueryOptions.ALLOW_QUERY_VALID_AND_DUP);
			g = new GraphOracleSem(m_oracle, model_1, attachInfo, vml_model);

			// Step 4: add some stuff with Jena to default
			Model m = new ModelCom(g);
			// Clearing the default model keeps the expected result exact when the test is rerun.
			m.removeAll();
			Node a = NodeFactory.createURI("http://a1");
			Node p = NodeFactory.createURI("http://p1");
			Node b = NodeFactory.createURI("http://b1");

			// add a <http://p1> <http://b1> to default
			m.getGraph().add(Triple.create(a, p, b));
			m.commit();

			String query = " SELECT ?x WHERE { ?x <http://p1> <http://b1> } ";

			Query q = QueryFactory.create(query, Syntax.syntaxARQ);

			List<Map<String, String>> expectedResults;
			expectedResults = new ArrayList<Map<String, String>>();

			// {http://a1=[] <http://p1> <http://b1>}}
			expectedResults.add(new HashMap<String, String>() {
				{
					put("x", "http://a1");
				}
			});

			// Exactly one row, x = a1, is expected. model_2 was created empty, so only the triple
			// added to model_1 can match.
			TestUtils.runQuery(q, m, System.out, expectedResults);
		} catch (Throwable t) {
			t.printStackTrace(System.err);
			throw new RuntimeException(t);
		} finally {
			if (g != null)
				g.close();
			OracleUtils.dropSemanticModel(m_oracle, model_1);
			OracleUtils.dropSemanticModel(m_oracle, model_2);
		}

	}

	/**
	 * <ul>
	 * <li>create models foo_alpha_#1 foo_alpha_#2 foo_alpha_#3
	 * <li>create a model using foo_alpha_#1 and attach both foo_alpha_#2 and
	 * foo_alpha_#3
	 * <li>add some triples using Jena to foo_alpha_#1
	 * <li>perform a sparql query
	 * </ul>
	 * @throws IOException
	 * @throws SQLException
	 */
	@Test
	public void testVirtualModel1() throws SQLException, IOException {
		String model_1 = m_modelName + "_1";
		String model_2 = m_modelName + "_2";
		String model_3 = m_modelName + "_3";

		GraphOracleSem g = null;
		try {
			new GraphOracleSem(m_oracle, model_1).close();
			new GraphOracleSem(m_oracle, model_2).close();
			new GraphOracleSem(m_oracle, model_3).close();

			// Step 1: create a model using foo_alpha_#1 model and attach
			// foo_alpha_#2 and foo_alpha_#3
			// this will result in the creation of a virtual model
			String[] attachedModels = { model_2, model_3 };
			Attachment attachInfo = Attachment.createInstance(attachedModels,
					new String[0], InferenceMaintenanceMode.NO_UPDATE,
					QueryOptions.ALLOW_QUERY_VALID_AND_DUP);
			g = new GraphOracleSem(m_oracle, model_1, attachInfo, true);

			// Step 2: put stuff to default using Jena API
			Model m = new ModelCom(g);
			m.removeAll();
			Node a = NodeFactory.createURI("http://a1");
			Node p = NodeFactory.createURI("http://p1");
			Node b = NodeFactory.createURI("http://b1");

			// add a <http://p1> <http://b1> to default
			m.getGraph().add(Triple.create(a, p, b));
			m.commit();

			// Step 3: perform a sparql query
			String query = " SELECT ?x WHERE { ?x <http://p1> <http://b1> } ";
			Query q = QueryFactory.create(query, Syntax.syntaxARQ);

			List<Map<String, String>> expectedResults;
			expectedResults = new ArrayList<Map<String, String>>();

			// {http://a1=[] <http://p1> <http://b1>}}
			expectedResults.add(new HashMap<String, String>() {
				{
					put("x", "http://a1");
				}
			});

			TestUtils.runQuery(q, m, System.out, expectedResults);

		} finally {
			if (g != null)
				g.close();
			OracleUtils.dropSemanticModel(m_oracle, model_1);
			OracleUtils.dropSemanticModel(m_oracle, model_2);
			OracleUtils.dropSemanticModel(m_oracle, model_3);
		}

	}
	/**
	 * <ul>
	 * <li>create models foo_alpha_#1 and foo_alpha_#2
	 * <li>create the virtual model foo_alpha_#1_VM_0 with foo_alpha_#1  
	 * <li>use foo_alpha_#1 with foo_alpha_#2 attached in GraphOracleSem
	 * </ul>
	 * @throws IOException
	 * @throws SQLException
	 */
	@Test
	public void testVirtualModel2() throws SQLException, IOException {
		
		String model_1 = m_modelName + "_1";
		String model_2 = m_modelName + "_2";
		 new GraphOracleSem(m_oracle, model_1).close();
		 new GraphOracleSem(m_oracle, model_2).close();
		
		// Step 1: create the virtual model foo_alpha_#1_VM_0 with foo_alpha_#1  
		try {
			// On a fresh schema this drop fails and the failure is ignored. It only matters when a
			// previous run left the virtual model behind.
			m_oracle.executeCall(
					"begin sem_apis.drop_virtual_model(?); end;", model_1+"_VM_0");
		} catch (Exception e) {
		}
		// Both the virtual model name and its single member are bound here. This virtual model
		// holds only model_1, while the attachment below adds model_2. The test checks that an
		// existing virtual model over the default model does not stop that attachment.
		m_oracle.executeCall("begin sem_apis.create_virtual_model(?,"
				+ "sem_models(?)"+",null); end;", model_1+"_VM_0",model_1);
		
		// Step 2: use foo_alpha_#1 with foo_alpha_#2 attached in GraphOracleSem
		String[] attachedModels = { model_2 };
		String[] rulebases = {};
		GraphOracleSem g = null;
		Attachment attachInfo = Attachment.createInstance(attachedModels,
				rulebases, InferenceMaintenanceMode.NO_UPDATE,	QueryOptions.ALLOW_QUERY_VALID_AND_DUP);
		try {
			g = new GraphOracleSem(m_oracle, model_1, attachInfo, true);
			// Step 3: add some stuff with Jena to default
			Model m = new ModelCom(g);
			m.removeAll();
			Node a = NodeFactory.createURI("http://a1");
			Node p = NodeFactory.createURI("http://p1");
			Node b = NodeFactory.createURI("http://b1");

			// add a <http://p1> <http://b1> to default
			m.getGraph().add(Triple.create(a, p, b));
			m.commit();

			String query = " SELECT ?x WHERE { ?x <http://p1> <http://b1> } ";

			Query q = QueryFactory.create(query, Syntax.syntaxARQ);

			List<Map<String, String>> expectedResults;
			expectedResults = new ArrayList<Map<String, String>>();

			// {http://a1=[] <http://p1> <http://b1>}}
			expectedResults.add(new HashMap<String, String>() {
				{
					put("x", "http://a1");
				}
			});

			TestUtils.runQuery(q, m, System.out, expectedResults);

		} finally {
			
			if(g != null)
				g.close();
			
			OracleUtils.dropSemanticModel(m_oracle, model_1);
			OracleUtils.dropSemanticModel(m_oracle, model_2);
		}

	}
	/**
	 *  Attaching a model to itself is expected to throw a SQLException.
	 *  
	 * @throws IOException
	 * @throws SQLException
	 */
	@Test
	public void testVirtualModel3() throws SQLException, IOException {
		
		String model_1 = m_modelName + "_1";
		new GraphOracleSem(m_oracle, model_1).close();
		
		String[] attachedModels = { model_1 };
		String[] rulebases = {};
		GraphOracleSem g = null;
		Attachment attachInfo = Attachment.createInstance(attachedModels, rulebases, 
				InferenceMaintenanceMode.NO_UPDATE, QueryOptions.ALLOW_QUERY_VALID_AND_DUP);
		// Attaching a model to itself must fail. The catch returns, but finally still runs: it
		// closes any graph, drops the model and asserts the flag. A constructor that does not
		// throw therefore fails the test.
		boolean got_sqlex = false;
		try {
			g = new GraphOracleSem(m_oracle, model_1, attachInfo, true);
		}
		catch (SQLException sqle)
		{
			got_sqlex = true;
			return;
		}
		finally {			
			
			if(g != null)
				g.close();
			
			OracleUtils.dropSemanticModel(m_oracle, model_1);
			assertTrue(got_sqlex);
						
		}		

	}
	/**
	 * <ul>
	 * <li>create models foo_alpha_#1 and foo_alpha_#2
	 * <li>create the virtual model foo_alpha_#1_VMM with foo_alpha_#1 and foo_alpha_#2  
	 * <li>use foo_alpha_#1 with foo_alpha_#2 attached in GraphOracleSem
	 * </ul>
	 * @throws IOException
	 * @throws SQLException
	 */
	@Test
	public void testVirtualModel4() throws Exception {
		
		String model_1 = m_modelName + "_1";
		new GraphOracleSem(m_oracle, model_1).close();
		
		String model_2 = m_modelName + "_2";
		new GraphOracleSem(m_oracle, model_2).close();
		
		// Step 1: create the virtual model foo_alpha_#1_VMM 
		try {
			m_oracle.executeCall(
					"begin sem_apis.drop_virtual_model(?); end;", model_1+"_VMM");
		} catch (Exception e) {

		}
		try {
			m_oracle.executeCall("begin sem_apis.create_virtual_model(?,"
					+ "sem_models('" + model_1 + "',"
					+ "?)" + ",null); end;",model_1+"_VMM", model_2);
		} catch (Exception e) {
			// a failure to create the virtual model is ignored
		}

		// Step 2: use foo_alpha_#1 with foo_alpha_#2 attached in GraphOracleSem
		String[] attachedModels = { model_2 };
		String[] rulebases = {};
		
		Attachment attachInfo = Attachment.createInstance(attachedModels,
				rulebases, InferenceMaintenanceMode.NO_UPDATE,	QueryOptions.ALLOW_QUERY_VALID_AND_DUP);
		GraphOracleSem g = null;
		
		try {
			g = new GraphOracleSem(m_oracle, model_1, attachInfo, true);
			

			
			String query = " SELECT ?x WHERE { ?x <http://p1> <http://b1> } ";

			Query q = QueryFactory.create(query, Syntax.syntaxARQ);

			// no results are expected
			List<Map<String, String>> expectedResults;
			// Nothing is added to either model, and both were created empty, so the query must
			// return no rows.
			expectedResults = new ArrayList<Map<String, String>>();

			Model m =new ModelCom(g);
			TestUtils.runQuery(q, m, System.out, expectedResults);

		} finally {
			
			if(g != null)
				g.close();
			
			OracleUtils.dropSemanticModel(m_oracle, model_1);
			OracleUtils.dropSemanticModel(m_oracle, model_2);
		}

	}
	/**
	 * A virtual model owned by another user cannot be used without
	 * select grants on the virtual model views.
	 */
	@Test
	public void testVirtualModel5() throws SQLException, IOException {
		// Creating x_vm5 needs create user and grant privileges. Any failure skips the test with
		// only a debug message. This includes the user already existing, for example when
		// testVirtualModel10 or testVirtualModel6 created it first.
		boolean create_user = true;
		try {
			m_oracle.executeSQL("create user x_vm5 identified by x_vm5");  
			m_oracle.executeSQL("grant connect, resource, create view to x_vm5");
					
		}
		catch (Exception e)
		{
			create_user = false;
		}
		
		if (!create_user)
		{
			m_log.debug("testVirtualModel5: user has insufficient privileges to run this test: needs create user, connect, resource"+ 
					"and create view privileges.");
			return;
		}
		
		// This second session logs in as x_vm5, so the models and virtual model below live in that
		// user's schema. m_oracle stays the dbUser session that tries to use them.
		Oracle oracle1 = new Oracle(System.getProperty("jdbcUrl"),  "x_vm5", "x_vm5");
		
		String model_1 = m_modelName + "_1";
		String model_2 = m_modelName + "_xm1";
		

		
		GraphOracleSem g= null;
        
		try {
						    
			new GraphOracleSem(oracle1, model_1).close();
			new GraphOracleSem(oracle1, model_2).close();
			// Step 1: create the virtual model mm1_VMM
			try {
				oracle1.executeCall(
						"begin sem_apis.drop_virtual_model(?); end;",
						model_1 + "_VMM");
			} catch (Exception e) {
			}
			oracle1.executeCall("begin sem_apis.create_virtual_model(?,"
					+ "sem_models('" + model_2 + "'," + "?)" + ",null); end;",
					model_1 + "_VMM", model_1);
			
			// oracle1 grants DBUser oracle
			oracle1.executeCall("grant select on mdsys.rdfm_" + model_1
					+ " to " +System.getProperty("dbUser")) ; 
			oracle1.executeCall("grant select on " + model_1
							+ "_tpl" + " to " +System.getProperty("dbUser")) ; 	
	
			// Step 2: use foo_alpha_#1 with foo_alpha_#2 attached in GraphOracleSem
			String[] attachedModels = { model_2 };
			String[] rulebases = {};
	
			// Only model_1 was granted to the test user. model_2 and the virtual model views were
			// not granted, so both the attachment and useVirtualModel below are expected to throw
			// SQLException.
			Attachment attachInfo = Attachment.createInstance(attachedModels,
					rulebases, InferenceMaintenanceMode.NO_UPDATE,
					QueryOptions.ALLOW_QUERY_VALID_AND_DUP);
			// The flag is asserted in finally. If construction succeeds, the graph is closed first
			// and then the test fails.
			boolean exceptionThrown = false;
			try {
				g = new GraphOracleSem(m_oracle, model_1, attachInfo, true);
			} catch (SQLException sqle) {
				exceptionThrown = true;
			} finally {

				if (g != null)
					g.close();	
				assertTrue(exceptionThrown);

			}
			GraphOracleSem g2 = null;
			g2 = new GraphOracleSem(m_oracle, model_1);
			exceptionThrown = false;
			try  { 
				g2.useVirtualModel(model_1 + "_VMM");				
			}
			catch (SQLException sqle)
			{
				
				exceptionThrown = true;
			} finally {
				if (g2 != null)
					g2.close();
				assertTrue(exceptionThrown);
			}
		} catch (Exception e) {
			// assertTrue signals failure with an Error, which this catch does not take. Assertion
			// failures therefore propagate as they are, and only exceptions get wrapped.
			throw new RuntimeException(e);
		} finally {

			OracleUtils.dropSemanticModel(oracle1, model_1);
			OracleUtils.dropSemanticModel(oracle1, model_2);
			oracle1.dispose();
		}

	}
	/**
	 * A virtual model owned by another user can be used once select is
	 * granted on its models and views.
	 */
	@Test
	public void testVirtualModel10() throws SQLException, IOException {
		// The setup is the same as testVirtualModel5. This variant also grants model_2 and the
		// virtual model views, so the attachment below must succeed.
		boolean create_user = true;
		try {
			m_oracle.executeSQL("create user x_vm5 identified by x_vm5");  
			m_oracle.executeSQL("grant connect, resource, create view to x_vm5");
					
		}
		catch (Exception e)
		{
			create_user = false;
		}
		
		if (!create_user)
		{
			m_log.debug("testVirtualModel5: user has insufficient privileges to run this test: needs create user, connect, resource"+ 
					"and create view privileges.");
			return;
		}
		
		Oracle oracle1 = new Oracle(System.getProperty("jdbcUrl"),  "x_vm5", "x_vm5");
		
		String model_1 = m_modelName + "_1";
		String model_2 = m_modelName + "_xm1";
		

		
		GraphOracleSem g= null;
			    
		try {
						    
			new GraphOracleSem(oracle1, model_1).close();
			new GraphOracleSem(oracle1, model_2).close();
			// Step 1: create the virtual model mm1_VMM
			try {
				oracle1.executeCall(
						"begin sem_apis.drop_virtual_model(?); end;",
						model_1 + "_VMM");
			} catch (Exception e) {
			}
			oracle1.executeCall("begin sem_apis.create_virtual_model(?,"
					+ "sem_models('" + model_2 + "'," + "?)" + ",null); end;",
					model_1 + "_VMM", model_1);
			
			// oracle1 grants DBUser oracle
			oracle1.executeCall("grant select on mdsys.rdfm_" + model_1
					+ " to " +System.getProperty("dbUser")) ; 
			oracle1.executeCall("grant select on " + model_1
							+ "_tpl" + " to " +System.getProperty("dbUser")) ; 	

			oracle1.executeCall("grant select on mdsys.rdfm_" + model_2
					+ " to " +System.getProperty("dbUser")) ; 
			oracle1.executeCall("grant select on " + model_2
							+ "_tpl" + " to " +System.getProperty("dbUser")) ; 					

			// Unquoted identifiers in SQL are folded to upper case, so _VMm here names the views
			// of the virtual model created as ..._VMM.
			oracle1.executeCall("grant select on mdsys.semv_" + model_1
					+ "_VMm to " +System.getProperty("dbUser")); 
			
			oracle1.executeCall("grant select on mdsys.semu_" + model_1
					+ "_VMm to " +System.getProperty("dbUser")); 
			
			// Step 2: use foo_alpha_#1 with foo_alpha_#2 attached in GraphOracleSem
			String[] attachedModels = { model_2 };
			String[] rulebases = {};
	
			Attachment attachInfo = Attachment.createInstance(attachedModels,
					rulebases, InferenceMaintenanceMode.NO_UPDATE,
					QueryOptions.ALLOW_QUERY_VALID_AND_DUP);
			// Success is expected here. A SQLException is not caught, so it propagates and fails
			// the test.
			g = new GraphOracleSem(m_oracle, model_1, attachInfo, true);
		
		} finally {

			if (g != null)
				g.close();
			OracleUtils.dropSemanticModel(oracle1, model_1);
			OracleUtils.dropSemanticModel(oracle1, model_2);
			oracle1.dispose();
		}

	}
	/**
	 * Same as testVirtualModel10 with the view names granted in lower case.
	 */
	@Test
	public void testVirtualModel6() throws SQLException, IOException {
		boolean create_user = true;
		try {
			m_oracle.executeSQL("create user x_vm5 identified by x_vm5");  
			m_oracle.executeSQL("grant connect, resource, create view to x_vm5");
					
		}
		catch (Exception e)
		{
			create_user = false;
		}
		
		if (!create_user)
		{
			m_log.debug("testVirtualModel5: user has insufficient privileges to run this test: needs create user, connect, resource"+ 
					"and create view privileges.");
			return;
		}
		
		Oracle oracle1 = new Oracle(System.getProperty("jdbcUrl"),  "x_vm5", "x_vm5");
		
		String model_1 = m_modelName + "_1";
		String model_2 = m_modelName + "_xm1";
		

		
		GraphOracleSem g= null;
        
		try {
						    
			new GraphOracleSem(oracle1, model_1).close();
			new GraphOracleSem(oracle1, model_2).close();
			// Step 1: create the virtual model mm1_VMM
			try {
				oracle1.executeCall(
						"begin sem_apis.drop_virtual_model(?); end;",
						model_1 + "_VMM");
			} catch (Exception e) {
			}
			oracle1.executeCall("begin sem_apis.create_virtual_model(?,"
					+ "sem_models('" + model_2 + "'," + "?)" + ",null); end;",
					model_1 + "_VMM", model_1);
			
			// oracle1 grants DBUser oracle
			oracle1.executeCall("grant select on mdsys.rdfm_" + model_1
					+ " to " +System.getProperty("dbUser")) ; 
			oracle1.executeCall("grant select on " + model_1
							+ "_tpl" + " to " +System.getProperty("dbUser")) ; 	

			oracle1.executeCall("grant select on mdsys.rdfm_" + model_2
					+ " to " +System.getProperty("dbUser")) ; 
			oracle1.executeCall("grant select on " + model_2
							+ "_tpl" + " to " +System.getProperty("dbUser")) ; 					

			// These match the _VMm grants in testVirtualModel10. Unquoted names are
			// case-insensitive, so _vmm reaches the same views.
			oracle1.executeCall("grant select on mdsys.semv_" + model_1
					+ "_vmm to " +System.getProperty("dbUser")); 
			
			oracle1.executeCall("grant select on mdsys.semu_" + model_1
					+ "_vmm to " +System.getProperty("dbUser")); 
			
			// Step 2: use foo_alpha_#1 with foo_alpha_#2 attached in GraphOracleSem
			String[] attachedModels = { model_2 };
			String[] rulebases = {};
	
			Attachment attachInfo = Attachment.createInstance(attachedModels,
					rulebases, InferenceMaintenanceMode.NO_UPDATE,
					QueryOptions.ALLOW_QUERY_VALID_AND_DUP);
			g = new GraphOracleSem(m_oracle, model_1, attachInfo, true);
		
		} finally {

			if (g != null)
				g.close();
			OracleUtils.dropSemanticModel(oracle1, model_1);
			OracleUtils.dropSemanticModel(oracle1, model_2);
			oracle1.dispose();
		}

	}
	
	/**
	 * <ul>
	 * <li>create models foo_alpha_#1 foo_alpha_#2 foo_alpha_#3
	 * <li>create a model using foo_alpha_#1 and attach both
	 * foo_alpha_#2 and foo_alpha_#3 + OWLPRIME rulebase
	 * <li>add some triples using GraphOracleSem to foo_alpha_#1
	 * <li>perform a sparql query
	 * </ul>
	 * 
	 * @throws IOException
	 * @throws SQLException
	 */
	public void testVirtualModel7() throws SQLException, IOException {

		// Without @Test this still runs, because a TestCase subclass is run in JUnit 3 style,
		// where every public void test* method is a test. The same holds for testVirtualModel12,
		// 13 and 14.
		String model_1 = m_modelName + "_1";
		String model_2 = m_modelName + "_2";
		String model_3 = m_modelName + "_3";
		new GraphOracleSem(m_oracle, model_1).close();
		new GraphOracleSem(m_oracle, model_2).close();
		new GraphOracleSem(m_oracle, model_3).close();

		// Step 1: create a model using foo_alpha_#1 model and attach foo_alpha_#2 and foo_alpha_#3
		String[] attachedModels = { model_2, model_3 };
		String[] rulebases = { "OWLPRIME" };
		Attachment attachInfo = Attachment.createInstance(attachedModels,
				rulebases, InferenceMaintenanceMode.NO_UPDATE,
				QueryOptions.ALLOW_QUERY_VALID_AND_DUP);
		GraphOracleSem g = null;
		try {
			// No virtual-model flag is given at construction. The graph switches to the virtual
			// model only after performInference below.
			g = new GraphOracleSem(m_oracle,model_1, attachInfo);

			// Step 2: put stuff to model 1 using Jena API
			Model m = new ModelCom(g);
			m.removeAll();
			Node a = NodeFactory.createURI("http://a1");
			Node p = NodeFactory.createURI("http://p1");
			Node b = NodeFactory.createURI("http://b1");

			m.getGraph().add(Triple.create(a, p, b));
			m.commit();

			// Step 3: perform inference, then switch to the virtual model
			g.performInference();
			g.useVirtualModel();

			// Step 4: perform some sparql on the model
			String query = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#allow_dup=f>  "
					+ "SELECT ?x WHERE { ?x ?p ?y} LIMIT 10 ";

			Query q = QueryFactory.create(query, Syntax.syntaxARQ);

			List<Map<String, String>> expectedResults;
			// One row is expected here. The same query with allow_dup=t in testVirtualModel8
			// expects a row per stored copy.
			expectedResults = new ArrayList<Map<String, String>>();

			// {{x=http://a1}
			expectedResults.add(new HashMap<String, String>() {
				{
					put("x", "http://a1");
				}
			});

			TestUtils.runQuery(q, m, System.out, expectedResults);
		} finally {

			if(g != null)
				g.close();
			
			OracleUtils.dropSemanticModel(m_oracle, model_1);
			OracleUtils.dropSemanticModel(m_oracle, model_2);
			OracleUtils.dropSemanticModel(m_oracle, model_3);
		}

	}
	/**
	 * <ul>
	 * <li>create model foo_alpha_#1
	 * <li>create model foo_alpha_#2 with a triple
	 * <li>create a virtual model of foo_alpha_#1 and foo_alpha_#2
	 * <li>use foo_alpha_#1 with foo_alpha_#2 attached and the virtual model
	 * <li>add some triples using Jena graphOracleSem
	 * <li>perform a sparql query with allow_dup=t
	 * </ul>
	 * 
	 * @throws IOException
	 * @throws SQLException
	 */
	@Test
	public void testVirtualModel8() throws SQLException, IOException {

		String model_1 = m_modelName + "_1";
		new GraphOracleSem(m_oracle, model_1).close();
		String model_2 = m_modelName + "_2";
			
		// Step 1: create model foo_alpha_#2 with a triple      
		GraphOracleSem g2 = new GraphOracleSem(m_oracle, model_2);
		Model m2 = new ModelCom(g2);
		m2.removeAll();
		Node a = NodeFactory.createURI("http://a1");
		Node p = NodeFactory.createURI("http://p1");
		Node b = NodeFactory.createURI("http://b1");	
		m2.getGraph().add(Triple.create(a, p, b));
		m2.commit();
		m2.close();
		// testVirtualModel0 uses the same virtual model name, so the drop below clears a leftover
		// from either test.
		String vml_model = "VM_" + model_1;
		//make sure to drop the virtual model if it exists. Ignore failure.
		try {
			m_oracle.executeCall(
					"begin sem_apis.drop_virtual_model(?); end;", vml_model);
		} catch (Exception e) {			
		}


		// Step 2: create the virtual model of both models    
        m_oracle.executeCall("begin sem_apis.create_virtual_model(?,"
				+ "sem_models('" + model_1 + "','"+model_2+"'),null); end;", vml_model);		
		
		Attachment attachInfo = Attachment.createInstance(new String[]{model_2},
				new String[]{}, InferenceMaintenanceMode.NO_UPDATE,
				QueryOptions.ALLOW_QUERY_VALID_AND_DUP);

		
		Model m = null;

		try {
			// g is reachable only through m. Closing m in finally also closes its graph.
			GraphOracleSem g =  new GraphOracleSem(m_oracle, model_1, attachInfo, vml_model);
			
			m = new ModelCom(g);
			// Step 3: add some stuff with Jena to foo_alpha_#1
			m.removeAll();
			

			// add a <http://a1> <http://p1> <http://b1> to foo_alpha_#1
			m.getGraph().add(Triple.create(a, p, b));
			m.commit();
			

			// do a sparql on ORACLE_SEM_FS_NS:allow_dup=t
			String query = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#allow_dup=t>  "
				+ "SELECT ?x WHERE { ?x ?p ?y} LIMIT 10 ";

			Query q = QueryFactory.create(query, Syntax.syntaxARQ);

			List<Map<String, String>> expectedResults;
			expectedResults = new ArrayList<Map<String, String>>();

			// Two identical rows are expected. The same triple is stored in foo_alpha_#1 and in
			// the attached foo_alpha_#2, and allow_dup=t yields one row per stored copy instead of
			// merging them.
			expectedResults.add(new HashMap<String, String>() {
				{
					put("x", "http://a1");
				}
			});

			expectedResults.add(new HashMap<String, String>() {
				{
					put("x", "http://a1");
				}
			});
		
			TestUtils.runQuery(q, m, System.out, expectedResults);	
		}
		
		finally {
			if(m != null)
				m.close();
			
			OracleUtils.dropSemanticModel(m_oracle, model_1);
			OracleUtils.dropSemanticModel(m_oracle, model_2);
		}

	}

	/**
	 * <ul>
	 * <li> create  model foo_alpha_#1 (default model)
	 * <li>create a model called foo_alpha_#2 (attached model)
	 * <li>attach foo_alpha_#2 to foo_alpha_#1
	 * <li>add some triples using default
	 * <li>perform a sparql query with allow_dup=t
	 * <li>use the virtual model
	 * <li>perform a sparql query with allow_dup=t
	 * </ul>
	 * 
	 * @throws IOException
	 * @throws SQLException
	 */
	@Test
	public void testVirtualModel11() throws SQLException, IOException {

		String model_1 = m_modelName + "_1";
		new GraphOracleSem(m_oracle, model_1).close();
		String model_2 = m_modelName + "_2";
		
		//step 1: create a model foo_alpha_#2
		GraphOracleSem g2 = new GraphOracleSem(m_oracle, model_2);
		ModelCom m2 = new ModelCom(g2);
		m2.removeAll();
		Node a = NodeFactory.createURI("http://a1");
		Node p = NodeFactory.createURI("http://p1");
		Node b = NodeFactory.createURI("http://b1");		
		m2.getGraph().add(Triple.create(a, p, b));
		m2.commit();
		
        //step 2: attach model to foo_alpha_#1 
		Attachment attachInfo = Attachment.createInstance(new String[]{model_2},
				new String[]{}, InferenceMaintenanceMode.NO_UPDATE,
				QueryOptions.ALLOW_QUERY_VALID_AND_DUP);

		
		ModelCom m = null;
		String query_allow_dup_t = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#allow_dup=t>  "
			+ "SELECT ?x WHERE { ?x ?p ?y} LIMIT 10 ";
		try {
			GraphOracleSem g =  new GraphOracleSem(m_oracle, model_1, attachInfo);			
			m = new ModelCom(g);

			m.removeAll();			
			// removeAll and size act only on the default model. The copy already in the attached
			// model is not counted, so size is 0 here and 1 after the add, while m2 separately
			// reports 1.
			long size = m.size();
			
			assertEquals("model should be empty, but is not",0L,size);
			
			// Step 3: add some stuff with Jena to foo_alpha_#1 graphOracleSem
			m.getGraph().add(Triple.create(a, p, b));
			m.commit();
			
			size = m.size();
			assertEquals("main model does not have the expected number of triples",1L,size);
			
			size = m2.size();
			assertEquals("attached model does not have the expected number of triples",1L,size);	
			

			// do a sparql on ORACLE_SEM_FS_NS:allow_dup=t      
			List<Map<String, String>> expectedResults;
			expectedResults = new ArrayList<Map<String, String>>();

			// With allow_dup=t each of the two stored copies of a p b gives a row, so a1 appears
			// twice.
			expectedResults.add(new HashMap<String, String>() {
				{
					put("x", "http://a1");
				}
			});

			expectedResults.add(new HashMap<String, String>() {
				{
					put("x", "http://a1");
				}
			});	
			
			Query q = QueryFactory.create(query_allow_dup_t, Syntax.syntaxARQ);
			TestUtils.runQuery(q, m, System.out, expectedResults);					
			

			// Step 4: use the virtual model
			// do a sparql on ORACLE_SEM_FS_NS:allow_dup=t			
			g.useVirtualModel();
			
			q = QueryFactory.create(query_allow_dup_t, Syntax.syntaxARQ);
			TestUtils.runQuery(q, m, System.out, expectedResults);				
			
		}

		finally {
			if(m != null)
				m.close();
			if(m2 != null)
				m2.close();
			
			OracleUtils.dropSemanticModel(m_oracle, model_1);
			OracleUtils.dropSemanticModel(m_oracle, model_2);
		}

	}	
	/**
	 * <ul>
	 * <li>create model foo_alpha_#2 with a triple
	 * <li>attach it and the OWLPRIME rulebase to foo_alpha_#1
	 * <li>perform sparql on it 
	 * </ul>
	 * 
	 * @throws IOException
	 * @throws SQLException
	 */
	public void testVirtualModel12() throws SQLException, IOException {

		String model_1 = m_modelName + "_1";
		new GraphOracleSem(m_oracle, model_1).close();

		
		String model_2 = m_modelName + "_2";
		
		// create a model called foo_alpha_#2
		GraphOracleSem g2 = new GraphOracleSem(m_oracle, model_2);
		ModelCom m2 = new ModelCom(g2);
		m2.removeAll();
		Node a = NodeFactory.createURI("http://a1");
		Node p = NodeFactory.createURI("http://p1");
		Node b = NodeFactory.createURI("http://b1");

		// add a <http://a1> <http://p1> <http://b1> to foo_alpha_#2
		m2.getGraph().add(Triple.create(a, p, b));
		m2.commit();
		m2.close();
		
		// Attach model to foo_alpha_#1		
		Attachment attachInfo = Attachment.createInstance(new String[]{model_2},
				new String[]{"OWLPRIME"}, InferenceMaintenanceMode.NO_UPDATE,
				QueryOptions.ALLOW_QUERY_VALID_AND_DUP);

		
		ModelCom m = null;
		GraphOracleSem g = null;
		try {

			 // model_1 is empty, so the only triple comes through the attached model_2. With
			 // allow_dup=f one row is expected.
			 g = new GraphOracleSem(m_oracle, model_1, attachInfo, true);			
			m = new ModelCom(g);
			
			// do a sparql with allow_dup=f
			
			String query_allow_dup_f = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#allow_dup=f>  "
				+ "SELECT ?x WHERE { ?x ?p ?y} LIMIT 10 ";

			Query q = QueryFactory.create(query_allow_dup_f, Syntax.syntaxARQ);

			List<Map<String, String>> expectedResults;
			expectedResults = new ArrayList<Map<String, String>>();

			// {{x=http://a1}
			expectedResults.add(new HashMap<String, String>() {
				{
					put("x", "http://a1");
				}
			});

			TestUtils.runQuery(q, m, System.out, expectedResults);
			
					
		} finally {
			if(m != null)
				m.close();
			if(g != null)
				g.close();
			OracleUtils.dropSemanticModel(m_oracle, model_1);
			OracleUtils.dropSemanticModel(m_oracle, model_2);
		}

	}
	
	/**
	 * <ul>
	 * <li>create default model with triples
	 * <li>attach the OWLPRIME rulebase
	 * <li>do sparql
	 * </ul>
	 * 
	 * @throws IOException
	 * @throws SQLException
	 */
	public void testVirtualModel13() throws SQLException, IOException {

		String model_1 = m_modelName + "_1";
		

		
		GraphOracleSem g2 = new GraphOracleSem(m_oracle, model_1);
		ModelCom m2 = new ModelCom(g2);
		m2.removeAll();
		Node a = NodeFactory.createURI("http://a1");
		Node p = NodeFactory.createURI("http://p1");
		Node b = NodeFactory.createURI("http://b1");
		
		Node c = NodeFactory.createURI("http://c1");

		// add a <http://a1> <http://p1> <http://b1> to the default model;
		m2.getGraph().add(Triple.create(a, p, b));		
		// Under the OWLPRIME rulebase attached below, this rdfs:domain triple makes a1 an instance
		// of c1, which adds an entailed row with subject a1.
		m2.getGraph().add(Triple.create(p, RDFS.domain.asNode(), c));
			
		m2.commit();
		m2.close();
		
		// Attach OWL rulebase to model		
		Attachment attachInfo = Attachment.createInstance(new String[]{},
				new String[]{"OWLPRIME"}, InferenceMaintenanceMode.NO_UPDATE,
				QueryOptions.ALLOW_QUERY_VALID_AND_DUP);

		
		GraphOracleSem g = null;
		try {

			 g = new GraphOracleSem(m_oracle, model_1, attachInfo, true);			
			ModelCom m = new ModelCom(g);
			
			// do a sparql without query options
			
			String query_allow_dup_f = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#> "
				+ " SELECT ?x WHERE { ?x ?p ?y} LIMIT 10 ";

			Query q = QueryFactory.create(query_allow_dup_f, Syntax.syntaxARQ);

			List<Map<String, String>> expectedResults;
			// Three rows are expected. a1 comes from a p b, a1 again from the entailed type triple
			// for c1, and p1 from the rdfs:domain triple itself. LIMIT 10 stays above that count.
			expectedResults = new ArrayList<Map<String, String>>();
			
			// Step 2: get x values

			// {{x=http://a1}
			expectedResults.add(new HashMap<String, String>() {
				{
					put("x", "http://a1");
				}
			});
			expectedResults.add(new HashMap<String, String>() {
				{
					put("x", "http://a1");
				}
			});
			expectedResults.add(new HashMap<String, String>() {
				{
					put("x", "http://p1");
				}
			});

			TestUtils.runQuery(q, m, System.out, expectedResults);
			
					
		} finally {

			
			if(g != null)
				g.close();
			
			OracleUtils.dropSemanticModel(m_oracle, model_1);
			
		}

	}
	/**
	 * <ul>
	 * <li>create default model with triples
	 * <li>attach the OWLPRIME rulebase
	 * <li>do sparql with queryOption set to QueryOptions.QUERY_VALID_ONLY
	 * </ul>
	 * 
	 * @throws IOException
	 * @throws SQLException
	 */
	public void testVirtualModel14() throws SQLException, IOException {

		String model_1 = m_modelName + "_1";
		

		
		GraphOracleSem g2 = new GraphOracleSem(m_oracle, model_1);
		ModelCom m2 = new ModelCom(g2);
		m2.removeAll();
		Node a = NodeFactory.createURI("http://a1");
		Node p = NodeFactory.createURI("http://p1");
		Node b = NodeFactory.createURI("http://b1");
		
		Node c = NodeFactory.createURI("http://c1");

		// add a <http://a1> <http://p1> <http://b1> to the default model;
		m2.getGraph().add(Triple.create(a, p, b));		
		m2.getGraph().add(Triple.create(p, RDFS.domain.asNode(), c));
			
		m2.commit();
		m2.close();
		
		// Attach OWL rulebase to model		
		Attachment attachInfo = Attachment.createInstance(new String[]{},
				new String[]{"OWLPRIME"}, InferenceMaintenanceMode.NO_UPDATE,
				QueryOptions.QUERY_VALID_ONLY);

		
		GraphOracleSem g = null;
		try {

			 g = new GraphOracleSem(m_oracle, model_1, attachInfo, true);			
			ModelCom m = new ModelCom(g);
			
			// do a sparql with s2s
			
			String query_allow_dup_f = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#s2s> "
				+ " SELECT ?x WHERE { ?x ?p ?y} LIMIT 10 ";

			Query q = QueryFactory.create(query_allow_dup_f, Syntax.syntaxARQ);

			List<Map<String, String>> expectedResults;
			// These are the same three rows as in testVirtualModel13. QUERY_VALID_ONLY and the s2s
			// option must not change the answer for this data.
			expectedResults = new ArrayList<Map<String, String>>();
			
			// Step 2: get x values

			// {{x=http://a1}
			expectedResults.add(new HashMap<String, String>() {
				{
					put("x", "http://a1");
				}
			});
			expectedResults.add(new HashMap<String, String>() {
				{
					put("x", "http://a1");
				}
			});
			expectedResults.add(new HashMap<String, String>() {
				{
					put("x", "http://p1");
				}
			});

			TestUtils.runQuery(q, m, System.out, expectedResults);
			
					
		} finally {

			
			if(g != null)
				g.close();
			
			OracleUtils.dropSemanticModel(m_oracle, model_1);
			
		}

	}
	 /**
	  * Finds triples by a set of predicates on a model with an attached model.
	  * @throws IOException 
	  * @throws SQLException 
	  */
	    @Test
	    public void testFindSubjectObjectWithVM() throws SQLException, IOException
	    {
	    	
		String modelname = m_modelName + "_1";     
		ModelOracleSem modelSem = ModelOracleSem.createOracleSemModel(m_oracle, modelname);
		modelSem.close();
		
		
		Attachment attachInfo = Attachment.createInstance(new String[]{modelname},
					new String[]{}, InferenceMaintenanceMode.NO_UPDATE,
					QueryOptions.DEFAULT); 
		
		// The default model here is m_modelName itself, not a _1 name. The triples below go into
		// it, while modelname is attached empty.
		GraphOracleSem oracle_sem_graph = new GraphOracleSem(m_oracle, m_modelName, attachInfo, true);
		ModelOracleSem jenaOracleModel = new ModelOracleSem(oracle_sem_graph);		
		
		//<  http://fromModel2/sub> <http://newpred/p>  "1234"
	    Node v_s = NodeFactory.createURI("http://fromModel2/sub");
	    Node v_pred = NodeFactory.createURI("http://newpred/p");
		Node v_obj = NodeFactory.createLiteral("1234");
		
	    jenaOracleModel.getGraph().add(Triple.create(v_s, v_pred, v_obj));
	    
		v_pred = NodeFactory.createURI("http://newpred/p2");  
	    jenaOracleModel.getGraph().add(Triple.create(NodeFactory.createURI("urn:s2"), v_pred, NodeFactory.createURI("urn:o2")));
		v_pred = NodeFactory.createURI("http://newpred/p3");  
	    jenaOracleModel.getGraph().add(Triple.create(NodeFactory.createURI("urn:s3"), v_pred, NodeFactory.createLiteral("1234")));
			
		v_pred = NodeFactory.createURI("http://newpred/4p/xyz");
		// Blank nodes with fixed labels cover blank subjects. The last two triples cover blank
		// objects with URI subjects.
		jenaOracleModel.getGraph().add(Triple.create(NodeFactory.createBlankNode(AnonId.create("_:MyBN4").getBlankNodeId()), v_pred, NodeFactory.createLiteral("1234")));

		v_pred = NodeFactory.createURI("http://newpred/5p/xyz/#5");

		jenaOracleModel.getGraph().add(Triple.create(NodeFactory.createBlankNode(AnonId.create("_:MyBN5").getBlankNodeId()), v_pred, NodeFactory.createLiteral("o5", null, new BaseDatatype(XSD.xstring.getURI()))));

		//test all 4 combination of bn and uris in subject and objects
		jenaOracleModel.getGraph().add(Triple.create(NodeFactory.createURI("urn:s6"), v_pred = NodeFactory.createURI("http://newpred/pentium6/xyz/#6666"), NodeFactory.createBlankNode(AnonId.create("_:MyBNObj6").getBlankNodeId())));
		jenaOracleModel.getGraph().add(Triple.create(NodeFactory.createURI("urn:s7"), v_pred = NodeFactory.createURI("http://newpred/pentium/xyz/#7777"), NodeFactory.createBlankNode(AnonId.create("_:MyBNObj777").getBlankNodeId())));
		

	    	// Seven triples are added above but preds lists only six predicates. The one ending in
	    	// #7777 is left out, so exactly 6 matches are expected, one per listed predicate.
	    	int size=6;	    	
	    	int count=0;
	    	
	    	Node[] preds = {NodeFactory.createURI("http://newpred/p"),
						NodeFactory.createURI("http://newpred/p2"),
						NodeFactory.createURI("http://newpred/p3"),
						NodeFactory.createURI("http://newpred/4p/xyz"),
						NodeFactory.createURI("http://newpred/5p/xyz/#5"),
						NodeFactory.createURI("http://newpred/pentium6/xyz/#6666")};

	    	ExtendedIterator<Triple> iter = jenaOracleModel.getGraph().graphBaseFindSubjectObject(preds  ,null);
	    	
	    	if (iter.hasNext()) {

					while (iter.hasNext()) {					   
						count++;
						iter.next();
						
					}	
	    	}
	    	// Both models are dropped before the count is asserted, so a mismatch still leaves
	    	// them removed. modelname is the attached model and m_modelName the default model.
	    	OracleUtils.dropSemanticModel(m_oracle, modelname);
	    	OracleUtils.dropSemanticModel(m_oracle, m_modelName);
		jenaOracleModel.close();
		assertEquals (count,size);
	    }
	    
	    /**
	     * Finds triples by a set of predicates on a model with the
	     * OWLPRIME rule base attached.
		 * @throws IOException 
		 * @throws SQLException 
	     */
	    @Test
	    public void testFindSubjectObjectWithVM1() throws SQLException, IOException
	    {
	    	

			Attachment attachInfo = Attachment.createInstance(new String[]{},
						new String[]{"OWLPRIME"}, InferenceMaintenanceMode.NO_UPDATE,
						QueryOptions.DEFAULT); 
			
			// m_modelName is used directly as the default model, with only the OWLPRIME rulebase.
			// The expected count stays 6, so no entailed triple may carry one of the listed
			// predicates.
			GraphOracleSem oracle_sem_graph = new GraphOracleSem(m_oracle, m_modelName, attachInfo, true);
			ModelOracleSem jenaOracleModel = new ModelOracleSem(oracle_sem_graph);		
			
			//<  http://fromModel2/sub> <http://newpred/p>  "1234"
		    Node v_s = NodeFactory.createURI("http://fromModel2/sub");
		    Node v_pred = NodeFactory.createURI("http://newpred/p");
			Node v_obj = NodeFactory.createLiteral("1234");
			
		    jenaOracleModel.getGraph().add(Triple.create(v_s, v_pred, v_obj));
		    
			v_pred = NodeFactory.createURI("http://newpred/p2");  
		    jenaOracleModel.getGraph().add(Triple.create(NodeFactory.createURI("urn:s2"), v_pred, NodeFactory.createURI("urn:o2")));
			v_pred = NodeFactory.createURI("http://newpred/p3");  
		    jenaOracleModel.getGraph().add(Triple.create(NodeFactory.createURI("urn:s3"), v_pred, NodeFactory.createLiteral("1234")));
				
			v_pred = NodeFactory.createURI("http://newpred/4p/xyz");
			jenaOracleModel.getGraph().add(Triple.create(NodeFactory.createBlankNode(AnonId.create("_:MyBN4").getBlankNodeId()), v_pred, NodeFactory.createLiteral("1234")));

			v_pred = NodeFactory.createURI("http://newpred/5p/xyz/#5");

			jenaOracleModel.getGraph().add(Triple.create(NodeFactory.createBlankNode(AnonId.create("_:MyBN5").getBlankNodeId()), v_pred, NodeFactory.createLiteral("o5", null, new BaseDatatype(XSD.xstring.getURI()))));

			//test all 4 combination of bn and uris in subject and objects
			jenaOracleModel.getGraph().add(Triple.create(NodeFactory.createURI("urn:s6"), v_pred = NodeFactory.createURI("http://newpred/pentium6/xyz/#6666"), NodeFactory.createBlankNode(AnonId.create("_:MyBNObj6").getBlankNodeId())));
			jenaOracleModel.getGraph().add(Triple.create(NodeFactory.createURI("urn:s7"), v_pred = NodeFactory.createURI("http://newpred/pentium/xyz/#7777"), NodeFactory.createBlankNode(AnonId.create("_:MyBNObj777").getBlankNodeId())));
		    	int size=6;
		    	int count=0;
		    	
		    	
		    	Node[] preds = {NodeFactory.createURI("http://newpred/p"),
		   					NodeFactory.createURI("http://newpred/p2"),
		   					NodeFactory.createURI("http://newpred/p3"),
		   					NodeFactory.createURI("http://newpred/4p/xyz"),
		   					NodeFactory.createURI("http://newpred/5p/xyz/#5"),
		   					NodeFactory.createURI("http://newpred/pentium6/xyz/#6666")};

		    	ExtendedIterator<Triple> iter = jenaOracleModel.getGraph().graphBaseFindSubjectObject(preds  ,null);
		    	if (iter.hasNext()) {
		
		    		while (iter.hasNext()) {
						count++;
						iter.next();
		    		}	

		    	}
		    	OracleUtils.dropSemanticModel(m_oracle, m_modelName);
			jenaOracleModel.close();
			assertEquals (count,size);
	    }
    
}
