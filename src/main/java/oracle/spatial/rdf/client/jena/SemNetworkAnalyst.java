/*
 * Builds an Oracle Spatial logical network over the triples of a semantic graph and runs network
 * analyses on it: within-cost, Dijkstra and A* shortest path. Construction flushes the graph's
 * pending changes and derives every table, index and network name from the model name. It
 * optionally drops earlier objects, then init creates a node table with dense IDs, a link table,
 * their indexes and optional partial tables, registers the network metadata, and obtains the
 * cached network IO and analyst. Each analysis turns Jena nodes into value IDs (getNodeID) and
 * then into network IDs (mapNodeIDs), runs the analyst, and maps the result back through
 * processLogicalSubPath, mapBackLinkIDs, mapBackNodeIDs and getJenaNode. buildSurroundingSubGraph
 * and generateDOT then turn a path and its neighbours into an in-memory model and an optional DOT
 * drawing.
 */
package oracle.spatial.rdf.client.jena;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.sql.CallableStatement;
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

import oracle.jdbc.OraclePreparedStatement;
import oracle.spatial.network.lod.DummyCostFunction;
import oracle.spatial.network.lod.DummyLinkLevelSelector;
import oracle.spatial.network.lod.HeuristicCostFunction;
import oracle.spatial.network.lod.LODAnalysisInfo;
import oracle.spatial.network.lod.LODNetworkConstraint;
import oracle.spatial.network.lod.LODNetworkException;
import oracle.spatial.network.lod.LODNetworkManager;
import oracle.spatial.network.lod.LinkLevelSelector;
import oracle.spatial.network.lod.LogicalPath;
import oracle.spatial.network.lod.LogicalSubPath;
import oracle.spatial.network.lod.NetworkAnalyst;
import oracle.spatial.network.lod.NetworkIO;
import oracle.spatial.network.lod.PointOnNet;
import oracle.spatial.network.lod.config.LODConfigException;
import oracle.spatial.util.Logger;

import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.shared.JenaException;
import org.apache.jena.shared.PrefixMapping;

/**
 * Logical Network Analyst for the Graph (Model) Table
 * */

public class SemNetworkAnalyst {

  /**
   * Shared class log; the static initializer below also reads its enabled level to choose a global
   * level for the spatial network Logger.
   */
  static SimpleLog ms_log = SimpleLog.getLog(SemNetworkAnalyst.class);

  // class members
  private GraphOracleSem m_gos;
  /**
   * Database wrapper taken from the graph in the constructor; every statement this class runs, DDL
   * and queries alike, goes through its connection.
   */
  private Oracle m_oracle;
  /**
   * Registered in user_sdo_network_metadata and used as the configuration and IO key for the LOD
   * manager; the constructor gives directed and undirected networks different suffixes, so both
   * can exist for one model.
   */
  private String m_szNetworkName;             // name of the logical network
  /**
   * Table built by init from the model's triples, pairing each original value ID (orig_id) with a
   * dense rownum-based node_id used by the network.
   */
  private String m_szNodeViewName;            // name of the node view
  private String m_szNodeTableName;           // name of the node table
  /**
   * Table of links whose endpoints are the dense node IDs of the node table, with the predicate
   * value ID kept as orig_link_id.
   */
  private String m_szLinkViewName;            // name of the link view
  /**
   * Partition table name used by the no-argument createPowerlawPartition.
   */
  private String m_szDefaultPowerlawPartitionTabName;   // partition table
  /**
   * Analyst and IO are both set at the end of init and are cleared by close, so analysis calls
   * depend on init having finished.
   */
  private NetworkAnalyst m_analyst;
  private NetworkIO m_networkIO;

  // various getters
  void setDefaultPowerlawPartitionTabName(String name) {
    m_szDefaultPowerlawPartitionTabName = name;
  }
 
  public String getDefaultPowerlawPartitionTabName() {
    return m_szDefaultPowerlawPartitionTabName;
  }

  void setNetworkName(String name) {
    m_szNetworkName = name;
  }

  public String getNetworkName() {
    return m_szNetworkName;
  }

  /**
   * Node table made only of the endpoints of the partial link table; it is created and registered
   * only when a positive link limit is given.
   */
  private String m_szPartialNodeViewName = null;
  void setPartialNodeViewName(String name) {
    m_szPartialNodeViewName = name;
  }

  public String getPartialNodeViewName() {
    return m_szPartialNodeViewName;
  }

  void setNodeViewName(String name) {
    m_szNodeViewName = name;
  }

  public String getNodeViewName() {
    return m_szNodeViewName;
  }


  // name of the B+ index created on the node view
  private String m_szNodeIdx1 = null;
  private void setNodeIdx1Name(String name) {
    m_szNodeIdx1 = name;
  }

  public String getNodeIdx1Name() {
    return m_szNodeIdx1;
  }

  // name of the B+ index created on the node view
  private String m_szNodeIdx2 = null;
  private void setNodeIdx2Name(String name) {
    m_szNodeIdx2 = name;
  }

  public String getNodeIdx2Name() {
    return m_szNodeIdx2;
  }

  // name of the B+ index created on the link view
  private String m_szLinkIdx = null;
  private void setLinkIdxName(String name) {
    m_szLinkIdx = name;
  }

  public String getLinkIdxName() {
    return m_szLinkIdx;
  }

  void setNodeTableName(String name) {
    m_szNodeTableName = name;
  }

  public String getNodeTableName() {
    return m_szNodeTableName;
  }

  void setLinkViewName(String name) {
    m_szLinkViewName = name;
  }

  public String getLinkViewName() {
    return m_szLinkViewName;
  }

  /**
   * Link table holding at most m_lLimit rows copied from the full link table; it is built only
   * when the limit is positive.
   */
  private String m_szPartialLinkViewName = null;

  void setPartialLinkViewName(String name) {
    m_szPartialLinkViewName = name;
  }

  public String getPartialLinkViewName() {
    return m_szPartialLinkViewName;
  }

  /**
   * Returns a single space so the DDL builders can always append it without producing adjacent
   * keywords.
   */
  private String getTablespaceClause() {
    // TODO: change the clause to a parameter
    return " ";
  }

  /**
   * Maps the graph's degree of parallelism onto a DDL clause: a DOP of -1 gives a blank, 0 gives "
   * parallel " (left to the database), and 4 gives " parallel 4". The leading and trailing spaces
   * keep the clause apart from the surrounding SQL.
   */
  private String getParallelClause() {
    // parallel N or parallel or nothing
    int iDOP = m_gos.getDOP();
    if (iDOP < 0)
      return " ";
    if (iDOP == 0)
      return " parallel ";

    return " parallel " + Integer.toString(iDOP);

  }

  /**
   * Produces the select-list expression for the link table's cost column. Without a mapping every
   * link costs 1; with one, the Jena node keys are first turned into value IDs so the expression
   * can test the link's p_value_id, meaning costs are assigned per predicate.
   */
  private CharSequence buildCostColumn(Map<Node, Double> costMapping)
  {
    if (costMapping == null)
      return " 1 cost ";

    // build the id based cost mapping
    Map<Long, Double> mapIdBased = new HashMap();
    Set<Node> setNodes = costMapping.keySet();
    Iterator<Node> itNodes = setNodes.iterator();
    while(itNodes.hasNext())
    {
      Node node = itNodes.next();
      // A node that cannot be resolved, whether through an SQL error or the unchecked exception
      // getNodeID throws when nothing matches, is only logged and left out, so links with that
      // predicate fall back to the default cost.
      try
      {
        long lID = getNodeID(node);
        mapIdBased.put(lID, costMapping.get(node));
        if (ms_log.isDebugEnabled())
          ms_log.debug("buildCostColumn: map Node ID " + lID +" => " + mapIdBased.get(lID));
      }
      catch (Throwable t)
      {
        if (ms_log.isDebugEnabled())
          ms_log.debug("buildCostColumn: cannot get node ID  for ", node);
      }
    }

    // The ID map, the default cost of 1 and the column name p_value_id are handed to the shared
    // clause builder; the resulting expression is then aliased below.
    CharSequence cs = OracleUtils.buildBinarySearchClause(mapIdBased, ms_dDefaultCost, "p_value_id");
    StringBuilder sb = new StringBuilder(cs);
    // The alias must be "cost" because init registers COST as the network's link cost column.
    sb.append(" cost ");
    String szCostMapping = sb.toString();
    ms_log.debug("buildCostColumn: cost mapping expression ", szCostMapping);
    return szCostMapping;
  }

  // default cost for the above cost mapping.
  static private final Double ms_dDefaultCost;
  
  // default for max number of Nodes from the power law partition
  private int m_iDefaultMaxNodes = 50000;

  // get  m_iDefaultMaxNodes;
  public int getDefaultMaxNodes() {
    return m_iDefaultMaxNodes;
  }

  // set m_iDefaultMaxNodes
  void setDefaultMaxNodes(int defaultMaxNodes) {
    // The new value is read only by the no-argument createPowerlawPartition; calls that pass
    // maxNumNodes explicitly ignore it.
    if (ms_log.isDebugEnabled())
      ms_log.debug("setDefaultMaxNodes: new defaultMaxNodes is ", Integer.toString(defaultMaxNodes));

    m_iDefaultMaxNodes = defaultMaxNodes;
  }

