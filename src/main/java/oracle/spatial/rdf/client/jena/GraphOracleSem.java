/*
 * Exposes an Oracle semantic model as a Jena graph: the constructors build or receive a model
 * context, optionally drop and recreate its tables, and may switch to a virtual model and run
 * inference. Triple lookups flush pending adds and deletes, then turn the match pattern into SQL.
 * graphBaseFind first builds a generic sdo_rdf_match query and keeps it as a fallback. It then
 * tries hand-written joins of the model and entailment rows (from addModelsAndEntailment) with
 * RDF_VALUE$, choosing one by which positions are bound. Each attempt returns on success; on
 * SQLException it passes the error to processSqlExceptionAfterQueryExecution and, if that returns,
 * moves to the next strategy. Class loading runs a synchronized init that changes ARQ's global
 * query execution setup.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.spatial.rdf.client.jena.ql.TBoxFactory;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.ARQ;
import org.apache.jena.shared.JenaException;
import org.apache.jena.sparql.algebra.optimize.Optimize;
import org.apache.jena.sparql.engine.ExecutionContext;
import org.apache.jena.sparql.engine.main.QC;
import org.apache.jena.util.iterator.ExtendedIterator;

/**
 * Graph backed by an Oracle semantic model. Creates/drops the model tables and answers
 * triple pattern lookups with SQL against the model and its entailments.
 */
public class GraphOracleSem extends OracleGraphBase {
	
	/**
	 * Shared by every instance; most methods log their start, end and generated SQL through it.
	 */
	static SimpleLog ms_log = SimpleLog.getLog(GraphOracleSem.class);
	/**
	 * Counts constructed graphs; it is only read to report the running count in debug output.
	 */
	static int gosCount;
	static
	{
		// Runs when the class loads; init changes process-wide ARQ settings, so they apply to
		// every query executed through ARQ, not only to queries on this graph.
		init();
		gosCount = 0;
	}
	/**
	 * Returns early when ms_bInitialized is already set; being synchronized, concurrent callers
	 * cannot interleave the setup steps.
	 */
	private static synchronized void init()
	{
		if (ms_bInitialized)
			return;
		
		// Set before the setup work so any later call returns at the check above.
		ms_bInitialized = true;
		// Installs OracleOpExecutor's factory into ARQ's global context, so algebra evaluation
		// goes through that executor.
		if (Parameters.getInstance().useOptimizedExecutor())
			QC.setFactory(ARQ.getContext(), OracleOpExecutor.OracleOpExecFactory);
		
		if (! Parameters.getInstance().useArqOpt()) 
		{
		    // Disables ARQ's algebra optimizer when the parameter asks for it.
		    Optimize.noOptimizer();
		}
		QueryEngineSem.register();

	}
	//Inferencing support
	public static final int VALID_ENTAILMENT = 8988; 
	public static final int INCOMPLETE_ENTAILMENT = 8989;
	public static final int INVALID_ENTAILMENT = 8990; 
	public static final int NO_SUCH_ENTAILMENT = 8991;
	public static final int NO_RULEBASE = 8992;

	public static final int ADDREM = 0;
	public static final int LIMIT = 4000;
	
  private static boolean ms_bInitialized = false;
  
  /**
   * Passed to createTables and rebuildRepository; set from the constructor argument before
   * createTables can run.
   */
  private boolean nologging = false;
  		
  /**
   *  Constructor with arguments.
   *  
   *  @param    oracle        A DB connection instance
   *  @param    modelName     The specific name for an user
   *  @throws   SQLException
   */
  public GraphOracleSem(Oracle oracle, String modelName) throws SQLException
  {
          // Defaults: erase false (keep existing data), batch mode on, blank node fidelity on, no
          // attachment, no virtual model.
          this(oracle, modelName, false, true, true);
  }
  
  public GraphOracleSem(Oracle oracle, String modelName , Attachment attachment, boolean useVirtualModel) throws SQLException
  {
          // Same defaults as the simplest constructor, plus an attachment; the virtual model name
          // is left null.
          this(oracle, modelName, false, true, true,attachment, useVirtualModel, null);
  }
  
  public GraphOracleSem(Oracle oracle, String modelName, Attachment attachment, String vmName) throws SQLException
  {
          // Supplying a virtual model name always turns useVirtualModel on.
          this(oracle, modelName, false, true, true,attachment, true, vmName);
  }

  public GraphOracleSem(Oracle oracle, String modelName , Attachment attachment) throws SQLException
  {
          // Attachment without a virtual model.
          this(oracle, modelName, false, true, true,attachment);
  }

  public GraphOracleSem(Oracle oracle, String modelName , boolean erase, boolean batchMode, boolean blankNodeFidel, Attachment attachment, boolean useVirtualModel, String vmName) throws SQLException
  {
          // Derives the three table names from the model name, e.g. "cars" gives CARS_TPL, CARS_RI
          // and CARS_NS; nologging is fixed to true here.
          this(oracle, modelName, (modelName + "_TPL").toUpperCase(),
                        (modelName + "_RI").toUpperCase(), (modelName + "_NS").toUpperCase(), erase, batchMode, true, blankNodeFidel, attachment, useVirtualModel,vmName);
  }

  /**
   *  Constructor with arguments.
   *  
   *  @param    oracle        A DB connection instance
   *  @param    modelName     The specific name for an user, as well as a graph if no separate graph name is given
   *  @param    erase         false if appending data, true if new model
   *  @throws   SQLException
   */
  public GraphOracleSem(Oracle oracle, String modelName, boolean erase) throws SQLException
  {
          // Only erase is caller-controlled; batch mode and blank node fidelity stay on.
          this(oracle, modelName, erase, true, true);
  }

  /**
   *  Constructor with arguments.
   *  
   *  @param    oracle        A DB connection instance
   *  @param    modelName     The specific name for an user, as well as a graph if no separate graph name is given
   *  @param    erase         false if appending data, true if new model
   *  @param    batchMode     Batch mode setting passed on to the model
   *  @param    blankNodeFidel Blank node fidelity setting passed on to the model
   *  @throws   SQLException
   */
  public GraphOracleSem(Oracle oracle, String modelName, boolean erase, boolean batchMode, boolean blankNodeFidel) throws SQLException
  {
          // Same derived table names as above, with no attachment, no virtual model and nologging
          // true.
          this(oracle, modelName, (modelName + "_TPL").toUpperCase(),
                        (modelName + "_RI").toUpperCase(), (modelName + "_NS").toUpperCase(),
                        erase, batchMode, true, blankNodeFidel,Attachment.NO_ATTACHMENT, false,null);
  }

  /**
   *  Constructor with arguments.
   *  
   *  @param    oracle        A DB connection instance
   *  @param    modelName     The specific name for an user, as well as a graph if no separate graph name is given
   *  @param    erase         false if appending data, true if new model
   *  @param    batchMode     Batch mode setting passed on to the model
   *  @param    blankNodeFidel Blank node fidelity setting passed on to the model
   *  @throws   SQLException
   */
  public GraphOracleSem(Oracle oracle, String modelName, boolean erase, boolean batchMode, boolean blankNodeFidel, Attachment attachment) throws SQLException
  {
          // Attachment is passed on while the virtual model stays off.
          this(oracle, modelName, (modelName + "_TPL").toUpperCase(),
                        (modelName + "_RI").toUpperCase(), (modelName + "_NS").toUpperCase(),
                        erase, batchMode, true, blankNodeFidel,attachment, false,null);
  }

