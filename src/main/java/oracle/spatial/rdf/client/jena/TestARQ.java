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
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.impl.ModelCom;
import com.hp.hpl.jena.sparql.algebra.Algebra;
import com.hp.hpl.jena.sparql.algebra.Op;

import java.io.PrintStream;
import java.sql.SQLException;

/**
 * Manual driver: loads a few triples into a semantic graph, then prints the algebra, the solutions
 * and rough timing and memory figures for each SPARQL query.
 */
public class TestARQ  {
    static SimpleLog log = 
      SimpleLog.getLog(TestARQ.class);

    /**
     * Xb is typed foaf:Person and has a name. John and Jack have names, but only Jack has a
     * depiction, so the OPTIONAL queries see both matched and unmatched cases.
     */
    private static void populateGraph(Graph g){
        Triple t = 
            Triple.create(Node.createURI("http://sub/a"), 
                          Node.createURI("http://pred/a"),
                          Node.createURI("http://obj/a"));
        log.debug(t.getClass().getName());
        g.add(t);

        g.add(Triple.create(Node.createURI("http://sub/b"), 
                            Node.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"), 
                            Node.createURI("http://obj/b")));
        g.add(Triple.create(Node.createURI("http://sub/Xb"), 
                            Node.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"), 
                            Node.createURI("http://xmlns.com/foaf/0.1/Person")));
        g.add(Triple.create(Node.createURI(
            "http://xmlns.com/foaf/0.1/Person"),
                            Node.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf"),
                            Node.createURI("http://my.com/foaf/0.1/Object")));
        g.add(Triple.create(Node.createURI("http://sub/Xb"), 
                            Node.createURI(  "http://xmlns.com/foaf/0.1/name"),
                            Node.createURI("http://obj/Xbname")));

        java.lang.Object predURI = Node.createURI("http://xmlns.com/foaf/0.1/name") ;
        g.add(Triple.create(Node.createURI("http://sub/John"),
                            (Node)predURI  ,
                            Node.createURI("http://obj/JohnName")));

        predURI = Node.createURI("http://xmlns.com/foaf/0.1/name") ;
        g.add(Triple.create(Node.createURI("http://sub/Jack"),
                            (Node)predURI,
                            Node.createURI("http://obj/JackName")));
       Node predDepict = Node.createURI("http://xmlns.com/foaf/0.1/depiction");
       Node subDepict = Node.createURI("http://sub/Jack");
       g.add(Triple.create(subDepict, predDepict,
                           Node.createURI("http://obj/JackDepict")));
       g.add(Triple.create(subDepict, 
                           Node.createURI("http://xmlns.com/foaf/0.1/d1"),
                           Node.createURI("urn:obj")));
        java.lang.Object sub = Node.createURI("http://sub/Xc");
        // the type triple for this subject is created but not added
        Triple trip = Triple.create((Node)sub, Node.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
                                    Node.createURI("http://xmlns.com/foaf/0.1/Person"));
        g.add(Triple.create((Node)sub, 
                            Node.createURI("http://xmlns.com/foaf/0.1/d1"),
                            Node.createURI("urn:obj2")));
    }

    public void testGraphOracleSem(String ojdbcUrl, 
                                   String jdbcUser,
                                   String jdbcPwd,
                                   String owl,
                                   boolean doDelete,
                                   PrintStream outPS
                                   ) 
      throws SQLException  {

        Oracle oracle = new Oracle(ojdbcUrl, jdbcUser, jdbcPwd);
        GraphOracleSem g = null;

        g = new GraphOracleSem(oracle, owl, doDelete);
        ModelCom mCom = new ModelCom(g);
        populateGraph(mCom.getGraph());
    
        
        String q1 =
            " SELECT ?subject ?object "+
            "WHERE "+
            "{ ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object "+
            ""+
            "} ";
        // Joins two patterns on the shared ?object.
        String q2 =
        " SELECT ?subject ?object ?o3 "+
        "  WHERE"+
        " { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object . "+
         " ?object <http://www.w3.org/2000/01/rdf-schema#subClassOf> ?o3 .} ";
         String q3 =
        " PREFIX foaf: <http://xmlns.com/foaf/0.1/> "+
        ""+
        " SELECT ?name ?depiction "+
        " WHERE { "+
        "          ?person foaf:name ?name . "+
        "         OPTIONAL { "+
        "             ?person foaf:depiction ?depiction . "+
        "         } . "+
        "} ";
        String sq4 =
        " PREFIX foaf: <http://xmlns.com/foaf/0.1/> "+
        " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "+
        ""+
        " SELECT ?name ?depiction "+
        " WHERE { "+
        "               ?person rdf:type foaf:Person . "+
        "                        ?person foaf:name ?name . "+
        "         OPTIONAL { "+
        "             ?person foaf:depiction ?depiction . "+
        "         } . "+
        "} ";
        // Both OPTIONAL blocks bind the same ?name, which checks how the second OPTIONAL behaves
        // once ?name is already bound.
        String sq5 =
        " PREFIX foaf: <http://xmlns.com/foaf/0.1/> "+
        " PREFIX vCard: <http://www.w3.org/2001/vcard-rdf/3.0#> "+
        "  "+
        " SELECT ?name "+
        " WHERE  { "+
        " ?x a foaf:Person . "+
        " OPTIONAL { ?x foaf:depiction ?name } "+
        " OPTIONAL { ?x foaf:d1  ?name } "+
        " }";


        // Runs in this order; the output labels the queries 1 to 5.
        Query qs[] = {QueryFactory.create(q1), 
                      QueryFactory.create(q2),
                      QueryFactory.create(q3),
                      QueryFactory.create(sq4),
                      QueryFactory.create(sq5)
        };
 
       for (int i = 0; i < qs.length; i ++) {
           outPS.println("\nquery "+ (i+1) + " \n");
           this.runQuery((qs[i]), mCom, outPS);
       }

        // The graph is closed before the connection it uses is disposed.
        g.close();
        oracle.dispose();
        
    }


