package oracle.spatial.rdf.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.DatasetFactory;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.vocabulary.RDF;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;

/*
 *  Class with some tests illustrating how to use the Oracle semantic API
 *  with the Jena API.
 * */
@Deprecated
public class Test
{
	  //s2s queries against a graph attached to a second model
	  public void testS2SWithVM1(String jdbcUrl, String user, String password, 
	                           String modelName, PrintStream out)
	                           throws SQLException, IOException
	   {
	     // Writes four triples sharing one predicate to model modelName+"2" and fills the main
	     // model. It then queries the main model, with model 2 attached under OWLPRIME, once
	     // plainly and once with the s2s option.
	     Oracle dbOracle = new Oracle(jdbcUrl , user,
	                                 password);

	     GraphOracleSem graphM2 = new GraphOracleSem(dbOracle, modelName
	                               + "2");
	     Node sub = Node.createURI("http://fromModel2/sub");
	     Node pred = Node.createURI("http://fromModel2/pre");
	     Node obj = Node.createURI("http://fromModel2/obj");
             graphM2.add(
                    Triple.create(sub,
                                  pred,
                                  obj));

             Node sub2 = Node.createURI("urn:A2");
             Node obj2 = Node.createURI("urn:B2");
             graphM2.add(
                    Triple.create(sub2,
                                  pred,
                                  obj2));

             Node sub3 = Node.createURI("urn:A3");
             Node obj3 = Node.createURI("urn:B3");
             graphM2.add(
                    Triple.create(sub3,
                                  pred,
                                  obj3));
             Node sub4 = Node.createURI("urn:A4");
             Node obj4 = Node.createURI("urn:B4");
             graphM2.add(
                    Triple.create(sub4,
                                  pred,
                                  obj4));
	     // These four triples live in modelName+"2", not in the main model.
	     graphM2.close();
	     
	     GraphOracleSem graphOracleSem = new GraphOracleSem(dbOracle, modelName);
      	     ModelOracleSem modelM = new  ModelOracleSem(graphOracleSem);   
	     populateGraph(modelM.getGraph());
	     graphOracleSem.close();
	     
	     // Model 2 is attached as an additional model with OWLPRIME rules, so inference and
	     // queries over the main model can draw on the triples written through graphM2.
	     Attachment attachment2 = Attachment.createInstance(modelName+"2", 
	     "OWLPRIME",
	     InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, QueryOptions.DEFAULT);
	    
             // The same model is reopened through a new handle carrying the attachment. The plain
             // handle was closed first, and dbOracle is shared by both handles.
             graphOracleSem = new GraphOracleSem(dbOracle, modelName, attachment2); 
      	     modelM = new  ModelOracleSem(graphOracleSem);

	      // Any failure while removing earlier inferred data is ignored, so performInference below
	      // still runs.
	      try {
	      graphOracleSem.deleteInference();
	      }
	      catch(Throwable t)
	      {
	      }
              graphOracleSem.performInference();


	     String queryString = " SELECT ?subject ?object " +
	                          "WHERE { ?subject <http://fromModel2/pre> ?object } ";
	     out.println("testS2S: should have one match");
	     runQuery(QueryFactory.create(queryString), modelM, out);

	     //ok try with S2S now..
	    
	    String queryString3 =  "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#dop=2,s2s> " +
		 " SELECT ?subject ?object " +
		 " WHERE { ?subject <http://fromModel2/pre> ?object } " +
		 "  ORDER BY ?subject " +
		 "  LIMIT 2 " +
		 "  OFFSET 2 ";
	    
	    out.println("testS2S: should have two matches using s2s (A3 and A4)");
	    runQuery(QueryFactory.create(queryString3), modelM, out);
	    
	    graphOracleSem.close();
	    dbOracle.dispose();
	  }