  // create a power law partition using the network name [default]
  public void createPowerlawPartition() throws SQLException {
    // Delegates with the default partition table, the default maximum of 50000 nodes unless
    // changed, no log location or file, link level 1 and open mode "a".
    ms_log.debug("createPowerlawPartition: starts");
    createPowerlawPartition(getDefaultPowerlawPartitionTabName(), getDefaultMaxNodes(), null, null, 1, "a");
  }

  // create a power law partition using the network name
  public void createPowerlawPartition(String partitionTabName, int maxNumNodes,
                                      String logLoc, String logFile, 
                                      int linkLevel, String openMode) throws SQLException {
    if (ms_log.isDebugEnabled())
    {
      ms_log.debug("createPowerlawPartition: starts");
      ms_log.debug("createPowerlawPartition: maxNumNodes " + maxNumNodes + ", linkLevel " + linkLevel+ ", openMode " + openMode );
    }

    CallableStatement ops = null;
    try
    {
      // call the procedure through a PL/SQL block
      String szStmt = " begin " +
                      "SDO_NET.LOGICAL_POWERLAW_PARTITION" +
                      "(network =>?, partition_table_name=>?, max_num_nodes=>?, log_loc=>?, log_file=>?, link_level=>?, open_mode=>?); end;";
      ms_log.debug("createPowerlawPartition: stmt ", szStmt);

      // The seven binds follow the order of the named arguments in the PL/SQL block; the network
      // name comes from the constructor, so this is meant to run on a built instance.
      ops = m_oracle.getConnection().prepareCall(szStmt);
      ops.setString(1, getNetworkName());
      ops.setString(2, partitionTabName);
      ops.setInt(3, maxNumNodes);
      ops.setString(4, logLoc);
      ops.setString(5, logFile);
      ops.setInt(6, linkLevel);
      ops.setString(7, openMode);

      ms_log.debug("createPowerlawPartition: starts executing");
      ops.execute();
    }
    finally
    {
      // Runs whether or not execute threw, so the callable statement is released while any
      // SQLException still propagates to the caller.
      OracleSemIterator.quietlyCloseStmt(ops);
    }
    
    ms_log.debug("createPowerlawPartition: done");
  }

  // executes an update and return the exception if applicable
  private SQLException executeUpdateAndKeepException(String statement, boolean quiet, SQLException sqleIn)
  {
    // Lets several cleanup statements run in sequence without stopping at the first failure. On
    // success, or when quiet, the incoming exception is returned unchanged; otherwise the new
    // failure replaces it, so the caller ends up holding the latest error.
    SQLException sqleRet = sqleIn;
    try
    {
      m_oracle.executeUpdate(statement);
    }
    catch (SQLException sqle)
    {
      if (quiet)
        ms_log.debug("executeUpdateAndKeepException: keep quiet");
      else
      {
        ms_log.debug("executeUpdateAndKeepException: exception ",sqle);
        sqleRet = sqle;
      }      
    }

    return sqleRet;
  }

  // clean up the network metadata
  public void cleanupNetworkMetadata(boolean quiet) throws SQLException {
    ms_log.debug("cleanupNetworkMetadata: starts");
    try {
      // Removes the row that init inserts; in quiet mode a failure is only logged, which lets the
      // constructor's cleanup run when the network was never registered.
      m_oracle.executeUpdateWithArg("delete from user_sdo_network_metadata where " +
                                    "network = ?", getNetworkName());

    }
    catch (SQLException sqle) {
      ms_log.debug("cleanupNetworkMetadata: exception ",sqle);
      if (!quiet)
        throw sqle;
    }
  }

  // clean up the node metadata
  public void cleanupNodeMetadata(boolean quiet) throws SQLException {
    ms_log.debug("cleanupNodeMetadata: starts");
    SQLException sqle = null;
    // Both drops are always attempted even if the first fails; with quiet set the kept exception
    // stays null, and otherwise the last failure is thrown after both have run.
    sqle = executeUpdateAndKeepException("drop table " + getNodeViewName(), quiet, sqle);
    sqle = executeUpdateAndKeepException("drop table " + getPartialNodeViewName(), quiet, sqle);
    if (!quiet && sqle != null)
      throw sqle;
  }

  // clean up the link metadata
  public void cleanupLinkMetadata(boolean quiet) throws SQLException {
    ms_log.debug("cleanupLinkMetadata: starts");
    SQLException sqle = null;
    // Same pattern as the node cleanup, for the full and partial link tables; dropping a table
    // also drops the indexes built on it.
    sqle = executeUpdateAndKeepException("drop table " + getLinkViewName(), quiet, sqle);
    sqle = executeUpdateAndKeepException("drop table " + getPartialLinkViewName(), quiet, sqle);
    if (!quiet && sqle != null)
      throw sqle;
  }


  // top K links
  private long m_lLimit = 0;

  // directed graph or not
  private boolean m_bDirected = true;

  // internal constructor
  private SemNetworkAnalyst(GraphOracleSem gos, boolean directed, long limit) throws SQLException,
  LODConfigException, LODNetworkException
  {
    // A limit of 0 or less builds the network over every link; a positive limit switches the
    // registered network to the partial tables.
    this(gos, directed, limit, false);
  }

  // internal constructor
  private SemNetworkAnalyst(GraphOracleSem gos, boolean directed, long limit, boolean cleanup) throws SQLException,
  LODConfigException, LODNetworkException
  {
    // Cleanup defaults to false here, so tables left by an earlier run are reused as they are
    // rather than rebuilt.
    this(gos, directed, limit, cleanup, null);
  }  
  // internal constructor
  private SemNetworkAnalyst(GraphOracleSem gos, boolean directed, long limit, boolean cleanup,
                            Map<Node, Double> costMapping) throws SQLException,
  LODConfigException, LODNetworkException {

    ms_log.debug("SemNetworkAnalyst: constructor starts");

    m_gos = gos;
    m_lLimit = limit;
    m_bDirected = directed;

    // TODO: for now, just force the model to be flushed.
    gos.flushAdd();
    // Together with the add flush above, this makes the database rows match the in-memory graph
    // before init copies them into the network tables.
    gos.flushDelete();

    // different names for undirected and directed networks
    if (!m_bDirected)
      setNetworkName(gos.getModelName() + "_SN");
    else
      setNetworkName(gos.getModelName() + "_SND");

    // All derived names share the model name as prefix, so two instances on the same model with
    // the same direction operate on the same tables and metadata row.
    setNodeViewName(gos.getModelName() + "_SNN");
    setNodeIdx1Name(gos.getModelName() + "_NX1");
    setNodeIdx2Name(gos.getModelName() + "_NX2");
    setNodeTableName(gos.getModelName() + "_SNT");
    setLinkViewName(gos.getModelName() + "_SNL");
    setLinkIdxName(gos.getModelName() + "_LX1");
    setPartialLinkViewName(gos.getModelName() + "_SNS");
    setPartialNodeViewName(gos.getModelName() + "_SNK");
    setDefaultPowerlawPartitionTabName(gos.getModelName() + "_SNP");

    // The connection wrapper has to be set before cleanup and init, because both issue statements
    // through it.
    m_oracle = gos.getOracle();

    // clean up everything
    if (cleanup)
    {
      ms_log.debug("SemNetworkAnalyst: constructor starts cleanup");
      // Every cleanup call is quiet, so objects that do not exist yet do not stop construction.
      cleanupNodeMetadata(true);
      cleanupLinkMetadata(true);
      cleanupNetworkMetadata(true);
    }
    else
      ms_log.debug("SemNetworkAnalyst: constructor done with cleanup");

    // Because init skips any object whose name is already in use, a changed cost mapping or
    // changed model data only takes effect when cleanup was requested.
    init(costMapping);

  } // end of constructor

