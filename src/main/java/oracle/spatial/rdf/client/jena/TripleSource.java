package oracle.spatial.rdf.client.jena;

import java.util.Iterator;
import java.util.List;

import org.apache.jena.graph.Triple;

/**
 * TripleSource
 *
 * This is a triple iterator that generalizes
 * access to triples from an array, a list or an iterator.
 */
public class TripleSource 
	implements Iterator 
{
	static SimpleLog ms_log = SimpleLog.getLog(TripleSource.class);
	/**
	 * A constructor sets exactly one of the three sources. hasNext and next check the list, then
	 * the array, then the iterator. A null argument leaves all three null, so hasNext returns
	 * false and next returns null.
	 */
	private Triple[] tripleArray = null;
	private List tripleList = null;
	private Iterator tripleIterator = null;
	/**
	 * Counts next calls in every mode, including iterator mode, and is also the read position for
	 * the list and the array.
	 */
	private int idx = 0;
	
	
	private TripleSource(Triple[] array)
	{
		ms_log.debug("TripleSource: takes an array");
		tripleArray = array;
		idx = 0;
	}
	
	
	private TripleSource(Iterator it)
	{
		ms_log.debug("TripleSource: takes an iterator");
		tripleIterator = it;
		idx = 0;
	}
	
	
	private TripleSource(List list)
	{
		ms_log.debug("TripleSource: takes a list");
		tripleList = list;
		idx = 0;
	}
	
	/**
	 * From an array, build a source
	 */
	public static TripleSource createInstance(Triple[] array)
	{
		return new TripleSource(array);
	}
	
	public static TripleSource createInstance(List list)
	{
		return new TripleSource(list);
	}
	
	
	/**
	 * From an iterator, build a source
	 */
	public static TripleSource createInstance(Iterator it)
	{
		return new TripleSource(it);
	}
	
	
	/**
	 * Is there more data?
	 */
	public boolean hasNext()
	{
		if (tripleList != null) {
			// The size is read on each call, so elements appended to the list later are still
			// returned.
			return tripleList.size() > idx;
		}
		
		if (tripleArray != null) {
			return tripleArray.length > idx;
		}
		
		if (tripleIterator != null) {
			return tripleIterator.hasNext();
		}
		
		ms_log.fatal("hasNext: should not get here");
		return false;
	}
	
	
	/**
	 * Get the next triple.
	 */
	public Object next()
	{
		int idxOld = idx;
		// Incremented before the fetch, so a call that fails past the end still counts as
		// provided.
		idx++;
		
		if (tripleList != null) {
			return tripleList.get(idxOld);
		}
		
		if (tripleArray != null) {
			return tripleArray[idxOld];
		}

		if (tripleIterator != null) {
			return tripleIterator.next();
		}
		
		ms_log.fatal("next: should not get here");
		return null;
	}
	
	
	/**
	 * Number of triples provided so far.
	 */
	public int getTriplesProvided() 
	{
		return idx;
	}
	
	public void remove()
	{
		throw new UnsupportedOperationException("TripleSource: not supported");
	}
}
