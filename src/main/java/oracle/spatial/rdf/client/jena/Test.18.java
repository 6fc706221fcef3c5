package oracle.spatial.rdf.client.jena;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.impl.ModelCom;
import com.hp.hpl.jena.sparql.core.DatasetImpl;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.util.QueryExecUtils;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

/**
 * Each method opens its own connection from oraConn, user and pass, and writes its results to out.
 */
@Deprecated
/**
 * 
 * These are just quick test methods
 *
 *
 */
public class Test {	
	/**
	 * This is a quick test method
	 * @param oraConn
	 * @param modelName
	 * @param src
	 * @throws SQLException
	 */
	public void testGraphContains (String oraConn, String user, String pass, String modelName, String src, PrintStream out)
			throws SQLException, Exception {
		Oracle oracle = new Oracle(oraConn, user, pass);
		FileInputStream fis = new FileInputStream(src);
		GraphOracleSem graph =
				new GraphOracleSem(oracle, modelName);

		ModelOracleSem model = new ModelOracleSem(graph);

		try {
			// false asks Jena for a write lock. The finally block always releases it, even after
			// abort.
			model.enterCriticalSection(false);
			model.read(fis, "http://abc", "RDF/XML-ABBREV");

			model.commit();
		}
		catch (Exception e) {
			model.abort();
		}
		finally {
			model.leaveCriticalSection();
		}

		StringWriter sw = new StringWriter();

		// N-TRIPLE puts one triple per line, so the printed source can be checked line by line.
		model.write(new PrintWriter(sw), "N-TRIPLE");

		out.println("\nSOURCE\n");
		out.println(sw.toString());
		out.println("\nEND\n");
		// This URI has a trailing slash and the one at 76 does not. Node.ANY matches any predicate
		// and object.
		Node s = Node.createURI("http://www.example.com/test1/");

		if (graph.contains(s, Node.ANY, Node.ANY))
			out.println("Found node: " + s);
		else
			out.println("Did NOT find node: " + s);
		s = Node.createURI("http://www.example.com/test2");

		if (graph.contains(s, Node.ANY, Node.ANY))
			out.println("Found node: " + s);
		else
			out.println("Did NOT find node: " + s);
		

		// OWL_MEM wraps model without a reasoner, so only individuals stated directly are listed.
		OntModel om = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, model);		
		// The iterator is closed in finally, so it is released even when listing fails. Failures
		// are printed, not rethrown.
		ExtendedIterator iter = null;		
		try {
			iter = om.listIndividuals();
			while (iter.hasNext()) {
				out.println(iter.next());
			}		
		}
		catch (Exception se) { out.println(se.toString());}
		finally { if (iter != null) iter.close(); }
		
		
		Query qq =
				QueryFactory.create("SELECT * WHERE {  ?subject ?predicate ?object . } ");
		ResultSetFormatter.out(out, QueryExecutionFactory.create(qq, model).execSelect(), qq);
		
		out.println("\nStart testing OracleStageGenerator");		
		

		// Two subjects share session id "138" and differ only in their expiry literal, so both can
		// bind ?myuid in the query below.
		graph.add(Triple.create(Node.createURI("http://z"), Node
				.createURI("sods://test/hasFDSessionId"), Node
				.createLiteral("138")));
		graph.add(Triple.create(Node.createURI("http://z1"), Node
				.createURI("sods://test/hasFDSessionId"), Node
				.createLiteral("138")));
		graph.add(Triple.create(Node.createURI("http://z"), Node
				.createURI("sods://test/sessionExpires"), Node
				.createLiteral("4/1/09 1:35 PM")));
		graph.add(Triple.create(Node.createURI("http://z1"), Node
				.createURI("sods://test/sessionExpires"), Node
				.createLiteral("4/2/09 1:35 PM")));
		
		Query q = QueryFactory.create("PREFIX sods: <sods://test/> "
				+ "SELECT ?myuid  " + "WHERE {" + "      ?myuid sods:hasFDSessionId \"138\"  ."
				+ "      ?myuid sods:sessionExpires ?timeExpire" + "}");				
		QueryExecUtils.executeQuery(q, QueryExecutionFactory.create(q, model));
		
