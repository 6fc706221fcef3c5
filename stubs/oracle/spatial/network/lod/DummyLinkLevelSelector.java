/* Stand-in for a type of Oracle's spatial network library (LOD network analysis): always the same
 * link level. */
package oracle.spatial.network.lod;

public class DummyLinkLevelSelector implements LinkLevelSelector {
  private final int linkLevel;

  public DummyLinkLevelSelector(int linkLevel) {
    this.linkLevel = linkLevel;
  }

  public int getLinkLevel() {
    return linkLevel;
  }
}
