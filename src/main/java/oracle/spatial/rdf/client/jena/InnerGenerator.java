/*
 * Translates Jena SPARQL algebra into Oracle SQL text. generateSQL dispatches on the operator
 * type. Project and distinct operators recurse into a fresh generator. Sequences and left joins
 * build an outer SELECT over inline views produced by child generators. Basic patterns and paths
 * are first collected into allOps by OpExtractVisitor, then rendered by getVarOccurrences,
 * generateProjectList, generateFromClause and generateWhereClause. Those four walk allOps in the
 * same order and number tables t0, t1, … identically, so the column references in each clause line
 * up. Each path becomes a CONNECT BY subquery built by PathToSQLVisitor and generateConnectBy.
 * Those two share bStartWithObject and append to fromClauses.
 */
package oracle.spatial.rdf.client.jena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.spatial.rdf.client.jena.ql.Rewrite;
import oracle.spatial.rdf.client.ql.ConjunctiveQuery;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.sparql.algebra.Op;
import org.apache.jena.sparql.algebra.OpVisitorBase;
import org.apache.jena.sparql.algebra.OpWalker;
import org.apache.jena.sparql.algebra.op.Op2;
import org.apache.jena.sparql.algebra.op.OpBGP;
import org.apache.jena.sparql.algebra.op.OpConditional;
import org.apache.jena.sparql.algebra.op.OpDistinct;
import org.apache.jena.sparql.algebra.op.OpLeftJoin;
import org.apache.jena.sparql.algebra.op.OpN;
import org.apache.jena.sparql.algebra.op.OpPath;
import org.apache.jena.sparql.algebra.op.OpProject;
import org.apache.jena.sparql.algebra.op.OpSequence;
import org.apache.jena.sparql.core.Var;
import org.apache.jena.sparql.path.P_Alt;
import org.apache.jena.sparql.path.P_Distinct;
import org.apache.jena.sparql.path.P_FixedLength;
import org.apache.jena.sparql.path.P_Inverse;
import org.apache.jena.sparql.path.P_Link;
import org.apache.jena.sparql.path.P_Mod;
import org.apache.jena.sparql.path.P_Multi;
import org.apache.jena.sparql.path.P_NegPropSet;
import org.apache.jena.sparql.path.P_OneOrMore1;
import org.apache.jena.sparql.path.P_OneOrMoreN;
import org.apache.jena.sparql.path.P_ReverseLink;
import org.apache.jena.sparql.path.P_Seq;
import org.apache.jena.sparql.path.P_Shortest;
import org.apache.jena.sparql.path.P_ZeroOrMore1;
import org.apache.jena.sparql.path.P_ZeroOrMoreN;
import org.apache.jena.sparql.path.P_ZeroOrOne;
import org.apache.jena.sparql.path.Path;
import org.apache.jena.sparql.path.PathVisitor;

/**
 * Implements SPARQL to SQL translation logic for basic graph patterns, property paths,
 * sequences and optional patterns.
 *
 * This class produces SQL for the basic graph patterns (BGPs) and the group of BGPs inside an optional pattern.
 * It creates an instance for each top level BGP or optional BGP group as necessary.
 *
 */
public class InnerGenerator {

	static SimpleLog ms_log = SimpleLog.getLog(InnerGenerator.class);
	
	OracleTranslator translator = new OracleTranslator();
	
	/**
	 * Writes straight into the enclosing generator's allOps and useDistinct, so one walk fills
	 * this instance's state; the order in which ops reach allOps fixes the tN alias numbering used
	 * by every later clause builder.
	 */
	private class OpExtractVisitor extends OpVisitorBase {

		public OpExtractVisitor() {
		}
		
		public void visit( OpDistinct opDistinct ) {
			if (ms_log.isDebugEnabled()) ms_log.debug("extractVisitor: opDistinct " +opDistinct.toString());
			// Makes generateProjectList emit SELECT DISTINCT for this generator's rows.
			useDistinct = true;
		}
		
		public void visit( OpBGP opBGP ) {
			if (ms_log.isDebugEnabled()) ms_log.debug("extractVisitor: OpBGP " +opBGP.toString());
			allOps.add((Op)opBGP);
		}
		
		public void visit(OpPath op) {
			if (ms_log.isDebugEnabled()) ms_log.debug("extractVisitor: opPath " +op.toString());
			allOps.add((Op)op);
		}
		
		
	}
	
	
	// Collection of basic patterns or paths in the current sub query
	protected List <Op> allOps = new ArrayList<Op>();
	// Query variables to be projected
	protected Set <Var> projVars = new HashSet<Var>();
	// Variables to be set to NULL in the projection list
	protected Set <Var> projNullVars = new HashSet<Var>();
	// Collection of where clause conditions
	protected List <String> innerWhereClauses = new ArrayList<String>();
	// Collection of from clauses
	protected List<String> fromClauses = new ArrayList<String>();
	// True if the sub query should produce distinct rows
	protected boolean useDistinct = false;
	// Graph and executor objects providing models, entailment and hints
	protected OracleGraphBase gos;
	/**
	 * Supplies the hint map, the inference-only and allow-duplicate flags passed to
	 * addModelsAndEntailment, and the ORDERED flag.
	 */
	protected OracleOpExecutor ooe;
	// True when a path pattern is traversed starting from its constant object
	private boolean bStartWithObject = false;
	// Index of a BGP
	private int m_iBGPIndex;
	
	/**
	 * Receive all data collection objects
	 * 
	 * @param gos  graph object
	 * @param ooe  executor object
	 * @param pv	variables to project
	 * @param pnv	variables not described in the pattern
	 * @param bgpIndex	BGP index
	 * 
	 */
	public InnerGenerator(OracleGraphBase gos, OracleOpExecutor ooe, Set <Var> pv, Set <Var> pnv, int bgpIndex) {
		// Same as the six-argument form with distinct output turned off.
		this(gos, ooe, pv, pnv, false, bgpIndex);
	}
	
