/*
 * Translates a Jena SPARQL algebra tree into SPARQL text for SEM_MATCH, and records whether every
 * visited operator could be expressed that way. An instance from createInstance is handed to the
 * root op's visit method, and each visit method recurses into its children with the same visitor.
 * Afterwards isSemMatchable, getSPARQLString and the variable sets and function maps gathered on
 * the way can be read. All output goes into the shared buffer m_sb. A projection swaps that buffer
 * out while its body is rendered, so that its SELECT list can be written first. Distinct, reduced
 * and order visits leave flags for the projection below them, or for the emulated outer SELECT, to
 * consume; ops that cannot be rendered clear the matchable flag instead of writing text, and
 * OpTopN throws.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.jena.atlas.lib.StrUtils;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.SortCondition;
import org.apache.jena.shared.JenaException;
import org.apache.jena.sparql.algebra.Op;
import org.apache.jena.sparql.algebra.OpVisitor;
import org.apache.jena.sparql.algebra.Table;
import org.apache.jena.sparql.algebra.op.OpAssign;
import org.apache.jena.sparql.algebra.op.OpBGP;
import org.apache.jena.sparql.algebra.op.OpConditional;
import org.apache.jena.sparql.algebra.op.OpDatasetNames;
import org.apache.jena.sparql.algebra.op.OpDiff;
import org.apache.jena.sparql.algebra.op.OpDisjunction;
import org.apache.jena.sparql.algebra.op.OpDistinct;
import org.apache.jena.sparql.algebra.op.OpExt;
import org.apache.jena.sparql.algebra.op.OpExtend;
import org.apache.jena.sparql.algebra.op.OpFilter;
import org.apache.jena.sparql.algebra.op.OpGraph;
import org.apache.jena.sparql.algebra.op.OpGroup;
import org.apache.jena.sparql.algebra.op.OpJoin;
import org.apache.jena.sparql.algebra.op.OpLabel;
import org.apache.jena.sparql.algebra.op.OpLeftJoin;
import org.apache.jena.sparql.algebra.op.OpList;
import org.apache.jena.sparql.algebra.op.OpMinus;
import org.apache.jena.sparql.algebra.op.OpNull;
import org.apache.jena.sparql.algebra.op.OpOrder;
import org.apache.jena.sparql.algebra.op.OpPath;
import org.apache.jena.sparql.algebra.op.OpProcedure;
import org.apache.jena.sparql.algebra.op.OpProject;
import org.apache.jena.sparql.algebra.op.OpPropFunc;
import org.apache.jena.sparql.algebra.op.OpQuad;
import org.apache.jena.sparql.algebra.op.OpQuadBlock;
import org.apache.jena.sparql.algebra.op.OpQuadPattern;
import org.apache.jena.sparql.algebra.op.OpReduced;
import org.apache.jena.sparql.algebra.op.OpSequence;
import org.apache.jena.sparql.algebra.op.OpService;
import org.apache.jena.sparql.algebra.op.OpSlice;
import org.apache.jena.sparql.algebra.op.OpTable;
import org.apache.jena.sparql.algebra.op.OpTopN;
import org.apache.jena.sparql.algebra.op.OpTriple;
import org.apache.jena.sparql.algebra.op.OpUnion;
import org.apache.jena.sparql.core.Quad;
import org.apache.jena.sparql.core.TriplePath;
import org.apache.jena.sparql.core.Var;
import org.apache.jena.sparql.core.VarExprList;
import org.apache.jena.sparql.engine.ExecutionContext;
import org.apache.jena.sparql.engine.binding.Binding;
import org.apache.jena.sparql.expr.E_Bound;
import org.apache.jena.sparql.expr.E_Cast;
import org.apache.jena.sparql.expr.E_Equals;
import org.apache.jena.sparql.expr.E_Exists;
import org.apache.jena.sparql.expr.E_FunctionDynamic;
import org.apache.jena.sparql.expr.E_IRI;
import org.apache.jena.sparql.expr.E_LogicalAnd;
import org.apache.jena.sparql.expr.E_LogicalOr;
import org.apache.jena.sparql.expr.E_NotEquals;
import org.apache.jena.sparql.expr.E_NotExists;
import org.apache.jena.sparql.expr.E_SHA224;
import org.apache.jena.sparql.expr.E_Version;
import org.apache.jena.sparql.expr.Expr;
import org.apache.jena.sparql.expr.ExprAggregator;
import org.apache.jena.sparql.expr.ExprFunction;
import org.apache.jena.sparql.expr.ExprFunction0;
import org.apache.jena.sparql.expr.ExprFunction1;
import org.apache.jena.sparql.expr.ExprFunction2;
import org.apache.jena.sparql.expr.ExprFunction3;
import org.apache.jena.sparql.expr.ExprFunctionN;
import org.apache.jena.sparql.expr.ExprFunctionOp;
import org.apache.jena.sparql.expr.ExprList;
import org.apache.jena.sparql.expr.ExprVar;
import org.apache.jena.sparql.expr.ExprVisitorBase;
import org.apache.jena.sparql.expr.ExprWalker;
import org.apache.jena.sparql.expr.NodeValue;
import org.apache.jena.sparql.expr.aggregate.AggGroupConcat;
import org.apache.jena.sparql.expr.aggregate.AggGroupConcatDistinct;
import org.apache.jena.sparql.expr.aggregate.AggregatorBase;
import org.apache.jena.sparql.expr.nodevalue.NodeValueString;
import org.apache.jena.sparql.path.Path;
import org.apache.jena.sparql.util.ExprUtils;

/**
 * A visitor that can either tell whether a query could be optimized as a pure
 * SEM_MATCH query or generate a SEM_MATCH friendly query string.
 */
 
class OpToSemMatchVisitor implements OpVisitor {

    /**
     * Class-wide logger; most visits guard costly toString calls behind isDebugEnabled so that
     * rendering does no extra work when debug logging is off.
     */
    static SimpleLog ms_log = SimpleLog.getLog(OpToSemMatchVisitor.class);
    
    /**
     * Set to true by the constructor. Any visit or assignment that cannot be rendered sets it
     * false, and nothing in this class sets it back, so a single failing op marks the whole tree
     * as not matchable.
     */
    private boolean m_bIsSemMatchable;

    /**
     * Buffer holding the rendered query text. visit(OpProject) replaces it with a fresh builder
     * while its sub op is rendered and then rebuilds it from a saved prefix. Code must therefore
     * always append to the current field value and not keep an older reference.
     */
    private StringBuilder m_sb;
    /**
     * Counts every op entry, including ops that write nothing; in this class it is read only by
     * debug logging.
     */
    private int m_iVisitCount = 0; // total number of visited ops
    /**
     * Nesting depth: composite visits increment it and restore the saved value in a finally block.
     * Filter, order, distinct, reduced, slice, BGP and label visits leave it unchanged. Projection
     * uses depth 0 to find the outermost SELECT, order treats a depth of at most 1 as an external
     * ORDER BY, and slice writes its text only at depth 1 or more.
     */
    private int m_iVisitDepth = 0; // current op visit depth; not necessary
    // equal m_iVisitCount
    private int m_iBgpPatternCount = 0;
    /**
     * Incremented once per visited projection at any depth; in this class it is read only by debug
     * logging.
     */
    private int m_iProjectCount = 0; // number of visited projections
    /**
     * Used to build the executor that supplies extra projection variables and to find the active
     * named graph, so it must be non-null before an outermost projection is visited or
     * getSPARQLString is called.
     */
    private ExecutionContext m_execCxt = null;
    /**
     * Set when a projection is met at depth 0 before any filter has been seen; getSPARQLString
     * then returns the buffer as it is instead of wrapping it in an emulated SELECT *.
     */
    private boolean m_bNoNeedForOuterSelect = false;

    /**
     * Visit Basic Patterns.
     *
     * @param opBGP The basic graph pattern
     */
    public void visit(OpBGP opBGP) {
        m_iVisitCount++;
        ms_log.debug("visit: opBGP");
        if (ms_log.isDebugEnabled()) {
            ms_log.debug("semMatchVisit: bgp = " + opBGP.toString());
        }

        // Triples go straight into the current buffer with no braces of their own, so grouping
        // comes from the enclosing ops. An illegal pattern and any other failure are both rethrown
        // as JenaException, so a bad BGP aborts the whole visit instead of clearing the matchable
        // flag.
        try {
            appendTripleList(m_sb, opBGP.getPattern().getList());
            return;
        } catch (IllegalQueryPatternException iqpe) {
            throw new JenaException(iqpe);
        } catch (Exception e) {
            ms_log.debug("execute: OpBGP: ", e);
            throw new JenaException(e);
        }

    }

    /**
     * Triple pattern; only logged.
     *
     * @param opTriple The triple pattern
     */
    public void visit(OpTriple opTriple) {
        // A lone triple op is counted and logged, but it writes nothing to the buffer and leaves
        // the matchable flag unchanged.
        int iTempVisitDepth = m_iVisitDepth;

        try {
            m_iVisitCount++;
            m_iVisitDepth++;
            
            ms_log.debug("visit: opTriple");
            if (ms_log.isDebugEnabled()) {
                ms_log.debug("semMatchVisit: opTriple " +  opTriple.toString());   
            }

        } finally {
            m_iVisitDepth = iTempVisitDepth;
        }
    }

    /**
     * Visit the OpJoin. The OpJoin has just two sides, any of which might be
     * another join; sides other than BGPs and services are wrapped in braces.
     *
     * @param opJoin The OpJoin
     */
    public void visit(OpJoin opJoin) {
        m_iVisitCount++;
        
        int iTempVisitDepth = m_iVisitDepth;
        try {
            m_iVisitDepth++;

            if (ms_log.isDebugEnabled()) {
                ms_log.debug("semMatchVisit: opJoin " + opJoin.toString());
            }
            Op opLeft  = opJoin.getLeft() ;
            Op opRight = opJoin.getRight() ;
            
            // enclose the join so that it forms one group, e.g. :a :c ?y { :a :d ?z OPTIONAL { :s :s :s } }
            m_sb.append("{ ");
            
            // BGP and SERVICE sides are written bare; any other side, such as a nested join or a
            // left join, gets its own brace pair. A join of a BGP with a left join therefore
            // renders roughly as { t1 . {t2 .  OPTIONAL { t3 .  } } }, which keeps the optional
            // scoped to its own group.
            if ( opLeft instanceof OpBGP || opLeft instanceof OpService ) {
                opLeft.visit(this) ;
            } else {
                m_sb.append("{");
                opLeft.visit(this) ;
                m_sb.append("}");
            }
            
            if ( opRight instanceof OpBGP || opRight instanceof OpService ) {
                opRight.visit(this) ;
            } else {
                m_sb.append("{");
                opRight.visit(this) ;
                m_sb.append("}");
            }
            
            m_sb.append("}");
        } finally {
            m_iVisitDepth = iTempVisitDepth;            
        }
    }

