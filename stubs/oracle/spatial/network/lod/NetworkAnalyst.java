/* Stand-in for a type of Oracle's spatial network library (LOD network analysis): shortest paths
 * (Dijkstra, A*) and the nodes within a cost, over the network a NetworkIO holds. A search follows
 * a link only while the constraint passed (if any) is satisfied; no path gives null. */
package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public class NetworkAnalyst {
  private final NetworkIO networkIO;

  private record Step(double priority, long node) {
  }

  NetworkAnalyst(NetworkIO networkIO) {
    this.networkIO = networkIO;
  }

  /** One path for each node reached at a cost of at most cost, nearest first; null when none. */
  public LogicalSubPath[] withinCost(PointOnNet start, double cost, LODNetworkConstraint constraint,
      Object targetFilter) throws LODNetworkException {
    Map<Long, NetworkIO.Link> reached = search(start.getNodeId(), -1, cost, constraint, null, NetworkIO.LINK_LEVEL);
    List<LogicalSubPath> paths = new ArrayList<>();
    for (Long node : reached.keySet())
      if (node != start.getNodeId())
        paths.add(path(reached, start.getNodeId(), node));
    return paths.isEmpty() ? null : paths.toArray(new LogicalSubPath[0]);
  }

  public LogicalSubPath shortestPathDijkstra(PointOnNet start, PointOnNet end, LODNetworkConstraint constraint)
      throws LODNetworkException {
    return shortestPathAStar(start, end, constraint, null, null);
  }

  public LogicalSubPath shortestPathAStar(PointOnNet start, PointOnNet end, LODNetworkConstraint constraint,
      HeuristicCostFunction costFunction, LinkLevelSelector linkLevelSelector) throws LODNetworkException {
    networkIO.links(end.getNodeId()); // fails when the end is not a node of the network
    int level = linkLevelSelector == null ? NetworkIO.LINK_LEVEL : linkLevelSelector.getLinkLevel();
    Map<Long, NetworkIO.Link> reached = search(start.getNodeId(), end.getNodeId(), Double.POSITIVE_INFINITY,
        constraint, costFunction, level);
    return reached.containsKey(end.getNodeId()) ? path(reached, start.getNodeId(), end.getNodeId()) : null;
  }

  /**
   * Settles nodes by their cost from the start plus the heuristic's estimate to the target (-1: no
   * target), up to maxCost. Gives each settled node, in settling order, with the link it was reached by.
   */
  private Map<Long, NetworkIO.Link> search(long start, long target, double maxCost, LODNetworkConstraint constraint,
      HeuristicCostFunction h, int level) throws LODNetworkException {
    if (constraint != null) {
      constraint.setNetworkAnalyst(this);
      constraint.reset();
    }
    Map<Long, Double> costs = new HashMap<>(Map.of(start, 0.0));
    Map<Long, NetworkIO.Link> via = new HashMap<>(), settled = new LinkedHashMap<>();
    PriorityQueue<Step> queue = new PriorityQueue<>((a, b) -> a.priority() != b.priority()
        ? Double.compare(a.priority(), b.priority()) : Long.compare(a.node(), b.node()));
    queue.add(new Step(0, start));
    while (!queue.isEmpty()) {
      long node = queue.poll().node();
      if (settled.containsKey(node))
        continue;
      settled.put(node, via.get(node));
      if (node == target)
        break;
      for (NetworkIO.Link l : level > NetworkIO.LINK_LEVEL ? List.<NetworkIO.Link>of() : networkIO.links(node)) {
        double cost = costs.get(node) + l.cost();
        if (cost > maxCost || settled.containsKey(l.end()) || cost >= costs.getOrDefault(l.end(), Double.POSITIVE_INFINITY))
          continue;
        if (constraint != null && !constraint.isSatisfied(new LODAnalysisInfo()))
          continue;
        costs.put(l.end(), cost);
        via.put(l.end(), l);
        queue.add(new Step(cost + (h == null ? 0 : h.getHeuristicCost(l.end(), target)), l.end()));
      }
    }
    return settled;
  }

  /** The path to a settled node, back along the links it was reached by. */
  private static LogicalSubPath path(Map<Long, NetworkIO.Link> reached, long start, long end) {
    List<Long> nodes = new ArrayList<>(List.of(end)), links = new ArrayList<>();
    for (long n = end; n != start; n = reached.get(n).start()) {
      links.add(0, reached.get(n).id());
      nodes.add(0, reached.get(n).start());
    }
    return new LogicalSubPath(new LogicalPath(nodes.stream().mapToLong(Long::longValue).toArray(),
        links.stream().mapToLong(Long::longValue).toArray()));
  }
}
