/*
 * Caches one in-memory TBox per graph and loads it through TBoxLoader on the first request. A lock
 * on the graph object stops two callers for the same graph from loading it twice. dropTBoxForGraph
 * evicts the entry, so the next request reloads it.
 */
package oracle.spatial.rdf.client.jena.ql;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.spatial.rdf.client.jena.OracleGraphBase;
import oracle.spatial.rdf.client.ql.TBox;

public class TBoxFactory 
{
	private static final TBoxFactory m_instance = new TBoxFactory();
	
	public  static TBoxFactory getInstance()
	{
		return m_instance;
	}

	Map<OracleGraphBase, TBox> m_map = new ConcurrentHashMap<OracleGraphBase, TBox>();
	
	TBox getTboxForGos(OracleGraphBase tboxGos)
	{
		synchronized (tboxGos)
		{
			TBox tbox = m_map.get(tboxGos);
			if (tbox==null)
			{
				tbox = new TBox();
				TBoxLoader tbl = new TBoxLoader(tboxGos,tbox);
				tbl.loadSchemaInMem();
				m_map.put(tboxGos, tbox);
			}
		
			return tbox;
		}
	}
	
	public synchronized void dropTBoxForGraph(OracleGraphBase gos)
	{
		this.m_map.remove(gos);
	}
}
