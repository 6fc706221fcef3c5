/*
 * Benchmarks and cross-checks SPARQL queries over Oracle RDF models through Jena, as a JUnit 3
 * test case. setUp lazily creates a connection pool shared through OracleTestSuite.op and stores
 * one Oracle connection in a static field, which every test then uses to open a GraphOracleSem on
 * a named model. Each test wraps that graph in a fresh ModelCom per query and sends the query
 * through a runQuery overload, which drains the result set, counts rows and passes timing and
 * memory snapshots to TestUtils.reportStats. testSnomed generates random queries from predicate
 * and class names read by SQL, runs each under both unifier settings and asserts the row counts
 * match. A shutdown hook, registered once by the first named instance, calls teardown to dispose
 * the shared connection at JVM exit.
 */
package oracle.spatial.rdf.client.jena.test;

import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.QuerySolution;
import org.apache.jena.query.ResultSet;
import org.apache.jena.query.Syntax;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.impl.ModelCom;
import org.apache.jena.vocabulary.OWL;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;

import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import junit.framework.TestCase;

import oracle.spatial.rdf.client.jena.Attachment;
import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.InferenceMaintenanceMode;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OraclePool;
import oracle.spatial.rdf.client.jena.Parameters;
import oracle.spatial.rdf.client.jena.QueryOptions;
import oracle.spatial.rdf.client.jena.SimpleLog;

import org.junit.Before;

public class TestQLPerformance extends TestCase {

    /**
     * Connection handle shared by all instances through this static field; setUp replaces it and
     * teardown disposes and clears it.
     */
    static Oracle oracle = null;
    static ModelCom modelCom = null;
    static ModelCom modelCom2 = null;
    static String modelName = null;

    static SimpleLog log = SimpleLog.getLog(TestQLPerformance.class);

