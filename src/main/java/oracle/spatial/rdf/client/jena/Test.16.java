package oracle.spatial.rdf.client.jena;
import com.hp.hpl.jena.graph.GraphUtil;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.impl.ModelCom;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleConnection;

/**
 * A collection of tests, meant to be run individually
 * to show simple functionality.
 *
 */
@Deprecated
public class Test {
  static SimpleLog log = SimpleLog.getLog(Test.class); 

  /**
   * Inserts a number of generated triples, then deletes every tenth of them.
   * 
   * @param howMany number of triples to insert
   * @param nsy namespace prefix used for the generated URIs
   */
  public void testGraphOpRandomData(String connectString, String username, String password, 
      String graphname, int howMany, String nsy, PrintStream stream) throws SQLException {
    Oracle oracle9Obj = new Oracle(connectString, username, password);
    GraphOracleSem graph = new GraphOracleSem(oracle9Obj, graphname, false);

    stream.println("graph batchSize = " + graph.getBatchSize());

    // The snapshot is taken after the connection and graph are opened, so setup cost is left out
    // of the insert figures. The commit at the end of the loop is counted in them.
    long t0 = System.currentTimeMillis();
    long m0 = Runtime.getRuntime().freeMemory();
    long mt0 = Runtime.getRuntime().totalMemory();
    List<Triple> listToBeDeleted = new ArrayList<Triple>();
    Triple t;
    for (int i = 0; i < howMany; i++) {
      // Operator precedence makes the object number i + i + (i % Short.MAX_VALUE), not (3*i) %
      // Short.MAX_VALUE. For example, i = 5 gives subject nsy+"5", predicate nsy+"pre#5" and
      // object nsy+"15". Subjects repeat after 32767 values and predicates cycle through 80.
      t = Triple.create(
          Node.createURI(nsy + (i % Short.MAX_VALUE)), // subj
          Node.createURI(nsy + "pre#" + (i % 80)), // pred
          Node.createURI(nsy + (i+i+i % Short.MAX_VALUE)) // obj
      );

      // Keeps i = 0, 10, 20, and so on, so ceil(howMany / 10) triples are later deleted. For
      // example, howMany = 25 keeps 3. With howMany <= 0 nothing is inserted or deleted.
      if (i%10 == 0) { listToBeDeleted.add(t); }
      graph.add(t);
    }
    // commit the store operation for this part
    graph.commitTransaction(); 

    reportStats(t0, m0, mt0, howMany, "testGraphOpRandomData_insert", stream);

    // Reset so the delete phase is measured on its own.
    t0 = System.currentTimeMillis();
    m0 = Runtime.getRuntime().freeMemory();
    mt0 = Runtime.getRuntime().totalMemory();

    for (int ii = 0; ii < listToBeDeleted.size(); ii++) {
      graph.delete(listToBeDeleted.get(ii));
    }
    // The graph is closed before the delete stats are taken, so closing counts toward the delete
    // figures. It must also close before the Oracle object is disposed.
    graph.close();
    reportStats(t0, m0, mt0, listToBeDeleted.size(), "testGraphOpRandomData_delete", stream);

    oracle9Obj.dispose();
    log.debug("testGraphOpRandomData: done");
  }

