package oracle.spatial.rdf.client.jena;

import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.graph.impl.GraphBase;
import org.apache.jena.mem.GraphMem;
import org.apache.jena.util.iterator.ExtendedIterator;

/**
 * Answers every find from an in-memory copy of the Oracle graph. Adds and deletes go to both
 * graphs.
 */
public class OracleGraphWrapperForOntModel extends GraphBase implements Graph {
  static SimpleLog ms_log = SimpleLog.getLog(OracleGraphWrapperForOntModel.class);
  private GraphOracleSem m_gos;
  private GraphBase m_graph;

  private OracleGraphWrapperForOntModel(GraphBase queryGraph, GraphOracleSem oracleGraph) {
    m_graph = queryGraph;
    m_gos = oracleGraph;
  }

  /**
   * Returns an instance of the wrapper
   * 
   * @param oracleGraph
   *          that is backed by Oracle
   * @param queryGraph
   *          can be null, or a graph from which the caller wants to use as memory graph
   * @return an instance of the wrapper
   */
  public static OracleGraphWrapperForOntModel getInstance(GraphOracleSem oracleGraph,
      GraphBase queryGraph) {
    // The initial load runs with degree of parallelism 1.
    return getInstance(oracleGraph, queryGraph, 1);
  }

  /**
   * Returns an instance of the wrapper
   * 
   * @param oracleGraph
   *          that is backed by Oracle
   * @param queryGraph
   *          can be null, or a graph from which the caller wants to use as memory graph
   * @param dop the degree of parallism for initial load
   * 
   * @return an instance of the wrapper
   */
  public static OracleGraphWrapperForOntModel getInstance(GraphOracleSem oracleGraph,
      GraphBase queryGraph, int dop) {
    // Copies every triple of the Oracle graph into queryGraph, or into a new GraphMem. Changes
    // made later directly on the Oracle graph do not appear in the copy.
    Object o = queryGraph;
    // change degree of parallism
    int iOldDOP = oracleGraph.getDOP();
    // The DOP is changed only for the initial load and set back afterwards.
    oracleGraph.setDOP(dop);
    if (o == null)
      o = new GraphMem();
    ExtendedIterator<Triple> it = oracleGraph.find(Node.ANY, Node.ANY, Node.ANY);
    int iCount = 0;
    while (it.hasNext()) {
      Triple t = it.next();
      ((GraphBase) o).add(t);
      iCount++;
    }

    // restore old DOP
    oracleGraph.setDOP(iOldDOP);
    if (ms_log.isDebugEnabled()) { ms_log.debug("getInstance: populating in memory graph ",
        Integer.toString(iCount)); }
    OracleGraphWrapperForOntModel onmw = new OracleGraphWrapperForOntModel(
        (GraphBase) o, oracleGraph);
    return onmw;
  }

  /**
   * Returns an instance of the wrapper
   * 
   * @param oracleGraph
   *          that is backed by Oracle
   * 
   * @return an instance of the wrapper
   */
  public static OracleGraphWrapperForOntModel getInstance(GraphOracleSem oracleGraph) {
    return getInstance(oracleGraph, null);
  }

  @Override
  public void performAdd(Triple t) {
    // The memory graph is updated first, so it already holds the triple if the Oracle add throws.
    this.m_graph.performAdd(t);
    ms_log.debug("performAdd: pass it on to Oracle too");
    this.m_gos.performAdd(t);

  }

  @Override
  public void performDelete(Triple t) {
    this.m_graph.performDelete(t);
    ms_log.debug("performDelete: pass it on to Oracle too");
    this.m_gos.performDelete(t);

  }
  @Override
  protected ExtendedIterator<Triple> graphBaseFind(Triple m) {
    // Finds never reach Oracle, so results reflect only the in-memory copy.
    ms_log.debug("graphBaseFind: skip query for Oracle");
    // dont' query graph
    return this.m_graph.find(m);
  }

  /**
   * @return the in memory graph member copy
   */
  public GraphBase getInMemoryGraph() {
    return this.m_graph;
  }

  /**
   * @return the Oracle graph member copy
   */
  public GraphOracleSem getOracleGraph() {
    return this.m_gos;
  }

  @Override
  public void close() {
    ms_log.debug("close: closing Oracle and in-memory graphs");
    // Closes both graphs, including the memory graph passed in by the caller.
    this.m_gos.close();
    this.m_graph.close();
    super.close();
  }
  
  /**
   * Returns the bulk update handler of Oracle Graph.
   * @return bulk handler
   */
  public OracleBulkUpdateHandler getBulkUpdateHandler() {
    return m_gos.getBulkUpdateHandler();
  }

}
