package oracle.spatial.rdf.client.jena;

import org.apache.jena.graph.GraphEvents;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.impl.ModelCom;

/**
 * Utility class to wrap a object of OracleWrapperGraph so it can be used for
 * bulk loading.
 */
public class OracleWrapperModel
 extends ModelCom
{
	static SimpleLog ms_log = SimpleLog.getLog(OracleWrapperModel.class);

	public OracleWrapperModel(OracleWrapperGraph g)
	{
		super(g);
	}

	@Override
	public OracleWrapperGraph getGraph()
	{
		// This cast cannot fail because the only constructor accepts an OracleWrapperGraph.
		return (OracleWrapperGraph)super.getGraph();
	}

	@Override
	public Model notifyEvent(Object e)
	{
		// The read start and finish events are only logged; the default handling still runs.
		if (GraphEvents.startRead.equals(e))
	    {
			ms_log.debug("notifyEvent: startRead");
	    }
	    else if (GraphEvents.finishRead.equals(e))
	    {
			ms_log.debug("notifyEvent: finishRead");
	    }
		return super.notifyEvent(e);
	}
}
