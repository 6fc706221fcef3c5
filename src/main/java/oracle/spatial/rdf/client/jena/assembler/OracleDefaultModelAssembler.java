/*
 * Builds one ModelOracleSem from an assembler resource, using the Oracle supplied through
 * setOracle. open reads the same option properties as OracleDatasetGraphAssembler, except the
 * local-inference ones. It then calls constructModel when a first model is named, or
 * constructReadOnlyModel when only a virtual model is named. OracleDatasetAssembler reuses one
 * instance for the default model and for each named model, so every model it opens shares that
 * Oracle. The result is returned as a bare model, not a dataset.
 */
package oracle.spatial.rdf.client.jena.assembler;

import java.sql.SQLException;
import java.util.List;

import oracle.spatial.rdf.client.jena.Attachment;
import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.InferenceMaintenanceMode;
import oracle.spatial.rdf.client.jena.ModelOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.QueryOptions;
import oracle.spatial.rdf.client.jena.SimpleLog;

import org.apache.jena.assembler.Assembler;
import org.apache.jena.assembler.Mode;
import org.apache.jena.assembler.assemblers.AssemblerBase;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.shared.JenaException;
import org.apache.jena.sparql.util.graph.GraphUtils;

class OracleDefaultModelAssembler extends AssemblerBase {
	static SimpleLog ms_log = SimpleLog.getLog(OracleDefaultModelAssembler.class);

	/**
	 * Set by setOracle and read by every later open call; null until then.
	 */
	private Oracle oracle;

	@Override
	public ModelOracleSem open(Assembler assembler, Resource root, Mode mode) {
		ms_log.debug("open: model assembler");
		ModelOracleSem model = null;
		
		// Only firstModel.get(0) is used; further pFirstModel values are ignored.
		List<String> firstModel = GraphUtils.multiValueString(root, OracleAssemblerVocab.pFirstModel);
		List<String> modelNames = GraphUtils.multiValueString(root, OracleAssemblerVocab.pModelName);
		//at least one virtual model must be specified or one model must be specified.
		List<String> virtualModelNames = GraphUtils.multiValueString(root, OracleAssemblerVocab.pVirtualModelName);
		String vmName = null;
		if ( virtualModelNames != null ) {
			// A second virtual model name throws, and no name leaves vmName null.
			if ( virtualModelNames.size() > 1 )
				throw new JenaException("Cannot specify more than one virtual model name!");
			else if ( virtualModelNames.size() == 1 )
				vmName = virtualModelNames.get(0);
		}
		
        QueryOptions qo = null;
        List<String> qoList = GraphUtils.multiValueString(root, OracleAssemblerVocab.pQueryOptions);
        // Only the first value counts, matched case-sensitively. An unknown name falls back to the
        // same ALLOW_QUERY_INVALID_AND_DUP as no value at all.
        if (qoList != null && qoList.size() != 0) {
            if ("ALLOW_QUERY_INVALID".equals(qoList.get(0)))
                qo = QueryOptions.ALLOW_QUERY_INVALID;
            else if ("ALLOW_QUERY_INCOMPLETE".equals(qoList.get(0)))
                qo = QueryOptions.ALLOW_QUERY_INCOMPLETE;
            else if ("QUERY_VALID_ONLY".equals(qoList.get(0)))
                qo = QueryOptions.QUERY_VALID_ONLY;
            else if ("ALLOW_QUERY_INVALID_AND_DUP".equals(qoList.get(0)))
                qo = QueryOptions.ALLOW_QUERY_INVALID_AND_DUP;
            else if ("ALLOW_QUERY_INCOMPLETE_AND_DUP".equals(qoList.get(0)))
                qo = QueryOptions.ALLOW_QUERY_INCOMPLETE_AND_DUP;
            else if ("ALLOW_QUERY_VALID_AND_DUP".equals(qoList.get(0)))
                qo = QueryOptions.ALLOW_QUERY_VALID_AND_DUP;
            else
                qo = QueryOptions.ALLOW_QUERY_INVALID_AND_DUP;
        }
        else {
            // default is ALLOW_QUERY_INVALID_AND_DUP
            qo = QueryOptions.ALLOW_QUERY_INVALID_AND_DUP;
        }

        InferenceMaintenanceMode imm = null;
        List<String> immList = GraphUtils.multiValueString(root, OracleAssemblerVocab.pIMM);
        // Any first value other than an exact UPDATE_WHEN_COMMIT, or no value, gives NO_UPDATE.
        if ( immList != null && immList.size() != 0 ) {
            if ("NO_UPDATE".equals(immList.get(0)))
                imm = InferenceMaintenanceMode.NO_UPDATE;
            else if ("UPDATE_WHEN_COMMIT".equals(immList.get(0)))
                imm = InferenceMaintenanceMode.UPDATE_WHEN_COMMIT;
            else
            	// by default, it is NO_UPDATE
                imm = InferenceMaintenanceMode.NO_UPDATE;
        }
        else {
            // by default, it is NO_UPDATE
            imm = InferenceMaintenanceMode.NO_UPDATE;
        }
        
        boolean useVirtualModel = false;
        List<String> useVmList = GraphUtils.multiValueString(root, OracleAssemblerVocab.pUseVM);
        // Only a first value of "true", in any letter case, sets the flag; anything else leaves it
        // false.
        if (useVmList != null && useVmList.size() != 0){
        	if ("true".equalsIgnoreCase(useVmList.get(0)))
        		useVirtualModel = true;
        } 
        else {
        	//default to false
        	useVirtualModel = false;
        }      

		String networkOwner = null;
		List<String> noList = GraphUtils.multiValueString(root, OracleAssemblerVocab.pNetworkOwner);
		if (noList != null && noList.size() > 0 && noList.get(0) != null && ! noList.get(0).isEmpty())
			networkOwner = noList.get(0);	//only support 1 network owner to be used for a model
		
		String networkName = null;
		List<String> nnList = GraphUtils.multiValueString(root, OracleAssemblerVocab.pNetworkName);
		// An empty first value counts as none and leaves networkName null.
		if (nnList != null && nnList.size() > 0 && nnList.get(0) != null && ! nnList.get(0).isEmpty())
			networkName = nnList.get(0);
		
		// qo and imm were always assigned above, so their toString calls cannot throw here.
		if ( ms_log.isDebugEnabled() ) {
			ms_log.debug("open: model names = " , modelNames);
			ms_log.debug("open: query option " , qo.toString());
			ms_log.debug("open: imm " , imm.toString());
			ms_log.debug("open: useVirtualModel " , Boolean.toString(useVirtualModel));
			ms_log.debug("open: virtual model name = " , vmName);
			ms_log.debug("open: networkOwner " , networkOwner);
			ms_log.debug("open: networkName " , networkName);
		}
		
		List<String> rulebaseNames = GraphUtils.multiValueString(root,
				OracleAssemblerVocab.pRulebaseName);
		
		if ( ms_log.isDebugEnabled() )
		ms_log.debug("open: rulebase names = " + rulebaseNames);
		
		// With a first model named, any virtual model name is passed to constructModel instead of
		// opening a read-only model.
		if (firstModel.isEmpty() == false) {
			model = constructModel(firstModel.get(0), modelNames, rulebaseNames, oracle, qo, imm, useVirtualModel, vmName, networkOwner, networkName);
		} else {
			if (vmName == null) 
				throw new JenaException("Must specify at least the firstModel or virtual model name!");
			else 
				model = constructReadOnlyModel(oracle, vmName, networkOwner, networkName);
		}
		
		return model;
	}	
	