	  //s2s queries through a virtual model
	  public void testS2SWithVM(String jdbcUrl, String user, String password, 
	                           String modelName, PrintStream out)
	                           throws SQLException, IOException
	   {
	     // Same as testS2SWithVM1, except that the fromModel2 triples go into the main model
	     // itself, no other model is attached, and the queries run after useVirtualModel.
	     Oracle dbOracle = new Oracle(jdbcUrl , user,
	                                 password);

	     GraphOracleSem graphOracleSem = new GraphOracleSem(dbOracle, modelName);
      	     ModelOracleSem modelM = new  ModelOracleSem(graphOracleSem);   
	     populateGraph(modelM.getGraph());
	     Node sub = Node.createURI("http://fromModel2/sub");
	     Node pred = Node.createURI("http://fromModel2/pre");
	     Node obj = Node.createURI("http://fromModel2/obj");
             graphOracleSem.add(
                    Triple.create(sub,
                                  pred,
                                  obj));

             Node sub2 = Node.createURI("urn:A2");
             Node obj2 = Node.createURI("urn:B2");
             graphOracleSem.add(
                    Triple.create(sub2,
                                  pred,
                                  obj2));

             Node sub3 = Node.createURI("urn:A3");
             Node obj3 = Node.createURI("urn:B3");
             graphOracleSem.add(
                    Triple.create(sub3,
                                  pred,
                                  obj3));
             Node sub4 = Node.createURI("urn:A4");
             Node obj4 = Node.createURI("urn:B4");
             graphOracleSem.add(
                    Triple.create(sub4,
                                  pred,
                                  obj4));
	     graphOracleSem.close();
	     

	     Attachment attachment2 = Attachment.createInstance(Attachment.NO_ADDITIONAL_MODELS, 
	     "OWLPRIME",
	     InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, QueryOptions.DEFAULT);
             // The attachment adds no models, so inference covers only this model's triples.
             graphOracleSem = new GraphOracleSem(dbOracle, modelName, attachment2, true); 
           
	     
	      try {
	      graphOracleSem.deleteInference();
	      }
	      catch(Throwable t)
	      {
	      }
              graphOracleSem.performInference();
              // modelM is rebuilt only after useVirtualModel, so the queries below go through the
              // graph after that switch.
              graphOracleSem.useVirtualModel();
      	      modelM = new  ModelOracleSem(graphOracleSem);   


	     String queryString = " SELECT ?subject ?object " +
	                          "WHERE { ?subject <http://fromModel2/pre> ?object } ";
	     out.println("testS2S: should have one match");
	     runQuery(QueryFactory.create(queryString), modelM, out);
	     
	    
	    String queryString3 =  "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#dop=2,s2s> " +
		 " SELECT ?subject ?object " +
		 " WHERE { ?subject <http://fromModel2/pre> ?object } " +
		 "  ORDER BY ?subject " +
		 "  LIMIT 2 " +
		 "  OFFSET 2 ";
	    
	    out.println("testS2S: should have two matches using s2s (A3 and A4)");
	    runQuery(QueryFactory.create(queryString3), modelM, out);
	    
	    out.println("testS2S: next, should see a different view name");
	 
	    // Same query as queryString3, except that allow_dup=t is added to the options in the
	    // ORACLE_SEM_FS_NS prefix.
	    runQuery(QueryFactory.create("PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#dop=2,s2s,allow_dup=t> " +
		 " SELECT ?subject ?object " +
		 " WHERE { ?subject <http://fromModel2/pre> ?object } " +
		 "  ORDER BY ?subject " +
		 "  LIMIT 2 " +
		 "  OFFSET 2 "), modelM, out);
	    graphOracleSem.close();
	    dbOracle.dispose();
	  }


