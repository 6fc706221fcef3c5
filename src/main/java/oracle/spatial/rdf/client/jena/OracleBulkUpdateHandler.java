/*
 * Stores, removes and bulk-stages RDF triples for an Oracle-backed Jena graph. Small additions go
 * triple by triple through graph.performAdd, while the bulk paths create a pair of staging tables,
 * fill them through two prepared statements and then run completeBulk. Rows whose encoded object
 * fits in 4000 bytes go to a batched staging table. Longer literals go to a CLOB staging table,
 * which completeBulk copies into the application table itself after
 * SEM_APIS.bulk_load_from_staging_table has loaded the short rows. prepareBulk and addTriple share
 * per-handler statements and counters, which the private startRDF sets up and endRDF clears. The
 * add and delete methods report their changes to the graph's event manager.
 */
package oracle.spatial.rdf.client.jena;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.CLOB;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.graph.Graph;
import org.apache.jena.graph.GraphEventManager;
import org.apache.jena.graph.GraphEvents;
import org.apache.jena.graph.GraphUtil;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.graph.impl.LiteralLabel;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.RDFReader;
import org.apache.jena.rdf.model.impl.RDFReaderFImpl;
import org.apache.jena.shared.JenaException;
import org.apache.jena.sparql.core.Quad;
import org.apache.jena.util.IteratorCollection;
import org.apache.jena.util.iterator.ExtendedIterator;

public class OracleBulkUpdateHandler
{
        static SimpleLog ms_log = SimpleLog.getLog(OracleBulkUpdateHandler.class);

        public static final int ADDREM   = 0;

        /**
         * Supplies the connection, translator, model base and the performAdd/performDelete
         * primitives that every path here ends in.
         */
        private OracleGraphBase graph;
        /**
         * Taken from the graph once, at construction; all change notifications go through this
         * instance.
         */
        private GraphEventManager manager;

        /**
         * True when the graph is an OracleNamedGraph. It selects the staging tables with an extra
         * graph column, the RDFD_/RDFE_ name prefixes instead of RDFB_/RDFC_, and the completeBulk
         * insert that adds the graph value to the model name.
         */
        private boolean  bNamedGraphCase = false;

        private boolean  isNamedGraphCase() { return bNamedGraphCase; }

        public OracleBulkUpdateHandler( OracleGraphBase graph ) {
            this.graph = graph;
            this.manager = graph.getEventManager();
            bNamedGraphCase = OracleNamedGraph.class.isInstance(graph);
        }

        /**
         * May return null. addQuad and prepareEncodedGraphName treat null as the default graph and
         * store no graph value.
         */
        private Node getGraphNode() {
            return graph.getGraphNode();
        }

        // This determines which loading method is used in add(Triple[])
        public static final int LOAD_HINT_USE_BULK       = 1;
        public static final int LOAD_HINT_USE_INC        = 2;  // the default
        public static final int LOAD_HINT_USE_BATCH      = 3;

        // Unknown hints fall back to LOAD_HINT_USE_INC
        private int loadHint = LOAD_HINT_USE_INC;
        /**
         * Example: setLoadHint(7) first stores 7, fails all three comparisons and ends with
         * LOAD_HINT_USE_INC, so getLoadHint returns 2.
         */
        public synchronized void setLoadHint(int hint) {
            loadHint = hint;
            if (loadHint!=LOAD_HINT_USE_BULK && loadHint!=LOAD_HINT_USE_INC && loadHint!=LOAD_HINT_USE_BATCH) {
                loadHint = LOAD_HINT_USE_INC;
            }
        }
        public synchronized int getLoadHint() {
            return loadHint;
        }

        /**
         * Only add(Triple[]) reads this value. The other bulk entry points take a tablespace
         * argument and, when it is blank, use the database lookup in getDefaultTablespace instead.
         */
        private String tablespace = "SYSAUX";

        public void setTablespace( String tbs )
        {
            this.tablespace = tbs;
        }

        public String getTablespace()
        {
            return tablespace;
        }


        /**
         * The hint is read once under the handler's lock. BATCH and BULK both go through the same
         * addInBulk(TripleSource, String), and any other hint adds triples one at a time. A
         * SQLException becomes a JenaException, so notifyAddArray is reached only when every
         * triple was stored.
         */
        public void add( Triple[] triples )
        {
            int hint = getLoadHint();
            try {
                if( hint == LOAD_HINT_USE_BATCH ) {
                    addInBulk( TripleSource.createInstance( triples ), getTablespace() );
                } else if ( hint == LOAD_HINT_USE_BULK ) {
                    addInBulk( TripleSource.createInstance( triples ), getTablespace() );
                } else {
                    for( int i = 0;  i < triples.length;  i++ ) graph.performAdd( triples[i] );
                }
            }
            catch( SQLException sqle ) {
                ms_log.error( "add: ", sqle );
                throw new JenaException( sqle );
            }

            manager.notifyAddArray( graph, triples );
        }

        /**
         * Used twice: as the Oracle execute-batch size of the short-triple insert statement, and
         * as the interval at which the bulk loop and addTriple call executeBatch explicitly.
         */
        private int batchSize = 25;

        // batch size is kept between 1 and 200
        public int getBatchSize() { return batchSize; }
        /**
         * Clamped to 1..200. For example, 0 becomes 1, 500 becomes 200 and 50 stays 50.
         */
        public void setBatchSize( int size ) {
            batchSize = size <= 1 ? 1 : size;
            batchSize = batchSize >= 200 ? 200 : batchSize;
        }

        /**
         * Cached result of retrieveTablespace. While it stays null, every blank-tablespace call
         * queries the dictionary again.
         */
        private String defaultTablespace = null;

        /**
         * Synchronized so concurrent callers share one cached value. A lookup that finds no row
         * caches nothing and returns null.
         */
        private synchronized String getDefaultTablespace() throws SQLException {
            if( defaultTablespace != null )
                return defaultTablespace;

            defaultTablespace = retrieveTablespace( graph.getOracle(), graph.getOracleModelBase() );

            return defaultTablespace;
        }

