package oracle.spatial.rdf.client.jena;
import com.hp.hpl.jena.graph.GraphUtil;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFReader;
import com.hp.hpl.jena.sparql.core.DatasetImpl;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.util.Context;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.Iterator;

import org.apache.jena.atlas.web.ContentType;
import org.apache.jena.riot.RDFFormat;
import org.apache.jena.riot.lang.JsonLDReader;
import org.apache.jena.riot.out.JsonLDWriter;
import org.apache.jena.riot.system.PrefixMap;
import org.apache.jena.riot.system.PrefixMapFactory;
import org.apache.jena.riot.system.PrintingStreamRDF;
import org.apache.jena.riot.system.StreamRDF;

/**
 * Deprecated manual driver. Each method opens its own Oracle connection, loads data from a file,
 * prints what it finds to the given stream, then closes its models and disposes the connection
 * last.
 */
@Deprecated
public class Test
{
  static SimpleLog log = SimpleLog.getLog(Test.class);

  /**
   * Progress listener for bulk loads. It prints at most one progress line per 10,000 processed
   * rows and prints the object of each illegal statement it is told about.
   */
  static class MyListener implements StatusListener
  {
    PrintStream m_ps = null;

    public MyListener(PrintStream ps)
    {
      m_ps = ps;
    }

    /**
     * Row count at the last printed progress line. A line is printed once the count has grown by
     * 10,000 or more since then. Calls with 9,999 print nothing, and 15,000 prints and sets this
     * to 15,000, so the next line needs 25,000.
     */
    long lLastBatch = 0;

    public void statusChanged(long lNowProcessedRows)
    {
      if (lNowProcessedRows-lLastBatch >= 10000)
      {
        m_ps.println("process to " + Long.toString(lNowProcessedRows));
        lLastBatch = lNowProcessedRows;
      }
    }

    /**
     * Always returns 0. The subject and row number are not used, only the triple's object.
     */
    public int illegalStmtEncountered(Node subj, Triple t, long lRowNumber)
    {
      m_ps.println("hit illegal statement with object " + t.getObject().toString());
      return 0;
    }
  }


  /**
   * Parses the whole file into an in-memory model before bulk-adding it to the Oracle model. The
   * tablespace is "SEMTS" both on the handler and in the addInBulk call.
   */
  public void testBulkLoad(String strJdbcURL, String strUser,
                           String strPassword, String strModel,
                           String strFileName, String strFormat,
                           String strFlags, PrintStream ps)
    throws SQLException, java.io.IOException
  {

    ps.println("testBulk: start");

    Oracle oracle = new Oracle(strJdbcURL, strUser, strPassword);
    GraphOracleSem g = new GraphOracleSem(oracle, strModel, false);
    ModelOracleSem m = new ModelOracleSem(g);
    OracleBulkUpdateHandler h = g.getBulkUpdateHandler();
    h.setTablespace("SEMTS");

    // Time and memory are sampled before the file is parsed, so the reported stats cover parsing
    // as well as the bulk add.
    long lTime1 = System.currentTimeMillis();
    long lMem1 = Runtime.getRuntime().freeMemory();
    long lMem2 = Runtime.getRuntime().totalMemory();

    Model srcM = ModelFactory.createDefaultModel();
    InputStream is = new BufferedInputStream(new FileInputStream(strFileName));
    // InputStreamReader without a charset decodes with the platform default. The empty base URI
    // leaves relative URIs unresolved by a base.
    srcM.read(new InputStreamReader(is),"", strFormat);
    is.close();
    ps.println("testBulk: start adding into Oracle model");


      // findAll walks the in-memory graph, so srcM must still hold the parsed triples here.
      h.addInBulk(GraphUtil.findAll(srcM.getGraph()), "SEMTS",strFlags);
    reportStats(lTime1, lMem1, lMem2, (int)m.size(), "testBulk", ps);

    ps.println("testBulk: done");
    // The model is closed before the connection is disposed. Reversing the order would close the
    // model over a disposed connection.
    m.close();
    oracle.dispose();
  }