	public InnerGenerator(OracleGraphBase gos, OracleOpExecutor ooe, Set <Var> pv, Set <Var> pnv, boolean bUseDistinct, int bgpIndex) {
		this.gos = gos;
		this.ooe = ooe;
		// The sets are kept by reference, not copied; generateSQL adds to projNullVars, so a set
		// passed in by the caller is changed as well.
		this.projVars = pv;
		this.projNullVars = pnv;
		this.useDistinct = bUseDistinct;
		this.m_iBGPIndex = bgpIndex;
	}
	
	public InnerGenerator(OracleGraphBase gos, OracleOpExecutor ooe, int bgpIndex) { 
		// Empty sets make generateSQL derive the projection from the pattern it is given.
		this(gos, ooe, new HashSet<Var>(), new HashSet<Var>(), false, bgpIndex);
	}
	
	/**
	 * Shallow copy constructor
	 * 
	 * @param ig
	 */
	public InnerGenerator(InnerGenerator ig) {
		// Lists and sets are shared with the source instance, so from or where clauses appended
		// through either object appear in both.
		this.allOps = ig.allOps;
		this.projVars = ig.projVars;
		this.projNullVars = ig.projNullVars;
		this.innerWhereClauses = ig.innerWhereClauses;
		this.fromClauses    = ig.fromClauses;
		this.useDistinct = ig.useDistinct;
		this.gos = ig.gos;
		this.ooe = ig.ooe;
		this.bStartWithObject = ig.bStartWithObject;
		this.m_iBGPIndex = ig.m_iBGPIndex;
	}