        /**
         * Looks up the tablespace of the network's value table in all_tables. The MDSYS network
         * uses MDSYS.RDF_VALUE$; any other network uses the table named network name plus
         * "#RDF_VALUE$", owned by the network owner. Only the first row is read, and null comes
         * back when no row matches.
         */
        static String retrieveTablespace( Oracle oracle, OracleModelBase omb )
            throws SQLException {
            ResultSet rs = null;
            String tbs = null;

            String query = "select tablespace_name " +
                " from all_tables where table_name='RDF_VALUE$' and owner='MDSYS'";

            boolean isMDSYSnet = omb.isMDSYSnetwork();

            if( ! isMDSYSnet ) {
                String netOwner = omb.getNetworkOwner();
                // The owner is compared as a string literal, so surrounding double quotes are
                // stripped first; for example "\"NET\"" becomes NET.
                if( netOwner.startsWith("\"") && netOwner.endsWith("\"") ) {
                    netOwner = netOwner.substring( 1, netOwner.length()-1 );
                }
                String netName = omb.getNetworkName();
                query = "select tablespace_name " +
                    " from all_tables where table_name='" + netName + "#RDF_VALUE$' and owner='" + netOwner + "'";
            }

            try {
                ms_log.debug( "retrieveTablespace: = ", query );
                rs = oracle.executeQuery( query );
                if( rs.next() ) tbs = rs.getString(1);
                ms_log.debug( "retrieveTablespace: = ", tbs );
            }
            finally {
                // Closes both the result set and its statement, on success and on failure alike.
                OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
            }

            return tbs;
        }

        /**
         * Only forwards to addInBulk; there is no separate batch mechanism behind this name.
         */
        public synchronized void addInBatch( Triple[] triples, String tablespaceName ) throws SQLException
        {
            ms_log.debug( "addInBatch: start" );
            addInBulk( triples, tablespaceName );
        }

        public synchronized void addInBulk( Triple[] triples, String tablespaceName ) throws SQLException
        {
            ms_log.debug( "addInBulk: start" );
            // A null, empty or whitespace-only tablespace is replaced by the database lookup
            // before staging starts.
            if( tablespaceName == null || tablespaceName.trim().length() == 0 )
                tablespaceName = getDefaultTablespace();

            addInBulk( TripleSource.createInstance( triples ), tablespaceName );
        }

        public synchronized void addInBatch( List triples, String tablespaceName ) throws SQLException
        {
            addInBulk( triples, tablespaceName );
        }

        public synchronized void addInBulk( List triples, String tablespaceName ) throws SQLException
        {
            ms_log.debug( "addInBulk: start" );
            if( tablespaceName == null || tablespaceName.trim().length() == 0 )
                tablespaceName = getDefaultTablespace();

            addInBulk( TripleSource.createInstance( triples ), tablespaceName );
        }

        public synchronized void addInBatch( Iterator it, String tablespaceName ) throws SQLException
        {
            addInBulk( it, tablespaceName );
        }

        public synchronized void addInBulk( Iterator it, String tablespaceName ) throws SQLException
        {
            // A null flags value makes completeBulk pass only its fixed SKIP_RDF_MODEL_STATS flag.
            addInBulk( it, tablespaceName, (String) null );
        }

        public synchronized void addInBulk( Iterator it, String tablespaceName, String flags ) throws SQLException
        {
            if( tablespaceName == null || tablespaceName.trim().length() == 0 )
                tablespaceName = getDefaultTablespace();

            addInBulk( TripleSource.createInstance( it ), tablespaceName, null, flags );
        }

        /**
         * Asks the Oracle wrapper for its connection on each call. The same connection carries the
         * staging inserts, the temporary CLOBs and the commits.
         */
        private Connection getConn() throws SQLException {
            return graph.getOracle().getConnection();
        }


        //
        // addInBulk performs bulk loading of the supplied triple source.
        //
        // Data flow: user data >> staging table >> app table.
        // (the bulk loader does the second part)
        //
        public synchronized long addInBulk( TripleSource triples, String tablespaceName )
            throws SQLException {
            return addInBulk( triples, tablespaceName, (StatusListener) null );
        }

        public synchronized long addInBulk( TripleSource triples, String tablespaceName, StatusListener listener )
            throws SQLException {
            return addInBulk( triples, tablespaceName, listener, null );
        }

        /**
         * Stages into global temporary tables (useTmpTab true), truncating them first, then hands
         * off to completeBulk. Example with batch size 25 and 60 triples: executeBatch runs after
         * the 25th and 50th triples, and the remaining 10 are flushed after the loop. The count
         * returned includes triples that a listener chose to skip, because tripleCount grows on
         * every iteration.
         */
        public synchronized long addInBulk( TripleSource triples, String tablespaceName,
                                            StatusListener listener, String flags )
            throws SQLException {
            ms_log.debug( "addInBulk: using TripleSource start" );
            long tripleCount = 0;
            long insCount = 0;
            if( tablespaceName == null || tablespaceName.trim().length() == 0 )
                tablespaceName = getDefaultTablespace();

            // Rejected before any staging table is created or any statement is prepared.
            if (graph.getOracle().isVer10gR2()) {
                throw new UnsupportedOperationException("Bulk loading not supported for 10g");
            }

            // ops contains two oracle prepared statements. One for short triples and the other for long triples.
            OraclePreparedStatement psIns = null;
            OraclePreparedStatement psClobIns = null;

            try {
                OraclePreparedStatement[] ops = new OraclePreparedStatement[2];

                long startTime = System.currentTimeMillis();

                // Fills ops with the short-triple and CLOB insert statements, whose positions are
                // given by IDX_STMT_NON_LOB and IDX_STMT_LOB.
                startRDF( tablespaceName, null, true, true, graph.getOracleModelBase(),
                          isNamedGraphCase(), getConn(), ops, getBatchSize() );
                psIns = ops [ IDX_STMT_NON_LOB ];
                psClobIns = ops [ IDX_STMT_LOB ];

                OracleTranslator trans = graph.getTranslator();

                prepareEncodedGraphName();

                // Pre-binds the graph column on both statements. addQuad binds column 4 again for
                // each triple according to the graph node it is given.
                if( isNamedGraphCase() ) {
                    psClobIns.setString( 4, m_szEncodedGraphForLob );
                    psIns.setString( 4, m_szEncodedGraph );
                }

                while( triples.hasNext() ) {
                    Triple t = (Triple) triples.next();

                    insCount = addQuad( getGraphNode(), t, psClobIns, psIns, trans, tripleCount, insCount,
                                        startTime, listener, getConn(), isNamedGraphCase() );
                    tripleCount++;

                    if( ( tripleCount % getBatchSize() ) == 0 ) psIns.executeBatch();
                }
                // Flushes the rows left over from the last partial batch.
                psIns.executeBatch();
                // The temporary staging tables are created ON COMMIT PRESERVE ROWS, so the
                // committed rows stay available to completeBulk in this session.
                getConn().commit();

                if (ms_log.isDebugEnabled())
                    ms_log.debug( "addInBulk: commit done. elapsed time (sec): " + ((System.currentTimeMillis() - startTime) / 1000) );

                // Passing a null table name makes completeBulk derive the same
                // prefix-plus-model-name staging names that startRDF used, and truncate them after
                // the load.
                completeBulk( flags, null, graph.getOracleModelBase(),
                              isNamedGraphCase(), true ); // [do trunc after, too]

                graph.commitTransaction(false);
            }
            catch( SQLException sqle ) {
                if (ms_log.isWarnEnabled())
                    ms_log.warn( "addInBulk: [" + tripleCount + " ] sqle ", sqle );
                throw sqle;
            }
            catch (ClassCastException cce) {
                throw new JenaException("The given TripleSource (List or Iterator) contains object(s) that are not instance of Triple.", cce);
            }
            finally {
                // Both statements are closed whether the load succeeded or failed; the quiet
                // helpers tolerate statements that were never assigned.
                OracleSemIterator.quietlyCloseStmt( psIns );
                OracleSemIterator.quietlyCloseStmt( psClobIns );

                // tidy up any open transaction
                try { graph.rollbackTransaction(); } catch (Throwable e) { }
            }

            ms_log.debug( "addInBulk: done" );

            return tripleCount;
        }