	  //this test uses an inference model without additional models
	  public void testS2SWithInf(String jdbcUrl, String user, String password, 
	                           String modelName, PrintStream out)
	                           throws SQLException, IOException
	   {
	     // Like testS2SWithVM without the virtual model. Queries run directly on the model
	     // reopened with the OWLPRIME attachment.
	     Oracle dbOracle = new Oracle(jdbcUrl , user,
	                                 password);

	     GraphOracleSem graphOracleSem = new GraphOracleSem(dbOracle, modelName);
      	     ModelOracleSem modelM = new  ModelOracleSem(graphOracleSem);   
	     populateGraph(modelM.getGraph());
	     Node sub = Node.createURI("http://fromModel2/sub");
	     Node pred = Node.createURI("http://fromModel2/pre");
	     Node obj = Node.createURI("http://fromModel2/obj");
             graphOracleSem.add(
                    Triple.create(sub,
                                  pred,
                                  obj));

             Node sub2 = Node.createURI("urn:A2");
             Node obj2 = Node.createURI("urn:B2");
             graphOracleSem.add(
                    Triple.create(sub2,
                                  pred,
                                  obj2));

             Node sub3 = Node.createURI("urn:A3");
             Node obj3 = Node.createURI("urn:B3");
             graphOracleSem.add(
                    Triple.create(sub3,
                                  pred,
                                  obj3));
             Node sub4 = Node.createURI("urn:A4");
             Node obj4 = Node.createURI("urn:B4");
             graphOracleSem.add(
                    Triple.create(sub4,
                                  pred,
                                  obj4));
	     graphOracleSem.close();
	     

	     Attachment attachment2 = Attachment.createInstance(Attachment.NO_ADDITIONAL_MODELS, 
	     "OWLPRIME",
	     InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, QueryOptions.DEFAULT);
             graphOracleSem = new GraphOracleSem(dbOracle, modelName, attachment2); 
	     
	      try {
	      graphOracleSem.deleteInference();
	      }
	      catch(Throwable t)
	      {
	      }
              graphOracleSem.performInference();
      	     modelM = new  ModelOracleSem(graphOracleSem);


	     String queryString = " SELECT ?subject ?object " +
	                          "WHERE { ?subject <http://fromModel2/pre> ?object } ";
	     out.println("testS2S: should have one match");
	     runQuery(QueryFactory.create(queryString), modelM, out);

	     //ok try with S2S now..
	    
	    String queryString3 =  "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#dop=2,s2s> " +
		 " SELECT ?subject ?object " +
		 " WHERE { ?subject <http://fromModel2/pre> ?object } " +
		 "  ORDER BY ?subject " +
		 "  LIMIT 2 " +
		 "  OFFSET 2 ";
	    
	    out.println("testS2S: should have two matches using s2s (A3 and A4)");
	    runQuery(QueryFactory.create(queryString3), modelM, out);
	    
	    graphOracleSem.close();
	    dbOracle.dispose();
	  }
	  
	  /**
	   * Adds the same one-triple array twice, so the second addInBulk writes a triple the model
	   * already holds. The triple uses rdf:value as subject, predicate and object.
	   */
	  public void testJeremy1(String jdbcUrl, 
	                        String user, String password, 
	                        String modelName, PrintStream out)
	                         throws SQLException, IOException
	  {
	    Oracle dbOracle = new Oracle(jdbcUrl, user,
	                                 password);

	    ModelOracleSem modelM = ModelOracleSem.createOracleSemModel(dbOracle, modelName);
	    Node o = RDF.value.asNode();
	    Triple[] list =  {new Triple(o,o,o)};
              try {
                modelM.getGraph().getBulkUpdateHandler().addInBulk(list,null);
                // Second load of the identical triple, exercising a duplicate add.
                modelM.getGraph().getBulkUpdateHandler().addInBulk(list,null);
	      }
	      catch (Throwable t)
	      {
	      throw t;
	      }
	    dbOracle.dispose();
	  }