  public void testReader(String strJdbcURL, String strUser,
                         String strPassword, String strModel,
                         String strFileName, PrintStream ps)
    throws SQLException, java.io.IOException
  {

    ps.println("testReader: start");

    Oracle oracle = new Oracle(strJdbcURL, strUser, strPassword);
    GraphOracleSem g = new GraphOracleSem(oracle, strModel, false);
    ModelOracleSem m = new ModelOracleSem(g);

    BufferedInputStream is =
      new BufferedInputStream(new FileInputStream(strFileName));
    // The reader comes from the Oracle-backed model, so read() puts the triples straight into that
    // model.
    RDFReader r = m.getReader("N-TRIPLE");
    ps.println("testReader: arp class " + r.getClass().getName());
    r.setProperty("error-mode", "strict");
    r.read(m, is, "http://abc.com");

    ps.println("testReader: size " + g.getSize());
    m.write(ps, "RDF/XML");
    m.close();
    oracle.dispose();
  }


  public void testNGBulkUpdateHandlerSyntaxError (String strJdbcURL, String strUser,
                                                  String strPassword, String strModel,
                                                  String strFileName, PrintStream ps)
    throws SQLException, java.io.IOException
  {

    ps.println("testNGBulkUpdateHandlerSyntaxError: start");

    Oracle oracle = new Oracle(strJdbcURL, strUser, strPassword);
    GraphOracleSem g = new GraphOracleSem(oracle, strModel, false);
    DatasetGraphOracleSem d = DatasetGraphOracleSem.createFrom(g);

    Model srcM = ModelFactory.createDefaultModel();
    InputStream is = new BufferedInputStream(new FileInputStream(strFileName));
    srcM.read(is,"", "N-TRIPLE");
    is.close();

    OracleNamedGraph ong = d.getGraph(Node.createURI ("http://blah"));
    ong.getBulkUpdateHandler().addInBulk(TripleSource.createInstance(GraphUtil.findAll(srcM.getGraph())), "SYSAUX",new MyListener(ps));

    String queryString = " SELECT ?subject ?pred ?object WHERE { GRAPH <http://blah> {?subject ?pred ?object }} ";
    ps.println("testNGBulkUpdateHandlerSyntaxError: query after loading");
    Query jenaQuery = QueryFactory.create(queryString);
    ResultSet jenaRS =  QueryExecutionFactory.create(jenaQuery, DatasetImpl.wrap(d)).execSelect();
    ResultSetFormatter.out(ps, jenaRS, jenaQuery);

    // Teardown order is dataset, then graph, then connection.
    d.close();
    g.close();
    oracle.dispose();
  }

  public void testNGBulkUpdateHandlerQuad (String strJdbcURL, String strUser,
                                           String strPassword, String strModel,
                                           String strFileName, PrintStream ps)
    throws SQLException, java.io.IOException
  {

    ps.println("testNGBulkUpdateHandlerQuad: start");

    Oracle oracle = new Oracle(strJdbcURL, strUser, strPassword);
    GraphOracleSem g = new GraphOracleSem(oracle, strModel, false);
    DatasetGraphOracleSem d = DatasetGraphOracleSem.createFrom(g);

    // The N-Quads file is read by prepareBulk, and completeBulk is called before any query runs.
    d.prepareBulk(new FileInputStream(strFileName),"http://my.base/","N-QUADS","SYSAUX", "no_flags", new MyListener(ps), null, false);
    d.completeBulk(null, null);

    // ORDER BY keeps the printed rows in the same order on every run.
    String queryString = " SELECT ?g ?subject ?pred ?object WHERE { GRAPH ?g {?subject ?pred ?object }} order by ?g ?subject ?pred ?object ";
    ps.println("testBulkUpdateHandlerQuad: query after loading");
    Query jenaQuery = QueryFactory.create(queryString);
    ResultSet jenaRS =  QueryExecutionFactory.create(jenaQuery, DatasetImpl.wrap(d)).execSelect();
    ResultSetFormatter.out(ps, jenaRS, jenaQuery);

    d.close();
    g.close();
    oracle.dispose();
  }

  public void testNGBulkUpdateHandlerTplDefG (String strJdbcURL, String strUser,
                                              String strPassword, String strModel,
                                              String strFileName, PrintStream ps)
    throws SQLException, java.io.IOException
  {

    ps.println("testNGBulkUpdateHandlerTplDefG: start");

    Oracle oracle = new Oracle(strJdbcURL, strUser, strPassword);
    GraphOracleSem g = new GraphOracleSem(oracle, strModel, false);
    DatasetGraphOracleSem d = DatasetGraphOracleSem.createFrom(g);

    // A null graph name is used here. The query below has no GRAPH clause, so it reads the
    // dataset's default graph.
    OracleNamedGraph ong = d.getGraph(null);
    ong.getBulkUpdateHandler().prepareBulk(new FileInputStream(strFileName),"http://base.com/","N-TRIPLE","SYSAUX", "", new MyListener(ps), null, true);
    ong.getBulkUpdateHandler().completeBulk(null, null);

    String queryString = " SELECT ?subject ?pred ?object WHERE { ?subject ?pred ?object } order by ?subject ?pred ?object ";
    ps.println("testBulkUpdateHandlerTplDefG: query after loading");
    Query jenaQuery = QueryFactory.create(queryString);
    ResultSet jenaRS =  QueryExecutionFactory.create(jenaQuery, DatasetImpl.wrap(d)).execSelect();
    ResultSetFormatter.out(ps, jenaRS, jenaQuery);

    d.close();
    g.close();
    oracle.dispose();
  }

