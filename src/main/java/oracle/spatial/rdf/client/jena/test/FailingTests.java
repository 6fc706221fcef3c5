/*
 * Runs JUnit 3 style tests against an Oracle RDF semantic model through Jena. setUp takes a
 * connection from a pool kept in OracleTestSuite, which it creates on first use from the jdbcUrl,
 * dbUser and dbPassword system properties. It then fills the model named by modelName with a few
 * p1/p2 triples, commits and analyzes it, and tearDown drops that model, closes it and disposes
 * the connection. Two tests compare SPARQL results with expected binding lists through
 * TestUtils.runQuery, while the sameAs test counts its result rows directly. Helper models
 * suffixed _TEST and _1 share the same connection.
 */
package oracle.spatial.rdf.client.jena.test;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.ResultSet;
import org.apache.jena.query.Syntax;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.impl.ModelCom;
import org.apache.jena.vocabulary.OWL;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import oracle.spatial.rdf.client.jena.Attachment;
import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.InferenceMaintenanceMode;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OraclePool;
import oracle.spatial.rdf.client.jena.OracleUtils;
import oracle.spatial.rdf.client.jena.QueryOptions;
import oracle.spatial.rdf.client.jena.SimpleLog;

import org.junit.Before;
import org.junit.Test;

public class FailingTests extends TestCase {

       /**
        * Reassigned by every setUp from the shared pool and disposed in tearDown, so it is valid
        * only within one test.
        */
       static Oracle m_oracle;

       static ModelCom m_modelCom;

       /**
        * Base model name; the helper models append _TEST or _1 to it.
        */
       static String m_modelName = null;

       static SimpleLog m_log = SimpleLog.getLog(FailingTests.class);

       public FailingTests(final String name) {
              super(name);
       }
       public FailingTests() {
              super();
       }


       @Before
       public void setUp() throws SQLException {
              // Read in jdbc properties for connection
              String url = System.getProperty("jdbcUrl");
              String user = System.getProperty("dbUser");
              String password = System.getProperty("dbPassword");
              m_modelName = System.getProperty("modelName");

              // The pool is built once and reused by later setUp calls, so connection properties
              // read on later calls have no effect.
              if (OracleTestSuite.op == null) {
                     OracleTestSuite.op = new OraclePool(url, user, password);
              }
              m_oracle = OracleTestSuite.op.getOracle();

              GraphOracleSem gos = new GraphOracleSem(m_oracle, m_modelName);
              m_modelCom = new ModelCom(gos);

              // Add some data
              m_modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"),
                           NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
             m_modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://r1"),
                     NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
             m_modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://r1"),
                     NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
             m_modelCom.getGraph().add(Triple.create(NodeFactory.createURI("http://b1"),
                     NodeFactory.createURI("http://p2"), NodeFactory.createURI("http://c1")
                     ));

              // Commit before analyze so the added triples are persisted when the model is
              // analyzed.
              m_modelCom.commit();

              // Analyze
              gos.analyze();
       }

       @Test
       public void testS2S011() {
              final List<Map<String, String>> bindings = new ArrayList<Map<String, String>>();
              // ?P never occurs in the pattern, so every row is an empty binding map, and DISTINCT
              // keeps one of them.
              final String queryStr = getPrefix()+
                " SELECT DISTINCT ?P  WHERE {?S <http://p1> ?O}   ";
              List<Map<String,String>> ls = new ArrayList<Map<String, String>>();
              ls.add(new HashMap<String, String>(){
                     {
                     }
              });
              // Each map in the expected list stands for one result row; here that is a single
              // empty row.
              TestUtils.runQuery(QueryFactory.create(queryStr, Syntax.syntaxARQ),
                           m_modelCom, System.out, ls
                           );
       }

