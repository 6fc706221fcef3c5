/* Stand-in for a type of Oracle's spatial network library (LOD network analysis): a path as the ids
 * of its nodes (start and end included) and of its links. */
package oracle.spatial.network.lod;

public class LogicalPath {
  private final long[] nodeIds;
  private final long[] linkIds;

  public LogicalPath(long[] nodeIds, long[] linkIds) {
    this.nodeIds = nodeIds;
    this.linkIds = linkIds;
  }

  public long[] getNodeIds() {
    return nodeIds;
  }

  public long[] getLinkIds() {
    return linkIds;
  }
}
