package oracle.spatial.rdf.client.jena;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.spatial.rdf.client.cache.MidtierCache;
import oracle.sql.CLOB;

import org.apache.jena.graph.Node;
import org.apache.jena.shared.JenaException;

/**
 * This class serves as a base class for the <code>OracleModel</code>
 * class hierarchy, providing the JDBC based implementation of model
 * maintenance, updates, inference and statistics.
 * <p>
 * <b>NOTE:</b> This class is not meant to be used by application programs
 * directly.
 *
 * @see OracleModel
 */
public class OracleModelBase extends OracleModel
                             implements OracleSharedBase
{
    static SimpleLog ms_log = SimpleLog.getLog(OracleModelBase.class);

    // Table manipulation error codes ORA-55337: virtual model has same name
    static final int ORA_VM_WITH_SAME_NAME_EXISTS = 55337;
    static final int ORA_NAME_ALREADY_USED = 955;


    ///////////////////////////////////////////////////////////////////////////
    //
    // Instance Variables
    //

    /** The Oracle class instance associated with this Model. */
    protected Oracle m_oracle;

    /** The attachment used for virtual models. */
    protected Attachment m_attachment;

    /** The associated Oracle table's owner. */
    protected String m_szSchemaName;

    /** The associated model name. */
    protected String m_szModelName;

    /** The associated Oracle table name. */
    protected String m_szTableName;

    /** The index of the associated Oracle table. */
    protected String m_szTableIndexName;

    /** The associated Oracle table's column storing RDF data. */
    protected String m_szColumnName;

    /** The name of the rules index (entailment). */
    protected String m_szRuleIndexName;

    /** The name of the prefix table. */
    protected String m_szPrefixMappingTableName;

    /** The object that stores the prefix mapping. */
    protected OraclePrefixMapping m_prefixMapping;

    /** The name of the virtual model, or null if none is used. */
    protected String m_szVMName;

    protected boolean m_bUseVirtualModel;

    /** Turns on batch mode for JDBC statements. */
    protected boolean m_bUseBatchMode;

    /** Indicates whether the model is read-only. */
    protected boolean m_bReadOnly;

    /** keep the blank node literal for single model. */
    protected boolean m_bBlankNodeFidel;

    protected String  m_networkOwner; // owner of RDF network
    protected String  m_networkName;  // name of RDF network
    protected String  m_DBversion;    // product version of database

    /** Byte length above which literal objects are passed as CLOBs. */
    static final int LIMIT = 4000;

    ///////////////////////////////////////////////////////////////////////////
    //
    // JDBC Statements
    //

    protected OracleCallableStatement  m_csRemoveStmt          = null;

    protected OraclePreparedStatement  m_psAddStmtWithBNode    = null;

    protected OracleCallableStatement  m_csGrantStmt           = null;

    protected OracleCallableStatement  m_csGetPListStmt        = null;

    /**
     * Temporary CLOBs used by batched add/remove calls; they are freed
     * after the corresponding batch has been flushed.
     */
    protected List<CLOB>               m_clobUsedForAdd;
    protected List<CLOB>               m_clobUsedForRem;

    // Indicates if there are any pending add/delete operations not yet flushed
    // to the database.
    protected boolean                  m_bAddPerformed    = false;
    protected boolean                  m_bDeletePerformed = false;

    protected int                      m_iBatchSize;

    protected OracleTranslator         m_translator;

    // Global reference count for this model base, plus a per-graph
    // reference count for cacheable graphs.
    protected volatile long            m_lGlobalReferences;
    protected Map<OracleGraphBase, Long> m_MapGraphReferences;


    ///////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //

    protected OracleModelBase()
    {
    }

    /**
     * Constructor for classes that extend OracleModelBase.
     *
     * @param oracle
     *     An Oracle connection and database container.
     * @param model
     *     Name of an Oracle Semantic Model.
     * @param applicationTable
     *     User application table.
     * @param ruleIndex
     *     Name of a Rules Index to use.
     * @param prefixTableName
     *     Name of the prefix mapping table.
     * @param attachment
     *     An attachment wrapper that identifies virtual models and
     *     rulebases.
     * @param vmName
     *     Name of a virtual model to use.
     * @param useVirtualModel
     *     Use virtual graph or not.
     * @param useBatchMode
     *     Enable the use of batch mode using add or remove calls.
     * @param blankNodeFidel
     *     Keep the literal form of the blank node.
     */
    public OracleModelBase
        (Oracle     oracle,
         String     model,
         String     applicationTable,
         String     ruleIndex,
         String     prefixTableName,
         Attachment attachment,
         String     vmName,
         boolean    useVirtualModel,
         boolean    useBatchMode,
         boolean    blankNodeFidel)
        throws SQLException
    {
        this(oracle, model, applicationTable, ruleIndex, prefixTableName,
             attachment, vmName, useVirtualModel, useBatchMode, blankNodeFidel,
             null, null);
    }

    /**
     * Constructor for classes that extend OracleModelBase.
     *
     * @param oracle
     *     An Oracle connection and database container.
     * @param model
     *     Name of an Oracle Semantic Model.
     * @param applicationTable
     *     User application table.
     * @param ruleIndex
     *     Name of a Rules Index to use.
     * @param prefixTableName
     *     Name of the prefix mapping table.
     * @param attachment
     *     An attachment wrapper that identifies virtual models and
     *     rulebases.
     * @param vmName
     *     Name of a virtual model to use.
     * @param useVirtualModel
     *     Use virtual graph or not.
     * @param useBatchMode
     *     Enable the use of batch mode using add or remove calls.
     * @param blankNodeFidel
     *     Keep the literal form of the blank node.
     * @param networkOwner
     *     User name of network owner.
     * @param networkName
     *     Name of RDF network.
     */
    public OracleModelBase
        (Oracle     oracle,
         String     model,
         String     applicationTable,
         String     ruleIndex,
         String     prefixTableName,
         Attachment attachment,
         String     vmName,
         boolean    useVirtualModel,
         boolean    useBatchMode,
         boolean    blankNodeFidel,
         String     networkOwner,
         String     networkName)
        throws SQLException
    {
        ms_log.debug("OracleModelBase: constructor - start");
        m_oracle = oracle;

        // m_clobUsedForAdd and m_clobUsedForRem will be set to a new LinkedList
        m_clobUsedForAdd = new LinkedList<CLOB>();
        m_clobUsedForRem = new LinkedList<CLOB>();

        // get database version
        m_DBversion = OracleUtils.getOracleProductVersion(oracle);

        // verify network owner and network name
        if( !validateNetworkInfoForDB(networkOwner, networkName) )
        {
           throw new SQLException(
                          "Invalid network owner/network name for database " + m_DBversion);
        }

        m_attachment  = attachment;
        m_networkOwner = networkOwner;
        m_networkName = networkName;

        m_lGlobalReferences = 1;
        m_MapGraphReferences = new WeakHashMap<OracleGraphBase, Long>();

        m_translator = new OracleTranslator();

        // Only attach the translator when a connection is available.
        if (oracle != null)
        {
            m_translator.setOracle(oracle);
        }

        if (model != null)
        {
            model = model.toUpperCase();
        }

        if (applicationTable != null)
        {
            applicationTable = applicationTable.toUpperCase();
        }

        if (ruleIndex != null)
        {
            ruleIndex = ruleIndex.toUpperCase();
        }

        if (networkOwner != null)
        {
           m_networkOwner = canonicalizeOwnerName(networkOwner);
        }

        if (networkName != null)
        {
           m_networkName = networkName.toUpperCase();
        }

        m_szTableName            = applicationTable;
        m_szModelName            = model;
        // m_szColumnName is set when you call getAppTableNameIfAvailable
        if(model != null)
        {
          m_szTableIndexName       = model + "_IDX";
        }
        m_szRuleIndexName        = ruleIndex;
        m_szPrefixMappingTableName = prefixTableName;

        m_bUseVirtualModel = useVirtualModel;
        m_szVMName = vmName;

        if (applicationTable != null || model != null)
            sanityCheckNames(oracle);

        if (oracle != null)
        {
            oracle.getConnection().setAutoCommit(false);

            m_szTableName = getAppTableNameIfAvailable(oracle, model,applicationTable);

            //private network
            if( isDB_19_3_OrAfter() &&
                (m_szTableName == null) &&
                (m_szModelName != null) &&
                 (! ((vmName != null) && useVirtualModel) )
              )
            {
               m_szTableName  = m_networkName + "#rdft_" + m_szModelName ;
               m_szColumnName = "TRIPLE";
            }
        }


        if (applicationTable != null && isValidModel(oracle))
        {
            // set model ID and check whether the model is VM or not.
            this.retrieveModelId(oracle);
        }
        else
            if (vmName != null && useVirtualModel) {
                this.retrieveModelId(oracle, vmName.toUpperCase());
            }

        if (oracle != null)
        {
            m_szSchemaName
                = getSchemaForPrimaryModel(oracle);
        }

        if (oracle != null && prefixTableName != null)
        {
            m_prefixMapping = new OraclePrefixMapping(oracle, prefixTableName);
        }

        if (!useVirtualModel && applicationTable == null)
        {
            throw new SQLException(" Virtual model has to be enabled if the table name is null!");
        }

        m_bBlankNodeFidel = blankNodeFidel;

        m_bUseBatchMode = useBatchMode;
        if (useBatchMode)
        {
            m_iBatchSize = 80;
        }
        else
        {
            m_iBatchSize = 1;
        }

        m_bReadOnly = false;
        if (useVirtualModel && (applicationTable == null || applicationTable.trim().length() == 0))
        {
            m_bReadOnly = true;
        }

        if (ms_log.isDebugEnabled())
        {
            ms_log.debug("schema name:   " + m_szSchemaName);
            ms_log.debug("JDBC username: " + oracle.getUsername());
            ms_log.debug("table name:    " + applicationTable);
            ms_log.debug("index name:    " + m_szTableIndexName);
            ms_log.debug("ruleIndexName: " + ruleIndex);
            ms_log.debug("network owner: " + m_networkOwner);
            ms_log.debug("network name: " + m_networkName);
        }

        initStatements();
        ms_log.debug("OracleModelBase: constructor - end");
    }

    /**
     * Construct an OracleModel from an existing OracleModel using a different
     * JDBC connection. The application table information from the existing
     * model will also be used for the new OracleModel.
     *
     * @param oracle
     *     A new Oracle connection and database container.
     * @param omb
     *     The existing OracleModel used to construct
     *     new OracleModel.
     */
    public OracleModelBase(Oracle oracle, OracleModelBase omb)
        throws SQLException
    {
        m_oracle = oracle;
        // get database version
        m_DBversion = OracleUtils.getOracleProductVersion(oracle);

        m_attachment               = omb.m_attachment;
        m_szSchemaName             = omb.m_szSchemaName;
        m_szModelName              = omb.m_szModelName;
        m_szTableName              = omb.m_szTableName;
        m_szTableIndexName         = omb.m_szTableIndexName;
        m_szColumnName             = omb.m_szColumnName;
        m_szRuleIndexName          = omb.m_szRuleIndexName;
        m_szPrefixMappingTableName = omb.m_szPrefixMappingTableName;
        m_szVMName                 = omb.m_szVMName;
        m_bUseVirtualModel         = omb.m_bUseVirtualModel;
        m_bUseBatchMode            = omb.m_bUseBatchMode;
        m_bReadOnly                = omb.m_bReadOnly;
        m_bBlankNodeFidel          = omb.m_bBlankNodeFidel;
        m_iBatchSize               = omb.m_iBatchSize;
        m_translator               = omb.m_translator;
        m_networkOwner             = omb.m_networkOwner;
        m_networkName              = omb.m_networkName;
        modelID                    = omb.modelID;

        m_lGlobalReferences = 1;
        m_MapGraphReferences = new WeakHashMap<OracleGraphBase, Long>();

        m_translator = new OracleTranslator();
        // Only attach the translator when a connection is available.
        if (oracle != null)
        {
            m_translator.setOracle(oracle);
        }

        m_prefixMapping = new OraclePrefixMapping(oracle, omb.getPrefixMapping());
        initStatements();
    }


    /**
     * Creates a copy of the given model base that is already closed: it has
     * no references, no JDBC statements and an unmodifiable graph reference
     * map.
     */

    static OracleModelBase createClosedCopy(
        OracleModelBase original)
    {
        return new OracleModelBase(original);
    }


    private OracleModelBase(
        OracleModelBase original)
    {
        m_oracle       = original.m_oracle;
        m_attachment   = original.m_attachment;

        m_szSchemaName             = original.m_szSchemaName;
        m_szModelName              = original.m_szModelName;
        m_szTableName              = original.m_szTableName;
        m_szTableIndexName         = original.m_szTableIndexName;
        m_szColumnName             = original.m_szColumnName;
        m_szRuleIndexName          = original.m_szRuleIndexName;
        m_szPrefixMappingTableName = original.m_szPrefixMappingTableName;
        m_szVMName                 = original.m_szVMName;
        m_bUseVirtualModel         = original.m_bUseVirtualModel;
        m_bUseBatchMode            = original.m_bUseBatchMode;
        m_bReadOnly                = original.m_bReadOnly;
        m_bBlankNodeFidel          = original.m_bBlankNodeFidel;
        m_iBatchSize               = original.m_iBatchSize;
        m_translator               = original.m_translator;
        m_networkOwner             = original.m_networkOwner;
        m_networkName              = original.m_networkName;
        m_DBversion                = original.m_DBversion;
        modelID                    = original.modelID;

        m_lGlobalReferences  = 0;
        m_MapGraphReferences =
            Collections.unmodifiableMap(new HashMap<OracleGraphBase, Long>());
    }


    private static String canonicalizeOwnerName(String name)
    {
        String canonName = null;
        if( name != null )
        {
           if (!name.startsWith("\""))
              canonName = name.toUpperCase();
           else
              canonName = name;
        }

        return( canonName );
    }

   /**
    * Initializes JDBC and statements used for add
    */
    private void initAddStatement() throws SQLException
    {
       if( m_psAddStmtWithBNode != null ) return;

       String tableName = getQualifiedApplicationTableName();
       String colName = m_szColumnName;
       OraclePreparedStatement ops = null;

       if( isNetworkOwnerDefined() == false)
       {
          ops = (OraclePreparedStatement) m_oracle.getConnection().prepareStatement(
               "INSERT INTO "+tableName+" ("+colName+")"
               + "VALUES(SDO_RDF_TRIPLE_S( ?, ?, ?, ?) )");
       }
       else
       {
          ops = (OraclePreparedStatement) m_oracle.getConnection().prepareStatement(
               "INSERT INTO "+tableName+" ("+colName+")"
               + "VALUES(SDO_RDF_TRIPLE_S( ?, ?, ?, ?, ?, ?) )");
       }

       m_psAddStmtWithBNode = ops;
    }

   /**
    * Initializes JDBC and statements used for removal
    */
    private void initRemoveStatement() throws SQLException
    {
       if( m_csRemoveStmt != null ) return;

       String tableName = getQualifiedApplicationTableName();
       String colName = m_szColumnName;
       String indexName = m_szTableIndexName;

       String szStmt = "DECLARE "
               + "  tid    varchar2(1000); "
               + "  val    varchar2(1000); "
               + "BEGIN "
               + "  tid := sdo_rdf.GET_TRIPLE_ID( ?, ?, ?, ? ); "
               + "  val := tid; "
               + "    delete /*+ index(app " + indexName + ") */ "
               + "  from " + tableName + " app "
               + "  where  bitand(app." + colName + ".rdf_m_id,79228162514264337593543950335-4294967295) / 4294967296 = "
               + "   (CASE when instr(val,'g') = 0 "
               + "    then 0 "
               + "    else sys_op_rawtonum(substr(val,instr(val,'g')+1, instr(val,'_') - instr(val,'g') - 1)) "
               + "    END)"
               + " and  (app." + colName + ".rdf_s_id) = sys_op_rawtonum(substr(val,instr(val,'_')+1, instr(val,'_',instr(val,'_')+1) - instr(val,'_') -1) )"
               + " and  (app." + colName + ".rdf_p_id) = sys_op_rawtonum(substr(val,instr(val,'_',1,2)+1, instr(val,'_',1,3) - instr(val,'_',1,2)-1) )"
               + " and  (app." + colName + ".rdf_c_id) = sys_op_rawtonum(substr(val,instr(val,'_',1,3)+1, length(val) - instr(val,'_',1,3)) " + ");"
               + "   ? := SQL%ROWCOUNT; "
               + "END; ";


    if (ms_log.isDebugEnabled())
    {
        ms_log.debug("initRemoveStatement: ", szStmt);
    }

    // Initialize delete callable statement
    OracleCallableStatement ops = (OracleCallableStatement) m_oracle.getConnection()
        .prepareCall(szStmt);
    ops.registerOutParameter(5, Types.INTEGER);

    // add initializing of callable statement
    m_csRemoveStmt = ops;
}

   /**
    * Initializes JDBC and statements used for select an removal
    */
    private void initStatements() throws SQLException
    {
        ms_log.debug("initStatements: start");
        m_oracle.getConnection();
        String tableName = getQualifiedApplicationTableName();
        String colName = m_szColumnName;
        String indexName = m_szTableIndexName;

        initAddStatement();
        initRemoveStatement();

        // initalize grant and plist statement
        initGrantStatement();
        initPlistStatement();

        m_clobUsedForAdd = new LinkedList<CLOB>();
        m_clobUsedForRem = new LinkedList<CLOB>();

        ms_log.debug("initStatements: JDBC statements initialized");

        updateBatchSize();
    }


    /**
     * Returns the Oracle connection wrapper object associated with this model.
     *
     * @return
     *    The associated Oracle connection wrapper object
     */
    @Override
    public Oracle getOracle()
    {
        return m_oracle;
    }


    /**
     * Returns the Attachment for this model.
     *
     * @return
     *    The Attachment for this model
     */
    @Override
    public Attachment getAttachment()
    {
        return m_attachment;
    }


    /**
     * Returns the name of this model.
     *
     * @return
     *    The name of this model
     */
    @Override
    public String getModelName()
    {
        return m_szModelName;
    }


    /**
     * Returns the name of the application table associated with this model.
     *
     * @return
     *    The name of the application table associated with this model
     */
    @Override
    public String getApplicationTableName()
    {
        return m_szTableName;
    }

    /**
     * Returns the schema-qualified name of the application table associated
     * with this model.
     *
     * @return
     *    The qualified name of the application table associated with this model
     */
    String getQualifiedApplicationTableName()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(m_szSchemaName)
                    .append(".")
                    .append(m_szTableName);
        return sb.toString();
    }


    /**
     * Returns the name of the column storing the SDO_RDF_TRIPLE_S object for
     * the Oracle application table associated with this model.
     *
     * @return
     *    The name of the column storing the SDO_RDF_TRIPLE_S object for
     *    the Oracle application table associated with this model
     */
    @Override
    String getApplicationTableColumnName()
    {
        return m_szColumnName;
    }


    /**
     * Returns the index of the application table associated with this model.
     *
     * @return
     *    The index of the application table associated with this model
     */
    @Override
    String getApplicationTableIndexName()
    {
        return m_szTableIndexName;
    }


    /**
     * Returns the prefix mapping for this model.
     *
     * @return
     *     The prefix mapping for this model.
     */
    @Override
    public OraclePrefixMapping getPrefixMapping()
    {
        return m_prefixMapping;
    }


    /**
     * Returns the name of the virtual model, or null if none is set.
     *
     * @return
     *    The name of the virtual model.
     */
    @Override
    public String getVMName()
    {
        return m_szVMName;
    }


    /**
     * Returns batch usage on/off setting.
     *
     * @return
     *     The batch usage mode setting.
     */
    boolean getUseBatchMode ()
    {
        return m_bUseBatchMode;
    }


    /**
     * Returns the underlying batch size condition being employed by the model.
     *
     * @return
     *   The batch size, either 1 (no batch) or the user defined size
     *   (>1 means batch on)
     */
    @Override
    public int getBatchSize()
    {
        return m_iBatchSize;
    }


    /**
     * Returns virtual model usage status.
     *
     * @return
     *     true if this model includes a virtual model.
     */
    @Override
    public boolean hasVirtualModel()
    {
        boolean b = m_szVMName != null || m_bUseVirtualModel;
        if (ms_log.isDebugEnabled())
        {
            ms_log.debug(b ? "hasVirtualModel: true"
                : "hasVirtualModel: false");
        }
        return b;
    }


    /**
     * Indicates whether this model is read-only.
     *
     * @return
     *    True for read-only models, and false otherwise
     */
    @Override
    public boolean isReadOnly()
    {
        return m_bReadOnly;
    }


    /**
     * Sets the application table name.
     */
    synchronized void setApplicationTableName(String appTabName)
    {
        checkClosed();
        m_szTableName = appTabName;
    }

    /**
     * Sets the application table index name.
     */
    synchronized void setApplicationTableIndexName(String appTabIndexName)
    {
        checkClosed();
        m_szTableIndexName = appTabIndexName;
    }

    /**
     * Sets the rules index name.
     */
    synchronized void setRuleIndexName(String ruleIndexName)
    {
        checkClosed();
        m_szRuleIndexName = ruleIndexName;
    }

    /**
     * Sets the model name (upper-cased).
     */
    synchronized void setModelName(String modelName)
    {
        checkClosed();
        if (modelName != null)
        {
            modelName = modelName.toUpperCase();
        }
        m_szModelName = modelName;
    }


    /**
     * Sets the virtual model name.
     */
    synchronized void setVMName(String vmName)
    {
        checkClosed();
        m_szVMName = vmName;
    }


    /**
     * Sets the batch size for add/remove calls. Pending adds and deletes
     * are flushed before the new size is applied to the statements.
     *
     * @param batchSize
     *    1 for no batch use, and a larger integer to turn on batch
     *    operations with the provided batch size
     */
    synchronized void setBatchSize(int batchSize)
    {
        checkClosed();
        // if any pending operations not flushed, flush them before updating
        // the batchsize.
        try
        {
            flushAdd();
            flushDelete();
        }
        catch (SQLException sqle)
        {
            ms_log.error("setBatchSize: failed to flush add/remove before setting batchsize", sqle);
            throw new JenaException("setBatchSize: failed to flush add/remove before setting batchsize", sqle);
        }

        m_iBatchSize = batchSize;

        try
        {
            updateBatchSize();
        }
        catch (SQLException sqle)
        {
            ms_log.error("setBatchSize: failed to update prepared statements with batch size '" + m_iBatchSize + "'",
                    sqle);
        }
    }



    //Update batch size information for the underlyging connections
    protected synchronized void updateBatchSize()
        throws SQLException
    {
        ms_log.debug("updating JDBC statement batch size to: " + m_iBatchSize);

        if (m_psAddStmtWithBNode != null)
        {
            m_psAddStmtWithBNode.setExecuteBatch(m_iBatchSize);
        }
        if(m_csRemoveStmt != null)
        {
            m_csRemoveStmt.setExecuteBatch(m_iBatchSize);
        }


    }


    /**
     * Applies all pending delete calls.
     *
     * @throws SQLException
     *     If and SQL exception occurs during JDBC execution
     */
    @Override
    public synchronized void flushDelete() throws SQLException
    {
        flushDelete(false);
    }


    private synchronized void flushDelete(boolean force) throws SQLException
    {
        if (!force)
        {
            checkClosed();
        }

        // Take note, flush may happen before rollback
        if (getBatchSize() > 1 && getDeletePerformed())
        {
            ms_log.debug("flushDelete: starts");
            m_csRemoveStmt.sendBatch();

            // After execution, we needs to free the CLOBS of any
            // possible previous operation to avoid memory leaking
            for (int idx = 0; idx < m_clobUsedForRem.size(); idx++)
            {
                CLOB clob =  m_clobUsedForRem.get(idx);
                if (clob != null)
                {
                    clob.freeTemporary();
                }
            }
            m_clobUsedForRem.clear();
            setDeletePerformed(false);
        }
        else
        {
            ms_log.debug("flushDelete: starts but no action required");
        }
    }


   /**
    * executes pending add calls
    */
    @Override
    public synchronized void flushAdd() throws SQLException
    {
        flushAdd(false);
    }

    private void flushAdd(boolean force) throws SQLException
    {
        flushAdd(force, false);
    }


    private synchronized void flushAdd(boolean force, boolean bSkipInvalidate) throws SQLException
    {
        if (!force)
        {
            checkClosed();
        }

        // in the worst case, flush may happen before rollback
        if (getBatchSize() > 1 && getAddPerformed())
        {
            ms_log.debug("flushAdd: starts.");

            m_psAddStmtWithBNode.executeBatch();

            // After execution, we need to free the CLOBS of any
            // possible previous operations to avoid memory leaking
            for (int idx = 0; idx < m_clobUsedForAdd.size(); idx++)
            {
                CLOB clob =  m_clobUsedForAdd.get(idx);
                if (clob != null)
                {
                    clob.freeTemporary();
                }
            }
            m_clobUsedForAdd.clear();
            setAddPerformed(false);

            if (!bSkipInvalidate &&
                 Parameters.getInstance().invalidateCursorInFlushAdd())
            {
                invalidateCursor();
            }

        }
        else
        {
            ms_log.debug("flushAdd: starts. but no action needed.");
        }
    }

    void executeBatchAdd() throws SQLException
    {
        if (m_psAddStmtWithBNode != null)
        {
            m_psAddStmtWithBNode.executeBatch();
        }
    }

    synchronized boolean getDeletePerformed()
    {
        return m_bDeletePerformed;
    }


    synchronized boolean getAddPerformed()
    {
        return m_bAddPerformed;
    }


    private synchronized void setDeletePerformed(boolean deletePerformed)
    {
        m_bDeletePerformed = deletePerformed;
    }


    private synchronized void setAddPerformed(boolean addPerformed)
    {
        m_bAddPerformed = addPerformed;
    }


    /**
     * Tells the model base to prepare to add a triple to the database,
     * using an INSERT with the SDO_RDF_TRIPLE_S constructor into the
     * application table. The values passed in are already encoded.
     *
     * @param graphName
     *    Graph name, or <code>null</code> for default graph.
     * @param subject
     *    Encoded subject.
     * @param predicate
     *    Encoded predicate.
     * @param object
     *    Encoded object.
     * @param objectIsLiteral
     *    Indicates that the object input corresponds to a Jena Literal object.
     */
    synchronized void add (String graphName,
            String subject,
            String predicate,
            String object,
            boolean objectIsLiteral)
        throws SQLException
    {
        checkClosed();
        CLOB clobObj = null;
        if (m_psAddStmtWithBNode == null)
        {
            ms_log.fatal("add: add statement was not initalized with initStatements()");
            throw new SQLException("Unable to perform add because model is not properly initialized");
        }

        int index = 1;
        if (graphName == null)
        {
            m_psAddStmtWithBNode.setString(index++, m_szModelName);
        }
        else
        {
            // model name and graph name joined by ':'
            StringBuilder sbTmp = new StringBuilder(m_szModelName);
            sbTmp.append(":");
            sbTmp.append(graphName);
            m_psAddStmtWithBNode.setString(index++, sbTmp.toString());
            if (ms_log.isDebugEnabled())
            {
                ms_log.debug("add: with graph name case ", sbTmp.toString());
            }
        }

        m_psAddStmtWithBNode.setString(index++, subject);
        m_psAddStmtWithBNode.setString(index++, predicate);
        try
        {
            if (objectIsLiteral && object.getBytes().length > LIMIT)
            {
                clobObj = CLOB.createTemporary(m_oracle.getConnection(), false, CLOB.DURATION_SESSION);
                clobObj.setString(1, object);
                m_psAddStmtWithBNode.setClob(index++, clobObj);
                ms_log.debug("add: CLOB set.");
            }
            else
            {
                if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn())
                {
                    ms_log.debug("add: encoded object:", object);
                }
                m_psAddStmtWithBNode.setString(index++, object);
            }

            if( isNetworkOwnerDefined() )
            {
               m_psAddStmtWithBNode.setString(index++, m_networkOwner);
               m_psAddStmtWithBNode.setString(index, m_networkName);
            }

            // if there are pending remove operations, flush remove fist before
            // adding a triplet.
            if (getDeletePerformed())
            {
                flushDelete();
            }

            m_psAddStmtWithBNode.addBatch();
        }
        catch (SQLException ex)
        {
            if (clobObj != null)
            {
                clobObj.freeTemporary();
            }
            ms_log.debug("add: encoded graph name: ", graphName);
            ms_log.debug("add: encoded subject: ", subject);
            ms_log.debug("add: encoded predicate: ", predicate);
            ms_log.debug("add: encoded object: ", object);
            ms_log.debug("add: object is literal: ", objectIsLiteral);
            throw ex;
        }

        if (clobObj != null)
        {
            m_clobUsedForAdd.add(clobObj);
        }

        setAddPerformed(true);
    }


    /**
     * Tells the model base to delete an RDF triple from the database,
     * using a provided graph name.
     *
     * @param graphName
     *    Graph name, or <code>null</code> for default graph.
     * @param subject
     *    Encoded subject.
     * @param predicate
     *    Encoded predicate.
     * @param object
     *    Encoded object.
     * @param objectIsLiteral
     *    Indicates that the object input corresponds to a Jena Literal object.
     */
    synchronized void delete (String graphName,
            String subject,
            String predicate,
            String object,
            boolean objectIsLiteral)
        throws SQLException
    {
        CLOB clobObj = null;

        checkClosed();
        if (m_csRemoveStmt == null)
        {
            ms_log.fatal("delete: remove statement was not initalized with initStatements()");
            throw new SQLException("Unable to perform delete because model is not properly initialized");
        }

        // Set graph name.
        String modelAndGraphName;
        if (graphName == null)
        {
            modelAndGraphName = m_szModelName;
        }
        else
        {
            StringBuilder sbTmp = new StringBuilder(m_szModelName);
            sbTmp.append(":").append(graphName);
            modelAndGraphName = sbTmp.toString();
        }

        m_csRemoveStmt.setString(1, modelAndGraphName);
        m_csRemoveStmt.setString(2, subject);
        m_csRemoveStmt.setString(3, predicate);
        try
        {
            if (objectIsLiteral && object.getBytes().length > LIMIT)
            {
                clobObj = CLOB.createTemporary(m_oracle.getConnection(), false, CLOB.DURATION_SESSION);
                clobObj.setString(1, object);
                m_csRemoveStmt.setClob(4, clobObj);
            }
            else
            {
                m_csRemoveStmt.setString(4, object);
            }

            if (
                ms_log.isDebugEnabled() &&
                Parameters.getInstance().isSuperVerboseOn()
               )
            {
                ms_log.debug(String.format(
                    "delete: deleting sdo_rdf.GET_TRIPLE_ID('%s', '%s', '%s', '%s')",
                    modelAndGraphName, subject, predicate, object));
            }

            // if there are pending add operations, flush add fist before
            // removing a triplet.
            if (getAddPerformed())
            {
                flushAdd();
            }

            m_csRemoveStmt.execute();

            if (
                ms_log.isDebugEnabled() &&
                Parameters.getInstance().isSuperVerboseOn()
               )
            {
                try
                {
                    ms_log.debug("delete: triples deleted: " + m_csRemoveStmt.getInt(5));
                }
                catch (Exception e)
                { // just to perform silently
                }
            }
        }
        catch (SQLException ex)
        {
            if (clobObj != null)
            {
                clobObj.freeTemporary();
            }
            ms_log.debug("delete: encoded graph name: ", graphName);
            ms_log.debug("delete: encoded subject: ", subject);
            ms_log.debug("delete: encoded predicate: ", predicate);
            ms_log.debug("delete: encoded object: ", object);
            ms_log.debug("delete: object is literal: ", objectIsLiteral);
            throw ex;
        }

        if (clobObj != null)
        {
            if (getBatchSize() > 1)
                m_clobUsedForRem.add(clobObj);
            else
                clobObj.freeTemporary();
        }

        setDeletePerformed(true);
    }


    @Override
    public void rollbackTransaction() throws SQLException
    {
        rollbackTransaction(m_oracle);
    }


    protected synchronized void rollbackTransaction(Oracle oracle) throws SQLException
    {
        ms_log.debug("rollbackTransaction: invoked");
        oracle.rollbackTransaction();
        // we expect rollback can happen before flush when batch mode is on
        setDeletePerformed(false);
        setAddPerformed(false);
    }


    /**
     * Sanity check OracleModelBase related names.
     *
     * @param oracle
     *    An Oracle connection.
     *
     * @throws java.sql.SQLException
     */
    private void sanityCheckNames(Oracle oracle)
        throws SQLException
    {
        ms_log.debug("sanityCheckNames: start");

        ResultSet rs = null;
        String [] models;
        String [] rulebases;
        int idx;
        String stmt
            = "select dbms_assert.qualified_sql_name(?) from dual".intern();
        try
        {
            rs = oracle.executeQueryWithArg(stmt, m_szModelName);
            OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
            if (m_attachment != null)
            {
                models = m_attachment.getModels();
                rulebases = m_attachment.getRulebases();
                for (idx = 0; idx < models.length; idx++)
                {
                    rs = oracle.executeQueryWithArg(stmt, models[idx]);
                    OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
                }
                for (idx = 0; idx < rulebases.length; idx++)
                {
                    if (!"RDFS++".equalsIgnoreCase(rulebases[idx]))
                    {
                        rs = oracle.executeQueryWithArg(stmt, rulebases[idx]);
                        OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
                    }
                }
            }
            rs = oracle.executeQueryWithArg(stmt, m_szTableName);
            OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
            rs = oracle.executeQueryWithArg(stmt, m_szPrefixMappingTableName);
            OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
            rs = oracle.executeQueryWithArg(stmt, m_szRuleIndexName);
        }
        finally
        {
            OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
        }
        ms_log.debug("sanityCheckNames: end");
        return;
    }


    /**
     * Returns a comma-separated predicate list which includes the info from
     * this primary model and any attached model and entailment.
     *
     * @return A string with all VIDs.
     *
     * @throws java.sql.SQLException
     */
    String getPList() throws SQLException
    {
        if (ms_log.isDebugEnabled() && Parameters.getInstance().isVerboseDebugOn())
        {
            ms_log.debug("getPList: start");
        }

        if (m_csGetPListStmt == null)
        {
            throw new SQLException("getPList: pList statement has not been initialized.");
        }
        StringBuilder sb = new StringBuilder();
        String plist = null;
        int suc = -1;
        // Primary model
        synchronized (this)
        {
            checkClosed();
            m_csGetPListStmt.setString(2, "M_" + getModelName());
            if( isNetworkOwnerDefined() )
            {
               m_csGetPListStmt.setString(4, m_networkOwner);
               m_csGetPListStmt.setString(5, m_networkName);
            }
            m_csGetPListStmt.execute();
            plist = m_csGetPListStmt.getString(1);
            sb.append(plist);
            suc = m_csGetPListStmt.getInt(3);
        }
        if (ms_log.isDebugEnabled()
            && Parameters.getInstance().isVerboseDebugOn())
        {
            ms_log.debug("getPList: suc = " + suc + ", model = "
                + getModelName() + " = ", plist);
        }
        if (suc != 1)
        {
            throw new SQLException("getPList: failed");
        }
        // Attached models
        Attachment attachment = getAttachment();
        if (attachment != null)
        {
            String[] models = attachment.getModels();
            for (int idx = 0; idx < models.length; idx++)
            {
                synchronized (this)
                {
                    checkClosed();
                    m_csGetPListStmt.setString(2, "M_" + models[idx]);
                    if( isNetworkOwnerDefined() )
                    {
                       m_csGetPListStmt.setString(4, m_networkOwner);
                       m_csGetPListStmt.setString(5, m_networkName);
                    }
                    m_csGetPListStmt.execute();
                    plist = m_csGetPListStmt.getString(1);
                    sb.append(", ").append(plist);
                    suc = m_csGetPListStmt.getInt(3);
                }
                if (ms_log.isDebugEnabled()
                    && Parameters.getInstance().isVerboseDebugOn())
                {
                    ms_log.debug("getPList: suc = " + suc + ", model = "
                        + models[idx] + " = ", plist);
                }
                if (suc != 1)
                {
                    throw new SQLException("getPList: failed");
                }
             }
        }
        // Rulebases
        if (attachment != null && attachment.hasAnyRulebase())
        {
            synchronized (this)
            {
                checkClosed();
                m_csGetPListStmt.setString(2, "I_" + getEntailmentName());
                if( isNetworkOwnerDefined() )
                {
                   m_csGetPListStmt.setString(4, m_networkOwner);
                   m_csGetPListStmt.setString(5, m_networkName);
                }
                m_csGetPListStmt.execute();
                plist = m_csGetPListStmt.getString(1);
                sb.append(",").append(plist);
                suc = m_csGetPListStmt.getInt(3);
            }
            if (ms_log.isDebugEnabled()
                && Parameters.getInstance().isVerboseDebugOn())
            {
                ms_log.debug("getPList: suc = " + suc + ", idx = "
                    + getEntailmentName() + " = ", plist);
            }
            if (suc != 1)
            {
                throw new SQLException("getPList: failed");
            }
        }

        String szReturnVal = sb.toString();

        int iElementSize = 0;
        for (int idx = 0; idx < szReturnVal.length(); idx++)
        {
            if (szReturnVal.charAt(idx) == ',')
            {
                iElementSize++;
            }
        }

        // reject lists with 1000 or more separators
        if (iElementSize >= 1000)
        {
            if (ms_log.isDebugEnabled() && Parameters.getInstance().isVerboseDebugOn())
            {
                ms_log.debug("getPList: too many predicates " + iElementSize);
            }
            throw new SQLException("getPList: too many predicates");
        }

        return szReturnVal;
    }


    /**
     * Constructs the query that fetches the values (and their value IDs)
     * used in the given graphs of this model.
     *
     * @param encodedGraphNames
     *    Set of encoded graph names for query.  If empty or null, no
     *    graph restriction is applied. A <code>null</code> element stands
     *    for the default graph.
     *
     * @return Query used to retrieve the set of values for a given model.
     */
    private String buildPopulateCacheQuery(
        Set<String> encodedGraphNames)
    {
        String modelName = getModelName();
        StringBuilder query = new StringBuilder();

        StringBuilder whereClause = new StringBuilder();

        // parameter to oracle_orardf_res2vid needs to be the encoded graph
        String res2vidCompl = "";

        if (!getNetworkPrefix().equalsIgnoreCase("MDSYS."))
            res2vidCompl = ",null,null,'" + getNetworkOwner() +
                           "','" + getNetworkName() + "'";

        if ((encodedGraphNames != null) && (!encodedGraphNames.isEmpty()))
        {
            for (String encodedGraphName : encodedGraphNames)
            {
                if (encodedGraphName == null)
                {
                    continue;
                }

                if (whereClause.length() > 0)
                {
                    whereClause.append(", ");
                }
                else
                {
                    whereClause.append("G_ID in (");
                }

                whereClause
                    .append("oracle_orardf_res2vid(")
                    .append(formatURIForRes2Vid(encodedGraphName))
                    .append(res2vidCompl)
                    .append(")");
            }

            if (whereClause.length() > 0)
            {
                whereClause.append(") ");
            }

            // can be query on null graph and some named graphs.
            if (encodedGraphNames.contains(null))
            {
                if (whereClause.length() > 0)
                {
                    whereClause.append(" or ");
                }

                whereClause.append("G_ID is null ");
            }
        }
        else
        {
            whereClause.append("1=1");
        }

        query
            .append("  select /*+ ")
            .append(buildParallelHint())
            .append(" use_hash(a,v) */ ")

            .append("\n       v.value_id, value_id, v.value_type, ")
            .append("\n       v.value_name, v.literal_type, v.language_type ")

            .append("\nfrom ")
            .append("\n  (select val ")
            .append("\n   from ")
            .append("\n     (select start_node_id val ")
            .append("\n      from   " + getNetworkPrefix() + "rdfm_").append(modelName)
            .append("\n      where  ").append(whereClause)
            .append("\n      union all  ")
            .append("\n      select canon_end_node_id val ")
            .append("\n      from   " + getNetworkPrefix() + "rdfm_").append(modelName)
            .append("\n      where  ").append(whereClause)
            .append(")")
            .append("\n   group by val)   a, ")
            .append("\n  " + getNetworkPrefix() + "rdf_value$ v ")
            .append("\nwhere long_value is null ")
            .append("\n  and a.val = v.value_id ");

        return query.toString();
    }


    /**
     * Reads an integer system property.
     *
     * @param propertyName  property name.
     * @param defaultValue  default value if property is not defined,
     *                      if property is set but unreadable default value
     *                      is returned (no exception is raised).
     * @return int
     *      The system property as an integer or default value otherwise.
     */
    protected static int getSystemInt(
        String propertyName,
        int    defaultValue)
    {
        String value = System.getProperty(propertyName);

        if (value == null)
        {
            return defaultValue;
        }

        try
        {
            return Integer.parseInt(value);
        }
        catch(Exception ex)
        {
            if (ms_log.isDebugEnabled())
            {
               ms_log.warn(
               "unable to parse value for property '" + propertyName + "'");
            }

            return defaultValue;
        }
    }


    void populateCache()
        throws SQLException
    {
        populateCache(new HashSet<String>(), 4);
    }


    void populateCache(
        int numThreads)
        throws SQLException
    {
        populateCache(new HashSet<String>(), numThreads);
    }


    void populateCache(
        String encodedGraphName,
        int numThreads)
        throws SQLException
    {
        Set<String> graphs = new HashSet<String>();
        graphs.add(encodedGraphName);

        populateCache(graphs, numThreads);
    }


    /**
     * Issues query to fetch values in a model and passes them on to the
     * MidtierCache for retention.
     *
     * @param encodedGraphNames
     *     The graph names to be queried.  An empty set applies no graph
     *     restriction.
     * @param numThreads
     *     The number of threads to put into play for the bulk loading of
     *     values into the cache.
     */
    void populateCache(
        Set<String> encodedGraphNames,
        int numThreads)
        throws SQLException
    {
        if (m_oracle != null)
        {
            flushAdd();
            flushDelete();
        }
        MidtierCache mc = MidtierCache.getInstance();

        ms_log.debug("populateCache: start");
        int iThreads = numThreads ;
        int POPU_CACHE_BATCH_SIZE = getSystemInt(
                              "oracle.spatial.rdf.client.jena.pcbs",
                              16000);
        String []sArray = new String[POPU_CACHE_BATCH_SIZE];
        long []vidArray = new long[POPU_CACHE_BATCH_SIZE];

        if (ms_log.isDebugEnabled())
        {
            ms_log.debug("populateCache: POPU_CACHE_BATCH_SIZE " + POPU_CACHE_BATCH_SIZE);
            ms_log.debug("populateCache: iThreads " + iThreads);
        }

        String query = buildPopulateCacheQuery(encodedGraphNames);
        ResultSet rs = null;
        int rows = 0;

        try
        {
            if(Parameters.getInstance().getInRegression())
            {
                ms_log.info("populateCache: start query");
            }

            rs = m_oracle.executeQuery(query);

            if(Parameters.getInstance().getInRegression())
            {
                ms_log.info("populateCache: done query");
            }

            long lStartTime = System.currentTimeMillis();
            long lTimeSpentOnReadingData = 0;
            long lTimeSpentOnPC = 0;
            rs.setFetchSize(10000);
            for (;;)
            {
                int idxArray;
                int count = 0;
                // Fill the value string array for this iteration
                long lStartReadTime = System.currentTimeMillis();
                for (idxArray = 0; idxArray < POPU_CACHE_BATCH_SIZE && (rs.next()); idxArray++)
                {
                    String vname = rs.getString("VALUE_NAME");
                    String vtype = rs.getString("VALUE_TYPE");
                    String ltype = rs.getString("LITERAL_TYPE");
                    String lang_type = rs.getString("LANGUAGE_TYPE");
                    long vid = rs.getLong("VALUE_ID");
                    Integer idx = null;
                    if (ltype != null)
                    {
                        idx = mc.putInTypeMap(ltype);
                    }
                    else if (lang_type != null)
                    {
                        idx = mc.putInTypeMap("@" + lang_type);
                    }
                    StringBuilder val = new StringBuilder();
                    if (vtype.equals("UR"))
                    {
                        val.append("<").append(vname).append(">");
                    }
                    else if (vtype.equals("BN"))
                    {
                        // stripped of its model prefix, as the batch iterator's lookup does
                        val.append("_:").append(vname.substring(vname.indexOf('m', 3) + 1));
                    }
                    else
                    {
                        val.append("\"").append(vname).append("\"");
                    }

                    vidArray[idxArray] = vid;
                    sArray[idxArray] = val.append(idx == null ? "" : idx.toString()).toString();
                    count++;
                }
                long lEndReadTime = System.currentTimeMillis();

                lTimeSpentOnReadingData = lTimeSpentOnReadingData -
                    lStartReadTime + lEndReadTime;

                if (count == 0)
                {
                    if (ms_log.isInfoEnabled() && Parameters.getInstance().getInRegression())
                    {
                        ms_log.info("populateCache: total time spent on " +
                            "          reading (ms) ",
                            lTimeSpentOnReadingData);
                        ms_log.info("populateCache: total time spent on " +
                            "cache maintenance (ms) ",
                            lTimeSpentOnPC);
                    }

                    ms_log.debug("populateCache: elapsed time from query exe (ms) = " + (System.currentTimeMillis() - lStartTime));
                    break;
                }
                CachePopulator.populateInParallel(mc, iThreads, sArray, vidArray, count);

                long lAfterPC = System.currentTimeMillis();

                lTimeSpentOnPC = lTimeSpentOnPC -
                    lEndReadTime + lAfterPC;

                if(Parameters.getInstance().showDetailedCacheStats())
                {
                    rows++;
                    if(rows%50000 == 0)
                    {
                        ms_log.debug("populateCache:" + rows);
                        ms_log.debug("populateCache: elapsed time from query exe (ms) = " + (System.currentTimeMillis() - lStartTime));
                    }

                    if(rows%1000000 == 0 && ms_log.isDebugEnabled())
                    {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);

                        MidtierCache.getInstance().printStats(pw);
                        ms_log.debug(sw.toString());
                    }
                }
            }
        }
        catch (SQLException e)
        {
            ms_log.debug("populateCache: Exception thrown:", e);
        }
        finally
        {
            OracleSemIterator.quietlyCloseResultSet(rs);
            rs = null;
        }

        ms_log.debug("populateCache: done");
    }


    /**
     * Construct an index for applicaton table with the default options
     * (COMPRESS 1 NOLOGGING).
     *
     * @exception java.sql.SQLException Thrown when execution fails.
     */
    @Override
    public synchronized void createApplicationTableIndex() throws SQLException
    {
        createApplicationTableIndex(null);
    }


    /**
     * Construct an index for applicaton table. The compression level and clause
     * information are accepted from the caller. If not provided, a default
     * setting is used.
     * @param options Index options.
     *
     * @exception java.sql.SQLException Thrown when execution fails.
     */
    @Override
    public synchronized void createApplicationTableIndex(String options) throws SQLException
    {
        if(isDB_19_3_OrAfter() && ! isMDSYSnetwork())
        {
           ms_log.debug("createApplicationTableIndex: no need for databases 19.3 and beyond with private newtork.");
           return;
        }

        ms_log.debug("createApplicationTableIndex: start");
        if (options == null)
        {
            options = "COMPRESS 1 NOLOGGING";
        }

        options = options.toUpperCase();

        if (!options.contains("COMPRESS"))
        {
            options = "COMPRESS 1 " + options;
        }

        if (!options.contains("NOLOGGING"))
        {
            options = options + " NOLOGGING";
        }

        StringBuilder createIndexStr = new StringBuilder();
        createIndexStr.append("CREATE INDEX ").append(m_szTableIndexName);
        createIndexStr.append(" ON ").append(getQualifiedApplicationTableName()).append(" app ");
        createIndexStr.append("(bitand(app.").append(m_szColumnName);
        createIndexStr.append(".rdf_m_id, 79228162514264337593543950335-4294967295)/4294967296, ");
        createIndexStr.append(" app.").append(m_szColumnName).append(".rdf_s_id, ");
        createIndexStr.append(" app.").append(m_szColumnName).append(".rdf_p_id, ");
        createIndexStr.append(" app.").append(m_szColumnName).append(".rdf_c_id) ");
        createIndexStr.append(options);

        try
        {
            m_oracle.executeUpdate(createIndexStr.toString());
        }
        catch (SQLException ex)
        {
            if (ex.getErrorCode() == ORA_NAME_ALREADY_USED)
            {
                ms_log.debug("createApplicationTableIndex: exception", ex);
            }
            else
            {
                if (ex.getErrorCode() == 904)
                {
                    ms_log.debug("createApplicationTableIndex: exception", ex);
                }
                else
                {
                    throw ex;
                }
            }
        }
        ms_log.debug("createApplicationTableIndex: end");
        return;
    }

    /**
     * Drop the index built on top of the application table.
     *
     * @exception java.sql.SQLException Thrown when execution fails.
     */
    @Override
    public synchronized void dropApplicationTableIndex() throws SQLException
    {
        ms_log.debug("dropApplicationTableIndex: start");

        if(isDB_19_3_OrAfter() && ! isMDSYSnetwork())
        {
           ms_log.debug("dropApplicationTableIndex: no need for databases 19.3 and beyond with private network.");
           ms_log.debug("dropApplicationTableIndex: done");
           return;
        }

        try
        {
            m_oracle.executeUpdate("DROP INDEX " + getApplicationTableIndexName());
        }
        catch (SQLException e)
        {
            return;
        }
        finally
        {
            ms_log.debug("dropApplicationTableIndex: done");
        }
    }


    /**
     * Returns true if no additional models are attached to this model.
     *
     * @return true if there are no attached models, false otherwise
     */
    boolean hasSingleModel()
    {
        if (m_attachment != null && m_attachment.getModels().length > 0)
        {
            return false;
        }
        return true;
    }


    /**
     * Returns false or true depending on whether this model includes
     * some rulebase.
     *
     * @return true or false depending on if this model contains some rulebase
     */
    boolean hasNoRulebases()
    {
        if (m_attachment != null && m_attachment.getRulebases().length > 0)
        {
            return false;
        }
        return true;
    }


    /**
     * Returns a string of rule base name list, which is needed for query.
     *
     * @return a string of rule base name list
     */
    String getRulebaseNameListForQuery()
    {
        StringBuilder sb = new StringBuilder();
        String[] attachedRulebases;

        if (m_attachment != null && m_attachment.hasAnyRulebase())
        {
            attachedRulebases = m_attachment.getRulebases();
            sb.append("sdo_rdf_rulebases(");
            for (int idx = 0; idx < attachedRulebases.length; idx++)
            {
                if (idx > 0)
                {
                    sb.append(",");
                }
                sb.append("'").append(attachedRulebases[idx]).append("'");
            }
            sb.append(")");
        }
        else {
            sb.append("null");
        }

        return sb.toString();
    }


     /**
     * Returns a string array of the attached rule base names.
     *
     * @return a string array of rule base name list
     */
    String[] getRulebaseNameInStrArray()
    {
        List<String> rulebases = new LinkedList<String>();

        if (m_attachment != null && m_attachment.hasAnyRulebase())
        {
            String[] attachedRulebases = m_attachment.getRulebases();
            for (int idx = 0; idx < attachedRulebases.length; idx++)
            {
                rulebases.add(attachedRulebases[idx]);
            }
        }

        return rulebases.toArray(new String[rulebases.size()]);
    }


     /**
     * Returns entailment name, which can be used to find out the entailed
     * graph. It is the value of m_szRuleIndexName if the attachment has
     * rulebases, and null otherwise.
     *
     * @return name used to find the entailed graph.
     */
    @Override
    String getEntailmentName()
    {
        if (m_attachment == null)
        {
            return null;
        }

        if (!(m_attachment.hasAnyRulebase())
            || m_attachment.getRulebases().length <= 0)
        {
            return null;
        }
        else
        {
            return m_szRuleIndexName;
        }
    }



    /**
     * Returns a string array of models, which including the primary model name
     * and all models stored in attachment.
     *
     * @return a string array of model names.
     */
    String[] getModelNamesInStrArray()
    {
        List<String> models = new LinkedList<String>();

        models.add(getModelName());
        if (m_attachment != null)
        {
            String[] attachedModels = m_attachment.getModels();

            for (int idx = 0; idx < attachedModels.length; idx++)
            {
                models.add(attachedModels[idx]);
            }
        }

        return models.toArray(new String[models.size()]);
    }


    /**
     * Returns a string of model name list, which is needed for query
     *
     * @return a string of model name list
     */
    String getModelNameListForQuery()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("'").append(getModelName()).append("'");

        if (m_attachment != null)
        {
            String[] attachedModels = m_attachment.getModels();

            for (int idx = 0; idx < attachedModels.length; idx++)
            {
                sb.append(",'").append(attachedModels[idx]).append("'");
            }
        }

        return sb.toString();
    }


    /**
     * Try to get the application table name from the RDF_MODEL$ view. If
     * the model is not found there, the given default table name is returned.
     * @param oracle Oracle instance
     * @param modelName Model name for the application table.
     * @param defTableName Default table name.
     * @exception java.sql.SQLException Thrown when execution fails.
     * @return Application table name.
     *
     */
    private String getAppTableNameIfAvailable(Oracle oracle, String modelName,
                                              String defTableName)
    throws SQLException
    {
        ResultSet rsModel = null;
        m_szColumnName = "TRIPLE";

        try
        {
            rsModel = oracle.executeQueryWithArg(
                            "SELECT TABLE_NAME, COLUMN_NAME FROM " +
                            getNetworkPrefix() + "RDF_MODEL$ WHERE MODEL_NAME=?",
                            modelName);

            if (rsModel.next())
            {
                defTableName = rsModel.getString(1);
                // The column name from RDF_MODEL$ is not double quoted,
                // so quote it here.
                m_szColumnName = "\"" + rsModel.getString(2) + "\"";
                if (ms_log.isDebugEnabled()
                    && Parameters.getInstance().isVerboseDebugOn())
                {
                    ms_log.debug("application table exists. TableName "
                    + defTableName);
                    ms_log.debug("application table exists. ColName " +
                    m_szColumnName);
                }
            }
        }
        finally
        {
            OracleSemIterator.quietlyCloseResultSetAndStmt(rsModel);
        }

        return defTableName;
    }

    /**
     * Returns the database owner of the primary model's application table.
     *
     * @param oracle instance of Oracle connection
     * @return the database owner of the primary model's application table.
     * @throws java.sql.SQLException
     */
    private String getSchemaForPrimaryModel(Oracle oracle)
        throws SQLException
    {
       if (m_szModelName == null)
       {
           ms_log.debug("getSchemaForPrimaryModel: null model name, "
               + "returning JDBC connection user");
           return(oracle.getUsername());
       }

       // if network owner is defined and the network is not MDSYS, return it.
       if( isNetworkOwnerDefined() && !isMDSYSnetwork() )
       { return m_networkOwner; }

       String query = "select OWNER from MDSYS.RDF_MODEL$ where MODEL_NAME=?";

       String schema = null;
       ResultSet results = null;
       try
       {
           results = oracle.executeQueryWithArg(query, m_szModelName);
           if ( results.next() )
           {
               schema = results.getString(1);
               if (ms_log.isDebugEnabled()
                   && Parameters.getInstance().isVerboseDebugOn())
               {
                   ms_log.debug("getSchemaForPrimaryModel: owner for " + "'"
                       + m_szModelName + "'" + " is " + "'" + schema + "'");
               }
           }
           else
           {
                // model info is not available, and we will assume it is a
                // non-existing virtual model.
                schema = m_oracle.getUsername();
                if (ms_log.isDebugEnabled()
                    && Parameters.getInstance().isVerboseDebugOn())
                {
                    ms_log.debug("getSchemaForPrimaryModel: model " + "'" +
                    m_szModelName + "'" + " not found, returning JDBC " +
                    "connection user");
                }
           }
       }
       finally
       {
           OracleSemIterator.quietlyCloseResultSetAndStmt(results);
       }

       return schema;
    }


    /**
     * Create a VM if there is no one available
     * @return the name of the VM
     */
    @Override
    String createVirtualModelIfAbsent() throws SQLException {

        return createVirtualModelIfAbsent( m_oracle );
    }
    String createVirtualModelIfAbsent( Oracle oracle ) throws SQLException
    {
        if (!hasVirtualModel() && hasSingleModel()
            && (getAttachment() == null || getAttachment().getRulebases() == null || getAttachment().getRulebases().length == 0))
        {
            return null;
        }

        String networkInfoCompl = "";

        if( m_networkOwner != null )
        {
          networkInfoCompl = ",network_owner=>'" + m_networkOwner + "'";

          if( m_networkOwner.equalsIgnoreCase("MDSYS") )
             networkInfoCompl = networkInfoCompl + ",network_name=>null";
          else
             networkInfoCompl = networkInfoCompl + ",network_name=>'" + m_networkName + "'";
        }

        String callStr = "";
        String VMName = null;
        try
        {
            if (m_szVMName != null)
            {
                VMName = m_szVMName;
            }
            else if(this.getAttachment() == null){
                VMName = getVMNameForModelRB(new String[0], new String[0]);
            }
            else
            {
                VMName = getVMNameForModelRB(this.getAttachment().getModels(),
                    this.getAttachment().getRulebases());
            }
            if (VMName == null)
            {
                ms_log.debug("createVirtualModelIfAbsent: " +
                    "VM not found for the model/RB combination");
                VMName = m_szModelName + "_VM_0";
            }
            else
                if (hasReadPrivilegeOnVM(VMName))
                {
                    ms_log.debug("createVirtualModelIfAbsent: " +
                        "VM found for model/RB combination, exiting: " +
                        VMName);
                    return VMName;
                }

            callStr = "BEGIN SEM_APIS.CREATE_VIRTUAL_MODEL(?, SEM_MODELS(" +
                getModelNameListForQuery() + "), " +
                getRulebaseNameListForQuery();
            callStr += networkInfoCompl;
            callStr += "); END;";

            oracle.executeCall(callStr, VMName);
        }
        catch ( SQLException e )
        {
            ms_log.debug("getVirtualModel: exception thrown while " +
                "creating a virtual model:", e.getMessage());
            if (e.getErrorCode() != ORA_VM_WITH_SAME_NAME_EXISTS
                && e.getErrorCode() != ORA_NAME_ALREADY_USED)
            {
                throw e;
            }
            ms_log.debug("getVirtualModel: virtual model exists with " +
                "the same name" + VMName);

            // Pick the next free <model>_VM_<n> name
            String sel = "SELECT max(n)+1 " + " FROM " +
                "(SELECT to_number(SUBSTR(virtual_model_name, " +
                "INSTR(virtual_model_name,'_',-1,1)+1)) n " +
                " FROM " + getNetworkPrefix() +
                "sem_vmodel_datasets WHERE virtual_model_name LIKE '" +
                m_szModelName + "_VM%') ";

            if (ms_log.isDebugEnabled()
                && Parameters.getInstance().isSuperVerboseOn())
            {
                ms_log.debug("getVirtualModel:" + sel);
            }

            ResultSet rset = null;
            int nextVMID;
            try
            {
                rset = oracle.executeQuery(sel);
                if (rset.next())
                {
                    nextVMID = rset.getInt(1);
                }
                else
                {
                    throw new SQLException(
                       "No virtual models found : " + VMName);
                }
            }
            finally
            {
                OracleSemIterator.quietlyCloseResultSetAndStmt(rset);
            }
            ms_log.debug("getVirtualModel: new VM Sequence ID = " + nextVMID);

            VMName = m_szModelName + "_VM_" + nextVMID;
            try
            {
                oracle.executeCall(callStr, VMName);
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }

        return VMName;
    }


    /**
     * Find the name of the entailment for the specific combination
     * of the ontologies/rule bases.
     * @param modelNames Array of the names of the attached models.
     * @param rulebaseNames Array of the names of rule bases.
     * @return the entailment name, or null if none is found
     */
    String getEntailmentNameForModelRB(String[] modelNames,
                                       String[] rulebaseNames)
        throws SQLException
    {
        StringBuilder sb = new StringBuilder();
        int iCountAdjust = 0;
        sb.append("select index_name from ( select m.index_name, "
            + "count(mr.index_name) mr_count from ( SELECT m0.index_name "
            + "index_name FROM ");

        String vmName = null;
        for (int i = 0; i < modelNames.length + 1; i++)
        {
            if (i > 0)
            {
                sb.append(", ");
            }
            sb.append(" " + getNetworkPrefix() + "SEM_RULES_INDEX_DATASETS m").append(i);
        }
        for (int i = 0; i < rulebaseNames.length; i++)
        {
            sb.append(", " + getNetworkPrefix() + "SEM_RULES_INDEX_DATASETS r").append(i);
        }
        sb.append(" WHERE ");

        for (int i = 0; i < modelNames.length + 1; i++)
        {
            if (i > 0)
            {
                sb.append(" AND m").append(i).append(".index_name = m0.index_name ");
                sb.append(" AND ");
            }
            if (i == modelNames.length)
                sb.append(" m").append(i).append(".data_type = 'MODEL' and ")
                .append("m").append(i).append(".data_name = '").append(
                    m_szModelName.toUpperCase()).append("'");
            else
                sb.append(" m").append(i).append(".data_type = 'MODEL' and ")
                .append("m").append(i).append(".data_name = '").append(
                    modelNames[i].toUpperCase()).append("'");
        }
        for (int i = 0; i < rulebaseNames.length; i++)
        {
            sb.append(" AND ");
            sb.append(" r").append(i).append(".data_type = 'RULEBASE' and ")
                .append("r").append(i).append(".data_name = '").append(
                    rulebaseNames[i].toUpperCase()).append("'");
            sb.append(" AND r").append(i).append(".index_name = m0.index_name ");
        }
        // We need to make sure there is only one SEM_INDEX corresponds to rule bases
        sb.append(" ) m, " + getNetworkPrefix() + "sem_rules_index_datasets mr "
            + "where mr.index_name = m.index_name group by m.index_name");
        sb.append(" ) where mr_count = "
            + (modelNames.length + rulebaseNames.length + 1 + iCountAdjust));

        ms_log.debug("getEntailmentNameForModelRB: " + " " + sb.toString());
        ResultSet rs = null;

        try
        {
            rs = m_oracle.executeQuery(sb.toString());

            if (rs.next())
            {
                vmName = rs.getString(1);
                ms_log.debug("getEntailmentNameForModelRB: index_name: " + vmName);
            }
            else
            {
                ms_log.debug("getEntailmentNameForModelRB: no rows returned");
                vmName = null;
            }

            if (rs.next())
            {
                ms_log.debug("getEntailmentNameForModelRB: more than one index_name returned");
                // Only one entailment is expected.
                throw new SQLException("More than one entailment found for this models/rulebases combination!");
            }
        }
        finally
        {
            OracleSemIterator.quietlyCloseResultSet(rs);
        }

        return vmName;
    }


    /**
     * Find the name for the VM for the specific combination
     * of the ontologies/rule bases.
     * @param modelNames Array of the names of ontologies used for the VM.
     * @param rulebaseNames Array of the names of rule bases used for the VM.
     * @return the virtual model name, or null if none is found
     */
    String getVMNameForModelRB(String[] modelNames, String[] rulebaseNames)
        throws SQLException {
        StringBuilder sb = new StringBuilder();
        int iCountAdjust = 0;
        sb.append("select vm_name from ( select m.vm_name, "
            + "count(mr.virtual_model_name) mr_count from ( SELECT m0.virtual_model_name "
            + "vm_name FROM ");

        String vmName = null;
        for (int i = 0; i < modelNames.length + 1; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(" " + getNetworkPrefix() + "SEM_VMODEL_DATASETS m").append(i);
        }
        for (int i = 0; i < rulebaseNames.length; i++) {
            sb.append(", " + getNetworkPrefix() + "SEM_VMODEL_DATASETS r").append(i);
        }
        sb.append(" WHERE ");

        for (int i = 0; i < modelNames.length + 1; i++) {
            if (i > 0) {
                sb.append(" AND m").append(i).append(
                    ".virtual_model_name = m0.virtual_model_name ");
                sb.append(" AND ");
            }
            if (i == modelNames.length) {
                sb.append(" m").append(i).append(".data_type = 'MODEL' and ").
                    append("m").append(i).append(".data_name = '").append(
                    m_szModelName.toUpperCase()).append("'");
            } else {
                sb.append(" m").append(i).append(".data_type = 'MODEL' and ").
                    append("m").append(i).append(".data_name = '").append(
                    modelNames[i].toUpperCase()).append("'");
            }
        }
        for (int i = 0; i < rulebaseNames.length; i++) {
            iCountAdjust = 1;
            sb.append(" AND ");
            sb.append(" r").append(i).append(".data_type = 'RULEBASE' and ").
                append("r").append(i).append(".data_name = '").append(
                rulebaseNames[i].toUpperCase()).append("'");
            sb.append(" AND r").append(i).append(
                ".virtual_model_name = m0.virtual_model_name ");
        }
        // We need to make sure there is only one SEM_VMODEL corresponds to rule bases
        sb.append(" ) m, " + getNetworkPrefix() + "sem_vmodel_datasets mr " +
                  "where mr.virtual_model_name = m.vm_name group by m.vm_name");
        sb.append(" ) where mr_count = " +
            (modelNames.length + rulebaseNames.length + 1 + iCountAdjust));

        ms_log.debug("getVMNameForModelRB: " + " " + sb.toString());
        ResultSet rs = null;

        try {
            rs = m_oracle.executeQuery(sb.toString());

            if (rs.next()) {
                vmName = rs.getString(1);
                ms_log.debug("getVMNameForModelRB: vmName: " + vmName);
            }
            else {
                ms_log.debug("getVMNameForModelRB: no rows returned");
                vmName = null;
            }

            if (rs.next()) {
                ms_log.debug("getVMNameForModelRB: more than one virtual model returned");
                // Only one VM is expected.
                throw new SQLException("More than one virtual model found for this models/rulebases combination!");
            }
        } finally {
            OracleSemIterator.quietlyCloseResultSet(rs);
        }

        return vmName;
    }



    /**
     * Checks whether the current user can read the given virtual model.
     * @param VMName
     * @return true if the virtual model view can be queried
     * @throws SQLException
     */
    boolean hasReadPrivilegeOnVM(String VMName) throws SQLException {
        ResultSet rs = null;

        String schema = "MDSYS";
        String semV = "SEMV_";

        if( isNetworkOwnerDefined() && !isMDSYSnetwork())
        {
          schema = m_networkOwner;
          semV  = m_networkName + "#SEMV_";
        }

        try {
            rs = m_oracle.executeQuery(
                    "select count(1) from " + schema + ".\"" + semV + VMName.toUpperCase() + "\" where rownum<=1");
            ms_log.debug("hasReadPrivilegeOnVM: true for " + VMName);

            return true;
        } catch (SQLException sqle) {
            ms_log.debug("hasReadPrivilegeOnVM: false for " + VMName, sqle);

            return false;
        } finally {
            OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
        }
    }


    /**
     * This method will use the given VM name, if it is set. Otherwise,
     * it will try to retrieve a VM name, and if not retrieved, it will
     * create a new one.
     *
     * @param vmName
     * @throws java.sql.SQLException
     */
    void useVirtualModel(String vmName) throws SQLException {
        try {
            if (vmName != null) {
                if (!hasReadPrivilegeOnVM(vmName)) {
                    try {
                        setVMName(createVirtualModelIfAbsent());
                    } catch (SQLException sqle) {
                        throw new SQLException("Error while checking access" +
                            " privilege on given virtual model name. Also " +
                            "cannot create one either: " + vmName);
                    }
                } else {
                    setVMName(vmName);
                }
            } else {
                setVMName(createVirtualModelIfAbsent());
            }
        } catch (Exception ex) {
            throw ex;
        }
    }


    @Override
    boolean isValidModel() throws SQLException {
        return this.isValidModel(m_oracle);
    }


    /**
     * Performs a simple check to ensure a model is at least valid.
     * A negative model ID marks the model as a read-only virtual model.
     * @throws SQLException
     *    If database access fails
     * @return
     *    true if it is a valid model or virtual model, and false otherwise.
     */
    synchronized boolean isValidModel(Oracle oracle) throws SQLException
    {
        ms_log.debug("isValidModel: start");
        boolean valid = false;

        ResultSet rset = null;
        String szMID = null;
        PreparedStatement ps = null;
        try
        {
            ps = oracle.getConnection().prepareStatement("SELECT model_id " +
                "FROM " + getNetworkPrefix() +
                "RDF_MODEL$ WHERE MODEL_NAME=:1");

            ps.setString(1, m_szModelName);
            rset = ps.executeQuery();
            valid = rset.next();
            if (valid)
            {
                szMID = rset.getString(1);
            }
        }
        finally
        {
            ms_log.debug("isValidModel: quietlyCloseResultSetAndStmt for both");
            OracleSemIterator.quietlyCloseResultSet(rset);
            OracleSemIterator.quietlyCloseStmt(ps);
        }

        if (ms_log.isDebugEnabled())
        {
            ms_log.debug("isValidModel: model '" + m_szModelName + "' is "
                + (valid ? "VALID" : "NOT VALID") + " modelID " + szMID);
        }

        int iMID = 0;
        try
        {
            iMID = Integer.parseInt(szMID);
        }
        catch (Throwable t)
        {
            ms_log.debug("isValidModel: got an illegal model ID ", szMID);
        }

        if (iMID < 0)
        {
            ms_log.debug("isValidModel: set m_bUseVirtualModel true");
            m_bUseVirtualModel = true;
            m_szVMName = m_szModelName;
            m_bReadOnly = true;
        }
        ms_log.debug("isValidModel: end = " + valid);
        return valid;
    }


    /**
     * Check if the versions of DB
     * @param version version in the string
     * @return if it matches
     * @throws java.sql.SQLException
     */
    boolean isDBVersion(Oracle oracle, String version)
        throws SQLException
    {

         ResultSet rsVersion = null;
         boolean matches = false;
         try
         {
            rsVersion = oracle.executeQuery(
                "select 1  " + "from v$version " +
                "where banner like '%" + version + "%'");
            if (rsVersion.next())
            {
                matches = true;
                ms_log.debug("GraphOracleSem: v" + version );
            }
            else
            {
                ms_log.debug("GraphOracleSem: not v" + version);
            }
         }
         catch (SQLException sqle)
         {
            ms_log.error("GraphOracleSem: get version ", sqle);
         }
         finally
         {
            OracleSemIterator.quietlyCloseResultSetAndStmt(rsVersion);
         }
         return matches;
    }

    /**
     * Drop the model and its application table.
     *
     * @exception java.sql.SQLException Thrown when execution fails
     */
    @Override
    public synchronized void dropTables() throws SQLException
    {
        ms_log.debug("dropTables: start");
        if (isReadOnly())
        {
            ms_log.debug(" readonly is true, not allowed to add");
            throw new SQLException("Cannot modify a readonly model!");
        }

        int MODEL_DOES_NOT_EXIST = 13199;
        int TABLE_OR_VIEW_DOES_NOT_EXIST = 942;

        try
        {
           if( isNetworkOwnerDefined() )
           {
              if( isMDSYSnetwork() )
                m_oracle.executeCall("BEGIN sem_apis.drop_sem_model(?,network_owner=>'" + m_networkOwner + "',network_name=>null); END;", m_szModelName);
              else
                m_oracle.executeCall("BEGIN sem_apis.drop_sem_model(?,network_owner=>'" + m_networkOwner + "',network_name=>'" + m_networkName + "'); END;", m_szModelName);
           }
           else
              m_oracle.executeCall("BEGIN SDO_RDF.DROP_RDF_MODEL(?); END;", m_szModelName);
        }
        catch (SQLException ex)
        {
            // errors while dropping the model are ignored
            if (ex.getErrorCode() == MODEL_DOES_NOT_EXIST)
            {

            }
        }

        if(isDB_19_3_OrAfter() && ! isMDSYSnetwork())
        {
            //private network
        }
        else
        {
          try
          {
             m_oracle.executeUpdate("DROP TABLE " + getQualifiedApplicationTableName());
          }
          catch (SQLException ex)
          {
            if (ex.getErrorCode() != TABLE_OR_VIEW_DOES_NOT_EXIST)
            {
                ms_log.warn("dropTables: could not drop application table " + getQualifiedApplicationTableName(), ex);
            }
          }
        }

        getPrefixMapping().dropTable();

        modelID = 0;
    }


    /**
     * Create the application table (unless a private network on 19.3 or later
     * is used), the model, its index and the prefix mapping table.
     *
     * @param nologging true to create the table with NOLOGGING
     *
     * @exception java.sql.SQLException Thrown when execution fails
     */
    @Override
    public synchronized void createTables(boolean nologging)
        throws SQLException
    {
        ms_log.debug("createTables: start");

        String logging = nologging ? "NOLOGGING" : "";
        String tableName = getApplicationTableName();

        if (isDB_19_3_OrAfter() && ! isMDSYSnetwork())
        {
            //private network
        }
        else
        {
          try
          {
              ms_log.debug("createTable: new table ", tableName);
              if (nologging)
              {
                  ms_log.debug("createTable: nologging is selected");
              }
              else
              {
                  ms_log.debug("createTable: nologging is not selected");
              }
              m_oracle.executeUpdate("CREATE TABLE " + tableName +
                                     "(triple SDO_RDF_TRIPLE_S)" +
                                     " storage(initial 8M" +
                                     " next 8M)" + " " +
                                     Parameters.getInstance().getAdvancedCompressOption() +
                                     " " + logging);
              ms_log.debug("createTable: succeed in new table ", tableName);
          }
          catch (SQLException ex)
          {
              if (ex.getErrorCode() == ORA_NAME_ALREADY_USED)
              {
                  ms_log.debug("createTable: exception", ex);
              }
              else
              {
                  throw ex;
              }
           }
       }

       try
       {
          if( isNetworkOwnerDefined() )
          {
              if( isMDSYSnetwork() )
                m_oracle.executeCall("BEGIN sem_apis.create_sem_model(?,?,'triple',network_owner=>'" + m_networkOwner + "',network_name=>null); END;", m_szModelName, tableName);
              else
                m_oracle.executeCall("BEGIN sem_apis.create_sem_model(?,?,'triple',network_owner=>'" + m_networkOwner + "',network_name=>'" + m_networkName + "'); END;", m_szModelName, tableName);
          }
          else
             m_oracle.executeCall("BEGIN sem_apis.create_sem_model(?,?,'triple'); END;", m_szModelName, tableName);
       }
       catch (SQLException ex)
       {
           if (ex.getErrorCode() == ORA_NAME_ALREADY_USED)
           {
               ms_log.debug("createModel: exception", ex);
           }
           else
           {
               throw ex;
           }
       }

       try
       {
           createApplicationTableIndex();
           getPrefixMapping().createTable();
           getPrefixMapping().ensureInitialized();
           retrieveModelId(m_oracle);
       }
       catch (SQLException ex)
       {
            ms_log.debug("createTables: exception retrieving model ID", ex);
       }
    }


   /**
    * Erase a model and all of its data, then create it again. This is
    * equivalent to calling dropTables() followed by createTables().
    *
    * @exception java.sql.SQLException Thrown when execution fails
    */
    public synchronized void eraseAndCreate(boolean nologging) throws SQLException
    {
        dropTables();
        createTables(nologging);
    }


    /**
     * Format the URI to pass to SEM APIs for the first argument for
     * <code>RES2VID</code>.  We handle here the possibility that the
     * user already has enclosed the URI within angle brackets.
     *
     * @param encodedURI
     *    The URI to encode
     *
     * @return
     *    The single quote to give to oracle_orardf_res2vid SQL procedure.
     */
    String formatURIForRes2Vid (String encodedURI)
    {
        StringBuilder sb = new StringBuilder();
        if (encodedURI.startsWith("<") && encodedURI.endsWith(">"))
        {
            encodedURI = encodedURI.substring(1, encodedURI.length() - 1);
        }
        sb.append("'").append(encodedURI.replace("'", "''")).append("' ");
        return sb.toString();
    }


    CharSequence buildParallelHint()
    {
        StringBuilder sb = new StringBuilder(buildDOPHint());
        sb.append(buildODSHint());

        return sb;
    }


    CharSequence buildDOPHint()
    {
        int dop = getDOP();

        if (dop < 0)
        {
            // no parallel hint
            return "";
        }

        if (dop == 1)
        {
            return "";
        }
        else if (dop == 0)
        {
            return " parallel(AUTO) ";
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            sb.append(" parallel(").append(dop).append(") ");
            return sb;
        }
    }


    CharSequence buildODSHint()
    {
        int ods = getODS();

        if (ods < 0 || ods >= 11)
        {
            // out of range: no hint
            return "";
        }
        else if (ods == 2)
        {
            return "";
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            sb.append(" dynamic_sampling(").append(ods).append(") ");
            return sb;
        }
    }


    /**
     * Enable parallel DML and query.
     */
    StringBuilder applyDOPSettings(CharSequence query)
    {
        int dop = getDOP();

        if (dop < 0)
        {
            // do not apply any parallel settings
            if (StringBuilder.class.isInstance(query))
                return (StringBuilder)query;
            else
                return new StringBuilder(query);
        }

        StringBuilder parallelQuery = new StringBuilder();

        parallelQuery.append("begin ");

        parallelQuery.append(
            " begin execute immediate 'alter session enable parallel dml'; ");
        parallelQuery.append(
            " exception when others then null; end; ");

        if (dop > 0)
        {
            parallelQuery.append(
                " begin execute immediate 'alter session force parallel dml parallel ");
            parallelQuery.append(dop);
            parallelQuery.append("'; exception when others then null; end; ");
        }

        parallelQuery.append(query);
        parallelQuery.append(
            " begin execute immediate 'alter session disable parallel dml'; ");
        parallelQuery.append(
            " exception when others then null; end; ");
        if (dop > 0)
        {
            parallelQuery.append(
                " begin execute immediate ");
            parallelQuery.append(
                "'alter session force parallel dml parallel 1'; ");
            parallelQuery.append(
                " exception when others then null; end; ");
        }
        parallelQuery.append("end; ");
        return parallelQuery;
    }


    /**
     * Removes all data from a default graph.
     *
     * @exception java.sql.SQLException Thrown when execution fails
     */
    synchronized void clearDefaultGraph() throws SQLException
    {
        clearGraph((String)null);
    }


    /**
     * Removes all data from a named graph.
     *
     * @param encodedGraphName
     *    name of graph that should be cleared
     *
     * @exception java.sql.SQLException Thrown when execution fails
     */
    synchronized void clearGraph(String encodedGraphName) throws SQLException
    {
        ms_log.debug("clearGraph: start");

        if (isReadOnly())
        {
            ms_log.debug(
                "clearGraph: readonly is true, not allowed to remove all data");
            throw new JenaException("Cannot modify a readonly model!");
        }

        flushAdd();
        flushDelete();

        // If graphName is null then we are removing all data from the
        // default model (as opposed to named graphs).
        encodedGraphName = (encodedGraphName == null ? null : formatURIForRes2Vid(encodedGraphName));

        String tableName = getQualifiedApplicationTableName();
        String colName = getApplicationTableColumnName();
        String indexName = getApplicationTableIndexName();

        StringBuilder query = new StringBuilder();
        query
            .append("DELETE /*+ ")
            .append(buildParallelHint())
            .append(" index( app ")
            .append(indexName)
            .append(" ) ")
            .append("*/ ")

            .append("\nFROM   ")
            .append(tableName)
            .append(" app ")

            .append("\nWHERE  bitand(app.")
            .append(colName)
            .append(".rdf_m_id,")
            .append("79228162514264337593543950335-4294967295) / 4294967296 = ");

        if (encodedGraphName == null)
        {
            query.append("0");
        }
        else
        {
            String res2vidCompl = "";

            if (!getNetworkPrefix().equalsIgnoreCase("MDSYS."))
                res2vidCompl = ",null,null,'" + getNetworkOwner() + "','" + getNetworkName() + "'";

            query.append("oracle_orardf_res2vid(")
                 .append(encodedGraphName)
                 .append(res2vidCompl)
                 .append(")");
        }
        if(  ms_log.isInfoEnabled() && Parameters.getInstance().getInRegression())
        {
            ms_log.info("clearGraph: query= ", query.toString());
        }

        try
        {
            m_oracle.executeSQL(query.toString());
        }
        catch (SQLException ex)
        {
            throw ex;
        }
    }


    /**
     * Removes all data from the underlyging repository.  Use of this
     * operation is irreversible.
     *
     * @exception java.sql.SQLException Thrown when execution fails
     */
    @Override
    public synchronized void clearRepository() throws SQLException
    {
        ms_log.debug("clearRepository: starts");

        if (isReadOnly())
        {
            ms_log.debug(
                "clearRepository: readonly is true, not allowed to remove all data");
            throw new JenaException("Cannot modify a readonly model!");
        }

        flushAdd();

        String stmt = "";
        try
        {
            if(isDB_19_3_OrAfter() && !isMDSYSnetwork())
            {
               if(isNetworkOwnerDefined())
               {
                  if(isMDSYSnetwork())
                    stmt = "BEGIN sem_apis.truncate_sem_model(?,network_owner=>'" + m_networkOwner + "',network_name=>null); END;";
                  else
                    stmt = "BEGIN sem_apis.truncate_sem_model(?,network_owner=>'" + m_networkOwner + "',network_name=>'" + m_networkName + "'); END;";
               }
               else
                 stmt = "BEGIN sem_apis.truncate_sem_model(?); END;";

               ms_log.debug("clearRepository: stmt ", stmt);
               m_oracle.executeCall(stmt, m_szModelName);
            }
            else
            {
               stmt = "TRUNCATE TABLE " + getQualifiedApplicationTableName();
               ms_log.debug("clearRepository: stmt ", stmt);
               m_oracle.executeUpdate(stmt);
            }
        }
        catch (SQLException ex)
        {
            throw ex;
        }

        ms_log.debug("clearRepository: done");
    }


    /**
     * Removes all data from the repository and recreates the model.
     *
     * @exception java.sql.SQLException Thrown when execution fails
     */
    synchronized void rebuildRepository(boolean nologging)
        throws SQLException
    {
        ms_log.debug("rebuildRepository: starts");
        if (isReadOnly())
        {
            ms_log.debug(
                "rebuildRepository: readonly is true, not allowed to modify");
            throw new JenaException("Cannot modify a readonly model!");
        }
        eraseAndCreate(nologging);
        ms_log.debug("rebuildRepository: done");
    }


    /**
     * Returns the raw-cast form of a graph name, enclosing it in angle
     * brackets if needed.
     *
     * @param graphName
     *    The presumably URI name of the graph
     *
     * @return
     *    Graph ID to be used in a query, or null for a null graph name
     */
    String getGraphIDForBNode(String graphName)
    {
        if (graphName == null)
        {
            return null;
        }

        StringBuilder query = new StringBuilder();

        if (graphName.startsWith("<") && graphName.endsWith(">"))
        {
            query.append(graphName);
        }
        else
        {
            query.append('<').append(graphName).append('>');
        }

        String graphID = OracleUtils.castToRaw (query.toString());

        if (ms_log.isDebugEnabled() && Parameters.getInstance().isVerboseDebugOn())
        {
            ms_log.debug("getGraphID: graph name = '" + graphName + "', id = " +
                graphID);
        }

        return graphID;
    }

    /**
     * Retrieves the model id of the model that is being represented. This
     * includes running a select on the RDF_MODEL$ view. The results are
     * applied to the model ID field in this class, accessible by way of
     * getModelID().
     *
     * @throws java.sql.SQLException
     */
    @Override
    public void retrieveModelId() throws SQLException
    {
        retrieveModelId( m_oracle, m_szModelName );
    }
    private void retrieveModelId( Oracle oracle ) throws SQLException
    {
        retrieveModelId( oracle, m_szModelName );
    }
    protected synchronized void retrieveModelId
        ( Oracle oracle, String modelName ) throws SQLException
    {
        ms_log.debug("retrieveModelId: starts");

        ResultSet rset = null;
        try
        {
            rset = oracle.executeQueryWithArg(
                           "SELECT MODEL_ID FROM " + getNetworkPrefix() + "RDF_MODEL$ WHERE MODEL_NAME=?",
                           modelName);
            if (!rset.next())
            {
                throw new SQLException("No such RDF model: " + modelName +
                    " or the current session user does not have the necessary privileges to access it.");
            }

            modelID = rset.getInt(1);

            m_translator.setModelID(modelID);

            // in case the object creation does not have translator set to oracle
            m_translator.setOracle(oracle);

            if (modelID < 0)
            {
                m_bUseVirtualModel = true;
                m_szVMName = modelName;
                m_bReadOnly = true;
            }
        }
        finally
        {
            OracleSemIterator.quietlyCloseResultSetAndStmt(rset);
        }

        if (ms_log.isDebugEnabled() && Parameters.getInstance().isVerboseDebugOn())
        {
            ms_log.debug("retrieveModelId id= " + modelID);
        }

        ms_log.debug("retrieveModelId: ends");
    }


    /**
     * Allows for access to the translator for this OracleModel.
     *
     * @return
     *    A translator for this model
     */
    @Override
    public OracleTranslator getTranslator()
    {
        return m_translator;
    }

    /**
     * This is the id of the current model; 0 while it has not been
     * retrieved.
     */
    protected int modelID = 0;


    /**
     * For application needs: The model ID is returned if it is available,
     * otherwise, zero is returned.
     *
     * @return
     *      The model ID of this model.
     */
    @Override
    public int getModelID()
    {
        return modelID;
    }


    /**
     * Returns true if there is a valid model id (i.e. a non-zero model id);
     * otherwise, returns false.
     *
     * @return
     *      true if modelID is non-zero, and false otherwise.
     */
    @Override
    public boolean hasValidModelId()
    {
        return (modelID != 0);
    }


    /**
     * Delete only the inference portion of the graph, permitting
     * a fresh call to performInference().
     *
     * @throws java.sql.SQLException
     *    Thrown if there is a JDBC error
     */
    @Override
    public synchronized void deleteInference ()
        throws SQLException
    {
        Attachment attachment = getAttachment();
        ms_log.debug("deleteInference: start");
        commitTransaction(false); // make sure things are flushed...
        if (attachment != null && attachment.hasAnyRulebase())
        {
            String stmt = null;
            if( isNetworkOwnerDefined() )
            {
              if( isMDSYSnetwork() )
                stmt = "BEGIN sem_apis.drop_entailment(?,network_owner=>'" + m_networkOwner + "',network_name=>null); END;";
              else
                stmt = "BEGIN sem_apis.drop_entailment(?,network_owner=>'" + m_networkOwner + "',network_name=>'" + m_networkName + "'); END;";
            }
            else
              stmt = "BEGIN sem_apis.drop_entailment(?); END;";
            ms_log.debug("deleteInference: stmt ", stmt);
            m_oracle.executeCall(stmt, getEntailmentName().toUpperCase());
        }
        else
        {
            ms_log.debug("deleteInference: no rulebase specified");
        }

        ms_log.debug("deleteInference: done");
    }

    /**
     * Same as commitTransaction(),
     * except that it takes a boolean parameter to control
     * whether inference will be performed.
     *
     * @param tryInf <code>boolean</code> - if true, then
     * perform inference if necessary
     */
    synchronized void commitTransaction(boolean tryInf) throws SQLException
    {
        try
        {
            commitTransactionInternal(tryInf);
        }
        catch(SQLException sqle)
        {
            int errorCode = sqle.getErrorCode();

            if (errorCode != 16000) // read only
            {
                throw sqle;
            }
            else
            {
                ms_log.info("commitTransaction: ignore commit problem in READONLY mode");
                // ignore the problem if it is in the read only mode,
                // 16000 is read-only error code.
            }
        }
    }

    /**
     * Flushes pending changes, commits, and optionally performs inference.
     *
     * @param tryInf <code>boolean</code> - if true, then
     *        perform inference if necessary
     */
    private void commitTransactionInternal(boolean tryInf) throws SQLException
    {
       if(tryInf)
               ms_log.debug("commitTransactionInternal: " +
                       "start with tryInf true");
       else  ms_log.debug("commitTransactionInternal: " +
                       "start with tryInf false");

        flushAdd(false, true); // Invalidating cursor is done below
        flushDelete();
        m_oracle.commitTransaction();

        if(tryInf){

            Attachment attachment = getAttachment();
            if(attachment != null &&
                    attachment.updateEntailmentWhenCommit()){
                this.performInference();
            }
        }
        if (Parameters.getInstance().isSmartGrantForQuery())
        {
            ms_log.debug("commitTransactionInternal: apply SmartGrantForQuery");
            invalidateCursor();
        }
    }

    /**
     * Permanently writes all modifications to an Oracle database for the
     * Oracle Semantic Model associated with this OracleModelBase.
     * Once executed, a transaction cannot be rolled back.  This operation
     * also flushes any pending add or delete operations.
     *
     * @throws java.sql.SQLException
     *    Thrown when execution fails
     */
    @Override
    public synchronized void commitTransaction () throws SQLException
    {
        ms_log.debug("commitTransaction: start");
        commitTransaction(true);
        ms_log.debug("commitTransaction: end");
    }

    static long ms_lIC = 0;

    /**
     * Refreshes the query state so that ongoing query cursors are
     * invalidated, either through oracle_orardf_grant (old style) or
     * sem_apis.REFRESH_QUERY_STATE.
     */
    void invalidateCursor() throws SQLException
    {
        if (ms_log.isDebugEnabled()
            && Parameters.getInstance().isVerboseDebugOn())
        {
            ms_log.debug("invalidateCursor: executed");
        }

        if(Parameters.getInstance().useOldStyleRefresh())
        {
          ms_log.debug("invalidateCursor: old style refresh");
          if (m_csGrantStmt != null)
          {
            m_csGrantStmt.setString(1, getModelName());
            if( isNetworkOwnerDefined() )
            {
                m_csGrantStmt.setString(2,m_networkOwner);
                m_csGrantStmt.setString(3,m_networkName);
            }

            m_csGrantStmt.execute();
          }
        }
        else
        {
            ms_log.debug("invalidateCursor: exec refresh");
            Statement stmt = null;
            try
            {
               stmt = m_oracle.getConnection().createStatement();

               if( ! isNetworkOwnerDefined() )
                 stmt.executeUpdate("begin sem_apis.REFRESH_QUERY_STATE; end;");
               else if( isMDSYSnetwork() )
                 stmt.executeUpdate("begin sem_apis.REFRESH_QUERY_STATE(network_owner=>'" + m_networkOwner + "',network_name=>null); end;");
               else
                 stmt.executeUpdate("begin sem_apis.REFRESH_QUERY_STATE(network_owner=>'" + m_networkOwner + "',network_name=>'" + m_networkName + "'); end;");
            }
            finally
            {
                OracleSemIterator.quietlyCloseStmt(stmt);
                ms_log.debug("invalidateCursor: exec refresh closed statement.");
            }
        }

    }


    /**
     * Returns the global reference count held on this model.
     *
     * @return
     *    The number of global references; 0 or less means closed
     */
    synchronized long getGlobalReferenceCount()
    {
        return m_lGlobalReferences;
    }


    synchronized long getReferenceCountForGraph(OracleGraphBase graph)
    {
        if (m_MapGraphReferences.containsKey(graph))
        {
            return m_MapGraphReferences.get(graph);
        }
        else
        {
            return 0;
        }
    }


    /**
     * Increments the global reference count of this model.
     */
    synchronized void registerReference()
    {
        registerReference(null);
    }


    synchronized void registerReference(OracleGraphBase cacheableGraph)
    {
        if (m_lGlobalReferences <= 0)
        {
            ms_log.error("registerReference: attempting to register reference on an already closed model base.  current references count: " + m_lGlobalReferences);

            throw new IllegalArgumentException("cannot register reference with already closed model.");
        }

        if ((cacheableGraph != null) && (!cacheableGraph.isCached()))
        {
            ms_log.error("registerReference: attempting to register reference from non-cacheable graph. Should use the registerReference(void) method instead.");

            throw new IllegalArgumentException("specified graph is not a cacheable graph");
        }

        if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn())
        {
            StackTraceElement[] stes = Thread.currentThread().getStackTrace();

            if ((stes != null) && (stes.length > 0))
            {
                for (int i = 0; i < stes.length; i++)
                {
                    ms_log.debug("registerReference:   call stack " + i + " " + stes[i].toString());
                }
            }
        }

        m_lGlobalReferences += 1;

        if (ms_log.isDebugEnabled() && Parameters.getInstance().isVerboseDebugOn())
        {
            ms_log.debug("registerReference: new global reference count = " + m_lGlobalReferences);
        }

        if (cacheableGraph != null)
        {
            Long graphReferenceCount = m_MapGraphReferences.get(cacheableGraph);

            if (graphReferenceCount == null)
            {
                graphReferenceCount = 1L;
            }
            else
            {
                graphReferenceCount = 1L + graphReferenceCount;
            }

            ms_log.debug("registerReference: cacheable graph references count = " + graphReferenceCount);

            m_MapGraphReferences.put(cacheableGraph, graphReferenceCount);

            ms_log.debug("registerReference: map graph references size = " + m_MapGraphReferences.size());

            if (ms_log.isDebugEnabled() && Parameters.getInstance().isVerboseDebugOn())
            {
                ms_log.debug("registerReference: new graph reference count for graph <" + cacheableGraph.getGraphName() + "> = " + graphReferenceCount);
            }
        }
    }


    private void checkClosed()
    {
        if (isClosed())
        {
            throw new RuntimeException("Cannot perform operations on a closed model");
        }
    }


    /**
     * Returns whether this model is closed.
     *
     * @return <code>true</code> if no references remain, and
     *     <code>false</code> otherwise
     */
    @Override
    public synchronized boolean isClosed()
    {
        return m_lGlobalReferences <= 0;
    }


    /**
     * Decrements by one the global reference count, and the reference
     * count of the given cacheable graph if any.
     *
     * @param cacheableGraph
     *     The graph which is to be closed, or null
     */
    protected synchronized void deregister(OracleGraphBase cacheableGraph)
    {
        ms_log.debug("deregister: global reference value before = ", Long.toString(m_lGlobalReferences));

        // if a previous call already closed, do nothing
        if (m_lGlobalReferences <= 0)
        {
            ms_log.debug("deregister: attempting to remove reference on an already closed model base.  current references count: " + m_lGlobalReferences);

            return;
        }

        ms_log.debug("deregister: current map graph references size = " + m_MapGraphReferences.size());

        if (cacheableGraph != null)
        {
            if (ms_log.isDebugEnabled() && Parameters.getInstance().isVerboseDebugOn())
            {
                ms_log.debug("deregister: dereferencing cacheable graph, " + cacheableGraph.getGraphName());
            }

            Long graphReferenceCount = m_MapGraphReferences.get(cacheableGraph);

            if ((graphReferenceCount == null) || (graphReferenceCount < 1))
            {
                ms_log.debug("deregister: attempting to close reference from graph " + cacheableGraph.getGraphName() + " when there are no references to close");

                return;
            }

            graphReferenceCount -= 1;

            ms_log.debug("deregister: cacheable graph reference count = " + graphReferenceCount);

            if (graphReferenceCount == 0)
            {
                m_MapGraphReferences.remove(cacheableGraph);
            }
            else
            {
                m_MapGraphReferences.put(cacheableGraph, graphReferenceCount);
            }

            ms_log.debug("deregister: updated map graph references size = " + m_MapGraphReferences.size());
        }
        else
        {
            ms_log.debug("deregister: input graph is null.");
        }

        m_lGlobalReferences -= 1;

        ms_log.debug("deregister: global reference value after = ", Long.toString(m_lGlobalReferences));
    }


    /**
     * Frees resources on a table used by this model without committing.
     */
    @Override
    public synchronized void closeWithoutCommit()
    {
        closeWithoutCommit ( (OracleGraphBase)null );
    }


    /**
     * Releases one reference to this model and flushes pending updates.
     * The JDBC statements are closed only when no global references remain.
     */
    protected synchronized void closeWithoutCommit(OracleGraphBase cacheableGraph)
    {
        ms_log.debug("closeWithoutCommit: start");

        if (m_lGlobalReferences <= 0)
        {
            ms_log.debug("closeWithoutCommit: spurious call.  global references = " + m_lGlobalReferences);

            if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn())
            {
                StackTraceElement[] stes = Thread.currentThread().getStackTrace();

                if ((stes != null) && (stes.length > 0))
                {
                    for (int i = 0; i < stes.length; i++)
                    {
                        ms_log.debug("closeWithoutCommit: " + "  call stack " + i + " " + stes[i].toString());
                    }
                }
            }
        }

        if ((cacheableGraph != null) && (!cacheableGraph.isCached()))
        {
            ms_log.error("closeWithoutCommit: attempting to close reference from non-cacheable graph. Should use the closeWithoutCommit(void) method instead.");

            throw new IllegalArgumentException("specified graph is not a cacheable graph");
        }

        deregister(cacheableGraph);

        try
        {
            if(m_psAddStmtWithBNode != null)
            {
                ms_log.debug("closeWithoutCommit: flush adds");
                if (getAddPerformed())
                    flushAdd(true);
            }

            if (m_csRemoveStmt != null)
            {
                ms_log.debug("closeWithoutCommit: flush deletes");
                if (getDeletePerformed())
                    flushDelete(true);
            }
        }
        catch (Exception ex)
        {
            ms_log.error("closeWithoutCommit: could not close", ex);

            ms_log.debug("closeWithoutCommit: incrementing reference counter due to failed closed");

            registerReference(cacheableGraph);

            throw new JenaException("closeWithoutCommit: error in flushing ", ex);
        }

        if (m_lGlobalReferences > 0)
        {
            ms_log.debug("closeWithoutCommit: " + m_lGlobalReferences + " global reference(s) still remaining. done.");

            return;
        }

        try
        {
            closeAddStatement();
            closeRemoveStatement();
            closeGrantStatement();
            closePlistStatement();

            ms_log.debug("closeWithoutCommit: clear m_MapGraphReferences");
        }
        catch (Exception ex)
        {
            ms_log.error("closeWithoutCommit: could not close", ex);

            ms_log.debug("closeWithoutCommit: incrementing reference counter due to failed closed");

            registerReference(cacheableGraph);

            throw new JenaException("closeWithoutCommit: error in closing ", ex);
        }

        ms_log.debug("closeWithoutCommit: done");
    }


    String getOptionsForQuery()
    {
        return getOptionsForQuery(" STRICT_DEFAULT=T ");
    }


    String getOptionsForQuery(String szAdditionalOption)
    {
        Attachment attachment = getAttachment();
        StringBuilder sb = new StringBuilder(" ");
        boolean bInfOnly = getQueryInferenceGraphOnly()
            && (attachment != null && attachment.hasAnyRulebase());
        boolean bAllowDuplicate = false;
        QueryOptions qo = null;

        if (attachment != null && attachment.getQueryOptions() != null)
        {
            qo = attachment.getQueryOptions();
            bAllowDuplicate = qo.allowDuplicate();
        }

        // keep options of query invalid and incomplete
        // if either of them is true, add the value to the options string.
        StringBuilder sbHint = new StringBuilder();
        if (qo != null && qo.allowQueryInvalid())
        {
            sb.append(", 'INVALID'");
            sbHint.append((bAllowDuplicate ? " ALLOW_DUP=T USE_CID=T" : ""));
        }
        else if (qo != null && qo.allowQueryIncomplete())
        {
            sb.append(", 'INCOMPLETE'");
            sbHint.append((bAllowDuplicate ? " ALLOW_DUP=T USE_CID=T" : ""));
        }
        else
        {
            sb.append(", NULL");
            sbHint.append((bAllowDuplicate ? " ALLOW_DUP=T USE_CID=T" : ""));
        }

        // Add string to indicate inference only
        if (bInfOnly)
        {
            sbHint.append(" INF_ONLY=T ");
        }

        sb.append(",'").append(sbHint.toString())
                .append(" ").append(szAdditionalOption).append("' ");

        return sb.toString().trim();
    }


    /**
     * Internal flag indicating if the model is to return inference graph values
     * only
     */
    protected boolean queryInferenceGraphOnly = false;


    /**
     * Returns the state of whether inference is to be only the result of graph
     * inference or the combination of the inferenced graph and the set of model
     * attachments.
     *
     * @return
     *     True if inference only is set, False otherwise
     */
    @Override
    public synchronized boolean getQueryInferenceGraphOnly ()
    {
        return queryInferenceGraphOnly;
    }


    /**
     * Sets the state of inference graph only behaviour.
     *
     * @param inferenceOnly
     *     True if inference graph should be used in query results only, False
     *     otherwise
     */
    @Override
    public void setQueryInferenceGraphOnly(boolean inferenceOnly)
    {
        checkClosed();
        ms_log.debug("setQueryInferenceGraphOnly: starts with setting "
            , (inferenceOnly ? "true"  : "false"));
        queryInferenceGraphOnly = inferenceOnly;
    }

    /**
     * Internal method to handle blank nodes. If blank node fidelity is kept
     * for a single model, the SQL expression is wrapped so that the
     * internal blank node prefix is stripped.
     *
     * @param val
     *        SQL column expression.
     * @return
     *        The possibly wrapped SQL expression.
     */
    protected String handleBlankNode(String val)
    {
        ms_log.debug("handleBlankNode: starts");
        if (getKeepBlankNodeFidel() && hasSingleModel() && ! m_oracle.isVer10gR2())
        {
            return stripBNodePrefix(val);
        }
        else
        {
            return val;
        }

    }


    /**
     * If true and if the underlying model has no attached models, the
     * internal blank node prefix is removed in the underlying queries.
     */
    protected boolean keepBlankNodeFidel = true;

    /**
     * @return the keepBlankNodeFidel
     */
    @Override
    public boolean getKeepBlankNodeFidel() {
        return (keepBlankNodeFidel);
    }

    /**
     * @param keep the keepBlankNodeFidel to set
     */
    protected void setKeepBlankNodeFidel(boolean keep) {
        checkClosed();
        this.keepBlankNodeFidel = keep;
    }


    /**
     * Builds a SQL expression that strips the internal blank node prefix
     * (up to the letter 'm') from a value, without an alias.
     *
     * @param val
     *        SQL column expression
     *
     * @return
     *        SQL code with the blank node prefix removed for blank nodes.
     */
    static String stripBNodePrefixNoAlias(String val)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("decode(")
            .append(val)
            .append("$RDFVTYP, 'BLN', ")
                .append("(")
                    .append("'_:'||substr(")
                        .append(val)
                        .append(",instr(")
                            .append(val)
                            .append(",'m',4)+1)")
                        .append("), ")
            .append(val)
        .append(")  ");

        return sb.toString();
    }


    /**
     * Same as stripBNodePrefixNoAlias, aliased with the original column
     * expression.
     *
     * @param val
     *        SQL column expression
     *
     * @return
     *        SQL code with the blank node prefix removed for blank nodes.
     */
    static String stripBNodePrefix(String val)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(stripBNodePrefixNoAlias(val))
            .append(val);

        return sb.toString();
    }


    /**
     * Returns the number of rows fetched per round trip for queries.
     *
     * @return
     *     The nmber of rows to pull per fetch to the database.
     */
    @Override
    public int getQueryFetchSize()
    {
        return queryFetchSize;
    }


    /**
     * Sets the number of rows to pull per fetch to the database
     *
     * @param size
     *     The number of rows
     */
    @Override
    public void setQueryFetchSize(int size)
    {
        checkClosed();
        queryFetchSize = size;
    }


   /**
    * The query fetch size - default is 1000
    */
    protected int queryFetchSize = 1000;

    /**
     * Degree of parallelism used for hints and parallel DML.
     * A value of 1 adds no parallel hint, 0 uses parallel(AUTO), and
     * larger values use parallel(n). Negative values disable the settings.
     */
    protected int m_iDop = 1;


    /**
     * Set the degree of parallelism, default value is 1.
     *
     * @param dop
     *     The degree of parallelism.
     */
    @Override
    public void setDOP(int dop)
    {
        checkClosed();
        if (dop >= 0)
        {
            m_iDop = Math.min(Parameters.getInstance().getMaxDOP(), dop);
        }
        else
        {
            ms_log.debug("setDOP: dop cannot be a negative value");
        }
        if (ms_log.isDebugEnabled())
        {
            ms_log.debug("setDOP: dop = ", Integer.toString(dop));
        }
    }

    /**
     * Returns the expected parallel settings.
     *
     * @return
     *     The expected parallel settings.
     */
    @Override
    public int getDOP()
    {
        return Math.min(m_iDop, Parameters.getInstance().getMaxDOP());
    }


    /**
     * Optimizer dynamic sampling level (0 to 10). Default 2, for which
     * no hint is added.
     */
    protected int m_iODS = 2;


    /**
     * Set the dynamic sampling level.
     *
     * @param ods
     *     The dynamic sampling level.
     */
    public void setODS(int ods)
    {
        checkClosed();
        if (ods >= 0 && ods <= 10)
        {
            m_iODS = Math.min(Parameters.getInstance().getMaxODS(), ods);
        }
        else
        {
            ms_log.debug("setODS: ods cannot be a negative value");
        }
        if (ms_log.isDebugEnabled())
        {
            ms_log.debug("setODS: ods = ", Integer.toString(ods));
       }
    }

    /**
     * Returns the expected ODS settings.
     *
     * @return
     *     The expected dynamic sampling level.
     */
    public int getODS()
    {
        return Math.min(Parameters.getInstance().getMaxODS(), m_iODS);
    }


    /**
     * Appends models for union to the Oracle object which is passed in.
     *
     * @param sbOpt
     *     The string buffer to append the models to
     */
    void addModelsAndEntailment(StringBuilder sbOpt)
    {
        addModelsAndEntailment(sbOpt, false, true);
    }


    /**
     * Appends models for union to the Oracle object which is passed in.
     *
     * @param sbOpt
     *     The string buffer to append the models to
     * @param infOnlySetFromQuery
     *     If set to TRUE, set to return inference graph only, otherwise
     *     ignore if not internally set.
     * @param allowDupSetFromQuery
     *     If set to TRUE, allow duplicates, otherwise
     *     ignore if not internally set.
     */
    @Override
    public void addModelsAndEntailment(
        StringBuilder  sbOpt,
        boolean        infOnlySetFromQuery,
        boolean        allowDupSetFromQuery)
    {
        addModelsAndEntailment(sbOpt, infOnlySetFromQuery, allowDupSetFromQuery, " ");
    }


    /**
     * Appends models for union to the Oracle object which is passed in.
     *
     * @param sbOpt
     *     The string buffer to append the models to
     * @param additionalColumn
     *     A String to append at the end of the terms
     */
    void addModelsAndEntailment(StringBuilder sbOpt,
                                String additionalColumn)
    {
        addModelsAndEntailment(sbOpt, false, true, additionalColumn);
    }


    /**
     * Appends models for union to the Oracle object which is passed in
     * with an additional column.
     *
     * @param sbOpt
     *     The string buffer to append the models to
     * @param infOnlySetFromQuery
     *     If set to TRUE, set to return inference graph only, otherwise
     *     ignore if not internally set.
     * @param allowDupSetFromQuery
     *     If set to TRUE, allow duplicates, otherwise
     *     ignore if not internally set.
     * @param additionalColumn
     *     A String to append at the end of the terms
     */
    public void addModelsAndEntailment(
        StringBuilder  sbOpt,
        boolean        infOnlySetFromQuery,
        boolean        allowDupSetFromQuery,
        String         additionalColumn)
    {
        StringBuilder columns = new StringBuilder();
        columns.append("start_node_id, " +
                      "p_value_id, " +
                      "end_node_id,  " +
                      "canon_end_node_id");
        columns.append(additionalColumn);
        addModelsAndEntailment(sbOpt, columns.toString(), infOnlySetFromQuery,
                               allowDupSetFromQuery);
    }


    /**
     * Appends models for union to the Oracle object which is passed in.
     *
     * @param sbOpt
     *     The string buffer to append the models to
     * @param columns
     *     The column to fetch
     * @param infOnlySetFromQuery
     *     If set to TRUE, set to return inference graph only, otherwise
     *     ignore if not internally set.
     * @param allowDupSetFromQuery
     *     If set to TRUE, allow duplicates, otherwise
     *     ignore if not internally set.
     */
    public void addModelsAndEntailment(
        StringBuilder  sbOpt,
        String         columns,
        boolean        infOnlySetFromQuery,
        boolean        allowDupSetFromQuery)
    {
        String schema = "MDSYS";
        String semV   = "SEMV_";
        String semU   = "SEMU_";
        String rdfI   = "RDFI_";
        String rdfM   = "RDFM_";

        if( isNetworkOwnerDefined() && ! isMDSYSnetwork())
        {
          schema = m_networkOwner;
          semV   = m_networkName + "#SEMV_";
          semU   = m_networkName + "#SEMU_";
          rdfI   = m_networkName + "#RDFI_";
          rdfM   = m_networkName + "#RDFM_";
        }

        // Either the virtual model view, the entailment only, or the
        // union of the primary model, the entailment and the attached models.
        Attachment attachment = getAttachment();
        boolean    bQueryInfOnly = false;

        // decide whether query on inference only based on attachment and
        // user setting
        if (!infOnlySetFromQuery)
        {
            if (getQueryInferenceGraphOnly()
                && attachment != null && attachment.hasAnyRulebase()
                && attachment.getRulebases().length > 0)
            {
                bQueryInfOnly = true;
            }
        }
        else // infOnly set from query, check whether attachment allows
        {
            if (attachment != null && attachment.hasAnyRulebase()
                && attachment.getRulebases().length > 0)
            {
               bQueryInfOnly = true;
            }
        }

        if (!bQueryInfOnly && hasVirtualModel())
        {
            if (allowDupSetFromQuery || hasSingleModel())
            {
               sbOpt.append("select ").append(columns).append(
                                  " from " + schema + ".\"" + semV);
               sbOpt.append(getVMName().toUpperCase())
                    .append("\" ");
            }
            else{
               //return all unique triplets of vm
               sbOpt.append("select ").append(columns).append(
                                  " from " + schema + ".\"" + semU);
               sbOpt.append(getVMName().toUpperCase())
                    .append("\" ");
            }

        }
        else { //this is corresponding to the if(hasVirtualModel)

            // check if only query inference only
            if (bQueryInfOnly) {
               sbOpt.append(" select ").append(columns).append(
                                  " from " + schema + ".\"" + rdfI).append(
                  getEntailmentName()).
                  append("\"  ");

            } else {

                sbOpt.append("select ").append(columns).append(
                                   " from " + schema + ".\"" + rdfM).append(
                   getModelName()).
                   append("\" ");
                if (attachment != null && attachment.hasAnyRulebase()) {
                    String[] attachedRulebases = attachment.getRulebases();
                    boolean bSingleModel = true;
                    if (!(attachment.getModels() == null ||
                          attachment.getModels().length <= 0)) {
                        bSingleModel = false;
                    }

                    if (attachedRulebases.length > 0) {
                        if (!allowDupSetFromQuery && !bSingleModel) {
                            sbOpt.append(" union  ");
                        } else {
                            sbOpt.append(" union all ");
                        }
                        sbOpt.append(" select  ").append(columns).append(
                            " FROM " + schema + ".\"" + rdfI).append(
                            getEntailmentName()).
                            append("\"  ");

                    }
                }
                if (attachment != null) {
                    String[] attachedModels = attachment.getModels();
                    for (String attachedModel : attachedModels) {
                        if (allowDupSetFromQuery) {
                            sbOpt.append(" union all ");
                        } else {
                            sbOpt.append(" union  ");

                        }
                        sbOpt.append(" select ").append(columns).append(
                                           "   FROM " + schema + ".\"" + rdfM).append(
                            attachedModel.toUpperCase().trim()).
                            append("\"  ");
                    }
                }
            }
        }
    }


    /**
     * This method causes the underlyging model to run inference.
     *
     * @throws java.sql.SQLException
     */
    @Override
    public synchronized void performInference()
        throws SQLException
    {
        performInference(null);
    }


    /**
     * This method causes the underlyging model to run inference with the
     * given inference components.
     *
     * @throws java.sql.SQLException
     */
    @Override
    public synchronized void performInference(String components)
        throws SQLException
    {
        performInference(components, null); // meaning do not perform indremental inference
    }

    protected boolean useSessionParams = true;

    /**
     * If true then, while running inference, certain session
     * parameters will be applied and reset afterwards.  By default, this
     * is set true.
     *
     * @param useSession
     *     The value of true or false
     */
    @Override
    public void setUseSessionParams(boolean useSession)
    {
        checkClosed();
        this.useSessionParams = useSession;
    }


    /**
     * Returns whether session parameters are applied while running
     * inference.
     *
     * @return
     *    True or false
     */
    @Override
    public boolean getUseSessionParams()
    {
        return this.useSessionParams;
    }


    /**
     * Runs inference, incrementally if a delta model is given.
     * Errors with code 16000 (read-only) are ignored.
     *
     * @param components
     * @param deltaModel
     * @throws java.sql.SQLException
     */
    @Override
    public synchronized void performInference
        (String components, String deltaModel)
        throws SQLException
    {
        try
        {
            performInferenceInternal(components, deltaModel);
        }
        catch(SQLException sqle)
        {
            int errorCode = sqle.getErrorCode();

            if(errorCode != 16000) // read only
            {
                throw sqle;
            }
            else
            {
                ms_log.debug("performInference: ignore inference problem in READONLY mode");
                // ignore the problem if it is in the read only mode,
                // 16000 is read-only error code.
            }
        }
    }


     /**
     * This method causes the underlyging model to run inference.
     * If no entailment exists for the model/rulebase combination, any
     * entailment with the current name is dropped first.
     *
     * @throws java.sql.SQLException
     */
    private synchronized void performInferenceInternal
        (String components, String deltaModel)
        throws SQLException
    {
        Attachment attachment = getAttachment();
        ms_log.debug("performInference: start");
        commitTransaction(false); // make sure things are flushed...
        if (attachment != null && attachment.hasAnyRulebase())
        {
            // local inference cannot be combined with incremental inference
            if (attachment.getUseLocalInference() && deltaModel != null) {
                throw new IllegalArgumentException("Local inference does not " +
                    "work with incremental inference. The deltaModel has to " +
                    "be NULL.");
            }

            String indexName = getEntailmentNameForModelRB(
                attachment.getModels(), attachment.getRulebases());

            String networkInfoCompl  = "";

            if( m_networkOwner != null )
            {
              networkInfoCompl = ",network_owner=>'" + m_networkOwner + "'";

              if( m_networkOwner.equalsIgnoreCase("MDSYS") )
                 networkInfoCompl = networkInfoCompl + ",network_name=>null";
              else
                 networkInfoCompl = networkInfoCompl + ",network_name=>'" + m_networkName + "'";
            }

            if (indexName == null)
            {
                // drop any current entailment before running a complete
                // entailment.
                String stmt = "BEGIN SEM_APIS.DROP_ENTAILMENT(?";
                stmt += networkInfoCompl;
                stmt +=  "); END;";

                try
                {
                    m_oracle.executeCall(stmt, getEntailmentName().toUpperCase());
                }
                catch(Exception e)
                {
                    if (ms_log.isDebugEnabled() &&
                        Parameters.getInstance().isSuperVerboseOn())
                    {
                        ms_log.debug("performInference: pre-dropping entailment " +
                            "didn't work:", e);
                    }
                }

            }
            else
            {

                // reuse the entailment that already exists for this
                // combination of models-rulebases
                setRuleIndexName(indexName);

                ms_log.debug("performInference: entailment already exists with ", getEntailmentName());
            }

            try
            {
                if (attachment != null && attachment.hasAnyRulebase())
                {
                    if (getUseSessionParams())
                    {
                        m_oracle.executeSQL("alter session set \"_with_subquery\"=INLINE");
                        m_oracle.executeSQL("alter session set \"_optimizer_sortmerge_join_enabled\"=false");
                    }

                    String stmt = null;
                    String stmtNGGI = null;
                    String stmtNGLI = null;

                    if (deltaModel != null && deltaModel.trim().length() > 0)
                    {
                       // an empty deltaModel means a complete entailment

                       // perform incremental inference
                       stmt =  "BEGIN SEM_APIS.CREATE_ENTAILMENT(?, SEM_MODELS(" +
                            getModelNameListForQuery() + "), " +
                            getRulebaseNameListForQuery() +
                            ", SEM_APIS.REACH_CLOSURE, INF_COMPONENTS_IN=>?, OPTIONS=>?, DELTA_IN=>SEM_MODELS(?)";
                       stmt += networkInfoCompl;
                       stmt += "); END;";
                    }
                    else if (attachment.getUseLocalInference())
                    {
                        // 1. named graph global inference
                        stmtNGGI =  "BEGIN SEM_APIS.CREATE_ENTAILMENT(?, SEM_MODELS(" +
                            getModelNameListForQuery() + "), " +
                            getRulebaseNameListForQuery() +
                            ", SEM_APIS.REACH_CLOSURE, INCLUDE_DEFAULT_G=>SEM_MODELS(?), INF_COMPONENTS_IN=>?, OPTIONS=>?";
                        stmtNGGI += networkInfoCompl;
                        stmtNGGI += "); END;";

                        // 2. named graph local inference
                        stmtNGLI =  "BEGIN SEM_APIS.CREATE_ENTAILMENT(?, SEM_MODELS(" +
                            getModelNameListForQuery() + "), " +
                            getRulebaseNameListForQuery() +
                            ", SEM_APIS.REACH_CLOSURE, INF_COMPONENTS_IN=>?, OPTIONS=>?";
                        stmtNGLI += networkInfoCompl;
                        stmtNGLI += "); END;";
                    }
                    else
                    {
                        // complete inference
                        stmt =  "BEGIN SEM_APIS.CREATE_ENTAILMENT(?, SEM_MODELS(" +
                            getModelNameListForQuery() + "), " +
                            getRulebaseNameListForQuery() +
                            ", SEM_APIS.REACH_CLOSURE, INF_COMPONENTS_IN=>?, OPTIONS=>?";
                        stmt += networkInfoCompl;
                        stmt += "); END;";
                    }

                    String szOption = " ";
                    // the option set on this model takes precedence over
                    // the one set in the attachment
                    if (getInferenceOption() != null)
                    {
                        ms_log.debug("performInference: use inference option " +
                            "set in OMB (GraphOracleSem or DatasetGraphOracleSem) ");
                        szOption = getInferenceOption();
                    }
                    else if (attachment.getInferenceOption() !=null)
                    {
                        ms_log.debug("performInference: use inference option " +
                            "set in attachment");
                        szOption = attachment.getInferenceOption();
                    }

                    if (Parameters.getInstance().isDepOptOn())
                    {
                        if (!attachment.getUseLocalInference())
                        {
                            szOption = szOption + ",USER_RULES=T ";
                        }
                    }
                    else
                    {
                        if (!attachment.getUseLocalInference())
                        {
                            szOption = szOption + ",USER_RULES=T,DEP_OPT=F ";
                        }
                        else
                        {
                            szOption = szOption + ",DEP_OPT=F ";
                        }
                    }

                    if (ms_log.isDebugEnabled())
                    {
                        ms_log.debug("performInference: stmt ",
                            stmt + ",  option = " + szOption);
                    }
                    if (deltaModel != null && deltaModel.trim().length() > 0)
                    {
                       m_oracle.executeCall(stmt, getEntailmentName().toUpperCase(), components, szOption, deltaModel);
                    }
                    else if (attachment.getUseLocalInference())
                    {
                        String szDefGraphForNGLI = attachment
                            .getDefGraphForLocalInference();
                        if (szDefGraphForNGLI == null ||
                            szDefGraphForNGLI.trim().length() == 0)
                        {
                            ms_log.debug("performInference: skip NGGI");
                        }
                        else
                        {
                            ms_log.debug("performInference: run NGGI");

                            try {
                                // drop an existing inference whose status is
                                // INVALID before running NGGI
                                if ("INVALID"
                                    .equalsIgnoreCase(getInferredGraphStatus()))
                                {
                                    ms_log.debug("performInference: invalid status. need to drop existing inference");
                                    deleteInference();
                                }
                            } catch (SQLException sqle) {
                                ms_log.debug("performInference: delete " +
                                    "inference before NGGI ", sqle);
                            }

                            m_oracle.executeCall(stmtNGGI,
                                getEntailmentName().toUpperCase(),
                                attachment.getDefGraphForLocalInference(),
                                components, szOption);
                            if (ms_log.isDebugEnabled())
                            {
                                ms_log.debug("performInference: after NGGI " +
                                    "size of inferred graph ",
                                    Long.toString(getInferredGraphSize()));
                                ms_log.debug("performInference: after NGGI " +
                                    "status of inferred graph ",
                                    getInferredGraphStatus());
                            }
                        }

                        // NGLI
                        ms_log.debug("performInference: run NGLI");
                        // Add LOCAL_NG_INF=T, and ENTAIL_ANYWAY=T unless
                        // NO_ENTAIL_ANYWAY_FOR_NGLI is given in the options.
                        String szNewOption;
                        if (szOption == null)
                        {
                            szNewOption = "LOCAL_NG_INF=T,ENTAIL_ANYWAY=T,";
                        }
                        else if(szOption.toUpperCase().indexOf(
                            "NO_ENTAIL_ANYWAY_FOR_NGLI") >= 0)
                        {
                            szNewOption = "LOCAL_NG_INF=T," + szOption;
                        }
                        else
                        {
                            szNewOption = "LOCAL_NG_INF=T,ENTAIL_ANYWAY=T,"
                                + szOption;
                        }

                        m_oracle.executeCall(stmtNGLI,
                            getEntailmentName().toUpperCase(),
                            components, szNewOption);

                        if (ms_log.isDebugEnabled())
                        {
                            ms_log.debug("performInference: after NGLI " +
                                "size of inferred graph ",
                                Long.toString(getInferredGraphSize()));
                            ms_log.debug("performInference: after NGGI " +
                                "status of inferred graph ",
                                getInferredGraphStatus());
                        }
                    }
                    else
                    {
                        m_oracle.executeCall(stmt, getEntailmentName().toUpperCase(), components, szOption);
                    }

                    if (getUseSessionParams())
                    {
                        m_oracle.executeSQL("alter session set \"_with_subquery\"=OPTIMIZER");
                        m_oracle.executeSQL("alter session set \"_optimizer_sortmerge_join_enabled\"=true");
                    }
                }
                else
                {
                    ms_log.debug("performInference: no rulebase specified");
                }
            }
            catch (SQLException sqle)
            {
                ms_log.debug("performInference: message for tracking purpose ", sqle.getMessage());
                ms_log.debug("performInference: test status");
                // 8988: entailment status VALID
                if (8988 !=
                        getStatusForEntailedGraph())
                {
                  throw sqle;
                }
                else
                {
                  ms_log.info("performInference: has valid entailment already");
                }
            }

            ms_log.debug("performInference: done");
        }
        else
        {
            ms_log.debug("performInference: no rule base in attachment, exiting...");
        }

        return;
    }

    private String inferenceOption = null;

    /**
     * Returns the inference options passed to SEM_APIS.CREATE_ENTAILMENT.
     * @return String
     */
    @Override
    public String getInferenceOption (){
        return inferenceOption;
    }

    /**
     * Sets the inference options passed to SEM_APIS.CREATE_ENTAILMENT.
     * The options will be overwritten, so pass ALL options impacting
     * inference.
     * @param inferenceOpt String
     */
    @Override
    public void setInferenceOption (String inferenceOpt) {
        checkClosed();
        this.inferenceOption = inferenceOpt;
    }


    /**
     * Returns the status of the entailed graph as a status code:
     * 8988 valid, 8989 incomplete, 8990 invalid or unknown,
     * 8991 not found, 8992 no rulebase attached.
     * @return Status code
     */
    @Override
    public int getStatusForEntailedGraph() throws SQLException
    {
        OracleModelBase omb = this;
        Attachment attachment = omb.getAttachment();

        ms_log.debug("getStatusForEntailedGraph: start");
        ResultSet rset = null;
        try
        {

            if (attachment == null || !attachment.hasAnyRulebase())
            {
                return 8992;
            }


            rset = m_oracle.executeQueryWithArg(
                "SELECT STATUS FROM " + getNetworkPrefix() + "rdf_rules_index_info " +
                " WHERE OWNER=? AND INDEX_NAME=?",
                m_oracle.getUsername().toUpperCase(),
                omb.getEntailmentName().toUpperCase());

            if (!rset.next())
            {
                return 8991;
            }

            String val = rset.getString(1);
            ms_log.debug("getStatusForEntailedGraph: status = ", val);

            if ("VALID".equalsIgnoreCase(val))
            {
                return 8988;
            }
            else if ("INCOMPLETE".equalsIgnoreCase(val))
            {
                return 8989;
            }
            else if ("INVALID".equalsIgnoreCase(val))
            {
                return 8990;
            }
            else
            {
                return 8990;
            }
        }
        finally
        {
            OracleSemIterator.quietlyCloseResultSetAndStmt(rset);
            ms_log.debug("getStatusForEntailedGraph: done");
        }
    }

    /**
     * This method returns the status of the inferred graph.
     * @return a string for the status of the inferred graph
     */
    public String getInferredGraphStatus()
    {
        String szStatus = "NOT_FOUND_YET";

        ResultSet rs = null;

        try
        {
            rs = m_oracle.executeQueryWithArg("select status from " + getNetworkPrefix() +
                "rdf_rules_index_info where index_name=?",
                getEntailmentName());

            if (rs.next())
            {
                szStatus = rs.getString(1);
            }
        }
        catch(SQLException sqle)
        {
            ms_log.warn("getInferredGraphStatus: sqlexception ", sqle);
            throw new JenaException(sqle);
        }
        finally
        {
            OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
        }

        return szStatus;
    }

    /**
     * This method returns the size of inferred graph that is generated by
     * inference of current model
     *
     * @return long
     */
    @Override
    public long getInferredGraphSize()
    {
        long size = 0;
        ResultSet rs = null;

        try
        {
            rs = m_oracle.executeQuery("select count(1) from " +
                getNetworkPrefix() + "rdfi_" + getEntailmentName());
            rs.next();
            size = rs.getLong(1);
        }
        catch(SQLException sqle)
        {
            ms_log.warn("getInferredGraphSize: sqlexception ", sqle);
            throw new JenaException(sqle);
        }
        finally
        {
            OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
        }

        return size;
    }

    /**
     * Called during garbage collection. If references are still held,
     * they are dropped and the model is closed to release its resources.
     *
     * @throws java.lang.Throwable
     */
    @Override
    public void finalize() throws Throwable
    {
        if (m_lGlobalReferences > 0)
        {
            ms_log.debug("finalize: cleaning up abandoned model base that was not properly closed. "
                + m_lGlobalReferences + " reference(s) remain, forcing down to 1 to prepare for close.");

            for (Map.Entry<OracleGraphBase, Long> entry : m_MapGraphReferences.entrySet())
            {
                if (entry.getValue() != null)
                {
                    ms_log.debug("finalize: graph " + entry.getKey().getGraphName() + " has " + entry.getValue() + " reference(s) left");
                }
            }

            m_MapGraphReferences.clear();
            m_lGlobalReferences = 1;

            closeWithoutCommit();
        }

        super.finalize();
    }


    private String m_szImplicitBulkLoadFlags = " ";


    @Override
    public String getImplicitBulkLoadFlags()
    {
        return m_szImplicitBulkLoadFlags;
    }


    @Override
    public void setImplicitBulkLoadFlags(String flags)
    {
        checkClosed();
        m_szImplicitBulkLoadFlags = flags;
        ms_log.debug("setImplicitBulkLoadFlags: new options = ",
                m_szImplicitBulkLoadFlags);
    }


    private StatusListener m_sl = null;
    @Override
    public StatusListener getImplicitBulkLoadListener()
    {
        return m_sl;
    }


    @Override
    public void setImplicitBulkLoadListener(StatusListener sl)
    {
        checkClosed();
        m_sl = sl;
        ms_log.debug("setImplicitBulkLoadFlags: StatusListener set ");
    }


    /**
     * Return the count of triples from this model instance.
     *
     * @param graphNode graph name, or null for all triples.
     * @param bStrictDefault whether to pass STRICT_DEFAULT=T
     *
     * @return the counted number.
     */
    public long getSize(Node graphNode, boolean bStrictDefault)
    {
        long size = 0;
        ResultSet rs = null;

        try
        {
            flushAdd();
            flushDelete();
            StringBuilder query = new StringBuilder();
            query.append("select /*+ ").append(buildParallelHint())
                    .append(" */ count(1) from table(SEM_MATCH('");

            if (graphNode != null)
            {
                // 1: encode as a graph name
                query.append("{ GRAPH ")
                    .append(m_translator.encode(graphNode, 1))
                    .append(" { ?s ?p ?o } }'");
            }
            else
            {
                query.append("{ ?s ?p ?o }'");
            }

            query.append(", sem_models('").append(getModelName());

            if( ! isNetworkOwnerDefined() )
            {
              if (bStrictDefault)
                  query.append("'), null, null, null, null, 'STRICT_DEFAULT=T'))");
              else
                  query.append("'), null, null, null, null, ''))");
            }
            else
            {
              if (bStrictDefault)
                  query.append("'), null, null, null, null, 'STRICT_DEFAULT=T',null,null");
              else
                  query.append("'), null, null, null, null, '',null,null");

              if( isMDSYSnetwork() )
                query.append(",'" + m_networkOwner + "',null))");
              else
                query.append(",'" + m_networkOwner + "','" + m_networkName + "'))");
            }

            rs = m_oracle.executeQuery(query.toString());
            rs.next();
            size = rs.getLong(1);
        }
        catch (SQLException sqle)
        {
            ms_log.warn("getSize: sqlexception ", sqle);
            throw new JenaException(sqle);
        }
        finally
        {
            OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
        }

        return size;
    }


    public void analyzeInferredGraph()
        throws SQLException
    {
        OracleModelBase omb = this;
        ms_log.debug("analyzeInferredGraph: start");

        if (Parameters.getInstance().isAnalyzeOff())
        {
            ms_log.debug("analyze: off");
            return;
        }

        OraclePreparedStatement analyzeStmt = null;
        try
        {
            if( isNetworkOwnerDefined() )
            {
              if( isMDSYSnetwork() )
                analyzeStmt = (OraclePreparedStatement)m_oracle.getConnection().
                      prepareCall("begin sem_apis.analyze_rules_index(?,cascade=>true,no_invalidate=>false,network_owner=>'" + m_networkOwner + "',network_name=>null); end;");
              else
                analyzeStmt = (OraclePreparedStatement)m_oracle.getConnection().
                      prepareCall("begin sem_apis.analyze_rules_index(?,cascade=>true,no_invalidate=>false,network_owner=>'" + m_networkOwner + "',network_name=>'" + m_networkName + "'); end;");
            }
            else
              analyzeStmt = (OraclePreparedStatement)m_oracle.getConnection().
                        prepareCall("begin sem_apis.analyze_rules_index(?,cascade=>true,no_invalidate=>false); end;");

            analyzeStmt.setString(1, omb.getEntailmentName().toUpperCase());
            analyzeStmt.execute();

        }
        catch (SQLException sqle)
        {
            throw sqle;
        }
        finally
        {
            if (analyzeStmt != null)
                try
                {
                    analyzeStmt.close();
                }
                catch (Exception e)
                {}
        }
        ms_log.debug("analyzeInferredGraph: done");
    }

    public void analyzeInferredGraph(float estimatePercent, String methodOpt)
        throws SQLException
    {
        analyzeInferredGraph(estimatePercent, methodOpt, 1);
    }

    /**
     *
     * @param estimatePercent
     * @param methodOpt
     * @param dop
     * @throws java.sql.SQLException
     */
    public void analyzeInferredGraph(float estimatePercent, String methodOpt,
                                     int dop)
        throws SQLException
    {
        OracleModelBase omb = this;
        ms_log.debug("analyzeInferredGraph: start");

        if (Parameters.getInstance().isAnalyzeOff())
        {
            ms_log.debug("analyze: off");
            return;
        }

        OraclePreparedStatement analyzeStmt = null;
        String callString = "begin sem_apis.analyze_rules_index(?,?,?,cascade=>true,no_invalidate=>false";
        try
        {
            if (dop > 1)
            {
                callString += ", degree=>?";
            }
            if( isNetworkOwnerDefined() )
            {
              if( isMDSYSnetwork() )
                callString += ",network_owner=>'" + m_networkOwner + "',network_name=>null";
              else
                callString += ",network_owner=>'" + m_networkOwner + "',network_name=>'" + m_networkName + "'";
            }

            callString += "); end;";

            analyzeStmt = (OraclePreparedStatement)m_oracle.getConnection().
                        prepareCall(callString);

            analyzeStmt.setString(1, omb.getEntailmentName().toUpperCase());
            analyzeStmt.setFloat(2, estimatePercent);
            analyzeStmt.setString(3, methodOpt);
            if (dop > 1)
            {
                analyzeStmt.setInt(4, dop);
            }

            analyzeStmt.execute();
        }
        catch (SQLException sqle)
        {
            throw sqle;
        }
        finally
        {
            if (analyzeStmt != null)
            {
                try
                {
                    analyzeStmt.close();
                }
                catch (Exception e)
                {}
            }
        }
        ms_log.debug("analyzeInferredGraph: done");
    }

    public void analyze(float estimatePercent, String methodOpt)
        throws SQLException
    {
        analyze(estimatePercent, methodOpt, 1);
    }

    /**
     *
     * @param estimatePercent
     * @param methodOpt
     * @param dop
     * @throws java.sql.SQLException
     */
    public void analyze(float estimatePercent, String methodOpt, int dop)
        throws SQLException
    {
        OracleModelBase omb = this;
        ms_log.debug("analyze: start");

        if (Parameters.getInstance().isAnalyzeOff())
        {
            ms_log.debug("analyze: off");
            return;
        }

        OraclePreparedStatement analyzeStmt = null;
        String callString = "begin sem_apis.analyze_model(?,?,?,cascade=>true,no_invalidate=>false";

        try
        {
            if (dop > 1)
            {
                callString += ", degree=>?";
            }

            if( isNetworkOwnerDefined() )
            {
              if( isMDSYSnetwork() )
                callString += ",network_owner=>'" + m_networkOwner + "',network_name=>null";
              else
                callString += ",network_owner=>'" + m_networkOwner + "',network_name=>'" + m_networkName + "'";
            }

            callString += "); end;";

            analyzeStmt = (OraclePreparedStatement)m_oracle.getConnection().
                        prepareCall(callString);

            analyzeStmt.setString(1, getModelName());
            analyzeStmt.setFloat(2, estimatePercent);
            analyzeStmt.setString(3, methodOpt);
            if (dop > 1)
            {
                analyzeStmt.setInt(4, dop);
            }

            analyzeStmt.execute();
        }
        catch (SQLException sqle)
        {
            throw sqle;
        }
        finally
        {
            if (analyzeStmt != null)
            {
                try
                {
                    analyzeStmt.close();
                }
                catch (Exception e)
                {}
            }
        }
        ms_log.debug("analyze: done");
    }

    public void analyze()
        throws SQLException
    {
        OracleModelBase omb = this;
        ms_log.debug("analyze: start");

         if (Parameters.getInstance().isAnalyzeOff())
         {
             ms_log.debug("analyze: off");
             return;
         }

         OraclePreparedStatement analyzeStmt = null;
         try
         {
             if( isNetworkOwnerDefined() )
             {
               if( isMDSYSnetwork() )
                 analyzeStmt = (OraclePreparedStatement)m_oracle.getConnection().
                                       prepareCall("begin sem_apis.analyze_model(?,cascade=>true,no_invalidate=>false,network_owner=>'" + m_networkOwner + "',network_name=>null); end;");
               else
                 analyzeStmt = (OraclePreparedStatement)m_oracle.getConnection().
                                       prepareCall("begin sem_apis.analyze_model(?,cascade=>true,no_invalidate=>false,network_owner=>'" + m_networkOwner + "',network_name=>'" + m_networkName +  "'); end;");
             }
             else
               analyzeStmt = (OraclePreparedStatement)m_oracle.getConnection().
                                     prepareCall("begin sem_apis.analyze_model(?,cascade=>true,no_invalidate=>false); end;");

             analyzeStmt.setString(1, getModelName());
             analyzeStmt.execute();

         }
         catch (SQLException sqle)
         {
             throw sqle;
         }
         finally
         {
             if (analyzeStmt != null)
                 try
                 {
                     analyzeStmt.close();
                 }
                 catch (Exception e)
                 {}
         }
         ms_log.debug("analyze: done");
    }

    /**
     * Return the network owner. Returns null if it has not been set.
     * @return the network owner
     */
    public String getNetworkOwner()
    {
        return m_networkOwner;
    }

    /**
     * Return the name of RDF network. Returns null if it has not been set.
     * @return the network name
     */
    public String getNetworkName()
    {
        return m_networkName;
    }

    /**
     * Check whether network owner has been set or not.
     */
    public boolean isNetworkOwnerDefined()
    {
        if( m_networkOwner == null )
          return false;

        return true;
    }

    /**
     * Return the prefix, either MDSYS. or [networkOwner].[networkName]#
     * @return the prefix
     */
    public String getNetworkPrefix()
    {
        String prefix = "MDSYS.";

        if( isNetworkOwnerDefined() && ! m_networkOwner.equalsIgnoreCase("MDSYS"))
          prefix = m_networkOwner + "." + m_networkName +"#";

        return prefix;
    }

    /**
     * Check whether network is tied to MDSYS schema.
     *
     * @return true if no owner or the MDSYS owner is set
     */
    public boolean isMDSYSnetwork()
    {
        if( (m_networkOwner != null) && !m_networkOwner.equalsIgnoreCase("MDSYS") )
          return false;
        else
          return true;
    }

    /**
     * Validates network info for the database version.
     *
     * @param networkOwner
     * @param networkName
     * @return true if combination of parameters is valid, false otherwise.
     */
    private boolean validateNetworkInfoForDB(String networkOwner, String networkName)
    {
        boolean isOk = true;

        /* For database versions 11,12,18
         * value of networkOwner is expected to be null
         */

        if( (m_DBversion.indexOf(" 11.") > 0) ||
            (m_DBversion.indexOf(" 12.") > 0) ||
            (m_DBversion.indexOf(" 18.") > 0 )
          )
        {
            if( networkOwner != null )
              isOk = false;
        }
        else
        /* For the later versions, for the MDSYS network
           networkName must be null, networkOwner can be null */
        {
            if( (networkOwner != null) )
            {
               // check if MDSYS
               if( networkOwner.equalsIgnoreCase("MDSYS") )
               {
                   if( networkName != null )
                     isOk = false;
               }
               else
               {
                   if( networkName == null )
                     isOk = false;
               }
            }
            else  // networkOwner == null
            {
                if( networkName != null )
                  isOk = false;
            }
        }

        return isOk;
    }

    /**
     * Check whether database 19.3 or newer is used.
     *
     * @return true if db version is 19.3 or newer, false otherwise
     */
    public boolean isDB_19_3_OrAfter()
    {
        if( (m_DBversion.indexOf(" 11.") > 0) ||
            (m_DBversion.indexOf(" 12.") > 0) ||
            (m_DBversion.indexOf(" 18.") > 0 ) ||
            (m_DBversion.indexOf(" 19.0") > 0 ) ||
            (m_DBversion.indexOf(" 19.1.") > 0 ) ||
            (m_DBversion.indexOf(" 19.2.") > 0 )
          )
        {
            return false;
        }

        return true;
    }

    /**
     * Initializatin of Grant statement parametrized by network owner/name
     * @throws java.sql.SQLException
     */
    private void initGrantStatement()  throws SQLException
    {
      if( m_csGrantStmt != null ) return;

      String grantCall = "begin oracle_orardf_grant(?";
      if( isNetworkOwnerDefined() )
         grantCall = grantCall +", ?, ?";
      grantCall = grantCall + "); end;";

      m_csGrantStmt = ((OracleCallableStatement)
          m_oracle.getConnection().prepareCall(grantCall));
    }

    /**
     * Initialization of Plist statement parametrized by network owner/name
     * @throws java.sql.SQLException
     */
    private void initPlistStatement()  throws SQLException
    {
      if( m_csGetPListStmt != null ) return;

      String plistCall = "begin ? := oracle_orardf_getplist(?, ?";

      if( isNetworkOwnerDefined() )
        plistCall = plistCall +", ?, ?";

      plistCall = plistCall + "); end;";

      m_csGetPListStmt = (OracleCallableStatement)
          m_oracle.getConnection().prepareCall(plistCall);

      m_csGetPListStmt.registerOutParameter(1, Types.VARCHAR);
      m_csGetPListStmt.registerOutParameter(3, Types.INTEGER);
    }

    /**
     * Close add statement if open.
     * @throws java.sql.SQLException
     */
    private void closeAddStatement() throws SQLException
    {
       if (m_psAddStmtWithBNode != null)
       {
         m_psAddStmtWithBNode.close();
         m_psAddStmtWithBNode = null;
         ms_log.debug("closeAddStatement: close adds");
       }
    }

    /**
     * Close remove statement if open.
     * @throws java.sql.SQLException
     */
    private void closeRemoveStatement() throws SQLException
    {
      if (m_csRemoveStmt != null)
      {
        m_csRemoveStmt.close();
        m_csRemoveStmt = null;
        ms_log.debug("closeRemoveStatement: close deletes");
      }
    }

    /**
     * Close plist statement if open.
     * @throws java.sql.SQLException
     */
    private void closePlistStatement() throws SQLException
    {
      if (m_csGetPListStmt != null)
      {
        m_csGetPListStmt.close();
        m_csGetPListStmt = null;
        ms_log.debug("closePlistStatement: close plistStmt");
      }
    }

    /**
     * Close grant statement if open.
     * @throws java.sql.SQLException
     */
    private void closeGrantStatement() throws SQLException
    {
      if (m_csGrantStmt != null)
      {
        m_csGrantStmt.close();
        m_csGrantStmt = null;
        ms_log.debug("closeGrantStatement: close grants");
      }
    }


    /**
     * Closes the four statements: add/remove/grant/plist
     */
    void closeStatements()
    {
      try { closeAddStatement();  }
      catch (Exception ex) { ms_log.debug("Unable to close add statement: " + ex.getMessage()); }

      try { closeRemoveStatement();  }
      catch (Exception ex) { ms_log.debug("Unable to close remove statement: " + ex.getMessage()); }

      try { closeGrantStatement();  }
      catch (Exception ex) { ms_log.debug("Unable to close grant statement: " + ex.getMessage()); }

      try { closePlistStatement();  }
      catch (Exception ex) { ms_log.debug("Unable to close plist statement: " + ex.getMessage()); }
    }
}
