/*
 * Holds a conjunctive query as a head pattern plus a body made of pattern lists, and is rewritten
 * in place during unification. Every method that walks the body reads only element 0 of each inner
 * list, so each inner list must hold at least one pattern. AbstractUnifier.reduce sets the head,
 * the body and a copied variable map, then calls classifyTerms, which re-tags each body variable
 * by whether it is in the head and how often it occurs in the body. removeRedundantPatterns drops
 * duplicate and subsumed entries and then re-tags the terms.
 */
package oracle.spatial.rdf.client.ql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.spatial.rdf.client.jena.SimpleLog;

/**
 * ConjunctiveQuery
 */

public class ConjunctiveQuery 
{
	/**
	 * Returns the field itself, not a copy, so adding to or removing from this list changes the
	 * query.
	 */
	public List<List<QueryPattern>> getQueryPatterns()
	{
		return m_queryPatterns;
	}
	
	
	static SimpleLog ms_log = SimpleLog.getLog(ConjunctiveQuery.class);
	
	
	/**
	 * Each inner list is one body entry; only its first pattern is read by the methods here.
	 */
	private List<List<QueryPattern>> m_queryPatterns = new ArrayList<List<QueryPattern>>();
	/**
	 * Not part of equals or hashCode.
	 */
	private boolean m_visited = false;
	private QueryPattern m_head;
	
	boolean isVisited()
	{
		return m_visited;
	}
	
	void setVisited(boolean visited)
	{
		m_visited = visited;
	}

	public QueryPattern getHead()
	{
		return m_head;
	}
	
	/**
	 * Replaced by a copy in setUnificationVarMap; the copy constructor leaves it as this fresh
	 * empty map.
	 */
	private Map<Term, Term> m_unificationVarMap = new HashMap<Term, Term>();

	public Map<Term, Term> getUnificationVarMap() {
		return m_unificationVarMap;
	}

	public ConjunctiveQuery()
	{
		
	}
	
	/**
	 * Deep-copies the head and body patterns through the QueryPattern copy constructor; the
	 * unification map and visited flag are not copied, so the copy starts with an empty map and
	 * false.
	 */
	ConjunctiveQuery(ConjunctiveQuery workingQuery)
	{
		this.m_head = new QueryPattern(workingQuery.getHead());
		this.m_queryPatterns = new ArrayList<List<QueryPattern>>();
		for (List<QueryPattern> qpList: workingQuery.getQueryPatterns() )
		{
			List<QueryPattern> newQpList = new ArrayList<QueryPattern>();
			for (QueryPattern qp: qpList)
			{
				newQpList.add(new QueryPattern(qp));
			}
			m_queryPatterns.add(newQpList);
		}
	}
	
	public void setHead(QueryPattern head)
	{
		this.m_head = head;
	}
	
	void setPatterns(List<List<QueryPattern>> body)
	{
		this.m_queryPatterns = body;
	}
	
