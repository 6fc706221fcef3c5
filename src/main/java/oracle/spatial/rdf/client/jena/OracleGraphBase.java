package oracle.spatial.rdf.client.jena;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleCallableStatement;

import org.apache.jena.graph.Capabilities;
import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.graph.impl.GraphBase;
import org.apache.jena.shared.JenaException;
import org.apache.jena.shared.PrefixMapping;
import org.apache.jena.sparql.core.Quad;
import org.apache.jena.sparql.engine.ExecutionContext;
import org.apache.jena.util.iterator.ExtendedIterator;

public abstract class OracleGraphBase extends GraphBase implements Graph, OracleSharedBase{

    static SimpleLog ms_log = SimpleLog.getLog(OracleGraphBase.class);

    /**
     * Encoding mode for add and remove. Finds encode with mode 1 instead.
     */
    public static final int ADDREM = 0;

    public static final int LIMIT = 4000;

    boolean bSubOptFlag = true;

    boolean bObjOptFlag = true;

    boolean bSpoOptFlag = true;

    OracleCapabilities oc = null;

    /**
     * Shared zero returned for counts of patterns that can match nothing.
     */
    Long longZeroMatch = Long.valueOf(0);
    
    OracleModelBase omb;

    OracleTranslator m_translator = null;

    /**
     * Volatile so finalize can read the flag without holding the lock.
     */
    volatile boolean closed = false;
    
    OracleGraphBase( OracleModelBase omb )
        throws SQLException
    {
        this( omb, true );
    }

    OracleGraphBase( OracleModelBase omb, boolean register )
        throws SQLException
    {
        this.omb = omb;
        m_translator = omb.getTranslator();
        oc = OracleCapabilities.createInstance( this );

        // With register false no reference is taken on the model.
        if( register )
        {
            // Cached graphs register themselves, others only bump the model's count.
            // closeWithoutCommit releases in the same two forms.
            if( isCached() )
            {
                omb.registerReference( this );
            }
            else
            {
                omb.registerReference();
            }
        }
    }

    public OracleModelBase getOracleModelBase()
    {
        // Holding the lock keeps the closed check and the return consistent with a concurrent
        // close.
        synchronized( this)
        {
            if( isClosed() )
            {
                throw new JenaException( "Cannot retrieve underlying model from a closed graph" );
            }

            return omb;
        }
    }

    /**
     * Returns the graph node associated with this graph
     */
    public abstract Node getGraphNode();

    /**
     * Returns the graph name associated with this graph
     */
    public abstract String getGraphName();

    /**
     * Returns the graph ID used when encoding blank nodes
     */
    abstract String getGraphIDForBNode();

    /**
     * Return true if this is cached graph
     */
    abstract boolean isCached();

    static boolean isDefaultGraph( Node graph )
    {
        return ( graph == null || Quad.isDefaultGraph( graph ) );
    }

    public synchronized boolean isClosed()
    {
        return closed;
    }

    /**
     * Close this graph and associated Oracle connection.
     */
    public synchronized void close()
    {
        if ( isClosed() )
        {
            ms_log.warn( "close: graph already closed" );
            return;
        }

        Oracle oracle = omb.getOracle();
        ms_log.debug( "close: start" );
        try
        {
            // closeWithoutCommit marks the graph closed before the commit runs. A commit failure
            // is only logged, so close never throws for it.
            closeWithoutCommit(); // sets closed to true
            ms_log.debug( "close: committing transaction" );
            oracle.commitTransaction();
        }
        catch (Exception ex)
        {
            ms_log.error( "Could not commit Oracle connection", ex );
        }
        ms_log.debug( "close: done" );
    }

    /**
     * Closes this graph but does not commit any actions first
     */
    public synchronized void closeWithoutCommit()
    {
        if( isClosed() )
        {
            ms_log.warn( "close: graph already closed" );
            return;
        }

        ms_log.debug( "closeWithoutCommit: start" );

        // Cached graphs hand themselves back so the model can drop that specific reference. This
        // mirrors the registration form used in the constructor.
        if( isCached() )
        {
            omb.closeWithoutCommit( this );
        }
        else
        {
            omb.closeWithoutCommit();
        }

        closed = true;

        ms_log.debug( "closeWithoutCommit: done" );
    }

    /**
     * Returns this model's transaction handler
     * 
     * @return this model's transaction handler
     */
    public OracleTransactionHandler getTransactionHandler()
    {
        if( ms_log.isDebugEnabled() )
        {
            ms_log.debug( "getTransactionHandler: start" );
        }

        // A new handler is built on every call.
        return new OracleTransactionHandler( omb.getOracle(), omb.getNetworkOwner(), omb.getNetworkName() );
    }

    public Capabilities getCapabilities()
    {
        return oc;
    }

    /**
     * Shared by all instances, and used only for read-only models.
     */
    static PrefixMapping m_pmInternal = PrefixMapping.Factory.create();

    public static final int DEFAULT_NUM_THREADS_PC = 4;
    
    protected OracleBulkUpdateHandler bulkHandler;

    /**
     * Retrieves a prefix mapping.
     * 
     * If this model is for a readonly connection, an in-memory prefix mapping
     * is returned.
     */
    public PrefixMapping getPrefixMapping()
    {
        ms_log.debug( "getPrefixMapping: start" );

        // Read-only models get a static in-memory mapping shared by every graph in the JVM.
        // Changes to it are not stored in the database.
        if( omb.isReadOnly() )
        {
            ms_log.debug( "getPrefixMapping: use internal in-memory prefix mapping" );
            return m_pmInternal;
        }

        PrefixMapping pm = omb.getPrefixMapping();

        ms_log.debug( "getPrefixMapping: end" );
        return pm;
    }

    /**
     * Maintain TBox information for query optimizer when necessary
     */
    abstract void maintainTBoxForQL();

    /**
     * Implements an add operation; protected from controller access.
     */
    @Override
    public synchronized void performAdd( Triple t )
    {
        // TBox information is maintained before every add, delete, flush, clear and commit.
        maintainTBoxForQL();
        performAdd( omb, omb.getTranslator(), getGraphNode(), t.getSubject(), t.getPredicate(), t.getObject() );
    }

    /**
     * Implements add operation given an OracleModel and four nodes.
     */
    static void performAdd( OracleModelBase omb, OracleTranslator translator, Node graphNode, Node nodeSubject,
        Node nodePredicate, Node nodeObject )
    {
        // Read-only models reject the change before any encoding or database work.
        if( omb.isReadOnly() )
        {
            ms_log.debug( " readonly is true, not allowed to add" );
            throw new JenaException( "Cannot perform add on a readonly model!" );
        }
        
        if( ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn() )
        {
            ms_log.debug( "performAdd: start with triple (modelID="
                + omb.getModelID()+ ")"
                + ( nodeSubject.isBlank() ? "sub BNode=" + nodeSubject.getBlankNodeLabel()
                    : "sub not BNode," )
                + ( nodePredicate.isBlank() ? "pred BNode," : "pred not BNode," )
                + ( nodePredicate.isLiteral() ? "pred Literal," : "pred not Literal," )
                + ( nodeObject.isBlank() ? "obj BNode," : "obj not BNode," )
                + ( nodeObject.isLiteral() ? "obj Literal," : "obj not Literal," ) );
        }

        // The default graph is normalized to null, so it is stored with no encoded graph name.
        if( isDefaultGraph( graphNode ) )
        {
            graphNode = null;
        }

        sanityCheckTriple( nodeSubject, nodePredicate );

        try
        {
            String encodedGraphName = null;
            if( graphNode == null )
            {
                encodedGraphName = null;
            }
            else
            {
                encodedGraphName = translator.encode( graphNode, ADDREM );
            }

            String encodedSubject = translator.encode( nodeSubject, ADDREM );
            String encodedPredicate = translator.encode( nodePredicate, ADDREM );
            String encodedObject = translator.encode( nodeObject, ADDREM );

            omb.add( encodedGraphName, encodedSubject, encodedPredicate, encodedObject, nodeObject.isLiteral() );
        }
        catch (SQLException ex)
        {
            // After a failed add the transaction is rolled back. A rollback failure is only
            // logged, and the original SQL error is rethrown wrapped.
            ms_log.fatal( "Could not add triple", ex );
            try
            {
                omb.rollbackTransaction();
            }
            catch (Throwable t1)
            {
                ms_log.fatal( "Cannot rollback (in add): ", t1 );
            }
            throw new JenaException( ex );
        }
    }

