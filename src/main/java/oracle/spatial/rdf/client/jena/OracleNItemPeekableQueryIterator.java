package oracle.spatial.rdf.client.jena;

import java.util.ArrayList;
import java.util.List;

import org.apache.jena.atlas.io.IndentedWriter;
import org.apache.jena.shared.JenaException;
import org.apache.jena.shared.PrefixMapping;
import org.apache.jena.sparql.engine.QueryIterator;
import org.apache.jena.sparql.engine.binding.Binding;
import org.apache.jena.sparql.serializer.SerializationContext;

/**
 * This is a class implementing QueryIterator by wrapping a QueryIterator from Jena
 * given at contruction time.
 * <br>
 * A timeout value bounds the time spent fetching.
 * <br>
 * Items are fetched when calling the<code>fetchBindings()</code> methods unless the list of fetched bindings is not empty.
 * <p>
 * This is to support <code>QueryParallel</code>.
 */
public class OracleNItemPeekableQueryIterator implements QueryIterator {

	/**
	 * Final and fixed, so subclasses cannot change it; both toString forms return the same
	 * placeholder.
	 */
	@Override
	public final String toString() {
		return "toString not implemented";
	
	}

	@Override
	public void output(IndentedWriter out) {
		// Passes a null context, so it throws the same UnsupportedOperationException as the
		// two-argument form.
		output(out, null);

	}

	@Override
	public void output(IndentedWriter out, SerializationContext sc) {
		throw new UnsupportedOperationException("output: not supported");

	}

	

	@Override
	public void remove() {
		throw new JenaException("Not supported");
	}
	
	

	/**
	 * Never cleared once set, so hasNextBinding returns false from then on even if fetched
	 * bindings remain. The wrapped iterator is not closed by cancel.
	 */
	private boolean m_cancelInvoked = false;

	@Override
	public void cancel() {
		m_cancelInvoked = true;

	}

	@Override
	public boolean hasNext() {
		return hasNextBinding();
	}

	@Override
	public Binding next() {
		return nextBinding();
	}

	@Override
	public Binding nextBinding() {

		if (!hasNextBinding()) {
			throw new JenaException("No more binding to serve. Iterator exhausted.");

		}

		// Hand out the binding staged by hasNextBinding and clear it, so the next call stages a
		// fresh one.
		Binding b = m_lastBinding;
		m_lastBinding = null;
		return b;
	}

	/**
	 * Return true if there are bindings left, first from the fetched list, then from the original <code>QueryIterator</code>.
	 * @return true or false
	 */
	protected boolean hasNextBinding() {
		if (m_cancelInvoked) {
			ms_log.debug("hasNextBinding: cancel invoked, return false");
			return false;
		}
		// A staged binding survives repeated hasNext calls, so none is skipped.
		if (m_lastBinding != null) {
			return true;
		}
		// Fetched bindings are served before anything left in the wrapped iterator; they were
		// taken from its front, so order is kept.
		if (m_peekedBindings != null && m_peekedBindings.size() > 0) {
			m_lastBinding = m_peekedBindings.remove(0);
			return true;

		}
		if (m_queryIter == null) {
			return false;
		}
		if (!m_queryIter.hasNext()) {
			m_queryIter.close();
			return false;
		}
		m_lastBinding = m_queryIter.nextBinding();
		return true;

	}

	@Override
	public void close() {
		// A second close only logs a warning.
		if (m_bClosed) {
			ms_log.warn("close: iterator already closed, do nothing");
			return;
		}
		if (m_queryIter != null)
			m_queryIter.close();
		// With these fields nulled, hasNextBinding returns false and fetchBindings returns at
		// once.
		m_queryIter = null;
		m_peekedBindings = null;
		m_lastBinding = null;
		m_bClosed = true;

	}

	private QueryIterator m_queryIter = null;
	private int m_iNumItems = 0;
	private long m_lTimeoutMs = 0L;
	private static SimpleLog ms_log = SimpleLog.getLog(OracleNItemPeekableQueryIterator.class);
	private List<Binding> m_peekedBindings;

