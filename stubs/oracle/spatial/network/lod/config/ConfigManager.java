/* Stand-in for a type of Oracle's spatial network library (LOD network analysis): reads the XML
 * configuration (root LODConfigs, one <network name="..."> element a network) and gives a
 * network's element. */
package oracle.spatial.network.lod.config;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConfigManager {
  private Element configs;

  /** Reads a configuration; null (none on the class path) keeps the one read before, if any. */
  public void loadConfig(InputStream in) throws LODConfigException {
    if (in == null)
      return;
    try (in) {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      if (!root.getTagName().equals("LODConfigs"))
        throw new LODConfigException("not a network configuration: " + root.getTagName());
      configs = root;
    } catch (ParserConfigurationException | SAXException | IOException e) {
      throw new LODConfigException("cannot read the network configuration: " + e.getMessage());
    }
  }

  /** The network's element of the configuration, or null. */
  public Element getConfig(String networkName) {
    NodeList networks = configs == null ? null : configs.getElementsByTagName("network");
    for (int i = 0; networks != null && i < networks.getLength(); i++)
      if (((Element) networks.item(i)).getAttribute("name").equals(networkName))
        return (Element) networks.item(i);
    return null;
  }
}
