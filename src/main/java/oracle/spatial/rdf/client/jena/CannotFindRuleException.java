package oracle.spatial.rdf.client.jena;

import java.sql.SQLException;

/**
 * 
 * An exception to indicate that cannot find the rule 
 * at query time
 * 
 */
public class CannotFindRuleException extends SQLException {
	/**
	 * Fixed so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public CannotFindRuleException(String reason) {
		super(reason);
	}
}
