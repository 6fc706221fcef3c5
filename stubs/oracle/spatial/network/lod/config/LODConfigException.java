/* Stand-in for a type of Oracle's spatial network library (LOD network analysis): a configuration
 * that cannot be read. */
package oracle.spatial.network.lod.config;

public class LODConfigException extends Exception {
  public LODConfigException(String message) {
    super(message);
  }
}