  /**
   *  Constructor with arguments.
   *  
   * @param oracle        A DB connection instance
   * @param modelName    The specific name for an user, as well as a graph if no separate graph name is given
   * @param tableName    A Rdf table to store all the model information
   * @param ruleIndexName The rule index name
   * @param prefixMappingTableName  The prefix mapping table name
   * @param nologging    An attribute for the logging
   * @param erase        false if appending data, true if new model
   * @param batchMode    Batch mode setting passed on to the model
   * @param blankNodeFidel Blank node fidelity setting passed on to the model
   * @throws   SQLException
   * 
   */
  public GraphOracleSem(Oracle oracle, String modelName, String tableName, String ruleIndexName, String prefixMappingTableName, boolean erase,
                          boolean batchMode, boolean nologging, boolean blankNodeFidel, Attachment attachment, boolean useVirtualModel, String vmName) throws SQLException
  {
          // Builds the model context from the explicit names and hands it to the core constructor
          // with register false, unlike the two-argument context constructor, which registers.
          this(new OracleModelBase(oracle, modelName, tableName, ruleIndexName, prefixMappingTableName, attachment, vmName, useVirtualModel, batchMode, blankNodeFidel),erase, nologging,false);
  }
  
  /**
   *  Constructor with arguments.
   *  
   * @param oracle        A DB connection instance
   * @param modelName    The specific name for an user, as well as a graph if no separate graph name is given
   * @throws   SQLException
   * 
   */
  public GraphOracleSem(Oracle oracle, String modelName, String networkOwner, String networkName) throws SQLException
  {
          // Network-aware counterpart of the two-argument constructor; the owner and network name
          // are forwarded down to the OracleModelBase.
          this(oracle, modelName, false, true, true,networkOwner, networkName);
  }

  public GraphOracleSem(Oracle oracle, String modelName , Attachment attachment, boolean useVirtualModel, String networkOwner, String networkName) throws SQLException
  {
          // Network-aware; the virtual model name is left null.
          this(oracle, modelName, false, true, true,attachment, useVirtualModel, null, networkOwner, networkName);
  }

  public GraphOracleSem(Oracle oracle, String modelName, Attachment attachment, String vmName, String networkOwner, String networkName) throws SQLException
  {
          // Network-aware; a virtual model name forces useVirtualModel true.
          this(oracle, modelName, false, true, true,attachment, true, vmName, networkOwner, networkName);
  }

  public GraphOracleSem(Oracle oracle, String modelName , Attachment attachment, String networkOwner, String networkName) throws SQLException
  {
          // Network-aware; attachment only, virtual model off.
          this(oracle, modelName, false, true, true, attachment, false, null, networkOwner, networkName);
  }

  public GraphOracleSem(Oracle oracle, String modelName , boolean erase, boolean batchMode, boolean blankNodeFidel, Attachment attachment, boolean useVirtualModel, String vmName, String networkOwner, String networkName) throws SQLException
  {
          // Same table-name derivation as the non-network form, e.g. "cars" gives CARS_TPL,
          // CARS_RI, CARS_NS, with nologging true.
          this(oracle, modelName, (modelName + "_TPL").toUpperCase(),
                        (modelName + "_RI").toUpperCase(), (modelName + "_NS").toUpperCase(), erase, batchMode, true, blankNodeFidel, attachment, useVirtualModel,vmName, networkOwner, networkName);
  }
  
  /**
   *  Constructor with arguments.
   *  
   *  @param    oracle        A DB connection instance
   *  @param    modelName     The specific name for an user, as well as a graph if no separate graph name is given
   *  @param    erase         false if appending data, true if new model
   *  @throws   SQLException
   */
  public GraphOracleSem(Oracle oracle, String modelName, boolean erase, String networkOwner, String networkName) throws SQLException
  {
          // Network-aware; batch mode and blank node fidelity default to on.
          this(oracle, modelName, erase, true, true, networkOwner, networkName);
  }
  
  /**
   *  Constructor with arguments.
   *  
   *  @param    oracle        A DB connection instance
   *  @param    modelName     The specific name for an user, as well as a graph if no separate graph name is given
   *  @param    erase         false if appending data, true if new model
   *  @param    batchMode     Batch mode setting passed on to the model
   *  @param    blankNodeFidel Blank node fidelity setting passed on to the model
   *  @throws   SQLException
   */
  public GraphOracleSem(Oracle oracle, String modelName, boolean erase, boolean batchMode, boolean blankNodeFidel, String networkOwner, String networkName) throws SQLException
  {
          // No attachment and no virtual model; network owner and name are forwarded.
          this(oracle, modelName, (modelName + "_TPL").toUpperCase(),
                        (modelName + "_RI").toUpperCase(), (modelName + "_NS").toUpperCase(),
                        erase, batchMode, true, blankNodeFidel,Attachment.NO_ATTACHMENT, false,null, networkOwner, networkName);
  }

  /**
   *  Constructor with arguments.
   *  
   *  @param    oracle        A DB connection instance
   *  @param    modelName     The specific name for an user, as well as a graph if no separate graph name is given
   *  @param    erase         false if appending data, true if new model
   *  @param    batchMode     Batch mode setting passed on to the model
   *  @param    blankNodeFidel Blank node fidelity setting passed on to the model
   *  @throws   SQLException
   */
  public GraphOracleSem(Oracle oracle, String modelName, boolean erase, boolean batchMode, boolean blankNodeFidel, Attachment attachment, String networkOwner, String networkName) throws SQLException
  {
          // Attachment forwarded, virtual model off.
          this(oracle, modelName, (modelName + "_TPL").toUpperCase(),
                        (modelName + "_RI").toUpperCase(), (modelName + "_NS").toUpperCase(),
                        erase, batchMode, true, blankNodeFidel,attachment, false,null, networkOwner, networkName);
  }


  /**
   *  Constructor with arguments.
   *  
   * @param oracle        A DB connection instance
   * @param modelName    The specific name for an user, as well as a graph if no separate graph name is given
   * @param tableName    A Rdf table to store all the model information
   * @param ruleIndexName The rule index name
   * @param prefixMappingTableName  The prefix mapping table name
   * @param nologging    An attribute for the logging
   * @param erase        false if appending data, true if new model
   * @param batchMode    Batch mode setting passed on to the model
   * @param blankNodeFidel Blank node fidelity setting passed on to the model
   * @throws   SQLException
   * 
   */
  public GraphOracleSem(Oracle oracle, String modelName, String tableName, String ruleIndexName, String prefixMappingTableName, boolean erase,
                          boolean batchMode, boolean nologging, boolean blankNodeFidel, Attachment attachment, boolean useVirtualModel, String vmName, String networkOwner, String networkName) throws SQLException
  {
          // Network-aware form of the explicit-names constructor; the context also gets the owner
          // and network name, and register is false.
          this(new OracleModelBase(oracle, modelName, tableName, ruleIndexName, prefixMappingTableName, attachment, vmName, useVirtualModel, batchMode, blankNodeFidel, networkOwner, networkName),erase, nologging,false);
  }
  
  /**
   * Registers the graph (register true), whereas every constructor that builds its own context
   * passes false.
   */
  public GraphOracleSem(OracleModelBase context,boolean erase, boolean nologging) throws SQLException
  {
	  this(context, erase, nologging, true);
  }
  
