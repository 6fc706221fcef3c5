package oracle.spatial.rdf.client.jena;

/**
 * 
 * An implementation of DotStringProcessor which returns its input unchanged
 * 
 */
public class DotStringProcessorNoop implements DotStringProcessor {

	public String processSubjectString(String subject) {
		return subject;
	}

	public String processPredicateString(String predicate) {
		return predicate;
	}

	public String processObjectString(String object) {
		return object;
	}

	// Required by factory get method
	private DotStringProcessorNoop() {
	}
	
	/**
	 * The class has no state, so one instance serves all callers.
	 */
	private static DotStringProcessor ms_dsp = new DotStringProcessorNoop(); 
	
	public static DotStringProcessor getInstance() {
		return ms_dsp;
	}

}
