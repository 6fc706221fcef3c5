package oracle.spatial.rdf.client.ql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Queue;
import java.util.Set;

import oracle.spatial.rdf.client.jena.Parameters;
import oracle.spatial.rdf.client.jena.SimpleLog;

/**
 * QL rewriter
 */
public class CoreRewriter {
	
	private TBox m_tbox = null; 	
	static SimpleLog ms_log = SimpleLog.getLog(CoreRewriter.class);

	private AbstractUnifier m_opt;
	public CoreRewriter(TBox tbox) {
		m_tbox = tbox;
	}
	/**
	 * rewrite algorithm. For all the queries in the UCQ it applies unify and query transformation rules
	 * @param query : query to be rewritten
	 * @return UCQ resulting from the rewrite
	 */
	public List<ConjunctiveQuery> rewrite(ConjunctiveQuery query) {
		ms_log.debug("core QL rewrite: starts");
		// Terms are classified before any pruning or expansion.
		query.classifyTerms();
        OptimizedUnifier optUnifier = new OptimizedUnifier(getTbox());
		// Pruning always uses the optimized unifier, whatever the unifier parameter is set to.
		query.removeRedundantPatterns(optUnifier);
		List<ConjunctiveQuery> queries = expandQueryIntoUCQ(query);
		// The timer starts after expansion, so the logged time covers only the unification loop
		// and the final cleanup.
		long lStartTime = System.currentTimeMillis();
		Queue<ConjunctiveQuery> workingQueue = new LinkedList<ConjunctiveQuery>(); //queue holding queries for transformation
		workingQueue.addAll(queries);
		List<ConjunctiveQuery> outputList = new ArrayList<ConjunctiveQuery>();
		while (!workingQueue.isEmpty()) {
			ConjunctiveQuery workingQuery = workingQueue.poll();
			// Queries produced by unification are pruned again before they are rewritten.
			workingQuery.removeRedundantPatterns(optUnifier);
			//queries with an unbound predicate or class pattern go to the output list as they are;
			//rewrite rules and unification apply only to fully bound queries
			if(!workingQuery.isAllPredicateAndObjectBound()) {
				outputList.add(workingQuery);
				continue;
			}
			// The output gets the rewritten query, where each position holds a union of patterns,
			// not the query as it was polled.
			workingQuery = applyRewriteRules(workingQuery);
			outputList.add(workingQuery);
			// The unifier is created on the first fully bound query and kept in the field, so
			// later changes to the unifier parameter do not affect this rewriter.
			if(m_opt == null) {
				m_opt=getUnifier();
			}
			// Every query returned here is queued and rewritten in turn. The loop ends only when
			// unify returns an empty list for every queued query.
			List<ConjunctiveQuery> newWorkingList = m_opt.unify(workingQuery);
			workingQuery.setVisited(true);
			if(newWorkingList.size() > 0) {
			    ms_log.debug("rewrite: unification produced a number of queries: ", newWorkingList.size());
				workingQueue.addAll(newWorkingList);					
			}
		}
		// Aux roles are removed first, so queries emptied by that step are gone before duplicates
		// are compared.
		outputList=removeDuplicates(removeAuxRoles(outputList));
		ms_log.info("core QL rewrite: done in ", (System.currentTimeMillis()-lStartTime));
		return outputList;
	}
	
