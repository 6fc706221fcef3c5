package oracle.spatial.rdf.client.jena;
import com.hp.hpl.jena.graph.GraphUtil;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.util.iterator.Filter;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 *   This example shows how to perform basic Model and
 *   Graph operations using sdordf triple store 
 **/

@Deprecated
public class Test
{
  //Logger for this program
  static SimpleLog log = SimpleLog.getLog( Test.class );

 /**
  * Adds one triple, then prints getCount for patterns ranging from all wildcards to fully bound,
  * including one with no match.
  */
 public void testGetCountAPI(String UserName, String Password,
                  String dbName, String modelOracleSemName,
                  PrintStream out)
     throws SQLException, IOException
   {
     
       // Construct an Oracle object
       Oracle oracle = new Oracle(UserName, Password,dbName);
       
       // Use Oracle Graph class
       GraphOracleSem g = new GraphOracleSem(oracle, modelOracleSemName);

       // This literal is never added here; it is used below as the object that should not match.
       Node subN = Node.createLiteral("random","en",false);
       Node objN = Node.createLiteral("value","en",false);
       Node predN = OWL.Nothing.asNode();
       
       //Add the triple
       g.add(Triple.create(predN,RDFS.label.asNode(),objN));
       
       //Find all triple whose subject is predN
       ExtendedIterator eiTriples = g.find(predN,null,null);
       
       while(eiTriples.hasNext())
       {
        Triple t=(Triple)eiTriples.next();
        out.println("testGetCountAPI: - "+t);
       }
       
       //Returns the count of all triples in the graph
       Triple theTriple = Triple.create(Node.ANY,Node.ANY,Node.ANY);
       out.println("testGetCountAPI: find count using wildcard");
       // All three positions are wildcards, so this counts every triple in the graph.
       out.println("testGetCountAPI: - pattern = "+theTriple + ", # matches " + g.getCount(theTriple));
       
       //Returns the count of all triples given a predicate pattern
       theTriple = Triple.create(Node.ANY,RDFS.label.asNode(),Node.ANY);
       out.println("testGetCountAPI: find count using predicate");
       out.println("testGetCountAPI: - pattern = "+theTriple + ", # matches " + g.getCount(theTriple));
      
       //Returns the count of all triples given a predicate and object pattern
       theTriple = Triple.create(Node.ANY,RDFS.label.asNode(),objN);
       out.println("testGetCountAPI: find count using predicate and obj");
       out.println("testGetCountAPI: - pattern = "+theTriple + ", # matches " + g.getCount(theTriple));
       
       //Returns the count of all triples given a subject, predicate and object pattern
        //when the triple exists
       theTriple = Triple.create(predN,RDFS.label.asNode(),objN);
       out.println("testGetCountAPI: find count using subject, predicate and obj");
       // Matches the triple added above, so the count includes it.
       out.println("testGetCountAPI: - pattern = "+theTriple + ", # matches " + g.getCount(theTriple));
       
       //Returns the count of all triples given a subject, predicate and object pattern
        //when the triple doesn't exist
       theTriple = Triple.create(predN,RDFS.label.asNode(),subN);
       out.println("testGetCountAPI: find count using subject, predicate and a non-existent obj");
       // No triple with this object is added in this method.
       out.println("testGetCountAPI: - pattern = "+theTriple + ", # matches " + g.getCount(theTriple));
       
       out.println("testTab: getSize = " + g.getSize());
       
       // Dispose the graph
       g.close();
       // The graph is closed first because it was built on this Oracle object.
       oracle.dispose();
     
   }


