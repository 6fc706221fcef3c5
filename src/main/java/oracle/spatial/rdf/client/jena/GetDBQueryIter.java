/*
 * Builds a database-backed query iterator on a worker thread and lets another thread cancel the
 * SQL behind it. createInstance registers the new object with the OracleOpExecutor as its
 * SqlStatementHolder, and the statement stored through setStatement is the one interrupt later
 * cancels. run builds the output iterator, stops early if an interrupt was flagged, and otherwise
 * calls hasNext once to force the first fetch, recording success in m_bSQLExecuted. interrupt sets
 * the flag, cancels and closes the held statement, then runs a padding query on the same
 * connection. The volatile fields carry this state between the worker thread and the interrupting
 * thread.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.jena.sparql.algebra.Op;
import org.apache.jena.sparql.engine.QueryIterator;

/**
 * This is to do asynchronous execution of a Oracle bGP
 */
public class GetDBQueryIter  implements SqlStatementHolder, Runnable {

	  static SimpleLog ms_log
      = SimpleLog.getLog(GetDBQueryIter.class);
	  
	  /**
	   * The statement being executed.
	   */
	  private volatile Statement  m_stmt  =   null;  
	  /**
	   * Becomes true only when the hasNext call in run returns without throwing, and false again
	   * if it throws; isSQLExecuted reports it.
	   */
	  private volatile boolean m_bSQLExecuted = false;

	  @Override
	  public Statement  getStatement()
	  {
		  return m_stmt;
	  }

	  @Override
	  public void   setStatement (Statement stmt)
	  {
		  ms_log.debug("setStatement: starts");
		  m_stmt = stmt;
	  }
	  
	  // the following are fields in ctor 
	  OracleOpExecutor  m_ooe = null;
	  Op m_op = null;
	  QueryIterator m_input = null;
	  
	  QueryIterator m_qiOutput = null;
	  /**
	   * Written by interrupt or setInterrupted on one thread and read by run on the worker thread.
	   */
	  private volatile boolean m_bInterrupt; // volatile is a must here
	  
	  private GetDBQueryIter(OracleOpExecutor  ooe, Op op, QueryIterator input)
	  {  
		  m_ooe = ooe;
		  m_op = op;
		  m_input = input;
		  
		  m_bSQLExecuted = false;
		  m_bInterrupt =  false;
	  }
	  
	  public static GetDBQueryIter   createInstance(OracleOpExecutor  ooe, Op op, QueryIterator input)
	  {
		  GetDBQueryIter  gdbqi = new GetDBQueryIter(ooe, op, input);
		  
		  // Registration happens inside the factory, so the executor already has this holder
		  // before run is ever called.
		  ooe.setSqlStatementHolder(gdbqi);
		  return gdbqi; 
	  }
	  
	  QueryIterator  getOutputQueryIterator()
	  {
		  return m_qiOutput;
	  }
	  
	  boolean  isSQLExecuted()
	  {
		  return m_bSQLExecuted;
	  }
	  
	  @Override
	  public boolean   isInterrupted()
	  {
		  return m_bInterrupt;
	  }
	  
	  void
	  setInterrupted(boolean interrupted)
	  {
		  m_bInterrupt = interrupted;
	  }
	  
	  
	  
