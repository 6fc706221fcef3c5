/* Stand-in for a type of Oracle's spatial network library (LOD network analysis): the step a search
 * is about to take, shown to its LODNetworkConstraint. */
package oracle.spatial.network.lod;

public class LODAnalysisInfo {
}
