package oracle.spatial.rdf.client.jena;

import org.apache.jena.atlas.web.ContentType;
import org.apache.jena.datatypes.BaseDatatype;
import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.graph.Graph;
import org.apache.jena.graph.GraphUtil;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.ontology.ComplementClass;
import org.apache.jena.ontology.Individual;
import org.apache.jena.ontology.OntClass;
import org.apache.jena.ontology.OntModel;
import org.apache.jena.ontology.OntModelSpec;
import org.apache.jena.query.Dataset;
import org.apache.jena.query.DatasetFactory;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecException;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.QuerySolution;
import org.apache.jena.query.ResultSet;
import org.apache.jena.query.ResultSetFormatter;
import org.apache.jena.query.Syntax;
import org.apache.jena.rdf.model.AnonId;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.NodeIterator;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.RDFList;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.RDFReader;
import org.apache.jena.rdf.model.RDFWriter;
import org.apache.jena.rdf.model.ResIterator;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.ResourceFactory;
import org.apache.jena.rdf.model.StmtIterator;
import org.apache.jena.rdf.model.impl.ModelCom;
import org.apache.jena.rdf.model.impl.RDFReaderFImpl;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.riot.RDFFormat;
import org.apache.jena.riot.lang.JsonLDReader;
import org.apache.jena.riot.out.JsonLDWriter;
import org.apache.jena.riot.system.PrefixMap;
import org.apache.jena.riot.system.PrefixMapFactory;
import org.apache.jena.riot.system.PrintingStreamRDF;
import org.apache.jena.riot.system.StreamRDF;
import org.apache.jena.shared.JenaException;
import org.apache.jena.shared.PrefixMapping;
import org.apache.jena.sparql.core.DatasetGraph;
import org.apache.jena.sparql.core.DatasetGraphFactory;
import org.apache.jena.sparql.core.DatasetImpl;
import org.apache.jena.sparql.core.Quad;
import org.apache.jena.sparql.util.Context;
import org.apache.jena.sparql.util.QueryExecUtils;
import org.apache.jena.update.UpdateAction;
import org.apache.jena.util.FileManager;
import org.apache.jena.util.iterator.ExtendedIterator;
import org.apache.jena.util.iterator.Filter;
import org.apache.jena.vocabulary.OWL;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;
import org.apache.jena.vocabulary.XSD;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;
import oracle.jdbc.xa.OracleXAException;
import oracle.jdbc.xa.OracleXid;
import oracle.jdbc.xa.client.OracleXADataSource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Command-line driver for the test routines; the first argument selects the test.
 */
@Deprecated
public class Test
{
  public static Integer ms_dummyInteger = new Integer(1);


  /**
   * Used to load single file into database concurrently.
   */
  static class LoadPrepare implements Runnable {
    GraphOracleSem graph = null;;
    String name = null;
    String file = null;
    String lang = null;
    String tbs = null;
    PrintStream psOut = null;

    public LoadPrepare(GraphOracleSem g, String name, String file,
                       String lang, String tbs,
                       PrintStream out) {
      graph = g;
      this.name = name;
      psOut = out;
      this.file = file;
      this.lang = lang;
      this.tbs = tbs;
    }

    public String getName() {
      return  name;
    }

    @SuppressWarnings("deprecation")
    public void run() {
      try {
        graph.getBulkUpdateHandler().prepareBulk(new FileInputStream(file),
            "http://base.com/", lang, tbs, null,
            new MyListener(psOut), null);
      } catch(Exception e) {
        psOut.println("testPrepareBulkConcurrent: thread [" + getName() + "] error " + e.getMessage());
      }
      // "done" is printed even after an error, so check for an "error" line first.
      psOut.println("testPrepareBulkConcurrent: thread [" + getName() + "] done");
    }
  }
  
  /**
   * Used to load multiple files into database concurrently.
   * Each worker takes every threads-th file, starting at its own index.
   */
  static class PrepareWorker implements Runnable {
    GraphOracleSem graph = null;
    File[] files = null;
    String lang = null;
    String tbs = null;
    int idx = 0;
    int threads = 0;
    PrintStream psOut = null;

    public PrepareWorker(GraphOracleSem g, File[] files, 
        int start, int threads,
        String lang, String tbs,
        PrintStream out) {
      graph = g;
      this.files = files;
      psOut = out;
      idx = start;
      this.threads = threads;
      this.files = files;
      this.lang = lang;
      this.tbs = tbs;
    }

    public String getName() {
      return  "PrepareWorker" + idx;
    }

    @SuppressWarnings("deprecation")
    public void run() {
      long startTime = System.currentTimeMillis();
      // Workers split the array by stride: worker idx takes files idx, idx+threads, idx+2*threads
      // and so on. With 3 threads and 7 files, worker 0 gets 0, 3, 6, worker 1 gets 1, 4 and
      // worker 2 gets 2, 5. threads must be positive, since with 0 the index never advances.
      for(int i = idx; i < files.length; i += threads) {
        File f = files[i];
        try {
          FileInputStream fis = new FileInputStream(f);
          graph.getBulkUpdateHandler().prepareBulk(fis,
              "http://base.com/", lang, tbs, null,
              new MyListener(psOut), null);
          fis.close();
        } catch(Exception e) {
          psOut.println("PrepareWorker: thread [" + getName() + "] error " + e.getMessage());
        }
        // The time printed is counted from the start of run, not from the start of this file. The
        // "done" line is printed even when the file failed.
        psOut.println("PrepareWorker: thread [" + getName() + "] done to " + i + ", file = " + f.toString()
            + " in (ms) " + (System.currentTimeMillis() - startTime));
      }
    }
  }

  static void sortFile(String input, String output, PrintStream ps) throws Exception {
    sortFile(new File(input), new File(output), ps);
  }
  
  static boolean compareFile(String input, String output, PrintStream ps) {
    BufferedReader br = null;
    BufferedReader br2 = null;
    try {
      br = new BufferedReader(new FileReader(new File(input)));
      br2 = new BufferedReader(new FileReader(new File(output)));
      String sline = null;
      while ((sline = br.readLine()) != null) {
        String sline2 = br2.readLine();
        // Lines are compared after trim, so differences in leading or trailing whitespace do not
        // count. A shorter output file gives false once its lines run out.
        if (sline2 == null || !sline.trim().equals(sline2.trim())) {
          return false;
        }
      }
    } catch(Exception e) {
      // Any I/O failure is rethrown as JenaException. The finally block still closes both readers
      // and ignores errors from close.
      throw new JenaException(e);
    } finally {
      try { if (br != null) br.close(); } catch(Throwable e) {}
      try { if (br2 != null) br2.close(); } catch(Throwable e) {}
    }
    return true;
  }
  @SuppressWarnings("deprecation")
  static void sortFile(File input, File output, PrintStream ps)
  {
    try {
      // A TreeMap keyed by the line sorts the output in String natural order and collapses
      // duplicate lines. Input "b", "a", "b" is written as "a", "b".
      Map<String, String> smapInput = new TreeMap<String, String>();
      BufferedReader brInput = new BufferedReader(new FileReader(input));
      String sline = null;
      while ((sline = brInput.readLine()) != null)
        smapInput.put(sline, sline);
      brInput.close();
      
      Writer writer = new BufferedWriter(new FileWriter(output));
      for (String sVal : smapInput.values()) {
        writer.write(sVal);
        // Every line ends with "\n" whatever the platform separator is.
        writer.write("\n");
      }
      writer.close();
    } catch(Throwable t) {
      // Any failure is printed rather than thrown, so the output file may be missing or only
      // partly written.
      ps.println(t.getMessage());
    }
  }

  /**
   * Adds fixed URI triples, including rdf:type, rdfs:subClassOf and foaf name and depiction
   * statements.
   */
  private static void populateGraph(Graph graph)
  {
    Triple triple;
    triple = Triple.create(NodeFactory.createURI("http://sub/a"), 
                           NodeFactory.createURI("http://pred/a"), 
                           NodeFactory.createURI("http://obj/a"));
    log.debug(triple.getClass().getName());
    graph.add(triple);
    graph.add(Triple.create(
    NodeFactory.createURI("http://sub/b"), 
    NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"), 
    NodeFactory.createURI("http://obj/b")
    ));
    graph.add(Triple.create(
        NodeFactory.createURI("http://sub/Xb"), 
        NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"), 
        NodeFactory.createURI("http://xmlns.com/foaf/0.1/Person")));
    graph.add(Triple.create(
        NodeFactory.createURI("http://xmlns.com/foaf/0.1/Person"), 
        NodeFactory.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf"), 
        NodeFactory.createURI("http://my.com/foaf/0.1/Object")));
    graph.add(Triple.create(
        NodeFactory.createURI("http://sub/Xb"), 
        NodeFactory.createURI("http://xmlns.com/foaf/0.1/name"), 
        NodeFactory.createURI("http://obj/Xbname")));
    
    graph.add(Triple.create(
        NodeFactory.createURI("http://sub/John"), NodeFactory.createURI("http://xmlns.com/foaf/0.1/name"), 
        NodeFactory.createURI("http://obj/JohnName")));
    graph.add(Triple.create(
        NodeFactory.createURI("http://sub/Jack"), NodeFactory.createURI("http://xmlns.com/foaf/0.1/name"), 
        NodeFactory.createURI("http://obj/JackName")));
    graph.add(Triple.create(
        NodeFactory.createURI("http://sub/Jack"), 
        NodeFactory.createURI("http://xmlns.com/foaf/0.1/depiction"), NodeFactory.createURI("http://obj/JackDepict")));
  }

  private String shorten(String sAll, int I_LENGTH, int II_LENGTH) {
    // I_LENGTH + II_LENGTH must not exceed the string length, or substring throws
    // StringIndexOutOfBoundsException. For "abcdefgh" with 2 and 3 the result is "ab ... fgh".
    return sAll.substring(0, I_LENGTH) + " ... " + sAll.substring(sAll.length() - II_LENGTH);
  }

  public void testModel(String url,
      String dbUserName, String dbPassword,
      String sModelName, String fileName, String lang,
      PrintStream ps) throws SQLException, IOException
  {
    Oracle oracle =
        new Oracle(url, dbUserName, dbPassword);
    InputStream inputStream = new BufferedInputStream(new FileInputStream(fileName));
    org.apache.jena.rdf.model.Model model =
      ModelOracleSem.createOracleSemModel(oracle, sModelName);
    model.read(new InputStreamReader(inputStream), "", lang);
    Graph graph = model.getGraph();
    // The graph is closed before the input stream.
    graph.close();
    inputStream.close();
  }

  public void testModelNTriple(String url,
      String dbUserName, String dbPassword,
      String sModelName, String fileName,
      PrintStream ps) throws SQLException, IOException
  {
    Oracle oracle =
        new Oracle(url, dbUserName, dbPassword);

    InputStream inputStream = new BufferedInputStream(new FileInputStream(fileName));

    org.apache.jena.rdf.model.Model model =
        ModelOracleSem.createOracleSemModel(oracle, sModelName);

    model.read(new InputStreamReader(inputStream), "http://myns/", "N-TRIPLE");


    Graph graph = model.getGraph();
    graph.close();
    inputStream.close();
  }

  private void encodeThenDecode(OracleTranslator ot, PrintStream ps, String sText)
  {
    String sNodeValue = null;
    String sInAns = null;
    String sEncoded = ot.encodeBNode(sText);
    ps.print("\nencode [" + sText + "] => " + sEncoded + "\n");
    Node node = ot.decodeBNode(sEncoded);
    ps.print("\ndecode [" + sEncoded + "] => " + node.toString());
    ps.print(", enc/dec result ");
    // Every input starts with "_:". The round trip counts as correct only when "_:" plus the
    // decoded node's string gives back the exact input.
    if (sText.equals("_:" + node.toString())) {
      ps.print("correct\n");
    }
    else
      ps.print("incorrect\n");
  }

  @SuppressWarnings("deprecation")
  public void testBasic(PrintStream ps) throws NoSuchAlgorithmException, UnsupportedEncodingException
  {
    MessageDigest md5 = OntologyUtils.getMessageDigest();
    String sKey = "hello";
    String sHash = OntologyUtils.md5hash(md5, sKey);
    // 5d41402abc4b2a76b9719d911017c592 is the standard MD5 of "hello".
    ps.println("MD5 verified " + ("5d41402abc4b2a76b9719d911017c592".equals(sHash) ? "OK" : "WRONG"));
    sKey = "hello";
    ps.println("MD5 of '" + sKey + "'" + OntologyUtils.md5hash(md5, sKey));
    sKey = "world";
    ps.println("MD5 of '" + sKey + "'" + OntologyUtils.md5hash(md5, sKey));
    sKey = "12-3";
    ps.println("MD5 of '" + sKey + "'" + OntologyUtils.md5hash(md5, sKey));
    
    sKey = "YURT";
    ps.println("MD5 of '" + sKey + "'" + OntologyUtils.md5hash(md5, sKey));
    sKey = "12-3";
    ps.println("MD5 of '" + sKey + "'" + OntologyUtils.md5hash(md5, sKey));
    sKey = "world";
    ps.println("MD5 of '" + sKey + "'" + OntologyUtils.md5hash(md5, sKey));
    // "hello" is checked again after other keys went through the same MessageDigest, to show that
    // earlier use leaves no state behind.
    sKey = "hello";
    sHash = OntologyUtils.md5hash(md5, sKey);
    ps.println("MD5 verified " + ("5d41402abc4b2a76b9719d911017c592".equals(sHash) ? "OK" : "WRONG"));
    
    // test regex behavior
    ps.println(Arrays.toString(("123.456.769").split("\\.")));
    // The regex "\\t" and a literal tab both split on the tab character, so both print [123, 456,
    // 769].
    ps.println(Arrays.toString(("123\t456\t769").split("\\t")));
    ps.println(Arrays.toString(("123\t456\t769").split("\t")));
    String sTab = null;
    // %09 decodes to a tab, so this prints [123, 456, BBB].
    ps.println(Arrays.toString(URLDecoder.decode("123%09456%09BBB", "UTF-8").split(URLDecoder.decode("%09", "UTF-8"))));
  }

  public void testBNodeEncodeDecode(PrintStream ps)
  {
    OracleTranslator ot = new OracleTranslator();
    String sInValue = null;
    String sNodeValue = null;
    String sInAns = null;
    encodeThenDecode(ot, ps, "_:1");
    encodeThenDecode(ot, ps, "_:a");
    encodeThenDecode(ot, ps, "_:A");
    encodeThenDecode(ot, ps, "_:z");
    encodeThenDecode(ot, ps, "_:Z");
    encodeThenDecode(ot, ps, "_:12345AZabcz");
    // These inputs cover a doubled "_:" prefix, a trailing '-' and a leading '#'.
    encodeThenDecode(ot, ps, "_:_:12345AZabcz-123");
    encodeThenDecode(ot, ps, "_:_:12345AZabcz-123-");
    encodeThenDecode(ot, ps, "_:#12345AZabcz-123_URI");
  }

  public void testPrepareBulkConcurrent(String sUrl,
                            String sSchema, String sPW, 
                            String sModelName,
                            String sFileNameFirst,
                            String sFileNameSecond,
                            String lang,
                            String tbs,
                            PrintStream ps) throws SQLException, IOException, InterruptedException
  {
    // A
    Oracle oracle =
        new Oracle(sUrl, sSchema, sPW);
    GraphOracleSem graphA = new GraphOracleSem(oracle, sModelName);
    try {
      // The staging tables are truncated once, through connection A, before thread B starts
      // loading. Failures are ignored, so a missing table does not stop the test.
      oracle.executeSQL("truncate table RDFB_" + sModelName);
      oracle.executeSQL("truncate table RDFC_" + sModelName);
    } catch(Throwable t) {}

    // B
    Oracle oracleB =
      new Oracle(sUrl, sSchema, sPW);
    GraphOracleSem graphB = new GraphOracleSem(oracleB, sModelName);
    // LoadPrepare reports errors only by printing, so this method returns normally even if B's
    // load failed.
    final LoadPrepare loadPrepareB =
       new LoadPrepare(graphB, "prepareBulkConcurrent", sFileNameSecond, lang, tbs, ps);
    Thread tB = new Thread(loadPrepareB, loadPrepareB.getName());
    ps.println("testPrepareBulkConcurrent: LoadPrepare running");
    long startTime = System.currentTimeMillis();
    // B loads the second file on its own connection while the main thread loads the first. The
    // elapsed time covers both because it is taken after join.
    tB.start();
    graphA.getBulkUpdateHandler().prepareBulk(new FileInputStream(sFileNameFirst),
                         "http://base.com/",
                         lang, "SYSAUX", tbs, null, null);
    ps.println("testPrepareBulkConcurrent: main thread done");
    tB.join();
    long endTime = System.currentTimeMillis();
    ps.println("testPrepareBulk total elapsed time (ms) = " + (endTime - startTime));
    graphA.close();
    oracle.dispose();
    graphB.close();
    oracleB.dispose();
  }

  public void testPrepareInParallel(String sUrl,
      String sSchema, String sPW, 
      String sModelName,
      String lang,
      String tbs,
      String path, int cThreads,
      PrintStream ps) throws SQLException, IOException, InterruptedException
  {
    // listFiles gives null when path is not a readable directory, and the workers would then fail
    // on files.length. Every entry is handed out, so a subdirectory shows up as a per-file error.
    File[] files = new File(path).listFiles();
    Oracle[] oracles = new Oracle[cThreads];
    GraphOracleSem[] graphs = new GraphOracleSem[cThreads];

    // Each thread gets its own connection and graph, and all of them are opened before timing
    // starts.
    for (int idx = 0; idx < cThreads; idx++) {
      oracles[idx] = new Oracle(sUrl, sSchema, sPW);
      graphs[idx] = new GraphOracleSem(oracles[idx], sModelName);
    }
    PrepareWorker[] arWorkers = new PrepareWorker[cThreads];
    Thread[] arThreads = new Thread[cThreads];
    int tripleCount = 0;
    long startTime = System.currentTimeMillis();
    for (int idx = 0; idx < cThreads; idx++) {
      arWorkers[idx] = new PrepareWorker(graphs[idx], files, idx, cThreads, lang, tbs, ps);
      arThreads[idx] = new Thread(arWorkers[idx], arWorkers[idx].getName());
      ps.println("testPrepareInParallel: PrepareWorker " + idx + " running");
      arThreads[idx].start();
    }

    ps.println("testPrepareInParallel: all threads started");
    for (int idx = 0; idx < cThreads; idx++) {
      arThreads[idx].join();
    }
    long endTime = System.currentTimeMillis();
    ps.println("testPrepareInParallel total elapsed time (ms) = "
        + (endTime - startTime) + ", to count " + tripleCount);
    for (int idx = 0; idx < cThreads; idx++) {
      graphs[idx].close();
      oracles[idx].dispose();
    }
  }

  /*
   * Loads each of the given files in its own thread, each with its own connection.
   */
  public void testSeriesPrepare(String sUrl,
      String sSchema, String sPW, 
      String sModelName,
      String lang,
      String tbs,
      Object[] fileNames,
      PrintStream ps) throws SQLException, IOException, InterruptedException
  {
    Oracle[] oracles = new Oracle[fileNames.length];
    GraphOracleSem[] graphs = new GraphOracleSem[fileNames.length];
    LoadPrepare[] arLoaders = new LoadPrepare[fileNames.length];
    Thread[] arThreads = new Thread[fileNames.length];
    ps.println("testSeriesPrepare: setup starts");
    // Connections are opened before startTime so that setup does not count in the elapsed time.
    for (int idx = 0; idx < fileNames.length; idx++) {
      oracles[idx] = new Oracle(sUrl, sSchema, sPW);
      graphs[idx] = new GraphOracleSem(oracles[idx], sModelName);
    }
    ps.println("testSeriesPrepare: setup done");
    long startTime = System.currentTimeMillis();
    for (int idx = 0; idx < fileNames.length; idx++) {
      // Each element of fileNames must be a String, or the cast throws ClassCastException.
      arLoaders[idx] = new LoadPrepare(graphs[idx],
          "prepareBulkConcurrent" + idx + "_" + (String) fileNames[idx],
          (String) fileNames[idx], lang, tbs, ps);
      arThreads[idx] = new Thread(arLoaders[idx], arLoaders[idx].getName());
      ps.println("testPrepareBulkConcurrent: LoadPrepare " + idx + " running");
      arThreads[idx].start();
    }

    ps.println("testSeriesPrepare: all threads started");
    for (int idx = 0; idx < fileNames.length; idx++) {
      arThreads[idx].join();
    }
    long endTime = System.currentTimeMillis();
    ps.println("testPrepareBulk total elapsed time (ms) = " + (endTime - startTime));
    for (int idx = 0; idx < fileNames.length; idx++) {
      graphs[idx].close();
      oracles[idx].dispose();
    }
  }

  /*
   * To be invoked after prepareBulk has loaded triples into staging table.
   */
  public void testCompleteBulk(String sUrl,
      String sSchema,
      String sPW,
      String sModelName,
      String analyzeSchemaName,
      String analyzeTableName,
      PrintStream ps) throws SQLException, IOException {

    Oracle ora = new Oracle(sUrl, sSchema, sPW);
    GraphOracleSem graphOracleSem = new GraphOracleSem(ora, sModelName);
    long startTime = System.currentTimeMillis();
    try {
      // The application table index is dropped before completeBulk and rebuilt afterwards with
      // degree 4. Failures of either step are ignored, so a missing index does not abort the run.
      graphOracleSem.dropApplicationTableIndex();
    } catch(Exception e) {}
    ps.println("testDefaultAnalyze: start index dop 4");
    graphOracleSem.getBulkUpdateHandler()
      .completeBulk(analyzeSchemaName, analyzeTableName);
    try {
      graphOracleSem.rebuildApplicationTableIndex(4);
    } catch(Exception e) {}
    long endTime = System.currentTimeMillis();
    ps.println("testCompleteBulk elapsed time (ms) = " + (endTime - startTime));
    graphOracleSem.close();
    ora.dispose();
  }

  public void testPrepareBulk(String sUrl,
      String sSchema, String sPW, 
      String sModelName,
      String sFileName,
      String lang,
      String tbs,
      PrintStream ps) throws SQLException, IOException
  {
    Oracle ora = new Oracle(sUrl, sSchema, sPW);
    GraphOracleSem graph = new GraphOracleSem(ora, sModelName);
    try {
      ora.executeSQL("truncate table RDFB_" + sModelName);
      ora.executeSQL("truncate table RDFC_" + sModelName);
    } catch(Throwable t) {}

    long startTime = System.currentTimeMillis();

    graph.getBulkUpdateHandler().prepareBulk(new FileInputStream(sFileName),
                         "http://base.com/",
                         lang, tbs, null, new MyListener(ps), null, false);
    long endTime = System.currentTimeMillis();
    ps.println("testPrepareBulk elapsed time (ms) = " + (endTime - startTime));
    graph.close();
    ora.dispose();
  }

  public void testPrepareRdfa(String sUrl,
      String sSchema, String sPW, 
      String sModelName,
      String sUrlToParse,
      String profile,
      PrintStream ps) throws SQLException, IOException, ClassNotFoundException
  {
    Oracle ora = new Oracle(sUrl, sSchema, sPW);
    GraphOracleSem graph = new GraphOracleSem(ora, sModelName);
    try {
      ora.executeSQL("truncate table RDFB_" + sModelName);
      ora.executeSQL("truncate table RDFC_" + sModelName);
    } catch(Throwable t) {}

    long startTime = System.currentTimeMillis();
    graph.getBulkUpdateHandler().prepareBulk(new URL(sUrlToParse), "SYSAUX", profile, null, null);
    long endTime = System.currentTimeMillis();
    ps.println("testPrepareRdfa elapsed time (ms) = " + (endTime - startTime));
    graph.close();
    ora.dispose();
  }

  public void testPrepareBulkWithTab(String sUrl,
      String sSchema, String sPW, 
      String sModelName,
      String sFileName,
      String lang,
      String tbs,
      String sep,
      PrintStream ps) throws SQLException, IOException
  {
    Oracle ora = new Oracle(sUrl, sSchema, sPW);
    GraphOracleSem graph = new GraphOracleSem(ora, sModelName);
    try {
      ora.executeSQL("truncate table RDFB_" + sModelName);
      ora.executeSQL("truncate table RDFC_" + sModelName);
    } catch(Throwable t) {}

    long startTime = System.currentTimeMillis();

    graph.getBulkUpdateHandler().prepareBulk(new FileInputStream(sFileName),
                         "http://base.com/",
                         lang, tbs, null, null, sep);
    long endTime = System.currentTimeMillis();
    ps.println("testPrepareBulk elapsed time (ms) = " + (endTime - startTime));
    graph.close();
    ora.dispose();
  }

  /**
   * Loads the same test data through the Jena readers and through prepareBulk.
   */
  public void testJenaParserIntegrate(String sUrl,
      String sSchema, String sPW, String sModelName, PrintStream ps) throws SQLException, IOException
  {
    // One connection serves all four loads. Each load opens a fresh graph on the same model, and
    // nothing is truncated in between, so the loads accumulate.
    Oracle ora = new Oracle(sUrl, sSchema, sPW);
    GraphOracleSem graphOracleSem = null;
    Model model = null;

    // N-TRIPLE
    graphOracleSem = new GraphOracleSem(ora, sModelName);
    model = new ModelOracleSem(graphOracleSem);
    new RDFReaderFImpl()
      .getReader("N-TRIPLE")
      .read(model, new FileInputStream("./tests/test_jena_parser_integrate.nt"), null);
    graphOracleSem.close();
    
    // RDF_XML
    graphOracleSem = new GraphOracleSem(ora, sModelName);
    model = new ModelOracleSem(graphOracleSem);
    new RDFReaderFImpl()
      .getReader("RDF/XML")
      .read(model, new FileInputStream("./tests/test_jena_parser_integrate.xml"), null);
    graphOracleSem.close();

    // RDF_XML again, but with prepareBulk
    graphOracleSem = new GraphOracleSem(ora, sModelName);
    model = new ModelOracleSem(graphOracleSem);
    graphOracleSem.getBulkUpdateHandler()
      .prepareBulk(new FileInputStream("./tests/test_jena_parser_integrate.xml"),
          "http://base.com/", "RDF/XML", "SYSAUX",  
          null, null, null);
    graphOracleSem.close();

    // N-TRIPLE again, but with prepareBulk
    graphOracleSem = new GraphOracleSem(ora, sModelName);
    model = new ModelOracleSem(graphOracleSem);
    graphOracleSem.getBulkUpdateHandler()
      .prepareBulk(new FileInputStream("./tests/test_jena_parser_integrate.nt"),
          "http://base.com/", "N-TRIPLE", "SYSAUX",  
          null, null, null, true);
    graphOracleSem.close();

    ora.dispose();
  }

  public void testBNode(String sUrl,
      String sSchema, String sPW, 
      String sModelName,
      PrintStream ps) throws SQLException, IOException
  {
    Oracle ora = new Oracle(sUrl, sSchema, sPW);
    GraphOracleSem graphOracleSem = 
      new GraphOracleSem(ora, sModelName);
    graphOracleSem.add(
      Triple.create(NodeFactory.createBlankNode(AnonId.create("_:MyBN1").getBlankNodeId()),
                   NodeFactory.createURI("http://pred/a"),
                   NodeFactory.createBlankNode(AnonId.create("_:MyBN2").getBlankNodeId())));
    ExtendedIterator ei =
      graphOracleSem.find(Triple.ANY);
    while (ei.hasNext()) {
      Triple triple = (Triple) ei.next();
      ps.println("testBNode: " + triple.toString());
      ps.println("testBNode: subject is BNode " + (triple.getSubject().isBlank() ? "yes" : "no"));
      // The predicate is a URI, so this line is expected to print "no".
      ps.println("testBNode: predicate  is BNode " + (triple.getPredicate().isBlank() ? "yes" : "no"));
      ps.println("testBNode: object  is BNode " + (triple.getObject().isBlank() ? "yes" : "no"));
    }
    graphOracleSem.close();
    ora.dispose();
  }

    /*
     * Tests a constrained query (with a literal in the pattern) and updates
     * the session expire time of the matched resource
     */
    public void testUthValidate(String dbUrl, String userId, String password, String graphName, PrintStream outStream) throws Exception {

        Oracle oracle = new Oracle(dbUrl, userId, password);
        GraphOracleSem graph =  new GraphOracleSem(oracle, graphName);
        // Writes made through this Model's resources at 80 and 86 go to the same graph the query
        // reads.
        Model dummyModel = new ModelOracleSem(graph);
              
        // The id and the expiry are plain literals, so the plain "138" in the query pattern at 49
        // matches the stored id.
        graph.add(Triple.create(NodeFactory.createURI("http://z"), NodeFactory.createURI("sods://test/hasFDSessionId"), NodeFactory.createLiteral("138")));
        graph.add(Triple.create(NodeFactory.createURI("http://z"), NodeFactory.createURI("sods://test/sessionExpires"),  NodeFactory.createLiteral("4/1/09 1:35 PM")));
              
        String getSessionTok = "PREFIX sods: <sods://test/> " 
               + "SELECT ?myuid ?timeExpire WHERE {" 
               + "      ?myuid sods:hasFDSessionId \"138\"  ."
               + "      ?myuid sods:sessionExpires ?timeExpire}";
              
               Query q = QueryFactory.create(getSessionTok);
              QueryExecution qe = QueryExecutionFactory.create(q, dummyModel);
              ResultSet rs = qe.execSelect();
              
              /* if not there exit*/
              
              
              if (rs.hasNext() == false ) {
                  
              } else {
                  /* If we got hete we need to check the time to see if it's expired */
                  SimpleDateFormat dateFormat = new SimpleDateFormat();
                  // Only the first solution is read. If several resources carry session id "138",
                  // the others are neither checked nor updated.
                  QuerySolution qs = rs.nextSolution();
                  String expireTime = qs.getLiteral("timeExpire").getString();
                  Resource myUserURI = qs.getResource("myuid");
                  // The no-argument SimpleDateFormat uses the default locale's short date and time
                  // pattern, and that pattern has to match the text stored at 47. Under a US
                  // locale, "4/1/09 1:35 PM" parses as April 1, 2009 at 13:35. Text that doesn't
                  // fit the pattern throws ParseException, which leaves this method.
                  Date d = dateFormat.parse(expireTime);
                  
                  outStream.println("User = " + myUserURI);
                  outStream.println("ExpireTime = " + d);
                  
                  
                  // Date.after is strict, so an expiry equal to the current instant still counts
                  // as live and gets extended.
                  if (new Date().after(d)) {
                      /* session expired so nothing to update */
                      
                  } else {
                      /* Need to update session expire time */
                      myUserURI.removeAll(dummyModel.getProperty("sods://test/", "sessionExpires"));
                      
                      Date myTime = new Date();
                      // 600000 ms is ten minutes, so the new expiry is the current time plus ten
                      // minutes. Example: a current time of 1:35 PM gives 1:45 PM.
                      myTime.setTime(System.currentTimeMillis() + 600000L);
                      
                      outStream.println("user addProperty");
                      // The same formatter writes the new expiry, so the value stays in the
                      // pattern that 69 can parse on a later run. It is stored as a plain string
                      // literal, like the original at 47.
                      myUserURI.addProperty(dummyModel.createProperty("sods://test/", "sessionExpires"), dateFormat.format(myTime));
                      outStream.println("user commit");
                      myUserURI.commit();
                      outStream.println("user done commit");
                  }
              }
        
        
    }
    
    
    /*
     * This test for rule base making sure OracleuserRules work with the rule
     * filters.
     */
    public void testUserRuleBaseWithFilter(String dbUrl, String userId, String password, String graphName, String ruleName, PrintStream outStream) throws SQLException, IOException
    {             
        Oracle oracle = new Oracle(dbUrl, userId, password);    
        
        GraphOracleSem graph =  new GraphOracleSem(oracle, graphName);
        graph.add(Triple.create(NodeFactory.createURI("http://example.org/John"),
                 NodeFactory.createURI("http://purl.org/dc/elements/1.1/age"),
        NodeFactory.createLiteral("11", null, XSDDatatype.XSDinteger)));
        graph.add(Triple.create(NodeFactory.createURI("http://example.org/Mary"),
        NodeFactory.createURI("http://purl.org/dc/elements/1.1/age"),
        NodeFactory.createLiteral("22", null, XSDDatatype.XSDinteger)));
        
        graph.close();
        
        OracleUserRuleBase ms = OracleUserRuleBase.createInstance(oracle, ruleName);        
        
        // This clears an "uncle" rule left by an earlier run. If the rule is still there, the
        // catch at 145 lets the test go on with the existing one.
        ms.quietlyRemoveRule("uncle");
        
        Triple ruleBody[] = null;
        Triple ruleHead = null;
        String preFilter = null;
        
        /*
         * Including below rule in RB:
         * [uncle: (?x <http://purl.org/dc/elements/1.1/age> ?y)
         *          -> (?x rdf:type <http://adult>)] with filter y >= 18
         */
        ruleBody = new Triple[1];
        
        ruleBody[0] = Triple.create(NodeFactory.createVariable("x"), 
                                 NodeFactory.createURI("http://purl.org/dc/elements/1.1/age"),
                                 NodeFactory.createVariable("y"));
        ruleHead = Triple.create(NodeFactory.createVariable("x"), 
                              NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
                              NodeFactory.createURI("http://adult"));
                                
        preFilter = "y >= 18";
        
        
        OracleUserRule innerRule = 
            OracleUserRule.createInstance("uncle", ruleBody, ruleHead, preFilter);  
        
        try {
            ms.addRule(innerRule);
        } catch (RuleAlreadyExistsException e) {
            
        }        
        ms.getAllRules();

        
        // The rule is committed before the attachment graph at 158 is built, so the inference run
        // at 160 works from the committed rule base.
        oracle.commitTransaction();
        
        // The attachment adds no extra models, uses the user rule base named ruleName, and keeps
        // the entailment updated on commit.
        Attachment a = Attachment.createInstance(Attachment.NO_ADDITIONAL_MODELS, 
                                                 ruleName, 
                                                 InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, 
                                                 QueryOptions.DEFAULT);
        
        GraphOracleSem usermetag = new GraphOracleSem(oracle, graphName, a);
    
        usermetag.performInference();
        // This lists every triple visible through the attached graph after the inference run at
        // 160.
        ExtendedIterator it = usermetag.find(Triple.ANY);
        outStream.println("testUserRuleBase: query = " + Triple.ANY);
        if(it.hasNext()) {
            while(it.hasNext()) {
                outStream.println("testUserRuleBase: query soln = " + it.next());
            }
        }
        
       
        usermetag.close();
                
        // Disposing the Oracle object comes last, after every graph opened on it has been closed.
        oracle.dispose();
        
    }
    
    public void testUserRuleBase(String dbUrl, String userId, String password, String graphName, String ruleName, PrintStream outStream) throws SQLException, IOException
    {             
        Oracle oracle = new Oracle(dbUrl, userId, password);  
        
        
        outStream.println("testUserRuleBase: first try dumb stuff");
        
        OracleUserRuleBase rdfRB = 
            OracleUserRuleBase.createInstance(oracle, "RDF");
        
        outStream.println("testUserRuleBase: rdf rb = " + rdfRB.toString());
                  
              
        outStream.println("testUserRuleBase: first try dumb stuff. done.");  
        
        GraphOracleSem graph =  new GraphOracleSem(oracle, graphName);
        
        // With these two triples, the uncle rule added at 237 matches x=z, y=e, z=y. It entails y
        // uncleOf e, and that triple should appear in the listing at 264.
        graph.add(Triple.create(NodeFactory.createURI("http://z"), 
                             NodeFactory.createURI("http://example.com/parentOf"),
                             NodeFactory.createURI("http://e")));
        
        graph.add(Triple.create(NodeFactory.createURI("http://y"), 
                             NodeFactory.createURI("http://example.com/brother"),
                             NodeFactory.createURI("http://z")));
                             
        
                             
        graph.close();
        
        OracleUserRuleBase ms = OracleUserRuleBase.createInstance(oracle, ruleName); 
        
        
        
        // Removing both rules up front clears leftovers from an earlier run against the same rule
        // base. The addRule calls then normally succeed, and RuleAlreadyExistsException covers the
        // case where a rule is still present.
        ms.quietlyRemoveRule("uncle");
        ms.quietlyRemoveRule("relative");
        
        Triple ruleBody[] = null;
        Triple ruleHead = null;
        
        /*
         * Including below rule in RB:
         * [uncle: (?x <http://example.com/parentOf> ?y), (?z <http://example.com/brother> ?x)
         *          -> (?z <http://example.com/uncleOf> ?y)]
         */
        ruleBody = new Triple[2];
        
        ruleBody[0] = Triple.create(NodeFactory.createVariable("x"), 
                                 NodeFactory.createURI("http://example.com/parentOf"),
                                 NodeFactory.createVariable("y"));
        ruleBody[1] = Triple.create(NodeFactory.createVariable("z"), 
                         NodeFactory.createURI("http://example.com/brother"),
                         NodeFactory.createVariable("x"));
        ruleHead = Triple.create(NodeFactory.createVariable("z"), 
                                 NodeFactory.createURI("http://example.com/uncleOf"),
                                 NodeFactory.createVariable("y"));
                                
        
        OracleUserRule innerRule = 
            OracleUserRule.createInstance("uncle", ruleBody, ruleHead);  
        
        try {
            ms.addRule(innerRule);
            // The rule body prints in the order it was built, parentOf first and brother second.
            // It prints only when addRule did not throw.
            Triple[] ruleBodyLO = innerRule.getRuleBody();
            for(int i = 0; i < ruleBodyLO.length; i++) {
                outStream.println("testUserRuleBase: print out rulebody element " + i + " = " + ruleBodyLO[i]);
            }
        } catch (RuleAlreadyExistsException e) {
            
        }        
           
        
        oracle.commitTransaction();
        
        List ruleNames = ms.getAllRuleBaseNames();
        for(int i =0; i < ruleNames.size(); i++) {
            outStream.println("testUserRuleBase: rulename list " + (String)ruleNames.get(i));
        }
           
            
        
        Attachment a = Attachment.createInstance(Attachment.NO_ADDITIONAL_MODELS, 
                                                 ruleName, 
                                                 InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, 
                                                 QueryOptions.DEFAULT);
        
        GraphOracleSem usermetag = new GraphOracleSem(oracle, graphName, a);
    
        usermetag.performInference();
        ExtendedIterator it = usermetag.find(Triple.ANY);
        outStream.println("testUserRuleBase: query = " + Triple.ANY);
        if(it.hasNext()) {
            while(it.hasNext()) {
                outStream.println("testUserRuleBase: query soln = " + it.next());
            }
        }
    
        //test remove a rule that does exist
        outStream.println("testUserRuleBase: remove rule");
        // This first removal has to succeed so that the second one throws CannotFindRuleException.
        // Reaching 278 means the second removal did not throw.
        ms.removeRule(innerRule);
        try {
            //remove the innerRule again. should fail
            ms.removeRule(innerRule);
            outStream.println("testUserRuleBase: second delete should have failed. ERROR");
        } catch (CannotFindRuleException e) {
            outStream.println("testUserRuleBase: second delete should fail. as expected");
            
        }
        
        outStream.println("testUserRuleBase: check inf status");
        // The entailment status is read after the rule is removed and before inference runs again.
        // Moving the performInference call at 293 above this check changes which status comes
        // back. The three expected codes are compared as literal numbers, and the printed message
        // is their only label.
        if(8990 == usermetag.getStatusForEntailedGraph()) {
            outStream.println("testUserRuleBase: inf becomes invalid. as expected");
        } else {
            outStream.println("testUserRuleBase: inf should be invalid. ERROR");
            
        }
        
        
        usermetag.performInference();
        
        if(8988 == usermetag.getStatusForEntailedGraph()) {
            outStream.println("testUserRuleBase: inf becomes valid. as expected");
        } else {
            outStream.println("testUserRuleBase: inf should be valid. ERROR");
            
        }
        
        /*
         * Including below rule in RB (reusing the rule body array):
         * [relative: (?x <http://example.com/<ruleName>/parentOf> ?y), (?z <http://example.com/<ruleName>/brother> ?x)
         *          -> (?z <http://example.com/<ruleName>/relativeOf> ?y)]
         */
        ruleBody[0] = Triple.create(NodeFactory.createVariable("x"), 
                                 NodeFactory.createURI("http://example.com/" + ruleName + "/parentOf"),
                                 NodeFactory.createVariable("y"));
        ruleBody[1] = Triple.create(NodeFactory.createVariable("z"), 
                         NodeFactory.createURI("http://example.com/" + ruleName + "/brother"),
                         NodeFactory.createVariable("x"));
        ruleHead = Triple.create(NodeFactory.createVariable("z"), 
                                 NodeFactory.createURI("http://example.com/" + ruleName + "/relativeOf"),
                                 NodeFactory.createVariable("y"));
        
        
        OracleUserRule innerRule1 = 
            OracleUserRule.createInstance("relative", ruleBody, ruleHead);          
        
        try {
            ms.addRule(innerRule1);
                      
        } catch (RuleAlreadyExistsException e) {
            
        }        
           
        
        // This check comes after adding a rule and before the performInference call at 336.
        // Running inference first would change the status this line sees.
        if(8989 == usermetag.getStatusForEntailedGraph()) {
            outStream.println("testUserRuleBase: inf becomes incomp. as expected");
        } else {
            outStream.println("testUserRuleBase: inf should be incomp. ERROR");
            
        }
        
        usermetag.performInference();   
        ExtendedIterator it2 = usermetag.find(Triple.ANY);
        outStream.println("testUserRuleBase: query (again after adding rule and rebuild entailment) = " + Triple.ANY);
        if(it2.hasNext()) {
            while(it2.hasNext()) {
                outStream.println("testUserRuleBase: query soln = " + it2.next());
            }
        }
        
       
        
        ms.getAllRules();
        
        // The rule base is dropped while usermetag is still open. The second listing at 350 uses
        // the static form and is printed after the drop.
        ms.dropRuleBase();
        ruleNames = OracleUserRuleBase.getAllRuleBaseNames(oracle);
        for(int i =0; i < ruleNames.size(); i++) {
            outStream.println("testUserRuleBase: second rulename list " + (String)ruleNames.get(i));
        }
        
        // usermetag is closed before dispose at 357, which releases the shared connection.
        usermetag.close();       
        
        oracle.dispose();
        
    }
    
    public void testAnalyzeGraph(String dbUrl, String userId, String password, String graphName, PrintStream outStream) throws SQLException, IOException {

        Oracle oracle = new Oracle(dbUrl, userId, password);           
        GraphOracleSem graph =  new GraphOracleSem(oracle, graphName);
        
        
        this.populateGraph(graph);
        
        outStream.println("testAnalyzeGraph: start analyze default");
        graph.analyze();    //test normal analyze command
                
        outStream.println("testAnalyzeGraph: start customized analyze ");
        graph.analyze(5.0f, "for ALL COLUMNS SIZE AUTO");    //test customized analyze command
        
        outStream.println("testAnalyzeGraph: start customized analyze snd run ");
        // This run differs from 373 only in the option string, a fixed SIZE 128 in place of SIZE
        // AUTO.
        graph.analyze(5.0f, "for ALL COLUMNS SIZE 128");    //test customized analyze command
        
        graph.close();
        
        oracle.dispose();

    }
    
    /*
     * test the analyze method using Generic method
     */
    public void testDefaultAnalyze(String dbUrl, String userId, String password, String graphName, PrintStream outStream) throws SQLException, IOException {

        Oracle oracle = new Oracle(dbUrl, userId, password);           
        GraphOracleSem graph =  new GraphOracleSem(oracle, graphName);
        
        
        this.populateGraph(graph);
        
        outStream.println("testDefaultAnalyze: start analyze default");
        graph.analyze();    //test normal analyze command to make sure we don't mess up anything                
        outStream.println("testDefaultAnalyze: done");
        
        //let me add another graph so I can do the dop 4 test
        graph.close(); //don't need but just do it anyway.
       
        // This attachment uses the "RDFS" rule base on the same graph name that was just analysed.
        Attachment a = Attachment.createInstance(Attachment.NO_ADDITIONAL_MODELS, 
                                                 "RDFS", 
                                                 InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, 
                                                 QueryOptions.DEFAULT);
        
        GraphOracleSem graph2 = new GraphOracleSem(oracle, graphName, a);
        
        // The application table index is dropped first, so the call at 412 rebuilds it from
        // nothing with degree 4.
        graph2.dropApplicationTableIndex();
        
        outStream.println("testDefaultAnalyze: start index dop 4");
        graph2.rebuildApplicationTableIndex(4);
        outStream.println("testDefaultAnalyze: done index dop 4");
        
        outStream.println("testDefaultAnalyze: start analzye dop 4");
        graph2.analyze(8.0f, " FOR ALL COLUMNS SIZE AUTO", 4);
        outStream.println("testDefaultAnalyze: done analzye dop 4");
        
        // Inference runs before analyzeInferredGraph, so there is an entailed graph for that call
        // to analyse.
        graph2.performInference();
        outStream.println("testDefaultAnalyze: start analzye inf dop 4");
        graph2.analyzeInferredGraph(8.0f, " FOR ALL COLUMNS SIZE AUTO", 4);
        outStream.println("testDefaultAnalyze: done analzye inf dop 4");
        
        graph2.close();
        
        oracle.dispose();

    }
    
    
    

    public void testCustomerMisc(String dbUrl, 
                                 String userId, 
                                 String password, 
                                 String graphName,                                
                                 PrintStream outStream) 
                                            throws SQLException, 
                                                   IOException
    {
        // Locale.setDefault changes the whole JVM and stays in force after this method returns,
        // which also affects the SimpleDateFormat used in testUthValidate.
        Locale.setDefault(new Locale("en", "US")); //set to English default
        Oracle oracle = new Oracle(dbUrl, userId, password);           
        GraphOracleSem graph =  new GraphOracleSem(oracle, graphName);
        Model myModel = new ModelOracleSem(graph);
        Model testModel = ModelFactory.createDefaultModel();
        long startTime = System.currentTimeMillis();
        
        outStream.println("testCustomerMisc: start");
        
        graph.add(new Triple(NodeFactory.createURI("http://sub"), 
                             NodeFactory.createURI("http://www.w3.org/2003/01/geo/wgs84_pos#long"),
                             NodeFactory.createLiteral("-5.9278863", null, XSDDatatype.XSDdouble)));
        
        // The single triple is flushed before the first query, so that query sees exactly the one
        // row it expects.
        graph.flushAdd();
        
        
        //test if the cache works. it should return just one row
        Query q = QueryFactory.create( "SELECT * WHERE {  ?subject ?predicate ?object . } " );
        ResultSetFormatter.out(outStream, QueryExecutionFactory.create(q, myModel).execSelect(), q);
        
        Triple triple2 = new Triple(NodeFactory.createURI("http://sub2"), 
                NodeFactory.createURI("http://www.w3.org/2003/01/geo/wgs84_pos#long"),
                NodeFactory.createLiteral("-5.888888", null, XSDDatatype.XSDdouble));
        
        testModel.getGraph().add(triple2);
        graph.getBulkUpdateHandler().addInBulk(GraphUtil.findAll(testModel.getGraph()), "SYSAUX");
        
        //query again after the bulk load
        ResultSetFormatter.out(outStream, QueryExecutionFactory.create(q, myModel).execSelect(), q);
        
        long endTime = System.currentTimeMillis();
        
        // The elapsed time covers the insert, the bulk load and the two queries, and nothing after
        // them.
        outStream.println("testCustomerMisc elapsed [VOLATILE] time (ms) = " + (endTime - startTime));
        
        String queryString = "select ?s where {?s ?p ?o}";
        
        
        outStream.println("testCustomerMisc: start query with proj var");
        // Parameters.getInstance() holds process-wide switches. They stay off until 492 to 494
        // turn them back on, so any code that runs between these lines sees them off.
        Parameters.getInstance().setUseOptimizedExecutor(false);
        Parameters.getInstance().setUseOptimizedOptional(false);
        
        Model dummyModel2 = new ModelOracleSem(graph);
        
        q = QueryFactory.create(queryString, Syntax.syntaxARQ);
        runQuery(q, dummyModel2, outStream, false);
        
        outStream.println("testCustomerMisc: start query without proj var");
        // The query string is the same one run at 485, so projection-variable optimisation is the
        // only setting that differs between the two runs.
        Parameters.getInstance().setProjVarOpt(false);
        q = QueryFactory.create(queryString, Syntax.syntaxARQ);
        runQuery(q, dummyModel2, outStream, false);
        
        Parameters.getInstance().setProjVarOpt(true);
        Parameters.getInstance().setUseOptimizedExecutor(true);
        Parameters.getInstance().setUseOptimizedOptional(true);
        
        outStream.println("testCustomerMisc: done");
        
        outStream.println("testCustomerMisc: start testing ordered (1 pattern)");
        // The options ORDERED and PLAIN_SQL_OPT=F are carried in the fragment of the
        // ORACLE_SEM_FS_NS prefix IRI; no pattern in the query uses that prefix. The ordered cases
        // grow from 1 to 2 to 4 triple patterns and then to many.
        String queryStringExOrder2 = "PREFIX ORACLE_SEM_FS_NS: " +
        "  <http://oracle.com/semtech#ORDERED,PLAIN_SQL_OPT=F> " +
        "select ?s where {?s <http://p1> ?o}";
        
        q = QueryFactory.create(queryStringExOrder2, Syntax.syntaxARQ);
        runQuery(q, dummyModel2, outStream, false);
        
        outStream.println("testCustomerMisc: start testing ordered (2 pattern)");
        String queryStringExOrder3 = "PREFIX ORACLE_SEM_FS_NS: " +
        "  <http://oracle.com/semtech#ORDERED,PLAIN_SQL_OPT=F> " +
        "select ?s where {?s <http://p1> ?o. ?s1 <http://p2> ?o2}";
        
        q = QueryFactory.create(queryStringExOrder3, Syntax.syntaxARQ);
        runQuery(q, dummyModel2, outStream, false);
        
        outStream.println("testCustomerMisc: start testing ordered (4 patterns)");
        String queryStringExOrder = "PREFIX ORACLE_SEM_FS_NS: " +
                                    "  <http://oracle.com/semtech#ORDERED,PLAIN_SQL_OPT=F> " +
                                    "select ?s where {?s <http://p1> ?o. ?s1 <http://p2> ?o2 . " +
                                    "         OPTIONAL {" +
                                    "              ?person <foaf:depiction> ?depiction . OPTIONAL { ?depiction ?p ?o }" +
                                    "}}";
        
        q = QueryFactory.create(queryStringExOrder, Syntax.syntaxARQ);
        runQuery(q, dummyModel2, outStream, false);
        
        outStream.println("testCustomerMisc: start testing ordered (many patterns)");
        // This query has 16 triple patterns over 13 variables, plus filters. The two FILTERs on
        // VAR6 keep only start times after 2007-12-31T23:59:59 and before 2009-01-01T00:00:00,
        // that is, within 2008.
        queryStringExOrder = "BASE <http://www.hospital-a.example/heartcenter/ontologies/DataNodes.owl#> " +
        "PREFIX ORACLE_SEM_FS_NS: " +
        "  <http://oracle.com/semtech#ORDERED,PLAIN_SQL_OPT=F> " + 
        "PREFIX cpr: <http://purl.org/cpr/0.85#> " +
        "PREFIX csqr: <tag:info@records.example,2008:CardiacSurgeryQualityReport#> " +
        "PREFIX cyc: <http://sw.cyc.com/2006/07/27/cyc#> " +
        "PREFIX dnode: <http://www.hospital-a.example/heartcenter/ontologies/DataNodes.owl#> " +
        "PREFIX owl: <http://www.w3.org/2000/07/owl#> " +
        "PREFIX ptrec: <tag:info@records.example,2007:PatientRecordTerms#> " + 
        "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> " + 
        "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> " +
        "PREFIX ro: <http://www.obofoundry.org/ro/ro.owl#> " + 
        "PREFIX sts: <tag:info@records.example,2008:STS.2.61#> " +
        "PREFIX TemporalTerms: <tag:info@records.example,2009:TemporalTerms#> " + 
        "PREFIX time: <http://www.w3.org/2006/time#> " +
        "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> " + 
        "SELECT ?VAR0 ?VAR1 ?VAR2 ?VAR3 ?VAR4 ?VAR5 ?VAR6 ?VAR7 ?VAR8 ?VAR9 ?VAR10 ?VAR11 ?VAR12 " +
        "WHERE { " + 
        "  ?VAR0 <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> " +
        "<tag:info@records.example,2007:PatientRecordTerms#SurgicalProcedure_vascular_coronary_artery_bypass> . " + 
        "  ?VAR1 <http://www.w3.org/2006/time#intervalContains> ?VAR0 . " +
        "  ?VAR2 <http://www.hospital-a.example/heartcenter/ontologies/DataNodes.owl#contains> ?VAR1 . " + 
        "  ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoLaterThan> ?VAR3 . " +
        "  ?VAR2 <http://www.hospital-a.example/heartcenter/ontologies/DataNodes.owl#contains> ?VAR4 . " +
        "  ?VAR4 <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> " +
        "<tag:info@records.example,2007:PatientRecordTerms#Event_evaluation_cardiac_catheterization> . " + 
        "  ?VAR4 <tag:info@records.example,2009:TemporalTerms#startsNoEarlierThan> ?VAR5 . " +
        "  FILTER (?VAR3 > ?VAR5) " + 
        "  ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoLaterThan> ?VAR6 . " +
        "  FILTER (?VAR6 > xsd:dateTime(\"2007-12-31T23:59:59\")) " + 
        "  FILTER (xsd:dateTime(\"2009-01-01T00:00:00\") > ?VAR6) " + 
        "  ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoEarlierThan> ?VAR7 . " + 
        "  ?VAR4 <tag:info@records.example,2007:PatientRecordTerms#hasFinding> ?VAR8 . " +
        "  ?VAR8 <tag:info@records.example,2007:PatientRecordTerms#hasCoronaryArtery> " + 
        "<tag:info@records.example,2007:PatientRecordTerms#CoronaryArtery_left_anterior_descending> . " +
        "  ?VAR8 <tag:info@records.example,2007:PatientRecordTerms#hasVesselStenosisDegree> ?VAR9 . " + 
        "  FILTER (?VAR9 > xsd:float(0)) " + 
        "  ?VAR2 <http://www.hospital-a.example/heartcenter/ontologies/DataNodes.owl#contains> ?VAR10 . " +
        "  ?VAR10 <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> " +
        "<tag:info@records.example,2007:PatientRecordTerms#Patient> . " + 
        "  ?VAR10 <tag:info@records.example,2007:PatientRecordTerms#hasSex> ?VAR11 . " + 
        "  ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoLaterThan> ?VAR12 . " +
        "}  ";
        
        q = QueryFactory.create(queryStringExOrder, Syntax.syntaxARQ);
        runQuery(q, dummyModel2, outStream, false);
                
        outStream.println("testCustomerMisc: start testing parallel optional with no common variable");
        String queryString2 = "PREFIX ORACLE_SEM_FS_NS: " +
                                    "  <http://oracle.com/semtech#> " +
                                    "select ?o where {<http://sub2> <http://www.w3.org/2003/01/geo/wgs84_pos#long> ?o. " +
                                    "   OPTIONAL {" +
                                    "              <http://sub2> <foaf:depiction> ?depiction . " +
                                    "} OPTIONAL { <http://sub3> <http://p> <http://z> }}";
        
        q = QueryFactory.create(queryString2, Syntax.syntaxARQ);
        runQuery(q, dummyModel2, outStream, false);
        
        graph.close();
        
        oracle.dispose();

    }
    
   
    
    /**
     * Method to test reading a whole graph into an in-memory model
     */
    public void testReadBigModel(String dbUrl, String userId, String password, String graphName, PrintStream outStream) 
    throws SQLException, 
           IOException{
        
        Oracle oracle = new Oracle(dbUrl, userId, password);
        
        GraphOracleSem graph =  new GraphOracleSem(oracle, graphName);
        
        long startTime = System.currentTimeMillis();
    
        outStream.println("testReadBigModel: start");   
        Model user1 = ModelFactory.createDefaultModel();
        
        // Every triple of the database graph is copied into the in-memory model, so the whole
        // graph is held in memory. The printed size is the number of triples copied.
        GraphUtil.addInto(user1.getGraph(), graph);
        
        outStream.println("testReadBigModel: size after adding " + user1.size());        
        outStream.println("testReadBigModel: done");
        
        long endTime = System.currentTimeMillis();
            
    
        // The elapsed time covers the copy and the size call, but not closing the graph or
        // disposing the connection.
        outStream.println("testReadBigModel elapsed time (ms) = " + (endTime - startTime));
        graph.close();
        
        oracle.dispose();
    }

    
    
  
    /**
     * This runs a sparql update query and show its result
     */
    public void testSparqlUpdate(String szHost, String szUsername, String szPassword, String szSid, PrintStream ps)
    throws SQLException, IOException
    {
      Oracle oracle = new Oracle(szHost, szUsername, szPassword);
      ModelOracleSem modelMain1 =  ModelOracleSem.createOracleSemModel(oracle, szSid);

      // These publisher triples go in the default model; their subjects equal the named-graph URIs
      // added below, so ?g in the query joins on them.
      modelMain1.getGraph().add(Triple.create(NodeFactory.createURI("http://example.org/bob"), NodeFactory.createURI("http://purl.org/dc/elements/1.1/publisher"), NodeFactory.createLiteral("Bob Hacker")));
      modelMain1.getGraph().add(Triple.create(NodeFactory.createURI("http://example.org/alice"), NodeFactory.createURI("http://purl.org/dc/elements/1.1/publisher"), NodeFactory.createLiteral("alice Hacker")));

      Dataset ds = DatasetFactory.create();
      ds.setDefaultModel(modelMain1);

      // The suffixes "1" and "2" keep Bob's and Alice's triples in models separate from the main
      // one.
      ModelOracleSem modelBob =  ModelOracleSem.createOracleSemModel(oracle, szSid + "1");
      // The same triple is added to both named models, so each publisher matches two mailboxes:
      // four solutions in all (bob@example, dumb@example for Bob; alice@example, dumb@example for
      // Alice).
      Triple t = Triple.create(NodeFactory.createURI("urn:dumb"), NodeFactory.createURI("http://xmlns.com/foaf/0.1/mbox"), NodeFactory.createURI("mailto:dumb@example"));
      modelBob.getGraph().add(Triple.create(NodeFactory.createURI("urn:bob"), NodeFactory.createURI("http://xmlns.com/foaf/0.1/name"), NodeFactory.createLiteral("Bob")));
      modelBob.getGraph().add(Triple.create(NodeFactory.createURI("urn:bob"), NodeFactory.createURI("http://xmlns.com/foaf/0.1/mbox"), NodeFactory.createURI("mailto:bob@example")));
      modelBob.getGraph().add(t);

      ModelOracleSem modelAlice =  ModelOracleSem.createOracleSemModel(oracle, szSid + "2");
      modelAlice.getGraph().add(Triple.create(NodeFactory.createURI("urn:alice"), NodeFactory.createURI("http://xmlns.com/foaf/0.1/name"), NodeFactory.createLiteral("Alice")));
      modelAlice.getGraph().add(Triple.create(NodeFactory.createURI("urn:alice"), NodeFactory.createURI("http://xmlns.com/foaf/0.1/mbox"), NodeFactory.createURI("mailto:alice@example")));
      modelAlice.getGraph().add(t);

      // Query over the named graphs, selecting the publisher of each graph
      String szQuery2 = " PREFIX foaf: <http://xmlns.com/foaf/0.1/> "
                     + " PREFIX dc: <http://purl.org/dc/elements/1.1/> "
                     + "   SELECT ?who ?g ?mbox "
                     + " FROM NAMED <http://example.org/alice> "
                     + " FROM NAMED <http://example.org/bob> "
                     + " WHERE "
                     + " { "
                     + "    ?g dc:publisher ?who . "
                     + "    GRAPH ?g { ?x foaf:mbox ?mbox } "
                     + " } ";

      Query q = null;
      QueryExecution qe = null;
      // These names must match the FROM NAMED URIs and the dc:publisher subjects, or the GRAPH
      // pattern finds nothing.
      ds.addNamedModel("http://example.org/bob", modelBob);
      ds.addNamedModel("http://example.org/alice", modelAlice);
      q = QueryFactory.create(szQuery2);
      qe = QueryExecutionFactory.create(q, ds);
      try
      {
        ResultSet rs = qe.execSelect();
        while (rs.hasNext())
        {
          QuerySolution s = rs.nextSolution();
          ps.println("soln "  + s);
        }
      }
      finally
      {
        qe.close();
      }

     String update = " PREFIX dc: <http://purl.org/dc/elements/1.1/> "
                  + " INSERT DATA "
                  + " { <http://example/book3> dc:title    \"A new book\" ; "
                  + "                          dc:creator  \"A.N.Other\" . "
                 + " }   ";

      ps.println("testSparqlUpdate: A simple update");
      // The insert goes into modelMain1, the default model, so the dump below shows the two new
      // triples next to the publisher triples.
      UpdateAction.parseExecute(update, modelMain1);

      // Null in every position matches any node, so this lists every triple in the graph.
      ExtendedIterator iter = modelMain1.getGraph().find(null,null, null);
      if (iter.hasNext())
      {
        while (iter.hasNext())
        {
          ps.println("testSparqlUpdate: soln = "  + iter.next());
        }
      }

      // The model is closed before the Oracle connection it was built on is disposed.
      modelMain1.close();
      oracle.dispose();
    }

    /**
     * This test runs a series Sparql query with each run's time spit out
     *
     */
    public void testSeriesSparqlQuery(String szHost, String szUsername,
        String szPassword, String szSid, boolean bOrdered, int nLimit,
        int nDop, int nRuns, Object[] aSparqlQueryFiles, PrintStream ps)
    throws SQLException, IOException
    {
      Oracle oracle = new Oracle(szHost, szUsername, szPassword);
      GraphOracleSem graphMain = new GraphOracleSem(oracle, szSid);
      ModelOracleSem modelMain =  new ModelOracleSem(graphMain);

      // Loop through all the query files.
      String szQueries[] = new String[aSparqlQueryFiles.length];
      for (int n = 0; n < aSparqlQueryFiles.length; n++)
      {
        // Each element must be a String file path; anything else throws ClassCastException.
        String szQueryFile = (String)aSparqlQueryFiles[n];

        // Read in the sparql query
        BufferedInputStream input = new BufferedInputStream(
            new FileInputStream(szQueryFile));
        BufferedReader rdr = new BufferedReader(new InputStreamReader(input));
        StringBuffer strb = new StringBuffer();

        try
        {
          String szLine = null;
          while ((szLine=rdr.readLine()) != null)
          {
            // Trimmed lines are joined with single spaces, so the whole query ends up on one line.
            strb.append(szLine.trim()).append(" ");
          }
          rdr.close();
          rdr = null;
          input = null;

          StringBuilder strbParams = new StringBuilder();
          if (bOrdered)
            strbParams.append("ORDERED,");

          // A dop of 0 or 1 adds no hint.
          if (nDop > 1)
            strbParams.append("dop=").append(nDop).append(",");

          // Adding ORDERED & dop hints to the query
          if (strbParams.length() == 0)
            szQueries[n] = strb.toString();
          else
          {
            szQueries[n] = strb.toString().replaceFirst("PREFIX",
              "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#"
                + strbParams.toString() + "> PREFIX ");
          }

          // LIMIT is added to the end of the query only for positive values; zero or negative
          // means no limit.
          if (nLimit > 0)
            szQueries[n] += " LIMIT " + nLimit;

          ps.print("\nQuery for file " + szQueryFile +
                " is\n==========================\n" + 
                 szQueries[n] + "\n" + "============================\n"); 

          // The flag is read again for each file, and any case of "true" turns dumping on.
          boolean bDumpResult = "true".equalsIgnoreCase(
              System.getProperty("oracle.spatial.rdf.client.jena.dumpTestResults"));
          ps.println("dumpTestResults " + Boolean.toString(bDumpResult));

          // Run the query
          for (int nRun = 0; nRun < nRuns; nRun++)
          {
            // Wall-clock time covers parsing, execution, output and any CONSTRUCT retry.
            long nBefore = System.currentTimeMillis();
            try
            {
              runQuery(QueryFactory.create(szQueries[n], Syntax.syntaxARQ), modelMain, ps, bDumpResult);
            }
            catch(Throwable t)
            { 
              // A failure whose message holds this phrase after its first character is taken as a
              // CONSTRUCT query and run again with execConstruct; other failures are printed, and
              // the remaining runs go on.
              if (t.getMessage().indexOf("from a CONSTRUCT query") > 0)
              {
                ps.println("It is a CONSTRUCT query ...");
                // It is a CONSTRUCT query
                QueryExecution qe = null;
                try
                {
                  qe = QueryExecutionFactory.create(QueryFactory.create(szQueries[n], Syntax.syntaxARQ), modelMain);
                  Model model = qe.execConstruct();
                  if (bDumpResult)
                    ps.println(model.toString());
                }
                catch(Throwable t2)
                {
                  ps.println("output construct results error " + t2);
                }
                finally 
                {
                  if (qe != null)
                     qe.close();
                  qe = null;
                }
                ps.println("CONSTRUCT query done");
              }
              else
              {
                ps.println("Hit exception " + t.getMessage());
              }
            }
            long nAfter = System.currentTimeMillis();
            // Run numbers are printed from 1.
            ps.println("Query elapsed [VOLATILE] time (ms) = " + (nAfter - nBefore) + ", for run " + (nRun+1));
          }
        }
        finally
        {
          rdr = null;
          input = null;
          strb = null;
        }
      }

      // The graph is closed before the connection is disposed.
      graphMain.close();
      oracle.dispose();
    }

    /**
     * This test runs a series Sparql query with each run's time spit out
     *
     * This test takes a mapping file that maps A => B (A go to B)
     * and replaces every A found in the queries by B.
     */
    public void testSeriesSparqlQueryWithInf(String szHost, String szUsername,
        String szPassword, String szSid, String szAttachModelOwners, String szAttachModels, String szURIMappingFile, boolean bOrdered, int nLimit,
        int nDop, int nRuns, Object[] aSparqlQueryFiles, PrintStream ps)
    throws SQLException, IOException
    {
      oracle.spatial.rdf.client.jena.Oracle oracle = new Oracle(szHost, szUsername, szPassword);
      Attachment attach = null;
      // "-" means no owner list: an empty owner array with szAttachModels as the single model.
      if ("-".equalsIgnoreCase(szAttachModelOwners))
      {
        attach = Attachment.createInstance(new String[0], new String[] {szAttachModels}, InferenceMaintenanceMode.NO_UPDATE, QueryOptions.ALLOW_QUERY_INVALID_AND_DUP);
      }
      else
      {
       attach = Attachment.createInstance(szAttachModelOwners, szAttachModels, InferenceMaintenanceMode.NO_UPDATE, QueryOptions.ALLOW_QUERY_INVALID_AND_DUP);
      }

      // The attachment makes the graph query the attached models as well.
      GraphOracleSem graphMain = new GraphOracleSem(oracle, szSid, attach, true);
      ModelOracleSem modelMain =  new ModelOracleSem(graphMain);

      // Loop through all the query files.
      String szQueries[] = new String[aSparqlQueryFiles.length];

      // Mapping and value count map.
      Properties propMapping = new Properties();
      // Holds, for each replacement URI, the number of mapping lines naming it plus one: a URI
      // named once stores 2, twice stores 3.
      Map        mapValueCount = new HashMap();

      // Reading in the old / new of uri mapping
      Set setMappingkeys = null;
      if ((szURIMappingFile != null)
        && (szURIMappingFile.trim().length() > 0))
      {
        ps.println("start reading in the mapping");
        BufferedInputStream inputMap = new BufferedInputStream(
            new FileInputStream(szURIMappingFile));
        BufferedReader      fileReader = new BufferedReader(new InputStreamReader(inputMap)); 
        String szLine = null;
        while ((szLine = fileReader.readLine()) != null)
        {
          // Only lines containing "http" are read; their first two whitespace-separated tokens are
          // old and new URI, and fewer than two tokens throws NoSuchElementException. A repeated
          // old URI keeps its last mapping.
          int nPos = szLine.indexOf("http");
          if (nPos >= 0)
          {
            StringTokenizer strToken = new StringTokenizer(szLine, " \n\r\t"); 
            String szURIOne = strToken.nextToken();
            String szURITwo = strToken.nextToken();
            ps.println("Maintain propMapping : " + szURIOne + " ======> " + szURITwo);
            propMapping.setProperty(szURIOne, szURITwo);

            // On the first sighting the count starts at 1, then 1 is added.
            Integer nCount = (Integer)mapValueCount.get(szURITwo);
            if (nCount == null)
              nCount = new Integer(1);
            nCount = nCount + 1;
            mapValueCount.put(szURITwo, nCount);

            ps.println("Maintain dupMap : " + szURITwo + " === count ===> " + nCount);
          }
        }
        fileReader.close();

        // Get key mapping
        setMappingkeys = propMapping.keySet(); 
      }

      for (int n = 0; n < aSparqlQueryFiles.length; n++)
      {
        String szQueryFile = (String)aSparqlQueryFiles[n];

        // Read in the sparql query
        BufferedInputStream input = new BufferedInputStream(
            new FileInputStream(szQueryFile));
        BufferedReader rdr = new BufferedReader(new InputStreamReader(input));
        StringBuffer strb = new StringBuffer();

        try
        {
          String szLine = null;
          while ((szLine=rdr.readLine()) != null)
          {
            strb.append(szLine.trim()).append(" ");
          }
          rdr.close();
          rdr = null;
          input = null;

          StringBuilder strbParams = new StringBuilder();
          if (bOrdered)
            strbParams.append("ORDERED,");

          if (nDop > 1)
            strbParams.append("dop=").append(nDop).append(",");

          // Adding ORDERED & dop hints to the query
          String szQueryNew = null;
          if (strbParams.length() == 0)
            szQueryNew = strb.toString();
          else
          {
            szQueryNew = strb.toString().replaceFirst("PREFIX",
              "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#"
                + strbParams.toString() + "> PREFIX ");
          }

          if (nLimit > 0)
            szQueryNew += " LIMIT " + nLimit;

          // Doing the mapping now
          if ((szURIMappingFile != null)
            && (szURIMappingFile.trim().length() > 0))
          {
            // It has mapping file to change the url 
            Iterator itKey = setMappingkeys.iterator();
            // Keys are applied in the hash order of the key set, so a new URI containing another
            // key may be rewritten again depending on that order.
            while (itKey.hasNext())
            {
              String szKey = (String)itKey.next();
              int nPos = szQueryNew.indexOf(szKey);
              if (nPos >= 0)
              {
                String szURLNew = (String)propMapping.get(szKey);
                // Literal replacement of every occurrence, not a regex.
                szQueryNew = szQueryNew.replace(szKey, szURLNew);
                ps.println("Found a match and replace it from szURI = " + szKey + " => " + szURLNew);
              }
            } 
          }

          // This sets the property for the whole JVM, and it stays set after this method returns.
          System.setProperty("oracle.spatial.rdf.client.jena.defaultUnique", "true");
          szQueries[n] = szQueryNew;

          ps.print("\nQuery for file " + szQueryFile +
                " is\n==========================\n" + 
                 szQueries[n] + "\n" + "============================\n"); 

          boolean bDumpResult = "true".equalsIgnoreCase(
              System.getProperty("oracle.spatial.rdf.client.jena.dumpTestResults"));
          ps.println("dumpTestResults " + Boolean.toString(bDumpResult));

          // Run the query
          for (int nRun = 0; nRun < nRuns; nRun++)
          {
            long nBefore = System.currentTimeMillis();
            try
            {
              // Result dumping is always requested here; bDumpResult only controls the CONSTRUCT
              // output below.
              runQuery(QueryFactory.create(szQueries[n], Syntax.syntaxARQ), modelMain, ps, true, mapValueCount);
            }
            catch(Throwable t)
            { 
              if (t.getMessage().indexOf("from a CONSTRUCT query") > 0)
              {
                ps.println("It is a CONSTRUCT query ...");
                // It is a CONSTRUCT query
                QueryExecution qe = null;
                try
                {
                  qe = QueryExecutionFactory.create(QueryFactory.create(szQueries[n], Syntax.syntaxARQ), modelMain);
                  Model model = qe.execConstruct();
                  if (bDumpResult)
                    ps.println(model.toString());
                }
                catch(Throwable t2)
                {
                  ps.println("output construct results error " + t2);
                }
                finally 
                {
                  if (qe != null)
                     qe.close();
                  qe = null;
                }
                ps.println("CONSTRUCT query done");
              }
              else
              {
                ps.println("Hit exception " + t.getMessage());
              }
            }
            long nAfter = System.currentTimeMillis();
            ps.println("Query elapsed [VOLATILE] time (ms) = " + (nAfter - nBefore) + ", for run " + (nRun+1));
          }
        }
        finally
        {
          rdr = null;
          input = null;
          strb = null;
        }
      }

      graphMain.close();
      oracle.dispose();
    }


	/**
	 * Runs query number choice and prints its results to pxs. Indices below 2000 query the model
	 * named modelName; 2000 and above query the model named modelName + "2" with modelName
	 * attached. The choice must lie in 0..2999 or indexing the array throws
	 * ArrayIndexOutOfBoundsException. Many indices in that range are never assigned and stay null.
	 * Note that the model data is written on every call, before the query runs.
	 */
	public void testOpExecutor(String dbUser, String dbPasswd, String connect,
			String modelName, int choice, PrintStream pxs) throws SQLException,
			IOException {
		// This single connection backs all three graphs below and is released only by the dispose
		// call at the end of the method.
		Oracle oracle = new Oracle(dbUser, dbPasswd, connect);

		GraphOracleSem gos = new GraphOracleSem(oracle, modelName);

		// Wrapping gos makes m1 and m1g views over the same stored model, so triples added through
		// m1g land in modelName.
		ModelCom m1 = new ModelCom(gos);
		Test.populateGraph(m1.getGraph());
		Graph m1g = m1.getGraph();
		// The dc:title objects below are four plain literals, one URI and one blank node. Queries
		// over dc:title therefore see all three kinds of object term, not only literals.
		m1g.add(Triple.create(NodeFactory.createURI("http://example.org/localBook"),
				NodeFactory.createURI("http://purl.org/dc/elements/1.1/title"), NodeFactory
						.createLiteral("Harry Potter and the Deathly Hallows")));
		m1g.add(Triple.create(NodeFactory.createURI("http://example.org/localBook2"),
				NodeFactory.createURI("http://purl.org/dc/elements/1.1/title"), NodeFactory
						.createLiteral("Harry Potter and the Prisoner Of Azkaban")));
		m1g.add(Triple.create(NodeFactory.createURI("http://example.org/localBook3"),
				NodeFactory.createURI("http://purl.org/dc/elements/1.1/title"), NodeFactory
						.createLiteral("Harry Potter and the Order of the Phoenix")));
		m1g.add(Triple.create(NodeFactory.createURI("http://example.org/localBook4"),
				NodeFactory.createURI("http://purl.org/dc/elements/1.1/title"), NodeFactory
						.createLiteral("Harry Potter and the Chamber of Secrets")));
		m1g.add(Triple.create(NodeFactory.createURI("http://example.org/localBook5"),
				NodeFactory.createURI("http://purl.org/dc/elements/1.1/title"), NodeFactory
						.createURI("http://title_as_uri")));
		m1g.add(Triple.create(NodeFactory.createURI("http://example.org/localBook6"),
				NodeFactory.createURI("http://purl.org/dc/elements/1.1/title"), NodeFactory
						.createBlankNode(AnonId.create("_:MyBN_title_as_BN").getBlankNodeId())));

		// These typed integer ages and dateTime births are the only dc:age and dc:birth data.
		// Queries 98 through 101 and 104 through 106 filter on them.
		m1g.add(Triple.create(NodeFactory.createURI("http://example.org/John"), NodeFactory
				.createURI("http://purl.org/dc/elements/1.1/age"), NodeFactory
				.createLiteral("11", null, XSDDatatype.XSDinteger)));
		m1g.add(Triple.create(NodeFactory.createURI("http://example.org/Amy"), NodeFactory
				.createURI("http://purl.org/dc/elements/1.1/age"), NodeFactory
				.createLiteral("4", null, XSDDatatype.XSDinteger)));
		m1g.add(Triple.create(NodeFactory.createURI("http://example.org/Amy"), NodeFactory
				.createURI("http://purl.org/dc/elements/1.1/birth"), NodeFactory
				.createLiteral("2007-12-31T10:01:00", null,
						XSDDatatype.XSDdateTime)));
		m1g.add(Triple.create(NodeFactory.createURI("http://example.org/Eric"), NodeFactory
				.createURI("http://purl.org/dc/elements/1.1/birth"), NodeFactory
				.createLiteral("2005-10-31T10:01:00", null,
						XSDDatatype.XSDdateTime)));

		// Second model, filled and closed before it is reopened at line 80 with an attachment. The
		// write therefore goes through a plain handle, and the attached handle is opened
		// afterwards.
		GraphOracleSem gos2 = new GraphOracleSem(oracle, modelName + "2");
		gos2.add(Triple.create(NodeFactory.createURI("http://m2/sub"), NodeFactory
				.createURI("http://purl.org/dc/elements/1.1/title"), NodeFactory
				.createLiteral("M2 literal title ")));
		gos2.close();

		// Attaches modelName to the second model. Queries 2000 and 2001 run against mos3 and see
		// modelName's data together with the single triple written above.
		Attachment at = Attachment.createInstance(modelName);
		boolean attch = true;
		GraphOracleSem gos3 = new GraphOracleSem(oracle, modelName + "2", at,
				attch);
		ModelOracleSem mos3 = new ModelOracleSem(gos3);

		// Builds a long literal: "start", then ",0" through ",3899", then "end". Its length works
		// out as 5 + 3900 commas + 14490 digits (10×1 + 90×2 + 900×3 + 2900×4) + 3 = 18398
		// characters. It is stored as another dc:title, so every dc:title query, including 96 and
		// 97 with skip_clob set to t and f, returns it alongside the short titles.
		StringBuffer sb = new StringBuffer();
		sb.append("start");
		for (int i = 0; i < 3900; i++) {
			sb.append("," + i);
		}
		sb.append("end");
		Triple t = Triple
				.create(NodeFactory
						.createURI("http://example.org/sub_for_long_literal"),
						NodeFactory
								.createURI("http://purl.org/dc/elements/1.1/title"),
						NodeFactory.createLiteral(sb.toString(), null,
								new BaseDatatype(XSD.xstring.getURI())));
		m1g.add(t);

		// The array is sparse, indexed by test number. Gaps such as 22–30 and 57–59 are left null.
		String query_array[] = new String[3000];
		query_array[0] = " SELECT ?object "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";

		query_array[1] = " SELECT ?subject ?object WHERE { "
				+ "?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";

		query_array[2] = " SELECT ?subject ?object ?o3   WHERE "
				+ "{ ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object .  "
				+ "?object <http://www.w3.org/2000/01/rdf-schema#subClassOf> ?o3 .} ";
		query_array[3] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  SELECT ?name ?depiction  WHERE {           ?person foaf:name ?name .          OPTIONAL {              ?person foaf:depiction ?depiction . OPTIONAL { ?depiction ?p ?o }         } . } ";

		query_array[4] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?name ?depiction  WHERE {                ?person rdf:type foaf:Person .                         ?person foaf:name ?name .          OPTIONAL {              ?person foaf:depiction ?depiction .          } . } ";
		query_array[5] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?name ?person  WHERE {                ?person rdf:type foaf:Person .                         ?person foaf:name ?name .          FILTER regex(str(?name), \".*\")  } ";
		query_array[6] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?name ?depiction  WHERE {                ?person rdf:type foaf:Person .                         ?person foaf:name ?name .          FILTER regex(str(?name), \".*name\")          FILTER regex(str(?name), \".*x.*\", \"i\"  )  } ";
		query_array[7] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?name ?depiction  WHERE {                ?person rdf:type foaf:Person .                         ?person foaf:name ?name .          FILTER (regex(str(?name), \".*name\") || regex(str(?name), \".*x.*\", \"i\"  ))  } ";
		query_array[8] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?name ?depiction  WHERE {                ?person rdf:type foaf:Person .                         ?person foaf:name ?name .          FILTER (regex(str(?name), \".*name\") || (regex(str(?name), \".*x.*\", \"i\"  ) && regex(str(?name), \".*y.*\", \"i\"  )))  } ";
		query_array[9] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?name ?depiction  WHERE {                ?person rdf:type foaf:Person .                         ?person foaf:name ?name .          FILTER (regex(str(?name), \".*name\") || (regex(str(?name), \".*x.*\", \"i\"  ) && regex(str(?name), \".*y.*\", \"i\"  )))          FILTER (regex(str(?name), \".*na4me\") || (regex(str(?name), \".*ax2.*\", \"i\"  ) && regex(str(?name), \".*2y.*\", \"i\"  )))  } ";
		query_array[10] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> "
				+ "SELECT ?a ?b "
				+ "{ ?b dc:title ?title .  SERVICE <http://sparql.org/books/sparql> { ?s dc:title ?title . ?s dc:creator ?a } } ";
		query_array[11] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/> SELECT *  "
				+ "WHERE {{ ?person rdf:type foaf:Person}" + " UNION "
				+ " { ?person foaf:name ?name } } ";
		query_array[12] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?person "
				+ "WHERE {{ ?person rdf:type foaf:Person}"
				+ " UNION "
				+ " { ?person foaf:name ?name } } ";
		query_array[13] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?person ?name "
				+ "WHERE {  ?alice foaf:name ?person ."
				+ "  { SELECT * WHERE {"
				+ "        ?name foaf:name ?person"
				+ "        OPTIONAL { ?person ?x ?name1 }"
				+ "     } LIMIT 1   }}";
		query_array[14] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?person ?name "
				+ "WHERE {  {?alice foaf:knows ?person . } UNION {  { SELECT * WHERE {"
				+ "       ?person ?p ?name"
				+ "       OPTIONAL { ?person ?x ?name1 }"
				+ "     } LIMIT 1   }} }";

		query_array[15] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?person ?name "
				+ "WHERE {  {?alice foaf:knows ?person . } UNION {  { ?person ?p ?name."
				+ "       OPTIONAL { ?person ?x ?name1 }" + "     }  }}";

		query_array[16] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?title "
				+ "WHERE {  {?book dc:title ?title . } OPTIONAL { OPTIONAL { ?X ?P ?title} } }";

		query_array[17] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?x ?mbox "
				+ "WHERE {  OPTIONAL {?x <name> ?mbox  . } OPTIONAL { ?x <email> ?mbox } } ";

		query_array[18] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?x ?mbox "
				+ "WHERE { ?x dc:title ?mbox."
				+ " OPTIONAL {?x dc:title ?mbox. OPTIONAL { ?x <foaf> ?f } OPTIONAL { ?x <nick> ?y } } } ";

		query_array[19] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?x ?mbox "
				+ "WHERE { {?x dc:title ?mbox}. {?x dc:title ?mbox. }} ";

		query_array[20] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?x "
				+ "WHERE { {?x dc:title ?mbox}"
				+ " UNION { select * where {?x dc:title ?mbox.} limit 1 }} ";

		query_array[21] = " PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  "
				+ "PREFIX foaf: <http://xmlns.com/foaf/0.1/>  "
				+ "SELECT ?x "
				+ "WHERE { {?x dc:title ?mbox. ?x dc:title ?x1}"
				+ " { select ?x where { select distinct ?x ?mbox where { ?x dc:title ?mbox.} } } } ";

		// Queries 31 through 56 vary projection, ORDER BY direction, LIMIT and OFFSET over the
		// same rdf:type pattern, so their outputs can be compared row for row.
		query_array[31] = " SELECT ?subject "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";

		// Prefixes named ORACLE_SEM_* are declared but never used in the pattern. They have no
		// SPARQL meaning, so any effect they have comes from the adapter reading the prefix
		// declarations themselves.
		query_array[32] = "PREFIX myns:   <http://my.com/semtech/> "
				+ "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ORDERED> "
				+ " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";

		query_array[33] = " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  ORDER BY ?s "
				+ "  LIMIT 2 ";

		query_array[34] = " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  LIMIT 2 ";

		query_array[35] = " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  LIMIT 2  "
				+ " OFFSET 2 ";

		query_array[36] = "BASE <http://www.hospital.example/heartcenter/ontologies/DataNodes.owl#> "
				+ "PREFIX cpr: <http://purl.org/cpr/0.85#> "
				+ "PREFIX csqr: <tag:info@records.example,2008:CardiacSurgeryQualityReport#> "
				+ "PREFIX cyc: <http://sw.cyc.com/2006/07/27/cyc#> "
				+ "PREFIX dnode: <http://www.hospital.example/heartcenter/ontologies/DataNodes.owl#> "
				+ "PREFIX owl: <http://www.w3.org/2000/07/owl#> "
				+ "PREFIX ptrec: <tag:info@records.example,2007:PatientRecordTerms#> "
				+ "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
				+ "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "
				+ "PREFIX ro: <http://www.obofoundry.org/ro/ro.owl#> "
				+ "PREFIX sts: <tag:info@records.example,2008:STS.2.61#> "
				+ "PREFIX TemporalTerms: <tag:info@records.example,2009:TemporalTerms#> "
				+ "PREFIX time: <http://www.w3.org/2006/time#> "
				+ "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> "
				+ "SELECT ?VAR0 ?VAR1 ?VAR2 ?VAR3 ?VAR4 ?VAR5 ?VAR6 ?VAR7 ?VAR8 ?VAR9 ?VAR10 ?VAR11 ?VAR12 "
				+ "WHERE { "
				+ "  ?VAR0 <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <tag:info@records.example,2007:PatientRecordTerms#SurgicalProcedure_vascular_coronary_artery_bypass> . "
				+ "  ?VAR1 <http://www.w3.org/2006/time#intervalContains> ?VAR0 . "
				+ "  ?VAR2 <http://www.hospital.example/heartcenter/ontologies/DataNodes.owl#contains> ?VAR1 . "
				+ "  ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoLaterThan> ?VAR3 . "
				+ "  ?VAR2 <http://www.hospital.example/heartcenter/ontologies/DataNodes.owl#contains> ?VAR4 . "
				+ "  ?VAR4 <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <tag:info@records.example,2007:PatientRecordTerms#Event_evaluation_cardiac_catheterization> . "
				+ "  ?VAR4 <tag:info@records.example,2009:TemporalTerms#startsNoEarlierThan> ?VAR5 . "
				+ "  FILTER (?VAR3 > ?VAR5) "
				+ "  ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoLaterThan> ?VAR6 . "
				+ "  FILTER (?VAR6 > xsd:dateTime(\"2007-12-31T23:59:59\")) "
				+ "  FILTER (xsd:dateTime(\"2009-01-01T00:00:00\") > ?VAR6) "
				+ "  ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoEarlierThan> ?VAR7 . "
				+ "  ?VAR4 <tag:info@records.example,2007:PatientRecordTerms#hasFinding> ?VAR8 . "
				+ "  ?VAR8 <tag:info@records.example,2007:PatientRecordTerms#hasCoronaryArtery> <tag:info@records.example,2007:PatientRecordTerms#CoronaryArtery_left_anterior_descending> . "
				+ "  ?VAR8 <tag:info@records.example,2007:PatientRecordTerms#hasVesselStenosisDegree> ?VAR9 . "
				+ "  FILTER (?VAR9 > xsd:float(0)) "
				+ "  ?VAR2 <http://www.hospital.example/heartcenter/ontologies/DataNodes.owl#contains> ?VAR10 . "
				+ "  ?VAR10 <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <tag:info@records.example,2007:PatientRecordTerms#Patient> . "
				+ "  ?VAR10 <tag:info@records.example,2007:PatientRecordTerms#hasSex> ?VAR11 . "
				+ "  ?VAR1 <tag:info@records.example,2009:TemporalTerms#startsNoLaterThan> ?VAR12 . "
				+ "}  ";

		query_array[37] = " PREFIX books:   <http://example.org/book/>  "
				+ "PREFIX dc:      <http://purl.org/dc/elements/1.1/> "
				+ " PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> "
				+ " SELECT ?book ?title "
				+ " WHERE   "
				+ " { ?book dc:title ?title FILTER (?title < xsd:string(\"ehllo\")) "
				+ " } ";

		query_array[38] = "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ORDERED>  "
				+ "PREFIX books:   <http://example.org/book/> "
				+ " PREFIX dc:      <http://purl.org/dc/elements/1.1/> "
				+ " PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> "
				+ " SELECT ?book ?title "
				+ " WHERE   "
				+ " { ?book dc:title ?title FILTER (?title = xsd:boolean(\"true\")) "
				+ " } ";

		query_array[39] = "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ORDERED>  "
				+ "PREFIX books:   <http://example.org/book/> "
				+ " PREFIX dc:      <http://purl.org/dc/elements/1.1/> "
				+ " PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> "
				+ " SELECT ?book ?title "
				+ " WHERE   "
				+ " { ?book dc:title ?title FILTER (?title != xsd:boolean(\"true\")) "
				+ " } ";

		query_array[40] = " PREFIX books:   <http://example.org/book/>  "
				+ "PREFIX dc:      <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>  "
				+ "SELECT ?title "
				+ " WHERE   " + " { ?book dc:title ?title . " + " } ";

		query_array[41] = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ORDERED>  "
				+ "PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#leading(t0,t1),use_nl(?book,?title),no_index(?book)>  "
				+ "PREFIX books:   <http://example.org/book/> "
				+ " PREFIX dc:      <http://purl.org/dc/elements/1.1/> "
				+ " PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> "
				+ " SELECT ?book ?title "
				+ " WHERE   "
				+ " { ?book dc:title ?title FILTER (?title != xsd:boolean(\"true\")) "
				+ " } ";

		// timeout=1 is paired with a four-step chain over all triples, a pattern that can grow
		// large with the data.
		query_array[42] = "PREFIX myns:   <http://my.com/semtech/> "
				+ "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ORDERED,timeout=1> "
				+ " SELECT * "
				+ "WHERE { ?subject ?p ?o . ?o ?p1 ?o2 . ?o2 ?p2 ?o3 . ?o3 ?p3 ?o4} ";

		query_array[43] = " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by ?subject ";

		query_array[44] = " SELECT ?object "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by ?subject ";

		query_array[45] = " SELECT ?object "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by ?subject "
				+ "  LIMIT 1 ";

		query_array[46] = 
			" SELECT ?object " +
			"WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } " +
			"  order by desc(?subject) asc(?object) " ;

		query_array[47] = " SELECT ?object "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by ?subject "
				+ "  LIMIT 1  "
				+ " OFFSET 1 ";

		query_array[48] = " SELECT ?object "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by asc(?subject) " + "  LIMIT 1 ";

		query_array[49] = " SELECT ?object " +
				"WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } " +
				"  order by asc(?subject) " ;

		query_array[50] = " SELECT ?object " +
				"WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } " +
				"  order by desc(?subject) " ;

		query_array[51] = " SELECT ?object "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by asc(?subject) " + "  LIMIT 1  "
				+ " OFFSET 1 ";

		query_array[52] = " SELECT ?subject ?object "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by asc(?subject) ";

		query_array[53] = " SELECT ?subject ?object "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by desc(?subject) ";

		query_array[54] = " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by asc(?subject) ";

		query_array[55] = " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  order by desc(?subject) ";

		query_array[56] = " SELECT ?object "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "";

		// Queries 60 through 80 put expressions in the SELECT list. They cover standard fn:, ARQ
		// afn:, the oext: and ouext: namespaces and an ORACLE_SEM_OP_NS-prefixed name.
		query_array[60] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "SELECT (?object as ?object1) "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[61] = " PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "SELECT ?subject (afn:namespace(?object) as ?object1) "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";

		query_array[62] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "SELECT (fn:upper-case(?object) as ?object1) "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[63] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  oext: <http://oracle.com/semtech/jena-adapter/ext/function#>  "
				+ "SELECT (oext:upper-literal(?object) as ?object1) "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[64] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX ORACLE_SEM_OP_NS:   <http://oracle.com/semtech#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "SELECT ?subject (ORACLE_SEM_OP_NS:upper-case(?object) as ?object1) "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[65] = " PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } "
				+ "  ORDER BY fn:upper-case(?s) " + "  LIMIT 2 ";

		query_array[67] = "PREFIX myns:   <http://my.com/semtech/> "
				+ "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#dop=2> "
				+ " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";

		query_array[68] = "PREFIX myns:   <http://my.com/semtech/> "
				+ "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#timeout=3> "
				+ " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";

		query_array[69] = "PREFIX myns:   <http://my.com/semtech/> "
				+ "PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#use_hash(t0,t1),leading(t0,t1,?object)> "
				+ " SELECT * "
				+ "WHERE { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object } ";

		query_array[70] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "SELECT (?object as ?object) (?subject as ?subject) "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[73] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  oext: <http://oracle.com/semtech/jena-adapter/ext/function#>  "
				+ "SELECT (oext:lower-literal(?object) as ?object1) "
				+ "WHERE { ?subject dc:title ?object } ";

		// Same projection as 2001 except allow_dup=t instead of f. It is reused unchanged as 2000,
		// so the two settings can be run against the attached model.
		query_array[74] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
				+ "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#allow_dup=t>  "
				+ "PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  oext: <http://oracle.com/semtech/jena-adapter/ext/function#>  "
				+ "SELECT (oext:build-uri-for-id(?object) as ?object1) "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[75] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  oext: <http://oracle.com/semtech/jena-adapter/ext/function#>  "
				+ "SELECT (oext:dummy(?object) as ?object1) (oext:build-uri-for-id(?subject) as ?sub_rid) "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[76] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  oext: <http://oracle.com/semtech/jena-adapter/ext/function#>  "
				+ "SELECT (oext:literal-strlen(?object) as ?objlen) (oext:build-uri-for-id(?subject) as ?sub_rid) ?object "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[78] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  ouext: <http://oracle.com/semtech/jena-adapter/ext/user-def-function#>  "
				+ "SELECT (ouext:my_func(?object) as ?obj1) "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[79] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  ouext: <http://oracle.com/semtech/jena-adapter/ext/user-def-function#>  "
				+ "SELECT ?subject ?object (ouext:my_strlen(?object) as ?obj1) "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[80] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  ouext: <http://oracle.com/semtech/jena-adapter/ext/user-def-function#>  "
				+ "SELECT (ouext:my_shorten_str(?object, \"12\") as ?obj1) ?subject "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[81] =
			"PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  " +
			"SELECT ?x " +
			"{ ?x a dc:Toy .  " +
			"{ SELECT ?x ( count(?order1) as ?q ) " +
			"{ ?x dc:title ?order1 } " +
			"} " +
			"}";

		query_array[90] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  ouext: <http://oracle.com/semtech/jena-adapter/ext/user-def-function#>  "
				+ "SELECT distinct ?subject "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[91] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  ouext: <http://oracle.com/semtech/jena-adapter/ext/user-def-function#>  "
				+ "SELECT distinct ?object "
				+ "WHERE { ?subject dc:title ?object } ";

		query_array[92] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  ouext: <http://oracle.com/semtech/jena-adapter/ext/user-def-function#>  "
				+ "SELECT ?s ?o ?o1 " +
				" where { " +
				"{SERVICE <http://sparql.org/books/sparql> { ?s ?p ?o }} " +
				"?o ?p1 ?o1 " +
				"} ";

		query_array[93] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  ouext: <http://oracle.com/semtech/jena-adapter/ext/user-def-function#>  "
				+ "SELECT ?s ?s1 ?o " +
				" where { " +
				"?s1 ?p1 ?s . " +
				"{SERVICE <http://sparql.org/books/sparql> { ?s ?p ?o }} " +
				"} ";

		query_array[96] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> "
				+ "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#skip_clob=t>  "
				+ "PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  ouext: <http://oracle.com/semtech/jena-adapter/ext/user-def-function#>  "
				+ "SELECT ?subject ?object " +
				"WHERE { ?subject dc:title ?object } "
				;

		query_array[97] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> "
				+ "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#skip_clob=f>  "
				+ "PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
				+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
				+ "PREFIX  ouext: <http://oracle.com/semtech/jena-adapter/ext/user-def-function#>  "
				+ "SELECT ?subject ?object " +
				"WHERE { ?subject dc:title ?object } "
				;
		// Queries 98 through 101 carry extra filter text in prefix IRIs over the typed dc:age and
		// dc:birth values. The text is percent-encoded from 99 on, because the IRI syntax does not
		// allow some of its characters, such as spaces, raw.
		query_array[98] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> "
				+ "PREFIX ORACLE_SEM_AP_NS:   <http://www.oracle.com/semtech#label$decode(object$RDFLTYP%2C'http://www.w3.org/2001/XMLSchema#integer'%2Cobject%2Cnull)%3C10> " +
							"SELECT ?subject ?object " +
							"WHERE { ?subject dc:age ?object } "
							;
		query_array[99] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> "
			+ "PREFIX ORACLE_SEM_UEAP_NS:   <http://www.oracle.com/semtech#decode(object%24RDFLTYP%2C'http%3A%2F%2Fwww.w3.org%2F2001%2FXMLSchema%23integer'%2Cobject%2Cnull)%20%3C%2010> " +
						"SELECT ?subject ?object " +
						"WHERE { ?subject dc:age ?object } "
						;
		query_array[100] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> "
			+ "PREFIX ORACLE_SEM_UEAP_NS:   <http://www.oracle.com/semtech#decode(object%24RDFLTYP%2C'http%3A%2F%2Fwww.w3.org%2F2001%2FXMLSchema%23decimal'%2Cobject%2Cnull)%20%3C%2010> "
			+ "PREFIX ORACLE_SEM_UEPJ_NS:   <http://oracle.com/semtech#object$RDFLTYP,object> "
			+ "SELECT ?subject ?object " +
						"WHERE { ?subject dc:age ?object } "
						;
		query_array[101] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> "			
			+ "PREFIX ORACLE_SEM_UEAP_NS:   <http://www.oracle.com/semtech#TO_TIMESTAMP(decode(object%24RDFLTYP%2C'http%3A%2F%2Fwww.w3.org%2F2001%2FXMLSchema%23dateTime'%2Cobject%2Cnull)%2C%20'YYYY-MM-DD%20%22T%22HH24%3AMI%3ASS')%20%3E%20TO_TIMESTAMP('2006-12-31T10%3A01%3A00'%20%2C'YYYY-MM-DD%20%22T%22HH24%3AMI%3ASS')%20> " +
			"SELECT ?subject ?object "  +
			"WHERE { ?subject dc:birth ?object } "
			;	
		// Same text as query 3. Query 103 repeats it with jena_executor=t, so the two outputs can
		// be compared directly.
		query_array[102] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/>  SELECT ?name ?depiction  WHERE {           ?person foaf:name ?name .          OPTIONAL {              ?person foaf:depiction ?depiction . OPTIONAL { ?depiction ?p ?o }         } . } ";
		query_array[103] = " PREFIX foaf: <http://xmlns.com/foaf/0.1/> PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#jena_executor=t>  SELECT ?name ?depiction  WHERE {           ?person foaf:name ?name .          OPTIONAL {              ?person foaf:depiction ?depiction . OPTIONAL { ?depiction ?p ?o }         } . } ";
		  // Queries 104 and 105 pass encoded text through the ORACLE_SEM_UEAP_NS prefix so the
		  // adapter's handling of that prefix can be exercised.
		  query_array[104] =  "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> "
			  + "PREFIX ORACLE_SEM_UEAP_NS:   <http://www.oracle.com/semtech#1%3D1%3B%20drop%20table%20xyz> "
			  + "SELECT ?subject ?object WHERE { ?subject dc:age ?object } ";
		  query_array[105] =  "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> "
			  + "PREFIX ORACLE_SEM_UEAP_NS:   <http://www.oracle.com/semtech#1%3D1%20and%202%3C(select%20count(1)%20from%20dual)> "
			  + "SELECT ?subject ?object WHERE { ?subject dc:age ?object } ";
		   // Identical text to 105. Only the run differs: for choice 106 allowAP is switched off
		   // before execution.
		   query_array[106] =  query_array[105];
		// Queries 107 through 112 use LET, an ARQ extension. That is one reason parsing below uses
		// Syntax.syntaxARQ and not plain SPARQL.
		query_array[107] =  
			"PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  " +
			"SELECT ?x " +
			"WHERE { ?x dc:title ?t.  " +
			"OPTIONAL { ?t dc:age 1 . LET (?z := true) } " +
			"FILTER ( !BOUND(?z) )" +
			" } ";
		query_array[108] =  
			"PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  " +
			"SELECT ?x " +
			"WHERE { ?x dc:title ?t.  " +
			"OPTIONAL { ?t dc:age 1 . LET (?z := true) } " +
			"FILTER ( BOUND(?z) )" +
			" } ";
		query_array[109] =  
			"PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  " +
			"SELECT * WHERE " +
			"{ " +
			"?t dc:title ?x . " +
			"LET (?z := true)" +
			" } ";
		query_array[110] =  
			"PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  " +
			"SELECT ?t ?x ?z WHERE " +
			"{ " +
			"?t dc:title ?x . " +
			"LET (?z := true)" +
			" } ";
		query_array[111] =  
			" PREFIX  oext: <http://oracle.com/semtech/jena-adapter/ext/function#>  " +
			"PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  " +
			"SELECT ?t ?x ?z WHERE " +
			"{ " +
			"?t dc:title ?x . " +
			"LET (?z := oext:literal-strlen(?x))" +
			" } ";
		query_array[112] =  
			" PREFIX  oext: <http://oracle.com/semtech/jena-adapter/ext/function#>  " +
			"PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  " +
			"SELECT * WHERE " +
			"{ " +
			"?t dc:title ?x . " +
			"LET (?z := oext:literal-strlen(?x))" +
			" } ";
		query_array[120] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  " +
		"SELECT ?x ?x1 " +
		"WHERE { ?x dc:title ?t . " +
		" OPTIONAL { ?x dc:age 1 . LET (?x1 := ?x) } " +
		") } ";
		query_array[121] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> " +
		"PREFIX foaf: <http://xmlns.com/foaf/0.1/> " +
		"select ?p ?n ?rel where " +
		"{?p a foaf:Person " +
		" OPTIONAL {OPTIONAL {?p foaf:name ?n}" +
		" OPTIONAL {?p foaf:religion ?rel}}} ";
		query_array[122] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/> " +
		"PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#dop=2,timeout=10,qid=888> "+
		"PREFIX foaf: <http://xmlns.com/foaf/0.1/> " +
		"select ?p ?n ?rel where " +
		"{?p a foaf:Person " +
		" OPTIONAL {OPTIONAL {?p foaf:name ?n}" +
		" OPTIONAL {?p foaf:religion ?rel}}} ";
		// Property path with an inverse step and +. It parses only under the ARQ syntax selected
		// below.
		query_array[123] = "SELECT ?s ?o  WHERE { <http://a1> (<http://p1> / ^ <http://p1>)+ ?o. } ";
		query_array[2000] = query_array[74];
		query_array[2001] = "PREFIX  dc:   <http://purl.org/dc/elements/1.1/>  "
			+ "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#allow_dup=f>  "
			+ "PREFIX  fn: <http://www.w3.org/2005/xpath-functions#>  "
			+ "PREFIX  afn: <http://jena.hpl.hp.com/ARQ/function#>  "
			+ "PREFIX  oext: <http://oracle.com/semtech/jena-adapter/ext/function#>  "
			+ "SELECT (oext:build-uri-for-id(?object) as ?object1) "
			+ "WHERE { ?subject dc:title ?object } ";		

		// choices below 2000 run against the plain model, the others against the attached model
		if (choice < 2000) {
			// Keeps the current allowAP value so the override for query 106 can be put back
			// afterwards.
			boolean oraCR = Parameters.getInstance().allowAP();
			if (choice == 106) {
				oraCR = Parameters.getInstance().allowAP();
				Parameters.getInstance().setAllowAP(false);
			}
			// With -DinMem=true (any letter case), the data is copied into a default in-memory
			// Jena model and queried there instead. This branch first prints every triple and then
			// runs the chosen query, which gives a reference result for comparison.
			if ("true".equalsIgnoreCase(System.getProperty("inMem"))) {
				pxs.println("Against in memory jena model");
				Model inMem = ModelFactory.createDefaultModel();
				// Copies all statements of m1 at this point, including the long literal, into the
				// in-memory model. Later changes to m1 are not seen by it.
				inMem.add(m1); 
				String qStry = "SELECT * WHERE {  ?subject ?predicate ?object . } ";
				pxs.println("start --------------------- \n");
				Query q = QueryFactory.create(qStry);
				QueryExecution qx = QueryExecutionFactory.create(q, inMem);
				ResultSet rx = qx.execSelect();
				ResultSetFormatter.out(pxs, rx, q);
				pxs.println("done --------------------- \n");

				// Syntax.syntaxARQ is required because many queries use LET, SERVICE, subqueries,
				// aggregates, property paths or SELECT expressions. Parsing them as plain SPARQL
				// 1.0 would fail.
				Query query = QueryFactory.create(query_array[choice], Syntax.syntaxARQ);
				runQuery(query, inMem, pxs);
			} else {
				Query query = QueryFactory.create(query_array[choice], Syntax.syntaxARQ);
				runQuery(query, m1, pxs);
			}
			// The restore runs only when the query completes normally. An exception from runQuery
			// leaves allowAP false, and it also skips the closing steps below.
			if (choice == 106) 
				Parameters.getInstance().setAllowAP(oraCR);
		} else {
			// Choices 2000 and above always run against the attached model. The inMem property is
			// not consulted on this path.
			Query query = QueryFactory.create(query_array[choice], Syntax.syntaxARQ);
			runQuery(query, mos3, pxs);
		}
		// Closes the model over gos and then releases the shared connection. The closing order
		// matches the order in which they were opened.
		m1.close();
		oracle.dispose();
	}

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
    m.getGraph().add(Triple.create(NodeFactory.createURI("urn:alice"),
                                   NodeFactory.createURI("http://xmlns.com/foaf/0.1/mbox"),
                                   NodeFactory.createLiteral("", null, XSDDatatype.XSDstring)));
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
    base.getGraph().add(Triple.create(NodeFactory.createURI("urn:alice"),
                                      NodeFactory.createURI("http://xmlns.com/foaf/0.1/mbox"),
                                      NodeFactory.createURI("mailto:alice@example")));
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
    Node s = NodeFactory.createURI("http://fromModel2/sub");
    Node p = NodeFactory.createURI("http://fromModel2/pre");
    Node o = NodeFactory.createURI("http://fromModel2/obj");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A2");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B2");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A3");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B3");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A4");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B4");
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
    Node s = NodeFactory.createURI("http://fromModel2/sub");
    Node p = NodeFactory.createURI("http://fromModel2/pre");
    Node o = NodeFactory.createURI("http://fromModel2/obj");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A2");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B2");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A3");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B3");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A4");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B4");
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
    Node s = NodeFactory.createURI("http://fromModel2/sub");
    Node p = NodeFactory.createURI("http://fromModel2/pre");
    Node o = NodeFactory.createURI("http://fromModel2/obj");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A2");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B2");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A3");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B3");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A4");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B4");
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
    Node s = NodeFactory.createURI("http://fromModel2/sub");
    Node p = NodeFactory.createURI("http://fromModel2/pre");
    Node o = NodeFactory.createURI("http://fromModel2/obj");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A2");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B2");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A3");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B3");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A4");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B4");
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
    Node s = NodeFactory.createURI("http://fromModel2/sub");
    Node p = NodeFactory.createURI("http://fromModel2/pre");
    Node o = NodeFactory.createURI("http://fromModel2/obj");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A2");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B2");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A3");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B3");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A4");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B4");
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
    Node s = NodeFactory.createURI("http://fromModel2/sub");
    Node p = NodeFactory.createURI("http://fromModel2/pre");
    Node o = NodeFactory.createURI("http://fromModel2/obj");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A2");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B2");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A3");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B3");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A4");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B4");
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
    Node s = NodeFactory.createURI("http://fromModel2/sub");
    Node p = NodeFactory.createURI("http://fromModel2/pre");
    Node o = NodeFactory.createURI("http://fromModel2/obj");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A2");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B2");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A3");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B3");
    model2.add(Triple.create(s, p, o));
    s = NodeFactory.createURI("urn:A4");
    p = NodeFactory.createURI("http://fromModel2/pre");
    o = NodeFactory.createURI("urn:B4");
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
	     Node sub = NodeFactory.createURI("http://fromModel2/sub");
	     Node pred = NodeFactory.createURI("http://fromModel2/pre");
	     Node obj = NodeFactory.createURI("http://fromModel2/obj");
             graphM2.add(
                    Triple.create(sub,
                                  pred,
                                  obj));

             Node sub2 = NodeFactory.createURI("urn:A2");
             Node obj2 = NodeFactory.createURI("urn:B2");
             graphM2.add(
                    Triple.create(sub2,
                                  pred,
                                  obj2));

             Node sub3 = NodeFactory.createURI("urn:A3");
             Node obj3 = NodeFactory.createURI("urn:B3");
             graphM2.add(
                    Triple.create(sub3,
                                  pred,
                                  obj3));
             Node sub4 = NodeFactory.createURI("urn:A4");
             Node obj4 = NodeFactory.createURI("urn:B4");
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
	     Node sub = NodeFactory.createURI("http://fromModel2/sub");
	     Node pred = NodeFactory.createURI("http://fromModel2/pre");
	     Node obj = NodeFactory.createURI("http://fromModel2/obj");
             graphOracleSem.add(
                    Triple.create(sub,
                                  pred,
                                  obj));

             Node sub2 = NodeFactory.createURI("urn:A2");
             Node obj2 = NodeFactory.createURI("urn:B2");
             graphOracleSem.add(
                    Triple.create(sub2,
                                  pred,
                                  obj2));

             Node sub3 = NodeFactory.createURI("urn:A3");
             Node obj3 = NodeFactory.createURI("urn:B3");
             graphOracleSem.add(
                    Triple.create(sub3,
                                  pred,
                                  obj3));
             Node sub4 = NodeFactory.createURI("urn:A4");
             Node obj4 = NodeFactory.createURI("urn:B4");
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
	     Node sub = NodeFactory.createURI("http://fromModel2/sub");
	     Node pred = NodeFactory.createURI("http://fromModel2/pre");
	     Node obj = NodeFactory.createURI("http://fromModel2/obj");
             graphOracleSem.add(
                    Triple.create(sub,
                                  pred,
                                  obj));

             Node sub2 = NodeFactory.createURI("urn:A2");
             Node obj2 = NodeFactory.createURI("urn:B2");
             graphOracleSem.add(
                    Triple.create(sub2,
                                  pred,
                                  obj2));

             Node sub3 = NodeFactory.createURI("urn:A3");
             Node obj3 = NodeFactory.createURI("urn:B3");
             graphOracleSem.add(
                    Triple.create(sub3,
                                  pred,
                                  obj3));
             Node sub4 = NodeFactory.createURI("urn:A4");
             Node obj4 = NodeFactory.createURI("urn:B4");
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
	     Node anon = NodeFactory.createBlankNode();
	     Node literal= NodeFactory.createLiteral("1");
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
	    modelMain.getGraph().add(Triple.create(NodeFactory.createURI("http://example.org/bob"),
		    NodeFactory.createURI("http://purl.org/dc/elements/1.1/publisher"),
		    NodeFactory.createLiteral("Bob Hacker")));

	    modelMain.getGraph().add(Triple.create(NodeFactory.createURI("http://example.org/alice"),
		    NodeFactory.createURI("http://purl.org/dc/elements/1.1/publisher"),
		    NodeFactory.createLiteral("alice Hacker")));

	Dataset ds = DatasetFactory.create();
             ds.setDefaultModel(modelMain);

	    ModelOracleSem named = ModelOracleSem.createOracleSemModel(oracle, modelName+"1");

	 // The same triple goes into both named models, so a GRAPH ?g pattern matching it yields one
	 // row per graph.
	 Triple bad = Triple.create(NodeFactory.createURI("urn:dumb"), NodeFactory.createURI("http://xmlns.com/foaf/0.1/mbox"),
		    NodeFactory.createURI("mailto:dumb@example"));
  
	    named.getGraph().add(Triple.create(NodeFactory.createURI("urn:bob"),
		    NodeFactory.createURI("http://xmlns.com/foaf/0.1/name"),
		    NodeFactory.createLiteral("Bob")));

	    named.getGraph().add(Triple.create(NodeFactory.createURI("urn:bob"),
		    NodeFactory.createURI("http://xmlns.com/foaf/0.1/mbox"),
		    NodeFactory.createURI("mailto:bob@example")));
	named.getGraph().add(  bad);
	   
	    ModelOracleSem named2 = ModelOracleSem.createOracleSemModel(oracle, modelName+"2");
	    named2.getGraph().add(Triple.create(NodeFactory.createURI("urn:alice"),
		    NodeFactory.createURI("http://xmlns.com/foaf/0.1/name"),
		    NodeFactory.createLiteral("Alice")));

	    named2.getGraph().add(Triple.create(NodeFactory.createURI("urn:alice"),
		    NodeFactory.createURI("http://xmlns.com/foaf/0.1/mbox"),
		    NodeFactory.createURI("mailto:alice@example")));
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
	    	org.apache.jena.query.Query query = QueryFactory.create(queryString);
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
	    modelMain.getGraph().add(Triple.create(NodeFactory.createURI("http://example.org/bob"),
		    NodeFactory.createURI("http://purl.org/dc/elements/1.1/publisher"),
		    NodeFactory.createLiteral("Bob Hacker")));

	    modelMain.getGraph().add(Triple.create(NodeFactory.createURI("http://example.org/alice"),
		    NodeFactory.createURI("http://purl.org/dc/elements/1.1/publisher"),
		    NodeFactory.createLiteral("alice Hacker")));

	Dataset ds = DatasetFactory.create();
             ds.setDefaultModel(modelMain);
	   
	    ModelOracleSem named = ModelOracleSem.createOracleSemModel(oracle, modelName+"1");
	   
	    Triple bad = Triple.create(NodeFactory.createURI("urn:dumb"), NodeFactory.createURI("http://xmlns.com/foaf/0.1/mbox"),
		    NodeFactory.createURI("mailto:dumb@example"));
  
	    named.getGraph().add(Triple.create(NodeFactory.createURI("urn:bob"),
		    NodeFactory.createURI("http://xmlns.com/foaf/0.1/name"),
		    NodeFactory.createLiteral("Bob")));

	    named.getGraph().add(Triple.create(NodeFactory.createURI("urn:bob"),
		    NodeFactory.createURI("http://xmlns.com/foaf/0.1/mbox"),
		    NodeFactory.createURI("mailto:bob@example")));
	named.getGraph().add(  bad);
	   
	    ModelOracleSem named2 = ModelOracleSem.createOracleSemModel(oracle, modelName+"2");
	    named2.getGraph().add(Triple.create(NodeFactory.createURI("urn:alice"),
		    NodeFactory.createURI("http://xmlns.com/foaf/0.1/name"),
		    NodeFactory.createLiteral("Alice")));

	    named2.getGraph().add(Triple.create(NodeFactory.createURI("urn:alice"),
		    NodeFactory.createURI("http://xmlns.com/foaf/0.1/mbox"),
		    NodeFactory.createURI("mailto:alice@example")));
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
	    	org.apache.jena.query.Query query = QueryFactory.create(queryString);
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
    	org.apache.jena.query.Query q = QueryFactory.create(queryString);
	       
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
	    
	    Node sub= NodeFactory.createURI("http://fromModel1/sub");
	    Node pre = NodeFactory.createURI("http://fromModel1/pre");
	    Node obj1 = NodeFactory.createURI("http://fromBothModel/obj");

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
            sub= NodeFactory.createURI("http://fromModel2/sub");
	    pre = NodeFactory.createURI("http://fromModel2/pre");
	    obj1 = NodeFactory.createURI("http://fromBothModel/obj");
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
	    	org.apache.jena.query.Query query = QueryFactory.create(queryString);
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
	    
	    Node sub= NodeFactory.createURI("http://fromModel1/sub");
	    Node pre = NodeFactory.createURI("http://fromModel1/pre");
	    Node obj1 = NodeFactory.createURI("http://fromBothModel/obj");
	    Node obj2 = NodeFactory.createURI("http://fromBothModel/obj2");

	     named1.getGraph().add(
                    Triple.create(sub,
                                  pre,
                                  obj1));
             named1.getGraph().add(
                    Triple.create(sub,
                                  pre,
                                  obj2));
	   
	    ModelOracleSem named2 =  ModelOracleSem.createOracleSemModel(oracle, modelName+"2");
            sub= NodeFactory.createURI("http://fromModel2/sub");
	    pre = NodeFactory.createURI("http://fromModel2/pre");
	    obj1 = NodeFactory.createURI("http://fromBothModel/obj");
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
	    	org.apache.jena.query.Query query = QueryFactory.create(queryString);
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
                   NodeFactory.createURI("http://sub/a"),
                   NodeFactory.createURI("http://pred/a"),
                  NodeFactory.createURI("http://obj/a")));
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
        oracleSemGraph2.add(Triple.create(NodeFactory.createURI("http://fromModel2/sub"), NodeFactory.createURI("http://fromModel2/pre"), NodeFactory.createURI("http://fromModel2/obj")));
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

        Triple triple = Triple.create(NodeFactory.createURI("http://testAttachTwoRBs/a"), NodeFactory.createURI("http://testAttachTwoRBs/b"), NodeFactory.createURI("http://testAttachTwoRBs/c"));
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
        
        Node sbj = NodeFactory.createURI("http://test.com/employee123");
        //simple query with literal  
        Triple triple = Triple.create(sbj, NodeFactory.createURI("http://xmlns.com/foaf/0.1/firstName"), NodeFactory.createLiteral("Julie"));        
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
        triple = Triple.create(sbj, NodeFactory.createURI("http://www.owl-ontologies.com/demo5.owl#hasSomeIDValue"), NodeFactory.createLiteral("1"));        
        oracleSemGraph.add(triple);

        // Subject and object are the same node, so the second UNION branch binds ?eventSubject to
        // sbj with ?sae = sbj. This holds whether or not the plain literal "1" matches the
        // xsd:string typed literal in the first branch. With DISTINCT, sbj should appear once
        // either way.
        triple = Triple.create(sbj, NodeFactory.createURI("http://www.owl-ontologies.com/demo5.owl#isSubjectOf"), sbj);        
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

        Triple triple = Triple.create(NodeFactory.createURI("http://testAttachJustRB/a"), NodeFactory.createURI("http://testAttachJustRB/b"), NodeFactory.createURI("http://testAttachJustRB/c"));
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
        oracleGraphSem2.add(Triple.create(NodeFactory.createURI("http://fromModel2/sub"), NodeFactory.createURI("http://fromModel2/pre"), NodeFactory.createURI("http://fromModel2/obj")));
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
        oracleGraphSem2.add(Triple.create(NodeFactory.createURI("http://fromModel2/sub"), NodeFactory.createURI("http://fromModel2/pre"), NodeFactory.createURI("http://fromModel2/obj")));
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

        Triple triple = Triple.create(NodeFactory.createURI("http://testAttachModelAndRB/a"), NodeFactory.createURI("http://testAttachModelAndRB/b"), NodeFactory.createURI("http://testAttachModelAndRB/c"));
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
        oracleGraphSem2.add(Triple.create(NodeFactory.createURI("http://fromModel2/sub"), NodeFactory.createURI("http://fromModel2/pre"), NodeFactory.createURI("http://fromModel2/obj")));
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

        Triple triple = Triple.create(NodeFactory.createURI("http://testAttachModelAndRBInvalid/a"), NodeFactory.createURI("http://testAttachModelAndRBInvalid/b"), NodeFactory.createURI("http://testAttachModelAndRBInvalid/c"));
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

    /**
     * Shared logger for failures the tests report and then continue past.
     */
    static SimpleLog log = SimpleLog.getLog(Test.class);

    /**
     * Adds one triple whose object is the literal obj. It checks that both graph find and SPARQL
     * see the triple, writes the model to a file, deletes the triple, and checks that both lookups
     * then come back empty. obj must be non-empty, and obj2 must be obj written in SPARQL literal
     * syntax.
     */
    private void subtestLiteralEscape(String obj, String obj2, 
    		PrintStream ps, Model m, Oracle oracle, String modelName,
    		String uniqueStr)
			throws IOException {

		String nsRoot = "http://";

		Node sub = NodeFactory.createURI(nsRoot + "sub/testLiteralEscape/");
		Node pred = NodeFactory.createURI(nsRoot + "pred/testLiteralEscape/");
		Node objNode = null;
		Triple aTriple = null;
		

		objNode = NodeFactory.createLiteral(obj);
		aTriple = Triple.create(sub, pred, objNode);
		m.getGraph().add(aTriple);

		Iterator qIt = GraphUtil.findAll(m.getGraph());
		// Prints the code of the first character. An empty obj throws
		// ArrayIndexOutOfBoundsException here.
		ps.println("testLiteralEscape: for obj = [ascii=" + (int)obj.toCharArray()[0]
				+ ", char= " + obj + "]");
		while (qIt.hasNext()) {
			ps.println("testLiteralEscape: after loading graph has "
					+ qIt.next().toString());
		}

		// The null subject and predicate act as wildcards, so this matches any triple whose object
		// equals objNode.
		qIt = m.getGraph().find(null, null, objNode);
		if (qIt.hasNext()) {
			while (qIt.hasNext()) {
				ps.println("testLiteralEscape: match [graph find] soln = "
						+ qIt.next());
			}
		} else {
			ps.println("testLiteralEscape: match [graph find] Nothing found. ERROR");
		}


		// sparql string, if obj doesn't contain special char.
		String qStr = " SELECT ?subject ?pred  WHERE { ?subject ?pred ";
		// obj2 is pasted between double quotes unchanged. A raw quote or backslash in it makes
		// QueryFactory.create fail to parse.
		qStr += ("\"" + obj2 + "\"");
		qStr+= " } ";

		ps.println("testLiteralEscape: sparql query = " + qStr);
		
		Query query = QueryFactory.create(qStr);
		QueryExecution qee = null;
		ResultSet rs = null;
		// The finally block closes the execution even when iterating the results throws.
		try {
			qee = QueryExecutionFactory.create(query, m);
		
		rs = qee.execSelect();
		if (rs.hasNext()) {
			while (rs.hasNext()) {
				QuerySolution sparqlSoln = rs.nextSolution();
				ps.println("testLiteralEscape: sparql match soln " + sparqlSoln);
			}
		} else {
			ps.println("testLiteralEscape: sparql no matches. ERROR");
		}
		} finally {
			if (qee != null)
				qee.close();
		}
		
		ps.println("testLiteralEscape: match [sparql] done ");
		
		// The name includes modelName and uniqueStr, so runs with different values write different
		// files. The ./test-outputs directory must already exist, or FileWriter throws.
		String fileName="./test-outputs/testLiteralEscape" + "_" +  
				modelName + "_" + uniqueStr;
		
		ps.println("testLiteralEscape: write out in NTRIPLE format to file " );
		ps.flush();
		FileWriter w = new FileWriter(fileName);
		m.write(w, "N-TRIPLE");
		w.flush();
		w.close();
		
		ps.println("testLiteralEscape: remove triple" );
		// Deletes the same Triple that was added, so the two checks below expect no match at all.
		m.getGraph().delete(aTriple);
		
		qIt = m.getGraph().find(null, null, objNode);
		if (qIt.hasNext()) {
			ps.println("testLiteralEscape: still has match. ERROR" );
		} else {
			ps.println("testLiteralEscape: no more matches. OK." );
		}
		
		// Runs the same query text again after the delete. Any match now is reported as an error.
		query = QueryFactory.create(qStr);
		qee = null;
		try {
			qee = QueryExecutionFactory.create(query, m);
		rs = qee.execSelect();
		if (rs.hasNext()) {
			ps.println("testLiteralEscape: sparql has matches. ERROR" );
		} else {
			ps.println("testLiteralEscape: sparql no matches. OK" );
		}
		} finally {
			if (qee != null)
				qee.close();
		}
		
		ps.println("testLiteralEscape: for obj = [" + obj + "] done"
				+ "\n============\n\n");
		
		
	}



	/**
	 * Sets two namespace prefixes and reads them back in both directions. The reverse lookup must
	 * use the exact URI, including its trailing '#'.
	 */
	public void testNsPrefix(String user, String passw, String dbSid,
            String modelName, PrintStream ps)  throws SQLException, IOException {

        ps.println("testNsPrefix: start");

        Oracle oracle = new Oracle(user, passw, dbSid);

        // Baseline time and memory that reportStats compares against at the end.
        long currentTime = System.currentTimeMillis();
        long freeMemory = Runtime.getRuntime().freeMemory();
        long maxMemory = Runtime.getRuntime().totalMemory();

        Model m = ModelOracleSem.createOracleSemModel(oracle, modelName);
        
        PrefixMapping pm = m.getGraph().getPrefixMapping();
        
        pm.setNsPrefix("my", "http://my.com/");
        pm.setNsPrefix("yours", "http://your.com/#");
        
        ps.println("testNsPrefix: uri is = " + 
        pm.getNsPrefixURI("my"));        
        ps.println("testNsPrefix: prefix is = " + 
        pm.getNsURIPrefix("http://your.com/#"));        
        
        reportStats(currentTime, freeMemory, maxMemory,
                0, "testNsPrefix: ", ps);

        m.close();
        
        oracle.dispose();

        ps.println("testNsPrefix: done");
    }


    /**
     * Bulk-loads a file into the Oracle model and builds an in-memory OWL model from the same
     * model name. It adds 1000 subclasses and then bulk-copies the whole in-memory graph back into
     * Oracle.
     */
    public void testUthTrial2Bulk(String user, String passw, String dbSid,
            String modelName, String modelFName, PrintStream ps)
            throws SQLException, IOException {

        ps.println("testUthTrial2Bulk: start");

        Oracle oracle = new Oracle(user, passw, dbSid);

        String ns = "http://uth/";
        long currentTime = System.currentTimeMillis();
        long freeMemory = Runtime.getRuntime().freeMemory();
        long maxMemory = Runtime.getRuntime().totalMemory();

        // Fixed count passed to reportStats for the later phases. The first report passes the
        // measured model size instead.
        int numOper = 23000;
        int success = 0;

        Model m = ModelOracleSem.createOracleSemModel(oracle, modelName);


        BufferedInputStream bis = new BufferedInputStream(
                new FileInputStream(modelFName));

        // Uses an empty base URI; the Reader form of read parses as RDF/XML.
        m.read(new InputStreamReader(bis),"");

        success = (int) m.size();

        reportStats(currentTime, freeMemory, maxMemory,
                success, "testUthTrial2Bulk: 1 graph", ps);


        m.close();

        currentTime = System.currentTimeMillis();
        freeMemory = Runtime.getRuntime().freeMemory();
        maxMemory = Runtime.getRuntime().totalMemory();

        OntModel m1 = OntologyUtils.createInMemOwlModel(oracle, modelName);

        reportStats(currentTime, freeMemory, maxMemory,
                numOper, "testUthTrial2Bulk: done in mem", ps);

        currentTime = System.currentTimeMillis();
        freeMemory = Runtime.getRuntime().freeMemory();
        maxMemory = Runtime.getRuntime().totalMemory();

        OntClass c = null;
        c = m1.createClass(ns + "#OraTest");

        int i = 0;
        for (i = 0; i < 1000; i++) {
            c.addSubClass(m1.createResource(ns + "#OraTest" + Integer.toString(i) + "Sub")
                    .addProperty(RDF.type, RDFS.Class));
        }


        reportStats(currentTime, freeMemory, maxMemory,
                1000, "testUthTrial2Bulk: done add ontModel", ps);


        currentTime = System.currentTimeMillis();
        freeMemory = Runtime.getRuntime().freeMemory();
        maxMemory = Runtime.getRuntime().totalMemory();

        Model oraM = ModelOracleSem.createOracleSemModel(oracle, modelName);

        GraphOracleSem ggraph = (GraphOracleSem)oraM.getGraph();

        // The index is dropped before the bulk add and rebuilt after it. A failure to drop is only
        // logged, so the load still runs.
        try {
            ggraph.dropApplicationTableIndex();
        } catch (Exception ex){
            log.error( "testUthTrial2Bulk: ", ex);
        }

        // Copies every triple of the in-memory OWL graph, including the 1000 subclasses, into
        // tablespace SYSAUX.
        ggraph.getBulkUpdateHandler().addInBulk(GraphUtil.findAll(m1.getGraph()), "SYSAUX");


        ggraph.rebuildApplicationTableIndex();

        reportStats(currentTime, freeMemory, maxMemory,
                numOper, "testUthTrial2Bulk: done add to Oracle model", ps);


        oraM.close();

        oracle.dispose();

        ps.println("testUthTrial2Bulk: done");
    }

    public void testExport(String user, String passw, String dbSid,
            String modelName, String format, PrintStream ps)
            throws SQLException, IOException {

        ps.println("testExport: start");

        Oracle oracle = new Oracle(user, passw, dbSid);

        Model m = ModelOracleSem.createOracleSemModel(oracle, modelName);

        StringWriter sw = new StringWriter();
        m.write(new PrintWriter(sw), format);

        ps.println("------ start ----");
        ps.println(sw.toString());
        ps.println("------ done  ----");


        oracle.dispose();

        ps.println("testExport: done");
    }

    /**
     * Closes the model's graph right after wrapping it as a dataset; only the dataset is used
     * afterwards. It clears all existing content before loading the N-QUADS file.
     */
    public void testCiscoNG(String user, String passw, String dbSid,
            String modelName, String dataFile, PrintStream ps)
            throws SQLException, IOException {

        ps.println("testCiscoNG: start");

        Oracle oracle = new Oracle(user, passw, dbSid);

    	ModelOracleSem m = ModelOracleSem.createOracleSemModel(oracle, modelName);
    	DatasetGraphOracleSem nqm = DatasetGraphOracleSem.createFrom(m.getGraph());
    	m.getGraph().close();
        long startTime = System.currentTimeMillis();

        nqm.clearRepository();
        System.out.println("Bulk Load In Progress .....");
        nqm.prepareBulk(
        		new java.io.FileInputStream(dataFile),
        		"http://abc.com/", "N-QUADS", "SYSAUX", null,
        		new MyListener(ps),
        		null, false);    
        // completeBulk must follow prepareBulk, and the commit comes after both.
        nqm.completeBulk(null, null);
        
        nqm.commitTransaction();

        long estimatedTime = System.currentTimeMillis() - startTime;
        // Integer division truncates, so 2999 ms prints as 2 seconds.
        estimatedTime = estimatedTime/1000;
        System.out.println("Bulk Load Complete in "+estimatedTime+" seconds !!!");
        System.out.println("end size " + nqm.size());

        nqm.close();

        oracle.dispose();

    }

    public void testUtf8(String user, String passw, String dbSid,
            String modelName, String dataFile, PrintStream ps)
            throws SQLException, IOException {

        ps.println("testUtf8: start");

        Oracle oracle = new Oracle(user, passw, dbSid);

        ModelOracleSem m = ModelOracleSem.createOracleSemModel(oracle, modelName);

        m.getGraph().clearRepository();

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        m.read(new FileInputStream(dataFile), "", "N-TRIPLES");
        
        m.getGraph().commitTransaction(false);

        org.apache.jena.riot.RDFDataMgr.write(pw, m, org.apache.jena.riot.RDFFormat.NTRIPLES_ASCII);

        ps.println("------ start UTF8 ----");
        ps.println(sw.toString());
        ps.println("------ done. Start RDF/XML  ----");
        
        StringWriter sw2 = new StringWriter();
        PrintWriter pw2 = new PrintWriter(sw2);
        m.write(pw2, "RDF/XML");
        
        ps.println(sw2.toString());
        ps.println("------ done. ----");


        m.close();

        oracle.dispose();

        ps.println("testUtf8: done");
    }

    /**
     * Each thread makes 10001 lookups (i runs from 0 to 10000 inclusive) over 1000 keys. For
     * example, i = 1005 gives krt = 5, key org_query_5, expected value trans_query_5. The counters
     * belong to one thread, while the cache is the shared global instance.
     */
    static class QueryClient implements Runnable {
        
        public void run() {
        	String qstring=null;
        	String rs=null;
        	int np = 10000;
        	
        	for (int i=0; i<=np; i++)
        	{
        		int krt=i%1000;
        		qstring = "org_query_" + krt;
        		String result = "trans_query_" + krt;
        		rs = oqc.get(qstring);
        		
                // On a miss the value is added and read back at once. A null result from that
                // second read also counts as aged out below.
                if (rs != null)
                	hit++;
                else
                {
                	oqc.add(qstring, result);
                	mis++;
                    rs = oqc.get(qstring);
                }
                
            	// Counts any read that does not return the expected value, including null.
            	if (!result.equals(rs))
            	{
            		aged_out = aged_out + 1;
            		psOut.println("Aged out for "+ qstring);
            	}
          
        	}
        
        	
        	psOut.println(String.format("thread: #aged_out %d, #hits %d, # misses %d", aged_out, hit, mis ));
        }

        private OracleQueryCache oqc=null;
        private int hit = 0;
        private int mis = 0;
        private int aged_out = 0;
        PrintStream psOut;

        public QueryClient(String name, PrintStream ps)
        {
        	this.name = name;
        	psOut = ps;
        	oqc = OracleQueryCache.getGlobalInstance();
        }

        public String getName()
        {
            return name;
        }
        private String name;
    }   

    /**
     * Starts 200 threads against the one global cache. It joins all of them before printing done,
     * and an interrupt while waiting propagates through the throws clause.
     */
    public void testOracleQueryCache(PrintStream ps)
    throws SQLException, java.lang.Exception {

    	ps.println("testOracleQueryCache: start");
  	
    	QueryClient qc;
    	Thread []  th = new Thread[200];
    	int k;
    	for(k=0;k<th.length;k++)
    	{
    		qc=new QueryClient("thread_"+k, ps);
    		th[k]=new Thread(qc, "thread_"+k);
    		th[k].start();
    	}
    	
    	ps.println("testOracleQueryCache: done with starting threads");
    	
    	for(k=0;k<th.length;k++)
    	{
    		
    		th[k].join();
    		
    	}
    	
      	ps.println("testOracleQueryCache: done");
    }	
    
    /**
     * Exports the model with the OWLPRIME rulebase attached. ALLOW_QUERY_INCOMPLETE lets queries
     * run even when inference is not current. Output goes straight to ps in the given format.
     */
    public void testExportWithInf(String user, String passw, String dbSid,
            String modelName, String format, PrintStream ps)
            throws SQLException, IOException {

        ps.println("testExportWithInf: start");

        Oracle oracle = new Oracle(user, passw, dbSid);

        Attachment attach = Attachment.createInstance(
				Attachment.NO_ADDITIONAL_MODELS,
				"OWLPRIME",
				InferenceMaintenanceMode.UPDATE_WHEN_COMMIT,
				QueryOptions.ALLOW_QUERY_INCOMPLETE);
        GraphOracleSem g = new GraphOracleSem(oracle, modelName, attach);
        g.setSpoOptFlag(false);
        ModelOracleSem m = new ModelOracleSem(g);

        m.write(ps, format);
        g.close();
        oracle.dispose();

        ps.println("testExportWithInf: done");
    }

    /**
     * Queries with rulebases OWLPRIME and rb_example and no additional models. Solutions are
     * collected into the Vector before the execution is closed, and printed afterwards.
     */
    public void testWHU1(String user, String passw, String dbSid,
            String modelName, PrintStream ps)
            throws SQLException, IOException {

        ps.println("testWHU1: start");

        Oracle oracle = new Oracle(user, passw, dbSid);
        
        Attachment attach = Attachment.createInstance(
				new String[] {},
				new String[] {"OWLPRIME", "rb_example"},
				InferenceMaintenanceMode.NO_UPDATE,
				QueryOptions.DEFAULT);
        GraphOracleSem g = new GraphOracleSem(oracle, modelName, attach);
        Vector results = new Vector();
        
        Query q = QueryFactory.create("select ?s ?o where {?s <http://www.floodExample.org/rule#parentClassOf> ?o.}");
    	QueryExecution qee = QueryExecutionFactory.create(q, new ModelOracleSem(g));
    	ResultSet r = qee.execSelect();      
	    
	    while (r.hasNext()) {
	        QuerySolution soln = r.nextSolution();
	        results.add(soln);
	    }
	    qee.close();
	    
	    for (int i=0; i < results.size(); i++) {
	        ps.println(((QuerySolution) results.get(i)).getResource("s") + " " + ((QuerySolution) results.get(i)).getResource("o"));
	    }
        g.close();
        oracle.dispose();

        ps.println("testWHU1: done");
    }
    
    /**
     * Reads the whole input file into memory, then writes it out in outputType. The elapsed time
     * is printed in whole seconds.
     */
    public void testConvertNew(
    		String ns, String inputType, 
    		String inputFile, String outputType, 
    		String outputFile,
    		PrintStream ps)
            throws SQLException, IOException {
    	
    	long startTime = System.currentTimeMillis();
    	OutputStream output = new FileOutputStream(outputFile);
    	File f = new File(inputFile);

    	
    	Model m = ModelFactory.createDefaultModel();
    	InputStream fis = null;

    	fis = new FileInputStream(f);
    	
    	m.read(fis, ns, inputType);

    	fis.close();

    	ps.println("testConvertNew: done reading file " + f);

    	m.write(output, outputType);
    	output.flush();
    	
    	m.close();
    	
    	ps.println("testConvertNew: elapsed time (sec): " + 
    			(System.currentTimeMillis() - startTime)/1000);
    	
    	output.close();
    	
    	ps.println("testConvertNew: done");
    }

    /**
     * Every entry in inputDir must be a gzip file. A file that fails to read is logged and
     * skipped. All models are written as N-TRIPLE into one gzip output file. inputDir must be an
     * existing directory, because listFiles returns null otherwise.
     */
    public void testConvert(
    		String ns, String inputType, String inputDir, 
    		String outputFName, PrintStream ps)
            throws SQLException, IOException {
    	
    	File [] fa = new File(inputDir).listFiles();
    	
    	File f = null;
    	long startTime = System.currentTimeMillis();
    	
    	GZIPOutputStream outputStream = new GZIPOutputStream(
        		new BufferedOutputStream(new FileOutputStream(outputFName)));
    	
    	for (int i = 0; i < fa.length; i++) {
        	f = fa[i];
        	Model m = ModelFactory.createDefaultModel();

        	GZIPInputStream fis = null;
        	try {
        		fis = new GZIPInputStream(new BufferedInputStream(new FileInputStream(f)));  
            	m.read(fis, ns, inputType);
            	
            	fis.close();
        	} catch (Exception ex) {
        		ps.println("testLoadSeries: error reading file " + f);
        		continue;
        	}        	
        	
        	ps.println("testLoadSeries: done reading file " + f);
        	
        	m.write(outputStream, "N-TRIPLE");  
        	outputStream.flush();
        	
        	m.close();
        	
        	ps.println("testLoadSeries: elapsed time (sec): " + 
        			(System.currentTimeMillis() - startTime)/1000);
    	}

    	outputStream.close();
    	
    	ps.println("testLoadSeries: done");
    }    

    /**
     * Parses each file into a temporary model and merges it into one in-memory model. Triples
     * repeated across files are stored once, because a Model is a set. The whole data set is then
     * loaded with a single prepareBulk and completeBulk pair, so all of it must fit in memory.
     */
    public void testLoadSeriesInMemFirst(String user, String passw, String dbSid,
            String modelName, String ns1, String inputType, String graphName, 
            String tbsName, String inputDir, 
            PrintStream ps)
            throws SQLException, IOException {

        Oracle oracle = new Oracle(user, passw, dbSid);

        Model m = ModelOracleSem.createOracleSemModel(oracle, modelName);
        GraphOracleSem ggraph = (GraphOracleSem)m.getGraph();
        
        Model mInMem = ModelFactory.createDefaultModel();

        long currentTime;

        try {
            ggraph.dropApplicationTableIndex();
        } catch (SQLException ex){
            log.warn( "testLoadSeriesInMemFirst: ", ex);
        }
        
        File [] fa = new File(inputDir).listFiles();

        BufferedInputStream bis = null;
       	File f=null;

        for (int i=0; i < fa.length; i++) {
        		
            f = fa[i];

            Model mTmp = ModelFactory.createDefaultModel();
        	bis = new BufferedInputStream(new FileInputStream(f));  
        	mTmp.read(new InputStreamReader(bis), ns1, inputType);
        	bis.close();
        	
        	ps.println("testLoadSeriesInMemFirst: done reading file " + 
        			f + " # " + i + " out of " + fa.length);
        	
	        currentTime = System.currentTimeMillis();
	 
	        ps.println("testLoadSeriesInMemFirst: start incremental load");             
	        mInMem.add(mTmp);    
	
	        mTmp.close();
	        
	        ps.println("testLoadSeriesInMemFirst: elapsed time (sec): " + 
	        	(System.currentTimeMillis() - currentTime)/1000);
       
        }
    	
    	currentTime = System.currentTimeMillis();
     
    	ggraph.getBulkUpdateHandler().
    	prepareBulk(mInMem, graphName, tbsName, new MyListener(ps), null);   
        
        ps.println("testLoadSeriesInMemFirst: elapsed time prepareBulk (sec): " + 
            	(System.currentTimeMillis() - currentTime)/1000);
        
        
        mInMem.close();
    			
        currentTime = System.currentTimeMillis();
        ggraph.getBulkUpdateHandler().completeBulk(tbsName, null);
        
        ps.println("testLoadSeriesInMemFirst: elapsed time completeBulk (sec): " + 
            	(System.currentTimeMillis() - currentTime)/1000);        
        
        ggraph.close();
        oracle.dispose();

        ps.println("testLoadSeries: done");
    }    
    
    /**
     * Adds each file to the Oracle model directly, one incremental add per file, with its own
     * timing.
     */
    public void testLoadSeries(String user, String passw, String dbSid,
            String modelName, String ns1, String inputType, String inputDir, 
            PrintStream ps)
            throws SQLException, IOException {

        Oracle oracle = new Oracle(user, passw, dbSid);

        ModelOracleSem m = 
        	ModelOracleSem.createOracleSemModel(oracle, modelName);
        GraphOracleSem ggraph = (GraphOracleSem)m.getGraph();

        long currentTime;

        try {
            ggraph.dropApplicationTableIndex();
        } catch (SQLException ex){
            log.warn( "testLoadSeries: ", ex);
        }
        
        File [] fa = new File(inputDir).listFiles();

        BufferedInputStream bis = null;
       	File f=null;

        for (int i=0; i < fa.length; i++) {
        		
            f = fa[i];

            Model mTmp = ModelFactory.createDefaultModel();
        	bis = new BufferedInputStream(new FileInputStream(f));  
        	mTmp.read(new InputStreamReader(bis), ns1, inputType);
        	bis.close();
        	
        	ps.println("testLoadSeries: done reading file " + 
        			f + " # " + i + " out of " + fa.length);
        	
	        currentTime = System.currentTimeMillis();
	 
	        ps.println("testLoadSeries: start incremental load");             
	        m.add(mTmp);    
	
	        ps.println("testLoadSeries: elapsed time (sec): " + 
	        	(System.currentTimeMillis() - currentTime)/1000);
       
        }
      
        m.close();
        oracle.dispose();

        ps.println("testLoadSeries: done");
    }

    /**
     * Streams every quad as gzip-compressed N-Quads using the given degree of parallelism and a
     * query fetch size of 2048.
     */
    public void testWriteNG(String user, String passw, String dbSid,
            String modelName, String outputName, int dop, PrintStream ps)
            throws SQLException, IOException {

        Oracle oracle = new Oracle(user, passw, dbSid);

        ModelOracleSem m = ModelOracleSem.createOracleSemModel(oracle, modelName);
        GraphOracleSem g = (GraphOracleSem)m.getGraph();
        DatasetGraphOracleSem nqm = DatasetGraphOracleSem.createFrom(g);

        long currentTime;
        long freeMemory;
        long maxMemory;
        
        ps.println("testWriteNG: dop = " + dop);
        nqm.setDOP(dop);
        ps.println("testWriteNG: query fetch size 2048");
        nqm.setQueryFetchSize(2048);

        // write it out. The time in ms below includes both query and write
        OutputStream fos = null;
        GZIPOutputStream outFinal = null;

        fos = new FileOutputStream(outputName);
        
        // The gzip buffer is 2048 * 1024 = 2,097,152 bytes.
        outFinal = 
        	new GZIPOutputStream(
        			new BufferedOutputStream(fos), 
        					2048 * 1024);        
		    
        currentTime = System.currentTimeMillis();
        freeMemory = Runtime.getRuntime().freeMemory();
        maxMemory = Runtime.getRuntime().totalMemory();
        org.apache.jena.riot.RDFDataMgr.write(outFinal, nqm, org.apache.jena.riot.Lang.NQUADS);
        
        ps.println("done output");
        ps.flush();
        
        long endTime = System.currentTimeMillis();
        
        long endFreeMemory = Runtime.getRuntime().freeMemory();
        long endMaxMemory = Runtime.getRuntime().totalMemory();

        // The timing covers query and write, but not the final flush and close. A positive
        // memoryDiff means free memory dropped during the write.
        ps.println(": stats [VOLATILE] time (ms) = " + 
        		( endTime - currentTime) + 
					", memoryDiff = " + (freeMemory - endFreeMemory) +
					", maxDiff = " + (maxMemory - endMaxMemory));
                    
        ps.flush();
      
        outFinal.flush();
        outFinal.close();
        
        fos.close();
       
        nqm.close();
        
        g.close();
        oracle.dispose();
    }



  /**
   * Loads the file straight from disk through the dataset's bulk path, without parsing it in
   * memory first.
   */
  public void testLoadRealNG(String conn, String user, String passwd,
                           String modelName, String fname,
                           String baseURI, String lang,
                           String tspace, PrintStream out,
                           int mode)
    throws SQLException, IOException
  {
    out.println("testLoadReal: start");
    Oracle oracle = new Oracle(conn, user, passwd);

    long startTime = System.currentTimeMillis();
    long initMem = Runtime.getRuntime().freeMemory();
    long startTotalMem = Runtime.getRuntime().totalMemory();

    ModelOracleSem model = ModelOracleSem.createOracleSemModel(oracle, modelName);
    GraphOracleSem graph = model.getGraph();
    DatasetGraphOracleSem dsg = DatasetGraphOracleSem.createFrom(graph);

    // A failure to drop the index is only logged, so the load and the rebuild after it still run.
    try {
      graph.dropApplicationTableIndex();
    } catch (SQLException e) {
      log.warn("testLoadReal: ", e);
    }

    long loadStart = System.currentTimeMillis();
    // Only modes other than 0 and 1 load anything here. With mode 0 or 1 the index is still
    // dropped and rebuilt and the stats are still reported, but no triples are added.
    if( mode != 0 && mode != 1 ) {
      out.println("testLoadReal: start bulk load");
    	InputStream in = new FileInputStream(fname);
    	// prepareBulk must run before completeBulk; the size is printed only after both have
    	// finished.
    	dsg.prepareBulk(in, baseURI, lang, tspace, "no_flags", null, null, false);
    	dsg.completeBulk(null, null);
      out.println("testLoadReal: end size " + model.size());
    }

    graph.rebuildApplicationTableIndex();
    out.println("testLoadReal: elapsed time (sec): " +
                (System.currentTimeMillis() - loadStart)/1000);

    reportStats(startTime, initMem, startTotalMem, 0, "testLoadReal: ", out);

    model.close();
    oracle.dispose();
    out.println("testLoadReal: done");

  }


  /**
   * Parses the file fully into a memory model, then writes it to the Oracle model: mode 0 adds
   * incrementally, mode 1 in batch, any other value in bulk.
   */
  public void testLoadReal(String conn, String user, String passwd,
                           String modelName, String fname,
                           String baseURI, String lang,
                           String tspace, PrintStream out,
                           int mode)
            throws SQLException, IOException
  {
    out.println("testLoadReal: start");
      Oracle oracle = new Oracle(conn, user, passwd);

      long startTime = System.currentTimeMillis();
      long initMem = Runtime.getRuntime().freeMemory();
      long startTotalMem = Runtime.getRuntime().totalMemory();

      Model m = ModelFactory.createDefaultModel();
      InputStream in =
          new BufferedInputStream(new FileInputStream(fname));
      // The reader uses the platform default charset; lang selects the Jena parser.
      m.read(new InputStreamReader(in), baseURI, lang);

      in.close();

      ModelOracleSem model = ModelOracleSem.createOracleSemModel(oracle, modelName);
      GraphOracleSem graph = model.getGraph();

      try {
        graph.dropApplicationTableIndex();
      } catch (SQLException e) {
        log.warn("testLoadReal: ", e);
      }

      // loadStart excludes parsing the file into memory, while startTime, used by reportStats,
      // includes it.
      long loadStart = System.currentTimeMillis();
      if( mode == 0 ) {
        out.println("testLoadReal: start incremental");
        model.add(m);
        out.println("testLoadReal: end size " + model.size());
      } else if( mode == 1 ) {
        out.println("testLoadReal: start batch load");
        // Batch and bulk both take every triple of the in-memory model through GraphUtil.findAll;
        // they differ only in the handler call.
        graph.getBulkUpdateHandler().addInBatch( GraphUtil.findAll( m.getGraph() ), tspace );
        out.println("testLoadReal: end size " + model.size());
      } else {
        out.println("testLoadReal: start bulk load");
        graph.getBulkUpdateHandler().addInBulk( GraphUtil.findAll( m.getGraph() ), tspace );
        out.println("testLoadReal: end size " + model.size());
      }

      graph.rebuildApplicationTableIndex();
      out.println("testLoadReal: elapsed time (sec): " +
          (System.currentTimeMillis() - loadStart)/1000);

      reportStats(startTime, initMem, startTotalMem, 0, "testLoadReal: ", out);

      model.close();
      oracle.dispose();
      out.println("testLoadReal: done");

  }

  /**
   * Times four phases against graphName: reading a file into it, building an OWL model from it in
   * memory, adding 1000 subclasses, and writing everything back in batch.
   */
  public void testUthTrial2BatchRealOntology(String conn, String user, String passwd,
      String graphName, String modelFile, String tspace, PrintStream out)
          throws SQLException, IOException
{
    out.println("testUthTrial2BatchRealOntology: start");
    Oracle oracle = new Oracle(conn, user, passwd);
    String ns = "http://uth/";
    long t0 = System.currentTimeMillis();
    long initMem = Runtime.getRuntime().freeMemory();
    long startTotalMem = Runtime.getRuntime().totalMemory();

    // This fixed count, not m.size(), is what reportStats receives for the in-memory and
    // write-back phases.
    int BASE1 = 23000;

    Model m = ModelOracleSem.createOracleSemModel( oracle, graphName );

    BufferedInputStream in =
      new BufferedInputStream(new FileInputStream(modelFile));
    // With no language given, Jena reads the stream as RDF/XML, resolving relative URIs against
    // the empty base.
    m.read( new InputStreamReader(in), "" );

    // m.size() is a long and is narrowed to int for reportStats.
    reportStats( t0, initMem, startTotalMem, (int)m.size(), "testUthTrial2BatchRealOntology: 1 graph", out );

    m.close();

    t0 = System.currentTimeMillis();
    initMem = Runtime.getRuntime().freeMemory();
    startTotalMem = Runtime.getRuntime().totalMemory();

    OntModel base = OntologyUtils.createInMemOwlModel( oracle, graphName );

    reportStats( t0, initMem, startTotalMem, BASE1, "testUthTrial2BatchRealOntology: done in mem", out );

    t0 = System.currentTimeMillis();
    initMem = Runtime.getRuntime().freeMemory();
    startTotalMem = Runtime.getRuntime().totalMemory();

    OntClass ontClass = base.createClass(ns + "#OraTest");

    // Adds subclasses 0..999 under one class, matching the count of 1000 passed to reportStats.
    for (int j = 0; j < 1000; j++)
    {
      Resource res = base.createResource(ns+"#OraTest"+String.valueOf(j)+"Sub").addProperty(RDF.type, RDFS.Class);
      ontClass.addSubClass(res);
    }

    reportStats( t0, initMem, startTotalMem, 1000, "testUthTrial2BatchRealOntology: done add ontModel", out );

    t0 = System.currentTimeMillis();
    initMem = Runtime.getRuntime().freeMemory();
    startTotalMem = Runtime.getRuntime().totalMemory();

    // This reopens the same named model, so the in-memory additions are written back to graphName.
    Model vm = ModelOracleSem.createOracleSemModel( oracle, graphName );
    GraphOracleSem vmg = (GraphOracleSem)vm.getGraph();

    // A failed drop is silently ignored here and the batch load continues.
    try { vmg.dropApplicationTableIndex(); } catch (SQLException ignore) { };

    vmg.getBulkUpdateHandler().addInBatch( GraphUtil.findAll( base.getGraph() ), tspace );

    // The index is rebuilt only after the batch insert has finished.
    vmg.rebuildApplicationTableIndex();

    reportStats( t0, initMem, startTotalMem, BASE1, "testUthTrial2BatchRealOntology: done add to Oracle model", out );

    vm.close();
    oracle.dispose();
    out.println("testUthTrial2BatchRealOntology: done");

  }

    
    /**
     * Same phases as testUthTrial2, but with 23000 generated classes and a batch write-back.
     */
    public void testUthTrial2Batch(String conn, String user, String passwd,
				   String graphName, PrintStream out)
      throws SQLException, IOException
    {
      out.println("testUthTrial2Batch: start");
	Oracle oracle = new Oracle(conn, user, passwd);
	String ns = "http://uth/";

	long t0 = System.currentTimeMillis();
	long initMem = Runtime.getRuntime().freeMemory();
	long startTotalMem = Runtime.getRuntime().totalMemory();

	int BASE1 = 23000;

	Model m = ModelOracleSem.createOracleSemModel(oracle, graphName);
	Resource _base = m.createResource(ns+"#OraTest").addProperty(RDF.type, RDFS.Class);

	// The range 1..BASE1 is inclusive and each resource adds two triples, so with 23000 this
	// writes 2*23000 + 1 = 46001 triples, counting the one for _base.
	for (int j = 1; j <= BASE1; j++)
	{
	    Resource res = m.createResource(ns+"#OraTestBase"+String.valueOf(j)+"Sub").addProperty(RDF.type, RDFS.Class).addProperty(RDFS.subClassOf, _base);
	}

	reportStats( t0, initMem, startTotalMem, BASE1, "testUthTrial2Batch: 1 graph", out );

	m.close();

	t0 = System.currentTimeMillis();
	initMem = Runtime.getRuntime().freeMemory();
	startTotalMem = Runtime.getRuntime().totalMemory();

	OntModel base = OntologyUtils.createInMemOwlModel(oracle, graphName);

	reportStats( t0, initMem, startTotalMem, BASE1, "testUthTrial2Batch: done in mem", out );

	t0 = System.currentTimeMillis();
	initMem = Runtime.getRuntime().freeMemory();
	startTotalMem = Runtime.getRuntime().totalMemory();

	OntClass ontClass = base.createClass(ns + "#OraTest");

	for (int j = 0; j < 1000; j++)
	{
	    Resource res = base.createResource(ns+"#OraTest"+String.valueOf(j)+"Sub").addProperty(RDF.type, RDFS.Class);
	    ontClass.addSubClass(res);
	}

	reportStats( t0, initMem, startTotalMem, 1000, "testUthTrial2Batch: done add ontModel", out );

	t0 = System.currentTimeMillis();
	initMem = Runtime.getRuntime().freeMemory();
	startTotalMem = Runtime.getRuntime().totalMemory();

	m = ModelOracleSem.createOracleSemModel(oracle, graphName);
        GraphOracleSem gr = (GraphOracleSem)m.getGraph();
	// This drop is not wrapped in a try, so an SQLException here ends the method before the load,
	// unlike the other loaders.
	gr.dropApplicationTableIndex();

        // The tablespace is the literal "SYSAUX" here, not a parameter.
        gr.getBulkUpdateHandler().addInBatch( GraphUtil.findAll( base.getGraph() ), "SYSAUX" );

	gr.rebuildApplicationTableIndex();

	reportStats( t0, initMem, startTotalMem, BASE1, "testUthTrial2Batch: done add to Oracle model", out );

	m.close();
	oracle.dispose();
	out.println("testUthTrial2Batch: done");
    }





    
    /**
     * Times generating 8000 subclasses in Oracle, building an OWL model from them in memory,
     * adding 1000 more, and writing back with Model.add.
     */
    public void testUthTrial2(String conn, String user, String passwd,
			      String graphName,
			      PrintStream out)
	throws SQLException, IOException
    {
      out.println("testUthTrial2: start");
	Oracle oracle = new Oracle(conn, user, passwd);
	String ns = "http://uth/";
	long t0 = System.currentTimeMillis();
	long initMem = Runtime.getRuntime().freeMemory();
	long startTotalMem = Runtime.getRuntime().totalMemory();

	int BASE1 = 8000;

	Model m = ModelOracleSem.createOracleSemModel(oracle, graphName);

	Resource _base = m.createResource(ns+"#OraTest").addProperty(RDF.type, RDFS.Class);

	// With BASE1 = 8000 this writes 2*8000 + 1 = 16001 triples.
	for (int j = 1; j <= BASE1; j++)
	{
	    Resource res = m.createResource(ns+"#OraTestBase"+String.valueOf(j)+"Sub").addProperty(RDF.type, RDFS.Class).addProperty(RDFS.subClassOf, _base);
	}

	reportStats( t0, initMem, startTotalMem, BASE1, "testUthTrial2: 1 graph", out );

	m.close();

	t0 = System.currentTimeMillis();
	initMem = Runtime.getRuntime().freeMemory();
	startTotalMem = Runtime.getRuntime().totalMemory();

	OntModel base = OntologyUtils.createInMemOwlModel(oracle, graphName);

	reportStats( t0, initMem, startTotalMem, BASE1, "testUthTrial2: done in mem", out );

	t0 = System.currentTimeMillis();
	initMem = Runtime.getRuntime().freeMemory();
	startTotalMem = Runtime.getRuntime().totalMemory();

	OntClass ontClass = base.createClass(ns + "#OraTest");

	for (int j = 0; j < 1000; j++)
	{
	    Resource res = base.createResource(ns+"#OraTest"+String.valueOf(j)+"Sub").addProperty(RDF.type, RDFS.Class);
	    ontClass.addSubClass(res);
	}

	reportStats( t0, initMem, startTotalMem, 1000, "testUthTrial2: done add ontModel", out );

	t0 = System.currentTimeMillis();
	initMem = Runtime.getRuntime().freeMemory();
	startTotalMem = Runtime.getRuntime().totalMemory();

	m = ModelOracleSem.createOracleSemModel(oracle, graphName);
	((GraphOracleSem)m.getGraph()).dropApplicationTableIndex();
	// This uses the incremental Model.add path; testUthTrial2Batch does the same step through
	// addInBatch.
	m.add(base);
	((GraphOracleSem)m.getGraph()).rebuildApplicationTableIndex();

	reportStats( t0, initMem, startTotalMem, BASE1, "testUthTrial2: done add to Oracle model", out );

	m.close();
	oracle.dispose();
	out.println("testUthTrial2: done");
    }




    /**
     * Adds one triple, then queries with a literal in the subject and predicate positions to show
     * how find handles them.
     */
    public void testIllQueries(String conn, String user, String passwd,
			       String graphName,
			       PrintStream out)
	throws SQLException, IOException
    {
	Oracle oracle = new Oracle(conn, user, passwd);
	GraphOracleSem graph = new GraphOracleSem(oracle, graphName);

	Node s = NodeFactory.createURI("http://sub/a");
	Node p = NodeFactory.createURI("http://pred/a");
	Node o = NodeFactory.createLiteral("test");

	graph.add(Triple.create(s,p,o));

	ExtendedIterator eit = graph.find(Triple.ANY);
	out.println("testIllQueries: query = "+Triple.ANY);
	// hasNext is checked first so that "no match" is printed only when the iterator is empty.
	if (eit.hasNext()) {
	    while (eit.hasNext())
		out.println("testIllQueries: "+eit.next());
	} else {
	    out.println("testIllQueries: no match");
	}
	out.println("testIllQueries: query done");

	// Query with a literal in subject position
	eit = graph.find(o,p,s);
	out.println("testIllQueries: query = "+o+", "+p+", "+s);
	if (eit.hasNext()) {
	    while (eit.hasNext())
		out.println("testIllQueries: "+eit.next());
	} else {
	    out.println("testIllQueries: no match");
	}

	// Query with a literal in predicate position
	eit = graph.find(s,o,p);
	out.println("testIllQueries: query = "+s+", "+o+", "+p);
	if (eit.hasNext()) {
	    while (eit.hasNext())
		out.println("testIllQueries: "+eit.next());
	} else {
	    out.println("testIllQueries: no match");
	}

	graph.close();
        oracle.dispose();
    }

    public void testLongLiterals(String conn, String user, String passwd,
				 String graphName,
				 PrintStream out)
	throws SQLException, IOException
    {
	Oracle oracle = new Oracle(conn, user, passwd);
	GraphOracleSem graph = new GraphOracleSem(oracle, graphName);

	Node s = NodeFactory.createURI("http://sub/a");
	Node p = NodeFactory.createURI("http://pred/a");
	StringBuffer lstr = new StringBuffer();
	lstr.append("[start");
	// The literal is "[start" followed by ",0" through ",3999" and then "end]", which is 18900
	// characters.
	for (int i = 0; i < 4000; i++) {
	    lstr.append(","+i);
	}
	lstr.append("end]");
	Node o = NodeFactory.createLiteral(lstr.toString());
	Triple t = Triple.create(s,p,o);
	graph.add(t);

	ExtendedIterator eit = graph.find(Triple.ANY);
	while (eit.hasNext()) {
	    out.println("testLongLiterals: part1 "+shorten(eit.next().toString(),100,100));
	}

	lstr = new StringBuffer();
	lstr.append("start");
	// This gives "start,0,...,3899end", 18398 characters. Being typed xsd:string and lacking the
	// brackets, it is a different object from the first literal, so both triples are present
	// afterwards.
	for (int i = 0; i < 3900; i++) {
	    lstr.append(","+i);
	}
	lstr.append("end");
	Triple t2 = Triple.create(s,p,NodeFactory.createLiteral(lstr.toString(),null,new BaseDatatype(XSD.xstring.getURI())));
	graph.add(t2);

	eit = graph.find(Triple.ANY);
	while (eit.hasNext()) {
	    out.println("testLongLiterals: part2 "+shorten(eit.next().toString(),100,100));
	}

	graph.delete(t);
	eit = graph.find(Triple.ANY);
	while (eit.hasNext()) {
	    out.println("testLongLiterals: after remove "+shorten(eit.next().toString(),100,100));
	}

	graph.delete(t2);
	eit = graph.find(Triple.ANY);
	// "no more matches" appears only if the graph holds no other triples besides t and t2.
	if( !eit.hasNext() ) {
	    out.println("testLongLiterals: after remove second, no more matches");
	}
	while (eit.hasNext()) {
	    out.println("testLongLiterals: after remove second "+shorten(eit.next().toString(),100,100));
	}
	
	graph.close();
        oracle.dispose();
	
    }

    /**
     * Prints the row counts and cost sum from GraphStats without changing the model.
     */
    public void checkup( String conn, String user, String passwd,
			 String graphName,
			 PrintStream out)
	throws SQLException, IOException
    {
	Oracle oracle = new Oracle(conn, user, passwd);
	GraphOracleSem graph = new GraphOracleSem(oracle, graphName, false);

        GraphStats gs = new GraphStats(graph);
        gs.checkup();

        out.println("getNumRowsInModelView   "+gs.getNumRowsInModelView());
        out.println("getSumOfCostInModelView "+gs.getSumOfCostInModelView());
        out.println("getNumRowsInAppTable    "+gs.getNumRowsInAppTable());

	graph.close();
        oracle.dispose();
	
    }

    /**
     * Prints the same stats as checkup, then removes both the model and its application table.
     */
    public void checkupAndDrop( String conn, String user, String passwd,
			 String graphName,
			 PrintStream out)
	throws SQLException, IOException
    {
	Oracle oracle = new Oracle(conn, user, passwd);
	GraphOracleSem graph = new GraphOracleSem(oracle, graphName, false);

        GraphStats gs = new GraphStats(graph);
        gs.checkup();

        out.println("getNumRowsInModelView   "+gs.getNumRowsInModelView());
        out.println("getSumOfCostInModelView "+gs.getSumOfCostInModelView());
        out.println("getNumRowsInAppTable    "+gs.getNumRowsInAppTable());

        // The table name is read while the graph is still open. The model is dropped through
        // sem_apis before the table it is defined over is dropped.
        String applicationTbl = graph.getApplicationTableName();
	graph.close();

        oracle.executeCall("begin sem_apis.DROP_RDF_MODEL(?); end;", graphName);
        oracle.executeSQL( "drop table "+applicationTbl ); 

        oracle.dispose();
	
    }


    public void testRdfMatchOverJdbc( String conn, String user, String passwd,
                 String graphName,
                 PrintStream out)
	throws SQLException, IOException
    {
	Oracle oracle = new Oracle(conn, user, passwd);
	GraphOracleSem graph = new GraphOracleSem(oracle, graphName, false);

        // add a triple between two blank nodes
        Node bnode1 = NodeFactory.createBlankNode( AnonId.create("_:MyBN1").getBlankNodeId() );
        graph.add( Triple.create( bnode1,
                                  NodeFactory.createURI("http://pred/a"),
                                  NodeFactory.createBlankNode( AnonId.create("_:MyBN2").getBlankNodeId() ) ) );

        populateGraph( graph );

        int graphID = graph.getModelID();
        graph.close();
        oracle.dispose();

        // query the blank node directly through SDO_RDF_MATCH over plain JDBC
        OracleDataSource ods = new OracleDataSource();
        ods.setURL( conn );
        // This is a separate JDBC connection, opened after the Oracle wrapper has been disposed.
        Connection connInThisTest = (OracleConnection)ods.getConnection( user, passwd );

        StringBuffer query = new StringBuffer();

        // Uses the same blank node label that was stored through the graph above.
        String rdfValueBNode = ((new OracleTranslator())).encodeBNode( bnode1.getBlankNodeLabel() );

        query.append("select p, o from table(sdo_rdf_match('(" );
        // The subject is built as "<_:m" + model ID + "m" + the encoded label minus its first two
        // characters + ">". With graphID 5 it starts "<_:m5m". The model ID is read before the
        // graph is closed because it is needed here.
        query.append( "<_:m" ).append( "" + graphID ).append("m").append( rdfValueBNode.substring(2) ).append(">" );
        query.append( " ?p ?o)', sdo_rdf_models('").append(graphName).append("'), null,null,null))" );

        out.println( "testRdfMatchOverJdbc: query = " + query.toString() );

        // i runs from 0 to 50 inclusive, so the query executes 51 times on the same connection.
        for( int i=0; i<=50; i++ ) {
            java.sql.ResultSet rs = null;
            PreparedStatement ps = null;
            ps = connInThisTest.prepareStatement( query.toString() );
            rs = ps.executeQuery();
            out.println( "testRdfMatchOverJdbc: repeat " + i );
            while( rs.next() ) out.println( "soln: " + rs.getObject(1).toString() + ", " + rs.getObject(2).toString() );
            rs.close();
            ps.close();
        } 

        out.println( "Second batch" );

        // For values whose o$RDFVTYP is 'BLN', the decode rebuilds a "_:" label from the text
        // after the first 'm' at or beyond character 4. For example, "_:m37mXYZ" becomes "_:XYZ".
        // The subject and the model name in this query are fixed literals, not graphName.
        String query2 = " SELECT  o$RDFVTYP, o$RDFLTYP, o$RDFLANG, o$RDFCLOB, " +
                " decode(o$RDFVTYP, 'BLN', ('_:'||substr(o,instr(o,'m',4)+1)), o) " +
                " o FROM TABLE (  sdo_rdf_match( " +
                "'(<_:m37mORABNENC3P8H22H25HC350a701958E1168882a40058E45E7fcd>  <http://www.w3.org/2002/07/owl#onProperty> ?o )' , " +
                "sdo_rdf_models('TEST5'), null, null,null))";


        out.println( "testRdfMatchOverJdbc: query " + query2 );

        for( int i=0; i<=50; i++ ) {
            java.sql.ResultSet rs = null;
            PreparedStatement ps = null;
            ps = connInThisTest.prepareStatement( query2 );
            rs = ps.executeQuery();
            out.println( "testRdfMatchOverJdbc: repeat " + i );
            while( rs.next() ) {
                out.println( "testRdfMatchOverJdbc: found next! " );
                out.println( "soln: " + rs.getObject(1) );
                out.print( ", " + rs.getObject(2) );
            }
            rs.close();
            ps.close();
        } 

        connInThisTest.close();


    }


    public void testBulkUpdateHandlerBL(String conn, String user, String passwd,
                                        String graphName, String modelFile,
                                        PrintStream out)
            throws SQLException, IOException
    {
        Oracle oracle = new Oracle(conn, user, passwd);

        GraphOracleSem gos = new GraphOracleSem(oracle, graphName, false);
        // The graph is wrapped in a Model so that runQuery can execute SPARQL over it.
        ModelOracleSem mos = new ModelOracleSem( gos );

        Model m = ModelFactory.createDefaultModel();
        InputStream in =
          new BufferedInputStream(new FileInputStream(modelFile));
        m.read(new InputStreamReader(in), "");
        in.close();

        // Use BulkUpdateHandler to load M in batch
        gos.getBulkUpdateHandler().addInBatch(
          GraphUtil.findAll( m.getGraph() ), "SYSAUX" );

        // Returns every stored triple, so the output shows the whole loaded graph.
        String queryStr = " SELECT ?subject ?pred ?object WHERE { ?subject ?pred ?object } ";

        out.println( "testBulkUpdateHandlerBL: query after loading" );
        runQuery( QueryFactory.create(queryStr), mos, out );

        out.println("testBulkUpdateHandlerBL: done");
        
        gos.close();
        oracle.dispose();
    }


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

    OracleNamedGraph ong = d.getGraph(NodeFactory.createURI ("http://blah"));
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
    dg.addGraph(NodeFactory.createURI("http://g1"), aboxD.getGraph());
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


    Node ngName = NodeFactory.createURI("http://g1");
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

    dg.addGraph(NodeFactory.createURI("http://g1"), aboxD.getGraph());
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

    OracleNamedGraph ong = d.getGraph(NodeFactory.createURI("http://www.888.com/"));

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
    d.add(new Quad(null,  NodeFactory.createURI("http://ds1"), NodeFactory.createURI("http://dp1"), NodeFactory.createURI("http://do1")));
    d.add(new Quad(NodeFactory.createURI("http://g1"), NodeFactory.createURI("http://s1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://o1")));
    d.add(new Quad(NodeFactory.createURI("http://g2"), NodeFactory.createURI("http://s2"), NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://o2")));
    d.add(new Quad(NodeFactory.createURI("http://g2"), NodeFactory.createURI("http://o1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://g2o1")));
    // The quads are committed before the dataset is serialized.
    d.commitTransaction();


    PrefixMap prefixMap = PrefixMapFactory.create();
    Context c = d.getContext();

    //writing
    RDFFormat format = RDFFormat.JSONLD;

    // It writes to ./output.jsonld in the working directory, replacing that file on each run. No
    // base is given, so the IRIs are written whole and read back as they are.
    JsonLDWriter jw = new JsonLDWriter(format);
    FileOutputStream outputStream = new FileOutputStream("./output.jsonld");
    jw.write(outputStream, d, prefixMap, null, c);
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
        dgos.add(new Quad(null, NodeFactory.createURI("http://ds1"), NodeFactory.createURI("http://dp1"), NodeFactory.createURI("http://do1")));
        dgos.add(new Quad(NodeFactory.createURI("http://g1"), NodeFactory.createURI("http://s1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://o1")));
        dgos.add(new Quad(NodeFactory.createURI("http://g2"), NodeFactory.createURI("http://s2"), NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://o2")));
        dgos.add(new Quad(NodeFactory.createURI("http://g2"), NodeFactory.createURI("http://o1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://g2o1")));
        // Commits the four quads before they are read back through graph views.
        dgos.commitTransaction();
        OracleNamedGraph ng = dgos.getGraph(NodeFactory.createURI("http://g1"));
        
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
        dgos.add(new Quad(NodeFactory.createURI("http://g1"), NodeFactory.createBlankNode(new AnonId("m1").getBlankNodeId()), NodeFactory.createURI("http://dp1"), NodeFactory.createURI("http://do1")));
        dgos.add(new Quad(NodeFactory.createURI("http://g1"), NodeFactory.createBlankNode(new AnonId("diff1").getBlankNodeId()), NodeFactory.createURI("http://dp1"), NodeFactory.createURI("http://do1")));
        dgos.add(new Quad(NodeFactory.createURI("http://g2"), NodeFactory.createBlankNode(new AnonId("m1").getBlankNodeId()), NodeFactory.createURI("http://dp1"), NodeFactory.createURI("http://do1")));
        dgos.add(new Quad(NodeFactory.createURI("http://g2"), NodeFactory.createBlankNode(new AnonId("diff2").getBlankNodeId()), NodeFactory.createURI("http://dp1"), NodeFactory.createURI("http://do1")));

        // The N-Quads output goes to the path passed as queryFileName. No database connection is
        // used in this test.
        RDFDataMgr.write(new FileOutputStream(queryFileName), dgos, Lang.NQUADS);
        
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
        graph.add(new Triple(NodeFactory.createURI("http://ds1"), NodeFactory.createURI("http://dp1"), NodeFactory.createURI("http://do1")));
        graph.add(new Triple(NodeFactory.createURI("http://s1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://o1")));
        graph.add(new Triple(NodeFactory.createURI("http://s2"), NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://o2")));
        graph.add(new Triple(NodeFactory.createURI("http://o1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://g2o1")));
        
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
        
        Node s = NodeFactory.createURI("http://sub/#3-1");
        Node p = NodeFactory.createURI("http://pred/p");
        // The literal is "[start", then ",0" through ",3999", then "end]". The numbers take 10×2 +
        // 90×3 + 900×4 + 3000×5 = 18890 characters, so the whole literal is 6 + 18890 + 4 = 18900
        // characters.
        StringBuffer sb = new StringBuffer();
        sb.append("[start");
        for (int i = 0; i < 4000; ++i) {
          sb.append("," + i);
        }
        sb.append("end]");
        Node o = NodeFactory.createLiteral(sb.toString());
                   
        out.println("testBulkUpdateHandlerBulkWithLongLiterals: add three triples");
        Triple t = Triple.create(s, p, o);
        model.getGraph().add(t);
        
        Triple t2 = Triple.create(NodeFactory.createURI("http://sub/#3-2"), p, o);
        model.getGraph().add(t2);
        
        // t and t2 share one literal, while t3's literal is 18904 characters and matches it in all
        // of its first 18900. The two must still come back from the query as distinct objects.
        Triple t3 = Triple.create(NodeFactory.createURI("http://sub/#3-3"), p, NodeFactory.createLiteral(sb.toString() + "LAST"));
        model.getGraph().add(t3);
        
        dgos.getGraph(NodeFactory.createURI("http://blah")).getBulkUpdateHandler().addInBulk(GraphUtil.findAll(model.getGraph()), "SYSAUX");
         
        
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
        
        Node s = NodeFactory.createURI("http://sub/#3-1");
        Node p = NodeFactory.createURI("http://pred/p");
        // Same 18900-character literal as in testNGBulkUpdateHandlerBulkWithLongLiterals.
        StringBuffer sb = new StringBuffer();
        sb.append("[start");
        for (int i = 0; i < 4000; ++i) {
          sb.append("," + i);
        }
        sb.append("end]");
        Node o = NodeFactory.createLiteral(sb.toString());
                   
        out.println("testBulkUpdateHandlerBulkWithLongLiterals: add three triples");
        Triple t = Triple.create(s, p, o);
        model.getGraph().add(t);
        
        Triple t2 = Triple.create(NodeFactory.createURI("http://sub/#3-2"), p, o);
        model.getGraph().add(t2);
        
        Triple t3 = Triple.create(NodeFactory.createURI("http://sub/#3-3"), p, NodeFactory.createLiteral(sb.toString() + "LAST"));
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
        
        Node s = NodeFactory.createURI("http://sub/#3-1");
        Node p = NodeFactory.createURI("http://pred/p");
        // Same 18900-character literal as in testNGBulkUpdateHandlerBulkWithLongLiterals.
        StringBuffer sb = new StringBuffer();
        sb.append("[start");
        for (int i = 0; i < 4000; ++i) {
          sb.append("," + i);
        }
        sb.append("end]");
        Node o = NodeFactory.createLiteral(sb.toString());
                   
        out.println("testBulkUpdateHandlerBatchWithLongLiterals: add three triples");
        Triple t = Triple.create(s, p, o);
        model.getGraph().add(t);
        
        Triple t2 = Triple.create(NodeFactory.createURI("http://sub/#3-2"), p, o);
        model.getGraph().add(t2);
        
        Triple t3 = Triple.create(NodeFactory.createURI("http://sub/#3-3"), p, NodeFactory.createLiteral(sb.toString() + "LAST"));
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

        
        Node s = NodeFactory.createURI("http://sub/a");
        Node p = NodeFactory.createURI("http://pred/a");
        Node o = NodeFactory.createURI("http://obj/a");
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
        def.add(new Triple(NodeFactory.createURI("http://s1"), NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://o1")));        
        dgos.setDefaultGraph(def);
        
        // The == test checks that the dataset returns the very object that was set, not an equal
        // copy.
        if (dgos.getDefaultGraph() == def) {
            out.println("OK! ONG and Default are the same object!");
        } else {
            out.println("WRONG! ONG and Default should be the same object!");
        }
        
        // test addGraph(graph g)
        Node blah = NodeFactory.createURI("http://G1");
        OracleNamedGraph newg = dgos.getGraph(blah);
        
        newg.add(new Triple(NodeFactory.createURI("http://G1/s1"), NodeFactory.createURI("http://G1/p1"), NodeFactory.createURI("http://G1/o1")));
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
				NodeFactory.createURI("http://s1"),
				NodeFactory.createURI("http://p1"),
				NodeFactory.createURI("http://o1")
				));
		graph.add(new Triple(
				NodeFactory.createURI("http://o1"),
				NodeFactory.createURI("http://p2"),
				NodeFactory.createURI("http://o2")
				));
		graph.add(new Triple(
				NodeFactory.createURI("http://o2"),
				NodeFactory.createURI("http://p3"),
				NodeFactory.createLiteral("4/1/09 1:35 PM")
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
        
        lS1ID = analyst.getNodeID(NodeFactory.createURI("http://s1"));
        lO2ID = analyst.getNodeID(NodeFactory.createURI("http://o2"));
        // Literal nodes get IDs too, looked up by the same lexical value that was added.
        lO3ID = analyst.getNodeID(NodeFactory.createLiteral("4/1/09 1:35 PM"));
        
        try {
            // This literal appears in no triple, so the lookup is expected to throw. Any Throwable
            // counts as not found.
            lNOID = analyst.getNodeID(NodeFactory.createLiteral("4/1/09 1:35 PMxxxxxxxxxx"));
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
                        NodeFactory.createURI("http://s1"), 
                        NodeFactory.createURI("http://o2"));
        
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
			Node relURI = NodeFactory.createURI("http://relation/#"+i);
			graph.add(new Triple(
					NodeFactory.createURI("http://individual/"+i),
					relURI,
					NodeFactory.createURI("http://individual/"+(i + 1))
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
            				NodeFactory.createURI("http://individual/100"), 
            				NodeFactory.createURI("http://individual/888"));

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
		
		Node node1URIA = NodeFactory.createURI("http://A");		
		Node node1URIB = NodeFactory.createURI("http://B");		
		Node node1URIC = NodeFactory.createURI("http://C");		
		Node node1URID = NodeFactory.createURI("http://D");		
		Node node1URIE = NodeFactory.createURI("http://E");		
		Node node1URIF = NodeFactory.createURI("http://F");		
		Node node1URIG = NodeFactory.createURI("http://G");		
		Node node2URIX = NodeFactory.createURI("http://X");	// self-loop
		Node node3URIAn = NodeFactory.createBlankNode(new AnonId("m1").getBlankNodeId());
		
		Node node31URILike = NodeFactory.createURI("http://likes");
		Node node32URIDislike = NodeFactory.createURI("http://dislikes");
		Node node33URIKnow = NodeFactory.createURI("http://knows");
		Node node34URIDiff = NodeFactory.createURI("http://differs");
			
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

  /**
   * Print the content of an array of Node to stream passed in
   * 
   * @param nodes
   *          The array of Node to print its contents
   * @param stream
   *          The stream to print the content of the node array
   */
  public static void printNodeArray(Node[] nodes, PrintStream stream) {
    // A null array prints a message and returns. The stream itself must not be null.
    if (null == nodes) {
      stream.println("Node Array is null");
      return;
    }

    // An empty array prints this message but does not return. Only the header line follows.
    if (nodes.length == 0) {
      stream.println("Node Array is empty");
    }

    String nodeSeparator = "[n] ";
    String edgeSeparator = "[e] ";
    // Positions alternate between node and edge, starting with a node. For 3 items the labels are
    // [n], [e], [n].
    int switchNode = 0;

    stream.println("printNodeArray: full path starts");
    for (int i = 0; i < nodes.length; i++) {
      stream.println("printNodeArray: full path item " + i + " = "
          + ((switchNode == 0) ? nodeSeparator : edgeSeparator) + nodes[i]);
      switchNode = 1 - switchNode;
    }
  }

  // Unit Test
  public void testSemNetworkAnalystWC(String jdbcUrl, String cpUser,
      String cpPassword, String modName, String fromNetURI, double cost,
      String type, PrintStream stream)
      throws Exception {
    // Create class to prepare Oracle connection
    Oracle oraConn = null;
    oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);
    // Create class to handle SEM operations
    GraphOracleSem graSem = null;
    // Name of the graph
    String graphName = modName;
    graSem = new GraphOracleSem(oraConn, graphName);
    SemNetworkAnalyst analyst = SemNetworkAnalyst.getInstance(graSem, true, 0,
        true);

    Node[][] results = analyst.withinCost(NodeFactory.createURI(fromNetURI), cost);

    // A null or empty result counts as no match.
    if ((null != results) && (results.length > 0)) {
      for (int i = 0; i < results.length; i++)
        printNodeArray(results[i], stream);
    } else {
      stream.println("testSemNetworkAnalystWC: no matches");
    }

    // Resources are released in reverse order of creation: analyst, then graph, then connection.
    analyst.close();
    graSem.close();
    oraConn.dispose();
  }

  /**
   * Cancel a running query in JDBC.
   * 
   * @throws Exception
   */
  public void testJDBCStmtCancelAfterQueryExe(String jdbcUrl, String cpUser,
      String cpPassword, PrintStream stream)
      throws Exception {
    // Create class to prepare Oracle connection
    Oracle oraConn = null;
    oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);

    OracleConnection oraCon = oraConn.getConnection();

    java.sql.ResultSet rs = null;
    try {
      oraConn.executeCall("CREATE OR REPLACE TYPE virtual_table_type AS TABLE OF number;");
      oraConn
          .executeCall("CREATE OR REPLACE FUNCTION virtual_table(p_num_rows IN NUMBER) "
              + " RETURN virtual_table_type PIPELINED IS "
              + "  BEGIN     FOR i IN 1 .. p_num_rows LOOP       IF i > 11 THEN DBMS_LOCK.SLEEP(i + 50); END IF; "
              + "      PIPE ROW( i );     END LOOP; "
              + "    RETURN;   END virtual_table;  ");

      Statement stmtquery = oraCon.createStatement();
      rs = stmtquery.executeQuery("select * from table(virtual_table(100))");

      long start_ts = System.currentTimeMillis();

      // show the first 10 rows without any wait time
      int success = 0;
      // rs.next() is not checked here, so the query must yield at least 10 rows.
      // virtual_table(100) yields 100.
      for (; success < 10; success++) {
        rs.next();
        stream.println(rs.getString(1));
      }

      // The canceller starts only after the first 10 rows are read. virtual_table pipes rows 1 to
      // 11 at once and sleeps before each later row, so row 12 waits 62 seconds (12 + 50) and the
      // cancel calls land during that wait.
      new Thread(new CancelCaller(stmtquery, stream, start_ts)).start();
      for (;;) {
        stream.println("results fetching starts at ts = "
            + (System.currentTimeMillis() - start_ts));
        stream.flush();
        success = rs.next() ? 1 : 0;
        if (success == 0) {
          break;
        } else {
          stream.println("results fetched at ts = "
              + (System.currentTimeMillis() - start_ts) + ", "
              + rs.getString(1));
        }
      }
    } finally {
      if (rs != null) {
        // Closing the statement is what ends the CancelCaller thread: it only returns once cancel
        // fails with error code 17009, which it treats as statement closed.
        rs.getStatement().close();
      }
    }

    // Close Oracle
    oraConn.dispose();
  }

  /**
   * Thread to cancel a statement every 10 milliseconds.
   *
   */
  static class CancelCaller implements Runnable {
    Statement m_stmt;
    PrintStream m_psOut;
    long m_lStartTime;

    CancelCaller(Statement stmt, PrintStream psOut, long lStartTime) {
      m_stmt = stmt;
      m_psOut = psOut;
      m_lStartTime = lStartTime;
    }

    @Override
    public void run() {
      // Loops until cancel fails with 17009. Other failures are printed and the loop goes on. A
      // failing cancel skips the 10 ms sleep, so the next attempt follows at once.
      for (;;) {
        m_psOut.println("run: call cancel ts = "
            + (System.currentTimeMillis() - m_lStartTime));
        try {
          m_stmt.cancel();
          Thread.sleep(10);
        } catch (SQLException e) {
          // 17009 is the only error code treated as statement closed. Any other SQLException keeps
          // the thread running.
          if (e.getErrorCode() == 17009) {
            // statement closed. quit
            m_psOut.println("run: statement closed. quit CancelCaller");
            return;
          } else {
            m_psOut.println("run: exception in cancel " + e + ", error code "
                + e.getErrorCode());
          }
        } catch (Exception e) {
          m_psOut.println("run: exception in cancel " + e);
        }

        m_psOut.println("run: done calling cancel ts = "
            + (System.currentTimeMillis() - m_lStartTime));
      }
    }
  }

  public void test3rdTimeout(String jdbcUrl, String cpUser, String cpPassword,
      String modName, PrintStream stream)
      throws Exception {
    // Create class to prepare Oracle connection
    Oracle oraConn = null;
    oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);
    // Create class to handle SEM operations
    GraphOracleSem graSem = null;
    graSem = new GraphOracleSem(oraConn, modName);

    // virtual tables: slow, fast and randomly slow
    oraConn
        .executeCall("CREATE OR REPLACE TYPE virtual_table_type AS TABLE OF number;");
    oraConn
        .executeCall("CREATE OR REPLACE FUNCTION virtual_table(p_num_rows IN NUMBER) "
            + " RETURN virtual_table_type PIPELINED IS "
            + "  BEGIN     FOR i IN 1 .. p_num_rows LOOP       IF i > 11 THEN DBMS_LOCK.SLEEP(3); END IF; "
            + "      PIPE ROW( i );     END LOOP; "
            + "    RETURN;   END virtual_table;  ");
    oraConn
        .executeCall("CREATE OR REPLACE FUNCTION fast_virtual_table(p_num_rows IN NUMBER) "
            + " RETURN virtual_table_type PIPELINED IS "
            + "  BEGIN     FOR i IN 1 .. p_num_rows LOOP "
            + "      PIPE ROW( i );     END LOOP; "
            + "    RETURN;   END fast_virtual_table;  ");
    // Past row 11, each row sleeps abs(mod(random,3)) + 1 seconds, which is 1 to 3 seconds. A row
    // may or may not cross the 2000 ms deadline.
    oraConn
        .executeCall("CREATE OR REPLACE FUNCTION rand_virtual_table(p_num_rows IN NUMBER) "
            + " RETURN virtual_table_type PIPELINED IS "
            + "  BEGIN     FOR i IN 1 .. p_num_rows LOOP       IF i > 11 THEN DBMS_LOCK.SLEEP(abs(mod(dbms_random.random,3)) + 1); END IF; "
            + "      PIPE ROW( i );     END LOOP; "
            + "    RETURN;   END rand_virtual_table;  ");

    java.sql.ResultSet rs = null;
    PreparedStatement ps = null;
    long lStartTimer = 0;
    int unsucc = 0;

    Connection con = graSem.getOracle().getConnection();

    // loop methods
    for (int iRepeat = 1; iRepeat <= 50; iRepeat++) {
      // Each repeat runs every pair of table, iterator kind and timeout mode. That is 4 x 2 x 2 =
      // 16 runs per repeat and 800 runs over the 50 repeats.
      for (int i3rdTest = 1; i3rdTest <= 4; i3rdTest++) {
        for (int iMethod = 1; iMethod <= 2; iMethod++) {
          for (int iMode = 1; iMode <= 2; iMode++) {
            // print information
            StringBuilder infoBuf = new StringBuilder();
            infoBuf.append("\n\n==================\nRepeat " + iRepeat
                + " Now try ");
            // Every value of i3rdTest overwrites this. Case 4 does not use it, since its query
            // names fast_virtual_table directly.
            String sVirtableTab = "virtual_table";
            if (i3rdTest == 1) {
              sVirtableTab = "virtual_table";
              infoBuf.append(" virtual_table ");
            }
            if (i3rdTest == 2) {
              sVirtableTab = "fast_virtual_table";
              infoBuf.append(" fast_virtual_table ");
            }
            if (i3rdTest == 3) {
              sVirtableTab = "rand_virtual_table";
              infoBuf.append(" rand_virtual_table ");
            }
            // Case 4 uses the same fast table but the query below asks for 1,000,000 rows instead
            // of 10,000, so even without sleeps it is not expected to finish before the deadline.
            if (i3rdTest == 4) {
              sVirtableTab = "fast_virtual_table";
              infoBuf.append(" long_fast_virtual_table ");
            }
            if (iMethod == 1) {
              infoBuf.append(" using sem iterator ");
            }
            if (iMethod == 2) {
              infoBuf.append(" using batch sem iterator ");
            }
            if (iMode == 1) {
              infoBuf.append(" die ugly ");
            }
            if (iMode == 2) {
              infoBuf.append(" die gracefully ");
            }

            stream.println(infoBuf.toString());

            int rowCount = 0;

            StringBuilder diagBuf = new StringBuilder();

            try {
              if (i3rdTest != 4) {
                ps = con
                    .prepareStatement("select 'UR' AS S$RDFVTYP, 'http://a.com/' ||rownum as S from "
                        + "table(" + sVirtableTab + "(10000))");
              } else {
                ps = con
                    .prepareStatement("select 'UR' AS S$RDFVTYP, 'http://a.com/' ||rownum as S from "
                        + "table(" + "fast_virtual_table" + "(1000000))");
              }
              rs = ps.executeQuery();

              OracleSemIterator oiter = null;
              if (iMethod == 1) {
                oiter = new OracleSemIterator(rs);
              } else {
                oiter = new OracleBatchSemIterator(rs);
              }

              // The iterator is asked for one row per fetch, so the per-row sleeps in the table
              // functions are met one at a time as hasNext is called.
              final int iQueryFetchSize = 1;

              // and initialize the behavior
              oiter.setQueryFetchSize(iQueryFetchSize);
              // The query yields two columns per row, the constant 'UR' as S$RDFVTYP and the URI
              // as S. The guide holds the single entry CONST_TWO_COL.
              List list = new ArrayList(10);
              list.add(OracleSemQueryPlan.CONST_TWO_COL);
              oiter.setGuide(list);

              oiter.setTranslator(graSem.getTranslator());

              lStartTimer = System.currentTimeMillis();

              // set query start time
              oiter.setQueryStartTime(lStartTimer);

              long lTimeout = 2000;
              // The deadline is absolute, not a duration. With lStartTimer = 1,000 it is 3,000.
              oiter.setQueryDeadline(lStartTimer + lTimeout);

              // set mode
              if (iMode == 2) {
                oiter.setGracefulTimeout(true);
              } else {
                oiter.setGracefulTimeout(false);
              }

              // set overall query id to 0
              oiter.setQID(0);

              // pull back from iter
              boolean bHasNext;
              Object oNext;
              while (true) {
                bHasNext = oiter.hasNext();
                if (bHasNext == false) {
                  break;
                }
                rowCount++;
                stream.flush();
                oNext = oiter.next();
              }

              // In die-ugly mode only the 10,000-row fast table is expected to finish within the
              // deadline. Any other table reaching this point is reported as a difference.
              if ((i3rdTest != 2) && (iMode == 1)) {
                diagBuf
                    .append(" DIF: it is not the fast, don't expect to complete.");
              }
              stream.println("After "
                  + (System.currentTimeMillis() - lStartTimer)
                  + " ms, completed all rows " + rowCount);

              // The iterator is closed only when all rows were read. On an exception, only the
              // statement is closed, in the finally block.
              oiter.close();
            } catch (JenaException je) {
              Throwable cause = je.getCause();
              if (cause != null && cause instanceof SQLException) {
                SQLException sqle = (SQLException) cause;
                // 1013 is the error code treated as the timeout. Timing out is expected in
                // die-ugly mode but flagged in graceful mode.
                if (sqle.getErrorCode() == 1013) {
                  if (iMode == 2) {
                    diagBuf
                        .append(" DIF: SHOULD NOT HIT Timeout in graceful query execution");
                  }
                  stream.println("As expected, hit timeout after "
                      + (System.currentTimeMillis() - lStartTimer)
                      + " ms, advance to row " + rowCount);
                } else {
                  diagBuf.append(" DIF: SHOULD NOT HIT SQLException");
                  stream.println("Hit unexpected exception after "
                      + (System.currentTimeMillis() - lStartTimer)
                      + " ms , sqle " + sqle);
                  sqle.printStackTrace(stream);
                }
              } else {
                diagBuf.append(" DIF: SHOULD NOT HIT unexpected exception");
                stream.println("Hit unexpected exception after "
                    + (System.currentTimeMillis() - lStartTimer) + " ms, je = "
                    + je);
                je.printStackTrace(stream);
              }
            } finally {
              if (rs != null) {
                rs.getStatement().close();
              }
            }

            if ((diagBuf.toString() != null)
                && (diagBuf.toString().trim().length() > 0)) {
              stream.println(diagBuf.toString());
            } else {
              stream.println("SUC!");
            }
          } // end for
        } // end for
      } // end for
    } // end for

    // Close graph and Oracle
    graSem.close();
    oraConn.dispose();
  }

  public void testSemNetworkAnalystPartition(String jdbcUrl, String cpUser,
      String cpPassword, String modName, String fromNetURI, String toNetURI,
      String sLogDir, PrintStream stream)
      throws Exception {
    // Create class to prepare Oracle connection
    Oracle oraConn = null;
    oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);

    // Create class to handle SEM operations
    GraphOracleSem graSem = null;
    // Name of the graph
    graSem = new GraphOracleSem(oraConn, modName);

    SemNetworkAnalyst analyst = SemNetworkAnalyst.getInstance(graSem, true, 0,
        true);
    // The power-law partition is built before the shortest-path searches that follow.
    analyst.createPowerlawPartition(
        analyst.getDefaultPowerlawPartitionTabName(),
        analyst.getDefaultMaxNodes(), "LOGDIR", "powerlaw.log",
        1, "A");

    stream.println("shortestPathDijkstra");
    Node[] results = analyst.shortestPathDijkstra(NodeFactory.createURI(fromNetURI),
        NodeFactory.createURI(toNetURI));

    printNodeArray(results, stream);

    // The dot output is written to fw by buildSurroundingSubGraph, so fw is closed only after that
    // call.
    FileWriter fw = new FileWriter("out.surrounding.dot");
    Model subModel = analyst.buildSurroundingSubGraph(results, fw);
    subModel.write(new FileWriter("out.surrounding.rdfxml"), "RDF/XML");
    subModel.close();
    fw.close();

    stream.println("shortestPathAStar");
    results = analyst.shortestPathAStar(NodeFactory.createURI(fromNetURI),
        NodeFactory.createURI(toNetURI));
    printNodeArray(results, stream);

    graSem.close();
    oraConn.dispose();
  }

  public void testSemNetworkAnalystSP(String jdbcUrl, String cpUser,
      String cpPassword, String modName, String fromNetURI, String toNetURI,
      String type, PrintStream stream)
      throws Exception {
    // Create class to prepare Oracle connection
    Oracle oraConn = null;
    oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);

    // Create class to handle SEM operations
    GraphOracleSem graSem = null;
    // Name of the graph
    graSem = new GraphOracleSem(oraConn, modName);
    SemNetworkAnalyst analyst = SemNetworkAnalyst.getInstance(graSem, true, 0,
        true);

    stream.println("shortestPathDijkstra");
    Node[] results = analyst.shortestPathDijkstra(NodeFactory.createURI(fromNetURI),
        NodeFactory.createURI(toNetURI));
    printNodeArray(results, stream);
    FileWriter fw = new FileWriter("out.surrounding.dot");
    Model subModel = analyst.buildSurroundingSubGraph(results, fw);
    subModel.write(new FileWriter("out.surrounding.rdfxml"), "RDF/XML");
    subModel.close();
    fw.close();

    stream.println("shortestPathAStar");
    results = analyst.shortestPathAStar(NodeFactory.createURI(fromNetURI),
        NodeFactory.createURI(toNetURI));
    printNodeArray(results, stream);

    graSem.close();
    oraConn.dispose();
  }

  public void testOracleGraphWrapperForOntModel(String jdbcUrl, String cpUser,
      String cpPassword, String modName, String nodeInDB, PrintStream stream)
      throws Exception {
    // Create class to prepare Oracle connection
    Oracle oraConn = null;
    oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);

    // Create class to handle SEM operations
    GraphOracleSem graSem = null;
    // Name of the graph
    String graphName = modName;
    graSem = new GraphOracleSem(oraConn, graphName);

    ModelOracleSem graSemModel = new ModelOracleSem(graSem);
    graSem.commitTransaction();

    OracleGraphWrapperForOntModel wrap = OracleGraphWrapperForOntModel
        .getInstance(graSem);

    Model model = ModelFactory.createModelForGraph(wrap);
    OntModel ontModel = ModelFactory.createOntologyModel(
        OntModelSpec.OWL_MEM, model);
    // With strict mode off, Jena does not check that a resource supports the requested ontology
    // view before converting it.
    ontModel.setStrictMode(false);

    OntClass oc1 = ontModel.createClass("http://hello.com/blin");
    ComplementClass complement_c = ontModel.createComplementClass(
        "http://hello.com/blin_comp", oc1);
    OntClass oc2 = ontModel.createClass("http://hello.com/c2");

    stream.println("start creating an individual");
    ontModel.createIndividual(oc1);

    stream.println("start creating an intersection class");
    // cons prepends, so the list reads oc2 then complement_c.
    RDFList list = ontModel.createList().cons(complement_c).cons(oc2);

    stream.println("start createIntersectionClass API");
    OntClass intersection = ontModel.createIntersectionClass(
        "http://hello.com/blin_comp_intersect_c2", list);

    // The intersection is removed only after this commit, so both dumps below show the state after
    // the removal.
    graSem.commitTransaction();

    intersection.remove();

    stream.println("Triples in Oracle");
    // The Oracle-side triples and the wrapper's in-memory triples are each written and sorted, so
    // the two files can be compared line by line.
    FileWriter fw = new FileWriter(nodeInDB + ".inDB");
    graSemModel.write(fw, "N-TRIPLES");
    sortFile(nodeInDB + ".inDB", nodeInDB + ".inDB_sorted", stream);

    stream.println("Triples in memory");
    fw = new FileWriter(nodeInDB + ".inMem");
    ModelFactory.createModelForGraph(wrap.getInMemoryGraph()).write(fw,
        "N-TRIPLES");
    sortFile(nodeInDB + ".inMem", nodeInDB + ".inMem_sorted", stream);

    // Close graph and Oracle
    ontModel.getGraph().close();
    oraConn.dispose();
  }

  public void testOntModelWrap(String jdbcUrl, String cpUser,
      String cpPassword, String modName, PrintStream stream)
      throws SQLException, IOException {

    Oracle oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);
    Attachment additionalModels = Attachment.createInstance(
        Attachment.NO_ADDITIONAL_MODELS, "OWLPRIME",
        InferenceMaintenanceMode.UPDATE_WHEN_COMMIT,
        QueryOptions.ALLOW_QUERY_INCOMPLETE);

    // Create the graph
    GraphOracleSem graSem = null;
    graSem = new GraphOracleSem(oraConn, modName, additionalModels);
    graSem.commitTransaction();

    // Create the model
    ModelOracleSem graSemModel = new ModelOracleSem(graSem);

    OntModel m = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM,
        graSemModel);

    // The class is created inside a transaction on the ontology model, and the Oracle graph is
    // committed again afterwards.
    m.begin();

    m.createClass("http://hello.com/blin");

    m.commit();

    graSem.commitTransaction();

    m.getGraph().close();
    oraConn.dispose();
  }

  public void testOntModelMethods(String jdbcUrl, String cpUser,
      String cpPassword, String modName, PrintStream stream)
      throws SQLException, IOException {

    // Create class to prepare Oracle connection
    Oracle oraConn = null;
    oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);

    // Create class to handle SEM operations
    GraphOracleSem graSem = null;

    // Name of the graph
    String graphName = modName;
    graSem = new GraphOracleSem(oraConn, graphName);
    ModelOracleSem graSemModel = new ModelOracleSem(graSem);

    // m is built apart from the Oracle model. Its statements reach graSemModel only through the
    // add below.
    OntModel m = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
    m.createIndividual("http://a/Tom", m.createResource("http://class/Man"));
    m.add(m.createStatement(
        m.createIndividual("http://a/Tom", m.createResource("http://my/Person")),
        m.createTransitiveProperty("http://my/knows"),
        m.createIndividual("http://a/Jerry", m.createResource("http://my/Person"))));

    graSemModel.add(m);

    ExtendedIterator iter = graSemModel.getGraph().find(Triple.ANY);
    while (iter.hasNext())
      stream.println("testOntModelMethods " + iter.next().toString());

    graSemModel.getGraph().close();
  }

  public void testGetLongLiterals(String jdbcUrl, String cpUser,
      String cpPassword, String modName, PrintStream stream)
      throws SQLException, IOException {

    // Create class to prepare Oracle connection
    Oracle oraConn = null;
    oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);

    // Create class to handle SEM operations
    GraphOracleSem graSem = null;

    // Name of the graph
    String graphName = modName;
    graSem = new GraphOracleSem(oraConn, graphName);

    ExtendedIterator iter = graSem.find(Triple.ANY);
    while (iter.hasNext())
      stream.println("testGetLongLiterals " + iter.next().toString());
  }

  static class LongQueryOperator implements Runnable {
    Graph graph = null;
    PreparedStatement m_ps = null;
    private String name;
    PrintStream psOut;

    void setPS(PreparedStatement ps) {
      m_ps = ps;
    }

    public PreparedStatement getPS() {
      return m_ps;
    }

    public void run() {
      String longQuery;

      longQuery = " select /*+ USE_HASH(l) */ distinct "
          + "v.value_name START_NODE_ID, " + "l.P_VALUE_ID, "
          + "l.CANON_END_NODE_ID "
          + "from MDSYS.RDFM_LUBM50 l, MDSYS.RDF_VALUE$ v "
          + "     where v.value_id = l.START_NODE_ID ";

      longQuery = " select v.value_name START_NODE_ID, " + "l.P_VALUE_ID, "
          + "l.CANON_END_NODE_ID "
          + "from MDSYS.RDFM_LUBM50 l, MDSYS.RDF_VALUE$ v "
          + "     where v.value_id = l.START_NODE_ID ";

      PreparedStatement ps = null;
      java.sql.ResultSet rs = null;
      int rows = 0;
      try {
        // graph must be a GraphOracleSem, or this cast throws ClassCastException.
        ps = ((GraphOracleSem) graph).getOracle()
            .getConnection().prepareStatement(longQuery);

        // The statement is published before executeQuery so testAbort can cancel it while the
        // query still runs.
        setPS(ps);
        // The 15 second timeout is longer than the wait in testAbort, which cancels about 6
        // seconds after starting the thread (1 s + 5 s). The cancel, not the timeout, is meant to
        // end the query.
        ps.setQueryTimeout(15);
        psOut.println("LongQueryOperator: start exec");
        rs = ps.executeQuery();
        psOut.println("LongQueryOperator: exec part done");

        while (rs.next()) {
          rows++;
        }

        psOut.println("count " + rows);
        psOut.flush();
      } catch (SQLException e) {
        psOut.println("LongQueryOperator: hit SQLException");
        psOut.flush();
        // the statement stays open on success so that it can be cancelled
        if (ps != null) {
          try {
            ps.close();
          } catch (Throwable t) {
          }
        }
        // The failure is rethrown unchecked from run(), so it ends this thread and is not seen by
        // the thread that started it.
        throw new org.apache.jena.shared.JenaException(e);
      }
    }

    public LongQueryOperator(Graph g, String name, PrintStream psOut) {
      graph = g;
      this.name = name;
      this.psOut = psOut;
    }

    public String getName() {
      return name;
    }
  }


  private String getAfter(String full, String part) {
    // Returns the text after the first match of part. With full "a=b" and part "=" it gives "b".
    // If part is absent, indexOf is -1 and the result starts at part.length() - 1.
    return full.substring(full.indexOf(part) + part.length());
  }

  public void testAbort(String jdbcUrl, String cpUser, String cpPassword,
      String modName, PrintStream stream)
      throws SQLException, IOException, InterruptedException {
    // Create class to prepare Oracle connection
    Oracle oraConn = null;
    oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);
    GraphOracleSem graSem = new GraphOracleSem(oraConn, modName);

    int timeout = 10;
    stream.println("testAbort: start LongQueryOperator");
    LongQueryOperator go = new LongQueryOperator(graSem, "LongQueryOperator",
        stream);
    Thread writeThread = new Thread(go, go.getName());

    stream.println("testAbort: LongQueryOperator running");
    writeThread.start();

    Thread.sleep(1000);

    stream.println("testAbort: get PS from LongQueryOperator");
    // The operator thread must have reached setPS within the one second slept above. Otherwise ps
    // is null here.
    PreparedStatement ps = go.getPS();

    stream.println("testAbort: reset timeout");

    stream.println("testAbort: wait 5 seconds");
    Thread.sleep(5 * 1000);

    // Cancelling makes the running executeQuery or fetch in LongQueryOperator fail with an
    // SQLException, which that thread then rethrows.
    ps.cancel();
    try {
      ps.close();
    } catch (Throwable t) {
    }
    stream.println("testAbort: done");

    graSem.close();
  }

    
    /**
     * Adds 100 triples named after this operator, then deletes every tenth one. Several of these
     * run at once against one shared graph.
     */
    static class GraphOperator implements Runnable {
        Graph graph = null;
        private String name;
        PrintStream psOut;

        @Override
        public void run() {
            int k = 0;
            // Ten slots are enough because only every tenth of the 100 iterations is kept (i = 0,
            // 10, ..., 90). Raising the loop bound past 100 without growing the array throws
            // ArrayIndexOutOfBoundsException.
            Triple[] triples = new Triple[10];
            for (int i=0; i < 100; i++) {
                Node sub = NodeFactory.createURI("http://sub/" + name + "_" + i);
                Node pred = NodeFactory.createURI("http://pred/" + name + "_" + i);
                Node obj = NodeFactory.createURI("http://obj/" + name + "_" + i);
                Triple t = Triple.create(sub, pred, obj);
                graph.add(t);
                psOut.println("run" + " [VOLATILE] " + t);
                if (i%10 == 0) {
                    triples[k++] = t;
                }
            }
            // Deletes the ten kept triples, so each operator leaves 90 of its 100 additions in the
            // graph.
            for (int i=0; i < k; i++) {
                graph.delete(triples[i]);
            }
        }

        public GraphOperator(Graph graph, String name, PrintStream psOut) {
            this.graph = graph;
            this.name = name;
            this.psOut = psOut;
        }

        /**
         * @return returns the name.
         */
        public String getName() {
            return name;
        }
    }
    
    /**
     * Runs ten operators concurrently on one GraphOracleSem, then checks that every triple read
     * back is internally consistent.
     */
    public void testConcurrent(String url, String user, String pwd, String modelName, 
            PrintStream psOut) throws SQLException, IOException, InterruptedException { 
        Oracle oracle = new Oracle(url, user, pwd);
        GraphOracleSem g = new GraphOracleSem(oracle, modelName);
        int NUM_THREAD = 10;

        Thread[] tArr = new Thread[NUM_THREAD];

        for (int i=0; i < NUM_THREAD; i++) {
            GraphOperator op = new GraphOperator(g, "Operator_" + i, psOut);
            tArr[i] = new Thread(op, op.getName());
            tArr[i].start();
            psOut.println("testConcurrent: Thread " + op.getName() + " started");
        }

        // All threads are joined before find, so the count and checks see every add and delete.
        for (int i=0; i < NUM_THREAD; i++) { 
            tArr[i].join();
        }

        ExtendedIterator it = g.find(Triple.ANY);
        int count = 0;
        while (it.hasNext()) {
            count++;
            Triple t = (Triple)it.next();
            psOut.println("testConcurrent " + " [VOLATILE] " + t.toString());

            Node sub  = t.getSubject();
            Node pred = t.getPredicate();
            Node obj  = t.getObject();

            String subNumStr  = getAfter(sub.toString(), "Operator_");
            String predNumStr = getAfter(pred.toString(), "Operator_");
            String objNumStr  = getAfter(obj.toString(), "Operator_");

            // Each operator builds the subject, predicate and object from the same name and index,
            // so a triple whose three parts disagree is reported as unexpected.
            if (subNumStr.equals(predNumStr) && subNumStr.equals(objNumStr)) {
                psOut.println("testConcurrent: ok, as expected");
            } else {
                psOut.println("testConcurrent: wrong, unexpected");
            }
        }
        // Ten operators leave 900 triples in total; a larger count includes whatever the model
        // held before.
        psOut.println("testConcurrent: count " + count);
        g.close();
    }
    
    public void testOrderByWithLimit(String url, String user, String pwd, String modelName, 
            PrintStream psOut) throws SQLException, IOException {
        Oracle oracle = new Oracle(url, user, pwd);
        GraphOracleSem g = new GraphOracleSem(oracle, modelName);
        ModelOracleSem m = new ModelOracleSem(g);
        Node s  = NodeFactory.createURI("http://sub/a3");
        Node p = NodeFactory.createURI("http://pred/p1-a3");
        Node o = NodeFactory.createLiteral("8888");
        g.add(Triple.create(s, p, o));

        s  = NodeFactory.createURI("http://sub/a2");
        p = NodeFactory.createURI("http://pred/p2-a2");
        g.add(Triple.create(s, p, o));

        s  = NodeFactory.createURI("http://sub/a4");
        p = NodeFactory.createURI("http://pred/p3-a4");
        g.add(Triple.create(s, p, o));

        s  = NodeFactory.createURI("http://sub/a5");
        p = NodeFactory.createURI("http://pred/p0");
        g.add(Triple.create(s, p, o));
        // Among the four triples added here, subjects sort as a2, a3, a4, a5. LIMIT 2 gives a2 and
        // a3, and OFFSET 2 gives a4 and a5, provided the model holds nothing else.
        String queryString = 
            " SELECT ?s ?p ?o " + 
            "  WHERE { ?s  ?p  ?o . }" + 
            "   ORDER BY ?s" +
            "   LIMIT 2 ";

        psOut.println("testOrderByWithLimit: query 1");

        Query query = QueryFactory.create(queryString);
        runQuery(query, m, psOut);

        queryString = " SELECT ?s ?p ?o " + 
            "  WHERE { ?s  ?p  ?o . }" + 
            "   ORDER BY ?s" +
            "   LIMIT 2" + 
            "   OFFSET 2 ";

        psOut.println("testOrderByWithLimit: query 1: offset 2 ");

        query = QueryFactory.create(queryString);
        runQuery(query, m, psOut);

        // By their URI text, the predicates sort descending as p3-a4, p2-a2, p1-a3, p0.
        queryString = " SELECT ?s ?p ?o " + 
            "  WHERE { ?s  ?p  ?o . }" + 
            "   ORDER BY DESC (?p)" +
            "   LIMIT 2 ";

        psOut.println("testOrderByWithLimit: query 2");

        query = QueryFactory.create(queryString);
        runQuery(query, m, psOut);

        queryString = " SELECT ?s ?p ?o " + 
            "  WHERE { ?s  ?p  ?o . }" + 
            "   ORDER BY DESC (?p)" +
            "   LIMIT 2" + 
            "   OFFSET 2 ";

        psOut.println("testOrderByWithLimit: query 2 offset 2");

        query = QueryFactory.create(queryString);
        runQuery(query, m, psOut);
        g.close();        
        oracle.dispose();

    }

    /**
     * Same data as testOrderByWithLimit minus the a5 triple, queried without LIMIT or OFFSET.
     */
    public void testOrderBy(String url, String user, String pwd, String modelName, 
            PrintStream psOut) throws SQLException, IOException {
        Oracle oracle = new Oracle(url, user, pwd);
        GraphOracleSem g = new GraphOracleSem(oracle, modelName);
        ModelOracleSem m = new ModelOracleSem(g);
        Node s  = NodeFactory.createURI("http://sub/a3");
        Node p = NodeFactory.createURI("http://pred/p1-a3");
        Node o = NodeFactory.createLiteral("8888");
        g.add(Triple.create(s, p, o));

        s  = NodeFactory.createURI("http://sub/a2");
        p = NodeFactory.createURI("http://pred/p2-a2");
        g.add(Triple.create(s, p, o));

        s  = NodeFactory.createURI("http://sub/a4");
        p = NodeFactory.createURI("http://pred/p3-a4");
        g.add(Triple.create(s, p, o));

        String queryString = 
            " SELECT ?s ?p ?o " + 
            "  WHERE { ?s  ?p  ?o . }" + 
            "   ORDER BY ?s ";

        psOut.println("testOrderBy: query 1");

        Query query = QueryFactory.create(queryString);
        runQuery(query, m, psOut);

        queryString = 
            " SELECT ?s ?p ?o " + 
            "  WHERE { ?s  ?p  ?o . }" + 
            "   ORDER BY DESC (?p) ";

        psOut.println("testOrderBy: query 2");

        query = QueryFactory.create(queryString);
        runQuery(query, m, psOut);
        g.close();        
        oracle.dispose();

    }
    
    public void testExpressions(String url, String user, String pwd, String modelName, 
            PrintStream psOut) throws SQLException, IOException {
        Oracle oracle = new Oracle(url, user, pwd);
        GraphOracleSem g = new GraphOracleSem(oracle, modelName);
        ModelOracleSem m = new ModelOracleSem(g);

        Node a = NodeFactory.createURI("http://sub/a");
        Node p = NodeFactory.createURI("http://pred/8888");
        Node o = NodeFactory.createLiteral("8888");

        g.add(Triple.create(a, p, o));

        p = NodeFactory.createURI("http://pred/1000");
        o = NodeFactory.createLiteral("1000");
        g.add(Triple.create(a, p, o));

        // Both objects are plain literals, so the comparison with "1000" is between strings.
        // "8888" passes, and "1000", being equal, does not.
        String queryString = " SELECT ?p ?obj " +  
        "  WHERE { ?s  ?p  ?obj . " + 
        " FILTER ( ?obj > \"1000\" ) } ";

        psOut.println("testExpressions: query 1");

        Query query = QueryFactory.create(queryString);
        runQuery(query, m, psOut);

        g.close();
        oracle.dispose();
    }
    
    public void testLangFilter(String url, String user, String pwd, String modelName, 
            PrintStream psOut) throws SQLException, IOException {
        Oracle oracle = new Oracle(url, user, pwd);
        GraphOracleSem g = new GraphOracleSem(oracle, modelName);
        ModelOracleSem m = new ModelOracleSem(g);

        Node n = OWL.Nothing.asNode();
        Node p = NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
        Node o = NodeFactory.createURI("http://www.clinic.example/stms#CIM10SousCategorie");
        g.add(Triple.create(n, p, o));

        p = RDFS.label.asNode();
        o = NodeFactory.createLiteral("val_en", "en", false);
        g.add(Triple.create(n, p, o));

        o = NodeFactory.createLiteral("val_fr", "fr", false);
        g.add(Triple.create(n, p, o));
        
        // This tag differs from "fr" only in case.
        o = NodeFactory.createLiteral("val_Fr", "Fr", false);
        g.add(Triple.create(n, p, o));
        
        psOut.println("testLangFilter: using regular SPARQL FILTER syntax");

        String queryString =
            "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> " + 
            " PREFIX stms: <http://www.clinic.example/stms#> " + 
            " PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> " + 
            " SELECT DISTINCT ?inst ?label " +
            " WHERE { " +
            " ?inst a <http://www.clinic.example/stms#CIM10SousCategorie>. " +
            " ?inst rdfs:label ?label . " + 
            " FILTER (lang(?label) = \"fr\"). "+
            " } " +
            " ORDER BY (?label) " +
            " LIMIT 20 ";
        
        Query q = null;
        try {
            q = QueryFactory.create(queryString);
            runQuery(q, m, psOut);
        } catch (Throwable t) {
            throw t;
        }
        
        psOut.println("testLangFilter: using regular SPARQL NS extension syntax");

        // The ORACLE_SEM_AP_NS namespace carries the language condition in its IRI instead of a
        // FILTER in the query body.
        String queryStringSem2 =
            "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> " + 
            " PREFIX ORACLE_SEM_AP_NS: <http://www.oracle.com/semtech#label$RDFLANG='fr'> " +
            " PREFIX stms: <http://www.clinic.example/stms#> " + 
            " PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> " + 
            " SELECT DISTINCT ?inst ?label " +
            " WHERE { " +
            " ?inst a <http://www.clinic.example/stms#CIM10SousCategorie>. " +
            " ?inst rdfs:label ?label . " + 
            " } " +
            " ORDER BY (?label) " +
            " LIMIT 20 ";

        q = null;
        try {
            q = QueryFactory.create(queryStringSem2);
            runQuery(q, m, psOut);
        } catch (Throwable t) {
            throw t;
        }
        
        psOut.println("testLangFilter: using regular SPARQL NS extension syntax and a function");

        // "%25" is the URL-encoded form of '%', so the like pattern stands for '%F%' once decoded.
        String queryStringSem3 =
            "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> " + 
            " PREFIX ORACLE_SEM_AP_NS: <http://www.oracle.com/semtech#label$RDFLANG='fr',and,upper(label),like,'%25F%25'> " +
            " PREFIX stms: <http://www.clinic.example/stms#> " + 
            " PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> " + 
            " SELECT DISTINCT ?inst ?label " +
            " WHERE { " +
            " ?inst a <http://www.clinic.example/stms#CIM10SousCategorie>. " +
            " ?inst rdfs:label ?label . " + 
            " } " +
            " ORDER BY (?label) " +
            " LIMIT 20 ";

        q = null;
        try {
            q = QueryFactory.create(queryStringSem3);
            runQuery(q, m, psOut);
        } catch (Throwable t) {
            throw t;
        }
        
        psOut.println("testLangFilter: using regular SPARQL NS extension syntax and a function 2");

        // Same form as above but without a language condition, so labels in any tag can match.
        String queryStringSem4 =
            "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> " + 
            " PREFIX ORACLE_SEM_AP_NS: <http://www.oracle.com/semtech#upper(label),like,'%25E%25'> " +
            " PREFIX stms: <http://www.clinic.example/stms#> " + 
            " PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> " + 
            " SELECT DISTINCT ?inst ?label " +
            " WHERE { " +
            " ?inst a <http://www.clinic.example/stms#CIM10SousCategorie>. " +
            " ?inst rdfs:label ?label . " + 
            " } " +
            " ORDER BY (?label) " +
            " LIMIT 20 ";

        q = null;
        try {
            q = QueryFactory.create(queryStringSem4);
            runQuery(q, m, psOut);
        } catch (Throwable t) {
            throw t;
        }
        
        g.close();
        oracle.dispose();
    }
    
    /**
     * Reads a file of lines that start with <subject> <predicate>. For each line it runs a query
     * for the objects of that predicate, counting solutions and failures.
     */
    public void testSeqSparqlQueriesBVSingle(String url, String user, String pwd, String modelName, 
            String fileName, boolean s2s, PrintStream psOut) throws SQLException, IOException { 
        Oracle oracle = new Oracle(url, user, pwd);
        GraphOracleSem g = new GraphOracleSem(oracle, modelName);
        ModelOracleSem m = new ModelOracleSem(g);
        BufferedInputStream buff = new BufferedInputStream(new FileInputStream(fileName));
        BufferedReader br = new BufferedReader(new InputStreamReader(buff));
        String data = "";
        StringBuffer fileData = new StringBuffer();
        int iLine = 0;
        int iTotalSolu = 0;
        long startTime = System.currentTimeMillis();
        // Time and memory are sampled before the loop so that reportStats covers the whole file.
        long freeMemBefore = Runtime.getRuntime().freeMemory();
        long totalMem = Runtime.getRuntime().totalMemory();

        int modelId = g.getModelID();
        int iExceptions = 0;
        try {
            while ((data = br.readLine()) != null) {
                iLine++;
                data = data.trim();
                String[] parts = data.split(" ");
                // Lines with fewer than three space-separated tokens are skipped; only the first
                // two tokens are used.
                if (parts == null || parts.length <= 2) {
                    continue;
                }
                
                StringBuilder sb = new StringBuilder();
                // The s2s flag only adds the s2s option to the ORACLE_SEM_FS_NS namespace; the
                // rest of the query is the same either way.
                if (s2s) {
                    sb.append(
                           " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#PLAIN_SQL_OPT=F,s2s,no_fall_back>");
                } else {
                    sb.append(
                            " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#PLAIN_SQL_OPT=F,no_fall_back>"); 
                }
                sb.append(" PREFIX ORACLE_SEM_UEAP_NS:   <http://oracle.com/semtech#s$RDFVID=ORACLE_ORARDF_RES2VID(?)>"); 
                sb.append(" PREFIX ORACLE_SEM_UEPJ_NS:   <http://oracle.com/semtech#s$RDFVID>"); 
                sb.append(
                        " PREFIX ORACLE_SEM_HT_NS:     <http://oracle.com/semtech#use_nl(?o)>"); 
                
                // the first two tokens of the line are <subject> and <predicate> URIs
                Node n1 = NodeFactory.createURI(parts[0].substring(1, (parts[0].length()-1)));
                // Like the subject token, this strips one character from each end, the angle
                // brackets. A token shorter than two characters throws here, outside the per-query
                // catch, and ends the whole run.
                Node n2 = NodeFactory.createURI(parts[1].substring(1, (parts[1].length()-1)));
                        
                String s1Str = OracleSemQueryPlan.formatNode(n1, modelId);
                // Encoding the formatted subject keeps characters such as '#', '>' or spaces from
                // breaking the prefix IRI it is appended into; for example, a space becomes '+'.
                String urlEncStr = URLEncoder.encode(s1Str.substring(1, (s1Str.length()-1)), "UTF-8");

                String s2Str = OracleSemQueryPlan.formatNode(n2, modelId);
                
                sb.append(" PREFIX ORACLE_SEM_UEBV_NS:   <http://oracle.com/semtech#" +
                		urlEncStr + ">");
                
                sb.append(" select ?o where { ?s " + s2Str + " ?o }");

                // A failing query is printed and counted in iExceptions, and the loop moves on to
                // the next line.
                try {
                    Query query = QueryFactory.create(sb.toString(), Syntax.syntaxARQ);
                    QueryExecution qe = QueryExecutionFactory.create(query, m);           
                    try { 
                        ResultSet rs = qe.execSelect(); 
                        while (rs.hasNext()) {
                            QuerySolution qs = rs.nextSolution();
                            iTotalSolu++;
                        }

                    } finally { 
                        if (qe != null) qe.close(); 
                    }
                } catch(Throwable t) {
                    psOut.println(t.getMessage());
                    iExceptions++;
                }
            }
        } catch (Throwable t) {
            throw t;
        }
        psOut.println("iExceptions " + iExceptions);
        psOut.println("iTotalSolu " + iTotalSolu);
        reportStats(startTime, freeMemBefore, totalMem, iTotalSolu, "testSeqSparqlQueries", psOut);
        g.close();
        oracle.dispose();
    }
 
    public static String readFileIntoString(String fileName) throws Exception {

        String data = "";
        BufferedInputStream buff = new BufferedInputStream(new FileInputStream(fileName));
        BufferedReader br = new BufferedReader(new InputStreamReader(buff));

        StringBuffer fileData = new StringBuffer();
        
        try {
            while ((data = br.readLine()) != null) {
                // Each line is prefixed with a space so that line breaks still separate tokens. An
                // empty file yields an empty string.
                fileData.append(" " + data);
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }
        return fileData.toString();
    }
    
    public void testRemote(String serviceURI, String fileName, PrintStream psOut) throws Exception {

        String data = "";
        BufferedInputStream buff = new BufferedInputStream(new FileInputStream(fileName));
        BufferedReader br = new BufferedReader(new InputStreamReader(buff));

        StringBuffer fileData = new StringBuffer();

        try {
            while ((data = br.readLine()) != null) {
                fileData.append(" " + data);
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }
        
        psOut.println("Query  " + fileData.toString());
        
        Query query = QueryFactory.create(fileData.toString());

        // Runs the query against the remote SPARQL endpoint at serviceURI rather than a local
        // model.
        QueryExecution qex = QueryExecutionFactory.sparqlService(serviceURI, query);

        ResultSet results = qex.execSelect();
        if (results.hasNext()) {   
            while (results.hasNext()) {
                QuerySolution soln = results.nextSolution();
                psOut.println("sparql soln " + soln);
            }
        }
    }
    
    public void testSeriesRemote(String serviceURI, int iRepeat, Object[] filePathNames, PrintStream psOut) throws Exception {
        
        // Every element must be a String path; otherwise the cast throws ClassCastException.
        for (int i=0; i < filePathNames.length; i++) {
        
            String data = "";
            BufferedInputStream buff = new BufferedInputStream(new FileInputStream((String)filePathNames[i]));
            BufferedReader br = new BufferedReader(new InputStreamReader(buff));

            StringBuffer fileData = new StringBuffer();

            try {
                while ((data = br.readLine()) != null) {
                    fileData.append(" " + data);
                }
            } finally {
                if (br != null) {
                    br.close();
                }
            }

            // Each file is read once and its query is reused for every repetition. An iRepeat of
            // zero or less runs nothing.
            for (int j=0; j < iRepeat; j++) {
                psOut.println("Query  " + fileData.toString());

                Query query = QueryFactory.create(fileData.toString());
                
                // Timing starts after parsing and covers creating the remote execution and
                // draining all of its results.
                long s = System.currentTimeMillis();
                QueryExecution qex = QueryExecutionFactory.sparqlService(serviceURI, query);

                ResultSet results = qex.execSelect();
                int iCnt = 0;
                if (results.hasNext()) {   
                    while (results.hasNext()) {
                        QuerySolution soln = results.nextSolution();
                        iCnt++;
                    }
                }
                
                psOut.println("Query " + (String)filePathNames[i] + "  matches " + iCnt + ", in ms " + (System.currentTimeMillis() -s));
            }
        }
    }
        
    public void testMATI(
            String url, String user, String pwd, String modelName, 
            PrintStream psOut) throws SQLException, IOException {

        Oracle oracle = new Oracle(url, user, pwd);
        GraphOracleSem g = new GraphOracleSem(oracle, modelName);
        
        OracleUtils.migrateApplicationTableIndex(oracle, g, 4);
        
        g.close();
        oracle.dispose();
    }
    
    public void testCleanup(
            String url, String user, String pwd, String modelName, 
            PrintStream psOut) throws SQLException, IOException {

        Oracle oracle = new Oracle(url, user, pwd);
        // Any failure in these steps is ignored, so dispose still runs.
        try {
            Attachment attachment = Attachment.createInstance(
                               Attachment.NO_ADDITIONAL_MODELS, "OWLPRIME", 
                               InferenceMaintenanceMode.NO_UPDATE, QueryOptions.DEFAULT);
            GraphOracleSem g = new GraphOracleSem(oracle, modelName, attachment);
            
            g.removeAll();
            
            g.performInference();
            
            g.useVirtualModel(null);
           
            g.close();
        
        } catch (Throwable t) {
        }
        oracle.dispose();
    }
    
    /**
     * Runs one branch on each database, then drives two-phase commit by hand: start, work, end,
     * prepare both, then commit or roll back each.
     */
    public void testXA(
            String url1, 
            String url2, 
            String user, String pwd, 
            String fileName1, String fileName2, 
            PrintStream psOut) throws SQLException, IOException {
        
        try {
            XADataSource ds = new OracleXADataSource();
            ((OracleXADataSource)ds).setURL(url1);
            ((OracleXADataSource)ds).setUser(user);
            ((OracleXADataSource)ds).setPassword(pwd);
            
            XADataSource ds2 = new OracleXADataSource();
            
            ((OracleXADataSource)ds2).setURL(url2);
            ((OracleXADataSource)ds2).setUser(user);
            ((OracleXADataSource)ds2).setPassword(pwd);

            XAConnection oxac1, oxac2;

            oxac1 = ((OracleXADataSource)ds).getXAConnection();
            oxac2 = ((OracleXADataSource)ds2).getXAConnection();

            Connection conn1 = oxac1.getConnection();
            Connection conn2 = oxac2.getConnection();
            
            psOut.println("conn1 type " + conn1.getClass().getName());
            psOut.println("conn2 type " + conn2.getClass().getName());

            XAResource oxar1 = oxac1.getXAResource();
            XAResource oxar2 = oxac2.getXAResource();

            Xid xid = createXid(1);
            Xid xid2 = createXid(2);

            oxar1.start(xid, XAResource.TMNOFLAGS);
            oxar2.start(xid2, XAResource.TMNOFLAGS);

            doSomeWork1(conn1, fileName1);
            doSomeWork2(conn2, fileName2);

            oxar1.end(xid, XAResource.TMSUCCESS);
            oxar2.end(xid2, XAResource.TMSUCCESS);

            // Both branches are prepared before either is committed, so a bad vote from one can
            // still roll back the other.
            int ret1 = oxar1.prepare(xid);
            int ret2 = oxar2.prepare(xid2);

            System.out.println("Return value of prepare 1 is " + ret1);
            System.out.println("Return value of prepare 2 is " + ret2);

            boolean do_commit = true;
            // Any vote other than XA_OK or XA_RDONLY turns the whole transaction into a rollback.
            if (ret1 != XAResource.XA_OK && ret1 != XAResource.XA_RDONLY) {
                do_commit = false;
            }

            if (ret2 != XAResource.XA_OK && ret2 != XAResource.XA_RDONLY) {
                do_commit = false;
            }

            System.out.println("do_commit is " + do_commit);

            System.out.println("Is oxar1 same as oxar2 ? " + oxar1.isSameRM(oxar2));

            // An XA_RDONLY branch made no updates and is already finished by prepare, so only
            // XA_OK branches get a commit or rollback.
            if (ret1 == XAResource.XA_OK) {
                if (do_commit) {
                    // onePhase is false because prepare has already run for this branch.
                    oxar1.commit(xid, false);
                } else {
                    oxar1.rollback(xid);
                }
            }

            if (ret2 == XAResource.XA_OK) {
                if (do_commit) {
                    oxar2.commit(xid2, false);
                } else {
                    oxar2.rollback(xid2);
                }
            }

            conn1.close();
            conn2.close();

            oxac1.close();
            oxac2.close();

        } catch (SQLException sq) {
            sq.printStackTrace();
        } catch (XAException xae) {
            // Only Oracle XA exceptions carry the XA and database error codes printed here.
            if (xae instanceof OracleXAException) {
                System.out.println("XA Error is " + ((OracleXAException)xae).getXAError());
                System.out.println("SQL Error is " + ((OracleXAException)xae).getOracleError());
            }
        }

    }
    
    /**
     * Builds a transaction id whose branch qualifier starts with the given value.
     */
    static Xid createXid(int bids) throws XAException {
        byte bqual[] = new byte[2];
        // Both ids built here share this one-byte global id and the format id, and differ only in
        // the branch qualifier.
        byte gtrid[] = new byte[1];
        int format_id = 0x58;
        gtrid[0] = 0x01;
        // The int is narrowed to a byte, so values above 127 wrap; for example 200 becomes -56.
        // The second byte stays 0.
        bqual[0] = (byte)bids;

        return new OracleXid(format_id, gtrid, bqual);
    }
	/**
	 * Opens the model with an OWLPRIME attachment and no inference maintenance, then adds one
	 * triple: owl:Nothing with an English label "value".
	 */
	private static void doSomeWork1(Connection c, String modelName) throws SQLException
	{
		Oracle iOracle = new Oracle((OracleConnection)c);
	       Attachment attachmentArray =  Attachment.createInstance(
	    		   Attachment.NO_ADDITIONAL_MODELS,
	    		   "OWLPRIME",
	    		   InferenceMaintenanceMode.NO_UPDATE, 
	    		   QueryOptions.DEFAULT);
	       GraphOracleSem iModel = new GraphOracleSem(iOracle, modelName, attachmentArray);
	       Node subject = NodeFactory.createLiteral("random", "en", false);
	       Node object = NodeFactory.createLiteral("value", "en", false);
	       Triple t = Triple.create(OWL.Nothing.asNode(), RDFS.label.asNode(), object);
	       iModel.add(t);
	       iModel.flushAdd();
	}
	
	/**
	 * Adds a triple, prints every statement of the model, then deletes the same triple. If the
	 * triple already existed beforehand, the delete removes it as well.
	 */
	private static void doSomeWork2(Connection c, String modelName) throws SQLException
	{
		Oracle iOracle = new Oracle((OracleConnection)c);
	       GraphOracleSem iModel = new GraphOracleSem(iOracle, modelName);
	       ModelOracleSem mos = new ModelOracleSem(iModel);
	       Node subject = NodeFactory.createLiteral("random", "en", false);
	       Node object = NodeFactory.createLiteral("value", "en", false);
	       Triple t = Triple.create(OWL.Nothing.asNode(), RDFS.label.asNode(), object);
	       iModel.add(t);
	       StmtIterator stmtIter = mos.listStatements();
	       while( stmtIter.hasNext())
	       {
	    	   System.out.println( "doSomeWork2 iterator 2: "+ stmtIter.next().toString());
	       }
	       iModel.delete(t);
	}
	
	
	
	public void testSeqSparqlQueriesBV (String dbURL, String dbUserName, String dbPasswd,
			String modelName , String fileName, boolean s2s, PrintStream out)
					throws SQLException , IOException
	{
		Oracle oracle = new Oracle(dbURL, dbUserName, dbPasswd);
		GraphOracleSem iModel = new GraphOracleSem(oracle, modelName);
		ModelOracleSem mos = new ModelOracleSem(iModel);

		BufferedInputStream bufInputStream 
		= new BufferedInputStream(new FileInputStream(fileName));
		BufferedReader bufReader = null;
		bufReader = new BufferedReader(new InputStreamReader(bufInputStream));
		StringBuffer buf1 = new StringBuffer();
		int iCounter = 0;
		int iTotalSolutions = 0;
		long startTime = System.currentTimeMillis();
		long freeMemoryOld = Runtime.getRuntime().freeMemory();
		long totMemoryOld = Runtime.getRuntime().totalMemory();

    	String line; 
    	int modelID = iModel.getModelID();
		try {
			int iExceptions = 0;
			ResultSet rs = null;
			while( (line = bufReader.readLine()) != null )
			{
				iCounter++;
				// Splitting is on single spaces, so tokens separated by two spaces yield an empty
				// token.
				String []spoStr = line.trim().split(" ");
				// Only lines with at least three space-separated tokens are run. Only the first
				// two tokens are read, so the object token just has to be present.
				if (spoStr == null || spoStr.length <=2 )
					continue;
				StringBuilder queryStr = new StringBuilder();
				if(s2s)
					queryStr.append(" PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#PLAIN_SQL_OPT=F,s2s,no_fall_back>");
				else
					queryStr.append(" PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#PLAIN_SQL_OPT=F,no_fall_back>");
				// "%20" is an encoded space, since the hint lives inside an IRI.
				queryStr.append(" PREFIX ORACLE_SEM_UEAP_NS:   <http://oracle.com/semtech#s$RDFVID=ORACLE_ORARDF_RES2VID(?)%20and%20p$RDFVID=ORACLE_ORARDF_RES2VID(?)>");
				queryStr.append(" PREFIX ORACLE_SEM_UEPJ_NS:   <http://oracle.com/semtech#s$RDFVID,p$RDFVID>");
				queryStr.append(" PREFIX ORACLE_SEM_HT_NS:     <http://oracle.com/semtech#use_nl(?o),use_nl(?p)>");
				Node s = NodeFactory.createURI(spoStr[0].substring(1, spoStr[0].length()-1));
				Node p = NodeFactory.createURI(spoStr[1].substring(1, spoStr[1].length()-1));
				// The formatted node also loses its first and last characters and is URL-encoded
				// so it can sit inside the prefix IRI below. Subject comes before property to
				// match the order of the two "?" in the UEAP prefix.
				String subStr1 = OracleSemQueryPlan.formatNode(s, modelID);
				subStr1 = subStr1.substring(1, subStr1.length()-1);
				subStr1 = URLEncoder.encode(subStr1, "UTF-8");
				String propStr1 = OracleSemQueryPlan.formatNode(p, modelID);
				propStr1 = propStr1.substring(1, propStr1.length()-1);
				propStr1 = URLEncoder.encode(propStr1, "UTF-8");
				// modify the bind variables
				queryStr.append(" PREFIX ORACLE_SEM_UEBV_NS:   <http://oracle.com/semtech#").append(subStr1).append(",").append(propStr1).append(">");
				queryStr.append(" select ?o where { ?s ?p ?o }");
				out.print("Query "+ queryStr.toString());
				QueryExecution qExec = null;
				try {
					qExec = QueryExecutionFactory.create(QueryFactory.create(queryStr.toString(), Syntax.syntaxARQ), mos);
					rs = qExec.execSelect();
					while (rs.hasNext()) {
						rs.nextSolution();
						iTotalSolutions++;
					}
				}
				catch (Throwable e) {
					out.println(e.getMessage());
					iExceptions++;
				}
				finally {
					// qExec stays null when parsing or creation threw.
					if (qExec !=null)
						qExec.close();
				}
			}
			out.println("iExceptions " + iExceptions);
			out.println("iTotalSolu "+iTotalSolutions);
			reportStats(startTime, freeMemoryOld, totMemoryOld, iTotalSolutions, "testSeqSparqlQueries", out);
		}
		finally {
		}
		
		iModel.close();
		oracle.dispose();
	}
	
	class LubmQueryWorker implements Runnable
	{
		private GraphOracleSem[] m_gos;
		private boolean m_bS2S;
		private List<String> m_queryFiles;
		private ModelOracleSem[] m_model;
		int iSolutions = 0;
		int iExceptions = 0;
		Random m_r;
		ReentrantLock[] m_graphLocks;
		int m_numGraphs;
		BufferedReader m_br;
		/**
		 * One instance is submitted many times to the pool, so every run shares the reader, the
		 * graphs and the locks. m_model[i] and m_graphLocks[i] belong to m_gos[i].
		 */
		LubmQueryWorker ( GraphOracleSem []gos, BufferedReader br, boolean bS2S )
		{
			m_gos = gos;
			// we create as many model as lock
			m_bS2S = bS2S;
			m_model = new ModelOracleSem [gos.length];
			m_graphLocks = new ReentrantLock[gos.length];
			
			for (int i=0; i < m_gos.length; i++)
			{
				m_model[i] = new ModelOracleSem(m_gos[i]);
				m_graphLocks[i] = new ReentrantLock();
			}
			m_numGraphs = gos.length;
			m_br = br;
		}
		@Override
		public void run () 
		{
				int iQueryID = QUERY_COUNTER.get();
				System.out.println("running query:" + iQueryID + " from lubm ");
				QUERY_COUNTER.getAndIncrement();

				// take the first graph whose lock is free
				int i, j = -1;
				// Takes the lowest-numbered graph whose lock is not held when checked.
				for ( i = 0 ; i < m_numGraphs ; i++)
				{
					if (m_graphLocks[i].isLocked())
					{
						continue;
					}
					else
					{
						j = i;
						m_graphLocks[i].lock();
						break;
					}
				}
				try
				{
					StringBuilder sb = new StringBuilder();
					int iModelId = m_gos[j].getModelID();
					String spoStr[] ;
				  // Each run consumes lines from the shared reader up to the first one with three
				  // or more tokens. At end of input the run returns without querying.
				  while (true)
				  {
					String line = m_br.readLine();
					if (line == null)
						return;
					spoStr = line.trim().split(" ");
					if (spoStr != null && spoStr.length > 2) 
						break;
				  }
				
					if(m_bS2S)
						sb.append("PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#,midtier_cache,PLAIN_SQL_OPT=F,s2s>");
					else
						sb.append("PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#,PLAIN_SQL_OPT=F,s2s>");
					Node s = NodeFactory.createURI(spoStr[0].substring(1, spoStr[0].length()-1));
					Node p = NodeFactory.createURI(spoStr[1].substring(1, spoStr[1].length()-1));
					sb.append(" select ?o where { ").append(OracleSemQueryPlan.formatNode(s, iModelId) + " ").append(OracleSemQueryPlan.formatNode(p, iModelId) + " ?o").append(" .} ");
					try {

						System.out.println("locked graph: "+j);
						QueryExecution oQueryExecutor = QueryExecutionFactory.create(QueryFactory.create(sb.toString(), Syntax.syntaxARQ), m_model[j]);
						try {
							ResultSet oResultSet = oQueryExecutor.execSelect();
							while (oResultSet.hasNext()) {
								oResultSet.nextSolution();
								iSolutions++;
							}
							// Counts only queries whose results were read to the end.
							queriesRun ++;
						} finally {
							if (oQueryExecutor != null)
								oQueryExecutor.close();
						}
						System.out.println("query:" + iQueryID + " from lubm is DONE ");
					} 
					catch (Throwable e) {
						System.out.println("exception when running query:" + e);
						iExceptions++;
					} finally {
						System.out.println("UNlocked graph: "+j);
						// Releasing in finally keeps the graph usable after a failed query.
						m_graphLocks[j].unlock();
					}
				}// try
				catch ( IOException e)
				{
					iExceptions++;
				}
		}

		int queriesRun = 0;
		AtomicLong totalTime = new AtomicLong(0);
		public void printStats(PrintStream out)
		{
			
			out.println( "lubm queries run:"+queriesRun );
			out.println( "lubm total running time:"+totalTime );
			// With no queries run, this prints NaN instead of throwing, because the division is on
			// doubles.
			out.println( "lubm average query running time:"+(double)totalTime.get()/(double)queriesRun );
		}

	}// lubm worker 
	class CcfQueryWorker implements Runnable
	{
		private GraphOracleSem[] m_gos;
		private boolean m_bS2S;
		private List<String> m_queryFiles;
		private ModelOracleSem[] m_model;
		int iSolutions = 0;
		int iExceptions = 0;
		Random m_r;
		ReentrantLock[] m_graphLocks;
		int m_numGraphs;
		/**
		 * Each run reads one query file picked by r. m_model[i] and m_graphLocks[i] belong to
		 * m_gos[i].
		 */
		public CcfQueryWorker ( GraphOracleSem []iModel, boolean bS2S , List<String> queryFiles, Random r)
		{
			m_gos = iModel;
			// we create as many model as lock
			m_bS2S = bS2S;
			m_queryFiles = queryFiles;
			m_r=r;
			m_model = new ModelOracleSem [iModel.length];
			m_graphLocks = new ReentrantLock[iModel.length];
			
			for (int i=0; i < m_gos.length; i++)
			{
				m_model[i] = new ModelOracleSem(m_gos[i]);
				m_graphLocks[i] = new ReentrantLock();
			}
			m_numGraphs = iModel.length;
		}
		@Override
		public void run () 
		{
			try {
				String queryFile = m_queryFiles.get(m_r.nextInt(m_queryFiles.size()));
				int iQueryID = QUERY_COUNTER.get();
				System.out.println("running query:" + iQueryID + " from ccf  " +queryFile );
				QUERY_COUNTER.getAndIncrement();
				BufferedInputStream bufInputStream 
				= new BufferedInputStream(new FileInputStream(queryFile));
				BufferedReader bufReader = null;
				bufReader = new BufferedReader(new InputStreamReader(bufInputStream));
				StringBuffer buf1 = new StringBuffer();
				String line;
				while( (line = bufReader.readLine()) != null )
				{
					// Lines are joined with spaces. A "#" comment line in the file would therefore
					// hide every line after it.
					buf1.append(line.trim()).append(" ");
				}
				bufReader.close();
				// take the first graph whose lock is free
				int i, j= -1;
				for ( i = 0 ; i < m_numGraphs ; i++)
				{
					if (m_graphLocks[i].isLocked())
					{
						continue;
					}
					else
					{
						j = i;
						m_graphLocks[i].lock();
						break;
					}
				}
				// When every lock is held, the thrown exception is caught below and counted in
				// iExceptions.
				if ( j < 0 )
					throw new RuntimeException("Exception while acquiring lock!" );
				synchronized ( m_gos[j] )
				{
					System.out.println("locked graph: "+j);
					QueryExecution oQueryExecutor = QueryExecutionFactory.create(QueryFactory.create(buf1.toString(), Syntax.syntaxARQ), m_model[j]);
					try {
						ResultSet oResultSet = oQueryExecutor.execSelect();
						while (oResultSet.hasNext()) {
							oResultSet.nextSolution();
							iSolutions++;
						}
					} finally {
						if (oQueryExecutor != null)
							oQueryExecutor.close();
						// The lock is released even when execution fails.
						m_graphLocks[j].unlock();
					}
					System.out.println("query:" + iQueryID + " from ccf is DONE ");
				}
			} 
			catch (Throwable e) {
				System.out.println("exception when running query:" + e);
				iExceptions++;
			} 
		}
	}
	/**
	 * Shared by both worker types and every thread. It is used only to label log lines.
	 */
	static AtomicInteger QUERY_COUNTER = new AtomicInteger(0);
	
/**
 * Opens one connection per thread, each holding one ccf graph and one lubm graph. Lubm queries are
 * submitted iNumQueries times. The reader is shared by all runs, so at most one query runs per
 * usable line.
 */
public void testCacheThroughput(String dbURL, String dbUserName, String dbPasswd,
		String lubmModel , String lubmQueryFile, String ccfModel, String ccf_query_dir,
		int iNumThreads,int iNumQueries, 
		boolean s2s, PrintStream out)
				throws SQLException , IOException, InterruptedException
{
		out.println("num threads:"+iNumThreads);
		GraphOracleSem[] ccfGos = new GraphOracleSem[iNumThreads];
		GraphOracleSem[] lubmGos = new GraphOracleSem[iNumThreads];
		Oracle[] iOracles = new Oracle[iNumThreads];
		for ( int i=0; i < iNumThreads ; i++)
		{
			System.out.println("initializing oracle:"+i);
			iOracles[i] = new Oracle(dbURL, dbUserName, dbPasswd);
			System.out.println("initializing graph modelName :"+i + " "+ccfModel);
			ccfGos[i] = new GraphOracleSem(iOracles[i], ccfModel);
			System.out.println("initializing graph modelName :"+i + " "+lubmModel);
			lubmGos[i] = new GraphOracleSem(iOracles[i], lubmModel);
			// With s2s, the cache is populated once, through the first lubm graph only.
			if (i == 0 && s2s) 
			{
					lubmGos[i].populateCache();
			}
		}										
		ExecutorService workers = Executors.newFixedThreadPool(iNumThreads);
		BufferedInputStream bufInputStream 
		= new BufferedInputStream(new FileInputStream(lubmQueryFile));
		BufferedReader bufReader = null;
		bufReader = new BufferedReader(new InputStreamReader(bufInputStream));
		List<String> ccfQueries = new ArrayList<String>();
		// Names are excluded by suffix, so "111" drops "ccf_111.sql" and also "ccf_2111.sql".
		String[] filesToExclude = new String[]{"786", "751", "74", 
				"1418", "1382", "1335", "1257", 
				"1218", "1179", "1136", "111",
				"1101", "1066"};
		// list() returns null when ccf_query_dir is not a readable directory, and the loop then
		// throws.
		for ( String file : (new File(ccf_query_dir)).list())
		{
			// Only entries whose names start with "ccf" are kept.
			if (!file.startsWith("ccf"))
				continue;
			boolean b = true;
			for ( String s : filesToExclude )
			{
				if ( file.endsWith(s+".sql"))
				{
					b=false;
					break;
				}
			}
			if (!b)
				continue;
			ccfQueries.add(ccf_query_dir+"/"+file);
		}
		int counter = 0;
		// Fixed seed, so the sequence of chosen files repeats between runs.
		Random r = new Random (1);
		Test.LubmQueryWorker lubmQueryWorker = new LubmQueryWorker( lubmGos , bufReader, s2s);
		Test.CcfQueryWorker ccfQueryWorker = new CcfQueryWorker (ccfGos, s2s, ccfQueries, r);
		long s = System.currentTimeMillis();
		long freeMemoryOld = Runtime.getRuntime().freeMemory();
		long totMemoryOld = Runtime.getRuntime().totalMemory();
		while( (counter++) < iNumQueries )
		{
			out.println("query counter:"+counter);
			workers.execute(lubmQueryWorker);
		}
        workers.shutdown();
    System.out.println("shutdown invoked");
        // Waits at most 6000 seconds. The counters below are read afterwards whether or not every
        // task finished.
        workers.awaitTermination(6000, TimeUnit.SECONDS);
    	out.println("lubm iExceptions " + lubmQueryWorker.iExceptions);
    	out.println(" lubm iTotalSolu "+lubmQueryWorker.iSolutions);
    	out.println("ccf iExceptions " + ccfQueryWorker.iExceptions);
    	out.println(" ccf iTotalSolu "+ccfQueryWorker.iSolutions);
        // Passes 0 for the solution count.
        reportStats(s, freeMemoryOld, totMemoryOld, 0, "testSeqSparqlQueries", out);
        
		// Closed only after the pool has stopped, since the workers read from this reader.
		bufReader.close();
		bufInputStream.close();
		for ( int i = 0 ; i < iNumThreads ; i++)
		{
			ccfGos[i].close();
			lubmGos[i].close();
			iOracles[i].dispose();
		}

}		

	public void testSeqSparqlQueries(String dbURL, String dbUserName, String dbPasswd,
			String modelName , String fileName, boolean s2s, PrintStream out)
					throws SQLException , IOException
	{
		Oracle oracle = new Oracle(dbURL, dbUserName, dbPasswd);
		GraphOracleSem iModel = new GraphOracleSem(oracle, modelName);
		ModelOracleSem mos = new ModelOracleSem(iModel);
		out.println("populating cache: starts");
		
		out.println("populating cache: done");
		BufferedInputStream bufInputStream 
		= new BufferedInputStream(new FileInputStream(fileName));
		BufferedReader bufReader = null;
		bufReader = new BufferedReader(new InputStreamReader(bufInputStream));
		StringBuffer buf1 = new StringBuffer();
		int iCounter = 0;
		int iTotalSolutions = 0;
		long startTime = System.currentTimeMillis();
		long freeMemoryOld = Runtime.getRuntime().freeMemory();
		long totMemoryOld = Runtime.getRuntime().totalMemory();

    	String line; 
    	int modelID = iModel.getModelID();
		try {
			int iExceptions = 0;
			ResultSet rs = null;
			while( (line = bufReader.readLine()) != null )
			{
				iCounter++;
				// Progress is printed every 100 lines, and skipped lines count toward it.
				if ( (iCounter%100) == 0)
					out.println("at query:"+iCounter);
				String []spoStr = line.trim().split(" ");
				if (spoStr == null || spoStr.length <=2 )
					continue;

				StringBuilder queryStr = new StringBuilder();
				if(s2s)
					queryStr.append("PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#,PLAIN_SQL_OPT=F,s2s>");
				else
					queryStr.append("PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#,PLAIN_SQL_OPT=F>");
				// Same token layout as in testSeqSparqlQueriesBV: the first two tokens lose one
				// character at each end.
				Node s = NodeFactory.createURI(spoStr[0].substring(1, spoStr[0].length()-1));
				Node p = NodeFactory.createURI(spoStr[1].substring(1, spoStr[1].length()-1));
				queryStr.append(" select ?o where { ").append(OracleSemQueryPlan.formatNode(s, modelID) + " ").append(OracleSemQueryPlan.formatNode(p, modelID) + " ?o").append(" .} ");
				QueryExecution qExec = null;
				try {
					qExec = QueryExecutionFactory.create(QueryFactory.create(queryStr.toString(), Syntax.syntaxARQ), mos);
					rs = qExec.execSelect();
					while (rs.hasNext()) {
						rs.nextSolution();
						iTotalSolutions++;
					}
				}
				catch (Throwable e) {
					iExceptions++;
				}
				finally {
					if (qExec != null)
						qExec.close();
				}
			}
			out.println("iExceptions " + iExceptions);
			out.println("iTotalSolu "+iTotalSolutions);
			reportStats(startTime, freeMemoryOld, totMemoryOld, iTotalSolutions, "testSeqSparqlQueries", out);

		}
		finally {
		}
		iModel.close();
		oracle.dispose();
	}

	/**
	 * Runs the whole file as one query against a dataset built from the model, iRepeatTimes times.
	 * Zero or a negative count runs nothing.
	 */
	public void testSparqlQueryNG(String dbURL, String dbUserName, String dbPasswd,
			String modelName,
			String fileName, int iRepeatTimes, PrintStream out)
					throws SQLException, IOException
	{
		Oracle oracle1 = new Oracle(dbURL, dbUserName, dbPasswd);
		GraphOracleSem iModel = new GraphOracleSem(oracle1, modelName);
		DatasetGraphOracleSem dsgos = DatasetGraphOracleSem.createFrom(iModel);
		// The dataset is created before the graph is closed, and only the dataset is used
		// afterwards.
		iModel.close();
		BufferedInputStream bufInputStream 
		= new BufferedInputStream(new FileInputStream(fileName));
		BufferedReader bufReader = null;
		bufReader = new BufferedReader(new InputStreamReader(bufInputStream));
		StringBuffer buf1 = new StringBuffer();
		try {
			String line; 
			while( (line = bufReader.readLine()) != null ) {
				// Lines are joined with spaces, so a "#" comment line in the query hides the rest
				// of the text.
				buf1.append(line.trim()).append(" ");
			}
			String queryStr1 = buf1.toString();
				for ( int i=0; i < iRepeatTimes; i++)
				{
				out.print("\nQuery is\n==========================\n"+queryStr1+"\n============================ Repeat "+i+" \n");
				runQuery(QueryFactory.create(buf1.toString(), Syntax.syntaxARQ), dsgos, out, true, true);
				}
		} finally {
			if (bufReader != null)
				bufReader.close();
		}
		oracle1.dispose();
	}

	public void testSparqlQuery(String dbURL, String dbUserName, String dbPasswd,
			String modelName,
			String fileName, String attachedModel, PrintStream out)
					throws SQLException, IOException
	{
		Oracle oracle1 = new Oracle(dbURL, dbUserName, dbPasswd);
		GraphOracleSem iModel = null;
		// A blank name is handled the same as null: the model is opened without an attachment.
		if ( attachedModel != null  && attachedModel.trim().length() > 0)
		{
			String [] attachments = {	attachedModel };
			// No extra models; the attached model is passed in the second array. NO_UPDATE is
			// used, and queries run with ALLOW_QUERY_INVALID_AND_DUP.
			Attachment attachment =  Attachment.createInstance(new String[]{},
					attachments, InferenceMaintenanceMode.NO_UPDATE, 
					QueryOptions.ALLOW_QUERY_INVALID_AND_DUP);
			iModel = new GraphOracleSem(oracle1, modelName, attachment, true);
		}
		else
		{
			iModel = new GraphOracleSem(oracle1, modelName);
		}
		ModelOracleSem mos = new ModelOracleSem(iModel);
		BufferedInputStream bufInputStream 
		= new BufferedInputStream(new FileInputStream(fileName));
		BufferedReader bufReader = null;
		bufReader = new BufferedReader(new InputStreamReader(bufInputStream));
		StringBuffer buf1 = new StringBuffer();
		try {
			String line; 
			while( (line = bufReader.readLine()) != null ) {
				// Lines are joined with spaces, so a "#" comment line hides everything after it.
				buf1.append(line.trim()).append(" ");
			}
			String queryStr1 = buf1.toString();
			out.print("\nQuery is\n==========================\n"+queryStr1+"\n============================\n");
			runQuery(QueryFactory.create(buf1.toString(), Syntax.syntaxARQ), mos, out);
		} finally {
			if (bufReader != null)
				bufReader.close();
		}
		iModel.close();
		oracle1.dispose();
	}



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
       Node subN = NodeFactory.createLiteral("random","en",false);
       Node objN = NodeFactory.createLiteral("value","en",false);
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
       Node subN = NodeFactory.createLiteral("R\t\tend","en",false);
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
       Node subN = NodeFactory.createLiteral("R"+Math.random(),"en",false);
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

    Node sub = NodeFactory.createURI("http://www.co-ode.org/ontologies/pizza/pizza.owl#ThinAndCrispyBase");
    Node pred = NodeFactory.createURI("http://pred/a");
    
    g.add( Triple.create(sub, pred, NodeFactory.createLiteral("1234") ) );
    g.add( Triple.create(sub, NodeFactory.createURI("http://pred/a1"), NodeFactory.createURI("http://pred/o1") ) );
    g.add( Triple.create(sub, NodeFactory.createURI("http://pred/a2"), NodeFactory.createURI("http://pred/o2") ) );
    // Its subject is pred, not sub, so the find below must not return it.
    g.add( Triple.create(pred, NodeFactory.createURI("http://pred/a3"), NodeFactory.createURI("http://pred/o3") ) );
    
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

    Node sub = NodeFactory.createURI("http://sub/a");
    Node pred = NodeFactory.createURI("http://pred/a");
    Node obj = NodeFactory.createLiteral("1234");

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
    org.apache.jena.query.Query query = QueryFactory.create(query1);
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

    Node subN = NodeFactory.createURI("http://sub/b");
    Node predN = NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
    Node objN = NodeFactory.createURI("http://obj/b");
    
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
     out.println("testOWLPrimeInf: getInferredGraphSize " + infGraph.getInferredGraphSize());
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
        objNode = NodeFactory.createURI(o);
      else {
        objNode = NodeFactory.createLiteral(o);
     }

      Triple t = Triple.create(
                NodeFactory.createURI(s.substring(1,s.length()-1)),
                NodeFactory.createURI(p.substring(1,p.length()-1)),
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
        objNode = NodeFactory.createURI(o);
      else
        objNode = NodeFactory.createLiteral(o);
      
      Triple t = Triple.create(
                NodeFactory.createURI(s.substring(1,s.length()-1)),
                NodeFactory.createURI(p.substring(1,p.length()-1)),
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
          NodeFactory.createURI(nsy + (i % Short.MAX_VALUE)), // subj
          NodeFactory.createURI(nsy + "pre#" + (i % 80)), // pred
          NodeFactory.createURI(nsy + (i+i+i % Short.MAX_VALUE)) // obj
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
    Triple t0 = Triple.create(NodeFactory.createURI("http://sub/newx"), NodeFactory.createURI("http://pred/a"), NodeFactory.createURI("http://obj/a"));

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
    Node n0 = NodeFactory.createBlankNode(new AnonId("m1").getBlankNodeId());
    Node n1 = NodeFactory.createURI("http://pred/a");
    Node n2 = NodeFactory.createLiteral("literalValue");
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
  public static Node c(String uri) { return NodeFactory.createURI(uri); }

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
    Node subj1 = NodeFactory.createURI("http://sub/a");
    Node pred1 = NodeFactory.createURI("http://pred/a");
    Node obj1 = NodeFactory.createURI("http://obj/a");
    Node obj2 = NodeFactory.createURI("http://obj/ayyy");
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
    Node subj1 = NodeFactory.createURI("http://sub/a");
    Node pred1 = NodeFactory.createURI("http://pred/a");
    Node obj1 = NodeFactory.createURI("http://obj/a");
    Node obj2 = NodeFactory.createURI("http://obj/ayyy");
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
    Node s1 = NodeFactory.createURI("http://sub/a");
    Node p1 = NodeFactory.createURI("http://pred/a");
    Node o1 = NodeFactory.createURI("http://obj/a");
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
    m0.getGraph().add(Triple.create(n.asNode(), p2.asNode(), NodeFactory.createLiteral("138")));
    m0.getGraph().add(Triple.create(n.asNode(), p3.asNode(), NodeFactory.createLiteral("139")));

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
    m0.getGraph().add(Triple.create(nm.asNode(), pm2.asNode(), NodeFactory.createLiteral("138")));
    m0.getGraph().add(Triple.create(nm.asNode(), pm3.asNode(), NodeFactory.createLiteral("139")));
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

    Node fromModelSub = NodeFactory.createURI("http://fromModel2/sub");
    Node p1 = NodeFactory.createURI("http://newpred/p");
    Node p2 = NodeFactory.createURI("http://newpred/p2");
    Node p3 = NodeFactory.createURI("http://newpred/p3");
    Node p4 = NodeFactory.createURI("http://newpred/4p/xyz");
    Node p5 = NodeFactory.createURI("http://newpred/5p/xyz/#5");
    Node p66 = NodeFactory.createURI("http://newpred/pentium6/xyz/#6666");
    Node p7 = NodeFactory.createURI("http://newpred/pentium/xyz/#7777");
    Node literalObj = NodeFactory.createLiteral("1234");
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

    Node fromModelSub = NodeFactory.createURI("http://fromModel2/sub");
    Node p1 = NodeFactory.createURI("http://newpred/p");
    Node p2 = NodeFactory.createURI("http://newpred/p2");
    Node p3 = NodeFactory.createURI("http://newpred/p3");
    Node p4 = NodeFactory.createURI("http://newpred/4p/xyz");
    Node p5 = NodeFactory.createURI("http://newpred/5p/xyz/#5");
    Node p66 = NodeFactory.createURI("http://newpred/pentium6/xyz/#6666");
    Node p7 = NodeFactory.createURI("http://newpred/pentium/xyz/#7777");
    Node literalObj = NodeFactory.createLiteral("1234");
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
     
      model.getGraph().add(Triple.create(NodeFactory.createURI(s),
                               NodeFactory.createURI(p),
                               NodeFactory.createLiteral(o))); 
   model.getGraph().add(Triple.create(NodeFactory.createURI("urn:s2"),
        NodeFactory.createURI(p2),
        NodeFactory.createURI("urn:o2")));
      
   model.getGraph().add(Triple.create(NodeFactory.createURI("urn:s3"),
       NodeFactory.createURI(p3),
       NodeFactory.createLiteral("1234")));

   // The "_:" prefix is part of the AnonId label text itself.
   model.getGraph().add(Triple.create(NodeFactory.createBlankNode(AnonId.create("_:MyBN4").getBlankNodeId()),
       NodeFactory.createURI(p4),
       NodeFactory.createLiteral("1234")));
   
   model.getGraph().add(Triple.create(NodeFactory.createBlankNode(AnonId.create("_:MyBN5").getBlankNodeId()),
                   NodeFactory.createURI(p5),
                   NodeFactory.createLiteral("o5", null, new BaseDatatype(XSD.xstring.getURI()))));

   model.getGraph().add(Triple.create(NodeFactory.createURI("urn:s6"),
                       NodeFactory.createURI(p6),
                       NodeFactory.createBlankNode(AnonId.create("_:MyBNObj6").getBlankNodeId())));

   model.getGraph().add(Triple.create(NodeFactory.createURI("urn:s7"),
                           NodeFactory.createURI(p7),
                           NodeFactory.createBlankNode(AnonId.create("_:MyBNObj777").getBlankNodeId())));
   
   // Only p through p6 are listed; the urn:s7 triple uses p7 and so has a predicate outside this
   // set.
   Node[] pnodes = new  Node[6];
   pnodes[0] = NodeFactory.createURI(p);
   pnodes[1] = NodeFactory.createURI(p2);
   pnodes[2] = NodeFactory.createURI(p3);
   pnodes[3] = NodeFactory.createURI(p4);
   pnodes[4] = NodeFactory.createURI(p5);
   pnodes[5] = NodeFactory.createURI(p6);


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

      Node n = NodeFactory.createBlankNode(AnonId.create("_:MyBN1").getBlankNodeId());
      Node p = NodeFactory.createURI("http://pred/a");
      Node o = NodeFactory.createURI("http://obj/a");
      g.add(Triple.create(n,p,o));
      o = NodeFactory.createURI("http://obj/a");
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

 
      Node n = NodeFactory.createURI("http://sub/a");
      Node p = NodeFactory.createURI("http://pred/a");
      Node o = NodeFactory.createURI("http://obj/a");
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

 
      Node s =  NodeFactory.createURI("http://x");
      Node p =  NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
      Node o =  NodeFactory.createURI("http://example/Toy");
      g.add(Triple.create(s,p,o));
      

      s =  NodeFactory.createURI("http://x");
      p =  NodeFactory.createURI("http://example/order");
      o =  NodeFactory.createURI("http://example/order1");
      g.add(Triple.create(s,p,o));
      
      s =  NodeFactory.createURI("http://x");
      p =  NodeFactory.createURI("http://example/order");
      o =  NodeFactory.createURI("http://example/order2");
      g.add(Triple.create(s,p,o));
      
      s =  NodeFactory.createURI("http://x");
      p =  NodeFactory.createURI("http://example/order");
      o =  NodeFactory.createURI("http://example/order3");
      g.add(Triple.create(s,p,o));
      
      s =  NodeFactory.createURI("http://y");
      p =  NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
      o =  NodeFactory.createURI("http://example/Toy");
      g.add(Triple.create(s,p,o));
      
      s =  NodeFactory.createURI("http://y");
      p =  NodeFactory.createURI("http://example/order");
      o =  NodeFactory.createURI("http://example/order4");
      g.add(Triple.create(s,p,o));
      
      s =  NodeFactory.createURI("http://x_new");
      p =  NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
      o =  NodeFactory.createURI("http://example/Toy");
      g.add(Triple.create(s,p,o));
      
      s =  NodeFactory.createURI("http://x_new");
      p =  NodeFactory.createURI("http://example/order");
      o =  NodeFactory.createURI("http://example/order1");
      g.add(Triple.create(s,p,o));
      
      s =  NodeFactory.createURI("http://x_new");
      p =  NodeFactory.createURI("http://example/order");
      o =  NodeFactory.createURI("http://example/order2");
      g.add(Triple.create(s,p,o));
      
      s =  NodeFactory.createURI("http://x_new");
      p =  NodeFactory.createURI("http://example/order");
      o =  NodeFactory.createURI("http://example/order3");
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
      
      s =     NodeFactory.createURI("http://q");
      p =     NodeFactory.createURI("http://example/w");
      o =     NodeFactory.createLiteral("12.0",null,XSDDatatype.XSDdecimal);
      g.add(Triple.create(s,p,o));
      s =     NodeFactory.createURI("http://q");
      p =     NodeFactory.createURI("http://example/w");
      o =     NodeFactory.createLiteral("13.0",null,XSDDatatype.XSDdecimal);
      g.add(Triple.create(s,p,o));
      s =     NodeFactory.createURI("http://q3");
      p =     NodeFactory.createURI("http://example/w");
      o =     NodeFactory.createLiteral("14",null,XSDDatatype.XSDfloat);
      g.add(Triple.create(s,p,o));

      s =     NodeFactory.createURI("http://s");
      p =     NodeFactory.createURI("http://example/p");
      o =     NodeFactory.createLiteral("36.0",null,XSDDatatype.XSDdecimal);
      g.add(Triple.create(s,p,o));
      s =     NodeFactory.createURI("http://s1");
      p =     NodeFactory.createURI("http://example/p");
      o =     NodeFactory.createLiteral("39.0",null,XSDDatatype.XSDdecimal);
      g.add(Triple.create(s,p,o));
      s =     NodeFactory.createURI("http://s4");
      p =     NodeFactory.createURI("http://example/p");
      o =     NodeFactory.createLiteral("42",null,XSDDatatype.XSDfloat);
      g.add(Triple.create(s,p,o));
      s =     NodeFactory.createURI("http://s3");
      p =     NodeFactory.createURI("http://example/p");
      o =     NodeFactory.createLiteral("3.1415",null,XSDDatatype.XSDdecimal);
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
      org.apache.jena.rdf.model.Statement st = null;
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
          Node s =  NodeFactory.createURI("http://z");
          Node p =  NodeFactory.createURI("http://test/hasFDSessionId");
          Node o =  NodeFactory.createLiteral("138");
          g.add(Triple.create(s,p,o));
          s =  NodeFactory.createURI("http://z");
          p =  NodeFactory.createURI("http://test/sessionExpires");
          // Stored as a plain string literal, so no date comparison applies to it.
          o =  NodeFactory.createLiteral("4/1/09 1:35 PM");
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

	/**
	 * This is a quick test method
	 * @param oraConn
	 * @param modelName
	 * @param src
	 * @throws SQLException
	 */
	public void testGraphContains (String oraConn, String user, String pass, String modelName, String src, PrintStream out)
			throws SQLException, Exception {
		Oracle oracle = new Oracle(oraConn, user, pass);
		FileInputStream fis = new FileInputStream(src);
		GraphOracleSem graph =
				new GraphOracleSem(oracle, modelName);

		ModelOracleSem model = new ModelOracleSem(graph);

		try {
			// false asks Jena for a write lock. The finally block always releases it, even after
			// abort.
			model.enterCriticalSection(false);
			model.read(fis, "http://abc", "RDF/XML-ABBREV");

			model.commit();
		}
		catch (Exception e) {
			model.abort();
		}
		finally {
			model.leaveCriticalSection();
		}

		StringWriter sw = new StringWriter();

		// N-TRIPLE puts one triple per line, so the printed source can be checked line by line.
		model.write(new PrintWriter(sw), "N-TRIPLE");

		out.println("\nSOURCE\n");
		out.println(sw.toString());
		out.println("\nEND\n");
		// This URI has a trailing slash and the one at 76 does not. Node.ANY matches any predicate
		// and object.
		Node s = NodeFactory.createURI("http://www.example.com/test1/");

		if (graph.contains(s, Node.ANY, Node.ANY))
			out.println("Found node: " + s);
		else
			out.println("Did NOT find node: " + s);
		s = NodeFactory.createURI("http://www.example.com/test2");

		if (graph.contains(s, Node.ANY, Node.ANY))
			out.println("Found node: " + s);
		else
			out.println("Did NOT find node: " + s);
		

		// OWL_MEM wraps model without a reasoner, so only individuals stated directly are listed.
		OntModel om = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, model);		
		// The iterator is closed in finally, so it is released even when listing fails. Failures
		// are printed, not rethrown.
		ExtendedIterator iter = null;		
		try {
			iter = om.listIndividuals();
			while (iter.hasNext()) {
				out.println(iter.next());
			}		
		}
		catch (Exception se) { out.println(se.toString());}
		finally { if (iter != null) iter.close(); }
		
		
		Query qq =
				QueryFactory.create("SELECT * WHERE {  ?subject ?predicate ?object . } ");
		ResultSetFormatter.out(out, QueryExecutionFactory.create(qq, model).execSelect(), qq);
		
		out.println("\nStart testing OracleStageGenerator");		
		

		// Two subjects share session id "138" and differ only in their expiry literal, so both can
		// bind ?myuid in the query below.
		graph.add(Triple.create(NodeFactory.createURI("http://z"), NodeFactory
				.createURI("sods://test/hasFDSessionId"), NodeFactory
				.createLiteral("138")));
		graph.add(Triple.create(NodeFactory.createURI("http://z1"), NodeFactory
				.createURI("sods://test/hasFDSessionId"), NodeFactory
				.createLiteral("138")));
		graph.add(Triple.create(NodeFactory.createURI("http://z"), NodeFactory
				.createURI("sods://test/sessionExpires"), NodeFactory
				.createLiteral("4/1/09 1:35 PM")));
		graph.add(Triple.create(NodeFactory.createURI("http://z1"), NodeFactory
				.createURI("sods://test/sessionExpires"), NodeFactory
				.createLiteral("4/2/09 1:35 PM")));
		
		Query q = QueryFactory.create("PREFIX sods: <sods://test/> "
				+ "SELECT ?myuid  " + "WHERE {" + "      ?myuid sods:hasFDSessionId \"138\"  ."
				+ "      ?myuid sods:sessionExpires ?timeExpire" + "}");				
		QueryExecUtils.executeQuery(q, QueryExecutionFactory.create(q, model));
		
		populateGraph(model.getGraph());		
		out.println("\n\n\n-----------------\nTry with optional");
		// OPTIONAL keeps people without a depiction in the result, with ?depiction left unbound.
		Query q2 = QueryFactory.create( " " + "PREFIX foaf: <http://xmlns.com/foaf/0.1/> "
				+ " SELECT ?name ?depiction " + " WHERE { "
				+ "          ?person foaf:name ?name ."
				+ "          OPTIONAL { "
				+ "             ?person foaf:depiction ?depiction ." + "          } ."
				+ " } ");
		QueryExecUtils.executeQuery(q2, QueryExecutionFactory.create(q2, model));
		model.close();
		oracle.dispose();
	}

	/**
	 * This is a quick test method
	 * @param oraConn
	 * @param modelName
	 * @throws SQLException
	 */
	public void testAskUsingSelect(String oraConn, String user, String pass, String modelName,
			PrintStream out) throws SQLException {
		Oracle oracle = new Oracle(oraConn, user, pass);
		GraphOracleSem graph = new GraphOracleSem(oracle, modelName, false);
		ModelOracleSem model = new ModelOracleSem(graph);
		Node s = NodeFactory.createURI("http://sub/a"); 
		Node p = NodeFactory.createURI("http://pred/a");
		Node o = NodeFactory.createURI("http://obj/a");
		graph.add(Triple.create(s,p,o));
		// Emulates ASK: true when the SELECT yields at least one solution. The second query uses a
		// predicate that was never added here.
		boolean b = QueryExecutionFactory.create(
				QueryFactory.create(" SELECT 1 WHERE { <http://sub/a> <http://pred/a> <http://obj/a> } ", Syntax.syntaxARQ),
				model).execSelect().hasNext();
		out.println("testAskUsingSelect 1: b = " + ((b)?"TRUE":"FALSE"));
		b = QueryExecutionFactory.create(
				QueryFactory.create(" SELECT 1 WHERE { <http://sub/a> <http://unknown/a> <http://obj/a> } ", Syntax.syntaxARQ),
				model).execSelect().hasNext();
		out.println("testAskUsingSelect 2: b = " + ((b)?"TRUE":"FALSE"));
		b = graph.contains(s,p,o);
		out.println("testAsk contains : b = " + ((b)?"TRUE":"FALSE"));
		b = graph.contains(s, NodeFactory.createURI("http://unknown/p"), o);
		out.println("testAsk contains 2 : b = " + ((b)?"TRUE":"FALSE"));

		graph.close();
		oracle.dispose();

	}
	
	/**
	 * This is a quick test method
	 * @param oraConn
	 * @param modelName
	 * @throws SQLException
	 */
	public void testAsk(String oraConn, String user, String pass, String modelName,
			PrintStream out) throws SQLException {
		Oracle oracle = new Oracle(oraConn, user, pass);
		GraphOracleSem graph = new GraphOracleSem(oracle, modelName, false);
		ModelOracleSem model = new ModelOracleSem(graph);
		Node s = NodeFactory.createURI("http://sub/a"); 
		Node p = NodeFactory.createURI("http://pred/a");
		Node o = NodeFactory.createURI("http://obj/a");
		graph.add(Triple.create(s,p,o));
		// Same two checks as testAskUsingSelect, but through execAsk, so the two outputs can be
		// compared.
		boolean b = QueryExecutionFactory.create(
				QueryFactory.create(" ASK { <http://sub/a> <http://pred/a> <http://obj/a> } "),
				model).execAsk();
		out.println("testAsk 1: b = " + ((b)?"TRUE":"FALSE"));
		b = QueryExecutionFactory.create(
				QueryFactory.create(" ASK { <http://sub/a> <http://unknown/a> <http://obj/a> } "),
				model).execAsk();
		out.println("testAsk 2: b = " + ((b)?"TRUE":"FALSE"));
		b = graph.contains(s,p,o);
		out.println("testAsk contains : b = " + ((b)?"TRUE":"FALSE"));
		b = graph.contains(s, NodeFactory.createURI("http://unknown/p"), o);
		out.println("testAsk contains 2 : b = " + ((b)?"TRUE":"FALSE"));

		graph.close();
		oracle.dispose();

	}
	
	
	
	/**
	 * This is a quick test method
	 * @param oraConn
	 * @param modelName
	 * @throws SQLException
	 */
	public void testMigrateAppTabIndex(String oraConn, String user, String pass, String modelName,
			PrintStream out) throws SQLException {
		Oracle oracle = new Oracle(oraConn, user, pass);
		
		// With modelName "M" this gives table "M_TPL" and index "M_triple_idx".
		String tplName = modelName+"_TPL";		
		String tVar = "triple";
		String tName = modelName+"_"+tVar+"_idx";

		try {
			// Any failure is ignored, so an existing table does not stop the index and model
			// steps.
			oracle.executeCall("create table "+tplName+"("+tVar+" SDO_RDF_TRIPLE_S) compress");
		} catch (Throwable t) {
			// do nothing
		}		
		try {
				// Each id is written in hexadecimal without padding and joined by underscores; ids
				// 26, 43, 60 and 77 give the key "1A_2B_3C_4D".
				oracle.executeUpdate("CREATE INDEX "+tName
						+" ON "+tplName
						+"( to_char("+tVar+".rdf_m_id, 'FMXXXXXXXXXXXXXXXX') ||'_'|| "
						+ "  to_char("+tVar+".rdf_s_id, 'FMXXXXXXXXXXXXXXXX') ||'_'|| "
						+ "  to_char("+tVar+".rdf_p_id, 'FMXXXXXXXXXXXXXXXX') ||'_'|| "
						+ "  to_char("+tVar+".rdf_c_id, 'FMXXXXXXXXXXXXXXXX') ) NOLOGGING");				
		} catch (Throwable t) {
			// do nothing
		}		
		try {
			// The literal 'triple' names the column created at 217, so it must change together
			// with tVar. Any failure is ignored, so a rerun against an existing model still
			// reaches the migration.
			oracle.executeCall("BEGIN sem_apis.create_sem_model(?,?,'triple'); END;",
					modelName, tplName);
		} catch (Throwable t) {
			// do nothing
		}
			

		GraphOracleSem graph =
				new GraphOracleSem(oracle, modelName, false);
		OracleUtils.migrateApplicationTableIndex(oracle, graph, 2);
		
		out.println("migrateAppTabIndex: done");
		graph.close();
	}
	
	
	/**
	 * This is a quick test method
	 * @param oraConn
	 * @param modelName
	 * @throws SQLException
	 */
	public void testLubm50MC(String oraConn, String user, String pass, String modelName,
			PrintStream out) throws SQLException {
		Oracle oracle = new Oracle(oraConn, user, pass);
		GraphOracleSem graph = new GraphOracleSem(oracle, modelName, false);
		ModelCom model = new ModelCom(graph);

		String s1 = 
" PREFIX ub:  <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#> "
+ " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#s2s> "
+ " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
+ " SELECT ?x ?y ?z "
+ " WHERE { "
+ "           ?z rdf:type ub:Department  ."
+ "          ?x ub:memberOf ?z ." 
+ "          ?z ub:subOrganizationOf ?y ." 
+ "          ?x ub:undergraduateDegreeFrom ?y ." 
+ "          ?x rdf:type ub:GraduateStudent ."
+ "          ?y rdf:type ub:University  ."
+ "        } order by ?x "
		;
		
		// Runs s1 four times (i = 0..3) and times each run separately. Solutions are counted, not
		// printed.
		for (int i = 0; i <=3; i++) {
		long ts = System.currentTimeMillis();
		try {
			Query q = QueryFactory.create(s1);		
			
			ResultSet r = QueryExecutionFactory.create(q, model).execSelect();
			int count =0;
			while (r.hasNext()) 
	  		{
				r.nextSolution();
				count++;
	  		}
			out.println("runQuery: # no mc solution " + count);
        } catch (Throwable t) {
        	out.println("runQuery: no mc exception " + t);
        } finally {
        	out.println("testLubm50: no mc elapsed time (ms): " + (System.currentTimeMillis() - ts));
        }
		}


		
		
		// This query differs from s1 only in the ORACLE_SEM_FS_NS prefix value, and the output
		// labels it "mc". Unlike the s1 loop, each solution is printed, so the measured time
		// includes printing.
		String s2 = 
" PREFIX ub:  <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#> "
+ " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#midtier_cache,s2s> "
+ " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
+ " SELECT ?x ?y ?z "
+ " WHERE { "
+ "           ?z rdf:type ub:Department  ."
+ "          ?x ub:memberOf ?z ." 
+ "          ?z ub:subOrganizationOf ?y ." 
+ "          ?x ub:undergraduateDegreeFrom ?y ." 
+ "          ?x rdf:type ub:GraduateStudent ."
+ "          ?y rdf:type ub:University  ."
+ "        } order by ?x "
		;
		
		
		long ts = System.currentTimeMillis();
		try {
			Query q = QueryFactory.create(s2);		
			
			ResultSet r = QueryExecutionFactory.create(q, model).execSelect();
			int count =0;
			while (r.hasNext()) 
	  		{
				QuerySolution sol = r.nextSolution();
	  			out.println("runQuery: mc soln " + sol);	
				count++;
	  		}
			out.println("runQuery: # mc solution " + count);
        } catch (Throwable t) {
        	out.println("runQuery: mc exception " + t);
        } finally {
        	out.println("testLubm50: mc elapsed time (ms): " + (System.currentTimeMillis() - ts));
        }

		ts = System.currentTimeMillis();
		

		// Cache population is timed on its own, and the four runs below start only after it has
		// finished.
		graph.populateCache();
		out.println("testLubm50: popluateCache time (ms): " + (System.currentTimeMillis() - ts));
		for (int i=0; i<=3; i++) {		
		ts = System.currentTimeMillis();
		try {
			Query q = QueryFactory.create(s2);		
			
			ResultSet r = QueryExecutionFactory.create(q, model).execSelect();
			int count =0;
			while (r.hasNext()) 
	  		{
				QuerySolution sol = r.nextSolution();
	  			out.println("runQuery: after populate cache mc soln " + sol);				
				count++;
	  		}
			out.println("runQuery: after populate cache # mc solution " + count);
        } catch (Throwable t) {
        	out.println("runQuery: after populate cache mc exception " + t);
        } finally {
        	out.println("testLubm50: after populate cache mc elapsed time (ms): " + (System.currentTimeMillis() - ts));
        }
		}

		// Only the ORACLE_SEM_FS_NS prefix value differs from s1 and s2, and this run is labelled
		// "no mc" like s1.
		String s3 = 
" PREFIX ub:  <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#> "
+ " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#,s2s> "
+ " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
+ " SELECT ?x ?y ?z "
+ " WHERE { "
+ "           ?z rdf:type ub:Department  ."
+ "          ?x ub:memberOf ?z ." 
+ "          ?z ub:subOrganizationOf ?y ." 
+ "          ?x ub:undergraduateDegreeFrom ?y ." 
+ "          ?x rdf:type ub:GraduateStudent ."
+ "          ?y rdf:type ub:University  ."
+ "        } order by ?x "
		;
		
		
		ts = System.currentTimeMillis();
		try {
			Query q = QueryFactory.create(s3);		
			
			ResultSet r = QueryExecutionFactory.create(q, model).execSelect();
			int count =0;
			while (r.hasNext()) 
	  		{
				QuerySolution sol = r.nextSolution();
	  			out.println("runQuery: no mc soln " + sol);	
				count++;
	  		}
			out.println("runQuery: # no mc solution " + count);
        } catch (Throwable t) {
        	out.println("runQuery: no mc exception " + t);
        } finally {
        	out.println("testLubm50: no mc elapsed time (ms): " + (System.currentTimeMillis() - ts));
        }

		oracle.dispose();
	}
	/**
	 * This is a quick test method
	 * @param oraConn
	 * @param modelName
	 * @throws SQLException
	 */
	public void testQuad50(String oraConn, String user, String pass, String modelName,
			PrintStream out) throws SQLException {

		Oracle oracle = new Oracle(oraConn, user, pass);
		
		GraphOracleSem graph =
				new GraphOracleSem(oracle, modelName, false);
		
		// set dop to 4 and populate mid-tier cache for cache query scenario
		out.println("testQuad50: set DOP 4 and starting popluating mid-tier cache");
		graph.setDOP(4);
		graph.populateCache(8);		
		out.println("testQuad50: done ");
		// dSem is closed before graph, and graph before the connection is disposed.
		DatasetGraphOracleSem dSem = DatasetGraphOracleSem.createFrom(graph);
		
		out.println("testQuad50 core logic with a single model");
		testQuad50(dSem, oraConn, user, pass, modelName, out);
		dSem.close();
		
		graph.close();
		oracle.dispose();
	}

	/**
	 * This is a quick test method
	 * @param oraConn
	 * @param modelName
	 * @throws SQLException
	 */
	public void testJSON(String oraConn, String user, String pass, String modelName,
			PrintStream out) throws SQLException {	
		Oracle oracle = new Oracle(oraConn, user, pass);
		GraphOracleSem graph = new GraphOracleSem(oracle, modelName);
		ModelOracleSem model = new ModelOracleSem(graph);
		Node ds1 = NodeFactory.createURI("http://ds1");
		Node dp1 = NodeFactory.createURI("http://dp1");
		
		Node do1 = NodeFactory.createURI("http://do1");
		graph.add(new Triple(ds1,dp1,do1));
		
		Node ds2 = NodeFactory.createURI("http://ds2");
		Node dp2 = NodeFactory.createURI("http://dp2");
		
		Node do2 = NodeFactory.createURI("http://do2");
		graph.add(new Triple(ds2,dp2,do2));
		// Commits the two adds before the SELECT below runs.
		graph.commitTransaction();
		String q = "select ?s ?p ?o where {?s ?p ?o}";		
		// Parsed with ARQ syntax rather than the default.
		ResultSet r = QueryExecutionFactory.create(QueryFactory.create(q, Syntax.syntaxARQ), model).execSelect();
		
		ResultSetFormatter.outputAsJSON(out, r);
		
		// dSem is built from graph before graph is closed. The quads below are added and queried
		// through dSem only.
		DatasetGraphOracleSem dSem = DatasetGraphOracleSem.createFrom(graph);
		graph.close();

		dSem.add(new Quad (NodeFactory.createURI("http://g1"),NodeFactory.createURI("http://s1"),NodeFactory.createURI("http://p1"),NodeFactory.createURI("http://o1")));	
		dSem.add(new Quad (NodeFactory.createURI("http://g2"),NodeFactory.createURI("http://s2"),NodeFactory.createURI("http://p2"),NodeFactory.createURI("http://o2")));
		// GRAPH ?g ranges over named graphs only, so each row carries the g1 or g2 name of its
		// quad.
		q = "select ?g ?s ?p ?o where { GRAPH ?g {?s ?p ?o} }";		
		r = QueryExecutionFactory.create(QueryFactory.create(q)
				, DatasetImpl.wrap(dSem)
				).execSelect();
		ResultSetFormatter.outputAsJSON(out, r);
		
		dSem.close();
		
		oracle.dispose();
	}	

	/**
	 * This is a quick test method
	 * @param oraConn
	 * @param modelName
	 * @throws SQLException
	 */
	public void testQuad50NoVM(String oraConn, String user, String pass, String modelName, String defGraphNameForInference, String RulebaseName,
			PrintStream out) throws SQLException {

		Oracle oracle = new Oracle(oraConn, user, pass);		
		String[] models = new String[1]; models[0] = defGraphNameForInference;
		String[] rulebases = new String[1]; rulebases[0] = RulebaseName;
		// One model and one rulebase. The same inference model name is also set below as the
		// default graph for local inference.
		Attachment a = Attachment.createInstance (			
				models, rulebases, InferenceMaintenanceMode.NO_UPDATE, QueryOptions.ALLOW_QUERY_INVALID);
		// use the local inference engine
		a.setUseLocalInference(true);
		// set inference graph name
		a.setDefGraphForLocalInference(defGraphNameForInference);				
		// set dop and raw8 options for inference
		a.setInferenceOption("DOP=4,RAW8=T");				
		// Differs from the VM variant only in the case of the "_LI" suffix and in the last two
		// arguments.
		GraphOracleSem graph =
				new GraphOracleSem(oracle, modelName, modelName+"_tpl", modelName+"_LI", modelName+"_ns", false, true,  true, true, a, false, null); // does not create VM
		
		DatasetGraphOracleSem dSem = DatasetGraphOracleSem.createFrom(graph);
		// set dop to 4 and populate mid-tier cache for cache query scenario
		out.println("testQuad50: set DOP 4 and starting popluating mid-tier cache");
		dSem.setDOP(4);
		dSem.populateCache(8);		
		out.println("testQuad50: done ");
		
		
		out.println("testQuad50 core logic with multiple models and a rulebase (don't use VM)");
		testQuad50(dSem, oraConn, user, pass, modelName, out);
		

		dSem.close();
		graph.close();
		oracle.dispose();
	}	
	
	
	/**
	 * This is a quick test method
	 * @param oraConn
	 * @param modelName
	 * @throws SQLException
	 */
	public void testQuad50(String oraConn, String user, String pass, String modelName, String defGraphNameForInference, String RulebaseName,
			PrintStream out) throws SQLException {

		Oracle oracle = new Oracle(oraConn, user, pass);		
		String[] models = new String[1]; models[0] = defGraphNameForInference;
		String[] rulebases = new String[1]; rulebases[0] = RulebaseName;
		Attachment a = Attachment.createInstance (			
				models, rulebases, InferenceMaintenanceMode.NO_UPDATE, QueryOptions.ALLOW_QUERY_INVALID);
		// use the local inference engine
		a.setUseLocalInference(true);
		// set inference graph name
		a.setDefGraphForLocalInference(defGraphNameForInference);				
		// set dop and raw8 options for inference
		a.setInferenceOption("DOP=4,RAW8=T");				
		// Differs from testQuad50NoVM only in the case of the "_li" suffix and in the last two
		// arguments.
		GraphOracleSem graph =
				new GraphOracleSem(oracle, modelName, modelName+"_tpl", modelName+"_li", modelName+"_ns", false, true,  true, true, a, true, modelName + "_vli"); // uses a VM
		
		DatasetGraphOracleSem dSem = DatasetGraphOracleSem.createFrom(graph);
		// set dop to 4 and populate mid-tier cache for cache query scenario
		out.println("testQuad50: set DOP 4 and starting popluating mid-tier cache");
		dSem.setDOP(4);
		dSem.populateCache(8);		

		out.println("testQuad50 core logic with multiple models and a rulebase");
		testQuad50(dSem, oraConn, user, pass, modelName, out);
		

		dSem.close();
		graph.close();
		oracle.dispose();
	}	
	
	

  public void testQuad50(DatasetGraphOracleSem dgos,
    String jdbcUrl, String user, String password,
    String modelName,
    PrintStream out)
    throws SQLException
  {
    // Test timing
    long t = System.currentTimeMillis();

    Node g = NodeFactory.createURI("http://named_graph/g1");
    Node s1 = NodeFactory.createURI("http://sub/a");
    Node p1 = NodeFactory.createURI("http://pred/a");
    Node o1 = NodeFactory.createURI("http://obj/a");
    // This is a typed xsd:decimal literal. The find in 4.2 uses the same node, so it checks that
    // lexical form and datatype are matched.
    Node o2 = NodeFactory.createLiteral("0.998800", null, XSDDatatype.XSDdecimal);
    Node o3 = NodeFactory.createLiteral("hello world");
    // The third argument is Jena's isXml flag. The language tag "cy" and the leading and trailing
    // spaces are kept, so Test 5 checks that both survive a round trip.
    Node o4 = NodeFactory.createLiteral(" a crazy person's idea ", "cy", false);

    Quad q = new Quad(g, s1, p1, o1);
    Quad q2 = new Quad(
        NodeFactory.createURI("http://g2"),
        NodeFactory.createURI("http://o1"),
        NodeFactory.createURI("http://p1"),
        NodeFactory.createURI("http://g2o1"));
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
    Node s1 = NodeFactory.createURI("http://sub/a");
    Node p1 = NodeFactory.createURI("http://pred/a");
    Node o1 = NodeFactory.createURI("http://obj/a");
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
    Node dept = NodeFactory.createURI("http://www.Department24.University12.edu");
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
    Node obj = NodeFactory.createURI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#FullProfessor");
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
    Node pred = NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");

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
    graph.add(Triple.create(NodeFactory.createURI("http://sub/a"), NodeFactory.createURI("http://pred/a"), NodeFactory.createURI("http://obj/a")));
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
    model.getGraph().add(Triple.create(NodeFactory.createURI("http://sub/a"), NodeFactory.createURI("http://pred/a"), NodeFactory.createURI("http://obj/a")));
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

    Node s0 = NodeFactory.createURI("http://fromModel2/sub");
    Node p0 = NodeFactory.createURI("http://pred/a");
    Node o0 = NodeFactory.createLiteral("1234");
    Triple t0 = Triple.create(s0, p0, o0);

    // Test 0, simple normal subject opt.
    gos0.add(Triple.create(NodeFactory.createURI("http://fromModel2/sub"), NodeFactory.createURI("http://fromModel2/pre"),
        NodeFactory.createURI("http://fromModel2/obj")));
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

    graph.add(Triple.create(anon.asNode(), givenName.asNode(), NodeFactory.createLiteral("138")));
    graph.add(Triple.create(anon.asNode(), familyName.asNode(), NodeFactory.createLiteral("139")));

    // add 500 more triples with the blank node as subject
    for (int i = 1; i <= 500; i++) {
      // With the two name triples above, the blank node is the subject of 2 + 500 = 502 triples.
      // All 500 share object o0 but have distinct predicates pre/1 to pre/500, so none collapse as
      // duplicates.
      graph.add(Triple.create(anon.asNode(), NodeFactory.createURI("http://fromModel2/pre/" + i), o0));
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



    /**
     * Checks that a triple added to the graph is seen by find and by a SPARQL query.
     *
     * @throws SQLException
     */
    public void testPhantom(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException {
        Oracle oracle = new Oracle(jdbcUrl, user, password);
        GraphOracleSem graph = new GraphOracleSem(oracle, modelName);
        ModelOracleSem modelOracleSem = new ModelOracleSem(graph);

        // The millisecond suffix gives each run a new subject. The "before add" find and query
        // should then print nothing, unless a run repeats within the same millisecond.
        String subStr = "http://sub/a/" + System.currentTimeMillis();
        Node subject = NodeFactory.createURI(subStr);
        Node predicate = NodeFactory.createURI("http://pred/a");
        Node objectInitial = NodeFactory.createURI("http://obj/a_new");
        ExtendedIterator<Triple> iter = graph.find(subject, predicate, null);
        writer.println("testPhantom: before add");
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                Triple aTriple = iter.next();
                writer.println("testPhantom: before add = " + aTriple.toString());
            }
        }
        writer.println("testPhantom: before add done.");
        String queryString = " SELECT ?p ?object WHERE { <" + subStr + "> ?p ?object } ";
        Query query = QueryFactory.create(queryString);
        // A QueryExecution runs once, so a new one is built after the add to see the new triple.
        QueryExecution qExec = QueryExecutionFactory.create(query, modelOracleSem);
        ResultSet rs = qExec.execSelect();
        writer.println("testPhantom: before add. use sparql");
        while (rs.hasNext()) {
            QuerySolution soln = rs.nextSolution();
            writer.println("testPhantom: soln " + soln);
        }
        writer.println("testPhantom: before add. use sparql done.");
        Triple triple = Triple.create(subject, predicate, objectInitial);
        graph.add(triple);
        iter = graph.find(subject, predicate, null);
        writer.println("testPhantom: after add");
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                Triple aTriple = iter.next();
                writer.println("testPhantom: after add = " + aTriple.toString());
            }
        }
        writer.println("testPhantom: done");

        // This queries the same subject again after the add. The triple should now appear through
        // SPARQL as well as through find.
        query = QueryFactory.create(queryString);
        qExec = QueryExecutionFactory.create(query, modelOracleSem);
        rs = qExec.execSelect();
        writer.println("testPhantom: after add. use sparql");
        while (rs.hasNext()) {
            QuerySolution soln = rs.nextSolution();
            writer.println("testPhantom: soln " + soln);
        }
        writer.println("testPhantom: after add. use sparql done.");

        graph.close();
        oracle.dispose();
    }


    public void testListSubjects(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException {

        Oracle oracle = new Oracle(jdbcUrl, user, password);
        GraphOracleSem graph = new GraphOracleSem(oracle, modelName);
        ModelOracleSem modelOracleSem = new ModelOracleSem(graph);
          populateGraph(graph);
          Triple triple = Triple.create(NodeFactory.createURI("http://sub/a"), NodeFactory.createURI("http://pred/a"), NodeFactory.createURI("http://obj/a_new"));
          graph.add(triple);

          Node subjectNode = NodeFactory.createURI("http://sub/a_new");
          Node predNode = NodeFactory.createURI("http://pred/a");
          Node objNode = NodeFactory.createURI("http://obj/a");
          triple = Triple.create(subjectNode, predNode, objNode);
          graph.add(triple);
          // Leading and trailing spaces plus a language tag check that whitespace and the tag
          // survive storage. The decimal below checks a typed literal.
          Node strNode = NodeFactory.createLiteral(" a crazy person's idea ", "en", false);
          triple = Triple.create(subjectNode, predNode, strNode);
          graph.add(triple);
          Node decimalNode = NodeFactory.createLiteral("0.9988", null, XSDDatatype.XSDdecimal);
          triple = Triple.create(subjectNode, predNode, decimalNode);
          graph.add(triple);

        //query subjects
        ResIterator iter = modelOracleSem.listSubjects();
        writer.println("testListSubjects: start");
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                Resource aRes = iter.nextResource();
                writer.println("testListSubjects : = " + aRes);
            }
        }
        writer.println("testListSubjects: done");

        //query objects
        NodeIterator iter1 = modelOracleSem.listObjects();
        writer.println("testListSubjects: start objects");
        if (iter1.hasNext()) {
            while (iter1.hasNext()) {
                RDFNode aRes = iter1.nextNode();
                writer.println("testListSubjects : = " + aRes);
            }
        }
        writer.println("testListSubjects: done objects");

        //close modelOracleSem
        modelOracleSem.close();

        // A second graph on the same model name with an RDFS attachment. performInference runs
        // before listing so that inferred triples can show up in the second listing pass.
        Attachment att = Attachment.createInstance (Attachment.NO_ADDITIONAL_MODELS,"RDFS", InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, QueryOptions.DEFAULT);
        GraphOracleSem graph1 = new GraphOracleSem(oracle, modelName, att);
        ModelOracleSem modelOracleSem1 = new ModelOracleSem(graph1);
        graph1.performInference();

        //query objects
        iter1 = modelOracleSem1.listObjects();
        writer.println("testListSubjects: start objects (after inference)");
        if (iter1.hasNext()) {
            while (iter1.hasNext()) {
                RDFNode aRes = iter1.nextNode();
                writer.println("testListSubjects : = " + aRes);
            }
        }
        writer.println("testListSubjects: done objects (after inference)");

        //query subjects
        iter = modelOracleSem1.listSubjects();
        writer.println("testListSubjects: start (after inference)");
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                Resource aRes = iter.nextResource();
                writer.println("testListSubjects : = " + aRes);
            }
        }
        writer.println("testListSubjects: done (after inference)");

        // Closing the first model above did not end the connection; oracle stays usable until this
        // dispose.
        modelOracleSem1.close();
        oracle.dispose();
    }

    void testIncInfDelta(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException, IOException {
        Oracle oracle = new Oracle(jdbcUrl, user, password);

        //set up the delta model first
        GraphOracleSem graph1 = new GraphOracleSem(oracle, modelName+"_d");
        graph1.add(Triple.create(NodeFactory.createURI("http://test/Cdelta"),
                NodeFactory.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf"), NodeFactory.createURI("http://test/C1")));
        graph1.close();


        //set up the main model now
        Attachment att1 = Attachment.createInstance (Attachment.NO_ADDITIONAL_MODELS,"OWLPRIME", InferenceMaintenanceMode.NO_UPDATE, QueryOptions.DEFAULT);
        graph1 = new GraphOracleSem(oracle, modelName, att1);

        graph1.add(Triple.create(NodeFactory.createURI("http://test/C1"),
                NodeFactory.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf"), NodeFactory.createURI("http://test/C2")));
        graph1.add(Triple.create(NodeFactory.createURI("http://test/C2"),
                NodeFactory.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf"), NodeFactory.createURI("http://test/C3")));
        // The options must be set before performInference to take effect on it.
        graph1.setInferenceOption("INC=T,ENTAIL_ANYWAY=T,LOG=5");
        //perform without delta
        graph1.performInference(null);
        //List all triples
        ExtendedIterator<Triple> iter = graph1.find(null, null, null);
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                Triple aTriple = iter.next();
                writer.println("testIncInfDelta: without delta model " + aTriple);
            }
        }

        //perform again with the delta model
        writer.println("testIncInfDelta: inf with delta model ");

        // This run names the delta model, so Cdelta subClassOf C1 can add Cdelta subClassOf C2 and
        // C3.
        graph1.performInference(null, modelName+"_d");
        //List all triples
        iter = graph1.find(null, null, null);
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                Triple aTriple = iter.next();
                writer.println("testIncInfDelta: without delta model " + aTriple);
            }
        }
        // This opens the delta model fresh to read its size after the incremental run.
        GraphOracleSem graph1delta = new GraphOracleSem(oracle, modelName + "_d");
        writer.println("testIncInfDelta: graphDelta now has a size of " + graph1delta.size());
        writer.println("testIncInfDelta: SHOULD BE ZERO ");


        graph1.close();
        oracle.dispose();
    }

    void testQueryInfOnly(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException, IOException {
        Oracle oracle = new Oracle(jdbcUrl, user, password);

        //set up the main model now
        Attachment att1 = Attachment.createInstance (Attachment.NO_ADDITIONAL_MODELS,"OWLPRIME", InferenceMaintenanceMode.NO_UPDATE, QueryOptions.DEFAULT);
        GraphOracleSem graph1 = new GraphOracleSem(oracle, modelName, att1);

        graph1.add(Triple.create(NodeFactory.createURI("http://test/C1"),
                NodeFactory.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf"), NodeFactory.createURI("http://test/C2")));
        Node node1 = NodeFactory.createURI("http://test/C2");
        Node node2 = NodeFactory.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf");
        Node node3 = NodeFactory.createURI("http://test/C3");
        graph1.add(Triple.create(node1, node2, node3));
        graph1.performInference();
        //collect the triples of the model without inference
        GraphOracleSem graph2 = new GraphOracleSem(oracle, modelName);
        Set setDirect = new HashSet();
        ExtendedIterator<Triple> iter = graph2.find(null, null, node3);
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                Object aTriple = iter.next();
                setDirect.add(aTriple);
            }
        }

        // The attached graph returns asserted plus inferred triples with object C3. Removing the
        // direct set leaves only inferred ones, such as C1 subClassOf C3 from the two added
        // triples. The match relies on Triple equality by node values.
        iter = graph1.find(null, null, node3);
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                Object aTriple = iter.next();
                if (setDirect.contains(aTriple) ) {
                    //skip triples also found by the direct model query
                    continue;
                }
                writer.println("testQueryInfOnly: from inferred graph " + aTriple);
            }
        }

        graph1.close();
        graph2.close();
        oracle.dispose();
    }

    void testGetAllReadableModels(String jdbcUrl, String user, String password, PrintStream writer) throws SQLException, IOException {
        Oracle oracle = new Oracle(jdbcUrl, user, password);

        // One line is printed per readable model. If the list is empty, only dispose runs.
        List<String> lm = OracleUtils.getAllReadableModels(oracle);
        for (int i=0; i< lm.size(); i++) {
            writer.println("testGetAllReadableModels: " + lm.get(i));
        }

        oracle.dispose();
    }

    void testQueryMgtOverLap(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException, Exception {
        //runs concurrent queries that reuse query ids and reports the monitor's map size
        Oracle oracle = new Oracle(jdbcUrl, user, password);
        OracleConnection conn_query = oracle.getConnection();

        Oracle oracle_0 = new Oracle(jdbcUrl, user, password);
        OracleConnection conn_manage = oracle_0.getConnection();

        OracleConnection conn_monitor = new Oracle(jdbcUrl, user, password).getConnection();

        Oracle oracleQuery = new Oracle(conn_query);
        GraphOracleSem graph = new GraphOracleSem(oracleQuery, modelName);
        ModelOracleSem modelOracleSem = new ModelOracleSem(graph);

        // The monitor, the table setup and the queries each get their own connection. The
        // connection and the table are in place before startMonitor, and startMonitor runs before
        // any thread issues a query.
        OracleQueryProgressMonitor.getInstance().setConnection(conn_monitor);
        OracleQueryMgtServlet.createTableIfAbsent(conn_manage);
        OracleQueryProgressMonitor.getInstance().startMonitor();
        //thread 1
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                Random random = new Random();
                try {
                    for (int j=100; j<=200; j++) {
                        int millisec=random.nextInt(400);
                        // The wait argument is millisec divided by 1000, so 250 becomes 0.25. Here
                        // millisec is 0–399, so each call is under 0.4; in testQueryMgt it is
                        // 0–39.
                        String queryString="select oracle_rdf_wait(to_number("+Integer.toString(millisec)+")/1000) from dual";
                        // nextInt(3)+1 yields only 1, 2 or 3. The five threads therefore share
                        // three query ids, and two threads often hold the same id at once, which
                        // is the overlap this test exercises.
                        int id=random.nextInt(3)+1;
                        System.err.println("thread 1: [QID="+id+"] query "+queryString);
                        java.sql.ResultSet rset = oracle.executeQuery(queryString, 0, 1, id);
                        //deregister the query and close its statement
                        OracleQueryProgressMonitor.getInstance().deregisterAndCloseStatement (Long.toString(id), rset);
                    }
                } catch (Throwable th) {
                    // Any failure ends this thread's loop early and is only printed. join() still
                    // returns normally, so the final map size may cover fewer than the planned
                    // iterations.
                    System.err.println ("thread exception "+th.toString());
                }
            }
        });
        t1.start();

        //thread 2
        Thread t2 = new Thread(new Runnable() {
            public void run() {
                Random random = new Random();
                try {
                    for (int j=300; j<=400; j++) {
                        int millisec=random.nextInt(400);
                        String queryString="select oracle_rdf_wait(to_number("+Integer.toString(millisec)+")/1000) from dual";
                        int id=random.nextInt(3)+1;
                        System.err.println("thread 2: [QID="+id+"] query "+queryString);
                        java.sql.ResultSet rset = oracle.executeQuery(queryString, 0, 1, id);
                        OracleQueryProgressMonitor.getInstance().deregisterAndCloseStatement (Long.toString(id), rset);
                    }
                } catch (Throwable th) {
                    System.err.println ("thread exception "+th.toString());
                }
            }
        });
        t2.start();

        //thread 3
        Thread t3 = new Thread(new Runnable() {
            public void run() {
                Random random = new Random();
                try {
                    for (int j=500; j<=600; j++) {
                        int millisec=random.nextInt(400);
                        String queryString="select oracle_rdf_wait(to_number("+Integer.toString(millisec)+")/1000) from dual";
                        int id=random.nextInt(3)+1;
                        System.err.println("thread 3: [QID="+id+"] query "+queryString);
                        java.sql.ResultSet rset = oracle.executeQuery(queryString, 0, 1, id);
                        OracleQueryProgressMonitor.getInstance().deregisterAndCloseStatement (Long.toString(id), rset);
                    }
                } catch (Throwable th) {
                    System.err.println ("thread exception "+th.toString());
                }
            }
        });
        t3.start();

        //thread 4
        Thread t4 = new Thread(new Runnable() {
            public void run() {
                Random random = new Random();
                try {
                    for (int j=700; j<=800; j++) {
                        int millisec=random.nextInt(400);
                        String queryString="select oracle_rdf_wait(to_number("+Integer.toString(millisec)+")/1000) from dual";
                        int id=random.nextInt(3)+1;
                        System.err.println("thread 4: [QID="+id+"] query "+queryString);
                        java.sql.ResultSet rset = oracle.executeQuery(queryString, 0, 1, id);
                        OracleQueryProgressMonitor.getInstance().deregisterAndCloseStatement (Long.toString(id), rset);
                    }
                } catch (Throwable th) {
                    System.err.println ("thread exception "+th.toString());
                }
            }
        });
        t4.start();

        //thread 5
        Thread t5 = new Thread(new Runnable() {
            public void run() {
                Random random = new Random();
                try {
                    // This thread runs 100 iterations (801–900) where the others run 101. The
                    // counter is used only as the loop bound, since ids come from random.
                    for (int j=801; j<=900; j++) {
                        int millisec=random.nextInt(400);
                        String queryString="select oracle_rdf_wait(to_number("+Integer.toString(millisec)+")/1000) from dual";
                        int id=random.nextInt(3)+1;
                        System.err.println("thread 5: [QID="+id+"] query "+queryString);
                        java.sql.ResultSet rset = oracle.executeQuery(queryString, 0, 1, id);
                        OracleQueryProgressMonitor.getInstance().deregisterAndCloseStatement (Long.toString(id), rset);
                    }
                } catch (Throwable th) {
                    System.err.println ("thread exception "+th.toString());
                }
            }
        });
        t5.start();

        t1.join();
        t2.join();
        t3.join();
        t4.join();
        t5.join();
        // This is read only after every thread has joined, so no query is still in flight when the
        // size is taken.
        System.err.println("testQueryMgtOverLap: end map size "+OracleQueryProgressMonitor.getInstance().getSize());

        modelOracleSem.close();
        oracle.dispose();
        oracle_0.dispose();
        // The monitor is stopped after the map size is read and the connections are disposed. It
        // is a singleton, so it stays configured with conn_monitor until then.
        OracleQueryProgressMonitor.getInstance().stopMonitor();
    }

    void testQueryMgt(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException, Exception {
        //runs concurrent queries with distinct query ids and reports the monitor's map size
        Oracle oracle = new Oracle(jdbcUrl, user, password);
        OracleConnection conn_query = oracle.getConnection();

        Oracle oracle_0 = new Oracle(jdbcUrl, user, password);
        OracleConnection conn_manage = oracle_0.getConnection();

        OracleConnection conn_monitor = new Oracle(jdbcUrl, user, password).getConnection();

        Oracle oracleQuery = new Oracle(conn_query);
        GraphOracleSem graph = new GraphOracleSem(oracleQuery, modelName);
        ModelOracleSem modelOracleSem = new ModelOracleSem(graph);

        OracleQueryProgressMonitor.getInstance().setConnection(conn_monitor);
        OracleQueryMgtServlet.createTableIfAbsent(conn_manage);
        OracleQueryProgressMonitor.getInstance().startMonitor();
        //thread 1
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                Random random = new Random();
                try {
                    for (int j=100; j<=200; j++) {
                        int millisec=random.nextInt(40);
                        String queryString="select oracle_rdf_wait(to_number("+Integer.toString(millisec)+")/1000) from dual";
                        // The id is the loop counter. The ranges 100–200, 300–400, 500–600 and
                        // 700–800 are disjoint, so no two threads ever register the same id,
                        // unlike testQueryMgtOverLap.
                        int id=j;
                        System.err.println("thread 1: [QID="+id+"] query "+queryString);
                        java.sql.ResultSet rset = oracle.executeQuery(queryString, 0, 1, id);
                        //deregister the query and close its statement
                        OracleQueryProgressMonitor.getInstance().deregisterAndCloseStatement (Long.toString(id), rset);
                    }
                } catch (Throwable th) {
                    System.err.println ("thread exception "+th.toString());
                }
            }
        });
        t1.start();

        //thread 2
        Thread t2 = new Thread(new Runnable() {
            public void run() {
                Random random = new Random();
                try {
                    for (int j=300; j<=400; j++) {
                        int millisec=random.nextInt(40);
                        String queryString="select oracle_rdf_wait(to_number("+Integer.toString(millisec)+")/1000) from dual";
                        int id=j;
                        System.err.println("thread 2: [QID="+id+"] query "+queryString);
                        java.sql.ResultSet rset = oracle.executeQuery(queryString, 0, 1, id);
                        OracleQueryProgressMonitor.getInstance().deregisterAndCloseStatement (Long.toString(id), rset);
                    }
                } catch (Throwable th) {
                    System.err.println ("thread exception "+th.toString());
                }
            }
        });
        t2.start();

        //thread 3
        Thread t3 = new Thread(new Runnable() {
            public void run() {
                Random random = new Random();
                try {
                    for (int j=500; j<=600; j++) {
                        int millisec=random.nextInt(40);
                        String queryString="select oracle_rdf_wait(to_number("+Integer.toString(millisec)+")/1000) from dual";
                        int id=j;
                        System.err.println("thread 3: [QID="+id+"] query "+queryString);
                        java.sql.ResultSet rset = oracle.executeQuery(queryString, 0, 1, id);
                        OracleQueryProgressMonitor.getInstance().deregisterAndCloseStatement (Long.toString(id), rset);
                    }
                } catch (Throwable th) {
                    System.err.println ("thread exception "+th.toString());
                }
            }
        });
        t3.start();

        //thread 4
        Thread t4 = new Thread(new Runnable() {
            public void run() {
                Random random = new Random();
                try {
                    for (int j=700; j<=800; j++) {
                        int millisec=random.nextInt(40);
                        String queryString="select oracle_rdf_wait(to_number("+Integer.toString(millisec)+")/1000) from dual";
                        int id=j;
                        System.err.println("thread 4: [QID="+id+"] query "+queryString);
                        java.sql.ResultSet rset = oracle.executeQuery(queryString, 0, 1, id);
                        OracleQueryProgressMonitor.getInstance().deregisterAndCloseStatement (Long.toString(id), rset);
                    }
                } catch (Throwable th) {
                    System.err.println ("thread exception "+th.toString());
                }
            }
        });
        t4.start();

        t1.join();
        t2.join();
        t3.join();
        t4.join();
        System.err.println("testQueryMgt: end map size "+OracleQueryProgressMonitor.getInstance().getSize());

        modelOracleSem.close();
        oracle.dispose();
        oracle_0.dispose();
        OracleQueryProgressMonitor.getInstance().stopMonitor();
    }


    void testMemoryLeak(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException, IOException {
        OracleConnection conn = new Oracle(jdbcUrl, user, password).getConnection();
        int i = 0;
        // The loop only ends when i++ overflows past Integer.MAX_VALUE and goes negative, after
        // about 2^31 passes, so conn.close() below is reached only then. Each pass wraps the one
        // shared connection in a new Oracle, graph and model, then closes only the graph, so
        // memory growth over passes shows in the printed count.
        while (i++ >= 0) {
            Oracle oracle = new Oracle(conn);
            GraphOracleSem graph = new GraphOracleSem(oracle, modelName);
            new ModelOracleSem(graph);
            graph.close();
            writer.println("testMemoryLeak: " + new java.util.Date() + " " + i);
        }
        conn.close();
    }

    void testMemoryLeakNG(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException, IOException {
        OracleConnection conn = new Oracle(jdbcUrl, user, password).getConnection();
        int i = 0;
        // Same overflow-bounded loop as testMemoryLeak. Each pass builds a dataset from a fresh
        // graph and writes ten named graphs into it, so an outer pass makes about eleven graph
        // objects over the one connection.
        while (i++ >= 0) {
            Oracle oracle = new Oracle(conn);
            GraphOracleSem graph = new GraphOracleSem(oracle, modelName);
            DatasetGraphOracleSem dataset = DatasetGraphOracleSem.createFrom(graph);
            // The base graph is closed before any named graph is fetched. From here on, the
            // dataset is used only through getGraph and addGraph.
            graph.close();
            for (int i1 = 0; i1 < 10; i1++) {
                Node name = NodeFactory.createURI("<urn:G" + i1 + ">");
                Graph namedGraph = dataset.getGraph(name);
                writer.println("testMemoryLeakNG: " + new java.util.Date() + " " + i + " idx " + i1 );
                namedGraph.add(new Triple(NodeFactory.createURI("http://ds" + i1), NodeFactory.createURI("http://dp" + i1),
                        NodeFactory.createURI("http://do" + i1)));
                dataset.addGraph(name, namedGraph);
                namedGraph.close();
            }
            dataset.close();

        }
        conn.close();
    }

    void testSelectVarFromAllConstQuery(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException, Exception {
        Oracle oracle = new Oracle(jdbcUrl, user, password);
        oracle.getConnection();

        ModelOracleSem modelOracleSem = ModelOracleSem.createOracleSemModel(oracle, modelName);
        Graph g = modelOracleSem.getGraph();
        // The pattern is all constants and ?x never appears in it. If the triple just added
        // matches, the result is one row with ?x unbound; otherwise there are no rows.
        Triple triple = Triple.create(NodeFactory.createURI("http://src"), NodeFactory.createURI("http://p"), NodeFactory.createLiteral("1"));
        g.add(triple);
        runQuery(QueryFactory.create(" SELECT ?x " +
                " WHERE {" +
                "           <http://src> <http://p> \"1\" } "), modelOracleSem, writer);
        modelOracleSem.close();
        oracle.dispose();

    }

    void testMixJenaOracleModels(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException, Exception {
        Oracle oracle = new Oracle(jdbcUrl, user, password);
        oracle.getConnection();

        // The in-memory query runs once before the Oracle model exists and once after it. This
        // checks that creating the Oracle model does not disturb queries on a plain Jena model.
        queryJenaModel(writer);
        ModelOracleSem modelOracleSem = ModelOracleSem.createOracleSemModel(oracle, modelName);
        try {
            // Failures on the second run are printed rather than thrown, so the model and
            // connection below are still closed.
            queryJenaModel(writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        modelOracleSem.close();
        oracle.dispose();
    }

    /**
     * Builds a one-triple in-memory model and prints each solution as a list of its bound values.
     * With the single triple this prints "solution: [[one]]".
     */
    private void queryJenaModel(PrintStream writer) throws Exception {
        Model m = ModelFactory.createDefaultModel();
        m.add(m.createResource("http://example.com#first"),
                m.createProperty("http://example.com#name"),
                "one");
        QueryExecution qe = QueryExecutionFactory.create(QueryFactory.create(" select ?o { ?r ?p ?o } "), m);
            ResultSet rset = qe.execSelect();
        List l = new ArrayList();
        while (rset.hasNext()) {
            QuerySolution qs = rset.nextSolution();
            List ll = new ArrayList();
            l.add(ll);
            // varNames gives only the variables bound in this solution. Here that is just ?o, so
            // each inner list has one entry.
            for (Iterator i = qs.varNames(); i.hasNext();) {
                String varName = (String) i.next();
                ll.add(qs.get(varName));
            }
        }
        writer.println("solution: " + l);
    }

   /**
    * Exercises repeated merges, including one after the source tables have been dropped.
    */
   void testMergeModels(String jdbcUrl, String user, String passwd, String modelName1, String modelName2, PrintStream ps) throws SQLException, IOException {
      Oracle oracle = new Oracle( jdbcUrl, user, passwd);

      GraphOracleSem gr1 = new GraphOracleSem( oracle, modelName1);
      ModelOracleSem mr1 = new ModelOracleSem( gr1);

      GraphOracleSem gr2 = new GraphOracleSem( oracle, modelName2);
      ModelOracleSem mr2 = new ModelOracleSem( gr2);

      gr1.add( Triple.create(NodeFactory.createURI("http://src"),
            NodeFactory.createURI("sods://test/hasFDSessionId"),
            NodeFactory.createLiteral("138")));
      gr1.commitTransaction();

      // Only the destination is cleared, so the before and after sizes refer to this state plus
      // whatever the merge adds.
      gr2.clearRepository();
      gr2.add( Triple.create(NodeFactory.createURI("http://dest"), 
            NodeFactory.createURI("sods://test/sessionExpires"),
            NodeFactory.createLiteral("4/1/09 1:35 PM")));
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
      gr.add( Triple.create(NodeFactory.createURI("http://test/C1"),
                            NodeFactory.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf"),
                            NodeFactory.createURI("http://test/C2")));
      gr.add( Triple.create(NodeFactory.createURI("http://test/C2"),
                            NodeFactory.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf"),
                            NodeFactory.createURI("http://test/C3")));

      Node c3Node = NodeFactory.createURI("http://test/C3");
      Node p_c3 = NodeFactory.createURI("http://www.w3.org/2000/01/rdf-schema#seeAlso");
      Node o_c3 = NodeFactory.createURI("http://test/C3_website");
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
            NodeFactory.createURI("http://fromModel2/sub"),
            NodeFactory.createURI("http://fromModel2/pre"),
            NodeFactory.createURI("http://fromModel2/obj")) );
      gr2.close();
      
      Attachment attachment = Attachment.createInstance( modelName+"2");
      GraphOracleSem gr = new GraphOracleSem( oracle, modelName, attachment);
      ModelOracleSem mr1 = new ModelOracleSem( gr);

      Node subNode = NodeFactory.createURI( "http://fromModel2/sub");
      Node preNode = NodeFactory.createURI( "http://pred/a");
      Node objNode = NodeFactory.createURI( "http://fromModel2/obj");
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
      Node tplObj = NodeFactory.createLiteral( "138 ");
      gr.add( Triple.create(NodeFactory.createURI("http://z"),
            NodeFactory.createURI( "http://ppp"), tplObj));
      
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
      tplObj = NodeFactory.createLiteral( " a crazy person's idea ", "en", false);
      gr.add( Triple.create(NodeFactory.createURI("http://z"),
            NodeFactory.createURI( "http://ppp"), tplObj));
      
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
      Node numeric = NodeFactory.createLiteral( "0.9988", null, XSDDatatype.XSDdecimal);
      // Same xsd:decimal value as numeric (both 0.9988) but a different lexical form, with the
      // leading and trailing zeros added. Finding by it tests whether object matching goes by
      // value or by lexical form.
      Node numericNotEqual = NodeFactory.createLiteral( "00.99880", null, XSDDatatype.XSDdecimal);
      gr.add( Triple.create(NodeFactory.createURI("http://z"),
            NodeFactory.createURI( "http://ppp"), numeric));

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
            NodeFactory.createURI("http://namespace/100164"),
            NodeFactory.createURI("http://www.w3.org/2004/02/skos/core#hasTopConcept"),
            NodeFactory.createURI("http://c")));
      gr.add( Triple.create(
            NodeFactory.createURI("http://c"),
            NodeFactory.createURI("http://www.w3.org/2008/05/skos-xl#prefLabel"),
            NodeFactory.createURI("http://l")));
      gr.add( Triple.create(
            NodeFactory.createURI("http://l"),
            NodeFactory.createURI("http://www.w3.org/2008/05/skos-xl#literalForm"),
            NodeFactory.createLiteral( "xAKR2B1y", "en", false)));
      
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

  /**
   * Runs exactly one test, chosen by args[0]. Each option reads its own fixed positional arguments
   * in order, calls the test and returns. An option that matches no branch falls through every
   * check, and main returns with no output and no error.
   */
  public static void main(String [] args) throws Exception 
  {
    // argIndex walks args from left to right, and each branch advances it once per positional
    // argument. Reordering the reads in a branch changes which argument each parameter receives.
    int argIndex = 0;
    // A single instance runs whichever test is selected.
    Test test = new Test();
    // This only prints a note. Nothing in this method depends on the property.
    if ("true".equalsIgnoreCase(System.
        getProperty("oracle.spatial.rdf.client.jena.useOracleStageGenerator")))
    {
      System.err.println(" [DEBUG] useOracleStageGenerator is true");
    }
    try
    {
      // Option names are matched whole and without regard to case, so branch order does not
      // matter. For example, -testUthTrial2 never matches -testUthTrial2Batch.
      if ("-testGraphOracleSem".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGraphOracleSem (jdbc url) (long string) (dbuser/password) (uri) (erase)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String fileNameAndModel = args[argIndex];
        argIndex++;
        // isErase is true only for the word "erase", in any case. Any other value, for example
        // "keep", gives false.
        boolean isErase = "erase".equalsIgnoreCase(args[argIndex]);
        test.testGraphOracleSem(jdbcUrl, longString, dbUserAndPwd, 
                        fileNameAndModel,
                        isErase,
                        System.err);
        return;
      }
      if ("-testAsk".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAsk (jdbc url) (long string) (dbuser/password) (model or vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        
        test.testAsk(jdbcUrl, longString, dbUserAndPwd, 
            args[argIndex],
            System.err);
        return;
      }
      if ("-testBNodeInBGP".equalsIgnoreCase(args[argIndex])) 
      {
        // -testBNodeInBGP (jdbc url) (long string) (dbuser/password) (model or vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        
        test.testBNodeInBGP(jdbcUrl, longString, dbUserAndPwd, 
            args[argIndex],
            System.err);
        return;
      }

      if ("-testConstruct".equalsIgnoreCase(args[argIndex])) 
      {
        // -testConstruct (jdbc url) (long string) (dbuser/password) (model or vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        
        test.testConstruct(jdbcUrl, longString, dbUserAndPwd, 
            args[argIndex],
            System.err);
        return;
      }
    
      if ("-testDescribe".equalsIgnoreCase(args[argIndex])) 
      {
        // -testDescribe (jdbc url) (long string) (dbuser/password) (model or vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        
        test.testDescribe(jdbcUrl, longString, dbUserAndPwd, 
            args[argIndex],
            System.err);
        return;
      }

      if ("-testLubm50".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLubm50 (jdbc url) (long string) (dbuser/password) (model/vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testLubm50(jdbcUrl, longString, dbUserAndPwd, 
                        args[argIndex],
                        System.err);
        return;
      }

      if ("-testGraphOpRandomData".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGraphOpRandomData (jdbc url) (long string) (dbuser/password) (uri) (num of triples) (model or vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String uri = args[argIndex];
        argIndex++;
        // The triple count must be an integer. Otherwise NumberFormatException ends the run,
        // because it is not caught below.
        int size = Integer.parseInt(args[argIndex]);
        argIndex++;
        test.testGraphOpRandomData(jdbcUrl, longString, dbUserAndPwd, 
                        uri,
                        size,
                        args[argIndex],
                        System.err);
        return;
      }
    
      if ("-testGraphOpRealData".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGraphOpRealData (jdbc url) (long string) (dbuser/password) (uri) (num of triples) (model or vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String uri = args[argIndex];
        argIndex++;
        int size = Integer.parseInt(args[argIndex]);
        argIndex++;
        test.testGraphOpRealData(jdbcUrl, longString, dbUserAndPwd, 
                        uri,
                        size,
                        args[argIndex],
                        System.err);
        return;
      }
    
      if ("-testGraphLoadRealData".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGraphLoadRealData (jdbc url) (long string) (dbuser/password) (fileName) (num of triples) (model or vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        int size = Integer.parseInt(args[argIndex]);
        argIndex++;
        test.testGraphLoadRealData(jdbcUrl, longString, dbUserAndPwd, 
                        fileName,
                        size,
                        args[argIndex],
                        System.err);
        return;
      }
    
      if ("-testModel".equalsIgnoreCase(args[argIndex])) 
      {
        // -testModel (jdbc url) (long string) (dbuser/password) (model/vm/rule) (fileName) (optional file format)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVmOrRule = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        
        String fileFormat = null;
        // The file format is optional. If it is absent, the read runs past the end of args, the
        // ArrayIndexOutOfBoundsException is caught, and RDF/XML is used.
        try {
          argIndex++;
          fileFormat = args[argIndex];
        } catch (Exception e){
          fileFormat = "RDF/XML";
        }        
        test.testModel(jdbcUrl, longString, dbUserAndPwd, 
                        modelOrVmOrRule,
                        fileName,
                        fileFormat,
                        System.err);
        return;
      }

      if ("-testModelNTriple".equalsIgnoreCase(args[argIndex])) 
      {
        // -testModelNTriple (jdbc url) (long string) (dbuser/password) (vm/model/rb) (fileName)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVmOrRule = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        test.testModelNTriple(jdbcUrl, longString, dbUserAndPwd, 
                        modelOrVmOrRule,
                        fileName,
                        System.err);
        return;
      }

      if ("-testOntModel".equalsIgnoreCase(args[argIndex])) 
      {
        // -testOntModel (jdbc url) (long string) (dbuser/password) (model/vm/rb) (fileName)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVmOrRule = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        test.testOntModel(jdbcUrl, longString, dbUserAndPwd, 
                        modelOrVmOrRule,
                        fileName,
                        System.err);
        return;
      }
      
      if ("-testLoadAndOWLPrimeInf".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLoadAndOWLPrimeInf (jdbc url) (long string) (dbuser/password) (model name) (query or fileName)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String queryOrFileName = args[argIndex];
        test.testLoadAndOWLPrimeInf(jdbcUrl, longString, dbUserAndPwd, 
                        modelName,
                        queryOrFileName,
                        System.err);
        return;
      }
      
      if ("-testOWLPrimeInf".equalsIgnoreCase(args[argIndex])) 
      {
        // -testOWLPrimeInf (jdbc url) (long string) (dbuser/password) (fileName) (modelName) (vm) (optional file format)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        
        String fileFormat = null;
        try {
          argIndex++;
          fileFormat = args[argIndex];
        } catch (Exception e){
          fileFormat = "RDF/XML";
        }        
        test.testOWLPrimeInf(jdbcUrl, longString, dbUserAndPwd, 
            fileName,
            modelName,
            vmName,
            fileFormat,
            System.err);
        return;
      }
      if ("-testGraphAddDeleteAndQuery".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGraphAddDeleteAndQuery (jdbc url) (long string) (dbuser/password) (model/vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testGraphAddDeleteAndQuery(jdbcUrl, longString, dbUserAndPwd, 
                        args[argIndex],
                        System.err);
        return;
      }
    
      if ("-testQueryLiterals".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQueryLiterals (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQueryLiterals(jdbcUrl, longString, dbUserAndPwd, 
                               args[argIndex],
                               System.err);
        return;
      }

      if ("-testTab".equalsIgnoreCase(args[argIndex])) 
      {
        // -testTab (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testTab(jdbcUrl, longString, dbUserAndPwd, 
                     args[argIndex],
                     System.err);
        return;
      }
    
      if ("-testLang".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLang (jdbc url) (long string) (dbuser/password) (model or vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testLang(jdbcUrl, longString, dbUserAndPwd, 
                      args[argIndex],
                      System.err);
        return;
      }
    
      if ("-testQuerySubject".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQuerySubject (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQuerySubject(jdbcUrl, longString, dbUserAndPwd, 
                              args[argIndex],
                              System.err);
        return;
      }
    
      if ("-testSparqlQuery".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSparqlQuery (jdbc url) (long string) (dbuser/password) (model or vm) (fileName) (externalEntityData folder)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        
        String externalEntityDataPath = null;
        try {
          argIndex++;
          externalEntityDataPath = args[argIndex];
        } catch (Exception e) {
          externalEntityDataPath = null;
        }
        test.testSparqlQuery(jdbcUrl, longString, dbUserAndPwd, 
                             modelOrVm,
                             fileName,
                             externalEntityDataPath,
                             System.err);
        return;
      }
    
      if ("-testExpressions".equalsIgnoreCase(args[argIndex])) 
      {
        // -testExpressions (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testExpressions(jdbcUrl, longString, dbUserAndPwd, 
                             args[argIndex],
                             System.err);
        return;
      }
    
      if ("-testOrderBy".equalsIgnoreCase(args[argIndex])) 
      {
        // -testOrderBy (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testOrderBy(jdbcUrl, longString, dbUserAndPwd, 
                         args[argIndex],
                         System.err);
        return;
      }
    
      if ("-testOrderByWithLimit".equalsIgnoreCase(args[argIndex])) 
      {
        // -testOrderByWithLimit (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testOrderByWithLimit(jdbcUrl, longString, dbUserAndPwd, 
                         args[argIndex],
                         System.err);
        return;
      }
    
      if ("-testOntModelMethods".equalsIgnoreCase(args[argIndex])) 
      {
        // -testOntModelMethods (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testOntModelMethods(jdbcUrl, longString, dbUserAndPwd, 
                                 args[argIndex],
                                 System.err);
        return;
      }
    
      if ("-testGetLongLiterals".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGetLongLiterals (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testGetLongLiterals(jdbcUrl, longString, dbUserAndPwd, 
                                 args[argIndex],
                                 System.err);
        return;
      }
    
      if ("-testConcurrent".equalsIgnoreCase(args[argIndex])) 
      {
        // -testConcurrent (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testConcurrent(jdbcUrl, longString, dbUserAndPwd, 
                            args[argIndex],
                            System.err);
        return;
      }
    
      if ("-testBulkUpdateHandlerBL".equalsIgnoreCase(args[argIndex])) 
      {
        // -testBulkUpdateHandlerBL (jdbc url) (long string) (dbuser/password) (source file) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String sourceFileName = args[argIndex];
        argIndex++;
        test.testBulkUpdateHandlerBL(jdbcUrl, longString, dbUserAndPwd, 
                            sourceFileName,
                            args[argIndex],
                            System.err);
        return;
      }

      if ("-testBulkLoad".equalsIgnoreCase(args[argIndex])) 
      {
        // -testBulkLoad (jdbc url) (long string) (dbuser/password) (model or vm) (fileName) (optional file format) (optional flags)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];

        String fileFormat = null;
        String flags = null;
        // The file format is optional and defaults to RDF/XML when absent.
        try {
          argIndex++;
          fileFormat = args[argIndex];
        } catch (Exception e) {
          fileFormat = "RDF/XML";
        }

        // Flags are read from the slot after the format, so flags can be given only together with
        // a format. If flags are absent, they stay null and nothing is printed.
        try {
          argIndex++;
          flags = args[argIndex];
          System.err.println("flags " + flags);
        } catch (Exception e) {
          // flags are optional
        }

        test.testBulkLoad(jdbcUrl, longString, dbUserAndPwd, 
                          modelOrVm,
                          fileName,
                          fileFormat,
                          flags,
                          System.err);
        return;
      }
    
      if ("-testBulkUpdateHandlerBatchWithLongLiterals".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        // -testBulkUpdateHandlerBatchWithLongLiterals (jdbc url) (long string) (dbuser/password) (source file) (model)
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String sourceFileName = args[argIndex];
        argIndex++;
        test.testBulkUpdateHandlerBatchWithLongLiterals(jdbcUrl, longString, dbUserAndPwd, 
                                        sourceFileName,
                                        args[argIndex],
                                        System.err);
        return;
      }
    
      if ("-testBulkUpdateHandlerBulkWithLongLiterals".equalsIgnoreCase(args[argIndex])) 
      {
        // -testBulkUpdateHandlerBulkWithLongLiterals (jdbc url) (long string) (dbuser/password) (source file) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String sourceFileName = args[argIndex];
        argIndex++;
        test.testBulkUpdateHandlerBulkWithLongLiterals(jdbcUrl, longString, dbUserAndPwd, 
                                        sourceFileName,
                                        args[argIndex],
                                        System.err);
        return;
      }
    
      if ("-checkup".equalsIgnoreCase(args[argIndex])) 
      {
        // -checkup (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.checkup(jdbcUrl, longString, dbUserAndPwd, 
                     args[argIndex],
                     System.err);
        return;
      }

      if ("-checkupAndDrop".equalsIgnoreCase(args[argIndex])) 
      {
        // -checkupAndDrop (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.checkupAndDrop(jdbcUrl, longString, dbUserAndPwd, 
                            args[argIndex],
                            System.err);
        return;
      }
      if ("-testLongLiterals".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLongLiterals (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testLongLiterals(jdbcUrl, longString, dbUserAndPwd, 
                              args[argIndex],
                              System.err);
        return;
      }
    
      if ("-testBNode".equalsIgnoreCase(args[argIndex])) 
      {
        // -testBNode (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testBNode(jdbcUrl, longString, dbUserAndPwd, 
                       args[argIndex],
                       System.err);
        return;
      }
    
      // Only the option is read. No connection arguments are needed, and any further arguments are
      // ignored.
      if ("-testBNodeEncodeDecode".equalsIgnoreCase(args[argIndex])) 
      {
        // -testBNodeEncodeDecode
        test.testBNodeEncodeDecode(System.err);
        return;
      }
    
      // Only the option is read; any further arguments are ignored.
      if ("-testBasic".equalsIgnoreCase(args[argIndex])) 
      {
        // -testBasic 
        test.testBasic(System.err);
        return;
      }
    
      if ("-testNamedGraph".equalsIgnoreCase(args[argIndex])) 
      {
        // -testNamedGraph (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testNamedGraph(jdbcUrl, longString, dbUserAndPwd, 
                            args[argIndex],
                            System.err);
        return;
      }
    
      if ("-testMultiGraph".equalsIgnoreCase(args[argIndex])) 
      {
        // -testMultiGraph (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testMultiGraph(jdbcUrl, longString, dbUserAndPwd, 
                            args[argIndex],
                            System.err);
        return;
      }
    
      if ("-testAnalyzeGraph".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAnalyzeGraph (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testAnalyzeGraph(jdbcUrl, longString, dbUserAndPwd, 
                              args[argIndex],
                              System.err);
        return;
      }
    
      if ("-testAnalyzeRulesIndex".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAnalyzeRulesIndex (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testAnalyzeRulesIndex(jdbcUrl, longString, dbUserAndPwd, 
                                   args[argIndex],
                                   System.err);
        return;
      }
      
      if ("-testGetInferredGraphSize".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGetInferredGraphSize (jdbc url) (long string) (dbuser/password) (infmodel)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testGetInferredGraphSize(jdbcUrl, longString, dbUserAndPwd, 
                                   args[argIndex],
                                   System.err);
        return;
      }
      
      if ("-testGetSize".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGetSize (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testGetSize(jdbcUrl, longString, dbUserAndPwd, 
                         args[argIndex],
                         System.err);
        return;
      }
    
      if ("-testAttachJustModel".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAttachJustModel (jdbc url) (long string) (dbuser/password) (model) (model2)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        test.testAttachJustModel(jdbcUrl, longString, dbUserAndPwd, 
                                 modelName,
                                 args[argIndex],
                                 System.err);
        return;
      }
    
      if ("-testAttachModelAndRB".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAttachModelAndRB (jdbc url) (long string) (dbuser/password) (model) (rule=RDFS)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        test.testAttachModelAndRB(jdbcUrl, longString, dbUserAndPwd, 
                                  modelName,
                                  args[argIndex],
                                  System.err);
        return;
      }
    
      if ("-testAttachModelAndRBInvalid".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAttachModelAndRBInvalid (jdbc url) (long string) (dbuser/password) (model) (RB name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        test.testAttachModelAndRBInvalid(jdbcUrl, longString, dbUserAndPwd, 
                                  modelName,
                                  args[argIndex],
                                  System.err);
        return;
      }
    
      if ("-testQueryWithTypedLiteral".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQueryWithTypedLiteral (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQueryWithTypedLiteral(jdbcUrl, longString, dbUserAndPwd, 
                                       args[argIndex],
                                       System.err);
        return;
      }
    
      if ("-testQueryLiteral".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQueryLiteral (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQueryLiteral(jdbcUrl, longString, dbUserAndPwd, 
                              args[argIndex],
                              System.err);
        return;
      }
    
      if ("-testAttachJustRB".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAttachJustRB (jdbc url) (long string) (dbuser/password) (model/model2)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testAttachJustRB(jdbcUrl, longString, dbUserAndPwd, 
                              args[argIndex],
                              System.err);
        return;
      }
    
      if ("-testAttachTwoRBs".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAttachTwoRBs (jdbc url) (long string) (dbuser/password) (model/model2)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testAttachTwoRBs(jdbcUrl, longString, dbUserAndPwd, 
                              args[argIndex],
                              System.err);
        return;
      }
    
      if ("-testUthTrial1".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUthTrial1 (jdbc url) (long string) (dbuser/password) (model/vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testUthTrial1(jdbcUrl, longString, dbUserAndPwd, 
                           args[argIndex],
                           System.err);
        return;
      }
    
      if ("-testUthTrial2".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUthTrial2 (jdbc url) (long string) (dbuser/password) (rule/query)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testUthTrial2(jdbcUrl, longString, dbUserAndPwd, 
                           args[argIndex],
                           System.err);
        return;
      }
    
      if ("-testUthTrial2Batch".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUthTrial2Batch (jdbc url) (long string) (dbuser/password) (power)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testUthTrial2Batch(jdbcUrl, longString, dbUserAndPwd, 
                                args[argIndex],
                                System.err);
        return;
      }

      if ("-testUthTrial2BatchRealOntology".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUthTrial2BatchRealOntology (jdbc url) (long string) (dbuser/password) (model/vm/rb) (rdfs++/owlprime) (power)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVmOrRb = args[argIndex];
        argIndex++;
        String uthOrOwlPrime = args[argIndex];
        argIndex++;
        test.testUthTrial2BatchRealOntology(jdbcUrl, longString, dbUserAndPwd,
                                            modelOrVmOrRb, 
                                            uthOrOwlPrime,
                                            args[argIndex],
                                            System.err);
        return;
      }
      
      if ("-testLoadIncremental".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLoadIncremental (jdbc url) (long string) (dbuser/password) (model/vm/rule) (inf model) (numThreads) (input) (batch)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVmOrRule = args[argIndex];
        argIndex++;
        String infModel = args[argIndex];
        argIndex++;
        // The thread count stays a string here and is passed on unparsed.
        String numThreads = args[argIndex];
        argIndex++;
        String inputNTriples = args[argIndex];
        argIndex++;
        String enableBatch = args[argIndex];
        
       // The three load options read the same eight arguments. They differ only in the trailing
       // mode passed to testLoadReal: 0 for -testLoadIncremental, 1 for -testLoadBatch and 2 for
       // -testLoadBulk.
       test.testLoadReal(jdbcUrl, longString, dbUserAndPwd, 
                        modelOrVmOrRule, infModel,
                        numThreads, inputNTriples,
                        enableBatch,
                        System.err, 0);
        return;
      }
      if ("-testLoadBatch".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLoadBatch (jdbc url) (long string) (dbuser/password) (model/vm/rule) (inf model) (numThreads) (input) (batch)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVmOrRule = args[argIndex];
        argIndex++;
        String infModel = args[argIndex];
        argIndex++;
        String numThreads = args[argIndex];
        argIndex++;
        String inputNTriples = args[argIndex];
        argIndex++;
        String enableBatch = args[argIndex];
        
       test.testLoadReal(jdbcUrl, longString, dbUserAndPwd, 
                        modelOrVmOrRule, infModel,
                        numThreads, inputNTriples,
                        enableBatch,
                        System.err, 1);
        return;
      }
      if ("-testLoadBulk".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLoadBulk (jdbc url) (long string) (dbuser/password) (model/vm/rule) (inf model) (numThreads) (input) (batch)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVmOrRule = args[argIndex];
        argIndex++;
        String infModel = args[argIndex];
        argIndex++;
        String numThreads = args[argIndex];
        argIndex++;
        String inputNTriples = args[argIndex];
        argIndex++;
        String enableBatch = args[argIndex];
        
       test.testLoadReal(jdbcUrl, longString, dbUserAndPwd, 
                        modelOrVmOrRule, infModel,
                        numThreads, inputNTriples,
                        enableBatch,
                        System.err, 2);
        return;
      }
      if ("-testLoadSeries".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLoadSeries (jdbc url) (long string) (dbuser/password) (model/vm/rule) (inf model) (numThreads) (input) (batch)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVmOrRule = args[argIndex];
        argIndex++;
        String infModel = args[argIndex];
        argIndex++;
        String numThreads = args[argIndex];
        argIndex++;
        String inputNTriples = args[argIndex];
        argIndex++;
        String enableBatch = args[argIndex];
        
       test.testLoadSeries(jdbcUrl, longString, dbUserAndPwd, 
                        modelOrVmOrRule, infModel,
                        numThreads, inputNTriples,
                        System.err);
        return;
      }
      if ("-testRdfMatchOverJdbc".equalsIgnoreCase(args[argIndex])) 
      {
        // Arguments are (jdbc url) (long string) (dbuser/password) (model or vm).
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        test.testRdfMatchOverJdbc(jdbcUrl, longString, dbUserAndPwd, 
                           modelOrVm,
                           System.err);
        return;
      }
      
      if ("-testExport".equalsIgnoreCase(args[argIndex]))
      {
        // Arguments are (jdbc url) (long string) (dbuser/password) (model or vm) (exportLargeInf).
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;
        String exportLargeInf = args[argIndex];
        test.testExport(jdbcUrl, longString, dbUserAndPwd,
                        modelOrVm, exportLargeInf,
                        System.err
        ); 
        return;
      }
      if ("-testUthTrial2Bulk".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUthTrial2Bulk (jdbc url) (long string) (dbuser/password) (inf model) (flag: skipOwl)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String infModel = args[argIndex];
        argIndex++;
        String flag = args[argIndex];
        test.testUthTrial2Bulk(jdbcUrl, longString, dbUserAndPwd, 
                                infModel,
                                flag,
                                System.err);
        return;
      }
      if ("-testGetCountAPI".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGetCountAPI (jdbc url) (long string) (dbuser/password) (model/vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testGetCountAPI(jdbcUrl, longString, dbUserAndPwd, 
                             args[argIndex],
                             System.err);
        return;
      }
    
      if ("-testUthValidate".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUthValidate (jdbc url) (long string) (dbuser/password) (model/vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testUthValidate(jdbcUrl, longString, dbUserAndPwd, 
                             args[argIndex],
                             System.err);
        return;
      }
    
      if ("-testUserRuleBase".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUserRuleBase (jdbc url) (long string) (dbuser/password) (rb name) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String rbName = args[argIndex];
        argIndex++;
        
        test.testUserRuleBase(jdbcUrl, longString, dbUserAndPwd, rbName, args[argIndex], System.err);
        return;
      }
    
      if ("-testIllQueries".equalsIgnoreCase(args[argIndex])) 
      {
        // -testIllQueries  (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testIllQueries(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testRDFSPlusRB".equalsIgnoreCase(args[argIndex])) 
      {
        // -testRDFSPlusRB (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testRDFSPlusRB(jdbcUrl, longString, dbUserAndPwd, 
                            args[argIndex],
                            System.err);
        return;
      }
    
      if ("-testNsPrefix".equalsIgnoreCase(args[argIndex])) 
      {
        // -testNsPrefix (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testNsPrefix(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      // Only the option is read; any further arguments are ignored.
      if ("-testInMem".equalsIgnoreCase(args[argIndex])) 
      {
        // -testInMem
        test.testInMem(System.err);
        return;
      }
    
      // Only the option is read; any further arguments are ignored.
      if ("-testListStatements".equalsIgnoreCase(args[argIndex])) 
      {
        // -testListStatements
        test.testListStatements(System.err);
        return;
      }
    
      if ("-testLiteralEscape".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLiteralEscape  (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testLiteralEscape(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testNewSig".equalsIgnoreCase(args[argIndex])) 
      {
        // -testNewSig (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testNewSig(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      
      if ("-testRemoveAll".equalsIgnoreCase(args[argIndex])) 
      {
        // -testRemoveAll (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testRemoveAll(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      
      
      if ("-testWrite".equalsIgnoreCase(args[argIndex])) 
      {
        // -testWrite ( jdbc url ) ( long string ) ( dbuser/password ) ( model name ) ( writer type ) ( stream/writer )
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String writerType = args[argIndex];
        argIndex++;
        String streamOrWriter = args[argIndex];
        test.testWrite(jdbcUrl, longString, dbUserAndPwd, 
                          modelName, writerType, streamOrWriter,
                          System.err);
        return;
      }
      
      if ("-testConstructBulkUpdateHandler".equalsIgnoreCase(args[argIndex])) 
      {
        // -testConstructBulkUpdateHandler (jdbc url) (long string) (dbuser/password) (src model) (dest model) (auth key) (arg)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String srcModel = args[argIndex];
        argIndex++;
        String destModel = args[argIndex];
        argIndex++;
        String authKey = args[argIndex];
        argIndex++;
        test.testConstructBulkUpdateHandler(jdbcUrl, longString, dbUserAndPwd, 
                          srcModel, destModel, authKey, args[argIndex],
                          System.err);
        return;
      }
      
      if ("-testSparqlLiteralHandling".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSparqlLiteralHandling  (jdbc url) (long string) (dbuser/password)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        test.testSparqlLiteralHandling(jdbcUrl, longString, dbUserAndPwd, 
                          System.err);
        return;
      }

      if ("-testSparqlLiteralSub".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSparqlLiteralSub  (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testSparqlLiteralSub(jdbcUrl, longString, dbUserAndPwd,
            args[argIndex],
            System.err); 
        return;
      }
    
      if ("-testQuerySubOpt".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQuerySubOpt (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQuerySubOpt(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testQueryObjOpt".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQueryObjOpt (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQueryObjOpt(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testFlexibleAdd".equalsIgnoreCase(args[argIndex])) 
      {
        // -testFlexibleAdd (jdbc url) (long string) (dbuser/password) (model name) (bulk) (option)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String bulk = args[argIndex];
        argIndex++;
        String option = args[argIndex];
        test.testFlexibleAdd(jdbcUrl, longString, dbUserAndPwd, 
                          modelName, bulk, option,
                          System.err);
        return;
      }
    
      if ("-testListSubjects".equalsIgnoreCase(args[argIndex])) 
      {
        // -testListSubjects (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testListSubjects(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testPhantom".equalsIgnoreCase(args[argIndex])) 
      {
        // -testPhantom (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testPhantom(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testWriteNTriple".equalsIgnoreCase(args[argIndex])) 
      {
        // -testWriteNTriple (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testWriteNTriple(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testFindSubjectObject".equalsIgnoreCase(args[argIndex])) 
      {
        // -testFindSubjectObject (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testFindSubjectObject(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testFindSubjectObjectExisting".equalsIgnoreCase(args[argIndex])) 
      {
       // -testFindSubjectObjectExisting (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testFindSubjectObjectExisting(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testFindSubjectObjectWithInf".equalsIgnoreCase(args[argIndex])) 
      {
        // -testFindSubjectObjectWithInf (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testFindSubjectObjectWithInf(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testAddModelToJenaModel".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAddModelToJenaModel (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testAddModelToJenaModel(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testUserRbWithOWLPrime".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUserRbWithOWLPrime (jdbc url) (long string) (dbuser/password) 
        // (fileName) (inferred model name) (rulebase name) (optional file format)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String userRulebaseName = args[argIndex];
        
        String fileFormat = null;
        try {
          argIndex++;
          fileFormat = args[argIndex];
        } catch (Exception e) {
          fileFormat = "RDF/XML";          
        }
        test.testUserRbWithOWLPrime(jdbcUrl, longString, dbUserAndPwd, 
            fileName, modelName, userRulebaseName, fileFormat,
            System.err);
        return;
      }
    
      if ("-testConvert".equalsIgnoreCase(args[argIndex])) 
      {
        // -testConvert (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testConvert(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testAskUsingSelect".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAskUsingSelect (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testAskUsingSelect(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testGraphContains".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGraphContains (jdbc url) (long string) (dbuser/password) (model name) (icare)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String icare = args[argIndex];
        test.testGraphContains(jdbcUrl, longString, dbUserAndPwd, 
                          modelName,
                          icare,
                          System.err);
        return;
      }
    
      if ("-testEBay".equalsIgnoreCase(args[argIndex])) 
      {
        // -testEBay (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testEBay(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testListOntClasses".equalsIgnoreCase(args[argIndex])) 
      {
        // -testListOntClasses (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testListOntClasses(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testArqSubQuery".equalsIgnoreCase(args[argIndex])) 
      {
        // -testArqSubQuery (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testArqSubQuery(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testNamedGraphWithGraphName".equalsIgnoreCase(args[argIndex])) 
      {
        // -testNamedGraphWithGraphName (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testNamedGraphWithGraphName(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testSparqlUpdate".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSparqlUpdate (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testSparqlUpdate(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testOpExecutor".equalsIgnoreCase(args[argIndex])) 
      {
        // -testOpExecutor (jdbc url) (long string) (dbuser/password) (fileName) (count)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        // The count must be an integer.
        int count = Integer.parseInt(args[argIndex]);
        test.testOpExecutor(jdbcUrl, longString, dbUserAndPwd, 
                          fileName,
                          count,
                          System.err);
        return;
      }
    
      if ("-testMultiModelAndInf".equalsIgnoreCase(args[argIndex])) 
      {
        // -testMultiModelAndInf (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testMultiModelAndInf(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testEmptyLiteral".equalsIgnoreCase(args[argIndex])) 
      {
        // -testEmptyLiteral (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testEmptyLiteral(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testSeriesSparqlQuery".equalsIgnoreCase(args[argIndex])) 
      { 
        // -testSeriesSparqlQuery (jdbc url) (long string) (dbuser/password) (model or vm) (warm up?) (warm up,repeat,thread#,) (fileName)+
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        boolean warmUpFirst = false;        
        argIndex++;
        // Only "true", in any case, enables warm-up. The next three arguments must be integers.
        warmUpFirst = "true".equalsIgnoreCase(args[argIndex]);
        argIndex++;
        int warmUp  = Integer.parseInt(args[argIndex]);
        argIndex++;
        int repeat  = Integer.parseInt(args[argIndex]);
        argIndex++;
        int threadNum  = Integer.parseInt(args[argIndex]);
        
        // Every remaining argument becomes a query file under ./tests/. The loop ends only when
        // the index runs past the end of args. With no files given, an empty array is passed.
        List<String> files = new ArrayList<String>();
        try {
          while (true)
          {
            argIndex++;
            files.add("./tests/" + args[argIndex]);
            System.err.println("testSeriesSparqlQuery: add more file " + args[argIndex]);
          }
        } catch (Exception e) {
          // stops at the end of the arguments
        }
        
        test.testSeriesSparqlQuery(jdbcUrl, longString, dbUserPwd, modelOrVm, warmUpFirst, warmUp, repeat, threadNum,
            files.toArray(),
            System.err);
        return;
      }
      if ("-testForOpenIterator".equalsIgnoreCase(args[argIndex])) 
      {
        // -testForOpenIterator (jdbc url) (long string) (dbuser/password) (model name) (arg)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        test.testForOpenIterator(jdbcUrl, longString, dbUserAndPwd, 
                          modelName,
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testBNodeLabel".equalsIgnoreCase(args[argIndex])) 
      {
        // -testBNodeLabel (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testBNodeLabel(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testOntModelWrap".equalsIgnoreCase(args[argIndex])) 
      {
        // -testOntModelWrap (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testOntModelWrap(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testLangFilter".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLangFilter (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testLangFilter(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testAbort".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAbort (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testAbort(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testDefaultAnalyze".equalsIgnoreCase(args[argIndex])) 
      {
        // -testDefaultAnalyze (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testDefaultAnalyze(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testReadBigModel".equalsIgnoreCase(args[argIndex])) 
      {
        // -testReadBigModel (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testReadBigModel(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testCustomerMisc".equalsIgnoreCase(args[argIndex])) 
      {
        // -testCustomerMisc (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testCustomerMisc(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testUserRuleBaseWithFilter".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUserRuleBaseWithFilter (jdbc url) (long string) (dbuser/password) (within/notwithin) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        
        // The fourth positional argument, which the usage line above calls (within/notwithin), is
        // passed as fileName.
        test.testUserRuleBaseWithFilter(jdbcUrl, longString, dbUserAndPwd, fileName, modelName, System.err);
        return;
      }
    
      if ("-testQueryInfOnly2".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQueryInfOnly2 (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQueryInfOnly2(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testGetAllReadableModels".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGetAllReadableModels (jdbc url) (long string) (dbuser/password)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        test.testGetAllReadableModels(jdbcUrl, longString, dbUserAndPwd,
                          System.err);
        return;
      }
    
      if ("-testDisableRewrite".equalsIgnoreCase(args[argIndex])) 
      {
        // -testDisableRewrite (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testDisableRewrite(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }

      if ("-testMergeModels".equalsIgnoreCase(args[argIndex])) 
      {
        // -testMergeModels (jdbc url) (long string) (dbuser/password) (model name) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName1 = args[argIndex];
        argIndex++;
        test.testMergeModels(jdbcUrl, longString, dbUserAndPwd, 
                          modelName1,
                          args[argIndex],
                          System.err);
        return;
      }

      if ("-testMemoryLeak".equalsIgnoreCase(args[argIndex])) 
      {
        // -testMemoryLeak (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testMemoryLeak(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      
      if ("-testQueryMgt".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQueryMgt (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQueryMgt(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }

      if ("-testQueryMgtOverLap".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQueryMgtOverLap (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQueryMgtOverLap(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      
      if ("-testMixJenaOracleModels".equalsIgnoreCase(args[argIndex])) 
      {
        // -testMixJenaOracleModels (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testMixJenaOracleModels(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      
      if ("-testSelectVarFromAllConstQuery".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSelectVarFromAllConstQuery (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testSelectVarFromAllConstQuery(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      
      if ("-test112_Inf".equalsIgnoreCase(args[argIndex])) 
      {
        // -test112_Inf (jdbc url) (long string) (dbuser/password) (model/vm/rb) (uth/owl for rb) (fileName) (optional file format)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVmOrRb = args[argIndex];
        argIndex++;
        String uthOrOwl = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];

        String fileFormat = null;
        try
        {
          argIndex++;
          fileFormat = args[argIndex];       
        } catch (Exception e) {
          fileFormat = "RDF/XML";
        }        
                
        test.test112_Inf(jdbcUrl, longString, dbUserAndPwd,
                         modelOrVmOrRb, uthOrOwl, fileName, fileFormat,
                         System.err);
        return;
      }
      if ("-testCache".equalsIgnoreCase(args[argIndex]))
      {
        // -testCache (jdbc url) (long string) (dbuser/password) (t1 file)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        // This test writes to System.out, while every other test here writes to System.err.
        test.testCache(jdbcUrl, longString, dbUserAndPwd, 
                      args[argIndex],
                      System.out);
        return;        
      }
      if ("-testForWrongVarBindingOrder".equalsIgnoreCase(args[argIndex])) 
      {
        // -testForWrongVarBindingOrder (jdbc url) (long string) (dbuser/password) (rb) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String rbName = args[argIndex];
        argIndex++;
        test.testForWrongVarBindingOrder(jdbcUrl, longString, dbUserAndPwd, 
                          rbName, args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testNGSemantics".equalsIgnoreCase(args[argIndex])) 
      {
        // -testNGSemantics (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testNGSemantics(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      if ("-testUserCase".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUserCase (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testJeremy(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }

      if ("-testUserCase1".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUserCase1 (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testJeremy1(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }

      if ("-testS2S".equalsIgnoreCase(args[argIndex])) 
      {
        // -testS2S (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testS2S(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }

      if ("-testS2SWithInf".equalsIgnoreCase(args[argIndex])) 
      {
        // -testS2SWithInf (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testS2SWithInf(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      
      if ("-testS2SWithVM".equalsIgnoreCase(args[argIndex]))
      {
        // -testS2SWithVM (jdbc url) (long string) (dbuser/password) (model/vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testS2SWithVM(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;        
      }
      if ("-testS2SWithVM1".equalsIgnoreCase(args[argIndex]))
      {
        // -testS2SWithVM1 (jdbc url) (long string) (dbuser/password) (model/vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testS2SWithVM1(jdbcUrl, longString, dbUserAndPwd,
                          args[argIndex],
                          System.err);
        return;
      }
      if ("-testS2SWithVM2".equalsIgnoreCase(args[argIndex]))
      {
        // -testS2SWithVM2 (jdbc url) (long string) (dbuser/password) (model/vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testS2SWithVM2(jdbcUrl, longString, dbUserAndPwd,
                          args[argIndex],
                          System.err);
        return;
      }
      if ("-testS2SWithResultCache".equalsIgnoreCase(args[argIndex]))
      {
        // -testS2SWithResultCache (jdbc url) (long string) (dbuser/password) (model/vm/rb)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testS2SWithResultCache(jdbcUrl, longString, dbUserAndPwd,
                          args[argIndex],
                          System.err);
        return;
      }      
      if ("-testS2SWithAP".equalsIgnoreCase(args[argIndex])) 
      {
        // -testS2SWithAP (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testS2SWithAP(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }      
      if ("-testCountOnly".equalsIgnoreCase(args[argIndex])) 
      {
        // -testCountOnly (jdbc url) (long string) (dbuser/password) (count only query) 
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testCountOnly(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      if ("-testCountOnlyInf".equalsIgnoreCase(args[argIndex])) 
      {
        // -testCountOnlyInf (jdbc url) (long string) (dbuser/password) (count only query)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testCountOnlyInf(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }      
      
      if ("-testJenaParserIntegrate".equalsIgnoreCase(args[argIndex])) 
      {
        // -testJenaParserIntegrate (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testJenaParserIntegrate(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      if ("-testPrepareBulk".equalsIgnoreCase(args[argIndex])) 
      {
        // -testPrepareBulk (jdbc url) (long string) (dbuser/password) (fileName) (model name) (vm name) (arg)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        test.testPrepareBulk(jdbcUrl, longString, dbUserAndPwd, 
            fileName,
            modelName,
            vmName,
            args[argIndex],
            System.err);
        return;
      }      
      if ("-testPrepareBulkWithTab".equalsIgnoreCase(args[argIndex])) 
      {
        // -testPrepareBulkWithTab (jdbc url) (long string) (dbuser/password) (fileName) (model name) (vm name) (temp table) (arg)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String tempTable = args[argIndex];
        argIndex++;
        test.testPrepareBulkWithTab(jdbcUrl, longString, dbUserAndPwd, 
            fileName,
            modelName,
            vmName,
            tempTable,
            args[argIndex],
            System.err);
        return;
      }      
      if ("-testPrepareBulkConcurrent".equalsIgnoreCase(args[argIndex])) 
      {
        // -testPrepareBulkConcurrent (jdbc url) (long string) (dbuser/password) (fileName) (model name) (vm name) (temp table) (arg)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String tempTable = args[argIndex];
        argIndex++;
        test.testPrepareBulkConcurrent(jdbcUrl, longString, dbUserAndPwd, 
            fileName,
            modelName,
            vmName,
            tempTable,
            args[argIndex],
            System.err);
        return;
      }      
      
      if ("-testSeriesPrepare".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSeriesPrepare (jdbc url) (long string) (dbuser/password) (vm name) (temp table) (rb name) (fileName)*
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String tempTable = args[argIndex];
        argIndex++;
        String rdfsrb = null;
        rdfsrb = args[argIndex];
      
        // Unlike the query series loops, these file names are used as given, with no ./tests/
        // prefix. The rulebase argument before them is required; the file list may be empty.
        List<String> files = new ArrayList<String>();
        System.err.println("testSeriesPrepare: WILL NOT truncate table if present");
        try {
          while (true)
          {
            argIndex++;
            files.add(args[argIndex]);
            System.err.println("testSeriesPrepare: add more file " + args[argIndex]);
          }
        } catch (Exception e) {
          // stops at the end of the arguments
        }
        test.testSeriesPrepare(jdbcUrl, longString, dbUserAndPwd, 
            vmName,
            tempTable,
            rdfsrb,
            files.toArray(),
            System.err);
        return;
      }      
      if ("-testCompleteBulk".equalsIgnoreCase(args[argIndex])) 
      {
        // -testCompleteBulk (jdbc url) (long string) (dbuser/password) (model name) flags nothreads
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        
        String flags = null;
        // Flags are optional. Commas become spaces, so "a,b" is passed as "a b". If flags are
        // absent they stay null, and the log line below prints "null".
        try {
          argIndex++;
          flags = args[argIndex];
          flags = flags.replace(",", " ");
        } catch (Throwable ignore) {}
        System.err.println("testCompleteBulk: flags used [ " + flags + " ]");
        String nothreads = null;
        // The thread argument is optional and stays null when absent.
        try {
          argIndex++;
          nothreads = args[argIndex];
        } catch (Throwable ignore) {}                
        
        test.testCompleteBulk(jdbcUrl, longString, dbUserAndPwd, 
            modelName,
            flags,
            nothreads,
            System.err);
        return;
      }            
      if ("-testExportWithInf".equalsIgnoreCase(args[argIndex])) 
      {
        // -testExportWithInf (jdbc url) (long string) (dbuser/password) (model) inf
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String infModel = args[argIndex];        
        test.testExportWithInf(jdbcUrl, longString, dbUserAndPwd, 
            modelName, infModel,
            System.err);
        return;
      }                  
      if ("-testWHU1".equalsIgnoreCase(args[argIndex])) 
      {
        // -testWHU1 (jdbc url) (long string) (dbuser/password) (model/vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testWHU1(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }            
      if ("-testUtf8".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUtf8 (jdbc url) (long string) (dbuser/password) (uri) (isLoad)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String uri = args[argIndex];
        argIndex++;
        String isLoad = args[argIndex];
        test.testUtf8(jdbcUrl, longString, dbUserAndPwd, 
                        uri,
                        isLoad,
                        System.err);

        System.err.println("turn off utf encoding");
        
        // The second pass repeats the same test with UTF encoding turned off on the shared
        // Parameters instance. The setting stays in force for the rest of the JVM. -testUtf8NoOff
        // runs only the first pass.
        Parameters.getInstance().setUseUtfEncoding(false);      
        test.testUtf8(jdbcUrl, longString, dbUserAndPwd, 
            uri,
            isLoad,
            System.err);
        return;
      }                        
      if ("-testUtf8NoOff".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUtf8NoOff (jdbc url) (long string) (dbuser/password) (uri) (isLoad)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String uri = args[argIndex];
        argIndex++;
        String isLoad = args[argIndex];
        test.testUtf8(jdbcUrl, longString, dbUserAndPwd, 
                        uri,
                        isLoad,
                        System.err);
        return;
      }                  
      // Only the option is read; any further arguments are ignored.
      if ("-testOracleQueryCache".equalsIgnoreCase(args[argIndex])) 
      {
        test.testOracleQueryCache(System.err);
        return;
      }                              

      if ("-testOracleQueryCacheSmallCacheSize".equalsIgnoreCase(args[argIndex])) 
      {
        // The property is set before the test runs, so the cache size of 10 applies during it.
        // Apart from this, the option behaves exactly like -testOracleQueryCache.
        System.setProperty("oracle.spatial.rdf.client.jena.queryCacheSize", "10");
        test.testOracleQueryCache(System.err);
        return;
      }                              
      if ("-testS2SAndQueryCache".equalsIgnoreCase(args[argIndex])) 
      {
        // -testS2SAndQueryCache (jdbc url) (long string) (dbuser/password) (uri)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String uri = args[argIndex];
        
        test.testS2SAndQueryCache(jdbcUrl, longString, dbUserAndPwd, 
            uri,
            System.err);
        return;
      }                              
      
      if ("-testLiteralEscapeSingle".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLiteralEscapeSingle  (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testLiteralEscapeSingle(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      if ("-testPrepareRdfa".equalsIgnoreCase(args[argIndex])) 
      {
        // -testPrepareRdfa (jdbc url) (long string) (dbuser/password) (tab) (vm) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String tabName = args[argIndex];
        argIndex++;
        String vmName = args[argIndex]; 
        argIndex++;
        String modelName = args[argIndex];        
        
        test.testPrepareRdfa(jdbcUrl, longString, dbUserAndPwd, 
            tabName, vmName,
            modelName,
            System.err);
        return;
      }
      if ("-testSeqSparqlQueries".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSeqSparqlQueries (jdbc url) (long string) (dbuser/password) (vm or model) (query path) (warm up?)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;            
        String queryPath = args[argIndex];        
        argIndex++;
        // Only "true", in any case, enables warm-up; any other value disables it.
        boolean warmUpFirst = "true".equalsIgnoreCase(args[argIndex]);
        
        test.testSeqSparqlQueries(jdbcUrl, longString, dbUserPwd, 
            modelOrVm,
            queryPath,
            warmUpFirst,
            System.err);        
        return;
      }            

      if ("-testCacheThroughput".equalsIgnoreCase(args[argIndex])) 
      {
        // -testCacheThroughput (jdbc url) (long string) (dbuser/password) (vm name) (query file) (second query file) (num rows to be retrieved) (duration) (threads) (use pooling)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;            
        String queryPath = args[argIndex];        
        argIndex++;
        String queryPath2 = args[argIndex];        
        argIndex++;
        String numRows = args[argIndex];        
        argIndex++;
        int duration = Integer.parseInt(args[argIndex]);        
        argIndex++;
        int threadNum = Integer.parseInt(args[argIndex]);        
        argIndex++;
        
        // Only "true", in any case, enables pooling. The duration and thread count above must be
        // integers.
        boolean usePooling = "true".equalsIgnoreCase(args[argIndex]);              
        
        test.testCacheThroughput(jdbcUrl, longString, dbUserPwd, 
            modelOrVm,
            queryPath,
            queryPath2,
            numRows,
            duration,
            threadNum,
            usePooling,
            System.err);                
        return;
      }     
      
      if ("-testIncInfDelta".equalsIgnoreCase(args[argIndex])) 
      {
        // -testIncInfDelta (jdbc url) (long string) (dbuser/password) (vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testIncInfDelta(jdbcUrl, longString, dbUserAndPwd, 
                        args[argIndex],
                        System.err);
        return;
      }
      if ("-testLubm50MC".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLubm50MC (jdbc url) (long string) (dbuser/password) (vm path)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testLubm50MC(jdbcUrl, longString, dbUserAndPwd, 
                        args[argIndex],
                        System.err);
        return;
      }
      if ("-testMigrateAppTabIndex".equalsIgnoreCase(args[argIndex])) 
      {
        // -testMigrateAppTabIndex (jdbc url) (long string) (dbuser/password) (vm path)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testMigrateAppTabIndex(jdbcUrl, longString, dbUserAndPwd, 
                        args[argIndex],
                        System.err);
        return;
      }
      
      if ("-testSeqSparqlQueriesBV".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSeqSparqlQueriesBV (jdbc url) (long string) (dbuser/password) (vm or model) (query path) (warm up?)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;            
        String queryPath = args[argIndex];        
        argIndex++;
        // Only "true", in any case, enables warm-up.
        boolean warmUpFirst = "true".equalsIgnoreCase(args[argIndex]);
        
        test.testSeqSparqlQueriesBV(jdbcUrl, longString, dbUserPwd, 
            modelOrVm,
            queryPath,
            warmUpFirst,
            System.err);        
        return;
      }            

      
      if ("-testRemote".equalsIgnoreCase(args[argIndex]))
      {
        // -testRemote (url) (model name)
        argIndex++; 
        // This option takes only a host URL and a model name.
        String host = args[argIndex];
        argIndex++;        
        test.testRemote(host,
                        args[argIndex],
                        System.err);
        return;
      }
      
      if ("-testCleanup".equalsIgnoreCase(args[argIndex]))
      {
        // -testCleanup jdbc-url long-string userInfo vm
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];        
        argIndex++;
        String vmName = args[argIndex];
        test.testCleanup(jdbcUrl, longString, userInfo, vmName, System.err);
        return;
      }
      
      if ("-testXA".equalsIgnoreCase(args[argIndex]))
      {
        // -testXA jdbc-url long-string userInfo fileName modelOrVm arg
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];        
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;
        test.testXA(jdbcUrl, longString, userInfo, fileName, modelOrVm, args[argIndex], System.err);
        return;
      }      if ("-testMATI".equalsIgnoreCase(args[argIndex]))
      {
        // -testMATI jdbc-url long-string userInfo vm
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];        
        argIndex++;
        String vmName = args[argIndex];
        test.testMATI(jdbcUrl, longString, userInfo, vmName, System.err);
        return;
      }            
      
      if ("-testLoadBulkNG".equalsIgnoreCase(args[argIndex]))
      {
        // -testLoadBulkNG jdbc-url long-string userInfo modelOrVm graphName numThreads fileName enableBatch
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];        
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;
        String graphName = args[argIndex];
        argIndex++;
        String numThreads = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        
        // Passes mode 2, the same trailing value that -testLoadBulk passes.
        test.testLoadRealNG(jdbcUrl, longString, userInfo,
            modelOrVm, graphName,
            numThreads, fileName,
            args[argIndex],
            System.err, 2);
        return;
      }      
      
      if ("-testWriteNG".equalsIgnoreCase(args[argIndex]))
      {
        // -testWriteNG jdbc-url long-string userInfo ttlFileName vmName tid
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];        
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;
        // The id must be an integer.
        int tid = Integer.parseInt(args[argIndex]);
        
        test.testWriteNG(jdbcUrl, longString, userInfo, fileName, modelOrVm, tid, System.err);
        return;
      }      
      
      if ("-testQueryAgainstInMemoryModel".equalsIgnoreCase(args[argIndex])) 
      {
        // This option takes no database arguments, only a file name and one more argument.
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testQueryAgainstInMemoryModel(fileName, args[argIndex], System.err);
        return;
      }      
      if ("-testNGBulkUpdateHandlerBulkWithLongLiterals".equalsIgnoreCase(args[argIndex])) 
      {
        // Arguments are (jdbc url) (long string) (user info) (fileName) (arg).
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testNGBulkUpdateHandlerBulkWithLongLiterals(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }      

      if ("-testReader".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testReader(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }      
      
      if ("-testNGBulkUpdateHandlerSyntaxError".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testNGBulkUpdateHandlerSyntaxError(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }      
      
      if ("-testNGBulkUpdateHandlerQuad".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testNGBulkUpdateHandlerQuad(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }            
      
      if ("-testNGBulkUpdateHandlerTplDefG".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testNGBulkUpdateHandlerTplDefG(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }            
      
      if ("-testNGBulkUpdateHandlerTplNonDefG".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testNGBulkUpdateHandlerTplNonDefG(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }            
      
      if ("-testNGLIAgainstTriples".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testNGLIAgainstTriples(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }            
      
      if ("-testNGLIAgainstQuads".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testNGLIAgainstQuads(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }           
      
      if ("-testNGLIAgainstDSGOS".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testNGLIAgainstDSGOS(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }            
      
      if ("-testNGLIAgainstONG".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        
        test.testNGLIAgainstONG(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }            
      
      if ("-testOracleNamedGraphInJenaModel".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;        
        String fileName = args[argIndex];
        argIndex++;        
        
        test.testOracleNamedGraphInJenaModel(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }            
      
      if ("-testNamedQueryAgainstJenaModel".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;        
        String fileName = args[argIndex];
        argIndex++;        
        
        test.testNamedQueryAgainstJenaModel(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }            
      
      if ("-testBNodeAgainstJenaModel".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;        
        String fileName = args[argIndex];
        argIndex++;        
        
        test.testBNodeAgainstJenaModel(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }      
      
      if ("-testOntModelWrap1".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;                        
        test.testOntModelWrap1(jdbcUrl, longString, userInfo, args[argIndex], System.err);
        return;
      }      
      
      if ("-testOracleGraphWrapperForOntModel".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;                
        String fileName = args[argIndex];
        argIndex++;        
        test.testOracleGraphWrapperForOntModel(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }     
      
      if ("-testSemNetworkAnalyst".equalsIgnoreCase(args[argIndex])) 
      {
        // Arguments are (jdbc url) (long string) (user info) (vm name) (parallel).
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String parallel = args[argIndex];
        test.testSemNetworkAnalyst(jdbcUrl, longString, userInfo, vmName, parallel, System.err);
        return;
      } 
      
      if ("-testSemNetworkAnalystSP".equalsIgnoreCase(args[argIndex])) 
      {
        // Arguments are (jdbc url) (long string) (user info) (vm name) (parallel) (cost)
        // (src/dest), followed by an optional direction.
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String parallel = args[argIndex];
        argIndex++;
        String cost = args[argIndex];
        argIndex++;
        String srcDest = args[argIndex];
        argIndex++;
        // The direction is optional and is read after the source/destination argument. Only
        // "undirected", in any case, sets the system-wide ndmUndirected property; any other value,
        // or no value, leaves it unset.
        try {
          String direction = args[argIndex];  
          if ("undirected".equalsIgnoreCase(direction))
          {
            System.setProperty("oracle.spatial.rdf.client.jena.ndmUndirected", "true");
          }          
        } catch (Throwable t) {
          // direction is optional
        }
        test.testSemNetworkAnalystSP(jdbcUrl, longString, userInfo, vmName, parallel, cost, srcDest, System.err);
        return;
      }     
      
      if ("-testAddGraphFlow".equalsIgnoreCase(args[argIndex])) 
      {
        // Arguments are (jdbc url) (long string) (user info) (fileName). No argument follows the
        // file name.
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;        
        String fileName = args[argIndex];
        test.testAddGraphFlow(jdbcUrl, longString, userInfo, fileName, System.err);
        return;
      }     
      if ("-testSemNetworkAnalystWC".equalsIgnoreCase(args[argIndex])) 
      {
        // Arguments are (jdbc url) (long string) (user info) (vm name) (parallel) (threshold)
        // (depth).
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String parallel = args[argIndex];
        argIndex++;
        // The threshold is parsed as a double, for example "0.5".
        double threshold = Double.parseDouble(args[argIndex]);
        argIndex++;
        String depth = args[argIndex];
                        
        test.testSemNetworkAnalystWC(jdbcUrl, longString, userInfo, vmName, parallel, threshold, depth, System.err);
        return;
      }     
      if ("-testSemNetworkAnalystPartition".equalsIgnoreCase(args[argIndex])) 
      {
        // Arguments are (jdbc url) (long string) (user info) (vm name) (parallel) (cost) (cost
        // function), followed by an optional direction.
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String parallel = args[argIndex];
        argIndex++;
        String cost = args[argIndex];
        argIndex++;
        String costFunc = args[argIndex];
        argIndex++;
        // The direction is optional. Only "undirected", in any case, sets the system-wide
        // ndmUndirected property; any other value, or no value, leaves it unset.
        try {
          String direction = args[argIndex];  
          if ("undirected".equalsIgnoreCase(direction))
          {
            System.setProperty("oracle.spatial.rdf.client.jena.ndmUndirected", "true");
          }                    
        } catch (Throwable t) {
          // direction is optional
        }
        test.testSemNetworkAnalystPartition(jdbcUrl, longString, userInfo, vmName, parallel, cost, costFunc, System.err);
        return;
      } 
      if ("-testJDBCStmtCancelAfterQueryExe".equalsIgnoreCase(args[argIndex])) 
      {
        // This option takes no long string. Its arguments are jdbc url, user info and session id.
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;                
        String sessionId = args[argIndex];
        test.testJDBCStmtCancelAfterQueryExe(jdbcUrl, userInfo, sessionId, 
            System.err);
        return;
      }     
      if ("-testConvertNew".equalsIgnoreCase(args[argIndex])) 
      {
        // Arguments are (jdbc url) (long string) (user info) (old table) (new table).
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;        
        String userInfo = args[argIndex];
        argIndex++;
        String oldTab = args[argIndex];
        argIndex++;
        String newTab = args[argIndex];
        
        test.testConvertNew(jdbcUrl, longString, userInfo, oldTab, newTab, System.err);
        return;
      }          
      if ("-testSeriesRemote".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSeriesRemote (vm name) (num of threads) (fileName)+
        argIndex++;
        // This option takes no database arguments. It reads a vm name, an integer thread count and
        // then any number of files.
        String vmName = args[argIndex];
        argIndex++;                    
        int numThreads = Integer.parseInt(args[argIndex]);        
        
        // Every remaining argument becomes a file under ./tests/. The loop ends only when the
        // index runs past the end of args.
        List<String> files = new ArrayList<String>();
        try {
          while (true)
          {
            argIndex++;
            files.add("./tests/" + args[argIndex]);
            System.err.println("testSeriesRemote: add more file " + args[argIndex]);
          }
        } catch (Exception e) {
          // stops at the end of the arguments
        }
        test.testSeriesRemote(vmName, numThreads, files.toArray(), System.err);
        return;
      }      
      if ("-test3rdTimeout".equalsIgnoreCase(args[argIndex])) 
      {
        // -test3rdTimeout (jdbc url) (long string) (dbuser/password) (query path) 
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        
        test.test3rdTimeout(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }      
      if ("-testQuad50".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQuad50 (jdbc url) (long string) (dbuser/password) (vm/query)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQuad50(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }         
      if ("-testQuad50LocalInf".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQuad50LocalInf (jdbc url) (long string) (dbuser/password) (rb) (inf) test-id
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String rbName = args[argIndex];
        argIndex++;
        String infVM = args[argIndex];
        argIndex++;
        String testId = args[argIndex];
                
        // Calls the six-argument testQuad50 overload, not the four-argument one used by
        // -testQuad50.
        test.testQuad50(
            jdbcUrl, longString, dbUserAndPwd, rbName, infVM, testId,
            System.err);
        return;
      }                  
      if ("-testQuad50NoVM".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQuad50NoVM (jdbc url) (long string) (dbuser/password) (tab) test-id (arg)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String tabName = args[argIndex];
        argIndex++;
        String testId = args[argIndex];
        argIndex++;
                
        test.testQuad50NoVM(
            jdbcUrl, longString, dbUserAndPwd, tabName, testId, args[argIndex],
            System.err);
        return;
      }                  
      if ("-testJSON".equalsIgnoreCase(args[argIndex])) 
      {
        // -testJSON (jdbc url) (long string) (dbuser/password) (vm/model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testJSON(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }         
      if ("-testSemNetworkAnalystCM".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String parallel = args[argIndex];
                
        test.testSemNetworkAnalystCM(jdbcUrl, longString, userInfo, vmName, parallel,System.err);
        return;
      } 
      if ("-testSemNetworkAnalystCMScale".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String scale = args[argIndex];
                
        test.testSemNetworkAnalystCMScale(jdbcUrl, longString, userInfo, vmName, scale, System.err);
        return;
      } 

      if ("-testMemoryLeakNG".equalsIgnoreCase(args[argIndex])) 
      {
        // -testMemoryLeakNG (jdbc url) (long string) (dbuser/password) (vm or model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testMemoryLeakNG(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }      
      if ("-testLoadSeriesInMemFirst".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLoadSeriesInMemFirst (jdbc url) (long string) (dbuser/password) (number) (file path) (query) (vm or model)
        // (flags, comma separated) (metrics file)
        argIndex++;        
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String number = args[argIndex];
        argIndex++;
        String inputPath = args[argIndex];
        argIndex++;
        String query = args[argIndex];
        argIndex++;
        String vmOrModel = args[argIndex];
        argIndex++;
        String flags = args[argIndex];
        argIndex++;
        String metricFile = args[argIndex];
                
        test.testLoadSeriesInMemFirst(jdbcUrl, longString, userInfo, number, inputPath, query, 
            vmOrModel, flags.replace(",", " "), metricFile, System.err);
        return;
      }
      if ("-testPrepareInParallel".equalsIgnoreCase(args[argIndex])) 
      {
        // -testPrepareInParallel (jdbc url) (long string) (dbuser/password) (modelName) (fileName) 
        // (vm name) ( rb ) (num of threads)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String rbName = args[argIndex];
        argIndex++;
        // The thread count must be an integer.
        int numThreads = Integer.parseInt(args[argIndex]);
                
        test.testPrepareInParallel(jdbcUrl, longString, dbUserAndPwd, 
                          modelName,
                          fileName,
                          vmName,
                          rbName,
                          numThreads,
                          System.err);
        return;
      }
      if ("-testSparqlQueryNG".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSparqlQueryNG (jdbc url) (long string) (dbuser/password) (vm or model) (fileName) (optional multiplicity)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        
        int multi = 1;
        // The multiplicity is optional. A missing argument keeps the default of 1, and so does a
        // non-numeric one, because this catch also takes NumberFormatException.
        try {
          argIndex++;
          multi = Integer.parseInt(args[argIndex]);
          
        } catch (Exception e) {
          // keeps the default of 1
        }
        test.testSparqlQueryNG(jdbcUrl, longString, dbUserAndPwd, 
                             modelOrVm,
                             fileName,
                             multi,
                             System.err);
        return;
      }
      if ("-testSeriesSparqlQueryWithInf".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSeriesSparqlQueryWithInf (jdbc url) (long string) (dbuser/password) (model or vm) (vm for inf) (rb) (inf model)
        // (warm up?) (warm up) (repeat) (thread#) (fileName)*
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;
        String vmForInf = args[argIndex];
        argIndex++;
        String rbName = args[argIndex];
        argIndex++;
        String infModel = args[argIndex];
        
        boolean warmUpFirst = false;        
        argIndex++;
        // Only "true", in any case, enables warm-up. The warm-up, repeat and thread counts that
        // follow must be integers.
        warmUpFirst = "true".equalsIgnoreCase(args[argIndex]);
        argIndex++;
        int warmUp  = Integer.parseInt(args[argIndex]);
        argIndex++;
        int repeat  = Integer.parseInt(args[argIndex]);
        argIndex++;
        int threadNum  = Integer.parseInt(args[argIndex]);
        
        // Every remaining argument becomes a query file under ./tests/. The loop ends only when
        // the index runs past the end of args.
        List<String> files = new ArrayList<String>();
        try {
          while (true)
          {
            argIndex++;
            files.add("./tests/" + args[argIndex]);
            System.err.println("testSeriesSparqlQuery: add more file " + args[argIndex]);
          }
        } catch (Exception e) {
          // stops at the end of the arguments
        }
        
        test.testSeriesSparqlQueryWithInf(jdbcUrl, longString, dbUserPwd, modelOrVm, vmForInf, rbName, infModel,
            warmUpFirst, warmUp, repeat, threadNum,
            files.toArray(),
            System.err);
        return;
      }
      if ("-testCiscoNG".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;        
        String fileName = args[argIndex];
        argIndex++;        
        
        test.testCiscoNG(jdbcUrl, longString, userInfo, 
                         fileName, args[argIndex],
                         System.err);
        return;
      }            

      if ("-testDescribe1".equalsIgnoreCase(args[argIndex]))
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;        
        String userInfo = args[argIndex];
        argIndex++;
        
        test.testDescribe1(jdbcUrl, longString, userInfo, args[argIndex], System.err);       
        return;
      }      
      
      if ("-testQueryMgtAPI".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;        
        String userInfo = args[argIndex];
        argIndex++;                
        
        test.testQueryMgtAPI(jdbcUrl, longString, userInfo, args[argIndex], System.err);       
        return; 
      }
      if ("-testJSONLD".equalsIgnoreCase(args[argIndex]))
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;        
        String userInfo = args[argIndex];
        argIndex++;
        
        // The graph name comes before the file name.
        String graphName = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        test.testJSONLD(jdbcUrl, longString, userInfo, graphName, fileName, System.err);       
        
        return;
      }      
    } 
    catch (ArrayIndexOutOfBoundsException e)
    {
      // A missing argument ends the run here, and so does an empty args array. Only a debug-level
      // log line records it, so on the console the run just stops. The try also wraps the test
      // calls, so an ArrayIndexOutOfBoundsException thrown inside a test method is swallowed the
      // same way.
      log.debug("main: ", e);
      return;
    } 
    catch (RuntimeException re)
    {
      // A non-numeric argument makes Integer.parseInt or Double.parseDouble throw
      // NumberFormatException, and it escapes from here unchanged. Other unchecked errors from the
      // tests escape the same way.
      throw re;
    } 
    catch (Exception e)
    {
      // Checked exceptions from the tests are rethrown as they are, which main's "throws
      // Exception" allows.
      throw e;
    }
  }
    

    /** create/runquery cases **/
    
    void runQuery(Query query, Model oraModel, PrintStream ps) {
        // Rows are printed by default.
        runQuery(query, oraModel, ps, true);
    }
    
    void runQuery(Query query, 
                  DatasetGraphOracleSem oraGraph, 
                  PrintStream ps, 
                  boolean showRows, 
                  boolean bXML) {

        QueryExecution              queryExec      = null;
        ResultSet                   resultSet      = null;
        QuerySolution               soln           = null;
        Model                       constructModel = null;
        
        long            timeStart  = System.currentTimeMillis();
        // These readings are taken before the execution is created, so the stats cover creating,
        // running and printing the query.
        long            memStart   = Runtime.getRuntime().freeMemory();
        long            maxStart   = Runtime.getRuntime().totalMemory();
        long            timeStop;
        long            memStop;
        long            maxStop;
        
        int             iCount     = 0;
        
        if (log.isDebugEnabled()) 
            log.debug("\n\nrunQuery: start with query = " + query);

        // The graph is wrapped as a Dataset so the factory can run the query against it.
        queryExec = QueryExecutionFactory.create(query, DatasetImpl.wrap(oraGraph));

        try {
            resultSet = queryExec.execSelect();
            
            // The formatter consumes the result set, so in XML mode the loop never runs and iCount
            // stays 0.
            if (bXML) {
                ResultSetFormatter.outputAsXML(ps, resultSet);
            }
            else
            while (resultSet.hasNext()) {
                
                soln = resultSet.nextSolution();

                if (showRows) {
                    ps.print   ("runQuery: soln ");
                    ps.println (soln);
                }
                
                iCount++;
            } 
        }
        catch (QueryExecException ex) {
            // a CONSTRUCT query cannot give a result set; run it as a construct instead
            if (ex.getMessage().indexOf("Attempt to have ResultSet from a CONSTRUCT query") >= 0) {
                // The construct runs on the same execution before the finally block closes it.
                constructModel = queryExec.execConstruct();
                if (showRows) {
                    ps.println("runQuery: construct response " + constructModel.toString());
                }
            }
        }
        finally {
            // The close runs whether the select completes, falls back to construct, or throws.
            if (queryExec != null) {
                queryExec.close(); 
            }
        }

        timeStop = System.currentTimeMillis();
        memStop   = Runtime.getRuntime().freeMemory();
        maxStop   = Runtime.getRuntime().totalMemory();

        ps.println("runQuery: stats, rows = " + iCount );
        // memoryDiff is free memory before minus after, so it is positive when free memory shrank.
        // maxDiff is negative when the heap grew. Garbage collection during the run can flip
        // either sign.
        ps.println("runQuery: stats [VOLATILE] time (ms) = " + (timeStop-timeStart) + ", memoryDiff = " + (memStart-memStop) 
                   + ", maxDiff = " + (maxStart-maxStop) );
        ps.flush();      
        
        log.debug("runQuery new : done");
    }
    
    void runQueryOutputXML(Query query, Model oraModel, PrintStream ps) {

        QueryExecution              queryExec      = null;
        ResultSet                   resultSet      = null;
        
        long            timeStart  = System.currentTimeMillis();
        long            memStart   = Runtime.getRuntime().freeMemory();
        long            maxStart   = Runtime.getRuntime().totalMemory();
        long            timeStop;
        long            memStop;
        long            maxStop;
        
        // This method never counts rows, so the stats line always reports -1.
        int             iCount     = -1;
        
        if (log.isDebugEnabled()) 
            log.debug("\n\nrunQueryOutputXML: start with query = " + query);

        queryExec = QueryExecutionFactory.create(query, oraModel);

        try {
            resultSet = queryExec.execSelect();
            
            ResultSetFormatter.outputAsXML(ps, resultSet);
        }
        finally {
            if (queryExec != null) {
                queryExec.close(); 
            }
        }

        timeStop = System.currentTimeMillis();
        memStop   = Runtime.getRuntime().freeMemory();
        maxStop   = Runtime.getRuntime().totalMemory();

        ps.println("runQuery: stats, rows = " + iCount );
        ps.println("runQuery: stats [VOLATILE] time (ms) = " + (timeStop-timeStart) + ", memoryDiff = " + (memStart-memStop) 
                   + ", maxDiff = " + (maxStart-maxStop) );
        ps.flush();      
        
        log.debug("runQueryOutputXML: done");
    }
    
    void runQuery(Query query, 
                  Model oraModel, 
                  PrintStream ps, 
                  boolean showRows) {
        // A null dupMap makes every row count once.
        runQuery(query, oraModel, ps, showRows, null);
    }
    
    void runQuery(Query query, 
                  Model oraModel, 
                  PrintStream ps, 
                  boolean showRows, 
                  Map<String, Integer> dupMap) {

        QueryExecution              queryExec      = null;
        ResultSet                   resultSet      = null;
        QuerySolution               soln           = null;
        Model                       constructModel = null;
        
        long            timeStart  = System.currentTimeMillis();
        long            memStart   = Runtime.getRuntime().freeMemory();
        long            maxStart   = Runtime.getRuntime().totalMemory();
        long            timeStop;
        long            memStop;
        long            maxStop;
        
        int             iCount     = 0;
        int             iUniqCount = 0;
        
        if (dupMap != null)
            ps.println ("runQuery using a dupMap");
        
        
        
        if (log.isDebugEnabled()) 
            log.debug("\n\nrunQuery: start with query = " + query);

        queryExec = QueryExecutionFactory.create(query, oraModel);

        HashSet<String> varNames = new HashSet<String>();

        try {
            resultSet = queryExec.execSelect();
            
            // Any value of the outputAsXML property, even an empty one, selects XML output. The
            // loop is then skipped, so both row counts print as 0.
            if (System.getProperty("outputXML") != null) {
                ResultSetFormatter.outputAsXML(ps, resultSet);
            }
            else
            while (resultSet.hasNext()) {
                
                // This counts raw rows, one per solution, while iCount holds the weighted total.
                iUniqCount++;

                soln = resultSet.nextSolution();

                String varName, varVal;
                // product of the duplicate counts of all bound values in this row
                int iDupVal = 1;
                for (Iterator<String> i = soln.varNames(); i.hasNext() ; ) {
                    varName = i.next();
                    varVal = soln.get(varName).toString();
                    varVal = varVal.substring(0, varVal.length());
                    if (showRows)
                        ps.println("runQuery: var " + varName + " , value is " + varVal);
                    if (dupMap != null) {
                        // The map is keyed by the toString form of each bound node, so a key only
                        // matches if it is written exactly that way.
                        Integer intDupVal = dupMap.get(varVal);
                        if (intDupVal != null) {
                            iDupVal *= intDupVal.intValue();
                            if (showRows)
                                ps.println("runQuery: var " + varName + " , value is " + varVal + " , iDupVal " + iDupVal);
                        }
                    }
                }

                // The count suffix is left off when the product is zero or negative. That happens
                // when a map entry is zero or negative, or when the int product wraps past
                // Integer.MAX_VALUE.
                if (showRows)  
                    if (iDupVal <= 0)
                    {   
                        ps.print   ("runQuery: soln ");
                        ps.println (soln.toString());
                    }
                    else
                    {
                        ps.print   ("runQuery: soln ");
                        ps.println (soln.toString() + " iDupVal " + iDupVal);
                    }

                // Each row adds the product of the duplicate counts of its bound values, so a row
                // whose two values map to 2 and 3 counts as 6. A row with no value in the map
                // counts as 1.
                iCount += (1 * iDupVal);
            } 
        }
        catch (QueryExecException ex) {
            // a CONSTRUCT query cannot give a result set; run it as a construct instead
            if (ex.getMessage().indexOf("Attempt to have ResultSet from a CONSTRUCT query") >= 0) {
                constructModel = queryExec.execConstruct();
                if (showRows) {
                    ps.println("runQuery: construct response " + constructModel.toString());
                }
            }
        }
        finally {
            if (queryExec != null) {
                queryExec.close(); 
            }
        }

        ps.println("runQuery: soln iUniqCount " + iUniqCount);
        timeStop = System.currentTimeMillis();
        memStop   = Runtime.getRuntime().freeMemory();
        maxStop   = Runtime.getRuntime().totalMemory();

        ps.println("runQuery: stats, rows = " + iCount );
        ps.println("runQuery: stats [VOLATILE] time (ms) = " + (timeStop-timeStart) + ", memoryDiff = " + (memStart-memStop) 
                   + ", maxDiff = " + (maxStart-maxStop) );
        ps.flush();      
        
        log.debug("runQuery new : done");
    }

    /**
     * The caller passes start readings taken with System.currentTimeMillis, freeMemory and
     * totalMemory, in that order.
     */
    void reportStats(long timeStart, long freeStart, long totalStart, int iCount, String title, PrintStream ps) {
        long timeStop  = System.currentTimeMillis();
        long freeStop   = Runtime.getRuntime().freeMemory();
        long totalStop   = Runtime.getRuntime().totalMemory();
        ps.println(title + ": stats, rows = " + iCount );
        ps.println(title + ": stats [VOLATILE] time (ms) = " + (timeStop-timeStart) + ", memoryDiff = " + (freeStart-freeStop) 
                   + ", maxDiff = " + (totalStart-totalStop) );
        ps.flush();
    }
}
