package oracle.spatial.rdf.client.jena;

/**
 * 
 * An interface definition for users to provide plugin algorithms to massage the
 * subject, predicate and object strings of a dot string.
 * 
 */
public interface DotStringProcessor {
	/**
	 * Each method gets one part of a dot string and returns the string to use in its place.
	 */
	public String processSubjectString(String subject);
	public String processPredicateString(String predicate);
	public String processObjectString(String object);
}