	  /**
	   * Loads one triple with a blank-node subject and the plain literal "1" through addInBatch
	   * and a TripleSource, rather than addInBulk.
	   */
	  public void testJeremy(String jdbcUrl, 
	                           String user, String password, 
	                           String modelName, PrintStream out)
	                           throws SQLException, IOException
	  {
	     Oracle dbOracle = new Oracle(jdbcUrl, user,
	                                 password);
	    
	     ModelOracleSem modelM = ModelOracleSem.createOracleSemModel(dbOracle, modelName);
	     Node pred =  RDF.value.asNode();
	     Node anon = Node.createAnon();
	     Node literal= Node.createLiteral("1");
	     Triple[] list =  {new Triple(anon,pred,literal)};
             modelM.getGraph().getBulkUpdateHandler().addInBatch(TripleSource.createInstance(list),null);   
             dbOracle.dispose();
	   }
	 
	   
	public void testNGSemantics(String jdbcUrl, 
	                        String user, String password, 
	                        String modelName, PrintStream out)
	                         throws SQLException, IOException
	  {
	    // The default model links each named graph to a publisher. Its subjects are the same IRIs
	    // the named models are registered under, so ?g bound by dc:publisher feeds GRAPH ?g. This
	    // query uses FROM, not FROM NAMED as testMultiGraph does.
	    Oracle oracle = new Oracle(jdbcUrl, user,
	                                 password);

	    ModelOracleSem modelMain = ModelOracleSem.createOracleSemModel(oracle, modelName);
	    modelMain.getGraph().add(Triple.create(Node.createURI("http://example.org/bob"),
		    Node.createURI("http://purl.org/dc/elements/1.1/publisher"),
		    Node.createLiteral("Bob Hacker")));

	    modelMain.getGraph().add(Triple.create(Node.createURI("http://example.org/alice"),
		    Node.createURI("http://purl.org/dc/elements/1.1/publisher"),
		    Node.createLiteral("alice Hacker")));

	Dataset ds = DatasetFactory.create();
             ds.setDefaultModel(modelMain);

	    ModelOracleSem named = ModelOracleSem.createOracleSemModel(oracle, modelName+"1");

	 // The same triple goes into both named models, so a GRAPH ?g pattern matching it yields one
	 // row per graph.
	 Triple bad = Triple.create(Node.createURI("urn:dumb"), Node.createURI("http://xmlns.com/foaf/0.1/mbox"),
		    Node.createURI("mailto:dumb@example"));
  
	    named.getGraph().add(Triple.create(Node.createURI("urn:bob"),
		    Node.createURI("http://xmlns.com/foaf/0.1/name"),
		    Node.createLiteral("Bob")));

	    named.getGraph().add(Triple.create(Node.createURI("urn:bob"),
		    Node.createURI("http://xmlns.com/foaf/0.1/mbox"),
		    Node.createURI("mailto:bob@example")));
	named.getGraph().add(  bad);
	   
	    ModelOracleSem named2 = ModelOracleSem.createOracleSemModel(oracle, modelName+"2");
	    named2.getGraph().add(Triple.create(Node.createURI("urn:alice"),
		    Node.createURI("http://xmlns.com/foaf/0.1/name"),
		    Node.createLiteral("Alice")));

	    named2.getGraph().add(Triple.create(Node.createURI("urn:alice"),
		    Node.createURI("http://xmlns.com/foaf/0.1/mbox"),
		    Node.createURI("mailto:alice@example")));
	named2.getGraph().add(  bad);

	    String queryString =
	        " PREFIX foaf: <http://xmlns.com/foaf/0.1/> " +
	       " PREFIX dc: <http://purl.org/dc/elements/1.1/> " +
	        " SELECT ?s ?p ?o ?g " +
	        " FROM <http://example.org/alice> " +
	        " FROM <http://example.org/bob> " +
	        " WHERE " +
	        " { " +
	       "    ?g dc:publisher ?who . " +
	        "    GRAPH ?g { ?s ?p ?o } " +
	        " } ";
               // The names given here must equal the dc:publisher subjects in the default model,
               // or ?g from the default model never names a graph. Both models are added before
               // the execution is created below.
               ds.addNamedModel("http://example.org/bob", named);
               ds.addNamedModel("http://example.org/alice", named2);
	    	com.hp.hpl.jena.query.Query query = QueryFactory.create(queryString);
		QueryExecution qe = QueryExecutionFactory.create(query, ds);
	         try {
	           ResultSet rs = qe.execSelect();
	           QuerySolution qs;
	           while ( rs.hasNext() )
	           {
	               qs = rs.nextSolution();
	               out.println("soln " + qs);
	           }
	         }
	         finally {
	           qe.close();
	         }
       oracle.dispose();
     }

