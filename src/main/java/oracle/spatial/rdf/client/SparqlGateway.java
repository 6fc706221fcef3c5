/*
 * Serves an HTTP endpoint that loads a SPARQL query, runs it against a SPARQL endpoint and returns
 * the XML results, optionally reshaped by an XSLT stylesheet. init reads deployment parameters
 * into instance fields and looks up an optional database data source. Each GET or POST then goes
 * through processRequest, which calls getMetaData twice: once for the query and once for the
 * stylesheet. Each can come from the web application, a repository directory, a repository URL,
 * the database or the request itself. The query is sent through Jena or as a plain HTTP GET; in
 * best-effort mode, growing LIMIT variants run in parallel batches within one shared time budget.
 */
package oracle.spatial.rdf.client;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;
import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.spatial.rdf.client.jena.OracleUtils;
import oracle.spatial.rdf.client.jena.SGDBHandler;
import oracle.spatial.rdf.client.jena.SimpleLog;

import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.ResultSet;
import org.apache.jena.query.ResultSetFormatter;
import org.w3c.dom.Node;

public class  SparqlGateway  extends HttpServlet 
{
  private static final long serialVersionUID = 1L;  
     
  /**
   * Shared static logger; the QueryExecutor threads and the static helpers log through it too.
   */
  static SimpleLog ms_log = SimpleLog.getLog(SparqlGateway.class);
  
  public static SimpleLog getLogger()
  {
    return ms_log;
  }
  
  /**
   * Minimal empty SPARQL XML result document. It is returned when a call times out or finds no
   * resource, or when best-effort mode gets no answer, and isResultReady compares replies against
   * it with equals to treat such replies as failures.
   */
  private static final String ms_szEmptySPARQLXML =  
    "<sparql xmlns=\"http://www.w3.org/2005/sparql-results#\" " + 
           "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + 
           "xsi:schemaLocation=\"http://www.w3.org/2001/sw/DataAccess/rf1/result2.xsd\"> " + 
    "<results/>" + 
    "</sparql>";
  
  /**
   * Set by init; it stays null when the data source lookup fails, which makes getConn return null
   * so that database ids fall through to the encoded request parameter.
   */
  private DataSource m_ds = null; 
  /**
   * Base directory for fq and fx lookups; the raw strings below hold the init parameters before
   * they are parsed.
   */
  private String m_szQueryRepoFileDir ;  
  private String m_szQueryRepoUrl ;
  private String m_szQueryMaxRounds ;
  private String m_szQueryMaxThreads ;  
  /**
   * Defaults used when the init parameters are missing or not integers. Rounds bounds how many
   * LIMIT variants are generated and threads bounds how many of them run at once.
   */
  private int m_iQueryMaxRounds = 10;
  private int m_iQueryMaxThreads= 3;
  