    /**
     * JUnit 3 builds one instance per test method with this constructor, so the hook registration
     * below has to be guarded to happen once per JVM.
     */
    public TestQLPerformance(String name) {
        super(name);

        // The flag is static, so later instances skip registration; without it every instance
        // would add its own hook and teardown would be queued once per test.
        if (!addedHook) {
            addedHook = true;

            // add a shutdown hook that tears down the test resources
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    try {
                        // The hook is bound to the first instance, which does not matter because
                        // teardown only touches static fields.
                        teardown();
                    }
                    catch (Throwable t) {
                        // Anything thrown while tearing down at exit is only logged at debug
                        // level, so it never propagates out of the hook thread.
                        if (log != null) {
                            log.debug("Shutdown: ", t);
                        }
                    }
                }
            });
        }
    }

    static boolean addedHook = false;

    /**
     * This constructor registers no shutdown hook; only the name-taking one does.
     */
    public TestQLPerformance() {
    }

    /**
     * Reads connection settings from the system properties jdbcUrl, dbUser and dbPassword, and the
     * model name from modelName; it returns early only when both static models are already set.
     */
    @Before
    public void setUp() throws SQLException {

        if (modelCom != null && modelCom2 != null) {
            return;
        }

        String jdbcUrl = System.getProperty("jdbcUrl");
        String dbUser = System.getProperty("dbUser");
        String dbPassword = System.getProperty("dbPassword");

        TestQLPerformance.modelName = System.getProperty("modelName");

        // The pool is created once and kept in the suite's static field, so other tests in the
        // same suite reuse it instead of opening their own.
        if (OracleTestSuite.op == null) {
            OracleTestSuite.op = new OraclePool(jdbcUrl, dbUser, dbPassword);
        }

        // A connection left from an earlier setUp is disposed before a new one is taken, so the
        // static field holds a single live connection at a time.
        if (TestQLPerformance.oracle != null) {
            TestQLPerformance.oracle.dispose();
        }

        TestQLPerformance.oracle = OracleTestSuite.op.getOracle();
    }

    /**
     * Spelled teardown rather than tearDown, so TestCase does not call it after each test; the
     * shutdown hook calls it.
     */
    public void teardown() throws SQLException {

        // Does nothing when there is no connection or it is already closed, which makes repeated
        // calls harmless.
        if (TestQLPerformance.oracle == null ||
            TestQLPerformance.oracle.getConnection().isClosed())
            return;

        // Any exception from closing the model is swallowed so that the connection below is still
        // disposed.
        try {
            TestQLPerformance.modelCom.close();
        }
        catch (Exception e) {

        }

        TestQLPerformance.oracle.dispose();
        TestQLPerformance.oracle = null;
    }

    private String getUseCache(boolean useCache) {
        return (useCache ? "midtier_cache,allow_dup=t,ql=t,degree=0>" : "allow_dup=t,ql=t,degree=4>");
    }

    /**
     * Times five path queries of growing length, one to five ub:edge hops, against model QL_P5X
     * with the optimized unifier switched off.
     */
    public void test5X() throws SQLException {

        // Parameters is a singleton, so this setting stays in force for any test that runs later
        // in the same JVM.
        Parameters.getInstance().setUseOptimizedUnifier(false);

        GraphOracleSem graph = new GraphOracleSem(oracle, "QL_P5X");

        // Fixed at true, so the cache is filled before timing and every option prefix carries the
        // midtier_cache option.
        boolean usePCache = true;

        long start = 0l;

        if (usePCache) {
            start = System.currentTimeMillis();
            System.out.println("pre-populating cache");
            graph.populateCache();
            System.out.println("done pre-populating cache in time:" + (System.currentTimeMillis() - start));
        }

        ArrayList<HashMap<String, String>> listMaps = new ArrayList<HashMap<String, String>>();

        // qs[i] holds a query body and ps[i] the option prefix meant for it; the pair is joined
        // with the prefix first.
        String[] qs = new String[5];
        String[] ps = new String[5];

        String prefix = " PREFIX ub: <http://www.semanticweb.org/ontologies/2008/8/24/Ontology1222256119496.owl#>\n ";

        // Example: qs[2] chains three hops X→X1→X2→X3 and projects only the start node ?X, so one
        // start node can appear once per path found.
        qs[0] = prefix + " SELECT ?X WHERE {?X ub:edge ?X1. }";
        ps[0] =
                " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#" + getUseCache(usePCache);

        qs[1] = prefix + " SELECT ?X WHERE {?X ub:edge ?X1. ?X1 ub:edge ?X2 }";
        ps[1] =
                " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#" + getUseCache(usePCache);

        qs[2] = prefix + " SELECT ?X WHERE {?X ub:edge ?X1. ?X1 ub:edge ?X2. ?X2 ub:edge ?X3. }";
        ps[2] =
                " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#" + getUseCache(usePCache);

        qs[3] = prefix + " SELECT ?X WHERE {?X ub:edge ?X1. ?X1 ub:edge ?X2. ?X2 ub:edge ?X3. ?X3 ub:edge ?X4 }";
        ps[3] =
                " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#" + getUseCache(usePCache);

        qs[4] = prefix + " SELECT ?X WHERE {?X ub:edge ?X1. ?X1 ub:edge ?X2. ?X2 ub:edge ?X3. ?X3 ub:edge ?X4 . ?X4 ub:edge ?X5 }";
        ps[4] =
                " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#" + getUseCache(usePCache);

        long time = 0;
        long time2 = 0;

        // With bounds 1 up to but not including 2, only run 1 executes, and time sums the
        // per-query elapsed milliseconds of that run.
        for (int run = 1; run < 2; run++) {
            for (int i = 0; i < qs.length; i++) {

                // The option prefix comes first so all PREFIX declarations precede SELECT, as
                // SPARQL syntax requires.
                String qs2 = ps[i] + qs[i];

                System.out.println("query:" + qs2);
                System.out.println("query " + i + "  run " + run);

                start = System.currentTimeMillis();

                // To the ARQ parser the ORACLE_SEM_FS_NS line is an ordinary PREFIX declaration,
                // so the options travel inside the parsed query.
                Query query = QueryFactory.create(qs2, Syntax.syntaxARQ);

                // A new ModelCom wraps the same graph for each query; the five-argument overload
                // passes check as true, so every solution is printed.
                runQuery(query, new ModelCom(graph), System.out, listMaps, false);

                if (run == 1) {
                    // The measured span covers parsing, execution, printing of solutions and stats
                    // reporting, not only time spent in the database.
                    time = time + (System.currentTimeMillis() - start);
                }

                if (run == 3) {
                    time2 = time2 + (System.currentTimeMillis() - start);
                }
            }
        }

        System.out.println("total cold run time:" + time);
        System.out.println("total warm run time:" + time2);

        graph.close();
    }

    /**
     * Runs 100 random queries against model SNOMED, each once with the optimized unifier and once
     * with the simple one, and requires equal solution counts.
     */
    public void testSnomed() throws SQLException {

        GraphOracleSem graph = new GraphOracleSem(oracle, "SNOMED");

        ModelCom mc = new ModelCom(graph);

        ModelFactory.createOntologyModel();

        List<String> properties = getObjectProperties(graph);
        List<String> classes = getClasses(graph);

        // Left empty, so genIndOrConst never picks a constant and every subject and object in the
        // generated patterns is a variable.
        List<String> values = new ArrayList<String>();


        try {
        for (int i = 0; i < 100; i++) {

            // generateQuery makes an unseeded Random on each call, so the set of queries differs
            // from one test run to the next.
            String qrst = generateQuery(properties, classes, values);

            System.out.println("query: " + qrst);

            Query query = QueryFactory.create(qrst, Syntax.syntaxARQ);

            // The unifier flag is global, so it is flipped right before each execution; the same
            // parsed Query object runs under both settings.
            Parameters.getInstance().setUseOptimizedUnifier(true);

            int sols1 = runQuery(query, new ModelCom(graph), System.out, true);

            System.out.println("runQuery: optimized unif solutions:" + sols1);

            Parameters.getInstance().setUseOptimizedUnifier(false);

            int sols2 = runQuery(query, new ModelCom(graph), System.out, true);

            System.out.println("runQuery: simple unif  solutions:" + sols2);

            // The first query whose counts differ fails the test; the finally block still closes
            // the model and the graph.
            assertEquals(sols2, sols1);
        }
        } finally {
            mc.close();
            graph.close();
        }
    }

    /**
     * Executes a SELECT query and returns how many solutions it produced, printing each one only
     * when verbose is set; start time and free and total memory are captured before execution and
     * handed to TestUtils.reportStats with the count.
     */
    private int runQuery(Query q, ModelCom m, PrintStream out, boolean verbose) {

        long start = System.currentTimeMillis();

        long freeMemory = Runtime.getRuntime().freeMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();

        int i = 0;

        if (log.isDebugEnabled()) {
            log.debug("\n\nrunQuery: start with query = " + q);
        }

        // The execution is closed in finally, so its resources are released even if iteration
        // throws partway through.
        QueryExecution qe = QueryExecutionFactory.create(q, m);

        try {
            ResultSet results = qe.execSelect();

            // The result set is drained completely, so the count covers every row and the elapsed
            // time includes fetching all of them.
            while (results.hasNext()) {
                QuerySolution qs = (QuerySolution) results.nextSolution();

                if (verbose) {
                    out.println("runQuery: soln " + qs);
                }

                ++i;

            }
        } finally {
            if (qe != null) {
                qe.close();
            }
        }

        TestUtils.reportStats(start, freeMemory, totalMemory, i, "runQuery",
                              out);
        log.debug("runQuery: done");

        return i;
    }

    /**
     * Fetches names of up to 100 distinct subjects from the model's mdsys.rdfm_ view that have
     * fixed predicate and object value IDs, joined to mdsys.rdf_value$ to turn IDs into names,
     * then drops terms in the RDF, RDFS and OWL namespaces.
     */
    private List<String> getClasses(GraphOracleSem graph) throws SQLException {

        List<String> classes = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        sb.append(" select /*+ use_nl(m,v) */ v.value_name from ( select distinct start_node_id from mdsys.rdfm_")
            .append(graph.getModelName());
        // sample block(10) reads a random sample of blocks, so the returned list can differ
        // between calls; rownum <= 100 caps the inner rows, so at most 100 names come back.
        sb.append(
                " sample block(10) where p_value_id = 834132227519661324 and canon_end_node_id= 7693163187121441344 and rownum <= 100) m , mdsys.rdf_value$ v where v.value_id = start_node_id ");

        log.info("runQuery: query: " + sb.toString());

        java.sql.ResultSet rs = null;
        try {
            rs = oracle.executeQuery(sb.toString());

            while (rs.next()) {
                String c = rs.getString(1);
                // Built-in vocabulary terms are skipped so that generated queries only use classes
                // that belong to the model itself.
                if ( c.startsWith(RDF.getURI().toString()) || c.startsWith(RDFS.getURI().toString()) || c.startsWith(OWL.getURI().toString()))
                  continue;
                classes.add(c);
            }
        } finally {
            // Closing the statement that produced the result set releases the database cursor, and
            // doing it in finally keeps a failure in the loop from leaving it open.
            if (rs != null) {
                rs.getStatement().close();
            }
        }

        return classes;
    }

    /**
     * Returns the name of every distinct predicate used in the model, resolved through
     * mdsys.rdf_value$, minus those in the RDF, RDFS and OWL namespaces; no filter on the kind of
     * object is applied.
     */
    private List<String> getObjectProperties(GraphOracleSem graph) throws SQLException {

        List<String> properties = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        sb.append(" select /*+ use_nl(m,v) */ v.value_name from ( select distinct p_value_id from mdsys.rdfm_")
            .append(graph.getModelName());
        sb.append(
                ") m, mdsys.rdf_value$ v where v.value_id = m.p_value_id ");

        log.info("runQuery: query: " + sb.toString());

        java.sql.ResultSet rs = null;
        try {
            rs = oracle.executeQuery(sb.toString());

            while (rs.next()) {
                String prop = rs.getString(1);
                if (prop.startsWith(RDF.getURI().toString()) || prop.startsWith(RDFS.getURI().toString()) || prop.startsWith(OWL.getURI().toString()))
                    continue;
                // Each kept predicate name is logged at info level, which can be long for models
                // with many predicates.
                log.info("prop:", prop);
                properties.add(prop);
            }
        } finally {
            if (rs != null) {
                rs.getStatement().close();
            }
        }

        return properties;
    }

    /**
     * Declares the rdf prefix because generateQuery writes rdf:type patterns, and sets the ql=t
     * and no_fall_back options for those queries.
     */
    private String getPrefixes() {
        String p = "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ql=t,no_fall_back> \n PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n ";
        return p;
    }

    /**
     * Builds a random SELECT DISTINCT query over variables ?V0 to ?V2 with one to five triple
     * patterns, drawing predicates from props, classes from cls and constants from values.
     */
    private String generateQuery(List<String> props, List<String> cls, List<String> values) {
        int chance = 5;
        int maxVar = 3;

        Random r = new Random();
        StringBuilder sb = new StringBuilder();
        sb.append(getPrefixes());
        sb.append(" \n SELECT  DISTINCT ");
        // The loop bound calls nextInt again on every check, so one variable is always projected
        // and each further one needs a fresh draw; names may repeat, as in " ?V1 ?V1".
        for (int i = 0; i < r.nextInt(maxVar) + 1; i++) {
            sb.append(" ?V").append(r.nextInt(maxVar));
        }
        sb.append(" WHERE {");
        // Same redrawn bound: the first pattern is always added, since nextInt(5)+1 is at least 1,
        // and more patterns are added while fresh draws stay above i, up to five.
        for (int i = 0; i < r.nextInt(chance) + 1; i++) {
            // fall back to a class pattern when there are no properties
            if (props.size() != 0 && (cls.size() == 0 || !r.nextBoolean())) {
                sb.append(genIndOrConst(maxVar, r, values)).append(" ");
                sb.append("<").append(props.get(r.nextInt(props.size()))).append("> ");
                sb.append(genIndOrConst(maxVar, r, values)).append(" . ");
            } else {
                sb.append(genIndOrConst(maxVar, r, values)).append(" rdf:type ");
                sb.append("<").append(cls.get(r.nextInt(cls.size()))).append("> . ");
            }
        }
        sb.append(" } ");
        return sb.toString();
    }

    /**
     * Returns a constant IRI from values when nextInt(3) yields 2, a one-in-three chance, and
     * values is non-empty; otherwise a variable such as ?V2 when maxVar is 3.
     */
    private String genIndOrConst(int maxVar, Random r, List<String> values) {
        if (r.nextInt(3) >= 2 && values.size() != 0) {
            return "<" + values.get(r.nextInt(values.size())) + ">";
        } else {
            return "?V" + r.nextInt(maxVar);
        }
    }

    /**
     * Times LUBM query 4 three times against model lubm50 with "univ" attached, to compare a cold
     * first run with a warm third run.
     */
    public void testLubm() throws SQLException {

        // Fixed at false, so the else branch attaches "univ" with an empty rulebase list and no
        // inference step runs.
        boolean doInference = false;


        InferenceMaintenanceMode infmm = null;
        GraphOracleSem gobj;

        if (doInference) {
            gobj =
                    new GraphOracleSem(oracle, "lubm50",
                                       Attachment.createInstance(new String[] { "univ" },
                                                                 new String[] { "OWL2RL" }
                                                                 , InferenceMaintenanceMode.NO_UPDATE,
                                                                 QueryOptions.ALLOW_QUERY_INCOMPLETE_AND_DUP));

            // and perform inference
            System.out.println("inference start");
            // Measures only the performInference call, reporting its duration in milliseconds.
            long start = System.currentTimeMillis();
            gobj.performInference();
            System.out.println("inference done in:" + (System.currentTimeMillis() - start));

        } else {

            gobj =
                    new GraphOracleSem(oracle, "lubm50",
                                       Attachment.createInstance(new String[] { "univ" },
                                                                 new String[] { }
                                                                 , InferenceMaintenanceMode.NO_UPDATE,
                                                                 QueryOptions.ALLOW_QUERY_INCOMPLETE_AND_DUP));
                                                              
        }


        // use the virtual model
        gobj.useVirtualModel("LUBM50_VM_1");


        // Fixed at false, so the cache is not pre-filled and getUseCache yields the degree=4
        // options.
        boolean usePCache = false;

        long start2 = 0l;

        if (usePCache) {
            start2 = System.currentTimeMillis();
            System.out.println("pre-populating cache");
            gobj.populateCache();
            System.out.println("done pre-populating cache in time:" + (System.currentTimeMillis() - start2));
        }

        ArrayList<HashMap<String, String>> listMaps = new ArrayList<HashMap<String, String>>();

        // Slots 1 to 14 are filled and slot 0 stays null, so the loop below must never touch index
        // 0; each ps entry adds an ORACLE_SEM_HT_NS prefix carrying join-order and join-method
        // hints that name the aliases t0, t1 and so on.
        String[] qs = new String[15];
        String[] ps = new String[15];


        // The hint prefix follows the option prefix; both sit ahead of the query's own PREFIX
        // lines when ps[i] and qs[i] are joined.
        ps[2] =
                " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#" + getUseCache(usePCache) +
                " PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#leading(t1,t4,t3,t2,t5),use_hash(t1,t4,t3,t2,t5)> ";

        qs[2] =
                " PREFIX ub:  <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  SELECT ?x ?y ?z  WHERE {           ?x rdf:type ub:GraduateStudent .          ?y rdf:type ub:University  .          ?z rdf:type ub:Department  .          ?x ub:memberOf ?z .          ?z ub:subOrganizationOf ?y .          ?x ub:undergraduateDegreeFrom ?y .        } ";


        qs[1] =
                "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>\n  SELECT ?X WHERE {?X rdf:type ub:GraduateStudent . " +
                " ?X ub:takesCourse <http://www.Department0.University0.edu/GraduateCourse0>}";



        ps[1] =
                " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#" + getUseCache(usePCache) +
                " PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#leading(t1,t0)> ";

        qs[3] =
                " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#> \n " +
                " SELECT ?X WHERE {?X rdf:type ub:Publication . " +
                " ?X ub:publicationAuthor <http://www.Department0.University0.edu/AssistantProfessor0>} ";

        ps[3] =
                " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#" + getUseCache(usePCache) +
                " PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#leading(t1,t0)> ";


        qs[4] =
                " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>\n" +
                " SELECT DISTINCT ?X  ?Y1  ?Y2  ?Y3 WHERE {?X rdf:type ub:Professor . " +
                " ?X ub:worksFor <http://www.Department0.University0.edu> . " +
                " ?X ub:name ?Y1 . " +
                " ?X ub:emailAddress ?Y2 . " +
                " ?X ub:telephone ?Y3}";



        ps[4] =
                " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#" + getUseCache(usePCache) +
                " PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#leading(t1,t0)> ";

        qs[5] =
                " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>\n" +
                " SELECT ?X WHERE {?X rdf:type ub:Person . " +
                " ?X ub:memberOf <http://www.Department0.University0.edu>}";
        ps[5] =
                " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#" + getUseCache(usePCache) +
                " PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#leading(t1,t0),USE_NL(t1,t0),INDEX(t1,RDF_LNK_PVIDCENSNMID_IDX),INDEX(t0,RDF_LNK_PVIDCENSNMID_IDX)> ";


        qs[6] =
                " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>\n" +
                "SELECT ?X WHERE {?X rdf:type ub:Student}";

        ps[6] =
                " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#" + getUseCache(usePCache) +
                " PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#use_hash(t0,?z)> ";



        qs[7] =
                " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>\n" +
                " SELECT ?X  ?Y WHERE {?X rdf:type ub:Student . " +
                " ?Y rdf:type ub:Course . " +
                " ?X ub:takesCourse ?Y . " +
                " <http://www.Department0.University0.edu/AssociateProfessor0> ub:teacherOf ?Y}";

        ps[7] =
                " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#" + getUseCache(usePCache);


        qs[8] =
                " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>\n" +
                " SELECT ?X  ?Y  ?Z WHERE {  ?Y rdf:type ub:Department . " +
                " ?X ub:memberOf ?Y . ?X rdf:type ub:Student . " +
                " ?X ub:emailAddress ?Z. ?Y ub:subOrganizationOf <http://www.University0.edu> .  }";
        ps[8] =
                " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#" + getUseCache(usePCache) +
                " PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#LEADING(t4,t0,t1,t2,t3),USE_NL(t4,t0,t1,t2,t3),INDEX(t2,RDF_LNK_PVIDCENSNMID_IDX),INDEX(t0,RDF_LNK_PVIDCENSNMID_IDX)> ";

        qs[9] =
                " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>\n" +
                " SELECT ?X  ?Y  ?Z WHERE {?Z rdf:type ub:Course .   ?X ub:takesCourse ?Z. ?Y ub:teacherOf ?Z . " +
                "?Y rdf:type ub:Faculty .   ?X ub:advisor ?Y . ?X rdf:type ub:Student .     }";



        ps[9] =
                " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#" + getUseCache(usePCache) +
                " PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#LEADING(t2,t4,t1,t3,t0,t5),USE_HASH(t2,t4,t1,t3,t0,t5,?x,?y,?z),no_index(?x),no_index(?y),no_index(?z)> ";

        qs[10] =
                " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>\n SELECT ?X WHERE " +
                "{?X rdf:type ub:Student . " +
                " ?X ub:takesCourse <http://www.Department0.University0.edu/GraduateCourse0>}";

        ps[10] =
                " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#" + getUseCache(usePCache) +
                " PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#LEADING(t1,t0)> ";


        qs[11] =
                " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>\n" +
                " SELECT ?X WHERE " +
                "{?X rdf:type ub:ResearchGroup . " +
                " ?X ub:subOrganizationOf <http://www.University0.edu>}";


        ps[11] =
                " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#" + getUseCache(usePCache) +
                " PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#LEADING(t1,t0)> ";


        qs[12] =
                " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>\n" +
                "SELECT ?X  ?Y WHERE " +
                "{?X rdf:type ub:Chair . " +
                " ?Y rdf:type ub:Department . " +
                " ?X ub:worksFor ?Y . " +
                " ?Y ub:subOrganizationOf <http://www.University0.edu>}";

        ps[12] =
                " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#" + getUseCache(usePCache) +
                " PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#LEADING(t3,t1,t2,t0)> ";


        qs[13] =
                " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>\n" +
                " SELECT ?X WHERE " +
                "{?X rdf:type ub:Person . " +
                " <http://www.University0.edu> ub:hasAlumnus ?X}";


        ps[13] =
                " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#" + getUseCache(usePCache) +
                " PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#LEADING(t1,t0)> ";


        qs[14] =
                " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>\n" +
                "SELECT ?X WHERE " +
                "{?X rdf:type ub:UndergraduateStudent}";


        ps[14] =
                " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#" + getUseCache(usePCache) +
                " PREFIX ORACLE_SEM_HT_NS:   <http://oracle.com/semtech#use_hash(t0,?x)> ";


        long time = 0;
        long time2 = 0;

        // Runs 1 to 3 on query 4 only: run 1 goes into time, run 3 into time2, and run 2 is an
        // untimed warm-up. Example: runs of 900, 300 and 250 ms report a cold time of 900 and a
        // warm time of 250.
        for (int run = 1; run < 4; run++) {
            for (int i = 4; i < 5; i++) {

                String qs2 = ps[i] + qs[i];

                System.out.println("query:" + qs2);
                System.out.println("query " + i + "  run " + run);

                start2 = System.currentTimeMillis();

                Query query = QueryFactory.create(qs2, Syntax.syntaxARQ);

                // check is false here, so solutions are counted but not printed and printing time
                // stays out of the measurement.
                runQuery(query, new ModelCom(gobj), System.out, listMaps, false, false);

                if (run == 1) {
                    time = time + (System.currentTimeMillis() - start2);
                }

                if (run == 3) {
                    time2 = time2 + (System.currentTimeMillis() - start2);
                }
            }
        }

        System.out.println("total cold run time:" + time);
        System.out.println("total warm run time:" + time2);

        gobj.close();



    }

    /**
     * Forwards to the six-argument overload with check set to true, so every solution is printed.
     */
    void runQuery(Query q, Model m, PrintStream out, List<HashMap<String, String>> listMaps, boolean verbose) {
        runQuery(q, m, out, listMaps, verbose, true);
    }

    /**
     * Same drain-and-count loop as the int-returning runQuery, but the count goes only to
     * reportStats; printing each solution depends on check.
     */
    void runQuery(Query q, Model m, PrintStream out, List<HashMap<String, String>> listMaps, boolean verbose, boolean check) {
        long start = System.currentTimeMillis();

        long freeMemory = Runtime.getRuntime().freeMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();

        int i = 0;

        if (log.isDebugEnabled()) {
            log.debug("\n\nrunQuery: start with query = " + q);
        }

        QueryExecution qe = QueryExecutionFactory.create(q, m);

        try {
            ResultSet results = qe.execSelect();

            while (results.hasNext()) {
                QuerySolution qs = (QuerySolution) results.nextSolution();

                if (check) {
                    out.println("runQuery: soln " + qs);
                }

                ++i;

            }
        } finally {
            if (qe != null) {
                qe.close();
            }
        }

        // The solution count and the snapshots taken before execution are handed over together, so
        // the report covers the whole execution and fetch.
        TestUtils.reportStats(start, freeMemory, totalMemory, i, "runQuery",
                              out);
        log.debug("runQuery: done");
    }
}
