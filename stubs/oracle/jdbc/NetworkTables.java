/*
 * Part of the stand-in for the Oracle database (see OracleDriver): the statements of the network
 * analyst over a semantic model. Its node and link tables are plain H2 tables (the storage clauses
 * are dropped), the user's USER_SDO_NETWORK_METADATA is a table made on first use, and
 * SDO_NET.LOGICAL_POWERLAW_PARTITION fills a partition table (NODE_ID, PARTITION_ID, LINK_LEVEL):
 * each partition grows breadth-first from the best-linked node not yet placed, up to the given
 * number of nodes. No log file is written.
 */
package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class NetworkTables {
  private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
  static final Pattern STATEMENT = Pattern.compile("^\\s*create\\s+(table|index)\\s+\\w+\\s+(on\\s+\\w+\\s*\\(\\w+\\)\\s+)?"
      + "nologging\\s|\\buser_sdo_network_metadata\\b|^\\s*begin\\s+sdo_net\\.logical_powerlaw_partition\\s*\\(", FLAGS);
  private static final Pattern TABLE = Pattern.compile("^\\s*create\\s+table\\s+(\\w+)\\s+nologging\\s.*?\\sas\\s+(select\\b.*)$", FLAGS);
  private static final Pattern INDEX = Pattern.compile("^\\s*(create\\s+index\\s+\\w+\\s+on\\s+\\w+\\s*\\(\\w+\\))\\s+nologging\\s.*$", FLAGS);
  private static final Pattern PARTITION = Pattern.compile("^\\s*begin\\s+sdo_net\\.logical_powerlaw_partition\\s*\\(", FLAGS);
  private static final Pattern METADATA = Pattern.compile("\\buser_sdo_network_metadata\\b", FLAGS);

  /** As SemanticNetwork.route, for a statement that STATEMENT finds. */
  static Object route(StandInStatement st, String text) throws SQLException {
    Matcher m;
    if ((m = StandInStatement.match(TABLE, text)) != null)
      return "create table " + m.group(1) + " as " + m.group(2);
    if ((m = StandInStatement.match(INDEX, text)) != null)
      return m.group(1);
    if (PARTITION.matcher(text).find())
      return partition(st);
    if (!METADATA.matcher(text).find())
      return null;
    try (Statement s = st.conn.h2.createStatement()) {
      if (!s.executeQuery("SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = CURRENT_SCHEMA"
          + " AND TABLE_NAME = 'USER_SDO_NETWORK_METADATA'").next())
        s.execute("CREATE TABLE USER_SDO_NETWORK_METADATA (NETWORK VARCHAR2(128) PRIMARY KEY, NODE_TABLE_NAME VARCHAR2(128),"
            + " LINK_TABLE_NAME VARCHAR2(128), NETWORK_CATEGORY VARCHAR2(12), LINK_DIRECTION VARCHAR2(12),"
            + " LINK_COST_COLUMN VARCHAR2(1024))");
    }
    return text;
  }

  /** Binds: network, partition table, max nodes a partition, log folder, log file, link level, open mode. */
  private static int partition(StandInStatement st) throws SQLException {
    String[] meta = new String[2];
    try (PreparedStatement ps = st.conn.h2.prepareStatement(
        "SELECT NODE_TABLE_NAME, LINK_TABLE_NAME FROM USER_SDO_NETWORK_METADATA WHERE NETWORK = ?")) {
      ps.setString(1, st.stringBind(1));
      ResultSet rs = ps.executeQuery();
      if (!rs.next())
        throw new SQLException("ORA-13385: network " + st.stringBind(1) + " does not exist", "42000", 13385);
      for (int i = 0; i < 2; i++)
        meta[i] = rs.getString(i + 1);
    }
    Map<Long, List<Long>> next = new HashMap<>();
    try (Statement s = st.conn.h2.createStatement()) {
      ResultSet rs = s.executeQuery("SELECT NODE_ID FROM " + meta[0]);
      while (rs.next())
        next.put(rs.getLong(1), new ArrayList<>());
      rs = s.executeQuery("SELECT START_NODE_ID, END_NODE_ID FROM " + meta[1]);
      while (rs.next()) { // links are followed both ways when a partition grows
        next.get(rs.getLong(1)).add(rs.getLong(2));
        next.get(rs.getLong(2)).add(rs.getLong(1));
      }
    }
    List<Long> hubs = new ArrayList<>(next.keySet());
    hubs.sort((a, b) -> next.get(a).size() != next.get(b).size() ? next.get(b).size() - next.get(a).size() : Long.compare(a, b));
    Map<Long, Integer> placed = new HashMap<>();
    int max = Integer.parseInt(st.stringBind(3)), partition = 0;
    for (Long hub : hubs) {
      if (placed.containsKey(hub))
        continue;
      partition++;
      ArrayDeque<Long> queue = new ArrayDeque<>(List.of(hub));
      for (int size = 0; size < max && !queue.isEmpty(); ) {
        Long n = queue.poll();
        if (placed.putIfAbsent(n, partition) == null) {
          size++;
          queue.addAll(next.get(n));
        }
      }
    }
    String table = st.stringBind(2);
    try (Statement s = st.conn.h2.createStatement()) {
      s.execute("CREATE TABLE IF NOT EXISTS " + table + " (NODE_ID NUMBER, PARTITION_ID NUMBER, LINK_LEVEL NUMBER)");
    }
    try (PreparedStatement del = st.conn.h2.prepareStatement("DELETE FROM " + table + " WHERE LINK_LEVEL = ?");
        PreparedStatement ins = st.conn.h2.prepareStatement("INSERT INTO " + table + " VALUES (?, ?, ?)")) {
      del.setString(1, st.stringBind(6));
      del.executeUpdate();
      for (Map.Entry<Long, Integer> e : placed.entrySet()) {
        ins.setLong(1, e.getKey());
        ins.setInt(2, e.getValue());
        ins.setString(3, st.stringBind(6));
        ins.addBatch();
      }
      ins.executeBatch();
    }
    return 0;
  }
}
