package oracle.spatial.rdf.client.jena;

import com.hp.hpl.jena.datatypes.BaseDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.XSD;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.util.ArrayList;

// Test routines that exercise the Oracle-backed RDF model, graph, bulk update
// and SPARQL query paths.
@Deprecated
public class Test {

  
  /**
   * Adds seven triples that mix URI, blank node and literal subjects and objects, then looks them
   * up with graphBaseFindSubjectObject and prints each hit with its node-kind signature.
   */
  void testFindSubjectObject(String username,String password, String  jdbcurl,String modelname
          ,PrintStream out) throws SQLException,IOException {
      Oracle oracle = new Oracle( username, password, jdbcurl );
      ModelOracleSem model = ModelOracleSem.createOracleSemModel(oracle,modelname);
      String s = "http://fromModel2/sub";
      String p = "http://newpred/p";
      String p2 = "http://newpred/p2";
      String p3 = "http://newpred/p3";
      String p4 = "http://newpred/4p/xyz";
      String p5 = "http://newpred/5p/xyz/#5";
      String p6 = "http://newpred/pentium6/xyz/#6666";
      String p7 = "http://newpred/pentium/xyz/#7777";
      String o = "1234";
     
      model.getGraph().add(Triple.create(Node.createURI(s),
                               Node.createURI(p),
                               Node.createLiteral(o))); 
   model.getGraph().add(Triple.create(Node.createURI("urn:s2"),
        Node.createURI(p2),
        Node.createURI("urn:o2")));
      
   model.getGraph().add(Triple.create(Node.createURI("urn:s3"),
       Node.createURI(p3),
       Node.createLiteral("1234")));

   // The "_:" prefix is part of the AnonId label text itself.
   model.getGraph().add(Triple.create(Node.createAnon(AnonId.create("_:MyBN4")),
       Node.createURI(p4),
       Node.createLiteral("1234")));
   
   model.getGraph().add(Triple.create(Node.createAnon(AnonId.create("_:MyBN5")),
                   Node.createURI(p5),
                   Node.createLiteral("o5", null, new BaseDatatype(XSD.xstring.getURI()))));

   model.getGraph().add(Triple.create(Node.createURI("urn:s6"),
                       Node.createURI(p6),
                       Node.createAnon(AnonId.create("_:MyBNObj6"))));

   model.getGraph().add(Triple.create(Node.createURI("urn:s7"),
                           Node.createURI(p7),
                           Node.createAnon(AnonId.create("_:MyBNObj777"))));
   
   // Only p through p6 are listed; the urn:s7 triple uses p7 and so has a predicate outside this
   // set.
   Node[] pnodes = new  Node[6];
   pnodes[0] = Node.createURI(p);
   pnodes[1] = Node.createURI(p2);
   pnodes[2] = Node.createURI(p3);
   pnodes[3] = Node.createURI(p4);
   pnodes[4] = Node.createURI(p5);
   pnodes[5] = Node.createURI(p6);


   ExtendedIterator res =  model.getGraph().graphBaseFindSubjectObject( pnodes , null);
   if (res.hasNext()) {
       for (; res.hasNext() ; ) {
           Triple t = (Triple)res.next();
           out.println( "testFindSubjectObject query: = "+t +", sig = " +getSig(t));
       }
   } 
      
   // The model is built on this Oracle object, so it is closed before the connection holder is
   // disposed.
   model.close();
   
   oracle.dispose();

  }
  
  /**
   * Labels each position by node kind. For example, a URI subject, URI predicate and literal
   * object give "s=URI, p=URI, o=Literal "; a literal in the subject or predicate adds nothing for
   * that position.
   */
  private String getSig(Triple t ) {
      StringBuffer buff = new StringBuffer();
      if (t.getSubject().isURI()) {
          buff.append("s=URI, ");
      }
      if (t.getSubject().isBlank()) {
          buff.append("s=BNode, ");
      }         
      if (t.getPredicate().isURI()) {
          buff.append("p=URI, ");
      } 
      if (t.getPredicate().isBlank()) {
          buff.append("p=BNode, ");
      } 
      if (t.getObject().isURI()) {
          buff.append("o=URI, ");
      } 
      if (t.getObject().isBlank()) {
          buff.append("o=BNode, ");
      }    
      if (t.getObject().isLiteral()) {
          buff.append("o=Literal ");
      }
      return buff.toString();
  }


