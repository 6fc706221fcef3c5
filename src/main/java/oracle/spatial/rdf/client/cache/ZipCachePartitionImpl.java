/*
 * Stores each entry's suffix bytes in 1000-byte chunks addressed by one running offset: the chunk
 * is offset / 1000 and the position is offset % 1000. When a new chunk is opened, the previous one
 * is deflated and replaced by its compressed bytes, so only the newest chunk stays raw. Reads from
 * older chunks inflate the whole chunk into a fresh array; reads from the newest copy straight out
 * of it. Per-entry offsets and lengths are kept in bin arrays inherited from
 * AbstractCachePartition.
 */
package oracle.spatial.rdf.client.cache;

import com.javamex.classmexer.MemoryUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import oracle.spatial.rdf.client.jena.Parameters;
import oracle.spatial.rdf.client.jena.SimpleLog;

class ZipCachePartitionImpl extends AbstractCachePartition implements
		CachePartition {

	static SimpleLog ms_log = SimpleLog.getLog(ZipCachePartitionImpl.class);
	int m_numSfxPartitions = 0;

	public ZipCachePartitionImpl(int partitionBits, int subPartitionBits,
			int samplingFactor) {
		super(partitionBits, subPartitionBits, samplingFactor);

	}

	/**
	 * Starts with room for 0x4000 chunks and grows by about a ninth whenever a chunk index passes
	 * the end.
	 */
	ByteBuffer m_suffixBuffer[] = new ByteBuffer[0x4000];

	final int m_sfxPartitionSize = 1000;

	/**
	 * One inflater and one deflater are reused across calls and reset before each use.
	 */
	Inflater m_decompresser = new Inflater();
	Deflater m_compresser = new Deflater();

	/**
	 * A suffix longer than one chunk cannot be stored, because a suffix never spans two chunks.
	 */
	@Override
	protected boolean suffixBufferTooLarge(byte[] arrVal, int suffixStart) {
		return arrVal.length - suffixStart > m_sfxPartitionSize;
	}

	/**
	 * Writes the bytes from suffixStart on and records their offset and length for (bin, pos); an
	 * empty suffix is recorded as -1 for both.
	 */
	@Override
	protected void storeSuffixInBuffer(int bin, int pos, byte[] arrVal,
			int suffixStart) {
		// If the suffix would cross a chunk boundary, the offset jumps to the next chunk's start.
		// Example: at 990 a 20-byte suffix would end at 1009, in chunk 1 > 0, so the offset moves
		// to 1010 and rounds down to 1000; a 10-byte suffix ends at 999 and stays.
		if ((m_iSfxLast + arrVal.length - suffixStart - 1) / m_sfxPartitionSize > (m_iSfxLast)
				/ m_sfxPartitionSize) {
			m_iSfxLast += (arrVal.length - suffixStart);
			m_iSfxLast = (m_iSfxLast / m_sfxPartitionSize)
					* m_sfxPartitionSize;
		}

		MidtierCache.m_timers.addTimer("insertHelper:storeSuffix");
		if (arrVal.length > suffixStart) { // allocate space in suffix buffer
			int idxPart = m_iSfxLast / m_sfxPartitionSize;
			if (idxPart >= m_suffixBuffer.length) {
				// Example: index 16384 gives a new length of 16384 * 10 / 9 + 1 = 18205.
				ByteBuffer tmp[] = new ByteBuffer[(idxPart * 10 / 9) + 1];
				for (int i = 0; i < m_suffixBuffer.length; i++) {
					tmp[i] = m_suffixBuffer[i];
				}
				m_suffixBuffer = tmp;
			}

			// Chunks are opened strictly in order, so an index at or past the count means a new
			// chunk is needed.
			if (idxPart >= m_numSfxPartitions) {
				m_numSfxPartitions++;
				m_suffixBuffer[idxPart] = ByteBuffer
						.allocate(m_sfxPartitionSize);

				// The whole 1000-byte backing array is compressed, including its unused tail.
				if(idxPart - 1>=0){

					if(Parameters.getInstance().useBestCompression()){
						m_compresser.setLevel(Deflater.BEST_COMPRESSION);
					}else{
						m_compresser.setLevel(Deflater.BEST_SPEED);
					}
					m_compresser.reset();
					m_compresser.setInput(m_suffixBuffer[idxPart-1].array());
					m_compresser.finish();

					byte[] buf = new byte[1024];
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// deflate is repeated until finished because the output may exceed the
					// 1024-byte scratch buffer.
					while(!m_compresser.finished()){
						int count = m_compresser.deflate(buf);
						bos.write(buf, 0, count);
					}
					m_suffixBuffer[idxPart-1] = ByteBuffer.wrap(bos.toByteArray());

					bos=null;
				}

			}

			m_iaSfxPtr[bin][pos] = m_iSfxLast;
			m_sfxLen[bin][pos] = (short) (arrVal.length - suffixStart);

			ByteBuffer bb = m_suffixBuffer[idxPart];

			for (int i = suffixStart; i < arrVal.length; i++) {
				// Absolute put, so the buffer's position is left unchanged.
				bb.put(m_iSfxLast % m_sfxPartitionSize, arrVal[i]);
				m_iSfxLast++;
			}

			m_suffixBuffer[idxPart] = bb;

		} else {
			m_iaSfxPtr[bin][pos] = -1;
			m_sfxLen[bin][pos] = -1;
		}

		MidtierCache.m_timers.endTimer("insertHelper:storeSuffix");
	}

	/**
	 * Appends the stored suffix, if any, to sb and returns the builder's whole text; a length of
	 * -1 or 0 adds nothing.
	 */
	@Override
	public String appendSuffix(StringBuilder sb, int bin, int idx, long lVid) {

		if (m_sfxLen[bin][idx] > 0) {
			byte[] sfxByte = new byte[m_sfxLen[bin][idx]];

			if (isVDebug()) {
				vdebug("adding suffix for vid:" + lVid + " bin:" + bin
						+ "len:" + m_sfxLen[bin][idx]);
				vdebug("byte dest array len:" + sfxByte.length + " start:"
						+ m_iaSfxPtr[bin][idx]);
				vdebug("\n");
			}

			int sfxIndex = m_iaSfxPtr[bin][idx];

			int idxPart = sfxIndex / m_sfxPartitionSize;

			// Every chunk before the newest has been compressed, so it is inflated into a full
			// 1000-byte array; an incomplete inflate becomes a RuntimeException.
			if (idxPart < m_numSfxPartitions - 1) {
				ByteBuffer bb = null;
				m_decompresser.reset();
				m_decompresser.setInput(m_suffixBuffer[idxPart].array());
				byte barray[] = new byte[m_sfxPartitionSize];
				try {
					m_decompresser.inflate(barray);
					if(!m_decompresser.finished()){
						ms_log.fatal("appendSuffix: not fully decompressed");
						throw new java.lang.RuntimeException("appendSuffix: not fully decompressed");
					}
				} catch (Exception e) {
					ms_log.fatal("appendSuffix: ",e);
					throw new java.lang.RuntimeException(e);
				}
				bb = ByteBuffer.wrap(barray);
				bb.position(sfxIndex % m_sfxPartitionSize);
				bb.get(sfxByte, 0, m_sfxLen[bin][idx]);
			} else {
				// The newest chunk is read by moving its position, so each read changes that
				// buffer's state.
				m_suffixBuffer[sfxIndex / m_sfxPartitionSize]
						.position(sfxIndex % m_sfxPartitionSize);
				m_suffixBuffer[sfxIndex / m_sfxPartitionSize].get(sfxByte, 0,
						m_sfxLen[bin][idx]);
			}
			// new String(byte[]) decodes with the platform default charset.
			sb.append(new String(sfxByte));
		}
		return sb.toString();
	}

	@Override
	public void printStats(PrintWriter pw) {
		super.printStats(pw);
		pw.println("total mem size of suffix buffer: "
				+ com.javamex.classmexer.MemoryUtil
						.deepMemoryUsageOf(m_suffixBuffer));

	}

	/**
	 * Counts the trie estimate, each chunk's capacity (the compressed size for older chunks, since
	 * a wrapped array's capacity is its length) and the bin arrays at 4 bytes per int and 2 per
	 * short.
	 */
	@Override
	public long estimateMemUsage() {
		long totalMem = m_triePrefix.estimateMemUsage();
		// m_suffixBuffer
		for (int i = 0; i < m_suffixBuffer.length; i++) {
			if (m_suffixBuffer[i] != null) {
				totalMem += m_suffixBuffer[i].capacity();
			}
		}

		totalMem += (m_iaVidsBinSize.length * 4);
		for (int i = 0; i < m_iNumBins; i++) {
			if (m_baPfxPtr[i] != null) {
				totalMem += m_baVids[i].length;
				totalMem += m_baPfxPtr[i].length;
				totalMem += (m_sfxLen[i].length + 1) * 2; // 2 bytes/short
				totalMem += (m_iaSfxPtr[i].length + 1) * 4; // 4 bytes/int
			}
		}
		return totalMem;
	}


}
