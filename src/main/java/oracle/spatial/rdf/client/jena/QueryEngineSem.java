package oracle.spatial.rdf.client.jena;

import org.apache.jena.graph.Graph;
import org.apache.jena.query.ARQ;
import org.apache.jena.query.Query;
import org.apache.jena.shared.JenaException;
import org.apache.jena.sparql.algebra.Op;
import org.apache.jena.sparql.core.DatasetGraph;
import org.apache.jena.sparql.core.Substitute;
import org.apache.jena.sparql.engine.ExecutionContext;
import org.apache.jena.sparql.engine.Plan;
import org.apache.jena.sparql.engine.QueryEngineBase;
import org.apache.jena.sparql.engine.QueryEngineFactory;
import org.apache.jena.sparql.engine.QueryEngineRegistry;
import org.apache.jena.sparql.engine.QueryIterator;
import org.apache.jena.sparql.engine.binding.Binding;
import org.apache.jena.sparql.engine.iterator.QueryIterRoot;
import org.apache.jena.sparql.engine.iterator.QueryIteratorCheck;
import org.apache.jena.sparql.engine.iterator.QueryIteratorTiming;
import org.apache.jena.sparql.engine.main.QC;
import org.apache.jena.sparql.util.Context;

/**
 * QueryEngineSem is used for executing ARQ queries in Oracle database
 * against semantic models.
 */
public class QueryEngineSem extends QueryEngineBase
{
	/**
	 * Shared by the engine instances and the factory below, which runs before any engine exists.
	 */
	static SimpleLog ms_log = SimpleLog.getLog(QueryEngineSem.class);
    
	/**
	 * Returns the factory of this query engine.
	 * 
	 * @return
	 * 		QueryEngineFactory
	 */
    public static QueryEngineFactory getFactory()
    {
        // This is the same single factory instance that register and unregister add and remove.
        return factory;
    }
    
    /**
     * Register QueryEngineSem
     */
    public static void register()
    {
        // Once added, ARQ asks this factory's accept methods and builds this engine for every
        // dataset they accept.
        QueryEngineRegistry.addFactory(factory);
    }
    
    /**
     * Unregister QueryEngineSem
     */
    public static void unregister()
    {
    	QueryEngineRegistry.removeFactory(factory);
    }

    /**
     * QueryEngineSem constructor with Op
     * 
     * @param op
     * 		ARQ Operation
     * @param db
     * 		RDFDataset base
     * @param input
     * 		initial binding
     * @param context
     * 		query context
     */
    public QueryEngineSem (Op op, DatasetGraph db, Binding input, Context context)
    {
        super(op, db, input, context) ;
    }

    /**
     * QueryEngineSem constructor with Query
     * 
     * @param query
     * 		ARQ query
     * @param db
     * 		RDFDataset base
     * @param input
     * 		initial binding
     * @param context
     * 		query context
     */
    public QueryEngineSem (Query query, DatasetGraph db, Binding input, Context context)
    {
        super(query, db, input, context) ;
    }

    /**
     * Public and static, so a change applies to every engine in the JVM. When true, a non-empty
     * initial binding is substituted into the op before it runs.
     */
    public static boolean SUBSTITUE = true ;

    /**
     * eval is called when query is asked.
     * 
     * @param op
     * 		ARQ Operation
     * @param dsg
     * 		RDFDataset base
     * @param input
     * 		initial binding
     * @param context
     * 		query context
     */
    public QueryIterator eval(Op op, DatasetGraph dsg, Binding input, Context context)
    {
        ms_log.debug("eval: starts");
        QueryIterator qIter = null;
        Object result = null;
        DatasetGraph dsgTarget = dsg;
        Oracle oracle = null;
        boolean isFusekiDataset = false;
        try{
            // A Fuseki dataset with a pool name does not run on its own connection. It takes an
            // Oracle from the named pool and runs against a copy of the dataset bound to that
            // connection.
            if (dsg instanceof DatasetGraphOracleSem &&
                ((DatasetGraphOracleSem)dsg).isFusekiDataset() &&
                ((DatasetGraphOracleSem)dsg).m_omb.getOracle().getOraclePoolName() != null) { 
                isFusekiDataset = true;
                ms_log.debug("eval: dataset Oracle pool name= " +
                             ((DatasetGraphOracleSem)dsg).m_omb.getOracle().getOraclePoolName());
                OraclePool oraclePool = OraclePoolManager.get(
                     ((DatasetGraphOracleSem)dsg).m_omb.getOracle().getOraclePoolName());
                oracle = oraclePool.getOracle();
                dsgTarget = DatasetGraphOracleSem.copyFrom((DatasetGraphOracleSem)dsg, oracle);
                ms_log.debug("eval: DatasetGraphOracleSem copy created");
            }
            // An empty binding has nothing to substitute, so the op is left as it is.
            if (SUBSTITUE && !input.isEmpty())
                op = Substitute.substitute(op, input) ;
            
            Graph graph = dsgTarget.getDefaultGraph();
            // The wrapper is used only when the parameter is on and the default graph is a plain
            // GraphOracleSem.
            if (Parameters.getInstance().useGraphWrapper() && graph instanceof GraphOracleSem) {
            	graph =  new GraphOracleSemWrapper((GraphOracleSem)graph);
            }
            
            ExecutionContext execCxt = new ExecutionContext(context, graph, dsgTarget, QC.getFactory(context)) ;
            // The wrapper gets its context only after the context exists, because the context is
            // built from this same graph.
            if (graph instanceof GraphOracleSemWrapper) 
            	((GraphOracleSemWrapper)graph).setExecutionContext(execCxt);
            
            QueryIterator qIter1 = QueryIterRoot.create(input, execCxt) ;
            qIter = QC.execute(op, qIter1, execCxt) ;
            
            // The result is the checked iterator, optionally wrapped again for timing, and not the
            // raw iterator from QC.execute.
            result = QueryIteratorCheck.check(qIter, execCxt) ;
            if ( context.isTrue(ARQ.enableExecutionTimeLogging) )
            	result = QueryIteratorTiming.time((QueryIterator)result) ;
            // Lowers the named graph's reference count in its model base. The model is left open.
            if(dsgTarget instanceof DatasetGraphOracleSem && 
                graph != null && graph instanceof OracleNamedGraph) {
                ms_log.debug("eval: reducing reference count of named graph in model base.");
                ((OracleNamedGraph)graph).getOracleModelBase().deregister((OracleNamedGraph)graph);
                //NOT closing model since we are not model creator!
            }
        }catch(Exception ex) {
            // Only the Fuseki path acquired resources here, so only it releases the dataset copy
            // and the pooled Oracle. Cleanup errors are ignored so the original error is the one
            // reported.
            if (isFusekiDataset) {
                if(dsgTarget != null && dsgTarget != dsg)
                    try { ((DatasetGraphOracleSem)dsgTarget).close(true); }catch(Exception exx){}
                if (oracle != null)
                    try { oracle.dispose(); }catch(Exception exx){}
            }
            // Only the original message is carried into the JenaException.
            throw new JenaException("QueryEngineSem: eval: " + ex.getMessage());
        }
        ms_log.debug("eval: ends");
        return (QueryIterator)result;
    }
    
