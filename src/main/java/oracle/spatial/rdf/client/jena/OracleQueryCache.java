/*
 * Holds one process-wide map from query text to translated query text, split into 64 synchronized,
 * access-ordered maps chosen by the query's hash code. Each map is sized from Parameters when the
 * singleton is built. add and get compute the index the same way, so a query is stored and looked
 * up in the same map.
 */
package oracle.spatial.rdf.client.jena;

import java.util.Collections;
import java.util.Map;

/** Global cache mapping original queries to their translated form.
 */
public class OracleQueryCache
{
   static SimpleLog ms_log = SimpleLog.getLog(OracleQueryCache.class);

  private static OracleQueryCache ms_oqc = new OracleQueryCache();
  static int INDIVIDUAL_CACHE_SIZE = 1024;
  
  public static OracleQueryCache getGlobalInstance ()
  {
        return (ms_oqc);
  }

  // Queries are spread over NUM_CACHES synchronized maps by their hash code.
  Map<String, String> m_maps[] = null;

  static final int NUM_CACHES = 64;

  private OracleQueryCache ()
  {
    INDIVIDUAL_CACHE_SIZE = Parameters.getInstance().getQueryCacheSize();
    if (ms_log.isDebugEnabled())
    {
	ms_log.debug("OracleQueryCache: constructor cache size "+INDIVIDUAL_CACHE_SIZE);
    }
    m_maps = new Map[NUM_CACHES];
    for (int idx=0;idx<NUM_CACHES;idx++)
    {
     // access-ordered maps
     m_maps[idx] = Collections.synchronizedMap (new OracleLinkedHashMap <String,String> (INDIVIDUAL_CACHE_SIZE, 0.75f, true));
    }
  }

  public void add (String szOrgQuery, String szTranslatedQuery)
  {
      if (szOrgQuery == null)
      {
	  // we do not allow null string
	  return;
      }

      // Example: a hash of -130 becomes 130, and 130 % 64 selects map 2.
      int iHash = szOrgQuery.hashCode();
      if (iHash < 0)
      {
	  iHash = -iHash; // to avoid negative indices into the array of maps.
      }      
      int idx = iHash % NUM_CACHES;
      Map<String, String> map = m_maps[idx];      
      // Putting a query already present replaces its earlier translation.
      map.put (szOrgQuery, szTranslatedQuery);
      if (ms_log.isDebugEnabled())
      {
	  ms_log.debug ("add: using cache # ", Integer.toString(idx));
	  if (Parameters.getInstance().isSuperVerboseOn())
	  {
	      ms_log.debug ("add: the following mapping "+szOrgQuery+" => "+szTranslatedQuery);
	  }
      }

  }

  public String get (String szOrgQuery)
  {
      if (szOrgQuery == null)
      {
	  // we do not allow null string
	  return (null);
      }
      int iHash = szOrgQuery.hashCode();
      if (iHash < 0)
      {
	  iHash = -iHash;
      }

      int idx = iHash % NUM_CACHES;
      if (ms_log.isDebugEnabled())
      {
	  ms_log.debug ("get: from cache # ", Integer.toString(idx));
	  ms_log.debug ("get: cache key ", szOrgQuery);
      }
      Map<String, String> map = m_maps[idx];      
      // Returns null when the query was never added.
      String sRet= (String) map.get(szOrgQuery);
      return (sRet);
  }

}
