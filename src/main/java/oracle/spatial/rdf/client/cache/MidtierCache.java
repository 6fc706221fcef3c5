/*
 * Caches strings by numeric value ID across 2^n partitions chosen from the low bits of the ID,
 * each a CachePartition created lazily on first put and keyed by the ID shifted right by those
 * bits. Callers share one instance whose sizes come from Parameters. put and get lock only the
 * target partition, while eviction holds the instance monitor and then the partition lock. Every
 * 50000 puts the estimated memory is compared with the limit, and least-used partitions are
 * dropped whole until it fits. A separate pair of maps interns type or language strings as small
 * sequential integers.
 */
package oracle.spatial.rdf.client.cache;

import com.javamex.classmexer.MemoryUtil;

import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.spatial.rdf.client.jena.Parameters;
import oracle.spatial.rdf.client.jena.SimpleLog;

public class MidtierCache {

	/**
	 * Next index to hand out in the type/lang tables; it is only advanced while holding the
	 * instance monitor.
	 */
	int m_typeLangMapCtr = 0;
	Map<String, Integer> m_typeToIdxMap = Collections
			.synchronizedMap(new HashMap<String, Integer>());
	Map<Integer, String> m_IdxToTypeMap = Collections
			.synchronizedMap(new HashMap<Integer, String>());

	private final static MidtierCache m_instance = new MidtierCache();
	/**
	 * 1 GiB, used when the configured limit is negative.
	 */
	private final static long DEFAULT_MAX_SIZE = 1 * 1024 * 1024 * 1024;

	private final static int DEFAULT_NUM_PART_BITS = 4;
	private final static int DEFAULT_SAMPLING_FACTOR = 1000;

	final int m_bitsPartitions;
	final int m_bitsSubPartitions;
	final int m_partitions;
	final long m_mask;
	final int m_cacheSamplingFactor;

	/**
	 * A slot stays null until the first put into that partition and returns to null when the
	 * partition is evicted.
	 */
	CachePartition m_caches[];
	long m_lastAccessed[];
	/**
	 * Access counts per partition since the last eviction; put and get raise them and the LFU
	 * chooser zeroes them all.
	 */
	long m_numUsed[];

	public static MidtierCache getInstance() {
		return m_instance;
	}

	int m_numInserted = 0;
	long m_maxMem = 0;
	long m_numHit = 0;
	long m_numMissed = 0;
	int m_numTruncated = 0;
	static SimpleLog ms_log = SimpleLog.getLog(MidtierCache.class);

	public String getTypeLang(Integer idx) {
		return m_IdxToTypeMap.get(idx);
	}

	/**
	 * The unlocked lookup serves known values cheaply, and the recheck under the monitor keeps two
	 * threads from giving one value two indexes. Indexes start at 0 and rise by one per new value,
	 * e.g. "a" then "b" get 0 and 1, and "a" again returns 0.
	 */
	public Integer putInTypeMap(String val) {
		Integer idx = m_typeToIdxMap.get(val);
		if (idx != null) {
			return idx;
		} else {
			synchronized (this) {
				idx = m_typeToIdxMap.get(val);
				if (idx != null) {
					return idx;
				}
				m_IdxToTypeMap.put(m_typeLangMapCtr++, val);
				m_typeToIdxMap.put(val, m_typeLangMapCtr - 1);
				return m_typeLangMapCtr - 1;
			}
		}
	}

	static Timers m_timers = new Timers();

