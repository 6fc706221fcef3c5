/* Stand-in for a type of Oracle's spatial network library (LOD network analysis): a heuristic that
 * estimates the same cost for every node (0 makes A* a Dijkstra search). */
package oracle.spatial.network.lod;

public class DummyCostFunction implements HeuristicCostFunction {
  private final double cost;

  public DummyCostFunction(double cost) {
    this.cost = cost;
  }

  public double getHeuristicCost(long nodeId, long targetNodeId) {
    return cost;
  }
}