	/**
	 * Generate SQL for a BGP or a group of BGPs inside an optional pattern. 
	 * 
	 * @param op input Jena Op
	 * @param qlRewrite if true, BGPs are translated through the QL rewriter
	 * @return SQL text
	 */
	public StringBuilder generateSQL(Op op, boolean qlRewrite) {
		
		// An empty projection means every variable of the pattern is projected.
		if (this.projVars.isEmpty()) {
			this.projVars = OracleOpVars.patternVars((op));
		}
		
		if (op instanceof OpProject) {
			// Variables projected above the sub pattern but not occurring in it are marked for
			// NULL output. For example, projecting ?x and ?z over a pattern binding ?x and ?y adds
			// ?z to projNullVars.
			Set <Var> prVars = OracleOpVars.patternVars(((OpProject)op).getSubOp());
			
			// Projected variables not bound by the sub pattern are projected as NULL
			for (Var v: projVars) {
				if (!prVars.contains(v)) {
					projNullVars.add(v);
				}
			}
		}
			
		ms_log.debug("generateInnerSQL op: ", op);
		StringBuilder sb =  new StringBuilder();
          
		if (op instanceof OpProject) {
			
			// The child shares this instance's projection and NULL sets and keeps the same index,
			// so the projection decided here reaches the BGP translation below.
			InnerGenerator gis = new InnerGenerator(gos, ooe, projVars, projNullVars, getBGPIndex());
			return gis.generateSQL(((OpProject) op).getSubOp(), qlRewrite);
			
		} else if (op instanceof OpDistinct) {
			// The child starts with empty sets, so it projects all variables of the sub pattern.
			// The index is raised by one, so buildHint looks up the next BGP hint key.
			InnerGenerator gis = new InnerGenerator(gos, ooe, new HashSet<Var>(), new HashSet<Var>(), true, getBGPIndex() + 1);
			return gis.generateSQL(((OpDistinct) op).getSubOp(), qlRewrite);
			
		} else if (op instanceof OpSequence) {
			// Each element becomes an inline view aliased seq0, seq1, …, in element order;
			// listVars keeps the same order so an index in it names the matching alias.
			OpN opn = (OpN) op;
			
			sb.append(" SELECT ");
			
			List <Set <Var>> listVars = new ArrayList <Set<Var>>();
			
			for (Op opElem: opn.getElements()) {
				Set <Var> vars = OracleOpVars.patternVars(opElem);
				listVars.add(vars);
			}
			
			if (projVars == null) {
				projVars = new HashSet<Var>();
				
				for (Op opElem: opn.getElements()) {
					Set <Var> vars = OracleOpVars.patternVars(opElem);
					projVars.addAll(vars);
				}
			}
			
			if (projVars == null || projVars.isEmpty()) {
				sb.append(" 1 ");
			} else {
				boolean first = true;
				for (Var v: projVars) {
					if (first) {
						first = false;
					} else {
						sb.append(", ");
					}
					// A variable is read from the first element that binds it. For example, ?x
					// bound only by the second element yields "seq1.x", and a variable bound by no
					// element yields "NULL AS x".
					int idx = 0;
					boolean bContains = false;
					for (Set <Var> vars: listVars) {
						if (vars.contains(v)) {
							bContains = true;
							sb.append("seq").append(idx).append(".");
							break;
						}
						idx++;
					}
					if (!bContains) {
						sb.append("NULL AS ");
					}
					sb.append(formatVarName(v));					
				}
			}
			
			sb.append(" FROM ");
			
			int idx = 0;
			boolean first = true;
			
			for (Op opElem: opn.getElements()) {
				
				if (first) {
					first = false;
				} else {
					sb.append(" , ");
				}
				sb.append("( ");
				// Each element gets its own generator with an empty projection, so its view
				// exposes all of its pattern variables under the names the outer select and join
				// expect.
				InnerGenerator gis = new InnerGenerator(gos, ooe, getBGPIndex());
				sb.append(gis.generateSQL(opElem, qlRewrite));
				sb.append(" ) seq").append(idx++);
			}  
			
			first = true;
			
			int idx1 = 0;
			int idx2;
				
			// Every ordered pair of different elements that share a variable yields an equality,
			// so both seq0.x = seq1.x and seq1.x = seq0.x are emitted. With no shared variable, no
			// WHERE is written and the views are cross joined.
			for (Set <Var> varsLeft: listVars) {
				idx2 = 0;
				for (Set <Var> varsRight: listVars) {
					for (Var vLeft: varsLeft) {
						for (Var vRight: varsRight) {
							if (vLeft.equals(vRight) && idx1 != idx2) {
								if (first) {
									first = false;
							        sb.append(" WHERE ");
								} else {
									sb.append(" AND ");
								}
								sb.append("seq").append(idx1).append(".").append(formatVarName(vLeft)).append(" = seq");
								
								sb.append(idx2).append(".").append(formatVarName(vRight));
							}
						}
					}
					idx2++;
				}
				idx1++;
			}
		} else if ((op instanceof OpBGP) || (op instanceof OpPath)) {
			
			OpExtractVisitor extractVisitor = new OpExtractVisitor();
			
			// Fills allOps with every BGP and path inside op and sets useDistinct if a distinct
			// operator is met.
			OpWalker.walk(op, extractVisitor);
			
			if ((op instanceof OpBGP) && qlRewrite) {
					// The rewriter is given the projection, the op and the graph; it then builds
					// the SQL text itself and receives this generator for that step.
					Rewrite r = new Rewrite();
					r.rewrite(projVars, op, gos);
					r.printStats();
					sb.append(r.generateSQL(this));
					ms_log.info("QL case: rewritten query size:", sb.length());
					ms_log.info("QL case: query:", sb);
			} else {
			
			    // Occurrences are computed first because both the projection and the WHERE joins
			    // read them; the clauses are then appended in SQL order.
			    Map <Var,List<String>>varOcc = getVarOccurrences();
			    generateProjectList(sb, varOcc, null);
			    generateFromClause(sb);
			    generateWhereClause(sb, varOcc);
			}
		
			
		} else if ((op instanceof OpConditional) || (op instanceof OpLeftJoin)) {
			// The left view is aliased lj0 and the right lj1. A variable bound on the left is read
			// from lj0, else from lj1, else written as NULL. The views are joined on equality of
			// every shared variable.
			Op2 op2 = (Op2 )op;
			sb.append(" SELECT ");
			Set <Var> varsLeft = OracleOpVars.patternVars(op2.getLeft());
			Set <Var> varsRight = OracleOpVars.patternVars(op2.getRight());
			
			if (projVars == null) {
				projVars = new HashSet<Var>(varsLeft);
				projVars.addAll(varsRight);
			}
			
			if (projVars == null || projVars.isEmpty()) {
				sb.append(" 1 ");
			} else {
			
				boolean first = true;
				
				for (Var v: projVars) {
					if (first) {
						first = false;
					} else {
					    sb.append(",");
					}
					sb.append(varsLeft.contains(v)? " lj0." : 
								( varsRight.contains(v) ? " lj1." : " NULL as ") );
					sb.append(formatVarName(v));
				}
			}
			
			sb.append(" FROM ( ");
			
			InnerGenerator gisLeft = new InnerGenerator(gos,ooe, getBGPIndex());
			sb.append(gisLeft.generateSQL(op2.getLeft(), qlRewrite));
			sb.append("  ) lj0 LEFT OUTER JOIN ( ");
			
			// The optional side uses the next BGP index, so it can receive its own hint.
			InnerGenerator gisRight = new InnerGenerator(gos,ooe, getBGPIndex() + 1);
			sb.append(gisRight.generateSQL(op2.getRight(), qlRewrite));
			sb.append("  ) lj1 ");
			
		    boolean first = true;
		    boolean found = false;
			
			for (Var vLeft: varsLeft) {
				for (Var vRight: varsRight) {
					if (vLeft.equals(vRight)) {
						found = true;
						if (first) {
							first = false;
					        sb.append(" ON ");
						} else {
							sb.append(" AND ");
						}
						sb.append("lj0.").append(formatVarName(vLeft)).append(" = lj1.").append(formatVarName(vRight)).append(" ");
					}
				}
			}
			
			if (!found) {
				// With no shared variable the ON condition is constant, so each left row pairs
				// with every right row, or with NULLs when the right side is empty.
				sb.append(" ON (1=1) ");
			}
						
		} else {
			ms_log.debug("unhandled op in generate inner sql: " +op);
		}
		
		ms_log.debug("generateInnerSQL op: ", op);
		ms_log.debug("generateInnerSQL bgps: " + allOps.toString());
		ms_log.debug("generateInnerSQL projvars: " + projVars.toString());
		ms_log.debug("generateInnerSQL projNullvars: " + projNullVars.toString());
		ms_log.debug("generateInnerSQL distinct: " + useDistinct);
		return sb;

	}

	/** 
	 * From clause generator
	 * 
	 * @param sb output SQL text
	 */
	
	protected void generateFromClause(StringBuilder sb) {
		// Each triple gets its own full model and entailment subquery aliased tN. Each path takes
		// one alias number, and generateConnectBy appends that path's subquery to fromClauses
		// itself.
		int iTabAlias = 0;
		
		for (Op op : allOps) {
			
			if (op instanceof OpBGP) {
				OpBGP opBgp = (OpBGP)op;
				
				for (Triple t: opBgp.getPattern().getList()) {
					StringBuilder sb1 = new StringBuilder();
					sb1.append(" ( ");
					gos.addModelsAndEntailment(sb1, ooe.getInfOnly(), ooe.getAllowdup());
					sb1.append(" ) t" + iTabAlias++);	
					
					fromClauses.add(sb1.toString());
				}
			} else if (op instanceof OpPath) {
				generateConnectBy((OpPath) op, (iTabAlias++));
			}
		}
		
		// The first item follows FROM and the rest are comma-joined, making a cross join that the
		// WHERE equalities restrict. No FROM is written when the list is empty.
		for (int idx = 0; idx < fromClauses.size(); idx++) {
			if (idx == 0) {
				sb.append(" \n FROM ");
			} else {
				sb.append(" \n , ");
			}
			sb.append(fromClauses.get(idx));
		}
		
	}