    /**
     * Visit an Op; only logged.
     * 
     * @param op The op
     */
    public void visit(Op op) {
        // Generic fallback that only logs; it neither writes output nor changes the matchable
        // flag.
        if (ms_log.isDebugEnabled()) {
            ms_log.debug("semMatchVisit: op " + op.toString());   
        }
    }

    /**
     * All placed into the output, enclosed in "OPTIONAL { .... }" around the RHS
     *
     * @param opLeftJoin The Left Join Representation
     */
    public void visit(OpLeftJoin opLeftJoin) {
        // Recorded for hasOptionalOrUnion before anything is rendered, so the flag stays set even
        // if rendering the sides later throws.
        m_bHasOptionalOrUnion = true;
        
        m_iVisitCount++;
        int iTempVisitDepth = m_iVisitDepth;
        try {
            m_iVisitDepth++;
            
            if (ms_log.isDebugEnabled()) {
                ms_log.debug("semMatchVisit: opLeftJoin " + opLeftJoin.toString());
            }
            Op opLeft  = opLeftJoin.getLeft() ;
            Op opRight = opLeftJoin.getRight() ;
            // Filter expressions attached to the left join are folded into the right side as an
            // OpFilter. They are then written as a FILTER inside the OPTIONAL group, so they limit
            // only the optional match and not the whole result.
            if (opLeftJoin.getExprs() != null && !opLeftJoin.getExprs().isEmpty()) {
                opRight = OpFilter.filterDirect(opLeftJoin.getExprs(), opRight);
            }
    
            if (opLeft instanceof OpBGP) {
                opLeft.visit(this);
            } else {
                m_sb.append(" { ");
                opLeft.visit(this);
                m_sb.append(" } ");
            }
            
            // A BGP or filter on the right needs one brace pair. Any other right side, such as a
            // union or a sub-select, gets a double pair so that it forms its own nested group
            // inside OPTIONAL.
            if (opRight instanceof OpBGP || opRight instanceof OpFilter) {
                m_sb.append(" OPTIONAL { ");
                opRight.visit(this);
                m_sb.append(" } ");
            } else {
                m_sb.append(" OPTIONAL {{ ");
                opRight.visit(this);
                m_sb.append(" }} ");                
            }   
        } finally {
            m_iVisitDepth = iTempVisitDepth;
        }
    }

    public void visit(OpUnion opUnion) {
        m_bHasOptionalOrUnion = true;

        m_iVisitCount++;
        int iTempVisitDepth = m_iVisitDepth;
        try {
            m_iVisitDepth++;
            
            if (ms_log.isDebugEnabled()) {
                ms_log.debug("semMatchVisit: opUnion " + opUnion.toString());
            }
            Op opLeft  = opUnion.getLeft() ;
            Op opRight = opUnion.getRight() ;
    
            // Each branch is enclosed in braces as SPARQL UNION requires, and nested unions
            // recurse the same way: a union of (A UNION B) with C renders as { { A } UNION { B } }
            // UNION { C }.
            m_sb.append(" { ");
            opLeft.visit(this);
            m_sb.append(" } UNION { ");
            opRight.visit(this);
            m_sb.append(" } ");
        } finally {
            m_iVisitDepth = iTempVisitDepth;            	
        }
    }

    /**
     * True once any OpFilter has been visited, including one later found to hold an unsupported
     * expression.
     */
    public boolean hasFilter() {
        return m_bHasFilter;
    }
    private boolean m_bHasFilter = false;
    public void visit(OpFilter opFilter) {
        m_iVisitCount++;

        if (ms_log.isDebugEnabled()) {
            ms_log.debug("semMatchVisit: opFilter " + opFilter.toString());   
        }
        
        // This is set before the sub op is visited, so a projection directly under a top-level
        // filter does not count as needing no outer SELECT; the FILTER written after that
        // sub-select then sits inside the emulated outer group.
        m_bHasFilter = true;
        
        Op base = opFilter.getSubOp() ;

        // a filtered sub-select has to be enclosed in a group
        if( base instanceof OpProject) {           
            m_sb.append(" { ");
            base.visit(this);
            m_sb.append(" } ");
        } else {
            base.visit(this);
        }

        ExprList el = opFilter.getExprs();
        // One visitor instance serves every expression of this filter, and once it finds an
        // unsupported node it stays unsupported, so the loop stops at the first bad expression.
        UnsupportedFilterVisitor exprVisitor = new UnsupportedFilterVisitor();
        
        // first pass, check if all expr are supported
        for (Expr expr : el) {
            // ExprWalker visits every node of the expression tree, so an unsupported cast or
            // function nested deep inside an expression is found as well.
            ExprWalker.walk(exprVisitor, expr);
            if (!exprVisitor.isSupported()) {
                if (ms_log.isDebugEnabled()) {
                    Expr exprUnsupported = exprVisitor.getUnsupportedExpr();
                    ms_log.debug("semMatchVisit: OpFilter: contains unsuported expression = ", exprUnsupported.toString() + ", class is " + exprUnsupported.getClass().getName());                      
                }

                // The base pattern is already in the buffer at this point; the false flag is what
                // reports that the whole query cannot be rendered.
                m_bIsSemMatchable = false;
                
                return;
            }
        }

        // All expressions of the filter go into a single FILTER ( ... ) joined by &&, so two
        // expressions A and B become FILTER (A && B ).
        m_sb.append(" FILTER (");
        if (ms_log.isDebugEnabled()) {
            ms_log.debug("semMatchVisit: OpFilter: el = ", el.toString());         
        }
        int iCount = 0;
        for (Expr expr : el) {
            if (++iCount > 1) {
                m_sb.append(" && ");
            }

            if (ms_log.isDebugEnabled()) {
                ms_log.debug("semMatchVisit: OpFilter: expr type is ", expr.getClass().getName());
            }
            
            // rewrite xsd cast calls as typed literals
            String szTmpExpr = expr.toString();
            // Each cast written as a function call becomes a typed literal: xsd:int(12) becomes
            // "12"^^xsd:int. The argument is matched up to the first closing parenthesis. The
            // opening parenthesis must follow the type name directly, so xsd:int( never matches
            // inside xsd:integer( or xsd:unsignedInt(.
            String szReplacedExpr = szTmpExpr.replaceAll("xsd:float\\(([^)]*)\\)", "\"$1\"^^xsd:float");
            szReplacedExpr = szReplacedExpr.replaceAll("xsd:long\\(([^)]*)\\)", "\"$1\"^^xsd:long");
            szReplacedExpr = szReplacedExpr.replaceAll("xsd:short\\(([^)]*)\\)", "\"$1\"^^xsd:short");
            szReplacedExpr = szReplacedExpr.replaceAll("xsd:int\\(([^)]*)\\)", "\"$1\"^^xsd:int");
            // Boolean, string and dateTime arguments are copied without added quotes, so a quoted
            // string argument keeps its own quotes: xsd:string("a") becomes "a"^^xsd:string.
            szReplacedExpr = szReplacedExpr.replaceAll("xsd:boolean\\(([^)]*)\\)", "$1^^xsd:boolean");
            szReplacedExpr = szReplacedExpr.replaceAll("xsd:string\\(([^)]*)\\)", "$1^^xsd:string");
            szReplacedExpr = szReplacedExpr.replaceAll("xsd:negativeInteger\\(([^)]*)\\)", "\"$1\"^^xsd:negativeInteger");
            szReplacedExpr = szReplacedExpr.replaceAll("xsd:positiveInteger\\(([^)]*)\\)", "\"$1\"^^xsd:positiveInteger");
            szReplacedExpr = szReplacedExpr.replaceAll("xsd:unsignedByte\\(([^)]*)\\)", "\"$1\"^^xsd:unsignedByte");
            szReplacedExpr = szReplacedExpr.replaceAll("xsd:unsignedShort\\(([^)]*)\\)", "\"$1\"^^xsd:unsignedShort");
            szReplacedExpr = szReplacedExpr.replaceAll("xsd:byte\\(([^)]*)\\)", "\"$1\"^^xsd:byte");
            szReplacedExpr = szReplacedExpr.replaceAll("xsd:unsignedInt\\(([^)]*)\\)", "\"$1\"^^xsd:unsignedInt");
            szReplacedExpr = szReplacedExpr.replaceAll("xsd:nonNegativeInteger\\(([^)]*)\\)", "\"$1\"^^xsd:nonNegativeInteger");
            szReplacedExpr = szReplacedExpr.replaceAll("xsd:nonPositiveInteger\\(([^)]*)\\)", "\"$1\"^^xsd:nonPositiveInteger");

            szReplacedExpr = szReplacedExpr.replaceAll("xsd:decimal\\(([^)]*)\\)", "\"$1\"^^xsd:decimal");
            szReplacedExpr = szReplacedExpr.replaceAll("xsd:double\\(([^)]*)\\)", "\"$1\"^^xsd:double");
            szReplacedExpr = szReplacedExpr.replaceAll("xsd:integer\\(([^)]*)\\)", "\"$1\"^^xsd:integer");
            szReplacedExpr = szReplacedExpr.replaceAll("xsd:dateTime\\(([^)]*)\\)", "$1^^xsd:dateTime");
            
            if (ms_log.isDebugEnabled()) {
                ms_log.debug("visit: szReplacedExpr ", szReplacedExpr);
            }
            
            m_sb.append(szReplacedExpr);
        }
        m_sb.append(" ) ");
    }

    /**
     * Set by every visited projection and by mockProjectVisit, so it is true after any call to
     * getSPARQLString.
     */
    private boolean m_bHasProject = false;
    public boolean hasProject() {
    	return m_bHasProject;
    }
    
