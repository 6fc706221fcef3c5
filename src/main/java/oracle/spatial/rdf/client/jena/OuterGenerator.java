/*
 * Translates a SPARQL algebra tree into an Oracle SQL SELECT that decodes value ids into RDF
 * terms. generateSQL first peels DISTINCT, PROJECT, ORDER and SLICE modifiers off the top of the
 * tree, recording the projected, NULL-only and order-by variables. InnerGenerator then produces
 * the id query, aliased t0, for the remaining operator. Each decoded variable is joined to its own
 * RDF_VALUE$ alias v<n>, and the select list, FROM list, join predicates and hint all take those
 * numbers from varToValue$AliasMap, so they must agree. Ordering, row limits and the additional
 * predicate are layered as nested subqueries, and m_guide records the column layout of the
 * outermost select list.
 */
package oracle.spatial.rdf.client.jena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.jena.shared.JenaException;
import org.apache.jena.sparql.algebra.Op;
import org.apache.jena.sparql.algebra.OpVisitorBase;
import org.apache.jena.sparql.algebra.OpWalker;
import org.apache.jena.sparql.algebra.op.OpConditional;
import org.apache.jena.sparql.algebra.op.OpDistinct;
import org.apache.jena.sparql.algebra.op.OpLeftJoin;
import org.apache.jena.sparql.algebra.op.OpOrder;
import org.apache.jena.sparql.algebra.op.OpProject;
import org.apache.jena.sparql.algebra.op.OpSlice;
import org.apache.jena.sparql.core.Var;

public class OuterGenerator {
	static SimpleLog ms_log = SimpleLog.getLog(OuterGenerator.class);

	/**
	 * Lookup copy of projVars that is handed to InnerGenerator. Both are rebuilt at the start of
	 * generateSQL and grow with the order-by variables.
	 */
	private Set<Var> setProjVars = new HashSet<Var>();
	private List<Var> projVars = new ArrayList<Var>(); // ensure order
	/**
	 * Variables that the projection names but its sub-pattern never binds. They are emitted as
	 * constant NULL columns and get no value alias or join.
	 */
	private Set<Var> projNullVars = new HashSet<Var>();
	/**
	 * Maps each non-NULL projected variable to the n in alias v<n>, numbered 0, 1, 2 and so on in
	 * projVars order.
	 */
	private Map<Var, Integer> varToValue$AliasMap = new HashMap<Var, Integer>();
	/**
	 * Join predicates and FROM entries are only appended to, and nothing clears them between
	 * generateSQL calls.
	 */
	private List<String> outerWhereClauses = new ArrayList<String>();
	private List<String> fromClauses = new ArrayList<String>();
	private boolean useDistinct = false;
	private OracleGraphBase gos;
	private OracleOpExecutor ooe;
	/**
	 * Names, without '?', of the variables used in ORDER BY. With the cache on, only these
	 * variables are still decoded through the value table.
	 */
	private Set<String> m_orderByVars = new HashSet<String>();

	public OuterGenerator(OracleGraphBase gos, OracleOpExecutor ooe) {
		this.gos = gos;
		this.ooe = ooe;
	}