	/**
	 * This method rewrites the original query into a UCQ. For each property pattern in a query, we create
	 * new queries by replacing the property pattern with the set of super property, set of inverse properties,
	 * rdf type, and with existential concepts
	 * @param query : query to expand
	 * @return the original query followed by the new queries
	 */
	private List<ConjunctiveQuery> expandQueryIntoUCQ(
			ConjunctiveQuery query) {
		ms_log.debug("expandQueryIntoUCQ: starts");
		List<ConjunctiveQuery> ret = new ArrayList<ConjunctiveQuery>();
		Queue<ConjunctiveQuery> workingQueue = new LinkedList<ConjunctiveQuery>();
		workingQueue.add(query);
		ret.add(query);
		while(!workingQueue.isEmpty()) {
			ConjunctiveQuery workingQuery = workingQueue.poll();
			// Only the first pattern of each position is read, because at this stage each position
			// holds a single pattern. Derived queries are queued again, so bindings at different
			// positions combine. For example, two unbound predicates yield queries binding one of
			// them, then both.
			for(int idx=0; idx < workingQuery.getQueryPatterns().size(); ++idx) {
				QueryPattern p = workingQuery.getQueryPatterns().get(idx).get(0);                
				if(!p.getPredicate().isConstant()) { //if predicate is bound, we do not need to expand it into UCQ. It is already bound.
					for(Construct bc : getTbox().getSuperAndInverseProperties()) {
						Term newTerm = Term.getInstance(3, bc.getValue());
						addQueryIfNotExists(ret, workingQueue, createNewQuery(workingQuery, p.getPredicate(), newTerm));
					}
					Term newTerm = Term.getRdfTypeInstance();
					addQueryIfNotExists(ret, workingQueue, createNewQuery(workingQuery, p.getPredicate(), newTerm));
					for(Construct bc : getTbox().getSupClasses()) {
						if(!bc.isExistentialConcept())
							continue;
						newTerm = Term.getInstance(3, ((ExistentialConcept)bc).getRole().getValue());
						addQueryIfNotExists(ret, workingQueue, createNewQuery(workingQuery, p.getPredicate(), newTerm));
					}
				}
				// An unbound class in a class pattern with a bound predicate is replaced by each
				// named superclass in turn.
				if(p.isClassPattern() && !p.getObject().isConstant() && p.getPredicate().isConstant()) {
					for(Construct bc : getTbox().getSupClasses()) {
						if(!bc.isNamedConcept())
							continue;
						Term newTerm = Term.getInstance(3, bc.getValue());
						addQueryIfNotExists(ret, workingQueue, createNewQuery(workingQuery, p.getObject(), newTerm));	
					}
				}
			}
		}
		ms_log.debug("expandQueryIntoUCQ: number of queries added: ", (ret.size()-1));
		ms_log.debug("expandQueryIntoUCQ: done ");
		return ret;
	}
	
	/**
	 * utility method. Add a new query to the queue only if it does not exist in the ret list
	 */
	private void addQueryIfNotExists(List<ConjunctiveQuery> ret, Queue<ConjunctiveQuery> workingQueue, ConjunctiveQuery q) {
		// This relies on ConjunctiveQuery.equals. The original query is in ret from the start, so
		// deriving it again adds nothing.
		if(!ret.contains(q)) {
			ret.add(q);
			workingQueue.add(q);			
		}
	}
	
	/**
	 * utility method. Create a new query by replacing term var with term newTerm in the query workingQuery.
	 * @param workingQuery
	 * @param var
	 * @param newTerm
	 * @return query with variable substitution
	 */
	private ConjunctiveQuery createNewQuery(ConjunctiveQuery workingQuery, Term var, Term newTerm) {
		// Every occurrence of var is replaced, in the head and in every pattern of every union, so
		// a projected variable also becomes the new term.
		ConjunctiveQuery newQuery = new ConjunctiveQuery (workingQuery);
		for(int i=0; i< newQuery.getHead().getTerms().size(); ++i) {
			if(newQuery.getHead().getTerms().get(i).equals(var))
				newQuery.getHead().getTerms().set(i, newTerm);			
		}
		for(int i=0; i < newQuery.getQueryPatterns().size(); ++i) {
			List<QueryPattern> qpList = newQuery.getQueryPatterns().get(i);
			for(int k=0; k < qpList.size(); ++k) {
				QueryPattern qp = qpList.get(k);
				for(int j=0; j < qp.getTerms().size(); ++j) {
					if(qp.getTerms().get(j).equals(var))
						qp.getTerms().set(j, newTerm);
				}
			}
		}
		return newQuery;
	}
	/**
	 * method removes duplicate queries from the list. A query is duplicated if both of its first level
	 * query patterns as well as the head pattern are the same.
	 * @param queries : list to clean-up
	 * @return list without duplicates
	 */
	private List<ConjunctiveQuery> removeDuplicates(
			List<ConjunctiveQuery> queries) {
		// With the optimized unifier the list is returned unchanged.
		if(Parameters.getInstance().useOptimizedUnifier())
			return queries;
		ms_log.debug("remove duplicates: starts");
		List<ConjunctiveQuery> uniqueQueryList = new ArrayList<ConjunctiveQuery>();
		List<List<QueryPattern>> sortedPatternList = new ArrayList<List<QueryPattern>>();
		for(int i=0; i < queries.size(); ++i) {
			ListIterator<List<QueryPattern>> it = queries.get(i).getQueryPatterns().listIterator(); 
			List<QueryPattern> curSortedList =  new ArrayList<QueryPattern>();
			while(it.hasNext()) {
				List<QueryPattern> unionPattern = it.next();
				// The sort reorders the query's own union lists in place. The smallest pattern
				// then stands for the whole union.
				Collections.sort(unionPattern);
				curSortedList.add(unionPattern.get(0));
			}
			// The head is compared as well, so queries with equal patterns but different
			// projections are both kept. Comparison is position by position, so the same patterns
			// in a different order count as different queries.
			curSortedList.add(queries.get(i).getHead());
			boolean found = false;
			for(int k=0; k < uniqueQueryList.size(); ++k) {
				if(sortedPatternList.get(k).equals(curSortedList)) {
					ms_log.debug("removeDuplicateQueries: duplicate query found: ", queries.get(i));
					found = true;
				}
			}
			if(!found) {
				uniqueQueryList.add(queries.get(i));
				sortedPatternList.add(curSortedList);
			}
		}
		ms_log.debug("remove duplicates: done");
		return uniqueQueryList;
	}
	