  public void testNGLIAgainstTriples(String strJdbcURL, String strUser,
                                     String strPassword, String strModel,
                                     String strFileName, PrintStream ps)
    throws Exception
  {

    ps.println("testNGLIAgainstTriples: start");

      // create tbox
    Oracle oracle = new Oracle(strJdbcURL, strUser, strPassword);
    // The tbox model is named with suffix "_T" and the abox with "_A". The inferred graph below
    // uses suffix "_abox", a different model name.
    GraphOracleSem g = new GraphOracleSem(oracle, strModel + "_T", false);
    ModelOracleSem m = new ModelOracleSem(g);

    Model srcM = null;

    // With strFileName "data", this reads "data_tbox.nt" and later "data_abox.nt".
    BufferedInputStream is = new BufferedInputStream(new FileInputStream(strFileName + "_tbox.nt"));
    m.read(is, "http://abc/", "N-TRIPLE");
    is.close();

    // create abox
    GraphOracleSem ga = new GraphOracleSem(oracle, strModel + "_A", false);
    ModelOracleSem ma = new ModelOracleSem(ga);
    is = new BufferedInputStream(new FileInputStream(strFileName + "_abox.nt"));
    ma.read(is, "http://abc/", "N-TRIPLE");
    is.close();

    // Both source models are closed before the graph that references the "_T" model is created.
    m.close();
    ma.close();

    String[] tboxGTables = {strModel + "_T"};
    String[] rules = new String[1];
    rules[0] = "OWL2RL";

    Attachment oMdata;
    InferenceMaintenanceMode maintenanceMode = InferenceMaintenanceMode.UPDATE_WHEN_COMMIT;
    QueryOptions queryOpts = QueryOptions.ALLOW_QUERY_VALID_AND_DUP;
    // The "_T" model is both the tbox of the attachment and the default graph for local inference.
    // OWL2RL is the only rule base.
    oMdata = Attachment.createInstance(tboxGTables, rules, maintenanceMode, queryOpts);
    oMdata.setUseLocalInference(true);
    oMdata.setDefGraphForLocalInference(strModel + "_T");

    GraphOracleSem gi = new GraphOracleSem (oracle, strModel + "_abox", oMdata);
    ModelOracleSem mi = new ModelOracleSem(gi);
    // The maintenance mode is UPDATE_WHEN_COMMIT, so the commit comes before any query.
    gi.commitTransaction();

    // Query files are named after strFileName, e.g. "data_after.sparql1" and "data_after.sparql2".
    String strQuery1 = readFileIntoString(strFileName + "_after.sparql1");
    String strQuery2 = readFileIntoString(strFileName + "_after.sparql2");


    ps.println("testNGLIAgainstTriples: inference");

    Iterator i = null;
    Query query = null;
    QueryExecution qe = null;
    ResultSet rs = null;
    QuerySolution solution = null;

    ps.println("testNGLIAgainstTriples: first query results ");
    query = QueryFactory.create(strQuery1);
    qe = QueryExecutionFactory.create(query, mi);
    rs = qe.execSelect();
    ResultSetFormatter.out(ps, rs, query);

    ps.println("testNGLIAgainstTriples: second query results ");
    query = QueryFactory.create(strQuery2);
    qe = QueryExecutionFactory.create(query, mi);
    rs = qe.execSelect();
    ResultSetFormatter.out(ps, rs, query);

    mi.close();
    oracle.dispose();
  }

