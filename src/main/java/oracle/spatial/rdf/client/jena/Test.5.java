package oracle.spatial.rdf.client.jena;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;

/**
 * These are manual driver methods with no assertions. Each one opens its own Oracle connection and
 * disposes it at the end. Expected results appear only as text printed to outputStream, so a
 * reader must compare the printed solutions by eye.
 */
@Deprecated 
public class Test
{
  /**
   * Writes one triple whose object is an empty xsd:string literal with no language tag. It then
   * prints every triple in the model, so the output shows how an empty literal reads back. Triples
   * left in the model from other runs are printed as well.
   */
  public void testEmptyLiteral(String user, String password,
                               String connStr, String modelName,
                               PrintStream outputStream) throws SQLException,
                                                                IOException
  {
    Oracle oracle = new Oracle(user, password, connStr);
    ModelOracleSem m = ModelOracleSem.createOracleSemModel(oracle, modelName);
    // The null language and the XSDstring datatype together make this a typed literal, not a plain
    // one.
    m.getGraph().add(Triple.create(Node.createURI("urn:alice"),
                                   Node.createURI("http://xmlns.com/foaf/0.1/mbox"),
                                   Node.createLiteral("", null, XSDDatatype.XSDstring)));
    // now query
    String userQueryString = " SELECT ?subject ?p ?object "
                             + "WHERE { ?subject ?p ?object } ";
    Query query = QueryFactory.create(userQueryString);
    QueryExecution qexec = QueryExecutionFactory.create(query, m);
    try
    {
           ResultSet results = qexec.execSelect() ;
           // write out the hits
           while (results.hasNext())
           {
                QuerySolution soln = results.nextSolution() ;
                outputStream.println("soln " + soln);
           }
    } finally
    {
           // Closing in finally releases the query execution even if reading the results throws.
           qexec.close();
    }
    m.close();
    oracle.dispose();
  }

  /**
   * Builds a base model plus three named models, then queries rdf:type over the base model with
   * the three attached under RDFS. Each solution is printed.
   */
  public void testMultiModelAndInf(String user, String password,
                                   String connStr, String modelName,
                                   PrintStream outputStream) throws SQLException,
                                                                    IOException
  {
    Oracle oracle = new Oracle(user, password, connStr);
    // make base graph
    ModelOracleSem base = ModelOracleSem.createOracleSemModel(oracle, modelName);
    base.getGraph().add(Triple.create(Node.createURI("urn:alice"),
                                      Node.createURI("http://xmlns.com/foaf/0.1/mbox"),
                                      Node.createURI("mailto:alice@example")));
    // make other models
    ModelOracleSem cardiov = ModelOracleSem.createOracleSemModel(oracle, "cardiovascular");
    ModelOracleSem peds = ModelOracleSem.createOracleSemModel(oracle, "pediatric");
    ModelOracleSem occ = ModelOracleSem.createOracleSemModel(oracle, "occupationalhealth");
    // make inferred graph
    String[] userModels = {"cardiovascular", "pediatric", "occupationalhealth" };
    String[] rulebases = {"RDFS"};
    InferenceMaintenanceMode maintMode = InferenceMaintenanceMode.NO_UPDATE;
    QueryOptions queryOptions = QueryOptions.ALLOW_QUERY_VALID_AND_DUP;
    Attachment attachment = Attachment.createInstance(userModels,
                                                      rulebases,
                                                      maintMode,
                                                      queryOptions);
    GraphOracleSem baseAndOthers = new GraphOracleSem(oracle,
                                                      modelName,
                                                      attachment);
    ModelOracleSem infModel = new ModelOracleSem(baseAndOthers);
    // Inference runs only after the graph is built and before the query. The RDFS rulebase can
    // then add derived rdf:type triples for the query to find.
    baseAndOthers.performInference();
    // now query
    String userQueryString = " SELECT ?subject ?object "
                             + "WHERE { ?subject "
                             + "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";
    Query query = QueryFactory.create(userQueryString);
    QueryExecution qexec = QueryExecutionFactory.create(query, infModel);
    try
    {
           ResultSet results = qexec.execSelect() ;
           // write out the hits
           while (results.hasNext())
           {
                QuerySolution soln = results.nextSolution() ;
                outputStream.println("soln " + soln);
           }
    } finally
    {
           qexec.close();
    }
    oracle.dispose();
  }
  