	/**
	 * this method applies all the other query rewrite rules
	 * @param workingQuery
	 * @return new query with the expanded patterns
	 */
	private ConjunctiveQuery applyRewriteRules(
			ConjunctiveQuery workingQuery) {
		ms_log.debug("applyRewriteRules: starts");				
		ConjunctiveQuery newQuery = new ConjunctiveQuery();
		newQuery.setHead(new QueryPattern(workingQuery.getHead()));
        int idx = 0;
		/* apply the query rewrite rules to every pattern of the query
		 */
		for(List<QueryPattern> pattern : workingQuery.getQueryPatterns()) {
			// idx is 1-based and is used only in debug output.
			idx++;
			// Each input position must hold exactly one pattern. The output position holds that
			// pattern followed by every pattern derived from it.
			assert(pattern.size() == 1);
            List<QueryPattern> expandedList = applyRewriteRulesPattern(pattern.get(0), idx);
			assert(pattern.size() == 1);
			newQuery.getQueryPatterns().add(expandedList);
		}
		// The unification variable map is carried over to the rewritten query.
		newQuery.setUnificationVarMap(workingQuery.getUnificationVarMap());
		ms_log.debug("applyRewriteRules: done");
		return newQuery;
	}
	/**
	 * this method creates new patterns by applying query rewriting rules
	 * @param basePattern: base pattern
	 * @param idx: position of base pattern in the query
	 * @return new patterns
	 */
	private List<QueryPattern> applyRewriteRulesPattern(QueryPattern basePattern, int idx) {
		List<QueryPattern> addedPatterns = new ArrayList<QueryPattern>();
		Queue<QueryPattern> workingPatternQueue = new LinkedList<QueryPattern>();
		workingPatternQueue.add(basePattern);
		// The base pattern is always the first entry of the returned list.
		addedPatterns.add(basePattern);
		QueryPattern newPattern;
		Term subj; Term prop; Term obj;
		/* for every existential pattern like (x r _) or (_ r x), r is property and x,_ are instance variables,
             add following patterns (x rdf:type B), (x p x) or (y p x) to the query, 
             if concepts exists in the tbox:
            	B: for all basic concepts B in the tbox, where (B not equals to _). For named concept, B would be a URI A or
            	blank node _:p. For existential concepts, B would be of the form (X s _) or (_ s X) where X is an instance variable
            p: for all roles p in the tbox, where (p not equals to r). p is a URI or _:p.
            x: instance variable
            y: unbound term (symbolized by unbound in the head pattern)
         */		
		while(!workingPatternQueue.isEmpty()) {
			QueryPattern workingPattern = workingPatternQueue.poll();
			// The flag lives on the pattern object, so a pattern marked in an earlier call is
			// skipped here too.
			if(workingPattern.isVisited()) continue;
			subj = workingPattern.getSubject();
			prop = workingPattern.getPredicate();
			obj = workingPattern.getObject();			
			// A pattern can satisfy more than one of the rule checks below, and each one that
			// matches adds its own patterns.
			if(workingPattern.isClassPattern()) {				
				Set<Construct> subConcepts = getSubConcepts(obj);				
				if(subConcepts != null) {
					for(Construct bc : subConcepts) {
						if(bc.isNamedConcept()) {
							newPattern = new QueryPattern(subj, 
									prop, Term.createConst(bc.getValue()));
							addPatterntoQueueIfNew(newPattern, addedPatterns, workingPatternQueue, idx);							
						} else if(bc.isExistentialConcept()){
                            Construct role = ((ExistentialConcept)bc).getRole();
                            QueryPattern newPattern1 = null;
                            // A fresh unbound variable stands for the unnamed filler. For an
                            // inverse role the subject moves to the object position, e.g. (x type
                            // A) with an inverse role r gives (_v r x).
                            if(role.isInvRole()) {
                                newPattern1 = new QueryPattern(
                                        Term.generateUnboundVar(), Term.getInstance(3, role.getValue()), subj);
                            } else {
                                newPattern1 = new QueryPattern( 
                                        subj,Term.getInstance(3, role.getValue()), Term.generateUnboundVar());
                            }
                            addPatterntoQueueIfNew(newPattern1, addedPatterns, workingPatternQueue, idx);                            
                        }
					}
                }
			}
			/* for every unbound object property pattern like (x r y),r is property and x, y are instance variables,
                 and r is not a bound term,
                 add following patterns (x rdf:type B) or (x p x) or (y p x) to the query, 
                    if concepts exists in the tbox:
	               	B: for all basic concepts B in the tbox, where (B not equals to _). For named concept, B would be a URI A or
	               	blank node _:p. For existential concepts, B would be of the form (X s _) or (_ s X) where X is an instance variable
	               	p: for all roles p in the tbox, where (p not equals to r). p is a URI or _:p.
	            Note that in this case, if B is a named concept A, then B can be instantiated by y. e.g. A[y]                    	              
	        */			
			if(workingPattern.isUnboundObjectPropertyPattern()) {
				// The lookup key is an existential concept over the predicate, so it depends on
				// ExistentialConcept equality and hashing. A missing key gives null.
				Construct concept = Construct.createExistential(Construct.createRole(prop.getValue().toString()));
				Set<Construct> subConcepts = getTbox().getSubConceptMap().get(concept);				
				if(subConcepts != null ) {
					for(Construct bc : subConcepts) {
						if(bc.isNamedConcept()) {
							newPattern = new QueryPattern(subj,
									Term.getRdfTypeInstance(), Term.getInstance(3, bc.getValue()));
							addPatterntoQueueIfNew(newPattern, addedPatterns, workingPatternQueue, idx);
						} else if(bc.isExistentialConcept()){
                            Construct role = ((ExistentialConcept)bc).getRole();
                            QueryPattern newPattern1 = null;
                            // Unlike the class pattern case, the existing object term fills the
                            // other end instead of a fresh variable.
                            if(role.isInvRole()) {
                                newPattern1 = new QueryPattern(obj, Term.getInstance(3, role.getValue()), subj);
                            } else {
                                newPattern1 = new QueryPattern( 
                                        subj,Term.getInstance(3, role.getValue()), obj);
                            }
                            addPatterntoQueueIfNew(newPattern1, addedPatterns, workingPatternQueue, idx);
                        }
					}
                }
			}
			/* for every property pattern like (x r y), r is a bound term, x, y are instance variables, and INV(r) or _:p exists in the tbox,
            add following pattern (y INV(p) x) or (y _:p x) to the query where
	            p: for all the sub properties r'of r, where (r' not equals to r). p is a URI or _:p.
	         for every property pattern like (x r y), r is a bound term, x, y are instance variables, and r is in R or INV(r) is in R,
      	         add following pattern (x p y) to the query where
		            p: for all the properties in the list R that are inverse of r, p is a blank node or an inverse of r that is in the tbox    
       	     */		
			if(workingPattern.isPropertyPattern()) {
				Set<Construct> subProperties = getSubProperties(prop);
				if(subProperties != null) {
					for(Construct bc : subProperties) {
						QueryPattern newPattern1 = null;
						// A sub property that is an inverse role swaps subject and object. The new
						// predicate term keeps the type of the original predicate.
						if(bc.isInvRole()){
							newPattern1 = new QueryPattern(obj, Term.getInstance(prop.getType(),bc.getValue()), subj);
						} else {
							newPattern1 = new QueryPattern(subj,Term.getInstance(prop.getType(),bc.getValue()), obj);
						}
						addPatterntoQueueIfNew(newPattern1, addedPatterns, workingPatternQueue, idx);
					}
				}				
				Set<Construct> invProperties = getInvProperties(prop);
				if(invProperties!= null) {
					for(Construct bc : invProperties) {
						QueryPattern newPattern1 = null;
						// For inverse properties the swap is reversed: a named inverse swaps
						// subject and object, while an inverse role keeps their order.
						if(bc.isInvRole()){
							newPattern1 = new QueryPattern(subj, Term.getInstance(prop.getType(),bc.getValue()), obj);
						} else {
							newPattern1 = new QueryPattern(obj,Term.getInstance(prop.getType(),bc.getValue()), subj);
						}
						addPatterntoQueueIfNew(newPattern1, addedPatterns, workingPatternQueue, idx);
					}
				}				
			}			        
			workingPattern.setVisited(true);
		}		
		return addedPatterns;
	}
	