        /**
         * NOWAIT makes the lock fail at once if another session holds a conflicting lock. Error
         * code 54 is logged at info level and any other code at error level. The exception is
         * rethrown in both cases, which stops completeBulk before the load call.
         */
        private static void lockApplicationTable( Oracle oracle, String szAppTabName ) throws SQLException {
            try {
                oracle.executeSQL( "lock table " +
                                   szAppTabName +
                                   " in exclusive mode nowait" );
            }
            catch( SQLException sqle ) {
                if( sqle.getErrorCode() == 54 )
                    ms_log.info( "addInBulk: cannot lock application table in exclusive mode. Please try later." );
                else
                    ms_log.error( "SQLE errorCode = " + sqle.getErrorCode(), sqle );
                throw sqle;
            }
        }

        //
        // addInBatch() is just a call to addInBulk()
        public synchronized long addInBatch( TripleSource triples, String tablespaceName )
            throws SQLException
        {
            return addInBulk( triples, tablespaceName );
        }
        public synchronized long addInBatch( TripleSource triples, String tablespaceName, StatusListener listener )
            throws SQLException
        {
            return addInBulk( triples, tablespaceName, listener );
        }

        public void add( List triples )
        {
            add(triples, true);
        }

        /**
         * Triples before a failing element are already added when the ClassCastException is
         * wrapped, and in that case no notification is sent.
         */
        protected void add( List triples, boolean notify )
        {
            try {
                for( int i = 0;  i < triples.size();  i++ ) graph.performAdd( (Triple) triples.get( i ) );
                if (notify) manager.notifyAddList(graph, triples);
            }
            catch (ClassCastException cce) {
                throw new JenaException("The given list contains object(s) that are not instance of Triple.", cce);
            }
        }

        public void add( Iterator it )
        {
            addIterator(it, true);
        }

        /**
         * The iterator is drained into a list first, so the list can be both stored and handed to
         * listeners even though the iterator can only be consumed once. An empty iterator still
         * produces a notification, with an empty list.
         */
        public void addIterator( Iterator it, boolean notify ) {
            List s = IteratorCollection.iteratorToList( it );
            add( s , false );
            if (notify) manager.notifyAddIterator( graph, s );
        }

        public void add( Graph g ) {
            add( g, false );
        }

        /**
         * All triples of g are copied with per-list notification turned off, so listeners get a
         * single add-graph event. When withReifications is true, the triples are already added
         * when the IllegalArgumentException is thrown, and no event is sent.
         */
        public void add( Graph g, boolean withReifications )
        {
            addIterator( GraphUtil.findAll( g ), false );
            if (withReifications) {
                throw new IllegalArgumentException("add: withReifications cannot be true");
            }
            manager.notifyAddGraph( graph, g );
        }

        /**
            Delete all the triples in the array <code>t</code> from the graph.

            @param triples the triples to remove
        */
        public void delete( Triple[] triples )
        {
            // Each triple goes through performDelete one by one, then a single array event is
            // sent.
            for (int i = 0; i<triples.length; i++) {
                graph.performDelete(triples[i]);
            }
            manager.notifyDeleteArray(graph, triples);
        }

        public void delete( List triples )
        {
            delete(triples, true);
        }

        protected void delete( List triples, boolean notify )
        {
            try {
                // A non-Triple element stops the loop. Earlier deletions stay, and no list event
                // is sent.
                for( int i = 0;  i < triples.size();  i++ ) graph.performDelete( (Triple) triples.get( i ) );
                if (notify) manager.notifyDeleteList(graph, triples);
            }
            catch (ClassCastException cce) {
                throw new JenaException("The given list contains object(s) that are not instance of Triple.", cce);
            }
        }

        public void delete( Iterator it )
        {
            deleteIterator(it, true);
        }

        /**
         * With notify, the iterator is buffered and passed to delete(List, true), which sends its
         * own list event, and then the iterator event follows, so listeners receive both. Without
         * notify, triples are deleted while the iterator is read and nothing is buffered.
         */
        public void deleteIterator(Iterator it, boolean notify) {
            try {
                if (notify) {
                    List L = IteratorCollection.iteratorToList(it);
                    delete( L , notify);
                    manager.notifyDeleteIterator(graph, L );
                } else {
                    while (it.hasNext()) graph.performDelete( (Triple) it.next() );
                }
            } catch (ClassCastException cce) {
                throw new JenaException("The given list contains object(s) that are not instance of Triple.", cce);
            }

        }


        /**
         * Snapshot of every triple in g, taken before any deletion starts.
         */
        private List triplesOf( Graph g )
        {
            ArrayList list = new ArrayList();
            Iterator it = g.find( Triple.ANY  );
            while (it.hasNext()) list.add( it.next() );
            return list;
        }

        public void delete( Graph g ) {
            delete( g, false );
        }

        /**
         * When g depends on this graph, deleting while reading g could change what g yields, so a
         * full snapshot is taken first; that path also sends a list event. Otherwise g is read as
         * a stream with no per-triple event. Either way the triples are gone before a true
         * withReifications throws.
         */
        public void delete( Graph g, boolean withReifications )
        {
            if (g.dependsOn( graph ))
                {
                    delete( triplesOf(g) );
                }
            else
                {
                    deleteIterator( GraphUtil.findAll( g ) , false);
                }
            if (withReifications) { throw new IllegalArgumentException("delete: withReifications cannot be true"); }
            manager.notifyDeleteGraph( graph, g );
        }

        private void notifyRemoveAll()
        {
            manager.notifyEvent( graph, GraphEvents.removeAll );
        }

        /**
         * Matches are buffered and the find iterator is closed before any deletion, so the deletes
         * never run against an open cursor over the same graph. A single remove event then carries
         * the original pattern, not the individual triples.
         */
        public void remove( Node s, Node p, Node o )
        {
            ExtendedIterator it = graph.find( s, p, o );
            List buffer = new ArrayList();
            try {
                while( it.hasNext() ) buffer.add( it.next() );
            }
            finally {
                it.close();
            }

            for( int idx = 0; idx < buffer.size(); idx++ ) graph.performDelete( (Triple) buffer.get( idx ) );
            ms_log.debug( "remove: done" );
            manager.notifyEvent( graph, GraphEvents.remove( s, p, o ) );
        }

