/*
 * Builds a Jena Dataset from an assembler description. open reads the properties on the root
 * resource: model and rulebase names, query and inference options, hybrid flags, TDB location and
 * network owner and name. It then builds an Oracle-backed ModelOracleSem through constructModel or
 * constructReadOnlyModel. Finally it joins that model's graph with a separate DatasetGraph, on
 * disk through TDB or in memory, into a DatasetGraphOracleHybrid. Every GraphOracleSem is built
 * with the oracle field, which only setOracle assigns here. Unrecognized or missing option values
 * fall back to defaults, while more than one value for the virtual model, default graph or
 * inference option throws JenaException.
 */
package oracle.spatial.rdf.client.jena.assembler;

import java.sql.SQLException;
import java.util.List;

import oracle.jdbc.OracleConnection;
import oracle.spatial.rdf.client.jena.Attachment;
import oracle.spatial.rdf.client.jena.DatasetGraphOracleHybrid;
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
import org.apache.jena.sparql.core.DatasetGraph;
import org.apache.jena.sparql.core.DatasetGraphFactory;
import org.apache.jena.sparql.core.DatasetImpl;
import org.apache.jena.sparql.util.graph.GraphUtils;
import org.apache.jena.tdb.TDBFactory;

public class OracleHybridDatasetGraphAssembler extends AssemblerBase {
	/**
	 * Shared by all instances; open guards costly string building with isDebugEnabled.
	 */
	static SimpleLog ms_log = SimpleLog.getLog(OracleHybridDatasetGraphAssembler.class);

	OracleConnection conn = null;

	/**
	 * Database handle passed to every GraphOracleSem built by open; assigned only through
	 * setOracle, so open sees whatever was set beforehand.
	 */
	Oracle oracle = null;

	/*
	 * Construct a ModelOracleSem and run inference on it.
	 */
	ModelOracleSem constructModel(String firstModelName, List<String> modelNames, List<String> rulebaseNames, Oracle oracle, QueryOptions qo, InferenceMaintenanceMode imm, boolean useVirtualModel, String vmName, boolean useLocalInference, String szDefGraphForLocalInference, String szInferenceOption, String networkOwner, String networkName) {
		// Either returns a model on which inference has run (or was skipped under error 16000), or
		// throws JenaException; it never returns null.
		ModelOracleSem model = null;
		ms_log.debug("constructModel: firstModelName ", firstModelName);

		Attachment att = null;
		// An Attachment is created only when there is at least one extra model or rulebase.
		// Otherwise att stays null and the local-inference, default-graph and inference-option
		// settings are silently dropped; for example, empty modelNames and rulebaseNames with
		// useLocalInference true attach nothing.
		if (modelNames.size() > 0 || rulebaseNames.size() > 0) {
			att = Attachment.createInstance(modelNames.toArray(new String[0]),
					rulebaseNames.toArray(new String[0]), imm, qo);

			if (useLocalInference) {
				ms_log.debug("constructModel: set local inference to Attachment");
				att.setUseLocalInference(true);
			}
			// trim means a value of only spaces counts as absent, as it does for the inference
			// option below.
			if (szDefGraphForLocalInference != null && szDefGraphForLocalInference.trim().length() > 0) {
				ms_log.debug("constructModel: setDefGraphForLocalInference ", szDefGraphForLocalInference);
				att.setDefGraphForLocalInference(szDefGraphForLocalInference);
			}
			if (szInferenceOption != null && szInferenceOption.trim().length() > 0) {
				ms_log.debug("constructModel: setInferenceOption ", szInferenceOption);
				att.setInferenceOption(szInferenceOption);
			}
		}

		try {
			// use virtual model name if given

			GraphOracleSem graph = null;
			// A non-null vmName picks the constructor that takes the explicit virtual model name,
			// and useVirtualModel is then not passed at all.
			if (vmName != null)
				graph = new GraphOracleSem(oracle, firstModelName, att, vmName, networkOwner, networkName);
			else
				graph = new GraphOracleSem(oracle, firstModelName, att, useVirtualModel, networkOwner, networkName);
			model = new ModelOracleSem(graph);
			try {
				// Inference is run right away, so opening the dataset can do database work beyond
				// building the graph.
				model.getGraph().performInference();
			} catch (SQLException sqle) {

				// Under this code the model is still returned, only without the inference step
				// having completed.
				if (sqle.getErrorCode() == 16000) {
					// a operation tried to change something. Ignore this
					// error when in READONLY mode
					ms_log.info("constructModel: ignore inference problem in READONLY mode");

				} else {
					throw new JenaException("Error in performing inference",
							sqle);
				}
			}
		} catch (Exception e) {
			// This catch also receives the JenaException thrown just above, so an inference
			// failure reaches the caller wrapped a second time under this message.
			ms_log.error("Constructing GraphOracleSem: ", e);
			throw new JenaException("Error while constructing GraphOracleSem:",
					e);
		}
		return model;
	}

