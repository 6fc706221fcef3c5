/* Stand-in for a type of Oracle's spatial network library (LOD network analysis): the result of an
 * analysis, here always a whole path. */
package oracle.spatial.network.lod;

public class LogicalSubPath {
  private final LogicalPath referencePath;

  public LogicalSubPath(LogicalPath referencePath) {
    this.referencePath = referencePath;
  }

  public LogicalPath getReferencePath() {
    return referencePath;
  }
}
