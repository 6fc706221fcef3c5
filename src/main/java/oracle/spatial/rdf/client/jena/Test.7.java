package oracle.spatial.rdf.client.jena;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;

/**
 * Test for Oracle Database Graph - by Jena Model.  
 */
@Deprecated
public class Test {
    /**
     * Attach a Model Oracle
     * add some data to Graph Oracle
     * populate Model oracle
     * do a query
     */
    public void testAttachJustModel(String url, String user, String password, 
            String modelName, String modelName2, PrintStream debugOut) throws    SQLException, IOException{ 
        Oracle oracle = new Oracle(url, user, password); 
        
        // One Oracle connection is shared by every graph in this test, and each graph is closed
        // before dispose.
        GraphOracleSem oracleSemGraph2 = new GraphOracleSem(oracle, modelName2);
        oracleSemGraph2.add(Triple.create(Node.createURI("http://fromModel2/sub"), Node.createURI("http://fromModel2/pre"), Node.createURI("http://fromModel2/obj")));
        // The triple is written to modelName2 through its own graph, and that graph is closed
        // before modelName is opened. Query 1 on modelName alone should therefore find nothing,
        // and query 2 should find it only through the attachment.
        oracleSemGraph2.close();
        
        GraphOracleSem oracleSemGraph = new GraphOracleSem(oracle, modelName);
        Model modelOracle = new ModelOracleSem(oracleSemGraph);
        populateGraph (modelOracle.getGraph());
        
        String query = " SELECT ?subject ?object WHERE { ?subject <http://fromModel2/pre> ?object } ";
        debugOut.println("testAttachJustModel: query 1 (no match is expected)");
        runQuery(QueryFactory.create(query), modelOracle, debugOut);

        //run inference
        debugOut.println("testAttachJustModel: inf 1 (has no effect)");
        // This graph has no rulebase attached, so inference is expected to add nothing.
        oracleSemGraph.performInference();
        oracleSemGraph.close();

        //attach model
        Attachment attachment= Attachment.createInstance(modelName2);
        // This reopens the same modelName, now with modelName2 attached, so the triple added above
        // becomes visible to queries on this model.
        GraphOracleSem oracleSemGraph2attached = new GraphOracleSem(oracle, modelName, attachment);
        Model modelOracle2attached = new ModelOracleSem(oracleSemGraph2attached);
        populateGraph (modelOracle2attached.getGraph());

        query = " SELECT ?subject ?object WHERE { ?subject <http://fromModel2/pre> ?object } ";
        debugOut.println("testAttachJustModel: query 2 (has 1 match)");
        runQuery(QueryFactory.create(query), modelOracle2attached, debugOut);

        debugOut.println("testAttachJustModel: inf (has no effect)");
        // The attachment names only an extra model and no rulebase, so this inference is also
        // expected to add nothing.
        oracleSemGraph2attached.performInference();
        oracleSemGraph2attached.close();

        // dispose comes only after every graph opened on this connection has been closed.
        oracle.dispose();
    }

