/*
 * Holds one triple pattern as a three-term list in subject, predicate, object order and classifies
 * it by which positions are constant or bound, which lets the unifier map it to a construct.
 * Equality, hashing and ordering depend on the terms alone, never on the visited flag.
 */
package oracle.spatial.rdf.client.ql;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.spatial.rdf.client.jena.SimpleLog;

public class QueryPattern implements Comparable<Object> {
	/**
	 * The hash follows the term list alone, matching equals; altering the list from getTerms
	 * changes both, so a pattern held in a hash set must not be changed.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_terms == null) ? 0 : m_terms.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof QueryPattern))
			return false;
		QueryPattern other = (QueryPattern) obj;
		if (m_terms == null) {
			if (other.m_terms != null)
				return false;
		} else if (!m_terms.equals(other.m_terms))
			return false;
		return true;
	}

	static SimpleLog ms_log = SimpleLog.getLog(QueryPattern.class);

	private List<Term> m_terms = new ArrayList<Term>();

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Term> getTerms() {
		return m_terms;
	}
	private boolean m_visited = false;

	boolean isVisited() {
		return m_visited;
	}

	void setVisited(boolean visited) {
		m_visited = visited;
	}

	@Override
	public String toString() {
		return "\n QueryPattern [m_terms=" + m_terms + " m_visited="
				+ m_visited + "]";
	}

	public QueryPattern(Term sub, Term pred, Term obj) {
		m_terms.add(sub);
		m_terms.add(pred);
		m_terms.add(obj);
	}

	/**
	 * Copies the term references into a new list, so later changes to either list stay separate
	 * while the Term objects are shared.
	 */
	QueryPattern(QueryPattern pattern) {
		for (int i = 0; i < pattern.m_terms.size(); i++) {
			m_terms.add(pattern.m_terms.get(i));
		}
	}

	/**
	 * Keeps the given list itself, so the caller's later changes show through; the getters assume
	 * at least three elements.
	 */
	public QueryPattern(List<Term> terms) {
		m_terms = terms;
	}

	public Term getPredicate() {
		return m_terms.get(1);
	}

	public boolean isClassPattern() {
		return getPredicate().equals(Term.getRdfTypeInstance());
	}

	public Term getSubject() {
		return m_terms.get(0);
	}

	public Term getObject() {
		return m_terms.get(2);
	}

	/*
	 * constant property in the predicate position
	 */
	boolean isPropertyPattern() {
		return (getPredicate().isConstant() && !isClassPattern());
	}

	public boolean isBoundPropertyPattern() {
		return (isPropertyPattern() &&
                (getSubject().isConstant() || getSubject().isBoundVar()) &&
                (getObject().isConstant() || getObject().isBoundVar()));
	}

        /**
         * Bound subject with unbound object, as in (a p ?y); the next two methods cover the
         * mirrored shape and the fully open one.
         */
        public boolean isUnboundObjectPropertyPattern() {
		return (isPropertyPattern() && getSubject().isBound() && !getObject()
				.isBound());
	}

	public boolean isUnboundSubjectPropertyPattern() {
		return (isPropertyPattern() && !getSubject().isBound() && getObject()
				.isBound());
	}

	public boolean isUnboundSubjectObjectPropertyPattern() {
		return (isPropertyPattern() && !getSubject().isBound() && !getObject()
				.isBound());
	}

	Set<Term> getBoundTerms() {
		Set<Term> ret = new HashSet<Term>();
		if (getSubject().isBound())
			ret.add(getSubject());
		if (getObject().isBound())
			ret.add(getObject());
		return ret;
	}

	@Override
	public int compareTo(Object o) {
		// Casts the argument, so a non-QueryPattern throws ClassCastException; terms are compared
		// left to right and the first difference decides.
		QueryPattern other = (QueryPattern) o;
		for (int i = 0; i < m_terms.size(); i++) {
			if (m_terms.get(i).compareTo(other.m_terms.get(i)) != 0)
				return m_terms.get(i).compareTo(other.m_terms.get(i));
		}
		return 0;
	}

	Construct convertPatternToConstruct(boolean bInvert) {
		// The class check comes first and the bound property check before the one-side-unbound
		// forms; any remaining property shape, such as (?x p ?y), maps to some p.
		if (isClassPattern()) {
			return Construct.createNamed(getObject().getValue());
		} else if (isBoundPropertyPattern()) {
			if (bInvert)
				return Construct.createInvRoleFromNamed(getPredicate().getValue());
			else
				return Construct.createRole(getPredicate().getValue());
		} else if (isUnboundObjectPropertyPattern()) {
			return Construct.createExistential(Construct.createRole(getPredicate().getValue()));
		} else if (isUnboundSubjectPropertyPattern()) {
			return Construct.createExistential(Construct.createInvRoleFromNamed(getPredicate().getValue()));
		} else { // unbound prop pattern here
			return Construct.createExistential(Construct.createRole(getPredicate().getValue()));
		}
	}

        /**
         * True for a variable predicate, or for rdf:type with a non-constant class such as (?x
         * rdf:type ?c).
         */
        public boolean isUnboundPropertyOrClassPattern() {
		if (!getPredicate().isConstant())
			return true;
		if (isClassPattern() && !getObject().isConstant())
			return true;
		return false;
	}
}
