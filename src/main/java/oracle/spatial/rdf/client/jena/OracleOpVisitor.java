/*
 * Counts the SPARQL algebra operators it is shown so a caller can decide whether a projection
 * optimization applies. Each visit for a basic graph pattern, assign, order or group bumps its own
 * counter, and a fixed set of other operator kinds all bump one shared counter. Triples, joins,
 * left joins, unions, filters and projects are only logged at debug level and never counted.
 * isProjOptApplicable reads the total afterwards, and since counters are never reset, each tree
 * needs a fresh instance from createInstance.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.sparql.algebra.OpVisitorBase;
import org.apache.jena.sparql.algebra.op.OpAssign;
import org.apache.jena.sparql.algebra.op.OpBGP;
import org.apache.jena.sparql.algebra.op.OpConditional;
import org.apache.jena.sparql.algebra.op.OpDatasetNames;
import org.apache.jena.sparql.algebra.op.OpDiff;
import org.apache.jena.sparql.algebra.op.OpDistinct;
import org.apache.jena.sparql.algebra.op.OpExt;
import org.apache.jena.sparql.algebra.op.OpFilter;
import org.apache.jena.sparql.algebra.op.OpGraph;
import org.apache.jena.sparql.algebra.op.OpGroup;
import org.apache.jena.sparql.algebra.op.OpJoin;
import org.apache.jena.sparql.algebra.op.OpLabel;
import org.apache.jena.sparql.algebra.op.OpLeftJoin;
import org.apache.jena.sparql.algebra.op.OpList;
import org.apache.jena.sparql.algebra.op.OpNull;
import org.apache.jena.sparql.algebra.op.OpOrder;
import org.apache.jena.sparql.algebra.op.OpPath;
import org.apache.jena.sparql.algebra.op.OpProcedure;
import org.apache.jena.sparql.algebra.op.OpProject;
import org.apache.jena.sparql.algebra.op.OpPropFunc;
import org.apache.jena.sparql.algebra.op.OpQuadPattern;
import org.apache.jena.sparql.algebra.op.OpReduced;
import org.apache.jena.sparql.algebra.op.OpSequence;
import org.apache.jena.sparql.algebra.op.OpService;
import org.apache.jena.sparql.algebra.op.OpSlice;
import org.apache.jena.sparql.algebra.op.OpTable;
import org.apache.jena.sparql.algebra.op.OpTriple;
import org.apache.jena.sparql.algebra.op.OpUnion;

/** The OracleOpVisitor class provides implementations for
 *  the subset of OpVisitor methods in which we are interested
 *  to track the number of BGPs.
 */
public class OracleOpVisitor extends OpVisitorBase
{
  static SimpleLog ms_log = SimpleLog.getLog(OracleOpVisitor.class);

  /**
   * Per-kind tallies; only their sum is read, by isProjOptApplicable.
   */
  private int m_iVisitBGPCount = 0;
  private int m_iVisitAssign = 0;
  private int m_iVisitOrder  = 0; 
  private int m_iVisitGroup  = 0;
  /**
   * Shared tally for every operator kind that has no dedicated counter; it has no initializer here
   * but the constructor sets it to 0.
   */
  private int m_iVisitOther;

  public void visit(OpBGP opBGP) 
  {
        m_iVisitBGPCount++;
    if (ms_log.isDebugEnabled())
    {
	ms_log.debug("visit: count = "+m_iVisitBGPCount+", bgp = "+opBGP.toString());
    }
  }

  /**
   * True only when exactly one counted operator was visited in total. For example, a lone basic
   * graph pattern under a filter and a project gives 1, so true; the same pattern with an ORDER BY
   * gives 2, so false; a tree whose visits are all uncounted kinds gives 0, so also false.
   */
  public boolean isProjOptApplicable()
  {
	  return (1 == (m_iVisitBGPCount+m_iVisitOther+m_iVisitOrder+m_iVisitAssign+m_iVisitGroup));
  }

