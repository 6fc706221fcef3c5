package oracle.spatial.rdf.client.ql;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.spatial.rdf.client.jena.Parameters;
import oracle.spatial.rdf.client.jena.SimpleLog;

/**
 * AbstractUnifier
 * 
 *
 */
abstract class AbstractUnifier 
{
	
	static SimpleLog ms_log = SimpleLog.getLog( AbstractUnifier.class );

	/**
	 * unify queries
	 * 
	 * @param query
	 * @return list of queries
	 */
	abstract List<ConjunctiveQuery> unify(ConjunctiveQuery query);
	
	/**
	 * Replace all the variables in input by their unification variables
	 * 
	 * @param input
	 * @return
	 */
	protected List<QueryPattern> replaceVars(List<QueryPattern> input, Map<Term, Term> varSubstMap)
	{
		// A new list is built, and neither input nor its patterns are modified.
		List<QueryPattern> ret = new ArrayList <QueryPattern>();
		
		for(QueryPattern atom: input)
		{
			Term subject = replaceVars(atom.getSubject(), varSubstMap);
			Term predicate = replaceVars(atom.getPredicate(), varSubstMap);
			Term object = replaceVars(atom.getObject(), varSubstMap);
			// Each rebuilt pattern carries only its subject, predicate and object.
			ret.add(new QueryPattern(subject,predicate, object));
		}
		
		return ret;
	}
	
	/**
	 * Follows the substitution chain until a term maps to nothing or to itself. For example, with
	 * {?x->?y, ?y->?z, ?z->?z}, ?x becomes ?z. Constants are returned unchanged. If the map holds
	 * a cycle longer than one term, this loop never ends.
	 */
	protected Term replaceVars(Term inputTerm, Map<Term, Term> varSubstMap)
	{
		if (inputTerm.isVariable() && varSubstMap.get(inputTerm)!=null)
		{
			Term mapping = varSubstMap.get(inputTerm);
			while(varSubstMap.get(mapping)!=null && !varSubstMap.get(mapping).equals(mapping))
			{
				mapping = varSubstMap.get(mapping);
			}
			return mapping;
		}
		else 
			return inputTerm;
	}
	
	/**
	 * Replaces Query workingQuery by its reduction w.r.t. the set atomsToReduce and
	 * a best unifier unif
	 * @param workingQuery Query to be reduced
	 * @param toSkip subset of atoms in workingQuery to be reduced
	 * @param unified atom that result from unification
	 * @param varSubstMap map of variables to themselves after unification
	 */
	protected ConjunctiveQuery reduce (ConjunctiveQuery workingQuery,
			Set<QueryPattern> toSkip, 
			QueryPattern unified,
			Map<Term, Term> varSubstMap)
	{
		if(ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn() )
		{
			ms_log.debug("reduce: start");
		}
		
		// One resulting head
		ConjunctiveQuery newQuery = new ConjunctiveQuery();
		List<Term> newHeadTerms = new ArrayList<Term>();
		for (Term t: workingQuery.getHead().getTerms())
		{
			Term tNew = replaceVars(t, varSubstMap);
			if ( tNew.isVariable() )
			{
				// variables in the head become distinguished
				tNew = Term.getInstance(2, tNew.getValue());
			}
			newHeadTerms.add(tNew);
		}
		
		newQuery.setHead(new  QueryPattern(newHeadTerms));
		
		// Keep only those patterns that do not get reduced
		List<List<QueryPattern>> newQueryPatterns = new ArrayList<List<QueryPattern>>();
		for (int i = 0; i < workingQuery.getQueryPatterns().size(); i++)
		{
			// Only the first pattern of each union list is tested against toSkip, and a matching
			// list is dropped whole.
			if (!toSkip.contains(workingQuery.getQueryPatterns().get(i).get(0)))
			{
				List<QueryPattern> newAtomList = replaceVars(workingQuery.getQueryPatterns().get(i), varSubstMap);
				newQueryPatterns.add(newAtomList);
			}
		}
		List<QueryPattern> newList = new ArrayList<QueryPattern>();
		// The unified pattern is appended last, as a list of its own.
		newList.add(unified);
		newQueryPatterns.add(newList);

		// setUnificationVarMap copies the map, so later changes to varSubstMap do not reach
		// newQuery.
		newQuery.setUnificationVarMap(varSubstMap);
		newQuery.setPatterns(newQueryPatterns);
		// This must run after the head and patterns are set, because it reads both.
		newQuery.classifyTerms();
		
		if(ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn() )
		{
			ms_log.debug("reduce: done");
		}
		
		return newQuery;
	}
	
}
