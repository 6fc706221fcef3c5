package oracle.spatial.rdf.client.jena;

import java.sql.SQLException;

/**
 * Exception class for attempting to add rulebase and rule with duplicate 
 * rulebase and rule. 
 */
public class RuleAlreadyExistsException extends SQLException {
    private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message, with no SQL state or vendor code set.
	 */
	public RuleAlreadyExistsException(String str){
		super(str);
	}
}
