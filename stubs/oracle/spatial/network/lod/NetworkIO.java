/* Stand-in for a type of Oracle's spatial network library (LOD network analysis), not used here. */
package oracle.spatial.network.lod;

import java.sql.Connection;

public class NetworkIO {
  private final Connection conn;
  private final String networkName;

  NetworkIO(Connection conn, String networkName) {
    this.conn = conn;
    this.networkName = networkName;
  }
}
