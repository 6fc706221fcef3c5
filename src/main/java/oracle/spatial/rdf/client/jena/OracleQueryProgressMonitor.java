/*
 * Keeps track of which JDBC statements belong to which query ID so that running queries can be
 * cancelled, and runs a background thread that polls a query-management table and stops the
 * queries listed there. Callers register statements under an ID while a query runs and deregister
 * them when it ends. The thread walks the table's rows in creation-time order, calls
 * stopQueryIfPossible for each row's QID and deletes the row when something was actually cancelled
 * or closed. The statement map is the state shared between callers and the thread, and every
 * access to it is synchronized on the single instance. Registration does nothing until
 * startMonitor has created the map. Static helpers list, add and delete rows of the same table
 * through a connection the caller supplies.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.DATE;

public class OracleQueryProgressMonitor implements Runnable
{
    static SimpleLog ms_log = SimpleLog.getLog(OracleQueryProgressMonitor.class);

    /**
     * Maps a query ID string to the list of statements registered for it; null means the monitor
     * is not running, and then registrations are ignored.
     */
    Map m_mapQuery = null;

    Thread m_thread = null;

    private OracleQueryProgressMonitor()
    {
    }

    /**
     * Creates the map and thread only when the map is null, so a repeated call while running does
     * nothing; after stopMonitor a new call starts a fresh thread.
     */
    public synchronized void startMonitor()
    {
        if (m_mapQuery == null)
        {
            ms_log.info("startMonitor: starts");
            m_mapQuery = new HashMap();
            m_thread = new Thread(this, "OracleQueryProgressMonitor");
            m_thread.start();
        }
    }

    /**
     * Returns -1 when the monitor is not running, otherwise the number of distinct query IDs, not
     * the number of statements.
     */
    public synchronized int getSize()
    {
      if (m_mapQuery == null)
        return -1;
      return m_mapQuery.size();
    }

    /**
     * Dropping the map discards all registrations without closing their statements; the interrupt
     * wakes the thread from its sleep so run closes its prepared statements and returns.
     */
    public synchronized void stopMonitor()
    {
        m_mapQuery = null;
        if (m_thread != null)
            m_thread.interrupt();
    }

    /**
     * Created eagerly; the private constructor means every caller shares this one object and its
     * lock.
     */
    private static OracleQueryProgressMonitor m_oqpm = new OracleQueryProgressMonitor();

    public static OracleQueryProgressMonitor getInstance()
    {
        return m_oqpm;
    }

    /**
     * Appends the statement to the ID's list, creating the list on first use; the same statement
     * added twice is kept twice. A null ID or a stopped monitor makes this a no-op, and any error
     * is only logged.
     */
    synchronized void registerStatement(String szQueryID, Statement stmt)
    {
        if (szQueryID==null)
          return;
        try
        {
            if (m_mapQuery != null)
            {
                List ll = (List) m_mapQuery.get(szQueryID);

                if (ll != null)
                {
                    ll.add(stmt);
                    if (ms_log.isDebugEnabled())
                        ms_log.debug("registerStatement: already mapped. append ",
                                szQueryID + " list size => " + ll.size());
                }
                else
                {
                    ll = new ArrayList();
                    ll.add(stmt);
                    m_mapQuery.put(szQueryID, ll);
                    if (ms_log.isDebugEnabled())
                        ms_log.debug("registerStatement: register stmt for ID ",
                                szQueryID + " list size => " + ll.size());
                }
            }
        }
        catch (Throwable t)
        {
            ms_log.debug("registerStatement: hit exception ", t);
        }
    }

    /**
     * Removes the statement from its ID's list and always closes it: the null-ID path closes it
     * directly, and the early return for an unmapped ID is inside the try, so the finally block
     * still closes it.
     */
    public synchronized void deregisterAndCloseStatement(String szQueryID,
            Statement stmt)
    {
          if (szQueryID==null)
          {
              OracleSemIterator.quietlyCloseStmt(stmt);
              return;
          }

        try
        {
            if (m_mapQuery != null && stmt != null)
            {
                List ll = (List) m_mapQuery.get(szQueryID);
                
                if (ll == null)
                {
                    if (ms_log.isDebugEnabled())
                        ms_log.debug(
                                "deregisterStatement: not mapped for query with ID ",
                                szQueryID);
                    return;
                }

                boolean bMatch = false;

                // Scans backwards so removals do not shift unvisited entries, and compares by
                // reference, not equals. Example: list [a, b, a] and stmt a: index 3 is removed
                // giving [a, b], index 2 holds b, index 1 is removed giving [b]. Scanning stops
                // early only when the list empties, which also drops the ID's entry.
                for (int idx = ll.size(); idx >= 1; idx--)
                {
                    if ( stmt== ll.get(idx-1))
                    {
                        bMatch = true;
                        ll.remove(idx - 1);
                        if (ms_log.isDebugEnabled())
                            ms_log.debug(
                                    "deregisterStatement: remove mapping for query with ID ",
                                    szQueryID + " list size => " + ll.size());

                        if (ll.size() == 0)
                        {
                            m_mapQuery.remove(szQueryID);
                            ms_log.debug("deregisterStatement: drop list ",
                                    szQueryID);
                            break;
                        }
                    }

                }

                if (!bMatch)
                    ms_log.debug("deregisterStatement: no match found ");
            }
        }
        catch (Throwable t)
        {
            ms_log.debug("deregisterStatement: hit exception ", t);
        }
        finally
        {
           //always close stmt.
           OracleSemIterator.quietlyCloseStmt(stmt);
        }
    }
    
    /**
     * Delegates with the result set's own statement; the nested synchronized call re-enters the
     * lock this thread already holds. If getStatement or the delegation throws, the result set and
     * its statement are closed quietly instead.
     */
    public synchronized void deregisterAndCloseStatement(String szQueryID,
            ResultSet rs)
    {
        Statement stmt=null;
          if (szQueryID==null)
          {
             OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
             return;
          }

        try
        {
            stmt=rs.getStatement();
            deregisterAndCloseStatement(szQueryID,stmt);
        }
        catch (Throwable t)
        {
            OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
        }        
    }
    
    
    //return true if some statement was cancelled or closed
    //return false if no action is done.    
    synchronized boolean stopQueryIfPossible(String szQID)
    {        
        // Starts false and becomes true when any single cancel or close returns normally; an
        // unmapped ID or a stopped monitor returns false.
        boolean bAction=false;
        try
        {
            if (m_mapQuery != null && m_mapQuery.containsKey(szQID))
            {
                // Removing the entry before touching the statements means a later deregister for
                // this ID finds no mapping and only closes its statement.
                List ll = (List) m_mapQuery.remove(szQID);
                if (ll == null)
                {
                    return bAction;
                }
                
                if (ms_log.isDebugEnabled())               
                    ms_log.debug("stopQueryIfPossible: removed mapping for ", szQID
                            + ", statments will be stopped next");

                for (int idx = 0; idx < ll.size(); idx++)
                {
                    Statement stmt = null;

                    stmt = (Statement) ll.get(idx);
                    if (ms_log.isDebugEnabled())                
                        ms_log.debug(
                                "stopQueryIfPossible: try to close statement with index ",
                                "" + idx + " for QID " + szQID);
                    
                    // Cancel and close are tried separately, so a failed cancel still lets close
                    // run, and one statement's failure does not skip the rest of the list.
                    try
                    {
                        stmt.cancel();
                        bAction=true;
                    }
                    catch (Throwable t)
                    {
                        ms_log.debug(
                                "stopQueryIfPossible: cancel stmt for query with ID "
                                        + szQID, " hit exception "
                                        + t.getMessage());
                    }

                    try
                    {
                        stmt.close();
                        bAction=true;                       
                    }
                    catch (Throwable t)
                    {
                        ms_log.debug(
                                "stopQueryIfPossible: close stmt for query with ID "
                                        + szQID, " hit exception "
                                        + t.getMessage());
                    }                    

                } // end for
            }  // end if
            else
            {
                ms_log.debug("stopQueryIfPossible: do not have mapping for ",szQID);       
            }
        }
        catch(Throwable t)
        {
           ms_log.debug("stopQueryIfPossible: exception ", t);               
        }
        
        return bAction;
    }
        
    /**
     * Lazily opened connection that holds the thread's prepared statements; setConnection can
     * replace it.
     */
    private Connection m_conn = null;

    /**
     * Opens the connection from the data source named for query management only on the first call.
     * Auto-commit is off so row locks taken with FOR UPDATE stay held until run commits.
     */
    private synchronized Connection getConnection() throws NamingException,
            SQLException
    {
        if (Parameters.getInstance().isSuperVerboseOn())
            ms_log.debug("getConnection: starts");

        if (m_conn == null)
        {
            DataSource dsOracle = OracleUtils.getDataSource(Parameters
                    .getInstance().getDSNameForQueryMgt(), false);

            m_conn = dsOracle.getConnection();
            if (Parameters.getInstance().isSuperVerboseOn())
                ms_log.debug("getConnection: get database connection");

            m_conn.setAutoCommit(false);
        }


        return m_conn;
    }

    public void setConnection(Connection oc)
    {
      m_conn=oc;
    }

    /**
     * Entries may still be null when preparation never reached them.
     */
    private static void closeStatements(Statement[] stmts)
    {
        for (int i = 0; i < stmts.length; i++)
            OracleSemIterator.quietlyCloseStmt(stmts[i]);
    }

    /**
     * Each cycle sleeps for the wake-up interval, makes sure the connection and the four
     * statements exist, finds the oldest creation time inside the validity window, and then steps
     * through later creation times one at a time. At each time it locks the matching rows, stops
     * their queries, deletes the rows of stopped queries and commits.
     */
    public void run()
    {
        PreparedStatement moveonStmt = null;
        PreparedStatement qStmt = null;
        PreparedStatement candidateStmt = null;
        PreparedStatement stmtRemove=null;
        
        Connection conn=null;
        
        // Counts consecutive failed connection attempts and is reset to 0 once all four statements
        // are prepared. With a maximum of 3, the fourth failure raises the counter to 4, and the
        // check at the start of the next cycle closes the statements and ends the thread. A
        // maximum of 0 or less means it retries forever.
        int iMaxQueryProgressMonitorRetries=Parameters.getInstance().getMaxQueryProgressMonitorRetries();
        int iQueryProgressMonitorRetries=0;
        
        while (true)
        {
            try
            {
                if (iMaxQueryProgressMonitorRetries >0 && (iQueryProgressMonitorRetries>iMaxQueryProgressMonitorRetries))
                {
                  
                  ms_log.debug("run: time to stop. iQueryProgressMonitorRetries reached iMaxQueryProgressMonitorRetries "+
                              iMaxQueryProgressMonitorRetries);
                   closeStatements(new Statement[] {qStmt, moveonStmt, candidateStmt, stmtRemove});
                   return;
                }
            
                // The interval is read and parsed on every cycle, so a changed parameter takes
                // effect on the next sleep.
                Thread.sleep(Integer.parseInt(Parameters.getInstance()
                        .getQueryMgtWakeupInterval()));

                if (Parameters.getInstance().isSuperVerboseOn())
                    ms_log.debug("run: wake up after sleeping (ms) ", Parameters
                            .getInstance().getQueryMgtWakeupInterval());

                String szQID = null;
                
                try
                {
                        // A null conn triggers the full setup. The statements are prepared on
                        // m_conn, which is the same object getConnection just returned.
                        if (conn==null)
                        {
                            iQueryProgressMonitorRetries++;                        
                            conn=this.getConnection();                            
                            ms_log.debug("run: iQueryProgressMonitorRetries increases to "+iQueryProgressMonitorRetries);
                            
                            // Finds the earliest creation time newer than sysdate minus
                            // VALID_QID_THRESHOLD; subtracting a number from an Oracle DATE
                            // subtracts days.
                            StringBuilder sbQuery = new StringBuilder(
                                    "select min(creation_time) from ").append(
                                    OracleQueryMgtServlet.getTableName())
                                    .append(" where creation_time > sysdate - ")
                                    .append(OracleQueryMgtServlet.VALID_QID_THRESHOLD);

                            qStmt = m_conn.prepareStatement(sbQuery.toString());
                                                        
                            // Returns the next creation time strictly after the bound one, which
                            // is how the inner loop moves forward.
                            StringBuilder sbMoveon = new StringBuilder(
                                    "select min(creation_time) from ").append(
                                    OracleQueryMgtServlet.getTableName())
                                    .append(" where creation_time > ? ");
                            
                            moveonStmt = m_conn.prepareStatement(sbMoveon.toString());
                            
                            
                            // NOWAIT makes the lock attempt fail at once when another session
                            // holds the rows, instead of blocking the thread; that error is caught
                            // and logged in the inner loop.
                            StringBuilder sbCandidate = new StringBuilder(
                                        "select qid, rowid from ").append(
                                                OracleQueryMgtServlet.getTableName())
                                        .append(" where creation_time=? for update nowait");

                            candidateStmt = m_conn.prepareStatement(sbCandidate.toString());
                            
                            StringBuilder sbRemove = new StringBuilder(
                                        "delete from ").append(
                                        OracleQueryMgtServlet.getTableName())
                                        .append(" where rowid=?");
                            
                            stmtRemove = m_conn.prepareStatement(sbRemove.toString());
                            // Reached only when all four statements were prepared, so a failure in
                            // any prepare also counts as a retry.
                            iQueryProgressMonitorRetries=0;
                                                                                
                        }
                }
                catch (Throwable t)
                {
                    if (Parameters.getInstance().isSuperVerboseOn())                  
                       ms_log.debug("run: get connection ", t);                
                    // conn is reset to null, so the next cycle tries again and counts another
                    // attempt.
                    conn = null;
                    // The half-prepared statements are closed so the next attempt prepares all of
                    // them again.
                    closeStatements(new Statement[] {qStmt, moveonStmt, candidateStmt, stmtRemove});
                    continue;
                }

                ResultSet rsStmt = null;
                
                DATE ctDate = null;
                
                try
                {
                    // MIN always yields one row, with a null value when no row falls inside the
                    // window; that null ends the cycle below.
                    rsStmt = qStmt.executeQuery();

                    if (rsStmt.next())
                    {
                        ctDate = ((OracleResultSet) rsStmt).getDATE(1);
                    }
                }
                catch (Throwable t)
                {
                    ms_log.debug("run: exception ", t);                  
                    // The finally block still closes the result set before the next cycle begins.
                    continue;
                }
                finally
                {
                    if (rsStmt != null)
                        rsStmt.close();
                    
                    rsStmt=null;    
                }
                
                if (ctDate == null)
                {
                    ms_log.debug("run: ctDate is null, continue");
                    continue;
                }
                if (ms_log.isDebugEnabled())
                    ms_log.debug("run: start with date ", ctDate.stringValue());
               
                boolean bContinue=true;
                
                int iLoopCount=0;
                
                // The loop condition uses <=, so a count of 5 allows passes 1 through 6, each
                // preceded by a 100 ms sleep.
                int iMaxLoopCount=Integer.parseInt(Parameters.getInstance().getQueryMgtCheckLoopCount());
                
                while (bContinue && (iLoopCount<= iMaxLoopCount))
                {
                  Thread.sleep(100);
                  iLoopCount++;
                  
                  if (ms_log.isDebugEnabled())
                    ms_log.debug("run: loop id "+iLoopCount);
                    
                    ResultSet rsCandidate=null;
                    
                    try
                    {
                                            
                        ((OraclePreparedStatement)candidateStmt).setDATE(1, ctDate);
                        rsCandidate = candidateStmt.executeQuery();
                        
                        
                        // Every row with exactly this creation time is a candidate. The continue
                        // inside the do-while jumps to the rsCandidate.next() condition, so a
                        // skipped row still advances. Only adjacent repeats of a QID are skipped,
                        // because the query has no ORDER BY.
                        if (rsCandidate.next())
                        {
                            long lPrev=-1;                            
                            
                            do
                            {
                                long lQid=rsCandidate.getLong(1);
                                 
                                if (lQid==lPrev)
                                {                                                                  
                                      ms_log.debug("run: same candidate, skip");
                                      continue;
                                }
                                 
                                lPrev=lQid;
                                
                                String rid=rsCandidate.getString(2);
                                
                                if (ms_log.isDebugEnabled())
                                {
                                 ms_log.debug("run: candidate match QID ", ""+lQid +", rid = "+rid);                                  
                                 ms_log.debug("run: stop query ", Long.toString(lQid));                          
                                }
                                                          
                                // The QID is passed in its decimal form, so a match needs the
                                // statements to be registered under that same string. The row is
                                // deleted only when some statement was cancelled or closed;
                                // otherwise it stays for a later cycle.
                                boolean bStopped=this.stopQueryIfPossible(Long.toString(lQid));
                                
                                if (bStopped)
                                {
                                  ms_log.debug("run: remove matching row");
                                  
                                  try
                                  {
                                      stmtRemove.setString(1, rid);
                                      stmtRemove.executeUpdate();
                                  }
                                  catch (Throwable t)
                                  {                                      
                                      ms_log.debug("run: remove ", t);
                                  }
                                }
                                else
                                  ms_log.debug("run: did not stop. maybe this is not the ONE");

                            }
                            while (rsCandidate.next());
                        }
                        else
                        {
                            ms_log.debug("run: no candidate matches");         
                            // An empty lock result ends the loop after this pass, although the
                            // move-on query below still runs once.
                            bContinue=false;
                        }
                        
                        //close recordset for candidate and commit to release table lock, 
                        //then check with moveonQuery to see if we should continue. 
                        OracleSemIterator.quietlyCloseResultSet(rsCandidate);
                        // The commit releases the FOR UPDATE locks and makes the row deletions
                        // permanent.
                        conn.commit();
                    } 
                    catch (Throwable t)
                    {
                        ms_log.debug("run: find candidate ", t);                       
                    }
                    finally
                    {
                        OracleSemIterator.quietlyCloseResultSet(rsCandidate);
                    }

                    //using non blocking query to see if we need to continue
                    ((OraclePreparedStatement)moveonStmt).setDATE(1, ctDate);
                    OracleResultSet rsMoveon=null;
                                        
                    try
                    {
                        rsMoveon=(OracleResultSet) ((OraclePreparedStatement)moveonStmt).executeQuery();

                        if (rsMoveon.next()==false)
                          continue;
                        
                        ctDate = rsMoveon.getDATE(1);
                        
                        if (ctDate==null)
                          continue;
                        
                        if (ms_log.isDebugEnabled())
                            ms_log.debug("run: move on to the next date ", ctDate.stringValue());
                    
                    } 
                    catch (Throwable t)
                    {
                        ms_log.debug("run: moveon query ", t);                       
                    }
                    finally
                    {
                          OracleSemIterator.quietlyCloseResultSet(rsMoveon);   
                    }
                    
                } //end while continue 
                 
            }
            catch (InterruptedException ie)
            {
                ms_log.debug("run: interrupted");                
                closeStatements(new Statement[] {qStmt, moveonStmt, candidateStmt, stmtRemove});
                return;
            }
            catch (Throwable t)
            {
                ms_log.debug("run: outer exception ", t);               
                // try again
            }
        }
    }

    public static void initTable(Connection conn) throws SQLException
    {
       OracleQueryMgtServlet.createTableIfAbsent(conn);
    }
  
    /**
     * Fills two parallel lists, so index i of each describes the same row. Each qid is read as a
     * string and parsed as a long, and each creation_time is converted to a java.sql.Time.
     */
    public static void listQueries(Connection conn, List<Long> listQueryIDs, List<Time> listTS)  throws SQLException
    {
          PreparedStatement qStmt = null;          
          ResultSet rsStmt = null;
        
          try
          {          
                StringBuilder sbQuery = new StringBuilder(
                        "select qid, creation_time from ").append(OracleQueryMgtServlet.getTableName());
                
                qStmt=conn.prepareStatement(sbQuery.toString());
  
                DATE ctDate = null;
                String szQID=null;
                rsStmt = qStmt.executeQuery();
                while (rsStmt!=null && rsStmt.next())
                {
                    szQID=rsStmt.getString(1);
                    ctDate = ((OracleResultSet)rsStmt).getDATE(2);
                    listQueryIDs.add(Long.valueOf(Long.parseLong(szQID)));
                    listTS.add(ctDate.timeValue());
                }
          }
          finally
          {
              OracleSemIterator.quietlyCloseResultSet(rsStmt);
              OracleSemIterator.quietlyCloseStmt(qStmt);
          }   
    }
    
    /**
     * The time is converted to an Oracle DATE. No commit is issued here, so the caller's
     * connection settings decide when the insert becomes visible.
     */
    public static void addQuery(Connection conn, long queryID,Time ts)  throws SQLException
    {
          PreparedStatement qStmt = null;          
        
          try
          {          
                StringBuilder sbQuery = new StringBuilder(
                        "insert into ").append(OracleQueryMgtServlet.getTableName())
                        .append(" (qid, creation_time) values(?,?) ");
                
                qStmt=conn.prepareStatement(sbQuery.toString());
  
                qStmt.setLong(1, queryID);
                ((OraclePreparedStatement)qStmt).setDATE(2,new DATE(ts));
                qStmt.executeUpdate();
          }
          finally
          {
              OracleSemIterator.quietlyCloseStmt(qStmt);
          }    
    }

    /**
     * Deletes every row with this qid; no commit is issued here.
     */
    public static void deleteQuery(Connection conn, long queryID)  throws SQLException
    {
          PreparedStatement qStmt = null;          
        
          try
          {          
                StringBuilder sbQuery = new StringBuilder(
                        "delete from ").append(OracleQueryMgtServlet.getTableName())
                        .append(" where qid=? ");
                
                qStmt=conn.prepareStatement(sbQuery.toString());
  
                qStmt.setLong(1, queryID);
                qStmt.executeUpdate();
          }
          finally
          {
              OracleSemIterator.quietlyCloseStmt(qStmt);
          }          
    }
    
    /**
     * Deletes every row of the table with no filter.
     */
    public static void deleteAllQueries(Connection conn)  throws SQLException
    {
          PreparedStatement qStmt = null;          
        
          try
          {          
                StringBuilder sbQuery = new StringBuilder(
                        "delete from ").append(OracleQueryMgtServlet.getTableName());
                
                qStmt=conn.prepareStatement(sbQuery.toString());
  
                qStmt.executeUpdate();
          }
          finally
          {
              OracleSemIterator.quietlyCloseStmt(qStmt);
          }    
    }

    
}