        /**
         * A SQLException from clearing becomes a JenaException, and the remove-all event is sent
         * only after a successful clear.
         */
        public void removeAll()
        {
            ms_log.debug( "removeAll: start" );
            try {
                graph.clearRepository();
            }
            catch( SQLException sqle ) {
                throw new JenaException(sqle);
            }
            notifyRemoveAll();
        }

        //
        // Decides between graph.performAdd() and addInBulk()
        // based on the number of triples to add:
        //
        // numTplsToAdd <= 1000 >> graph.performAdd(triple) is called
        // numTplsToAdd <= graph size / 1000 >> graph.performAdd(triple) is called
        // else addInBulk is called (dropping and rebuilding the app table index above 100000)
        //
        synchronized void flexibleAdd( TripleSource ts, String tablespaceName, long numTplsToAdd )
            throws SQLException {
            ms_log.debug( "flexibleAdd: start" );
            // Commits pending graph work before either path starts, and again at the end.
            graph.commitTransaction(false);

            boolean bInc = false;
            if( numTplsToAdd <= 1000 ) {
                bInc = true;
            }

            if( ! bInc ) {
                ms_log.debug( "flexibleAdd: test if have relative small number " );
                // Integer division: a graph of 999 triples gives 0, so for it this test can never
                // favour incremental loading.
                bInc = ( ( graph.getSize() / 1000 ) >= numTplsToAdd );
            }

            if( bInc ) {
                ms_log.debug( "flexibleAdd: go with incremental" );
                while( ts.hasNext() ) {
                    Triple t = (Triple) ts.next();
                    graph.performAdd( t );
                }
                ms_log.debug( "flexibleAdd: go with incremental. done" );
            }
            else {
                if( tablespaceName == null || tablespaceName.trim().length() == 0 )
                    tablespaceName = getDefaultTablespace();

                boolean bRebuildAppIdx = numTplsToAdd > 100000;
                try {
                    if( bRebuildAppIdx ) {
                        ms_log.debug( "flexibleAdd: try dropping app tab index" );
                        graph.dropApplicationTableIndex();
                        ms_log.debug( "flexibleAdd: dropping app tab index. done" );
                    }
                }
                catch( SQLException e ) {
                    // If dropping the index fails, rebuilding is skipped as well and the bulk load
                    // goes ahead with the index in place.
                    bRebuildAppIdx = false;
                    ms_log.debug( "flexibleAdd: dropping app tab index. failed" );
                }

                ms_log.debug( "flexibleAdd: add in bulk" );
                try {
                    addInBulk( ts, tablespaceName );
                    ms_log.debug( "flexibleAdd: add in bulk done" );
                }
                finally {
                    // Runs in finally, so an index that was dropped is rebuilt even when addInBulk
                    // throws.
                    if( bRebuildAppIdx ) {
                        ms_log.debug( "flexibleAdd: rebuild app tab index." );
                        graph.rebuildApplicationTableIndex();
                        ms_log.debug( "flexibleAdd: rebuild app tab index. done." );
                    }
                }
            }

            graph.commitTransaction(false);
            ms_log.debug( "flexibleAdd: done" );
        }

        public synchronized void flexibleAdd( List triples, String tablespaceName ) throws SQLException {
            flexibleAdd( TripleSource.createInstance( triples ), tablespaceName, triples.size() );
        }

        /**
         * The estimate only decides between the incremental and bulk paths; every triple the
         * iterator yields is loaded either way.
         */
        public synchronized void flexibleAdd( Iterator triples, String tablespaceName, long sizeEstimation )
            throws SQLException {
            flexibleAdd( TripleSource.createInstance( triples ), tablespaceName, sizeEstimation );
        }

        public synchronized void flexibleAdd( Triple[] triples, String tablespaceName ) throws SQLException {
            flexibleAdd( TripleSource.createInstance( triples ), tablespaceName, triples.length );
        }

        /**
         * Uses g.size() as the count and GraphUtil.findAll(g) as the source.
         */
        public synchronized void flexibleAdd( Graph g, String tablespaceName ) throws SQLException {
            flexibleAdd( GraphUtil.findAll(g), tablespaceName, g.size() );
        }

        public synchronized void prepareBulk( InputStream in, String baseURI, String lang, String tablespaceName, String flags, StatusListener listener, String tableName ) throws IOException, SQLException {
            // truncate false: new rows are appended to whatever the staging tables already hold.
            prepareBulk( in, baseURI, lang, tablespaceName, flags, listener, tableName, false );
        }
        // gzip magic header
        static final byte[] magic = { (byte)31, (byte)139 };

        public synchronized void prepareBulk( URL rdfaUrl, String tablespaceName, String flags, StatusListener listener, String tableName ) throws IOException, SQLException, ClassNotFoundException {
            prepareBulk( rdfaUrl, tablespaceName, flags, listener, tableName, false );
        }

        /**
         * Parses the page into an in-memory model, either with Jena's GRDDL reader in RDFa mode or
         * with the reader registered for "HTML". Class.forName loads and initializes the named
         * class first, and throws ClassNotFoundException when it is not on the classpath. The
         * parsed model is then staged like any other model.
         */
        public synchronized void prepareBulk( URL rdfaUrl, String tablespaceName, String flags, StatusListener listener, String tableName, boolean truncate ) throws IOException, SQLException, ClassNotFoundException {
            if( ms_log.isDebugEnabled() )
                ms_log.debug( "prepareBulk: rdfaUrl ", rdfaUrl.toString() );

            Model model = ModelFactory.createDefaultModel();

            if( Parameters.getInstance().getUseJenaGrddl() ) {
                ms_log.debug( "prepareBulk: use jena grddl" );
                RDFReader r = model.getReader( "GRDDL" );
                r.setErrorHandler( OracleRDFErrorHandler.getInstance() );
                r.setProperty( "grddl.rdfa", "true" );
                r.read( model, rdfaUrl.toString() );
            }
            else {
                ms_log.debug( "prepareBulk: use java rdfa" );
                // java rdfa
                Class.forName( "net.rootdev.javardfa.jena.RDFaReader" );
                RDFReaderFImpl ri = new RDFReaderFImpl();
                RDFReader r = ri.getReader("HTML");
                r.read( model, rdfaUrl.toString() );
            }
            prepareBulk( model, tablespaceName, flags, listener, tableName, truncate );
            model.close();
        }


        public synchronized void prepareBulk( Model model, String tablespaceName, String flags, StatusListener listener, String tableName ) throws IOException, SQLException {
            prepareBulk( model, tablespaceName, flags, listener, tableName, false );
        }

