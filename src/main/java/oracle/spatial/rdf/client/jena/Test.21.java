package oracle.spatial.rdf.client.jena;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.List;

/**
 * Manual test harness. Each method opens its own Oracle connection, prints its results to ps, and
 * disposes of the connection at the end.
 */
@Deprecated
public class Test
{
   /**
    * Exercises repeated merges, including one after the source tables have been dropped.
    */
   void testMergeModels(String jdbcUrl, String user, String passwd, String modelName1, String modelName2, PrintStream ps) throws SQLException, IOException {
      Oracle oracle = new Oracle( jdbcUrl, user, passwd);

      GraphOracleSem gr1 = new GraphOracleSem( oracle, modelName1);
      ModelOracleSem mr1 = new ModelOracleSem( gr1);

      GraphOracleSem gr2 = new GraphOracleSem( oracle, modelName2);
      ModelOracleSem mr2 = new ModelOracleSem( gr2);

      gr1.add( Triple.create(Node.createURI("http://src"),
            Node.createURI("sods://test/hasFDSessionId"),
            Node.createLiteral("138")));
      gr1.commitTransaction();

      // Only the destination is cleared, so the before and after sizes refer to this state plus
      // whatever the merge adds.
      gr2.clearRepository();
      gr2.add( Triple.create(Node.createURI("http://dest"), 
            Node.createURI("sods://test/sessionExpires"),
            Node.createLiteral("4/1/09 1:35 PM")));
      gr2.commitTransaction();

      ps.println("testMergeModels: dst graph size (before merge)" + gr2.getSize());
      long startT = System.currentTimeMillis();
      // Merges modelName1 (source) into modelName2 (destination). The merge is called by model
      // name, so both graphs commit their triples first.
      OracleUtils.mergeModels( oracle, modelName1, modelName2, false, false, " DOP = 2");
      ps.println("testMergeModels: elapsed time (ms): " + (System.currentTimeMillis() - startT));
      ps.println("testMergeModels: dst graph size (after merge)" + gr2.getSize());
      ResultSet rs = QueryExecutionFactory.create( "SELECT ?s ?p ?o WHERE {?s ?p ?o .}", mr2).execSelect();
      ResultSetFormatter.out(ps, rs );

      // test again
      OracleUtils.mergeModels( oracle, modelName1, modelName2, false, false, " DOP = 2");
      
      List readable = OracleUtils.getAllReadableModels(oracle);
      // List.contains uses equals, so this check matches only if the list holds the name in upper
      // case.
      ps.println("testMergeModels: contains source model " + Boolean.toString(readable.contains(modelName1.toUpperCase())));
      
      // test one more time
      OracleUtils.mergeModels( oracle, modelName1, modelName2, false, true, " DOP=1 ");
      readable = OracleUtils.getAllReadableModels(oracle);
      ps.println("testMergeModels: contains source model " + Boolean.toString(readable.contains(modelName1.toUpperCase())));
      // drop the source model's tables
      oracle.executeUpdate("DROP TABLE " + modelName1 + "_TPL");
      oracle.executeUpdate("DROP TABLE " + modelName1 + "_NS");
      ps.println("testMergeModels: should complain below");
      // The source tables are gone, so this merge is expected to report an error.
      OracleUtils.mergeModels( oracle, modelName1, modelName2, false, true, " DOP=1 ");
      
      gr1.close();
      gr2.close();
      oracle.dispose();
   }
   

