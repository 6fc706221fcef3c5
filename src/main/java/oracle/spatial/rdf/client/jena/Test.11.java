package oracle.spatial.rdf.client.jena;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.GraphUtil;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.ontology.ComplementClass;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.DatasetGraphFactory;
import com.hp.hpl.jena.sparql.core.DatasetImpl;
import com.hp.hpl.jena.sparql.core.Quad;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.HashMap;
import org.apache.jena.riot.RiotWriter;

/**
 * Test cases for the Oracle Jena adapter.
 */
@Deprecated
public class Test
{   

    public void testOracleNamedGraphInJenaModel(
                    String jdbcUrl, 
                    String username, 
                    String password,
                    String modelName,
                    String queryFileName,
                    PrintStream out) 
           throws Exception
    {
        out.println("testOracleNamedGraphInJenaModel: start");
        
        Oracle oracle = new Oracle(jdbcUrl, username, password);
        GraphOracleSem graph = new GraphOracleSem(oracle, modelName, false);
        
        DatasetGraphOracleSem dgos = DatasetGraphOracleSem.createFrom(graph);
        
        // The first quad has a null graph node; the others go to g1 and g2. g2 also holds o1 ->
        // g2o1, which reuses g1's object o1 as a subject.
        dgos.add(new Quad(null, Node.createURI("http://ds1"), Node.createURI("http://dp1"), Node.createURI("http://do1")));
        dgos.add(new Quad(Node.createURI("http://g1"), Node.createURI("http://s1"), Node.createURI("http://p1"), Node.createURI("http://o1")));
        dgos.add(new Quad(Node.createURI("http://g2"), Node.createURI("http://s2"), Node.createURI("http://p2"), Node.createURI("http://o2")));
        dgos.add(new Quad(Node.createURI("http://g2"), Node.createURI("http://o1"), Node.createURI("http://p1"), Node.createURI("http://g2o1")));
        // Commits the four quads before they are read back through graph views.
        dgos.commitTransaction();
        OracleNamedGraph ng = dgos.getGraph(Node.createURI("http://g1"));
        
        String queryStr = readFileIntoString(queryFileName);
        
        // This model sees only g1, so the query file runs against a single triple.
        Model jg = ModelFactory.createModelForGraph(ng);

        out.println("testOracleNamedGraphInJenaModel: first query results ");
        Query query = QueryFactory.create(queryStr);
        QueryExecution qe = QueryExecutionFactory.create(query,  jg);
        ResultSet rs = qe.execSelect();
        ResultSetFormatter.out(out, rs, query);
        
        out.println("testOracleNamedGraphInJenaModel: now try default graph");
        // Runs the same query against the default graph, for comparison with the g1 result.
        jg = ModelFactory.createModelForGraph(dgos.getDefaultGraph());
        query = QueryFactory.create(queryStr);
        qe = QueryExecutionFactory.create(query,  jg);
        rs = qe.execSelect();
        ResultSetFormatter.out(out, rs, query);
                
        dgos.close();
        oracle.dispose();      
        
    }

    /*
     * write quads with blank nodes from an in-memory dataset to an N-Quads file
     */
    public void testBNodeAgainstJenaModel(
                    String jdbcUrl, 
                    String username, 
                    String password,
                    String modelName,
                    String queryFileName,
                    PrintStream out) 
           throws Exception
    {
        out.println("testBNodeAgainstJenaModel: start");
        
        DatasetGraph dgos = DatasetGraphFactory.createMem();
        
        // Blank node m1 appears in both g1 and g2, while diff1 and diff2 each appear in only one
        // graph. The output therefore shows whether one label is kept as the same node across
        // graphs.
        dgos.add(new Quad(Node.createURI("http://g1"), Node.createAnon(new AnonId("m1")), Node.createURI("http://dp1"), Node.createURI("http://do1")));
        dgos.add(new Quad(Node.createURI("http://g1"), Node.createAnon(new AnonId("diff1")), Node.createURI("http://dp1"), Node.createURI("http://do1")));
        dgos.add(new Quad(Node.createURI("http://g2"), Node.createAnon(new AnonId("m1")), Node.createURI("http://dp1"), Node.createURI("http://do1")));
        dgos.add(new Quad(Node.createURI("http://g2"), Node.createAnon(new AnonId("diff2")), Node.createURI("http://dp1"), Node.createURI("http://do1")));

        new RiotWriter();
        // The N-Quads output goes to the path passed as queryFileName. No database connection is
        // used in this test.
        RiotWriter.writeNQuads(new FileOutputStream(queryFileName), dgos);
        
        out.println("testBNodeAgainstJenaModel: done");
    }