  void testWriteNTriple(String username,String password, String  jdbcurl,String modelname,  PrintStream out) throws SQLException,IOException {

      Oracle oracle =  new Oracle( username, password, jdbcurl );
      Model model = ModelOracleSem.createOracleSemModel(oracle,modelname);
      out.println("data:");
      model.write(out, "N-TRIPLE");
      out.println("");
      model.close();
      oracle.dispose();
  }
  

  /**
   * testModel runs first with the same file and language; this method then opens its own Oracle
   * connection on the same model name and serialises that model.
   */
  void testWrite(String username,String password, String  jdbcurl,String modelname, String filename, String lang, PrintStream out) throws SQLException,IOException {
      testModel(username,password, jdbcurl, modelname, filename , lang, out);
      Oracle oracle =  new Oracle( username, password, jdbcurl );
      Model model = ModelOracleSem.createOracleSemModel(oracle,modelname);
      Writer w = new StringWriter();
      RDFWriter wtr = model.getWriter(lang);
      // Asks the writer to emit an XML declaration; Jena's RDF/XML writers honour this property.
      wtr.setProperty("showXmlDeclaration", Boolean.toString(true));
      wtr.write(model,w, "");
      // The whole serialisation is held in memory before it is printed.
      String str = w.toString();
      w.close();
      
      out.println("data:");
      out.println("");
      
      out.println(str);
      model.close();
      oracle.dispose();
  }

     
  /**
   * The loaded file is wrapped in an OWL_MEM_RULE_INF ontology model, so the query also sees
   * rule-inferred triples.
   */
  void testSparqlLiteralSub(String modelFile,String aboxUri, String queryFile,String lang, PrintStream out) throws Exception {

      Model model = FileManager.get().loadModel(modelFile, "http://base/", lang);
      OntModel model2 = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM_RULE_INF  , model);
      BufferedInputStream boin = new BufferedInputStream(new FileInputStream(queryFile));

        BufferedReader  fr2 = new BufferedReader(new InputStreamReader(boin));
        StringBuffer sb = new StringBuffer();
   