  /**
   * Core constructor; every other constructor ends here, and the order of steps below matters
   * because later steps depend on earlier ones.
   */
  public GraphOracleSem(OracleModelBase context,boolean erase, boolean nologging, boolean register) throws SQLException
  {
	  super(context, register);
	  ms_log.debug("GraphOracleSem: constructor - start");
	  
	    // Stored before createTables runs, because createTables reads this field.
	    this.nologging = nologging;
	    
	    // Captured before the erase handling so that erase can override it.
	    boolean hasModel = omb.hasValidModelId();
	        
	    // Erase drops the tables and treats the model as absent, so the next step recreates them.
	    if (erase == true)
	    {
	      hasModel = false;
	      dropTables();
	    }   
	        
	    // Tables are created only when no valid model exists (or erase was set) and an application
	    // table name is known; e.g. erase false with an existing model creates nothing, while
	    // erase true with a table name drops then creates.
	    if (!hasModel && omb.getApplicationTableName() != null)
	    {
	      createTables();
	    }	    

	    gosCount++;
	    if (ms_log.isDebugEnabled())
	    {
	    	ms_log.debug("GraphOracleSem: constructor. running count ", Integer.toString(gosCount));
	    
	    	
	    	// Super-verbose mode also logs the class loader and every frame of the current call
	    	// stack.
	    	if (Parameters.getInstance().isSuperVerboseOn())
	    	{
	    		ms_log.debug("GraphOracleSem: constructor. class loader ", getClass().getClassLoader().toString());
		    	StackTraceElement[] stes = Thread.currentThread().getStackTrace();
		    	if (stes != null && stes.length > 0)
		    	{
		    		for (int idx = 0; idx < stes.length; idx++)
		    			ms_log.debug("GraphOracleSem: constructor: call stack " + idx + ", " + stes[idx].toString());
		    	}
	    	}
	    }
	    // With a virtual model, inference runs first when the attachment has a rulebase, then
	    // queries are switched to the named virtual model.
	    if (omb.hasVirtualModel())
	    {
	    	if (omb.getAttachment() != null && omb.getAttachment().hasAnyRulebase())
	    		performInference();
	    	
	    	useVirtualModel(omb.getVMName());
	    }

	    // Independently of the virtual model branch, inference also runs when the attachment has a
	    // rulebase and the creation parameter is on, so with a virtual model both calls can
	    // happen.
	    if (omb.getAttachment() != null && omb.getAttachment().hasAnyRulebase() &&
	    		Parameters.getInstance().performInfUponCreation())
	    	performInference();
	    
	    ms_log.debug("GraphOracleSem: constructor - end");
 }
  
  /**
   * Delete all triples in a model. 
   * @throws   SQLException
   */
  @Override
synchronized public void clearRepository() throws SQLException
  {
    // Any saved TBox for this graph is dropped first, unless the model is read-only; the triples
    // are then deleted by omb.
    ms_log.debug("clearRepository: starts");
    
    if (!omb.isReadOnly())
	    TBoxFactory.getInstance().dropTBoxForGraph(this);
    
    omb.clearRepository();
    ms_log.debug("clearRepository: done");

  }

  /**
   * Rebuild the repository of a model.
   * @throws   SQLException
   */
  synchronized public void rebuildRepository() throws SQLException
  {
    ms_log.debug("rebuildRepository: starts");
    
    // Read-only models keep their TBox; for others, the TBox is dropped because the rebuilt data
    // may differ from it.
    if (!omb.isReadOnly())
	    TBoxFactory.getInstance().dropTBoxForGraph(this);

    // Honors the nologging setting chosen at construction.
    omb.rebuildRepository(nologging);
    ms_log.debug("rebuildRepository: done");

  }

  /**
   * Called by the constructor when no valid model exists; the nologging field must already be set.
   */
  synchronized public void createTables() throws SQLException
  {
    omb.createTables(nologging);
  }
  
  /**
   * Called by the constructor when erase is true, before createTables; the TBox and pending
   * updates are handled first so nothing refers to the dropped tables.
   */
  synchronized public void dropTables() throws SQLException
  {
	  // drop the saved TBox context for this graph before dropping the tables
	  TBoxFactory.getInstance().dropTBoxForGraph(this);	

	  // roll back any uncommitted updates before dropping the tables
	  rollbackTransaction();
	  omb.dropTables();
  }
        
  /**
   * Returns the subject/object pairs for any predicate in ps as triples. A null array yields an
   * empty iterator. Arrays of 200 or more predicates are rejected, as is the 10gR2 database
   * version. Every element must be a non-null URI, and all checks run before any SQL is built.
   */
  @Override
public ExtendedIterator graphBaseFindSubjectObject(Node[] ps,ExecutionContext ctxt) {
	// find the subject-object pairs for those with a predicate in the set of ps
	
        Oracle oracle = omb.getOracle();
        ms_log.debug("graphBaseFindSubjectObject: start");
        // All-null iterator arguments give an iterator with no results rather than an error.
        if (ps == null)
        	return new OracleTripleIterator(null, null, null, null);
        
        // 199 predicates pass; 200 throws.
        if (ps.length >= 200)
        	throw new JenaException("graphBaseFindSubjectObject: too many predicates");
        
        if (oracle.isVer10gR2())
        	throw new JenaException("graphBaseFindSubjectObject: only supported by 11g");
        
        for (int idx = 0; idx <  ps.length; idx++)
        {
        	if (ps[idx] == null)
	        	throw new JenaException("graphBaseFindSubjectObject: input array element must not be null. element [" + idx + "]");
	        
        	if (! ps[idx].isURI())
        		throw new JenaException("graphBaseFindSubjectObject: input array must be URIs only");
        }
	    StringBuilder selectPart = new StringBuilder(); 
	    StringBuilder query = new StringBuilder();
	    // Prefix placed before the RDF_VALUE$ table names so the right network's tables are read.
	    String prefix = omb.getNetworkPrefix();
	    String vid2uriCompl = "";
		// The extra vid2uri arguments (owner, network name) are added only for a named network
		// that is not the MDSYS one.
		if (omb.isNetworkOwnerDefined() && !omb.isMDSYSnetwork())
		vid2uriCompl = ",'" + omb.getNetworkOwner() + "','" + omb.getNetworkName()+"'";
	    // Columns come in three groups matching the guide built below: subject type and value,
	    // predicate type and value (always URI), and object type, literal type, language, long
	    // value and value. Blank node names are rebuilt as "_:" plus the text after the first 'm'
	    // found from position 4 on.
	    selectPart.append("select /*+  ")
	    .append(omb.buildParallelHint())
	    .append(" NO_MERGE(inner)  LEADING(inner v0 v1 )  USE_NL(v0 v1 )  */ ")
	    .append("  decode(v0.VALUE_TYPE,'UR','URI', 'BLN') S$RDFVTYP, ")
	    .append("  decode(v0.VALUE_TYPE, 'BN', ('_:'||substr(v0.value_name,instr(v0.value_name,'m',4)+1)), v0.value_name) S ")
	    .append(" , 'URI' p$RDFVTYP, oracle_orardf_vid2uri(p_value_id" + vid2uriCompl + ") p,  ")
	    .append(" CASE WHEN v1.VALUE_TYPE = 'UR' THEN 'URI' ")
	    .append("  WHEN v1.VALUE_TYPE = 'BN' THEN 'BLN' ")
	    .append("  ELSE 'LIT' ")
	    .append(" END O$RDFVTYP, v1.LITERAL_TYPE O$RDFLTYP, v1.LANGUAGE_TYPE O$RDFLANG,v1.LONG_VALUE O$RDFCLOB,  ")
	    .append("     decode(v1.VALUE_TYPE, 'BN', ('_:'||substr(v1.value_name,instr(v1.value_name,'m',4)+1)), v1.value_name) O ")
	    .append("   from ( select  /*+ index(m RDF_LNK_PCSGM_IDX ) */ * from ( ");
        
	     // The model and entailment rows become the innermost subquery m, filtered below by
	     // predicate id.
	     omb.addModelsAndEntailment(selectPart);

	     // res2vid takes two nulls before the owner and network name, unlike vid2uri above.
	     String res2vidCompl = "";
			if (omb.isNetworkOwnerDefined() && !omb.isMDSYSnetwork())
			res2vidCompl = ",null,null,'" + omb.getNetworkOwner() + "','" + omb.getNetworkName()+"'";
	     selectPart
	     .append(" ) m ")
	     .append(" where m.P_VALUE_ID in(");

	     query.append(selectPart.toString());
		    
	     for (int idx = 0; idx < ps.length; idx++)
	     {
		    // encode wraps the term; substring drops its first and last character so only the bare
		    // URI text is passed to res2vid.
		    String p = m_translator.encode(ps[idx], 1);
			// Comma-separates the res2vid calls inside the IN list.
			if (idx > 0)
				query.append(", ");
			query.append("oracle_orardf_res2vid('").append(p.substring(1, p.length()-1)).append("'")
							.append(res2vidCompl)
							.append(") ");
	     }
		// Closes the IN list and inner subquery, then joins each row's start and end node ids to
		// their values.
		query.append(")")
	    .append(" ) inner, " + prefix + "rdf_value$ v0, " + prefix + "rdf_value$ v1 ")
	    .append(" where inner.START_NODE_ID = v0.value_id and inner.END_NODE_ID = v1.value_id ");

	    if (ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn())
			    ms_log.info("graphBaseFind: graphBaseFindSubjectObject: ", query.toString());
	    // One entry per output group in select-list order: two columns for subject, two for
	    // predicate, five for object.
	    List guide = new ArrayList();
	    guide.add(OracleSemQueryPlan.CONST_TWO_COL);
    	guide.add(OracleSemQueryPlan.CONST_TWO_COL);
    	guide.add(OracleSemQueryPlan.CONST_FIVE_COL);

		    try {
		    	// Pending additions and deletions are written first, so the query sees them.
		    	flushAdd();
		    	flushDelete();

		    	// countOnly is false here; the full rows are always returned.
		    	return (ExtendedIterator) executeFindQuery(query.toString(), false, null, null, null, guide, ctxt);
		    	
		    }
		    catch (SQLException sqle)
		    {
		    	// SQL failures surface to Jena callers as JenaException.
		    	ms_log.warn("Could not perform query", sqle);
		    	throw new JenaException(sqle);
		    }

  }
        