    /**
     * Puts the same four triples used by testOracleNamedGraphInJenaModel into one in-memory graph
     * with no graph names, then runs the query file over them so the results can be compared.
     */
    public void testNamedQueryAgainstJenaModel(
                    String jdbcUrl, 
                    String username, 
                    String password,
                    String modelName,
                    String queryFileName,
                    PrintStream out) 
           throws Exception
    {
        out.println("testNamedQueryAgainstJenaModel: start");
        
        Oracle oracle = new Oracle(jdbcUrl, username, password);
        Model model = ModelFactory.createDefaultModel();
        Graph graph = model.getGraph();
        graph.add(new Triple(Node.createURI("http://ds1"), Node.createURI("http://dp1"), Node.createURI("http://do1")));
        graph.add(new Triple(Node.createURI("http://s1"), Node.createURI("http://p1"), Node.createURI("http://o1")));
        graph.add(new Triple(Node.createURI("http://s2"), Node.createURI("http://p2"), Node.createURI("http://o2")));
        graph.add(new Triple(Node.createURI("http://o1"), Node.createURI("http://p1"), Node.createURI("http://g2o1")));
        
        String queryStr = readFileIntoString(queryFileName);

        out.println("testNamedQueryAgainstJenaModel: first query results ");
        Query query = QueryFactory.create(queryStr);
        QueryExecution qe = QueryExecutionFactory.create(query,  model);
        ResultSet rs = qe.execSelect();
        ResultSetFormatter.out(out, rs, query);
        
        graph.close();
        oracle.dispose();      
        
    }
    /**
     * Loads a data file into an in-memory model, adds three triples with long
     * literals (the last one ending in "LAST"), bulk loads them into a named
     * graph and queries that graph.
     *    
     * @param jdbcUrl
     * @param username
     * @param password
     * @param modelName
     * @param dataFileName
     * @param out
     * @throws SQLException 
     */
    public void testNGBulkUpdateHandlerBulkWithLongLiterals(
            String jdbcUrl, 
            String username, 
            String password,
            String modelName,
            String dataFileName,
            PrintStream out) 
            throws SQLException, IOException
    {
    	out.println("testNGBulkUpdateHandlerBulkWithLongLiterals: start");
    	
        // create a new oracle connection
        Oracle oracle = new Oracle(jdbcUrl, username, password);
        // create a new model
        GraphOracleSem graph = new GraphOracleSem(oracle, modelName, false);
        DatasetGraphOracleSem dgos = DatasetGraphOracleSem.createFrom(graph);
        
        // load the data file into an in-memory model
        Model model = ModelFactory.createDefaultModel();
        InputStream in = new BufferedInputStream(new FileInputStream(dataFileName));
        // read the RDF/XML file
        model.read(in, "");
        in.close();
        
        Node s = Node.createURI("http://sub/#3-1");
        Node p = Node.createURI("http://pred/p");
        // The literal is "[start", then ",0" through ",3999", then "end]". The numbers take 10×2 +
        // 90×3 + 900×4 + 3000×5 = 18890 characters, so the whole literal is 6 + 18890 + 4 = 18900
        // characters.
        StringBuffer sb = new StringBuffer();
        sb.append("[start");
        for (int i = 0; i < 4000; ++i) {
          sb.append("," + i);
        }
        sb.append("end]");
        Node o = Node.createLiteral(sb.toString());
                   
        out.println("testBulkUpdateHandlerBulkWithLongLiterals: add three triples");
        Triple t = Triple.create(s, p, o);
        model.getGraph().add(t);
        
        Triple t2 = Triple.create(Node.createURI("http://sub/#3-2"), p, o);
        model.getGraph().add(t2);
        
        // t and t2 share one literal, while t3's literal is 18904 characters and matches it in all
        // of its first 18900. The two must still come back from the query as distinct objects.
        Triple t3 = Triple.create(Node.createURI("http://sub/#3-3"), p, Node.createLiteral(sb.toString() + "LAST"));
        model.getGraph().add(t3);
        
        dgos.getGraph(Node.createURI("http://blah")).getBulkUpdateHandler().addInBulk(GraphUtil.findAll(model.getGraph()), "SYSAUX");
         
        
        // run a query including the new triples loaded
        String queryStr =
               " SELECT ?subject ?pred ?object WHERE { GRAPH <http://blah> {?subject ?pred ?object }} ";

        
        out.println("testBulkUpdateHandlerBulkWithLongLiterals: query after loading");       
        
        Query query = QueryFactory.create(queryStr);
        QueryExecution qe = QueryExecutionFactory.create(query,  DatasetImpl.wrap(dgos));
        ResultSet rs = qe.execSelect();
        ResultSetFormatter.out(out, rs, query);
        dgos.close();
        graph.close();
        oracle.dispose();      
    }