    public void visit(OpProject opProject) {
        m_iVisitCount++;
        int iTempVisitDepth = m_iVisitDepth;
        
        try {
        	// a top-level projection without a filter needs no outer SELECT
        	if (m_iVisitDepth == 0 && !m_bHasFilter) {
        		ms_log.debug("visit: m_bNoNeedForOuterSelect true");
        		m_bNoNeedForOuterSelect = true; 
        	}
        	
            // Only a projection entered at depth 0 counts as the first one, and only that
            // projection gets the extra variables from getVarsFromUEPJPrefix.
            boolean bIsFirstProjection = true;
            if (m_iVisitDepth > 0) {
                bIsFirstProjection = false;
            }
            
            m_bHasProject = true;
            m_iVisitDepth++;
            m_iProjectCount++;
            
            if (ms_log.isDebugEnabled()) {
                ms_log.debug("visit: opProject " + "m_iVisitCount " + m_iVisitCount + " , m_iVisitDepth " + m_iVisitDepth + " , m_iProjectCount " + m_iProjectCount);
                ms_log.debug("visit: opProject " + opProject.toString());
            }
            
            List<Var> vars = opProject.getVars();

            if (ms_log.isDebugEnabled()) {
                for (Var var : vars) {
                    ms_log.debug("visit: opProject var ", var.getName());            
                }
            }
            
            m_sb.append(" SELECT ");

            // The distinct, order and reduced flags were left by enclosing ops visited just before
            // this one. This projection consumes and clears them, so a deeper projection does not
            // repeat DISTINCT or REDUCED.
            boolean bDistinct = false;
            boolean bHasOrderBy = false;
            if (m_bHasOrderBy && m_bThroughDistinct) {    // (orderby ... (distinct ...))
                m_bThroughDistinct = false;
                m_bHasOrderBy = false;
                
                // In the order-over-distinct case no DISTINCT follows this SELECT; it goes on the
                // inner SELECT built below, and the order visit is told not to close any braces.
                bDistinct = true;
                bHasOrderBy = true;
                
                m_bCloseBracketsAtOrderBy = false;
            } else if (m_bThroughDistinct) {
                m_sb.append("DISTINCT "); 
                m_bThroughDistinct = false;
                bDistinct = true;
            } else {
                // With no distinct involved, an OpOrder visited below this projection may close
                // the WHERE brace itself and place ORDER BY after it.
                m_bCloseBracketsAtOrderBy = true;
            }
            if (m_bReduced) {
                m_sb.append("REDUCED ");
                m_bReduced = false;
            }
            
            // the sub op is rendered into its own buffer so the projection can be written first
            String szSave = m_sb.toString();
            m_sb = new StringBuilder();
            
            // The sub op writes into the fresh buffer. Its text is placed after WHERE only once
            // the SELECT list has been written, because that list depends on maps such as
            // m_supportedOneArgExtFunc, which handleAssign fills while the sub op is visited.
            opProject.getSubOp().visit(this);
            
            // An unsupported sub op ends the projection early; the matchable flag already records
            // the failure.
            if (!m_bIsSemMatchable) {
                ms_log.debug("visit: opProject. Its sub op is not SemMatchable. Return.");
                return;
            }
            
            String szSub = m_sb.toString();
            m_sb = new StringBuilder(szSave);            

            // process vars or aggregates
            for (Var v : vars) {
                String szVarSub = OracleSemQueryPlan.formatVar(v);
                
                // a var bound to a supported one-argument function projects the function's vars
                if (m_supportedOneArgExtFunc.get(szVarSub) != null) {
                    // When the formatted var is a key of the one-argument map, the SELECT list
                    // gets each variable that the stored function mentions instead of the var
                    // itself, because handleAssign wrote no BIND for that var.
                    ExprFunction ep = m_supportedOneArgExtFunc.get(szVarSub);
                    for (String szVarMentioned: ep.getVarNamesMentioned()) {
                        m_sb.append(" ?").append(szVarMentioned);
                    }
                    continue;
                }

                // projected functions registered for this depth
                if (m_supportedProjectedFunc.get(m_iVisitDepth) != null &&
                    m_supportedProjectedFunc.get(m_iVisitDepth).get(szVarSub) != null) {
                    // The stored text is appended as it is, with no leading space added here.
                    m_sb.append(m_supportedProjectedFunc.get(m_iVisitDepth).get(szVarSub));
                    continue;
                }

                m_sb.append(" ").append(szVarSub);
            }
                
            // Extra variables from the executor's projection list are added only to the outermost
            // SELECT; names that are already projected are skipped.
            if (bIsFirstProjection) {
                m_sb.append(getVarsFromUEPJPrefix(vars));
            }
            
            Set<String> deleteOrderByVars = new HashSet<String>();
            
            // Order over distinct becomes a nested sub-select: SELECT vars { SELECT DISTINCT vars
            // plus order-by vars WHERE { body } }. The inner select must carry the sort variables,
            // otherwise they would be gone after DISTINCT and the outer ORDER BY could not use
            // them.
            if (bHasOrderBy && bDistinct) {
                m_sb.append(" { SELECT DISTINCT");
                for (Var v : vars) {
                    String szVarSub = OracleSemQueryPlan.formatVar(v);
                    m_sb.append(" ").append(szVarSub);      
                }
                
                // the inner select also has to project the order by vars
                for (String obVar : m_orderByVars) {
                    // Only order-by vars collected so far that are not already projected are
                    // added. Each one added is remembered so it can be removed from m_orderByVars.
                    boolean bAddit = true;
                    for (Var v : vars) {
                        if (v.getVarName().equals(obVar)) {
                            bAddit = false;
                            break;
                        }
                    }
                    if (bAddit) {
                        m_sb.append(" ?").append(obVar);
                        deleteOrderByVars.add(obVar);
                    }
                }
            } else if (!bHasOrderBy && m_bBracketsClosedByOrderBy) {
            }
            

            // Removal happens after the loop because removing from m_orderByVars while iterating
            // over it would fail with a concurrent modification error.
            for (String obVar : deleteOrderByVars) {
                m_orderByVars.remove(obVar);
            }
            
            // At the top level with no order or distinct, the result has the shape  SELECT  ?x
            // WHERE { <body> } , where the closing brace comes from the step below.
            m_sb.append(" WHERE { ").append(szSub);

            // If the order visit below already wrote " } ORDER BY ...", the WHERE brace is closed,
            // and the flag is cleared so that an outer projection closes its own brace as usual.
            // For example, (project (?x) (order (?x) (bgp))) renders as  SELECT  ?x WHERE { <bgp>
            // } ORDER BY  ?x.
            if (m_bBracketsClosedByOrderBy) {
                m_bBracketsClosedByOrderBy = false;
            } else {
                m_sb.append(" } ");
            }

            // Closes the brace opened for the inner SELECT DISTINCT sub-select.
            if (bHasOrderBy && bDistinct) {
                m_sb.append(" } ");
            }
        } finally {
            m_iVisitDepth = iTempVisitDepth;            
        }
    }
    
    /**
     * Builds a fresh executor from the execution context, reads its projection string and turns it
     * into extra SELECT variables. The string is split on commas and spaces; an element containing
     * '$' contributes the part before it, and any other element contributes its trimmed text.
     * Duplicates and vars already in existingVars are skipped. With "x$y,z" and ?z already
     * projected, the result is " ?x".
     */
    private String getVarsFromUEPJPrefix(List<Var> existingVars) {
        OracleOpExecutor ooe = (OracleOpExecutor) m_execCxt.getExecutor().create(m_execCxt);
        // A null executor or a null projection string yields an empty suffix, which leaves the
        // SELECT list unchanged.
        if (ooe == null) {
            if (ms_log.isDebugEnabled()) {
                ms_log.debug("getVarsFromUEPJPrefix: failed");   
            }
            return "";
        }
        
        String szPj = ooe.getPJ();
        if (szPj == null) {
            if (ms_log.isDebugEnabled()) {
                ms_log.debug("getVarsFromUEPJPrefix: is emtpy");   
            }
            return "";
        }
        
        List<String> szUepjVars = new ArrayList<String>();
        String [] szUepjElements = szPj.split("[, ]");
        
        for (String szElement : szUepjElements) {
            if (szElement.contains("$")) {
                int i = szElement.trim().indexOf("$");
                String szSub = szElement.substring(0,i);
                if (!szUepjVars.contains(szSub) && !existingVars.contains(Var.alloc(szSub))) {
                    if (ms_log.isDebugEnabled()) {
                        ms_log.debug("getVarsFromUEPJPrefix: adding var " + szSub);   
                    }
                    szUepjVars.add(szSub);
                }
            } else {
                String szSub = szElement.trim();
                if (!szUepjVars.contains(szSub) && !existingVars.contains(Var.alloc(szSub))) {
                    if (ms_log.isDebugEnabled()) {
                        ms_log.debug("getVarsFromUEPJPrefix: adding var " + szSub);   
                    }
                    szUepjVars.add(szSub);
                }
            }
        }
        
        StringBuilder sbUepjVars = 
            new StringBuilder();

        for (String szSub : szUepjVars) {
            sbUepjVars.append(" ?").append(szSub.trim());
        }        
        
        return sbUepjVars.toString();
    }


    /**
     * Quad-based forms are not rendered; this visit only clears the matchable flag. OpQuad
     * converts itself and delegates here, so it ends the same way.
     */
    @SuppressWarnings("deprecation")
  public void visit(OpQuadPattern quadPattern) {
        int iTempVisitDepth = m_iVisitDepth;
        try {
            m_iVisitCount++;
            m_iVisitDepth++;
            
            ms_log.debug("visit: quadPattern");
            m_bIsSemMatchable = false;
        } finally {
            m_iVisitDepth = iTempVisitDepth;
        }
        
    }

    // for Jena 2.7.2 and later
    public void visit(OpQuadBlock quadBlock) {
        int iTempVisitDepth = m_iVisitDepth;
        try {
            m_iVisitCount++;
            m_iVisitDepth++;
            
            ms_log.debug("visit: quadBlock (post Jena 2.7.2)");
            // Quad blocks are handled like quad patterns: counted and marked not matchable.
            m_bIsSemMatchable = false;
        } finally {
            m_iVisitDepth = iTempVisitDepth;
        }
    }    

    public void visit(OpQuad quad) {
        m_iVisitCount++;
        ms_log.debug("visit: OpQuad");
        // The op is counted once here and once more in the quad pattern visit it delegates to.
        visit(quad.asQuadPattern());
    }

    /**
     * Path
     *
     * @param opPath The path
     */
    public void visit(OpPath opPath) {
        int iTempVisitDepth = m_iVisitDepth;
        try {
            m_iVisitCount++;
            m_iVisitDepth++;
            
            ms_log.debug("visit: opPath");
            try {
                // A property path becomes one "subject path object ." pattern in the current
                // buffer; any failure becomes a JenaException, as in the BGP visit.
                appendTriplePath(opPath.getTriplePath());

            } catch (IllegalQueryPatternException iqpe) {
                throw new JenaException(iqpe);
            } catch (Exception e) {
                ms_log.debug("execute: OpPath: ", e);
                throw new JenaException(e);
            }                
        } finally {
            m_iVisitDepth = iTempVisitDepth;
        }
    }