    /**
     * insert some data
     * attach rulebases (RDF, RDFS)
     * run inference
     * run query
     * add a triple
     * run query
     * run inference
     * run query
     * delete a triple
     * run query
     * run inference
     * run query
     */
    public void testAttachTwoRBs(String url, String user, String password, String modelName, PrintStream debugOut) throws    SQLException, IOException{
        Oracle oracle = new Oracle(url, user, password);
        // The rulebases are attached in the order RDF, then RDFS.
        String[] rulebases = new String[2];
        rulebases[0]="RDF";
        rulebases[1]="RDFS";
        // Unlike the attachments that allow incomplete or invalid queries, QueryOptions.DEFAULT
        // makes a query throw while the entailment is missing, incomplete or invalid. That is why
        // every query before an inference run sits in a try block.
        Attachment attachment= Attachment.createInstance(Attachment.NO_ADDITIONAL_MODELS, rulebases, InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, QueryOptions.DEFAULT);
        GraphOracleSem oracleSemGraph = new GraphOracleSem(oracle, modelName, attachment);

        Model modelOracle = new ModelOracleSem(oracleSemGraph);
        populateGraph (modelOracle.getGraph());
        debugOut.println("testAttachTwoRBs: done populating graph");

        // ORDER BY keeps the printed rows in a stable order, so output from different runs can be
        // compared line by line.
        String query = " SELECT ?subject ?pre ?object WHERE { ?subject ?pre ?object } order by ?subject ?pre ?object ";
        debugOut.println("testAttachTwoRBs: query 3 (with RDFS, entailment is not there yet)");
        try {
            runQuery(QueryFactory.create(query), modelOracle, debugOut);
        } catch (JenaException e) {
            // The store error reaches here wrapped as the cause of a JenaException. Any other
            // JenaException is also caught and ignored, only without the log line.
            if (e.getCause() instanceof NoEntailmentException) {
                debugOut.println("testAttachTwoRBs: hit NoEntailmentException as expected");
            }
            
            //it's okay to hit this exception
        }

        debugOut.println("testAttachTwoRBs: inf (RDFS)");
        oracleSemGraph.performInference();

        debugOut.println("testAttachTwoRBs: inf again (RDFS)");
        // A second run follows right away on unchanged data, so the sequence also covers inference
        // when an entailment already exists.
        oracleSemGraph.performInference();

        debugOut.println("testAttachTwoRBs: query 3 (with RDFS, entailment is there)");
        //the test oracle database has entailment so there should be matches
        runQuery(QueryFactory.create(query), modelOracle, debugOut);

        Triple triple = Triple.create(Node.createURI("http://testAttachTwoRBs/a"), Node.createURI("http://testAttachTwoRBs/b"), Node.createURI("http://testAttachTwoRBs/c"));
        // Adding a triple after inference is expected to make the next query fail with
        // IncompleteStatusException. Deleting one is expected to give InvalidStatusException, so
        // the add has to come before the delete for the expected messages to match.
        oracleSemGraph.add(triple);
        debugOut.println("testAttachTwoRBs: add a triple");

        //now there should be no entailment
        try {
            runQuery(QueryFactory.create(query), modelOracle, debugOut);
        } catch (JenaException e) {
            if (e.getCause() instanceof IncompleteStatusException) {
                debugOut.println("testAttachTwoRBs: hit IncompleteStatusException as expected");
            }
            
            //it's okay to hit this exception
        }

        //now do inference again, the entailment should be rebuilt
        debugOut.println("testAttachTwoRBs: run inference");
        oracleSemGraph.performInference();

        debugOut.println("testAttachTwoRBs: query 3 (with RDFS, entailment is rebuild after incomplete)");
        //the test oracle database has entailment so there should be matches
        runQuery(QueryFactory.create(query), modelOracle, debugOut);

        oracleSemGraph.delete(triple);
        debugOut.println("testAttachTwoRBs: delete a triple");

        //now there should be no entailment
        try {
            runQuery(QueryFactory.create(query), modelOracle, debugOut);
        } catch (JenaException e) {
            if (e.getCause() instanceof InvalidStatusException) {
                debugOut.println("testAttachTwoRBs: hit InvalidStatusException as expected");
            }
            //it's okay to hit this exception
        }

        //now do inference again, the entailment should be rebuilt
        oracleSemGraph.performInference();
        debugOut.println("testAttachTwoRBs: query 3 (with RDFS, entailment is rebuild after invalid)");
        //the test oracle database has entailment so there should be matches
        runQuery(QueryFactory.create(query), modelOracle, debugOut);

        // The entailment is removed before closing, so a later run of this sequence again starts
        // with no entailment and meets NoEntailmentException first.
        oracleSemGraph.deleteInference();
        oracleSemGraph.close();

        // dispose comes only after the graph has been closed.
        oracle.dispose();
    }

