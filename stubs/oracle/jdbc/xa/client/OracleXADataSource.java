/*
 * Stand-in for the Oracle JDBC driver's OracleXADataSource: each XA connection is a stand-in
 * connection over an XA connection of H2, whose XA support does the two-phase commit (prepare,
 * commit, rollback of the branch).
 */
package oracle.jdbc.xa.client;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAResource;

import oracle.jdbc.OracleDriver;
import oracle.jdbc.pool.OracleDataSource;

import org.h2.jdbcx.JdbcDataSource;

public class OracleXADataSource extends OracleDataSource implements XADataSource {

  public OracleXADataSource() throws SQLException {
  }

  public XAConnection getXAConnection(String user, String password) throws SQLException {
    JdbcDataSource h2 = new JdbcDataSource();
    h2.setURL(OracleDriver.h2url(getURL()));
    XAConnection xa = h2.getXAConnection("sa", "");
    Connection conn = OracleDriver.standIn(xa.getConnection(), h2.getURL(), user);
    return new XAConnection() {
      public Connection getConnection() { return conn; }
      public void close() throws SQLException { xa.close(); }
      public XAResource getXAResource() throws SQLException { return xa.getXAResource(); }
      public void addConnectionEventListener(ConnectionEventListener l) { xa.addConnectionEventListener(l); }
      public void removeConnectionEventListener(ConnectionEventListener l) { xa.removeConnectionEventListener(l); }
      public void addStatementEventListener(StatementEventListener l) { xa.addStatementEventListener(l); }
      public void removeStatementEventListener(StatementEventListener l) { xa.removeStatementEventListener(l); }
    };
  }

  public XAConnection getXAConnection() throws SQLException {
    return getXAConnection(getUser(), null);
  }
}
