package oracle.spatial.rdf.client.jena;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecException;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.core.DatasetImpl;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

@Deprecated
public class Test {
    static SimpleLog log = SimpleLog.getLog(Test.class);
    

    /** create/runquery cases **/
    
    void runQuery(Query query, Model oraModel, PrintStream ps) {
        // Rows are printed by default.
        runQuery(query, oraModel, ps, true);
    }
    
    void runQuery(Query query, 
                  DatasetGraphOracleSem oraGraph, 
                  PrintStream ps, 
                  boolean showRows, 
                  boolean bXML) {

        QueryExecution              queryExec      = null;
        ResultSet                   resultSet      = null;
        QuerySolution               soln           = null;
        Model                       constructModel = null;
        
        long            timeStart  = System.currentTimeMillis();
        // These readings are taken before the execution is created, so the stats cover creating,
        // running and printing the query.
        long            memStart   = Runtime.getRuntime().freeMemory();
        long            maxStart   = Runtime.getRuntime().totalMemory();
        long            timeStop;
        long            memStop;
        long            maxStop;
        
        int             iCount     = 0;
        
        if (log.isDebugEnabled()) 
            log.debug("\n\nrunQuery: start with query = " + query);

        // The graph is wrapped as a Dataset so the factory can run the query against it.
        queryExec = QueryExecutionFactory.create(query, DatasetImpl.wrap(oraGraph));

        try {
            resultSet = queryExec.execSelect();
            
            // The formatter consumes the result set, so in XML mode the loop never runs and iCount
            // stays 0.
            if (bXML) {
                ResultSetFormatter.outputAsXML(ps, resultSet);
            }
            else
            while (resultSet.hasNext()) {
                
                soln = resultSet.nextSolution();

                if (showRows) {
                    ps.print   ("runQuery: soln ");
                    ps.println (soln);
                }
                
                iCount++;
            } 
        }
        catch (QueryExecException ex) {
            // a CONSTRUCT query cannot give a result set; run it as a construct instead
            if (ex.getMessage().indexOf("Attempt to have ResultSet from a CONSTRUCT query") >= 0) {
                // The construct runs on the same execution before the finally block closes it.
                constructModel = queryExec.execConstruct();
                if (showRows) {
                    ps.println("runQuery: construct response " + constructModel.toString());
                }
            }
        }
        finally {
            // The close runs whether the select completes, falls back to construct, or throws.
            if (queryExec != null) {
                queryExec.close(); 
            }
        }

        timeStop = System.currentTimeMillis();
        memStop   = Runtime.getRuntime().freeMemory();
        maxStop   = Runtime.getRuntime().totalMemory();

        ps.println("runQuery: stats, rows = " + iCount );
        // memoryDiff is free memory before minus after, so it is positive when free memory shrank.
        // maxDiff is negative when the heap grew. Garbage collection during the run can flip
        // either sign.
        ps.println("runQuery: stats [VOLATILE] time (ms) = " + (timeStop-timeStart) + ", memoryDiff = " + (memStart-memStop) 
                   + ", maxDiff = " + (maxStart-maxStop) );
        ps.flush();      
        
        log.debug("runQuery new : done");
    }
    
    void runQueryOutputXML(Query query, Model oraModel, PrintStream ps) {

        QueryExecution              queryExec      = null;
        ResultSet                   resultSet      = null;
        
        long            timeStart  = System.currentTimeMillis();
        long            memStart   = Runtime.getRuntime().freeMemory();
        long            maxStart   = Runtime.getRuntime().totalMemory();
        long            timeStop;
        long            memStop;
        long            maxStop;
        
        // This method never counts rows, so the stats line always reports -1.
        int             iCount     = -1;
        
        if (log.isDebugEnabled()) 
            log.debug("\n\nrunQueryOutputXML: start with query = " + query);

        queryExec = QueryExecutionFactory.create(query, oraModel);

        try {
            resultSet = queryExec.execSelect();
            
            ResultSetFormatter.outputAsXML(ps, resultSet);
        }
        finally {
            if (queryExec != null) {
                queryExec.close(); 
            }
        }

        timeStop = System.currentTimeMillis();
        memStop   = Runtime.getRuntime().freeMemory();
        maxStop   = Runtime.getRuntime().totalMemory();

        ps.println("runQuery: stats, rows = " + iCount );
        ps.println("runQuery: stats [VOLATILE] time (ms) = " + (timeStop-timeStart) + ", memoryDiff = " + (memStart-memStop) 
                   + ", maxDiff = " + (maxStart-maxStop) );
        ps.flush();      
        
        log.debug("runQueryOutputXML: done");
    }
    
    void runQuery(Query query, 
                  Model oraModel, 
                  PrintStream ps, 
                  boolean showRows) {
        // A null dupMap makes every row count once.
        runQuery(query, oraModel, ps, showRows, null);
    }
    