 /**
  * Checks the add, find and delete of a literal that contains tab characters.
  */
 public void testTab(String UserName, String Password,
                  String dbName, String modelOracleSemName,
                  PrintStream out)
     throws SQLException, IOException
   {

       // Construct an Oracle object
       Oracle oracle = new Oracle(UserName, Password,dbName);
       
       // Use Oracle Graph Class
       GraphOracleSem g = new GraphOracleSem(oracle, modelOracleSemName);

       // The literal holds two tab characters; this checks that such a value survives the add, the
       // find by subject and the find by object below.
       Node subN = Node.createLiteral("R\t\tend","en",false);
       Node predN = OWL.Nothing.asNode();
       Triple triple=Triple.create(predN,RDFS.label.asNode(),subN);
       g.add(triple);
       ExtendedIterator eiTriples = g.find(predN,null,null);
       
       while(eiTriples.hasNext())
       {
           Triple t=(Triple)eiTriples.next();
         out.println("testTab: - " + t);
       }
       
       out.println("testTab: find using object");
       eiTriples = g.find(null, null, subN);
       while(eiTriples.hasNext())
       {
           Triple t=(Triple)eiTriples.next();
         out.println("testTab: - " + t);
       }
       
       out.println("testTab: getSize = " + g.getSize());
       
       // Removes the same triple that was added, so the next size should be one less than the
       // previous print.
       g.delete(triple);
       out.println("testTab: getSize = " + g.getSize());
       
       // Dispose the graph
       g.close();
       oracle.dispose();
     
   }

 public void testLang(String UserName, String Password,
                  String dbName, String modelOracleSemName,
                  PrintStream out)
     throws SQLException, IOException
   {

       // Construct an Oracle object
       Oracle oracle = new Oracle(UserName, Password,dbName);
       
       // Use Oracle Graph class
       GraphOracleSem g = new GraphOracleSem(oracle, modelOracleSemName);

       // The random suffix makes the literal new on each run, so the add really inserts and the
       // delete really removes one triple.
       Node subN = Node.createLiteral("R"+Math.random(),"en",false);
       Node predN = OWL.Nothing.asNode();
       Triple triple=Triple.create(predN,RDFS.label.asNode(),subN);
       g.add(triple);
       ExtendedIterator eiTriples = g.find(predN,null,null);
       
       while(eiTriples.hasNext())
       {
        Triple t=(Triple)eiTriples.next();
        out.println("testLang: - " + t); 
       }
       
       out.println("testLang: getSize = " + g.getSize());
       
       g.delete(triple);
       out.println("testLang: getSize = " + g.getSize());
       
       g.close();
       oracle.dispose();
     
   }

 /**
  * Adds triples sharing one subject plus one with another subject, then finds by subject.
  */
 public void testQuerySubject( String UserName, String Password,
                    String dbName, String modelOracleSemName,
                    PrintStream out)
    throws SQLException, IOException
  {
     
    // Construct an Oracle object
    Oracle oracle = new Oracle(UserName, Password,dbName);
    
    // Use Oracle Graph class
    GraphOracleSem g = new GraphOracleSem(oracle, modelOracleSemName);

    Node sub = Node.createURI("http://www.co-ode.org/ontologies/pizza/pizza.owl#ThinAndCrispyBase");
    Node pred = Node.createURI("http://pred/a");
    
    g.add( Triple.create(sub, pred, Node.createLiteral("1234") ) );
    g.add( Triple.create(sub, Node.createURI("http://pred/a1"), Node.createURI("http://pred/o1") ) );
    g.add( Triple.create(sub, Node.createURI("http://pred/a2"), Node.createURI("http://pred/o2") ) );
    // Its subject is pred, not sub, so the find below must not return it.
    g.add( Triple.create(pred, Node.createURI("http://pred/a3"), Node.createURI("http://pred/o3") ) );
    
    // Only the three triples whose subject is sub are expected.
    ExtendedIterator it = g.find( sub, null, null);
    while (it.hasNext()) {
      out.println("testQuerySubject " + it.next().toString());
    }

    // Dispose the connection 
    g.close();
    oracle.dispose();
  }

