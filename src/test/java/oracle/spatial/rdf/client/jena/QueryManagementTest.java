/*
 * Runs a query that joins three unbound patterns on a background thread and ends it in two ways.
 * In one, its QID is written to the query-management table that OracleQueryProgressMonitor polls.
 * In the other, a timeout option sits in the query's ORACLE_SEM_FS_NS prefix. The model and its
 * connection are shared statics set up once by load and removed by drop; TestDriverTest calls
 * these two methods too. The abort test must create and empty the table and start the monitor
 * before it runs the query.
 */
package oracle.spatial.rdf.client.jena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Time;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.ResultSet;
import org.apache.jena.shared.JenaException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Long queries in the database (its stand-in here) end when their QID is recorded in the
 * query-management table, or when their timeout= passes.
 */
public class QueryManagementTest
{
  /**
   * Shared by every test here, and by TestDriverTest through load and drop.
   */
  static Oracle oracle;
  static ModelOracleSem model;

  /** 100 triples: the threefold cross product of the query below has a million rows. */
  @BeforeClass
  public static void load() throws Exception
  {
    oracle = new Oracle(OracleDatabaseTest.URL, "scott", "tiger");
    GraphOracleSem graph = new GraphOracleSem(oracle, "qmgt_long");
    graph.clearRepository();
    // Each subject, object and predicate is distinct, so each of the three patterns matches all
    // 100 triples.
    for (int i = 0; i < 100; i++)
      graph.add(Triple.create(NodeFactory.createURI("http://ex/s" + i), NodeFactory.createURI("http://ex/p"),
          NodeFactory.createURI("http://ex/o" + i)));
    graph.commitTransaction();
    model = new ModelOracleSem(graph);
  }

  @AfterClass
  public static void drop() throws Exception
  {
    model.close();
    OracleUtils.dropSemanticModel(oracle, "QMGT_LONG");
    oracle.dispose();
  }

  static FutureTask<Integer> longQuery(String options)
  {
    FutureTask<Integer> task = new FutureTask<>(() -> {
      // Counting every row forces the whole result to be fetched, so the query runs until it is
      // ended.
      try (QueryExecution qe = QueryExecutionFactory.create("PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#" + options
          + "> SELECT ?a WHERE { ?a ?b ?c . ?d ?e ?f . ?g ?h ?i }", model)) {
        int n = 0;
        for (ResultSet rs = qe.execSelect(); rs.hasNext(); rs.next())
          n++;
        return n;
      }
    });
    // The query runs on its own thread so the calling test can record the abort, or wait, while it
    // runs.
    new Thread(task).start();
    return task;
  }

  @Test
  public void queryIsAbortedWhenItsQidIsRecorded() throws Exception
  {
    // The monitor polls on one connection while the manager writes and commits the abort on
    // another.
    Oracle monitor = new Oracle(OracleDatabaseTest.URL, "scott", "tiger");
    Oracle manager = new Oracle(OracleDatabaseTest.URL, "scott", "tiger");
    // A QID row left from an earlier run could end the query before the test records 77, so the
    // table is emptied first.
    OracleQueryProgressMonitor.initTable(manager.getConnection());
    OracleQueryProgressMonitor.deleteAllQueries(manager.getConnection());
    OracleQueryProgressMonitor.getInstance().setConnection(monitor.getConnection());
    OracleQueryProgressMonitor.getInstance().startMonitor();
    try {
      FutureTask<Integer> query = longQuery("qid=77");
      // The abort is recorded only once the monitor has registered the running query, or once the
      // query has already ended.
      while (OracleQueryProgressMonitor.getInstance().getSize() < 1 && !query.isDone())
        Thread.sleep(20);
      OracleQueryProgressMonitor.addQuery(manager.getConnection(), 77, new Time(System.currentTimeMillis()));
      // The monitor reads on another connection, so it sees the row only after this commit.
      manager.getConnection().commit();
      ExecutionException e = assertThrows(ExecutionException.class, () -> query.get(60, TimeUnit.SECONDS));
      assertTrue(e.getCause() instanceof JenaException);
      // The ended query must no longer be counted by the monitor.
      assertEquals(0, OracleQueryProgressMonitor.getInstance().getSize());
      Thread.sleep(500); // the monitor then deletes the QID's row by its ROWID
      List<Long> qids = new ArrayList<>();
      OracleQueryProgressMonitor.listQueries(manager.getConnection(), qids, new ArrayList<Time>());
      assertEquals(List.of(), qids);
    } finally {
      OracleQueryProgressMonitor.getInstance().stopMonitor();
      monitor.dispose();
      manager.dispose();
    }
  }

  @Test
  public void timeoutEndsALongQuery() throws Exception
  {
    // With timeout=1 the query ends with a JenaException whose message is checked exactly.
    ExecutionException e = assertThrows(ExecutionException.class, () -> longQuery("timeout=1").get(60, TimeUnit.SECONDS));
    assertTrue(e.getCause() instanceof JenaException);
    assertEquals("Query execution Time out", e.getCause().getMessage());
  }
}