    public void testDescribe(String ojdbcUrl, 
                             String jdbcUser,
                             String jdbcPwd,
                             String owl,
                             PrintStream outPS
                             ) 
      throws SQLException  {

        Oracle oracle = new Oracle(ojdbcUrl, jdbcUser, jdbcPwd);
        GraphOracleSem g = null;

        g = new GraphOracleSem(oracle, owl, false);
        ModelOracleSem mCom = new ModelOracleSem(g);

        com.hp.hpl.jena.graph.Node subject = Node.createURI("http://sub/a");
        com.hp.hpl.jena.graph.Node pred = Node.createURI("http://pred/a");

        g.add(Triple.create(subject, 
                            pred, 
                            Node.createURI("http://obj/a")));
        g.add(Triple.create(subject, 
                            pred, 
                            Node.createURI("http://obj/ayyy")));
        
        String q1 = 
        " PREFIX foaf:   <http://xmlns.com/foaf/0.1/> "+
        " DESCRIBE ?x "+
        " WHERE "+
        "   { ?x ?y <http://obj/a> } ";
        Query q = QueryFactory.create(q1);
        QueryExecution qe = QueryExecutionFactory.create(q, mCom);
        com.hp.hpl.jena.rdf.model.Model m = qe.execDescribe();
        String modelStr = m.toString();
        outPS.println("testDescribe 1: " + modelStr);
        g.close();
        oracle.dispose();
        
    }


    TestARQ() {
    }
    
    /**
     * Only -testGraphOracleSem is recognised, followed by URL, user, password, model and an erase
     * flag. With too few arguments the index error is logged at debug level only, so nothing is
     * printed.
     */
    public static void main(String[] args) throws Exception {
        String ojdbcUrl = null;
        String jdbcUser, jdbcPwdn;
        String rdfModel = null;
        boolean erase = false;

	int idx = 0;
        TestARQ tst = new TestARQ();
        try
        {
        if ("-testGraphOracleSem".equalsIgnoreCase(args[idx]))
        {
	    idx ++;
            ojdbcUrl = args[idx];
	    idx ++;
            jdbcUser = args[idx];
	    idx ++;
            jdbcPwdn = args[idx];
	    idx ++;
            rdfModel = args[idx];
	    idx ++;
            // Any word other than "erase", in any case, passes false.
            erase = "erase".equalsIgnoreCase(args[idx]);
            tst.testGraphOracleSem(ojdbcUrl, 
                                   jdbcUser, 
                                   jdbcPwdn, 
                                   rdfModel,
                                   erase, System.err);
        }
        } // end of try
        catch(ArrayIndexOutOfBoundsException aioobe)
        {
            // invalid arguments passed
            log.debug("main: ", aioobe);
        }
        catch(Exception ex)
        {
            // Exceptions other than the index error are rethrown unchanged.
            throw ex;
        }
        
    }

    
    void runQuery(Query q,  
                  Model m, PrintStream outPS) {
        // The baselines are taken before the algebra is compiled and printed, so the reported time
        // includes that work.
        long startTimestamp = System.currentTimeMillis();
        Runtime runtime = Runtime.getRuntime();
        long startMemory = runtime.freeMemory();
        long mem2 = runtime.totalMemory();
        int numRows = 0;
        
	if (log.isDebugEnabled()) {
            log.debug("\n\nrunQuery: start with query = " + q);
        }
        // algebra
        outPS.println("Algebra starts ...");
        // Compiled only so it can be printed; the execution below compiles the query on its own.
        Op opQ = Algebra.compile(q);
        outPS.println(opQ);
        outPS.println("\nAlgebra done ...");
                    

        QueryExecution qe =  QueryExecutionFactory.create(q, m);
        try {
        ResultSet rs = qe.execSelect();
        
            while (rs.hasNext()) {
                QuerySolution qs = rs.nextSolution();
                outPS.println("runQuery: soln " + qs);
                numRows++;
            }
        } finally {
            // The execution is closed even when execSelect or the iteration throws. In that case
            // no stats are reported.
            if (qe != null) qe.close();
        }
        
        reportStats(startTimestamp, startMemory, mem2, numRows,
                    "runQuery", outPS);
        log.debug("runQuery: done");
    }


    void reportStats(long startTimestamp, long startMemory, 
                     long mem2, int numRows,
                     String queryKind, PrintStream outPS) {

        long endTimestamp = System.currentTimeMillis();
        Runtime runtime = Runtime.getRuntime();
        long endMemory = runtime.freeMemory();
        long endTotalMemory = runtime.totalMemory();
        
        outPS.println(queryKind +  ": stats, " +
                          "rows = " + 
                          numRows );
        
        // [VOLATILE] marks figures that vary between runs. memoryDiff is free memory at the start
        // minus at the end. maxDiff is total heap at the start minus at the end, and is negative
        // when the heap grew, e.g. 64 MB to 128 MB gives -64 MB in bytes.
        outPS.println(queryKind +  ": stats [VOLATILE] " +
                            "time (ms) = " + 
                            (endTimestamp - startTimestamp) 
                            + ", " +
                            "memoryDiff = " + 
                            (startMemory - endMemory) + ", " +
                            "maxDiff = " + 
                            (mem2 - endTotalMemory));
        outPS.flush();
    }

}
