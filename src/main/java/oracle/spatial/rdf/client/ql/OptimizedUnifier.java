/*
 * Rewrites a conjunctive query by eliminating its existential join variables, producing one new
 * query for each most general construct found in the TBox. unify finds existential variables
 * shared by two or more atoms and drops any that repeat inside one atom or join more than one
 * constant. For each remaining variable, findMGS walks the TBox hierarchy for the most general
 * constructs that lie below every joined atom's construct. Per construct, findUnifiedQueryPattern
 * builds one replacement atom, buildVarSubstMap maps the remaining bound variables, and
 * reduceOptimized passes both to the inherited reduce. Only the first pattern of each union list
 * is ever inspected, and every subsumption test walks the TBox held in m_tbox.
 */
package oracle.spatial.rdf.client.ql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import oracle.spatial.rdf.client.jena.Parameters;
import oracle.spatial.rdf.client.jena.SimpleLog;

/**
 * Works as an AbstractUnifier whose unify returns derived queries; the TBox given at construction
 * supplies the direct sub constructs and auxiliary roles used by every subsumption test.
 */
class OptimizedUnifier extends AbstractUnifier {
    static SimpleLog ms_log = SimpleLog.getLog(OptimizedUnifier.class);
    private TBox m_tbox;

    OptimizedUnifier(TBox tbox) {
        m_tbox = tbox;
    }

    /*
     * build a var subst map where the bound vars of the atoms containing the
     * ejVar are mapped to the bound term of the replacement pattern instead of
     * joining variables as in case of regular aka generic unification
     */
    private Map<Term, Term> buildVarSubstMap(Term ejVar,
            QueryPattern replacementQueryPattern,
            ConjunctiveQuery workingQuery) {
        // Starts from the query's existing unification map, so earlier substitutions carry over
        // except where atoms joined on ejVar overwrite them below.
        Map<Term, Term> returnMap = new HashMap<Term, Term>();
        returnMap.putAll(workingQuery.getUnificationVarMap());
        Term mapping = null;
        List<List<QueryPattern>> llQueryPattern = workingQuery
                .getQueryPatterns();
        // The replacement's subject is chosen when it is a bound var or constant, and the object
        // only otherwise; for (c1 p ?u) mapping is c1, for (?u p ?b) it is ?b.
        Term tSub = replacementQueryPattern.getSubject();
        if (tSub.isBoundVar() || tSub.isConstant()) {
            mapping = tSub;
        }
        if (mapping == null) {
            Term tObj = replacementQueryPattern.getObject();
            if (tObj.isBoundVar() || tObj.isConstant()) {
                mapping = tObj;
            }
        }
        // An identity entry keeps the chosen term in the map alongside the bound vars redirected
        // to it.
        returnMap.put(mapping, mapping);
        for (List<QueryPattern> lQueryPattern : llQueryPattern) {
            QueryPattern queryPattern = lQueryPattern.get(0);
            // Each other bound var in an atom joined on ejVar is redirected to mapping,
            // overwriting any earlier entry, including an identity set while visiting an earlier
            // atom; with mapping c, the atom (?e p ?a) joined on ?e gives ?a -> c when ?a is a
            // bound var.
            if (queryPattern.getTerms().contains(ejVar)) {
                for (Term t : queryPattern.getTerms()) {
                    if (t.isBoundVar() && !t.equals(ejVar)) {
                        returnMap.put(t, mapping);
                    }
                }
            } else {
                // Bound vars of atoms not joined on ejVar map to themselves only when no entry
                // exists yet, so inherited mappings are kept.
                for (Term t : queryPattern.getTerms()) {
                    if (t.isBoundVar() && (returnMap.get(t) == null))
                        returnMap.put(t, t);
                }
            }
        }
        return returnMap;
    }

