/*
 * Runs the SPARQL algebra operators that Jena's query engine hands it, first trying to turn each
 * operator into SQL for the database and falling back to Jena's own iterators when that is
 * declined. The constructor builds the query options object m_qop from the execution context, sets
 * the graph's fetch size, records the query start time once and creates a dispatcher that routes
 * each operator back into the matching execute overload. executeOp makes a one-time whole-query
 * check on the first operator and can return a pure-SQL iterator; after that, most execute
 * overloads call buildQueryIterUsingSemMatchVisitor, which for hybrid datasets can race an
 * external dataset against the database, and a null result sends them to Jena's logic.
 * buildSemIterator runs the final SQL with whatever timeout is left and wraps the result set.
 * Options live in m_qop, and the start time and chosen routing strategy live in oqcp; the methods
 * read and update both.
 */
package oracle.spatial.rdf.client.jena;

import com.javamex.classmexer.MemoryUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.jena.atlas.iterator.Iter;
import org.apache.jena.graph.Graph;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.riot.Lang;
import org.apache.jena.shared.JenaException;
import org.apache.jena.shared.PrefixMapping;
import org.apache.jena.sparql.ARQConstants;
import org.apache.jena.sparql.algebra.Op;
import org.apache.jena.sparql.algebra.OpVars;
import org.apache.jena.sparql.algebra.OpVisitorByType;
import org.apache.jena.sparql.algebra.OpWalker;
import org.apache.jena.sparql.algebra.op.Op0;
import org.apache.jena.sparql.algebra.op.Op1;
import org.apache.jena.sparql.algebra.op.Op2;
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
import org.apache.jena.sparql.algebra.op.OpN;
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
import org.apache.jena.sparql.core.BasicPattern;
import org.apache.jena.sparql.core.DatasetDescription;
import org.apache.jena.sparql.core.DatasetGraph;
import org.apache.jena.sparql.core.DynamicDatasets;
import org.apache.jena.sparql.core.Var;
import org.apache.jena.sparql.engine.ExecutionContext;
import org.apache.jena.sparql.engine.Plan;
import org.apache.jena.sparql.engine.QueryIterator;
import org.apache.jena.sparql.engine.binding.Binding;
import org.apache.jena.sparql.engine.iterator.QueryIterAssign;
import org.apache.jena.sparql.engine.iterator.QueryIterDiff;
import org.apache.jena.sparql.engine.iterator.QueryIterDistinct;
import org.apache.jena.sparql.engine.iterator.QueryIterFilterExpr;
import org.apache.jena.sparql.engine.iterator.QueryIterGroup;
import org.apache.jena.sparql.engine.iterator.QueryIterMinus;
import org.apache.jena.sparql.engine.iterator.QueryIterNullIterator;
import org.apache.jena.sparql.engine.iterator.QueryIterPath;
import org.apache.jena.sparql.engine.iterator.QueryIterProcedure;
import org.apache.jena.sparql.engine.iterator.QueryIterProject;
import org.apache.jena.sparql.engine.iterator.QueryIterProjectMerge;
import org.apache.jena.sparql.engine.iterator.QueryIterReduced;
import org.apache.jena.sparql.engine.iterator.QueryIterRoot;
import org.apache.jena.sparql.engine.iterator.QueryIterSlice;
import org.apache.jena.sparql.engine.iterator.QueryIterSort;
import org.apache.jena.sparql.engine.iterator.QueryIterTopN;
import org.apache.jena.sparql.engine.join.Join;
import org.apache.jena.sparql.engine.main.OpExecutor;
import org.apache.jena.sparql.engine.main.OpExecutorFactory;
import org.apache.jena.sparql.engine.main.StageBuilder;
import org.apache.jena.sparql.engine.main.StageGenerator;
import org.apache.jena.sparql.engine.main.iterator.QueryIterGraph;
import org.apache.jena.sparql.engine.main.iterator.QueryIterOptionalIndex;
import org.apache.jena.sparql.engine.main.iterator.QueryIterService;
import org.apache.jena.sparql.engine.main.iterator.QueryIterUnion;
import org.apache.jena.sparql.expr.Expr;
import org.apache.jena.sparql.expr.ExprList;
import org.apache.jena.sparql.path.P_Alt;
import org.apache.jena.sparql.path.P_Distinct;
import org.apache.jena.sparql.path.P_FixedLength;
import org.apache.jena.sparql.path.P_Inverse;
import org.apache.jena.sparql.path.P_Link;
import org.apache.jena.sparql.path.P_Mod;
import org.apache.jena.sparql.path.P_Multi;
import org.apache.jena.sparql.path.P_NegPropSet;
import org.apache.jena.sparql.path.P_OneOrMore1;
import org.apache.jena.sparql.path.P_OneOrMoreN;
import org.apache.jena.sparql.path.P_Path1;
import org.apache.jena.sparql.path.P_ReverseLink;
import org.apache.jena.sparql.path.P_Seq;
import org.apache.jena.sparql.path.P_Shortest;
import org.apache.jena.sparql.path.P_ZeroOrMore1;
import org.apache.jena.sparql.path.P_ZeroOrMoreN;
import org.apache.jena.sparql.path.P_ZeroOrOne;
import org.apache.jena.sparql.path.Path;
import org.apache.jena.sparql.path.PathVisitor;
import org.apache.jena.sparql.procedure.ProcEval;
import org.apache.jena.sparql.procedure.Procedure;

/**
 * Dispatcher of calls to run an operator.
 */
