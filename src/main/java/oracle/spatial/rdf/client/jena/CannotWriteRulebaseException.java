package oracle.spatial.rdf.client.jena;

import java.sql.SQLException;

/**
 * 
 * An exception to indicate a failure to write 
 * a Rulebase object to an Oracle Database.
 * 
 */
public class CannotWriteRulebaseException extends SQLException {

	/**
	 * Fixed so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public CannotWriteRulebaseException(String reason) {
		super(reason);
	}
}
