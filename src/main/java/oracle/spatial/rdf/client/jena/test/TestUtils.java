package oracle.spatial.rdf.client.jena.test;

import org.apache.jena.datatypes.DatatypeFormatException;
import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.TypeMapper;
import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.datatypes.xsd.impl.XSDBaseNumericType;
import org.apache.jena.datatypes.xsd.impl.XSDDouble;
import org.apache.jena.datatypes.xsd.impl.XSDFloat;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.Dataset;
import org.apache.jena.query.DatasetFactory;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QuerySolution;
import org.apache.jena.query.ResultSet;
import org.apache.jena.query.ResultSetFormatter;
import org.apache.jena.rdf.model.Literal;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.sparql.core.DatasetGraph;
import org.apache.jena.sparql.core.Quad;
import org.apache.jena.sparql.engine.binding.Binding;
import com.javamex.classmexer.MemoryUtil;
import com.javamex.classmexer.MemoryUtil.VisibilityFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.spatial.rdf.client.jena.Attachment;
import oracle.spatial.rdf.client.jena.DatasetGraphOracleSem;
import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.ModelOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OracleGraphBase;
import oracle.spatial.rdf.client.jena.OracleNamedGraph;
import oracle.spatial.rdf.client.jena.SimpleLog;

import org.apache.jena.atlas.lib.Sink;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.riot.system.StreamRDFLib;
import org.junit.Assert;
import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.BlockingChannelConnector;
import org.mortbay.jetty.webapp.WebAppContext;

/**
 *
 * A class to hold various static methods/constants needed by tests.
 *
 */
public class TestUtils {

  /**
   * Hints and options use the same namespace URI under different prefix names.
   */
  private static final String ORACLE_HINT_NS = "ORACLE_SEM_HT_NS";

  private static final String ORACLE_HINT_NS_URI =
    "http://oracle.com/semtech#";

  private static final String ORACLE_OPTION_NS = "ORACLE_SEM_FS_NS";

  private static final String ORACLE_OPTION_NS_URI =
    "http://oracle.com/semtech#";

  private static final String RDF_NS = "rdf";

  private static final String RDF_NS_URI =
    "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

  private static final String RDFS_NS = "rdfs";

  private static final String RDFS_NS_URI = "http://www.w3.org/2000/01/rdf-schema#";

  private static final String XSD_NS = "xsd";

  private static final String XSD_NS_URI = "http://www.w3.org/2001/XMLSchema#";

  private static final String OWL_NS = "owl";

  private static final String OWL_NS_URI = "http://www.w3.org/2001/07/owl#";

  private static final String FN_NS = "fn";

  private static final String FN_NS_URI =
    "http://www.w3.org/2005/xpath-functions#";

  private static final String OUEXT_NS = "ouext";

  private static final String OUEXT_NS_URI =
    "http://oracle.com/semtech/jena-adaptor/ext/user-def-function#";

  private static final String OEXT_NS = "oext";

  private static final String OEXT_NS_URI =
    "http://oracle.com/semtech/jena-adaptor/ext/function#";

  private static final String DC_NS = "dc";

  private static final String DC_NS_URI = "http://purl.org/dc/elements/1.1/";

  static SimpleLog log = SimpleLog.getLog(TestUtils.class);

  private static final String USERNAME = "scott";

  private static final String PASSWORD = "tiger";

  private static final String DATABASE_HOST = "localhost";

  private static final int DATABASE_PORT = 1521;

  private static final String DATABASE_INSTANCE = "orcl";

  private static final String JDBC_CLIENT = "jdbc:oracle:thin:";

  /**
   * Milliseconds, used for both the start and the stop waits.
   */
  private static final long SERVER_STARTSTOP_TIMEOUT = 30000;

  // property names which can be used to override the defaults
  private static final String USERNAME_PROP = "dbUser";

  private static final String PASSWORD_PROP = "dbPassword";

  private static final String JDBC_URL_PROP = "jdbcUrl";

  private static final String MODELNAME_PROP = "testModelName";

  private static final String BATCHMODE_PROP = "useBatchMode";

  private static final String GRAPHNAME_PROP = "graphName";

  private static final String NGONLY_PROP = "ngQuadsOnly";

  private static final String DEFONLY_PROP = "defaultGraphQuadsOnly";

  private static final String WEBPORT_PROP = "webPort";

  private static final String WEBAPPDIR_PROP = "webappDir";

  private static final String TESTDIR_PROP = "testDir";

  private static final String OVERWRITE_PROP = "overwriteExistingModels";

  private static final String TESTNAMEDGRAPHS_PROP = "testNamedGraphs";