    public void testQueryLiteral(String url, String user, String password, String modelName, PrintStream debugOut) throws    SQLException, IOException{
        Oracle oracle = new Oracle(url, user, password);
        
        GraphOracleSem oracleSemGraph = new GraphOracleSem(oracle, modelName);
        Model modelOracle = new ModelOracleSem(oracleSemGraph);
        
        Node sbj = Node.createURI("http://test.com/employee123");
        //simple query with literal  
        Triple triple = Triple.create(sbj, Node.createURI("http://xmlns.com/foaf/0.1/firstName"), Node.createLiteral("Julie"));        
        oracleSemGraph.add(triple);

        // The quotes around Julie are escaped for Java. The query matches the plain literal stored
        // above.
        String strQuery = " PREFIX foaf: <http://xmlns.com/foaf/0.1/> SELECT ?person WHERE { ?person foaf:firstName \"Julie\" . } "; 
        QueryExecution qexec = QueryExecutionFactory.create(QueryFactory.create(strQuery), modelOracle);
        try {
            ResultSet results = qexec.execSelect();
            
            while (results.hasNext()) {
                QuerySolution qsoln = results.nextSolution();
                debugOut.println("runQuery: soln " + qsoln);
            }
        } finally {
            if (qexec != null) {
                //close the result set
                qexec.close();
            }
        }
        
        //write another sparql query that uses literal.
        String query = "SELECT DISTINCT ?eventSubject WHERE " +
        "{ " +
        "    {?eventSubject <http://www.owl-ontologies.com/demo5.owl#hasSomeIDValue> \"1\"^^<http://www.w3.org/2001/XMLSchema#string> . } " +
        "union " +
        "    { ?sae <http://www.owl-ontologies.com/demo5.owl#isSubjectOf> ?eventSubject . } " +
        "} ";
                
        // Stored as a plain literal with no datatype, while the query asks for "1"^^xsd:string.
        triple = Triple.create(sbj, Node.createURI("http://www.owl-ontologies.com/demo5.owl#hasSomeIDValue"), Node.createLiteral("1"));        
        oracleSemGraph.add(triple);

        // Subject and object are the same node, so the second UNION branch binds ?eventSubject to
        // sbj with ?sae = sbj. This holds whether or not the plain literal "1" matches the
        // xsd:string typed literal in the first branch. With DISTINCT, sbj should appear once
        // either way.
        triple = Triple.create(sbj, Node.createURI("http://www.owl-ontologies.com/demo5.owl#isSubjectOf"), sbj);        
        oracleSemGraph.add(triple);
        
        debugOut.println("runQuery: test UNION with literal data type");        
        qexec = QueryExecutionFactory.create(QueryFactory.create(query), modelOracle);
        try {
            ResultSet results = qexec.execSelect();
            
            while (results.hasNext()) {
                QuerySolution qsoln = results.nextSolution();
                debugOut.println("runQuery: soln " + qsoln);
            }
        } finally {
            if (qexec != null)
                qexec.close();
        }        
    }
    

