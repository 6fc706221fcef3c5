/* Stand-in for a type of Oracle's spatial network library (LOD network analysis), not used here. */
package oracle.spatial.network.lod;

public class NetworkAnalyst {
  private final NetworkIO networkIO;

  NetworkAnalyst(NetworkIO networkIO) {
    this.networkIO = networkIO;
  }

  public LogicalSubPath[] withinCost(PointOnNet start, double cost, LODNetworkConstraint constraint,
      Object targetFilter) throws LODNetworkException {
    throw new LODNetworkException("network analysis is not available in this stand-in");
  }

  public LogicalSubPath shortestPathDijkstra(PointOnNet start, PointOnNet end, LODNetworkConstraint constraint)
      throws LODNetworkException {
    throw new LODNetworkException("network analysis is not available in this stand-in");
  }

  public LogicalSubPath shortestPathAStar(PointOnNet start, PointOnNet end, LODNetworkConstraint constraint,
      HeuristicCostFunction costFunction, LinkLevelSelector linkLevelSelector) throws LODNetworkException {
    throw new LODNetworkException("network analysis is not available in this stand-in");
  }
}