	public StringBuilder generateSQL(Op op) {
		ms_log.debug("generateSQL: Op to be translated:", op);

		// The original projection is every variable found in the tree. It is kept in
		// m_oaOldProjVars and later drives the select lists of the ORDER and SLICE wrappers.
		Set<Var> projAllVars = OracleOpVars.patternVars(op);
		m_oaOldProjVars = OracleOpExecutor.convertToVarArray(projAllVars);

		setProjVars = new HashSet();
		for (int idx = 0; idx < m_oaOldProjVars.length; idx++)
			setProjVars.add((Var) m_oaOldProjVars[idx]);

		projVars = new ArrayList<Var>();
		for (int idx = 0; idx < m_oaOldProjVars.length; idx++)
			(this.projVars).add((Var) m_oaOldProjVars[idx]);

		OpOrder opOrder = null;
		OpToSemMatchVisitor opVisitor = null;
		OpSlice opSlice = null;
		// examine order by and project variables
		while (op instanceof OpDistinct || op instanceof OpOrder
				|| op instanceof OpProject || op instanceof OpSlice) {
			// One pass handles DISTINCT, PROJECT, ORDER and SLICE in that order. The loop repeats
			// until the top operator is none of them, so any nesting of these modifiers is peeled.
			if (op instanceof OpDistinct) {
				this.useDistinct = true;
				op = ((OpDistinct) op).getSubOp();
			}

			// alter the inferred project variables (that is implied from triple
			// or filter)
			if (op instanceof OpProject) {
				// A variable is NULL-projected when it appears in the projection but not in the
				// sub-operator's patterns. For example, SELECT ?x ?y WHERE { ?x ?p ?o } makes ?y
				// NULL.
				Set<Var> prVars = OracleOpVars.patternVars(((OpProject) op)
						.getSubOp());

				for (Var var : projVars) {
					if (!prVars.contains(var))
						this.projNullVars.add(var);
				}
				op = ((OpProject) op).getSubOp();
			}

			if (op instanceof OpOrder) {

				opVisitor = null;
                ms_log.debug("outergenerator: running sem_match visitor ");
                // The visitor collects the ORDER BY variables. Its condition list is filled from
                // the OpOrder, and the visitor later renders the ORDER BY clause.
                opVisitor = OpToSemMatchVisitor.createInstance(gos.getModelID(), ooe.getExecutionContext());
                try {
                    op.visit(opVisitor);
                } catch (JenaException je) {
                    throw je;
                }
                opOrder = (OpOrder)op;
                opVisitor.orderByExpr.addAll(opOrder.getConditions());
                op = ((OpOrder) op).getSubOp();
                m_orderByVars = opVisitor.getOrderByVars();
                Var varTmp;
                // Order-by variables missing from the projection are appended, so the value join
                // decodes them and the ORDER BY can read their columns.
                for (String varName : m_orderByVars) {
                    varTmp = Var.alloc(varName);

                    // add in, later on, we just reproject these variables
                    if (!projVars.contains(varTmp)) {
                        ms_log.debug("outergenerator: not in projVars. add it ", varTmp);
                        projVars.add(varTmp);
                        setProjVars.add(varTmp);

                    } else {
                        ms_log.debug("outergenerator: already in projVars. skip it ", varTmp);
                    }
                }
            }

			// The slice is only recorded here. LIMIT and OFFSET are applied by the rownum wrappers
			// built below.
			if (op instanceof OpSlice) {
				opSlice = (OpSlice) op;
				op = ((OpSlice) op).getSubOp();

			}
		}

		// let's map the var to value aliases, skip NULL vars
		int i = 0;
		// Aliases skip NULL variables only. For example, projVars [a, b, c] with b NULL gives a->0
		// and c->1.
		for (Var v : this.projVars) {
			if (!this.projNullVars.contains(v)) {
				(this.varToValue$AliasMap).put(v, i++);
			}
		}

		ms_log.debug("outerGen projvars: " + projVars.toString());
		ms_log.debug("outerGen projNullvars: " + projNullVars.toString());

		StringBuilder sb = new StringBuilder();

		// generateProjectList opens the wrapper subqueries, so the closing parentheses appended
		// below must match which of opSlice and opOrder are set.
		generateProjectList(sb, op, opSlice, opOrder);

		sb.append(" FROM (");

		// setQlRewrite must be called before generateSQL for its flag to reach InnerGenerator.
		InnerGenerator gis = new InnerGenerator(gos, ooe, setProjVars,
				projNullVars, 1);
		sb.append(gis.generateSQL(op, m_qlRewrite));

		sb.append(") t0 ");

		// FROM entries follow t0 in projVars order and use the same numbering as the alias map.
		generateRDFValueFromClause();
		for (int idx = 0; idx < fromClauses.size(); idx++) {
			sb.append(",").append(fromClauses.get(idx));
		}

		generateRDFValueWhereClause(sb, op);

		String ap = ooe.getAP();
		boolean bHasAP = null != ap && ap.trim().length() > 0;

		if (opSlice != null) {
			if (ms_log.isDebugEnabled()) {
				ms_log.debug("OuterGenerator: len "
						+ (opSlice.getLength() == (-Long.MAX_VALUE - 1L) ? "NO LIMIT"
								: opSlice.getLength()) + ", start "
						+ opSlice.getStart());
			}

			// Renders the ORDER BY inside the ORDER wrapper's subquery, then closes that subquery.
			if (opOrder != null) {
            	sb.append(opVisitor.generateOrderByClause()).append(")");
            }

            // Closes the "inner.* from (" opened in generateProjectList.
            sb.append(" ) inner ");

			// The additional predicate filters the rows before the row cap counts them.
			if (bHasAP) {
				sb.append(" where (").append(ap).append(" ) ");
			}

			// Long.MIN_VALUE (-Long.MAX_VALUE - 1) marks a slice without LIMIT. Because rownum
			// counts from the first row, the cap is LIMIT plus OFFSET: LIMIT 10 OFFSET 20 gives
			// rownum <= 30, and the outer filter $RDFROWNUM > 20 then keeps rows 21 to 30.
			long limit = opSlice.getLength();

			if (limit != (-Long.MAX_VALUE - 1L)) {
				if (opSlice.getStart() >= 0) {
					limit += opSlice.getStart();
				}

				sb.append(bHasAP ? " and" : " where").append(" rownum <= ").append(limit);
			}

			sb.append(" ) ");

			// The $RDFROWNUM column is selected only when start is above zero, which is exactly
			// when this filter is added.
			if (opSlice.getStart() > 0) {
				sb.append(" where \"$RDFROWNUM\"" + " > ")
						.append(opSlice.getStart());
			}
		} else {
			if (opOrder != null) {
                sb.append(opVisitor.generateOrderByClause()).append(")");
            }
        }

		// Without a slice, the additional predicate is applied by wrapping the complete statement.
		if (bHasAP && opSlice == null) {
			return new StringBuilder().append(" SELECT * FROM (").append(sb).append(") WHERE (").append(ap).append(" ) ");
		}

		return sb;
	}

