/* Stand-in for a type of Oracle's spatial network library (LOD network analysis): picks the link
 * level a search runs on; links below that level are not followed. */
package oracle.spatial.network.lod;

public interface LinkLevelSelector {
  int getLinkLevel();
}
