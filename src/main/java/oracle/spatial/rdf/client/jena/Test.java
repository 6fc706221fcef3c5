package oracle.spatial.rdf.client.jena;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.impl.RDFReaderFImpl;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

@Deprecated
public class Test
{
  public static Integer ms_dummyInteger = new Integer(1);

  /**
   * Prints bulk-load progress and illegal statements to the given stream.
   */
  static class MyListener implements StatusListener 
  {
    public MyListener(PrintStream ps) {
      m_ps = ps;
    }
    
    PrintStream m_ps = null;

    long lLastBatch = 0L;
    public void statusChanged(long l) {
      // Progress prints only once the count has moved at least 10000 past the last printed value.
      // lLastBatch starts at 0, so 9999 prints nothing, 10000 prints, and the next print needs
      // 20000 or more.
      if (l - lLastBatch >= 10000) {
        m_ps.println("process to " + Long.toString(l));
        lLastBatch = l;
      }
    }

    public int illegalStmtEncountered(Node subj, Triple triple, long line) {
      m_ps.println("hit illegal statement with object " + triple.getObject().toString());
      // Every illegal statement gets the same return value of 0 after its object is printed.
      return 0;
    }
  }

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

  static SimpleLog log = SimpleLog.getLog(Test.class);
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
    triple = Triple.create(Node.createURI("http://sub/a"), 
                           Node.createURI("http://pred/a"), 
                           Node.createURI("http://obj/a"));
    log.debug(triple.getClass().getName());
    graph.add(triple);
    graph.add(Triple.create(
    Node.createURI("http://sub/b"), 
    Node.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"), 
    Node.createURI("http://obj/b")
    ));
    graph.add(Triple.create(
        Node.createURI("http://sub/Xb"), 
        Node.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"), 
        Node.createURI("http://xmlns.com/foaf/0.1/Person")));
    graph.add(Triple.create(
        Node.createURI("http://xmlns.com/foaf/0.1/Person"), 
        Node.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf"), 
        Node.createURI("http://my.com/foaf/0.1/Object")));
    graph.add(Triple.create(
        Node.createURI("http://sub/Xb"), 
        Node.createURI("http://xmlns.com/foaf/0.1/name"), 
        Node.createURI("http://obj/Xbname")));
    
    graph.add(Triple.create(
        Node.createURI("http://sub/John"), Node.createURI("http://xmlns.com/foaf/0.1/name"), 
        Node.createURI("http://obj/JohnName")));
    graph.add(Triple.create(
        Node.createURI("http://sub/Jack"), Node.createURI("http://xmlns.com/foaf/0.1/name"), 
        Node.createURI("http://obj/JackName")));
    graph.add(Triple.create(
        Node.createURI("http://sub/Jack"), 
        Node.createURI("http://xmlns.com/foaf/0.1/depiction"), Node.createURI("http://obj/JackDepict")));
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
    com.hp.hpl.jena.rdf.model.Model model =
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

    com.hp.hpl.jena.rdf.model.Model model =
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
      Triple.create(Node.createAnon(AnonId.create("_:MyBN1")),
                   Node.createURI("http://pred/a"),
                   Node.createAnon(AnonId.create("_:MyBN2"))));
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
}
