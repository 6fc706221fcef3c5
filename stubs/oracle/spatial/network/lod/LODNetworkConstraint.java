/* Stand-in for a type of Oracle's spatial network library (LOD network analysis), not used here. */
package oracle.spatial.network.lod;

public interface LODNetworkConstraint {
  boolean isSatisfied(LODAnalysisInfo info);

  int getNumberOfUserObjects();

  int[] getUserDataCategories();

  boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo info);

  void reset();

  void setNetworkAnalyst(NetworkAnalyst analyst);
}
