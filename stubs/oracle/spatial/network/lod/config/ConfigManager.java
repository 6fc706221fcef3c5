/* Stand-in for a type of Oracle's spatial network library (LOD network analysis), not used here. */
package oracle.spatial.network.lod.config;

import java.io.InputStream;
import java.util.Properties;

public class ConfigManager {

  /** The stand-in keeps no network configuration. */
  public void loadConfig(InputStream in) throws LODConfigException {
  }

  public Properties getConfig(String networkName) {
    return null;
  }
}