	@Override
	public Dataset open(Assembler a, Resource root, Mode mode) {

		if (ms_log.isDebugEnabled()) {
			ms_log.debug("open: root " + root.toString());
		}

		// check if there is a default model (Oracle + Jena), listed as
		// "sem:firstModel"
		List<String> firstModel = GraphUtils.multiValueString(root,
				OracleAssemblerVocab.pFirstModel);

		// check all the named Oracle models listed as "sem:modelName"
		List<String> modelNames = GraphUtils.multiValueString(root,
				OracleAssemblerVocab.pModelName);

		// check if there is any virtual model
		List<String> virtualModelNames = GraphUtils.multiValueString(root,
				OracleAssemblerVocab.pVirtualModelName);

		// Zero values leave vmName null; exactly one is taken; two or more fail before any
		// database work starts.
		String vmName = null;
		if (virtualModelNames != null) {
			if (virtualModelNames.size() > 1) {
				throw new JenaException(
						"Cannot specify more than one virtual model name!");
			} else if (virtualModelNames.size() == 1) {
				vmName = virtualModelNames.get(0);
			}
		}

		// Retrieve query option, if specified
		QueryOptions qo = null;
		List<String> qoList = GraphUtils.multiValueString(root,
				OracleAssemblerVocab.pQueryOptions);
		// Only the first value is examined and matching is case-sensitive. Both an unknown string
		// such as "allow_query_invalid" and a missing property yield ALLOW_QUERY_INVALID_AND_DUP.
		if (qoList != null && qoList.size() != 0) {
			if ("ALLOW_QUERY_INVALID".equals(qoList.get(0))) {
				qo = QueryOptions.ALLOW_QUERY_INVALID;
			} else if ("ALLOW_QUERY_INCOMPLETE".equals(qoList.get(0))) {
				qo = QueryOptions.ALLOW_QUERY_INCOMPLETE;
			} else if ("QUERY_VALID_ONLY".equals(qoList.get(0))) {
				qo = QueryOptions.QUERY_VALID_ONLY;
			} else if ("ALLOW_QUERY_INVALID_AND_DUP".equals(qoList.get(0))) {
				qo = QueryOptions.ALLOW_QUERY_INVALID_AND_DUP;
			} else if ("ALLOW_QUERY_INCOMPLETE_AND_DUP".equals(qoList.get(0))) {
				qo = QueryOptions.ALLOW_QUERY_INCOMPLETE_AND_DUP;
			} else if ("ALLOW_QUERY_VALID_AND_DUP".equals(qoList.get(0))) {
				qo = QueryOptions.ALLOW_QUERY_VALID_AND_DUP;
			} else {
				qo = QueryOptions.ALLOW_QUERY_INVALID_AND_DUP;
			}
		} else {
			qo = QueryOptions.ALLOW_QUERY_INVALID_AND_DUP;
		}

		// Retrieve IMM option if specified
		InferenceMaintenanceMode imm = null;
		List<String> immList = GraphUtils.multiValueString(root, OracleAssemblerVocab.pIMM);
		// Same pattern: only the exact string UPDATE_WHEN_COMMIT changes the mode, so
		// "update_when_commit" or any other value gives NO_UPDATE.
		if (immList != null && immList.size() != 0) {
			if ("NO_UPDATE".equals(immList.get(0))) {
				imm = InferenceMaintenanceMode.NO_UPDATE;
			} else if ("UPDATE_WHEN_COMMIT".equals(immList.get(0))) {
				imm = InferenceMaintenanceMode.UPDATE_WHEN_COMMIT;
			} else {
				imm = InferenceMaintenanceMode.NO_UPDATE;
			}
		} else {
			imm = InferenceMaintenanceMode.NO_UPDATE;
		}

		// useVirtualModel
		boolean useVirtualModel = false;
		List<String> useVmList = GraphUtils.multiValueString(root, OracleAssemblerVocab.pUseVM);
		if (useVmList != null && useVmList.size() != 0) {
			// equalsIgnoreCase accepts "TRUE" or "True"; any other text, such as "yes", leaves the
			// flag false. The same rule applies to the other boolean properties below.
			if ("true".equalsIgnoreCase(useVmList.get(0))) {
				useVirtualModel = true;
			}
		} else {
			useVirtualModel = false;
		}

		// use local inference (NGLI)
		boolean useLocalInference = false;
		List<String> useLIList = GraphUtils.multiValueString(root, OracleAssemblerVocab.pUseLI);
		if (useLIList != null && useLIList.size() != 0) {
			if ("true".equalsIgnoreCase(useLIList.get(0))) {
				useLocalInference = true;
			}
		} else {
			useLocalInference = false;
		}

		// Like the virtual model name, at most one default graph for local inference is allowed.
		List<String> defGraphsForLocalInference = GraphUtils.multiValueString(root, OracleAssemblerVocab.pDefGraphForLI);
		String szDefGraphForLocalInference = null;
		if (defGraphsForLocalInference != null) {
			if (defGraphsForLocalInference.size() > 1) {
				throw new JenaException("Cannot specify more than one default graph name for NGLI!");
			} else if (defGraphsForLocalInference.size() == 1) {
				szDefGraphForLocalInference = defGraphsForLocalInference.get(0);
			}
		}

		List<String> inferenceOptions = GraphUtils.multiValueString(root, OracleAssemblerVocab.pInferenceOption);
		String szInferenceOption = null;
		if (inferenceOptions != null) {
			if (inferenceOptions.size() > 1) {
				throw new JenaException("Cannot specify more than one inference options!");
			} else if (inferenceOptions.size() == 1) {
				szInferenceOption = inferenceOptions.get(0);
			}
		}

		if (ms_log.isDebugEnabled()) {
			ms_log.debug("open: model names = ", modelNames);
			// qo and imm are non-null here because every branch above assigns them.
			ms_log.debug("open: query option ", qo.toString());
			ms_log.debug("open: imm ", imm.toString());
			ms_log.debug("open: useVirtualModel ", Boolean.toString(useVirtualModel));
			ms_log.debug("open: virtual model name = ", vmName);
			ms_log.debug("open: useLocalInference ", Boolean.toString(useLocalInference));
			ms_log.debug("open: defGraphsForLocalInference ", szDefGraphForLocalInference);
			ms_log.debug("open: inferenceOptions ", szInferenceOption);
		}

		// check if any rulebase is specified
		List<String> rulebaseNames = GraphUtils.multiValueString(root, OracleAssemblerVocab.pRulebaseName);

		DatasetGraphOracleSem dgos = null;
		if (ms_log.isDebugEnabled()) {
			ms_log.debug("open: rulebase names = " + rulebaseNames);
		}

		// hybrid specific
		// flag indicating whether the hybrid dataset should be populated with Oracle data
		boolean bPopulateWithDBData = false;
		// Passed unchanged to DatasetGraphOracleHybrid.createFrom.
		List<String> populateDataList = GraphUtils.multiValueString(root, OracleAssemblerVocab.pPopulateWithDBData);
		if (populateDataList != null && populateDataList.size() != 0) {
			if ("true".equalsIgnoreCase(populateDataList.get(0))) {
				bPopulateWithDBData = true;
			}
		} else {
			bPopulateWithDBData = false;
		}

		// DOP used for SQL read
		int iDOPForSQLRead = 1;
		List<String> dopForSQLReadList = GraphUtils.multiValueString(root, OracleAssemblerVocab.pDOPForSQLRead);
		if (dopForSQLReadList != null && dopForSQLReadList.size() != 0) {
			// Worked cases: "8" gives 8, while "0", "-2" or "four" keep the default of 1, since a
			// parse failure is swallowed and non-positive values fail the check.
			try {
				int iDOP = Integer.parseInt(dopForSQLReadList.get(0));
				// Sanity check
				if (iDOP > 0)
					iDOPForSQLRead = iDOP;
			} catch (NumberFormatException e) {

			} // NO other exceptions expected
		} else {
			iDOPForSQLRead = 1;
		}
		
		// Maximum number of quads allowed in memory
		long lMaxQuadsAllowed = 1000000;
		List<String> maxQuadsAllowedList = GraphUtils.multiValueString(root, OracleAssemblerVocab.pMaxQuadsAllowed);
		if (maxQuadsAllowedList != null && maxQuadsAllowedList.size() != 0) {
			try {
				// Parsed as long, so values beyond the int range are accepted. "0" or "abc" keep
				// 1,000,000.
				long lMaxQuads = Long.parseLong(maxQuadsAllowedList.get(0));
				// Sanity check
				if (lMaxQuads > 0)
					lMaxQuadsAllowed = lMaxQuads;
			} catch (NumberFormatException e) {

			} // NO other exceptions expected
		} else {
			lMaxQuadsAllowed = 1000000;
		}
		
		// This flag and the one below are parsed independently and both are handed to createFrom
		// as they are.
		boolean bAlwaysThirdParty = false;
		List<String> alwaysThirdParty = GraphUtils.multiValueString(root, OracleAssemblerVocab.pAlwaysThirdParty);
		if (alwaysThirdParty != null && alwaysThirdParty.size() != 0) {
			if ("true".equalsIgnoreCase(alwaysThirdParty.get(0))) {
				bAlwaysThirdParty = true;
			}
		} else {
			bAlwaysThirdParty = false;
		}
		
		boolean bAlwaysOracle = false;
		List<String> alwaysOracle = GraphUtils.multiValueString(root, OracleAssemblerVocab.pAlwaysOracle);
		if (alwaysOracle != null && alwaysOracle.size() != 0) {
			if ("true".equalsIgnoreCase(alwaysOracle.get(0))) {
				bAlwaysOracle = true;
			}
		} else {
			bAlwaysOracle = false;
		}
		
		// Create JENA component for hybrid store
		DatasetGraph dgThirdParty = null;
		List<String> tdbLocationList = GraphUtils.multiValueString(root, OracleAssemblerVocab.pTDBLocation);
		// Use TDB
		if (tdbLocationList != null && tdbLocationList.size() != 0) {
			// A present but empty location falls back to an in-memory dataset instead of TDB. This
			// dataset is created before the Oracle model, so the later failure paths must close
			// it.
			if (tdbLocationList.get(0) != null && !tdbLocationList.get(0).isEmpty()) {
				ms_log.info("open: use TDB");
				dgThirdParty = TDBFactory.createDatasetGraph(tdbLocationList.get(0));
			} else {
				ms_log.info("open: use in memory dataset graph");
				dgThirdParty = DatasetGraphFactory.createGeneral();
			}
		} else {
			dgThirdParty = DatasetGraphFactory.createGeneral();
		}
		
		// check for network owner and network name
		String networkOwner = null;
		List<String> noList = GraphUtils.multiValueString(root, OracleAssemblerVocab.pNetworkOwner);
		// An empty string is treated like an absent value, leaving networkOwner null; networkName
		// below follows the same rule.
		if (noList != null && noList.size() > 0) {
			if (noList.get(0) != null && !noList.get(0).isEmpty()) {
				networkOwner = noList.get(0);
			}
		}
		
		String networkName = null;
		List<String> nnList = GraphUtils.multiValueString(root, OracleAssemblerVocab.pNetworkName);
		if (nnList != null && nnList.size() > 0) {
			if (nnList.get(0) != null && !nnList.get(0).isEmpty()) {
				networkName = nnList.get(0);
			}
		}

		// check oracle model
		if (!firstModel.isEmpty()) {
			ModelOracleSem model;
			try {
				// Only the first sem:firstModel value is used; any further values are ignored.
				model = constructModel(firstModel.get(0), modelNames,
						rulebaseNames, oracle, qo, imm, useVirtualModel, vmName, useLocalInference, szDefGraphForLocalInference, szInferenceOption, networkOwner, networkName);
			} catch (RuntimeException e) {
				// Closing here releases the TDB or in-memory dataset before the exception
				// propagates, so a failed model build does not leave that store open.
				dgThirdParty.close();
				throw e;
			}

			try {
				// The hybrid dataset pairs the Oracle graph with dgThirdParty and receives all the
				// hybrid options parsed above.
				dgos = DatasetGraphOracleHybrid.createFrom(model.getGraph(), dgThirdParty, bPopulateWithDBData, iDOPForSQLRead, lMaxQuadsAllowed, bAlwaysThirdParty, bAlwaysOracle);
				ms_log.debug("open: using DatasetGraphOracleHyrbid");
			} catch (SQLException sqle) {
				ms_log.debug("open: Error in creating DatasetGraphOracleSem! ",	sqle);
				throw new JenaException("Error in creating DatasetGraphOracleSem! ", sqle);
			}

			// The wrapper model is closed once createFrom has been given its graph.
			model.close();
		}
		// no first model: fall back to a read-only model over the virtual model
		else {
			// With no first model, the dataset built from the TDB location is discarded. A fresh
			// in-memory DatasetGraph (dg3) is used instead, so the TDB location has no effect in
			// this branch.
			dgThirdParty.close();
			if (vmName != null) {
				ModelOracleSem model = constructReadOnlyModel(oracle, vmName, networkOwner, networkName);

				try {
					DatasetGraph dg3 = DatasetGraphFactory.createGeneral();
					dgos = DatasetGraphOracleHybrid.createFrom(model.getGraph(), dg3, bPopulateWithDBData, iDOPForSQLRead, lMaxQuadsAllowed, bAlwaysThirdParty, bAlwaysOracle);
					ms_log.debug("open: using DatasetGraphOracleHyrbid and virtual model");
				} catch (SQLException sqle) {
					ms_log.debug("open: Error in creating DatasetGraphOracleSem! ", sqle);
					throw new JenaException("Error in creating DatasetGraphOracleSem! ",sqle);
				}

				model.close();

			} else {
				// Reached only when the description names neither a first model nor a virtual
				// model.
				throw new JenaException("Must specify the firstModel name!");
			}
		}

		// The hybrid DatasetGraph is wrapped so callers receive a Jena Dataset.
		return DatasetImpl.wrap(dgos);
	}