  /**
   * First scenario for building and testing Graph.
   * It operates against GraphOracleSem.
   * It populates the graph and runs four queries.
   * 
   * @param connectString
   * @param graphName
   * @param stream
   * @throws SQLException
   */
  public void testGraphOracleSem(String connectString, String username, String password, 
      String graphName, boolean withInference, PrintStream stream) 
  throws SQLException {
    Oracle oracle9Obj = new Oracle(connectString, username, password);
    GraphOracleSem g0 = new GraphOracleSem(oracle9Obj, graphName, withInference);
    // ModelCom wraps g0, so m0.getGraph() below is g0 itself and the queries run against the
    // Oracle graph.
    ModelCom m0 = new ModelCom(g0);

    populateGraph(m0.getGraph());

    String q1 = " SELECT ?subject ?object WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";
    // Joins each typed subject with the superclasses of its type.
    String q2 = " SELECT ?subject ?object ?o3 "+
    "  WHERE {"+
    " ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object . "+
    " ?object <http://www.w3.org/2000/01/rdf-schema#subClassOf> ?o3 ."+
    "} ";
    // With OPTIONAL, people without a depiction still appear, with ?depiction left unbound.
    String q3 = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  SELECT ?name ?depiction  WHERE {           ?person foaf:name ?name .          OPTIONAL {              ?person foaf:depiction ?depiction .          } . } ";
    // Same as q3, restricted to subjects typed foaf:Person.
    String q4 = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?name ?depiction  WHERE {                ?person rdf:type foaf:Person .                         ?person foaf:name ?name .          OPTIONAL {              ?person foaf:depiction ?depiction .          } . } ";
    runQuery(QueryFactory.create(q1), m0, stream);
    runQuery(QueryFactory.create(q2), m0, stream);
    runQuery(QueryFactory.create(q3), m0, stream);
    runQuery(QueryFactory.create(q4), m0, stream);

    stream.println("testGraphOracleSem: add a simple add/delete");
    Triple t0 = Triple.create(Node.createURI("http://sub/newx"), Node.createURI("http://pred/a"), Node.createURI("http://obj/a"));

    // Size is printed before the add, after the add and after the delete of the same triple.
    stream.println("testGraphOracleSem: size " + g0.size());
    g0.add(t0);
    stream.println("testGraphOracleSem: size " + g0.size());

    g0.delete(t0);
    stream.println("testGraphOracleSem: size " + g0.size());
    g0.close();

    oracle9Obj.dispose();
  }


  /**
   * Second scenario for building and testing Graph. 
   * It operates against GraphOracleSem.
   * 
   * @param connectString
   * @param graphName
   * @param stream
   * @throws SQLException
   */
  public void testCache(String connectString, String username, String password, 
      String graphName, PrintStream stream) 
  throws SQLException {
    Oracle oracle9Obj = new Oracle(connectString, username, password);
    GraphOracleSem g0 = new GraphOracleSem(oracle9Obj, graphName);
    ModelCom m0 = new ModelCom(g0);

    stream.println("testCache: add a simple add/delete");

    // A fixed AnonId gives the blank node the same label on every run.
    Node n0 = Node.createAnon(new AnonId("m1"));
    Node n1 = Node.createURI("http://pred/a");
    Node n2 = Node.createLiteral("literalValue");
    Triple t0 = Triple.create(n0, n1, n2);
    // The predicate URI is reused as subject here, so one node appears in two positions.
    Triple t1 = Triple.create(n1, n1, n2);

    stream.println("testCache: size " + g0.size());
    g0.add(t0);
    g0.add(t1);
    stream.println("testCache: size " + g0.size());

    // Matches every triple in the graph.
    String q1 = " SELECT ?subject ?object "+
    "WHERE {"+
    " ?subject ?p ?object "+
    "} ";
    runQuery(QueryFactory.create(q1), m0, stream);

    g0.close();
    oracle9Obj.dispose();
  }

  /**
   * Short factory for URI nodes. The three-argument overload builds an all-URI triple.
   */
  public static Node c(String uri) { return Node.createURI(uri); }

  public static Triple c(String subj, String pred, String obj) {
    return Triple.create(c(subj), c(pred), c(obj));
  }

