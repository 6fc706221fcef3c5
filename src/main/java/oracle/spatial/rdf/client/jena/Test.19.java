package oracle.spatial.rdf.client.jena;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.GraphUtil;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.ModelCom;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.util.Context;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.Iterator;

/**
 * These are manual timing checks that print to a stream and assert nothing. The "SHOULD BE" labels
 * give the expected values.
 */
@Deprecated
public class Test {

  public void testQuad50(DatasetGraphOracleSem dgos,
    String jdbcUrl, String user, String password,
    String modelName,
    PrintStream out)
    throws SQLException
  {
    // Test timing
    long t = System.currentTimeMillis();

    Node g = Node.createURI("http://named_graph/g1");
    Node s1 = Node.createURI("http://sub/a");
    Node p1 = Node.createURI("http://pred/a");
    Node o1 = Node.createURI("http://obj/a");
    // This is a typed xsd:decimal literal. The find in 4.2 uses the same node, so it checks that
    // lexical form and datatype are matched.
    Node o2 = Node.createLiteral("0.998800", null, XSDDatatype.XSDdecimal);
    Node o3 = Node.createLiteral("hello world");
    // The third argument is Jena's isXml flag. The language tag "cy" and the leading and trailing
    // spaces are kept, so Test 5 checks that both survive a round trip.
    Node o4 = Node.createLiteral(" a crazy person's idea ", "cy", false);

    Quad q = new Quad(g, s1, p1, o1);
    Quad q2 = new Quad(
        Node.createURI("http://g2"),
        Node.createURI("http://o1"),
        Node.createURI("http://p1"),
        Node.createURI("http://g2o1"));
    Quad q3 = new Quad(g, s1, p1, o2);
    Quad q4 = new Quad(g, s1, p1, o3);
    Quad q5 = new Quad(g, s1, p1, o4);

    // Test 1: add quads
    //
    // 1.1 add a quad
    dgos.add(q);
    out.println("testQuad50: elapsed time for adding a quad (ms): " + (System.currentTimeMillis() - t));
    // t is reset after every printed figure, so each time covers only the step just before it.
    t = System.currentTimeMillis();
    dgos.add(q2);
    out.println("testQuad50: elapsed time for adding a quad (ms): " + (System.currentTimeMillis() - t));
    t = System.currentTimeMillis();

    dgos.add(q3);
    dgos.add(q4);
    dgos.add(q5);

    out.println("testQuad50: elapsed time for adding quads q3 + q4 + q5 (ms): " + (System.currentTimeMillis() - t));
    t = System.currentTimeMillis();

    // Test 2: check the commit
    dgos.commitTransaction();

    // Test 2.9: set DOP and ODS once we are at commit stage
    dgos.setDOP(2);
    dgos.setODS(3);

    // Test 3: check graph
    Iterator iterator = dgos.listGraphNodes();
    while (iterator.hasNext()) {
      Node gn = (Node) iterator.next();
      // t is not reset inside the loop, so each printed time is the total since the listing
      // started.
      out.println("testQuad50: graph node " + gn.toString() + " in ms " + (System.currentTimeMillis() - t));
    }

    t = System.currentTimeMillis();

    // Test 4: check == exact match comparison

    // 4.1: test simple add and contains
    boolean b = dgos.contains(g, s1, p1, o1);
    out.println("testQuad50: contains result = " + Boolean.toString(b));
    out.println("testQuad50: elapsed time for testing contains (ms): " + (System.currentTimeMillis() - t));
    t = System.currentTimeMillis();


    // 4.2: test simple add and find
    iterator = dgos.find(g, s1, p1, o2);
    b = iterator.hasNext();
    out.println("testQuad50: find result  (SHOULD BE TRUE)= " + Boolean.toString(b));
    out.println("testQuad50: elapsed time for testing find (ms): " + (System.currentTimeMillis() - t));
    t = System.currentTimeMillis();

    iterator = dgos.find(g, s1, p1, o3);
    b = iterator.hasNext();
    out.println("testQuad50: find result (SHOULD BE TRUE) = " + Boolean.toString(b));
    out.println("testQuad50: elapsed time for testing find (ms): " + (System.currentTimeMillis() - t));
    t = System.currentTimeMillis();

    // The arguments are shifted by one, with p1 as subject and o1 as predicate. No added quad has
    // that shape, so an empty iterator is expected.
    iterator = dgos.find(g, p1, o1, o3);
    b = iterator.hasNext();
    out.println("testQuad50: find result (SHOULD BE FALSE) = " + Boolean.toString(b));
    out.println("testQuad50: elapsed time for testing find (ms): " + (System.currentTimeMillis() - t));
    t = System.currentTimeMillis();


    // Test 5: check language tag
    iterator = dgos.find(g, s1, p1, o4);
    b = iterator.hasNext();
    out.println("testQuad50: find result (SHOULD BE TRUE) = " + Boolean.toString(b));
    out.println("testQuad50: elapsed time for testing find (ms): " + (System.currentTimeMillis() - t));
    t = System.currentTimeMillis();

    iterator = dgos.find(g, p1, o1, o4);
    b = iterator.hasNext();
    out.println("testQuad50: find result (SHOULD BE FALSE) = " + Boolean.toString(b));
    out.println("testQuad50: elapsed time for testing find (ms): " + (System.currentTimeMillis() - t));
    t = System.currentTimeMillis();

    // Test 6: check the isEmpty
    b = dgos.isEmpty();
    out.println("testQuad50: isEmpty result = " + Boolean.toString(b));
    out.println("testQuad50: elapsed time for isEmpty (ms): " + (System.currentTimeMillis() - t));
    t = System.currentTimeMillis();

    // Test 7: check the size
    long size = dgos.size();
    out.println("testQuad50: size result = " + Long.toString(size));
    out.println("testQuad50: elapsed time for size (ms): " + (System.currentTimeMillis() - t));
    t = System.currentTimeMillis();

    // Test 8: check the getContext
    Context context = dgos.getContext();
    out.println("testQuad50: context result = " + context.toString());
    out.println("testQuad50: elapsed time for getContext (ms): " + (System.currentTimeMillis() - t));
    t = System.currentTimeMillis();

    // Test 9: delete a quad
    // 9.1: delete exact match quad
    dgos.delete(q);
    out.println("testQuad50: elapsed time for delete q (ms): " + (System.currentTimeMillis() - t));
    t = System.currentTimeMillis();

    // 9.1.1: delete second quad
    dgos.delete(q2);
    out.println("testQuad50: elapsed time for delete q2 (ms): " + (System.currentTimeMillis() - t));
    t = System.currentTimeMillis();

    // 9.2: delete non-exist quad
    dgos.delete(q);
    out.println("testQuad50: elapsed time for delete q (ms): " + (System.currentTimeMillis() - t));
    t = System.currentTimeMillis();

    // Test 10: find all quads
    iterator = dgos.find();
    int counter = 0;
    while (iterator.hasNext()) {
      iterator.next();
      counter++;
      // Progress is printed every 100000 quads. t is reset each time, so each figure covers only
      // the last 100000.
      if (counter % 100000 == 0) {
        out.println("testQuad50: elapsed time for going over iterator to # " + counter + " (ms): " + (System.currentTimeMillis() - t));
        t = System.currentTimeMillis();
      }
    }
  }