  /**
   * Returned as the count when a pattern can never match.
   */
  private Long longZeroMatch = Long.valueOf(0);
  /**
   * Seeded from the clock; getPerturbation increments it before each use.
   */
  private long lPerturbationVal = System.currentTimeMillis();
  
  String getPerturbation()
  {
	 StringBuilder sb = new StringBuilder();
	 sb.append(" /* TS").append(++lPerturbationVal).append(" */ ");
	 return sb.toString();
  }
  
  /**
   * Once getPList fails it is set and not cleared in this class; later subject-optimized queries
   * then skip getPList and omit the predicate filter.
   */
  boolean bGetPListFailedBefore = false;

  /**
   * Delegates with NO_LIMIT, so no rownum restriction is added.
   */
  @SuppressWarnings("rawtypes")
  @Override
  protected Object graphBaseFind(Triple triple, boolean countOnly, boolean subOnly, boolean objOnly, ExecutionContext ctxt)
  {
	  return graphBaseFind(triple, countOnly, subOnly, objOnly, NO_LIMIT, ctxt);
  }
  
  // a limit <=0 means to ignore the limit settings
  public static final int NO_LIMIT = -1;
  /**
   * Builds the generic sdo_rdf_match query first and keeps it as rdfMatchQuery, then tries, in
   * order: the subject-bound join, the object-bound join, the all-unbound join, the subject or
   * object listing, and the general join. Each tried path returns its result. On SQLException the
   * handler runs and, if it returns, control reaches the next path; the generic query is the last
   * resort.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  Object graphBaseFind(Triple triple, boolean countOnly, boolean subOnly, boolean objOnly, int limit, ExecutionContext ctxt)
  {
    Oracle oracle = omb.getOracle();

	  if (ms_log.isDebugEnabled()){
		  ms_log.debug("graphBaseFind: starts with match ", triple.toString());
	    if (triple.getMatchPredicate() != null)
	    	ms_log.debug("graphBaseFind: pred " + (triple.getMatchPredicate().isVariable() ? "var" : "not var"));
		  ms_log.debug("graphBaseFind: countOnly:" + countOnly + " subOnly:" + subOnly + " objOnly:" + objOnly + " limit:" + limit);
	  }
	    
	  Node subject = triple.getMatchSubject();
	  Node predicate = triple.getMatchPredicate();
	  Node object = triple.getMatchObject();

	  if (ms_log.isDebugEnabled() && subject != null)
		  ms_log.debug("graphBaseFind: subject ", subject + ", literal " + subject.isLiteral() + ", uri " + subject.isURI() + ", isBlank " + subject.isBlank());

	  // Illegal patterns short-circuit: a zero count, or an empty iterator.
	  if (isIllegalQueryPattern(subject, predicate, object))
	  	if (countOnly)
	  		return longZeroMatch;
	  	else
	  		return new OracleTripleIterator(null, null, null, null);
	  
	  // In the describe path, blank node labels carry their internal id; see the subject-optimized
	  // branch.
	  boolean bInDescribeCodePath = isInDescribeCodePath();
	  ms_log.debug("graphBaseFind: bInDescribeCodePath ", bInDescribeCodePath ? "true" : "false");
	  
	  // A variable predicate is treated like an unbound one.
	  if (predicate != null && predicate.isVariable())
	  	predicate = null;
	            
	  	String prefix = omb.getNetworkPrefix();
	  	String res2vidCompl = "";
		// The extra res2vid arguments, only for a named network that is not the MDSYS one.
		if (omb.isNetworkOwnerDefined() && !omb.isMDSYSnetwork())
			res2vidCompl = ",null,null,'" + omb.getNetworkOwner() + "','" + omb.getNetworkName()+"'";

	  // Filled with one entry per unbound position; executeFindQuery uses it to read the result
	  // columns.
	  List<String> guide = new ArrayList<String>();
	  StringBuilder sb = new StringBuilder();
	  StringBuilder selectPart = new StringBuilder(); 
	  try {
	    flushAdd();
	    flushDelete();
	            
	    // Each bound position is encoded; unbound positions stay null and drive every branch
	    // below.
	    String s = (subject != null) ? m_translator.encode(subject, 1) : null;
	    String p = (predicate != null) ? m_translator.encode(predicate, 1) : null;
	    String o = (object != null) ? m_translator.encode(object, 1) : null;
	    
	    selectPart.append("SELECT /*+ ");
	    selectPart.append(omb.buildParallelHint());
	    selectPart.append(" */ ");
	    
		// Unbound positions become ?s, ?p or ?o; e.g. with only the subject bound the pattern is
		// "(<encoded s> ?p ?o)".
		sb.append(" FROM TABLE( sdo_rdf_match( ")
		.append("'(").append(s == null ? "?s" : s)
		.append(" ").append(p == null ? "?p" : p)
		.append(" ").append(o == null ? "?o" : o)
		.append(" ").append(")' ")
		.append(", sdo_rdf_models(").append(omb.getModelNameListForQuery()).append(") ");
		
		// hasColumn decides whether a comma is needed before the next column group.
		boolean hasColumn = false;
		
		// Start as bound and are cleared per unbound position; the optimized branches choose on
		// these flags.
		boolean bSubSpecified = true;
		boolean bPreSpecified = true;
		boolean bObjSpecified = true;
		
