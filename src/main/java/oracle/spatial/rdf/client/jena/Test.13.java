package oracle.spatial.rdf.client.jena;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;
import oracle.jdbc.xa.OracleXAException;
import oracle.jdbc.xa.OracleXid;
import oracle.jdbc.xa.client.OracleXADataSource;

/**
 * Deprecated test class with older tests for GraphOracleSem and ModelOracleSem.
 */
@Deprecated
public class Test {
    
    /**
     * Adds 100 triples named after this operator, then deletes every tenth one. Several of these
     * run at once against one shared graph.
     */
    static class GraphOperator implements Runnable {
        Graph graph = null;
        private String name;
        PrintStream psOut;

        @Override
        public void run() {
            int k = 0;
            // Ten slots are enough because only every tenth of the 100 iterations is kept (i = 0,
            // 10, ..., 90). Raising the loop bound past 100 without growing the array throws
            // ArrayIndexOutOfBoundsException.
            Triple[] triples = new Triple[10];
            for (int i=0; i < 100; i++) {
                Node sub = Node.createURI("http://sub/" + name + "_" + i);
                Node pred = Node.createURI("http://pred/" + name + "_" + i);
                Node obj = Node.createURI("http://obj/" + name + "_" + i);
                Triple t = Triple.create(sub, pred, obj);
                graph.add(t);
                psOut.println("run" + " [VOLATILE] " + t);
                if (i%10 == 0) {
                    triples[k++] = t;
                }
            }
            // Deletes the ten kept triples, so each operator leaves 90 of its 100 additions in the
            // graph.
            for (int i=0; i < k; i++) {
                graph.delete(triples[i]);
            }
        }

        public GraphOperator(Graph graph, String name, PrintStream psOut) {
            this.graph = graph;
            this.name = name;
            this.psOut = psOut;
        }

        /**
         * @return returns the name.
         */
        public String getName() {
            return name;
        }
    }
    
    /**
     * Runs ten operators concurrently on one GraphOracleSem, then checks that every triple read
     * back is internally consistent.
     */
    public void testConcurrent(String url, String user, String pwd, String modelName, 
            PrintStream psOut) throws SQLException, IOException, InterruptedException { 
        Oracle oracle = new Oracle(url, user, pwd);
        GraphOracleSem g = new GraphOracleSem(oracle, modelName);
        int NUM_THREAD = 10;

        Thread[] tArr = new Thread[NUM_THREAD];

        for (int i=0; i < NUM_THREAD; i++) {
            GraphOperator op = new GraphOperator(g, "Operator_" + i, psOut);
            tArr[i] = new Thread(op, op.getName());
            tArr[i].start();
            psOut.println("testConcurrent: Thread " + op.getName() + " started");
        }

        // All threads are joined before find, so the count and checks see every add and delete.
        for (int i=0; i < NUM_THREAD; i++) { 
            tArr[i].join();
        }

        ExtendedIterator it = g.find(Triple.ANY);
        int count = 0;
        while (it.hasNext()) {
            count++;
            Triple t = (Triple)it.next();
            psOut.println("testConcurrent " + " [VOLATILE] " + t.toString());

            Node sub  = t.getSubject();
            Node pred = t.getPredicate();
            Node obj  = t.getObject();

            String subNumStr  = getAfter(sub.toString(), "Operator_");
            String predNumStr = getAfter(pred.toString(), "Operator_");
            String objNumStr  = getAfter(obj.toString(), "Operator_");

            // Each operator builds the subject, predicate and object from the same name and index,
            // so a triple whose three parts disagree is reported as unexpected.
            if (subNumStr.equals(predNumStr) && subNumStr.equals(objNumStr)) {
                psOut.println("testConcurrent: ok, as expected");
            } else {
                psOut.println("testConcurrent: wrong, unexpected");
            }
        }
        // Ten operators leave 900 triples in total; a larger count includes whatever the model
        // held before.
        psOut.println("testConcurrent: count " + count);
        g.close();
    }
    