    /**
      * Append a path pattern of the form <code> subject path
      * object </code> to the query buffer.
      *
      * @param triple the triple path
      */
  private void appendTriplePath(TriplePath triple) throws IllegalQueryPatternException {
      StringBuffer sb = new StringBuffer();

      // A Node.ANY subject or object is mapped to null before the legality checks below.
      Node s = Node.ANY.equals(triple.getSubject()) ? null : triple.getSubject();
      Node o = Node.ANY.equals(triple.getObject()) ? null : triple.getObject();
      // Path
      Path p = triple.getPath();

      if (ms_log.isDebugEnabled()) {
          ms_log.debug("appendTriplePath: s " + s + ", p " + p + ", o " + o);
      }

      // A subject is rejected if it is a literal, an IRI that is empty after trimming, or a blank
      // node whose label is empty after trimming. An object may be a literal but not an empty IRI
      // or an unlabeled blank node, and a null path is rejected too. Any of these leads to one
      // IllegalQueryPatternException.
      boolean bIllegal = false;
      if (s != null && (s.isLiteral() ||
              (s.isURI() && s.getURI().trim().length() == 0) ||
              (s != null && s.isBlank() && s.getBlankNodeLabel().trim().length() == 0))) {
          if (ms_log.isDebugEnabled()) {
              ms_log.debug("formatTriplePath: subject " + s + ", literal " + s.isLiteral() + ", uri " + s.isURI() + ", isBlank " + s.isBlank());                
          }
          bIllegal = true;
      }

      if (o != null && (o.isURI() && o.getURI().trim().length() == 0
              || (o != null && o.isBlank() && o.getBlankNodeLabel().trim().length() == 0))) {
          if (ms_log.isDebugEnabled()) {
              ms_log.debug("formatTriplePath: object ", o + ", literal " + o.isLiteral() + ", uri " + o.isURI() + ", isBlank " + o.isBlank());                
          }
          bIllegal = true;          
      }

      if (p == null ) {
          ms_log.debug("formatTriplePath: path is NULL");
          bIllegal = true;
      }
      
      if (bIllegal) {
          throw new IllegalQueryPatternException("formatTriplePath: illegal query pattern");
      }

      // The path text comes from Path.toString and is placed between the subject and object, which
      // are both formatted with the visitor's model id.
      sb.append(OracleSemQueryPlan.formatNode(s, m_iModelID)).append(" ").append(p.toString()).append(" ").
            append(OracleSemQueryPlan.formatNode(o, m_iModelID));
      
      m_sb.append(sb).append(" . ");

      // A variable subject joins the block set and a variable object joins the allow-literal set;
      // getVarsThatCanBeLiterals later subtracts the block set, so a var that is also a subject is
      // not treated as a possible literal.
      if (s.toString().startsWith("?")) {
          m_setBlock.add(s.toString());
      }

      if (o.toString().startsWith("?")) {
          m_setAllowLit.add(o.toString());
      }
      
      // Both variable ends are also recorded under their formatted names as vars used in triples.
      if (OracleSemQueryPlan.isVar(s)) {
          String szVarSub = OracleSemQueryPlan.formatVar(s);
          m_setVarsUsedInTriple.add(szVarSub);
      }

      if (OracleSemQueryPlan.isVar(o)) {
          String szVarObj = OracleSemQueryPlan.formatVar(o);
          m_setVarsUsedInTriple.add(szVarObj);
      }
  }

  /**
     * procedure
     *
     * @param opProc The Procedure Representation
     */
    public void visit(OpProcedure opProc) {
        int iTempVisitDepth = m_iVisitDepth;
        try {
            m_iVisitCount++;
            m_iVisitDepth++;
            
            ms_log.debug("visit: opProc");
            // Procedures cannot be rendered; the visit only marks the query as not matchable.
            m_bIsSemMatchable = false;
        } finally {
            m_iVisitDepth = iTempVisitDepth;
            
        }
    }

    /**
     * PropertyFunction
     *
     * @param opPropFunc The Property Function Representation
     */
    public void visit(OpPropFunc opPropFunc) {
        int iTempVisitDepth = m_iVisitDepth;
        try {
            m_iVisitCount++;
            m_iVisitDepth++;
            
            ms_log.debug("visit: opPropFunc");
            // Property functions cannot be rendered either; the depth is still restored in the
            // finally block.
            m_bIsSemMatchable = false;
        } finally {
            m_iVisitDepth = iTempVisitDepth;
        }

    }

    /**
     * Sequence
     *
     * @param opSequence The Sequence
     */
    public void visit(OpSequence opSequence) {
        int iTempVisitDepth = m_iVisitDepth;
        try {
            m_iVisitCount++;
            m_iVisitDepth++;
            
            ms_log.debug("visit: opSequence");
            
            for (Op op : opSequence.getElements()) 
            {
                boolean bUseBrackets = false;
                // Elements that are solution modifiers, projections or groups are wrapped in
                // braces so that each one forms its own sub-query group. Other elements are
                // written one after another, and SPARQL joins adjacent patterns in the same group.
                if ( op instanceof OpDistinct || op instanceof OpReduced || op instanceof OpSlice || op instanceof OpOrder || op instanceof OpProject || op instanceof OpGroup ) {
                    m_sb.append(" { ");
                    bUseBrackets = true;
                }
                
                op.visit(this);
                
                if (bUseBrackets) {
                    m_sb.append(" } ");
                }
            }
        } finally {
            m_iVisitDepth = iTempVisitDepth;
        }
    }

    /**
     * Set by left join, conditional and union visits and read through hasOptionalOrUnion; it is
     * never cleared.
     */
    private boolean m_bHasOptionalOrUnion = false;

    /**
     * Conditional, rendered like a left join with an OPTIONAL right side.
     *
     * @param opCond The Conditional
     */
    public void visit(OpConditional opCond) {
        int iTempVisitDepth = m_iVisitDepth;
        try {        	
            m_bHasOptionalOrUnion = true;
            
            m_iVisitCount++;
            m_iVisitDepth++;

            ms_log.debug("visit: opCond");

            if (ms_log.isDebugEnabled()) {
                ms_log.debug("semMatchVisit: opConditional " + opCond.toString());
            }
            
            Op opLeft  = opCond.getLeft() ;
            Op opRight = opCond.getRight() ;
    
            // Unlike the left join visit, no expressions are folded into the right side here; the
            // left side is written bare only when it is a BGP.
            if (opLeft instanceof OpBGP) {
                opLeft.visit(this);
            } else {
                m_sb.append(" { ");
                opLeft.visit(this);
                m_sb.append(" } ");
            }
            
            if (opRight instanceof OpBGP || opRight instanceof OpFilter) {
                m_sb.append(" OPTIONAL { ");
                opRight.visit(this);
                m_sb.append(" } ");
            } else {
                m_sb.append(" OPTIONAL {{ ");
                opRight.visit(this);
                m_sb.append(" }} ");                
            }
        } finally {
            m_iVisitDepth = iTempVisitDepth;
        }

    }

    /**
     * difference
     *
     * @param opDiff The Difference
     */
    public void visit(OpDiff opDiff) {
        int iTempVisitDepth = m_iVisitDepth;
        try {        	
            m_iVisitCount++;
            m_iVisitDepth++;
            
            ms_log.debug("visit: opDiff");
            // Difference cannot be rendered; the visit only marks the query as not matchable.
            m_bIsSemMatchable = false;
        } finally {
            m_iVisitDepth = iTempVisitDepth;            	
        }
    }

    /**
     * Graph
     *
     * @param opGraph The Graph of the Query
     */
    public void visit(OpGraph opGraph) {
        int iTempVisitDepth = m_iVisitDepth;
        try {
            m_iVisitCount++;
            m_iVisitDepth++;
            
            ms_log.debug("visit: opGraph");
            
            Node n = opGraph.getNode();
            StringBuilder sb = new StringBuilder();
            // A variable graph name is written as a var and recorded as used. An IRI is formatted
            // with model id 0 rather than the visitor's model id. Any other node, such as a
            // literal or blank node, throws a JenaException instead of clearing the flag.
            if (Var.isVar(n)) {
                String szVarSub = OracleSemQueryPlan.formatVar(n);
                ms_log.debug("visit: opGraph szVarSub ", szVarSub);            
                sb.append(szVarSub);
                m_setVarsUsedInTriple.add(szVarSub);
            } else {
                if (!n.isURI()) {
                    throw new JenaException("visit opGraph: graph name has to be an URI");
                } else {
                    sb.append(OracleSemQueryPlan.formatNode(n, 0));
                }
            }
    
            m_sb.append(" GRAPH ").append(sb).append(" { ");
            
            opGraph.getSubOp().visit(this);

            m_sb.append(" } ");
            
        } finally {
            m_iVisitDepth = iTempVisitDepth;
            
        }
    }

    /**
     * Service
     *
     * @param opService The Service
     */
    public void visit(OpService opService) {
        int iTempVisitDepth = m_iVisitDepth;
        try {            
            m_iVisitCount++;
            m_iVisitDepth++;

            ms_log.debug("visit: opService...");

            // Rendered as SERVICE [SILENT] <endpoint> { sub }, with the endpoint node formatted
            // using the visitor's model id.
            m_sb.append(" SERVICE ");
            if (opService.getSilent()) {
                m_sb.append(" SILENT ");
            }
            
            if (ms_log.isDebugEnabled()) {
                ms_log.debug("visit: opService, ", opService.toString());   
            }
            
            m_sb.append(OracleSemQueryPlan.formatNode(opService.getService(), m_iModelID));
            
            m_sb.append(" { ");
            opService.getSubOp().visit(this);
            m_sb.append(" } ");
        } finally {
            m_iVisitDepth = iTempVisitDepth;            	
        } 
    }
    
    /**
     * TopN
     *
     * @param opTop The TopN
     */
    public void visit(OpTopN opTop) {
        // Unlike the other ops that cannot be rendered, this one throws, so the caller sees an
        // exception instead of a false isSemMatchable.
        throw new UnsupportedOperationException("OpTopN") ;        
    }

    public void visit(OpExtend opExtend) {
        int iTempVisitDepth = m_iVisitDepth;
        try {
            
            m_iVisitCount++;
            m_iVisitDepth++;
            
            if (ms_log.isDebugEnabled()) {
                ms_log.debug("visit: opExtend " + " depth", Integer.toString(m_iVisitDepth));
            }
    
            Op opSub = opExtend.getSubOp();
                   
            // A slice or projection below the extend is a sub-query and needs its own group before
            // the BIND clauses that follow it, as in { SELECT ... } BIND(... AS ?v).
            if (opSub instanceof OpSlice || opSub instanceof OpProject) {
                m_sb.append(" { ");
                opSub.visit(this);              
                m_sb.append(" } ");
            } else {
                opSub.visit(this);
            }
            
            // BIND clauses are rendered only when the sub op succeeded; otherwise the early return
            // leaves them out.
            if (!m_bIsSemMatchable) {
                ms_log.debug("visit: opExtend sub op is not sem matchable");   
                return;
            }
        
            VarExprList vel = opExtend.getVarExprList();
            if (vel != null) {
                if (ms_log.isDebugEnabled()) {
                    ms_log.debug("visit: opExtend getVarExprList = ", opExtend.getVarExprList().toString());                    
                }
                handleAssign(vel);
            }
            if (ms_log.isDebugEnabled()) {
                ms_log.debug("visit: opExtend sem_matchable ", m_bIsSemMatchable ? "true":"false");                    
            }
        } finally {
            m_iVisitDepth = iTempVisitDepth;            	
        }
    }