	  /**
	   * If no statement has been stored yet, only the flag is set, and run checks that flag after
	   * building the iterator.
	   */
	  void  interrupt()
	  {
		  m_bInterrupt = true;
		  Statement  ps = getStatement();

		  Connection conn = null;
		  ms_log.debug("interrupt: statement is ",
				  ps);
		  if (ps != null) {

			  try {
				  conn = ps.getConnection();
				  
				  // try to interrupt the SQL
				  ms_log.debug("interrupt: cancel statement");
				  if(!ps.isClosed()){
					  // A one-second query timeout is set before cancel, and only on a statement
					  // that is still open.
					  ps.setQueryTimeout(1);
					  ps.cancel(); 
				  }
				 
				  ms_log.debug("interrupt: cancel statement done");
			  } catch (SQLException sqle) {
				  ms_log.info(
						  "interrupt: exception found, Exception is ", sqle);
			  } finally {
				  ms_log.debug("interrupt: close statement");
				  // This finally block closes the statement even if cancel threw; if getConnection
				  // threw instead, conn stays null and the padding query's NullPointerException
				  // lands in the Throwable catch below.
				  try {
					  if (ps !=  null)
						  ps.close();
					  ps = null;
				  } 
				  catch (Throwable t) {
					  ms_log.debug("interrupt: hit throwable in close ",
							  t);
					  ps = null;
				  }
				  ms_log.debug("interrupt: done");

				  // run a padding query to consume the cancel at the DB side 
				  // this is needed - otherwise,  the next SQL executed may 
				  // take a hit from the earlier SQL cancel
				  ms_log.debug("interrupt: run  a padding query to consume any unused cancel at the DB side ");
				  PreparedStatement st = null;
				  ResultSet rsNew = null;
				  try {
					  ms_log.debug("interrupt: padding query start");
					  st = conn.prepareStatement(
							  "select 1 from dual where rownum <= 1");
					  rsNew = st.executeQuery();

					  ms_log.debug("interrupt: done");
				  } catch (SQLException sqleNew) {
					  // Error 1013 is the outcome the padding query is expected to hit when it
					  // absorbs the pending cancel; any other SQL error is only logged.
					  if (sqleNew.getErrorCode() == 1013) {

						  // I expect to get this error here
						  ms_log.debug("interrupt: padding query takes the hit of 1013. Good! ");
					  } else {
						  ms_log.debug("interrupt: padding query error ",
								  sqleNew);
					  }
				  }
				  catch (Throwable t)
				  {
					  ms_log.debug("interrupt: padding query throwable ",
							  t);
				  }
				  
				  finally {
					  // Result set and statement are closed whether the padding query succeeded or
					  // failed.
					  OracleSemIterator.quietlyCloseResultSet(rsNew);
					  OracleSemIterator.quietlyCloseStmt(st);
				  }
			  }
		  }

	  }
	  
	  /**
	   * Closes only the input iterator; the output iterator is closed in run when hasNext fails.
	   */
	  void closeIterator()
	  {	
		  OracleOpExecutor.quietlyCloseIterator(m_input);
	  }
	  @Override
	  public void run()
	  {
		  ms_log.debug("run: thread starts");
		  m_qiOutput = m_ooe.buildQueryIterUsingDB(m_op, m_input);
		  
		  // The flag is checked after the build, so an interrupt that arrives during
		  // buildQueryIterUsingDB still prevents the first-row fetch.
		  if (m_bInterrupt)
		  {
			  ms_log.debug("run: interrupted, stop execution and skip hasNext");
			  return;
		  }
		  
		  if (ms_log.isDebugEnabled()){
			  
			  if (m_qiOutput != null)
				  ms_log.debug("run: ping using hasNext "+m_qiOutput.getClass().getName());
			  
			  ms_log.debug("run: statement is "+getStatement() );
		  }
			  
		  
			  // check the first row
			  try {
				  // Forces execution of the SQL and the fetch of the first row; if m_qiOutput is
				  // null, the NullPointerException is caught below and m_bSQLExecuted stays false.
				  m_qiOutput.hasNext();
				  m_bSQLExecuted = true;
			  } catch  (Throwable t)
			  {
				  // On failure the output iterator is closed but m_qiOutput still refers to it, so
				  // callers should check isSQLExecuted before using it.
				  m_bSQLExecuted = false;
				  // quitely close Iterator
				  OracleOpExecutor.quietlyCloseIterator(m_qiOutput);
				  ms_log.debug("run: hit throwable during hasNext, interrupt the SQL,  ",
						 t);
			  }
			  
		 
		  ms_log.debug("run: thread done");
	  }
	  

}
