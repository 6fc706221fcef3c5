/*
 * Chooses how each basic graph pattern of a SPARQL query is evaluated. Patterns whose active graph
 * is a GraphOracleSem or GraphOracleSemWrapper are wrapped in an OracleQueryIterBlockTriplesQH.
 * Every other graph is passed to the StageGenerator given to the constructor, so non-semantic
 * graphs keep their usual evaluation path.
 */
package oracle.spatial.rdf.client.jena;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.sparql.ARQConstants;
import com.hp.hpl.jena.sparql.algebra.Op;
import com.hp.hpl.jena.sparql.core.BasicPattern;
import com.hp.hpl.jena.sparql.core.VarExprList;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.main.StageGenerator;

import java.util.List;

public class OracleStageGenerator implements StageGenerator  {
    static SimpleLog log = 
     SimpleLog.getLog(OracleStageGenerator.class);

    /**
     * Fallback generator used for non-semantic graphs. It must not be null if such graphs are
     * queried, because it is called without a check.
     */
    StageGenerator other = null;
    public OracleStageGenerator(StageGenerator other) {
        this.other = other;
    }
    
    @Override
    public QueryIterator execute(BasicPattern pattern, QueryIterator input,
                                 ExecutionContext execCxt) {
        // Only the active graph of the current execution context decides the route, so the same
        // generator can serve mixed datasets.
        if (! (execCxt.getActiveGraph() instanceof GraphOracleSem) &&
            ! (execCxt.getActiveGraph() instanceof GraphOracleSemWrapper)) {
            //non semantic graph, use existing generator
            return other.execute(pattern, input, execCxt);
        }

        if (log.isDebugEnabled()) {
            log.debug("execute: # triple patterns " +
                      pattern.size());
        }
        // The current query and algebra are read from the context only for logging. With debug
        // logging on, both must be present there, because they are dereferenced.
        Query q = 
            (Query) execCxt.getContext().get(ARQConstants.sysCurrentQuery);
        if (log.isDebugEnabled()) {
            log.debug("execute: query = " + q.toString());
            List rsVars = q.getResultVars();
            VarExprList projVars = q.getProject();
            log.debug("execute: query result vars = " + rsVars);
            log.debug("execute: query proj vars = " + projVars);
            // algebra
            Op topOp = (Op)
                execCxt.getContext().get(ARQConstants.sysCurrentAlgebra);
            log.debug("execute: algebra op = " + topOp.toString());

        }
        
        input = input;

        QueryIterator cIter = null;
        log.debug("execute: create OracleQueryIterBlockTriplesQH");
        // The input iterator and pattern are passed on as they are. The per-binding work happens
        // later, in nextStage.
        cIter = new OracleQueryIterBlockTriplesQH(input, pattern, execCxt);

        return cIter; 
    }
}
