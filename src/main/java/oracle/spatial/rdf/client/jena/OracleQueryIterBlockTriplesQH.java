/*
 * Plugs a custom stage into Jena's block-of-triples iterator. For each binding from the input
 * iterator, the superclass calls nextStage, which returns an OracleStagePattern that evaluates the
 * whole basic pattern with that binding's values fixed.
 */
package oracle.spatial.rdf.client.jena;

import com.hp.hpl.jena.sparql.core.BasicPattern;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterBlockTriplesQH;

public class OracleQueryIterBlockTriplesQH 
    extends QueryIterBlockTriplesQH{
    static SimpleLog log = 
     SimpleLog.getLog(OracleQueryIterBlockTriplesQH.class);
    protected OracleQueryIterBlockTriplesQH(QueryIterator input, 
                                            BasicPattern pattern, 
                                            ExecutionContext context) {
        super(input, pattern, context);
    }

    /**
     * Runs once per input binding. Every row of the returned iterator extends that binding.
     */
    @Override
    public QueryIterator nextStage(Binding binding) {
        log.debug("nextStage: starts");
        QueryIterator itor = null;
            itor = new OracleStagePattern(binding, super.pattern,
                           super.getExecContext());
        return itor;
    }
}