        try {
            String temp=null;
            // Lines are trimmed and joined with one space, so the query reaches the parser as a
            // single line; a # comment in the file would therefore hide everything after it on
            // that joined line.
            while ((temp = fr2.readLine()) != null) {
                sb.append(temp.trim()).append(" ");
            }
            String sparql = sb.toString();
           
            out.print("\nQuery is\n"
                              + "==========================\n"
                              + sparql + "\n"
                              + "============================\n");
           
            runQuery(QueryFactory.create(sparql), model2, out);
            
        } finally {
            if (fr2 != null) {
            	fr2.close();
            } 
         
        }

  }

  /**
   * Uses a plain default model with no inference, unlike testSparqlLiteralSub.
   */
  void testSparqlLiteralHandling(String modelFile, String queryFile,String lang, PrintStream out) throws Exception {

      Model model = ModelFactory.createDefaultModel();
      BufferedInputStream boin = new BufferedInputStream(new FileInputStream(modelFile));     
      // The InputStreamReader decodes the file with the platform default charset.
      model.read(new InputStreamReader(boin), "http://base/",lang);
      BufferedInputStream qin = new BufferedInputStream(new FileInputStream(queryFile));
      BufferedReader  fr2 = new BufferedReader(new InputStreamReader(qin));
      StringBuffer sb = new StringBuffer();
    
      try {
          String temp=null;
          while ((temp = fr2.readLine()) != null) {
              sb.append(temp.trim()).append(" ");
          }
         
          String sparql = sb.toString();
          out.print("\nQuery is\n"
                            + "==========================\n"
                            + sparql + "\n"
                            + "============================\n");
         
          runQuery(QueryFactory.create(sparql), model, out);
          
      } finally {
          if (fr2 != null) {
          	fr2.close();
          } 
      }
      // The model file stream stays open until after the query has run.
      boin.close();

      model.close();
     
  }


  void testConstructBulkUpdateHandler(String username,String password, String  jdbcurl,
		  String modelname, String filename, String lang, String tablespace, 
		  PrintStream out) throws SQLException,IOException {

      Oracle oracle =  new Oracle( username, password, jdbcurl );
  
      OntModel dataModel = OntologyUtils.createInMemOwlModel(oracle,modelname);
      
      // This check reports whether the model already held statements before the file is read.
      if (dataModel.isEmpty()) {
          out.println("The model is empty.");
      }

      // FileManager.open returns null rather than throwing when the file cannot be located, hence
      // the explicit check.
      InputStream inputStream= FileManager.get().open(filename);
      
      if (inputStream == null) {
          throw new IllegalArgumentException(
                                     "File: " + filename + " not found");
      }
      dataModel.read(inputStream, "",lang);
      

      if (dataModel.isEmpty()) {
          out.println("The model is empty.");
      } else {
          out.println("Model contains " + dataModel.size() + " statements.");
      }


      // testing basic api.
      out.println(dataModel.getProfile().getLabel());

      // A second graph on the same model name is the bulk-load target; the in-memory dataModel
      // graph is the source.
      GraphOracleSem dataGraph = new GraphOracleSem(oracle,modelname);
      
      OracleBulkUpdateHandler bulkHandler = 
    		  new OracleBulkUpdateHandler(dataGraph);

      // set tablespace.
      bulkHandler.setTablespace(tablespace);
      
      // The tablespace is set before this call so the setting is in place when the load runs.
      bulkHandler.add(dataModel.getGraph());
     
      // The graph is closed before its Oracle object is disposed.
      dataGraph.close();
      oracle.dispose();
  }

  void testFlexibleAdd(String username,String password, String  jdbcurl,
		  String modelname, String filename, String lang, PrintStream out) throws SQLException,IOException {

      Oracle oracle =  new Oracle( username, password, jdbcurl );
  
      Model dataModel = ModelFactory.createDefaultModel();
      
      InputStream inputStream= FileManager.get().open(filename);
      
      
      if (inputStream == null) {
          throw new IllegalArgumentException(
                                     "File: " + filename + " not found");
      }
  
     
      dataModel.read(inputStream, "http://base/com#",lang);
      

      if (dataModel.isEmpty()) {
          out.println("The model is empty.");
      } else {
          out.println("Model contains " + dataModel.size() + " statements.");
      }


      GraphOracleSem dataGraph = new GraphOracleSem(oracle,modelname);
      
      OracleBulkUpdateHandler bulkHandler = 
    		  new OracleBulkUpdateHandler(dataGraph);

      // Timing covers only flexibleAdd, not reading the file into memory.
      long start = System.currentTimeMillis();
      out.println("testFlexibleAdd: start adding");
      bulkHandler.flexibleAdd(dataModel.getGraph(), "");
      out.println("testFlexibleAdd: start adding. done");
      out.println("testFlexibleAdd: elapsed time (ms): " + (System.currentTimeMillis()-start));
      dataGraph.close();
      oracle.dispose();
  }
    
  public void testBNodeLabel(String username, String password, String url, String modelName, PrintStream out) throws SQLException {
      
      Oracle oracle = new Oracle(username, password, url); 
            
      GraphOracleSem  g = null;
      
      // Builds the graph and the model wrapper over the same GraphOracleSem, so triples added
      // through g are visible to queries on m.
      g =     new GraphOracleSem(oracle, modelName,false);
      ModelOracleSem  m = new ModelOracleSem(g);

      Node n = Node.createAnon(AnonId.create("_:MyBN1"));
      Node p = Node.createURI("http://pred/a");
      Node o = Node.createURI("http://obj/a");
      g.add(Triple.create(n,p,o));
      o = Node.createURI("http://obj/a");
      // A triple that uses one URI as subject, predicate and object.
      g.add(Triple.create(o,o,o));
 
      
      // <_:MyBN1> in angle brackets is parsed as an IRI, not as a blank node, so it is compared
      // against URI subjects rather than the blank node added above.
      String sparql = " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
                      + " SELECT  ?y ?z  WHERE { <_:MyBN1> ?y ?z . } ";
    
      runQuery(QueryFactory.create(sparql), m, out);
      
      // In SPARQL, _:MyBN2 in a pattern is a query-local blank node that acts like an unselected
      // variable, so it is not tied to any stored label and can match any subject.
      sparql = " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
                      + " SELECT  ?y ?z  WHERE { _:MyBN2 ?y ?z . } ";
      runQuery(QueryFactory.create(sparql), m, out);
      
      g.close();
  }
  
  
  public void testBNodeInBGP(String username, String password, String url, String modelName, PrintStream out) throws SQLException {
      
      Oracle oracle = new Oracle(username, password, url); 
            
      GraphOracleSem  g = null;
      
      g =     new GraphOracleSem(oracle, modelName,false);
      ModelOracleSem  m = new ModelOracleSem(g);

 
      Node n = Node.createURI("http://sub/a");
      Node p = Node.createURI("http://pred/a");
      Node o = Node.createURI("http://obj/a");
      g.add(Triple.create(n,p,o));
 
     
      String sparql = " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
                      + " SELECT  ?y ?z  WHERE { _:abc ?y ?z . } ";
    
      runQuery(QueryFactory.create(sparql), m, out);
      
      g.close();
  }
  
  
  public void testArqSubQuery(String username, String password, String url, String modelName, PrintStream out) throws SQLException,Exception {
      
      String EX = "http://www.vendor.example/abc#";
      
      Oracle oracle = new Oracle(username, password, url); 
       
      GraphOracleSem  g = null;
      
      g =     new GraphOracleSem(oracle, modelName);
      ModelOracleSem  m = new ModelOracleSem(g);

 
      Node s =  Node.createURI("http://x");
      Node p =  Node.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
      Node o =  Node.createURI("http://example/Toy");
      g.add(Triple.create(s,p,o));
      

      s =  Node.createURI("http://x");
      p =  Node.createURI("http://example/order");
      o =  Node.createURI("http://example/order1");
      g.add(Triple.create(s,p,o));
      
      s =  Node.createURI("http://x");
      p =  Node.createURI("http://example/order");
      o =  Node.createURI("http://example/order2");
      g.add(Triple.create(s,p,o));
      
      s =  Node.createURI("http://x");
      p =  Node.createURI("http://example/order");
      o =  Node.createURI("http://example/order3");
      g.add(Triple.create(s,p,o));
      
      s =  Node.createURI("http://y");
      p =  Node.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
      o =  Node.createURI("http://example/Toy");
      g.add(Triple.create(s,p,o));
      
      s =  Node.createURI("http://y");
      p =  Node.createURI("http://example/order");
      o =  Node.createURI("http://example/order4");
      g.add(Triple.create(s,p,o));
      
      s =  Node.createURI("http://x_new");
      p =  Node.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
      o =  Node.createURI("http://example/Toy");
      g.add(Triple.create(s,p,o));
      
      s =  Node.createURI("http://x_new");
      p =  Node.createURI("http://example/order");
      o =  Node.createURI("http://example/order1");
      g.add(Triple.create(s,p,o));
      
      s =  Node.createURI("http://x_new");
      p =  Node.createURI("http://example/order");
      o =  Node.createURI("http://example/order2");
      g.add(Triple.create(s,p,o));
      
      s =  Node.createURI("http://x_new");
      p =  Node.createURI("http://example/order");
      o =  Node.createURI("http://example/order3");
      g.add(Triple.create(s,p,o));
     

      String query = " PREFIX : <http://example/> SELECT ?x "
                      + "{ ?x a :Toy . " 
                      + " { SELECT ?x ( count(?order1) as ?q ) { ?x :order ?order1 } GROUP BY ?x } " 
                      + "FILTER ( ?q > 1 ) }";
             
      
   
      // ARQ syntax is requested so the parser accepts the nested SELECT with the count aggregate.
      QueryExecution qexec = QueryExecutionFactory.create(QueryFactory.create(query, Syntax.syntaxARQ), m);
      try {
          ResultSet rs = qexec.execSelect();
          for (; rs.hasNext();)
          {
              QuerySolution soln = rs.nextSolution();
              out.println("testArqSubQuery: solution: " +soln);
          }
          out.println("testArqSubQuery: query done");
      }
      finally { if ( qexec != null ) qexec.close(); }
      
      g.clearRepository();
      
      s =     Node.createURI("http://q");
      p =     Node.createURI("http://example/w");
      o =     Node.createLiteral("12.0",null,XSDDatatype.XSDdecimal);
      g.add(Triple.create(s,p,o));
      s =     Node.createURI("http://q");
      p =     Node.createURI("http://example/w");
      o =     Node.createLiteral("13.0",null,XSDDatatype.XSDdecimal);
      g.add(Triple.create(s,p,o));
      s =     Node.createURI("http://q3");
      p =     Node.createURI("http://example/w");
      o =     Node.createLiteral("14",null,XSDDatatype.XSDfloat);
      g.add(Triple.create(s,p,o));

      s =     Node.createURI("http://s");
      p =     Node.createURI("http://example/p");
      o =     Node.createLiteral("36.0",null,XSDDatatype.XSDdecimal);
      g.add(Triple.create(s,p,o));
      s =     Node.createURI("http://s1");
      p =     Node.createURI("http://example/p");
      o =     Node.createLiteral("39.0",null,XSDDatatype.XSDdecimal);
      g.add(Triple.create(s,p,o));
      s =     Node.createURI("http://s4");
      p =     Node.createURI("http://example/p");
      o =     Node.createLiteral("42",null,XSDDatatype.XSDfloat);
      g.add(Triple.create(s,p,o));
      s =     Node.createURI("http://s3");
      p =     Node.createURI("http://example/p");
      o =     Node.createLiteral("3.1415",null,XSDDatatype.XSDdecimal);
      g.add(Triple.create(s,p,o));

      // LET is an ARQ extension, not standard SPARQL. ?q ?w ?n has no fixed predicate, so every
      // stored triple, including the example/p ones, supplies a value for ?n.
      query = " SELECT * WHERE { ?q ?w ?n . " 
              + " LET (?a := ?n * 3) . "
              + " ?s ?p ?a . " 
              + " } ";
     
      qexec = QueryExecutionFactory.create(QueryFactory.create(query, Syntax.syntaxARQ), m);
      try {
          ResultSet rs = qexec.execSelect();
          for (; rs.hasNext();)
          {
              QuerySolution soln = rs.nextSolution();
              out.println("testArqSubQuery: solution: " +soln);
          }
          out.println("testArqSubQuery: query done");
      }
      finally { if ( qexec != null ) qexec.close(); }

      
      
   
      oracle.dispose();
  }
  
  public void testListOntClasses(String username, String password, String url, String modelName, PrintStream out) throws SQLException,Exception {
      String EX = "http://www.vendor.example/abc#";
      Oracle oracle = new Oracle(username, password, url);
      
      OntModel m = OntologyUtils.createInMemOwlModel(oracle, modelName);

      // Builds a three-level chain Indexer under Service_Entity under Entity, with one Indexer
      // individual, so listOntClasses has superclasses to report.
      OntClass c1 = m.createClass( EX+"Entity" );
      c1.addLabel( "entity", "en" );
        
      OntClass c2 = m.createClass( EX+"Service_Entity" );
      c2.addLabel( "ServiceEntity", "en" );
      c2.addSuperClass( c1 );
      
      OntClass c3 = m.createClass( EX+"Indexer" );
      c3.addLabel( "Indexer", "en" );
      c3.addSuperClass( c2 );

      
      
      Individual root = m.createIndividual( EX+"blah", c3 );
      final Property knows = m.createTransitiveProperty( "http://my/knows" );
      Individual jerry = m.createIndividual( "http://a/Jerry",m.createResource( "http://my/Person" ) );      
      m.add( m.createStatement( root, knows, jerry ) ); 
      
      m.write(out,"N-TRIPLE");

      // test listOntClasses.
      StmtIterator sit =  m.listStatements(root, null, (RDFNode) null);
      com.hp.hpl.jena.rdf.model.Statement st = null;
      if (sit.hasNext()) {
          st = sit.nextStatement();    
      }
      
      // root always has at least the rdf:type statement written by createIndividual, so st is set
      // before this dereference.
      ExtendedIterator ei = st.getSubject().as(Individual.class).listOntClasses(false);
      ArrayList<String> results = new ArrayList<String>();
      while (ei.hasNext()) {
          results.add(ei.next().toString());
      }
      out.println("testListOntClasses: " +results.toString());
       
      m.close();
      
      /////////////////////////////////////////////////////////////
      
      Model oracleModel = ModelOracleSem.createOracleSemModel(oracle, modelName);
      // The stored statements are copied into an in-memory OWL micro rule model and the Oracle
      // model is closed; classes and individuals created below live only in this copy.
      m = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM_MICRO_RULE_INF, null); 
      m.add(oracleModel);
      oracleModel.close();
    
      c1 = m.createClass( EX+"Entity" );
      c1.addLabel( "entity", "en" );
        
      c2 = m.createClass( EX+"Service_Entity" );
      c2.addLabel( "ServiceEntity", "en" );
      c2.addSuperClass( c1 );
      
      c3 = m.createClass( EX+"Indexer" );
      c3.addLabel( "Indexer", "en" );
      c3.addSuperClass( c2 );

      
      
      root = m.createIndividual( EX+"blah", c3 );
      Property p = m.createTransitiveProperty( "http://my/knows" );
      jerry = m.createIndividual( "http://a/Jerry",m.createResource( "http://my/Person" ) );      
      m.add( m.createStatement( root, p, jerry ) ); 
      
      m.write(out,"N-TRIPLE");

      // test listOntClasses.
      sit =  m.listStatements(root, null, (RDFNode) null);
      st = null;
      if (sit.hasNext()) {
          st = sit.nextStatement();   
      }

      // true lists only the direct classes of the individual; the false call below also includes
      // superclasses reachable through the Indexer, Service_Entity, Entity chain.
      ei = st.getSubject().as(Individual.class).listOntClasses(true);
      results = new ArrayList<String>();
      while (ei.hasNext()) {
          results.add(ei.next().toString());
      }
      out.println("testListOntClasses: [true mode]" +results.toString());
      
      // test listOntClasses.
      ei = st.getSubject().as(Individual.class).listOntClasses(false);
      results = new ArrayList<String>();
      while (ei.hasNext()) {
          results.add(ei.next().toString());
      }
      out.println("testListOntClasses: [false mode]" +results.toString());
       
      m.close();      
      oracle.dispose();
  }
  

  
  public void testEBay(String username, String password, String url, String modelName, PrintStream out) throws SQLException,Exception {
      
      // Adds two plain literal triples and lists every stored triple.
      Oracle oracle = new Oracle(username, password, url); 
       
      GraphOracleSem  g = null;
      ModelOracleSem  m = null;
      try {
          g =     new GraphOracleSem(oracle, modelName);
          Node s =  Node.createURI("http://z");
          Node p =  Node.createURI("http://test/hasFDSessionId");
          Node o =  Node.createLiteral("138");
          g.add(Triple.create(s,p,o));
          s =  Node.createURI("http://z");
          p =  Node.createURI("http://test/sessionExpires");
          // Stored as a plain string literal, so no date comparison applies to it.
          o =  Node.createLiteral("4/1/09 1:35 PM");
          g.add(Triple.create(s,p,o));
      }
      catch (SQLException e) {
          System.out.println("Excpetion in loading graph" + e.getMessage());
          e.printStackTrace();
          // On an SQLException while loading, the method returns right after printing the error.
          return;
      }
      m = new ModelOracleSem(g);
      Model model = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM  , m);
     
       String sparql = "SELECT * WHERE { " 
               + "          ?subject ?predicate ?object . "      
               + "} ";
       
   
       QueryExecution qexec = QueryExecutionFactory.create(QueryFactory.create(sparql), m);
       try {
           ResultSet rs = qexec.execSelect();
           for (; rs.hasNext();)
           {
               QuerySolution soln = rs.nextSolution();
               // Solutions go to System.out, not to the out stream passed in.
               System.out.println("solution: " +soln);
           }
       }
       finally { if ( qexec != null ) qexec.close(); }
 
      
      m.close();
      oracle.dispose();
  }

}
