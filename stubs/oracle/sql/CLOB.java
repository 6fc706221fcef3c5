/* Stand-in for the Oracle JDBC driver's oracle.sql.CLOB: a temporary character LOB held in memory. */
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

public class CLOB implements Clob {
  public static final int DURATION_SESSION = 10;

  private final StringBuilder value = new StringBuilder();
  private boolean open = true;

  /**
   * Ignores its arguments and keeps the value in memory; the driver creates a temporary LOB in the
   * database for the given duration.
   */
  public static CLOB createTemporary(Connection conn, boolean cache, int duration) throws SQLException {
    return new CLOB();
  }

  public void freeTemporary() { free(); }
  public boolean isOpen() { return open; }
  public void close() { open = false; }
  public void free() { value.setLength(0); open = false; }

  public long length() { return value.length(); }
  public String getSubString(long pos, int length) {
    int start = (int) pos - 1;
    return value.substring(start, Math.min(value.length(), start + length));
  }
  public Reader getCharacterStream() { return new StringReader(value.toString()); }
  public Reader getCharacterStream(long pos, long length) { return new StringReader(getSubString(pos, (int) length)); }
  public InputStream getAsciiStream() {
    return new ByteArrayInputStream(value.toString().getBytes(StandardCharsets.US_ASCII));
  }
  public long position(String searchstr, long start) {
    int i = value.indexOf(searchstr, (int) start - 1);
    return i < 0 ? -1 : i + 1;
  }
  public long position(Clob searchstr, long start) throws SQLException {
    return position(searchstr.getSubString(1, (int) searchstr.length()), start);
  }
  public int setString(long pos, String str) {
    return setString(pos, str, 0, str.length());
  }
  public int setString(long pos, String str, int offset, int len) {
    int start = (int) pos - 1;
    while (value.length() < start) value.append(' ');
    value.replace(start, Math.min(value.length(), start + len), str.substring(offset, offset + len));
    return len;
  }
  public void truncate(long len) { value.setLength((int) len); }
  /**
   * Both stream writers throw here, while the driver returns streams that write into the LOB.
   */
  public OutputStream setAsciiStream(long pos) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public Writer setCharacterStream(long pos) throws SQLException { throw new SQLFeatureNotSupportedException(); }

  public String toString() { return value.toString(); }
}