        /**
         * Only stages rows; they reach the application table when completeBulk is later called
         * with the same table name. Staging uses persistent tables (useTmpTab false), because the
         * rows must outlive this call.
         */
        public synchronized void prepareBulk( Model model, String tablespaceName, String flags, StatusListener listener, String tableName, boolean truncate ) throws IOException, SQLException {
            ms_log.debug( "prepareBulk: start" );

            OracleWrapperGraph owg = new OracleWrapperGraph(graph);
            OracleWrapperModel newModel = new OracleWrapperModel( owg );
            startRDF( tablespaceName, tableName, listener, truncate );
            try {
                newModel.add( model );
                // Flushes short-triple rows still held in the current batch. CLOB rows were
                // executed one by one and need no flush.
                if( m_psIns != null ) m_psIns.executeBatch();
            }
            finally {
                // endRDF runs even when parsing or inserting fails, so the member statements are
                // always closed and reset.
                endRDF();
            }
            graph.commitTransaction(false);
            ms_log.debug( "prepareBulk: done" );
        }

        /**
         * For a model named M, the short-triple staging table is RDFB_M, or RDFD_M in the
         * named-graph case. startRDF and completeBulk must both derive names this way to meet.
         */
        static String getStagingTablePrefixNonClob( boolean bIsNamedGraphCase ) {
            if( bIsNamedGraphCase )
                return "RDFD_";
            else
                return "RDFB_";
        }

        static String getStagingTablePrefixClob( boolean bIsNamedGraphCase ) {
            if( bIsNamedGraphCase )
                return "RDFE_";
            else
                return "RDFC_";
        }

        /**
         * Detects gzip input by comparing the first bytes against magic, then resets the stream so
         * the parser sees it from its first byte. mark/reset need a stream that supports marks,
         * hence the BufferedInputStream wrapper. A non-matching header leaves the stream
         * unchanged.
         */
        public synchronized void prepareBulk( InputStream in, String baseURI,
                                               String lang, String tablespaceName, String flags,
                                               StatusListener listener, String tableName,
                                               boolean truncate )
            throws IOException, SQLException {

            ms_log.debug( "prepareBulk: start" );

            // detect a gzipped stream by its header
            if( ! in.markSupported() )
                in = new BufferedInputStream(in,1024);

            in.mark( magic.length );
            byte[] baHeader = new byte[ magic.length ];
            in.read( baHeader );
            in.reset();

            boolean bSame = true;
            for( int idx = 0; idx < magic.length; idx++ ) {
                if( magic[idx] != baHeader[idx] ) {
                    bSame = false;
                    break;
                }
            }
            if( bSame ) {
                ms_log.debug( "prepareBulk: gzipped stream" );
                in = new GZIPInputStream( in );
            }


            OracleWrapperGraph owg = new OracleWrapperGraph(graph);
            OracleWrapperModel newModel = new OracleWrapperModel( owg );
            startRDF( tablespaceName, tableName, listener, truncate );
            try {
                newModel.read( in, baseURI, lang );
                if( m_psIns != null ) m_psIns.executeBatch();
            }
            finally {
                endRDF();
            }
            graph.commitTransaction(false);
            ms_log.debug( "prepareBulk: done" );
        }

        /**
         * Loads without truncating the staging tables, so the staged rows stay after the load.
         */
        public synchronized void completeBulk( String flags, String tableName ) throws IOException, SQLException
        {
            completeBulk( flags, tableName, false );
        }

        // if truncateStagingTab is true, then staging table and CLOB staging table are truncated
        // upon successful completion.
        public synchronized void completeBulk( String flags, String tableName, boolean truncateStagingTab )
            throws IOException, SQLException
        {
            completeBulk( flags, tableName, graph.getOracleModelBase(), isNamedGraphCase(), truncateStagingTab );

            graph.commitTransaction(false);
        }

        /**
         * Resolves the staging names, grants MDSYS access to the short-triple table and insert on
         * the application table, locks the application table when required, and runs the bulk load
         * procedure. It then inserts the CLOB rows itself with sdo_rdf_triple_s and optionally
         * truncates both staging tables. Throws at the first failing SQL step.
         */
        static void completeBulk( String flags, String tableName, OracleModelBase omb,
                                  boolean bIsNamedGraphCase, boolean truncateStagingTab )
            throws SQLException {
            ms_log.debug( "completeBulk: starts" );

            Oracle oracle = omb.getOracle();
            String szAppTabName = omb.getApplicationTableName();
            String szAppTabColumnName = omb.getApplicationTableColumnName();
            String szModelName = omb.getModelName();
            String networkOwner = omb.getNetworkOwner();
            String networkName = omb.getNetworkName();
            omb.getModelID();

            String suppliedTmptableName = tableName;
            String tmptableName = null;
            String tmpClobTab = null;

            long startTime = System.currentTimeMillis();

            // Example: a supplied name " STAGE " gives STAGE and STAGE_. A blank name gives the
            // RDFB_/RDFC_ or RDFD_/RDFE_ prefix followed by the model name.
            if( suppliedTmptableName == null || suppliedTmptableName.trim().length() == 0 ) {
                ms_log.debug( "completeBulk: supplied tab ", suppliedTmptableName );
                tmptableName = getStagingTablePrefixNonClob( bIsNamedGraphCase ) + szModelName;
                tmpClobTab = getStagingTablePrefixClob( bIsNamedGraphCase ) + szModelName;
            }
            else {
                tmptableName = suppliedTmptableName.trim();
                tmpClobTab = suppliedTmptableName.trim() + "_";
            }

            oracle.executeSQL( "grant ALL on " + tmptableName + " to mdsys with grant option" );
            oracle.executeSQL( "grant INSERT on " + szAppTabName + " to mdsys with grant option" );

            ms_log.debug( "completeBulk: done grant. start bulk_load_from_staging_table" );

            // Lock app table unless on 19.3 or later with a non-MDSYS network
            if( !omb.isDB_19_3_OrAfter() || omb.isMDSYSnetwork() ) lockApplicationTable( oracle, szAppTabName );

            // Binds model name, user name, staging table and flags in that order. Network owner
            // and name are added as named arguments only when both are non-null.
            String stmtText = "BEGIN SEM_APIS.bulk_load_from_staging_table(?,?,?,flags=>?); END;";
            if( networkOwner != null && networkName != null ) {
                stmtText = "BEGIN SEM_APIS.bulk_load_from_staging_table(?,?,?,flags=>?,network_owner=>'" + networkOwner + "',network_name=>'" + networkName + "'); END;";
            }

            // SKIP_RDF_MODEL_STATS is always sent, with any caller flags appended after a space;
            // for example "PARALLEL=4" becomes "SKIP_RDF_MODEL_STATS PARALLEL=4".
            if( flags != null && flags.trim().length() > 0 ) {
                oracle.executeCall( stmtText, szModelName, oracle.getUsername(), tmptableName,
                                    "SKIP_RDF_MODEL_STATS " + flags );
            }
            else {
                oracle.executeCall( stmtText, szModelName, oracle.getUsername(), tmptableName, "SKIP_RDF_MODEL_STATS" );
            }

            if (ms_log.isDebugEnabled())
                ms_log.debug( "completeBulk: done. elapsed time (sec): " + ((System.currentTimeMillis() - startTime) / 1000) );

            // The bulk load call names only the short-triple table, so rows with a CLOB object are
            // moved here. In the named-graph case the model name is joined with the g column,
            // which addQuad fills with a colon plus the encoded graph name, or leaves null for the
            // default graph.
            String insBatchStmt = null;
            if( bIsNamedGraphCase ) {
                insBatchStmt = "insert /*+ append */ into " +
                    szAppTabName +
                    " (" +
                    szAppTabColumnName +
                    ") select sdo_rdf_triple_s('" +
                    szModelName.trim() + "' || g, s, p, o) from " + tmpClobTab;
            }
            else {
                insBatchStmt = "insert /*+ append */ into " +
                    szAppTabName +
                    " (" +
                    szAppTabColumnName +
                    ") select sdo_rdf_triple_s('" +
                    szModelName.trim() +
                    "', s, p, o) from " + tmpClobTab;
            }

            if( ms_log.isDebugEnabled() ) {
                ms_log.debug( "completeBulk: insert into triple table ", insBatchStmt );
            }

            PreparedStatement stmtInsLongTriples = null;
            try {
                ms_log.debug( "completeBulk: executing insert \n" + insBatchStmt );

                stmtInsLongTriples = oracle.getConnection().prepareStatement( insBatchStmt );
                // The update count is the number of long triples moved; it is only logged.
                int iCount = stmtInsLongTriples.executeUpdate();

                if (ms_log.isDebugEnabled()) {
                    ms_log.debug( "completeBulk: clob done. elapsed time (sec): " + ((System.currentTimeMillis() - startTime) / 1000) );
                    ms_log.debug( "completeBulk: # of long triples ", Integer.toString( iCount ) );
                }
            } finally {
                OracleSemIterator.quietlyCloseStmt( stmtInsLongTriples );
            }

            // Runs only after both the load and the CLOB insert succeeded, so a failure leaves the
            // staged rows in place.
            if( truncateStagingTab ) {
                oracle.executeSQL( "TRUNCATE TABLE " + tmptableName );
                oracle.executeSQL( "TRUNCATE TABLE " + tmpClobTab );
            }

            if (ms_log.isDebugEnabled())
                ms_log.debug( "completeBulk: elapsed time (sec): " + ((System.currentTimeMillis() - startTime) / 1000) );
        }