		populateGraph(model.getGraph());		
		out.println("\n\n\n-----------------\nTry with optional");
		// OPTIONAL keeps people without a depiction in the result, with ?depiction left unbound.
		Query q2 = QueryFactory.create( " " + "PREFIX foaf: <http://xmlns.com/foaf/0.1/> "
				+ " SELECT ?name ?depiction " + " WHERE { "
				+ "          ?person foaf:name ?name ."
				+ "          OPTIONAL { "
				+ "             ?person foaf:depiction ?depiction ." + "          } ."
				+ " } ");
		QueryExecUtils.executeQuery(q2, QueryExecutionFactory.create(q2, model));
		model.close();
		oracle.dispose();
	}

	/**
	 * This is a quick test method
	 * @param oraConn
	 * @param modelName
	 * @throws SQLException
	 */
	public void testAskUsingSelect(String oraConn, String user, String pass, String modelName,
			PrintStream out) throws SQLException {
		Oracle oracle = new Oracle(oraConn, user, pass);
		GraphOracleSem graph = new GraphOracleSem(oracle, modelName, false);
		ModelOracleSem model = new ModelOracleSem(graph);
		Node s = Node.createURI("http://sub/a"); 
		Node p = Node.createURI("http://pred/a");
		Node o = Node.createURI("http://obj/a");
		graph.add(Triple.create(s,p,o));
		// Emulates ASK: true when the SELECT yields at least one solution. The second query uses a
		// predicate that was never added here.
		boolean b = QueryExecutionFactory.create(
				QueryFactory.create(" SELECT 1 WHERE { <http://sub/a> <http://pred/a> <http://obj/a> } "),
				model).execSelect().hasNext();
		out.println("testAskUsingSelect 1: b = " + ((b)?"TRUE":"FALSE"));
		b = QueryExecutionFactory.create(
				QueryFactory.create(" SELECT 1 WHERE { <http://sub/a> <http://unknown/a> <http://obj/a> } "),
				model).execSelect().hasNext();
		out.println("testAskUsingSelect 2: b = " + ((b)?"TRUE":"FALSE"));
		b = graph.contains(s,p,o);
		out.println("testAsk contains : b = " + ((b)?"TRUE":"FALSE"));
		b = graph.contains(s, Node.createURI("http://unknown/p"), o);
		out.println("testAsk contains 2 : b = " + ((b)?"TRUE":"FALSE"));

		graph.close();
		oracle.dispose();

	}
	
	/**
	 * This is a quick test method
	 * @param oraConn
	 * @param modelName
	 * @throws SQLException
	 */
	public void testAsk(String oraConn, String user, String pass, String modelName,
			PrintStream out) throws SQLException {
		Oracle oracle = new Oracle(oraConn, user, pass);
		GraphOracleSem graph = new GraphOracleSem(oracle, modelName, false);
		ModelOracleSem model = new ModelOracleSem(graph);
		Node s = Node.createURI("http://sub/a"); 
		Node p = Node.createURI("http://pred/a");
		Node o = Node.createURI("http://obj/a");
		graph.add(Triple.create(s,p,o));
		// Same two checks as testAskUsingSelect, but through execAsk, so the two outputs can be
		// compared.
		boolean b = QueryExecutionFactory.create(
				QueryFactory.create(" ASK { <http://sub/a> <http://pred/a> <http://obj/a> } "),
				model).execAsk();
		out.println("testAsk 1: b = " + ((b)?"TRUE":"FALSE"));
		b = QueryExecutionFactory.create(
				QueryFactory.create(" ASK { <http://sub/a> <http://unknown/a> <http://obj/a> } "),
				model).execAsk();
		out.println("testAsk 2: b = " + ((b)?"TRUE":"FALSE"));
		b = graph.contains(s,p,o);
		out.println("testAsk contains : b = " + ((b)?"TRUE":"FALSE"));
		b = graph.contains(s, Node.createURI("http://unknown/p"), o);
		out.println("testAsk contains 2 : b = " + ((b)?"TRUE":"FALSE"));

		graph.close();
		oracle.dispose();

	}
	
	
	
	/**
	 * This is a quick test method
	 * @param oraConn
	 * @param modelName
	 * @throws SQLException
	 */
	public void testMigrateAppTabIndex(String oraConn, String user, String pass, String modelName,
			PrintStream out) throws SQLException {
		Oracle oracle = new Oracle(oraConn, user, pass);
		
		// With modelName "M" this gives table "M_TPL" and index "M_triple_idx".
		String tplName = modelName+"_TPL";		
		String tVar = "triple";
		String tName = modelName+"_"+tVar+"_idx";

		try {
			// Any failure is ignored, so an existing table does not stop the index and model
			// steps.
			oracle.executeCall("create table "+tplName+"("+tVar+" SDO_RDF_TRIPLE_S) compress");
		} catch (Throwable t) {
			// do nothing
		}		
		try {
				// Each id is written in hexadecimal without padding and joined by underscores; ids
				// 26, 43, 60 and 77 give the key "1A_2B_3C_4D".
				oracle.executeUpdate("CREATE INDEX "+tName
						+" ON "+tplName
						+"( to_char("+tVar+".rdf_m_id, 'FMXXXXXXXXXXXXXXXX') ||'_'|| "
						+ "  to_char("+tVar+".rdf_s_id, 'FMXXXXXXXXXXXXXXXX') ||'_'|| "
						+ "  to_char("+tVar+".rdf_p_id, 'FMXXXXXXXXXXXXXXXX') ||'_'|| "
						+ "  to_char("+tVar+".rdf_c_id, 'FMXXXXXXXXXXXXXXXX') ) NOLOGGING");				
		} catch (Throwable t) {
			// do nothing
		}		
		try {
			// The literal 'triple' names the column created at 217, so it must change together
			// with tVar. Any failure is ignored, so a rerun against an existing model still
			// reaches the migration.
			oracle.executeCall("BEGIN sem_apis.create_sem_model(?,?,'triple'); END;",
					modelName, tplName);
		} catch (Throwable t) {
			// do nothing
		}
			

		GraphOracleSem graph =
				new GraphOracleSem(oracle, modelName, false);
		OracleUtils.migrateApplicationTableIndex(oracle, graph, 2);
		
		out.println("migrateAppTabIndex: done");
		graph.close();
	}
	
	
	/**
	 * This is a quick test method
	 * @param oraConn
	 * @param modelName
	 * @throws SQLException
	 */
	public void testLubm50MC(String oraConn, String user, String pass, String modelName,
			PrintStream out) throws SQLException {
		Oracle oracle = new Oracle(oraConn, user, pass);
		GraphOracleSem graph = new GraphOracleSem(oracle, modelName, false);
		ModelCom model = new ModelCom(graph);

		String s1 = 
" PREFIX ub:  <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#> "
+ " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#s2s> "
+ " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
+ " SELECT ?x ?y ?z "
+ " WHERE { "
+ "           ?z rdf:type ub:Department  ."
+ "          ?x ub:memberOf ?z ." 
+ "          ?z ub:subOrganizationOf ?y ." 
+ "          ?x ub:undergraduateDegreeFrom ?y ." 
+ "          ?x rdf:type ub:GraduateStudent ."
+ "          ?y rdf:type ub:University  ."
+ "        } order by ?x "
		;
		
		// Runs s1 four times (i = 0..3) and times each run separately. Solutions are counted, not
		// printed.
		for (int i = 0; i <=3; i++) {
		long ts = System.currentTimeMillis();
		try {
			Query q = QueryFactory.create(s1);		
			
			ResultSet r = QueryExecutionFactory.create(q, model).execSelect();
			int count =0;
			while (r.hasNext()) 
	  		{
				r.nextSolution();
				count++;
	  		}
			out.println("runQuery: # no mc solution " + count);
        } catch (Throwable t) {
        	out.println("runQuery: no mc exception " + t);
        } finally {
        	out.println("testLubm50: no mc elapsed time (ms): " + (System.currentTimeMillis() - ts));
        }
		}


		
		
		// This query differs from s1 only in the ORACLE_SEM_FS_NS prefix value, and the output
		// labels it "mc". Unlike the s1 loop, each solution is printed, so the measured time
		// includes printing.
		String s2 = 
" PREFIX ub:  <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#> "
+ " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#midtier_cache,s2s> "
+ " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
+ " SELECT ?x ?y ?z "
+ " WHERE { "
+ "           ?z rdf:type ub:Department  ."
+ "          ?x ub:memberOf ?z ." 
+ "          ?z ub:subOrganizationOf ?y ." 
+ "          ?x ub:undergraduateDegreeFrom ?y ." 
+ "          ?x rdf:type ub:GraduateStudent ."
+ "          ?y rdf:type ub:University  ."
+ "        } order by ?x "
		;
		
		
		long ts = System.currentTimeMillis();
		try {
			Query q = QueryFactory.create(s2);		
			
			ResultSet r = QueryExecutionFactory.create(q, model).execSelect();
			int count =0;
			while (r.hasNext()) 
	  		{
				QuerySolution sol = r.nextSolution();
	  			out.println("runQuery: mc soln " + sol);	
				count++;
	  		}
			out.println("runQuery: # mc solution " + count);
        } catch (Throwable t) {
        	out.println("runQuery: mc exception " + t);
        } finally {
        	out.println("testLubm50: mc elapsed time (ms): " + (System.currentTimeMillis() - ts));
        }

		ts = System.currentTimeMillis();
		

		// Cache population is timed on its own, and the four runs below start only after it has
		// finished.
		graph.populateCache();
		out.println("testLubm50: popluateCache time (ms): " + (System.currentTimeMillis() - ts));
		for (int i=0; i<=3; i++) {		
		ts = System.currentTimeMillis();
		try {
			Query q = QueryFactory.create(s2);		
			
			ResultSet r = QueryExecutionFactory.create(q, model).execSelect();
			int count =0;
			while (r.hasNext()) 
	  		{
				QuerySolution sol = r.nextSolution();
	  			out.println("runQuery: after populate cache mc soln " + sol);				
				count++;
	  		}
			out.println("runQuery: after populate cache # mc solution " + count);
        } catch (Throwable t) {
        	out.println("runQuery: after populate cache mc exception " + t);
        } finally {
        	out.println("testLubm50: after populate cache mc elapsed time (ms): " + (System.currentTimeMillis() - ts));
        }
		}

		// Only the ORACLE_SEM_FS_NS prefix value differs from s1 and s2, and this run is labelled
		// "no mc" like s1.
		String s3 = 
" PREFIX ub:  <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#> "
+ " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#,s2s> "
+ " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
+ " SELECT ?x ?y ?z "
+ " WHERE { "
+ "           ?z rdf:type ub:Department  ."
+ "          ?x ub:memberOf ?z ." 
+ "          ?z ub:subOrganizationOf ?y ." 
+ "          ?x ub:undergraduateDegreeFrom ?y ." 
+ "          ?x rdf:type ub:GraduateStudent ."
+ "          ?y rdf:type ub:University  ."
+ "        } order by ?x "
		;
		
		
		ts = System.currentTimeMillis();
		try {
			Query q = QueryFactory.create(s3);		
			
			ResultSet r = QueryExecutionFactory.create(q, model).execSelect();
			int count =0;
			while (r.hasNext()) 
	  		{
				QuerySolution sol = r.nextSolution();
	  			out.println("runQuery: no mc soln " + sol);	
				count++;
	  		}
			out.println("runQuery: # no mc solution " + count);
        } catch (Throwable t) {
        	out.println("runQuery: no mc exception " + t);
        } finally {
        	out.println("testLubm50: no mc elapsed time (ms): " + (System.currentTimeMillis() - ts));
        }

		oracle.dispose();
	}
	/**
	 * This is a quick test method
	 * @param oraConn
	 * @param modelName
	 * @throws SQLException
	 */
	public void testQuad50(String oraConn, String user, String pass, String modelName,
			PrintStream out) throws SQLException {

		Oracle oracle = new Oracle(oraConn, user, pass);
		
		GraphOracleSem graph =
				new GraphOracleSem(oracle, modelName, false);
		
		// set dop to 4 and populate mid-tier cache for cache query scenario
		out.println("testQuad50: set DOP 4 and starting popluating mid-tier cache");
		graph.setDOP(4);
		graph.populateCache(8);		
		out.println("testQuad50: done ");
		// dSem is closed before graph, and graph before the connection is disposed.
		DatasetGraphOracleSem dSem = DatasetGraphOracleSem.createFrom(graph);
		
		out.println("testQuad50 core logic with a single model");
		testQuad50(dSem, oraConn, user, pass, modelName, out);
		dSem.close();
		
		graph.close();
		oracle.dispose();
	}

	/**
	 * This is a quick test method
	 * @param oraConn
	 * @param modelName
	 * @throws SQLException
	 */
	public void testJSON(String oraConn, String user, String pass, String modelName,
			PrintStream out) throws SQLException {	
		Oracle oracle = new Oracle(oraConn, user, pass);
		GraphOracleSem graph = new GraphOracleSem(oracle, modelName);
		ModelOracleSem model = new ModelOracleSem(graph);
		Node ds1 = Node.createURI("http://ds1");
		Node dp1 = Node.createURI("http://dp1");
		
		Node do1 = Node.createURI("http://do1");
		graph.add(new Triple(ds1,dp1,do1));
		
		Node ds2 = Node.createURI("http://ds2");
		Node dp2 = Node.createURI("http://dp2");
		
		Node do2 = Node.createURI("http://do2");
		graph.add(new Triple(ds2,dp2,do2));
		// Commits the two adds before the SELECT below runs.
		graph.commitTransaction();
		String q = "select ?s ?p ?o where {?s ?p ?o}";		
		// Parsed with ARQ syntax rather than the default.
		ResultSet r = QueryExecutionFactory.create(QueryFactory.create(q, Syntax.syntaxARQ), model).execSelect();
		
		ResultSetFormatter.outputAsJSON(out, r);
		
		// dSem is built from graph before graph is closed. The quads below are added and queried
		// through dSem only.
		DatasetGraphOracleSem dSem = DatasetGraphOracleSem.createFrom(graph);
		graph.close();

		dSem.add(new Quad (Node.createURI("http://g1"),Node.createURI("http://s1"),Node.createURI("http://p1"),Node.createURI("http://o1")));	
		dSem.add(new Quad (Node.createURI("http://g2"),Node.createURI("http://s2"),Node.createURI("http://p2"),Node.createURI("http://o2")));
		// GRAPH ?g ranges over named graphs only, so each row carries the g1 or g2 name of its
		// quad.
		q = "select ?g ?s ?p ?o where { GRAPH ?g {?s ?p ?o} }";		
		r = QueryExecutionFactory.create(QueryFactory.create(q)
				, DatasetImpl.wrap(dSem)
				).execSelect();
		ResultSetFormatter.outputAsJSON(out, r);
		
		dSem.close();
		
		oracle.dispose();
	}	

	/**
	 * This is a quick test method
	 * @param oraConn
	 * @param modelName
	 * @throws SQLException
	 */
	public void testQuad50NoVM(String oraConn, String user, String pass, String modelName, String defGraphNameForInference, String RulebaseName,
			PrintStream out) throws SQLException {

		Oracle oracle = new Oracle(oraConn, user, pass);		
		String[] models = new String[1]; models[0] = defGraphNameForInference;
		String[] rulebases = new String[1]; rulebases[0] = RulebaseName;
		// One model and one rulebase. The same inference model name is also set below as the
		// default graph for local inference.
		Attachment a = Attachment.createInstance (			
				models, rulebases, InferenceMaintenanceMode.NO_UPDATE, QueryOptions.ALLOW_QUERY_INVALID);
		// use the local inference engine
		a.setUseLocalInference(true);
		// set inference graph name
		a.setDefGraphForLocalInference(defGraphNameForInference);				
		// set dop and raw8 options for inference
		a.setInferenceOption("DOP=4,RAW8=T");				
		// Differs from the VM variant only in the case of the "_LI" suffix and in the last two
		// arguments.
		GraphOracleSem graph =
				new GraphOracleSem(oracle, modelName, modelName+"_tpl", modelName+"_LI", modelName+"_ns", false, true,  true, true, a, false, null); // does not create VM
		
		DatasetGraphOracleSem dSem = DatasetGraphOracleSem.createFrom(graph);
		// set dop to 4 and populate mid-tier cache for cache query scenario
		out.println("testQuad50: set DOP 4 and starting popluating mid-tier cache");
		dSem.setDOP(4);
		dSem.populateCache(8);		
		out.println("testQuad50: done ");
		
		
		out.println("testQuad50 core logic with multiple models and a rulebase (don't use VM)");
		testQuad50(dSem, oraConn, user, pass, modelName, out);
		

		dSem.close();
		graph.close();
		oracle.dispose();
	}	
	
	
	/**
	 * This is a quick test method
	 * @param oraConn
	 * @param modelName
	 * @throws SQLException
	 */
	public void testQuad50(String oraConn, String user, String pass, String modelName, String defGraphNameForInference, String RulebaseName,
			PrintStream out) throws SQLException {

		Oracle oracle = new Oracle(oraConn, user, pass);		
		String[] models = new String[1]; models[0] = defGraphNameForInference;
		String[] rulebases = new String[1]; rulebases[0] = RulebaseName;
		Attachment a = Attachment.createInstance (			
				models, rulebases, InferenceMaintenanceMode.NO_UPDATE, QueryOptions.ALLOW_QUERY_INVALID);
		// use the local inference engine
		a.setUseLocalInference(true);
		// set inference graph name
		a.setDefGraphForLocalInference(defGraphNameForInference);				
		// set dop and raw8 options for inference
		a.setInferenceOption("DOP=4,RAW8=T");				
		// Differs from testQuad50NoVM only in the case of the "_li" suffix and in the last two
		// arguments.
		GraphOracleSem graph =
				new GraphOracleSem(oracle, modelName, modelName+"_tpl", modelName+"_li", modelName+"_ns", false, true,  true, true, a, true, modelName + "_vli"); // uses a VM
		
		DatasetGraphOracleSem dSem = DatasetGraphOracleSem.createFrom(graph);
		// set dop to 4 and populate mid-tier cache for cache query scenario
		out.println("testQuad50: set DOP 4 and starting popluating mid-tier cache");
		dSem.setDOP(4);
		dSem.populateCache(8);		

		out.println("testQuad50 core logic with multiple models and a rulebase");
		testQuad50(dSem, oraConn, user, pass, modelName, out);
		

		dSem.close();
		graph.close();
		oracle.dispose();
	}	
	
	
}