    public void testOrderByWithLimit(String url, String user, String pwd, String modelName, 
            PrintStream psOut) throws SQLException, IOException {
        Oracle oracle = new Oracle(url, user, pwd);
        GraphOracleSem g = new GraphOracleSem(oracle, modelName);
        ModelOracleSem m = new ModelOracleSem(g);
        Node s  = Node.createURI("http://sub/a3");
        Node p = Node.createURI("http://pred/p1-a3");
        Node o = Node.createLiteral("8888");
        g.add(Triple.create(s, p, o));

        s  = Node.createURI("http://sub/a2");
        p = Node.createURI("http://pred/p2-a2");
        g.add(Triple.create(s, p, o));

        s  = Node.createURI("http://sub/a4");
        p = Node.createURI("http://pred/p3-a4");
        g.add(Triple.create(s, p, o));

        s  = Node.createURI("http://sub/a5");
        p = Node.createURI("http://pred/p0");
        g.add(Triple.create(s, p, o));
        // Among the four triples added here, subjects sort as a2, a3, a4, a5. LIMIT 2 gives a2 and
        // a3, and OFFSET 2 gives a4 and a5, provided the model holds nothing else.
        String queryString = 
            " SELECT ?s ?p ?o " + 
            "  WHERE { ?s  ?p  ?o . }" + 
            "   ORDER BY ?s" +
            "   LIMIT 2 ";

        psOut.println("testOrderByWithLimit: query 1");

        Query query = QueryFactory.create(queryString);
        runQuery(query, m, psOut);

        queryString = " SELECT ?s ?p ?o " + 
            "  WHERE { ?s  ?p  ?o . }" + 
            "   ORDER BY ?s" +
            "   LIMIT 2" + 
            "   OFFSET 2 ";

        psOut.println("testOrderByWithLimit: query 1: offset 2 ");

        query = QueryFactory.create(queryString);
        runQuery(query, m, psOut);

        // By their URI text, the predicates sort descending as p3-a4, p2-a2, p1-a3, p0.
        queryString = " SELECT ?s ?p ?o " + 
            "  WHERE { ?s  ?p  ?o . }" + 
            "   ORDER BY DESC (?p)" +
            "   LIMIT 2 ";

        psOut.println("testOrderByWithLimit: query 2");

        query = QueryFactory.create(queryString);
        runQuery(query, m, psOut);

        queryString = " SELECT ?s ?p ?o " + 
            "  WHERE { ?s  ?p  ?o . }" + 
            "   ORDER BY DESC (?p)" +
            "   LIMIT 2" + 
            "   OFFSET 2 ";

        psOut.println("testOrderByWithLimit: query 2 offset 2");

        query = QueryFactory.create(queryString);
        runQuery(query, m, psOut);
        g.close();        
        oracle.dispose();

    }

    /**
     * Same data as testOrderByWithLimit minus the a5 triple, queried without LIMIT or OFFSET.
     */
    public void testOrderBy(String url, String user, String pwd, String modelName, 
            PrintStream psOut) throws SQLException, IOException {
        Oracle oracle = new Oracle(url, user, pwd);
        GraphOracleSem g = new GraphOracleSem(oracle, modelName);
        ModelOracleSem m = new ModelOracleSem(g);
        Node s  = Node.createURI("http://sub/a3");
        Node p = Node.createURI("http://pred/p1-a3");
        Node o = Node.createLiteral("8888");
        g.add(Triple.create(s, p, o));

        s  = Node.createURI("http://sub/a2");
        p = Node.createURI("http://pred/p2-a2");
        g.add(Triple.create(s, p, o));

        s  = Node.createURI("http://sub/a4");
        p = Node.createURI("http://pred/p3-a4");
        g.add(Triple.create(s, p, o));

        String queryString = 
            " SELECT ?s ?p ?o " + 
            "  WHERE { ?s  ?p  ?o . }" + 
            "   ORDER BY ?s ";

        psOut.println("testOrderBy: query 1");

        Query query = QueryFactory.create(queryString);
        runQuery(query, m, psOut);

        queryString = 
            " SELECT ?s ?p ?o " + 
            "  WHERE { ?s  ?p  ?o . }" + 
            "   ORDER BY DESC (?p) ";

        psOut.println("testOrderBy: query 2");

        query = QueryFactory.create(queryString);
        runQuery(query, m, psOut);
        g.close();        
        oracle.dispose();

    }
    
