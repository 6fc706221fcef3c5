package oracle.spatial.rdf.client.jena;

import java.util.AbstractList;
import java.util.Arrays;

import org.apache.jena.graph.Node;

/**
 * One row of result nodes read by the iterators; an element may be null.
 */
public final class Domain extends AbstractList<Node>
{
  private final Node[] m_nodes;

  public Domain(Node[] nodes)
  {
    m_nodes = nodes;
  }

  public Node get(int idx)
  {
    return m_nodes[idx];
  }

  public Node getElement(int idx)
  {
    return m_nodes[idx];
  }

  public int size()
  {
    return m_nodes.length;
  }

  public String toString()
  {
    return Arrays.toString(m_nodes);
  }
}