  public void testDescribe1(String jdbcUrl, String username, String password, String graphName, PrintStream stream) 
  throws SQLException {
    Oracle oracleObj = new Oracle(jdbcUrl, username, password);
    GraphOracleSem g0 = new GraphOracleSem(oracleObj, graphName, false);
    ModelOracleSem m0 = new ModelOracleSem(g0);

    // These triples form chains of different depth from urn:a and urn:o2, so the two DESCRIBE
    // results below show how far the description follows outgoing links.
    g0.add(c("urn:a", "urn:p", "urn:c"));
    g0.add(c("urn:a", "urn:p", "urn:o"));
    g0.add(c("urn:o", "urn:p1", "urn:o1"));
    g0.add(c("urn:o1", "urn:p1", "urn:o11"));
    g0.add(c("urn:o", "urn:p2", "urn:o2"));
    g0.add(c("urn:o2", "urn:p2", "urn:o21"));
    g0.add(c("urn:o2", "urn:p2", "urn:o22"));
    g0.add(c("urn:o21", "urn:p2", "urn:o221"));
    g0.add(c("urn:c", "urn:p", "urn:c1"));
    g0.add(c("urn:c1", "urn:p", "urn:c11"));

    Model rs = QueryExecutionFactory.create(QueryFactory.create(
        " PREFIX foaf:   <http://xmlns.com/foaf/0.1/>  DESCRIBE <urn:o2> "
    ), m0).execDescribe();
    stream.println("testDescribe1: <urn:o2> " + rs.toString());

    rs = QueryExecutionFactory.create(QueryFactory.create(
        " PREFIX foaf:   <http://xmlns.com/foaf/0.1/>  DESCRIBE <urn:a> "
    ), m0).execDescribe();
    stream.println("testDescribe1: <urn:a> " + rs.toString());

    g0.close();

    oracleObj.dispose();
  }

  public void testQueryMgtAPI(String connectString, String username, 
      String password, 
      String graphName, PrintStream stream) 
  throws SQLException {
    Oracle oracleObj = new Oracle(connectString, username, password);
    GraphOracleSem g0 = new GraphOracleSem(oracleObj, graphName, false);
    new ModelOracleSem(g0);

    OracleConnection conn = oracleObj.getConnection();
    // The monitor table is set up before any other monitor call on this connection.
    OracleQueryProgressMonitor.initTable(conn);

    stream.println("testQueryMgtAPI: get started");

    OracleQueryProgressMonitor.deleteAllQueries(conn);

    // listQueries fills both lists in step. The print loop relies on tss being at least as long as
    // qIDs.
    ArrayList<Long> qIDs = new ArrayList<Long>();
    ArrayList<Time> tss = new ArrayList<Time>();
    OracleQueryProgressMonitor.listQueries(conn, qIDs, tss);

    for (int i = 0; i < qIDs.size(); i++) {
      stream.println("testQueryMgtAPI: " + i + ", qid = " + qIDs.get(i) + ", ts = " + tss.get(i));
    }

    // Timestamps are 0, 10 and 20 ms after now, which keeps the three entries apart.
    OracleQueryProgressMonitor.addQuery(conn, 1L, new Time(System.currentTimeMillis()));
    OracleQueryProgressMonitor.addQuery(conn, 2L, new Time(System.currentTimeMillis() + 10));
    OracleQueryProgressMonitor.addQuery(conn, 3L, new Time(System.currentTimeMillis() + 20));

    stream.println("testQueryMgtAPI: after adding 3 entries ");
    // Fresh lists are used, so entries from an earlier listing cannot show up again if listQueries
    // appends.
    qIDs = new ArrayList<Long>();
    tss = new ArrayList<Time>();
    OracleQueryProgressMonitor.listQueries(conn, qIDs, tss);
    for (int i = 0; i < qIDs.size(); i++) {
      stream.println("testQueryMgtAPI: " + i + ", qid = " + qIDs.get(i) + ", ts = " + tss.get(i));
    }

    // Removes id 2, leaving ids 1 and 3.
    OracleQueryProgressMonitor.deleteQuery(conn, 2L);
    stream.println("testQueryMgtAPI: after removing the middle one ");
    qIDs = new ArrayList<Long>();
    tss = new ArrayList<Time>();
    OracleQueryProgressMonitor.listQueries(conn, qIDs, tss);
    for (int i = 0; i < qIDs.size(); i++) {
      stream.println("testQueryMgtAPI: " + i + ", qid = " + qIDs.get(i) + ", ts = " + tss.get(i));
    }

    g0.close();

    oracleObj.dispose();
  }

