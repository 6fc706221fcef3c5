/*
 * Builds the ORDER BY clause of a SQL query from SPARQL sort conditions. Each sorted variable
 * becomes a series of CASE keys that rank unbound values, blank nodes, URIs, plain literals,
 * numeric literals and temporal literals as separate groups. The keys read the per-variable
 * columns var$RDFVTYP and var$RDFLTYP and the value column named after the variable, so the
 * surrounding query must expose those columns. The three literal keys are emitted only for
 * variables whose '?'-prefixed name is in the set given to the constructor.
 */
package oracle.spatial.rdf.client.jena;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.jena.query.SortCondition;

public class OrderByGenerator {
	static SimpleLog ms_log = SimpleLog.getLog(OrderByGenerator.class);

	/**
	 * setAllowLit must hold names with a leading '?', because lookups use "?" + varName. Both
	 * arguments are stored by reference.
	 */
	public OrderByGenerator(HashSet setAllowLit, List<SortCondition> orderByExpr) {
		this.setAllowLit = setAllowLit;
		this.orderByExpr = orderByExpr;
	}

	String getOrderByAuxiliaryColumns() {
		return m_sbOrderByAuxColumn.toString();
	}

	StringBuffer m_sbOrderByAuxColumn = new StringBuffer();

	List<SortCondition> orderByExpr = new ArrayList<SortCondition>();

	Set setAllowLit = new HashSet();

	/**
	 * Key for temporal literals: xsd:dateTime, xsd:time and xsd:date values are parsed into
	 * timestamps with time zone, so they sort by instant rather than by text. Every other term
	 * gives NULL.
	 */
	private String generateAuxDateTimeColumn(String v) {
		StringBuffer sb = new StringBuffer();
		sb.append(" ( CASE WHEN ").append(v).append("$RDFVTYP = 'LIT' THEN  (");
		sb.append("   CASE WHEN ").append(v)
				.append("$RDFLTYP = 'http://www.w3.org/2001/XMLSchema#dateTime'")
				.append(" THEN to_timestamp_tz(").append(v)
				.append(",'SYYYY-MM-DD\"T\"HH24:MI:SS.FFTZH:TZM')");
		sb.append("        WHEN ").append(v)
				.append("$RDFLTYP = 'http://www.w3.org/2001/XMLSchema#time'")
				.append(" THEN to_timestamp_tz(").append(v)
				.append(",'\"@\"HH24:MI:SS.FFTZH:TZM')");
		sb.append("        WHEN ").append(v)
				.append("$RDFLTYP = 'http://www.w3.org/2001/XMLSchema#date'")
				.append(" THEN to_timestamp_tz(").append(v)
				.append(",'SYYYY-MM-DDTZH:TZM')");
		sb.append("   ELSE NULL END ) ELSE NULL END ) ");

		return sb.toString();
	}

	/**
	 * Produces one WHEN branch of the numeric key. For example, genHelper("x", "integer") tests
	 * x$RDFLTYP against the integer datatype and yields to_number(x).
	 */
	private String genHelper(String v, String type) {
		return new StringBuffer()
				.append("  WHEN ")
				.append(v)
				.append("$RDFLTYP = 'http://www.w3.org/2001/XMLSchema#")
				.append(type).append("'").append(" THEN to_number(").append(v)
				.append(")").toString();
	}

	/**
	 * Only integer, decimal, double and float typed literals get a numeric key. Any other term yields NULL
	 * here and is ordered by the other keys.
	 */
	private String generateAuxNumColumn(String v) {
		StringBuffer sb = new StringBuffer();
		sb.append(" ( CASE WHEN ").append(v).append("$RDFVTYP = 'LIT' THEN  ( CASE ");
		sb.append(genHelper(v, "integer"));
		sb.append(genHelper(v, "decimal"));
		sb.append(genHelper(v, "double"));
		sb.append(genHelper(v, "float"));
		sb.append("  ELSE NULL END ) ELSE NULL END ) ");

		return sb.toString();
	}

	/**
	 * Key for literals whose literal type is NULL; these sort by their text.
	 */
	private String generateAuxPLColumn(String v) {
		StringBuffer sb = new StringBuffer();
		sb.append(" (CASE WHEN  ").append(v).append("$RDFVTYP = 'LIT' THEN  ");
		sb.append("     ( CASE WHEN ").append(v).append("$RDFLTYP IS NULL THEN  ").append(v);
		sb.append("            ELSE NULL END) ");
		sb.append("  ELSE NULL END) ");
		return sb.toString();
	}

