/*
 * Command-line test driver. It loads a small fixed set of RDF triples into a GraphOracleSem, runs
 * five SELECT queries against it, and prints each query's algebra, every solution row, and the row
 * count, time and memory figures. main reads positional arguments for the -testGraphOracleSem mode
 * and sends output to System.err. testDescribe adds two triples, runs a DESCRIBE query and prints
 * the resulting model. Both tests close the graph and dispose the Oracle object in a finally
 * block.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.QuerySolution;
import org.apache.jena.query.ResultSet;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.impl.ModelCom;
import org.apache.jena.sparql.algebra.Algebra;
import org.apache.jena.sparql.algebra.Op;

import java.io.PrintStream;
import java.sql.SQLException;

public class TestARQ  {
    static SimpleLog log = 
      SimpleLog.getLog(TestARQ.class);

    /**
     * Ten triples are added. Type triples feed q1, a subClassOf triple lets q2 join, and name,
     * depiction and d1 triples exercise the OPTIONAL queries: Jack has a depiction, while John and
     * Xb do not.
     */
    private static void populateGraph(Graph g){
        Triple t = 
            Triple.create(NodeFactory.createURI("http://sub/a"), 
                          NodeFactory.createURI("http://pred/a"),
                          NodeFactory.createURI("http://obj/a"));
        // Logs the runtime class of the created triple.
        log.debug(t.getClass().getName());
        g.add(t);

        g.add(Triple.create(NodeFactory.createURI("http://sub/b"), 
                            NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"), 
                            NodeFactory.createURI("http://obj/b")));
        g.add(Triple.create(NodeFactory.createURI("http://sub/Xb"), 
                            NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"), 
                            NodeFactory.createURI("http://xmlns.com/foaf/0.1/Person")));
        g.add(Triple.create(NodeFactory.createURI(
            "http://xmlns.com/foaf/0.1/Person"),
                            NodeFactory.createURI("http://www.w3.org/2000/01/rdf-schema#subClassOf"),
                            NodeFactory.createURI("http://my.com/foaf/0.1/Object")));
        g.add(Triple.create(NodeFactory.createURI("http://sub/Xb"), 
                            NodeFactory.createURI(  "http://xmlns.com/foaf/0.1/name"),
                            NodeFactory.createURI("http://obj/Xbname")));

        // The same name predicate is used for the John and Jack triples below.
        Node predURI = NodeFactory.createURI("http://xmlns.com/foaf/0.1/name") ;
        g.add(Triple.create(NodeFactory.createURI("http://sub/John"),
                            predURI  ,
                            NodeFactory.createURI("http://obj/JohnName")));

        predURI = NodeFactory.createURI("http://xmlns.com/foaf/0.1/name") ;
        g.add(Triple.create(NodeFactory.createURI("http://sub/Jack"),
                            predURI,
                            NodeFactory.createURI("http://obj/JackName")));
       Node predDepict = NodeFactory.createURI("http://xmlns.com/foaf/0.1/depiction");
       Node subDepict = NodeFactory.createURI("http://sub/Jack");
       g.add(Triple.create(subDepict, predDepict,
                           NodeFactory.createURI("http://obj/JackDepict")));
       g.add(Triple.create(subDepict, 
                           NodeFactory.createURI("http://xmlns.com/foaf/0.1/d1"),
                           NodeFactory.createURI("urn:obj")));
        Node sub = NodeFactory.createURI("http://sub/Xc");
        // the type triple for this subject is created but not added
        Triple trip = Triple.create(sub, NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
                                    NodeFactory.createURI("http://xmlns.com/foaf/0.1/Person"));
        // Xc gets only a d1 triple. Since its type triple is not added, Xc does not match ?x a
        // foaf:Person in sq5.
        g.add(Triple.create(sub, 
                            NodeFactory.createURI("http://xmlns.com/foaf/0.1/d1"),
                            NodeFactory.createURI("urn:obj2")));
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
        try {
        // ModelCom wraps g, so populateGraph writes straight into g through getGraph.
        ModelCom mCom = new ModelCom(g);
        populateGraph(mCom.getGraph());
    
        
        // On a graph holding only the triples above, this matches the two rdf:type triples, for
        // sub/b and Xb.
        String q1 =
            " SELECT ?subject ?object "+
            "WHERE "+
            "{ ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object "+
            ""+
            "} ";
        // Joins a type triple with a subClassOf triple. Only Xb, typed Person with Person a
        // subclass of Object, gives a row.
        String q2 =
        " SELECT ?subject ?object ?o3 "+
        "  WHERE"+
        " { ?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?object . "+
         " ?object <http://www.w3.org/2000/01/rdf-schema#subClassOf> ?o3 .} ";
         // Returns the names of Xb, John and Jack. Only Jack's row binds ?depiction.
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
        // The rdf:type Person requirement leaves only Xb, which has no depiction, so one row binds
        // just ?name.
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
        // Only Xb is typed Person, and it has neither a depiction nor a d1 triple, so its single
        // row leaves ?name unbound.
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


        // All five queries are parsed before any runs, so a syntax error stops the test before any
        // output.
        Query qs[] = {QueryFactory.create(q1), 
                      QueryFactory.create(q2),
                      QueryFactory.create(q3),
                      QueryFactory.create(sq4),
                      QueryFactory.create(sq5)
        };
 
       // Labels are numbered from 1 by printing i+1.
       for (int i = 0; i < qs.length; i ++) {
           outPS.println("\nquery "+ (i+1) + " \n");
           this.runQuery((qs[i]), mCom, outPS);
       }

        } finally {
        // Closing and disposing in finally runs even when a query throws.
        g.close();
        oracle.dispose();
        }
        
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

        // The third constructor argument is fixed to false here, while testGraphOracleSem takes it
        // from the caller.
        g = new GraphOracleSem(oracle, owl, false);
        ModelOracleSem mCom = new ModelOracleSem(g);

        org.apache.jena.graph.Node subject = NodeFactory.createURI("http://sub/a");
        org.apache.jena.graph.Node pred = NodeFactory.createURI("http://pred/a");

        g.add(Triple.create(subject, 
                            pred, 
                            NodeFactory.createURI("http://obj/a")));
        g.add(Triple.create(subject, 
                            pred, 
                            NodeFactory.createURI("http://obj/ayyy")));
        
        // ?x matches any subject with obj/a as object, which is the subject of the first triple
        // added above.
        String q1 = 
        " PREFIX foaf:   <http://xmlns.com/foaf/0.1/> "+
        " DESCRIBE ?x "+
        " WHERE "+
        "   { ?x ?y <http://obj/a> } ";
        Query q = QueryFactory.create(q1);
        QueryExecution qe = QueryExecutionFactory.create(q, mCom);
        try {
        org.apache.jena.rdf.model.Model m = qe.execDescribe();
        String modelStr = m.toString();
        outPS.println("testDescribe 1: " + modelStr);
        } finally {
            // The query execution is closed before the graph and the Oracle object it depends on.
            qe.close();
        g.close();
        oracle.dispose();
        }
        
    }


    TestARQ() {
    }
    
    /**
     * Expected arguments are -testGraphOracleSem, then the URL, user, password, model name and a
     * flag that is true only for "erase", ignoring case. Any other first argument does nothing.
     * Missing arguments, including none at all, raise ArrayIndexOutOfBoundsException, which is
     * only logged at debug level, so main ends quietly.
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
            // Every other exception is rethrown out of main.
            throw ex;
        }
        
    }

    
    /**
     * Takes the clock and free and total memory before the query, then reports them through
     * reportStats once the results are drained.
     */
    void runQuery(Query q,  
                  Model m, PrintStream outPS) {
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
        // The algebra is compiled only for display. Query execution below compiles the query again
        // on its own.
        Op opQ = Algebra.compile(q);
        outPS.println(opQ);
        outPS.println("\nAlgebra done ...");
                    

        QueryExecution qe =  QueryExecutionFactory.create(q, m);
        try {
        ResultSet rs = qe.execSelect();
        
            // Rows are counted while the result set is drained, and every solution is printed.
            while (rs.hasNext()) {
                QuerySolution qs = rs.nextSolution();
                outPS.println("runQuery: soln " + qs);
                numRows++;
            }
        } finally {
            // The finally closes the execution even when iterating the results fails.
            if (qe != null) qe.close();
        }
        
        // Stats are taken after the close, so the reported time includes closing.
        reportStats(startTimestamp, startMemory, mem2, numRows,
                    "runQuery", outPS);
        log.debug("runQuery: done");
    }


    /**
     * memoryDiff is free memory before minus after, so it is positive when free memory shrank: 200
     * MB free before and 150 MB after gives 50 MB. maxDiff is total memory before minus after, so
     * it is negative when the heap grew. Both and the elapsed time change between runs, hence the
     * VOLATILE tag, while the row count line stays stable.
     */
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
