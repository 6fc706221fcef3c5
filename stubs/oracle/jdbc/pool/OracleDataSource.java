/* Stand-in for the Oracle JDBC driver's OracleDataSource: hands out the stand-in driver's connections. */
package oracle.jdbc.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

import oracle.jdbc.OracleDriver;

public class OracleDataSource implements DataSource {
  private String url;
  private String user;
  private String password;
  private Properties cacheProperties;
  private PrintWriter logWriter;
  private int loginTimeout;

  public OracleDataSource() throws SQLException {
  }

  public void setURL(String url) { this.url = url; }
  public String getURL() { return url; }
  public void setUser(String user) { this.user = user; }
  public String getUser() { return user; }
  public void setPassword(String password) { this.password = password; }
  // every call opens a connection of its own: the stand-in keeps no connection cache
  public void setConnectionCachingEnabled(boolean enabled) { }
  public void setConnectionCacheProperties(Properties props) { cacheProperties = props; }
  public void setConnectionCacheName(String name) { }
  public Properties getConnectionCacheProperties() { return cacheProperties; }
  public boolean getImplicitCachingEnabled() { return false; }
  public void close() throws SQLException { }

  public Properties getConnectionProperties() {
    return properties(user, null);
  }

  public Connection getConnection() throws SQLException {
    return getConnection(user, password);
  }

  public Connection getConnection(String user, String password) throws SQLException {
    return new OracleDriver().connect(url, properties(user, password));
  }

  private static Properties properties(String user, String password) {
    Properties p = new Properties();
    if (user != null)
      p.setProperty("user", user);
    if (password != null)
      p.setProperty("password", password);
    return p;
  }

  public PrintWriter getLogWriter() { return logWriter; }
  public void setLogWriter(PrintWriter out) { logWriter = out; }
  /**
   * The timeout is only stored here, since getConnection never passes it to the driver, whereas a
   * DataSource's login timeout bounds how long opening a connection may wait.
   */
  public void setLoginTimeout(int seconds) { loginTimeout = seconds; }
  public int getLoginTimeout() { return loginTimeout; }
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new SQLException("not a wrapper for " + iface);
  }
  public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
