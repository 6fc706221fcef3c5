/*
 * Exercises model administration through OracleUtils: each test builds models with the graph
 * helper, then merges, deduplicates, swaps, renames, migrates an index or drops them. It checks
 * the outcome through graph sizes, the list of readable model names or the SQL error code. A fresh
 * Oracle is opened before every test and disposed after it. Model names are passed in lower case,
 * but the tests list and drop them in upper case.
 */
package oracle.spatial.rdf.client.jena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;
import java.util.List;

import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Model administration in the database (its stand-in here): merge, rename, swap, duplicates,
 * listing, statistics.
 */
public class AdminTest
{
  private Oracle oracle;

  @Before
  public void connect()
  {
    oracle = new Oracle(OracleDatabaseTest.URL, "scott", "tiger");
  }

  @After
  public void dispose() throws Exception
  {
    oracle.dispose();
  }

  private GraphOracleSem graph(String model, String... subjects) throws SQLException
  {
    GraphOracleSem g = new GraphOracleSem(oracle, model);
    g.clearRepository();
    for (String s : subjects)
      g.add(Triple.create(NodeFactory.createURI(s), NodeFactory.createURI("http://ex/p"), NodeFactory.createLiteral("v")));
    g.commitTransaction();
    return g;
  }

  /**
   * Runs a checkup over the model and returns two counts: rows seen through the model view at
   * index 0, and rows in the application table at index 1.
   */
  private long[] stats(String model) throws SQLException
  {
    GraphStats stats = new GraphStats(new GraphOracleSem(oracle, model));
    stats.checkup();
    return new long[] { stats.getNumRowsInModelView(), stats.getNumRowsInAppTable() };
  }

  @Test
  public void modelsAreMergedDeduplicatedSwappedAndRenamed() throws Exception
  {
    graph("admin_src", "http://ex/a", "http://ex/b").analyze();
    graph("admin_dst", "http://ex/b");
    // admin_src holds a and b and admin_dst holds b, so the two merges add 2 + 2 rows to dst's 1
    // for 5 table rows. The view still shows only the 2 distinct triples.
    OracleUtils.mergeModels(oracle, "admin_src", "admin_dst", false, false, null);
    OracleUtils.mergeModels(oracle, "admin_src", "admin_dst", true, false, " DOP=2 ");
    assertEquals(2, stats("admin_dst")[0]);
    assertEquals(5, stats("admin_dst")[1]);
    // With duplicates removed, the table drops from 5 rows to the 2 distinct triples.
    OracleUtils.removeDuplicates(oracle, "admin_dst", true);
    assertEquals(2, stats("admin_dst")[1]);

    // admin_src is rebuilt with c only, so after the swap admin_src holds the two triples a and b
    // and admin_dst holds c.
    graph("admin_src", "http://ex/c");
    OracleUtils.swapNames(oracle, "admin_src", "admin_dst");
    assertEquals(2, new GraphOracleSem(oracle, "admin_src").size());
    OracleUtils.renameModel(oracle, "admin_dst", "admin_one");
    GraphOracleSem one = new GraphOracleSem(oracle, "admin_one");
    assertEquals(1, one.size());
    OracleUtils.migrateApplicationTableIndex(oracle, one, 2);
    List<String> models = OracleUtils.getAllReadableModels(oracle);
    assertTrue(models.contains("ADMIN_ONE") && models.contains("ADMIN_SRC"));
    assertFalse(models.contains("ADMIN_DST"));
    assertTrue(OracleUtils.getLocalNetworks(oracle).isEmpty());

    // With the fifth argument true, the source model admin_one is gone after the merge, as the
    // next assertion checks. admin_src gains c and grows to 3.
    OracleUtils.mergeModels(oracle, "admin_one", "admin_src", false, true, null);
    assertEquals(3, new GraphOracleSem(oracle, "admin_src").size());
    assertFalse(OracleUtils.getAllReadableModels(oracle).contains("ADMIN_ONE"));
    OracleUtils.dropSemanticModel(oracle, "ADMIN_SRC");
  }

  @Test
  public void renamesKeepTheTriplesAndRefuseATakenName() throws Exception
  {
    GraphOracleSem a = graph("admin_ra", "http://ex/a");
    graph("admin_rb", "http://ex/b");
    // The rename target admin_rb already exists, so the call must fail, and its error code is
    // checked.
    assertEquals(955, assertThrows(SQLException.class, () -> OracleUtils.renameModel(oracle, "admin_ra", "admin_rb")).getErrorCode());
    OracleUtils.renameGraph(oracle, a, "admin_rc");
    assertEquals(1, new GraphOracleSem(oracle, "admin_rc").size());
    OracleUtils.dropSemanticModel(oracle, "ADMIN_RB");
    OracleUtils.dropSemanticModel(oracle, "ADMIN_RC");
  }

  @Test
  public void mergingADroppedModelComplains() throws Exception
  {
    graph("admin_gone");
    OracleUtils.dropSemanticModel(oracle, "ADMIN_GONE");
    SQLException e = assertThrows(SQLException.class,
        () -> OracleUtils.mergeModels(oracle, "admin_gone", "admin_into", false, false, null));
    // Merging from a model that was just dropped must fail with this error code. No model
    // admin_into is ever created here.
    assertEquals(55300, e.getErrorCode());
  }
}