        /**
         * Sets up the member statements and counters that addTriple uses. It must run before
         * addTriple, and endRDF must follow. The tables are persistent (useTmpTab false), so
         * staged rows survive for a later completeBulk.
         */
        private void startRDF( String tablespaceName, String suppliedTmpTabName, StatusListener sl, boolean truncate )
            throws SQLException
        {
            m_listener = sl;

            if( tablespaceName == null || tablespaceName.trim().length() == 0 )
                tablespaceName = getDefaultTablespace();

            OraclePreparedStatement[] ops = new OraclePreparedStatement[2];

            m_lStartTime = System.currentTimeMillis();

            startRDF( tablespaceName, suppliedTmpTabName, truncate, false, graph.getOracleModelBase(),
                      isNamedGraphCase(), getConn(), ops, getBatchSize() );

            m_psIns = ops[0];
            m_psClobIns = ops[1];

            m_lStmtCount = 0;
            m_lSkipStmtCount = 0;
            m_lInsCount = 0;
        }

        // indexes into the prepared statement array filled by startRDF
        static final int IDX_STMT_NON_LOB = 0;
        static final int IDX_STMT_LOB = 1;

        /**
         * Commits and invalidates the model's cursor before any DDL. It creates both staging
         * tables (keeping them if they already exist), optionally truncates them, and stores the
         * two insert statements in ops. Only the short-triple statement gets an execute-batch
         * size; CLOB rows are executed immediately by addQuad.
         */
        static void startRDF( String tablespaceName, String suppliedTmpTabName, boolean truncate, boolean useTmpTab,
                              OracleModelBase omb, boolean bIsNamedGraphCase, Connection conn,
                              OraclePreparedStatement[] ops, int iBatchSize )
            throws SQLException {

            ms_log.debug( "startRDF: starts" );

            String szTmpTabName = null;
            String szTmpClobTab = null;

            omb.commitTransaction(false);
            omb.invalidateCursor();

            if( suppliedTmpTabName == null || suppliedTmpTabName.trim().length() == 0 ) {
                ms_log.debug( "startRDF: supplied tab ", suppliedTmpTabName );
                szTmpTabName = getStagingTablePrefixNonClob( bIsNamedGraphCase ) + omb.getModelName();
                szTmpClobTab = getStagingTablePrefixClob( bIsNamedGraphCase ) + omb.getModelName();
            }
            else {
                szTmpTabName = suppliedTmpTabName.trim();
                szTmpClobTab = suppliedTmpTabName.trim() + "_";
            }

            try {
                createStagingTable( szTmpTabName, tablespaceName, useTmpTab, bIsNamedGraphCase, omb.getOracle() );
            } catch( SQLException sqle ) {
                ms_log.error( "startRDF: error thrown creating staging table '" + szTmpTabName + "'", sqle );
                throw sqle;
            }

            try {
                createClobStagingTable( szTmpClobTab, tablespaceName, useTmpTab, bIsNamedGraphCase, omb.getOracle() );
            } catch( SQLException sqle ) {
                ms_log.error( "startRDF: error thrown creating CLOB staging table '" + szTmpClobTab + "'", sqle );
                throw sqle;
            }

            if( truncate ) {
                ms_log.debug( "startRDF: truncate " );
                // Both tables are truncated, so the short and long rows of a previous run never
                // get mixed into a new load.
                omb.getOracle().executeSQL( "TRUNCATE TABLE " + szTmpTabName );
                omb.getOracle().executeSQL( "TRUNCATE TABLE " + szTmpClobTab );
            }
            else ms_log.debug( "startRDF: do not truncate " );

            if( bIsNamedGraphCase ) {
                ops[IDX_STMT_NON_LOB] =
                    (OraclePreparedStatement)conn.prepareStatement(
                    "INSERT INTO " + szTmpTabName + " (RDF$STC_sub,RDF$STC_pred,RDF$STC_obj,RDF$STC_GRAPH) VALUES (?, ?, ?, ?) " );

                ops[IDX_STMT_LOB] =
                    (OraclePreparedStatement)conn.prepareStatement(
                    "INSERT INTO " + szTmpClobTab + " (s,p,o,g) VALUES (?, ?, ?, ?) " );
            }
            else {
                ops[IDX_STMT_NON_LOB] =
                    (OraclePreparedStatement)conn.prepareStatement(
                    "INSERT INTO " + szTmpTabName + " (RDF$STC_sub,RDF$STC_pred,RDF$STC_obj) VALUES (?, ?, ?) " );

                ops[IDX_STMT_LOB] =
                    (OraclePreparedStatement)conn.prepareStatement(
                    "INSERT INTO " + szTmpClobTab + " (s,p,o) VALUES (?, ?, ?) " );
            }

            // With the Oracle execute-batch size set, the driver also sends queued rows by itself
            // once this many have been bound.
            ops[IDX_STMT_NON_LOB].setExecuteBatch( iBatchSize );
        }