	/**
	 * Wraps the pattern in a new one-element list, which keeps every inner list non-empty.
	 */
	public void addPattern(QueryPattern pattern)
	{
		List<QueryPattern> l = new ArrayList<QueryPattern>();
		l.add(pattern);
		m_queryPatterns.add(l);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Query [m_bodypatterns=");
		// Shows only the first pattern of each non-empty entry.
		for (List<QueryPattern> unionList: m_queryPatterns)
		{
			if (unionList.size() > 0)
			{
				sb.append(unionList.get(0) + ", ");
			}
		}
		sb.append(" m_head=" + m_head  + "]");
		return sb.toString();
	}


	/**
	 * For each non-constant term in an entry's first pattern: if a head variable has the same
	 * value, the term becomes kind 2. Otherwise it becomes kind 0 when that value occurs as a
	 * variable more than once across all entries, kind 1 when once, and stays unchanged when zero.
	 * Counting reads terms already rewritten earlier in the same pass. Example: a value found as a
	 * variable in two body patterns and absent from the head gets kind 0.
	 */
	void classifyTerms()
	{
		// Go through all patterns, see if they contain bound terms
		// and classify them
		for (List<QueryPattern> la : m_queryPatterns)
		{
			QueryPattern a = la.get(0);
			
			for (int i = 0; i < a.getTerms().size(); i++)
			{
				Term t = a.getTerms().get(i);
				if (!t.isConstant())
				{
					// check for variable in distinguished set
					boolean inHead = false;
					for (Term headTerm: m_head.getTerms())
					{
						if (headTerm.getValue().equals(t.getValue()) && headTerm.isVariable())
						{
							inHead = true;
						}
					}
					
					int occurrences = 0;
					for (List<QueryPattern> lBodypattern: m_queryPatterns)
					{
						QueryPattern bodypattern = lBodypattern.get(0);
						for (Term bodyTerm: bodypattern.getTerms())
						{
							if (bodyTerm.getValue().equals(t.getValue()) && bodyTerm.isVariable())
							{
								occurrences++;
							}
						}						
					}
					
					if (inHead)
					{
						a.getTerms().set(i, Term.getInstance(2, t.getValue()));	
					}
					else if (occurrences > 1)
					{
						a.getTerms().set(i, Term.getInstance(0, t.getValue()));		
					}
					else if (occurrences == 1)
					{
						a.getTerms().set(i, Term.getInstance(1, t.getValue()));	
					}
				}
			}
			
		}
	}


	/**
	 * Copies the entries into a new HashMap so later changes to the caller's map do not reach this
	 * query; keys and values themselves are shared.
	 */
	void setUnificationVarMap(Map<Term, Term> varSubstMap)
	{
		Map<Term, Term> newMap = new HashMap<Term, Term>();
		newMap.putAll(varSubstMap);
		this.m_unificationVarMap = newMap;
	}
	
	
	
	/**
	 * First keeps only the first of any entries whose first patterns are equal. It then compares
	 * each pair i<k: if i's pattern subsumes k's, k is marked; else if k's subsumes i's, i is
	 * marked, so when each subsumes the other only k goes. Marked entries are removed by list
	 * equality, and terms are re-tagged because occurrence counts have changed.
	 */
	void removeRedundantPatterns(OptimizedUnifier unif)
	{
		ms_log.debug("removeRedundantPatterns: starts");
		// Collect all unique getQueryPatterns()
		List<List<QueryPattern>> uniqueBodypatterns = new ArrayList<List<QueryPattern>>();
		for (int i = 0; i < m_queryPatterns.size(); i++)
		{
			boolean found = false;
			for (int k = 0; k < uniqueBodypatterns.size(); k++)
			{
				if (uniqueBodypatterns.get(k).get(0).equals(m_queryPatterns.get(i).get(0)))
				{
					if ( ms_log.isDebugEnabled() )
					{
						ms_log.debug("removeRedundantpatterns: duplicate pattern found: " + m_queryPatterns.get(i).get(0) + " in Query " + this);
					}
					found = true;
				}
			}
			if (!found)
			{
				uniqueBodypatterns.add(m_queryPatterns.get(i));
			}
		}
		m_queryPatterns = uniqueBodypatterns;
		
		// Remove redundant atoms
		List<List<QueryPattern>> redundantBodypatterns = new ArrayList<List<QueryPattern>>();
		for (int i = 0; i < m_queryPatterns.size(); i++)
		{
			for (int k = i +1; k < m_queryPatterns.size(); k++)
			{
				// check if patterns[k] is redundant w.r.t patterns[i]
				if (unif.doesSubsume(m_queryPatterns.get(i).get(0), m_queryPatterns.get(k).get(0)))
				{
					redundantBodypatterns.add(m_queryPatterns.get(k));
					if ( ms_log.isDebugEnabled() )
					{
						ms_log.debug("removeRedundantpatterns: removing pattern " 
								+ m_queryPatterns.get(k).get(0) + " from Query " + this);
					}
				} 
				else if (unif.doesSubsume(m_queryPatterns.get(k).get(0), m_queryPatterns.get(i).get(0)))
				{
					redundantBodypatterns.add(m_queryPatterns.get(i));
					if ( ms_log.isDebugEnabled() )
					{
						ms_log.debug("removeRedundantpatterns: removing pattern " 
								+ m_queryPatterns.get(i).get(0) + " from Query " + this);
					}
				}
			}
		}
		
		
		m_queryPatterns.removeAll(redundantBodypatterns);
		
		classifyTerms();
		
		ms_log.debug("removeRedundantPatterns: done");
	}

	/**
	 * Hashes the same three fields that equals compares: body, head and unification map.
	 */
	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((m_queryPatterns == null) ? 0 : m_queryPatterns
						.hashCode());
		result = prime * result + ((m_head == null) ? 0 : m_head.hashCode());
		result = prime
				* result
				+ ((m_unificationVarMap == null) ? 0 : m_unificationVarMap
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ConjunctiveQuery other = (ConjunctiveQuery) obj;
		if (m_queryPatterns == null) 
		{
			if (other.m_queryPatterns != null)
				return false;
		} 
		else if (!m_queryPatterns.equals(other.m_queryPatterns))
			return false;
		if (m_head == null) {
			if (other.m_head != null)
				return false;
		} 
		else if (!m_head.equals(other.m_head))
			return false;
		if (m_unificationVarMap == null) {
			if (other.m_unificationVarMap != null)
				return false;
		} 
		else if (!m_unificationVarMap.equals(other.m_unificationVarMap))
			return false;
		return true;
	}

	/**
	 * Returns false at the first entry whose first pattern reports an unbound property or class
	 * pattern, and true for an empty body.
	 */
	boolean isAllPredicateAndObjectBound()
	{
		for (int idx =0; idx < getQueryPatterns().size(); idx++)
		{
			QueryPattern p = getQueryPatterns().get(idx).get(0);
			if (p.isUnboundPropertyOrClassPattern())
			{
				return false;
			}
		}
		return true;
	}
}
