/* Stand-in for a type of Oracle's spatial network library (LOD network analysis): the step a search
 * is about to take, shown to its LODNetworkConstraint. */
package oracle.spatial.network.lod;

public class LODAnalysisInfo {
  private final long currentNodeId, nextLinkId, nextNodeId;
  private final double cost;

  LODAnalysisInfo(long currentNodeId, long nextLinkId, long nextNodeId, double cost) {
    this.currentNodeId = currentNodeId;
    this.nextLinkId = nextLinkId;
    this.nextNodeId = nextNodeId;
    this.cost = cost;
  }

  public long getCurrentNodeId() {
    return currentNodeId;
  }

  public long getNextLinkId() {
    return nextLinkId;
  }

  public long getNextNodeId() {
    return nextNodeId;
  }

  /** The cost from the start to the next node over this link. */
  public double getCost() {
    return cost;
  }
}