	/**
	 * Projection list builder
	 * 
	 * @param sb output SQL text
	 * @param varOcc variable occurrences and corresponding values 
	 * @param rule Ignored in this implementation
	 */
	
	protected void generateProjectList(StringBuilder sb, Map <Var, List<String>>varOcc, ConjunctiveQuery rule) {
		boolean first = true;
		
		sb.append("\n SELECT ");
		// The hint comment is always written, even when buildHint returns an empty string.
		sb.append("/*+ ").append(buildHint(getBGPIndex())).append(" */ ");
		sb.append(useDistinct ? "DISTINCT ": "");
		
		
		if (projVars == null || projVars.isEmpty()) {
			sb.append(" 1 ");

		} else {
			for (Var v: projVars) {
				if (first) {
					first = false;
				} else {
					sb.append(", \n");
				}
				
				// A NULL-marked variable takes precedence over any occurrence it has.
				if (projNullVars.contains(v)) {
					sb.append(" NULL as ").append(formatVarName(v)).append(" ");
				} else {
					// A variable without an occurrence is projected as a constant
					if (varOcc.get(v) == null) {
						sb.append(" 1 ");
					} else {
					// The first occurrence supplies the value; generateWhereClause equates it with
					// every other occurrence. For example, ?s at t0.start_node_id and
					// t1.canon_end_node_id is selected as t0.start_node_id.
					sb.append(varOcc.get(v).get(0)).append(" ");
					}
					sb.append(formatVarName(v)).append(" "); 
				}
				
				
			}
		}
	}

	protected String formatVarName(Var v) {
		// The SQL column alias is the formatted variable with its first character dropped.
		return OracleSemQueryPlan.formatVar(v).substring(1);
	}
	
	// A BGP specific hint takes precedence over the top level hint
	protected String buildHint(int iBGPIndex) {
		// A non-blank hint stored under ORACLE_SEM_HT_NS_BGP_<index> is used alone, and ORDERED is
		// not added to it. Otherwise the non-blank ORACLE_SEM_HT_NS hint is used, and ORDERED is
		// appended when the executor asks for it.
		StringBuilder sb = new StringBuilder();
		
		ms_log.debug(" buildHint:", iBGPIndex);
		
		String hint = (String) ooe.getGeneralHint().get("ORACLE_SEM_HT_NS_BGP_" + iBGPIndex);
		if (hint != null && hint.trim().length() > 0) {
			ms_log.debug("buildHint: take bgp hint");
			sb.append(" ").append(hint.trim()).append(" ");
		} else {
			hint = (String) ooe.getGeneralHint().get("ORACLE_SEM_HT_NS");

			if ( hint != null && hint.trim().length() > 0 ) { 
				ms_log.debug("buildHint: take top level hint");
				sb.append(" ").append(hint.trim()).append(" ");
			}
			 
			if (ooe.getUseOrdered()) {
				sb.append(" ORDERED ");
			}
		}
		
		return sb.toString();

	}

	/**
	 * Variable position finder. This method can be extended to include other values that correspond to the 
	 * relevant input/output data variables.
	 * 
	 * @return formatted variable data as a Map
	 * 
	 */

	private Map <Var, List<String>> getVarOccurrences() {
		// Maps each variable to the column references where it occurs, in walk order. Aliases
		// advance exactly as in generateFromClause: one per triple and one per path. A path
		// contributes only its subject and object, because its subquery exposes just start_node_id
		// and canon_end_node_id.
		HashMap <Var, List<String>>varOcc = new HashMap <Var, List<String>>();
		
		int iTabAlias = 0;
		for (Op op : allOps) {
			
			if (op instanceof OpBGP) {
				OpBGP opBgp = (OpBGP)op;
			
				for (Triple t: opBgp.getPattern().getList()) {
					addVarOccIfVar(t.getSubject(), varOcc, "t" + iTabAlias +".start_node_id");
					addVarOccIfVar(t.getPredicate(), varOcc, "t" + iTabAlias +".p_value_id");
					addVarOccIfVar(t.getObject(), varOcc, "t" + iTabAlias +".canon_end_node_id");
					iTabAlias++;
				}
			} else if (op instanceof OpPath) {
				OpPath opPath = (OpPath) op;		
				addVarOccIfVar(opPath.getTriplePath().getSubject(), varOcc, "t" + iTabAlias +".start_node_id");
				addVarOccIfVar(opPath.getTriplePath().getObject(), varOcc, "t" + iTabAlias +".canon_end_node_id");
				iTabAlias++;
			}
		}
	
		return varOcc;
    }
	
	
	private void addVarOccIfVar(Node node, HashMap <Var, List<String>>varOcc, String value) {
		// Constant terms are skipped; they become WHERE constraints instead.
		if (!OracleUtils.isVariable(node)) {
			return;
		}
		
		Var v = (Var) node;
		
		// A variable repeated within one triple, as in ?x ?p ?x, gets two entries such as
		// t0.start_node_id and t0.canon_end_node_id, which later become a same-row equality.
		if (varOcc.containsKey(node)) {
			List<String>s = varOcc.get(node);
			s.add(value);
			varOcc.put(v, s);
		} else {
			List<String>s = new ArrayList<String>();
			s.add(value);
			varOcc.put(v, s);
		}
	}

