package oracle.spatial.rdf.client.cache;

import oracle.spatial.rdf.client.jena.Parameters;

/**
 * Creates the zip partition when Parameters.getUseZipCache() is on, the plain one otherwise.
 */
class CachePartitionFactory {

	static CachePartition createPartition(int partitionBits, int subPartitionBits,
			int samplingFactor) {
		if (Parameters.getInstance().getUseZipCache()) {
			return new ZipCachePartitionImpl(partitionBits, subPartitionBits, samplingFactor);
		}
		return new CachePartitionImpl(partitionBits, subPartitionBits, samplingFactor);
	}
}