	private String generateAuxURIColumn(String v) {
		StringBuffer sb = new StringBuffer();
		sb.append(" ( CASE WHEN ").append(v).append("$RDFVTYP = 'URI' THEN  ").append(v);
		sb.append("  ELSE NULL END) ");

		return sb.toString();
	}

	private String generateAuxBNodeColumn(String v) {
		StringBuffer sb = new StringBuffer();
		sb.append(" (CASE WHEN ").append(v).append("$RDFVTYP = 'BLN' THEN  ").append(v);
		sb.append("  ELSE NULL END) ");

		return sb.toString();
	}

	/**
	 * Unbound key: it is 1 when the variable's value is NULL and NULL otherwise, so a single key
	 * separates the unbound rows.
	 */
	private Object generateAuxNullColumn(String v) {
		StringBuffer sb = new StringBuffer();
		sb.append(" (CASE WHEN ").append(v).append(" is null THEN  1");
		sb.append("  ELSE NULL END) ");

		return sb.toString();

	}

	public String generateOrderByClause() {
		return generateOrderByClause(800);
	}

	/**
	 * A flag of 999 wraps every key in max() and 888 wraps it in min(). A flag of 800, or any
	 * other value, leaves the keys bare.
	 */
	public String generateOrderByClause(int flag) {

		StringBuffer sb = new StringBuffer();

		int idx = 0;
		String v;
		int direction;

		// An empty condition list yields an empty string, without the " order by " keyword.
		for (SortCondition sc : orderByExpr) {
			v = sc.getExpression().getVarName();
			direction = sc.getDirection();

			if (idx++ > 0) {
				sb.append(",");
			} else {
				sb.append(" order by ");
			}

			String szPre = "";
			String szSuf = "";

			if (flag != 800) {
				if (flag == 999) {
					szPre = "max(";
					szSuf = ")";

				} else if (flag == 888) {
					szPre = "min(";
					szSuf = ")";
				}
			}

			// In Jena sort conditions, -1 means descending. The keys run from the literal types
			// down to unbound, each DESC NULLS LAST, so a row is ranked by the first key that is
			// non-NULL for it. For example, a dateTime literal sorts before any URI, and unbound
			// rows come last.
			if (direction == -1) {

				if (setAllowLit.contains("?" + v)) {
					sb.append(szPre).append(generateAuxDateTimeColumn(v))
							.append(szSuf).append(" DESC NULLS LAST, ");
					sb.append(szPre).append(generateAuxNumColumn(v)).append(szSuf)
							.append(" DESC NULLS LAST, ");
					sb.append(szPre).append(generateAuxPLColumn(v)).append(szSuf)
							.append(" DESC NULLS LAST, ");
				}

				sb.append(szPre).append(generateAuxURIColumn(v)).append(szSuf)
						.append(" DESC NULLS LAST, ");
				sb.append(szPre).append(generateAuxBNodeColumn(v)).append(szSuf)
						.append(" DESC NULLS LAST, ");
				sb.append(szPre).append(generateAuxNullColumn(v)).append(szSuf)
						.append(" DESC NULLS LAST ");
			} else {
				// Ascending keys use Oracle's default ASC, which puts NULLs last. The unbound key
				// is 1 only for unbound rows, so those rows come first, followed by blank nodes
				// and URIs. Where literals are allowed, plain, numeric and temporal literals
				// follow, which is the reverse of the descending order.
				sb.append(szPre).append(generateAuxNullColumn(v)).append(szSuf).append(", ");
				sb.append(szPre).append(generateAuxBNodeColumn(v)).append(szSuf).append(", ");
				sb.append(szPre).append(generateAuxURIColumn(v)).append(szSuf).append(" ");
				if (setAllowLit.contains("?" + v)) {
					// This separator is needed because the URI key above ends without a comma.
					sb.append(",");

					sb.append(szPre).append(generateAuxPLColumn(v)).append(szSuf).append(", ");
					sb.append(szPre).append(generateAuxNumColumn(v)).append(szSuf).append(", ");
					sb.append(szPre).append(generateAuxDateTimeColumn(v)).append(szSuf).append(" ");

				}
			}
		}

		return sb.toString();
	}
}