  // Note: may not be correct for an alt graph
  // TODO: have a static function to get an instance on an alt graph
  public void init(Map<Node, Double> costMapping) throws SQLException, LODConfigException, LODNetworkException {

    // keep the prefix of the network-related entities
    String prefix = "MDSYS."; // just a default

    if (m_gos != null && m_gos.getOracleModelBase() != null)
      prefix = m_gos.getOracleModelBase().getNetworkPrefix();

    // Each create step below is tolerant: the error for a name already in use is logged and
    // skipped, and any other SQLException aborts init.
    try
    {
      ms_log.debug("init: constructor node view starts");
      StringBuilder sb = new StringBuilder();
      sb.append("create table ").append(getNodeViewName().trim()).
        append(" nologging " + Parameters.getInstance().getAdvancedCompressOption() + " ").
        append(getTablespaceClause()).
        append(" ").append(getParallelClause()).
        append(" as select t.node_id orig_id, rownum AS node_id from (").
        append(" select start_node_id node_id from ( ");
      // The graph appends the row source for its models and entailment; it is appended twice
      // because the union reads subjects from one copy and objects from the other. The union
      // removes duplicates, so each value gets exactly one rownum node_id.
      m_gos.addModelsAndEntailment(sb, false, true);
      sb.append(" ) union ");
      sb.append(" select canon_end_node_id node_id from ( ");
      m_gos.addModelsAndEntailment(sb, false, true);
      sb.append(" )) t ");

      ms_log.debug("init: node table creation stmt ", sb.toString());

      // Example: subjects {5, 9} and objects {9, 12} yield three rows, with orig_id 5, 9 and 12
      // each paired with a distinct node_id from 1 to 3.
      m_oracle.executeUpdate(sb.toString());
    }
    catch (SQLException sqle)
    {
      // TODO: define a constant:: table already exists
      if (Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT != sqle.getErrorCode())
        throw sqle;
      
      ms_log.debug("init: constructor: node view already there. Skip.");
    }

    // The orig_id index serves mapNodeIDs, which looks up network IDs by original value ID.
    try
    {
      ms_log.debug("init: constructor Node index starts");
      StringBuilder sb = new StringBuilder();
      sb.append("create index  ").
        append(getNodeIdx1Name().trim()).
        append(" on ").
        append(getNodeViewName()).
        append("(orig_id)").
        append(" nologging ").
        append(getTablespaceClause()).
        append(" ").
        append(getParallelClause());

      m_oracle.executeUpdate(sb.toString());
    }
    catch (SQLException sqle)
    {
      // TODO: define a constant :: object already exists(idx)
      if (Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT != sqle.getErrorCode())
        throw sqle;

      ms_log.debug("init: constructor: Node IDX1 already there. Skip.");
    }

    // The node_id index serves mapBackNodeIDs, the reverse lookup from network IDs to original
    // value IDs.
    try
    {
      ms_log.debug("init: constructor Node index starts");
      StringBuilder sb = new StringBuilder();
      sb.append("create index  ").
        append(getNodeIdx2Name().trim()).
        append(" on ").
        append(getNodeViewName()).
        append("(node_id)").
        append(" nologging ").
        append(getTablespaceClause()).
        append(" ").
        append(getParallelClause());

      m_oracle.executeUpdate(sb.toString());
    }
    catch (SQLException sqle)
    {
      // TODO: define a constant :: object already exists(idx)
      if (Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT != sqle.getErrorCode())
        throw sqle;

      ms_log.debug("init: constructor: Node IDX2 already there. Skip.");
    }


    try
    {
      ms_log.debug("init: constructor link view starts");
      StringBuilder sb = new StringBuilder();
      // Each triple becomes one link: rownum gives link_id, both endpoints are replaced by dense
      // node IDs, the cost expression comes from buildCostColumn, and the predicate ID is kept as
      // orig_link_id together with the original subject and object IDs.
      sb.
        append("create table  ").
        append(getLinkViewName().trim()).
        append(" nologging " + Parameters.getInstance().getAdvancedCompressOption() + " ").
        append(getTablespaceClause()).
        append(" ").
        append(getParallelClause()).
        append(" as ").
        append(" select nv1.node_id start_node_id, rownum link_id, nv2.node_id end_node_id, ").
        append(buildCostColumn(costMapping)).
        append(", p_value_id orig_link_id, inner.start_node_id org_sid, inner.canon_end_node_id org_oid from ( ");

      m_gos.addModelsAndEntailment(sb, false, true);

      // The inner joins against the node table on both ends translate the original IDs; the node
      // table was built from the same triples, so every triple finds both endpoints.
      sb.append(" ) inner, ").
        append(getNodeViewName()).
        append("  nv1, ").
        append(getNodeViewName()).
        append("  nv2  ").
        append(" where inner.start_node_id     = nv1.orig_id").
        append("   and inner.canon_end_node_id = nv2.orig_id");

      ms_log.debug("init: constructor non-mapping based link view ", sb.toString());
      m_oracle.executeUpdate(sb.toString());
    }
    catch (SQLException sqle)
    {
      // TODO: define a constant
      if (Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT != sqle.getErrorCode())
        throw sqle;

      ms_log.debug("init: constructor: link view already there. Skip.");
    }

    // The link_id index serves mapBackLinkIDs when a path's links are turned back into predicates.
    try
    {
      ms_log.debug("init: constructor link index starts");
      StringBuilder sb = new StringBuilder();
      sb.append("create index  ").
        append(getLinkIdxName().trim()).
        append(" on ").
        append(getLinkViewName()).
        append("(link_id)").
        append(" nologging ").
        append(getTablespaceClause()).
        append(" ").
        append(getParallelClause());
      
      m_oracle.executeUpdate(sb.toString());
    }
    catch (SQLException sqle)
    {
      // TODO: define a constant
      if (Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT != sqle.getErrorCode())
        throw sqle;

      ms_log.debug("init: constructor: link index already there. Skip.");
    }

    // partial link view
    try
    {
      // With a limit of 3, the partial table receives the first three rows rownum returns from the
      // link table, with no ordering applied.
      ms_log.debug("init: constructor partial link view starts");
      StringBuilder sb = new StringBuilder();
      sb.
        append("create table  ").
        append(getPartialLinkViewName().trim()).
        append(" nologging " + Parameters.getInstance().getAdvancedCompressOption() + " ").
        append(getTablespaceClause()).
        append(" ").
        append(getParallelClause()).
        append(" as ").
        append(" select * from ").
        append(getLinkViewName());

      if (m_lLimit > 0)
        sb.append(" where rownum <= ").append(m_lLimit);

      ms_log.debug("init: constructor partital link view ", sb.toString());
      // When no limit is set the statement is only logged, never run, and the partial table stays
      // absent.
      if (m_lLimit > 0)
        m_oracle.executeUpdate(sb.toString());
      else
        ms_log.debug("init: skip partial link creation");
    }
    catch (SQLException sqle)
    {
      // TODO: define a constant
      if (Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT != sqle.getErrorCode())
        throw sqle;

      ms_log.debug("init: constructor: partital link view already there. Skip.");
    }

    // partial node view
    try
    {
      // Built from the start and end node IDs of the partial links, so the partial network
      // contains exactly the nodes its links touch.
      ms_log.debug("init: constructor partital node view starts");
      StringBuilder sb = new StringBuilder();
      sb.
        append("create table ").
        append(getPartialNodeViewName().trim()).
        append(" nologging " + Parameters.getInstance().getAdvancedCompressOption() + " ").
        append(getTablespaceClause()).
        append(" ").
        append(getParallelClause()).
        append(" as select t.node_id AS node_id from (").
        append(" select start_node_id node_id from ( ");

      sb.append(" select * from ");
      sb.append(getPartialLinkViewName());

      sb.append(" ) union ");
      sb.append(" select end_node_id node_id from ( ");

      sb.append(" select * from ");
      sb.append(getPartialLinkViewName());

      sb.append(" )) t ");

      ms_log.debug("init: partial node table creation stmt ", sb.toString());

      // Skipped for the same no-limit case as the partial link table, since its source table would
      // not exist.
      if (m_lLimit > 0)      
        m_oracle.executeUpdate(sb.toString());
      else
        ms_log.debug("init: skip partial node creation");

    }
    catch (SQLException sqle)
    {
      // TODO: define a constant
      if (Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT != sqle.getErrorCode())
        throw sqle;

      ms_log.debug("init: constructor: partial node view already there. Skip.");
    }

    // read metadata about the network
    ResultSet rs = null;
    // The metadata row is inserted only when none exists yet for this network name, which makes
    // repeated construction idempotent.
    boolean bNetworkExist = false;
    try
    {
      rs = m_oracle.executeQueryWithArg("select 1 from user_sdo_network_metadata where " +
                                        "network = ?", getNetworkName());

      // Any returned row means the network is already registered; the result set and its statement
      // are closed in the finally block either way.
      if (rs != null && rs.next())
      {
        bNetworkExist = true;
        ms_log.debug("init: network already exists ", getNetworkName());
      }
    }
    catch (SQLException sqle)
    {
      ms_log.debug("init: constructor query exception ",sqle);
      throw sqle;
    }
    finally
    {
      OracleSemIterator.quietlyCloseResultSetAndStmt(rs);      
    }

    // Registers a LOGICAL network with COST as its cost column; the direction and the choice of
    // tables come from the constructor's arguments.
    if (!bNetworkExist)
    {
      // create network objects
      // TODO: parameters are hard coded for now
      OraclePreparedStatement ops = null;
      try
      {
        ops = (OraclePreparedStatement) m_oracle.getConnection().
          prepareStatement("insert into user_sdo_network_metadata" +
                           "(network, " +
                           "node_table_name, " +
                           "link_table_name,                                       " +
                           "network_category, " +
                           "link_direction, " +
                           "link_cost_column) " +
                           " values(?, ?, ?, ?, ?, ?) ");


        ops.setString(1, getNetworkName());
        // A positive limit registers the partial tables, so analyses see only the partial network,
        // while the ID mapping methods still query the full node and link tables.
        if (m_lLimit > 0)
        {
          ops.setString(2, getPartialNodeViewName());
          ops.setString(3, getPartialLinkViewName());
        }
        else
        {
          ops.setString(2, getNodeViewName());
          ops.setString(3, getLinkViewName());          
        }
        ops.setString(4, "LOGICAL");
        ops.setString(5, m_bDirected?"DIRECTED":"UNDIRECTED");
        ops.setString(6, "COST");
        ms_log.debug("init: constructor register user metadata");
        ops.executeUpdate();
        // Committed at once so the spatial network manager, which reads this metadata, sees the
        // new row.
        m_oracle.getConnection().commit();
      }
      finally
      {
        OracleSemIterator.quietlyCloseStmt(ops);        
      }
    }

    // is this needed?
    InputStream config = ClassLoader.getSystemResourceAsStream("lod/LODConfigs.xml");

    // Loads the LOD configuration resource from the system class path and then requests the
    // configuration for this network name.
    LODNetworkManager.getConfigManager().loadConfig(config);
    LODNetworkManager.getConfigManager().getConfig(getNetworkName());

    // use the cached Network IO
    m_networkIO = LODNetworkManager.getCachedNetworkIO(m_oracle.getConnection(), getNetworkName(), getNetworkName(),
                                                       null);

    // The analyst is built on the cached IO for this network, and both are kept for every analysis
    // until close clears them.
    m_analyst = LODNetworkManager.getNetworkAnalyst(m_networkIO);

  } // end of init

