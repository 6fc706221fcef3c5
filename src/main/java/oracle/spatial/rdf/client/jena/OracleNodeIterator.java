/*
 * Adapts an OracleSemIterator to an Iterator of Node by returning the first element of each Domain
 * item it yields. A null source behaves as an empty iterator for hasNext, and removal is not
 * supported.
 */
package oracle.spatial.rdf.client.jena;

import java.util.Iterator;

import org.apache.jena.graph.Node;

class OracleNodeIterator implements Iterator<Node> {

	static SimpleLog ms_log = SimpleLog.getLog(OracleNodeIterator.class);

	private OracleNodeIterator(OracleSemIterator osi) {
		m_osi = osi;

	}
	
	public static OracleNodeIterator getInstance(OracleSemIterator osi) {
		return new OracleNodeIterator(osi);
		
	}
	
	private OracleSemIterator m_osi = null;

	@Override
	public boolean hasNext() {
		if (m_osi != null)
			return m_osi.hasNext();
		else
			return false;
		
	}

	@Override
	public Node next() {
		Object obj = m_osi.next();
		// Any item that is not a Domain is logged as an error and yields null instead of a Node.
		if (obj instanceof Domain) {
			Domain d = (Domain)obj;
			Node node = d.getElement(0);
			return node;
		} else {
			ms_log.error("next: hit an object that is not of type Domain");
			return null;
		}
		
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("remove not implemented");

	}

	

}