   /**
    * Runs the same pattern with query rewrite on and then off, printing the solution counts and
    * the times.
    */
   void testDisableRewrite(String jdbcUrl, String user, String passwd, String modelName, PrintStream ps) throws SQLException, IOException {
      Oracle oracle = new Oracle( jdbcUrl, user, passwd);

      GraphOracleSem gr = new GraphOracleSem( oracle, modelName);
      ModelOracleSem mr1 = new ModelOracleSem( gr);
      
      long startT = System.currentTimeMillis();
      // The options are carried in the ORACLE_SEM_FS_NS and ORACLE_SEM_HT_NS namespace IRIs. The
      // WHERE pattern is the same in both runs, so only the options differ between them.
      String queryString =    " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
                            + " PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "
                            + " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#PLAIN_SQL_OPT=F> "
                            + " PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#leading(t0),use_hash(?x,?z)> "
                            + " SELECT ?x "
                            + " WHERE {"
                            + "           ?x rdfs:subClassOf ?z"
                            + "        } ";
      Query q = QueryFactory.create( queryString);
      QueryExecution qe = QueryExecutionFactory.create(q, mr1);
      ResultSet resultset = qe.execSelect();
      // The rows are drained so the elapsed time covers parsing, execution and iteration, not just
      // the first fetch.
      int count = 0;
      while (resultset.hasNext()) {
         resultset.next();
         ++count;
      }
      ps.println( "testDisableRewrite (REWRITE on): # solution " + count);
      ps.println( "testDisableRewrite: (REWRITE on) elapsed time (ms): " + (System.currentTimeMillis() - startT));
      
      // The timer is reset so the second timing excludes the first run.
      startT = System.currentTimeMillis(); 
      queryString =    " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
            + " PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "
            + " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#REWRITE=F,plain_sql_opt=f> "
            + " SELECT ?x "
            + " WHERE {"
            + "           ?x rdfs:subClassOf ?z"
            + "        } ";
      q = QueryFactory.create( queryString);
      qe = QueryExecutionFactory.create(q, mr1);
      resultset = qe.execSelect();
      count = 0;
      while (resultset.hasNext()) {
         resultset.next();
         ++count;
      }
      ps.println( "testDisableRewrite (REWRITE off): # solution " + count);
      ps.println( "testDisableRewrite: (REWRITE off) elapsed time (ms): " + (System.currentTimeMillis() - startT));
      
      gr.close();
      oracle.dispose();
   }
   