    /**
     * Implements a delete operation.
     */
    @Override
    public synchronized void performDelete( Triple t )
    {
        maintainTBoxForQL();
        performDelete( omb, omb.getTranslator(), getGraphNode(), t.getSubject(), t.getPredicate(), t.getObject() );
    }

    /**
     * Implements delete operation given an OracleModel and four nodes.
     */
    static void performDelete( OracleModelBase omb, OracleTranslator translator, Node graphNode, Node nodeSubject,
        Node nodePredicate, Node nodeObject )
    {
        if( omb.isReadOnly() )
        {
            ms_log.debug( " readonly is true, not allowed to add" );
            throw new JenaException( "Cannot perform add on a readonly model!" );
        }
        
        if( ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn() )
        {
            ms_log.debug( "performDelete: start with triple (modelID="
                + omb.getModelID()+ ")"
                + ( nodeSubject.isBlank() ? "sub BNode=" + nodeSubject.getBlankNodeLabel()
                    : "sub not BNode," )
                + ( nodePredicate.isBlank() ? "pred BNode," : "pred not BNode," )
                + ( nodePredicate.isLiteral() ? "pred Literal," : "pred not Literal," )
                + ( nodeObject.isBlank() ? "obj BNode," : "obj not BNode," )
                + ( nodeObject.isLiteral() ? "obj Literal," : "obj not Literal," ) );
        }

        if( isDefaultGraph( graphNode ) )
        {
            graphNode = null;
        }

        sanityCheckTriple( nodeSubject, nodePredicate );

        try
        {
            String encodedGraphName = null;
            if( graphNode == null )
            {
                encodedGraphName = null;
            }
            else
            {
                encodedGraphName = translator.encode( graphNode, ADDREM );
            }

            String encodedSubject = translator.encode( nodeSubject, ADDREM );
            String encodedPredicate = translator.encode( nodePredicate, ADDREM );
            String encodedObject = translator.encode( nodeObject, ADDREM );

            omb.delete( encodedGraphName, encodedSubject, encodedPredicate, encodedObject, nodeObject.isLiteral() );
        }
        catch (SQLException ex)
        {
            // After a failed delete the transaction is rolled back. A rollback failure is only
            // logged, and the original SQL error is rethrown wrapped.
            ms_log.error( "Could not delete triple", ex );
            try
            {
                omb.rollbackTransaction();
            }
            catch (Throwable t1)
            {
                ms_log.fatal( "Cannot rollback (in delete): ", t1 );
            }
            throw new JenaException( ex );
        }
    }  // end performDelete()

    /**
     * Finds the triples matching the pattern within the given execution context.
     */
    protected ExtendedIterator graphBaseFind( Triple m, ExecutionContext ctxt )
    {
        // The context overload always returns full triples, not counts or single-position
        // listings.
        return (ExtendedIterator) graphBaseFind( m, false, false, false, ctxt );
    }
    

    protected ExtendedIterator graphBaseFind( Triple m )
    {
        // A null context means no timeout or first-rows handling.
        return graphBaseFind( m, (ExecutionContext) null );
    }

    /**
     * Overloaded methods for more efficient query processing.
     */
    private Object graphBaseFind( Triple m, boolean countOnly )
    {
        return graphBaseFind( m, countOnly, false, false );
    }
    
    private Object graphBaseFind( Triple m, boolean countOnly, boolean subOnly, boolean objOnly )
    {
        return graphBaseFind( m, countOnly, subOnly, objOnly, (ExecutionContext) null );
    }

    /**
     * Check if the current code path is issued by DESCRIBE or not
     */
    protected boolean isInDescribeCodePath()
    {
        boolean bInDescribeCodePath = false;

        // -- tricky JENA code path where it involves bNode substitution!
        // -- to skip this for graphBaseFind()
        StackTraceElement[] stes = Thread.currentThread().getStackTrace();
        // Scans the whole current call stack for a frame whose class and method both equal the
        // configured DESCRIBE names. This runs on every find.
        if( stes != null && stes.length > 0 )
        {
            int idx = 0;
            for( idx = 0; idx < stes.length; idx++ )
            {
                StackTraceElement ste = stes[idx];
                if( Parameters.getInstance().getDescribeCodePathClassName().equals( ste.getClassName() ) )
                {
                    if( Parameters.getInstance().getDescribeCodePathMethodName().equals( ste.getMethodName() ) )
                    {
                        bInDescribeCodePath = true;
                        break;
                    }
                }
            }
        }

        return bInDescribeCodePath;
    }


