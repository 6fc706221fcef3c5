/*
 * Records query-abort requests by query ID in a database table and can empty that table on
 * request. init gets a connection from the query-management data source, creates the table and its
 * CREATION_TIME index if needed, and prepares the insert and delete-all statements, all kept for
 * the servlet's life. doGet, which doPost also uses, reads the "abortqid" or "removeall" parameter
 * and writes an XML reply. After an abortqid request, rows older than the cleanup interval are
 * deleted. Every method that uses the shared connection or statements is synchronized on the
 * servlet, so their database calls never interleave.
 */
package oracle.spatial.rdf.client.jena;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;

import org.apache.jena.shared.JenaException;

public class OracleQueryMgtServlet extends HttpServlet
{
  private static final long serialVersionUID = 1L;

  static SimpleLog ms_log = SimpleLog.getLog(OracleQueryMgtServlet.class);

  /**
   * Set only after every init step succeeds, so the finally block in init can tell a failed setup
   * (still null) and close the connection it opened.
   */
  private Connection m_conn = null;	 // keep this for the life of the servlet
  private ServletContext m_servletContext = null;

  @Override
  public void init(ServletConfig config) throws ServletException
  {
    Connection conn = null;  
    super.init(config);
    try
    {
      m_servletContext = config.getServletContext();
      try
      {
        ms_log.debug("init: starts");
        DataSource dsOracle = OracleUtils.getDataSource(Parameters.getInstance().getDSNameForQueryMgt());
        conn = dsOracle.getConnection();
        ms_log.debug("init: get database connection");
        // With autocommit off, persistRequest, removeAllRequest and cleanup each commit their own
        // change.
        conn.setAutoCommit(false);
        // A non-Oracle connection raises a JenaException, which the outer catch wraps in a
        // ServletException like any other init failure.
        if (! (conn instanceof OracleConnection)) {
          throw new JenaException("open: the connection from the datasource is not of OracleConnection type. Got " + conn.getClass().getName());
        }
        OracleQueryMgtServlet.createTableIfAbsent(conn);
          // Both statements are prepared once and reused on every request; CREATION_TIME comes
          // from the database clock, not from this JVM.
          addRequestStmt = conn.prepareStatement("INSERT INTO " + getTableName() + "(QID, CREATION_TIME) " + "VALUES(?,SYSDATE)");
          removeAllStmt = conn.prepareStatement("DELETE FROM " + getTableName());

        m_conn = conn;
        ms_log.debug("init: VALID_QID_THRESHOLD ", VALID_QID_THRESHOLD);
      }
      catch (NamingException ne)
      {
        ms_log.error("open: init data source ", ne);
        throw ne;
      }
      catch (SQLException sqle)
      {
        ms_log.error("open: init data source ", sqle);
        throw sqle;
      }
      finally
      {
        // The connection is closed only when init failed after opening it; on success it is kept
        // in m_conn.
        if (m_conn == null && conn != null)
        {
          try { conn.close(); } catch (SQLException ce) { ms_log.debug("init: close exception ", ce); }
        }
      }
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      // NamingException and SQLException, rethrown above, also end up here and fail init as a
      // ServletException.
      throw new ServletException(t);
    }
  }

  public static String getTableName()
  {
    return "oracle_orardf_query_mgt_tab";
  }

  private PreparedStatement addRequestStmt = null;
  private PreparedStatement removeAllStmt = null;

  // create necessary table and index if not exist
  public static void createTableIfAbsent(Connection conn) throws SQLException
  {
    try
    {
      StringBuilder sb = new StringBuilder();
      sb.append("CREATE TABLE ").append(getTableName()).append(" (QID NUMBER, CREATION_TIME DATE) compress nologging");
      Oracle.executeUpdate(conn, sb.toString());
    }
    catch (SQLException ex)
    {
      // An existing object with this name is accepted, so repeated starts reuse the table; any
      // other SQL error propagates.
      if (ex.getErrorCode() == Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT)
      {

      }
      else
      {
        throw ex;
      }
    }

    try
    {
      StringBuilder sb = new StringBuilder();
      sb.append("CREATE INDEX ").append(getTableName()).append("_idx").append(" ON ").append(getTableName()).append("(CREATION_TIME) nologging");
      Oracle.executeUpdate(conn, sb.toString());
    }
    catch (SQLException ex)
    {
      // Same rule for the index: an existing index is accepted, other errors are rethrown.
      if (ex.getErrorCode() == Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT)
      {

      }
      else
      {
        throw ex;
      }
    }
  }

  private synchronized boolean removeAllRequest() throws SQLException
  {

    boolean bSuc = false;
    ms_log.debug("removeAllRequest: starts"); 

    // After 2 seconds the delete gives up; the resulting error code 1013 is reported as false
    // instead of being thrown.
    removeAllStmt.setQueryTimeout(2);
    try
    {
      removeAllStmt.executeUpdate();
      bSuc = true;
    }
    catch (SQLException sqle)
    {
      if (sqle.getErrorCode() == 1013)
      {
        ms_log.debug("removeAllRequest: cannot be done");
        return false;
      }
      else
      {
        throw sqle;
      }
    }
    // Reached only when the delete succeeded, so only a successful delete is committed.
    m_conn.commit();

    ms_log.debug("removeAllRequest: done"); 
    return bSuc;
  }