  // get the NetworkAnalyst being used by the SemNetworkAnalyst
  public NetworkAnalyst getEmbeddedNetworkAnalyst()
  {
    // Exposes the internal analyst for analyses this class does not wrap; results from it are in
    // network IDs and need the map-back methods.
    return m_analyst;
  }

  // get the NetworkIO being used by the SemNetworkAnalyst
  public NetworkIO getEmbeddedNetworkIO()
  {
    return m_networkIO;
  }

  // directed by default
  public static SemNetworkAnalyst getInstance(GraphOracleSem graph) throws SQLException,
  LODConfigException, LODNetworkException {

    // Defaults to a directed network with no link limit and no cleanup.
    return getInstance(graph, true);
  }
  
  public static SemNetworkAnalyst getInstance(GraphOracleSem graph, boolean directed) throws SQLException,
  LODConfigException, LODNetworkException
  {
    ms_log.debug("getInstance: starts");
    // A limit of 0 builds the network over all links, and without cleanup existing tables are
    // reused.
    SemNetworkAnalyst sna = new SemNetworkAnalyst(graph, directed, 0l);
    return sna;
  }

  public static SemNetworkAnalyst getInstance(GraphOracleSem graph, boolean directed, boolean cleanup) throws SQLException,
  LODConfigException, LODNetworkException
  {
    ms_log.debug("getInstance: starts");
    SemNetworkAnalyst sna = new SemNetworkAnalyst(graph, directed, 0l, cleanup);
    return sna;
  }

  public static SemNetworkAnalyst getInstance(GraphOracleSem graph, boolean directed, boolean cleanup, Map<Node, Double> costMapping) throws SQLException,
  LODConfigException, LODNetworkException
  {
    ms_log.debug("getInstance: starts");
    // The only factory that accepts a cost mapping; it still uses a limit of 0.
    SemNetworkAnalyst sna = new SemNetworkAnalyst(graph, directed, 0l, cleanup, costMapping);
    return sna;
  }

  // limit the network to the top K links
  public static SemNetworkAnalyst getInstance(GraphOracleSem graph, boolean directed, long limit) throws SQLException,
  LODConfigException, LODNetworkException
  {
    ms_log.debug("getInstance: starts");
    // Limits the network to the first limit links that rownum returns, with no cleanup.
    SemNetworkAnalyst sna = new SemNetworkAnalyst(graph, directed, limit);
    return sna;
  }

  // limit the network to the top K links
  public static SemNetworkAnalyst getInstance(GraphOracleSem graph, boolean directed, long limit, boolean cleanup) throws SQLException,
  LODConfigException, LODNetworkException
  {
    ms_log.debug("getInstance: starts");
    SemNetworkAnalyst sna = new SemNetworkAnalyst(graph, directed, limit, cleanup);
    return sna;
  }

  // map a node ID in one of the m_gos models to the node ID in the view of sub networks
  // this version takes a batch of IDs
  public long[] mapNodeIDs(long[] lOrgNodeIDs) throws SQLException {

    // Translates original value IDs into the network's dense node IDs, preserving input order.
    // Null gives null, an empty array gives an empty array, duplicates map to the same ID, and any
    // ID missing from the node table raises an SQLException.
    if (lOrgNodeIDs == null)
      return null;

    if (lOrgNodeIDs.length == 0)
      return new long[0];

    StringBuilder sb = new StringBuilder();
    sb.append("select ").
      append(" /*+ "). 
      append(m_gos.getOracleModelBase().buildParallelHint()).
      append(" ").
      append(Parameters.getInstance().getOptionalIndexHintForMapNodeIDs()).
      append(" */ ").
      append(" node_id, orig_id from ").
      append(getNodeViewName()).
      append(" t where orig_id in (");

    // One bind placeholder per input ID, so the length of the statement grows with the batch.
    for (int idx = 0; idx < lOrgNodeIDs.length; idx++)
    {
      if (idx > 0)
        sb.append(",");

      sb.append("?");
    }
    sb.append(") ");

    if (ms_log.isDebugEnabled())
      ms_log.debug("mapNodeIDs: statement is ", sb.toString());

    OraclePreparedStatement ops = null;
    ResultSet rs = null;
    try
    {
      try
      {
        ops = (OraclePreparedStatement) m_oracle.getConnection().prepareStatement(sb.toString());
        // Bind positions are 1-based, so element idx goes to placeholder idx + 1.
        for (int idx = 0; idx < lOrgNodeIDs.length; idx++)
          ops.setLong(idx + 1, lOrgNodeIDs[idx]);

        rs = ops.executeQuery();

        if (rs == null)
          throw new SQLException("mapNodeIDs: cannot get a valid result set for the given node IDs");
        // build the HashMap
        HashMap<Long, Long> hm = new HashMap();
        // The rows come back in no set order, so they are collected into a map keyed by original
        // ID and then read back in input order.
        while (rs.next()) {
          Long longNodeID = rs.getLong(1);
          Long longOrgNodeID = rs.getLong(2);
          if (ms_log.isDebugEnabled())
            ms_log.debug("mapNodeIDs: map " + longOrgNodeID + " ==> " + longNodeID);

          hm.put(longOrgNodeID, longNodeID);
        }

        // set the mapped NodeIDs
        long[] lMappedNodeIDs = new long[lOrgNodeIDs.length];
        // Example: input {12, 5} with rows (1, 5) and (3, 12) in the table yields {3, 1}.
        for (int idx = 0; idx < lMappedNodeIDs.length; idx++)
        {
          Long l = hm.get(lOrgNodeIDs[idx]);
          if (l == null)
            throw new SQLException("mapNodeIDs: cannot map back to the original link ID for " + lOrgNodeIDs[idx]);

          lMappedNodeIDs[idx] = hm.get(lOrgNodeIDs[idx]).longValue();
        }

        return lMappedNodeIDs;
      }
      catch (SQLException sqle)
      {
        throw sqle;
      }
    }
    finally
    {
      OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
      OracleSemIterator.quietlyCloseStmt(ops);
    }
  } // end of mapNodeIDs

  // map a node ID in a sub network to the node ID in the table of nodes in one of the m_gos models
  // this version takes a batch of node IDs in a network
  public long[] mapBackNodeIDs(long[] lMappedNodeIDs) throws SQLException {

    // The reverse of mapNodeIDs: network node IDs go in and original value IDs come out, in input
    // order and with the same null, empty and missing-ID rules.
    if (lMappedNodeIDs == null)
      return null;
    
    if (lMappedNodeIDs.length == 0)
      return new long[0];

    StringBuilder sb = new StringBuilder();
    sb.append("select ").
      append(" /*+ "). 
      append(m_gos.getOracleModelBase().buildParallelHint()).
      append(" ").
      append(Parameters.getInstance().getOptionalIndexHintForMapBackNodeIDs()).
      append(" */ ").
      append(" node_id, orig_id from ").
      append(getNodeViewName()).
      append(" t where node_id in (");

    for (int idx = 0; idx < lMappedNodeIDs.length; idx++)
    {
      if (idx > 0)
        sb.append(",");
      
      sb.append("?");
    }
    sb.append(") ");

    if (ms_log.isDebugEnabled())
      ms_log.debug("mapBackNodeIDs: statement is ", sb.toString());

    OraclePreparedStatement ops = null;
    ResultSet rs = null;
    try
    {
      try
      {
        ops = (OraclePreparedStatement) m_oracle.getConnection().prepareStatement(sb.toString());
        for (int idx = 0; idx < lMappedNodeIDs.length; idx++)
          ops.setLong(idx + 1, lMappedNodeIDs[idx]);

        rs = ops.executeQuery();

        if (rs == null)
          throw new SQLException("mapBackNodeIDs: cannot get a valid result set for the given node IDs");
        // build the HashMap
        HashMap<Long, Long> hm = new HashMap();
        // Column one is the network node_id used as the key and column two the original value ID
        // stored under it.
        while (rs.next()) {
          Long longNodeID = rs.getLong(1);
          Long longOrgNodeID = rs.getLong(2);
          if (ms_log.isDebugEnabled())
            ms_log.debug("mapBackNodeIDs: map " + longNodeID + " ==> " + longOrgNodeID);

          hm.put(longNodeID, longOrgNodeID);
        }

       // set the mapped NodeIDs
        long[] lOrgNodeIDs = new long[lMappedNodeIDs.length];
        for (int idx = 0; idx < lOrgNodeIDs.length; idx++)
        {
          Long l = hm.get(lMappedNodeIDs[idx]);
          if (l == null)
            throw new SQLException("mapBackNodeIDs: cannot map back to the original link ID for " + lMappedNodeIDs[idx]);

          lOrgNodeIDs[idx] = hm.get(lMappedNodeIDs[idx]).longValue();
        }

        return lOrgNodeIDs;
      }
      catch (SQLException sqle)
      {
        throw sqle;
      }
    }
    finally
    {
      OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
      OracleSemIterator.quietlyCloseStmt(ops);
    }
  } // end of mapBackNodeIDs

