/*
 * LinkedHashMap that caps itself at the capacity given to its constructor; with access order
 * enabled, each insert past that cap drops the least recently used entry.
 */
package oracle.spatial.rdf.client.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.spatial.rdf.client.jena.Parameters;
import oracle.spatial.rdf.client.jena.SimpleLog;

class OracleLinkedHashMap<K1, K2> extends LinkedHashMap<K1, K2> {

	private static final long serialVersionUID = 1L;
	static SimpleLog ms_log = SimpleLog.getLog(OracleLinkedHashMap.class);

	private int m_initialCapacity;

	public OracleLinkedHashMap(int initialCapacity, float loadFactor,
			boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
		m_initialCapacity = initialCapacity;

	}

	/**
	 * LinkedHashMap calls this after every insert; with capacity 2, the third distinct put makes
	 * size 3 > 2 and the eldest entry is removed.
	 */
	@Override
	protected boolean removeEldestEntry(Map.Entry<K1, K2> eldest) {
		boolean b = size() > m_initialCapacity; // evict once the map grows past its initial capacity

		if (ms_log.isDebugEnabled()
				&& Parameters.getInstance().isSuperVerboseOn()) {
			ms_log.debug("removeEldestEntry: ", b ? "true" : "false");
		}

		return b;
	}

}