    /**
     * Turns each variable/expression pair of an extend or assign into a BIND clause, or into an
     * entry in a function map that a later projection reads instead of a BIND. Every var is first
     * recorded in m_setVarsAsAggsOrModifiers. Cases that fall through to the end also record the
     * var as used in triples and as allowed to be a literal; the map-only cases skip that step
     * with continue. Unsupported forms clear the matchable flag, while misused extension functions
     * throw JenaException.
     */
    private void handleAssign(VarExprList vel) {
        List<Var> varList = vel.getVars();
        for (Var v : varList) 
        {
            Expr exp = vel.getExpr(v);
            if (ms_log.isDebugEnabled()) {
                ms_log.debug("handleAssign: var ", v.toString() + " => " + exp.toString()); 
                ms_log.debug("handleAssign: var ", v.toString() + " => " + exp.getClass().getName());    
            }
            m_setVarsAsAggsOrModifiers.add(OracleSemQueryPlan.formatVar(v));
            // A plain variable copy renders as BIND(?a AS ?b).
            if (exp instanceof ExprVar) {
                m_sb.append("BIND(");          
                m_sb.append("?").append(exp.getVarName());
                m_sb.append(" AS ").append(v.toString()).append(") ");
                
                String szVarSub = OracleSemQueryPlan.formatVar(v);
                m_setVarsUsedInTriple.add(szVarSub);
                m_setAllowLit.add(szVarSub);
                continue;
            } else if (exp.isFunction()) {
                ms_log.debug("handleAssign: is a function");
                ExprFunction ef = exp.getFunction();
                String szFunctionIRI = ef.getFunctionIRI();
                if (ms_log.isDebugEnabled()) {
                    ms_log.debug("handleAssign: exp is function, uri = ", szFunctionIRI);
                }
                
                // A registered one-argument function must have exactly one argument, and that
                // argument must be a plain variable. The function is stored under the target var's
                // text and no BIND is written, so a projection can swap the target for the
                // argument var.
                if (szFunctionIRI != null && OracleRepeatApply.m_hsSupportedOneArgExtFunc.contains(szFunctionIRI)) {
                    if (ef.numArgs() != 1) {
                        throw new JenaException("Incorrect number of arguments (should be a single plain variable) send to function " + ef.getFunctionIRI());
                    }

                    Expr arg1 = ef.getArg(1);
                    if (ms_log.isDebugEnabled()) {
                        ms_log.debug("handleAssign: supported one arg uri, arg = ", arg1.toString());
                    }

                    if (arg1 instanceof ExprVar) {
                        m_supportedOneArgExtFunc.put(v.toString(), ef);                     
                        continue;
                    } else {
                        throw new JenaException("Incorrect number of arguments (should be a single plain variable) send to function " + ef.getFunctionIRI());                        
                    }
                } else if (szFunctionIRI != null && OracleRepeatApply.m_hsSupportedTwoArgExtFunc.contains(szFunctionIRI)) {
                    // Two-argument functions are checked only for their argument count. They are
                    // stored in their own map, read through getMapForTwoArgFunc, and write no
                    // BIND.
                    ms_log.debug("handleAssign: supported two arg uri");
                    if (ef.numArgs() != 2) {
                        throw new JenaException("Incorrect number of arguments (should be two plain variables) send to function " + ef.getFunctionIRI());
                    }
                    m_supportedTwoArgExtFunc.put(v.toString(), ef);
                    continue;
                } else if (szFunctionIRI != null && (szFunctionIRI.startsWith("http://oracle.com/semtech/jena-adaptor/ext/user-def-function#")
                        || szFunctionIRI.startsWith("http://oracle.com/semtech/jena-adapter/ext/user-def-function#"))) {
                    // User-defined functions in either of the two accepted namespaces are allowed
                    // with one argument, or with two when the second is a string literal; both
                    // forms go into the one-argument map. Any other argument count clears the flag
                    // and throws.
                    ms_log.debug("handleAssign: user defined func");
                    if (ef.numArgs() == 1) {
                        m_supportedOneArgExtFunc.put(v.toString(), ef);
                        continue;
                    } else if (ef.numArgs() == 2) {
                        Expr arg2 = ef.getArg(2);
                        if (ms_log.isDebugEnabled()) {
                            ms_log.debug("handleAssign: arg2 = ", arg2.toString());
                            ms_log.debug("handleAssign: arg2 class = ", arg2.getClass().getName());       
                        }
                        
                        // a two-argument user-defined function needs a string literal as second argument
                        if (arg2 instanceof NodeValueString) {
                            m_supportedOneArgExtFunc.put(v.toString(), ef);                         
                            continue;
                        }
                    }
                    m_bIsSemMatchable = false;
                    throw new JenaException("Not supported for this usage of " + ef.getFunctionIRI());    
                } else if (szFunctionIRI != null && szFunctionIRI.trim().length() > 0) {
                    Parameters.getInstance();
                    // Other named functions are copied into a BIND as written only when their IRI
                    // starts with one of the configured supported namespaces. Otherwise the query
                    // becomes not matchable, but the var bookkeeping at the end of the loop still
                    // runs.
                    if (Parameters.getSupportedFunctionNamespaces().stream()
                            .anyMatch(ns -> szFunctionIRI.startsWith(ns))) {
                        ms_log.debug("handleAssign: process supported function namespaces ", exp.getClass().getName() );
                        m_sb.append("BIND(").append(exp.toString()).append(" AS ").append(v.toString()).append(") ");                
                    } else {
                        m_bIsSemMatchable = false;
                        ms_log.debug("handleAssign: not supported function: " + szFunctionIRI);
                    }
                } else {
                    // Built-ins with no function IRI: EXISTS and NOT EXISTS render their graph
                    // pattern by visiting it with this same visitor, so its triples also feed the
                    // shared var sets. Every other built-in is written through its toString form.
                    m_sb.append("BIND(");
                    if (exp instanceof E_Exists) {
                        ms_log.debug("handleAssign: process E_Exists" );
                        E_Exists ee = (E_Exists) exp; 
                        m_sb.append("EXISTS {");
                        Op op = ee.getGraphPattern();
                        op.visit(this);
                        m_sb.append("} ");
                    } else if (exp instanceof E_NotExists) {
                        ms_log.debug("handleAssign: process E_NotExists" );
                        E_NotExists ee = (E_NotExists) exp; 
                        m_sb.append("NOT EXISTS {");
                        Op op = ee.getGraphPattern();
                        op.visit(this);                    
                        m_sb.append("} ");
                    } else if ((exp instanceof E_LogicalOr) || (exp instanceof E_LogicalAnd)) {
                        ms_log.debug("handleAssign: process " , exp.getClass().getName());
                        m_sb.append(exp.toString());
                    } else if (exp instanceof E_IRI) {
                        ms_log.debug("handleAssign: process E_IRI");
                        m_sb.append(exp.toString());
                    } else if (exp instanceof E_Bound) {
                        ms_log.debug("handleAssign: process E_Bound");
                        m_sb.append(exp.toString());
                    } else if ((exp instanceof E_Equals) || (exp instanceof E_NotEquals)) {
                        ms_log.debug("handleAssign: process " , exp.getClass().getName());
                        m_sb.append(exp.toString());
                    } else {    // optimistically
                        ms_log.debug("handleAssign: process optimistically ", exp.getClass().getName());
                        m_sb.append(exp.toString());
                    }
                    
                    m_sb.append(" AS ").append(v.toString()).append(") ");
                }
            } else if (exp.isConstant()) {
                // A constant is formatted as an RDF term with the visitor's model id and bound to
                // the target var.
                m_sb.append("BIND(");
                ms_log.debug("handleAssign: hit a constant");
                m_sb.append(OracleSemQueryPlan.formatNode(exp.getConstant().asNode(), m_iModelID)).append(" ");
                m_sb.append(" AS ").append(v.toString()).append(") ");
            } else {
                // Any expression that is not a var, a function or a constant cannot be rendered.
                m_bIsSemMatchable = false;
                ms_log.debug("handleAssign: expression not supported");
            }
            
            // Reached by every case that wrote a BIND and by the unsupported ones; the map-only
            // cases have already continued.
            String szVarSub = OracleSemQueryPlan.formatVar(v);
            m_setVarsUsedInTriple.add(szVarSub);
            m_setAllowLit.add(szVarSub);
        }
    }
    
    /**
     * Dataset names
     *
     * @param dsNames The dataset names
     */
    public void visit(OpDatasetNames dsNames) {
        int iTempVisitDepth = m_iVisitDepth;
        try {        	
            m_iVisitCount++;
            m_iVisitDepth++;

            ms_log.debug("visit: dsNames");
            m_bIsSemMatchable = false;
        } finally {
            m_iVisitDepth = iTempVisitDepth;            	
        }
    }

    /**
     * Table, rendered as a VALUES block or as an empty group for the join identity.
     */
    public void visit(OpTable opUnit) {
        int iTempVisitDepth = m_iVisitDepth;
        try {
            m_iVisitCount++;
            m_iVisitDepth++;

            ms_log.debug("visit: opUnit");

            if (ms_log.isDebugEnabled()) {
                ms_log.debug("semMatchVisit: opTable " + opUnit.toString());   
            }
            
            // The join identity table (one row, no vars) is written as an empty group, which acts
            // as a no-op in a join.
            if (opUnit.isJoinIdentity()) {
                if (ms_log.isDebugEnabled()) {
                    ms_log.debug("semMatchVisit: opTableUnit");   
                }
                m_sb.append(" {} ");
                return;
            }

            Table table = opUnit.getTable();
            List<Var> listVars = table.getVars();
            Iterator<Binding> itBinding = table.rows();
            // A table with vars becomes an inline VALUES block, with one parenthesised row per
            // binding and UNDEF for each unbound cell, for example VALUES( ?a ?b ) {( <term> UNDEF
            // ) } . A table with no vars that is not the join identity writes nothing.
            if (listVars.size() > 0) {
                m_sb.append(" VALUES( ");
                for (Var v : listVars) {
                    String szVar = OracleSemQueryPlan.formatVar(v);
                    m_sb.append(szVar).append(" ");
                    
                    ms_log.debug("visit (OpTable): adding var " + v.toString() + " to VarsAsAggsOrModifiers");   
                    // Recorded with v.toString(), whereas the VALUES header uses the formatted
                    // name.
                    m_setVarsAsAggsOrModifiers.add(v.toString());
                }
                m_sb.append(") {");
                while (itBinding.hasNext()) {
                    Binding b = itBinding.next();
                    m_sb.append("( ");
                    for (Var v : listVars) {
                        Node node = b.get(v);
                        if (node == null) {
                            m_sb.append("UNDEF ");
                            continue;
                        }
                        m_sb.append(OracleSemQueryPlan.formatNode(node, m_iModelID)).append(" ");
                    }
                    m_sb.append(") ");
                }
                m_sb.append("} ");
            } else {
                ms_log.debug("visit: opTable listVars size is 0");    
            }
        } finally {
            m_iVisitDepth = iTempVisitDepth;
        }
    }

    /**
     * Code extensions whose evaluation strategy is unknown.
     *
     * @param opExt The represented extension
     */
    public void visit(OpExt opExt) {
        int iTempVisitDepth = m_iVisitDepth;
        try {
            m_iVisitCount++;
            m_iVisitDepth++;

            ms_log.debug("visit: OpExt");
            m_bIsSemMatchable = false;
        } finally {
            m_iVisitDepth = iTempVisitDepth;
        }

    }

