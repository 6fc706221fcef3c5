package oracle.spatial.rdf.client.jena;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;

/**
 * Receives progress counts and each invalid statement with its graph node.
 */
public interface StatusListener {

	/**
	 * The client has processed a number of statements.
	 */
	public void statusChanged( long k );

	/**
	 * An invalid statement has been encountered.
	 */
	public int illegalStmtEncountered(Node g, Triple t, long l);

}
