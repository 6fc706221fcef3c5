/* Stand-in for the Oracle JDBC driver's OracleXAException: an XA error with its database error. */
package oracle.jdbc.xa;

import java.sql.SQLException;

import javax.transaction.xa.XAException;

public class OracleXAException extends XAException {
  private final int oracleError;

  public OracleXAException(int xaError, SQLException cause) {
    super(xaError);
    oracleError = cause.getErrorCode();
    initCause(cause);
  }

  public int getXAError() { return errorCode; }
  public int getOracleError() { return oracleError; }
}