        /**
         * Builds a PL/SQL block that runs the CREATE through execute immediate and swallows
         * ALREADY_EXISTS, so repeated calls reuse an existing table as it is. The temporary form
         * has no storage clause, while the persistent form takes storage, nologging, the
         * configured compression option and the given tablespace. The o column is a CLOB, and the
         * named-graph case adds g.
         */
        private static void createClobStagingTable( String clobTab, String ts, boolean useTmpTab,
                                             boolean bIsNamedGraphCase, Oracle oracle ) throws SQLException {

            // Create CLOB (long triples) staging table
            StringBuilder sbCT = new StringBuilder();

            sbCT.append("DECLARE ").
                 append("  ALREADY_EXISTS    EXCEPTION; ").
                 append("  pragma exception_init(ALREADY_EXISTS, -00955); ").
                 append("BEGIN ").
                 append("  execute immediate '");
            if( useTmpTab ) {
                sbCT.append("CREATE GLOBAL TEMPORARY TABLE ").append(clobTab).append("( s varchar2(4000), ").
                    append("  p varchar2(4000), ").
                    append("  o clob");
                if( bIsNamedGraphCase ) {
                    sbCT.append(",g varchar2(4000)");
                }
                sbCT.append(") ON COMMIT PRESERVE ROWS ");
            }
            else {
                sbCT.append("CREATE TABLE ").append(clobTab).append("(  s varchar2(4000), ").
                    append("  p varchar2(4000), ").
                    append("  o clob");
                if( bIsNamedGraphCase ) {
                    sbCT.append(",g varchar2(4000)");
                }
                // Oracle TABLESPACE for RDF data
                sbCT.append(") " +
			    " storage(initial 8M next 8M) nologging pctfree 0 " +
			    Parameters.getInstance().getAdvancedCompressOption() +
			    " tablespace ").append(ts).toString();
            } // if useTmpTab
            sbCT.append("'; ").
                 append("  EXCEPTION WHEN ALREADY_EXISTS THEN NULL; ").
                 append("END; ");

            oracle.executeSQL(sbCT.toString());
        }

        /**
         * Same create-if-absent block for the short-triple table. Subject, predicate and object
         * are NOT NULL and limited to 4000 each, and the optional graph column is nullable, so
         * default-graph rows can store null there.
         */
        private static void createStagingTable( String tab, String ts, boolean useTmpTab,
                                                boolean bIsNamedGraphCase, Oracle oracle ) throws SQLException {

            // Create (short triples) staging table
            StringBuilder sbCT = new StringBuilder();

            sbCT.append("DECLARE ").
                 append("  ALREADY_EXISTS    EXCEPTION; ").
                 append("  pragma exception_init(ALREADY_EXISTS, -00955); ").
                 append("BEGIN ").
                 append("  execute immediate '");
            if( useTmpTab ) {
                sbCT.append("CREATE GLOBAL TEMPORARY TABLE ").append(tab).append("( RDF$STC_sub varchar2(4000) not null, ").
                    append("  RDF$STC_pred varchar2(4000) not null, ").
                    append("  RDF$STC_obj varchar2(4000) not null ");
                if( bIsNamedGraphCase ) {
                    sbCT.append(",RDF$STC_GRAPH varchar2(4000) ");
                }
                sbCT.append(") ON COMMIT PRESERVE ROWS");
            }
            else {
                sbCT.append("CREATE TABLE ").append(tab).append("( RDF$STC_sub  varchar2(4000) not null, ").
                    append("  RDF$STC_pred varchar2(4000) not null, ").
                    append("  RDF$STC_obj  varchar2(4000) not null ");
                if( bIsNamedGraphCase ) {
                    sbCT.append(",RDF$STC_GRAPH varchar2(4000) ");
                }
                sbCT.append(") " +
			    " storage(initial 8M next 8M) nologging pctfree 0 " +
			    Parameters.getInstance().getAdvancedCompressOption() +
			    " tablespace ").append(ts);
            } // if useTmpTab
            sbCT.append("'; ").
                 append("  EXCEPTION WHEN ALREADY_EXISTS THEN NULL; ").
                 append("END; ");

            oracle.executeSQL(sbCT.toString());

        }

        /**
         * Start time of the current staging run, used only for elapsed-time logging in addQuad.
         */
        private long m_lStartTime = 0;
        /**
         * Triples passed to addTriple since the last startRDF, including any that were skipped.
         */
        private long m_lStmtCount = 0;

        /**
         * Rows inserted or batched since startRDF; addTriple flushes the batch whenever this count
         * reaches a multiple of the batch size.
         */
        private long m_lInsCount = 0;
        private long m_lSkipStmtCount = 0;
        /**
         * Set by startRDF and reset to null by endRDF; addTriple needs both to be set.
         */
        private OraclePreparedStatement m_psIns = null;
        private OraclePreparedStatement m_psClobIns = null;
        private StatusListener m_listener = null;

        /**
         * Works on the member statements, so startRDF must have run. Example with batch size 25:
         * the batch is flushed when the 25th and 50th rows have been inserted. addQuad receives
         * the count before the increment below, so its listener sees 1-based statement numbers.
         */
        void addTriple( Triple t ) {

            try {
                m_lInsCount = addQuad( getGraphNode(), t, m_psClobIns, m_psIns, graph.getTranslator(),
                                       m_lStmtCount, m_lInsCount, m_lStartTime, m_listener, getConn(), isNamedGraphCase() );

                if( ( m_lInsCount % getBatchSize() ) == 0 ) {
                    m_psIns.executeBatch();
                }
            }
            catch( SQLException sqle ) {
                ms_log.debug( "addTriple: sql exception ", sqle );
                throw new JenaException( sqle );
            }

            m_lStmtCount++;
        }