    void runQuery(Query query, 
                  Model oraModel, 
                  PrintStream ps, 
                  boolean showRows, 
                  Map<String, Integer> dupMap) {

        QueryExecution              queryExec      = null;
        ResultSet                   resultSet      = null;
        QuerySolution               soln           = null;
        Model                       constructModel = null;
        
        long            timeStart  = System.currentTimeMillis();
        long            memStart   = Runtime.getRuntime().freeMemory();
        long            maxStart   = Runtime.getRuntime().totalMemory();
        long            timeStop;
        long            memStop;
        long            maxStop;
        
        int             iCount     = 0;
        int             iUniqCount = 0;
        
        if (dupMap != null)
            ps.println ("runQuery using a dupMap");
        
        
        
        if (log.isDebugEnabled()) 
            log.debug("\n\nrunQuery: start with query = " + query);

        queryExec = QueryExecutionFactory.create(query, oraModel);

        HashSet<String> varNames = new HashSet<String>();

        try {
            resultSet = queryExec.execSelect();
            
            // Any value of the outputAsXML property, even an empty one, selects XML output. The
            // loop is then skipped, so both row counts print as 0.
            if (System.getProperty("outputXML") != null) {
                ResultSetFormatter.outputAsXML(ps, resultSet);
            }
            else
            while (resultSet.hasNext()) {
                
                // This counts raw rows, one per solution, while iCount holds the weighted total.
                iUniqCount++;

                soln = resultSet.nextSolution();

                String varName, varVal;
                // product of the duplicate counts of all bound values in this row
                int iDupVal = 1;
                for (Iterator<String> i = soln.varNames(); i.hasNext() ; ) {
                    varName = i.next();
                    varVal = soln.get(varName).toString();
                    varVal = varVal.substring(0, varVal.length());
                    if (showRows)
                        ps.println("runQuery: var " + varName + " , value is " + varVal);
                    if (dupMap != null) {
                        // The map is keyed by the toString form of each bound node, so a key only
                        // matches if it is written exactly that way.
                        Integer intDupVal = dupMap.get(varVal);
                        if (intDupVal != null) {
                            iDupVal *= intDupVal.intValue();
                            if (showRows)
                                ps.println("runQuery: var " + varName + " , value is " + varVal + " , iDupVal " + iDupVal);
                        }
                    }
                }

                // The count suffix is left off when the product is zero or negative. That happens
                // when a map entry is zero or negative, or when the int product wraps past
                // Integer.MAX_VALUE.
                if (showRows)  
                    if (iDupVal <= 0)
                    {   
                        ps.print   ("runQuery: soln ");
                        ps.println (soln.toString());
                    }
                    else
                    {
                        ps.print   ("runQuery: soln ");
                        ps.println (soln.toString() + " iDupVal " + iDupVal);
                    }

                // Each row adds the product of the duplicate counts of its bound values, so a row
                // whose two values map to 2 and 3 counts as 6. A row with no value in the map
                // counts as 1.
                iCount += (1 * iDupVal);
            } 
        }
        catch (QueryExecException ex) {
            // a CONSTRUCT query cannot give a result set; run it as a construct instead
            if (ex.getMessage().indexOf("Attempt to have ResultSet from a CONSTRUCT query") >= 0) {
                constructModel = queryExec.execConstruct();
                if (showRows) {
                    ps.println("runQuery: construct response " + constructModel.toString());
                }
            }
        }
        finally {
            if (queryExec != null) {
                queryExec.close(); 
            }
        }

        ps.println("runQuery: soln iUniqCount " + iUniqCount);
        timeStop = System.currentTimeMillis();
        memStop   = Runtime.getRuntime().freeMemory();
        maxStop   = Runtime.getRuntime().totalMemory();

        ps.println("runQuery: stats, rows = " + iCount );
        ps.println("runQuery: stats [VOLATILE] time (ms) = " + (timeStop-timeStart) + ", memoryDiff = " + (memStart-memStop) 
                   + ", maxDiff = " + (maxStart-maxStop) );
        ps.flush();      
        
        log.debug("runQuery new : done");
    }

    /**
     * The caller passes start readings taken with System.currentTimeMillis, freeMemory and
     * totalMemory, in that order.
     */
    void reportStats(long timeStart, long freeStart, long totalStart, int iCount, String title, PrintStream ps) {
        long timeStop  = System.currentTimeMillis();
        long freeStop   = Runtime.getRuntime().freeMemory();
        long totalStop   = Runtime.getRuntime().totalMemory();
        ps.println(title + ": stats, rows = " + iCount );
        ps.println(title + ": stats [VOLATILE] time (ms) = " + (timeStop-timeStart) + ", memoryDiff = " + (freeStart-freeStop) 
                   + ", maxDiff = " + (totalStart-totalStop) );
        ps.flush();
    }
    /**
     * This listener reports load progress and illegal statements to the given stream.
     */
    static class MyListener implements StatusListener {
        PrintStream m_ps = null;
        public MyListener(PrintStream ps) {
            this.m_ps = ps;
        }
    
        long lLastBatch = 0;
        @Override
        public void statusChanged(long lTotalTriplesInRdfModel) {
            // A line prints only once the total has moved at least 10000 past the last printed
            // value. For example, starting from 0, calls with 10000, 15000 and 20000 print at
            // 10000 and 20000.
            if ((lTotalTriplesInRdfModel - lLastBatch) >= 10000 ) {
                m_ps.println("process to " + Long.toString(lTotalTriplesInRdfModel));
                lLastBatch = lTotalTriplesInRdfModel;
            }
        }

        @Override
        public int illegalStmtEncountered(Node g, Triple t, long l) {
            m_ps.println("hit illegal statement with object " + t.getObject().toString());
            return 0;
        }        
    }
}
