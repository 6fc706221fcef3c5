/* Stand-in for a type of Oracle's spatial network library (LOD network analysis): hands out the
 * configuration, a network read from its tables (NetworkIO) and an analyst over it. */
package oracle.spatial.network.lod;

import java.sql.Connection;

import oracle.spatial.network.lod.config.ConfigManager;

public class LODNetworkManager {
  private static final ConfigManager CONFIG_MANAGER = new ConfigManager();

  public static ConfigManager getConfigManager() {
    return CONFIG_MANAGER;
  }

  public static NetworkIO getCachedNetworkIO(Connection conn, String networkName, String cacheName,
      Object partitionTableName) throws LODNetworkException {
    return new NetworkIO(conn, networkName);
  }

  public static NetworkAnalyst getNetworkAnalyst(NetworkIO networkIO) {
    return new NetworkAnalyst(networkIO);
  }
}
