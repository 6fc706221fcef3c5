/* Stand-in for a type of Oracle's spatial network library (LOD network analysis): a node where an
 * analysis starts or ends. */
package oracle.spatial.network.lod;

public class PointOnNet {
  private final long nodeId;

  public PointOnNet(long nodeId) {
    this.nodeId = nodeId;
  }

  public long getNodeId() {
    return nodeId;
  }
}
