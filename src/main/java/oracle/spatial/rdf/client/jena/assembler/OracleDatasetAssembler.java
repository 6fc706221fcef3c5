/*
 * Builds a Jena Dataset from an assembler description backed by Oracle RDF storage. open first
 * resolves the connection resource through OracleConnectionAssembler into an OraclePool and takes
 * one Oracle from it, keeping it in the oracle field. It then hands that Oracle to one of three
 * paths. An all-graphs resource goes to OracleDatasetGraphAssembler and a hybrid resource goes to
 * OracleHybridDatasetGraphAssembler. In the mixed case, the default model and each named model
 * come from OracleDefaultModelAssembler.
 */
package oracle.spatial.rdf.client.jena.assembler;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import oracle.jdbc.OracleConnection;
import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.ModelOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OraclePool;
import oracle.spatial.rdf.client.jena.SimpleLog;

import org.apache.jena.assembler.Assembler;
import org.apache.jena.assembler.Mode;
import org.apache.jena.assembler.assemblers.AssemblerBase;
import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.query.Dataset;
import org.apache.jena.query.DatasetFactory;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.shared.JenaException;
import org.apache.jena.sparql.core.DatasetGraphMapLink;
import org.apache.jena.sparql.util.graph.GraphUtils;

public class OracleDatasetAssembler extends AssemblerBase {
	static SimpleLog ms_log = SimpleLog.getLog(OracleDatasetAssembler.class);
	OracleConnection conn = null;
	/**
	 * Replaced on each open call, so getOracle returns the Oracle taken by the most recent open.
	 * It is null before any open, and also when the pool lookup fails.
	 */
	Oracle oracle = null;
	
	@Override
	public Dataset open(Assembler assembler, Resource root, Mode mode) {
		if ( ms_log.isDebugEnabled() )
			ms_log.debug("open: root " + root.toString());
		
		// open connection
		Resource c = GraphUtils.getResourceValue(root, OracleAssemblerVocab.pConnection);
		OracleConnectionAssembler oca = new OracleConnectionAssembler();
		OraclePool oraclePool = oca.open(assembler, c, mode);
		oracle = null;
		try {
			oracle = oraclePool.getOracle();
		}
		catch (Exception ex) {
			ms_log.debug("open: unable to get Oracle object from pool " + ex.getMessage());
			throw new JenaException("open: " + ex.getMessage());
		}
		
		Resource resourceAllGraphs = GraphUtils.getResourceValue(root, OracleAssemblerVocab.pAllGraphs);
		// The all-graphs property is checked first, so when a description carries both it and the
		// hybrid property, the hybrid one is never read.
		if (resourceAllGraphs != null) {
			ms_log.debug("open: check all graphs");
			OracleDatasetGraphAssembler odga = new OracleDatasetGraphAssembler();
			odga.setOracle(oracle);
			Dataset ds=odga.open(assembler, resourceAllGraphs, mode);
			
			return ds;
		}
		else {	//hybrid graph case
			Resource resourceHybridGraph = GraphUtils.getResourceValue(root, OracleAssemblerVocab.pHybridGraphs);
			if (resourceHybridGraph != null) {
				ms_log.debug("open: check hybrid graph");
				OracleHybridDatasetGraphAssembler odga = new OracleHybridDatasetGraphAssembler();
				odga.setOracle(oracle);
				Dataset ds=odga.open(assembler, resourceHybridGraph, mode);
				
				return ds;			
			}
		}

		//all other mixed cases
		ms_log.debug("open: non all graphs case");
		// In the mixed case this Dataset is only a container. Its default model and each named
		// model are opened one by one through the same OracleDefaultModelAssembler. It links the
		// models (no copies), and its commit (a SPARQL server commits each update) commits them.
		Dataset ds = DatasetFactory.wrap(new DatasetGraphMapLink(Graph.emptyGraph) {
			@Override
			public void commit() {
				// Every graph here is cast to GraphOracleSem, so only Oracle-backed graphs may be
				// added. The default graph commits first, then each named graph in iteration
				// order. The first SQLException stops the loop, leaves the remaining graphs
				// uncommitted and skips super.commit.
				try {
					((GraphOracleSem) getDefaultGraph()).commitTransaction();
					for (Iterator<Node> it = listGraphNodes(); it.hasNext(); )
						((GraphOracleSem) getGraph(it.next())).commitTransaction();
				}
				catch (SQLException e) {
					throw new JenaException(e);
				}
				super.commit();
			}
		});
		// One assembler instance serves the default model and every named model, so all of them
		// share the single Oracle taken from the pool above.
		OracleDefaultModelAssembler odma = new OracleDefaultModelAssembler();
		// wire in the old connection
		ms_log.debug("open: set oracle");
		odma.setOracle(oracle);
		// default model
		Resource defaultModelResource = GraphUtils.getResourceValue(root,
				OracleAssemblerVocab.pDefaultModel);
		ms_log.debug("open: set graph/model");
		ModelOracleSem model = odma.open(assembler, defaultModelResource, mode);
		ds.setDefaultModel(model);

		// named models
		List<RDFNode> namedModelResources = GraphUtils.multiValue(root,
				OracleAssemblerVocab.pNamedModel);
		// Each pNamedModel value is cast to Resource, so a literal value fails here. Its
		// pNamedModelURI string becomes the graph name under which its model is added.
		for (int i = 0; i < namedModelResources.size(); i++) {
			ms_log.debug("open: odma named graph ");
			ModelOracleSem namedModel = odma.open(assembler,
					(Resource) namedModelResources.get(i), mode);
			String namedModelURI = GraphUtils.getAsStringValue(
					(Resource) namedModelResources.get(i),
					OracleAssemblerVocab.pNamedModelURI);
			ms_log.debug("open: named model URI = " + namedModelURI);
			ds.addNamedModel(namedModelURI, namedModel);
		}

		
		return ds;
	}
	
	public Oracle getOracle(){
		ms_log.debug("getOracle: starts");
		return this.oracle;
	}
}
