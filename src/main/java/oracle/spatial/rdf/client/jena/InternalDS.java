/*
 * Wraps a caller's DataSource so that the connections it returns are Oracle JDBC connections. When
 * the underlying source returns something that is not an OracleConnection, getConnection calls the
 * standard JDBC unwrap to reach the Oracle connection inside it. Every other DataSource method
 * forwards to the wrapped source, except getParentLogger.
 */
package oracle.spatial.rdf.client.jena;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;

/**
 * This class wraps a DataSource and unwraps the Oracle Connection when
 * getConnection is called.
 * It also provides usual wrapper functionality for the .unwrap(...)
 * and .isWrapperFor(...) methods of DataSource.
 */
class InternalDS 
            implements 
        DataSource
{

  static SimpleLog ms_log =
              SimpleLog.getLog(InternalDS.class);
  
  /**
   * DataSource object being wrapped.
   */
  DataSource   m_ds = null;
  
  private InternalDS(DataSource  ds)
  {
      m_ds = ds;
  }
  /**
   * Each call builds a new wrapper; nothing is cached or shared.
   */
  static InternalDS   getInstance(DataSource  ds)
  {
      return new InternalDS(ds);
  }
  
  @Override
  public Connection getConnection() throws SQLException
  {
      // Obtain the connection - it might be a JDBC 4.0 connection
      Connection conn = m_ds.getConnection();
      
      // Unwrap the connection appropriately
      if (conn instanceof OracleConnection)
      {
          ms_log.debug("getConnection: get OracleConnection");
      }
      else
      {
          if (ms_log.isDebugEnabled() && conn != null)
            ms_log.debug("getConnection: get ",  conn.getClass ().getName ());
          
          // Under the JDBC Wrapper contract, unwrap throws SQLException when the connection wraps
          // no OracleConnection, so that failure reaches the caller.
          conn =
              conn.unwrap(OracleConnection.class);
          
          if (ms_log.isDebugEnabled() && conn != null)
              ms_log.debug("getConnection: after unwrap, conn is of type "+
                      conn.getClass().getName());
      }
      return conn;
  }
  @Override
  public Connection getConnection(String username, String password) throws SQLException
  {
      Connection conn = m_ds.getConnection(username, password);
      // Follows the same unwrap rule as the no-argument variant, but without the debug logging.
      if (!(conn instanceof OracleConnection))
      {  
          conn =
              conn.unwrap(OracleConnection.class);
      }
      return conn;
  }

  @Override
  public int getLoginTimeout() throws SQLException
  {
      return m_ds.getLoginTimeout();
  }

  @Override
  public PrintWriter getLogWriter() throws SQLException
  {
    return m_ds.getLogWriter();
  }

  @Override
  public void setLoginTimeout(int seconds) throws SQLException
  {
      m_ds.setLoginTimeout(seconds);

  }

  @Override
  public void setLogWriter(PrintWriter out) throws SQLException
  {
      m_ds.setLogWriter(out);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
      // Both wrapper queries answer for the wrapped DataSource, not for this class.
      return m_ds.isWrapperFor(iface);
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
      return m_ds.unwrap(iface);
  }
  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
	  	// Throws on every call, whatever the wrapped DataSource supports.
	  	throw new SQLFeatureNotSupportedException("getParentLogger not supported");
		  
  }

}
