/*
 * Checks that MidtierCache returns every stored value unchanged, once with plain partitions and
 * once with zip partitions. The values are URIs, blank nodes, typed literals with '$' and
 * multi-byte characters, and one long literal. A 5000-character URI must be dropped by the zip
 * kind only, and an unknown id must give null. The original zip setting is restored in finally.
 */
package oracle.spatial.rdf.client.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.spatial.rdf.client.jena.Parameters;

import org.junit.Test;

public class MidtierCacheTest {

	@SuppressWarnings("deprecation")
	@Test
	public void getGivesBackWhatWasPutWithBothPartitionKinds() {
		boolean useZipCache = Parameters.getInstance().getUseZipCache();
		try {
			for (boolean zip : new boolean[] { false, true }) {
				// Parameters reads the zipCache property only once, when it loads
				Parameters.getInstance().setZipCache(zip);
				// 4 partitions of 8 bins, every 10th value feeds the prefix trie
				MidtierCache cache = new MidtierCache(-1, 2, 3, 10);
				int typeIdx = cache.putInTypeMap("http://www.w3.org/2001/XMLSchema#string");
				Map<Long, String> values = new LinkedHashMap<Long, String>();
				for (long id = 0; id < 3000; id++) {
					// In the literal kind the '$' and the non-ASCII characters stop the trie
					// prefix, since a prefix ends at '$' or at any byte not above zero, so these
					// characters always land in the stored suffix.
					values.put(id, id % 3 == 0 ? "<http://example.org/data/item" + id + ">"
							: id % 3 == 1 ? "_:b" + id
							: "\"US$ " + id + " caf\u00e9 \u6587\"<" + typeIdx + ">");
				}
				values.put(3000L, "\"" + "long ".repeat(180) + "\"");
				for (Map.Entry<Long, String> e : values.entrySet()) {
					cache.put(e.getKey(), e.getValue());
				}
				String tooLongForZip = "<http://example.org/" + "x".repeat(5000) + ">";
				cache.put(3001L, tooLongForZip);

				for (Map.Entry<Long, String> e : values.entrySet()) {
					assertEquals(e.getValue(), cache.get(e.getKey()));
				}
				// Only the zip kind is expected to refuse this value, so the plain cache must
				// return it and the zip cache must return null.
				assertEquals(zip ? null : tooLongForZip, cache.get(3001L));
				assertNull(cache.get(5000L));
			}
		} finally {
			Parameters.getInstance().setZipCache(useZipCache);
		}
	}
}
