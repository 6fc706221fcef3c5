/* Stand-in for a type of Oracle's spatial network library (LOD network analysis): the estimate of
 * the cost still to go that guides NetworkAnalyst.shortestPathAStar. */
package oracle.spatial.network.lod;

public interface HeuristicCostFunction {
  double getHeuristicCost(long nodeId, long targetNodeId);
}