 /**
  * Compares find patterns with SPARQL queries over the same single triple.
  */
 public void testQueryLiterals( String UserName, String Password,
                    String dbName, String modelOracleSemName,
                    PrintStream out)
    throws SQLException, IOException
  {
     
    // Construct an Oracle object
    Oracle oracle = new Oracle(UserName, Password,dbName);
    
    // Use Oracle Graph class 
    GraphOracleSem g = new GraphOracleSem(oracle, modelOracleSemName);
    // The model wraps the same graph, so the SPARQL queries below see the triples added through g.
    ModelOracleSem m = new ModelOracleSem(g);

    out.print("testQueryLiterals: query an empty graph first");
    // Prints nothing only if the model holds no triples yet.
    ExtendedIterator it = g.find( Triple.ANY );
    while (it.hasNext()) {
      out.println("testQueryLiterals " + it.next().toString());
    }

    Node sub = Node.createURI("http://sub/a");
    Node pred = Node.createURI("http://pred/a");
    Node obj = Node.createLiteral("1234");

    String query1 = " SELECT ?subject ?object "
            + "WHERE { ?subject <http://pred/a> ?object } ";
    String query2 = " SELECT ?subject ?pred "
            + "WHERE { ?subject ?pred \"1234\" } ";

    // Added before the finds and queries, which all look for this triple.
    g.add( Triple.create(sub, pred, obj ) );
    out.print("testQueryLiterals: query subject");
    it = g.find( Triple.create(Node.ANY, pred, obj) );
    while (it.hasNext()) {
      out.println("testQueryLiterals " + it.next().toString());
    }
    out.print("testQueryLiterals: query predicate");
    it = g.find( Triple.create(sub, Node.ANY, obj) );
    while (it.hasNext()) {
      out.println("testQueryLiterals " + it.next().toString());
    }
    out.print("testQueryLiterals: query object");
    it = g.find( Triple.create(sub, pred, Node.ANY) );
    while (it.hasNext()) {
      out.println("testQueryLiterals " + it.next().toString());
    }
    
    
    out.println("testQueryLiterals: query 1");
    com.hp.hpl.jena.query.Query query = QueryFactory.create(query1);
    runQuery(query, m, out);
    
    out.println("testQueryLiterals: query 2");
    query = QueryFactory.create(query2);
    runQuery(query, m, out);

    // Dispose the connection 
    g.close();
    oracle.dispose();
  }

  /**
   * Prints the named root classes of an in-memory OWL model built from the stored model.
   */
  public void testOntModel( String UserName, String Password,
                    String dbName, String modelOracleSemName,
                    String genUri, PrintStream out)
    throws SQLException, IOException
  {

    Oracle oracle = new Oracle(UserName, Password,dbName);

    OntModel model = OntologyUtils.createInMemOwlModel(oracle, modelOracleSemName );
    // Anonymous root classes are dropped, so only named hierarchy roots are printed.
    ExtendedIterator classes = model.listHierarchyRootClasses().filterDrop( new Filter() {
            public boolean accept( Object o ) {
                return ((Resource)o).isAnon();
            }
        } );

    while (classes.hasNext()) {
      OntClass c = (OntClass)classes.next();
      out.println("Class " + c);
    }

    oracle.dispose();
  }

  /**
   * Loads a file, stores it, then runs OWLPRIME and OBO_RULES inference and prints every solution.
   */
  public void testUserRbWithOWLPrime(
      String UserName, String Password,
      String dbName, String modelName,
      String inFile, String baseUri, String lang,
      PrintStream out)
    throws SQLException, IOException, NoSuchAlgorithmException
  {

    Oracle oracle = new Oracle(UserName, Password,dbName);

    // Load the model
    Model m = ModelFactory.createDefaultModel();
    InputStream in = new BufferedInputStream( new FileInputStream( inFile));
    m.read( in, baseUri, lang );
    in.close();

    // store the model and close
    GraphOracleSem g = (ModelOracleSem.createOracleSemModel( oracle, modelName )).getGraph();

    // A failure to drop the index is logged and loading goes on.
    try {
      g.dropApplicationTableIndex();
    }
    catch (Exception e) {
      log.error( "testOWLPrimeInf: ", e );
    }
    g.getBulkUpdateHandler().addInBatch( GraphUtil.findAll( m.getGraph() ), "SYSAUX" );
    // Closed before the model is reopened with the rulebase attachment below.
    g.close();
    
    // read back the created model and start the inference engine
    String[] rulebases = {"OWLPRIME","OBO_RULES"};
    // With NO_UPDATE, inference results come from the explicit performInference call that follows.
    Attachment option = Attachment.createInstance(
                              Attachment.NO_ADDITIONAL_MODELS,
                              rulebases,
                              InferenceMaintenanceMode.NO_UPDATE,
                              QueryOptions.DEFAULT);
    // Reopened on the same model name, now with both rulebases attached.
    g = new GraphOracleSem( oracle, modelName, option );
    ModelOracleSem oraModel = new ModelOracleSem( g );

    g.performInference();

    ResultSet r = QueryExecutionFactory.create( QueryFactory.create(" SELECT ?s ?p ?o WHERE { ?s ?p ?o } "), oraModel).execSelect();
    while (r.hasNext()) {
      QuerySolution qs = r.nextSolution();
      out.println( "soln " + qs );
    }

    g.close();
    oracle.dispose();
  }