    protected Object graphBaseFind( Triple m, boolean countOnly, boolean subOnly, boolean objOnly,
        ExecutionContext ctxt )
    {
        int limit = -1;
        Oracle oracle = getOracle();

        if( ms_log.isDebugEnabled() )
        {
            ms_log.debug( "graphBaseFind: for named graph ", getGraphName() );
            ms_log.debug( "graphBaseFind: starts with match ", m.toString() );
            if( m.getMatchPredicate() != null )
            {
                ms_log.debug( "graphBaseFind: pred "
                    + ( m.getMatchPredicate().isVariable() ? "var" : "not var" ) );
            }
            if( Parameters.getInstance().isSuperVerboseOn())
            {
                ms_log.debug( "graphBaseFind: ", getClass().getClassLoader().toString() );
                StackTraceElement[] stes = Thread.currentThread().getStackTrace();
                if( stes != null && stes.length > 0 )
                {
                    for( int idx = 0; idx < stes.length; idx++ )
                    {
                        ms_log.debug( "graphBaseFind: call stack " + idx + ", "
                            + stes[idx].toString() );
                    }
                }
            }
        }

        Node subject = m.getMatchSubject();
        Node predicate = m.getMatchPredicate();
        Node object = m.getMatchObject();

        if( ms_log.isDebugEnabled() && subject != null )
        {
            ms_log.debug( "graphBaseFind: subject ", subject + ", literal "
                + subject.isLiteral() + ", uri " + subject.isURI() + ", isBlank "
                + subject.isBlank() );
        }

        // Patterns that can match nothing return without a database round trip. Counts get the
        // shared zero Long, and finds get an iterator with no result set.
        if( isIllegalQueryPattern( subject, predicate, object ) )
        {
            if( countOnly )
            {
                return longZeroMatch;
            }
            else
            {
                return new OracleTripleIterator( null, null, null, null );
            }
        }

        boolean bInDescribeCodePath = isInDescribeCodePath();
        
        ms_log.debug( "graphBaseFind: bInDescribeCodePath ", ( bInDescribeCodePath ? "true" : "false" ) );

        // a variable predicate matches any predicate
        if( ( predicate != null ) && predicate.isVariable() )
        {
            predicate = null;
        }

        try
        {
            // Buffered adds and deletes are flushed first, so the query sees this session's
            // pending changes.
            omb.flushAdd();
            omb.flushDelete();
 
            List<String> guide = new ArrayList<String>();
            StringBuilder sb = new StringBuilder();
            StringBuilder selectPart = new StringBuilder();

            // Subject and object are encoded with the graph id used for blank nodes, so blank
            // nodes are scoped to this graph. The predicate is never a blank node here.
            String s = ( subject != null ? m_translator.encode( subject,
                1, getGraphIDForBNode() ) : null );
            String p = ( predicate != null ? m_translator.encode( predicate,
                1 ) : null );
            String o = ( object != null ? m_translator.encode( object,
                1, getGraphIDForBNode() ) : null );

            // Prepare for the query
            // (1) append the hint for parallelism and then
            // (2) Add the triple pattern
            selectPart.append( "SELECT /*+ " );
            // prepare the hint for PARALLELISM
            selectPart.append( omb.buildParallelHint() );
            selectPart.append( " */ " );

            sb.append( " FROM TABLE( sdo_rdf_match( ' " );

            // szTrailer closes the GRAPH brace, and is empty when no named graph applies.
            String szTrailer = null;
            if( getGraphNode() == null )
            {
                szTrailer = "";
            }
            else
            {
                sb.append( "{ GRAPH " )
                  .append( m_translator.encode( getGraphNode(),
                      1 ) );
                szTrailer = "}";
            }

            // The pattern sits inside a single-quoted SQL literal. Unbound positions become ?s, ?p
            // and ?o.
            sb.append( "{ " )
              .append( s == null ? "?s" : s ).append( " " )
              .append( p == null ? "?p" : p ).append( " " )
              .append( o == null ? "?o" : o ).append( " " )
              .append( szTrailer ).append( " }' ")
              .append( ", sdo_rdf_models(" )
              .append( omb.getModelNameListForQuery() )
              .append( ") " );

            boolean hasColumn = false;

            boolean bSubSpecified = true;
            boolean bPreSpecified = true;
            boolean bObjSpecified = true;

            // The guide entries must follow the select column order s, p, o: two columns each for
            // s and p, five for o. The iterator uses the guide to split each row back into nodes.
            if( s == null )
            {
                guide.add( OracleSemQueryPlan.CONST_TWO_COL );
                selectPart.append( "s$RDFVTYP, " )
                          .append( handleBlankNode( "s" ) );
                hasColumn = true;
                bSubSpecified = false;
            }

            if( p == null )
            {
                guide.add( OracleSemQueryPlan.CONST_TWO_COL );
                selectPart.append( hasColumn ? "," : " " );
                selectPart.append( "p$RDFVTYP, p" );
                hasColumn = true;
                bPreSpecified = false;
            }

            if( o == null )
            {
                guide.add( OracleSemQueryPlan.CONST_FIVE_COL );
                selectPart.append( hasColumn ? "," : " " );
                selectPart.append( "o$RDFVTYP, o$RDFLTYP, o$RDFLANG, o$RDFCLOB, " )
                          .append( handleBlankNode( "o" ) );
                hasColumn = true;
                bObjSpecified = false;
            }

            // append the rulebase names
            sb.append( ", " ).append( omb.getRulebaseNameListForQuery() );

            // proceed with the alias names
            sb.append( " , null " );

            // for filtering
            sb.append( ", null " );

            sb.append( omb.getOptionsForQuery() );

            // turn rewrite off when the pattern has a variable and rewrite is
            // switched off in the parameters
            if( ( ( ( s == null ) || ( p == null ) || ( o == null ) ) ) && !oracle.isVer10gR2()
                    && Parameters.getInstance().isRewriteOff())
            {
                ms_log.debug( "graphBaseFind: REWRITE=F" );
                sb.append( "," ).append( "null" ).append( "," ).append( "'REWRITE=F'" );
            }

            // Apply network-based options
            if( omb.isNetworkOwnerDefined() )
            {
                sb.append( "," ).append( "null" ).append( "," );
                sb.append( "null" );
                if( omb.isMDSYSnetwork() )
                {
                    sb.append( "," ).append( "'" + omb.getNetworkOwner() + "'" );
                    sb.append( "," ).append( "null" ).append( " )" ).append( " )" );
                }
                else
                {
                    sb.append( "," ).append( "'" + omb.getNetworkOwner() + "'" );
                    sb.append( "," ).append( "'" + omb.getNetworkName() + "'" ).append( " ) )" );
                }
            }
            else
            {
                sb.append( "  ) )" );
            }

            // Don't even need to return a value if the triple is complete.
            if( ( s != null ) && ( p != null ) && ( o != null ) )
            {
                selectPart.append( " 1 " );
            }

            // change the selectPart to COUNT(1) series only if countOnly is
            // true.
            if( countOnly )
            {
                selectPart = new StringBuilder();
                selectPart.append( "SELECT /*+ " );
                selectPart.append( omb.buildParallelHint() );
                selectPart.append( " */ COUNT(1) " );
            }

            selectPart.append( sb.toString() );

            if( ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn() )
            {
                ms_log.info( "graphBaseFind: query= ", selectPart.toString() );
            }

            // Subject-only and object-only listings skip the cursor preparation.
            if( !subOnly && !objOnly )
            {
                prepareRdfMatch();
            }

            String prefix = omb.getNetworkPrefix();
            String res2vidCompl = "";
            // The extra owner and network arguments for oracle_orardf_res2vid are added only when
            // the network prefix is not MDSYS. The prefix is compared ignoring case.
            if( !prefix.equalsIgnoreCase( "MDSYS." ) )
            {
                res2vidCompl = ",null,null,"
                    + "'" + omb.getNetworkOwner() + "'"
                    + "," + "'" + omb.getNetworkName() + "'";
            }

            // allOpt (BEGIN)
            if( !oracle.isVer10gR2() )
            {
                StringBuilder sbOpt = new StringBuilder();
                StringBuilder sbPart0 = new StringBuilder();  // select list
                StringBuilder sbHint = new StringBuilder();      // hint
                StringBuilder sbPart1 = new StringBuilder();  // select list
                StringBuilder sbPart2 = new StringBuilder();  // from list
                StringBuilder sbValues = new StringBuilder();
                // "1=1" keeps each AND chain well formed when a position adds no join or filter,
                // so the WHERE clauses can always be built from three terms.
                String szSubExp = "1=1";
                String szPreExp = "1=1";
                String szObjExp = "1=1";
                String szInnerSubExp = "1=1";
                String szInnerPreExp = "1=1";
                String szInnerObjExp = "1=1";
                // Stays true until some position adds a select column. It decides whether a comma
                // comes first, and whether rdf_value$ is joined at all.
                boolean bFirst = true;

                // Second version for allOpt() mechanism
                if( !bSubSpecified )
                {
                    // Maps the stored value type to the URI/BLN/LIT tags the iterator expects.
                    // Blank-node names become "_:" plus the text after the first 'm' found from
                    // position 4 on.
                    sbPart1.append( "  CASE WHEN v0.VALUE_TYPE = 'UR' THEN 'URI' " )
                           .append( "  WHEN v0.VALUE_TYPE = 'BN' THEN 'BLN' " )
                           .append( "  ELSE 'LIT' " )
                           .append( " END S$RDFVTYP, " )
                           .append( "  decode(v0.VALUE_TYPE, 'BN', ('_:'||substr(v0.value_name,instr(v0.value_name,'m',4)+1)), v0.value_name) S " );
                    sbValues.append( " " + prefix + "rdf_value$ v0" );
                    szSubExp = "inner.t0_start_node_id=v0.value_id";
                    bFirst = false;
                    sbHint.append( " v0 " );
                }
                else
                {
                    // Only blank subjects seen inside the DESCRIBE path get the id-based match.
                    // Every other bound subject is resolved through oracle_orardf_res2vid.
                    if( bInDescribeCodePath && subject.isBlank() )
                    {
                        // bNode=m0xxxxx12345_0iD_-1234567, get family ID=-1234567
                        String szSubjectInStr = subject.toString();
                        int iIdxOID = szSubjectInStr.lastIndexOf( "_0iD_" );
                        Long familyId = null;
                        if( iIdxOID >= 0 )
                        {
                            try
                            {
                                // The label part after the last "_0iD_" (5 characters) is parsed
                                // as the id. For "m0x_0iD_-1234567" that gives -1234567. A missing
                                // marker or a non-numeric tail leaves familyId null.
                                familyId = Long.valueOf( szSubjectInStr.substring( iIdxOID + 5 ).trim() );
                            }
                            catch (NumberFormatException nfe)
                            {
                                familyId = null;
                            }
                        }
                        if( familyId == null )
                        {
                            ms_log.debug( "graphBaseFind: WARNING in Describe code base, but cannot find _0iD_ in the bNode label:  ", szSubjectInStr );
                            // just in case not OG bNode label, follow non-DescribeBNODE code path
                            szInnerSubExp = " t0.START_NODE_ID = oracle_orardf_res2vid(" 
                                + "'" + s.substring( 1, s.length() - 1 ) + "'"
                                + ( res2vidCompl ) + ") ";
                        }
                        else
                        {
                            szInnerSubExp = " t0.START_NODE_ID = (" + familyId.longValue() + ") ";
                        }
                    }
                    else
                    {
                        szInnerSubExp = " t0.START_NODE_ID = oracle_orardf_res2vid(" 
                            + "'" + s.substring( 1, s.length() - 1 ) + "'"
                            + ( res2vidCompl ) + ") ";

                    }
                }

                if( !bPreSpecified )
                {
                    sbPart1.append( bFirst ? "" : ", " )
                           .append( "  CASE WHEN v1.VALUE_TYPE = 'UR' THEN 'URI' " )
                           .append( "  WHEN v1.VALUE_TYPE = 'BN' THEN 'BLN' " )
                           .append( "  ELSE 'LIT' " )
                           .append( " END P$RDFVTYP, v1.VALUE_NAME P " );
                    sbValues.append( bFirst ? "" : ", " )
                            .append( " " + prefix + "rdf_value$ v1" );
                    szPreExp = "inner.t0_p_value_id=v1.value_id";
                    sbHint.append( " v1 " );
                    bFirst = false;
                }
                else
                {
                    szInnerPreExp = " t0.p_value_id = oracle_orardf_res2vid(" 
                        + "'" + p.substring( 1, p.length() - 1 ) + "'"
                        + ( res2vidCompl ) + ") ";
                }

                if( !bObjSpecified )
                {
                    sbPart1.append( bFirst ? "" : ", " )
                           .append( " CASE WHEN v2.VALUE_TYPE = 'UR' THEN 'URI' " )
                           .append( "  WHEN v2.VALUE_TYPE = 'BN' THEN 'BLN' " )
                           .append( "  ELSE 'LIT' " )
                           .append( " END O$RDFVTYP, v2.LITERAL_TYPE O$RDFLTYP, v2.LANGUAGE_TYPE O$RDFLANG," )
                           .append( "v2.LONG_VALUE O$RDFCLOB,  " );
                    if( bInDescribeCodePath )
                    {
                        // In the DESCRIBE path, blank-node objects carry "_0iD_" plus their
                        // canonical end-node id in the label. When such a node is later used as a
                        // subject, the parsing above can match on the id directly instead of
                        // resolving the label.
                        sbPart1.append( "     decode(v2.VALUE_TYPE, 'BN', ('_:'||substr(v2.value_name,instr(v2.value_name,'m',4)+1) || '_0iD_' || inner.t0_CANON_END_NODE_ID), v2.value_name) O " );
                    }
                    else
                    {
                        sbPart1.append( "     decode(v2.VALUE_TYPE, 'BN', ('_:'||substr(v2.value_name,instr(v2.value_name,'m',4)+1)), v2.value_name) O " );
                    }
                    sbValues.append( bFirst ? "" : ", " )
                            .append( " " + prefix + "rdf_value$ v2" );
                    szObjExp = "inner.t0_CANON_END_NODE_ID=v2.value_id";
                    sbHint.append( " v2 " );
                    bFirst = false;
                }
                else
                {
                    StringBuilder sbTmpObj = new StringBuilder();
                    sbTmpObj.append( " t0.CANON_END_NODE_ID = " );
                    sbTmpObj = generateSQLForNodeToInteger( object, sbTmpObj );                        
                    szInnerObjExp = sbTmpObj.toString();
                }

                // union of actual data plus entailed data
                if( bFirst )
                {
                    sbPart1.append( " 1 " );
                }

                sbPart1.append( " FROM (SELECT  " )
                       .append( " t0.START_NODE_ID t0_START_NODE_ID," )
                       .append( " t0.P_VALUE_ID t0_P_VALUE_ID," )
                       .append( " t0.CANON_END_NODE_ID t0_CANON_END_NODE_ID " );
                // G_ID is selected inside the inner query because the graph filter in sbPart2
                // applies to t0.G_ID there.
                sbPart1.append( ", t0.G_ID t0_G_ID " );

                // Second version of native queries based on new allOpt()
                sbPart2.append( " WHERE " ).append( szInnerSubExp ).append( " AND " )
                       .append( szInnerPreExp ).append( " AND " )
                       .append( szInnerObjExp );
                if(getGraphNode() != null)
                {
                    String g = m_translator.encode( getGraphNode(), 1 );
                    sbPart2.append( " AND " ).append( " t0.G_ID = oracle_orardf_res2vid(" )
                           .append( "'" ).append( g.substring( 1, g.length() - 1 ) ).append( "'" )
                           .append( res2vidCompl ).append( ") " );
                }
                else
                {
                    // A null graph node means the default graph, which holds only the triples
                    // whose G_ID is null.
                    sbPart2.append( " AND " ).append( " t0.G_ID is null " );
                }

                sbPart2.append( " ) inner" );

                // The value table aliases are joined only when at least one position is a
                // variable. Otherwise the outer FROM holds just the inner subquery.
                if( !bFirst )
                {
                    sbPart2.append( ", " ).append( sbValues.toString() );
                }
                sbPart2.append( " WHERE " ).append( szSubExp ).append( " AND " )
                       .append( szPreExp ).append( " AND " ).append( szObjExp );
                if( limit > 0 )
                {
                    sbPart2.append( " and rownum <= " ).append( Integer.toString( limit ) );
                }

                // second allOpt
                sbPart0.append( " SELECT /*allOpt*/ /*+ " ).append( omb.buildParallelHint() )
                    .append( " NO_MERGE(inner)  LEADING(inner " ).append(sbHint).append(")  USE_NL(").append(sbHint).append(") */ " );
                
                sbOpt.append( sbPart0 ).append( sbPart1 ).append( "  FROM (" );
                omb.addModelsAndEntailment( sbOpt, false, true, ",G_ID" );
                sbOpt.append( ") " + "t0 " ).append( sbPart2 );

                if( ms_log.isInfoEnabled() && Parameters.getInstance().isVerboseDebugOn() )
                {
                    ms_log.info( "graphBaseFind: allOpt ", sbOpt.toString() );
                }

                // The count wraps the whole allOpt query, so hints and joins still apply to the
                // counted rows.
                if( countOnly )
                {
                    sbOpt = new StringBuilder( "select /*+" )
                            .append( omb.buildParallelHint() )
                            .append( " */ count(1) from ( " )
                            .append( sbOpt )
                            .append( ")" );
                }

                try
                {
                    return executeFindQuery( sbOpt.toString(), countOnly, subject,
                        predicate, object, guide, ctxt );
                }
                catch (SQLException sqle)
                {
                    // throws sqle
                    OracleGraphBase.processSqlExceptionAfterQueryExecution( this, sqle );
                }
            }  // allOpt (END)

            // originalOptLeftJoinLike (BEGIN)
            return executeFindQuery( selectPart.toString(), countOnly, subject,
                predicate, object, guide, ctxt );
            // originalOptLeftJoinLike (END)
        }
        catch (SQLException ex)
        {
            ms_log.warn( "Could not perform query", ex );
            throw new JenaException( ex );
        }
    }