	/**
	 * Adds one RDF_VALUE$ alias per decoded variable. With the cache on, variables outside ORDER
	 * BY get no join but still consume a number, matching the alias map, while NULL variables
	 * consume none. For example, [a cached, b NULL, c] yields only v1, for c, just as the map
	 * gives c->1.
	 */
	private void generateRDFValueFromClause() {
		String prefix = gos.getOracleModelBase().getNetworkPrefix();

		// for each var create a v$value
		int i = 0;
		for (Var v : (this.projVars)) {

			if (Parameters.getInstance().isCacheOn()
                    && !m_orderByVars.contains(v.getName())
                    && !this.projNullVars.contains(v)) {
				i++;
				continue;
			}

			if (this.projNullVars.contains(v)) {
				continue;
			}
			(this.fromClauses).add(" " + prefix + "RDF_VALUE$ v" + i++);
		}
	}

	/**
	 * Walked over the whole tree. An OPTIONAL anywhere, as a left join or a conditional, turns
	 * every value join into an Oracle (+) outer join, so rows with unbound ids are kept.
	 */
	private static class CheckOptionalVisitor extends OpVisitorBase {
		boolean hasOptional = false;

		public void visit(OpLeftJoin opLeftJoin) {
			ms_log.debug(" has OPTIONAL, don't use outer join with values");
			hasOptional = true;
		}

		public void visit(OpConditional opCond) {
			ms_log.debug(" has OPTIONAL, don't use outer join with values");
			hasOptional = true;
		}

	}

	/**
	 * The original projection, fixed at the start of generateSQL before order-by variables are
	 * appended.
	 */
	private Object[] m_oaOldProjVars;