  /**
   * Times loading, analyze and three inference runs: the first, one after an add and one after a
   * delete.
   */
  public void test112_Inf( String UserName, String Password,
      String dbName, String modelOracleSemName,
      String inFile, String baseUri, String lang,
      PrintStream out)
    throws SQLException, IOException, NoSuchAlgorithmException
  {

    // Construct an Oracle object
    Oracle oracle = new Oracle(UserName, Password,dbName);

    // Load the model
    Model m = ModelFactory.createDefaultModel();
    InputStream in = new BufferedInputStream( new FileInputStream( inFile));
    m.read( in, baseUri, lang );
    in.close();

    // store the model and close
    Model model = ModelOracleSem.createOracleSemModel( oracle, modelOracleSemName );
    // Timing starts after the file is parsed, so the figure covers only storing.
    long startTimeAdds = System.currentTimeMillis();

    GraphOracleSem g = (GraphOracleSem)model.getGraph();
    
    try {
      g.dropApplicationTableIndex();
    }
    catch (Exception e) {
      log.error( "testOWLPrimeInf: ", e );
    }
    g.getBulkUpdateHandler().addInBatch(GraphUtil.findAll(m.getGraph()), "SYSAUX");
    
    out.println("testOWLPrimeInf: loading elapsed time (ms): " + (System.currentTimeMillis() - startTimeAdds));
    out.println("testOWLPrimeInf: graph size " + g.getSize());
    
    startTimeAdds = System.currentTimeMillis();
    g.analyze();
    out.println("testOWLPrimeInf: analyze elapsed time (ms) " + (System.currentTimeMillis() - startTimeAdds));
    
    // Closed so the model can be reopened with the OWLPRIME attachment.
    g.close();

    Attachment option = Attachment.createInstance(
                              Attachment.NO_ADDITIONAL_MODELS,
                              "OWLPRIME",
                              InferenceMaintenanceMode.NO_UPDATE,
                              QueryOptions.DEFAULT);
    g = new GraphOracleSem( oracle, modelOracleSemName, option );
    
    g.setInferenceOption("INC=T,DOP=4,RAW8=T");
    
    out.println("testOWLPrimeInf: start inferencing");
    startTimeAdds = System.currentTimeMillis();
    g.performInference();
    out.println("testOWLPrimeInf: done inferencing");
    out.println("testOWLPrimeInf: inference elapsed time (ms): " + (System.currentTimeMillis() - startTimeAdds));
    out.println("testOWLPrimeInf: getInferredGraphSize " + g.getInferredGraphSize());
    out.println("Done\n=============================================\n\n");

    Node subN = Node.createURI("http://sub/b");
    Node predN = Node.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
    Node objN = Node.createURI("http://obj/b");
    
    // Flushed before inference so that the second run sees the new triple.
    g.add(Triple.create(subN,predN,objN));
    g.flushAdd();
    
    // inference again
    
    out.println("testOWLPrimeInf: start inferencing again");
    startTimeAdds = System.currentTimeMillis();
    g.performInference();
    out.println("testOWLPrimeInf: done inferencing");
    out.println("testOWLPrimeInf: inference elapsed time (ms): " + (System.currentTimeMillis() - startTimeAdds));
    out.println("testOWLPrimeInf: getInferredGraphSize " + g.getInferredGraphSize());
    out.println("Done\n=============================================\n\n");
    
    // The same triple is removed and flushed, so the third run works on the original data again.
    g.delete( Triple.create(subN,predN,objN) );
    g.flushDelete();
    
      // inference again
    
    out.println("testOWLPrimeInf: start inferencing (after delete)");
    startTimeAdds = System.currentTimeMillis();
    g.performInference();
    out.println("testOWLPrimeInf: done inferencing");
    out.println("testOWLPrimeInf: inference elapsed time (ms): " + (System.currentTimeMillis() - startTimeAdds));
    out.println("testOWLPrimeInf: getInferredGraphSize " + g.getInferredGraphSize());
    out.println("Done\n=============================================\n\n");
    
    try {
      // Rebuilds the index dropped before loading; a failure is only logged.
      g.rebuildApplicationTableIndex(2);
    }
    catch (Exception e) {
      log.error( "testOWLPrimeInf: ", e );
    }

    g.close();
    oracle.dispose();
  }