	/**
	 * Derives sizes the same way as the private constructor, except that a negative bitsPartitions
	 * falls back to 4 bits (16 partitions) instead of being estimated from memory.
	 */
	@Deprecated
	public MidtierCache(int maxMem, int bitsPartitions, int bitsSubPartitions,
			int cacheSamplingFactor) {

		m_maxMem = maxMem < 0 ? DEFAULT_MAX_SIZE : maxMem;
		m_bitsPartitions = bitsPartitions < 0 ? DEFAULT_NUM_PART_BITS
				: bitsPartitions;
		m_partitions = 1 << m_bitsPartitions; // 2^^
		m_mask = m_partitions - 1;
		m_caches = new CachePartition[m_partitions];
		m_lastAccessed = new long[m_partitions];
		m_numUsed = new long[m_partitions];

		m_locks = new Object[m_partitions];
		for (int idx = 0; idx < m_locks.length; idx++) {
			m_locks[idx] = new Object();
		}

		// Sub-partition bits aim at about 64 entries per sub-partition: log2 of the entry count at
		// 32 bytes each, minus the partition bits, minus 6.
		if (bitsSubPartitions < 0) { // estimate avg cache size
			// assume 32 bytes avg memory usage per URI/Literal
			int bitsMaxMem = (int) (Math.log10(m_maxMem / 32) / Math.log10(2)); // 2^^bits=mem
			m_bitsSubPartitions = bitsMaxMem - m_bitsPartitions - 6; // 2^^6 = 64
		} else {
			m_bitsSubPartitions = bitsSubPartitions;
		}

		m_cacheSamplingFactor = cacheSamplingFactor < 0 ? DEFAULT_SAMPLING_FACTOR
				: cacheSamplingFactor;
	}

	private Object[] m_locks = null;

	/**
	 * Reads its limits from Parameters. With the default 1 GiB, 1073741824 / 30 = 35791394
	 * entries; dividing twice by 1024 gives 34, and log2 of 34 truncates to 5, so there are 32
	 * partitions.
	 */
	private MidtierCache() {

		long maxMem = Parameters.getInstance().getCacheMaxSize();
		m_maxMem = maxMem < 0 ? DEFAULT_MAX_SIZE : maxMem;
		long maxEntries = (m_maxMem / 30); // 30 bytes avg entry
		// For limits under about 30 MiB the quotient is 0, log10 gives negative infinity, the cast
		// yields Integer.MIN_VALUE and Math.max clamps it to 0 bits, i.e. one partition.
		int estimateBitsPartitions = Math.max(0, (int) (Math.log10(maxEntries / 1024 / 1024) / Math
				.log10(2)));
		int bitsPartitions = Parameters.getInstance().getCachePartitions();
		m_bitsPartitions = bitsPartitions < 0 ? estimateBitsPartitions
				: bitsPartitions;
		m_partitions = 1 << m_bitsPartitions; // 2^^

		m_locks = new Object[m_partitions];
		for (int idx = 0; idx < m_locks.length; idx++) {
			m_locks[idx] = new Object();
		}
		m_mask = m_partitions - 1;
		m_caches = new CachePartition[m_partitions];
		m_lastAccessed = new long[m_partitions];
		m_numUsed = new long[m_partitions];

		int bitsSubPartitions = Parameters.getInstance()
				.getCacheSubPartitions();
		// With 1 GiB, 1073741824 / 32 = 2^25, so the estimate comes to roughly 25 - 5 - 6 = 14
		// sub-partition bits.
		if (bitsSubPartitions < 0) { // estimate avg cache size
			// assume 32 bytes avg memory usage per URI/Literal
			int bitsMaxMem = (int) (Math.log10(m_maxMem / 32) / Math.log10(2)); // 2^^bits=mem
			m_bitsSubPartitions = bitsMaxMem - m_bitsPartitions - 6; // 2^^6 = 64
		} else {
			m_bitsSubPartitions = bitsSubPartitions;
		}

		int cacheSamplingFactor = Parameters.getInstance()
				.getCacheSamplingFactor();
		m_cacheSamplingFactor = cacheSamplingFactor < 0 ? DEFAULT_SAMPLING_FACTOR
				: cacheSamplingFactor;
	}

