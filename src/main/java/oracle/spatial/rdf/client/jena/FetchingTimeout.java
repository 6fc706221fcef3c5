/*
 * Cancels a JDBC statement when a result-set fetch runs past a query deadline. startTimerIfNeeded
 * schedules a FetchingTimeout on a new Timer to fire at the deadline, nextWithTimeout wraps
 * rs.next while setting the iterator's m_bInNextCall flag, and run cancels only while that flag is
 * set. The flag and the result set's lock are shared between the fetching thread and the timer
 * thread, and closeTimer stops the timer.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * A helper for the function ResultSet.next to timeout when the fetch takes too long 
 * 
 */
class FetchingTimeout extends TimerTask {
	static SimpleLog ms_log = SimpleLog.getLog(FetchingTimeout.class);
	Statement m_st = null;
	ResultSet m_rs = null;
	OracleSemIterator m_osi = null;

	FetchingTimeout(ResultSet rs, Statement st, OracleSemIterator osi) {
		m_st = st;
		m_rs = rs;
		m_osi = osi;
	}

	public void run() {
		ms_log.debug("run: kicks in");
		int iRetry = 0;
		if (m_st != null) {
			ms_log.debug("run: kicks in. cancel statement");
			// Each pass either cancels and closes once, or, when no next call is running, sleeps
			// 300 ms and retries; a completed cancel or any exception ends the loop through the
			// break.
			while (iRetry < Parameters.getInstance().getMaxCancelRetry()) {
				try {
					// only cancel while a next call is in progress;
					// otherwise wait and retry
					//
					if (m_osi.m_bInNextCall) {
						m_st.cancel();
						Thread.sleep(300);
						if (m_rs != null) {
							// Closing under the result set's lock waits for a next call still
							// holding it in nextWithTimeout to return first.
							synchronized (m_rs) {
								m_st.close();
							}
						} else {
							m_st.close();
						}
					} else {
						if (ms_log.isDebugEnabled()) {
							ms_log.debug("run: FetchingTimeout: re-try ", Integer.toString(iRetry));
						}
						iRetry++;
						Thread.sleep(300);
						continue;
					}
				} catch (SQLException sqle) {
					if (sqle.getErrorCode() == 17009) { // JDBC statement closed
						// forget it, the statement itself died
						ms_log.debug("run: statement closed.");					
					} else {
						ms_log.debug("run: sql exception ", sqle);
					}
				} catch (Throwable t) {
					ms_log.debug("run: exception ", t);
				}
				break;
			}
			ms_log.debug("run: kicks in. cancel statement done");
		}
	}

	// For ease of use
	static Timer startTimerIfNeeded(Timer timer, ResultSet rs,
			long queryStart, long queryDeadline, OracleSemIterator osi) throws SQLException {
		// A zero start or deadline means no timeout, so null is returned; an existing timer is
		// returned unchanged, so only one task is scheduled per timer.
		if (queryStart != 0 && queryDeadline != 0
				) {
			if (timer == null) {
				if (Parameters.getInstance().getNextWithTimeout()) {
					timer = new Timer();
					ms_log.debug("startTimerIfNeeded: a new timer started");
					// schedule at deadline - now
					//
					long lTimeoutIn = queryDeadline
							- System.currentTimeMillis();
					// Timer.schedule rejects a negative delay, so a passed deadline is clamped:
					// deadline 1000 at now 1005 gives -5, scheduled at 1 ms and firing at once.
					if (lTimeoutIn <= 0) {
						lTimeoutIn = 1;
					}
					timer.schedule(new FetchingTimeout(rs, rs.getStatement(), osi),
							lTimeoutIn);
					if (ms_log.isDebugEnabled()) {					
						ms_log.debug("startTimerIfNeeded: iTimeoutIn (ms) ", Long
							.toString(lTimeoutIn));
					}
				}
			}
			return timer;
		} else {
			return null;
		}
	}

	static boolean nextWithTimeout(ResultSet rs, long queryStart,
			long queryDeadline, OracleSemIterator osi) throws SQLException {
		// do the rs.next here, if queryStart and queryDeadline are not set, then this
		// is a regular Oracle rs.next
		//
		boolean b = false; 
		if (queryStart != 0 && queryDeadline != 0) {
			try {
				osi.m_bInNextCall = true;
				synchronized (rs) {
					b = rs.next();
				}
			} catch (SQLException sqle) { 
				if (ms_log.isDebugEnabled()) {
					ms_log.debug("nextWithTimeout: hit exception when running next ", sqle); 
				}
				// Error 1013 from the cancelled fetch marks the iterator as timed out; other codes
				// are logged at info, and both are rethrown.
				if (sqle.getErrorCode() == 1013) {
					osi.setHitTimeoutAlready(true);
				} else {
					ms_log.info("nextWithTimeout: error code "+sqle.getErrorCode(), sqle);
				}
				throw sqle;
			} finally {
				// Clearing the flag in finally keeps a later run from cancelling when no fetch is
				// active.
				osi.m_bInNextCall = false;
			}
		} else {
			b = rs.next();
		}
		return b;
	}
	
	static void closeTimer(Timer timer) {
		try {
			ms_log.debug("closeTimer: closing timer ");
			if (timer != null) {
				timer.cancel();
			}
			ms_log.debug("closeTimer: closing timer done ");
		} catch (Throwable t) {
			ms_log.debug("closeTimer: exception in closing timer ", t);
		} finally {
			// help GC
			timer = null;
		}
	}
}