     	  public void testMultiGraph(String jdbcUrl, 
	                        String user, String password, 
	                        String modelName, PrintStream out)
	                         throws SQLException, IOException
	  {
	    // Same data as testNGSemantics, but the queries declare the graphs with FROM NAMED.
	    Oracle oracle = new Oracle(jdbcUrl, user,
	                                 password);

	    ModelOracleSem modelMain = ModelOracleSem.createOracleSemModel(oracle, modelName);
	    modelMain.getGraph().add(Triple.create(Node.createURI("http://example.org/bob"),
		    Node.createURI("http://purl.org/dc/elements/1.1/publisher"),
		    Node.createLiteral("Bob Hacker")));

	    modelMain.getGraph().add(Triple.create(Node.createURI("http://example.org/alice"),
		    Node.createURI("http://purl.org/dc/elements/1.1/publisher"),
		    Node.createLiteral("alice Hacker")));

	Dataset ds = DatasetFactory.create();
             ds.setDefaultModel(modelMain);
	   
	    ModelOracleSem named = ModelOracleSem.createOracleSemModel(oracle, modelName+"1");
	   
	    Triple bad = Triple.create(Node.createURI("urn:dumb"), Node.createURI("http://xmlns.com/foaf/0.1/mbox"),
		    Node.createURI("mailto:dumb@example"));
  
	    named.getGraph().add(Triple.create(Node.createURI("urn:bob"),
		    Node.createURI("http://xmlns.com/foaf/0.1/name"),
		    Node.createLiteral("Bob")));

	    named.getGraph().add(Triple.create(Node.createURI("urn:bob"),
		    Node.createURI("http://xmlns.com/foaf/0.1/mbox"),
		    Node.createURI("mailto:bob@example")));
	named.getGraph().add(  bad);
	   
	    ModelOracleSem named2 = ModelOracleSem.createOracleSemModel(oracle, modelName+"2");
	    named2.getGraph().add(Triple.create(Node.createURI("urn:alice"),
		    Node.createURI("http://xmlns.com/foaf/0.1/name"),
		    Node.createLiteral("Alice")));

	    named2.getGraph().add(Triple.create(Node.createURI("urn:alice"),
		    Node.createURI("http://xmlns.com/foaf/0.1/mbox"),
		    Node.createURI("mailto:alice@example")));
	named2.getGraph().add(  bad);
	 

	    // ?who comes from the default model. ?mbox comes from whichever named graph ?g names.
	    String queryString =
	        " PREFIX foaf: <http://xmlns.com/foaf/0.1/> " +
	       " PREFIX dc: <http://purl.org/dc/elements/1.1/> " +
	       "  " +
	         " SELECT ?who ?g ?mbox " +
	        " FROM NAMED <http://example.org/alice> " +
	        " FROM NAMED <http://example.org/bob> " +
	        " WHERE " +
	        " { " +
	       "    ?g dc:publisher ?who . " +
	        "    GRAPH ?g { ?x foaf:mbox ?mbox } " +
	        " } ";
               ds.addNamedModel("http://example.org/bob", named);
               ds.addNamedModel("http://example.org/alice", named2);
	    	com.hp.hpl.jena.query.Query query = QueryFactory.create(queryString);
		QueryExecution qe = QueryExecutionFactory.create(query, ds);
	         try {
	           ResultSet rs = qe.execSelect();
	           QuerySolution qs;
	           while ( rs.hasNext() )
	           {
	               qs = rs.nextSolution();
	               out.println("soln " + qs);
	           }
	         }
	         finally {
	           qe.close();
	         }

	    
  out.println("testMultiGraph: Another query");
	   queryString =
	        " PREFIX foaf: <http://xmlns.com/foaf/0.1/> " +
	       " PREFIX dc: <http://purl.org/dc/elements/1.1/> " +
	       "  " +
	         " SELECT ?mbox " +
	        " FROM NAMED <http://example.org/alice> " +
	        " FROM NAMED <http://example.org/bob> " +
	        " WHERE " +
	        " { " +
	        "    GRAPH ?g { ?x foaf:mbox ?mbox } " +
	        " } ";

    	// With only the triples added here this gives four rows: bob's and dumb's mailbox from the
    	// bob graph, alice's and dumb's from the alice graph. There is no DISTINCT, so
    	// mailto:dumb@example appears twice.
    	com.hp.hpl.jena.query.Query q = QueryFactory.create(queryString);
	       
	    QueryExecution qe2 = QueryExecutionFactory.create(q, ds);
	         try {
	           ResultSet rs = qe2.execSelect();
	           QuerySolution qs;
	           while ( rs.hasNext() )
	           {
	               qs = rs.nextSolution();
	               out.println("soln " + qs);
	           }
	         }
	         finally {
	           qe2.close();
	         }
       oracle.dispose();
     }