  public void testLubm50(
          String jdbcUrl, String user, String password,
          String modelName,
          PrintStream out)
          throws SQLException {
    Oracle oracle = new Oracle(jdbcUrl, user, password);
    GraphOracleSem gos = new GraphOracleSem(oracle, modelName, false);

    // This wraps the Oracle graph as a Jena model so ARQ queries below run against it.
    ModelCom baseModel = new ModelCom(gos);

    // Test timing
    long t = System.currentTimeMillis();

    // Test 1, add and remove two triples
    Node s1 = Node.createURI("http://sub/a");
    Node p1 = Node.createURI("http://pred/a");
    Node o1 = Node.createURI("http://obj/a");
    Triple t1 = Triple.create(s1, p1, o1);
    gos.add(t1);

    Triple t1a = Triple.create(o1, p1, s1);
    gos.add(t1a);

    // Both adds are flushed before the time is printed and before the commit, so the figure covers
    // writing them out.
    gos.flushAdd();
    out.println("testLubm50: add two triples (ms) " + (System.currentTimeMillis() - t));
    gos.commitTransaction();
    t = System.currentTimeMillis();
    gos.delete(t1);

    gos.delete(t1a);
    // The deletes are flushed and then committed, mirroring the add step.
    gos.flushDelete();
    out.println("testLubm50: delete those two triple (ms) " + (System.currentTimeMillis() - t));
    gos.commitTransaction();
    out.flush();

    // Test 2, run a SPARQL query that is expected to time out
    String sparqlStmt = " PREFIX ub:  <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>  PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#timeout=1>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?x ?y ?z  WHERE {           ?z rdf:type ub:Department  .          ?x ub:memberOf ?z .          ?z ub:subOrganizationOf ?y .          ?x ub:undergraduateDegreeFrom ?y .          ?x rdf:type ub:GraduateStudent .          ?y rdf:type ub:University  .        } order by ?x ?y ?z";

    try {
      Query query = QueryFactory.create(sparqlStmt);
      QueryExecution qe = QueryExecutionFactory.create(query, baseModel);
      ResultSet rs = qe.execSelect();
      int counter = 0;
      while (rs.hasNext()) {
        QuerySolution soln = rs.nextSolution();
        out.println("runQuery: (should timeout) soln " + soln);
        counter++;
      }
      out.println("runQuery: (should timeout) # solution " + counter);
    } catch (Throwable e) {
      out.println("runQuery: the following exception is EXPECTED");
      out.println("runQuery: (should timeout) # exception " + e);
    }

    // Test 3, count number of subjects

    out.println("testLubm50: try subject query");
    long begintime;
    Node dept = Node.createURI("http://www.Department24.University12.edu");
    begintime = System.currentTimeMillis();
    out.println("testLubm50 query: count = " + gos.getCount(Triple.create(dept, Node.ANY, Node.ANY)));

    ExtendedIterator iter = gos.find(dept, null, null);
    if (iter.hasNext()) {
      while (iter.hasNext()) {
        out.println("testLubm50 query: = " + iter.next());
      }
    }

    out.println("testLubm50: elapsed time (ms): " + (System.currentTimeMillis() - begintime));

    out.println("testLubm50: try subject done");


    out.println("testLubm50: try object query");
    Node obj = Node.createURI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#FullProfessor");
    begintime = System.currentTimeMillis();
    out.println("testLubm50 query: count = " + gos.getCount(Triple.create(Node.ANY, Node.ANY, obj)));

    // Only the first match is printed, because this object can match many rows.
    iter = gos.find(null, null, obj);
    if (iter.hasNext()) {
      out.println("testLubm50 query (just show one): = " + iter.next());
    }

    out.println("testLubm50: elapsed time (ms): " + (System.currentTimeMillis() - begintime));

    out.println("testLubm50: try subject done");

    // Test 4, test paging

    out.println("testLubm50: read out 100 by 100");

    gos.setQueryFetchSize(100);
    Node pred = Node.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");

    iter = gos.find(null, pred, null);
    // The first row is consumed before the clock starts, so cnt counts every row after it and the
    // timing leaves out the cost of opening the cursor.
    iter.next();
    begintime = System.currentTimeMillis();
    int cnt = 0;
    while (iter.hasNext()) {
      cnt++;
      iter.next();
    }

    out.println("testLubm50: finish reading # rows " + cnt + " in (ms) " + (System.currentTimeMillis() - begintime));


    out.println("testLubm50: read out 2000 by 2000");
    // The fetch size is changed before the second find. The two timed loops read the same rdf:type
    // rows and differ only in fetch size.
    gos.setQueryFetchSize(2000);

    iter = gos.find(null, pred, null);
    iter.next();
    begintime = System.currentTimeMillis();
    cnt = 0;
    while (iter.hasNext()) {
      cnt++;
      iter.next();
    }
    out.println("testLubm50: finish reading # rows " + cnt + " in (ms) " + (System.currentTimeMillis() - begintime));

    // 5, test gos.size()
    begintime = System.currentTimeMillis();
    out.println("testLubm50 query: size = " + gos.size());
    out.println("testLubm50: elapsed time (ms): " + (System.currentTimeMillis() - begintime));
    out.println("testLubm50: size done");


    // 6, run the same query twice with the result cache hint
    sparqlStmt = "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#s2s,result_cache>  PREFIX ub:  <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?x ?y ?z  WHERE {           ?z rdf:type ub:Department  .          ?x ub:memberOf ?z .          ?z ub:subOrganizationOf ?y .          ?x ub:undergraduateDegreeFrom ?y .          ?x rdf:type ub:GraduateStudent .          ?y rdf:type ub:University  .        } order by ?x ?y ?z";

    begintime = System.currentTimeMillis();
    QueryExecution qe = QueryExecutionFactory.create(QueryFactory.create(sparqlStmt), baseModel);
    try {
      ResultSet rs = qe.execSelect();
      int counter = 0;
      while (rs.hasNext()) {
        QuerySolution soln = rs.nextSolution();
        out.println("runQuery: soln " + soln);
        counter++;
      }
      out.println("runQuery: # solution " + counter);
    } finally {
      if (qe != null) qe.close();
    }
    out.println("testLubm50: elapsed time (ms): " + (System.currentTimeMillis() - begintime));

    begintime = System.currentTimeMillis();
    qe = QueryExecutionFactory.create(QueryFactory.create(sparqlStmt), baseModel);
    try {
      ResultSet rs = qe.execSelect();
      int counter = 0;
      while (rs.hasNext()) {
        QuerySolution soln = rs.nextSolution();
        out.println("runQuery: 2nd time soln " + soln);
        counter++;
      }
      out.println("runQuery: # 2nd time solution " + counter);
    } finally {
      if (qe != null) qe.close();
    }
    out.println("tesLubm50: 2nd time elapsed time (ms): " + (System.currentTimeMillis() - begintime));

    oracle.dispose();
  }

