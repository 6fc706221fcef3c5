/* Stand-in for a type of Oracle's spatial network library (LOD network analysis): a logical network
 * read once, on creation, from the node and link tables that USER_SDO_NETWORK_METADATA names for it
 * and kept in memory. An undirected network has each link both ways; every link is on level 1. */
package oracle.spatial.network.lod;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkIO {
  static final int LINK_LEVEL = 1;

  record Link(long id, long start, long end, double cost) {
  }

  private final String networkName;
  private final Map<Long, List<Link>> links = new HashMap<>();

  NetworkIO(Connection conn, String networkName) throws LODNetworkException {
    this.networkName = networkName;
    try (PreparedStatement ps = conn.prepareStatement("select node_table_name, link_table_name, link_direction,"
        + " link_cost_column from user_sdo_network_metadata where network = ?")) {
      ps.setString(1, networkName);
      ResultSet meta = ps.executeQuery();
      if (!meta.next())
        throw new LODNetworkException("network " + networkName + " is not in user_sdo_network_metadata");
      try (Statement s = conn.createStatement()) {
        ResultSet rs = s.executeQuery("select node_id from " + meta.getString(1));
        while (rs.next())
          links.put(rs.getLong(1), new ArrayList<>());
        rs = s.executeQuery("select link_id, start_node_id, end_node_id, " + meta.getString(4) + " from " + meta.getString(2));
        boolean undirected = "UNDIRECTED".equalsIgnoreCase(meta.getString(3));
        while (rs.next()) {
          Link l = new Link(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getDouble(4));
          links.get(l.start()).add(l);
          if (undirected)
            links.get(l.end()).add(new Link(l.id(), l.end(), l.start(), l.cost()));
        }
      }
    } catch (SQLException e) {
      throw new LODNetworkException("cannot read network " + networkName + ": " + e.getMessage());
    }
  }

  /** The links that leave a node of the network. */
  List<Link> links(long nodeId) throws LODNetworkException {
    List<Link> out = links.get(nodeId);
    if (out == null)
      throw new LODNetworkException("node " + nodeId + " is not in network " + networkName);
    return out;
  }
}