    /**
     * Builds the single atom that replaces all atoms joined on ejVar, using the MGS construct's
     * value as predicate or class and, when one exists, a term joined with ejVar as the fixed end;
     * fresh unbound vars fill the other positions.
     */
    private QueryPattern findUnifiedQueryPattern(Term ejVar,
            Construct mgsConstruct, List<List<QueryPattern>> llQueryPatterns) {
        // prefer object constant to subject constant in this representation f(subject, predicate, object)
        Term varObject = null;
        Term varSubject = null;
        // An existential concept is reduced to its role so that the role and inverse role branches
        // below apply to it.
        if (mgsConstruct.isExistentialConcept()) {
            mgsConstruct = ((ExistentialConcept) mgsConstruct).getRole();
        }
        // determine if a constant joined with the ejVar exists; the object is preferred to the subject
        for (List<QueryPattern> unionAtomList : llQueryPatterns) {
            QueryPattern atom = unionAtomList.get(0);

            if (atom.isPropertyPattern()) {
                // When several atoms qualify, the object comes from the last one, while the
                // subject keeps the first because of the null check.
                if (atom.getSubject().equals(ejVar)
                && atom.getObject().isConstant()) {
                    varObject = atom.getObject();
                }
                if (atom.getObject().equals(ejVar)
                && atom.getSubject().isConstant()
                && (varSubject == null)) {
                    varSubject = atom.getSubject();
                }
            }
        }
        // An object joined to ejVar is chosen over a subject joined to it.
        Term var = (varObject == null ? varSubject : varObject);
        // only if above replacement is not found check if the ejvar is joined with a bound var
        if (var == null) {
            for (List<QueryPattern> unionAtomList : llQueryPatterns) {
                QueryPattern atom = unionAtomList.get(0);
                if (atom.isPropertyPattern()) {
                    if (atom.getSubject().equals(ejVar)
                    && atom.getObject().isBound()) {
                        varObject = atom.getObject();
                    }
                    if (atom.getObject().equals(ejVar)
                    && atom.getSubject().isBound()
                    && (varSubject == null)) {
                        varSubject = atom.getSubject();
                    }
                }
            }
            var = (varObject == null ? varSubject : varObject);
        }
        // With no joined term the replacement is fully open: (?u rdf:type C) for a named concept,
        // (?u R ?v) for anything else.
        if (var == null) {
            if (mgsConstruct.isNamedConcept()) {
                return new QueryPattern(Term.generateUnboundVar(),
                        Term.getRdfTypeInstance(),
                        Term.getInstance(3, mgsConstruct.getValue()));
            } else {
                return new QueryPattern(Term.generateUnboundVar(),
                        Term.getInstance(3, mgsConstruct.getValue()),
                        Term.generateUnboundVar());
            }
        } else {
            // A role keeps the joined term as object and an inverse role keeps it as subject; with
            // var c and construct R this gives (?u R c) or (c R ?u).
            if (mgsConstruct.isRole()) {
                return new QueryPattern(Term.generateUnboundVar(),
                        Term.getInstance(3, mgsConstruct.getValue()), var);
            } else if (mgsConstruct.isInvRole()) {
                return new QueryPattern(var, Term
                        .getInstance(3, mgsConstruct.getValue()), Term
                        .generateUnboundVar());
            } else if (mgsConstruct.isNamedConcept()) {
                return new QueryPattern(var, Term.getRdfTypeInstance(),
                        Term.getInstance(3, mgsConstruct.getValue()));
            } else {
                // Other construct types reach here only when a joined term exists, and are
                // rejected with a RuntimeException.
                throw new RuntimeException(
                        "findReplacement: unknown type of mgs concept:"
                        + mgsConstruct);
            }
        }
    }