    /**
     * Loads a data file into an in-memory model, adds three triples with long
     * literals (the last one ending in "LAST"), bulk loads them into the
     * model and queries it.
     *    
     * @param jdbcUrl
     * @param username
     * @param password
     * @param modelName
     * @param dataFileName
     * @param out
     * @throws SQLException 
     */
    public void testBulkUpdateHandlerBulkWithLongLiterals(
    		String jdbcUrl, 
    		String username, 
    		String password,
    		String modelName,
            String dataFileName,
    		PrintStream out) 
    		throws SQLException, IOException
    {
    	out.println("testBulkUpdateHandlerBulkWithLongLiterals: start");
    	
        // create a new oracle connection
        Oracle oracle = new Oracle(jdbcUrl, username, password);
        // create a new model
        GraphOracleSem graph = new GraphOracleSem(oracle, modelName, false);
        // create a rdf model
        ModelOracleSem m = new ModelOracleSem(graph);
 
        // load the data file into an in-memory model
        Model model = ModelFactory.createDefaultModel();
        InputStream in = new BufferedInputStream(new FileInputStream(dataFileName));
        // read the RDF/XML file
        model.read(in, "");
        in.close();
        
        Node s = Node.createURI("http://sub/#3-1");
        Node p = Node.createURI("http://pred/p");
        // Same 18900-character literal as in testNGBulkUpdateHandlerBulkWithLongLiterals.
        StringBuffer sb = new StringBuffer();
        sb.append("[start");
        for (int i = 0; i < 4000; ++i) {
          sb.append("," + i);
        }
        sb.append("end]");
        Node o = Node.createLiteral(sb.toString());
                   
        out.println("testBulkUpdateHandlerBulkWithLongLiterals: add three triples");
        Triple t = Triple.create(s, p, o);
        model.getGraph().add(t);
        
        Triple t2 = Triple.create(Node.createURI("http://sub/#3-2"), p, o);
        model.getGraph().add(t2);
        
        Triple t3 = Triple.create(Node.createURI("http://sub/#3-3"), p, Node.createLiteral(sb.toString() + "LAST"));
        model.getGraph().add(t3);
        
        // Same data as the named-graph variant, but loaded into the model's own graph, so the
        // query needs no GRAPH clause.
        graph.getBulkUpdateHandler().addInBulk(GraphUtil.findAll(model.getGraph()), "SYSAUX");
         
        
        // run a query including the new triples loaded
        String queryStr =
               " SELECT ?subject ?pred ?object WHERE { ?subject ?pred ?object } ";

        
        out.println("testBulkUpdateHandlerBulkWithLongLiterals: query after loading");       
        runQuery(QueryFactory.create(queryStr), m, out);
        
        out.println("testBulkUpdateHandlerBulkWithLongLiterals: done");
        
         
        graph.close();
        oracle.dispose();
    }

