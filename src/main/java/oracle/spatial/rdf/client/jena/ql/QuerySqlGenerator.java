package oracle.spatial.rdf.client.jena.ql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.spatial.rdf.client.jena.InnerGenerator;
import oracle.spatial.rdf.client.jena.OracleModelBase;
import oracle.spatial.rdf.client.jena.OracleTranslator;
import oracle.spatial.rdf.client.ql.ConjunctiveQuery;
import oracle.spatial.rdf.client.ql.QueryPattern;
import oracle.spatial.rdf.client.ql.Term;

import org.apache.jena.graph.Triple;
import org.apache.jena.sparql.algebra.Op;
import org.apache.jena.sparql.algebra.op.OpBGP;
import org.apache.jena.sparql.core.BasicPattern;
import org.apache.jena.sparql.core.Var;

/**
 * Produces the SQL of one rewritten conjunctive query the way InnerGenerator does for a BGP. Each
 * position of the query is a union group of alternative patterns, so its FROM item tN is the UNION
 * ALL of one sub select per alternative. Each sub select reads the models and entailment as m1, pins
 * its own constants, and returns start_node_id, p_value_id and canon_end_node_id for the terms of
 * the first pattern of the group, whose variables the outer select and WHERE refer to.
 */
class QuerySqlGenerator extends InnerGenerator {

	private static final String[] COLS = { "start_node_id", "p_value_id", "canon_end_node_id" };

	private ConjunctiveQuery m_query;

	QuerySqlGenerator(ConjunctiveQuery query, InnerGenerator ig) {
		super(ig);
		this.m_query = query;
		// The copy constructor shares these lists with ig, and so with the other rewritten queries.
		this.fromClauses = new ArrayList<String>();
		this.innerWhereClauses = new ArrayList<String>();
	}

	/**
	 * Maps each bound variable of the first pattern of group N to its tN columns. Unbound variables
	 * occur once and are not joined.
	 */
	Map<Var, List<String>> getVarOccurrences(ConjunctiveQuery query) {
		Map<Var, List<String>> varOcc = new HashMap<Var, List<String>>();
		for (int iTabAlias = 0; iTabAlias < query.getQueryPatterns().size(); iTabAlias++) {
			List<Term> terms = query.getQueryPatterns().get(iTabAlias).get(0).getTerms();
			for (int k = 0; k < COLS.length; k++) {
				if (terms.get(k).isBoundVar()) {
					Var v = Var.alloc(terms.get(k).getValue());
					if (!varOcc.containsKey(v)) {
						varOcc.put(v, new ArrayList<String>());
					}
					varOcc.get(v).add("t" + iTabAlias + "." + COLS[k]);
				}
			}
		}
		return varOcc;
	}

	/**
	 * The head holds, in projVars order (Rewrite built it from that set), what each projected
	 * variable became in this query: itself, the variable it was unified with, or a constant.
	 */
	@Override
	protected void generateProjectList(StringBuilder sb, Map<Var, List<String>> varOcc, ConjunctiveQuery rule) {
		Map<Var, List<String>> projOcc = new HashMap<Var, List<String>>();
		Iterator<Term> head = rule.getHead().getTerms().iterator();
		for (Var v : projVars) {
			Term t = head.next();
			projOcc.put(v, t.isConstant() ? Collections.singletonList(getConstant(t)) : varOcc.get(Var.alloc(t.getValue())));
		}
		super.generateProjectList(sb, projOcc, rule);
	}

	@Override
	protected void generateFromClause(StringBuilder sb) {
		// For a BGP of one triple InnerGenerator adds " ( <models and entailment> ) t0"; without its
		// alias that is the table each alternative reads.
		allOps = new ArrayList<Op>();
		allOps.add(new OpBGP(BasicPattern.wrap(Collections.singletonList(Triple.ANY))));
		super.generateFromClause(new StringBuilder());
		String models = fromClauses.remove(0);
		models = models.substring(0, models.lastIndexOf(" t0"));
		allOps.clear();

		int iTabAlias = 0;
		for (List<QueryPattern> group : m_query.getQueryPatterns()) {
			StringBuilder sb1 = new StringBuilder(" ( ");
			for (int idx = 0; idx < group.size(); idx++) {
				sb1.append(idx == 0 ? "" : " \n UNION ALL ");
				generateAlternative(sb1, group.get(0), group.get(idx), models);
			}
			fromClauses.add(sb1.append(" ) t").append(iTabAlias++).toString());
		}
		// With allOps empty InnerGenerator only writes the FROM list.
		super.generateFromClause(sb);
	}

	private void generateAlternative(StringBuilder sb, QueryPattern base, QueryPattern alt, String models) {
		sb.append(" SELECT ");
		for (int k = 0; k < COLS.length; k++) {
			// A variable of the base pattern is read where the alternative holds it, e.g. an inverse
			// property swaps subject and object.
			Term t = base.getTerms().get(k);
			int j = (!t.isBoundVar() || alt.getTerms().get(k).equals(t)) ? k : alt.getTerms().indexOf(t);
			sb.append(k == 0 ? "" : ", ").append("m1.").append(COLS[j]).append(" ").append(COLS[k]);
		}
		sb.append(" FROM ").append(models).append(" m1 ");
		String sep = " WHERE ";
		for (int j = 0; j < COLS.length; j++) {
			if (alt.getTerms().get(j).isConstant()) {
				sb.append(sep).append("m1.").append(COLS[j]).append(" = ").append(getConstant(alt.getTerms().get(j)));
				sep = " AND ";
			}
		}
	}

	/**
	 * The constants are pinned inside the alternatives, so only the occurrences of each variable
	 * are equated here, pairwise.
	 */
	void generateWhereClause(StringBuilder sb, Map<Var, List<String>> varOcc) {
		for (List<String> occurrences : varOcc.values()) {
			for (int idx1 = 0; idx1 < occurrences.size(); idx1++) {
				for (int idx2 = idx1 + 1; idx2 < occurrences.size(); idx2++) {
					innerWhereClauses.add(occurrences.get(idx1) + " = " + occurrences.get(idx2));
				}
			}
		}
		for (int idx = 0; idx < innerWhereClauses.size(); idx++) {
			sb.append(idx == 0 ? " \n WHERE " : " \n AND ").append(innerWhereClauses.get(idx));
		}
	}

	/**
	 * With useQLVID Rewrite has stored the value id as "rdfvid:<id>"; otherwise the term holds
	 * Node.toString() and the id is looked up in the SQL.
	 */
	private String getConstant(Term t) {
		if (t.getValue().startsWith("rdfvid:")) {
			return t.getValue().substring("rdfvid:".length());
		}
		String res2vidCompl = "";
		OracleModelBase omb = gos.getOracleModelBase();
		if (omb.isNetworkOwnerDefined() && !omb.isMDSYSnetwork()) {
			res2vidCompl = ",null,null,'" + OracleTranslator.escapeQuote(omb.getNetworkOwner(), 1) + "','"
					+ OracleTranslator.escapeQuote(omb.getNetworkName(), 1) + "'";
		}
		return "oracle_orardf_res2vid('" + OracleTranslator.escapeQuote(t.getValue(), 1) + "'" + res2vidCompl + ") ";
	}
}