	/**
	 * Generate the projection (select) list. An inner part gathers the id's
	 * from the triples table, and the outer query is assumed to have a
	 * subquery called t0. It then uses the value table to translate the id to
	 * the VALUE FIELDS (VALUE_TYPE, LITERAL_TYPE, LANGUAGE_TYPE, TEXT).
	 * Variables that are not projected by the inner query are added as const
	 * nulls.
	 *
	 * @param sb
	 */
	private void generateProjectList(StringBuilder sb, Op op, OpSlice opSlice,
			OpOrder opOrder) {
		boolean first = true;

		// With a slice, two wrappers open. The outermost selects the original variables' columns,
		// and the next adds rownum over the rows of "inner".
		if (opSlice != null) {
			sb.append(" SELECT ").append(getVarsWithoutDecode()).append(" FROM ( ");
			sb.append(" SELECT ");
			if (opSlice.getStart() > 0) {
				sb.append(" rownum as \"$RDFROWNUM\", ");
			}

			sb.append(" inner.* from ( ");
		}

		if (opOrder != null) {
			// m_guide is filled only by the first select list written, which is the outermost one,
			// so it describes the columns the caller reads.
			boolean wasEmptyGuide = m_guide.size() == 0;

			sb.append(" SELECT ");

			// The ORDER wrapper re-selects only the original variables, dropping the order-by
			// variables added for sorting. Each variable is one id column when cached and not
			// sorted on, and five columns otherwise.
			for (int idx = 0; idx < m_oaOldProjVars.length; idx++) {
				Var v = (Var) m_oaOldProjVars[idx];

				if (idx > 0) {
					sb.append(",");
				}

				String varName = v.getName();

				if (Parameters.getInstance().isCacheOn() &&
                        !m_orderByVars.contains(varName)) {
					sb.append(" ").append(varName).append(" ");
					if (wasEmptyGuide)
						m_guide.add(OracleSemQueryPlan.CONST_ONE_COL);
				} else {
					// 5 columns
					sb.append("  ").append(varName).append("$RDFVTYP, ");
					sb.append(" ").append(varName).append("$RDFLTYP, ");
					sb.append(" ").append(varName).append("$RDFLANG, ");
					sb.append(" ").append(varName).append("$RDFCLOB, ");
					sb.append(" ").append(varName).append(" ");

					if (wasEmptyGuide)
						m_guide.add(OracleSemQueryPlan.CONST_FIVE_COL);
                }
			}

			sb.append(" FROM ( ");
		}

		// Innermost value select: the hint, the optional query-id comment and DISTINCT precede the
		// column list.
		sb.append(" SELECT /*+ "+ buildHint() +" */ ");
        if (this.ooe.getQID() > 0 && Parameters.getInstance().addQID())
            sb.append(" /* ORASEM_QID_").append(this.ooe.getQID()).append(" */ ");

		sb.append((this.useDistinct) ? "DISTINCT " : "");

		// here is to project all variables, including order by vars
		if (projVars == null || projVars.isEmpty()) {
			// It is possible no variables (in outerproj) is selected
			// (filter operation with no var operands)
			// create a dummy column.
			sb.append(" 1 ");
		} else {
			boolean wasEmptyGuide = m_guide.size() == 0;

			first = true;

			for (Var v : projVars) {
				if (first) {
					first = false;
				} else {
					sb.append(", \n");
				}

				// Column names are formatVar's output without its first character.
				String varName = (OracleSemQueryPlan.formatVar(v)).substring(1);

				// NULL variables keep the same one-column or five-column shape as bound ones, so
				// the layout recorded in m_guide holds.
				if (projNullVars.contains(v)) {
					if (Parameters.getInstance().isCacheOn() && !m_orderByVars.contains(v.getName())) {
						if (wasEmptyGuide)
							m_guide.add(OracleSemQueryPlan.CONST_ONE_COL);
						sb.append(" NULL AS ").append(varName).append(" ");
					} else {
						if (wasEmptyGuide)
							m_guide.add(OracleSemQueryPlan.CONST_FIVE_COL);

						sb.append(" NULL as ").append(varName)
								.append("$RDFVTYP, ");
						sb.append(" NULL as ").append(varName)
								.append("$RDFLTYP, ");
						sb.append(" NULL as ").append(varName)
								.append("$RDFLANG, ");
						sb.append(" NULL as ").append(varName)
								.append("$RDFCLOB, ");
						sb.append(" NULL as ").append(varName).append(" ");
					}

					continue;
                }

				// regular project vars. 5 columns
				int suffix = varToValue$AliasMap.get(v);

				// With the cache on, variables that are not sorted on pass t0's id through
				// undecoded.
				if (Parameters.getInstance().isCacheOn()
                        && !m_orderByVars.contains(varName)) {
					sb.append(" ").append(varName).append(" ");

					if (wasEmptyGuide)
						m_guide.add(OracleSemQueryPlan.CONST_ONE_COL);
					continue;
				} else {
					if (wasEmptyGuide)
						m_guide.add(OracleSemQueryPlan.CONST_FIVE_COL);
					// regular columns
					sb.append(" ( CASE WHEN v").append(suffix)
							.append(".VALUE_TYPE = 'UR' THEN 'URI' ");
					sb.append("  WHEN v").append(suffix)
							.append(".VALUE_TYPE = 'BN' THEN 'BLN' ");
					sb.append("  WHEN v").append(suffix)
							.append(".VALUE_TYPE IS NULL THEN NULL ");
					sb.append("  ELSE 'LIT' END ) ").append(varName)
							.append("$RDFVTYP, ");

					sb.append("v").append(suffix).append(".literal_type ")
							.append(varName).append("$RDFLTYP, ");

					sb.append("v").append(suffix).append(".language_type ")
							.append(varName).append("$RDFLANG, ");
					// The long value is dropped under DISTINCT, because Oracle cannot apply
					// DISTINCT to LOB columns. It is also dropped under hint use or either
					// skip-CLOB setting.
					if (useDistinct || ooe.getUseHint() || ooe.getSkipClob()
                            || Parameters.getInstance().isSkipClob()) {
						sb.append("null as ").append(varName)
								.append("$RDFCLOB, ");
					} else {
						sb.append("v").append(suffix).append(".long_value ")
								.append(varName).append("$RDFCLOB, ");
					}

					// Blank node labels are rebuilt as '_:' plus the part of value_name after the
					// first 'm' found from position 4. Other terms use value_name as is.
					sb.append("  decode(").append("v").append(suffix)
							.append(".VALUE_TYPE, 'BN',");
					sb.append("('_:'||substr(").append("v").append(suffix)
							.append(".value_name, ");
					sb.append("instr(").append("v").append(suffix)
							.append(".value_name,'m',4)+1)), ");
					sb.append("v").append(suffix).append(".value_name)  ");

					sb.append(" ").append(varName).append("  ");
				}
			}
		}

	}

