/*
 * Presents an OracleGraphBase as a write-only Jena graph for bulk loading. Each triple added
 * through performAdd goes to the wrapped graph's bulk update handler instead of being stored here,
 * and finding triples is refused, so callers can only add. Its event manager logs start-read and
 * finish-read events before passing them on.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.graph.Graph;
import org.apache.jena.graph.GraphEventManager;
import org.apache.jena.graph.GraphEvents;
import org.apache.jena.graph.Triple;
import org.apache.jena.graph.impl.GraphBase;
import org.apache.jena.graph.impl.SimpleEventManager;
import org.apache.jena.util.iterator.ExtendedIterator;

/**
 * Utility class to wrap a object of OracleGraphBase so it can be used for bulk
 * loading.
 */
class OracleWrapperGraph
 extends GraphBase implements Graph
{
	static SimpleLog ms_log = SimpleLog.getLog(OracleWrapperGraph.class);

	private OracleGraphBase m_ogb = null;

	// constructor
	public OracleWrapperGraph(OracleGraphBase ogb)
	{
		m_ogb = ogb;
	}

	@Override
	public void performAdd(Triple t)
	{
		ms_log.debug("performAdd: starts");
		m_ogb.getBulkUpdateHandler().addTriple(t);
	}

	@Override
	protected ExtendedIterator<Triple> graphBaseFind(Triple m)
	{
		throw new UnsupportedOperationException("graphBaseFind: not supported");
	}

	@Override
	public GraphEventManager getEventManager()
	{
		// The inherited event manager field is created on first request, so later calls return the
		// same manager and its registered listeners stay attached.
		if (gem == null)
		{
			gem = new OracleEventManager(this);
		}
		return gem;
	}

	private static class OracleEventManager extends SimpleEventManager
	{
		OracleEventManager(Graph g)
		{
			super(g);
		}

		@Override
		public void notifyEvent(Graph source, Object event)
		{
			if (GraphEvents.startRead.equals(event))
			{
				ms_log.debug("notifyEvent: startRead");
			}
			else if (GraphEvents.finishRead.equals(event))
			{
				ms_log.debug("notifyEvent: finishRead");
			}
			// Delegating to the superclass keeps normal listener dispatch; the branches above only
			// add debug output.
			super.notifyEvent(source, event);
		}
	}

	public OracleBulkUpdateHandler getBulkUpdateHandler()
	{
		return m_ogb.getBulkUpdateHandler();
	}
}