    public void testExpressions(String url, String user, String pwd, String modelName, 
            PrintStream psOut) throws SQLException, IOException {
        Oracle oracle = new Oracle(url, user, pwd);
        GraphOracleSem g = new GraphOracleSem(oracle, modelName);
        ModelOracleSem m = new ModelOracleSem(g);

        Node a = Node.createURI("http://sub/a");
        Node p = Node.createURI("http://pred/8888");
        Node o = Node.createLiteral("8888");

        g.add(Triple.create(a, p, o));

        p = Node.createURI("http://pred/1000");
        o = Node.createLiteral("1000");
        g.add(Triple.create(a, p, o));

        // Both objects are plain literals, so the comparison with "1000" is between strings.
        // "8888" passes, and "1000", being equal, does not.
        String queryString = " SELECT ?p ?obj " +  
        "  WHERE { ?s  ?p  ?obj . " + 
        " FILTER ( ?obj > \"1000\" ) } ";

        psOut.println("testExpressions: query 1");

        Query query = QueryFactory.create(queryString);
        runQuery(query, m, psOut);

        g.close();
        oracle.dispose();
    }
    
    public void testLangFilter(String url, String user, String pwd, String modelName, 
            PrintStream psOut) throws SQLException, IOException {
        Oracle oracle = new Oracle(url, user, pwd);
        GraphOracleSem g = new GraphOracleSem(oracle, modelName);
        ModelOracleSem m = new ModelOracleSem(g);

        Node n = OWL.Nothing.asNode();
        Node p = Node.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
        Node o = Node.createURI("http://www.clinic.example/stms#CIM10SousCategorie");
        g.add(Triple.create(n, p, o));

        p = RDFS.label.asNode();
        o = Node.createLiteral("val_en", "en", false);
        g.add(Triple.create(n, p, o));

        o = Node.createLiteral("val_fr", "fr", false);
        g.add(Triple.create(n, p, o));
        
        // This tag differs from "fr" only in case.
        o = Node.createLiteral("val_Fr", "Fr", false);
        g.add(Triple.create(n, p, o));
        
        psOut.println("testLangFilter: using regular SPARQL FILTER syntax");

        String queryString =
            "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> " + 
            " PREFIX stms: <http://www.clinic.example/stms#> " + 
            " PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> " + 
            " SELECT DISTINCT ?inst ?label " +
            " WHERE { " +
            " ?inst a <http://www.clinic.example/stms#CIM10SousCategorie>. " +
            " ?inst rdfs:label ?label . " + 
            " FILTER (lang(?label) = \"fr\"). "+
            " } " +
            " ORDER BY (?label) " +
            " LIMIT 20 ";
        
        Query q = null;
        try {
            q = QueryFactory.create(queryString);
            runQuery(q, m, psOut);
        } catch (Throwable t) {
            throw t;
        }
        
        psOut.println("testLangFilter: using regular SPARQL NS extension syntax");

        // The ORACLE_SEM_AP_NS namespace carries the language condition in its IRI instead of a
        // FILTER in the query body.
        String queryStringSem2 =
            "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> " + 
            " PREFIX ORACLE_SEM_AP_NS: <http://www.oracle.com/semtech#label$RDFLANG='fr'> " +
            " PREFIX stms: <http://www.clinic.example/stms#> " + 
            " PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> " + 
            " SELECT DISTINCT ?inst ?label " +
            " WHERE { " +
            " ?inst a <http://www.clinic.example/stms#CIM10SousCategorie>. " +
            " ?inst rdfs:label ?label . " + 
            " } " +
            " ORDER BY (?label) " +
            " LIMIT 20 ";

        q = null;
        try {
            q = QueryFactory.create(queryStringSem2);
            runQuery(q, m, psOut);
        } catch (Throwable t) {
            throw t;
        }
        
        psOut.println("testLangFilter: using regular SPARQL NS extension syntax and a function");

        // "%25" is the URL-encoded form of '%', so the like pattern stands for '%F%' once decoded.
        String queryStringSem3 =
            "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> " + 
            " PREFIX ORACLE_SEM_AP_NS: <http://www.oracle.com/semtech#label$RDFLANG='fr',and,upper(label),like,'%25F%25'> " +
            " PREFIX stms: <http://www.clinic.example/stms#> " + 
            " PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> " + 
            " SELECT DISTINCT ?inst ?label " +
            " WHERE { " +
            " ?inst a <http://www.clinic.example/stms#CIM10SousCategorie>. " +
            " ?inst rdfs:label ?label . " + 
            " } " +
            " ORDER BY (?label) " +
            " LIMIT 20 ";

        q = null;
        try {
            q = QueryFactory.create(queryStringSem3);
            runQuery(q, m, psOut);
        } catch (Throwable t) {
            throw t;
        }
        
        psOut.println("testLangFilter: using regular SPARQL NS extension syntax and a function 2");

        // Same form as above but without a language condition, so labels in any tag can match.
        String queryStringSem4 =
            "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> " + 
            " PREFIX ORACLE_SEM_AP_NS: <http://www.oracle.com/semtech#upper(label),like,'%25E%25'> " +
            " PREFIX stms: <http://www.clinic.example/stms#> " + 
            " PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> " + 
            " SELECT DISTINCT ?inst ?label " +
            " WHERE { " +
            " ?inst a <http://www.clinic.example/stms#CIM10SousCategorie>. " +
            " ?inst rdfs:label ?label . " + 
            " } " +
            " ORDER BY (?label) " +
            " LIMIT 20 ";

        q = null;
        try {
            q = QueryFactory.create(queryStringSem4);
            runQuery(q, m, psOut);
        } catch (Throwable t) {
            throw t;
        }
        
        g.close();
        oracle.dispose();
    }
    
