package oracle.spatial.rdf.client.jena;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class is used to house basic statistics for a specified GraphOracleSem.
 * It provides the number of rows in the application table and model view,
 * and the sum of the cost column in the model view.
 */

public class GraphStats
{
    static SimpleLog ms_log =
                SimpleLog.getLog(GraphStats.class);
    private long numRowsInAppTable = 0;
    private long numRowsInModelView = 0;
    private long sumOfCostInModelView = 0;
    private GraphOracleSem graph = null;
    
    /**
     * @param graph the specified GraphOracleSem 
     */
    public
    GraphStats(GraphOracleSem graph)
    {
        this.graph = graph;
    }
    
    /**
     * checks up the number of rows in the relevant tables and stores them
     * inside this class.
     * @throws SQLException if error occurs while updating base graph statistics
     * 
     */
    public void
    checkup() throws SQLException
    {
        // Runs three separate queries and stores each result as it is read. A failure partway
        // leaves the earlier fields updated and the later ones at their previous values.
        ms_log.debug("checkup: start");
        String prefix = 
              graph.getOracleModelBase().getNetworkPrefix();
        ResultSet rs = null;
        try
        {
            // Get the number of rows in the application table
            rs = graph.getOracle().executeQuery(
                    "select count(1) from "+graph.getApplicationTableName());
            rs.next();
            numRowsInAppTable = rs.getLong(1);
            // Each statement is closed before rs is replaced; the finally block covers only the
            // last one.
            rs.getStatement().close();
            
            // Get the number of rows in the model view
            rs = graph.getOracle().executeQuery(
                            "select count(1) from "+
                            prefix+"rdfm_"+graph.getModelName());
            rs.next();
            numRowsInModelView = rs.getLong(1);
            rs.getStatement().close();
            
            // Get the sum of the cost column in the model view
            rs = graph.getOracle().executeQuery(
                            "select sum(cost) from "+
                            prefix+"rdfm_"+graph.getModelName());
            rs.next();
            // SUM over zero rows is SQL NULL, which getLong reads as 0.
            sumOfCostInModelView = rs.getLong(1);
        }
        finally
        {
            if (rs != null)
                rs.getStatement().close();
        }
    }
    
    /**
     * gets the number of rows in the application table
     * @return the number of rows in the application table.
     * Returns what was read in the last checkup() call.
     */
    public long
    getNumRowsInAppTable() { return numRowsInAppTable; }
    
    /**
     * gets the number of rows in the model view table
     * @return the number of rows in the model view.
     * Returns what was read in the last checkup() call.
     */
    public long
    getNumRowsInModelView() { return numRowsInModelView; }
        
    /**
     * gets the sum of the cost column in the model view table
     * @return the sum of the cost column in the model view.
     * Returns what was read in the last checkup() call.
     */
    public long
    getSumOfCostInModelView() { return sumOfCostInModelView; }
}