  public void testNGLIAgainstQuads(String strJdbcURL, String strUser,
                                   String strPassword, String strModel,
                                   String strFileName, PrintStream ps)
    throws Exception
  {

    ps.println("testNGLIAgainstQuads: start");

    // create tbox
    Oracle oracle = new Oracle(strJdbcURL, strUser, strPassword);
    GraphOracleSem g = new GraphOracleSem(oracle, strModel + "_T", false);
    ModelOracleSem m = new ModelOracleSem(g);

    BufferedInputStream is = new BufferedInputStream(new FileInputStream(strFileName + "_tbox.nt"));
    m.read(is, "http://abc/", "N-TRIPLE");
    is.close();

    // create abox
    Model aboxD = ModelFactory.createDefaultModel();
    is = new BufferedInputStream(new FileInputStream(strFileName + "_abox.nt"));
    aboxD.read(is, "http://abc/", "N-TRIPLE");
    is.close();

    m.close();

    String[] tboxGTables = {strModel + "_T"};
    String[] rules = new String[1];
    rules[0] = "OWL2RL";

    Attachment oMdata;
    InferenceMaintenanceMode maintenanceMode = InferenceMaintenanceMode.UPDATE_WHEN_COMMIT;
    QueryOptions queryOpts = QueryOptions.ALLOW_QUERY_VALID_AND_DUP;
    oMdata = Attachment.createInstance(tboxGTables, rules, maintenanceMode, queryOpts);
    oMdata.setUseLocalInference(true);
    oMdata.setDefGraphForLocalInference(strModel + "_T");

    GraphOracleSem gi = new GraphOracleSem (oracle, strModel + "_abox", oMdata);
    ModelOracleSem mi = new ModelOracleSem(gi);
    DatasetGraphOracleSem dg = DatasetGraphOracleSem.createFrom(gi);
    dg.addGraph(Node.createURI("http://g1"), aboxD.getGraph());
    // The commit follows addGraph so that the named-graph data is included in what the commit
    // covers.
    gi.commitTransaction();


    // The inferred graph size is only logged, not printed to ps.
    log.debug("testNGLIAgainstQuads: size of inferred graph ", Long.toString(dg.getInferredGraphSize()));


    String strQuery1 = readFileIntoString(strFileName + "_after.sparql1");
    String strQuery2 = readFileIntoString(strFileName + "_after.sparql2");


    ps.println("testNGLIAgainstQuads: inference");

    Iterator i = null;
    Query query = null;
    QueryExecution qe = null;
    ResultSet rs = null;
    QuerySolution solution = null;

    ps.println("testNGLIAgainstQuads: first query results ");
    query = QueryFactory.create(strQuery1);
    qe = QueryExecutionFactory.create(query, DatasetImpl.wrap(dg));
    rs = qe.execSelect();
    ResultSetFormatter.out(ps, rs, query);

    ps.println("testNGLIAgainstQuads: second query results ");
    query = QueryFactory.create(strQuery2);
    qe = QueryExecutionFactory.create(query,  DatasetImpl.wrap(dg));
    rs = qe.execSelect();
    ResultSetFormatter.out(ps, rs, query);

    mi.close();
    dg.close();
    oracle.dispose();
  }

