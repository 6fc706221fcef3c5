/*
 * Keeps stored SPARQL queries and XSLT stylesheets in one table, keyed by kind and numeric id.
 * init creates the table and seeds it. The static readers take a connection of their own and copy
 * one row's text and description into the builders the caller passes. An instance only carries the
 * connection that init uses.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database side of the SPARQL Gateway: the stored SPARQL queries and XSLT stylesheets, by id.
 */
public class SGDBHandler
{
  static SimpleLog ms_log = SimpleLog.getLog(SGDBHandler.class);

  static final String TABLE_NAME = "oracle_orardf_sg_tab";
  static final String KIND_QUERY = "SPARQL";
  static final String KIND_XSLT  = "XSLT";

  private final Connection m_conn;

  private SGDBHandler(Connection conn)
  {
    m_conn = conn;
  }

  public static SGDBHandler getInstance(Connection conn)
  {
    return new SGDBHandler(conn);
  }

  /**
   * Creates the table when absent and then stores the sample queries and the default XSLT.
   */
  public void init() throws SQLException
  {
    try {
      // If creation fails because the name is already in use, init returns before inserting.
      // Seeding therefore runs only on the call that creates the table, and later calls leave
      // existing rows unchanged.
      Oracle.executeUpdate(m_conn, "CREATE TABLE " + TABLE_NAME
          + " (ID NUMBER, KIND VARCHAR2(10), DESCRIPTION VARCHAR2(4000), TEXT CLOB)");
    }
    catch (SQLException ex) {
      if (ex.getErrorCode() == Oracle.ORA_NAME_IN_USE_BY_EXISTING_OBJECT) {
        ms_log.debug("init: table exists");
        return;
      }
      throw ex;
    }
    PreparedStatement ps = m_conn.prepareStatement(
        "INSERT INTO " + TABLE_NAME + " (ID, KIND, DESCRIPTION, TEXT) VALUES (?,?,?,?)");
    // Sample queries get ids 0 to n-1 under kind SPARQL and the stylesheet gets id 0 under kind
    // XSLT. Ids repeat across kinds, so reads must filter on both columns. A single commit follows
    // all inserts; if an insert throws, the commit is skipped and the statement is still closed.
    try {
      for (int i = 0; i < SGConstants.ms_DefaultQuerys.length; i++)
        insert(ps, i, KIND_QUERY, "sample query " + i, SGConstants.getExampleQuery(i));
      insert(ps, 0, KIND_XSLT, "default XSLT", SGConstants.ms_DefaultXSLT);
      m_conn.commit();
    }
    finally {
      ps.close();
    }
  }

  private static void insert(PreparedStatement ps, int id, String kind, String desc, String text)
    throws SQLException
  {
    // Bind order matches the column list of the INSERT: ID, KIND, DESCRIPTION, TEXT.
    ps.setInt(1, id);
    ps.setString(2, kind);
    ps.setString(3, desc);
    ps.setString(4, text);
    ps.executeUpdate();
  }

  public static void getXslt(Connection conn, int qid, StringBuilder sbQuery, StringBuilder sbDesc)
    throws SQLException
  {
    read(conn, KIND_XSLT, qid, sbQuery, sbDesc);
  }

  public static void getSparqlQuery(Connection conn, int qid, StringBuilder sbQuery, StringBuilder sbDesc)
    throws SQLException
  {
    read(conn, KIND_QUERY, qid, sbQuery, sbDesc);
  }

  private static void read(Connection conn, String kind, int id, StringBuilder sbText, StringBuilder sbDesc)
    throws SQLException
  {
    PreparedStatement ps = conn.prepareStatement(
        "SELECT TEXT, DESCRIPTION FROM " + TABLE_NAME + " WHERE KIND = ? AND ID = ?");
    try {
      ps.setString(1, kind);
      ps.setInt(2, id);
      ResultSet rs = ps.executeQuery();
      // Only the first matching row is read. When no row matches, both builders are left as they
      // were. A null TEXT is appended as the characters null, while a null DESCRIPTION is skipped.
      if (rs.next()) {
        sbText.append(rs.getString(1));
        if (rs.getString(2) != null)
          sbDesc.append(rs.getString(2));
      }
      rs.close();
    }
    finally {
      ps.close();
    }
  }
}