  // matches the listener port in the listener log or lsnrctl output
  private static final Pattern TNS_PORT_PATTERN =
    Pattern.compile(
        "^(listening on:|connecting to)\\s*\\(.*\\(port=(\\d+)\\).*\\)\\s*$",
        Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

  /**
   *
   * @param   q       the query to run
   * @param   m       the model to run the query against
   * @param   output  the output printstream
   * @param   refRes  the reference results.  Each entry in the List is a
   *                  HashMap; the key is the var name and the value is the
   *                  variable value
   */
  public static void runQuery(Query q, Model m, PrintStream output,
      List<? extends Map> refRes) {
    runQuery(q, m, output, refRes, true);
  }

  /**
   *
   * @param   q       the query to run
   * @param   m       the model to run the query against
   * @param   output  the output printstream
   */
  static void runQueryNodeComp(Query q, Model m, PrintStream output, 
      Set<? extends Binding> expectedBindings, boolean checkResults) {
    long startTime = System.currentTimeMillis();
    long startMemory = Runtime.getRuntime().freeMemory();
    long startMax = Runtime.getRuntime().totalMemory();
    int resCount = 0;
    if (log.isDebugEnabled()) {
      log.debug("\n\nrunQuery: start with query = " + q);
    }
    QueryExecution aqe = QueryExecutionFactory.create(q, m);
    // Bindings are collected in a set. Duplicate solutions collapse into one, and solution order
    // plays no part.
    Set<Binding> actualBindings = new HashSet<Binding>();
    try {
      ResultSet rs = aqe.execSelect();
      while (rs.hasNext()) {
        Binding bndg = rs.nextBinding();
        output.println("runQuery: soln " + bndg);
        actualBindings.add(bndg);
        resCount++;
      }
      // Each actual binding is asserted on its own first, so the failing one has just been
      // printed. The set comparison below also catches expected bindings that never appeared.
      for (Binding actual : actualBindings) {
        output.println("runQuery: checking actual" + actual);
        boolean found = false;
        for (Binding ref : expectedBindings) {
          if (!found) {
            found = ref.equals(actual);
          }
        }
        Assert.assertTrue(found);
      }
      Assert.assertTrue(actualBindings.equals(expectedBindings));
    }
    finally {
      if (aqe != null) {
        aqe.close();
      }
    }
    reportStats(startTime, startMemory, startMax, resCount, "runQuery", output);
    log.debug("runQuery: done");
  }
  
  
  /**
   *
   * @param   q       the query to run
   * @param   m       the model to run the query against
   * @param   output  the output printstream
   * @param   refRes  the reference results.  Each entry in the List is a
   *                  HashMap; the key is the var name and the value is the
   *                  variable value
   * @param   checkResults  if true, will compare results to refRes.  if
   *                        false, will not do exact match but will make
   *                        sure result set contains expected number of rows.
   */
  static void runQuery(Query q, Model m, PrintStream output,
      List<? extends Map> refRes, boolean checkResults) {
    long startTime = System.currentTimeMillis();
    long startMemory = Runtime.getRuntime().freeMemory();
    long startMax = Runtime.getRuntime().totalMemory();
    int resCount = 0;
    if (log.isDebugEnabled()) {
      log.debug("\n\nrunQuery: start with query = " + q);
    }
    QueryExecution aqe = QueryExecutionFactory.create(q, m);
    try {
      ResultSet rs = aqe.execSelect();
      while (rs.hasNext()) {
        QuerySolution qs = rs.nextSolution();
        output.println("runQuery: soln " + qs);
        if (checkResults) {
          boolean found = false;
          for (int i = 0; i < refRes.size(); i++) {
            int count = 0;
            // An empty reference row matches a solution that binds no variables.
            if (refRes.get(i).size() == 0 && !qs.varNames().hasNext()) {
              found = true;
              break;
            }
            
            Iterator<Entry<String, String>> it =
              refRes.get(i).entrySet().iterator();
            while (it.hasNext()) {
              Entry<String, String> entry = it.next();
              
              // each value is compared in its string form
              if (qs.contains(entry.getKey())
                  && qs.get(entry.getKey()).toString()
                  .equals(entry.getValue())) {
                qs.get(entry.getKey());
                count++;
              }
            }
            // All reference entries matched. The row is accepted only if the solution binds no
            // further variables, so a solution with an extra variable does not match a smaller
            // reference row. Order is not checked, and one reference row can match several
            // solutions.
            if (count == refRes.get(i).size()) {
              int foundSize = 0;
              Iterator<String> iter = qs.varNames();
              
              while (iter.hasNext()) {
                foundSize++;
                iter.next();
              }
              
              if (foundSize == count) {
                found = true;
                break;
              }
            }
          }
          Assert.assertTrue("got unexpected result from query (not in "
              + "reference results): " + qs, found);
        }
        resCount++;
      }
      // This count check also runs when checkResults is false, so in that mode only the number of
      // rows is verified.
      Assert.assertEquals("got unexpected number of results from query",
          refRes.size(), resCount);
    }
    finally {
      if (aqe != null) {
        aqe.close();
      }
    }
    reportStats(startTime, startMemory, startMax, resCount, "runQuery", output);
    log.debug("runQuery: done");
  }

  /**
   * Report statistics for a given test.
   *
   * @param   startTime       the start time (ms)
   * @param   startFreeMem    the start free memory
   * @param   startTotalMem   the start total memory
   * @param   resCount        the number of query results
   * @param   testName        the test name
   * @param   output          the output stream to use to print results
   */
  public static void reportStats(long startTime, long startFreeMem,
      long startTotalMem, int resCount, String testName, PrintStream output) {
    long endTime = System.currentTimeMillis();
    long endMemory = Runtime.getRuntime().freeMemory();
    long endMax = Runtime.getRuntime().totalMemory();
    output.println(testName + ": stats, rows = " + resCount);
    // memoryDiff is positive when free memory dropped, and maxDiff goes negative when the heap
    // grew. [VOLATILE] marks values that differ between runs.
    output.println(testName + ": stats [VOLATILE] "
                   + "time (ms) = " + (endTime - startTime)
                   + ", memoryDiff = " + (startFreeMem - endMemory)
                   + ", maxDiff = " + (startTotalMem - endMax));
    output.flush();
  }

  /**
   *
   * @param   q       the query to run
   * @param   m       the model to run the query against
   * @param   output  the output printstream
   * @param   refRes  the reference results.  Each entry in the List is a
   *                  HashMap; the key is the var name and the value is the
   *                  variable value
   */
  static void runQuerySorted(Query q, Model m, PrintStream output,
      List<? extends Map> refRes) {
    runQuerySorted(q, m, output, refRes, true);
  }

  /**
   * A more stringent version of runQuery: the results must match the
   * reference solutions in the given order.
   * @param   q       the query to run
   * @param   m       the model to run the query against
   * @param   output  the output printstream
   * @param   refRes  the reference results.  Each entry in the List is a
   *                  HashMap; the key is the var name and the value is the
   *                  variable value
   * @param   checkResults  if true, will compare results to refRes.  if
   *                        false, will not do exact match but will make
   *                        sure result set contains expected number of rows.
   */
  static void runQuerySorted(Query q, Model m, PrintStream output,
      List<? extends Map> refRes, boolean checkResults) {
    long startTime = System.currentTimeMillis();
    long startMemory = Runtime.getRuntime().freeMemory();
    long startMax = Runtime.getRuntime().totalMemory();
    int resCount = 0;
    if (log.isDebugEnabled()) {
      log.debug("\n\nrunQuery: start with query = " + q);
    }
    QueryExecution aqe = QueryExecutionFactory.create(q, m);
    try {
      // Printing consumes its result set, so it runs on a separate execution and aqe is still
      // unread for the checks below.
      QueryExecution qex = null;
      try {
        // Execute and pretty print
        qex = QueryExecutionFactory.create(q, m);
        ResultSetFormatter.out(output, qex.execSelect());
      }
      finally {
        if (qex != null) {
          qex.close();
        }
      }
      ResultSet rs = aqe.execSelect();
      while (rs.hasNext()) {
        QuerySolution qs = rs.nextSolution();
        output.println("runQuery: soln " + qs);
        
        // refRes needs an entry at every solution position. Indexing by position is what makes
        // this check order-sensitive.
        output.println("runQuery: ref sol " + refRes.get(resCount));
        
        if (checkResults) {
          boolean found = false;

          if (!qs.varNames().hasNext() && refRes.get(resCount).size() == 0)
            found = true;
          
          int count = 0;
          Iterator<Entry<String, String>> it =
            refRes.get(resCount).entrySet().iterator();
          while (it.hasNext()) {
            Entry<String, String> entry = it.next();
            if (qs.contains(entry.getKey())) {
              
              if (qs.get(entry.getKey()).isLiteral()) {
                Literal l = (Literal) qs.get(entry.getKey());
                
                // numeric values are compared with a tolerance
                if ((l.getDatatype() instanceof XSDBaseNumericType)
                    || (l.getDatatype() instanceof XSDFloat)
                    || (l.getDatatype() instanceof XSDDouble)) {
                  
                  // Numeric literals match when within an absolute 1E-8 of the reference, e.g.
                  // reference "1.0" matches an xsd:float 1.00. The reference value must parse as a
                  // double, or NumberFormatException is thrown.
                  if (Math.abs(l.getDouble()
                      - Double.parseDouble(entry.getValue())) < 1E-8) {
                    count++;
                  }
                }
                else if (l.getValue().toString().equals(entry.getValue())) {
                  count++;
                }
              }
              else if (qs.get(entry.getKey()).isAnon()) {
                
                // Blank nodes are matched by label, so the reference must hold the label produced
                // by the query engine.
                if (qs.get(entry.getKey()).asNode().getBlankNodeLabel()
                    .equals(entry.getValue())) {
                  count++;
                }
              }
              else if (qs.get(entry.getKey()).toString()
                  .equals(entry.getValue())) {
                count++;
              }
            }
          }
          if (count == refRes.get(resCount).size()) {
            int foundSize = 0;
            Iterator<String> iter = qs.varNames();
            while (iter.hasNext()) {
              foundSize++;
              iter.next();
            }
            if (foundSize == count) {
              found = true;
            }
          }
          Assert.assertTrue(found);
        }
        resCount++;
      }
      // Checked after the loop, so fewer solutions than reference rows fail here.
      Assert.assertEquals(resCount, refRes.size());
    }
    finally {
      if (aqe != null) {
        aqe.close();
      }
    }
    reportStats(startTime, startMemory, startMax, resCount, "runQuery", output);
    log.debug("runQuery: done");
  }

  /**
   * Build an Oracle query hint prefix from the given list of hint names.
   *
   * @param options list of query hint names
   */
  static CharSequence buildQueryHintPrefix(CharSequence... options) {
    return buildPrefix(ORACLE_HINT_NS, ORACLE_HINT_NS_URI, options);
  }

  /**
   * Build an Oracle query option prefix from the given list of query
   * option names.
   *
   * @param options list of query option names
   */
  static CharSequence buildQueryOptionPrefix(CharSequence... options) {
    return buildPrefix(ORACLE_OPTION_NS, ORACLE_OPTION_NS_URI, options);
  }

  /**
   * Build a PREFIX string with all the common prefixes and functions.
   */
  static CharSequence buildCommonPrefixes() {

    // we use a sorted map to get predictable ordering
    Map<CharSequence, CharSequence> commonPrefixes =
      new TreeMap<CharSequence, CharSequence>();
    // The keys are Strings, so the output order is fn, oext, ouext, owl, rdf, rdfs, xsd. dc is not
    // included.
    commonPrefixes.put(RDF_NS, RDF_NS_URI);
    commonPrefixes.put(RDFS_NS, RDFS_NS_URI);
    commonPrefixes.put(OWL_NS, OWL_NS_URI);
    commonPrefixes.put(XSD_NS, XSD_NS_URI);
    commonPrefixes.put(FN_NS, FN_NS_URI);
    commonPrefixes.put(OUEXT_NS, OUEXT_NS_URI);
    commonPrefixes.put(OEXT_NS, OEXT_NS_URI);

    StringBuilder buf = new StringBuilder();
    for (Entry<CharSequence, CharSequence> entry : commonPrefixes.entrySet()) {
      buf.append(buildPrefix(entry.getKey(), entry.getValue())).append("\n");
    }
    // Drops the newline after the last PREFIX line.
    if (buf.length() > 0) {
      buf.deleteCharAt(buf.length() - 1);
    }
    return buf;
  }

  /**
   * Apply given separator between each element.
   */
  static CharSequence join(CharSequence separator, CharSequence... elements) {
    // A null separator falls back to a single space. The separator follows every element and the
    // last one is cut off, so join(", ", "a", "b") gives "a, b". No elements give an empty result.
    StringBuilder buf = new StringBuilder();
    if (separator == null) {
      separator = " ";
    }
    for (CharSequence e : elements) {
      buf.append(e).append(separator);
    }
    if (buf.length() > 0) {
      buf.delete(buf.length() - separator.length(), buf.length());
    }
    return buf;
  }

  private static CharSequence buildPrefix(CharSequence ns,
      CharSequence nsUri,
      CharSequence... args) {
    StringBuilder buf = new StringBuilder();
    buf.append("PREFIX ").append(ns).append(":")
        .append("  <").append(nsUri);
    for (int i = 0; i < args.length; i++) {
      if (i > 0) {
        buf.append(",");
      }
      buf.append(args[i]);
    }
    buf.append(">");
    return buf;
  }

  /**
   * Execute given query on given dataset graph with Oracle Jena.
   *
   * @param dsg the dataset graph to query
   * @param queryString the query
   * @return the query execution
   */
  static QueryExecution executeQuery(DatasetGraph dsg, CharSequence queryString)
      throws Exception {
    Dataset dataset = DatasetFactory.create(dsg);
    return QueryExecutionFactory.create(queryString.toString(), dataset);
  }

  /**
   * gc is only a request, and repeating it makes a fuller collection more likely before memory is
   * measured.
   */
  private static void garbageCollect() {
    final Runtime runtime = Runtime.getRuntime();
    for (int i = 0; i < 5; i++) {
      runtime.gc();
    }
  }

  /**
   * Compute a rough estimate of current memory usage.
   */
  public static long getMemoryUsage() {
    final Runtime runtime = Runtime.getRuntime();
    // run GC several times
    garbageCollect();
    return runtime.totalMemory() - runtime.freeMemory();
  }

  /**
   * Compute a deep estimate of current memory usage of given object.  It is
   * more accurate than {@link #getMemoryUsage()} but it will be slower.
   *
   * @param obj object to get memory estimate for
   * @return memory usage estimate
   */
  public static long getMemoryUsage(Object obj) {
    // run GC several times
    garbageCollect();
    return MemoryUtil.deepMemoryUsageOf(obj, VisibilityFilter.ALL);
  }

  /**
   * Print a memory amount in a human readable format.
   * @param mem memory to format
   */
  public static CharSequence humanReadableMemory(long mem) {
    return humanReadableMemory(mem, false);
  }

  /**
   * Print a memory amount in a human readable format.
   * @param mem memory to format
   * @param includeSign add a +/- sign prefix
   */
  public static CharSequence humanReadableMemory(long mem,
      boolean includeSign) {
    final String[] suffixes = { "B", "K", "M", "G", "T" };
    StringBuilder buf = new StringBuilder();
    if (includeSign) {
      if (mem < 0) {
        buf.append("-");
      }
      else {
        buf.append("+");
      }
    }
    // The sign has already been written, so only the magnitude is formatted from here.
    if (mem < 0) {
      mem = 0 - mem;
    }
    // use the largest unit in which the amount is not zero
    for (int i = suffixes.length - 1; i >= 0; i--) {
      // sup is the amount in units of 1024^i, truncated; 1536 at i = 1 gives 1.
      long sup = mem >> (i * 10);
      if (i == 0 || sup != 0) {
        // In a unit where the amount is 10 or more, it is printed as a truncated integer, so 15.9
        // M shows as "15M". Below 10, one decimal is shown and 1536 becomes "1.5K". Bytes are
        // always whole and 0 prints "0B". "%.1f" follows the default locale, so the decimal mark
        // may be a comma.
        if (i == 0 || sup >= 10) {
          buf.append(sup);
        }
        else {
          String memDisp = String.format("%.1f", (double) mem / (1L << (i * 10)));
          buf.append(memDisp);
        }
        buf.append(suffixes[i]);
        break;
      }
    }
    return buf;
  }

  static Model createModel(Oracle oracle, String modelName)
      throws SQLException {
    GraphOracleSem g = new GraphOracleSem(oracle, modelName, true);
    return new ModelOracleSem(g);
  }

  static void load(OracleGraphBase g, String resource)
      throws Exception {
    // The sink drops named-graph quads for a plain graph. Use the dataset overloads to keep them.
    RDFDataMgr.parse(StreamRDFLib.sinkQuads(new OracleSink(g)), resource);
  }

  static void load(OracleGraphBase g, InputStream stream, Lang lang,
      String baseIRI)
      throws Exception {
    RDFDataMgr.parse(StreamRDFLib.sinkQuads(new OracleSink(g)), stream, baseIRI, lang);
  }

  static void load(DatasetGraphOracleSem d, String resource)
      throws Exception {
    RDFDataMgr.parse(StreamRDFLib.sinkQuads(new OracleSink(d)), resource);
  }

  static void load(DatasetGraphOracleSem d, InputStream stream, Lang lang,
      String baseIRI)
      throws Exception {
    RDFDataMgr.parse(StreamRDFLib.sinkQuads(new OracleSink(d)), stream, baseIRI, lang);
  }

  static URL resourceToURL(String str)
      throws FileNotFoundException, IOException, MalformedURLException {
    // The classpath is searched first, through the context class loader.
    URL url = Thread.currentThread().getContextClassLoader().getResource(str);
    if (url == null) {
      // not on the classpath, therefore, try the file system
      File f;
      try {
        // Tries str as a URI such as "file:/tmp/data.nq". Plain or relative paths make this throw
        // and fall back to new File(str).
        f = new File(new URI(str));
      }
      catch (Exception e) {
        f = null;
      }
      if (f == null) {
        f = new File(str);
      }

      if (f.exists()) {
        url = f.toURI().toURL();
      }
      else {
        throw new FileNotFoundException(f.getAbsolutePath());
      }
    }
    return url;
  }

  static String streamToString(InputStream resource)
      throws IOException {
    StringBuilder result = new StringBuilder();
    char[] cbuf = new char[4096];
    // Uses the platform default charset. The stream is not closed here; the caller closes it.
    Reader f = new BufferedReader(new InputStreamReader(resource));
    for (int i; (i = f.read(cbuf, 0, cbuf.length)) != -1; result.append(cbuf,
        0, i));
    String query = result.toString();
    return query;
  }

  static String readResource(URL resource)
      throws FileNotFoundException, IOException {
    InputStream is = null;
    try {
      is = resource.openStream();
      return streamToString(is);
    }
    finally {
      try {
        if (is != null) {
          is.close();
        }
      }
      catch (Exception e) {
      /* don't care */
      }
    }
  }

  static String readResource(String resource)
      throws FileNotFoundException, IOException, MalformedURLException {
    return readResource(resourceToURL(resource));
  }

  /**
   * Returns null when SRCHOME or the hostname is missing or blank, and the log is then treated as
   * unavailable.
   */
  private static String getTNSListenerLog() {
    String srcHome = System.getenv("SRCHOME");
    String hostname;
    try {
      hostname = InetAddress.getLocalHost().getHostName();
    }
    catch (Exception e) {
      hostname = null;
    }
    if (srcHome == null ||
        hostname == null ||
        srcHome.trim().length() == 0 ||
        hostname.trim().length() == 0) {
      return null;
    }
    return String.format(
        "%s/log/diag/tnslsnr/%s/listener/trace/listener.log",
        srcHome,
        hostname);
  }

  /**
   * Every match overwrites port, so the last listener line in the text wins. The greedy ".*"
   * before "(port=" takes the last port on that line. Returns -1 when nothing matches.
   */
  private static int getTNSLocalPortFromContents(String contents) {
    int port = -1;
    Matcher m = TNS_PORT_PATTERN.matcher(contents);
    while (m.find()) {
      try {
        port = Integer.parseInt(m.group(2));
      }
      catch (Exception e) {
      /* don't care */
      }
    }
    return port;
  }

  private static int getTNSLocalPortFromLog(String log)
      throws FileNotFoundException, IOException {
    // With no log path there is no port, and the caller falls back to lsnrctl.
    if (log == null) {
      return -1;
    }
    return getTNSLocalPortFromContents(readResource(log));
  }

  private static int getTNSLocalPortFromCommand()
      throws Exception {
    String command = "lsnrctl status LISTENER";
    // Only standard output is read. streamToString returns once the process closes it.
    Process p = Runtime.getRuntime().exec(command);
    InputStream is = null;
    try {
      is = p.getInputStream();
      String output = streamToString(is);
      return getTNSLocalPortFromContents(output);
    }
    finally {
      try {
        if (is != null) {
          is.close();
        }
      }
      catch (Exception e) {
      /* don't care */
      }
      p.destroy();
    }
  }

  /**
   * Returns -1 when neither source yields a port. Failures are printed unless quiet.
   */
  static int getTNSLocalPort(boolean quiet) {
    int port = -1;
    // first try the listener log, then the lsnrctl command
    try {
      port = getTNSLocalPortFromLog(getTNSListenerLog());
      if (port != -1) {
        return port;
      }
    }
    catch (Exception e) {
      if (!quiet) {
        System.err.printf("unable to find TNS listener port from log: %s\n",
            e.getMessage());
      }
    }
    try {
      port = getTNSLocalPortFromCommand();
    }
    catch (Exception e) {
      if (!quiet) {
        System.err.printf(
            "unable to find TNS listener port from lsnrctl command: %s\n",
            e.getMessage());
      }
    }
    return port;
  }

  static String getLocalOracleInstance() {
    return System.getenv("ORACLE_SID");
  }

  static Oracle getOracle() {
    return getOracle(false);
  }

  static String getSystemProperty(String key) {
    return getSystemProperty(key, null);
  }

  /**
   * An unparsable value falls back to def.
   */
  static int getSystemProperty(String key, int def) {
    String value = getSystemProperty(key);
    if (value == null) {
      return def;
    }
    try {
      return Integer.parseInt(value);
    }
    catch (Exception e) {
      return def;
    }
  }

  /**
   * Only "true", ignoring case, gives true. Any other non-empty value gives false, not def.
   */
  static boolean getSystemProperty(String key, boolean def) {
    String value = getSystemProperty(key);
    if (value == null) {
      return def;
    }
    try {
      return Boolean.parseBoolean(value);
    }
    catch (Exception e) {
      return def;
    }
  }

  /**
   * An empty value counts as unset, so -DdbUser= keeps the default.
   */
  static String getSystemProperty(String key, String def) {
    String value = System.getProperty(key);
    if (value == null || value.length() == 0) {
      return def;
    }
    return value;
  }

  static boolean isTestNamedGraphs() {
    return getSystemProperty(TESTNAMEDGRAPHS_PROP, true);
  }

  /**
   * An explicit testNamedGraphs property takes precedence, and testNamedGraphs=false means default
   * graph only. defaultGraphQuadsOnly is read only when testNamedGraphs is unset or empty.
   */
  private static boolean isDefaultGraphQuadsOnly() {
    if (getSystemProperty(TESTNAMEDGRAPHS_PROP) == null) {
      return getSystemProperty(DEFONLY_PROP, false);
    }
    else {
      return !isTestNamedGraphs();
    }
  }

  private static boolean isNamedGraphQuadsOnly() {
    // Default-graph-only wins over ngQuadsOnly.
    if (isDefaultGraphQuadsOnly()) {
      return false;
    }
    else {
      return getSystemProperty(NGONLY_PROP, false);
    }
  }

  static Oracle getOracle(boolean quiet) {

    // first try override props
    String username = getSystemProperty(USERNAME_PROP, USERNAME);
    String password = getSystemProperty(PASSWORD_PROP, PASSWORD);
    String jdbcUrl = getSystemProperty(JDBC_URL_PROP, null);
    // An explicit jdbcUrl property skips listener discovery and ORACLE_SID entirely.
    if (jdbcUrl == null) {
      
      // try to find the local listener port
      int port = getTNSLocalPort(quiet);
      if (port == -1) {
        // otherwise, fallback to using default port
        port = DATABASE_PORT;
      }
      
      String instance = getLocalOracleInstance();
      if (instance == null) {
        instance = DATABASE_INSTANCE;
      }
      
      // With no listener port and no ORACLE_SID this gives
      // "jdbc:oracle:thin:@localhost:1521:orcl".
      jdbcUrl =
          String.format("%s@%s:%d:%s", JDBC_CLIENT, DATABASE_HOST, port,
              instance);
    }
    if (!quiet) {
      System.out.println("connecting to " + jdbcUrl);
    }
    return new Oracle(jdbcUrl, username, password);
  }

  static GraphOracleSem getGraphOracleSemWithAttachment(Oracle oracle,
      String name, boolean useBatchMode, boolean overwriteDefault)
      throws Exception {
    String systemProperty =
        getSystemProperty(MODELNAME_PROP, name);
    
    String attachmentName;
    // The attachment name is at most 26 characters: the first 24 characters of the model name plus
    // "_X". For example "abc" gives "abc_X".
    if (systemProperty.length() < 24) {
      attachmentName = systemProperty + "_X";
    }
    else {
      attachmentName = systemProperty.substring(0, 24) + "_X";
    }
    
    boolean overwriteExisting =
        getSystemProperty(OVERWRITE_PROP, overwriteDefault);
    
    GraphOracleSem g = null;
    DatasetGraphOracleSem d = null;
    try {
      // first insert data directly into the attachment model
      g = new GraphOracleSem(oracle, attachmentName, overwriteExisting);
      // Sample quads are never added on top of existing data in the attachment model.
      if (!g.isEmpty()) {
        throw new IllegalArgumentException(
            "attached graph ("
                + attachmentName + ") for model " + systemProperty
                + " already exists and "
                + "is not empty.  Please drop the model or specify "
                + "the -D" + OVERWRITE_PROP
                + "=true JVM system property.");
      }
      
      d = DatasetGraphOracleSem.createFrom(g);
      
      for (int i = 0; i < 50; i++) {
        // every sixth quad goes to the default graph, the rest are spread
        // over 5 named graphs
        Node graphIRI =
          ((i % 6) == 0) ? null :
            NodeFactory.createURI(String.format("urn:graph-attachment-%d",
                i % 5));
        
        // Default-graph-only sends every quad to the default graph. Named-only then overrides that
        // and puts every quad, every sixth one included, into graph i % 5.
        Node testGraphIRI = ((isDefaultGraphQuadsOnly()) ? null : graphIRI);
        
        testGraphIRI = isNamedGraphQuadsOnly() ? 
            NodeFactory.createURI(String.format("urn:graph-attachment-%d", i % 5)) :
            testGraphIRI;
        
        d.add(new Quad(testGraphIRI, NodeFactory.createURI("urn:subj-attachment-"
            + i), NodeFactory.createURI("urn:pred-attachment-" + i),
            createLiteral("ojbc-attachment-" + i, XSDDatatype.XSDstring)));
      }
      // The returned graph opens the model with the attachment. The graph and dataset used to fill
      // the attachment are closed without commit in the finally block, on success and on failure
      // alike.
      GraphOracleSem g2 =
          getGraphOracleSem(oracle, name, useBatchMode, overwriteExisting,
              Attachment.createInstance(attachmentName));
      return g2;
    }
    finally {
      if (g != null) {
        g.closeWithoutCommit();
      }
      if (d != null) {
        d.closeWithoutCommit();
      }
    }
  }

  static GraphOracleSem getGraphOracleSem(Oracle oracle, String name)
      throws Exception {
    return getGraphOracleSem(oracle, name, true);
  }

  static GraphOracleSem getGraphOracleSem(Oracle oracle, String name,
      boolean useBatchMode)
      throws Exception {
    return getGraphOracleSem(oracle, name, useBatchMode, true);
  }

  static GraphOracleSem getGraphOracleSem(Oracle oracle, String name,
      boolean useBatchMode, boolean overwriteDefault)
      throws Exception {
    return getGraphOracleSem(oracle, name, useBatchMode, overwriteDefault,
        Attachment.NO_ATTACHMENT);
  }

  private static GraphOracleSem getGraphOracleSem(Oracle oracle, String name,
      boolean useBatchMode, boolean overwriteDefault, Attachment attachment)
      throws Exception {
    String systemProperty =
        getSystemProperty(MODELNAME_PROP, name);
    // names are derived from the model name: model name + "_TPL",
    // model name + "_RI" and model name + "_NS"
    String modelName = systemProperty;
    // Derived names are upper-cased while the model name keeps its case. "test" gives "TEST_TPL",
    // "TEST_RI" and "TEST_NS".
    String modelTemplateName = (systemProperty + "_TPL").toUpperCase();
    String modelRulebaseName = (systemProperty + "_RI").toUpperCase();
    String modelMappingTableName = (systemProperty + "_NS").toUpperCase();
    boolean overwriteExisting =
        getSystemProperty(OVERWRITE_PROP, overwriteDefault);
    try {
      // The useBatchMode property overrides the argument. Any value other than "true" (case
      // ignored) turns batch mode off.
      useBatchMode = Boolean.parseBoolean(
          getSystemProperty(BATCHMODE_PROP, Boolean.toString(useBatchMode)));
    }
    catch (Exception e) {
    // don't care
    }
    GraphOracleSem g =
        new GraphOracleSem(
            oracle,
            modelName, modelTemplateName, modelRulebaseName,
            modelMappingTableName, overwriteExisting,
            useBatchMode, true, true, attachment,
            false, null);
    return g;
  }

  public static OracleNamedGraph getOracleNamedGraph(GraphOracleSem g,
      String name)
      throws Exception {
    // The graphName property replaces the given name.
    name = getSystemProperty(GRAPHNAME_PROP, name);
    DatasetGraphOracleSem d = DatasetGraphOracleSem.createFrom(g);
    OracleNamedGraph n = d.getGraph(NodeFactory.createURI(name));
    d.close();
    return n;
  }

  // used for filtering out non generatable types
  private static final RDFDatatype[] SKIP_DATATYPES = {
      TypeMapper.getInstance().getTypeByName(
          "http://www.w3.org/2001/XMLSchema#anySimpleType"),
      TypeMapper.getInstance().getTypeByName(
          "http://www.w3.org/2001/XMLSchema#base64Binary"),
      TypeMapper.getInstance().getTypeByName(
          "http://www.w3.org/2001/XMLSchema#hexBinary")
  };

  private static final String BAD_LITERAL_PREFIX =
      "BAD!LITERAL&~@#$%%^*()-=_|}{[]?/.,,<>:;'";

  /**
   * Check if the given data type should be skipped in literal
   *
   * @param d data type
   * @return true if this data type should be skipped
   */
  private static boolean skipType(RDFDatatype d) {
    // Only XSD types are generated; all others are skipped.
    if (!(d instanceof XSDDatatype)) {
      return true;
    }
    for (RDFDatatype test : SKIP_DATATYPES) {
      // Compared by identity. This works because SKIP_DATATYPES and listTypes both draw instances
      // from the same TypeMapper.
      if (d == test) {
        return true;
      }
    }
    return false;
  }

  static String stretch(String strval) {
    return stretch(strval, 4000);
  }

  static String stretch(String strval, int maxLength) {
    StringBuilder buf = new StringBuilder(strval);
    int len = strval.length();
    // Pads with '-' so that, with the trailing "end", the result is exactly maxLength characters;
    // stretch("abc", 10) gives "abc----end". A string already longer than maxLength - 3 only gets
    // "end" appended.
    for (int i = len; i < (maxLength - 3); i++) {
      buf.append("-");
    }
    buf.append("end");
    return buf.toString();
  }

  static Node createLiteral(String lexicalForm) {
    return createLiteral(lexicalForm, null, null);
  }

  static Node createLiteral(String lexicalForm, String lang) {
    return createLiteral(lexicalForm, lang, null);
  }

  static Node createLiteral(String lexicalForm, RDFDatatype datatype) {
    return createLiteral(lexicalForm, null, datatype);
  }

  /**
   * Safe method to create a node literal.  This method is necessary because of
   * several Jena issues.  In some cases, a Jena checks too early that the
   * given literal is in the lexical space of the datatype.  This results in
   * the exception DatatypeFormatException.  In other cases, Jena tries to
   * figure out the first non-derived base type, but the type passed in is
   * too high in the heirarcharly (e.g. xsd:anySimpleType) and Jena gets a
   * NPE.
   *
   * @param lexicalForm the lexical form of the literal
   * @param lang the language string (can be null)
   * @param dt the datatype of the literal (can be null)
   * @return the node literal created
   */
  static Node createLiteral(String lexicalForm, String lang, RDFDatatype dt) {
    try {
      return NodeFactory.createLiteral(lexicalForm, lang, dt);
    }
    catch (DatatypeFormatException e) {
      // Assert.fail always throws AssertionError, so the rethrow below is never reached and only
      // satisfies the compiler.
      Assert.fail("unable to create literal with datatype '" + dt.getURI()
          + "'.  This may happen because "
          + "Jena will sometimes check the wellformed-ness of "
          + "the literal too early (usually when computing a hashcode). "
          + "Please try removing the datatype from the test. " + "Error msg: "
          + e.getMessage());
      throw e;
    }
    catch (NullPointerException e) {
      Assert.fail("unable to create literal with datatype '" + dt.getURI()
          + "'.  This may happen because "
          + "Jena tries to figure out a base type and the current "
          + "type sits too high on the heirarchy (e.g. xsd:anySimpleType). "
          + "Please try removing the datatype from the test. " + "Error msg: "
          + e.getMessage());
      throw e;
    }
  }

  private static boolean quadGenerationTypeAlerted = false;

  private static void alertGenerationType() {
    // The messages are printed at most once per JVM because of the static flag.
    if (!quadGenerationTypeAlerted) {
      if (isDefaultGraphQuadsOnly()) {
        System.out.println("all generated data will be restricted to the default graph");
      }
      if (isNamedGraphQuadsOnly()) {
        System.out.println("all generated data will be restricted to named graphs");
      }
      quadGenerationTypeAlerted = true;
    }
  }

  /**
   * Create a list of triples.  Subject, predicate and object are not
   * duplicated anywhere in the list.
   *
   * The triples will be like:
   * <pre>
   *  Subj1   Pred1   Objc1
   *  Subj2   Pred2   "literal objc2"^^xsd:string
   *  Subj3   Pred3   "literal objc3"@en
   *  Subj4   Pred4   Objc4
   *  ...
   * </pre>
   *
   * @param numRows  the number of rows to create
   * @return the list of triples
   */
  static List<Triple> createTriples(int numRows) {
    return createTriples(numRows, false);
  }

  /**
   * Create a list of triples.  Subject, predicate and object are not
   * duplicated anywhere in the list.
   *
   * The triples will be like:
   * <pre>
   *  Subj1   Pred1   Objc1
   *  Subj2   Pred2   "literal objc2"^^xsd:string
   *  Subj3   Pred3   "literal objc3"@en
   *  Subj4   Pred4   Objc4
   *  ...
   * </pre>
   *
   * @param numRows  the number of rows to create
   * @param includeLongLiterals  if true, will add some literal that are
   *                             > 4k length
   * @return the list of triples
   */
  static List<Triple> createTriples(int numRows, boolean includeLongLiterals) {
    alertGenerationType();
    // The width of numRows sets the zero padding: 100 rows give "%03d" and "urn:subj007". "%%"
    // leaves a literal "%" for the second format call.
    int numDigits = Integer.toString(numRows).length();
    String subjStr = String.format("urn:subj%%0%dd", numDigits);
    String predStr = String.format("urn:pred%%0%dd", numDigits);
    String objStr = String.format("urn:objc%%0%dd", numDigits);
    String lit = String.format("literal objc%%0%dd", numDigits);
    List<Triple> result = new LinkedList<Triple>();
    for (int i = 0; i < numRows; i++) {
      Node subj = NodeFactory.createURI(String.format(subjStr, i));
      Node pred = NodeFactory.createURI(String.format(predStr, i));
      Node objc = null;
      // Objects cycle by i % 4: an IRI, an xsd:string literal, an "en"-tagged literal, then either
      // a 4000-character xsd:string literal when includeLongLiterals is set or an IRI.
      switch (i % 4) {
        case 0:
          objc = NodeFactory.createURI(String.format(objStr, i));
          break;
        case 1:
          objc =
              createLiteral(String.format(lit, i), XSDDatatype.XSDstring);
          break;
        case 2:
          objc = createLiteral(String.format(lit, i), "en");
          break;
        case 3:
          if (includeLongLiterals) {
            String strval = stretch(String.format(lit, i), 4000);
            objc = createLiteral(strval, XSDDatatype.XSDstring);
            break;
          }
          // fall through
        default:
          objc = NodeFactory.createURI(String.format(objStr, i));
      }
      Triple t = Triple.create(subj, pred, objc);
      result.add(t);
    }
    return result;
  }

  /**
   * Create some bad literals, these are literal string that are not in the
   * lexical space of their corresponding type.  The subject and predicates
   * are the same for each created triple.  The object literals are generated
   * based on the target data type and using a numbered string,
   * needed for uniqueness.
   * @return create triples with invalid literals
   */
  static List<Triple> createBadLiteralTriples() {

    // find all bad types
    Iterator i = TypeMapper.getInstance().listTypes();
    List<RDFDatatype> types = new LinkedList<RDFDatatype>();
    while (i.hasNext()) {
      RDFDatatype d = (RDFDatatype) i.next();
      if (skipType(d)) {
        continue;
      }
      // A type is kept only when it rejects the prefix followed by "123". Types that accept that
      // text are of no use as bad literals.
      if (!d.isValid(
          String.format("%s%03d", BAD_LITERAL_PREFIX, 123))) {
        types.add(d);
      }
    }

    // now generate corresponding triples
    int numRows = types.size();
    int numDigits = Integer.toString(numRows).length();
    List<Triple> result = new LinkedList<Triple>();
    Node subj = NodeFactory.createURI("urn:subjdatatype");
    Node pred = NodeFactory.createURI("urn:preddatatype");
    // BAD_LITERAL_PREFIX is inserted through %s, so its "%%" survives this call. The result is
    // then used as a format string, which turns "%%" into "%". The generated lexical forms
    // therefore hold a single "%" where the validity probe above kept "%%". With 12 types,
    // numDigits is 2 and the format ends in "%02d".
    String literalFormat =
        String.format("%s%%0%dd", BAD_LITERAL_PREFIX, numDigits);
    for (RDFDatatype d : types) {
      // numRows counts down, so objects are numbered from types.size() - 1 to 0. Subject and
      // predicate are shared by every triple, so this number is what keeps the triples distinct.
      Node objc =
          createLiteral(String.format(literalFormat, --numRows), d);
      Triple triple = Triple.create(subj, pred, objc);
      result.add(triple);
    }
    return result;
  }

  static List<Triple> createGoodLiteralTriples() {
    List<Triple> result = new LinkedList<Triple>();
    Iterator i = TypeMapper.getInstance().listTypes();
    while (i.hasNext()) {
      RDFDatatype d = (RDFDatatype) i.next();

      Set<String> values = RDFDatatypeValueFactory
          .generateValuesForDatatype(d);
      // Values are generated before the skip test, and at most 3 are used per type.
      if (skipType(d) || values.isEmpty()) {
        continue;
      }
      Node subj = NodeFactory.createURI("subj:datatype:" + d.getURI());
      Node pred = NodeFactory.createURI("pred:datatype:" + d.getURI());
      int valuesAdded = 0;
      for (String value : values) {
        Node objc = createLiteral(value, d);
        Triple triple = Triple.create(subj, pred, objc);
        result.add(triple);
        if (++valuesAdded >= 3) {
          break;
        }
      }
    }
    // test generating values from unknown type
    String ns = "http://oracle.com/fake";
    Node subj = NodeFactory.createURI("subj:datatype:" + ns);
    Node pred = NodeFactory.createURI("pred:datatype:" + ns);
    for (String value : RDFDatatypeValueFactory.generateAllValues()) {
      // The whole quoted "value"^^iri text becomes the lexical form of one literal, and no
      // datatype is passed.
      Node objc = NodeFactory.createLiteral(String.format("\"%s\"^^%s", value, ns));
      result.add(Triple.create(subj, pred, objc));
    }
    return result;
  }

  /**
   * Create a list of quads.  Subject, predicate and object are not
   * duplicated anywhere in the list.
   *
   * @param numRows  the number of rows to create
   * @param numGraphs  the number of graphs to create; may be 0
   * @return the list of quads
   */
  static List<Quad> createQuads(int numRows, int numGraphs) {
    return createQuads(numRows, numGraphs, false);
  }

  /**
   * Create a list of quads.  Subject, predicate and object are not
   * duplicated anywhere in the list.
   *
   * @param numRows  the number of rows to create
   * @param numGraphs  the number of graphs to create; may be 0
   * @param includeLongLiterals  if true, will add some literal that are
   *                             > 4k length
   * @return the list of quads
   */
  static List<Quad> createQuads(int numRows, int numGraphs,
      boolean includeLongLiterals) {
    alertGenerationType();
    int numDigitsGraph = Integer.toString(numGraphs).length();
    int numDigitsRow = Integer.toString(numRows).length();
    String grphStr = String.format("G%%0%dd", numDigitsGraph);
    String subjStr = String.format("urn:%%ssubj%%0%dd", numDigitsRow);
    String predStr = String.format("urn:%%spred%%0%dd", numDigitsRow);
    String objStr = String.format("urn:%%sobjc%%0%dd", numDigitsRow);
    String lit = String.format("literal %%sobjc%%0%dd", numDigitsRow);
    Node grph = null;
    int endGraphIndex = numGraphs;
    int startGraphIndex = 0;
    // Both restrictions never hold together, because isNamedGraphQuadsOnly returns false whenever
    // default-graph-only is set.
    if (isDefaultGraphQuadsOnly()) {
      endGraphIndex = 0;
    }
    if (isNamedGraphQuadsOnly()) {
      startGraphIndex = 1;
    }
    List<Quad> result = new LinkedList<Quad>();
    // The bounds are inclusive. Index 0 is the default graph and 1..numGraphs are named graphs, so
    // a full run yields (numGraphs + 1) * numRows quads; 3 graphs and 10 rows give 40. With
    // named-graph-only generation and numGraphs 0 the loop never runs and the list is empty.
    for (int graphIndex = startGraphIndex; graphIndex <= endGraphIndex;
        graphIndex++) {
      String grphVal;
      if (graphIndex == 0) {
        grphVal = "";
        grph = Quad.defaultGraphIRI;
      }
      else {
        grphVal = String.format(grphStr, graphIndex);
        grph = NodeFactory.createURI("urn:" + grphVal);
      }
      for (int i = 0; i < numRows; i++) {
        // The graph label is part of subject, predicate and object, so values stay unique across
        // graphs, e.g. "urn:G2subj05". The default graph uses an empty label, giving "urn:subj05".
        Node subj = NodeFactory.createURI(String.format(subjStr, grphVal, i));
        Node pred = NodeFactory.createURI(String.format(predStr, grphVal, i));
        Node objc = null;
        switch (i % 4) {
          case 0:
            objc = NodeFactory.createURI(String.format(objStr, grphVal, i));
            break;
          case 1:
            objc =
                createLiteral(String.format(lit, grphVal, i),
                    XSDDatatype.XSDstring);
            break;
          case 2:
            objc = createLiteral(String.format(lit, grphVal, i), "en");
            break;
          case 3:
            if (includeLongLiterals) {
              String strval =
                  stretch(String.format(lit, grphVal, i), 4000);
              objc = createLiteral(strval, XSDDatatype.XSDstring);
              break;
            }
            // fall through
          default:
            objc = NodeFactory.createURI(String.format(objStr, grphVal, i));
        }
        Quad q = new Quad(grph, subj, pred, objc);
        result.add(q);
      }
    }
    return result;
  }

  /**
   * Return the number of quads in graph that match quad pattern [* * * *].
   * If graph is a DatasetGraphOracleSem, its getSize method is used.
   * Otherwise this uses the Jena find method, which is a serial search.
   * @param graph the graph
   * @return the number of quads in the graph
   */
  static long getQuadCount(DatasetGraph graph) throws Exception {
    if (graph instanceof DatasetGraphOracleSem) {
      return ((DatasetGraphOracleSem) graph).getSize();
    }
    else {
      // ANY in all four positions matches every quad.
      Quad q =
          new Quad(Node.ANY, Node.ANY, Node.ANY, Node.ANY);
      Iterator<Quad> i =
          graph.find(q.getGraph(), q.getSubject(), q.getPredicate(),
              q.getObject());
      long count = 0;
      while (i.hasNext()) {
        i.next();
        ++count;
      }
      return count;
    }
  }
  
  /**
   * A fancy remove method.  Instead of just calling equals, we check
   * equality based on whatever DataType takes as means of comparison. This
   * method should be used for any literal types that may
   * not be matched exactly due to internal value comparison.  For example,
   * consider a comparison of xsd:float 0.0 with a literal, which could be
   * 0.00 or .0 etc. 
   * @param toRemove the triple to remove
   * @param target the collection to match against
   * @return true if the triple to remove existed in the collection
   */
  static boolean remove(Triple toRemove, Collection<? extends Triple> target) {
    // Stops at the first equivalent element, so at most one entry is removed per call.
    Iterator<? extends Triple> i = target.iterator();
    while (i.hasNext()) {
      Triple t = i.next();
      boolean remove = RDFDatatypeValueFactory.equivalent(toRemove, t);
      if (remove) {
        i.remove();
        return true;
      }
    }
    return false;
  }
  
  /**
   * Invoke a STATIC private method via reflection.
   *
   * @param c class on which the method is defined
   * @param methodName name of the method to invoke
   * @param args arguments to the method
   * @return value returned by the method or void
   */
  public static Object invokeStatic(Class<?> c,
      String methodName, Object... args)
      throws Exception {
    if (c == null) {
      throw new IllegalArgumentException("class must not be null");
    }
    if (methodName == null) {
      throw new IllegalArgumentException("method name must not be null");
    }
    Method method = findMethod(c, methodName);
    if (method == null) {
      throw new IllegalArgumentException("Unable to find method '"
          + methodName + "' in class '" + c + "'");
    }
    if (!Modifier.isStatic(method.getModifiers())) {
      throw new IllegalArgumentException("Method '" + method.getName()
          + "' in class '" + c + "' is not static");
    }
    // Needed to call private methods. Exceptions thrown by the target arrive wrapped in
    // InvocationTargetException.
    method.setAccessible(true);
    return invokeMethod(method, null, args);
  }

  /**
   * Invoke a private method via reflection.
   *
   * @param obj object on which to invoke the method
   * @param methodName name of the method to invoke
   * @param args arguments to the method
   * @return value returned by the method or void
   */
  public static Object invoke(Object obj,
      String methodName, Object... args)
      throws Exception {
    if (obj == null) {
      throw new IllegalArgumentException("target object must not be null");
    }
    if (methodName == null) {
      throw new IllegalArgumentException("method name must not be null");
    }
    // The search uses the runtime class, so a method declared only on a superclass is not found.
    Method method = findMethod(obj.getClass(), methodName);
    if (method == null) {
      throw new IllegalArgumentException("Unable to find method '"
          + methodName + "' in class '" + obj.getClass() + "'");
    }
    method.setAccessible(true);
    return invokeMethod(method, obj, args);
  }

  private static Object invokeMethod(Method m, Object obj, Object... args)
      throws Exception {
    Object o = m.invoke(obj, args);
    return o;
  }

  /**
   * Only methods declared on c itself are searched, not inherited ones. With overloads, the first
   * one getDeclaredMethods lists is taken, and that order is unspecified.
   */
  private static Method findMethod(Class<?> c, String methodName)
      throws Exception {
    Method[] methods = c.getDeclaredMethods();
    for (Method m : methods) {
      if (m.getName().equals(methodName)) {
        return m;
      }
    }
    return null;
  }

  /**
   * A fancy remove method.  Instead of just calling equals, we check
   * equality based on whatever DataType takes as means of comparison. This
   * method should be used for any literal types that may
   * not be matched exactly due to internal value comparison.  For example,
   * consider a comparison of xsd:float 0.0 with a literal, which could be
   * 0.00 or .0 etc. 
   * @param toRemove the quad to remove
   * @param target the collection to match against
   * @return true if the quad to remove existed in the collection.
   */
  static boolean remove(Quad toRemove,
      Collection<? extends Quad> target) {
    Iterator<? extends Quad> i = target.iterator();
    while (i.hasNext()) {
      Quad q = i.next();
      boolean remove = RDFDatatypeValueFactory.equivalent(toRemove, q);
      if (remove) {
        i.remove();
        return true;
      }
    }
    return false;
  }

  static void setJosekiConfigFile(String filename) {
    System.setProperty("org.joseki.rdfserver.config", filename);
  }

  static Server getJettyServer()
      throws Exception {
    int port = getSystemProperty(WEBPORT_PROP, 8080);
    return getJettyServer(port);
  }

  static Server getJettyServer(int port)
      throws Exception {
    String fallBack = getSystemProperty(TESTDIR_PROP, ".");
    String d = getSystemProperty(WEBAPPDIR_PROP, fallBack);
    return getJettyServer(port, d);
  }

  static Server getJettyServer(int port, String d)
      throws Exception {
    // Port 0 passes this check.
    if (port < 0) {
      throw new IllegalArgumentException(
          "illegal listening port for server: " + port);
    }
    if (d == null) {
      throw new IllegalArgumentException(
          "webapp directory must not be null");
    }
    File dir = new File(d);
    if (!dir.exists()) {
      throw new IllegalArgumentException(
          "webapp directory does not exist " + d);
    }
    if (!dir.isDirectory()) {
      throw new IllegalArgumentException(
          "webapp path " + dir.getAbsolutePath() + " is not a directory");
    }
    Server jettyServer = new Server();
    Connector connector = new BlockingChannelConnector();
    connector.setPort(port);
    // 16 KB request header buffer.
    connector.setHeaderBufferSize(16*1024);
    jettyServer.addConnector(connector);
    WebAppContext webapp = new WebAppContext(jettyServer, d, "/");
    // false gives the webapp's own classes precedence over the parent class loader.
    webapp.setParentLoaderPriority(false);
    webapp.setServerClasses(new String[] {
        // the leading - excludes org.mortbay.jetty.plus.jaas from the
        // server classes
        "-org.mortbay.jetty.plus.jaas.", "org.mortbay.jetty."
    });

    jettyServer.addHandler(webapp);
    return jettyServer;
  }

  static void startJettyServer(Server server)
      throws Exception {
    server.start();
    for (Handler h : server.getHandlers()) {
      if (!h.isStarted()) {
        log.warn("Jetty handler not started after starting server: " + h);
        // Waits up to SERVER_STARTSTOP_TIMEOUT (30000 ms), polling every 250 ms, which is up to
        // 120 checks per handler.
        long expire = System.currentTimeMillis() + SERVER_STARTSTOP_TIMEOUT;
        while (!h.isStarted() && System.currentTimeMillis() < expire) {
          try {
            Thread.sleep(250);
          }
          catch (Exception e) {
          /* don't care */
          }
        }
        if (!h.isStarted()) {
          throw new RuntimeException(
              "timed out trying to start server component: " + h);
        }
      }
    }
  }

  static void stopJettyServer(Server server)
      throws Exception {
    server.stop();
    // join waits for the server threads to end before the handlers are checked.
    server.join();
    for (Handler h : server.getHandlers()) {
      if (!h.isStopped()) {
        log.warn("Jetty handler still running after stopping server: " + h);
        // A stop is forced only on a handler that has not begun stopping. One already stopping is
        // just waited for.
        if (!h.isStopping() && !h.isStopped()) {
          log.error("Jetty handler is not stopping, forcing stop");
          h.stop();
        }
        long expire = System.currentTimeMillis() + SERVER_STARTSTOP_TIMEOUT;
        while (h.isStopping() && !h.isStopped() &&
            System.currentTimeMillis() < expire) {
          try {
            Thread.sleep(250);
          }
          catch (Exception e) {
          /* don't care */
          }
        }
        if (!h.isStopped()) {
          throw new RuntimeException(
              "timed out trying to stop server component: " + h);
        }
      }
    }
  }

  /**
   * Sink that feeds RIOT-parsed quads to Oracle storage. Exactly one of ds and g is set. flush and
   * close do nothing, because the caller owns the target.
   */
  private static class OracleSink
      implements
      Sink<Quad> {

    private DatasetGraphOracleSem ds;

    private OracleGraphBase g;

    public OracleSink(OracleGraphBase g)
        throws Exception {
      this.g = g;
      this.ds = null;
    }

    public OracleSink(DatasetGraphOracleSem d)
        throws Exception {
      this.g = null;
      this.ds = d;
    }

    @Override
    public void flush() {
    }

    @Override
    public void send(Quad q) {
      // With a dataset every quad is added, named graphs included.
      if (ds != null) {
        ds.add(q);
      }
      else {
        // a plain graph only takes default graph quads
        if (q.getGraph() != null && !Quad.isDefaultGraph(q.getGraph())) {
          return;
        }
        g.add(q.asTriple());
      }
    }

    @Override
    public void close() {
    }
  }

  public static class StopWatch {

    /**
     * volatile, so a thread reading the duration sees the latest start and end.
     */
    private volatile long start;

    private volatile long end;

    public StopWatch() {
      reset();
    }

    public void start() {
      reset();
      this.start = System.currentTimeMillis();
    }

    public void stop() {
      end = System.currentTimeMillis();
    }

    private void reset() {
      start = -1;
      end = -1;
    }

    public long getDurationInMillis() {
      // Reading the duration stops a running watch, so later reads return the same value until
      // start() is called again.
      if (end == -1) {
        stop();
      }
      return end - start;
    }

    public double getDurationInSecs() {
      return getDurationInMillis() / 1000.0;
    }
  }
}