    public void testQueryWithTypedLiteral(String url, String user, String password, String modelName, PrintStream debugOut) throws    SQLException, IOException{
        Oracle oracle = new Oracle(url, user, password); 
        
        GraphOracleSem oracleSemGraph = new GraphOracleSem(oracle, modelName);
        Model modelOracle = new ModelOracleSem(oracleSemGraph);
                
        // No data is inserted in this test, so any rows depend on what modelName already holds in
        // the database.
        String query = "PREFIX NCBI_SNP: <http://www.pharma.example/LifeSciences/External/NCBI/SNP#> " +
        "PREFIX dc:  <http://purl.org/dc/elements/1.1/> " +
        "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> " +
        "PREFIX TLO:  <http://www.pharma.example/Study/TopLevel-ontology#> " +
        "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> " +
        "SELECT  ?perlGeneSNPId " +
        "WHERE  " +
        "{      ?ncbi_snpId        TLO:inChromosome   \"7\"^^xsd:string  . " +
        "     ?ncbi_snpId        TLO:dbxref        ?perlGeneSNPId . }    "; 
        
        runQuery(QueryFactory.create(query), modelOracle, debugOut);
        
        query = "      PREFIX NCBI_SNP: <http://www.pharma.example/LifeSciences/External/NCBI/SNP#>       " +
        "PREFIX NCBI_Gene:<http://www.pharma.example/LifeSciences/External/NCBI/Gene#>       " +
        "PREFIX dc:      <http://purl.org/dc/elements/1.1/>       " +
        "PREFIX xsd:     <http://www.w3.org/2001/XMLSchema#>       " +
        "PREFIX TLO:      <http://www.pharma.example/Study/TopLevel-ontology#>       " +
        "PREFIX DRUG:     <http://www.pharma.example/LifeSciences/External/NCBI/Drug#>       " +
        "Select ?perlGenId_ident ?pssv       " +
        "WHERE{                " +
        "?blankNode     TLO:positive_SymptomSeverityValueSignficance     ?pssv.           " +
        "?snpId_ncbi     TLO:has_PositiveSymptomSeverity               ?blankNode .           " +
        "?snpId_ncbi     TLO:dbxref                              ?perlGenId .        " +
        "?perlGenId     dc:identifier                              ?perlGenId_ident .      " +
        "FILTER (?pssv > \"0.99\"^^xsd:double )            " +
        "} "; 

        // The FILTER compares ?pssv numerically against the xsd:double 0.99, so only values above
        // it pass.
        runQuery(QueryFactory.create(query), modelOracle, debugOut);
        oracleSemGraph.close();
        oracle.dispose();
    }
    
    /**
     * insert some data
     * attach a rulebase (RDFS)
     * run inference
     * run query
     * add a triple
     * run query
     * run inference
     * run query
     * delete a triple
     * run query
     * run inference
     * run query
     */
    public void testAttachJustRB(String url, String user, String password, String modelName, PrintStream debugOut) throws    SQLException, IOException{
        Oracle oracle = new Oracle(url, user, password); 
        // This uses the single-rulebase form of createInstance, with only RDFS and no extra
        // models.
        Attachment attachment= Attachment.createInstance(Attachment.NO_ADDITIONAL_MODELS, "RDFS", InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, QueryOptions.DEFAULT);
        GraphOracleSem oracleSemGraph = new GraphOracleSem(oracle, modelName, attachment);

        Model modelOracle = new ModelOracleSem(oracleSemGraph);
        populateGraph (modelOracle.getGraph());
        debugOut.println("testAttachJustRB: done populating graph");

        String query = " SELECT ?subject ?pre ?object WHERE { ?subject ?pre ?object } order by ?subject ?pre ?object";
        debugOut.println("testAttachJustRB: query 3 (with RDFS, entailment is not there yet)");
        try {
            runQuery(QueryFactory.create(query), modelOracle, debugOut);
        } catch (JenaException e) {
            if (e.getCause() instanceof NoEntailmentException) {
                debugOut.println("testAttachJustRB: hit NoEntailmentException as expected");
            }
            
            //it's okay to hit this exception
        }

        debugOut.println("testAttachJustRB: inf (RDFS)");
        oracleSemGraph.performInference();

        debugOut.println("testAttachJustRB: inf again (RDFS)");
        // A second run follows right away on unchanged data, so the sequence also covers inference
        // when an entailment already exists.
        oracleSemGraph.performInference();

        debugOut.println("testAttachJustRB: query 3 (with RDFS, entailment is there)");
        //the test oracle database has entailment so there should be matches
        runQuery(QueryFactory.create(query), modelOracle, debugOut);

        Triple triple = Triple.create(Node.createURI("http://testAttachJustRB/a"), Node.createURI("http://testAttachJustRB/b"), Node.createURI("http://testAttachJustRB/c"));
        oracleSemGraph.add(triple);
        debugOut.println("testAttachJustRB: add a triple");

        //now there should be no entailment
        try {
            runQuery(QueryFactory.create(query), modelOracle, debugOut);
        } catch (JenaException e) {
            if (e.getCause() instanceof IncompleteStatusException) {
                debugOut.println("testAttachJustRB: hit IncompleteStatusException as expected");
            }
            
            //it's okay to hit this exception
        }

        //now do inference again, the entailment should be rebuilt
        debugOut.println("testAttachJustRB: run inference");
        oracleSemGraph.performInference();

        debugOut.println("testAttachJustRB: query 3 (with RDFS, entailment is rebuild after incomplete)");
        //the test oracle database has entailment so there should be matches
        runQuery(QueryFactory.create(query), modelOracle, debugOut);

        oracleSemGraph.delete(triple);
        debugOut.println("testAttachJustRB: delete a triple");

        //now there should be no entailment
        try {
            runQuery(QueryFactory.create(query), modelOracle, debugOut);
        } catch (JenaException e) {
            if (e.getCause() instanceof InvalidStatusException) {
                debugOut.println("testAttachJustRB: hit InvalidStatusException as expected");
            }
            
            //it's okay to hit this exception
        }

        //now do inference again, the entailment should be rebuilt
        oracleSemGraph.performInference();
        debugOut.println("testAttachJustRB: query 3 (with RDFS, entailment is rebuild after invalid)");
        //the test oracle database has entailment so there should be matches
        runQuery(QueryFactory.create(query), modelOracle, debugOut);

        // The entailment is removed so the next run starts again from the no-entailment state.
        oracleSemGraph.deleteInference();
        oracleSemGraph.close();

        oracle.dispose();
    }