    /**
     * Returns the size of this graph as an int.
     */
    protected int graphBaseSize()
    {
        return (int) getSize();
    }

    public long getSize()
    {
        return omb.getSize( getGraphNode(), true );
    }

    /**
     * Get estimated size of a model
     */
    long getSizeEstimate()
        throws SQLException
    {
        boolean allGraphs = false;
      
        return getSizeEstimate( allGraphs );
    }


    /**
     * Get estimated size of a graph
     */
    long getSizeEstimate( boolean allGraphs )
        throws SQLException
    {
        ms_log.debug( "getSizeEstimate: start" );

        Node graphNode = getGraphNode();

        // 1. Builds a query that returns the count of triples in a model, virtual
        //    model, or named graph using all VSQL options (models and
        //    entailment).
        StringBuilder query = new StringBuilder();
        query.append( "select /*+ " );
        query.append( omb.buildParallelHint() );
        query.append( " */ count(*) " );
        query.append( "\nfrom (" );
        
        query.append( "\n  select * from (" );
        omb.addModelsAndEntailment( query, "G_ID", false,
            true );
        query.append( ") " );

        // Without allGraphs the count covers only this graph. The default graph is matched by G_ID
        // IS NULL.
        if( !allGraphs )
        {
            query.append( "\n  where " );

            if( graphNode == null )
            {
                query.append( "G_ID is NULL" );
            }
            else
            {
                query.append( "G_ID = oracle_orardf_res2vid(" );
                query.append( OracleUtils.formatForRes2Vid( omb, graphNode ).toString().replace( "'", "''" ) );
                query.append( ")" );
            }
        }

        query.append( ") " );
        
        // 2. Build an anonymous PL/SQL block that does the following:
        //    a. Execute the query with an artificial RowNum limit of 100,000.
        //    b. If count is less than 100,000, return count.
        //    c. While the sample is below 100 percent, count on a block sample
        //       and increase the sample tenfold.
        //    d. Upon Count >= 10, return scaled count.
        StringBuilder block = new StringBuilder();

        block.append( "declare " );
        block.append( "\n  dynamicCount   number;" );
        block.append( "\n  dynamicSample  number;" );

        block.append( "\nbegin " );

        // a., b.
        block.append( "\n  execute immediate " );
        block.append( "\n    '" ).append( query );
        // The rownum cap goes inside the quoted statement, after the closing parenthesis of the
        // count query, so the first pass counts at most 100,000 rows.
        block.append( "\nwhere rownum <= 100000'" );
        block.append( "\n  into dynamicCount;" );

        // b.
        block.append( "\n  if( dynamicCount < 100000 ) then " );
        // Fewer than 100,000 rows means the capped count is already exact. Setting the sample to
        // 100 makes the loop exit at once and return that count unchanged.
        block.append( "\n    dynamicSample := 100; " );
        block.append( "\n  else " );
        // At 100,000 or more rows, sampling starts at 0.000001 percent and grows tenfold per pass
        // (0.000001, 0.00001, … 10). It stops at the first sample holding at least 10 rows, or
        // when the sample reaches 100.
        block.append( "\n    dynamicSample := 0.000001; " );
        block.append( "\n  end if;" );

        block.append( "\n  while True loop " );
        block.append( "\n    if( dynamicSample >= 100 ) then " );
        block.append( "\n      EXIT; " );
        block.append( "\n    end if; " );

        // c.
        block.append( "\n    execute immediate " );
        block.append( "\n      '" ).append( query );
        // SEED(0) makes the block sample repeatable, so the same data gives the same estimate. The
        // sample percentage is concatenated in at run time with the 'TM9' format.
        block.append( "\n SAMPLE BLOCK (' || to_char( dynamicSample, 'TM9' ) || ') SEED(0)'" );
        block.append( "\n    into dynamicCount; " );

        // d.
        block.append( "\n    if( dynamicCount >= 10 ) then " );
        // Scales a sampled count back up to the whole. For example, 25 rows counted in a 0.001
        // percent block sample give 25 * (100.0 / 0.001) = 2,500,000.
        block.append( "\n      dynamicCount := dynamicCount * (100.0 / dynamicSample); " );
        block.append( "\n      EXIT; " );
        block.append( "\n    end if; " );

        block.append( "\n    dynamicSample := 10 * dynamicSample; " );
        block.append( "\n  end loop; " );

        // This is the only bind marker in the block, so the result is read back as out parameter
        // 1.
        block.append( "\n  ? := dynamicCount; " );
        block.append( "\nEND; " );

        if( ms_log.isDebugEnabled() && Parameters.getInstance().isVerboseDebugOn() )
        {
            ms_log.debug( "getSizeEstimate: query = " + block.toString() );
        }

        // 3. Execute the block using the model's Oracle.
        Oracle oracle = omb.getOracle();
        OracleCallableStatement call = null;
        long size;

        try
        {
            call = (OracleCallableStatement) oracle.getConnection()
                .prepareCall( block.toString() );

            call.registerOutParameter( 1, Types.INTEGER );
            call.execute();
            size = call.getLong( 1 );
        }
        catch (SQLException sqle)
        {
            ms_log.warn( "getSizeEstimate: sqlexception ", sqle );
            throw sqle;
        }
        finally
        {
            // A failure to close the statement is logged, not thrown, so the original SQLException
            // or the result still reaches the caller.
            if( call != null )
            {
                try
                {
                    call.close();
                }
                catch (Exception ex)
                {
                    ms_log.error( "getSizeEstimate: unable to close call", ex );
                }
            }
        }

        if( ms_log.isDebugEnabled() && Parameters.getInstance().isVerboseDebugOn() )
        {
            ms_log.debug( "getSizeEstimate: estimated size of " + size );
        }

        return size;
    }