  /**
   * Bulk-loads a file, then times a single OWLPRIME inference run.
   */
  public void testOWLPrimeInf( String UserName, String Password,
                    String dbName, String modelOracleSemName,
                    String inFile, String baseUri, String lang,
                    PrintStream out)
     throws SQLException, IOException, NoSuchAlgorithmException
    {
      
     // Construct an Oracle object
     Oracle oracle = new Oracle(UserName, Password,dbName);
     
     // Load the model
     Model m = ModelFactory.createDefaultModel();
     InputStream in = new BufferedInputStream( new FileInputStream( inFile));
     m.read( in, baseUri, lang );
     in.close();
     
     // store the model and close
     Model model = ModelOracleSem.createOracleSemModel( oracle, modelOracleSemName );
     long startTimeAdds = System.currentTimeMillis();
    
     GraphOracleSem g = (GraphOracleSem)model.getGraph();
     try {
       g.dropApplicationTableIndex();
     }
     catch (Exception e) {
       log.error( "testOWLPrimeInf: ", e );
     }
     g.getBulkUpdateHandler().addInBulk(GraphUtil.findAll(m.getGraph()), "SYSAUX");
     out.println("testOWLPrimeInf: loading elapsed time (ms): " + (System.currentTimeMillis() - startTimeAdds));
     out.println("testOWLPrimeInf: graph size " + g.getSize());
     
     startTimeAdds = System.currentTimeMillis();
     g.analyze();
     out.println("testOWLPrimeInf: analyze elapsed time (ms) " + (System.currentTimeMillis() - startTimeAdds));
    
     g.close();
     
     Attachment option = Attachment.createInstance(
                               Attachment.NO_ADDITIONAL_MODELS,
                               "OWLPRIME",
                               InferenceMaintenanceMode.NO_UPDATE,
                               QueryOptions.DEFAULT);
     // A separate graph opened with the attachment runs the inference; the loading graph was
     // closed above.
     GraphOracleSem infGraph = new GraphOracleSem( oracle, modelOracleSemName, option );
     
     out.println("testOWLPrimeInf: start inferencing");
     startTimeAdds = System.currentTimeMillis();
     infGraph.performInference();
     out.println("testOWLPrimeInf: done inferencing");
     out.println("testOWLPrimeInf: inference elapsed time (ms): " + (System.currentTimeMillis() - startTimeAdds));
     out.println("testOWLPrimeInf: getInferredGraphSize " + g.getInferredGraphSize());
     out.println("Done\n=============================================\n\n");
     
     infGraph.close();
     oracle.dispose();
   }
  