    /**
     * Breadth-first search down the TBox starting at the construct of the first atom joined on
     * ejVar, collecting the most general constructs that are subsumed by the construct of every
     * joined atom.
     */
    private Set<Construct> findMGS(Term ejVar,
            List<List<QueryPattern>> input) {
        ms_log.debug("findMGS: starts");
        // One construct per atom containing ejVar; when ejVar comes from findExistentialJoinVars
        // it sits in at least two atoms, so get(0) below finds an element.
        List<Construct> listInput = new ArrayList<Construct>();
        for (List<QueryPattern> atomList : input) {
            QueryPattern atom = atomList.get(0);
            if (atom.getTerms().contains(ejVar)) {
                listInput.add(convertAtomToConstruct(atom, ejVar));
            }
        }
        Queue<Construct> candidatesQueue = new LinkedList<Construct>();
        candidatesQueue.add(listInput.get(0));
        Set<Construct> constructTriedAlready = new HashSet<Construct>();
        Set<Construct> constructMgsSolutions = new HashSet<Construct>();
        while (!candidatesQueue.isEmpty()) {
            Construct candidate = candidatesQueue.poll();
            constructTriedAlready.add(candidate);
            boolean subsumes = true;
            for (Construct inputConstruct : listInput) {
                // A role candidate is compared with a concept input by wrapping it as an
                // existential, and an existential candidate with a role input through its role;
                // other pairs compare directly, so candidate R against input C tests whether some
                // R lies below C.
                if ((inputConstruct.isNamedConcept() || inputConstruct
                        .isExistentialConcept()) && (candidate.isRole() || candidate
                                .isInvRole())) {
                    if (!doesSubsume(Construct.createExistential(candidate),
                            inputConstruct)) {
                        subsumes = false;
                        break;
                    }
                } else if ((inputConstruct.isRole() || inputConstruct.isInvRole()) && candidate
                            .isExistentialConcept()) {
                    if (!doesSubsume(((ExistentialConcept) candidate).getRole(),
                            inputConstruct)) {
                        subsumes = false;
                        break;
                    }
                } else {
                    if (!doesSubsume(candidate, inputConstruct)) {
                        subsumes = false;
                        break;
                    }
                }
            }
            // solution has been found if subsumes is true
            if (subsumes) {
                boolean existMoreGeneralSubsumees = false;
                // The candidate is skipped if an existing solution lies above it; otherwise
                // solutions lying below it are removed, so no solution stays below another.
                for (Construct bc : constructMgsSolutions) {
                    if (doesSubsume(candidate, bc)) {
                        existMoreGeneralSubsumees = true;
                        break;
                    }
                }
                if (!existMoreGeneralSubsumees) {
                    // remove less general subsumes
                    Set<Construct> toRemove = new HashSet<Construct>();
                    for (Construct bc : constructMgsSolutions) {
                        if (doesSubsume(bc, candidate)) {
                            toRemove.add(bc);
                        }
                    }
                    constructMgsSolutions.removeAll(toRemove);
                    constructMgsSolutions.add(candidate);
                }
            } else {
                // add the direct sub constructs as new candidates
                List<Construct> newNodes = m_tbox
                        .getDirectSubConstructs(candidate);
                for (Construct sub : newNodes) {
                    if (!constructTriedAlready.contains(sub)) {
                        candidatesQueue.add(sub);
                        constructTriedAlready.add(sub);
                    }
                }
            }
        }
        ms_log.debug("findMGS: done");
        // Empty when no construct reachable from the start lies below every input.
        return constructMgsSolutions;
    }