    /**
     * Populate the cache for entailment
     * 
     * @throws SQLException
     */
    public void populateCache()
        throws SQLException
    {
        String encodedGraphName = null;
        if( getGraphNode() == null )
        {
            encodedGraphName = null;
        }
        else
        {
            // The graph name is encoded with mode 1 here, as in finds, not with ADDREM.
            OracleTranslator translator = getTranslator();
            encodedGraphName = translator.encode( getGraphNode(),
                1 );
        }
        omb.populateCache( encodedGraphName,
                           DEFAULT_NUM_THREADS_PC );
    }

    /**
     * Performs a rollback for the database's open connection
     * 
     * @throws SQLException
     */
    public synchronized void rollbackTransaction()
        throws SQLException
    {
        ms_log.debug( "rollbackTransaction: invoked" );
        omb.rollbackTransaction();
    }

    /**
     * 
     * 
     * @see oracle.spatial.rdf.client.jena.OracleSharedBase#flushAdd()
     */
    public void flushAdd()
        throws SQLException
    {
        maintainTBoxForQL();
        omb.flushAdd();
    }

    /**
     * 
     * 
     * @see oracle.spatial.rdf.client.jena.OracleSharedBase#flushDelete()
     */
    public void flushDelete()
        throws SQLException
    {
        maintainTBoxForQL();
        omb.flushDelete();
    }

