package oracle.spatial.rdf.client.jena;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import oracle.jdbc.OracleConnection;

/*
 * Test methods that exercise graph and model operations, inference, query
 * management and memory use against an Oracle store.
 */
@Deprecated
public class Test {

    /**
     * Checks that a triple added to the graph is seen by find and by a SPARQL query.
     *
     * @throws SQLException
     */
    public void testPhantom(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException {
        Oracle oracle = new Oracle(jdbcUrl, user, password);
        GraphOracleSem graph = new GraphOracleSem(oracle, modelName);
        ModelOracleSem modelOracleSem = new ModelOracleSem(graph);

        // The millisecond suffix gives each run a new subject. The "before add" find and query
        // should then print nothing, unless a run repeats within the same millisecond.
        String subStr = "http://sub/a/" + System.currentTimeMillis();
        Node subject = Node.createURI(subStr);
        Node predicate = Node.createURI("http://pred/a");
        Node objectInitial = Node.createURI("http://obj/a_new");
        ExtendedIterator<Triple> iter = graph.find(subject, predicate, null);
        writer.println("testPhantom: before add");
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                Triple aTriple = iter.next();
                writer.println("testPhantom: before add = " + aTriple.toString());
            }
        }
        writer.println("testPhantom: before add done.");
        String queryString = " SELECT ?p ?object WHERE { <" + subStr + "> ?p ?object } ";
        Query query = QueryFactory.create(queryString);
        // A QueryExecution runs once, so a new one is built after the add to see the new triple.
        QueryExecution qExec = QueryExecutionFactory.create(query, modelOracleSem);
        ResultSet rs = qExec.execSelect();
        writer.println("testPhantom: before add. use sparql");
        while (rs.hasNext()) {
            QuerySolution soln = rs.nextSolution();
            writer.println("testPhantom: soln " + soln);
        }
        writer.println("testPhantom: before add. use sparql done.");
        Triple triple = Triple.create(subject, predicate, objectInitial);
        graph.add(triple);
        iter = graph.find(subject, predicate, null);
        writer.println("testPhantom: after add");
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                Triple aTriple = iter.next();
                writer.println("testPhantom: after add = " + aTriple.toString());
            }
        }
        writer.println("testPhantom: done");

        // This queries the same subject again after the add. The triple should now appear through
        // SPARQL as well as through find.
        query = QueryFactory.create(queryString);
        qExec = QueryExecutionFactory.create(query, modelOracleSem);
        rs = qExec.execSelect();
        writer.println("testPhantom: after add. use sparql");
        while (rs.hasNext()) {
            QuerySolution soln = rs.nextSolution();
            writer.println("testPhantom: soln " + soln);
        }
        writer.println("testPhantom: after add. use sparql done.");

        graph.close();
        oracle.dispose();
    }


    public void testListSubjects(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException {

        Oracle oracle = new Oracle(jdbcUrl, user, password);
        GraphOracleSem graph = new GraphOracleSem(oracle, modelName);
        ModelOracleSem modelOracleSem = new ModelOracleSem(graph);
          populateGraph(graph);
          Triple triple = Triple.create(Node.createURI("http://sub/a"), Node.createURI("http://pred/a"), Node.createURI("http://obj/a_new"));
          graph.add(triple);

          Node subjectNode = Node.createURI("http://sub/a_new");
          Node predNode = Node.createURI("http://pred/a");
          Node objNode = Node.createURI("http://obj/a");
          triple = Triple.create(subjectNode, predNode, objNode);
          graph.add(triple);
          // Leading and trailing spaces plus a language tag check that whitespace and the tag
          // survive storage. The decimal below checks a typed literal.
          Node strNode = Node.createLiteral(" a crazy person's idea ", "en", false);
          triple = Triple.create(subjectNode, predNode, strNode);
          graph.add(triple);
          Node decimalNode = Node.createLiteral("0.9988", null, XSDDatatype.XSDdecimal);
          triple = Triple.create(subjectNode, predNode, decimalNode);
          graph.add(triple);

        //query subjects
        ResIterator iter = modelOracleSem.listSubjects();
        writer.println("testListSubjects: start");
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                Resource aRes = iter.nextResource();
                writer.println("testListSubjects : = " + aRes);
            }
        }
        writer.println("testListSubjects: done");

        //query objects
        NodeIterator iter1 = modelOracleSem.listObjects();
        writer.println("testListSubjects: start objects");
        if (iter1.hasNext()) {
            while (iter1.hasNext()) {
                RDFNode aRes = iter1.nextNode();
                writer.println("testListSubjects : = " + aRes);
            }
        }
        writer.println("testListSubjects: done objects");

        //close modelOracleSem
        modelOracleSem.close();

        // A second graph on the same model name with an RDFS attachment. performInference runs
        // before listing so that inferred triples can show up in the second listing pass.
        Attachment att = Attachment.createInstance (Attachment.NO_ADDITIONAL_MODELS,"RDFS", InferenceMaintenanceMode.UPDATE_WHEN_COMMIT, QueryOptions.DEFAULT);
        GraphOracleSem graph1 = new GraphOracleSem(oracle, modelName, att);
        ModelOracleSem modelOracleSem1 = new ModelOracleSem(graph1);
        graph1.performInference();

        //query objects
        iter1 = modelOracleSem1.listObjects();
        writer.println("testListSubjects: start objects (after inference)");
        if (iter1.hasNext()) {
            while (iter1.hasNext()) {
                RDFNode aRes = iter1.nextNode();
                writer.println("testListSubjects : = " + aRes);
            }
        }
        writer.println("testListSubjects: done objects (after inference)");

        //query subjects
        iter = modelOracleSem1.listSubjects();
        writer.println("testListSubjects: start (after inference)");
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                Resource aRes = iter.nextResource();
                writer.println("testListSubjects : = " + aRes);
            }
        }
        writer.println("testListSubjects: done (after inference)");

        // Closing the first model above did not end the connection; oracle stays usable until this
        // dispose.
        modelOracleSem1.close();
        oracle.dispose();
    }

    void testIncInfDelta(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException, IOException {
        Oracle oracle = new Oracle(jdbcUrl, user, password);

        //set up the delta model first
        GraphOracleSem graph1 = new GraphOracleSem(oracle, modelName+"_d");
        graph1.add(Triple.create(Node.createURI("http://test/Cdelta"),
                Node.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf"), Node.createURI("http://test/C1")));
        graph1.close();


        //set up the main model now
        Attachment att1 = Attachment.createInstance (Attachment.NO_ADDITIONAL_MODELS,"OWLPRIME", InferenceMaintenanceMode.NO_UPDATE, QueryOptions.DEFAULT);
        graph1 = new GraphOracleSem(oracle, modelName, att1);

        graph1.add(Triple.create(Node.createURI("http://test/C1"),
                Node.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf"), Node.createURI("http://test/C2")));
        graph1.add(Triple.create(Node.createURI("http://test/C2"),
                Node.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf"), Node.createURI("http://test/C3")));
        // The options must be set before performInference to take effect on it.
        graph1.setInferenceOption("INC=T,ENTAIL_ANYWAY=T,LOG=5");
        //perform without delta
        graph1.performInference(null);
        //List all triples
        ExtendedIterator<Triple> iter = graph1.find(null, null, null);
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                Triple aTriple = iter.next();
                writer.println("testIncInfDelta: without delta model " + aTriple);
            }
        }

        //perform again with the delta model
        writer.println("testIncInfDelta: inf with delta model ");

        // This run names the delta model, so Cdelta subClassOf C1 can add Cdelta subClassOf C2 and
        // C3.
        graph1.performInference(null, modelName+"_d");
        //List all triples
        iter = graph1.find(null, null, null);
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                Triple aTriple = iter.next();
                writer.println("testIncInfDelta: without delta model " + aTriple);
            }
        }
        // This opens the delta model fresh to read its size after the incremental run.
        GraphOracleSem graph1delta = new GraphOracleSem(oracle, modelName + "_d");
        writer.println("testIncInfDelta: graphDelta now has a size of " + graph1delta.size());
        writer.println("testIncInfDelta: SHOULD BE ZERO ");


        graph1.close();
        oracle.dispose();
    }

    void testQueryInfOnly(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException, IOException {
        Oracle oracle = new Oracle(jdbcUrl, user, password);

        //set up the main model now
        Attachment att1 = Attachment.createInstance (Attachment.NO_ADDITIONAL_MODELS,"OWLPRIME", InferenceMaintenanceMode.NO_UPDATE, QueryOptions.DEFAULT);
        GraphOracleSem graph1 = new GraphOracleSem(oracle, modelName, att1);

        graph1.add(Triple.create(Node.createURI("http://test/C1"),
                Node.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf"), Node.createURI("http://test/C2")));
        Node node1 = Node.createURI("http://test/C2");
        Node node2 = Node.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf");
        Node node3 = Node.createURI("http://test/C3");
        graph1.add(Triple.create(node1, node2, node3));
        graph1.performInference();
        //collect the triples of the model without inference
        GraphOracleSem graph2 = new GraphOracleSem(oracle, modelName);
        Set setDirect = new HashSet();
        ExtendedIterator<Triple> iter = graph2.find(null, null, node3);
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                Object aTriple = iter.next();
                setDirect.add(aTriple);
            }
        }

        // The attached graph returns asserted plus inferred triples with object C3. Removing the
        // direct set leaves only inferred ones, such as C1 subClassOf C3 from the two added
        // triples. The match relies on Triple equality by node values.
        iter = graph1.find(null, null, node3);
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                Object aTriple = iter.next();
                if (setDirect.contains(aTriple) ) {
                    //skip triples also found by the direct model query
                    continue;
                }
                writer.println("testQueryInfOnly: from inferred graph " + aTriple);
            }
        }

        graph1.close();
        graph2.close();
        oracle.dispose();
    }

    void testGetAllReadableModels(String jdbcUrl, String user, String password, PrintStream writer) throws SQLException, IOException {
        Oracle oracle = new Oracle(jdbcUrl, user, password);

        // One line is printed per readable model. If the list is empty, only dispose runs.
        List<String> lm = OracleUtils.getAllReadableModels(oracle);
        for (int i=0; i< lm.size(); i++) {
            writer.println("testGetAllReadableModels: " + lm.get(i));
        }

        oracle.dispose();
    }

    void testQueryMgtOverLap(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException, Exception {
        //runs concurrent queries that reuse query ids and reports the monitor's map size
        Oracle oracle = new Oracle(jdbcUrl, user, password);
        OracleConnection conn_query = oracle.getConnection();

        Oracle oracle_0 = new Oracle(jdbcUrl, user, password);
        OracleConnection conn_manage = oracle_0.getConnection();

        OracleConnection conn_monitor = new Oracle(jdbcUrl, user, password).getConnection();

        Oracle oracleQuery = new Oracle(conn_query);
        GraphOracleSem graph = new GraphOracleSem(oracleQuery, modelName);
        ModelOracleSem modelOracleSem = new ModelOracleSem(graph);

        // The monitor, the table setup and the queries each get their own connection. The
        // connection and the table are in place before startMonitor, and startMonitor runs before
        // any thread issues a query.
        OracleQueryProgressMonitor.getInstance().setConnection(conn_monitor);
        OracleQueryMgtServlet.createTableIfAbsent(conn_manage);
        OracleQueryProgressMonitor.getInstance().startMonitor();
        //thread 1
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                Random random = new Random();
                try {
                    for (int j=100; j<=200; j++) {
                        int millisec=random.nextInt(400);
                        // The wait argument is millisec divided by 1000, so 250 becomes 0.25. Here
                        // millisec is 0–399, so each call is under 0.4; in testQueryMgt it is
                        // 0–39.
                        String queryString="select oracle_rdf_wait(to_number("+Integer.toString(millisec)+")/1000) from dual";
                        // nextInt(3)+1 yields only 1, 2 or 3. The five threads therefore share
                        // three query ids, and two threads often hold the same id at once, which
                        // is the overlap this test exercises.
                        int id=random.nextInt(3)+1;
                        System.err.println("thread 1: [QID="+id+"] query "+queryString);
                        java.sql.ResultSet rset = oracle.executeQuery(queryString, 0, 1, id);
                        //deregister the query and close its statement
                        OracleQueryProgressMonitor.getInstance().deregisterAndCloseStatement (Long.toString(id), rset);
                    }
                } catch (Throwable th) {
                    // Any failure ends this thread's loop early and is only printed. join() still
                    // returns normally, so the final map size may cover fewer than the planned
                    // iterations.
                    System.err.println ("thread exception "+th.toString());
                }
            }
        });
        t1.start();

        //thread 2
        Thread t2 = new Thread(new Runnable() {
            public void run() {
                Random random = new Random();
                try {
                    for (int j=300; j<=400; j++) {
                        int millisec=random.nextInt(400);
                        String queryString="select oracle_rdf_wait(to_number("+Integer.toString(millisec)+")/1000) from dual";
                        int id=random.nextInt(3)+1;
                        System.err.println("thread 2: [QID="+id+"] query "+queryString);
                        java.sql.ResultSet rset = oracle.executeQuery(queryString, 0, 1, id);
                        OracleQueryProgressMonitor.getInstance().deregisterAndCloseStatement (Long.toString(id), rset);
                    }
                } catch (Throwable th) {
                    System.err.println ("thread exception "+th.toString());
                }
            }
        });
        t2.start();

        //thread 3
        Thread t3 = new Thread(new Runnable() {
            public void run() {
                Random random = new Random();
                try {
                    for (int j=500; j<=600; j++) {
                        int millisec=random.nextInt(400);
                        String queryString="select oracle_rdf_wait(to_number("+Integer.toString(millisec)+")/1000) from dual";
                        int id=random.nextInt(3)+1;
                        System.err.println("thread 3: [QID="+id+"] query "+queryString);
                        java.sql.ResultSet rset = oracle.executeQuery(queryString, 0, 1, id);
                        OracleQueryProgressMonitor.getInstance().deregisterAndCloseStatement (Long.toString(id), rset);
                    }
                } catch (Throwable th) {
                    System.err.println ("thread exception "+th.toString());
                }
            }
        });
        t3.start();

        //thread 4
        Thread t4 = new Thread(new Runnable() {
            public void run() {
                Random random = new Random();
                try {
                    for (int j=700; j<=800; j++) {
                        int millisec=random.nextInt(400);
                        String queryString="select oracle_rdf_wait(to_number("+Integer.toString(millisec)+")/1000) from dual";
                        int id=random.nextInt(3)+1;
                        System.err.println("thread 4: [QID="+id+"] query "+queryString);
                        java.sql.ResultSet rset = oracle.executeQuery(queryString, 0, 1, id);
                        OracleQueryProgressMonitor.getInstance().deregisterAndCloseStatement (Long.toString(id), rset);
                    }
                } catch (Throwable th) {
                    System.err.println ("thread exception "+th.toString());
                }
            }
        });
        t4.start();

        //thread 5
        Thread t5 = new Thread(new Runnable() {
            public void run() {
                Random random = new Random();
                try {
                    // This thread runs 100 iterations (801–900) where the others run 101. The
                    // counter is used only as the loop bound, since ids come from random.
                    for (int j=801; j<=900; j++) {
                        int millisec=random.nextInt(400);
                        String queryString="select oracle_rdf_wait(to_number("+Integer.toString(millisec)+")/1000) from dual";
                        int id=random.nextInt(3)+1;
                        System.err.println("thread 5: [QID="+id+"] query "+queryString);
                        java.sql.ResultSet rset = oracle.executeQuery(queryString, 0, 1, id);
                        OracleQueryProgressMonitor.getInstance().deregisterAndCloseStatement (Long.toString(id), rset);
                    }
                } catch (Throwable th) {
                    System.err.println ("thread exception "+th.toString());
                }
            }
        });
        t5.start();

        t1.join();
        t2.join();
        t3.join();
        t4.join();
        t5.join();
        // This is read only after every thread has joined, so no query is still in flight when the
        // size is taken.
        System.err.println("testQueryMgtOverLap: end map size "+OracleQueryProgressMonitor.getInstance().getSize());

        modelOracleSem.close();
        oracle.dispose();
        oracle_0.dispose();
        // The monitor is stopped after the map size is read and the connections are disposed. It
        // is a singleton, so it stays configured with conn_monitor until then.
        OracleQueryProgressMonitor.getInstance().stopMonitor();
    }

    void testQueryMgt(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException, Exception {
        //runs concurrent queries with distinct query ids and reports the monitor's map size
        Oracle oracle = new Oracle(jdbcUrl, user, password);
        OracleConnection conn_query = oracle.getConnection();

        Oracle oracle_0 = new Oracle(jdbcUrl, user, password);
        OracleConnection conn_manage = oracle_0.getConnection();

        OracleConnection conn_monitor = new Oracle(jdbcUrl, user, password).getConnection();

        Oracle oracleQuery = new Oracle(conn_query);
        GraphOracleSem graph = new GraphOracleSem(oracleQuery, modelName);
        ModelOracleSem modelOracleSem = new ModelOracleSem(graph);

        OracleQueryProgressMonitor.getInstance().setConnection(conn_monitor);
        OracleQueryMgtServlet.createTableIfAbsent(conn_manage);
        OracleQueryProgressMonitor.getInstance().startMonitor();
        //thread 1
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                Random random = new Random();
                try {
                    for (int j=100; j<=200; j++) {
                        int millisec=random.nextInt(40);
                        String queryString="select oracle_rdf_wait(to_number("+Integer.toString(millisec)+")/1000) from dual";
                        // The id is the loop counter. The ranges 100–200, 300–400, 500–600 and
                        // 700–800 are disjoint, so no two threads ever register the same id,
                        // unlike testQueryMgtOverLap.
                        int id=j;
                        System.err.println("thread 1: [QID="+id+"] query "+queryString);
                        java.sql.ResultSet rset = oracle.executeQuery(queryString, 0, 1, id);
                        //deregister the query and close its statement
                        OracleQueryProgressMonitor.getInstance().deregisterAndCloseStatement (Long.toString(id), rset);
                    }
                } catch (Throwable th) {
                    System.err.println ("thread exception "+th.toString());
                }
            }
        });
        t1.start();

        //thread 2
        Thread t2 = new Thread(new Runnable() {
            public void run() {
                Random random = new Random();
                try {
                    for (int j=300; j<=400; j++) {
                        int millisec=random.nextInt(40);
                        String queryString="select oracle_rdf_wait(to_number("+Integer.toString(millisec)+")/1000) from dual";
                        int id=j;
                        System.err.println("thread 2: [QID="+id+"] query "+queryString);
                        java.sql.ResultSet rset = oracle.executeQuery(queryString, 0, 1, id);
                        OracleQueryProgressMonitor.getInstance().deregisterAndCloseStatement (Long.toString(id), rset);
                    }
                } catch (Throwable th) {
                    System.err.println ("thread exception "+th.toString());
                }
            }
        });
        t2.start();

        //thread 3
        Thread t3 = new Thread(new Runnable() {
            public void run() {
                Random random = new Random();
                try {
                    for (int j=500; j<=600; j++) {
                        int millisec=random.nextInt(40);
                        String queryString="select oracle_rdf_wait(to_number("+Integer.toString(millisec)+")/1000) from dual";
                        int id=j;
                        System.err.println("thread 3: [QID="+id+"] query "+queryString);
                        java.sql.ResultSet rset = oracle.executeQuery(queryString, 0, 1, id);
                        OracleQueryProgressMonitor.getInstance().deregisterAndCloseStatement (Long.toString(id), rset);
                    }
                } catch (Throwable th) {
                    System.err.println ("thread exception "+th.toString());
                }
            }
        });
        t3.start();

        //thread 4
        Thread t4 = new Thread(new Runnable() {
            public void run() {
                Random random = new Random();
                try {
                    for (int j=700; j<=800; j++) {
                        int millisec=random.nextInt(40);
                        String queryString="select oracle_rdf_wait(to_number("+Integer.toString(millisec)+")/1000) from dual";
                        int id=j;
                        System.err.println("thread 4: [QID="+id+"] query "+queryString);
                        java.sql.ResultSet rset = oracle.executeQuery(queryString, 0, 1, id);
                        OracleQueryProgressMonitor.getInstance().deregisterAndCloseStatement (Long.toString(id), rset);
                    }
                } catch (Throwable th) {
                    System.err.println ("thread exception "+th.toString());
                }
            }
        });
        t4.start();

        t1.join();
        t2.join();
        t3.join();
        t4.join();
        System.err.println("testQueryMgt: end map size "+OracleQueryProgressMonitor.getInstance().getSize());

        modelOracleSem.close();
        oracle.dispose();
        oracle_0.dispose();
        OracleQueryProgressMonitor.getInstance().stopMonitor();
    }


    void testMemoryLeak(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException, IOException {
        OracleConnection conn = new Oracle(jdbcUrl, user, password).getConnection();
        int i = 0;
        // The loop only ends when i++ overflows past Integer.MAX_VALUE and goes negative, after
        // about 2^31 passes, so conn.close() below is reached only then. Each pass wraps the one
        // shared connection in a new Oracle, graph and model, then closes only the graph, so
        // memory growth over passes shows in the printed count.
        while (i++ >= 0) {
            Oracle oracle = new Oracle(conn);
            GraphOracleSem graph = new GraphOracleSem(oracle, modelName);
            new ModelOracleSem(graph);
            graph.close();
            writer.println("testMemoryLeak: " + new java.util.Date() + " " + i);
        }
        conn.close();
    }

    void testMemoryLeakNG(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException, IOException {
        OracleConnection conn = new Oracle(jdbcUrl, user, password).getConnection();
        int i = 0;
        // Same overflow-bounded loop as testMemoryLeak. Each pass builds a dataset from a fresh
        // graph and writes ten named graphs into it, so an outer pass makes about eleven graph
        // objects over the one connection.
        while (i++ >= 0) {
            Oracle oracle = new Oracle(conn);
            GraphOracleSem graph = new GraphOracleSem(oracle, modelName);
            DatasetGraphOracleSem dataset = DatasetGraphOracleSem.createFrom(graph);
            // The base graph is closed before any named graph is fetched. From here on, the
            // dataset is used only through getGraph and addGraph.
            graph.close();
            for (int i1 = 0; i1 < 10; i1++) {
                Node name = Node.createURI("<urn:G" + i1 + ">");
                Graph namedGraph = dataset.getGraph(name);
                writer.println("testMemoryLeakNG: " + new java.util.Date() + " " + i + " idx " + i1 );
                namedGraph.add(new Triple(Node.createURI("http://ds" + i1), Node.createURI("http://dp" + i1),
                        Node.createURI("http://do" + i1)));
                dataset.addGraph(name, namedGraph);
                namedGraph.close();
            }
            dataset.close();

        }
        conn.close();
    }

    void testSelectVarFromAllConstQuery(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException, Exception {
        Oracle oracle = new Oracle(jdbcUrl, user, password);
        oracle.getConnection();

        ModelOracleSem modelOracleSem = ModelOracleSem.createOracleSemModel(oracle, modelName);
        Graph g = modelOracleSem.getGraph();
        // The pattern is all constants and ?x never appears in it. If the triple just added
        // matches, the result is one row with ?x unbound; otherwise there are no rows.
        Triple triple = Triple.create(Node.createURI("http://src"), Node.createURI("http://p"), Node.createLiteral("1"));
        g.add(triple);
        runQuery(QueryFactory.create(" SELECT ?x " +
                " WHERE {" +
                "           <http://src> <http://p> \"1\" } "), modelOracleSem, writer);
        modelOracleSem.close();
        oracle.dispose();

    }

    void testMixJenaOracleModels(String jdbcUrl, String user, String password, String modelName, PrintStream writer) throws SQLException, Exception {
        Oracle oracle = new Oracle(jdbcUrl, user, password);
        oracle.getConnection();

        // The in-memory query runs once before the Oracle model exists and once after it. This
        // checks that creating the Oracle model does not disturb queries on a plain Jena model.
        queryJenaModel(writer);
        ModelOracleSem modelOracleSem = ModelOracleSem.createOracleSemModel(oracle, modelName);
        try {
            // Failures on the second run are printed rather than thrown, so the model and
            // connection below are still closed.
            queryJenaModel(writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        modelOracleSem.close();
        oracle.dispose();
    }

    /**
     * Builds a one-triple in-memory model and prints each solution as a list of its bound values.
     * With the single triple this prints "solution: [[one]]".
     */
    private void queryJenaModel(PrintStream writer) throws Exception {
        Model m = ModelFactory.createDefaultModel();
        m.add(m.createResource("http://example.com#first"),
                m.createProperty("http://example.com#name"),
                "one");
        QueryExecution qe = QueryExecutionFactory.create(QueryFactory.create(" select ?o { ?r ?p ?o } "), m);
            ResultSet rset = qe.execSelect();
        List l = new ArrayList();
        while (rset.hasNext()) {
            QuerySolution qs = rset.nextSolution();
            List ll = new ArrayList();
            l.add(ll);
            // varNames gives only the variables bound in this solution. Here that is just ?o, so
            // each inner list has one entry.
            for (Iterator i = qs.varNames(); i.hasNext();) {
                String varName = (String) i.next();
                ll.add(qs.get(varName));
            }
        }
        writer.println("solution: " + l);
    }

}