  /**
   * Logged only: this kind leaves every counter untouched, so it never changes the result of
   * isProjOptApplicable.
   */
  public void visit(OpTriple opTriple)
  {
      // Don't expect to see these before they are re-written as opBGP
     if (ms_log.isDebugEnabled())
     {
	ms_log.debug("visit: opTriple "+opTriple.toString());
     }
  }

  public void visit(OpJoin opJoin)
  {
      // Don't expect to see these before they are re-written as opBGP
     if (ms_log.isDebugEnabled())
     {
	ms_log.debug("visit: opJoin "+opJoin.toString());
     }
  }

  public void visit(OpLeftJoin opLeftJoin)
  {
      // Don't expect to see these before they are re-written as opBGP
     if (ms_log.isDebugEnabled())
     {
	ms_log.debug("visit: opLeftJoin "+opLeftJoin.toString());
     }
  }

  public void visit(OpUnion opUnion)
  {
      // Don't expect to see these before they are re-written as opBGP
     if (ms_log.isDebugEnabled())
     {
	ms_log.debug("visit: opUnion "+opUnion.toString());
     }
  }

  /**
   * Assign, group and order nodes each add one, so any of them alongside a basic graph pattern
   * makes the projection check fail.
   */
  public void visit(OpAssign opAssign)
  {
	  m_iVisitAssign++;
  }

       public void visit(OpGroup opGroupAgg)
       {
	   m_iVisitGroup++;
       }

  public void visit(OpFilter opFilter)
  {
      // Don't expect to see these before they are re-written as opBGP
     if (ms_log.isDebugEnabled())
     {
	ms_log.debug("visit: opFilter "+opFilter.toString());
     }
  }

  public void visit(OpProject opProject)
  {
      // Don't expect to see these before they are re-written as opBGP
     if (ms_log.isDebugEnabled())
     {
	ms_log.debug("visit: opProject "+opProject.toString());
     }
  }

  public void visit(OpOrder opOrder)
  {
	  m_iVisitOrder++;
  }
                                                                 

  /**
   * Each of these kinds counts toward the shared tally, so any one of them next to a basic graph
   * pattern also makes the check fail.
   */
  public void visit(OpQuadPattern quadPattern) { m_iVisitOther++; }
  public void visit(OpPath opPath)             { m_iVisitOther++; }
  public void visit(OpProcedure opProc)        { m_iVisitOther++; }
  public void visit(OpPropFunc opPropFunc)     { m_iVisitOther++; }
  public void visit(OpSequence opSequence)     { m_iVisitOther++; }
  public void visit(OpConditional opCond)      { m_iVisitOther++; }
  public void visit(OpDiff opDiff)             { m_iVisitOther++; }
  public void visit(OpGraph opGraph)           { m_iVisitOther++; }
  public void visit(OpService opService)       { m_iVisitOther++; }
  public void visit(OpDatasetNames dsNames)    { m_iVisitOther++; }
  public void visit(OpTable opUnit)            { m_iVisitOther++; }
  public void visit(OpExt opExt)               { m_iVisitOther++; }
  public void visit(OpNull opNull)             { m_iVisitOther++; }
                                                                 
  public void visit(OpLabel opLabel)           { m_iVisitOther++; }
  public void visit(OpList opList)             { m_iVisitOther++; }
  public void visit(OpDistinct opDistinct)     { m_iVisitOther++; }
  public void visit(OpReduced opReduced)       { m_iVisitOther++; }
  public void visit(OpSlice opSlice)           { m_iVisitOther++; }

  /**
   * Private so instances come only from createInstance; the explicit zeroing matches the field
   * defaults.
   */
  private OracleOpVisitor()
  {
      m_iVisitBGPCount = 0;
      m_iVisitOrder = 0;
      m_iVisitAssign = 0;
      m_iVisitGroup = 0;
      m_iVisitOther = 0;
  }

  /**
   * Returns a visitor with all counters at zero; reusing one across trees would add their counts
   * together.
   */
  public static OracleOpVisitor createInstance()
  {
       return (new OracleOpVisitor());
  }

}