    /**
     * Loads a data file into an in-memory model, adds three triples with long
     * literals (the last one ending in "LAST"), batch loads them into the
     * model and queries it.
     *    
     * @param jdbcUrl
     * @param username
     * @param password
     * @param modelName
     * @param dataFileName
     * @param out
     * @throws SQLException 
     */
    public void testBulkUpdateHandlerBatchWithLongLiterals(
            String jdbcUrl, 
            String username, 
            String password,
            String modelName,
            String dataFileName,
            PrintStream out) 
            throws SQLException, IOException
    {
        out.println("testBulkUpdateHandlerBatchWithLongLiterals: start");
        
        // create a new oracle connection
        Oracle oracle = new Oracle(jdbcUrl, username, password);
        // create a new model
        GraphOracleSem graph = new GraphOracleSem(oracle, modelName, false);
        // create a rdf model
        ModelOracleSem m = new ModelOracleSem(graph);
 
        // load the data file into an in-memory model
        Model model = ModelFactory.createDefaultModel();
        InputStream in = new BufferedInputStream(new FileInputStream(dataFileName));
        // read the RDF/XML file
        model.read(in, "");
        in.close();
        
        Node s = Node.createURI("http://sub/#3-1");
        Node p = Node.createURI("http://pred/p");
        // Same 18900-character literal as in testNGBulkUpdateHandlerBulkWithLongLiterals.
        StringBuffer sb = new StringBuffer();
        sb.append("[start");
        for (int i = 0; i < 4000; ++i) {
          sb.append("," + i);
        }
        sb.append("end]");
        Node o = Node.createLiteral(sb.toString());
                   
        out.println("testBulkUpdateHandlerBatchWithLongLiterals: add three triples");
        Triple t = Triple.create(s, p, o);
        model.getGraph().add(t);
        
        Triple t2 = Triple.create(Node.createURI("http://sub/#3-2"), p, o);
        model.getGraph().add(t2);
        
        Triple t3 = Triple.create(Node.createURI("http://sub/#3-3"), p, Node.createLiteral(sb.toString() + "LAST"));
        model.getGraph().add(t3);
        
        // Differs from testBulkUpdateHandlerBulkWithLongLiterals only in calling addInBatch
        // instead of addInBulk.
        graph.getBulkUpdateHandler().addInBatch(GraphUtil.findAll(model.getGraph()), "SYSAUX");
         
        
        // run a query including the new triples loaded
        String queryStr =
               " SELECT ?subject ?pred ?object WHERE { ?subject ?pred ?object } ";

        
        out.println("testBulkUpdateHandlerBatchWithLongLiterals: query after loading");       
        runQuery(QueryFactory.create(queryStr), m, out);
        
        out.println("testBulkUpdateHandlerBatchWithLongLiterals: done");
        
         
        graph.close();
        oracle.dispose();
    }