		if (s == null){
			guide.add(OracleSemQueryPlan.CONST_TWO_COL);
			selectPart.append("s$RDFVTYP, ").append(handleBlankNode("s"));
			hasColumn = true;
			bSubSpecified = false;
		}
		if (p == null){
			guide.add(OracleSemQueryPlan.CONST_TWO_COL);
			selectPart.append(hasColumn ? "," : " ");
			selectPart.append("p$RDFVTYP, p");
			hasColumn = true;
			bPreSpecified = false;
		}
		if (o == null){
			guide.add(OracleSemQueryPlan.CONST_FIVE_COL);
			selectPart.append(hasColumn ? "," : " ");
			selectPart.append("o$RDFVTYP, o$RDFLTYP, o$RDFLANG, o$RDFCLOB, ").append(handleBlankNode("o"));
			hasColumn = true;
			bObjSpecified = false;
		}
		
		
		
		// Rulebase list, then two null arguments, fill the sdo_rdf_match parameters that follow
		// the model list.
		sb.append(", ").append(omb.getRulebaseNameListForQuery());
		sb.append(" , null ");
		sb.append(", null ");
		
		sb.append(omb.getOptionsForQuery());

		// REWRITE=F is added only when some position is unbound, the database is not 10gR2 and the
		// parameter turns rewrite off.
		if ((s == null ||p ==null || o == null))
		{
			if (! oracle.isVer10gR2() && Parameters.getInstance().isRewriteOff())
			{
				ms_log.debug("graphBaseFind: REWRITE=F");
				sb.append(",null,'REWRITE=F'");
			}
		}
		// For the MDSYS network only the owner is passed, with a null network name; other named
		// networks pass both.
		if (omb.isNetworkOwnerDefined())
		{
			sb.append(",null,null");
			if (omb.isMDSYSnetwork())
				sb.append(",'" + omb.getNetworkOwner() + "',null ) )");
			else
				sb.append(",'" + omb.getNetworkOwner() + "','" + omb.getNetworkName()+"' ) )");
		}
		else
		sb.append("  ) )");
		
		// Limit is applied with rownum on the table-function result; values of 0 or less add no
		// restriction.
		if (limit > 0)
			sb.append(" where rownum <= ").append(Integer.toString(limit));
		// With all three bound there are no columns, so a constant 1 is selected and the query
		// only shows whether the triple exists.
		if (s != null && p != null && o != null)
			selectPart.append(" 1 ");
		
		// The counting form replaces the whole select list with COUNT(1); the guide built above is
		// kept.
		if (countOnly)
	    {
			selectPart = new StringBuilder();
			selectPart.append("SELECT /*+ ");
		    selectPart.append(omb.buildParallelHint());
		    selectPart.append(" */ COUNT(1) ");
	    }
			
		selectPart.append(sb.toString());
		// Saved now because later branches overwrite selectPart.
		String rdfMatchQuery = selectPart.toString();

		if (ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn())
		{
			   ms_log.info("graphBaseFind: query= ", selectPart.toString());
		}
		// Subject-only optimization: subject bound, predicate and object free, not 10gR2, and the
		// subject flag on.
		if (bSubSpecified && !bPreSpecified && ! bObjSpecified && !oracle.isVer10gR2() && getSubjectOptFlag())
		{
				String plist = null;
				try
				{
					// After one failure the call is not retried; throwing here reuses the same
					// handling.
					if (bGetPListFailedBefore)
						throw new SQLException("getPList: failed before.");
					
					plist = omb.getPList();
				}
				catch (SQLException sqle){
					// plist stays null; the flag ensures the IN filter is left out below.
					bGetPListFailedBefore = true;
					if (ms_log.isDebugEnabled())
						ms_log.debug("graphBaseFind: getPList failed ", sqle);
				}
				
				ms_log.debug("graphBaseFind: optimization plist = ", plist);
			
			    StringBuilder sbOpt = new StringBuilder();
		        StringBuilder sbPart1 = new StringBuilder();
		        StringBuilder sbPart2 = new StringBuilder();
				// Counts distinct (predicate, object) id pairs from the subject's start node.
				if (countOnly)
				{
					sbPart1
					.append(" SELECT /*+ ")
					.append(omb.buildParallelHint())
					.append(" */ count(1) ")
			        .append(" FROM (SELECT unique t0.P_VALUE_ID t0_P_VALUE_ID, t0.END_NODE_ID t0_END_NODE_ID ");

			        sbPart2.append(" WHERE t0.START_NODE_ID = oracle_orardf_res2vid('").append(s.substring(1, s.length()-1)).append("'")
					.append(res2vidCompl)
					.append(") ");
			        // The predicate filter is added only when getPList succeeded.
			        if (!bGetPListFailedBefore)
			        	sbPart2.append(" and t0.P_VALUE_ID in (").append(plist).append(")");
			        sbPart2.append(" ) inner ");
			        if (limit > 0)
			        	sbPart2.append(" where rownum <= ").append(Integer.toString(limit));

				}
				else
				{
					// Joins v0 for the predicate value and v1 for the object value.
					sbPart1
					.append(" SELECT /*+  ")
					.append(omb.buildParallelHint())
					.append(" NO_MERGE(inner)  LEADING(inner v0 v1 )  USE_NL(v0 v1 )  */  ")
					.append("  CASE WHEN v0.VALUE_TYPE = 'UR' THEN 'URI' ")
					.append("  WHEN v0.VALUE_TYPE = 'BN' THEN 'BLN' ")
					.append("  ELSE 'LIT' ")
					.append(" END P$RDFVTYP, v0.VALUE_NAME P,")
					.append(" CASE WHEN v1.VALUE_TYPE = 'UR' THEN 'URI' ")
					.append("  WHEN v1.VALUE_TYPE = 'BN' THEN 'BLN' ")
					.append("  ELSE 'LIT' ")
					.append(" END O$RDFVTYP, v1.LITERAL_TYPE O$RDFLTYP, v1.LANGUAGE_TYPE O$RDFLANG,v1.LONG_VALUE O$RDFCLOB,  ");
					// In the describe path, a blank node object label gets "_0iD_" and its
					// END_NODE_ID appended, so a later lookup on that node can use the id
					// directly.
					if (bInDescribeCodePath)
						sbPart1.append("     decode(v1.VALUE_TYPE, 'BN', ('_:'||substr(v1.value_name,instr(v1.value_name,'m',4)+1) || '_0iD_' || inner.t0_END_NODE_ID), v1.value_name) O ");
					else
						sbPart1.append("     decode(v1.VALUE_TYPE, 'BN', ('_:'||substr(v1.value_name,instr(v1.value_name,'m',4)+1)), v1.value_name) O ");

					sbPart1.append(" FROM (SELECT  t0.P_VALUE_ID t0_P_VALUE_ID, t0.END_NODE_ID t0_END_NODE_ID ");

					// For a describe blank subject, the text after the last "_0iD_" is used as
					// START_NODE_ID, e.g. "b1_0iD_42" gives 42, with quotes doubled. Without the
					// marker, it falls back to res2vid on the encoded subject.
					if (bInDescribeCodePath && subject.isBlank()){
						 	String szSubjectInStr =  subject.toString();
						 	int iIdxOID = szSubjectInStr.lastIndexOf("_0iD_");
						 	if (iIdxOID < 0){
						 		ms_log.debug("graphBaseFind: WARNING in Describe code base, but cannot find _0iD_ in the bNode label:  ",
						 				szSubjectInStr);
						 		sbPart2.append(" WHERE t0.START_NODE_ID = oracle_orardf_res2vid('")
						 		.append(s.substring(1, s.length()-1)).append("'")
						 		.append(res2vidCompl)
						 		.append(") ");
						 	}
						 	else{
						 		sbPart2.append(" WHERE t0.START_NODE_ID = ('").append(szSubjectInStr.substring(iIdxOID + 5).replace("'", "''")).append("') ");

						 	}
					}
					else{
						 sbPart2.append(" WHERE t0.START_NODE_ID = oracle_orardf_res2vid('")
						 .append(s.substring(1, s.length()-1)).append("'")
						 .append(res2vidCompl)
						 .append(") ");
					}
			        if (!bGetPListFailedBefore)
			        	sbPart2.append(" and t0.P_VALUE_ID in (").append(plist).append(")");
			        // Joins the distinct pairs to RDF_VALUE$ for predicate and object values.
			        sbPart2.append(" ) inner, ")
			        .append("       " + prefix + "RDF_VALUE$ v0, " + prefix + "RDF_VALUE$ v1 ")
			        .append(" WHERE v0.VALUE_ID = inner.t0_P_VALUE_ID AND v1.VALUE_ID = inner.t0_END_NODE_ID ");
			        if (limit > 0)
			        	sbPart2.append(" and rownum <= ").append(Integer.toString(limit));

				}
		        // Final shape: part1 select, then FROM ( model and entailment rows ) t0, then
		        // part2 filters and joins.
		        sbOpt.append(sbPart1)
		        .append("  FROM (");
		            
		        
		        omb.addModelsAndEntailment(sbOpt);
		            
		        sbOpt.append(") t0 ").append(sbPart2);
			
		    if (ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn())
		    {
		      ms_log.info("graphBaseFind: sbOpt ", sbOpt.toString());
		    }

		    try {
		    	// The guide holds two entries here, for the predicate and the object.
		    	return executeFindQuery(sbOpt.toString(), countOnly, subject, predicate, object, guide, ctxt);
		    }
		    catch (SQLException sqle)
		    {
		    	processSqlExceptionAfterQueryExecution(this, sqle);
		    }
				
		}
		
