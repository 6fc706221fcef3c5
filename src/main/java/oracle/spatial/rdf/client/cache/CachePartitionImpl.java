/*
 * Keeps the suffix bytes of cached values in one growing byte buffer, with each entry's offset and
 * length recorded in m_iaSfxPtr and m_sfxLen by bin and position. storeSuffixInBuffer appends
 * bytes at m_iSfxLast. appendSuffix later copies them back onto a builder that the caller has
 * already filled with the prefix. estimateMemUsage and printStats add this buffer to the
 * partition's size figures.
 */
package oracle.spatial.rdf.client.cache;

import com.javamex.classmexer.MemoryUtil;

import java.io.PrintWriter;
import java.nio.ByteBuffer;

import oracle.spatial.rdf.client.jena.SimpleLog;

class CachePartitionImpl extends AbstractCachePartition implements CachePartition {
	static SimpleLog ms_log = SimpleLog.getLog(CachePartitionImpl.class);

	int m_initialSfxSize = 1024 * 1024;
	// all suffixes coalesced into one buffer
	ByteBuffer m_bbSuffixBuffer = ByteBuffer.allocate(m_initialSfxSize);

	//-----------------------------------------------------------------------

	public CachePartitionImpl(final int partitionBits, final int subPartitionBit, final int samplingFactor) {
		super(partitionBits, subPartitionBit, samplingFactor);
	}

	/**
	 * add suffixes to the suffix buffer
	 */
	@Override
	protected void storeSuffixInBuffer(final int bin, int pos, final byte[] arrVal, final int suffixStart) {

		// Capacity is ensured first because the puts below use absolute indexes, which do not grow
		// the buffer. For a 10-byte value with suffixStart 6, room up to m_iSfxLast + 4 is
		// requested; the 4 bytes then go there and m_iSfxLast advances by 4.
		m_bbSuffixBuffer = MidtierCache.ensureBufferCapacity(m_bbSuffixBuffer, m_iSfxLast + (arrVal.length - suffixStart));
		if (arrVal.length > suffixStart) { // not a prefix value
			m_iaSfxPtr[bin][pos] = m_iSfxLast;
			m_sfxLen[bin][pos] = (short) (arrVal.length - suffixStart);
			for (int i = suffixStart; i < arrVal.length; i++) {
				m_bbSuffixBuffer.put(m_iSfxLast++, arrVal[i]);
			}
		} else {
			// A value no longer than its prefix has no suffix, and -1 in both arrays makes
			// appendSuffix skip it.
			m_iaSfxPtr[bin][pos] = -1;
			m_sfxLen[bin][pos] = -1;
		}
	}

	@Override
	protected boolean suffixBufferTooLarge(final byte[] arrVal, final int suffixStart) { 
		// Always false here, so this partition never reports its suffix buffer as too large.
		return false;
	}

	/**
	 * @return the substring from the prefix + the suffixes
	 */
	@Override
	public String appendSuffix(final StringBuilder sb, final int bin, final int idx, final long lVid) {
		if (m_sfxLen[bin][idx] > 0) {
			byte[] sfxByte = new byte[m_sfxLen[bin][idx]];
			if (isVDebug()) {
				vdebug("adding suffix for vid:" + lVid + " bin:" + bin + "len:" + m_sfxLen[bin][idx]);
				vdebug("byte dest array len:" + sfxByte.length + " start:" + m_iaSfxPtr[bin][idx]);
				vdebug("\n");
			}
			// Moves the buffer's position to the stored offset so the relative get reads exactly
			// the recorded length. The bytes are decoded with the platform default charset.
			m_bbSuffixBuffer.position(m_iaSfxPtr[bin][idx]);
			m_bbSuffixBuffer.get(sfxByte, 0, m_sfxLen[bin][idx]);

			sb.append(new String(sfxByte));
		}
		return sb.toString();
	}

	@Override
	public void printStats(PrintWriter pw) {
		super.printStats(pw);

		try {
			pw.println("total mem size of suffix buffer: " + MemoryUtil.deepMemoryUsageOf(m_bbSuffixBuffer));
		} catch (final Throwable e) {
		}

	}
	@Override
	public long estimateMemUsage() {
		long totalMem = m_triePrefix.estimateMemUsage();
		totalMem += 12 + m_bbSuffixBuffer.capacity();
		totalMem += 12 + m_iaVidsBinSize.length * 4;
		try {
			// Counts the four per-bin top-level arrays, each as 12 plus 4 per bin, before adding
			// the rows that exist.
			totalMem += (12 + m_iNumBins * 4) * 4; 
			for ( int i = 0; i < m_iNumBins; i++ ) {
				if ( m_baPfxPtr[i] != null) {
					totalMem += 12 + m_baPfxPtr[i].length;
				}
				if ( m_baVids[i] != null) {
					totalMem += 12 +m_baVids[i].length;
				}
				if ( m_sfxLen[i] != null ) {
					totalMem += 12 + m_sfxLen[i].length * 2;
				}
				if ( m_iaSfxPtr[i] != null) {
					totalMem += 12 + m_iaSfxPtr[i].length * 4;
				}
			}
		}
		catch (final Throwable t) {
			ms_log.error("estimateMemUsage: exception m_iNumBins " + m_iNumBins);
			ms_log.error("estimateMemUsage: exception ", t);
		}
		return totalMem;
	}
}