	private void addPatterntoQueueIfNew(
			QueryPattern newPattern, List<QueryPattern> addedPatterns,
			Queue<QueryPattern> workingPatternQueue, int idx) {		
		if(!addedPatterns.contains(newPattern)){
			// The guard avoids building the message string when debug logging is off.
			if(ms_log.isDebugEnabled())
			ms_log.debug("rewrite: Pattern index:" + idx + " adding new : " + newPattern);
			workingPatternQueue.add(newPattern);
			addedPatterns.add(newPattern);				
		}
	}
	/**
	 * @return the tbox
	 */
	TBox getTbox() {		
		return m_tbox;
	}
	/**
	 * this method removes patterns and queries containing auxiliary roles produced in unification
	 * @param workingList : query list
	 * @return new query list
	 */	
	private List<ConjunctiveQuery> removeAuxRoles(List<ConjunctiveQuery> workingList) {
		ms_log.debug("removeAuxRoles: start");
		ListIterator<ConjunctiveQuery> itQuery = workingList.listIterator();
		while(itQuery.hasNext()) {
			ConjunctiveQuery workingQuery = itQuery.next();
			ListIterator<List<QueryPattern>> itUnionPattern = workingQuery.getQueryPatterns().listIterator();
			while(itUnionPattern.hasNext()) {
				List<QueryPattern> PatternUnionList = itUnionPattern.next();
				ListIterator<QueryPattern> itPattern = PatternUnionList.listIterator();
				while(itPattern.hasNext()) {
					QueryPattern Pattern = itPattern.next();
					// Patterns are matched on the predicate value against the TBox set of
					// auxiliary roles.
					if(getTbox().getSetAuxRoles().contains(Pattern.getPredicate().getValue())) {
						itPattern.remove();
					}
				}				
			}
			boolean found = false;
			for(List<QueryPattern> patternUnionList : workingQuery.getQueryPatterns()) {
				// An empty union means that conjunct can no longer match anything, so the whole
				// query is dropped.
				if(patternUnionList.size() == 0) found = true;
			}
			if(found) {
				if(ms_log.isDebugEnabled())
				ms_log.debug("removeAuxRoles: empty pattern found, removing query:", workingQuery);
				itQuery.remove();
			} else if (workingQuery.getQueryPatterns() == null || workingQuery.getQueryPatterns().size() == 0) {
				itQuery.remove();
			} else {
				found = false;
				// A query that projects an auxiliary role is dropped as well.
				for(Term t : workingQuery.getHead().getTerms()) {
					if(getTbox().getSetAuxRoles().contains(t.getValue())) {
						found = true;
					}
				}
				if(found) {
					if(ms_log.isDebugEnabled())
					ms_log.debug("removeAuxRoles: aux role used in projection list, removing query:", workingQuery);
					itQuery.remove();
				}
			}
		}
		ms_log.debug("removeAuxRoles: done");
		// The list is modified in place and the same list is returned.
		return workingList;
	}
	
    private AbstractUnifier getUnifier() {
    	if(Parameters.getInstance().useOptimizedUnifier()) {
    		return new OptimizedUnifier(getTbox());
    	}
        return new SimpleUnifierImpl();
    }
    
    /**
     * Callers treat a null result as no entries.
     */
    private Set<Construct> getInvProperties(Term prop){
        Construct bc = Construct.createRole(prop.getValue().toString());
        return getTbox().getInvRoles(bc);
    }
    private Set<Construct> getSubProperties(Term prop) {
        Construct bc = Construct.createRole(prop.getValue().toString());
        return getTbox().getSubRoles(bc);
    }
    private Set<Construct> getSubConcepts(Term type) {
        Construct bc = Construct.createNamed(type.getValue().toString());                    
        return getTbox().getSubConcepts(bc);
    }
}
