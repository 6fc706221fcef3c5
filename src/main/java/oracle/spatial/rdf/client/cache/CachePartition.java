package oracle.spatial.rdf.client.cache;

import java.io.PrintWriter;

/**
 * One partition of the MidtierCache: maps a key (the value id without its partition bits) to the
 * exact string that was put. getURI returns null for a key that is not cached.
 */
interface CachePartition {

	void putURI(long key, String val);

	String getURI(long key);

	long size();

	long estimateMemUsage();

	void printStats(PrintWriter pw);
}