  public void testListStatements(PrintStream out) {
    Model model = ModelFactory.createDefaultModel();

    Graph graph = model.getGraph();
    graph.add(Triple.create(Node.createURI("http://sub/a"), Node.createURI("http://pred/a"), Node.createURI("http://obj/a")));
    ExtendedIterator iter;

    iter = GraphUtil.findAll(graph);
    while (iter.hasNext()) {
      // GraphUtil.findAll yields Triples, while the model iterator below yields Statements. The
      // printed class names show the difference.
      out.println("testListStatements iterator: " + (iter.next()).getClass().getName());
    }

    StmtIterator iter2 = model.listStatements();
    while (iter2.hasNext()) {
      out.println("testListStatements iterator 2: " + (iter2.next()).getClass().getName());
    }
  }

  public void testQueryAgainstInMemoryModel(String fileName, String querytext, PrintStream out) throws Exception
  {
    Model queryModel = ModelFactory.createDefaultModel();

    // 1. read .nt file into memory
    InputStream in;
    // A read failure is only printed and the method goes on, so the query then runs against an
    // empty model.
    try {
      in = new BufferedInputStream(
    		  new FileInputStream(fileName));
      // The base IRI only resolves relative IRIs, which N-Triples data does not normally use.
      queryModel.read(in, "http://abc", "N-TRIPLES");  // simple ntriple data file format
      in.close();
    } catch (Exception e) {
      out.println("testQueryAgainstInMemoryModel: error reading file " + fileName);
    }

    // 2. read query from .qry file
    in = new BufferedInputStream(
      new FileInputStream(querytext));
    BufferedReader br = new BufferedReader(new InputStreamReader(in));
    String finalQuery = null;

    StringBuffer querytextBuffer = new StringBuffer();
    try {
      String qstr = null;

      // Lines are trimmed and joined with one space, so line breaks disappear. A SPARQL "#"
      // comment in the file would then swallow everything after it on the joined line.
      while ((qstr = br.readLine()) != null) {
          querytextBuffer.append(qstr.trim()).append(" ");
      }
      finalQuery = querytextBuffer.toString();

      out.print("\nQuery is\n" + "==========================" + "\n");
      out.print(finalQuery + "\n");
      out.print("============================" + "\n");
      // Create a query object from the SPARQL query
      Query q       = QueryFactory.create(finalQuery);

      // Run the query
      this.runQuery(q, queryModel, out);
    } finally {
      // Closing br also closes the underlying stream opened for the query file.
      if (br != null) br.close();
    }
    out.println("testQueryAgainstInMemoryModel: done");
  }

