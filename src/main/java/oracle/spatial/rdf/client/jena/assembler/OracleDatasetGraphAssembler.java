/*
 * Turns one assembler resource into a single Oracle-backed dataset. open reads every option from
 * the resource and keeps only the first value where one is expected. It rejects more than one
 * virtual model name, local-inference default graph or inference option. It then builds a
 * ModelOracleSem, through constructModel when a first model is named or through
 * constructReadOnlyModel when only a virtual model is named. From that model's graph it creates a
 * DatasetGraphOracleSem and returns it wrapped as a Dataset. Every model uses the Oracle in the
 * oracle field, which setOracle must fill before open; OracleDatasetAssembler does so.
 */
package oracle.spatial.rdf.client.jena.assembler;

import java.sql.SQLException;
import java.util.List;

import oracle.jdbc.OracleConnection;
import oracle.spatial.rdf.client.jena.Attachment;
import oracle.spatial.rdf.client.jena.DatasetGraphOracleSem;
import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.InferenceMaintenanceMode;
import oracle.spatial.rdf.client.jena.ModelOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.QueryOptions;
import oracle.spatial.rdf.client.jena.SimpleLog;

import org.apache.jena.assembler.Assembler;
import org.apache.jena.assembler.Mode;
import org.apache.jena.assembler.assemblers.AssemblerBase;
import org.apache.jena.query.Dataset;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.shared.JenaException;
import org.apache.jena.sparql.core.DatasetImpl;
import org.apache.jena.sparql.util.graph.GraphUtils;

/**
 * OracleDatasetGraphAssembler loads or connects to a DatasetGraphOracleSem.
 *
 */
public class OracleDatasetGraphAssembler  extends AssemblerBase {
	static SimpleLog ms_log = SimpleLog.getLog(OracleDatasetGraphAssembler.class);
	OracleConnection conn = null;
	/**
	 * Stays null until setOracle is called; open passes it unchanged to both model-building
	 * methods.
	 */
	Oracle oracle = null;