    /**
     * create a default model
     * insert some data
     * create another file model
     * attach it to model1
     * run query
     * 
     */
    public void testForOpenIterator(String url, String user, String password, String defaultModel, String fileModel, PrintStream debugOut) throws    SQLException, IOException{
        Oracle oracle = new Oracle(url, user, password); 
        //create a file-model
        GraphOracleSem oracleGraphSem2 = new GraphOracleSem(oracle, fileModel);
        oracleGraphSem2.add(Triple.create(Node.createURI("http://fromModel2/sub"), Node.createURI("http://fromModel2/pre"), Node.createURI("http://fromModel2/obj")));
        // The file model is closed before the default model attaches it. Only one query follows,
        // before any inference, so this test stops at the no-entailment state.
        oracleGraphSem2.close();
        debugOut.println("testForOpenIterator: done populating second graph");

        //now attach a rulebase
        Attachment attachment= Attachment.createInstance(fileModel, "RDFS", InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, QueryOptions.ALLOW_QUERY_INCOMPLETE);
        GraphOracleSem oracleSemGraph = new GraphOracleSem(oracle, defaultModel, attachment);

        Model modelOracle = new ModelOracleSem(oracleSemGraph);
        populateGraph (modelOracle.getGraph());
        debugOut.println("testAttachModelAndRB: done populating graph");

        String query = " SELECT ?subject ?pre ?object WHERE { ?subject ?pre ?object } order by ?subject ?pre ?object ";
        debugOut.println("testAttachModelAndRB: query 3 (with RDFS, entailment is not there yet)");
        try {
            runQuery(QueryFactory.create(query), modelOracle, debugOut);
        } catch (JenaException e) {
            if (e.getCause() instanceof NoEntailmentException) {
                debugOut.println("testAttachModelAndRB: hit NoEntailmentException as expected");
            }
        } 
        
        oracleSemGraph.close();
        oracle.dispose();
    }
    
