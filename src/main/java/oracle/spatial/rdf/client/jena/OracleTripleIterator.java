package oracle.spatial.rdf.client.jena;

import java.sql.ResultSet;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;

/**
 * Jena Triple iteration handler for streaming cursors
 */
public class OracleTripleIterator extends OracleSemIterator {

	static SimpleLog ms_log = SimpleLog.getLog( OracleTripleIterator.class );
	/**
	 * Fixed values for the triple parts, if defined.
	 * A part is null if it is to be taken from the rows of the cursor.
	 */
	Node subject, predicate, object;

	/**
	 * Constructor
	 * 
	 * @param rs
	 *            Valid database cursor
	 * @param subject
	 *            Query's subject, which may or may not be defined
	 * @param predicate
	 *            Query's predicate, which may or may not be defined
	 * @param object
	 *            Query's object, which may or may not be defined
	 */
	public OracleTripleIterator( ResultSet rs, Node subject, Node predicate,
		Node object )
	{
		super( rs );
		this.subject = subject;
		this.predicate = predicate;
		this.object = object;
	}

	/**
	 * Build @link Triple from a combination of the parameters passed to the
	 * constructor, and the current row from the client resultset
	 * 
	 * @param nodes
	 *            Row from the resultset to use in building the triple
	 * @return the built Triple
	 */
	@Override
	protected Object processNodes( Node[] nodes )
	{
		if( ms_log.isDebugEnabled() && Parameters.getInstance().isVerboseDebugOn() ) {
			ms_log.debug( "processNodes: start" );
		}
		int idxNodes = 0;
		// Row nodes fill only the unbound parts, in subject, predicate, object order. Example:
		// with subject fixed, the row is [predicate, object].
		Node sub = subject == null ? nodes[idxNodes++] : subject;
		Node pre = predicate == null ? nodes[idxNodes++] : predicate;
		Node obj = object == null ? nodes[idxNodes++] : object;
		// The row needs at least as many nodes as there are null parts, or indexing throws.
		Triple triple = Triple.create( sub, pre, obj );
		if( ms_log.isDebugEnabled() && Parameters.getInstance().isVerboseDebugOn() ){
 			ms_log.debug( triple );
		}
		return triple;
	}

}
// EOF OracleTripleIterator.java