        /**
         * Binds and inserts one triple and returns the updated insert count; the caller keeps its
         * own statement count. With a listener, each triple is first reported and checked. For an
         * illegal triple the listener's reply decides: 0 skips it, anything else throws. A literal
         * object over 4000 bytes goes through a temporary session CLOB and is inserted at once.
         * Other objects are batched, and a non-literal over 4000 bytes throws.
         */
        static long addQuad( Node graphNode, Triple t, OraclePreparedStatement psClobIns, OraclePreparedStatement psIns,
                              OracleTranslator trans, long lStmtCount, long lInsCount, long lStartTime,
                              StatusListener listener, Connection conn, boolean bIsNamedGraphCase ) {
            ms_log.debug( "addQuad: starts" );

            // Only the local copy is incremented, so status calls and the 100000 checkpoint use a
            // 1-based count.
            lStmtCount++ ;

            try {
                // Notify users of stats
                if( listener != null ) {
                    listener.statusChanged( lStmtCount );
                    if( illegalQuad( graphNode, t ) ) {
                        if( listener.illegalStmtEncountered( graphNode, t, lStmtCount ) == 0 )
                            return lInsCount;

                        throw new JenaException( "Hit an illegal triple " + t.toString() );
                    }
                }

                // For a null node or Jena's generated default-graph node, the graph column is set
                // to null in the named-graph case, so these rows load into the model itself.
                if( graphNode == null || graphNode.equals( Quad.defaultGraphNodeGenerated ) )
                    {
                        if( bIsNamedGraphCase ) {
                            psClobIns.setString( 4, null );
                            psIns.setString( 4, null );
                        }
                    }
                else {
                    // The short-triple table gets the encoded graph name and the CLOB table gets
                    // it with a leading colon, the form completeBulk joins to the model name. A
                    // blank encoding stores null in the CLOB table.
                    String szEncodedGraph = trans.encode( graphNode, 0, false );
                    String szEncodedGraphForLob = null;
                    if( szEncodedGraph != null && szEncodedGraph.trim().length() > 0 )
                        szEncodedGraphForLob = ":" + szEncodedGraph;
                    else
                        szEncodedGraphForLob = null;

                    if( bIsNamedGraphCase ) {
                        psClobIns.setString( 4, szEncodedGraphForLob );
                        psIns.setString( 4, szEncodedGraph );
                    }
                }

                // handle object type first (lob or non-lob)
                String encoded = null;
                Node obj = t.getObject();

                encoded = trans.encode( obj, 0, false );

                    // literals longer than 4000 bytes go to the CLOB staging table
                    if( obj.isLiteral() && encoded.getBytes().length > 4000 ) {

                        psClobIns.setString( 1, trans.encode( t.getSubject(), 0, false ) );
                        psClobIns.setString( 2, trans.encode( t.getPredicate(), 0, false ) );

                        CLOB clobObj = CLOB.createTemporary(conn, false, CLOB.DURATION_SESSION);
                        try {
                            clobObj.setString( 1, encoded );

                            psClobIns.setClob( 3, clobObj );

                            // The CLOB statement is not batched, so its update count is added
                            // directly.
                            lInsCount += psClobIns.executeUpdate();
                        }
                        finally {
                            // Frees the temporary LOB even if the insert throws, so
                            // session-duration CLOBs do not pile up over a large load.
                            clobObj.freeTemporary();
                        }
                    }
                    else {
                        psIns.setString( 1, trans.encode( t.getSubject(), 0, false ) );
                        psIns.setString( 2, trans.encode( t.getPredicate(), 0, false ) );
                        if( encoded.getBytes().length > 4000 ) {
                            throw new JenaException( "addQuad: URI too long ["+ encoded +"].length = " + encoded.length() );
                        }
                        psIns.setString( 3, encoded );

                        psIns.addBatch();

                        lInsCount++;

                        // Every 100,000th statement (by the 1-based count) flushes the batch and
                        // commits, which keeps transactions bounded during long loads.
                        if( lStmtCount % 100000 == 0 ) {
                            if (ms_log.isDebugEnabled()) {
                                ms_log.debug( "addQuad: intermediate commit. lineno = " + lStmtCount );
                                ms_log.debug( "addQuad: elapsed time (sec): " + ((System.currentTimeMillis() - lStartTime)/1000 ));
                            }

                            psIns.executeBatch();
                            conn.commit();
                        }

                    }

            }
            catch( SQLException sqle ) {
                ms_log.debug( "addQuad: sql exception ", sqle );
                throw new JenaException( sqle );
            }

            return lInsCount;
        }

        /**
         * Closes and clears both member statements. The counters are kept, so their final values
         * can be logged; the next startRDF resets them.
         */
        private void endRDF() {
            if (ms_log.isDebugEnabled()) {
                ms_log.debug( "endRDF: starts" );
                ms_log.debug( "endRDF: m_lStmtCount ", Long.toString( m_lStmtCount ) );
                ms_log.debug( "endRDF: In that amount, m_lSkipStmtCount ", Long.toString( m_lSkipStmtCount ) );
            }
            OracleSemIterator.quietlyCloseStmt( m_psIns );
            OracleSemIterator.quietlyCloseStmt( m_psClobIns );
            m_psIns = null;
            m_psClobIns = null;
        }

        /**
         * Pre-encoded graph name and its colon-prefixed CLOB form, used to pre-bind column 4 in
         * addInBulk.
         */
        private String m_szEncodedGraph = null;
        private String m_szEncodedGraphForLob = null;

        /**
         * With a null graph node it returns early and leaves any values from an earlier call
         * unchanged.
         */
        private void prepareEncodedGraphName() {
            OracleTranslator trans = graph.getTranslator();
            if( getGraphNode() == null ) {
                return;
            }
            m_szEncodedGraph = trans.encode( getGraphNode(), 0, false );
            m_szEncodedGraphForLob = null;
            if( m_szEncodedGraph != null  && m_szEncodedGraph.trim().length() > 0 )
                m_szEncodedGraphForLob = ":" + m_szEncodedGraph;
            else
                m_szEncodedGraphForLob = null;

        }

        /**
         * Only literal objects are checked, and a literal with no datatype counts as legal.
         * Otherwise the datatype's isValidLiteral decides; for example, a lexical form "abc" typed
         * xsd:integer is not valid, so the triple is reported as illegal.
         */
        static boolean illegalQuad( Node nodeGraph, Triple t ) {
            // only a literal object is validated against its datatype
            Node nodeObj = t.getObject();
            if( nodeObj.isLiteral() ) {
                RDFDatatype rdt = nodeObj.getLiteralDatatype();
                if( rdt == null ) {
                    ms_log.debug( "illegalQuad: valid? true because there is no DT" );
                    return false;
                }
                LiteralLabel ll = nodeObj.getLiteral();
                boolean b = rdt.isValidLiteral( ll );
                if (ms_log.isDebugEnabled()) {
                    ms_log.debug( "illegalQuad: ", ll.toString() );
                    ms_log.debug( "illegalQuad: valid? ", Boolean.toString(b) );
                }
                return ! b;
            }
            return false;
        }
}