  // get the node ID from the original source of the node
  public long getNodeID(Node node) throws SQLException {

    // map the node to an ID
    StringBuilder sb = new StringBuilder();
    // Asks the graph for the SQL expression that maps the node to its value ID and evaluates it
    // against dual.
    long l = 0;
    sb.append("select ");
    m_gos.generateSQLForNodeToInteger(node, sb);
    sb.append(" from dual");

    ResultSet rs = null;
    try
    {
      rs = m_oracle.executeQuery(sb.toString());

      if (rs != null && rs.next())
      {
        l = rs.getLong(1);        
        // A result of 0 is treated the same as no row: both fall through to the unchecked
        // JenaException, not to an SQLException.
        if (l != 0)
          return l;
      }

      throw new JenaException("getNodeID: could not find the node provided ["+node+"]");
    }
    catch (SQLException sqle)
    {
      ms_log.debug("getNodeID: exception ",sqle);
      throw sqle;
    }
    finally
    {
      OracleSemIterator.quietlyCloseResultSetAndStmt(rs);      
    }
  } // end of getNodeID

  /**
   * Lookup statement prepared on first use by getJenaNode, reused by every later call and closed
   * in close.
   */
  private PreparedStatement m_psGetJenaNode = null;

  static {
    // map the log level onto the network Logger levels
    if (ms_log.isDebugEnabled())
      Logger.setGlobalLevel(3);
    else if (ms_log.isInfoEnabled())
      Logger.setGlobalLevel(6);
    else if (ms_log.isWarnEnabled())
      Logger.setGlobalLevel(7);
    else if (ms_log.isErrorEnabled())
      Logger.setGlobalLevel(7);
    else if (ms_log.isFatalEnabled())
      Logger.setGlobalLevel(11);
    else
      Logger.setGlobalLevel(7);

    // Default cost given to links whose predicate has no entry in a cost mapping; it is assigned
    // here because the field is static final.
    ms_dDefaultCost = new Double(1);
  }

  // convert a node ID into a Jena node object 
  public Node getJenaNode(long nodeID) throws SQLException {

    // The value table is read from the model's network prefix when the graph supplies one, and
    // otherwise from the MDSYS schema.
    String prefix = "MDSYS."; // just a default
    if (m_gos != null && m_gos.getOracleModelBase() != null)
      prefix = m_gos.getOracleModelBase().getNetworkPrefix();

    // Prepared lazily with the prefix found on that first call; later calls reuse the statement
    // and bind only the ID.
    if (m_psGetJenaNode == null)
      m_psGetJenaNode = 
        m_oracle.getConnection().prepareStatement("  select    "
                                                  + "decode(value_type,'BN',('_:'||substr(value_name, instr(value_name,'m',4)+1)), value_name) value_name, "
                                                  + "  value_type, literal_type, language_type, long_value   "
                                                  + " from " +
                                                  prefix +
                                                  "rdf_value$   " +
                                                  " where value_id = ? " );

    String ltyp = null;
    String lang = null;
    Clob clob = null;
    String val = null;
    String vtyp = null;
    ResultSet rs = null;
    
    try
    {
      m_psGetJenaNode.setLong(1, nodeID);
      rs = m_psGetJenaNode.executeQuery();
    
      // An ID with no row in the value table returns null rather than raising an error, so callers
      // may receive null entries in a path.
      if (rs == null || !rs.next())
        return null;

      // The counter walks the five selected columns in order: name, value type, literal type,
      // language and long value.
      int idx = 0;

      // get the columns
      idx++;
      val = rs.getString(idx);
      idx++;
      vtyp = rs.getString(idx);
      idx++;
      ltyp = rs.getString(idx);
      idx++;
      lang = rs.getString(idx);
      idx++;
      clob = rs.getClob(idx);
    
      // The five column values and the graph's translator are turned into a Jena node by the
      // shared iterator helper.
      Node node = OracleSemIterator.createNodeFromValueInfo(vtyp, ltyp, lang, clob, val, m_gos.getTranslator());
    
      return node;
    }
    catch (SQLException sqle)
    {
      ms_log.debug("SemNetworkAnalyst: constructor query exception ",sqle);
      throw sqle;
    }
    finally
      {
        // Only the result set is closed here, because the prepared statement is kept open for
        // reuse.
        OracleSemIterator.quietlyCloseResultSet(rs);
      }
  } // end of getJenaNode

  // close statements and such
  public void close() {
    // Releases the cached lookup statement and drops the analyst and IO; analysis methods need a
    // new instance afterwards.
    ms_log.debug("close: starts");
    OracleSemIterator.quietlyCloseStmt(m_psGetJenaNode);

    m_analyst = null;
    m_networkIO = null;
  } // end of close

  /**
   * Delegates with a time constraint of 0, meaning unlimited run time.
   */
  public Node[][] withinCost(Node nodeStart, double cost) throws SQLException, LODNetworkException {
    return withinCost(nodeStart, cost, 0);
  }

 /**
   * Performs a "with in cost" analysis on the given node.
   * The given time constraint limits the running time for this analysis.
   *  
   * @param nodeStart, start node. e.g., http://dbpedia.org/ontology/Person
   * @param cost, to limit the scope of analysis.
   * @param timeConstraint, maximum running time allowed in milliseconds. If this argument is 0,
   *        no time constraint is used.
   *        
   * @return a 2D array. Assume path-0 is for the 0th matching. [path-0][0] contains the starting node.
   *          [path-0][1] contains the 1st matching link. [path-0][2] contains the node which the 1st link leads to....
   * @throws SQLException
   * @throws LODNetworkException
   */
  public Node[][] withinCost(Node nodeStart, double cost, long timeConstraint) throws SQLException, LODNetworkException
  {    
    ms_log.debug("withinCost: starts");
    // The start node goes through the same two-step translation as the path methods: node to value
    // ID, then value ID to network node ID.
    long lOrgStartNodeID =  getNodeID(nodeStart);

    // then map the Node id
    long[] lIDs = new long[1];
    lIDs[0] = lOrgStartNodeID;    
    long[] lMappedIDs = mapNodeIDs(lIDs);

    // Retrieve the requested nodes
    long lMappedStartNodeID = lMappedIDs[0];
    
    if (ms_log.isDebugEnabled())
    {
      ms_log.debug("withinCost: lMappedStartNodeID ", Long.toString(lMappedStartNodeID));
    }

    LogicalSubPath[] lspArray  = null;
    
    // Zero or a negative value means no run-time limit, and a null constraint is passed to the
    // analyst.
    if (timeConstraint > 0)
    {
      ms_log.debug("withinCost: use a timeConstraint");
      RunTimeConstraint constraint = new RunTimeConstraint(timeConstraint);
  
      lspArray = m_analyst.withinCost(new PointOnNet(lMappedStartNodeID), cost, constraint, null);
    }
    else
    {
      ms_log.debug("withinCost: do not use a timeConstraint");
      lspArray = m_analyst.withinCost(new PointOnNet(lMappedStartNodeID), cost, null, null);
    }
    
    // A null result from the analyst is passed through as null rather than as an empty array.
    if (lspArray == null)
    {
      ms_log.debug("withinCost: no matches");
      return null;
    }

    // Each sub path becomes one row built by processLogicalSubPath, so every row begins with the
    // caller's nodeStart and alternates predicates and nodes from there.
    Node[][] nodeMatching = new Node[lspArray.length][];
    for (int idx = 0; idx < lspArray.length; idx++)
    {
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("withinCost: path ", Integer.toString(idx));
      }

      nodeMatching[idx] = processLogicalSubPath(lspArray[idx], nodeStart);
    }