  public void testDescribe(String jdbcUrl, String username, String password, String graphName, PrintStream stream) 
  throws SQLException {
    Oracle oracleObj = new Oracle(jdbcUrl, username, password);
    GraphOracleSem g0 = new GraphOracleSem(oracleObj, graphName, false);
    ModelOracleSem m0 = new ModelOracleSem(g0);

    // triple
    Node subj1 = Node.createURI("http://sub/a");
    Node pred1 = Node.createURI("http://pred/a");
    Node obj1 = Node.createURI("http://obj/a");
    Node obj2 = Node.createURI("http://obj/ayyy");
    Triple t = Triple.create(subj1, pred1, obj1); 
    g0.add(t);
    t = Triple.create(subj1, pred1, obj2); 
    g0.add(t);

    String pre = " PREFIX foaf:   <http://xmlns.com/foaf/0.1/> ";

    String q1 = pre+
    " DESCRIBE ?x  WHERE    { ?x ?y <http://obj/a> } ";

    Query query = QueryFactory.create(q1);
    Model rs = QueryExecutionFactory.create(query, m0).execDescribe();

    stream.println("testDescribe 1: " + rs.toString());
    g0.close();

    oracleObj.dispose();
  }

  public void testConstruct(String jdbcUrl, String username, String password, String graphName, PrintStream stream) 
  throws SQLException {
    Oracle oracleObj = new Oracle(jdbcUrl, username, password);
    GraphOracleSem g0 = new GraphOracleSem(oracleObj, graphName, false);
    ModelOracleSem m0 = new ModelOracleSem(g0);

    // triple
    Node subj1 = Node.createURI("http://sub/a");
    Node pred1 = Node.createURI("http://pred/a");
    Node obj1 = Node.createURI("http://obj/a");
    Node obj2 = Node.createURI("http://obj/ayyy");
    Triple t = Triple.create(subj1, pred1, obj1); 
    g0.add(t);
    t = Triple.create(subj1, pred1, obj2); 
    g0.add(t);

    // This builds one triple per distinct ?obj. The two objects added above give two triples, each
    // with the Alice URI as subject.
    String q1 = " PREFIX vcard:   <http://www.w3.org/2001/vcard-rdf/3.0#>  CONSTRUCT   { <http://example.org/person#Alice> vcard:FN ?obj }  WHERE       { ?x <http://pred/a> ?obj }";

    Query query = QueryFactory.create(q1);
    Model rs = QueryExecutionFactory.create(query, m0).execConstruct();

    stream.println("testConstruct 1: " + rs.toString());
    g0.close();

    oracleObj.dispose();
  }


  /**
   * Checks that the bulk update handler rejects a list holding
   * objects that are not triples.
   * 
   * @param jdbcUrl
   * @param graphName
   * @param stream
   * @throws SQLException
   */
  public void testNewSig(String jdbcUrl, String username, String password, String graphName, PrintStream stream) 
  throws SQLException {
    Oracle oracleObj = new Oracle(jdbcUrl, username, password);
    GraphOracleSem g0 = new GraphOracleSem(oracleObj, graphName, false);
    ModelOracleSem m0 = new ModelOracleSem(g0);

    // triple
    Node s1 = Node.createURI("http://sub/a");
    Node p1 = Node.createURI("http://pred/a");
    Node o1 = Node.createURI("http://obj/a");
    Triple t = Triple.create(s1, p1, o1); 
    g0.add(t);

    GraphOracleSem g1 = m0.getGraph();
    // The cast assumes this graph's handler is an OracleBulkUpdateHandler. Any other handler type
    // throws ClassCastException here.
    OracleBulkUpdateHandler h = (OracleBulkUpdateHandler)g1.getBulkUpdateHandler();
    List<Object> listToBeInserted = new ArrayList<Object>();
    // A String instead of a Triple. Both calls below are expected to throw JenaException. If one
    // does not throw, nothing is printed for it.
    listToBeInserted.add("hello");
    try {
      g1.getBulkUpdateHandler().addInBatch(listToBeInserted, "");
    } catch(JenaException e) {
      stream.println("testNewSig: addInBatch wrong objects in the list (EXPECTED). errmsg =" + e.getMessage());
      stream.println("testNewSig: addInBatch. cause " + e.getCause());
    }
    try {
      h.addInBulk(listToBeInserted, "");
    } catch(JenaException e) {
      stream.println("testNewSig: addInBulk wrong objects in the list (EXPECTED). errmsg =" + e.getMessage());
      stream.println("testNewSig: addInBatch. cause " + e.getCause());
    }

    g0.close();

    oracleObj.dispose();
  }