	public Oracle getOracle() {
		ms_log.debug("getOracle: starts");
		return oracle;
	}

	/**
	 * Package-private, so only code in this package can supply the Oracle instance open will use.
	 */
	void setOracle(Oracle oracle) {
		ms_log.debug("setOracle: starts");
		this.oracle = oracle;
	}

	/*
	 * Construct a read-only ModelOracleSem over a virtual model.
	 */
	ModelOracleSem constructReadOnlyModel(Oracle oracle, String vmName, String networkOwner, String networkName) {
		// Unlike constructModel, no Attachment is built and performInference is never called. The
		// result reads only the named virtual model.
		ModelOracleSem model = null;
		ms_log.debug("constructReadOnlyModel: vmName ", vmName);
		try {
			// Every model and attachment argument is null and the flags are false; only oracle,
			// the single true flag, vmName and the network owner and name carry values.
			GraphOracleSem graph = new GraphOracleSem(oracle,
					null,
					null,
					null,
					null,
					false,
					false,
					false,
					false,
					null,
					true,
					vmName,
					networkOwner,
					networkName);
			model = new ModelOracleSem(graph);
			return model;
		} catch (Exception e) {
			// Any constructor failure, checked or unchecked, is logged and rethrown as
			// JenaException, matching constructModel.
			ms_log.error("Constructing GraphOracleSem: ", e);
			throw new JenaException("Error while constructing GraphOracleSem:", e);
		}
	}
}
