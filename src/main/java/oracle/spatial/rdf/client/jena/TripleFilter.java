/*
 * Wraps an iterator of Jena triples and yields only those that pass canStay, turning URI subjects
 * or objects found in an optional mapping into blank nodes as they are returned. hasNext pulls
 * from the wrapped iterator until a triple passes, then caches it in nextObj and sets a flag. next
 * returns that cached triple, or scans by itself if nothing is cached. The mapping is read on each
 * call to next, so setting it mid-iteration affects only triples returned afterward.
 */
package oracle.spatial.rdf.client.jena;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.jena.graph.BlankNodeId;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;

class TripleFilter 
	implements Iterator
{
	static SimpleLog ms_log = SimpleLog.getLog(TripleFilter.class);
	
	/**
	 * Null means mapBack returns triples unchanged; keys are URI strings, and values are used as
	 * blank node labels.
	 */
	private Map mapping = null;
	
	public void setMapping(Map m)
	{
		mapping = m;
	}
	
	public void remove()
	{
		throw new UnsupportedOperationException("TripleFilter: not supported");
	}
	
	private Iterator it = null;
	private TripleFilter(Iterator it)
	{
		this.it = it;
		hasNextAndNotYetConsumed = false;
	}
	
	/**
	 * Create.
	 */
	public static TripleFilter createInstance(Iterator it)
	{	
		return new TripleFilter(it);
	}
	
	/**
	 * True while hasNext has fetched a passing triple into nextObj that next has not yet returned.
	 * This lets repeated hasNext calls avoid pulling and losing further elements.
	 */
	private boolean hasNextAndNotYetConsumed = false;
	private Object nextObj = null;
	
	//
	//	Is it OK to stay in iterator for return?
	//
	//	Some triples, such as the ones created from owl#Nothing are not OK, even though these are in 
	//	triples calculated by inference.
	//
	boolean canStay(Object obj)
	{
		// Each element of the wrapped iterator must be a Triple, otherwise this cast throws
		// ClassCastException.
		Triple t = (Triple)obj;
		
		// skip owl#Nothing disjointWith / subClassOf
		if (t.getSubject().isURI() && 
			t.getSubject().getURI().equals("http://www.w3.org/2002/07/owl#Nothing")) {
			if (t.getPredicate().getURI().equals(
				"http://www.w3.org/2002/07/owl#disjointWith")) {
				ms_log.debug("canStay: skip ", t.toString());
				return false;
			}
			if (t.getPredicate().getURI().equals(
				"http://www.w3.org/2000/01/rdf-schema#subClassOf")) {
				ms_log.debug("canStay: skip ", t.toString());
				return false;
			}
		}
		
		// Drops disjointWith triples whose object is owl:Nothing, whatever their subject.
		if (t.getPredicate().getURI().equals(
			"http://www.w3.org/2002/07/owl#disjointWith") &&
			t.getObject().isURI() && 
			t.getObject().getURI().equals("http://www.w3.org/2002/07/owl#Nothing")) {
			ms_log.debug("canStay: skip ", t.toString());
			return false;
		}
		
		// skip this (owl#equivalentClass)
		if (t.getPredicate().getURI().equals(
			"http://www.w3.org/2002/07/owl#equivalentClass") &&
			t.getSubject().isURI() && t.getObject().isURI() &&
			t.getSubject().toString().equals(t.getObject().toString())) {
			ms_log.debug("canStay: skip ", t.toString());
			return false;
		}
		
		// skip (owl#equivalentProperty)
		if (t.getPredicate().getURI().equals(
			"http://www.w3.org/2002/07/owl#equivalentProperty") &&
			t.getSubject().isURI() && t.getObject().isURI() &&
			t.getSubject().toString().equals(t.getObject().toString())) {
			ms_log.debug("canStay: skip ", t.toString());
			return false;
		}
		
		// skip subclassof 
		if (t.getPredicate().getURI().equals(
			"http://www.w3.org/2000/01/rdf-schema#subClassOf")) {
			if (t.getSubject().isURI() && t.getObject().isURI() && 
				t.getSubject().toString().equals(t.getObject().toString())) {
				ms_log.debug("canStay: skip ", t.toString());
				return false;
			} else if (t.getObject().isURI() && 
				t.getObject().getURI().equals("http://www.w3.org/2002/07/owl#Thing")) {
				ms_log.debug("canStay: skip ", t.toString());
				return false;
			}
		}
		
		// skip subPropertyOf
		if (t.getPredicate().getURI().equals(
			"http://www.w3.org/2000/01/rdf-schema#subPropertyOf") &&
			t.getSubject().isURI() && t.getObject().isURI() &&
			t.getSubject().toString().equals(t.getObject().toString())) {
			ms_log.debug("canStay: skip ", t.toString());
			return false;
		}
		
		// skip direct pseudo predicates (they should not be showing up in results).
		if (t.getPredicate().getURI().startsWith("urn:x-hp-direct-predicate:")) {
			ms_log.debug("canStay: skip direct ", t.toString());
			return false;
		}
		
		return true;
	}
	
	private Triple mapBack(Triple t)
	{
		if (mapping == null) return t;
		
		Triple ret = t;
		String sub = null;
		String mappedSub = null;
		if (t.getSubject().isURI()) {
			sub = t.getSubject().getURI();
			if (mapping.containsKey(sub)) {
				mappedSub = (String)mapping.get(sub);
				ms_log.debug("mapBack: from sub ", sub + " => " + mappedSub);
				
				BlankNodeId ano = BlankNodeId.create(mappedSub);
				ret = Triple.create(NodeFactory.createBlankNode(ano), t.getPredicate(), t.getObject());
			}
		}
		
		String obj = null;
		String mappedObj = null;
		// Checks the original object but rebuilds from ret, so a subject rewrite made above is
		// kept.
		if (t.getObject().isURI()) {
			obj = t.getObject().getURI();
			if (mapping.containsKey(obj)) {
				mappedObj = (String)mapping.get(obj);
				if (ms_log.isDebugEnabled())	
					ms_log.debug("mapBack: from obj ", obj + " => " + mappedObj);
				
				BlankNodeId ano = BlankNodeId.create(mappedObj);
				ret = Triple.create(ret.getSubject(), ret.getPredicate(), NodeFactory.createBlankNode(ano));
			}
		}
		
		return ret;
	}
	
	public boolean hasNext()
	{
		if (it == null) return false;
		
		// an element already fetched but not yet returned
		if (hasNextAndNotYetConsumed) return true;
		
		// Elements that fail canStay are consumed here and never returned.
		while(it.hasNext()) {
			nextObj = it.next();
			
			if (canStay(nextObj)) {
				hasNextAndNotYetConsumed = true;
				return true;
			}
		}
		return false;
	}
	
	public Object next()
	{
		if (it == null) throw new NoSuchElementException("Null iterator");
		
		// The mapping is applied at return time, not when hasNext cached the triple.
		if (hasNextAndNotYetConsumed) {
			hasNextAndNotYetConsumed = false;
			return mapBack((Triple)nextObj);
		}
		
		// Reached when next is called without a pending hasNext; rejected elements are skipped the
		// same way.
		while(it.hasNext()) {
			nextObj = it.next();
			if (canStay(nextObj)) {
				hasNextAndNotYetConsumed = false;
				return mapBack((Triple)nextObj);
			}
		}
		
		// Thrown once the wrapped iterator is exhausted without any further passing triple.
		throw new NoSuchElementException ("No more.");
	}	
}