    /**
     * create a default model
     * insert some data
     * create another file model
     * attach it to model1
     * run query
     * 
     */
    public void testAttachModelAndRB(String url, String user, String password, String defaultModel, String fileModel, PrintStream debugOut) throws    SQLException, IOException{
        Oracle oracle = new Oracle(url, user, password); 
        //create a file-model
        GraphOracleSem oracleGraphSem2 = new GraphOracleSem(oracle, fileModel);
        oracleGraphSem2.add(Triple.create(Node.createURI("http://fromModel2/sub"), Node.createURI("http://fromModel2/pre"), Node.createURI("http://fromModel2/obj")));
        // The file model is closed before the default model is opened with it attached.
        oracleGraphSem2.close();
        debugOut.println("testAttachModelAndRB: done populating second graph");

        //now attach a rulebase
        Attachment attachment= Attachment.createInstance(fileModel, "RDFS", InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, QueryOptions.ALLOW_QUERY_INCOMPLETE);
        GraphOracleSem oracleSemGraph = new GraphOracleSem(oracle, defaultModel, attachment);

        Model modelOracle = new ModelOracleSem(oracleSemGraph);
        populateGraph (modelOracle.getGraph());
        debugOut.println("testAttachModelAndRB: done populating graph");

        String query = " SELECT ?subject ?pre ?object WHERE { ?subject ?pre ?object } order by ?subject ?pre ?object";
        debugOut.println("testAttachModelAndRB: query 3 (with RDFS, entailment is not there yet)");
        try {
            runQuery(QueryFactory.create(query), modelOracle, debugOut);
        } catch (JenaException e) {
            if (e.getCause() instanceof NoEntailmentException) {
                debugOut.println("testAttachModelAndRB: hit NoEntailmentException as expected");
            }
            
            //it's okay to hit this exception
        }

        debugOut.println("testAttachModelAndRB: inf (RDFS)");
        oracleSemGraph.performInference();
        //running inference should populate both models
        oracleSemGraph.performInference(); //run again

        debugOut.println("testAttachModelAndRB: query 3 (with RDFS, entailment is there)");
        //the test oracle database has entailment so there should be matches
        runQuery(QueryFactory.create(query), modelOracle, debugOut);

        Triple triple = Triple.create(Node.createURI("http://testAttachModelAndRB/a"), Node.createURI("http://testAttachModelAndRB/b"), Node.createURI("http://testAttachModelAndRB/c"));
        oracleSemGraph.add(triple);
        debugOut.println("testAttachModelAndRB: add a triple");

        //now there should be no entailment because inference is needed
        debugOut.println("testAttachModelAndRB: query 3 (with RDFS, add a triple. incomplete)");
        // The attachment allows queries on an incomplete entailment, so this query runs without a
        // try block even though the added triple has not been inferred over yet.
        runQuery(QueryFactory.create(query), modelOracle, debugOut);

        oracleSemGraph.delete(triple);
        debugOut.println("testAttachModelAndRB: delete a triple");

        //now there should be no entailment
        try {
            // Only an incomplete entailment is allowed by this attachment, so after a delete the
            // InvalidStatusException is still expected and caught.
            runQuery(QueryFactory.create(query), modelOracle, debugOut);
        } catch (JenaException e) {
            if (e.getCause() instanceof InvalidStatusException) {
                debugOut.println("testAttachModelAndRB: hit InvalidStatusException as expected");
            }
            
            //it's okay to hit this exception
        }

        //now do inference again, the entailment should be rebuilt
        oracleSemGraph.performInference();
        debugOut.println("testAttachModelAndRB: query 3 (with RDFS, entailment is rebuild after invalid)");
        //the test oracle database has entailment so there should be matches
        runQuery(QueryFactory.create(query), modelOracle, debugOut);

        // The entailment is removed so the next run starts again from the no-entailment state.
        oracleSemGraph.deleteInference();
        oracleSemGraph.close();

        oracle.dispose();
    }
    