   /**
    * Compares results with and without INF_ONLY, set on the graph and given as a query hint, under
    * OWLPRIME inference.
    */
   void testQueryInfOnly2( String jdbcUrl, String user, String passwd, String modelName, PrintStream ps) throws SQLException, IOException {
      Oracle oracle = new Oracle( jdbcUrl, user, passwd);

      Attachment attachment = 
         Attachment.createInstance( Attachment.NO_ADDITIONAL_MODELS, "OWLPRIME", InferenceMaintenanceMode.NO_UPDATE, QueryOptions.DEFAULT);
      GraphOracleSem gr = new GraphOracleSem( oracle, modelName, attachment);
      ModelOracleSem mr1 = new ModelOracleSem( gr);

      // step A: add data to enable inference
      gr.add( Triple.create(Node.createURI("http://test/C1"),
                            Node.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf"),
                            Node.createURI("http://test/C2")));
      gr.add( Triple.create(Node.createURI("http://test/C2"),
                            Node.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf"),
                            Node.createURI("http://test/C3")));

      Node c3Node = Node.createURI("http://test/C3");
      Node p_c3 = Node.createURI("http://www.w3.org/2000/01/rdf-schema#seeAlso");
      Node o_c3 = Node.createURI("http://test/C3_website");
      // The object of this triple is the o_c3 that the find calls below look up.
      gr.add( Triple.create(c3Node, p_c3, o_c3));
      // Inference is run explicitly, after all the data is added and before any query.
      gr.performInference();
      
      String queryString =     " PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "
                             + " SELECT ?x ?p ?o "
                             + " WHERE {"
                             + "           ?x rdfs:subClassOf <http://test/C3> ."
                             + "          ?x ?p ?o  ."
                             + "        } ";

      ps.println( "testQueryInfOnly2: SPARQL INF_ONLY=F");
      runQuery(QueryFactory.create( queryString), mr1, ps);
      ps.println( "testQueryInfOnly2: SPARQL INF_ONLY=F done");
      // This setting stays in effect for every later find and query on gr until it is reset.
      gr.setQueryInferenceGraphOnly( true);
      ps.println( "testQueryInfOnly2: SPARQL INF_ONLY=T");
      runQuery(QueryFactory.create( queryString), mr1, ps);
      ps.println( "testQueryInfOnly2: SPARQL INF_ONLY=T done");
      
      ExtendedIterator iterator = gr.find(null, null, o_c3);
      if(iterator.hasNext()) {
          while(iterator.hasNext()) {
              Object t = iterator.next();
              ps.println( "testQueryInfOnly: INF_ONLY=T " + t);
          }
      }
      
      // The object-opt flag is never turned back on in this method, so every later find runs with
      // it off.
      gr.setObjectOptFlag(false);
      iterator = gr.find(null, null, o_c3);
      if(iterator.hasNext()) {
          while(iterator.hasNext()) {
              Object t = iterator.next();
              ps.println( "testQueryInfOnly: INF_ONLY=T (objOpt=F) " + t);
          }
      }
      
      gr.setQueryInferenceGraphOnly( false);
      iterator = gr.find(null, null, o_c3);
      if(iterator.hasNext()) {
          while(iterator.hasNext()) {
              Object t = iterator.next();
              ps.println( "testQueryInfOnly: INF_ONLY=F " + t);
          }
      }
      ps.println( "\n\ntestQueryInfOnly: step B");
      gr.setQueryInferenceGraphOnly( true);
      // Steps B and C and the two runs after them cover all four combinations of INF_ONLY and SPO
      // opt: T/T, T/F, F/T, F/F.
      gr.setSpoOptFlag(true);
      iterator = gr.find(null, null, null);
      if(iterator.hasNext()) {
          while(iterator.hasNext()) {
              Object t = iterator.next();
              ps.println( "testQueryInfOnly: INF_ONLY=T (SPO queryOpt=T) " + t);
          }
      }
      ps.println( "\n\ntestQueryInfOnly: step C");
      gr.setSpoOptFlag(false);
      iterator = gr.find(null, null, null);
      if(iterator.hasNext()) {
          while(iterator.hasNext()) {
              Object t = iterator.next();
              ps.println( "testQueryInfOnly: INF_ONLY=T (SPO OPT=F) " + t);
          }
      }
      gr.setQueryInferenceGraphOnly( false);
      gr.setSpoOptFlag(true);
      iterator = gr.find(null, null, null);
      if(iterator.hasNext()) {
          while(iterator.hasNext()) {
              Object t = iterator.next();
              ps.println( "testQueryInfOnly: INF_ONLY=F (SPO queryOpt=T) " + t);
          }
      }
      gr.setSpoOptFlag(false);
      iterator = gr.find(null, null, null);
      if(iterator.hasNext()) {
          while(iterator.hasNext()) {
              Object t = iterator.next();
              ps.println( "testQueryInfOnly: INF_ONLY=F (SPO OPT=F) " + t);
          }
      }
      
      
      ps.println( "\n\ntestQueryInfOnly2: last step");
      gr.setQueryInferenceGraphOnly( false);
      // Here INF_ONLY comes from the hint in the query text, while the graph's own setting is
      // false.
      queryString =     " PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>"
                      + " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#INF_ONLY=t> "
                      + " SELECT ?x ?p ?o "
                      + " WHERE {"
                      + "           ?x rdfs:subClassOf <http://test/C3> ."
                      + "          ?x ?p ?o  ."
                      + "        } ";

      ps.println( "testQueryInfOnly2: SPARQL INF_ONLY=T from query itself");
      runQuery(QueryFactory.create( queryString), mr1, ps);
      ps.println( "testQueryInfOnly2: SPARQL INF_ONLY=T done");
      ps.println( "testQueryInfOnly2: SPARQL INF_ONLY=F ");
      runQuery(QueryFactory.create( queryString), mr1, ps);
      
      // next query should be INF_ONLY=false again given there is no hint
      queryString =     " PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "
          + " SELECT ?x ?p ?o "
          + " WHERE {"
          + "           ?x rdfs:subClassOf <http://test/C3> ."
          + "          ?x ?p ?o  ."
          + "        } ";

      runQuery(QueryFactory.create( queryString), mr1, ps);
      ps.println( "testQueryInfOnly2: SPARQL INF_ONLY=T done");
      
      gr.close();
      oracle.dispose();
   }
   