  public void init(ServletConfig config)  throws ServletException 
  {
    // super.init must run first so that getServletContext works in later requests.
    super.init(config);

    Connection conn = null;
    try
    {
      m_szQueryRepoFileDir   = config.getInitParameter("sparql_gateway_repository_filedir");
      m_szQueryRepoUrl       = config.getInitParameter("sparql_gateway_repository_url");
      m_szQueryMaxRounds     = config.getInitParameter("sparql_gateway_besteffort_maxrounds");            
      m_szQueryMaxThreads    = config.getInitParameter("sparql_gateway_besteffort_maxthreads");            
      
      // Catching Throwable also covers an absent parameter, because Integer.parseInt(null) throws
      // NumberFormatException; for example "abc" yields 10. Values are not range-checked, so a
      // thread count of 0 makes executeInBestEffort stop before its first batch.
      try { m_iQueryMaxRounds = Integer.parseInt(m_szQueryMaxRounds); } catch (Throwable t) { m_iQueryMaxRounds = 10;}
      try { m_iQueryMaxThreads = Integer.parseInt(m_szQueryMaxThreads); } catch (Throwable t) { m_iQueryMaxThreads = 3;}

      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("init: m_szQueryRepoFileDir ", m_szQueryRepoFileDir);
        ms_log.debug("init: m_szQueryRepoUrl     ", m_szQueryRepoUrl);
        ms_log.debug("init: m_iQueryMaxRounds    ", Integer.toString(m_iQueryMaxRounds));
        ms_log.debug("init: m_iQueryMaxThreads   ", Integer.toString(m_iQueryMaxThreads));

         
        ms_log.debug("init: locating OracleSGDS");        
      }

      // Only a thrown exception clears the directory setting, for instance when the parameter is
      // absent and new File(null) throws. A path that exists but is not a directory is kept and
      // simply not logged as a directory.
      try
      {
        File f = new File(m_szQueryRepoFileDir);
        if (f != null && f.isDirectory())
        {
          ms_log.debug("init: m_szQueryRepoFileDir is a directory");
        }
      }
      catch (Throwable t)
      {
        ms_log.debug("init: m_szQueryRepoFileDir is not a directory ", t);
        m_szQueryRepoFileDir = null;
      }

      // Looked up under the name OracleSGDS. Any failure from here on is logged and init still
      // completes, so the servlet runs without a database.
      m_ds = OracleUtils.getDataSource("OracleSGDS");
      
      ms_log.debug("init: done locating OracleSGDS");        

      // One connection is opened only so that SGDBHandler can initialize; the finally block closes
      // it, and no connection is kept for requests.
      conn = m_ds.getConnection();
      conn.setAutoCommit(false);
      
      SGDBHandler sgdb = SGDBHandler.getInstance(conn);
      sgdb.init();
    }
    catch (Throwable t)
    {
      // go ahead and return without using the database
      ms_log.debug("init: DataSource OracleSGDS is not ready or mis-configured. Go ahead without using the database");
      ms_log.debug("init: exception " + t.toString());
    }
    finally
    {
      if (conn != null)
      {
        try 
        { 
          conn.close();
        }
        catch (Throwable t2) 
        { 
          ms_log.debug("init: throwable ", t2);
        }
      }
    }
  }
  
  /**
   * Opens a fresh connection per call with auto-commit off, or returns null when no data source
   * was found; callers must close it.
   */
  private Connection getConn() 
    throws SQLException
  {
    Connection conn = null;
    
    if (m_ds != null)
    {
      conn = m_ds.getConnection();
      conn.setAutoCommit(false);
    }
    return conn;
  }
  
  /**
   * Reads a text file with the platform default charset and joins its lines with a single "\n".
   * Line ends are normalized and no trailing newline is kept, so an empty file gives "".
   */
  private static String readFile(File file) 
    throws IOException, FileNotFoundException
  {
    ms_log.debug("readFile: start with file name ", file);
    BufferedReader br = null;
    StringBuilder sb = new StringBuilder();
    
    try
    {
      String szTmp = null;    
      int iCount = 0;
          
      br = new BufferedReader(new FileReader(file));
      while ((szTmp = br.readLine()) != null)
      {
        if (iCount > 0)
        {
          sb.append("\n");
        }
        
        sb.append(szTmp);
        iCount++;
      }

      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("readFile: file contents ", sb.toString());
      }
    } finally 
    {
        if (br != null) 
          br.close();
    }
    
    return sb.toString();
  }
  
  private static String readFile(String szFN)
    throws IOException, FileNotFoundException
  {
    return readFile(new File(szFN));
  }
  
  /**
   * Runs the query through Jena against the endpoint and serializes the result as SPARQL XML. Only
   * SELECT queries work because execSelect is called, and no timeout or best-effort handling
   * applies. The execution is closed even when execSelect or the formatting throws.
   */
  private static String executeViaJena(String szSparqlQuery, String szSparqlEndpoint)
  {
    Query query = QueryFactory.create(szSparqlQuery);     
    QueryExecution qe = QueryExecutionFactory.sparqlService(szSparqlEndpoint,  query) ;
    String szXMLOutput = null;
    try
    {
      ResultSet sparqlResults = qe.execSelect() ;
      szXMLOutput = ResultSetFormatter.asXMLString(sparqlResults);
    }
    finally
    {
      qe.close();
    }
    if (ms_log.isDebugEnabled())
    {
      ms_log.debug("executeViaJena: ", szXMLOutput);
    }
    
    return szXMLOutput;
  }
  
  /**
   * Fetches a repository document as UTF-8 text with lines joined by "\n". Unlike httpCallout, it
   * sets no timeout and no Accept header, and every exception reaches the caller.
   */
  private String readFromURL(String szURL) 
     throws UnsupportedEncodingException, MalformedURLException, IOException
  {
    ms_log.debug("readFromURL: starts with URL ", szURL);
    
    String szCharsetJava = "UTF-8";
    URL urlOrg = new URL(szURL);
    URLConnection uc = urlOrg.openConnection();
    BufferedReader brPage = null;
    InputStream isUrl = null;
    Reader readerPage = null;
    try
    {
      isUrl = uc.getInputStream();
      readerPage = new InputStreamReader(isUrl, szCharsetJava);
      
      StringBuilder sbPageContents = new StringBuilder();
      String szTmp = null;    
      int iCount = 0;
      brPage = new BufferedReader(readerPage);
      while ((szTmp = brPage.readLine()) != null)
      {
        if (iCount > 0)
        {
          sbPageContents.append("\n");
        }
        
        sbPageContents.append(szTmp);
        iCount++;
      }
      
      return sbPageContents.toString();
    }
    finally
    {
      // Each close is wrapped on its own, so a failure closing one reader still lets the others
      // close.
      try { if (brPage != null) brPage.close(); } catch (Throwable t) {}
      try { if (readerPage != null) readerPage.close(); } catch (Throwable t) {}
      try { if (isUrl != null) isUrl.close(); } catch (Throwable t) {}
    }
    
  }

  /**
   * Single-URL form: it passes no variant list, so the best-effort branch is never taken and the
   * reply comes from one httpCallout.
   */
  private String executeViaHTTP(String szSparqlUrlAndQuery, int iTimeout) 
    throws UnsupportedEncodingException, MalformedURLException, IOException, SocketTimeoutException
  {
    return executeViaHTTP(szSparqlUrlAndQuery, null, iTimeout, false, 1);
  }
  
  /**
   * Runs the URLs in order, in batches of at most iMaxThreads threads, and waits for each batch to
   * finish. Every batch gets whatever is left of iTimeout since the start, so the whole run shares
   * one budget. Variants are ordered by growing limit, so the answer kept from a batch is its
   * highest-index success, and a later successful batch replaces it. The run stops after the last
   * URL, after a batch with no success, or when at most 1 ms remains; with no answer at all, the
   * empty result document is returned.
   */
  private static String executeInBestEffort(
    String[] saSparqlUrlAndQueries,    
    int iTimeout,
    int iMaxThreads
  )
  {
    String szBestAnswer = null;
    int iBestQueryIdx = 0;
    long lStartTime = System.currentTimeMillis();
    
    Thread[] threads = null;
    QueryExecutor[] qes = null;
    int iIdxQuery = 0;
    int iRound = 0;
    
    for (;;)
    {
      if (iIdxQuery >= saSparqlUrlAndQueries.length)
      {
         break;
      }
      
      iRound++;
      // For example, 5 URLs and 3 threads give one batch of URLs 0 to 2 and then one of URLs 3 and
      // 4. A thread count of 0 or less makes the batch size at most 0 and ends the run.
      int iBatchSize = Math.min(iMaxThreads, saSparqlUrlAndQueries.length-iIdxQuery);
      if (iBatchSize <= 0) break;
      
      threads = new Thread[iBatchSize];
      qes = new QueryExecutor[iBatchSize];

      long lCurTime = System.currentTimeMillis();
      // Remaining budget in ms: with iTimeout 5000 and 3200 ms already spent, this batch gets 1800
      // ms as both its connect and read timeout.
      int iAdjustedTimeout = (int)(iTimeout + lStartTime - lCurTime); 
 
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("executeInBestEffort: iBatchSize ", Integer.toString(iBatchSize) + " , adjusted timeout " + Integer.toString(iAdjustedTimeout));
        ms_log.debug("executeInBestEffort: round # ", Integer.toString(iRound));
      }
      
      if (iAdjustedTimeout <= 1)
      {
        break;
      }
      
      try
      {
        for (int idx = 0; idx < iBatchSize; idx++)
        {
          qes[idx] = new QueryExecutor(saSparqlUrlAndQueries[iIdxQuery + idx], iAdjustedTimeout);
          threads[idx] = new Thread(qes[idx], qes[idx].getName());
          threads[idx].start();
        }

        // Every thread of the batch is joined before any result is read, so a batch lasts as long
        // as its slowest query, which the adjusted timeout bounds.
        for (int idx = 0; idx < iBatchSize; idx++)
        {
          threads[idx].join();    
        }
      }
      catch (InterruptedException ie)
      {
        ms_log.debug("executeInBestEffort: InterruptedException ", ie);
      } 
      
      boolean bAtLeastOneQuerySucceed = false;
      // Scans from the end, so the first ready executor found is the one with the largest limit in
      // this batch. iBestQueryIdx is an index within the batch and is used only for logging.
      for (int idx = iBatchSize -1; idx >= 0; idx--)
      {
        if (!qes[idx].isResultReady()) continue;
        
        bAtLeastOneQuerySucceed = true;
        iBestQueryIdx = idx;
        szBestAnswer = qes[idx].getResult();
        if (ms_log.isDebugEnabled())
        {
          ms_log.debug("executeInBestEffort: iBestQueryIdx ", Integer.toString(iBestQueryIdx));
          ms_log.debug("executeInBestEffort: best answer length ", Integer.valueOf(szBestAnswer.length()));
        }
        break;
      }
      
      // A batch with no success ends the run. The answer from an earlier batch, if any, is kept,
      // and the remaining, larger variants are not tried.
      if (bAtLeastOneQuerySucceed)
      {
        iIdxQuery += iBatchSize;
      }
      else
      {
        ms_log.debug("executeInBestEffort: none succeeded. No point to move on");
        break;
      }
    }
    
    ms_log.debug("executeInBestEffort: done");
    
    if (szBestAnswer == null)
    {
      ms_log.debug("executeInBestEffort: done returning empty SPARQL XML");
      return ms_szEmptySPARQLXML;
    }
    
    return szBestAnswer;
  }

  /**
   * Takes the best-effort path only when it is requested and there are at least two variant URLs.
   * A null list, or the single URL produced for LIMIT 0, goes through one plain httpCallout of
   * szSparqlUrlAndQuery.
   */
  private static String executeViaHTTP(
    String szSparqlUrlAndQuery, 
    String[] saSparqlUrlAndQueries,
    int iTimeout,
    boolean bBestEffort,
    int iQueryMaxThreads
  ) 
    throws UnsupportedEncodingException, MalformedURLException, IOException, SocketTimeoutException
  {
    if (bBestEffort && saSparqlUrlAndQueries != null && saSparqlUrlAndQueries.length > 1)
    {      
      return executeInBestEffort(saSparqlUrlAndQueries, iTimeout, iQueryMaxThreads);
    }
    
    String szRet = httpCallout(szSparqlUrlAndQuery, iTimeout, false);
    return szRet;
  }
  
  /**
   * Performs a GET with iTimeout as both the connect and the read timeout (0 means no timeout),
   * asks for SPARQL XML results, and returns the body as UTF-8 text with lines joined by "\n". A
   * timeout or a FileNotFoundException gives null when bReturnNullWhenTimeout is set and the empty
   * result document otherwise. Other I/O errors propagate.
   */
  static String httpCallout(
    String szSparqlUrlAndQuery, 
    int iTimeout,
    boolean bReturnNullWhenTimeout    
  )
     throws UnsupportedEncodingException, MalformedURLException, IOException
  {
    String szCharsetJava = "UTF-8";
    InputStream isUrl = null;
    URL urlOrg = new URL(szSparqlUrlAndQuery);
    URLConnection uc = null;
    Reader readerPage = null;
    BufferedReader brPage = null;
    
    try
    {
      uc = urlOrg.openConnection();
      uc.setConnectTimeout(iTimeout);
      uc.setReadTimeout(iTimeout);
      uc.setRequestProperty("Accept", "application/sparql-results+xml");
      StringBuilder sbPageContents = new StringBuilder();
      
      isUrl = uc.getInputStream();      
      readerPage = new InputStreamReader(isUrl, szCharsetJava);
      
      String szTmp = null;    
      int iCount = 0;
      brPage = new BufferedReader(readerPage);
      while ((szTmp = brPage.readLine()) != null)
      {
        if (iCount > 0)
        {
          sbPageContents.append("\n");
        }

        sbPageContents.append(szTmp);
        iCount++;
      }
      
      return sbPageContents.toString();
    }
    catch (SocketTimeoutException ste)
    {
      ms_log.debug("httpCallout: time out");
      if (bReturnNullWhenTimeout)
      {
        return null;
      }
      return ms_szEmptySPARQLXML;
    }
    catch (FileNotFoundException fnfe)
    {
      ms_log.debug("httpCallout: file not found");
      if (bReturnNullWhenTimeout)
      {
        return null;
      }
      return ms_szEmptySPARQLXML;
    }
    finally
    {
      try { if (brPage != null) brPage.close(); } catch (Throwable t) {}
      try { if (readerPage != null) readerPage.close(); } catch (Throwable t) {}
      try { if (isUrl != null) isUrl.close(); } catch (Throwable t) {}
    }
  }
  
  /**
   * GET and POST both end in processRequest, so parameters are read the same way for either
   * method.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res) 
    throws IOException, ServletException
  {
    processRequest(req, res);
  }
  
  /**
   * Resolves either the SPARQL query (bXslt false, parameters wq, fq, uq, dq, eq) or the XSLT
   * (bXslt true, parameters wx, fx, ux, dx, ex). The first non-empty source wins, in this order:
   * web application file, repository file, repository URL, database id, and finally the encoded
   * text itself. When all five parameters are absent, a default file from the web application is
   * used. Anything that cannot be resolved ends in a ServletException.
   */
  private String getMetaData(
    HttpServletRequest req, 
    boolean bXslt, 
    ServletContext sc,
    String szQueryRepoFileDir
  ) 
    throws IOException, FileNotFoundException, ServletException, SQLException
  {
    String szWar = null, szFil = null, szUrl = null, szDb = null, szEnc = null;
    String szMarker = "Xslt";
    if (bXslt)
    {
      szWar = req.getParameter("wx"); // war
      szFil= req.getParameter("fx"); // file name under the directory sparql_gateway_repository_filedir
      szUrl = req.getParameter("ux"); // name appended to sparql_gateway_repository_url
      szDb = req.getParameter("dx"); // database xslt id
      szEnc = req.getParameter("ex"); // encoded xslt
      
      // Only a request with all five parameters absent gets the default. For example, wq="" alone
      // ends in the final exception, while eq="" alone returns an empty string.
      if (szWar == null && 
          szFil == null && 
          szUrl == null && 
          szDb == null &&
          szEnc == null 
      )
      {
        ms_log.debug("getMetaData: use default.xslt in the war file");
        szWar = "default.xslt"; // use default.xslt
      }
    }
    else
    {
      szWar = req.getParameter("wq"); // war
      szFil= req.getParameter("fq"); // file name under the directory sparql_gateway_repository_filedir
      szUrl = req.getParameter("uq"); // name appended to sparql_gateway_repository_url
      szDb = req.getParameter("dq"); // sparql query id
      szEnc = req.getParameter("eq"); // sparql query
      
      szMarker = "SPARQL";
      if (szWar == null && 
          szFil == null && 
          szUrl == null && 
          szDb == null &&
          szEnc == null 
      )
      {
        ms_log.debug("getMetaData: use qb1.sparql in the war file");
        szWar = "qb1.sparql";
      }
    }
    
    // Segments are checked after backslashes become slashes, and any segment equal to WEB-INF or
    // META-INF in any letter case is refused. For example "a\web-inf/web.xml" is rejected, while
    // "a/b.sparql" passes.
    if (szWar != null && szWar.trim().length() > 0)
    {
      for (String szWarPart : szWar.trim().replace('\\', '/').split("/"))
      {
        if (szWarPart.equalsIgnoreCase("WEB-INF") || szWarPart.equalsIgnoreCase("META-INF"))
        {
          throw new ServletException("Cannot fetch " + szMarker);
        }
      }
      // getRealPath maps the name into the deployed web application directory, and readFile then
      // reads that file.
      String szWarFN = sc.getRealPath(szWar.trim());
      
      ms_log.debug("getMetaData: war location ", szWarFN);
      
      String szContent = readFile(szWarFN);
      
      return szContent;
    }
    else if (szFil != null && szFil.trim().length() > 0)
    {
      ms_log.debug("getMetaData: original name ", szFil);
      // Quotes, "..", "&" and "#" each become an underscore; for example "../q1.sparql" turns into
      // "_/q1.sparql".
      szFil = szFil.trim().replace("'", "_").replace("\"","_").replace("..", "_").replace("&", "_").replace("#", "_");
      ms_log.debug("getMetaData: processed name ", szFil);
      
      // The check reads the instance field while the file path uses the argument; processRequest
      // passes that same field, so both hold the same value.
      if (m_szQueryRepoFileDir != null)
      {
        try
        {
          File f = new File(szQueryRepoFileDir, szFil);
          String szContent = readFile(f);
          
          return szContent;
        }
        catch (Exception e)
        {
          throw new ServletException("Error reading from sparql_gateway_repository_filedir ", e);
        }
      }
      else
      {
        throw new ServletException("Incorrect sparql_gateway_repository_filedir setting in web.xml");
      }
    }
    else if (szUrl != null && szUrl.trim().length() > 0)
    {
      ms_log.debug("getMetaData: original name for url ", szUrl);
      
      // Same character replacement as for files. The result is appended to the base URL with no
      // separator added, so the configured URL must end exactly where the name should begin.
      szUrl = szUrl.trim().replace("'", "_").replace("\"","_").replace("..", "_").replace("&", "_").replace("#", "_");
      if (m_szQueryRepoUrl != null)
      {
        String szFinalUrl = m_szQueryRepoUrl + szUrl;      
        ms_log.debug("getMetaData: read metadata from this url ", szFinalUrl);
        return readFromURL(szFinalUrl);
      }
      else
      {
        throw new ServletException("Incorrect setting of sparql_gateway_repository_url ");
      }
    }
    else if (szDb != null)
    {
      int iQid = 0;
      // The id must parse as a decimal int: "7" works, while "q7" raises a ServletException with
      // the parse error as its cause.
      try { iQid = Integer.parseInt(szDb); } catch (Exception e) { throw new ServletException("Invalid id " + szDb, e); }
      ms_log.debug("getMetaData: iQid = ", szDb);
      Connection conn = null;
      try
      {
        long lStartTime = System.currentTimeMillis();
        conn = getConn();
        long lEndTime = System.currentTimeMillis();
        if (ms_log != null)
        {
          ms_log.debug("getMetaData: getConn time spent in ms ", Long.toString(lEndTime - lStartTime));
        }
        
        // Without a data source, conn is null, this block is skipped, and control falls through to
        // the encoded parameter below.
        if (conn != null)
        {
          StringBuilder sbQuery = new StringBuilder();
          StringBuilder sbDesc = new StringBuilder();
          
          if (bXslt)
          {
            SGDBHandler.getXslt(conn, iQid, sbQuery, sbDesc);
            ms_log.debug("getMetaData: read XSLT from DB ", sbQuery.toString());
          }
          else
          {
            SGDBHandler.getSparqlQuery(conn, iQid, sbQuery, sbDesc);
            ms_log.debug("getMetaData: read SPARQL from DB ", sbQuery.toString());
          }
          
          return sbQuery.toString();
        }
      }
      finally 
      {
        // Closed here on success as well as on failure, since each lookup opens its own
        // connection.
        if (conn != null)
        {
          conn.close();
        }
      }
    }
    
    // also reached when no database connection is available
    if (szEnc != null)
    {
      return szEnc;
    }
    
    throw new ServletException("Cannot fetch " + szMarker);
  }
  
  /**
   * Accepts any string that starts with t or T, so "true", "T" and "tx" are true, while null, ""
   * and "yes" are false.
   */
  static boolean isTrue(String s)
  {
    if (s != null && (s.startsWith("t") || s.startsWith("T")))
    {
      return true;
    }
    
    return false;
  }
  
  /**
   * Reads the number after a LIMIT keyword. Whitespace is skipped anywhere, digits are collected
   * up to the first other character, and everything from that character on goes into sbRemaining.
   * For example, " 50 OFFSET 5" gives 50 with "OFFSET 5" remaining, and " 5 0" also gives 50. With
   * no digits, or a value beyond int range, it returns 10.
   */
  static int parseLimitValue(String szContentAfterLimit, StringBuilder sbRemaining)
  {
    if (ms_log.isDebugEnabled())
    {
      ms_log.debug("parseLimitValue: starts with szContentAfterLimit ", szContentAfterLimit);
    }
    
    char[] caContents = szContentAfterLimit.toCharArray();
    StringBuilder sbNumber = new StringBuilder();
    int iRemainingStartPos = caContents.length;
    
    for (int idx = 0; idx < caContents.length; idx++)
    {
      char c = caContents[idx];
      if (c == '\n' || c == ' ' || c == '\r' || c == '\t')
      {
        continue;
      }
      if (c < '0' || c > '9')
      {
        iRemainingStartPos = idx;
        break;
      }
      sbNumber.append(c);
    }
    
    // When no stop character was met, the start stays at the array length and sbRemaining gets
    // nothing.
    for (int idx = iRemainingStartPos; idx < caContents.length; idx++)
    {
      sbRemaining.append(caContents[idx]);
    }
    
    if (ms_log.isDebugEnabled())
    {
      ms_log.debug("parseLimitValue: limit value in string ", sbNumber.toString());
      ms_log.debug("parseLimitValue: sbRemaining ", sbRemaining.toString());
    }
    
    int iLimitValue = 10;    
    try
    {
      iLimitValue = Integer.parseInt(sbNumber.toString());
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("parseLimitValue: true limit value setting  ", Integer.toString(iLimitValue));
      }
    }
    catch (Exception e)
    {
      ms_log.debug("parseLimitValue: not a valid int ", sbNumber.toString());
    }
    
    return iLimitValue;
  }
  
  /**
   * Every JVM supports UTF-8, so the checked exception is only wrapped in an unchecked one.
   */
  private static String encodeUtf8(String s)
  {
    try
    {
      return URLEncoder.encode(s, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Builds the best-effort variant URLs: each is the endpoint plus a query parameter holding the
   * query with a limit taken from generateSequence. It returns null when best effort is off, when
   * fewer than two rounds are allowed, or when the query has no closing brace at index 8 or later.
   * A query with LIMIT 0 gives one unchanged URL. In all of these cases executeViaHTTP makes a
   * single plain call instead.
   */
  private static String[] generateBestEffortQueries(
    String szEncodedEndpoint, 
    String szSparqlQuery, 
    boolean bBestEffort,
    int iQueryMaxRounds
  )
  {
    if (!bBestEffort)
    {
      ms_log.debug("generateBestEffortQueries: quit because best effort is not set");
      return null;
    }
    
    if (iQueryMaxRounds <= 1) 
    {
      ms_log.debug("generateBestEffortQueries: quit because m_iQueryMaxRounds <= 1");
      return null; // no way to control
    }

    // look for the last } 
    int iIdxLastCurBracket = szSparqlQuery.lastIndexOf("}");
    // "select*{}" has 9 characters, so the last "}" must sit at index 8 or later; -1, meaning no
    // brace, also fails this test.
    if (iIdxLastCurBracket < "select*{}".length() - 1)
    {
      ms_log.debug("generateBestEffortQueries: query too short");
      return null; // this is too short. Or it just does not contain any }
    }
   
    // convert to upper case without deciding to convert or not.
    // Ok as we are working with non-symbols
    String szLastPortion = szSparqlQuery.substring(iIdxLastCurBracket).toUpperCase();
    
    if (ms_log.isDebugEnabled())
    {
      ms_log.debug("generateBestEffortQueries: szLastPortion ", szLastPortion);
    }
    
    // how about the limit setting ?
    int iLimitValue = 0;
    
    List<String> szList = new ArrayList<String>();
    boolean bQueryHasLimit = false;
    StringBuilder sbRemaining = new StringBuilder();
    String szSparqlQueryBeforeLimit = szSparqlQuery;
    
    // A LIMIT counts only after the last "}", matched in upper case, so "limit 50" and "Limit 50"
    // both count, while a LIMIT inside an earlier group does not. The query is then cut at the
    // last LIMIT in the whole text, and the clauses after the number are kept, upper-cased, in
    // sbRemaining.
    if (szLastPortion.indexOf("LIMIT") >= 0)
    {
      // the original query contains the limit statement
      // ignore the original limit statement
      szSparqlQueryBeforeLimit = szSparqlQuery.substring(0, szSparqlQuery.toUpperCase().lastIndexOf("LIMIT"));
      ms_log.debug("generateBestEffortQueries: szSparqlQueryBeforeLimit ", szSparqlQueryBeforeLimit);
      bQueryHasLimit = true;
      iLimitValue = parseLimitValue(
                            szLastPortion.substring(szLastPortion.indexOf("LIMIT") + "LIMIT".length()), // skip the limit keyword
                            sbRemaining);
      
      // Zero comes back only for an explicit number 0 such as "LIMIT 0"; a LIMIT with no number
      // gives 10.
      if (iLimitValue == 0)
      {
        // limit 0 setting. Use the query as is
        ms_log.debug("generateBestEffortQueries: has a limit 0 setting. use the query as is");
        StringBuffer sbTmp = new StringBuffer(szEncodedEndpoint);
        sbTmp.append("?query=").append(encodeUtf8(szSparqlQuery));
        szList.add(sbTmp.toString());
        
        return szList.toArray(new String[0]);
      }
    }
    else
    {
      iLimitValue = 0;
    }
    
    // Limits rising from 1 to the query's own limit, or towards 1000000 when the query has none; a
    // 0 entry marks the unlimited query.
    int[] iaSeq = generateSequence(iQueryMaxRounds, 10, iLimitValue, 1000000);
    
    // Without an original LIMIT, each new value adds a variant with " limit n" appended. The first
    // 0 adds the unchanged query as the final variant and ends the list; for example, the values
    // 1, 11, 38, 0 give three limited variants followed by the plain query.
    if (!bQueryHasLimit)
    {
      int iPrevValue = -1;
      
      for (int idx = 0; idx < iaSeq.length; idx++)
      {
        if (iaSeq[idx] == 0)
        {
          // the last one
          StringBuffer sbTmp = new StringBuffer(szEncodedEndpoint);
          sbTmp.append("?query=").append(encodeUtf8(szSparqlQuery));
          if (ms_log.isDebugEnabled())
          {
            ms_log.debug("generateBestEffortQueries: idx (last) " + idx, sbTmp.toString());
          }
          szList.add(sbTmp.toString());
          break; // done
        }
        // A value equal to its direct predecessor is skipped, so the same limit is not sent twice
        // in a row.
        if (iaSeq[idx] != iPrevValue)
        {
          iPrevValue = iaSeq[idx];
          
          StringBuffer sbTmp = new StringBuffer(szEncodedEndpoint);
          sbTmp.append("?query=").append(encodeUtf8(szSparqlQuery + " limit " + Integer.toString(iaSeq[idx])));
          if (ms_log.isDebugEnabled())
          {
            ms_log.debug("generateBestEffortQueries: idx " + idx, sbTmp.toString());
          }
          szList.add(sbTmp.toString());
        }
      }
    }
    else
    {
      // With an original LIMIT, the last value equals that limit, so the final variant reproduces
      // the query's own limit, followed by the upper-cased trailing clauses.
      int iPrevValue = -1;
      for (int idx = 0; idx < iaSeq.length; idx++)
      {
        if (iaSeq[idx] != iPrevValue)
        {
          iPrevValue = iaSeq[idx];
          
          StringBuffer sbTmp = new StringBuffer(szEncodedEndpoint);
          sbTmp.append("?query=").append(encodeUtf8(szSparqlQueryBeforeLimit + " limit " + Integer.toString(iaSeq[idx]) + " " + sbRemaining.toString()));
          if (ms_log.isDebugEnabled())
          {
            ms_log.debug("generateBestEffortQueries: idx [with limit] " + idx, sbTmp.toString());
          }

          szList.add(sbTmp.toString());
        }
      }
    }
    
    String[] vals = szList.toArray(new String[0]);
    if (ms_log.isDebugEnabled())
    {
      if (vals != null)
      {
        ms_log.debug("generateBestEffortQueries: array length ", Integer.toString(vals.length));
      }
    }
    
    return vals;
  }
  
  /**
   * Picks the endpoint, then runs the query through Jena when j is true, or over HTTP otherwise,
   * where best-effort variants are built and used when possible. Any failure, runtime errors
   * included, is rethrown as a ServletException.
   */
  public static String  getQueryResponse(
      String szEncodedEndpoint, 
      String szUseJena, 
      int iTimeout, 
      boolean bBestEffort, 
      String szSparqlQuery, 
      String szScheme, 
      int iPort,  
      int iQueryMaxRounds, 
      int iQueryMaxThreads)
    throws IOException, ServletException
  {
    String szQueryOutput = null;
    
    try
    {
      // With no endpoint given, the default is a joseki path on the loopback address, using the
      // scheme and port of the current request.
      if (szEncodedEndpoint == null || szEncodedEndpoint.trim().length() < 1)
      {
        szEncodedEndpoint = szScheme + "://127.0.0.1:" + iPort + "/joseki/oracle";
        ms_log.debug("getQueryResponse: use default sparql endpoint ", szEncodedEndpoint);
      }
      
      ms_log.debug("getQueryResponse: szEncodedQuery ", szSparqlQuery);
      ms_log.debug("getQueryResponse: szEncodedEndpoint ", szEncodedEndpoint);
      
      if (isTrue(szUseJena))
      {
        ms_log.debug("getQueryResponse: use jena to call out");
        szQueryOutput = executeViaJena(szSparqlQuery, szEncodedEndpoint);        
      }
      else
      {
        // The single full query URL is always built, because executeViaHTTP uses it whenever the
        // variant list is null or has only one entry.
        StringBuilder sb = new StringBuilder();
        sb.append(szEncodedEndpoint).append("?query=").append(URLEncoder.encode(szSparqlQuery, "UTF-8"));
        
        String[] saSparqlUrlAndQueries = generateBestEffortQueries(
                                               szEncodedEndpoint, 
                                               szSparqlQuery, 
                                               bBestEffort, 
                                               iQueryMaxRounds);  
        
        ms_log.debug("getQueryResponse: contacting ... ",  sb.toString());
        szQueryOutput = executeViaHTTP(sb.toString(), saSparqlUrlAndQueries, iTimeout, bBestEffort, iQueryMaxThreads);
        
        if (ms_log.isDebugEnabled())
        {
          ms_log.debug("getQueryResponse: query output is ");
          
          if (szQueryOutput != null)
          {
            ms_log.debug(szQueryOutput);
          }
          else
          {
            ms_log.debug("getQueryResponse: null output ... ");
          }
          
          ms_log.debug("getQueryResponse: done with query output");
        }
      }
      
      return szQueryOutput;
    }
    catch (Throwable t)
    {
      throw new ServletException(t);
    }
  }
  
  /**
   * Returns the timeout in ms for URL connections. Missing, non-numeric or negative input gives 0,
   * which the connections treat as no timeout and which also turns best effort off.
   */
  public static int parseTimeout(String szTimeout)
  {
    int iTimeout = 0;

    if (szTimeout != null)
    {
      try
      {
        iTimeout = Integer.parseInt(szTimeout);
      }
      catch (Exception e)
      {
        iTimeout = 0;
      }
      
      if (iTimeout < 0) 
      {
        iTimeout = 0;
      }
      ms_log.debug("parseTimeout: time out set ", Integer.toString(iTimeout));
    }
    
    return iTimeout;
  }
  
  /**
   * Best effort needs the b flag, the HTTP path rather than Jena, and a positive timeout, since
   * its batches share that timeout as their time budget.
   */
  public static boolean parseBestEffort(String szBestEffort, String szUseJena, int iTimeout)
  {
    boolean bBestEffort = false;    
    if ( isTrue(szBestEffort) && !isTrue(szUseJena) && iTimeout > 0)
    {
      bBestEffort = true;
    }
    return bBestEffort;
  }
  
  /**
   * Reads these request parameters: ee is the endpoint, j selects Jena, t is the timeout, b turns
   * on best effort and rt sets the response content type; getMetaData reads the query and
   * stylesheet parameters. The query is resolved and run before the stylesheet is resolved, so a
   * bad stylesheet reference fails only after the SPARQL call has been made.
   */
  private void processRequest(HttpServletRequest req, HttpServletResponse res) 
    throws IOException, ServletException
  {
    String szEncodedEndpoint = req.getParameter("ee");
    
    String szUseJena = req.getParameter("j");
    String szTimeout = req.getParameter("t");
    String szBestEffort = req.getParameter("b");
    String szResponseType = req.getParameter("rt");
        
    int iTimeout = parseTimeout(szTimeout);
    
    boolean bBestEffort = parseBestEffort(szBestEffort, szUseJena, iTimeout);
    
    if (ms_log.isDebugEnabled())
    {
      ms_log.debug("processRequest: bBestEffort ", Boolean.toString(bBestEffort));
    }
    
    String szSparqlQuery = null;    
    try
    {
      szSparqlQuery = getMetaData(req, false, getServletContext(), m_szQueryRepoFileDir);
    }
    catch (SQLException sqe)
    {
      throw new ServletException(sqe);
    }
    
    String szScheme = req.getScheme();
    int iPort = req.getServerPort();

    String szQueryOutput = getQueryResponse(
                              szEncodedEndpoint, 
                              szUseJena, 
                              iTimeout, 
                              bBestEffort, 
                              szSparqlQuery, 
                              szScheme, 
                              iPort,  
                              m_iQueryMaxRounds, 
                              m_iQueryMaxThreads
                           );

    TransformerFactory transFact = null;
    Transformer trans = null;
  
    try
    {
      String szTransformXslt = getMetaData(req, true, getServletContext(), m_szQueryRepoFileDir);
      // A null query output is answered with status 400, and nothing else is written.
      if (szQueryOutput == null)
      {
        res.sendError(HttpServletResponse.SC_BAD_REQUEST,  "Did not get a valid query response.");
        return;
      }
      
      byte[] origXML = szQueryOutput.getBytes("UTF-8");

      // An empty stylesheet, such as an ex parameter that is present but empty, sends the result
      // bytes unchanged, and no content type or length is set here.
      if (szTransformXslt == null || szTransformXslt.trim().length() <= 0)
      {
        OutputStream os = res.getOutputStream();
        os.write(origXML);
        os.flush();
        return;
      }
      
      transFact = TransformerFactory.newInstance();
      // the stylesheet may come from the request, so restrict what it can do
      transFact.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);

      StreamSource xslSource = new StreamSource(new StringReader(szTransformXslt));
      // The stylesheet is compiled here; a malformed one throws, and the last catch wraps the
      // error in a ServletException.
      Templates templates = transFact.newTemplates(xslSource);

      trans = templates.newTransformer();
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("processRequest: Transformer is of type ", trans.getClass().getName());
      }
      
      ByteArrayInputStream origXMLIn = new ByteArrayInputStream(origXML);
      Source xmlSource = new StreamSource(origXMLIn);
      
      ByteArrayOutputStream resultBuf = new ByteArrayOutputStream();
        
      // The output is buffered in memory so that its length is known before any header or byte is
      // sent.
      trans.transform(xmlSource, new StreamResult(resultBuf));
      
      res.setContentLength(resultBuf.size());
      // The comparison is by content, so a stylesheet from another source whose text equals the ex
      // parameter also gets the header.
      if (szTransformXslt.equals(req.getParameter("ex")))
      {
        // markup made by a stylesheet of the request itself runs no script in the browser
        res.setHeader("Content-Security-Policy", "sandbox");
      }
      // rt is passed through as given; without it, the response is labeled text/xml.
      if (szResponseType != null && szResponseType.trim().length() != 0)
      {
        ms_log.debug("processRequest: set response type to ", szResponseType);
        res.setContentType(szResponseType);
      }
      else
      {
        ms_log.debug("processRequest: set default response type to text/xml");
        res.setContentType("text/xml");
      }
          
      byte[] bytesOut = resultBuf.toByteArray();
      
      res.getOutputStream().write(bytesOut);
      res.flushBuffer();

      // Decoded with the platform default charset, and used only for the debug log.
      String szOut = new String(bytesOut);
      ms_log.debug("Converted: " + szOut);
    }
    catch (ServletException se)
    {
      // ServletExceptions, such as an unresolvable stylesheet, are logged and rethrown unchanged;
      // any other failure, transform errors included, is wrapped below.
      ms_log.debug("processRequest: servlet exception ", se);
      throw se;
    }
    catch (Throwable t)
    {
      throw new ServletException(t);
    }
  }
  
  public void doPost(HttpServletRequest request, HttpServletResponse response) 
      throws IOException, ServletException
  {
    doGet(request,  response);
  }
  
  /**
   * Runnable for one best-effort variant URL. run stores the reply from httpCallout and sets the
   * ready flag, and executeInBestEffort reads both fields after joining the thread. An exception
   * leaves the flag false. A timeout or missing resource yields the empty document, which
   * isResultReady also treats as no result.
   */
  static class QueryExecutor implements Runnable
  {
    String m_szSparqlQuery;
    int m_iTimeout;
    
    String m_szQueryResult = null;
    boolean m_bResultReady = false;
    
    public QueryExecutor(String szSparqlUrlAndQuery, int iTimeout)
    {
      ms_log.debug("QueryExecutor: constructor");
      m_szSparqlQuery = szSparqlUrlAndQuery;
      m_iTimeout = iTimeout;
    }
    
    /**
     * The full URL is also used as the thread name.
     */
    public String getName()
    {
      return m_szSparqlQuery;
    }
    
    /**
     * Keeps the first prefix and last suffix characters around " ... " for log lines. For example,
     * a 100-character URL with 30 and 30 becomes 65 characters, while a string shorter than prefix
     * plus suffix is returned whole.
     */
    private String shorten(String src, int prefix, int suffix)
    {
      if (src == null) return null;
      if (src.length() < prefix + suffix)
      {
        return src;
      }
      
      return  (src.substring(0, prefix) + " ... " + src.substring(src.length() - suffix)); 
    }
    
    public void run()
    {
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("run: starts running thread ", shorten(getName(), 30, 30));
      }
      
      try
      {
        m_szQueryResult = httpCallout(m_szSparqlQuery, m_iTimeout, false);      
        m_bResultReady = true;
      }
      catch (Throwable t)
      {
        ms_log.debug("run: exception in thread " + shorten(getName(), 30, 30), t);
      }
    }
    
    /**
     * True only when run finished without an exception and received a reply other than the empty
     * result document.
     */
    public boolean isResultReady()
    {
      return (m_bResultReady && 
              m_szQueryResult != null && 
              !ms_szEmptySPARQLXML.equals(m_szQueryResult));
    }
    
    public String getResult()
    {
      return m_szQueryResult;
    }
  }
  
  /**
   * Checks the given node and then its following siblings, without descending into children. It
   * returns the first one whose node name equals name, or null when the sibling list runs out.
   */
  public static Node lookForNextNamedNode(Node node, String name)
  {
    ms_log.debug("lookForNextNamedNode: starts");
    if (node == null)
    {
      return null;
    }
    
    while (node != null)
    {
      if (name.equals(node.getNodeName()))
      {
        break;
      }
      else
      {
        if (ms_log.isDebugEnabled())
        {
          ms_log.debug("lookForNextNamedNode: hit node type ", translateNodeType(node.getNodeType()));
          Node nodeParent = node.getParentNode();
          if (node.getParentNode() != null)
          {
            ms_log.debug("lookForNextNamedNode: hit node parent name ", nodeParent.getNodeName());
          }
        }
      }
      
      node = node.getNextSibling();
    }
    
    return node;
  }
  
  /**
   * Same sibling scan as lookForNextNamedNode, except that it stops at the first element node of
   * any name, passing over text, comment and other non-element nodes.
   */
  public static Node lookForNextNode(Node node)
  {
    ms_log.debug("lookForNextNode: starts");
    if (node == null)
    {
      return null;
    }
    
    while (node != null)
    {
      if (node.getNodeType() == Node.ELEMENT_NODE)
      {
        break;
      }
      else
      {
        if (ms_log.isDebugEnabled())
        {
          ms_log.debug("lookForNextNode: hit node type ", translateNodeType(node.getNodeType()));
          Node nodeParent = node.getParentNode();
          if (node.getParentNode() != null)
          {
            ms_log.debug("lookForNextNode: hit node parent name ", nodeParent.getNodeName());
          }
        }
      }
      
      node = node.getNextSibling();
    }
    
    return node;
  }
  
  /**
   * Readable labels for DOM node types, used only in debug logging; any type not listed, such as a
   * document node, gives "Unknown".
   */
  static String translateNodeType(short type)
  {
     switch (type)
     {
         case Node.ATTRIBUTE_NODE:
             return("Attribute");
         case Node.CDATA_SECTION_NODE:
             return("CDATA Section");
         case Node.COMMENT_NODE:
             return("Comment");
         case Node.DOCUMENT_TYPE_NODE:
             return("Document type");
         case Node.ELEMENT_NODE:
             return("Element");
         case Node.ENTITY_NODE:
             return("Entity");
         case Node.ENTITY_REFERENCE_NODE:
             return("Entity reference");
         case Node.NOTATION_NODE:
             return("Notation");
         case Node.PROCESSING_INSTRUCTION_NODE:
             return("Processing instruction");
         case Node.TEXT_NODE:
             return("Text");
         default:
             return("Unknown");
     }
  }
  
  /**
   * Builds iQueryMaxRounds limits that start at 1 and grow roughly geometrically towards iLimit,
   * using iMaxIfLimitIsZero as the ceiling when iLimit is 0. A step less than iMinGap above its
   * predecessor is replaced by (iMinGap+1) times (i+1) cubed over 8, rounded up. The first value
   * to reach the ceiling is set to it; later ones stay at it, or become 0 when there was no limit.
   * The last entry is iLimit, or 0 when there is no limit. For example, 4 rounds, gap 10 and limit
   * 50 give 1, 11, 38, 50.
   */
  static int[] generateSequence(
        int iQueryMaxRounds, 
        int iMinGap, 
        int iLimit, 
        int iMaxIfLimitIsZero)
  {
    int[] x = new int[iQueryMaxRounds];
    // With a single round, the only value is iLimit itself, which is 0 when the query has no
    // limit.
    if (iQueryMaxRounds == 1)
    {
      x[0] = iLimit;
      return x;
    }
    
    x[0] = 1;
    boolean bHasLimit = true;
    boolean bHitLimitAlready = false;
    
    if (iLimit == 0)
    {
      bHasLimit = false;
      iLimit = iMaxIfLimitIsZero;
    }
    
    // Log step chosen so that exp(dLogStep*(rounds-1)) equals the ceiling. For limit 50 and 4
    // rounds it is about 1.304, giving raw values 3.68 and 13.57 for steps 1 and 2.
    double dLogStep = Math.log(iLimit)/(iQueryMaxRounds-1);
    
    for (int i = 1; i < iQueryMaxRounds-1; i++)
    {
      x[i] = (int)Math.ceil(Math.exp(dLogStep*i));
      if (x[i] < x[i-1] + iMinGap)
      {
        // With gap 10, step 1's raw value of 4 is below 1+10, so it becomes ceil(11*8/8.0) = 11.
        // Step 2's raw value of 14 is below 11+10, so it becomes ceil(11*27/8.0) = 38.
        x[i] = (int)Math.ceil((iMinGap+1) * (i+1) * (i+1) * (i+1)/8.0);
      }
      
      // Once a value reaches the ceiling, later values repeat it or become 0.
      // generateBestEffortQueries then drops the repeats or stops at the 0.
      if (x[i] >= iLimit)
      {
        if (bHitLimitAlready)
        {
          if (bHasLimit == false)
          {
            x[i] = 0;
          }
          else
          {
            x[i] = iLimit;
          }
        }
        else
        {
          x[i] = iLimit;
          bHitLimitAlready = true;
        }
      }
    }
    
    // The last round always uses the full limit, or 0, which stands for the unlimited query.
    if (bHasLimit == true)
    {
      x[iQueryMaxRounds-1] = iLimit;
    }
    else
    {
      x[iQueryMaxRounds-1] = 0;
    }
    
    return x;
  }
}