    /**
     * create a default model
     * insert some data
     * create another file model
     * attach it to model1
     * run query
     * 
     */
    public void testAttachModelAndRBInvalid(String url, String user, String password, String defaultModel, String fileModel, PrintStream debugOut) throws    SQLException, IOException{
        Oracle oracle = new Oracle(url, user, password); 
        
        //create a file-model
        GraphOracleSem oracleGraphSem2 = new GraphOracleSem(oracle, fileModel);
        oracleGraphSem2.add(Triple.create(Node.createURI("http://fromModel2/sub"), Node.createURI("http://fromModel2/pre"), Node.createURI("http://fromModel2/obj")));
        debugOut.println("testAttachModelAndRBInvalid: done populating second graph");
        // The file model is closed before the default model is opened with it attached.
        oracleGraphSem2.close();

        //now attach a rulebase
        Attachment attachment= Attachment.createInstance(fileModel, "RDFS", InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, QueryOptions.ALLOW_QUERY_INVALID);
        GraphOracleSem oracleSemGraph = new GraphOracleSem(oracle, defaultModel, attachment);

        Model modelOracle = new ModelOracleSem(oracleSemGraph);
        populateGraph (modelOracle.getGraph());
        debugOut.println("testAttachModelAndRBInvalid: done populating graph");

        String query = " SELECT ?subject ?pre ?object WHERE { ?subject ?pre ?object } order by ?subject ?pre ?object";
        debugOut.println("testAttachModelAndRBInvalid: query 3 (with RDFS, entailment is not there yet)");
        try {
            runQuery(QueryFactory.create(query), modelOracle, debugOut);
        } catch (JenaException e) {
            if (e.getCause() instanceof NoEntailmentException) {
                debugOut.println("testAttachModelAndRBInvalid: hit NoEntailmentException as expected");
            }
            
            //it's okay to hit this exception
        }

        debugOut.println("testAttachModelAndRBInvalid: inf (RDFS)");
        oracleSemGraph.performInference();
        //running inference should populate both models
        debugOut.println("testAttachModelAndRBInvalid: inf again");
        oracleSemGraph.performInference();

        debugOut.println("testAttachModelAndRBInvalid: query 3 (with RDFS, entailment is there)");
        //the test oracle database has entailment so there should be matches
        runQuery(QueryFactory.create(query), modelOracle, debugOut);

        Triple triple = Triple.create(Node.createURI("http://testAttachModelAndRBInvalid/a"), Node.createURI("http://testAttachModelAndRBInvalid/b"), Node.createURI("http://testAttachModelAndRBInvalid/c"));
        debugOut.println("testAttachModelAndRBInvalid: add a triple");
        oracleSemGraph.add(triple);

        //now there should be no entailment because inference is needed
        debugOut.println("testAttachModelAndRBInvalid: query 3 (with RDFS, add a triple. incomplete)");
        // The attachment allows queries on an invalid entailment, and this query after the add
        // runs without a try block.
        runQuery(QueryFactory.create(query), modelOracle, debugOut);

        debugOut.println("testAttachModelAndRBInvalid: remove a triple");
        oracleSemGraph.delete(triple);
        // The same option lets this query run directly after the delete, where the sibling tests
        // expect an InvalidStatusException and catch it.
        runQuery(QueryFactory.create(query), modelOracle, debugOut);

        //now do inference again, the entailment should be rebuilt
        oracleSemGraph.performInference();
        debugOut.println("testAttachModelAndRBInvalid: query 3 (with RDFS, entailment is rebuild after invalid)");
        //the test oracle database has entailment so there should be matches
        runQuery(QueryFactory.create(query), modelOracle, debugOut);

        oracleSemGraph.deleteInference();
        oracleSemGraph.close();

        oracle.dispose();
    }
    
