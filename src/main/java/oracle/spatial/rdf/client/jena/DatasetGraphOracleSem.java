package oracle.spatial.rdf.client.jena;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.GZIPInputStream;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;

import org.apache.jena.atlas.lib.Closeable;
import org.apache.jena.atlas.lib.Sink;
import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.ReadWrite;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.riot.system.StreamRDF;
import org.apache.jena.riot.system.StreamRDFLib;
import org.apache.jena.shared.JenaException;
import org.apache.jena.shared.Lock;
import org.apache.jena.shared.LockMRSW;
import org.apache.jena.sparql.core.DatasetGraph;
import org.apache.jena.sparql.core.DatasetGraphTrackActive;
import org.apache.jena.sparql.core.Quad;
import org.apache.jena.sparql.util.Context;
import org.apache.jena.util.iterator.ExtendedIterator;

/**
 * The DatasetGraphOracleSem class.
 * 
 * @see Graph
 * @see OracleNamedGraph
 */
public class DatasetGraphOracleSem extends DatasetGraphTrackActive implements
    DatasetGraph,Observer
       {
    static SimpleLog ms_log = SimpleLog.getLog(DatasetGraphOracleSem.class);
    /**
     * getLock always returns this one multiple-reader, single-writer lock.
     */
    private final org.apache.jena.shared.Lock m_lock = new LockMRSW();
    /**
     * Only when this is true does update() close the dataset and dispose its connection.
     */
    private boolean isFusekiDataset= false;
    public Lock getLock(){
        ms_log.debug("getLock: start");
        return m_lock;
    }

    private Context m_context = new Context();
    public Context getContext(){
        return m_context;
    }

    public static final int ADDREM = 0;

    protected OracleModelBase m_omb = null;

    /**
     * Determines if the given node is a wildcard (i.e. it's null or any)
     * 
     * @param g
     *            The node
     * @return True if the passed in node is a wildcard node, otherwise false
     */
    protected static boolean isWildcard(Node g) {
        // Null and Node.ANY both mean "match anything".
        return g == null || g == Node.ANY;
    }

    /**
     * Whether this dataset has been closed
     */
    protected volatile boolean m_closed = false;

    /**
     * Closeable graph cache for this dataset
     */
    protected OracleGraphCache m_graphCache;

    /**
     * Protected constructor. Use {@link #createFrom} or
     * {@link #copyFrom} to create an instance.
     * 
     * @param omb
     *            The connection to the model
     * @throws SQLException
     */
    protected DatasetGraphOracleSem(OracleModelBase omb) throws SQLException {
        ms_log.debug("DatasetGraphOracleSem: constructor starts");
        m_omb = omb;
        // The dataset registers as a holder of the model base, which it closes in
        // closeWithoutCommit.
        omb.registerReference();
        // The cache capacity is read once here, so a later change to the parameter does not resize
        // this dataset's cache.
        m_graphCache = new OracleGraphCache(Parameters.getInstance()
      		  .getNamedGraphCacheSize());
        ms_log.debug("DatasetGraphOracleSem: constructor done");
    }

    /**
     * Set degree of parallelism to be used on query and insert operations.
     * 
     * @param i
     *            The desired dop.
     */
    public void setDOP(int i){
    	m_omb.setDOP(i); 
    }
    public int getDOP(){
    	return m_omb.getDOP(); 
    }
    
    /**
     * Set degree of parallelism for Semantic Indexing.
     * 
     * @param i
     *            The desired dop.
     */
    public void setODS(int i){
    	m_omb.setODS(i); 
    }
    public int getODS(){
    	return m_omb.getODS(); 
    }

    /**
     * Call model base's perform inference with the components parameter
     * 
     * @param components
     *            Inference components to be used
     * @throws SQLException
     */
    public synchronized void performInference(String components) throws SQLException{
        ms_log.debug("performInference: starts");
        m_omb.performInference(components); 
   }
    
    /**
     * Call model base's delete inference
     * 
     * @throws SQLException 
     */
    public synchronized void deleteInference() throws SQLException{
        ms_log.debug("deleteInference: starts");
        m_omb.deleteInference(); 
   }
    public String getInferenceOption()
    {
      return m_omb.getInferenceOption();
    }

    public void setInferenceOption(String inferenceOption)
  {
        ms_log.debug("setInferenceOption: starts");
    m_omb.setInferenceOption(inferenceOption);
    }

    /**
     * Call OracleModelBase's perform inference with the components and delta
     * model parameters
     * 
     * @param components
     * @param deltaModel
     * @throws SQLException 
     */
    public synchronized void performInference(String components, String deltaModel) throws SQLException{
    	ms_log.debug("performInference: start"); 
        m_omb.performInference(components, deltaModel);
    }

    /**
     * Wrapper for performing inference with no components specified
     *
     */
    public synchronized void performInference() throws SQLException{
        m_omb.performInference(null);
    }
    
    /**
     * Helper to build a dataset graph out of the graph
     * 
     * @param gos
     *            The graph to create a dataset graph view of
     * @throws SQLException
     */
    static public DatasetGraphOracleSem createFrom(GraphOracleSem gos)
            throws SQLException {
    	ms_log.debug("createFrom: start"); 
        // The dataset shares the graph's model base rather than copying it, so closing the dataset
        // also closes that model base.
        DatasetGraphOracleSem dgos = new DatasetGraphOracleSem(gos
                .getOracleModelBase());
        if(ms_log.isDebugEnabled()) {
            ms_log.debug("createFrom: model name " , dgos.m_omb.getModelName());
            ms_log.debug("createFrom: table name " , dgos.m_omb.getApplicationTableName());
            ms_log.debug("createFrom: rule index name " , dgos.m_omb.getEntailmentName());
            ms_log.debug("createFrom: vm name " , dgos.m_omb.getVMName());
            ms_log.debug("createFrom: batch size " , Integer.toString(dgos.m_omb.getBatchSize())); 
            ms_log.debug("createFrom: bnode fidelity " , Boolean.toString(dgos.m_omb.getKeepBlankNodeFidel())); 
            ms_log.debug("createFrom: use vm " , Boolean.toString(dgos.m_omb.hasVirtualModel())); 
        }
        ms_log.debug("createFrom: end");
        return dgos;
    }

    /**
     * Similar to createFrom, but returns another instance built on a copy of
     * the given dataset's model base using the given Oracle connection.
     */
    static public DatasetGraphOracleSem copyFrom(DatasetGraphOracleSem dgos, Oracle oracle)
            throws SQLException {
    	ms_log.debug("copyFrom: start"); 
    	// The copy gets its own model base over the given connection. The Fuseki flag is copied so
    	// that update() treats the copy the same way.
    	OracleModelBase omb = new OracleModelBase(oracle, dgos.m_omb);
        DatasetGraphOracleSem dgosOut = new DatasetGraphOracleSem(omb);
        dgosOut.setIsFusekiDataset(dgos.isFusekiDataset());
        if(ms_log.isDebugEnabled()) {
            ms_log.debug("copyFrom: model name " , dgos.m_omb.getModelName());
            ms_log.debug("copyFrom: table name " , dgos.m_omb.getApplicationTableName());
            ms_log.debug("copyFrom: rule index name " , dgos.m_omb.getEntailmentName());
            ms_log.debug("copyFrom: vm name " , dgos.m_omb.getVMName());
            ms_log.debug("copyFrom: batch size " , Integer.toString(dgos.m_omb.getBatchSize())); 
            ms_log.debug("copyFrom: bnode fidelity " , Boolean.toString(dgos.m_omb.getKeepBlankNodeFidel())); 
            ms_log.debug("copyFrom: use vm " , Boolean.toString(dgos.m_omb.hasVirtualModel())); 
        }
        ms_log.debug("copyFrom: end");
        return dgosOut;
    }

    /**
     * Get the underlying model name
     * 
     * @return The model name
     */
    public String getModelName() {
        return m_omb.getModelName();
    }

    /**
     * Return the graph associated with the default oracle dataset; the default
     * graph
     * <p>
     * The caller is free to add/remove triples from the retrieved graph as
     * needed.
     * 
     * @return default graph associated with the default oracle dataset
     */
    @Override
    public OracleNamedGraph getDefaultGraph() {
    	// The static counter is shared across instances, and it rises twice per call here because
    	// getGraph increments it too.
    	count++;
    	ms_log.debug("getDefaultGraph: start ");
        return getGraph(Quad.defaultGraphIRI);
    }
    static int count = 0;
    /**
     * Return the graph associated with the given graph node
     * 
     * Nodes recognized as the default graph all return the default graph.
     * 
     * @param graphNode
     *            The node to use to retrieve the graph
     * @return The retrieved graph
     */
    @Override
    public OracleNamedGraph getGraph(Node graphNode) {
    	count++;
        OracleNamedGraph graph = null;
        String graphName = null;
        // The default graph, however it is spelled, is normalised to null. Null is then both its
        // cache key and its graph name.
        if (OracleGraphBase.isDefaultGraph(graphNode)) {
            graphNode = null;
        }
        if (graphNode != null) {
            graphName = graphNode.toString();
        }

        if (ms_log.isDebugEnabled()) {
            ms_log.debug("getGraph: start with Node " , graphName); 
        }
        // The closed check and the cache lookup or insert run under the dataset monitor. Two
        // threads asking for the same node therefore cannot each create and cache a separate
        // graph.
        synchronized(this){
            if (m_closed) {
                throw new JenaException ("Cannot retrieve graph from a closed dataset");
            }
            ms_log.debug("getGraph: use named graph cache = " + Parameters.getInstance().useNamedGraphCache());
        	// A graph served from the cache is registered with the model base again on every
        	// hand-out, not only when it is created.
        	if (Parameters.getInstance().useNamedGraphCache() && m_graphCache.containsKey(graphNode)) {
        		ms_log.debug("getGraph: graph retrieved from cache");
        		// In this access-ordered map, get marks the entry as most recently used.
        		// containsKey does not change the order.
        		graph = m_graphCache.get(graphNode);
                m_omb.registerReference(graph);
        	}
        	else
        	{
        		ms_log.debug("getGraph: graph not in cache, creating from scratch");
        		try {
        			// The new graph shares this dataset's model base. The back-pointer lets
        			// addGraph recognise a graph that already belongs to this dataset.
        			graph = new OracleNamedGraph(m_omb, false, graphName);
        			graph.setDatasetGraphOracleSem(this);
        			if(Parameters.getInstance().useNamedGraphCache()){
        		       // Inserting can evict the least recently used entry, and removeEldestEntry
        		       // closes it. A graph returned by an earlier call can therefore be closed
        		       // once more than the cache capacity of distinct graphs has been requested
        		       // since.
        		       m_graphCache.put(graphNode, graph);
        			}
        		}
        		catch (SQLException sqle){
        			ms_log.error("getGraph: ", sqle);
        			// Graph retrieval cannot declare SQLException, so the failure is rethrown
        			// unchecked.
        			throw new JenaException(sqle); 
        		}
        	}
        }

        return graph;
    }
    
    /**
     * Return the application table the graph is stored in
     */
    public String getApplicationTableName(){
    	return m_omb.getApplicationTableName();
    }

    /**
     * Returns an iterator over the graph nodes which can be found
     * within the particular oracle store
     * 
     * @return Iterator over graph nodes
     */
    public Iterator<Node> listGraphNodes() {
    	ms_log.debug("listGraphNodes: start");
        // The direct table scan reads only this model's application table. It is used only when
        // the SPO option is on, with no rulebases and a single model. Otherwise sdo_rdf_match
        // resolves all models and rulebases.
        if (Parameters.getInstance().isSpoOptOn() &&
        		m_omb.hasNoRulebases() &&
        		m_omb.hasSingleModel()){
        	return listNG_PS();
        }
        else {
           return listNG();
        }
    }

    /**
     * Finds all triples and their containing Named Graph in the dataset that
     * match the given graph pattern
     * 
     * @param g
     *            The graph node pattern (can be null)
     * @param s
     *            The subject node pattern (can be null)
     * @param p
     *            The predicate node pattern (can be null)
     * @param o
     *            The object node pattern (can be null)
     * @return Iterator over all matching quads
     */
    public Iterator<Quad> findNG(Node g, Node s, Node p, Node o) {
    	ms_log.debug("findNG: start");
        // Null becomes ANY. The default graph becomes null and yields an empty iterator, since it
        // holds no named-graph quads. ANY stays ANY and searches all named graphs.
        if(isWildcard(g)) { g = Node.ANY; }
        if(OracleGraphBase.isDefaultGraph(g)) { g = null; }
        if(g == null) { return new LinkedList<Quad>().iterator();}
        if (Parameters.getInstance().isSpoOptOn()){
            return findNGSPO_PS(g,s,p,o);
        }
        else{
          return findNGSPO(g,s,p,o);
        }
    }
    
    /**
     * Commits the pending changes of the underlying model base
     * 
     * @throws SQLException
     */
    public synchronized void commitTransaction() throws SQLException{
      ms_log.debug("commitTransaction: starts");
      m_omb.commitTransaction(); 
      // Reached only when the commit succeeds; if it throws, the in-transaction flag stays set.
      m_bInTransaction = false;
      ms_log.debug("commitTransaction: ends"); 
    }
    
    /**
     * Commits the pending changes of the underlying model base
     * 
     * @param tryInf
     * @throws SQLException
     */
    synchronized void commitTransaction(boolean tryInf) throws SQLException{
       ms_log.debug("commitTransaction: starts");
       m_omb.commitTransaction(tryInf);
       m_bInTransaction = false;
    }
  
    
    /**
     * Rolls back the pending changes of the underlying model base
     */
    public synchronized void rollbackTransaction() throws SQLException{
        ms_log.debug("rollbackTransaction: invoked"); 
        m_omb.rollbackTransaction();
        m_bInTransaction = false;
    }
    
    /**
     * Find all quads matching the given quad pattern
     * 
     * @param q
     * @return Iterator over all matching quads
     */
    public Iterator<Quad> find(Quad q){
    	// A null quad is treated as a pattern of four wildcards.
    	if (q == null){
    		return find();
    	}
    	else {
    		return find(q.getGraph(),q.getSubject(),q.getPredicate(),q.getObject());
    	}
    }
    
    /**
     * Finds all triples and their containing Named Graph in the dataset
     * This implementation delegates the find to {@link #find(Node, Node,
     * Node, Node)}
     * 
     * @return Iterator over all matching quads
     */
    @Override
    public Iterator<Quad> find() {
        return find(Node.ANY, Node.ANY, Node.ANY, Node.ANY);
    }

    /**
     * Finds all triples and their containing Named Graph in the dataset
     * 
     * @param g
     *            The graph node pattern (can be null)
     * @param s
     *            The subject node pattern (can be null)
     * @param p
     *            The predicate node pattern (can be null)
     * @param o
     *            The object node pattern (can be null)
     * @return Iterator over all matching quads
     */
    public Iterator<Quad> find(Node g, Node s, Node p, Node o) {
    	
    	ms_log.debug("find: start");
        // A specific named graph goes to findNG. ANY and the default graph go to the default-graph
        // search, which with ANY also unions in the named graphs.
        if(isWildcard(g)) { g = Node.ANY; }
        if(OracleGraphBase.isDefaultGraph(g)) { g = null; }
    	if(g != null && g!= Node.ANY){
    		return findNG(g,s,p,o);
    	}
        else{
           if (Parameters.getInstance().isSpoOptOn()){
            return findGSPO_PS(g,s,p,o);
           }
           else{
           return findGSPO(g,s,p,o);
           }
        }
    }

    /**
     * Commit and close the dataset
     */
    @Override
    public synchronized void close() {
        close(false);
    }

    /**
     * Commit and close the dataset
     * 
     * @param force
     *            Also close the statements of the underlying model base
     */
    public synchronized void close(boolean force) {

        ms_log.debug("close: start - force="+force);

        // A repeated close only logs a warning.
        if (m_closed) {
        	ms_log.warn("close: dataset already closed");
        	return;
        }

        // commit any outstanding updates
        try{
            // Commit errors are logged, not thrown, so close always goes on to release resources.
            commitTransaction();
        }
        catch(Exception ex){
            ms_log.error("could not commit transaction",ex);
        }

        // now close everything
        closeWithoutCommit(force);
        ms_log.debug("close: end - force="+force);
    }
    boolean m_bInTransaction = false;
    protected void _close(){close();}
    /**
     * Beginning a transaction only sets a flag; no database work happens until commit or abort.
     */
    protected void _begin(ReadWrite readWrite){
        if(ms_log.isDebugEnabled()) {
        		ms_log.debug("_begin: readWrite " + (readWrite != null ? readWrite.toString() : " null "));
        }
        m_bInTransaction = true;
    }
    protected void _end(){
        ms_log.debug("_end: no op");
        m_bInTransaction = false;
    }
    protected void _commit(){
        try{
            commitTransaction();
            m_bInTransaction = false;
        }catch(SQLException sqle){throw new JenaException(sqle);} 
    }
    protected void _abort(){
        try{
            rollbackTransaction();
            m_bInTransaction = false;
        }catch(SQLException sqle){throw new JenaException(sqle);} 
    }
    public boolean isInTransaction(){
        return m_bInTransaction;
    }
    /**
     * Overridden as no-ops, so no active or inactive transaction state is enforced here.
     */
    protected void checkNotActive(){
        ms_log.debug("checkNotActive: no op");
    }
    protected void checkActive(){
        ms_log.debug("checkActive: no op");
    }
    protected DatasetGraph get(){
        return this;
    }

    // DatasetGraphWrapper would hand these three to get(), which is this dataset itself.
    public void clear() {
        try { clearRepository(); } catch (SQLException e) { throw new JenaException(e); }
    }
    public void sync() { }
    public String toString() { return "DatasetGraphOracleSem(" + getModelName() + ")"; }
    
    /**
     * Close the dataset without committing pending changes.
     * 
     * Note, close() should be used in most cases, as it will commit the
     * dataset.
     */
    public synchronized void closeWithoutCommit() {
        closeWithoutCommit(false);
    }

    /**
     * Close the dataset without committing pending changes.
     * 
     * Note, close() should be used in most cases, as it will commit the
     * dataset.
     * 
     * @param force
     *            Also close the statements of the underlying model base
     */
    public synchronized void closeWithoutCommit(boolean force) {

        ms_log.debug("closeWithoutCommit: start - force="+force);

        if (m_closed)
        {
                ms_log.warn("close: dataset already closed");
                return;
        }
        // Can't commit; just free the underlying resources
        m_graphCache.clear();

        // free the model base object
        m_omb.closeWithoutCommit();
        if (force)
        {
               m_omb.closeStatements();
        }

        // Set before the soft-close branch, so getGraph refuses further retrievals either way.
        m_closed = true;

      // Soft close keeps the closed model base and cache in place. Otherwise m_omb becomes a
      // closed copy, so later calls reach a closed model base instead of null. A second close
      // returns on m_closed before touching the null cache.
      if (Parameters.getInstance().getSoftClose()) {
        ms_log.debug("close: soft close mode, skip nullify m_omb and m_graphCache");
      } else {
        // replace the model base with a closed copy and drop the graph cache
        m_omb = OracleModelBase.createClosedCopy(m_omb);
        m_graphCache = null;
        ms_log.debug("closeWithoutCommit: create closed copy of model base.");
      }

        ms_log.debug("closeWithoutCommit: end - force="+force);
    }
    /**
     * Returns the number of distinct graph ids stored in the application table.
     */
    public long size() {
        ms_log.debug("size: start");
        try{
          // Buffered adds and deletes are flushed first so the count reflects them.
          m_omb.flushAdd();
          m_omb.flushDelete();
        }catch(SQLException ex){
          ms_log.warn("size: could not flush adds/deletes",ex); 
          throw new JenaException(ex); 
        }
        
        String tableName = m_omb.getQualifiedApplicationTableName();
        String colName = m_omb.getApplicationTableColumnName();
        String indexName = m_omb.getApplicationTableIndexName();
        
        StringBuilder query = new StringBuilder();
        // Counts distinct non-zero g_id values derived from the application table's triple column.
        // Rows whose derived g_id is 0 are not counted.
        query.append("select /*+ ").append(m_omb.buildParallelHint()).append(" */ count(*) from (");
        query.append("\n  select g_id from (")
             .append("\n    select /*+ index(app ").append(indexName).append(") */ ")
             .append("\n           (bitand(app.").append(colName).append(".rdf_m_id, ")         // Get G_ID from IG_GRAPH_ID
             .append("79228162514264337593543950335-4294967295)")
             .append(" / 4294967296) g_id ")
             .append("\n    from ").append(tableName).append(" app) ")
             .append("\n  where g_id != 0 ")
             .append("\n  group by g_id  )"); 
        if(ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn()) {
            ms_log.info("size: query= ", query.toString());
        }       
        
        long size = 0;
        ResultSet rs = null;
        try {
          
          rs = (ResultSet)m_omb.getOracle().executeQuery(query.toString());
          if(rs.next()) {
              size = rs.getLong(1);
          }
        }
        catch (Exception ex) {
          ms_log.error("size: error executing query",ex);
          ms_log.warn("size: degrading graciously to slower size technique");
          size = sizeGeneric();
        }
        finally {
          OracleSemIterator.quietlyCloseResultSetAndStmt(rs); 
        }
        
      if (size < 0) {
        size = 0;  // normalize a negative count to zero
      }
        
      if(ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
            ms_log.debug("size: " + size);
        }                
        
        return size;
    }


    /**
     * Returns the number of {@link #listGraphNodes} by simply iterating over
     * to {@link #listGraphNodes} Note: This size does not include the default
     * graph, which is, conceptually, always there.
     */
    private long sizeGeneric() {
        // Cost grows with the number of graphs. The default graph is never among the listed nodes.
        long size = 0;
        Iterator<Node> graphNames = listGraphNodes();
        while (graphNames.hasNext()) {
            graphNames.next();
            size++;
        }
        return size;
    }
    
    /**
     * Returns the estimated number of statements in the DatasetGraph, or a
     * negative value if it cannot be estimated.
     * 
     * @return The estimated size for the DatasetGraph
     */
    long getSizeEstimate() {
      // Returns -1 when the estimate fails. With allGraphs set, the default graph's estimate
      // covers the whole dataset. The graph obtained here is closed in the finally block.
      long size = -1;
      OracleGraphBase defaultGraph = null;
      try {
        defaultGraph = getDefaultGraph();
        boolean allGraphs = true;
        size = defaultGraph.getSizeEstimate(allGraphs);
      }
      catch (Exception ex) {
        ms_log.error("getSizeEstimate: unable to estimate dataset size",ex);
        ms_log.error("getSizeEstimate: returning negative value");
        size = -1;
      }
      finally {
        if(defaultGraph != null) {
          ms_log.debug("getSizeEstimate: closing default graph");
          defaultGraph.closeWithoutCommit();
        }
      }
      return size;
    } 

    /**
     * Adds a graph to the dataset, replacing the existing contents of the
     * target graph, and commits.
     * 
     * @param graphName
     *            The graph name to store this graph under. Null or the
     *            default graph node place the graph in the default graph
     * @param graph
     *            The graph to add to the dataset
     */
    public void addGraph(Node graphName, Graph graph) {
        ms_log.debug("addGraph: starts"); 
        if(OracleGraphBase.isDefaultGraph(graphName)) { graphName = null; }
        if(graph instanceof OracleNamedGraph) {
            OracleNamedGraph ong = (OracleNamedGraph)graph;
            String szOrgGraphName = ong.getGraphName();
            // Re-adding this dataset's own default graph, or one of its own named graphs under its
            // own name, is a no-op. Otherwise removeGraph would empty the source before it is
            // copied.
            if(graphName == null && szOrgGraphName == null && ong.getDatasetGraphOracleSem() == this) {
                ms_log.debug("addGraph: set back the same default named graph. do nothing");
                return;
            }
            if(graphName != null && graphName.equals(ong.getGraphNode()) && ong.getDatasetGraphOracleSem() == this) {
                return;
            }
        }
        ms_log.debug("addGraph: start removing existing graph's contents"); 
        // Replace semantics: the target is cleared, filled, then committed. If copying throws, the
        // commit below is not reached.
        removeGraph(graphName);
        ms_log.debug("addGraph: copy over data"); 
        copyTriples(graph, graphName, this);
        try {
        	// This commits every pending change on the shared model base, not just this graph.
        	commitTransaction();
        } catch (SQLException sqle){
        	ms_log.debug("addGraph: exception in commit ", sqle);
        	throw new JenaException (sqle);
        }
    }

    /**
     * Removes a graph from the dataset by clearing its contents.
     * 
     * @param graphName
     *            The graph to remove
     */
    public void removeGraph(Node graphName) {
    	ms_log.debug("removeGraph: start");
        if(OracleGraphBase.isDefaultGraph(graphName)) { graphName = null; }
        clearGraph(graphName); 
    }

    /**
     * Set the default graph to the graph passed in, overwriting the existing
     * default graph
     * 
     * @param g
     *            The graph to copy into the dataset graph
     */
    public void setDefaultGraph(Graph g) {
    	ms_log.debug("setDefaultGraph: start"); 
        addGraph(null, g);
        ms_log.debug("setDefaultGraph: done");
    }

    /////////////////////////////Private Utilities/////////////////////////////
    
    /**
     * Get the size estimate from a graph, based on the class of the graph
     */
     static protected long getSizeEstimate(Graph graph) {
    	 // Graphs without fast estimation, or whose estimate fails, fall back to an exact size()
    	 // count.
    	 long size = 0;
    	 
    	 if (OracleGraphBase.class.isInstance(graph)){
    		 try {
    		   size = ((OracleGraphBase)graph).getSizeEstimate();
    		 }
    		 catch (Exception ex) {
    			   ms_log.error("getSizeEstimate: error getting size estimate. Using slow size calculation...",ex);
    			   size = graph.size();
    		 }
    	  }
    	 else {
    		 if (ms_log.isDebugEnabled() && Parameters.getInstance().isVerboseDebugOn()){
    		        ms_log.debug("getSizeEstimate: graph does not support fast size estimation");
    		        ms_log.debug("getSizeEstimate: graph class: " + graph.getClass());
    		 }
             size = graph.size();
    	  }
    	 return size;
     }
     
    /**
     * Copy triples from an input graph to a graph of the dataset, closing the
     * target graph once done
     * 
     * @param copyFrom
     * @param copyToNode
     * @param copyToDataset
     */
    static protected void copyTriples(Graph copyFrom, Node copyToNode, DatasetGraphOracleSem copyToDataset) 
    {
    	OracleGraphBase copyTo = null;
    	try {
    		copyTo = copyToDataset.getGraph(copyToNode);
    		
            // Copying a graph onto itself is skipped. The finally block still closes the target
            // graph.
            if(copyFrom == copyTo) {
                ms_log.warn("copyTriples: trying to copy graph to itself, is this intended? skipping copy.");
                return;
            }
    		long maxThreshold = Parameters.getInstance().getBulkLoadSizeThreshold();
    		long minThreshold = Parameters.getInstance().getIncrementalLoadSizeThreshold();
    		double fractionThreshold = Parameters.getInstance().getBulkLoadFractionThreshold();
    		
    		long copyFromSize = DatasetGraphOracleSem.getSizeEstimate(copyFrom);
    		// Sizes below the incremental threshold always load incrementally, and sizes above the
    		// bulk threshold always load in bulk. Only sizes in between are judged against the
    		// size of the whole dataset.
    		if (copyFromSize < minThreshold){
    			ms_log.debug("copyTriples: copyFrom graph too small for bulk loading, using incremental load");
    			copyTriplesIncremental(copyFrom, copyTo);
    		}
    		else if (copyFromSize > maxThreshold) {
    			ms_log.debug("copyTriples: copyFrom graph too large for incremental loading, using bulk load");
    			copyTriplesBulk(copyFrom, copyTo);
    		}
    		else {
    			// Compare the source size with the size of the whole dataset
    			long datasetSize = copyToDataset.getSizeEstimate();
    			// Adding 0.1 keeps the division defined when the dataset is empty. For example,
    			// 50,000 source triples into a 200,000 triple dataset give about 0.25. When the
    			// estimate fails it returns -1, and 1,000 triples give 1000 / -0.9, about -1111.
    			// That is below any non-negative threshold, so the load is incremental.
    			double fraction = (double)copyFromSize / (datasetSize + 0.1);
    			if (Double.compare(fraction, fractionThreshold) < 0){
    				ms_log.debug("copyTriples: copyFrom graph too small compared to dataset, ",
    						"using incremental load");
    				copyTriplesIncremental(copyFrom, copyTo);
    			}
    			else {
    				ms_log.debug("copyTriples: copyFrom graph too large compared to dataset, ",
    						"using bulk load");
    				copyTriplesBulk(copyFrom, copyTo);
    			} 
    		}
    	} finally {
    		// The target is closed without committing, so committing is left to the caller;
    		// addGraph commits right after.
    		if (copyTo != null){
    			ms_log.debug("copyTriples: close the copyTo graph");
    			copyTo.closeWithoutCommit();
    		}
     	}
    }
    
    
    /**
     * If the size of the copyFrom graph is large enough, do a bulk load
     * 
     * @param copyFrom
     * @param copyTo
     */
    static protected void copyTriplesBulk(Graph copyFrom, OracleGraphBase copyTo) 
    {
    	
    	OracleBulkUpdateHandler loader = copyTo.getBulkUpdateHandler();
    	String tablespaceName = null;
    	String  flags = copyTo.getOracleModelBase().getImplicitBulkLoadFlags();
    	StatusListener listener = copyTo.getOracleModelBase().getImplicitBulkLoadListener(); 
        String tableName = null;
        boolean truncate = true;
        boolean preparedOnly = true; 
        ms_log.debug("copyTriples: flags to be used " , flags);
        try {
            loader.prepareBulk(ModelFactory.createModelForGraph(copyFrom), 
                               tablespaceName, 
                               flags,
                               listener,
                               tableName,
                               truncate);
            // The flag is cleared only once prepareBulk has returned. A failure while preparing
            // falls back to a one-by-one copy with the same listener. A failure in completeBulk is
            // rethrown without fallback.
            preparedOnly = false;
            loader.completeBulk(flags, tableName);
        }
        catch (Exception ex) {
            ms_log.error("copyTriples: exception thrown during prepare/complete bulk",ex);
            if(!preparedOnly) {throw new JenaException(ex); }

            ms_log.debug("copyTriples: degrading graciously to slower copy technique");
            copyTriplesIncremental(copyFrom, copyTo, listener);
        }
    }

    
    /**
     * Copy triples by iterating through the copyFrom graph and adding them to
     * the copyTo graph. Use when the source size is very small
     * 
     * @param copyFrom
     * @param copyTo
     */
    static protected void copyTriplesIncremental(Graph copyFrom, Graph copyTo) 
    {
        copyTriplesIncremental(copyFrom, copyTo, null);
    }
    
    /**
     * Copy triples one by one, reporting progress and illegal triples to the
     * optional listener
     * 
     * @param copyFrom
     * @param copyTo
     * @param sl  optional StatusListener
     */
    static protected void copyTriplesIncremental(Graph copyFrom, Graph copyTo, StatusListener sl) 
    {
        // Iterate over all the import graph only triples
        Triple wildcard = Triple.create(Node.ANY, Node.ANY, Node.ANY);
        Iterator<Triple> iter = copyFrom.find(wildcard);
        long count = 0;
        while (iter.hasNext())
        {
            // The count is 1-based and goes to the listener before each triple.
            count++;
            Triple t = iter.next();
            if (sl != null) sl.statusChanged(count);
            if(OracleBulkUpdateHandler.illegalQuad(null, t)) {
                Node nodeGraph = null;
                if(copyTo instanceof OracleGraphBase) {
                    nodeGraph = ((OracleGraphBase)copyTo).getGraphNode();
                }
                // With no listener, an illegal triple aborts the copy. With a listener, a non-zero
                // return aborts and zero lets the loop continue.
                if (sl == null || sl.illegalStmtEncountered(nodeGraph, t, count) != 0){
                    throw new JenaException("Hit an illegal triple " + t.toString());   
                }
            }
            copyTo.add(t);
        }
    }

    /**
     * This method clears out all statements from the underlying repository
     * 
     * @throws SQLException
     */
    public synchronized void clearRepository() throws SQLException {
    	ms_log.debug("clearRepository: starts");
        m_omb.clearRepository();
        ms_log.debug("clearRepository: done");
    }

    /**
     * Clear out the graph for a given graph node, falling back on a generic,
     * but very slow technique on failure.
     * 
     * @param graphName
     */
    protected void clearGraph(Node graphName) {
    	OracleTranslator translator = m_omb.getTranslator();
        // A null name means the default graph and is passed to clearGraph as null. A SQL failure
        // falls back to deleting triples one by one.
        String encodedGraphName = (graphName == null)? null :
        	translator.encode(graphName, 0);
        try {
        	m_omb.clearGraph(encodedGraphName); 
        }
        catch (SQLException sqle) {
        	ms_log.error("clearGraph: unable to clear graph", sqle);
        	ms_log.debug("clearGraph: degrading graciously to slower clear graph technique");
        	clearGraphGeneric(graphName);
        }
        
       
    }
   protected void clearGraphGeneric(Node graphName){
    	Triple wildcard = Triple.create(Node.ANY, Node.ANY, Node.ANY);
    	
    	Graph graph = null;
    	ExtendedIterator<Triple> iter = null;
    	try {
    		if (graphName != null) {
    			graph = this.getGraph(graphName); 
    		} else {
    			graph = this.getDefaultGraph();
    		}
    		
    		// Triples are collected into a buffer, the iterator is closed, and only then are they
    		// deleted, because deleting while the iterator is open is not done. A new find runs
    		// each round. For example, 70,000 triples take rounds of 32,768, 32,768 and 4,464, and
    		// the partial round ends the loop. Exactly 32,768 triples need one more round that
    		// finds nothing and breaks.
    		int bufferSize = 32768;
    		Triple[] triples = new Triple[bufferSize];
    		// Use buffering to remove all from graph (we can't do this directly
    		//    while iterating over the underlying iterator).
    		int count;
    		do {
    			iter = graph.find(wildcard);

    			count = 0;
    			for (int i = 0; i < triples.length && iter.hasNext(); i++) {
    				triples[i] = iter.next();
    				count++;
    			}
    			iter.close();

    			if (count == 0)
    				break; // nothing to clear

    			for (int i = 0; i < count; i++) {
    				graph.delete(triples[i]);
    			}
    		} while (count >= triples.length);
    	} finally {
            if (iter != null){
            	try {
            		iter.close(); 
            	}
            	catch (Exception ex){
            		ms_log.debug("clearGraph: error in close iterator ", ex);
            	}
            }
            if(graph != null) {graph.close();}
        }
    }
    
    ////////////////////////Update Functions /////////////////////////////////

    /**
     * Add a quad to the dataset graph.
     * 
     * If graph is not null, then add the quad to the graph with that name
     * 
     * @param quad
     *            The quad to add to the dataset graph
     */
    @Override
    public void add(Quad quad) {
        ms_log.debug("add (quad): start");
        OracleGraphBase.performAdd(
        		m_omb, m_omb.getTranslator(),
                quad.getGraph(), quad.getSubject(), 
                quad.getPredicate(), quad.getObject());
        ms_log.debug("add (quad): end");
    }
    
    /**
     * Add a quad to the dataset graph.
     * 
     * If graph is not null, then add the quad to the graph with that name
     */
    public void add(Node g, Node s, Node p, Node o) {
        ms_log.debug("add (nodes): start");
        OracleGraphBase.performAdd(
        		m_omb, m_omb.getTranslator(),
                g, s, p, o
        );
        ms_log.debug("add (nodes): end");
    }

    /**
     * Remove a quad from the dataset graph.
     * 
     * @param quad
     *            The quad to remove from the dataset graph
     */
    public void delete(Quad quad) {
        ms_log.debug("delete (quad): start");
        OracleGraphBase.performDelete(
        		m_omb, m_omb.getTranslator(),
                quad.getGraph(), quad.getSubject(), 
                quad.getPredicate(), quad.getObject()
        );
        ms_log.debug("delete (quad): end");
    }
    
    /**
     * Remove a quad from the dataset graph.
     */
    public void delete(Node g, Node s, Node p, Node o) {
        ms_log.debug("delete (nodes): start");
        OracleGraphBase.performDelete(
        		m_omb, m_omb.getTranslator(),
                g, s, p, o
        );
        ms_log.debug("delete (nodes): end");
    }
    
    /**
     * Delete matching quads from the dataset graph. [g,s,p,o] can all be null
     * 
     * @param g
     *            The graph node pattern (can be null)
     * @param s
     *            The subject node pattern (can be null)
     * @param p
     *            The predicate node pattern (can be null)
     * @param o
     *            The object node pattern (can be null)
     */
    @Override
    public void deleteAny(Node g, Node s, Node p, Node o) {
        ms_log.debug("deleteAny: start");
        Iterator<Quad> it = find(g,s,p,o);
        if (it != null){
        	Quad q = null;
        	while (it.hasNext()){
        		q = it.next();
        		delete(q);
        	}
        }
        ms_log.debug("deleteAny: end");
    }
    
    /**
     * Return true if the given quad exists in the dataset graph
     * 
     * @param quad
     * @return True if the quad exists in the graph
     */
    public boolean contains(Quad quad){
    	if (quad == null){
    		return false;
    	}
    	return contains(quad.getGraph(), quad.getSubject(), 
    			quad.getPredicate(), quad.getObject());
    }
    /**
     * Return true if the given quad exists in the dataset graph
     * 
     * @param g
     *            The graph name
     * @param s
     *            The subject node
     * @param p
     *            The predicate node
     * @param o
     *            The object node
     * @return True if the quad exists in the dataset
     */
    public boolean contains(Node g, Node s, Node p, Node o) {
        ms_log.debug("contains: start");
    	boolean b = false;
    	// Only the first match matters. The iterator is then closed, or drained when it cannot be
    	// closed, so the result set and statement behind it are released.
    	Iterator<Quad> it = find(g,s,p,o);
    	if (it != null){
    		if(ms_log.isDebugEnabled()) {
    		   ms_log.debug("contains: it class " , it.getClass().getName());
    		   ms_log.debug("contains: instanceof Closesable " + (it instanceof Closeable));
    		}
    		if(it.hasNext())
			{
				b = true;
				// The checks run from most specific to most general, so the Oracle iterators get
				// their own close before the generic Closeable path.
				if(it instanceof OracleSemIterator)
				{
					// This iterator must be released through close()
					((OracleSemIterator)(Object)it).close();
				}
				else if(it instanceof OracleQuadIterator)
				{
					// This quad iterator also need to call close to release dependencies on
					//   OracleSemIterator
					((OracleQuadIterator)it).close();
				}   	
				else if (it instanceof Closeable){
					((Closeable)it).close();
				}
				else
				{
					// otherwise, run through the iterator
					while(it.hasNext()) { it.next(); }
				}
            }
    	}
    	return b;
    }

    /**
     * Return the fetch size used by generated resultsets
     * @return the fetch size
     */
    public int getQueryFetchSize() {
        return m_omb.getQueryFetchSize();
    }

    /**
     * Set the fetch size to be used by generated resultsets
     * @param size
     */
    public void setQueryFetchSize(int size) {
        m_omb.setQueryFetchSize(size);
    }

    
    //////////////////////////////////////SQL builder helpers///////////////////////////////////

    protected CharSequence buildSelect(List<String> guide){
        return buildSelect(guide,Node.ANY,Node.ANY,Node.ANY,Node.ANY);        
    }
    protected CharSequence buildSelect(List<String> guide, Node s, Node p, Node o) {
        boolean forceGraphColumn = false;
        return buildSelect(guide,s,p,o,forceGraphColumn);
    }
    protected CharSequence buildSelect(List<String> guide, Node s, Node p, Node o, boolean forceGraphColumn) {
        return buildSelect(guide,null,s,p,o,forceGraphColumn);
    }
    protected CharSequence buildSelect(List<String> guide, Node g, Node s, Node p, Node o) {
        boolean forceGraphColumn = false;
        return buildSelect(guide,g,s,p,o,forceGraphColumn);
    }
    /**
     * Column order is g, s, p, o, and each position selected adds one guide entry: two columns for
     * g, s and p, five for o. The guide must match this order for the iterator to read rows. For
     * example, g ANY, s bound, p ANY, o bound gives the guide [TWO, TWO] and columns g$RDFVTYP, g,
     * p$RDFVTYP, p. If no position is selected, "*" is used.
     */
    protected CharSequence buildSelect(List<String> guide, Node g, Node s, Node p, Node o, boolean forceGraphColumn) {
    	StringBuilder selectPart = new StringBuilder();
        boolean hasColumn = false; 
        // For s, p and o, null means wildcard. For g, null means the default graph and ANY means
        // every graph, so g is left as passed.
        s = (s == null) ? Node.ANY : s;
        p = (p == null) ? Node.ANY : p;
        o = (o == null) ? Node.ANY : o;
    
        // Fill the selectPart parameter with the select statement
        selectPart.append("SELECT /*+ ").append(m_omb.buildParallelHint()).append(" */ ");
        if(g == Node.ANY) {
            guide.add(OracleSemQueryPlan.CONST_TWO_COL);
        	selectPart.append("g$RDFVTYP, ").append(m_omb.handleBlankNode("g"));
            hasColumn = true;
        }
        else if(forceGraphColumn) {
            guide.add(OracleSemQueryPlan.CONST_TWO_COL);        
            selectPart.append("'URI' as g$RDFVTYP, ").append("NULL as g");
            hasColumn = true;
        }
    	if(s == Node.ANY) {
         guide.add(OracleSemQueryPlan.CONST_TWO_COL);        
            selectPart.append((hasColumn) ? "," : " ").append("s$RDFVTYP, ").append(m_omb.handleBlankNode("s"));
            hasColumn = true;
        }
        if(p == Node.ANY) {
            guide.add(OracleSemQueryPlan.CONST_TWO_COL);        
            selectPart.append((hasColumn) ? "," : " ").append("p$RDFVTYP, p");
            hasColumn = true;
        }
        if(o == Node.ANY) {
            guide.add(OracleSemQueryPlan.CONST_FIVE_COL);
            selectPart.append((hasColumn) ? "," : " ").append("o$RDFVTYP, o$RDFLTYP, o$RDFLANG, o$RDFCLOB, ").append(m_omb.handleBlankNode("o"));
            hasColumn = true;
        }

        // Note: default use is to return all columns
        if (hasColumn==false) {selectPart.append(" * ");}

        return(selectPart);
    }
    
    protected CharSequence buildQuery(Node s, Node p, Node o) {
       return buildQuery(null, s, p, o);
    }
    
    protected CharSequence buildQuery(Node g, Node s, Node p, Node o) {
        // Fill the queryPart parameter with the query statement
        s = (s == null) ? Node.ANY : s;
        p = (p == null) ? Node.ANY : p;
        o = (o == null) ? Node.ANY : o;
        // A graph ID is looked up only for a URI graph name, and it is passed only into the
        // encoding of s and o.
        String graphID = (g == Node.ANY || g == null || !g.isURI()) ? null : 
            m_omb.getGraphIDForBNode(g.getURI());
 
        OracleTranslator translator=m_omb.getTranslator();
        final String encodedG, encodedS, encodedP, encodedO;
        encodedG = (g == Node.ANY || g == null) ? null : translator.encode(g, 1);
        encodedS = s != Node.ANY  ? translator.encode(s, 1, graphID) : null;
        encodedP = p != Node.ANY  ? translator.encode(p, 1) : null;
        encodedO = o != Node.ANY  ? translator.encode(o, 1, graphID) : null;
    
        final StringBuilder sb = new StringBuilder();
      final boolean hasGraphClause;
    
        // There are three forms: "GRAPH <g> { s p o }" for a named graph, "GRAPH ?g { s p o }" for
        // ANY, and a bare pattern for null. For example, g null with only s bound gives "<s> ?p
        // ?o".
        if(encodedG != null) {
            sb.append("GRAPH ");
            sb.append(encodedG);
            sb.append(" { ");
        hasGraphClause = true;
        }
      else if(g == Node.ANY) {
        sb.append("GRAPH ?g { ");
        hasGraphClause = true;
      }
      else {
        hasGraphClause = false;
      }
    
        sb.append(encodedS == null ? "?s" : encodedS).append(" ");
        sb.append(encodedP == null ? "?p" : encodedP).append(" ");
        sb.append(encodedO == null ? "?o" : encodedO);
        sb.append(hasGraphClause ? " }" : "");
    
        return(sb);
    }
    
    
    protected CharSequence buildPredicates(Node s, Node p, Node o){
        return buildPredicates(null,s,p,o);
    }
    protected boolean requiresCLOB(Node node) {
        if(!node.isLiteral()) {return false;}
        OracleTranslator translator=m_omb.getTranslator();
        String encoded=  translator.encode(node, 0);
        // Compares the byte length of the encoded literal in the platform default charset. 4,000
        // ASCII characters return false and 4,001 return true; multi-byte characters reach the
        // limit sooner.
        return(encoded.getBytes().length > 4000);
    }
    
    /**
     * Build predicates on G, S, P and O to be used as filter conditions
     * 
     * @param g: Graph
     * @param s: Subject
     * @param p: Predicate
     * @param o: Object
     * @return the predicate list
     */
    protected CharSequence buildPredicates(Node g, Node s, Node p, Node o) {
        // For g, ANY adds no condition and null adds "G_ID is NULL"; s, p and o treat ANY as no
        // condition. For example, g null and p bound give "G_ID is NULL and P_VALUE_ID =
        // oracle_orardf_res2vid(...)". All wildcards with g ANY give an empty string.
        s = (s == Node.ANY) ? null : s;
        p = (p == Node.ANY) ? null : p;
        o = (o == Node.ANY) ? null : o;
        final CharSequence encodedS, encodedP, encodedO, encodedG;
      
        encodedS = (s == null) ? null : OracleUtils.formatForRes2Vid(m_omb, s, g);
        encodedP = (p == null) ? null : OracleUtils.formatForRes2Vid(m_omb, p);
        encodedO = (o == null) ? null : OracleUtils.formatForRes2Vid(m_omb, o,g);
        if (g == Node.ANY){
        	encodedG = null;
        }
        else if (g == null){
        	encodedG = "is NULL";
        }
        else {
        	encodedG = OracleUtils.formatForRes2Vid(m_omb, g);
        }
      
        StringBuilder sb = new StringBuilder();
        boolean hasPrevious = false;
        
        if (encodedG != null){
        	sb.append("G_ID ");
        	// use different operator for null than for non-null g-id values
        	if (g == null){
        		sb.append(encodedG);
        	}
        	else {
        		sb.append("= oracle_orardf_res2vid(").append(encodedG).append(")");	
        	}
        	hasPrevious = true;
        }
        if (encodedS != null){
          sb.append((hasPrevious?" and ":"")).append("START_NODE_ID = oracle_orardf_res2vid(").append(encodedS).append(")");
          hasPrevious = true;
        }
        if (encodedP != null){
          sb.append((hasPrevious?" and ":"")).append("P_VALUE_ID = oracle_orardf_res2vid(").append(encodedP).append(")");
          hasPrevious = true;
        }
        if (encodedO != null){
          sb.append((hasPrevious?" and ":"")).append("CANON_END_NODE_ID = oracle_orardf_res2vid(").append(encodedO).append(")");
          hasPrevious = true;
        }
       
        return sb;
    }
 

    //////////////////////////////Query Execute Helpers////////////////////////////////////////
    
    
    /**
     * Return a list of the graph names
     */
    protected Iterator<Node> listNG() {
    	ms_log.debug("listNG: start");
        Oracle oracle = m_omb.getOracle();
    

        // Build up a query to get all the graph names
        StringBuilder query = new StringBuilder();
        // The empty pattern inside GRAPH ?g matches every graph name. Null graph names in the
        // result are skipped.
        query.append("select /*+ ").append(m_omb.buildParallelHint()).append(" */ g from table(sdo_rdf_match('" +
                "{ GRAPH ?g {} }',");
        query.append("sem_models(").append(m_omb.getModelNameListForQuery()).append("),");
        query.append(m_omb.getRulebaseNameListForQuery()).append(",null,null").
              append(m_omb.getOptionsForQuery(
                       " STRICT_DEFAULT=T "
                     )).append("  ) )");
        List<Node> listGraphNodes = new LinkedList<>();
        ResultSet rs = null;
        try {
            m_omb.flushAdd();
            m_omb.flushDelete();
            
            rs = (ResultSet)oracle.executeQuery(query.toString());
            while (rs.next()) 
            {
                String graphURI = rs.getString(1); 
                if(ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
                    ms_log.debug("listNG: found '" + graphURI + "'");
                }
                if (graphURI != null) 
                {
                    Node graphNode = NodeFactory.createURI(graphURI);
                    listGraphNodes.add(graphNode);
                }
            }
        }
        catch (SQLException sqle) {
            ms_log.warn("listNG: sqlexception " , sqle);
            throw new JenaException(sqle);
        } finally {
          OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
        }
        return listGraphNodes.iterator();
    }
    
    /**
     * Return a list of the graph names using the PS optimized version
     */
    protected Iterator<Node> listNG_PS() {
    	ms_log.debug("findNG_PS: start");
        try {
            m_omb.flushAdd();
            m_omb.flushDelete();
            String tableName = m_omb.getQualifiedApplicationTableName();
            String colName = m_omb.getApplicationTableColumnName();
            String indexName = m_omb.getApplicationTableIndexName();
            
            List<String> guide = new ArrayList<>();
            guide.add(OracleSemQueryPlan.CONST_TWO_COL);
    
            // Build up a query to get all the graph names
            StringBuilder query = new StringBuilder();
          String prefix = m_omb.getNetworkPrefix();
             // RESULT_CACHE lets the database reuse the graph-name result. Blank-node values are
             // rewritten with a "_:" prefix.
             query.append("select /*+ ").append(m_omb.buildParallelHint()).append(" RESULT_CACHE */ ")
             .append("\n  CASE when v0.VALUE_TYPE = 'UR'  then 'URI' ")
             .append("\n       when v0.VALUE_TYPE = 'BN'  then 'BLN' ")
             .append("\n       else 'LIT' ")
             .append("\n  END g$RDFVTYP, ")
             .append("\n  decode(v0.VALUE_TYPE, 'BN', ")
             .append("\n         ('_:'||substr(v0.value_name,instr(v0.value_name,'m',4)+1)), ")
             .append("\n         v0.value_name) g ")
        
             .append("\n  from  (  select g_id from (")
             .append("\n             select /*+ index(app ").append(indexName).append(") */ ")
             .append("\n                    (bitand(app.").append(colName).append(".rdf_m_id, ")     // Get G_ID from IG_GRAPH_ID
             .append("79228162514264337593543950335-4294967295) / 4294967296) g_id ")
             .append("\n             from ").append(tableName).append(" app) ")
             .append("\n           group by g_id  ) m, ") // group by G_ID
        
             .append("\n        " + prefix + "rdf_value$    v0 ") // the value table
          
             .append("\n  where m.G_ID = v0.VALUE_ID ");     

            if(ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn()) {
                ms_log.info("findNG_PS: query= ", query.toString());
            }
            OracleSemIterator osi = executeQueryAndBuildIterator(query.toString(), guide);
            return OracleNodeIterator.getInstance(osi); 
        }
        catch (SQLException ex) {
            ms_log.warn("Could not perform query", ex);
            throw new JenaException(ex);
        }
    }
    
    /**
     * Checks to see if graph name exists
     */
    @Override
    public boolean containsGraph(Node graphNode) {
    	ms_log.debug("containsGraph: start");
        // The default graph maps to "G_ID is NULL" and ANY to any row. "rownum < 2" stops at the
        // first row. Any failure falls back to the parent implementation.
        if(OracleGraphBase.isDefaultGraph(graphNode)) { graphNode = null; }
        StringBuilder query = new StringBuilder();
        query.append("SELECT /*+ ");
        query.append(m_omb.buildParallelHint());
        query.append(" FIRST_ROWS */ 1 FROM (");
        m_omb.addModelsAndEntailment(query,"G_ID",false,true);
        query.append(") m ");
         
        if(graphNode != Node.ANY) {
            query.append("WHERE m.G_ID ");
            if(graphNode == null) {
                query.append(" is NULL ");
            }
            else {
                query.append("= oracle_orardf_res2vid(")
                     .append(OracleUtils.formatForRes2Vid(m_omb, graphNode))
                     .append(") ");
            }
            query.append("AND ");
        }
        else {
            query.append("WHERE ");
        }
        query.append("rownum < 2");
        
        if(ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn()) {
            ms_log.info("containsGraph: query= ", query.toString());
        }
        boolean contains = false;
        ResultSet results = null;
        try {
            m_omb.flushAdd();
            m_omb.flushDelete();
             
            results = (ResultSet)m_omb.getOracle().executeQuery(query.toString());
            contains = results.next();
        }
        catch (Exception ex) {
          ms_log.error("containsGraph: error executing query",ex);
          ms_log.warn("containsGraph: falling back on parent implementation");
          contains = super.containsGraph(graphNode);
        }
        finally {
          OracleSemIterator.quietlyCloseResultSetAndStmt(results);
        }
        if(ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
            ms_log.debug("containsGraph: " + (contains ? "found " : "did not find ") + graphNode);
        }
        
        return contains;
    }
    /**
     * Checks if dataset is empty
     */
    @Override
    public boolean isEmpty(){
    	ms_log.debug("isEmpty: start");
        StringBuilder query = new StringBuilder();
        query.append("SELECT /*+ ");
        query.append(m_omb.buildParallelHint());
        query.append(" FIRST_ROWS */ 1 FROM (");
        // Any single row means not empty. Failures fall back to the parent implementation.
        m_omb.addModelsAndEntailment(query,"P_VALUE_ID",false,true);
        query.append(") m ");
        query.append("WHERE rownum < 2");
         
        if(ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn()) {
            ms_log.info("isEmpty: query= ", query.toString());
        }
        boolean empty = true;
        ResultSet results = null;
        try {
            m_omb.flushAdd();
            m_omb.flushDelete();
     
            results = (ResultSet)m_omb.getOracle().executeQuery(query.toString());
            empty = !(results.next());
        }
        catch (Exception ex) {
          ms_log.error("isEmpty: error executing query",ex);
          ms_log.warn("isEmpty: falling back on parent implementation");
          empty = super.isEmpty();
        }
        finally {
          OracleSemIterator.quietlyCloseResultSetAndStmt(results);
        }
        if(ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
            ms_log.debug("isEmpty: " + (empty ? "YES" : " NO"));
        }
        
        return empty;
    }
    
    
    private Iterator<Quad> findNGSPO_PS() {
        return findNGSPO_PS(Node.ANY, Node.ANY, Node.ANY, Node.ANY);
    }

    /**
     * Inner joins to the value table on G_ID mean rows without a matching graph value never
     * appear, so only named-graph quads are returned.
     */
    private Iterator<Quad> findNGSPO_PS(Node g, Node s, Node p, Node o) {
    	ms_log.debug("findNGSPO_PS: start");
        try {
            m_omb.flushAdd();
            m_omb.flushDelete();
     
            List<String> guide = new ArrayList<>();
            // All four positions are always selected here, so the guide is fixed at g, s and p
            // with two columns each and o with five, in select order.
            guide.add(OracleSemQueryPlan.CONST_TWO_COL);        
            guide.add(OracleSemQueryPlan.CONST_TWO_COL);        
            guide.add(OracleSemQueryPlan.CONST_TWO_COL);        
            guide.add(OracleSemQueryPlan.CONST_FIVE_COL);
    
            // Build up a query to get all the matching quads
            StringBuilder query = new StringBuilder();
            CharSequence predicates = buildPredicates(g,s,p,o);
      String prefix = m_omb.getNetworkPrefix();
            
      String vid2uriCompl = "";
      // The owner and name arguments for oracle_orardf_vid2uri are added only when a network owner
      // is set and the network is not the MDSYS one.
      if(m_omb.isNetworkOwnerDefined()&& !m_omb.isMDSYSnetwork()) {
          vid2uriCompl = ",'"+m_omb.getNetworkOwner() + "','" +m_omb.getNetworkName()+"'";
      }
             query.append("select /*+ ").append(m_omb.buildParallelHint()).append(" */ ")
             .append("\n  CASE when v2.VALUE_TYPE = 'UR'  then 'URI' ")
             .append("\n       when v2.VALUE_TYPE = 'BN'  then 'BLN' ")
             .append("\n       else 'LIT' ")
             .append("\n  END g$RDFVTYP, ")
             .append("\n  decode(v2.VALUE_TYPE, 'BN', ")
             .append("\n         ('_:'||substr(v2.value_name,instr(v2.value_name,'m',4)+1)), ")
             .append("\n         v2.value_name) g, ")

             .append("\n  CASE when v0.VALUE_TYPE = 'UR'  then 'URI' ")
             .append("\n       when v0.VALUE_TYPE = 'BN'  then 'BLN' ")
             .append("\n       else 'LIT' ")
             .append("\n  END s$RDFVTYP, ")
             .append("\n  decode(v0.VALUE_TYPE, 'BN', ")
             .append("\n         ('_:'||substr(v0.value_name,instr(v0.value_name,'m',4)+1)), ")
             .append("\n         v0.value_name) s, ")
        
             .append("\n  'URI' p$RDFVTYP, oracle_orardf_vid2uri(p_value_id"+vid2uriCompl+") p, ")
             .append("\n  CASE when v1.VALUE_TYPE = 'UR'  then 'URI' ")
             .append("\n       when v1.VALUE_TYPE = 'BN'  then 'BLN' ")
             .append("\n       else 'LIT' ")
             .append("\n  END o$RDFVTYP, ")
             .append("\n  v1.LITERAL_TYPE  o$RDFLTYP, ")
             .append("\n  v1.LANGUAGE_TYPE o$RDFLANG, ")
             .append("\n  v1.LONG_VALUE    o$RDFCLOB, ")
             .append("\n  decode(v1.VALUE_TYPE, 'BN', ")
             .append("\n         ('_:'||substr(v1.value_name,instr(v1.value_name,'m',4)+1)), ")
             .append("\n         v1.value_name) o ")

             .append("\n  from  (");
             
             m_omb.addModelsAndEntailment(query,",g_id ");
             query.append(") m, ");
        
             query.append("\n        " + prefix + "rdf_value$ v0, ")
             .append("\n        " + prefix + "rdf_value$ v1, ")
             .append("\n        " + prefix + "rdf_value$ v2 ")
          
             .append("\n  where m.START_NODE_ID     = v0.VALUE_ID ")
             .append("\n    and m.CANON_END_NODE_ID = v1.VALUE_ID ")
             .append("\n    and m.G_ID              = v2.VALUE_ID ");
            
             // Predicates are appended only when there are any, because an empty one would leave a
             // trailing "and".
             if(predicates.length() > 0) {query.append("\n    and ").append(predicates);}
            
            if(ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn()) {
                ms_log.info("findNGSPO_PS: query= ", query.toString());
            }
            OracleSemIterator osi = executeQueryAndBuildIterator(query.toString(), guide);
            return  OracleQuadIterator.getInstance(
                    osi
                );
        }
        catch (SQLException ex) {
            ms_log.warn("Could not perform query", ex);
            throw new JenaException(ex);
        }
    }
    
    
    
    /**
     * Return an Iterator over the quads of the named graphs matching the
     * given pattern.
     */
    private Iterator<Quad> findNGSPO(Node g, Node s, Node p, Node o) {
        // findNG returns an empty iterator for the default graph before getting here, so null
        // arrives only from other callers.
        if(g == null){ 
            ms_log.warn("findNGSPO: graph is null.  search on default graph not supported here");
            throw new JenaException("Cannot search 'null' named graph");
        } 
        s = (s == null) ? Node.ANY : s;
        p = (p == null) ? Node.ANY : p;
        o = (o == null) ? Node.ANY : o;
        try {
            m_omb.flushAdd();
            m_omb.flushDelete();
            
            List<String> guide = new ArrayList<>();
          
            StringBuilder sb1 = new StringBuilder();
            StringBuilder options = new StringBuilder();
            StringBuilder query = new StringBuilder();
            sb1.append(" FROM TABLE( sdo_rdf_match( '{ ").append(buildQuery(g,s,p,o)).append(" }' ");
        
            options.append(", sdo_rdf_models(")
            .append(m_omb.getModelNameListForQuery()).append(") ")
            .append(", ").append(m_omb.getRulebaseNameListForQuery()).append(" , null ")
            .append(", null ")
              .append(m_omb.getOptionsForQuery(
                       " STRICT_DEFAULT=T "
                     ));
            // Each branch has to close the "TABLE( sdo_rdf_match(" opened in sb1 with "  ) )". The
            // network owner and name arguments come after two nulls.
            if(m_omb.isNetworkOwnerDefined()){
                  options.append(",null,null");
                if (m_omb.isMDSYSnetwork()){
  	                options.append(",'"+m_omb.getNetworkOwner() + "',null ) )");
                }
                else {
    	            options.append(",'"+m_omb.getNetworkOwner() + "','"+m_omb.getNetworkName()+"'  ) )");
                }
            }
            else {
     	        options.append("  ) )");
            }
    		
            query.append(buildSelect(guide, g, s, p, o)).append(sb1).append(options); 
            if(ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn()) {
                ms_log.info("findNGSPO: query= ", query.toString());
            }
            OracleSemIterator osi = executeQueryAndBuildIterator(query.toString(), guide);
            return  OracleQuadIterator.getInstance(
                    osi,
                    g, s, p, o
                );
        }
        catch (SQLException ex) {
            ms_log.warn("Could not perform query", ex);
            throw new JenaException(ex);
        }
    }
    
    protected Iterator<Quad> findGSPO_PS() {
        return findGSPO_PS(Node.ANY, Node.ANY, Node.ANY, Node.ANY);
    }
    private Iterator<Quad> findGSPO_PS(Node g, Node s, Node p, Node o) {
        ms_log.debug("findGSPO_PS: start");
        if(g != Node.ANY && !OracleGraphBase.isDefaultGraph(g)) {
            throw new IllegalArgumentException("graph is specified, please use findNGSPO_PS instead");
        }
        
        try {
            m_omb.flushAdd();
            m_omb.flushDelete();
      
            List<String> guide = new ArrayList<>();
            guide.add(OracleSemQueryPlan.CONST_TWO_COL);        
            guide.add(OracleSemQueryPlan.CONST_TWO_COL);        
            guide.add(OracleSemQueryPlan.CONST_TWO_COL);        
            guide.add(OracleSemQueryPlan.CONST_FIVE_COL);
    
            // Build up a query to get all the matching quads
            StringBuilder query = new StringBuilder();
            CharSequence predicates = buildPredicates(g,s,p,o);
      String prefix = m_omb.getNetworkPrefix();
      
      String vid2uriCompl = "";
      if(m_omb.isNetworkOwnerDefined()&& !m_omb.isMDSYSnetwork()) {
          vid2uriCompl = ",'"+m_omb.getNetworkOwner() + "','" +m_omb.getNetworkName()+"'";
      }
             query.append("select /*+ ").append(m_omb.buildParallelHint()).append(" */ ")
             .append("\n  CASE when v2.VALUE_TYPE is NULL then NULL  ")
             .append("\n       when v2.VALUE_TYPE = 'UR'  then 'URI' ")
             .append("\n       when v2.VALUE_TYPE = 'BN'  then 'BLN' ")
             .append("\n       else 'LIT' ")
             .append("\n  END g$RDFVTYP, ")
             .append("\n  decode(v2.VALUE_TYPE, 'BN', ")
             .append("\n         ('_:'||substr(v2.value_name,instr(v2.value_name,'m',4)+1)), ")
             .append("\n         v2.value_name) g, ")

             .append("\n  CASE when v0.VALUE_TYPE = 'UR'  then 'URI' ")
             .append("\n       when v0.VALUE_TYPE = 'BN'  then 'BLN' ")
             .append("\n       else 'LIT' ")
             .append("\n  END s$RDFVTYP, ")
             .append("\n  decode(v0.VALUE_TYPE, 'BN', ")
             .append("\n         ('_:'||substr(v0.value_name,instr(v0.value_name,'m',4)+1)), ")
             .append("\n         v0.value_name) s, ")
        
             .append("\n  'URI' p$RDFVTYP, oracle_orardf_vid2uri(p_value_id"+vid2uriCompl+") p, ")
             .append("\n  CASE when v1.VALUE_TYPE = 'UR'  then 'URI' ")
             .append("\n       when v1.VALUE_TYPE = 'BN'  then 'BLN' ")
             .append("\n       else 'LIT' ")
             .append("\n  END o$RDFVTYP, ")
             .append("\n  v1.LITERAL_TYPE  o$RDFLTYP, ")
             .append("\n  v1.LANGUAGE_TYPE o$RDFLANG, ")
             .append("\n  v1.LONG_VALUE    o$RDFCLOB, ")
             .append("\n  decode(v1.VALUE_TYPE, 'BN', ")
             .append("\n         ('_:'||substr(v1.value_name,instr(v1.value_name,'m',4)+1)), ")
             .append("\n         v1.value_name) o ")

             .append("\n  from ( ( (");

             m_omb.addModelsAndEntailment(query,",g_id ");
             
             query.append(") m ")
        
             .append("\n            inner join ")
             .append("\n            " + prefix + "rdf_value$ v0 ")
             .append("\n            on m.START_NODE_ID = v0.VALUE_ID ");
             // The filter predicates go into the ON clause of the first join, with the subject
             // value join.
             if(predicates.length() > 0) {query.append("and ").append(predicates);}
             query.append(")")
        
             .append("\n          inner join ")
             .append("\n          " + prefix + "rdf_value$ v1 ")
             .append("\n          on m.CANON_END_NODE_ID = v1.VALUE_ID ) ");
         
            // With no graph expected, a left outer join keeps rows whose G_ID has no value row.
            // Their graph columns come back NULL, and the CASE above maps a NULL VALUE_TYPE to a
            // NULL g$RDFVTYP.
            if((g == null || g == Node.ANY)){//  no graph id expected
               query .append("\n        left outer join ");
            } else { //graph id is expected
               query .append("\n        inner join");
            }
          
             query .append("\n        " + prefix + "rdf_value$ v2 ")
             .append("\n        on m.G_ID = v2.VALUE_ID ");
            
            if(ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn()) {
                ms_log.info("findGSPO_PS: query= ", query.toString());
            }
            OracleSemIterator osi = executeQueryAndBuildIterator(query.toString(), guide);
            return  OracleQuadIterator.getInstance
            (
                    osi
                );
          
        }
        catch (SQLException ex) {
            ms_log.warn("Could not perform query", ex);
            throw new JenaException(ex);
        }
    }
    
    private Iterator<Quad> findGSPO(Node g, Node s, Node p, Node o) {
        if(g == Node.ANY || OracleGraphBase.isDefaultGraph(g)) {   
            // look in default graph only.  throw exception if graph param is
            // not ANY or DEFAULT
        }    
        else {
            throw new IllegalArgumentException("graph is specified, please use findNGSPO instead");
        }
        s = (s == null) ? Node.ANY : s;
        p = (p == null) ? Node.ANY : p;
        o = (o == null) ? Node.ANY : o;
        try {
            m_omb.flushAdd();
            m_omb.flushDelete();
            m_omb.getTranslator();
            
            List<String> guide = new ArrayList<>();
          
            StringBuilder sb1 = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();
            StringBuilder options = new StringBuilder();
            StringBuilder query = new StringBuilder();
            
            // For graphs other than default SELECT from network for quad pattern
            sb1.append(" FROM TABLE( sdo_rdf_match( '{ ").append(buildQuery(g,s,p,o)).append(" }' ");
            
            // For default graph SELECT from network for triple pattern
            sb2.append(" FROM TABLE( sdo_rdf_match( '{ ").append(buildQuery(s,p,o)).append(" }' ");
            
            options.append(", sdo_rdf_models(")
              .append(m_omb.getModelNameListForQuery()).append(") ")
              .append(", ").append(m_omb.getRulebaseNameListForQuery()).append(" , null ")
              .append(", null ")
              .append(m_omb.getOptionsForQuery(
                 " STRICT_DEFAULT=T "
                    )).append("  ) )");
            
       	    boolean forceGraphColumn;
            forceGraphColumn = true;
           
            // For ANY graph, the named-graph quad pattern and the default-graph triple pattern are
            // joined with UNION ALL. The second branch forces constant graph columns ('URI', NULL)
            // so that both branches project the same column list.
            if ( g == Node.ANY ) {  // For ANY graph : UNION the previous 2 queries
            	query.append(buildSelect(guide, g, s, p ,o)).append(sb1).append(options)
                     .append(" UNION ALL "). append(buildSelect(guide, s, p ,o, forceGraphColumn)).append(sb2).append(options);
            }else { 
            	// Default graph only: a bare triple pattern, and no graph columns are selected.
            	query.append(buildSelect(guide, s, p ,o)).append(sb2).append(options);
            }
      
            if(ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn()) {
                ms_log.info("findGSPO: query= ", query.toString());
            }
            OracleSemIterator osi = executeQueryAndBuildIterator(query.toString(), guide);
            return  OracleQuadIterator.getInstance(
                    osi,
                    g, s, p, o
                );
        }
        catch (SQLException ex) {
            ms_log.warn("Could not perform query", ex);
            throw new JenaException(ex);
        }
    }
    
    /**
     * Executes the query and builds an OracleSemIterator over its result set.
     * 
     * @param szFinalQuery
     *            The query to execute
     * @param guide
     *            The column layout of the result set
     * @return the iterator
     */
    protected OracleSemIterator executeQueryAndBuildIterator(String szFinalQuery, List<String> guide) throws SQLException{
        ResultSet rs = null;
        
            try {
              // The query runs with the model base's degree of parallelism.
              rs = (ResultSet)m_omb.getOracle().executeQuery(szFinalQuery, 0, m_omb.getDOP(),
                                  0L, null, 2, false);
            }
            catch(SQLException sqle) {
                if(ms_log.isDebugEnabled()) {
                    ms_log.debug("executeQueryAndBuildIterator: sqle ", (sqle.getMessage() + ", error code " + sqle.getErrorCode()));
                }
                throw sqle;
            }
    
        
        OracleSemIterator osi = null;
        // The batch or plain iterator is chosen from global Parameters on each query.
        if(Parameters.getInstance().getUseBatchSemIterator()) {
          osi = new OracleBatchSemIterator(rs);
        }else {
            osi = new OracleSemIterator(rs);
        }
        osi.setQueryFetchSize(m_omb.getQueryFetchSize()); //uses fetch size of model
        // The guide tells the iterator how many columns each selected position occupies.
        osi.setGuide(guide);//set guide for rownum decisions
        osi.setTranslator(m_omb.getTranslator());
        osi.setNetworkInfo(m_omb.getNetworkOwner(), m_omb.getNetworkName());
        return osi;
    }
    
    
    /**
     * Creates graph cache to improve query performance
     * 
     * @throws SQLException
     */
    public void populateCache() throws SQLException{
    	m_omb.populateCache();
    }
    
    /**
     * Creates graph cache to improve query performance
     * @param numThreads
     *      number of threads to be used for the operation
     * 
     * @throws SQLException
     */
    public void populateCache(int numThreads) throws SQLException{
        m_omb.populateCache(numThreads);
    }
    
    /**
     * Loads a TRIG or N-QUADS stream (optionally gzipped) into a staging table
     * 
     * @param in
     * @param baseURI
     * @param lang
     * @param tablespaceName
     * @param flags
     * @param listener
     * @param tableName
     * @param truncate
     * @throws IOException
     * @throws SQLException
     */
    synchronized public void prepareBulk (InputStream in, String baseURI, String lang, String tablespaceName, String flags, 
          StatusListener listener, String tableName, boolean truncate) throws IOException, SQLException {
        
        ms_log.debug("prepareBulk: start");
        // "trig" selects TRIG and "N-QUADS" selects NQUADS, both case-insensitively. Any other
        // value, including null, is rejected.
        org.apache.jena.riot.Lang langObj = Lang.NQUADS;
        if("trig".equalsIgnoreCase(lang)) {
        	langObj = org.apache.jena.riot.Lang.TRIG;
        } else if (!"N-QUADS".equalsIgnoreCase(lang)) { 
            throw new JenaException("prepareBulk only handles TRIG or N-QUADS formats"); 
        }
        
        // mark and reset need mark support, so the stream is buffered when it lacks it. The header
        // is read and then reset, so the parser still sees the stream from its first byte.
        if(!in.markSupported()) {
            in = new BufferedInputStream(in, 1024);
        }
        in.mark(OracleBulkUpdateHandler.magic.length);
        byte[] baHeader = new byte[OracleBulkUpdateHandler.magic.length];
        int idx;
        in.read(baHeader);
        in.reset();
        boolean bSame = true;
        for(idx=0;idx < OracleBulkUpdateHandler.magic.length;idx++) {
            if(OracleBulkUpdateHandler.magic[idx] != baHeader[idx]) {
                bSame = false;
                break;
            }
        }
        // A header equal to the bulk handler's magic bytes is read through GZIPInputStream.
        if(bSame) {
            ms_log.debug("prepareBulk: gzipped stream");
            in = new GZIPInputStream(in);
        }

        // Order matters: startRDF opens the insert statements, parsing streams quads through the
        // sink, the remaining batch is executed before endRDF closes the statements, and then the
        // staging data is committed.
        startRDF(tablespaceName, tableName, listener, truncate);
        try {
            Sink<Quad> sink = new OracleWrapperDatasetGraph(this);
            StreamRDF sunk = StreamRDFLib.sinkQuads(sink);
            RDFDataMgr.parse(sunk, in, baseURI, langObj);
            
            if(m_psIns != null) { m_psIns.executeBatch(); }
        } finally {
            endRDF();
        }
        m_omb.commitTransaction(); 
        ms_log.debug("prepareBulk: done");
    }
    
    
    /**
     * Add data from a dataset to another where both datasets are open
     * 
     * @param dsg
     * @throws SQLException
     */
    public void add(DatasetGraph dsg) throws SQLException{
    	// loop through every quad & add them one by one
    	Iterator<Quad> it = dsg.find();
    	int iCount = 0;
    	
    	while(it.hasNext()){
    		Quad q = it.next();
    		add(q);
    		iCount++;
    		// The batch is executed every getBatchSize() quads and once at the end. For example, a
    		// batch size of 10,000 with 25,000 quads executes at 10,000, 20,000 and the end. A
    		// batch size of zero throws ArithmeticException.
    		if ((iCount % m_omb.getBatchSize()) == 0){
    			executeBatchAdd();
    		}
    	}
    	executeBatchAdd(); 
        if(ms_log.isDebugEnabled()) { ms_log.debug("add: dataset graph # of quds " , Integer.toString(iCount)); }
    }
    public void executeBatchAdd() throws SQLException{
        m_omb.executeBatchAdd(); 
    }

    
    
    
    /**
     * A blank tablespace name is replaced by one retrieved from the database. The handler fills
     * ops: index 0 is the insert statement and index 1 is the CLOB insert. Counters restart for
     * each load.
     */
    void startRDF(String tablespaceName, String suppliedTmpTabName, StatusListener sl, boolean truncate) throws SQLException {
        m_listener = sl;
        if(tablespaceName == null || tablespaceName.trim().length() == 0) {
            tablespaceName = OracleBulkUpdateHandler.retrieveTablespace(m_omb.getOracle(), m_omb);
        }
        OraclePreparedStatement []ops = new OraclePreparedStatement[2];
        m_lStartTime = System.currentTimeMillis();
        OracleBulkUpdateHandler.startRDF(
            tablespaceName, 
            suppliedTmpTabName,
            truncate,
            false,
            m_omb,
            true,
            getConn(),
            ops, 
            m_omb.getBatchSize()
        );
        m_psIns = ops[0];
        m_psClobIns = ops[1];
        m_lStmtCount = 0;
        m_lInsCount = 0;
    }
    private long m_lStartTime = 0;
    private long m_lStmtCount = 0;
    private long m_lInsCount = 0;
    private OraclePreparedStatement m_psIns = null;
    private OraclePreparedStatement m_psClobIns = null; 
    private StatusListener m_listener = null;
    void addQuad(Quad q) {
    	ms_log.debug("addQuad: start");
        try {
            // A failed insert throws and ends the load. A quad that the listener skips still
            // advances the statement count, so endRDF reports the gap between statements seen and
            // rows inserted as skipped.
            m_lInsCount = OracleBulkUpdateHandler.addQuad(
                 q.getGraph(),
                 q.asTriple(),
                 m_psClobIns, 
                 m_psIns, 
                 m_omb.getTranslator(), 
                 m_lStmtCount, 
                 m_lInsCount, 
                 m_lStartTime, 
                 m_listener,
                 getConn(),
                 true
            );
        }
        catch (SQLException sqle){
        	ms_log.debug("addQuad: sql exception ", sqle); 
        	throw new JenaException(sqle);
        }
        m_lStmtCount++;
    } 
    
private OracleConnection getConn() throws SQLException
    {
        return m_omb.getOracle().getConnection();
            }

    void endRDF() {
        if(ms_log.isDebugEnabled()) {
            ms_log.debug("endRDF: starts");
            ms_log.debug("endRDF: m_lStmtCount " , Long.toString(m_lStmtCount));
            ms_log.debug("endRDF: In that amount, m_lSkipStmtCount " , Long.toString(m_lStmtCount - m_lInsCount));
        }
        OracleSemIterator.quietlyCloseStmt(m_psIns);
        OracleSemIterator.quietlyCloseStmt(m_psClobIns);
        m_psIns = null;
        m_psClobIns = null;
    }
    private void lockApplicationTable() throws SQLException { 
    	try {
    	   m_omb.getOracle().executeSQL("lock table " + m_omb.getApplicationTableName() + " in exclusive mode nowait");
    	} catch (SQLException sqle){
    		// Error code 54 is the database's resource-busy error raised by NOWAIT when another
    		// session holds a lock. Every failure is rethrown.
    		if (sqle.getErrorCode() == 54){
    			ms_log.info("addInBulk: cannot lock application table in exclusive mode. Please try later.");
    		}
    		else {
    			ms_log.error("SQLE errorCode = " + sqle.getErrorCode(),sqle);
    		}
    		throw sqle;
    	} 
    } 
    /**
     *  Actual bulk import from a staging table.
     */
    synchronized public void completeBulk (String flags, String tableName) throws 
        IOException, SQLException {
      completeBulk (flags, tableName, false);
    }
    synchronized public void completeBulk (String flags, String tableName, boolean truncateStagingTab) throws 
            IOException, SQLException {
        // The staging load is committed right after the bulk import.
        OracleBulkUpdateHandler.completeBulk(flags, tableName, m_omb, true, truncateStagingTab);
        m_omb.commitTransaction();
    }
  public long getInferredGraphSize() {
    return m_omb.getInferredGraphSize();
  }

    @Override
    public void finalize() throws Throwable {
        // A dataset dropped without close is released without committing.
        if(!m_closed) {
            ms_log.debug("finalize: cleaning up abandoned dataset that was not properly closed");
            closeWithoutCommit();
        }
        super.finalize();
    }

    //here we cache open named graphs for reuse
    static class OracleGraphCache extends LinkedHashMap<Node, OracleNamedGraph>{
    	private static final long serialVersionUID = 1L; 
    	private static SimpleLog ms_log = SimpleLog.getLog(OracleGraphCache.class);
    	
    	private int m_maxCapacity; 
    
        private OracleGraphCache(int maxCapacity){
    		// Passing true makes the map order entries by access, not by insertion, which is what
    		// makes eviction least recently used. The initial capacity of maxCapacity + 1 with a
    		// load factor of 1.0 lets the momentary extra entry before eviction fit without a
    		// rehash.
    		super(maxCapacity + 1, 1.0f, true);
    		m_maxCapacity = maxCapacity;
    	}
    	
    	@Override
    	public void clear(){
    		ms_log.debug("clear: start");
    		for(Map.Entry<org.apache.jena.graph.Node,OracleNamedGraph> entry : this.entrySet()){
    			// avoid string concat unless debug
    			if(ms_log.isDebugEnabled()) {
    			  ms_log.debug("clear: closing cached graph for " + entry.getKey()); 
    			}
    			// Each cached graph is closed before the entries are dropped. Dropping them first
    			// would lose the only references this cache holds.
    			entry.getValue().closeWithoutCommit();
    		}
    		super.clear();
    		ms_log.debug("clear: end");
    	}
    	
    	//entries can only be released through clear, which closes them
    	@Override
    	public OracleNamedGraph remove(Object key){
    		// Entries leave the cache only through clear or eviction, and both close the graph. A
    		// plain remove would drop a graph without closing it, so it is refused.
    		throw new UnsupportedOperationException("cannot remove entries from a graph cache, use clear instead");
    	}
    	
    	@Override
    	public OracleNamedGraph put(org.apache.jena.graph.Node graphNode, OracleNamedGraph graph){
    		// When the key already held a different graph, that old graph is closed here. When it
    		// held this same graph, nothing is closed. A null graph is still stored, and only a
    		// warning is logged.
    		OracleNamedGraph oldGraph = super.put(graphNode,graph);
            if(oldGraph == graph) {
                ms_log.warn("put: graph already cached for ",graphNode); 
                return oldGraph;
            }
            if(oldGraph != null) {
                ms_log.warn("put: different graph already cached for " + graphNode + 
                  "!  closing old graph and replacing with new one."); 
                oldGraph.closeWithoutCommit();
            }
            if(graph == null) {
            	ms_log.warn("put: setting graph for " + graphNode + " to null!");
                return oldGraph;
            }    		
    		return oldGraph;
    	}
    	
    	@Override
    	public void putAll(Map<? extends org.apache.jena.graph.Node, ? extends OracleNamedGraph> m){
    		// Each entry is routed through put so that replaced graphs get closed and eviction
    		// applies entry by entry.
    		for(Map.Entry<? extends org.apache.jena.graph.Node,? extends OracleNamedGraph> entry : m.entrySet()){
    			this.put(entry.getKey(), entry.getValue());
    		}
    	}
        
        //access-ordered LinkedHashMap with removeEldestEntry gives an LRU cache
    	@Override
    	protected boolean removeEldestEntry(Map.Entry<org.apache.jena.graph.Node,OracleNamedGraph> eldest){
    		// Eviction runs inside super.put, after the new entry is linked in. For example, with
    		// capacity 10, caching an 11th distinct graph closes and drops the graph accessed
    		// longest ago.
    		boolean remove = this.size() > m_maxCapacity;
    		if (ms_log.isDebugEnabled()){
              ms_log.debug("removeEldestEntry: current graph cache size=" + this.size() + " max capacity=" + m_maxCapacity);
    		  if (Parameters.getInstance().isSuperVerboseOn()){
    			 ms_log.debug("removeEldestEntry: " + eldest.getKey() + " --> " + (remove ? "REMOVE" : "keep")); 
    		  }
    		}
    		if (remove){
    			eldest.getValue().closeWithoutCommit();
    		}
    		return remove;
    	}
    	
        @Override
    	public void finalize() throws Throwable{
    	    if (!isEmpty())
    	    {
              ms_log.debug("finalize: cleaning up abandoned graph cache by clearing out cache");
    	      this.clear();
    	    }
            super.finalize();
    	} 
    }
    
    /**
     * Get a precise size of the dataset.
     */
    public long getSize() {
      // size() counts graphs, while this asks the model base for a precise size.
      return m_omb.getSize(null, false);
    }
      
    
    public void analyzeInferredGraph() throws SQLException
    {
      m_omb.analyzeInferredGraph();
    }
    public void analyzeInferredGraph(float estimatePercent, String methodOpt) throws SQLException
    {
      analyzeInferredGraph(estimatePercent, methodOpt, 1);
    }
    public void analyzeInferredGraph(float estimatePercent, String methodOpt, int dop) throws SQLException
    {
      m_omb.analyzeInferredGraph(estimatePercent, methodOpt, dop);
    }
    
    public void analyze(float estimatePercent, String methodOpt) throws SQLException
    {
      analyze(estimatePercent, methodOpt, 1);
    }
    public void analyze(float estimatePercent, String methodOpt, int dop) throws SQLException
    {
      m_omb.analyze(estimatePercent, methodOpt, dop);
    }
    public void analyze() throws SQLException
    {
      m_omb.analyze();
    }

    boolean m_bSupportsTransactions = true; 
    public boolean supportsTransactions()
    {
      return m_bSupportsTransactions;
    }
    
    boolean m_bSupportsTransactionAbort = true; 
    public boolean supportsTransactionAbort()
    {
      return m_bSupportsTransactions;
    }

  @Override
  public void update(Observable obj, Object message) {
    ms_log.debug("update from observable [" + obj.getClass().getName() + "] message: " + (String) message);
    // Only datasets flagged as Fuseki datasets react to notifications. They close with force,
    // which commits and also closes the model base statements, and then dispose the connection.
    if (isFusekiDataset) {
        // The connection is taken before close because, unless soft close is on, closing replaces
        // m_omb with a closed copy. Reading it afterwards could give a different object than the
        // one to dispose. Exceptions from close are ignored so that dispose is still attempted.
        Oracle oracle = this.m_omb.getOracle();
        try { 
            this.close(true);
        } catch (Exception ex) {
            
        }
        if (oracle != null) {
            try {
                oracle.dispose();
            } catch (Exception ex) {
                
            }
        }
    }    
    
  }
  
  public boolean isFusekiDataset() {
      return isFusekiDataset;
  }
  
  public void setIsFusekiDataset(boolean fusekiDset) {
      this.isFusekiDataset = fusekiDset;
  }
}
