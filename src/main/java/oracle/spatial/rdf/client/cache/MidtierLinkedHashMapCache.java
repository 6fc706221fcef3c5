/*
 * Maps numeric ID strings to strings through 64 separate synchronized, access-ordered maps, each
 * capped by OracleLinkedHashMap at the size configured in Parameters, so every map evicts its own
 * least recently used entries. The string's hash code picks the map and the string parsed as a
 * long is the key, so put and get must use the same string form.
 */
package oracle.spatial.rdf.client.cache;

import com.javamex.classmexer.MemoryUtil;

import java.util.Collections;
import java.util.Map;

import oracle.spatial.rdf.client.jena.Parameters;
import oracle.spatial.rdf.client.jena.SimpleLog;

public class MidtierLinkedHashMapCache {
	static SimpleLog ms_log = SimpleLog
			.getLog(MidtierLinkedHashMapCache.class);
	private static MidtierLinkedHashMapCache ms_oqc = new MidtierLinkedHashMapCache();
	static int INDIVIDUAL_CACHE_SIZE = 1024 * 1024;

	public static MidtierLinkedHashMapCache getGlobalInstance() {
		return ms_oqc;
	}

	/**
	 * One map per hash bucket; all are built in the constructor and never replaced.
	 */
	Map<Long, String>[] m_maps = null;
	static final int NUM_CACHES = 64;

	private MidtierLinkedHashMapCache() {

		INDIVIDUAL_CACHE_SIZE = Parameters.getInstance()
				.getMidtierLinkedHashMapCache();

		if (ms_log.isDebugEnabled())
			ms_log.debug("OracleQueryCache: constructor cache size "
					+ INDIVIDUAL_CACHE_SIZE);

		m_maps = new Map[NUM_CACHES];

		for (int idx = 0; idx < NUM_CACHES; idx++) {
			m_maps[idx] = Collections
					.synchronizedMap(new OracleLinkedHashMap<Long, String>(
							INDIVIDUAL_CACHE_SIZE, (float) 0.75, true));
		}
	}

	/**
	 * A null string is ignored; a non-numeric one makes new Long throw NumberFormatException.
	 */
	public void put(String szOrgQuery, String szTranslatedQuery) {
		if (szOrgQuery == null)
			return;

		int iHash = szOrgQuery.hashCode();
		if (iHash < 0)
			iHash = -iHash; // make sure to be within array range

		// After the sign flip the remainder lies in 0..63; for "10" the hash is 1567 and 1567 % 64
		// = 31.
		int idx = iHash % NUM_CACHES;

		Map<Long, String> map = (Map<Long, String>) m_maps[idx];
		map.put(new Long(szOrgQuery), szTranslatedQuery);

		if (ms_log.isDebugEnabled()
				&& Parameters.getInstance().isSuperVerboseOn()) {
			ms_log.debug("add: use cache # ", Integer.toString(idx));
			ms_log.debug(String.format("add: the following mapping %s => %s",
					szOrgQuery, szTranslatedQuery));
		}

	}

	/**
	 * Writes only at debug level; the bytes-per-URI ratio is a floating division and is not finite
	 * on an empty cache.
	 */
	public void printStats() {
		debug("num partitions:" + NUM_CACHES);
		debug(" total mem:" + getTotalMem());

		debug("estimated bytes/URI:" + ((double) getTotalMem()) / size());

	}

	private long getTotalMem() {
		long totalMem = 0;
		for (int i = 0; i < NUM_CACHES; i++) {
			if (m_maps[i] != null) {
				totalMem += com.javamex.classmexer.MemoryUtil
						.deepMemoryUsageOf(m_maps[i]);
			}
		}
		return totalMem;
	}

	/**
	 * Returns null for a null or non-numeric string and for an absent key. Because the bucket
	 * comes from the string's hash, "010" and "10" parse to the same key but may search different
	 * maps.
	 */
	public String get(String szOrgQuery) {

		if (szOrgQuery == null)
			return null;

		int iHash = szOrgQuery.hashCode();
		if (iHash < 0)
			iHash = -iHash; // make sure to be within array range

		int idx = iHash % NUM_CACHES;

		if (ms_log.isDebugEnabled()
				&& Parameters.getInstance().isSuperVerboseOn()) {
			ms_log.debug("add: use cache # ", Integer.toString(idx));
		}

		Map<Long, String> map = (Map<Long, String>) m_maps[idx];
		// keys are stored as Long, so look up with the same key type
		Long key;
		try {
			key = Long.valueOf(szOrgQuery);
		} catch (NumberFormatException e) {
			return null;
		}
		String sRet = (String) map.get(key);
		return sRet;
	}

	/**
	 * Each map's size is read under its own lock, so the total is not one snapshot while other
	 * threads write.
	 */
	public int size() {
		int iSize = 0;
		for (int i = 0; i < m_maps.length; i++)
			iSize += m_maps[i].size();
		return iSize;
	}

	private void debug(String string) {
		if (isDebugEnabled()) {
			ms_log.debug(string);
		}
	}

	private boolean isDebugEnabled() {
		return ms_log.isDebugEnabled();
	}

}
