package oracle.spatial.rdf.client.jena;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.ontology.ComplementClass;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleConnection;

/**
 * This class provides testing (Unit Testing) methods for the client.
 * 
 */
@Deprecated
public class Test {
  /**
   * Print the content of an array of Node to stream passed in
   * 
   * @param nodes
   *          The array of Node to print its contents
   * @param stream
   *          The stream to print the content of the node array
   */
  public static void printNodeArray(Node[] nodes, PrintStream stream) {
    // A null array prints a message and returns. The stream itself must not be null.
    if (null == nodes) {
      stream.println("Node Array is null");
      return;
    }

    // An empty array prints this message but does not return. Only the header line follows.
    if (nodes.length == 0) {
      stream.println("Node Array is empty");
    }

    String nodeSeperator = "[n] ";
    String edgeSeperator = "[e] ";
    // Positions alternate between node and edge, starting with a node. For 3 items the labels are
    // [n], [e], [n].
    int switchNode = 0;

    stream.println("printNodeArray: full path starts");
    for (int i = 0; i < nodes.length; i++) {
      stream.println("printNodeArray: full path item " + i + " = "
          + ((switchNode == 0) ? nodeSeperator : edgeSeperator) + nodes[i]);
      switchNode = 1 - switchNode;
    }
  }

  // Unit Test
  public void testSemNetworkAnalystWC(String jdbcUrl, String cpUser,
      String cpPassword, String modName, String fromNetURI, double cost,
      String type, PrintStream stream)
      throws Exception {
    // Create class to prepare Oracle connection
    Oracle oraConn = null;
    oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);
    // Create class to handle SEM operations
    GraphOracleSem graSem = null;
    // Name of the graph
    String graphName = modName;
    graSem = new GraphOracleSem(oraConn, graphName);
    SemNetworkAnalyst analyst = SemNetworkAnalyst.getInstance(graSem, true, 0,
        true);

    Node[][] results = analyst.withinCost(Node.createURI(fromNetURI), cost);

    // A null or empty result counts as no match.
    if ((null != results) && (results.length > 0)) {
      for (int i = 0; i < results.length; i++)
        printNodeArray(results[i], stream);
    } else {
      stream.println("testSemNetworkAnalystWC: no matches");
    }