	/**
	 * Where clause builder
	 *   
	 * @param sb output SQL text
	 * @param varOcc map of variable occurrences and values
	 */
	private void generateWhereClause(StringBuilder sb,
			Map<Var, List<String>> varOcc) {
		// First every constant term is pinned to its id lookup, then the occurrences of each
		// variable are equated, and finally all conditions are ANDed. The counter matches the
		// aliases used in the FROM clause.
		int iTabAlias = 0;
		
		for (Op op : allOps) {
			
			if (op instanceof OpBGP) {
				OpBGP opBgp = (OpBGP)op;
				
				for (Triple t: opBgp.getPattern().getList()) {
					if (!OracleUtils.isVariable(t.getSubject())) {
						innerWhereClauses.add(generateConstraintForConstantTerm(t.getSubject(), "t" + iTabAlias, "start_node_id"));
					}
					
					if (!OracleUtils.isVariable(t.getPredicate())) {
						innerWhereClauses.add(generateConstraintForConstantTerm(t.getPredicate(), "t" + iTabAlias, "p_value_id"));
					}
					
					if (!OracleUtils.isVariable(t.getObject())) {
						innerWhereClauses.add(generateConstraintForConstantTerm(t.getObject(), "t" + iTabAlias, "canon_end_node_id"));
					}
					
					iTabAlias++;
					
				}
			} else if (op instanceof OpPath) {
				OpPath opPath = (OpPath) op;
				if (!OracleUtils.isVariable(opPath.getTriplePath().getSubject())) {
					innerWhereClauses.add(generateConstraintForConstantTerm(opPath.getTriplePath().getSubject(), "t" + iTabAlias, "start_node_id"));
				}
				if (!OracleUtils.isVariable(opPath.getTriplePath().getObject())) {
					innerWhereClauses.add(generateConstraintForConstantTerm(opPath.getTriplePath().getObject(), "t" + iTabAlias, "canon_end_node_id"));
				}
				
				iTabAlias++;
			}
		}
		
		// For n occurrences, n(n-1)/2 equalities are added. For example, occurrences a, b and c
		// give a = b, a = c and b = c. Identical references are not compared with themselves.
		for (Var v: varOcc.keySet()) {
			List <String> occurrencesList = varOcc.get(v);
			
			for (int idx1 = 0; idx1 < occurrencesList.size(); idx1++) {
				if (occurrencesList.get(idx1) == null) {
					continue;
				}
				
				for (int idx2 = idx1 + 1; idx2 < occurrencesList.size(); idx2++) {
					if ((occurrencesList.get(idx2) != null) && !( occurrencesList.get(idx1).equals (occurrencesList.get(idx2)))) {
						StringBuilder sb1 = new StringBuilder();
					    sb1.append(occurrencesList.get(idx1));
					    sb1.append(" = ");
					    sb1.append(occurrencesList.get(idx2));
					    innerWhereClauses.add(sb1.toString());
					}
				}
			}
		}
		
		// innerWhereClauses is a field, so conditions left by earlier calls on this instance, or
		// on a shallow copy, are emitted too.
		for (int idx = 0; idx < innerWhereClauses.size(); idx++) {
			if (idx == 0) {
				sb.append(" \n WHERE ");
			} else {
				sb.append(" \n AND ");
			}
			
			sb.append(innerWhereClauses.get(idx));
		}

	}
	
	// Builds WHERE clauses for the constants inside the patterns
	private String generateConstraintForConstantTerm(Node node, String tabname, String col) {
		// Produces text such as "t0.p_value_id = oracle_orardf_res2vid(...)". For a variable it
		// returns null, so callers pass only constant terms.
		StringBuilder sb = new StringBuilder();
		
		if (!OracleUtils.isVariable(node)) {
			sb.append(tabname).append(".").append(col).append(" = ");
			sb.append(getConstantTermTranslation(node));
			
			return sb.toString();
		}
		
		return null;
	}

	// Builds constant term constraints
	private String getConstantTermTranslation(Node node) {
		String res2vidCompl = "";
		// The network owner and name are appended as extra arguments only when an owner is defined
		// and the network is not the MDSYS one.
		if (gos.getOracleModelBase().isNetworkOwnerDefined() && !gos.getOracleModelBase().isMDSYSnetwork()) {
			res2vidCompl = ","+"'"+ gos.getOracleModelBase().getNetworkOwner()+"','"+gos.getOracleModelBase().getNetworkName()+"'";
		}
		
		StringBuffer sb = new StringBuffer().append("oracle_orardf_res2vid(");
		if (node.isURI() || node.isBlank()) {

			// The formatted node loses its first and last characters before being quoted. When the
			// owner and name are appended, two nulls are placed before them.
			String formattedNode = OracleSemQueryPlan.formatNode(node, gos.getModelID());
			sb.append("'");
			sb.append(formattedNode.substring(1, formattedNode.length() - 1));
			sb.append("'");
			if (!res2vidCompl.isEmpty()) {
				sb.append(",null,null"+res2vidCompl);
			}
		} else {
			sb.append("'");
			// The escaped lexical form is wrapped in double quotes inside the single-quoted SQL
			// string.
			sb.append("\"").append(OracleTranslator.escapeLiteralObjectVal(node.getLiteralLexicalForm(), 1))
			                                               .append("\"");
			sb.append("'");
			
			// A language tag is used in preference to a datatype.
			if (node.getLiteralLanguage() != null && node.getLiteralLanguage().length() > 0) {
				sb.append(", null,'").append(node.getLiteralLanguage()).append("'");
			} else {	
				if (node.getLiteralDatatype() != null) {
					RDFDatatype datatype = node.getLiteralDatatype();
					sb.append(",'").append(OracleTranslator.escapeQuote(datatype.getURI(), 1)).append("', ''");	
				} else {
					sb.append(",null,'");
				}
			}
			
			sb.append(res2vidCompl);
		}
		
		sb.append(") ");
		return sb.toString();

	}

	
	
	
	// Transforms connectBy and where clauses by flattening the state of the traversed path
	private class PathToSQLVisitor implements PathVisitor {

		
		/**
		 * Collects three clause lists, for CONNECT BY, for WHERE (level filters applied after the
		 * hierarchy is built) and for START WITH, plus flags for zero-length matches and
		 * inversion. It reads the outer bStartWithObject, so that field must be set before the
		 * visit.
		 */
		List<String> pathConnectByClauses = new ArrayList <String>();
		List<String> pathWhereClauses = new ArrayList <String>();
		
