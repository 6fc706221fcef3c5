package oracle.spatial.rdf.client.jena;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.jena.graph.Node;
import org.apache.jena.shared.JenaException;
import org.apache.jena.sparql.core.DatasetGraph;
import org.apache.jena.sparql.core.Quad;

/**
 * 
 * This is extension/specialization to DatasetGraphOracleSem. It allows the user to work 
 * with Oracle DB technology on one hand while using a third party semantic technology
 * implementation on the other.
 * 
 * In the current design, the premise that the third party storage system is transient is  
 * made. i.e. it stores data in memory.
 * 
 *  In the current design, every commit() causes a refresh of the third party storage. The
 *  refresh is needed because the data is transient. Therefore for an update to be present 
 *  it has to be written to both repositories.
 * 
 */

public class DatasetGraphOracleHybrid extends DatasetGraphOracleSem implements
		DatasetGraph {
	
	static SimpleLog ms_log = SimpleLog.getLog(DatasetGraphOracleHybrid.class);
	
	private DatasetGraph m_dgThirdParty = null;

    DatasetGraph getThirdPartyDatasetGraph() {
		return m_dgThirdParty;
	}

	/**
	 * Only clears when populating from the database, otherwise the third-party data is left as it
	 * is.
	 */
	void clearThirdPartyDS() {
		if (m_bPopulateWithDbData) {
			ms_log.debug("clearThirdPartyDS: start clear");
			// remove all quads
			m_dgThirdParty.deleteAny(Node.ANY, Node.ANY, Node.ANY, Node.ANY);
			ms_log.debug("clearThirdPartyDS: done");
		}
	}
	
    /**
     * Read once when the class loads, so later property changes have no effect.
     */
    static boolean ms_bInTestMode = "true".equalsIgnoreCase(System
			.getProperty("oracle.spatial.rdf.client.jena.inTestMode"));
	private int m_iDopForSqlRead;
	private boolean m_bPopulateWithDbData;
	// Interface DatasetGraph doesn't really provide anything to tell us how big is big
	// so let's do this
	private long m_lMaxQuadsAllowed;
	private boolean m_bAlwaysThirdParty;
	
	/**
	 * Synchronized because it changes the shared degree of parallelism on m_omb and restores it in
	 * finally. When the populate flag is off, this does nothing.
	 */
	synchronized void refreshThirdPartyDS() {
		int iSaveDOP = m_omb.getDOP();
		Iterator<Quad> itQuads = null;
		if (m_bPopulateWithDbData) {
			// refresh the data set, populate it with data from Oracle
			//
			try {
			  // read the data with the degree of parallelism set for SQL reads
			  setDOP(m_iDopForSqlRead);
			  itQuads = findGSPO_PS();
			  long lQuadsCount = 0;
			  if (itQuads != null) {
				  ms_log.debug("refreshThirdPartyDS: start adding quads into 3rd party impl");
				  while (itQuads.hasNext()) {
					  Quad quad = itQuads.next();
					  m_dgThirdParty.add(quad);
					  lQuadsCount++;
					  if (ms_bInTestMode) {
						  ms_log.debug("refreshThirdPartyDS: add quad ", quad);
					  }
					  // The count is checked after each add, so one quad past the limit is stored
					  // before the throw. For example, with max 100 the throw comes after the
					  // 101st add and leaves the store partly filled. A max of 0 or less means no
					  // limit.
					  if (m_lMaxQuadsAllowed > 0 && lQuadsCount > m_lMaxQuadsAllowed) {
						  throw new JenaException("Exceeding max number of quads allowed: max set at " + Long.toString(m_lMaxQuadsAllowed));
					  }
				  }
				  if (ms_log.isDebugEnabled()) {
					  ms_log.debug("refreshThirdPartyDS: done adding quads into 3rd party impl ", Long.valueOf(lQuadsCount));
				  }
			  }
			} finally {
				// be nice in returning the DOP even in exception case
				setDOP(iSaveDOP);
				// Close failures are ignored so they cannot hide an exception raised while
				// reading.
				if (itQuads != null && itQuads instanceof OracleQuadIterator) {
					try {
					  // just in case super.findGSPO_PS does not return a iterator which is auto closeable
					  ((OracleQuadIterator) itQuads).close();
					} catch (Throwable t) {
						// ignore
					}
				}
			}
		}
	}

	private boolean m_bAlwaysOracle = false;

	/**
	 * The fields must be set before clearThirdPartyDS and refreshThirdPartyDS, which read them.
	 * This constructor can therefore take as long as a full read and can throw JenaException when
	 * the quad limit is passed.
	 */
	private DatasetGraphOracleHybrid(OracleModelBase omb, DatasetGraph dgThirdParty, boolean bPopulateWithDbData, int iDopForSqlRead, long lMaxQuadsAllowed, boolean bAlwaysThirdParty, boolean bAlwaysOracle) throws SQLException {
		super(omb);
		m_dgThirdParty = dgThirdParty;
		m_iDopForSqlRead = iDopForSqlRead;
		m_bPopulateWithDbData = bPopulateWithDbData;
		m_lMaxQuadsAllowed = lMaxQuadsAllowed;
		m_bAlwaysThirdParty = bAlwaysThirdParty;
		m_bAlwaysOracle = bAlwaysOracle;
		// now we can stage the data in the third data storage system
		//
		// Clear the data from previous life
		//
		clearThirdPartyDS();
		
		// Populate it with data from Oracle if requested
		refreshThirdPartyDS();
		ms_log.debug("DatasetGraphOracleHybrid: constructor done "+
				" dgThirdParty: " + dgThirdParty +
				" iDopForSqlRead: " + iDopForSqlRead +
				" bPopulateWithDbData: " + bPopulateWithDbData +
				" lMaxQuadsAllowed: " + lMaxQuadsAllowed +
				" bAlwaysThirdParty: " + bAlwaysThirdParty);		
	}

	/**
	 * Create an instance of DatasetGraphOracleHybrid from given arguments
	 * 
	 * @param gos
	 * @param dgThirdParty
	 * @param bPopulateWithDbData
	 * @param iDopForSqlRead
	 * @param lMaxQuadsAllowed
	 * @return an instance of DatasetGraphOracleHybrid with the properties 
	 * 
	 */
    public static DatasetGraphOracleHybrid createFrom(GraphOracleSem gos, DatasetGraph dgThirdParty, boolean bPopulateWithDbData, int iDopForSqlRead, long lMaxQuadsAllowed) throws SQLException  {
    	return createFrom(gos, dgThirdParty, bPopulateWithDbData, iDopForSqlRead, lMaxQuadsAllowed, false, false);
    }


	/**
	 * Create an instance of DatasetGraphOracleHybrid from given arguments
	 * 
	 * @param gos
	 * @param dgThirdParty
	 * @param bPopulateWithDbData
	 * @param iDopForSqlRead
	 * @param lMaxQuadsAllowed
	 * @param bAlwaysThirdParty
	 * @param bAlwaysOracle
	 * @return an instance of DatasetGraphOracleHybrid with the properties 
	 * 
	 */
    public static DatasetGraphOracleHybrid createFrom(GraphOracleSem gos, DatasetGraph dgThirdParty, boolean bPopulateWithDbData, int iDopForSqlRead, long lMaxQuadsAllowed, boolean bAlwaysThirdParty, boolean bAlwaysOracle) throws SQLException  {    
    	DatasetGraphOracleHybrid dgos = new DatasetGraphOracleHybrid(gos.getOracleModelBase(), dgThirdParty, bPopulateWithDbData, iDopForSqlRead, lMaxQuadsAllowed, bAlwaysThirdParty, bAlwaysOracle);
    	if (ms_log.isDebugEnabled()) {
    		ms_log.debug("createFrom: model name ", dgos.m_omb.getModelName());
    		ms_log.debug("createFrom: table name ", dgos.m_omb.getApplicationTableName());
    		ms_log.debug("createFrom: rule index name ", dgos.m_omb.getEntailmentName());
    		ms_log.debug("createFrom: vm name ", dgos.m_omb.getVMName());
    		ms_log.debug("createFrom: batch size ", Integer.toString(dgos.m_omb.getBatchSize()));
    		ms_log.debug("createFrom: bnode fidelity ", Boolean.toString(dgos.m_omb.getKeepBlankNodeFidel()));
    		ms_log.debug("createFrom: use vm ", Boolean.toString(dgos.m_omb.hasVirtualModel()));
    	}
    	return dgos;
    }
    
    // This will handle the real close
    //
    @Override
	public synchronized void close() {
    	// The Oracle side closes first, then the third-party store, only if one was given.
    	super.close();
    	ms_log.debug("close: start");
    	if (m_dgThirdParty != null) {
    		m_dgThirdParty.close();
    	}
    	ms_log.debug("close: third party done");
	}

	private List<ThirdPartyQuad> m_tpQueue = new ArrayList<ThirdPartyQuad>();

	private boolean isQueueEmpty() {
		return m_tpQueue.isEmpty();
	}
	
	private boolean isQueueFull() {
		// The queue counts as full once its size reaches the batch size. For example, with batch
		// size 100 it is full at 100 entries, and with batch size 0 it is always full.
		if (m_tpQueue.size() < m_omb.getBatchSize()) {
			return false;
		}
		return true;
	}

	public void addNew(Node g, Node s, Node p, Node o) {
		// The quad goes to Oracle and into the queue, not into the third-party store. That store
		// only sees it after the next commit's refresh.
		super.add(g,s,p,o);
		ms_log.debug("add: add quad to third party queue");
		m_tpQueue.add(new ThirdPartyQuad(g,s,p,o,ThirdPartyQuad.QuadAction.ADD));
	}

	@Override
	public  synchronized void commitTransaction() throws SQLException {
		// Commit first, so that the rebuild reads the committed data. The store is cleared before
		// refilling, so quads already present are not added twice.
		super.commitTransaction();
		m_tpQueue.clear();
		ms_log.debug("commitTransaction: do a refresh");
		clearThirdPartyDS();
		refreshThirdPartyDS();
	}
	
	public boolean isAlwaysThirdParty() {
		return m_bAlwaysThirdParty;
	}
	
	public boolean isAlwaysOracle() {
		return m_bAlwaysOracle;
	}
}
