/*
 * Wraps one Oracle JDBC connection for the RDF Jena client, either handed in by the caller or
 * opened lazily from a URL, user and password, always with auto commit turned off. Both
 * constructors run the same session setup (client identifier, UTL_HTTP proxy, array descriptor),
 * install helper functions through OracleUtils, and then probe whether the database is read-only.
 * The execute helpers are synchronized and most reach the connection through getConnection, so
 * calls on one instance run one at a time on one session. The executeQuery overloads funnel into
 * one method that changes session settings (dynamic sampling, forced parallelism, cursor sharing),
 * runs the query and restores those settings in a finally block, leaving the result set and its
 * statement for the caller to close. Callers end transactions themselves with commitTransaction,
 * rollbackTransaction or dispose.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Locale;

import oracle.jdbc.OracleConnection;
import oracle.sql.ArrayDescriptor;

import org.apache.jena.shared.JenaException;

public class Oracle
{
    /**
     * Static, so it is shared by every instance and by the static helpers; the shutdown hook still
     * checks it for null before logging.
     */
    static SimpleLog ms_log = SimpleLog.getLog(Oracle.class);

    /**
     * The single session this instance works on: set by the connection-taking constructor, or
     * created on the first getConnection call in the URL form and kept from then on.
     */
    private oracle.jdbc.OracleConnection conn;
    private String pass;
    /**
     * Stays null when the instance was built from an existing connection; cloneConnection refuses
     * to work in that case.
     */
    private String url;
    private String user;
    /**
     * Outcome of the probe in setDBReadOnlyFlag; false unless that probe failed with error code
     * 16000.
     */
    private boolean m_bIsReadOnlyDB;
    private String oraclePoolName;
    /**
     * The error code when the name is already used by an existing object.
     */
    public static final int ORA_NAME_IN_USE_BY_EXISTING_OBJECT = 955;

    /**
     * The error code for an invalid identifier.
     */
    public static final int ORA_INVALID_ID = 904;

    /**
     * The default semantic data source name.
     */
    public static final String DEFAULT_SEM_DS_NAME = "OracleSemDS";
    
    /**
     * The default value for optimizer dynamic sampling.
     */
    public static final int DEFAULT_OPT_DYN_SAMPLING = 2;
    
    /**
     * The default value for index degree of parallelism.
     */
    public static final int DEFAULT_INDEX_DOP = 1;
    
    /**
     * In the connection form this is the user name reported by the connection's metadata; in the
     * URL form it is the user passed to the constructor, which may be null.
     */
    String getUsername() {
    	return user;
    }
    
    /**
     * Same as the two-argument form with helper-function installation turned on.
     */
    public Oracle( oracle.jdbc.OracleConnection conn ) {
    	this(conn, true);
    }
    
	  /**
	   * Adopts a caller-supplied connection, switches it to manual commit and runs the session
	   * setup before optionally installing helper functions; SQL failures during setup surface as
	   * RuntimeException, helper failures as JenaException.
	   */
	  public Oracle( oracle.jdbc.OracleConnection conn , boolean addRDFhelperFunctions ) {
	        if ( conn == null ) {
	            throw new RuntimeException( "Connection must not be null." );
	        }

	        try
	        {
	            // The field must be set before the setup calls below, because they run SQL through
	            // executeSQL and getConnection, which would otherwise try to open a new connection
	            // from a null URL.
	            this.conn = conn;
	            // From here on every change stays pending until an explicit commit; dispose and
	            // the read-only probe both roll back whatever is still pending.
	            conn.setAutoCommit(false);
	            user = conn.getMetaData().getUserName();
	            ms_log.debug("Oracle constructor. username = ", user);
	            bHasNumTripleID = false;
	            // setClientID and setUtlHttpProxy log and swallow their own failures; setArrayDesc
	            // can throw, which reaches the catch below.
	            setClientID();
	            setUtlHttpProxy();
	            setArrayDesc();
	        }
	        catch ( SQLException sqle ) {
	            throw new RuntimeException( "Oracle constructor: ", sqle );
	        }
	        
	        // When the flag is false the helper functions are not installed; any failure while
	        // installing them, checked or unchecked, is rethrown as JenaException.
	        if (addRDFhelperFunctions){
	        try
	        {
	            OracleUtils.addHelperFunctions(this);
	        }
	        catch(Throwable t)
	        {
	            ms_log.debug("Oracle: constructor ", t);
	            throw new JenaException(t);
	        }
	        }
	        
	        // set read only DB flag
	        setDBReadOnlyFlag();
	    }

	    /**
	     * Decides read-only mode by trying to lock dual's single row with SELECT ... FOR UPDATE,
	     * which needs write access. Success clears the flag, an SQLException with code 16000 sets
	     * it, and any other SQLException is only logged and leaves the flag as it was (false on a
	     * new instance). A Parameters switch skips the probe and forces false.
	     */
	    public void setDBReadOnlyFlag(){
	    	ResultSet rs = null;
	    	if (Parameters.getInstance().skipDBReadOnlyTest()){
	    		ms_log.debug("setDBReadOnlyFlag: skip the read only test");
	    		m_bIsReadOnlyDB = false;
	    		return;
	    	}
	    	
	        // need to detect if the database is on read only mode 
	        Connection conn = null;
	        Statement stmt = null;
	        try {
	        	conn = this.getConnection();
	        	stmt = conn.createStatement();
	            // The rows are never read; only whether the locking query runs matters.
	            rs = stmt.executeQuery("SELECT dummy FROM dual for UPDATE");
	         
	            m_bIsReadOnlyDB = false;
	        } catch (SQLException ex) {
	        	ms_log.debug(ex);
	            if(ex.getErrorCode()==16000){
	                ms_log.debug("DB is on read only mode");
	                m_bIsReadOnlyDB = true;
	            }
	        } finally {
				// When the query ran, the helper closes rs together with its statement; when it
				// failed rs is null, so the next branch closes the statement directly.
				oracle.spatial.rdf.client.jena.OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
				if (rs == null && stmt != null) {
					try {
						stmt.close();
					} catch (Throwable e) {
					}
				}
                try {
					if (conn != null){
						// Releases the row lock taken by FOR UPDATE; it also discards any
						// uncommitted work already pending on this connection. Errors are ignored
						// because the flag has already been decided.
						conn.rollback();
					}
				} catch (Throwable e) {
				}
				
			}
	    }
	    
	/**
	 * Rejects a null or blank URL but stores user and pass unchecked, then opens the connection at
	 * once so that a bad URL or bad credentials fail here as JenaException.
	 */
	public Oracle(String url, String user, String pass) {
		if (url == null || url.trim().length() == 0) {
			throw new RuntimeException("url is null or an empty string.");
		}
		this.url = url;
		this.user = user;
		this.pass = pass;
		
		try {
			// getConnection also performs the session setup, so nothing else is needed before
			// installing helper functions.
			getConnection();
		} catch (Throwable t) {
			ms_log.debug("Oracle: constructor ", t);
			throw new JenaException(t);
		}
		// only do this is get a connection
		try {
			// Runs only when the connection above succeeded, since a failure there has already
			// thrown.
			OracleUtils.addHelperFunctions(this);
		} catch (Throwable t) {
			ms_log.debug("Oracle: constructor ", t);
			throw new JenaException(t);
		}

		// set read only DB flag
		setDBReadOnlyFlag();
	}
	    
	    public boolean isDBReadOnly() {
        return m_bIsReadOnlyDB;
    }

	    /**
	     * Registers a JVM shutdown hook that rolls back pending work and closes the connection.
	     * Error code 17008, logged as an already closed connection, is tolerated; any other
	     * SQLException is only logged because a hook thread has no caller to pass it to.
	     */
	    private void addShutdownHook() {
	        Runtime.getRuntime().addShutdownHook(new java.lang.Thread(){
	            public void run(){
	                try
	                {
	                    Connection conn = getConnection();
	                    if ( conn != null && ! conn.isClosed() ) {
	                        ms_log.debug("Shutdown: rollback and close in case of interruption");
	                        conn.rollback();
	                        try{
	                            conn.close();
	                        }
	                        catch ( SQLException sqle ) {
	                            if ( sqle.getErrorCode() == 17008) {
	                                ms_log.debug("dispose: connection already closed. done.");
	                            } 
	                            else {
	                                throw sqle;
	                            }
	                        }
	                    }
	                }
	                catch ( SQLException sqle ) {
	                    // can't throw sqle here;
	                	if (ms_log != null)	ms_log.debug("Shutdown: ", sqle);
	                }

	            }
	        });
	    }

	/**
	 * Discards every pending change on the session; in the URL form it opens the connection first
	 * if none exists yet.
	 */
	public synchronized void rollbackTransaction() throws SQLException {
		getConnection().rollback();
	}
	    
	public synchronized void commitTransaction() throws SQLException {
		try
		{
			getConnection().commit();
		}
		catch (SQLException sqle)
		{
			// A commit that fails with code 1013, logged as a user-requested cancel, is retried
			// once; a failure of the retry propagates to the caller.
			if (sqle.getErrorCode() == 1013) {
				ms_log.debug("commitTransaction: hit user requested cancel of current operation. retry commit");
				getConnection().commit();
			} else {
				throw sqle;
			}
		}
	}

	    /**
	     * Rolls back before closing, so uncommitted work is discarded. It does nothing when the
	     * connection was never opened or is already closed. The field is not cleared, so
	     * getConnection keeps returning the closed connection afterward.
	     */
	    public synchronized void dispose()
	        throws SQLException
	    {
	        ms_log.debug("dispose: start");
	        
	        if ( conn != null && ! conn.isClosed() ) {
	            ms_log.debug("dispose: rollback and then close connection");
	                // Rollback errors propagate and skip the close; only close errors go through
	                // the 17008 check below.
	                conn.rollback();
	            try{
	                conn.close();
	            }
	            catch ( SQLException sqle ) {
	                if ( sqle.getErrorCode() == 17008) {
	                    ms_log.debug("dispose: connection already closed. done.");
	                } 
	                else {
	                    throw sqle;
	                }
	            }
	        }
	    }
	    
	    /**
	     * Each overload below fills in one more default and delegates: no timeout, DOP 1, query id
	     * 0, no binds, dynamic sampling 2, no plan logging, no statement holder, no cursor-sharing
	     * change, fetch size 1000.
	     */
	    public synchronized ResultSet executeQuery( String stmt )
	        throws SQLException
	    {
            return executeQuery( stmt , 0 /* no timeout */ , 1 /* force parallel 1 */);
	    }
	    
	    public synchronized ResultSet executeQuery( String stmt , int iTimeout , int iDOP ) 
	        throws SQLException
	    {
            return executeQuery( stmt , iTimeout , iDOP , 0 /*no qid */);
	    }
	    
	    public synchronized ResultSet executeQuery( String stmt , int iTimeout , int iDOP , List listBindValues ) 
	        throws SQLException
	    {
            return executeQuery( stmt , iTimeout , iDOP , 0 , listBindValues);
	    }
	    
	    public synchronized ResultSet executeQuery( String stmt , int iTimeout , int iDOP , long lQID ) 
	        throws SQLException
	    {
            return executeQuery( stmt , iTimeout , iDOP , lQID , null);
	    }
	    
	    synchronized ResultSet executeQuery( String stmt , int iTimeout , int iDOP , long lQID , List listBindValues ) 
	        throws SQLException
	    {
	      return executeQuery( stmt , iTimeout , iDOP , lQID , listBindValues , DEFAULT_OPT_DYN_SAMPLING);
	    }
	    
	    /**
	     * Use this method to specify the OPTIMIZER_DYNAMIC_SAMPLING that is to be used.
	     */
	    synchronized ResultSet executeQuery( String stmt , int iTimeout , int iDOP , long lQID , List listBindValues
	    , int iOptiDynamicSampling) 
	    throws SQLException
	    {
	      return executeQuery( stmt , iTimeout , iDOP , lQID , listBindValues , iOptiDynamicSampling, false);
	    }
	    

		/**
		 * Counter shared by all instances and seeded with the class-load time in milliseconds;
		 * getPerturbation increments it before each use, so the numbers differ between calls.
		 */
		private static long lPerturbationVal = System.currentTimeMillis();

		static String getPerturbation(String sql) {

			StringBuilder sb = new StringBuilder();
			sb.append(" /* TS").append(lPerturbationVal += 1).append(" */ ")
					.append(sql);
			return sb.toString();
		}      
		
	    
	    /**
	     * Use this method to specify the OPTIMIZER_DYNAMIC_SAMPLING that is to be used; bPlanAfterExe
	     * logs the query and its execution plan after the query has been executed.
	     */
	    synchronized ResultSet executeQuery( String stmt , int iTimeout , int iDOP , long lQID , List listBindValues
	    , int iOptiDynamicSampling, boolean bPlanAfterExe) 
	    throws SQLException
	    {
	      return executeQuery(stmt, iTimeout , iDOP , lQID , listBindValues , iOptiDynamicSampling, bPlanAfterExe,(SqlStatementHolder) null);
	    }
	    
	    synchronized ResultSet executeQuery( String stmt , int iTimeout , int iDOP , long lQID , List listBindValues
			    , int iOptiDynamicSampling, boolean bPlanAfterExe, String szCursorSharing) 
			    throws SQLException
			    {
			      return executeQuery(stmt, iTimeout , iDOP , lQID , listBindValues, iOptiDynamicSampling, bPlanAfterExe, (SqlStatementHolder) null, szCursorSharing );
			    }
	    
	    synchronized ResultSet executeQuery( String stmt, int iTimeout ,
	    		 int iDOP , long lQID , List listBindValues
	    , int iOptiDynamicSampling, boolean bPlanAfterExe, SqlStatementHolder sqlStatementHolder) 
	    throws SQLException
	    {
	      return executeQuery(stmt, iTimeout , iDOP , lQID , listBindValues, iOptiDynamicSampling, bPlanAfterExe, sqlStatementHolder, null);
	    }
	    
	    synchronized ResultSet executeQuery( String stmt, int iTimeout ,
	    		 int iDOP , long lQID , List listBindValues
	    , int iOptiDynamicSampling, boolean bPlanAfterExe, SqlStatementHolder sqlStatementHolder, String szCursorSharing) 
	    throws SQLException
	    {
	      return executeQuery(stmt, iTimeout , iDOP , lQID , listBindValues, iOptiDynamicSampling, bPlanAfterExe, sqlStatementHolder, szCursorSharing, 1000);
	    }
	    
	    /**
	     * Full form that the other overloads feed. It applies the requested session settings,
	     * prepares and binds the statement, executes it, and always undoes the session settings in
	     * finally, including when it returns null for an interrupted holder or throws. The
	     * returned result set stays open, and its statement belongs to the caller.
	     */
	    synchronized ResultSet executeQuery( String stmt, int iTimeout ,
	    		 int iDOP , long lQID , List listBindValues
	    , int iOptiDynamicSampling, boolean bPlanAfterExe,  SqlStatementHolder sqlStatementHolder, String szCursorSharing, int fetchSize) 
	    throws SQLException
	    {
	       // log query + hints info 
	       if (ms_log.isDebugEnabled()) {
	    	   ms_log.debug("executeQuery: in [" + iTimeout + "] seconds, qid " + lQID + ", dop [" + iDOP + "], " + 
		    		   "ods "+ iOptiDynamicSampling + " cursor_sharing=" + szCursorSharing + " " , stmt);
	       }

			// Set only when cursor_sharing was actually changed, so that finally restores EXACT
			// only in that case.
			boolean bRollbackCursorSharing = false;

			// uniquify query if need to
			if (Parameters.getInstance().markQueryUniq()) {
				// Done before logging and preparing, so the plan logging and the progress monitor
				// see the perturbed text.
				stmt = getPerturbation(stmt);
				ms_log.debug("executeQuery: add perturbation");
			}

		                                    
	        PreparedStatement ps = null;
	        ResultSet rs = null;
	        
	        ms_log.debug("executeQuery: prepare statement");
	        try
	        {

		        // When at most one of sampling and DOP differs from its default, each change gets
		        // its own ALTER SESSION; when both differ (sampling not 2 and DOP above 1) they go
		        // together in one PL/SQL block. Sampling 2 with DOP 4 runs only FORCE PARALLEL
		        // QUERY PARALLEL 4, while sampling 5 with DOP 4 runs the combined block.
		        if (iOptiDynamicSampling == DEFAULT_OPT_DYN_SAMPLING || iDOP <= 1){
		        	if( iOptiDynamicSampling != DEFAULT_OPT_DYN_SAMPLING ){
		        		ms_log.debug("executeQuery: set sds ");
		        		executeSQL("ALTER SESSION SET OPTIMIZER_DYNAMIC_SAMPLING=" + iOptiDynamicSampling);
		        	}
		        	
		        	if(iDOP > 1){
		        		ms_log.debug("executeQuery: set dop ");
						executeSQL("ALTER SESSION FORCE PARALLEL QUERY PARALLEL "  + iDOP);
		        	}
		        }
		        else{                    
		        	ms_log.debug("executeQuery: combine sds and dop");
		        	executeSQL("BEGIN EXECUTE IMMEDIATE 'ALTER SESSION SET OPTIMIZER_DYNAMIC_SAMPLING=" + iOptiDynamicSampling + "'; "
		        	+ "EXECUTE IMMEDIATE 'ALTER SESSION FORCE PARALLEL QUERY PARALLEL "  + iDOP + "'; END;");
		        }
	
				// Only "force" and "similar", in any letter case, change cursor_sharing; null or
				// any other value leaves the session as it is.
				if ("force".equalsIgnoreCase(szCursorSharing)) {
					ms_log.debug("executeQuery: cursor_sharing=force ");
					executeSQL("ALTER SESSION SET cursor_sharing=force");
					bRollbackCursorSharing = true;
				} 
				if ("similar".equalsIgnoreCase(szCursorSharing)) {
					ms_log.debug("executeQuery: cursor_sharing=similar ");
					executeSQL("ALTER SESSION SET cursor_sharing=similar");
					bRollbackCursorSharing = true;
				}
				
				// An interrupted holder stops the call before a statement is prepared; the caller
				// gets null, and finally still resets the session settings made above.
				if (sqlStatementHolder != null
						&& sqlStatementHolder.isInterrupted()) {
					ms_log
							.debug("executeQuery: sqlStatementHolder interrupted, stop execution at 1");
					return (ResultSet) null;
				}

				if (sqlStatementHolder != null) {
					// The check is repeated while holding the holder's monitor, so the interrupted
					// test and the hand-over of the new statement happen as one step for any other
					// code that locks the same holder.
					synchronized (sqlStatementHolder) {
						if (sqlStatementHolder.isInterrupted()) {
							ms_log
									.debug("executeQuery: sqlStatementHolder interrupted, stop execution at 2");
							return (ResultSet) null;
						}
						// Uses the field directly; both constructors leave it non-null.
						ps = conn.prepareStatement(stmt);
						sqlStatementHolder.setStatement(ps);
						ms_log.debug("executeQuery: set statement to sqlStatementHolder ", ps);
					}

				} else {
					ms_log.debug("executeQuery: no statement holder,prepare statement ");
					ps = conn.prepareStatement(stmt);
				}
		        // The statement is registered under the query id's decimal string only when a
		        // monitor instance exists and the id is non-zero.
		        OracleQueryProgressMonitor m_oqpm = OracleQueryProgressMonitor.getInstance();	
				if(m_oqpm != null && lQID != 0){
					m_oqpm.registerStatement(Long.toString(lQID), ps);
				}
				
		        // Zero or a negative value leaves the driver's timeout untouched.
		        if ( iTimeout > 0 ) {
		            ps.setQueryTimeout( iTimeout );
		        }
		        
			    // Each element's toString is bound as a string, in list order: element 0 goes to
			    // parameter 1.
			    if (listBindValues != null && listBindValues.size() > 0){
			    	if (ms_log.isDebugEnabled()) ms_log.debug("executeQuery: bind list size ", Integer.toString(listBindValues.size()));
		    		for(int idx = 0; idx < listBindValues.size(); idx++){
		    			ps.setString(idx+1, listBindValues.get(idx).toString());
		    		}	
			    }
		    
		        ms_log.debug("executeQuery: execute prepared statement query");
		        // A zero or negative fetch size falls back to 1000.
		        if (fetchSize <= 0) fetchSize = 1000;
		        ps.setFetchSize(fetchSize);
		        long start = System.currentTimeMillis();
		        rs = ps.executeQuery();
		        long end = System.currentTimeMillis();
		        ms_log.debug("executeQuery: rs fecth size: " + rs.getFetchSize());
		        ms_log.debug("executeQuery: execution of prepared statement done in " + (end - start) + " ms");
		        
		        return rs;
		        	
	        } catch (SQLException sqle){
	        	// Closes whatever was opened before rethrowing, because the caller never receives
	        	// these objects on failure.
	        	ms_log.debug("executeQuery: Exception - " + sqle.getMessage());
            	if (ps != null)
					try {
						ps.close();
					} catch (Throwable e) {
					}
            	if (rs != null){
					try {
						rs.close();
					} catch (Throwable e) {
					}
            	rs = null;
            	}
	        	throw sqle;
	        }finally{
				// Plan logging at info level: the query text is logged line by line, then the
				// output of dbms_xplan.display_cursor, which with no arguments describes the last
				// cursor run in this session.
				if (bPlanAfterExe) {

					ResultSet rsPlan = null;
					try {
						String szFinalQuery = stmt;
						
						ms_log.info("PLAN --------------------- query --------------------- ");
						try {
							String[] szQueryLines = szFinalQuery.split("\n|\r");
							for (int idx = 0; idx < szQueryLines.length; idx++) {
								String szQueryLine = szQueryLines[idx];
								ms_log.debug("PLAN ", szQueryLine);
							}
						} catch (Throwable throwable) {
						}
						ms_log.info("PLAN --------------------- start --------------------- ");
						// This nested call uses the five-argument overload, so it turns plan
						// logging off, sets DOP 1 and sampling 2, and makes no session changes of
						// its own; any failure is swallowed so that logging cannot change the
						// outer result.
						rsPlan = executeQuery(
										"select plan_table_output from table(dbms_xplan.display_cursor)",
										0, 1, 0, null);

						if (rsPlan != null) {
							while (rsPlan.next()) {
								String szPlanRow = rsPlan.getString(1);
								ms_log.info("PLAN ", szPlanRow);
							}
						}
						ms_log.info("PLAN --------------------- done --------------------- ");
					} catch (Throwable throwable) {
					} finally {
						oracle.spatial.rdf.client.jena.OracleSemIterator.quietlyCloseResultSetAndStmt(rsPlan);
					}
				}
				
				
		        // Mirrors the setup branch but restores fixed values, DOP 1 and sampling 2, rather
		        // than earlier session values, so a level set by setSessionQueryDOP is replaced
		        // whenever DOP above 1 was requested here. The nested finally restores sampling
		        // even if the DOP reset fails.
		        if (iOptiDynamicSampling == DEFAULT_OPT_DYN_SAMPLING || iDOP <= 1){
					try{
		        	    if(iDOP > 1){
		        	    	ms_log.debug("executeSQL: reset dop");
							executeSQL("ALTER SESSION FORCE PARALLEL QUERY PARALLEL 1");
		        	    }
					}finally{
						if( iOptiDynamicSampling != DEFAULT_OPT_DYN_SAMPLING ){
			        		ms_log.debug("executeSQL: reset sds");
			        		executeSQL("ALTER SESSION SET OPTIMIZER_DYNAMIC_SAMPLING=2");
			        	}
					}
		        }
		        else{
		        	ms_log.debug("executeSQL: reset combine sds and dop");
		        	executeSQL("BEGIN EXECUTE IMMEDIATE 'ALTER SESSION SET OPTIMIZER_DYNAMIC_SAMPLING=2'; "
			        	+ "EXECUTE IMMEDIATE 'ALTER SESSION FORCE PARALLEL QUERY PARALLEL 1'; END;");
		        }
				// If restoring EXACT fails, the exception replaces the normal return, so rs and
				// its statement are closed here, since the caller will never receive them.
				if (bRollbackCursorSharing) {
					try {
						ms_log.debug("executeQuery: rolling back to cursor_sharing=exact ");
						executeSQL("ALTER SESSION SET cursor_sharing=exact");
					} catch (SQLException sqle) {
						ms_log.debug("executeQuery: exception occurred while rolling back to cursor_sharing=exact ");
						oracle.spatial.rdf.client.jena.OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
						throw sqle;
					}
				}
	        }
	    }
	    
	    /**
	     * The prepared statement is closed here only when binding or execution fails. The caller
	     * owns the returned result set and its statement.
	     */
	    public synchronized ResultSet executeQueryWithArg( String stmt , String arg )
	        throws SQLException
	    {
	        return executeQueryWithArgs( stmt, arg );
	    }
	
	    public synchronized ResultSet executeQueryWithArg( String stmt , String arg , String arg2 )
	        throws SQLException
		{
	        return executeQueryWithArgs( stmt, arg, arg2 );
	    }
	
	    public synchronized ResultSet executeQueryWithArg( String stmt , String arg , String arg2, String arg3 )
        throws SQLException
	    {
	        if (ms_log.isDebugEnabled()) 
		    {
                ms_log.debug( "executeSQL: stmt = " , stmt );
                ms_log.debug( "executeSQL: arg1 = " , arg );
                ms_log.debug( "executeSQL: arg2 = " , arg2 );
                ms_log.debug( "executeSQL: arg3 = " , arg3 );
		    }
	        return executeQueryWithArgs( stmt, arg, arg2, arg3 );
	    }

	    /**
	     * Shared by the executeQueryWithArg overloads; argument i is bound as a string to
	     * parameter i + 1. A failure in prepareStatement throws before there is anything to close.
	     */
	    private ResultSet executeQueryWithArgs( String stmt , String... args )
	        throws SQLException
	    {
	        PreparedStatement ps = getConnection().prepareStatement( stmt );
	        try {
	            for (int i = 0; i < args.length; i++) {
	                ps.setString( i + 1 , args[i] );
	            }
	            return ps.executeQuery();
	        } catch (SQLException sqle) {
	            try {
	                ps.close();
	            } catch (Throwable e) {
	            }
	            throw sqle;
	        }
	    }
	    
	/**
	 * The statement is closed whether or not execution succeeds; close errors are ignored so they
	 * cannot hide the execution outcome.
	 */
	public synchronized void executeSQL(String stmt) throws SQLException {
		if (ms_log.isDebugEnabled()) {
			ms_log.debug("executeSQL: stmt = ", stmt);
		}

		Statement stmtObj = getConnection().createStatement();
		try {
			stmtObj.execute(stmt);
		} finally {
			if (stmtObj != null) {
				try {
					stmtObj.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The value is bound to the statement's first placeholder; the statement is closed in finally
	 * in every case.
	 */
	public synchronized void executeSQL(String stmt, String bindVarValue)
			throws SQLException {
		if (ms_log.isDebugEnabled()) {
			ms_log.debug("executeSQL: stmt = ", stmt + "  bindVarValue = "
					+ bindVarValue);
		}

		PreparedStatement ps = null;

		try {
			ps = getConnection().prepareStatement(stmt);
			ps.setString(1, bindVarValue);
			ps.execute();
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Like the single-bind form, with bv1 and bv2 bound to placeholders 1 and 2.
	 */
	public synchronized void executeSQL(String stmt, String bv1, String bv2)
			throws SQLException {
		if (ms_log.isDebugEnabled()) {
			ms_log.debug("executeSQL: stmt = ", stmt + "  bv1 = " + bv1
					+ ", bv2 = " + bv2);
		}

		PreparedStatement ps = null;

		try {
			ps = getConnection().prepareStatement(stmt);
			ps.setString(1, bv1);
			ps.setString(2, bv2);
			ps.execute();
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
				}
			}
		}
	}

	    /**
	     * Runs a call statement with no binds; the callable statement is closed in finally
	     * whatever the outcome.
	     */
	    public synchronized void executeCall( String stmt )
	        throws SQLException
	    {
	        if (ms_log.isDebugEnabled()) {
                ms_log.debug( "executeCall: stmt = " , stmt );
		  }
	        
		CallableStatement cs = null;

		try {
			cs = getConnection().prepareCall(stmt);
			cs.execute();
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (Exception e) {
				}
			}
		}
	    }
	
	/**
	 * The catch only rethrows; closing happens in finally as in the other call helpers.
	 */
	public synchronized void executeCall(String stmt, String bindVarValue)
			throws SQLException {
		if (ms_log.isDebugEnabled()) {
			ms_log.debug("executeCall: stmt = ", stmt + "  bv1 = "
					+ bindVarValue);
		}

		CallableStatement cs = null;

		try {
			cs = getConnection().prepareCall(stmt);
			cs.setString(1, bindVarValue);
			cs.execute();
		} catch (SQLException ex) {
			throw ex;
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * The result of prepareCall is held as a PreparedStatement, which is enough because only
	 * setString and execute are used; bv1 and bv2 fill placeholders 1 and 2.
	 */
	public synchronized void executeCall(String stmt, String bv1, String bv2)
			throws SQLException {
		if (ms_log.isDebugEnabled()) {
			ms_log.debug("executeCall: stmt = ", stmt + "  bv1 = " + bv1
					+ ", bv2 = " + bv2);
		}

		PreparedStatement cs = null;

		try {
			cs = getConnection().prepareCall(stmt);
			cs.setString(1, bv1);
			cs.setString(2, bv2);
			cs.execute();
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Same pattern with three values bound in order to placeholders 1 to 3.
	 */
	synchronized void executeCall(String stmt, String bv1, String bv2, String bv3)
			throws SQLException {
		if (ms_log.isDebugEnabled()) {
			ms_log.debug("executeCall: stmt = ", stmt + "  bv1 = " + bv1
					+ ", bv2 = " + bv2 + ", bv3 = " + bv3);
		}

		PreparedStatement cs = null;

		try {
			cs = getConnection().prepareCall(stmt);
			cs.setString(1, bv1);
			cs.setString(2, bv2);
			cs.setString(3, bv3);
			cs.execute();
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Same pattern with four values bound in order to placeholders 1 to 4.
	 */
	synchronized void executeCall(String stmt, String bv1, String bv2,
			String bv3, String bv4) throws SQLException {
		if (ms_log.isDebugEnabled()) {
			ms_log.debug("executeCall: stmt = ", stmt + "  bv1 = " + bv1
					+ ", bv2 = " + bv2 + ", bv3 = " + bv3 + ", bv4 = " + bv4);
		}

		PreparedStatement cs = null;

		try {
			cs = getConnection().prepareCall(stmt);
			cs.setString(1, bv1);
			cs.setString(2, bv2);
			cs.setString(3, bv3);
			cs.setString(4, bv4);
			cs.execute();
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Same pattern with five values bound in order to placeholders 1 to 5.
	 */
	synchronized void executeCall(String stmt, String bv1, String bv2,
			String bv3, String bv4, String bv5) throws SQLException {
		if (ms_log.isDebugEnabled()) {
			ms_log.debug("executeCall: stmt = ", stmt + "  bv1 = " + bv1
					+ ", bv2 = " + bv2 + ", bv3 = " + bv3 + ", bv4 = " + bv4
					+ ", bv5 = " + bv5);
		}

		PreparedStatement cs = null;

		try {
			cs = getConnection().prepareCall(stmt);
			cs.setString(1, bv1);
			cs.setString(2, bv2);
			cs.setString(3, bv3);
			cs.setString(4, bv4);
			cs.setString(5, bv5);
			cs.execute();
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Static, so it locks the class rather than an instance, and it runs on the caller's
	 * connection, which it neither commits nor closes; it returns the driver's update count.
	 */
	public synchronized static int executeUpdate(Connection conn, String stmt)
			throws SQLException {
		if (ms_log.isDebugEnabled()) {
			ms_log.debug("executeUpdate: stmt = ", stmt);
		}

		Statement stmtObj = conn.createStatement();
		try {
			return stmtObj.executeUpdate(stmt);
		} finally {
			if (stmtObj != null) {
				try {
					stmtObj.close();
				} catch (Exception e) {
				}
			}
		}
	}
	    
	    /**
	     * Instance form: runs on this session, returns the update count, and leaves any commit to
	     * the caller.
	     */
	    public synchronized int executeUpdate(String stmt)
        throws SQLException
    	{
        	if (ms_log.isDebugEnabled()) {
                ms_log.debug( "executeUpdate: stmt = " , stmt );
        	}

        Statement stmtObj = getConnection().createStatement();    
        try {
			return stmtObj.executeUpdate(stmt);
		} finally {
			if (stmtObj != null) {
				try {
					stmtObj.close();
				} catch (Exception e) {
				}
			}
		}
    	}
    
    	    /**
    	     * Binds arg1 to the first placeholder and returns the update count; the statement is
    	     * closed in finally.
    	     */
    	    public synchronized int executeUpdateWithArg(String stmt , String arg1 )
            throws SQLException
        {
        	if (ms_log.isDebugEnabled()) {
                ms_log.debug( "executeUpdate: stmt = " , stmt + " , with arg1 " + arg1);
        	}
        	PreparedStatement ps = null;
        	try {
				ps = getConnection().prepareStatement(stmt);
				ps.setString(1, arg1);
				return ps.executeUpdate();
			} finally {
				if (ps != null) {
					try {
						ps.close();
					} catch (Exception e) {
					}
				}
			}
        }
    
	/**
	 * Reset to false each time a connection is set up; both hasNumTripleID and isVer10gR2 report
	 * this value.
	 */
	boolean bHasNumTripleID = false;

	/**
	 * Returns a row only when the RDF_T_ID attribute of type SDO_RDF_TRIPLE_S is declared as
	 * NUMBER in all_type_attrs.
	 */
	private static final String STMT_GET_T_ID_TYPE = "select 'x' from "
			+ "all_type_attrs "
			+ " where type_name='SDO_RDF_TRIPLE_S' and attr_name='RDF_T_ID'"
			+ "    and ATTR_TYPE_NAME='NUMBER' ";

	boolean hasNumTripleID() {
		return bHasNumTripleID;
	}

	boolean isVer10gR2() {
		return bHasNumTripleID;
	}

	/**
	 * Lazily creates the private member conn from an OracleDataSource.
	 */
		public synchronized oracle.jdbc.OracleConnection getConnection()
				throws SQLException {
			// Only the URL form reaches this branch, once: the connection form sets the field in
			// its constructor. The process default locale may be changed first from Parameters.
			if (conn == null) {
				setLocale();
				try {
					// A registration failure is only logged at fatal level; the data source path
					// below runs regardless.
					DriverManager.registerDriver(new oracle.jdbc.OracleDriver());
				} catch (Throwable t) {
					if (ms_log.isFatalEnabled()) {
						ms_log.fatal("getConnection: ", t);
					}
				}
		
			    ResultSet rs = null;
				Statement stmt = null;
				try {
					// start creating connection
					ms_log.debug("getConnection: create new connection");
					// use url + username/password directly
					long l = System.currentTimeMillis();
					oracle.jdbc.pool.OracleDataSource ds = new oracle.jdbc.pool.OracleDataSource();
					ds.setURL(url);
					conn = (oracle.jdbc.OracleConnection) ds.getConnection(user,
							pass);
					// Manual commit, the same as in the connection form, so both forms have the
					// same transaction behavior.
					conn.setAutoCommit(false);
					if (ms_log.isDebugEnabled()) {
						ms_log.debug("getting a connection end" + (System.currentTimeMillis()- l));
					}
					bHasNumTripleID = false;
					// The session setup re-enters getConnection through executeSQL; the field is
					// already set, so the nested calls return it instead of opening another
					// connection.
					setClientID();
					setUtlHttpProxy();
					setArrayDesc();
	
					if (ms_log.isDebugEnabled()) {
	
						if (rs != null) {
	
							rs.close();
	
						}
						rs = null;
	
						if (stmt != null) {
	
							stmt.close();
	
						}
						stmt = null;
	
						stmt = conn.createStatement();
	
						// Debug only: reads client identifier, module, SID, proxy user and service
						// name from the session context and logs them; a failure while reading the
						// row is ignored.
						rs = stmt.executeQuery("select 'CI= ' || sys_context('USERENV','CLIENT_IDENTIFIER')"
								+ " || ' MOD= ' || sys_context('USERENV','MODULE')"
								+ " || ' SID= ' || sys_context('USERENV','SID')"
								+ " || ' PU= ' || sys_context('USERENV', 'PROXY_USER') "
								+ " || ' SN= ' || sys_context('USERENV', 'SERVICE_NAME') from dual ");
	
						try {
							rs.next();
							String s = rs.getString(1);
	
							ms_log.debug("getConnection: db info ", s);
	
						} catch (Throwable t) {
	
						}
	
					}
				} finally {
					// Closes the debug query's result set and statement; both stay null when debug
					// logging is off.
					if (rs != null) {
						try {
							rs.close();
						} catch (Throwable t) {
						}
					}
					if (stmt != null) {
						try {
							stmt.close();
						} catch (Throwable t) {
						}
					}
				}
			}
	
			return conn;
		}
	    
    /**
     * Builds the array descriptor for MDSYS.RDF_MODELS on the current connection only when
     * Parameters asks for one descriptor per connection; otherwise m_ad keeps its previous value.
     */
    private void  setArrayDesc() throws SQLException
    {
        if ( Parameters.getInstance().getSingleDescPerConn() ){
	        ms_log.debug("setArrayDesc: building SQLarraydesc" );
	        
	        // Uses the field directly, so conn must already be set, which both connection paths do
	        // before calling this.
	        this.setArrayDesc( oracle.sql.ArrayDescriptor.createDescriptor( "MDSYS.RDF_MODELS" , conn ) );
	        ms_log.debug("setArrayDesc: built SQLarraydesc" );
        }
    }    
    
    /**
     * When enabled in Parameters, tags the session through DBMS_SESSION.set_identifier with the
     * configured value; any failure is logged and swallowed so the connection setup continues.
     */
    private void setClientID()
    {
        if ( Parameters.getInstance().getSetClientIdentifier() )
        {
            String scid = Parameters.getInstance().getClientIdentifier();
            ms_log.debug("setClientID: setting client identifier " , scid );
            try{
                executeSQL("BEGIN DBMS_SESSION.set_identifier(?); END;", scid);
                ms_log.debug("setClientID: set client identifier is done");
            }
            catch( Throwable t) {
                ms_log.debug("setClientID: set client identifier exception" , t );
            }
        }
    }
    
    /**
     * Gated on the same Parameters switch as setClientID; the proxy is set through UTL_HTTP only
     * when the configured proxy is non-blank, and the no-proxy domain is passed as configured,
     * null included. Failures are logged and swallowed.
     */
    private void setUtlHttpProxy()
    {
        if ( Parameters.getInstance().getSetClientIdentifier() )
        {
            String proxy    = Parameters.getInstance().getUtlHttpProxy();
            String noProxy  = Parameters.getInstance().getUtlHttpNoProxyDomain();
            try{
                if( proxy != null && proxy.trim().length() > 0 ){
                    executeSQL("BEGIN UTL_HTTP.set_proxy(?,?); END;", proxy, noProxy);
                    ms_log.debug("setUtlHttpProxy: set proxy " , proxy );
                }
            }
            catch( Throwable t) {
                ms_log.debug("setUtlHttpProxy: set_proxy exception" , t );
            }
        }
    }
    
	/**
	 * Replaces the process-wide default locale when a non-blank language is configured; a null
	 * country makes the Locale constructor throw, and that is caught and logged.
	 */
	public static void setLocale() {
		String szLang = Parameters.getInstance().getLocaleLanguage();
		String szCount = Parameters.getInstance().getLocaleCountry();
		if (szLang != null && szLang.trim().length() > 0) {
			try {
				Locale.setDefault(new Locale(szLang, szCount));
				ms_log.debug("setLocale: use the vm property setting ...");
			} catch (Throwable t) {
				ms_log.debug("setLocale: ", t);
			}
		}
	}

    /**
     * Package-visible cache written by setArrayDesc; null until a descriptor is built or set.
     */
    ArrayDescriptor m_ad = null;
    
    void setArrayDesc( ArrayDescriptor ad ) {
    	m_ad = ad;
    }
    
    ArrayDescriptor getArrayDesc() {
        return m_ad;
    }
    
    /**
     * Sets forced query parallelism for the rest of the session: a negative dop does nothing, 0
     * forces parallel without a degree, and a positive value is used as the degree, so dop 8
     * forces PARALLEL 8. A later executeQuery with DOP above 1 ends by forcing parallel 1.
     */
    public void setSessionQueryDOP ( int dop )
    throws SQLException
    {
        if (dop < 0)
            return;
        
        int iDop = dop;
        ms_log.debug("setSessionQueryDOP: dop " , Integer.toString(iDop) ); 
        if( iDop == 0 ) {
            ms_log.debug("setSessionQueryDOP: just parallel"); 
            executeSQL("BEGIN EXECUTE IMMEDIATE 'ALTER SESSION FORCE PARALLEL QUERY PARALLEL'; END;");
        }
        else{
            executeSQL("BEGIN EXECUTE IMMEDIATE 'ALTER SESSION FORCE PARALLEL QUERY PARALLEL " + iDop + "'; END;");
        }
        ms_log.debug("setSessionQueryDOP: done"); 
    }

    /**
     * Use this method to create a new connection with the same JDBC URL and user
     * information as this instance. The connection is for application level use only.
     * The transaction/safety level are managed by the developers.
     * 
     * @return The newly created connection, with auto commit disabled.
     * @throws SQLException Error information that tells why the connection cannot be created.
     */
	    public synchronized OracleConnection cloneConnection() throws SQLException {
	    // Opens a separate session from the stored URL, user and password; it does not share this
	    // instance's transaction, and the caller must close it.
	    OracleConnection oc = null;   
	    
	    // The connection form has no URL to clone from, so it is rejected with a RuntimeException.
	    if (url == null) {
	    	throw new RuntimeException("cloneConnection is only supported when JDBC URL or OracleDataSource is provided");
	    }

	    ms_log.debug("cloneConnection: use url + user info");
	    oracle.jdbc.pool.OracleDataSource ds = new oracle.jdbc.pool.OracleDataSource();
	    ds.setURL(url);
	    oc = (oracle.jdbc.OracleConnection)ds.getConnection(user, pass);
	    oc.setAutoCommit(false);

	      return oc;
	   }

	    /**
		 * @return the oraclePoolName
		 */
		public String getOraclePoolName() {
			return oraclePoolName;
		}

		/**
		 * @param oraclePoolName the oraclePoolName to set
		 */
		protected void setOraclePoolName(String oraclePoolName) {
			this.oraclePoolName = oraclePoolName;
		}
}