	/**
	 * The instance monitor keeps two evictions from interleaving; the partition lock keeps a
	 * concurrent put or get from seeing the slot mid-change. Afterwards a get on that partition
	 * misses and the next put rebuilds it empty.
	 */
	synchronized void removePartition() {
		int idx = getPartitionToRemoveLFU();
		if (ms_log.isInfoEnabled() && Parameters.getInstance().getInRegression()) {
			ms_log.info("removePartition: ", Integer.toString(idx));
		}
		synchronized (m_locks[idx]) {
			m_caches[idx] = null;
		}
		m_numUsed[idx] = 0l;
		m_numTruncated++;
	}

	/**
	 * Clears the slots without taking partition locks and leaves usage counters and the truncation
	 * count unchanged.
	 */
	synchronized void removeAll() {

		if (ms_log.isInfoEnabled() && Parameters.getInstance().getInRegression()) {
			ms_log.info("removeAll: starts");
		}
		for (int i = 0; i < m_caches.length; i++) {
			m_caches[i] = null;
		}

	}

	// remove parition by LRU,LFU, etc
	@SuppressWarnings("unused")
	private int getPartitionToRemoveRandom() {
		int idx = (int) Math.floor(Math.random() * m_partitions);
		debug("dropping partition:" + idx);
		return idx;
	}

	@SuppressWarnings("unused")
	private int getPartitionToRemoveLargest() {
		int idx = 0;
		long max = -1;
		for (int i = 0; i < m_partitions; i++) {
			if (m_caches[i] != null && m_caches[i].size() > max) {
				max = m_caches[i].size();
				idx = i;
			}
		}
		debug("dropping partition:" + idx);
		return idx;
	}

	/**
	 * Chooses the live partition with the fewest accesses, the lowest index on ties, and resets
	 * every counter so the next choice reflects only later traffic. If no partition is live it
	 * returns 0.
	 */
	private int getPartitionToRemoveLFU() {
		int idx = 0;
		long min = Long.MAX_VALUE;
		for (int i = 0; i < m_partitions; i++) {
			if (m_numUsed[i] < min && m_caches[i] != null) {
				min = m_numUsed[i];
				idx = i;
			}
			m_numUsed[i] = 0l;
		}
		debug("dropping partition:" + idx);
		return idx;
	}

	@SuppressWarnings("unused")
	private int getPartitionToRemoveLRU() {
		int idx = 0;
		long min = Long.MAX_VALUE;
		for (int i = 0; i < m_partitions; i++) {
			if (m_lastAccessed[i] < min && m_caches[i] != null) {
				min = m_lastAccessed[i];
				idx = i;
			}
		}
		if (Parameters.getInstance().getInRegression()) {
			ms_log.info("dropping midtier cache partition:" + idx);
		}
		return idx;
	}

	/**
	 * Sums each live partition's own estimate plus 12 bytes per partition; a partition whose
	 * estimate throws is logged and adds nothing.
	 */
	long estimateTotalMem() {
		long totalMem = 0;
		for (int i = 0; i < m_partitions; i++) {
			if (m_caches[i] != null) {
				try {
					totalMem += 12L
							+ m_caches[i].estimateMemUsage();
				} catch (Throwable t) {
					ms_log.info("exception in estimating memory usage ", t);
				}
			}
		}
		return totalMem;
	}

	/**
	 * Long.valueOf throws NumberFormatException for a non-numeric ID.
	 */
	public void put(String vid, String val) {
		Long lVid = Long.valueOf(vid);
		put(lVid, val);
	}

	public void put(Long vid, String val) {
		long lVid = vid.longValue();
		put(lVid, val);
	}

	public void put(long lVid, String val) {

		int partition = getPartition(lVid);

		synchronized (m_locks[partition]) {

			if (m_caches[partition] == null) {
				m_caches[partition] = CachePartitionFactory
						.createPartition(m_bitsPartitions, m_bitsSubPartitions,
								m_cacheSamplingFactor);
			}

			m_numUsed[partition]++;
			// The low bits are implied by the partition, so only the high bits are stored; ID 37
			// with 4 partition bits goes to partition 5 as key 37 >> 4 = 2.
			m_caches[partition].putURI(lVid >> m_bitsPartitions, val);
		}

		// check memory usage every 50000 inserts
		if ((m_numInserted++) % 50000 == 0) {
			while (estimateTotalMem() > m_maxMem) {
				removePartition();
			}
		}

	}