	/**
	 * Package-private. OracleDatasetAssembler calls it once, before opening the default model and
	 * any named model.
	 */
	void setOracle(Oracle oracle){
		ms_log.debug("setOracle: starts");
		this.oracle = oracle;
	}
	
	ModelOracleSem constructModel(String firstModelName, List<String> modelNames, List<String> rulebaseNames, Oracle oracle, QueryOptions qo, InferenceMaintenanceMode imm, boolean useVirtualModel, String vmName, String networkOwner, String networkName) {
		ModelOracleSem model = null;
		ms_log.debug("constructModel: firstModelName ", firstModelName);

		//construct an Attachment object using the user graphs, rulebases and options
		Attachment att = null;
		// No Attachment is built when both lists are empty. att then stays null, so imm and qo are
		// never handed to the graph.
		if (modelNames.size() > 0 || rulebaseNames.size() > 0) {
			att = Attachment.createInstance(modelNames.toArray(new String[0]), 
					                        rulebaseNames.toArray(new String[0]), 
					                        imm, qo);
		}
		
		try {
			GraphOracleSem graph = null;
			// A virtual model name picks the constructor that takes it, leaving useVirtualModel
			// unused.
			if ( vmName != null ) {
				// Create graph from existing virtual model
				graph = new GraphOracleSem(oracle, firstModelName, att, vmName, networkOwner, networkName);  
			}
			else {
				graph = new GraphOracleSem(oracle, firstModelName, att, useVirtualModel, networkOwner, networkName);
			}
			
			model = new ModelOracleSem(graph);
			try {
				// Unlike OracleDatasetGraphAssembler, this method tolerates no SQL error code:
				// every SQLException from inference fails the open.
				model.getGraph().performInference();
			} catch (SQLException sqle) {
				throw new JenaException("Error in performing inference", sqle);
			}
			
		} 
		catch (Exception e) {
			// The inference JenaException is caught here too and wrapped again, so callers see it
			// as the cause of the outer exception.
			ms_log.error("Constructing GraphOracleSem: ", e);
			throw new JenaException("Error while constructing GraphOracleSem:", e);
		}
		
		return model;
	}	
	
	ModelOracleSem constructReadOnlyModel(Oracle oracle, String vmName, String networkOwner, String networkName){
		ModelOracleSem model = null;
		ms_log.debug("constructReadOnlyModel: vmName ", vmName);	

		try {
			GraphOracleSem graph = null;
			// Opens the virtual model with no Attachment and skips inference, returning the model
			// as soon as the graph is built.
			graph = new GraphOracleSem(oracle, null, null, null, null, false, false,
                                       false, false, null, true, vmName, networkOwner, networkName);
			model = new ModelOracleSem(graph);
		} 
		catch (Exception e) {
			ms_log.error("Constructing GraphOracleSem: ", e);
			throw new JenaException("Error while constructing GraphOracleSem:", e);
		}	
		
		return model;
	}	
}