    /**
     * Null op.
     *
     * @param opNull The OpNull
     */
    public void visit(OpNull opNull) {
        int iTempVisitDepth = m_iVisitDepth;
        try {
            m_iVisitCount++;
            m_iVisitDepth++;
            
            ms_log.debug("visit: opNull");
            m_bIsSemMatchable = false;
        } finally {
            m_iVisitDepth = iTempVisitDepth;            	
        }
    }
    
    /**
     * Labels are not supported.
     * 
     * @param opLabel
     */
      public void visit(OpLabel opLabel) {
          // Unlike most visits, this one does not touch the depth.
          m_iVisitCount++;
          ms_log.debug("visit: opLabel");
          m_bIsSemMatchable = false;
      }

    /**
     * Names of vars introduced by BIND or assign, VALUES tables, aggregates and group-by
     * expressions, in visit order. It is a list, so a name can appear more than once.
     */
    private List<String> m_setVarsAsAggsOrModifiers = 
        new ArrayList<String>();
    List<String> getVarsAsAggsOrModifiers() {
        return m_setVarsAsAggsOrModifiers;
    }
  
    /**
     * Projected-function text, keyed first by visit depth and then by formatted var;
     * visit(OpProject) looks it up with the depth after its own increment.
     */
    private Map<Integer, Map<String, String>> m_supportedProjectedFunc = new HashMap<>();
    /**
     * One-argument and qualifying user-defined functions, keyed by the target var's text.
     * handleAssign fills it, and visit(OpProject) and getMapForOneArgFunc read it.
     */
    private Map<String, ExprFunction> m_supportedOneArgExtFunc = new HashMap<>(); 
    /**
     * Two-argument extension functions keyed by target var; filled only by handleAssign and
     * exposed through getMapForTwoArgFunc.
     */
    private Map<String, ExprFunction> m_supportedTwoArgExtFunc = new HashMap<>();
    private Map<String, String> m_supportedSimpleMap = new HashMap<>(); //used for simple var ...
    
    Map<String, ExprFunction> getMapForOneArgFunc() {
        return m_supportedOneArgExtFunc;
    }
  
    Map<String, ExprFunction> getMapForTwoArgFunc() {
        return m_supportedTwoArgExtFunc;
    }
  
    Map<String, String> getMapForSimpleVar() {
        return m_supportedSimpleMap;
    } 

    public void visit(OpAssign opAssign) {
        int iTempVisitDepth = m_iVisitDepth;
        try {
            
            m_iVisitCount++;
            m_iVisitDepth++;
            
            if (ms_log.isDebugEnabled()) {
                ms_log.debug("visit: opAssign " + " depth", Integer.toString(m_iVisitDepth));
            }
    
            Op opSub = opAssign.getSubOp();
            // Unlike extend, the sub op is never wrapped in braces before the assignments are
            // written.
            opSub.visit(this);
        
            if (!m_bIsSemMatchable) {
                ms_log.debug("visit: opAssign sub op is not sem matchable");   
                return;
            }
        
            VarExprList vel = opAssign.getVarExprList();
            if (vel != null) {
                if (ms_log.isDebugEnabled()) {
                    ms_log.debug("visit: opAssign getVarExprList = ", opAssign.getVarExprList().toString());                    
                }        
                handleAssign(vel);
            }
            if (ms_log.isDebugEnabled()) {
                ms_log.debug("visit: opAssign sem_matchable ", m_bIsSemMatchable ? "true":"false");                    
            }
        } finally {
            m_iVisitDepth = iTempVisitDepth;
        }
    }

    public void visit(OpList opList) {
        int iTempVisitDepth = m_iVisitDepth;
        try {
            m_iVisitCount++;
            m_iVisitDepth++;

            ms_log.debug("visit: opList");
            m_bIsSemMatchable = false;
        } finally {
            m_iVisitDepth = iTempVisitDepth;
        }
    }

    /**
     * Passed, together with the allow-literal set, to a new OrderByGenerator by both
     * generateOrderByClause overloads.
     */
    List<SortCondition> orderByExpr = new ArrayList<SortCondition>();
    /**
     * Set when an order op is visited at depth 0 or 1, that is, outside any composite op other
     * than a projection; read through hasExternalOrderBy.
     */
    boolean m_bHasExternalOrderBy = false;
    public boolean hasExternalOrderBy() {
        return m_bHasExternalOrderBy;
    }
    
    /**
     * Each order-by var is appended with a '?' and no separator, so two vars a and b give ?a?b.
     */
    private String m_szOrderByJustVars = "";
    /**
     * Set when an order visit closed the WHERE brace itself; the projection that consumes the
     * flag, or mockProjectVisit, then skips its own closing brace.
     */
    private boolean m_bBracketsClosedByOrderBy = false;
    /**
     * Starts true and is set again by each projection without distinct. The first order visit to
     * see it takes it and clears it, so only one ORDER BY per projection closes the brace.
     */
    private boolean m_bCloseBracketsAtOrderBy = true;
    /**
     * Marks an order that sits over a distinct, or one written without closing braces; the next
     * projection reads it together with m_bThroughDistinct to build the inner SELECT DISTINCT.
     */
    private boolean m_bHasOrderBy = false;
    public void visit(OpOrder opOrder) {
        m_iVisitCount++;

        if (ms_log.isDebugEnabled()) {
            ms_log.debug("visit: opOrder");       
            ms_log.debug("visit: opOrder depth ", Integer.toString(m_iVisitDepth));
        }

        // order by at the top level, e.g. SELECT * {} ORDER BY ?x
        if (m_iVisitDepth <= 1) {
            m_bHasExternalOrderBy = true;
        }

        // The brace-closing permission is taken from the field and cleared before the sub op is
        // visited, so a nested order below this one cannot close the same brace.
        boolean bCloseBracketsAtOrderBy = false;

        if (m_bCloseBracketsAtOrderBy) {
            m_bCloseBracketsAtOrderBy = false;
            bCloseBracketsAtOrderBy = true;
        }

        Op opSub = opOrder.getSubOp();
        
        // orderby over distinct: brackets are handled by the projection
        if (opSub instanceof OpDistinct) {
            // m_bHasOrderBy is set before the sub op is visited, so the projection below the
            // distinct sees both flags and builds the nested SELECT DISTINCT.
            m_bHasOrderBy = true;
            m_bCloseBracketsAtOrderBy = false;
            bCloseBracketsAtOrderBy = false;
        }

        // Sort conditions are written only after the sub op, so ORDER BY follows the pattern text
        // in the buffer.
        opSub.visit(this);
        
        List<SortCondition> lsc = opOrder.getConditions();

        StringBuilder sb = new StringBuilder();
        sb.append(" ORDER BY ");
        for (int idx = 0; idx < lsc.size(); idx++) {
            SortCondition sc = lsc.get(idx);
            Expr expr = sc.getExpression();
            String szVarName = expr.getVarName();
            
            String szContent = null;
            // A plain var condition writes ?name. An expression writes its function's toString
            // form and records every var it mentions, so a condition on a function of ?a and ?b
            // records a and b.
            if (szVarName != null) {
                szContent = "?" + szVarName;
                m_orderByVars.add(szVarName);
                m_szOrderByJustVars = m_szOrderByJustVars + "?" + szVarName;
            } else {
                ExprFunction func = expr.getFunction();
                Set<Var> vars = expr.getVarsMentioned();
                
                szContent = func.toString();
                
                for (Var v : vars) {
                    m_orderByVars.add(v.getVarName());
                    m_szOrderByJustVars = m_szOrderByJustVars + "?" + v.getVarName();
                }
            }
                
            // Direction -1 gives DESC(...), 1 gives ASC(...), and any other value, such as the
            // default direction, writes the bare term.
            if (sc.getDirection() == -1) {
                sb.append(" DESC(").append(szContent).append(") ");
            } else if (sc.getDirection() == 1) {
                sb.append(" ASC(").append(szContent).append(") ");
            } else {
                sb.append(" ").append(szContent);
            }
        }
        
        // When this order owns the brace, it writes " } " before ORDER BY and flags the projection
        // not to close it again; otherwise ORDER BY is appended as it is and m_bHasOrderBy is set.
        if (bCloseBracketsAtOrderBy) {
            m_bBracketsClosedByOrderBy = true;
            m_sb.append(" } ").append(sb);
        } else {
            m_sb.append(sb);
            m_bHasOrderBy = true;
        }
    }

    private boolean m_bDistinct = false;
    boolean hasDistinct() {
        return m_bDistinct;
    }
    
    /**
     * Set by a distinct visit; the next projection consumes and clears it, and mockProjectVisit
     * reads it when no projection did.
     */
    private boolean m_bThroughDistinct = false;
    public void visit(OpDistinct opDistinct) {
        
        m_iVisitCount++;
        ms_log.debug("visit: opDistinct");

        if (ms_log.isDebugEnabled()) {
            ms_log.debug("visit: opDistinct ", opDistinct.toString());            
        }

        Op opSub = opDistinct.getSubOp();
        // Distinct writes nothing itself; the keyword is placed by whichever SELECT reads the
        // flag.
        m_bThroughDistinct = true;
        
        opSub.visit(this);
    }

    private boolean m_bReduced = false;
    public void visit(OpReduced opReduced) {
        m_iVisitCount++;

        ms_log.debug("visit: opReduced");
        
        Op opSub = opReduced.getSubOp();
        
        // Like distinct, reduced only leaves a flag; the next projection writes REDUCED and clears
        // it, or the emulated outer SELECT uses it.
        m_bReduced = true;
        opSub.visit(this);
    }

    public void visit(OpSlice opSlice) {
        m_iVisitCount++;

        if (ms_log.isDebugEnabled()) {
            ms_log.debug("visit: opSlice ", opSlice.toString());
            ms_log.debug("visit: opSlice depth ", Integer.toString(m_iVisitDepth));
        }

        // With start 10 and length 5, the text is " OFFSET 10  LIMIT 5 ", written after the sub
        // op's text.
        long offset = opSlice.getStart();
        long limit = opSlice.getLength();
        
        String szSlice = "";
        // only non-negative values are emitted
        if (offset >= 0) {
            szSlice += (" OFFSET " + opSlice.getStart() + " ");
        }
        if (limit >= 0) {
            szSlice += (" LIMIT " + opSlice.getLength() + " ");            
        }

        Op opSub = opSlice.getSubOp();
        
        opSub.visit(this);
        
        ms_log.debug("change limit slice");
        ms_log.debug("visit: opSlice depth after visiting subop ", Integer.toString(m_iVisitDepth));
        
        boolean bAppendSlice = true;
        // The slice text is written only when this slice was reached at depth 1 or more, inside a
        // composite op such as a projection, join, extend or sequence. A slice above all of them,
        // at depth 0, adds nothing to the buffer.
        if (m_iVisitDepth < 1) {
            bAppendSlice = false;
        }

        if (bAppendSlice) {
            m_sb.append(szSlice);
        }
    }