  public void testNGLIAgainstONG(String strJdbcURL, String strUser,
                                 String strPassword, String strModel,
                                 String strFileName, PrintStream ps)
    throws Exception
  {

    ps.println("testNGLIAgainstONG: start");


    // create tbox
    Oracle oracle = new Oracle(strJdbcURL, strUser, strPassword);
    GraphOracleSem g = new GraphOracleSem(oracle, strModel + "_T", false);
    ModelOracleSem m = new ModelOracleSem(g);

    BufferedInputStream is = new BufferedInputStream(new FileInputStream(strFileName + "_tbox.nt"));
    m.read(is, "http://abc/", "N-TRIPLE");
    is.close();

    // create abox
    Model srcM = ModelFactory.createDefaultModel();
    is = new BufferedInputStream(new FileInputStream(strFileName + "_abox.nt"));
    srcM.read(is, "http://abc/", "N-TRIPLE");
    is.close();

    m.close();

    String[] tboxGTables = {strModel + "_T"};
    String[] rules = new String[1];
    rules[0] = "OWL2RL";

    Attachment oMdata;
    InferenceMaintenanceMode maintenanceMode = InferenceMaintenanceMode.UPDATE_WHEN_COMMIT;
    QueryOptions queryOpts = QueryOptions.ALLOW_QUERY_VALID_AND_DUP;
    oMdata = Attachment.createInstance(tboxGTables, rules, maintenanceMode, queryOpts);
    oMdata.setUseLocalInference(true);
    oMdata.setDefGraphForLocalInference(strModel + "_T");

    GraphOracleSem gi = new GraphOracleSem (oracle, strModel + "_abox", oMdata);
    DatasetGraphOracleSem dg = DatasetGraphOracleSem.createFrom(gi);
    // Only gi is closed here. The dataset created from it keeps being used below.
    gi.close();


    Node ngName = Node.createURI("http://g1");
    ps.println("testNGLIAgainstONG: add graph starts");
    dg.addGraph(ngName, srcM.getGraph());
    ps.println("testNGLIAgainstONG: get ong out");
    OracleNamedGraph ong = (OracleNamedGraph)dg.getGraph(ngName);
    ps.println("testNGLIAgainstONG: delete inference");
    // Inference for the named graph is deleted first and then computed again, so the queries see
    // freshly computed results.
    ong.deleteInference();
    ps.println("testNGLIAgainstONG: perform inference");
    ong.performInference();
    ong.close();


    String strQuery1 = readFileIntoString(strFileName + "_after.sparql1");
    String strQuery2 = readFileIntoString(strFileName + "_after.sparql2");


    ps.println("testNGLIAgainstONG: inference");

    Iterator i = null;
    Query query = null;
    QueryExecution qe = null;
    ResultSet rs = null;
    QuerySolution solution = null;

    ps.println("testNGLIAgainstONG: first query results ");
    query = QueryFactory.create(strQuery1);
    qe = QueryExecutionFactory.create(query, DatasetImpl.wrap(dg));
    rs = qe.execSelect();
    ResultSetFormatter.out(ps, rs, query);

    ps.println("testNGLIAgainstONG: second query results ");
    query = QueryFactory.create(strQuery2);
    qe = QueryExecutionFactory.create(query, DatasetImpl.wrap(dg));
    rs = qe.execSelect();
    ResultSetFormatter.out(ps, rs, query);

    dg.close();
    oracle.dispose();
  }

  public void testNGLIAgainstDSGOS(String strJdbcURL, String strUser,
                                   String strPassword, String strModel,
                                   String strFileName, PrintStream ps)
    throws Exception
  {

    ps.println("testNGLIAgainstDSGOS: start");


    // create tbox
    Oracle oracle = new Oracle(strJdbcURL, strUser, strPassword);
    GraphOracleSem g = new GraphOracleSem(oracle, strModel + "_T", false);
    ModelOracleSem m = new ModelOracleSem(g);

    BufferedInputStream is = new BufferedInputStream(new FileInputStream(strFileName + "_tbox.nt"));
    m.read(is, "http://abc/", "N-TRIPLE");
    is.close();

    // create abox
    Model aboxD = ModelFactory.createDefaultModel();
    is = new BufferedInputStream(new FileInputStream(strFileName + "_abox.nt"));
    aboxD.read(is, "http://abc/", "N-TRIPLE");
    is.close();

    m.close();

    String[] tboxGTables = {strModel + "_T"};
    String[] rules = new String[1];
    rules[0] = "OWL2RL";

    Attachment oMdata;
    InferenceMaintenanceMode maintenanceMode = InferenceMaintenanceMode.UPDATE_WHEN_COMMIT;
    QueryOptions queryOpts = QueryOptions.ALLOW_QUERY_VALID_AND_DUP;
    oMdata = Attachment.createInstance(tboxGTables, rules, maintenanceMode, queryOpts);
    oMdata.setUseLocalInference(true);
    oMdata.setDefGraphForLocalInference(strModel + "_T");

    GraphOracleSem gi = new GraphOracleSem (oracle, strModel + "_abox", oMdata);
    ModelOracleSem mi = new ModelOracleSem(gi);
    DatasetGraphOracleSem dg = DatasetGraphOracleSem.createFrom(gi);

    // Any SQLException from deleteInference is swallowed, and the load and queries continue
    // regardless.
    try {
      dg.deleteInference();
    } catch(SQLException e){;}

    // mi is closed before the abox is added through the dataset. The dataset is committed itself
    // at the next step.
    mi.close();

    dg.addGraph(Node.createURI("http://g1"), aboxD.getGraph());
    dg.commitTransaction();


    String strQuery1 = readFileIntoString(strFileName + "_after.sparql1");
    String strQuery2 = readFileIntoString(strFileName + "_after.sparql2");


    ps.println("testNGLIAgainstDSGOS: inference");

    Iterator i = null;
    Query query = null;
    QueryExecution qe = null;
    ResultSet rs = null;
    QuerySolution solution = null;

    ps.println("testNGLIAgainstDSGOS: first query results ");
    query = QueryFactory.create(strQuery1);
    qe = QueryExecutionFactory.create(query, DatasetImpl.wrap(dg));
    rs = qe.execSelect();
    ResultSetFormatter.out(ps, rs, query);

    ps.println("testNGLIAgainstDSGOS: second query results ");
    query = QueryFactory.create(strQuery2);
    qe = QueryExecutionFactory.create(query,  DatasetImpl.wrap(dg));
    rs = qe.execSelect();
    ResultSetFormatter.out(ps, rs, query);

    dg.close();
    oracle.dispose();
  }