	/* (non-Javadoc)
	 * @see org.apache.jena.assembler.assemblers.AssemblerBase#open(org.apache.jena.assembler.Assembler, org.apache.jena.rdf.model.Resource, org.apache.jena.assembler.Mode)
	 */
	@Override
	public Dataset open(Assembler assembler, Resource root, Mode mode) {
		if ( ms_log.isDebugEnabled() )
			ms_log.debug("open: root " + root.toString());
		
		////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//get arguments from Jena attributes 
		//////////////////////////////////////////////////////////////////////////////////////////////////////////
		List<String> firstModel = GraphUtils.multiValueString(root, OracleAssemblerVocab.pFirstModel);
		List<String> modelNames = GraphUtils.multiValueString(root, OracleAssemblerVocab.pModelName);
		List<String> virtualModelNames = GraphUtils.multiValueString(root, OracleAssemblerVocab.pVirtualModelName);
		String vmName = null;
		// A null or empty list leaves vmName null. That later selects the non-virtual
		// GraphOracleSem constructor, or makes open throw when no first model is named either.
		if ( virtualModelNames != null ) {
			if ( virtualModelNames.size() > 1 )
				throw new JenaException("Cannot specify more than one virtual model name!");
			else if ( virtualModelNames.size() == 1 )
				vmName = virtualModelNames.get(0);
		}
		//currently we only support 1 virtual model for a dataset

        QueryOptions qo = null;
        List<String> qoList = GraphUtils.multiValueString(root, OracleAssemblerVocab.pQueryOptions);
        // Only the first value counts, and names are matched case-sensitively. An unknown name
        // falls back to ALLOW_QUERY_INVALID_AND_DUP, the same as no value. For example,
        // "query_valid_only" yields ALLOW_QUERY_INVALID_AND_DUP, not QUERY_VALID_ONLY.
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
        // Only an exact UPDATE_WHEN_COMMIT as the first value changes the mode; any other value,
        // or none, gives NO_UPDATE.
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
        // Only a first value equal to "true", ignoring case, sets the flag: "TRUE" does, while
        // "yes" or "1" leave it false.
        if (useVmList != null && useVmList.size() != 0){
        	if ("true".equalsIgnoreCase(useVmList.get(0)))
        		useVirtualModel = true;
        } 
        else {
        	//default to false
        	useVirtualModel = false;
        }  
        
        boolean useLocalInference = false;
        List<String> useLIList = GraphUtils.multiValueString(root, OracleAssemblerVocab.pUseLI);
        // Same rule as pUseVM: only a first value of "true", in any letter case, enables local
        // inference.
        if (useLIList != null && useLIList.size() != 0){
        	if ("true".equalsIgnoreCase(useLIList.get(0)))
        		useLocalInference = true;
        } 
        else {
        	//default to false
        	useLocalInference = false;
        }   
        
        List<String>  defGraphsForLocalInference = GraphUtils.multiValueString(root, OracleAssemblerVocab.pDefGraphForLI);
        String szDefGraphForLocalInference = null;
		// More than one value is rejected. An empty or whitespace-only value passes here but is
		// dropped later by the trim check in constructModel.
		if ( defGraphsForLocalInference != null ) {
			if ( defGraphsForLocalInference.size() > 1 )
				throw new JenaException("Cannot specify more than one default graph name for NGLI!");
			else if ( defGraphsForLocalInference.size() == 1 )
				szDefGraphForLocalInference = defGraphsForLocalInference.get(0);
		}
        
        List<String> inferenceOptions = GraphUtils.multiValueString(root, OracleAssemblerVocab.pInferenceOption);
        String szInferenceOption = null;
		// Same single-value rule as the default graph above; blank values are filtered later in
		// constructModel.
		if ( inferenceOptions != null ) {
			if ( inferenceOptions.size() > 1 )
				throw new JenaException("Cannot specify more than one inference options!");
			else if ( inferenceOptions.size() == 1 )
				szInferenceOption = inferenceOptions.get(0);
		}
		
        
		String networkOwner = null;
		List<String> noList = GraphUtils.multiValueString(root, OracleAssemblerVocab.pNetworkOwner);
		// An empty first value is treated like no value and leaves networkOwner null; later values
		// are never consulted.
		if (noList != null && noList.size() > 0 && noList.get(0) != null && ! noList.get(0).isEmpty())
			networkOwner = noList.get(0);
		
		String networkName = null;
		List<String> nnList = GraphUtils.multiValueString(root, OracleAssemblerVocab.pNetworkName);
		if (nnList != null && nnList.size() > 0 && nnList.get(0) != null && ! nnList.get(0).isEmpty())
			networkName = nnList.get(0);
		
		// qo and imm are never null here, since every branch above assigns them, so their toString
		// calls cannot throw.
		if ( ms_log.isDebugEnabled() ) {
			ms_log.debug("open: model names = " , modelNames);
			ms_log.debug("open: query option " , qo.toString());
			ms_log.debug("open: imm " , imm.toString());
			ms_log.debug("open: useVirtualModel " , Boolean.toString(useVirtualModel));
			ms_log.debug("open: virtual model name = " , vmName);
			ms_log.debug("open: useLocalInference " , Boolean.toString(useLocalInference));
			ms_log.debug("open: defGraphsForLocalInference " , szDefGraphForLocalInference);
			ms_log.debug("open: inferenceOptions " , szInferenceOption);
			ms_log.debug("open: networkOwner " , networkOwner);
			ms_log.debug("open: networkName " , networkName);
		}
		
		List<String> rulebaseNames = GraphUtils.multiValueString(root,
				OracleAssemblerVocab.pRulebaseName);
		
		DatasetGraphOracleSem dgos = null;
		if ( ms_log.isDebugEnabled() )
			ms_log.debug("open: rulebase names = " + rulebaseNames);

		ModelOracleSem model = null;
		// A named first model takes precedence. A virtual model name given alongside it is passed
		// to constructModel rather than opening a read-only model.
		if (firstModel.isEmpty() == false) {
			model = constructModel(firstModel.get(0), modelNames, rulebaseNames, oracle, qo, imm, useVirtualModel, vmName, useLocalInference, szDefGraphForLocalInference, szInferenceOption, networkOwner, networkName);
			try {
				// createFrom reads the model's graph, so it must run before model.close(). The
				// close is reached only when createFrom succeeds, because a failure throws first.
				dgos = DatasetGraphOracleSem.createFrom(model.getGraph());

			} catch (SQLException sqle) {
				ms_log.debug("open: Error in creating DatasetGraphOracleSem! ", sqle);
				throw new JenaException("Error in creating DatasetGraphOracleSem! ", sqle);
			}
			model.close();
		} else {
			if (vmName == null) 
				throw new JenaException("Must specify the firstModel name!");
			else {
				model = constructReadOnlyModel(oracle, vmName, networkOwner, networkName);  //virtual model only, no user graphs, thus no inference allowed!

				try {
					dgos = DatasetGraphOracleSem.createFrom(model.getGraph());
					ms_log.debug("open: using DatasetGraphOracleSem and virtual model");
				} catch (SQLException sqle) {
					ms_log.debug("open: Error in creating DatasetGraphOracleSem! ", sqle);
					throw new JenaException("Error in creating DatasetGraphOracleSem! ", sqle);
				}
				model.close();			
			}
		}
		// dgos is always set here, since every failure path above throws.
		dgos.setIsFusekiDataset(true);
		return DatasetImpl.wrap(dgos);
	}
	
