package oracle.spatial.rdf.client.ql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.spatial.rdf.client.jena.SimpleLog;

/**
 * Class implementing the simple unification (atom level unification)
 *
 */
class SimpleUnifierImpl extends AbstractUnifier {
  static SimpleLog ms_log = SimpleLog.getLog(SimpleUnifierImpl.class);

  /**
   * @see AbstractUnifier#unify(ConjunctiveQuery)
   */
  @Override
  public ArrayList<ConjunctiveQuery> unify(ConjunctiveQuery workingQuery) {
    ms_log.debug("unify: starts");
    ArrayList<ConjunctiveQuery> addedQueries = new ArrayList<ConjunctiveQuery>();
    // A query already marked visited yields an empty list, so it adds no new queries.
    if (workingQuery.isVisited()) {
      return addedQueries;
    }
    /* for all possible pairs of atoms*/
    for (int i = 0; i < workingQuery.getQueryPatterns().size(); i++) {
      // Starting k at i + 1 tries each unordered pair of positions once and never pairs a position
      // with itself.
      for (int k = i + 1; k < workingQuery.getQueryPatterns().size(); k++) {
        List<QueryPattern> atomListFirst = workingQuery.getQueryPatterns().get(i);
        List<QueryPattern> atomListSecond = workingQuery.getQueryPatterns().get(k);
        for (QueryPattern firstAtom : atomListFirst) {
          for (QueryPattern secondAtom : atomListSecond) {
            // Each atom pair gets a fresh map, so bindings left by a failed attempt never reach
            // the next pair.
            Map<Term, Term> newVarMap = new HashMap<Term, Term>();
            /* do the unification of the single atoms*/
            QueryPattern unified = unify(firstAtom, secondAtom, newVarMap);
            /* if atoms are unified i.e. executable*/
            if (unified != null) {
              if (ms_log.isDebugEnabled()) {
                ms_log.debug("simple unification done, input query: " + workingQuery);
                ms_log.debug("unification done, input atoms: " + firstAtom + " and " + secondAtom);
                ms_log.debug("unification done, output atom: " + unified);
              }
              // add mapping from all the map in the query
              for (Map.Entry<Term, Term> entry : workingQuery.getUnificationVarMap().entrySet()) {
                // Bindings made by this unification take precedence; the query's existing mappings
                // only fill keys not yet bound.
                if (!newVarMap.containsKey(entry.getKey())) {
                  newVarMap.put(entry.getKey(), entry.getValue());
                }
              }
              /* reduce the query i.e. remove the unified atoms and then also apply the mapping*/
              ConjunctiveQuery newQuery = reduce(workingQuery, i, k, unified, newVarMap);
              /* add the new query to the set of queries generated*/
              if (!addedQueries.contains(newQuery)) {
                // After this, every head term has a mapping, at least to itself.
                addMissingIdentityMappings(newQuery.getHead(), newQuery.getUnificationVarMap());
                if (ms_log.isDebugEnabled()) {
                  ms_log.debug("simple unification done, var subst map: " + newVarMap);
                  ms_log.debug("simple unification done, new query produced: " + newQuery.toString());
                }
                addedQueries.add(newQuery);
              }
            }
          }
        }
      }
    }
    ms_log.debug("unify: done");
    return addedQueries;
  }

  /**
   * Maps every head term without a mapping to itself
   * @param head
   * @param varMap
   */
  private void addMissingIdentityMappings(QueryPattern head, Map<Term, Term> varMap) {
    for (Term t : head.getTerms()) {
      if (!varMap.containsKey(t)) {
        varMap.put(t, t);
      }
    }
  }

  /**
   * This method tries to unify 1st input atom with 2nd input one
   * @param firstAtom query pattern to be unified
   * @param secondAtom mgu to unify with
   * @param varMap new var map will be stored here
   * @return the unified atom, or null if the atoms cannot be unified
   */
  private QueryPattern unify(QueryPattern firstAtom, QueryPattern secondAtom, Map<Term, Term> varMap) {
    // Subject, predicate and object share one map, so a binding made at an earlier position
    // constrains the later ones. On failure the map may hold partial bindings.
    Term uniSub = unify(firstAtom.getSubject(), secondAtom.getSubject(), varMap);
    if (uniSub == null) {
      return null;
    }
    Term uniPred = unify(firstAtom.getPredicate(), secondAtom.getPredicate(), varMap);
    if (uniPred == null) {
      return null;
    }
    Term uniObj = unify(firstAtom.getObject(), secondAtom.getObject(), varMap);
    if (uniObj == null) {
      return null;
    }
    // Substitution runs only after all three positions succeed, so a binding found at the object
    // also rewrites the subject.
    return new QueryPattern(replaceVars(uniSub, varMap), replaceVars(uniPred, varMap), replaceVars(uniObj, varMap));
  }

  /**
   * This method performs the atom level unification of two terms
   * and computes the new mappings
   * @param first
   * @param second
   * @param varMap
   * @return the unified term, or null if the terms cannot be unified
   */
  private Term unify(Term first, Term second, Map<Term, Term> varMap) {
    // compute the representative of ground or the class for unbound
    if (varMap.containsKey(first)) {
      // Only one lookup is done here; a mapped value that is itself a key is not followed further.
      first = varMap.get(first);
    }
    if (varMap.containsKey(second)) {
      second = varMap.get(second);
    }
    // both constants with the same value
    if (first.isConstant() && second.isConstant()
            && first.getValue().equals(second.getValue())) {
      return first;
    }
    // a variable is bound to the constant
    if (first.isConstant() && !second.isConstant()) {
      // A constant always wins over a variable: the variable becomes the key and the constant the
      // value.
      varMap.put(second, first); // The key, i.e. the 1st param is the non-gr
      return first;
    }
    if (second.isConstant() && !first.isConstant()) {
      varMap.put(first, second); // The key, i.e. the 1st param is the non-gr
      return second;
    }
    if (first.isBoundVar() && second.isBoundVar()) {
      // For two bound variables, the second is mapped to the first, which stays the
      // representative.
      varMap.put(second, first);
      return first;
    }
    // A bound variable absorbs an unbound one without adding a mapping.
    if (first.isBoundVar() && !second.isBound()) {
      return first;
    }
    if (second.isBoundVar() && !first.isBound()) {
      return second;
    }
    if (!first.isBound()
            && !second.isBound()) {
      return first;
    }
    // Only two constants with different values reach this point.
    return null;

  }

  /**
   * This method reduces the query i.e. remove the unified atoms and then also apply the mapping
   * @param workingQuery
   * @param indexFirst
   * @param indexSecond
   * @param unified
   * @param varSubstMap
   * @return the reduced query
   */
  private ConjunctiveQuery reduce(ConjunctiveQuery workingQuery,
          int indexFirst, int indexSecond, QueryPattern unified, Map<Term, Term> varSubstMap) {
    Set<QueryPattern> toSkip = new HashSet<QueryPattern>();
    // Only the first pattern at each of the two indexes goes into the skip set.
    toSkip.add(workingQuery.getQueryPatterns().get(indexFirst).get(0));
    toSkip.add(workingQuery.getQueryPatterns().get(indexSecond).get(0));
    return reduce(workingQuery, toSkip, unified, varSubstMap);
  }

}