    public synchronized void commitTransaction()
        throws SQLException
    {
        // Same as commitTransaction(true).
        commitTransaction( true );
    }

    /**
     * Return the number of triples matching a given triple pattern.
     * 
     * @return Number of triples or zero if no statements are found.
     */
    public long getCount( Triple m )
    {
        Long lv = null;
        if( ms_log.isDebugEnabled() )
        {
            ms_log.debug( "graphBaseFind: starts with match ", m.toString() );
        }

        // With countOnly true the find always returns a Long.
        lv = (Long) graphBaseFind( m, true );

        return lv.longValue();
    }

    /**
     * Find all S or O matches for the given predicates; not supported.
     */
    public ExtendedIterator graphBaseFindSubjectObject( Node[] predicates, ExecutionContext ctxt )
    {
        throw new UnsupportedOperationException( "Not yet implemented" );
    }

    /**
     * Get the bnode keep fidelity flag
     * 
     * @return boolean
     */
    public boolean getKeepBlankNodeFidel()
    {
        return omb.getKeepBlankNodeFidel();
    }

    /**
     * Set keep the bnode keep fidelity mapping flag
     * 
     * @param b
     * 
     */
    void setKeepBlankNodeFidel( boolean b )
    {
        omb.setKeepBlankNodeFidel( b );
    }

    /**
     * Return the bulk update handler for this graph.
     */
    public OracleBulkUpdateHandler getBulkUpdateHandler()
    {
        if( omb.isReadOnly() )
        {
            ms_log.debug( " readonly is true, not allowed to perform bulk updates!" );
            throw new JenaException( "Cannot modify a readonly model!" );
        }

        // Created on first request and reused for the life of the graph.
        if( bulkHandler == null )
        {
            bulkHandler = new OracleBulkUpdateHandler( this );
        }
        return bulkHandler;
    }

    /**
     * Get the default batch size - how many rows to fetch per fetch-trip to the
     * server.
     */
    public int getBatchSize()
    {
        return omb.getBatchSize();
    }

    /**
     * Set the scope of parameter enforcement. It may be set to enforce
     * parameters on the Oracle DB session level.
     * 
     * @param b
     */
    public void setUseSessionParams( boolean b )
    {
        omb.setUseSessionParams( b );
    }

    /**
     * Returns whether parameters are enforced on the session level.
     */
    public boolean getUseSessionParams()
    {
        return omb.getUseSessionParams();
    }

    /**
     * Utility method, common for many internal calls where a SQLException is
     * caught and some action is needed based on the entailment status.
     * 
     * @param graph - the graph whose query raised the SQL error.
     * @param sqle - SQLException as a parameter
     * @throws SQLException
     */
    static void processSqlExceptionAfterQueryExecution( OracleGraphBase graph,
        SQLException sqle )
        throws SQLException, IncompleteStatusException, InvalidStatusException,
        NoEntailmentException
    {
        if( ms_log.isDebugEnabled() )
        { 
            ms_log.debug( "processSqlExceptionAfterQueryExecution: ", sqle.getMessage()
                    + " ,  error code = " + sqle.getErrorCode() );
        }

        // Check if it incomplete
        // query
        int idxStatus = graph.getStatusForEntailedGraph();
        // Each entailment status code maps to its own exception type. Any other status rethrows
        // the original SQL error, so this method never returns normally.
        if( idxStatus == 8989 )
        {
            throw new IncompleteStatusException( "processSqlException: " + sqle.getMessage() );
        }
        else if( idxStatus == 8990 )
        {
            throw new InvalidStatusException( "processSqlException: " + sqle.getMessage() );
        }
        else if( idxStatus == 8991 )
        {
            throw new NoEntailmentException( "processSqlException: " + sqle.getMessage() );
        }
        else
        {
            throw sqle;
        }
    }

    /**
     * Detect if the given query pattern is illegal or not
     */
    static boolean isIllegalQueryPattern( Node subject, Node predicate, Node object )
    {
        // Check for errors
        if( ( subject != null && subject.isLiteral() ) ||
            ( predicate != null && predicate.isLiteral() ) ||
            ( predicate != null && predicate.isBlank() ) ||
            ( subject != null && subject.isURI()
                  && subject.getURI().trim().length() == 0 ) ||
            ( subject != null && subject.isBlank()
                  && subject.getBlankNodeLabel().trim().length() == 0 ) ||
            ( predicate != null && predicate.isURI()
                  && predicate.getURI().trim().length() == 0 ) ||
            ( object != null && object.isURI()
                  && object.getURI().trim().length() == 0 ) ||
            ( object != null && object.isBlank()
                  && object.getBlankNodeLabel().trim().length() == 0 ) )
        { 
            return true;// zero match
        }
        return false;
    }


    /**
     * Invalidates the cursor before a match query unless smart grants are
     * used for queries or the database is 10gR2.
     */
    void prepareRdfMatch()
        throws SQLException
    {
        // The cursor is invalidated only when smart grants are off and the database is not 10gR2.
        if( !Parameters.getInstance().isSmartGrantForQuery() &&
            !omb.getOracle().isVer10gR2() )
        {
            ms_log.debug( "prepareRdfMatch: add grant " );
            omb.invalidateCursor();
        }
    }

    /**
     * Remove all triples from the graph
     */
    public void removeAll()
        throws SQLException
    {
        if( omb.isReadOnly() )
        {
            ms_log.debug( "removeAll: readonly is true, not allowed to delete" );
            throw new SQLException( "Cannot clear repository on a readonly model!" );
        }

        Node graph = getGraphNode();
        OracleTranslator translator = getTranslator();
        // A null graph node clears with a null encoded name.
        String encodedGraphName = ( graph == null ? null : translator.encode( graph,
            ADDREM ) );

        maintainTBoxForQL();

        omb.clearGraph( encodedGraphName );
    }

    /**
     * Returns the current inferred graph size.
     */
    public long getInferredGraphSize()
    {
        return omb.getInferredGraphSize();
    }

    /**
     * Lists the subjects of this graph.
     */
    Object listSubjects()
    {
        // subject only
        return graphBaseFind( Triple.ANY, false, true, false );
    }

    /**
     * Lists the objects of this graph.
     */
    Object listObjects()
    {
        // object only
        return graphBaseFind( Triple.ANY, false, false, true );
    }

    /**
     * Set the default query fetch size - batch size
     */
    public void setQueryFetchSize( int size )
    {
        omb.setQueryFetchSize( size );
    }

    /**
     * Return the default query fetch size - batch size.
     */
    public int getQueryFetchSize()
    {
        return omb.getQueryFetchSize();
    }