    /**
     * Applies the Oracle specific optimizer unless optimization
     * is turned off in the context.
     * 
     * @param op
     * 		ARQ Operation
     */
    protected Op modifyOp(Op op)
    {
    	ms_log.debug("modifyOp: starts");
        // With optimization off, the op comes back unchanged and the filter settings below are
        // left as they were.
        if(context.isFalse(ARQ.optimization) ) {
            ms_log.debug("modifyOp: do not modify");
            return op;
        } else {
        	ms_log.debug("modifyOp: modify");
        }
            
        // turn off several filter optimizations
        super.context.set(ARQ.optFilterDisjunction, false);
        super.context.set(ARQ.optFilterConjunction, false);
        super.context.set(ARQ.optFilterExpandOneOf, false);

        if(ms_log.isDebugEnabled() && (op != null))
            ms_log.debug("modifyOp: pre-modification ", op.toString());

        return OptimizeSem.optimize(op, super.context);
    }

    /**
     * Both the Query path and the Op path use the same dataset test.
     */
    private static QueryEngineFactory factory = new QueryEngineFactory()
    {
        /**
         * Indicates if engine should be used for a Query.
         * 
         * @param query
         * @param dataset
         * @param context as Context
         */
        public boolean accept(Query query, DatasetGraph dataset, Context context) {
            ms_log.debug("accept: start from Query");
            return acceptDataset(context, dataset);
        }

        /**
         * Create QueryEngine using Query.
         * 
         * The execution target is a DatasetGraph.
         * 
         * @param query
         * @param dataset as DatasetGraph
         */
        public Plan create(Query query, DatasetGraph dataset, Binding input, Context context) {
            ms_log.debug("create: query engine from Query");
            QueryEngineSem engine = new QueryEngineSem(query, dataset, input, context) ;
            return engine.getPlan();
        }

        /**
         * Indicates if engine should be used for an operation.
         * 
         * @param op
         * @param dataset
         * @param context
         */
        public boolean accept(Op op, DatasetGraph dataset, Context context) {
            ms_log.debug("accept: start from Op");
            return acceptDataset(context, dataset);
        }

        /**
         *  Check to see if the dataset is useable for SEM layer.
         */
        private boolean acceptDataset(Context context, DatasetGraph dataset) {
            // A null dataset is never accepted.
            if (dataset == null) return false;
            
            // Any DatasetGraphOracleSem is accepted, whether or not it is a Fuseki dataset.
            if (dataset instanceof DatasetGraphOracleSem) {
                ms_log.debug("acceptDataset: is DatasetGraphOracleSem");
                ms_log.debug("Is Fuseki dataset: " + ((DatasetGraphOracleSem)dataset).isFusekiDataset());
                return true;
            } 
            
            ms_log.debug("acceptDataset: dataset class " + dataset.getClass().getName());
            Graph graph = dataset.getDefaultGraph();
            ms_log.debug("acceptDataset: graph class " + graph.getClass().getName());
            // Any other dataset qualifies only when its default graph is a GraphOracleSem or a
            // wrapper around one.
            if(!(graph instanceof GraphOracleSem) && !(graph instanceof GraphOracleSemWrapper)){
                if (ms_log.isDebugEnabled())
                    ms_log.debug("acceptDataset: default graph is not GraphOracleSem. " +
                        "turn off several filter optimizations including optFilterPlacement, " +
                        "dataset class " + dataset.getClass().getName() + " graph class " +
                        graph.getClass().getName());
                return false;
            }
            return true;
        }
        /**
         * Create QueryEngine using an arbitrary Op
         *
         * The execution target is a DatasetGraph.
         * 
         * @param op
         * @param dataset as DatasetGraph
         * @param binding
         * @param context
         */
        public Plan create (Op op, DatasetGraph dataset, Binding binding, Context context) {
            ms_log.debug("create: query engine from Op");
            QueryEngineSem engine = new QueryEngineSem(op, dataset, binding, context) ;
            return engine.getPlan();
        }
    };
}
