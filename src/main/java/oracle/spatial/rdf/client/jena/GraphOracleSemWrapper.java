package oracle.spatial.rdf.client.jena;

import org.apache.jena.graph.Capabilities;
import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Triple;
import org.apache.jena.graph.impl.GraphBase;
import org.apache.jena.shared.PrefixMapping;
import org.apache.jena.sparql.engine.ExecutionContext;
import org.apache.jena.util.iterator.ExtendedIterator;

/**
 * This class is to wrap object of {@link GraphOracleSem} so that it can 
 * adopt an new ExecutionContext. 
 */
class GraphOracleSemWrapper extends GraphBase implements Graph
{
    /**
     * Every operation delegates to m_graph; only graphBaseFind also passes the attached context.
     */
    GraphOracleSem	m_graph;  // underlying graph
    static SimpleLog ms_log =
                SimpleLog.getLog(GraphOracleSemWrapper.class);
    /**
     * Null until setExecutionContext() is called, and passed unchanged to every find.
     */
    ExecutionContext m_ctxt;
    
    GraphOracleSemWrapper(GraphOracleSem graph)
    {
        m_graph = graph;
    }
    
    /**
     * get the execution context attached to this graph
     * @return null if no context has been attached 
     */
    public ExecutionContext		getExecutionContext()
    {
        ms_log.debug("getExecutionContext: starts");
        return m_ctxt;
    }
    public void setExecutionContext(ExecutionContext ctxt)
    {
        ms_log.debug("setExecutionContext: starts");
       m_ctxt = ctxt;
    }
    
    	public Capabilities getCapabilities() {
    		return m_graph.getCapabilities();
    	}

    	@Override
    	public void close() {
    		// Closes the wrapped graph itself, so anyone else holding that graph sees it closed.
    		m_graph.close();
    	
    	}

    	@Override
    	protected ExtendedIterator<Triple> graphBaseFind(Triple triple) {
    		
            // The context is passed even when null.
            return m_graph.graphBaseFind(triple, m_ctxt);
        
    	}
    	
        @Override
        public PrefixMapping getPrefixMapping()
        {
            return m_graph.getPrefixMapping();
            
        }
	/**
	 * Counts and size come from the wrapped graph and do not use the attached context.
	 */
	public long getCount(Triple triple) {
		return m_graph.getCount(triple);
	}

	/**
	 * get the size of this graph by connecting to the Oracle database.
	 * @return size of the graph
	 */
	public long getSize() {
			return m_graph.getSize();
		
	}

	public GraphOracleSem
		getGraphOracleSem()
	{
		return m_graph;
	}
	
	
	 /**
     *  Get a bulk update handler for this graph.
     *  @return the OracleBulkUpdateHandler for this graph
     */
	public OracleBulkUpdateHandler   
		getBulkUpdateHandler()
	{
		return m_graph.getBulkUpdateHandler ();
	}
	
 }