   /**
    * Checks object-optimised matching for getCount and find across attached models, inference,
    * padded literals and decimals.
    */
   public void testQueryObjOpt( String jdbcUrl, String user, String passwd, String modelName, PrintStream ps) throws SQLException {
      Oracle oracle = new Oracle( jdbcUrl, user, passwd);
      // Model modelName+"2" is filled and closed before the main graph attaches it by name.
      GraphOracleSem gr2 = new GraphOracleSem( oracle, modelName+"2");
      gr2.add( Triple.create(
            Node.createURI("http://fromModel2/sub"),
            Node.createURI("http://fromModel2/pre"),
            Node.createURI("http://fromModel2/obj")) );
      gr2.close();
      
      Attachment attachment = Attachment.createInstance( modelName+"2");
      GraphOracleSem gr = new GraphOracleSem( oracle, modelName, attachment);
      ModelOracleSem mr1 = new ModelOracleSem( gr);

      Node subNode = Node.createURI( "http://fromModel2/sub");
      Node preNode = Node.createURI( "http://pred/a");
      Node objNode = Node.createURI( "http://fromModel2/obj");
      // Node.ANY in getCount and null in find both act as wildcards, so the count and the listing
      // cover the same pattern.
      Triple trQry = Triple.create(Node.ANY, Node.ANY, objNode);
      
      ps.println( "testQueryObjOpt (part0): count = " + mr1.getGraph().getCount( trQry));
      ExtendedIterator rdfResultIter = mr1.getGraph().find(null, null, objNode);
      if(rdfResultIter.hasNext()) {
          while(rdfResultIter.hasNext()) {
              Object t = rdfResultIter.next();
              ps.println( "testQueryObjOpt (part0): = " + t);
          }
      }
      ps.println( "testQueryObjOpt (part0) done");

      ps.println( "testQueryObjOpt (part0): turn opt off. count = " + mr1.getGraph().getCount( trQry));
      mr1.getGraph().setObjectOptFlag(false);
      rdfResultIter = mr1.getGraph().find(null, null, objNode);
      if(rdfResultIter.hasNext()) {
          while(rdfResultIter.hasNext()) {
              Object t = rdfResultIter.next();
              ps.println( "testQueryObjOpt (part0): = " + t);
          }
      }
      ps.println( "testQueryObjOpt (part0) done");
      
      // Object opt is turned back on before part1.
      mr1.getGraph().setObjectOptFlag(true);
      String base = "http://example.com/";
      Resource r1 = mr1.createResource(base + "1234");
      Resource r2 = mr1.createResource( new AnonId());
      // set up the properties
      Property p1 = ResourceFactory.createProperty(base + "title");
      Property p2 = ResourceFactory.createProperty(base + "name");
      r1.addProperty(p1, "Untitled");
      r1.addProperty(p2, r2);
      // After this add, the object matches here once, plus any match coming from the attached
      // model.
      mr1.getGraph().add( Triple.create(subNode, preNode, objNode));
      
      ps.println( "testQueryObjOpt (part1): count = " + mr1.getGraph().getCount( trQry));
      rdfResultIter = mr1.getGraph().find(null, null, objNode);
      if(rdfResultIter.hasNext()) {
          while(rdfResultIter.hasNext()) {
              Object t = rdfResultIter.next();
              ps.println( "testQueryObjOpt (part1): = " + t);
          }
      }
      
      // create RDFS entailment, to force inferred graph
      Attachment rdfsEntail = Attachment.createInstance( Attachment.NO_ADDITIONAL_MODELS, "RDFS", InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, QueryOptions.DEFAULT);

      // A second graph over the same model with an RDFS attachment. Its find includes the
      // inference just performed, whereas the count still goes through mr1.
      GraphOracleSem gr_inf = new GraphOracleSem( oracle, modelName, rdfsEntail);
      gr_inf.performInference();
      ps.println( "testQueryObjOpt (part2) : count = " + mr1.getGraph().getCount( Triple.create(Node.ANY, Node.ANY, objNode)));
      rdfResultIter = gr_inf.find(null, null, objNode);
      if(rdfResultIter.hasNext()) {
          while(rdfResultIter.hasNext()) {
              Object t = rdfResultIter.next();
              ps.println( "testQueryObjOpt (part2): = " + t);
          }
      }
      ps.println( "testQueryObjOpt (part2) done");
      
      // particular case regarding getCount:
      // test opt matching with TPLs 
      Node tplObj = Node.createLiteral( "138 ");
      gr.add( Triple.create(Node.createURI("http://z"),
            Node.createURI( "http://ppp"), tplObj));
      
      ps.println( "testQueryObjOpt (part3) : count = " + mr1.getGraph().getCount( Triple.create(Node.ANY, Node.ANY, tplObj)));
      rdfResultIter = gr.find(null, null, tplObj);
      if(rdfResultIter.hasNext()) {
          while(rdfResultIter.hasNext()) {
              Object t = rdfResultIter.next();
              ps.println( "testQueryObjOpt (part3): = " + t);
          }
      }
      ps.println( "testQueryObjOpt (part3) done");
      
      // Leading and trailing spaces, an apostrophe and the "en" language tag all take part in
      // matching. The final false is Jena's isXml flag.
      tplObj = Node.createLiteral( " a crazy person's idea ", "en", false);
      gr.add( Triple.create(Node.createURI("http://z"),
            Node.createURI( "http://ppp"), tplObj));
      
      ps.println( "testQueryObjOpt (part4) : count = " + mr1.getGraph().getCount( Triple.create(Node.ANY, Node.ANY, tplObj)));
      rdfResultIter = gr.find(null, null, tplObj);
      if(rdfResultIter.hasNext()) {
          while(rdfResultIter.hasNext()) {
              Object t = rdfResultIter.next();
              ps.println( "testQueryObjOpt (part4): = " + t);
          }
      }
      ps.println( "testQueryObjOpt (part4) done");
      
      // test xsd decimals
      Node numeric = Node.createLiteral( "0.9988", null, XSDDatatype.XSDdecimal);
      // Same xsd:decimal value as numeric (both 0.9988) but a different lexical form, with the
      // leading and trailing zeros added. Finding by it tests whether object matching goes by
      // value or by lexical form.
      Node numericNotEqual = Node.createLiteral( "00.99880", null, XSDDatatype.XSDdecimal);
      gr.add( Triple.create(Node.createURI("http://z"),
            Node.createURI( "http://ppp"), numeric));

      ps.println( "testQueryObjOpt (part5) : count = " + mr1.getGraph().getCount( Triple.create(Node.ANY, Node.ANY, numeric)));
      rdfResultIter = gr.find(null, null, numeric);
      if(rdfResultIter.hasNext()) {
          while(rdfResultIter.hasNext()) {
              Object t = rdfResultIter.next();
              ps.println( "testQueryObjOpt (part5): = " + t);
          }
      }
      ps.println( "testQueryObjOpt (part5) done");
      
      rdfResultIter = gr.find(null, null, numericNotEqual);
      if(rdfResultIter.hasNext()) {
          while(rdfResultIter.hasNext()) {
              Object t = rdfResultIter.next();
              ps.println( "testQueryObjOpt (part6. use equal xsd decimal): = " + t);
          }
      }
      ps.println( "testQueryObjOpt (part6) done");
      

      mr1.close();
      oracle.dispose();
   }
   
