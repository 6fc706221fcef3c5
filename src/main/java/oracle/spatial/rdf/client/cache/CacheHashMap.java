package oracle.spatial.rdf.client.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Id to URI mappings in a plain HashMap, kept as a reference to check the midtier cache against.
 */
public class CacheHashMap {

	private Map<String, String> m_map = new HashMap<String, String>();

	public String getURI(String id) {
		return m_map.get(id);
	}

	public void putURI(String id, String uri) {
		m_map.put(id, uri);
	}

	public int size() {
		return m_map.size();
	}

	public Map<String, String> getHashMap() {
		return m_map;
	}
}