    /**
     * Returns a nonpersistent subject optimization flag; the change is not
     * stored in the server side.
     */
    public boolean getSubjectOptFlag()
    {
        return bSubOptFlag;
    }

    /**
     * Set a nonpersistent subject optimization flag; the change is not stored
     * in the server side.
     */
    public void setSubjectOptFlag( boolean b )
    {
        bSubOptFlag = b;
    }

    /**
     * Returns a nonpersistent object optimization flag; the change is not
     * stored in the server side.
     */
    public boolean getObjectOptFlag()
    {
        return bObjOptFlag;
    }

    /**
     * Set a nonpersistent object optimization flag; the change is not stored in
     * the server side.
     */
    public void setObjectOptFlag( boolean b )
    {
        bObjOptFlag = b;
    }

    /**
     * Returns a nonpersistent spo optimization flag; the change is not stored
     * in the server side.
     */
    public boolean getSpoOptFlag()
    {
        // True only when both this graph's flag and the global parameter are on.
        return bSpoOptFlag&&Parameters.getInstance().isSpoOptOn();
    }

    /**
     * Set a nonpersistent spo optimization flag; the change is not stored in
     * the server side.
     */
    public void setSpoOptFlag( boolean b )
    {
        bSpoOptFlag = b;
    }

    /**
     * Sets whether only the inference graph is queried.
     * 
     * @param b
     * */
    public synchronized void setQueryInferenceGraphOnly( boolean b )
    {
        omb.setQueryInferenceGraphOnly( b );
    }

    public synchronized boolean getQueryInferenceGraphOnly()
    {
        return omb.getQueryInferenceGraphOnly();
    }


    /**
     * Retrieve the adb connection object
     * 
     * @return Oracle
     */
    public Oracle getOracle()
    {
        return omb.getOracle();
    }

    /**
     * Return if this is read only model or not
     */
    public boolean isReadOnly()
    {
        return omb.isReadOnly();
    }

    /**
     * Perform entailment (forward inference) with reference to the specified
     * rulebases.
     * 
     * For details on semantic contents and rulebases, please refer to the
     * PL/SQL Packages and Types Reference for the REFRESH_…_MODEL routines in
     * the SDO_RDF_INFERENCE package.
     * 
     */
    public synchronized void performInference()
        throws SQLException
    {
        ms_log.debug( "performInference: forward to OracleModelBase" );

        omb.performInference( null );
        return;
    }

    /**
     * Perform entailment (forward inference) with reference to the specified
     * rulebases.
     * 
     * For details on semantic contents and rulebases, please refer to the
     * PL/SQL Packages and Types Reference for the REFRESH_…_MODEL routines in
     * the SDO_RDF_INFERENCE package.
     * 
     * @param components
     */
    public synchronized void performInference( String components )
        throws SQLException
    {
        ms_log.debug( "performInference: forward to OracleModelBase" );

        omb.performInference( components, null );
        return;
    }
    
    /**
     * Perform entailment (forward inference) with reference to the specified
     * rulebases.
     * 
     * For details on semantic contents and rulebases, please refer to the
     * PL/SQL Packages and Types Reference for the REFRESH_…_MODEL routines in
     * the SDO_RDF_INFERENCE package.
     * 
     * @param components
     * @param deltaVM delta rules virtual Model name.
     * 
     */
    public synchronized void performInference( String components, String deltaVM )
        throws SQLException
    {
        ms_log.debug( "performInference: forward to OracleModelBase" );

        omb.performInference( components, deltaVM );
        return;
    }

    /**
     * 
     * Delete inference graph, typically to cleanup before another entailment is
     * done, or to reclaim space
     * 
     * @throws SQLException
     */
    public synchronized void deleteInference()
        throws SQLException
    {
        ms_log.debug( "deleteInference: forward to OracleModelBase" );

        omb.deleteInference();
        return;
    }

     public void retrieveModelId() throws SQLException {
       omb.retrieveModelId();
    }
    
    public int getModelID() {
      return omb.getModelID();
    }

    /**
     * @param nodeSubject
     * @param nodePredicate
     */
    static void sanityCheckTriple( Node nodeSubject, Node nodePredicate )
    {
        // Both nodes must be non-null; a null subject or predicate raises NullPointerException
        // here. Objects are not checked.
        if( nodeSubject.isLiteral() )
        {
            throw new JenaException( "Subject cannot be literal" );
        }
        if( nodePredicate.isLiteral() || nodePredicate.isBlank() )
        {
            throw new JenaException( "Predicate must be URI" );
        }
    }

    /**
     * Retrieves the name of the model associated with this graph.
     * 
     * @return name of the model associated with this graph.
     */
    public String getModelName()
    {
        return omb.getModelName();
    }

    /**
     * Returns true if there are virtual models associated with the graph;
     * otherwise returns false.
     */
    public boolean hasVirtualModel()
    {
        return omb.hasVirtualModel();
    }

    /**
     * Retrieves the current VM associated with this model. Null is returned if
     * there is no VM associated with the model.
     * 
     * @return current VM associated with this model. Null is returned if there
     *         is no VM associated with the model
     */
    public String getVMName()
    {
        return omb.getVMName();
    }

    /**
     * Retrieves the attachment associated with this graph.
     * 
     * @return attachment associated with this graph.
     */
    public Attachment getAttachment()
    {
        return omb.getAttachment();
    }

    /**
     * This is a non-standard method enhancement for the OracleGraph version.
     * Tell the system to change the model name of the graph this Model is based
     * on, to have it use a virtual model, passing no name.
     * 
     * When a virtual model is attached, then rules are associated with a
     * physical model so queries will return entailed triples.
     * 
     */
    public void useVirtualModel()
        throws SQLException
    {
        useVirtualModel( null );
    }

    /**
     * This is a non-standard method enhancement for the OracleGraph version.
     * Tell the system to change the model name of the graph this Model is based
     * on, to have it use the provided Virtual Model name
     * 
     * When a virtual model is attached, then rules are associated with a
     * physical model so queries will return entailed triples.
     * 
     * @param vmName
     */
    public void useVirtualModel( String vmName )
        throws SQLException
    {
        omb.useVirtualModel( vmName );
    }

    /**
     * Retrieves the name of the application table associated with this graph.
     * 
     * @return name of the application table associated with this graph.
     */
    public String getApplicationTableName()
    {
        return omb.getApplicationTableName();
    }

    /**
     * Maintains the TBox information and commits the transaction.
     * 
     * @throws SQLException
     */
    public synchronized void commitTransaction( boolean tryInf )
        throws SQLException
    {
        ms_log.debug( "commitTransaction: start" );

        maintainTBoxForQL();

        omb.commitTransaction( tryInf );
        return;
    }

    /**
     * adds to the passed stringbuilder the pertinent parts of the SQl that
     * deals with model rulebase fun
     * 
     * @param sbOpt
     * @param infOnlySetFromQuery
     * @param allowDupSetFromQuery
     */
    public void addModelsAndEntailment( StringBuilder sbOpt, boolean infOnlySetFromQuery,
        boolean allowDupSetFromQuery )
    {
        omb.addModelsAndEntailment( sbOpt, infOnlySetFromQuery, allowDupSetFromQuery );
    }

