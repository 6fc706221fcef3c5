/*
 * Reads query result rows from a JDBC ResultSet in batches of up to m_batchSize rows and turns
 * each row into an array of Jena nodes, which next hands to processNodes to build the returned
 * object. Column groups come in three shapes. Five-column and two-column groups build a node
 * directly. One-column groups hold a numeric value id, which is looked up in MidtierCache or, on a
 * miss, collected and resolved in bulk against rdf_value$ through one reused prepared statement
 * with a fixed number of IN-list binds. hasNextInternal and next share m_retrievedNodes and
 * m_cursor, and a new batch is fetched only once the cursor has passed the end of the list. Error
 * 1013 ends iteration quietly in graceful-timeout mode and is rethrown as JenaException otherwise.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.jdbc.OracleConnection;
import oracle.spatial.rdf.client.cache.MidtierCache;

import org.apache.jena.graph.Node;
import org.apache.jena.shared.JenaException;

public class OracleBatchSemIterator extends OracleSemIterator {
  static SimpleLog ms_log = SimpleLog.getLog(OracleBatchSemIterator.class);
  /**
   * Nodes of the current batch; m_cursor indexes the next one to hand out, and the batch is used
   * up once m_cursor reaches the list size.
   */
  List<Node[]> m_retrievedNodes = new ArrayList<Node[]>();
  int m_cursor = 0;

  public OracleBatchSemIterator(ResultSet rs) {
    super(rs);
  }

  /**
   * Maximum number of rows pulled from the result set per retrieveNodes call.
   */
  int m_batchSize = 1000;

  /**
   * Set non-default batch size
   * 
   * @param iBatchSize
   */
  public void setBatchSize(int iBatchSize) {
    // Takes effect at the next batch fetch; a value of zero or less makes the read loop in
    // retrieveNodes run no times, so the batch comes back empty and hasNextInternal reports false.
    m_batchSize = iBatchSize;
  }

  @Override
  public void close() {
    ms_log.debug("close: start");
    // Both the row cursor and the value-lookup statement are released, and rs is nulled so later
    // hasNextInternal calls stop at the rs == null check once the current batch is used up.
    quietlyCloseResultSetAndStmt(rs);
    quietlyCloseStmt(m_batchValueStmt);
    rs = null;
    osiobs.closed();
    ms_log.debug("close: end");
  }

  @Override
  public boolean hasNextInternal() {

    if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
      ms_log.debug("hasNextInternal: start");
    }
    try {
      // Items left in the current batch are served without touching the database or the timeout
      // checks.
      if (m_retrievedNodes.size() > m_cursor) {
        return true;
      }
      if (Parameters.getInstance().isSuperVerboseOn()) {
        ms_log.debug("hasNextInternal: reached end of retrievedNodes");
      }

      // check for timeout
      if (m_bTimedOut && m_gracefulTimeout) {
        // In graceful mode a timeout seen earlier ends iteration as if the results had simply run
        // out.
        ms_log.debug("hasNextInternal: graceful timeout kicks in ");
        return false;
      }
      if (m_gracefulTimeout) {
        // Graceful mode only records whether the time is up and lets this batch proceed; the other
        // mode delegates to checkQueryExecutionTimeOut.
        m_bTimedOut = checkGracefulTimeout();
      } else {
        checkQueryExecutionTimeOut();
      }
      // reset cursor for the new batch
      m_cursor = 0;
      if (m_bHitTimeoutAlready) {
        // Whatever this throws is handled by the catch block below, like a fresh timeout.
        throwTimeoutSQLException();
      }
      if (rs == null) {
        ms_log.debug("hasNextInternal: rs is null");
        return false;
      }

      // retrieveNodes replaces m_retrievedNodes with a new list, so an empty list afterwards means
      // the result set yielded no further rows.
      retrieveNodes();
      if (m_retrievedNodes.size() != 0) {
        return true;
      }
      ms_log.debug("hasNextInternal: reached end of retrievedNodes and nothing was retrieved");
      return false;
    } catch (Exception e) {
      // On any failure both statements are released first, so the iterator cannot be resumed after
      // an error.
      quietlyCloseStmt(m_batchValueStmt);
      safeCloseAndDeregisterIfNeeded(rs);
      rs = null;

      // normal situation of query_timeout, lets pass back to user
      if (e instanceof SQLException) {
        SQLException sqle = (SQLException) e;
        // Oracle error 1013 (user-requested cancel) is treated as the query timeout: graceful mode
        // reports end of results, otherwise the observer is told and the exception is wrapped.
        if (1013 == sqle.getErrorCode()) {
          m_bHitTimeoutAlready = true;
          if (m_gracefulTimeout) {
            ms_log.debug("hasNextInternal: hit 1013 in gracefulTimeout. return false for hasNext");
            return false;
          } else {
            osiobs.hitException(sqle.getMessage());
            throw new JenaException((SQLException) e);
          }
        }
      }
      ms_log.debug("hasNextInternal: exception ", e);
      osiobs.hitException(e.getMessage());
      throw new JenaException(e);
    }
  }

  @Override
  public Object next() {

    if (ms_log.isDebugEnabled() && Parameters.getInstance().isVerboseDebugOn()) {
      ms_log.debug("next: start");
    }
    Object objReturn = null;
    try {
      // check for timeout
      if (m_retrievedNodes.size() <= m_cursor) {
        // A new batch is fetched only when the cursor has passed the end of the current one, with
        // the same timeout checks as hasNextInternal.
        if (m_gracefulTimeout) {
          m_bTimedOut = checkGracefulTimeout();
        } else {
          checkQueryExecutionTimeOut();
        }
        // reset cursor for the new batch
        m_cursor = 0;
        if (m_bHitTimeoutAlready) {
          throwTimeoutSQLException();
        }
        retrieveNodes();
      }

      // see if we have anything to retrieve
      if (m_retrievedNodes.size() == 0) {
        // nothing more to retrieve
        safeCloseAndDeregisterIfNeeded(rs);
        rs = null;
        // An empty list right after a fetch means the caller asked past the end; the result set is
        // closed before the exception is raised.
        throw new JenaException("No element in this iterator to be consumed");

      }
      Node[] nodes = m_retrievedNodes.get(m_cursor);
      // The cursor moves before processNodes runs, so a row is consumed even if building its
      // object fails.
      m_cursor++;
      Object o = processNodes(nodes);
      objReturn = o;
    } catch (SQLException sqle) {
      try {
        safeCloseAndDeregisterIfNeeded(rs);
        rs = null;
      } catch (Exception e) {
        // ignore as we are going into cleanup
      }
      quietlyCloseStmt(m_batchValueStmt);
      // normal situation of query_timeout, lets pass back to user
      if (sqle.getErrorCode() == 1013) {
        m_bHitTimeoutAlready = true;
        ms_log.debug("next: Query timeout exception(1013)");
        // objReturn is assigned only as the last step of the try block, so a graceful timeout here
        // returns null instead of throwing.
        if (m_gracefulTimeout)
          return objReturn;
      } else
        ms_log.debug("next: exception ", sqle);

      throw new JenaException(sqle);
    }
    return objReturn;

  }

  /**
   * Fills m_retrievedNodes in two passes: first it reads raw column objects row by row, collecting
   * value ids that missed the cache, then after one bulk lookup it swaps each collected Long for
   * its Node. A SQLException while reading stops the batch early, but the rows already read are
   * still turned into nodes.
   */
  private void retrieveNodes() throws SQLException, JenaException {
    SQLException sqleSavedTimeout = null;
    m_retrievedNodes = new ArrayList<Node[]>();
    List<Object[]> retrievedObjects = new ArrayList<Object[]>();
    boolean b = false;
    Object[] objects;
    Set<Long> valueIDs = new HashSet<Long>();
    int i = 0;
    for (i = 0; i < m_batchSize; i++) {
      try {
        b = nextWithTimeout();
        // Either form of end-of-data closes the result set and nulls rs, which is how callers
        // learn that no further batch exists.
        if (!b || rs.isAfterLast()) {
          safeCloseAndDeregisterIfNeeded(rs);
          if (ms_log.isDebugEnabled()) {
            ms_log.debug("retrieveNodes: exhausted RS at i:", i);
          }
          rs = null;
          break;
        }

        objects = getObjectsFromResultSet(valueIDs);
        // Rows are appended in order, so index i always equals the current list size.
        retrievedObjects.add(i, objects);
      } catch (SQLException sqle) {
        safeCloseAndDeregisterIfNeeded(rs);
        rs = null;
        ms_log.debug("retrieveNodes: hit sql exception ", sqle.getErrorCode());
        b = false;
        // A 1013 error marks the timeout so the next hasNextInternal or next call raises it
        // through throwTimeoutSQLException.
        if (1013 == sqle.getErrorCode()) {
          m_bHitTimeoutAlready = true;
        }
        sqleSavedTimeout = sqle;
        break;

      }
    }
    // limit is the number of rows actually read: with a batch size of 1000 and 250 rows left, the
    // 251st read fails at i = 250 and the loop breaks with limit 250; a full batch leaves i at
    // 1000.
    int limit = i;

    if (retrievedObjects.size() == 0) {
      // nothing to add
      quietlyCloseStmt(m_batchValueStmt);
      return;
    }

    // resolve the value ids
    Map<Long,Node> updatedMap = null;
    if (valueIDs.size() > 0) {
      for (Long id : valueIDs) {
        if (id == null || id.equals(0)) {
          throw new JenaException("Retrieving invalid ID: 0");
        }
      }
      // All cache-missed ids of the batch are resolved together here rather than one query per
      // row.
      updatedMap = getBatchValueInfo(valueIDs);
    }
    if (rs == null) {
      // Once the result set is finished, the lookup statement is no longer needed; otherwise it
      // stays prepared for the next batch.
      quietlyCloseStmt(m_batchValueStmt);
    }
    // now create nodes
    int objLength = 0;
    // Row width is taken from the first row read.
    if (limit > 0)
      objLength = retrievedObjects.get(0).length;
    for (i = 0; i < limit; i++) {
      Node[] n = new Node[objLength];
      Object obj;
      for (int k = 0; k < objLength; k++) {
        obj = retrievedObjects.get(i)[k];
        // A non-null entry that is not a Node is the Long id left by a cache miss. That id was
        // also added to valueIDs, so updatedMap exists here. An id absent from rdf_value$ leaves
        // its slot null.
        if (!(obj instanceof Node) && obj != null) {
          // The result from CONST_ONE_COL
          // Long value id and retrieved value from the VALUE$ table
          n[k] = updatedMap.get(obj);
        } else {
          // The result from TWO_COL or FIVE_COL
          n[k] = (Node) obj;
        }
      }
      // n has been filled up at this point
      m_retrievedNodes.add(n);
    }
  }

  // number of bind slots in the batched IN clause
  private final int in_clause_size = 900;

  /**
   * Builds one bind placeholder per slot, for example size 3 gives "(?,?,?)".
   */
  private String getInClauseString(int size) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < size; i++) {
      if (i == 0)
        sb.append("(");
      else
        sb.append(",");
      sb.append("?");
    }
    sb.append(")");

    return sb.toString();
  }

  /**
   * Prepared lazily on the first lookup and reused across batches; closed on exhaustion, on errors
   * and by close.
   */
  PreparedStatement m_batchValueStmt = null;

  private Map<Long,Node> getBatchValueInfo(Set<Long> valueIDs)
      throws SQLException, JenaException {
    Map<Long,Node> updatedMap = new HashMap<Long,Node>();
    String prefix = "MDSYS.";
    // With both owner and network name set, the table becomes owner.name#rdf_value$; otherwise
    // MDSYS.rdf_value$ is used.
    if (networkOwner != null && networkName != null)
      prefix = networkOwner + "." + networkName + "#";

    // The decode rewrites blank-node names to "_:" plus the text after the first 'm' found from
    // the fourth character of value_name onward.
    String GET_BATCH_VALUE_NAME_AND_TYPE = "  select "
        + "       decode(value_type,'BN',('_:'||substr(value_name, instr(value_name,'m',4)+1)), "
        + "value_name) value_name, " + "      value_type, "
        + "literal_type, " + "language_type, "
        + "long_value, value_id "
        + "     from " + prefix + "rdf_value$ "
        + "     where value_id in " + getInClauseString(in_clause_size);

    if (m_batchValueStmt == null) {
      ms_log.debug("preparing batch value stmt...");
      OracleConnection conn = getTranslator().getOracle()
          .getConnection();
      m_batchValueStmt = conn.prepareStatement(GET_BATCH_VALUE_NAME_AND_TYPE);
      ms_log.debug("preparing batch value stmt...done");
    }
    int i = 0;
    Long vid;
    for (Iterator<Long> it = valueIDs.iterator(); it.hasNext();) {
      vid = it.next();
      // Ids are sent in groups of 900: with 2000 ids the statement runs when i reaches 900 twice,
      // leaving 200 ids bound for the final run.
      m_batchValueStmt.setLong(++i, vid);
      if (Parameters.getInstance().isSuperVerboseOn())
        ms_log.debug("getBatchValueInfo: adding parameter at pos ", i);
      if (i == in_clause_size) {
        // execute the stmt
        executeAndUpdateMap(updatedMap);
        i = 0;
      }
    }
    if (i > 0) {
      // still have extras to run
      while (i < in_clause_size) {
        // Unused slots are bound to NULL; an IN list never matches NULL, so the padding adds no
        // rows. In the 2000-id example, positions 201 to 900 get NULL.
        m_batchValueStmt.setNull(++i, java.sql.Types.NUMERIC);
      }
      executeAndUpdateMap(updatedMap);
    }

    return updatedMap;
  }

  private void executeAndUpdateMap(Map<Long,Node> updatedMap)
      throws SQLException {
    String vname;
    String vtype;
    String ltype;
    String lang_type;
    Clob long_value;
    Long vid;
    String val;
    Integer idx;

    MidtierCache cache = MidtierCache.getInstance();
    ResultSet rs = null;

    try {
      ms_log.debug("executeAndUpdateMap: executing prepared stmt...");
      m_batchValueStmt.execute();
      rs = m_batchValueStmt.getResultSet();
      rs.setFetchSize(1000);
      ms_log.debug("executeAndUpdateMap: executing prepared stmt...done");
      while (rs.next()) {
        vname = rs.getString("VALUE_NAME");
        vtype = rs.getString("VALUE_TYPE");
        ltype = rs.getString("LITERAL_TYPE");
        lang_type = rs.getString("LANGUAGE_TYPE");
        long_value = rs.getClob("LONG_VALUE");
        vid = rs.getLong("VALUE_ID");
        // CLOB-valued long literals are never cached; they get a Node only for this batch.
        if (long_value != null) {
          // do not add to cache
          ms_log.debug("executeAndUpdateMap: is Clob, skipping cache insertion:");
        } else {
          idx = null;
          if (ltype != null) {
            // A literal type takes precedence over a language tag.
            idx = cache.putInTypeMap(ltype);
          } else if (lang_type != null) {
            idx = cache.putInTypeMap("@" + lang_type);
          }
          val = null;
          if (vtype.equals("UR")) {
            val = concat("<", vname, ">");
          } else if (vtype.equals("BN")) {
            val = vname;
          } else {
            val = concat("\"", vname, "\"");
          }
          cache.put(vid, val + (idx == null ? "" : idx.toString()));
          if (ms_log.isDebugEnabled())
            ms_log.debug("executeAndUpdateMap: inserted in cache:",
                val + (idx == null ? "" : idx.toString()));
        }
        Node node = createNodeFromValueInfo(vtype, ltype, lang_type, long_value, vname);
        updatedMap.put(vid, node);
        if (long_value != null)
          if (node != null)
            if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) 
              ms_log.debug("executeAndUpdateMap: long literal based node ", node.toString());
      }

      // Clearing binds before returning makes the next group start from empty parameters.
      m_batchValueStmt.clearParameters();

    } finally {
      // Only the result set is closed; the statement stays open for the next group or batch.
      quietlyCloseResultSet(rs);
    }

  }

  private String concat(String s1, String s2, String s3) {
    StringBuilder sb = new StringBuilder();
    sb.append(s1).append(s2).append(s3);
    return sb.toString();
  }

  /**
   * Reads the current row into one slot per guide entry, where idx walks JDBC columns and i walks
   * the guide. Each guide entry decides how many columns its slot consumes: five for a full value
   * (type, literal type, language, CLOB, value), two for type and value, or one for a value id.
   * For example, a guide of five-column then one-column fills slot 0 from columns 1 to 5 and slot
   * 1 from column 6.
   */
  protected Object[] getObjectsFromResultSet(Set<Long> valueIDs) throws SQLException {
    if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
      ms_log.debug("getNodesFromResultSet: start");
    }

    Object[] nodes = new Object[getGuide().size()];

    String cols;
    int i = 0;
    if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
      ms_log.debug("getNodesFromResultSet: size of nodes:" + nodes.length);
      ms_log.debug("getNodesFromResultSet: number of columns:" + numberOfColumns);
    }

    String vtype;
    String val;
    String ltyp;
    String lang;
    Clob clob;
    Object objNode;
    // idx is also advanced inside the body as extra columns are consumed, on top of the loop
    // increment.
    for (int idx = 1; idx <= numberOfColumns; idx++) {
      try {
        cols = (String) getGuide().get(i);
      } catch (IndexOutOfBoundsException iooe) {
        if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
          ms_log.debug("getNodesFromResultSet: IndexOutOfBoundsException on getGuide:" + i);
        }

        // When columns outnumber guide entries, triple iterators get a three-slot array of nulls;
        // other iterators get one only if the guide is empty, and otherwise the error propagates.
        if (this instanceof OracleBatchTripleIterator) {
          return new Node[3];
        } else {
          if (i == 0) {
            return new Node[3];
          }
          throw iooe;
        }
      }
      vtype = null;
      ltyp = null;
      lang = null;
      clob = null;
      val = null;
      objNode = null;
      if (cols.equals(OracleSemQueryPlan.CONST_FIVE_COL)) {
        vtype = rs.getString(idx); // VALUE_TYPE
        ltyp = rs.getString(++idx); // LITERAL_TYPE
        lang = rs.getString(++idx); // LANGUAGE_TYPE
        clob = rs.getClob(++idx); // LONG_VALUE
        val = rs.getString(++idx);
        objNode = createNodeFromQueryResult(vtype, ltyp, lang, clob, val);
        nodes[i++] = objNode;

      } else if (cols.equals(OracleSemQueryPlan.CONST_TWO_COL)) {
        vtype = rs.getString(idx);
        val = rs.getString(++idx);
        objNode = createNodeFromQueryResult(vtype, ltyp, lang, clob, val);
        nodes[i++] = objNode;

      } else if (cols.equals(OracleSemQueryPlan.CONST_ONE_COL)) {
        Long lVal = rs.getLong(idx);
        MidtierCache cache = MidtierCache.getInstance();
        String cacheValue = getResourceFromCache(lVal, cache);
        if (cacheValue == null) {
          // On a cache miss the raw Long is kept in the slot and queued in valueIDs; retrieveNodes
          // replaces it with the looked-up Node.
          nodes[i++] = lVal; // A Long is put into the array so that it can be used
                             // to look up in getBatchValueInfo()
          if (lVal != null)
            valueIDs.add(lVal);
        } else {
          nodes[i++] = createNodeFromCacheValue(cacheValue, cache);
        }
      }
    }
    return nodes;

  }

  // cached values look like <uri>, "literal"<typeIdx> or _:label
  private String getResourceFromCache(Long vid, MidtierCache cache) {

    // A null id is treated the same as a cache miss.
    if (vid == null) {
      return null;
    }
    String val = cache.get(vid);
    return val;
  }

  /**
   * Decodes the strings written by executeAndUpdateMap: a leading '<' means a URI with the
   * brackets stripped, "_:" means a blank node, and anything else is a quoted literal with an
   * optional type-map index after the closing quote.
   */
  private Node createNodeFromCacheValue(String val, MidtierCache cache)
      throws SQLException {
    char firstChar = val.charAt(0);

    if (firstChar == '<') {
      // URI
      return OracleUtils.createUriNode(val.substring(1, val.length() - 1),
          getTranslator());
    } else if (firstChar == '_' && val.length() > 1 && val.charAt(1) == ':') {
      // Blank node
      return OracleUtils.createBNode(val, getTranslator());
    } else {
      // Literal case
      String typeIdx = val.substring(val.lastIndexOf("\"") + 1);
      String type = null;
      String lang = null;
      if (typeIdx.length() > 0) {
        String tmp = cache.getTypeLang(Integer.valueOf(typeIdx));
        // Type-map entries starting with '@' are language tags; any other entry is a datatype.
        if (tmp.charAt(0) == '@')
          lang = tmp.substring(1, tmp.length());
        else
          type = tmp;
      }
      // For "abc"3 the length is 6 and the index text has length 1, so substring(1, 4) yields abc.
      return OracleUtils.createLiteralNode(
          val.substring(1, val.length() - 1 - typeIdx.length()), type, lang, null,
          getTranslator());
    }
  }


}
