/* Stand-in for a type of Oracle's spatial network library (LOD network analysis), not used here. */
package oracle.spatial.network.lod;

public class DummyLinkLevelSelector implements LinkLevelSelector {
  private final int linkLevel;

  public DummyLinkLevelSelector(int linkLevel) {
    this.linkLevel = linkLevel;
  }
}
