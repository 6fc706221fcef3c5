package oracle.spatial.rdf.client.jena;

import oracle.spatial.rdf.client.cache.MidtierCache;

/**
 * 
 * Designed for parallelizing the process of populating cache
 * 
 * 
 */
class CachePopulator implements Runnable {
	private final static SimpleLog ms_log = SimpleLog
			.getLog(CachePopulator.class);

	// Public ctor is not needed
	private CachePopulator(MidtierCache mc, int offset, int skipSize) {
		this.mc = mc;
		this.offset = offset;
		this.skipSize = skipSize;
		// clear all data
		this.sArray = null;
		this.vidArray = null;
		this.length = 0;

		if (offset < 0)
			throw new IllegalArgumentException(
					"offset must be non-negative for a midtier cache populator");
		if (skipSize < 1)
			throw new IllegalArgumentException(
					"skip size must be positive for a midtier cache populator");
	}

	// Share this cache among all the populators
	private final MidtierCache mc;

	// Share this string array among all the populators
	private String[] sArray;

	// Share this vid array among all the populators
	private long[] vidArray;

	private int length;

	// Passing the data by calling setData
	private void setData(String[] sArray, long[] vidArray, int length) {
		this.sArray = sArray;
		this.vidArray = vidArray;
		this.length = length;

		// The fields are assigned before this check, so a failed check still leaves them set. A
		// null array fails with a NullPointerException instead.
		if (length < 0 || length > sArray.length || length > vidArray.length)
			throw new IllegalArgumentException(
					"invalid length specified for data: " + length);
	}

	// Used that to offset to strings and iterate
	private final int offset;

	// Used that to skip that many number in iteration
	private final int skipSize;

	private String getName() {
		return "cache_populator_" + offset;
	}

	public void run() {
		for (int iStart = offset; iStart < length; iStart += skipSize) {
			mc.put(vidArray[iStart], sArray[iStart]);
		}
		if (ms_log.isDebugEnabled()
				&& Parameters.getInstance().showDetailedCacheStats()) {
			ms_log.debug("CachePopulator: thread [" + getName() + "] done");
		}
	}

	private static void waitForThreads(Thread[] threads) {
		for (int i = 0; i < threads.length; i++) {
			boolean bDone = false;
			// The join is retried after an interrupt, so this returns only once every thread has
			// finished. The interrupt is logged and not re-raised.
			while (!bDone) {
				try {
					threads[i].join();
					bDone = true;
				} catch (InterruptedException ie) {
					ms_log.debug("waitForThreads: ", ie);
				}
			}
		}
	}

	/**
	 * degree must be at least 1. Zero starts no threads and puts nothing, and a negative value
	 * fails on array creation. mc.put is called from several threads at once.
	 */
	static void populateInParallel(MidtierCache mc, int degree,
			String[] sArray, long[] vidArray, int length) {
		CachePopulator[] cps = new CachePopulator[degree];
		Thread[] threads = new Thread[degree];

		for (int offset = 0; offset < degree; offset++) {
			cps[offset] = new CachePopulator(mc, offset, degree);
		}

		for (int i = 0; i < degree; i++) {
			cps[i].setData(sArray, vidArray, length);
			threads[i] = new Thread(cps[i], cps[i].getName());
			threads[i].start();
		}

		waitForThreads(threads);
	}
}
