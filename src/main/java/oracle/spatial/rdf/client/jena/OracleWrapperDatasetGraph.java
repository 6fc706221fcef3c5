/*
 * Adapts a DatasetGraphOracleSem so a parser can push quads into it as a Sink, while also
 * presenting it as a Jena DatasetGraph. Each quad passed to send is added straight to the wrapped
 * dataset, and close ends the load by calling its endRDF. Graph lookups, find calls, graph add and
 * remove, and transaction calls are all forwarded to that same wrapped instance.
 */
package oracle.spatial.rdf.client.jena;

import java.util.Iterator;

import org.apache.jena.atlas.lib.Sink;
import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.query.ReadWrite;
import org.apache.jena.sparql.core.DatasetGraph;
import org.apache.jena.sparql.core.DatasetGraphBase;
import org.apache.jena.sparql.core.Quad;

/**
 * Utility class to wrap a object of DatasetGraphOracleSem so quads can be
 * sent to it as a sink.
 */
class OracleWrapperDatasetGraph
 extends DatasetGraphBase implements DatasetGraph, Sink<Quad>
{
	static SimpleLog ms_log = SimpleLog.getLog(OracleWrapperDatasetGraph.class);

	private DatasetGraphOracleSem m_dgos = null;

	// constructor
	OracleWrapperDatasetGraph(DatasetGraphOracleSem dgos)
	{
		m_dgos = dgos;
	}

	@Override
	public void send(Quad quad)
	{
		ms_log.debug("send: quad starts");
		// No buffering happens here, so each quad reaches the wrapped dataset as soon as it is
		// sent.
		m_dgos.addQuad(quad);
	}

	@Override
	public void flush()
	{
		// Flush only logs, because send has already handed every quad on.
		ms_log.debug("flush: starts");
	}

	@Override
	public void close()
	{
		ms_log.debug("close: starts");
		// Closing the sink is the step that finishes the load, so a caller that skips close never
		// reaches endRDF.
		m_dgos.endRDF();
	}

	@Override
	public OracleNamedGraph getGraph(Node graphNode)
	{
		return m_dgos.getGraph(graphNode);
	}

	@Override
	public Graph getDefaultGraph()
	{
		return m_dgos.getDefaultGraph();
	}

	public Iterator<Quad> findNG(Node g, Node s, Node p, Node o)
	{
		return m_dgos.findNG(g, s, p, o);
	}

	public Iterator<Quad> find(Node g, Node s, Node p, Node o)
	{
		return m_dgos.find(g, s, p, o);
	}

	public Iterator<Node> listGraphNodes()
	{
		return m_dgos.listGraphNodes();
	}

	public void removeGraph(Node graphName)
	{
		m_dgos.removeGraph(graphName);
	}

	public void addGraph(Node graphName, Graph graph)
	{
		m_dgos.addGraph(graphName, graph);
	}

	public void abort()
	{
		m_dgos.abort();
	}

	public void begin(ReadWrite mode)
	{
		m_dgos.begin(mode);
	}

	public void commit()
	{
		m_dgos.commit();
	}

	public void end()
	{
		m_dgos.end();
	}

	public boolean isInTransaction()
	{
		return m_dgos.isInTransaction();
	}

	public boolean supportsTransactions()
	{
		return m_dgos.supportsTransactions();
	}
}