    /**
     * Reads a file of lines that start with <subject> <predicate>. For each line it runs a query
     * for the objects of that predicate, counting solutions and failures.
     */
    public void testSeqSparqlQueriesBVSingle(String url, String user, String pwd, String modelName, 
            String fileName, boolean s2s, PrintStream psOut) throws SQLException, IOException { 
        Oracle oracle = new Oracle(url, user, pwd);
        GraphOracleSem g = new GraphOracleSem(oracle, modelName);
        ModelOracleSem m = new ModelOracleSem(g);
        BufferedInputStream buff = new BufferedInputStream(new FileInputStream(fileName));
        BufferedReader br = new BufferedReader(new InputStreamReader(buff));
        String data = "";
        StringBuffer filedData = new StringBuffer();
        int iLine = 0;
        int iTotalSolu = 0;
        long startTime = System.currentTimeMillis();
        // Time and memory are sampled before the loop so that reportStats covers the whole file.
        long freeMemBefore = Runtime.getRuntime().freeMemory();
        long totalMem = Runtime.getRuntime().totalMemory();

        int modelId = g.getModelID();
        int iExceptions = 0;
        try {
            while ((data = br.readLine()) != null) {
                iLine++;
                data = data.trim();
                String[] parts = data.split(" ");
                // Lines with fewer than three space-separated tokens are skipped; only the first
                // two tokens are used.
                if (parts == null || parts.length <= 2) {
                    continue;
                }
                
                StringBuilder sb = new StringBuilder();
                // The s2s flag only adds the s2s option to the ORACLE_SEM_FS_NS namespace; the
                // rest of the query is the same either way.
                if (s2s) {
                    sb.append(
                           " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#PLAIN_SQL_OPT=F,s2s,no_fall_back>");
                } else {
                    sb.append(
                            " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#PLAIN_SQL_OPT=F,no_fall_back>"); 
                }
                sb.append(" PREFIX ORACLE_SEM_UEAP_NS:   <http://oracle.com/semtech#s$RDFVID=ORACLE_ORARDF_RES2VID(?)>"); 
                sb.append(" PREFIX ORACLE_SEM_UEPJ_NS:   <http://oracle.com/semtech#s$RDFVID>"); 
                sb.append(
                        " PREFIX ORACLE_SEM_HT_NS:     <http://oracle.com/semtech#use_nl(?o)>"); 
                
                // the first two tokens of the line are <subject> and <predicate> URIs
                Node n1 = Node.createURI(parts[0].substring(1, (parts[0].length()-1)));
                // Like the subject token, this strips one character from each end, the angle
                // brackets. A token shorter than two characters throws here, outside the per-query
                // catch, and ends the whole run.
                Node n2 = Node.createURI(parts[1].substring(1, (parts[1].length()-1)));
                        
                String s1Str = OracleSemQueryPlan.formatNode(n1, modelId);
                // Encoding the formatted subject keeps characters such as '#', '>' or spaces from
                // breaking the prefix IRI it is appended into; for example, a space becomes '+'.
                String urlEncStr = URLEncoder.encode(s1Str.substring(1, (s1Str.length()-1)), "UTF-8");

                String s2Str = OracleSemQueryPlan.formatNode(n2, modelId);
                
                sb.append(" PREFIX ORACLE_SEM_UEBV_NS:   <http://oracle.com/semtech#" +
                		urlEncStr + ">");
                
                sb.append(" select ?o where { ?s " + s2Str + " ?o }");

                // A failing query is printed and counted in iExceptions, and the loop moves on to
                // the next line.
                try {
                    Query query = QueryFactory.create(sb.toString(), Syntax.syntaxARQ);
                    QueryExecution qe = QueryExecutionFactory.create(query, m);           
                    try { 
                        ResultSet rs = qe.execSelect(); 
                        while (rs.hasNext()) {
                            QuerySolution qs = rs.nextSolution();
                            iTotalSolu++;
                        }

                    } finally { 
                        if (qe != null) qe.close(); 
                    }
                } catch(Throwable t) {
                    psOut.println(t.getMessage());
                    iExceptions++;
                }
            }
        } catch (Throwable t) {
            throw t;
        }
        psOut.println("iExceptions " + iExceptions);
        psOut.println("iTotalSolu " + iTotalSolu);
        reportStats(startTime, freeMemBefore, totalMem, iTotalSolu, "testSeqSparqlQueries", psOut);
        g.close();
        oracle.dispose();
    }
 