	/**
	 * Keeps only the low bits, so any ID, negative ones included, lands in range; with mask 15, ID
	 * 37 maps to 37 & 15 = 5.
	 */
	private int getPartition(long lVid) {
		return (int) (lVid & m_mask);
	}

	private void debug(String string) {
		if (isDebugEnabled()) {
			ms_log.info(string);
		}
	}

	@SuppressWarnings("unused")
	private boolean isDebugEnabled() {
		return ms_log.isDebugEnabled();
	}

	public String get(String vid) {
		Long lVid = Long.valueOf(vid);
		return get(lVid);
	}

	public String get(Long lVid) {
		int partition = getPartition(lVid);
		m_numUsed[partition]++;
		String ret = null;

		synchronized (m_locks[partition]) {
			if (m_caches[partition] != null) {
				ret = m_caches[partition].getURI(lVid >> m_bitsPartitions);
			}
		}
		// Counts a miss both when the partition is absent and when it lacks the key.
		if (ret != null) {
			m_numHit++;
		} else {
			m_numMissed++;
		}

		return ret;
	}

	/**
	 * Prints the timers, details for partitions 0 and 1 only, then totals. On an empty cache the
	 * bytes-per-URI ratio is a floating division and prints NaN or Infinity rather than throwing.
	 */
	public void printStats(PrintWriter pw) {

		// print time distrib stats
		m_timers.print(pw);

		for (int i = 0; i < m_partitions; i++) {
			if (i == 2) // only print the first two partitions
				break;
			if (m_caches[i] != null) {
				m_caches[i].printStats(pw);
			}
			pw.println();
		}
		pw.println("bits partitions:" + m_bitsPartitions);
		pw.println("bits sub partitions:" + m_bitsSubPartitions);
		pw.println("cache sampling factor:" + m_cacheSamplingFactor);
		pw.println("cache hits:" + m_numHit);
		pw.println("cache misses:" + m_numMissed);
		pw.println("cache truncates:" + m_numTruncated);
		pw.println("estimated total mem:" + estimateTotalMem());
		pw.println(" total mem:" + getTotalMem());
		pw.println("estimated bytes/URI:" + ((double) getTotalMem()) / size());
	}

	/**
	 * Measures the real deep size of each live partition with Classmexer's MemoryUtil; any failure
	 * is swallowed and the sum gathered so far is returned.
	 */
	private long getTotalMem() {
		long totalMem = 0;
		try {
			for (int i = 0; i < m_partitions; i++) {
				if (m_caches[i] != null) {
					totalMem += MemoryUtil.deepMemoryUsageOf(m_caches[i]);
				}
			}
		} catch (Throwable e) {
		}
		return totalMem;
	}

	public long size() {
		long size = 0;
		for (int i = 0; i < m_partitions; i++) {
			if (m_caches[i] != null) {
				size += m_caches[i].size();
			}
		}
		return size;
	}

	/**
	 * Returns the same buffer when it is already large enough; otherwise it returns a new heap
	 * buffer about 10% larger than asked, e.g. 100 becomes 111, with the old backing array copied
	 * in. Callers must keep the returned buffer, which starts at position 0.
	 */
	static ByteBuffer ensureBufferCapacity(ByteBuffer bb, int minCapacity) {
		int oldCapacity = bb.capacity();
		if (minCapacity > oldCapacity) {
			int newCapacity = ((int) (minCapacity * 1.1)) + 1;
			bb = ByteBuffer.wrap(Arrays.copyOf(bb.array(), newCapacity));
		}

		return bb;
	}

}