	// Get a formatted string of all originally projected vars
	private String getVarsWithoutDecode() {
		// Outermost select list of the slice form. It appends to m_guide unconditionally and is
		// written first, so it fills the guide before the other lists check it. The CLOB column is
		// nulled under the same conditions as in the value select.
		StringBuffer sb = new StringBuffer();

		for (int idx = 0; idx < m_oaOldProjVars.length; idx++) {
			Var v = (Var) m_oaOldProjVars[idx];
			
			if (idx > 0)
				sb.append(", \n");
			
			String szVarName = OracleSemQueryPlan.formatVar(v).substring(1);

			if (Parameters.getInstance().isCacheOn() &&
                    !m_orderByVars.contains(v.getName())) {
				sb.append(" ").append(szVarName).append(" ");
				m_guide.add(OracleSemQueryPlan.CONST_ONE_COL);
			} else {
				m_guide.add(OracleSemQueryPlan.CONST_FIVE_COL);
				if (useDistinct || ooe.getUseHint() || ooe.getSkipClob()
                        || Parameters.getInstance().isSkipClob()) {
					sb.append(" ")
							.append(szVarName).append("$RDFVTYP,")
							.append(szVarName).append("$RDFLTYP,")
							.append(szVarName).append("$RDFLANG, NULL AS ")
							.append(szVarName).append("$RDFCLOB,")
							.append(szVarName).append(" ");
				} else {
					sb.append(" ")
							.append(szVarName).append("$RDFVTYP,")
							.append(szVarName).append("$RDFLTYP,")
							.append(szVarName).append("$RDFLANG,")
							.append(szVarName).append("$RDFCLOB,")
							.append(szVarName).append(" ");
				}
			}
		}

		return sb.toString();
	}

