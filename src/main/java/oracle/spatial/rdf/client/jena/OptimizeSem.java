/*
 * Runs a fixed sequence of ARQ algebra transforms over a query operator tree, leaving out filter
 * placement, filter equality and path flattening. The static optimize entry point switches off
 * ARQ.optFilterPlacement in the caller's context and builds an instance around that same context.
 * rewrite then reads the context flags to choose which optional transforms run, each one feeding
 * its result to the next.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.query.ARQ;
import org.apache.jena.sparql.SystemARQ;
import org.apache.jena.sparql.algebra.Op;
import org.apache.jena.sparql.algebra.OpWalker;
import org.apache.jena.sparql.algebra.Transform;
import org.apache.jena.sparql.algebra.Transformer;
import org.apache.jena.sparql.algebra.optimize.OpVisitorExprPrepare;
import org.apache.jena.sparql.algebra.optimize.Rewrite;
import org.apache.jena.sparql.algebra.optimize.TransformExpandOneOf;
import org.apache.jena.sparql.algebra.optimize.TransformFilterConjunction;
import org.apache.jena.sparql.algebra.optimize.TransformFilterDisjunction;
import org.apache.jena.sparql.algebra.optimize.TransformJoinStrategy;
import org.apache.jena.sparql.algebra.optimize.TransformOrderByDistinctApplication;
import org.apache.jena.sparql.algebra.optimize.TransformPropertyFunction;
import org.apache.jena.sparql.algebra.optimize.TransformScopeRename;
import org.apache.jena.sparql.engine.ExecutionContext;
import org.apache.jena.sparql.util.Context;
import org.apache.jena.sparql.util.Symbol;

/**
 * Rewrite that applies a subset of the ARQ algebra optimizations,
 * skipping filter placement.
 */
public class OptimizeSem implements Rewrite {

    static SimpleLog ms_log = SimpleLog.getLog( OptimizeSem.class );
    
    // The runtime context.
    private final Context contextLocal;

	private OptimizeSem(ExecutionContext execCxt) {
		this(execCxt.getContext());
	}

	private OptimizeSem(Context context) {
		contextLocal = context;
	}

    public static final Symbol filterPlacementOldName = SystemARQ .allocSymbol("filterPlacement");

    public static Op optimize( Op op, Context context ) {
    	ms_log.debug("optimize: set false opFilterPlacement ");
        // This write stays in the caller's context after optimize returns.
        context.setFalse( ARQ.optFilterPlacement );
        Rewrite opt = new OptimizeSem(context);
        return opt.rewrite(op);
    }
    


	@Override
	public Op rewrite(Op op) {
	    ms_log.debug("rewrite: starts");
	    if( ms_log.isDebugEnabled() ) {
    	    ms_log.debug("rewrite: started with op ", op);
    	}
		// Prepare expressions.
		OpWalker.walk( op, new OpVisitorExprPrepare(contextLocal) );

		// isTrueOrUndef runs a step when its flag is true or absent, so a context with no entry
		// for a flag still gets that transform; only an explicit false skips it.
		if ( contextLocal.isTrueOrUndef( ARQ.propertyFunctions ))
			// Transformation - into PropertyFunction processing (if enabled).
			op = applyTransform("Property Functions",
					new TransformPropertyFunction(contextLocal), op);

		if ( contextLocal.isTrueOrUndef( ARQ.optFilterConjunction ))
			op = applyTransform("filter conjunctions to ExprLists",
					new TransformFilterConjunction(), op);

		if ( contextLocal.isTrueOrUndef( ARQ.optFilterExpandOneOf ))
			op = applyTransform("Break up IN and NOT IN",
					new TransformExpandOneOf(), op);

		// Apply Explicit JoinStrategy
		op = applyTransform("Join strategy", new TransformJoinStrategy(), op);
		ms_log.debug("rewrite: skip TransformFilterEquality");
		if ( contextLocal.isTrueOrUndef( ARQ.optFilterDisjunction ))
			op = applyTransform("Filter Disjunction", new TransformFilterDisjunction(), op);
		else {
            ms_log.debug("rewrite: skip TransformFilterDisjunction");
        }
		
		ms_log.debug("rewrite: skip filter placement");

		ms_log.debug("rewrite: skip Path flattening");

		if ( contextLocal.isTrueOrUndef( ARQ.optOrderByDistinctApplication ))
			op = applyTransform("Apply DISTINCT prior to ORDER BY where possible",
							    new TransformOrderByDistinctApplication(), op);
		
		ms_log.debug("rewrite: renaming subquery variables");
		// Scope renaming runs last and unconditionally, renaming variables inside subqueries so
		// they cannot clash with same-named variables outside them.
		op = TransformScopeRename.transform(op);
		
		if( ms_log.isDebugEnabled() ) {
		    ms_log.debug("rewrite: operation after rewrite ", op);
		}
		return op;
	}
	
	private static Op applyTransform(String label, Transform transform, Op op) {
	    if( ms_log.isDebugEnabled() ) {
    	    ms_log.debug("applyTransform: start with ", label);
    	}
		// The label only feeds the debug log; Transformer.transform returns a rebuilt tree and
		// leaves the input op unchanged.
		Op op2 = Transformer.transform(transform, op);
		return op2 ;
	}


}