  /**
   * Loads RDF/XML through the model, then runs OWLPRIME inference with the given component list.
   */
  public void testLoadAndOWLPrimeInf( 
      String UserName, String Password,
      String dbName, String modelOracleSemName,
      String inFile, PrintStream out)
    throws SQLException, IOException, NoSuchAlgorithmException
  {
    
    // Construct an Oracle object
    Oracle oracle = new Oracle(UserName, Password,dbName);
    
    Model model = ModelOracleSem.createOracleSemModel( oracle, modelOracleSemName );    
    FileInputStream input = new FileInputStream( inFile );
    // Read through a Reader with base "", so Model.read parses RDF/XML and resolves relative URIs
    // against an empty base.
    model.read( new InputStreamReader( input ), "" );    
    GraphOracleSem graph = (GraphOracleSem)model.getGraph();    
    // Closing the loading graph lets the model be reopened with inference options.
    graph.close();

    Attachment options = Attachment.createInstance(Attachment.NO_ADDITIONAL_MODELS,
            "OWLPRIME",
            InferenceMaintenanceMode.NO_UPDATE,
            QueryOptions.DEFAULT);
   
    GraphOracleSem g = new GraphOracleSem( oracle, modelOracleSemName, options );
    out.println("testLoadAndOWLPrimeInf: start inferencing");
    g.performInference( "INTERSECT,SVFH,INTERSECTSCOH,THINGH,THINGSAM,UNION,ONEOF,CHAIN,HASKEY,SAM" );
    out.println("testLoadAndOWLPrimeInf: done inferencing");
    
    // Prints every triple the attached graph returns after inference.
    Iterator it = GraphUtil.findAll( g );
    while (it.hasNext()) {
      out.println("testLoadAndOWLPrimeInf: " + it.next().toString());
    }

    g.close();
    oracle.dispose();
  }

  /**
   * Needed for the raw List and its unchecked add.
   */
  @SuppressWarnings("unchecked")
  public void testGraphOpRealData(
      String UserName, String Password,
      String dbName, String modelName,
      int tripleCount, String dataFile,
      PrintStream out)
  throws SQLException, IOException {
    
    // Construct an Oracle object
    Oracle oracle = new Oracle(UserName, Password, dbName);
    BufferedReader in = new BufferedReader(new FileReader(dataFile));

    // create Graph object
    GraphOracleSem g = new GraphOracleSem(oracle, modelName, false);
    
    long startTime = System.currentTimeMillis();
    // Free and total memory are captured so reportStats can measure against this point.
    long startFreeMemory = Runtime.getRuntime().freeMemory();
    long startTotalMemory = Runtime.getRuntime().totalMemory();

    List toDelete = new ArrayList();

    // The index is bumped before the test, so i runs from 1 to tripleCount. With tripleCount 25 at
    // most 25 lines are read, and triples 10 and 20 are kept for deletion.
    for (int i = 0; ++i <= tripleCount ;) {
      String line = in.readLine();
      // Reading stops at end of file, so fewer than tripleCount triples may be loaded.
      if (line == null) {
        break;
      }
      StringTokenizer st = new StringTokenizer(line," \n\r\t");
      // A line with fewer than three tokens throws NoSuchElementException here and ends the
      // method; testGraphLoadRealData catches this case instead.
      String s = st.nextToken();
      String p = st.nextToken().trim();
      // nextToken("") empties the delimiter set, so the rest of the line comes back whole and a
      // literal object keeps its inner spaces. For `<s> <p> "a b" .` this yields `"a b" .` here,
      // `"a b"` after the trim of the final dot, and `a b` after the outer characters are
      // stripped.
      String o = st.nextToken("").trim();
      // Each line must contain a "."; without one, lastIndexOf returns -1 and substring throws
      // StringIndexOutOfBoundsException, which is not caught.
      o = o.substring(0, o.lastIndexOf(".")).trim();
      Node objNode = null;
      // a URI object is written in angle brackets
      boolean isUri = o.startsWith("<");
      // Drops the first and last character, the angle brackets of a URI or the quotes of a
      // literal. This runs before the branch, so isUri has to be read first.
      o = o.substring(1,o.length()-1);

      if (isUri)
        objNode = Node.createURI(o);
      else {
        objNode = Node.createLiteral(o);
     }

      Triple t = Triple.create(
                Node.createURI(s.substring(1,s.length()-1)),
                Node.createURI(p.substring(1,p.length()-1)),
                objNode);

      // Every tenth triple read is kept, so the delete phase removes about a tenth of what was
      // inserted.
      if (i % 10 == 0) toDelete.add(t);
      g.add(t);
    }

    // A single commit covers every add in the loop.
    g.commitTransaction();
    
    reportStats(startTime,startFreeMemory,startTotalMemory,tripleCount,"testGraphOpRealData_insert",out);

    // The baselines are reset so the delete figures exclude the insert phase.
    startTime = System.currentTimeMillis();
    startFreeMemory = Runtime.getRuntime().freeMemory();
    startTotalMemory = Runtime.getRuntime().totalMemory();
    
    //delete the triples
    for (int i = 0; i < toDelete.size(); i++) {
      Triple t = (Triple)toDelete.get(i);
      g.delete( t );
    }

    g.close();
    in.close();

    reportStats(startTime,startFreeMemory,startTotalMemory,toDelete.size(),"testGraphOpRealData_delete",out);
    oracle.dispose();
    log.debug("testGraphOpRealData: done");
  }