  private synchronized void persistRequest(long lQID) throws SQLException
  {
    ms_log.debug("persistRequest: starts"); 
    // No uniqueness is enforced, so aborting the same QID twice inserts two rows.
    addRequestStmt.setLong(1, lQID);

    addRequestStmt.executeUpdate();

    m_conn.commit();
    ms_log.debug("persistRequest: done"); 
  }

  /**
   * Dividing by 1440 turns the interval into days for Oracle date arithmetic, so the interval is
   * in minutes: an interval of 30 gives "30/1440" and removes rows older than 30 minutes.
   */
  final static  String VALID_QID_THRESHOLD = Parameters.getInstance().getQueryMgtCleanupInterval() + "/1440";
  private synchronized void cleanup() throws SQLException 
  {
    ms_log.debug("cleanup: starts");

    PreparedStatement cleanupStmt = null;
    try
    {
      StringBuilder sb = new StringBuilder()
      .append("DELETE FROM ")
      .append(getTableName())
      .append(" WHERE CREATION_TIME < SYSDATE - ")
      .append(VALID_QID_THRESHOLD);
      // Unlike the two held statements, this one is prepared on each call and closed in finally.
      cleanupStmt = m_conn.prepareStatement(sb.toString());
      cleanupStmt.setQueryTimeout(2);
      cleanupStmt.executeUpdate();
      m_conn.commit();
    }
    catch (SQLException sqle)
    {
      // lock held by others, let us handle later
      if (sqle.getErrorCode() == 1013)
      {
        ms_log.debug("cleanup: time out, probably lock held by other JVM");
      }
      else
      {
        // Errors here are only logged, so the reply the client already has stays valid.
        ms_log.warn("cleanup: ", sqle);
      }
    }
    finally
    {
      if (cleanupStmt != null) cleanupStmt.close();
    }
    ms_log.debug("cleanup: done");
  }

  @Override
  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {
    try
    {
      Writer wResp = resp.getWriter(); 
      resp.setContentType("text/xml; charset=utf-8"); 
      wResp.write("<?xml version='1.0'?>");

      String szQID = req.getParameter("abortqid");
      String szRemoveall = req.getParameter("removeall");
      long lQID = 0;
      if (szQID != null)
      {
        try
        {
          try
          {
            // An unparsable value leaves lQID at 0, so it takes the same "No valid query ID"
            // branch as an explicit 0.
            lQID = Long.parseLong(szQID);
          }
          catch (Exception ex)
          {
          }

          if (lQID != 0)
          {
            persistRequest(lQID);

            wResp.write("<oraclesem xmlns='http://www.oracle.com/semtech#'>");
            wResp.write("<command type='abort'><qid>"); 
            wResp.write(Long.toString(lQID));
            wResp.write("</qid><mesg>Request noted.</mesg></command>");
            wResp.write("</oraclesem>");
            // The reply is flushed before cleanup runs, so a slow or failed cleanup cannot hold
            // back or change the client's answer.
            wResp.flush();

            // cleanup after the fact
            cleanup();
            return; 

          }
          else
          {
            cleanup();
            wResp.write("<oraclesem xmlns='http://www.oracle.com/semtech#'>");
            wResp.write("<command type='abort'>");
            wResp.write("<mesg>No valid query ID specified.</mesg></command>");
            wResp.write("</oraclesem>");
            wResp.flush();
            return; 
          }

        }
        catch (Throwable t)
        {
          ms_log.error("doGet: exception ", t);
          throw new ServletException(t);
        }
      }

      try
      {
        // Only the value "1" empties the table; a missing or other value just replies "Request
        // noted." An abortqid request has already returned before this point.
        if ("1".equals(szRemoveall))
        {
          boolean bSuc = removeAllRequest();
          wResp.write("<oraclesem xmlns='http://www.oracle.com/semtech#'>");
          wResp.write("<command type='removeall'>"); 
          if (bSuc)
          {
            wResp.write("<mesg>Request performed.</mesg></command>");
          }
          else
          {
            wResp.write("<mesg>Request cannot be performed.</mesg></command>");
          }
          wResp.write("</oraclesem>");
          wResp.flush();
        }
        else
        {
          wResp.write("<oraclesem xmlns='http://www.oracle.com/semtech#'>");
          wResp.write("<command type='removeall'>"); 
          wResp.write("<mesg>Request noted.</mesg></command>");
          wResp.write("</oraclesem>");
          wResp.flush(); 
        }

        return; 
      }
      catch (Throwable t)
      {
        ms_log.debug("doGet: exception ", t);
        throw new ServletException(t);
      }
    }
    catch (Throwable t)
    {
      throw new ServletException(t);
    }
  }

  @Override
  public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {
    // POST is handled exactly like GET, so the parameters may come from either.
    doGet(req, resp);
  }

  public void destroy() {
    try {
      // Releases the connection held since init; any failure is only logged.
      if (m_conn != null) m_conn.close();
    }
    catch (Throwable t) {
      ms_log.debug("destroy exception: ", t);
    }
  }
}