		//-- optimization for getting the s/p pairs for a given object --
		if (!bSubSpecified && !bPreSpecified && bObjSpecified && ! oracle.isVer10gR2()
				&& getObjectOptFlag())
		{
			StringBuilder sbOpt = new StringBuilder();
            StringBuilder sbPart1 = new StringBuilder();
            StringBuilder sbPart2 = new StringBuilder();
			
			if (countOnly)
			{
				// Counts distinct (subject, predicate) id pairs; the skip-scan hint targets the
				// RDF_LNK_PCSGM_IDX index.
				sbPart1
				.append(" SELECT /*+ ")
				.append(omb.buildParallelHint())
				.append(" */ count(1) ")
				.append(" FROM (SELECT /*+ INDEX_SS(t0 RDF_LNK_PCSGM_IDX) */ ")
				.append(" unique t0.START_NODE_ID t0_START_NODE_ID, t0.P_VALUE_ID t0_P_VALUE_ID ");
			}
			else
			{
			sbPart1
			.append(" SELECT /*+ ")
			.append(omb.buildParallelHint())
			.append(" NO_MERGE(inner)  LEADING(inner v0 v1 )  USE_NL(v0 v1 )  */  ")
			.append("  CASE WHEN v0.VALUE_TYPE = 'UR' THEN 'URI' ")
			.append("  WHEN v0.VALUE_TYPE = 'BN' THEN 'BLN' ")
			.append("  ELSE 'LIT' ")
			.append(" END S$RDFVTYP, ")
			.append("  decode(v0.VALUE_TYPE, 'BN', ('_:'||substr(v0.value_name,instr(v0.value_name,'m',4)+1)), v0.value_name) S, ")
			.append("  CASE WHEN v1.VALUE_TYPE = 'UR' THEN 'URI' ")
			.append("  WHEN v1.VALUE_TYPE = 'BN' THEN 'BLN' ")
			.append("  ELSE 'LIT' ")
			.append(" END P$RDFVTYP, v1.VALUE_NAME P ")
			.append(" FROM (SELECT  /*+ INDEX_SS(t0 RDF_LNK_PCSGM_IDX ) */ ")
			.append(" t0.START_NODE_ID t0_START_NODE_ID, t0.P_VALUE_ID t0_P_VALUE_ID ");
			}
			if (countOnly)
			{
				// Compares against the canonical end node id, using the SQL that
				// generateSQLForNodeToInteger appends for the object.
				sbPart2.append(" WHERE t0.CANON_END_NODE_ID = ");
				sbPart2 = generateSQLForNodeToInteger(object, sbPart2);
				sbPart2.append(") inner ");
				if (limit > 0)
					sbPart2.append(" where rownum <= ").append(Integer.toString(limit));

			}
			else
			{
			sbPart2.append(" WHERE t0.CANON_END_NODE_ID = ");
			sbPart2 = generateSQLForNodeToInteger(object, sbPart2);
			// Joins v0 for the subject value and v1 for the predicate value.
			sbPart2.append(" ) inner, ")
			.append("       " + prefix + "RDF_VALUE$ v0, " + prefix + "RDF_VALUE$ v1 ")
			.append(" WHERE v0.VALUE_ID = inner.t0_START_NODE_ID AND v1.VALUE_ID = inner.t0_P_VALUE_ID ");
			if (limit > 0)
				sbPart2.append(" and rownum <= ").append(Integer.toString(limit));
			}
	        // Assembled the same way as the subject-optimized query.
	        sbOpt.append(sbPart1)
	        .append("  FROM (");
	            
	        
	        omb.addModelsAndEntailment(sbOpt);
	            
	        sbOpt.append(") t0 ").append(sbPart2);
		
		    if (ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn())
		    {
		      ms_log.info("graphBaseFind: objOpt ", sbOpt.toString());
		    }


		    
		    try {
		    	return executeFindQuery(sbOpt.toString(), countOnly, subject, predicate, object, guide, ctxt);
		    }
		    catch (SQLException sqle)
		    {
		    	processSqlExceptionAfterQueryExecution(this, sqle);
		    }
				
		}
	    // All positions unbound: returns every triple, but never for counts or subject/object
	    // listings.
	    if (s == null && p == null && o == null && ! oracle.isVer10gR2() && getSpoOptFlag()
	    		 && ! countOnly && ! subOnly && ! objOnly)
	    {
	    	ms_log.debug("graphBaseFind: spo opt on");
	    	String vid2uriCompl = "";
			if (omb.isNetworkOwnerDefined() && !omb.isMDSYSnetwork())
			vid2uriCompl = ",'" + omb.getNetworkOwner() + "','" + omb.getNetworkName()+"'";

	    	  // Replaced outright; rdfMatchQuery already holds the fallback text.
	    	  selectPart = new StringBuilder(); 
	    	  
	    	  selectPart.append("select /*+ ")
	    	  .append(omb.buildParallelHint())
	    	  .append(" */ ")
	    	  .append("  CASE WHEN v0.VALUE_TYPE = 'UR' THEN 'URI' ")
	    	  .append("  WHEN v0.VALUE_TYPE = 'BN' THEN 'BLN' ")
	    	  .append("  ELSE 'LIT' ")
	    	  .append(" END S$RDFVTYP, ")
	    	  .append("  decode(v0.VALUE_TYPE, 'BN', ('_:'||substr(v0.value_name,instr(v0.value_name,'m',4)+1)), v0.value_name) S ")
	    	  .append(" , 'URI' p$RDFVTYP, oracle_orardf_vid2uri(p_value_id" + vid2uriCompl + ") p,  ")
	    	  .append(" CASE WHEN v1.VALUE_TYPE = 'UR' THEN 'URI' ")
	    	  .append("  WHEN v1.VALUE_TYPE = 'BN' THEN 'BLN' ")
	    	  .append("  ELSE 'LIT' ")
	    	  .append(" END O$RDFVTYP, v1.LITERAL_TYPE O$RDFLTYP, v1.LANGUAGE_TYPE O$RDFLANG,v1.LONG_VALUE O$RDFCLOB,  ")
	    	  .append("     decode(v1.VALUE_TYPE, 'BN', ('_:'||substr(v1.value_name,instr(v1.value_name,'m',4)+1)), v1.value_name) O ")
	    	  .append("   from ( ");
	    	  
	    	  omb.addModelsAndEntailment(selectPart);
	    	  
	    	  selectPart
	    	  .append(" ) m, " + prefix + "rdf_value$ v0, " + prefix + "rdf_value$ v1 ")
	    	  .append(" where m.START_NODE_ID = v0.value_id and m.END_NODE_ID = v1.value_id ");
	    	  // Limit is added to the join's WHERE clause.
	    	  if (limit > 0)
	    		  selectPart.append(" and rownum <= ").append(Integer.toString(limit));

			    if (ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn())
			    {
			      ms_log.info("graphBaseFind: spoOpt ", selectPart.toString());
			    }

			    try {
			    	// countOnly is always false here, because the branch excludes counting.
			    	return executeFindQuery(selectPart.toString(), false, subject, predicate, object, guide, ctxt);
			    }
			    catch (SQLException sqle)
			    {
			    	processSqlExceptionAfterQueryExecution(this, sqle);
			    }
	    }

		    
		// -- optimization for listSubject --
		if (! (subOnly || objOnly))
		{
			// Runs only when neither listing path is taken.
			prepareRdfMatch();
		}
		
