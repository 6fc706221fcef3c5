/*
 * Decides whether a variable produced inside one SPARQL algebra operator is needed by the
 * operators around it. It climbs a child-to-parent table supplied at construction, one level per
 * pass, and stops at the first ancestor that settles the question: a grouping, an ordering or
 * assignment that uses the variable, a sibling subtree that mentions it, or the nearest
 * projection.
 */
package oracle.spatial.rdf.client.jena;

import java.util.Hashtable;
import java.util.Map;

import org.apache.jena.sparql.algebra.Op;
import org.apache.jena.sparql.algebra.OpVars;
import org.apache.jena.sparql.algebra.op.OpAssign;
import org.apache.jena.sparql.algebra.op.OpGroup;
import org.apache.jena.sparql.algebra.op.OpOrder;
import org.apache.jena.sparql.algebra.op.OpProject;
import org.apache.jena.sparql.algebra.op.OpUnion;
import org.apache.jena.sparql.core.Var;

public class OpDataflowAnalyzer {

    static SimpleLog ms_log = SimpleLog.getLog( OpDataflowAnalyzer.class );

    /**
     * Maps each child operator to its parent; the caller's table is kept, not copied, and must
     * hold no cycle or the walk never ends.
     */
    Hashtable<Op, Op> m_htOpParentLinks;

    public OpDataflowAnalyzer( Hashtable<Op, Op> htOpParentLinks )
    {
        m_htOpParentLinks = htOpParentLinks;
    }

    public boolean isUsedOutsideSpecifiedOp( String szVar, Op op )
    {
        if( ms_log.isDebugEnabled() ) {
            ms_log.debug( "isUsedOutsideSpecifiedOp: current op type: ",
                op.getClass().getName() );
        }
        Var inputVar = Var.alloc( szVar );
        Op opCurrent = op, opPrev = op;
        // Walk up the parent links until the enclosing projection is reached
        for( ; ; ) {
            if( ms_log.isDebugEnabled() ) {
                ms_log.debug( "isUsedOutsideSpecifiedOp: loop class name: " +
                    opCurrent.getClass().getName() );
                ms_log.debug( "isUsedOutsideSpecifiedOp: loop current op type: " +
                    opCurrent.getName() );
            }

            // An operator with no parent is the root, reached without meeting a projection or any
            // use of the variable.
            if( !m_htOpParentLinks.containsKey( opCurrent ) )
            {
                ms_log.debug( "isUsedOutsideSpecifiedOp: false" );
                return false;
            }
            opPrev = opCurrent;
            opCurrent = m_htOpParentLinks.get( opCurrent );

            // Union branches are not checked against each other; the walk just climbs past the
            // union.
            if( opCurrent instanceof OpUnion ) {
                 continue;
            } else
            if( opCurrent instanceof OpGroup ) {
                // Any grouping counts as a use, without checking whether it mentions the variable.
                return true;
            } else
            if( opCurrent instanceof OpOrder ) {
                if( OpVars.mentionedVars( opCurrent ).contains( inputVar ) )
                {
                    ms_log.debug( "isUsedOutsideSpecifiedOp: OpOrder true" );
                    return true;
                }
                continue;
            }
            if( opCurrent instanceof OpAssign ) {
                // With this parameter off every assignment counts as a use; with it on, only an
                // assignment whose variable list contains the variable does.
                if( !Parameters.getInstance().useOptVarUsageForOpAssign() ) {
                    return true;
                }
                OpAssign oga = (OpAssign)opCurrent;
                if( ms_log.isDebugEnabled() ) {
                    ms_log.debug( "isUsedOutsideSpecifiedOp: check OpAssign, ",
                        oga.getVarExprList() );
                }
                if( oga.getVarExprList() != null && oga.getVarExprList().
                  contains( inputVar ) )
                {
                    ms_log.debug( "isUsedOutsideSpecifiedOp: used in assignment, so answer is true" );
                    return true;
                }
                continue;
            }
            // For other operators, every entry whose parent is opCurrent and whose key is not the
            // child just left is a sibling, found by a full table scan per level. E.g. Join(BGP1,
            // BGP2) asked about ?y from BGP1: BGP2 mentioning ?y gives true.
            for( Map.Entry<Op, Op> opEntry : m_htOpParentLinks.entrySet() )
            {
                if( opEntry.getValue().equals( opCurrent ) &&
                   !opEntry.getKey().equals( opPrev ) )
                {
                    Op opSibling = opEntry.getKey();
                    if( OpVars.mentionedVars( opSibling ).contains( inputVar ) )
                    {
                        ms_log.debug( "isUsedOutsideSpecifiedOp: true" );
                        return true;
                    }
                }
            }
            // Siblings are checked first, so a projection still yields true when a sibling
            // mentions the variable; otherwise the answer is whether it is projected, e.g.
            // Project(?x) over BGP1 asked about ?y gives false.
            if( opCurrent instanceof OpProject ) {
                OpProject opProject = (OpProject)opCurrent;
                if( ms_log.isDebugEnabled() ) {
                    ms_log.debug( "isUsedOutsideSpecifiedOp: ",
                        opProject.getVars().contains( inputVar ) );
                }
                return opProject.getVars().contains( inputVar );
            }
         }
    }

}