 	 public void testNamedGraphWithGraphName(String jdbcUrl, 
	                        String user, String password, 
	                        String modelName, PrintStream out)
	                         throws SQLException, IOException
	  {
	    // Each named model holds a two-triple cycle, sub pre obj and obj pre sub, so every object
	    // is also a subject in the same graph.
	    Oracle oracle = new Oracle(jdbcUrl, user,
	                                 password);

	    ModelOracleSem modelMain = ModelOracleSem.createOracleSemModel(oracle, modelName);
	    populateGraph(modelMain.getGraph());

	Dataset ds = DatasetFactory.create();
             ds.setDefaultModel(modelMain);
	    
	    ModelOracleSem named1 = ModelOracleSem.createOracleSemModel(oracle, modelName+"1");
	    
	    Node sub= Node.createURI("http://fromModel1/sub");
	    Node pre = Node.createURI("http://fromModel1/pre");
	    Node obj1 = Node.createURI("http://fromBothModel/obj");

	     named1.getGraph().add(
                    Triple.create(sub,
                                  pre,
                                  obj1));
             named1.getGraph().add(
                    Triple.create(obj1,
                                  pre,
                                  sub));
	   
	    ModelOracleSem named2 =  ModelOracleSem.createOracleSemModel(oracle, modelName+"2");
            // sub and pre are rebound to fromModel2 IRIs, while obj1 keeps the same IRI as in
            // model 1.
            sub= Node.createURI("http://fromModel2/sub");
	    pre = Node.createURI("http://fromModel2/pre");
	    obj1 = Node.createURI("http://fromBothModel/obj");
	    named2.getGraph().add(
                    Triple.create(sub,
                                  pre,
                                  obj1));
	    named2.getGraph().add(
                    Triple.create(obj1,
                                  pre,
                                  sub));

	    // The pattern needs ?o to also be a subject in the same graph. With only the triples added
	    // here, both triples of each graph match, giving four rows in all. The obj IRI is shared
	    // by both models, but GRAPH ?g keeps the join inside one graph.
	    String queryString =
	        " PREFIX ns1: <http://fromModel1/> " +
	        " PREFIX ns2: <http://fromModel2/> " +
	        " SELECT ?g ?x ?p ?o  " + 
	        " FROM NAMED <http://model1.rdf> " +
	        " FROM NAMED <http://model2.rdf> " +
	        " WHERE { " + 
	        " GRAPH ?g { " + 
	        " ?x ?p ?o . ?o ?p1 ?o2" + 
	        " } . " +
	        " } ";

               ds.addNamedModel("http://model1.rdf", named1);
               ds.addNamedModel("http://model2.rdf", named2);
	    	com.hp.hpl.jena.query.Query query = QueryFactory.create(queryString);
		QueryExecution qe = QueryExecutionFactory.create(query, ds);
	         try {
	           ResultSet rs = qe.execSelect();
	           QuerySolution qs;
	           while ( rs.hasNext() )
	           {
	               qs = rs.nextSolution();
	               out.println("soln " + qs);
	           }
	         }
	         finally {
	           qe.close();
	         }
       oracle.dispose();
     }