		private String pathTabName;
		private boolean bZeroLengthPaths = false;
		private boolean hasReverse = false;
		private List<String> pathStartWithClauses = new ArrayList <String>();


		public PathToSQLVisitor(String pathTabName) {
			this.pathTabName = pathTabName;
		}

		public void visit(P_Link pathNode) {
			// A single predicate restricts both the root row and every following step.
			pathConnectByClauses.add(" p_value_id = " + getConstantTermTranslation(pathNode.getNode()) + "  ");
			pathStartWithClauses.add(" p_value_id = " + getConstantTermTranslation(pathNode.getNode()) + "  ");
		}

		/**
		 * Only alternatives that are plain links are handled, and a right-nested chain is
		 * unrolled. For example, (:a|:b|:c) gives m1.p_value_id = A OR m1.p_value_id = B OR
		 * m1.p_value_id = C. Any other alternative fails the cast.
		 */
		public void visit(P_Alt pathAlt) {
			Path pleft, pright;
			P_Link pleft_link, pright_link;
			P_Alt pright_alt;
			pleft = pathAlt.getLeft();
			pleft_link = (P_Link) pleft;
			StringBuilder sb = new StringBuilder();
			sb.append(" ").append(pathTabName).append(".p_value_id = ").append(getConstantTermTranslation(pleft_link.getNode())).append("  ");

			pright = pathAlt.getRight();
			while (pright instanceof P_Alt) {
				pright_alt = (P_Alt) pright;
				pleft_link = (P_Link) pright_alt.getLeft();
				sb.append(" OR ").append(pathTabName).append(".p_value_id = ").append(getConstantTermTranslation(pleft_link.getNode())).append("  ");
				pright = pright_alt.getRight();
			}

			pright_link = (P_Link) pright;
			sb.append(" OR ").append(pathTabName).append(".p_value_id = ").append(getConstantTermTranslation(pright_link.getNode())).append("  ");
			
			pathConnectByClauses.add(sb.toString());
			pathStartWithClauses.add(sb.toString());

		}

		/**
		 * The right-nested sequence is flattened into a list of links, each of which must be a
		 * plain link. The level filter keeps only whole repetitions; for example, :a/:b gives
		 * mod(LEVEL, 2) = 0.
		 */
		public void visit(P_Seq pathSeq) {
			Path pleft, pright;
			List<P_Link > seq = new ArrayList <P_Link>();
			P_Seq pright_seq;
			pleft = pathSeq.getLeft();
			seq.add((P_Link) pleft);

			pright = pathSeq.getRight();
			while (pright instanceof P_Seq) {
				pright_seq = (P_Seq) pright;
				seq.add((P_Link)pright_seq.getLeft());
				pright = pright_seq.getRight();
			}
			seq.add((P_Link) pright);

			ms_log.debug("PathToSQLVisitor: seq contents: " + seq);
			pathWhereClauses.add(" mod(LEVEL, " + seq.size() + ") = 0 ");

			StringBuffer sb = new StringBuffer();
			String s1 = null;
			
			// Starting from the object, the walk begins at the last link and steps backwards with
			// wraparound. For links A, B and C the permitted transitions are C to B, B to A and A
			// to C.
			if (bStartWithObject) {
				pathStartWithClauses.add(pathTabName + ".p_value_id = " + getConstantTermTranslation(seq.get(seq.size() -1).getNode()));
				for (int i = seq.size() - 1; i >= 0; i--) {
					int next = i - 1;
					if (next < 0) {
						next += seq.size();
					}
					s1 = "   PRIOR " + pathTabName + ".p_value_id" + " = " + getConstantTermTranslation(seq.get(i).getNode()) + " AND " +
						 pathTabName + ".p_value_id" + " = " + getConstantTermTranslation(seq.get(next).getNode()) + " ";
			
					if (i < seq.size() - 1) {
						sb.append(" OR ");
					}
					sb.append(" ( ").append(s1).append(" ) ");
				}
			} else {
				// The forward walk begins at the first link, and the step after the last link
				// wraps to the first. For :a/:b the permitted transitions are A to B and B to A,
				// so the sequence can repeat.
				pathStartWithClauses.add(pathTabName + ".p_value_id = " + getConstantTermTranslation(seq.get(0).getNode()));
				for (int i = 0; i < seq.size(); i++) {
					int next = (i + 1) % seq.size();
					
					s1 = "   PRIOR " + pathTabName + ".p_value_id" + " = " + getConstantTermTranslation(seq.get(i).getNode()) + " AND " +
						 pathTabName + ".p_value_id" + " = " + getConstantTermTranslation(seq.get(next).getNode()) + " ";
			
					if (i > 0) {
						sb.append(" OR ");
					}
					sb.append(" ( ").append(s1).append(" ) ");
				}
			}
			
			pathConnectByClauses.add(sb.toString());
		}

		/**
		 * These path forms are rejected with UnsupportedOperationException, which propagates out
		 * of generateSQL.
		 */
		public void visit(P_NegPropSet op) {
			throw new UnsupportedOperationException(
					"P_NegPropSet not supported");
		}

		public void visit(P_ReverseLink op) {
			throw new UnsupportedOperationException(
					"P_ReverseLink not supported");
		}

		public void visit(P_Shortest op) {
			throw new UnsupportedOperationException("P_Shortest not supported");
		}