		// subOnly is checked first, so it wins when both flags are set.
		if (subOnly)
			return generateSubOnlyQueryAndExecute(ctxt, limit);
		
		if (objOnly)
			return generateObjOnlyQueryAndExecute(ctxt, limit);
		
		// General join for any mix of bound and unbound positions on versions other than 10gR2.
		if (! oracle.isVer10gR2())
		{
			StringBuilder sbOpt = new StringBuilder();
	        StringBuilder sbPart0 = new StringBuilder(); 
	        StringBuilder sbHint = new StringBuilder();
	        StringBuilder sbPart1 = new StringBuilder();
	        StringBuilder sbPart2 = new StringBuilder();
			StringBuilder sbValues = new StringBuilder();
			
			// "1=1" placeholders let the WHERE clauses be joined with AND whatever is bound. E.g.
			// with only the subject bound, the inner clause is "start = res2vid(...) AND 1=1 AND
			// 1=1" and the outer clause joins v1 and v2.
			String szSubExp = "1=1";
			String szPreExp = "1=1";
			String szObjExp = "1=1";
			
			String szInnerSubExp = "1=1";
			String szInnerPreExp = "1=1";
			String szInnerObjExp = "1=1";
			
			// Stays true until a column group is added; it controls commas and marks the all-bound
			// case.
			boolean bFirst = true;
			
			// construct part1
			if (!bSubSpecified){
				sbPart1
				.append("  CASE WHEN v0.VALUE_TYPE = 'UR' THEN 'URI' ")
				.append("  WHEN v0.VALUE_TYPE = 'BN' THEN 'BLN' ")
				.append("  ELSE 'LIT' ")
				.append(" END S$RDFVTYP, ")
				.append("  decode(v0.VALUE_TYPE, 'BN', ('_:'||substr(v0.value_name,instr(v0.value_name,'m',4)+1)), v0.value_name) S ");
				// v0 joins the inner start node id to its value and is named in the join hints.
				sbValues.append(" " + prefix + "rdf_value$ v0");
				szSubExp = "inner.t0_start_node_id=v0.value_id";
				bFirst = false;
				sbHint.append(" v0 ");
			}
			else
				szInnerSubExp = " t0.START_NODE_ID = oracle_orardf_res2vid('" + s.substring(1,s.length()-1) + "'"
				+ res2vidCompl + ") ";
				
			if (!bPreSpecified){
				sbPart1
				.append(bFirst ? "" : ", ")
				.append("  CASE WHEN v1.VALUE_TYPE = 'UR' THEN 'URI' ")
				.append("  WHEN v1.VALUE_TYPE = 'BN' THEN 'BLN' ")
				.append("  ELSE 'LIT' ")
				.append(" END P$RDFVTYP, v1.VALUE_NAME P ");
				// v1 supplies the predicate value for an unbound predicate.
				sbValues.append(bFirst ? "" : ", ").append(" " + prefix + "rdf_value$ v1");
				szPreExp = "inner.t0_p_value_id=v1.value_id";
				sbHint.append(" v1 ");
				bFirst = false;
			}
			else
				szInnerPreExp = " t0.p_value_id = oracle_orardf_res2vid('" + p.substring(1,p.length()-1) + "'" 
				+ res2vidCompl + ") ";
				

			if (!bObjSpecified){
				sbPart1
				.append(bFirst ? "" : ", ")
				.append(" CASE WHEN v2.VALUE_TYPE = 'UR' THEN 'URI' ")
				.append("  WHEN v2.VALUE_TYPE = 'BN' THEN 'BLN' ")
				.append("  ELSE 'LIT' ")
				.append(" END O$RDFVTYP, v2.LITERAL_TYPE O$RDFLTYP, v2.LANGUAGE_TYPE O$RDFLANG,v2.LONG_VALUE O$RDFCLOB,  ")
				.append("     decode(v2.VALUE_TYPE, 'BN', ('_:'||substr(v2.value_name,instr(v2.value_name,'m',4)+1)), v2.value_name) O ");
				// Unbound objects join on the canonical end node id, matching the filter used when
				// the object is bound.
				sbValues.append(bFirst ? "" : ", ").append(" " + prefix + "rdf_value$ v2");
				szObjExp = "inner.t0_CANON_END_NODE_ID=v2.value_id";
				sbHint.append(" v2 ");
				bFirst = false;
			}
			else{ // obj specified
				// A bound object filters on CANON_END_NODE_ID using the SQL from
				// generateSQLForNodeToInteger.
				StringBuilder sbTmpObj = new StringBuilder();
				sbTmpObj.append(" t0.CANON_END_NODE_ID = ");
				sbTmpObj = generateSQLForNodeToInteger(object, sbTmpObj);
				szInnerObjExp = sbTmpObj.toString();
			}

			// All bound: a constant 1 is selected, as in the generic query.
			if (bFirst)
				sbPart1.append(" 1 ");

			// construct part2
			sbPart1.append(" FROM (SELECT  ")
			.append(" t0.START_NODE_ID t0_START_NODE_ID, t0.P_VALUE_ID t0_P_VALUE_ID, t0.CANON_END_NODE_ID t0_CANON_END_NODE_ID ");

			sbPart2.append(" WHERE ").append(szInnerSubExp)
			.append(" AND ").append(szInnerPreExp)
			.append(" AND ").append(szInnerObjExp);
			
			sbPart2.append(" ) inner");
			// Value tables are added only when some position is unbound; otherwise the outer WHERE
			// is just "1=1 AND 1=1 AND 1=1".
			if (! bFirst)
				sbPart2.append(", ").append(sbValues.toString());

			sbPart2.append(" WHERE ").append(szSubExp)
			.append(" AND ").append(szPreExp)
			.append(" AND ").append(szObjExp);

			if (limit > 0)
				sbPart2.append(" and rownum <= ").append(Integer.toString(limit));
			
			// The hint lists only the value tables in use; e.g. with the subject bound it reads
			// LEADING(inner v1 v2) USE_NL(v1 v2).
			sbPart0.append(" SELECT /*allOpt*/ /*+ ")
			.append(omb.buildParallelHint())
			.append(" NO_MERGE(inner)  LEADING(inner ").append(sbHint).append(")  USE_NL(")
			.append(sbHint).append(") */ ");
			
	        sbOpt.append(sbPart0).append(sbPart1)
	        .append("  FROM (");

				        
		        omb.addModelsAndEntailment(sbOpt);

	            
	        sbOpt.append(") t0 ").append(sbPart2);
		
		    if (ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn())
		    {
		      ms_log.info("graphBaseFind: allOpt ", sbOpt.toString());
		    }

		    // Counting wraps the complete query, so the limit applies to the rows before they are
		    // counted.
		    if (countOnly)
		    	sbOpt = new StringBuilder("select /*+").append(omb.buildParallelHint())
		    	.append(" */ count(1) from ( ").append(sbOpt).append(")");
		    
		    try {
		    	return executeFindQuery(sbOpt.toString(), countOnly, subject, predicate, object, guide, ctxt);
		    }
		    catch (SQLException sqle)
		    {
		    	processSqlExceptionAfterQueryExecution(this, sqle);
		    }
		}
		