	public Oracle getOracle(){
		ms_log.debug("getOracle: starts");
		return this.oracle;
	}
	
	/**
	 * Package-private. If open runs before this is called, both model-building methods receive a
	 * null Oracle.
	 */
	void setOracle(Oracle oracle){
		ms_log.debug("setOracle: starts");
		this.oracle = oracle;
	}
	
	ModelOracleSem constructModel(String firstModelName, List<String> modelNames, List<String> rulebaseNames, Oracle oracle, QueryOptions qo, InferenceMaintenanceMode imm, boolean useVirtualModel, String vmName, boolean useLocalInference, String szDefGraphForLocalInference, String szInferenceOption, String networkOwner, String networkName) {
		ModelOracleSem model = null;
		ms_log.debug("constructModel: firstModelName ", firstModelName);

		//construct an Attachment object using the user graphs, rulebases and options
		Attachment att = null;
		
		// An Attachment is built only when there is at least one model name or rulebase name.
		// Otherwise att stays null, and the local-inference flag, default graph and inference
		// option are all ignored.
		if (modelNames.size() > 0 || rulebaseNames.size() > 0) {
			att = Attachment.createInstance(modelNames.toArray(new String[0]), 
					                        rulebaseNames.toArray(new String[0]), imm, qo);
			if (useLocalInference) {
				ms_log.debug("constructModel: set local inference to Attachment");
				att.setUseLocalInference(true);
			}
			// Values that are empty or only whitespace are skipped, so "  " applies no default
			// graph to the Attachment.
			if (szDefGraphForLocalInference != null && szDefGraphForLocalInference.trim().length() > 0 ) {
				ms_log.debug("constructModel: setDefGraphForLocalInference ", szDefGraphForLocalInference);
				att.setDefGraphForLocalInference(szDefGraphForLocalInference);
			}
			// Same blank-value rule for the inference option.
			if (szInferenceOption != null && szInferenceOption.trim().length() > 0 ) {
				ms_log.debug("constructModel: setInferenceOption ", szInferenceOption);
				att.setInferenceOption(szInferenceOption);
			}
		}

		try {
			GraphOracleSem graph = null;
			// A given virtual model name selects the constructor that takes it, so useVirtualModel
			// is not passed on at all in that case.
			if ( vmName != null ) {
				// Create graph from existing virtual model
				graph = new GraphOracleSem(oracle, firstModelName, att, vmName, networkOwner, networkName);  
			}
			else {
				graph = new GraphOracleSem(oracle, firstModelName, att, useVirtualModel, networkOwner, networkName);  
			}
			
			model = new ModelOracleSem(graph);
			try {
				// Inference is requested on every model built here, whether or not an Attachment
				// was created.
				model.getGraph().performInference();
			} catch (SQLException sqle) {
				// Error code 16000 is only logged, and the model is still returned. Any other
				// SQLException becomes a JenaException.
				if(sqle.getErrorCode()==16000){
					ms_log.info("constructModel: ignore inference problem in READONLY mode");
				}
				else
					throw new JenaException("Error in performing inference", sqle);
			}

		} 
		catch (Exception e) {
			// This catch also receives the JenaException thrown above, so an inference failure
			// reaches the caller nested inside a second JenaException.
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
			// Builds the graph on the virtual model alone. Unlike constructModel, it passes no
			// Attachment and never calls performInference.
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