   public void testNamedGraph(String jdbcUrl, 
	                        String user, String password, 
	                        String modelName, PrintStream out)
	                         throws SQLException, IOException
	  {
	    // Joins ?obj across two named graphs: model 1 holds obj and obj2, model 2 only obj.
	    Oracle oracle = new Oracle(jdbcUrl, user,
	                                 password);

	    ModelOracleSem modelMain = ModelOracleSem.createOracleSemModel(oracle, modelName);
	    populateGraph(modelMain.getGraph());

	Dataset ds = DatasetFactory.create();
             ds.setDefaultModel(modelMain);
	    
	    ModelOracleSem named1 = ModelOracleSem.createOracleSemModel(oracle, modelName+"1");
	    
	    Node sub= Node.createURI("http://fromModel1/sub");
	    Node pre = Node.createURI("http://fromModel1/pre");
	    Node obj1 = Node.createURI("http://fromBothModel/obj");
	    Node obj2 = Node.createURI("http://fromBothModel/obj2");

	     named1.getGraph().add(
                    Triple.create(sub,
                                  pre,
                                  obj1));
             named1.getGraph().add(
                    Triple.create(sub,
                                  pre,
                                  obj2));
	   
	    ModelOracleSem named2 =  ModelOracleSem.createOracleSemModel(oracle, modelName+"2");
            sub= Node.createURI("http://fromModel2/sub");
	    pre = Node.createURI("http://fromModel2/pre");
	    obj1 = Node.createURI("http://fromBothModel/obj");
	    named2.getGraph().add(
                    Triple.create(sub,
                                  pre,
                                  obj1));

	    String queryString =
	        " PREFIX ns1: <http://fromModel1/> " +
	        " PREFIX ns2: <http://fromModel2/> " +
	        " SELECT ?obj " +
	        " FROM NAMED <http://model1.rdf> " +
	        " FROM NAMED <http://model2.rdf> " +
	        " WHERE { " +
	        " GRAPH <http://model1.rdf> { " +
	        " ?x ns1:pre ?obj . " +
	        " } . " +
	        " GRAPH <http://model2.rdf> { " +
		" ?y ns2:pre ?obj . " +
	        " } . " +
	        " } ";

               ds.addNamedModel("http://model1.rdf", named1);
               ds.addNamedModel("http://model2.rdf", named2);
	    	com.hp.hpl.jena.query.Query query = QueryFactory.create(queryString);
		QueryExecution qe = QueryExecutionFactory.create(query, ds);
	         try {
	           ResultSet rs = qe.execSelect();
	           QuerySolution qs;
	           while ( rs.hasNext() )
	           {
	               qs = rs.nextSolution();
	               out.println("soln " + qs);
	           }
	         }
	         finally {
	           qe.close();
	         }
       oracle.dispose();
     }