  /**
   * This is the same setup as testS2S, but the paged s2s query is run three times in a row. The
   * second and third runs are there to show the query cache in the output.
   */
  public void testS2SAndQueryCache(String user, String password,
                                   String connStr, String modelName,
                                   PrintStream outputStream) throws SQLException,
                                                                    IOException
  {
    Oracle oracle = new Oracle(user, password, connStr);
    // make inference model
    GraphOracleSem model2 = new GraphOracleSem(oracle, modelName + "2");
    Node s = Node.createURI("http://fromModel2/sub");
    Node p = Node.createURI("http://fromModel2/pre");
    Node o = Node.createURI("http://fromModel2/obj");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A2");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B2");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A3");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B3");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A4");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B4");
    model2.add(Triple.create(s, p, o));
    // model2 is closed before the base model is opened. The attachment later refers to it only by
    // the name modelName + "2".
    model2.close();
    // make base model with some statements
    GraphOracleSem m = new GraphOracleSem(oracle, modelName);
    ModelOracleSem sm = new ModelOracleSem(m);
    Graph m1 = sm.getGraph();
    populateGraph(m1);
    m.close();
    // make inferred graph
    Attachment attachment = Attachment.createInstance(modelName + "2");
    GraphOracleSem myGraph = new GraphOracleSem(oracle, modelName, attachment);
    ModelOracleSem infModel = new ModelOracleSem(myGraph);
    
    String userQueryString = " SELECT ?subject ?object "
                             + "WHERE { ?subject <http://fromModel2/pre> ?object } ";
    // The expected counts printed here and below are labels for a reader. Nothing in this method
    // checks them against the actual results.
    outputStream.println("testS2S: should have one match");
    runQuery(QueryFactory.create(userQueryString), infModel, outputStream);
    userQueryString = "PREFIX ORACLE_SEM_FS_NS: " +
                        "  <http://oracle.com/semtech#" +
                        "dop=2,s2s>  " +
                     "SELECT ?subject ?object " +
                     " WHERE { ?subject <http://fromModel2/pre> ?object } " +
                     "  ORDER BY ?subject " +
                     "  LIMIT 2 " +
                     "  OFFSET 2 ";
    outputStream.println("testS2S: should have two matches using s2s " +
                         "(A3 and A4)");
    runQuery(QueryFactory.create(userQueryString), infModel, outputStream);
    // The same string is parsed into a new Query on each run, so any reuse across runs cannot come
    // from a shared Query instance.
    outputStream.println("testS2S: run it again, Query Cache should kick in");
    runQuery(QueryFactory.create(userQueryString), infModel, outputStream);
    outputStream.println("testS2S: run it a third time, Query Cache should kick in");
    runQuery(QueryFactory.create(userQueryString), infModel, outputStream);
    myGraph.close();
    oracle.dispose();
  }
  
  /**
   * Same as testS2SAndQueryCache without the repeated runs. It gives one plain query and one paged
   * s2s query over base plus modelName + "2".
   */
  public void testS2S(String user, String password,
                      String connStr, String modelName,
                      PrintStream outputStream) throws SQLException,
                                                       IOException
  {
    Oracle oracle = new Oracle(user, password, connStr);
    // make inference model
    GraphOracleSem model2 = new GraphOracleSem(oracle, modelName + "2");
    Node s = Node.createURI("http://fromModel2/sub");
    Node p = Node.createURI("http://fromModel2/pre");
    Node o = Node.createURI("http://fromModel2/obj");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A2");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B2");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A3");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B3");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A4");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B4");
    model2.add(Triple.create(s, p, o));
    model2.close();
    // make base model with some statements
    GraphOracleSem m = new GraphOracleSem(oracle, modelName);
    ModelOracleSem sm = new ModelOracleSem(m);
    Graph m1 = sm.getGraph();
    populateGraph(m1);
    m.close();
    // make inferred graph
    Attachment attachment = Attachment.createInstance(modelName + "2");
    GraphOracleSem myGraph = new GraphOracleSem(oracle, modelName, attachment);
    ModelOracleSem infModel = new ModelOracleSem(myGraph);
    
    String userQueryString = " SELECT ?subject ?object "
                             + "WHERE { ?subject <http://fromModel2/pre> ?object } ";
    outputStream.println("testS2S: should have one match");
    runQuery(QueryFactory.create(userQueryString), infModel, outputStream);
    userQueryString = "PREFIX ORACLE_SEM_FS_NS: " +
                        "  <http://oracle.com/semtech#" +
                        "dop=2,s2s>  " +
                     "SELECT ?subject ?object " +
                     " WHERE { ?subject <http://fromModel2/pre> ?object } " +
                     "  ORDER BY ?subject " +
                     "  LIMIT 2 " +
                     "  OFFSET 2 ";
    outputStream.println("testS2S: should have two matches using s2s " +
                         "(A3 and A4)");
    runQuery(QueryFactory.create(userQueryString), infModel, outputStream);
    myGraph.close();
    oracle.dispose();
  }

  /**
   * Loads modelName + "3", attaches it with OWLPRIME, and rebuilds inference. It then runs
   * count_only queries with and without s2s, ORDER BY and LIMIT/OFFSET, printing the expected
   * count before each.
   */
  public void testCountOnly(String user, String password,
                      String connStr, String modelName,
                      PrintStream outputStream) throws SQLException,
                                                       IOException
  {
    Oracle oracle = new Oracle(user, password, connStr);
    // make inference model
    GraphOracleSem model2 = new GraphOracleSem(oracle, modelName + "3");
    Node s = Node.createURI("http://fromModel2/sub");
    Node p = Node.createURI("http://fromModel2/pre");
    Node o = Node.createURI("http://fromModel2/obj");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A2");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B2");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A3");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B3");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A4");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B4");
    model2.add(Triple.create(s, p, o));
    model2.close();
    // make base model with some statements
    GraphOracleSem baseGraph = new GraphOracleSem(oracle, modelName);
    ModelOracleSem baseModel = new ModelOracleSem(baseGraph);
    Graph m1 = baseModel.getGraph();
    populateGraph(m1);
    baseGraph.close();
    
    // UPDATE_WHEN_COMMIT and QueryOptions.DEFAULT are shared by every method that uses modelName +
    // "3". A change here should be mirrored in those methods so their outputs stay comparable.
    Attachment attachment = Attachment
      .createInstance(modelName + "3", "OWLPRIME",
                      InferenceMaintenanceMode.UPDATE_WHEN_COMMIT,
                      QueryOptions.DEFAULT);
    GraphOracleSem g2 = new GraphOracleSem(oracle, modelName, attachment);
    try {
      // Clears inferred data left from an earlier run so performInference below starts fresh. Any
      // failure here is ignored, so the method still goes on to inference when there is nothing to
      // delete.
      g2.deleteInference();
    } catch (Throwable t) {
      // OK
    }
    g2.performInference();
    // g2 is closed before the query graph opens. The query graph is built from the same model name
    // and attachment, with the extra true argument.
    g2.close();
    
    // make inferred graph
    GraphOracleSem countOnlyGraph = new GraphOracleSem(oracle, modelName, attachment, true);
    ModelOracleSem countOnlyModel = new ModelOracleSem(countOnlyGraph);
    
    String userQueryString = " SELECT ?subject ?object "
                             + "WHERE { ?subject <http://fromModel2/pre> ?object } ";
    outputStream.println("testS2S: should have one match");
    runQuery(QueryFactory.create(userQueryString), countOnlyModel, outputStream);
    // Duplicates and duplicated version statements
    String fullquery = "PREFIX ORACLE_SEM_FS_NS: " +
        "  <http://oracle.com/semtech#" +
        "dop=2,s2s,count_only,allow_dup=t>  " +
     "SELECT ?subject ?object " +
     " WHERE { ?subject <http://fromModel2/pre> ?object } ";
    outputStream.println("testCountOnly: should return 8 ");
    runQuery(QueryFactory.create(fullquery), countOnlyModel, outputStream);
    // Distinct, no duplicates and only valid versions
    userQueryString = "PREFIX ORACLE_SEM_FS_NS: " +
                        "  <http://oracle.com/semtech#" +
                        "dop=2,s2s,count_only>  " +
                     "SELECT ?subject ?object " +
                     " WHERE { ?subject <http://fromModel2/pre> ?object } ";
    outputStream.println("testCountOnly: should return more than 2 ");
    runQuery(QueryFactory.create(userQueryString), countOnlyModel, outputStream);
    // without s2s
    userQueryString = "PREFIX ORACLE_SEM_FS_NS: " +
        "  <http://oracle.com/semtech#" +
        "dop=2,count_only>  " +
         "SELECT ?subject ?object " +
         " WHERE { ?subject <http://fromModel2/pre> ?object } ";
    outputStream.println("testCountOnly: none S2S case, should return more than 2 ");
    runQuery(QueryFactory.create(userQueryString), countOnlyModel, outputStream);
    
    // with order by
    userQueryString = "PREFIX ORACLE_SEM_FS_NS: " +
                      "  <http://oracle.com/semtech#" +
                      "dop=2,s2s,count_only>  " +
                   "SELECT ?subject ?object " +
                   " WHERE { ?subject <http://fromModel2/pre> ?object } " +
                   "  ORDER BY ?subject ";
    outputStream.println("testCountOnly: with order by, should return more than 2 ");
    runQuery(QueryFactory.create(userQueryString), countOnlyModel, outputStream);
    
    // without s2s
    userQueryString = "PREFIX ORACLE_SEM_FS_NS: " +
        "  <http://oracle.com/semtech#" +
        "dop=2,count_only>  " +
         "SELECT ?subject ?object " +
         " WHERE { ?subject <http://fromModel2/pre> ?object } " +
         "  ORDER BY ?subject ";
    outputStream.println("testCountOnly: with order by, none S2S case, should return more than 2 ");
    runQuery(QueryFactory.create(userQueryString), countOnlyModel, outputStream);
    
    // limit
    userQueryString = "PREFIX ORACLE_SEM_FS_NS: " +
                        "  <http://oracle.com/semtech#" +
                        "dop=2,s2s,count_only>  " +
                     "SELECT ?subject ?object " +
                     " WHERE { ?subject <http://fromModel2/pre> ?object } " +
                     "  ORDER BY ?subject " +
                     "  LIMIT 2 " +
                     "  OFFSET 2 ";
    outputStream.println("testCountOnly: should return 2");
    runQuery(QueryFactory.create(userQueryString), countOnlyModel, outputStream);
    
    
    countOnlyGraph.close();
    oracle.dispose();
  }
  
  /**
   * Like testCountOnly, but only one count_only query is run, with INF_ONLY=t added. It runs
   * directly against the graph that performed the inference.
   */
  public void testCountOnlyInf(String user, String password,
      String connStr, String modelName,
      PrintStream outputStream) throws SQLException,
                                       IOException
  {
    Oracle oracle = new Oracle(user, password, connStr);
    // make inference model
    GraphOracleSem model2 = new GraphOracleSem(oracle, modelName + "3");
    Node s = Node.createURI("http://fromModel2/sub");
    Node p = Node.createURI("http://fromModel2/pre");
    Node o = Node.createURI("http://fromModel2/obj");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A2");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B2");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A3");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B3");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A4");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B4");
    model2.add(Triple.create(s, p, o));
    model2.close();
    // make base model with some statements
    GraphOracleSem baseGraph = new GraphOracleSem(oracle, modelName);
    ModelOracleSem baseModel = new ModelOracleSem(baseGraph);
    Graph m1 = baseModel.getGraph();
    populateGraph(m1);
    baseGraph.close();
    
    Attachment attachment = Attachment
      .createInstance(modelName + "3", "OWLPRIME",
                      InferenceMaintenanceMode.UPDATE_WHEN_COMMIT,
                      QueryOptions.DEFAULT);
    GraphOracleSem g2 = new GraphOracleSem(oracle, modelName, attachment);
    try {
      g2.deleteInference();
    } catch (Throwable t) {
      // OK
    }
    g2.performInference();
    
    // Unlike the other inference methods, this queries through g2 itself, still open and without
    // the fourth constructor argument. g2 is closed only after both queries.
    ModelOracleSem infModel = new ModelOracleSem(g2);
    
    String userQueryString = " SELECT ?subject ?object "
        + "WHERE { ?subject <http://fromModel2/pre> ?object } ";
    outputStream.println("testS2S: should have one match");
    runQuery(QueryFactory.create(userQueryString), infModel, outputStream);
    // only allow INF in query
    String fullquery = "PREFIX ORACLE_SEM_FS_NS: " +
    "  <http://oracle.com/semtech#" +
    "dop=2,count_only,allow_dup=t,INF_ONLY=t>  " +
    "SELECT ?subject ?object " +
    " WHERE { ?subject <http://fromModel2/pre> ?object } ";
    outputStream.println("testCountOnly: should return 8 ");
    runQuery(QueryFactory.create(fullquery), infModel, outputStream);
    g2.close();
    oracle.dispose();
  }
  
  /**
   * Sets up as testS2SWithResultCache does, then adds a second prefix whose IRI holds a filter on
   * the object. The first query filters on RDFLANG; the second lists RDFVID values and starts at
   * OFFSET 1.
   */
  public void testS2SWithAP(String user, String password,
                            String connStr, String modelName,
                            PrintStream outputStream) throws SQLException,
                                                             IOException
  {
    Oracle oracle = new Oracle(user, password, connStr);
    // make inference model
    GraphOracleSem model2 = new GraphOracleSem(oracle, modelName + "3");
    Node s = Node.createURI("http://fromModel2/sub");
    Node p = Node.createURI("http://fromModel2/pre");
    Node o = Node.createURI("http://fromModel2/obj");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A2");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B2");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A3");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B3");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A4");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B4");
    model2.add(Triple.create(s, p, o));
    model2.close();
    // make base model with some statements
    GraphOracleSem baseGraph = new GraphOracleSem(oracle, modelName);
    ModelOracleSem baseModel = new ModelOracleSem(baseGraph);
    Graph m1 = baseModel.getGraph();
    populateGraph(m1);
    baseGraph.close();
    
    Attachment attachment = Attachment
                              .createInstance(modelName + "3", "OWLPRIME",
                                              InferenceMaintenanceMode.UPDATE_WHEN_COMMIT,
                                              QueryOptions.DEFAULT);
    GraphOracleSem g2 = new GraphOracleSem(oracle, modelName, attachment);
    try {
      g2.deleteInference();
    } catch (Throwable t) {
      // OK
    }
    g2.performInference();
    g2.close();
    
    // make inferred graph
    GraphOracleSem myGraphAP = new GraphOracleSem(oracle, modelName, attachment, true);
    ModelOracleSem infModelAP = new ModelOracleSem(myGraphAP);
    
    // Neither prefix is used in the WHERE clause. The settings are carried only in the text of
    // their IRIs, so changing that text changes how the store runs the query, not which triple
    // patterns are matched.
    String userQueryString = "PREFIX ORACLE_SEM_FS_NS: " +
                              "  <http://oracle.com/semtech#" +
                             "dop=2,s2s,result_cache>  " +
                             "PREFIX ORACLE_SEM_AP_NS: <http://www.oracle.com/semtech#OBJECT$RDFLANG='fr'> " +
                             " SELECT ?subject ?object "
                             + " WHERE { ?subject <http://fromModel2/pre> ?object } " +
                             "  ORDER BY ?subject " +
                             "  LIMIT 2 " +
                             "  OFFSET 2 ";
    outputStream.println("testS2SWithAP: ");
    runQuery(QueryFactory.create(userQueryString), infModelAP, outputStream);
    // proj_all_ids is added and the paging starts at OFFSET 1 instead of 2, so the rows shown
    // differ from the query above even for the same matches.
    userQueryString = "PREFIX ORACLE_SEM_FS_NS: " +
        "  <http://oracle.com/semtech#" +
       "dop=2,s2s,result_cache,proj_all_ids>  " +
       "PREFIX ORACLE_SEM_AP_NS: " +
       "<http://www.oracle.com/semtech#OBJECT$RDFVID=8157648372987201915,or,OBJECT$RDFVID=139209754065613817,or,OBJECT$RDFVID=3174990893303101744,or,OBJECT$RDFVID=8220301810152983105> " +
       " SELECT ?subject ?object "
       + " WHERE { ?subject <http://fromModel2/pre> ?object } " +
       "  ORDER BY ?subject " +
       "  LIMIT 2 " +
       "  OFFSET 1 ";
    outputStream.println("testS2SWithAP: with RDFVID ");
    runQuery(QueryFactory.create(userQueryString), infModelAP, outputStream);
    myGraphAP.close();
    oracle.dispose();
  }

  /**
   * The same paged s2s query with result_cache is run three times. Only the printed labels mark
   * which run is first, second or third.
   */
  public void testS2SWithResultCache(String user, String password,
                      String connStr, String modelName,
                      PrintStream outputStream) throws SQLException,
                                                       IOException
  {
    Oracle oracle = new Oracle(user, password, connStr);
    // make inference model
    GraphOracleSem model2 = new GraphOracleSem(oracle, modelName + "3");
    Node s = Node.createURI("http://fromModel2/sub");
    Node p = Node.createURI("http://fromModel2/pre");
    Node o = Node.createURI("http://fromModel2/obj");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A2");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B2");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A3");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B3");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A4");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B4");
    model2.add(Triple.create(s, p, o));
    model2.close();
    // make base model with some statements
    GraphOracleSem m = new GraphOracleSem(oracle, modelName);
    ModelOracleSem sm = new ModelOracleSem(m);
    Graph m1 = sm.getGraph();
    populateGraph(m1);
    m.close();
    
    Attachment attachment = Attachment
      .createInstance(modelName + "3", "OWLPRIME",
                      InferenceMaintenanceMode.UPDATE_WHEN_COMMIT,
                      QueryOptions.DEFAULT);
    GraphOracleSem g2 = new GraphOracleSem(oracle, modelName, attachment);
    try {
      g2.deleteInference();
    } catch (Throwable t) {
      // OK
    }
    g2.performInference();
    g2.close();
    
    // make inferred graph
    GraphOracleSem myGraph = new GraphOracleSem(oracle, modelName, attachment, true);
    ModelOracleSem infModel = new ModelOracleSem(myGraph);
    
    String userQueryString = "PREFIX ORACLE_SEM_FS_NS: " +
                              "  <http://oracle.com/semtech#" +
                             "dop=2,s2s,result_cache>  " +
                          "SELECT ?subject ?object " +
                          " WHERE { ?subject <http://fromModel2/pre> ?object } " +
                          "  ORDER BY ?subject " +
                          "  LIMIT 2 " +
                          "  OFFSET 2 ";
    outputStream.println("testS2SWithResultCache: first time");
    runQuery(QueryFactory.create(userQueryString), infModel, outputStream);
    outputStream.println("testS2SWithResultCache: second time");
    runQuery(QueryFactory.create(userQueryString), infModel, outputStream);
    outputStream.println("testS2SWithResultCache: third time");
    runQuery(QueryFactory.create(userQueryString), infModel, outputStream);
    myGraph.close();
    oracle.dispose();
  }
  
  /**
   * Follows testS2S, but over modelName + "3" with OWLPRIME inference rebuilt first. It queries
   * through a graph opened with the extra true argument.
   */
  public void testS2SWithVM2(String user, String password,
      String connStr, String modelName,
      PrintStream outputStream) throws SQLException,
                                       IOException
  {
    Oracle oracle = new Oracle(user, password, connStr);
    // make inference model
    GraphOracleSem model2 = new GraphOracleSem(oracle, modelName + "3");
    Node s = Node.createURI("http://fromModel2/sub");
    Node p = Node.createURI("http://fromModel2/pre");
    Node o = Node.createURI("http://fromModel2/obj");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A2");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B2");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A3");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B3");
    model2.add(Triple.create(s, p, o));
    s = Node.createURI("urn:A4");
    p = Node.createURI("http://fromModel2/pre");
    o = Node.createURI("urn:B4");
    model2.add(Triple.create(s, p, o));
    model2.close();
    // make base model with some statements
    GraphOracleSem m = new GraphOracleSem(oracle, modelName);
    ModelOracleSem sm = new ModelOracleSem(m);
    Graph m1 = sm.getGraph();
    populateGraph(m1);
    m.close();
    
    Attachment attachment = Attachment
      .createInstance(modelName + "3", "OWLPRIME",
                      InferenceMaintenanceMode.UPDATE_WHEN_COMMIT,
                      QueryOptions.DEFAULT);
    GraphOracleSem g2 = new GraphOracleSem(oracle, modelName, attachment);
    try {
      g2.deleteInference();
    } catch (Throwable t) {
      // OK
    }
    g2.performInference();
    g2.close();
    
    // make inferred graph
    GraphOracleSem myGraph = new GraphOracleSem(oracle, modelName, attachment, true);
    ModelOracleSem infModel = new ModelOracleSem(myGraph);
    
    String userQueryString = " SELECT ?subject ?object "
                             + "WHERE { ?subject <http://fromModel2/pre> ?object } ";
    outputStream.println("testS2S: should have one match");
    runQuery(QueryFactory.create(userQueryString), infModel, outputStream);
    userQueryString = "PREFIX ORACLE_SEM_FS_NS: " +
                        "  <http://oracle.com/semtech#" +
                        "dop=2,s2s>  " +
                     "SELECT ?subject ?object " +
                     " WHERE { ?subject <http://fromModel2/pre> ?object } " +
                     "  ORDER BY ?subject " +
                     "  LIMIT 2 " +
                     "  OFFSET 2 ";
    outputStream.println("testS2S: should have two matches using s2s " +
                         "(A3 and A4)");
    runQuery(QueryFactory.create(userQueryString), infModel, outputStream);
    myGraph.close();
    oracle.dispose();
  }

}