		// Reached when every specialized path was skipped or its SQLException handler returned.
		return executeFindQuery(rdfMatchQuery, countOnly, subject, predicate, object, guide, ctxt);
	  } // try
	  catch (SQLException ex) {
	      // Failures on the fallback, or from the shared steps before it, become a JenaException.
	      ms_log.warn("Could not perform query", ex);
	      throw new JenaException(ex);
	  }
  }  
  

	/**
	 * Generates and runs the query listing the distinct objects of the model.
	 * 
	 * @param ctxt
	 * @param limit
	 * @return
	 * @throws SQLException
	 */
	
	private Object generateObjOnlyQueryAndExecute(ExecutionContext ctxt, int limit) throws SQLException
    {
        // Lists distinct object ids from the model and entailment rows, then joins each to
        // RDF_VALUE$ for the five object columns.
        StringBuilder selectPart = new StringBuilder().append("select /*+ ").append(omb.buildParallelHint()).append(" NO_MERGE(inner) LEADING(inner v0) USE_NL(v0) */ ") 
        .append("  CASE WHEN v0.VALUE_TYPE = 'UR' THEN 'URI' ")
        .append("  WHEN v0.VALUE_TYPE = 'BN' THEN 'BLN' ")
        .append("  ELSE 'LIT' ")
        .append(" END O$RDFVTYP, v0.LITERAL_TYPE O$RDFLTYP, v0.LANGUAGE_TYPE O$RDFLANG,v0.LONG_VALUE O$RDFCLOB,  ")
        .append("     decode(v0.VALUE_TYPE, 'BN', ('_:'||substr(v0.value_name,instr(v0.value_name,'m',4)+1)), v0.value_name) O ")
        .append(" from (select distinct END_NODE_ID e from (");
	        
         omb.addModelsAndEntailment(selectPart);
         String prefix = omb.getNetworkPrefix();
         
        selectPart.append(") ) inner, " + prefix + "RDF_VALUE$ v0 where inner.e=v0.value_id");
        // The rownum limit applies after the join, so at most limit objects are returned.
        if (limit > 0)
        	selectPart.append(" and rownum <= ").append(Integer.toString(limit));
        List guide = new ArrayList();
        // A single five-column object group, matching the select list above.
        guide.add(OracleSemQueryPlan.CONST_FIVE_COL);
        
        if (ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn())
          ms_log.info("graphBaseFind: listObjects opt= ", selectPart.toString());
        
        // Subject and predicate are passed as Node.ANY with the object null, and the execution
        // context is null here.
        return executeFindQuery(selectPart.toString(),false, Node.ANY, Node.ANY, null, guide, null);
    }
    
	/**
	 * Generates and runs the query listing the distinct subjects of the model.
	 * 
	 * @param ctxt
	 * @param limit
	 * @return
	 * @throws SQLException
	 */
	private Object generateSubOnlyQueryAndExecute(ExecutionContext ctxt, int limit) throws SQLException
    {
		// Lists distinct start node ids, then joins each to RDF_VALUE$ for the two subject
		// columns.
		StringBuilder selectPart = new StringBuilder();
        selectPart.append("select /*+ ").append(omb.buildParallelHint()).append(" NO_MERGE(inner) LEADING(inner v0) USE_NL(v0) */ ")
        .append("  CASE WHEN v0.VALUE_TYPE = 'UR' THEN 'URI' ")
        .append("  WHEN v0.VALUE_TYPE = 'BN' THEN 'BLN' ")
        .append("  ELSE 'LIT' ")
        .append(" END S$RDFVTYP, ")
        .append("  decode(v0.VALUE_TYPE, 'BN', ('_:'||substr(v0.value_name,instr(v0.value_name,'m',4)+1)), v0.value_name) S ")
        .append(" from (select distinct start_node_id s from (");
	        
         omb.addModelsAndEntailment(selectPart);
         String prefix = omb.getNetworkPrefix();
        selectPart.append(") ) inner, " + prefix + "RDF_VALUE$ v0 where inner.s=v0.value_id");
        if (limit > 0)
        	selectPart.append(" and rownum <= ").append(Integer.toString(limit));
        List guide = new ArrayList();
        // A single two-column subject group.
        guide.add(OracleSemQueryPlan.CONST_TWO_COL);
        
	    if (ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn())
	      ms_log.info("graphBaseFind: listSubjects opt= ", selectPart.toString());
	    
	    // The subject is passed as null and the predicate and object as Node.ANY, with the
	    // caller's context.
	    return executeFindQuery(selectPart.toString(), false, null, Node.ANY, Node.ANY, guide, ctxt);
    }
    
  public void analyzeInferredGraph() throws SQLException{
    omb.analyzeInferredGraph();
  }
  
  public void analyzeInferredGraph(float estimatePercent, String methodOpt) throws SQLException{
    // Delegates with a degree of parallelism of 1.
    analyzeInferredGraph(estimatePercent, methodOpt, 1);
  }
  
  public void analyzeInferredGraph(float estimatePercent, String methodOpt, int dop) throws SQLException{
    omb.analyzeInferredGraph(estimatePercent, methodOpt, dop);
  }
  
  public void analyze(float estimatePercent, String methodOpt) throws SQLException{
	  // Same defaulting as analyzeInferredGraph: the degree of parallelism is 1.
	  analyze(estimatePercent, methodOpt, 1);
  }
  
  public void analyze(float estimatePercent, String methodOpt, int dop) throws SQLException{
    omb.analyze(estimatePercent, methodOpt, dop);
  }

  public void analyze() throws SQLException{
    omb.analyze();
  }
  
  /**
   * Same effect as clearRepository, including the TBox drop for writable models.
   */
  @Override
public void removeAll() throws SQLException{
	ms_log.debug("removeAll: starts");
	clearRepository();
	ms_log.debug("removeAll: done");

  }

  /**
   * Drops this graph's saved TBox so query-time reasoning no longer uses it.
   */
  @Override
  void maintainTBoxForQL() {
	  TBoxFactory.getInstance().dropTBoxForGraph(this); 
  }


  
  /**
   * Estimates over all graphs, because this graph has no named graph of its own.
   */
  @Override
  long getSizeEstimate()throws SQLException {
      boolean allGraphs = true;
      return getSizeEstimate(allGraphs);
   }


	@Override
	public void populateCache() throws SQLException {
		omb.populateCache();
	}

	/**
	 * Lets the caller choose how many threads omb uses to fill the cache.
	 */
	public void populateCache(int numThreads) throws SQLException {
		omb.populateCache(numThreads);
	}

	/**
	 * A single space, so concatenating it into SQL adds no column.
	 */
	String getAdditionalColumn() {
		return " ";
	}

	/**
	 * This graph represents the whole model, so no graph node, graph name or blank-node graph id
	 * is reported.
	 */
	@Override
	public Node getGraphNode() {
		return null;
	}

	@Override
	public String getGraphName() {
		return null;
	}

	@Override
	String getGraphIDForBNode() {
		return null;
	}

	/**
	 * Reports that this graph is not cached.
	 */
	@Override
	boolean isCached() {
		return false;
	}
	
}
