/* Stand-in for a type of Oracle's spatial network library (LOD network analysis): a search follows
 * a link only when the constraint is satisfied by that step; it is reset before each search. */
package oracle.spatial.network.lod;

public interface LODNetworkConstraint {
  boolean isSatisfied(LODAnalysisInfo info);

  void reset();

  void setNetworkAnalyst(NetworkAnalyst analyst);
}