		public void visit(P_Multi op) {
			throw new UnsupportedOperationException("P_Multi not supported");
		}

		public void visit(P_Distinct op) {
			throw new UnsupportedOperationException("P_Distinct not supported");
		}

		/**
		 * For {2,4} both lists get LEVEL <= 4; only the where list gets LEVEL >= 2. A minimum of
		 * zero adds no lower bound and marks zero-length matches.
		 */
		public void visit(P_Mod pathMod) {
			// -2 marks an unbounded maximum
			if (pathMod.getMax() != -2L) {
				pathConnectByClauses.add(" LEVEL <= "
						+ pathMod.getMax());
				pathWhereClauses.add(" LEVEL <= "
						+ pathMod.getMax());
			}
			
			if (pathMod.getMin() > 0) {
				pathWhereClauses.add(" LEVEL >= "
						+ pathMod.getMin());
				bZeroLengthPaths = false;
			} else {
			    bZeroLengthPaths = true;
			}
			
			// The sub path is visited after the bounds are recorded; a nested modifier visited
			// there sets bZeroLengthPaths again, and its value is the one that remains.
			pathMod.getSubPath().visit(this);
		}

		public void visit(P_Inverse reversePath) {
			// The sub path is translated unchanged; generateConnectBy uses the flag to swap the
			// endpoint columns and the PRIOR direction.
			reversePath.getSubPath().visit(this);
			hasReverse = true;
		}

		public void visit(P_FixedLength fixedLength) {
			throw new UnsupportedOperationException("visit: P_FixedLength");
		}

		public void visit(P_ZeroOrOne zeroOrOne) {
			// One step at most, and the zero-length flag adds the node-to-itself rows.
			pathConnectByClauses.add(" LEVEL <= 1");
			pathWhereClauses.add(" LEVEL <= 1");	
			bZeroLengthPaths = true;
			zeroOrOne.getSubPath().visit(this);
		}

		public void visit(P_ZeroOrMore1 zeroOrMore) {
			// No level bound is recorded; zero-length rows are added by the union in
			// generateConnectBy.
			bZeroLengthPaths = true;
			zeroOrMore.getSubPath().visit(this);
		}

		public void visit(P_ZeroOrMoreN zeroOrMore) {
			bZeroLengthPaths = true;
			zeroOrMore.getSubPath().visit(this);
		}

		public void visit(P_OneOrMore1 oneOrMore) {
			// Hierarchical LEVEL starts at 1, so this condition adds no bound beyond requiring one
			// step; the zero-length flag is cleared.
			pathConnectByClauses.add(" LEVEL >= 1");
			pathWhereClauses.add(" LEVEL >= 1");
			bZeroLengthPaths = false;
			oneOrMore.getSubPath().visit(this);
		}

		public void visit(P_OneOrMoreN oneOrMore) {
			pathConnectByClauses.add(" LEVEL >= 1");
			pathWhereClauses.add(" LEVEL >= 1");
			bZeroLengthPaths = false;
			oneOrMore.getSubPath().visit(this);
		}

		public List<String> getPathConnectByClauses() {
			return pathConnectByClauses;
		}

		public boolean hasZeroLengthPaths() {
			return bZeroLengthPaths;
		}
		
		public boolean hasReverse() {
			return hasReverse;
		}
		
		public List<String> getPathWhereClauses() {
			return pathWhereClauses;
		}
		
		public List<String> getPathStartWithClauses() {
			return pathStartWithClauses;
		}

	}


	/**
	 * Connectby-based path query transpiler
	 * 
	 * @param opPath Input Jena sparql.algebra.op.OpPath 
	 * @param iTabAlias Internal table alias ID of the generated path sub query
	 */
	
