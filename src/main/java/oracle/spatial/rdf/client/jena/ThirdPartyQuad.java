/*
 * A Jena Quad that can also record whether it is to be added or deleted. Construction and the
 * graph, subject, predicate and object nodes are handled by Quad itself; this class adds only the
 * action field.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.sparql.core.Quad;

class ThirdPartyQuad extends Quad {

  public enum QuadAction {
    ADD,
    DELETE
  }

  /**
   * Stays null unless a constructor that takes an action, or setCurrentAction, supplies one.
   */
  private QuadAction currentAction = null;

  public ThirdPartyQuad(Node g, Node s, Node p, Node o) {
    super(g, s, p, o);
  }

  public ThirdPartyQuad(Node g, Triple t) {
    super(g, t);
  }

  public ThirdPartyQuad(Node g, Node s, Node p, Node o, QuadAction action) {
    super(g, s, p, o);
    currentAction = action;
  }

  public ThirdPartyQuad(Node g, Triple t, QuadAction action) {
    super(g, t);
    currentAction = action;
  }


  public void setCurrentAction(QuadAction action) {
    currentAction = action;
  }

  public QuadAction getCurrentAction() {
    return currentAction;
  }

}