    public static String readFileIntoString(String fileName) throws Exception {

        String data = "";
        BufferedInputStream buff = new BufferedInputStream(new FileInputStream(fileName));
        BufferedReader br = new BufferedReader(new InputStreamReader(buff));

        StringBuffer filedData = new StringBuffer();
        
        try {
            while ((data = br.readLine()) != null) {
                // Each line is prefixed with a space so that line breaks still separate tokens. An
                // empty file yields an empty string.
                filedData.append(" " + data);
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }
        return filedData.toString();
    }
    
    public void testRemote(String serviceURI, String fileName, PrintStream psOut) throws Exception {

        String data = "";
        BufferedInputStream buff = new BufferedInputStream(new FileInputStream(fileName));
        BufferedReader br = new BufferedReader(new InputStreamReader(buff));

        StringBuffer filedData = new StringBuffer();

        try {
            while ((data = br.readLine()) != null) {
                filedData.append(" " + data);
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }
        
        psOut.println("Query  " + filedData.toString());
        
        Query query = QueryFactory.create(filedData.toString());

        // Runs the query against the remote SPARQL endpoint at serviceURI rather than a local
        // model.
        QueryExecution qex = QueryExecutionFactory.sparqlService(serviceURI, query);

        ResultSet results = qex.execSelect();
        if (results.hasNext()) {   
            while (results.hasNext()) {
                QuerySolution soln = results.nextSolution();
                psOut.println("sparql soln " + soln);
            }
        }
    }
    
    public void testSeriesRemote(String serviceURI, int iRepeat, Object[] filePathNames, PrintStream psOut) throws Exception {
        
        // Every element must be a String path; otherwise the cast throws ClassCastException.
        for (int i=0; i < filePathNames.length; i++) {
        
            String data = "";
            BufferedInputStream buff = new BufferedInputStream(new FileInputStream((String)filePathNames[i]));
            BufferedReader br = new BufferedReader(new InputStreamReader(buff));

            StringBuffer filedData = new StringBuffer();

            try {
                while ((data = br.readLine()) != null) {
                    filedData.append(" " + data);
                }
            } finally {
                if (br != null) {
                    br.close();
                }
            }

            // Each file is read once and its query is reused for every repetition. An iRepeat of
            // zero or less runs nothing.
            for (int j=0; j < iRepeat; j++) {
                psOut.println("Query  " + filedData.toString());

                Query query = QueryFactory.create(filedData.toString());
                
                // Timing starts after parsing and covers creating the remote execution and
                // draining all of its results.
                long s = System.currentTimeMillis();
                QueryExecution qex = QueryExecutionFactory.sparqlService(serviceURI, query);

                ResultSet results = qex.execSelect();
                int iCnt = 0;
                if (results.hasNext()) {   
                    while (results.hasNext()) {
                        QuerySolution soln = results.nextSolution();
                        iCnt++;
                    }
                }
                
                psOut.println("Query " + (String)filePathNames[i] + "  matches " + iCnt + ", in ms " + (System.currentTimeMillis() -s));
            }
        }
    }
        
    public void testMATI(
            String url, String user, String pwd, String modelName, 
            PrintStream psOut) throws SQLException, IOException {

        Oracle oracle = new Oracle(url, user, pwd);
        GraphOracleSem g = new GraphOracleSem(oracle, modelName);
        
        OracleUtils.migrateApplicationTableIndex(oracle, g, 4);
        
        g.close();
        oracle.dispose();
    }
    
    public void testCleanup(
            String url, String user, String pwd, String modelName, 
            PrintStream psOut) throws SQLException, IOException {

        Oracle oracle = new Oracle(url, user, pwd);
        // Any failure in these steps is ignored, so dispose still runs.
        try {
            Attachment attachment = Attachment.createInstance(
                               Attachment.NO_ADDITIONAL_MODELS, "OWLPRIME", 
                               InferenceMaintenanceMode.NO_UPDATE, QueryOptions.DEFAULT);
            GraphOracleSem g = new GraphOracleSem(oracle, modelName, attachment);
            
            g.removeAll();
            
            g.performInference();
            
            g.useVirtualModel(null);
           
            g.close();
        
        } catch (Throwable t) {
        }
        oracle.dispose();
    }
    
    /**
     * Runs one branch on each database, then drives two-phase commit by hand: start, work, end,
     * prepare both, then commit or roll back each.
     */
    public void testXA(
            String url1, 
            String url2, 
            String user, String pwd, 
            String fileName1, String fileName2, 
            PrintStream psOut) throws SQLException, IOException {
        
        try {
            XADataSource ds = new OracleXADataSource();
            ((OracleXADataSource)ds).setURL(url1);
            ((OracleXADataSource)ds).setUser(user);
            ((OracleXADataSource)ds).setPassword(pwd);
            
            XADataSource ds2 = new OracleXADataSource();
            
            ((OracleXADataSource)ds2).setURL(url2);
            ((OracleXADataSource)ds2).setUser(user);
            ((OracleXADataSource)ds2).setPassword(pwd);

            XAConnection oxac1, oxac2;

            oxac1 = ((OracleXADataSource)ds).getXAConnection();
            oxac2 = ((OracleXADataSource)ds2).getXAConnection();

            Connection conn1 = oxac1.getConnection();
            Connection conn2 = oxac2.getConnection();
            
            psOut.println("conn1 type " + conn1.getClass().getName());
            psOut.println("conn2 type " + conn2.getClass().getName());

            XAResource oxar1 = oxac1.getXAResource();
            XAResource oxar2 = oxac2.getXAResource();

            Xid xid = createXid(1);
            Xid xid2 = createXid(2);

            oxar1.start(xid, XAResource.TMNOFLAGS);
            oxar2.start(xid2, XAResource.TMNOFLAGS);

            doSomeWork1(conn1, fileName1);
            doSomeWork2(conn2, fileName2);

            oxar1.end(xid, XAResource.TMSUCCESS);
            oxar2.end(xid2, XAResource.TMSUCCESS);

            // Both branches are prepared before either is committed, so a bad vote from one can
            // still roll back the other.
            int ret1 = oxar1.prepare(xid);
            int ret2 = oxar2.prepare(xid2);

            System.out.println("Return value of prepare 1 is " + ret1);
            System.out.println("Return value of prepare 2 is " + ret2);

            boolean do_commit = true;
            // Any vote other than XA_OK or XA_RDONLY turns the whole transaction into a rollback.
            if (ret1 != XAResource.XA_OK && ret1 != XAResource.XA_RDONLY) {
                do_commit = false;
            }

            if (ret2 != XAResource.XA_OK && ret2 != XAResource.XA_RDONLY) {
                do_commit = false;
            }

            System.out.println("do_commit is " + do_commit);

            System.out.println("Is oxar1 same as oxar2 ? " + oxar1.isSameRM(oxar2));

            // An XA_RDONLY branch made no updates and is already finished by prepare, so only
            // XA_OK branches get a commit or rollback.
            if (ret1 == XAResource.XA_OK) {
                if (do_commit) {
                    // onePhase is false because prepare has already run for this branch.
                    oxar1.commit(xid, false);
                } else {
                    oxar1.rollback(xid);
                }
            }

            if (ret2 == XAResource.XA_OK) {
                if (do_commit) {
                    oxar2.commit(xid2, false);
                } else {
                    oxar2.rollback(xid2);
                }
            }

            conn1.close();
            conn2.close();

            oxac1.close();
            oxac2.close();

        } catch (SQLException sq) {
            sq.printStackTrace();
        } catch (XAException xae) {
            // Only Oracle XA exceptions carry the XA and database error codes printed here.
            if (xae instanceof OracleXAException) {
                System.out.println("XA Error is " + ((OracleXAException)xae).getXAError());
                System.out.println("SQL Error is " + ((OracleXAException)xae).getOracleError());
            }
        }

    }
    
    /**
     * Builds a transaction id whose branch qualifier starts with the given value.
     */
    static Xid createXid(int bids) throws XAException {
        byte bqual[] = new byte[2];
        // Both ids built here share this one-byte global id and the format id, and differ only in
        // the branch qualifier.
        byte gtrid[] = new byte[1];
        int format_id = 0x58;
        gtrid[0] = 0x01;
        // The int is narrowed to a byte, so values above 127 wrap; for example 200 becomes -56.
        // The second byte stays 0.
        bqual[0] = (byte)bids;

        return new OracleXid(format_id, gtrid, bqual);
    }
}
