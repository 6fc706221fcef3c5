/*
 * Stand-in for the Oracle JDBC driver. It accepts jdbc:oracle:thin: URLs and hands out connections
 * to an embedded H2 database (Oracle mode) that stands in for the Oracle database and its RDF
 * semantic network. The host and port are ignored, the SID (or service name) names the database,
 * kept in files under the folder that the system property oracle.jdbc.standin.dir sets (default:
 * oracle-standin under java.io.tmpdir); the first process to open it serves it to the others.
 */
package oracle.jdbc;

import java.io.File;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver {
  static final String PREFIX = "jdbc:oracle:thin:";
  private static final Pattern SERVICE = Pattern.compile("(?i)\\((?:SERVICE_NAME|SID)\\s*=\\s*([^)\\s]+)\\)");
  private static final Set<String> initialized = new HashSet<>();

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url))
      return null;
    String user = info.getProperty("user");
    if (user == null || user.isEmpty())
      throw new SQLException("ORA-01017: invalid username/password; logon denied", "28000", 1017);
    String h2url = h2url(url);
    return standIn(DriverManager.getConnection(h2url, "sa", ""), h2url, user);
  }

  /**
   * The H2 database a thin URL names, read through H2's retry: file system: the code interrupts the
   * thread of a query it abandons, and on a plain file an interrupt in mid-write closes the database.
   */
  public static String h2url(String url) {
    return "jdbc:h2:retry:" + new File(databaseDir(), sid(url)).getAbsolutePath() + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1;AUTO_SERVER=TRUE";
  }

  /** The user's connection over an open connection to an H2 database (plain, or of H2's XA support). */
  public static OracleConnection standIn(Connection h2, String h2url, String user) throws SQLException {
    synchronized (initialized) {
      if (initialized.add(h2url))
        SemanticNetwork.install(h2);
    }
    String schema = user.startsWith("\"") ? user.substring(1, user.length() - 1) : user.toUpperCase();
    StandInConnection handler = new StandInConnection(h2, h2url, schema);
    handler.useSchema(h2);
    OracleConnection conn = (OracleConnection) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
        new Class<?>[] { OracleConnection.class }, handler);
    handler.proxy = conn;
    return conn;
  }

  static File databaseDir() {
    String dir = System.getProperty("oracle.jdbc.standin.dir");
    return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "oracle-standin");
  }

  /** The SID or service name of a thin URL: @host:port:sid, @//host:port/service or a descriptor. */
  static String sid(String url) {
    Matcher m = SERVICE.matcher(url);
    String sid = m.find() ? m.group(1) : url.substring(Math.max(url.lastIndexOf(':'), url.lastIndexOf('/')) + 1);
    return sid.replaceAll("[^A-Za-z0-9_.$#-]", "_").toLowerCase();
  }

  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(PREFIX);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() { return 1; }
  public int getMinorVersion() { return 0; }
  public boolean jdbcCompliant() { return false; }
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