    /**
     * Renders a GROUP_CONCAT aggregate as SPARQL text, for example GROUP_CONCAT(DISTINCT ?n;
     * SEPARATOR=", "). isDistinct must match the aggregator's class, because it selects the cast
     * used to read the separator. The argument is taken only when the expression list holds
     * exactly one entry, and the separator is escaped so that quotes and backslashes stay valid
     * inside the string.
     */
    private static String aggGroupContactToString(AggregatorBase agc, boolean isDistinct ) {
                Expr expr = null;
                ExprList exprList = agc.getExprList();
                if (exprList != null && exprList.size() == 1) {
                    expr = exprList.get(0); 
                }
                
                String separator = null;
                if (isDistinct) {
                    separator = ((AggGroupConcatDistinct)agc).getSeparator();
                } else {
                    separator = ((AggGroupConcat)agc).getSeparator();
                }
                
                String x = "GROUP_CONCAT(";

                if (isDistinct) {
                    x += "DISTINCT ";
                }

                x += (ExprUtils.fmtSPARQL(expr));

                if (separator != null) {
                    // Put it back how we encountered it, suitably escaped.
                    String y = StrUtils.escapeString(separator);
                    x += ("; SEPARATOR=\""+y+"\"");
                }

                x += ")";
                return x;

    }

    /**
     * Group By with aggregates, rendered as a sub-select.
     *
     * @param opGroupAgg The Group and Aggregation
     */
    public void visit(OpGroup opGroupAgg) {
        int iTmpVisitDepth = m_iVisitDepth;
        
        try {
            m_iVisitCount++;
            m_iVisitDepth++;
            
            ms_log.debug("visit: opGroupAgg");
            
            // A group is rendered as a braced sub-select, { SELECT ?g (agg AS ?v) WHERE { sub }
            // GROUP BY ?g }, with the group keys listed first and then one (aggregate AS var) per
            // aggregator.
            m_sb.append(" { SELECT ");  
            VarExprList vels = opGroupAgg.getGroupVars();
            List<Var> grpList = vels.getVars();
            for (Var var : grpList) {
                m_sb.append(var.toString()).append(" ");
            }
            
            m_listExprAggr = opGroupAgg.getAggregators() ;
            for (ExprAggregator ea : m_listExprAggr) 
            {
                if (ms_log.isDebugEnabled()) {
                    ms_log.debug("visit: opGroupAgg ", ea.toString());
                }
                
                // GROUP_CONCAT goes through the helper so that its separator is written back in
                // SPARQL form; other aggregators use their toString form.
                if (ea.getAggregator() instanceof AggGroupConcat) {
                    m_sb.append("( ").append(aggGroupContactToString((AggregatorBase)ea.getAggregator(),false)).append( " AS " ).
                    append(ea.getVar().toString()).append( " ) ");
                } else if (ea.getAggregator() instanceof AggGroupConcatDistinct) {
                    m_sb.append("( ").append(aggGroupContactToString((AggregatorBase)ea.getAggregator(),true)).append( " AS " ).
                    append(ea.getVar().toString()).append( " ) ");
                } else {
                    m_sb.append("( ").append(ea.getAggregator().toString()).append( " AS " ).append(ea.getVar().toString()).append( " ) ");
                }
                
                // collect aggregate vars to use in order by
                m_setVarsAsAggsOrModifiers.add(ea.getVar().toString());
            }
            
            m_sb.append(" WHERE { ");
            opGroupAgg.getSubOp().visit(this) ;
            m_sb.append(" } ");
            
            // GROUP BY is written only when there are group vars. A group that has only
            // aggregators, such as one counting all rows, aggregates the whole sub-pattern.
            if (opGroupAgg.getGroupVars().getVars() != null && !opGroupAgg.getGroupVars().getVars().isEmpty()) {
                m_sb.append("GROUP BY ");
            }
            
            Map<Var,Expr> mapExpVars = opGroupAgg.getGroupVars().getExprs();
            for (Var var : opGroupAgg.getGroupVars().getVars()) {
                Expr expr = mapExpVars.get(var);
                
                // A group key without an expression is written as the bare var; one with an
                // expression becomes ( expr AS ?var ), and that var is recorded for use in order
                // by.
                if (expr == null) {
                    m_sb.append(var.toString()).append(" ");
                    continue;
                }

                if (ms_log.isDebugEnabled()) {
                    ms_log.debug("visit: opGroupAgg expr ", expr.toString());    
                    ms_log.debug("visit: (" + expr.toString() + " AS " + var.toString() + " ) ");                
                }
                m_sb.append(" (").append(expr.toString()).append(" AS ");
                m_sb.append(var.toString()).append(" ) ");
                
                // collect vars to use in order by
                m_setVarsAsAggsOrModifiers.add(var.toString());
            }
            
            if (ms_log.isDebugEnabled()) {
                for (ExprAggregator ea : m_listExprAggr) 
                {
                    ms_log.debug("visit: opGroupAgg ", ea.toString());
                }
            }
            
            m_sb.append(" } ");
        } finally {
            m_iVisitDepth = iTmpVisitDepth;
        }
    }

    /**
     * Aggregators of the most recently visited group; each group visit overwrites it.
     */
    private List<ExprAggregator> m_listExprAggr = null; 
  
    /**
     * Disjunction is not supported.
     *
     * @param opDisjunction The Disjunction Representation
     */
    public void visit(OpDisjunction opDisjunction) {
        m_iVisitCount++;
        int iTempVisitDepth = m_iVisitDepth;
        try {        	
            m_iVisitDepth++;
            
            ms_log.debug("visit: opDisjunction");
            m_bIsSemMatchable = false;
        } finally {
            m_iVisitDepth = iTempVisitDepth;            	
        }
  }

    /**
     * SPARQL MINUS
     *
     * @param opMinus
     */
    public void visit(OpMinus opMinus) {
        m_iVisitCount++;
        int iTempVisitDepth = m_iVisitDepth;
        try {        	
            m_iVisitDepth++;
            
            ms_log.debug("visit: opMinus");
            
            Op opLeft  = opMinus.getLeft();
            Op opRight = opMinus.getRight();
            // The left side is written bare and the right side inside a MINUS group, giving <left>
            // MINUS { <right> }.
            opLeft.visit(this);
            m_sb.append(" MINUS { ");
            opRight.visit(this);
            m_sb.append(" } ");
        } finally {
            m_iVisitDepth = iTempVisitDepth;            	
        } 
    }

  /**
   * Model id passed to formatNode and formatTriple, except for graph names, which use 0, and
   * selectivity estimates, which use the graph's own model id.
   */
  int m_iModelID = 0;
  
  /**
   * Private; instances come from createInstance. The matchable flag starts true and the buffer
   * starts empty.
   */
  private OpToSemMatchVisitor(int iModelID, ExecutionContext execCxt) {
      ms_log.debug("visit: constructor. new visit...............................");
      
      m_iModelID = iModelID;
      this.m_bIsSemMatchable = true; 
      m_sb = new StringBuilder();
      
      m_execCxt = execCxt;
  }


  /**
   * Determine if the visited query could be run as a SEM_MATCH query.
   *
   * @return True if it can be run, otherwise, False.
   */
  public boolean isSemMatchable() {
      return m_bIsSemMatchable;
  }

  public static OpToSemMatchVisitor createInstance(int iModelID, ExecutionContext execCxt) {
      return new OpToSemMatchVisitor(iModelID, execCxt);
  }

  /**
   * Only an OracleGraphBase active graph supplies a graph node; any other active graph gives null,
   * which leaves the query unwrapped.
   */
  private static Node getNamedGraph(ExecutionContext execCxt) {
      if (execCxt.getActiveGraph() instanceof OracleGraphBase) {
          return ((OracleGraphBase)execCxt.getActiveGraph()).getGraphNode();
      } else {
          return null;
      }
  }

  // wraps the query in a GRAPH clause for an active named graph
  private static CharSequence applyActiveGraph(CharSequence query, ExecutionContext execCxt) {
      Node graphNode = getNamedGraph(execCxt);

      // No wrapping happens for a missing or default graph, and a non-URI graph name is logged and
      // also left unwrapped. Otherwise the body becomes  GRAPH <g> { body } .
      if (graphNode == null || Quad.isDefaultGraph(graphNode)) {
          return query;
      } else if (!graphNode.isURI()) {
          ms_log.debug("applyNamedGraph: execution context returned active ", "graph with a non-URI graph name");
          return query;
      }

      if (ms_log.isDebugEnabled()) {
          ms_log.debug("applyNamedGraph: wrapping query in GRAPH clause for graph ", graphNode);
      }

      StringBuilder sb = new StringBuilder();
      sb.append(" GRAPH ")
      .append(OracleSemQueryPlan.formatNode(graphNode, 0))
      .append(" { ").append(query).append(" } ");

      return sb;
  }

// emulates an outer projection for queries without one
private String mockProjectVisit(String szReconstructed) {
  StringBuilder sbEmulation = new StringBuilder();
  sbEmulation.append("SELECT ");

  // Distinct and reduced flags that are still set here come from modifiers that no projection
  // consumed. A distinct with no projection gives SELECT DISTINCT * WHERE { body } ; order over
  // distinct adds an inner SELECT DISTINCT * and one more closing brace.
  if (m_bHasOrderBy && m_bThroughDistinct) {    // (orderby ... (distinct ...))
      sbEmulation.append("* { SELECT DISTINCT * ");
  } else if (m_bThroughDistinct) {
      sbEmulation.append("DISTINCT * ");
  } else if (m_bReduced) {
      sbEmulation.append("REDUCED * ");
  } else {
      sbEmulation.append("* ");
  }        

  sbEmulation.append("WHERE { ").append(szReconstructed);

  // Skipped when an order visit has already closed the WHERE brace.
  if (!m_bBracketsClosedByOrderBy) {
      sbEmulation.append(" } ");
  }

  if (m_bHasOrderBy && m_bThroughDistinct) {
      sbEmulation.append(" } ");
  }

  // Marks the query as projected, so hasProject reports true even though no OpProject was visited.
  m_bHasProject = true;

  return sbEmulation.toString();
}

  /**
   * Get a reconstruction of the processed part of the query.  It is
   * not a perfect reproduction of the processed part of the query, but a
   * sufficient recreation of it.
   *
   * @return SPARQL query string
   */
  public String getSPARQLString() {
      String szQueryBody = null;
      
      // The body is used as it is only when an outermost projection was seen with no filter before
      // it; otherwise it is wrapped in an emulated SELECT *. In both cases the result is then
      // wrapped for the active named graph, if there is one.
      if (m_bNoNeedForOuterSelect) {
          szQueryBody = m_sb.toString();
      } else {
          ms_log.debug("getSPARQLString: add a SELECT * { } ");
          szQueryBody = mockProjectVisit(m_sb.toString());
      }

      szQueryBody = applyActiveGraph(szQueryBody, m_execCxt).toString();

      ms_log.debug("getSPARQLString is " + szQueryBody);

      return szQueryBody;
  }