    /**
     * create a default model 
     * create 999 subclasses of a class and stats the database.
     */
    public void testUthTrial1(String url, String user, String password, String modelName, PrintStream debugOut) throws    SQLException, IOException{
        debugOut.println("testUthTrial1: start");
        Oracle oracle = new Oracle(url, user, password); 
                
        String modelns = "http://trial1.example/";
        
        long startTime;
        long startFreeMemory; 
        long startTotalMemory;

        // The time and memory baselines are taken before the model is created, so the reported
        // figures include model creation as well as the inserts.
        startTime = System.currentTimeMillis();
        startFreeMemory = Runtime.getRuntime().freeMemory();
        startTotalMemory = Runtime.getRuntime().totalMemory();
        

        //create a default model 
        Model oracleModel = ModelOracleSem.createOracleSemModel(oracle, modelName);
            
        //create 999 subclasses of a class and stats the database.        

        // Create the base class in the model        
        Resource res = oracleModel.createResource(modelns  + "#OraTest").addProperty(RDF.type, RDFS.Class);
    
        // i runs from 1 to 999, giving 999 subclasses. Together with the base class that is 1000
        // resources, the count passed to reportStats.
        for (int i = 1; i < 1000; i++) {
            //make 999 subclasses             
            oracleModel.createResource(modelns  + "#" + "OraTest" + String.valueOf(i) + "Sub").addProperty(RDF.type, RDFS.Class).addProperty(RDFS.subClassOf, res);
        }

        //print duration, free memory, total memory
        reportStats(startTime, startFreeMemory, startTotalMemory, 1000, "testUthTrial1", debugOut);
        
        oracleModel.close();
        oracle.dispose();
        
        debugOut.println("testUthTrial1: done");
    }
    
    public void testLiteralEscape(String url, String user, String password, String modelName, PrintStream debugOut) throws    SQLException, IOException{
        debugOut.println("testLiteralEscape: start");
        Oracle oracle = new Oracle(url, user, password); 
        //create a default model 
        Model oracleModel = ModelOracleSem.createOracleSemModel(oracle, modelName);
        
        //need to double check this in triple
        subtestLiteralEscape(":1", ":1", debugOut, oracleModel, oracle, modelName, "1");
        // Each pair is the raw character and its backslash-escaped form, for example a newline and
        // the two characters \ and n. The colon and the single quote are passed unchanged in both
        // places. The last argument labels the case, 1 to 9.
        subtestLiteralEscape("\"", "\\\"", debugOut, oracleModel, oracle, modelName, "2");
        subtestLiteralEscape("'", "'", debugOut, oracleModel, oracle, modelName, "3");
        subtestLiteralEscape("\n", "\\n", debugOut, oracleModel, oracle, modelName, "4");
        subtestLiteralEscape("\r", "\\r", debugOut, oracleModel, oracle, modelName, "5");
        subtestLiteralEscape("\t", "\\t", debugOut, oracleModel, oracle, modelName, "6");
        subtestLiteralEscape("\f", "\\f", debugOut, oracleModel, oracle, modelName, "7");
        subtestLiteralEscape("\b", "\\b", debugOut, oracleModel, oracle, modelName, "8");
        subtestLiteralEscape("\\", "\\\\", debugOut, oracleModel, oracle, modelName, "9");
        
        // print rather than println, so this message ends without a line break.
        debugOut.print("testLiteralEscape: done");
                
        // The model is closed through its graph before the shared connection is disposed.
        oracleModel.getGraph().close();
        oracle.dispose();
    }
    
    public void testLiteralEscapeSingle(String url, String user, String password, String modelName, PrintStream debugOut) throws    SQLException, IOException{
        debugOut.println("testLiteralEscape: start");
        Oracle oracle = new Oracle(url, user, password); 
        //create a default model 
        Model oracleModel = ModelOracleSem.createOracleSemModel(oracle, modelName);
        
        //need to double check this in triple
        subtestLiteralEscape("'", "'", debugOut, oracleModel, oracle, modelName, "3");
        
        debugOut.print("testLiteralEscape: done");
                
        oracleModel.getGraph().close();
        oracle.dispose();
    }
}
