package oracle.spatial.rdf.client.jena;

/**
 * An Attachment represents what entailment related data attached to a
 * query. The data could be Models, Rulebases, Inference Maintenance Mode, 
 * and Query Options. For convience, class Attachment does not have a 
 * publicly accessible constructor.
 * 
 * 
 * @see oracle.spatial.rdf.client.jena.InferenceMaintenanceMode
 * @see oracle.spatial.rdf.client.jena.QueryOptions
 * 
 */

public class Attachment {
	static SimpleLog ms_log = SimpleLog.getLog(Attachment.class);
	/**
	 * Shared empty array; it has no elements, so nothing can be written into it.
	 */
	public final static String[] NO_ADDITIONAL_MODELS = new String[] {};
	
	private String[] modelNames;
	private String[] rulebaseNames;
	private InferenceMaintenanceMode imm;
	private QueryOptions qo;

	/**
	 * The arrays are stored as given, not copied, so later changes by the caller show through
	 * here. Both arrays must be non-null, because hasAnyAttachment and the getters read their
	 * length.
	 */
	private Attachment(String[] modelNames,
			String[] rulebaseNames, InferenceMaintenanceMode imm, QueryOptions qo) {
		this.modelNames = modelNames;
		this.rulebaseNames = rulebaseNames;
		this.imm = imm;
		this.qo = qo;
	}
	
	// If local inference is used, have the attachement data stored here
	// so that RDFServer only has to be passed an attachment
	//
	private boolean m_bUseLocalInference = false;
	
	public void setUseLocalInference(boolean bFlag) {
		m_bUseLocalInference = bFlag;
	}
	
	public boolean getUseLocalInference() {
		return m_bUseLocalInference;
	}
	
	// If local inference is used, and for a create entailment we want a 
	// different default graph, set the default graph name here
	//
	private String m_szDefaultGraphName = null;
	
	public void setDefGraphForLocalInference(String szModelName) {
		m_szDefaultGraphName = szModelName;
	}
	
	public String getDefGraphForLocalInference() {
		return m_szDefaultGraphName;
	}
	
	/**
	 * Create an instance of Attachment with the argument
	 * 
	 * @param modelNames
	 * @param rulebaseNames
	 * @param imm
	 * @param qo
	 * @return an instance of Attachment with the given properties
	 * 
	 */
	public static Attachment createInstance(String[] modelNames,
			String[] rulebaseNames, InferenceMaintenanceMode imm, QueryOptions qo) {
		Attachment a = new Attachment(modelNames, rulebaseNames, imm, qo);
		return a;
	}

	/**
	 * With or without reasoning, attach the graph to the queried dataset
	 * 
	 * @param modelName
	 * @return an instance of Attachment 
	 * 
	 */
	public static Attachment createInstance(String modelName) {
		String[] modelNames = new String[1];
		modelNames[0] = modelName;
		// A single model with no rulebases, and no maintenance mode or query options.
		return createInstance(modelNames, new String[0], null, null);
	}

	public static Attachment createInstance(String modelName,
			String rulebaseName, InferenceMaintenanceMode imm, QueryOptions qo) {
		String[] modelNames = new String[1];
		modelNames[0] = modelName;
		String[] rulebaseNames = new String[1];
		rulebaseNames[0] = rulebaseName;
		return createInstance(modelNames, rulebaseNames, imm, qo);
	}

	public static Attachment createInstance(String[] modelNames,
			String rulebaseName, InferenceMaintenanceMode imm, QueryOptions qo) {
		String[] rulebaseNames = new String[1];
		rulebaseNames[0] = rulebaseName;
		return createInstance(modelNames, rulebaseNames, imm, qo);
	}

	/**
	 * Shared instance with no models and no rulebases, so hasAnyAttachment returns false for it.
	 */
	public static final Attachment NO_ATTACHMENT = Attachment.createInstance(
			new String[] {}, new String[] {}, null, null);

	public boolean hasAnyAttachment() {
		if (modelNames.length >= 1 || rulebaseNames.length >= 1)
			return true;
		return false;
	}

	public boolean hasAnyRulebase() {
		if (rulebaseNames.length >= 1)
			return true;
		return false;
	}

	/**
	 * @return an array of the additional models specified in this Attachment
	 * 
	 */
	public String[] getModels() {
		// Returns a copy, so callers cannot reorder or replace the stored names.
		return modelNames.clone();
	}

	/**
	 * @return an array of the rulebases specified in this Attachment
	 * 
	 */
	public String[] getRulebases() {
		return rulebaseNames.clone();
	}

	/**
	 * @return the requested inference maintenance mode
	 * 
	 */
	public InferenceMaintenanceMode getInferenceMaitenanceMode() {
		return imm;
	}

	/**
	 * @return the requested query options
	 * 
	 */
	public QueryOptions getQueryOptions() {
		return qo;
	}

	/**
	 * @return if the IMM requires entailment maintenance when commit() is invoked
	 * 
	 */
	boolean updateEntailmentWhenCommit() {
		// With no maintenance mode set, commit never triggers entailment maintenance.
		if (imm != null) {
			if (imm.updateWhenCommit()) {
			  return true;
		  }
		}
		return false;
	}

	/**
	 * Stays null until setInferenceOption is called.
	 */
	private String inferenceOption = null;
	
	public String getInferenceOption() {
		return inferenceOption;
	}

	public void setInferenceOption(String inferenceOption) {
		this.inferenceOption = inferenceOption;
	}
}