	// Builds the optimizer hint text, replacing ?var references with value table aliases
	private String buildHint() {
 		StringBuilder sb = new StringBuilder();
		// The hint comes from the ORACLE_SEM_HT_NS entry of the general hint map. An empty map
		// leaves the hint empty.
		String hint = "";
		if (!ooe.getGeneralHint().isEmpty()) {
			hint = (String) ooe.getGeneralHint().get((Object) "ORACLE_SEM_HT_NS");
			ms_log.debug("buildHint: top level ", hint);
		}

		if (hint != null) {
			hint = hint.trim();
			if (hint.length() > 0) {
				// Each ?name in the hint is replaced by its value alias. For example, 'USE_NL(?x
				// ?y)' with x->0 and y->1 becomes 'USE_NL(v0 v1)'.
				Pattern pattern = Pattern.compile("\\?[\\w]+");
				Matcher matcher = pattern.matcher(hint);

				boolean found = false;

				while (matcher.find()) {
					String match = matcher.group();
					if (ms_log.isDebugEnabled()) {

						ms_log.debug("found the text \"" + match + "\" starting at index " + matcher.start() + "  and ending at index "
								+ matcher.end());
						ms_log.debug("variable found:" + match.substring(1));
					}
					found = true;
					Var var = Var.alloc(match.substring(1));

					// The lookahead stops ?x from also rewriting the start of ?xy. Every
					// occurrence is replaced at once, because the matcher keeps scanning the
					// unmodified text and later finds of the same name change nothing.
					hint = hint.replaceAll(Pattern.quote(match) + "(?!\\w)",
							Matcher.quoteReplacement("v" + varToValue$AliasMap.get(var)));
				}

				if (!found) {
					ms_log.debug("No match found.%n");
				}
			}
		}

		if (hint != null && hint.trim().length() > 0) {
			sb.append(" ").append(hint).append(" ");
		}

		// RESULT_CACHE, and LEADING(t0), which makes the id subquery the first table in the join
		// order, are added from executor flags.
		if(ooe.getUseResultCache()) {
			sb.append(" RESULT_CACHE ");
		}

		if(ooe.getUseOrdered()) {
			sb.append(" LEADING(t0) ");
		}

		return sb.toString();
    }


	private void generateRDFValueWhereClause(StringBuilder sb, Op op) {
		// if op has a left join (which is from optional constructs),
		// the join with the value table uses (+) outer join.

		CheckOptionalVisitor visitor = new CheckOptionalVisitor();
		// OPTIONAL is detected once for the whole tree before any join is written.
		OpWalker.walk(op, visitor);

		// Joins are written only for variables that have an alias in FROM. NULL variables, and
		// cached variables that are not sorted on, are skipped by the same rules as in
		// generateRDFValueFromClause.
		for (Var v : projVars) {
			if (this.projNullVars.contains(v))
				continue;

			if (Parameters.getInstance().isCacheOn()
                    && !m_orderByVars.contains(v.getName())) {
				continue;
			}

			StringBuilder sb1 = new StringBuilder();
			// For example, this produces v0.value_id(+) = t0.x when the query has an OPTIONAL.
			sb1.append(" v").append(varToValue$AliasMap.get(v))
					.append(".value_id" + ((visitor.hasOptional) ? "(+)" : ""))
					.append(" = ").append("t0.")
					.append(OracleSemQueryPlan.formatVar(v).substring(1));
			this.outerWhereClauses.add(sb1.toString());
		}

		// The first predicate opens WHERE and the rest are joined with AND. With no predicates, no
		// WHERE is written.
		for (int idx = 0; idx < this.outerWhereClauses.size(); idx++) {
			if (idx == 0) {
                sb.append(" \n WHERE ");
            } else {
				sb.append(" \n AND ");
			}

			sb.append(this.outerWhereClauses.get(idx));
		}
	}

	/**
	 * Returns the original projection, without the order-by variables appended for sorting.
	 */
	public Object[] getProjVars() {
		return m_oaOldProjVars;
	}

	public Set<String> getOrderByVars() {
		return m_orderByVars;
	}

	/**
	 * One entry per column group of the outermost select list: CONST_ONE_COL for an undecoded id
	 * and CONST_FIVE_COL for the five decoded columns.
	 */
	private List<String> m_guide = new ArrayList<String>();

	public List<String> getGuide() {
		return m_guide;
	}

	/**
	 * Passed to InnerGenerator.generateSQL, so it must be set through setQlRewrite before
	 * generateSQL runs.
	 */
	boolean m_qlRewrite = false;

	public void setQlRewrite(boolean b) {
		m_qlRewrite = b;
	}


}