public class OracleOpExecutor
  extends OpExecutor
{
  static SimpleLog ms_log = SimpleLog.getLog(OracleOpExecutor.class);
  
  /**
   * TOP_LEVEL_HINT is both the prefix name looked up in the query's prefix mapping and the key
   * buildExtraHint reads from the general hint map. NESTED_HINT_PREFIX is matched with indexOf, so
   * any prefix name that contains it, anywhere in the name, is taken as a nested hint.
   */
  static final String TOP_LEVEL_HINT = "ORACLE_SEM_HT_NS";
  static final String NESTED_HINT_PREFIX = "ORACLE_SEM_HT_NS_BGP_";  

  // The first time we encounter a GraphOracleSem instance, we need to check
  // the entire query, not just pieces of it.
  // After the first check, this flag goes to false.
  boolean isFirstOp;
  
  // This flag indicates whether the active graph is a Oracle graph or not.
  // If so, we will try to get the opportunity execute the query as a Oracle
  // BGP query.  If not, we will pass the query instead to the Jena evaluator.
  boolean bOracle=false;
  
  // Query context parameters.
  OracleQueryContextParameters oqcp;
  
  // Accessor for the dispatcher object.
  OracleExecutionDispatch getDispatcher() {
    return dispatcher;
  }
  
  /**
   * Each ExecutionContext it is given gets a new executor, so every executor starts with its own
   * dispatcher and with isFirstOp set to true.
   */
  public static final OpExecutorFactory OracleOpExecFactory = new OpExecutorFactory() {
    @Override
    public OpExecutor create(ExecutionContext execCxt) {
      return new OracleOpExecutor(execCxt);
    }
  };
  
  protected OracleExecutionDispatch dispatcher = null;
  protected ExecutionContext execCxt;
  protected StageGenerator stageGenerator;
  
  /**
   * The order matters here: oqcp must exist before m_qop is built from it, and m_qop must exist
   * before the fetch size is read from it. Field initializers run after super() and before this
   * body, so m_qop is null on entry and one of the two null-guarded branches always builds it.
   */
  public OracleOpExecutor(ExecutionContext execCxt) {
    super(execCxt);
    ms_log.debug("OracleOpExecutor constructor: start");
    this.execCxt = execCxt;
    // The stage generator is chosen from the context once and used by execute(OpBGP) whenever the
    // database route is unavailable or declines the pattern.
    stageGenerator = StageBuilder.chooseStageGenerator(execCxt.getContext());
    Graph activeGraph = execCxt.getActiveGraph();
    if(ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) 
    {
      ms_log.debug("OracleOpExecutor constructor: active graph type ",
        activeGraph.getClass().getName());
    }
    if(ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) 
    {
      StackTraceElement[] stes = Thread.currentThread().getStackTrace();
      if(stes!=null && stes.length >0)
      {
        for(int idx=0;idx<stes.length;++idx)
        {
          ms_log.debug("OracleOpExecutor constructor: call stack " + idx + ", " + stes[idx].toString());
        }
      }
    }
    
    // oqcp is built before any branch because the default parser, the full parser, the start-time
    // check and the routing methods all read or update it.
    oqcp = new OracleQueryContextParameters(execCxt.getContext());
    
    // Graphs that are neither type only get a parser built from the context parameters; no
    // original query is parsed and no fetch size is set, because nothing here will send SQL for
    // them.
    if(!(activeGraph instanceof OracleGraphBase) && !(activeGraph instanceof GraphOracleSemWrapper)) {
      // The active graph is something other than an OracleGraphBase.
      // We will not be able to "optimize" the query. Just be prepared to pass
      // the query on to Jena later on.
      if ( m_qop == null ) {
        m_qop = QueryOptionsParser.getDefaultQOP(oqcp);
        ms_log.debug("OracleOpExecutor constructor: query options parser with default parameters");
      }
    }
    else if( m_qop == null)
    {
      if( activeGraph instanceof OracleGraphBase ) {
        m_qop = new QueryOptionsParser(oqcp, (OracleGraphBase)activeGraph);
        ms_log.debug("OracleOpExecutor constructor: query options parser for OracleGraphBase object");
      }
      else {
        m_qop = new QueryOptionsParser(oqcp, ((GraphOracleSemWrapper)activeGraph).getGraphOracleSem());
        ms_log.debug("OracleOpExecutor constructor: query options parser for GraphOracleSemWrapper object");
      }

      // Parse the query options from the original query.
      if(execCxt.getContext().get(ARQConstants.sysCurrentQuery)!=null)
      {
        // Options and hints written into the original query are parsed only when the context holds
        // it under sysCurrentQuery; without it the parser keeps its defaults.
        m_qop.parseOrgQuery((Query)execCxt.getContext().get(ARQConstants.sysCurrentQuery));
      }
      
      // The fetch size is set on the graph so that every later database query run through this
      // graph uses it, including the ones built in buildSemIterator through
      // gos.getQueryFetchSize().
      int fetchSize = m_qop.getFetchSize();
      ms_log.debug("OracleOpExecutor constructor: query fetch size: " + fetchSize);
      
      if( activeGraph instanceof OracleGraphBase )
      {
        ( (OracleGraphBase) activeGraph ).setQueryFetchSize(fetchSize);
      }
      else
      {
        // For a wrapper, the inner graph object is the one that runs SQL, so the fetch size goes
        // on that object rather than on the wrapper.
        Object graphObj = ((GraphOracleSemWrapper) activeGraph).getGraphOracleSem();
        ( (OracleGraphBase) graphObj ).setQueryFetchSize(fetchSize);
      }
    }
    
    /* Record the start time when a new query is being received in this executor.
     * The start time is used later on for the timeout handling.
     */
    long lQueryStartTime = oqcp.getStartTime();
    // A zero start time means none has been recorded yet; a non-zero value is kept, so
    // adjustTimeout and the iterator deadlines count from the first recording and not from each
    // executor's creation.
    if( lQueryStartTime == 0 )
    {
      ms_log.debug("OracleOpExecutor constructor: entry point to query ");
      oqcp.setStartTime(System.currentTimeMillis());
      lQueryStartTime = oqcp.getStartTime();
      if(ms_log.isDebugEnabled()) {
        ms_log.debug("OracleOpExecutor constructor: start time ", Long.toString(lQueryStartTime));
      }
    }
    
    // Create our dispatcher object, passing the reference to our
    // executor (this object) so that the dispatcher can in turn call
    // methods in this object in order execute query operators.
    dispatcher = new OracleExecutionDispatch(this);
    
    // When the first query operator is seen, we will also do a check to
    // identify whether the query is suitable for sem_match execution or not.
    isFirstOp = true;
    
    // Check if we even have an Oracle graph to work with.  If not, just
    // leave the query for Jena
    bOracle = execCxt.getActiveGraph() instanceof OracleGraphBase || 
              execCxt.getActiveGraph() instanceof GraphOracleSemWrapper;
    // bOracle, set just above, uses the same test that chose the parser branch; only when it is
    // true do the execute overloads try the database route before Jena's logic.
    if(ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
      ms_log.debug("OracleOpExecutor constructor: bOracle = ", Boolean.toString(bOracle));
    }
    ms_log.debug("OracleOpExecutor constructor: end");
  }
  
  /** Access the ExecutionContext */
  ExecutionContext getExecutionContext() { return execCxt ; }
  
  /**
   * A single quad becomes a one-quad pattern, so it takes exactly the same path as a quad pattern.
   */
  protected QueryIterator execute(OpQuad opQuad, QueryIterator input) {
    if(ms_log.isDebugEnabled()) {
      ms_log.debug("execute: opQuad: ", opQuad);
    }
    return execute(opQuad.asQuadPattern(), input);
  }

  /**
   * Tries the database first; if that returns null, the pattern is rewritten into triple-level
   * operators so the BGP and graph overloads can handle it.
   */
  protected QueryIterator execute(OpQuadPattern quadPattern, QueryIterator input) {
    if(ms_log.isDebugEnabled()) {
      ms_log.debug("execute: quadPattern: ", quadPattern);
    }
    if (bOracle) {
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(quadPattern, input);
      if (qi != null) {
        return qi;
      }
    }
    
    // The identity comparison means the plain BGP shortcut is taken only when the active graph is
    // the dataset's default graph object itself; otherwise the graph node is kept so
    // QueryIterGraph binds or selects the graph.
    if (quadPattern.isDefaultGraph() && execCxt.getActiveGraph() == execCxt.getDataset().getDefaultGraph()) {
      OpBGP opBGP = new OpBGP(quadPattern.getBasicPattern());
      return execute(opBGP, input);
    }

    OpBGP opBGP = new OpBGP(quadPattern.getBasicPattern());
    OpGraph op = new OpGraph(quadPattern.getGraphNode(), opBGP);
    return execute(op, input);
  }

  protected QueryIterator execute(OpQuadBlock quadBlock, QueryIterator input) {
    if(ms_log.isDebugEnabled()) {
      ms_log.debug("execute: quadBlock: ", quadBlock);
    }
    // The quad block is converted into an equivalent operator tree and sent back through the
    // dispatcher, so whichever overload matches the converted form handles it.
    Op op = quadBlock.convertOp();
    return dispatcher.exec(op, input);
  }
  
  protected QueryIterator execute(OpTopN opTop, QueryIterator input) {
    if(ms_log.isDebugEnabled()) {
      ms_log.debug("execute: opTop: ", opTop);
    }
    if( bOracle ) {
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opTop, input);
      if (qi != null) {
        return qi;
      }
    }
    QueryIterator qIter = null;
    QueryIterTopN n;
    // A DISTINCT directly under TOP-N is removed here and passed as the distinct flag of
    // QueryIterTopN instead. For example ORDER BY ?x LIMIT 10 over SELECT DISTINCT runs the
    // distinct's sub-operator once, and the top-N iterator keeps the 10 best distinct rows itself.
    if (opTop.getSubOp() instanceof OpDistinct) {
        OpDistinct opDistinct = (OpDistinct) opTop.getSubOp();
        qIter = dispatcher.exec(opDistinct.getSubOp(), input);
        n = new QueryIterTopN(qIter, opTop.getConditions(), opTop.getLimit(), true, execCxt);
    } else {
        qIter = dispatcher.exec(opTop.getSubOp(), input);
        n = new QueryIterTopN(qIter, opTop.getConditions(), opTop.getLimit(), false, execCxt);
    }
    return n;
  }
  
  protected QueryIterator execute(OpExtend opExtend, QueryIterator input) {
    if(ms_log.isDebugEnabled()) {
      ms_log.debug("execute: opExtend: ", opExtend);
    }
    if( bOracle ) {
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opExtend, input);
      if (qi != null) {
        return qi;
      }
    }
    ms_log.debug("execute: opExtend: use Jena's logic");
    QueryIterator qIter = executeOp(opExtend.getSubOp(), input);
    ms_log.debug("execute: opExtend: done with extend sub op");
    // The true flag, against false in execute(OpAssign), is Jena's flag that the extended variable
    // must be new, which is what BIND requires.
    qIter = new QueryIterAssign(qIter, opExtend.getVarExprList(), execCxt, true);
    return qIter;
  }
  
  protected QueryIterator execute(OpBGP opBGP, QueryIterator input) {
    if(bOracle) {
      if(Parameters.getInstance().isSuperVerboseOn()) 
      {
        ms_log.debug("execute: opBGP: ", opBGP);
      }
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opBGP, input);
      if (qi != null) {
        return qi;
      }
    }
    if( !bOracle && Parameters.getInstance().isSuperVerboseOn())
    {
      ms_log.debug("execute: opBGP on non Oracle");
    }
    // Jena's stage generator evaluates the triples against the active graph, extending each
    // binding that arrives on the input iterator.
    BasicPattern pattern = opBGP.getPattern();
    QueryIterator qi = stageGenerator.execute(pattern, input, execCxt);
    if(Parameters.getInstance().isSuperVerboseOn())
    {
      ms_log.debug("execute: opBGP done");
    }
    return qi;
  }
    
  protected QueryIterator execute(OpLeftJoin opLeftJoin, QueryIterator input) {
    ms_log.debug("execute: OpLeftJoin");    
    if( bOracle ) {
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opLeftJoin, input);
      if (qi != null) {
        return qi;
      }
    }
    QueryIterator left = dispatcher.exec(opLeftJoin.getLeft(), input);    
    // The right side starts from a fresh root so it is evaluated without the left bindings;
    // Join.leftJoin then keeps each left row, extended by the matching right rows that pass the
    // join expressions, or alone when none match.
    QueryIterator right = dispatcher.exec(opLeftJoin.getRight(), root());
    QueryIterator qIter = Join.leftJoin(left, right, opLeftJoin.getExprs(), execCxt);
    ms_log.debug("execute: opLeftJoin done");
    return qIter;
  }
    
  /**
   * Walks a property path and clears one flag when a part of it cannot be turned into SQL; the
   * flag starts true and is never set back. Recursion follows only some sub-paths, so the check
   * depends on the tree's shape: Seq(Link a, Seq(Link b, Link c)) passes, while Seq(Seq(a, b), c)
   * fails because the left side is not a link.
   */
  static class PathChecker implements PathVisitor {
    boolean isConvertible;
    
    public PathChecker() {
      isConvertible = true;
    }
    
    public boolean isConvertible() {
      return isConvertible;
    }
    
    @Override
    public void visit(P_Link pathNode) {
      // Entire path is just a No-op
    }
    
    @Override
    public void visit(P_OneOrMore1 pathNode) {
      // Here P_Path1 is the base of path nodes that wrap one sub-path, so a plain link such as :p+
      // passes, while a wrapped path such as (^:p)+ or (:p?)+ clears the flag. The sub-path is
      // still visited, so later checks can only clear the flag further. The four modifier visits
      // below follow the same rule.
      if (pathNode.getSubPath() instanceof P_Path1) {
        isConvertible = false;
      }
      pathNode.getSubPath().visit(this);
    }
    
    @Override
    public void visit(P_OneOrMoreN pathNode) {
      if (pathNode.getSubPath() instanceof P_Path1) {
        isConvertible = false;
      }
      pathNode.getSubPath().visit(this);
    }
    
    @Override
    public void visit(P_ZeroOrMore1 pathNode) {
      if (pathNode.getSubPath() instanceof P_Path1) {
        isConvertible = false;
      }
      pathNode.getSubPath().visit(this);
    }
    
    @Override
    public void visit(P_ZeroOrMoreN pathNode) {
      if (pathNode.getSubPath() instanceof P_Path1) {
        isConvertible = false;
      }
      pathNode.getSubPath().visit(this);
    }
    
    @Override
    public void visit(P_ZeroOrOne pathNode) {
      if (pathNode.getSubPath() instanceof P_Path1) {
        isConvertible = false;
      }
      pathNode.getSubPath().visit(this);
    }

    @Override
    public void visit(P_FixedLength pathNode) {
      // Fixed-length paths are not accepted by the SQL translation.
      isConvertible = false;
    }

    @Override
    public void visit(P_Alt pathAlt) {
      // left should be P_Link; right should be P_Link or another P_Alt
      if (!(pathAlt.getLeft() instanceof P_Link)) {
        // Only the right side of an alternative is walked. For example Alt(a, Alt(b, c)) passes
        // with every member a link, while Alt(Alt(a, b), c) fails because its left side is not a
        // link.
        isConvertible = false;
      }      
      if (!(pathAlt.getRight() instanceof P_Link)) {
        if (!(pathAlt.getRight() instanceof P_Alt)) {
          isConvertible = false;
        } else {
          pathAlt.getRight().visit(this);
        }
      }
    }

    @Override
    public void visit(P_Seq pathSeq) {
      // It is only allowed to have P_Seq and link in a sequence at this time.
      // Also, left has to be a link.  Only right can be a sequence.
      if (!(pathSeq.getLeft() instanceof P_Link)) {
        isConvertible = false;
      }
      // The right side may be a link or another sequence; a nested sequence is visited in turn, so
      // a right-leaning chain of links of any length is accepted.
      if (!(pathSeq.getRight() instanceof P_Link)) {
        if (!(pathSeq.getRight() instanceof P_Seq)) {
          isConvertible = false;
        }
        else {
          pathSeq.getRight().visit(this);
        }
      }
    }

    @Override
    public void visit(P_Mod pathMod) {
      // A modifier that directly wraps another modifier is rejected; any other sub-path is still
      // visited so its own rules apply.
      if (pathMod.getSubPath() instanceof P_Mod) {
        isConvertible = false;
      }
      pathMod.getSubPath().visit(this);
    }

    @Override
    public void visit(P_Inverse reversePath) {
      // Only an inverse of a single link, such as ^:p, keeps the flag; visiting the link after the
      // check changes nothing.
      if (!(reversePath.getSubPath() instanceof P_Link)) {
        isConvertible = false;
      }
      reversePath.getSubPath().visit(this);
    }

    /**
     * These last five path forms have no SQL translation here, so meeting any of them anywhere in
     * the visited part of the path rejects the whole query.
     */
    @Override
    public void visit(P_ReverseLink reverseLink) {
      isConvertible = false;
    }

    @Override
    public void visit(P_NegPropSet negPropSet) {
      isConvertible = false;
    }

    @Override
    public void visit(P_Shortest shortest) {
      isConvertible = false;
    }

    @Override
    public void visit(P_Multi multi) {
      isConvertible = false;
    }

    @Override
    public void visit(P_Distinct distinct) {
      isConvertible = false;
    }
  }
  
  /**
   * Decides whether a whole operator tree can be sent as pure SQL. OpVisitorByType sends each
   * operator to visit0, visit1, visit2, visitN or visitExt by arity, except for the left-join and
   * filter hooks overridden below. The visitor does not walk the tree by itself, so each method
   * visits its children explicitly and stops descending once an operator is rejected.
   */
  private static class CheckSqlTranslatableVisitor
    extends OpVisitorByType {
    
    boolean isConvertible;
    int pathsCount;
    /**
     * visitCount counts the operators visited so far in pre-order, leaving out DISTINCT and SLICE;
     * visit1 uses it to tell the outermost PROJECT from a nested one.
     */
    int visitCount = 0;
    boolean bPathQuery = false; 

    public boolean isConvertible() {
      return isConvertible;
    }
    
    public boolean isPathQuery()
    {
      return bPathQuery;
    }

    public CheckSqlTranslatableVisitor() {
      isConvertible = true;
      pathsCount = 0;
      bPathQuery = false;
    }
    
    /**
     * With this override, OpLeftJoin nodes never reach visit2, so the left-join checks there only
     * ever see OpConditional nodes; the children of a rejected left join are not visited.
     */
    @Override
    protected void visitLeftJoin(OpLeftJoin op) {
      // For the moment treat LEFTJOIN as isConvertible = false
      
      ms_log.debug("visitLeftJoin: new in post Jena 2.7.2 ");
      
      isConvertible = false;
      
    }
    
   /**
    * Any FILTER rejects the query, and its sub-operator is not visited.
    */
   @Override
   protected void visitFilter(OpFilter op){
      // For the moment treat Filter/Condition as isConvertible = false
      
      ms_log.debug("visitFilter: new in post Jena 2.7.2 ");
      
      isConvertible = false;
      
    }
    
    /**
     * Handles leaf operators. Only BGPs and paths pass isAllowed; a table, a quad pattern or any
     * other leaf rejects the query.
     */
    @Override
    protected void visit0(Op0 op) {
      ms_log.debug("visit0 ");
      ++visitCount;
      
      if (!isAllowed(op)) {
        ms_log.debug("visit0: isAllowed false ");
        isConvertible = false;
      }
      else {
        if (op instanceof OpPath) {
          // Check whether the path itself can be translated.
          bPathQuery = true;
          ++pathsCount;
          ms_log.debug("visit0: op is OpPath ");
          // bPathQuery and pathsCount are set before the path is checked, so a query still counts
          // as a path query even when the path itself is rejected.
          OpPath opPath = (OpPath)op;
          Path p = opPath.getTriplePath().getPath();
          PathChecker pc = new PathChecker();
          p.visit (pc);
          if (!pc.isConvertible()) {
            ms_log.debug("visit0: isConvertible false");
            isConvertible = false;
          }
          else {
            ms_log.debug("visit0: isConvertible true");
          }
        }
      }
    }
    
    /**
     * Because the counter is shared across the whole walk, a PROJECT is accepted only when it is
     * the first counted operator. Project(Slice(BGP)) passes with the count at 1;
     * Project(Distinct(Project(BGP))) fails at the inner PROJECT with the count at 2, and so does
     * Order(Project(BGP)).
     */
    @Override
    protected void visit1(Op1 op) {
      // DISTINCT and SLICE are not added to the visit counter.
      ms_log.debug("visit1 ");
      
      if ( op instanceof OpDistinct || op instanceof OpSlice) {
        // Do nothing.
      }
      else {
        ++visitCount;
      }
      
      // The early return means the children of a nested PROJECT are never visited.
      if ( op instanceof OpProject ) {
        if ( visitCount > 1 ) {
            isConvertible = false;
            ms_log.debug("CheckSqlTranslatable: nested PROJECT discovered, query not translatable");
            return;
        }
      }
      
      if (!isAllowed(op)) {
        ms_log.debug("CheckSqlTranslatable: isConvertible false");
        isConvertible = false;
      }
      else {
        ms_log.debug("CheckSqlTranslatable: isAllowed op");
        op.getSubOp().visit(this);
      }
    }
    
    /**
     * Rejects an OPTIONAL whose right side is itself an OPTIONAL while its left side is not.
     * Conditional(BGP, Conditional(X, Y)) is rejected; Conditional(Conditional(X, Y), BGP) passes
     * this test and then goes through isAllowed.
     */
    @Override
    protected void visit2(Op2 op) {
      ms_log.debug("visit2 ");
      ++visitCount;
      
      if (isLeftJoin(op)) {
        Op opLeft = op.getLeft();
        Op opRight = op.getRight();
        if ( isLeftJoin(opRight)  && ! isLeftJoin(opLeft) ) {
          // ((Hit the right) and (not hit left))
          ms_log.debug("CheckSqlTranslatable: nested OPTIONAL discovered, query not translatable");
          isConvertible = false;
          return;
        }
      }
        
      if (!isAllowed(op)) {
        isConvertible = false;
      }
      else {
        op.getLeft().visit(this);
        op.getRight().visit(this);
      }
    }
    
    private boolean isLeftJoin(Op op) {
      return (op instanceof OpConditional) || (op instanceof OpLeftJoin);
    }
    
    /**
     * None of the allowed types is an OpExt, so any extension operator rejects the query.
     */
    @Override
    protected void visitExt(OpExt op) {
      ms_log.debug("visitExt: start");
      ++visitCount;
      
      if (!isAllowed(op)) {
        isConvertible = false;
      }
    }
    
    /**
     * Among n-ary operators only OpSequence is allowed; for it each element is visited in order.
     */
    @Override
    protected void visitN(OpN op) {
      ++visitCount;
      
      if (!isAllowed(op)) {
        isConvertible = false;
      }
      else {
        for (Op subOp : op.getElements()) {
          subOp.visit(this);
        }
      }
    }
    
    public int getPathCount() {
      return pathsCount;
    }
    
    /**
     * This is the complete set of operator types that can appear in a pure-SQL query; anything
     * else, including UNION, GRAPH, GROUP and EXTEND, makes the visitor reject the tree.
     */
    private boolean isAllowed(Op op) {
      if (op instanceof OpProject ||
          op instanceof OpBGP ||
          op instanceof OpConditional ||
          op instanceof OpLeftJoin ||
          op instanceof OpPath ||
          op instanceof OpSequence ||
          op instanceof OpSlice || 
          op instanceof OpOrder || 
          op instanceof OpDistinct) {
        return true;
      }
      return false;
    }
  }
    
  // Jena 3 enters an executor through exec(), not executeOp().
  protected QueryIterator exec(Op op, QueryIterator input) {
    return executeOp(op, input);
  }

  /**
   * The entry point for evaluating a tree. On the first call with a GraphOracleSem,
   * GraphOracleSemWrapper or OracleNamedGraph active graph it checks the whole query once and may
   * return a pure-SQL iterator. Every other call goes to the dispatcher, which picks the matching
   * execute overload, and those overloads call back here for their sub-operators.
   */
  public QueryIterator executeOp(Op op, QueryIterator input) {
    if(ms_log.isDebugEnabled() && op!=null)
    {
      if( Parameters.getInstance().isSuperVerboseOn() ) 
      {
        ms_log.debug("executeOp: Op class ", op.getClass().getName());
        ms_log.debug("executeOp: Op active graph type ",
          execCxt.getActiveGraph().getClass().getName());
      }
      DatasetGraph dg = execCxt.getDataset(); 
      if( dg == null )
      {
        ms_log.debug("executeOp: Op execCxt DatasetGraph is null");  
      }
      else
      {
        ms_log.debug("executeOp: Op execCxt DatasetGraph class ",
          dg.getClass().getName());
      }
    }
    
        
    Graph graphActive = execCxt.getActiveGraph();
    if ((graphActive instanceof GraphOracleSem || graphActive instanceof GraphOracleSemWrapper ||  
         graphActive instanceof OracleNamedGraph) && isFirstOp) {
      // The flag is cleared before any checks, so the recursive executeOp calls made while
      // dispatching the sub-operators never repeat the whole-query check, even if this one throws.
      isFirstOp = false;
      
      if(ms_log.isDebugEnabled()) {
        ms_log.debug("executeOp: First Op: ", op.toString());
      }
      
      OracleGraphBase gos = null;
      boolean isOracleSemMatchable = false;
      if (graphActive instanceof OracleGraphBase) {
        gos = (OracleGraphBase) graphActive;

        if(ms_log.isDebugEnabled()) {
          ms_log.debug("executeOp: active graph is OracleGraphBase with a name ", gos.getGraphName());
        }
        // Among OracleGraphBase graphs only named graphs count as sem_match-able for the
        // nested-operator check, while a wrapper always does; gos is the graph whose attachment
        // and SQL are used below.
        isOracleSemMatchable = (graphActive instanceof OracleNamedGraph);
      }
      else if (graphActive instanceof GraphOracleSemWrapper) {
        gos = ((GraphOracleSemWrapper) graphActive).getGraphOracleSem();
        isOracleSemMatchable = true;
      }
      
      
      if (input != null && input.hasNext()) {
        ms_log.debug("executeOp: bInputIteratorIsEmpty false");
      }
      else
      {
        ms_log.debug("executeOp: bInputIteratorIsEmpty true");
      }
      
      // Check query against OracleNestedOpCheckVisitor.
      if( Parameters.getInstance().useNestedOpCheckVisitor() )
      {
        OracleNestedOpCheckVisitor ocv =
          OracleNestedOpCheckVisitor.createInstance(isOracleSemMatchable);
        OpWalker.walk(op, ocv);
        if (ocv.isStructureSemMatchable(op)) {
          ocv = null;
        }
        else
        {
          ms_log.debug("executeOp: OracleNestedOpCheckVisitor says that it is not sem_matchable");
        }
      }
      
      // A non-Jena route is considered when the QL option is on or plain-SQL optimisation has not
      // been disabled; if neither holds, the query goes straight to the dispatcher.
      boolean useAnyNonJenaExecutor = false;
      
      if( getUseQl() || !getDisablePlainSqlOpt() )
      {
        useAnyNonJenaExecutor = true;
      }
      
      // The pure-SQL route needs the tree to pass isPureSqlTranslatable and the Jena executor
      // option to be off; otherwise only a debug line is written and the dispatcher takes over.
      if ( useAnyNonJenaExecutor )
      {
        // Non-Jena execution pathway is allowed.
        
        // Perform pure SQL check on top of the current query structure.
        if (isPureSqlTranslatable(op, graphActive) && !getUseJenaExecutor()) {
          ms_log.debug("executeOp: query is translatable to pure sql!");
          
          // If there is any inference requested, check status of model.
          
          Attachment attachment = gos.getAttachment();
          // Inference status is checked only when the attachment has a rulebase and the query
          // options do not allow querying an invalid entailment.
          if (attachment != null && attachment.hasAnyRulebase()) {
            ms_log.debug("executeOp: check entailment status");
            if (attachment.getQueryOptions() != null && attachment.getQueryOptions().allowQueryInvalid()) {
              ms_log.debug("executeOp: query invalid is allowed, skip checking");
            }
            else {
              // Pending adds and deletes are flushed first so the status reported by the database
              // reflects them.
              try {
                gos.flushAdd();
                gos.flushDelete();
                // Outcomes: the valid code proceeds; the invalid code throws unless invalid
                // queries are allowed; the incomplete code throws unless incomplete queries are
                // allowed; any other code throws NoEntailmentException. Each exception is wrapped
                // in a JenaException.
                int status = gos.getStatusForEntailedGraph();
                // 8988: valid, 8989: incomplete, 8990: invalid
                if ( status != 8988 )
                {
                  if ( status == 8990 )
                  {
                    if (attachment.getQueryOptions() != null && attachment.getQueryOptions().allowQueryInvalid()) {
                      // invalid is allowed, skip
                    }
                    else {
                      ms_log.debug("executeOp: invalid status");
                      throw new JenaException(new InvalidStatusException("Entailment status invalid"));
                    }
                  }
                  else if ( status == 8989 )
                  {
                    if (attachment.getQueryOptions() != null && attachment.getQueryOptions().allowQueryIncomplete()) {
                      // incomplete is allowed, skip
                    }
                    else {
                      ms_log.debug("executeOp: incomplete status");
                      throw new JenaException(new IncompleteStatusException("Entailment status incomplete"));
                    }
                    
                  }
                  else
                  {
                    ms_log.debug("executeOp: no entailment");
                    throw new JenaException(new NoEntailmentException("No entailment found"));
                  }
                }                      
              }
              catch (SQLException sqle) {
                // A database error while flushing or reading the status is rethrown as a
                // JenaException, so the query fails instead of running against an unchecked
                // entailment.
                ms_log.debug("executeOp: error checking status");
                throw new JenaException("Error in checking status ", sqle);
              }
            }
          }          
                  
          // OracleRepeatApplyPS gets the whole operator tree and the caller's input; this executor
          // is passed so that it can read the query options and build iterators.
          OracleRepeatApplyPS orap = 
              new OracleRepeatApplyPS(input, op, execCxt, gos, this);
          return orap;
        }
        else
        {
          ms_log.debug("executeOp: do not translate query to pure sql! plain sql done ", 
              Boolean.toString(oqcp.getPlainSqlHappened()));
        }
      }
    }
   
    // Reached for every call after the first one and whenever the pure-SQL route is not taken; the
    // dispatcher calls back into the execute overload for op's type.
    return dispatcher.exec(op, input);
  }
      
  /**
   * Builds one CONST_FIVE_COL entry per variable, so three variables give a list of three
   * identical entries; the variables themselves are not read.
   */
  private List<String> buildGuide(Var[] varArray) {
    List<String> guide = new ArrayList<String>();
    for (@SuppressWarnings("unused") Var v : varArray) {
      guide.add(OracleSemQueryPlan.CONST_FIVE_COL);
    }
    return guide;
  }
  
  /**
   * Only GraphOracleSem and its wrapper qualify, so OracleNamedGraph (quad-based) queries always
   * return false here even though executeOp checks them.
   */
  private boolean isPureSqlTranslatable(Op op, Graph graphActive) {
    /*
     *  Check if the op is fit for translation to pure SQL.
     */
    ms_log.debug("isPureSqlTranslatable: start");
    
    // For GraphOracleSem-based model and Named Graph, consider it true only if we are using triples
    // rather than quads.

    if ( ! (graphActive instanceof GraphOracleSemWrapper || graphActive instanceof GraphOracleSem) )
    {
      ms_log.debug("isPureSqlTranslatable: false because we are using Quads ");
      return false;
    }
    
    // The visitor is run from the root only; it visits children itself, so one call covers the
    // whole tree.
    CheckSqlTranslatableVisitor opCheck = new CheckSqlTranslatableVisitor();
    op.visit(opCheck);
    boolean b = opCheck.isConvertible();
    // With the QL option on, the structural answer is returned as it is and the path-only rule
    // below does not apply.
    if ( getUseQl() ) {
      return b;
    }

    // We have opCheck visited the entire op tree structure.
    // Now we can check isPathQuery().
    boolean bPathQuery = opCheck.isPathQuery();
    
    if(ms_log.isDebugEnabled()) {
      ms_log.debug("isPureSqlTranslatable: ", Boolean.toString(b));
      ms_log.debug("isPureSqlTranslatable: path query ", Boolean.toString(bPathQuery));
    }
    
    // With plainSqlOnlyForPathQuery set, a translatable query that has no property path is
    // refused. For example a plain BGP under PROJECT returns false, while the same query with one
    // accepted path returns true.
    if( b && !bPathQuery && Parameters.getInstance().plainSqlOnlyForPathQuery() )
    {
      b = false;
      ms_log.debug("isPureSqlTranslatable: set to false because it is not path query");
    }
    
    return b;
  }
  
  /**
   * A single triple is turned into a one-triple BGP so that it gets the same database attempt and
   * stage-generator fallback as any BGP.
   */
  protected QueryIterator execute(OpTriple opTriple, QueryIterator input) {
    ms_log.debug("execute: OpTriple");
    
    return execute(opTriple.asBGP(), input);
  }

  protected QueryIterator execute(OpPath opPath, QueryIterator input) {
    ms_log.debug("execute: OpPath");
    
    if( bOracle )
    {
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opPath, input);
      if (qi != null) {
        return qi;
      }
    }
    // The Jena fallback evaluates the property path separately for each binding coming from input.
    return new QueryIterPath(opPath.getTriplePath(), input, execCxt);
  }

  
  /**
   * Procedures are never sent to the database; the sub-operator is evaluated first, and the
   * procedure is then applied to each of its bindings.
   */
  protected QueryIterator execute(OpProcedure opProc, QueryIterator input) {
  	ms_log.debug("execute: OpProcedure");
    Procedure procedure = ProcEval.build(opProc, execCxt);
    QueryIterator qIter = executeOp(opProc.getSubOp(), input);
    return new QueryIterProcedure(qIter, procedure, execCxt);
   }

  /**
   * Same as procedures: the property function is built from its subject and object arguments and
   * applied to the bindings of its sub-operator.
   */
  protected QueryIterator execute(OpPropFunc opPropFunc, QueryIterator input) {
    ms_log.debug("execute: OpPropFunc");
  	Procedure procedure = ProcEval.build(opPropFunc.getProperty(), 
  	    opPropFunc.getSubjectArgs(), opPropFunc.getObjectArgs(), execCxt);
    QueryIterator qIter = executeOp(opPropFunc.getSubOp(), input);
    return new QueryIterProcedure(qIter, procedure, execCxt);
  }

  /**
   * If the database declines the join, performJoin evaluates it using the join method chosen in
   * the query options.
   */
  protected QueryIterator execute(OpJoin opJoin, QueryIterator input) {
    ms_log.debug("execute: OpJoin");
    if( bOracle )
    {
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opJoin, input);
      if (qi != null) {
        return qi;
      }
    }
    return performJoin(opJoin.getLeft(), opJoin.getRight(), input);
  }
  
  /**
   * Picks how the two sides are combined from getJoinMethod; any value other than the three named
   * ones acts as METHOD_DEFAULT. Default and swap evaluate one side from a fresh root and join
   * with Join.join, while push and swap-push feed one side's output into the other as its input,
   * so that side runs once for each binding of the first.
   */
  private QueryIterator performJoin(Op opLeft, Op opRight, QueryIterator input) {
    int iMethod = getJoinMethod();
    
    QueryIterator qIter = null;

    // Swap exchanges the roles: the right operator receives the caller's input and the left is
    // evaluated from a fresh root before the two are joined.
    if(iMethod==OracleOpExecutor.METHOD_SWAP) {
      ms_log.debug("execute: performJoin METHOD_SWAP");
      QueryIterator left = executeOp(opRight, input);
      QueryIterator right = executeOp(opLeft, root());
      qIter = Join.join(left, right, execCxt);
    } else if(iMethod==OracleOpExecutor.METHOD_PUSH) {
      // Push feeds the left side's bindings into the right side, so the right is evaluated with
      // those bindings in place and no separate join is needed.
      ms_log.debug("execute: performJoin METHOD_PUSH");
      QueryIterator left = executeOp(opLeft, input);
      qIter = executeOp(opRight, left);
    } else if(iMethod==OracleOpExecutor.METHOD_SWAP_PUSH) {
      // Swap-push is push in the other direction: the right side runs on the input and its
      // bindings feed the left side.
      ms_log.debug("execute: performJoin METHOD_SWAP_PUSH");
      QueryIterator right = executeOp(opRight, input);
      qIter = executeOp(opLeft, right);
    } else { // METHOD_DEFAULT 
      // The default evaluates the right side from a fresh root, independently of the left, and
      // lets Join.join match the rows on shared variables.
      ms_log.debug("execute: performJoin METHOD_DEFAULT");
      QueryIterator left = executeOp(opLeft, input);
      QueryIterator right = executeOp(opRight, root());
      qIter = Join.join(left, right, execCxt);
    } 
    
    return qIter ;
  }
  
  protected QueryIterator execute(OpSequence opSequence, QueryIterator input) {
    ms_log.debug("execute: OpSequence");
    if( bOracle )
    {
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opSequence, input);
      if (qi != null) {
        return qi;
      }
      // If the database declines the whole sequence, a two-element sequence is treated as a join
      // so the join method option applies to it; sequences of any other length fall through to the
      // chaining loop below.
      List<Op> listElements = opSequence.getElements();
      if( listElements.size() == 2 )
      {
        ms_log.debug("execute: OpSequence uses performJoin ");     
        Op opLeft = (Op)listElements.get(0);
        Op opRight = (Op)listElements.get(1);
        return performJoin(opLeft, opRight, input);
      }
    }
    
    // Each element receives the previous element's output as its input; with no elements the
    // caller's input is returned unchanged.
    QueryIterator qIter = input;
    int idx=0;
    for (Iterator<Op> iter = opSequence.iterator() ; iter.hasNext() ; ++idx) {
      Op sub = iter.next();
      if(ms_log.isDebugEnabled()) {
        ms_log.debug("execute: OpSequence item # ",
          idx + " of type " + sub.getClass().getName());
      }
      qIter = executeOp(sub, qIter);
    }
    return qIter;
  }

  protected QueryIterator execute(OpConditional opCondition, QueryIterator input) {
    ms_log.debug("execute: OpConditional");
    if( bOracle )
    {
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opCondition, input);
      if (qi != null) {
        return qi;
      }
    }
    
    QueryIterator left = executeOp(opCondition.getLeft(), input);
    // QueryIterOptionalIndex evaluates the right operator once for each left binding with that
    // binding substituted, and keeps the left binding alone when the right side yields nothing.
    QueryIterator qIter = new QueryIterOptionalIndex(left, opCondition.getRight(), execCxt);
    return qIter;
  }

  // Methods to access parts of the query options parser object.
  boolean getUseHint() { return m_qop.getUseHint(); }
  boolean getUseDistinct() { return m_qop.getUseDistinct(); }
  String getAP() { return m_qop.getAPasSQL(); }
  String getPJ() { return m_qop.getPJ(); }
  String[] getBV() { return m_qop.getBV(); }
  boolean getGracefulTimeOut() { return m_qop.getGracefulTimeOut(); }
  int getTimeOut() { return m_qop.getTimeOut(); }
  int getDOP() { return m_qop.getDOP(); }
  int getDegree() { return m_qop.getDegree(); }
  boolean getUseSqlMonitor() { return m_qop.getUseSqlMonitor(); }
  long getQID() { return m_qop.getQID(); }
  
  public boolean getStrictDefault() { return m_qop.getStrictDefault(); }
  public void setStrictDefault(boolean b) { m_qop.setStrictDefault(b); }
  public void setProjectExactValue(boolean b) { m_qop.setProjectExactValue(b); }
  public boolean getProjectExactValue() { return m_qop.getProjectExactValue(); }

  void setCursorSharing(String sz) { m_qop.setCursorSharing(sz); }
  String getCursorSharing() { return m_qop.getCursorSharing(); }
  
  public boolean getDisableVarRename() {
    return m_qop.getDisableVarRename();
  }
  
  public void setDisableVarRename(boolean b) {
    m_qop.setDisableVarRename(b);
  }
  
  public boolean getAllowdup() { return m_qop.getAllowdup(); }
  boolean getSkipClob() { return m_qop.getSkipClob(); }
  
  boolean getInfOnly() { return m_qop.getInfOnly(); }
  
  boolean getCountOnly() { return m_qop.getCountOnly(); }
  
  boolean getDisableRewrite() { return m_qop.getDisableRewrite(); }
  
  boolean getDisableQueryTransformation() { return m_qop.getDisableQueryTransformation(); }
  
  boolean getDisablePlainSqlOpt() { return m_qop.getDisablePlainSqlOpt(); }

  // Jena Executor related methods
  boolean getUseJenaExecutor() { return m_qop.getUseJenaExecutor(); }
  
  /**
   * These are the values getJoinMethod can return and performJoin compares against; each names one
   * of the four ways the two join sides are wired together.
   */
  public static final int METHOD_DEFAULT = 0;
  public static final int METHOD_SWAP = 1;
  public static final int METHOD_PUSH = 2;
  public static final int METHOD_SWAP_PUSH = 3;
  
  boolean getUseOrdered() { return m_qop.getUseOrdered(); }
  
  int getUseStmtDynSampling() { return m_qop.getUseStmtDynSampling(); }
  int getUseSessDynSampling() { return m_qop.getUseSessDynSampling(); }

  int getUseParallelIndex() { return m_qop.getUseParallelIndex(); }
  
  boolean getUseProjAllIDs() { return m_qop.getUseProjAllIDs(); }
  boolean getGenExePlan() { return m_qop.getGenExePlan(); }
  boolean getPlanAfterExe() { return m_qop.getPlanAfterExe(); }
  /**
   * The mid-tier cache is on when either the query option or the global default asks for it.
   */
  boolean getUseMidtierCache() {
    return m_qop.getUseMidtierCache() || Parameters.getInstance().getDefaultMC();
  }
  boolean getUseS2S() { return m_qop.getUseS2S(); }
  boolean getUseOUPS() { return m_qop.getUseOUPS(); }
  boolean getNoFallback() { return m_qop.getNoFallback(); }

  int getJoinMethod() { return m_qop.getJoinMethod(); }
  
  Map<String, String> getGeneralHint() { return m_qop.getGeneralHint(); }

  /*
   *  Build custom options to be appended to the default HINT0 hint.
   */
  String buildExtraHint(int iBgpPatternCount)
  {
    // Builds the text placed after the default HINT0 hint. With ordering on, a pattern count of 3,
    // a top-level general hint X and ALLOW_DUP on, the result holds HINT0={ LEADING(t0 t1 t2 ) X }
    // followed by ALLOW_DUP=T. The flag options are appended in a fixed order whether or not a
    // HINT0 block was written.
    StringBuilder sbHint = new StringBuilder();
    
    if( getUseOrdered() || !getGeneralHint().isEmpty() )
    {
      sbHint.append(" HINT0={");
      
      if( getUseOrdered() )
      {
        // A count of zero or less gives the fixed list t0 to t16, seventeen aliases in all;
        // otherwise one alias is written per pattern, numbered from t0.
        if( iBgpPatternCount <= 0 )
        {
          sbHint.append(" LEADING(t0 t1 t2 t3 t4 t5 t6 t7 t8 t9 t10 t11 t12 t13 t14 t15 t16) "); 
        }
        else
        {
          sbHint.append(" LEADING(");
          for( int idx=0; idx < iBgpPatternCount; ++idx )
          {
            sbHint.append("t").append(Integer.toString(idx)).append(" ");
          }
          sbHint.append(") ");
        }
      }      

      // Only the entry under TOP_LEVEL_HINT is copied into the HINT0 block; nested hint entries in
      // the same map are not written here.
      if( !getGeneralHint().isEmpty() )
      {
        sbHint.append(" ").append(getGeneralHint().get(TOP_LEVEL_HINT)).append(" ");
      }
      
      sbHint.append("} ");
    }
    
    // Append options here.
    if( getAllowdup() ) sbHint.append(" ALLOW_DUP=T ");
    if( getInfOnly() ) sbHint.append(" INF_ONLY=T ");
    if( getDisableRewrite() ) sbHint.append(" REWRITE=F ");
    if( getStrictDefault() ) sbHint.append(" STRICT_DEFAULT=T ");
    if( getProjectExactValue() ) sbHint.append(" PROJ_EXACT_VALUES=T ");

    if(ms_log.isDebugEnabled()) {
      ms_log.debug("buildExtraHint: ", sbHint.toString());    
    }
    
    return sbHint.toString();
  }
  
  /**
   * Built once in the constructor and never replaced; every option getter and setter in this class
   * goes through it, so setters such as setUseDistinct change what later SQL builds in this
   * executor see.
   */
  QueryOptionsParser m_qop = null;
  private boolean m_rewriteWithClause = false;
  
  /**
   * Shared by all executors and filled once by the static initializer; null means no global
   * strategy is forced, so each hybrid query decides for itself.
   */
  protected static ROUTING_STRATEGY m_routingStrategy = null;
  
  /**
   * When true, routing decisions are also printed or logged at info level so tests can see which
   * route was taken.
   */
  static boolean ms_bInTestMode = "true".equalsIgnoreCase(System.getProperty("oracle.spatial.rdf.client.jena.inTestMode"));
  
  boolean getUseResultCache() { 
    return m_qop.getUseResultCache(); 
  }
  
  boolean getUseQl() { 
    return m_qop.getUseQl(); 
  }
  
  boolean getUseDbSparqlService() { 
    return m_qop.getUseDbSparqlService(); 
  }
  
  // Use the given ExecutionContext as a template to generate a new context.
  ExecutionContext cloneExecutionContext( ExecutionContext ec ) {
    // The new context shares the original context, active graph, dataset and executor factory, but
    // it is a separate object, so the executor built on it for the database thread has its own
    // ExecutionContext.
    ms_log.debug("cloneExecutionContext: start");
    ExecutionContext ecNew = new ExecutionContext(ec.getContext(), 
      ec.getActiveGraph(), 
      ec.getDataset(), 
      ec.getExecutor());
    ms_log.debug("cloneExecutionContext: done");
    return ecNew;
  }

  /*
   *   Depending on the routing flag, choose the route taken. 
   */  
  private QueryIterator buildQueryIterUsingSemMatchVisitor(Op op, QueryIterator input) {
    // Decides where an operator is answered. Only a top-level root input is routed; for a SELECT
    // query over a DatasetGraphOracleHybrid this can mean the database, the external dataset or a
    // race between them, and any other dataset goes to the database. Every route that reaches the
    // database goes through buildQueryIterUsingDB, whose null result tells the caller to use
    // Jena's logic.
    QueryIterator qiReturn = null;
    if (ms_log.isDebugEnabled()) {
      ms_log.debug("buildQueryIterUsingSemMatchVisitor: input class ", input.getClass().getName());
     }
    // Nested operators, which receive real bindings rather than the root, skip routing entirely
    // and no routing strategy is recorded for them.
    if ( ( input == null ) || ! ( input instanceof QueryIterRoot ) ) {
      // Only the top level QueryIterRoot is subject to routing.
      return buildQueryIterUsingDB(op, input);
    }
    ms_log.debug("buildQueryIterUsingSemMatchVisitor: hit top level QueryIterRoot");
    Query q = (Query) execCxt.getContext().get(ARQConstants.sysCurrentQuery);

    // Hybrid routing applies only when the current query is a SELECT and the dataset is a
    // DatasetGraphOracleHybrid; all other cases take the database branch at the end.
    if( q != null && q.isSelectType() && (execCxt.getDataset() instanceof DatasetGraphOracleHybrid) ) {
      // Check for hybrid dataset graph.
      DatasetGraphOracleHybrid dgoh = (DatasetGraphOracleHybrid)execCxt.getDataset();
      // The database is forced when the dataset says to always use it or the global strategy is
      // DB; otherwise the external dataset is involved.
      if( dgoh.isAlwaysOracle() ||
          ( getIteratorRoutingStrategy() != null &&
            ROUTING_STRATEGY.DB.equals(getIteratorRoutingStrategy()) ) ) {
        ms_log.debug("buildQueryIterUsingSemMatchVisitor: hybrid approach, use always oracle");
        oqcp.setRoutingStrategy(ROUTING_STRATEGY.DB.toString());
        qiReturn = buildQueryIterUsingDB(op, input);
        return qiReturn;
      }
      else {
        ms_log.debug("buildQueryIterUsingSemMatchVisitor: hybrid approach, use smart router");
        // When the refreshBeforeQuery system property is true, the third-party data is cleared and
        // reloaded before the external plan is built.
        if ("true".equalsIgnoreCase(System.getProperty("oracle.spatial.rdf.client.jena.refreshBeforeQuery")))
        {
          dgoh.clearThirdPartyDS();
          dgoh.refreshThirdPartyDS();
        }        
        // The root's single binding is taken out and the root closed, because both competitors
        // start again from that binding: the external plan receives it directly, and the database
        // side gets a new root built from it.
        Binding binding = input.nextBinding();
        quietlyCloseIterator(input);
        if (ms_log.isDebugEnabled()) {
          ms_log.debug("buildQueryIterUsingSemMatchVisitor: query = ", q.toString());
        }
      
        ms_log.debug("buildQueryIterUsingSemMatchVisitor: getting dataset graph");
        ms_log.debug("buildQueryIterUsingSemMatchVisitor: getting plan");
        // The dataset description is taken from a clone of the query, and the dynamic dataset
        // applies the query's dataset clauses over the third-party dataset graph.
        DatasetDescription dsDesc = 
          DatasetDescription.create(q.cloneQuery());
        DatasetGraph dsgDyn = 
          DynamicDatasets.dynamicDataset(dsDesc, dgoh.getThirdPartyDatasetGraph(), true);
        Plan plan = QueryExecutionFactory.createPlan(q.cloneQuery(),
                                                     dsgDyn,
                                                     binding,
                                                     execCxt.getContext());
        ms_log.debug("buildQueryIterUsingSemMatchVisitor: getting iterator from external dataset");
        QueryIterator exterQueryIter = plan.iterator();
        
        // Get EXTERNAL ROUTING STRAT
        if( (getIteratorRoutingStrategy() != null && 
             ROUTING_STRATEGY.EXTERNAL.equals(getIteratorRoutingStrategy()) ) ||
            dgoh.isAlwaysThirdParty() ) {
          // With the EXTERNAL strategy, or a dataset set to always use third-party data, the
          // external iterator is returned and the database is never queried.
          ms_log.debug("buildQueryIterUsingSemMatchVisitor: get iterator using EXTERNAL routing strategy");
          oqcp.setRoutingStrategy(ROUTING_STRATEGY.EXTERNAL.toString());
          
          if (ms_bInTestMode) {
            System.out.println("using EXTERNAL routing");
            System.out.flush();
          }
          
          return exterQueryIter;
        }
        else /* GET BOTH ROUTING STRAT */{
          // Here we clone the original QueryIterRoot, but with a new binding.
          QueryIterRoot qirClone = QueryIterRoot.create(binding, execCxt);
          
          ms_log.debug("buildQueryIterUsingSemMatchVisitor: get GetDBQueryIter and start process");
          // A separate executor on a cloned context is given to GetDBQueryIter, so the database
          // run on another thread does not share this executor's dispatcher or first-operator
          // flag.
          OracleOpExecutor ooeNew = new OracleOpExecutor( cloneExecutionContext( getExecutionContext() ) );
          
          GetDBQueryIter gdbqi = GetDBQueryIter.createInstance(ooeNew, op, qirClone);
          
          // Now put both outputs in competition.
          ms_log.debug("buildQueryIterUsingSemMatchVisitor: get iterator using HYBRID routing strategy");
          // Neither side has produced results yet; mergeIterators starts the database thread and
          // decides the winner.
          return mergeIterators(exterQueryIter, gdbqi);
        }
      }
    }
    else {
      if(ms_log.isDebugEnabled()) {
        ms_log.debug("buildQueryIterUsingSemMatchVisitor: get iterator using DB routing strategy");
        ms_log.debug("buildQueryIterUsingSemMatchVisitor: class ", execCxt.getDataset().getClass().getName());
      }
      oqcp.setRoutingStrategy(ROUTING_STRATEGY.DB.toString());
      qiReturn = buildQueryIterUsingDB(op, input);
      return qiReturn;
    }
  }
  
  // Routing strategies:
  public enum ROUTING_STRATEGY { HYBRID, DB, EXTERNAL };
  
  public Lang getExternalDataLang(){ return Lang.NQUADS; }
  
  public ROUTING_STRATEGY getIteratorRoutingStrategy() { return OracleOpExecutor.m_routingStrategy; }
  
  // Tunable parameter. This is the prefetch performed on the external iterator.
  public int getPrefetchSize() { return 20; }
  
  // Tunable parameter. This is the timeout in milliseconds to nominate a winner from the external iterator.
  public long getPrefetchTimeout() { return 10000; }
  
  /*
   * This routine is to be used to close an iterator in a quiet fashion.
   * It is called by mergeIterators when trying to pre-maturely close a discarded iterator.
   * It can also be called as last resort to close iterators that are not currently in use.
   */  
  public static void quietlyCloseIterator(QueryIterator qi) {
    // Any Throwable from close is caught and only logged, so closing a discarded or half-used
    // iterator cannot interrupt the caller's flow.
    if ( qi != null )
    {
      try { 
        qi.close();
      } catch(Throwable t) {
        ms_log.debug("quietlyCloseIterator: ", t);
      }
    }    
  }
  
  /**
   * Cancels a running statement, closes it, and then runs a small padding query on the same
   * connection to absorb a cancel that reached the database after the statement ended. Errors at
   * every step are only logged.
   */
  void interrupt(Statement ps) {
    Connection conn = null;
    ms_log.debug("interrupt: statement is ", ps);
    
    if(ps!=null)
    {
      try
      {
        // The connection is fetched before the statement is closed, because JDBC methods called on
        // a closed statement throw; the padding query needs this connection.
        conn = ps.getConnection();
        ms_log.debug("interrupt: cancel statement");
        if( !ps.isClosed() )
        {
          ps.cancel();
        }
        ms_log.debug("interrupt: cancel statement done");
      }
      catch(SQLException sqle)
      {
        ms_log.debug("interrupt: exception found, Exception is ", sqle);
      }
      finally
      {
        ms_log.debug("interrupt: close statement");
        try
        {
          if(ps!=null) 
          {
            ps.close();
          }
          ps = null;
        }
        catch(Throwable t)
        {
          ms_log.debug("interrupt: hit throwable in close ", t);
        }
        ps = null;
        ms_log.debug("interrupt: done");
        
        // The padding query runs only when the connection was obtained; if getConnection failed,
        // conn is still null and this step is skipped.
        if( conn != null )
        {
          ms_log.debug("interrupt: run  a padding query to consume any unused cancel at the DB side ");
          
          ResultSet rsNew = null;
          PreparedStatement st = null;
          
          try
          {
            ms_log.debug("interrupt: padding query start");
            st = conn.prepareStatement( "select 1 from dual where rownum <= 1");
            rsNew = st.executeQuery();
            ms_log.debug("interrupt: done");
          }
          catch(SQLException sqleNew)
          {
            // A 1013 error code, the same code adjustTimeout raises for a requested cancel, shows
            // that the padding query took the leftover cancel; any other error is only logged.
            if( sqleNew.getErrorCode() == 1013 )
            {
              ms_log.debug("interrupt: padding query takes the hit of 1013. Good! ");
            }
            else
            {
              ms_log.debug("interrupt: padding query error ", sqleNew); 
            }
          }    
          catch(Throwable t)
          {
            ms_log.debug("interrupt: padding query throwable ", t); 
          }
          finally {
            // The padding query cursor must be explicitly closed.
            OracleSemIterator.quietlyCloseResultSet( rsNew );
            OracleSemIterator.quietlyCloseStmt( st );
          }
        } 
      }
    }
  }

  /*
   * Start the iterator thread and wait up to the prefetch timeout period.
   * During that time, wait for either the local query results or the n prefetch count from the database query results.
   * Return the first to come. End the competition by interrupting and canceling to the remaining loser.
   */
  private QueryIterator mergeIterators(QueryIterator qi, GetDBQueryIter gdbqi) {    
    // The database thread starts before the peek so both sides run at the same time. The external
    // iterator is peeked for up to getPrefetchSize bindings within getPrefetchTimeout, which are
    // 20 bindings and 10000 ms here. If the database SQL has been executed by then it wins;
    // otherwise the database side is interrupted and the external side is returned.
    Thread thread = new Thread(gdbqi);
    thread.start();
    ms_log.debug("mergeIterators: started");
    
    long lStartTimePeek = System.currentTimeMillis();
    
    // The external iterator is wrapped so that the bindings pulled during the peek are held by the
    // wrapper; that is why the wrapper, not qi, is returned when the external side wins.
    OracleNItemPeekableQueryIterator onipqi =
             OracleNItemPeekableQueryIterator.create( qi, getPrefetchSize(), getPrefetchTimeout() );
    onipqi.fetchBindings();
      
    ms_log.info("mergeIterators:time taken to peek bindings (" + ( System.currentTimeMillis() - lStartTimePeek ) + " ms) ");
    QueryIterator dbqiter = gdbqi.getOutputQueryIterator();  
    long lStartTimeInterrupt = 0L;
          
    // When the database thread has already executed its SQL, both the external iterator and its
    // peeking wrapper are closed and the database iterator is returned.
    if( gdbqi.isSQLExecuted() )
    {
      if(ms_log.isDebugEnabled()) {
        ms_log.debug("mergeIterators: GetDBQueryIter already with query iterator");
      }
      quietlyCloseIterator(qi);
      quietlyCloseIterator(onipqi);
      ms_log.info("using DB routing");
      oqcp.setRoutingStrategy(ROUTING_STRATEGY.DB.toString());
      
      if (ms_bInTestMode) {
        ms_log.info("mergeIterators: routing strategy, use database");
      }
      
      return dbqiter;
    }
      
    
    // Otherwise, sort of notify db thread to interrupt, and return external iterator.
      
    lStartTimeInterrupt = System.currentTimeMillis();
    ms_log.debug("mergeIterators: interrupt DB side");

    // The interrupted flag, the thread interrupt and the statement cancel all happen while holding
    // gdbqi's monitor. If the statement is not available yet, the resulting exception is caught
    // and only its message is logged, and the external side still wins.
    synchronized (gdbqi)
    {
      try
      {
        Statement stmt = gdbqi.getStatement();

        Connection cn = stmt.getConnection();
        boolean isClosed = cn.isClosed();
          
        ms_log.debug("mergeIterators: statement connection is closed? " + isClosed);
            
        gdbqi.setInterrupted(true);
        ms_log.debug("mergeIterators: interrupt thread");
        thread.interrupt();
        ms_log.debug("mergeIterator: interrupt DB statement");
        interrupt(stmt);
      }
      catch( Exception ex )
      {
        ms_log.debug("mergeIterators: " + ex.getMessage());
      }
    }
   
    if( ms_bInTestMode )
    {
      ms_log.info("mergeIterators:" +
              "time taken to interrupt DB (" + ( System.currentTimeMillis() - lStartTimeInterrupt ) + " ms) ");
    }
      
    // From here on the external side has won, so the strategy is recorded as EXTERNAL and the
    // database iterator is closed; the database thread is left to end on its own.
    oqcp.setRoutingStrategy(ROUTING_STRATEGY.EXTERNAL.toString());
    if( ms_bInTestMode )
    {
      ms_log.info("using EXTERNAL routing");
    }
    
    quietlyCloseIterator(dbqiter);
    gdbqi.closeIterator();
    
    // Defer the thread termination for now.
    // Let the runnable terminate on its own.
    if (ms_bInTestMode) {
      ms_log.info("mergeIterators: routing strategy, use external");
    }
    
    // The wrapper holds the peeked bindings and continues with the rest of the external results.
    return onipqi;
  }

  /**
   * Passed to the database's executeQuery by buildSemIterator on every normal run;
   * buildSemIterator does not set it, so callers set it through setSqlStatementHolder before
   * building.
   */
  private SqlStatementHolder m_sqlStatementHolder = null;
  SqlStatementHolder getSqlStatementHolder() { return m_sqlStatementHolder; }
  void setSqlStatementHolder( SqlStatementHolder s ) { m_sqlStatementHolder = s; }
  
  /**
   * Tries to turn op into SQL and returns an iterator over the database results, or null to tell
   * the caller to use Jena's logic. Null is returned when the Jena executor is requested or the
   * optimized executor is off, when the nested-operator check fails, and when the translating
   * visitor finds op not sem_match-able.
   */
  QueryIterator buildQueryIterUsingDB(Op op, QueryIterator input) {
    ms_log.debug("buildQueryIterUsingDB: start");
    
    if( getUseJenaExecutor() || !Parameters.getInstance().useOptimizedExecutor() )
    {
      ms_log.debug("buildQueryIterUsingDB: use jena logic");
      return null;
    }
    
    // Otherwise, try and are able to visit the Op for SQL translation.
    if (ms_log.isDebugEnabled()) {
      ms_log.debug("buildQueryIterUsingDB: now trying visit OP for translation ", op.getClass().getName());
    }
    
    // Determine SQL Matchable status.
    boolean isOracleSemMatchable = false;
    OracleGraphBase gos = null;
    // The active graph decides both the graph used for SQL and whether the nested check treats it
    // as sem_match-able: only named graphs among OracleGraphBase graphs, and wrappers always.
    if( execCxt.getActiveGraph() instanceof OracleGraphBase )
    {
      gos = (OracleGraphBase) execCxt.getActiveGraph();
      isOracleSemMatchable = (execCxt.getActiveGraph() instanceof OracleNamedGraph);
    }
    else if( execCxt.getActiveGraph() instanceof GraphOracleSemWrapper )
    {
      gos = ((GraphOracleSemWrapper) (execCxt.getActiveGraph())).getGraphOracleSem();
      isOracleSemMatchable = true;
    }
    
    // Apply OracleNestedOpCheckVisitor
    if( Parameters.getInstance().useNestedOpCheckVisitor() ) {
      OracleNestedOpCheckVisitor ocv =
            OracleNestedOpCheckVisitor.createInstance(isOracleSemMatchable);
        OpWalker.walk(op, ocv);
        if (!ocv.isStructureSemMatchable(op)) {
          ms_log.debug("buildQueryIterUsingDB: OracleNestedOpCheckVisitor says that it is not sem_matchable");
          ms_log.debug("buildQueryIterUsingDB: end - returning null");
          return null;
        }
        else {
          ocv = null;
        }
      }

      // The visitor is tied to the graph's model ID and the execution context, and it builds the
      // sem_match translation while visiting op.
      OpToSemMatchVisitor opVisitor = OpToSemMatchVisitor.createInstance(gos.getModelID(), execCxt);
      try
      {
        op.visit(opVisitor);
      }
      catch( JenaException je )
      {
        // An IllegalQueryPatternException is treated as a pattern with no answers: the input is
        // closed and an OracleLeanQueryIter built with null arguments is returned instead of null,
        // so Jena does not evaluate the operator either. Any other JenaException is only logged
        // and the sem_match-able check below still decides.
        if (je.getCause() != null && je.getCause() instanceof IllegalQueryPatternException)
        {
          if (ms_log.isDebugEnabled()) {
            ms_log.debug("buildQueryIterUsingDB: return empty iterator due to IllegalQueryPatternException");
          }
          input.close();
          QueryIterator olqi = new OracleLeanQueryIter(execCxt, null, null);
          ms_log.debug("buildQueryIterUsingDB: end - returning OracleleanQueryIter");
          return olqi;
        }
        else
        {
          ms_log.debug("buildQueryIterUsingDB: hit JenaException during OpToSemMatchVisitor ", je);
        }
      }
      
      // A DISTINCT found by the visitor is written into m_qop, so it stays set for every later SQL
      // build through this executor.
      if (opVisitor.isSemMatchable()) {
        // Propagate DISTINCT found by the visitor to the query options.
        if( opVisitor.hasDistinct() )
        {
          ms_log.debug("buildQueryIterUsingDB: has distinct ");
          setUseDistinct(true);
        }
        else
        {
          ms_log.debug("buildQueryIterUsingDB: no distinct ");
        }      
        QueryIterator bqi = buildQueryIter(op, input, opVisitor, gos);
        ms_log.debug("buildQueryIterUsingDB: end - returning QueryIterator");
        return bqi;
      }
      else
      {
        // Returning null makes the calling execute overload fall back to Jena's iterator for this
        // operator.
        if( ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn() ) {
          ms_log.info("buildQueryIter:" + op.getName() + " is not semmatchable!");
        }
        ms_log.debug("buildQueryIterUsingDB: end - returning null");
        return null;
      }
  }

  
  private QueryIterator buildQueryIter(Op opOrg, QueryIterator input, OpToSemMatchVisitor opVisitor, OracleGraphBase gos) {
    ms_log.debug("buildQueryIter: start");
    if (ms_log.isDebugEnabled()) {
      ms_log.debug("buildQueryIter: iterator ", input.getClass().getName());
    }
    OracleRepeatApply orap = new OracleRepeatApply(input, opOrg, execCxt, opVisitor, gos, this);
    
    // For a Fuseki-backed DatasetGraphOracleSem, the dataset graph is registered as an observer of
    // the new iterator whenever the iterator exposes an observable.
    DatasetGraph dsetGraph = execCxt.getDataset();
    if( dsetGraph != null &&
        dsetGraph instanceof DatasetGraphOracleSem &&
        ((DatasetGraphOracleSem) dsetGraph).isFusekiDataset() &&
        orap.getObservable() != null) {
      orap.getObservable().addObserver( (DatasetGraphOracleSem) dsetGraph );
    }
    
    ms_log.debug("buildQueryIter: end");
    
    return orap;
  }
        
  /**
   * Collects user hints from the query's prefix mapping: commas become spaces and only the text
   * after the first '#' is kept. For example a value abc#USE_NL(t0,t1) becomes USE_NL(t0 t1); a
   * value with no '#' is kept whole because indexOf returns -1 and substring(0) is the full
   * string.
   */
  private Map<String,String> extractUserHint0( PrefixMapping pm )
  {
    Map<String,String> hints = new HashMap<String,String>();
    
    String szSub = pm.getNsPrefixURI(TOP_LEVEL_HINT);
    if( szSub != null )
    {
      ms_log.debug("extractUserHint0: hint0 content ", szSub);

      // Blank results are not stored; the top-level hint is stored without trimming, while nested
      // hints below are trimmed.
      szSub = szSub.replaceAll(",", " ");
      
      int iContStart = szSub.indexOf("#",0);
      szSub = szSub.substring(iContStart+1);
      
      if( szSub.trim().length() > 0 )
      {
        hints.put(TOP_LEVEL_HINT, szSub);
      }
      
      ms_log.debug("extractUserHint0: top level hint: ", szSub);
    }
    
    // The top-level prefix name does not contain NESTED_HINT_PREFIX, so the loop only picks up
    // nested hints, each stored under its own prefix name.
    for( Map.Entry<String, String> e : pm.getNsPrefixMap().entrySet() )
    {
      String prefix = NESTED_HINT_PREFIX;
      int index = e.getKey().indexOf(prefix);
      
      if( index > -1 )
      {
        szSub = e.getValue();
        if( szSub != null )
        {
          ms_log.debug("extractUserHint0: nested hint0 content ", szSub);

          szSub = szSub.replaceAll(",", " ");
          
          int iContStart = szSub.indexOf("#",0);
          szSub = szSub.substring(iContStart+1);
          
          if( szSub.trim().length() > 0 )
          {
            hints.put(e.getKey(),szSub.trim());
          }

          ms_log.debug("extractUserHint0: nested  hint: ", szSub);
        }
      }
    }
        
    return hints;
  }
  
  /**
   * Both sides are evaluated, the right from a fresh root, and QueryIterDiff keeps the left rows
   * that the right side does not match; this operator is never tried on the database.
   */
  protected QueryIterator execute(OpDiff opDiff, QueryIterator input) {
    ms_log.debug("execute: OpDiff");
    QueryIterator left = executeOp(opDiff.getLeft(), input);
    QueryIterator right = executeOp(opDiff.getRight(), root());    
    return new QueryIterDiff(left, right, execCxt);
  }

  protected QueryIterator execute(OpUnion opUnion, QueryIterator input) {
    ms_log.debug("execute: OpUnion");
    if( bOracle )
    {
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opUnion, input);
      if (qi != null) {
        return qi;
      }
    }
    // Nested unions are flattened first, so Union(Union(a, b), c) becomes the list a, b, c, and
    // QueryIterUnion runs each branch for each input binding.
    QueryIterator cIter = new QueryIterUnion(input, flattenUnion(opUnion), execCxt);
    return cIter;
  }
  
  /**
   * Disjunctions are never tried on the database; each element is a branch of the same kind of
   * union iterator.
   */
  protected QueryIterator execute(OpDisjunction opDisjunction, QueryIterator input) {
    ms_log.debug("execute: OpDisjunction");
    QueryIterator cIter = new QueryIterUnion(input, opDisjunction.getElements(), execCxt);
    return cIter;
  }
  
  protected List<Op> flattenUnion(OpUnion opUnion) {
    List<Op> x = new ArrayList<Op>();
    flattenUnion(x, opUnion);
    return x;
  }
  
  /**
   * Recurses only into union children, keeping the left-to-right order of the leaves; any
   * non-union child is added as one branch.
   */
  protected void flattenUnion(List<Op> acc, OpUnion opUnion){
    if (opUnion.getLeft() instanceof OpUnion)
      flattenUnion(acc, (OpUnion)opUnion.getLeft());
    else
      acc.add(opUnion.getLeft()) ;

    if (opUnion.getRight() instanceof OpUnion)
      flattenUnion(acc, (OpUnion)opUnion.getRight());
    else
      acc.add(opUnion.getRight()) ;
  }

  protected QueryIterator execute(OpFilter opFilter, QueryIterator input) {
    ms_log.debug("execute: OpFilter");
    ExprList exprs = opFilter.getExprs();
    
    Op base = opFilter.getSubOp();
    if( bOracle ) {
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opFilter, input);
      if (qi != null) {
        return qi;
      }
    }
    QueryIterator o = executeOp(base, input);
    // Each expression gets its own filter iterator stacked in list order, so a binding survives
    // only if it passes every expression.
    for (Expr expr : exprs) {
        o = new QueryIterFilterExpr(o, expr, execCxt);
    }
    return o;
  }
    
  
  protected QueryIterator execute(OpGraph opGraph, QueryIterator input) {
    
    if(ms_log.isDebugEnabled()) {
      ms_log.debug("execute: OpGraph");
      ms_log.debug("execute: OpGraph dataset type ",
        execCxt.getDataset().getClass().getName());
    }
    
    if( bOracle ) {
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opGraph, input);
      if (qi != null) {
        return qi;
      }
    }

    // QueryIterGraph evaluates the sub-operator against the named graph, or for each graph when
    // the graph node is a variable.
    return new QueryIterGraph(input, opGraph, execCxt);
  }

  protected QueryIterator execute(OpMinus opMinus, QueryIterator input) {
    ms_log.debug("execute: OpMinus");
    if( bOracle ) {
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opMinus, input);
      if (qi != null) {
        return qi;
      }
    }
    Op opLeft = opMinus.getLeft() ;
    Op opRight = opMinus.getRight() ;
    
    QueryIterator qiLeft = executeOp(opLeft, input);
    QueryIterator qiRight = executeOp(opRight, root());
    
    // MINUS looks for the variables common to both sides.
    Set<Var> commonVars = OpVars.visibleVars(opLeft) ;
    // Only variables visible on both sides are compared. For example a left side with ?s and ?o
    // and a right side with ?s and ?p give the set {?s}, and a left row is removed when a right
    // row agrees with it on those variables.
    commonVars.retainAll(OpVars.visibleVars(opRight)) ;
    return QueryIterMinus.create(qiLeft, qiRight, commonVars, execCxt) ;
  }

  /**
   * SERVICE is sent to the database only when the database SPARQL service option is on; unlike the
   * other overloads this does not depend on bOracle.
   */
  protected QueryIterator execute(OpService opService, QueryIterator input) {
    if( getUseDbSparqlService() ) {
      ms_log.debug("execute: push OpService to db ");
      
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opService, input);
      if (qi != null) {
        return qi;
      }
    }  

    ms_log.debug("execute: use ARQ OpService");
    // Otherwise ARQ's service iterator calls the remote endpoint for each input binding.
    return new QueryIterService(input, opService, execCxt);
  }

  /**
   * Dataset-name listing always fails with a JenaException, whatever the input.
   */
  protected QueryIterator execute(OpDatasetNames dsNames, QueryIterator input) {
      ms_log.debug("execute: OpDatasetNames");
      throw new JenaException("OpDatasetNames not implemented") ;
    }

  protected QueryIterator execute(OpTable opTable, QueryIterator input) {
    ms_log.debug("execute: OpTable");
    // A join-identity table changes nothing, so the input is returned unchanged.
    if (opTable.isJoinIdentity()) return input;
    // Joining with the root's single empty binding would give the table rows themselves, so the
    // root is closed and the rows are returned directly; any other input is joined with the rows.
    if (input instanceof QueryIterRoot) {
      // As is.
      input.close();
      return opTable.getTable().iterator(execCxt);
    }

    QueryIterator qIterT = opTable.getTable().iterator(execCxt);
    QueryIterator qIter = Join.join(input, qIterT, execCxt) ;
    return qIter;
  }
  
  /**
   * The extension evaluates itself; a null result or an UnsupportedOperationException both end in
   * the same JenaException naming the extension.
   */
  protected QueryIterator execute(OpExt opExt, QueryIterator input)
  {
    ms_log.debug("execute: OpExt");    
    try {
      QueryIterator qIter = opExt.eval(input, execCxt);
      if ( qIter != null) return qIter;
    }
    catch (UnsupportedOperationException ex) {}
    throw new JenaException("Encountered unsupported OpExt: " + opExt.getName()) ;
  }
  
  /**
   * A label only annotates the tree: without a sub-operator the input passes through, otherwise
   * the sub-operator runs on it.
   */
  protected QueryIterator execute(OpLabel opLabel, QueryIterator input) {
    ms_log.debug("execute: OpLabel");
    if (!opLabel.hasSubOp())
      return input;
    return executeOp(opLabel.getSubOp(), input);
    }
  
  /**
   * The input is closed and an iterator with no results is returned, whatever the input held.
   */
  protected QueryIterator execute(OpNull opNull, QueryIterator input) {
    ms_log.debug("execute: OpNull");
    input.close();
    return new QueryIterNullIterator(execCxt);
  }

  /**
   * The list operator adds nothing at this level, so only its sub-operator is evaluated.
   */
  protected QueryIterator execute(OpList opList, QueryIterator input) {
    ms_log.debug("execute: OpList");
    return executeOp(opList.getSubOp(), input);
  }
  
  protected QueryIterator execute(OpOrder opOrder, QueryIterator input) {
    
    if(ms_log.isDebugEnabled()) {
      ms_log.debug("execute: OpOrder = ", opOrder.toString());
    }
    
    if( bOracle ) {
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opOrder, input);
      if (qi != null) {
        return qi;
      }
    }
    
    QueryIterator qIter = executeOp(opOrder.getSubOp(), input);
    qIter = new QueryIterSort(qIter, opOrder.getConditions(), execCxt);
    return qIter;
  }

  
  /**
   * If the database declines, a root input gets an ordinary project over the sub-operator's
   * results; any other input is handled by QueryIterProjectMerge, which gets this executor to
   * evaluate the sub-operator against the incoming bindings.
   */
  protected QueryIterator execute(OpProject opProject, QueryIterator input) {
    ms_log.debug("execute: OpProject");
        
    if( bOracle ) {
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opProject, input);
      if (qi != null) {
        return qi;
      }
    }
    ms_log.debug("execute: opProject using Jena logic with subop ", opProject.getSubOp());
    
    // The root check matters because only the root carries no outer bindings that the projection
    // would have to merge back.
    if(input instanceof QueryIterRoot)
    {
      QueryIterator qIter = dispatcher.exec(opProject.getSubOp(), input);
      qIter = new QueryIterProject(qIter, opProject.getVars(), execCxt);
      return qIter;
    }
    
    // Now, substitute the query iterator for QueryIterProject.
    QueryIterator qIter = new QueryIterProjectMerge( opProject, input, this, execCxt);
    return qIter;
  }

  /**
   * The slice's start and length are applied by QueryIterSlice to the sub-operator's results when
   * the database declines the slice.
   */
  protected QueryIterator execute(OpSlice opSlice, QueryIterator input) {
    ms_log.debug("execute: OpSlice");
    if( bOracle ) {
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opSlice, input);
      if (qi != null) {
        return qi;
      }
    }
    QueryIterator qIter = executeOp(opSlice.getSubOp(), input);
    qIter = new QueryIterSlice(qIter, opSlice.getStart(), opSlice.getLength(), execCxt);
    return qIter;
  }

  /**
   * Grouping and aggregation run in QueryIterGroup over all bindings of the sub-operator when the
   * database declines.
   */
  protected QueryIterator execute(OpGroup opGroupAgg, QueryIterator input) {
    ms_log.debug("execute: OpGroupAgg");
    
    if( bOracle ) {
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opGroupAgg, input);
      if (qi != null) {
        return qi;
      }
    }
    QueryIterator qIter = executeOp(opGroupAgg.getSubOp(), input);
    qIter = new QueryIterGroup(qIter, opGroupAgg.getGroupVars(), opGroupAgg.getAggregators(), execCxt);
    return qIter;
  }
  
  /**
   * Duplicates are removed by QueryIterDistinct over the sub-operator's results when the database
   * declines.
   */
  protected QueryIterator execute(OpDistinct opDistinct, QueryIterator input) {
    ms_log.debug("execute: OpDistinct");
    if( bOracle ) {
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opDistinct, input);
      if (qi != null) {
        return qi;
      }
    }
    QueryIterator qIter = executeOp(opDistinct.getSubOp(), input);
    qIter = new QueryIterDistinct(qIter, execCxt);
    return qIter;
  }

  /**
   * QueryIterReduced may drop duplicate rows but is not required to drop all of them.
   */
  protected QueryIterator execute(OpReduced opReduced, QueryIterator input) {
    ms_log.debug("execute: OpReduced");
    if( bOracle ) {
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opReduced, input);
      if (qi != null) {
        return qi;
      }
    }
    QueryIterator qIter = executeOp(opReduced.getSubOp(), input);
    qIter = new QueryIterReduced(qIter, execCxt);
    return qIter;
  }

  protected QueryIterator execute(OpAssign opAssign, QueryIterator input) {
    if(ms_log.isDebugEnabled()) {
      ms_log.debug("execute: OpAssign");
      if(Parameters.getInstance().isVerboseDebugOn()) {
        ms_log.debug("execute: OpAssign = ", opAssign.toString());
      }
    }
    
    if( bOracle ) {
      QueryIterator qi = buildQueryIterUsingSemMatchVisitor(opAssign, input);
      if (qi != null) {
        return qi;
      }
    }
    QueryIterator qIter = executeOp(opAssign.getSubOp(), input);
    // The false flag lets an assignment to an already-bound variable proceed, unlike the true flag
    // used for extend.
    qIter = new QueryIterAssign(qIter, opAssign.getVarExprList(), execCxt, false);
    return qIter;
  }
  
  /**
   * Each call creates a new root iterator, so evaluations started from it get their own starting
   * binding.
   */
  public static QueryIterator createRootQueryIterator(ExecutionContext execCxt) {
    ms_log.debug("execute: createRootQueryIterator");
    return QueryIterRoot.create(execCxt);
  }
  
  /**
   * Used for the side of a join, left join, diff or minus that must be evaluated independently of
   * the caller's input.
   */
  protected QueryIterator root()  { return createRootQueryIterator(execCxt); }
  
  private static List<Binding> all(QueryIterator input)
  { return Iter.toList(input) ; }
  
  /**
   * Set through setGuide and copied into each OracleSemIterator that buildSemIterator creates; it
   * stays null until a caller sets it.
   */
  List<String> listGuide = null;
  
  List<String> getGuide() { return listGuide; }
  
  void setGuide(List<String> lg) {
    if(ms_log.isDebugEnabled()) {
      ms_log.debug("setGuide: starts");
      if( lg != null )
      {
        ms_log.debug("setGuide: size =",lg.size());
      }
    }
    listGuide = lg;
  }
  
  static
  {
    // Read the global routing strategy from the system properties.
    String szRoutingStr = System.getProperty("oracle.spatial.rdf.client.jena.routingStrategy");
    try
    {
      // valueOf needs an exact enum name such as DB, HYBRID or EXTERNAL. A missing property throws
      // NullPointerException and a value such as db throws IllegalArgumentException; both are
      // caught and leave the strategy null.
      OracleOpExecutor.m_routingStrategy = ROUTING_STRATEGY.valueOf(szRoutingStr);
    }
    catch(Throwable t )
    {
      OracleOpExecutor.m_routingStrategy = null;
    }
  }
  
  /**
   * Prints deep memory sizes of the result set, its statement and the statement's connection to
   * standard error, only when the dumpSqlMem parameter is on; any Throwable is swallowed, so the
   * dump never affects the query.
   */
  static void dumpSqlMem(String marker, ResultSet rs) {
    if ( rs == null ) {
      return;
    }
    if ( Parameters.getInstance().dumpSqlMem() ) {
            try {
        System.err.println( marker + "dumpSqlMem: rs memory " +
                     rs.toString() + " in bytes " +
                     MemoryUtil.deepMemoryUsageOf(rs) );
        if( rs.getStatement() != null ) {
                 System.err.println( marker + "dumpSqlMem: stmt memory " +
                  rs.getStatement().toString() + " in bytes " +
                           MemoryUtil.deepMemoryUsageOf(rs.getStatement()) );
                 if(rs.getStatement().getConnection() != null)
                    dumpSqlMem(marker, rs.getStatement().getConnection());
              }
        } catch (Throwable e) {}
    }
  }
  /**
   * Same as the result-set overload, for a connection alone; a null connection prints nothing.
   */
  static void dumpSqlMem(String marker, Connection conn) {
    if ( conn == null ) {
      return;
    }
    if ( Parameters.getInstance().dumpSqlMem() ) {
      try {
            System.err.println( marker + "dumpSqlMem: conn memory " +
                 conn.toString() + " in bytes " +
                           MemoryUtil.deepMemoryUsageOf(conn) );
        } catch (Throwable e) {}
    }
  }
  
  // A static routine to help adjust the timeout parameter. 
  static int adjustTimeout( boolean gracefulTimeout, long queryStartTime, int timeout ) throws SQLException {
    
    // Returns the timeout in seconds still left for the query. With timeout 30 and 12.4 s elapsed,
    // the elapsed whole seconds are 12 and 18 is returned. A timeout of zero or less is returned
    // unchanged, and under one second elapsed leaves it unchanged.
    int iAdjustedTimeout = timeout;
    
    if( iAdjustedTimeout > 0 )
    {
      long lCurrent = System.currentTimeMillis();
      
      // Half a second of slack is allowed: with timeout 30 the cancel is raised only after more
      // than 30500 ms. With a graceful timeout nothing is thrown and the calculation goes on.
      if( ( lCurrent - queryStartTime ) > ( iAdjustedTimeout * 1000 + 500 ) )
      {
        if( ! gracefulTimeout )
        {
          throw new SQLException("User requested cancel of current operation", " ", 1013);
        }
        else
        {
          ms_log.debug("adjustTimeout: would've thrown an exception, but gracefulTimeout is true");
        }
        
      }
          
      // The elapsed time is truncated to whole seconds, so 1999 ms counts as 1.
      int iElapsedInSecs = (int)( (lCurrent - queryStartTime) / 1000);
      
      if( ms_log.isDebugEnabled() )
      {
        ms_log.debug("adjustTimeout: elapsed time (s) = ", Integer.toString(iElapsedInSecs));
      }
        
      // The result never drops below 1, so an overrun allowed by a graceful timeout still runs
      // with a one-second limit. For example timeout 30 with 31 s elapsed gives -1, which becomes
      // 1.
      if( iElapsedInSecs > 0 )
      {
        iAdjustedTimeout -= iElapsedInSecs;
        
        // If the new adjusted timeout is less than or equal to 0, then set it to 1.
        if ( iAdjustedTimeout <= 0)
        {
          iAdjustedTimeout = 1;
        }
      }
        
      if( ms_log.isDebugEnabled() )
      {
        ms_log.debug("adjustTimeout: " +
          "org timeout = ", Integer.toString(timeout) +
            ", adjust timeout " + iAdjustedTimeout);
      }     
    }
    
    return iAdjustedTimeout;    
  }
    
  /**
   * Runs the generated SQL and wraps the result set in an OracleSemIterator. The graph's pending
   * changes are flushed and the remaining timeout is computed before the query runs; a top-level
   * hint, when any, wraps the SQL; extra bind values from the options are appended to
   * listBindValues. Plan generation and a graceful timeout both return an iterator over no result
   * set instead of failing.
   */
  OracleSemIterator buildSemIterator(OracleGraphBase gos, StringBuilder sb,
                                     long lQID, List<String> listBindValues)
    throws Exception
  {
    if (ms_log.isDebugEnabled()) {
      ms_log.debug("buildSemIterator: start");
      if( listBindValues != null ) {
        ms_log.debug("buildSemIterator: list bind values size ", Integer.toString(listBindValues.size()));
      }
    }
    
    OracleSemIterator osi = null;
    
    // Flushing first makes the SQL see adds and deletes still buffered in the graph.
    gos.flushAdd();
    gos.flushDelete();
      
    ResultSet rs = null;
    String szFinalQuery = null;
    
    long queryStartTime = oqcp.getStartTime(); 
    // If the deadline has already passed and the timeout is not graceful, adjustTimeout throws the
    // cancel SQLException here; it is not caught below because this call is outside the try.
    int iAdjustedTimeout = adjustTimeout( 
            getGracefulTimeOut(),
            queryStartTime,
            getTimeOut() );
    
    try {
      // When hints exist, the generated SQL becomes a subquery of a select * from ( ... ) outer,
      // with the hints placed on the outer select; with no hints the SQL runs as it is.
      StringBuilder sbTmp = generateTopLevelHint();
      
      if( sbTmp.toString().length() > 0 )
      {
        StringBuilder sbFinal = new StringBuilder();
        sbFinal.append("select /*+ ").append(sbTmp.toString()).append(" */ * from (")
          .append(" ").append(sb.toString()).append(" ) ").append("outer ");
       
        szFinalQuery = sbFinal.toString();
      } else {
        szFinalQuery = sb.toString();
      }

      if( ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn()) {
        ms_log.info("buildSemIterator: op sem_match query= ", szFinalQuery);
      }

      // The extra bind values are appended after the caller's values, in option order; this adds
      // to the caller's list and needs it to be non-null whenever there are extra values.
      String[] szBVArray = getBV();
      if ( szBVArray == null || szBVArray.length == 0 ) {
        ms_log.debug("buildSemIterator: no additional binding values");
      } else {
        for(int idx=0;idx<szBVArray.length;++idx) {
          String s = szBVArray[idx];
          if(ms_log.isDebugEnabled()) {
            ms_log.debug("buildSemIterator: additional binding value ", s);
          }
          listBindValues.add(s);
        }
      }
      ResultSet rsGenExePlan = null;
      // For plan generation the query runs with a 3-second timeout, a boolean flag of true instead
      // of the plan-after-execution option, and no statement holder; its result and any error are
      // discarded and an iterator over no result set is returned, so no rows come back.
      if ( getGenExePlan() ) {
        try {
          rsGenExePlan =
          gos.getOracle().executeQuery(szFinalQuery, 3, getDOP(), lQID, listBindValues, getUseSessDynSampling(),
                                       true, (SqlStatementHolder)null, getCursorSharing(), gos.getQueryFetchSize());
        }
        catch (Throwable t) {
          // Ignore any exceptions while generating the execution plan.
        }
        finally {
          OracleSemIterator.quietlyCloseResultSetAndStmt(rsGenExePlan);
          rsGenExePlan = null;
        }
        // Create an instance of an empty OracleSemIterator class so that later processing for this case
        // will not raise 'NullPointerException'.
        osi = new OracleSemIterator(null);
        return osi;
      }

      if(listBindValues!=null && ms_log.isDebugEnabled())
      {
        ms_log.debug("buildSemIterator: before exec. list bind values size ", Integer.toString(listBindValues.size()));
      }
      long ts=0;
      if(ms_log.isDebugEnabled()) {
        ts = System.currentTimeMillis();
      }
      // The normal run uses the adjusted timeout, the plan-after-execution option and the
      // statement holder set on this executor.
      rs =
      	gos.getOracle().executeQuery(szFinalQuery, iAdjustedTimeout, 
          getDOP(), lQID, listBindValues, getUseSessDynSampling(), 
          getPlanAfterExe(), getSqlStatementHolder(), getCursorSharing(), gos.getQueryFetchSize());
      if(ms_log.isDebugEnabled()) {
        ms_log.debug("buildSemIterator: elapsed time to get rs is : "+
          (System.currentTimeMillis()-ts));
      }
    }
    catch( SQLException sqle ) {
      if( ms_log.isDebugEnabled() ) {
        ms_log.debug("buildSemIterator: sqle ", 
          sqle.getMessage() + ", error code " + sqle.getErrorCode() + ", szFinalQuery " + szFinalQuery);
      }
      // A 1013 code with a graceful timeout gives an iterator over no result set instead of an
      // error; every other SQL error goes to processSqlExceptionAfterQueryExecution.
      if ( sqle.getErrorCode() == 1013 && getGracefulTimeOut() ){
        // Supress "graceful" timeout exception and return an instance of 
        // {@code OracleSemIterator} with null.
        ms_log.debug("buildSemIterator: graceful timeout is on, don't throw exc");
        OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
        osi = new OracleSemIterator(null);
        return osi;
      }
      
      GraphOracleSem.processSqlExceptionAfterQueryExecution(gos, sqle);
    }    

    // The batch iterator is chosen by a global parameter; either kind receives the same setup
    // below.
    if ( Parameters.getInstance().getUseBatchSemIterator() ) {
      osi = new OracleBatchSemIterator(rs);
    }
    else {
      osi = new OracleSemIterator(rs);
    }
    
    DatasetGraph dsetGraph = execCxt.getDataset();
    if( dsetGraph != null &&
        dsetGraph instanceof DatasetGraphOracleSem &&
        ((DatasetGraphOracleSem) dsetGraph).isFusekiDataset() &&
        osi.getObservable() != null) {
      osi.getObservable().addObserver( (DatasetGraphOracleSem) dsetGraph );
    }
    
    // Set query fetch size directly on the OracleSemIterator instance.
    dumpSqlMem( "buildSemIterator: before set query fetch size ", rs );
    osi.setQueryFetchSize(gos.getQueryFetchSize());
    dumpSqlMem( "buildSemIterator: after set query fetch size ", rs );
    osi.setGuide(getGuide());
    osi.setTranslator(gos.getTranslator());
    osi.setNetworkInfo(gos.getOracleModelBase().getNetworkOwner(), gos.getOracleModelBase().getNetworkName());     
    
    // The deadline is only set when a timeout is configured: with start time S and a timeout of 30
    // s it is S plus 30000 ms.
    if( getTimeOut() > 0 )
    {
      osi.setQueryStartTime(queryStartTime);
      osi.setQueryDeadline(queryStartTime+getTimeOut()*1000);
      osi.setGracefulTimeout( getGracefulTimeOut() );
    }
    
    osi.setQID(getQID());
    
    return osi;
  }
  
  /**
   * Builds the hints for the outer select; an option at its default adds nothing. Degree 4 adds
   * parallel(4), degree 0 adds parallel with no number, degree 1 adds nothing. Dynamic sampling is
   * written only when it is not 2, first_rows(50) only with a graceful timeout, and parallel_index
   * follows the same rule as the degree.
   */
  private StringBuilder generateTopLevelHint(){
    StringBuilder sbTmp = new StringBuilder("");
    
    // Check if SQL Monitor is to be used.
    if( getUseSqlMonitor() ) sbTmp.append(" MONITOR ");
    
    // Check if we need to explicitly set the degree of parallelism
    // oracle default is 1, onlyset when degree is not 1
    if( getDegree() != 1 ) sbTmp.append(" parallel").append( (getDegree()==0)? "" : "("+getDegree()+")");
          
    //getUseSessDynSampling() default 2, but set at stmt level
    if( getUseStmtDynSampling() != 2 ) // default: 2
      sbTmp.append(" dynamic_sampling").append("("+getUseStmtDynSampling()+")");
    
    //if graceful, then adding 'first_rows' hint
    if(getGracefulTimeOut())
      sbTmp.append(" first_rows(50) ");
    
    // parallel index, oracle default: 1
    if(getUseParallelIndex()!=1) sbTmp.append(" parallel_index").append( (getUseParallelIndex()==0)? "" : "("+getUseParallelIndex()+")");
  
    return sbTmp;
  }
    
  boolean getRewriteWithClause()
  {
    return m_rewriteWithClause;
  }
  
  void setUseJenaExecutor( boolean b ) { m_qop.setUseJenaExecutor(b); }

  void setUseDistinct( boolean b ) { m_qop.setUseDistinct(b); }

  /**
   * A variant that runs the SQL as given, with no top-level hint, no extra bind values and no plan
   * generation. After the query runs, the input iterator is drained and closed, and its last
   * binding becomes the iterator's initial binding.
   */
  OracleSemIterator buildSemIterator(OracleGraphBase gos, QueryIterator input, StringBuilder sb, 
      long lQID, List<String> listBindValues) 
    throws Exception
  {
    ms_log.debug("buildSemIterator: start");
    OracleSemIterator osi = null;
    
    gos.flushAdd();
    gos.flushDelete();
    ResultSet rs = null;
    
    Binding bindingPassedIn = null;
    long queryStartTime = oqcp.getStartTime(); 
    int iAdjustedTimeout = adjustTimeout( getGracefulTimeOut(),
            queryStartTime,
            getTimeOut() );
     
    try {
      // The query is executed before the input is drained, so a SQL error leaves the input neither
      // drained nor closed.
      rs = gos.getOracle().executeQuery(sb.toString(), iAdjustedTimeout, getDOP(), lQID,
                                        listBindValues, getUseSessDynSampling(), getPlanAfterExe(), 
                                        getSqlStatementHolder(), getCursorSharing(), gos.getQueryFetchSize());
      
      // Consume the input iterator, keeping the last binding as the initial binding.
      while( input.hasNext() ) {
        // Only the last binding is kept: for input bindings b1, b2 and b3 the initial binding is
        // b3, and with an empty input it stays null.
        bindingPassedIn = input.next();
        if( ms_log.isDebugEnabled() ) {
          ms_log.debug("buildSemIterator: old input ", bindingPassedIn);
        }
      }
      input.close();
    }
    catch( SQLException sqle ) {
      if ( sqle.getErrorCode() == 1013 && getGracefulTimeOut() ){
        // Supress "graceful" timeout exception and return an instance of 
        // {@code OracleSemIterator} with null.
        ms_log.debug("buildSemIterator: graceful timeout is on, don't throw exc");
        OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
        osi = new OracleSemIterator(null);
        return osi;
      }
      
      GraphOracleSem.processSqlExceptionAfterQueryExecution(gos, sqle);
    }    

    if ( Parameters.getInstance().getUseBatchSemIterator() ) {
      osi = new OracleBatchSemIterator(rs);
    }
    else {
      osi = new OracleSemIterator(rs);
    }
    
    DatasetGraph dsetGraph = execCxt.getDataset();
    if( dsetGraph != null &&
        dsetGraph instanceof DatasetGraphOracleSem &&
        ((DatasetGraphOracleSem) dsetGraph).isFusekiDataset() &&
        osi.getObservable() != null) {
      osi.getObservable().addObserver( (DatasetGraphOracleSem) dsetGraph );
    }    
    
    osi.setQueryFetchSize(gos.getQueryFetchSize());
    osi.setGuide(getGuide());
    osi.setTranslator(gos.getTranslator());
    osi.setNetworkInfo(gos.getOracleModelBase().getNetworkOwner(), gos.getOracleModelBase().getNetworkName());
    // Unlike the other overload, this one passes the initial binding on to the iterator.
    osi.setInitialBinding(bindingPassedIn);
    osi.setQID(getQID());
    
    if( getTimeOut() > 0 )
    {
      osi.setQueryStartTime(queryStartTime);
      osi.setQueryDeadline(queryStartTime+getTimeOut()*1000);
      osi.setGracefulTimeout( getGracefulTimeOut() );
    }
                
    ms_log.debug("buildSemIterator: end");
    
    return osi;
  }
  
  /**
   * Collect the non-blank variables of the given set into an {@link Object} array.
   * 
   * @param projAllVars     The set of variables, both blank and non-blank.
   * @return                The set of non-blank variables as an {@link Object} array. 
   */
  static Object[] convertToVarArray(Set<Var> projAllVars)
  {
    if(ms_log.isDebugEnabled())
    {
      ms_log.debug("convertToVarArray: start set type", projAllVars.getClass().getName());
    }

    // Check which conversion method is in use.
    if( Parameters.getInstance().useOldConversion() )
    {
      // Use a HashSet, populated by iterating over the variables.
      Set<Var> projVars = new HashSet<Var>();
      // The HashSet result has no defined order, so the array order may differ from projAllVars'
      // order.
      for ( Var v : projAllVars ) {
        if ( ! v.isBlank() ) {
          projVars.add(v);
          if(ms_log.isDebugEnabled()&&Parameters.getInstance().isSuperVerboseOn())
          {
            ms_log.debug("convertToVarArray: add var = ", v.toString());
          }
        }
        else
        {
          if(ms_log.isDebugEnabled()&&Parameters.getInstance().isSuperVerboseOn())
          {
            ms_log.debug("convertToVarArray: skip var = ", v.toString());
          }
        }
      }
      Object[] oa = projVars.toArray();
      ms_log.debug("convertToVarArray: done");
      return oa;
    }
    else
    {
      // Default: keep the iteration order with a LinkedHashSet.
      Set<Var> projVars = new LinkedHashSet<Var>();
      // For a set holding ?s, a blank variable and ?o, in that order, this returns ?s then ?o.
      for ( Var v : projAllVars ) {
        if ( ! v.isBlank() ) {
          projVars.add(v);
          if(ms_log.isDebugEnabled()&&Parameters.getInstance().isSuperVerboseOn())
          {
            ms_log.debug("convertToVarArray: add var = ", v.toString());
          }
        }
        else
        {
          if(ms_log.isDebugEnabled()&&Parameters.getInstance().isSuperVerboseOn())
          {
            ms_log.debug("convertToVarArray: skip var = ", v.toString());
          }
        }
      }
      Object[] oa = projVars.toArray();
      ms_log.debug("convertToVarArray: done");
      return oa;
    }    
  }
}