	private void generateConnectBy(
			OpPath opPath, int iTabAlias) {
		
		// The path subquery uses the fixed inner alias m1; the enclosing FROM item is aliased tN.
		String pathTabName = "m1";
		PathToSQLVisitor v = new PathToSQLVisitor(pathTabName);
		
		// Must be decided before the visit, because the sequence visitor reads it to choose its
		// direction. It is true only for a constant object with a variable subject.
		bStartWithObject = false;
		if (!OracleUtils.isVariable(opPath.getTriplePath().getObject()) && OracleUtils.isVariable(opPath.getTriplePath().getSubject())) {
			bStartWithObject = true;
		}
		
		Path p = opPath.getTriplePath().getPath();
		p.visit(v);
		
		StringBuilder sb = new StringBuilder();
		sb.append(" (  ");
		
		// Starting from the object, the root row's end node is reported as canon_end_node_id and
		// the reached row's start node as start_node_id. flip_if_needed swaps the columns for
		// inverse paths.
		if (bStartWithObject) {
		    sb.append(" \n SELECT DISTINCT  " +
		    		          (flip_if_needed(v, "start_node_id")) + " start_node_id, ");
		    sb.append("connect_by_root " +
		    		   flip_if_needed(v, "canon_end_node_id") + " canon_end_node_id ");
		} else {
		    sb.append(" \n SELECT DISTINCT connect_by_root " +
                         (flip_if_needed(v, "start_node_id")) + " start_node_id, ");
		    sb.append((flip_if_needed(v, "canon_end_node_id"))+ " canon_end_node_id ");
		}
		sb.append(" FROM ( ");
		gos.addModelsAndEntailment(sb, ooe.getInfOnly(), ooe.getAllowdup());
		sb.append(" ) ").append(pathTabName).append(" ");

		// WHERE conditions such as level bounds and the mod filter apply to rows after the
		// hierarchy has been built.
		List<String>whereClauses = v.getPathWhereClauses();
		
		if (!whereClauses.isEmpty()) {
			for (int idx = 0; idx < whereClauses.size(); idx++) {		
				if (idx == 0) {
					sb.append("    \n WHERE ");
				} else {
					sb.append(" AND ");
				}
				sb.append(" ( ");
				sb.append(whereClauses.get(idx)); 
				sb.append(" ) ");
			}
		}
		
		List<String>startWithClauses = v.getPathStartWithClauses();
		// A constant subject is the preferred root. Otherwise a constant object is used. With two
		// variables, only the predicate conditions from the visitor restrict the root rows.
		if (!OracleUtils.isVariable(opPath.getTriplePath().getSubject())) {
			startWithClauses.add(generateConstraintForConstantTerm(opPath.getTriplePath().getSubject(), pathTabName, flip_if_needed(v, "start_node_id")));

		} else if (!OracleUtils.isVariable(opPath.getTriplePath().getObject())) {
			bStartWithObject = true;
			startWithClauses.add(generateConstraintForConstantTerm(opPath.getTriplePath().getObject(), pathTabName, flip_if_needed(v, "canon_end_node_id")));
		}
		
		for (int idx = 0; idx < startWithClauses.size(); idx++) {		
			if (idx == 0) {
				sb.append("    \n START WITH ");
			} else {
				sb.append(" AND ");
			}
			sb.append(" ( ");
			sb.append(startWithClauses.get(idx)); 
			sb.append(" ) ");
		}
		
		sb.append(" \n CONNECT BY NOCYCLE ");
		
		// The forward walk follows an object to the next subject. After an inverse step or when
		// starting from the object, but not both, it runs from a subject back to the triples
		// ending at it.
		if (v.hasReverse() == bStartWithObject) {
			sb.append(" \n PRIOR canon_end_node_id = start_node_id ");
		} else {
			sb.append(" \n  canon_end_node_id = PRIOR start_node_id ");
		}
		
		// Each predicate or level condition from the visitor is ANDed onto the PRIOR step
		// condition.
		List <String> andClauses = v.getPathConnectByClauses();
		
		for (int idx = 0; idx < andClauses.size(); idx++) {		
			sb.append(" AND ( ");
			sb.append(andClauses.get(idx)); 
			sb.append(" ) ");
		}
		
		// Zero-length matches are added by UNION. Two equal constants give one row from DUAL, and
		// two different constants add nothing. One constant gives that node paired with itself.
		// Two variables pair every subject and every object with itself.
		if (v.hasZeroLengthPaths()) {
			Node sub = opPath.getTriplePath().getSubject();
			Node obj = opPath.getTriplePath().getObject();
			
			// both constant
			if (!OracleUtils.isVariable(sub) && !(OracleUtils.isVariable(obj))) {
				if (getConstantTermTranslation(sub).equals(getConstantTermTranslation(obj))) {
					sb.append(" \n UNION ");
					sb.append(" \n SELECT  " + getConstantTermTranslation(sub) + "  start_node_id, " +
											   getConstantTermTranslation(sub) + " canon_end_node_id " + " FROM DUAL  \n"); 
				}
			} else // subject constant
				if (!OracleUtils.isVariable(sub) && OracleUtils.isVariable(obj)) {
			    sb.append(" \n UNION ");
			    sb.append(" \n SELECT DISTINCT " + getConstantTermTranslation(sub) + " start_node_id, " + getConstantTermTranslation(sub) + " canon_end_node_id"
			    		+ " FROM ");
			    sb.append(" ( ");
			    gos.addModelsAndEntailment(sb, ooe.getInfOnly(), ooe.getAllowdup());
				sb.append(" ) ");
			} else // object constant
				if (OracleUtils.isVariable(sub) && !OracleUtils.isVariable(obj)) {
					sb.append(" \n UNION ");
					sb.append(" \n SELECT DISTINCT " + getConstantTermTranslation(obj) + 
							" start_node_id, " + 
							getConstantTermTranslation(obj) + " canon_end_node_id"
				    		+ " FROM ");
					sb.append(" ( ");
					gos.addModelsAndEntailment(sb, ooe.getInfOnly(), ooe.getAllowdup());
					sb.append(" ) ");
			} else // subject and object variables
 				if (OracleUtils.isVariable(sub) && OracleUtils.isVariable(obj)) {
				    sb.append(" \n UNION ");
				    sb.append(" \n SELECT DISTINCT start_node_id start_node_id, start_node_id canon_end_node_id"
				    		+ " FROM ");
				    sb.append(" ( ");
				    gos.addModelsAndEntailment(sb, ooe.getInfOnly(), ooe.getAllowdup());
					sb.append(" ) ");
					
					sb.append(" \n UNION ");
					sb.append(" \n SELECT DISTINCT canon_end_node_id start_node_id, canon_end_node_id canon_end_node_id"
				    		+ " FROM ");
					sb.append(" ( ");
					gos.addModelsAndEntailment(sb, ooe.getInfOnly(), ooe.getAllowdup());
					sb.append(" ) ");
			}
		}
		
	    // Closes the subquery under the tN alias reserved by generateFromClause, which
	    // getVarOccurrences and generateWhereClause also use.
	    sb.append(" ) ").append("t" + iTabAlias);
	    fromClauses.add(sb.toString());
	}

	/**
	 * Inversion swaps the endpoints; for example, "start_node_id" becomes "canon_end_node_id".
	 * Without inversion the name is returned unchanged.
	 */
	private String flip_if_needed(PathToSQLVisitor v, String col) {
		
		if (!v.hasReverse()) return col;
		
		return col.equals("start_node_id") ? "canon_end_node_id" : "start_node_id";
		
	}

	/**
	 * Changes which ORACLE_SEM_HT_NS_BGP_<index> hint key buildHint reads for this generator.
	 */
	void setBGPIndex(int i) {
		this.m_iBGPIndex = i;
	}
	
	protected int getBGPIndex() {
		return m_iBGPIndex;
	}



}