    /**
     * Execute the find query, processing any context
     */
    Object executeFindQuery( String query, boolean countOnly, Node subject, Node predicate,
        Node object, List<String> guide, ExecutionContext ctxt )
        throws SQLException
    {
        ResultSet rs = null;

        // A graceful timeout wraps the query with a first_rows(50) hint, so early rows arrive
        // quickly before the deadline.
        if( ctxt != null && OracleQueryContextParameters.getGracefulTimeOut( ctxt.getContext() ) )
        {
            ms_log.debug( "executeFindQuery: adding first rows hint" );

            StringBuilder sb = new StringBuilder();
            sb.append( "SELECT /*+ first_rows(50) */ * FROM ( " ).append( query ).append( " )" );
            query = sb.toString();
        }

        rs = omb.getOracle().executeQuery( query );
        if( countOnly )
        {
            try
            {
                // A count query always yields exactly one row, so the first row holds the answer.
                rs.next();
                Long lv = rs.getLong( 1 );
                return lv;
            }
            finally
            {
                // Count results are closed here. In the iterator path the result set stays open
                // and belongs to the returned iterator.
                OracleSemIterator.quietlyCloseResultSetAndStmt( rs );
            }
        }

        OracleSemIterator oti = null;
        if( Parameters.getInstance().getUseBatchSemIterator() )
        {
            oti = new OracleBatchTripleIterator( rs, subject, predicate, object );
        }
        else
        {
            oti = new OracleTripleIterator( rs, subject, predicate, object );
        }

        // The guide must be set before the iterator is handed out, since it tells the iterator how
        // to read each row's columns.
        oti.setGuide( guide );

        if( ctxt != null )
        {
            long timeout = OracleQueryContextParameters.getTimeOut( ctxt.getContext() );
            long queryStartTime = OracleQueryContextParameters.getStartTime( ctxt.getContext() );
            boolean bGracefulTimeout = OracleQueryContextParameters.getGracefulTimeOut( ctxt
                .getContext() );
            if( ms_log.isDebugEnabled() )
            {
                ms_log.debug( "executeFindQuery: ctxt is not null" );
                ms_log.debug( "executeFindQuery: timeout: ", Long.valueOf( timeout ) );
                ms_log.debug( "executeFindQuery: query start time : ", Long
                    .valueOf( queryStartTime ) );
                ms_log.debug( "executeFindQuery: graceful timeout: ", Boolean
                    .valueOf( bGracefulTimeout ) );
            }

            if( timeout > 0 )
            {
                oti.setQueryStartTime( queryStartTime );
                // The timeout is scaled by 1000 before it is added to the start time. For example,
                // start 5,000 and timeout 30 give a deadline of 35,000. A timeout of zero or less
                // sets no deadline.
                oti.setQueryDeadline( queryStartTime + ( timeout * 1000 ) );
                oti.setGracefulTimeout( bGracefulTimeout );
            }
        }

        oti.setQueryFetchSize( getQueryFetchSize() );

        oti.setTranslator( m_translator );

        return oti;
    }

    /**
     * @return translator used to convert from Jena Nodes to Oracle References
     *         and back.
     */
    public OracleTranslator getTranslator()
    {
        return m_translator;
    }

    /**
     * Utility method for query generation, used to alias the blank node cols
     */
    String handleBlankNode( final String val )
    {
        return omb.handleBlankNode( val );
    }

    /**
     * This "hard" delete the application table cascade; use with care
     * 
     * If you have allocated an application table, this call should be made in
     * conjunction with dropApplicationTableIndex().
     * 
     * @throws SQLException
     */
    public abstract void clearRepository()
        throws SQLException;

    /**
     * Drops the application table index.
     */
    public synchronized void dropApplicationTableIndex()
        throws SQLException
    {
        omb.dropApplicationTableIndex();
    }

    /**
     * Manually rebuilds the application table index.
     * 
     * This package-level API is only to be called if both (a) you've changed a
     * model (via add or remove), and (b) you have opted to drop the index for
     * efficiency.
     * 
     * @throws SQLException
     */
    public synchronized void rebuildApplicationTableIndex()
        throws SQLException
    {
        rebuildApplicationTableIndex( 1 );
    }

    /**
     * Rebuilds the application table index using the degree of parallelism
     * given.
     * 
     * This package-level API is only to be called if both (a) you've changed a
     * model (via add or remove), and (b) you have opted to drop the index for
     * efficiency.
     * 
     * @param dop - the degree of parellelism to use when recreating the index
     * @throws SQLException
     * 
     */
    public synchronized void rebuildApplicationTableIndex( int dop )
        throws SQLException
    {
        ms_log.debug( "rebuildApplicationTableIndex: start with flushing changes" );

        if( omb.isReadOnly() )
        {
            ms_log.debug( " readonly is true, not allowed to add" );
            throw new JenaException( "Cannot modify a readonly model!" );
        }

        // Pending changes are flushed and committed before the index is rebuilt, so the new index
        // covers them. The commit passes false as tryInf.
        omb.flushAdd();
        omb.flushDelete();
        commitTransaction( false );
        // For example, dop 4 passes "PARALLEL 4". A dop of 1 or less uses the default index build.
        if( dop > 1 )
        {
            omb.createApplicationTableIndex( "PARALLEL " + dop );
        }
        else
        {
            omb.createApplicationTableIndex();
        }

        ms_log.debug( "rebuildApplicationTableIndex: done" );
    }


    /**
     * Returns the inference option for this graph.
     */
    public String getInferenceOption()
    {
        return omb.getInferenceOption();
    }

    /**
     * Sets the inference option for this graph.
     */
    public void setInferenceOption( String inferenceOption )
    {
        omb.setInferenceOption( inferenceOption );
    }

    /**
     * Returns information about the status for entailed graph.
     * 
     * @return status value for the entailed graph
     * @throws SQLException
     */
    public int getStatusForEntailedGraph()
        throws SQLException
    {
        return omb.getStatusForEntailedGraph();
    }

    public void finalize()
        throws Throwable
    {
        // The unlocked read may race with close. closeWithoutCommit re-checks the flag under the
        // lock, so a graph is released at most once.
        if( !closed )
        {
            ms_log.debug( "finalize: cleaning up abandoned graph that was not properly closed" );
            closeWithoutCommit();
        }

        super.finalize();
    }

    /**
     * Returns the parameter string to attach to the implicit bulk load
     */
    public String getImplicitBulkLoadFlags()
    {
        return omb.getImplicitBulkLoadFlags();
    }

    /**
     * Sets the parameter string to attach to the implicit bulk load
     * 
     * @param flags
     */
    public void setImplicitBulkLoadFlags( String flags )
    {
        omb.setImplicitBulkLoadFlags( flags );
    }

    /**
     * Returns the implicit bulk load status listener
     */
    public StatusListener getImplicitBulkLoadListener()
    {
        return omb.getImplicitBulkLoadListener();            
    }

    /**
     * Sets the status listener that will receive notifications from implicit
     * bulk load
     */
    public void setImplicitBulkLoadListener( StatusListener sl )
    {
        omb.setImplicitBulkLoadListener( sl );
    }

    public void setDOP( int i )
    {
        omb.setDOP( i );
    }

    public int getDOP()
    {
        return omb.getDOP();
    }

    public int getODS()
    {
        return omb.getODS();
    }

    public void setODS( int i )
    {
        omb.setODS( i );
    }

    
    StringBuilder generateSQLForNodeToInteger(Node object, StringBuilder sbPart2)
    {
        ms_log.debug( "generateSQLForNodeToInteger: starts" );
        
        sbPart2.append( " oracle_orardf_res2vid(" );
        // The node is formatted together with this graph's node, so blank-node ids resolve within
        // this graph.
        sbPart2.append( OracleUtils.formatForRes2Vid(getOracleModelBase(), object, getGraphNode()) );
        sbPart2.append( ") "); 
        return sbPart2;
    }

}
