/*
 * Implements Jena's transaction calls on an Oracle object's connection. begin turns auto-commit
 * off, abort rolls back, and commit commits and may then call REFRESH_QUERY_STATE.
 * executeInTransaction runs a command between begin and commit, rolling back to a savepoint if the
 * command fails. Every SQLException is logged and rethrown as an unchecked JenaException.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.SQLException;
import java.sql.Savepoint;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;

import org.apache.jena.graph.impl.TransactionHandlerBase;
import org.apache.jena.shared.Command;
import org.apache.jena.shared.JenaException;

/**
 * A transaction handler for the Oracle Graph, working on the JDBC connection
 * of the given Oracle instance.
 */
public class OracleTransactionHandler extends TransactionHandlerBase {
	static SimpleLog ms_log = SimpleLog
			.getLog(OracleTransactionHandler.class);

	private Oracle oracle;

	/**
	 * When networkOwner is null, commit calls REFRESH_QUERY_STATE with no arguments.
	 */
	private String networkOwner = null;
	private String networkName = null;

	public OracleTransactionHandler(Oracle oracle) {
		this(oracle, null, null);
	}

	public OracleTransactionHandler(Oracle oracle, String networkOwner,
			String networkName) {
		this.oracle = oracle;
		this.networkOwner = networkOwner;
		this.networkName = networkName;
	}

	public boolean transactionsSupported() {
		return true;
	}

	/**
	 * Unlike the other transaction methods, this one is not synchronized; it only turns
	 * auto-commit off, so later statements stay pending until commit or abort.
	 */
	public void begin() {
		ms_log.debug("begin: start");
		try {
			oracle.getConnection().setAutoCommit(false);
		} catch (SQLException sqle) {
			ms_log.error("begin: ", sqle);
			throw new JenaException(sqle);
		}
	}

	/**
	 * Rolls back the work that has not been committed yet.
	 */
	public synchronized void abort() {
		ms_log.debug("abort: start");
		try {
			oracle.getConnection().rollback();
		} catch (SQLException sqle) {
			ms_log.error("abort: ", sqle);
			throw new JenaException(sqle);
		}
	}

	/**
	 * Commits the connection and, if configured, refreshes the query state.
	 */
	public synchronized void commit() {
		ms_log.debug("commit: start");

		OracleCallableStatement csRefreStmt = null;

		try {
			OracleConnection conn = oracle.getConnection();
			conn.commit();

			// The refresh runs only after a successful commit, and only when the global Parameters
			// switch enables it.
			if (Parameters.getInstance()
					.performRefreshQueryStateInTransHandler()) {
				if (networkOwner == null) {
					csRefreStmt = (OracleCallableStatement) conn
							.prepareCall("begin sem_apis.REFRESH_QUERY_STATE; end;");
				} else {
					// The owner is matched case-insensitively; for MDSYS the network name is sent
					// as SQL null even when networkName is set.
					if (networkOwner.equalsIgnoreCase("MDSYS")) {
						csRefreStmt = (OracleCallableStatement) conn
								.prepareCall("begin sem_apis.REFRESH_QUERY_STATE"
										+ "(network_owner=>?"
										+ ",network_name=>null); end;");
						csRefreStmt.setString(1, networkOwner);
					} else {
						csRefreStmt = (OracleCallableStatement) conn
								.prepareCall("begin sem_apis.REFRESH_QUERY_STATE"
										+ "(network_owner=>?"
										+ ",network_name=>?); end;");
						csRefreStmt.setString(1, networkOwner);
						csRefreStmt.setString(2, networkName);
					}
				}

				ms_log.debug("commit: call REFRESH_QUERY_STATE");
				csRefreStmt.execute();
				ms_log.debug("commit: call REFRESH_QUERY_STATE done");
			}
		} catch (SQLException sqle) {
			ms_log.error("commit: ", sqle);
			throw new JenaException(sqle);
		} finally {
			// A failure to close the statement is also thrown as JenaException, replacing any
			// exception already leaving the try block.
			if (csRefreStmt != null) {
				try {
					csRefreStmt.close();
				} catch (SQLException sqle) {
					ms_log.error("commit: close ", sqle);
					throw new JenaException(sqle);
				}
			}
		}

	}

	public synchronized Object executeInTransaction(Command command) {
		if (ms_log.isDebugEnabled())
			ms_log.debug("executeInTransaction: starts with command ", command
					.toString());

		Object obj = null;
		try {
			begin();

			// Taken after begin, so a failing command is undone back to this point.
			Savepoint sp = oracle.getConnection().setSavepoint();

			try {
				obj = command.execute();
				commit();
			} catch (Throwable t) {
				// Any Throwable reaches here; a failed rollback is attached as a suppressed
				// exception so the original cause is kept.
				try {
					oracle.getConnection().rollback(sp);
				} catch (SQLException rbe) {
					t.addSuppressed(rbe);
				}
				throw new JenaException(t);
			}
		} catch (JenaException je) {
			// Rethrown unchanged so an exception that is already wrapped is not wrapped twice; the
			// SQLException caught below comes from setSavepoint.
			throw je;
		} catch (SQLException sqle) {
			throw new JenaException(sqle);
		}

		return obj;
	}

}
