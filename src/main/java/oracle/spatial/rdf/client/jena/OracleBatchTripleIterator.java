/*
 * Turns each batch row into a Jena Triple using the pattern given at construction: a position
 * bound to a concrete node keeps that node, and only null positions are filled from the row's node
 * array, in subject, predicate, object order.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.ResultSet;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;

public class OracleBatchTripleIterator extends OracleBatchSemIterator {
  static SimpleLog ms_log = SimpleLog.getLog(OracleBatchTripleIterator.class);
  /**
   * constructor
   * @param rs
   * @param subject
   * @param predicate
   * @param object
   */
  public OracleBatchTripleIterator(ResultSet rs, Node subject, Node predicate,
      Node object) {
    super(rs);
    this.subject = subject;
    this.predicate = predicate;
    this.object = object;
  }

  Node subject;
  Node predicate;
  Node object;


  @Override
  protected Object processNodes(Node[] nodes) {
    if (ms_log.isDebugEnabled() && Parameters.getInstance().isVerboseDebugOn()) {
      ms_log.debug("processNodes: start");
    }
    int idxNodes = 0;
    // For example, with the subject fixed and the other two null, nodes[0] becomes the predicate
    // and nodes[1] the object.
    Node sub = (subject == null ? nodes[idxNodes++] : subject);
    Node pre = (predicate == null ? nodes[idxNodes++] : predicate);
    Node obj = (object == null ? nodes[idxNodes++] : object);
    
    Triple triple = Triple.create(sub, pre, obj);
    
    if (ms_log.isDebugEnabled() && Parameters.getInstance().isVerboseDebugOn()) {
      ms_log.debug(triple);
    }
    
    return triple;
  }

}
