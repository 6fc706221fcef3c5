/*
 * Builds Jena ontology models whose storage is a new Oracle-backed graph per call, named from a
 * fixed prefix plus a running per-factory counter. Each call checks the spec, creates the
 * GraphOracleSem, wraps it for ontology use, turns it into a Model and layers an OntModel with the
 * configured strict mode on top.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.SQLException;

import org.apache.jena.ontology.OntModel;
import org.apache.jena.ontology.OntModelSpec;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.shared.JenaException;

public class OracleOntModelFactory {

	static SimpleLog ms_log = SimpleLog.getLog(OracleOntModelFactory.class);
	/**
	 * Incremented before each model name is built, so the first name ends in 1.
	 */
	int m_iCounter = 0;
	private String m_szModelPrefixName;
	Oracle m_oracle;
	boolean m_bStrictMode;
	public OracleOntModelFactory(Oracle oracle,
			String modelPrefixName,
			boolean strictMode)
	{
		m_szModelPrefixName = modelPrefixName;
		m_oracle = oracle;
		m_bStrictMode = strictMode;
	
	}
	
	public OntModel createOntologyModel() {
		return createOntologyModel(OntModelSpec.OWL_MEM);
	}
	
	/**
	 * Only a null base is accepted, because the factory always builds its own Oracle-backed base
	 * model.
	 */
	public OntModel createOntologyModel(OntModelSpec oms, Model base) {
		if (base != null) {
			throw new JenaException("createOntologyModel: expecting null base");
		}
		return createOntologyModel(oms);
	}

	public OntModel createOntologyModel(OntModelSpec spec) {
		// Accepts only these four in-memory specs, compared with equals; any other spec raises a
		// JenaException.
		if (OntModelSpec.OWL_MEM.equals(spec) ||
				OntModelSpec.OWL_DL_MEM.equals(spec) ||
				OntModelSpec.OWL_LITE_MEM.equals(spec) ||
				OntModelSpec.RDFS_MEM.equals(spec)) {
			// ok continue
		} else {
			throw new JenaException(
					"createOntologyModel: expecting OWL_MEM, OWL_DL_MEM, OWL_LITE_MEM, DAML_MEM, or RDFS_MEM, but getting " +
					spec.getClass().getName());
		}
		m_iCounter++;
		// Example: prefix "onto" gives "onto1" on the first call and "onto2" on the second.
		String szModelName = m_szModelPrefixName + m_iCounter;
		ms_log.debug("createOntologyModel: creating gos with name = ", szModelName);
		GraphOracleSem gos = null;
		try {
			gos = new GraphOracleSem(m_oracle, szModelName);
			
		} catch (SQLException sqle) {
			ms_log.debug("createOntologyModel: SQLException ", sqle);

			// The SQLException is rethrown wrapped in an unchecked JenaException, so callers get a
			// runtime exception instead of a checked one.
			throw new JenaException(sqle);
		}
		ms_log.debug("createOntologyModel: creating OracleGraphWrapperForOntModel");
		OracleGraphWrapperForOntModel onmw = OracleGraphWrapperForOntModel.getInstance(gos);
		
		ms_log.debug("createOntologyModel: createModelForGraph");
		Model m = ModelFactory.createModelForGraph(onmw);
		
		

		ms_log.debug("createOntologyModel: createOntologyModel");
		OntModel om = ModelFactory.createOntologyModel(spec,m);
		om.setStrictMode(m_bStrictMode);
		
		return om;
		
	}

	/**
	 * Returns a plain in-memory Jena model with no Oracle storage.
	 */
	public Model createDefaultModel() {
		return ModelFactory.createDefaultModel();
	}


	
}