   /**
    * Reads a query from a file and runs it over a small SKOS-XL chain.
    */
   public void testForWrongVarBindingOrder( String jdbcUrl, String user, String passwd, String model, String queryFileName, PrintStream ps) throws SQLException, IOException {
      Oracle oracle = new Oracle( jdbcUrl, user, passwd);
      long startT = System.currentTimeMillis();
      GraphOracleSem gr = new GraphOracleSem( oracle, model);
      ModelOracleSem mr1 = new ModelOracleSem( gr);
      // The three triples chain 100164 to c, c to l, and l to a literal. A query over the skos-xl
      // path must bind its variables along this chain.
      gr.add( Triple.create(
            Node.createURI("http://namespace/100164"),
            Node.createURI("http://www.w3.org/2004/02/skos/core#hasTopConcept"),
            Node.createURI("http://c")));
      gr.add( Triple.create(
            Node.createURI("http://c"),
            Node.createURI("http://www.w3.org/2008/05/skos-xl#prefLabel"),
            Node.createURI("http://l")));
      gr.add( Triple.create(
            Node.createURI("http://l"),
            Node.createURI("http://www.w3.org/2008/05/skos-xl#literalForm"),
            Node.createLiteral( "xAKR2B1y", "en", false)));
      
      BufferedInputStream bis = new BufferedInputStream(new FileInputStream(queryFileName));
      BufferedReader br = new BufferedReader(new InputStreamReader(bis));
      StringBuffer sb = new StringBuffer();
      String line = null;
      try {
      while (( line = br.readLine()) != null) {
         // Each line is trimmed and joined with one space, so a SPARQL "#" comment outside an IRI
         // swallows the rest of the query. For example, "SELECT ?x # c" followed by "WHERE {...}"
         // becomes "SELECT ?x # c WHERE {...} ", and everything after "#" is commented out.
         sb.append(line.trim()).append(" ");
      }
      String queryString = sb.toString();
      ps.print( "\nQuery is\n==========================\n" + queryString + "\n============================\n");
      
      Query q = QueryFactory.create( queryString);
      runQuery( q, mr1, ps);
      } finally {
         // Closing the BufferedReader also closes the wrapped reader and file stream.
         if(br!=null) br.close();
      }
      
      gr.close();
      oracle.dispose();
   }
   
   Test() {
   }

}
