/* Stand-in for a type of Oracle's spatial network library (LOD network analysis): a failed network
 * read or analysis. */
package oracle.spatial.network.lod;

public class LODNetworkException extends Exception {
  public LODNetworkException(String message) {
    super(message);
  }
}