	 public void testGetSize(String jdbcUrl,
	                         String username,
				 String password,
				 String modelName,
				 PrintStream out)
			throws SQLException, IOException {
		Oracle dbOracle = new Oracle(jdbcUrl, username, password);

		GraphOracleSem graphOracleSem = new GraphOracleSem(dbOracle, modelName);
		populateGraph(graphOracleSem);

               out.println("testGetSize: " + graphOracleSem.getSize());
	     graphOracleSem.delete(Triple.create(
                   Node.createURI("http://sub/a"),
                   Node.createURI("http://pred/a"),
                  Node.createURI("http://obj/a")));
               // This count is lower than the first only if populateGraph added the deleted
               // triple.
               out.println("testGetSize: " + graphOracleSem.getSize());
		graphOracleSem.close();
		dbOracle.dispose();
	}

	  public void testGetInferredGraphSize(String jdbcUrl, 
	                           String user, String password, 
	                           String modelName, PrintStream out)
	                           throws SQLException, IOException{
	    Oracle oracle = new Oracle(jdbcUrl, user,
	                               password);

	    Attachment attachment = Attachment.createInstance(
				      Attachment.NO_ADDITIONAL_MODELS, 
				      "RDFS",
				      InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, 
				      QueryOptions.DEFAULT);
   
	    GraphOracleSem graphOracleSem = 
			new GraphOracleSem(oracle, modelName, attachment);
            populateGraph(graphOracleSem);
	    // Inference runs before the size is read, so the inferred graph reflects the triples just
	    // added.
	    graphOracleSem.performInference();
	    out.println("testGetInferredGraphSize: " +
			graphOracleSem.getInferredGraphSize());
	    graphOracleSem.close();
	    oracle.dispose();
	   }
   
	  public void testRDFSPlusRB(String jdbcUrl, 
	                           String user, String password, 
	                           String modelName, PrintStream out)
	                           throws SQLException, IOException{
	    // Only opens the model with the RDFS++ rulebase attached and loads data. No inference or
	    // query runs.
	    Oracle oracle = new Oracle(jdbcUrl, user,
	                               password);

	    Attachment attachment = Attachment.createInstance(
				      Attachment.NO_ADDITIONAL_MODELS, 
				      "RDFS++" ,
				      InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, 
				      QueryOptions.DEFAULT);
   
	    GraphOracleSem graphOracleSem = 
			new GraphOracleSem(oracle, modelName, attachment);
            populateGraph(graphOracleSem);
	    graphOracleSem.close();
	    oracle.dispose();
	   }


	   public void testAnalyzeRulesIndex(String jdbcUrl, 
	                           String user, String password, 
	                           String modelName, PrintStream out)
	                           throws SQLException, IOException{
	    Oracle oracle = new Oracle(jdbcUrl, user,
	                               password);

	    String[] rulebases = {"OWLPRIME"};
	    Attachment attachment = Attachment.createInstance(
				      Attachment.NO_ADDITIONAL_MODELS, 
				      "RDFS",
				      InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, 
				      QueryOptions.DEFAULT);
   
	    GraphOracleSem graphOracleSem = 
			new GraphOracleSem(oracle, modelName, attachment);
            populateGraph(graphOracleSem);
	    // Inference runs first so that there is an inferred graph to analyze.
	    graphOracleSem.performInference("MBRH-");
	    out.println("testAnalyzeRulesIndex: start analyze default");
	    graphOracleSem.analyzeInferredGraph();
	    out.println("testAnalyzeRulesIndex: start customized analyze ");
	    // The two customized runs pass the same float and differ only in the option string, AUTO
	    // versus 128.
	    graphOracleSem.analyzeInferredGraph((float)5.0, 
				"for ALL COLUMNS SIZE AUTO");

	    out.println("testAnalyzeRulesIndex: start customized analyze snd run ");
	    graphOracleSem.analyzeInferredGraph((float)5.0, 
				"for ALL COLUMNS SIZE 128");
	    graphOracleSem.close();
	    oracle.dispose();
	   }
  }
