/*
 * Command-line harness that clears a semantic model, bulk loads a TriG file into it through
 * DatasetGraphOracleSem, and then runs either a SPARQL query file or a SPARQL Update file. main
 * picks the mode from its first argument and passes the rest to testLoadAndQuery or testUpdate.
 * Both methods load data the same way: deleteAny clears the model, then prepareBulk is followed by
 * completeBulk on a staging table named after the model. When inMemory is true, every quad is then
 * copied into a Jena in-memory dataset, and the query or update runs there instead of against the
 * database-backed dataset. After an update, checkNumOfQuads prints the resulting triples and
 * quads.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.graph.Node;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecException;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.ResultSetFormatter;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.sparql.core.DatasetGraph;
import org.apache.jena.sparql.core.DatasetGraphFactory;
import org.apache.jena.sparql.core.DatasetImpl;
import org.apache.jena.sparql.core.Quad;
import org.apache.jena.update.UpdateAction;

import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Iterator;

@Deprecated
public class TestSparql11 {

    /**
     * Only main writes to this log, to record at debug level that the argument list was too short.
     */
    static SimpleLog log = SimpleLog.getLog(TestSparql11.class);

    /**
     * Private, so main is the only place an instance is created.
     */
    private TestSparql11(){
    }
  
    /**
     * Reloads the model from trigFile, then parses and runs every operation in updateFile against
     * either the in-memory copy or the database dataset, and prints the outcome through
     * checkNumOfQuads. Progress goes to w, and the finally block closes dg even when loading or
     * updating throws.
     */
    public void testUpdate(String jdbcUrl, String userId, String password,
                           String modelName, String trigFile, 
                           String updateFile, boolean inMemory, 
                              PrintStream w) throws Exception{
		                           
        Oracle oracle = new Oracle(jdbcUrl, userId, password);
        ModelOracleSem opm = ModelOracleSem.createOracleSemModel(oracle, modelName);
        GraphOracleSem graph = opm.getGraph();
        // The dataset is built from the graph, and the graph handle is closed right after, so all
        // later work goes through dg alone.
        DatasetGraphOracleSem dg = DatasetGraphOracleSem.createFrom(graph);
        graph.close();		 

        try {
        // delete quads before loading trig file
        dg.deleteAny(Node.ANY, (Node) null, (Node) null, (Node) null);
        w.println("testUpdate: delete quads");
        
        // Stages the file's quads as TRIG in the table modelName + "_tab", for example "M_tab" for
        // model "M"; completeBulk must then be called with the same table name, after this call,
        // to finish the load.
        dg.prepareBulk(new FileInputStream(trigFile),
                                                     "http://abc.com/",
                                                     "TRIG", "SYSAUX",
                                                     "no_flags", 
                                                     null, modelName+"_tab", true);    
        w.println("testUpdate: done prepare bulk");
        dg.completeBulk(null, modelName+"_tab");
        w.println("testUpdate: done complete bulk");

        // Create an empty model in memory to load to DatasetGraph
        Iterator<Quad> i;
        Quad quad;
        Model model;
        DatasetGraph dsgin = null;
        // The database dataset stays loaded in both modes; this branch only builds a separate copy
        // in memory.
        if (inMemory) {
            // Because addDefaultGraph is false here, neither the setDefaultGraph branch nor the
            // per-graph addGraph branch runs, and each quad is stored by dsgin.add alone.
            boolean addDefaultGraph = false;
            dsgin =  DatasetGraphFactory.createMem();;
            if (addDefaultGraph) {
                model = ModelFactory.createDefaultModel();
                dsgin.setDefaultGraph(model.getGraph());
            }

            i = dg.find();
            int numq = 0;
            while (i.hasNext()) {
                numq++;
                quad = i.next();
                // A quad with no graph node is rebuilt with Quad.defaultGraphIRI so the in-memory
                // dataset files it under its default graph.
                if ((quad.getGraph() == null)) {
                    quad = new Quad(Quad.defaultGraphIRI,
                                    quad.getSubject(),
                                    quad.getPredicate(),
                                    quad.getObject());
                }
                Node gName = quad.getGraph();
                if ((dsgin.getGraph(gName) == null) && (addDefaultGraph)) {
                    w.println("testUpdate: add a new graph for node " + gName);
                    model = ModelFactory.createDefaultModel();
                    dsgin.addGraph(gName,model.getGraph());
                }
                dsgin.add(quad);
            }

            w.println("testUpdate: added # of quads to in memory structure "+numq);

        }
        
        // The whole file is read into one string so that UpdateAction can parse every operation in
        // it as a single request.
        String updateCmds = Test.readFileIntoString(updateFile);
        w.println("testUpdate: start executing update");
        if (inMemory) {
            w.println("testUpdate: start executing update against inMem");
            // In this mode the update changes only dsgin, a copy filled quad by quad above, so the
            // database content stays as loaded.
            UpdateAction.parseExecute(updateCmds, dsgin);
            this.checkNumOfQuads(w, dsgin);
        } else {
            w.println("testUpdate: start executing update against dsgos");
            UpdateAction.parseExecute(updateCmds, dg);
            this.checkNumOfQuads(w, dg);
        }
        } finally {
            // Runs whether the load, copy or update succeeded or threw, so the dataset is always
            // released.
            dg.close();
        }

        w.println("testUpdate: done query");
    }

   
    /**
     * Loads the model the same way as testUpdate, runs the single query in sparqlFile, and prints
     * the result in a form chosen by the query's type.
     */
    public void testLoadAndQuery(String jdbcUrl, String userId, String password,
                                 String modelName, String ttlFile, 
                                 String sparqlFile, boolean inMemory, 
                                 PrintStream w) throws Exception{ 
		                           
        Oracle oracle = new Oracle(jdbcUrl, userId, password);
        ModelOracleSem opm = ModelOracleSem.createOracleSemModel(oracle, modelName);
        GraphOracleSem graph = opm.getGraph();
        DatasetGraphOracleSem dg = DatasetGraphOracleSem.createFrom(graph);
        graph.close();

        try {
        // delete quads before loading trig file
        dg.deleteAny(Node.ANY, (Node) null, (Node) null, (Node) null);
        w.println("testLoadAndQuery: delete quads");

        // The file is parsed with format TRIG, the same as the trigFile load in testUpdate.
        dg.prepareBulk(new FileInputStream(ttlFile),
                                                     "http://abc.com/",
                                                     "TRIG", "SYSAUX",
                                                     "no_flags", 
                                                     null, modelName+"_tab", true);    
        w.println("testLoadAndQuery: done prepare bulk");
        dg.completeBulk(null, modelName+"_tab");
        w.println("testLoadAndQuery: done complete bulk");

        // Create an empty model in memory to load to DatasetGraph
        Iterator<Quad> i;
        Quad quad;
        Model model;
        DatasetGraph dsgin = null;
        if (inMemory) {
            boolean addDefaultGraph = false;
            dsgin =  DatasetGraphFactory.createMem();;
            if (addDefaultGraph) {
                model = ModelFactory.createDefaultModel();
                dsgin.setDefaultGraph(model.getGraph());
            }

            i = dg.find();
            int numq = 0;
            while (i.hasNext()) {
                numq++;
                quad = i.next();
                if ((quad.getGraph() == null)) {
                    quad = new Quad(Quad.defaultGraphIRI,
                                    quad.getSubject(),
                                    quad.getPredicate(),
                                    quad.getObject());
                }
                Node gName = quad.getGraph();
                if ((dsgin.getGraph(gName) == null) && (addDefaultGraph)) {
                    w.println("testLoadAndQuery: add a new graph for node " + gName);
                    model = ModelFactory.createDefaultModel();
                    dsgin.addGraph(gName,model.getGraph());
                }
                dsgin.add(quad);
            }

            w.println("testLoadAndQuery: added # of quads to in memory structure "+numq);

        }
  
        String sparqlQueryString = Test.readFileIntoString(sparqlFile);
        Query query = QueryFactory.create(sparqlQueryString);

        QueryExecution qe = null;
        // DatasetImpl.wrap adapts the chosen DatasetGraph into the Dataset that
        // QueryExecutionFactory takes; dsgin is non-null only when inMemory is true.
        if (inMemory)
           qe =  QueryExecutionFactory.create(query, DatasetImpl.wrap(dsgin));
        else
           qe =  QueryExecutionFactory.create(query, DatasetImpl.wrap(dg));
        
        try {
            // Every query is first run as SELECT; the catch below handles query types that cannot
            // produce a result set.
            ResultSetFormatter.out(w, qe.execSelect(), query);
        } catch (QueryExecException qee) {
           // execSelect fails on non-SELECT queries. An ASK query is rerun as ASK, a message naming
           // CONSTRUCT reruns the query as CONSTRUCT, and any other QueryExecException is rerun as DESCRIBE.
           if (query.isAskType())
               w.println("testLoadAndQuery: result of ASK is "+qe.execAsk());
           else
           if (qee.getMessage().indexOf("have ResultSet from a CONSTRUCT query") >= 0) 
               w.println("testLoadAndQuery: resulting model from CONSTRUCT is "+qe.execConstruct());
           else 
               w.println("testLoadAndQuery: resulting model from DESCRIBE is "+qe.execDescribe());
        } finally {
            // Closes the execution on every path, including after a fallback ASK, CONSTRUCT or
            // DESCRIBE call.
            qe.close();
        }
        w.println("testLoadAndQuery: done query");
        } finally {
            dg.close();
        }
    }


    /**
     * Prints rather than counts: two SELECT queries list the triples seen without a graph pattern
     * and then each quad with its graph name, so an update's effect can be read off the output.
     */
    void checkNumOfQuads(PrintStream w, DatasetGraph dsg)
                                       throws Exception{

        String sparqlQueryString = "select ?s ?p ?o where {?s ?p ?o}";
        Query query = QueryFactory.create(sparqlQueryString);
        
        w.println("checkNumOfQuads: s p o query");
        
        QueryExecution qe;
        qe = QueryExecutionFactory.create(query, DatasetImpl.wrap(dsg));
        
        try {
            ResultSetFormatter.out(w, qe.execSelect(), query);
        }
        catch (Throwable t) {
            throw t;
        }


        // GRAPH ?g binds ?g to each named graph, so this listing adds the graph name to each
        // matching triple.
        sparqlQueryString =  "select ?g ?s ?p ?o where {GRAPH ?g{?s ?p ?o}}";

        query = QueryFactory.create(sparqlQueryString);

        w.println("checkNumOfQuads: g s p o query");

        qe =  QueryExecutionFactory.create(query, DatasetImpl.wrap(dsg));
        try {
            ResultSetFormatter.out(w, qe.execSelect(), query);
        }
        catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Expects -testLoadAndQuery or -testUpdate, matched ignoring case, followed by jdbcUrl,
     * userId, password, modelName, the data file, the query or update file, and an optional
     * inMemory flag; output goes to System.err. An unrecognised first argument runs nothing and
     * returns.
     */
    public static void main(String[] args)
    throws Exception {
        int argIndex = 0;
        TestSparql11 t = new TestSparql11();
        try {
            if ("-testLoadAndQuery".equalsIgnoreCase(args[argIndex])) {
		                 
                 String jdbcUrl = args[++argIndex];
                 String userId = args[++argIndex];
                 String password = args[++argIndex];
                 String modelName = args[++argIndex];
                 String ttlFile = args[++argIndex];
                 String sparqlFile = args[++argIndex];
                 boolean inMemory = false;
                 // The flag is optional: if it is missing, args[++argIndex] throws and the empty
                 // catch leaves inMemory false; Boolean.parseBoolean gives true only for "true" in
                 // any letter case, so "yes" also gives false.
                 try {
                     inMemory =  Boolean.parseBoolean(args[++argIndex]);
                 } catch (Throwable  e) {
                 }
  
                 t.testLoadAndQuery(jdbcUrl, userId, password, modelName, 
                                    ttlFile, sparqlFile, inMemory, System.err);
                 return;
            }
            if ("-testUpdate".equalsIgnoreCase(args[argIndex])) {
		                 
                 String jdbcUrl = args[++argIndex];
                 String userId = args[++argIndex];
                 String password = args[++argIndex];
                 String modelName = args[++argIndex];
                 String trigFile = args[++argIndex];
                 String updateFile = args[++argIndex];
                 boolean inMemory = false;
                 try {
                     inMemory =  Boolean.parseBoolean(args[++argIndex]);
                 } catch (Throwable  e) {
                 }
  
                 t.testUpdate(jdbcUrl, userId, password, modelName, 
                              trigFile, updateFile, inMemory, System.err);
                 return;
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            // Too few arguments, including an empty array, end here: the error is logged at debug
            // level and main returns without running any test.
            log.debug("main: ", ex);
        } catch (RuntimeException rex) {
            throw rex;
        } catch (Exception e) {
            throw e;
        }
    }


}