    //simple tests of adding to and deleting from a SEM graph
    public void testGraphAddDeleteAndQuery(
            String jdbcUrl, 
            String username, 
            String password,
            String modelName,
            PrintStream out) 
            throws SQLException, IOException
    {
        
        // create a new oracle connection
        Oracle oracle = new Oracle(jdbcUrl, username, password);
        // create a new model
        GraphOracleSem graph = new GraphOracleSem(oracle, modelName);
        // create a rdf model
        ModelOracleSem m = new ModelOracleSem(graph);
             
        // query for the test triple
        String queryStr = " SELECT ?subject ?object WHERE { ?subject <http://pred/a> ?object } ";

        
        Node s = Node.createURI("http://sub/a");
        Node p = Node.createURI("http://pred/a");
        Node o = Node.createURI("http://obj/a");
        Triple tone = Triple.create(s, p, o);
        
        // Each step below ends with the same one-triple query, so the printed rows show whether
        // tone is present at that point.
        graph.add(tone);
        out.println("testGraphAddDeleteAndQuery: add one triple");                 
        runQuery(QueryFactory.create(queryStr), m, out); 
        
        graph.delete(tone);
        out.println("testGraphAddDeleteAndQuery: delete that triple");                             
        runQuery(QueryFactory.create(queryStr), m, out);
        
        
        graph.add(tone);
        graph.delete(tone);
        out.println("testGraphAddDeleteAndQuery: add one triple and then delete it");
        runQuery(QueryFactory.create(queryStr), m, out);
        
        
        graph.add(tone);
        graph.delete(tone);
        graph.add(tone);
        out.println("testGraphAddDeleteAndQuery: add one triple, delete it, add again");
        runQuery(QueryFactory.create(queryStr), m, out);    
        
        
        // tone is already present after the step above, so it is added two more times before a
        // single delete.
        graph.add(tone);
        graph.add(tone);
        graph.delete(tone);
        out.println("testGraphAddDeleteAndQuery: add one triple twice, delete it");
        runQuery(QueryFactory.create(queryStr), m, out);   
        
        
        // The label takes tone as absent here, i.e. it assumes the single delete above removed it
        // despite the repeated adds.
        graph.delete(tone);
        graph.add(tone);
        out.println("testGraphAddDeleteAndQuery: delete a non-existent triple, add it");
        runQuery(QueryFactory.create(queryStr), m, out);   
        
        graph.close();
        oracle.dispose();
    }
    
    //simple test of making OntModel using SEM graph
    public void testOntModelWrap1(
            String jdbcUrl,
            String username,
            String password,
            String modelName,
            PrintStream out) 
          throws SQLException, IOException {
        Oracle oracle = new Oracle(jdbcUrl, username, password);
        Attachment attach = Attachment.createInstance(
                Attachment.NO_ADDITIONAL_MODELS,  
                "OWLPRIME",  
                InferenceMaintenanceMode.UPDATE_WHEN_COMMIT,  
                QueryOptions.ALLOW_QUERY_INCOMPLETE);
        GraphOracleSem graph = new GraphOracleSem(oracle, modelName, attach); 
        
        graph.commitTransaction();
        ModelOracleSem m = new ModelOracleSem(graph);
        OntModel om = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, m);
        out.println("testOntModelWrap1: OntModel " + om.getClass().getName());
        
        // With strict mode off, Jena lets a resource be viewed as an ontology class without first
        // checking for its type triples.
        om.setStrictMode(false);
        // Changes between begin and commit go to the wrapped model as one transaction.
        om.begin();
        OntClass testC1 = om.createClass("http://hello.com/blin");
        ComplementClass testC2 = om.createComplementClass("http://hello.com/blin_comp", testC1);
        OntClass c2 = om.createClass("http://hello.com/c2");
        
        out.println("start creating an individual");
        // With only a class argument, the individual is a blank node typed blin.
        om.createIndividual(testC1);
        
        out.println("start creating an intersection class");
        // cons puts each item at the head of the list, so it ends as (c2, blin_comp).
        RDFList list = om.createList();
        list = list.cons(testC2);
        list = list.cons(c2);
        
        out.println("start createIntersectionClass API");
        om.createIntersectionClass("http://hello.com/blin_comp_intersect_c2", list);
        
        
        om.commit();
        
