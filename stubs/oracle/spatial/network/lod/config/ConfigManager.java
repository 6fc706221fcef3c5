/* Stand-in for a type of Oracle's spatial network library (LOD network analysis), not used here. */
package oracle.spatial.network.lod.config;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ConfigManager {
  private final Map<String, Properties> configs = new HashMap<>();

  public void loadConfig(InputStream in) throws LODConfigException {
  }

  public Properties getConfig(String networkName) {
    return configs.get(networkName);
  }
}
