/*
 * Stand-in for the Oracle JDBC driver's OracleXADataSource: each XA connection is a stand-in
 * connection over an XA connection of H2, whose XA support does the two-phase commit (prepare,
 * commit, rollback of the branch). Its failures come out as OracleXAException, an unknown branch as
 * XAER_NOTA.
 */
package oracle.jdbc.xa.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import oracle.jdbc.OracleDriver;
import oracle.jdbc.pool.OracleDataSource;
import oracle.jdbc.xa.OracleXAException;

import org.h2.jdbcx.JdbcDataSource;

public class OracleXADataSource extends OracleDataSource implements XADataSource {

  public OracleXADataSource() throws SQLException {
  }

  public XAConnection getXAConnection(String user, String password) throws SQLException {
    JdbcDataSource h2 = new JdbcDataSource();
    h2.setURL(OracleDriver.h2url(getURL()));
    XAConnection xa = h2.getXAConnection("sa", "");
    Connection conn = OracleDriver.standIn(xa.getConnection(), h2.getURL(), user);
    XAResource resource = resource(xa.getXAResource());
    return new XAConnection() {
      public Connection getConnection() { return conn; }
      public void close() throws SQLException { xa.close(); }
      public XAResource getXAResource() { return resource; }
      public void addConnectionEventListener(ConnectionEventListener l) { xa.addConnectionEventListener(l); }
      public void removeConnectionEventListener(ConnectionEventListener l) { xa.removeConnectionEventListener(l); }
      public void addStatementEventListener(StatementEventListener l) { xa.addStatementEventListener(l); }
      public void removeStatementEventListener(StatementEventListener l) { xa.removeStatementEventListener(l); }
    };
  }

  /** H2's resource, whose failures (an unknown branch: transaction not found, or no branch at all) become the driver's. */
  private static XAResource resource(XAResource h2) {
    return (XAResource) Proxy.newProxyInstance(XAResource.class.getClassLoader(), new Class<?>[] { XAResource.class }, (p, m, args) -> {
      try {
        return m.getName().equals("isSameRM") ? p == args[0] : m.invoke(h2, args); // H2 compares by identity
      } catch (InvocationTargetException e) {
        Throwable t = e.getCause();
        SQLException cause = t.getCause() instanceof SQLException ? (SQLException) t.getCause() : new SQLException(t.toString(), "XA000", 0, t);
        if (cause.getErrorCode() == 90129 || t instanceof NullPointerException)
          throw new OracleXAException(XAException.XAER_NOTA, new SQLException("ORA-24756: transaction does not exist", "XA000", 24756, t));
        throw new OracleXAException(t instanceof XAException && ((XAException) t).errorCode != 0 ? ((XAException) t).errorCode
            : XAException.XAER_RMERR, cause);
      }
    });
  }

  public XAConnection getXAConnection() throws SQLException {
    return getXAConnection(getUser(), null);
  }
}
