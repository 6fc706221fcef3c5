/*
 * Holds a logger and a constructor that takes a graph but ignores it.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.graph.Graph;

public class OracleSemQueryHandler
{
    static SimpleLog ms_log = SimpleLog.getLog(OracleSemQueryHandler.class);
    
    public OracleSemQueryHandler(Graph g)
    {
    }

}
