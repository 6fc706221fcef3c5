package oracle.spatial.rdf.client.cache;

import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.Arrays;

import oracle.spatial.rdf.client.jena.Parameters;
import oracle.spatial.rdf.client.jena.SimpleLog;

/**
 * A key goes to bin (key & (m_iNumBins - 1)). Entry pos of a bin holds the key (8 bytes in
 * m_baVids), the trie node of its prefix (4 bytes in m_baPfxPtr) and its suffix (m_iaSfxPtr,
 * m_sfxLen, kept by the subclass). Every samplingFactor-th new value adds its leading bytes to
 * the trie; each value then takes the longest prefix the trie already holds.
 */
abstract class AbstractCachePartition implements CachePartition {
	static SimpleLog ms_log = SimpleLog.getLog(AbstractCachePartition.class);

	private final static int VID_BYTES = 8;
	private final static int PFX_BYTES = 4;
	// limits the trie depth, since the trie recurses once per byte
	private final static int MAX_PREFIX_LEN = 256;

	final int m_iNumBins;
	final int m_samplingFactor;
	int m_iSize = 0;

	CacheTrieSingleChar m_triePrefix = new CacheTrieSingleChar();

	int[] m_iaVidsBinSize;
	byte[][] m_baVids;
	byte[][] m_baPfxPtr;
	int[][] m_iaSfxPtr;
	short[][] m_sfxLen;
	// next free offset in the suffix storage of the subclass
	int m_iSfxLast = 0;

	/**
	 * partitionBits is not needed here: MidtierCache already removed them from the key.
	 */
	AbstractCachePartition(int partitionBits, int subPartitionBits, int samplingFactor) {
		m_iNumBins = 1 << subPartitionBits;
		m_samplingFactor = samplingFactor;
		m_iaVidsBinSize = new int[m_iNumBins];
		m_baVids = new byte[m_iNumBins][];
		m_baPfxPtr = new byte[m_iNumBins][];
		m_iaSfxPtr = new int[m_iNumBins][];
		m_sfxLen = new short[m_iNumBins][];
	}

	/**
	 * Sets m_iaSfxPtr[bin][pos] and m_sfxLen[bin][pos] to the suffix arrVal[suffixStart..], or -1
	 * for an empty suffix.
	 */
	protected abstract void storeSuffixInBuffer(int bin, int pos, byte[] arrVal, int suffixStart);

	protected abstract boolean suffixBufferTooLarge(byte[] arrVal, int suffixStart);

	/**
	 * Appends the suffix of entry idx to sb (which holds the prefix) and returns the whole value.
	 */
	public abstract String appendSuffix(StringBuilder sb, int bin, int idx, long lVid);

	/**
	 * An id that is already cached keeps its value. A value whose suffix does not fit (longer
	 * than a short, or refused by suffixBufferTooLarge) is not cached.
	 */
	public void putURI(long key, String val) {
		int bin = (int) (key & (m_iNumBins - 1));
		if (findPos(bin, key) >= 0) {
			return;
		}
		byte[] arrVal = val.getBytes();

		if (m_iSize % m_samplingFactor == 0) {
			// prefix and suffix are decoded apart, so the prefix ends before a multi-byte character or '$'
			int len = 0;
			while (len < arrVal.length && len < MAX_PREFIX_LEN && arrVal[len] > 0 && arrVal[len] != '$') {
				len++;
			}
			// -1 (trie full) is ignored, findPrefix below still uses the existing nodes
			m_triePrefix.insertInTrie(0, Arrays.copyOf(arrVal, len), 0);
		}
		int node = m_triePrefix.findPrefix(0, arrVal, 0);
		int suffixStart = m_triePrefix.findPrefixLengthInBytes(node);

		if (arrVal.length - suffixStart > Short.MAX_VALUE || suffixBufferTooLarge(arrVal, suffixStart)) {
			return;
		}

		int pos = m_iaVidsBinSize[bin];
		ensureBinCapacity(bin, pos + 1);
		ByteBuffer.wrap(m_baVids[bin]).putLong(pos * VID_BYTES, key);
		ByteBuffer.wrap(m_baPfxPtr[bin]).putInt(pos * PFX_BYTES, node);
		storeSuffixInBuffer(bin, pos, arrVal, suffixStart);
		m_iaVidsBinSize[bin]++;
		m_iSize++;
	}

	public String getURI(long key) {
		int bin = (int) (key & (m_iNumBins - 1));
		int pos = findPos(bin, key);
		if (pos < 0) {
			return null;
		}
		int node = ByteBuffer.wrap(m_baPfxPtr[bin]).getInt(pos * PFX_BYTES);
		return appendSuffix(m_triePrefix.getUriPrefix(node), bin, pos, key);
	}

	private int findPos(int bin, long key) {
		if (m_iaVidsBinSize[bin] == 0) {
			return -1;
		}
		ByteBuffer bbVids = ByteBuffer.wrap(m_baVids[bin]);
		for (int pos = 0; pos < m_iaVidsBinSize[bin]; pos++) {
			if (bbVids.getLong(pos * VID_BYTES) == key) {
				return pos;
			}
		}
		return -1;
	}

	/**
	 * The four per-bin arrays are created and grown together.
	 */
	private void ensureBinCapacity(int bin, int minEntries) {
		if (m_sfxLen[bin] == null) {
			m_baVids[bin] = new byte[0];
			m_baPfxPtr[bin] = new byte[0];
			m_iaSfxPtr[bin] = new int[0];
			m_sfxLen[bin] = new short[0];
		}
		if (minEntries > m_sfxLen[bin].length) {
			int newCapacity = minEntries * 2;
			m_baVids[bin] = Arrays.copyOf(m_baVids[bin], newCapacity * VID_BYTES);
			m_baPfxPtr[bin] = Arrays.copyOf(m_baPfxPtr[bin], newCapacity * PFX_BYTES);
			m_iaSfxPtr[bin] = Arrays.copyOf(m_iaSfxPtr[bin], newCapacity);
			m_sfxLen[bin] = Arrays.copyOf(m_sfxLen[bin], newCapacity);
		}
	}

	public long size() {
		return m_iSize;
	}

	public void printStats(PrintWriter pw) {
		pw.println("number of values:" + m_iSize);
		pw.println("number of bins:" + m_iNumBins);
		pw.println("size of suffixes:" + m_iSfxLast);
		pw.println("estimated mem:" + estimateMemUsage());
		m_triePrefix.printStats(pw);
	}

	/**
	 * Read once when the class loads, whereas vdebug reads the parameter on every call.
	 */
	static boolean m_sbVDebug = Parameters.getInstance().isSuperVerboseOn();

	protected boolean isVDebug() { return m_sbVDebug; }

	protected void vdebug(String string) {
		if (Parameters.getInstance().isSuperVerboseOn())
			ms_log.debug(string);
	}
}