    @Test
    public void testGenSql1() throws SQLException{
        //Model setup
        GraphOracleSem gos = new GraphOracleSem(m_oracle, m_modelName+"_TEST");
        // Clears triples left by an earlier run, so the query sees only the two triples added
        // below.
        gos.removeAll();
      Model model = new ModelCom(gos);

      // Add some data
       model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1"),
                        NodeFactory.createURI("http://p1"), NodeFactory.createURI("http://b1")));
       // No stored triple uses p2 directly; b1 reaches a1 through p2 only by reading this
       // inverseOf statement.
       model.getGraph().add(Triple.create(NodeFactory.createURI("http://p1"),
               OWL.inverseOf.asNode(), NodeFactory.createURI("http://p2")));
       model.commit();

       // Analyze
       gos.analyze();
       //Construct the Unit of query
       List<Map<String,String>> ls = new ArrayList<Map<String,String>>();
        // SELECT 1 projects no variable, so every expected row is an empty map.
        String sparQL = getPrefix() + " SELECT  1  WHERE { <http://b1> <http://p2> ?O } ";
       ls.add(new HashMap<String,String>(){});
      TestUtils.runQuery(QueryFactory.create(sparQL,Syntax.syntaxARQ),
                model, System.out, ls, true);
       //cleanup
       model.close();
       gos.close();
    }

       /**
        * The IRI bound to ORACLE_SEM_FS_NS carries comma-separated query hints after the '#'; the
        * rdf prefix is the standard RDF namespace.
        */
       private String getPrefix(){
              return "PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#ql=t,no_fall_back> \n " +
                     "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n " ;
       }

       public void tearDown() throws SQLException {
              OracleUtils.dropSemanticModel(m_oracle, m_modelName);
              m_modelCom.close();
              m_oracle.dispose();
       }

       //OPT_SAMEAS test


       @Test
       public void testOptSameAs() throws SQLException {
              // A failure is ignored so that a first run, where model _1 does not exist yet, still
              // proceeds.
              try{
                     OracleUtils.dropSemanticModel(m_oracle, m_modelName+"_1");
              }catch (Exception e){

              }
              // Attaches the OWLPRIME rulebase with NO_UPDATE maintenance, so inference runs only
              // through the explicit performInference call below.
              GraphOracleSem graph = new GraphOracleSem(m_oracle,
                           m_modelName+"_1", Attachment.createInstance(new String[0],
                                        new String[] { "OWLPRIME" },
                                        InferenceMaintenanceMode.NO_UPDATE,
                                        QueryOptions.DEFAULT), true);
              Model model = new ModelCom(graph);
             // Add some data
              for (int i = 0 ; i < 100 ; i++){
                // Builds one sameAs chain: for example, i=1 links a11 to a10, and i=0 links a10 to
                // a1-1, giving 101 distinct nodes.
                model.getGraph().add(Triple.create(NodeFactory.createURI("http://a1" + i ),
                                   OWL.sameAs.asNode(), NodeFactory.createURI("http://a1" + (i-1))));
              }
              model.commit();
              // Set before performInference so the option applies to this inference run.
              graph.setInferenceOption("OPT_SAMEAS=T");
              //perform inference
              graph.performInference();
              List<Map<String, String>> bindings = new ArrayList<Map<String, String>>();
              bindings.add(new HashMap<String, String>());
              String queryString = " PREFIX ORACLE_SEM_FS_NS:   <http://oracle.com/semtech#result_cache,ordered,timeout=1,s2s> " +
                                                       " SELECT ?s ?p  ?o" +
                                                       " WHERE {?s ?p ?o}" +
                                                     " LIMIT 10" ;
              int length = 0;
              // Executed directly rather than through runQuery because only the row count is
              // checked.
              QueryExecution qe = QueryExecutionFactory.create(queryString, model);
              ResultSet c = qe.execSelect();
              while (c.hasNext()){
                length ++;
                c.nextSolution();
              }
              qe.close();
              //drop
              OracleUtils.dropSemanticModel(m_oracle, m_modelName+"_1");
              model.close();
              graph.close();
              // The LIMIT would allow ten rows, but exactly one is expected. The assertion comes
              // after the drop and closes, so a wrong count still leaves model _1 removed.
              assertTrue(length == 1);

       }

}
