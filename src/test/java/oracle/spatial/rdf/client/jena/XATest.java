/*
 * Runs the driver's -testXA mode across two databases and checks what each kept afterwards. With
 * both models usable, the first model holds one triple and the second database keeps one value
 * row. With the second model's application table dropped, the run throws a JenaException and the
 * second database keeps no value row.
 */
package oracle.spatial.rdf.client.jena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.sql.ResultSet;

import org.apache.jena.shared.JenaException;
import org.junit.Test;

/**
 * The driver's -testXA runs one branch on each of two databases (stand-ins here) and commits
 * them together.
 */
public class XATest
{
  /** The values the second database has kept (its branch adds a triple, lists and deletes it). */
  private static long values(String url) throws Exception
  {
    Oracle oracle = new Oracle(url, "scott", "tiger");
    ResultSet rs = oracle.executeQuery("select count(1) from MDSYS.RDF_VALUE$ where value_name = 'value'");
    rs.next();
    long n = rs.getLong(1);
    oracle.dispose();
    return n;
  }

  private static void testXA(String url1, String url2, String model2) throws Exception
  {
    oracle.spatial.rdf.client.jena.Test.main(new String[] { "-testXA", url1, url2, "scott", "tiger", "xa_one", model2 });
  }

  @Test
  public void bothBranchesAreCommitted() throws Exception
  {
    // Each URL is the base URL with orcl replaced, e.g. ...:1521:orcl becomes ...:1521:xa_a.
    String url1 = OracleDatabaseTest.URL.replace("orcl", "xa_a"), url2 = OracleDatabaseTest.URL.replace("orcl", "xa_b");
    Oracle oracle = new Oracle(url1, "scott", "tiger");
    // Dropping XA_ONE first lets the size check count only this run's triple.
    OracleUtils.dropSemanticModel(oracle, "XA_ONE");
    testXA(url1, url2, "xa_two");
    assertEquals(1, new GraphOracleSem(oracle, "xa_one").getSize());
    oracle.dispose();
    assertEquals(1, values(url2));
  }

  @Test
  public void aFailingBranchLeavesNothingCommitted() throws Exception
  {
    String url2 = OracleDatabaseTest.URL.replace("orcl", "xa_d");
    Oracle oracle = new Oracle(url2, "scott", "tiger");
    OracleUtils.dropSemanticModel(oracle, "XA_BROKEN");
    // The model is created and then its application table is dropped, so the second branch fails
    // when it writes to it.
    new GraphOracleSem(oracle, "xa_broken").close();
    oracle.executeUpdate("DROP TABLE XA_BROKEN_TPL");
    oracle.dispose();
    assertThrows(JenaException.class, () -> testXA(OracleDatabaseTest.URL.replace("orcl", "xa_c"), url2, "xa_broken"));
    assertEquals(0, values(url2));
  }
}