        graph.commitTransaction();
        om.getGraph().close();
        oracle.dispose();
    }
    
    // test addGraph flows
    public void testAddGraphFlow (
            String jdbcUrl, 
            String username, 
            String password,
            String modelName,
            PrintStream out)
          throws Exception
    {
        Oracle oracle = new Oracle(jdbcUrl, username, password);
        GraphOracleSem graph = new GraphOracleSem(oracle, modelName);
        
        DatasetGraphOracleSem dgos = DatasetGraphOracleSem.createFrom(graph);
        
        // test setDefaultGraph(graph g)
        OracleNamedGraph def = dgos.getDefaultGraph();
        def.add(new Triple(Node.createURI("http://s1"), Node.createURI("http://p1"), Node.createURI("http://o1")));        
        dgos.setDefaultGraph(def);
        
        // The == test checks that the dataset returns the very object that was set, not an equal
        // copy.
        if (dgos.getDefaultGraph() == def) {
            out.println("OK! ONG and Default are the same object!");
        } else {
            out.println("WRONG! ONG and Default should be the same object!");
        }
        
        // test addGraph(graph g)
        Node blah = Node.createURI("http://G1");
        OracleNamedGraph newg = dgos.getGraph(blah);
        
        newg.add(new Triple(Node.createURI("http://G1/s1"), Node.createURI("http://G1/p1"), Node.createURI("http://G1/o1")));
        dgos.addGraph(blah, newg);
        
        // Same identity check for a named graph added back under the name it was fetched with.
        if (dgos.getGraph(blah) == newg) {
            out.println("OK! ONG and named graph are the same object!");
        } else {
            out.println("WRONG! ONG and named graph should be the same object!");
        }
        
        graph.close();
        oracle.dispose();
    }
    
    
	// Test Semantic network analyst
	public void testSemNetworkAnalyst(
			String jdbcUrl, 
			String username, 
			String password,
            String modelName,
            String ndmModelName,
			PrintStream out) 
				throws Exception {
		
		Oracle oracle = new Oracle(jdbcUrl, username, password);

		GraphOracleSem graph = new GraphOracleSem(oracle, modelName);
		
		// These three triples form the chain s1 -> o1 -> o2 -> literal, with the literal at the
		// end.
		graph.add(new Triple(
				Node.createURI("http://s1"),
				Node.createURI("http://p1"),
				Node.createURI("http://o1")
				));
		graph.add(new Triple(
				Node.createURI("http://o1"),
				Node.createURI("http://p2"),
				Node.createURI("http://o2")
				));
		graph.add(new Triple(
				Node.createURI("http://o2"),
				Node.createURI("http://p3"),
				Node.createLiteral("4/1/09 1:35 PM")
				));
        
		graph.commitTransaction();
		
		boolean undirected = 
			!"true".equalsIgnoreCase("oracle.spatial.rdf.client.jena.ndmUndirected");

        SemNetworkAnalyst analyst = 
        	SemNetworkAnalyst.getInstance(
        			graph, 
        			undirected, 
        			0L, 
        			true
        			);
        
        long lS1ID, lO2ID, lO3ID, lNOID;
        
        lS1ID = analyst.getNodeID(Node.createURI("http://s1"));
        lO2ID = analyst.getNodeID(Node.createURI("http://o2"));
        // Literal nodes get IDs too, looked up by the same lexical value that was added.
        lO3ID = analyst.getNodeID(Node.createLiteral("4/1/09 1:35 PM"));
        
        try {
            // This literal appears in no triple, so the lookup is expected to throw. Any Throwable
            // counts as not found.
            lNOID = analyst.getNodeID(Node.createLiteral("4/1/09 1:35 PMxxxxxxxxxx"));
            out.println("lNOID = "+ lNOID); 
            out.println("Find a random one, unexpected!!!!!!!!!!!!!!!!!!!!!!");
        } catch (Throwable t) {
            out.println("Could not find a random one, expected");
        }
        
        out.println("lS1ID = " + lS1ID);
        out.println("lO2ID = " + lO2ID);
        out.println("lO3ID = " + lO3ID);
        
        // The path from s1 to o2 runs through o1 over p1 and p2: two links.
        Node[] aryResult = 
                    analyst.shortestPathDijkstra(
                        Node.createURI("http://s1"), 
                        Node.createURI("http://o2"));
        
        printNodeArray(aryResult, out);
        
        graph.close();
        oracle.dispose();
	}
	
	// Test Semantic network analyst on a long chain with link costs
	public void testSemNetworkAnalystCMScale(
			String jdbcUrl, 
			String username, 
			String password,
			String modelName,
			String ndmModelName,
			PrintStream out) 
				throws Exception {

		Oracle oracle = new Oracle(jdbcUrl, username, password);

		GraphOracleSem graph = new GraphOracleSem(oracle, modelName);
		
		HashMap linkCost = new HashMap<>();
		int numberOfRelations = 1000;
		// Builds the chain individual/0 -> individual/1 -> ... -> individual/1000: 1000 links over
		// 1001 nodes, each with a distinct predicate.
		for (int i = 0; i < numberOfRelations; i++) {
			Node relURI = Node.createURI("http://relation/#"+i);
			graph.add(new Triple(
					Node.createURI("http://individual/"+i),
					relURI,
					Node.createURI("http://individual/"+(i + 1))
					));
			// Costs are keyed by predicate, and each link here has its own predicate, so link i
			// costs (i % 10) + 0.1: 0.1, 1.1, ... 9.1, then the cycle repeats. Any ten consecutive
			// links sum to 46.
			linkCost.put(relURI, (i % 10) + 0.1);
		}

		graph.commitTransaction();
		graph.setDOP(4);

		boolean undirected = 
			!"true".equalsIgnoreCase("oracle.spatial.rdf.client.jena.ndmUndirected");

        SemNetworkAnalyst analyst = 
        	SemNetworkAnalyst.getInstance(
        			graph, 
        			undirected, 
        			true, 
        			linkCost);


        // The chain offers a single route from 100 to 888: the 788 links 100..887. That is 78 full
        // blocks of ten at 46 each (3588) plus links 880..887 at 28.8, so 3616.8 in all.
        Node[] aryResult = 
            analyst.shortestPathDijkstra(
            				Node.createURI("http://individual/100"), 
            				Node.createURI("http://individual/888"));

        printNodeArray(aryResult, out);
        
        analyst.buildSurroundingSubGraph(
        		aryResult, 
        		new FileWriter("Shortest_Path_100_to_800.dot")
        	);
        
        graph.close();
        oracle.dispose();
	}


	// Test Semantic network analyst with link costs on a small graph
	public void testSemNetworkAnalystCM(
			String jdbcUrl, 
			String username, 
			String password,
            String modelName,
		    String ndmModelName,
			PrintStream out) 
				throws Exception {
		
		Oracle oracle = new Oracle(jdbcUrl, username, password);

		GraphOracleSem graph = new GraphOracleSem(oracle, modelName);
		
		Node node1URIA = Node.createURI("http://A");		
		Node node1URIB = Node.createURI("http://B");		
		Node node1URIC = Node.createURI("http://C");		
		Node node1URID = Node.createURI("http://D");		
		Node node1URIE = Node.createURI("http://E");		
		Node node1URIF = Node.createURI("http://F");		
		Node node1URIG = Node.createURI("http://G");		
		Node node2URIX = Node.createURI("http://X");	// self-loop
		Node node3URIAn = Node.createAnon(new AnonId("m1"));
		
		Node node31URILike = Node.createURI("http://likes");
		Node node32URIDislike = Node.createURI("http://dislikes");
		Node node33URIKnow = Node.createURI("http://knows");
		Node node34URIDiff = Node.createURI("http://differs");
			
		graph.add(new Triple(
				node1URIA,
					node31URILike,
				node1URIB
				));
		graph.add(new Triple(
				node1URIA,
					node34URIDiff,
				node1URID
				));
		graph.add(new Triple(
				node1URIB,
					node31URILike,
				node1URIC
				));
		graph.add(new Triple(
				node1URIA,
					node32URIDislike,
				node1URIC
				));
		graph.add(new Triple(
				node1URIB,
					node32URIDislike,
				node3URIAn
				));
		graph.add(new Triple(
				node1URIC,
					node31URILike,
				node1URID
				));
		graph.add(new Triple(
				node1URIC,
					node33URIKnow,
				node1URIE
				));
		graph.add(new Triple(
				node3URIAn,
					node31URILike,
				node1URID
				));
		graph.add(new Triple(
				node3URIAn,
					node31URILike,
				node1URIF
				));
		graph.add(new Triple(
				node3URIAn,
					node32URIDislike,
				node1URIB
				));
		graph.add(new Triple(
				node2URIX,
					node31URILike,
				node2URIX
				));

		graph.commitTransaction();

		// Costs are keyed by predicate node. knows, used only for C to E, has no entry here.
		HashMap userHashMap = new HashMap<>();
		userHashMap.put(node31URILike, 0.5);
		userHashMap.put(node32URIDislike, 1.5);
		userHashMap.put(node34URIDiff, 5.5);
		
		graph.setDOP(4);

		boolean undirected = 
			!"true".equalsIgnoreCase("oracle.spatial.rdf.client.jena.ndmUndirected");

        SemNetworkAnalyst analyst = 
        	SemNetworkAnalyst.getInstance(
        			graph, 
        			undirected, 
        			true, 
        			userHashMap);
        
       
        out.println("From nodeA to nodeC");
        // If each link costs the value mapped to its predicate, the direct A-dislikes-C link costs
        // 1.5, while A-likes-B-likes-C costs 1.0. The cheaper route therefore runs through B.
        Node[] aryResult = 
                    analyst.shortestPathDijkstra(
                    				node1URIA,
                    				node1URIC);
        
        printNodeArray(aryResult, out);

        
        out.println("From nodeA to nodeD");
        // The direct A-differs-D link costs 5.5. A, B, C, D over three likes links costs 1.5,
        // which beats A, C, D (2.0) and A, B, anon, D (2.5).
        aryResult = 
                    analyst.shortestPathDijkstra(
                					node1URIA, 
                					node1URID);
        
        printNodeArray(aryResult, out);

        out.println("From nodeA to nodeF");
        // F is reached only through the blank node: A, B, anon, F costs 0.5 + 1.5 + 0.5 = 2.5. If
        // links are read in both directions, A, B, C, D, anon, F also costs 2.5, so two routes
        // tie.
        aryResult = 
            analyst.shortestPathAStar(
            				node1URIA, 
            				node1URIF);
        
        
        printNodeArray(aryResult, out);
        
        out.println("From ano to nodeC");
        // Following links forward only, anon, B, C costs 2.0. Read in both directions, anon, D, C
        // costs 1.0.
        aryResult = 
        	analyst.shortestPathAStar(
        					node3URIAn, 
        					node1URIC);
        
        printNodeArray(aryResult, out);
        
        out.println("From ano to nodeX");
        // X has only its own self-loop and no link to any other node, so no path from the blank
        // node exists.
        aryResult = 
        	analyst.shortestPathAStar(
        					node3URIAn, 
        					node2URIX);
        
        printNodeArray(aryResult, out);
        
        // Repeats the earlier A-to-D Dijkstra search after the A* calls; this result feeds the DOT
        // file below.
        out.println("From nodeA to nodeD");
        
        aryResult = 
        	analyst.shortestPathDijkstra(
						node1URIA, 
						node1URID
					);
        
        printNodeArray(aryResult, out);

        // Writes the region around the last A-to-D path to a DOT file in the working directory.
        analyst.buildSurroundingSubGraph(aryResult, new FileWriter("Shortest_Path_A_to_D.dot"));
        
        
        graph.close();
        oracle.dispose();
	}

}