  public void testNGBulkUpdateHandlerTplNonDefG (String strJdbcURL, String strUser,
                                                 String strPassword, String strModel,
                                                 String strFileName, PrintStream ps)
    throws SQLException, java.io.IOException
  {

    ps.println("testNGBulkUpdateHandlerTplNonDefG: start");

    Oracle oracle = new Oracle(strJdbcURL, strUser, strPassword);
    GraphOracleSem g = new GraphOracleSem(oracle, strModel, false);
    DatasetGraphOracleSem d = DatasetGraphOracleSem.createFrom(g);

    OracleNamedGraph ong = d.getGraph(Node.createURI("http://www.888.com/"));

    // Unlike the other bulk loads, the tablespace argument is null here.
    ong.getBulkUpdateHandler().prepareBulk(new FileInputStream(strFileName),"http://base.com/","N-TRIPLE",null, "", new MyListener(ps), null, true);
    ong.getBulkUpdateHandler().completeBulk(null, null);

    String queryString = " SELECT ?subject ?pred ?object WHERE { GRAPH <http://www.888.com/> { ?subject ?pred ?object } } order by ?subject ?pred ?object ";
    ps.println("testBulkUpdateHandlerTplNonNonDefG: query after loading");
    Query jenaQuery = QueryFactory.create(queryString);
    ResultSet jenaRS =  QueryExecutionFactory.create(jenaQuery, DatasetImpl.wrap(d)).execSelect();
    ResultSetFormatter.out(ps, jenaRS, jenaQuery);

    d.close();
    g.close();
    oracle.dispose();
  }

  public void testJSONLD(String strJdbcURL, String strUser, String strPassword,
                         String strModel, String strFileName, PrintStream ps) throws Exception
  {
    ps.println("testJSONLD: start");

    Oracle oracle = new Oracle(strJdbcURL, strUser, strPassword);
    GraphOracleSem g = new GraphOracleSem(oracle, strModel, false);
    DatasetGraphOracleSem d = DatasetGraphOracleSem.createFrom(g);
    d.add(new Quad(null,  Node.createURI("http://ds1"), Node.createURI("http://dp1"), Node.createURI("http://do1")));
    d.add(new Quad(Node.createURI("http://g1"), Node.createURI("http://s1"), Node.createURI("http://p1"), Node.createURI("http://o1")));
    d.add(new Quad(Node.createURI("http://g2"), Node.createURI("http://s2"), Node.createURI("http://p2"), Node.createURI("http://o2")));
    d.add(new Quad(Node.createURI("http://g2"), Node.createURI("http://o1"), Node.createURI("http://p1"), Node.createURI("http://g2o1")));
    // The quads are committed before the dataset is serialized.
    d.commitTransaction();


    PrefixMap prefixMap = PrefixMapFactory.create();
    Context c = d.getContext();

    //writing
    RDFFormat format = RDFFormat.NQUADS_UTF8;

    // The writer is built with the NQUADS_UTF8 format. It writes to ./output.jsonld in the working
    // directory, replacing that file on each run.
    JsonLDWriter jw = new JsonLDWriter(format);
    FileOutputStream outputStream = new FileOutputStream("./output.jsonld");
    jw.write(outputStream, d, prefixMap, "http://", c);
    outputStream.flush();
    outputStream.close();
    ps.println("testJSONLD: finish writing");

    //reading
    JsonLDReader jr = new JsonLDReader();
    // Parsed triples and quads are printed to System.out, not to ps.
    StreamRDF streamRDF =  new PrintingStreamRDF(System.out);
    ContentType type = ContentType.create("application/json");
    InputStream is = new FileInputStream("./output.jsonld");
    jr.read(is, "http://", type, streamRDF, c);
    // The flush makes the parsed output appear before the finish message.
    System.out.flush();
    ps.println("testJSONLD: finish reading");

    d.close();
    oracle.dispose();
  }


}