  public void testRemoveAll(String jdbcUrl, String username, String password, String graphName, PrintStream stream) 
  throws SQLException {
    Oracle oracleObj = new Oracle(jdbcUrl, username, password);
    Model m0 = ModelOracleSem.createInstance(oracleObj, graphName);

    String ns = "http://example.com/";
    String id = "1234";
    Resource r = m0.createResource(ns + id);
    Resource n = m0.createResource(new AnonId());
    Property p =  ResourceFactory.createProperty(ns + "title");
    Property p1 =  ResourceFactory.createProperty(ns + "name");
    Property p2 =  ResourceFactory.createProperty(ns + "given");
    Property p3 =  ResourceFactory.createProperty(ns + "family");
    r.addProperty(p, "Untitled");
    r.addProperty(p1, n);
    m0.getGraph().add(Triple.create(n.asNode(), p2.asNode(), Node.createLiteral("138")));
    m0.getGraph().add(Triple.create(n.asNode(), p3.asNode(), Node.createLiteral("139")));

    // Null predicate and object act as wildcards, so both triples with n as subject are returned.
    ExtendedIterator it = m0.getGraph().find(n.asNode(), null, null);
    if (it.hasNext()) {
      while(it.hasNext()) {
        stream.println("testRemoveAll: query using bnode as subject = " + it.next());
      }
    }

    // A resource rebuilt from the same URI is equal to the earlier one, so removeAll matches the
    // triples added through the first r.
    r = m0.createResource(ns + id);

    ExtendedIterator oit = GraphUtil.findAll(m0.getGraph());
    while(oit.hasNext()) {
      stream.println("testRemoveAll iterator: " + oit.next());
    }

    // Only triples whose subject is r are removed, which are the title and name triples. The given
    // and family triples stay because their subject is the blank node n.
    m0.removeAll(r, null, null);

    oit = GraphUtil.findAll(m0.getGraph());
    while(oit.hasNext()) {
      stream.println("testRemoveAll after op iterator: " +oit.next());
    }

    m0.close();

    // The same steps are repeated on an in-memory model so its output can be set beside the
    // Oracle-backed run.
    stream.println("testRemoveAll: against in memory model");
    m0 = ModelFactory.createDefaultModel();
    String nsm = "http://example.com/";
    String idm = "1234";
    Resource rm = m0.createResource(nsm + idm);
    Resource nm = m0.createResource(new AnonId());
    Property pm =  ResourceFactory.createProperty(nsm + "title");
    Property pm1 =  ResourceFactory.createProperty(nsm + "name");
    Property pm2 =  ResourceFactory.createProperty(nsm + "given");
    Property pm3 =  ResourceFactory.createProperty(nsm + "family");
    rm.addProperty(pm, "Untitled");
    rm.addProperty(pm1, nm);
    m0.getGraph().add(Triple.create(nm.asNode(), pm2.asNode(), Node.createLiteral("138")));
    m0.getGraph().add(Triple.create(nm.asNode(), pm3.asNode(), Node.createLiteral("139")));
    rm = m0.createResource(nsm + idm);
    oit = GraphUtil.findAll(m0.getGraph());
    while(oit.hasNext()) {
      stream.println("testRemoveAll iterator: " +oit.next());
    }
    m0.removeAll(rm, null, null);
    oit = GraphUtil.findAll(m0.getGraph());
    while(oit.hasNext()) {
      stream.println("testRemoveAll after op iterator: " +oit.next());
    }
    m0.close();


    // By now m0 is the in-memory model. The Oracle-backed model was already closed before the
    // Oracle object is released.
    oracleObj.dispose();
  }

