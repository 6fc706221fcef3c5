/*
 * Wraps a JDBC result set from a semantic query as a Jena iterator, turning each row into an array
 * of Nodes that next() returns inside a Domain. A query-plan guide says, for each result node, how
 * many columns it spans; values come straight from the row or, for one-column entries, from a
 * midtier cache backed by a stored-procedure lookup. Iteration uses a one-row look-ahead: the
 * first hasNext moves the cursor, and next reads the current row and then advances, with flags
 * recording exhaustion. Deadlines set through setQueryStartTime and setQueryDeadline are checked
 * before each fetch; in graceful mode iteration just ends, otherwise error code 1013 surfaces as
 * JenaException. Closing stops the fetch timer, runs a one-off padding query, deregisters or
 * closes the statement, and notifies the observable.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleTypes;
import oracle.spatial.rdf.client.cache.MidtierCache;
import oracle.sql.CLOB;

import org.apache.jena.graph.Node;
import org.apache.jena.shared.JenaException;
import org.apache.jena.sparql.engine.binding.Binding;
import org.apache.jena.util.iterator.NiceIterator;

public class OracleSemIterator
  extends NiceIterator 
  {

  static SimpleLog ms_log = SimpleLog.getLog(OracleSemIterator.class) ;


    
   
    //~ Instance fields ---------------------------------------------------------
    
    boolean m_bTimedOut = false;
    /**
     * Current cursor; it is set to null whenever it is closed, and the other methods treat null as
     * the end of data.
     */
    ResultSet rs = null;
    /**
     * Column count read once in the constructor; getNodesFromResultSet walks exactly this many
     * columns per row.
     */
    int numberOfColumns = 0;
    /**
     * Number of rows turned into Domains by processNodes; it is logged when hasNext first reports
     * the end.
     */
    long lMatches = 0;
    OracleTranslator translator = null;
    /**
     * Connection taken from the result set's statement in the constructor and kept so that the
     * padding query can still run after rs is closed.
     */
    Connection m_conn = null;

    /**
     * Set by each path that meets error code 1013 or a passed deadline; it can also be set from
     * outside through the setter below.
     */
    boolean m_bHitTimeoutAlready = false;
    String networkOwner = null;
    String networkName = null;
    
    /**
     * Observer created per iterator; it is told when the iterator closes and when hasNextInternal
     * or its helpers fail.
     */
    OracleSemIteratorObservable osiobs = null ;
    
    
    public void setHitTimeoutAlready(boolean b)
    {
        m_bHitTimeoutAlready = b;
    }

    boolean m_cacheUsed = false;
    /**
     * The translator is used to build every node and, in getValueInfo, to reach the connection for
     * id lookups.
     */
    public void setTranslator(OracleTranslator t) {
      translator = t;
    }

    /**
     * Owner and name are passed to the stored procedure when a one-column id is missing from the
     * cache.
     */
    public void setNetworkInfo(String networkOwner, String networkName)
    {
        this.networkOwner = networkOwner;
        this.networkName = networkName;
    }

    /**
     * Reports, without throwing, whether the deadline has passed by more than 10 ms. It is false
     * when graceful timeout is off, or while start time or deadline is still 0. Example: with
     * deadline 2000, a current time of 2011 gives true and 2010 gives false.
     */
    boolean checkGracefulTimeout ()  { 
        if (m_gracefulTimeout == false)
        {
            return false;
        }
        
        long queryStart = getQueryStartTime();
        long queryDeadline = getQueryDeadline();
        if (queryStart == 0 || queryDeadline == 0)
        {
            return false;
        }        
        // | queryStart| padding time | queryDeadline  |padding time |
        // queryDeadline includes padding time already. 10 is more than
        // buffer needed. 
        if (ms_log.isDebugEnabled())
        {
            ms_log.debug("checkGracefulTimeout: time and deadline:", 
                    (System.currentTimeMillis() + " " + queryDeadline));
        }
        return (System.currentTimeMillis() > queryDeadline + 10);
    }
    
    Binding bindingInitial = null;
    void setInitialBinding (Binding b ) { bindingInitial = b; }
    Binding getInitialBinding ()  {  return bindingInitial; }
    /**
     * Query id; a non-zero value makes teardown go through OracleQueryProgressMonitor, keyed by
     * the id's decimal string.
     */
    long lQID = 0;
    public void setQID (long l) { lQID = l; }
    public long getQID () { return lQID; }
    private int queryFetchSize = 1000;
    /**
     * Remembers the size and, when a cursor is open, applies it to that cursor at once.
     */
    public void setQueryFetchSize (int size) throws SQLException { 
       queryFetchSize =size;
       if (rs != null ) {
          rs.setFetchSize(size);
          if (ms_log.isDebugEnabled()) {
            ms_log.debug("setQueryFetchSize: size " + size);
          }
       }
    }
    int getQueryFetchSize () {  return queryFetchSize; }
    OracleTranslator getTranslator () { return translator; }
    String getNetworkOwner () { return networkOwner; }
    String getNetworkName () { return networkName; }
    /**
     * Holds one entry per result node naming its column width (CONST_FIVE_COL, CONST_TWO_COL or
     * CONST_ONE_COL of OracleSemQueryPlan); it must be set before next() reads a row.
     */
    List guide = null;
    public void setGuide (List guide) {
        this.guide = guide;
        if (ms_log.isDebugEnabled()) {
            ms_log.debug ("setGuide: size of list " + guide.size());  
        }
    }
    public List<String> getGuide () { return guide; }

    /**
     * Reads the column count and the connection from a non-null result set; an SQLException here
     * is only logged, leaving numberOfColumns at 0 and m_conn null. With a null result set,
     * hasNextInternal reaches its rs == null branch and reports no items, unless a deadline check
     * fires first.
     */
    public OracleSemIterator(ResultSet rs) {
      ms_log.debug("OracleSemIterator: constructor");   

      // The observable is built before rs is inspected, so close() can notify it even if the
      // metadata read fails.
      osiobs = new OracleSemIteratorObservable(this) ;
      this.rs =rs;
      try {
        if (rs != null) {
          ResultSetMetaData rsmd = rs.getMetaData();
          numberOfColumns = rsmd.getColumnCount();
          if (ms_log.isDebugEnabled()) {
            ms_log.debug("OracleSemIterator: numberOfColumns " + numberOfColumns);
          }
          m_conn = rs.getStatement().getConnection();
        }
      } catch (SQLException sqle) {
          if (ms_log.isFatalEnabled()) {
             ms_log.fatal("OracleSemIterator: constructor ", sqle);
          }
      }
      bNextInovked = false;
      bNextExhausted = false;

    }



  public Object removeNext(){
    throw new UnsupportedOperationException("OracleSemIterator::removeNext");
  }

  Timer m_timer = null;

  /**
   * Read once when the class loads, whereas hasNextInternal and the other methods re-read the
   * setting from Parameters on each call.
   */
  static boolean ms_bSuperVerbose = 
          Parameters.getInstance().isSuperVerboseOn();
  
  /**
   * Lets the start of nextWithTimeout be logged once per iterator at plain debug level, or on
   * every call when super verbose is on.
   */
  boolean bFirstTimeForDebug = true;
  /**
   * Advances rs by one row under the deadline. It throws 1013 first if the deadline has already
   * passed, starts or reuses the fetch timer kept in m_timer, and then lets FetchingTimeout
   * perform the actual move. On any SQLException the cursor is closed and nulled before the
   * exception is rethrown, so callers see rs == null afterwards.
   */
  boolean nextWithTimeout () throws SQLException
  {
      if (ms_bSuperVerbose)
      {
          ms_log.debug("nextWithTimeout: start");
      }
      else if (ms_log.isDebugEnabled() && bFirstTimeForDebug )
      {
          bFirstTimeForDebug =false;
          ms_log.debug("nextWithTimeout: start");
      }
      
      long queryStart = getQueryStartTime();
      long queryDeadline = getQueryDeadline();
      boolean b = false;
      try
      {
          this.checkQueryExecutionTimeOut();
     
          m_timer = FetchingTimeout.startTimerIfNeeded(m_timer, rs, 
                  queryStart, queryDeadline, this);
          b = FetchingTimeout.nextWithTimeout(rs, 
                  queryStart, queryDeadline, this);
          
          return b;
      }
      catch (SQLException sqle)
      {
          try
          {
              // Failures while closing are swallowed so that the original SQLException is the one
              // that propagates.
              safeCloseAndDeregisterIfNeeded(rs);
              rs = null;
          }
          catch (Exception e)
          {
              
          }
          
         if (sqle.getErrorCode() == 1013)
         {
             m_bHitTimeoutAlready = true;
             ms_log.debug("nextWithTimeout: Query timeout exception(1013)");
         }
         throw sqle;
      }
  }
  
  /**
   * Closes only the result set and swallows every Throwable; null is a no-op.
   */
  static void quietlyCloseResultSet (ResultSet rs)
  {
      if (rs == null)
      {
          return;
      }
      try
      {
        rs.close();
      }
      catch (Throwable e)
      {
          
      }
      
  }
  /**
   * Closes a result set and then its statement, swallowing each failure separately.
   */
  static void quietlyCloseResultSetAndStmt (ResultSet rs)
  {
      if (rs == null)
      {
          return;
      }
      
      Statement stmt = null;
      try
      {
          // The statement is fetched before rs.close(), because JDBC methods on a closed result
          // set throw and the statement could not be reached afterwards.
          stmt = rs.getStatement();
          rs.close();
          ms_log.debug("quietlyCloseResultSetAndStmt: close result set");
      }
      catch (Throwable e)
      {
          
      }
      finally
      {
          try
          {
              if (stmt != null )
              {
                stmt.close();
                ms_log.debug("quietlyCloseResultSetAndStmt: done closing statement in final block");
              }
          }
          catch (Throwable e)
          {
              
          }
      }
  }
  /**
   * Closes a statement, ignoring null and any Throwable.
   */
  static void quietlyCloseStmt (Statement stmt)
  {
      if (stmt == null)
      {
          return;
      }
      try
      {
          stmt.close();
      }
      catch (Throwable e)
      {
          
      }
      
  }
  
  
  /**
   * Guards runPaddingQuery so that it runs at most once per iterator, however many close paths
   * reach it.
   */
  boolean m_bPaddingQueryExecuted = false;
  /**
   * Shared teardown for close, fetch errors and end of data. It stops the fetch timer and runs the
   * padding query once, then either deregisters the statement from the progress monitor (non-zero
   * QID) or closes the result set and statement directly. The padding query runs even when rs is
   * already null; only the closing steps are skipped then.
   */
  void safeCloseAndDeregisterIfNeeded (ResultSet rs)
  {    
      Connection conn = null;
      
      try
      {
          // The connection is captured before closing so that the memory dump after close still
          // has a handle.
          if (rs != null && rs.getStatement() != null)
          {
            conn = rs.getStatement().getConnection();
          }
      }
      catch (Throwable e)
      {
          
      }
      OracleOpExecutor.dumpSqlMem("safeCloseAndDeregisterIfNeeded: ", rs);

      ms_log.debug("safeCloseAndDeregisterIfNeeded: start");
      
      FetchingTimeout.closeTimer (m_timer);
      m_timer = null;
      
      runPaddingQuery ();
      
      if (rs == null)
      {
          return;
      }
      
      if ( getQID() != 0 )
      {
          ms_log.debug("safeCloseAndDeregisterIfNeeded: deregisterAndCloseStatement");
          OracleQueryProgressMonitor.getInstance()
                 .deregisterAndCloseStatement(Long.toString(getQID()), rs);
      }
      else
      {
          ms_log.debug("safeCloseAndDeregisterIfNeeded: no need to deregister. Just close rs and statement");

          quietlyCloseResultSetAndStmt (rs);
      }
      
      OracleOpExecutor.dumpSqlMem("safeCloseAndDeregisterIfNeeded: after close ", conn);
      
  }


  /**
   * Errors are only logged, and rs is nulled so that a repeated call skips the cursor teardown;
   * the observable is still told of the close on every call.
   */
  public void close() {
      ms_log.debug("close: start");
    try {

      safeCloseAndDeregisterIfNeeded (rs);
      rs = null;
    } catch (Throwable t) {
        if (ms_log.isDebugEnabled()) {
            ms_log.debug("close: ", t);
        }
    }
    osiobs.closed() ;
    ms_log.debug("close: end");
  }

  public void remove() {
    throw new UnsupportedOperationException("OracleSemIterator::remove");
  }

  /**
   * bNextInovked becomes true after the first cursor move in hasNextInternal and is not reset
   * afterwards in this class; bNextExhausted records that moveCursor found no further row.
   */
  boolean bNextInovked = false;
  boolean bNextExhausted = false;
  private Set<String> m_orderByVars;
  /**
   * Query start time; while it or the deadline is 0, every deadline check and the padding query
   * are skipped.
   */
  long m_lQueryStartTime;
  /**
   * When true, a passed deadline ends iteration quietly instead of raising 1013.
   */
  boolean m_gracefulTimeout;
  /**
   * Absolute deadline in milliseconds, compared directly with System.currentTimeMillis().
   */
  long m_lQueryTimeOut;

  
  public void setGracefulTimeout(boolean gracefulTimeout) {
      if (ms_log.isDebugEnabled())
      {
          ms_log.debug( "setGracefulTimeout ", Boolean.toString(gracefulTimeout));
      }
    this.m_gracefulTimeout = gracefulTimeout;
  }



  // Set once the end of items has been reached; later calls to hasNext()
  // return false without touching the result set again.
  boolean m_bNoMoreItems = false;
  /**
   * Label for this query, used only in the end-of-results log line.
   */
  protected String m_szQueryMarker = null;
  void setQueryMarker(String s ) { m_szQueryMarker = s; }
  String getQueryMarker () { return m_szQueryMarker; }
  
  /**
   * Latches the end: once hasNextInternal returns false, every later call returns false without
   * checking timeouts or touching the cursor.
   */
  public boolean hasNext()
  {
      if ( m_bNoMoreItems )
      {
          return false;
      }
    boolean  b = hasNextInternal ();
    if ( b == false )
    {
        // only set to true when end of items are reached.
        m_bNoMoreItems = true;
        
        if (ms_log.isDebugEnabled()) {
           ms_log.debug("hasNext: query marker = ", (getQueryMarker() + 
                   " , lMatches " + lMatches ));
        }
    }
    return b;
  
  }

  /**
   * Decides availability with a one-row look-ahead. The first call moves the cursor and returns
   * that result; later calls return the negation of bNextExhausted as set by moveCursor. In
   * graceful mode a passed deadline only sets m_bTimedOut and takes effect from the following
   * call; otherwise it throws 1013, which is caught below. Any exception closes the cursor: a 1013
   * in graceful mode yields false, and everything else notifies the observable and becomes a
   * JenaException.
   */
  boolean hasNextInternal() {
    if (ms_log.isDebugEnabled() && 
        Parameters.getInstance().isSuperVerboseOn()) {
        ms_log.debug("hasNextInternal: start");
    }
    try {
        if (m_bTimedOut == true && m_gracefulTimeout == true)
        {
            // graceful timeout 
            ms_log.debug("hasNextInternal: graceful timeout kicks in ");
            return false;
        }
        if (m_gracefulTimeout == true )
        {
            m_bTimedOut = checkGracefulTimeout ();
        }
        else
        {
            checkQueryExecutionTimeOut ();
        }
        if (rs == null) {
            ms_log.debug("hasNextInternal: rs is null");
            return false;
        }
        
        
        if (bNextInovked == false) {
            if (ms_log.isDebugEnabled() && 
                Parameters.getInstance().isSuperVerboseOn()) {
                ms_log.debug("hasNextInternal: move cursor");
            } 
            
            boolean b = nextWithTimeout ();
            if (b == false) {
                ms_log.debug("hasNextInternal: close statement");

                safeCloseAndDeregisterIfNeeded(rs);
                rs = null;
                
            }
            // Plain JDBC
            // rs.next() is irrevocable and one chance only,
            // as long as it turns true, OracleSemIterator
            // should not generate false for next() unless rs is null.
            bNextInovked = true;
            return b;
        }
        else {
            if (ms_log.isDebugEnabled() && 
                Parameters.getInstance().isSuperVerboseOn()) {
                ms_log.debug("hasNextInternal: not move cursor");
            }
            return ( bNextExhausted ==false );
        }
      } catch (Exception e) {
          
           // rs may already be null if nextWithTimeout closed it; the teardown still runs the
           // padding query if that has not happened yet.
           safeCloseAndDeregisterIfNeeded(rs);
           rs = null;
           if (e instanceof SQLException )
           {
               // 1013 query timeout
               SQLException sqle = (SQLException)e;
               if (1013 == sqle.getErrorCode())
               {
                   m_bHitTimeoutAlready = true;
                   // with graceful timeout the results fetched so far are kept
                   if (m_gracefulTimeout)
                   {
                       ms_log.debug("hasNextInternal: hit 1013 in gracefulTimeout. return false for hasNext");
                       return false;
                   }
                   osiobs.hitException(sqle.getMessage()) ;
                   throw new JenaException(e);
               }
           }
            
           ms_log.debug("hasNextInternal: exception ", e);
           osiobs.hitException(e.getMessage()) ;
           throw new JenaException(e);
      }
  }

  /**
   * Wraps the row's nodes in a Domain and counts it; the Domain is what next() hands to the
   * caller.
   */
  Object processNodes(Node [] nodes)
  {
      if (ms_log.isDebugEnabled() && 
              Parameters.getInstance().isSuperVerboseOn()) {
          ms_log.debug("processNodes: start");
      }
      
      Domain domain = new Domain(nodes);
      
      if (ms_log.isDebugEnabled() && 
              Parameters.getInstance().isSuperVerboseOn()) {
          ms_log.debug(domain);
      }
      
      ++lMatches;

      return domain;
   }

  
  /**
   * Runs a trivial one-row query on the stored connection, at most once and only when both start
   * time and deadline are set. A 1013 raised on it marks the timeout as hit, other SQL errors are
   * logged, and failures while closing are swallowed by the outer catch.
   */
  void runPaddingQuery ()
  {     
      long queryStart = getQueryStartTime();
      long queryDeadline = getQueryDeadline();
      
      if (queryStart == 0 || queryDeadline == 0)
      {
          return;
      }
      
      if (m_bPaddingQueryExecuted)
      {
              ms_log.debug("runPaddingQuery: skipped");
              return;
      }
      
      // The flag is set before executing, so a failing padding query is not retried.
      m_bPaddingQueryExecuted = true;
      if (m_conn != null)
      {
          PreparedStatement st = null;
          ResultSet rsNew= null;
          try
          {             
              try
              {               
                  ms_log.debug("runPaddingQuery: padding query start");
                  st = m_conn.prepareStatement ( "select 1 from dual where rownum <= 1");
                  rsNew = st.executeQuery();
                  
                  ms_log.debug("runPaddingQuery: done");
              }
              catch (SQLException sqleNew)
              {
                  if (sqleNew.getErrorCode() == 1013)
                  {
                     m_bHitTimeoutAlready = true;
                     ms_log.debug("runPaddingQuery: padding query takes the hit of 1013. Good! ");
                     
                  }
                  else
                  {
                      ms_log.debug("runPaddingQuery: padding query error ", sqleNew);
                  }
              }
              finally
              {
                  
                  try
                  {
                      if (rsNew != null)
                      {
                        rsNew.close();
                      }
                  }
                  finally
                  {
                      if( st != null )
                        st.close();
                  }
                 
              }
          }
          catch (Throwable eignore)
          {
              
          }
          
          ms_log.debug("runPaddingQuery: padding query done");
      }
      
  }
  /**
   * Returns the current row's Domain and then advances. If hasNext was never called, it is invoked
   * here, and an empty iterator raises JenaException. On SQLException the cursor is closed, and a
   * 1013 in graceful mode returns objReturn instead of throwing. That is the built Domain when
   * only moveCursor failed, and null when the failure came earlier. In the first case rs is then
   * null, so the next hasNext returns false.
   */
  public Object next() {
    if (ms_log.isDebugEnabled() && 
        Parameters.getInstance().isVerboseDebugOn()) {
        ms_log.debug("next: start");
    }

    Object objReturn = null;
    
    try
    {
        if (m_gracefulTimeout == true )
        {
            // In graceful mode this only records m_bTimedOut; the row is still read, and hasNext
            // stops at its next call.
            m_bTimedOut = checkGracefulTimeout ();
            // this only matters when graceful timeout
            // when graceful timeout set to false, keep old behavior
        }
        else
        {
            checkQueryExecutionTimeOut ();
        }
        
        if (bNextInovked == false) {
            boolean b = hasNext();
            if (b == false) {
                throw new JenaException("No element in this iterator to be consumed");
            }
        }
        
        // Reads the row the cursor already points at; the look-ahead above guarantees that it has
        // been positioned.
        Node[] nodes = getNodesFromResultSet();
        
        objReturn = processNodes (nodes);
        moveCursor();
        return objReturn;
    }
    catch (SQLException sqle)
    {
       try
       {
         safeCloseAndDeregisterIfNeeded(rs);
         rs = null;
       }
       catch (Exception e)
       {
           
       }
      
       if (sqle.getErrorCode() == 1013)
       {
           m_bHitTimeoutAlready = true;
           ms_log.debug("next: Query timeout exception(1013)");
           if ( m_gracefulTimeout) 
           {
               return objReturn;
           }
       }
       else
       {
           ms_log.debug("next: exception ", sqle);
       }
       
       throw new JenaException(sqle);
    }
  }

  
  /**
   * Marks the timeout and throws the same 1013 SQLException that checkQueryExecutionTimeOut
   * builds.
   */
  void throwTimeoutSQLException() throws SQLException
  {
      m_bHitTimeoutAlready = true;
      ms_log.debug ("throwTimeoutSQLException: starts");
      throw new SQLException
          ("User requested cancel of current operation", " ", 1013);                    
  }
    
  /**
   * Throws 1013 once the current time exceeds the deadline by more than 10 ms, and does nothing
   * while start time or deadline is 0. Example: with deadline 5000 it returns at 5010 and throws
   * at 5011.
   */
  void checkQueryExecutionTimeOut () throws SQLException
  {   
      long queryStart = getQueryStartTime();
      long queryDeadline = getQueryDeadline();
      
      if (queryStart == 0 || queryDeadline == 0)
      {
          return;
      }
    
      long lCurrent = System.currentTimeMillis();

      if (ms_log.isDebugEnabled()  &&
          Parameters.getInstance().isSuperVerboseOn()) {

          ms_log.debug("checkQueryExecutionTimeOut: called, time out in (ms, negative means due already) = ",
                  Long.toString(queryDeadline - lCurrent));

      }
      if ( lCurrent > queryDeadline + 10)
      {
          ms_log.debug("checkQueryExecutionTimeOut: time out due. send out 1013 exception");
     
          m_bHitTimeoutAlready = true;
          // using padding time as buffer time for cancelation
          throw new SQLException
              ("User requested cancel of current operation", " ", 1013 );
      }
           
   }
    
   /**
    * Advances past the row just read and records exhaustion. The cursor is closed on a fetch
    * SQLException, which is rethrown, and also on reaching the end; a failure while closing at the
    * end becomes a JenaException.
    */
   void moveCursor() throws SQLException{
    
    ms_log.debug("moveCursor: start");

    try {
        bNextExhausted = ( nextWithTimeout() == false );    
    } catch (SQLException sqle)
    {
        safeCloseAndDeregisterIfNeeded(rs);
        rs = null;
       
       throw sqle;
    }
    try
    {
        if (rs != null && (rs.isAfterLast() || bNextExhausted)) {
            // Plain JDBC
            // rs.next() turns false and last chance, 
            // no way to get it to be true again.
            // For OracleSemIterator, the state is kept
            // in the local boolean bNextExhausted.
            safeCloseAndDeregisterIfNeeded(rs); 
            rs = null;
        }
    }
    catch (Throwable t)
    {
        if (ms_log.isFatalEnabled())
        {
            ms_log.fatal("moveCursor: close  ", t);
        }
        throw new JenaException(t);
    }  

    ms_log.debug("moveCursor: end");
         
  }
 
  /**
   * Walks all numberOfColumns columns of the current row, using one guide entry per node. Each
   * group starts with a value-type column. A five-column entry then reads literal type, language,
   * CLOB and value; a two-column entry reads the value; a one-column entry resolves the type
   * column as an id through the cache. Example: guide [FIVE, ONE, TWO] over 8 columns uses columns
   * 1–5 for node 0, 6 for node 1 and 7–8 for node 2. An entry matching none of the constants
   * consumes only its first column and leaves its slot null.
   */
  Node[] getNodesFromResultSet() throws SQLException
  {
      if (ms_log.isDebugEnabled() && 
              Parameters.getInstance().isSuperVerboseOn()) {
            ms_log.debug("getNodesFromResultSet: start");
      }
      int size_of_nodes = this.getGuide().size();   // refactor for the case when bindings are shared by join predicate tp results

        Node[] nodes = new Node[size_of_nodes];
        int i = 0;
        if (ms_log.isDebugEnabled() && 
           Parameters.getInstance().isSuperVerboseOn()) {
           ms_log.debug("getNodesFromResultSet: size of nodes:" + size_of_nodes);
           ms_log.debug("getNodesFromResultSet: number of columns:" + numberOfColumns);
        }
        // The condition increments idx, so the first column read is 1, and each inner ++idx moves
        // past the extra columns a group consumes.
        for (int idx = 0; idx++ < numberOfColumns; ) {

            String vtype = rs.getString(idx);
            //get the corresponding guide indicator
            String cols = null;
            // Raised when the row holds more column groups than the guide has entries. An
            // OracleTripleIterator then returns three null nodes, discarding any already filled;
            // other iterators do the same only when no node has been filled yet, and rethrow
            // otherwise.
            try{
                cols = this.getGuide().get(i);
            }catch (IndexOutOfBoundsException iooe){
                if (ms_log.isDebugEnabled() && 
                      Parameters.getInstance().isSuperVerboseOn()) {
                      ms_log.debug("getNodesFromResultSet: IndexOutOfBoundsException on getGuide:" + i);
                }
                // query results have more columns than query_plan has.
                if (this instanceof OracleTripleIterator)
                {
                    Node[] n = new Node[3];
                    return n; 
                }
                else{ //below should apply to join predicates.
                    if (i == 0){
                        Node[] n = new Node[3];
                        return n; 
                    }
                    else{
                        throw iooe;
                    }                   
                }
            }
            String ltyp = null;
            String lang = null;
            Clob clob = null;
            String val = null;

            if (cols.equals(OracleSemQueryPlan.CONST_FIVE_COL)) {
              ltyp = rs.getString(++idx);
              lang = rs.getString(++idx);
              clob = rs.getClob(++idx);
              val = rs.getString(++idx);
              
              nodes[i++] = createNodeFromQueryResult(vtype,ltyp,lang,clob,val);
            }
            else if (cols.equals(OracleSemQueryPlan.CONST_TWO_COL)){
                val = rs.getString(++idx);
                nodes[i++] = createNodeFromQueryResult(vtype,ltyp,lang,clob,val);

            }
            else if (cols.equals(OracleSemQueryPlan.CONST_ONE_COL)){
                nodes[i++] = createNodeFromCache(vtype);
            }
            
        }
        return nodes;
  }
  
  
  /**
   * Convenience form without network owner and name, which are passed on as null to the cache
   * lookup.
   */
  public static
     Node retrieveNodeFromRS(ResultSet rs,
                             int colStartIdx,
                             String projColWidth,
                             OracleTranslator translator
                             ) throws SQLException
  {
      return retrieveNodeFromRS (rs,colStartIdx,
                              projColWidth, translator, null, null);
  }
  /**
   * 
   * @param rs
   * @param colStartIdx --- starting from 1
   * @param projColWidth
   * @throws SQLException
   */
  public static
     Node retrieveNodeFromRS(ResultSet rs,
                             int colStartIdx,
                             String projColWidth,
                             OracleTranslator translator,
                             String networkOwner,
                             String networkName
                             ) throws SQLException
  {
      Node node = null;
      // Reads one node starting at colStartIdx with the same layout as one guide group in
      // getNodesFromResultSet, except that an unknown width throws IllegalArgumentException
      // instead of being skipped.
      int idx = colStartIdx;
      
      String vtype = rs.getString(idx);
      String cols = projColWidth;
      
      String ltyp = null;
      String lang = null;
      Clob clob = null;
      String val = null;

      if (cols.equals(OracleSemQueryPlan.CONST_FIVE_COL)) {
        idx ++;
        ltyp = rs.getString(idx);
        idx ++;
        lang = rs.getString(idx);
        idx ++;
        clob = rs.getClob(idx);
        idx ++;
        val = rs.getString(idx);
          
        node = createNodeFromValueInfo(vtype,ltyp,lang,clob,val, translator);
      }
      else if (cols.equals(OracleSemQueryPlan.CONST_TWO_COL)){
        idx ++;
        val = rs.getString(idx);
        
        node = createNodeFromValueInfo(vtype,ltyp,lang,clob,val, translator);
      }
      else if (cols.equals(OracleSemQueryPlan.CONST_ONE_COL)){
        node = 
            createNodeFromCache (vtype, translator, networkOwner,
                    networkName);
      }
      else
      {
          // never 
          throw new IllegalArgumentException ("Unknown projColWidth");
      }

      return node;
  }
  /**
   * Instance shortcut that uses this iterator's translator.
   */
  Node createNodeFromValueInfo(String vtype, String ltyp,
        String lang, Clob clob, String val) throws SQLException
  {
      return  createNodeFromValueInfo(vtype, ltyp, lang, 
                clob, val, getTranslator() );
  }
  
  /**
   * Picks the node kind from the value-type prefix: a type starting with U gives a URI and one
   * starting with B a blank node. A type starting with L or containing PL or TL gives a literal
   * built from value, literal type, language and CLOB. A null or any other type yields null.
   */
  public static
  Node createNodeFromValueInfo ( String vtype, String ltyp,
          String lang, Clob clob, String val, OracleTranslator ot) throws SQLException
  {
      if (vtype != null && vtype.startsWith("U")) {
          return OracleUtils.createUriNode(val, ot);
      }
      else if (vtype != null && vtype.startsWith("B")) {
          return OracleUtils.createBNode(val, ot);
      }
      else if (vtype != null && (vtype.startsWith("L") || vtype.indexOf("PL") >= 0 ||vtype.indexOf("TL") >= 0)) {
          if (ms_log.isDebugEnabled() && 
             Parameters.getInstance().isSuperVerboseOn()) {
             ms_log.debug("next: LIT, lang =  " , lang);
          }
          try
          {
            // The finally block runs whether the literal is built or its creation throws, so an
            // open Oracle CLOB is closed either way.
            return OracleUtils.createLiteralNode(val,
                                               ltyp,
                                               lang,
                                               clob, ot);
          }
          finally
          {
              // An Oracle CLOB that is still open is closed explicitly
              // once the literal node has been created.
              if (clob != null && clob instanceof CLOB)
              {
                  CLOB oclob = (CLOB) clob;
                  if (oclob.isOpen())
                  {
                      oclob.close();
                  }
              }
              
          }
      }
      if (ms_log.isDebugEnabled() && 
          Parameters.getInstance().isSuperVerboseOn()) {
          
        if (vtype != null )
        {
            ms_log.debug("createNodeFromValueInfo: vtype ", vtype);
        }
        else
        {
            ms_log.debug("createNodeFromValueInfo: vtype is null");
        }
      }
      return null;
  }
  
  /**
   * Same as the instance form of createNodeFromValueInfo; getNodesFromResultSet uses this one.
   */
  Node createNodeFromQueryResult(String vtype, String ltyp,
        String lang, Clob clob, String val) throws SQLException
  {
      return  createNodeFromValueInfo(vtype, ltyp, lang, clob, val, getTranslator());
  }
  
  /**
   * Resolves an id with this iterator's translator and network.
   */
  private Node
      createNodeFromCache(String vid) throws SQLException 
  {
      return createNodeFromCache (vid, getTranslator(), getNetworkOwner(), 
              getNetworkName());
  }
  
  /**
   * Turns a value id into a node. On a cache hit, the first character of the cached term chooses
   * the kind. On a miss, the value is fetched with getValueInfo, its RDF term is cached unless the
   * type is one of the long-literal kinds listed, and the node is built from the fetched parts,
   * including any CLOB. A null id or an unrecognised cached form returns null.
   */
  private static
  Node
      createNodeFromCache(String vid, OracleTranslator translator,
              String networkOwner, String networkName) throws SQLException 
  {

    if (vid == null) return null;
    MidtierCache cache = MidtierCache.getInstance();
    String val = cache.get(vid);
    ValueInfo ret = null;
    if (val == null) {
      ms_log.debug("createNodeFromCache: not in cache");
      ret = getValueInfo(vid,translator, networkOwner, networkName);
      String term = ret.getRdfTerm();

      String vtype = ret.getValueType();

      if ( vtype.equals("PLL")
           ||  vtype.equals("CPLL")
           ||  vtype.equals("CPLL@")
           ||  vtype.equals("TLL@")
           ||  vtype.equals("PLL@")
           ||  vtype.equals("TLL") )
      {

          // long literals are clob objects, and they should not
          // be placed in the cache
          ms_log.debug("createNodeFromCache: is Clob, skipping cache insertion:");
      }
      else
      {
          cache.put(vid,term);
          ms_log.debug("createNodeFromCache: inserted in cache:",term);
      }
      
      // handle long literals
      return createNodeFromValueInfo( vtype,
                                     ret.getLiteralType(),
                                     ret.getLang(),
                                     ret.getLongValue(),
                                     ret.getValue(), 
                                     translator);
    }
    else{
      ms_log.debug("createNodeFromCache: in cache:",val);
      // For a cached term starting with "<", the first and last characters are stripped, so
      // "<abc>" yields the URI text abc.
      if (val.startsWith("<")) {
        // URI
          return OracleUtils.createUriNode(val.substring(1,val.length()-1), 
                  translator) ;
      }
      else if (val.startsWith("_")) {
        //blank node
          return OracleUtils.createBNode(val, translator);
      }
      else if (val.startsWith("\"")) {
        
        // A term ending with a quote is a plain literal with only the surrounding quotes removed,
        // so "abc" in quotes becomes abc.
        if (val.endsWith("\"")) {
          // literal
          return OracleUtils.createLiteralNode(val.substring(1,val.length()-1),
                                         null,
                                         null,
                                         null,
                                         translator);
        }
        else if (val.indexOf("@") > 0) {
          // The label runs from after the opening quote to the last "@"; the language is the text
          // after that "@" minus the term's final character.
          String label = val.substring(1,val.lastIndexOf("@"));
          String lang = val.substring(val.lastIndexOf("@") + 1,val.length() -1);
          return OracleUtils.createLiteralNode(label,
                                         null,
                                         lang,
                                         null,
                                         translator);
        }
        else if (val.indexOf("^^") > 0) {
          // Same slicing around the last "^^": the label comes before it, and the datatype comes
          // after it without the final character.
          String label = val.substring(1,val.lastIndexOf("^^"));
          String type = val.substring(val.lastIndexOf("^^") + 2, val.length() -1);
          return OracleUtils.createLiteralNode(label,
                                         type,
                                         null,
                                         null,
                                         translator);
        }
      }
    }
    return null;
  }


  /**
   * Holder for the results of one stored-procedure lookup; the constructor takes value, type,
   * language, literal type, long value and term, in that order.
   */
  public static class ValueInfo {
    private Clob m_longValue;
    private String m_ltype,m_lang,m_type,m_value;
    private String m_rdfTerm;
    ValueInfo(String value, String type, String lang, String ltype, Clob longValue,
            String rdfTerm)
    {
        m_value = value;
        m_type = type ;
        m_lang = lang ;
        m_ltype = ltype;
        m_longValue = longValue ;
        m_rdfTerm = rdfTerm;

    }

    String getRdfTerm ()    {  return m_rdfTerm; } 
    String getLang() { return m_lang; }
    Clob getLongValue() { return m_longValue;  }
    String getValueType() { return m_type ; }
    String getLiteralType() { return m_ltype; }
    String getValue() { return m_value; }
  }

  /**
   * Calls the stored procedure oracle_orardf_vid2name_type on the translator's connection with
   * named bind parameters. The id and the network owner and name go in; name, type, literal type,
   * language, CLOB and RDF term come out. The statement is closed quietly even when execute fails.
   */
  private static 
  ValueInfo 
  getValueInfo(String vid, OracleTranslator translator, String networkOwner, 
          String networkName) throws SQLException {
    CallableStatement stmt = null;
    try
    {
        OracleConnection conn = translator.getOracle().getConnection();
        String proc = "{call oracle_orardf_vid2name_type(:vid, :vname, :vtype,:ltype, :lang_type, :long_value, :rdf_term, :net_owner, :net_name)}";
        stmt = conn.prepareCall(proc);
       
        stmt.setString("vid",vid);
        stmt.registerOutParameter("vname", OracleTypes.VARCHAR);
        stmt.registerOutParameter("vtype", OracleTypes.VARCHAR);
        stmt.registerOutParameter("ltype", OracleTypes.VARCHAR);
        stmt.registerOutParameter("lang_type", OracleTypes.VARCHAR);
        stmt.registerOutParameter("long_value", OracleTypes.CLOB);
        stmt.registerOutParameter("rdf_term", OracleTypes.VARCHAR);
        stmt.setString("net_owner",networkOwner);
        stmt.setString("net_name",networkName);
        stmt.execute();

        // Arguments follow the ValueInfo constructor order, so lang_type is passed before ltype
        // although it was registered after it.
        return new  ValueInfo(stmt.getString("vname"),
                              stmt.getString("vtype"),
                              stmt.getString("lang_type"),
                              stmt.getString("ltype"),
                              stmt.getClob("long_value"),
                              stmt.getString("rdf_term"));

    }
    finally
    {
        quietlyCloseStmt (stmt);
    }

  }

  /**
   * Collects the remaining elements into a set through Jena's NiceIterator helper, which consumes
   * this iterator.
   */
  public Set toSet()
  {
    return NiceIterator.asSet (this);
  }

  /**
   * Same for a list, keeping iteration order.
   */
  public List toList()
  {
    return NiceIterator.asList (this);
  }

  public void setUseCached(boolean b)
  {
    m_cacheUsed = b;
  }

  public void setOrderByVars( Set<String> orderByVars)
  {
      m_orderByVars = orderByVars;
  }
/**
 * Must be set together with setQueryDeadline; if either stays 0, all deadline checks and the
 * padding query are skipped.
 */
public void setQueryStartTime(long queryStartTime) {
    this.m_lQueryStartTime = queryStartTime;
    ms_log.debug("setQueryStartTime:",Long.valueOf(queryStartTime)) ;
  }

  long getQueryStartTime() {
    
    return m_lQueryStartTime;
  }

  /**
   * Takes an absolute deadline in milliseconds rather than a length, because the checks compare it
   * directly with the current time plus a 10 ms margin.
   */
  public void setQueryDeadline(long timeOut)
  {
    this.m_lQueryTimeOut = timeOut;
    ms_log.debug("setQueryDeadline:",Long.valueOf(timeOut)) ;
  }
  
  long getQueryDeadline()
  {
      // query padding time included already
      return m_lQueryTimeOut;
  }
  
  volatile boolean m_bInNextCall = false;
  
  /**
   * Gives callers the observer that is told about close and about failures during iteration.
   */
  public OracleSemIteratorObservable getObservable()
  {
      return osiobs ;
  }
  
 }  // oracle.spatial.rdf.client.jena.OracleSemIterator
