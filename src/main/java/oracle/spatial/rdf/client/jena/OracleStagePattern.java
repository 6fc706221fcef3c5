/*
 * Evaluates one basic graph pattern against the active graph for a single incoming binding. The
 * constructor substitutes the binding into the triple patterns, builds a graph-level Query, picks
 * the variables to project and runs a plan from the graph's QueryHandler. hasNextBinding and
 * moveToNextBinding then walk the resulting Domain rows, and convert turns each row into a binding
 * that extends the input one. When Parameters enables the projection option and OracleOpVisitor
 * accepts the current algebra, only the query's result variables that this pattern binds are
 * projected.
 */
package oracle.spatial.rdf.client.jena;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.query.BindingQueryPlan;
import com.hp.hpl.jena.graph.query.Domain;
import com.hp.hpl.jena.graph.query.Query;
import com.hp.hpl.jena.graph.query.QueryHandler;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.ARQConstants;
import com.hp.hpl.jena.sparql.algebra.Op;
import com.hp.hpl.jena.sparql.algebra.OpWalker;
import com.hp.hpl.jena.sparql.core.BasicPattern;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ExecUtils;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIter;
import com.hp.hpl.jena.util.iterator.ClosableIterator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class OracleStagePattern extends QueryIter {
    static SimpleLog log = 
      SimpleLog.getLog(OracleStagePattern.class);

    /**
     * Iterator of Domain rows produced by the plan. closeIterator sets it to null.
     */
    ClosableIterator graphIter ;

    /**
     * Parent binding that every output row extends.
     */
    Binding binding ;
    /**
     * Order matters: the plan is prepared with this array, and convert reads Domain slot i as the
     * value of element i.
     */
    Var[] projectionVars ;

    OracleStagePattern(Binding binding,
                       BasicPattern pattern,
                       ExecutionContext execCxt) 
    {
        super(execCxt) ;
        this.binding = binding ;
        if (log.isDebugEnabled()) {
            log.debug("OracleStagePattern: constructor");
            log.debug("OracleStagePattern: binding = ", binding.toString());
        }


        Graph graph = execCxt.getActiveGraph() ;
        QueryHandler qh = graph.queryHandler() ;

        // Make one query per stage.
        Query q = new Query() ;
        
        Set s = new HashSet() ;
        // Fills q with the pattern's triples after substituting the binding, and collects the
        // variables to project into s.
        ExecUtils.compilePattern(q, pattern.getList(), binding, s) ;
        
        // The array built from the set fixes the column order used by prepareBindings below.
        projectionVars = ExecUtils.projectionVars(s) ;
        Op currentOp = 
            (Op) execCxt.getContext().get(ARQConstants.sysCurrentAlgebra);    

        if (Parameters.getInstance().useProjVarOpt()) {
            if (log.isDebugEnabled()) {
                log.debug("OracleStagePattern: current op = " , 
                currentOp.toString());
            }
            OracleOpVisitor visitor = 
                OracleOpVisitor.createInstance();
        
            // The walk covers the whole current algebra, not just this pattern, so the visitor's
            // verdict applies to the whole query.
            OpWalker.walk(currentOp, visitor);

            boolean visitorResult = visitor.isProjOptApplicable();
            if (visitorResult) {
                // proj var opt
                com.hp.hpl.jena.query.Query jq = 
                    (com.hp.hpl.jena.query.Query) execCxt.getContext().
                                                  get(ARQConstants.sysCurrentQuery);
                // Result variables arrive either as Var or as String, and the loop handles both
                // forms.
                List rsVars = jq.getResultVars();
            
                Var[] saveProjectionVars = projectionVars;
                // Sized for the worst case, where every result variable is kept; it is trimmed to
                // numActualVars afterwards. Example: result vars [?name, ?depiction] with a
                // pattern binding [?person, ?name] keeps only ?name, so numActualVars ends at 1.
                this.projectionVars = new Var[rsVars.size()];
                // only result vars that the pattern binds are kept
                int numActualVars = 0;
                for (int i = 0; i < rsVars.size(); i ++) {
                    Object onevar = rsVars.get(i);
                    if (onevar instanceof Var) {
                        boolean toSkip = true;
                        // Linear search of the pattern's own variables. A result variable the
                        // pattern does not bind is dropped, because the plan cannot return a value
                        // for it.
                        for (int j = 0; j < saveProjectionVars.length; j++) {
                            if (saveProjectionVars[j].equals((Var) onevar)) {
                                toSkip = false;
                                break;
                            }
                        }
                        if (toSkip == true) {
                            // did not find, skip
                            log.debug("OracleStagePattern: skip due to projection does not have it");
                            continue;
                        }
                        this.projectionVars[numActualVars++] = (Var) onevar;
                    } else if (onevar instanceof String) {
                        Var onev = Var.alloc((String) rsVars.get(i));
                        boolean toSkip = true;
                        for (int j = 0; j < saveProjectionVars.length; j++) {
                            if (saveProjectionVars[j].equals(onev)) {
                                toSkip = false;
                                break;
                            }
                        }
                        if (toSkip == true) {
                            // did not find, skip
                            log.debug("OracleStagePattern: skip due to projection does not have it");
                            continue;
                        }
                        this.projectionVars[numActualVars++] = onev;
                        
                    } else {
                        // An entry that is neither Var nor String is logged and dropped, and
                        // numActualVars is not advanced.
                        log.fatal("OracleStagePattern: incorrect obj type");
                    }
                }
                log.debug("OracleStagePattern: reset project Vars");
                // Copies only the filled prefix, so no trailing nulls reach prepareBindings or
                // convert.
                Var[] vars = new Var[numActualVars];
                for (int i = 0; i < vars.length; i ++) {
                    vars[i] = this.projectionVars[i];
                }
                this.projectionVars = vars;
                vars = null;
            } else {
                // proj var opt not applicable
                if (log.isDebugEnabled()) {
                    log.debug("OracleStagePattern: proj opt not applicable");
                }
            }
        }
            // The plan is prepared with the final projectionVars, whether trimmed or not. Each
            // Domain it yields follows that order.
            BindingQueryPlan basicPlan = 
            qh.prepareBindings(q, this.projectionVars) ;

            log.debug("OracleStagePattern: before executeBindings");
            try {
                // An OracleSemQueryPlan receives the execution context. Any other plan uses the
                // standard no-argument executeBindings.
                if (basicPlan instanceof OracleSemQueryPlan) {
                    OracleSemQueryPlan plan = 
                        (OracleSemQueryPlan) basicPlan;
                    graphIter = plan.executeBindings(execCxt);
                } else {
                    graphIter = basicPlan.executeBindings() ;
                }
            } catch (JenaException jex) { 
                // The iterator is closed before the JenaException is rethrown. Any error from
                // closing is ignored, so the original exception is the one that propagates.
                try { super.close() ; } catch (Throwable th1) {}
                throw jex ;
            }
            
            log.debug("OracleStagePattern: after executeBindings");
            // A null iterator is only logged, and construction still completes.
            if (graphIter == null) {
                log.warn("OracleStagePattern: Graph Iterator is null");
            }
    }

    protected boolean hasNextBinding() {
        if (log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
            log.debug("OracleStagePattern: hasNextBinding");
        }
        boolean hasMore = graphIter.hasNext() ;

        return hasMore ;
    }

    protected Binding moveToNextBinding() {
        log.debug("OracleStagePattern: moveToNextBinding");
        // Each row is a Domain whose slot i holds the value for projectionVars[i].
        Domain d = (Domain)graphIter.next() ;
        Binding r = convert(binding, d, projectionVars) ;
        return r ;
    }

    protected void closeIterator() {
        log.debug("StagePattern: closeIterator");
        if (isFinished()) {
            return ;
        }
        // Errors from closing the graph iterator are swallowed, so closeIterator does not throw
        // from here.
        if (graphIter != null ) { try {
        graphIter.close() ;
        } catch (Throwable t) {
            log.debug("closeIterator: exception happens. Ignore");
        }
        }
        graphIter = null ;
        return ;
    }
    
    /**
     * Builds a BindingMap from the parent binding and adds each projected variable with the value
     * at the same index of the domain. A null slot leaves that variable unbound. Example: vars
     * [?name] and domain [X] give the parent's bindings plus ?name = X.
     */
    static Binding convert(Binding binding, Domain domain, Var[] vars) {
        Binding b = new BindingMap(binding) ;
        for (int i = 0 ; i < vars.length ; i ++) {
            Var v = (Var)vars[i] ;
            Node n = (Node)domain.get(i) ;
            if ( n != null )
                b.add(v, n) ;
        }
        return b ;
    }   

}
