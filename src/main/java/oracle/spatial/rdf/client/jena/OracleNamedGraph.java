package oracle.spatial.rdf.client.jena;

import java.sql.SQLException;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.query.ARQ;
import org.apache.jena.shared.JenaException;

/**
 * A named graph is built on top of an Oracle Model and contains Triples associated to a Graph Name.
 * <p>
 * Erasing a named graph on creation is not supported.
 * <p>
 * Elements of <code>OracleNamedGraph</code> are <code>Triples</code> associated to a common 
 * <code>graph name</code>.
 */
public class OracleNamedGraph extends OracleGraphBase  {
	
	static SimpleLog ms_log = SimpleLog.getLog(OracleNamedGraph.class);

	public static final String GRAPH_NAME_ID_COLUMN = "g_id";
	
	/**
	 * Counts constructions across all instances; read only for debug logging.
	 */
	static int ongCount = 0; 
	
	private String m_graphName = null;
	private String m_graphIDForBNode = null;

	private Node m_graphNode = null;
	
	


	
	@Override
	public Node getGraphNode() {
		// No graph name means no graph node; otherwise the URI node is built once and cached.
		if (m_graphName == null)
			return null;
		if (m_graphNode == null)
			m_graphNode = NodeFactory.createURI(m_graphName);
		return m_graphNode;
		
	}

	


	@Override
	public
	String getGraphName() {
		return m_graphName;
	}
	
	/**
	 * cache blank node graph id
	 * @return Blank Node Identifier of the underlying Oracle repository.
	 */
	@Override
	String getGraphIDForBNode() {
		return m_graphIDForBNode;

	}

	/**
	 * Builds its own OracleModelBase without network owner or name and passes dereference true, so
	 * that context is closed without commit once this graph is registered with it.
	 */
	OracleNamedGraph(Oracle oracle,
			String modelName,
			String tableName,
			String ruleIndexName,
			String prefixMappingTableName,
			boolean erase,
			boolean batchMode,
			boolean blankNodeFidel,
			Attachment attachment,
			boolean useVirtualModel,
			String vmName,
			String graphName) throws SQLException {
		this(new OracleModelBase(oracle, modelName,
				tableName,
				ruleIndexName,
				prefixMappingTableName,
				attachment,
				vmName,
				useVirtualModel,
				batchMode,
				blankNodeFidel,
				null,
				null),
			erase,
			graphName,
			true);
		
	}
	
	/**
	 * Same as above, but the model is tied to the given network owner and name.
	 */
	OracleNamedGraph(Oracle oracle,
			String modelName,
			String tableName,
			String ruleIndexName,
			String prefixMappingTableName,
			boolean erase,
			boolean batchMode,
			boolean blankNodeFidel,
			Attachment attachment,
			boolean useVirtualModel,
			String vmName,
			String graphName,
			String networkOwner,
			String networkName
			) throws SQLException {
		this(new OracleModelBase(oracle, modelName,
				tableName,
				ruleIndexName,
				prefixMappingTableName,
				attachment,
				vmName,
				useVirtualModel,
				batchMode,
				blankNodeFidel,
				networkOwner,
				networkName),
			erase,
			graphName,
			true);
		
	}
	
	/**
	 * Callers that pass a context keep ownership of it: dereference is false here and erase is
	 * false.
	 */
	OracleNamedGraph(OracleModelBase context,
			String graphName) throws SQLException {
		this(context,
			false,graphName);
	} 
	
	OracleNamedGraph(OracleModelBase context,
			boolean erase,
			String graphName
			) throws SQLException {
		this(context,
			erase,graphName,
			false);
	} 
	
	/**
	 * Package Private constructor:
	 * 
	 * @param context the underlying model
	 * @param erase not supported; true throws UnsupportedOperationException
	 * @param graphName is the non optional quad name
	 * @param dereference will close the context at exit. Is used to apply the close at the very end of the hierarchical constructor.
	 * @throws SQLException
	 */
	private OracleNamedGraph(OracleModelBase context,
			boolean erase,
			String graphName,
			boolean dereference
			) throws SQLException {
		super(context,false);
		ms_log.debug("OracleNamedGraph: constructor");
		m_graphName = graphName;
		
		// Registration comes before the dereferencing close, so the context already holds this
		// graph when it is closed.
		context.registerReference(this);
		if (dereference)
			context.closeWithoutCommit();
		if (Parameters.getInstance().isSetFalseOn()) {
			try {
				ARQ.getContext();
			} catch (NoSuchMethodError ome) {
				// bad JENA version
			}
		}
		// Checked only after registration, so a rejected call has already registered this graph
		// and may have closed the context.
		if (erase) {
			throw new UnsupportedOperationException("OracleNamedGraph constructor: erase of a named graph not implemented");
		}
		// A graph cannot be built over a model without a valid id; construction fails with a
		// JenaException.
		boolean hasModel = omb.hasValidModelId();
		if (! hasModel) {
			throw new JenaException("DatasetGraphOracleSem: cannot continue without an underlying Oracle Model");
		}
		
		// Looked up once per construction; getGraphIDForBNode returns this stored value.
		m_graphIDForBNode = omb.getGraphIDForBNode(graphName);
		ongCount++;
		if (ms_log.isDebugEnabled()) {
			ms_log.debug("OracleNamedGraph: constructor. running count ", Integer.toString(ongCount));
			if (Parameters.getInstance().isSuperVerboseOn()) {
				ms_log.debug("OracleNamedGraph: constructor. class loader ", getClass().getClassLoader().toString());
				StackTraceElement[] stes = Thread.currentThread().getStackTrace();
				if (stes != null && stes.length > 0 ) {
					for(int idx=0;idx<stes.length;idx++) {
						ms_log.debug("OracleNamedGraph: constructor: call stack " + idx + ", " + stes[idx].toString());
					}
				}
			}
		}
		
	}
	
	@Override
	void maintainTBoxForQL() {
		if (Parameters.getInstance().isVerboseDebugOn()) {
			ms_log.debug("maintainTBoxForQL: not implemented yet");
		}
		
	}

	
	/**
	 * The leading comma lets it be appended right after another column in a column list, giving
	 * ",g_id".
	 */
	private static String G_ID_COLUMN = ("," + GRAPH_NAME_ID_COLUMN).intern();
	
	String getAdditionalColumn() {
		return G_ID_COLUMN;
		
	}
	
	
	/**
	 * Clear (really remove) the whole graph.
	 */
	@Override
	public synchronized  void clearRepository() throws SQLException {
		ms_log.debug("clearRepository: starts");
		// Removes every triple of this graph through removeAll, not just cached state.
		removeAll();
		ms_log.debug("clearRepository: done");
	}
	
	@Override
	public void clear() {
		try {
			ms_log.debug("clear: starts");
			clearRepository();
			ms_log.debug("clear: done");
		} catch (SQLException sqle) {
			// clear cannot throw SQLException, so the failure is rethrown as an unchecked
			// JenaException.
			throw new JenaException(sqle);
		}
	}

	
	@Override
	boolean isCached() {
		return true;
	}
	
	private DatasetGraphOracleSem m_dgos;

	void setDatasetGraphOracleSem(DatasetGraphOracleSem dgos) {
		m_dgos = dgos;
		
	}

	/**
	 * May return null if not set.
	 */
	DatasetGraphOracleSem getDatasetGraphOracleSem() {
		return m_dgos;
	}
	
}