  void testAddModelToJenaModel(String connectString, String username, String password, String graphname, 
      PrintStream stream) 
  throws SQLException, IOException {
    Oracle oracle = new Oracle(connectString, username, password);
    GraphOracleSem g0 = new GraphOracleSem(oracle, graphname);
    ModelOracleSem m0 = new ModelOracleSem(g0);

    populateGraph(g0);

    // Copies every triple of the Oracle model into a new in-memory model. The copy is not kept.
    ModelFactory.createDefaultModel().add(m0);

    // The graph's tables are dropped once the copy is done.
    g0.dropTables();

    oracle.dispose();
  }

  void testFindSubjectObjectWithInf(String connectString, String username, String password, String graphname, 
      PrintStream stream) 
  throws SQLException, IOException {
    Oracle oracle = new Oracle(connectString, username, password);
    // No additional models, the OWLPRIME rulebase, NO_UPDATE maintenance and default query
    // options.
    Attachment attachment = Attachment.createInstance(Attachment.NO_ADDITIONAL_MODELS, 
        "OWLPRIME", 
        InferenceMaintenanceMode.NO_UPDATE,
        QueryOptions.DEFAULT
    );
    GraphOracleSem g0 = new GraphOracleSem(oracle, graphname, attachment);

    Node fromModelSub = Node.createURI("http://fromModel2/sub");
    Node p1 = Node.createURI("http://newpred/p");
    Node p2 = Node.createURI("http://newpred/p2");
    Node p3 = Node.createURI("http://newpred/p3");
    Node p4 = Node.createURI("http://newpred/4p/xyz");
    Node p5 = Node.createURI("http://newpred/5p/xyz/#5");
    Node p66 = Node.createURI("http://newpred/pentium6/xyz/#6666");
    Node p7 = Node.createURI("http://newpred/pentium/xyz/#7777");
    Node literalObj = Node.createLiteral("1234");
    // Holds only six of the seven predicates, so p7 is not part of the search.
    Node[] arrPred = new Node[6];
    arrPred[0] = p1;
    arrPred[1] = p2;
    arrPred[2] = p3;
    arrPred[3] = p4;
    arrPred[4] = p5;
    arrPred[5] = p66;

    ExtendedIterator iterator = g0.graphBaseFindSubjectObject(arrPred, null);
    stream.println("testFindSubjectObject query starts");

    if (iterator.hasNext()) {
      while(iterator.hasNext()) {
        Triple s = ((Triple)iterator.next());
        stream.println("testFindSubjectObject query: = " + s + ", sig = " + getSig(s));
      }
    }

    stream.println("testFindSubjectObject query ends");

    g0.close();

    oracle.dispose();
  }

  void testFindSubjectObjectExisting(String connectString, String username, String password, String graphname, 
      PrintStream stream) 
  throws SQLException, IOException {
    Oracle oracle = new Oracle(connectString, username, password);
    // Opens the model by name with no inference attachment, so results can be compared with the
    // inference run.
    ModelOracleSem m0 = ModelOracleSem.createOracleSemModel(oracle, graphname);

    Node fromModelSub = Node.createURI("http://fromModel2/sub");
    Node p1 = Node.createURI("http://newpred/p");
    Node p2 = Node.createURI("http://newpred/p2");
    Node p3 = Node.createURI("http://newpred/p3");
    Node p4 = Node.createURI("http://newpred/4p/xyz");
    Node p5 = Node.createURI("http://newpred/5p/xyz/#5");
    Node p66 = Node.createURI("http://newpred/pentium6/xyz/#6666");
    Node p7 = Node.createURI("http://newpred/pentium/xyz/#7777");
    Node literalObj = Node.createLiteral("1234");
    Node[] arrPred = new Node[6];
    arrPred[0] = p1;
    arrPred[1] = p2;
    arrPred[2] = p3;
    arrPred[3] = p4;
    arrPred[4] = p5;
    arrPred[5] = p66;

    ExtendedIterator iterator = m0.getGraph().graphBaseFindSubjectObject(arrPred, null);
    stream.println("testFindSubjectObject query starts");

    if (iterator.hasNext()) {
      while(iterator.hasNext()) {
        Triple s = ((Triple)iterator.next());
        stream.println("testFindSubjectObject query: = " + s + ", sig = " + getSig(s));
      }
    }

    stream.println("testFindSubjectObject query ends");

    m0.close();

    oracle.dispose();
  }

}