  /**
   * Loads up to tripleCount lines from a file of one triple per line, skipping lines with fewer
   * than three tokens.
   */
  public void testGraphLoadRealData(
            String UserName, String Password,
            String dbName, String modelName,
            int tripleCount, String dataFile,
            PrintStream out)
    throws SQLException, IOException {

    // Construct an Oracle object    
    Oracle oracle = new Oracle(UserName, Password,dbName);
    BufferedReader in = new BufferedReader(new FileReader(dataFile));

    // create Graph object
    GraphOracleSem g = new GraphOracleSem(oracle, modelName, false);
    
    long startTime = System.currentTimeMillis();
    long startFreeMemory = Runtime.getRuntime().freeMemory();
    long startTotalMemory = Runtime.getRuntime().totalMemory();
 
    // Insert data into the model
    for (int i = 0; ++i <= tripleCount ;) {
      String line = in.readLine();
      if (line == null) {
        break;
      }
      StringTokenizer st = new StringTokenizer(line," \n\r\t");
      String s = null,p = null,o = null;
      try {
        s = st.nextToken();
        p = st.nextToken().trim();
        o = st.nextToken("").trim();
      } catch (Exception e){
        // A skipped line still uses up one value of i, so malformed lines count toward
        // tripleCount. The continue also skips the commit check for that i, leaving those adds to
        // the next commit.
        out.println("testGraphLoadRealData: skip incorrect line ["+i+"] = "+line);
        continue;
      }
      o = o.substring(0, o.lastIndexOf(".")).trim();

      Node objNode = null;
      // a URI object is written in angle brackets
      boolean isUri = o.startsWith("<");
      o = o.substring(1,o.length()-1);

      if (isUri)
        objNode = Node.createURI(o);
      else
        objNode = Node.createLiteral(o);
      
      Triple t = Triple.create(
                Node.createURI(s.substring(1,s.length()-1)),
                Node.createURI(p.substring(1,p.length()-1)),
                objNode);
              
      //adding everything to the model
      g.add(t);

      // Commits every 10000 triples so one transaction does not hold the whole load. With 25000
      // lines, commits happen at 10000 and 20000, and the last 5000 go in the final commit below.
      if ( i % 10000 == 0 ) {
        g.commitTransaction();
      }
    }

    // Commits whatever is left after the last multiple of 10000, or everything if fewer lines were
    // read.
    g.commitTransaction();
    reportStats(startTime,startFreeMemory,startTotalMemory,tripleCount,"testGraphLoadRealData",out);

    g.close();
    in.close();
    oracle.dispose();
    log.debug("testGraphLoadRealData: done");
  }

}
