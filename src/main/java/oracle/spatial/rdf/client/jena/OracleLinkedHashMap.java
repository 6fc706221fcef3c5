/*
 * Bounded map for caching: after each insertion removeEldestEntry drops the eldest entry once the
 * size exceeds the constructor's initial capacity, so at most that many entries remain. With
 * accessOrder true, the eldest entry is the least recently accessed one.
 */
package oracle.spatial.rdf.client.jena;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A LinkedHashMap that drops its eldest entry once it grows beyond the
 * initial capacity.
 */
class OracleLinkedHashMap<K1, K2> extends LinkedHashMap<K1, K2> {
  private static final long serialVersionUID = 1L;

  static SimpleLog ms_log = SimpleLog.getLog(OracleLinkedHashMap.class);

  private int m_initialCapacity;

  public OracleLinkedHashMap(int initialCapacity, float loadFactor,
      boolean accessOrder) {
    super(initialCapacity, loadFactor, accessOrder);
    m_initialCapacity = initialCapacity;
  }

  @Override
  protected boolean removeEldestEntry(Map.Entry<K1, K2> eldest) {
    boolean b = size() > m_initialCapacity;
    if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) ms_log
        .debug("removeEldestEntry: ", (b ? "true" : "false"));
    return b;
  }
}