  /**
   * Vars seen in subject position, filled by appendTriplePath and, for BGP triples, by
   * maintainBlockAndAllow; getVarsThatCanBeLiterals subtracts them from the allow-literal set.
   */
  HashSet<String> m_setBlock = new HashSet<String>();
  /**
   * Vars that may bind literals: path objects, BIND targets and the entries maintainBlockAndAllow
   * adds for BGP triples.
   */
  HashSet<String> m_setAllowLit = new HashSet<String>();
  /**
   * Formatted names of vars that occur in triples, path ends, graph names or BIND targets.
   */
  HashSet<String> m_setVarsUsedInTriple = new HashSet<String>();

  int getBgpPatternCount() {
      return m_iBgpPatternCount;
  }
  
  /**
   * Scores a triple's fixed predicate by querying a block sample of the model's table. The query
   * returns 1/(count+1), so 3 sampled matches give 0.25 and none gives 1.0. A variable predicate,
   * a missing graph or any error keeps the score at 1.0. On success, the predicate's smallest
   * value id and its text are appended to sbOutputValue, separated by a space.
   */
  float estimateSelectivity(Triple t, StringBuilder sbOutputValue) {
      float f = 1.0f;
      Node p = t.getPredicate();

      if (OracleSemQueryPlan.isVar(p)) {
          ms_log.debug("estimateSelectivity: is var. use 1.0");
          return 1.0f;
      }
      
      // setGraphOracleSem must have been called for a database estimate; without it every triple
      // scores 1.0.
      if (m_gos == null) {
          ms_log.debug("estimateSelectivity: active graph is null. use 1.0");
          return 1.0f;
      }
      
      ResultSet rs = null;
      String prefix = m_gos.getOracleModelBase().getNetworkPrefix();
      try {
          String s = OracleSemQueryPlan.formatNode(p, m_gos.getModelID());
          // The first and last characters of the formatted predicate are dropped before it is used
          // as the bind value.
          s = s.substring(1, s.length() - 1);

          List<String> listBindValues = new ArrayList<String>();
          listBindValues.add(s);

          // There are two query forms. With the MDSYS. prefix, the lookup function takes only the
          // predicate; otherwise it also takes the network owner and name, which are bound as the
          // second and third values.
          if (prefix.equalsIgnoreCase("MDSYS.")) {
              rs = m_gos.getOracle().executeQuery(
                  "select 1.0/(count(1) + 1), min(p_value_id) from " +
                  prefix + "rdfm_" + m_gos.getModelName() +
                  " sample block(0.01) where p_value_id=oracle_orardf_res2vid(?)",
                  0, 1, 0L, listBindValues);
          } else {
              String networkOwner = m_gos.getOracleModelBase().getNetworkOwner();
              String networkName = m_gos.getOracleModelBase().getNetworkName();
              listBindValues.add(networkOwner);
              listBindValues.add(networkName);
              
              rs = m_gos.getOracle().executeQuery(
                  "select 1.0/(count(1) + 1), min(p_value_id) from " +
                  prefix + "rdfm_" + m_gos.getModelName() +
                  " sample block(0.01) where p_value_id=oracle_orardf_res2vid(?,null,null,?,?)",
                  0, 1, 0L, listBindValues);
          }

          // Only the first row is read; it holds the score and the smallest value id.
          if (rs.next()) {
              f = rs.getFloat(1);
              String szVID = rs.getString(2);
              sbOutputValue.append(szVID).append(" ").append(s);
              
              if (ms_log.isDebugEnabled()) {
                  ms_log.debug("estimateSelectivity: pred ", s);
                  ms_log.debug("estimateSelectivity: pred ID " + szVID + " # matches = " + 1.0f/f + " , selec ", Float.toString(f));
              }
          }
      } catch (Throwable e) {
          // ignore exception.
          ms_log.debug("estimateSelectivity: exception ", e);
      } finally {
          // Runs on every path, including after an error has been caught and logged.
          OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
          rs = null;
      }
      
      return f;
  }
  private GraphOracleSem m_gos = null;
  public static final int WRAP_COLUMN_WITH_MAX = 999;
  public static final int WRAP_COLUMN_WITH_MIN = 888;
  public static final int NO_WRAP_COLUMN = 800;

  void setGraphOracleSem(GraphOracleSem gos) {
      m_gos = gos;
  }

  
  /**
   * Appends each triple as "<formatted triple> . " and records its variables in the shared sets.
   * When the system property oracle.spatial.rdf.client.jena.obgp is "true" in any case, a
   * selectivity score and an info string are first computed for every triple into parallel arrays,
   * and the triples are then written in list order. Both branches add one to m_iBgpPatternCount
   * per triple.
   */
  private void appendTripleList(StringBuilder sb, List<Triple> list) throws IllegalQueryPatternException {
      if ("true".equalsIgnoreCase(System.getProperty("oracle.spatial.rdf.client.jena.obgp"))) {
          ms_log.debug("appendTripleList: obgp = true");
          int iListSize = list.size();
          
          // triples[], fSelectivity[] and szInfo[] are parallel arrays
          Triple []triples = new Triple[iListSize];
          float []fSelectivity = new float[iListSize];
          String []szInfo = new String[iListSize];
          
          for (int idx=0; idx<iListSize; idx++) {
              m_iBgpPatternCount++;
              triples[idx] = list.get(idx);
              StringBuilder sbInfo = new StringBuilder();
              fSelectivity[idx] = estimateSelectivity(triples[idx], sbInfo);
              szInfo[idx] = sbInfo.toString();
          }
          
          for (int idx=0; idx<iListSize; idx++) {
              Triple t = triples[idx];
              sb.append(OracleSemQueryPlan.formatTriple(t, m_iModelID)).append(" . ");
              OracleSemQueryPlan.maintainBlockAndAllow(t, m_setBlock, m_setAllowLit);
              
              Node s = t.getSubject();
              Node p = t.getPredicate();
              Node o = t.getObject();

              if (OracleSemQueryPlan.isVar(s)) {
                  String szVarSub = OracleSemQueryPlan.formatVar(s);
                  m_setVarsUsedInTriple.add(szVarSub);
              }

              if (OracleSemQueryPlan.isVar(p)) {
                  String szVarPre = OracleSemQueryPlan.formatVar(p);
                  m_setVarsUsedInTriple.add(szVarPre);
              }

              if (OracleSemQueryPlan.isVar(o)) {
                  String szVarObj = OracleSemQueryPlan.formatVar(o);
                  m_setVarsUsedInTriple.add(szVarObj);
              }
          }
      } else {
          for( int idx=0; idx<list.size(); idx++ ) {
              m_iBgpPatternCount++;
              
              Triple t = list.get(idx);
              sb.append(OracleSemQueryPlan.formatTriple(t, m_iModelID)).append(" . ");
              OracleSemQueryPlan.maintainBlockAndAllow(t, m_setBlock, m_setAllowLit);
              
              Node s = t.getSubject();
              Node p = t.getPredicate();
              Node o = t.getObject();

              if (OracleSemQueryPlan.isVar(s)) {
                  String szVarSub = OracleSemQueryPlan.formatVar(s);
                  m_setVarsUsedInTriple.add(szVarSub);
              }
              
              if (OracleSemQueryPlan.isVar(p)) {
                  String szVarPre = OracleSemQueryPlan.formatVar(p);
                  m_setVarsUsedInTriple.add(szVarPre);
              }
              
              if (OracleSemQueryPlan.isVar(o)) {
                  String szVarObj = OracleSemQueryPlan.formatVar(o);
                  m_setVarsUsedInTriple.add(szVarObj);
              }
          }
      }
  }
  
  /**
   * remove var from allow lit if it's in subject.
   * 
   */
  Set<String> getVarsThatCanBeLiterals() {
      // Changes the stored set itself: blocked names are removed from it for good, and names added
      // later are not filtered until the next call.
      m_setAllowLit.removeAll(m_setBlock);
      return m_setAllowLit;
  }

  Set<String> getVarsUsedInTriples() {
      return m_setVarsUsedInTriple;
  }

  boolean hasOptionalOrUnion() {
      return m_bHasOptionalOrUnion;
  }

  /**
   * Both overloads build a new generator from the current allow-literal set and orderByExpr on
   * every call; the int overload passes its flag through.
   */
  public String generateOrderByClause() {
      OrderByGenerator o = new OrderByGenerator(m_setAllowLit, orderByExpr);
      return o.generateOrderByClause();
  }

  public String generateOrderByClause(int flag) {
      OrderByGenerator o = new OrderByGenerator(m_setAllowLit, orderByExpr);
      return o.generateOrderByClause(flag);
  }
  

  // vars used in expr of order by
  Set<String> m_orderByVars = new HashSet<String>();
  /**
   * Returns the live set, not a copy, so removals made by visit(OpProject) show through it.
   */
  public Set<String> getOrderByVars() {
      return m_orderByVars;
  }

/**
 * Expression visitor used by the filter visit to find nodes that cannot be rendered. Each visited
 * function, aggregate, var or constant is checked against UNSUPPORTED, and the first match is
 * kept. After a match, later checks return at once, so one instance reports on every expression it
 * has walked.
 */
private static class UnsupportedFilterVisitor extends ExprVisitorBase {
    /**
     * Cast, dynamic function call, SHA224 and version expressions; the check uses isInstance, so
     * subclasses of these count as well.
     */
    private static final Class<?>[] UNSUPPORTED = {E_Cast.class, E_FunctionDynamic.class, E_SHA224.class, E_Version.class};
    
    private boolean m_supported = true;
    private Expr m_unsupportedExpr = null;
    
    public UnsupportedFilterVisitor() {
    }
    
    public boolean isSupported() {
        return m_supported;
    }
    
    public Expr getUnsupportedExpr() {
        return m_unsupportedExpr;
    }
    
    /*
     * Check if expr is in our unsupported expression list array.
     */
    private void checkSupported(Expr expr) {
        if (!m_supported) {
            return;
        }
        
        // Every listed class is tested; a match records the expression and marks the visitor
        // unsupported.
        for (Class<?> clazz : UNSUPPORTED) {
            if (clazz.isInstance(expr)) {
                m_unsupportedExpr = expr;
                m_supported = false;
            }
        }
    }
    
    @Override
    public void visit(ExprAggregator eAgg) {
        checkSupported(eAgg);
    }

    @Override
    public void visit(ExprFunction0 func) {
        checkSupported(func);
    }

    @Override
    public void visit(ExprFunction1 func) {
        checkSupported(func);
    }

    @Override
    public void visit(ExprFunction2 func) {
        checkSupported(func);
    }

    @Override
    public void visit(ExprFunction3 func) {
        checkSupported(func);
    }

    @Override
    public void visit(ExprFunctionN func) {
        checkSupported(func);
    }

    @Override
    public void visit(ExprFunctionOp op) {
        checkSupported(op);
    }

    @Override
    public void visit(ExprVar nv) {
        checkSupported(nv);
    }

    @Override
    public void visit(NodeValue nv) {
        checkSupported(nv);
    }
}
}
