/*
 * Stand-in for the Oracle JDBC driver's OracleXADataSource: each XA connection is one stand-in
 * connection whose branch is its local transaction, committed or rolled back as a whole.
 */
package oracle.jdbc.xa.client;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import oracle.jdbc.pool.OracleDataSource;
import oracle.jdbc.xa.OracleXAException;

public class OracleXADataSource extends OracleDataSource implements XADataSource {

  public OracleXADataSource() throws SQLException {
  }

  public XAConnection getXAConnection(String user, String password) throws SQLException {
    return xaConnection(getConnection(user, password));
  }

  public XAConnection getXAConnection() throws SQLException {
    return xaConnection(getConnection());
  }

  private static XAConnection xaConnection(Connection conn) throws SQLException {
    conn.setAutoCommit(false);
    return new XAConnection() {
      public Connection getConnection() { return conn; }
      public void close() throws SQLException { conn.close(); }
      public XAResource getXAResource() { return new Branch(conn); }
      public void addConnectionEventListener(ConnectionEventListener l) { }
      public void removeConnectionEventListener(ConnectionEventListener l) { }
      public void addStatementEventListener(StatementEventListener l) { }
      public void removeStatementEventListener(StatementEventListener l) { }
    };
  }

  private static class Branch implements XAResource {
    private final Connection conn;

    Branch(Connection conn) { this.conn = conn; }

    public void start(Xid xid, int flags) { }
    public void end(Xid xid, int flags) { }
    public int prepare(Xid xid) { return XA_OK; }
    public void forget(Xid xid) { }
    public Xid[] recover(int flag) { return new Xid[0]; }
    public boolean isSameRM(XAResource other) { return other == this; }
    public int getTransactionTimeout() { return 0; }
    public boolean setTransactionTimeout(int seconds) { return false; }

    public void commit(Xid xid, boolean onePhase) throws XAException {
      try {
        conn.commit();
      } catch (SQLException e) {
        throw new OracleXAException(XAException.XAER_RMERR, e);
      }
    }

    public void rollback(Xid xid) throws XAException {
      try {
        conn.rollback();
      } catch (SQLException e) {
        throw new OracleXAException(XAException.XAER_RMERR, e);
      }
    }
  }
}