    return nodeMatching;
  }

  /**
   * Constraint that the network analyst consults during a search; it starts its clock at
   * construction, so it should be created just before the analysis call.
   */
  static private class RunTimeConstraint implements LODNetworkConstraint
  {
      private long startTimeInMillis;
      private long maxTimeInMillis;
      
      public RunTimeConstraint(long maxRunTimeInMillis)
      {
          maxTimeInMillis = maxRunTimeInMillis;
          // With a maximum of 500 ms, isSatisfied stays true while 500 ms or less have passed and
          // turns false at 501 ms.
          startTimeInMillis = System.currentTimeMillis();
      }
      
      /**
       * Allows moving the start of the time window, for example to reuse one constraint across
       * several searches.
       */
      public void setStartTime(Long startTimeInMillis)
      {
          this.startTimeInMillis = startTimeInMillis;
      }
      
      public void resetStartTime()
      {
          this.startTimeInMillis = System.currentTimeMillis();
      }
      
      /**
       * Compares elapsed wall-clock time to the maximum and ignores the analysis info, so the
       * limit holds regardless of search progress.
       */
      public boolean isSatisfied(LODAnalysisInfo info)
      {
    	  long currentTimeInMillis= System.currentTimeMillis();
    	  if(currentTimeInMillis-startTimeInMillis <= maxTimeInMillis)
    	  {
    		  return true;
    	  }
    	  else
    	  {
    	  return false;
    	  }
      }

	/**
	 * The remaining interface methods report no user objects, no data categories and no partial
	 * expansion, and the reset and analyst hooks do nothing.
	 */
	public int getNumberOfUserObjects() {
		return 0;
	}

	public int[] getUserDataCategories() {
		return null;
	}

	public boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo info) {
		return false;
	}

	public void reset() {
	}

	public void setNetworkAnalyst(NetworkAnalyst analyst) {
	}
  }

  // shortest path
  public Node[] shortestPathDijkstra(Node nodeStart, Node nodeEnd) throws SQLException, LODNetworkException  
  {
      // default limit on run-time: none
      return shortestPathDijkstra(nodeStart, nodeEnd, 0l);
  }
  
  /**
   * Translates both endpoints, runs Dijkstra on the network and maps the resulting path back to
   * Jena nodes; a positive timeConstraint bounds the run time in milliseconds.
   */
  public Node[] shortestPathDijkstra(Node nodeStart, Node nodeEnd, long timeConstraint) throws SQLException, LODNetworkException
  {
    ms_log.debug("shortestPathDijkstra: starts");
    // call network analyst's method

    // first get the node IDs
    // TODO: use the batch mapNode version
    long lOrgStartNodeID =  getNodeID(nodeStart);
    long lOrgEndNodeID   =  getNodeID(nodeEnd);

    // then map the Node id
    long[] lIDs = new long[2];
    lIDs[0] = lOrgStartNodeID;    
    lIDs[1] = lOrgEndNodeID;
    
    // Both IDs are translated in one batch, and results come back in input order, so index 0 is
    // the start node and index 1 is the end node.
    long[] lMappedIDs = mapNodeIDs(lIDs);

    // Retrieve the requested nodes
    long lMappedStartNodeID = lMappedIDs[0];
    long lMappedEndNodeID   = lMappedIDs[1];

    if (ms_log.isDebugEnabled())
    {
      ms_log.debug("shortestPathDijkstra: " +
                   "lOrgStartNodeID " + lOrgStartNodeID +
                   ", lOrgEndNodeID " + lOrgEndNodeID +
                   ", lMappedStartNodeID " + lMappedStartNodeID +
                   ", lMappedEndNodeID " + lMappedEndNodeID);
    }

    LogicalSubPath subPath;
    // The null constraint is cast so the call resolves to the overload taking an
    // LODNetworkConstraint.
    if (timeConstraint > 0)
    {
        RunTimeConstraint constraint = new RunTimeConstraint(timeConstraint);
        
        subPath = m_analyst.shortestPathDijkstra(new PointOnNet(lMappedStartNodeID),
                                                 new PointOnNet(lMappedEndNodeID),
                                                 constraint);
    }
    else
    {
        subPath = m_analyst.shortestPathDijkstra(new PointOnNet(lMappedStartNodeID),
                                                 new PointOnNet(lMappedEndNodeID),
                                                 (LODNetworkConstraint)null);
    }
    
    // A null sub path, such as when no path is found, becomes a null array through
    // processLogicalSubPath.
    return processLogicalSubPath(subPath, nodeStart);
  }

  /**
   * Builds into a new default model and writes the full digraph wrapper when a writer is given.
   */
  public Model buildSurroundingSubGraph(Node[] nodeArray, Writer dotWriter) throws SQLException, IOException
  {
    Model modelInMem = ModelFactory.createDefaultModel();    
    return buildSurroundingSubGraph(nodeArray, modelInMem, dotWriter, false);
  }

  /**
   * Writes the same digraph header that generateDOT writes when skipDiagraph is false, so several
   * calls with skipDiagraph set can share one wrapper.
   */
  public void buildSurroundingSubGraphPrefix(Writer dotWriter) throws IOException
  {
    if (dotWriter != null)
    {
      // start the DOT diagraph
      dotWriter.write("digraph { rankdir = LR; charset=\"utf-8\"; ");
      dotWriter.write("\n");
    }
  }

  /**
   * Closes the digraph that buildSurroundingSubGraphPrefix opened.
   */
  public void buildSurroundingSubGraphSuffix(Writer dotWriter) throws IOException
  {
    if (dotWriter != null)
      dotWriter.write("\n}");
  }

  // use up to 10 triples for both incoming and outgoing
  public Model buildSurroundingSubGraph(Node[] nodeArray, Model model, Writer dotWriter) throws SQLException, IOException
  {
    return buildSurroundingSubGraph(nodeArray, model, dotWriter, false);
  }

  // use up to 10 triples for both incoming and outgoing
  public Model buildSurroundingSubGraph(Node[] nodeArray, Model model, Writer dotWriter, boolean skipDiagraph) throws SQLException, IOException
  {
    return buildSurroundingSubGraph(nodeArray, model, dotWriter, skipDiagraph, (DotStringProcessor)null);    
  }

  // use up to 10 triples for both incoming and outgoing
  public Model buildSurroundingSubGraph(Node[] nodeArray, Model model, Writer dotWriter,
                                        boolean skipDiagraph, DotStringProcessor dsp) throws SQLException, IOException
  {
    return buildSurroundingSubGraph(nodeArray, model, dotWriter, skipDiagraph, 10, dsp);
  }
  
  // build the in memory Sub graph surrounding the path
  public Model buildSurroundingSubGraph(Node[] nodeArray, Model model, Writer dotWriter, 
                                        boolean skipDiagraph, int limit, DotStringProcessor dsp) throws SQLException, IOException
  {
    ms_log.debug("buildSurroundingSubGraph: starts");

    // Only a negative limit is replaced with 10; a limit of 0 is passed through unchanged to the
    // graph's find.
    if (limit < 0)
      limit = 10;
    
    Graph graphInMem = model.getGraph();
    PrefixMapping pmInMem = graphInMem.getPrefixMapping();
    PrefixMapping pmOracle = m_gos.getPrefixMapping();
    
    // Adds the Oracle graph's prefixes as defaults, so prefixes already defined in the target
    // model keep their own bindings.
    pmInMem.withDefaultMappings(pmOracle);

    // needed for DOT graph
    ArrayList<Triple> listBackground = null;
    ArrayList<Triple> listHighlight  = null;

    // The triple lists are needed only for the DOT output, so they are created only when a writer
    // is given.
    if (dotWriter != null)
    {
      listBackground = new ArrayList<Triple>();
      listHighlight = new ArrayList<Triple>();
    }

    // The path array alternates nodes and predicates, for example {n0, p0, n1, p1, n2}; iFlag is 0
    // at node positions and 1 at predicate positions.
    int iFlag = 0;
    if (nodeArray != null)
    {
      for (int idx = 0; idx < nodeArray.length; idx++)
      {
        // TODO: when should we use  the cached triple iterator or not. If only 1 or 2 ??
        
        if (iFlag == 0)
        {
          // get the triples around the vertex
          // for now, don't cache the iterator. We may need to tweak this in the future
          Triple tm = new Triple(nodeArray[idx], Node.ANY, Node.ANY);
          
          // add the triples to in-memory graph
          Object objRS = m_gos.graphBaseFind(tm,false, false, false, limit, null);
          
          // At a node position, up to limit outgoing triples are fetched and added to the model,
          // and to the background list for drawing.
          OracleSemIterator osi = null;
          try
          {
            osi = (OracleSemIterator) objRS;

            while(osi.hasNext())
            {
              Triple t = (Triple) osi.next();
              if (listBackground != null)
                listBackground.add(t);
              graphInMem.add(t);

              if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn())
                ms_log.debug("buildSurroundingSubGraph: add triple (neighbor) to in memory graph ", t.toString());
            }
          }
          finally
          {
            // The iterator is closed even when adding a triple fails, releasing its database
            // resources.
            if (osi != null)
              osi.close();              
          }

          // get triples that point to this node
          // TODO: confirm the argument list
          tm = new Triple(Node.ANY, Node.ANY, nodeArray[idx]);
          
          // should we use a cache interator instead? If only 1 or 2
          // for now, don't cache the iterator
          objRS = m_gos.graphBaseFind(tm,false, false, false, limit, null);
          
          // A second find collects up to limit incoming triples, so each path node is shown with
          // both directions of its neighbourhood.
          osi = null;
          try
          {
            osi = (OracleSemIterator) objRS;
            
            // add the triples to in-memory graph
            while(osi.hasNext())
            {
              Triple t = (Triple) osi.next();
              if (listBackground != null)
                listBackground.add(t);
              graphInMem.add(t);

              if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn())
                ms_log.debug("buildSurroundingSubGraph: add triple (reverse neighbor) to in memory graph ", t.toString());
            }
          }
          finally
          {
            if (osi != null)
              osi.close();              
          }
        }
        else
        {
          // A predicate must have a following node; for example, an array of length 4 ends on a
          // predicate at index 3 and raises this exception.
          if ((idx+1) > (nodeArray.length-1))
            throw new JenaException("buildSurroundingSubGraph: hit an edge without an end node. Not a valid path. ");

          // Rebuilds the path edge from its neighbours in the array, so for {n0, p0, n1} index 1
          // yields the triple (n0, p0, n1), which is marked for highlighting.
          Triple t = new Triple(nodeArray[idx-1], nodeArray[idx], nodeArray[idx+1]);
          graphInMem.add(t);

          if (listHighlight != null)
            listHighlight.add(t);
          
          if (ms_log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn())
            ms_log.debug("buildSurroundingSubGraph: add triple (edge) to in memory graph ", t.toString());

        }

        // Flips between 0 and 1 on every element, which keeps node and predicate positions in step
        // with the array.
        iFlag = 1 - iFlag;
      } // end of for each node
    }

    // Drawing happens after the whole path has been processed, so every highlight is known before
    // any background triple is written.
    if (dotWriter != null)
      generateDOT(dotWriter, listHighlight, listBackground, skipDiagraph, dsp);

    return model;
  }

  public Node[] shortestPathAStar(Node nodeStart, Node nodeEnd, HeuristicCostFunction hcf) throws SQLException,
  LODNetworkException 
  {
    ms_log.debug("shortestPathAStar: starts");
    // Both A* overloads use a link level selector built with level 1, the same level the
    // no-argument power law partition uses.
    LinkLevelSelector lls = new DummyLinkLevelSelector(1);

    long lOrgStartNodeID =  getNodeID(nodeStart);
    long lOrgEndNodeID   =  getNodeID(nodeEnd);

    // then map the Node id
    long[] lIDs = new long[2];
    lIDs[0] = lOrgStartNodeID;    
    lIDs[1] = lOrgEndNodeID;
    
    long[] lMappedIDs = mapNodeIDs(lIDs);

    // Retrieve the requested nodes
    long lMappedStartNodeID = lMappedIDs[0];
    long lMappedEndNodeID   = lMappedIDs[1];

    // The caller's heuristic drives the A* search; no run-time constraint is applied.
    LogicalSubPath subPath = m_analyst.shortestPathAStar(new PointOnNet(lMappedStartNodeID),
                                                         new PointOnNet(lMappedEndNodeID),
                                                         (LODNetworkConstraint) null,
                                                         hcf, lls);
    
    return processLogicalSubPath(subPath, nodeStart);
  }

  // calls the underlying analyst's method
  public Node[] shortestPathAStar(Node nodeStart, Node nodeEnd) throws SQLException,
  LODNetworkException {

    ms_log.debug("shortestPathAStar: starts");
    LinkLevelSelector lls = new DummyLinkLevelSelector(1);

    // TODO: proper cost function
    HeuristicCostFunction hcf = new DummyCostFunction(0.0);

    // first get the node IDs
    long lOrgStartNodeID =  getNodeID(nodeStart);
    long lOrgEndNodeID   =  getNodeID(nodeEnd);

    // then map the Node id
    long[] lIDs = new long[2];
    lIDs[0] = lOrgStartNodeID;    
    lIDs[1] = lOrgEndNodeID;
    
    long[] lMappedIDs = mapNodeIDs(lIDs);

    // Retrieve the requested nodes
    long lMappedStartNodeID = lMappedIDs[0];
    long lMappedEndNodeID   = lMappedIDs[1];

    // This overload supplies a DummyCostFunction built with 0.0 in place of a caller heuristic.
    LogicalSubPath subPath = m_analyst.shortestPathAStar(new PointOnNet(lMappedStartNodeID),
                                                         new PointOnNet(lMappedEndNodeID),
                                                         (LODNetworkConstraint) null,
                                                         hcf, lls);
    
    return processLogicalSubPath(subPath, nodeStart);
  } // end of shortestPathAStar

  // map a link ID in a sub network to the node ID in the table of links in one of the m_gos models
  // this version takes a batch of link IDs in a network
  public long[] mapBackLinkIDs(long[] lMappedLinkIDs) throws SQLException {

    // Turns network link IDs into the predicate value IDs stored as orig_link_id, with the same
    // null, empty, ordering and missing-ID rules as the node mappings.
    if (lMappedLinkIDs == null)
      return null;

    if (lMappedLinkIDs.length == 0)
      return new long[0];

    StringBuilder sb = new StringBuilder();
    sb.append("select ").
      append(" /*+ "). 
      append(m_gos.getOracleModelBase().buildParallelHint()).
      append(" ").
      append(Parameters.getInstance().getOptionalIndexHintForMapBackLinkIDs()).
      append(" */ ").
      append(" link_id, orig_link_id from ").
      append(getLinkViewName()).
      append(" t where link_id in (");

    for (int idx = 0; idx < lMappedLinkIDs.length; idx++)
    {
      if (idx > 0)
        sb.append(",");
      
      sb.append("?");
    }
    sb.append(")");

   if (ms_log.isDebugEnabled())
      ms_log.debug("mapBackLinkIDs: statement is ", sb.toString());

    OraclePreparedStatement ops = null;
    ResultSet rs = null;
    try
    {
      try
      {
        ops = (OraclePreparedStatement) m_oracle.getConnection().prepareStatement(sb.toString());
        for (int idx = 0; idx < lMappedLinkIDs.length; idx++)
          ops.setLong(idx + 1, lMappedLinkIDs[idx]);

        rs = ops.executeQuery();

        if (rs == null)
          throw new SQLException("mapBackLinkIDs: cannot get a valid result set for the given link IDs");
        // build the HashMap
        HashMap<Long, Long> hm = new HashMap();
        while (rs.next()) {
          Long longLinkID = rs.getLong(1);
          Long longOrgLinkID = rs.getLong(2);
          if (ms_log.isDebugEnabled())
            ms_log.debug("mapBackLinkIDs: map " + longLinkID, " ==> " + longOrgLinkID);

          // Keyed by network link ID so the result can be assembled in the caller's order whatever
          // order the rows came back in.
          hm.put(longLinkID, longOrgLinkID);
        }

       // set the mapped LinkIDs
        long[] lOrigLinkIDs = new long[lMappedLinkIDs.length];
        for (int idx = 0; idx < lOrigLinkIDs.length; idx++)
        {
          Long l = hm.get(lMappedLinkIDs[idx]);
          if (l == null)
            throw new SQLException("mapBackLinkIDs: cannot map back to the original link ID for " + lMappedLinkIDs[idx]);

          lOrigLinkIDs[idx] = hm.get(lMappedLinkIDs[idx]).longValue();
        }

        return lOrigLinkIDs;
      }
      catch (SQLException sqle)
      {
        throw sqle;
      }
    }
    finally
    {
      OracleSemIterator.quietlyCloseResultSetAndStmt(rs);
      OracleSemIterator.quietlyCloseStmt(ops);
    }

  } // end of mapBackLinkIDs

  // processing nodes and links in a LogicalSubPath
  public Node[] processLogicalSubPath(LogicalSubPath subPath, Node nodeStart) throws SQLException,
  LODNetworkException            
  {
    // Converts an analyst result into the alternating node and predicate array used by the path
    // methods and by buildSurroundingSubGraph.
    if (subPath == null)
      return null;

    LogicalPath logicalPath = subPath.getReferencePath();
    long[] lMappedLinkIDs = logicalPath.getLinkIds();
    long[] lMappedNodeIDs = logicalPath.getNodeIds();

    // Links become predicate value IDs and nodes become original value IDs, both in path order.
    long[] lLinkIDs = mapBackLinkIDs(lMappedLinkIDs);
    long[] lNodeIDs = mapBackNodeIDs(lMappedNodeIDs);

    if (ms_log.isDebugEnabled())
    {
      ms_log.debug("processLogicalSubPath: lLinkIDs length ", Integer.valueOf(lLinkIDs.length));
      ms_log.debug("processLogicalSubPath: lNodeIDs length ", Integer.valueOf(lNodeIDs.length));
    }

    // A path with 2 links has 3 nodes, giving an array of 5: start, first predicate, second node,
    // second predicate, third node.
    Node[] nodeFullPath = new Node[lNodeIDs.length + lLinkIDs.length];
    int idx = 0;
    // The first slot takes the caller's Jena node directly instead of looking up the path's first
    // node ID.
    nodeFullPath[idx++] = nodeStart;
    for (int iHops = 0; iHops < lLinkIDs.length; iHops++)
    {
      // Each hop adds its predicate and then the node at index iHops + 1, since node 0 is already
      // placed as the start.
      nodeFullPath[idx++] = getJenaNode(lLinkIDs[iHops]);
      nodeFullPath[idx++] = getJenaNode(lNodeIDs[iHops + 1]);
    }

    return nodeFullPath;
  } // end of processLogicalSubPath

  // process the subject
  private String processSub(DotStringProcessor dsp, String sub)
  {
    // A null processor leaves the string unchanged; the same rule applies to the predicate and
    // object helpers below.
    if (dsp != null)
      return dsp.processSubjectString(sub);

    return sub;
  }

  // process the predicate
  private String processPre(DotStringProcessor dsp, String pre)
  {
    if (dsp != null)
      return dsp.processPredicateString(pre);

    return pre;
  }

  // process the object
  private String processObj(DotStringProcessor dsp, String obj)
  {
    if (dsp != null)
      return dsp.processObjectString(obj);

    return obj;
  }

  /**
   * Writes DOT for the background triples, styling path nodes and path edges red. Only background
   * triples are drawn, so a highlighted edge is shown only when the same signature also appears in
   * the background list.
   */
  public void generateDOT(Writer w, List<Triple> listHighlight, List<Triple> listBackground,
                          boolean skipDiagraph, DotStringProcessor dsp) throws IOException
  {
    // a set of node ids, used to avoid radudant nodes
    HashSet<String> hsNodes = new HashSet<String>();

    // highlight node signatures
    HashSet<String> hsHighlightNodes = new HashSet<String>();

    // edge signatures
    HashSet<String> hsEdges = new HashSet<String>();

    // processed edges
    HashSet<String> hsProcessedEdges = new HashSet<String>();

    // With skipDiagraph set, the caller supplies the header and closing brace, for example through
    // the prefix and suffix methods.
    if (!skipDiagraph)
    {
      // start the DOT diagraph
      w.write("digraph { rankdir = LR; charset=\"utf-8\"; ");
      w.write("\n");
    }

    // First pass: collects the path's node strings and edge signatures so the drawing pass can
    // test them.
    if (listHighlight != null)
    {
      for (int idx = 0; idx < listHighlight.size(); idx++)
      {
        // get the tripe
        Triple t = listHighlight.get(idx);
        Node nodeSubject = t.getSubject();
        Node nodeObject  = t.getObject();
        Node nodePredicate  = t.getPredicate();

        String szSubject   = convertToString(nodeSubject);
        String szObject    = convertToString(nodeObject);
        String szPredicate = convertToString(nodePredicate);

        hsHighlightNodes.add(szSubject);
        hsHighlightNodes.add(szObject);

        hsEdges.add(generateSig(szSubject, szPredicate, szObject));
      }
    }

    // Second pass: draws each background triple, defining every node once and each distinct edge
    // once.
    if (listBackground != null)
    {
      for (int idx = 0; idx < listBackground.size(); idx++)
      {
        // get the tripe
        Triple t = listBackground.get(idx);
        Node nodeSubject    = t.getSubject();
        Node nodePredicate  = t.getPredicate();
        Node nodeObject     = t.getObject();

        String szSubject   = convertToString(nodeSubject);
        String szPredicate = convertToString(nodePredicate);        
        String szObject    = convertToString(nodeObject);

        // get the string signature of the new set of edges
        String szSig = generateSig(szSubject, szPredicate, szObject);

        // Incoming and outgoing neighbour searches can return the same triple twice, and the
        // signature check draws it only once.
        if (hsProcessedEdges.contains(szSig))
          continue;
        else
          hsProcessedEdges.add(szSig);

        // avoid redundant subject
        if (!hsNodes.contains(szSubject))
        {
          // Node identifiers are the processed string prefixed with R and quoted, so subjects and
          // objects that render the same refer to one DOT node.
          w.write("\n\"R");
          w.write(processSub(dsp, szSubject));
          w.write("\"");
          
          // start defining detailed shape
          w.write(" [ label=\"");
          w.write(processSub(dsp, szSubject));        
          w.write("\" ");

          String szShape = "ellipse";
          String szColor = "blue";
          String szStyle = "";
          
          // Literals are drawn as filled rectangles and resources as blue ellipses.
          if (nodeSubject.isLiteral())
          {
            szShape = "shape=rectangle,";
            szColor = "color=\"0.7 0.3 1.0\",";
            szStyle = "style = filled,";
          }
          else
          {
            szShape = "shape=ellipse,";
            szColor = "color=blue,";
            szStyle = "";
          }
          
          // Path membership overrides the literal or resource style, so every path node is drawn
          // as a filled red rectangle.
          if ( hsHighlightNodes.contains(szSubject) )
          {
            szShape = "shape=rectangle,";
            szColor = "color=red,";
            szStyle = "style = filled,";
          }
          
          w.write(szShape);
          w.write(szColor);
          w.write(szStyle);        
          w.write(" ];");
          
          // save this node
          hsNodes.add(szSubject);
        }

        // avoid redundant objects
        if (!hsNodes.contains(szObject))
        {
          w.write("\n\"R");
          w.write(processObj(dsp, szObject));
          w.write("\"");
          
          // start defining detailed shape
          w.write(" [ label=\"");
          w.write(processObj(dsp, szObject));        
          w.write("\" ");
          
          String szShape = "ellipse";
          String szColor = "blue";
          String szStyle = "";
          
          if (nodeObject.isLiteral())
          {
            szShape = "shape=rectangle,";
            szColor = "color=\"0.7 0.3 1.0\",";
            szStyle = "style = filled,";
          }
          else
          {
            szShape = "shape=ellipse,";
            szColor = "color=blue,";
            szStyle = "";
          }
          
          // relax the containment assumption for now
          if ( hsHighlightNodes.contains(szObject) )
          {
            // Same red override as for subjects, applied to objects of background triples that lie
            // on the path.
            szShape = "shape=rectangle,";
            szColor = "color=red,";
            szStyle = "style = filled,";
          }
          
          w.write(szShape);
          w.write(szColor);
          w.write(szStyle);
          
          w.write(" ];");
          
          // mark this node as processed
          hsNodes.add(szObject);
        }

        // define the edge
        w.write("\n\"R");
        // Edges use the same R-prefixed identifiers as the node definitions above and are labelled
        // with the processed predicate.
        w.write(processSub(dsp, szSubject));
        w.write("\"");

        w.write(" -> ");        

        w.write("\"R");
        w.write(processObj(dsp, szObject));
        w.write("\"");

        // start defining detailed shape
        w.write(" [ label=\"");
        w.write(processPre(dsp, szPredicate));
        w.write("\" ");        

        // A signature match marks the edge as part of the path, which makes it red and bold.
        if ( hsEdges.contains(szSig) )
          w.write(" color=red, style=bold, ");

        w.write("];");
      }

    }

    // Closes the digraph only when this call opened it.
    if (!skipDiagraph)
      w.write("\n}");

    // Flushed so the output is complete even when the caller keeps the writer open for further
    // calls.
    w.flush();
  }

  // convert a node into a readable string
  static String convertToString(Node node)
  {
    // Literals render as their literal text plus ^^datatype when a datatype is present and
    // @language when the tag is not blank; other nodes use their string form with well-known
    // namespaces abbreviated.
    if (node.isLiteral())
    {
      StringBuilder sb = new StringBuilder(node.getLiteral().toString());
      if ( node.getLiteralDatatypeURI() != null ) 
        sb.append("^^").append(node.getLiteralDatatypeURI().toString());
      if (node.getLiteralLanguage() != null && node.getLiteralLanguage().trim().length() > 0)
        sb.append("@").append(node.getLiteralLanguage());

      return sb.toString();
    }

    return shorten(node.toString());
  }

  // replace key with ns
  static String replaceKey(String s, String key, String ns) {
    // Replaces a leading key with ns and a colon; strings without that prefix are returned
    // unchanged.
    if (s.startsWith(key))
      return ns+":"+s.substring(key.length());
    else
      return s;
  }

  // shorten the string if applicable
  static String shorten(String s) {
    // The replacements run in sequence, so a string starting with the RDF Schema namespace
    // followed by label becomes rdfs:label, and at most one of the keys can match.
    s = replaceKey(s, "http://www.w3.org/2000/01/rdf-schema#", "rdfs");
    s = replaceKey(s, "http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf");
    s = replaceKey(s, "http://www.w3.org/2002/07/owl#", "owl");
    s = replaceKey(s, "http://xmlns.com/foaf/0.1/", "foaf");
    return s;
  }

  // generate an edge signature
  // The signature of an edge is based on the subject, predicate, and object
  // the subject has length slen, the predicate has length plen
  // the signature is slen + " " + plen + " " + subject + predicate + object
  static String generateSig(String s, String p, String o)
  {
    // The lengths make the signature unambiguous: ("ab", "c", "d") gives "2 1 abcd", while ("a",
    // "bc", "d") gives "1 2 abcd".
    StringBuilder sb = new StringBuilder();
    sb.append(s.length()).append(" ").append(p.length()).append(" ").append(s).append(p).append(o);
    return sb.toString();
  }


  
} // end of class SemNetworkAnalyst
