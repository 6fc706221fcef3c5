/*
 * Classifies a SPARQL algebra tree by counting the operator kinds handed to its visit methods,
 * then answers whether that structure can be matched against an Oracle semantic store. Callers
 * create one instance per tree through createInstance, passing whether the target dataset or graph
 * is Oracle-backed, feed the tree's operators to the visit methods, and only then call
 * isStructureSemMatchable. The counters only grow: there is no reset, so reusing an instance for a
 * second tree mixes both trees' counts into the answer.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.sparql.algebra.Op;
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

public class OracleNestedOpCheckVisitor extends OpVisitorBase {
	
	static SimpleLog ms_log = SimpleLog.getLog(OracleNestedOpCheckVisitor.class);
		
	
	/**
	 * Per-kind counters, each incremented once per matching visit call; they start at zero and are
	 * never decremented.
	 */
	private int m_iVBGPCount = 0;
	private int m_iVAssign = 0;
	private int m_iVOrder = 0;

	private int m_iVCond = 0;
	private int m_iVSeq = 0;
	
	private int m_iVTriple = 0;
	
	private int m_iVJoin = 0;
	private int m_iVLeftJoin = 0;
	private int m_iVUnion = 0;
	private int m_iVFilter = 0;
	private int m_iVProject = 0;
	private int m_iVSlice = 0;
	private int m_iVDistinct = 0;
	
	/**
	 * Number of OpGraph nodes seen, which isStructureSemMatchable compares with the Oracle flag.
	 */
	private int m_iVGraph = 0;
	
	/**
	 * Catch-all count for operator kinds without their own counter, such as group, quad pattern,
	 * path, procedure, property function, diff, service, dataset names, table, extension, null,
	 * label, list and reduced.
	 */
	private int m_iVOther = 0;

	/**
	 * Returns false when at least one OpGraph has been visited and the instance was created with
	 * isOracleSemMatchable false; in every other case it returns true. The visits must happen
	 * first, since a fresh instance has all counts at zero and so always answers true.
	 */
	boolean isStructureSemMatchable(Op op) {
		if (ms_log.isDebugEnabled()) {
			ms_log.debug("isStructureSemMatchable: op class is ", op.getClass().getName());
		}
		if (op instanceof OpUnion
				|| op instanceof OpLeftJoin
				|| op instanceof OpConditional
				|| op instanceof OpSequence
				|| op instanceof OpJoin) {
			if ((m_iVAssign + m_iVOrder
					+ m_iVOther+m_iVSlice
					+ m_iVProject + m_iVDistinct
					+ m_iVGraph) > 0) {
			}
		}
		if (op instanceof OpProject) {
			if ((m_iVAssign + m_iVOrder) > 0) {
			}
		}
		// Example: a tree with one GRAPH block visited by an instance created with false gives
		// m_iVGraph = 1, so this returns false; the same tree with the flag true falls through to
		// true.
		if(m_iVGraph > 0 && !m_bisOracleSemMatchable) {
			ms_log.debug("isStructureSemMatchable: false because graph is present, but not DatasetGraphOracleSem or GraphOracleSemWrapper. case 3");
			return false;
		}
		ms_log.debug("isStructureSemMatchable: true. case 4");
		return true;
	}

	/**
	 * The debug check guards the string building, because op.toString renders the whole basic
	 * graph pattern.
	 */
	@Override
	public void visit(OpBGP op) {
		m_iVBGPCount++;
		if (ms_log.isDebugEnabled()) {
			ms_log.debug("visit: count = " + m_iVBGPCount + ", bgp = " + op.toString());
		}

	}
	public void visit(OpTriple opTriple) {
		m_iVTriple++;
		if (ms_log.isDebugEnabled())
			ms_log.debug("visit: opTriple " + opTriple.toString());
		

	}
	public void visit(OpJoin opJoin) {
		m_iVJoin++;
		if (ms_log.isDebugEnabled())
			ms_log.debug("visit: opJoin " + opJoin.toString());
		
	}
	
	public void visit(OpLeftJoin opLeftJoin) {
		m_iVLeftJoin++;
		if (ms_log.isDebugEnabled())
			ms_log.debug("visit: opLeftJoin " + opLeftJoin.toString());
	}
	
	public void visit(OpUnion opUnion){
		m_iVUnion++;
		if (ms_log.isDebugEnabled())
			ms_log.debug("visit: opUnion " + opUnion.toString());
	}
	
	public void visit(OpAssign opAssign) {
		ms_log.debug("visit: opAssign ");
		m_iVAssign++;
	}
	
	public void visit(OpGroup opGroupAgg) {
		ms_log.debug("visit: opGroupAgg ");
		m_iVOther++;
	}
	
	public void visit(OpFilter opFilter) {
		m_iVFilter++;
		if (ms_log.isDebugEnabled())
			ms_log.debug("visit: opFilter " + opFilter.toString());
	
	}
	
	public void visit(OpProject opProject) {
		m_iVProject++;
		if (ms_log.isDebugEnabled())
			ms_log.debug("visit: opProject " + opProject.toString());
	}

	public void visit(OpOrder opOrder) {
		ms_log.debug("visit: opOrder ");
		m_iVOrder++;
	}
	
	
	
	public void visit(OpQuadPattern quadPattern) {
		ms_log.debug("visit: quadPattern ");
		m_iVOther++;
	}
	
	public void visit(OpPath opPath) {
		ms_log.debug("visit: opPath ");
		m_iVOther++;
	}
	
	public void visit(OpProcedure opProc) {
		ms_log.debug("visit: opProc ");
		m_iVOther++;
	}
	
	public void visit(OpPropFunc opPropFunc) {
		ms_log.debug("visit: opPropFunc ");
		m_iVOther++;
	}
	
	public void visit(OpSequence opSequence) {
		ms_log.debug("visit: opSequence ");
		m_iVSeq++;
	}
	
	public void visit(OpConditional opCond) {
		ms_log.debug("visit: opCond ");
		m_iVCond++;
	}
	
	public void visit(OpDiff opDiff) {
		ms_log.debug("visit: opDiff ");
		m_iVOther++;
	}
	
	/**
	 * This count is the one that can turn the check to false.
	 */
	public void visit(OpGraph opGraph) {
		ms_log.debug("visit: opGraph ");
		m_iVGraph++;
	}
	public void visit(OpService opService) {
		ms_log.debug("visit: opService ");
		m_iVOther++;
	}
	
	public void visit(OpDatasetNames dsNames) {
		ms_log.debug("visit: dsNames ");
		m_iVOther++;
	}
	
	public void visit(OpTable opUnit) {
		ms_log.debug("visit: opUnit ");
		m_iVOther++;
	}
	
	public void visit(OpExt opExt){
		ms_log.debug("visit: opExt ");
		m_iVOther++;
	}
	
	public void visit(OpNull opNull){
		ms_log.debug("visit: opNull ");
		m_iVOther++;
	}
	
	public void visit(OpLabel opLabel) {
		ms_log.debug("visit: opLabel ");
		m_iVOther++;
	}
	
	public void visit(OpList opList) {
		ms_log.debug("visit: opList ");
		m_iVOther++;
	}
	
	public void visit(OpDistinct opDistinct) {
		ms_log.debug("visit: opDistinct ");
		m_iVDistinct++;
	}

	 public void visit(OpReduced opReduced) {
		 ms_log.debug("visit: opReduced ");
		 m_iVOther++;
	 }
	
	public void visit(OpSlice opSlice) {
		ms_log.debug("visit: opSlice ");
		m_iVSlice++;
	}
	
	/**
	 * Kept private so instances come only from createInstance; the flag it stores decides whether
	 * GRAPH operators are acceptable.
	 */
	private OracleNestedOpCheckVisitor(boolean isOracleSemMatchable) {
		m_iVBGPCount = 0;
		m_iVOrder = 0;
		m_iVAssign = 0;
		m_iVOther = 0;
		m_bisOracleSemMatchable = isOracleSemMatchable;
	}

	/**
	 * True when the caller's dataset or graph is Oracle-backed.
	 */
	private boolean m_bisOracleSemMatchable = false;
	
	public static OracleNestedOpCheckVisitor createInstance(boolean isOracleSemMatchable) {
		return new OracleNestedOpCheckVisitor(isOracleSemMatchable);
	}
	
}