	private boolean m_bClosed = false;
	private Binding m_lastBinding = null;
	private OracleNItemPeekableQueryIterator(QueryIterator qi, int nItems, long timeoutInMs) {
		ms_log.debug("constructor: started");
		m_queryIter = qi;
		m_iNumItems = nItems;
		m_lTimeoutMs = timeoutInMs;
		m_peekedBindings = new ArrayList<>();
		m_bClosed = false;
		// A null source yields an iterator that is already closed and empty.
		if (m_queryIter == null) {
			ms_log.debug("constructor: query iterator is null, close this iterator");
			close();
		}
	}

	/**
	 * Fetch Bindings from the original <code>QueryIterator</code>, until it is exhausted or the timeout expires, and store them in a List.
	 * 
	 */
	public void fetchBindings() {
		// Fetch runs at most once while fetched bindings remain; an empty result allows another
		// attempt.
		if (m_queryIter == null || (m_peekedBindings != null && m_peekedBindings.size()>0) ) {
			ms_log.debug("fetchBindings: iterator is null or fetched already");
			return;

		}
		long lStartTime = System.currentTimeMillis();
		long lDeadline = lStartTime + m_lTimeoutMs;
		ms_log.debug("fetchBindings: start");

		// A timeout of zero or less means no deadline, so the wrapped iterator is drained
		// completely. The deadline is checked before each item, so one slow next can overrun it.
		while ((m_queryIter.hasNext()) && (m_lTimeoutMs <=0 || System.currentTimeMillis() < lDeadline)) {
			Binding b = m_queryIter.next();
			if (b != null) {
				if (Parameters.getInstance().isSuperVerboseOn())
					ms_log.debug("fetchBindings: next binding found");
				m_peekedBindings.add(b);

			}

		}

		if (ms_log.isDebugEnabled()) {
			ms_log.debug("fetchBindings: list size ", m_peekedBindings.size() + " in ms "
					+ (System.currentTimeMillis() - lStartTime));

			ms_log.debug("fetchBindings: done");
		}

		// Short fetches are padded toward 100 ms: with timeout 500 and 30 ms elapsed it sleeps 70
		// ms. With a timeout of zero or less it never sleeps.
		long lMinimalWaitMs = 100L;
		long lElapsed = System.currentTimeMillis() - lStartTime;
		if (lElapsed < m_lTimeoutMs && lElapsed < lMinimalWaitMs) {
			try {
				ms_log.debug("fetchBindings: wait a bit to meet lMinimalWaitMs ");
				Thread.sleep(lMinimalWaitMs - lElapsed);

			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			} catch (Throwable t) {
				// do nothing
			}

		}
		

	}

	/**
	 * This is the public static method to call to return an instance of <code>OracleNItemPeekableQueryIterator</code>.
	 * <p>
	 * The implementation will try to return the input unwrapped if it is already of this type.
	 * <br>
	 * The parameter timeoutInMs is set to 0 to disable the timeout.
	 * @param qi a <code>QueryIterator</code>
	 * @param nItems the number of items
	 * @param timeoutInMs the number of milliseconds to spend traversing over the qi QueryIterator
	 * @return a <code>OracleNItemPeekableQueryIterator</code> instance. Can return the qi unmodified
	 * if it is already of this type.
	 */
	public static OracleNItemPeekableQueryIterator create(QueryIterator qi, int nItems, long timeoutInMs) {
		// Already wrapped input is returned as is; the nItems and timeout given here are ignored.
		if (qi instanceof OracleNItemPeekableQueryIterator) {
			return (OracleNItemPeekableQueryIterator) qi;

		}
		return new OracleNItemPeekableQueryIterator(qi, nItems, timeoutInMs);

	}

	@Override
	public String toString(PrefixMapping pmap) {
		return "toString not implemented";
	}

}
