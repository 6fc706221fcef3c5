package oracle.spatial.rdf.client.jena;

import java.sql.SQLException;

/**
 * 
 * An exception to indicate a failure to read
 * a rulebase at query times
 * 
 */
public class CannotReadRulebaseException extends SQLException {
	/**
	 * Fixed so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public CannotReadRulebaseException(String reason) {
		super(reason);
	}
}
