/*
 * Reports to Jena what an Oracle graph supports. The add and delete answers are read from the
 * graph's read-only flag on every call, so they follow that flag if it changes; the other answers
 * are fixed.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.graph.Capabilities;

/**
 * Capabilities of an Oracle graph: adding and deleting follow the graph's read-only flag.
 */
public class OracleCapabilities implements Capabilities
{
  private final OracleGraphBase m_graph;

  private OracleCapabilities(OracleGraphBase graph)
  {
    m_graph = graph;
  }

  public static OracleCapabilities createInstance(OracleGraphBase graph)
  {
    return new OracleCapabilities(graph);
  }

  public boolean sizeAccurate() { return true; }
  public boolean addAllowed() { return addAllowed(false); }
  /**
   * everyTriple is ignored, so asking about some triples or about every triple gives the same
   * answer; the no-argument forms above delegate here with false.
   */
  public boolean addAllowed(boolean everyTriple) { return !m_graph.isReadOnly(); }
  public boolean deleteAllowed() { return deleteAllowed(false); }
  public boolean deleteAllowed(boolean everyTriple) { return !m_graph.isReadOnly(); }
  // OracleSemIterator.remove throws
  public boolean iteratorRemoveAllowed() { return false; }
  public boolean canBeEmpty() { return true; }
  public boolean findContractSafe() { return true; }
  public boolean handlesLiteralTyping() { return true; }
}
