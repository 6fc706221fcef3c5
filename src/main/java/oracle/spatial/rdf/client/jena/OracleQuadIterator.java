package oracle.spatial.rdf.client.jena;

import java.util.Iterator;

import org.apache.jena.graph.Node;
import org.apache.jena.sparql.core.Quad;

public class OracleQuadIterator implements Iterator<Quad> {
	static SimpleLog ms_log = SimpleLog.getLog(OracleQuadIterator.class);
	
	private OracleSemIterator m_osi = null; // this is where we get our domains from
	
	
	// These are needed to fill in information missing from the domains
	private Node m_graph;
	private Node m_subject;
	private Node m_predicate;
	private Node m_object;

	/**
	 * This constructor assumes that the domain provides all the needed values. 
	 * 
	 * @param osi - OracleSemIterator to get Domain items from
	 */
	private OracleQuadIterator(OracleSemIterator osi) {
		this (osi, Node.ANY, Node.ANY, Node.ANY, Node.ANY);
	}
	
	/**
	 * Here, some or all of the values are given.  The nodes passed in must not be null, 
	 * they must be Node.ANY instead. If none of the given values is Node.ANY, then the 
	 * returned Quads are all identical.
	 * 
	 * This constructor does the handling of the default graph 
	 * 
	 * @param osi
	 * @param g
	 * @param s
	 * @param p
	 * @param o
	 */
	private OracleQuadIterator(OracleSemIterator osi, Node g, Node s, Node p, Node o) {
		m_osi = osi;
		
		if ( g==null || s==null || p==null || o==null)
			throw new IllegalArgumentException ("subject, predicate, and object nodes must not be null, use Node.ANY instead");
	
		// Any default-graph node is replaced by the generated default-graph node, so returned
		// quads use one form.
		if (Quad.isDefaultGraph(g)) {
			g = Quad.defaultGraphNodeGenerated;
		}
		
		m_graph = g;
		m_subject = s;
		m_predicate = p;
		m_object = o;
	}
	
	
	public void close() {
		if (m_osi != null) {
			m_osi.close();
		}
	}
	
	/**
	 * Make a quad iterator based upon an OracleSemIterator
	 * @param osi
	 */
	public static OracleQuadIterator getInstance(OracleSemIterator osi) {
		return new OracleQuadIterator (osi);
	}
	
	static OracleQuadIterator getInstance (OracleSemIterator osi, Node g, Node s, Node p, Node o) {
		return new OracleQuadIterator (osi, g, s, p, o);
	}

	/**
	 * An iterator built without a source is simply empty.
	 */
	public boolean hasNext() {
		return m_osi != null && m_osi.hasNext();
	}

	public Quad next() {
		// Domain elements fill only the positions given as Node.ANY, in graph, subject, predicate,
		// object order. With the graph fixed and the rest ANY, elements 0, 1 and 2 become subject,
		// predicate and object.
		Object obj = m_osi.next();
		int idx = 0;
		if (obj instanceof Domain) {
			Domain d = (Domain)obj;
			
			// get the elements if the node given is Node.ANY
			Node nodeG = m_graph == Node.ANY ? d.getElement(idx++) : m_graph;
			Node nodeS = m_subject == Node.ANY ? d.getElement(idx++) : m_subject;
			Node nodeP = m_predicate == Node.ANY ? d.getElement(idx++) : m_predicate;
			Node nodeO = m_object == Node.ANY ? d.getElement(idx++) : m_object;			
	
			if (nodeG == null || Quad.isDefaultGraph(nodeG)) {
				nodeG = Quad.defaultGraphNodeGenerated; // in the case where the graph entry is null, return the default graph place holder
			}
			
			return new Quad(nodeG, nodeS, nodeP, nodeO);
		}
		else {
			// Anything that is not a Domain yields a null quad rather than an exception.
			ms_log.error("next: hit an object that is not of type Domain");
			return null;
		}
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("remove not implemented");
	}

}
