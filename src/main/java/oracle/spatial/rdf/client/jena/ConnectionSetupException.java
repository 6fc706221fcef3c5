package oracle.spatial.rdf.client.jena;

import java.sql.SQLException;

/**
 * An exception to indicate problems in the 
 * connection setup phase.  Most likely this exception encapsulates an Exception
 * thrown by the underlying implementation in setting up a connection.
 * 
 */
public class ConnectionSetupException extends SQLException {
	private static final long serialVersionUID = 1L;

	public ConnectionSetupException(String reason) {
		super(reason);
	}

	/**
	 * The reason and e.toString() are joined with no separator, so the reason should end with one.
	 * A null e throws.
	 */
	public ConnectionSetupException(String reason, Exception e) {
		// The cause is kept only as text appended to the message
		//
		super(new StringBuilder(reason).append(e.toString()).toString());
	}
}