  public void testInMem(PrintStream out) {
    Model model = ModelFactory.createDefaultModel();
    model.getGraph().add(Triple.create(Node.createURI("http://sub/a"), Node.createURI("http://pred/a"), Node.createURI("http://obj/a")));
    // The ASK names the exact triple just added, so TRUE is the expected output.
    boolean b = QueryExecutionFactory.create(QueryFactory.create(" ASK { <http://sub/a> <http://pred/a> <http://obj/a> } "),
          model).execAsk();
    out.println("testInMem: b = " + (b ? "TRUE" : "FALSE"));
  }

  public void testQuerySubOpt(
          String jdbcUrl, String user, String password,
          String modelName,
          PrintStream out)
          throws SQLException {
    Oracle oracle = new Oracle(jdbcUrl, user, password);
    GraphOracleSem gos0 = new GraphOracleSem(oracle, modelName + "2");

    Node s0 = Node.createURI("http://fromModel2/sub");
    Node p0 = Node.createURI("http://pred/a");
    Node o0 = Node.createLiteral("1234");
    Triple t0 = Triple.create(s0, p0, o0);

    // Test 0, simple normal subject opt.
    gos0.add(Triple.create(Node.createURI("http://fromModel2/sub"), Node.createURI("http://fromModel2/pre"),
        Node.createURI("http://fromModel2/obj")));
    gos0.close();

    // The attachment names modelName + "2", the model written and closed just above. The s0 counts
    // and finds below go through the graph built on this attachment.
    Attachment attachment = Attachment.createInstance(modelName + "2");
    GraphOracleSem gos = new GraphOracleSem(oracle, modelName, attachment);

    ModelOracleSem model = new ModelOracleSem(gos);
    GraphOracleSem graph = model.getGraph();
    out.println("testQuerySubOpt (part0): count = " + graph.getCount(Triple.create(s0, Node.ANY, Node.ANY)));

    ExtendedIterator iter = graph.find(s0, null, null);
    if (iter.hasNext()) {
      while (iter.hasNext()) {
        out.println("testQuerySubOpt (part0): = " + iter.next());
      }
    }

    out.println("testQuerySubOpt (part0) done");

    out.println("testQuerySubOpt (part0): turn off opt. count = " + graph.getCount(Triple.create(s0, Node.ANY, Node.ANY)));

    // The find below runs with the flag off. It is switched back on afterwards because the later
    // parts expect it on.
    graph.setSubjectOptFlag(false);
    iter = graph.find(s0, null, null);
    if (iter.hasNext()) {
      while (iter.hasNext()) {
        out.println("testQuerySubOpt (part0): = " + iter.next());
      }
    }

    out.println("testQuerySubOpt (part0) done");

    // turn it back on for other tests
    graph.setSubjectOptFlag(true);

    // Test 1, add statements about a blank node
    String baseIRI = "http://example.com/";

    // A Resource is a Node in a Graph
    Resource r = model.createResource(baseIRI + "1234");
    // A fresh AnonId gives a blank node that no other statement in this method shares.
    Resource anon = model.createResource(new AnonId()); // blank node

    // Define the properties
    Property p = ResourceFactory.createProperty(baseIRI + "title");
    Property given = ResourceFactory.createProperty(baseIRI + "name");
    Property givenName = ResourceFactory.createProperty(baseIRI + "given");
    Property familyName = ResourceFactory.createProperty(baseIRI + "family");

    // Define the statements for r...note that
    // anon is the object of one of the statements
    r.addProperty(p, "Untitled");
    r.addProperty(given, anon);

    // t0 has subject s0, so the part1 count and find for s0 now include this triple.
    graph.add(t0);

    out.println("testQuerySubOpt (part1): count = " + graph.getCount(Triple.create(s0, Node.ANY, Node.ANY)));

    iter = graph.find(s0, null, null);
    if (iter.hasNext()) {
      while (iter.hasNext()) {
        out.println("testQuerySubOpt (part1): = " + iter.next());
      }
    }

    graph.add(Triple.create(anon.asNode(), givenName.asNode(), Node.createLiteral("138")));
    graph.add(Triple.create(anon.asNode(), familyName.asNode(), Node.createLiteral("139")));

    // add 500 more triples with the blank node as subject
    for (int i = 1; i <= 500; i++) {
      // With the two name triples above, the blank node is the subject of 2 + 500 = 502 triples.
      // All 500 share object o0 but have distinct predicates pre/1 to pre/500, so none collapse as
      // duplicates.
      graph.add(Triple.create(anon.asNode(), Node.createURI("http://fromModel2/pre/" + i), o0));
    }

    out.println("testQuerySubOpt: count = " + graph.getCount(Triple.create(anon.asNode(), Node.ANY, Node.ANY)));

    iter = graph.find(anon.asNode(), null, null);
    if (iter.hasNext()) {
      while (iter.hasNext()) {
        out.println("testQuerySubOpt: = " + iter.next());
      }
    }

    // This is a second graph over the same model, with RDFS inference and maintenance on commit.
    // The part2 find reads through it after performInference.
    Attachment inferenceAttachment =
      Attachment.createInstance(
          Attachment.NO_ADDITIONAL_MODELS,
          "RDFS",
          InferenceMaintenanceMode.UPDATE_WHEN_COMMIT,
          QueryOptions.DEFAULT);
    
    GraphOracleSem gos2 = new GraphOracleSem(oracle, modelName, inferenceAttachment);
    gos2.performInference();

    out.println("testQuerySubOpt (part2) : count = " + graph.getCount(Triple.create(s0, Node.ANY, Node.ANY)));

    iter = gos2.find(s0, null, null);
    if (iter.hasNext()) {
      while (iter.hasNext()) {
        out.println("testQuerySubOpt (part2): = " + iter.next());
      }
    }

    out.println("testQuerySubOpt (part2) done");

    // The model is closed before the connection is disposed, since the model's graph uses that
    // connection.
    model.close();
    oracle.dispose();
  }


}