    /**
     * True when sub equals sup or is reachable from sup through repeated direct-sub-construct
     * links, found by a breadth-first walk whose visited set ends the search on cycles.
     */
    private boolean doesSubsume(Construct sub, Construct sup) {
        if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
            ms_log.debug("doesSubsume constructs: candidate:" + sub
                    + " construct:" + sup);
        }
        if (sub.equals(sup)) {
            return true;
        }
        Queue<Construct> nodes = new LinkedList<Construct>();
        Set<Construct> visited = new HashSet<Construct>();
        nodes.add(sup);
        while (!nodes.isEmpty()) {
            Construct concept = nodes.poll();
            visited.add(concept);
            List<Construct> newNodes = m_tbox.getDirectSubConstructs(concept);
            for (Construct anc : newNodes) {
                if (!visited.contains(anc)) {
                    nodes.add(anc);
                    visited.add(anc);
                    // Each construct is tested when discovered, so the walk stops as soon as sub
                    // appears at any depth.
                    if (anc.equals(sub)) {
                        return true;
                    }
                }
            }
        }
        if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
            ms_log.debug("doesSubsume constructs: returning false");
        }
        return false;
    }

    /**
     * Maps an atom joined on ejVar to the construct ejVar belongs to: C for (ejVar rdf:type C),
     * some R when the object side is unbound, some inverse R when the subject side is unbound,
     * then inverse R when ejVar is the object and R when it is the subject; terms compare by value
     * and null is returned when no case applies.
     */
    private Construct convertAtomToConstruct(QueryPattern atom, Term ejVar) {
        if (atom.isClassPattern()) {
            if (atom.getSubject().getValue().equals(ejVar.getValue())) {
                return Construct.createNamed(atom.getObject().getValue());
            }
        } else {
            if (atom.isUnboundObjectPropertyPattern()) {
                return Construct.createExistential(Construct
                        .createRole(atom.getPredicate().getValue()));
            }
            if (atom.isUnboundSubjectPropertyPattern()) {
                return Construct.createExistential(Construct
                        .createInvRoleFromNamed(atom.getPredicate().getValue()));
            }
            if (atom.getObject().getValue().equals(ejVar.getValue())) {
                return Construct.createInvRoleFromNamed(atom.getPredicate().getValue());
            }
            if (atom.getSubject().getValue().equals(ejVar.getValue())) {
                return Construct.createRole(atom.getPredicate().getValue());
            }
        }
        return null;
    }

    /*
     * check if the ejVar can be eliminated: it must occur at most once in
     * each atom and the atoms it is joined on must hold at most one constant
     */
    private boolean isEliminable(Term ejVar, List<List<QueryPattern>> unionsOfAtoms) {
        // Constants are counted only in property atoms containing ejVar, class atoms add none; (?e
        // p c1) with (?e q ?b) gives one constant and passes, while adding (c2 r ?e) makes two and
        // fails.
        int numConstants = 0;
        for (int i = 0; i < unionsOfAtoms.size(); i++) {
            QueryPattern atom = unionsOfAtoms.get(i).get(0);
            int occurences = 0;
            // ejVar must not occur more than once in the same atom
            for (Term t : atom.getTerms()) {
                if (t.equals(ejVar)) {
                    occurences++;
                }
            }
            // A self-join such as (?e p ?e) rejects ejVar at once.
            if (occurences > 1) {
                return false;
            }
            // ej var occures in this atom -- count constants in this atom as well
            if (occurences > 0) {
                if (atom.isPropertyPattern()) {
                    if (atom.getSubject().isConstant()) {
                        numConstants++;
                    }
                    if (atom.getObject().isConstant()) {
                        numConstants++;
                    }
                }
            }
        }
        // more than one constant is joined on the ejVar
        if (numConstants > 1) {
            return false;
        }
        return true;
    }

    /**
     * Collects existential vars that appear in the first pattern of at least two different union
     * lists; only later lists k > i are searched, so a var repeated inside a single atom is not
     * collected.
     */
    private Set<Term> findExistentialJoinVars(ConjunctiveQuery workingQuery) {
        Set<Term> ejVars = new HashSet<Term>();
        for (int i = 0; i < workingQuery.getQueryPatterns().size(); i++) {
            List<QueryPattern> qpList = workingQuery.getQueryPatterns().get(i);
            for (Term t : qpList.get(0).getTerms()) {
                if (t.isExistentialVar()) {
                    for (int k = i + 1; k < workingQuery.getQueryPatterns().size(); k++) {
                        List<QueryPattern> atomListSecond = workingQuery.getQueryPatterns().get(k);
                        if (atomListSecond.get(0).getTerms().contains(t)) {
                            ejVars.add(t);
                        }
                    }
                }
            }
        }
        return ejVars;
    }

    /**
     * Marks every atom containing ejVar for removal and hands them, the replacement atom and the
     * substitution map to the inherited reduce; unify logs a null result as no new query.
     */
    private ConjunctiveQuery reduceOptimized(ConjunctiveQuery workingQuery,
            Term ejVar, Map<Term, Term> varSubstMap,
            QueryPattern unified) {
        Set<QueryPattern> toSkip = new HashSet<QueryPattern>();
        for (int i = 0; i < workingQuery.getQueryPatterns().size(); i++) {
            QueryPattern queryPattern = workingQuery.getQueryPatterns().get(i).get(0);
            if (queryPattern.getTerms().contains(ejVar)) {
                toSkip.add(queryPattern);
            }
        }
        return reduce(workingQuery, toSkip, unified,
                varSubstMap);
    }

    /*
     * true if the pattern sub is subsumed by the pattern sup; patterns with
     * an unbound predicate or class are never treated as subsumed
     */
    boolean doesSubsume(QueryPattern sub, QueryPattern sup) {
        if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
            ms_log.debug("doesSubsume: sub: " + sub + " sup: " + sup);
        }
        if (sub.isUnboundPropertyOrClassPattern() || sup.isUnboundPropertyOrClassPattern()) {
            return false;
        }
        // favor equality, b-e-l is a special case
        if (sup.isBoundPropertyPattern() && sub.isBoundPropertyPattern()) {
            // Same subject and object compare the roles directly; swapped ends compare sub's
            // inverse role with sup's role, so (a p b) against (b q a) tests whether inverse p
            // lies below q.
            if (sub.getSubject().equals(sup.getSubject())
            && sub.getObject().equals(sup.getObject())) {
                return doesSubsume(sub.convertPatternToConstruct(false),
                        sup.convertPatternToConstruct(false));
            }
            if (sub.getSubject().equals(sup.getObject())
            && sub.getObject().equals(sup.getSubject())) {
                return doesSubsume(sub.convertPatternToConstruct(true),
                        sup.convertPatternToConstruct(false));
            }
        }
        // b-c-l is another special case
        if (sub.isClassPattern() && sub.getObject().isConstant()
        && sup.isClassPattern() && sup.getObject().isConstant()) {
            // Two class atoms on the same subject compare their named concepts.
            if (sub.getSubject().equals(sup.getSubject())) {
                return doesSubsume(sub.convertPatternToConstruct(false),
                        sup.convertPatternToConstruct(false));
            }
        }

        // both patterns have one unbound side and share all bound terms
        if (sub.isUnboundObjectPropertyPattern() || sub.isUnboundSubjectPropertyPattern()) {
            if (sup.isUnboundObjectPropertyPattern() || sup.isUnboundSubjectPropertyPattern()) {
                if (shareAllBoundTerms(sub, sup)) {
                    return doesSubsume(sub.convertPatternToConstruct(false),
                            sup.convertPatternToConstruct(false));
                }
            }
        }
        // the following handles parametric case
        Set<Term> supGroundTerms = sup.getBoundTerms();
        // sub must hold every bound term of sup, and sup's bound end picks the direction: with a
        // and b bound and ?y not, (a p b) against (a q ?y) tests some p below some q, and against
        // (?y q b) tests some inverse p below some inverse q.
        if (sub.isBoundPropertyPattern()) {
            if (sub.getBoundTerms().containsAll(supGroundTerms)) {
                if (supGroundTerms.contains(sub.getSubject())) {
                    if (doesSubsume(
                            Construct.createExistential(sub.convertPatternToConstruct(false)),
                            sup.convertPatternToConstruct(false))) {
                        return true;
                    }
                } else if (supGroundTerms.contains(sub.getObject())) {
                    if (doesSubsume(
                            Construct.createExistential(sub.convertPatternToConstruct(true)),
                            sup.convertPatternToConstruct(false))) {
                        return true;
                    }
                }
            }
        }

        // A bound property atom becomes some R for the fallback, so it can be compared with
        // existential or named concepts.
        Construct lhs = sub.convertPatternToConstruct(false);
        if (sub.isBoundPropertyPattern()) {
            lhs = Construct.createExistential(lhs);
        }
        // A fully open sup such as (?x q ?y) reduces to some q.
        if (sup.isUnboundSubjectObjectPropertyPattern()) {
            if (doesSubsume(lhs, sup.convertPatternToConstruct(false))) {
                return true;
            }
        } else if (sup.isClassPattern() && !sup.getSubject().isBound()) {
            // handles case like ?x p1 y -> ?x rdf:type siA
            // and   ?x p2 y -> ?x rdf:type siA
            // will not handle case like ?x p siA -> ?x rdf:type siB
            if (doesSubsume(lhs, sup.convertPatternToConstruct(false))) {
                return true;
            }
            // handles case like ?x p1 ?y -> ?x rdf:type siA and ?x p1 ?y -> ?x rdf:type some p1^ 
            for (String auxRole : m_tbox.getAuxRoles(sup.convertPatternToConstruct(false))) {
                if (doesSubsume(lhs, Construct
                        .createExistential(Construct.createRole(auxRole)))) {
                    return true;
                }
            }
        }
        if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
            ms_log.debug("doesSubsume: returning false");
        }
        return false;
    }

    /**
     * Set equality of bound subjects and objects; predicates are ignored.
     */
    private boolean shareAllBoundTerms(QueryPattern a, QueryPattern b) {
        return a.getBoundTerms().equals(b.getBoundTerms());
    }

    /**
     * Returns only the derived queries and skips a working query already marked visited. Each
     * eliminable ejVar is handled on its own against the same working query, and each MGS
     * construct yields at most one query, so three constructs for one ejVar can add three queries.
     */
    @Override
    ArrayList<ConjunctiveQuery> unify(ConjunctiveQuery workingQuery) {
        ms_log.debug("unify: starts");
        ArrayList<ConjunctiveQuery> addedQueries = new ArrayList<ConjunctiveQuery>();
        if (workingQuery.isVisited())
            return addedQueries;
        Set<Term> ejVars = findExistentialJoinVars(workingQuery);
        if (ejVars.isEmpty())
            return addedQueries;
        for (Term ejVar : ejVars) {
            if (isEliminable(ejVar, workingQuery.getQueryPatterns())) {
                Set<Construct> mgsConstructs = findMGS(ejVar,
                        workingQuery.getQueryPatterns());
                if (!mgsConstructs.isEmpty()) {
                    for (Construct mgsConcept : mgsConstructs) {
                        QueryPattern unified = findUnifiedQueryPattern(ejVar,
                                mgsConcept, workingQuery.getQueryPatterns());
                        Map<Term, Term> varReplacementMap = buildVarSubstMap(
                                ejVar, unified, workingQuery);
                        ConjunctiveQuery newQuery = reduceOptimized(
                                workingQuery, ejVar, varReplacementMap, unified
                                );
                        if (newQuery != null) {
                            if (ms_log.isDebugEnabled()) {
                                ms_log.debug("optimized unification done, ejvar eliminated: "
                                        + ejVar);
                                ms_log.debug("optimized unification done, mgs: "
                                        + mgsConcept);
                                ms_log.debug("optimized unification done, input query: "
                                        + workingQuery);
                                ms_log.debug("optimized unification done, var subst map: "
                                        + varReplacementMap);
                                ms_log.debug("optimized unification done, new query produced: "
                                        + newQuery.toString());
                            }
                            addedQueries.add(newQuery);
                        } else {
                            if (ms_log.isDebugEnabled()) {
                                ms_log.debug("optimized unification done, NO new queries produced because of redundant query optimization");
                            }
                        }
                    }
                }
            }
        }
        ms_log.debug("unify: done");
        return addedQueries;
    }
}