    // Resources are released in reverse order of creation: analyst, then graph, then connection.
    analyst.close();
    graSem.close();
    oraConn.dispose();
  }

  /**
   * Cancel a running query in JDBC.
   * 
   * @throws Exception
   */
  public void testJDBCStmtCancelAfterQueryExe(String jdbcUrl, String cpUser,
      String cpPassword, PrintStream stream)
      throws Exception {
    // Create class to prepare Oracle connection
    Oracle oraConn = null;
    oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);

    OracleConnection oraCon = oraConn.getConnection();

    java.sql.ResultSet rs = null;
    try {
      oraConn.executeCall("CREATE OR REPLACE TYPE virtual_table_type AS TABLE OF number;");
      oraConn
          .executeCall("CREATE OR REPLACE FUNCTION virtual_table(p_num_rows IN NUMBER) "
              + " RETURN virtual_table_type PIPELINED IS "
              + "  BEGIN     FOR i IN 1 .. p_num_rows LOOP       IF i > 11 THEN DBMS_LOCK.SLEEP(i + 50); END IF; "
              + "      PIPE ROW( i );     END LOOP; "
              + "    RETURN;   END virtual_table;  ");

      Statement stmtquery = oraCon.createStatement();
      rs = stmtquery.executeQuery("select * from table(virtual_table(100))");

      long start_ts = System.currentTimeMillis();

      // show the first 10 rows without any wait time
      int success = 0;
      // rs.next() is not checked here, so the query must yield at least 10 rows.
      // virtual_table(100) yields 100.
      for (; success < 10; success++) {
        rs.next();
        stream.println(rs.getString(1));
      }

      // The canceller starts only after the first 10 rows are read. virtual_table pipes rows 1 to
      // 11 at once and sleeps before each later row, so row 12 waits 62 seconds (12 + 50) and the
      // cancel calls land during that wait.
      new Thread(new CancelCaller(stmtquery, stream, start_ts)).start();
      for (;;) {
        stream.println("results fetching starts at ts = "
            + (System.currentTimeMillis() - start_ts));
        stream.flush();
        success = rs.next() ? 1 : 0;
        if (success == 0) {
          break;
        } else {
          stream.println("results fetched at ts = "
              + (System.currentTimeMillis() - start_ts) + ", "
              + rs.getString(1));
        }
      }
    } finally {
      if (rs != null) {
        // Closing the statement is what ends the CancelCaller thread: it only returns once cancel
        // fails with error code 17009, which it treats as statement closed.
        rs.getStatement().close();
      }
    }

    // Close Oracle
    oraConn.dispose();
  }

  /**
   * Thread to cancel a statement every 10 milliseconds.
   *
   */
  static class CancelCaller implements Runnable {
    Statement m_stmt;
    PrintStream m_psOut;
    long m_lStartTime;

    CancelCaller(Statement stmt, PrintStream psOut, long lStartTime) {
      m_stmt = stmt;
      m_psOut = psOut;
      m_lStartTime = lStartTime;
    }

    @Override
    public void run() {
      // Loops until cancel fails with 17009. Other failures are printed and the loop goes on. A
      // failing cancel skips the 10 ms sleep, so the next attempt follows at once.
      for (;;) {
        m_psOut.println("run: call cancel ts = "
            + (System.currentTimeMillis() - m_lStartTime));
        try {
          m_stmt.cancel();
          Thread.sleep(10);
        } catch (SQLException e) {
          // 17009 is the only error code treated as statement closed. Any other SQLException keeps
          // the thread running.
          if (e.getErrorCode() == 17009) {
            // statement closed. quit
            m_psOut.println("run: statement closed. quit CancelCaller");
            return;
          } else {
            m_psOut.println("run: exception in cancel " + e + ", error code "
                + e.getErrorCode());
          }
        } catch (Exception e) {
          m_psOut.println("run: exception in cancel " + e);
        }

        m_psOut.println("run: done calling cancel ts = "
            + (System.currentTimeMillis() - m_lStartTime));
      }
    }
  }

  public void test3rdTimeout(String jdbcUrl, String cpUser, String cpPassword,
      String modName, PrintStream stream)
      throws Exception {
    // Create class to prepare Oracle connection
    Oracle oraConn = null;
    oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);
    // Create class to handle SEM operations
    GraphOracleSem graSem = null;
    graSem = new GraphOracleSem(oraConn, modName);

    // virtual tables: slow, fast and randomly slow
    oraConn
        .executeCall("CREATE OR REPLACE TYPE virtual_table_type AS TABLE OF number;");
    oraConn
        .executeCall("CREATE OR REPLACE FUNCTION virtual_table(p_num_rows IN NUMBER) "
            + " RETURN virtual_table_type PIPELINED IS "
            + "  BEGIN     FOR i IN 1 .. p_num_rows LOOP       IF i > 11 THEN DBMS_LOCK.SLEEP(3); END IF; "
            + "      PIPE ROW( i );     END LOOP; "
            + "    RETURN;   END virtual_table;  ");
    oraConn
        .executeCall("CREATE OR REPLACE FUNCTION fast_virtual_table(p_num_rows IN NUMBER) "
            + " RETURN virtual_table_type PIPELINED IS "
            + "  BEGIN     FOR i IN 1 .. p_num_rows LOOP "
            + "      PIPE ROW( i );     END LOOP; "
            + "    RETURN;   END fast_virtual_table;  ");
    // Past row 11, each row sleeps abs(mod(random,3)) + 1 seconds, which is 1 to 3 seconds. A row
    // may or may not cross the 2000 ms deadline.
    oraConn
        .executeCall("CREATE OR REPLACE FUNCTION rand_virtual_table(p_num_rows IN NUMBER) "
            + " RETURN virtual_table_type PIPELINED IS "
            + "  BEGIN     FOR i IN 1 .. p_num_rows LOOP       IF i > 11 THEN DBMS_LOCK.SLEEP(abs(mod(dbms_random.random,3)) + 1); END IF; "
            + "      PIPE ROW( i );     END LOOP; "
            + "    RETURN;   END rand_virtual_table;  ");

    java.sql.ResultSet rs = null;
    PreparedStatement ps = null;
    long lStartTimer = 0;
    int unsucc = 0;

    Connection con = graSem.getOracle().getConnection();

    // loop methods
    for (int iRepeat = 1; iRepeat <= 50; iRepeat++) {
      // Each repeat runs every pair of table, iterator kind and timeout mode. That is 4 x 2 x 2 =
      // 16 runs per repeat and 800 runs over the 50 repeats.
      for (int i3rdTest = 1; i3rdTest <= 4; i3rdTest++) {
        for (int iMethod = 1; iMethod <= 2; iMethod++) {
          for (int iMode = 1; iMode <= 2; iMode++) {
            // print information
            StringBuilder infoBuf = new StringBuilder();
            infoBuf.append("\n\n==================\nRepeat " + iRepeat
                + " Now try ");
            // Every value of i3rdTest overwrites this. Case 4 does not use it, since its query
            // names fast_virtual_table directly.
            String sVirtableTab = "virtual_table";
            if (i3rdTest == 1) {
              sVirtableTab = "virtual_table";
              infoBuf.append(" virtual_table ");
            }
            if (i3rdTest == 2) {
              sVirtableTab = "fast_virtual_table";
              infoBuf.append(" fast_virtual_table ");
            }
            if (i3rdTest == 3) {
              sVirtableTab = "rand_virtual_table";
              infoBuf.append(" rand_virtual_table ");
            }
            // Case 4 uses the same fast table but the query below asks for 1,000,000 rows instead
            // of 10,000, so even without sleeps it is not expected to finish before the deadline.
            if (i3rdTest == 4) {
              sVirtableTab = "fast_virtual_table";
              infoBuf.append(" long_fast_virtual_table ");
            }
            if (iMethod == 1) {
              infoBuf.append(" using sem iterator ");
            }
            if (iMethod == 2) {
              infoBuf.append(" using batch sem iterator ");
            }
            if (iMode == 1) {
              infoBuf.append(" die ugly ");
            }
            if (iMode == 2) {
              infoBuf.append(" die gracefully ");
            }

            stream.println(infoBuf.toString());

            int rowCount = 0;

            StringBuilder diagBuf = new StringBuilder();

            try {
              if (i3rdTest != 4) {
                ps = con
                    .prepareStatement("select 'UR' AS S$RDFVTYP, 'http://a.com/' ||rownum as S from "
                        + "table(" + sVirtableTab + "(10000))");
              } else {
                ps = con
                    .prepareStatement("select 'UR' AS S$RDFVTYP, 'http://a.com/' ||rownum as S from "
                        + "table(" + "fast_virtual_table" + "(1000000))");
              }
              rs = ps.executeQuery();

              OracleSemIterator oiter = null;
              if (iMethod == 1) {
                oiter = new OracleSemIterator(rs);
              } else {
                oiter = new OracleBatchSemIterator(rs);
              }

              // The iterator is asked for one row per fetch, so the per-row sleeps in the table
              // functions are met one at a time as hasNext is called.
              final int iQueryFetchSize = 1;

              // and initialize the behavior
              oiter.setQueryFetchSize(iQueryFetchSize);
              // The query yields two columns per row, the constant 'UR' as S$RDFVTYP and the URI
              // as S. The guide holds the single entry CONST_TWO_COL.
              List list = new ArrayList(10);
              list.add(OracleSemQueryPlan.CONST_TWO_COL);
              oiter.setGuide(list);

              oiter.setTranslator(graSem.getTranslator());

              lStartTimer = System.currentTimeMillis();

              // set query start time
              oiter.setQueryStartTime(lStartTimer);

              long lTimeout = 2000;
              // The deadline is absolute, not a duration. With lStartTimer = 1,000 it is 3,000.
              oiter.setQueryDeadline(lStartTimer + lTimeout);

              // set mode
              if (iMode == 2) {
                oiter.setGracefulTimeout(true);
              } else {
                oiter.setGracefulTimeout(false);
              }

              // set overall query id to 0
              oiter.setQID(0);

              // pull back from iter
              boolean bHasNext;
              Object oNext;
              while (true) {
                bHasNext = oiter.hasNext();
                if (bHasNext == false) {
                  break;
                }
                rowCount++;
                stream.flush();
                oNext = oiter.next();
              }

              // In die-ugly mode only the 10,000-row fast table is expected to finish within the
              // deadline. Any other table reaching this point is reported as a difference.
              if ((i3rdTest != 2) && (iMode == 1)) {
                diagBuf
                    .append(" DIF: it is not the fast, don't expect to complete.");
              }
              stream.println("After "
                  + (System.currentTimeMillis() - lStartTimer)
                  + " ms, completed all rows " + rowCount);

              // The iterator is closed only when all rows were read. On an exception, only the
              // statement is closed, in the finally block.
              oiter.close();
            } catch (JenaException je) {
              Throwable cause = je.getCause();
              if (cause != null && cause instanceof SQLException) {
                SQLException sqle = (SQLException) cause;
                // 1013 is the error code treated as the timeout. Timing out is expected in
                // die-ugly mode but flagged in graceful mode.
                if (sqle.getErrorCode() == 1013) {
                  if (iMode == 2) {
                    diagBuf
                        .append(" DIF: SHOULD NOT HIT Timeout in graceful query execution");
                  }
                  stream.println("As expected, hit timeout after "
                      + (System.currentTimeMillis() - lStartTimer)
                      + " ms, advance to row " + rowCount);
                } else {
                  diagBuf.append(" DIF: SHOULD NOT HIT SQLException");
                  stream.println("Hit unexpected exception after "
                      + (System.currentTimeMillis() - lStartTimer)
                      + " ms , sqle " + sqle);
                  sqle.printStackTrace(stream);
                }
              } else {
                diagBuf.append(" DIF: SHOULD NOT HIT unexpected exception");
                stream.println("Hit unexpected exception after "
                    + (System.currentTimeMillis() - lStartTimer) + " ms, je = "
                    + je);
                je.printStackTrace(stream);
              }
            } finally {
              if (rs != null) {
                rs.getStatement().close();
              }
            }

            if ((diagBuf.toString() != null)
                && (diagBuf.toString().trim().length() > 0)) {
              stream.println(diagBuf.toString());
            } else {
              stream.println("SUC!");
            }
          } // end for
        } // end for
      } // end for
    } // end for

    // Close graph and Oracle
    graSem.close();
    oraConn.dispose();
  }

  public void testSemNetworkAnalystPartition(String jdbcUrl, String cpUser,
      String cpPassword, String modName, String fromNetURI, String toNetURI,
      String sLogDir, PrintStream stream)
      throws Exception {
    // Create class to prepare Oracle connection
    Oracle oraConn = null;
    oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);

    // Create class to handle SEM operations
    GraphOracleSem graSem = null;
    // Name of the graph
    graSem = new GraphOracleSem(oraConn, modName);

    SemNetworkAnalyst analyst = SemNetworkAnalyst.getInstance(graSem, true, 0,
        true);
    // The power-law partition is built before the shortest-path searches that follow.
    analyst.createPowerlawPartition(
        analyst.getDefaultPowerlawPartitionTabName(),
        analyst.getDefaultMaxNodes(), "LOGDIR", "powerlaw.log",
        1, "A");

    stream.println("shortestPathDijkstra");
    Node[] results = analyst.shortestPathDijkstra(Node.createURI(fromNetURI),
        Node.createURI(toNetURI));

    printNodeArray(results, stream);

    // The dot output is written to fw by buildSurroundingSubGraph, so fw is closed only after that
    // call.
    FileWriter fw = new FileWriter("out.surrounding.dot");
    Model subModel = analyst.buildSurroundingSubGraph(results, fw);
    subModel.write(new FileWriter("out.surrounding.rdfxml"), "RDF/XML");
    subModel.close();
    fw.close();

    stream.println("shortestPathAStar");
    results = analyst.shortestPathAStar(Node.createURI(fromNetURI),
        Node.createURI(toNetURI));
    printNodeArray(results, stream);

    graSem.close();
    oraConn.dispose();
  }

  public void testSemNetworkAnalystSP(String jdbcUrl, String cpUser,
      String cpPassword, String modName, String fromNetURI, String toNetURI,
      String type, PrintStream stream)
      throws Exception {
    // Create class to prepare Oracle connection
    Oracle oraConn = null;
    oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);

    // Create class to handle SEM operations
    GraphOracleSem graSem = null;
    // Name of the graph
    graSem = new GraphOracleSem(oraConn, modName);
    SemNetworkAnalyst analyst = SemNetworkAnalyst.getInstance(graSem, true, 0,
        true);

    stream.println("shortestPathDijkstra");
    Node[] results = analyst.shortestPathDijkstra(Node.createURI(fromNetURI),
        Node.createURI(toNetURI));
    printNodeArray(results, stream);
    FileWriter fw = new FileWriter("out.surrounding.dot");
    Model subModel = analyst.buildSurroundingSubGraph(results, fw);
    subModel.write(new FileWriter("out.surrounding.rdfxml"), "RDF/XML");
    subModel.close();
    fw.close();

    stream.println("shortestPathAStar");
    results = analyst.shortestPathAStar(Node.createURI(fromNetURI),
        Node.createURI(toNetURI));
    printNodeArray(results, stream);

    graSem.close();
    oraConn.dispose();
  }

  public void testOracleGraphWrapperForOntModel(String jdbcUrl, String cpUser,
      String cpPassword, String modName, String nodeInDB, PrintStream stream)
      throws Exception {
    // Create class to prepare Oracle connection
    Oracle oraConn = null;
    oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);

    // Create class to handle SEM operations
    GraphOracleSem graSem = null;
    // Name of the graph
    String graphName = modName;
    graSem = new GraphOracleSem(oraConn, graphName);

    ModelOracleSem graSemModel = new ModelOracleSem(graSem);
    graSem.commitTransaction();

    OracleGraphWrapperForOntModel wrap = OracleGraphWrapperForOntModel
        .getInstance(graSem);

    Model model = ModelFactory.createModelForGraph(wrap);
    OntModel ontModel = ModelFactory.createOntologyModel(
        OntModelSpec.OWL_MEM, model);
    // With strict mode off, Jena does not check that a resource supports the requested ontology
    // view before converting it.
    ontModel.setStrictMode(false);

    OntClass oc1 = ontModel.createClass("http://hello.com/blin");
    ComplementClass complement_c = ontModel.createComplementClass(
        "http://hello.com/blin_comp", oc1);
    OntClass oc2 = ontModel.createClass("http://hello.com/c2");

    stream.println("start creating an individual");
    ontModel.createIndividual(oc1);

    stream.println("start creating an intersection class");
    // cons prepends, so the list reads oc2 then complement_c.
    RDFList list = ontModel.createList().cons(complement_c).cons(oc2);

    stream.println("start createIntersectionClass API");
    OntClass intersection = ontModel.createIntersectionClass(
        "http://hello.com/blin_comp_intersect_c2", list);

    // The intersection is removed only after this commit, so both dumps below show the state after
    // the removal.
    graSem.commitTransaction();

    intersection.remove();

    stream.println("Triples in Oracle");
    // The Oracle-side triples and the wrapper's in-memory triples are each written and sorted, so
    // the two files can be compared line by line.
    FileWriter fw = new FileWriter(nodeInDB + ".inDB");
    graSemModel.write(fw, "N-TRIPLES");
    sortFile(nodeInDB + ".inDB", nodeInDB + ".inDB_sorted", stream);

    stream.println("Triples in memory");
    fw = new FileWriter(nodeInDB + ".inMem");
    ModelFactory.createModelForGraph(wrap.getInMemoryGraph()).write(fw,
        "N-TRIPLES");
    sortFile(nodeInDB + ".inMem", nodeInDB + ".inMem_sorted", stream);

    // Close graph and Oracle
    ontModel.getGraph().close();
    oraConn.dispose();
  }

  public void testOntModelWrap(String jdbcUrl, String cpUser,
      String cpPassword, String modName, PrintStream stream)
      throws SQLException, IOException {

    Oracle oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);
    Attachment additionalModels = Attachment.createInstance(
        Attachment.NO_ADDITIONAL_MODELS, "OWLPRIME",
        InferenceMaintenanceMode.UPDATE_WHEN_COMMIT,
        QueryOptions.ALLOW_QUERY_INCOMPLETE);

    // Create the graph
    GraphOracleSem graSem = null;
    graSem = new GraphOracleSem(oraConn, modName, additionalModels);
    graSem.commitTransaction();

    // Create the model
    ModelOracleSem graSemModel = new ModelOracleSem(graSem);

    OntModel m = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM,
        graSemModel);

    // The class is created inside a transaction on the ontology model, and the Oracle graph is
    // committed again afterwards.
    m.begin();

    m.createClass("http://hello.com/blin");

    m.commit();

    graSem.commitTransaction();

    m.getGraph().close();
    oraConn.dispose();
  }

  public void testOntModelMethods(String jdbcUrl, String cpUser,
      String cpPassword, String modName, PrintStream stream)
      throws SQLException, IOException {

    // Create class to prepare Oracle connection
    Oracle oraConn = null;
    oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);

    // Create class to handle SEM operations
    GraphOracleSem graSem = null;

    // Name of the graph
    String graphName = modName;
    graSem = new GraphOracleSem(oraConn, graphName);
    ModelOracleSem graSemModel = new ModelOracleSem(graSem);

    // m is built apart from the Oracle model. Its statements reach graSemModel only through the
    // add below.
    OntModel m = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
    m.createIndividual("http://a/Tom", m.createResource("http://class/Man"));
    m.add(m.createStatement(
        m.createIndividual("http://a/Tom", m.createResource("http://my/Person")),
        m.createTransitiveProperty("http://my/knows"),
        m.createIndividual("http://a/Jerry", m.createResource("http://my/Person"))));

    graSemModel.add(m);

    ExtendedIterator iter = graSemModel.getGraph().find(Triple.ANY);
    while (iter.hasNext())
      stream.println("testOntModelMethods " + iter.next().toString());

    graSemModel.getGraph().close();
  }

  public void testGetLongLiterals(String jdbcUrl, String cpUser,
      String cpPassword, String modName, PrintStream stream)
      throws SQLException, IOException {

    // Create class to prepare Oracle connection
    Oracle oraConn = null;
    oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);

    // Create class to handle SEM operations
    GraphOracleSem graSem = null;

    // Name of the graph
    String graphName = modName;
    graSem = new GraphOracleSem(oraConn, graphName);

    ExtendedIterator iter = graSem.find(Triple.ANY);
    while (iter.hasNext())
      stream.println("testGetLongLiterals " + iter.next().toString());
  }

  static class LongQueryOperator implements Runnable {
    Graph graph = null;
    PreparedStatement m_ps = null;
    private String name;
    PrintStream psOut;

    void setPS(PreparedStatement ps) {
      m_ps = ps;
    }

    public PreparedStatement getPS() {
      return m_ps;
    }

    public void run() {
      String longQuery;

      longQuery = " select /*+ USE_HASH(l) */ distinct "
          + "v.value_name START_NODE_ID, " + "l.P_VALUE_ID, "
          + "l.CANON_END_NODE_ID "
          + "from MDSYS.RDFM_LUBM50 l, MDSYS.RDF_VALUE$ v "
          + "     where v.value_id = l.START_NODE_ID ";

      longQuery = " select v.value_name START_NODE_ID, " + "l.P_VALUE_ID, "
          + "l.CANON_END_NODE_ID "
          + "from MDSYS.RDFM_LUBM50 l, MDSYS.RDF_VALUE$ v "
          + "     where v.value_id = l.START_NODE_ID ";

      PreparedStatement ps = null;
      java.sql.ResultSet rs = null;
      int rows = 0;
      try {
        // graph must be a GraphOracleSem, or this cast throws ClassCastException.
        ps = ((Connection) ((GraphOracleSem) graph).getOracle()
            .getConnection()).prepareStatement(longQuery);

        // The statement is published before executeQuery so testAbort can cancel it while the
        // query still runs.
        setPS(ps);
        // The 15 second timeout is longer than the wait in testAbort, which cancels about 6
        // seconds after starting the thread (1 s + 5 s). The cancel, not the timeout, is meant to
        // end the query.
        ps.setQueryTimeout(15);
        psOut.println("LongQueryOperator: start exec");
        rs = ps.executeQuery();
        psOut.println("LongQueryOperator: exec part done");

        while (rs.next()) {
          rows++;
        }

        psOut.println("count " + rows);
        psOut.flush();
      } catch (SQLException e) {
        psOut.println("LongQueryOperator: hit SQLException");
        psOut.flush();
        // the statement stays open on success so that it can be cancelled
        if (ps != null) {
          try {
            ps.close();
          } catch (Throwable t) {
          }
        }
        // The failure is rethrown unchecked from run(), so it ends this thread and is not seen by
        // the thread that started it.
        throw new com.hp.hpl.jena.shared.JenaException(e);
      }
    }

    public LongQueryOperator(Graph g, String name, PrintStream psOut) {
      graph = g;
      this.name = name;
      this.psOut = psOut;
    }

    public String getName() {
      return name;
    }
  }

  static class GraphOperator implements Runnable {
    Graph graph = null;
    private String name;
    PrintStream psOut;

    public void run() {
      Triple t;
      Triple[] tarray = new Triple[10];
      int tlen = 0;

      // Adds 100 triples and keeps every tenth (i = 0, 10, ..., 90), which is exactly 10 and fills
      // tarray. Deleting those leaves 90 triples from this operator.
      for (int i = 0; i < 100; i++) {
        t = Triple.create(Node.createURI("http://sub/" + name + "_" + i),
            Node.createURI("http://pred/" + name + "_" + i),
            Node.createURI("http://obj/" + name + "_" + i));
        graph.add(t);

        psOut.println("run [VOLATILE] " + t);

        if ((i % 10) == 0) {
          tarray[tlen++] = t;
        }
      }

      for (int i = 0; i < tlen; i++) {
        graph.delete(tarray[i]);
      }
    }

    public GraphOperator(Graph g, String name, PrintStream psOut) {
      graph = g;
      this.name = name;
      this.psOut = psOut;
    }

    public String getName() {
      return name;
    }
  }

  private String getAfter(String full, String part) {
    // Returns the text after the first match of part. With full "a=b" and part "=" it gives "b".
    // If part is absent, indexOf is -1 and the result starts at part.length() - 1.
    return full.substring(full.indexOf(part) + part.length());
  }

  public void testAbort(String jdbcUrl, String cpUser, String cpPassword,
      String modName, PrintStream stream)
      throws SQLException, IOException, InterruptedException {
    // Create class to prepare Oracle connection
    Oracle oraConn = null;
    oraConn = new Oracle(jdbcUrl, cpUser, cpPassword);
    GraphOracleSem graSem = new GraphOracleSem(oraConn, modName);

    int timeout = 10;
    stream.println("testAbort: start LongQueryOperator");
    LongQueryOperator go = new LongQueryOperator(graSem, "LongQueryOperator",
        stream);
    Thread writeThread = new Thread(go, go.getName());

    stream.println("testAbort: LongQueryOperator running");
    writeThread.start();

    Thread.sleep(1000);

    stream.println("testAbort: get PS from LongQueryOperator");
    // The operator thread must have reached setPS within the one second slept above. Otherwise ps
    // is null here.
    PreparedStatement ps = go.getPS();

    stream.println("testAbort: reset timeout");

    stream.println("testAbort: wait 5 seconds");
    Thread.sleep(5 * 1000);

    // Cancelling makes the running executeQuery or fetch in LongQueryOperator fail with an
    // SQLException, which that thread then rethrows.
    ps.cancel();
    try {
      ps.close();
    } catch (Throwable t) {
    }
    stream.println("testAbort: done");

    graSem.close();
  }

}
